package evvavik;

/**
 * Commands for the key lock; the ordinal is the byte written to the key. Values below INITIALIZE
 * carry no command, and the lock tasks match INITIALIZE (2), OPEN (4) and CLOSE (5) by number.
 */
public enum LOCK_CMDSET
{
	NULL,
	IDLE,
	INITIALIZE,
	ENU1SETTING,
	OPEN,
	CLOSE,
	ENU2SETTING,
}
