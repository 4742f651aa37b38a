/*
 * Holds the outcome of an import for one IP number: its update status, an optional internal
 * identifier and the list of attributes that changed. AnalyzedJobImportResults groups these
 * records by status and by changed attribute name, and counts an IP as updated only when its
 * property list is non-empty.
 */
package com.drarator.boeing.interfaces.cmad.jobimport.results;

import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CmadJobUpdateInfo implements Serializable {
	public static enum UpdateType {
		NOT_IN_IMPORT,
		INEFFECTIVE,
		NEW,
		UPDATED,
		NO_UPDATES
	};
	
	protected Identifier _internalId;
	protected String _ipNumber;
	protected List<AttributeValue> _updatedProperties;
	/**
	 * Defaults to NO_UPDATES, but both constructors overwrite it with their argument, which may be
	 * null.
	 */
	protected UpdateType _updateStatus = UpdateType.NO_UPDATES;
	
	public CmadJobUpdateInfo(String ipNumber, UpdateType updateType) {
		// Leaves the internal identifier null.
		this(null, ipNumber, updateType);
	}
	
	public CmadJobUpdateInfo(Identifier id, String ipNumber, UpdateType updateType) {
		_internalId = id;
		_ipNumber = ipNumber;
		_updateStatus = updateType;
	}
	
	public Identifier getInternalId() {
		return _internalId;
	}
	public void setInternalId(Identifier internalId) {
		this._internalId = internalId;
	}
	public String getIpNumber() {
		return _ipNumber;
	}
	public void setIpNumber(String ipNumber) {
		this._ipNumber = ipNumber;
	}
	
	public void addUpdatedProperty(AttributeValue att) {
		// The list is created lazily, so getUpdatedProperties returns null until a property is
		// added or a list is set.
		if (_updatedProperties == null) {
			_updatedProperties = new ArrayList<AttributeValue>();
		}
		_updatedProperties.add(att);
	}
	
	public List<AttributeValue> getUpdatedProperties() {
		return _updatedProperties;
	}
	public void setUpdatedProperties(
			List<AttributeValue> updatedProperties) {
		this._updatedProperties = updatedProperties;
	}
	public UpdateType getUpdateStatus() {
		return _updateStatus;
	}
	public void setUpdateStatus(UpdateType updateStatus) {
		this._updateStatus = updateStatus;
	}
	
	public String getUpdateStatusString() {
		// Returns null instead of throwing when no status is set.
		if (_updateStatus == null) {
			return null;
		}
		return _updateStatus.toString();
	}
}
