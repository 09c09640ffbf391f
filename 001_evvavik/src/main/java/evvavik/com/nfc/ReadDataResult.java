package evvavik.com.nfc;

/** Outcome of a memory read: an NFCV ordinal (0 until set) and whether to speak it. */
public class ReadDataResult {
    private int result;
    private boolean speak;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public boolean isSpeak() {
        return speak;
    }

    public void setSpeak(boolean speak) {
        this.speak = speak;
    }
}
