/*
 * Reads and rewrites saved model objects through nested classes, each named by a @ConvertedClass
 * annotation and each extending its counterpart in FileConverter_v57_v58. Property maps move their
 * data through readExternal and writeExternal. Each calls its superclass first, so inherited
 * fields come first in the stream and each subclass adds its own fields after them. For the
 * activity and job maps, the layout written is not the layout read. Reading copes with several
 * stream shapes: a Boolean marker before optional slack values, a conversion-status string that
 * decides how many trailing fields follow, and try/catch fallbacks for fields a stream may lack.
 * Element classes pick their property map type through createSpecificPropertyMap.
 */
package com.drarator.boeing.filing.filer.conversions;

import com.drarator.aurora.filing.filer.conversions.ConvertedClass;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v57_v58;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.UniformDistribution;
import com.drarator.boeing.model.elements.VariableLaborHelper;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;
import java.util.List;

public class FileConverter_vBoeing1_vBoeing1 extends FileConverter {
	
	/**
	 * Adds no stream fields of its own; its only change to SchedulingObjectModel is the extra step
	 * in manipulateSavedInfo.
	 */
	@ConvertedClass("com.drarator.boeing.model.BoeingObjectModel")
	static class BoeingObjectModel extends com.drarator.aurora.filing.filer.conversions.FileConverter_v57_v58.SchedulingObjectModel {

		private static final long serialVersionUID = 8749636370449309472L;
		
		public BoeingObjectModel() {
		}
		
		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
			// The superclass pass runs first, so its work on _elements is done before any
			// substitute is put in under its own getId() key.
			List<FileConverter_v57_v58.ModelElement> substitutes = new LinkedList<FileConverter_v57_v58.ModelElement>();
			
