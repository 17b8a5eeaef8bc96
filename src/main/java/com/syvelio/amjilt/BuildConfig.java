package com.syvelio.amjilt;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
