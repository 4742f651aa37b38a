package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.util.AttributeValue;

import java.util.List;

public interface PlotLabelFunction {
	
	Object applyFunction(PlotElement plotElement) throws FunctionException;

	/**
	 * Must give a result for core elements as well as plot elements; some implementations throw
	 * instead.
	 */
	Object applyFunction(CoreElement coreEl) throws FunctionException;
	
	/**
	 *  Returns an arbitrary, human-readable string that names this function.
	 * @return a <code>String</code> naming this function
	 */
	String getFunctionName();
	
	/**
	 * Registers a <code>SchedulingGuiDataModel</code> with this
	 * function.
	 * @param guiDataModel the <code>SchedulingGuiDataModel</code>-derived
	 * object to be adopted by this function.
	 */
	void setDataModel(SchedulingGuiDataModel guiDataModel);
	
	/**
	 * Some functions have parameters, and this is the method that passes
	 * 'em to each function.
	 * @param parameters an <code>List</code> of 
	 * <code>AttributeValue</code> pair objects, each of which represents
	 * a single parameter required for operation of the function.
	 * @throws FunctionException if something goes wrong here.
	 */
	void initializeParameters(List<AttributeValue> parameters)
			throws FunctionException;
	
	/**
	 * Returns <code>true</code> for those functions that can properly process
	 * the named attribute. 
	 * @param propertyName a <code>String</code> containing the named 
	 * attribute in question.
	 * @return <code>true</code> if this function applies to the attribute.
	 * @throws FunctionException if the check fails.
	 */
	boolean functionAppliesTo(String propertyName) throws FunctionException;
	
}
