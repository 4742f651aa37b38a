/*
 * Read-only table model for one side of a comparison. It places one placeholder row in front of
 * the real rows for each unmapped comparison in the results, using identifiers -1 to -n. Looking
 * up a negative id yields a fresh wrapper built from the id alone, while other ids use the
 * inherited lookup. A negative id value is the only test for a placeholder.
 */
package com.drarator.boeing.ui.comparison.detail;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorContext;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.defaults.DefaultTabularEditorPreferencesProvider;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.detailed.DetailedComparisonResults;

import java.util.List;

public class ExistingTableModel extends TabularEditorModel
{
	//note: a negative id stands for a husk of an element missing in this model
	
	protected final DetailedComparisonResults _comparisonResults;
	
	public ExistingTableModel(SchedulingGuiDataModel dataModel, TabularEditorContext context,
			DetailedComparisonResults comparisonResults, DefaultTabularEditorPreferencesProvider defaultPrefsProvider)
	{
		super(dataModel, context, defaultPrefsProvider);
		_comparisonResults = comparisonResults;
	}
	
	/**
	 * All cells are read-only, whatever row or column.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}
	
	/**
	 * The placeholder wrapper is not cached, so two lookups of the same negative id give different
	 * objects.
	 */
	@Override
	public GuiModelElementWrapper getElementById(Identifier id)
	{
		if (isHuskForMissing(id))
		{
			return new GuiModelElementWrapper(id, null);
		}
		else
			return super.getElementById(id);
	}
	
	/**
	 * Placeholders come before the inherited ids in the list; for example, 3 unmapped comparisons
	 * add -1, -2 and -3. The filter is applied only when filtering is requested and a filterer
	 * exists.
	 */
	@Override
	protected void fillIdList(List<Identifier> idList, boolean filter, boolean listenChanges)
	{
		//extra elements that will act as substitutions
		for (int ii = 1; ii <= numMissingInExisting(); ii++)
		{
			Identifier id = new Identifier(-ii);
			if (!filter || getFilterer() == null || getFilterer().passesFilters(id))
			{
				idList.add(id);
			}
		}
		super.fillIdList(idList, filter, listenChanges);
	}
	
	/**
	 * Read again from the results on each call, including each pass of the loop in fillIdList.
	 */
	protected int numMissingInExisting()
	{
		return _comparisonResults.getUnmappedComparisons().size();
	}
	
	/**
	 * Zero and positive values are real elements; any negative value is a placeholder.
	 */
	public boolean isHuskForMissing(GuiModelElementWrapper wrapper)
	{
		Identifier id = wrapper.getUniqueName();
		if (id.getValue() < 0)
		{
			return true;
		}
		else
			return false;
	}
	
	public boolean isHuskForMissing(Identifier id)
	{
		if (id.getValue() < 0)
		{
			return true;
		}
		else
			return false;
	}
}
