/*
 * Defines stream converters for saved scheduling-model objects, each tagged with @ConvertedClass
 * and built on a counterpart type from FileConverter_v58_v58. The property maps serialize their
 * superclass's data first and then their own fields in one fixed order, and readExternal reads
 * them back in that same order before calling addConvertible. The job map extends the activity
 * map, so its stream is the activity section followed by a longer job section, while the buffer
 * map adds nothing. The element classes choose which property map subclass to create, and most
 * manipulateSavedInfo overrides only defer to the base class.
 */
package com.drarator.boeing.filing.filer.conversions;

import com.drarator.aurora.filing.filer.conversions.ConvertedClass;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.Activity;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.ActivityPropertyMap;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.BufferIncursionInfo;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.ConstraintHistory;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.DelayInformation;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.ElementProperty;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.Exclusivity;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.Identifier;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.ModelElement;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.Pair;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.PropertyMap;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.Resource;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.ResourceAssignment;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.ResourceRequirement;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.ResourceRequirementPropertyMap;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.ResourceSet;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.SchedulingObjectModel;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58.ShaiCalendar;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistribution;
import com.drarator.boeing.model.elements.VariableLaborHelper;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;
import java.util.List;

/**
 * Outer holder for the nested converted types; the nested maps use DEBUG_CONVERSION and
 * addConvertible without qualification.
 */
public class FileConverter_vBoeing2_vBoeing2 extends FileConverter
{
	/**
	 * The annotation string gives the fully qualified saved class name that this converter type
	 * stands for.
	 */
	@ConvertedClass("com.drarator.boeing.model.BoeingObjectModel")
	static class BoeingObjectModel extends SchedulingObjectModel
	{
		/**
		 * Java serialization compares this value with the one recorded in the stream, so changing
		 * it stops saved streams of this class from loading.
		 */
		private static final long serialVersionUID = 8749636370449309472L;

        public BoeingObjectModel() { };
       
   
        
        /**
         * Runs the base model's post-load work; nothing is added to the element store here beyond
         * what the loop inserts.
         */
        @Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
			
	    	List<ModelElement> substitutes = new LinkedList<ModelElement>();
					
