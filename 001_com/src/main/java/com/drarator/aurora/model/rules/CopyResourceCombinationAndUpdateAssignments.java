package com.drarator.aurora.model.rules;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Replace one or more of an existing assignment's requirements and transfer its attendant assignments,
 * while deactivating any other options (if the user so chooses).
 */
public class CopyResourceCombinationAndUpdateAssignments extends SchedulingMessageRule
{
	/**
	 * Selects the value of the pinning flag sent with the message; PIN means true.
	 */
	public static enum ActionType
	{
		PIN,
		UNPIN;
	}
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CopyResourceCombinationAndUpdateAssignments.class);
	
	private static final String CHANGE_ASSN_MSG = "GuiCopyResourceCombinationAndUpdateAssignments"; //$NON-NLS-1$
	private static final String OLD_ASSN_PARAM = "old assignment"; //$NON-NLS-1$
	private static final String NEW_REQUIRED_RSRC_PARAM = "new required resource"; //$NON-NLS-1$
	private static final String NEW_ASSIGNED_RSRC_PARAM = "new assigned resource"; //$NON-NLS-1$
	private static final String SCHEDULABLE_PARAM = "schedulable"; //$NON-NLS-1$
	private static final String START_DATE_PARAM = "start date"; //$NON-NLS-1$
	private static final String END_DATE_PARAM = "end date"; //$NON-NLS-1$
	private static final String DEACTIVATE_UNRELATED_COMBOS_PARAM = "deactivate unrelated combos"; //$NON-NLS-1$
	private static final String PINNING_PARAM = "pinning"; //$NON-NLS-1$
	
	/**
	 * Create an AuroraMessage to change an assignment within a schedulable
	 * and deactivate the rest of that requirement's combinations.
	 * 
	 * @param schedulableId Schedulable to modify
	 * @param oldAssn The assignment to edit in the schedulable's list of assignments
	 * @param newRequiredResource New resource to substitute requirement with
	 * @param newAssignedResource New resource to assign to the assignment
	 * @param startDate New assignment start date
	 * @param endDate New assignment end date
	 */
	public static AuroraMessage createMessage(Identifier schedulableId,
			                                  ResourceAssignment oldAssn,
			                                  Identifier newRequiredResource,
			                                  Identifier newAssignedResource,
			                                  ShaiCalendar startDate,
			                                  ShaiCalendar endDate,
			                                  boolean deactivateUnrelatedCombos,
			                                  ActionType actionType)
	{
		// Fill out the message
		AuroraMessage msg = new AuroraMessage(CHANGE_ASSN_MSG);
		msg.setField(SCHEDULABLE_PARAM, schedulableId);
		msg.setField(OLD_ASSN_PARAM, oldAssn);
		msg.setField(NEW_REQUIRED_RSRC_PARAM, newRequiredResource);
		msg.setField(NEW_ASSIGNED_RSRC_PARAM, newAssignedResource);
		msg.setField(START_DATE_PARAM, startDate);
		msg.setField(END_DATE_PARAM, endDate);
		msg.setField(DEACTIVATE_UNRELATED_COMBOS_PARAM, deactivateUnrelatedCombos);
		// Only PIN sets true; UNPIN and null both send false.
		msg.setField(PINNING_PARAM, actionType == ActionType.PIN);
		
		return msg;
	}

	/**
	 * Create a new combination out of the old and deactivate the others.
	 * Then update all the assignments with the same old assignment.
	 */
	public CopyResourceCombinationAndUpdateAssignments()
	{
		super(CHANGE_ASSN_MSG);
	}

	/**
	 * @see CopyResourceCombinationAndUpdateAssignments
	 */
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		// Get parameters
		Identifier schedulableId = (Identifier)msg.getField(SCHEDULABLE_PARAM);
		// Must not be null: its ROE id is read below before any check.
		ResourceAssignment oldAssignment = (ResourceAssignment)msg.getField(OLD_ASSN_PARAM);
		Identifier newRequiredResourceId = (Identifier)msg.getField(NEW_REQUIRED_RSRC_PARAM);
		Identifier newAssignedResourceId = (Identifier)msg.getField(NEW_ASSIGNED_RSRC_PARAM);
		ShaiCalendar startDate = (ShaiCalendar)msg.getField(START_DATE_PARAM);
		ShaiCalendar endDate = (ShaiCalendar)msg.getField(END_DATE_PARAM);
		Boolean deactivateUnrelatedCombos = (Boolean)msg.getField(DEACTIVATE_UNRELATED_COMBOS_PARAM);
		Boolean pinning = (Boolean)msg.getField(PINNING_PARAM);
		
		Identifier oldReqId = oldAssignment.getResourceOptionElementId();
		
		List<ResourceCombination> oldReqs = srah.getPropertyValueMultiple(schedulableId, "resource requirement", false);
		int oldComboCount = oldReqs.size();
		
		int whichOption = Iterables.indexOf(oldReqs, ResourceCombination.HasRequirement(oldReqId));
		// An assignment whose ROE is not in any combination ends the rule with no change.
		if (whichOption == -1)
		{
			LOGGER.warn("Could not find ResourceOptionElement in any of the schedulable's ResourceCombinations. No one should ever see this error message.");
			return;
		}
		
		// The copy rule inserts the new combination at whichOption, pushing the original to
		// whichOption + 1.
		@SuppressWarnings("unchecked")
		List<Object> returnValues = srah.sendRuleMessage(CopyResourceCombination.class.getSimpleName(),
			new AttributeValue(CopyResourceCombination.ID_PROP, schedulableId),
			new AttributeValue("whichOption", whichOption),
			new AttributeValue(CopyResourceCombination.REQ_TO_MOD_OPT_PARAM, oldReqId),
			new AttributeValue(CopyResourceCombination.REPLACEMENT_REQ_OPT_PARAM, newRequiredResourceId),
			new AttributeValue(CopyResourceCombination.QUANT_TO_TRANSFER_OPT_PARAM, oldAssignment.getQuantity()),
			new AttributeValue(CopyResourceCombination.PINNING_PARAM, pinning));

		// In response to the message we just sent, we should have a map of roe old/new info to update assignments with
		Map<Identifier, List<Identifier>> oldRoeToNewRoes = AuroraUtil.cast(returnValues.get(0));

		// Deactivate the unrelated combos or just the original (now this one's neighbor)
		if (Boolean.TRUE.equals(deactivateUnrelatedCombos))
		{
			// There is one more combination than before the copy, hence the bound oldComboCount +
			// 1.
			for (int otherOption = 0; otherOption < oldComboCount + 1; otherOption++)
			{
				if (otherOption != whichOption) // Skip the new combo
				{
					deactivateCombo(srah, schedulableId, otherOption);
				}
			}
		}
		else
		{
			// The new combo was inserted before the original, so the neighbor is the original
			deactivateCombo(srah, schedulableId, whichOption + 1);
		}
		
		// Now fetch the existing assignments into a local variable
		List<ResourceAssignment> oldAssignments = srah.getPropertyValueMultiple(schedulableId,  "resource assignments", false);

		List<ResourceAssignment> newAssignments = Lists.newArrayList();
		for (ResourceAssignment oldAssn : oldAssignments)
		{
			// Copy current assignment to see how its copy relates to the old one (oldAssignment, remember?)
			ResourceAssignment newAssn = new ResourceAssignment(oldAssn);
			
			
			// Do we need to change dates?
			if (oldAssignment != null && oldAssn != null &&
			    Objects.equal(oldAssignment.getStartDate(), oldAssn.getStartDate()) &&
			    Objects.equal(oldAssignment.getEndDate(), oldAssn.getEndDate()))
			{
				newAssn.setStartDate(startDate);
				newAssn.setEndDate(endDate);
			}
			
			// Is this the assignment we changed?
			List<Identifier> newRoeIds = oldRoeToNewRoes.get(oldAssn.getResourceOptionElementId());
			if (oldAssignment != null && oldAssn != null &&
			    Objects.equal(oldAssignment.getResourceOptionElementId(), oldAssn.getResourceOptionElementId()) &&
			    Objects.equal(oldAssignment.getResourceId(), oldAssn.getResourceId()))
			{
				// It is the assignment we're looking for: use the last new ROE and the new assigned resource
				final Identifier newRoeId = newRoeIds.get(newRoeIds.size() - 1);
				newAssn.setResourceOptionElementId(newRoeId);
				newAssn.setResourceId(newAssignedResourceId);
			}
			else
			{
				// Some other assignment: point it at the first copy of its ROE
				final Identifier newRoeId = newRoeIds.get(0);
				newAssn.setResourceOptionElementId(newRoeId);

			}
			
			// Add the new assignment to the list
			newAssignments.add(newAssn);
		}

		// Now update the assignments
		srah.sendRuleMessage(EditActivity.class.getSimpleName(),
			new AttributeValue(EditActivity.ID_PROP, schedulableId),
			new AttributeValue(EditActivity.SLOTS_CHANGED_PROP, 
				Collections.singletonList(new AttributeValue("resource assignments", newAssignments))));
	}

	/**
	 * Marks one combination inactive by index without removing it, so indices stay stable.
	 */
	private void deactivateCombo(SchedulingRuleActionHandler srah, Identifier schedulableId, int whichOption) throws DomainException
	{
		srah.sendRuleMessage(EditResourceCombination.class.getSimpleName(),
			new AttributeValue(EditResourceCombination.ID_PROP, schedulableId),
			new AttributeValue("whichOption", whichOption),
			new AttributeValue(EditResourceCombination.SLOTS_CHANGED_PROP, 
				Collections.singletonList(new AttributeValue("is active", Boolean.FALSE))));
	}
}
