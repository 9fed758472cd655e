package com.norrotra.sxlxwx;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