			for (ModelElement substitute : substitutes)
			{
				_elements.putElement(substitute.getId(), substitute);
			}
		}	

		
	}
	
    /**
     * Activity-level property map; its writeExternal defines the section that the job and buffer
     * maps inherit and continue.
     */
    @ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingActivityPropertyMap")
    public static class BoeingActivityPropertyMap extends ActivityPropertyMap
    {
        protected static final String IS_VELOCITY_AUTH_FLAG_INTERNAL = "BoeingActivityPropertyMap internal 2";
        protected static final String IS_DOWNSTREAM_JOB_INTERNAL = "BoeingActivityPropertyMap internal 3";
        protected static final String COMPLEX_PROPS_CHANGED_INTERNAL = "BoeingActivityPropertyMap internal 4";
        protected static final String IS_UPSTREAM_JOB_INTERNAL = "BoeingActivityPropertyMap internal 5";
        
        /**
         * Written as a raw float, so it takes four bytes of primitive data rather than an object
         * slot and must be read with readFloat at the same position.
         */
        private float _compressedPercent;

        /**
         * A public no-argument constructor lets deserialization create the instance before
         * readExternal fills in its fields.
         */
        public BoeingActivityPropertyMap() { };
        
        /**
         * Written and read as the last two entries of the activity section.
         */
        public Integer _flowEsd;
        public Integer _flowLed;
        
        /**
         * Package-private; these are written right after the constant flag slot, between the plain
         * and forward slack times.
         */
        Double _temporalSlackTime;
        Double _directSlackTime;
        
		protected String _id;
		protected Double _aggressiveDuration;
		protected Double _safeDuration;
		protected List<Identifier> _startDrivers;
		protected List<Identifier> _endDrivers;
		protected Integer _flowStartDate;
		protected Integer _flowEndDate;
		
		protected Double _slackTime;
		protected Double _forwardSlackTime;
		protected Double _backwardSlackTime;
		
		protected List<Identifier> _chainPredecessors;
		protected List<Identifier> _chainSuccessors;
		
		protected Pair<Boolean, Double> _interruptible;
		
		protected List<BufferIncursionInfo> _bufferIncursionInfo;
		protected List<Exclusivity> _exclusivity;
		
		/**
		 * The baseline and stable dates are part of the activity section, but the external-system
		 * dates below are streamed only by the job map.
		 */
		public ShaiCalendar _baselineStartDate;
		public ShaiCalendar _baselineEndDate;

		public ShaiCalendar _stableStartDate;
		public ShaiCalendar _stableEndDate;
		
		public ShaiCalendar _exSysStartDate;
		public ShaiCalendar _exSysEndDate;
        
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
         * The super data comes first, then each field in this exact order; readExternal must
         * mirror every position, and a new field has to be added at the same spot in both methods,
         * or every later read shifts by one slot.
         */
        @Override
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			super.writeExternal(stream);

			stream.writeFloat(_compressedPercent);
			
			stream.writeObject(_aggressiveDuration);
			stream.writeObject(_safeDuration);
			stream.writeObject(_startDrivers);
			stream.writeObject(_endDrivers);
			stream.writeObject(_flowStartDate);
			stream.writeObject(_flowEndDate);
			
			stream.writeObject(_slackTime);
			
			// A constant TRUE fills the slot between the plain slack time and the temporal slack
			// time; the reader discards it, but the slot has to stay for the positions after it to
			// line up.
			stream.writeObject(Boolean.TRUE);
			
			stream.writeObject(_temporalSlackTime);
			stream.writeObject(_directSlackTime);
			
			stream.writeObject(_forwardSlackTime);
			stream.writeObject(_backwardSlackTime);

			stream.writeObject(_chainPredecessors);
			stream.writeObject(_chainSuccessors);

			stream.writeObject(_interruptible);
			// The null still occupies the buffer-incursion slot, so the exclusivity list that
			// follows stays aligned; on read, that field receives whatever the slot holds, which
			// is null for streams written here.
			stream.writeObject(null); // buffer incursion info is not written
			
			stream.writeObject(_exclusivity);

            stream.writeObject(_baselineStartDate);
            stream.writeObject(_baselineEndDate);
            
            stream.writeObject(_stableStartDate);
            stream.writeObject(_stableEndDate);

            stream.writeObject(_flowEsd);
            stream.writeObject(_flowLed);
		}

        /**
         * This reads exactly the entries writeExternal produces, in the same order, and then
         * registers the instance.
         */
        @Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			// getClass returns the runtime type, so when a job map is read this line prints the
			// job map's name twice, once from each level's readExternal.
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + this.getClass().getName());
			
			// The superclass section precedes this class's entries in the stream, so it must be
			// consumed first.
			super.readExternal(stream);
			
			_compressedPercent = stream.readFloat();
			
			// A null slot reads back as null, while a slot holding an object of another type
			// throws ClassCastException.
			_aggressiveDuration = (Double) 	stream.readObject();
			_safeDuration = (Double) 		stream.readObject();
			// The list cast is unchecked, so its element types are only checked when elements are
			// later used as Identifier.
			_startDrivers = (List<Identifier>) 	stream.readObject();
			_endDrivers = (List<Identifier>) 		stream.readObject();
			_flowStartDate = (Integer) 	stream.readObject();
			_flowEndDate = (Integer) 		stream.readObject();
			
			_slackTime = (Double) 		stream.readObject();
			
			// The value is not inspected; any object in this slot is accepted and dropped.
			stream.readObject(); // discard the placeholder flag
			
			_temporalSlackTime = (Double) stream.readObject();
			_directSlackTime = (Double) 	stream.readObject();
			
			
			_forwardSlackTime = (Double) 	stream.readObject();
			_backwardSlackTime = (Double) 	stream.readObject();
			

	    	_chainPredecessors = (List<Identifier>) stream.readObject();
			_chainSuccessors = (List<Identifier>) stream.readObject();
			
			_interruptible = (Pair<Boolean, Double>) stream.readObject();
			_bufferIncursionInfo = (List<BufferIncursionInfo>) stream.readObject();
			
			_exclusivity = (List<Exclusivity>) stream.readObject();
			
            _baselineStartDate = (ShaiCalendar) stream.readObject();
            _baselineEndDate = (ShaiCalendar) stream.readObject();
            
            _stableStartDate = (ShaiCalendar) stream.readObject();
            _stableEndDate = (ShaiCalendar) stream.readObject();

            _flowEsd = (Integer) stream.readObject();
            _flowLed = (Integer) stream.readObject();

			// Registration comes after every field has been read, so the registered instance is
			// fully populated.
			addConvertible(this);
		}
             			
		/**
		 * Defers entirely to the base map's post-load adjustments.
		 */
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}

		
    
    }

  
	/**
	 * Job-level map; its stream is the whole activity section followed by the job fields written
	 * below.
	 */
	@ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingJobPropertyMap")
    public static class BoeingJobPropertyMap extends BoeingActivityPropertyMap
    {
  	    public BoeingJobPropertyMap() { };
  	    
        /**
         * Written as a raw long of eight bytes, placed between the scheduled duration and the
         * causal chain.
         */
        public long _supplementalBooleans;
        
        protected String _subAssembly;
        protected Double _offsetBeforeShiftEnd;
		protected Double _offsetBeforeDayEnd;
        public Double _minWorkBeforeShiftEnd;
        protected List<Pair<Identifier, Boolean>> _compatibleActivities;
        protected ShaiCalendar _latestPossibleStart;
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
        protected ShaiCalendar _asOfTime;
        
        protected ShaiCalendar _actualStart;
        protected ShaiCalendar _actualEnd;
        
        protected List<Identifier> _chainFeeders;
        protected List<Identifier> _penetratingChainMemberships;
        protected List<Identifier> _bufferContributions;

        /**
         * This defaults to -1 on a newly built map, so a map that is written without ever being
         * read stores -1; it is streamed as a raw int.
         */
        protected int _cmadId = -1;
        public String _ieWorkType;
        public String _ermWorkType;
        /**
         * IdString is the Integer-and-String pair type defined further down in this converter.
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
        public Identifier _splitAssocSecondary;
        public List<Identifier> _splitAssocSegments;
        public Identifier _parentJob;
        public List<Identifier> _childJob;
        public ShaiCalendar _lockedStart;
        public ShaiCalendar _lockedEnd;
        public List<ResourceAssignment> _lockedResourceAssignments;
        public Double _maxRoundableAtEnd;
        public List<Integer> _deletedCompatibilities;
        public Double _scheduledDuration;
        public List<Identifier> _causalChain;
        public List<Identifier> _preferredResources;
        public String _originatingModel;
        public List<String> _includingModels;
        public Identifier _supplementalCalendar;
        public Double _trimmedDuration;
        public List<Pair<Integer, Integer>> _effectivity;
        public Double _laborDuration;        
        
        private static final long serialVersionUID = -8244164706480125216L;
        
        /**
         * The activity section is written first through super, then the job fields, then the
         * activity-declared fields that only this class streams.
         */
        @Override
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			super.writeExternal(stream);
			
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
			
			// A primitive int write; the matching readInt must sit at the same position, since
			// reading this slot as an object would misalign the rest.
			stream.writeInt(_cmadId);
			stream.writeObject(_ieWorkType);
			stream.writeObject(_ermWorkType);
			stream.writeObject(_soiNotes);
			stream.writeObject(_ipNotes);
			// The work-zone list precedes the milestone string here, unlike the declaration order;
			// the stream order is what counts, and readExternal follows it.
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
			// A raw long sits among the object slots, so the reader must use readLong at exactly
			// this point.
			stream.writeLong(_supplementalBooleans);
			stream.writeObject(_causalChain);
			stream.writeObject(_preferredResources);
			stream.writeObject(_originatingModel);
			stream.writeObject(_includingModels);
			stream.writeObject(_supplementalCalendar);
			stream.writeObject(_trimmedDuration);
			stream.writeObject(_effectivity);
			stream.writeObject(_laborDuration);

			// These fields are declared on the activity map but written only here, so plain
			// activity and buffer map streams end after the flow dates.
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
         * Mirrors writeExternal entry for entry; super.readExternal consumes the activity section
         * and already registers the instance before the job fields are read.
         */
        @Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + this.getClass().getName());
			
			super.readExternal(stream);
			
			_subAssembly = (String) stream.readObject();
			_offsetBeforeShiftEnd = (Double) 	stream.readObject();
			_offsetBeforeDayEnd = (Double) 		stream.readObject();
			_minWorkBeforeShiftEnd = (Double) 	stream.readObject();
			_compatibleActivities = (List<Pair<Identifier, Boolean>>) 	stream.readObject();
			_latestPossibleStart = (ShaiCalendar) 	stream.readObject();
			_jobStatus = (String) 	stream.readObject();
			_jobType = (String) 	stream.readObject();
			
			_feederBufferImpact = (Double) 	stream.readObject();
			_projectBufferImpact = (Double) stream.readObject();
			
			_predictedProjectIncursion = (Double)	stream.readObject();
			_predictedFeederIncursion = (Double)	stream.readObject();
			
			_taskPriority = (Double) 		stream.readObject();
			_remainingDuration = (Double)	stream.readObject();
			_durationStandard = (Double) 	stream.readObject();
			_normalDuration = (Double) 		stream.readObject();
			_asOfTime = (ShaiCalendar) 		stream.readObject();
			
	        _actualStart = (ShaiCalendar) 	stream.readObject();
            _actualEnd = (ShaiCalendar) 	stream.readObject();

			_chainFeeders = (List<Identifier>) 			stream.readObject();
			_penetratingChainMemberships = (List<Identifier>) 	stream.readObject();
			_bufferContributions = (List<Identifier>) 			stream.readObject();
			
			// The primitive int read pairs with writeInt; if it were swapped for readObject, every
			// following slot would be decoded at the wrong offset.
			_cmadId = stream.readInt();
	        _ieWorkType = (String) stream.readObject();
	        _ermWorkType = (String) stream.readObject();
	        // IdString slots must contain that pair type or null, otherwise the cast fails.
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
		    _barchartEntryDate = (ShaiCalendar) stream.readObject();
		    _staMin = (String) stream.readObject();
		    _staMax = (String) stream.readObject();
		    _blMin = (String) stream.readObject();
		    _blMax = (String) stream.readObject();
		    _wlMin = (String) stream.readObject();
		    _wlMax = (String) stream.readObject();
		    _delayInfo = (List<DelayInformation>) stream.readObject();
		    _partOffset = (Double) stream.readObject();
		    _notesFromVel = (List<String>) stream.readObject();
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
			// The primitive long read pairs with writeLong, between the scheduled duration and the
			// causal chain.
			_supplementalBooleans = stream.readLong();
			_causalChain = (List<Identifier>) stream.readObject();
			_preferredResources = (List<Identifier>) stream.readObject();
			_originatingModel = (String) stream.readObject();
			_includingModels = (List<String>) stream.readObject();
		    _supplementalCalendar = (Identifier) stream.readObject();
		    _trimmedDuration = (Double) stream.readObject();
		    _effectivity = (List<Pair<Integer, Integer>>) stream.readObject();
		    _laborDuration = (Double) stream.readObject();

		    // The activity-level fields from here to the end are filled only when the object is a
		    // job map; in activity and buffer maps they stay null.
		    _exSysStartDate = (ShaiCalendar) stream.readObject();
		    _exSysEndDate = (ShaiCalendar) stream.readObject();
		    
            _schedLaborTime = (Double) stream.readObject();
            _delayDur = (Double) stream.readObject();
            _durToSchedule = (Double) stream.readObject();
            _learningPercent = (Double) stream.readObject();
            _durationDistribution = (ProbabilityDistribution) stream.readObject();

            _conversionStatus = (String) stream.readObject();
            _durToScheduleExpln = (String) stream.readObject();

		    _actualDuration = (Double) stream.readObject();
		    _actualDurationDeviation = (Double) stream.readObject();
		    _actualDurationDeviationCode = (String) stream.readObject();
		    _actualDurationDeviationComments = (String) stream.readObject();

			// Registers the job map once all of its own fields are populated.
			addConvertible(this);
		}
        
        
        /**
         * Defers to the activity map's post-load handling.
         */
        @Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}

    }


	
	/**
	 * The buffer map adds no fields, so its stream is identical to the activity map's; it exists
	 * so that the saved buffer map class name has its own converter type.
	 */
	@ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingBufferPropertyMap")
    public static class BoeingBufferPropertyMap extends BoeingActivityPropertyMap
    {
  	    public BoeingBufferPropertyMap() { };
  	
  	    private static final long serialVersionUID = -1001591391270787485L;
  	    
        @Override
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			super.writeExternal(stream);
		}

        @Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + this.getClass().getName());
			
			// The activity section is the whole payload, so nothing is read after super.
			super.readExternal(stream);
			
			// Registers the buffer map after the inherited section is read.
			addConvertible(this);
		}		
		
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
    }
	
	
