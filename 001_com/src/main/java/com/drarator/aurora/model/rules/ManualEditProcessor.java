package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.properties.JobSchedBasis;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Arrays;
import java.util.List;

/**
 * Applies a series of manually recorded edits to a batch of activities
 */
public class ManualEditProcessor extends SchedulingMessageRule{

	public static final String MAKE_MANUAL_EDITS_MSG = "GuiMakeManualEdits";
	public static final String MANUAL_EDITS_COMPLETE_MSG = "ManualEditsComplete";
	public static final String ACTIVITY_LIST_PARAM = "activity list";
	public static final String MANUAL_EDIT_LIST_PARAM = "manual edit list";
	public static final String EDIT_CONTEXT_PARAM = EditRule.EDIT_CONTEXT_PROP;
	
	public ManualEditProcessor() {
		super(MAKE_MANUAL_EDITS_MSG);
	}

	/* (non-Javadoc)
	 * @see com.drarator.aurora.model.SchedulingMessageRule#fire(com.drarator.aurora.model.SchedulingRuleActionHandler, com.drarator.aurora.messaging.AuroraMessage)
	 */
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {
		
		@SuppressWarnings("unchecked")
		List<Identifier> activities = (List<Identifier>)msg.getField(ACTIVITY_LIST_PARAM);
		@SuppressWarnings("unchecked")
		List<ManualSchedEdits> manualEdits = (List<ManualSchedEdits>)msg.getField(MANUAL_EDIT_LIST_PARAM);
		String context = (String)msg.getField(EDIT_CONTEXT_PARAM);
		
		processManualEdits(srah,activities,manualEdits,context);
		
		// Completion is sent only after every activity's edit message has been sent. An exception
		// in processing means it is never sent.
		srah.sendAuroraMessage(MANUAL_EDITS_COMPLETE_MSG);
	}
	
	
	/**
	 * Apply manual edits to a batch of activities 
	 * @throws DomainException 
	 */
	protected void processManualEdits(SchedulingRuleActionHandler srah, List<Identifier> activities, List<ManualSchedEdits> manualEdits, String editContext) throws DomainException {
		
		// The two lists are paired by index. The manual edit list must be at least as long as the
		// activity list, or get throws.
		for(int ii = 0;ii < activities.size();ii++) {
			processManualEdits(srah,activities.get(ii),manualEdits.get(ii), editContext);
		}
		
	}


	/**
	 * Apply a single set of manual edits
	 * @throws DomainException 
	 */
	protected void processManualEdits(SchedulingRuleActionHandler srah, Identifier actId, ManualSchedEdits manualEdit, String editContext) throws DomainException {
		JobSchedBasis jobSchedBasis = getUpdatedJobSchedBasis(srah,actId,manualEdit);
		
		List<AttributeValue> slotsChanged = Arrays.asList(new AttributeValue[] {
				new AttributeValue("manual sched edits",jobSchedBasis)
		});
		
		AttributeValue[] params = new AttributeValue[] {
				new AttributeValue(EditRule.ID_PROP,actId),
				new AttributeValue(EditRule.SLOTS_CHANGED_PROP,slotsChanged),
				new AttributeValue(EditRule.EDIT_CONTEXT_PROP,editContext)
		};
		srah.sendRuleMessage("EditActivity", params);
	}
	
	
	/**
	 * An odd item here and maintained as a convenience structure. We are recording
	 * a user's edits and we want to avoid storing overly empty JobSchedBasis
	 * data. So, we don't store a JobSchedBasis for any activity
	 * that doesn't have schedule edits attached to it
	 */
	public static JobSchedBasis getUpdatedJobSchedBasis(SchedulingRuleActionHandler srah, Identifier actId, ManualSchedEdits newValue) throws DomainException {
		// The stored basis is cloned below rather than changed in place, so the current property
		// value stays as it is until the edit message is processed.
		JobSchedBasis schedBasis = (JobSchedBasis)srah.getPropertyValueSingle(actId,"manual sched edits");

		//nothing stored and nothing to store
		if((schedBasis == null) && (newValue == null)) {
			// Returns null here; the edit then sets "manual sched edits" to null.
			return schedBasis;
		}
		
		//need to figure out the new state.
		//this JobSchedBasis, if new, will form the new object
		else if(schedBasis == null) {
			schedBasis = new JobSchedBasis();
			schedBasis.setManualEdits(newValue);
		}
		//This JobSchedBasis, if existing, represents old sched data. Make
		//the new JobSchedBasis instance, update the schedule edits, and
		//see if we can legitimately keep it
		else {
			schedBasis = schedBasis.clone();
			schedBasis.setManualEdits(newValue);
			if(!schedBasis.hasInfo()){
				// A basis left with no information after the edits are replaced is stored as null
				// instead of as an empty object.
				schedBasis = null;
			}
		}
		
		
		return schedBasis;
	}

}
