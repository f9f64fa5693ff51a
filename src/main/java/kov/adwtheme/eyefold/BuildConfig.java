package kov.adwtheme.eyefold;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
