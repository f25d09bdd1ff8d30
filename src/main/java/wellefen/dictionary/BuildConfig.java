package wellefen.dictionary;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
