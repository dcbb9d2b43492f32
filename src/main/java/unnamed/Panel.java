package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A list of items with one focused item. As a popup or sub-panel it is drawn framed at originX,
 * originY over its screen, with its title (when given) as a first, unfocusable item; MenuScreen
 * builds its screens on it. leftText is the label of the key that closes the panel and rightText
 * the label of the key that selects its focused item.
 */
public class Panel extends Widget implements ItemCallback {
	public Vector items = new Vector();
	/** -1 means no item has focus */
	public int focusIndex = -1;
	public int firstVisible = 0;
	public int lastVisible = -1;
	public int scrollY = 0;
	/** true while the items are taller than the panel and a scroll bar is drawn */
	public boolean scrollable = false;
	/** set by paint when it drew more than single items */
	public boolean dirty = false;
	public boolean open = false;
	public boolean closeOnSelect = true;
	/** measureHeight follows the items while set; otherwise cachedHeight is kept */
	public boolean autoSize = true;
	public int originX = 0;
	public int originY = 0;
	public int paddingLeft = 2;
	public int paddingTop = 2;
	public String leftText = Theme.cancelLabel;
	public String rightText = Theme.selectLabel;
	/** the panel opened from this one's item, and the panel this one was opened from */
	public Panel owner = null;
	public Panel link = null;

	private TextItem titleItem = new TextItem("");
	private int paintedFocus = -1;

	public Panel(String text) {
		width = 0;
		titleItem.font = Theme.boldFont;
		if (text.length() > 0) {
			titleItem.setText(text);
			items.addElement(titleItem);
		}
	}

	public void setTitle(String text) {
		titleItem.setText(text);
		if (!items.contains(titleItem))
			items.insertElementAt(titleItem, 0);
	}

	/** appends an item; panel items are menu entries, so they take focus */
	public int addWidget(Widget item) {
		items.addElement(item);
		item.focusable = true;
		item.setParent(parent);
		item.setListener(this);
		item.setVisible(true);
		return items.size() - 1;
	}

	public final void add(Widget item) {
		addWidget(item);
	}

	public final void setContent(Widget item) {
		addWidget(item);
	}

	public final void addSeparator(Widget item) {
		addWidget(item);
		item.focusable = false;
	}

	/** appends the item, or when it is already here, focuses it (a child asking for focus) */
	public final void addItem(Widget item) {
		if (indexOf(item) < 0)
			addWidget(item);
		else
			selectItem(item);
	}

	public final boolean contains(Widget item) {
		return UiUtil.containsElement(items, item);
	}

	public final Vector getItems() {
		return items;
	}

	public final int indexOf(Widget item) {
		return items.indexOf(item);
	}

	public final void selectItem(Widget item) {
		setFocusIndex(indexOf(item));
	}

	public final void setCurrent(Widget item) {
		selectItem(item);
	}

	public final void setFocusIndex(int index) {
		if (focusIndex >= 0 && focusIndex < items.size() && focusIndex != index)
			((Widget) items.elementAt(focusIndex)).updateFocus(false);
		focusIndex = index;
		if (index >= 0 && index < items.size())
			((Widget) items.elementAt(index)).updateFocus(true);
	}

	public void setBottomIndex(int index) {
		setFocusIndex(index);
	}

	public Widget removeItemAt(int pos) {
		Widget item = (Widget) items.elementAt(pos);
		item.updateFocus(false);
		items.removeElementAt(pos);
		return item;
	}

	public final void remove(Widget item) {
		int pos = indexOf(item);
		if (pos >= 0)
			removeItemAt(pos);
	}

	public Widget replaceItem(int pos, Widget item) {
		Widget old = (Widget) items.elementAt(pos);
		items.setElementAt(item, pos);
		item.updateFocus(pos == focusIndex);
		item.setVisible(true);
		return old;
	}

	public void reset() {
		items.removeAllElements();
		focusIndex = -1;
		firstVisible = 0;
		setVisible(true);
	}

	/** the first interactive index from index on in the given direction, or index itself */
	public final int findSelectable(int index, boolean forward) {
		for (int i = index; i >= 0 && i < items.size(); i += forward ? 1 : -1) {
			if (((Widget) items.elementAt(i)).isInteractive())
				return i;
		}
		return index;
	}

