/*
 * A DurationPropertyFn subtype that adds or overrides nothing.
 */
package com.drarator.aurora.ui.plugins.plot.function;

public class PerBlockDurationPropertyFn extends DurationPropertyFn {
	
}
