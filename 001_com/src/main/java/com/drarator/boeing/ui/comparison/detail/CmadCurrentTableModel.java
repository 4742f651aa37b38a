/*
 * Current-state table model for CMAD comparisons that differs from CurrentTableModel only in its
 * custom column definer, a CmadComparisonSpecialColumnDefinitions built with the data model, a
 * null comparison table model, and this model as the editor model.
 */
package com.drarator.boeing.ui.comparison.detail;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorContext;
import com.drarator.aurora.ui.plugins.tabulareditor.defaults.DefaultTabularEditorPreferencesProvider;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularSpecialColumnDefinitions;
import com.drarator.boeing.analysis.comparison.detailed.DetailedComparisonResults;

public class CmadCurrentTableModel extends CurrentTableModel {
	private static final long serialVersionUID = 5453259142555334294L;

	public CmadCurrentTableModel(SchedulingGuiDataModel dataModel, TabularEditorContext context,
			DetailedComparisonResults comparisonResults, DefaultTabularEditorPreferencesProvider prefsProvider) {
		super(dataModel, context, comparisonResults, prefsProvider);
	}
	
	protected TabularSpecialColumnDefinitions createCustomColumnDefiner() {
		return new CmadComparisonSpecialColumnDefinitions(_dataModel, null, this);
	}
}
