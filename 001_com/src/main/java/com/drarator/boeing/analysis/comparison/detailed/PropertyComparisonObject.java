/*
 * Holds one element's comparison outcome: its text id, its instance flag and a PropertyMap of
 * properties. For matched activities the manager fills the map with only the mismatching
 * properties; for unmatched elements it passes all of the element's properties.
 */
package com.drarator.boeing.analysis.comparison.detailed;

import com.drarator.aurora.model.PropertyMap;

public class PropertyComparisonObject extends ComparisonObject {
	private static final long serialVersionUID = -8536649397702577826L;
	
	PropertyMap _mismatchedProperties;
	
	public PropertyComparisonObject() {
		super();
	}
	
	public PropertyComparisonObject(String textId, Boolean isInstance) {
		super(textId, isInstance);
	}		
	
	/**
	 * The map is stored by reference. By the time the manager passes it in, the Identifier values
	 * in it have already been replaced by rich identifiers.
	 */
	public PropertyComparisonObject(String textId, Boolean isInstance, PropertyMap mismatchedProperties) {
		super(textId, isInstance);
		_mismatchedProperties = mismatchedProperties;
	}
	
	@Override
	public PropertyMap getMismatchedProperties() {
		return _mismatchedProperties;
	}
	
	protected PropertyComparisonObject create() {
		return new PropertyComparisonObject();
	}
	
	@Override
	public PropertyComparisonObject clone() {
		// create() lets subclasses supply their own type. The identifier, the instance flag and
		// the mismatched properties, if any, are copied over here.
		PropertyComparisonObject compObj = create();
		compObj._identifier = _identifier;
		compObj._isInstance = _isInstance;
		// A null map stays null. Otherwise the copy gets a cloned map rather than sharing this
		// object's map.
		compObj._mismatchedProperties = _mismatchedProperties == null ? null : _mismatchedProperties.clone();
		return compObj;
	}
}
