/*
 * Joins BasicAPP's static layout tables and audio helpers with ProductRef.OU8001AN.
 */
package evvavik.com.mainpage;

public class APP extends BasicAPP implements ProductRef.OU8001AN {
}
