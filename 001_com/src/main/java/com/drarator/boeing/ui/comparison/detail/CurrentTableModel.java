/*
 * Read-only table model for the current side of a comparison that can also hold substitution
 * elements keyed by identifier. A substitution takes precedence over the inherited lookup,
 * including the placeholder for a negative id. Substitutions are built from property maps as
 * activity wrappers and can later be removed.
 */
package com.drarator.boeing.ui.comparison.detail;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorContext;
import com.drarator.aurora.ui.plugins.tabulareditor.defaults.DefaultTabularEditorPreferencesProvider;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.detailed.DetailedComparisonResults;

import java.util.HashMap;
import java.util.Map;

public class CurrentTableModel extends ExistingTableModel
{
	//model elements that might need to be created or deleted
	protected Map<Identifier, GuiModelElementWrapper> _substitutions;
	
	public CurrentTableModel(SchedulingGuiDataModel dataModel,
			TabularEditorContext context,
			DetailedComparisonResults comparisonResults,
			DefaultTabularEditorPreferencesProvider defaultsProvider)
	{
		super(dataModel, context, comparisonResults, defaultsProvider);
		_substitutions = new HashMap<Identifier, GuiModelElementWrapper>();
	}
	
	/**
	 * A substitution registered for a negative id replaces the empty placeholder the parent class
	 * would build.
	 */
	@Override
	public GuiModelElementWrapper getElementById(Identifier id)
	{
		GuiModelElementWrapper sub = getSubstitutionElement(id);
		if (sub != null)
		{
			return sub;
		}
	    return super.getElementById(id);
	}

	protected GuiModelElementWrapper getSubstitutionElement(Identifier id)
	{
		return _substitutions.get(id);
	}
	
	/**
	 * Null properties return null and store nothing. Otherwise any earlier substitution for the
	 * same id is replaced.
	 */
	protected GuiModelElementWrapper createSubstitutionElement(Identifier id,
			PropertyMap properties)
	{
		if (properties == null)
		{
			return null;
		}
		GuiModelElementWrapper el = new ActivityWrapper(id, properties, null);
		_substitutions.put(id, el);
		return el;
	}
	
	/**
	 * After removal, lookups for this id fall back to the inherited behaviour.
	 */
	protected void removeSubstitutionElement(Identifier id)
	{
		_substitutions.remove(id);
	}
}
