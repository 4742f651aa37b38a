/*
 * Extends the base update rule that writes engine results back onto an instance, working on the
 * shared values map the base class later applies. Before delegating the transfer, it derives
 * combined slack totals and, for a flow with no activities, collapses the end date onto the start
 * date. The translation hook turns driver and restricting-resource values into identifiers and
 * recomputes scheduled labor time from labor assignments. The edit hook rescales trimmed duration,
 * and the explanation hook prepends locked-date notes.
 */
package com.drarator.boeing.engine.rules;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;
import java.util.Map;

public class AurUpdateInstance extends com.drarator.aurora.engine.rules.AurUpdateInstance{

	@Override
	protected void transferChanges(Identifier id, RuleActionHandler rah,
			Map<String, Object> values,
			List<AttributeValue> changedAttributes) {
		// Compute auto-update fields
		Double forwardSlack = (Double)values.get("forward slack time");
		Double backwardSlack = (Double)values.get("backward slack time");
		// A total is written only when both parts are present, e.g. forward 2.0 plus backward 1.5
		// stores 3.5; otherwise "slack time" is left as received.
		if(forwardSlack != null && backwardSlack != null){
			values.put("slack time", forwardSlack+backwardSlack);
		}
		
		Double temporalForwardSlack = (Double)values.get("temporal forward slack time");
		Double temporalBackwardSlack = (Double)values.get("temporal backward slack time");
		if(temporalForwardSlack != null && temporalBackwardSlack != null){
			values.put("temporal slack time", temporalForwardSlack+temporalBackwardSlack);
		}
		
		// Runs before super.transferChanges so an adjusted end date is among the values the base
		// class transfers.
		checkForEmptyFlow(id,rah,values);
		super.transferChanges(id, rah, values,changedAttributes);
	}

	protected void checkForEmptyFlow(Identifier id, RuleActionHandler rah, Map<String, Object> values) {
		try{
			String elType = (String)rah.getPropertyValueSingle(id, "elem_type");
			
			if(!"flow".equals(elType)){
				return;
			}
			
			// Check to see if flow would be empty
			List<Identifier> actIds = rah.getPropertyValueMultiple(id, "activities", false);
			// A null or empty activity list both count as an empty flow.
			if(actIds != null && actIds.size() > 0){
				return;
			}
			
			// If "start date" is absent from the map, this stores null as the end date.
			values.put("end date", values.get("start date"));
			
			@SuppressWarnings("unchecked")
			List<String> explanation = (List<String>)values.get("explanation");
			if(explanation != null){
				explanation.add("Set flow end date to equal flow start date, because the flow has no activities");
			}
			
		}catch(Exception e){
			// Any lookup failure is reported centrally and the map keeps whatever was already
			// changed.
			CentralExceptionHandler.forServer().handleException(e);
		}
		
	}

	@Override
	protected AttributeValue getEditValue(Identifier id, RuleActionHandler rah,
			String key, Object value) {
		AttributeValue editValue = super.getEditValue(id, rah, key, value);
		
		// Convert the trimmed duration from minutes to hours
		if("trimmed duration".equals(key) && value != null){
			// The base value is read as an Integer count of minutes and divided by 60.0, e.g. 90
			// becomes 1.5 hours.
			editValue.setValue(new Double(((Integer)editValue.getValue()).intValue()).intValue()/60.0);
		}
		
		return editValue;
		
	}

