package PelbeVik.Aurora;

/**
 * A temporal constraint of a shop order instance: the IP number of the predecessor or successor,
 * and whether the constraint is soft.
 */
public class Aurora_TemporalConstraint implements java.io.Serializable {
	/**
	 * Fixed, so serialized instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * IP number of the other participant of the constraint
     */
    private java.lang.String participant;

    /**
     * Whether the constraint is soft
     */
    private java.lang.Boolean isSoft;

    /**
     * No-argument constructor for the Axis BeanDeserializer.
     */
    public Aurora_TemporalConstraint() {
    }

    /**
     * Either value may be null; equals and hashCode accept nulls.
     */
    public Aurora_TemporalConstraint(
           java.lang.String participant,
           java.lang.Boolean isSoft) {
           this.participant = participant;
           this.isSoft = isSoft;
    }

    public java.lang.String getParticipant() {
        return participant;
    }

    public void setParticipant(java.lang.String participant) {
        this.participant = participant;
    }

    public java.lang.Boolean getIsSoft() {
        return isSoft;
    }

    public void setIsSoft(java.lang.Boolean isSoft) {
        this.isSoft = isSoft;
    }

    /**
     * Constraints are equal when they have the same participant and softness, so a set of
     * constraints holds each one once.
     */
    @Override
    public boolean equals(java.lang.Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof Aurora_TemporalConstraint)) return false;
        Aurora_TemporalConstraint other = (Aurora_TemporalConstraint) obj;
        return java.util.Objects.equals(participant, other.getParticipant())
            && java.util.Objects.equals(isSoft, other.getIsSoft());
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal constraints share a hash and a HashSet
        // keeps one of them.
        return java.util.Objects.hash(participant, isSoft);
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Aurora_TemporalConstraint.class, true);

    static {
        // Runs once when the class loads, so getTypeDesc always returns the filled-in metadata.
        typeDesc.setXmlType(AuroraTypes.type("Aurora_TemporalConstraint"));
        AuroraTypes.addField(typeDesc, "participant", "string", false);
        AuroraTypes.addField(typeDesc, "isSoft", "boolean", true);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
