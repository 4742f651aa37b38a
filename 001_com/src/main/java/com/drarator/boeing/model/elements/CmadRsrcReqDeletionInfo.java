package com.drarator.boeing.model.elements;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A way to distinguish and identify an required resource association for deletion.
 */
public class CmadRsrcReqDeletionInfo implements Externalizable{

   private static final long serialVersionUID = 5651474252245853462L;

   /**
    * Read and write order in readExternal/writeExternal is jobNumber, requiredRsrcName, rsrcType,
    * jobId; any change to fields must keep both methods in step.
    */
   protected String _jobNumber; //cmad_id for import data object identification
   protected String _requiredRsrcName; //required resource name as retrieved from the import file
   protected String _rsrcType; //required resource type as retrieved from the import file
   protected Integer _jobId; //cmad_job_id for import data object identification

   /**
    * Public no-arg constructor is required by Externalizable; fields stay null until readExternal
    * or the setters fill them.
    */
   public CmadRsrcReqDeletionInfo() {

   }

   public CmadRsrcReqDeletionInfo(String jobNumber, String reqRsrcName, String reqRsrcType, Integer jobId) {
      _jobNumber = jobNumber;
      _requiredRsrcName = reqRsrcName;
      _jobId = jobId;
      _rsrcType = reqRsrcType;
   }
   
   /**
    * Job number, job id and resource name must all be equal; a null type on this object acts as a
    * wildcard for any requested type.
    */
   public boolean isMatch(String jobNumber, Integer jobId, String reqRsrcName, String reqRsrcType ) {
      // A null job argument means no match, even if this object's job fields are also null.
      if (jobNumber== null ||jobId == null) {	//no job is specified, so no match
         return false;         
      }
      
      // the resource type only has to match if this object has one
      if ((_jobNumber.equals(jobNumber))
         &&(_jobId.equals(jobId))
         &&(_requiredRsrcName.equals(reqRsrcName))
         &&((_rsrcType == null) || (_rsrcType.equals(reqRsrcType)))
         ) {
         return true;         
      }
      
      
      return false;
   }

   /**
    * @return the jobNumber
    */
   public String getJobNumber() {
      return _jobNumber;
   }

   /**
    * @param jobNumber
    *           the jobNumber to set
    */
   public void setJobNumber(String jobNumber) {
      this._jobNumber = jobNumber;
   }

   /**
    * @return the requiredRsrcName
    */
   public String getRequiredRsrcName() {
      return _requiredRsrcName;
   }

   /**
    * @param requiredRsrcName
    *           the requiredRsrcName to set
    */
   public void setRequiredRsrcName(String requiredRsrcName) {
      this._requiredRsrcName = requiredRsrcName;
   }

   /**
    * @return the _rsrcType
    */
   public String getRsrcType() {
      return _rsrcType;
   }

   /**
    * @param rsrcType
    *           the rsrcType to set
    */
   public void setRsrcType(String rsrcType) {
      this._rsrcType = rsrcType;
   }

   /**
    * @return the _jobId
    */
   public Integer getJobId() {
      return _jobId;
   }

   /**
    * @param jobId
    *           the jobId to set
    */
   public void setJobId(Integer jobId) {
      this._jobId = jobId;
   }

   /**
    * Must read exactly the four objects writeExternal writes, in the same order, or later fields
    * get the wrong values.
    */
   @Override
   public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
      _jobNumber = (String)in.readObject();
      _requiredRsrcName = (String)in.readObject();
      _rsrcType = (String)in.readObject();
      _jobId = (Integer)in.readObject();
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      out.writeObject(_jobNumber);
      out.writeObject(_requiredRsrcName);
      out.writeObject(_rsrcType);
      out.writeObject(_jobId);
   }

}
