package com.drarator.aurora.util.datachange;

import com.drarator.aurora.messaging.AuroraMessage;

public interface CompoundEditListener {

	/**
	 * Called on the hub's listeners when a compound edit begins.
	 */
	public void compoundEditStarting();
	
	// forceAbsoluteCompletion asks for the compound edit to be treated as complete
	// regardless of any nesting.
	public void compoundEditCompleted(AuroraMessage msg, boolean forceAbsoluteCompletion);
}
