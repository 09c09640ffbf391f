package evvavik;

/**
 * Outcome of a BLE read task that did not finish normally.
 */
public enum TASK_RESULT
{
	TIMEOUT_AND_RECONNECT,
}
