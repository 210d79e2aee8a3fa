package com.dratalor.sgsr;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
