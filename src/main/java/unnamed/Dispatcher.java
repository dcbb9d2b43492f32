package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

/**
 * Keeps the XMPP session: opens the connection, registers the stanza handlers,
 * sends the own presence and hands incoming stanzas to the roster and the UI.
 */

public final class Dispatcher implements PropertyListener {
	/**
	 * Shared settings singleton, read for the host, the credentials, the initial show, status and
	 * priority, the stored uuid and the version used in the caps hash.
	 */
	AppSettings settings;

	/**
	 * Namespaces fed in array order into computeCapsHash. Adding, removing or reordering an entry
	 * changes the ver value sent in the caps child of every own presence.
	 */
	String[] features;

	public static final String platformName = "J2ME/"
			+ System.getProperty("microedition.platform");

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static Dispatcher instance;
	public Roster roster;
	public Contact selfContact;
	public String jid;
	/**
	 * Replaced by every connect call through createConnection. send, login and the registration
	 * step dereference it, so connect must run before any of them.
	 */
	public XmppConnection connection = null;

	/**
	 * Built together with connection in createConnection. login and disconnect consult its
	 * isConnected state before acting on it.
	 */
	private StreamConnection transport = null;

	/**
	 * Holds the subscription returned for the DISCONNECTED event once onLoggedIn has run.
	 */
	Request sessionListener = null;

	/**
	 * Indexed by presence state. Slots 6 and 7 belong to PresenceMessage items and are left null
	 * by the constructor.
	 */
	public Image[] presenceIcons;
	public Image[] phoneIcons;

	/**
	 * Set by startSession to a PresenceWaitTask that runs first after retryDelay milliseconds and
	 * then every retryDelay milliseconds (5000 each).
	 */
	TimerTask retryTask = null;
	int retryDelay = 5000;
	/**
	 * Set to the current time in startSession when the first presence is sent.
	 */
	long lastPresenceTime;

	public Vector subscriptionWhitelist = new Vector();

	public MainScreen uiListener;
	/**
	 * Set by every connect call. startSession reads it to skip the presence wait when
	 * reconnecting.
	 */
	private boolean reconnecting = false;

	/**
	 * Created only by connect when sendInitial is true. onProperty processes it on the
	 * REGISTRATION event, so that event must not arrive without such a connect.
	 */
	private RegisterAccountFeature initialStanza;

	public Hashtable gateways;

	/**
	 * Set by login. onLoggedIn reads it to decide whether startSession runs when a uuid is already
	 * stored.
	 */
	boolean connectRequested = false;

	public static String DISCO_INFO_NS = "http://jabber.org/protocol/disco#info";
	public static String DISCO_ITEMS_NS = "http://jabber.org/protocol/disco#items";
	public static String COMMANDS_NS = "http://jabber.org/protocol/commands";
	public static String CAPS_NS = "http://jabber.org/protocol/caps";
	public static String CLIENT_CAPS_NS = "http://vendor.example/protocol/caps";
	public static String CFG_NS = "xmpp:vendor:cfg";
	public static String BOOKMARKS_NS = "storage:bookmarks";
	public static String IBB_NS = "http://jabber.org/protocol/ibb";
	public static String MUC_NS = "http://jabber.org/protocol/muc";
	public static String PRIVATE_NS = "jabber:iq:private";
	public static String VERSION_NS = "jabber:iq:version";
	public static String PUBSUB_NS = "http://jabber.org/protocol/pubsub";
	public static String PUBSUB_EVENT_NS = "http://jabber.org/protocol/pubsub#event";
	public static String ROSTERX_NS = "http://jabber.org/protocol/rosterx";
	public static String MUC_USER_NS = "http://jabber.org/protocol/muc#user";
	public static String NICK_NS = "http://jabber.org/protocol/nick";
	public static String ROSTERVER_NS = "urn:xmpp:features:rosterver";
	public static String FIM_STORAGE_NS = "storage:fim";
	public static String VCARD_UPDATE_NS = "vcard-temp:x:update";
	public static String UUID_NS = "urn:vendor:uuid:0";
	public static String MEDIA_ELEMENT_NS = "urn:xmpp:media-element";
	public static String XML_NS = "http://www.w3.org/XML/1998/namespace";
	public static String STORAGE = "storage";
	public static String PLATFORM_NS = "http://vendor.example/midp#platform";
	public static String DATA_NS = "jabber:x:data";
	public static String ROSTER_NS = "jabber:iq:roster";
	public static String REGISTER_NS = "jabber:iq:register";
	public static String JINGLE_NS = "urn:xmpp:jingle:1";
	public static String FILE_TRANSFER_NS = "urn:xmpp:jingle:apps:file-transfer:1";
	public static String SI_NS = "http://jabber.org/protocol/si/profile/file-transfer";
	public static String IBB_TRANSPORT_NS = "urn:xmpp:jingle:transports:ibb:0";

