/*
 * Holds the job-level scheduling, execution, tracking and note properties of a plan element, on
 * top of what BoeingActivityPropertyMap keeps. Most values sit in public fields behind getter and
 * setter pairs, many of them tagged with @IngrainedProperty names and types, while the yes/no
 * properties named in BOOL_PROP_NAMES are read and written by name through the flagset helpers,
 * with flagset 1 held here as a single long. transferIngrainedProperties copies the fields into
 * another map of this type before the superclass copies its own. writeExternal and readExternal
 * stream the fields in one fixed order after the superclass data, with some blocks depending on
 * the current file version and on a save-for-previous-revision switch. A fixed set of property
 * names marks which values count as sensitive when saving.
 */
package com.drarator.boeing.model.elements.properties;

import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.propmg.IngrainedProperty;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.montecarlo.distributions.ConstantDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistribution;
import com.drarator.boeing.model.elements.DelayInformation;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Each override below either handles its own flagset index or field group and passes everything
 * else to the superclass, or, as with hasBooleanPropertySet and isPropToClearOnSensitiveSave,
 * answers entirely on its own without consulting super.
 */
public class BoeingJobPropertyMap extends BoeingActivityPropertyMap implements BoeingJobProperties {

    /**
     * Java serialization compares this value when loading instances of this class, so changing it
     * makes previously serialized data of this class fail to load.
     */
    private static final long serialVersionUID = -8244164706480125216L;

    /**
     * Registers this class with BooleanPropertyManager every time an instance is built, which
     * includes the empty maps createPropertyMap makes as copy targets, so registration happens
     * before any flag is read or set by name.
     */
    public BoeingJobPropertyMap() {
    	BooleanPropertyManager.addKnownClass(BoeingJobPropertyMap.class);
    	// These fields have no initializers and would start null anyway; the explicit assignments
    	// only make the starting state plain to see.
    	_compatibleActivities = null;
    	_schedAsCompatible = null;
		// The id is a primitive int, so it starts at -1 rather than Java's default 0; copies and
		// the stream carry whatever value is held, including -1.
		_cmadId = -1;
	}

    /**
     * Names checked by isPropToClearOnSensitiveSave. Several of the same strings are passed to
     * getPropToSave in writeExternal, so a name here must match the property name used there
     * exactly, including case and spacing. A LinkedHashSet keeps the listed order when iterated,
     * while contains stays a hash lookup.
     */
    public static Set<String> PROPS_TO_CLEAR_ON_SENSITIVE_SAVE = new LinkedHashSet<String>(Arrays.asList(
    	"user attributes",
    	"description",
    	"IP notes",
    	"shop order notes",
    	"STA min",
    	"STA max",
    	"BL min",
    	"BL max",
    	"WL min",
    	"WL max"
    ));

    /**
     * The names of the yes/no job properties, reached through tryGetFlagsetProperty and
     * trySetFlagsetProperty by these exact strings. The array has 23 entries, and its length feeds
     * NUM_BOOLEANS_EMBEDDED_ACTIVE below, so adding or removing a name changes the derived counts.
     */
    public static final String[] BOOL_PROP_NAMES = {
        "active critical chain",
        "actual start set",
        "actual end set",
        "execution status finalized",
        "repeatable job",
        "selected for backload",
        "work assignment",
        "require consistent shift",
        "new add",
        "not authority unreleased",
        "not effective",
        "unreleased",
        "lock labor assignments",
        "job is behind",
        "send requirements to Velocity",
        "send labor to Velocity",
        "send constraints to Velocity",
        "send details to Velocity",
        "work package critical chain",
        "current behind schedule",
        "is out of order",
        "is upstream of out of order",
        "leading edge of work"
    };

    /**
     * With the flex-internal, user-available and reserved counts at 0, NUM_BOOLEANS_ACTIVE works
     * out to 0 + 23 + 0 = 23, which fits in the 64 bits of the long that holds flagset 1.
     */
    public static final int NUM_BOOLEANS_EMBEDDED_ACTIVE = BOOL_PROP_NAMES.length;
    public static final int NUM_BOOLEANS_FLEX_INTERNAL = 0;
    public static final int NUM_BOOLEANS_USER_AVAIL = 0;
    public static final int NUM_BOOLEANS_ACTIVE = NUM_BOOLEANS_FLEX_INTERNAL + NUM_BOOLEANS_EMBEDDED_ACTIVE + NUM_BOOLEANS_USER_AVAIL;
    public static final int NUM_BOOLEANS_RESERVED = 0;

    /**
     * Factory hook for copies: because it returns this exact type, the instanceof check in
     * transferIngrainedProperties passes and the job fields get filled in.
     */
    protected PropertyMap createPropertyMap() { return new BoeingJobPropertyMap(); }

