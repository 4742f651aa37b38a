package com.drarator.aurora.model.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.elements.properties.ResourceAssignmentEdit;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.FlagHelpers;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper methods for manual edits - converting to ResourceAssignment changes and such
 */
public class ManualEditHelper {

	
	/**
	 * Post-set handling for manual schedule edits, to convert user
	 * date and resource changes into fully persisted changes
	 * @throws DomainException 
	 */
	protected void manualSchedEditPostSet(SchedulingRuleActionHandler srah,Identifier name,ManualSchedEdits newValue,
			ManualSchedEdits oldValue,String editContext) throws DomainException {

		// Date changes go through the hook first, so an override there runs before any resource
		// assignment is rewritten.
		if((newValue != null) && newValue.datesHaveChanged(oldValue)) {
			manualDatesPostSet(srah,name,newValue,oldValue,editContext);
		}
		// Assignment handling also runs when the edits were cleared entirely but the old value
		// still held assignment edits, so the RoEs those edits touched can drop their pinned
		// status.
		if((newValue != null) && newValue.assignmentEditsHaveChanged(oldValue)
				|| ((newValue == null) && (oldValue != null) &&
						((oldValue.getAssignmentEdits() != null) && (oldValue.getAssignmentEdits().size() > 0)))) {
			manualAssignmentsPostSet(srah,name,newValue,oldValue,editContext);
		}
	}

	/**
	 * Post-set handling for manual resource assignment edits, to convert user
	 * resource changes into fully persisted changes
	 * @throws DomainException 
	 */
	protected void manualAssignmentsPostSet(SchedulingRuleActionHandler srah,Identifier name,ManualSchedEdits newValue,
			ManualSchedEdits oldValue,String editContext) throws DomainException {
		updateAssignments(srah, name, newValue, oldValue, editContext);
		// Runs after updateAssignments, so the "resource" value read for each RoE reflects any
		// reassignment just written.
		updateRoeInformation(srah, name, newValue, oldValue, editContext);

	}

