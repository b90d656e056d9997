package com.my.wisdomcity.haoche;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
