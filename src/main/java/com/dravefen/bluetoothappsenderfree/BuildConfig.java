package com.dravefen.bluetoothappsenderfree;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
