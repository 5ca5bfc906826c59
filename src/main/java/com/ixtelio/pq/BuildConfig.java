package com.ixtelio.pq;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
