package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * Special case for creation of delta capacity routine: any existing delta capacity
 * routines on the client are cleared before the new one is created.
 */
public class CreateDeltaCapacityRoutine extends CreateCapacityRoutine {

	
	public CreateDeltaCapacityRoutine()
	{
		super("GuiCreateDeltaCapacityRoutine");
	}
	
	@Override
	protected String getResourcePropertyName(AuroraMessage msg) {
	
		// The property name is fixed, whatever the message holds.
		return "delta capacity plan";
	}

	@Override
	protected String getDomainInsertMsg() {
		return "DomainInsertDeltaCapacityRoutine";
	}

	/**
	 * Override fire in order to delete any existing delta plans for this client.
	 * This will ensure that the only delta capacity plan after import is the one
	 * we're about to create.
	 */
	@Override
	public void fire(RuleActionHandler rah, AuroraMessage msg)
			throws DomainException {
		
		// Find and clear (delete) all existing delta plans for the client
		Identifier clientRsrc = (Identifier)msg.getField("client");
		
		// The returned list is cleared in place, so existing delta plans on the client are dropped
		// before the new one is created; a null list means none exist.
		@SuppressWarnings("unchecked")
		List<Identifier> capRoutines = 
			(List<Identifier>)rah.getPropertyValueMultiple(clientRsrc, 
					getResourcePropertyName(msg), false);
		if(capRoutines != null){
			capRoutines.clear();
		}
		
		// Runs after the clearing so the newly created plan is never among those removed.
		super.fire(rah, msg);
	}
}
