/*
 * Lays out child widgets side by side for ListContainer. Left and right game actions step between
 * them. The size passed to addItem is kept in each child's marginTop and read back by
 * getChildSize, and drawSeparator shifts the Graphics origin sideways between children.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class HorizontalContainer
    extends ListContainer
{

    public HorizontalContainer(int i)
    {
        super(i);
        prevGameAction = Canvas.LEFT;
        nextGameAction = Canvas.RIGHT;
    }

    public final void addItem(Widget widget, int i, int j, int k)
    {
        children[i] = widget;
        widget.marginTop = j;
        widget.marginLeft = k;
        // Children share this container's parent, while the container itself listens to them.
        widget.setParent(parent);
        widget.setListener(this);
        widget.setVisible(true);
    }

    public final int getChildSize(int i)
    {
        return (children[i]).marginTop;
    }

    public final int measureSpace(Graphics graphics, int i)
    {
        return i;
    }

    public final void paintChild(int i, Graphics graphics, int j, int k, int l)
    {
        children[i].render(graphics, l, k);
    }

    public final void paintLastChild(int i, Graphics graphics, int j, int k, int l)
    {
        paintChild(i, graphics, j, k, j - l);
    }

    public final void drawSeparator(Graphics graphics, int i)
    {
        graphics.translate(i, 0);
    }

    /**
     * The height is the tallest child's, so children of 10, 24 and 16 give 24. Every slot must
     * have been filled by addItem first.
     */
    public int measureHeight(Graphics graphics)
    {
        cachedHeight = 0;
        for(int i = 0; i < children.length; i++)
        {
            int j = children[i].measureHeight(graphics);
            if(j > cachedHeight)
                cachedHeight = j;
        }

        return cachedHeight;
    }
}
