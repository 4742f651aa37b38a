/*
 * Extends root resource set setup by marking the root set as not named once the base
 * initialisation has run.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.elements.ResourceSet;
import com.drarator.boeing.model.elements.BoeingResourceSet;

public class CreateResourceSet extends
		com.drarator.aurora.model.rules.CreateResourceSet
{

	@Override
	protected void initRootSet(ResourceSet rootSet) throws DomainException
	{
		super.initRootSet(rootSet);
		// The cast requires the set subclass here; any other ResourceSet would throw
		// ClassCastException.
		BoeingResourceSet set = (BoeingResourceSet) rootSet;
		set.setIsNamedSet(false);
	}
}
