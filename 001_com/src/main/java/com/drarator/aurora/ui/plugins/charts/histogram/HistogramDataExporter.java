/*
 * Builds a weekly quantity table from the chart's histograms and passes it to an export action.
 * When the action fires, each category's histogram columns that fall on weekdays are grouped by
 * the Monday of their week. Each week then keeps one quantity, and all week keys are gathered into
 * a shared set so every category gets the same week columns. The rows and columns are assembled
 * into a table model that is handed to the export action before it runs.
 */
package com.drarator.aurora.ui.plugins.charts.histogram;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.drarator.aurora.ui.view.reports.actions.ExportAction;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.Histogram;

import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class HistogramDataExporter extends AbstractAction
	implements HistogramChartConstants {
	
	private static final long serialVersionUID = 1L;

	private HistogramChartData _chartData;
	private ExportAction _exportAction;
	
	public HistogramDataExporter(HistogramChartData chartData) {
		_chartData = chartData;
		// The export action starts without a table model and lends its icon to this action; its
		// model is set just before each export.
		_exportAction = new ExportAction(null);
		putValue(SMALL_ICON, _exportAction.getValue(SMALL_ICON));
		putValue(SHORT_DESCRIPTION, "Export chart data to a character-delimited file");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The table model is rebuilt on every export, so it reflects the histogram map at the time
		// of the click.
		_exportAction.setTableModel(getHistogramTableModel());
		_exportAction.actionPerformed(e);
	}
	
	private TableModel getHistogramTableModel() {
		// Gather histogram data, in a different format.
		Set<Date> startsOfWeek = Sets.newHashSet();
		// The set is filled as a side effect with every week start seen in any category, so
		// categories with data in fewer weeks still share the full column list.
		Map<String, Map<Date, Double>> histogramData = getHistogramData(startsOfWeek);
		
		// Sort the weeks, and get the column names.
		List<Date> sortedStartsOfWeek = startsOfWeek.stream().sorted().collect(Collectors.toList());
		Object[] columnNames = getColumnNames(sortedStartsOfWeek);
		int numColumns = columnNames.length;
		
		// Now fill the table data.
		Object[][] tableData = getTableData(histogramData, sortedStartsOfWeek, numColumns);

		// Finally create and return the model.
		return new DefaultTableModel(tableData, columnNames);
	}
	
	private Map<String, Map<Date, Double>> getHistogramData(Set<Date> startsOfWeek) {
		Map<String, Map<Date, Double>> histogramData = Maps.newHashMap();
		
		Map<String, Histogram> histogramMap = _chartData.getHistogramMap();
		histogramMap.forEach((category, histogram) -> {
			Map<Date, Double> weekQuantityMap = Maps.newHashMap();
			// The category is mapped before the null check, so a category with a null histogram
			// still gets an empty map and a row with no quantities.
			histogramData.put(category, weekQuantityMap);
			
			if (histogram == null) return;
			
			// Group dates by week, and make sure we only use "weekdays" for our export.
			Map<Date, List<DateQuantity>> groupedDateQuantities = getGroupedDateQuantities(histogram);
			addWeekQuantityMappings(weekQuantityMap, groupedDateQuantities, startsOfWeek);
		});
		
		return histogramData;
	}
	
	/**
	 * Collects the quantities of the histogram columns that fall on weekdays,
	 * grouped by the start of their week.
	 */
	private Map<Date, List<DateQuantity>> getGroupedDateQuantities(Histogram histogram) {
		// There is no guarantee that there is an entry on each day of every week.
		List<DateQuantity> dateQuantities = Lists.newArrayList();
		// Saturday and Sunday columns are dropped here, before grouping, so they never affect a
		// week's value.
		histogram.getData().forEach(hColumn -> {
			Date date = hColumn.getDate();
			if (isWeekday(date)) {
				double quantity = hColumn.getEntry().getQuantity();
				dateQuantities.add(new DateQuantity(date, quantity));
			}
		});
		
		// Group by week.
		return dateQuantities.stream().collect(Collectors.groupingBy(dq -> getStartOfWeek(dq.first)));
	}
	
	/**
	 * For each week, uses the first positive quantity in date order, or zero
	 * if there is none.
	 */
	private void addWeekQuantityMappings(Map<Date, Double> weekQuantityMap, 
			Map<Date, List<DateQuantity>> groupedDateQuantities, Set<Date> startsOfWeek) {
		groupedDateQuantities.forEach((startOfWeek, dqList) -> {
			// Sorting by date makes the loop below pick the earliest positive quantity; for
			// example, Mon 0, Tue 0, Wed 5, Thu 3 yields 5, and a week of only zeros yields 0.
			dqList.sort(Comparator.comparing(dq -> dq.first));
			
			double quantity = 0;
			for (DateQuantity dq : dqList) {
				if (dq.second > 0) {
					quantity = dq.second;
					break;
				}
			}
			weekQuantityMap.put(startOfWeek, quantity);
		});
		// Week keys are added after every week is mapped, so the shared set holds all weeks of
		// this category.
		startsOfWeek.addAll(weekQuantityMap.keySet());
	}
	
	private static boolean isWeekday(final Date date) {
		// Uses the default time zone and locale to find the day of the week.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		return dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY;
	}
	
	private static Date getStartOfWeek(final Date date) {
		java.util.Calendar cal = new ShaiCalendar(date);
		// Moves the date to Monday of its calendar week; a Wednesday, for example, goes back two
		// days. The rounded result is the grouping key.
		cal.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
		cal = ShaiCalendar.getRoundedCalendar(cal);
		return cal.getTime();
	}
	
	private Object[] getColumnNames(List<Date> sortedStartsOfWeek) {
		DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
		List<Object> dateStrList = sortedStartsOfWeek.stream().map(dateFormat::format).collect(Collectors.toList());

		List<Object> columnNameList = Lists.newArrayList();
		// The empty first name heads the category column, so the table has one column more than
		// there are weeks.
		columnNameList.add(""); // The "row header" column.
		columnNameList.addAll(dateStrList);
		
		return columnNameList.toArray();
	}
	
	private Object[][] getTableData(Map<String, Map<Date, Double>> histogramData,
			List<Date> sortedStartsOfWeek, int numColumns) {
		
		List<String> categories = HistogramChartConstants.getCategories();
		// The "fallback" row is added only when the histogram map holds that category; the row
		// order follows the category list.
		if (histogramData.containsKey("fallback")) 
			categories.add("fallback");
		
		Object[][] tableData = new Object[categories.size()][numColumns];
		
		for (int i = 0; i < categories.size(); i++) {
			List<Object> rowData = Lists.newArrayList();
			
			// Row header.
			String category = categories.get(i);
			rowData.add(category);
			
			// Row data, consisting of quantities starting at each week.
			Map<Date, Double> dateQuantityMap = histogramData.get(category);
			for (Date date : sortedStartsOfWeek) {
				Double quantity = dateQuantityMap.get(date);
				// A week with no value for this category is filled with the string "0" rather than
				// a number.
				rowData.add(quantity != null ? quantity : "0");
			}
			
			tableData[i] = rowData.toArray();
		}
		
		return tableData;
	}
	
	
	
	private static class DateQuantity extends Pair<Date, Double> {
		private DateQuantity(Date date, Double quantity) {
			super(date, quantity);
		}
	}
}
