/*
 * Abstract widget holding a fixed array of children laid out along one axis, with one selected
 * child that receives keys once key navigation is active. Focus flows down: updateFocus and
 * refreshFocus pass focus to the selected child, and refreshFocus then notifies the parent. paint
 * splits the space between fixed and proportional children and leaves measuring, separators and
 * drawing each child to subclasses. The constructor only sizes the array; most methods dereference
 * every slot without a null check, so all slots must be filled before they run.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ListContainer extends Widget implements ItemCallback {

    public int selectedIndex = -1;
    /**
     * While true, keys go first to the selected child and the prev and next game actions move the
     * selection.
     */
    public boolean keyNavigationActive;
    /**
     * When false, gaining focus turns key navigation on at once; when true, paint draws a dotted
     * border around the selected container.
     */
    public boolean focusBorderEnabled;
    /** whether paint fills the background before the children; off where they cover it */
    public boolean fill = true;
    public Widget[] children = null;
    /**
     * Game actions compared with each key's action to move the selection back and forward.
     */
    public int prevGameAction = 0;
    public int nextGameAction = 1;

    public ListContainer(int size) {
        this.keyNavigationActive = false;
        this.children = new Widget[size];
        this.focusable = false;
        this.focusBorderEnabled = true;
    }

    public final Vector getItems() {
        Vector items = new Vector();

        for (int i = 0; i < this.children.length; ++i) {
            items.addElement(this.children[i]);
        }

        return items;
    }

    /**
     * Acts only on a real change. Losing focus unfocuses the selected child and stops navigation.
     * Gaining focus with the border off picks the first interactive child if none was selected;
     * example: [label, button] with only the button interactive moves the index -1 to 0 to 1. With
     * no interactive child the index ends at the array length and nothing is focused.
     */
    public final void updateFocus(boolean selected) {
        if (selected != this.selected) {
            this.selected = selected;
            this.setVisible(true);
            if (!this.selected && this.selectedIndex >= 0 && this.selectedIndex < this.children.length) {
                this.children[this.selectedIndex].updateFocus(false);
            }

            if (!this.selected) {
                this.keyNavigationActive = false;
            }

            if (!this.focusBorderEnabled && this.selected) {
                this.keyNavigationActive = true;
                if (this.selectedIndex == -1) {
                    do {
                        ++this.selectedIndex;
                    } while (this.selectedIndex < this.children.length && !this.children[this.selectedIndex].isInteractive());
                }

                if (this.selectedIndex >= 0 && this.selectedIndex < this.children.length) {
                    this.children[this.selectedIndex].updateFocus(true);
                }
            }

        }
    }

    public final void setParent(MenuScreen parent) {
        this.parent = parent;

        for (int i = 0; i < this.children.length; ++i) {
            if (this.children[i] != null) {
                this.children[i].setParent(this.parent);
            }
        }

    }

    public final void setVisible(boolean visible) {
        this.visible = visible;

        for (int i = 0; i < this.children.length; ++i) {
            this.children[i].setVisible(visible);
        }

    }

    /**
     * True when any child is shown, even if this container itself is not visible.
     */
    public final boolean isShown() {
        for (int i = 0; i < this.children.length; ++i) {
            if (this.children[i].isShown()) {
                return true;
            }
        }

        if (this.visible) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unfocuses every child but the selected one, focuses that one, and marks the container
     * visible before notifying the parent; selectedIndex must be below the array length.
     */
    public final void refreshFocus() {
        for (int i = 0; i < this.children.length; ++i) {
            if (this.selectedIndex != i) {
                this.children[i].updateFocus(false);
            }
        }

        if (this.selectedIndex >= 0) {
            this.children[this.selectedIndex].updateFocus(true);
        }

        this.setVisible(true);
        this.notifyParent();
    }

    public final Widget getChild(int index) {
        return this.children[index];
    }

    /**
     * True if any child is interactive; the container's own flag, false from the constructor,
     * decides only otherwise.
     */
    public final boolean isInteractive() {
        for (int i = 0; i < this.children.length; ++i) {
            if (this.children[i].isInteractive()) {
                return true;
            }
        }

        return this.focusable;
    }

    /**
     * Selects item if it is a direct child, matched by reference, taking focus from the previous
     * selection; the listener is then told about this container whether or not item was found
     * here.
     */
    public final void addItem(Widget item) {
        for (int i = 0; i < this.children.length; ++i) {
            if (this.children[i] == item) {
                if (this.selectedIndex >= 0 && this.selectedIndex < this.children.length && this.selectedIndex != i) {
                    this.children[this.selectedIndex].updateFocus(false);
                }

                this.selectedIndex = i;
                if (!this.children[this.selectedIndex].selected) {
                    this.children[this.selectedIndex].updateFocus(true);
                }
            }
        }

        if (this.listener != null) {
            this.listener.addItem(this);
        }

    }

    public final boolean contains(Widget item) {
        for (int i = 0; i < this.children.length; ++i) {
            Widget child;
            if ((child = this.children[i]) == item) {
                return true;
            }

            if (child instanceof ItemCallback && ((ItemCallback) child).contains(item)) {
                return true;
            }
        }

        return false;
    }

    public final void setBgColor(int color) {
        this.bgColor = color;

        for (int i = 0; i < this.children.length; ++i) {
            Widget child = this.children[i];
            child.setBgColor(color);

        }

    }

    public final void setHoverColor(int color) {
        this.hoverColor = color;

        for (int i = 0; i < this.children.length; ++i) {
            Widget child = this.children[i];
            child.setHoverColor(color);

        }

    }

    /**
     * A key goes first to the selected child while navigation is active; if it consumes it, focus
     * is refreshed. Otherwise prev and next move to the nearest interactive child in that
     * direction, returning false at either end so the key can be handled further up.
     */
    public final boolean handleKey(int keyCode) {
        if (this.selectedIndex >= 0 && this.selectedIndex < this.children.length && this.keyNavigationActive && this.children[this.selectedIndex].handleKey(keyCode)) {
            this.refreshFocus();
            return true;
        } else {
            int gameAction = Device.getCanvas().getGameAction(keyCode);
            int index;
            if (this.keyNavigationActive) {
                if (gameAction == this.prevGameAction) {
                    if (this.selectedIndex > 0) {
                        index = this.selectedIndex - 1;
                        // Example: children [button, label, button] with index 2 selected: prev
                        // gives index 1, the backward search skips the label, and index 0 is
                        // selected. If the container has no interactive child, the plain neighbour
                        // is taken.
                        if (this.isInteractive()) {
                            index = this.findSelectable(index, false);
                        }

                        if (index >= 0) {
                            this.selectedIndex = index;
                            this.refreshFocus();
                            return true;
                        }
                        return false;
                    }
                    return false;
                }

                if (gameAction == this.nextGameAction) {
                    if (this.selectedIndex < this.children.length - 1) {
                        index = this.selectedIndex + 1;
                        if (this.isInteractive()) {
                            index = this.findSelectable(index, true);
                        }

                        if (index >= 0) {
                            this.selectedIndex = index;
                            this.refreshFocus();
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
            }
            // Key code -7 or FIRE turns navigation on and selects the first interactive child from
            // the current index, or -1 if none follows; true is returned only when the selection
            // actually changed.
            if (keyCode == -7 || gameAction == Canvas.FIRE) {
                if (this.isInteractive()) {
                    this.keyNavigationActive = true;
                    index = this.selectedIndex;
                    this.selectedIndex = this.findSelectable(this.selectedIndex, true);
                    if (this.selectedIndex >= 0 && index != this.selectedIndex) {
                        this.children[this.selectedIndex].updateFocus(true);
                        this.refreshFocus();
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public void paint(Graphics g, int width, int height) {
        int translateX = g.getTranslateX();
        int translateY = g.getTranslateY();
        if (this.visible && this.fill) {
            g.setColor(this.bgColor >= 0 ? this.bgColor : Theme.colorLightText);
            g.fillRect(0, 0, width, height);
        }

        int fixedSize = 0;
        int weightedSize = 0;

        int i;
        for (i = 0; i < this.children.length; ++i) {
            // marginLeft 0 marks a fixed-size child and 1 a proportional one; any other value is
            // counted in neither sum here but sized as proportional below.
            if (this.children[i].marginLeft == 0) {
                fixedSize += this.getChildSize(i);
            }

            if (this.children[i].marginLeft == 1) {
                weightedSize += this.getChildSize(i);
            }
        }

        // percentage applied to the children with proportional size
        int percent = 0;
        if (weightedSize > 0) {
            // Scale for proportional sizes, in percent. Example: space 200, fixed sizes 40,
            // proportional sizes 50 and 30 give (200 - 40) * 100 / 80 = 200, so they become 100
            // and 60; integer division truncates.
            percent = (this.measureSpace(g, width) - fixedSize) * 100 / weightedSize;
        }

        int offset = 0;

        int size;
        // All children but the last are painted with their size, each followed by a separator even
        // when hidden; offset sums those sizes so paintLastChild can give the last child what
        // remains. At least one child is required, since the last index is read afterwards.
        for (i = 0; i < this.children.length - 1; offset += size) {
            if (this.children[i].marginLeft == 0) {
                size = this.getChildSize(i);
            } else {
                size = this.getChildSize(i) * percent / 100;
            }

            if (this.children[i].isShown()) {
                this.paintChild(i, g, width, height, size);
            }

            this.drawSeparator(g, size);
            ++i;
        }

        if (this.children[i].isShown()) {
            this.paintLastChild(i, g, width, height, offset);
        }

        // Undoes any translation left by the subclass painting so the focus border is drawn at the
        // container's origin.
        g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
        if (this.selected && this.focusBorderEnabled) {
            drawFocusBorder(g, width, height);
        }

    }

    /**
     * Subclass hooks: drawSeparator follows each child but the last, measureSpace gives the total
     * space along the axis, and getChildSize gives a child's fixed size or proportional weight.
     */
    public abstract void drawSeparator(Graphics g, int size);

    public abstract void paintChild(int index, Graphics g, int width, int height, int size);

    public abstract void paintLastChild(int index, Graphics g, int width, int height, int offset);

    public abstract int measureSpace(Graphics g, int width);

    public abstract int getChildSize(int index);

    /**
     * Clamps negative input to 0, then scans forward or backward, including the start, to the
     * first interactive child; -1 if there is none in that direction.
     */
    public final int findSelectable(int index, boolean forward) {
        if (index < 0) {
            index = 0;
        }

        if (forward) {
            while (index < this.children.length && !this.children[index].isInteractive()) {
                ++index;
            }

            if (index >= this.children.length) {
                return -1;
            }

            return index;
        } else {
            while (index >= 0 && !this.children[index].isInteractive()) {
                --index;
            }

            if (index < 0) {
                return -1;
            }

            return index;
        }
    }

    /**
     * Draws a dotted one-pixel rectangle just inside width by height and restores the previous
     * stroke style; the colour stays set.
     */
    public static void drawFocusBorder(Graphics g, int width, int height) {
        g.setColor(2241399);
        int strokeStyle = g.getStrokeStyle();
        g.setStrokeStyle(Graphics.DOTTED);
        g.drawRect(0, 0, width - 1, height - 1);
        g.setStrokeStyle(strokeStyle);
    }

    /**
     * Follows the selected child down through nested containers to the innermost selected widget,
     * or returns this when nothing is selected.
     */
    public Widget getSelf() {
        return this.selectedIndex >= 0 && this.children.length >= this.selectedIndex + 1 ? this.children[this.selectedIndex].getSelf() : this;
    }
}
