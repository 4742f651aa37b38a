package com.drarator.boeing.ui.view.reports;

import com.google.common.collect.Maps;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.ui.view.tabs.HighlightedTabbedPane;
import com.drarator.aurora.util.Pair;

import java.awt.Container;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * <code>DetailedUsageReport</code> provides detailed information about a
 * resource's use in the schedule. Actual resource load is computed as used
 * quantity divided by capacity.
 */
public class DetailedUsageReport extends ResourceUsageReport {
	/**
	 * Enumerates the information items that could be shown in the detailed
	 * usage report.
	 */
	public enum ResourceUsageIndices {
		/**
		 * Order must match COLUMN_NAMES and COLUMN_CLASSES, since ordinals are used as column
		 * indices when filling each row.
		 */
		START_DATE, END_DATE, QUANTITY_USED, CAPACITY, QUANTITY_AVAILABLE, LOAD, DURATION, SHIFT
	}

	/** Report identifier. */
	public static String RSRC_USAGE_REPORT_NAME = "Resource Usage";

	/** Column classes that are returned as the report's table model. */
	public static final Class<?>[] COLUMN_CLASSES = { String.class, String.class, Double.class, Double.class, Double.class, Double.class, Long.class, String.class };

	/** What column classes look like if there is to be a resource column too. */
	public static Class<?>[] COMBINED_COLUMN_CLASSES = new Class[COLUMN_CLASSES.length + 1];
	static {
		// The leading resource column holds the group name as a String, and the per-resource
		// classes shift right by one.
		COMBINED_COLUMN_CLASSES[0] = String.class;
		for (int ii = 0; ii < COLUMN_CLASSES.length; ii++) {
			COMBINED_COLUMN_CLASSES[ii + 1] = COLUMN_CLASSES[ii];
		}
	}

	/** Column names that are returned as the report's table model. */
	public static final String[] COLUMN_NAMES = { "start date", "end date", "quantity used", "capacity", "quantity available", "load", "duration", "shift" };

	/** What column names look like if there is to be a resource column too. */
	public static String[] COMBINED_COLUMN_NAMES = new String[COLUMN_NAMES.length + 1];
	static {
		// Index 0 is the column filled with the group key by combineReportData, and the remaining
		// names move one place right.
		COMBINED_COLUMN_NAMES[0] = "Resource";
		for (int ii = 0; ii < COLUMN_NAMES.length; ii++) {
			COMBINED_COLUMN_NAMES[ii + 1] = COLUMN_NAMES[ii];
		}
	}

	/**
	 * If there are more than this number of groups, then we will conclude that
	 * this report is not applicable.
	 */
	private static final int REPORT_COUNT_CUTOFF = 10;

	/** Format in which dates are rendered. */
	protected String _dateFormat = "MMM dd, yyyy HH:mm";

	/** Instructs report generation to include all resources in one table. */
	protected boolean _combineResults = false;

	/** Remember the tables used to display the report. */
	private Map<String, JTable> _reportTables;

	/**
	 * Create the report
	 * 
	 * @param dataModel
	 *            data model with all the info to report on
	 */
	public DetailedUsageReport(SchedulingGuiDataModel dataModel) {
		super(dataModel);
		// Only the single-argument constructor turns off the display calendar; the subscribing
		// constructor leaves the helper's setting unchanged.
		_helper.setApplyDisplayCalendar(false);
	}

	/**
	 * Create the report, maybe subscribe
	 * 
	 * @param dataModel
	 *            data model with all the info to report on
	 * @param subscribe
	 *            whether to subscribe
	 */
	public DetailedUsageReport(SchedulingGuiDataModel dataModel, boolean subscribe) {
		super(dataModel, subscribe);
	}

	/**
	 * Define the date format of the "Date" columns in this report.
	 * 
	 * @param format
	 *            date format as returned by {@link SimpleDateFormat#toPattern}.
	 */
	public void setDateFormat(String format) {
		_dateFormat = format;
	}

