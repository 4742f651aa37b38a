/*
 * Supplies the standard component set for the criteria UI, with each method constructing one
 * concrete class. Rule editors, query panels, filter views and filter-view popups receive this
 * factory, so the parts they build in turn come from the same factory. A single flag, set through
 * a chainable setter, decides whether the filter views created here show their active check box.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRuleEditor;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransformEditor;

import javax.swing.JPopupMenu;

public class DefaultCriteriaEditorComponentFactory implements CriteriaEditorComponentFactory {

	/**
	 * The flag defaults to true. It is read at createFilterView time, so a change affects only
	 * views created afterwards.
	 */
	private boolean _showFilterActiveCheckBox = true;
	
	/**
	 * Returns this so configuration can be chained onto construction, e.g. new
	 * DefaultCriteriaEditorComponentFactory().setShowFilterActiveCheckBox(false).
	 */
	public DefaultCriteriaEditorComponentFactory setShowFilterActiveCheckBox(boolean show) {
		_showFilterActiveCheckBox = show;
		return this;
	}

	@Override
	public CriteriaRuleEditor createRuleEditor(CriteriaRule rule, SchedulingGuiDataModel dataModel) {	
		return new CriteriaRuleEditor(rule, dataModel, this);
	}
	
	@Override
	public CriteriaTransformEditor createTransformEditor(CriteriaTransform transform) {	
		// Transform editors get the fixed type list CriteriaModel.TRANSFORM_TYPES instead of this
		// factory.
		return new CriteriaTransformEditor(transform, CriteriaModel.TRANSFORM_TYPES);
	}
	
	@Override
	public CriteriaCoordinatorEditor createQueryPanel(FilterInfo filterInfo, FiltrationContext context) {
		return new CriteriaCoordinatorEditor_Multiplex(filterInfo, context, this);
	}

	
	@Override
	public BasicFilterView createFilterView(CriteriaCoordinatorEditor coordView, FilterInfo filterInfo, FiltrationContext context, CompoundFilter parentFilter) {
		return new QueryFilterView(coordView, filterInfo, context, parentFilter, _showFilterActiveCheckBox, this);
	}
	
	@Override
	public JPopupMenu createFilterViewPopup(CriteriaCoordinatorEditor queryPanel, BasicFilterView view, FiltrationContext context) {
		return new BasicFilterViewPopup(queryPanel, view, this, context);
	}
	

	@Override
	public JPopupMenu createQueryPanelPopup(CriteriaCoordinatorEditor queryPanel, FiltrationContext context) {
		// The coordinator popup is given only the panel that its paste item acts on.
		return new CriteriaCoordinatorViewPopup(queryPanel);
	}
	
	@Override
	public BasicFilter createBlankFilter(FiltrationContext context) {
		// Each call returns a new, empty QueryFilter bound to the given context.
		return new QueryFilter(context);
	}
	
}
