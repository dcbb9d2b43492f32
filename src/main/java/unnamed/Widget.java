/*
 * Serves as the base for screen elements, holding margins, colours where -1 means unset, focus
 * state, the parent MenuScreen and an optional nested Panel. render is the drawing entry point. It
 * saves translation, clip and colour, clips non-panels to their bounds and records clipBounds. It
 * then tells the parent through rememberRecent, calls the subclass paint, and restores the saved
 * state. The static drawBorder builds two-pixel bevels from four side colours plus a 3×3 corner
 * pattern; drawFrame and subclasses reuse it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
	public int lowerBgColor;
	public int lowerSelectionColor;

	public int marginLeft;
	public int marginTop;
	public int marginRight;

	public boolean selected;

	public MenuScreen parent; // родитель - на самом деле MenuScreen

	public boolean focusable;

	public int cachedHeight;
	public int width;

	private Panel content; // внутреннее содержимое

	public ItemCallback listener;

	public int bgColor;
	public int hoverColor;

	public int fgColor;
	
	public ActionListener layout;
	
	public Object tag;

	
	public Panel getContent() {
		return this.content;
	}

	
	public void setContent(Panel p) {
		this.content = p;
	}
	
	public boolean visible;
	
	
	
	
	/**
	 * Colours of -1 are unset, so getters and painters substitute theme colours; cachedHeight and
	 * width of -1 are not yet known.
	 */
	public Widget() {
		
		this.focusable = false;
		this.listener = null;
		
		this.lowerBgColor = -1;
		this.lowerSelectionColor = -1;
		
		this.cachedHeight = -1;
		this.width = -1;
		
		this.bgColor = -1;
		this.hoverColor = -1;
		
		this.fgColor = -1;
		
		this.tag = null;
		
		this.visible = true;
		
		
		
	}

	/**
	 * Forwards the request to the parent screen and returns true only when a parent exists.
	 */
	public boolean notifyParent() {

		boolean b = false;

		if (this.parent != null) {

			MenuScreen menuParent = parent;
			menuParent.notifyParent();
			b = true;
		}

		return b;
	}

	/**
	 * Passes the parent on to the nested panel so its items report to the same screen.
	 */
	public void setParent(MenuScreen p) {
		this.parent = p;
		
		if (content != null) {
			content.setParent(parent);
		}
	}

	
	public boolean handleKey(int key) {
		return false;
	}

	public void setWidth(int width) {
		this.width = width;

	}

	public int measureHeight(Graphics g) {
		return this.cachedHeight;
	}

	
	/**
	 * visible becomes true whatever the focus value; selected becomes true only for focusable
	 * widgets or widgets with content.
	 */
	public void updateFocus(boolean focus) {
		visible = true;
		if (focus && (focusable || (content != null))) {

			this.selected = true;

			return;
		}

		this.selected = false;
	}

	public abstract void paint(Graphics g, int width,
			int height);

	// draws the widget clipped to its bounds, then restores translation, clip and color
	public final void render(Graphics paramGraphics, int width, int height) {

		int translateX = paramGraphics.getTranslateX();
		int translateY = paramGraphics.getTranslateY();

		int savedClipX = paramGraphics.getClipX();
		int savedClipY = paramGraphics.getClipY();
		int clipHeight = paramGraphics.getClipHeight();
		int clipWidth = paramGraphics.getClipWidth();
		int savedColor = paramGraphics.getColor();

		// Width is stored before painting, so subclasses measure against the width they are drawn
		// at.
		setWidth(width);

		// clip
		if (!(this instanceof Panel)) {
			// Panels keep the inherited clip instead of being narrowed to width × height.
			paramGraphics.clipRect(0, 0, width, height);
		}

		// Records the origin on entry and the clip size in force for this paint.
		clipBounds[0] = translateX;
		clipBounds[1] = translateY;
		clipBounds[2] = paramGraphics.getClipWidth();
		clipBounds[3] = paramGraphics.getClipHeight();

		if (parent != null) {
			parent.rememberRecent(this); // notify parent
		}

		// A throwing paint is swallowed, so the state restore below still runs.
		try {
			paint(paramGraphics, width, height);
		} catch (final Exception ignored) {
		}

		// Cleared after each draw; only updateFocus or setVisible(true) sets it again, which is
		// what isShown reports.
		visible = false;
		
		int dx = paramGraphics.getTranslateX() - translateX;
		int dy = paramGraphics.getTranslateY() - translateY;

		paramGraphics.translate(-dx, -dy);

		paramGraphics.setClip(savedClipX, savedClipY, clipWidth, clipHeight);
		paramGraphics.setColor(savedColor);
		
		// content
		if ((!(this instanceof Panel)) && (content != null) && selected) {

			// A selected non-panel widget places its content panel 10 pixels right and 2 down of
			// its origin, 20 pixels narrower, leaving 10 on each side.
			content.originX = paramGraphics.getTranslateX() + 10;
			content.originY = paramGraphics.getTranslateY() + 2;

			content.setWidth(width - 20);
		}

	}
	
	
	public boolean isShown() {
		return visible;
	}

	public int[] clipBounds = new int[4];

	/**
	 * rect is {x, y, right, bottom}, not a size. colors run outer top/left, inner top/left, inner
	 * bottom/right, outer bottom/right, and negative ones are skipped. Side lines stop 2 pixels
	 * short of each corner, which pattern fills pixel by pixel.
	 */
	public static void drawBorder(Graphics g, int[] rect, int[] colors, int[][] pattern) {
		
		int savedColor = g.getColor();
		
		// sides, simple
		int x = rect[0];
		int y = rect[1];
		int width = rect[2];
		int height = rect[3];
		
		int[] coords = new int[] { 
				y, x, 
				y + 1, x + 1, 
				height - 1, width - 1, 
				height, width };
		// Example: rect {1, 1, 50, 20} draws the colours[0] top line at y 1 from x 3 to 48, and
		// the left line at x 1 from y 3 to 18.
		for (int i = 0; i <= 3; i++) {
			if (colors[i] < 0) {
				continue;
			}

			g.setColor(colors[i]);
			g.drawLine(x + 2, coords[2 * i], width - 2, coords[2 * i]);
			g.drawLine(coords[2 * i + 1], y + 2, coords[2 * i + 1], height - 2);
		}

		// угловые елементы
		for (int i = 0; i <= 2; i++) {
			for (int j = 0; j <= 2; j++) {

				if (pattern[i][j] < 0) {
					continue;
				}

				g.setColor(pattern[i][j]);
				UiUtil.drawPoint(g, i + x, j + y);
				UiUtil.drawPoint(g, width - i, j + y);
				UiUtil.drawPoint(g, i + x, height - j);
				UiUtil.drawPoint(g, width - i, height - j);
			}

		}

		g.setColor(savedColor);
		
	}

	
	
	/**
	 * width and height are used as right and bottom coordinates; x 0, y 0, width 50 fills 49
	 * pixels from x 1. When unselected, grayColor is -1, so the inner sides and that corner cell
	 * are skipped.
	 */
	public final void drawFrame(Graphics paramGraphics, int x, int y, int width, int height) {
		int savedColor = paramGraphics.getColor();

		// background
		paramGraphics.setColor(Theme.colorWhite);
		
		paramGraphics.fillRect(x + 1, y + 1, width - x - 1, height - y - 1);

		// обводка
		
		int grayColor = (selected ? Theme.colorFrameSelected : -1);

		int[] borderColors = new int[] { 
				Theme.colorHighlight,
				grayColor,
				grayColor,
				Theme.colorHighlight};
		
		int[][] pattern = new int[][] {
				new int[] { -1, Theme.colorHighlight, -1 }, 
				new int[] { Theme.colorHighlight, grayColor, -1 }, 
				new int[] { -1, -1, -1 } };

		drawBorder(paramGraphics, new int[] { x, y, width, height },
				borderColors, pattern);

		paramGraphics.setColor(savedColor);
	}

	
	/**
	 * Uses the same test updateFocus applies before marking a widget selected.
	 */
	public boolean isInteractive() {
		return focusable || content != null;
	}
	
	
	public Widget getSelf() {
		return this;
	}
	
	

	public void setBgColor(int c) {
		this.bgColor = c;
	}
	
	public void setHoverColor(int c) {
		this.hoverColor = c;
	}

	/**
	 * -1 falls back to Theme.colorMuted; ButtonItem overrides this and returns the raw value.
	 */
	public int getFgColor() {
		return this.fgColor>=0?this.fgColor: Theme.colorMuted;
	}

	public void setVisible(boolean shown) {
		
		visible  = shown;
		
	}

	public void setListener(ItemCallback callback) {
		
		this.listener = callback;
		 
	}
	
}
