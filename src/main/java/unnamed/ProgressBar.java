package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A label over a bar filled to value / max. An interactive bar is a slider: LEFT and RIGHT move
 * the value within 0..max and tell the layout listener. A max of -1 counts in percent. Once
 * started, the bar runs round until it is stopped, hidden or given a fixed progress.
 */
public final class ProgressBar extends TextItem implements Runnable {
	private static final int BAR = 8;

	public int value;
	private int max;
	/** Bar width in pixels; 0 spans the item. */
	public int barWidth = 0;
	private boolean hidden = false;
	private Thread thread = null;

	public ProgressBar(String label, boolean interactive, int max, int value) {
		super(label);
		this.focusable = interactive;
		this.max = (max < 0) ? 100 : max;
		this.value = value;
	}

	public final void setValue(int value) {
		this.value = value;
		setVisible(true);
		notifyParent();
	}

	/** Shows a fixed percentage; a running bar stops. */
	public final void setProgress(int percent) {
		stop();
		setValue(percent);
	}

	public final void start() {
		if (this.thread == null) {
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	public final void stop() {
		this.thread = null;
	}

	public final void show() {
		this.hidden = false;
		start();
	}

	public final void hide() {
		stop();
		this.hidden = true;
		setVisible(true);
		notifyParent();
	}

	public final void run() {
		while (this.thread == Thread.currentThread()) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			if (this.thread == Thread.currentThread()) {
				setValue(this.value >= this.max ? 0 : this.value + this.max / 10);
			}
		}
	}

	public final boolean handleKey(int key) {
		int action = Device.getInstance().getGameAction(key);
		if (!focusable || (action != Canvas.LEFT && action != Canvas.RIGHT)) {
			return false;
		}
		int v = this.value + ((action == Canvas.LEFT) ? -1 : 1);
		if (v >= 0 && v <= this.max) {
			setValue(v);
			if (layout != null) {
				layout.itemEdited(this);
			}
		}
		return true;
	}

	public final int measureHeight(Graphics g) {
		return super.measureHeight(g) + BAR;
	}

	public final void paint(Graphics g, int w, int h) {
		super.paint(g, w, h - BAR);
		g.setColor((bgColor >= 0) ? bgColor : Theme.colorLightText);
		g.fillRect(0, h - BAR, w, BAR);
		if (this.hidden) {
			return;
		}
		int bw = (this.barWidth > 0) ? this.barWidth : w - 10;
		// drawn like the text, which stands out from the item's background in every theme
		g.setColor(selected ? Theme.colorPale : Theme.colorBlack);
		g.drawRect(5, h - BAR, bw, BAR - 3);
		g.fillRect(5, h - BAR, bw * this.value / this.max, BAR - 3);
	}
}
