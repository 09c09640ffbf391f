package evvavik.com.nfc;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A tiny ISO 15693 tag for tests: an ST M24LR04E (IC code 0x5A, 128 blocks of 4 bytes) that
 * answers Get System Info without the protocol extension only, reads and writes blocks, refuses
 * a multiple-block read that crosses a 32-block sector, and takes any password. Install it
 * with @Config(shadows = FakeNfcV.Shadow.class).
 */
public class FakeNfcV {
    static FakeNfcV current;

    final byte[] memory = new byte[128 * 4];
    int requests;
    /** Error code every read answers with, 0 for none. */
    byte refuseReads;
    boolean lost;

    public Tag tag() {
        current = this;
        return Tag.createMockTag(new byte[]{1, 2, 3, 4, 5, 0x5A, 0x02, (byte) 0xE0},
                new int[]{TagTechnology.NFC_V}, new Bundle[]{new Bundle()}, 0);
    }

    byte[] answer(byte[] frame) throws TagLostException {
        requests++;
        if (lost)
            throw new TagLostException();
        boolean extension = (frame[0] & 0x08) != 0;
        switch (frame[1]) {
            case 0x2B:
                if (extension)
                    return new byte[]{0x01, 0x03};
                return new byte[]{0x00, 0x0F, 1, 2, 3, 4, 5, 0x5A, 0x02, (byte) 0xE0, 0x00, 0x00, 127, 0x03, 0x5A};
            case 0x20:
                return refuseReads != 0 ? new byte[]{0x01, refuseReads} : read(frame[2] & 0xFF, 1);
            case 0x23: {
                int first = frame[2] & 0xFF, n = (frame[3] & 0xFF) + 1;
                if (refuseReads != 0)
                    return new byte[]{0x01, refuseReads};
                if (first / 32 != (first + n - 1) / 32)
                    return new byte[]{0x01, 0x10};
                return read(first, n);
            }
            case 0x21:
                System.arraycopy(frame, 3, memory, (frame[2] & 0xFF) * 4, 4);
                return new byte[]{0x00};
            default:
                return new byte[]{0x00};
        }
    }

    private byte[] read(int first, int n) {
        byte[] a = new byte[1 + n * 4];
        System.arraycopy(memory, first * 4, a, 1, n * 4);
        return a;
    }

    @Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
    public static class Shadow {
        @Implementation
        protected void connect() {
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected byte[] transceive(byte[] data, boolean raw) throws TagLostException {
            return current.answer(data);
        }
    }
}
