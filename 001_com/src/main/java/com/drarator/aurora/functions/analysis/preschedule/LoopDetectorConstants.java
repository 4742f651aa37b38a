package com.drarator.aurora.functions.analysis.preschedule;

/**
 * Constants used for the various parts of the loop detector
 * 
 */
public interface LoopDetectorConstants {
	/**
	 * Message name for calling loop detector 
	 */
	static final String CHECK_LOOPS_MSG = "CheckForLoops";
	/**
	 * Parameter used to pass an Collection<Identifier> of activities to check in the {@link #CHECK_LOOPS_MSG} message
	 */
	static final String ACTIVITIES_PARAM = "activities";
	/**
	 * Parameter used to pass an Collection<Identifier> of constraints to check in the {@link #CHECK_LOOPS_MSG} message
	 */
	static final String CONSTRAINTS_PARAM = "constraints";
	/**
	 * Parameter used to pass a boolean flag to the {@link #CHECK_LOOPS_MSG} message telling whether or not 
	 * to collect concurrent jobs or simply return separate jobs.
	 */
	static final String COLLECT_CONCURRENT_JOBS_PARAM = "collect concurrent jobs";
	/**
	 * Parameter used to pass a boolean flag to the {@link #CHECK_LOOPS_MSG} message telling whether or not 
	 * to include concurrent constraints in loop analysis
	 */
	static final String INCLUDE_UNUSUAL_CONSTRAINTS_PARAM = "include concurrent constraints";
	/**
	 * Parameter used to pass a boolean flag to the {@link #CHECK_LOOPS_MSG} message telling whether or not 
	 * to include offset constraints in loop analysis
	 */
	static final String INCLUDE_OFFSET_CONSTRAINTS_PARAM = "include offset constraints";
	/**
	 * Message name for returning loop detector results 
	 */
	static final String LOOP_CHECK_COMPLETE_MSG = "LoopCheckComplete";
	/**
	 * Parameter used in the {@link #LOOP_CHECK_COMPLETE_MSG} message to determine if an error occurred
	 */
	static final String ERROR_OCCURRED_PARAM = "error occurred?";
	/**
	 *Parameter used in the {@link #LOOP_CHECK_COMPLETE_MSG} message
	 */
	static final String LOOPS_EXIST_PARAM  = "loops exist?";
	/**
	 * Parameter used in the {@link #LOOP_CHECK_COMPLETE_MSG} message
	 */
	static final String WARNING_LOOPS_EXIST_PARAM = "warning loops exist?";
	/**
	 *Parameter used in the {@link #LOOP_CHECK_COMPLETE_MSG} message
	 */
	static final String LOOP_LIST_PARAM = "loop lists";
	/**
	 * Parameter used in the {@link #LOOP_CHECK_COMPLETE_MSG} message
	 */
	static final String WARNING_LOOP_LIST_PARAM = "warning loop lists";
	/**
	 * Parameter used in the {@link #LOOP_CHECK_COMPLETE_MSG} message
	 */
	static final String UNCLASSIFIED_ACTIVITIES_PARAM = "unclassified activities";
}
