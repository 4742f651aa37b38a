/*
 * Extends ElementProperty so that each change of value or flags is first applied by the base class
 * and then reported by property name to an attached IngrainedPropertyHost. Without a host, the
 * changes stay local to this object.
 */
package com.drarator.aurora.model.propmg;

import com.drarator.aurora.model.ElementProperty;

public class IngrainedElementProperty extends ElementProperty
{
	private static final long serialVersionUID = -6049150881572790340L;

	/**
	 * May be null, as after the no-argument constructor, and every override then skips the host
	 * callback.
	 */
	IngrainedPropertyHost _host;
	
	public IngrainedElementProperty()
	{
	}
	
	public IngrainedElementProperty(String name, String type, boolean aggregate,
			Object value, int flags, IngrainedPropertyHost host)
	{
		super(name, type, aggregate, value, flags);
		_host = host;
	}

	@Override
	public void setFlag(int whichBit, boolean newValue)
	{
		super.setFlag(whichBit, newValue);
		if (_host != null)
			_host.setIngrainedPropertyFlags(getName(), getFlags());
	}

	@Override
	public void setFlags(int newFlags)
	{
		super.setFlags(newFlags);
		if (_host != null)
			_host.setIngrainedPropertyFlags(getName(), getFlags());
	}

	@Override
	public void setValue(Object value)
	{
		super.setValue(value);
		if (_host != null)
			_host.setIngrainedPropertyValue(getName(), getValue());
	}
}
