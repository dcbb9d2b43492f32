package unnamed;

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
