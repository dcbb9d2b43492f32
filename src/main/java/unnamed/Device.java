package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one canvas of the program and its screen controller. The current MenuScreen paints into an
 * off-screen image that the canvas shows, and takes the keys. Screens brought up with remember
 * set are stacked, and closing a screen goes back to the one under it: the one-argument forms
 * close the given screen, the two-argument forms bring it up. One lock, taken again freely by the
 * thread that holds it, keeps the timer, network and key threads off the screens at once.
 */
public final class Device extends Canvas {
	private static Device instance;
	private static Display display;
	private static final Semaphore uiLock = new Semaphore(1);
	private static Thread lockOwner;
	private static int lockDepth;

	public int height;
	public Image leftIconImage = loadImage("/header_left.png");
	public Image rightIconImage = loadImage("/header_right.png");

	private Image buffer;
	private MenuScreen current;
	private Vector history = new Vector();

	private Device() {
		setFullScreenMode(true);
		height = getHeight();
		buffer = Image.createImage(getWidth(), height);
	}

	public static void init(Display d) {
		display = d;
		getInstance();
	}

	public static Device getInstance() {
		if (instance == null)
			instance = new Device();
		return instance;
	}

	public static Device getDisplay() {
		return getInstance();
	}

	public static Device getCanvas() {
		return getInstance();
	}

	public static Device current() {
		return getInstance();
	}

	/** shows a native screen such as a TextBox; null brings the canvas back */
	public static void setCurrent(Displayable d) {
		display.setCurrent(d == null ? getInstance() : d);
	}

	/** an alert over the canvas, which returns when it is dismissed */
	public static void showAlert(AlertType type, String title, String text) {
		Alert alert = new Alert(title, text, null, type);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert, getInstance());
	}

	/** the image at path, or null when it cannot be read */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	public static void lock() {
		if (lockOwner != Thread.currentThread()) {
			try {
				uiLock.acquire();
			} catch (InterruptedException e) {
				return;
			}
			lockOwner = Thread.currentThread();
		}
		lockDepth++;
	}

	public static void unlock() {
		if (lockOwner == Thread.currentThread() && --lockDepth == 0) {
			lockOwner = null;
			uiLock.release();
		}
	}

	public MenuScreen getCurrent() {
		return current;
	}

	/** brings screen up; with remember set the screen shown so far is kept to go back to */
	public void show(MenuScreen screen, boolean remember) {
		history.removeElement(screen);
		if (current != null && current != screen) {
			if (remember)
				history.addElement(current);
			current.onHide();
		}
		current = screen;
		screen.setVisible(true);
		screen.onShow();
		screen.refresh();
	}

	/** closes from and brings to up in its place */
	public void push(MenuScreen from, MenuScreen to) {
		show(to, current != from);
		history.removeElement(from);
	}

	/** drops screen; when it is the one shown, the screen under it comes back */
	public void closeScreen(MenuScreen screen) {
		history.removeElement(screen);
		if (screen == current && history.size() > 0)
			show((MenuScreen) history.lastElement(), false);
	}

	public void show(MenuScreen screen) {
		closeScreen(screen);
	}

	public void showScreen(MenuScreen screen) {
		closeScreen(screen);
	}

	/**
	 * Paints the current screen into the off-screen image and has the canvas show what changed:
	 * everything when the screen says so, otherwise the items it drew.
	 */
	public synchronized void paintScreen(MenuScreen screen) {
		if (screen != current || screen.suppressUpdate)
			return;
		Graphics g = buffer.getGraphics();
		// text without a font of its own is drawn in the size chosen in the settings
		g.setFont(Theme.plainFont);
		if (screen.paint(g)) {
			repaint();
		} else if (screen.recentItems.size() > 0) {
			int x1 = getWidth(), y1 = height, x2 = 0, y2 = 0;
			for (int i = 0; i < screen.recentItems.size(); i++) {
				int[] r = ((Widget) screen.recentItems.elementAt(i)).clipBounds;
				x1 = Math.min(x1, r[0]);
				y1 = Math.min(y1, r[1]);
				x2 = Math.max(x2, r[0] + r[2]);
				y2 = Math.max(y2, r[1] + r[3]);
			}
			repaint(x1, y1, x2 - x1, y2 - y1);
		}
		screen.recentItems.removeAllElements();
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, getWidth(), height);
	}

	protected void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void keyPressed(int keyCode) {
		lock();
		try {
			MenuScreen screen = current;
			if (screen != null) {
				screen.handleKey(keyCode);
				screen.refresh();
			}
		} finally {
			unlock();
		}
	}

	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected void showNotify() {
		if (current != null) {
			current.setVisible(true);
			current.refresh();
		}
	}

	protected void sizeChanged(int w, int h) {
		height = h;
		buffer = Image.createImage(w, h);
		if (current != null) {
			current.resize(w, h);
			current.setVisible(true);
			current.refresh();
		}
	}
}
