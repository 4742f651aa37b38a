/*
 * Edits a ShaiCalendar with a date picker. Each date the picker reports goes through setValue,
 * which rounds it with ShaiCalendar.getRoundedCalendar before storing it, and getUpdatedValue
 * returns that stored value.
 */
package com.drarator.aurora.ui.view.filter.easy;

import com.drarator.aurora.ui.view.helpers.DatePickerBuilder;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Component;

import net.sourceforge.jdatepicker.JDatePicker;

public class ShaiCalendarComponentWrapper extends ComponentWrapper<ShaiCalendar> {
	private JDatePicker _datePicker;

	public ShaiCalendarComponentWrapper(ShaiCalendar value) {
		super( value );
	}

	
	@Override
	protected Component createWidget() {
		_datePicker = new DatePickerBuilder()
			.setInitialDate( _value )
			.setDateConsumer( this::setValue )
			.build();
		
		return (Component) _datePicker;
	}


	@Override
	public void setInitValue(ShaiCalendar value) {
		super.setInitValue( value);
		
		// A new picker is built so that it shows the new initial date. From then on getWidget
		// returns this new component, not the one built earlier.
		_widget = createWidget();
	}


	@Override
	public void setValue(ShaiCalendar value) {
		value = processInput(value);
		super.setValue( value );
	}


	private ShaiCalendar processInput(ShaiCalendar cal) {
		if( cal == null ) {
			return null;
		}
		
		return ShaiCalendar.getRoundedCalendar( cal );
	}
}
