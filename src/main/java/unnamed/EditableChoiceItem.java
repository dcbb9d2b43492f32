package unnamed;

/**
 * A list field whose screen also takes new entries: a jid field of a form. An address submitted
 * there goes into the list ticked (in a single list, alone). busy is set while the screen is
 * kept open for more addresses (state 1) and cleared when the list is done (state 0).
 */
public class EditableChoiceItem extends ChoiceItem {
	public boolean busy = false;

	public EditableChoiceItem(String label, boolean multiple) {
		super(label, multiple);
	}

	public final void submit(String value, int index) {
		Panel list = this.screen.info;
		for (int i = 0; !this.multiple && i < list.items.size(); i++) {
			((CheckItem) list.items.elementAt(i)).setChecked(false);
		}
		CheckItem entry = new CheckItem(value, true);
		entry.setParent(this.screen);
		entry.setListener(list);
		list.items.insertElementAt(entry, index);
		list.setVisible(true);
	}

	public final void setState(int state) {
		this.busy = state != 0;
		update();
	}
}