/**
 * Activity element converter; createSpecificPropertyMap picks the activity map, and the job and
 * buffer elements below override it to pick their own map types.
 */
@ConvertedClass("com.drarator.boeing.model.elements.BoeingActivity")
public static class BoeingActivity extends Activity
{
	
	static final long serialVersionUID = -2345485715779232595L;
	
	@Override
	public void manipulateSavedInfo()
	{
		super.manipulateSavedInfo();
	}

	/**
	 * Returns a new, empty activity property map on each call; the job and buffer subclasses
	 * return their own map types instead.
	 */
	protected PropertyMap createSpecificPropertyMap() { return new BoeingActivityPropertyMap(); }
	
    /**
     * Delegates to the base transfer unchanged, which leaves a hook for element-specific property
     * copying.
     */
    protected void transferProperties(PropertyMap newMap)
    {
		super.transferProperties(newMap);
    }
	
	/**
	 * Reports whether the "is buffer element" property holds true; a missing property or a null
	 * value gives false.
	 */
	protected boolean isBufferEl()
	{
		ElementProperty buffProp = _properties.getProperty("is buffer element");
		if (buffProp != null  && buffProp.getValue() != null)
			return ((Boolean) buffProp.getValue()).booleanValue();
		else
			return false;
	}	
	
} // BoeingActivity

