/*
 * Parses identifiers of one fixed type. The candidates come from the data model's identifiers of
 * that type, and the same type string is reported as the custom element type.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.List;

public class TypeBasedIdentifierParser extends IdentifierParser {

	protected final String _type;
	
	public TypeBasedIdentifierParser(String type) {
		_type = type;
	}
	
	@Override
	protected Collection<Identifier> getAllIdentifiers(SchedulingGuiDataModel dataModel) {
		List<Identifier> allIds = dataModel.getIdentifiersOfType(_type);
		return allIds;
	}
	
	@Override
	public String getCustomElementType() {
		return _type;
	}
}
