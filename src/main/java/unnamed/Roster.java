package unnamed;

import java.util.Hashtable;

/**
 * The roster: the account's contacts by bare jid as the server lists them (jabber:iq:roster and
 * the changes it pushes), kept in the record store to show at once on the next login; the
 * gateways the server offers (transports); the subscription whitelist kept in the account's
 * private storage.
 */
public final class Roster extends ResultHandler {
	/** The group of the contacts that name none. */
	public static String DEFAULT_GROUP = "";
	/** Stands for the group of all contacts where group names are kept, whatever the language. */
	public static String allGroupsAlias = "*";

	public Hashtable contacts = new Hashtable();
	/** Gateways by jid: {type, which names the icon; name}. */
	public Hashtable transports = new Hashtable();
	/** The roster version asked for: "null", the whole roster is asked for each time. */
	public String version = "null";
	public boolean loaded = false;
	public String ownJid = null;
	/** The server's roster arrived in this session. */
	private boolean received = false;
	private Dispatcher dispatcher;

	public Roster(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	/**
	 * The contact of a jid, with or without resource; for the own jid, the own contact.
	 */
	public final Contact getContact(String jid) {
		jid = Contact.getBareJid(jid);
		return jid.equals(ownJid) ? dispatcher.selfContact : (Contact) contacts.get(jid);
	}

	public final void clear() {
		contacts.clear();
		transports.clear();
		loaded = false;
		received = false;
	}

	public final void setOwnJid(String jid) {
		ownJid = jid;
	}

	public final void setLoaded(boolean loaded) {
		this.loaded = loaded;
		dispatcher.refreshUi();
	}

	/**
	 * Answers a contact's subscription request.
	 */
	public final void approve(Contact contact, boolean allow) {
		PresenceStanza answer = new PresenceStanza();
		answer.setAttribute("to", contact.jid);
		answer.setAttribute("type", allow ? "subscribed" : "unsubscribed");
		dispatcher.send(answer);
	}

	/**
	 * Asks for the roster, and takes the changes the server pushes from now on.
	 */
	public final void requestRoster() {
		StanzaPattern push = new StanzaPattern("iq", new String[] { "type" }, new String[] { "set" });
		push.child = new StanzaPattern("query", new String[] { "xmlns" }, new String[] { Dispatcher.ROSTER_NS });
		XmppConnection.addHandler(push, this);
		dispatcher.sendIq(newQuery(null, Dispatcher.ROSTER_NS), this);
	}

	/**
	 * Shows the roster of the last session until the server's arrives.
	 */
	public final void loadStoredContacts() {
		byte[] stored = AppSettings.getInstance().process(storeKey());
		if (stored != null && !received) {
			readRoster(BinaryXmlCodec.fromBytes(stored));
		}
	}

	public final void requestPrivateData() {
		IqStanza iq = newQuery(null, Dispatcher.PRIVATE_NS);
		iq.getChild(Dispatcher.PRIVATE_NS, "query").addChild(Dispatcher.FIM_STORAGE_NS, Dispatcher.STORAGE);
		dispatcher.sendIq(iq, this);
	}

	/**
	 * Asks the server for its items; each is then asked whether it is a gateway.
	 */
	public final void requestServerInfo() {
		dispatcher.sendIq(newQuery(Contact.getDomain(ownJid), Dispatcher.DISCO_ITEMS_NS), this);
	}

	private static IqStanza newQuery(String to, String ns) {
		IqStanza iq = new IqStanza(to, "get");
		iq.addChild(ns, "query");
		return iq;
	}

	private byte[] storeKey() {
		return ("roster/" + Contact.getBareJid(dispatcher.connection.account)).getBytes();
	}

	/**
	 * A roster push from the server, answered; the answers to the requests go to onResult.
	 */
	public final void handleStanza(XmlNode stanza) {
		if ("set".equals(stanza.getAttribute("type"))) {
			readRoster(stanza.getChild(Dispatcher.ROSTER_NS, "query"));
			dispatcher.send(TextUtils.buildResult(stanza));
		} else {
			super.handleStanza(stanza);
		}
	}

	public final void onResult(XmlNode iq) {
		XmlNode query = iq.getChild(null, "query");
		if (query == null) {
			return;
		}
		XmlNode[] items = query.getChildren(null, Dispatcher.ITEM);
		if (Dispatcher.ROSTER_NS.equals(query.namespace)) {
			received = true;
			readRoster(query);
			AppSettings.getInstance().setKey(storeKey(), BinaryXmlCodec.toBytes(query));
		} else if (Dispatcher.PRIVATE_NS.equals(query.namespace)) {
			XmlNode storage = query.getChild(Dispatcher.FIM_STORAGE_NS, Dispatcher.STORAGE);
			items = (storage == null) ? new XmlNode[0] : storage.getChildren(null, Dispatcher.ITEM);
			for (int i = 0; i < items.length; i++) {
				dispatcher.subscriptionWhitelist.addElement(items[i].getAttribute("jid"));
			}
		} else if (Dispatcher.DISCO_ITEMS_NS.equals(query.namespace)) {
			for (int i = 0; i < items.length; i++) {
				dispatcher.sendIq(newQuery(items[i].getAttribute("jid"), Dispatcher.DISCO_INFO_NS), this);
			}
		} else if (Dispatcher.DISCO_INFO_NS.equals(query.namespace)) {
			XmlNode[] gateways = query.findChildren(null, "identity", new String[] { "category" },
					new String[] { "gateway" });
			if (gateways.length > 0) {
				transports.put(iq.getAttribute("from"), new Object[] { gateways[0].getAttribute("type"),
						gateways[0].getAttribute("name") });
				dispatcher.refreshUi();
			}
		}
	}

	/**
	 * A roster, storage or server item the server does not give is simply left out.
	 */
	public final void onError(XmlNode iq) {
	}

	private void readRoster(XmlNode query) {
		XmlNode[] items = query.getChildren(null, Dispatcher.ITEM);
		for (int i = 0; i < items.length; i++) {
			String jid = items[i].getAttribute("jid");
			String subscription = items[i].getAttribute(Dispatcher.SUBSCRIPTION);
			if (jid.equals(ownJid)) {
				continue;
			}
			if (Dispatcher.REMOVE.equals(subscription)) {
				contacts.remove(jid);
				continue;
			}
			XmlNode[] groups = items[i].getChildren(null, "group");
			String[] groupNames = new String[groups.length];
			for (int j = 0; j < groups.length; j++) {
				groupNames[j] = groups[j].getText();
			}
			String name = items[i].getAttribute("name");
			Contact contact = getContact(jid);
			if (contact == null) {
				contacts.put(jid, new Contact(jid, name, subscription, groupNames));
			} else {
				contact.nickname = (name == null) ? "" : name;
				contact.subscription = subscription;
				contact.setGroups(groupNames);
			}
		}
		dispatcher.refreshUi();
	}
}