			// add the new elements to the map
			for (FileConverter_v57_v58.ModelElement substitute : substitutes) {
				_elements.putElement(substitute.getId(), substitute);
			}
		}
		
	}
	
	/**
	 * The BoeingActivityPropertyMap represents properties at the Activity level
	 */
	@ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingActivityPropertyMap")
	public static class BoeingActivityPropertyMap extends com.drarator.aurora.filing.filer.conversions.FileConverter_v57_v58.ActivityPropertyMap {

		protected static final String IS_VELOCITY_AUTH_FLAG_INTERNAL = "BoeingActivityPropertyMap internal 2";
		
		protected static final String IS_DOWNSTREAM_JOB_INTERNAL = "BoeingActivityPropertyMap internal 3";
		
		protected static final String COMPLEX_PROPS_CHANGED_INTERNAL = "BoeingActivityPropertyMap internal 4";
		
		protected static final String IS_UPSTREAM_JOB_INTERNAL = "BoeingActivityPropertyMap internal 5";
		
		/**
		 * A primitive float, moved with writeFloat/readFloat, so unlike the boxed fields it never
		 * goes into the stream as null; a map that was never read holds 0.0.
		 */
		private float _compressedPercent;
		
        /**
         * _flowEsd and _flowLed are the last two objects of this class's part of the stream, in
         * both the read and the written layout.
         */
        public Integer _flowEsd;
		
		public Integer _flowLed;
		
		/**
		 * Only filled when the stream carries the Boolean marker after _slackTime; with an older
		 * layout both stay null.
		 */
		Double _temporalSlackTime;
		Double _directSlackTime;
		
        protected String _id;
        
        protected Double _aggressiveDuration;
        protected Double _safeDuration;
        
        protected List<FileConverter_v57_v58.Identifier> _startDrivers;
        protected List<FileConverter_v57_v58.Identifier> _endDrivers;
        
        protected Integer _flowStartDate;
        protected Integer _flowEndDate;
        
        protected Double _slackTime;
        protected Double _forwardSlackTime;
        protected Double _backwardSlackTime;
        
        protected List<FileConverter_v57_v58.Identifier> _chainPredecessors;
        protected List<FileConverter_v57_v58.Identifier> _chainSuccessors;
        
        protected FileConverter_v57_v58.Pair<Boolean,Double> _interruptible;
        
        protected List<FileConverter_v57_v58.BufferIncursionInfo> _bufferIncursionInfo;
        
        protected List<FileConverter_v57_v58.Exclusivity> _exclusivity;
        
        public FileConverter_v57_v58.ShaiCalendar _baselineStartDate; 
        public FileConverter_v57_v58.ShaiCalendar _baselineEndDate;
        public FileConverter_v57_v58.ShaiCalendar _stableStartDate; 
        public FileConverter_v57_v58.ShaiCalendar _stableEndDate;
        
        /**
         * Declared here, but in this converter these fields are read and written only by
         * BoeingJobPropertyMap's stream methods, not by this class's own.
         */
        public FileConverter_v57_v58.ShaiCalendar _exSysStartDate; 
        public FileConverter_v57_v58.ShaiCalendar _exSysEndDate;
        public Double _schedLaborTime;
        public Double _delayDur;
        public Double _durToSchedule;
        public Double _learningPercent;
        public ProbabilityDistribution _durationDistribution;
        public String _conversionStatus;
        public String _durToScheduleExpln;
        public Double _actualDuration;
        public Double _actualDurationDeviation;
        public String _actualDurationDeviationCode;
        public String _actualDurationDeviationComments;
        
		private static final long serialVersionUID = 4715006304262150788L;

		/**
		 * Writes a layout different from the one readExternal accepts. _ipNumber, _risk,
		 * _scheduleMethod, _userAttributes, _bufferIncursionInfo and _schedOrder are read but not
		 * written. A stream produced here therefore does not line up with this class's
		 * readExternal.
		 */
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			stream.writeFloat(_compressedPercent);
			stream.writeObject(_id);
			stream.writeObject(_aggressiveDuration);
			stream.writeObject(_safeDuration);
			stream.writeObject(_startDrivers);
			stream.writeObject(_endDrivers);
			stream.writeObject(_flowStartDate);
			stream.writeObject(_flowEndDate);
			stream.writeObject(_slackTime);
			// The marker is always written, so the output always holds the temporal and direct
			// slack pair, the shape the newer branch of readExternal expects.
			stream.writeObject(Boolean.TRUE);
			stream.writeObject(_temporalSlackTime);
			stream.writeObject(_directSlackTime);
			stream.writeObject(_forwardSlackTime);
			stream.writeObject(_backwardSlackTime);
			stream.writeObject(_chainPredecessors);
			stream.writeObject(_chainSuccessors);
			stream.writeObject(_interruptible);
			// A null placeholder fills the slot after _interruptible; neither _userAttributes nor
			// _bufferIncursionInfo is written.
			stream.writeObject(null);
			stream.writeObject(_exclusivity);
			stream.writeObject(_baselineStartDate);
			stream.writeObject(_baselineEndDate);
			stream.writeObject(_stableStartDate);
			stream.writeObject(_stableEndDate);
			// No int for _schedOrder is written before _flowEsd, unlike the read side.
			stream.writeObject(_flowEsd);
			stream.writeObject(_flowLed);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			// getClass() reports the runtime class. A job or buffer map therefore prints its own
			// name here as well as in its own readExternal.
			if (DEBUG_CONVERSION) {
				System.out.println("Processing " + getClass().getName());
			}
			// The superclass part must be consumed first; every read below depends on the stream
			// being positioned just after it.
			super.readExternal(stream);
			// Must stay readFloat to match a primitive written with writeFloat; readObject at this
			// point would not see the float.
			this._compressedPercent = stream.readFloat();
			// _ipNumber, _risk and _scheduleMethod are inherited fields, filled from slots placed
			// between this class's own fields.
			this._ipNumber = (String) stream.readObject();
			this._id = (String) stream.readObject();
			this._risk = (Double) stream.readObject();
			this._aggressiveDuration = (Double) stream.readObject();
			this._safeDuration = (Double) stream.readObject();
			this._scheduleMethod = (String) stream.readObject();
			this._startDrivers = (List)stream.readObject();
			this._endDrivers = (List)stream.readObject();
			this._flowStartDate = (Integer) stream.readObject();
			this._flowEndDate = (Integer) stream.readObject();
			this._slackTime = (Double) stream.readObject();
			
			// newer files carry a Boolean marker followed by the temporal and direct slack times
			Object nextObj = stream.readObject();
			// Example. In an older stream the object after _slackTime is the forward slack Double,
			// or null; it fails instanceof and is used directly as _forwardSlackTime. In a newer
			// stream the Boolean is consumed and discarded, two Doubles fill the temporal and
			// direct slack, and only then is forward slack read. The Boolean's value is never
			// checked, so FALSE takes the same path.
			if (nextObj instanceof Boolean) {
				this._temporalSlackTime = (Double)stream.readObject();
				this._directSlackTime = (Double)stream.readObject();
				nextObj = stream.readObject();
			} 
			this._forwardSlackTime = (Double)nextObj;
			this._backwardSlackTime = (Double)stream.readObject();
			this._chainPredecessors = (List)stream.readObject();
			this._chainSuccessors = (List)stream.readObject();
			// The raw casts check only the outer type; list elements and pair members are not
			// checked until they are used.
			this._interruptible = (FileConverter_v57_v58.Pair)stream.readObject();
			this._userAttributes = (List)stream.readObject();
			this._bufferIncursionInfo = (List)stream.readObject();
			this._exclusivity = (List)stream.readObject();
			this._baselineStartDate = (FileConverter_v57_v58.ShaiCalendar) stream.readObject();
			this._baselineEndDate = (FileConverter_v57_v58.ShaiCalendar) stream.readObject();
			this._stableStartDate = (FileConverter_v57_v58.ShaiCalendar) stream.readObject();
			this._stableEndDate = (FileConverter_v57_v58.ShaiCalendar) stream.readObject();
			// _schedOrder is a primitive int between the stable end date and _flowEsd, so readInt,
			// not readObject, must consume it.
			this._schedOrder = stream.readInt();
			this._flowEsd = (Integer) stream.readObject();
			this._flowLed = (Integer) stream.readObject();
			// When reached through a subclass's super.readExternal, this call runs before that
			// subclass's own fields have been read.
			addConvertible(this);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
        
	}
	
	/**
	 * The BoeingJobPropertyMap represents properties at the Job level
	 */
	@ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingJobPropertyMap")
	public static class BoeingJobPropertyMap extends BoeingActivityPropertyMap {

		/**
		 * A primitive long moved with writeLong/readLong; it holds the supplemental flags packed
		 * as bits.
		 */
		public long _supplementalBooleans;
				
		protected String _subAssembly;

		protected Double _offsetBeforeShiftEnd;

		protected Double _offsetBeforeDayEnd;

		public Double _minWorkBeforeShiftEnd;

		protected List<FileConverter_v57_v58.Pair<FileConverter_v57_v58.Identifier, Boolean>> _compatibleActivities;

		protected FileConverter_v57_v58.ShaiCalendar _latestPossibleStart;

		protected String _jobStatus;

		protected String _jobType;

		protected Double _feederBufferImpact;

		protected Double _projectBufferImpact;

		protected Double _predictedProjectIncursion;

		protected Double _predictedFeederIncursion;

		protected Double _taskPriority;

		protected Double _remainingDuration;

		protected Double _durationStandard;

		protected Double _normalDuration;
		
		protected FileConverter_v57_v58.ShaiCalendar _asOfTime;
		
		protected FileConverter_v57_v58.ShaiCalendar _actualStart;
		
		protected FileConverter_v57_v58.ShaiCalendar _actualEnd;
		
		protected List<FileConverter_v57_v58.Identifier> _chainFeeders;
		
		protected List<FileConverter_v57_v58.Identifier> _penetratingChainMemberships;
		
		protected List<FileConverter_v57_v58.Identifier> _bufferContributions;

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			// The superclass writes the full activity layout first; the job fields follow in the
			// order below.
			super.writeExternal(stream);
			
			// Unlike readExternal, no _restrictingResource slot is written between
			// _compatibleActivities and _latestPossibleStart.
			stream.writeObject(_subAssembly);
			stream.writeObject(_offsetBeforeShiftEnd);
			stream.writeObject(_offsetBeforeDayEnd);
			stream.writeObject(_minWorkBeforeShiftEnd);
			stream.writeObject(_compatibleActivities);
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
			// _cmadId is a primitive int and must be written with writeInt, at this exact spot, to
			// match readInt.
			stream.writeInt(_cmadId);
			stream.writeObject(_ieWorkType);
			stream.writeObject(_ermWorkType);
			stream.writeObject(_soiNotes);
			stream.writeObject(_ipNotes);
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
			// Written with writeLong between _scheduledDuration and _causalChain, matching
			// readLong on the read side.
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
			// _conversionStatus and the five objects after it are written every time, whatever
			// _conversionStatus holds, even null.
			stream.writeObject(_conversionStatus);
			stream.writeObject(_durToScheduleExpln);
			stream.writeObject(_actualDuration);
			stream.writeObject(_actualDurationDeviation);
			stream.writeObject(_actualDurationDeviationCode);
			stream.writeObject(_actualDurationDeviationComments);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			if (DEBUG_CONVERSION) {
				System.out.println("Processing " + getClass().getName());
			}
			// Consumes the whole activity-level layout, including its slack marker handling, and
			// runs the activity-level addConvertible.
			super.readExternal(stream);
			
			this._subAssembly = (String) stream.readObject();
			this._offsetBeforeShiftEnd = (Double) stream.readObject();
			this._offsetBeforeDayEnd = (Double) stream.readObject();
			this._minWorkBeforeShiftEnd = (Double) stream.readObject();
			this._compatibleActivities = (List) stream.readObject();
			// _restrictingResource is an inherited field read from the slot between
			// _compatibleActivities and _latestPossibleStart.
			this._restrictingResource = (FileConverter_v57_v58.Identifier) stream.readObject();
			this._latestPossibleStart = (FileConverter_v57_v58.ShaiCalendar) stream.readObject();
			this._jobStatus = (String) stream.readObject();
			this._jobType = (String) stream.readObject();
			this._feederBufferImpact = (Double) stream.readObject();
			this._projectBufferImpact = (Double) stream.readObject();
			this._predictedProjectIncursion = (Double) stream.readObject();
			this._predictedFeederIncursion = (Double) stream.readObject();
			this._taskPriority = (Double) stream.readObject();
			this._remainingDuration = (Double) stream.readObject();
			this._durationStandard = (Double) stream.readObject();
			this._normalDuration = (Double) stream.readObject();
			this._asOfTime = (FileConverter_v57_v58.ShaiCalendar) stream.readObject();
			this._actualStart = (FileConverter_v57_v58.ShaiCalendar) stream.readObject();
			this._actualEnd = (FileConverter_v57_v58.ShaiCalendar) stream.readObject();
			this._chainFeeders = (List) stream.readObject();
			this._penetratingChainMemberships = (List) stream.readObject();
			this._bufferContributions = (List) stream.readObject();
			// Primitive int read with readInt; it always overwrites the -1 default.
			this._cmadId = stream.readInt();
			this._ieWorkType = (String) stream.readObject();
			this._ermWorkType = (String) stream.readObject();
			this._soiNotes = (IdString) stream.readObject();
			this._ipNotes = (IdString) stream.readObject();
			this._manufacturingWorkZone = (List) stream.readObject();
			this._criticalMilestone = (String) stream.readObject();
			this._engReqModel = (List) stream.readObject();
			this._notesOnDurations = (String) stream.readObject();
			this._runningMedianDuration = (Double) stream.readObject();
			this._templateCSWLI = (String) stream.readObject();
			this._currentCSWLI = (String) stream.readObject();
			this._delmiaCSWPI = (String) stream.readObject();
			this._openOps = (Integer) stream.readObject();
			this._totalOps = (Integer) stream.readObject();
			this._percentComplete = (Double) stream.readObject();
			this._barchartEntryDate = (FileConverter_v57_v58.ShaiCalendar) stream.readObject();
			this._staMin = (String) stream.readObject();
			this._staMax = (String) stream.readObject();
			this._blMin = (String) stream.readObject();
			this._blMax = (String) stream.readObject();
			this._wlMin = (String) stream.readObject();
			this._wlMax = (String) stream.readObject();
			this._delayInfo = (List) stream.readObject();
			this._partOffset = (Double) stream.readObject();
			this._notesFromVel = (List) stream.readObject();
			this._splitAssocPrimary = (FileConverter_v57_v58.Identifier) stream.readObject();
			this._splitAssocSegments = (List) stream.readObject();
			this._parentJob = (FileConverter_v57_v58.Identifier) stream.readObject();
			this._childJob = (List) stream.readObject();
			this._lockedStart = (FileConverter_v57_v58.ShaiCalendar) stream.readObject();
			this._lockedEnd = (FileConverter_v57_v58.ShaiCalendar) stream.readObject();
			this._lockedResourceAssignments = (List) stream.readObject();
			this._maxRoundableAtEnd = (Double) stream.readObject();
			this._deletedCompatibilities = (List) stream.readObject();
			this._scheduledDuration = (Double) stream.readObject();
			this._supplementalBooleans = stream.readLong();
			this._causalChain = (List) stream.readObject();
			this._preferredResources = (List) stream.readObject();
			this._originatingModel = (String) stream.readObject();
			this._includingModels = (List) stream.readObject();
			this._supplementalCalendar = (FileConverter_v57_v58.Identifier) stream.readObject();
			this._trimmedDuration = (Double) stream.readObject();
			this._effectivity =  (List) stream.readObject();
			this._laborDuration =  (Double) stream.readObject();
			// The domain setting picks how the tail after _laborDuration is read. For "Boeing",
			// the reads from _exSysStartDate to _durToSchedule are guarded and fall back when they
			// fail. For any other domain those five reads are unguarded. In both branches the
			// reads of learning percent, distribution and conversion status have fallbacks.
			if (ConfigObject.DOMAIN.equals("Boeing")){			
				try {
					this._exSysStartDate =  (FileConverter_v57_v58.ShaiCalendar) stream.readObject();
					this._exSysEndDate =  (FileConverter_v57_v58.ShaiCalendar) stream.readObject();
					this._schedLaborTime =  (Double) stream.readObject();
					this._delayDur =  (Double) stream.readObject();
					this._durToSchedule =  (Double) stream.readObject();
					// If reading _learningPercent or _durationDistribution throws, the
					// distribution becomes a new UniformDistribution. _learningPercent keeps its
					// value if its own read succeeded. The outer catch is not reached, so
					// _durToSchedule keeps the value read just above.
					try{
						this._learningPercent =  (Double) stream.readObject();
						this._durationDistribution = (ProbabilityDistribution) stream.readObject();
					} catch (Exception e) {
						this._durationDistribution = new UniformDistribution();

					}
				}
				catch (Exception e) {
					// Reached only when one of the five reads from _exSysStartDate to
					// _durToSchedule throws. Fields read before the failure keep their values, and
					// _durToSchedule is set to the inherited _duration.
					this._durToSchedule =  this._duration;
				}
				try {
					this._conversionStatus = (String) stream.readObject();
				} catch (Exception e) {
					// A missing or non-String status leaves _conversionStatus null, which skips
					// every read below.
					this._conversionStatus = null;
				}
				// Example. For "Scheduled duration explanation has been added", one more String
				// goes into _durToScheduleExpln. For "actual duration has been added" or
				// "versioning", that String is read and then four more actual-duration objects.
				// Any other non-null status reads nothing further. These reads have no try, so a
				// failure here leaves readExternal with the exception.
				if (_conversionStatus != null) {
					if ("Scheduled duration explanation has been added".equals(_conversionStatus)
							|| "actual duration has been added".equals(_conversionStatus)
							|| "versioning".equals(_conversionStatus)) {
						 this._durToScheduleExpln = (String) stream.readObject();
					}
					if ("actual duration has been added".equals(_conversionStatus)	|| "versioning".equals(_conversionStatus)) {
						this._actualDuration = (Double) stream.readObject();
						this._actualDurationDeviation = (Double) stream.readObject();
						this._actualDurationDeviationCode = (String) stream.readObject();
						this._actualDurationDeviationComments = (String) stream.readObject();
					}
				}	
			} else {
				// Here the five reads from _exSysStartDate to _durToSchedule have no guard, so a
				// stream without them ends readExternal with the exception. _durToSchedule has no
				// fallback to _duration in this branch.
				this._exSysStartDate =  (FileConverter_v57_v58.ShaiCalendar) stream.readObject();
				this._exSysEndDate =  (FileConverter_v57_v58.ShaiCalendar) stream.readObject();
				this._schedLaborTime =  (Double) stream.readObject();
				this._delayDur =  (Double) stream.readObject();
				this._durToSchedule =  (Double) stream.readObject();
				// Same fallback as the domain branch: a failed learning-percent or distribution
				// read leaves a new UniformDistribution in _durationDistribution.
				try{
					this._learningPercent =  (Double) stream.readObject();
					this._durationDistribution = (ProbabilityDistribution) stream.readObject();
				} catch (Exception e) {
					this._durationDistribution = new UniformDistribution();
				}
				try {
					this._conversionStatus = (String) stream.readObject();
				} catch (Exception e) {
					this._conversionStatus = null;
				}
				// Same status-driven tail as above: the status string decides whether zero, one or
				// five more objects are read.
				if (_conversionStatus != null) {
					if ("Scheduled duration explanation has been added".equals(_conversionStatus)
							|| "actual duration has been added".equals(_conversionStatus)
							|| "versioning".equals(_conversionStatus)) {
						 this._durToScheduleExpln = (String) stream.readObject();
					}
					if ("actual duration has been added".equals(_conversionStatus)	|| "versioning".equals(_conversionStatus)) {
						this._actualDuration = (Double) stream.readObject();
						this._actualDurationDeviation = (Double) stream.readObject();
						this._actualDurationDeviationCode = (String) stream.readObject();
						this._actualDurationDeviationComments = (String) stream.readObject();
					}
				}
			}
			
			// Called again now that the job fields are read; the activity-level call already ran
			// inside super.readExternal.
			addConvertible(this);
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
		/**
		 * The -1 default remains only in maps that readExternal never fills, because readInt
		 * always overwrites it.
		 */
		protected int _cmadId = -1;

		public String _ieWorkType;

		public String _ermWorkType;

		/**
		 * IdString pairs an Integer with a String; _soiNotes and _ipNotes are read and written as
		 * whole IdString objects.
		 */
		public IdString _soiNotes;

		public IdString _ipNotes;

		public String _criticalMilestone;

		public List<String> _manufacturingWorkZone;

		public List<String> _engReqModel;

		public String _notesOnDurations;

		public Double _runningMedianDuration;

		public String _templateCSWLI;

		public String _currentCSWLI;

		public String _delmiaCSWPI;

		public Integer _openOps;

		public Integer _totalOps;

		public Double _percentComplete;

		public FileConverter_v57_v58.ShaiCalendar _barchartEntryDate;

		public String _staMin;

		public String _staMax;

		public String _blMin;

		public String _blMax;

		public String _wlMin;

		public String _wlMax;

		public List<FileConverter_v57_v58.DelayInformation> _delayInfo;

		public Double _partOffset;

		public List<String> _notesFromVel;

		public FileConverter_v57_v58.Identifier _splitAssocPrimary;

		public FileConverter_v57_v58.Identifier _splitAssocSecondary;

		public List<FileConverter_v57_v58.Identifier> _splitAssocSegments;

		public FileConverter_v57_v58.Identifier _parentJob;

		public List<FileConverter_v57_v58.Identifier> _childJob;


		public FileConverter_v57_v58.ShaiCalendar _lockedStart;

		public FileConverter_v57_v58.ShaiCalendar _lockedEnd;

		public List<FileConverter_v57_v58.ResourceAssignment> _lockedResourceAssignments;

		public Double _maxRoundableAtEnd;

		public List<Integer> _deletedCompatibilities;

		public Double _scheduledDuration;

		public List<FileConverter_v57_v58.Identifier> _causalChain;

		public List<FileConverter_v57_v58.Identifier> _preferredResources;

		public String _originatingModel;

		public List<String> _includingModels;

		public FileConverter_v57_v58.Identifier _supplementalCalendar;

		public Double _trimmedDuration;

		public List<FileConverter_v57_v58.Pair<Integer, Integer>> _effectivity;

		public Double _laborDuration;

        private static final long serialVersionUID = -8244164706480125216L;

	}
	
	/**
	 * Adds no fields, so its stream layout is exactly that of BoeingActivityPropertyMap.
	 */
	@ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingBufferPropertyMap")
	public static class BoeingBufferPropertyMap extends BoeingActivityPropertyMap {

		private static final long serialVersionUID = -1001591391270787485L;

		public BoeingBufferPropertyMap() {
			super();
		}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			if (DEBUG_CONVERSION) {
				System.out.println("Processing " + getClass().getName());
			}
			super.readExternal(stream);
			// The activity-level readExternal has already called addConvertible for this object
			// before this call.
			addConvertible(this);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
	}
	
	/**
	 * Activity element whose createSpecificPropertyMap decides which property map class it gets;
	 * BoeingJob and BoeingBuffer override that choice.
	 */
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingActivity")
	public static class BoeingActivity extends FileConverter_v57_v58.Activity {

		/**
		 * Supports entity revision control - from Serializable
		 */
		static final long serialVersionUID = -2345485715779232595L;

		public BoeingActivity() {
			super();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		/**
		 * Create an instance of the ActivityPropertyMap for BoeingActivity
		 * 
		 * @return the new instance of the ActivityPropertyMap for BoeingActivity
		 */
		protected FileConverter_v57_v58.PropertyMap createSpecificPropertyMap() {
			return new BoeingActivityPropertyMap();
		}

		protected void transferProperties(FileConverter_v57_v58.PropertyMap newMap) {
			super.transferProperties(newMap);

		}
		
		/**
		 * Returns a boolean indicating whether this element is a Buffer
		 * @return a boolean indicating whether this element is a Buffer
		 */
		protected boolean isBufferEl() {
			Boolean val = false;
			FileConverter_v57_v58.ElementProperty buffProp = _properties.getProperty("is buffer element");
			if (buffProp != null && buffProp.getValue() != null) {
				 val = (Boolean) buffProp.getValue();				
			} 
			return val;
		}
	
	}
	
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingJob")
	public static class BoeingJob extends BoeingActivity  {

		/**
		 * Supports entity revision control - from Serializable
		 */
		static final long serialVersionUID = 6549269334734071605L;

		public BoeingJob() {
			super();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		/**
		 * Create an instance of the ActivityPropertyMap for BoeingJob
		 * 
		 * @return the new instance of the ActivityPropertyMap for BoeingJob
		 */
		protected FileConverter_v57_v58.PropertyMap createSpecificPropertyMap() {
			return new BoeingJobPropertyMap();
		}

		protected void transferProperties(FileConverter_v57_v58.PropertyMap newMap) {
			super.transferProperties(newMap);

		}
		
		/**
		 * Changes a property only if the map already holds one under propName. A missing name is
		 * silently ignored and no property is created. The value's type is not checked here.
		 */
		protected void setProp(String propName, Object value) {
			FileConverter_v57_v58.ElementProperty prop = this._properties.getProperty(propName);
			if (prop!=null) {
				prop.setValue(value);
			}
		}
	
	}
	
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingBuffer")
	public static class BoeingBuffer extends BoeingActivity {

		/**
		 * Supports entity revision control 
		 */
		static final long serialVersionUID = 7325814738021989092L;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		/**
		 * Create an instance of the ActivityPropertyMap for BoeingBuffer
		 * 
		 * @return the new instance of the ActivityPropertyMap for BoeingBuffer
		 */
		protected FileConverter_v57_v58.PropertyMap createSpecificPropertyMap() {
			return new BoeingBufferPropertyMap();
		}

		
		protected void transferProperties(FileConverter_v57_v58.PropertyMap newMap) {
			super.transferProperties(newMap);

		}
	}
	
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingResource")
	public static class BoeingResource extends FileConverter_v57_v58.Resource {

		/**
		 * Supports entity revision control - from Serializable
		 */
		static final long serialVersionUID = 6025206631224603038L;

		/**
		 * Create a BoeingResource
		 */
		public BoeingResource() {
			super();
		}

		/**
		 * {@inheritDoc}
		 */
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		

	}
	
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingResourceRequirement")
	public static class BoeingResourceRequirement extends FileConverter_v57_v58.ResourceRequirement {

		/**
		 * Supports entity revision control - from Serializable
		 */
		private static final long serialVersionUID = -5458769561509883404L;

		/**
		 * Create a BoeingResourceRequirement
		 */
		public BoeingResourceRequirement() {
			super();
		}

		/**
		 * {@inheritDoc}
		 */
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

	}

	@ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingResourceRequirementPropertyMap")
	public static class BoeingResourceRequirementPropertyMap extends FileConverter_v57_v58.ResourceRequirementPropertyMap {

		/**
		 * Supports entity revision control - from Serializable
		 */
		private static final long serialVersionUID = -6499189654791558952L;

		/**
		 * Null when readExternal could not read the trailing object; writeExternal still writes
		 * it, null or not.
		 */
		protected VariableLaborHelper _variableLabor;

		/**
		 * Create a BoeingResourceRequirementPropertyMap
		 */
		public BoeingResourceRequirementPropertyMap() {
			super();
		}

		/**
		 * {@inheritDoc}
		 */
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			// Always written last, after the inherited fields, so the read side finds it at the
			// end of this class's part.
			stream.writeObject(_variableLabor);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			super.readExternal(stream);
			// Any exception while reading this trailing object is swallowed and _variableLabor
			// stays null. A stream that ends before it therefore still loads, and so does one
			// holding an object of another type.
			try {
			this._variableLabor = (VariableLaborHelper) stream.readObject();
			} catch (Exception e) {
				
			}
		}

	}
	
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingResourceSet")
	public static class BoeingResourceSet extends FileConverter_v57_v58.ResourceSet {

		/**
		 * Supports entity revision control - from Serializable
		 */
		static final long serialVersionUID = 4675801951358716534L;

		/**
		 * Create a BoeingResourceSet
		 */
		public BoeingResourceSet() {
			super();
		}

		/**
		 * {@inheritDoc}
		 */
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}


	}
	
	/**
	 * Pairs an Integer with a String; used for the job map's _soiNotes and _ipNotes.
	 */
	@ConvertedClass("com.drarator.boeing.model.elements.properties.IdString")
	public static class IdString extends com.drarator.aurora.filing.filer.conversions.FileConverter_v57_v58.Pair<Integer, String> {

		private static final long serialVersionUID = -3952495054991726332L;
		
	}
	
	/**
	 * Adds an attention counter, a justification text and a type to ConstraintHistory, plus three
	 * trailing stream slots that carry no data.
	 */
	@ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingConstraintHistory")
	public static class BoeingConstraintHistory extends FileConverter_v57_v58.ConstraintHistory {
		
		private static final long serialVersionUID = 6178629561916727405L;
		
		public BoeingConstraintHistory() {
			super();
		}

		/**
		 * Attention counter of this constraint history item
		 */
		protected int _attentionCounter = 0;
		
		/**
		 * The text that a user justified their movement with
		 */
		protected String _justification;

		/**
		 * Constraint type
		 */
		protected String _type;
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			
			// A primitive int first, then the two Strings; readExternal consumes them in this same
			// order.
			out.writeInt(_attentionCounter);
			out.writeObject(_justification);
			out.writeObject(_type);
			// Three null slots are always written. readExternal reads and discards exactly three
			// objects, so both sides must keep this count.
			out.writeObject(null);
			out.writeObject(null);
			out.writeObject(null);
			
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			_attentionCounter = in.readInt();
			_justification = (String)in.readObject();
			_type = (String)in.readObject();
			// The three values are thrown away; they are read only to move the stream past their
			// slots.
			in.readObject();
			in.readObject();
			in.readObject();
		}

	}

}