	public static String CONFERENCE = "conference";
	public static String SECTION = "section";
	public static String PUBSUB = "pubsub";
	public static String ITEMS = "items";
	public static String ITEM = "item";
	public static String NODE = "node";
	public static String FIM_CONFIG = "fim_config";
	public static String EVENT = "event";
	public static String COMMAND = "command";
	public static String ACTION = "action"; // of command
	public static String DATA = "data";
	public static String UUID_ATTR = "uuid";
	public static String FEATURE = "feature";
	public static String URI = "uri";
	public static String MEDIA = "media";
	public static String TEXT = "text";
	public static String CODE = "code";
	public static String REMOVE = "remove";
	public static String SUBSCRIPTION = "subscription";

	// the same names as they are read elsewhere: jingle and in-band data (JingleSession),
	// errors and caps features (Contact), media (MediaEntries), config params (ResponseParser)
	public static String ACTION_ATTR = ACTION;
	public static String JINGLE_XMLNS = JINGLE_NS;
	public static String FEATURE_TAG = FEATURE;
	public static String FEATURE_ELEMENT = FEATURE;
	public static String FEATURE_SESSION = IBB_NS;
	public static String FEATURE_TRANSPORT = IBB_TRANSPORT_NS;
	public static String FEATURE_FILE_TRANSFER = FILE_TRANSFER_NS;
	public static String CHUNK_NS = IBB_NS;
	public static String CHUNK_TAG = DATA;
	public static String ERROR_CODE_ATTR = CODE;
	public static String ERROR_TEXT_ELEMENT = TEXT;
	public static String MEDIA_ELEMENT = URI;
	public static String NAMESPACE = CFG_NS;
	public static String PARAM_ELEMENT = "param";

	/**
	 * Pairs of error code string and display text, searched front to back by getErrorText. The
	 * first matching code wins.
	 */
	public static String[][] ERROR_TEXTS = {
			{ "400", "Bad request" },
			{ "401", "Not authorized" },
			{ "403", "Forbidden" },
			{ "404", "Item not found" },
			{ "405", "Operation not allowed" },
			{ "406", "Not acceptable" },
			{ "408", "Request timeout" },
			{ "407", "Registration required" },
			{ "409", "Conflict" },
			{ "500", "Internal server error" },
			{ "501", "Feature not implemented" },
			{ "502", "Remote server error" },
			{ "503", "Service unavailable" },
			{ "504", "Remote server timeout" }, { "510", "Disconnected" } };

	/**
	 * Returns {bytes read, bytes written} from the static counting streams, using 0 for whichever
	 * stream does not exist yet.
	 */
	public static int[] getStats() {
		CountingInputStream inputStream = StreamConnection.inputReader;
		int inCount = (inputStream != null) ? inputStream.bytesRead : 0;
		CountingOutputStream outputStream = StreamConnection.outputWriter;
		int outCount = (outputStream != null) ? outputStream.bytesWritten : 0;
		return new int[] { inCount, outCount };
	}

