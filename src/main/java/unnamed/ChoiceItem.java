package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A list field of a form: one row with its label and the ticked entries. FIRE opens its screen,
 * which lists the entries as CheckItems (a single list keeps at most one ticked) and reads them
 * back when it closes. selectedIndex is the first ticked entry, or -1.
 */
public class ChoiceItem extends TextItem {
	public ChoiceScreen screen;
	public boolean multiple;
	public int selectedIndex = -1;

	public ChoiceItem(String label, boolean multiple) {
		super(label);
		this.label = label;
		this.multiple = multiple;
		this.focusable = true;
		this.screen = new ChoiceScreen(label);
	}

	public final void append(String entry) {
		this.screen.info.addWidget(new CheckItem(entry));
	}

	public final boolean[] getSelected() {
		Vector entries = this.screen.info.items;
		boolean[] set = new boolean[entries.size()];
		for (int i = 0; i < set.length; i++) {
			set[i] = ((CheckItem) entries.elementAt(i)).checked;
		}
		return set;
	}

	public final void setSelected(boolean[] set) {
		for (int i = 0; i < set.length; i++) {
			((CheckItem) this.screen.info.items.elementAt(i)).setChecked(set[i]);
		}
		update();
	}

	/** The texts of the ticked entries, in list order. */
	public final String[] getJids() {
		boolean[] set = getSelected();
		Vector jids = new Vector();
		for (int i = 0; i < set.length; i++) {
			if (set[i]) {
				jids.addElement(((CheckItem) this.screen.info.items.elementAt(i)).text);
			}
		}
		String[] result = new String[jids.size()];
		jids.copyInto(result);
		return result;
	}

	/** The text of the chosen entry. */
	public final String getJid() {
		return ((CheckItem) this.screen.info.items.elementAt(this.selectedIndex)).text;
	}

	/** Reads the ticks back into selectedIndex and the row's text. */
	public final void update() {
		boolean[] set = getSelected();
		StringBuffer row = new StringBuffer(this.label);
		this.selectedIndex = -1;
		for (int i = 0; i < set.length; i++) {
			if (set[i]) {
				row.append(this.selectedIndex < 0 ? ": " : ", ");
				row.append(((CheckItem) this.screen.info.items.elementAt(i)).text);
				if (this.selectedIndex < 0) {
					this.selectedIndex = i;
				}
			}
		}
		setText(row.toString());
	}

	public final boolean handleKey(int key) {
		if (Device.getInstance().getGameAction(key) != Canvas.FIRE) {
			return false;
		}
		this.screen.owner = this;
		Device.getInstance().show(this.screen, true);
		return true;
	}
}
