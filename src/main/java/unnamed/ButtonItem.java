/*
 * Paints a focusable, non-wrapping button on top of TextItem, in one of two ways. With a pressed
 * image it only swaps two images on selection. Otherwise it draws a text label inside an inset box
 * framed by a themed bevel. The label width fixes the button width: 8 pixels of frame plus padding
 * on both sides. measureHeight removes that same margin so the superclass measures text at the
 * inner width. paint lends its own bgColor and fgColor to the superclass text paint, then restores
 * them and the Graphics translation.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ButtonItem extends TextItem {

	/**
	 * Added on both sides of the label, so it counts twice in every width figure below.
	 */
	private int padding2 = 2; // paddings inside
	/**
	 * A negative value makes the text box background fall back to Theme.colorOnline while
	 * painting.
	 */
	private int textColor = -1;

	/**
	 * Drawn instead of the normal icon while selected; null selects the text-button painting path.
	 */
	private Image focusImage;

	public ButtonItem(String name) {

		super(name);

		this.focusable = true;
		this.wrap = false;

		this.anchor = 1;

	}

	/**
	 * Icon-only button: nothing but the icon is drawn, swapped for pressedIcon while the item is
	 * selected.
	 */
	public ButtonItem(Image myIcon, Image pressedIcon) {

		super(myIcon, null);

		focusImage = pressedIcon;

		this.focusable = true;
		this.wrap = false;

		this.anchor = 1;
	}

	/**
	 * FIRE sets fgColor to grey, asks the parent to repaint, then restores the old colour and
	 * notifies again. Every path returns false, so the key is never reported as consumed.
	 */
	public final boolean handleKey(int key) {

		int gameKey = Device.getInstance().getGameAction(key);

		if (gameKey == Canvas.FIRE) {
			int oldFgColor = fgColor;
			fgColor = 0xaaaaaa;
			setVisible(true);
			notifyParent();
			
			fgColor = oldFgColor;
			setVisible(true);
			notifyParent();
		}

		return false;
	}

	public final int getFgColor() {
		return this.fgColor;
	}

	public final void paint(Graphics paramGraphics, int width, int height) {
		
		// если иконка вместо текста - то визуальний фидбек = нажатость
		if (focusImage != null) {

			// The image is drawn at the origin with no clearing, box or border.
			if (selected) {
				paramGraphics.drawImage(focusImage, 0, 0, Graphics.TOP
						| Graphics.LEFT);
			} else {
				paramGraphics.drawImage(icon, 0, 0, Graphics.TOP
						| Graphics.LEFT);
			}

			
			return;
		}
		
		Font font = null;
		
		
		
		// The item's own font wins; otherwise the font currently set on the Graphics measures the
		// label.
		if (this.font != null) {
			font = this.font;
		} else {
			font = paramGraphics.getFont();
		}


		this.cachedHeight = measureHeight(paramGraphics);
		// Example: a 40-pixel label with padding2 of 2 gives 40 + 1 + 7 + 4 = 52.
		this.width = font.stringWidth(text) + 1 + 7 + 2*padding2; // 7=8-1
		

		// Runs only if wrap was switched on after construction and lines are not yet built. It
		// wraps at the inner width, replaces a negative height with the measured one, and
		// repaints.
		if ((this.wrap) && (this.lines == null)) {
			// подготовительный проход
			wrapLines(font, width - 8 - 2*padding2);
			
			if (height < 0) {
				height = measureHeight(paramGraphics);

				paint(paramGraphics, width, height);
			} else {
				paint(paramGraphics, width, height);
			}
			
			
			return;
		}
		

		// clear rect inside
		paramGraphics.setColor(this.bgColor >= 0 ? this.bgColor
				: Theme.colorLightText);
		// Clears the whole item first, using Theme.colorLightText when no background colour is
		// set.
		paramGraphics.fillRect(0, 0, width, height);
		
		

		int translateX = paramGraphics.getTranslateX(); 
		int translateY = paramGraphics.getTranslateY(); 
		 
		// bgColor and fgColor are lent to the superclass paint below and put back as soon as it
		// returns.
		int oldBgColor = this.bgColor; 
		
		int tmpFg = this.getFgColor(); 
		
		this.setBgColor(textColor >= 0 ? textColor : Theme.colorOnline);
		
		// Only a positive colour is kept, so both -1 and 0 fall back to Theme.colorAway.
		fgColor = tmpFg > 0 ? tmpFg : Theme.colorAway;
		

		// + text
		paramGraphics.translate(3, 3);
		
		// background of text
		paramGraphics.setColor(selected ? getFgColor() : bgColor);
		// The inset box starts 3 pixels in and measures width - 5 by height - 5. A selected button
		// fills it with the foreground colour instead of the background.
		paramGraphics.fillRect(0, 0, (width - 5), (height - 5));
		

		// The text origin ends at (4 + padding2, 4), and the text area is 8 + 2 * padding2
		// narrower and 8 shorter. With width 52 and padding 2 that leaves 40 pixels.
		paramGraphics.translate(1 + padding2, 1);
		super.paint(paramGraphics, width - 8 - 2*padding2, height - 8);
		
		
		this.setBgColor(oldBgColor);
		fgColor = tmpFg;
		
		this.cachedHeight = measureHeight(paramGraphics);

		
		
		
		
		// Undoes every translation made since entry, including any left by super.paint, so the
		// border is drawn in item coordinates.
		int d = paramGraphics.getTranslateX() - translateX; 
		int e = paramGraphics.getTranslateY() - translateY; 		
		paramGraphics.translate(-d, -e);
		
		

		// drawBorder takes right and bottom coordinates rather than sizes, so the frame runs from
		// (1, 1) to (width - 2, height - 2).
		int borderWidth2 = width - 2;
		int borderHeight2 = height - 2;

		int oldColor = paramGraphics.getColor();
		
		// border inside
		int[] borders = new int[] { 
				(selected ? Theme.colorBorder : Theme.colorBackground),
				(selected ? Theme.colorFocus : Theme.colorAccent),
				(selected ? Theme.colorSeparator : Theme.colorHeader),
				(selected ? Theme.colorBorder : Theme.colorBackground) };
		
		// borders is in drawBorder order: outer top/left, inner top/left, inner bottom/right,
		// outer bottom/right. Selection switches all four to the pressed palette.
		int colorBkg1 = (bgColor>=0?bgColor:Theme.colorLightText);
		
		// Corner pixels blend the background and the state colour with the outer border colour to
		// soften the rounded corners.
		int colorBkg2 = UiUtil.blendColors(colorBkg1, borders[0]);
		int colorFg = UiUtil.blendColors(selected? Theme.colorAway: Theme.colorOnline, borders[0]);
		
		
		
		// pattern[i][j] is the pixel i across and j down from each corner, mirrored to all four
		// corners; -1 cells are left untouched.
		int[][] tl = Theme.debugEnabled? 
		new int[][] {
				new int[] { borders[0], borders[0], -1 },
				new int[] { borders[0], borders[1], -1 }, 
				new int[] { -1, -1, -1 }
				}
				:
		new int[][] {
				new int[] { -1, colorBkg2, -1 },
				new int[] { colorBkg2, borders[2], -1 }, 
				new int[] { -1, -1, colorFg }
				};
		
		
		drawBorder(paramGraphics, new int[] { 1, 1, borderWidth2,
				borderHeight2 }, borders, tl);
		
		// In debug mode three extra points in borders[2] mark the inner corners.
		if (Theme.debugEnabled) {
			paramGraphics.setColor(borders[2]);
			UiUtil.drawPoint(paramGraphics, borderWidth2 - 1, 2);
			UiUtil.drawPoint(paramGraphics, 2, borderHeight2 - 1);

			// right - bottom
			UiUtil.drawPoint(paramGraphics, borderWidth2 - 1, borderHeight2 - 1);
		}

		paramGraphics.setColor(oldColor);
		// Returns the origin to where it was on entry, whatever translation the steps above left.
		paramGraphics.translate(translateX - paramGraphics.getTranslateX(), translateY - paramGraphics.getTranslateY());
	}

	/**
	 * Narrows width by the frame and padding only for the superclass measurement, then restores it
	 * and adds 8 for the frame. For example, width 52 with padding 2 measures text at 40 pixels.
	 */
	public final int measureHeight(Graphics paramGraphics) {

		this.width -= 8 + 2*padding2;

		int i = super.measureHeight(paramGraphics) + 8;

		this.width += 8 + 2*padding2;

		return i;
	}

}
