/*
 * Runs the emulated client, signed in as rt4a, through its roster screen by key presses.
 * PeerClient accounts set up the roster and send presences. roster() renders rosterView as group
 * headers and name:icon pairs, and lists() and await() test or wait on that text. select(),
 * choose() and pick() press up, down and fire until the wanted item has the focus. The tests share
 * one login and the bee and cee sessions, so each waits for the roster state it needs before
 * acting.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RosterTest {
	static final String HOST = "@" + PeerClient.HOST;
	static PeerClient bee, cee;
	static MainScreen main;

	/** rt4a lists rt4b in Friends, rt4c and rt4d in Work, and logs in in the emulator; rt4d is offline. */
	@BeforeClass
	public static void logIn() throws Exception {
		// All four accounts must exist and be online before befriend links them. rt4a's own
		// session only sets up the server side and is closed before the emulator logs in as rt4a.
		PeerClient self = PeerClient.registered("rt4a", "pw"), dee = PeerClient.registered("rt4d", "pw");
		bee = PeerClient.registered("rt4b", "pw");
		cee = PeerClient.registered("rt4c", "pw");
		for (PeerClient peer : new PeerClient[] { self, bee, cee, dee })
			peer.send("<presence/>");
		self.befriend(bee, "Bee", "Friends");
		self.befriend(cee, "Cee", "Work");
		self.befriend(dee, "Dee", "Work");
		// Stores an item for rt4e in the private storage:fim data; the subscription test relies on
		// it.
		self.send("<iq type='set' id='p1'><query xmlns='jabber:iq:private'><storage xmlns='storage:fim'><item jid='rt4e"
				+ HOST + "'/></storage></query></iq>");
		self.waitFor("id='p1'");
		self.close();
		// Dee is closed and so offline, and Cee goes away, which the roster shows as icon 3.
		dee.close();
		cee.send("<presence><show>away</show></presence>");
		Emulator.login("rt4a", "pw", false);
		main = MainScreen.getInstance();
		assertTrue(Emulator.waitUntil(() -> Device.getInstance().getCurrent() == main));
	}

	@Test
	public void theRosterListsTheOnlineContactsInTheirGroupsWithTheirIconsOrAllOfThem() throws Exception {
		// Cee has written nothing, so it is in no list of active chats
		await(() -> lists("Friends (1) Bee:1 ", "Work (1) Cee:3 ") && roster().indexOf("Cee") == roster().lastIndexOf("Cee"));
		// showAllItem toggles offline contacts in and out: Dee appears with icon 5 and Work's
		// count rises from 1 to 2, and a second pick hides Dee again.
		choose(main.showAllItem);
		assertTrue(roster(), lists("Friends (1) Bee:1 ", "Work (2) Cee:3 Dee:5 "));
		choose(main.showAllItem);
		assertTrue(roster(), lists("Friends (1) Bee:1 ", "Work (1) Cee:3 "));
	}

	@Test
	public void aPresenceChangeUpdatesTheEntryAndAnErrorShowsAnAlert() throws Exception {
		await(() -> roster().indexOf("Cee:3") >= 0);
		// Traced through the waits: dnd shows as icon 2, a plain presence as 1, unavailable
		// removes Cee, and away brings it back as 3.
		cee.send("<presence><show>dnd</show></presence>");
		await(() -> roster().indexOf("Cee:2") >= 0);
		cee.send("<presence/>");
		await(() -> roster().indexOf("Cee:1") >= 0);
		cee.send("<presence type='unavailable'/>");
		await(() -> roster().indexOf("Cee") < 0);
		cee.send("<presence><show>away</show></presence>");
		await(() -> roster().indexOf("Cee:3") >= 0);

		// An error presence from Bee must end in an alert that starts with Bee's full jid and the
		// item-not-found text.
		bee.send("<presence to='rt4a" + HOST + "' type='error'><error type='cancel' code='404'><item-not-found"
				+ " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></presence>");
		assertTrue(Emulator.waitUntil(() -> Emulator.alertText() != null));
		assertTrue(Emulator.alertText(), Emulator.alertText().startsWith("rt4b" + HOST + "/peer: Item not found"));
		// Clearing the current displayable takes the alert away, so later tests see none.
		Device.setCurrent((Displayable) null);
	}

	@Test
	public void aSubscriptionRequestFromTheWhitelistIsApproved() throws Exception {
		PeerClient stranger = PeerClient.registered("rt4e", "pw");
		// Removing rt4a from rt4e's roster first makes the subscribe a fresh request on each run.
		stranger.send("<presence/><iq type='set' id='e1'><query xmlns='jabber:iq:roster'><item jid='rt4a" + HOST
				+ "' subscription='remove'/></query></iq>");
		stranger.waitFor("id='e1'");
		stranger.clear();
		stranger.send("<presence to='rt4a" + HOST + "' type='subscribe'/>");
		// the server hands on the approval as the presence of the approving account
		stranger.waitFor("from='rt4a" + HOST + "/");
		stranger.close();
	}

	@Test
	public void theOwnPresenceChosenInTheMenuReachesTheOtherAccountAndPauseSendsBusyUntilResumed() throws Exception {
		bee.clear();
		choose(main.statusItem);
		main.statusText.setText("at lunch");
		// The status panel is the last sub-panel, and presenceItems[2] sends dnd with the typed
		// status, as the wait below shows.
		pick((Panel) main.subPanels.lastElement(), main.presenceItems[2]);
		bee.waitFor("<show>dnd</show><status>at lunch</status>");
		bee.clear();
		// Pausing the MIDlet sends away with the status Busy, and starting it again restores the
		// chosen dnd and text.
		weltano.SMidlet.instance.pauseApp();
		bee.waitFor("<show>away</show><status>Busy</status>");
		bee.clear();
		weltano.SMidlet.instance.startApp();
		bee.waitFor("<show>dnd</show><status>at lunch</status>");
	}

	@Test
	public void offlineDisconnectsAndAnotherStateLogsInAgainWithTheContactsAndChatsAnew() throws Exception {
		// Bee's chat is opened first. Once offline, the wait expects Bee still listed, with icon
		// 5, and Cee gone.
		select(entry("Bee"));
		key(Device.getInstance().getKeyCode(Canvas.FIRE));
		MainScreen.showRoster();
		bee.clear();
		choose(main.statusItem);
		// presenceItems[4] is the offline state: Bee gets an unavailable presence, and no alert
		// may follow.
		pick((Panel) main.subPanels.lastElement(), main.presenceItems[4]);
		bee.waitFor("type='unavailable'");
		await(() -> !MainScreen.isOnline() && roster().indexOf("Cee") < 0 && roster().indexOf("Bee:5") >= 0);
		assertTrue(Emulator.alertText(), Emulator.alertText() == null);

		bee.clear();
		choose(main.statusItem);
		// presenceItems[0] logs in again, and the roster and a new chat with Bee must work as
		// before.
		pick((Panel) main.subPanels.lastElement(), main.presenceItems[0]);
		bee.waitFor("from='rt4a" + HOST + "/");
		await(() -> lists("Friends (1) Bee:1 ", "Work (1) Cee:3 "));
		select(entry("Bee"));
		key(Device.getInstance().getKeyCode(Canvas.FIRE));
		ChatForm chat = (ChatForm) Device.getInstance().getCurrent();
		bee.send("<message to='rt4a" + HOST + "' type='chat'><body>back again</body></message>");
		assertTrue(Emulator.waitUntil(() -> ChatTest.history(chat).indexOf("back again") >= 0));
		MainScreen.showRoster();
	}

	@Test
	public void theMenuOpensTheChatOfTheFocusedContactSettingsInvitationsAndAbout() throws Exception {
		await(() -> roster().indexOf("Bee:1") >= 0);
		select(entry("Bee"));
		choose(main.chatItem);
		MenuScreen shown = Device.getInstance().getCurrent();
		assertTrue(shown instanceof ChatForm && ((ChatForm) shown).contactId.equals(bee.jid));
		MainScreen.showRoster();
		choose(main.settingsItem);
		assertTrue(Device.getInstance().getCurrent() instanceof SettingsScreen);
		MainScreen.showRoster();
		choose(main.inviteItem);
		assertTrue(Device.getInstance().getCurrent() instanceof InviteFriendsScreen);
		MainScreen.showRoster();
		choose(main.aboutItem);
		assertTrue(Device.getInstance().getCurrent() == AboutScreen.getInstance());
		MainScreen.showRoster();
	}

	@Test
	public void leftOrRightOnAFormGoesOnToTheRoster() throws Exception {
		// A message carrying a jabber:x:data form opens a FormScreen, and RIGHT leaves it for the
		// roster.
		bee.send("<message to='" + Dispatcher.getInstance().jid + "'><x xmlns='jabber:x:data' type='form'><field var='a'/></x></message>");
		assertTrue(Emulator.waitUntil(() -> Device.getInstance().getCurrent() instanceof FormScreen));
		key(Device.getInstance().getKeyCode(Canvas.RIGHT));
		assertTrue(Device.getInstance().getCurrent() == main);
	}

	@Test
	public void aGroupMovedUpKeepsItsPlaceAfterARestart() throws Exception {
		await(() -> lists("Friends (1) Bee:1 ", "Work (1) Cee:3 "));
		// The group that sits below the other is the one moved, so the check holds in whichever
		// order the roster started.
		boolean workLast = roster().indexOf("Work") > roster().indexOf("Friends");
		String last = workLast ? "Work" : "Friends", first = workLast ? "Friends" : "Work";
		select((Widget) GroupItem.groupsByName.get(last));
		key(-6); // the group's actions: "Move group"
		// FIRE takes the first action, UP moves the group up one place, and FIRE confirms.
		key(Device.getInstance().getKeyCode(Canvas.FIRE));
		key(Device.getInstance().getKeyCode(Canvas.UP));
		key(Device.getInstance().getKeyCode(Canvas.FIRE));
		assertTrue(roster(), roster().indexOf(last) < roster().indexOf(first));

		// at a restart GroupItem reads the order back from the record store, and sorts new groups by it
		java.lang.reflect.Method load = GroupItem.class.getDeclaredMethod("loadGroups");
		load.setAccessible(true);
		load.invoke(null);
		assertTrue(GroupItem.groupOrder.toString(), GroupItem.groupOrder.indexOf(last) >= 0
				&& GroupItem.groupOrder.indexOf(last) < GroupItem.groupOrder.indexOf(first));
	}

	@Test
	public void aFileTransferTheContactRefusesShowsAnAlert() throws Exception {
		XmlNode refusal = new XmlNode("jabber:client", "iq");
		refusal.setAttribute("from", bee.jid);
		// An error iq from Bee must end in an alert that ends with Bee's roster name.
		new JingleSession().onError(refusal);
		assertTrue(Emulator.waitUntil(() -> Emulator.alertText() != null));
		assertTrue(Emulator.alertText(), Emulator.alertText().endsWith(": Bee"));
		Device.setCurrent((Displayable) null);
	}

	/** Waits for the roster to meet the condition. */
	static void await(Emulator.Condition condition) throws Exception {
		boolean met = Emulator.waitUntil(condition);
		assertTrue(roster(), met);
	}

	/** Whether the roster shows these groups, each with just these entries. */
	static boolean lists(String group, String other) {
		// Each header carries its count in parentheses, and the entries follow right after it, so
		// a match shows the group's full list.
		return roster().indexOf(group) >= 0 && roster().indexOf(other) >= 0;
	}

	/** The groups and entries of the roster as "Group Name:icon ", the icon as its presence index. */
	static String roster() {
		StringBuffer text = new StringBuffer();
		Image[] icons = Dispatcher.getInstance().presenceIcons;
		Vector items = MainScreen.getInstance().rosterView.items;
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			if (item instanceof ContactEntry) {
				ContactEntry entry = (ContactEntry) item;
				// The message icon maps to -1, and any other icon to its index in presenceIcons,
				// which is also -1 for an icon not in that array.
				int icon = entry.iconItem.icon == ContactEntry.messageIcon ? -1 : java.util.Arrays.asList(icons).indexOf(entry.iconItem.icon);
				text.append(entry.nameItem.text).append(':').append(icon).append(' ');
			} else {
				text.append(((TextItem) item).text).append(' ');
			}
		}
		return text.toString();
	}

	/** The roster entry of the contact of that name. */
	static Widget entry(String name) {
		Vector items = MainScreen.getInstance().rosterView.items;
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			if (item instanceof ContactEntry && ((ContactEntry) item).nameItem.text.equals(name))
				return (Widget) item;
		}
		// null when no contact entry has that name.
		return null;
	}

	/** Moves the roster's focus to the item with the keys. */
	static void select(Widget item) {
		ItemGroup view = MainScreen.getInstance().rosterView;
		// At most nine key presses, so a target the keys cannot reach ends the loop instead of
		// hanging the test.
		for (int i = 0; i < 9 && view.selectedIndex != view.indexOf(item); i++)
			key(Device.getInstance().getKeyCode(view.selectedIndex < view.indexOf(item) ? Canvas.DOWN : Canvas.UP));
	}

	/** Opens the roster's menu with the right soft key, moves down to the entry and picks it. */
	static void choose(Widget entry) {
		key(-7);
		pick(MainScreen.getInstance().popup, entry);
	}

	/** Moves the focus of the open panel to the entry and picks it. */
	static void pick(Panel panel, Widget entry) {
		// Same bound as in select: after nine presses at most, FIRE picks whatever has the focus.
		for (int i = 0; i < 9 && panel.focusIndex != panel.indexOf(entry); i++)
			key(Device.getInstance().getKeyCode(panel.focusIndex < panel.indexOf(entry) ? Canvas.DOWN : Canvas.UP));
		key(Device.getInstance().getKeyCode(Canvas.FIRE));
	}

	static void key(int code) {
		Device.getInstance().keyPressed(code);
	}
}
