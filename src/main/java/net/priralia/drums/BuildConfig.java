package net.priralia.drums;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
