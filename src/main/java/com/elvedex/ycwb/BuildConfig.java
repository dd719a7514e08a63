package com.elvedex.ycwb;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