/**
 * Job element converter; the only change from the activity element is the job property map it
 * creates, plus the setProp helper.
 */
@ConvertedClass("com.drarator.boeing.model.elements.BoeingJob")
public static class BoeingJob extends BoeingActivity
{
	static final long serialVersionUID = 6549269334734071605L;

	public void manipulateSavedInfo()
	{
		super.manipulateSavedInfo();
	}

	/**
	 * Supplies the job map, so a job element's properties carry the full job section.
	 */
	protected PropertyMap createSpecificPropertyMap() { return new BoeingJobPropertyMap(); }
		
    protected void transferProperties(PropertyMap newMap)
    {
		super.transferProperties(newMap);
    }

	/**
	 * Sets the value only on a property that already exists; an unknown name is ignored silently
	 * and no property is created.
	 */
	protected void setProp(String propName, Object value)
	{
		ElementProperty prop = _properties.getProperty(propName);
		
		if (prop != null)
			prop.setValue(value);
	}
	
} // BoeingJob

/**
 * Buffer element converter; it differs from the activity element only in creating the buffer map.
 */
@ConvertedClass("com.drarator.boeing.model.elements.BoeingBuffer")
public static class BoeingBuffer extends BoeingActivity
{
	static final long serialVersionUID = 7325814738021989092L;

