/*
 * Criteria-dialog factory bound to one spreadsheet column. Its overridden create methods hand out
 * TabularColumnFilterView and TabularColumnFilter, built from the stored column definition and
 * editor, along with rule and transform editors. Both fluent setters should be called before the
 * dialog asks for any component, because the fields are passed on as they are.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.criteria;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRuleEditor;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransformEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.ConfigurableColumnTabularEditor;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.ui.view.query.BasicFilterView;
import com.drarator.aurora.ui.view.query.CompoundFilter;
import com.drarator.aurora.ui.view.query.CriteriaCoordinatorEditor;
import com.drarator.aurora.ui.view.query.DefaultCriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.FilterInfo;
import com.drarator.aurora.ui.view.query.FiltrationContext;

/**
 * Provides what is necessary to create the criteria dialog.
 * 
 * @see DefaultCriteriaEditorComponentFactory
 */
public class TabularColumnCriteriaEditorComponentFactory
		extends DefaultCriteriaEditorComponentFactory
{
	private ColumnDefinition _columnDef;
	private ConfigurableColumnTabularEditor _tabularEditor;
	
	/**
	 * Returns this so the setters can be chained.
	 */
	public TabularColumnCriteriaEditorComponentFactory setColumnDefinition(ColumnDefinition columnDef)
	{
		_columnDef = columnDef;
		return this;
	}

	public TabularColumnCriteriaEditorComponentFactory setTabularEditor(
			ConfigurableColumnTabularEditor editor)
	{
		_tabularEditor  = editor;
		return this;
	}

	@Override
	public BasicFilterView createFilterView(CriteriaCoordinatorEditor coordView,
			FilterInfo filterInfo, FiltrationContext context,
			CompoundFilter parentFilter)
	{
		return new TabularColumnFilterView(parentFilter, _tabularEditor, _columnDef, context);
	}

	/**
	 * Passes this factory to the rule editor, so the column-specific overrides apply to anything
	 * it builds through the factory.
	 */
	@Override
	public CriteriaRuleEditor createRuleEditor(CriteriaRule rule,
			SchedulingGuiDataModel dataModel)
	{
		return new CriteriaRuleEditor(rule, dataModel, this);
	}

	/**
	 * "fill color" is the only transform offered.
	 */
	@Override
	public CriteriaTransformEditor createTransformEditor(
			CriteriaTransform transform)
	{
		return new CriteriaTransformEditor(transform,
				new String[]{"fill color"});
	}
	
	/**
	 * A blank filter has no relation or target, so it reports itself as uninitialized until a
	 * comparison is chosen.
	 */
	@Override
	public BasicFilter createBlankFilter(FiltrationContext context)
	{
		return new TabularColumnFilter(_columnDef, context);
	}

}
