package com.drarator.boeing.interfaces.cmad.jobimport;

import com.google.common.base.Objects;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CmadJob extends CmadJobTableObject implements
		Comparable<CmadJob> {

	/**
	 * Whether to print debug info about certifications.
	 */
	public static final boolean DEBUG_CERTIFICATIONS = false;

	static final long serialVersionUID = 5932922291731690781L;

	public static final String MEDIAN_DURATION_MARKER_PROP    		= "MEDIAN DURATION";
	public static final String IE_WORK_TYPE_MARKER_PROP       		= "IE WORK TYPE";
	public static final String CRITICAL_MILESTONE_MARKER_PROP 		= "CRITICAL MILESTONE";
	public static final String ERM_WORK_TYPE_MARKER_PROP				= "ERM WORK TYPE";
	public static final String MANU_WORK_ZONE_MARKER_PROP			= "MFG WORK ZONE";
	public static final String REPEATABLE_MARKER_PROP					= "REPEATABLE";

	/**
	 * Indicates whether movement needs to be checked for this job in the current import.
	 */
	protected boolean _checkMovement;

	protected String  				 _jobNumber;
	protected String  				 _jobDescription;
	/**
	 * The plan this job originally belonged to.
	 */
	protected String  				 _originatingModel;
	protected Integer 				 _lineNumber;
	protected String  				 _controlStation;
	protected String 					 _workPackageId;
	protected String  				 _jobType;
	protected Integer 				 _instanceDurationStandard;
	protected Integer 				 _durationStandard;
	protected Integer 				 _normalDuration;
	protected Integer 				 _normalDurationLineNumber;
	protected Integer 				 _safeDuration;
	protected Integer 				 _aggressiveDuration;
	protected String  				 _daylightHours;
	protected String  				 _intervalStart;
	protected String  				 _intervalEnd;
	protected String  				 _notesAboutTemporalConstraint;
	protected Double  				 _risk;
	protected Boolean 				 _scheduleAcrossDays;
	protected Boolean 				_scheduleAcrossShifts;
	protected Integer 				_shiftEndOffset;
	protected Integer 				_dayEndOffset;
	protected String 					_scheduleMethod;
	protected Boolean 				_interruptible;
	protected Integer 				_minSegmentDuration;
	protected Integer 					_endShiftTrim;
	protected Integer 					_minWorkBeforeShiftEnd;
	protected Boolean 					_reqConsistentShift;
	protected Integer				_calendarId;
	protected String          				_currentControlCode;
	protected String         			 	_currentCCPosition;
	protected String    				 		_iePlannedControlCode;
	protected String					   	_iePlannedPosition;
	protected String					    _mePlannedControlCode;
	protected String					   _mePlannedPosition;
	protected String							 _fullStatus;
	protected String								_ieWorkType;
	protected String							 _criticalMilestone;
	protected String							 _ermWorkType;
	protected List<String>				_manuWorkZone;
	protected Boolean						 _repeatable;
	protected boolean						 _partialZoneUsage;
	protected Integer						 _partialZoneQuantity;

	public enum JobUpdateStatus { UNKNOWN, CREATE, UPDATE_FULL, UPDATE_SHALLOW }

	protected JobUpdateStatus _updateStatus;

	protected ShaiCalendar			_actualStart;
	protected ShaiCalendar			_actualEnd;

	protected ShaiCalendar 			_barchartEntryDate;
	/**
	 * Execution system start and end dates.
	 */
	protected ShaiCalendar _executionSysStartDate;
	protected ShaiCalendar _executionSysEndDate;

	protected Integer 							_openOperations;
	protected Integer							_totalOperations;

	protected Set<CmadJobRelationship> _relationships;

	protected List<CmadCapacityChangeConstraint> _capChangeConstraints;

	protected List<CmadJobResourceRequirement> _rsrcRequirements;

	protected List<CmadJobResourceCertification> _certifications;

	protected List<CmadJobErgo> _ergonomics;

	protected List<CmadJobAttribute> _attributes;

	protected List<CmadCompatibleJob> _compatibleJobs;

	protected String _exclusivityDefinition;

	protected List<CmadExclusivitySpecification> _exclusivitySpecifications;

	/**
	 * Delay, geometry, labor and note lists start null and are created on first add, so their
	 * getters may return null.
	 */
	protected List<CmadDelay> _delayInfo;

	/**
	 * Created here because addErm adds without a null check; setErms can replace it, and a null
	 * passed there makes addErm throw.
	 */
	protected List<CmadERM> _erms = new ArrayList<CmadERM>();

	protected List<CmadGeometry> _geometryInfo;

	protected List<CmadLaborDurationInfo> _laborDurInfo;

	protected List<CmadModelInfo> _includingModels = new ArrayList<CmadModelInfo>();

	protected List<CmadJobNote> _ipNotes;

	protected List<CmadJobNote> _soiNotes;

	protected List<CmadJobNote> _velNotes;

	protected Integer _flowEsd;
	protected Integer _flowLed;

	protected Integer _primaryJobId;

	protected Identifier _auroraId;

	protected boolean _isNew;
	protected boolean _isFresh;
	protected boolean _isIncludedInCurrentImport;

	protected boolean _isHalo;

	/**
	 * Default constructor.
	 */
	public CmadJob() {
		_relationships = 						new HashSet<CmadJobRelationship>();
		_capChangeConstraints = 		new ArrayList<CmadCapacityChangeConstraint>();
		_rsrcRequirements      = 			new ArrayList<CmadJobResourceRequirement>();
		_certifications        = 			new ArrayList<CmadJobResourceCertification>();
		_ergonomics            = 			new ArrayList<CmadJobErgo>();
		_attributes            = 			new ArrayList<CmadJobAttribute>();
		_compatibleJobs        = 			new ArrayList<CmadCompatibleJob>();
		_exclusivitySpecifications = 	new ArrayList<CmadExclusivitySpecification>();
		// A new job starts as new, fresh and included in the current import; the import must clear
		// these flags for jobs it already knows.
		_isNew = true;
		_isFresh = true;
		_isIncludedInCurrentImport = true;
		_isHalo = false;

		// Starts with no labor stashed; see isLaborStashed.
		_stashedLabor = -1;

		// UNKNOWN means no update decision yet; isUpdateStatusSet is true for any other value.
		_updateStatus = JobUpdateStatus.UNKNOWN;
	}
	
	public void setOriginatingModel(String originatingModelName) {
		_originatingModel = originatingModelName;
	}
	
	public String getOriginatingModel() {
		return _originatingModel;
	}

	/**
	 * The string representation of a job.
	 * @return ID-[Job ID]: [Job Number] - [Job Description]
	 */
	@Override
	public String toString() {
		return new StringBuilder("ID-").
		append(_jobId).append(": ").
		append(_jobNumber).append(" - ").
		append(_jobDescription).toString();
	}

	public boolean checkMovement() {
		return _checkMovement;
	}

	public void setCheckMovement(boolean checkMove) {
		_checkMovement = checkMove;
	}

	/**
	 * @param jobNumber the job's number
	 */
	public void setJobNumber(String jobNumber) {
		this._jobNumber = jobNumber;
	}

	/**
	 * @return the job's number
	 */
	public String getJobNumber() {
		return _jobNumber;
	}

	/**
	 * @param description the job's description
	 */
	public void setJobDescription(String description) {
		this._jobDescription = description;
	}

	/**
	 * @return the job's description
	 */
	public String getJobDescription() {
		return _jobDescription;
	}

	/**
	 * @param lineNumber the line number of the plane the job applies to
	 */
	public void setLineNumber(Integer lineNumber) {
		this._lineNumber = lineNumber;
	}

	/**
	 * @return the line number of the plane the job applies to
	 */
	public Integer getLineNumber() {
		return _lineNumber;
	}

	/**
	 * @param controlStation the name of the station at which work under the job
	 * is to be performed
	 */
	public void setControlStation(String controlStation) {
		this._controlStation = controlStation;
	}

	/**
	 * @return the name of the station at which work under the job is to be
	 * performed
	 */
	public String getControlStation() {
		return _controlStation;
	}

	/**
	 * @param workPackageId the work package id associated with the activities
	 * under the job
	 */
	public void setWorkPackageId(String workPackageId) {
		this._workPackageId = workPackageId;
	}

	/**
	 * @return the work package id associated with the activities under the job
	 */
	public String getWorkPackageId() {
		return _workPackageId;
	}

	/**
	 * @param jobType the type of activities associated with the job
	 */
	public void setJobType(String jobType) {
		this._jobType = jobType;
	}

	/**
	 * @return the type of activities associated with the job
	 */
	public String getJobType() {
		return _jobType;
	}

	public boolean isHalo() {
		return _isHalo;
	}

	public void setHalo(boolean isHalo) {
		_isHalo = isHalo;
	}

	/**
	 * @param instanceDurationStandard the number of minutes the job takes to be
	 * performed for the particular line number unit
	 */
	public void setInstanceDurationStandard(Integer instanceDurationStandard) {
		this._instanceDurationStandard = instanceDurationStandard;
	}

	/**
	 * @return the number of minutes the job takes to be performed for the
	 * particular line number unit
	 */
	public Integer getInstanceDurationStandard() {
		return _instanceDurationStandard;
	}

	/**
	 * @param durationStandard the number of minutes the job should take to be
	 * performed depending on the lines the work is applied to
	 */
	public void setDurationStandard(Integer durationStandard) {
		this._durationStandard = durationStandard;
	}

	/**
	 * @return the number of minutes the job should take to be performed
	 * depending on the lines the work is applied to
	 */
	public Integer getDurationStandard() {
		return _durationStandard;
	}

	/**
	 * <p>The normal duration measure assigned to the activity.
	 * @param normalDuration the normalDuration to set
	 */
	public void setNormalDuration(Integer normalDuration) {
		this._normalDuration = normalDuration;
	}

	/**
	 * <p>The normal duration measure assigned to the activity.
	 * @return the normalDuration
	 */
	public Integer getNormalDuration() {
		return _normalDuration;
	}

	/**
	 * <p>The normal duration line number, which is the unit of work representing the normal duration 
	 * measure assigned to the activity.
	 * @param normalDurationLineNumber the normalDurationLineNumber to set
	 */
	public void setNormalDurationLineNumber(Integer normalDurationLineNumber) {
		this._normalDurationLineNumber = normalDurationLineNumber;
	}

	/**
	 * <p>The normal duration line number, which is the unit of work representing the normal duration 
	 * measure assigned to the activity.
	 * @return the normalDurationLineNumber
	 */
	public Integer getNormalDurationLineNumber() {
		return _normalDurationLineNumber;
	}

	/**
	 * <p>The safe duration measure assigned to the activity.
	 * @param safeDuration the safeDuration to set
	 */
	public void setSafeDuration(Integer safeDuration) {
		this._safeDuration = safeDuration;
	}

	/**
	 * <p>The safe duration measure assigned to the activity.
	 * @return the safeDuration
	 */
	public Integer getSafeDuration() {
		return _safeDuration;
	}

	/**
	 * <p>The aggressive duration measure assigned to the activity.
	 * @param aggressiveDuration the aggressiveDuration to set
	 */
	public void setAggressiveDuration(Integer aggressiveDuration) {
		this._aggressiveDuration = aggressiveDuration;
	}

	/**
	 * <p>The aggressive duration measure assigned to the activity.
	 * @return the aggressiveDuration
	 */
	public Integer getAggressiveDuration() {
		return _aggressiveDuration;
	}

	/**
	 * @param daylight does the job need to be scheduled in daylight or not
	 */
	public void setDaylightHours(String daylight) {
		this._daylightHours = daylight;
	}

	/**
	 * @return does the job need to be scheduled in daylight or not
	 */
	public String getDaylightHours() {
		return _daylightHours;
	}

	/**
	 * @param intervalStart the datetime that indicates the earliest possible
	 * start time eligible for scheduling (if such constraint exists)
	 */
	public void setIntervalStart(String intervalStart) {
		this._intervalStart = intervalStart;
	}

	/**
	 * @return the datetime that indicates the earliest possible start time
	 * eligible for scheduling (if such constraint exists)
	 */
	public String getIntervalStart() {
		return _intervalStart;
	}

	/**
	 * @param intervalEnd the datetime that indicates the latest possible start
	 * time eligible for scheduling (if such constraint exists)
	 */
	public void setIntervalEnd(String intervalEnd) {
		this._intervalEnd = intervalEnd;
	}

	/**
	 * @return the datetime that indicates the latest possible start time
	 * eligible for scheduling (if such constraint exists)
	 */
	public String getIntervalEnd() {
		return _intervalEnd;
	}

	/**
	 * @param notesAboutTemporalConstraint some notes intended for humans to
	 * understand about the set temporal constraints
	 */
	public void setNotesAboutTemporalConstraint(
		String notesAboutTemporalConstraint) {

		this._notesAboutTemporalConstraint = notesAboutTemporalConstraint;
	}

	/**
	 * @return some notes intended for humans to understand about the set
	 * temporal constraints
	 */
	public String getNotesAboutTemporalConstraint() {
		return _notesAboutTemporalConstraint;
	}

	/**
	 * @param risk the priority associated with the job
	 */
	public void setRisk(Double risk) {
		this._risk = risk;
	}

	/**
	 * @return the priority associated with the job
	 */
	public Double getRisk() {
		return _risk;
	}

	/**
	 * @param scheduleAcrossDays whether the job can be scheduled across multiple
	 * days
	 */
	public void setScheduleAcrossDays(Boolean scheduleAcrossDays) {
		this._scheduleAcrossDays = scheduleAcrossDays;
	}

	/**
	 * @return whether the job can be scheduled across multiple days
	 */
	public Boolean getScheduleAcrossDays() {
		return _scheduleAcrossDays;
	}

	/**
	 * @param scheduleAcrossShifts whether the job can be scheduled across
	 * multiple shifts
	 */
	public void setScheduleAcrossShifts(Boolean scheduleAcrossShifts) {
		this._scheduleAcrossShifts = scheduleAcrossShifts;
	}

	/**
	 * @return whether the job can be scheduled across multiple shifts
	 */
	public Boolean getScheduleAcrossShifts() {
		return _scheduleAcrossShifts;
	}

	/**
	 * @param shiftEndOffset when the job should end relative to the shift end
	 * time (in minutes)
	 */
	public void setShiftEndOffset(Integer shiftEndOffset) {
		this._shiftEndOffset = shiftEndOffset;
	}

	/**
	 * @return when the job should end relative to the shift end time (in
	 * minutes)
	 */
	public Double getShiftEndOffset() {
		// Kept as Integer but returned as Double; a null offset stays null instead of becoming 0.
		if (_shiftEndOffset == null) {
			return null;
		}
		return _shiftEndOffset.doubleValue();
	}

	public Double getEndShiftTrim() {
		if (_endShiftTrim == null) {
			return null;
		}
		return _endShiftTrim.doubleValue();
	}

	public void setEndShiftTrim(Integer endShiftTrim) {
		_endShiftTrim = endShiftTrim;
	}

	public Double getMinWorkBeforeShiftEnd() {
		if (_minWorkBeforeShiftEnd == null) {
			return null;
		}
		return _minWorkBeforeShiftEnd.doubleValue();
	}

	public void setMinWorkBeforeShiftEnd(Integer minWorkBeforeShiftEnd) {
		_minWorkBeforeShiftEnd = minWorkBeforeShiftEnd;
	}

	public Boolean getReqConsistentShift() {
		return _reqConsistentShift;
	}

	public void setReqConsistentShift(Boolean reqConsistentShift) {
		_reqConsistentShift = reqConsistentShift;
	}

	public Integer getCalendarId() {
		return _calendarId;
	}

	public void setCalendarId(Integer calendarId) {
		this._calendarId = calendarId;
	}

	/**
	 * @param dayEndOffset when the job should end relative to the day end time
	 * (in minutes)
	 */
	public void setDayEndOffset(Integer dayEndOffset) {
		this._dayEndOffset = dayEndOffset;
	}

	/**
	 * @return when the job should end relative to the day end time (in minutes)
	 */
	public Double getDayEndOffset() {
		if (_dayEndOffset == null) {
			return null;
		}
		return _dayEndOffset.doubleValue();
	}

	/**
	 * @param scheduleMethod the method that should be used to schedule the job
	 * in the current date range
	 */
	public void setScheduleMethod(String scheduleMethod) {
		this._scheduleMethod = scheduleMethod;
	}

	/**
	 * @return the method that should be used to schedule the job in the current
	 * date range
	 */
	public String getScheduleMethod() {
		return _scheduleMethod;
	}

	/**
	 * @param interruptible whether the job can be interrupted by higher
	 * priority jobs or not
	 */
	public void setInterruptible(Boolean interruptible) {
		this._interruptible = interruptible;
	}

	/**
	 * @return whether the job can be interrupted by higher priority jobs or not
	 */
	public Boolean getInterruptible() {
		return _interruptible;
	}

	/**
	 * @param minSegmentDuration the minimum allowed segment duration should the
	 * job be split into two or more segments
	 */
	public void setMinSegmentDuration(Integer minSegmentDuration) {
		this._minSegmentDuration = minSegmentDuration;
	}

	/**
	 * @return the minimum allowed segment duration should the job be split into
	 * two or more segments
	 */
	public Integer getMinSegmentDuration() {
		return _minSegmentDuration;
	}

	/**
	 * Add the given job relationship definition to the job object unless an
	 * equal one is already present.
	 * @param relationship the job-job relationship definition to add
	 */
	public void addRelationship(CmadJobRelationship relationship) {

		// Scans the whole set with equals instead of relying on the set's own lookup, so a match
		// is found through equals even if hash codes differ.
		boolean existsAlready = containsConstraint(relationship);

		if (!existsAlready) {
			_relationships.add(relationship);
		}

	}

	/**
	 * Check if the set relationships contain the given relationship
	 * definition.
	 * @param relationship the job-job relationship definition whose presence
	 * is being confirmed
	 * @return true if a match is found, false otherwise
	 */
	protected boolean containsConstraint(CmadJobRelationship relationship) {
		boolean found = false;

		for (CmadJobRelationship currentRel : _relationships) {
			// The argument is the receiver, so a null relationship throws NullPointerException
			// here once the set is non-empty.
			if (relationship.equals(currentRel)) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Remove the given relationship definitions from the job object.
	 * @param relationships the job-job relationships to remove
	 */
	public void removeRelationship(CmadJobRelationship relationships) {
		_relationships.remove(relationships);
	}

	/**
	 * @return a set with this job's defined pairwise job relationships
	 */
	public Set<CmadJobRelationship> getRelationships() {
		return _relationships;
	}

	/**
	 * Clears this job's set of pairwise job relationships.
	 */
	public void clearRelationships() {
		_relationships.clear();
	}

	public void addCapacityChangeConstraint(CmadCapacityChangeConstraint cc) {
		// Calls cc.getResourceName before the add, so a null constraint throws here and nothing is
		// added.
		System.out.println("Adding capacity change constraint on " +
				cc.getResourceName() + " to " + this.getJobNumber());
		
		_capChangeConstraints.add(cc);
	}

	public List<CmadCapacityChangeConstraint> getCapacityChangeConstraints() {
		return _capChangeConstraints;
	}

	/**
	 * Add a resource requirement of this job.
	 * @param requirement
	 */
	public void addRsrcRequirement(CmadJobResourceRequirement requirement) {
		_rsrcRequirements.add(requirement);
	}

	/**
	 * @return a combined list of all resource requirements (regular rsrc reqs,
	 * ergo rsrc reqs, certification rsrc reqs)
	 */
	public List<CmadJobResourceRequirement> getCompositeRsrcRequirements() {
		// A new list each call, in the order regular requirements, then ergonomic, then
		// certification entries; adding to it does not change the job's own lists.
		List<CmadJobResourceRequirement> reqs = new
			ArrayList<CmadJobResourceRequirement>();
		reqs.addAll(getRsrcRequirement());
		reqs.addAll(getErgoRequirements());
		reqs.addAll(getCertification());
		return reqs;
	}

	/**
	 * @return the list of resource requirements for this job.
	 */
	public List<CmadJobResourceRequirement> getRsrcRequirement() {
		return _rsrcRequirements;
	}

	/**
	 * Add a resource certification requirement of this job.
	 * @param certification
	 */
	public void addCertification(CmadJobResourceCertification certification) {
		_certifications.add(certification);
	}

	/**
	 * @return the list of resource certifications for this job.
	 */
	public List<CmadJobResourceCertification> getCertification() {
		return _certifications;
	}

	/**
	 * Add a resource ergonomic requirement of this job.
	 * @param ergoRequirement
	 */
	public void addErgoRequirement(CmadJobErgo ergoRequirement) {
		_ergonomics.add(ergoRequirement);
	}

	/**
	 * @return the list of resource ergonomic requirements for this job.
	 */
	public List<CmadJobErgo> getErgoRequirements() {
		return _ergonomics;
	}

	/**
	 * Add to this job the given attribute definitions, as long as the attribute
	 * category does not indicate one of the marker properties.
	 * @param attribute the job attribute definition to add
	 */
	public void addAttribute(CmadJobAttribute attribute) {

		// Marker attributes only set the job's properties; returning early keeps them out of
		// getAttributes.
		if(checkForMarkerAttribute(attribute)) return;

		_attributes.add(attribute);
	}

	/**
	 * Check if the given job attribute is actually a marker attribute, and if
	 * so, set its respective property.
	 * @param attribute The job attribute to check
	 * @return true if a marker was found and set
	 */
	protected boolean checkForMarkerAttribute(CmadJobAttribute attribute) {

		String category = attribute.getAttributeCategory();
		boolean isMarker = false;

		// The checks are separate ifs rather than an else-if chain; each constant is distinct, so
		// at most one matches, and a matching attribute is consumed here and never stored in the
		// attribute list.
		if(IE_WORK_TYPE_MARKER_PROP.equals(category)) {
			setIeWorkType(attribute.getAttributeSetting());
			isMarker = true;
		}

		if(CRITICAL_MILESTONE_MARKER_PROP.equals(category)) {
			setCriticalMilestone(attribute.getAttributeSetting());
			isMarker = true;
		}

		if(ERM_WORK_TYPE_MARKER_PROP.equals(category)) {
			setErmWorkType(attribute.getAttributeSetting());
			isMarker = true;
		}

		if(MANU_WORK_ZONE_MARKER_PROP.equals(category)) {
			// Each work zone attribute adds one more entry, so a job can hold several zones;
			// duplicates are not filtered.
			setManuWorkZone(attribute.getAttributeSetting());
			isMarker = true;
		}

		if(REPEATABLE_MARKER_PROP.equals(category)) {
			setRepeatable(attribute.getAttributeSetting());
			isMarker = true;
		}

		return isMarker;
	}

	/**
	 * @return the list of attributes that characterize this job.
	 */
	public List<CmadJobAttribute> getAttributes() {
		return _attributes;
	}

	public void addCompatibleJob(CmadCompatibleJob compatibleJob) {
		_compatibleJobs.add(compatibleJob);
	}

	public List<CmadCompatibleJob> getCompatibleJobs() {
		return _compatibleJobs;
	}

	public void addExclusivitySpecification(CmadExclusivitySpecification exclusivitySpec) {
		System.out.println("Adding exclusivity to " + this.getJobNumber());		
		_exclusivitySpecifications.add(exclusivitySpec);
	}

	public List<CmadExclusivitySpecification> getExclusivitySpecification() {
		return _exclusivitySpecifications;
	}

	/**
	 * Sets this job's exclusivity definition.
	 * @param exclusivityDef the exclusivity definition to be used
	 */
	public void setExclusivity(String exclusivityDef) {
		_exclusivityDefinition = exclusivityDef;
	}

	/**
	 * Get this job's exclusivity definition.
	 */
	public String getExclusivity() {
		return _exclusivityDefinition;
	}

	/**
	 * @return all delay records of the job
	 */
	public List<CmadDelay> getDelayInfo() {
		return _delayInfo;
	}

	public void addDelayInfo(CmadDelay delayInfo) {
		
		// The status description is matched case-insensitively; a match is stored only as a
		// velocity note and never appears in getDelayInfo. A null status description goes to the
		// regular delay list.
		if("Velocity Note".equalsIgnoreCase(delayInfo._statusDescription)) {
			// velocity notes are treated as a special case
			// and stored as velocity notes

			CmadJobNote note = new CmadJobNote();
			note._dataSource = "VELOCITY";
			note._jobId = delayInfo._jobId;
			// -1 keeps these notes apart from notes with real note ids loaded from the source.
			note._jobNoteId = -1; // marks a note derived from delay info
			note._note = delayInfo._delayDescription;
			note._timestamp = delayInfo.getLastModifiedDate();
			
			addVelocityNote(note);
		} else {
			// regular delay info
			if(_delayInfo == null) {
				_delayInfo = new ArrayList<CmadDelay>();
			}
			
			_delayInfo.add(delayInfo);			
		}
		

	}

	public List<CmadERM> getErms() {
		return _erms;
	}

	/**
	 * @param erms the erms to set
	 */
	public void setErms(List<CmadERM> erms) {
		_erms = erms;
	}

	public void addErm(CmadERM erm) {
		_erms.add(erm);
	}


	/**
	 * Get geometry definition of the job (expected to be max 1).
	 */
	public List<CmadGeometry> getGeometryInfo() {
		return _geometryInfo;
	}

	/**
	 * Set geometry definition of the job (expected to be max 1).
	 */
	public void setGeometryInfo(List<CmadGeometry> geometryInfo) {
		_geometryInfo = geometryInfo;
	}

	/**
	 * Add geometry definition to the job (expected to be max 1).
	 */
	public void addGeometryInfo(CmadGeometry geometryInfo) {
		
		if(_geometryInfo == null) {
			_geometryInfo = new ArrayList<CmadGeometry>();
		}
		
		_geometryInfo.add(geometryInfo);
		
		// Only a console warning: the extra geometry has already been added and stays in the list.
		if(_geometryInfo.size() > 1) {
			// rudimentary check for data integrity
			System.out.println("WARNING: expected single geometry set for " + 
					this.getJobNumber() + "; received " + _geometryInfo);
		}
	}

	public void addLaborDurationInfo(CmadLaborDurationInfo laborDurInfo) {
		
		// only median duration info is processed
		if(!MEDIAN_DURATION_MARKER_PROP
				.equals(laborDurInfo.getLaborMeasureType())) {
			return;
		}
		
		if(_laborDurInfo == null) {
			_laborDurInfo = new ArrayList<CmadLaborDurationInfo>();
		}
		
		_laborDurInfo.add(laborDurInfo);		
		
		// Only a console warning: the extra entry has already been added and stays in the list.
		if(_laborDurInfo.size() > 1) {
			// rudimentary check for data integrity
			System.out.println("WARNING: expected single labor dur info for " + 
					this.getJobNumber() + "; received " + _laborDurInfo);
		}
	}

	/**
	 * Get labor duration info of the job (can define multiple labor duration info).
	 * @return labor duration info sorted by modified date (null dates last); not null-safe
	 */
	public List<CmadLaborDurationInfo> getLaborDurationInfo() {
		if(_laborDurInfo == null) {
			// Null, not an empty list, when no median labor duration info was added.
			return null;
		}
		
		// Sorts the stored list in place on every call, so the caller receives and may change the
		// live list, and its order changes for any other holder of that list.
		Collections.sort(_laborDurInfo, new Comparator<CmadLaborDurationInfo>() {

			@Override
			public int compare(CmadLaborDurationInfo o1, CmadLaborDurationInfo o2) {
				
				ShaiCalendar m1 = o1.getModifiedDate();
				ShaiCalendar m2 = o2.getModifiedDate();
				
				// Guava Objects.equal treats two nulls as equal, so pairs with both dates null
				// skip the null branches and fall through to the hash code tie-break.
				if(!Objects.equal(m1, m2)) {
					// modified dates can be null, handle these cases...
					if(m1 == null) return 1;
					if(m2 == null) return -1;
					
					return m1.compareTo(m2);
				}
				
				// equal dates: fall back to hash codes for a constant order
				return  Integer.valueOf(o1.hashCode()).compareTo(o2.hashCode());
			};
		});
		
		return _laborDurInfo;
	}

	public void addModelInfo(CmadModelInfo modelInfo) {
		_includingModels.add(modelInfo);
	}

	/**
	 * @return the names of the plans that include this job
	 */
	public List<String> getModelInfo() {
		List<String> modelInfo = new ArrayList<String>();

		for(CmadModelInfo model : _includingModels) {
			modelInfo.add(model.getModelName());
		}

		return modelInfo;
	}

	public List<CmadJobNote> getIpNotes() {
		return _ipNotes;
	}

	public void addIpNote(CmadJobNote ipNote) {
		if(_ipNotes == null) {
			_ipNotes = new ArrayList<CmadJobNote>();
		}
		_ipNotes.add(ipNote);
	}

	public List<CmadJobNote> getSoiNotes() {
		return _soiNotes;
	}

	public void addSoiNote(CmadJobNote soiNote) {
		if(_soiNotes == null) {
			_soiNotes = new ArrayList<CmadJobNote>();
		}
		_soiNotes.add(soiNote);
	}

	/**
	 * Add a velocity note to the job. Note: velocity notes are a special case -
	 * all delay info entries with status description "Velocity Note" are
	 * treated as a velocity note.
	 * @param velNote velocity note info
	 * @see #addDelayInfo(CmadDelay)
	 */
	public void addVelocityNote(CmadJobNote velNote) {
		if(_velNotes == null) {
			_velNotes = new ArrayList<CmadJobNote>();
		}
		_velNotes.add(velNote);
	}

	/**
	 * Retrieve all velocity notes of the job sorted by date (nulls first).
	 */
	public List<CmadJobNote> getVelocityNotes() {
		if(_velNotes == null) {
			// Returns null rather than an empty list when no velocity note was ever added; callers
			// must check for null.
			return _velNotes;
		}
		
		// Sorts the stored list in place on every call; the returned list is the job's own list,
		// not a copy.
		Collections.sort(_velNotes, new Comparator<CmadJobNote>() {

			@Override
			public int compare(CmadJobNote o1, CmadJobNote o2) {
				ShaiCalendar date1 = o1.getTimestamp();
				ShaiCalendar date2 = o2.getTimestamp();
				
				// Identity check first: two null timestamps, or the same calendar object, compare
				// as equal here before the null checks run. Nulls sort before all dated notes,
				// unlike getLaborDurationInfo, which puts null dates last.
				if(date1 == date2) return 0;
				
				if(date1 == null) return -1;
				if(date2 == null) return 1;
				
				return date1.compareTo(date2);
			};
		});
		
		return _velNotes;
	}

	@Override
	public int compareTo(CmadJob another) {
		// Job ids are compared only when both jobs have one; a job with an id sorts before one
		// without, and job numbers decide when neither has an id. A null job number on this job
		// throws NullPointerException in that branch.
		if((this._jobId != null) &&
				(another._jobId != null)) {
			// use job ids if data initialized for both jobs
			return this._jobId.compareTo(another._jobId);
		} else if((this._jobId != null) || (another._jobId != null)) {
			// jobs with ids sort before jobs without
			return (this._jobId != null) ? -1 : 1;
		} else {
			// fall back to job number
			return this._jobNumber.compareTo(another._jobNumber);
		}
	}

	public void setIsNew(boolean isNew) {
		_isNew = isNew;
	}

	public boolean isNew() {
		return _isNew;
	}

	public void setIsFresh(boolean isFresh) {
		_isFresh = isFresh;
	}

	public boolean isFresh() {
		return _isFresh;
	}

	public boolean isIncludedInCurrentImport() {
		return _isIncludedInCurrentImport;
	}

	public void setIncludedInCurrentImport(boolean isIncludedInCurrentImport) {
		_isIncludedInCurrentImport = isIncludedInCurrentImport;
	}

	public void setJobUpdateStatus(JobUpdateStatus updateStatus) {
		_updateStatus = updateStatus;
	}

	public JobUpdateStatus getJobUpdateStatus() {
		return _updateStatus;
	}

	public boolean isUpdateStatusSet() {
		// Any value other than UNKNOWN counts as set, including CREATE.
		if(_updateStatus != JobUpdateStatus.UNKNOWN) return true;
		return false;
	}

	public void setPartialZoneUsage(Integer partialUsage) {
		if (partialUsage == null) {
			partialUsage = 0; // default is FALSE
		}
		
		// Only a value of exactly 1 turns partial usage on; null is treated as 0, and any other
		// number such as 2 counts as false.
		_partialZoneUsage = partialUsage == 1;
		
		if (_partialZoneUsage) {
			System.out.println("Found partial zone usage of " + partialUsage + " for " + this.getJobNumber() + "!");		
		}
	}

	public boolean isPartialUsage() {
		return _partialZoneUsage;
	}

	public void setPartialZoneQuantity(Integer zoneQuantity) {
		_partialZoneQuantity = zoneQuantity;
	}

	public Integer getPartialZoneQuantity() {
		return _partialZoneQuantity;
	}

	public String getCurrentControlCode() {
		return _currentControlCode;
	}

	public void setCurrentControlCode(String currentControlCode) {
		_currentControlCode = currentControlCode;
	}

	public String getCurrentCCPosition() {
		return getCurrentCCPosition(true);
	}

	public String getCurrentCCPosition(boolean autoControlCode) {		
		// The ?: binds looser than &&, so the control code prefix is added only when it is
		// non-null and autoControlCode is true. For example code "A1" and position "12" give "A1
		// 12", or "12" without the prefix. A null position is appended as the text "null".
		return (_currentControlCode != null
				&& autoControlCode ? _currentControlCode + " " : "") + _currentCCPosition;
	}

	public void setCurrentCCPosition(String currentCCPosition) {
		_currentCCPosition = currentCCPosition;
	}

	public String getIePlannedControlCode() {
		return _iePlannedControlCode;
	}

	public void setIePlannedControlCode(String iePlannedControlCode) {
		_iePlannedControlCode = iePlannedControlCode;
	}

	public String getIePlannedPosition() {
		return getIePlannedPosition(true);
	}

	public String getIePlannedPosition(boolean autoControlCode) {
		// Same precedence as getCurrentCCPosition: the planned control code plus a space is
		// prefixed only when present and requested.
		return (_iePlannedControlCode != null
				&& autoControlCode ? _iePlannedControlCode + " " : "") + _iePlannedPosition;
	}

	public void setIePlannedPosition(String iePlannedPosition) {
		_iePlannedPosition = iePlannedPosition;
	}

	public String getMePlannedControlCode() {
		return _mePlannedControlCode;
	}

	public void setMePlannedControlCode(String mePlannedControlCode) {
		_mePlannedControlCode = mePlannedControlCode;
	}

	public String getMePlannedPosition() {
		return getMePlannedPosition(true);
	}

	public String getMePlannedPosition(boolean autoControlCode) {
		// Same precedence as getCurrentCCPosition: the planned control code plus a space is
		// prefixed only when present and requested.
		return (_mePlannedControlCode != null
				&& autoControlCode ? _mePlannedControlCode + " " : "") + _mePlannedPosition;
	}

	public void setMePlannedPosition(String mePlannedPosition) {
		_mePlannedPosition = mePlannedPosition;
	}

	public String getFullStatus() {
		return _fullStatus;
	}

	public void setFullStatus(String fullStatus) {
		_fullStatus = fullStatus;
	}

	public String getIeWorkType() {
		return _ieWorkType;
	}

	public void setIeWorkType(String ieWorkType) {
		_ieWorkType = ieWorkType;
		System.out.println("Setting IE Work Type to " + ieWorkType);
	}

	public String getCriticalMilestone() {
		return _criticalMilestone;
	}

	public void setCriticalMilestone(String criticalMilestone) {
		_criticalMilestone = criticalMilestone;
		System.out.println("Setting Critical Milestone to " + criticalMilestone);
	}

	public String getErmWorkType() {
		return _ermWorkType;
	}

	public void setErmWorkType(String ermWorkType) {
		_ermWorkType = ermWorkType;
		System.out.println("Setting ERM Work Type to " + ermWorkType);
	}

	public List<String> getManuWorkZone() {
		return _manuWorkZone;
	}

	public void setManuWorkZone(String manuWorkZone) {
		
		if(_manuWorkZone == null) {
			_manuWorkZone = new ArrayList<String>();
		}
		
		_manuWorkZone.add(manuWorkZone);
		System.out.println("Adding Manufacturing Work Zone " + manuWorkZone);
	}

	public Boolean getRepeatable() {
		return _repeatable;
	}

	/**
	 * Sets the repeatable flag from an attribute.
	 */
	public void setRepeatable(String repeatable) {
		
		// A null setting leaves the current repeatable value unchanged, and so does an
		// unrecognised one.
		if(repeatable == null) return;
		System.out.println("Setting Repeatable to " + repeatable);
		
		Boolean interpretedVal = null;
		
		// only a few set values are expected
		if("true".equalsIgnoreCase(repeatable)
				|| "t".equalsIgnoreCase(repeatable)) {
			interpretedVal = Boolean.TRUE;
		}
		
		if("false".equalsIgnoreCase(repeatable)
				|| "f".equalsIgnoreCase(repeatable)) {
			interpretedVal = Boolean.FALSE;
		} 
		
		if(interpretedVal == null) {
			// flag explicitly when an unknown value is being used
			System.out.println("WARNING: could not interpret unexpected repeatable val " + repeatable);
		} else {
			// Calls the Boolean overload; only TRUE or FALSE reach it from this path.
			setRepeatable(interpretedVal);
		}
	}

	public void setRepeatable(Boolean repeatable) {		
		_repeatable = repeatable;
	}

	public ShaiCalendar getActualStart() {
		return _actualStart;
	}

	public void setActualStart(ShaiCalendar actualStart) {
		_actualStart = actualStart;
	}

	public ShaiCalendar getActualEnd() {
		return _actualEnd;
	}

	public void setActualEnd(ShaiCalendar actualEnd) {
		_actualEnd = actualEnd;
	}

	/**
	 * @return the executionSysStartDate
	 */
	public ShaiCalendar getExSysStartDate() {
		return _executionSysStartDate;
	}

	/**
	 * @param start the executionSysStartDate to set
	 */
	public void setExSysStartDate(ShaiCalendar start) {
		_executionSysStartDate = start;
	}

	/**
	 * @return the executionSysEndDate
	 */
	public ShaiCalendar getExSysEndDate() {
		return _executionSysEndDate;
	}

	/**
	 * @param end the executionSysEndDate to set
	 */
	public void setExSysEndDate(ShaiCalendar end) {
		_executionSysEndDate = end;
	}

	public ShaiCalendar getBarchartEntryDate() {
		return _barchartEntryDate;
	}

	public void setBarchartEntryDate(ShaiCalendar barchartEntryDate) {
		_barchartEntryDate = barchartEntryDate;
	}

	public Integer getOpenOperations() {
		return _openOperations;
	}

	public void setOpenOperations(Integer openOperations) {
		_openOperations = openOperations;
	}

	public Integer getTotalOperations() {
		return _totalOperations;
	}

	public void setTotalOperations(Integer totalOperations) {
		_totalOperations = totalOperations;
	}

	/**
	 * @return the ESD
	 */
	public Integer getFlowEsd() {
		return _flowEsd;
	}

	/**
	 * @param esd the ESD to set
	 */
	public void setFlowEsd(Integer esd) {
		_flowEsd = esd;
	}

	/**
	 * @return the LED
	 */
	public Integer getFlowLed() {
		return _flowLed;
	}

	/**
	 * @param led the LED to set
	 */
	public void setFlowLed(Integer led) {
		_flowLed = led;
	}

	/**
	 * @return the ID of the primary job variant this job belongs to
	 */
	public Integer getPrimaryJobId() {
		return _primaryJobId;
	}

	/**
	 * @param id the ID of the primary job variant this job belongs to
	 */
	public void setPrimaryJobId(Integer id) {
		_primaryJobId = id;
	}

	/**
	 * @param id Aurora ID of the corresponding job
	 */
	public void setAuroraId(Identifier id) {
		_auroraId = id;
	}

	/**
	 * @return Aurora ID of the corresponding job, or null if not set
	 */
	public Identifier getAuroraId() {
		return _auroraId;
	}

	/**
	 * Temporarily stashed labor value; -1 when nothing is stashed.
	 */
	protected double _stashedLabor;

	public void stashLabor(double labor) {
		_stashedLabor = labor;
	}

	public double getStashedLabor(){
		return _stashedLabor;
	}

	public boolean isLaborStashed() {
		// -1 is the "nothing stashed" marker set in the constructor, so stashing exactly -1 makes
		// isLaborStashed report false.
		if(_stashedLabor != -1) {
			return true;
		} else {
			return false;
		}
	}

}
