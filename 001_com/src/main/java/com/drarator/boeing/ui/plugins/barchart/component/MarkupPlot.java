package com.drarator.boeing.ui.plugins.barchart.component;

/**
 * Interface for plots which support both detailed markup rows for resources and the
 * markup panel composed of rows.
 */
public interface MarkupPlot {
	/**
	 * @return True if the plot supports detailed markup row headers
	 */
	boolean detailedRowHeaderIsSupported(); 
	/**
	 * @return If detailed markup row headers are supported, tells whether they're currently set to show
	 */
	boolean isShowDetailedRowHeader();
	/**
	 * If detailed markup row headers are supported, set whether they are to show
	 * @param showDetailedRowHeader Whether to show detailed row headers
	 */
	void setShowDetailedRowHeader(boolean showDetailedRowHeader);
	
	/**
	 * @return True if the plot supports the markup panel composed of rows entirely
	 */
	boolean markupPanelIsSupported();
	/**
	 * @return If the markup header is supported, tells whether it is to show
	 */
	boolean isShowMarkupPanel();
	/**
	 * If the markup panel is supported, set whether it is to show
	 * @param showMarkupPanel Whether to show the markup panel
	 */
	void setShowMarkupPanel(boolean showMarkupPanel);
	
	/**
	 * @return The markup panel, so that the plugin can save its state
	 */
	MarkupOnlyPlotPanel getMarkupHeader();
}
