package com.drarator.boeing.model.elements;

import com.drarator.aurora.util.ShaiCalendar;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

/**
 * Bean class for handling delay information for the delay sheet.
 */
public class DelayInformation implements Externalizable, Comparable<DelayInformation>, Cloneable {
   // -- Publics
   public static final String PART_TYPE = "parts delay";
   public static final String EPD_TYPE = "EPD";
   public static final String CHECK_ORDER = "check order";
   public static final String PICKUP = "pickup";
   public static final String EMERGENT_REMOVAL = "emergent removal";
   public static final String OTHER_DELAY = "other delay";
   /**
    * Fixed order of the delay types; code indexing into this array depends on that order.
    */
   public static final String[] OFFICIAL_DELAY_TYPES = new String[] { 
      CHECK_ORDER,
      EPD_TYPE,
      EMERGENT_REMOVAL,
      PART_TYPE,
      PICKUP,
      OTHER_DELAY
      };
   
   // -- Overrides

   /**
    * @see Object#toString()
    */
   @Override
   public String toString() {
      // Fields are joined by single spaces in a fixed order; null fields are skipped with no
      // space, and "(estimated)" follows only when an end date is shown.
      StringBuilder str = new StringBuilder();

      if (addSanitizedProp(str, _delayNumber)) {
         str.append(" ");
      }
      if (addSanitizedProp(str, _status)) {
         str.append(" ");
      }
      if (addSanitizedProp(str, _statusDescription)) {
         str.append(" ");
      }
      if (addSanitizedProp(str, _description)) {
         str.append(" ");
      }
      if (addSanitizedProp(str, _responsible)) {
         str.append(" ");
      }
      // Both dates use the same pattern so that toString, and so compareTo, orders them as text,
      // month first.
      if (addSanitizedProp(str, _startDate == null ? null : _startDate.format("MM/dd/yyyy HH:mm"))) {
         str.append(" ");
      }
      if (addSanitizedProp(str, _endDate == null ? null : _endDate.format("MM/dd/yyyy HH:mm"))) {
         // The estimate marker is dropped when the end date is null, even if the flag is set.
         if (_endIsEstimate) {
            str.append(" (estimated)");
         }
      }

      return str.toString();
   }

   /**
    * Only appends if the property is valid.
    * 
    * @param str Base string for building the status display string.
    * @param property property value to append
    * 
    * @return true if and only if a property was to be appended
    */
   protected boolean addSanitizedProp(StringBuilder str, Object property) {
      if (property == null) {
         return false;
      }
      
      str.append(property);
      return true;
   }
   
   /**
    * @return the delayNumber
    */
   public String getDelayNumber() {
      return _delayNumber;
   }

   /**
    * @param delayNumber the delayNumber to set
    */
   public void setDelayNumber(String delayNumber) {
      _delayNumber = delayNumber;
   }

   /**
    * @return the description
    */
   public String getDescription() {
      return _description;
   }

   /**
    * @param description the description to set
    */
   public void setDescription(String description) {
      _description = description;
   }

   /**
    * @return the startDate
    */
   public ShaiCalendar getStartDate() {
      return _startDate;
   }

   /**
    * @param startDate the startDate to set
    */
   public void setStartDate(ShaiCalendar startDate) {
      _startDate = startDate;
   }

   /**
    * @return the endDate or null if more than 5 years
    */
   public ShaiCalendar getEndDate() {
      return _endDate;
   }

   /**
    * @param endDate the endDate to set or null if more than 5 years later
    */
   public void setEndDate(ShaiCalendar endDate) {
      // Ends more than 365 * 5 = 1825 days after the start are stored as null; with no start date
      // set yet, any end date is kept, so call setStartDate first.
      if(endDate != null && _startDate != null && endDate.getDayDifference(_startDate) > 365 * 5) {
         endDate = null;
      }
      
      _endDate = endDate;
   }

   /**
    * @return the endIsEstimate
    */
   public boolean isEndIsEstimate() {
      return _endIsEstimate;
   }

   /**
    * @param endIsEstimate the endIsEstimate to set
    */
   public void setEndIsEstimate(boolean endIsEstimate) {
      _endIsEstimate = endIsEstimate;
   }

   /**
    * @return the status
    */
   public String getStatus() {
      return _status;
   }