	/**
	 * A PresenceMessage item gets slot 6 when it has a session and slot 7 otherwise, both null as
	 * set by the constructor. Other items look up their presence for the given resource, or for
	 * null. An out-of-range state, or a clientType other than 0 or 1, yields null. Example: state
	 * 2 with clientType 1 returns phoneIcons[2].
	 */
	public final Image getPresenceIcon(Contact item, String resource, int state) {
		PresenceStanza presence = null;

		if (item != null) {
			if (item instanceof PresenceMessage) {
				if (item.session != null) {
					return this.presenceIcons[6];
				}
				return this.presenceIcons[7];
			}

			if (resource != null) {
				presence = item.getPresence(resource);
			} else {
				presence = item.getPresence((String) null);
			}
		}

		if (state >= 0 && state < this.presenceIcons.length) {
			if (presence == null || presence.clientType == 0) {
				return this.presenceIcons[state];
			}
			if (presence.clientType == 1) {
				return this.phoneIcons[state];
			}
		}
		return null;
	}

	/**
	 * Both icon arrays are sized by Contact.PRESENCE_TYPES, and slot 7 is written, so that array
	 * needs at least eight entries. Slots 0 and 1 both load the image for types[1], and slots 3
	 * and 4 both load the image for types[3]. No image is loaded for types[0] or types[4].
	 */
	private Dispatcher() {
		settings = AppSettings.getInstance();
		features = new String[] { PLATFORM_NS, CAPS_NS, COMMANDS_NS,
				DISCO_INFO_NS, IBB_NS, MUC_NS, PUBSUB_EVENT_NS, ROSTERX_NS,
				SI_NS, VERSION_NS, DATA_NS, JINGLE_NS, FILE_TRANSFER_NS,
				IBB_TRANSPORT_NS };
		gateways = new Hashtable();

		// The roster keeps a reference back to this dispatcher.
		roster = new Roster(this);
		String[] types = Contact.PRESENCE_TYPES;
		this.presenceIcons = new Image[types.length];
		this.phoneIcons = new Image[types.length];

		this.presenceIcons[0] = Device.loadImage("/presence_" + types[1] + ".png");
		this.phoneIcons[0] = Device.loadImage("/presence_" + types[1] + "_phone.png");
		this.presenceIcons[1] = Device.loadImage("/presence_" + types[1] + ".png");
		this.phoneIcons[1] = Device.loadImage("/presence_" + types[1] + "_phone.png");
		this.presenceIcons[2] = Device.loadImage("/presence_" + types[2] + ".png");
		this.phoneIcons[2] = Device.loadImage("/presence_" + types[2] + "_phone.png");
		this.presenceIcons[3] = Device.loadImage("/presence_" + types[3] + ".png");
		this.phoneIcons[3] = Device.loadImage("/presence_" + types[3] + "_phone.png");
		this.presenceIcons[4] = Device.loadImage("/presence_" + types[3] + ".png");
		this.phoneIcons[4] = Device.loadImage("/presence_" + types[3] + "_phone.png");
		this.presenceIcons[5] = Device.loadImage("/presence_" + types[5] + ".png");
		this.phoneIcons[5] = Device.loadImage("/presence_" + types[5] + "_phone.png");
		this.presenceIcons[6] = null;
		this.presenceIcons[7] = null;

	}

	public static Dispatcher getInstance() {
		if (instance == null) {
			instance = new Dispatcher();
		}
		return instance;
	}

	/**
	 * Requires a connection, which exists only after connect has run.
	 */
	public final void send(XmlNode packet) {
		this.connection.send(packet, -1);
	}

	public final void sendIq(IqStanza iq, ResultHandler handler) {
		sendIqWithTimeout(iq, handler, -1);
	}

