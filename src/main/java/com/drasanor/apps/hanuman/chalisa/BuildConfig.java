package com.drasanor.apps.hanuman.chalisa;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
