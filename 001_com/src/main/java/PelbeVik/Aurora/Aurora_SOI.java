/*
 * Holds one shop order instance as an Axis-serializable bean and formats it, with its nested
 * parts, for the message log. Dates can be set as message strings or as Calendars, which
 * AuroraTypes.toMessageDate turns into strings. Stable job properties are created lazily and
 * linked back to their SOI. toLogString builds the log text line by line and hands the
 * requirements, labor and stable properties to their own formatters with two more spaces of
 * indent. Constraints are summarized through toConstraintString.
 */
package PelbeVik.Aurora;

/**
 * A shop order instance (SOI) of a build plan: a job identified by its IP number, with its
 * priority, dates, constraints, requirements and labor assignments.
 */
public class Aurora_SOI implements java.io.Serializable, Aurora_Logable {
	private static final long serialVersionUID = 1L;

	/**
     * IP number identifying the job
     */
    private java.lang.String ipNumber;

    /**
     * Global priority
     */
    private java.lang.Double priority;

    /**
     * Whether the receiver is to update the dates of the job
     */
    private java.lang.Boolean updateDates;

    /**
     * Start date
     */
    private java.lang.String startDate;

    /**
     * End date
     */
    private java.lang.String endDate;

    /**
     * Properties that do not change between build plans
     */
    private Aurora_StableJobProperties stableJobProperties;

    /**
     * Predecessor constraints
     */
    private Aurora_TemporalConstraint[] predecessorConstraints;

    /**
     * Successor constraints
     */
    private Aurora_TemporalConstraint[] successorConstraints;

    /**
     * Resource requirements
     */
    private Aurora_ResourceRequirement[] requirements;

    /**
     * Labor assignments
     */
    private Aurora_LaborAssignment[] laborAssignments;

    /**
     * No-argument constructor for the Axis BeanDeserializer.
     */
    public Aurora_SOI() {
    }

    /**
     * Sets only the IP number; all other fields stay null until they are set.
     */
    public Aurora_SOI(java.lang.String ipNumber) {
        this.ipNumber = ipNumber;
    }

    public java.lang.String getIpNumber() {
        return ipNumber;
    }

    public void setIpNumber(java.lang.String ipNumber) {
        this.ipNumber = ipNumber;
    }

    public java.lang.Double getPriority() {
        return priority;
    }

    public void setPriority(java.lang.Double priority) {
        this.priority = priority;
    }

    public java.lang.Boolean getUpdateDates() {
        return updateDates;
    }

    public void setUpdateDates(java.lang.Boolean updateDates) {
        this.updateDates = updateDates;
    }

    public java.lang.String getStartDate() {
        return startDate;
    }

    public void setStartDate(java.lang.String startDate) {
        this.startDate = startDate;
    }

    /**
     * This overloads the String setter, so a bare null argument is ambiguous between the two and
     * will not compile without a cast.
     */
    public void setStartDate(java.util.Calendar startDate) {
        this.startDate = AuroraTypes.toMessageDate(startDate);
    }

    public java.lang.String getEndDate() {
        return endDate;
    }

    public void setEndDate(java.lang.String endDate) {
        this.endDate = endDate;
    }

    public void setEndDate(java.util.Calendar endDate) {
        this.endDate = AuroraTypes.toMessageDate(endDate);
    }

    public Aurora_StableJobProperties getStableJobProperties() {
        return stableJobProperties;
    }

    /**
     * Gets the stable job properties, creating empty ones owned by this SOI if there are none
     * and create is true.
     */
    public Aurora_StableJobProperties getStableJobProperties(boolean create) {
        // The properties are created at most once and later calls return the same object; with
        // create false, a missing value stays null.
        if (stableJobProperties == null && create) {
            stableJobProperties = new Aurora_StableJobProperties();
            // The back link to this SOI is set only here, not in setStableJobProperties.
            stableJobProperties.setSoi(this);
        }
        return stableJobProperties;
    }

    public void setStableJobProperties(Aurora_StableJobProperties stableJobProperties) {
        this.stableJobProperties = stableJobProperties;
    }

    /**
     * The array getters return the stored arrays themselves, so changes made through them alter
     * this SOI.
     */
    public Aurora_TemporalConstraint[] getPredecessorConstraints() {
        return predecessorConstraints;
    }

    public void setPredecessorConstraints(Aurora_TemporalConstraint[] predecessorConstraints) {
        this.predecessorConstraints = predecessorConstraints;
    }