	/**
	 * If there was any change to pinned status of manually edited RoEs, update the RoEs to reflect
	 * the change. If there was any other change to a RoE (there shouldn't be) that is indicated too. 
	 */
	protected void updateRoeInformation(SchedulingRuleActionHandler srah, Identifier name, 
			ManualSchedEdits newValue, ManualSchedEdits oldValue, String editContext) throws DomainException {
		
		//To avoid worrying about weirdness when roes or assigned resources change,
		//we'll compute the full set of relevant roes as the union of the old set
		//and the new set
		Set<Identifier> pinnedSet = getRoesOfInterest(srah,newValue);
		// Either side may be null; getRoesOfInterest then yields an empty set, so a pure add or a
		// pure removal still produces a union.
		Set<Identifier> oldPinnedSet = getRoesOfInterest(srah,oldValue);
		Set<Identifier> roeSet = new HashSet<Identifier>();
		roeSet.addAll(pinnedSet);
		roeSet.addAll(oldPinnedSet);
		
		//don't bother firing these messages if no roes of interest
		if(roeSet.size() == 0) {
			return;
		}
		
		//Go over the full set of RoEs that we're interested in, and note if any
		//of them had a prior pinned status that changed
		for(Identifier roeId : roeSet) {
			//sometimes schedule elements get deleted. E.g., if it's a
			//requirement/target activity that we just removed from the
			//operational nucleus
			if(!srah.hasElement(roeId)) {
				// A RoE named by an edit may already be gone; sending messages for it would target
				// a missing element.
				continue;
			}
			
			List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(1);
			slotsChanged.add(new AttributeValue("resource",srah.getPropertyValueSingle(roeId,
					"resource")));
			AttributeValue[] fields = new AttributeValue[] {
					new AttributeValue("uniqueName",roeId),
					new AttributeValue("changedAttributes",slotsChanged)
			};
			// This message goes out for every surviving RoE of interest, whether or not its pinned
			// status changed.
			CoreFacade.getDomainModel().getAppCurator().getActionHandler().sendRuleMessage("EditAuroraRoe",fields);
			
			boolean sendEdit = false;
			boolean isPinned = false;
			// Pinned means the RoE is referenced by the new edits. A RoE in both sets, or in
			// neither, keeps its status and gets no pin edit.
			if(pinnedSet.contains(roeId) && !oldPinnedSet.contains(roeId)) {
				sendEdit = true;
				isPinned = true;
			}
			if(oldPinnedSet.contains(roeId) && !pinnedSet.contains(roeId)) {
				sendEdit = true;
				isPinned = false;
			}
			//now perform the actual edit
			if(sendEdit) {
				List<AttributeValue> pinnedSlotsChanged = new ArrayList<AttributeValue>(1);
				pinnedSlotsChanged.add(new AttributeValue("is pinned",isPinned));
				AttributeValue[] pinFields = new AttributeValue[] {
						new AttributeValue(EditResourceOptionElement.ID_PROP,roeId),
						new AttributeValue(EditResourceOptionElement.SLOTS_CHANGED_PROP,pinnedSlotsChanged)
				};
				srah.sendRuleMessage("EditResourceOptionElement",
						pinFields);
			}
		}
		
	}

	
	/**
	 * Apply the new resource assignment edits to the activity's resource assignments
	 *
	 * @param name
	 * @param newValue
	 * @param oldValue
	 * @param editContext 
	 * @throws DomainException 
	 */
	protected void updateAssignments(SchedulingRuleActionHandler srah, Identifier name, ManualSchedEdits newValue, ManualSchedEdits oldValue, String editContext) throws DomainException {
		//If we got rid of manual edits entirely, it means user changed
		//manual edits back to agree with engine computed ones. No need to do
		//anything
		if(newValue == null) {
			// A null new value means the user returned to the engine-computed assignments, so
			// there is nothing to rewrite.
			return;
		}
		
		List<ResourceAssignmentEdit> edits = newValue.getAssignmentEdits();
		if((edits == null) || (edits.size() == 0)) {
			return;
		}

		@SuppressWarnings("unchecked")
		List<ResourceAssignment> originalAssignments = srah.getPropertyValueMultiple(name, "resource assignments",false);
		// An activity with no assignments has nothing an edit could target.
		if((originalAssignments == null) || originalAssignments.isEmpty()) {
			return;
		}
		
		List<ResourceAssignment> assignments = new ArrayList<ResourceAssignment>(originalAssignments.size());
		
		// Edits equal to ones already in the old value were applied before; the set is used to
		// skip them rather than reapply them.
		Set<ResourceAssignmentEdit> oldEdits = new HashSet<ResourceAssignmentEdit>();
		if(oldValue != null) {
			List<ResourceAssignmentEdit> oldEditList = oldValue.getAssignmentEdits();
			if(oldEditList != null) {
				oldEdits.addAll(oldEditList);
			}
		}
		
		boolean assignmentsChanged = false;
		//So we're changing an assignment of some kind. Let's figure out which one
		//we're affecting, and what it's new value is
		for (ResourceAssignment assignment : originalAssignments) {
			boolean assignmentChanged = false;
			// Only the first matching new edit changes an assignment; any later edit that also
			// matches it is ignored.
			for(ResourceAssignmentEdit edit : edits) {
				//skip edits that were already applied. (this does include removing
				//an edit for the scenario where
				//a user undid a change...we don't expect ResourceAssignmentEdit instances
				//to be removed implicitly by the schedule engine at this point, so
				//this had better be user intervention!)
				if(oldEdits.contains(edit)) {
					continue;
				}

				//skip edits that don't apply to this assignment
				if(!editAppliesToAssignment(srah,assignment,edit)) {
					continue;
				}

				//OK, we have an edit to make. Make a copy of the assignment,
				//modify it, add it to the list and break out of the
				//loop adding to the assignments list
				ResourceAssignment updatedAssignment = new ResourceAssignment(assignment);
				updatedAssignment.setResourceId(edit.getTargetAssignment());
				assignments.add(updatedAssignment);
				assignmentChanged = true;
				break;
			}
			// Unchanged assignments are kept in their original order, so the list written back has
			// the same size and order as before.
			if(!assignmentChanged) {
				assignments.add(assignment);
			}else {
				assignmentsChanged = true;
			}
		}
		
		//When no assignments changed, we shouldn't make an actual edit, like
		//if someone changed the resource and then undid their change back
		//to the original resource. Saves us from having to go back and clean
		//up the ResourceAssignmentEdit elements
		if(assignmentsChanged) {
			List<AttributeValue> slotsToSet = new ArrayList<AttributeValue>(1);
			int auroraEditedFlags = 0;
			// Flag bit 6 is set on the written value; its meaning is defined by FlagHelpers and
			// the attribute readers.
			auroraEditedFlags = FlagHelpers.setFlag(auroraEditedFlags, 6, true);
			
			slotsToSet.add(new AttributeValue("resource assignments",assignments,auroraEditedFlags));
			EditUtilities.editActivity(srah, name, slotsToSet);
		}
	}


