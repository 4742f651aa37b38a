/*
 * Builds a Swing table report of unfinished task instances ordered by priority. The inherited
 * report machinery is customised at its hooks. passesFilter decides which elements become rows,
 * and createRow wraps each one in a TaskPriorityRow that precomputes a labor-resource string.
 * generateRows sorts those rows, and createModel supplies a table model whose columns come from
 * COLUMN_NAMES. configureTableRenderers then picks renderers by the column classes that model
 * reports, so Integer columns show whole priorities and Double columns show incursion figures,
 * capped at 100 only in the feeder buffer impact column.
 */
package com.drarator.boeing.ui.view.reports;

import com.google.common.base.Objects;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.view.reports.TaskReport;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Report of task instances sorted by priority. Buffers, tasks with both an actual start and an actual end, and
 * canceled tasks are not shown.
 */
public class TaskPriorityReport extends TaskReport {
	public static final String REPORT_NAME = "Task Priority Report";
	
	/**
	 * Header texts are both the visible column titles, through COLUMN_NAMES, and the keys the row
	 * getters pass to getValue.
	 */
	protected static final String COLUMN_HEADER_PRIORITY = "Priority";
	protected static final String COLUMN_HEADER_TASKNAME = "Task Name";
	protected static final String COLUMN_HEADER_IPNUMBER = "IP#";
	protected static final String	COLUMN_HEADER_PBI								= "Project Buffer Impact";
	protected static final String	COLUMN_HEADER_FBI								= "Feeder Buffer Impact";
	protected static final String	COLUMN_HEADER_PREDICTED_PROJ_INC				= "Predicted Project Incursion";
	protected static final String	COLUMN_HEADER_PREDICTED_FEEDER_INC				= "Predicted Feeder Incursion";
	protected static final String COLUMN_HEADER_STARTTIME = "Start Date/Time";
	protected static final String COLUMN_HEADER_WORKABILITY = "Status";
	protected static final String COLUMN_HEADER_LABORRESOURCE= "Labor Resource";

	public TaskPriorityReport(boolean subscribe) {
		super(subscribe);
	}

	public String getReportName() {
		return REPORT_NAME;
	}

	@Override
	public Pair<String, String> getCommentary() {
		String shortHint = "Displays information about task priority and workability";
		String longHint = null;
		
		return new Pair<String, String>(shortHint, longHint);
	}

	@Override
	protected boolean passesFilter(GuiModelElementWrapper el) {
		// The inherited filter runs first, so every rule below only narrows its result.
		if(!super.passesFilter(el))
			return false;
		
		if(!(el instanceof ActivityWrapper))
			return false;
		
		ActivityWrapper activity = (ActivityWrapper)el;
		
		if(!activity.isInstance())
			return false;
		
		// A missing buffer flag counts as not a buffer, and the null check keeps unboxing from
		// throwing.
		Boolean isBuffer = (Boolean)activity.getPropertyValue("is buffer element");
		if(null != isBuffer && isBuffer)
			return false;
		
		// A task is dropped only when it has both an actual start and an actual end, so a started
		// but unfinished task stays in the report.
		if(null != activity.getPropertyValue("actual start") && null != activity.getPropertyValue("actual end"))
			return false;
		
		// Comparing from the literal side keeps a null job status from throwing.
		if("Canceled".equals(activity.getPropertyValue("job status")))
			return false;
		
		return true;
	}

	@Override
	protected List<TaskElementRow> generateRows() {
		List<TaskElementRow> rows = super.generateRows();
		// Rows with a null priority come first, then rows in ascending numeric priority, e.g.
		// priorities null, 2, 5 in that order. Rows whose priority objects are equal, including
		// two nulls, are ordered by id so the result does not depend on input order.
		Collections.sort(rows, (r1, r2) -> {
			Number priority1 = (Number)r1.getValue("task priority");
			Number priority2 = (Number)r2.getValue("task priority");
			
			if(Objects.equal(priority1, priority2))
				return r1.getId().compareTo(r2.getId());
			
			if(null == priority1)
				return -1;
			
			if(null == priority2)
				return 1;
			
			// Values are compared as doubles, so Integer and Double priorities can be compared
			// with each other.
			if(priority1.doubleValue() < priority2.doubleValue())
				return -1;
			else
				return 1;
		});
		
		return rows;
	}

	@Override
	protected TaskElementRow createRow(GuiModelElementWrapper el) {
		return new TaskPriorityRow(el);
	}
	
	@Override
	protected ElementTableModel createModel(List<TaskElementRow> rows) {
		return new TaskPriorityTableModel(rows);
	}
	
