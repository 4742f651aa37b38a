package PelbeVik.Aurora;

/**
 * A build plan: the shop order instances (SOIs) of a control station and line number. A long
 * build plan list is sent in several batches, each batch knowing its number and the number of
 * batches.
 */
public class AuroraBuildPlan implements java.io.Serializable, Aurora_Logable {
	/**
	 * Bumping this invalidates Java-serialized instances written by the current class.
	 */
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
     * Date mapping target, the kind of dates the SOI dates are
     */
    private java.lang.String dateMappingTarget;

    /**
     * BEMS id of the industrial engineer
     */
    private java.lang.String ieBemsId;

    /**
     * Number of this batch, from 1
     */
    private int batchNumber;

    /**
     * Number of batches of the build plan list
     */
    private int batchCount;

    /**
     * The SOIs of this batch
     */
    private Aurora_SOI[] soiData;

    /**
     * No-argument constructor for the Axis BeanDeserializer.
     */
    public AuroraBuildPlan() {
    }

    /**
     * Keeps the caller's array itself, not a copy, so later changes to it show in this plan. A
     * list sent in three batches gives batchNumber 1, 2 and 3, each with batchCount 3.
     */
    public AuroraBuildPlan(
           java.lang.String controlStation,
           java.lang.String lineNumber,
           java.lang.String dateMappingTarget,
           java.lang.String ieBemsId,
           int batchNumber,
           int batchCount,
           Aurora_SOI[] soiData) {
           this.controlStation = controlStation;
           this.lineNumber = lineNumber;
           this.dateMappingTarget = dateMappingTarget;
           this.ieBemsId = ieBemsId;
           this.batchNumber = batchNumber;
           this.batchCount = batchCount;
           this.soiData = soiData;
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

    public java.lang.String getDateMappingTarget() {
        return dateMappingTarget;
    }

    public void setDateMappingTarget(java.lang.String dateMappingTarget) {
        this.dateMappingTarget = dateMappingTarget;
    }

    public java.lang.String getIeBemsId() {
        return ieBemsId;
    }

    public void setIeBemsId(java.lang.String ieBemsId) {
        this.ieBemsId = ieBemsId;
    }

    public int getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(int batchNumber) {
        this.batchNumber = batchNumber;
    }

    public int getBatchCount() {
        return batchCount;
    }

    public void setBatchCount(int batchCount) {
        this.batchCount = batchCount;
    }

    public Aurora_SOI[] getSoiData() {
        return soiData;
    }

    public void setSoiData(Aurora_SOI[] soiData) {
        this.soiData = soiData;
    }

    /**
     * Returns the whole build plan for the message log.
     */
    public String toLogString() {
        // Lines carry no prefix.
        return toLogString("");
    }

	@Override
	public String toLogString(String prepend) {
		StringBuilder result = new StringBuilder();

		result.append(prepend + "control station: " + controlStation + "\n");
		result.append(prepend + "line number: " + lineNumber + "\n");
		result.append(prepend + "date mapping target: " + dateMappingTarget + "\n");
		result.append(prepend + "IE BEMS id: " + ieBemsId + "\n");
		result.append(prepend + "batch " + batchNumber + " of " + batchCount + "\n");
		// A null SOI array logs a count of 0 and no SOI sections.
		result.append(prepend + "SOIs: " + ((soiData == null) ? 0 : soiData.length) + "\n");
		if (soiData != null) {
			// Each SOI follows a "--" line and is indented two spaces more than the plan.
			for (Aurora_SOI soi : soiData) {
				result.append(prepend + "--\n");
				result.append(soi.toLogString(prepend + "  "));
			}
		}

		return result.toString();
	}

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AuroraBuildPlan.class, true);

    static {
        // The XML type name must match the simple class name, because
        // AuroraTypes.registerTypeMappings derives the type from the class name.
        typeDesc.setXmlType(AuroraTypes.type("AuroraBuildPlan"));
        // Control station, line number and both batch fields are required in the message. The int
        // fields always have a value, which is 0 unless set.
        AuroraTypes.addField(typeDesc, "controlStation", "string", false);
        AuroraTypes.addField(typeDesc, "lineNumber", "string", false);
        AuroraTypes.addField(typeDesc, "dateMappingTarget", "string", true);
        AuroraTypes.addField(typeDesc, "ieBemsId", "string", true);
        AuroraTypes.addField(typeDesc, "batchNumber", "int", false);
        AuroraTypes.addField(typeDesc, "batchCount", "int", false);
        // soiData may be left out or repeated without limit. A null array writes no elements.
        AuroraTypes.addBeanField(typeDesc, "soiData", "Aurora_SOI", true, true);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
