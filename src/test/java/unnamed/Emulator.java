package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import weltano.SMidlet;

/**
 * Starts weltano.SMidlet once per test JVM in MicroEmulator's headless host, as the start command
 * does in its window, so that tests drive the program's own singletons.
 */
final class Emulator {
	static synchronized void start() throws Exception {
		if (SMidlet.instance != null)
			return;
		Headless.main(new String[] { "--appclassloader", "system", "weltano.SMidlet" });
		for (int i = 0; i < 100 && SMidlet.instance == null; i++)
			Thread.sleep(100);
		if (SMidlet.instance == null)
			throw new AssertionError("the MIDlet did not start");
		// the splash screen hands on to the language or login screen on its own timer
		waitUntil(() -> !(Device.getInstance().getCurrent() instanceof SplashScreen));
	}

	/**
	 * Fills the login screen's fields and picks its login (or register) entry, as the user does.
	 */
	static LoginScreen login(String user, String password, boolean register) throws Exception {
		start();
		LoginScreen screen = LoginScreen.getInstance();
		((TextInputItem) field(screen, "userField")).setText(user);
		((TextInputItem) field(screen, "passwordField")).setText(password);
		screen.onItemActivated((Widget) field(screen, register ? "registerItem" : "loginItem"));
		return screen;
	}

	/**
	 * Starts the MIDlet again over the same record store, as the phone's next start would: the
	 * settings and the language are read anew, and the splash screen hands on to the next screen.
	 */
	static void restart() throws Exception {
		SMidlet midlet = SMidlet.instance;
		midlet.destroyApp(false);
		java.lang.reflect.Field settings = Settings.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		AppSettings.language = "en";
		midlet.startApp();
		final MenuScreen splash = Device.getInstance().getCurrent();
		waitUntil(() -> Device.getInstance().getCurrent() != splash);
	}

	static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The text of the alert that the display shows, or null. */
	static String alertText() {
		Displayable shown = SMidlet.display.getCurrent();
		return (shown instanceof Alert) ? ((Alert) shown).getString() : null;
	}

	/** Waits up to ten seconds for the condition to hold. */
	static boolean waitUntil(Condition condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (condition.holds())
				return true;
			Thread.sleep(100);
		}
		return condition.holds();
	}

	interface Condition {
		boolean holds() throws Exception;
	}
}
