/*
 * A resource requirement whose type is set to "Certification" on construction and whose resource
 * name serves as the certification. It reports that its quantity is calculated dynamically.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

public class CmadJobResourceCertification extends CmadJobResourceRequirement {
	static final long serialVersionUID = -5529888144249041653L;

	public CmadJobResourceCertification() {
		super();
		setResourceType("Certification");
	}
	
	public void setCertification(String certification) { setResourceName(certification); }
	public String getCertification() { return getResourceName(); }
	
	@Override
	public boolean dynamicallyCalculateQuantity() { return true; }
}