	public final void sendIq(IqStanza iq) {
		sendIqWithTimeout(iq, null, -1);
	}

	/**
	 * The handler is registered with the tracker before the stanza is sent, so the tracker already
	 * knows the iq when its reply comes back. With a null handler nothing is tracked and any reply
	 * goes unmatched here.
	 */
	public final void sendIqWithTimeout(IqStanza iq,
			ResultHandler handler, int timeout) {
		if (handler != null) {
			RequestTracker.getInstance().register(iq, handler, timeout);
		}
		send(iq);
	}

	/**
	 * Clears the roster and builds a fresh connection and transport, but opens no socket; login
	 * does that. With sendInitial, this subscribes to REGISTRATION and adds the registration
	 * feature at position 0.
	 */
	public final XmppConnection connect(boolean sendInitial, boolean reconnect) {
		reconnecting = reconnect;
		roster.clear();
		createConnection();
		if (sendInitial) {
			SessionEvents.subscribe(new StanzaPattern(SessionEvents.REGISTRATION, null, null), this);
			initialStanza = new RegisterAccountFeature();
			connection.addFeature(initialStanza, 0);
		}
		return connection;
	
	}

	private void createConnection() {
		connection = new XmppClient();
		transport = new SocketTransport("socket://"
				+ settings.get(AppSettings.HOST), connection);
		((SocketTransport) transport).timeout = 30000L;
	}

	/**
	 * The full JID is username@server/resource, with the resource defaulting to the application
	 * name. The LOGGED_IN subscription is made before the transport connects, so the event cannot
	 * fire before this object listens. An already connected transport is not reopened.
	 */
	public final void login(boolean connectRequested) {
		this.connectRequested = connectRequested;
		String resource = settings.getOrDefault(AppSettings.RESOURCE, AboutInfo.APP_NAME);
		connection.setCredentials(settings.get(AppSettings.USERNAME) + "@"
				+ settings.get(AppSettings.SERVER) + "/" + resource, settings.get(AppSettings.PASSWORD));
		SessionEvents.subscribe(new StanzaPattern(SessionEvents.LOGGED_IN, null, null), this);
		if (!this.transport.isConnected()) {
			this.transport.connect();
		}
	}

	/**
	 * Does nothing when the transport is not connected.
	 */
	public final void disconnect() {
		if (this.transport.isConnected())
			transport.disconnect();
	}

	// STANZA LISTENERS ARE HERE
	public final void onProperty(String id, Object o) {
		// On LOGGED_IN, installs the stanza handlers in turn: message bodies, error messages,
		// every presence, disco#info, uuid and version queries, then data forms inside messages
		// and inside iqs. It then resets pending requests, asks for the roster and finishes login
		// in onLoggedIn.
		if (SessionEvents.LOGGED_IN.equals(id)) {
			// listener for handling a messages contents body
			StanzaPattern messageHandler = new StanzaPattern("message", null, null);
			messageHandler.child = new StanzaPattern("body", null, null);

			XmppConnection.addHandler(messageHandler, new MessageHandler(this, false));
			// listener for handling a messages contents -- errors
			messageHandler = new StanzaPattern("message", new String[] { "type" },
					new String[] { "error" });
			XmppConnection.addHandler(messageHandler, new MessageHandler(this, true));

			XmppConnection.addHandler(new StanzaPattern("presence", null, null),
					new PresenceHandler(this));

			StanzaPattern queryHandler = new StanzaPattern("iq", new String[] { "type" },
					new String[] { "get" });
			queryHandler.child = new StanzaPattern("query", new String[] { "xmlns" },
					new String[] { DISCO_INFO_NS });
			XmppConnection.addHandler(queryHandler, new DiscoInfoHandler(this));

			queryHandler = new StanzaPattern("iq", new String[] { "type" },
					new String[] { "get" });
			queryHandler.child = new StanzaPattern(UUID_ATTR, new String[] { "xmlns" },
					new String[] { UUID_NS });
			XmppConnection.addHandler(queryHandler, new UuidHandler(this));

			queryHandler = new StanzaPattern("iq", new String[] { "type" },
					new String[] { "get" });
			queryHandler.child = new StanzaPattern("query", new String[] { "xmlns" },
					new String[] { VERSION_NS });
			XmppConnection.addHandler(queryHandler, new VersionHandler(this));
			// A single receiver instance serves both the message pattern and the iq pattern for
			// data forms.
			StanzaHandler dataFormReceiver = new DataFormReceiver(this);
			// data forms arriving in messages and in iqs
			StanzaPattern onDataResponse = new StanzaPattern("message", null, null);
			onDataResponse.child = new StanzaPattern("x", new String[] { "xmlns" },
					new String[] { "jabber:x:data" });
			XmppConnection.addHandler(onDataResponse, dataFormReceiver);
			StanzaPattern onDataRequest = new StanzaPattern("iq", null, null);
			onDataRequest.child = new StanzaPattern("x", new String[] { "xmlns" },
					new String[] { "jabber:x:data" });
			XmppConnection.addHandler(onDataRequest, dataFormReceiver);

			// The tracker instance is created before its pending requests are cleared.
			RequestTracker.getInstance();
			RequestTracker.clearPending();
			// request the roster
			roster.requestRoster();
			onLoggedIn();
		} else if (SessionEvents.REGISTRATION.equals(id)) {
			// Relies on connect(true, ...) having created initialStanza.
			connection.processFeature(initialStanza);
		}
	}

