package com.velmerix.illusion;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
