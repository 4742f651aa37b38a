package com.drarator.aurora.filing.filer.conversions;
import com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN;
import com.drarator.boeing.ui.integrations.cmad.tasks.ControlCodeRequest;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileConverter_v57_v57 extends FileConverter {

	//////////////////////////////////////////////////////////////
	//
	// split these when they get too big to one per sub-package
	//
	//////////////////////////////////////////////////////////////
	
	@ConvertedClass("com.drarator.boeing.model.exclusivity.ExclusivityRelationType")
	enum ExclusivityRelationType {
		
		UNIVERSAL,
		USER_ATTRIBUTES,
		RESOURCE_TYPE,
		RESOURCE_NAME,
		JOB_TYPE,
		ACTIVITY	
	}
	
	@ConvertedClass("com.drarator.aurora.model.elements.SchedulingGlobalInfoElement")
	public static class SchedulingGlobalInfoElement extends GlobalInfoElement {
		
		static final long serialVersionUID = -3549265087690694170L;

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
	}
	
	@ConvertedClass("com.drarator.aurora.util.ShaiCalendar")
	public static class ShaiCalendar extends GregorianCalendar implements Convertible,Externalizable{
		
		private long _time;
		public static final long serialVersionUID = 1898868295422674008L;

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeLong(_time);
		}
		
		
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			if(DEBUG_CONVERSION)
				System.out.println("Processing "+getClass().getName());
			// Only the raw millisecond value is stored; none of the GregorianCalendar fields are
			// written or restored.
			_time = in.readLong();
			// Registering after all fields are read means the converter only sees fully populated
			// objects.
			addConvertible(this);
		}

		public void manipulateSavedInfo() {
		}
	}
	
	@ConvertedClass("com.drarator.aurora.util.Pair")
	public static class Pair<T,R> implements Convertible,Externalizable {

		private static final long serialVersionUID = -8077011947916753062L;
		T first; 
		R second; 
		public Pair(T first, R second) {this.first=first;this.second=second;}
		public Pair() {}
		public void writeExternal(ObjectOutput out) throws IOException{
			out.writeObject(this.first);
			out.writeObject(this.second);
		}
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException{
			// The casts are unchecked; a wrong element type in the stream only fails where first
			// or second is used.
			this.first = (T)in.readObject();
			this.second = (R)in.readObject();
			addConvertible(this);
		}
		
		public void manipulateSavedInfo() {
		}
	} // Pair
	
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingGlobalInfoElement")
	public static class BoeingGlobalInfoElement extends SchedulingGlobalInfoElement {

		static final long serialVersionUID = -3779296101238703985L;

		@Override
		public void manipulateSavedInfo() {			
			super.manipulateSavedInfo();
		}
	} 
	
	@ConvertedClass("com.drarator.boeing.model.elements.properties.FlowDateBasis")
	public static class FlowDateBasis implements Convertible,Externalizable {
		
		private static final long serialVersionUID = 8327638999114362087L;
		protected boolean _useGlobalBasis =true;
		protected Map<Identifier,ShaiCalendar> _flowBasisMap = new HashMap<Identifier, ShaiCalendar>();
		
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeBoolean(_useGlobalBasis);
			out.writeObject(_flowBasisMap);
		}
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_useGlobalBasis = in.readBoolean();
			// Unlike most types here, FlowDateBasis is not passed to addConvertible, so
			// manipulateSavedInfo is not reached through that list for it.
			_flowBasisMap = (Map<Identifier,ShaiCalendar>) in.readObject();
		}
		public void manipulateSavedInfo() {
		}
		
	} // FlowDateBasis
	
	/**
	 * Inherits Pair's stream layout of two objects, here both Strings.
	 */
	@ConvertedClass("com.drarator.aurora.util.terminology.ConfigurationPair")
	public static class ConfigurationPair extends Pair<String,String>{
		private static final long serialVersionUID = 6205489660016580235L;
	} // ConfigurationPair
	
	@ConvertedClass("com.drarator.boeing.model.elements.CmadDeletionInfo")
	public static class CmadDeletionInfo implements Convertible,Externalizable{
		
		private static final long serialVersionUID = 8699217082133447513L;
		List<CmadConstraintDeletionInfo> _constraintDeletionInfo;
		List<CmadRsrcReqDeletionInfo> _rsrcReqDeletionInfo;
		
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
			_constraintDeletionInfo = (List<CmadConstraintDeletionInfo>) in.readObject(); // READ BLOCK
			// Each slot written as null in writeExternal must still be consumed here, or every
			// later read shifts by one object. Read order must match write order exactly.
			in.readObject(); // reserved for compatibility - READ BLOCK
			_rsrcReqDeletionInfo  =(List<CmadRsrcReqDeletionInfo>) in.readObject(); // READ BLOCK
			in.readObject(); // reserved for compatibility - READ BLOCK

		}	
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_constraintDeletionInfo);
			// Placeholder slots keep the stream layout fixed; removing them would break reading of
			// files that contain them.
			out.writeObject(null); // reserved for compatibility
			out.writeObject(_rsrcReqDeletionInfo);
			out.writeObject(null); // reserved for compatibility
		}
		public void manipulateSavedInfo() {
		}
	
	} //CmadDeletionInfo
	
	@ConvertedClass("com.drarator.boeing.model.elements.CmadConstraintDeletionInfo")
	public static class CmadConstraintDeletionInfo implements Convertible,Externalizable{
		
		private static final long serialVersionUID = -2597638886700809007L;
		protected Integer _cmadIdFirst;
		protected String _cmadIpFirst;
		protected Integer _cmadIdSecond;
		protected String _cmadIpSecond;
		
		public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
			// The four fields are read in the fixed order id, ip, id, ip, matching writeExternal.
			_cmadIdFirst =  (Integer) in.readObject(); // READ BLOCK
			_cmadIpFirst = (String) in.readObject(); // READ BLOCK
			_cmadIdSecond  = (Integer) in.readObject(); // READ BLOCK
			_cmadIpSecond = (String) in.readObject(); // READ BLOCK
		}	
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_cmadIdFirst);
			out.writeObject(_cmadIpFirst);
			out.writeObject(_cmadIdSecond);
			out.writeObject(_cmadIpSecond);
		}
		public void manipulateSavedInfo() {
		}
	
	} //CmadConstraintDeletionInfo
	
	@ConvertedClass("com.drarator.boeing.model.elements.CmadRsrcReqDeletionInfo")
	public static class CmadRsrcReqDeletionInfo implements Convertible,Externalizable{
		
		private static final long serialVersionUID = 5651474252245853462L;
		protected String _jobNumber;
		protected String _requiredRsrcName;
		protected String _rsrcType;
		protected Integer _jobId;
		
		public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
			// Read order must match writeExternal: job number, required resource name, resource
			// type, job id.
			_jobNumber = (String) in.readObject(); // READ BLOCK
			_requiredRsrcName= (String) in.readObject(); // READ BLOCK
			_rsrcType= (String) in.readObject(); // READ BLOCK
			_jobId =(Integer) in.readObject(); // READ BLOCK
		}	
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_jobNumber);
			out.writeObject(_requiredRsrcName);
			out.writeObject(_rsrcType);
			out.writeObject(_jobId);
		}
		public void manipulateSavedInfo() {
		}
	
	} //CmadRsrcReqDeletionInfo
	
	@ConvertedClass("com.drarator.boeing.model.elements.DelayInformation")
    public static class DelayInformation implements Convertible, Externalizable {


        protected String _delayNumber;
        protected String _description;
        protected ShaiCalendar _startDate;
        protected ShaiCalendar _endDate;
        protected boolean _endIsEstimate;
        protected String _status;
        protected String _statusDescription;
        protected String _responsible;
        protected String _delayType;

        private static final long serialVersionUID = 9055717499031026641L;


        public void manipulateSavedInfo() {
            
        }

        /**
         * Fields are read in the same order writeExternal writes them; any change to one side must
         * be mirrored in the other.
         */
        public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
            _delayNumber = (String) objectInput.readObject();
            _description = (String) objectInput.readObject();
            _startDate = (ShaiCalendar) objectInput.readObject();
            _endDate = (ShaiCalendar) objectInput.readObject();
            // Read as a boxed Boolean because writeExternal writes it with writeObject, not
            // writeBoolean; a null in the stream would throw on unboxing.
            _endIsEstimate = (Boolean) objectInput.readObject();
            _status = (String) objectInput.readObject();
            _statusDescription = (String) objectInput.readObject();
            _responsible = (String) objectInput.readObject();
            _delayType = (String) objectInput.readObject();

        }

        public void writeExternal(ObjectOutput objectOutput) throws IOException {
            objectOutput.writeObject(_delayNumber);
            objectOutput.writeObject(_description);
            objectOutput.writeObject(_startDate);
            objectOutput.writeObject(_endDate);
            objectOutput.writeObject(_endIsEstimate);
            objectOutput.writeObject(_status);
            objectOutput.writeObject(_statusDescription);
            objectOutput.writeObject(_responsible);
            objectOutput.writeObject(_delayType);
        }

    }

	
	@ConvertedClass("com.drarator.boeing.model.elements.ActivityCSHistory")
	public static class ActivityCSHistory implements Convertible,Externalizable {

		private Map<ORIGIN,Map<String,ActivityHistoryData>> _activityDataMaps;
		
		/**
		 * Starts with one empty map per ORIGIN (VELOCITY, CMAD, MERGE); readExternal replaces the
		 * whole map with the one read from the stream.
		 */
		public ActivityCSHistory() {
			_activityDataMaps = new HashMap<ORIGIN, Map<String,ActivityHistoryData>>();
			_activityDataMaps.put(ORIGIN.VELOCITY, new HashMap<String, ActivityHistoryData>());
			_activityDataMaps.put(ORIGIN.CMAD, new HashMap<String, ActivityHistoryData>());
			_activityDataMaps.put(ORIGIN.MERGE, new HashMap<String, ActivityHistoryData>());
		}

		static final long serialVersionUID = 8730393008723958832L;

		public void manipulateSavedInfo() {
			
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_activityDataMaps);		
		}
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
			if(DEBUG_CONVERSION)
				System.out.println("Processing "+getClass().getName());
			// A failed read of the map is only printed and swallowed, leaving _activityDataMaps as
			// the map built by the constructor with its three empty ORIGIN entries, and the object
			// is still registered for conversion. Later reads in the same stream may then be out
			// of step.
			try{
				_activityDataMaps = (Map<ORIGIN,Map<String,ActivityHistoryData>>)in.readObject();
			}catch (Exception e) {
				e.printStackTrace();
			}
			addConvertible(this);		
		}
	
	} // ActivityCSHistory

	@ConvertedClass("com.drarator.boeing.model.elements.ActivityHistoryData")
	public static class ActivityHistoryData implements Convertible,Externalizable {

		private String ip;
		private String initialCS;
		private String potentialCS;
		private boolean userVerified;
		private ORIGIN conflictOrigin;
		private String description;
		private boolean toDelete;
		private boolean revertable;
		
		static final long serialVersionUID = 1230858309404009391L;

		public void manipulateSavedInfo() {
			
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(ip);
			// The sentinel is always written here, so every record saved by this class uses the
			// new layout with initialCS and potentialCS as Strings; readExternal depends on this
			// int being in second place.
			out.writeInt(ControlCodeRequest.NEW_FILE_VS_SENTINEL);
			out.writeObject(initialCS);
			out.writeObject(potentialCS);
			out.writeBoolean(userVerified);
			out.writeObject(conflictOrigin);
			out.writeObject(description);
			out.writeBoolean(toDelete);
			out.writeBoolean(revertable);
		}
		public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
			if(DEBUG_CONVERSION)
				System.out.println("Processing "+getClass().getName());
			ip = (String)in.readObject();
			Object shaiVersion = in.readInt();
			// The int right after ip tells the two layouts apart: equal to NEW_FILE_VS_SENTINEL
			// means two String fields follow; any other value is itself the old initial value,
			// followed by one more int. An old record whose initial value happened to equal the
			// sentinel would be misread as the new layout.
			if((Integer)shaiVersion == ControlCodeRequest.NEW_FILE_VS_SENTINEL){
				// sentinel found - read new format
				initialCS = (String)in.readObject();
				potentialCS = (String)in.readObject();
			}else{
				// old format: the int just read is the initial value, stored here as a String
				initialCS = String.valueOf(shaiVersion);
				// In the old layout potentialCS was a raw int, so it is read with readInt and
				// turned into a String, e.g. a stored 42 becomes "42".
				potentialCS = String.valueOf(in.readInt());
		
			}
			userVerified = in.readBoolean();
			conflictOrigin = (ORIGIN) in.readObject(); 
			description = (String)in.readObject();
			toDelete = in.readBoolean();
			revertable = in.readBoolean();
			addConvertible(this);		
		}
	
	} // ActivityHistoryData
	
	
	@ConvertedClass("com.drarator.aurora.model.elements.Activity")
	public static class Activity extends Task {

		public static final long serialVersionUID = 9210375702589917472L;

		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		/**
		 * Each subclass supplies its own property map type; transferProperties then fills it,
		 * starting from the superclass fields.
		 */
		protected PropertyMap createSpecificPropertyMap() {
			return new ActivityPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
	}
	
	@ConvertedClass("com.drarator.aurora.model.elements.Constraint")
	public static class Constraint extends Inheritable {

		public static final long serialVersionUID = 226827287527830223L;

		protected PropertyMap createSpecificPropertyMap() {
			return new ConstraintPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
	}
	
	@ConvertedClass("com.drarator.aurora.model.elements.CapacityChangeConstraint")
	public static class CapacityChangeConstraint extends Constraint {

		private static final long serialVersionUID = 5292086779425604877L;
		
	}

	
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingFlow")
	public static class BoeingFlow extends Flow {

		private static final long serialVersionUID = -6355019464957282116L;
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
	}	
	
	@ConvertedClass("com.drarator.boeing.model.exclusivity.Exclusivity")
	public static class Exclusivity implements Convertible,Externalizable {

		private static final long serialVersionUID = -1422539379284983366L;
		private Identifier id;
		private ExclusivityRelationType relation;
		private Object target;
		
		public Exclusivity(){}
		public Exclusivity(ExclusivityRelationType relation,Object target){
			this.relation = relation;
			this.target = target;
		}

		public void manipulateSavedInfo() {
		}

		public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
			if(DEBUG_CONVERSION)
				System.out.println("Processing "+getClass().getName());
			// The id field is neither written nor read, so it stays null after reading.
			relation = (ExclusivityRelationType)in.readObject(); 
			target = in.readObject();
			addConvertible(this);		
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(relation);
			out.writeObject(target);
		}		
		
	}	
	
	@ConvertedClass("com.drarator.aurora.model.elements.Flow")
	public static class Flow extends Task {

		public static final long serialVersionUID = 7568139877681504458L;

		protected PropertyMap createSpecificPropertyMap() {
			return new FlowPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

	}
	
	@ConvertedClass("com.drarator.aurora.model.elements.HolidaySet")
	public static class HolidaySet extends ModelElement {

		static final long serialVersionUID = 5864536818776280599L;

		protected PropertyMap createSpecificPropertyMap() {
			return new HolidaySetPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
	}	
		
	@ConvertedClass("com.drarator.aurora.model.elements.Inheritable")
	public static class Inheritable extends ModelElement {
		
		static final long serialVersionUID = 9186944949915306497L;

		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
	    protected PropertyMap createSpecificPropertyMap() {
	    	return new InheritablePropertyMap();
	    }
	    
		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
			
	}
	
	@ConvertedClass("com.drarator.aurora.model.elements.Manifest")
	public static class Manifest extends Schedulable {

		static final long serialVersionUID = 1028306624777810977L;

		protected PropertyMap createSpecificPropertyMap() {
			return new ManifestPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}

	}	
	
	@ConvertedClass("com.drarator.aurora.model.elements.Milestone")
	public static class Milestone extends Schedulable{

		static final long serialVersionUID = 2958219020973498075L;

		protected PropertyMap createSpecificPropertyMap() {
			return new MilestonePropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
			
	}

	@ConvertedClass("com.drarator.aurora.model.elements.CapacityRoutine")
	public static class CapacityRoutine extends ModelElement {
		
		static final long serialVersionUID = 3078468729745923290L;

		protected PropertyMap createSpecificPropertyMap() {
			return new CapacityRoutinePropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
	}
	
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingCapacityRoutine")
	public static class BoeingCapacityRoutine extends CapacityRoutine {
		private static final long serialVersionUID = 2815000316324075602L;
	} 
	
	@ConvertedClass("com.drarator.aurora.model.elements.Resource")
	public static class Resource extends Schedulable {
		
		static final long serialVersionUID = 5421312960298033018L;

		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

	    protected PropertyMap createSpecificPropertyMap() {
	    	return new ResourcePropertyMap();
	    }
	    
		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
	}
	/**
	 * Implements only Externalizable, not Convertible, and is never registered with
	 * addConvertible.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.ResourceSnapshot")
	public static class ResourceSnapshot implements Externalizable{

		private static final long serialVersionUID = -8858048831487293102L;
		private final List<CapacityRoutine> routines = new ArrayList<CapacityRoutine>();
		private SchedulingCalendar calendar = null;
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,	ClassNotFoundException {
			// routines is final and starts empty, so the list read from the stream is appended
			// rather than assigned; a null list in the stream would throw here.
			routines.addAll((List<CapacityRoutine>)in.readObject());
			calendar = (SchedulingCalendar)in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(routines);
			out.writeObject(calendar);
		}
	}
	
	@ConvertedClass("com.drarator.aurora.model.elements.ResourceRequirement")
	public static class ResourceRequirement extends Inheritable {
		
		public static final long serialVersionUID = 8453855556248601054L;
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}		

		protected PropertyMap createSpecificPropertyMap() {
			return new ResourceRequirementPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
	}  

	@ConvertedClass("com.drarator.aurora.model.elements.ResourceSet")
	public static class ResourceSet extends Inheritable {
		
		public static final long serialVersionUID = 867979412257035427L;
		
		protected PropertyMap createSpecificPropertyMap() {
			return new ResourceSetPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
	}
	
	@ConvertedClass("com.drarator.aurora.model.elements.SameResourceConstraint")
	public static class SameResourceConstraint extends Constraint {
		
		static final long serialVersionUID = 1951276846896262314L;		
			
	}
	
	@ConvertedClass("com.drarator.aurora.model.elements.Schedulable")
	public static class Schedulable extends Inheritable {

		public static final long serialVersionUID = 6328469545695648542L;
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}		

		protected PropertyMap createSpecificPropertyMap() {
			return new SchedulablePropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
	}   

	@ConvertedClass("com.drarator.aurora.model.elements.SchedulingCalendar")
	public static class SchedulingCalendar extends ModelElement {
	
		public static final long serialVersionUID = -7913386278350944240L;
		
		protected PropertyMap createSpecificPropertyMap() {
			return new SchedulingCalendarPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}		

	}
	
	@ConvertedClass("com.drarator.aurora.model.elements.SpatialConstraint")
	public static class SpatialConstraint extends Constraint {
		
		static final long serialVersionUID = 763976030010158553L;
	}

	@ConvertedClass("com.drarator.aurora.model.elements.Task")
	public static class Task extends Schedulable {
		
		public static final long serialVersionUID = -7253955928106055521L;
		
		protected PropertyMap createSpecificPropertyMap() {
			return new TaskPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
	}  
	
	@ConvertedClass("com.drarator.aurora.model.elements.TemporalConstraint")
	public static class TemporalConstraint extends Constraint {

		public static final long serialVersionUID = 3275352704600036062L;
		
		protected PropertyMap createSpecificPropertyMap() {
			return new TemporalConstraintPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap){
			super.transferProperties(newMap);
			// The cast requires createSpecificPropertyMap to supply the map, which here returns a
			// TemporalConstraintPropertyMap.
			TemporalConstraintPropertyMap thisPM = (TemporalConstraintPropertyMap)newMap;
			// transfer flagged values
			ElementProperty relationProp = getAndRemoveProp("relation");
			ElementProperty qualifierProp = getAndRemoveProp("qualifier");
			ElementProperty offsetProp = getAndRemoveProp("offset");
			thisPM._relation = (String) getPropValue(relationProp);
			thisPM._relationFlag = getFlagValue(relationProp);
			thisPM._qualifier = (String) getPropValue(qualifierProp);
			thisPM._qualifierFlag = getFlagValue(qualifierProp);
			// Offset is taken as a double, while relation and qualifier are cast to String; each
			// keeps its own flag alongside the value.
			thisPM._offset = getDoubleValue(offsetProp);		
			thisPM._offsetFlag = getFlagValue(offsetProp);			
		}
		
	}
	
	@ConvertedClass("com.drarator.aurora.model.elements.ResourceMaintenanceConstraint")
	public static class ResourceMaintenanceConstraint extends TemporalConstraint {
		
		public static final long serialVersionUID = 8598656245991010003L;
		
	}

}
