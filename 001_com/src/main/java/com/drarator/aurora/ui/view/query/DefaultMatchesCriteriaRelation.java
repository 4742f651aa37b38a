/*
 * A matches-criteria relation whose candidates are all elements of one fixed type. They are
 * fetched from the data model anew on each getTreeData call and wrapped in a
 * SimpleElementCollection for that type.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.trees.SimpleElementCollection;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;

public class DefaultMatchesCriteriaRelation extends MatchesCriteriaRelation {

	protected String _targetType;
	
	public DefaultMatchesCriteriaRelation(String targetType) {
		_targetType = targetType;
	}

	@Override
	public SimpleTreeData getTreeData(SchedulingGuiDataModel dataModel) {
		return new SimpleElementCollection(_targetType, dataModel.getElementsOfType(_targetType));
	}

}
