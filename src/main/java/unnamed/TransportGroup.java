package unnamed;

/**
 * The roster group that lists the transports (gateways) of the account.
 */
public final class TransportGroup extends ContactGroup {

	public TransportGroup(ItemGroup group) {
		super(GroupItem.specialGroupName, group, 1);
	}
}
