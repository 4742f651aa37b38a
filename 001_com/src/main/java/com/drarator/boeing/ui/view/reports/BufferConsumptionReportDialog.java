/*
 * Shows a table with one row per buffer incursion entry of every non-buffer activity, giving the
 * consumed buffer, the task, its IP number, consumption in minutes and percent, and job status. A
 * single shared dialog is handed out by getInstance. The table model expands each activity into
 * rows through WrapperReference, and getActivity stores the row's entry index so that
 * convertPropertyValue can pick the matching entry when it splits the shared incursion property
 * into three columns.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BufferIncursionInfo;
import com.drarator.boeing.ui.logic.element.BoeingActivityWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BufferConsumptionReportDialog
	extends TaskReportDialog
{

	private static final long serialVersionUID = -4284687523021668921L;
	
	protected static final String 
		COLUMN_HEADER_BUFFER = "Buffer",
		COLUMN_HEADER_TASKNAME = "Task Name",
		COLUMN_HEADER_IPNUMBER = "IP#",
		COLUMN_HEADER_INCURSION_TIME = "Consumption Time (Minutes)",
		COLUMN_HEADER_INCURSION_PERC = "Consumption %",
		COLUMN_HEADER_WORKABILITY = "Status";

	

	/**
	 * Header order fixes column order; initColumnClasses and initColumnWidths index the same six
	 * positions.
	 */
	protected void initColumnHeaders()
	{
		COLUMN_HEADERS.add(COLUMN_HEADER_BUFFER);
		COLUMN_HEADERS.add(COLUMN_HEADER_TASKNAME);
		COLUMN_HEADERS.add(COLUMN_HEADER_IPNUMBER);
		COLUMN_HEADERS.add(COLUMN_HEADER_INCURSION_TIME);
		COLUMN_HEADERS.add(COLUMN_HEADER_INCURSION_PERC);
		COLUMN_HEADERS.add(COLUMN_HEADER_WORKABILITY);
	}
	
	
	protected void initColumnClasses()
	{
		// The two Double columns get IncursionCellRenderer in setRenderers; the String columns get
		// StringCellRenderer.
		COLUMN_CLASSES = new Class[6];
		COLUMN_CLASSES[0] = String.class;
		COLUMN_CLASSES[1] = String.class;
		COLUMN_CLASSES[2] = String.class;
		COLUMN_CLASSES[3] = Double.class;
		COLUMN_CLASSES[4] = Double.class;
		COLUMN_CLASSES[5] = String.class;
	}

	protected void initColumnWidths()
	{
		COLUMN_WIDTH = new int[6];
		COLUMN_WIDTH[0] = 100;
		COLUMN_WIDTH[1] = 200;
		COLUMN_WIDTH[2] = 50;
		COLUMN_WIDTH[3] = 70;
		COLUMN_WIDTH[4] = 70;
		COLUMN_WIDTH[5] = 70;
	}


	protected void mapHeadersToProperties()
	{
		_propMap.put(COLUMN_HEADER_TASKNAME, "name");
		_propMap.put(COLUMN_HEADER_IPNUMBER, "IP Number");
		// Three headers read the same list-valued property; convertPropertyValue tells them apart
		// by column name.
		_propMap.put(COLUMN_HEADER_BUFFER, "buffer incursion info");
		_propMap.put(COLUMN_HEADER_INCURSION_TIME, "buffer incursion info");
		_propMap.put(COLUMN_HEADER_INCURSION_PERC, "buffer incursion info");
		_propMap.put(COLUMN_HEADER_WORKABILITY, "job status");
	}

	
	/**
	 * Lazily creates one shared dialog; later calls return that same instance.
	 */
	public static BufferConsumptionReportDialog getInstance()
	{
		if (_instance == null)
		{
			_instance = new BufferConsumptionReportDialog();
		}
		
		return _instance;
	}
	
	
	protected BufferConsumptionReportDialog()
	{
		super("Buffer Consumption Report", false);
	}


	/**
	 * The name of the report.
	 */
	protected String getReportName()
	{
		return "Buffer Consumption Report";
	}
	

	protected void setRenderers()
	{
		_table.setDefaultRenderer(Double.class, new IncursionCellRenderer());
		_table.setDefaultRenderer(String.class, new StringCellRenderer());
	}


	public void setData() 
	{
		refreshDisplay();
	}


	protected WrapperTableModel createTableModel()
	{
		return new IncursionReportWrapperTableModel();
	}
	

	/**
	 * Points to one buffer incursion entry of an activity.
	 */
	protected static class WrapperReference
	{
		WrapperReference(BoeingActivityWrapper activity, int index)
		{
			_activity = activity;
			_index = index;
		}
		BoeingActivityWrapper _activity;
		int _index;
	}

	
	/**
	 * Determines whether an activity should be included in the
	 * table: buffer activities are not.
	 */
	protected boolean meetsInclusionCondition(ActivityWrapper activity)
	{
		// Only BoeingActivityWrapper instances can be asked whether they are buffers, so any other
		// wrapper is left out.
		if (!(activity instanceof BoeingActivityWrapper))
		{
			return false;
		}
		
		if (((BoeingActivityWrapper) activity).isBuffer())
		{
			return false;
		}
		
		return true;
	}
	

	protected class IncursionReportWrapperTableModel
		extends WrapperTableModel
	{
		private static final long serialVersionUID = 2161466044119857283L;

		protected IncursionReportWrapperTableModel()
		{
			super();
		}
		
		public void setActivities(Vector<BoeingActivityWrapper> activities)
		{
			super.setActivities(activities);
			// Sized for about two incursion entries per activity; the list grows if there are
			// more.
			_incursionReference = new ArrayList<WrapperReference>(activities.size() * 2);
			for (BoeingActivityWrapper act : activities)
			{
				Boolean isBuffer = (Boolean) act.getPropertyValue("is buffer element");
				if (isBuffer != null && isBuffer.booleanValue())
				{
					System.out.println("?");
				}
				
				// An activity with three entries yields rows with indices 0, 1 and 2; one with no
				// list yields no rows.
				List<BufferIncursionInfo> incursionInfo =
					(List<BufferIncursionInfo>) act.getPropertyValue("buffer incursion info");
				if (incursionInfo != null)
				{
					// one table row per incursion entry
					for (int ii = 0; ii < incursionInfo.size(); ii++)
					{
						_incursionReference.add(new WrapperReference(act, ii));
					}
				}
			}
		}


		public int getRowCount()
		{
			// Zero until setActivities has run.
			if (_incursionReference == null)
				return 0;
			
			return _incursionReference.size();
		}


		public BoeingActivityWrapper getActivity(int rowIndex)
		{
			// Besides returning the activity, records the row's entry index for later
			// convertPropertyValue calls; an out-of-range row returns null and leaves the index
			// unchanged.
			if (rowIndex >= 0 && rowIndex < getRowCount())
			{
				WrapperReference selRef = _incursionReference.get(rowIndex);
				_currIncursionIndex = selRef._index;
				return selRef._activity;
			}
			
			return null;
		}
		
		
		protected Object convertPropertyValue(String propName, 
				   							  String columnName, 
				   							  Object value)
		{
			if ("buffer incursion info".equals(propName))
			{
				// Relies on getActivity having just been called for this row; otherwise the stored
				// index may belong to another row or exceed this list.
				BufferIncursionInfo incursionInfo = 
					((List<BufferIncursionInfo>) value).get(_currIncursionIndex);
				if (COLUMN_HEADER_INCURSION_TIME.equals(columnName))
				{
					// For example 90000 becomes 1.5.
					long bufferIncursion = incursionInfo.getBufferIncursion();
					// milliseconds to minutes
					return new Double(bufferIncursion / 60000.0);
				}
				
				Identifier bufferId = incursionInfo.getActivity();
				ActivityWrapper buffer = _model.getActivity(bufferId);
				if (COLUMN_HEADER_INCURSION_PERC.equals(columnName))
				{
					// A stored fraction of 0.25 is shown as 25.0.
					return incursionInfo.getBufferIncursionPercent() * 100.0;
				}

				if (COLUMN_HEADER_BUFFER.equals(columnName))
				{
					// A buffer id not found in the model is shown with its identifier instead of a
					// name.
					if (buffer == null)
					{
						return "missing (" + bufferId + ")";
					}
					else
					{
						return buffer.getDescriptiveName();
					}
				}
			}		
			
			// Other properties, and this property under any other column, fall back to the base
			// conversion.
			return super.convertPropertyValue(propName, columnName, value);
		}
		
		List<WrapperReference> _incursionReference;
		int _currIncursionIndex;
	}
	
		
	protected static BufferConsumptionReportDialog _instance;
}
