package com.iflytek.zxdgapptrial;

public final class BuildConfig {

    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
