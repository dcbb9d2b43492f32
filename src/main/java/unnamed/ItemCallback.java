/*
 * Contract for a holder of widgets that can be tested for membership, added to and listed as a
 * Vector.
 */
package unnamed;

import java.util.Vector;

public abstract interface ItemCallback {
    public abstract boolean contains(Widget widget);

    public abstract void addItem(Widget widget);

    public abstract Vector getItems();
}
