/*
 * Tests data forms end to end. Peer df6b sends forms and results to the emulated client logged in
 * as df6a, and the tests drive FormScreen and FormResultScreen with raw key codes. They then read
 * back what the client sends to the peer. Keys go straight to Device.keyPressed, so every step
 * depends on the exact order of rows on screen. Text fields are filled by reaching the TextBox a
 * field opens and invoking its OK command by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import weltano.SMidlet;

/**
 * Data forms from the second account, shown and answered through the roster screen as the program
 * does: a form to fill (in a message or an iq) and a result of two pages.
 */
public class DataFormTest {
	/**
	 * Raw codes passed to keyPressed as they stand, not mapped through getKeyCode.
	 */
	static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/**
	 * The df6b connection that sends the forms and collects the client's replies for waitFor.
	 */
	static PeerClient peer;

	@BeforeClass
	public static void login() throws Exception {
		peer = PeerClient.registered("df6b", "pw");
		// df6a only has to exist here. Its peer connection is closed at once, leaving the emulator
		// as its only client.
		PeerClient.registered("df6a", "pw").close();
		Emulator.start();
		// The emulator starts on the language screen, and login is driven from there.
		assertTrue(Emulator.waitUntil(() -> Device.getInstance().getCurrent() instanceof LanguageScreen));
		Emulator.login("df6a", "pw", false);
		assertTrue(Emulator.waitUntil(() -> Device.getInstance().getCurrent() == MainScreen.getInstance()));
	}

	@Test
	public void aFilledFormGoesBackWithItsValuesAndAnEmptyRequiredFieldStopsIt() throws Exception {
		// Clearing the peer's received text keeps waitFor from matching replies left by earlier
		// tests.
		peer.clear();
		peer.send("<message to='" + Dispatcher.getInstance().jid + "' type='normal'><thread>t1</thread>"
				+ "<x xmlns='jabber:x:data' type='form'><title>Survey</title>"
				+ "<field var='FORM_TYPE' type='hidden'><value>urn:test</value></field>"
				+ "<field var='name' label='Name'><required/></field>"
				+ "<field var='pin' type='text-private'/>"
				+ "<field var='bio' type='text-multi'><value>a</value><value>b</value></field>"
				+ "<field type='fixed'><value>Note</value></field>"
				+ "<field var='agree' type='boolean'><value>1</value></field>"
				+ "<field var='color' type='list-single'><value>g</value>"
				+ "<option label='Red'><value>r</value></option><option label='Green'><value>g</value></option></field>"
				+ "<field var='food' type='list-multi'><option><value>x</value></option><option><value>y</value></option></field>"
				+ "<field var='buddy' type='jid-single'><value>carol@" + PeerClient.HOST + "</value></field>"
				+ "<field var='team' type='jid-multi'/></x></message>");
		assertTrue(Emulator.waitUntil(() -> Device.getInstance().getCurrent() instanceof FormScreen));
		FormScreen form = (FormScreen) Device.getInstance().getCurrent();

		// down to OK below the nine fields: the empty name is picked out and the code's alert shows
		keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		// One sub panel holds the alert, and the field group's selection rests on the required
		// field, titled by its label rather than its var.
		assertEquals(1, form.subPanels.size());
		assertEquals("Name", ((TextInputItem) form.fieldGroup.getSelf()).title.text);

		// Dismisses the alert, then opens the name field's text box.
		keys(RIGHT_SOFT, FIRE);
		type("Ann");
		keys(DOWN, FIRE);
		type("1234");
		keys(DOWN, DOWN, DOWN, FIRE); // agree off
		keys(DOWN, FIRE, FIRE, RIGHT_SOFT); // color: Red
		keys(DOWN, FIRE, FIRE, DOWN, FIRE, RIGHT_SOFT); // food: x and y
		keys(DOWN, DOWN, FIRE, UP, FIRE); // team: a new address
		type("dave@" + PeerClient.HOST);
		// Leaves the team list, moves down to OK and submits.
		keys(RIGHT_SOFT, DOWN, FIRE);

		// The reply must keep the thread and the normal type of the message that carried the form.
		String got = peer.waitFor("</message>");
		assertTrue(got, got.indexOf("<thread>t1</thread>") > 0 && got.indexOf("type='normal'") > 0);
		// Each fragment follows var=' in the reply. They cover the hidden value, one value per
		// line of the text-multi field, the boolean as false, the list value r, both chosen
		// options and the jids.
		String[] sent = { "FORM_TYPE'><value>urn:test<", "name'><value>Ann<", "pin'><value>1234<",
				"bio'><value>a</value><value>b<", "agree'><value>false<", "color'><value>r<",
				"food'><value>x</value><value>y<", "buddy'><value>carol@", "team'><value>dave@" };
		for (int i = 0; i < sent.length; i++)
			assertTrue(sent[i] + " in " + got, got.replace('"', '\'').indexOf("var='" + sent[i]) > 0);
		// type='submit' must appear exactly once, so only the form element carries it.
		assertEquals(got.indexOf("type='submit'"), got.lastIndexOf("type='submit'"));
		assertTrue(Emulator.waitUntil(() -> Device.getInstance().getCurrent() == MainScreen.getInstance()));
	}

