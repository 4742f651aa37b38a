/*
 * Bundles the property filter coordinator and the relation registry that filter code shares, and
 * forwards relation and husk lookups to them.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;

public class FiltrationContext {
	private final PropertyFilterCoordinator _propertyCoordinator; 
	private final QueryRelationRegistry _relationRegistry;
	
	public FiltrationContext(PropertyFilterCoordinator propertyCoordinator,
			QueryRelationRegistry relationRegistry) {
		super();
		_propertyCoordinator = propertyCoordinator;
		_relationRegistry = relationRegistry;
	}
	
	/**
	 * Both parts receive this context, and the registry is initialised before the coordinator.
	 */
	public void init() {
		_relationRegistry.init(this); 
		_propertyCoordinator.init(this); 
	}
	
	public PropertyFilterCoordinator getPropertyCoordinator() {
		return _propertyCoordinator;
	}
	
	public QueryRelationRegistry getRelationRegistry() {
		return _relationRegistry;
	}
	
	/**
	 * Delegates to the registry, using relationType as the lookup key.
	 */
	public QueryRelationDescriptor lookupRelation(String relationType) {
		return getRelationRegistry().lookup(relationType); 
	}

	public PropertyHusk getValueHusk(ElementProperty property) {
		return getPropertyCoordinator().getValueHusk(property); 
	}
	
	
	
}
