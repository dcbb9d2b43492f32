/*
 * Keeps one roster group's contacts as entries in a grouped list, ordered by Contact.compareTo
 * with greater contacts first. entries maps each Contact to its ContactEntry, while menu holds the
 * entries in display order. updateItem keeps the two in step as a contact changes, adding, moving
 * or dropping its entry, and it retitles the header with the count. When the group's last entry
 * goes, the group leaves the list and the groupsByName table.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class ContactGroup extends GroupItem {
    public static TextItem separator = new TextItem(strings.getString(254));
    /**
     * Contact -> ContactEntry for every contact that has an entry here; its size is the number
     * shown in the header.
     */
    public Hashtable entries = new Hashtable();
    /**
     * The header text without the count; updateItem appends " (n)" to it.
     */
    public String title = "";

    public ContactGroup(String s, ItemGroup itemgroup, int i) {
        super(s, itemgroup, i);
        title = s;
    }

    public final void removeItem(Contact contact2) {
        Widget widget = (Widget) entries.remove(contact2);
        if (widget != null)
            menu.removeEntry(this, widget);
        // Checked even when the contact had no entry, so an empty group is dropped from the list
        // and from groupsByName either way.
        if (menu.getEntryCount(this) == 0) {
            menu.removeGroup(this);
            groupsByName.remove(groupName);
        }
    }

    public boolean updateItem(Contact contact2, int i) {
        boolean changed = false;
        ContactEntry item = (ContactEntry) entries.get(contact2);
        MainScreen mainscreen = MainScreen.getInstance();
        int previousCount = menu.getEntryCount(this);
        boolean reposition;
        // A new contact always needs a place; a known one needs one only when its neighbours are
        // now out of order.
        if (item == null)
            reposition = true;
        else
            reposition = needsReorder(item);
        // A moved entry is taken out first, so the search below runs over the other entries only.
        if (item != null && reposition) {
            changed = true;
            menu.removeEntry(this, item);
        }
        if (item != null || contact2.hasMessages() || mainscreen.showAllContacts) {
            if (shouldShow(contact2)) {
                if (reposition) {
                    if (item == null) {
                        item = createItem(contact2);
                        entries.put(contact2, item);
                    }
                    changed = true;
                    // binary search for the sorted insertion position
                    int low = 0;
                    int high = menu.getEntryCount(this);
                    do {
                        int mid;
                        if (low == high)
                            break;
                        mid = (low + high) / 2;
                        // The list runs from greater to lesser, so a lesser item goes after mid.
                        // Example: contacts ranking 5, 3, 1 and a new 4: mid 1 gives 4 > 3, so
                        // high becomes 1; mid 0 gives 4 < 5, so low becomes 1; the entry goes in
                        // at 1, between 5 and 3. An equal item lands before its equals.
                        if (compareItems(item, (ContactEntry) menu.getEntry(this, mid)) < 0)
                            low = mid + 1;
                        else
                            high = mid;
                    } while (true);
                    menu.insertEntry(this, item, low);
                }
                changed |= item.updateContent();
            }
        }
        // Runs whether or not the contact was handled above, so a contact that no longer qualifies
        // loses both its entry and its map slot.
        if (!shouldShow(contact2)) {
            if (item != null) {
                menu.removeEntry(this, item);
                changed = true;
            }
            entries.remove(contact2);
        }
        // The screen is redrawn only while updates are not suspended and the roster view is
        // showing.
        if (!updatesSuspended && mainscreen.getCurrentView() == mainscreen.rosterView)
            changed |= mainscreen.refresh();
        int count = menu.getEntryCount(this);
        if (count == 0) {
            menu.removeGroup(this);
            groupsByName.remove(groupName);
            // An empty group counts as a change only when it held entries before this call.
            if (previousCount != 0)
                changed = true;
        }
        // These two titles are shown without a count.
        if (title.equals(MainScreen.uncountedTitle) || title.equals(strings.getString(734)))
            setText(title);
        else
            setText(title + " (" + entries.size() + ")");
        return changed;
    }

    private static int compareItems(ContactEntry entry, ContactEntry other) {
        return entry.contact.compareTo(other.contact);
    }

    public boolean shouldShow(Contact contact2) {
        MainScreen mainscreen = MainScreen.getInstance();
        // A contact is shown when it has messages, when all contacts are shown, or when its jid is
        // in MainScreen.alwaysShownJids.
        if (!contact2.hasMessages() && !mainscreen.showAllContacts && !MainScreen.alwaysShownJids.contains(contact2.jid))
            return false;
        else
            return true;
    }

    /**
     * True when the entry ranks above the one before it or below the one after it, which breaks
     * the descending order; false when the group has no entry list.
     */
    private boolean needsReorder(ContactEntry entry) {
        Vector vector = menu.getEntries(this);
        if (vector == null)
            return false;
        int i = vector.indexOf(entry);
        if (i > 0) {
            ContactEntry previous = (ContactEntry) vector.elementAt(i - 1);
            if (entry.contact.compareTo(previous.contact) > 0)
                return true;
        }
        if (i < vector.size() - 1) {
            ContactEntry next = (ContactEntry) vector.elementAt(i + 1);
            if (entry.contact.compareTo(next.contact) < 0)
                return true;
        }
        return false;
    }

    public final ContactEntry getItem(Contact contact2) {
        return (ContactEntry) entries.get(contact2);
    }

    public static ContactGroup open(String s, ItemGroup itemgroup, boolean flag) {
        return (ContactGroup) GroupItem.getOrCreate(s, itemgroup, flag);
    }

    public Panel buildMenu() {
        MenuScreen menuscreen = MainScreen.getInstance();
        // Painting is held off while the menu is built; then the earlier setting is restored and
        // one refresh draws the result.
        boolean wasSuppressed = menuscreen.suppressUpdate;
        menuscreen.suppressUpdate = true;
        Panel panel = super.buildMenu();
        if (!groupName.equals(PresenceMessage.hostName)) {
            if (!groupName.equals(allGroupsName) && !groupName.equals(rootGroupName)) {
            }
        } else {
            // Only the group named after PresenceMessage.hostName gets the shared separator.
            panel.addSeparator(separator);
        }
        menuscreen.suppressUpdate = wasSuppressed;
        menuscreen.refresh();
        return panel;
    }

    public static ContactEntry createItem(Contact contact2) {
        // A jid listed in the roster's transports gets a TransportEntry built from the first
        // element of its Object[] value; any other jid gets a plain ContactEntry.
        Object transport = Dispatcher.getInstance().roster.transports.get(contact2.jid);
        ContactEntry messagescreen = null;
        if (transport != null) {
            String s = (String) ((Object[]) transport)[0];
            messagescreen = new TransportEntry(contact2, s);
        } else {
            messagescreen = new ContactEntry(contact2);
        }
        return messagescreen;
    }
}
