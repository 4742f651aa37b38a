/*
 * Shows one capacity routine of a resource as an editable panel: its start and end dates, a
 * labelled row of per-shift quantities and, for the first or last routine only, a Remove button.
 * User edits do not change the wrapper directly. Listeners turn them into dispatcher messages, and
 * a date edit also updates the adjacent date of the neighbouring routine so the two stay joined.
 * The panel registers as a data-change listener on its routine, and changedState pushes model
 * changes back into the widgets or rebuilds the shift row. End dates pass through
 * CapacityRoutineEndAdjuster on the way in and out, so the shown end differs from the stored one.
 */
package com.drarator.aurora.ui.view.resource;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.elements.properties.CapacityRoutineProperties;
import com.drarator.aurora.ui.logic.CapacityRoutineEndAdjuster;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.logic.stringparser.SafeSimpleDateFormat;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.ui.logic.stringparser.StringParserPreferences;
import com.drarator.aurora.ui.view.dynamicslots.DoubleFieldWidget;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.ParsedFieldWidget;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.ui.view.dynamicslots.TextFieldWidget;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.dynamicslots.ValueChangeListener;
import com.drarator.aurora.ui.view.helpers.ScrollablePanel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CapacityRoutineEditor 
	extends JPanel
	implements DataChangeListener, CapacityRoutineProperties {

	private static final long serialVersionUID = -6936777534115255841L;
	/**
	 * Built once when the class loads and shared by every editor. It makes date fields parse and
	 * format as MM/dd/yyyy.
	 */
	private static StringParserContext DATE_CONTEXT = setupDateContext();
	
	protected CapacityRoutineWrapper _routine;
	protected CapacityRoutineWrapper _previousRoutine;
	protected CapacityRoutineWrapper _nextRoutine;
	
	protected ResourceWrapper _clientResource;
	protected SchedulingGuiDataModel _dataModel;
	
	protected boolean _isFirstRoutine;
	protected boolean _isLastRoutine;
	
	/**
	 * Index 0 holds the start-date listener and index 1 holds the end-date listener, as filled by
	 * addDateDisplay.
	 */
	DateListener[] _dateListeners = new DateListener[2];
	
	/**
	 * Null when the routine had no shift quantities. changedState then has nothing to rebuild.
	 */
	private Component _shiftDisplay;
	
	/**
	 * Maps a property name such as "start date" to its widget, so changedState can refresh the
	 * matching field.
	 */
	protected final Map<String,EditorWidget> _widgetMap = 
		new HashMap<String, EditorWidget>();
	
	protected CapacityRoutineEditor(SchedulingGuiDataModel dataModel, ResourceWrapper clientResource, 
			CapacityRoutineWrapper routine,	CapacityRoutineWrapper previousRoutine, CapacityRoutineWrapper nextRoutine, 
			boolean isFirstRoutine, boolean isLastRoutine, int index) {
		super();
		
		_dataModel = dataModel;
		_clientResource = clientResource;
		_routine = routine;
		_previousRoutine = previousRoutine;
		_nextRoutine = nextRoutine;
		_isFirstRoutine = isFirstRoutine;
		_isLastRoutine = isLastRoutine;
		
		if(_routine != null) {
			// The registration is balanced by cleanupElementReferences. Without that call, the
			// routine keeps a reference to this panel.
			_routine.getChangeHandler().addDataChangeListener(this);
		}
		
		// The index is zero-based, so index 0 is titled "Routine 1".
		setBorder(BorderFactory.createTitledBorder("Routine "+(index + 1)));
		
		initRoutineGraphics();
	}
	
	public void cleanupElementReferences() {
		_routine.getChangeHandler().removeDataChangeListener(this);
	}
	
	protected void initRoutineGraphics() {
		setLayout(new BorderLayout());
		initDates();
		_shiftDisplay = initShifts();
		
		// Only the first or last routine can be removed, so removal never leaves a hole between
		// neighbouring routines.
		if (_isFirstRoutine || _isLastRoutine) {
			JButton removeButton = new JButton(new RemoveCapacityRoutineAction());
			JPanel husk = new JPanel();
			husk.add(removeButton);
			add(husk, BorderLayout.SOUTH);
		}
	}
	
	/**
	 * The start date is editable only on the first routine, while every routine's end date is
	 * editable. Each date listener is given the neighbour whose opposite date must follow the
	 * edit.
	 */
	protected void initDates() {
		JPanel datePanel = new JPanel(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.anchor = GridBagConstraints.LINE_START;
		cons.insets = new Insets(2, 2, 2, 2);
		
		//display start date
		addDateDisplay(datePanel, cons, 
				"start date", _previousRoutine, "end date", 
				_isFirstRoutine, false);
		
		//display end date
		addDateDisplay(datePanel, cons,
				"end date", 	_nextRoutine,"start date", 
				true, true);
		
		//display capacities label
		cons.gridx = 0;
		cons.weightx = 0.0;
		JLabel capLabel = new JLabel("capacities");
		datePanel.add(capLabel, cons);
		
		add(datePanel, BorderLayout.NORTH);
	}
	
	protected void addDateDisplay(JPanel datePanel, GridBagConstraints cons, String property, 
						CapacityRoutineWrapper otherRoutine, String otherDate, 
						boolean editable, boolean inclusive) {
		//Prepare the widget
		EditorWidget dateWidget = Slot.getEditorWidgetFactory().createEditorWidget(
				new TypeMultiplicity("SHAICalendar[finite]", false));
		if(dateWidget instanceof ParsedFieldWidget) { 
			((ParsedFieldWidget)dateWidget).setParserContext(DATE_CONTEXT);
		}
		if (editable && dateWidget instanceof TextFieldWidget) {
			((TextFieldWidget)dateWidget).addActionListener(); 
		}
		registerWidget(property, dateWidget);
		
		//Set the widget parameters, with appropriate listeners
		ShaiCalendar calendar = (ShaiCalendar)_routine.getPropertyValue(property);
		// The stored end date is converted before display, and DateListener converts it back with
		// adjustForParsing.
		if(property.equals("end date")) {
			calendar = CapacityRoutineEndAdjuster.adjustForFormatting(calendar);
		}
		dateWidget.setValue(calendar);
		dateWidget.setEditable(editable);
		dateWidget.setEnabled(editable);
		
		DateListener listener = new DateListener(property, otherRoutine, otherDate);
		dateWidget.setValueChangeListener(listener);
		
		// Any property other than "start date" goes to slot 1.
		_dateListeners["start date".equals(property) ? 0 : 1] = listener;
		
		//display the widget
		JLabel startLabel = new JLabel(property);
		cons.gridx = 0;
		cons.weightx = 0.0;
		datePanel.add(startLabel, cons);
		
		cons.gridx = 1;
		cons.weightx = 1.0;
		datePanel.add(dateWidget, cons);
		
	}
	
	/**
	 * Returns the shift scroll pane so changedState can remove it and rebuild it later. Returns null
	 * when there are no quantities, and then the shifts are never rebuilt.
	 */
	protected Component initShifts() {
		// The number of quantities sets the number of shift columns. Labels fill row 0 and
		// quantity fields fill row 1, each added in the next free column.
		List<Double> quantities = _routine.getShiftQuantities();
		if (quantities == null) {
			return null;
		}
		
		ScrollablePanel shiftPanel = 
			new ScrollablePanel(new GridBagLayout(), false, false);
		GridBagConstraints cons = new GridBagConstraints();
		
		cons.insets = new Insets(2, 5, 2, 5);
		
		//add the names of all the shifts
		cons.gridy = 0;
		for(int i=0; i<quantities.size(); i++) {
			shiftPanel.add(new JLabel(getShiftName(i)), cons);
		}
		
		//add the quants
		cons.gridy = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;
		int shift = 0;
		for(Double quantity : quantities) {
			DoubleFieldWidget quantWidget = new DoubleFieldWidget(3, false);
			quantWidget.setValue(new Double(quantity));
			quantWidget.setValueChangeListener(new QuantListener(shift));
			shiftPanel.add(quantWidget, cons);
			
			shift++;
		}
		
		//add the shift panel
		JScrollPane scrollpane = new JScrollPane(shiftPanel);
		
		Dimension size = shiftPanel.getPreferredSize();
		// The scroll pane is made 20 pixels taller than the panel's preferred size.
		size.height += 20;
		scrollpane.setPreferredSize(size);
		
		add(scrollpane, BorderLayout.CENTER);
		
		return scrollpane;
	}
	
	/**
	 * Returns the name from the first daily routine of the reference routine that has more than
	 * shift shifts. For example, with days of 2 and 3 shifts, shift 2 is named from the second
	 * day. Returns null if no day has that many shifts.
	 */
	protected String getShiftName(int shift) {
		Routine routine = getRefRoutine(_routine.getStartDate());
		
		for(DailyRoutine day : routine.getDailyRoutines())	{
			if(shift < day.getNumberShifts()) {
				return day.getShiftName(shift);
			}
		}
		return null;
	}
	
	protected Routine getRefRoutine(ShaiCalendar refDate) {
		// The resource's own calendar is used when it has one. Otherwise the model's global
		// "rootCalendarId" is used, and the routine in force on refDate is taken from that
		// calendar.
		Identifier calId = _clientResource.getCalendar();
    	if(calId == null) {
    		calId = (Identifier)_dataModel.getGlobalValue("rootCalendarId");
    	}
    	SchedulingCalendarWrapper calendar =
    		_dataModel.getCalendarElement(calId);
    	Routine routine = calendar.getRoutine(refDate);
    	
    	return routine;
	}
	
	protected JPanel constructLabelValuePair(JLabel label, JComponent value) {
		JPanel fullPanel = new JPanel(new BorderLayout());
		fullPanel.add(label, BorderLayout.NORTH);
		
		JPanel valueHusk = new JPanel(new BorderLayout());
		valueHusk.setBorder(BorderFactory.createEmptyBorder(0,4,0,0));
		valueHusk.add(value,BorderLayout.CENTER);
		
		fullPanel.add(valueHusk,BorderLayout.CENTER);
		
		return fullPanel;
	}
	
	protected void registerWidget(String propertyName, EditorWidget widget) {
		_widgetMap.put(propertyName, widget);
	}
	
	@Override
	public void changedState(DataChangeEvent change) {
		String propertyName = change.getPropertyName();
		
		// Shift changes rebuild the whole quantity row rather than updating widgets in place.
		// revalidate and repaint are needed because a child component was swapped.
		if("shift durations".equals(propertyName) ||
			"shift quantities".equals(propertyName)) {
			if(_shiftDisplay != null) {
				remove(_shiftDisplay);
				_shiftDisplay = initShifts();
				revalidate();
				repaint();
			}
		}
		else if("start date".equals(propertyName) || 
				"end date".equals(propertyName)) {
			EditorWidget widget = _widgetMap.get(propertyName);
			if(widget != null) {
				ShaiCalendar calendar = (ShaiCalendar)change.getNewValue();
				// This mirrors addDateDisplay so an end date from the model is shown in the same
				// adjusted form.
				if(propertyName.equals("end date")) {
					calendar = CapacityRoutineEndAdjuster.adjustForFormatting(calendar);
				}
				widget.setValue(calendar);
			}
		}
	}
	
	public abstract class CapacityPropertyEditListener implements ValueChangeListener {
		protected CapacityPropertyEditListener () {}
		
		/**
		 * Sends a single-attribute "GuiEditCapacityRoutine" message. "name" holds the target
		 * routine's identifier and "slotsChangedArray" is a one-element list of the changed value.
		 */
		protected void dispatchEditMessage(String propName, Object newVal, 
				Identifier target){
			HashMap<String,Object> params = new HashMap<String,Object>();
			List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
			slotsChanged.add(new AttributeValue(propName, newVal));
			params.put("name",target);
			params.put("slotsChangedArray", slotsChanged);
			AuroraMessage message = new AuroraMessage("GuiEditCapacityRoutine",params);
			
			GuiFacade.getDispatcher().sendMessage(message);
		}
	}
	
	protected class QuantListener extends CapacityPropertyEditListener {
		protected int _shift;

		protected QuantListener(int shiftIndex) {
			super();
			_shift = shiftIndex;
		}
		
		@Override
		@SuppressWarnings("unchecked")
		public void valueChanged(Object newValue) {
			List<Double> oldQuants = 
				(List<Double>)_routine.getPropertyValue("shift quantities");
			// Builds a new list instead of editing the stored one. remove(int) followed by
			// add(int, …) replaces one index. For example, [2.0, 3.0, 1.0] with shift 1 set to 5.0
			// becomes [2.0, 5.0, 1.0].
			List<Double> modifiedQuants = new ArrayList<Double>(oldQuants);
			modifiedQuants.remove(_shift);
			modifiedQuants.add(_shift, (Double)newValue);
			
			dispatchEditMessage("shift quantities", modifiedQuants, _routine.getUniqueName());
		}
		
	}
	
	public class DateListener extends CapacityPropertyEditListener {
		private final String _dateProp;

		private final CapacityRoutineWrapper _otherRoutine;
		private final String _otherDate;
		
		public DateListener(String dateProp, 
				CapacityRoutineWrapper otherRoutine, String otherDate) {
			super();
			_dateProp = dateProp;
			
			_otherRoutine = otherRoutine;
			_otherDate = otherDate;
		}

		@Override
		public void valueChanged(Object newValue) {
			// The displayed end date is converted back to stored form before sending. The
			// neighbour's start date then receives the same converted value.
			if(_dateProp.equals("end date")) {
				newValue = CapacityRoutineEndAdjuster.adjustForParsing((ShaiCalendar)newValue);
			}
			
			dispatchEditMessage(_dateProp, newValue, _routine.getUniqueName());
			
			// This keeps adjacent routines joined. A new start date is also sent as the previous
			// routine's end date, and a new end date as the next routine's start date. There is no
			// neighbour at either end of the chain.
			if(_otherRoutine != null) {
				dispatchEditMessage(_otherDate, newValue, _otherRoutine.getUniqueName());
			}	
		}
	}

	protected class RemoveCapacityRoutineAction extends AbstractAction {
		private static final long serialVersionUID = 5335774876735637733L;

		public RemoveCapacityRoutineAction() {
			super("Remove");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			//If this resource is an instance, clear the routine.
			if(_clientResource.isInstance()) {
				AuroraMessage msg = new AuroraMessage("OgClearCapacity");
				msg.setField("resourceId", _clientResource.getUniqueName());
				msg.setField("startDate", _routine.getStartDate());
				msg.setField("endDate", _routine.getEndDate());
				GuiFacade.getDispatcher().sendMessage(msg);
			}
			
			//regardless of instance status, destroy the routine.
			AuroraMessage msg = new AuroraMessage("GuiDestroyCapacityRoutine");
			msg.setField("name", _routine.getUniqueName());
			GuiFacade.getDispatcher().sendMessage(msg);
		}
	}
	
	private static StringParserContext setupDateContext() {
		final StringParserPreferences pref = new StringParserPreferences();
		// An anonymous context that always returns the single preferences object created here.
		// Setting the format after the context is built still takes effect, because the same
		// object is returned.
		StringParserContext context = new StringParserContext() {
			@Override
			public StringParserPreferences getPreferences() {
				return pref;
			}
		};
		pref.setDateFormat(new SafeSimpleDateFormat("MM/dd/yyyy"));
		return context;
	}
}
