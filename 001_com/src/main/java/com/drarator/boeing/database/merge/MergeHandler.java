package com.drarator.boeing.database.merge;

/**
 * Common interface to various merge handlers that attempt the same
 * general task (merge specified files) while giving others guarantees about
 * coordinated messaging strategies.
 */
public interface MergeHandler {
	/**
	 * Merge request message name and its parameters.<br>
	 * <br>If user does not cancel the operation, will eventually finish
	 * by sending a DomainReplyMergeFromDB message.
	 */
	public static final String 
		GUI_MERGE_FROM_DB = "GuiMergeFromDB",
		MERGE_AND_SAVE_PARAM = "mergeAndSave",
		SEND_BPL_ON_SAVE_COMPLETION = "send BPL when done",
		SEND_TO_JSS_ON_SAVE_COMPLETION = "send to JSS when done";
	
	/**
	 * Merge reply and follow-up message names and fields.
	 */
	public static final String 
		DOMAIN_REPLY_MERGE_FROM_DB = "DomainReplyMergeFromDB",
		DOMAIN_QUERY_UNMATCHED_ELEMENTS = "DomainQueryUnmatchedElements",
		GUI_REPLY_UNMATCHED_ELEMENTS = "GuiReplyUnmatchedElements",
		START_PROPERTY_TRANSFER = "StartMergePropertyTransfer",
		COMPLETE_PROPERTY_TRANSFER = "CompleteMergePropertyTransfer",
		DOMAIN_QUERY_MOVED_ELEMENTS = "DomainQueryMovedElements",
		GUI_REPLY_MOVED_ELEMENTS = "GuiReplyMovedElements",
		MOVE_ELEMENTS_COMPLETE = "MoveElementsComplete",
		DOMAIN_QUERY_DELETED_ELEMENTS = "DomainQueryDeletedElements",
		GUI_REPLY_DELETED_ELEMENTS = "GuiReplyDeletedElements",
		DOMAIN_QUERY_VEL_AUTH_ASSIGNMENTS = "DomainQueryVelAuthAssignments",
		GUI_REPLY_VEL_AUTH_ASSIGNMENTS = "GuiReplyVelAuthAssignments",
		UNMATCHED_JOBS_FIELD = "unmatchedJobs",
		ACTIVITY_HISTORY_FIELD = "activityHistoryField",
		IGNORE_JOBS_FIELD = "ignoreJobsField",
		SEND_RESPONSE_FIELD = "sendResponseField",
		ACTIVITY_MOVE_RESULTS_FIELD = "activityMoveResultsField",
		ACTIVITY_DELETE_RESULTS_FIELD = "activityDeleteResultsField",
		VELOCITY_AUTHORITY_DATA_FIELD = "velocityAuthorityDataField",
		UNMATCHED_PAIRS_FIELD = "unmatchedPairs";
}
