package com.mivevel.ibb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