	@Override
	protected void configureTableRenderers(JTable table) {
		super.configureTableRenderers(table);
		// These renderers key on the classes returned by TaskPriorityTableModel.getColumnClass:
		// Integer for the priority column and Double for the four impact and incursion columns.
		table.setDefaultRenderer(Integer.class, new PriorityCellRenderer());
		table.setDefaultRenderer(Double.class, new Conditional100IncursionRenderer());
	}
	
	protected class PriorityCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable aTable,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Truncates rather than rounds, so a priority of 3.7 shows as 3, and null shows as an
			// empty cell.
			value = (null == value) ? "" : String.valueOf(((Number)value).intValue());
			
			return super.getTableCellRendererComponent(aTable, value, isSelected, hasFocus, row, column);
		}
	}
	
	protected class IncursionCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 3600706329734488764L;

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			if(null == value) {
				value = "";
			} else {
				// The cast needs the cell value itself to be a Double, whatever class the column
				// reports.
				value = convertIncursionValue((Double)value, getStopAt100(column));
			}
			
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		
		/**
		 * The base renderer never caps; Conditional100IncursionRenderer overrides this per column.
		 */
		protected boolean getStopAt100(int column) {
			return false;
		}
		
		protected String convertIncursionValue(Double incursion, boolean stopAt100) {
			if(null == incursion) {
				return "";
			} else if(incursion.doubleValue() == -1d) {
				return "N/A";
			} else if(stopAt100 && incursion > 100d) {
				return "100.0";
			}
			
			return String.format("%.2f", incursion);
		}
	}
	
	protected class Conditional100IncursionRenderer extends IncursionCellRenderer {
		/**
		 * Index of the feeder buffer impact header in COLUMN_NAMES, which is 6 with the present
		 * order. It stays -1 if the header is absent, and then no column is capped.
		 */
		int _targetColumn = -1;
		
		public Conditional100IncursionRenderer() {
			super();
			
			for(int ii=0; ii<COLUMN_NAMES.length; ii++) {
				if(COLUMN_HEADER_FBI.equals(COLUMN_NAMES[ii])) {
					_targetColumn = ii;
					break;
				}
			}
		}
		
		@Override
		protected boolean getStopAt100(int column) {
			// Compared with the column index that JTable passes to the renderer.
			if(column == _targetColumn)
				return true;
			return false;
		}
	}
	
	/**
	 * The order here is the column order: getColumnName and getColumnCount read this array
	 * directly, and Conditional100IncursionRenderer finds its target column by position in it.
	 */
	static String[] COLUMN_NAMES = 
		{ COLUMN_HEADER_PRIORITY, COLUMN_HEADER_TASKNAME, 
		  COLUMN_HEADER_IPNUMBER, COLUMN_HEADER_PREDICTED_PROJ_INC,
		  COLUMN_HEADER_PREDICTED_FEEDER_INC, COLUMN_HEADER_PBI,
		  COLUMN_HEADER_FBI, COLUMN_HEADER_STARTTIME,
		  COLUMN_HEADER_WORKABILITY, COLUMN_HEADER_LABORRESOURCE};
	
	protected class TaskPriorityTableModel extends ElementTableModel {
		
		public TaskPriorityTableModel(
				List<TaskElementRow> allRows) {
			super(allRows);

			// Maps each header to the element property behind it; the labor resource header gets
			// no mapping here.
			registerNameTranslation(COLUMN_HEADER_PRIORITY, "task priority");
			registerNameTranslation(COLUMN_HEADER_TASKNAME, "name");
			registerNameTranslation(COLUMN_HEADER_IPNUMBER, "IP Number");
			registerNameTranslation(COLUMN_HEADER_PREDICTED_PROJ_INC, "predicted project incursion");
			registerNameTranslation(COLUMN_HEADER_PREDICTED_FEEDER_INC, "predicted feeder incursion");
			registerNameTranslation(COLUMN_HEADER_PBI, "project buffer impact");
			registerNameTranslation(COLUMN_HEADER_FBI, "feeder buffer impact");
			registerNameTranslation(COLUMN_HEADER_STARTTIME,
			                        "start date");
			registerNameTranslation(COLUMN_HEADER_WORKABILITY, "job status");
		}
		
		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}
		
		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// The start column is recognised by the property name mapped to it, and the other
			// typed columns by their header text.
			String propertyName = getPropertyName(columnIndex);
			String columnName = getColumnName(columnIndex);
			if(COLUMN_HEADER_PRIORITY.equals(columnName))
				return Integer.class;
			if(COLUMN_HEADER_PREDICTED_PROJ_INC.equals(columnName)
					|| COLUMN_HEADER_PREDICTED_FEEDER_INC.equals(columnName)
					|| COLUMN_HEADER_PBI.equals(columnName)
					|| COLUMN_HEADER_FBI.equals(columnName))
				return Double.class;
			if("start date".equals(propertyName))
				return ShaiCalendar.class;
			return String.class;
		}
	}
	
	public class TaskPriorityRow extends TaskElementRow {
		/**
		 * Computed once in the constructor, so later changes to the element's resource
		 * requirements show only in rows created afterwards.
		 */
		String _laborResourceStr = null;
		
		public TaskPriorityRow(GuiModelElementWrapper element) {
			super(element);
			_laborResourceStr = getLaborResourceString();
		}
		
		public Object getValue(String propertyName) {
			
			// This literal equals COLUMN_HEADER_LABORRESOURCE, so getLaborStr is answered from the
			// cached string without reaching the inherited lookup.
			if("Labor Resource".equals(propertyName)) {
				return _laborResourceStr;
			}
			
			return super.getValue(propertyName);
		}
		
		
		protected String getLaborResourceString() {
			SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
			// A null requirement list yields an empty string.
			List<ResourceCombination> rrs = (List<ResourceCombination>)_element.getPropertyValue("resource requirement");
			StringBuilder sb = new StringBuilder();
			
			if(null != rrs) {
				for(ResourceCombination list : rrs) {
					// Inactive combinations and combinations without requirements contribute
					// nothing.
					if(!list.isActive() || !list.hasRequirements())
						continue;
					
					for(Identifier id : list.getRequirements()) {
						ResourceOptionElementWrapper el = dataModel.getResourceOptionElement(id);
						Double quantity = (Double)el.getProperty("quantity").getValue();
						if(null == quantity)
							continue;
						// A quantity of -1 marks use of the whole referenced element, which is
						// then listed as itself rather than expanded.
						boolean usesFullSet = quantity.doubleValue() == -1d;
						Identifier rsrcId = (Identifier)el.getProperty("resource").getValue();
						ModelElement resEl = dataModel.getCoreElement(rsrcId);
						
						// a partial use of a non-resource element lists each of its member resources
						if(!usesFullSet && !resEl.getElementType().equals("resource")) {
							List<Identifier> resources = (List<Identifier>)resEl.getProperty("resources").getValue();
							if(null == resources)
								continue;
							
							// Each member that is a named labor resource is appended, so a
							// resource reached through two requirements appears twice.
							for(Identifier resId: resources) {
								ModelElement resource = dataModel.getCoreElement(resId);
								appendLaborSourceString(sb, resource);
							}
						} else {
							appendLaborSourceString(sb, resEl);
						}
					}
				}
			}

			return sb.toString();
		}
		
		/**
		 * Only elements whose resource type is Labor and whose name value is non-null are
		 * appended, separated by commas, e.g. names A then B give "A, B".
		 */
		private void appendLaborSourceString(StringBuilder sb, ModelElement el) {
			ElementProperty type = el.getProperty("resource type");
			
			if(null != type && "Labor".equals(type.getValue())) {
				ElementProperty name = el.getProperty("name");
				if(null != name) {
					Object value = name.getValue();
					if(null == value)
						return;
					
					if(sb.length() > 0)
						sb.append(", ");
					
					sb.append(String.valueOf(value));
				}
			}
		}
		
		public Integer getPriority() {
			// Truncates to int like the priority renderer does, so 4.9 gives 4.
			Number number = (Number)getValue(COLUMN_HEADER_PRIORITY);
			if(null == number)
				return null;
			
			return Integer.valueOf(number.intValue());
		}
		
		public Identifier getTaskId() {
			return getId();
		}
		
		public Double getProjectBufferImpact() {
			return (Double)getValue(COLUMN_HEADER_PBI);
		}
		
		public Double getFeederBufferImpact() {
			Double impact = (Double)getValue(COLUMN_HEADER_FBI);
			// Caps at 100 to match how the feeder buffer impact column is displayed, e.g. 130
			// returns 100.0. The other impact and incursion getters return their values uncapped.
			if(null != impact && impact > 100d)
				return 100d;
			
			return impact;
		}
		
		public Double getPredictedProjectIncursion() {
			return (Double)getValue(COLUMN_HEADER_PREDICTED_PROJ_INC);
		}
		
		public Double getPredictedFeederIncursion() {
			return (Double)getValue(COLUMN_HEADER_PREDICTED_FEEDER_INC);
		}
		
		public Date getStart() {
			// A missing start gives null rather than a Date.
			ShaiCalendar start = (ShaiCalendar)getValue(COLUMN_HEADER_STARTTIME);
			if(null == start)
				return null;
			
			return start.getTime();
		}
		
		public String getWorkability() {
			return (String)getValue(COLUMN_HEADER_WORKABILITY);
		}
		
		public String getLaborStr() {
			return (String)getValue(COLUMN_HEADER_LABORRESOURCE);
		}
	}
}
