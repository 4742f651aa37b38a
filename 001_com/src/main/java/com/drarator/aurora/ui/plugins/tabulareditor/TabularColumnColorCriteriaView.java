/*
 * Tabbed criteria editor for one tabular column's color rules. init adds a single generic
 * "Criteria" sub-view, and default models come from the columns panel. When a model is loaded,
 * each of its filters must be a TabularColumnFilter and is re-pointed at this view's column
 * definition.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.beginner.CriteriaSubView_Generic;
import com.drarator.aurora.ui.plugins.plot.criteria.beginner.TabbedCriteriaView;
import com.drarator.aurora.ui.plugins.tabulareditor.criteria.TabularColumnFilter;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.ui.view.query.CriteriaEditorComponentFactory;

public class TabularColumnColorCriteriaView extends TabbedCriteriaView {

	private static final long serialVersionUID = 4159988980772604080L;

	private final TabularColumnsPanel _tabularColumnsPanel;
	private final ColumnDefinition _columnDef;

	public TabularColumnColorCriteriaView(CriteriaModel model,
										  TabularColumnsPanel columnsPanel,
										  ColumnDefinition columnDef,
										  SchedulingGuiDataModel dataModel,
                                          CriteriaEditorComponentFactory queryViewFactory) {
		super(model, dataModel, queryViewFactory);
		_tabularColumnsPanel = columnsPanel;
		_columnDef = columnDef;
	}
	
	@Override
	public void init() {
		// The superclass initializes first, then the single sub-view is added.
		super.init();
		addSubView("Criteria", null,
				   new CriteriaSubView_Generic(this, getCriteriaModel()), null);
	}

	@Override
	protected void reconcileReferences(CriteriaModel newModel) {
		super.reconcileReferences(newModel);
		// Loading any other filter type fails with an IllegalStateException once the superclass
		// has reconciled its own references.
		for (BasicFilter filter : newModel.collectAllFilters(true)) {
			if (!(filter instanceof TabularColumnFilter))
				throw new IllegalStateException("Can only load TabularColumnFilter. Found: " + filter);
			((TabularColumnFilter)filter).reconcileReferences(_columnDef);
		}
	}

	@Override
	protected CriteriaModel loadDefaultCriteriaModel() {
		return _tabularColumnsPanel.createDefaultCriteriaModel();
	}

}