	/**
	 * @return Resource Name-to-JTable map
	 */
	public Map<String, JTable> getReportTables() {
		return _reportTables;
	}

	/**
	 * Return the report's column names, either the default {@link #COLUMN_NAMES}
	 * , or {@link #COMBINED_COLUMN_NAMES}
	 * 
	 * @return the report's column names
	 */
	protected String[] getColumnNames() {
		// Must agree with getColumnClasses and with the row width produced by combineReportData,
		// or the table model gets mismatched columns.
		if (!_combineResults) { return COLUMN_NAMES; }
		return COMBINED_COLUMN_NAMES;
	}

	/**
	 * Return the report's column classes, either the default
	 * {@link #COLUMN_CLASSES}, or {@link #COMBINED_COLUMN_CLASSES}
	 * 
	 * @return the report's column classes
	 */
	protected Class<?>[] getColumnClasses() {
		if (!_combineResults) { return COLUMN_CLASSES; }
		return COMBINED_COLUMN_CLASSES;
	}

	/*
	 * @return the name used inside the viewer
	 */
	public String getReportName() {
		return _combineResults ? "Combined " + RSRC_USAGE_REPORT_NAME : RSRC_USAGE_REPORT_NAME;
	}

	/**
	 * @return {@link #_combineResults}
	 */
	public boolean isCombineResults() {
		return _combineResults;
	}

	/**
	 * @param combine
	 *            whether this report should combine all the resources used into
	 *            one table.
	 */
	public void setCombineResults(boolean combine) {
		_combineResults = combine;
	}

	/**
	 * @see ResourceUsageReport#performUpdateReportAction(boolean)
	 */
	protected boolean performUpdateReportAction(boolean aboutToShowDialog) {
		Map<String, Object[][]> reportInfo = getReportData(_reportPage);
		// A null map means generation was refused, for example too many groups; an empty map from
		// a null page still counts as showable.
		boolean shouldShowDialog = shouldShowDialog(reportInfo);
		if (shouldShowDialog) {
			displayReportInfo(reportInfo, aboutToShowDialog);
		}

		return shouldShowDialog;
	}

	/**
	 * Determine if report should be created based on the report info
	 * 
	 * @param reportInfo
	 * @return whether to actually show this report
	 */
	private boolean shouldShowDialog(Map<String, Object[][]> reportInfo) {
		return reportInfo != null ? true : false;
	}

	/**
	 * Derive report information out of each group in the page.
	 * 
	 * @param page
	 *            user selection page to report on
	 * @return a map containing information the contents of which depend on
	 *         specific details about what the report shows
	 */
	protected Map<String, Object[][]> getReportData(AssignmentPage page) {
		// A null page gives an empty map rather than null, so the dialog is still shown, just with
		// no tabs.
		if (page == null) { return new TreeMap<String, Object[][]>(); }

		List<AssignmentGroup> groups = page.getGroups();
		if (!continueReportGeneration(groups)) { return null; }

		// This runs only after the group-count check, so refused reports never reach the bounds
		// check.
		_helper.checkBoundsDisagreement();

		// TreeMap keys tabs by group name in sorted order; groups sharing a name overwrite one
		// another.
		Map<String, Object[][]> reportInfo = new TreeMap<String, Object[][]>();
		for (AssignmentGroup group : groups) {
			List<ResourceUsageHelper.ResourceUsageInfo> rsrcUsage = _helper.processResourceUsage(group);
			Object[][] report = processDisplayArray(rsrcUsage);
			reportInfo.put(group.getName(), report);
		}

		if (_combineResults) {
			// Combining replaces the per-group map with a single-entry map, so the tab and table
			// keys become "Combined Resources".
			reportInfo = combineReportData(reportInfo);
		}

		return reportInfo;
	}

