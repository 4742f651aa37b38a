package PelbeVik.Aurora;

import java.text.SimpleDateFormat;

/**
 * Optional job properties that include information about a job that
 * will not change from version to version among different build plans.
 */
public class Aurora_StableJobProperties implements java.io.Serializable, Aurora_Logable {
	private static final long serialVersionUID = 5792565942150422050L;

	/**
     * Work type
     */
    private java.lang.String workType;

    /**
     * Critical milestone
     */
    private java.lang.String criticalMilestone;

    /**
     * Duration
     */
    private java.lang.Double duration;

    /**
     * Critical chain
     */
    private java.lang.Boolean criticalChain;

    /**
     * Baseline start date
     */
    private java.lang.String baselineStartDate;

    /**
     * Baseline end date
     */
    private java.lang.String baselineEndDate;

    /**
     * Backpointer to the owner of the Properties. 
     * This is not part of the messaging.
     */
    private Aurora_SOI _soi;

    /**
     * No-argument constructor for the Axis BeanDeserializer; all fields start null and _soi must
     * be set later with setSoi.
     */
    public Aurora_StableJobProperties() {
    }
    
    public Aurora_StableJobProperties(
           java.lang.String workType,
           java.lang.String criticalMilestone,
           java.lang.Double duration,
           java.lang.Boolean criticalChain,
           java.util.Calendar baseline_start_date,
           java.util.Calendar baseline_end_date,
           Aurora_SOI soi) {
           this.workType = workType;
           this.criticalMilestone = criticalMilestone;
           this.duration = duration;
           this.criticalChain = criticalChain;
           // Calendars are turned into strings here, so only the string form is stored, compared
           // and serialized.
           this.baselineStartDate = setStringFromCalendar(baseline_start_date);
           this.baselineEndDate = setStringFromCalendar(baseline_end_date);
           this._soi = soi;
    }


    public void setSoi(Aurora_SOI soi) {
		this._soi = soi;
	}

	/**
     * Returns a string, suitable for use in an AXIS message, from a Calendar
     * by rearranging the time format.
     */	
	protected String setStringFromCalendar(java.util.Calendar date) {
		// A null Calendar leaves the date field null, so it is simply absent from the message,
		// since minOccurs is 0 and it is not nillable.
		if( date == null ) return null;
		
		/* The date and the time are formatted separately and joined with 'T' */
		String datePattern = "yyyy-MM-dd";
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe;
		// sharing one across threads could garble the output.
		SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
		// The formatter uses UTC, so the fields match the 'Z' suffix that is appended.
		dateFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		String datePart = dateFormat.format(date.getTime());

		String timePattern = "HH:mm:ss.SSS";
		SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);
		timeFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		String timePart = timeFormat.format(date.getTime());
		
