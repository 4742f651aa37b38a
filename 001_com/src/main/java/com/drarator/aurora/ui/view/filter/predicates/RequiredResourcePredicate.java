/*
 * Passes an activity when it needs at least one of the selected resources. test gathers the
 * activity's needs from the shared GUI data model. Each ResourceCombination in the "resource
 * requirement" property lists option element ids, each option is resolved to its resources, and
 * their ids form a set that the selected ids are checked against.
 */
package com.drarator.aurora.ui.view.filter.predicates;

import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class RequiredResourcePredicate extends ElementPropertyPredicate<ActivityWrapper, ArrayList<Identifier>> {
	
	private static final long serialVersionUID = 1L;
	private static final String REQ_RSRC_PROP_NAME = "REQUIRES_RSRC_PROP_NAME";

	public RequiredResourcePredicate() {
		// This fixed property name is never read by test, which goes straight to the requirements.
		super(REQ_RSRC_PROP_NAME, null);
	}
	
	@Override
	public boolean isNullTarget() {
		// The target list must be set; an empty one counts as no target.
		List<Identifier> selectedResources = (List<Identifier>)getTargetValue();
		return selectedResources.isEmpty();
	}
	
	@Override
	public boolean test(ActivityWrapper el) {
		Set<Identifier> requiredResources = getRequiredResources(el, GuiFacade.getGuiDataModel());
		// With an empty target list the loop never runs and test returns false, so every activity
		// fails.
		for (Identifier resource : getTargetValue()) {
			if (requiredResources.contains(resource)) {
				return true;
			}
		}
		
		return false; //none of the resources passed in the predicate were in the activity's resource requirements
	}
	
	@Override
	protected ElementPropertyPredicate<ActivityWrapper, ArrayList<Identifier>> createInstance() {
		return new RequiredResourcePredicate();
	}
	
	private static Set<Identifier> getRequiredResources(ActivityWrapper activity, SchedulingGuiDataModel dataModel) {
		List<ResourceWrapper> requiredResources = new ArrayList<>();
		
		// The property must be a list holding only ResourceCombination items, and each requirement
		// id must resolve to a ResourceOptionElementWrapper.
		List<?> resourceRequirements = (List)activity.getPropertyValue("resource requirement");
		for (Object resourceReq : resourceRequirements) {
			ResourceCombination resourceCombo = (ResourceCombination)resourceReq;
			for (Identifier roeId : resourceCombo.getRequirements()) {
				ResourceOptionElementWrapper roe = (ResourceOptionElementWrapper)dataModel.getElement(roeId);
				// A resource offered by several options is added more than once; the set built
				// below removes the repeats.
				requiredResources.addAll(roe.getResources(dataModel));
			}
		}

		return requiredResources.stream()
								.map(GuiModelElementWrapper::getId)
								.collect(Collectors.toSet());
	}

}
