/*
 * Builds a panel with a sortable, auto-filterable table of resource assignments, plus a toolbar
 * with an export button. It turns the activity list into rows, keeping only assignments whose
 * dates overlap the given range. It then wraps the row model in a sorter tied to the table header
 * and sets renderers for the Double and ShaiCalendar columns. The panel is rebuilt and stored on
 * each call.
 */
package com.drarator.aurora.ui.plugins.charts.histogram;

import com.drarator.aurora.model.elements.properties.ActivityProperties;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.view.CustomTableCellRenderer;
import com.drarator.aurora.ui.view.reports.actions.ExportAction;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterManager;
import com.drarator.aurora.util.DateRange;
import com.drarator.aurora.util.Dates;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

public class HistogramDataTableUI implements ActivityProperties {
	
	private SchedulingGuiDataModel _dataModel;
	private JPanel _panel;
	

	public HistogramDataTableUI(SchedulingGuiDataModel dataModel) {
		_dataModel = dataModel;
	}
	
	
	public JPanel getPanel(List<HistogramChartData.ActivityInfo> activityInfoList, DateRange dateRange) {
		List<HistogramDataTableRow> tableData = getTableData(activityInfoList, dateRange);
		
		// Wrap the model in a sorter that is bound to the table header.
		TableSorter sorter = new TableSorter(new HistogramDataTableModel(tableData));
		JTable table = new JTable(sorter);
		// The sorter is bound to the header after the table exists, because the header comes from
		// the table.
		sorter.setTableHeader(table.getTableHeader());
		
		// Set the default cell renderer for specific types.
		table.setDefaultRenderer(Double.class, getTableCellRenderer(this::doubleToString));
		// These renderers apply to every column whose reported class matches: quantities and the
		// four date columns.
		table.setDefaultRenderer(ShaiCalendar.class, getTableCellRenderer(this::calendarToString));
		
		// Add auto-filtering capabilities.
		new AutoFilterManager<HistogramDataTableRow>().addAutoFilterBehavior(table);
				
		// Decorate the table panel with additional buttons.
		JButton exportButton = new JButton(new ExportAction(sorter));
		exportButton.setToolTipText("Export table data to a character-delimited file");
		
		JToolBar toolBar = new JToolBar();
		toolBar.add(exportButton);
		
		// One column with no insets or gaps: toolbar above, scrolling table below.
		_panel = new JPanel(new MigLayout("insets 0, gap 0, wrap 1"));
		_panel.add(toolBar);
		_panel.add(new JScrollPane(table), "push, grow, w 850"); //TODO Adjust width.
		
		return _panel;
	}
	
	private List<HistogramDataTableRow> getTableData(List<HistogramChartData.ActivityInfo> activityInfoList, DateRange dateRange) {
		List<HistogramDataTableRow> tableData = new ArrayList<>();
		
		// Each assignment becomes its own row, so an activity's name, dates and category repeat
		// for each kept assignment; an activity with no overlapping assignments adds no row.
		activityInfoList.forEach(activityInfo -> {
			ActivityWrapper activity = activityInfo._activity;
			String activityName = activity.getDescriptiveName();
			// The start and end are read as named properties and cast to ShaiCalendar.
			ShaiCalendar activityStart = (ShaiCalendar)activity.getPropertyValue("start date");
			ShaiCalendar activityEnd = (ShaiCalendar)activity.getPropertyValue("end date");
			String category = activityInfo._category;
			
			activityInfo._assignments.forEach(resourceAssignment -> {
				ShaiCalendar assignmentStart = resourceAssignment.getStartDate();
				ShaiCalendar assignmentEnd = resourceAssignment.getEndDate();
				
				/* 
				 * Now we have reached the resource assignment level, so we have to
				 * examine whether or not this resource assignment overlaps with / 
				 * is included within the given dateRange.
				 */ 
				if (Dates.range(assignmentStart.getTime(), assignmentEnd.getTime())
						.overlapsNullDatesAllowed(dateRange)) {
					
					HistogramDataTableRow tableRow = new HistogramDataTableRow();
					tableRow._activityName = activityName;
					tableRow._activityStart = activityStart;
					tableRow._activityEnd = activityEnd;
					tableRow._resourceQuantity = resourceAssignment.getQuantity();
					
					Identifier resourceId = resourceAssignment.getResourceId();
					// The resource name is looked up in the data model by the assignment's
					// resource id.
					tableRow._resourceName = 
							_dataModel.getResource(resourceId).getDescriptiveName();
					
					tableRow._assignmentStart = assignmentStart;
					tableRow._assignmentEnd = assignmentEnd;
					tableRow._category = category;
					
					tableData.add(tableRow);
				}
			});
		});	
		
		return tableData;
	}
	
	
	private TableCellRenderer getTableCellRenderer(Function<Object, String> displayTextFn) {
		return CustomTableCellRenderer.Builder.get().setDisplayTextFn(displayTextFn).build();
	}
	
	private String doubleToString(Object value) {
		// Formats to three decimal places, for example 2.5 becomes "2.500".
		return String.format("%.3f", value);
	}
	private String calendarToString(Object value) {
		return ((ShaiCalendar)value).standardFormat();
	}
}
