/*
 * Two plain constants, LINE and BAR, with no fields or methods.
 */
package evvavik;

public enum TREND_TYPE
{
	LINE,
	BAR,
}
