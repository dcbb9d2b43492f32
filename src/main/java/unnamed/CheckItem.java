package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A label with a tick box in front. FIRE turns the box on or off and tells the layout listener.
 */
public final class CheckItem extends TextItem {
	public boolean checked;
	/** The phone book entry the item stands for, in the invite list. */
	public PhoneContact contact;

	public CheckItem(String label) {
		this(label, false);
	}

	public CheckItem(String label, boolean checked) {
		super(label);
		this.checked = checked;
		this.focusable = true;
		// room for the box left of the text
		this.padding = 12;
	}

	public CheckItem(PhoneContact contact) {
		this(contact.name, false);
		this.contact = contact;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
		setVisible(true);
	}

	public final boolean handleKey(int key) {
		if (Device.getInstance().getGameAction(key) != Canvas.FIRE) {
			return false;
		}
		setChecked(!this.checked);
		if (layout != null) {
			layout.itemEdited(this);
		}
		notifyParent();
		return true;
	}

	public final void paint(Graphics g, int w, int h) {
		super.paint(g, w, h);
		int y = (h - 8) / 2;
		g.setColor(selected ? Theme.colorPale : Theme.colorBlack);
		g.drawRect(2, y, 8, 8);
		if (this.checked) {
			g.fillRect(4, y + 2, 5, 5);
		}
	}
}
