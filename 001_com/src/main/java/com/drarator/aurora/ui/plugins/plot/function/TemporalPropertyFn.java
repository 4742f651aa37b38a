package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Allows extracting a temporal property (start/end, etc) and formatting it
 * using the specified format string.
 */
public class TemporalPropertyFn extends ElementPropertyFn {

    DateFormat _df; //used to format the property if it's a temporal value
    private boolean _upperCase = false;
    
    @Override
    public Object applyFunction(CoreElement coreElement) throws FunctionException {
        Object value = super.applyFunction(coreElement);
        if (value instanceof ShaiCalendar && _df != null) //format temporal result if format set
            return format((ShaiCalendar) value);
        // Values that are not calendars, and all values when no format was set, pass through
        // unformatted.
        return value;
    }
    
    @Override
    public Object applyFunction(PlotElement plotElement) throws FunctionException {
        Object value = super.applyFunction(plotElement);
        if (value instanceof ShaiCalendar && _df != null) //format temporal result if format set
            return format((ShaiCalendar) value);
        return value;
    }

    public DateFormat getDateFormat() {
        return _df;
    }

    public String format(ShaiCalendar calendar) {
    	String formatted = _df.format(calendar.getTime());
    	// Upper-casing uses the default locale, so results can differ between locales.
    	if(_upperCase)
    		formatted = formatted.toUpperCase();
    	return formatted;
    }
    
    public void initializeParameters(List<AttributeValue> parameters) throws FunctionException {
        for (AttributeValue param : parameters) {
        	if(param.getAttribute().equals("function_name"))
        		_functionName = (String) param.getValue();
        	else if (param.getAttribute().equals("property"))
        		_propName = (String) param.getValue();
        	else if (param.getAttribute().equals("format"))
        		_df = new SimpleDateFormat((String)param.getValue());
        	else if (param.getAttribute().equals("upper_case"))
        		_upperCase = Boolean.valueOf((String)param.getValue());
        }
	}
}
