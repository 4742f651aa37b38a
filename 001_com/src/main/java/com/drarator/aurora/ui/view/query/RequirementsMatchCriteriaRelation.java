/*
 * Tests a resource requirement against criteria by looking at the element it names. If that
 * element is a resource set, the flags decide whether its member resources, the set itself, or
 * both are checked. Any other element is checked directly by its id, and the flags play no part.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.util.identifiers.Identifier;

public class RequirementsMatchCriteriaRelation extends MatchesCriteriaRelation {

	/**
	 * Fixed at construction: whether to check a set's member resources, whether to check the set
	 * itself, and whether member checking is limited to direct use.
	 */
	protected final boolean _checkRsrc;
	protected final boolean _checkSet;
	protected final boolean _directOnly;
	
	public RequirementsMatchCriteriaRelation(boolean checkRsrc, boolean checkSet, boolean directOnly) {
		super();
		_checkRsrc = checkRsrc;
		_checkSet = checkSet;
		_directOnly = directOnly;
	}

	@Override
	protected boolean elementMatchesCriteria(SchedulingGuiDataModel dataModel,
			CriteriaCoordinator criteria, Identifier subject,
			Object singleCandidate) {
		
		// Ids unknown to the model fail here, before any wrapper lookup.
		if (!dataModel.hasElement((Identifier)singleCandidate)) {
            return false;
        }
		
		ResourceOptionElementWrapper requirement = 
				dataModel.getResourceOptionElement((Identifier)singleCandidate);
		GuiModelElementWrapper modelElement = dataModel.getElement(requirement.getResourceOrSet());
		
		if (modelElement instanceof ResourceSetWrapper) {
			ResourceSetWrapper resourceSet = (ResourceSetWrapper)modelElement;
			
			if (_checkRsrc) {
				// With directOnly set, a set holding one or more resources returns false at once,
				// and the set-level check below is never reached.
				if (_directOnly && resourceSet.getResources().length > 0) 
					return false;
				
				// A single matching member resource is enough.
				for (Identifier resourceID : resourceSet.getResources()) {
					if (super.elementMatchesCriteria(dataModel, criteria, subject, resourceID)) {
						return true;
					}
				}
			}
			
			// The set itself is tried only after no member resource matched, or when member
			// checking is off.
			if (_checkSet && super.elementMatchesCriteria(dataModel, criteria, subject, resourceSet.getId())) {
				return true;
			}
			
			return false;
		}
		
		return super.elementMatchesCriteria(dataModel, criteria, subject, modelElement.getId());
	}

	/**
	 * Criteria for this relation are picked from the resource tree.
	 */
	@Override
	public TreePanelData getTreeData(SchedulingGuiDataModel dataModel) {
		return dataModel.getResourceTreeData();
	}	
}
