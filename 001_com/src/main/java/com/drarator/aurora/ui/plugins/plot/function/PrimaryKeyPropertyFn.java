/*
 * Labels an element with the display name that GuiFacade's terminology manager gives it; the
 * plot-element version first unwraps the entity's GUI model element. Parameters and the data model
 * are ignored, and functionAppliesTo defers to the manager's function for _type.
 */
package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.util.AttributeValue;

import java.util.List;

/**
 * Returns the display name of an element as provided by the
 * terminology manager.
 */
public class PrimaryKeyPropertyFn implements PlotLabelFunction {
	/**
	 * Type key used to fetch the terminology manager's function in functionAppliesTo.
	 */
	protected String _type;

	@Override
	public String getFunctionName() {
		return "Primary Key Fn";
	}

	@Override
	public Object applyFunction(CoreElement coreElement)
			throws FunctionException {
		return GuiFacade.getTerminologyManager().getDisplayName(coreElement);
	}

	@Override
	public Object applyFunction(PlotElement plotElement)
			throws FunctionException {
		GuiModelElementWrapper element = plotElement.getEntity().getGuiModelElement();
		return GuiFacade.getTerminologyManager().getDisplayName(element);
	}

	@Override
	public boolean functionAppliesTo(String propertyName)
			throws FunctionException {
		// When the manager has no function for _type the answer is false; otherwise the delegated
		// function decides.
		PlotLabelFunction function = GuiFacade.getTerminologyManager().getFunctionForType(_type);
		if (function == null) {
			return false;
		}
		return function.functionAppliesTo(propertyName);
	}

	@Override
	public void initializeParameters(List<AttributeValue> parameters)
			throws FunctionException {
	}

	@Override
	public void setDataModel(SchedulingGuiDataModel guiDataModel) {
	}

	
}
