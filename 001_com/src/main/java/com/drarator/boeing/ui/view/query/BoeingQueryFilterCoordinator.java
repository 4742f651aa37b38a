/*
 * Adds the delay information editor supplier to the query coordinator after all inherited
 * suppliers are registered.
 */
package com.drarator.boeing.ui.view.query;

import com.drarator.aurora.ui.view.query.QueryFilterCoordinator;

public class BoeingQueryFilterCoordinator extends QueryFilterCoordinator
{
	@Override
	protected void registerValueEditorSuppliers()
	{
		super.registerValueEditorSuppliers();
		registerQueryValueEditorSupplier(new DelayInformationValueEditorSupplier());
	}
}