	public void manipulateSavedInfo()
	{
		super.manipulateSavedInfo();
	}

	protected PropertyMap createSpecificPropertyMap() { return new BoeingBufferPropertyMap(); }
		
    protected void transferProperties(PropertyMap newMap)
    {
		super.transferProperties(newMap);
    }
	
} // BoeingBuffer

/**
 * Resource converter; it adds no state and defers post-load work to the base resource.
 */
@ConvertedClass("com.drarator.boeing.model.elements.BoeingResource")
public static class BoeingResource extends Resource
{
	static final long serialVersionUID = 6025206631224603038L;
	
	@Override
	public void manipulateSavedInfo()
	{
		super.manipulateSavedInfo();
	}

	
} // BoeingResource

/**
 * Resource-requirement converter with no state of its own; post-load handling is inherited
 * unchanged.
 */
@ConvertedClass("com.drarator.boeing.model.elements.BoeingResourceRequirement")
public static class BoeingResourceRequirement extends ResourceRequirement
{
	private static final long serialVersionUID = -5458769561509883404L;

	@Override
	public void manipulateSavedInfo()
	{
		super.manipulateSavedInfo();
	}

}

/**
 * Requirement property map that appends one variable-labor object after the base map's stream.
 */
@ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingResourceRequirementPropertyMap")
public static class BoeingResourceRequirementPropertyMap extends ResourceRequirementPropertyMap
{
	/**
	 * Streamed as the single entry after the superclass data.
	 */
	protected VariableLaborHelper _variableLabor;
	private static final long serialVersionUID = -6499189654791558952L;
	
