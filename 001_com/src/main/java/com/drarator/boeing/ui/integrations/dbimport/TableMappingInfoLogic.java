/*
 * Checks whether one table mapping has been filled in.
 */
package com.drarator.boeing.ui.integrations.dbimport;

public class TableMappingInfoLogic {

	private TableMappingsInput.TableMappingInfo _tableMappingInfo;

	public TableMappingInfoLogic(TableMappingsInput.TableMappingInfo tableMappingInfo) {
		
		_tableMappingInfo = tableMappingInfo;
	}

	/**
	 * Complete means at least one property is mapped and no property maps to a null column;
	 * {NAME→null} fails.
	 */
	public boolean inputIsComplete() {
		
		if(_tableMappingInfo._propertyToColumnMap.isEmpty() || 
				_tableMappingInfo._propertyToColumnMap.values().contains(null)) {
			return false;
		}
		return true;
	}
	
}
