package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Allows extracting a Temporal property (start/end, etc) from an element
 * related through a property 1 : 1
 */
public class SecondaryElementTemporalPropertyFn extends SecondaryElementPropertyFn {

    DateFormat _df; //used to format the property if it's a temporal value

    @Override
    public Object applyFunction(CoreElement coreElement) throws FunctionException {
        Object value = super.applyFunction(coreElement);
        if (value instanceof ShaiCalendar && _df != null) //format temporal result if format set
            return _df.format(((ShaiCalendar) value).getTime());
        // Non-temporal values, and all values when no format is set, pass through unformatted.
        return value;
    }

    @Override
    public Object applyFunction(PlotElement plotElement) throws FunctionException {
        Object value = super.applyFunction(plotElement);
        if (value instanceof ShaiCalendar && _df != null) //format temporal result if format set
            return _df.format(((ShaiCalendar) value).getTime());
        return value;
    }

    public DateFormat getDateFormat() {
        return _df;
    }


    public void initializeParameters(List<AttributeValue> parameters) throws FunctionException {
    	// The superclass parses first; the loop below then overrides function name and property
    	// name with the last values given.
    	super.initializeParameters(parameters);
		
        for (AttributeValue param : parameters) {
        	if(param.getAttribute().equals("function_name"))
        		_functionName = (String) param.getValue();
        	else if (param.getAttribute().equals("property"))
        		_propName = (String) param.getValue();
        	else if (param.getAttribute().equals("format"))
        		_df = new SimpleDateFormat((String)param.getValue());
        }
	}
}
