/*
 * Keeps a contact group that collects contacts with messages, or every contact when
 * MainScreen.showAllContacts is set. updateItem inserts new contacts at the top of the group and
 * refreshes each contact's row. It refreshes the roster view when it is visible. It drops the
 * group from the menu and the name registry once the group is empty. buildMenu holds the main
 * screen's updates off while the inherited menu is built, then refreshes once.
 */
package unnamed;

/**
 * Contact group listing every contact that has messages.
 *
 */
public final class ActiveChatsGroup extends ContactGroup {
	private static ResourceStrings resources = ResourceStrings.getInstance();

	public ActiveChatsGroup(ItemGroup group) {
		super(MainScreen.contactsGroupName, group, 0);
	}

	/**
	 * Returns this group, creating it if needed.
	 * 
	 * @param _roster
	 *            group list the group belongs to
	 * @param hasExpanded
	 *            whether the group starts expanded
	 */
	public static ContactGroup create(ItemGroup _roster, boolean hasExpanded) {
		// Looked up or created under the localised name held in resource 77.
		return (ContactGroup) GroupItem.getOrCreate(resources.getString(77),
				_roster, hasExpanded);
	}

	/**
	 * Every contact may be displayed in this group.
	 */
	public final boolean shouldShow(Contact contact) {
		return true;
	}

	public final Panel buildMenu() {
		MainScreen r = MainScreen.getInstance();
		// suppressUpdate stays true only while the inherited menu is built, and a single refresh
		// follows.
		r.suppressUpdate = true;
		Panel menu = super.buildMenu();
		r.suppressUpdate = false;
		r.refresh();
		return menu;
	}

	public final boolean updateItem(Contact contact, int newMessageCount) {
		boolean stateModified = false;
		ContactEntry i = (ContactEntry) this.entries.get(contact);
		MainScreen r = MainScreen.getInstance();
		// The entry count is taken before any change so that removing the group can tell whether
		// it had entries.
		int groupSizePreceding = this.menu.getEntryCount(this);
		boolean addNew = i == null;
		// A contact that already has an entry stays in the group even after its messages are gone.
		boolean messagesAvailable = i != null || contact.hasMessages()
				|| r.showAllContacts;
		if (messagesAvailable && shouldShow(contact)) {
			if (addNew) {
				i = ContactGroup.createItem(contact);
				this.entries.put(contact, i);
				stateModified = true;
				// New entries go to index 0, so the contact that changed most recently appears
				// first.
				this.menu.insertEntry(this, i, 0);
			}
			stateModified |= i.updateContent();
		}
		if (!shouldShow(contact)) {
			if (i != null) {
				this.menu.removeEntry(this, i);
				stateModified = true;
			}
			this.entries.remove(contact);
		}
		// The screen is refreshed only while the roster view is current and updates are not
		// suspended.
		if (!updatesSuspended
				&& r.getCurrentView() == r.rosterView) {
			stateModified |= r.refresh();
		}
		int postGroupSize = this.menu.getEntryCount(this);
		// An empty group is removed from the menu and from groupsByName. The change is reported
		// only when the group had entries before this call.
		if (postGroupSize == 0) {
			this.menu.removeGroup(this);
			GroupItem.groupsByName.remove(this.groupName);
			if (groupSizePreceding != 0) {
				stateModified = true;
			}
		}
		return stateModified;
	}
}
