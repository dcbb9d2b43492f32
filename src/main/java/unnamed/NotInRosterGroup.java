package unnamed;

/**
 * Names the roster group of contacts that are not in the roster; GroupItem pins it to the end
 * of the group order.
 */
public final class NotInRosterGroup {
	public static String NAME = ResourceStrings.getInstance().getString(734);
}
