package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The second account of the tests: a bare XMPP client on a raw socket that logs in to the local
 * server, sends what a test gives it and keeps all it receives as text for the test to wait on.
 */
final class PeerClient {
	static final String HOST = "chat.facebook.com";

	private final Socket socket;
	private final OutputStream out;
	private final StringBuffer received = new StringBuffer();
	String jid;

	PeerClient(String user, String password) throws Exception {
		this(user, password, "peer");
	}

	/** Logs in and binds that resource. */
	PeerClient(String user, String password, String resource) throws Exception {
		this();
		login(user, password, resource);
		jid = user + "@" + HOST + "/" + resource;
	}

	/** Creates the account in-band (an existing one stays as it is) and logs it in. */
	static PeerClient registered(String user, String password) throws Exception {
		PeerClient peer = new PeerClient();
		peer.send("<iq type='set' id='reg1'><query xmlns='jabber:iq:register'><username>" + user
				+ "</username><password>" + password + "</password></query></iq>");
		peer.waitFor("reg1");
		peer.socket.close();
		return new PeerClient(user, password);
	}

	private PeerClient() throws Exception {
		socket = new Socket("127.0.0.1", 5222);
		out = socket.getOutputStream();
		final InputStream in = socket.getInputStream();
		Thread reader = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					for (int n; (n = in.read(buf)) > 0;)
						synchronized (received) {
							received.append(new String(buf, 0, n, StandardCharsets.UTF_8));
							received.notifyAll();
						}
				} catch (Exception e) {
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		open();
		waitFor("</stream:features>");
		jid = null;
	}

	private void login(String user, String password, String resource) throws Exception {
		String auth = Base64.getEncoder().encodeToString(("\0" + user + "\0" + password).getBytes(StandardCharsets.UTF_8));
		send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + auth + "</auth>");
		waitFor("<success");
		clear();
		open();
		waitFor("</stream:features>");
		send("<iq type='set' id='b1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>" + resource + "</resource></bind></iq>");
		waitFor("</jid>");
		send("<iq type='set' id='s1'><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>");
		waitFor("id='s1'");
	}

	private void open() throws Exception {
		send("<?xml version='1.0'?><stream:stream to='" + HOST + "' xmlns='jabber:client' "
				+ "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
	}

	/**
	 * Makes this account list the other's under its name and group, each subscribed to the other's
	 * presence; earlier entries of the two are dropped first. Both must have sent their presence.
	 */
	void befriend(PeerClient other, String name, String group) throws Exception {
		String me = jid.substring(0, jid.indexOf('/')), it = other.jid.substring(0, other.jid.indexOf('/'));
		clear();
		other.clear();
		send("<iq type='set' id='f1'><query xmlns='jabber:iq:roster'><item jid='" + it + "' subscription='remove'/></query></iq>");
		other.send("<iq type='set' id='f2'><query xmlns='jabber:iq:roster'><item jid='" + me + "' subscription='remove'/></query></iq>");
		waitFor("id='f1'");
		other.waitFor("id='f2'");
		send("<iq type='set' id='f3'><query xmlns='jabber:iq:roster'><item jid='" + it + "' name='" + name + "'><group>"
				+ group + "</group></item></query></iq>");
		waitFor("id='f3'");
		other.clear();
		send("<presence to='" + it + "' type='subscribe'/>");
		other.waitFor("type='subscribe'");
		clear();
		other.send("<presence to='" + me + "' type='subscribed'/><presence to='" + me + "' type='subscribe'/>");
		waitFor("type='subscribe'");
		send("<presence to='" + it + "' type='subscribed'/>");
		other.waitFor("from='" + jid + "'");
	}

	void send(String xml) throws Exception {
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	void clear() {
		synchronized (received) {
			received.setLength(0);
		}
	}

	/** Waits up to ten seconds for the text to arrive; returns all received so far. */
	String waitFor(String text) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		synchronized (received) {
			while (received.indexOf(text) < 0) {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					throw new AssertionError("peer did not receive " + text + " in: " + received);
				received.wait(left);
			}
			return received.toString();
		}
	}

	void close() throws Exception {
		send("</stream:stream>");
		socket.close();
	}
}
