/*
 * Builds a FiltrationContext for a filter type name. It pairs a property filter coordinator chosen
 * from that name with a new relation registry, then initialises the context before returning it.
 * Subclasses can override the protected creators to substitute their own coordinators or
 * registries.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.plugins.tabulareditor.criteria.TabularColumnFilterCoordinator;

public class DefaultFiltrationContextFactory extends FiltrationContextFactory {
	
	@Override
	public FiltrationContext createImpl(String type) {
		FiltrationContext context = new FiltrationContext(createPropertyCoordinator(type), createRelationRegistry(type));
		// init runs before the context is returned, so callers receive it already initialised.
		context.init();
		return context;
	}
	
	protected QueryRelationRegistry createRelationRegistry(String type) {
		return new QueryRelationRegistry();
	}
	
	/**
	 * Only "QueryFilter" and "TabularFilter" are recognised. Any other name, null included, throws
	 * IllegalArgumentException, e.g. null yields "Unrecognized filter type null".
	 */
	protected PropertyFilterCoordinator createPropertyCoordinator(String type) {
		if ("QueryFilter".equals(type)) {
			return createQueryCoord();
		} else if ("TabularFilter".equals(type)) {
			return createTabularCoord();
		} else {
			throw new IllegalArgumentException("Unrecognized filter type " + type);
		}
	}
	
	protected PropertyFilterCoordinator createTabularCoord() {
		return new TabularColumnFilterCoordinator();
	}
	
	protected PropertyFilterCoordinator createQueryCoord() {
		return new QueryFilterCoordinator();
	}
}