    /**
     * Copies every job field into copy when it is a BoeingJobPropertyMap; for any other map type
     * only the superclass part is copied. The deepCopy flag is only passed on to super, so which
     * fields here are shared and which are cloned is the same either way.
     */
    protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy) {
		if(copy instanceof BoeingJobPropertyMap) {
	    	BoeingJobPropertyMap meCopy = (BoeingJobPropertyMap) copy;
			// Strings, Doubles, Integers and calendars are assigned directly, so original and copy
			// refer to the same objects.
			meCopy._subAssembly = _subAssembly;
			meCopy._offsetBeforeShiftEnd = _offsetBeforeShiftEnd;
			meCopy._offsetBeforeDayEnd = _offsetBeforeDayEnd;
			meCopy._minWorkBeforeShiftEnd = _minWorkBeforeShiftEnd;
			// This list, like _schedAsCompatible, the chain and buffer lists and _childJob, is
			// shared rather than copied, so changing its elements in place shows up in both maps;
			// only replacing it through the setter keeps the two apart.
			meCopy._compatibleActivities = _compatibleActivities;
			meCopy._schedAsCompatible = _schedAsCompatible;
			meCopy._latestPossibleStart = _latestPossibleStart;
			meCopy._jobStatus = _jobStatus;
			meCopy._jobType = _jobType;
			meCopy._feederBufferImpact = _feederBufferImpact;
			meCopy._projectBufferImpact = _projectBufferImpact;
			meCopy._predictedFeederIncursion = _predictedFeederIncursion;
			meCopy._predictedProjectIncursion = _predictedProjectIncursion;
			meCopy._taskPriority = _taskPriority;
			meCopy._remainingDuration = _remainingDuration;
			meCopy._durationStandard = _durationStandard;
			meCopy._normalDuration = _normalDuration;
			meCopy._asOfTime = _asOfTime;
			meCopy._actualStart = _actualStart;
			meCopy._actualEnd = _actualEnd;
			meCopy._chainFeeders = _chainFeeders;
			meCopy._penetratingChainMemberships = _penetratingChainMemberships;
			meCopy._bufferContributions = _bufferContributions;
			meCopy._cmadId = _cmadId;
			meCopy._ieWorkType = _ieWorkType;
			meCopy._ermWorkType = _ermWorkType;
			// The notes, work zone, requirements model, delay, Velocity notes, segment, causal
			// chain, locked assignment, deleted compatibility and preferred resource values go
			// through MasterCloner.clone instead of plain assignment.
			meCopy._soiNotes = MasterCloner.clone(_soiNotes);
			meCopy._ipNotes = MasterCloner.clone(_ipNotes);
			meCopy._manufacturingWorkZone = MasterCloner.clone(_manufacturingWorkZone);
			meCopy._criticalMilestone = _criticalMilestone;
			meCopy._engReqModel = MasterCloner.clone(_engReqModel);
			meCopy._notesOnDurations = _notesOnDurations;
			meCopy._runningMedianDuration = _runningMedianDuration;
			meCopy._templateCSWLI = _templateCSWLI;
			meCopy._currentCSWLI = _currentCSWLI;
			meCopy._delmiaCSWPI = _delmiaCSWPI;
			meCopy._openOps = _openOps;
			meCopy._totalOps = _totalOps;
			meCopy._percentComplete = _percentComplete;
			meCopy._barchartEntryDate = _barchartEntryDate;
			meCopy._staMin = _staMin;
			meCopy._staMax = _staMax;
			meCopy._blMin = _blMin;
			meCopy._blMax = _blMax;
			meCopy._wlMin = _wlMin;
			meCopy._wlMax = _wlMax;
			meCopy._delayInfo = MasterCloner.clone(_delayInfo);
			meCopy._partOffset = _partOffset;
			meCopy._notesFromVel = MasterCloner.clone(_notesFromVel);
			meCopy._splitAssocPrimary = _splitAssocPrimary;
			meCopy._splitAssocSegments = MasterCloner.clone(_splitAssocSegments);
			meCopy._parentJob = _parentJob;
			meCopy._childJob = _childJob;
			meCopy._causalChain = MasterCloner.clone(_causalChain);
			meCopy._lockedStart = _lockedStart;
			meCopy._lockedEnd = _lockedEnd;
			meCopy._lockedResourceAssignments = MasterCloner.clone(_lockedResourceAssignments);
			meCopy._maxRoundableAtEnd = _maxRoundableAtEnd;
			meCopy._deletedCompatibilities = MasterCloner.clone(_deletedCompatibilities);
			meCopy._scheduledDuration = _scheduledDuration;
			meCopy._preferredResources = MasterCloner.clone(_preferredResources);
			meCopy._originatingModel = _originatingModel;
			// A null list stays null; otherwise the copy gets its own ArrayList, so adding or
			// removing model names on one map does not touch the other, though the String elements
			// are shared.
			meCopy._includingModels = _includingModels == null ? _includingModels : new ArrayList<String>(_includingModels);
			meCopy._supplementalCalendar = _supplementalCalendar;
			meCopy._trimmedDuration = _trimmedDuration;
			// Same pattern as the including models: a new list object, but the Pair elements
			// inside are the same instances in both maps.
			meCopy._effectivity = _effectivity == null ? null : new ArrayList<Pair<Integer, Integer>>(_effectivity);
			meCopy._laborDuration = _laborDuration;
			meCopy._exSysStartDate = _exSysStartDate;
			meCopy._exSysEndDate = _exSysEndDate;
			meCopy._schedLaborTime = _schedLaborTime;
			meCopy._delayDur = _delayDur;
			meCopy._durToSchedule = _durToSchedule;
			meCopy._durToScheduleExpln = _durToScheduleExpln;
			meCopy._learningPercent = _learningPercent;
			// The distribution object itself is shared between original and copy.
			meCopy._durationDistribution = _durationDistribution;
			meCopy._actualDuration = _actualDuration;
			meCopy._actualDurationDeviation = _actualDurationDeviation;
			meCopy._actualDurationDeviationCode = _actualDurationDeviationCode;
			meCopy._actualDurationDeviationComments = _actualDurationDeviationComments;
	
			// copy the booleans
			meCopy._supplementalBooleans = _supplementalBooleans;
		}
		// Runs after the job fields, and also runs when copy is not a BoeingJobPropertyMap.
		super.transferIngrainedProperties(copy, deepCopy);
	}
	
	@Override
	public long getBooleanPropertySet(int flagsetIndex) {
		// Index 1 is this class's own flagset, the _supplementalBooleans long; every other index,
		// including 0, is answered by the superclass.
		if(flagsetIndex == 1) return _supplementalBooleans;
		else return super.getBooleanPropertySet(flagsetIndex);
	}

	@Override
	public boolean hasBooleanPropertySet(int flagsetIndex) {
		// Reports indexes 1 and below as present and anything above 1 as absent, without asking
		// the superclass.
		if(flagsetIndex <= 1) return true;
		else return false;
	}
	
	@Override
	public void setBooleanPropertySet(int flagsetIndex, long booleans) {
		// Replaces all 64 bits of flagset 1 at once; callers that change a single flag must pass
		// the full updated long.
		if(flagsetIndex == 1) _supplementalBooleans = booleans;
		else super.setBooleanPropertySet(flagsetIndex, booleans);
	}
    
    //////////////////////////////////////////////////////////////////////
    // persistence
    //////////////////////////////////////////////////////////////////////

    @Override
	public void writeExternal(ObjectOutput stream) throws IOException {
        // Superclass data goes first, and readExternal reads it first too; everything after this
        // must be read back in exactly the order written.
        super.writeExternal(stream);

        // Decides whether _restrictingResource is written. It is true when saving for a previous
        // revision at or before 57, and the next check also forces it true whenever the current
        // version is anything but "58". For example, with CURR_VERSION "58" and no
        // previous-revision save the field is skipped, which matches readExternal, whose newFormat
        // flag is also true for "58" and so also skips the read.
        boolean saveForPre58 = FileManager.SAVE_FOR_PREV_REV && TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "57");
        if(!"58".equals(TemporalFileManager.CURR_VERSION))
            saveForPre58 = true;

        // strings
        stream.writeObject(_subAssembly);

        // durations
        stream.writeObject(_offsetBeforeShiftEnd);
        stream.writeObject(_offsetBeforeDayEnd);
        stream.writeObject(_minWorkBeforeShiftEnd);

        // compatibilities
        stream.writeObject(_compatibleActivities);

        // resource
        if(saveForPre58) // PREV 57
        	stream.writeObject(_restrictingResource);

        // ALAP end
        stream.writeObject(_latestPossibleStart);

        // Written as the stored strings; readExternal passes them back through setJobStatus and
        // setJobType rather than assigning the fields.
        stream.writeObject(_jobStatus);
        stream.writeObject(_jobType);

        // current CSI information
        stream.writeObject(_feederBufferImpact);
        stream.writeObject(_projectBufferImpact);
        stream.writeObject(_predictedProjectIncursion);
        stream.writeObject(_predictedFeederIncursion);
        stream.writeObject(_taskPriority);
        stream.writeObject(_remainingDuration);

        // durations
        stream.writeObject(_durationStandard);
        stream.writeObject(_normalDuration);

        stream.writeObject(_asOfTime);
        stream.writeObject(_actualStart);
        stream.writeObject(_actualEnd);

        stream.writeObject(_chainFeeders);
        stream.writeObject(_penetratingChainMemberships);
        stream.writeObject(_bufferContributions);

        // A primitive int written with writeInt, so the reader must use readInt at this same
        // position; readObject would not match it.
        stream.writeInt(_cmadId);
        stream.writeObject(_ieWorkType);
        stream.writeObject(_ermWorkType);

        // These two notes go through getPropToSave by property name instead of writing the fields
        // directly, and both names appear in PROPS_TO_CLEAR_ON_SENSITIVE_SAVE.
        stream.writeObject(getPropToSave("shop order notes"));
        stream.writeObject(getPropToSave("IP notes"));

        stream.writeObject(_manufacturingWorkZone);
        stream.writeObject(_criticalMilestone);
        stream.writeObject(_engReqModel);
        stream.writeObject(_notesOnDurations);
        stream.writeObject(_runningMedianDuration);

        // CSWLI elements
        stream.writeObject(_templateCSWLI);
        stream.writeObject(_currentCSWLI);
        stream.writeObject(_delmiaCSWPI);
        stream.writeObject(_openOps);
        stream.writeObject(_totalOps);
        stream.writeObject(_percentComplete);

        stream.writeObject(_barchartEntryDate);
        // The six location bounds are likewise written through getPropToSave under the names
        // listed in PROPS_TO_CLEAR_ON_SENSITIVE_SAVE, in min/max pairs, and readExternal reads
        // them back in this order into the matching fields.
        stream.writeObject(getPropToSave("STA min"));
        stream.writeObject(getPropToSave("STA max"));
        stream.writeObject(getPropToSave("BL min"));
        stream.writeObject(getPropToSave("BL max"));
        stream.writeObject(getPropToSave("WL min"));
        stream.writeObject(getPropToSave("WL max"));

        // Lists are written as whole objects, so a null list is written as null and reads back as
        // null.
        stream.writeObject(_delayInfo);
        stream.writeObject(_partOffset);
        stream.writeObject(_notesFromVel);
        
        // job split association properties
        stream.writeObject(_splitAssocPrimary);
        stream.writeObject(_splitAssocSegments);
        
        stream.writeObject(_parentJob);
        stream.writeObject(_childJob);
        
        // locked labor
        stream.writeObject(_lockedStart);
        stream.writeObject(_lockedEnd);
        stream.writeObject(_lockedResourceAssignments);
        
        stream.writeObject(_maxRoundableAtEnd);
        stream.writeObject(_deletedCompatibilities);
        stream.writeObject(_scheduledDuration);

        // boolean properties
        stream.writeLong(_supplementalBooleans);

        // Written right after the raw long for flagset 1; readExternal calls readLong at the same
        // point, so moving either write changes where every later value is read from.
        stream.writeObject(_causalChain);
        stream.writeObject(_preferredResources);
        
        // This block is skipped only when saving for a previous revision whose version is 54 or
        // earlier; in a normal save the condition is always true and the three values are written.
        if(!FileManager.SAVE_FOR_PREV_REV || !TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "54")) {
        	// originating and including model
	        stream.writeObject(_originatingModel);
	        stream.writeObject(_includingModels);

	        // supplemental calendar
	        stream.writeObject(_supplementalCalendar);
        }
        
        // Same gate at version 55: the trimming values and labor duration are left out only for a
        // previous-revision save at 55 or earlier.
        if(!FileManager.SAVE_FOR_PREV_REV || !TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "55")) {
        	// dynamic trimming
	        stream.writeObject(_trimmedDuration);
	        stream.writeObject(_effectivity);

	        // labor duration
	        stream.writeObject(_laborDuration);
        }

        // start version56 now properties
        if(!FileManager.SAVE_FOR_PREV_REV || !TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "56")) {
        	// assignment
	        stream.writeObject(_exSysStartDate);
	        stream.writeObject(_exSysEndDate);
	        stream.writeObject(_schedLaborTime);
	        stream.writeObject(_delayDur);
	        stream.writeObject(_durToSchedule);
        }
        
        // Gate at version 56, as in the block before it, covering the learning percent, the
        // sampling distribution and a marker string.
        if(!FileManager.SAVE_FOR_PREV_REV || !TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "56")) {
        	// learning and sampling
	        stream.writeObject(_learningPercent);
	        // A ConstantDistribution is replaced by null before writing, so a job whose
	        // distribution is constant reads back with a null distribution.
	        ProbabilityDistribution dist = _durationDistribution;
	        if(dist instanceof ConstantDistribution) dist = null;
	        stream.writeObject(dist);

	        // A fixed marker string written after the distribution; readExternal reads it into
	        // convSentinel before the deviation fields that follow.
	        stream.writeObject("actual duration has been added");
        }
        
        // Same version-56 gate again for the explanation text and the actual-duration and
        // deviation values, which are the last values in the stream.
        if(!FileManager.SAVE_FOR_PREV_REV || !TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "56")) {
        	stream.writeObject(_durToScheduleExpln);
        	stream.writeObject(_actualDuration);
	        stream.writeObject(_actualDurationDeviation);
	        stream.writeObject(_actualDurationDeviationCode);
	        stream.writeObject(_actualDurationDeviationComments);
        }

    }

    /**
     * Changes the reported early start only while saving for a previous revision at 58 or earlier;
     * in every other case the superclass value is returned.
     */
    @Override
	public ShaiCalendar getEarlyStartDate() {
    	// For example, in such a save with an actual end set but no actual start, the early start
    	// becomes the actual end; with both set it is the actual start. Without an actual end the
    	// superclass answer stands.
    	boolean oldActuals =  FileManager.SAVE_FOR_PREV_REV && TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "58");
    	if(oldActuals && _actualEnd != null) {
    		if(_actualStart != null) return _actualStart;
    		else return _actualEnd;
    	}
    	return super.getEarlyStartDate();
    }

    /**
     * The matching rule for the late end: under the same previous-revision condition, a recorded
     * actual end replaces the superclass late end.
     */
    @Override
	public ShaiCalendar getLateEndDate() {
    	boolean oldActuals =  FileManager.SAVE_FOR_PREV_REV && TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "58");
    	if(oldActuals && _actualEnd != null)
    		return _actualEnd;
    	return super.getLateEndDate();
    }
    
	@Override
	protected boolean isPropToClearOnSensitiveSave(String propName) {
		// Checks only this class's name set and never asks the superclass, so names outside
		// PROPS_TO_CLEAR_ON_SENSITIVE_SAVE always give false here.
		if(PROPS_TO_CLEAR_ON_SENSITIVE_SAVE.contains(propName)) return true;
		return false;
	}

    /**
     * Supplies the duration to schedule as this class's answer to the superclass's old-format
     * duration hook.
     */
    @Override
	protected Double getOldFormatDuration() { return _durToSchedule; }
	
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
        // Superclass fields are read first, mirroring the first step of writeExternal.
        super.readExternal(stream);

        // When the current version is not "58", _restrictingResource sits in the stream after the
        // compatibilities and is read; writeExternal writes it under the same version condition.
        boolean newFormat = "58".equals(TemporalFileManager.CURR_VERSION);

        // strings
        setSubAssembly((String) stream.readObject());

        // durations
        _offsetBeforeShiftEnd = (Double) stream.readObject();
        _offsetBeforeDayEnd = (Double) stream.readObject();
        _minWorkBeforeShiftEnd = (Double) stream.readObject();

        // compatibilities
        _compatibleActivities = (List<Pair<Identifier, Boolean>>) stream.readObject();

        // resource
        if(!newFormat) // PREV57
			_restrictingResource = (Identifier) stream.readObject();

        // ALAP end
        _latestPossibleStart = (ShaiCalendar) stream.readObject();

        // These two go through their setters, so the strings pass through getInternalString before
        // being stored.
        setJobStatus((String) stream.readObject());
        setJobType((String) stream.readObject());

        // current CSI information
        _feederBufferImpact = (Double) stream.readObject();
        _projectBufferImpact = (Double) stream.readObject();
        _predictedProjectIncursion = (Double) stream.readObject();
        _predictedFeederIncursion = (Double) stream.readObject();
        _taskPriority = (Double) stream.readObject();
        _remainingDuration = (Double) stream.readObject();
        
        // durations
        _durationStandard = (Double) stream.readObject();
        _normalDuration = (Double) stream.readObject();
        
        _asOfTime = (ShaiCalendar) stream.readObject();
        _actualStart = (ShaiCalendar) stream.readObject();
        _actualEnd = (ShaiCalendar) stream.readObject();

        _chainFeeders = (List<Identifier>) stream.readObject();
        _penetratingChainMemberships = (List<Identifier>) stream.readObject();
        _bufferContributions = (List<Identifier>) stream.readObject();

        // Must stay readInt to match the writeInt in writeExternal.
        _cmadId = stream.readInt();
        _ieWorkType = (String) stream.readObject();
        _ermWorkType = (String) stream.readObject();
        // Both notes are cast to IdString, the type the fields hold; getSoiNotes and getIpNotes
        // then return them as Pair<Integer, String>.
        _soiNotes = (IdString) stream.readObject();
        _ipNotes = (IdString) stream.readObject();
        _manufacturingWorkZone = (List<String>) stream.readObject();
        _criticalMilestone = (String) stream.readObject();
        _engReqModel = (List<String>) stream.readObject();
        _notesOnDurations = (String) stream.readObject();
        _runningMedianDuration = (Double) stream.readObject();

        // CSWLI elements
        _templateCSWLI = (String) stream.readObject();
        _currentCSWLI = (String) stream.readObject();
        _delmiaCSWPI = (String) stream.readObject();
        _openOps = (Integer) stream.readObject();
        _totalOps = (Integer) stream.readObject();
        _percentComplete = (Double) stream.readObject();

        _barchartEntryDate = (ShaiCalendar) stream.readObject();
        // The location bounds and the CSWLI strings above are assigned straight from the stream,
        // without the getInternalString call their setters make.
        _staMin = (String) stream.readObject();
        _staMax = (String) stream.readObject();
        _blMin = (String) stream.readObject();
        _blMax = (String) stream.readObject();
        _wlMin = (String) stream.readObject();
        _wlMax = (String) stream.readObject();

        _delayInfo = (List<DelayInformation>) stream.readObject();
        _partOffset = (Double) stream.readObject();
        _notesFromVel = (List<String>) stream.readObject();

        // job split association properties
        _splitAssocPrimary = (Identifier) stream.readObject();
        _splitAssocSegments = (List<Identifier>) stream.readObject();

        _parentJob = (Identifier) stream.readObject();
        _childJob = (List<Identifier>) stream.readObject();
        
        _lockedStart = (ShaiCalendar) stream.readObject();
        _lockedEnd = (ShaiCalendar) stream.readObject();
        _lockedResourceAssignments = (List<ResourceAssignment>) stream.readObject();

        _maxRoundableAtEnd = (Double) stream.readObject();
        _deletedCompatibilities = (List<Integer>) stream.readObject();
        _scheduledDuration = (Double) stream.readObject();

        // boolean properties
        _supplementalBooleans = stream.readLong();

        // Read after the readLong for flagset 1, in the same order writeExternal uses.
        _causalChain = (List<Identifier>) stream.readObject();
        _preferredResources = (List<Identifier>) stream.readObject();


        // originating and including model
        _originatingModel = (String) stream.readObject();
        // From here to the end every value is read unconditionally, in the order of the gated
        // blocks in writeExternal.
        _includingModels = (List<String>) stream.readObject();

        // supplemental calendar
        _supplementalCalendar = (Identifier) stream.readObject();

        // dynamic trimming
        _trimmedDuration = (Double) stream.readObject();
        _effectivity = (List<Pair<Integer, Integer>>) stream.readObject();
        
        // labor duration
        _laborDuration = (Double) stream.readObject();

        // assignment
        _exSysStartDate = (ShaiCalendar) stream.readObject();
        _exSysEndDate = (ShaiCalendar) stream.readObject();
        _schedLaborTime = (Double) stream.readObject();
        _delayDur = (Double) stream.readObject();
        _durToSchedule = (Double) stream.readObject();

        // learning and sampling
        _learningPercent = (Double) stream.readObject();
        // A constant distribution was written as null, so a job saved with one comes back with a
        // null distribution here.
        _durationDistribution = (ProbabilityDistribution) stream.readObject();
        
        // Reads the marker string written after the distribution; any exception raised while
        // reading or casting it is swallowed, and reading goes on with the explanation text.
        String convSentinel = null;
        try { convSentinel = (String) stream.readObject(); } catch(Exception ex) { }
        // The last five reads match the final gated block of writeExternal.
        _durToScheduleExpln = (String) stream.readObject();
        _actualDuration = (Double) stream.readObject();
        _actualDurationDeviation = (Double) stream.readObject();
        _actualDurationDeviationCode = (String) stream.readObject();
        _actualDurationDeviationComments = (String) stream.readObject();
    }

    
    //////////////////////////////////////////////////////////////////////
    // member data
    //////////////////////////////////////////////////////////////////////

    public String _subAssembly;
    public Double _offsetBeforeShiftEnd;
    public Double _offsetBeforeDayEnd;
    public Double _minWorkBeforeShiftEnd;
    /**
     * Each pair holds a compatible activity and, per the property tag, whether that compatibility
     * is forced.
     */
    public List<Pair<Identifier, Boolean>> _compatibleActivities;
    /**
     * Set to null by the constructor and copied by transferIngrainedProperties, but neither
     * writeExternal nor readExternal touches it.
     */
    public List<Identifier> _schedAsCompatible;
    public ShaiCalendar _latestPossibleStart;
    public String _jobStatus;
    public String _jobType;

    public Double _feederBufferImpact;
    public Double _projectBufferImpact;
    public Double _predictedProjectIncursion;
    public Double _predictedFeederIncursion;
    public Double _taskPriority;
    public Double _remainingDuration;
    public Double _durationStandard;
    public Double _normalDuration;
    public ShaiCalendar _asOfTime;
    public ShaiCalendar _actualStart;
    public ShaiCalendar _actualEnd;

    public List<Identifier> _chainFeeders;
    public List<Identifier> _penetratingChainMemberships;
    public List<Identifier> _bufferContributions;

    /**
     * A primitive, so unlike the boxed fields it cannot be null; the constructor starts it at -1.
     */
    public int _cmadId;
    public String _ieWorkType;
    public String _ermWorkType;
    /**
     * IdString values are usable wherever a Pair<Integer, String> is expected, as the two getters
     * show.
     */
    public IdString _soiNotes;
    public IdString _ipNotes;
    public String _criticalMilestone;
    public List<String> _manufacturingWorkZone;
    public List<String> _engReqModel;
    public String _notesOnDurations;
    public Double _runningMedianDuration;

    // CSWLI elements
    public String _templateCSWLI;
    public String _currentCSWLI;
    public String _delmiaCSWPI;
    public Integer _openOps;
    public Integer _totalOps;
    public Double _percentComplete;

    public ShaiCalendar _barchartEntryDate;
    public String _staMin;
    public String _staMax;
    public String _blMin;
    public String _blMax;
    public String _wlMin;
    public String _wlMax;

    public List<DelayInformation> _delayInfo;
    public Double _partOffset;
    public List<String> _notesFromVel;
    
    public Identifier _splitAssocPrimary;
    public List<Identifier> _splitAssocSegments;
    
    public Identifier _parentJob;
    public List<Identifier> _childJob;
    
    public ShaiCalendar _lockedStart;
    public ShaiCalendar _lockedEnd;
    public List<ResourceAssignment> _lockedResourceAssignments;
    
    public Double _maxRoundableAtEnd;
    public List<Integer> _deletedCompatibilities;
    public Double _scheduledDuration;

    // boolean elements
    public long _supplementalBooleans;

    public List<Identifier> _causalChain;
    public List<Identifier> _preferredResources;
    
    public String _originatingModel;
    public List<String> _includingModels;
    public Identifier _supplementalCalendar;

    /**
     * Trimming values belong to the version-55 block of the stream.
     */
    public Double _trimmedDuration;
    public List<Pair<Integer, Integer>> _effectivity;
    
    public Double _laborDuration;

    public ShaiCalendar _exSysStartDate, _exSysEndDate;
    public Double _schedLaborTime;
    public Double _delayDur;
    /**
     * Also returned by getOldFormatDuration.
     */
    public Double _durToSchedule;

    public Double _learningPercent;
    /**
     * Null after loading whenever the saved distribution was a ConstantDistribution.
     */
    public ProbabilityDistribution _durationDistribution;
    
    public String _durToScheduleExpln;
    public Double _actualDuration;
    public Double _actualDurationDeviation;
    public String _actualDurationDeviationCode;
    public String _actualDurationDeviationComments;
    


    //////////////////////////////////////////////////////////////////////
    // BoeingJobProperties methods
    //////////////////////////////////////////////////////////////////////

    @IngrainedProperty(name = "job status", type = "Enumeration[dynamic:JobStatus]")
	public String getJobStatus() { return _jobStatus; }

    /**
     * Passes the value through getInternalString before storing it, as the other setters that call
     * it do.
     */
    public void setJobStatus(String status) { _jobStatus = getInternalString(status); }

    @IngrainedProperty(name = "job type", type = "Enumeration[dynamic:JobTypes]")
	public String getJobType() { return _jobType; }

    public void setJobType(String type) { _jobType = getInternalString(type); }

    @IngrainedProperty(name = "sub-assembly", type = "String")
	public String getSubAssembly() { return _subAssembly; }

    public void setSubAssembly(String subAssembly) { _subAssembly = getInternalString(subAssembly); }

    @IngrainedProperty(name = "shift end offset (minutes)", type = "MinuteDuration")
	public Double getOffsetBeforeShiftEnd() { return _offsetBeforeShiftEnd; }

    public void setOffsetBeforeShiftEnd(Double offset) { _offsetBeforeShiftEnd = offset; }

    @IngrainedProperty(name = "minimum work before shift end (minutes)", type = "MinuteDuration")
    public Double getMinWorkBeforeShiftEnd() { return _minWorkBeforeShiftEnd; }

    public void setMinWorkBeforeShiftEnd(Double offset) { _minWorkBeforeShiftEnd = offset; }

    @IngrainedProperty(name = "day end offset (minutes)", type = "MinuteDuration")
    public Double getOffsetBeforeDayEnd() { return _offsetBeforeDayEnd; }

    public void setOffsetBeforeDayEnd(Double offset) { _offsetBeforeDayEnd = offset; }

    /**
     * Marked aggregate, so the property holds a list of pairs rather than a single pair.
     */
    @IngrainedProperty(name = "compatible activities", type = "Pair[Activity--compatible job,Boolean--forced compatibility]", aggregate = true)
	public List<Pair<Identifier, Boolean>> getCompatibleActivities() { return _compatibleActivities; }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show up here
     * and in any copy sharing it.
     */
    public void setCompatibleActivities(List<Pair<Identifier, Boolean>> activities) { _compatibleActivities = activities; }
    
	@IngrainedProperty(name = "scheduled as compatible", type = "Activity", aggregate = true)
	public List<Identifier> getSchedAsCompatibleActivities() { return _schedAsCompatible; }
	
	public void setSchedAsCompatibleActivities(List<Identifier> activities) { _schedAsCompatible = activities; }

    @IngrainedProperty(name = "latest possible start", type = "SHAICalendar")
	public ShaiCalendar getLatestPossibleStart() { return _latestPossibleStart; }

    public void setLatestPossibleStart(ShaiCalendar end) { _latestPossibleStart = end; }

	/**
	 * No field behind this one: the value is looked up by name through tryGetFlagsetProperty, and
	 * the name must match an entry in BOOL_PROP_NAMES.
	 */
	public Boolean getActiveCriticalChain() { return tryGetFlagsetProperty("active critical chain"); }

    /**
     * Writes the flag by name through trySetFlagsetProperty; like the other flag setters here it
     * changes flagset state rather than a field.
     */
    public void setActiveCriticalChain(Boolean active) { trySetFlagsetProperty("active critical chain", active); }

    @IngrainedProperty(name = "chain feeder(s)", type = "Activity", aggregate = true, editable = false)
	public List<Identifier> getChainFeeders() { return _chainFeeders; }

    public void setChainFeeders(List<Identifier> feeders) { _chainFeeders = feeders; }

    @IngrainedProperty(name = "actual start", type = "SHAICalendarEntry")
	public ShaiCalendar getActualStart() { return _actualStart; }

    public void setActualStart(ShaiCalendar start) { _actualStart = start; }

    @IngrainedProperty(name = "actual end", type = "SHAICalendarEntry")
	public ShaiCalendar getActualEnd() { return _actualEnd; }

    public void setActualEnd(ShaiCalendar end) { _actualEnd = end; }
    
    @IngrainedProperty(name = "execution system start date", type = "SHAICalendarEntry", editable=false)
    public ShaiCalendar getExecutionSystemStart() { return _exSysStartDate; }
    
	public void setExecutionSystemStart(ShaiCalendar start) { _exSysStartDate = start; }
	
	@IngrainedProperty(name = "execution system end date", type = "SHAICalendarEntry", editable=false)
	public ShaiCalendar getExecutionSystemEnd() { return _exSysEndDate; }
	
	public void setExecutionSystemEnd(ShaiCalendar end) { _exSysEndDate = end; }
	
    @IngrainedProperty(name = "feeder buffer impact", type = "Double")
	public Double getFeederBufferImpact() { return _feederBufferImpact; }

    public void setFeederBufferImpact(Double impact) { _feederBufferImpact = impact; }

    @IngrainedProperty(name = "project buffer impact", type = "Double")
	public Double getProjectBufferImpact() { return _projectBufferImpact; }

    public void setProjectBufferImpact(Double impact) { _projectBufferImpact = impact; }

    @IngrainedProperty(name = "predicted project incursion", type = "Double", editable = false)
	public Double getPredictedProjectIncursion() { return _predictedProjectIncursion; }

    public void setPredictedProjectIncursion(Double inc) { _predictedProjectIncursion = inc; }

    @IngrainedProperty(name = "predicted feeder incursion", type = "Double", editable = false)
	public Double getPredictedFeederIncursion() { return _predictedFeederIncursion; }

    public void setPredictedFeederIncursion(Double inc) { _predictedFeederIncursion = inc; }

    @IngrainedProperty(name = "task priority", type = "Double")
    public Double getTaskPriority() { return _taskPriority; }

    public void setTaskPriority(Double prio) { _taskPriority = prio; }

    @IngrainedProperty(name = "remaining duration", type = "Duration")
	public Double getRemainingDuration() { return _remainingDuration; }

    public void setRemainingDuration(Double duration) { _remainingDuration = duration; }

    @IngrainedProperty(name = "as of time", type = "SHAICalendarEntry")
	public ShaiCalendar getAsOfTime() { return _asOfTime; }

    public void setAsOfTime(ShaiCalendar time) { _asOfTime = time; }

	/**
	 * Flag-backed like the other flag getters here; the actual start date itself is a separate
	 * field.
	 */
	public Boolean getActualStartSet() { return tryGetFlagsetProperty("actual start set"); }

    public void setActualStartSet(Boolean startSet) { trySetFlagsetProperty("actual start set", startSet); }

	public Boolean getActualEndSet() { return tryGetFlagsetProperty("actual end set"); }

    public void setActualEndSet(Boolean endSet) { trySetFlagsetProperty("actual end set", endSet); }

    @IngrainedProperty(name = "duration standard", type = "MinuteDuration")
	public Double getDurationStandard() { return _durationStandard; }

     public void setDurationStandard(Double standard) { _durationStandard = standard; }

    @IngrainedProperty(name = "normal duration", type = "MinuteDuration")
    public Double getNormalDuration() { return _normalDuration; }

    public void setNormalDuration(Double normalDuration) { _normalDuration = normalDuration; }

    @IngrainedProperty(name = "penetrating chain memberships", type = "Activity", aggregate = true, editable = false)
	public List<Identifier> getPenetratingChainMemberships() { return _penetratingChainMemberships; }

    public void setPenetratingChainMemberships(List<Identifier> activities) { _penetratingChainMemberships = activities; }

	public Boolean getExecutionStatusFinalized() { return tryGetFlagsetProperty("execution status finalized"); }

    public void setExecutionStatusFinalized(Boolean active) { trySetFlagsetProperty("execution status finalized", active); }

    @IngrainedProperty(name = "buffer contributions", type = "Activity", aggregate = true, editable = false)
	public List<Identifier> getBufferContributions() { return _bufferContributions; }

    public void setBufferContributions(List<Identifier> buffers) { _bufferContributions = buffers; }

    /**
     * Tagged editable and returned as a primitive int, so an unset id reads as the constructor's
     * -1.
     */
    @IngrainedProperty(name = "CMAD ID", type = "Integer", editable=true)
	public int getCmadJobId() { return _cmadId; }

    public void setCmadJobId(int id) { _cmadId = id; }

    @IngrainedProperty(name = "IE work type", type = "Enumeration[dynamic:IE WORK TYPE]")
    public String getIeWorkType() { return _ieWorkType; }

    public void setIeWorkType(String ieWorkType) { _ieWorkType = ieWorkType; }

    @IngrainedProperty(name = "ERM work type", type = "Enumeration[dynamic:ERM WORK TYPE]")
    public String getErmWorkType() { return _ermWorkType; }

    public void setErmWorkType(String ermWorkType) { _ermWorkType = ermWorkType; }

    @IngrainedProperty(name = "shop order notes", type = "IdString")
    public Pair<Integer, String> getSoiNotes() { return _soiNotes; }

    /**
     * A null pair clears the notes; otherwise the pair's first and second values are wrapped in a
     * new IdString and passed to the IdString overload.
     */
    public void setSoiNotes(Pair<Integer, String> soiNotes) { setSoiNotes(soiNotes == null ? null : new IdString(soiNotes.getFirst(), soiNotes.getSecond())); }
    
	public void setSoiNotes(IdString soiNotes) { _soiNotes = soiNotes; }

    @IngrainedProperty(name = "IP notes", type = "IdString")
    public Pair<Integer, String> getIpNotes() { return _ipNotes; }

    /**
     * Same wrapping as setSoiNotes: null stays null, any other pair becomes a new IdString.
     */
    public void setIpNotes(Pair<Integer, String> ipNotes) { setIpNotes(ipNotes == null ? null : new IdString(ipNotes.getFirst(), ipNotes.getSecond())); }
    
	public void setIpNotes(IdString ipNotes) { _ipNotes = ipNotes; }

    @IngrainedProperty(name = "manufacturing work zone", type = "Enumeration[dynamic:MFG WORK ZONE]", aggregate = true)
	public List<String> getManufacturingWorkZone() { return _manufacturingWorkZone; }

    public void setManufacturingWorkZone(List<String> manufacturingWorkZone) { _manufacturingWorkZone = manufacturingWorkZone; }

    @IngrainedProperty(name = "critical milestone", type = "Enumeration[dynamic:CRITICAL MILESTONE]")
    public String getCriticalMilestone() { return _criticalMilestone; }

    public void setCriticalMilestone(String criticalMilestone) { _criticalMilestone = criticalMilestone; }

    @IngrainedProperty(name = "engineering requirements model", type = "String", aggregate = true)
    public List<String> getEngReqModel() { return _engReqModel; }

    public void setEngReqModel(List<String> engReqModel) { _engReqModel = engReqModel; }

    @IngrainedProperty(name = "duration notes", type = "String")
    public String getNotesOnDurations() { return _notesOnDurations; }

    public void setNotesOnDurations(String notesOnDurations) { _notesOnDurations = notesOnDurations; }

    @IngrainedProperty(name = "running median duration", type = "MinuteDuration", editable = true)
    public Double getRunningMedianDuration() { return _runningMedianDuration; }

    public void setRunningMedianDuration(Double runningMedianDuration) { _runningMedianDuration = runningMedianDuration; }

    @IngrainedProperty(name = "template CSWLI", type = "String", editable=false)
	public String getTemplateCSWLI() { return _templateCSWLI; }

    /**
     * Passed through getInternalString, as are the other CSWLI and CSWPI setters.
     */
    public void setTemplateCSWLI(String templateCSWLI) { _templateCSWLI = getInternalString(templateCSWLI); }

    @IngrainedProperty(name = "current CSWLI", type = "String", editable=false)
    public String getCurrentCSWLI() { return _currentCSWLI; }

    public void setCurrentCSWLI(String currentCSWLI) { _currentCSWLI = getInternalString(currentCSWLI); }

    @IngrainedProperty(name = "DELMIA CSWPI", type = "String", editable=false)
    public String getDelmiaCSWPI() { return _delmiaCSWPI; }

    public void setDelmiaCSWPI(String delmiaCSWPI) { _delmiaCSWPI = getInternalString(delmiaCSWPI); }

    @IngrainedProperty(name = "open operations", type = "Integer")
    public Integer getOpenOps() { return _openOps; }

    public void setOpenOps(Integer openOps) { _openOps = openOps; }

    @IngrainedProperty(name = "total operations", type = "Integer")
    public Integer getTotalOps() { return _totalOps; }

    public void setTotalOps(Integer totalOps) { _totalOps = totalOps; }

    @IngrainedProperty(name = "percent complete", type = "Percent", editable=false)
    public Double getPercentComplete() { return _percentComplete; }

    public void setPercentComplete(Double percentComplete) { _percentComplete = percentComplete; }

    @IngrainedProperty(name = "learning percent", type = "Percent", editable=true)
    public Double getLearningPercent() { return _learningPercent; }

    public void setLearningPercent(Double learningPercent) { _learningPercent = learningPercent; }
    
    @IngrainedProperty(name = "duration distribution", type = "ProbabilityDistribution", editable=true)
    public ProbabilityDistribution getDurationDistribution() { return _durationDistribution; }
    
    public void setDurationDistribution(ProbabilityDistribution dist) { _durationDistribution = dist; }

    @IngrainedProperty(name = "barchart entry date", type = "SHAICalendarEntry")
	public ShaiCalendar getBarchartEntryDate() { return _barchartEntryDate; }

    public void setBarchartEntryDate(ShaiCalendar barchartEntryDate) { _barchartEntryDate = barchartEntryDate; }

    @IngrainedProperty(name = "STA min", type = "String")
	public String getStaMin() { return _staMin; }

    public void setStaMin(String staMin) { _staMin = getInternalString(staMin); }

    @IngrainedProperty(name = "STA max", type = "String")
	public String getStaMax() { return _staMax; }

    public void setStaMax(String staMax) { _staMax = getInternalString(staMax); }

    @IngrainedProperty(name = "BL min", type = "String")
	public String getBlMin() { return _blMin; }

    public void setBlMin(String blMin) { _blMin = getInternalString(blMin); }

    @IngrainedProperty(name = "BL max", type = "String")
	public String getBlMax() { return _blMax; }

    public void setBlMax(String blMax) { _blMax = getInternalString(blMax); }

    @IngrainedProperty(name = "WL min", type = "String")
	public String getWlMin() { return _wlMin; }

    public void setWlMin(String wlMin) { _wlMin = getInternalString(wlMin); }

    @IngrainedProperty(name = "WL max", type = "String")
	public String getWlMax() { return _wlMax; }

    public void setWlMax(String wlMax) { _wlMax = getInternalString(wlMax); }

    @IngrainedProperty(name = "delays", type = "DelayInformation", aggregate = true)
	public List<DelayInformation> getDelayInfo() { return _delayInfo; }

    public void setDelayInfo(List<DelayInformation> partData) { _delayInfo = partData; }

    @IngrainedProperty(name = "part offset", type = "Double", editable = false)
	public Double getPartOffset() { return _partOffset; }

	public void setPartOffset(Double partOffset) { _partOffset = partOffset; }

    @IngrainedProperty(name = "Velocity notes", type = "String", aggregate = true, editable = false)
    public List<String> getNotesFromVel() { return _notesFromVel; }

    public void setNotesFromVel(List<String> notesFromVel) { _notesFromVel = notesFromVel; }
    
    @IngrainedProperty(name = "primary job", type = "ActivitySeg")
	public Identifier getSplitAssocPrimary() { return _splitAssocPrimary; }
	
    public void setSplitAssocPrimary(Identifier splitAssocPrimary) { _splitAssocPrimary = splitAssocPrimary; }

    @IngrainedProperty(name = "job segments", type = "ActivitySeg", aggregate = true)
	public List<Identifier> getSplitAssocSegments() { return _splitAssocSegments; }
	
    public void setSplitAssocSegments(List<Identifier> splitAssocSegments) { _splitAssocSegments = splitAssocSegments; }
    
    @IngrainedProperty(name = "parent job", type = "Activity")
    public Identifier getParentJob() { return _parentJob; }

    public void setParentJob(Identifier parentJob) { _parentJob = parentJob; }

    @IngrainedProperty(name = "child job", type = "Activity", aggregate = true)
    public List<Identifier> getChildJob() { return _childJob; }

    public void setChildJob(List<Identifier> childJob) { _childJob = childJob; }

    @IngrainedProperty(name = "causal chain", type = "Activity", aggregate = true)
    public List<Identifier> getCausalChain() { return _causalChain; }

    public void setCausalChain(List<Identifier> causalChain) { _causalChain = causalChain; }

    @IngrainedProperty(name = "preferred resources", type = "Resource", aggregate = true)
    public List<Identifier> getPreferredResources() { return _preferredResources; }

    public void setPreferredResources(List<Identifier> preferredResources) { _preferredResources = preferredResources; }
    
    @IngrainedProperty(name = "locked start date", type = "SHAICalendar", editable = false)
    public ShaiCalendar getLockedStart() { return _lockedStart; }
    public void setLockedStart(ShaiCalendar lockedStart) { _lockedStart = lockedStart; }

    @IngrainedProperty(name = "locked end date", type = "SHAICalendar", editable = false)
    public ShaiCalendar getLockedEnd() { return _lockedEnd; }
    public void setLockedEnd(ShaiCalendar lockedEnd) { _lockedEnd = lockedEnd; }

    @IngrainedProperty(name = "locked resource assignments", type = "ResourceAssignmentList", aggregate = true)
    public List<ResourceAssignment> getLockedResourceAssignments() { return _lockedResourceAssignments; }
    public void setLockedResourceAssignments(List<ResourceAssignment> lockedResourceAssignments) { _lockedResourceAssignments = lockedResourceAssignments; }

    @IngrainedProperty(name = "roundable max", type = "MinuteDuration")
    public Double getMaxRoundableAtEnd() { return _maxRoundableAtEnd; }
    public void setMaxRoundableAtEnd(Double maxRoundableAtEnd) { _maxRoundableAtEnd = maxRoundableAtEnd; }

    @IngrainedProperty(name = "scheduled duration", type = "HourDuration")
    public Double getScheduledDuration() { return _scheduledDuration; }
    public void setScheduledDuration(Double scheduledDuration) { _scheduledDuration = scheduledDuration; }

    /**
     * Reads through getIngrainedPropertyValue and casts the result to Boolean, while the setter
     * writes through trySetFlagsetProperty under the same name.
     */
    public Boolean getIsWorkAssignment() { return (Boolean) getIngrainedPropertyValue("work assignment"); }
    public void setIsWorkAssignment(Boolean isWorkAssignment) { trySetFlagsetProperty("work assignment", isWorkAssignment); }
    
	@IngrainedProperty(name = "deleted compatibilities", type = "Integer", aggregate = true)
	public List<Integer> getDeletedCompatibilities() { return _deletedCompatibilities; }
	public void setDeletedCompatibilities(List<Integer> deletedCompatibilities) { _deletedCompatibilities = deletedCompatibilities; }
    
    @IngrainedProperty(name = "originating model", type = "String", editable=false)
	public String getOriginatingModel() { return _originatingModel; }
	public void setOriginatingModel(String originatingModel) { _originatingModel = getInternalString(originatingModel); }
	
	@IngrainedProperty(name = "including models", type = "String", aggregate=true, editable=false)
	public List<String> getIncludingModels() { return _includingModels; }
	public void setIncludingModels(List<String> includingModels) { _includingModels = includingModels; }

	@IngrainedProperty(name = "supplemental temporal constraints", type = "Calendar", editable = true)
    public Identifier getSupplementalCalendar() { return _supplementalCalendar; }
	public void setSupplementalCalendar(Identifier supplementalCalendar) {
		_supplementalCalendar = supplementalCalendar;
	}
	
	@IngrainedProperty(name = "scheduled labor time", type = "HourDuration", editable = false)
	public Double getSchedLaborTime() { return _schedLaborTime; }
	public void setSchedLaborTime(Double laborHours) { _schedLaborTime = laborHours; }
	
	@IngrainedProperty(name = "delay duration", type = "Duration", editable = false)
	public Double getDelayDuration() { return _delayDur; }
	public void setDelayDuration(Double delayDur) { _delayDur = delayDur; }
	
	/**
	 * Tagged read-only; getOldFormatDuration returns this same field.
	 */
	@IngrainedProperty(name = "duration to schedule", type = "CompletableDuration", editable = false)
	public Double getDurationToSchedule() { return _durToSchedule; }
	public void setDurationToSchedule(Double durToSchedule) { _durToSchedule = durToSchedule; }
	
	@IngrainedProperty(name = "duration to schedule explanation", type = "String")
	public String getDurationToScheduleExpln() { return _durToScheduleExpln; }
	public void setDurationToScheduleExpln(String durToSchedExpln) { _durToScheduleExpln = durToSchedExpln; }
	
	@IngrainedProperty(name = "effectivity", type = "Effectivity", aggregate = true)
	public List<Pair<Integer, Integer>> getEffectivity() { return _effectivity; }
	public void setEffectivity(List<Pair<Integer, Integer>> effectivity) {
		_effectivity = effectivity;
	}
	
	@IngrainedProperty(name = "trimmed duration", type = "MinuteDuration")
	public Double getTrimmedDuration() { return _trimmedDuration; }
	public void setTrimmedDuration(Double trimmedDuration) {
		_trimmedDuration = trimmedDuration;
	}
	
	/**
	 * Read-only, with an HourDuration type; the deviation below uses a type whose name allows
	 * negative values.
	 */
	@IngrainedProperty(name = "calculated actual duration", type = "HourDuration", aggregate = false, editable = false)
	public Double getActualDuration() {return _actualDuration;}
	public void setActualDuration(Double actualDuration) {this._actualDuration = actualDuration;}
	
	@IngrainedProperty(name = "duration deviation", type = "HourDurationNegOk", aggregate=false, editable = false)
	public Double getActualDurationDeviation() {return _actualDurationDeviation;}
	public void setActualDurationDeviation(Double actualDurationDeviation) {this._actualDurationDeviation = actualDurationDeviation;}
	
	@IngrainedProperty(name = "duration deviation code", type = "Enumeration[dynamic:DurationDeviationCode]", aggregate=false)
	public String getActualDurationDeviationCode() {return _actualDurationDeviationCode;}
	public void setActualDurationDeviationCode(String actualDurationDeviationCode) {this._actualDurationDeviationCode = actualDurationDeviationCode;}
	
	@IngrainedProperty(name = "duration deviation comments", type = "LongString", aggregate=false)
	public String getActualDurationDeviationComments() {return _actualDurationDeviationComments;}
	public void setActualDurationDeviationComments(String actualDurationDeviationComments) {this._actualDurationDeviationComments = actualDurationDeviationComments;}

    /**
     * The recipe is not a field of this class: it lives in a FabricationInfo stored as the value
     * of the element property named "fabrication properties".
     */
    @IngrainedProperty(name = "recipe", type = "Recipe", aggregate = false)
    public String getFabricationRecipe() {
        ElementProperty fabricationProperties = get("fabrication properties");
        // Returns null when that property is absent or holds no FabricationInfo, so callers get
        // null for both cases.
        if (fabricationProperties == null) return null;
        // Casts without a check, so the property's value must be a FabricationInfo or null.
        FabricationInfo fabricationInfo = (FabricationInfo) fabricationProperties.getValue();
        if (fabricationInfo == null) return null;
        return fabricationInfo.getRecipe();
    }

    /**
     * Creates the "fabrication properties" property and its FabricationInfo only when needed, and
     * only for a non-null recipe.
     */
    public void setFabricationRecipe(String recipe) {
        ElementProperty fabricationProperties = get("fabrication properties");
        if (fabricationProperties == null) {
        	// Setting null when the property does not exist yet returns early, so clearing a
        	// recipe never adds an empty property.
        	if(recipe == null) return;
            // The new property is added to _element with type "FabricationInfo" and false as the
            // third argument.
            fabricationProperties = _element.addProperty("fabrication properties", "FabricationInfo", false);
        }
        FabricationInfo fabricationInfo = (FabricationInfo) fabricationProperties.getValue();
        if (fabricationInfo == null) {
        	// Same rule one level down: a null recipe does not create a FabricationInfo where none
        	// exists.
        	if(recipe == null) return;
            fabricationInfo = new FabricationInfo();
            fabricationProperties.setValue(fabricationInfo);
        }
        // When the info already exists, a null recipe is stored as null rather than removing the
        // property.
        fabricationInfo.setRecipe(recipe);
    }
    
    /**
     * Tagged read-only and read by name through getIngrainedPropertyValue; "current behind
     * schedule" is also one of the names in BOOL_PROP_NAMES.
     */
    @IngrainedProperty(name = "current behind schedule", type = "Boolean", aggregate = false, editable = false)
    public Boolean getCurrentBehindSchedule() { return (Boolean) getIngrainedPropertyValue("current behind schedule"); }
}
