package evvavik;

/**
 * Slots of a DTT audio frame; the ordinal is the slot in the 12-entry receive buffer. Slots 2 to 4
 * carry the fixed marker 1, 0, 0.
 */
public enum RecFrameDtt
{
	START,
	TYPE,
	MARK_1,
	MARK_2,
	MARK_3,
	LCD_1,
	LCD_2,
	LCD_3,
	LCD_4,
	INFO,
	LCD_HI,
	END,
}
