package PelbeVik.Aurora;

/**
 * Holds one resource requirement until it is used; only the type is exposed.
 */
public class TempResourceRequirement {

	protected String _resourceName;
	protected String _resourceType;
	/**
	 * The quantity is a primitive double, so it can never be null, and no range check is applied.
	 */
	protected double _resourceQuantity;
	protected boolean _isPrimary;
	protected String _shift1BemsId;
	protected String _shift2BemsId;
	protected String _shift3BemsId;
	
	/**
	 * This is a software object to hold resource requirements temporarily.
	 * 
	 * @param name
	 * @param type
	 * @param quantity
	 * @param isPrimary
	 */
	public TempResourceRequirement(String name, String type, double quantity, boolean isPrimary, String shift1Bems, String shift2Bems, String shift3Bems ) {
		this._resourceName = name;
		this._resourceType = type;
		this._resourceQuantity = quantity;
		this._isPrimary = isPrimary;
		this._shift1BemsId = shift1Bems;
		this._shift2BemsId = shift2Bems;
		this._shift3BemsId = shift3Bems;
	}

	public String getResourceType() {
		return _resourceType;
	}
	
}
