package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A horizontal rule as thick as given, drawn in the hover colour over the background; with no
 * thickness or no hover colour it is a plain filler. It is aligned at the top (0) or in the
 * middle (any other value) of a taller cell.
 */
public final class Separator extends Widget {
	private int thickness;
	private int align = 1;

	public Separator(int thickness) {
		this.thickness = thickness;
		this.cachedHeight = thickness;
	}

	public final void setAlign(int align) {
		this.align = align;
	}

	public final int measureHeight(Graphics g) {
		return thickness;
	}

	public final void paint(Graphics g, int width, int height) {
		g.setColor(bgColor >= 0 ? bgColor : Theme.colorLightText);
		g.fillRect(0, 0, width, height);
		if (hoverColor >= 0 && thickness > 0) {
			g.setColor(hoverColor);
			g.fillRect(0, align == 0 ? 0 : (height - thickness) / 2, width, thickness);
		}
	}
}
