package evvavik.com.nfc;

/**
 * The phone IMEI a key stores at block 48: KeyInfo.setIMEINumber packs it two decimal digits a
 * byte, high nibble first, and the two blocks read back hold 16 digits after the status byte.
 */
public class IMEIInfo {
    /** An IMEI has 15 digits; the 16th nibble is the zero pad of the odd length. */
    private static final int IMEI_DIGITS = 15;

    private String IMEI_Str = "";

    /** resp: a two-block read answer; a non-zero status leaves the IMEI empty. */
    public IMEIInfo(byte[] resp) {
        if (resp[0] != 0x00)
            return;
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < resp.length && sb.length() < IMEI_DIGITS; i++) {
            sb.append(Character.forDigit((resp[i] >> 4) & 0x0F, 16));
            if (sb.length() < IMEI_DIGITS)
                sb.append(Character.forDigit(resp[i] & 0x0F, 16));
        }
        IMEI_Str = sb.toString();
    }

    public String getIMEI_Str() {
        return IMEI_Str;
    }
}
