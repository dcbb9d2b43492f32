/*
 * Group headers for a roster menu, plus the shared order in which groups appear. Each new item
 * registers in groupsByName, places its name in groupOrder according to insertMode, adds itself to
 * its ItemGroup and reorders the members to follow groupOrder. groupOrder is loaded from
 * AppSettings when the class initialises and saved as a binary-encoded groups element whenever a
 * new name is placed or a move ends. A move starts with beginMove; handleKey then shifts the
 * moving group with UP and DOWN, ends it with FIRE, or swaps it with whichever other group
 * receives a key.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GroupItem extends MenuItem {

    /**
     * 0 puts a new name at the front of groupOrder, 1 before the first known group whose mode is
     * above 0, 2 at the end; any other value leaves the name out, so sortGroups sees index -1 and
     * moves it to the front.
     */
    public int insertMode = 1;

    public static ResourceStrings strings = ResourceStrings.getInstance();
    public static String allGroupsName = strings.getString(733);
    public static String specialGroupName = strings.getString(756);

    public static String rootGroupName = strings.getString(735);
    public ItemGroup menu = null;
    /**
     * Used as content by every group except the contacts group; the static block adds
     * allGroupsItem to it.
     */
    private static Panel rootMenu = null;

    public static MenuItem titleBar = new MenuItem(strings.getString(741));

    ///////////////////////////////////////
    /////   groupsByName, groupOrder    ///
    ///////////////////////////////////////

    public static Hashtable groupsByName = new Hashtable<String, GroupItem>();
	/**
	 * Group names in display order; indexes here, not member positions, decide where sortGroups
	 * puts each item.
	 */
	public static Vector groupOrder = new Vector<String>();
    public static GroupItem movingGroup = null;
    /** While set, entry updates leave the roster screen unpainted (ContactGroup, ActiveChatsGroup). */
    public static boolean updatesSuspended = false;
	public String groupName;
    public boolean pinned = false;
    public int moveColor = UiUtil.adjustBrightness(Theme.colorLightText, -50);
    public int moveHoverColor = UiUtil.adjustBrightness(Theme.colorLightText, -25);

    public static Panel allGroupsItem = null;