	/**
	 * Builds the own initial presence but does not send it. It only stores it in selfContact, and
	 * sendPresence later copies the status, caps and priority from it. show is omitted when the
	 * stored value is missing or "online".
	 */
	private void onLoggedIn() {
		jid = connection.jid;
		selfContact = new Contact(Contact.getBareJid(jid), null, null, null);
		// set initial presence
		PresenceStanza presenceItem = new PresenceStanza();
		presenceItem.setAttribute("from", jid);
		presenceItem.setAttributeNS(XML_NS, "lang", AppSettings.language);

		String status = this.settings.get(AppSettings.SHOW);
		if (status != null && !"online".equals(status)) {
			presenceItem.setShow(status);
		}

		status = this.settings.get(AppSettings.STATUS);
		// A PRIORITY setting that is not an integer makes parseInt throw. A missing setting gives
		// priority 0.
		presenceItem.setPriority(Integer.parseInt(this.settings.getOrDefault(AppSettings.PRIORITY, "0")));
		presenceItem.setStatus(status);

		XmlNode c = presenceItem.addChild(CAPS_NS, "c");
		c.setAttribute("node", Dispatcher.CLIENT_CAPS_NS);
		c.setAttribute("hash", "sha-1");
		c.setAttribute("ver", computeCapsHash());

		// sendPresence finds this stored presence through the full jid, so it must be stored
		// before any presence is sent.
		selfContact.updatePresence(presenceItem);
		
		sessionListener = SessionEvents.subscribe(new StanzaPattern(SessionEvents.DISCONNECTED, null, null),
				new DisconnectListener(this));

		roster.setOwnJid(Contact.getBareJid(this.jid));
		roster.loadStoredContacts();
		roster.requestPrivateData();
		roster.requestServerInfo();
		
		requestGateways();

		// "-1" marks a missing uuid. Then a uuid is requested and no session starts here.
		// Otherwise the session starts only if login was called with connectRequested true.
		String uuid = this.settings.getOrDefault(AppSettings.UUID, "-1");
		if (uuid.equals("-1")) {
			requestRegistration();
		} else if (this.connectRequested) {
			startSession();
		}

		if (uiListener != null) {
			uiListener.onConnected();
		}

	}

