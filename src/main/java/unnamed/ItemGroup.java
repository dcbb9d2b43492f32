package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A list of members (group headers), each followed by its own entries while the list is
 * expanded. The roster keeps its groups in one; a contact's resources are listed in another.
 */
public class ItemGroup extends ItemList {
	/** the members in display order */
	public Vector members = new Vector();
	/** member -> Vector of its entries */
	private Hashtable entries = new Hashtable();
	public boolean expanded = true;
	/** when set, FIRE on a member shows or hides the entries */
	public boolean collapsible = true;

	/** Appends a member, which takes focus; list holds its entries, shared with the caller. */
	public final void addEntry(Widget member, Vector list) {
		member.focusable = true;
		entries.put(member, list);
		addMember(member);
	}

	/** Appends a member known before, with the entries it had. */
	public final void addMember(Widget member) {
		members.addElement(member);
		place(member, members.size() - 1);
	}

	/** Takes a member and its entries off the list; its entries are kept for addMember. */
	public final void removeMember(Widget member) {
		for (int i = shown(member) - 1; i >= 0; i--) {
			removeItem(indexOf(getEntry(member, i)));
		}
		removeItem(indexOf(member));
		members.removeElement(member);
	}

	/** Drops a member together with its entries. */
	public final void removeGroup(Widget member) {
		removeMember(member);
		entries.remove(member);
	}

	/** Swaps the members at indexes a and b, each with its entries; the selection stays. */
	public final void moveItem(int a, int b) {
		Widget member = (Widget) members.elementAt(a);
		members.setElementAt(members.elementAt(b), a);
		members.setElementAt(member, b);
		relist();
	}

	public final Widget[] getMembers() {
		Widget[] result = new Widget[members.size()];
		members.copyInto(result);
		return result;
	}

	/** The entries of a member, or null when it has none listed. */
	public final Vector getEntries(Widget member) {
		return (Vector) entries.get(member);
	}

	public final int getEntryCount(Widget member) {
		Vector list = getEntries(member);
		return list == null ? 0 : list.size();
	}

	public final Widget getEntry(Widget member, int index) {
		return (Widget) getEntries(member).elementAt(index);
	}

	/** The number of entries of the member at index, 0 past the last member. */
	public final int getChildSize(int index) {
		return index < members.size() ? getEntryCount((Widget) members.elementAt(index)) : 0;
	}

	public final void insertEntry(Widget member, Widget entry, int index) {
		getEntries(member).insertElementAt(entry, index);
		if (expanded) {
			insertItem(entry, indexOf(member) + 1 + index);
		}
	}

	public final void removeEntry(Widget member, Widget entry) {
		getEntries(member).removeElement(entry);
		removeItem(indexOf(entry));
	}

	/** Takes a roster entry out of the group that lists it, as that group removes its contacts. */
	public final void remove(ContactEntry entry) {
		for (int i = members.size() - 1; i >= 0; i--) {
			ContactGroup group = (ContactGroup) members.elementAt(i);
			if (group.getItem(entry.contact) == entry) {
				group.removeItem(entry.contact);
			}
		}
	}

	/**
	 * FIRE goes to the selected member or entry first; unused on a member, it shows or hides the
	 * entries, or when the list is not collapsible, and always on an entry, it is left to the
	 * holder, which activates the selected widget.
	 */
	public boolean handleKey(int key) {
		if (selectedIndex >= 0 && selectedIndex < items.size()
				&& Device.getInstance().getGameAction(key) == Canvas.FIRE) {
			if (((Widget) items.elementAt(selectedIndex)).handleKey(key)) {
				return true;
			}
			if (!collapsible || !members.contains(items.elementAt(selectedIndex))) {
				return false;
			}
			expanded = !expanded;
			relist();
			notifyParent();
			return true;
		}
		return super.handleKey(key);
	}

	/** Lists every member anew, keeping the selected widget selected. */
	private void relist() {
		Widget selected = selectedIndex >= 0 ? (Widget) items.elementAt(selectedIndex) : null;
		clear();
		for (int i = 0; i < members.size(); i++) {
			place((Widget) members.elementAt(i), i);
		}
		if (indexOf(selected) >= 0) {
			setSelectedIndex(indexOf(selected));
		}
	}

	private int shown(Widget member) {
		return expanded ? getEntryCount(member) : 0;
	}

	/** Puts a member and its shown entries on the list at the place of member number index. */
	private void place(Widget member, int index) {
		int pos = 0;
		for (int i = 0; i < index; i++) {
			pos += 1 + shown((Widget) members.elementAt(i));
		}
		insertItem(member, pos);
		for (int i = 0; i < shown(member); i++) {
			insertItem(getEntry(member, i), pos + 1 + i);
		}
	}
}
