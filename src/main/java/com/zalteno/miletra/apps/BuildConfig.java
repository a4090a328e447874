package com.zalteno.miletra.apps;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
