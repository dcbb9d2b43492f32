/*
 * Draws one text, with an optional icon, as a widget. The text is either cut to one line with an
 * ellipsis or wrapped into several lines. paint measures the content, chooses truncation or
 * wrapping, and passes each piece to drawContent, which fills the background and selection bands
 * and places icon and text by the anchor's horizontal flag. paint and measureHeight share the
 * lines Vector that wrapLines fills; setText clears it when the text changes, so the next paint or
 * measure wraps again. Both methods write the width and cachedHeight fields of Widget.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextItem extends Widget implements TextMeasurer {

	// properties
	public String text;
	public String label;
	
	/**
	 * Subtracted from the width that paint receives; only the three-argument constructor sets it.
	 */
	private int indent;
	
	public Image icon;
	public boolean imageAfterText = false;
	/**
	 * Wrapped lines, null until wrapLines runs. It is rebuilt only while null, so a change of
	 * width or font alone does not wrap again.
	 */
	public Vector lines = null;
	public Font font = null;
	public boolean wrap = false;
	public int padding = 0;
	public int verticalPadding = 0;
	public int anchor = Graphics.TOP | Graphics.LEFT;
	/**
	 * drawContent adds the alignment offset to the icon position only while this differs from 4.
	 */
	private int lastWidth = -1;

	public TextItem(String text) {
		this(null, text);
	}

	public TextItem(Image icon) {
		this(icon, "");
	}
        

        /**
         * New text item with the given text and indent; the label is not used
         * @param text
         * @param label
         * @param indent 
         */
        public TextItem(String text, String label, int indent ) {
            // Goes through the text-only constructor, so the icon is null and wrap keeps its
            // default.
            this( text );
            this.indent = indent;
        }
	
	public TextItem(Image icon, String text) {
		this.icon = icon;
		this.text = text;
		
		// An icon keeps the item on one line; setIcon does the same.
		if (this.icon != null)
			this.wrap = false;
	}
	
	/**
	 * Picks one flag per axis from anchor, preferring LEFT, then HCENTER, then RIGHT, and TOP,
	 * then VCENTER, then BOTTOM. The result is {vertical, horizontal}, with 0 for an axis with no
	 * flag; for example, HCENTER|TOP gives {TOP, HCENTER}.
	 */
	private int[] getAlignments()
	{
		int horizontal = ((anchor & Graphics.LEFT) > 0) ?
			Graphics.LEFT :
			(((anchor & Graphics.HCENTER) > 0) ? Graphics.HCENTER :
			(((anchor & Graphics.RIGHT) > 0) ? Graphics.RIGHT :
			0));
		
		int vertical = ((anchor & Graphics.TOP) > 0) ?
			Graphics.TOP :
			(((anchor & Graphics.VCENTER) > 0) ?
			Graphics.VCENTER :
			(((anchor & Graphics.BOTTOM) > 0) ? Graphics.BOTTOM :
			0));
		
		int[] output = new int[2];
		output[0] = vertical;
		output[1] = horizontal;
		return output;
	}

	/**
	 * Pixel width of a substring in the given font; drawContent uses it to size the whole text.
	 */
	public int measureWidth(String text, Font font, int start, int length) {
		return font.substringWidth(text, start, length);
	}
	
	private void drawContent(
		Graphics g, int width, int height, Image icon, String text)
	{
		int iconHeight = 0;
		int textHeight = 0;
		int fontHeight = 0;
		int textWidth = 0;
		int textPosition = 0;
		int iconPosition = 0;
		Font currentFont = (font != null) ? font : g.getFont();
		
		// positioning
		if (icon != null)
		{
			textHeight = icon.getHeight() + 2;
			iconHeight = icon.getHeight();
		}

		// The row is the taller of the icon plus 2 and the given height.
		if (height > textHeight)
			textHeight = height;
		
		fontHeight = currentFont.getHeight();
		textWidth = measureWidth(text, currentFont, 0, text.length());
		// Both positions center content inside the row, leaving 1 pixel above and below. For
		// example, height 20 and font height 14 give textPosition (20-14-2)/2 = 2, so the text is
		// drawn at y 3.
		iconPosition = (textHeight - iconHeight - 2) / 2;
		textPosition = (height - fontHeight - 2) / 2;
		int offset = 0;

		// The content width is the icon width plus 3 (or just 2 with no icon), plus the text and
		// padding on both sides. For example, icon 16, text 50 and padding 2 give 73; in width 100
		// the offset is 27. HCENTER makes that 13, LEFT replaces it with 2, and RIGHT makes it 25.
		int contentWidth = ((icon != null) ? (icon.getWidth() + 3) : 2) + textWidth + (padding * 2);

		// When the content does not fit, offset stays 0, so LEFT still indents by padding and
		// RIGHT shifts by minus padding.
		if (width > contentWidth) {
			offset = width - contentWidth;
			this.width = width;
		}
		
		int alignment = getAlignments()[1];
		switch (alignment) {
			case Graphics.HCENTER:
				offset /= 2;
				break;
			case Graphics.LEFT:
				offset = padding;
				break;
			case Graphics.RIGHT:
				offset -= padding;
				break;
			default:
				break;
		}
		
		// background from theme or widget's colors
		g.setColor((bgColor >= 0) ? bgColor : Theme.colorLightText);
		// A negative lowerBgColor fills once; otherwise it fills the lower half. lowerSelectionColor
		// does the same for the selection.
		if ( lowerBgColor < 0 ) {
			g.fillRect( 0 , 0 , width , height );		
		} else {
			g.fillRect( 0 , 0 , width , height / 2 );
			g.setColor( lowerBgColor );
			g.fillRect( 0 , height / 2 , width , height - height / 2  );
		}
		
		// selection from theme or widget's colors
		if (selected)
		{
			// The split selection band starts at the higher of the icon and text tops; without an
			// icon it starts at the text top.
			int finalVerticalSpacing = 0;
			if (icon != null)
				finalVerticalSpacing = iconPosition;
			
			if (text != null && (textPosition < finalVerticalSpacing || icon == null))
				finalVerticalSpacing = textPosition;

			g.setColor(getFgColor());
			// The band covers the taller of the icon and one font line, plus 2 pixels.
			int selectionHeight = Math.max(iconHeight, fontHeight) + 2;
			if ( lowerSelectionColor < 0 ) {
				g.fillRect( 0 , 0 , width , height );		
			} else {
				g.fillRect( 0 , finalVerticalSpacing , width , selectionHeight / 2 );
				g.setColor( lowerSelectionColor );
				g.fillRect( 0 , finalVerticalSpacing + selectionHeight / 2 , width , selectionHeight - selectionHeight / 2  );
			}
		}
		
		// text
		g.setColor(selected ? Theme.colorPale : Theme.colorBlack);
		// A hoverColor of zero or more replaces the selected and unselected text colors.
		if (hoverColor >= 0)
			g.setColor(hoverColor);
		
		if (!imageAfterText) {
			// Icon before text
			if (icon != null) {
				int iconOffset = 0;
				if (lastWidth != 4)
					iconOffset += offset;
				g.drawImage(this.icon, iconOffset, 1 + iconPosition, Graphics.TOP | Graphics.LEFT);
				// The text starts 2 pixels right of the icon, shifted by the same alignment
				// offset.
				drawText(g, text, icon.getWidth() + 2 + offset, 1 + textPosition);
			}
			else
				drawText(g, text, 1 + offset, 1 + textPosition);
		}
		else {
			// Icon after text
			drawText(g, text, 1 + offset, 1 + textPosition);
			if (icon != null) {
				// The icon goes 2 pixels past the measured text width.
				g.drawImage(icon, textWidth + 2 + offset, 1 + iconPosition, Graphics.TOP | Graphics.LEFT);
			}
		}

	}
	
	public void drawText(Graphics g, String text, int x, int y) {
		
		// With the right-to-left setting, the string is reversed by HebrewBidi; it is still
		// anchored at its top-left corner.
		if ( AppSettings.getInstance().rightToLeft ) {
			
			text = HebrewBidi.reverse( text );			
		}
                int anchor = Graphics.TOP | Graphics.LEFT;

         
                
		g.drawString(text, x, y,anchor );
	}
	
	public void paint(Graphics g, int w, int h)
	{
		// All layout below uses the width left after the indent.
		int width = w - this.indent;
		Font saved = g.getFont();
		if (font != null)
			g.setFont(font);
			
		
		// calculate size
		this.cachedHeight = 0;
		// Width is rebuilt on each paint, starting from the padding on both sides.
		this.width = 2 * padding;

		if (icon != null) {
			// Text shorter than 2 characters is not measured; only the icon plus 2 counts.
			if ( text != null && text.length() >= 2 ) {
				this.width += icon.getWidth() + 3 + g.getFont().stringWidth( text );
			} else {
				this.width += icon.getWidth() + 2;				
			}
		} else {
			this.width += g.getFont().stringWidth(text) + 2;
		}

		if (wrap == false) {
			// Truncation happens only when the content is too wide and any icon fits on its own.
			if (this.width > width && (icon == null || icon.getWidth() < width)) {
				// forced to truncate text
				String s = "";
				int previousLength = 0;
				this.width = 2 * padding;
				// calculate width
				if (icon != null)
					this.width += icon.getWidth() + 1;
				int lower = 0;
				int upper = text.length();
				int current = 0;
					
				// binary search low/high length
				while (lower != upper) {
					current = (lower + upper) / 2;
					// forced truncation
					s = text.substring(0, current);
					int curWidth = g.getFont().stringWidth(s + "...") + 2;
					
					if (curWidth < width)
						lower = current + 1;
					else
						upper = current;
				}
				
				// sanitize output
				if (s.length() > 1) {
					// Dropping two characters gives room for the ellipsis; in the example, 7
					// characters plus "..." is 51+2 = 53 < 60. A prefix of 0 or 1 character is
					// drawn without an ellipsis.
					s = s.substring(0, s.length() - 2);
					s = s + "...";
				}
							
				drawContent(g, width, h, icon, s);
			}
			else
				drawContent(g, width, h, icon, text);
		} else {
			// Wrapped text always takes the whole available width.
			this.width = width;
			
			Font f = (font != null) ? font : g.getFont();
			// Lines get the width left after padding and, if there is an icon, its width plus 3.
			int lineWidth = this.width - (2 * padding) - ((icon != null) ? (3 + icon.getWidth()) : 0);
			
			// Lines are wrapped only when none are cached.
			if (lines == null) {
				wrapLines(f, lineWidth);
			}
			
			// Each line needs the font height plus 2, plus the vertical padding above and below.
			this.cachedHeight = (f.getHeight() + 2) * lines.size() + 
				(2 * verticalPadding);

			int translatePos = g.getTranslateY();
			// The given height is split evenly; the remainder of the division goes to the last
			// line. For example, h 50 over 3 lines gives 16, 16 and 18.
			int lineHeight = (lines.size() > 0) ? (h / lines.size()) : 0;
			int total = 0;
			Enumeration tokens = lines.elements();
			String val;
			int i = 0;	
			while (tokens.hasMoreElements()) {
				val = (String) tokens.nextElement();

				// the last line takes the remaining height
				if (i == lines.size() - 1)
					lineHeight = h - total;
					
				// Lines are drawn without the icon, and each translate moves the origin down by
				// that line's share.
				drawContent(g, width, lineHeight, null, val);
				// shift down
				g.translate(0, lineHeight);
				
				total += lineHeight;
				i++;
			}
			
			// set transform in original pos
			g.translate(0, translatePos - g.getTranslateY());
			
			// After the origin is restored, the first line is drawn again at the top, with the
			// icon, using lineHeight as left by the loop.
			val = (lines.size() > 0) ? ((String) lines.elementAt(0)) : "";
			drawContent(g, width, lineHeight, icon, val);
			
		}
		// Restores the font that was set before this paint changed it.
		g.setFont(saved);
	}

	/**
	 * Rebuilds lines from a TextLines wrap of this item. Each piece is trimmed and blank pieces
	 * are dropped, so lines may hold fewer entries than source.count.
	 */
	public void wrapLines(Font f, int width) {
		lines = new Vector();
		TextLines source = new TextLines(this);
		source.wrap(f, width);
		int i=0;
		for (i = 0; i < source.count; i++) {
			String s = source.textAt(i).trim();
			if( s.length() > 0 ){
				lines.addElement( s );
			}
		}
	}
	
	/**
	 * One line: the taller of the icon plus 2 and the font height plus 2. Wrapped: the taller of
	 * the icon plus 2 and (font height + 2) × line count, with lines wrapped to the current width
	 * if none are cached. Vertical padding is added twice; for example, font 14, 3 lines, icon 16
	 * and padding 1 give max(18, 48) + 2 = 50.
	 */
	public int measureHeight(Graphics g) {
		Font f = (font != null) ? font : g.getFont();
		this.cachedHeight = 0;
		if (wrap == false) {
			if (icon != null)
				this.cachedHeight = icon.getHeight() + 2;
			
			if (f.getHeight() + 2 > this.cachedHeight)
				this.cachedHeight = f.getHeight() + 2;
		} else {
			int th = f.getHeight();
			int lineWidth = width - (2 * padding) - ((icon != null) ? (3 + icon.getWidth()) : 0);
			if (lines == null) {
				wrapLines(f, lineWidth);
			}
			
			if (icon != null)
				this.cachedHeight = icon.getHeight() + 2;
			
			int textLines = (th + 2) * lines.size();
			if (textLines > this.cachedHeight)
				this.cachedHeight = textLines;
		}

		this.cachedHeight += 2 * verticalPadding;
		return this.cachedHeight;
	}
	
        /**
         * Returns the text
         * @return Text
         */
	public final String getText() {
		return text;
	}

        /**
         * Sets the text
         * @param text New text
         */
	public final void setText(String text) {
		// Only a changed text drops the cached lines, which forces a new wrap.
		if (!this.text.equals(text))
			lines = null;
		this.text = text;
		this.visible = true;
	}
	
	/**
	 * Visibility is reset only when the mode changes. The width is stored as given, but cached
	 * lines are kept.
	 */
	public final void setWrap(boolean wrap, int width) {
		if (wrap != this.wrap)
			setVisible(true);
		
		this.wrap = wrap;
		this.width = width;
	}
	
	/**
	 * The same icon returns at once; a new icon forces one-line mode.
	 */
	public final void setIcon(Image icon) {
		if (this.icon == icon)
			return;
		
		this.visible = true;
		this.icon = icon;
		this.wrap = false;
	}
	
	/**
	 * Returns a new array of {horizontal padding, vertical padding}.
	 */
	public final int[] getPadding() {
		int[] padding2 = new int[2];
		padding2[0] = padding;
		padding2[1] = verticalPadding;
		return padding2;
	}
}
