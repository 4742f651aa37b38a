/*
 * Supplies tree data for a criteria relation over constraints, built as a list of every constraint
 * returned by the data model's getConstraintList.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.trees.ListTreePanelData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;

public class ConstraintMatchesCriteriaRelation extends MatchesCriteriaRelation {

	@Override
	public TreePanelData getTreeData(SchedulingGuiDataModel dataModel) {
		
		return new ListTreePanelData<>(dataModel.getConstraintList());
	}
}
