package evvavik.ui.transfer;

/**
 * The KIDENY settings page of a KP: the RID (POP.KIDENY_RID) of the user.
 */
public class KpKidenyTransfer extends KpTransfer {

	@Override
	protected INIT_ITEM[] rows() {
		return new INIT_ITEM[]{ INIT_ITEM.KIDENY_RID };
	}
}
