package com.fennonor.cardtoon.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
