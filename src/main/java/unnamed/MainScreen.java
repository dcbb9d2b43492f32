package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import weltano.SMidlet;

/**
 * The roster screen shown after login, and the hub that opens the others. Its one item is the
 * list of groups (rosterView), each followed by the entries of its contacts; its menu opens the
 * chat of the focused contact, sets the own presence, shows all contacts or the online ones,
 * and opens settings, invitations and about. It keeps one chat screen per address and opens
 * the screens of the data forms that arrive.
 */
public final class MainScreen extends MenuScreen {
	private static ResourceStrings resources = ResourceStrings.getInstance();
	/** the group of the active chats (ActiveChatsGroup) */
	public static String contactsGroupName = resources.getString(77);
	/** a group title shown without its count of entries */
	public static String uncountedTitle = contactsGroupName;
	/** bare jids shown whether or not they have messages: those of the chats opened */
	public static Vector alwaysShownJids = new Vector();

	private static MainScreen instance;
	/** the chat screen (ChatForm) of each address */
	private static Hashtable screens = new Hashtable();
	private static boolean online = false;

	/** the own presences offered, as indexes of Contact.PRESENCE_TYPES, and their labels */
	private static final int[] STATES = { 1, 3, 2, 4, 5 };
	private static final int[] STATE_LABELS = { 760, 761, 75, 762, 763 };

	public ItemGroup rosterView = new ItemGroup();
	public boolean showAllContacts = false;
	Dispatcher session = Dispatcher.getInstance();
	private KeepAliveTask keepAlive;
	/** the contact of the chat opened last, and the entry whose actions were shown last */
	private Contact chatContact;
	private RosterEntry entry;

	public TextItem chatItem = new TextItem(resources.getString(701));
	public TextItem statusItem = new TextItem(resources.getString(764));
	public TextItem showAllItem = new TextItem(resources.getString(765));
	public TextItem settingsItem = new TextItem(resources.getString(28));
	public TextItem inviteItem = new TextItem(resources.getString(742));
	public TextItem aboutItem = new TextItem(resources.getString(29));
	public TextItem exitItem = new TextItem(resources.getString(767));
	public TextInputItem statusText = new TextInputItem(resources.getString(764), "", 100, TextField.ANY);
	public TextItem[] presenceItems = new TextItem[STATES.length];

	private MainScreen() {
		session.uiListener = this;
		Panel status = new Panel(resources.getString(764));
		status.addWidget(statusText);
		for (int i = 0; i < STATES.length; i++) {
			presenceItems[i] = new TextItem(session.presenceIcons[STATES[i]], resources.getString(STATE_LABELS[i]));
			status.addWidget(presenceItems[i]);
		}
		statusItem.setContent(status);
		Panel menu = new Panel("");
		menu.addWidget(chatItem);
		menu.addWidget(statusItem);
		menu.addWidget(showAllItem);
		menu.addWidget(settingsItem);
		menu.addWidget(inviteItem);
		menu.addWidget(aboutItem);
		menu.addWidget(exitItem);
		setPopup(menu);
		addWidget(rosterView);
		setFocusIndex(0);
	}

	public static MainScreen getInstance() {
		if (instance == null) {
			instance = new MainScreen();
		}
		return instance;
	}

	public static Hashtable getScreens() {
		return screens;
	}

	public static boolean isOnline() {
		return online;
	}

	/** The contacts of the roster, by display name when sorted is set. */
	public static Vector getContacts(boolean sorted) {
		Vector list = new Vector();
		Enumeration contacts = Dispatcher.getInstance().roster.contacts.elements();
		while (contacts.hasMoreElements()) {
			Contact contact = (Contact) contacts.nextElement();
			int i = list.size();
			while (sorted && i > 0 && TextUtils.isLessIgnoreCase(contact, (Contact) list.elementAt(i - 1))) {
				i--;
			}
			list.insertElementAt(contact, i);
		}
		return list;
	}

	/** The keys any screen hands on: LEFT and RIGHT go to the previous and next screen. */
	public static boolean handleGlobalKey(int keyCode, MenuScreen screen) {
		switch (Device.getInstance().getGameAction(keyCode)) {
		case Canvas.LEFT:
			showPrevious(screen);
			return true;
		case Canvas.RIGHT:
			showNext(screen);
			return true;
		}
		return false;
	}

	public static void showPrevious(MenuScreen screen) {
		step(screen, -1);
	}

	public static void showNext(MenuScreen screen) {
		step(screen, 1);
	}

	/** Goes by steps through the roster and then the open chats, round. */
	private static void step(MenuScreen screen, int by) {
		Vector list = new Vector();
		list.addElement(getInstance());
		for (Enumeration e = screens.elements(); e.hasMoreElements();) {
			list.addElement(e.nextElement());
		}
		int next = (list.indexOf(screen) + by + list.size()) % list.size();
		Device.getInstance().show((MenuScreen) list.elementAt(next), true);
	}

	public static void showRoster() {
		Device.getInstance().show(getInstance(), true);
	}

