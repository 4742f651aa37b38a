package com.drarator.boeing.filing.filer.conversions;

import com.drarator.aurora.filing.filer.conversions.ConvertedClass;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v57_v57;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.UniformDistribution;
import com.drarator.boeing.model.elements.VariableLaborHelper;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileConverter_vnull_vBoeing1 extends FileConverter {

    /**
     * Every model subclass below shares this manipulateSavedInfo, so changes here apply to the
     * MHI, Honda and NSSF models as well.
     */
    @ConvertedClass("com.drarator.boeing.model.BoeingObjectModel")
    static class BoeingObjectModel extends FileConverter_v57_v57.SchedulingObjectModel {

        /** serialVersionUID */
        private static final long serialVersionUID = 8749636370449309472L;

        /** constructor */
        public BoeingObjectModel() {
        }

        @Override
        public void manipulateSavedInfo() {

            super.manipulateSavedInfo();

            // This list starts empty and nothing is added to it, so the loop below never stores
            // any element.
            List<FileConverter_v57_v57.ModelElement> substitutes = new LinkedList<FileConverter_v57_v57.ModelElement>();
            for (FileConverter_v57_v57.ModelElement substitute : substitutes) {
                _elements.putElement(substitute.getId(), substitute);
            }

        }
    }

    @ConvertedClass("com.drarator.mhi.model.MhiObjectModel")
    public static class MhiObjectModel extends BoeingObjectModel {
        /** serialVersionUID */
        public static final long serialVersionUID = -5695250618309814529L;
    }

    @ConvertedClass("com.drarator.honda.model.HondaObjectModel")
    public static class HondaObjectModel extends BoeingObjectModel {
        /** serialVersionUID */
        public static final long serialVersionUID = -5695250618309814529L;
    }

    @ConvertedClass("com.drarator.nssf.model.NssfObjectModel")
    public static class NssfObjectModel extends BoeingObjectModel {
        /** serialVersionUID */
        public static final long serialVersionUID = -5695250618309814529L;
    }

    /**
     * A map of activity properties.
     */
    @ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingActivityPropertyMap")
    public static class BoeingActivityPropertyMap extends FileConverter_v57_v57.ActivityPropertyMap {
        /**
         * Keys from this constant onward are numbered "internal 2" to "internal 5" and must stay
         * distinct from one another.
         */
        protected static final String IS_VELOCITY_AUTH_FLAG_INTERNAL = "BoeingActivityPropertyMap internal 2";

        /** property indicating the compression percent of an activity */
        private float _compressedPercent;

        /** the IP number */
        protected String _ipNumber;

        protected String _id;

        protected Double _risk;

        protected Double _aggressiveDuration;

        protected Double _safeDuration;

        protected String _scheduleMethod;

        protected List<FileConverter_v57_v57.Identifier> _startDrivers;

        protected List<FileConverter_v57_v57.Identifier> _endDrivers;

        protected Integer _flowStartDate;

        protected Integer _flowEndDate;

        protected Double _slackTime;

        protected Double _forwardSlackTime;

        protected Double _backwardSlackTime;

        protected List<FileConverter_v57_v57.Identifier> _chainPredecessors;

        protected List<FileConverter_v57_v57.Identifier> _chainSuccessors;

        protected FileConverter_v57_v57.Pair<Boolean, Double> _interruptible;

        protected List<FileConverter_v57_v57.Pair<String, String>> _userAttributes;

        protected List<FileConverter_v57_v57.BufferIncursionInfo> _bufferIncursionInfo;

        protected List<FileConverter_v57_v57.Exclusivity> _exclusivity;

        public FileConverter_v57_v57.ShaiCalendar _baselineStartDate;

        public FileConverter_v57_v57.ShaiCalendar _baselineEndDate;

        public FileConverter_v57_v57.ShaiCalendar _stableStartDate;

        public FileConverter_v57_v57.ShaiCalendar _stableEndDate;

        public int _schedOrder;

        public FileConverter_v57_v57.ShaiCalendar _exSysStartDate;

        public FileConverter_v57_v57.ShaiCalendar _exSysEndDate;

        public Double _schedLaborTime;

        public Double _delayDur;

        public Double _durToSchedule;

        public Double _learningPercent;

        public ProbabilityDistribution _durationDistribution;

        /**
         * Slot order here must match readExternal exactly, since the stream carries no field
         * names; a new field must be added at the same position in both methods.
         */
        @Override
        public void writeExternal(final ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
            stream.writeFloat(_compressedPercent);
            stream.writeObject(_ipNumber);
            stream.writeObject(_id);
            stream.writeObject(_risk);
            stream.writeObject(_aggressiveDuration);
            stream.writeObject(_safeDuration);
            stream.writeObject(_scheduleMethod);
            stream.writeObject(_startDrivers);
            stream.writeObject(_endDrivers);
            stream.writeObject(_flowStartDate);
            stream.writeObject(_flowEndDate);
            stream.writeObject(_slackTime);
            // This marker must come immediately before the two newer slack values; readExternal
            // tells old and new layouts apart only by whether this slot holds a Boolean.
            stream.writeObject(Boolean.TRUE); // marker to tell readExternal that there's data
            stream.writeObject(_temporalSlackTime);
            stream.writeObject(_directSlackTime);
            stream.writeObject(_forwardSlackTime);
            stream.writeObject(_backwardSlackTime);
            stream.writeObject(_chainPredecessors);
            stream.writeObject(_chainSuccessors);
            stream.writeObject(_interruptible);
            // Converts only a non-null list that is not Serializable into an ArrayList, and the
            // field itself is replaced, so the map keeps the copy after writing.
            if (_userAttributes != null && !(_userAttributes instanceof Serializable)) {
                // make a serializable copy
                _userAttributes = new ArrayList<FileConverter_v57_v57.Pair<String, String>>(_userAttributes);
            }
            stream.writeObject(_userAttributes);
            // Written as null in the buffer-incursion slot, so a written map rereads with
            // _bufferIncursionInfo set to null even if it held data.
            stream.writeObject(null);
            stream.writeObject(_exclusivity);
            stream.writeObject(_baselineStartDate);
            stream.writeObject(_baselineEndDate);
            stream.writeObject(_stableStartDate);
            stream.writeObject(_stableEndDate);
            stream.writeInt(_schedOrder);
            stream.writeObject(_flowEsd);
            stream.writeObject(_flowLed);
        }

        /**
         * Reads in the same order writeExternal writes, then registers this map so
         * manipulateSavedInfo runs after the whole object graph has loaded.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void readExternal(final ObjectInput stream) throws IOException, ClassNotFoundException {
            if (FileConverter.DEBUG_CONVERSION) {
                System.out.println("Processing " + getClass().getName());
            }

            // The superclass slots come first in the stream, so reading them later would shift
            // every field below.
            super.readExternal(stream); // must be called first
            _compressedPercent = stream.readFloat();
            _ipNumber = (String) stream.readObject();
            _id = (String) stream.readObject();
            _risk = (Double) stream.readObject();
            _aggressiveDuration = (Double) stream.readObject();
            _safeDuration = (Double) stream.readObject();
            _scheduleMethod = (String) stream.readObject();
            _startDrivers = (List<FileConverter_v57_v57.Identifier>) stream.readObject();
            _endDrivers = (List<FileConverter_v57_v57.Identifier>) stream.readObject();
            _flowStartDate = (Integer) stream.readObject();
            _flowEndDate = (Integer) stream.readObject();
            _slackTime = (Double) stream.readObject();
            Object nextObj = stream.readObject();
            // A Boolean here is the marker written by writeExternal; it means two extra slack
            // values follow. Without it, the object just read is already the forward slack time,
            // so it is reused rather than read again.
            if (nextObj instanceof Boolean) {
                // there's newer stuff
                _temporalSlackTime = (Double) stream.readObject();
                _directSlackTime = (Double) stream.readObject();
                nextObj = stream.readObject();
            }
            _forwardSlackTime = (Double) nextObj;
            _backwardSlackTime = (Double) stream.readObject();
            _chainPredecessors = (List<FileConverter_v57_v57.Identifier>) stream.readObject();
            _chainSuccessors = (List<FileConverter_v57_v57.Identifier>) stream.readObject();
            _interruptible = (FileConverter_v57_v57.Pair<Boolean, Double>) stream.readObject();
            _userAttributes = (List<FileConverter_v57_v57.Pair<String, String>>) stream.readObject();
            _bufferIncursionInfo = (List<FileConverter_v57_v57.BufferIncursionInfo>) stream.readObject();
            _exclusivity = (List<FileConverter_v57_v57.Exclusivity>) stream.readObject();
            _baselineStartDate = (FileConverter_v57_v57.ShaiCalendar) stream.readObject();
            _baselineEndDate = (FileConverter_v57_v57.ShaiCalendar) stream.readObject();
            _stableStartDate = (FileConverter_v57_v57.ShaiCalendar) stream.readObject();
            _stableEndDate = (FileConverter_v57_v57.ShaiCalendar) stream.readObject();
            _schedOrder = stream.readInt();
            _flowEsd = (Integer) stream.readObject();
            _flowLed = (Integer) stream.readObject();
            // Registered only after every field is read, so deferred processing sees a complete
            // map.
            FileConverter.addConvertible(this); // to get done later...
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }

        protected static final String IS_DOWNSTREAM_JOB_INTERNAL = "BoeingActivityPropertyMap internal 3";

        protected static final String COMPLEX_PROPS_CHANGED_INTERNAL = "BoeingActivityPropertyMap internal 4";

        public Integer _flowEsd;

        public Integer _flowLed;

        Double _temporalSlackTime;

        Double _directSlackTime;

        public String _conversionStatus;

        public String _durToScheduleExpln;

        public Double _actualDuration;

        public Double _actualDurationDeviation;

        public String _actualDurationDeviationCode;

        public String _actualDurationDeviationComments;

        protected static final String IS_UPSTREAM_JOB_INTERNAL = "BoeingActivityPropertyMap internal 5";

        /** serialVersionUID */
        private static final long serialVersionUID = 4715006304262150788L;
    }

    /** The map of properties for a job */
    @ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingJobPropertyMap")
    public static class BoeingJobPropertyMap extends BoeingActivityPropertyMap {
        /** bitmap of boolean properties not individually handled */
        public long _supplementalBooleans;

        /** the sub-assembly name of a job */
        protected String _subAssembly;

        /** an offset before a shift end when predecessor must be done */
        protected Double _offsetBeforeShiftEnd;

        /** an offset before a day end when a predecessor must be done */
        protected Double _offsetBeforeDayEnd;

        /** the minimum work required before a shift end */
        public Double _minWorkBeforeShiftEnd;

        /** Properties specific to a job that is associated with a "special" resource */
        protected List<FileConverter_v57_v57.Pair<FileConverter_v57_v57.Identifier, Boolean>> _compatibleActivities;

        protected FileConverter_v57_v57.Identifier _restrictingResource;

        protected FileConverter_v57_v57.ShaiCalendar _latestPossibleStart;

        protected String _jobStatus;

        protected String _jobType;

        /** the amount a feeder buffer is impacted by an independent activity */
        protected Double _feederBufferImpact;

        /** the amount a project buffer is impacted by an independent activity */
        protected Double _projectBufferImpact;

        /** the predicted percent of buffer incursion by the project buffer */
        protected Double _predictedProjectIncursion;

        /** the predicted percent of buffer incursion by the feeder buffer */
        protected Double _predictedFeederIncursion;

        /** the value of the "priority" property for Task */
        protected Double _taskPriority;

        /** the remaining duration of work on a job */
        protected Double _remainingDuration;

        /** the extension of DURATION for handling standard jobs updates as of date */
        protected Double _durationStandard;

        /** the duration of a job at requirements */
        protected Double _normalDuration;

        /** the scheduling time of a job */
        protected FileConverter_v57_v57.ShaiCalendar _asOfTime;

        /** the actual start date of an activity on the schedule */
        protected FileConverter_v57_v57.ShaiCalendar _actualStart;

        /** the actual end date of an activity on the schedule */
        protected FileConverter_v57_v57.ShaiCalendar _actualEnd;

        /** an ordered list of the activities that are feeding a chain */
        protected List<FileConverter_v57_v57.Identifier> _chainFeeders;

        /** for buffer display */
        protected List<FileConverter_v57_v57.Identifier> _penetratingChainMemberships;

        /** for buffer display */
        protected List<FileConverter_v57_v57.Identifier> _bufferContributions;

        /** an incrementing ID to uniquely identify each job imported with CMAD */
        protected int _cmadId = -1;

        /** the work type from IE */
        public String _ieWorkType;

        /** the work type from ERM */
        public String _ermWorkType;

        /** SOI notes for IE */
        public IdString _soiNotes;

        /** IP Notes for ERM */
        public IdString _ipNotes;

        /** the IP's critical milestone */
        public String _criticalMilestone;

        /** the IP's Manufacturing Work Zone */
        public List<String> _manufacturingWorkZone;

        /** the IP's Engineering Request Model */
        public List<String> _engReqModel;

        /** Notes on Duration by IE */
        public String _notesOnDurations;

        /** the Running Median Duration used for calculating durations */
        public Double _runningMedianDuration;

        /** the template pertaining to the "standard work line item" in Eiffel */
        public String _templateCSWLI;

        /** the current "standard work line item" in Eiffel */
        public String _currentCSWLI;

        /** the standard work plan identifier in Delmia */
        public String _delmiaCSWPI;

        /** the open CSW operation in Delmia */
        public Integer _openOps;

        /** the total CSW operations in Delmia */
        public Integer _totalOps;

        /** the percent complete of the open CSW operations in Delmia */
        public Double _percentComplete;

        /** the date when this jobs information was added to Aurora */
        public FileConverter_v57_v57.ShaiCalendar _barchartEntryDate;

        /** the minimum staring point in Delmia */
        public String _staMin;

        /** the maximum staring point in Delmia */
        public String _staMax;

        /** the minimum baseline start point in Delmia */
        public String _blMin;

        /** the maximum baseline start point in Delmia */
        public String _blMax;

        /** the minimum forecast start point in Delmia */
        public String _wlMin;

        /** the maximum forecast start point in Delmia */
        public String _wlMax;

        /** delay codes and comments */
        public List<FileConverter_v57_v57.DelayInformation> _delayInfo;

        /** the 'offset' from the start of a part to be used for scheduling purposes -- all predecessor/successor relations take this into account */
        public Double _partOffset;

        /** notes from VEL */
        public List<String> _notesFromVel;

        /** the primary for a split/associate job */
        public FileConverter_v57_v57.Identifier _splitAssocPrimary;

        /** the secondary for a split/associate job */
        public FileConverter_v57_v57.Identifier _splitAssocSecondary;

        /** the segments of a split/associate job */
        public List<FileConverter_v57_v57.Identifier> _splitAssocSegments;

        /** identifier of the parent job */
        public FileConverter_v57_v57.Identifier _parentJob;

        /** identifiers of child activities into which this job was split/associated */
        public List<FileConverter_v57_v57.Identifier> _childJob;

        public FileConverter_v57_v57.ShaiCalendar _lockedStart;

        public FileConverter_v57_v57.ShaiCalendar _lockedEnd;

        public List<FileConverter_v57_v57.ResourceAssignment> _lockedResourceAssignments;

        /** either days or percent, depending on if nominal duration or standard duration are set */
        public Double _maxRoundableAtEnd;

        /**
         * on a Job, the list of the old-style job compatibilities that have been deleted by the user
         */
        public List<Integer> _deletedCompatibilities;

        /** if non-null, the duration _originally_ scheduled as part of a split-associate - used during compressing segments */
        public Double _scheduledDuration;

        /** causal chain membership */
        public List<FileConverter_v57_v57.Identifier> _causalChain;

        /** the preferred resources from a resource set */
        public List<FileConverter_v57_v57.Identifier> _preferredResources;

        /** identifies where a job originated from */
        public String _originatingModel;

        /** lists the models where a view that includes the job came from */
        public List<String> _includingModels;

        public FileConverter_v57_v57.Identifier _supplementalCalendar;

        /** the duration trimmed by the rounding process during compression */
        public Double _trimmedDuration;

        /** a list of the effective serial numbers of a job */
        public List<FileConverter_v57_v57.Pair<Integer, Integer>> _effectivity;

        /** the labor duration associated with a job */
        public Double _laborDuration;

        /**
         * Appends job fields after every activity-map slot; the order must match readExternal
         * exactly, including the long and int primitives at their fixed positions.
         */
        @Override
        public void writeExternal(final ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
            stream.writeObject(_subAssembly);
            stream.writeObject(_offsetBeforeShiftEnd);
            stream.writeObject(_offsetBeforeDayEnd);
            stream.writeObject(_minWorkBeforeShiftEnd);
            stream.writeObject(_compatibleActivities);
            stream.writeObject(_restrictingResource);
            stream.writeObject(_latestPossibleStart);
            stream.writeObject(_jobStatus);
            stream.writeObject(_jobType);
            stream.writeObject(_feederBufferImpact);
            stream.writeObject(_projectBufferImpact);
            stream.writeObject(_predictedProjectIncursion);
            stream.writeObject(_predictedFeederIncursion);
            stream.writeObject(_taskPriority);
            stream.writeObject(_remainingDuration);
            stream.writeObject(_durationStandard);
            stream.writeObject(_normalDuration);
            stream.writeObject(_asOfTime);
            stream.writeObject(_actualStart);
            stream.writeObject(_actualEnd);
            stream.writeObject(_chainFeeders);
            stream.writeObject(_penetratingChainMemberships);
            stream.writeObject(_bufferContributions);
            stream.writeInt(_cmadId);
            stream.writeObject(_ieWorkType);
            stream.writeObject(_ermWorkType);
            stream.writeObject(_soiNotes);
            stream.writeObject(_ipNotes);
            // The work zone is written before the critical milestone, opposite to the field
            // declaration order; readExternal follows this order.
            stream.writeObject(_manufacturingWorkZone);
            stream.writeObject(_criticalMilestone);
            stream.writeObject(_engReqModel);
            stream.writeObject(_notesOnDurations);
            stream.writeObject(_runningMedianDuration);
            stream.writeObject(_templateCSWLI);
            stream.writeObject(_currentCSWLI);
            stream.writeObject(_delmiaCSWPI);
            stream.writeObject(_openOps);
            stream.writeObject(_totalOps);
            stream.writeObject(_percentComplete);
            stream.writeObject(_barchartEntryDate);
            stream.writeObject(_staMin);
            stream.writeObject(_staMax);
            stream.writeObject(_blMin);
            stream.writeObject(_blMax);
            stream.writeObject(_wlMin);
            stream.writeObject(_wlMax);
            stream.writeObject(_delayInfo);
            stream.writeObject(_partOffset);
            stream.writeObject(_notesFromVel);
            // _splitAssocSecondary is not written and readExternal has no slot for it, so it is
            // always null after a reread.
            stream.writeObject(_splitAssocPrimary);
            stream.writeObject(_splitAssocSegments);
            stream.writeObject(_parentJob);
            stream.writeObject(_childJob);
            stream.writeObject(_lockedStart);
            stream.writeObject(_lockedEnd);
            stream.writeObject(_lockedResourceAssignments);
            stream.writeObject(_maxRoundableAtEnd);
            stream.writeObject(_deletedCompatibilities);
            stream.writeObject(_scheduledDuration);
            stream.writeLong(_supplementalBooleans);
            stream.writeObject(_causalChain);
            stream.writeObject(_preferredResources);
            stream.writeObject(_originatingModel);
            stream.writeObject(_includingModels);
            stream.writeObject(_supplementalCalendar);
            stream.writeObject(_trimmedDuration);
            stream.writeObject(_effectivity);
            stream.writeObject(_laborDuration);
            stream.writeObject(_exSysStartDate);
            stream.writeObject(_exSysEndDate);
            stream.writeObject(_schedLaborTime);
            stream.writeObject(_delayDur);
            stream.writeObject(_durToSchedule);
            stream.writeObject(_learningPercent);
            stream.writeObject(_durationDistribution);
            stream.writeObject(_conversionStatus);
            stream.writeObject(_durToScheduleExpln);
            stream.writeObject(_actualDuration);
            stream.writeObject(_actualDurationDeviation);
            stream.writeObject(_actualDurationDeviationCode);
            stream.writeObject(_actualDurationDeviationComments);
        }

        /**
         * Reads job slots after the activity-map slots; the tail after _laborDuration varies by
         * domain and by the conversion status read from the stream.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void readExternal(final ObjectInput stream) throws IOException, ClassNotFoundException {
            if (FileConverter.DEBUG_CONVERSION) {
                System.out.println("Processing " + getClass().getName());
            }

            super.readExternal(stream); // must be called first

            _subAssembly = (String) stream.readObject();
            _offsetBeforeShiftEnd = (Double) stream.readObject();
            _offsetBeforeDayEnd = (Double) stream.readObject();
            _minWorkBeforeShiftEnd = (Double) stream.readObject();
            _compatibleActivities = (List<FileConverter_v57_v57.Pair<FileConverter_v57_v57.Identifier, Boolean>>) stream.readObject();
            _restrictingResource = (FileConverter_v57_v57.Identifier) stream.readObject();
            _latestPossibleStart = (FileConverter_v57_v57.ShaiCalendar) stream.readObject();
            _jobStatus = (String) stream.readObject();
            _jobType = (String) stream.readObject();
            _feederBufferImpact = (Double) stream.readObject();
            _projectBufferImpact = (Double) stream.readObject();
            _predictedProjectIncursion = (Double) stream.readObject();
            _predictedFeederIncursion = (Double) stream.readObject();
            _taskPriority = (Double) stream.readObject();
            _remainingDuration = (Double) stream.readObject();
            _durationStandard = (Double) stream.readObject();
            _normalDuration = (Double) stream.readObject();
            _asOfTime = (FileConverter_v57_v57.ShaiCalendar) stream.readObject();
            _actualStart = (FileConverter_v57_v57.ShaiCalendar) stream.readObject();
            _actualEnd = (FileConverter_v57_v57.ShaiCalendar) stream.readObject();
            _chainFeeders = (List<FileConverter_v57_v57.Identifier>) stream.readObject();
            _penetratingChainMemberships = (List<FileConverter_v57_v57.Identifier>) stream.readObject();
            _bufferContributions = (List<FileConverter_v57_v57.Identifier>) stream.readObject();
            _cmadId = stream.readInt();
            _ieWorkType = (String) stream.readObject();
            _ermWorkType = (String) stream.readObject();
            _soiNotes = (IdString) stream.readObject();
            _ipNotes = (IdString) stream.readObject();
            _manufacturingWorkZone = (List<String>) stream.readObject();
            _criticalMilestone = (String) stream.readObject();
            _engReqModel = (List<String>) stream.readObject();
            _notesOnDurations = (String) stream.readObject();
            _runningMedianDuration = (Double) stream.readObject();
            _templateCSWLI = (String) stream.readObject();
            _currentCSWLI = (String) stream.readObject();
            _delmiaCSWPI = (String) stream.readObject();
            _openOps = (Integer) stream.readObject();
            _totalOps = (Integer) stream.readObject();
            _percentComplete = (Double) stream.readObject();
            _barchartEntryDate = (FileConverter_v57_v57.ShaiCalendar) stream.readObject();
            _staMin = (String) stream.readObject();
            _staMax = (String) stream.readObject();
            _blMin = (String) stream.readObject();
            _blMax = (String) stream.readObject();
            _wlMin = (String) stream.readObject();
            _wlMax = (String) stream.readObject();
            _delayInfo = (List<FileConverter_v57_v57.DelayInformation>) stream.readObject();
            _partOffset = (Double) stream.readObject();
            _notesFromVel = (List<String>) stream.readObject();
            _splitAssocPrimary = (FileConverter_v57_v57.Identifier) stream.readObject();
            _splitAssocSegments = (List<FileConverter_v57_v57.Identifier>) stream.readObject();
            _parentJob = (FileConverter_v57_v57.Identifier) stream.readObject();
            _childJob = (List<FileConverter_v57_v57.Identifier>) stream.readObject();
            _lockedStart = (FileConverter_v57_v57.ShaiCalendar) stream.readObject();
            _lockedEnd = (FileConverter_v57_v57.ShaiCalendar) stream.readObject();
            _lockedResourceAssignments = (List<FileConverter_v57_v57.ResourceAssignment>) stream.readObject();
            _maxRoundableAtEnd = (Double) stream.readObject();
            _deletedCompatibilities = (List<Integer>) stream.readObject();
            _scheduledDuration = (Double) stream.readObject();
            _supplementalBooleans = stream.readLong();
            _causalChain = (List<FileConverter_v57_v57.Identifier>) stream.readObject();
            _preferredResources = (List<FileConverter_v57_v57.Identifier>) stream.readObject();
            _originatingModel = (String) stream.readObject();
            _includingModels = (List<String>) stream.readObject();
            _supplementalCalendar = (FileConverter_v57_v57.Identifier) stream.readObject();
            _trimmedDuration = (Double) stream.readObject();
            _effectivity = (List<FileConverter_v57_v57.Pair<Integer, Integer>>) stream.readObject();
            _laborDuration = (Double) stream.readObject();

            // The Boeing domain wraps the trailing reads in try/catch so shorter streams still
            // load; any other domain reads every slot unguarded and a truncated stream fails the
            // whole object.
            if (ConfigObject.DOMAIN.equals("Boeing")) {
                try {
                    _exSysStartDate = (FileConverter_v57_v57.ShaiCalendar) stream.readObject();
                    _exSysEndDate = (FileConverter_v57_v57.ShaiCalendar) stream.readObject();
                    _schedLaborTime = (Double) stream.readObject();
                    _delayDur = (Double) stream.readObject();
                    _durToSchedule = (Double) stream.readObject();
                    // Start Generic (for both BMS and ExSys):
                    try {
                        // If either generic read fails, a uniform distribution is used so the
                        // duration distribution is never null after this point; _learningPercent
                        // may still be null.
                        _learningPercent = (Double) stream.readObject();
                        _durationDistribution = (ProbabilityDistribution) stream.readObject();
                    } catch (Exception e) {
                        _durationDistribution = new UniformDistribution();
                    }
                    // END Generic:
                } catch (Exception e) {
                    // Any failure in the first five reads falls back to the inherited duration as
                    // the duration to schedule; fields read before the failure keep their values,
                    // and later ones stay null.
                    _durToSchedule = _duration;
                }
                try {
                    // A missing or unreadable status leaves it null, which then skips every later
                    // conditional read.
                    _conversionStatus = (String) stream.readObject();
                } catch (Exception e) {
                    _conversionStatus = null;
                }
                // The conversion status string decides how many trailing slots exist: all three
                // listed values add the explanation slot, and the last two also add four
                // actual-duration slots. writeExternal always writes all of them, so a newly
                // written stream must carry one of the last two values for a reread to line up.
                if (_conversionStatus != null && ("Scheduled duration explanation has been added".equals(_conversionStatus) || "actual duration has been added".equals(_conversionStatus) || "versioning".equals(_conversionStatus))) {
                    _durToScheduleExpln = (String) stream.readObject();

                }
                // Only these two status values carry the actual-duration group, in this fixed
                // order of two doubles followed by two strings.
                if (_conversionStatus != null && ("actual duration has been added".equals(_conversionStatus) || "versioning".equals(_conversionStatus))) {
                    _actualDuration = (Double) stream.readObject();
                    _actualDurationDeviation = (Double) stream.readObject();
                    _actualDurationDeviationCode = (String) stream.readObject();
                    _actualDurationDeviationComments = (String) stream.readObject();
                }
            }
            else {
                // EXSYS Start Date
                _exSysStartDate = (FileConverter_v57_v57.ShaiCalendar) stream.readObject();
                // EXSYS End Date
                _exSysEndDate = (FileConverter_v57_v57.ShaiCalendar) stream.readObject();
                // EXSYS Schedule Labor
                _schedLaborTime = (Double) stream.readObject();
                // EXSYS Delay Duration
                _delayDur = (Double) stream.readObject();
                // EXSYS Duration to Schedule
                _durToSchedule = (Double) stream.readObject();
                // Start Generic (for both BMS and ExSys):
                try {
                    // Same fallback as the Boeing branch: a failed read leaves a uniform
                    // distribution in place.
                    _learningPercent = (Double) stream.readObject();
                    _durationDistribution = (ProbabilityDistribution) stream.readObject();
                } catch (Exception e) {
                    _durationDistribution = new UniformDistribution();
                }
                // END Generic:
                try {
                    _conversionStatus = (String) stream.readObject();
                } catch (Exception e) {
                    _conversionStatus = null;
                }
                if (_conversionStatus != null && ("Scheduled duration explanation has been added".equals(_conversionStatus) || "actual duration has been added".equals(_conversionStatus) || "versioning".equals(_conversionStatus))) {
                    _durToScheduleExpln = (String) stream.readObject();

                }
                if (_conversionStatus != null && ("actual duration has been added".equals(_conversionStatus) || "versioning".equals(_conversionStatus))) {
                    _actualDuration = (Double) stream.readObject();
                    _actualDurationDeviation = (Double) stream.readObject();
                    _actualDurationDeviationCode = (String) stream.readObject();
                    _actualDurationDeviationComments = (String) stream.readObject();
                }
            }

            // Registered once, after both domain branches, so deferred processing runs whichever
            // layout was read.
            FileConverter.addConvertible(this); // to get done later...
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }

        /** serialVersionUID */
        private static final long serialVersionUID = -8244164706480125216L;
    }

    /** The map of properties for a buffer */
    @ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingBufferPropertyMap")
    public static class BoeingBufferPropertyMap extends BoeingActivityPropertyMap {

        @Override
        @SuppressWarnings("unchecked")
        public void writeExternal(final ObjectOutput stream) throws IOException {

            // No buffer-specific slots exist; the stream layout is exactly the activity map's.
            super.writeExternal(stream);
        }

        @Override
        public void readExternal(final ObjectInput stream) throws IOException, ClassNotFoundException {
            if (FileConverter.DEBUG_CONVERSION) {
                System.out.println("Processing " + getClass().getName());
            }

            // The superclass already registers this map; this second registration happens only
            // after that call returns.
            super.readExternal(stream); // must be called first
            FileConverter.addConvertible(this); // to get done later...
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }

        /** serialVersionUID */
        private static final long serialVersionUID = -1001591391270787485L;
    }

    /** a Boeing activity element */
    @ConvertedClass("com.drarator.boeing.model.elements.BoeingActivity")
    public static class BoeingActivity extends FileConverter_v57_v57.Activity {

        static final long serialVersionUID = -2345485715779232595L;

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }

        /**
         * Create a property map which extends this Element.
         * @return an appropriate PropertyMap
         */
        @Override
        protected FileConverter_v57_v57.PropertyMap createSpecificPropertyMap() {
            return new BoeingActivityPropertyMap();
        }

        /**
         * Transfer the properties of this element into a new PropertyMap. This method must call its super method.
         * @param newMap the PropertyMap to which this object's properties should be transferred
         */
        @Override
        protected void transferProperties(final FileConverter_v57_v57.PropertyMap newMap) {
            super.transferProperties(newMap);
        }

        /**
         * Treats a missing property or a null value as not a buffer; a non-Boolean value makes the
         * cast throw.
         */
        protected boolean isBufferEl() {
            final FileConverter_v57_v57.ElementProperty buffProp = _properties.getProperty("is buffer element");
            boolean isBuffer = false;
            if (buffProp != null && buffProp.getValue() != null) {
                isBuffer = (Boolean) buffProp.getValue();
            }
            return isBuffer;
        }
    }

    /** a Boeing job element */
    @ConvertedClass("com.drarator.boeing.model.elements.BoeingJob")
    public static class BoeingJob extends BoeingActivity {

        static final long serialVersionUID = 6549269334734071605L;

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }

        /**
         * Create a property map which extends this Element.
         * @return an appropriate PropertyMap
         */
        @Override
        protected FileConverter_v57_v57.PropertyMap createSpecificPropertyMap() {
            return new BoeingJobPropertyMap();
        }

        /**
         * Transfer the properties of this element into a new PropertyMap. This method must call its super method.
         * @param newMap the PropertyMap to which this object's properties should be transferred
         */
        @Override
        protected void transferProperties(final FileConverter_v57_v57.PropertyMap newMap) {
            super.transferProperties(newMap);
        }

        /**
         * Does nothing if the element has no property with this name; it never creates one.
         */
        protected void setProp(final String propName, final Object value) {
            final FileConverter_v57_v57.ElementProperty prop = _properties.getProperty(propName);

            if (prop != null) {
                prop.setValue(value);
            }

        }

    }

    /** a Boeing buffer element */
    @ConvertedClass("com.drarator.boeing.model.elements.BoeingBuffer")
    public static class BoeingBuffer extends BoeingActivity {

        static final long serialVersionUID = 7325814738021989092L;

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }

        /**
         * Create a property map which extends this Element.
         * @return an appropriate PropertyMap
         */
        @Override
        protected FileConverter_v57_v57.PropertyMap createSpecificPropertyMap() {
            return new BoeingBufferPropertyMap();
        }

        /**
         * Transfer the properties of this element into a new PropertyMap. This method must call its super method.
         * @param newMap the PropertyMap to which this object's properties should be transferred
         */
        @Override
        protected void transferProperties(final FileConverter_v57_v57.PropertyMap newMap) {
            super.transferProperties(newMap);
        }

    }

    @ConvertedClass("com.drarator.boeing.model.elements.BoeingResource")
    public static class BoeingResource extends FileConverter_v57_v57.Resource {

        static final long serialVersionUID = 6025206631224603038L;

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }
    }

    @ConvertedClass("com.drarator.boeing.model.elements.BoeingResourceRequirement")
    public static class BoeingResourceRequirement extends FileConverter_v57_v57.ResourceRequirement {

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }

        /** serialVersionUID */
        private static final long serialVersionUID = -5458769561509883404L;
    }

    /**
     * extension of ResourceRequirementPropertyMap to include labor-driven scheduling
     */
    @ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingResourceRequirementPropertyMap")
    public static class BoeingResourceRequirementPropertyMap extends FileConverter_v57_v57.ResourceRequirementPropertyMap {

        protected VariableLaborHelper _variableLabor;

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }

        @Override
        public void writeExternal(final ObjectOutput stream) throws IOException {
            super.writeExternal(stream); // must be called first
            stream.writeObject(_variableLabor);
        }

        /**
         * A missing or unreadable labor helper leaves _variableLabor null and no error reaches the
         * caller; this slot must remain last for the tolerance to work.
         */
        @Override
        public void readExternal(final ObjectInput stream) throws IOException, ClassNotFoundException {
            // The superclass slots precede the helper slot in the stream.
            super.readExternal(stream); // must be called first
            try {
                _variableLabor = (VariableLaborHelper) stream.readObject();
            } catch (final Exception e) {
                // ignored
            }
        }

        /** serialVersionUID */
        private static final long serialVersionUID = -6499189654791558952L;
    }

    /**
     * A Boeing set of resources and/or other sets.
     */
    @ConvertedClass("com.drarator.boeing.model.elements.BoeingResourceSet")
    public static class BoeingResourceSet extends FileConverter_v57_v57.ResourceSet {

        static final long serialVersionUID = 4675801951358716534L;

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }
    }

    /** an integer id paired with a string */
    @ConvertedClass("com.drarator.boeing.model.elements.properties.IdString")
    public static class IdString extends FileConverter_v57_v57.Pair<Integer, String> {
        /** serialVersionUID */
        private static final long serialVersionUID = -3952495054991726332L;
    }

    /**
     * The Boeing Job Constraint History.
     */
    @ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingConstraintHistory")
    public static class BoeingConstraintHistory extends FileConverter_v57_v57.ConstraintHistory {

        /** The version id */
        private static final long serialVersionUID = 6178629561916727405L;

        /** count of changes not account for in Job Update */
        protected int _attentionCounter = 0;

        /** a justification to associate with a constraint history item */
        protected String _justification;

        protected String _type; // determines which type of subclass to which this should get realized

        @Override
        public void writeExternal(final ObjectOutput out) throws IOException {
            super.writeExternal(out); // must be called first
            out.writeInt(_attentionCounter);
            out.writeObject(_justification);
            out.writeObject(_type);
            // unused placeholder slots
            out.writeObject(null);
            out.writeObject(null);
            out.writeObject(null);
        }

        @Override
        public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in); // must be called first
            _attentionCounter = in.readInt();
            _justification = (String) in.readObject();
            _type = (String) in.readObject();
            // skip unused placeholder slots
            in.readObject();
            in.readObject();
            in.readObject();
        }

    }

    /** an ACTIVITY kind of element for NSSF */
    @ConvertedClass("com.drarator.nssf.model.elements.NssfActivity")
    public static class NssfActivity extends BoeingJob {

        /** serialVersionUID */
        static final long serialVersionUID = 6380232723473498362L;
    }

    @ConvertedClass("com.drarator.nssf.model.elements.NssfFlow")
    @SuppressWarnings("unused")
    public static class NssfFlow extends FileConverter_v57_v57.BoeingFlow {

        /** serialVersionUID */
        private static final long serialVersionUID = -1L;
    }

    /** a resource for NSSF */
    @ConvertedClass("com.drarator.nssf.model.elements.NssfResource")
    public static class NssfResource extends BoeingResource {

        /** serialVersionUID */
        private static final long serialVersionUID = -1L;
    }

    /** a global info element for NSSF */
    @ConvertedClass("com.drarator.nssf.model.elements.NssfGlobalInfoElement")
    public static class NssfGlobalInfoElement extends FileConverter_v57_v57.BoeingGlobalInfoElement {

        /** serialVersionUID */
        public static final long serialVersionUID = 5186473681209857046L;
    }

    /** The map of properties for a job */
    @ConvertedClass("com.drarator.nssf.model.elements.properties.NssfActivityPropertyMap")
    public static class NssfActivityPropertyMap extends BoeingJobPropertyMap {
        /** the percent complete of the project that feeds this activity */
        private Double _projectPercentComplete;

        /** the color of incursion of the project that feeds this activity */
        private String _projectIncursionColor;

        /** the percent complete of the feeder that feeds this activity */
        private Double _feederPercentComplete;

        /** the color of incursion of the feeder that feeds this activity */
        private String _feederIncursionColor;

        /**
         * NSSF fields follow all job slots, so they are written only after the full job layout,
         * including every domain tail slot.
         */
        @Override
        @SuppressWarnings("unused")
        public void writeExternal(final ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(_projectPercentComplete);
            out.writeObject(_projectIncursionColor);
            out.writeObject(_feederPercentComplete);
            out.writeObject(_feederIncursionColor);
        }

        /**
         * Runs after the job readExternal, so these four reads assume that method consumed exactly
         * the slots the writer produced.
         */
        @Override
        @SuppressWarnings("unused")
        public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            _projectPercentComplete = (Double) in.readObject();
            _projectIncursionColor = (String) in.readObject();
            _feederPercentComplete = (Double) in.readObject();
            _feederIncursionColor = (String) in.readObject();
        }
        /** serialVersionUID */
        private static final long serialVersionUID = 4715006304262150788L;
    }

    /** an ACTIVITY kind of element for HONDA */
    @ConvertedClass("com.drarator.honda.model.elements.HondaActivity")
    public static class HondaActivity extends BoeingJob {

        /** serialVersionUID */
        static final long serialVersionUID = 6380232723473498362L;
    }

    @ConvertedClass("com.drarator.honda.model.elements.HondaFlow")
    public static class HondaFlow extends FileConverter_v57_v57.BoeingFlow {

        /** serialVersionUID */
        static final long serialVersionUID = -1L;
    }

    /** a resource for HONDA */
    @ConvertedClass("com.drarator.honda.model.elements.HondaResource")
    public static class HondaResource extends BoeingResource {

        /** serialVersionUID */
        static final long serialVersionUID = -1L;
    }

    /** a global info element for HONDA */
    @ConvertedClass("com.drarator.honda.model.elements.HondaGlobalInfoElement")
    public static class HondaGlobalInfoElement extends FileConverter_v57_v57.BoeingGlobalInfoElement {

        /** serialVersionUID */
        static final long serialVersionUID = 5186473681209857046L;
    }

    /** a honda-specific resource set */
    @ConvertedClass("com.drarator.honda.model.elements.HondaResourceSet")
    public static class HondaResourceSet extends BoeingResourceSet {

        /** serialVersionUID */
        static final long serialVersionUID = -4596569350451198065L;
    }

    /** The map of properties for a job */
    @ConvertedClass("com.drarator.honda.model.elements.properties.HondaActivityPropertyMap")
    public static class HondaActivityPropertyMap extends BoeingJobPropertyMap {

        /** serialVersionUID */
        static final long serialVersionUID = 4715006304262150788L;
    }
}
