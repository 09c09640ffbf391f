package evvavik;

/**
 * Slots of an audio frame: the start symbol, the type digit, three value digits (hundreds, tens,
 * units) and the end symbol. The ordinal is also the slot in the receive buffer.
 */
public enum FRAME
{
	START,
	TYPE,
	DATA_100,
	DATA_10,
	DATA_1,
	END,
}
