package com.drarator.aurora.ui.plugins.gantt.logic;

/**
 * Used to determine whether Gantt job intervals are determined by the Gantt model, or 
 * as a subset of Gantt summaries  
 */
public enum SummarizedJobDisplayMode {

	// do not present the job-level intervals by themselves, rather, only as summarization 
	//	of other intervals (data-blocks)
	SHOW_ALL,
	// as with SHOW_ALL, but only summarize selected summarization categories
	SHOW_SELECTED,
	// "native" option: show summarized jobs only if there is no more detailed information
	//	(data-blocks)
	SHOW_NONE
}
