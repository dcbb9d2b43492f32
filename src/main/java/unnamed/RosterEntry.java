package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A roster entry row: an icon column sized to its image and the name beside it. All entries
 * share mainMenu as content, which marks them as having actions; buildLayout makes the panel of
 * actions (body) that the roster screen shows for the focused entry.
 */
public abstract class RosterEntry extends HorizontalContainer {
	public static ResourceStrings resources = ResourceStrings.getInstance();
	public static Panel mainMenu = new Panel(resources.getString(37));
	/** gives the presence icons */
	public static Dispatcher dispatcher = Dispatcher.getInstance();

	public TextItem iconItem = new TextItem((Image) null);
	public TextItem nameItem = new TextItem("");

	/** the panel of actions buildLayout made last, and its list of resources, if any */
	public Panel body;
	public ItemGroup group;
	public Vector entries;
	public TextItem item;

	public RosterEntry() {
		super(2);
		this.focusable = true;
		addItem(iconItem, 0, 0, 0);
		addItem(nameItem, 1, 100, 1);
		setContent(mainMenu);
	}

	public abstract void buildLayout();
}
