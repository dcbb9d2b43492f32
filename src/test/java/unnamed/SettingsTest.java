/*
 * Drives SettingsScreen and AboutScreen through the emulator by calling their key and item
 * handlers directly, and reads private widgets through Emulator.field. open() starts the MIDlet,
 * waits past the splash screen and opens the settings from the roster menu. Emulator.restart
 * between steps checks what was stored rather than what is on screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

public class SettingsTest {
	@Test
	public void savedSettingsAreThereAfterARestartAndResetStoresTheDefaults() throws Exception {
		SettingsScreen screen = open();
		int step = slider(screen).value;
		key(screen, Canvas.FIRE); // popup notes on: the focus starts there
		key(screen, Canvas.UP);
		key(screen, Canvas.FIRE); // vibration off
		// Three DOWNs from vibration reach the volume slider, two rows below the popup check, and
		// each RIGHT raises it by one step.
		key(screen, Canvas.DOWN);
		key(screen, Canvas.DOWN);
		key(screen, Canvas.DOWN);
		key(screen, Canvas.RIGHT);
		key(screen, Canvas.RIGHT);
		// Save is activated directly; only saved values survive the restart below.
		screen.onItemActivated((Widget) Emulator.field(screen, "saveItem"));

		Emulator.restart();
		screen = open();
		assertTrue(check(screen, "popupCheck"));
		assertFalse(check(screen, "vibrateCheck"));
		assertEquals(step + 2, slider(screen).value);

		// Reset changes the screen at once and also stores the defaults: after a restart popup is
		// off, vibration is on and the slider is at 5.
		screen.onItemActivated((Widget) Emulator.field(screen, "resetItem"));
		assertFalse(check(screen, "popupCheck"));
		Emulator.restart();
		screen = open();
		assertFalse(check(screen, "popupCheck"));
		assertTrue(check(screen, "vibrateCheck"));
		assertEquals(5, slider(screen).value);
	}

	@Test
	public void cancelAfterMovingTheSliderPutsTheLevelBack() throws Exception {
		SettingsScreen screen = open();
		int level = Settings.getInstance().soundLevel;
		key(screen, Canvas.DOWN);
		key(screen, Canvas.DOWN);
		key(screen, Canvas.RIGHT);
		// One RIGHT raises soundLevel by 10 while the slider shows level / 10, so a level of 50
		// shows as 5 and becomes 60.
		assertEquals(level + 10, Settings.getInstance().soundLevel);
		screen.onItemActivated((Widget) Emulator.field(screen, "cancelItem"));
		assertEquals(level, Settings.getInstance().soundLevel);
		// Cancel puts the level back in Settings, and a freshly opened screen shows it.
		assertEquals(level / 10, slider(open()).value);
	}

	@Test
	public void aboutShowsTheVersionAndItsCommandGoesBackToTheRoster() throws Exception {
		started();
		MainScreen roster = MainScreen.getInstance();
		Device.getInstance().show(roster, false);
		roster.onItemActivated(roster.aboutItem);
		StringBuffer lines = new StringBuffer();
		for (int i = 0; i < AboutScreen.getInstance().items.size(); i++)
			lines.append(((TextItem) AboutScreen.getInstance().items.elementAt(i)).text).append('\n');
		assertTrue(lines.toString(), lines.toString().indexOf("\nVersion 1.0.0\n") >= 0);
		// -6 is the screen's command key, which returns to the roster it came from.
		AboutScreen.getInstance().handleKey(-6);
		assertSame(roster, Device.getInstance().getCurrent());
	}

	@Test
	public void theStartSetsTheFontSizeOfTheSettings() throws Exception {
		Emulator.start();
		assertEquals(Font.SIZE_SMALL, Theme.plainFont.getSize());
	}

	/** Starts the MIDlet and waits until the splash screen has handed on. */
	static void started() throws Exception {
		Emulator.start();
		// The wait's result is not asserted, so a splash that never hands on only costs the wait.
		Emulator.waitUntil(() -> Device.getInstance().getCurrent() != null && !(Device.getInstance().getCurrent() instanceof SplashScreen));
	}

	/** Opens the settings from the roster screen's menu. */
	static SettingsScreen open() throws Exception {
		started();
		MainScreen roster = MainScreen.getInstance();
		roster.onItemActivated(roster.settingsItem);
		return (SettingsScreen) Device.getInstance().getCurrent();
	}

	static void key(MenuScreen screen, int action) {
		screen.handleKey(Device.getInstance().getKeyCode(action));
	}

	static boolean check(SettingsScreen screen, String name) throws Exception {
		return ((CheckItem) Emulator.field(screen, name)).checked;
	}

	static ProgressBar slider(SettingsScreen screen) throws Exception {
		return (ProgressBar) Emulator.field(screen, "volumeSlider");
	}
}
