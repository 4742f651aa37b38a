/*
 * A resource needed by a job: an ID, a type, a name, a description, a quantity and two flags. Zone
 * and labor checks go through the type's parent type, not through the raw type string. Subclasses
 * fix the type and can override whether the quantity is calculated dynamically.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionPacket;

public class CmadJobResourceRequirement extends CmadJobTableObject {
	static final long serialVersionUID = -627588138456081339L;
	protected Integer _jobResId;
	protected String _resourceType;
	protected String _resourceName;
	protected String _description;
	protected Double _resourceAmountQuantity;
	protected boolean _isSetRequirement = false;
	protected boolean _isPrimary = false;

	/**
	 * Every requirement starts with a quantity of 1.0 until it is set otherwise.
	 */
	public CmadJobResourceRequirement ()
	{
		super();
		setResourceAmountQuantity(1.0);
	}
	

	public void setJobResId(Integer jobResId) { _jobResId = jobResId; }
	public Integer getJobResId() { return _jobResId; }

	public void setResourceType(String resourceType) { _resourceType = resourceType; }
	public String getResourceType() { return _resourceType; }
	
	public void setResourceName(String resourceName) { _resourceName = resourceName; }
	public String getResourceName() { return _resourceName; }

	public void setResourceDescription(String description) { _description = description; }
	public String getResourceDescription() { return _description; }

	/**
	 * The base returns false; the certification subclass overrides it to return true.
	 */
	public boolean dynamicallyCalculateQuantity() { return false; }

	public void setResourceAmountQuantity(Double resourceAmountQuantity) {
		_resourceAmountQuantity = resourceAmountQuantity;
	}
	public Double getResourceAmountQuantity() { 
		return _resourceAmountQuantity;
	}
	
	@Override
	public String toString() {
		// Returns the resource name alone, which is null if no name has been set.
		return _resourceName;
	}
	
	public boolean isZoneRequirement() {
		return isResourceType("Zone");
	}
	
	public boolean isLaborRequirement() {
		return isResourceType("Labor");
	}
	
	/**
	 * A null type is never a match. Otherwise the type is mapped to its parent type through
	 * ResourceDefinitionPacket, and the result is compared with the target using case-sensitive
	 * equals.
	 */
	protected boolean isResourceType(String targetType) {
		if (_resourceType == null) return false;
		String parentType = ResourceDefinitionPacket.getResourceType(_resourceType);
		return targetType.equals(parentType);
	}
	
	public void setIsSetRequirement(boolean isSetRequirement) {
		_isSetRequirement = isSetRequirement;
	}

	public boolean getIsSetRequirement() {
		return _isSetRequirement;
	}
	
	public void setIsPrimary(boolean isPrimary) {
		_isPrimary = isPrimary;
	}

	public boolean getIsPrimary() {
		return _isPrimary;
	}
	
}