	@Override
	public void manipulateSavedInfo()
	{
		super.manipulateSavedInfo();
	}

	
	/**
	 * Super data first, then the variable-labor object, which is the last slot for this map.
	 */
	public void writeExternal(ObjectOutput stream) throws IOException
	{
		super.writeExternal(stream);

		stream.writeObject(_variableLabor);
	}

	/**
	 * Reads the superclass section, then tries to read the trailing variable-labor object.
	 */
	public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	{
		super.readExternal(stream);
		
		try
		{
			// A read or cast failure here is caught, so the field keeps its prior value, which is
			// null on a newly constructed map.
			_variableLabor = 	(VariableLaborHelper) stream.readObject();
		}
		catch (Exception ex)
		{
			// variable labor data that cannot be read is ignored
		}
	}
	
}


/**
 * Resource-set converter that only defers post-load work to the base set.
 */
@ConvertedClass("com.drarator.boeing.model.elements.BoeingResourceSet")
public static class BoeingResourceSet extends ResourceSet
{
	static final long serialVersionUID = 4675801951358716534L;
	
	@Override
	public void manipulateSavedInfo()
	{
		super.manipulateSavedInfo();
	}

	
} // BoeingResourceSet

/**
 * Integer-and-String pair with no added state, used for the two note fields of the job map.
 */
@ConvertedClass("com.drarator.boeing.model.elements.properties.IdString")
public static class IdString extends Pair<Integer, String>
{
	private static final long serialVersionUID = -3952495054991726332L;
} // IdString

/**
 * Constraint-history converter that appends a counter, a justification, a type and three null
 * slots after the base history's stream.
 */
@ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingConstraintHistory")
public static class BoeingConstraintHistory extends ConstraintHistory
{
	private static final long serialVersionUID = 6178629561916727405L;
	
	/**
	 * Written as a raw int immediately after the base data; it starts at 0 on a new instance.
	 */
	protected int _attentionCounter = 0;
	protected String _justification;
	protected String _type;

    /**
     * The order is the counter, the two strings, then three nulls; readExternal relies on this
     * order.
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        super.writeExternal(out);
        
        // The primitive int must be read back with readInt at this exact position.
        out.writeInt(_attentionCounter);
		out.writeObject(_justification);
		out.writeObject(_type);

		// three empty placeholder entries
		out.writeObject(null);
		out.writeObject(null);
		out.writeObject(null);

    }
    
    /**
     * Mirrors writeExternal: the counter, the two strings, then three discarded slots.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        super.readExternal(in);
        
        _attentionCounter = in.readInt();
      	_justification = (String) in.readObject();
      	_type = (String) in.readObject();
        
        // skip the three placeholder entries
        in.readObject();
        // These reads accept and drop whatever the three slots hold, so a stream with non-null
        // values there still loads, without those values.
        in.readObject();
        in.readObject();

    }
	
} // BoeingConstraintHistory


}
