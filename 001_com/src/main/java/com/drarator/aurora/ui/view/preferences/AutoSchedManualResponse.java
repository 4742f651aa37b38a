package com.drarator.aurora.ui.view.preferences;

/**
 * Override the method that waits for user responses on manual edits.
 * Instead, choose that the user wants to keep manual edits and send the scheduling message,
 * every time.
 */

public class AutoSchedManualResponse extends ManualSchedUserResponse {

	@Override
	protected String getManualEditResponseChoice() {
		return SCHED_AROUND_EDITS;
	}

}
