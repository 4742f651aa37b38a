/*
 * Mutable run settings: series length defaults to 1, period to 10.
 */
package com.drarator.boeing.ui.view.multirun;

public class MultiLineSchedulingRunState {
	public int _seriesLength;
	public int _period;
	
	public MultiLineSchedulingRunState() {
		_seriesLength = 1;
		_period = 10;
	}
}
