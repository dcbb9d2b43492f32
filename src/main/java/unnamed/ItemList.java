/*
 * Lays out child widgets top to bottom inside a clip area, paints them with an optional arrow
 * column and a scroll bar, and moves a single selection between interactive children in response
 * to keys. The index fields firstVisible, lastVisible and selectedIndex are shared by painting,
 * key handling and the insert and remove methods, and each of those methods shifts them when the
 * list changes. Key handling and selection changes only move indices and mark children with
 * setVisible(true); the next paint lays the list out from firstVisible and scrolls until the
 * selected child falls inside the visible range. Selection is passed up through nested lists:
 * setSelectedIndex and addItem report to the listener, and getSelf follows the selected child
 * down.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This widget arranges all of its children into a vertical list.
 *
 * If the <code>circular</code> property is set, moving up from the
 * first interactive item or down from the last one wraps around
 * to the other end of the list.
 */
public class ItemList
    extends Widget implements ItemCallback
{
    /**
     * Children in display order; every index field below refers to a position in this vector.
     */
    public Vector items;
    /**
     * Fixed height returned by measureHeight; -1 means the height comes from the clip instead.
     */
    public int anchor;
    /**
     * Index of the child painted at the top; paint and key handling move it to scroll the list.
     */
    public int firstVisible;
    /**
     * Index of the last fully visible child, rewritten on each pass of paint.
     */
    public int lastVisible;
    /**
     * Index of the focused child, or -1 when nothing in this list is selected.
     */
    public int selectedIndex;

    private Image arrowImage;
    /**
     * Background used for odd rows when the arrow column is shown: the light text colour darkened
     * by 10.
     */
    private int arrowColor;
    private boolean showArrows = false;

    /**
     * True when the last paint found the children taller than the clip and reserved room for a
     * scroll bar.
     */
    public boolean scrolled = false;
    /**
     * When true, key navigation wraps from the last interactive child to the first and back.
     */
    public boolean circular = false;

    public ItemList(boolean circular, boolean showArrows)
    {
        this();
        this.circular = circular;
        this.showArrows = showArrows;
    }

    public ItemList()
    {
        arrowImage = Device.loadImage("/menuarrow.png");
        arrowColor = UiUtil.adjustBrightness(Theme.colorLightText, -10);

        // No selection and no fixed height until set.
        selectedIndex = -1;
        anchor = -1;
        items = new Vector();
    }

    public void setParent(MenuScreen parent)
    {
        this.parent = parent;

        // Each existing child gets the same parent, so later lookups through parent work for every
        // item.
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            Widget i = (Widget) e.nextElement();
            i.setParent(parent);
        }
    }

    public void paint(Graphics g, int clipWidth, int clipHeight)
    {
        // Summing heights first decides whether a scroll bar column has to be taken out of the
        // width before any child is laid out.
        int totalHeight = getTotalHeight(g);

        // A change in scrolled changes the width left for children, so every child has to be
        // repainted.
        boolean prevScrolled = scrolled;

        scrolled = false;
        if (totalHeight > clipHeight) {
            clipWidth -= Theme.itemGap;
            scrolled = true;
        }

        if (prevScrolled != scrolled) {
            setVisible(true);
        }

        int dx = g.getTranslateX();
        int dy = g.getTranslateY();

        boolean isFirstVisible;

        // Each pass paints from firstVisible; if the selected child is above or below the range it
        // moves firstVisible and runs another pass.
        boolean makeVisible = true;

        // Repeat the layout until the selected item lies in the visible range
        while (makeVisible) {
            makeVisible = false;

            // Stays true until the first shown child has been painted.
            isFirstVisible = true;

            int len = 0;
            int idx = 0;
            Enumeration e = items.elements();
            int lastItemIdx = items.size();

            int usedHeight = 0;

            // Stops as soon as the painted heights reach the clip height, so the last child
            // painted may be cut off at the bottom.
            for (; e.hasMoreElements() && usedHeight < clipHeight; idx++) {
                Widget child = (Widget) e.nextElement();

                if (idx < firstVisible || idx >= lastItemIdx) {
                    continue;
                }

                len = child.measureHeight(g);

                // Once one child has been redrawn, every later child is drawn at a position that
                // may have changed, so each is forced to repaint too.
                if (isFirstVisible == false) {
                    child.setVisible(true);
                }

                // Children that do not report themselves shown are skipped for drawing, but their
                // height still advances the layout.
                if (child.isShown()) {
                    paintItem(g, clipWidth, child, len, idx);
                    isFirstVisible = false;
                }

                // Each child is painted at the origin, so the context is moved down by the child's
                // height to place the next one.
                g.translate(0, len);

                usedHeight += len;
                lastVisible = idx;
            }

            // Undoes all the per-child translations before anything else is drawn.
            g.translate(dx - g.getTranslateX(), dy - g.getTranslateY());

            // A partly cut-off last child does not count as visible: with a clip of 100 and
            // children of 40 from index 0, usedHeight reaches 120 at index 2, so lastVisible
            // becomes 1.
            if (usedHeight > clipHeight) {
                lastVisible--;
            }

            // Clears the strip below the last child so leftover drawing from an earlier, longer
            // layout does not remain.
            if (usedHeight < clipHeight) {
                int oldColour = g.getColor();
                g.setColor(bgColor >= 0 ? bgColor : Theme.colorLightText);
                g.fillRect(0, usedHeight, clipWidth, clipHeight - usedHeight);
                g.setColor(oldColour);
            }

            // The selection is below the visible range, so the list scrolls down by just enough
            // top children to bring it into view.
            if (selectedIndex != -1
                    && selectedIndex > lastVisible
                    && selectedIndex > firstVisible
                    && selectedIndex < items.size()) {

                // Height still needed: the sum of heights from the child after lastVisible up to
                // the selected one.
                int selectedItemHeight = 0;

                for (int i = lastVisible + 1; i <= selectedIndex; i++) {
                    Widget item = (Widget) items.elementAt(i);
                    selectedItemHeight += item.measureHeight(g);
                }

                // Drops children from the top until their heights cover the needed height. With a
                // need of 40 and top children of 30 each, firstVisible advances twice (40-30=10,
                // then 10-30=-20).
                do {
                    Widget item = (Widget) items.elementAt(firstVisible);

                    selectedItemHeight -= item.measureHeight(g);
                    firstVisible++;
                } while (selectedItemHeight > 0 && firstVisible < items.size() - 1);

                // Everything from the new top shifts up, so it all has to be repainted in the next
                // pass.
                for (int i = firstVisible; i < items.size(); i++) {
                    ((Widget) items.elementAt(i)).setVisible(true);
                }

                makeVisible = true;
            }

            // The selection is above the visible range, so it becomes the new top child.
            if (selectedIndex != -1 && selectedIndex < firstVisible) {
                firstVisible = selectedIndex;

                for (int i = firstVisible; i < items.size(); i++) {
                    ((Widget) items.elementAt(i)).setVisible(true);
                }

                makeVisible = true;
            }
        }

        // The bar goes at the original right edge, in the itemGap column taken off clipWidth
        // above.
        if (totalHeight > clipHeight) {
            paintScrollBar(g, clipWidth + Theme.itemGap, clipHeight, totalHeight);
        }

        // Also undoes the translation drawScrollBar leaves in place.
        g.translate(dx - g.getTranslateX(), dy - g.getTranslateY());
    }

    /**
     * Paint one child item.
     *
     * If the showArrows property is set, a column is filled to the
     * left of the item (alternating colours for odd rows), the arrow
     * image is drawn there for the selected item, and the item is
     * shifted right by the width of that column. The translation is
     * restored after the item has been drawn.
     *
     * @param g graphics context
     * @param clipWidth available width
     * @param i the item to be painted
     * @param itemHeight height of the item
     * @param idx index of the item in the list
     */
    public void paintItem(Graphics g, int clipWidth, Widget i, int itemHeight, int idx)
    {
        // Without the arrow column the child gets the whole width and no background is filled in
        // for it.
        if (!showArrows) {
            i.render(g, clipWidth, itemHeight);
            return;
        }

        int oldColour = g.getColor();
        // Rows alternate colours by index, so the shading stays with a row's index while
        // scrolling.
        boolean odd = (idx % 2) == 1;
        // Column width: the arrow image plus one pixel of spacing.
        int dx = arrowImage.getWidth() + 1;

        // Odd rows use the darker arrowColor; even rows use the list background, or the light text
        // colour when bgColor is negative (unset).
        g.setColor(odd ? arrowColor : (bgColor >= 0 ? bgColor : Theme.colorLightText));
        g.fillRect(0, 0, dx, itemHeight);

        if (i.selected) {
            g.drawImage(arrowImage,
                        0,
                        (itemHeight - arrowImage.getHeight()) / 2,
                        Graphics.LEFT | Graphics.TOP);
        }

        g.setColor(oldColour);

        // Shifts the origin past the column so the child draws beside it.
        g.translate(dx, 0);

        // The child's own background is saved so the odd-row colour only lasts for this render.
        int lastBgColor = i.bgColor;
        if (odd) {
            i.setBgColor(arrowColor);
        }

        // Separator items are drawn from the untranslated origin across the full width. Other
        // items are shifted and narrowed by the column width.
        if (i instanceof Separator) {
            g.translate(-dx, 0);
            i.render(g, clipWidth, itemHeight);
            g.translate( dx, 0);
        } else {
            i.render(g, clipWidth - dx, itemHeight);
        }


        // Restores the child's background so the row colour does not stay on the widget.
        i.setBgColor(lastBgColor);

        // Undoes the column shift so the caller's translation is unchanged.
        g.translate(-dx, 0);
    }

    /**
     * Draws a scroll bar for this item list.
     * This method is invoked from paint when the items do not fit.
     * @param g graphics context
     * @param x x position in the graphics context where the scroll bar ends
     */
    public void paintScrollBar(Graphics g, int x, int clipHeight, int totalHeight)
    {
        drawScrollBar(g, x, clipHeight, totalHeight, firstVisible, lastVisible, items.size());
    }

    /**
     * Use this method to paint a scroll bar in an arbitrary container widget.
     * @param g graphics context
     * @param x x position in the graphics context where the scroll bar ends
     * @param clipHeight visible height
     * @param totalHeight total height of the list
     * @param firstVisible index of the first visible item
     * @param lastVisible index of the last visible item
     * @param itemsCount total number of items in the list
     */
    public static void drawScrollBar(Graphics g,
                                    int x,
                                    int clipHeight,
                                    int totalHeight,
                                    int firstVisible,
                                    int lastVisible,
                                    int itemsCount)
    {
        int oldColour = g.getColor();
        g.setColor(Theme.colorGrey);
        // Moves the origin to the left edge of the bar column; this translation is not undone
        // here, so the caller has to restore it, as paint does.
        g.translate(x - Theme.itemGap, 0);
        g.fillRect(0, 0, Theme.itemGap, clipHeight);

        // Thumb top is proportional to the index of the first visible child. For clipHeight 100,
        // 20 children and firstVisible 5, scrollY = 25.
        int scrollY   = (clipHeight * firstVisible) / itemsCount;
        // Thumb length is the fraction of the total height that fits. With clipHeight 100 and
        // totalHeight 400 it is 25 pixels.
        int scrollHeight = (clipHeight * clipHeight) / totalHeight;

        // Keeps the thumb inside the track, and pins it to the bottom once the last child is fully
        // visible. In the example above that gives scrollY = 75.
        if (scrollY + scrollHeight > clipHeight || lastVisible == itemsCount - 1) {
            scrollY = clipHeight - scrollHeight;
        }

        g.setColor(Theme.colorSilver);
        g.fillRect(1, scrollY, Theme.itemGap - 2, scrollHeight);

        g.setColor(oldColour);
    }

    public int measureHeight(Graphics g)
    {
        // A fixed height set through setAnchor takes priority over any measurement.
        if (anchor != -1) {
            return anchor;
        }

        // cachedHeight is set to -1 whenever the content changes, which forces it to be measured
        // again.
        if (cachedHeight > 0) {
            return cachedHeight;
        }

        // Without a fixed height the list fills down to the bottom edge of the current clip,
        // measured in the current translated coordinates.
        cachedHeight = g.getClipY() + g.getClipHeight();
        return cachedHeight;
    }

    /**
     * Every child is passed true whatever v is, so any call makes all children repaint; the cached
     * height is also dropped.
     */
    public final void setVisible(boolean v)
    {
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            Widget w = (Widget) e.nextElement();
            w.setVisible(true);
        }
        visible = v;
        cachedHeight = -1;
    }

    /**
     * The list counts as shown if its own flag is set or any child still reports itself shown.
     */
    public final boolean isShown() {
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            Widget w = (Widget) e.nextElement();
            if (w.isShown()) {
                return true;
            }
        }
        if (visible) {
            return true;
        }
        return false;
    }

    /**
     * Children are measured one after another at their own vertical offsets, because a child's
     * measurement can depend on the clip position, as measureHeight here does.
     */
    public int getTotalHeight(Graphics g)
    {
        int dx = g.getTranslateX();
        int dy = g.getTranslateY();

        int totalHeight = 0;
        Enumeration f;
        f = items.elements();
        while (f.hasMoreElements()) {
            Widget child = (Widget) f.nextElement();
            int h = child.measureHeight(g);
            g.translate(0, h);
            totalHeight += h;
        }

        // Restores the translation that was in place on entry.
        g.translate(dx - g.getTranslateX(), dy - g.getTranslateY());
        return totalHeight;
    }

    /**
     * selectedIndex has to be a valid index here; -1 would make elementAt fail.
     */
    public final void selectCurrent()
    {
        int idx = 0;
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            Widget it = (Widget) e.nextElement();

            // Takes focus from every other child first so that only the selected one keeps it.
            if (selectedIndex != idx) {
                it.updateFocus(false);
            }
            idx++;
        }
        ((Widget) items.elementAt(selectedIndex)).updateFocus(true);

        // Marks everything for repaint and tells the parent the list has changed.
        setVisible(true);
        notifyParent();
    }

    /**
     * Returns true when the key was used by this list or by the selected child, and false when the
     * parent should handle it.
     */
    public boolean handleKey(int k)
    {
        boolean used = true;

        int i;
        Enumeration e;

        // The selected child gets the key first, which lets nested lists and editable items
        // consume it.
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            if (((Widget) items.elementAt(selectedIndex)).handleKey(k)) {
                selectCurrent();
                return true;
            }
        }

        int gameAction = Device.getCanvas().getGameAction(k);

        // An empty list has nothing to move between, so the key goes back to the caller.
        if (items.size() == 0) {
            return false;
        }

        switch (gameAction) {
        case Canvas.UP:

            used = false;

            // With wrap-around and no selection, starting just past the end lets the backward
            // search below pick the last interactive child.
            if (selectedIndex == -1 && circular) {
                selectedIndex = items.size();
            }

            // The key only counts as used if some interactive child lies above the current
            // position.
            for (i = 0; i < selectedIndex; i++) {
                if (((Widget) items.elementAt(i)).isInteractive()) {
                    used = true;
                    break;
                }
            }

            // Index of the first interactive child, or -1 if there is none.
            int firstItem = -1;
            e = items.elements();
            i = 0;
            while (e.hasMoreElements()) {
                Widget first = (Widget) e.nextElement();
                if (first.isInteractive()) {
                    firstItem = i;
                    break;
                }
                i++;
            }
            // Already on the first interactive child. Without wrap-around the key is handed back;
            // with it, focus is cleared and the search restarts from past the end.
            if (selectedIndex >= 0 && selectedIndex == firstItem) {
                if (!circular) {
                    used = false;
                    break;
                }

                ((Widget) items.elementAt(selectedIndex)).updateFocus(false);
                selectedIndex = items.size();
            }

            visible = true;

            // Finds and focuses the nearest interactive child above the selection; i ends below 0
            // when there is none.
            for (i = selectedIndex - 1; i >= 0; i--) {

                Widget w = (Widget) items.elementAt(i);

                if (w.isInteractive()) {
                    w.updateFocus(true);
                    used = true;
                    break;
                }
            }

            // The old child is only unfocused when the index is real, since it may be the
            // past-the-end position used for wrapping.
            if (i >= 0) {
                if (selectedIndex < items.size()) {
                    ((Widget) items.elementAt(selectedIndex)).updateFocus(false);
                }
                selectedIndex = i;
            } else {
                // No interactive child above, so the view scrolls up one child instead.
                if (firstVisible > 0) {
                    firstVisible--;

                    for (i = firstVisible; i < items.size(); i++) {
                        ((Widget) items.elementAt(i)).setVisible(true);
                    }
                }
            }

            // Everything from the selection down is marked for repaint; from 0 when nothing is
            // selected.
            i = Math.max(selectedIndex, 0);

            for (; i < items.size(); i++) {
                ((Widget) items.elementAt(i)).setVisible(true);
            }

            // Clears a past-the-end index left over when wrapping found no interactive child.
            if (selectedIndex >= items.size()) {
                selectedIndex = -1;
            }
            break;

        case Canvas.DOWN:

            // The key only counts as used if some interactive child follows the current position.
            used = false;

            for (i = selectedIndex + 1; i < items.size() && items.size() > 0; i++) {
                if (((Widget) items.elementAt(i)).isInteractive()) {
                    used = true;
                    break;
                }
            }

            // Index of the last interactive child, or -1 if there is none.
            int lastItem = -1;
            e = items.elements();
            i = 0;
            while (e.hasMoreElements()) {
                Widget last = (Widget) e.nextElement();
                if (last.isInteractive()) {
                    lastItem = i;
                }
                i++;
            }
            // Already on or past the last interactive child. Without wrap-around the key is handed
            // back; with it, the view goes back to the top and the search restarts before index 0.
            if (selectedIndex >= lastItem && selectedIndex >= 0) {
                if (!circular) {
                    used = false;
                    break;
                }

                ((Widget) items.elementAt(selectedIndex)).updateFocus(false);
                // Children above the old top become visible again, so they are marked for repaint.
                for (i = 0; i < firstVisible; i++) {
                    ((Widget) items.elementAt(i)).setVisible(true);
                }
                firstVisible = 0;
                selectedIndex = -1;
            }

            visible = true;

            // Finds and focuses the nearest interactive child below the selection; i ends at
            // items.size() when there is none.
            for (i = selectedIndex + 1; i < items.size(); i++) {
                Widget w = (Widget) items.elementAt(i);
                if (w.isInteractive()) {
                    w.updateFocus(true);
                    used = true;
                    break;
                }
            }

            // The previous child loses focus only when a new one was actually found.
            if (selectedIndex != -1 && i < items.size()) {
                ((Widget) items.elementAt(selectedIndex)).updateFocus(false);
            }
            if (i < items.size()) {
                selectedIndex = i;
            } else if (lastVisible < items.size() - 1) {
                // No interactive child below but more children lie under the view, so the view
                // scrolls down one child.
                firstVisible++;
                for (i = firstVisible; i < items.size(); i++) {
                    ((Widget) items.elementAt(i)).setVisible(true);
                }
            }

            // Everything from the selection down is marked for repaint; from 0 when nothing is
            // selected.
            i = Math.max(selectedIndex, 0);
            for (; i < items.size(); i++) {
                ((Widget) items.elementAt(i)).setVisible(true);
            }

            break;
        }

        // An unused UP or DOWN drops the selection so that focus can leave this list. Keys the
        // switch does not handle leave used as true and keep the selection.
        if ((used == false) && selectedIndex >= 0 && selectedIndex < items.size()) {
            ((Widget) items.elementAt(selectedIndex)).updateFocus(false);
            setSelectedIndex(-1);
            visible = true;
        }

        // Soft keys and horizontal movement are left to the parent
        if (k == -6 || k == -7 || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
            used = false;
        }

        // The parent is only notified when something was marked for repaint.
        if (visible) {
            notifyParent();
        }

        return used;
    }

    public final boolean isInteractive()
    {
        return true;
    }

    /**
     * Gaining focus with no selection selects the first child, but only if that child is
     * interactive. The selected child then receives the same focus value as the list.
     */
    public void updateFocus(boolean value)
    {
        super.updateFocus(value);

        if (value == true && selectedIndex == -1 && items.size() > 0) {
            Widget item = (Widget) items.elementAt(0);
            if (item.isInteractive()) {
                selectedIndex = 0;
                item.updateFocus(value);
            }
        }

        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            ((Widget) items.elementAt(selectedIndex)).updateFocus(value);
        }
    }

    public void setAnchor(int a)
    {
        // Any value below -1 is treated as -1, meaning no fixed height.
        if (a < -1) {
            a = -1;
        }
        anchor = a;
    }

    /**
     * New children are wired to the same parent and report selection changes to this list. The
     * height cache is dropped because the list grew.
     */
    public void append(Widget w)
    {
        items.addElement(w);
        w.setParent(parent);
        w.setListener(this);
        w.setVisible(true);
        visible = true;
        cachedHeight = -1;
    }

    public final Vector getItems()
    {
        return items;
    }

    /**
     * Marks the widget for repaint, then removes it. Returns its former index, or -1 when it is
     * not in the list, in which case nothing is removed.
     */
    public int addItem2(Widget w)
    {
        visible = true;
        w.setVisible(true);

        int pos = indexOf(w);

        removeItem(pos);

        return pos;
    }

    /**
     * Returns the removed widget, or null for an index out of range. The visible and selected
     * indices are shifted so they keep pointing at the same children.
     */
    public final Widget removeItem(int pos)
    {
        if (pos < 0 || pos >= items.size()) {
            return null;
        }

        // Children before the removed one shift the view up by one index.
        if (pos < firstVisible) {
            firstVisible--;
        }
        if (pos < lastVisible) {
            lastVisible--;
        }
        // A selection after the removed child moves back one index. A selection on the removed
        // child keeps its index, which now points at the following child.
        if (selectedIndex > pos) {
            selectedIndex--;
        }

        // The removed child loses focus so it does not stay highlighted elsewhere.
        Widget w = (Widget) items.elementAt(pos);
        w.updateFocus(false);
        items.removeElementAt(pos);

        // The parent screen is told to drop any reference it keeps to the removed widget.
        if (parent != null) {
            parent.forgetRecent(w);
        }

        // The selection fell off the end: for 3 children with index 2 selected, removing index 2
        // leaves selectedIndex 2 with size 2, so index 1 is selected instead.
        if (selectedIndex >= items.size()) {
            // Cleared first so that setSelectedIndex does not try to unfocus an index that no
            // longer exists.
            selectedIndex = -1;
            setSelectedIndex(pos - 1);
        }

        // Everything from the removed position, or from an earlier selection, moved on screen and
        // needs repainting.
        int visibleRefreshStart = pos;

        if (selectedIndex >= 0) {
            visibleRefreshStart = Math.min(pos, selectedIndex);
        }

        for (int i = visibleRefreshStart; i < items.size(); i++) {
            ((Widget) items.elementAt(i)).setVisible(true);
        }

        // The removed child was the selected one, so the selection moves to the next interactive
        // child at or after that position.
        if (pos == selectedIndex) {
            for (int i = selectedIndex; i < items.size(); i++) {
                Widget item = (Widget) items.elementAt(i);
                if (item.isInteractive()) {
                    setSelectedIndex(i);
                    break;
                }
            }
        }

        visible = true;
        return w;
    }

    /**
     * p may equal items.size() to append; other out-of-range positions are ignored.
     */
    public final void insertItem(Widget w, int p)
    {
        if (p < 0 || p > items.size()) {
            return;
        }

        // A selection at or after p moves back one index so it stays on the same widget. That
        // widget loses focus here and gets it back after the insert.
        if (selectedIndex >= p && selectedIndex < items.size()) {
            ((Widget) items.elementAt(selectedIndex)).updateFocus(false);
            if (selectedIndex < items.size()) {
                selectedIndex++;
            }
        }

        items.insertElementAt(w, p);

        if (selectedIndex >= 0) {
            ((Widget) items.elementAt(selectedIndex)).updateFocus(true);
        }

        // Children after the inserted one moved down and need repainting.
        for (int i = p + 1; i < items.size(); i++) {
            ((Widget) items.elementAt(i)).setVisible(true);
        }

        w.setListener(this);
        w.setParent(parent);
        visible = true;
    }

    /**
     * Unfocuses the selected child before the children are dropped, then resets the selection and
     * scroll position.
     */
    public void clear()
    {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            ((Widget) items.elementAt(selectedIndex)).updateFocus(false);
        }
        items.removeAllElements();
        setVisible(true);
        selectedIndex = -1;
        firstVisible = 0;
    }

    /**
     * The listener is notified before the range check, so it is called even for an index that is
     * then ignored. Accepted values are -1 (no selection) up to items.size() - 1.
     */
    public final void setSelectedIndex(int idx)
    {
        if (listener != null) {
            listener.addItem(this);
        }

        if (idx < -1 || idx >= items.size()) {
            return;
        }

        if (selectedIndex != -1) {
            Widget i = (Widget) items.elementAt(selectedIndex);
            i.updateFocus(false);
            i.setVisible(true);
        }

        selectedIndex = idx;
        if (selectedIndex != -1) {
            Widget w = (Widget) items.elementAt(idx);
            w.updateFocus(true);
            w.setVisible(true);
        }

        // lastVisible is extended to include the new selection; paint recomputes it on its next
        // pass.
        if (selectedIndex > lastVisible) {
            lastVisible = selectedIndex;
        }
    }

    /**
     * Follows the selection down through nested lists and returns the innermost selected widget,
     * or this list when nothing is selected.
     */
    public Widget getSelf()
    {
        if (selectedIndex >= 0 && items.size() >= selectedIndex + 1) {
            return ((Widget) items.elementAt(selectedIndex)).getSelf();
        }
        return this;
    }

    /**
     * Called by a child whose listener is this list. It makes that child the selection and passes
     * the notice up to this list's own listener. A widget not in the list gives index -1, which
     * clears the selection.
     */
    public final void addItem(Widget item)
    {
        int pos = indexOf(item);
        if (pos != selectedIndex) {
            setSelectedIndex(pos);
        }
        if (listener != null) {
            listener.addItem(this);
        }
    }

    public final boolean contains(Widget w)
    {
        return UiUtil.containsElement(items, w);
    }

    public final int indexOf(Widget w)
    {
        return items.indexOf(w);
    }
}
