/*
 * Declares the factory through which the query UI obtains its parts: rule and transform editors,
 * the coordinator panel, per-filter views, the two popup menus and blank filters. Callers depend
 * only on this interface, so a different implementation changes which classes are built without
 * changing the callers.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRuleEditor;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransformEditor;

import javax.swing.JPopupMenu;

public interface CriteriaEditorComponentFactory {
	
	public CriteriaRuleEditor createRuleEditor(CriteriaRule rule, SchedulingGuiDataModel dataModel);
	
	public CriteriaTransformEditor createTransformEditor(CriteriaTransform transform);
	
	public CriteriaCoordinatorEditor createQueryPanel(FilterInfo filterInfo, FiltrationContext context);

	/**
	 * A filter view is created knowing both the coordinator panel that hosts it and the compound
	 * filter it sits under.
	 */
	public BasicFilterView createFilterView(CriteriaCoordinatorEditor coordView, FilterInfo filterInfo, FiltrationContext context, CompoundFilter parentFilter);

	public JPopupMenu createQueryPanelPopup(CriteriaCoordinatorEditor queryPanel, FiltrationContext context);

	/**
	 * The popup for a single filter view receives both the panel and the view it was opened on.
	 */
	public JPopupMenu createFilterViewPopup(CriteriaCoordinatorEditor queryPanel, BasicFilterView view, FiltrationContext context);
	
	public BasicFilter createBlankFilter(FiltrationContext context);

}
