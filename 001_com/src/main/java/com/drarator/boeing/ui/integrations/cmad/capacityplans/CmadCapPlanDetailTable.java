package com.drarator.boeing.ui.integrations.cmad.capacityplans;

import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.CalendarComboBox;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.capplans.ResourceCapPlanCore;
import com.drarator.boeing.interfaces.cmad.capplans.ResourceTypeDefinition;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadCapacityPlanDetailBundle;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadResource;
import com.drarator.boeing.ui.integrations.cmad.capacityplans.consistency.CapPlanConsistencyAnalyzer;
import com.drarator.boeing.ui.integrations.cmad.capacityplans.consistency.ConsistencyReportManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.table.DefaultTableModel;

/**
 * A JTable to display the contents of a capacity plan, one row per resource of the plan.
 */
public class CmadCapPlanDetailTable extends CmadResourceAbstractTable
{
	private static final long serialVersionUID = 2549841581335715487L;

	public CmadCapPlanDetailTable(CmadCapPlanImportDefinition   importDef,
			                      CmadCapPlanImportDefinitionDialog  parentDialog)
	{
		super(importDef);
		configureTableModel(parentDialog);
	}

	protected void setData(ResourceCapPlanCore capPlan)
	{
		_capPlan = capPlan;
		clearSelection();
	}

	protected ResourceCapPlanCore getData()
	{
		return _capPlan;
	}

	protected CapPlanConsistencyAnalyzer _consistencyChecker = new CapPlanConsistencyAnalyzer();

