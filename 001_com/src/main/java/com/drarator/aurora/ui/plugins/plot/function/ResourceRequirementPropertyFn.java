package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ResourceRequirementPropertyHandler;
import com.drarator.aurora.ui.view.resource.ResourceOptionEditor;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * Returns (in a uder-readable format) the resources required by the
 * plot element. The class instantiates the ResourceRequirementPropertyHandler
 * to extract and display the resource conditions.
 */
public class ResourceRequirementPropertyFn extends ElementPropertyFn {

	String _rsrcType;
	RsrcReqAccessorHelper _helper; //dynamic class used for getting the resource requirements data


	public void initializeParameters(List<AttributeValue> parameters) throws FunctionException {
        for (AttributeValue param : parameters) {
        	if(param.getAttribute().equals("function_name"))
        		_functionName = (String) param.getValue();
        	else if (param.getAttribute().equals("type"))
        		_rsrcType = (String) param.getValue();

        }
        // The helper is built from the type read above, so it must be created after the parameter
        // loop.
        _helper = new RsrcReqAccessorHelper(_rsrcType);
        _propName = "resource requirement";
	}

	@Override
    protected Object getProperty(PlotElement plotElement, String property) {
		Object propVal = super.getProperty(plotElement, property);

		// Null or non-list values give null, not an empty string.
		if(propVal == null || !(propVal instanceof List))
			return null;

		//propVal should be a list of resource combination layers
		List<ResourceCombination> rsrcReqs = (List<ResourceCombination>) propVal;
		List<ResourceCombination> filteredReqs = _helper.getRequirements(rsrcReqs); //the list of combinations representing the requirements we care about

		return convertFilteredReqsToString(filteredReqs);
	}

	protected Object convertFilteredReqsToString(List<ResourceCombination> filteredReqs) {
		StringBuilder buffer = new StringBuilder();

		boolean first = true;

		for (ResourceCombination layer : filteredReqs) {
			//only combinations with required resources are shown
			if(!layer.hasRequirements())
				continue;

			//we show all required resources with their quantity
			for (Identifier rsrc : layer.getRequirements()) {
				// Separator is a bare comma with no space, unlike the assignment function's ", ".
				if(first)
					first = false;
				else
					buffer.append(",");
				
				ResourceOptionElementWrapper roe = (ResourceOptionElementWrapper) GuiFacade.getGuiDataModel().getElement(rsrc);
				// An unknown option adds neither quantity nor name, so the output can contain an
				// empty entry between commas.
				if(roe != null){
					buffer.append(getQuantString(roe));
					buffer.append("-");
				}
				GuiModelElementWrapper wrapper = roe == null ? null : GuiFacade.getGuiDataModel().getElement(roe.getResourceOrSet());
				if(wrapper != null){				
					String name = (String) wrapper.getPropertyValue("name");
					// A null name is written as the text "null".
					buffer.append(String.valueOf(name));
				}

				//at this point, the buffer can have Q-t0, Q-t1, ..., Q-tn (where Q is the quantity)
			}
		}

		return buffer.toString();
	}

	/**
	 * Returns the resource requirement quantity corresponding to the specifide resource option
	 */
	protected String getQuantString(ResourceOptionElementWrapper roe){
		Double quantity = roe.getQuantity();

		if(quantity == null)
			return "0";
		
		//--- handle 'ALL' quanitty ---
		if(quantity == -1.0){ //we require all items
			quantity = ResourceOptionEditor.getFullQuantity(roe, GuiFacade.getGuiDataModel());
		}
		//------

		if(quantity - Math.floor(quantity)== 0){ //no difference between quantity and it's floor, thus the quantity is an integer
			//we display it as an integer (instead of a rejl)
			return String.valueOf((int)Math.floor(quantity));
		}

		//we have regular quantity value
		return String.valueOf(quantity);
	}

	protected class RsrcReqAccessorHelper extends ResourceRequirementPropertyHandler{
	    public RsrcReqAccessorHelper(String allowedType) {
	    	// No owning element is passed; only the allowed type drives the filtering.
	    	super(null, allowedType);
	    }

	}


}
