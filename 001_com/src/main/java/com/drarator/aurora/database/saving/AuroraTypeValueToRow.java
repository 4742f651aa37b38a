/*
 * Turns one value into its insert column values by delegating to an AuroraUserType.
 */
package com.drarator.aurora.database.saving;

import com.drarator.aurora.database.hibernate.AuroraUserType;

import java.util.List;

public class AuroraTypeValueToRow implements ValueToRow {
	protected AuroraUserType _type;
	public AuroraTypeValueToRow(AuroraUserType type) {
		_type = type;
	}
	
	public List<Object> getRow(Object val) {
		return _type.getRowForSave(val);
	}
}
