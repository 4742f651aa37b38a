package com.drarator.aurora.ui.plugins.plot.logic;

/**
 * Represents a range of display positions.
 */
public class ScreenRange {
	/**
	 * Start and size are stored as given; nothing checks that the size is non-negative.
	 */
	int _start;
	int _size;
	
	public ScreenRange(int start, int size) {
		_size = size;
		_start = start;
	}

	/**
	 * Gets the number of display positions in this range.
	 */
	public int getSize() { return _size; }
	
	/**
	 * Sets the number of display positions in this range.
	 */
	public void setSize(int size) { _size = size; }
	
	/**
	 * Gets the primary axis location at which this range starts.
	 */
	public int getStart() { return _start; }
	
	/**
	 * Sets the primary axis location at which this range starts.
	 */
	public void setStart(int start) { _start = start; }
}