    public Aurora_TemporalConstraint[] getSuccessorConstraints() {
        return successorConstraints;
    }

    public void setSuccessorConstraints(Aurora_TemporalConstraint[] successorConstraints) {
        this.successorConstraints = successorConstraints;
    }

    public Aurora_ResourceRequirement[] getRequirements() {
        return requirements;
    }

    public void setRequirements(Aurora_ResourceRequirement[] requirements) {
        this.requirements = requirements;
    }

    public Aurora_LaborAssignment[] getLaborAssignments() {
        return laborAssignments;
    }

    public void setLaborAssignments(Aurora_LaborAssignment[] laborAssignments) {
        this.laborAssignments = laborAssignments;
    }

	@Override
	public String toLogString(String prepend) {
		// Each line starts with prepend, and null scalar fields print as "null".
		StringBuilder result = new StringBuilder();

		result.append(prepend + "IP number: " + ipNumber + "\n");
		result.append(prepend + "priority: " + priority + "\n");
		result.append(prepend + "update dates: " + updateDates + "\n");
		result.append(prepend + "start: " + startDate + "\n");
		result.append(prepend + "end: " + endDate + "\n");
		// Each constraint list is shown on one line through toConstraintString rather than as
		// nested blocks.
		result.append(prepend + "predecessors: " + toConstraintString(predecessorConstraints) + "\n");
		result.append(prepend + "successors: " + toConstraintString(successorConstraints) + "\n");
		// The requirement and labor sections are left out when their arrays are null; an empty
		// array prints just the header, and a null element throws NullPointerException.
		if (requirements != null) {
			result.append(prepend + "requirements:\n");
			for (Aurora_ResourceRequirement requirement : requirements) {
				result.append(requirement.toLogString(prepend + "  "));
			}
		}
		if (laborAssignments != null) {
			result.append(prepend + "labor:\n");
			for (Aurora_LaborAssignment assignment : laborAssignments) {
				result.append(assignment.toLogString(prepend + "  "));
			}
		}
		// The stable properties get no header line, only two extra spaces of indent.
		if (stableJobProperties != null) {
			result.append(stableJobProperties.toLogString(prepend + "  "));
		}

		return result.toString();
	}

	private static String toConstraintString(Aurora_TemporalConstraint[] constraints) {
		// Null and empty arrays both print "--".
		if (constraints == null || constraints.length == 0) return "--";
		StringBuilder result = new StringBuilder();
		for (Aurora_TemporalConstraint constraint : constraints) {
			// A separator goes before every entry but the first. For participant "A1" marked soft
			// and "B2" with isSoft null, the result is "A1 (soft), B2".
			if (result.length() > 0) result.append(", ");
			result.append(constraint.getParticipant());
			// Only Boolean.TRUE counts as soft, so a null isSoft prints with no marker.
			if (Boolean.TRUE.equals(constraint.getIsSoft())) result.append(" (soft)");
		}
		return result.toString();
	}

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Aurora_SOI.class, true);

    static {
        typeDesc.setXmlType(AuroraTypes.type("Aurora_SOI"));
        // ipNumber is the only field here registered with false as its last argument.
        AuroraTypes.addField(typeDesc, "ipNumber", "string", false);
        AuroraTypes.addField(typeDesc, "priority", "double", true);
        AuroraTypes.addField(typeDesc, "updateDates", "boolean", true);
        AuroraTypes.addField(typeDesc, "startDate", "string", true);
        AuroraTypes.addField(typeDesc, "endDate", "string", true);
        // Here the final argument is true for the four array fields and false for the single
        // stableJobProperties object.
        AuroraTypes.addBeanField(typeDesc, "stableJobProperties", "Aurora_StableJobProperties", true, false);
        AuroraTypes.addBeanField(typeDesc, "predecessorConstraints", "Aurora_TemporalConstraint", true, true);
        AuroraTypes.addBeanField(typeDesc, "successorConstraints", "Aurora_TemporalConstraint", true, true);
        AuroraTypes.addBeanField(typeDesc, "requirements", "Aurora_ResourceRequirement", true, true);
        AuroraTypes.addBeanField(typeDesc, "laborAssignments", "Aurora_LaborAssignment", true, true);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Axis looks up this static method to serialize and deserialize the bean by the metadata
        // above.
        return typeDesc;
    }
}
