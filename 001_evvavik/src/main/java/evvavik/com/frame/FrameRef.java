package evvavik.com.frame;

/**
 * Background anchor points in design pixels (480x800 portrait, 800x480 landscape), indexed by
 * orientation (0 portrait, 1 landscape) and anchor: 0 the background origin, 1 the function bar,
 * 2 the content origin, 3 the far corner of the content area.
 */
public interface FrameRef {
    int[][][] BackGroundWH = {
            {{0, 0}, {20, 92}, {0, 155}, {480, 721}},
            {{0, 0}, {4, 87}, {76, 87}, {714, 480}}
    };
}
