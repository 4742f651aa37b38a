/*
 * Label function that yields the empty string for both plot and core elements, ignores its
 * parameters and data model, and is registered under the name "No Value" because
 * LoadingFunctionModel keys functions by getFunctionName.
 */
package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.util.AttributeValue;

import java.util.List;

/**
 * The operation of this function is to return an empty string.
 */

public class EmptyPropertyFn implements PlotLabelFunction {
	
	
	@Override
	public Object applyFunction(PlotElement plotElement)
			throws FunctionException {
		return "";
	}

	@Override
	public Object applyFunction(CoreElement coreElement)
			throws FunctionException {
		return "";
	}

	@Override
	public String getFunctionName() {
		return "No Value";
	}

	@Override
	public void initializeParameters(List<AttributeValue> parameters)
			throws FunctionException {
	}

	@Override
	public void setDataModel(SchedulingGuiDataModel guiDataModel) {
	}

	/**
	 * Returning false means this function never claims any property name.
	 */
	@Override
	public boolean functionAppliesTo(String propertyName) {
		return false;
	}

}
