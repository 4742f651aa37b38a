package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Extracts a property from an element related to the plot element
 * having the property relationship 1 : 1.
 */
public class SecondaryElementPropertyFn extends ElementPropertyFn {

    protected List<String> _parentElementProp = new ArrayList<>(); //used to get the reference to the secondary element. Supports a chain of parent references!

    @Override
    protected Object getProperty(CoreElement el, String property) {
    	// Each entry is followed in order, e.g. ["task", "project"] goes element to task to
    	// project.
    	for(String propLayer : _parentElementProp){
	    	if (el != null) {
	            Identifier id = (Identifier) el.getPropertyValue(propLayer);
	            // A null reference ends the chain, so the final property is read from null.
	            if (id != null)
	            	el = GuiFacade.getGuiDataModel().getElement(id);
	            else
	            	el = null;
	        }
    	}

        return super.getProperty(el, property);
    }

	@Override
	protected void initParam(AttributeValue param) {
		// Repeated parent_element parameters build up the chain in the order given.
		if (param.getAttribute().equals("parent_element"))
			_parentElementProp.add((String)param.getValue());
		else
			super.initParam(param);
	}
}
