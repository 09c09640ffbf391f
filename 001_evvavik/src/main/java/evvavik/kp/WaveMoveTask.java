package evvavik.kp;

/**
 * Wave animation state of the KP measure screen. waveLoop is true while a measurement runs:
 * starting one sets it, and the stop button, the end of a measurement or the no-data popup clear
 * it.
 */
public class WaveMoveTask {
	public static boolean waveLoop = false;
}
