package com.drarator.boeing.model.elements;

import com.drarator.aurora.model.GenericPropertyMap;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This class holds and extracts extended data for the activity history
 * record.
 */
public class ExtendedActivityHistoryData extends ActivityHistoryData {
   
   // -- Publics
   
   /**
    * @see com.drarator.boeing.model.elements.ActivityHistoryData#ActivityHistoryData(java.lang.String, java.lang.String, java.lang.String, boolean, com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN)
    */
   public ExtendedActivityHistoryData(String ip, String initialCS, String potentialCS,
      boolean userVerified, ActivityCSHistory.ORIGIN origin) {
      // All five arguments go to ActivityHistoryData unchanged; the two property maps start as
      // null.
      super(ip, initialCS, potentialCS, userVerified, origin);
   }
   
   /**
    * @see com.drarator.boeing.model.elements.ActivityHistoryData#ActivityHistoryData()
    */
   public ExtendedActivityHistoryData() {
      // No-arg constructor is needed to rebuild the object during deserialization.
      super();
   }
   
   /**
    * @return the currentData
    */
   public GenericPropertyMap getCurrentData() {
      return _currentData;
   }
   /**
    * @return the potentialData
    */
   public GenericPropertyMap getPotentialData() {
      return _potentialData;
   }
   
   /**
    * @param currentData the currentData to set
    */
   public void setCurrentData(GenericPropertyMap currentData) {
      this._currentData = currentData;
   }
   
   /**
    * @param potentialData the potentialData to set
    */
   public void setPotentialData(GenericPropertyMap potentialData) {
      this._potentialData = potentialData;
   }
   
   // -- Overrides of From ActivityHistoryData

   /**
    * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
    */
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      // The superclass data comes first in the stream, then the two maps, matching writeExternal.
      super.readExternal(in);
      
      _currentData = (GenericPropertyMap) in.readObject();
      _potentialData = (GenericPropertyMap) in.readObject();
   }

   /**
    * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
    */
   public void writeExternal(ObjectOutput out) throws IOException {
      // Must keep the same order as readExternal: superclass fields, then current, then potential
      // data.
      super.writeExternal(out);
      
      out.writeObject(_currentData);
      out.writeObject(_potentialData);
   }
   
   // -- Attributes
   static final long serialVersionUID = -3878860551354006646L;
   
   /**
    * Both maps may be null; null is written and read back as null.
    */
   private GenericPropertyMap _currentData = null; // data properties of the activity with the initial control station
   private GenericPropertyMap _potentialData = null; // data properties of the activity with the potential control station
   
}
