package com.drarator.boeing.model.elements.properties;

import java.util.ArrayList;
import java.util.List;

/**
 * A firing order produced from a pattern configuration: the steps, one per line, in line order.
 */
public class FiringOrderConfiguration<T extends FiringOrderStep>
{
	protected List<T> _firingOrder;

	public FiringOrderConfiguration()
	{
		// This starts with an empty, modifiable list.
		this(new ArrayList<T>());
	}

	public FiringOrderConfiguration(List<T> firingOrder)
	{
		// The list is kept as given, so changes made through either reference are shared.
		_firingOrder = firingOrder;
	}

	public List<T> getFiringOrder()
	{
		return _firingOrder;
	}
}
