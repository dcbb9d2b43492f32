/*
 * Drives the emulated client against a live server. In logIn, account rt5b is listed in rt5a's
 * Friends group, then the client signs in as rt5a. The tests open chats from the roster, exchange
 * messages and errors with that peer, follow unread marks and links, move between the roster and a
 * chat, and address one resource. All tests share the bee connection and the main screen set up
 * once in logIn. Most reach their screens through simulated key presses on Device, so they depend
 * on the roster and chat state that earlier steps leave behind.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import weltano.SMidlet;

public class ChatTest {
	/**
	 * The second account's connection stays open for all tests, so it can send presences and
	 * messages and wait for what the client sends it.
	 */
	static PeerClient bee;
	static MainScreen main;

	/** rt5a lists rt5b in Friends and logs in in the emulator. */
	@BeforeClass
	public static void logIn() throws Exception {
		// Both accounts are set up from the test side before the emulator logs in, so rt5a's
		// roster already holds Bee when the client signs in. rt5a's peer connection is closed
		// afterwards, and only bee stays open.
		PeerClient self = PeerClient.registered("rt5a", "pw");
		bee = PeerClient.registered("rt5b", "pw");
		self.send("<presence/>");
		bee.send("<presence/>");
		self.befriend(bee, "Bee", "Friends");
		self.close();
		Emulator.login("rt5a", "pw", false);
		main = MainScreen.getInstance();
		// Login runs in the background, so the setup waits until the main screen is current. Later
		// tests compare against this instance by reference.
		assertTrue(Emulator.waitUntil(() -> Device.getInstance().getCurrent() == main));
	}

	@Test
	public void fireOnTheEntryOpensTheChatThatSendsAndReceives() throws Exception {
		// The roster entry can arrive after login, so the test waits for it before selecting it.
		RosterTest.await(() -> RosterTest.entry("Bee") != null);
		RosterTest.select(RosterTest.entry("Bee"));
		key(Canvas.FIRE);
		ChatForm chat = (ChatForm) Device.getInstance().getCurrent();
		Image[] icons = Dispatcher.getInstance().presenceIcons;
		// A new chat starts scrolled to the top, is addressed to bee.jid and shows the icon at
		// index 1 before any show element arrives.
		assertTrue(chat.contactId, chat.contactId.equals(bee.jid) && chat.firstVisible == 0 && chat.avatar.icon == icons[1]);
		bee.send("<presence><show>away</show><status>brb</status></presence>");
		// After the away presence with a status, the avatar switches to the icon at index 3 and
		// the history gains a line holding the status text.
		assertTrue(Emulator.waitUntil(() -> chat.avatar.icon == icons[3] && history(chat).indexOf("Bee is online: brb") >= 0));

		// A second FIRE on the open chat brings up the message editor on the display.
		key(Canvas.FIRE);
		assertTrue(Emulator.waitUntil(() -> SMidlet.display.getCurrent() instanceof MessageEditor));
		MessageEditor editor = (MessageEditor) SMidlet.display.getCurrent();
		editor.setString("hello bee");
		// Sending goes through the editor's own command handler, as the user's command would. The
		// peer must receive the body before the history is checked.
		editor.commandAction(editor.sendCommand, editor);
		bee.waitFor("<body>hello bee</body>");
		assertTrue(history(chat), history(chat).indexOf("hello bee") >= 0);

		// The message is addressed to the bare jid, yet it still lands in the open chat.
		bee.send("<message to='rt5a@" + PeerClient.HOST + "' type='chat'><body>hello alice</body></message>");
		assertTrue(history(chat), Emulator.waitUntil(() -> history(chat).indexOf("hello alice") >= 0));
		// An error message to the bound jid must show as one line: its body, a description of the
		// error code and the text element's content, joined as the expected string shows.
		bee.send("<message to='" + Dispatcher.getInstance().jid + "' type='error'><body>lost</body><error code='503'>"
				+ "<text xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'>nobody home</text></error></message>");
		assertTrue(history(chat), Emulator.waitUntil(() -> history(chat).indexOf("lost - Error: Service unavailable. nobody home") >= 0));
	}

	@Test
	public void aMessageToAChatNotShownMarksTheContactAndItsLinkIsAMenuEntryUntilCleared() throws Exception {
		// Showing the roster first means the chat is not on screen when the message comes in.
		MainScreen.showRoster();
		bee.send("<message to='rt5a@" + PeerClient.HOST + "' type='chat'><body>see http://example.com/a</body></message>");
		// await polls until the roster text begins with the Active chats group holding Bee with
		// its ':-1' marker.
		RosterTest.await(() -> RosterTest.roster().startsWith("Active chats Bee:-1 "));
		RosterTest.select(RosterTest.entry("Bee"));
		key(Canvas.FIRE);
		ChatForm chat = (ChatForm) Device.getInstance().getCurrent();
		assertTrue(history(chat), history(chat).indexOf("see http://example.com/a") >= 0);
		// The chat's last popup item is expected to be the link taken from the message text.
		Widget link = (Widget) chat.popup.items.lastElement();
		assertTrue(((TextItem) link).text.equals("http://example.com/a"));
		// Opening the chat removes the marker from the roster.
		assertTrue(RosterTest.roster(), RosterTest.roster().indexOf(":-1") < 0);

		// After this key press the clear entry is picked from the popup. The history must then be
		// empty and the link entry gone from the popup.
		RosterTest.key(-7);
		RosterTest.pick(chat.popup, chat.clearItem);
		assertTrue(history(chat), history(chat).length() == 0 && !chat.popup.contains(link));
	}

	@Test
	public void leftAndRightGoBetweenTheRosterAndTheChatAndCloseEndsIt() throws Exception {
		MainScreen.showRoster();
		RosterTest.await(() -> RosterTest.entry("Bee") != null);
		RosterTest.select(RosterTest.entry("Bee"));
		key(Canvas.FIRE);
		ChatForm chat = (ChatForm) Device.getInstance().getCurrent();
		// RIGHT from a chat returns to the main screen, and LEFT comes back to the same chat
		// object, so the chat stays open while it is hidden.
		key(Canvas.RIGHT);
		assertTrue(Device.getInstance().getCurrent() == main);
		key(Canvas.LEFT);
		assertTrue(Device.getInstance().getCurrent() == chat);
		RosterTest.key(-6); // Close
		// Close both shows the main screen and drops the chat from the screens list.
		assertTrue(Device.getInstance().getCurrent() == main && !MainScreen.getScreens().contains(chat));
	}

	/** The actions panel's Chat row opens the chat of one resource, and under a resource row that resource's. */
	@Test
	public void theChatRowOfTheActionsOpensTheChatOfItsResource() throws Exception {
		MainScreen.showRoster();
		RosterTest.await(() -> RosterTest.entry("Bee") != null);
		ContactEntry entry = (ContactEntry) RosterTest.entry("Bee");
		RosterTest.select(entry);
		// With the entry selected, this key opens the actions panel, and FIRE on its selected Chat
		// row opens a chat addressed to bee.jid.
		RosterTest.key(-6);
		key(Canvas.FIRE);
		assertTrue(((ChatForm) Device.getInstance().getCurrent()).contactId.equals(bee.jid));

		// A second resource of rt5b comes online, so the contact must hold two presences.
		PeerClient tablet = new PeerClient("rt5b", "pw", "tablet");
		tablet.send("<presence/>");
		assertTrue(Emulator.waitUntil(() -> entry.contact.presences != null && entry.contact.presences.length == 2));
		MainScreen.showRoster();
		RosterTest.select(entry);
		RosterTest.key(-6);
		// Moves down at most three times, stopping as soon as the selected index reaches 3.
		for (int i = 0; i < 3 && entry.group.selectedIndex < 3; i++)
			key(Canvas.DOWN);
		// The tag of the group item at index 2 is the address the opened chat is expected to use.
		String second = (String) ((Widget) entry.group.items.elementAt(2)).tag;
		key(Canvas.FIRE);
		ChatForm chat = (ChatForm) Device.getInstance().getCurrent();
		assertTrue(chat.contactId, chat.contactId.equals(second));
		key(Canvas.FIRE);
		assertTrue(Emulator.waitUntil(() -> SMidlet.display.getCurrent() instanceof MessageEditor));
		MessageEditor editor = (MessageEditor) SMidlet.display.getCurrent();
		editor.setString("to one resource");
		editor.commandAction(editor.sendCommand, editor);
		// Whichever connection owns that address must receive the body. Double quotes are turned
		// into single ones so the searches below match either quoting.
		String got = (second.equals(tablet.jid) ? tablet : bee).waitFor("<body>to one resource</body>").replace('"', '\'');
		// Cuts back to the last message start before the body, so the check looks at that
		// message's own opening tag.
		got = got.substring(got.lastIndexOf("<message", got.indexOf("<body>to one resource")));
		// The opening tag must carry a to attribute equal to the chosen address.
		assertTrue(got, got.substring(0, got.indexOf('>')).indexOf(" to='" + second + "'") > 0);
		tablet.close();
		// Once the tablet closes, the contact falls back to one presence.
		assertTrue(Emulator.waitUntil(() -> entry.contact.presences.length == 1));
	}

	/** An invitation to a room, which comes as a normal message, is not kept as the room's message. */
	@Test
	public void anInvitationToARoomIsNoMessage() throws Exception {
		// The invitation is built as a stanza and handed straight to a new MessageHandler. The
		// room must not appear in the roster afterwards.
		MessageStanza invite = new MessageStanza(null, "normal");
		invite.setAttribute("from", "room@conference." + PeerClient.HOST);
		invite.setBody("join us");
		invite.addChild(Dispatcher.MUC_USER_NS, "x").addChild(null, "invite").setAttribute("from", bee.jid);
		new MessageHandler(Dispatcher.getInstance(), false).handleStanza(invite);
		assertTrue(Dispatcher.getInstance().roster.getContact("room@conference." + PeerClient.HOST) == null);
	}

	/** The texts of the chat's history, one a line. */
	static String history(ChatForm chat) {
		// Only TextItem entries are collected, one per line, so other widgets are skipped and an
		// empty history gives an empty string.
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < chat.history.items.size(); i++) {
			Object item = chat.history.items.elementAt(i);
			if (item instanceof TextItem)
				text.append(((TextItem) item).text).append('\n');
		}
		return text.toString();
	}

	static void key(int action) {
		// Maps the game action to the device's key code before pressing it.
		Device.getInstance().keyPressed(Device.getInstance().getKeyCode(action));
	}
}
