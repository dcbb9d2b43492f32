package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An XMPP client stream over a StreamConnection. It opens the stream, runs the features the server
 * offers through the KeyedActions added for them (in their order), opens a new stream once
 * authenticated, and hands each stanza read to the RequestTracker (answers to tracked iqs) or to
 * the handlers whose pattern it matches. Handlers belong to one stream: a new stream drops them.
 */
public abstract class XmppConnection implements StreamListener {
	private static Vector handlers = new Vector();

	/** The features the server offers in the current stream, by namespace. */
	public Hashtable features = new Hashtable();
	private Vector actions = new Vector();
	private int nextAction = 0;

	/** The account's jid as given, and the jid of the session once bound. */
	public String account;
	public String jid;
	public String password;
	public boolean authenticated = false;
	public StreamConnection transport = null;

	public static void addHandler(StanzaPattern pattern, StanzaHandler handler) {
		createRequest(pattern, handler);
	}

	public static Request createRequest(StanzaPattern pattern, StanzaHandler handler) {
		return new Request(pattern, handler, false, handlers);
	}

	/**
	 * A handler for the first stanza that matches only, such as the answer to one request.
	 */
	public static void track(StanzaPattern pattern, StanzaHandler handler) {
		new Request(pattern, handler, true, handlers);
	}

	/**
	 * Adds an action at that place in the order (-1: last).
	 */
	public final void addFeature(StreamFeature action, int index) {
		if (index < 0) {
			actions.addElement(action);
		} else {
			actions.insertElementAt(action, index);
		}
	}

	public final void processFeature(StreamFeature action) {
		action.bind(this);
	}

	/**
	 * Runs the next action whose feature the server offers. In-band registration waits for the
	 * application, told by the REGISTRATION event; with no action left, the stream is ready.
	 */
	public final void proceed() {
		while (nextAction < actions.size()) {
			StreamFeature action = (StreamFeature) actions.elementAt(nextAction++);
			if (action.isInTable(features)) {
				if (action instanceof RegisterAccountFeature) {
					SessionEvents.post(SessionEvents.REGISTRATION, action);
				} else {
					processFeature(action);
				}
				return;
			}
		}
		onFeaturesDone();
	}

	protected abstract void onFeaturesDone();

	public final void setCredentials(String jid, String password) {
		this.account = jid;
		this.jid = jid;
		this.password = password;
	}

	/**
	 * Puts the packet at that place in the sending queue (-1: last) and sends the queue.
	 */
	public final void send(XmlNode packet, int index) {
		write(packet.serialize(), index);
	}

	private void write(byte[] data, int index) {
		if (index < 0) {
			transport.queue.addElement(data);
		} else {
			transport.queue.insertElementAt(data, index);
		}
		transport.flush();
	}

	private void openStream() {
		write(TextUtils.encodeUtf8("<?xml version='1.0'?><stream:stream to='"
				+ Contact.getDomain(Contact.getBareJid(account))
				+ "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
				+ " version='1.0'>"), 0);
	}

	/**
	 * Signed in: the old stream's handlers go and a new stream opens on the same connection.
	 */
	public final void onAuthenticated() {
		authenticated = true;
		handlers.removeAllElements();
		transport.reopen = true;
		openStream();
	}

	/**
	 * Asks the server for an answer, which keeps an idle connection in use.
	 */
	public final void ping() {
		IqStanza iq = new IqStanza(Contact.getDomain(Contact.getBareJid(jid)), "get");
		iq.addChild("urn:xmpp:ping", "ping");
		send(iq, -1);
	}

	public final void onConnect(StreamConnection connection) {
		transport = connection;
		handlers.removeAllElements();
		openStream();
	}

	public final void onElement(XmlNode element) {
		if ("stream".equals(element.name)) {
			return;
		}
		if ("features".equals(element.name)) {
			features.clear();
			XmlNode[] offered = element.getChildren();
			for (int i = 0; i < offered.length; i++) {
				features.put(offered[i].namespace, offered[i]);
			}
			nextAction = 0;
			proceed();
			return;
		}
		String type = element.getAttribute("type");
		if ("iq".equals(element.name) && ("result".equals(type) || "error".equals(type))
				&& RequestTracker.deliver(element)) {
			return;
		}
		Request[] found = Request.take(handlers, element);
		for (int i = 0; i < found.length; i++) {
			try {
				((StanzaHandler) found[i].listener).handleStanza(element);
			} catch (RuntimeException e) {
				// a failing handler does not end the stream
				e.printStackTrace();
			}
		}
	}

	public final void onDisconnect() {
		SessionEvents.post(SessionEvents.DISCONNECTED, null);
	}
}
