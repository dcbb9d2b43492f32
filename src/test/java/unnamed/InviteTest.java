package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Invites through the roster menu's screen against the invite API stand-in, with the phone book
 * stubs/phonebook.txt (Ann: e-mail only, Ben: 030123456, Carl: no address, so not listed).
 */
public class InviteTest {
	@Test
	public void invitingTwoPhoneBookContactsSendsTheirAddressesAndKeepsTheCountry() throws Exception {
		Path log = Paths.get(System.getProperty("javax.net.ssl.trustStore")).resolveSibling("invite-api.log");
		int logged = Files.readAllBytes(log).length;
		InviteFriendsScreen screen = open();
		keys(screen, "S");
		assertAlert("Please choose your country");
		keys(screen, "DDDDDDF"); // United Kingdom
		keys(screen, "DDFDF"); // Ann and Ben
		keys(screen, "S");
		assertAlert("Invitations were sent successfully");
		String sent = new String(Files.readAllBytes(log), "UTF-8").substring(logged);
		assertTrue(sent, sent.indexOf("invite ann@example.org,4430123456 -> [") >= 0);

		Emulator.restart();
		assertEquals(3, ((SelectList) Emulator.field(open(), "countryList")).selectedIndex);
	}

	@Test
	public void theScreensChecksAndARefusedRequestEndInTheirAlerts() throws Exception {
		keys(open(), "DDDDDDS"); // United Kingdom under the cursor, no contact ticked
		assertAlert("Please choose contacts");

		keys(open(), "DDFS"); // e-mail mode, no address
		assertAlert("Wrong Email");

		InviteFriendsScreen screen = open();
		keys(screen, "DFDF"); // phone number mode, India: the number field gets 91
		((TextInputItem) Emulator.field(screen, "phoneField")).setText("");
		keys(screen, "S");
		assertAlert("Network error");
		assertEquals(0, screen.mode); // the form is built anew
	}

	/** Opens the invite screen from the roster screen's menu. */
	static InviteFriendsScreen open() throws Exception {
		Emulator.start();
		Emulator.waitUntil(() -> Device.getInstance().getCurrent() != null && !(Device.getInstance().getCurrent() instanceof SplashScreen));
		MainScreen roster = MainScreen.getInstance();
		roster.onItemActivated(roster.inviteItem);
		return (InviteFriendsScreen) Device.getInstance().getCurrent();
	}

	/** D: down, F: fire, S: the left soft key (Send). */
	static void keys(MenuScreen screen, String keys) {
		for (int i = 0; i < keys.length(); i++) {
			char k = keys.charAt(i);
			screen.handleKey(k == 'S' ? -6 : Device.getInstance().getKeyCode(k == 'D' ? Canvas.DOWN : Canvas.FIRE));
		}
	}

	static void assertAlert(final String text) throws Exception {
		assertTrue(text + " / " + Emulator.alertText(), Emulator.waitUntil(() -> text.equals(Emulator.alertText())));
	}
}
