/*
 * Names the message types of the compound edit exchange: start, progress, a completion request,
 * and the reply to that completion.
 */
package com.drarator.aurora.util.datachange;

public interface CompoundEditMessages {

    public static final String START_COMPOUND_EDIT_MSG = "StartCompoundEdit";
    public static final String COMPOUND_EDIT_PROGRESS_MSG = "CompoundEditProgress";	

    public static final String COMPLETE_COMPOUND_EDIT_MSG = "CompleteCompoundEdit";
    public static final String RESPOND_COMPOUND_EDIT_MSG = "RespondCompoundEditComplete";
}
