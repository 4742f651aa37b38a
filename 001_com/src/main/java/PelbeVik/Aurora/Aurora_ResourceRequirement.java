/*
 * Holds one resource requirement as a bean that Axis serializes by the type metadata built in the
 * static block. The bean can be made from a TempResourceRequirement and formatted for the message
 * log.
 */
package PelbeVik.Aurora;

/**
 * A resource requirement of a shop order instance.
 */
public class Aurora_ResourceRequirement implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/**
     * Resource name
     */
    private java.lang.String resourceName;

    /**
     * Resource type
     */
    private java.lang.String resourceType;

    /**
     * Quantity required
     */
    private java.lang.Double quantity;

    /**
     * No-argument constructor for the Axis BeanDeserializer.
     */
    public Aurora_ResourceRequirement() {
    }

    /**
     * The double argument is boxed into quantity, so objects built here never hold a null
     * quantity, unlike ones from the no-argument constructor.
     */
    public Aurora_ResourceRequirement(
           java.lang.String resourceName,
           java.lang.String resourceType,
           double quantity) {
           this.resourceName = resourceName;
           this.resourceType = resourceType;
           this.quantity = quantity;
    }

    /**
     * Creates the requirement from a requirement held temporarily.
     */
    public Aurora_ResourceRequirement(TempResourceRequirement requirement) {
        // Copies the name, type and quantity from the temporary requirement; a null requirement
        // throws NullPointerException.
        this(requirement._resourceName, requirement._resourceType, requirement._resourceQuantity);
    }

    public java.lang.String getResourceName() {
        return resourceName;
    }

    public void setResourceName(java.lang.String resourceName) {
        this.resourceName = resourceName;
    }

    public java.lang.String getResourceType() {
        return resourceType;
    }

    public void setResourceType(java.lang.String resourceType) {
        this.resourceType = resourceType;
    }

    public java.lang.Double getQuantity() {
        return quantity;
    }

    public void setQuantity(java.lang.Double quantity) {
        this.quantity = quantity;
    }

    /**
     * Returns the requirement for the message log.
     */
    String toLogString(String prepend) {
        // Null fields print as "null". For prepend "  ", name "Crane", type "TOOL" and quantity 2,
        // the line is "  Crane (TOOL): 2.0" plus a newline.
        return prepend + resourceName + " (" + resourceType + "): " + quantity + "\n";
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Aurora_ResourceRequirement.class, true);

    static {
        // This block runs after typeDesc is initialized, because static initializers run in text
        // order; the names given match the bean properties above.
        typeDesc.setXmlType(AuroraTypes.type("Aurora_ResourceRequirement"));
        AuroraTypes.addField(typeDesc, "resourceName", "string", false);
        AuroraTypes.addField(typeDesc, "resourceType", "string", false);
        AuroraTypes.addField(typeDesc, "quantity", "double", true);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
