package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Flow creation with Boeing-specific behaviour:
 * 
 * - For instances only, sends a "SetAllCapacityRoutineReferenceDates" rule message
 *   with the early start date of the new flow.
 *   
 * - Instance flows get an elapsed time, remaining critical chain and the steady
 *   state ship set of the most recent flow that has one.
 *   
 * - Compatible activities of copied activities are mapped onto the new activities.
 */
public class CreateFlowMain extends com.drarator.aurora.model.rules.CreateFlowMain {

	@Override
	protected Identifier createRootFlow(SchedulingRuleActionHandler rah) {
		
		BoeingFlow bRootFlow = new BoeingFlow(true);
		return rah.getObjectModel().insertElement(bRootFlow);
	}
	
	@Override
	protected Identifier createNewFlow(SchedulingRuleActionHandler srah,
			Identifier parent, Identifier original, boolean isInstance,
			boolean isChild) throws DomainException {
		
		// Only instance flows trigger the reference-date message, and only after the flow exists
		// so its early start date can be read.
		Identifier newElement = super.createNewFlow(srah, parent, original, isInstance, isChild);
		if(isInstance)
		{
			// Send a message to set the CRP reference dates for this flow
			AttributeValue fields[] = new AttributeValue[1];
			fields[0] = new AttributeValue("date", 
					srah.getPropertyValueSingle(newElement, "early start date"));
			srah.sendRuleMessage("SetAllCapacityRoutineReferenceDates", 
					fields);
		}
		return newElement;
	}

	@Override
	protected void setInstanceProperties(Identifier newFlow,
			SchedulingRuleActionHandler srah) throws DomainException {
		
		super.setInstanceProperties(newFlow, srah);

		// The element is cast to BoeingFlow, so root and new flows must be created as BoeingFlow.
		BoeingFlow bFlow = (BoeingFlow)srah.getElement(newFlow);
		bFlow.setElapsedTime(-1.0);
		bFlow.setRemainingCriticalChain(100.0);
		
		/*
		 * Get the steady state line number of the most recent flow in the model
		 * and assign that as the value for the new flow.
		 */
		
		List<ModelElement> allFlows = srah.getElementsOfType("flow");
		Integer steadyStateLine = null;
		// Walks from the end of the list so the last flow with a steady state ship set wins; the
		// new flow itself is skipped while its value is still null.
		for(int ii = allFlows.size() - 1; ii >= 0; ii--){
			ModelElement flow = allFlows.get(ii);
			Integer currSteadyStateLine = (Integer)flow.getPropertyValue("steady state ship set");
			if(currSteadyStateLine != null){
				steadyStateLine = currSteadyStateLine;
				break;
			}
		}
		
		// If no flow has a value the property is left untouched rather than set to null.
		if(steadyStateLine != null){
			bFlow.setProperty("steady state ship set", 
					steadyStateLine);
		}
	}

	@Override
	protected void createBackLinks(SchedulingRuleActionHandler srah, Identifier orig,
			Identifier newElement) throws DomainException {
		
		super.createBackLinks(srah, orig, newElement);
		createBackLink(srah, orig, newElement, "display calendar", 
				"activities");
	}

	@Override
	protected String[] getActivityMultPropsToMap() {
		
		// These multi-valued activity properties hold activity identifiers that are remapped from
		// copied to new activities.
		String multIdProperties[] = {"start time drivers", "end time drivers", 
				"chain predecessor", "chain successor(s)", "chain feeder(s)", "job segments", 
				"child job"};
		return multIdProperties;
	}
	
	@Override
	protected void resolveActivityReferencesForOtherPropTypes(
			SchedulingRuleActionHandler srah, 
			Map<Identifier, Identifier> oldToNewActivityMap, 
			Identifier oldAct, Identifier newAct, 
			List<AttributeValue> slotsChanged) throws DomainException {
		
		List<Pair<Identifier, Boolean>> compatibleActs = 
			(List<Pair<Identifier, Boolean>>)srah.getPropertyValueMultiple(oldAct, 
					"compatible activities", false);
		// No compatible activities means nothing to remap.
		if(compatibleActs == null){return;}
		
		// Replace references to old activities with the new ones, keeping the flag
		boolean foundReplacement = false;
		List<Pair<Identifier, Boolean>> replacementVal = new ArrayList<Pair<Identifier, Boolean>>(compatibleActs.size());
		for(Pair<Identifier, Boolean> id : compatibleActs)
		{
			if(id == null){continue;}
			Identifier toAdd = id.first;
			// Entries whose activity was not copied keep their old identifier; the Boolean flag is
			// carried over either way.
			Identifier newId = oldToNewActivityMap.get(id.first);
			if(newId != null)
			{
				foundReplacement = true;
				toAdd = newId;
			}
			replacementVal.add(new Pair<Identifier, Boolean>(toAdd, id.second));
		}
		// The slot is only reported as changed when at least one identifier was remapped, avoiding
		// a needless edit.
		if(foundReplacement){
			slotsChanged.add(new AttributeValue("compatible activities", replacementVal));
		}
	}
}
