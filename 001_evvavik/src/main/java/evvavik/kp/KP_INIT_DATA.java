package evvavik.kp;

public interface KP_INIT_DATA {
    // Setting sequences for a KP tag. Each ends with a code-98 command, whose reply moves the
    // reader to the next sequence (alarm, then time, then pressure reading).
    int[][] alarm = {{98, 0x100}};
    int[][] time = {{98, 0x100}};
}
