package com.drarator.aurora.util;

/**
 * installHack is an empty method, so callers can invoke it with no effect.
 */
public class RolloverToolbarHack {

	// Currently does nothing.
	public static void installHack() {
	}
}
