package evvavik;

/**
 * Voice languages; the ordinal is stored per user and indexes the country arrays.
 */
public enum LANGUAGE
{
	ENIGISH,
	CHINESE,
	DEUTSCH,
	FRANCE,
	SPANISH,
	OTHER,
}