	@Test
	public void aFormInAnIqIsCancelledWithAnIqSet() throws Exception {
		peer.clear();
		// The form arrives in an iq set. RIGHT_SOFT cancels it, and the reply checked is an iq of
		// type set whose form has type cancel.
		peer.send("<iq to='" + Dispatcher.getInstance().jid + "' type='set' id='f1'>"
				+ "<x xmlns='jabber:x:data' type='form'><field var='q'/></x></iq>");
		assertTrue(Emulator.waitUntil(() -> Device.getInstance().getCurrent() instanceof FormScreen));
		keys(RIGHT_SOFT);
		String got = peer.waitFor("type='cancel'").replace('"', '\'');
		assertTrue(got, got.indexOf("type='set'") > 0 && got.indexOf("<iq") >= 0);
	}

	@Test
	public void aResultOfTwoItemsIsPagedWithNextAndPrevious() throws Exception {
		// The result has a reported header and two items. The screen shows one item per page and
		// starts on the first.
		peer.send("<message to='" + Dispatcher.getInstance().jid + "'><x xmlns='jabber:x:data' type='result'>"
				+ "<reported><field var='nick' label='Nick'/></reported>"
				+ "<item><field var='nick'><value>ann</value></field></item>"
				+ "<item><field var='nick'><value>bob</value></field></item></x></message>");
		assertTrue(Emulator.waitUntil(() -> Device.getInstance().getCurrent() instanceof FormResultScreen));
		FormResultScreen result = (FormResultScreen) Device.getInstance().getCurrent();
		assertEquals("ann", shown(result));
		// Per the asserts, each LEFT_SOFT moves on a page and the second press wraps back to ann.
		// RIGHT_SOFT then leaves for the main screen.
		keys(LEFT_SOFT);
		assertEquals("bob", shown(result));
		keys(LEFT_SOFT);
		assertEquals("ann", shown(result));
		keys(RIGHT_SOFT);
		assertTrue(Device.getInstance().getCurrent() == MainScreen.getInstance());
	}

	static String shown(FormResultScreen result) {
		// The first content item holds the nick value of the page shown.
		return ((TextInputItem) result.content.items.elementAt(0)).getText();
	}

	static void keys(int... codes) {
		for (int i = 0; i < codes.length; i++)
			Device.getInstance().keyPressed(codes[i]);
	}

	/** Types into the text box a field has opened and picks its OK command. */
	static void type(String text) throws Exception {
		// The field's text box replaces the Device on the display, so the helper waits for it.
		assertTrue(Emulator.waitUntil(() -> SMidlet.display.getCurrent() instanceof TextBox));
		TextBox box = (TextBox) SMidlet.display.getCurrent();
		box.setString(text);
		// The box's listener is reached by reflection and made accessible, which gives the
		// TextInputItem that opened the box.
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		TextInputItem item = (TextInputItem) listener.invoke(box);
		// Invoking okCommand as the user would stores the text, and the display goes back to the
		// Device, which the wait below checks.
		item.commandAction((Command) Emulator.field(item, "okCommand"), box);
		assertTrue(Emulator.waitUntil(() -> SMidlet.display.getCurrent() == Device.getInstance()));
	}
}