	/**
	 * Check whether there are too many groups for this report.
	 * 
	 * @param groups
	 *            groups involved
	 * @return true if there are more than {@link #REPORT_COUNT_CUTOFF} groups
	 */
	protected boolean tooManyGroups(List<AssignmentGroup> groups) {
		if (groups.size() > REPORT_COUNT_CUTOFF) { return true; }
		return false;
	}

	/**
	 * If a report is supposed to combine all the results to present them in one
	 * table, then that is done in this method.
	 * 
	 * @param data
	 *            the reports for the individual resources
	 * @return a combined information data structure with only one entry and all
	 *         the resource data
	 */
	protected Map<String, Object[][]> combineReportData(Map<String, Object[][]> data) {
		List<Object[]> combinedData = new ArrayList<Object[]>();

		List<String> keys = new ArrayList<String>();
		keys.addAll(data.keySet());
		// Sorting keeps the order stable even when the input map is not a TreeMap.
		Collections.sort(keys);
		for (String key : keys) {
			Object[][] dataForKey = data.get(key);
			for (Object[] datum : dataForKey) {
				// Each row gains one leading cell for the group name, for example 8 cells become
				// 9.
				Object[] combinedDatum = new Object[datum.length + 1];
				combinedDatum[0] = key;
				for (int ii = 0; ii < datum.length; ii++) {
					combinedDatum[ii + 1] = datum[ii];
				}
				combinedData.add(combinedDatum);
			}

			// add empty row
			combinedData.add(new Object[ResourceUsageIndices.values().length + 1]);
		}

		Object[][] contentArray = new Object[combinedData.size()][ResourceUsageIndices.values().length + 1];
		for (int ii = 0; ii < combinedData.size(); ii++) {
			contentArray[ii] = combinedData.get(ii);
		}

		// The map holds only one entry, so its ordering does not matter.
		Map<String, Object[][]> huskMap = new HashMap<String, Object[][]>();
		huskMap.put("Combined Resources", contentArray);

		return huskMap;
	}

	/**
	 * Make a display array of the processed ResourceInfo structures.
	 * 
	 * @param usageInfo
	 *            computed resource information
	 * @return array version of the resource usage info
	 */
	protected Object[][] processDisplayArray(List<ResourceUsageHelper.ResourceUsageInfo> usageInfo) {
		List<Object[]> translated = new ArrayList<Object[]>(usageInfo.size());
		DateRenderer dateRenderer = getDateRenderer();
		for (int ii = 0; ii < usageInfo.size(); ii++) {
			// Row width follows COLUMN_NAMES while indices follow the enum, so the two must stay
			// the same length.
			Object[] info = new Object[COLUMN_NAMES.length];
			ResourceUsageHelper.ResourceUsageInfo usage = usageInfo.get(ii);
			// Dates are stored as already-formatted text, which matches the String column classes;
			// the Date renderer set later is therefore not used for these cells.
			info[ResourceUsageIndices.START_DATE.ordinal()] = dateRenderer.getTextValue(usage._infoStart);
			info[ResourceUsageIndices.END_DATE.ordinal()] = dateRenderer.getTextValue(usage._infoEnd);
			info[ResourceUsageIndices.QUANTITY_USED.ordinal()] = usage._used;
			info[ResourceUsageIndices.CAPACITY.ordinal()] = usage.getFinalCapacity();
			info[ResourceUsageIndices.QUANTITY_AVAILABLE.ordinal()] = usage.getFinalCapacity() - usage._used;
			info[ResourceUsageIndices.SHIFT.ordinal()] = usage.getShiftInfo();
			// With zero capacity the load is left null so that LoadRenderer shows "---" instead of
			// an infinite or NaN ratio.
			if (usage.getFinalCapacity() == 0.0) {
				info[ResourceUsageIndices.LOAD.ordinal()] = null;
			} else {
				info[ResourceUsageIndices.LOAD.ordinal()] = usage._used / usage.getFinalCapacity();
			}
			// The result is in whole minutes, truncated toward zero; for example, 90,000 ms gives
			// 1.
			long duration = (usage._infoEnd.getTime() - usage._infoStart.getTime()) / (60 * 1000);
			info[ResourceUsageIndices.DURATION.ordinal()] = duration;

			translated.add(info);
		}

		Object[][] contentArray = new Object[translated.size()][ResourceUsageIndices.values().length];
		for (int ii = 0; ii < translated.size(); ii++) {
			contentArray[ii] = translated.get(ii);
		}
		return contentArray;
	}

