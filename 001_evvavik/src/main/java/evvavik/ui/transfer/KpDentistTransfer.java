package evvavik.ui.transfer;

/**
 * The DENTIST settings page of a KP: the length of the timer (POP.DENTIST_TIME), in minutes.
 */
public class KpDentistTransfer extends KpTransfer {

	@Override
	protected INIT_ITEM[] rows() {
		return new INIT_ITEM[]{ INIT_ITEM.DENTIST_TIME };
	}
}
