package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class UiUtil {
  /**
   * Returns true when v holds e itself, or when an ItemCallback element of v reports containing
   * it. Only one level is checked here. Every element is cast to Widget, so any other element type
   * throws ClassCastException.
   */
  public static boolean containsElement(final Vector v, final Widget e) {
    if (v.contains(e)) {
      return true;
    }
    boolean found = false;
    for (final Enumeration en = v.elements(); en.hasMoreElements();) {
      Widget x = (Widget) en.nextElement();
      if (x instanceof ItemCallback) {
        if (((ItemCallback) x).contains(e)) {
          found = true;
          break;
        }
      }
    }
    return found;
  }

  public static void drawPoint(Graphics g, int x, int y) {
    g.drawLine(x, y, x, y);
  }

  /**
   * Moves each channel toward 255 for positive percent or toward 0 for negative percent. For
   * example, channel 100 at +50 gives 100 + 155*50/100 = 177, and at -50 gives 50. Alpha is
   * dropped. Percent is meant to stay within -100..100, since larger values push a channel out of
   * 0-255.
   */
  public static int adjustBrightness(final int color, final int percent) {
    int[] rgb = {color, color, color};
    int sum = 0;
    for (int ii = 0; ii < 3; ii++) {
      // clear other colors
      rgb[ii] &= (0x00FF0000 >> (ii * 8));
      // move the channel down to the 0-255 range
      rgb[ii] = rgb[ii] >> (16 - (ii * 8));
      // walk towards white (positive percent) or black (negative percent)
      rgb[ii] = (rgb[ii] + (((((percent > 0) ? 255 : 0) - rgb[ii]) * Math.abs(percent)) / 100)) << (16 - ii * 8);
      sum += rgb[ii];
    }
    return sum;
  }

  public static Panel createText(final String text, final int minWidth, final int minHeight,
                                 final int width, final Widget content) {
    final Panel text2 = new Panel(text);

    // Values of zero or below leave the Panel's own defaults in place. The two minimums place
    // the panel's top left corner.
    if (minWidth > 0)
      text2.originX = minWidth;
    if (minHeight > 0)
      text2.originY = minHeight;
    if (width > 0)
      text2.setWidth(width);
    // The content is both set as content and added as an item.
    if (content != null) {
      text2.setContent(content);

      text2.addItem(content);
    }
    return text2;
  }

  public static Panel createLinkedText(final String text, final int minWidth, final int minHeight,
                                       final int width, final Widget content, 
                                       final String leftLabel, final String rightLabel) {
    final Panel text2 = createText(text, minWidth, minHeight, width, content);
    text2.leftText = leftLabel;
    text2.rightText = rightLabel;
    return text2;
  }

  /**
   * Creates a horizontal container with an item in the middle of it and filler space
   * on each side so that the item sits horizontally in the center
   *
   * @param item  item we want centered
   * @param height size given to the item's cell
   */
  public static HorizontalContainer createContainer(final Widget item, final int height) {
    // Three cells: filler, item, filler. The same filler instance fills both sides.
    final HorizontalContainer center = new HorizontalContainer(2 + 1);
    Separator filler = new Separator(0);
    if (item instanceof TextItem)
      ((TextItem) item).anchor = 1;
    center.focusBorderEnabled = false;
    center.addItem(filler, 0, 50, 1);
    center.addItem(item, 1, height, 0);
    center.addItem(filler, 2, 50, 1);
    return center;
  }

  /**
   * Averages each channel, e.g. 0x000010 and 0x000020 give 0x000018.
   */
  public static int blendColors(int x, int y) {
    // averages each RGB channel; alpha is dropped
    int[] rgb = {x & 0x00FF0000, x & 0x0000FF00, x & 0x000000FF},
          rgb2 = {y & 0x00FF0000, y & 0x0000FF00, y & 0x000000FF};
    int sum = 0;
    for (int ii = 0; ii < 3; ii++) {
      // Blending
      int n = rgb[ii] + rgb2[ii];
      n /= 2;
      // Halving moves a channel's lowest bit into the channel below, and this mask drops it.
      sum += (n & (0x00FF0000 >> (ii * 8)));
    }
    return sum;
  }
}
