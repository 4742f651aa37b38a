/*
 * Query relation that can also supply tree data, taken from the scheduling GUI data model it is
 * given.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;

public abstract class RecursiveQueryRelation extends QueryRelation {
	public abstract SimpleTreeData getTreeData(SchedulingGuiDataModel dataModel);
}
