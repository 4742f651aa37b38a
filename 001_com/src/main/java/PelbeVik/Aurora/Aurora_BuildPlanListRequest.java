package PelbeVik.Aurora;

/**
 * A request for the build plan list of a control station and line number, optionally for one
 * target IP only.
 */
public class Aurora_BuildPlanListRequest implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/**
     * Control station
     */
    private java.lang.String controlStation;

    /**
     * Line number
     */
    private java.lang.String lineNumber;

    /**
     * Target IP; null requests all IPs
     */
    private java.lang.String targetIp;

    /**
     * No-argument constructor for the Axis BeanDeserializer.
     */
    public Aurora_BuildPlanListRequest() {
    }

    public Aurora_BuildPlanListRequest(
           java.lang.String controlStation,
           java.lang.String lineNumber,
           java.lang.String targetIp) {
           this.controlStation = controlStation;
           this.lineNumber = lineNumber;
           // A null targetIp requests the plans of all IPs.
           this.targetIp = targetIp;
    }

    public java.lang.String getControlStation() {
        return controlStation;
    }

    public void setControlStation(java.lang.String controlStation) {
        this.controlStation = controlStation;
    }

    public java.lang.String getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(java.lang.String lineNumber) {
        this.lineNumber = lineNumber;
    }

    public java.lang.String getTargetIp() {
        return targetIp;
    }

    public void setTargetIp(java.lang.String targetIp) {
        this.targetIp = targetIp;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Aurora_BuildPlanListRequest.class, true);

    static {
        // Written out in full, this must stay equal to AuroraTypes.NAMESPACE and the simple class
        // name, or the registered mapping will not match.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://PelbeVik/Aurora", "Aurora_BuildPlanListRequest"));
        AuroraTypes.addField(typeDesc, "controlStation", "string", false);
        AuroraTypes.addField(typeDesc, "lineNumber", "string", false);
        // Only targetIp may be left out. A null value writes no element.
        AuroraTypes.addField(typeDesc, "targetIp", "string", true);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
