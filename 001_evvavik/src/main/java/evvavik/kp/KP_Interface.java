package evvavik.kp;

public interface KP_Interface {
    // Reads of the ten KP tag fields 80 to 89, sent in order; each reply carries the field code and
    // its value (80 and 86 are check values, 81 systolic, 82 diastolic, 84 pulse, 88 IPD, and in a
    // memory record 83 day, 85 hour, 87 minute, 89 month).
    int[][] readata = {
            {80, 0x100}, {81, 0x100}, {82, 0x100}, {83, 0x100}, {84, 0x100},
            {85, 0x100}, {86, 0x100}, {87, 0x100}, {88, 0x100}, {89, 0x100}
    };
}