	/**
	 * Sets up the table's model with the appropriate columns, editors, renderers and widths.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void configureTableModel(CmadCapPlanImportDefinitionDialog  parentDialog)
	{
		// Order must match COLUMN_NAMES and the *_INDEX constants; the model reports these
		// classes, which pick the default boolean and number renderers.
		Class[] columnClasses = new Class[]{
				Boolean.class, //0
				String.class,  //1
				String.class,  //2
				Boolean.class, //3
				Boolean.class, //4
				Boolean.class, //5
				Boolean.class, //6
				String.class,  //7
				String.class,  //8
				String.class,  //9
				Double.class   //10
		};

		// The model starts with zero rows and ignores its own row storage; rows are read straight
		// from the plan's detail resources.
		DetailedCapacityPlanTableModel tableModel = new DetailedCapacityPlanTableModel(COLUMN_NAMES, columnClasses);
		setModel(tableModel);

		//Preferred column sizes:
		int[] columnWidths = new int[] {
				PREF_BOOL_COLUMN_SIZE, //Import
				150, //Name
				200, //Description
				PREF_BOOL_COLUMN_SIZE, //Tracking
				PREF_BOOL_COLUMN_SIZE, //Consumable
				PREF_BOOL_COLUMN_SIZE, //Optimizable
				PREF_BOOL_COLUMN_SIZE, //Per plane
				PREF_BOOL_COLUMN_SIZE, //Review
				120, //Calendar
				250, //Capacity by shift
				PREF_BOOL_COLUMN_SIZE  //Quantity
		};
		//Maximum column sizes:
		int[] maxColumnWidths = new int[] {
				PREF_BOOL_COLUMN_SIZE, //Import
				NO_MAX_COLUMN_SIZE, //Name
				NO_MAX_COLUMN_SIZE, //Description
				PREF_BOOL_COLUMN_SIZE, //Tracking
				PREF_BOOL_COLUMN_SIZE, //Consumable
				PREF_BOOL_COLUMN_SIZE, //Optimizable
				PREF_BOOL_COLUMN_SIZE, //Per plane
				PREF_BOOL_COLUMN_SIZE, //Review
				NO_MAX_COLUMN_SIZE, //Calendar
				NO_MAX_COLUMN_SIZE, //Capacity by shift
				PREF_BOOL_COLUMN_SIZE  //Quantity
		};

		//The calendar will be displayed as editable
		getColumnModel().getColumn(CALENDAR_INDEX).setCellEditor(new DefaultCellEditor(createCalendarComboBox()));

		//Special editors
		getColumnModel().getColumn(REVIEW_INDEX).setCellEditor(new ConsistencyReportManager.ConsistencyReportCellEditor(parentDialog, this));
		// The capacity and review columns both use editors from ConsistencyReportManager that are
		// given this table, so edits there can reach the selected resource.
		getColumnModel().getColumn(CAPACITY_INDEX).setCellEditor(new ConsistencyReportManager.CapacityPlanCellEditor(parentDialog, this));

		//Special renderers
		getColumnModel().getColumn(REVIEW_INDEX).setCellRenderer(new ConsistencyReportManager.ConsistencyReportRenderer());

		// Both width arrays hold one entry per column, in column order.
		setColumnWidths(columnWidths, maxColumnWidths);

	}

	public class DetailedCapacityPlanTableModel extends DefaultTableModel
	{
		private static final long serialVersionUID = 1L;
		private final Class<?>[] _columnClasses;

		public DetailedCapacityPlanTableModel(Object[] columnNames, Class<?>[] columnClasses)
		{
			super(columnNames, 0);
			_columnClasses = columnClasses;
		}

		@Override
		public Class<?> getColumnClass(int column)
		{
			// The class array also fixes the column count, so it must have as many entries as
			// COLUMN_NAMES.
			return _columnClasses[column];
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			//The name and description columns are not editable
			switch(column)
			{
			// Name and description come from CMAD and are display only; every other column, review
			// and capacity included, can be edited so their custom editors open.
			case 1:
			case 2:
				return false;
			}
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int row, int column)
		{
			// Reads and writes go straight to the CmadResource objects, so an edit changes the
			// loaded plan and no table copy.
			if(_capPlan == null)
				return;

			List<CmadResource> resources = _capPlan.getCapacityPlanDetail().getResources();
			if(row < 0 || row >= resources.size())
				return;
			CmadResource resource = resources.get(row);

			switch(column)
			{
			case IMPORT_INDEX: //Import
				resource.setEnabled((Boolean)aValue);
				break;
			case TRACKING_INDEX: //Tracking
				resource.setIsTracking((Boolean)aValue);
				break;
			case CONSUMABLE_INDEX: //Consumable
				resource.setIsConsumable((Boolean)aValue);
				break;
			case OPTIMIZABLE_INDEX: //Optimizable
				resource.setIsOptimizable((Boolean)aValue);
				break;
			case PLANE_SPECIFIC_INDEX: //Per plane
				resource.setIsPlaneSpecific((Boolean)aValue);
				break;
			// Changing the calendar reruns the consistency check at once and repaints, so the
			// review column follows the new calendar.
			case CALENDAR_INDEX: //Calendar
				if(aValue == null)
					break;
				resource.setCalendar(((CalendarComboBox.CalendarHusk)aValue)._calId);
				runConsistencyCheckerOnResource(resource, 
						                        ((CalendarComboBox.CalendarHusk)aValue)._calId, 
						                        true);
				break;
			// A quantity edit is stored and then also falls into the default message; a null
			// quantity leaves the old value unchanged.
			case QUANTITY_INDEX: //Quantity
				if(aValue != null)
					resource.setQuantity((Double) aValue);
				//falls through
			default:
				System.out.println("Could not edit column " + column);
			}
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			if(_capPlan == null)
				return null;

			List<CmadResource> resources = _capPlan.getCapacityPlanDetail().getResources();
			if(row < 0 || row >= resources.size())
				return null;
			CmadResource resource = resources.get(row);

			Object value = null;
			switch(column)
			{
			case IMPORT_INDEX: //Import?
				value = resource.isEnabled();
				break;
			case NAME_INDEX: //Name
				value = resource.getResourceName();
				break;
			case DESCRIPTION_INDEX: //Description
				value = resource.getDescription();
				break;
			case TRACKING_INDEX: //Tracking
				value = resource.isTracking();
				break;
			case CONSUMABLE_INDEX: //Consumable
				value = resource.isConsumable();
				break;
			case OPTIMIZABLE_INDEX: //Optimizable
				value = resource.isOptimizable();
				break;
			case PLANE_SPECIFIC_INDEX: //Plane specific?
				value = resource.isPlaneSpecific();
				break;
			case REVIEW_INDEX: // Review (results of consistency checking)
				// Review shows the status last stored in the import definition, which is null
				// until a check has run for this resource.
				value = _importDef.getConsistencyStatus(resource);
				break;
			case CALENDAR_INDEX: //Calendar
				value = getCalendarHusk(resource);
				break;
			case CAPACITY_INDEX: //Capacity by shift (the resource's routine)
				// An empty string rather than null, so a resource with no routine shows a blank
				// cell.
				value = (resource.getRoutine() == null ? "" : resource.getRoutine().toString());
				break;
			case QUANTITY_INDEX: //Quantity
				value = resource.getQuantity();
			}

			return value;
		}
		
		@Override
		public int getColumnCount()
		{
			return _columnClasses.length;
		}

		@Override
		public int getRowCount()
		{
			// No plan, or a plan still waiting for its detail, shows as an empty table.
			if(_capPlan == null || _capPlan.getCapacityPlanDetail() == null)
				return 0;
			return _capPlan.getCapacityPlanDetail().getResources().size();
		}
	}

	protected static final int IMPORT_INDEX        = 0;
	protected static final int NAME_INDEX          = 1;
	protected static final int DESCRIPTION_INDEX   = 2;
	protected static final int TRACKING_INDEX      = 3;
	protected static final int CONSUMABLE_INDEX    = 4;
	protected static final int OPTIMIZABLE_INDEX   = 5;
	protected static final int PLANE_SPECIFIC_INDEX= 6;
	protected static final int REVIEW_INDEX        = 7;
	protected static final int CALENDAR_INDEX      = 8;
	protected static final int CAPACITY_INDEX      = 9;
	protected static final int QUANTITY_INDEX      = 10;

	/**
	 * Display names, in the same order as the *_INDEX constants.
	 */
	String[] COLUMN_NAMES = new String[] {
			"Import",
			"Resource Name",
			"Description",
			"Tracking",
			"Consumable",
			"Optimizable",
			"Plane Specific",
			"Review",
			"Calendar",
			"Capacity by Shift",
			"Quantity"
	};

