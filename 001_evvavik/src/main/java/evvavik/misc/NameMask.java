package evvavik.misc;

/**
 * A name with its middle hidden for display: the first and the last character stay, the ones
 * between become '*', e.g. "王小明" shows "王*明". A two-character name keeps the first and stars
 * the second ("王明" shows "王*"); one character or none is shown as it is.
 */
public class NameMask {
    private final String mMasked;

    public NameMask(String name) {
        if (name == null) {
            mMasked = "";
        } else if (name.length() < 2) {
            mMasked = name;
        } else if (name.length() == 2) {
            mMasked = name.charAt(0) + "*";
        } else {
            StringBuilder sb = new StringBuilder().append(name.charAt(0));
            for (int i = 1; i < name.length() - 1; i++) {
                sb.append('*');
            }
            mMasked = sb.append(name.charAt(name.length() - 1)).toString();
        }
    }

    @Override
    public String toString() {
        return mMasked;
    }
}
