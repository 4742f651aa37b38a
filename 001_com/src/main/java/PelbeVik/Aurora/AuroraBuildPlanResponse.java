package PelbeVik.Aurora;

/**
 * The response of a build plan receiver to a build plan.
 */
public class AuroraBuildPlanResponse implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/**
     * Status code
     */
    private java.lang.String statusCode;

    /**
     * Status text
     */
    private java.lang.String statusText;

    /**
     * No-argument constructor for the Axis BeanDeserializer.
     */
    public AuroraBuildPlanResponse() {
    }

    public java.lang.String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(java.lang.String statusCode) {
        this.statusCode = statusCode;
    }

    public java.lang.String getStatusText() {
        return statusText;
    }

    public void setStatusText(java.lang.String statusText) {
        this.statusText = statusText;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AuroraBuildPlanResponse.class, true);

    static {
        // Only statusCode is required in a response. A null statusText is left out.
        typeDesc.setXmlType(AuroraTypes.type("AuroraBuildPlanResponse"));
        AuroraTypes.addField(typeDesc, "statusCode", "string", false);
        AuroraTypes.addField(typeDesc, "statusText", "string", true);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
