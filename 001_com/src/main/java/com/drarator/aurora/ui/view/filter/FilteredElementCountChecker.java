/*
 * Decides whether a filter predicate may be applied to a plot by counting the elements it matches
 * in the GUI data model. The count is compared against the optional error and warning thresholds
 * from the easy-filter config. When a limit is exceeded, the user is asked whether to refine the
 * filters or go ahead. checkFilteredElementCount returns true when the caller should go back to
 * refining.
 */
package com.drarator.aurora.ui.view.filter;

import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.DefaultPluginFactory;
import com.drarator.aurora.ui.plugins.pert.logic.FilteredActivitiesPlotDecorator;
import com.drarator.aurora.util.Pair;

import java.text.NumberFormat;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JOptionPane;

public class FilteredElementCountChecker {
	protected static final String REFINE_FILTERS = "Refine Filters";
	protected static final String FORCE_LARGE_PLOT = "Force Plot Update";
	protected static final String UPDATE_PLOT = "Update Plot";
	/**
	 * Inserted into the dialog texts, where "%ss" appends an s to form a plural.
	 */
	protected String _plotType;
	protected DefaultPluginFactory.EasyFilterConfig _easyFilterConfig;

	public FilteredElementCountChecker(String plotType) {
		_plotType=plotType;
	}
	
	public void setEasyFilterConfig(DefaultPluginFactory.EasyFilterConfig easyFilterConfig) {
		_easyFilterConfig=easyFilterConfig;
	}
	
	/**
	 * @return true if the predicate should be refined and false, if the plot should be updated
	 */
	public <T extends GuiModelElementWrapper> boolean checkFilteredElementCount(Predicate<T> predicate) {
		int count = getActivityCount(predicate);
		if (count==0) {
			alertNoMatchingElements();
			return true;
		}
		if (noThresholds()) {
			return false;
		}		
		
		// Formats with the default locale's digit grouping, so 25000 shows as "25,000" in an
		// English locale.
		String countStr = NumberFormat.getIntegerInstance().format(count);
		Integer errorThreshold = _easyFilterConfig.getErrorThreshold();
		if (errorThreshold!=null && count>errorThreshold) {
			return askHandleActivityCountAboveErrorThreshold(countStr, errorThreshold);
		}
		Integer warningThreshold = _easyFilterConfig.getWarningThreshold();
		if (warningThreshold!=null && count>warningThreshold) {
			return askHandleActivityCountAboveWarningThreshold(countStr, warningThreshold);
		}
		return false;
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected <T extends GuiModelElementWrapper> int getActivityCount(Predicate<T> predicate) {
		// The double cast through the raw type lets the untyped GUI model be treated as a model of
		// T.
		CoreModel<T> dataModel = (CoreModel<T>)(CoreModel)GuiFacade.getGuiDataModel();
		Pair<List<T>,List<T>> filteredActivitiesPlusHalo = FilteredActivitiesPlotDecorator.getFilteredActivities(dataModel, predicate);
		// Only the first list of the pair is counted.
		return filteredActivitiesPlusHalo.first.size();
	}
	
	protected void alertNoMatchingElements() {
		String message = "<html>The current filters don't match any elements.<br><br>Please refine the filters.</html>";
		String title = "Filters Error";
		JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), message, title, JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * True when there is no config or neither threshold is set, in which case any nonzero count
	 * goes straight to plotting.
	 */
	protected boolean noThresholds() {
		if (_easyFilterConfig==null) {
			return true;
		}
		if (_easyFilterConfig.getWarningThreshold()==null && _easyFilterConfig.getErrorThreshold()==null) {
			return true;
		}
		return false;
	}

	protected boolean askHandleActivityCountAboveErrorThreshold(String countStr, Integer errorThreshold) {
		String errorThresholdStr = NumberFormat.getIntegerInstance().format(errorThreshold);
		final String format = "<html>%ss are limited to %s elements. The current filters match too many elements (%s).<br><br>Please refine the filters to reduce the number of matches.<br><br>You can force the plot to update with the current element count, but the update may be slow or<br>your session may run out of memory.</html>";
		String message = String.format(format, _plotType, errorThresholdStr, countStr);
		String title = "Filters Error";
		Object [] options = {REFINE_FILTERS, FORCE_LARGE_PLOT};
		int choice = JOptionPane.showOptionDialog(GuiFacade.getMainWindow(), message, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, REFINE_FILTERS);
		// YES_OPTION is the first option, Refine Filters; Force Plot Update or closing the dialog
		// (CLOSED_OPTION) returns false and the plot is updated.
		if (choice==JOptionPane.YES_OPTION) {
			return true;
		}
		
		return false;
	}
	
	protected boolean askHandleActivityCountAboveWarningThreshold(String countStr, Integer warningThreshold) {
		String warningThresholdStr = NumberFormat.getIntegerInstance().format(warningThreshold);
		final String format = "<html>The current filters match %s elements. %ss with more than %s elements can be slow.<br><br>Do you want to refine the filters to reduce the number of matches?</html>";
		String message = String.format(format, countStr, _plotType, warningThresholdStr);
		String title = "Filters Warning";
		Object [] options = {REFINE_FILTERS, UPDATE_PLOT};
		int choice = JOptionPane.showOptionDialog(GuiFacade.getMainWindow(), message, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE, null, options, null);
		// Only Refine Filters returns true; Update Plot or closing the dialog lets the plot
		// update.
		if (choice==JOptionPane.YES_OPTION) {
			return true;
		}
		
		return false;
	}
}
