/*
 * Reads a named property through the inherited ElementPropertyFn lookup and turns the raw value
 * into display text with the StringParser given at construction.
 */
package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;

public class FormatElementPropertyFn extends ElementPropertyFn {
	
	private final StringParser<Object> _sParser;
	
	public FormatElementPropertyFn(String propName, String fnName, StringParser<Object> sParser) {
		super(propName, fnName);
		_sParser = sParser;
	}
	
	@Override
	public Object applyFunction(PlotElement plotElement)
			throws FunctionException {
		// The parser gets a null context here, unlike NeighborsFn, which passes itself as context.
		return _sParser.format(super.applyFunction(plotElement), null);
	}
	
	@Override
	public Object applyFunction(CoreElement coreElement) throws FunctionException {
		return _sParser.format(super.applyFunction(coreElement), null);
	}
	
}