		// Example: 5 March 2024 at 14:07:09.250 UTC gives "2024-03-05T14:07:09.250Z".
		return new StringBuilder(datePart).append('T').append(timePart).append('Z').toString();
	}


	/**
     * Gets the workType value for this Aurora_StableJobProperties.
     * 
     * @return workType   Work type
     */
    public java.lang.String getWorkType() {
        return workType;
    }


    /**
     * Sets the workType value for this Aurora_StableJobProperties.
     * 
     * @param workType   Work type
     */
    public void setWorkType(java.lang.String workType) {
    	// Nulls become "" because the Axis metadata marks workType as non-nillable with the
    	// default minOccurs, so the element must always be present.
    	if( workType == null ) workType = "";
        this.workType = workType;
    }


    /**
     * Gets the criticalMilestone value for this Aurora_StableJobProperties.
     * 
     * @return criticalMilestone   Critical milestone
     */
    public java.lang.String getCriticalMilestone() {
        return criticalMilestone;
    }


    /**
     * Sets the criticalMilestone value for this Aurora_StableJobProperties.
     * 
     * @param criticalMilestone   Critical milestone
     */
    public void setCriticalMilestone(java.lang.String criticalMilestone) {
    	// Same rule as workType: criticalMilestone is required in the message and cannot be nil.
    	if( criticalMilestone == null ) criticalMilestone = "";
        this.criticalMilestone = criticalMilestone;
    }


    /**
     * Gets the duration value for this Aurora_StableJobProperties.
     * 
     * @return duration   Duration
     */
    public java.lang.Double getDuration() {
    	// Null and negative durations are both sent as 0, so the message never carries a negative
    	// or missing duration.
    	if( duration == null || duration < 0 ){ 
    		if( duration != null && duration < 0){
    			// Reaching this line with a negative duration needs _soi to be set, or
    			// getIpNumber() throws a NullPointerException.
    			System.out.println("WARNING: Duration = " + duration + " for " + _soi.getIpNumber() + "; sending 0");
    		}
            // equals() and hashCode() read the duration through this getter, so a null and a
            // negative stored duration both compare and hash as 0.
            return new Double(0);
    	}
        return duration;
    }


    /**
     * Sets the duration value for this Aurora_StableJobProperties.
     * 
     * @param duration   Duration
     */
    public void setDuration(java.lang.Double duration) {
        this.duration = duration;
    }


    /**
     * Gets the criticalChain value for this Aurora_StableJobProperties.
     * 
     * @return criticalChain
     */
    public java.lang.Boolean getCriticalChain() {
        return criticalChain;
    }


    /**
     * Sets the criticalChain value for this Aurora_StableJobProperties.
     * 
     * @param criticalChain
     */
    public void setCriticalChain(java.lang.Boolean criticalChain) {
        this.criticalChain = criticalChain;
    }


    /**
     * Gets the baselineStartDate value for this Aurora_StableJobProperties.
     * 
     * @return baselineStartDate   Baseline start date
     */
    public java.lang.String getBaselineStartDate() {
        return baselineStartDate;
    }


    /**
     * Sets the baselineStartDate value for this Aurora_StableJobProperties.
     * 
     * @param baselineStartDate   Baseline start date
     */
    public void setBaselineStartDate(java.lang.String baselineStartDate) {
        // The string is stored unchanged and is not checked against the yyyy-MM-ddTHH:mm:ss.SSSZ
        // layout.
        this.baselineStartDate = baselineStartDate;
    }

    public void setBaselineStartDate(java.util.Calendar baselineStartDate) {
        this.baselineStartDate = setStringFromCalendar(baselineStartDate);
    }


    /**
     * Gets the baselineEndDate value for this Aurora_StableJobProperties.
     * 
     * @return baselineEndDate   Baseline end date
     */
    public java.lang.String getBaselineEndDate() {
        return baselineEndDate;
    }


    /**
     * Sets the baselineEndDate value for this Aurora_StableJobProperties.
     * 
     * @param baselineEndDate   Baseline end date
     */
    public void setBaselineEndDate(java.lang.String baselineEndDate) {
        this.baselineEndDate = baselineEndDate;
    }

    public void setBaselineEndDate(java.util.Calendar baselineEndDate) {
        this.baselineEndDate = setStringFromCalendar(baselineEndDate);
    }


	/* (non-Javadoc)
	 * @see PelbeVik.Aurora.Aurora_Logable#toLogString()
	 */
	@Override
	public String toLogString(String prepend) {
		StringBuilder result = new StringBuilder();
		
		result.append(prepend + "work type: " + this.getWorkType() + "\n");
		result.append(prepend + "critical milestone: " + this.getCriticalMilestone() + "\n");
		// The getter is used, so the log shows the value that is sent (0 for null or negative),
		// not the raw field.
		result.append(prepend + "duration: " + this.getDuration() + "\n");
		result.append(prepend + "critical chain: " + this.getCriticalChain() + "\n");
		result.append(prepend + "baseline start: " + this.getBaselineStartDate() + "\n");
		result.append(prepend + "baseline end: " + this.getBaselineEndDate() + "\n");
		
		return result.toString();
	}

    /**
     * Holds the object currently being compared, so a cycle of equals calls returns early instead
     * of recursing forever.
     */
    private java.lang.Object __equalsCalc = null;
    @Override
    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof Aurora_StableJobProperties)) return false;
        Aurora_StableJobProperties other = (Aurora_StableJobProperties) obj;
        // This check can never be true, because instanceof already returned false for null.
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            // A re-entrant comparison counts as equal only when it is against the same object as
            // the outer call.
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        _equals = true && 
            ((this.workType==null && other.getWorkType()==null) || 
             (this.workType!=null &&
              this.workType.equals(other.getWorkType()))) &&
            ((this.criticalMilestone==null && other.getCriticalMilestone()==null) || 
             (this.criticalMilestone!=null &&
              this.criticalMilestone.equals(other.getCriticalMilestone()))) &&
            ((this.getDuration()==null && other.getDuration()==null) || 
             (this.getDuration()!=null &&
              this.getDuration().equals(other.getDuration()))) &&
            ((this.criticalChain==null && other.getCriticalChain()==null) || 
             (this.criticalChain!=null &&
              this.criticalChain.equals(other.getCriticalChain()))) &&
            ((this.baselineStartDate==null && other.getBaselineStartDate()==null) || 
             (this.baselineStartDate!=null &&
              this.baselineStartDate.equals(other.getBaselineStartDate()))) &&
            ((this.baselineEndDate==null && other.getBaselineEndDate()==null) || 
             (this.baselineEndDate!=null &&
              this.baselineEndDate.equals(other.getBaselineEndDate())));
        // Reset after each comparison so later calls start clean; synchronized keeps threads from
        // sharing this marker.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Set while a hash is being computed, so a re-entrant call returns 0 instead of recursing.
     */
    private boolean __hashCodeCalc = false;
    @Override
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Fields are added together, so the order of the fields does not change the result; _soi
        // is left out of equality and hashing.
        int _hashCode = 1;
        if (getWorkType() != null) {
            _hashCode += getWorkType().hashCode();
        }
        if (getCriticalMilestone() != null) {
            _hashCode += getCriticalMilestone().hashCode();
        }
        if (getDuration() != null) {
            _hashCode += getDuration().hashCode();
        }
        if (getCriticalChain() != null) {
            _hashCode += getCriticalChain().hashCode();
        }
        if (getBaselineStartDate() != null) {
            _hashCode += getBaselineStartDate().hashCode();
        }
        if (getBaselineEndDate() != null) {
            _hashCode += getBaselineEndDate().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Aurora_StableJobProperties.class, true);

    static {
        // The field descriptors below define the XML element names and types Axis uses for this
        // bean, and they must stay in step with the field names.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://PelbeVik/Aurora", "Aurora_StableJobProperties"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("workType");
        elemField.setXmlName(new javax.xml.namespace.QName("", "workType"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("criticalMilestone");
        elemField.setXmlName(new javax.xml.namespace.QName("", "criticalMilestone"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("duration");
        elemField.setXmlName(new javax.xml.namespace.QName("", "duration"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "double"));
        // minOccurs 0 means Axis may leave this element out when the value is null.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("criticalChain");
        elemField.setXmlName(new javax.xml.namespace.QName("", "criticalChain"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("baselineStartDate");
        elemField.setXmlName(new javax.xml.namespace.QName("", "baselineStartDate"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("baselineEndDate");
        elemField.setXmlName(new javax.xml.namespace.QName("", "baselineEndDate"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new  org.apache.axis.encoding.ser.BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
