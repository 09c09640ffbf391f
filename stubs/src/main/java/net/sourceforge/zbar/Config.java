// Stand-in for ZBar (not served here): scanner configuration keys.
package net.sourceforge.zbar;

public class Config {
    /** Scan rows (horizontal bars read left to right); 0 turns row scanning off. */
    public static final int X_DENSITY = 0x100;
    /** Scan columns (bars turned a quarter); 0 turns column scanning off. */
    public static final int Y_DENSITY = 0x101;

    private Config() {
    }
}
