package com.melsadex.join.homed.mobile.dezhou;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
