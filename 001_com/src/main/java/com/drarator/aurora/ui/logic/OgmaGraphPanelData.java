package com.drarator.aurora.ui.logic;

import com.drarator.aurora.ui.view.trees.AuroraDropHandler;
import com.drarator.aurora.util.datachange.DataChangeListener;

/**
 * Data source for a graph panel that may accept drops and reports changes to listeners.
 */
public interface OgmaGraphPanelData {

	boolean isDropTarget();
	
	AuroraDropHandler getDropHandler();

	/**
	 * Register for notification of data change events
	 * @param listener
	 */
	void addDataChangeListener(DataChangeListener listener);
}
