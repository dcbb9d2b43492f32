/*
 * Drives the emulated client against a live server. A PeerClient sets up state over a raw XMPP
 * stream, Emulator.login signs the client in, and Emulator.waitUntil polls until the Dispatcher's
 * roster or the shown screen reflects it. One test checks that a roster item set beforehand and a
 * chat from a second account reach the client, the other that a bad password and an existing name
 * each end in an alert.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

public class LoginTest {
	static final String BOB = "bob@" + PeerClient.HOST;

	@Test
	public void loginShowsTheRosterEntryAndAMessageFromTheSecondAccount() throws Exception {
		PeerClient alice = new PeerClient("alice", "alicepw");
		alice.send("<iq type='set' id='r1'><query xmlns='jabber:iq:roster'><item jid='" + BOB
				+ "' name='Bob'><group>Friends</group></item></query></iq>");
		// Waiting for the reply to r1 makes sure the server has stored the roster item before the
		// client logs in and fetches its roster.
		alice.waitFor("r1");
		alice.close();

		Emulator.login("alice", "alicepw", false);
		final Dispatcher dispatcher = Dispatcher.getInstance();
		assertTrue(Emulator.waitUntil(() -> Device.getInstance().getCurrent() == MainScreen.getInstance()));
		assertTrue(Emulator.waitUntil(() -> dispatcher.roster.getContact(BOB) != null));
		assertEquals("Bob", dispatcher.roster.getContact(BOB).getDisplayName());

		PeerClient bob = new PeerClient("bob", "bobpw");
		bob.send("<message to='alice@" + PeerClient.HOST + "' type='chat'><body>hello alice</body></message>");
		assertTrue(Emulator.waitUntil(() -> texts(dispatcher.roster.getContact(BOB)).indexOf("hello alice") >= 0));
		bob.close();
	}

	@Test
	public void aWrongPasswordAndATakenNameEndInAnAlert() throws Exception {
		Emulator.login("alice", "wrong", false);
		assertTrue(Emulator.waitUntil(() -> Emulator.alertText() != null));
		String wrongPassword = Emulator.alertText();

		Emulator.login("bob", "bobpw", true);
		// The alert must differ from the first one, since the wrong-password alert may still be
		// current when the second login starts.
		assertTrue(Emulator.waitUntil(() -> Emulator.alertText() != null && !Emulator.alertText().equals(wrongPassword)));
		assertTrue(Emulator.alertText(), Emulator.alertText().indexOf("already exists") >= 0);
	}

	static String texts(Contact contact) {
		StringBuffer all = new StringBuffer();
		for (Enumeration logs = contact.chatLogs.elements(); logs.hasMoreElements();) {
			// Each element of chatLogs is an Object[] whose second slot holds a Vector of String[]
			// lines, the text being the second string of each line.
			Vector log = (Vector) ((Object[]) logs.nextElement())[1];
			for (int i = 0; i < log.size(); i++)
				all.append(((String[]) log.elementAt(i))[1]).append('\n');
		}
		return all.toString();
	}
}
