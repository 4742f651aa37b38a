/*
 * Holds a snapshot of the PERT layout settings: width and height scalers, the legacy and
 * date-based arrange flags, the calendar mode and the selected calendar's id. The snapshot is
 * taken from a `PertPlotLogic`, deep-copied into another state, restored onto a logic, and
 * externalized. The calendar is kept only as an id and is resolved again through the GUI data
 * model when restored.
 */
package com.drarator.aurora.ui.plugins.pert.logic;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.plugins.pert.logic.sizing.EntityScaler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PertPlotLayoutState implements Externalizable
{
	private EntityScaler _widthScaler;
	private EntityScaler _heightScaler;
	private boolean _legacyArrange;
	private boolean _arrangeIsDateBased;
	private PertArrangeCalendarProvider.Mode  _calendarMode;
	private Identifier _selectedCalendar;
	
	/**
	 * `Externalizable` needs a public no-argument constructor; the fields then stay unset until
	 * `readExternal` or `copyInto` fills them.
	 */
	public PertPlotLayoutState()
	{
		
	}
	
	public PertPlotLayoutState(PertPlotLogic logic)
	{
		_widthScaler = logic.getWidthScaler();
		_heightScaler = logic.getHeightScaler();
		_legacyArrange = logic.isLegacyArrange();
		_arrangeIsDateBased = logic.isArrangeDateBased();
		_calendarMode = logic.getCalendarProvider().getMode();
		SchedulingCalendarWrapper calendar = logic.getCalendarProvider().getSelectedCalendar();
		// Null when the provider has no selected calendar; `restorePlotState` then sets no
		// calendar.
		_selectedCalendar = (calendar != null?calendar.getId():null);
	}
	
	public void copyInto ( PertPlotLayoutState otherState )
	{
		// The scalers are copied with `makeCopy`, so the two states can change them independently.
		// The other fields are primitives, an enum constant, or a shared identifier reference.
		otherState._widthScaler = _widthScaler.makeCopy();
		otherState._heightScaler = _heightScaler.makeCopy();
		otherState._legacyArrange = _legacyArrange;
		otherState._arrangeIsDateBased = _arrangeIsDateBased;
		otherState._calendarMode = _calendarMode;
		otherState._selectedCalendar = _selectedCalendar;
	}
	
	public void restorePlotState(PertPlotLogic logic)
	{
		// The logic receives this state's own scaler instances, not copies.
		logic.setWidthScaler( _widthScaler );
		logic.setHeightScaler( _heightScaler );
		logic.setLegacyArrange( _legacyArrange );
		logic.setArrangeIsDateBased( _arrangeIsDateBased );
		logic.getCalendarProvider().setMode( _calendarMode );
		
		SchedulingCalendarWrapper calendar = null;
		if (_selectedCalendar != null)
		{
			calendar = GuiFacade.getGuiDataModel().getCalendarElement ( _selectedCalendar );
		}
		logic.getCalendarProvider().setSelectedCalendar( calendar );
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// The write order must match `readExternal` exactly.
		out.writeObject( _widthScaler );
		out.writeObject( _heightScaler );
		out.writeBoolean( _legacyArrange );
		out.writeBoolean( _arrangeIsDateBased );
		out.writeObject( _calendarMode );
		out.writeObject( _selectedCalendar );
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		_widthScaler = (EntityScaler)in.readObject();
		_heightScaler = (EntityScaler)in.readObject();
		_legacyArrange = in.readBoolean();
		_arrangeIsDateBased = in.readBoolean();
		_calendarMode = (PertArrangeCalendarProvider.Mode)in.readObject();
		_selectedCalendar = (Identifier)in.readObject();
	}
}
