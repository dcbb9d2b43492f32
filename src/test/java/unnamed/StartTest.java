/*
 * Checks that starting the emulated MIDlet leads, after the splash screen, to the language choice
 * screen.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstStartShowsTheLanguageChoiceAfterTheSplash() throws Exception {
		Emulator.start();
		assertTrue(Emulator.waitUntil(() -> Device.getInstance().getCurrent() instanceof LanguageScreen));
	}
}
