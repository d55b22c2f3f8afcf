package com.pridatec.filedivers;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
