/*
 * Returns the inherited key result, except that any key mapped to the FIRE game action reports
 * unhandled.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class BackBlockingCanvas extends InputCanvas {

	public boolean handleKey(int c) {
		boolean inherited = super.handleKey(c);
		int action = Device.getDisplay().getGameAction(c);
		if (action == Canvas.FIRE) {
			return false;
		}

		return inherited;
	}
}