	/**
	 * Handles a key sent to this panel as a popup or sub-panel: the focused item sees it first,
	 * UP and DOWN move the focus, and the select keys return the item to activate. An item with
	 * its own panel opens that panel over this one.
	 */
	public Widget itemForKey(int keyCode, int gameAction) {
		Widget focused = (focusIndex >= 0 && focusIndex < items.size()) ? (Widget) items.elementAt(focusIndex) : null;
		if (focused != null && focused.handleKey(keyCode)) {
			setVisible(true);
			return null;
		}
		if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
			boolean down = gameAction == Canvas.DOWN;
			int next = findSelectable(focusIndex + (down ? 1 : -1), down);
			if (next >= 0 && next < items.size() && ((Widget) items.elementAt(next)).isInteractive())
				setFocusIndex(next);
			return null;
		}
		if (focused == null || (keyCode != -7 && gameAction != Canvas.FIRE))
			return null;
		Widget item = focused.getSelf();
		Panel sub = item.getContent();
		if (sub != null && parent != null) {
			sub.link = this;
			owner = sub;
			parent.addSubPanel(sub);
		}
		return item;
	}

	/** a panel that opens is drawn anew */
	public final void setOpen(boolean state) {
		if (state && !open)
			setVisible(true);
		open = state;
	}

	public void setParent(MenuScreen parent) {
		super.setParent(parent);
		for (int i = 0; i < items.size(); i++)
			((Widget) items.elementAt(i)).setParent(parent);
	}

	public void setVisible(boolean state) {
		visible = state;
		for (int i = 0; i < items.size(); i++)
			((Widget) items.elementAt(i)).setVisible(state);
	}

	public boolean isShown() {
		for (int i = 0; i < items.size(); i++) {
			if (((Widget) items.elementAt(i)).isShown())
				return true;
		}
		return visible;
	}

	public void updateFocus(boolean state) {
		super.updateFocus(state);
		if (focusIndex >= 0 && focusIndex < items.size())
			((Widget) items.elementAt(focusIndex)).updateFocus(state);
	}

	/** the focused item's own choice, or this panel when nothing has focus */
	public Widget getSelf() {
		if (focusIndex >= 0 && focusIndex < items.size())
			return ((Widget) items.elementAt(focusIndex)).getSelf();
		return this;
	}

	public int measureHeight(Graphics g) {
		if (autoSize) {
			int height = 2 * paddingTop;
			for (int i = 0; i < items.size(); i++)
				height += ((Widget) items.elementAt(i)).measureHeight(g);
			cachedHeight = height;
		}
		return cachedHeight;
	}

	/**
	 * Draws the items from firstVisible down, scrolled so that a newly focused item shows. A
	 * screen's own body is drawn bare and only where items changed; a popup or sub-panel is drawn
	 * whole, framed and inset by its padding.
	 */
	public void paint(Graphics g, int width, int height) {
		boolean framed = !(this instanceof MenuScreen);
		int pad = 0, padTop = 0;
		if (framed) {
			// a panel shown without focus gets it on its first entry
			int entry = findSelectable(0, true);
			if ((focusIndex < 0 || focusIndex >= items.size()) && entry < items.size()
					&& ((Widget) items.elementAt(entry)).isInteractive())
				setFocusIndex(entry);
			int h = measureHeight(g);
			if (h < height)
				height = h;
			drawFrame(g, 0, 0, width - 1, height - 1);
			setVisible(true);
			pad = paddingLeft;
			padTop = paddingTop;
		}
		int available = height - 2 * padTop;
		// each item is measured at its place, where a list that fills the rest finds its height
		int total = 0;
		for (int i = 0; i < items.size(); i++) {
			int h = ((Widget) items.elementAt(i)).measureHeight(g);
			g.translate(0, h);
			total += h;
		}
		g.translate(0, -total);
		if (scrollable != (total > available))
			setVisible(true);
		scrollable = total > available;
		int itemWidth = width - 2 * pad - (scrollable ? Theme.itemGap : 0);

		// bring a newly focused item into view
		int first = firstVisible;
		if (focusIndex != paintedFocus && focusIndex >= 0 && focusIndex < items.size()) {
			if (focusIndex < firstVisible)
				firstVisible = focusIndex;
			int below = 0;
			for (int i = firstVisible; i <= focusIndex; i++)
				below += ((Widget) items.elementAt(i)).measureHeight(g);
			while (below > available && firstVisible < focusIndex) {
				below -= ((Widget) items.elementAt(firstVisible)).measureHeight(g);
				firstVisible++;
			}
		}
		paintedFocus = focusIndex;
		if (firstVisible >= items.size())
			firstVisible = 0;
		if (first != firstVisible)
			setVisible(true);

		g.translate(pad, padTop);
		int y = 0;
		lastVisible = firstVisible - 1;
		// the items after one that is drawn are drawn too, as they may have moved
		boolean moved = false;
		for (int i = firstVisible; i < items.size() && y < available; i++) {
			Widget item = (Widget) items.elementAt(i);
			int h = item.measureHeight(g);
			if (moved || item.isShown()) {
				item.render(g, itemWidth, h);
				moved = true;
			}
			g.translate(0, h);
			y += h;
			lastVisible = i;
		}
		g.translate(-pad, -padTop - y);
		// the last item only partly fits
		if (y > available)
			lastVisible--;
		if (scrollable) {
			g.translate(0, padTop);
			ItemList.drawScrollBar(g, width - pad, available, total, firstVisible, lastVisible, items.size());
			g.translate(-(width - pad - Theme.itemGap), -padTop);
			dirty = true;
		}
	}
}
