/*
 * Receives each ArrangeEvent an arranger fires to report progress.
 */
package com.drarator.aurora.ui.view.arrangement;

public interface ArrangeListener 
{
	
	public void arrangeUpdate(ArrangeEvent event);
	
}
