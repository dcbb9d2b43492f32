package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A list box: a caption over up to five rows of entries, scrolled with the cursor, and an
 * optional footer under them. The entry under the cursor is the chosen one (selectedIndex); UP
 * or DOWN past either end leaves the list and keeps the choice, and FIRE reports the list to its
 * screen. Entries of a multiple list are CheckItems that FIRE ticks; with selectAll the list
 * opens with two rows that tick or clear all of them.
 */
public final class SelectList extends ItemList {
	private static final int ROWS = 5;

	private TextItem caption;
	private TextItem footer = null;
	private boolean selectAll;

	public SelectList(String title, boolean multiple) {
		this(title, multiple, false);
	}

	public SelectList(String title, boolean multiple, boolean selectAll) {
		this.caption = new TextItem(title);
		this.caption.font = Theme.boldFont;
		this.selectAll = selectAll;
		if (selectAll) {
			add(new TextItem("Select all"));
			add(new TextItem("Clear all"));
		}
	}

	public final void add(Widget entry) {
		entry.focusable = true;
		append(entry);
	}

	public final void setFooter(String text) {
		this.footer = new TextItem(text);
		this.footer.setParent(parent);
	}

	public final void setParent(MenuScreen parent) {
		super.setParent(parent);
		this.caption.setParent(parent);
		if (this.footer != null) {
			this.footer.setParent(parent);
		}
	}

	/** The list itself is what its screen gets told of, not the entry under the cursor. */
	public final Widget getSelf() {
		return this;
	}

	/** The chosen entry stays marked while the focus is elsewhere. */
	public final void updateFocus(boolean focus) {
		super.updateFocus(focus);
		if (selectedIndex >= 0 && selectedIndex < items.size()) {
			((Widget) items.elementAt(selectedIndex)).updateFocus(true);
		}
	}

	public final boolean handleKey(int key) {
		int action = Device.getInstance().getGameAction(key);
		if ((action == Canvas.UP && selectedIndex <= 0)
				|| (action == Canvas.DOWN && selectedIndex >= items.size() - 1)) {
			return false;
		}
		if (action == Canvas.FIRE && this.selectAll && selectedIndex >= 0 && selectedIndex < 2) {
			for (int i = 2; i < items.size(); i++) {
				((CheckItem) items.elementAt(i)).setChecked(selectedIndex == 0);
			}
			setVisible(true);
			notifyParent();
			return true;
		}
		return super.handleKey(key);
	}

	private int rowsHeight(Graphics g) {
		int h = 0;
		for (int i = 0; i < items.size() && i < ROWS; i++) {
			h += ((Widget) items.elementAt(i)).measureHeight(g);
		}
		return h;
	}

	public final int measureHeight(Graphics g) {
		return this.caption.measureHeight(g) + rowsHeight(g)
				+ ((this.footer != null) ? this.footer.measureHeight(g) : 0);
	}

	public final void paint(Graphics g, int w, int h) {
		int captionHeight = this.caption.measureHeight(g);
		int rows = rowsHeight(g);
		this.caption.render(g, w, captionHeight);
		g.translate(0, captionHeight);
		super.paint(g, w, rows);
		if (this.footer != null) {
			g.translate(0, rows);
			this.footer.render(g, w, h - captionHeight - rows);
			g.translate(0, -rows);
		}
		g.translate(0, -captionHeight);
	}
}