	/**
	 * Only when not reconnecting and the roster version is the literal string "null" does this
	 * send presence with unchanged show and status and start the repeating wait task. In every
	 * other case the roster is simply marked loaded.
	 */
	public final void startSession() {
		if (!reconnecting && "null".equals(roster.version)) {
			sendPresence(-1, null);
			lastPresenceTime = System.currentTimeMillis();
			retryTask = new PresenceWaitTask(this);
			TextUtils.timer.schedule(retryTask, retryDelay, retryDelay);
		} else {
			roster.setLoaded(true);
		}
	}

	/**
	 * Checks the uuid again before sending an execute command for node uuid_gen. The request waits
	 * up to 240000 ms for a result, and handler kind 0 receives the reply.
	 */
	private void requestRegistration() {
		String uuid = this.settings.getOrDefault(AppSettings.UUID, "-1");
		if (uuid.equals("-1")) {
			IqStanza iq = new IqStanza("fim@jabber.vendor.example/"
					+ AboutInfo.APP_NAME.toLowerCase(), "set");
			XmlNode command = iq.addChild(COMMANDS_NS, COMMAND);
			command.setAttribute("node", "uuid_gen");
			command.setAttribute(ACTION, "execute");
			sendIqWithTimeout(iq, new ServiceResultHandler(this, 0), 240000);
		}
	}

	/**
	 * Asks the fixed service domain for the pubsub items of node fim_config. Handler kind 1
	 * receives the reply, with the same 240000 ms timeout.
	 */
	private void requestGateways() {
		IqStanza iq = new IqStanza(
				Contact.getDomain("fim@jabber.vendor.example"), "get");
		XmlNode pubsub = iq.addChild(PUBSUB_NS, PUBSUB);
		XmlNode items = pubsub.addChild(null, ITEMS);
		items.setAttribute(NODE, FIM_CONFIG);
		sendIqWithTimeout(iq, new ServiceResultHandler(this, 1), 240000);
	}

	/**
	 * Concatenates "client/", "phone/", the language plus "/", then name, version and platform
	 * followed by "<", then every feature followed by "<". The string is hashed with SHA-1 and
	 * Base64-encoded. For example, it begins "client/phone/en/" when the language is en.
	 */
	String computeCapsHash() {
		Vector hashData = new Vector();
		hashData.addElement("client/");
		hashData.addElement("phone/");
		hashData.addElement(AppSettings.language + "/");
		hashData.addElement(AboutInfo.APP_NAME + " "
				+ this.settings.get(AppSettings.VERSION) + " " + platformName
				+ "<");
		for (int i = 0; i < features.length; i++) {
			hashData.addElement(features[i]);
			hashData.addElement("<");
		}
		Enumeration enumer = hashData.elements();
		String data = "", hash;
		while (enumer.hasMoreElements()) {
			data += enumer.nextElement();
		}
		hash = new String(Base64.encode(TextUtils.digestText(data,
				"sha1")));
		return hash;
	}

	public final void refreshUi() {
		if (uiListener != null) {		
			uiListener.refresh();
		}
	}
	
	/**
	 * Returns without sending when no own presence is stored yet, that is before onLoggedIn. A
	 * negative state or state 1 sets no show. State 5 sets type unavailable. Any other state uses
	 * PRESENCE_TYPES[state] as show. A null status keeps the stored one.
	 */
	public final void sendPresence(int state, String status) {
		PresenceStanza pres = null;
		pres = selfContact.getPresence(jid);
		if (pres == null)
			return;
		
		// create new presence
		PresenceStanza presence = new PresenceStanza();
		presence.setAttributeNS(XML_NS, "lang", AppSettings.language);
		presence.setAttribute("from", pres.getAttribute("from"));
		
		//set state
		if (state >= 0) {
			if (1 != state) {
				if (5 == state) {
					presence.setAttribute("type", "unavailable");
				}
				else {
					String typeOfPresence = Contact.PRESENCE_TYPES[state];
					presence.setShow(typeOfPresence);
				}
			}
		}		
		
		// set status message
		if (status != null)
			presence.setStatus(status);
		else
			presence.setStatus(pres.getStatus());
		
		// set caps
		XmlNode nodeToCopy = pres.getChild(null, "c");
		// The caps and priority children are taken from the stored presence, so they keep the
		// values set in onLoggedIn.
		presence.appendChild(nodeToCopy);

		// set priority
		XmlNode pr = pres.getChild(null, "priority");
		presence.appendChild(pr);
		// The new presence replaces the stored one, which the next call then copies from.
		selfContact.updatePresence(presence);
		
		send(presence);

		// The transport is closed only after the unavailable presence has been handed to send.
		// Example: state 5 sends type unavailable and then disconnects.
		final String type = presence.getAttribute("type");
		if ("unavailable".equals(type))
			disconnect();
	}