	/** Logged in: the roster screen comes up and the connection is kept alive. */
	public final void onConnected() {
		online = true;
		if (keepAlive != null) {
			keepAlive.cancel();
		}
		keepAlive = new KeepAliveTask(this);
		TextUtils.timer.schedule(keepAlive, 60000, 60000);
		setTitle(Contact.getBareJid(session.jid));
		Device.lock();
		try {
			Device.getInstance().show(this, false);
		} finally {
			Device.unlock();
		}
	}

	/** The connection ended: no presence is known any more, and an end not chosen is told. */
	public final void onDisconnected() {
		if (keepAlive != null) {
			keepAlive.cancel();
		}
		for (Enumeration e = session.roster.contacts.elements(); e.hasMoreElements();) {
			((Contact) e.nextElement()).clearPresences();
		}
		refresh();
		if (online) {
			Device.showAlert(AlertType.ERROR, resources.getString(2), Dispatcher.getErrorText("510"));
		}
		online = false;
	}

	public final void showAlert(AlertType type, int title, int text, String extra) {
		String message = resources.getString(text);
		Device.showAlert(type, resources.getString(title), extra == null ? message : message + ": " + extra);
	}

	public final void onPresenceError(PresenceStanza presence) {
		XmlNode error = presence.getChild(null, "error");
		String code = (error == null) ? null : error.getAttribute(Dispatcher.ERROR_CODE_ATTR);
		Device.showAlert(AlertType.ERROR, resources.getString(2),
				presence.getAttribute("from") + ": " + Dispatcher.getErrorText(code));
	}

	/** A file transfer the contact did not take. */
	public final void onSessionAccept(Contact contact, String sessionId, XmlNode response) {
		showAlert(AlertType.ERROR, 2, 2, (contact != null) ? contact.getDisplayName() : response.getAttribute("from"));
	}

	/** A data form arrived: a form to fill or a result to read is shown. */
	public final void onDataForm(DataFormHandler form) {
		if (form.active) {
			form.dispatch();
		}
	}

	public final Object createEvent(DataForm form, byte type, DataFormHandler handler, int flags) {
		if (type == 19) {
			return new FormScreen(form, handler, flags);
		}
		return new FormResultScreen(form, handler);
	}

	public final void postEvent(Object screen) {
		Device.lock();
		try {
			Device.getInstance().show((MenuScreen) screen, true);
		} finally {
			Device.unlock();
		}
	}

	/** A form was answered: its sender's entry follows. */
	public final void open(Object handler) {
		Contact contact = session.roster.getContact(((DataFormHandler) handler).getFrom());
		if (contact != null) {
			onContactUpdated(contact, 1);
		}
	}

	/**
	 * The contact's presence (mode 2), messages (0) or forms changed: its entries follow, and the
	 * chat shown with it tells of a new presence in its header and history.
	 */
	public final void onContactUpdated(Contact contact, int mode) {
		Device.lock();
		boolean suspended = GroupItem.updatesSuspended;
		try {
			MenuScreen shown = Device.getInstance().getCurrent();
			if (mode == 2 && shown instanceof ChatForm && ((ChatForm) shown).account == contact) {
				((ChatForm) shown).refreshHeader();
				((ChatForm) shown).loadNewMessages();
				shown.refresh();
			}
			GroupItem.updatesSuspended = true;
			try {
				place(contact, mode);
			} finally {
				GroupItem.updatesSuspended = suspended;
			}
			if (!suspended) {
				super.refresh();
			}
		} finally {
			Device.unlock();
		}
	}

	/** Brings every contact of the roster into its groups, then paints. */
	public final boolean refresh() {
		Device.lock();
		try {
			if (!GroupItem.updatesSuspended) {
				GroupItem.updatesSuspended = true;
				try {
					Enumeration contacts = session.roster.contacts.elements();
					while (contacts.hasMoreElements()) {
						place((Contact) contacts.nextElement(), 1);
					}
				} finally {
					GroupItem.updatesSuspended = false;
				}
			}
			return super.refresh();
		} finally {
			Device.unlock();
		}
	}

	/**
	 * Updates the contact's entry in the active chats (those with unread messages, until opened
	 * from there) and in each of its groups: a transport in the transports, a contact of no group
	 * in the general group, or in the one of those not in the roster. A group is made only for a
	 * contact it shows. The own account has no entry.
	 */
	private void place(Contact contact, int mode) {
		if (contact == session.selfContact) {
			return;
		}
		boolean shown = contact.hasMessages() || showAllContacts || alwaysShownJids.contains(contact.jid);
		ContactGroup room = ActiveChatsGroup.create(rosterView, contact.hasUnread);
		if (room != null && (contact.hasUnread || room.getItem(contact) != null)) {
			room.updateItem(contact, mode);
		}
		String[] names = contact.groups;
		if (session.roster.transports.get(contact.jid) != null) {
			names = new String[] { GroupItem.specialGroupName };
		} else if (names.length == 0) {
			boolean outside = "none".equals(contact.subscription) || "unknown".equals(contact.subscription);
			names = new String[] { outside ? NotInRosterGroup.NAME : GroupItem.rootGroupName };
		}
		for (int i = 0; i < names.length; i++) {
			room = ContactGroup.open(names[i], rosterView, shown);
			if (room != null) {
				room.updateItem(contact, mode);
			}
		}
	}