	/**
	 * Place the report information in the report dialog.
	 * 
	 * @param reportInfo
	 *            content information to be formatted as the content of the
	 *            report dialog
	 * @param firstTime
	 *            true if this is the initial display
	 */
	protected void displayReportInfo(Map<String, Object[][]> reportInfo, boolean firstTime) {
		// Tables are rebuilt when this is the first display, none exist yet, or the set of keys
		// has changed; otherwise only the models are swapped, which keeps the tabs and the table views.
		if (firstTime || _reportTables == null || !_reportTables.keySet().equals(reportInfo.keySet())) {
			JTabbedPane reportPane = new HighlightedTabbedPane();
			_reportTables = Maps.newHashMap();
			for (String key : reportInfo.keySet()) {
				JTable table = getTable(reportInfo.get(key), getColumnNames(), getColumnClasses());
				table.setDefaultRenderer(Date.class, getDateRenderer());
				int rsrcLoadColumn = ResourceUsageIndices.LOAD.ordinal();
				if (_combineResults) {
					// In combined mode the resource column comes first, so load moves from index 5
					// to 6.
					rsrcLoadColumn++;
				}
				TableColumn column = table.getColumnModel().getColumn(rsrcLoadColumn);
				column.setCellRenderer(new LoadRenderer());
				Container pane = getTablePane(table);
				reportPane.addTab(key, pane);

				_reportTables.put(key, table);
			}

			setReportContent(reportPane);
		} else {
			for (String key : reportInfo.keySet()) {
				// The key sets match here, so every key has a table from the last build.
				JTable table = _reportTables.get(key);
				// This relies on getTable wrapping the model in a TableSorter.
				TableSorter tableSorter = (TableSorter) table.getModel();
				tableSorter.setTableModel(getTableModel(reportInfo.get(key), null, getColumnNames(), getColumnClasses()));
			}
		}
	}

	/**
	 * @return a date format for this report
	 */
	protected DateFormat getDefaultDateFormat() {
		return new SimpleDateFormat(_dateFormat);
	}

	/**
	 * @return a new DateRenderer
	 */
	protected DateRenderer getDateRenderer() {
		return new DateRenderer();
	}

	protected class DateRenderer extends DefaultTableCellRenderer {
		DateFormat _formatter;

		protected DateRenderer() {
			super();
			// Reads _dateFormat at construction, so later setDateFormat calls affect only
			// renderers created after them.
			_formatter = getDefaultDateFormat();
		}

		public void setValue(Object value) {
			this.setText(getTextValue(value));
		}

		protected String getTextValue(Object value) {
			// Non-null values must be Dates or the cast throws; null becomes an empty string.
			return value == null ? "" : _formatter.format((Date) value);
		}
	}

	/**
	 * Load values are printed as text; missing values are shown as "---".
	 */
	protected static class LoadRenderer extends DefaultTableCellRenderer {
		protected LoadRenderer() {
			super();
		}

		public void setValue(Object value) {
			if (value == null) {
				this.setText("---");
			} else {
				super.setValue(value);
			}
		}
	}

	/*
	 * @see ResourceUsageReport#getExplanation()
	 */
	protected Explanation getExplanation() {
		return createExplanation();
	}

	/**
	 * @return no commentary for this report
	 */
	public Pair<String, String> getCommentary() {
		return null;
	}
}
