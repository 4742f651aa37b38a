/*
 * Groups activities by a Category and runs the subset analysis once for each group, adding every
 * group's chains to one result map. In auto-run mode, which showSelectedActAnalyzer always
 * switches on, the pool is every activity whose "isInstance" property is true rather than the
 * user's selection. performAnalysis sets _currCategoryValue to each group in turn, so the
 * inherited getActivities calls see only that group, and leaf labels carry the group name. In
 * auto-run mode the results are not shown in a dialog; instead the view's flag button is clicked,
 * and takeFinalizeAction then clears the grouping state.
 */
package com.drarator.boeing.ui.view.subsetanalysis;

import com.google.common.base.Objects;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.integrations.cmpimport.CmpImportDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;

public class PerformSubsetCcAnalysisByCategory extends PerformSubsetCcAnalysis {
	protected boolean _autoRun = true;
	/**
	 * Null outside the per-group loop, in which case getActivities returns the whole pool instead
	 * of one group.
	 */
	protected transient CategoryValue _currCategoryValue;
	protected Multimap<CategoryValue,GuiModelElementWrapper> _actsByCategory;
	protected Category _category;
	
	public PerformSubsetCcAnalysisByCategory(SchedulingGuiDataModel dataModel,
			boolean includeResourceContentionsInAnalysis, Category category) {
		super(dataModel, includeResourceContentionsInAnalysis);
		_category = category;
	}

	@Override
	public void showSelectedActAnalyzer() {
		_autoRun = true;
		if (_autoRun) {
			takeFinalizeAction(null);
		} else {
			super.showSelectedActAnalyzer();
		}
	}

	@Override
	protected Set<GuiModelElementWrapper> getActivities(boolean targetSelValue) {
		if (_currCategoryValue == null) {
			if (_autoRun) {
				List<GuiModelElementWrapper> allActs = _dataModel.getElementsOfType("activity");
				// In auto-run mode the "import" selection is ignored, and only instance activities
				// are included.
				Set<GuiModelElementWrapper> actInstances = allActs.stream().filter(a -> (Boolean)a.getPropertyValue("isInstance")).collect(Collectors.toSet());
				return actInstances;
			} 
			return super.getActivities(targetSelValue);
		}
		
		// Returns a copy of the current group, so the set the caller gets is independent of the
		// multimap.
		return new HashSet<>(_actsByCategory.get(_currCategoryValue));
	}

	@Override
	protected void takeFinalizeAction(CmpImportDialog dialog) {
		super.takeFinalizeAction(dialog);
		// Runs after the results are shown, so the next run starts from an empty grouping with no
		// current group.
		_actsByCategory.clear();
		_currCategoryValue = null;
	}

	@Override
	protected SubsetCcResultsView showResults(boolean showDialog) {
		if (_autoRun) {
			showDialog = false; // for autorun, don't show the results, just flag the critical chain
		}
		
		SubsetCcResultsView resultView = super.showResults(showDialog);
		
		if (_autoRun) {
			// The button is found by its label, and doClick performs the flagging as if a user had
			// pressed it.
			JButton flagButton = resultView.getButton("Flag Jobs For All Tables as Work Package Critical Chain");
			flagButton.doClick();
		}
		
		return resultView;
	}

	@Override
	protected void performAnalysis(CmpImportDialog dialog) {
		// run the analysis once per category value
		_currCategoryValue = null;
		// The grouping is built while _currCategoryValue is null, so it draws on the whole pool
		// rather than on a single group.
		_actsByCategory = getCategorizedActivities();
		for (CategoryValue currCategoryValue : _actsByCategory.keySet()) {
			_currCategoryValue = currCategoryValue;
			// Each pass resets _analyzedIndirectly but adds to _resultMap, which was cleared only
			// once, in takeFinalizeAction, so results from all groups accumulate.
			super.performAnalysis(dialog);
		}
	}

	protected Multimap<CategoryValue,GuiModelElementWrapper> getCategorizedActivities() {
		Set<GuiModelElementWrapper> allActivities = getActivities(true);
		Multimap<CategoryValue,GuiModelElementWrapper> actsByCategory = ArrayListMultimap.create();
		for (GuiModelElementWrapper act : allActivities) {
			CategoryValue value = _category.getCategoryValue(act);
			actsByCategory.put(value, act);
		}
		return actsByCategory;
	}

	@Override
	protected PerformSubsetCcAnalysis.LeafActivity createLeafActivity(ActivityWrapper causalBasis) {
		PerformSubsetCcAnalysis.LeafActivity leaf = super.createLeafActivity(causalBasis);
		// Leaves are created only during the per-group loop, where _currCategoryValue is set, so
		// the label gets the group's display string.
		leaf.setIdentifier(_currCategoryValue._strValue);
		return leaf;
	}

	public static abstract class Category {
		public abstract CategoryValue getCategoryValue(GuiModelElementWrapper act);
	}
	
	public static class FlowCategory extends Category {
		/**
		 * Caches the flow name for each flow id; a flow that cannot be found is cached as "?".
		 */
		Map<Identifier,String> _flowLookupMap = new HashMap<>();
		
		@Override
		public CategoryValue getCategoryValue(GuiModelElementWrapper act) {
			Identifier flowId = (Identifier)act.getPropertyValue("flow");
			String flowName = _flowLookupMap.get(flowId);
			if (flowName == null) {
				FlowWrapper flow = GuiFacade.getGuiDataModel().getFlow(flowId);
				flowName = flow == null ? "?" : flow.getDescriptiveName();
				_flowLookupMap.put(flowId, flowName);
			}
			// A new value is built on each call, but values for the same flow id are equal and
			// land in the same multimap key.
			return new CategoryValue(flowId, flowName);
		}
	}
	
	/**
	 * Equality and hashing use only _value, while _strValue is for display. Two values with the
	 * same flow id but different names are equal, and a null value hashes to 0 and equals another
	 * null.
	 */
	protected static class CategoryValue {
		Object _value;
		String _strValue;
		
		public CategoryValue(Object value,String strValue) {
			_value = value;
			_strValue = strValue;
		}
		
		@Override
		public int hashCode() {
			if (_value == null) {
				return 0;
			}
			return _value.hashCode();
		}
		
		@Override
		public String toString() {
			return _strValue;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof CategoryValue)) {
				return false;
			}
			return Objects.equal(_value, ((CategoryValue)obj)._value);
		}
	}
}
