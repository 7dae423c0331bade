/*
 * Keeps one process-wide pair of transition ids; clear puts both back to 1.
 */
package com.fennonor.app.helper;

/**
 * A pending activity transition (anim resource ids). 1 means none is set.
 */
public class AnimCommon {

	public static int in = 1;
	public static int out = 1;

	public static void clear() {
		in = 1;
		out = 1;
	}
}
