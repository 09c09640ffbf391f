package evvavik;

/**
 * Glucose meter state reported in a DATA_0 reply.
 */
public enum BLOOD_STATUS
{
	WAIT,
}