   /**
    * @param status the status to set
    */
   public void setStatus(String status) {
      _status = status;
   }

   /**
    * @return the statusDescription
    */
   public String getStatusDescription() {
      return _statusDescription;
   }

   /**
    * @param statusDescription the statusDescription to set
    */
   public void setStatusDescription(String statusDescription) {
      _statusDescription = statusDescription;
   }

   /**
    * @return the responsible
    */
   public String getResponsible() {
      return _responsible;
   }

   /**
    * @param responsible the responsible to set
    */
   public void setResponsible(String responsible) {
      _responsible = responsible;
   }

   /**
    * @return the delayType
    */
   public String getDelayType() {
      return _delayType;
   }

   /**
    * @param delayType the _delayType to set
    */
   public void setDelayType(String delayType) {
      this._delayType = delayType;
   }
   
   /**
    * Equal when every field is; the delay sheet's widget compares a delay with its copy by this.
    */
   @Override
   public boolean equals(Object o) {
      if (!(o instanceof DelayInformation)) {
         return false;
      }
      DelayInformation other = (DelayInformation) o;
      return Objects.equals(_delayType, other._delayType) && Objects.equals(_delayNumber, other._delayNumber)
            && Objects.equals(_description, other._description) && Objects.equals(_startDate, other._startDate)
            && Objects.equals(_endDate, other._endDate) && _endIsEstimate == other._endIsEstimate
            && Objects.equals(_status, other._status) && Objects.equals(_statusDescription, other._statusDescription)
            && Objects.equals(_responsible, other._responsible);
   }

   @Override
   public int hashCode() {
      return Objects.hash(_delayType, _delayNumber, _description);
   }

   /**
    * Shallow copy: the copy shares the same ShaiCalendar objects, so changing a date on one
    * affects the other.
    */
   @Override
   public Object clone() {
      DelayInformation copy = new DelayInformation();
      
      copy._delayType = _delayType;
      copy._delayNumber = _delayNumber;
      copy._description = _description;
      copy._startDate = _startDate;
      copy._endDate = _endDate;
      copy._endIsEstimate = _endIsEstimate;
      copy._status = _status;
      copy._statusDescription = _statusDescription;
      copy._responsible = _responsible;
      
      return copy;
   }

   /**
    * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
    */
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      _delayNumber = (String) in.readObject();
      _description = (String) in.readObject();
      _startDate = (ShaiCalendar)in.readObject();
      _endDate = (ShaiCalendar)in.readObject();
      // The flag was written as a boxed Boolean by writeObject, so it is read back as an object
      // and unboxed here.
      _endIsEstimate = ((Boolean) in.readObject()).booleanValue();
      _status = (String) in.readObject();
      _statusDescription = (String) in.readObject();
      _responsible = (String) in.readObject();
      _delayType = (String) in.readObject();
   }

   /**
    * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
    */
   public void writeExternal(ObjectOutput out) throws IOException {
      // Field order must match readExternal exactly; _delayType comes last so the other fields
      // keep their places.
      out.writeObject(_delayNumber);
      out.writeObject(_description);
      out.writeObject(_startDate);
      out.writeObject(_endDate);
      out.writeObject(_endIsEstimate);
      out.writeObject(_status);
      out.writeObject(_statusDescription);
      out.writeObject(_responsible);
      out.writeObject(_delayType);
   }

   // -- Comparable Interface

   /**
    * @see java.lang.Comparable#compareTo(java.lang.Object)
    */
   public int compareTo(DelayInformation o) {
      // Orders by the display text from toString, so two delays with equal text compare as 0 even
      // if other fields differ; null sorts first.
      return o == null ? 1 : this.toString().compareTo(o.toString());
   }
   
   private static final long serialVersionUID = 9055717499031026641L;
   
   // -- Attributes
   protected String _delayNumber; // xpath basis.
   protected String _delayType;  //constant for the delay type (epna, eta, check order, other...)
   protected String _description; // Syc_note
   protected ShaiCalendar _startDate; // Record_date
   protected ShaiCalendar _endDate; // Estimate_drydate, or null if the date is farther than 5 years away!
   protected boolean _endIsEstimate; // if true, then endDate is an estimate
   protected String _status; // ODO_status_code
   protected String _statusDescription; // Status_name
   protected String _responsible; // Source
}
