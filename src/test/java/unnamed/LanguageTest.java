/*
 * On a fresh start the language screen comes first; the test moves to the "de" entry and picks it.
 * It then checks that the login screen uses German strings, including the static cancel command of
 * TextInputItem, and that the language is still German after a restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

public class LanguageTest {
	@Test
	public void theSecondLanguagePickedAtTheFirstStartIsLoadedAndKeptForTheNextStart() throws Exception {
		Emulator.start();
		assertTrue(Emulator.waitUntil(() -> Device.getInstance().getCurrent() instanceof LanguageScreen));
		LanguageScreen screen = LanguageScreen.getInstance();
		// At most three DOWN presses while the focused entry's label is not "de".
		for (int i = 0; i < 3 && !"de".equals(((TextItem) screen.getSelf()).label); i++)
			SettingsTest.key(screen, Canvas.DOWN);
		SettingsTest.key(screen, Canvas.FIRE);

		assertTrue(Device.getInstance().getCurrent() instanceof LoginScreen);
		assertEquals("Einstellungen", ResourceStrings.getInstance().getString(28));
		assertEquals("Abbrechen", Theme.cancelLabel);
		// The static cancel command is read by reflection to show that its label was rebuilt too.
		java.lang.reflect.Field cancel = TextInputItem.class.getDeclaredField("cancelCommand");
		cancel.setAccessible(true);
		assertEquals("Abbrechen", ((Command) cancel.get(null)).getLabel());

		// restart sets AppSettings.language to "en" before starting again, so "de" here must be
		// read back from the record store.
		Emulator.restart();
		assertEquals("de", AppSettings.language);
		assertTrue(Device.getInstance().getCurrent() instanceof LoginScreen);
	}
}
