/*
 * Moves an activity from its current flow into the flow named in a GUI request and tells other
 * components about each step. The rule first takes the activity out of its old flow and asks for
 * each of its children to be destroyed. It then announces the removal, changes the activity's flow
 * properties, announces the insertion and the changed flow attribute, and finally replies to the
 * request with the activity's identifier.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class MoveActivityToFlow extends SchedulingMessageRule {

	public static final String TARGET_ACT = "activity";
	public static final String NEW_PARENT = "flow";
	
	public MoveActivityToFlow() {
		super("GuiMoveActivityToFlow");
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {
		// Both fields are read as identifiers; the message must carry them under these keys or the
		// casts fail.
		Identifier activity = (Identifier) msg.getField(TARGET_ACT);
		Identifier flow = (Identifier) msg.getField(NEW_PARENT);
		// The old flow is read before any property changes, while the activity still points at it.
		Identifier oldFlow = (Identifier) srah.getPropertyValueSingle(activity, "flow");
		
		srah.getPropertyValueMultiple(oldFlow, "activities", false).remove(activity);
				
		// Each child gets its own DestroyActivityInFlow rule message, built from the child's
		// current flow; a null list sends none.
		List<Identifier> children = srah.getPropertyValueMultiple(activity, "children", true);
		if (children != null) {
			for (Identifier activityChild : children) {
				AttributeValue [] bubba = {
					new AttributeValue("name", activityChild),
					new AttributeValue("flow", srah.getPropertyValueSingle(activityChild, "flow")) 
				};
				srah.sendRuleMessage("DestroyActivityInFlow", bubba);
			}
		}
		
		AttributeValue [] mrMcFeeley = {
			new AttributeValue("uniqueName", activity),
			new AttributeValue("flowName", flow),
			new AttributeValue("isInstance", srah.getPropertyValueSingle(activity, "isInstance")),
			new AttributeValue("isRealDelete", Boolean.FALSE),
		};
		srah.sendAuroraMessage("DomainRemoveActivityFromFlow", mrMcFeeley);
		
		// The activity takes on the new flow's isInstance value before being listed under that
		// flow.
		srah.setProperty(activity, "isInstance", srah.getPropertyValueSingle(flow, "isInstance"));
		srah.addToList(flow, "activities", activity);
		srah.setProperty(activity, "flow", flow);
		
		AttributeValue [] fields = {
			new AttributeValue("uniqueName", activity),
			new AttributeValue("flowName", flow),
			new AttributeValue("attributes", srah.getPropertyMap(activity)),
			new AttributeValue("activities", srah.getPropertyValueMultiple(flow, "activities", true)),
			new AttributeValue("isRealAdd", Boolean.FALSE)
		};
		srah.sendAuroraMessage("DomainInsertActivityInFlow", fields);
		
		List<AttributeValue> changedAtts = new ArrayList<AttributeValue>(1);
		changedAtts.add(new AttributeValue("flow", flow));
		AttributeValue [] editFields = {
			new AttributeValue("uniqueName", activity),
			new AttributeValue("changedAttributes", changedAtts),
		};
		srah.sendAuroraMessage("DomainSetValue", editFields);
		srah.returnValue(msg, activity);
	}

}
