package evvavik;

/**
 * Trend grouping kept as an ordinal in ProductRef.modeShow: every record, one point per day, or
 * the latest point per day.
 */
public enum TRENDMODE
{
	TIME,
	DAY,
	HOUR,
}
