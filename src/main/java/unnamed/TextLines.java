package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The lines of a TextMeasurer's text broken to fit a width: at the last space that fits where
 * there is one, and always at a line feed. wrap finds where the lines begin and end; the text of
 * a line is cut out only when first asked for. loaded tells that the lines are known, ready that
 * the owner has laid its rows out from them.
 */
public final class TextLines {
	private TextMeasurer source;
	private String text = "";
	private int[] begins = new int[0];
	private int[] ends = new int[0];
	private String[] lines = new String[0];
	public int count = 0;
	public boolean loaded = false;
	public boolean ready = false;

	public TextLines(TextMeasurer source) {
		this.source = source;
	}

	public final void wrap(Font font, int width) {
		text = source.getText();
		if (text == null)
			text = "";
		Vector breaks = new Vector();
		int n = text.length();
		int start = 0;
		while (start < n) {
			int end = start;
			int space = -1;
			while (end < n && text.charAt(end) != '\n') {
				if (end > start && source.measureWidth(text, font, start, end - start + 1) > width)
					break;
				if (text.charAt(end) == ' ')
					space = end;
				end++;
			}
			if (end < n && text.charAt(end) != '\n' && space > start)
				end = space + 1;
			breaks.addElement(new int[] { start, end });
			start = (end < n && text.charAt(end) == '\n') ? end + 1 : end;
		}
		count = breaks.size();
		begins = new int[count];
		ends = new int[count];
		lines = new String[count];
		for (int i = 0; i < count; i++) {
			int[] b = (int[]) breaks.elementAt(i);
			begins[i] = b[0];
			ends[i] = b[1];
		}
		loaded = true;
	}

	public final void layout(Font font, int width) {
		wrap(font, width);
		ready = true;
	}

	/** the lines must be laid out anew: the text changed */
	public final void invalidate() {
		loaded = false;
		ready = false;
	}

	/** the rows must be laid out anew from the lines */
	public final void refresh() {
		ready = false;
	}

	public final void loadItem(int index) {
		if (lines[index] == null)
			lines[index] = text.substring(begins[index], ends[index]);
	}

	/** the text of line index; "" past the last line */
	public final String textAt(int index) {
		if (index < 0 || index >= count)
			return "";
		loadItem(index);
		return lines[index];
	}
}