	/** The roster when this screen is the one shown, else the screen shown. */
	public final Widget getCurrentView() {
		MenuScreen shown = Device.getInstance().getCurrent();
		return (shown == this) ? (Widget) rosterView : shown;
	}

	public final Contact currentContact() {
		return chatContact;
	}

	/** Opens the chat with the address, the same screen each time. */
	public final void openChat(String jid) {
		ChatForm form = (ChatForm) screens.get(jid);
		boolean opened = (form == null);
		if (opened) {
			form = new ChatForm(session.roster.getContact(jid), jid);
			screens.put(jid, form);
		}
		chatContact = form.account;
		if (!alwaysShownJids.contains(chatContact.jid)) {
			alwaysShownJids.addElement(chatContact.jid);
		}
		Device.getInstance().show(form, true);
		if (opened) {
			form.loadMessages();
		}
	}

	/** Takes up the theme's colours again and paints the whole screen. */
	public final void applyLayout() {
		title.setBgColor(Theme.colorLink);
		leftLabel.setBgColor(Theme.colorLink);
		rightLabel.setBgColor(Theme.colorLink);
		setVisible(true);
		refresh();
	}

	public final boolean handleKey(int keyCode) {
		return super.handleKey(keyCode) || handleGlobalKey(keyCode, this);
	}

	/** FIRE on an entry opens its chat. */
	public final void onItemChanged(Widget item) {
		if (item instanceof ContactEntry) {
			((ContactEntry) item).navigate();
		}
	}

	public final void onItemActivated(Widget item) {
		Widget focused = rosterView.getSelf();
		if (item == chatItem) {
			onItemChanged(focused);
		} else if (item == showAllItem) {
			showAllContacts = !showAllContacts;
			showAllItem.setText(resources.getString(showAllContacts ? 766 : 765));
			refresh();
		} else if (item == settingsItem) {
			SettingsScreen settings = new SettingsScreen();
			settings.onUpdate();
			Device.getInstance().show(settings, true);
		} else if (item == inviteItem) {
			Device.getInstance().show(new InviteFriendsScreen(), true);
		} else if (item == aboutItem) {
			Device.getInstance().show(AboutScreen.getInstance(), true);
		} else if (item == exitItem) {
			if (online) {
				session.disconnect();
			}
			SMidlet.shutdown();
		} else if (item == GroupItem.allGroupsItem) {
			((GroupItem) focused).buildMenu();
		} else if (item == GroupItem.titleBar) {
			((GroupItem) focused).beginMove();
			rosterView.setSelectedIndex(rosterView.indexOf(focused));
		} else if (RosterEntry.mainMenu.indexOf(item) >= 0) {
			entry = (RosterEntry) focused;
			entry.buildLayout();
		} else if (item == ContactEntry.title) {
			// with several resources the chosen Chat row stands under the row of its resource
			String jid = (String) entry.body.tag;
			for (int i = jid == null ? entry.group.selectedIndex : -1; jid == null && i >= 0; i--) {
				jid = (String) ((Widget) entry.group.items.elementAt(i)).tag;
			}
			openChat(jid);
		} else if (item == TransportEntry.primaryCommand || item == TransportEntry.secondaryCommand) {
			// logs in to the transport, or out of it
			PresenceStanza presence = new PresenceStanza();
			presence.setAttribute("to", (String) entry.body.tag);
			if (item == TransportEntry.secondaryCommand) {
				presence.setAttribute("type", "unavailable");
			}
			session.send(presence);
		} else if (item.tag instanceof String) {
			openChat((String) item.tag);
		} else {
			for (int i = 0; i < STATES.length; i++) {
				if (item == presenceItems[i]) {
					setPresence(STATES[i], statusText.getText());
				}
			}
		}
	}

	/**
	 * Sends the own presence with the status text; offline ends the connection. Any other state
	 * chosen while offline logs in again with it; the new session brings its contacts anew, so
	 * the entries and chats of the old ones go.
	 */
	public final void setPresence(int state, String status) {
		if (online) {
			online = (state != 5);
			session.sendPresence(state, status);
		} else if (state != 5) {
			AppSettings settings = AppSettings.getInstance();
			settings.put(AppSettings.SHOW, Contact.PRESENCE_TYPES[state]);
			settings.put(AppSettings.STATUS, status);
			Widget[] groups = rosterView.getMembers();
			for (int i = 0; i < groups.length; i++) {
				rosterView.removeGroup(groups[i]);
			}
			GroupItem.groupsByName.clear();
			screens.clear();
			session.connect(false, false);
			session.login(true);
		}
	}
}
