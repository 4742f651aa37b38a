package com.drarator.boeing.interfaces.cmad;

import com.drarator.aurora.util.ShaiCalendar;

import java.io.Serializable;

/**
 * Base object that all CMAD interfaces can extend in order to share some of the common methods/fields
 */
public class ModifiableCmadObject implements Serializable {
	static final long serialVersionUID = -260541244460185336L;
	
	public void setLastModifiedDate(ShaiCalendar lastModifiedDate) {
		_lastModifiedDate = lastModifiedDate;
	}
	
	public ShaiCalendar getLastModifiedDate() {
		return _lastModifiedDate;
	}
	
	protected ShaiCalendar _lastModifiedDate;
}
