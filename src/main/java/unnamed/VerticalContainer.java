/*
 * Stacks child widgets from top to bottom for ListContainer. Up and down game actions step between
 * them. The size passed to addItem is kept in marginRight, and drawSeparator moves the Graphics
 * origin down between children.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class VerticalContainer
    extends ListContainer
{

    public VerticalContainer(int i, int j)
    {
        super(i);
        prevGameAction = Canvas.UP;
        nextGameAction = Canvas.DOWN;
        // Passing -1 defers the height until measureHeight first runs with a Graphics.
        cachedHeight = j;
    }

    public final void addItem(Widget widget, int i, int j, int k)
    {
        children[i] = widget;
        widget.marginRight = j;
        widget.marginLeft = k;
        widget.setParent(parent);
        widget.setListener(this);
    }

    public final int getChildSize(int i)
    {
        return (children[i]).marginRight;
    }

    public final int measureSpace(Graphics graphics, int i)
    {
        return measureHeight(graphics);
    }

    public final void paintChild(int i, Graphics graphics, int j, int k, int l)
    {
        children[i].render(graphics, j, l);
    }

    public final void paintLastChild(int i, Graphics graphics, int j, int k, int l)
    {
        paintChild(i, graphics, j, k, measureHeight(graphics) - l);
    }

    public final void drawSeparator(Graphics graphics, int i)
    {
        graphics.translate(0, i);
    }

    public final int measureHeight(Graphics graphics)
    {
        // The bottom edge of the clip is taken once and then kept: a clip top of 20 and a height
        // of 280 give 300.
        if(cachedHeight == -1)
            cachedHeight = graphics.getClipHeight() + graphics.getClipY();
        return cachedHeight;
    }
}
