/*
 * Criteria context that carries one PlotElement, exposed through getElement to rules evaluated
 * against it.
 */
package com.drarator.aurora.ui.plugins.plot.criteria;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;

public class PlotElementCriteriaContext implements CriteriaContext
{
	private final PlotElement _element;

	public PlotElementCriteriaContext(PlotElement el)
	{
		_element = el;
	}

	public PlotElement getElement()
	{
		return _element;
	}
}
