package com.ch.map1;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
