/*
 * Callback interface whose one method receives reported output text.
 */
package com.drarator.aurora.util.timer;

public interface TimerListener {
	public void reportOutput(String str);
	
}
