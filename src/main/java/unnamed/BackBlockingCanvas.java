/*
 * Key handler that still runs the inherited handling, but always reports the fire action as
 * unhandled.
 */
package unnamed;

public final class BackBlockingCanvas extends InputCanvas {

	public boolean handleKey(int c) {
		boolean inherited = super.handleKey(c);
		int action = Device.getDisplay().getGameAction(c);
		// game action FIRE
		if (action == 8) {
			return false;
		}

		return inherited;
	}
}
