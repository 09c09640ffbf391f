package norveto.main.main.nfc;

import android.content.Context;
import android.nfc.Tag;

/**
 * A tag reader of the bedside screen: foreground dispatch on and off for an activity, and the
 * exchanges with one tag. KjNfc talks ISO-DEP, StNfc NFC-V.
 */
public interface NfcInterface {

    /** Turns foreground dispatch on for the activity given as context (onResume). */
    void prepare(Context context);

    /** Turns foreground dispatch off again (onPause). */
    void consume(Context context);

    /** True when the tag answers the reader's check. */
    boolean checkDevice(Tag tag);

    /** The chip's id bytes; null when the tag gave no proper answer. */
    byte[] chipId(Tag tag);

    /** offset bytes from relativeAddr on; null when any part of the read fails. */
    byte[] chunkRead(Tag tag, int relativeAddr, int offset);

    /** Writes data from relativeAddr on; false when any part of the write fails. */
    boolean chunkWrite(Tag tag, int relativeAddr, byte[] data);
}