	/**
	 * The capacity plan for which resource constraints are being shown
	 */
	protected ResourceCapPlanCore _capPlan;

	/**
	 * Returns all calendars known to this table.
	 */
	public List<SchedulingCalendarWrapper> getAllCalendars()
	{
		List<SchedulingCalendarWrapper> calendars = new ArrayList<SchedulingCalendarWrapper>(_calendarMap.size());
		for(Identifier id : _calendarMap.keySet())
		{
			calendars.add(_calendarMap.get(id));
		}
		return calendars;
	}

	public SchedulingCalendarWrapper getCalendarForResource(CmadResource res)
	{
		return getCalendarForResource(res, _capPlan.getResourceType());
	}

	public SchedulingCalendarWrapper getCalendarForResource(CmadResource res, String rsrcType)
	{
		CalendarComboBox.CalendarHusk husk = getCalendarHusk(res, rsrcType);
		if(husk == null)
			return null;
		return _calendarMap.get(husk._calId);
	}

	/**
	 * Computes the present calendar assignment for the given resource, or the
	 * resource type default if none assigned.
	 */
	protected CalendarComboBox.CalendarHusk getCalendarHusk(CmadResource resource)
	{
		return getCalendarHusk(resource, _capPlan.getResourceType());
	}

	/**
	 * Computes the present calendar assignment for the given resource, or the
	 * default of the given resource type if none assigned.
	 */
	protected CalendarComboBox.CalendarHusk getCalendarHusk(CmadResource resource, String rsrcType)
	{
		Identifier calId = resource.getCalendar();
		// A resource with no calendar of its own inherits the calendar of its resource type; the
		// warnings only log, and the lookup after them still runs.
		if(calId == null)
		{
			if(_importDef == null)
				System.out.println("Warning: importDef is null");
			if(_capPlan == null)
				System.out.println("Warning: capPlan is null");
			ResourceTypeDefinition typeDef = _importDef.getResourceTypeInfo(rsrcType);
			calId = typeDef.getCalendar();
		}
		SchedulingCalendarWrapper cal = (calId == null ? null : _calendarMap.get(calId));
		// Null when no calendar is set or the id is not in _calendarMap, so the combo shows no
		// choice.
		return (cal == null ? null : new CalendarComboBox.CalendarHusk(calId, cal.getDescriptiveName()));
	}

	/**
	 * Examines each resource in the capacity plan displayed in the table for resource inconsistencies.
	 */
	protected void runConsistencyCheckerOnCapacityPlan()
	{
		if(_capPlan == null)
			return;

		CmadCapacityPlanDetailBundle planDetails = _capPlan.getCapacityPlanDetail();
		if(planDetails == null)
		{
			System.out.println("WARNING: details null for " + _capPlan.getName());
			return;
		}

		//The table needs to review all of the resources together
		List<CmadResource> resources = _capPlan.getCapacityPlanDetail().getResources();
		// Every resource is checked before one repaint, so the whole column refreshes in one pass.
		for(CmadResource resource : resources)
		{
			runConsistencyCheckerOnResource(resource);
		}

		invalidate();
		validate();
		repaint();
	}

	/**
	 * Runs the consistency checking procedure for the provided resource. Convenience function
	 * that simply calls the more involved run function.
	 */
	public CapPlanConsistencyAnalyzer.ConsistencyStatus runConsistencyCheckerOnResource(CmadResource resource)
	{
		// A resource whose calendar cannot be resolved is checked with no calendar; no repaint
		// is done here.
		CalendarComboBox.CalendarHusk husk = getCalendarHusk(resource);
		return runConsistencyCheckerOnResource(resource, (husk == null ? null : husk._calId), false);
	}

	/**
	 * Runs the consistency checking procedure for the provided resource, such as when the calendar is changed or something
	 * else changes with a given resource.
	 */
	public CapPlanConsistencyAnalyzer.ConsistencyStatus runConsistencyCheckerOnResource(
			CmadResource     resource, 
			Identifier       calId,
			boolean          refresh)
	{
		// A calendar id that is not in the map gives the analyzer a null calendar.
		SchedulingCalendarWrapper calendar = _calendarMap.get(calId);

		CapPlanConsistencyAnalyzer.ConsistencyStatus status = _consistencyChecker.checkConsistency(resource, calendar);
		// The status is stored on the import definition, keyed by the resource, where the review
		// column reads it.
		_importDef.setConsistencyStatus(resource, status);

		if(refresh)
		{
			invalidate();
			validate();
			repaint();
		}

		return status;
	}

	/**
	 * Retrieves the selected CMAD resource from the table. Returns null if not selected.
	 */
	public CmadResource getSelectedResource()
	{
		int row = getSelectedRow();
		// Assumes a plan with loaded detail is set; row is -1 when nothing is selected, which
		// gives null.
		List<CmadResource> resources = _capPlan.getCapacityPlanDetail().getResources();
		if(row < 0 || row >= resources.size())
			return null;

		return (resources.get(row));
	}
}
