package garnovio.android.fce;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