static {
    // Runs after the static fields declared above, so groupOrder already exists when loadGroups
    // fills it.
    loadGroups();
    rootMenu  = new Panel("");
    allGroupsItem = new Panel(strings.getString(37));
    rootMenu.setContent((Widget) allGroupsItem);
}

    /**
     * Rebuilds groupOrder from the setting saveGroups writes, keeping the first occurrence of each
     * name; a missing or empty setting leaves it empty.
     */
    private static void loadGroups() {
		groupOrder.removeAllElements();
		byte[] settings = AppSettings.getInstance().process(AppSettings.groupsPositionKey.getBytes());
		if (settings != null && settings.length > 0) {
			XmlNode groups = BinaryXmlCodec.fromBytes(settings);
			XmlNode[] children = groups.getChildren(null, "group");
			for (int i = 0; i < children.length; i++) {
				XmlNode group = children[i];
				String groupName = group.getChild(null, "name").getText();
				if (!groupOrder.contains(groupName)) {
					groupOrder.addElement(groupName);
				}
			}
		}
	}

    public GroupItem(String text, ItemGroup g, int insertMode) {
        super(text);
        this.insertMode = insertMode;
        // Pinned only when text is the very String object NotInRosterGroup.NAME, not merely equal
        // text.
        if (text == NotInRosterGroup.NAME) pinned = true;
        this.groupName = text;
        this.menu = g;
        if (!text.equals(MainScreen.contactsGroupName)) {
            this.setContent(rootMenu);
        }
        Font f = Theme.plainFont;
        this.font = Font.getFont(f.getFace(), Font.STYLE_BOLD, f.getSize());
        Vector phantoms = new Vector();
        // Registering first replaces any earlier item with the same name; the loop below only
        // looks up names already in groupOrder, so this item never finds itself.
        groupsByName.put(text, this);

        // Names loaded from settings keep their saved position; only a new name is inserted and
        // the order saved.
        if (!groupOrder.contains(text)) {
            if (insertMode == 2) {
                // append at the end
                groupOrder.addElement(text);
            } else {
                if (insertMode == 0) {
                    // insert at the front
                    groupOrder.insertElementAt(text, 0);
                } else {
                    if (insertMode == 1) {
                        // insert before the first group that is not placed at the top
                        int index = groupOrder.size();

                        // Example: order [root (mode 0), Friends (mode 1)] and a new Work with
                        // mode 1 gives index 1 and [root, Work, Friends]. Names without a
                        // registered item are skipped, so when none qualifies the name goes at the
                        // end.
                        for (int i = 0; i < groupOrder.size(); i++) {
                            GroupItem groupItem1;
                            if (((groupItem1 = getOrCreate((String)
                                    groupOrder.elementAt(i), g, false)) != null) 
                                    && groupItem1.insertMode > 0) {
                                index = i;
                                break;
                            }
                        }
                        groupOrder.insertElementAt(text, index);
                    }
                }
			}
			saveGroups();
		}
        g.addEntry(this, phantoms);
		sortGroups();
        adjustPinnedLayout();
    }
	
	/**
	 * Selected items paint bold with the pale hover colour; the old font and colour are restored
	 * afterwards, so the change lasts only for this paint.
	 */
	public final void paint(Graphics g, int width, int height) {
		int oldHoverColor = this.hoverColor;
		Font oldFont = this.font;
		if(this.selected) {
			this.font = Font.getFont(oldFont.getFace(), Font.STYLE_BOLD, oldFont.getSize());
			this.setHoverColor(Theme.colorPaleAlt);
		}

		super.paint(g, width, height);
		this.setHoverColor(oldHoverColor);
		this.font = oldFont;
	}

    public static void getAlignments() {
        specialGroupName = strings.getString(756);
        rootGroupName = strings.getString(735);
        titleBar.setText(strings.getString(741));
    }

    /**
     * Darkens both background colours by 13 for pinned items; each call darkens again, and the
     * constructor makes one call.
     */
    public final void adjustPinnedLayout() {
        if (pinned) {
            int cl = this.bgColor;
            int x = this.lowerBgColor;
            this.setBgColor(UiUtil.adjustBrightness(cl, -13));
            this.lowerBgColor = UiUtil.adjustBrightness(x, -13);
        }
    }

    /**
     * Writes each name as a group element with a name child, in order, under the key loadGroups
     * reads, so the two round-trip.
     */
    private static void saveGroups() {
		AppSettings.getInstance();
		XmlNode groups = new XmlNode("groups", "groups");
		Enumeration e = groupOrder.elements();
		while(e.hasMoreElements()) {
			String key = (String)e.nextElement();
			XmlNode group = groups.addChild(null,"group");
			group.addChild(null, "name").setText(key);
		}
		AppSettings.getInstance().setKey(AppSettings.groupsPositionKey.getBytes(), BinaryXmlCodec.toBytes(groups));

	}

    /**
     * Bubble sort: passes repeat, moving member i to i + 1 whenever its name comes later in
     * groupOrder than its neighbour's, until a pass changes nothing. Every member must be a
     * GroupItem. Example: order [A, B] with members [B, A] moves B to index 1, then a second pass
     * finds no change.
     */
    private void sortGroups() {
		boolean changed = true;
		while(changed == true)	{
			changed = false;
			Widget[] children = menu.getMembers();
			
			for(int i = 0; i < children.length - 1; i++) {
				if(groupOrder.indexOf(((GroupItem)children[i]).groupName) >
				groupOrder.indexOf(((GroupItem)children[i + 1]).groupName)) {
					
					menu.moveItem(i, i + 1);
					changed = true;
				}
			}
		}
	}
    /**
     * Moves this item to the end of the members and of groupOrder and makes it the single moving
     * group. The position and colours saved in tag are what endMove restores.
     */
    public final void beginMove() {
        menu.removeMember(this);
        menu.addMember(this);
        groupOrder.removeElement(groupName);
        groupOrder.addElement(groupName);
        movingGroup = this;
        tag = new int[] {lowerBgColor, lowerSelectionColor, getFgColor(), hoverColor};
        this.lowerBgColor = moveColor;
        this.lowerSelectionColor = moveColor;
        this.fgColor = moveColor;
        this.setHoverColor(moveHoverColor);
    }

    /**
     * Must follow beginMove, which fills tag with the four colours restored here in the same
     * order; the finished order is then saved.
     */
    public final void endMove() {
        setVisible(true);
        movingGroup = null;
        int[] old = (int[]) tag;
        this.lowerBgColor = old[0];
        this.lowerSelectionColor = old[1];
        this.fgColor = old[2];
        this.setHoverColor(old[3]);
        saveGroups();
    }

	public final boolean handleKey(int keyCode) {
		if(movingGroup == null) {
			return super.handleKey(keyCode);
		} else if(movingGroup != null && movingGroup != this) {
			Widget[] members = this.menu.getMembers();
			int targetIndex = 0;
			int movingIndex = 0;
			boolean savedFlag = updatesSuspended;
			updatesSuspended = true;

			int i;
			for(i = 0; i < members.length; ++i) {
				if(members[i] == this) {
					targetIndex = i;
				} else if(members[i] == movingGroup) {
					movingIndex = i;
				}
			}

			swapGroups(this.menu, movingIndex, targetIndex, false);
			movingGroup.endMove();
			this.menu.setSelectedIndex(-1);
			this.updateFocus(false);
			updatesSuspended = savedFlag;
			this.notifyParent();
			return true;
		} else {
			// Keys on the moving group itself are read as game actions and always consumed: UP and
			// DOWN swap with the neighbour, stopping at either end, and FIRE ends the move.
			keyCode = Device.getCanvas().getGameAction(keyCode);
			int i;
			Widget[] members;
			int index;
			switch(keyCode) {
			case Canvas.UP:
				members = this.menu.getMembers();
				index = 0;

				for(i = 0; i < members.length; ++i) {
					if(members[i] == this) {
						index = i;
						break;
					}
				}

				if(index > 0) {
					swapGroups(this.menu, index, index - 1, true);
				}
				break;
			case Canvas.DOWN:
				members = this.menu.getMembers();
				index = 0;

				for(i = 0; i < members.length; ++i) {
					if(members[i] == this) {
						index = i;
						break;
					}
				}

				if(index < this.menu.members.size() - 1) {
					swapGroups(this.menu, index, index + 1, true);
				}
				break;
			case Canvas.FIRE:
				this.endMove();
			}

			return true;
		}
	}

    /**
     * Swaps the two names in groupOrder and the two members in the menu. Without move, members
     * from..to inclusive are also marked visible, which happens only when from <= to.
     */
    private static void swapGroups(ItemGroup group, int from, int to, boolean move)
	{
		Widget[] members;
		GroupItem first = (GroupItem)(members = group.getMembers())[from];
		GroupItem second = (GroupItem)members[to];
		// Both names must be in groupOrder, since a missing one gives -1 to setElementAt. Example:
		// order [A, B, C], swapping A and C, gives [C, B, A].
		int firstIndex = groupOrder.indexOf(first.groupName);
		int secondIndex = groupOrder.indexOf(second.groupName);
		groupOrder.setElementAt(second.groupName, firstIndex);
		groupOrder.setElementAt(first.groupName, secondIndex);
		if (move)
		{
			group.moveItem(from, to);
		}
		else
		{
			group.moveItem(from, to);
			for (int i = from; i <= to; ++i)
			{
				members[i].setVisible(true);
			}
		}
	}

    /**
     * Builds a text panel 10 pixels in from the left at this group's content origin, 20 pixels
     * narrower than the canvas, under the shared titleBar, and registers it with the main screen.
     */
    public Panel buildMenu() {
        titleBar.setText(strings.getString(741));
        Panel panel = UiUtil.createText(strings.getString(15), 10, this.getContent().originY, Device.getCanvas().getWidth() - 20, titleBar);
        MainScreen.getInstance().addSubPanel(panel);
        return panel;
    }

    /**
     * Maps the all-groups alias first. With create false, an unknown name returns null. The
     * special names are matched by reference, so only the same String objects as the constants
     * choose root/contacts (front), the NotInRosterGroup name (end) or the special group. The new
     * item registers itself in its constructor.
     */
    public static GroupItem getOrCreate(String name, ItemGroup group, boolean create) {
		if(name.equals(Roster.allGroupsAlias)) {
			name = allGroupsName;
		}

        GroupItem item = (GroupItem) groupsByName.get(name);
		if(item == null && create) {
            if (name == rootGroupName) {
                item = new ContactGroup(rootGroupName, group, 0);
            } else if (name == MainScreen.contactsGroupName) {
                item = new ActiveChatsGroup(group);
            } else if (name == NotInRosterGroup.NAME) {
                item = new ContactGroup(name, group, 2);
            } else if (name == specialGroupName) {
                item = new TransportGroup(group);
            } else {
				// Ordinary names get mode 1, so they are placed before the first existing group
				// with a nonzero mode.
				item = new ContactGroup(name, group, 1);
			}
		}

		return item;
	}
}
