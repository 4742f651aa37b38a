package PelbeVik.Aurora;

/**
 * A labor assignment of a shop order instance: the labor requirement and the BEMS ids of the
 * people assigned to it on each shift.
 */
public class Aurora_LaborAssignment implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/**
     * Labor requirement name
     */
    private java.lang.String laborName;

    /**
     * Quantity required
     */
    private java.lang.Double quantity;

    /**
     * "TRUE" if this is the primary labor requirement, else "FALSE"
     */
    private java.lang.String primary;

    /**
     * BEMS id assigned on shift 1
     */
    private java.lang.String shift1BemsId;

    /**
     * BEMS id assigned on shift 2
     */
    private java.lang.String shift2BemsId;

    /**
     * BEMS id assigned on shift 3
     */
    private java.lang.String shift3BemsId;

    /**
     * No-argument constructor for the Axis BeanDeserializer.
     */
    public Aurora_LaborAssignment() {
    }

    /**
     * The double quantity is boxed. An object built with the no-argument constructor keeps a null
     * quantity.
     */
    public Aurora_LaborAssignment(
           java.lang.String laborName,
           double quantity,
           java.lang.String primary,
           java.lang.String shift1BemsId,
           java.lang.String shift2BemsId,
           java.lang.String shift3BemsId) {
           this.laborName = laborName;
           this.quantity = quantity;
           this.primary = primary;
           this.shift1BemsId = shift1BemsId;
           this.shift2BemsId = shift2BemsId;
           this.shift3BemsId = shift3BemsId;
    }

    /**
     * Creates the assignment from a requirement held temporarily.
     */
    public Aurora_LaborAssignment(TempResourceRequirement requirement) {
        // The primary flag becomes the text "TRUE" or "FALSE". The resource type of the temporary
        // requirement is not carried over.
        this(requirement._resourceName, requirement._resourceQuantity,
            requirement._isPrimary ? "TRUE" : "FALSE",
            requirement._shift1BemsId, requirement._shift2BemsId, requirement._shift3BemsId);
    }

    public java.lang.String getLaborName() {
        return laborName;
    }

    public void setLaborName(java.lang.String laborName) {
        this.laborName = laborName;
    }

    public java.lang.Double getQuantity() {
        return quantity;
    }

    public void setQuantity(java.lang.Double quantity) {
        this.quantity = quantity;
    }

    public java.lang.String getPrimary() {
        return primary;
    }

    public void setPrimary(java.lang.String primary) {
        this.primary = primary;
    }

    public java.lang.String getShift1BemsId() {
        return shift1BemsId;
    }

    public void setShift1BemsId(java.lang.String shift1BemsId) {
        this.shift1BemsId = shift1BemsId;
    }

    public java.lang.String getShift2BemsId() {
        return shift2BemsId;
    }

    public void setShift2BemsId(java.lang.String shift2BemsId) {
        this.shift2BemsId = shift2BemsId;
    }

    public java.lang.String getShift3BemsId() {
        return shift3BemsId;
    }

    public void setShift3BemsId(java.lang.String shift3BemsId) {
        this.shift3BemsId = shift3BemsId;
    }

    /**
     * Returns the assignment for the message log.
     */
    String toLogString(String prepend) {
        // Only the exact text "TRUE" marks the primary entry, so "true" logs as not primary.
        // Missing shift ids log as "null".
        return prepend + laborName + ": " + quantity + (("TRUE".equals(primary)) ? " (primary)" : "")
            + ", shifts " + shift1BemsId + " / " + shift2BemsId + " / " + shift3BemsId + "\n";
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Aurora_LaborAssignment.class, true);

    static {
        typeDesc.setXmlType(AuroraTypes.type("Aurora_LaborAssignment"));
        // Only laborName is required. Quantity, the primary flag and the shift ids are left out
        // when null.
        AuroraTypes.addField(typeDesc, "laborName", "string", false);
        AuroraTypes.addField(typeDesc, "quantity", "double", true);
        AuroraTypes.addField(typeDesc, "primary", "string", true);
        AuroraTypes.addField(typeDesc, "shift1BemsId", "string", true);
        AuroraTypes.addField(typeDesc, "shift2BemsId", "string", true);
        AuroraTypes.addField(typeDesc, "shift3BemsId", "string", true);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
