/*
 * Holds one planned quantity for a single resource, work package, day and shift number, plus an
 * optional maximum quantity and the shift's start and end times. dataCompatible decides whether
 * two records share those four key fields. constructComposite merges two compatible records by
 * adding their quantities and keeping the larger maximum. writeExternal and readExternal exchange
 * six fields in a fixed order; shift start and end are not among them, so a deserialized record
 * has both null.
 */
package com.drarator.boeing.analysis.busplan;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class DailyBusinessPlanData implements Externalizable
{
   private static final long serialVersionUID = -5098109362722937458L;

   protected Identifier _resource;
   protected String _workPackageId;
   protected ShaiCalendar _day;
   protected Integer _shiftNumber;
   protected Double _shiftQuant;
   /**
    * None of the constructors set this field, so it stays null unless setShiftMaxQuant,
    * constructComposite or readExternal assigns it.
    */
   protected Double _shiftMaxQuant;
   protected ShaiCalendar _shiftStart;
   protected ShaiCalendar _shiftEnd;

   /**
    * Externalizable needs a public no-argument constructor to build the instance before
    * readExternal fills it.
    */
   public DailyBusinessPlanData()
   {

   }

   public DailyBusinessPlanData(
      Identifier rsrcId, 
      String wpi, 
      ShaiCalendar day,
      Integer shiftNum, 
      Double shiftQuant,
      ShaiCalendar shiftStart,
      ShaiCalendar shiftEnd)
   {
      _resource = rsrcId;
      _workPackageId = wpi;
      _day = day;
      _shiftNumber = shiftNum;
      _shiftQuant = shiftQuant;
      _shiftStart = shiftStart;
      _shiftEnd = shiftEnd;
   }

   /**
    * Copies references, so both records share the same calendar and identifier objects;
    * _shiftMaxQuant is not copied and stays null in the new record.
    */
   public DailyBusinessPlanData(DailyBusinessPlanData basis)
   {
      _resource = basis._resource;
      _workPackageId = basis._workPackageId;
      _day = basis._day;
      _shiftNumber = basis._shiftNumber;
      _shiftQuant = basis._shiftQuant;
      _shiftStart = basis._shiftStart;
      _shiftEnd = basis._shiftEnd;
   }

   public void setResourceId(Identifier resource)
   {
      _resource = resource;
   }

   public Identifier getResourceId()
   {
      return _resource;
   }

   public void setWorkPackageId(String workPackageId)
   {
      _workPackageId = workPackageId;
   }

   public String getWorkPackageId()
   {
      return _workPackageId;
   }

   public void setDay(ShaiCalendar day)
   {
      _day = day;
   }

   public ShaiCalendar getDay()
   {
      return _day;
   }

   public void setShiftNumber(Integer shiftNumber)
   {
      _shiftNumber = shiftNumber;
   }

   public Integer getShiftNumber()
   {
      return _shiftNumber;
   }

   public void setShiftQuant(Double shiftQuant)
   {
      _shiftQuant = shiftQuant;
   }

   public Double getShiftQuant()
   {
      return _shiftQuant;
   }

   public void setShiftMaxQuant(Double maxQuant)
   {
      _shiftMaxQuant = maxQuant;
   }

   public Double getShiftMaxQuant()
   {
      return _shiftMaxQuant;
   }

   @Override
   public String toString()
   {
      return _resource + " " + _workPackageId + "." + _day + "." + _shiftNumber + "-" + _shiftQuant;
   }

   /**
    * Compares only the four key fields with equals, ignoring quantities and times; a null key
    * field on this record raises NullPointerException.
    */
   public boolean dataCompatible(DailyBusinessPlanData data)
   {
      if ( _resource.equals(data._resource) &&
           _workPackageId.equals(data._workPackageId) && 
           _day.equals(data._day) &&
           _shiftNumber.equals(data._shiftNumber) )
      {
         return true;
      }
      return false;
   }

   /**
    * Starts from a copy of this record, so the key fields and any non-null shift times come from
    * this side. For example, quantities 3.0 and 5.0 give 8.0, and maximums null and 6.0 give 6.0,
    * because a null maximum counts as 0.0. A null _shiftQuant on either side throws
    * NullPointerException when the sum unboxes it.
    */
   public DailyBusinessPlanData constructComposite(
      DailyBusinessPlanData pt2)
   {
      DailyBusinessPlanData composite = new DailyBusinessPlanData(this);
      composite._shiftQuant = _shiftQuant + pt2._shiftQuant;
      double max1 = _shiftMaxQuant == null ? 0.0 : _shiftMaxQuant.doubleValue();
      double max2 = pt2._shiftMaxQuant == null ? 0.0 : pt2._shiftMaxQuant.doubleValue();
      composite._shiftMaxQuant = Math.max(max1, max2);
      if (composite._shiftStart == null)
      {
         composite._shiftStart = pt2._shiftStart;
      }
      if (composite._shiftEnd == null)
      {
         composite._shiftEnd = pt2._shiftEnd;
      }
      return composite;
   }

   /**
    * The write order must match the read order in readExternal field for field, or the casts there
    * fail or assign values to the wrong fields.
    */
   @Override
   public void writeExternal(ObjectOutput out) throws IOException
   {
      out.writeObject(_resource);
      out.writeObject(_workPackageId);
      out.writeObject(_day);
      out.writeObject(_shiftNumber);
      out.writeObject(_shiftQuant);
      out.writeObject(_shiftMaxQuant);
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
   {
      _resource = (Identifier) in.readObject();
      _workPackageId = (String) in.readObject();
      _day = (ShaiCalendar) in.readObject();
      _shiftNumber = (Integer) in.readObject();
      _shiftQuant = (Double) in.readObject();
      _shiftMaxQuant = (Double) in.readObject();
   }

}
