package net.torsano.starfall;

public final class BuildConfig
{

	public static final boolean DEBUG = true;
}
