package unnamed;

/**
 * The roster group that lists the transports (gateways) of the account.
 */
public final class SpecialGroupItem extends ChatRoom {

	public SpecialGroupItem(ItemGroup group) {
		super(GroupItem.specialGroupName, group, 1);
	}
}
