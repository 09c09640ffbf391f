package evvavik;

/**
 * Message.what codes sent from the services and decoders to the activity.
 */
public enum MSG
{
	REG,
	DETECT,
	ECODER,
	VOICE,
	TIMER,
	AUDIO,
	NETWORK,
	BLE_DEVICE,
}
