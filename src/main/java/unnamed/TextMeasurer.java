/*
 * Lets wrapping code read an item's text and measure substring widths.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface TextMeasurer {

	public String getText(); 
	public int measureWidth(String text, Font font, int start, int length);
}
