package com.pelbera.arabic.translator;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