	/**
	 * Verify that the given edit applies to the given assignment. We never
	 * drag between different resources that an RoE might have, so an edit
	 * implies both an RoE and the resource the assignment assigns from
	 * @param assignment
	 * @param edit
	 * @return true if the edit applies to the assignment
	 * @throws DomainException 
	 */
	protected boolean editAppliesToAssignment(SchedulingRuleActionHandler srah,
			ResourceAssignment assignment, ResourceAssignmentEdit edit) throws DomainException {
		//Is this the specific assignment that the edit targets?
		if(!Objects.equal(assignment.getResourceId(),edit.getOrigAssignment())) {
			// A null original assignment matches only an assignment with a null resource id,
			// because Objects.equal is null-safe.
			return false;
		}
		
		//The edit must be for the same RoE as the assignment
		if(!roesMatch(assignment,edit)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Do the RoE of the given assignment and the ResourceAssignmentEdit match?
	 * @param assignment
	 * @param edit
	 * @return true if both refer to the same RoE
	 */
	protected boolean roesMatch(ResourceAssignment assignment,ResourceAssignmentEdit edit) {
		return Objects.equal(assignment.getResourceOptionElementId(), edit.getRoeId());		
	}

	/**
	 * Get the set of ResourceOptionElements that we need to revoke pinned status for because
	 * they are getting edited
	 * @param edits
	 * @return the RoEs referenced by the given edits
	 */
	protected Set<Identifier> getRoesOfInterest(SchedulingRuleActionHandler srah, ManualSchedEdits edits) {
		Set<Identifier> roeSet = new HashSet<Identifier>();
		addRoeManualChangeSets(srah,edits,roeSet);
		return roeSet;
	}

	/**
	 * Hook method to implement manual activity date change (not resource change) post-set. Default implementation
	 * does nothing
	 * @throws DomainException 
	 */
	protected void manualDatesPostSet(SchedulingRuleActionHandler srah, Identifier name, ManualSchedEdits newValue, ManualSchedEdits oldValue, String editContext) throws DomainException {
	}


	/**
	 * Add the RoE of every resource assignment edit in the given manual edits
	 * to the given set
	 * @param roeSet 
	 */
	protected void addRoeManualChangeSets(SchedulingRuleActionHandler srah, ManualSchedEdits manualEdits, Set<Identifier> roeSet) {
		// A null manual edits value, or null assignment edits, adds nothing to the set.
		List<ResourceAssignmentEdit> assignments = (manualEdits == null) ? null : manualEdits.getAssignmentEdits();
		if(assignments == null) {
			return;
		}

		for(ResourceAssignmentEdit edit : assignments) {
			roeSet.add(edit.getRoeId());
		}
	}

}
