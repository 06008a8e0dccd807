package org.ralsaro.sjecl.anfeng;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
