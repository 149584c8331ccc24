package com.prisavel;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
