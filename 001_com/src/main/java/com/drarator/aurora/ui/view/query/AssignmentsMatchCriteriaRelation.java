/*
 * Decides whether a resource assignment matches by running the criteria filters against the
 * resource element the assignment names, not against the assignment itself, and supplies the
 * resource tree data for building those criteria.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.util.identifiers.Identifier;

public class AssignmentsMatchCriteriaRelation extends MatchesCriteriaRelation {

	@Override
	protected boolean elementMatchesCriteria(SchedulingGuiDataModel dataModel, CriteriaCoordinator criteria, Identifier subject, Object singleCandidate) {
		// The cast throws ClassCastException if a candidate is anything other than a
		// ResourceAssignment.
		ResourceAssignment assignment = (ResourceAssignment)singleCandidate;
		Identifier resourceID = assignment.getResourceId();
		return criteria.passesFilters(dataModel.getElement(resourceID));
	}

	@Override
	public SimpleTreeData getTreeData(SchedulingGuiDataModel dataModel) {
		return dataModel.getResourceTreeData();
	}
}
