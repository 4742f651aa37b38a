/*
 * Shows and edits the global "calendarBaseline" value, which is stored in seconds and shown as
 * hours in a TimeTextField. SchedulingCalendar.adjustTimeByDay converts in both directions. The
 * initial value is read from the GUI data model, and a global change listener keeps the field
 * current. On focus loss, a changed value is sent as a "SetCalendarBaseline" message and an
 * unchanged one resets the text. Static helpers let other code adjust times by the current
 * baseline.
 */
package com.drarator.aurora.ui.view.calendar;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.helpers.TimeTextField;
import com.drarator.aurora.util.datachange.AbstractNotifierListener;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CalendarGlobalsPanel extends JPanel {

	private TimeTextField _baselineField;
	
	/**
	 * Reacts only to the "calendarBaseline" global; other global changes are ignored.
	 */
	protected class ValueUpdateListener 
		implements AbstractNotifierListener<SchedulingGuiDataModel.GlobalUpdatePacket> {
		
		public void changedState(SchedulingGuiDataModel.GlobalUpdatePacket change) {
			if ("calendarBaseline".equals(change.getPropName())) {
				setBaseline((Long)change.getNewVal());
			}
		}
	}
		
	public CalendarGlobalsPanel() {
		initGraphics();
		
		GuiFacade.getGuiDataModel().addGlobalChangeListener(new ValueUpdateListener());
	}
	
	protected void initGraphics() {
		setLayout(new BorderLayout());
		
		JPanel primaryPanel = new JPanel();
		JLabel label = new JLabel("day baseline:");
		Font font = label.getFont();
		font = font.deriveFont(Font.BOLD);
		label.setFont(font);
		primaryPanel.add(label);

		_baselineField = new TimeTextField(23);
		_baselineField.addFocusListener(new ValueChangeFocusListener());
		primaryPanel.add(_baselineField);
		primaryPanel.add(new JLabel("(HH:MM)"));

		Long baseline = (Long)GuiFacade.getGuiDataModel().getGlobalValue("calendarBaseline");
		setBaseline(baseline);

		add(primaryPanel, BorderLayout.WEST);
	}
	
	protected void setBaseline(Long baseline) {
		if(baseline == null) {
			_baselineField.setText("");
		} else {
			setBaselineText(baseline.longValue());
		}
	}
	
	/**
	 * Converts seconds to hours before adjusting, for example 5400 becomes 1.5.
	 */
	protected void setBaselineText(long baseline) {
		double convertedBaseline = baseline / 3600.0;
		convertedBaseline = convertBaseline(convertedBaseline, false, true);
		_baselineField.formatAndSetText(convertedBaseline);
	}
	
	/**
	 * Inverse of setBaselineText: the field's hours are adjusted back to internal form, then
	 * multiplied by 3600 and truncated to whole seconds. An empty or unparsable field gives null.
	 */
	protected Long getBaseline() {
		Double val = _baselineField.getValue();
		
		if(val == null) {
			return null;
		}
		
		val = convertBaseline(val.doubleValue(), true, true);
		return (long)(val.doubleValue() * 3600.0);
	}

	protected double convertBaseline(double baseline, boolean toInternal, boolean isStart) {
		return adjustBaseline(baseline, toInternal, 1.0, isStart);
	}
	
	public static double adjustBaseline(double baseline, boolean toInternal, 
			double modifier, boolean isStart) {

		return SchedulingCalendar.adjustTimeByDay(baseline, toInternal, modifier, isStart);
	}
	
	public static double adjustTimeByDay(double time, boolean toInternal, boolean isStart) {
		return adjustTimeByDay(time, toInternal, 1.0, isStart);
	}
	
	/**
	 * A missing baseline counts as 0. The baseline in seconds is scaled by modifier/3600, so with
	 * modifier 1.0 a baseline of 7200 becomes 2.0 hours.
	 */
	public static double adjustTimeByDay(double time, boolean toInternal, 
			double modifier, boolean isStart) {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();	
		Long baseline = (Long)dataModel.getGlobalValue("calendarBaseline");
		if (baseline == null) baseline = 0L;
		double modifiedBaseline = baseline.longValue()*(modifier / 3600.0);
		return SchedulingCalendar.adjustTimeByDay(time, modifiedBaseline, toInternal, modifier, isStart);
	} 

	protected class ValueChangeFocusListener extends FocusAdapter {
		
		/**
		 * Null input and a null stored value both count as 0, so an empty field with no stored
		 * baseline sends nothing and is reset to the formatted zero time.
		 */
		public void focusLost(FocusEvent e) {
			
			Long baselineInput = getBaseline();
			if (baselineInput == null) baselineInput = 0L;
			
			Long currentBaseline = getCurrentBaseline();
			if (currentBaseline == null) currentBaseline = 0L;
			
			// Check to see if update is necessary
			if (baselineInput.longValue() != currentBaseline.longValue()) {
				String msgType = "SetCalendarBaseline";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("new baseline", baselineInput);
				
				GuiFacade.getDispatcher().sendMessage(new AuroraMessage(
				msgType, params));
			}
			
			else {
				// Reset field with the current baseline value
				setBaselineText(currentBaseline);
			}
			
	
		}
		
		private Long getCurrentBaseline() {
			SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();	
			Long baseline = 
				(Long)dataModel.getGlobalValue("calendarBaseline");
			return baseline;
		}
		
	}

}
