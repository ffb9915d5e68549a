package com.cynovia.spinningbike;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
