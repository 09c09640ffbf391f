package norveto.main.main.misc;

/** The bedside screens' name for evvavik.com.nfc.Helper: one class serves both trees. */
public class Helper extends evvavik.com.nfc.Helper {
}