	/**
	 * Gives a chance for rules to perform additional translations when
	 * engine results go back to Aurora.
	 * 
	 * @param rah
	 * @param id
	 * @param values the key/value pairs which will be used to update the instance.
	 */
	@Override
	protected void performTranslations(RuleActionHandler rah, Identifier id, Map<String,Object> values){
		super.performTranslations(rah, id, values);
		
		setIdentifierListProp(values, "start drivers", "start time drivers",true);
		setIdentifierListProp(values, "end drivers", "end time drivers",true);
		// The restricting resource key is always written: an Integer id becomes an Identifier,
		// while an absent key or null value stores null so any previous value is cleared.
		if(values.containsKey("restricting resource")){
			Integer rsrc = (Integer)values.get("restricting resource");
			if(rsrc != null){
				values.put("restricting resource", new Identifier(rsrc.intValue()));
			}else{
				// make sure it gets nulled
				values.put("restricting resource", null);
			}
		}else{
			// make sure it gets nulled
			values.put("restricting resource", null);
		}
		
		// Compute total labor time if resource assignments have been updated
		if(values.containsKey("resource assignments")){
			@SuppressWarnings("unchecked")
			List<ResourceAssignment> rsrcAssignments = (List<ResourceAssignment>)values.get("resource assignments");
			// Recomputed whenever the key is present; a null assignment list stores null.
			values.put("scheduled labor time", computeLaborTime(rah,rsrcAssignments)); 	
			
		}
		
	}
	
	protected Double computeLaborTime(RuleActionHandler rah,
			List<ResourceAssignment> rsrcAssignments) {
		if(rsrcAssignments == null){
			return null;
		}
		
		double laborTime = 0;
		for(ResourceAssignment assignment:rsrcAssignments){
			if(assignment == null || !isLaborRsrc(rah,assignment.getResourceId())){
				continue;
			}
			
			// Each labor assignment adds its span in days times 24, scaled by quantity when set,
			// e.g. 1.5 days at quantity 2 adds 72 hours. An empty or all-skipped list yields 0.0.
			double chunkSizeHours = assignment.getStartDate().getDayDifference(assignment.getEndDate())*24;
			Double quantity = assignment.getQuantity();
			if(quantity != null){
				chunkSizeHours*=quantity;
			}
			laborTime+=chunkSizeHours;
			
		}
		
		return laborTime;
	}

	protected boolean isLaborRsrc(RuleActionHandler rah, Identifier rsrc) {
		// Null ids and ids not found in the model are never treated as labor.
		if(rsrc == null || !rah.hasElement(rsrc)){
			return false;
		}

		try{
			String rsrcType = (String)rah.getPropertyValueSingle(rsrc, "resource type");
			// Matching ignores case, so "labor" also counts.
			if(rsrcType == null || !"Labor".equalsIgnoreCase(rsrcType)){
				return false;
			}
			
			return true;
			
		}catch ( DomainException e){
			// A failed lookup is reported and the resource is treated as non-labor.
			CentralExceptionHandler.forServer().handleException(e);
		}
		
		return false;
	}

	@Override
	protected List<String> processExplanation(RuleActionHandler rah,
			Identifier id, String[] stringArray, Map<String, Object> values) {
		List<String> explanation = super.processExplanation(rah, id, stringArray, values);
		
		try{
			Boolean isLocked = (Boolean)rah.getPropertyValueSingle(id, "is frozen");
			// Notes are added only for frozen elements that also have a locked start date
			// property.
			if(isLocked != null && isLocked && rah.hasProperty(id, "locked start date")){
				ShaiCalendar lockedStart = (ShaiCalendar)rah.getPropertyValueSingle(id, "locked start date");
				ShaiCalendar lockedEnd = (ShaiCalendar)rah.getPropertyValueSingle(id, "locked end date");
				if(lockedEnd != null){
					explanation.add(0,"The end date was affected by the locked end date, which set it to "+lockedEnd.standardFormat());
				}
				
				if(lockedStart != null){
					// Inserted at index 0 after the end note, so the start note comes first, then
					// the end note, ahead of the base lines.
					explanation.add(0,"The start date was affected by the locked start date, which set it to "+lockedStart.standardFormat());
				}
			}
		}catch(DomainException e){
			// On failure the explanation is returned without the locked-date notes.
			e.printStackTrace();
		}
		
		return explanation;
	}
		

}
