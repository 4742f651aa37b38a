/*
 * Identifies a model element by its values when the two models do not share IDs. After the base
 * check, a values-only comparison matches on element type and then either the IP number or the
 * name.
 */
package com.drarator.boeing.analysis.comparison.detailed.identifiers;

import com.google.common.base.Objects;
import com.drarator.aurora.model.ModelElement;

/**
 * Handle identification corresponding elements without need of common IDs
 */
public class TemporaryModelElement extends AbstractIdentifier
{
	public TemporaryModelElement()
	{}
	public TemporaryModelElement(ModelElement origin)
	{
		_origin = origin;
	}
	@Override
	protected AbstractIdentifier create()
	{
		return new TemporaryModelElement();
	}
	@Override
	public boolean equals(Object o, boolean valuesOnly)
	{
		boolean basicEquals = super.equals(o, valuesOnly);
		if(!basicEquals)
			return false;

		if(!valuesOnly)
			return basicEquals;

		//check values, separate test for IP number in case the elements only
		//have this property (which may change value)
		if(!(o instanceof TemporaryModelElement))
			return false;
		TemporaryModelElement tempEl2 = (TemporaryModelElement)o;
		if(_origin == null && tempEl2._origin == null)
			return true;
		else if (_origin == null || tempEl2._origin == null)
			return false;
		
		if(!Objects.equal(_origin.getPropertyValue("elem_type"), 
				tempEl2._origin.getPropertyValue("elem_type")))
			return false;
		// Only this side's IP Number is tested. When set, it alone decides and the name is
		// ignored. When absent, names must match, e.g. two elements of one type both named Pump
		// with no IP number are equal.
		if(_origin.getPropertyValue("IP Number") != null)
		{
			return Objects.equal(_origin.getPropertyValue("IP Number"),
					tempEl2._origin.getPropertyValue("IP Number"));
		}
		else
		{
			if(!Objects.equal(_origin.getPropertyValue("name"),
					tempEl2._origin.getPropertyValue("name")))
				return false;
		}
		
		return true;
	}
	protected ModelElement _origin;
}
