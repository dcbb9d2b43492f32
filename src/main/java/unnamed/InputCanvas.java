package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A blank area that takes the keys while it has focus.
 */
public class InputCanvas extends Widget {
	public InputCanvas() {
		this.focusable = true;
	}

	public boolean handleKey(int keyCode) {
		return selected;
	}

	public void paint(Graphics g, int width, int height) {
		g.setColor(bgColor >= 0 ? bgColor : Theme.colorLightText);
		g.fillRect(0, 0, width, height);
	}
}
