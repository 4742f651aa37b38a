/*
 * Supplies the two Boeing-specific filter coordinators by overriding the default factory's
 * creation hooks, one for tabular column filtering and one for query filtering.
 */
package com.drarator.boeing.ui.view.query;

import com.drarator.aurora.ui.view.query.DefaultFiltrationContextFactory;
import com.drarator.aurora.ui.view.query.PropertyFilterCoordinator;
import com.drarator.boeing.ui.plugins.tabulareditor.criteria.BoeingTabularColumnFilterCoordinator;

public class BoeingFiltrationContextFactory extends DefaultFiltrationContextFactory
{
	@Override
	protected PropertyFilterCoordinator createTabularCoord()
	{
		return new BoeingTabularColumnFilterCoordinator();
	}
	
	@Override
	protected PropertyFilterCoordinator createQueryCoord()
	{
		return new BoeingQueryFilterCoordinator();
	}
}
