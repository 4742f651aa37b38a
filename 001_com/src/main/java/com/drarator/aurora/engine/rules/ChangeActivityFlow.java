package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.filing.fileimport.ActivityMovementUtilities;
import com.drarator.boeing.filing.fileimport.GenericModelDataWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * updates an activity as needed when the activity has been moved to a new corralling segment
 * will send the parent cs as well so that that can be added
 */
public class ChangeActivityFlow extends MessageRule {

	public static final String TRIGGER_MSG = "GuiChangeActivityFlow";				//trigger message name
	public static final String TARGET_PARAM = "actId";						//parameter specifies activity targeted
	public static final String OLD_FLOW_ID = "oldParentId";
	public static final String NEW_FLOW_ID = "newParentId";
	
	/**
	 * does nothing but call the parent constructor
	 */
	public ChangeActivityFlow() {
		super(TRIGGER_MSG);
	}

	/**
	 * changes what flow the activity falls under and forwards that change to the application
	 */
	public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException {
		
		/** Id number of activity to remove from flow in incoming message */
		Identifier activityId = (Identifier)msg.getField(TARGET_PARAM);
		
		/** Id of old flow to remove activity from*/
		Identifier oldParentId = (Identifier)msg.getField(OLD_FLOW_ID);
		
		/** Id of flow to add activity to */
		Identifier newParentId = (Identifier)msg.getField(NEW_FLOW_ID);
		
		String newParentCs = (String)msg.getField("newParentCs");
		
		// The old flow defaults to the activity's current flow when the message does not name it.
		if(oldParentId == null) {
			oldParentId = (Identifier)rah.getPropertyValueSingle(activityId, "flow");
		}
		
		/** model data wrapper */
		GenericModelDataWrapper model = new GenericModelDataWrapper((SchedulingRuleActionHandler) rah);
		
		/** target flow */
		Flow targetFlow = (Flow)model.getElement(newParentId);
		
		/** tries to change the activity flow like normal */
		boolean result = ActivityMovementUtilities.moveActivityToFlow(activityId, targetFlow, model);
		
		// On a failed direct move, the move is retried through the corralling segment, which also
		// picks the actual old and new flows.
		if(!result) {
		
			/** pair where the two flows are respectively set to be changed */
			Pair<Identifier, Identifier> sourceTargetFlowsOut = new Pair<>(null, null);
			
			/** otherwise, try moving it by its corralling segment */
			result = ActivityMovementUtilities.moveActivityToCs(activityId, newParentCs, model, sourceTargetFlowsOut);
			
			/** if it again failed to find an appropriate path, then return */
			if(!result)
				return;
			
			/** otherwise, set the old and new parent IDs to be these found values */
			oldParentId = sourceTargetFlowsOut.getFirst();
			// Later messages use the flows found here, not those in the incoming message.
			newParentId = sourceTargetFlowsOut.getSecond();
		}
		
		// now, change through that flow
		IntermediateActivityLayerManager.getIntermediateActivityLayerManager()
				.changeActivityFlow((SchedulingRuleActionHandler)rah, activityId, oldParentId, newParentId);
		
		/** map of all key-value pairs for the message to be sent */
		Map<String, Object> fieldMap = new HashMap<String, Object>();
		fieldMap.put(TARGET_PARAM, activityId);
		fieldMap.put(OLD_FLOW_ID, oldParentId);
		fieldMap.put(NEW_FLOW_ID, newParentId);
		
		// The aurora message and the app message are sent only after the layer manager has applied
		// the change.
		rah.sendAuroraMessage("DomainChangeActivityFlow", fieldMap);
		
		// A new map is used so that the app message carries no old flow ID.
		fieldMap = new HashMap<String, Object>();
		fieldMap.put(TARGET_PARAM, activityId);
		fieldMap.put(NEW_FLOW_ID, newParentId);
		fieldMap.put("newParentCs", newParentCs);
		
		rah.sendAppMessage("OgSetParent", fieldMap);
	}

}
