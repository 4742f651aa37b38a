/*
 * Base for distribution editor widgets built on a double field. It records the element from an
 * ElContext and forwards value-change notices to a parent editor instead of handling them itself.
 * Unit conversion uses a factor of 1 that subclasses may override.
 */
package com.drarator.boeing.ui.view.montecarlo.distributions;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.ElContext;
import com.drarator.aurora.ui.view.dynamicslots.DoubleFieldWidget;

public class HelperDistributionWidget extends DoubleFieldWidget {


	GuiModelElementWrapper _clientAct;
	DefaultDistributionEditorWidget _parentWidget;

	public HelperDistributionWidget(int columns, boolean columnLimit) {
		super(columns, columnLimit);
	}
	
	@Override
	public void setContext(Object contextForProperty) {
		// Other context types leave _clientAct unchanged but are still passed to super.
		if(contextForProperty instanceof ElContext){
			_clientAct = ((ElContext)contextForProperty).getElement();
		}
		super.setContext(contextForProperty);
	}

	public void setParentWidget(DefaultDistributionEditorWidget parentWidget) {
		_parentWidget = parentWidget;
	}
	
	@Override
	public void tryValueChanged(){
		// With no parent set, change notices are dropped.
		if(_parentWidget != null){
			_parentWidget.tryValueChanged();
		}
	}
	
	protected Double convertUnitsToView(Double inVal){
		if(inVal == null) return null;
		return inVal * convFactor();
	}

	protected Double convertUnitsToInternal(Double inVal){
		if(inVal == null) return null;
		return inVal / convFactor();
	}

	protected double convFactor() {
		return 1;
	}
	
}
