package evvavik.com.nfc;

/**
 * A tag left the field during a read, or answered a read with success but not the data asked
 * for. Unchecked: readers catch it beside NullPointerException and report a retry.
 */
public class UnexpectedNfcException extends RuntimeException {
    public UnexpectedNfcException(String message) {
        super(message);
    }

    public UnexpectedNfcException(String message, Throwable cause) {
        super(message, cause);
    }
}
