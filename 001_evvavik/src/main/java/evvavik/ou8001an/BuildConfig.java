package evvavik.ou8001an;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