	/**
	 * Alerts are dropped when no UI listener is set. Title 3 combined with text 3 is always
	 * suppressed.
	 */
	public final void showAlert(AlertType at, int title, int text,
			String extraData) {
		if (this.uiListener != null) {
			if (title == 3 && text == 3) {
				return;
			}

			this.uiListener.showAlert(at, title, text, extraData);
		}
	}

	/**
	 * An unknown sender gets a new contact stored under its bare jid. Types with bit 0x10 set are
	 * matched against 17 to 24, and all others against 33 to 38. Unlisted types end up inactive
	 * and silent. Example: type 20 becomes active, plays a sound and is queued on the contact.
	 * Type 24 plays a sound and is queued but stays inactive.
	 */
	public final void handleDataForm(DataFormHandler msg) {
		Contact contact = roster.getContact(msg.getFrom());
		if (contact == null) {
			contact = new Contact(Contact.getBareJid(msg.getFrom()),
					null, null, null);
			roster.contacts.put(Contact.getBareJid(contact.jid), contact);
		}
		contact.applyDataForm(msg);

		byte type = msg.getType();
		boolean active = false;
		boolean playNewMessageSound = false;
		// types with bit 0x10 set form the first group, the others the second
		if ((type & 0x10) == 16) {
			switch (type) {
			case 17:
				active = true;
				break;
			case 19:
				active = true;
				break;
			case 20:
				active = true;
				playNewMessageSound = true;
				contact.queueDataForm(msg);
				break;
			case 22:
				active = true;
				playNewMessageSound = true;
				break;
			case 23:
				playNewMessageSound = true;
				contact.queueDataForm(msg);
				break;
			case 24:
				active = false;
				playNewMessageSound = true;
				contact.queueDataForm(msg);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case 33:
				active = true;
				break;
			case 34:
				playNewMessageSound = true;
				contact.queueDataForm(msg);
				break;
			case 35:
				playNewMessageSound = true;
				contact.queueDataForm(msg);
				break;
			case 36:
				active = true;
				break;
			case 37:
				active = true;
				playNewMessageSound = true;
				break;
			case 38:
				playNewMessageSound = true;
				contact.queueDataForm(msg);
				break;
			default:
				break;
			}
		}

		msg.setActive(active);
		// Silent is the inverse of the sound flag, so only types that set playNewMessageSound make
		// a sound.
		msg.setSilent(!playNewMessageSound);

	}

	/**
	 * Returns "" for an unknown or null code, since equals(null) is false. For example, "404"
	 * gives "Item not found".
	 */
	public static String getErrorText(String code) {
		String text = "";

		for (int i = 0; i < ERROR_TEXTS.length; i++) {
			if (ERROR_TEXTS[i][0].equals(code)) {
				text = ERROR_TEXTS[i][1];
				break;
			}
		}

		return text;
	}
	
	/**
	 * Writes the static host name field of PresenceMessage, shared by all its instances.
	 */
	public static void setHostName(String hostName) {
		PresenceMessage.hostName = hostName;
	}
}
