package teldero.popular.ringtones;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
