package evvavik;

/**
 * Field type of a decoded audio frame. Ordinals 0 to 10 are the type digit the device sends
 * (DATA_0 is the running cuff pressure); the decoders pass it on as Message.arg1.
 */
public enum DTYPE
{
	DATA_0,
	DATA,
	DATA_1,
	DATA_2,
	DATA_3,
	ERROR,
	MONTH,
	DAY,
	HOUR,
	MIN,
	CHECKSUM,
	HEARTBEAT,
	SELF_DETECTION,
}
