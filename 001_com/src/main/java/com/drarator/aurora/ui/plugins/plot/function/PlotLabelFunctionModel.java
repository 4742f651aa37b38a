package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;

/**
 * Base class of the models that look up plot label functions and apply
 * them to plot elements. Holds the shared model instance.
 */

public abstract class PlotLabelFunctionModel {
		
	//Special function constants.
	public final static String ENUM_FUNCTIONS  = "function enum";
	
	/**
	 * Static and shared; it stays null until setModel is called, and getModel returns null before
	 * that.
	 */
	protected static PlotLabelFunctionModel _singletonInstance;
	
	/**
	 * Looks up the named function, then applies it to the supplied
	 * PlotElement.
	 * @param functionName a <code>String</code> naming the function
	 * to apply to the supplied element.
	 * @param plotElement a <code>PlotElement</code> the function is
	 * applied to.
	 * @param fnExtra an <code>Object</code> that supplies some info
	 * to the function as an optional argument.
	 * @return an <code>Object</code> holding the function's result.
	 * @throws FunctionException passes on any exceptions encountered.
	 */
	public abstract Object applyFunction(String functionName,
			PlotElement plotElement, Object fnExtra) throws FunctionException;
	
	/**
	 * Presumably throws if the name is unknown.
	 */
	public abstract PlotLabelFunction lookupFunction(String functionName) throws FunctionException;
	/**
	 * Replaces the shared model instance.
	 * @param model the new <code>PlotLabelFunctionModel</code>-derived object.
	 */
	public static void setModel(PlotLabelFunctionModel model) {
		// No synchronization; the latest call wins for every caller.
		_singletonInstance = model;
	}
	
	public static PlotLabelFunctionModel getModel() {
		return _singletonInstance;
	}
}
