/*
 * Defines reader shims that stand in for saved model, element, property-map, resource and
 * constraint-history classes during file conversion. Each shim is tied to a class name through
 * @ConvertedClass and built on the matching shim in FileConverter_v58_v58. Property maps read and
 * write their fields in a fixed order through readExternal and writeExternal, and each subclass
 * delegates to its parent first, so the parent's fields always lead the stream. Element shims
 * choose which property map to build through createSpecificPropertyMap, and the property-map
 * readers call addConvertible once their fields are read. manipulateSavedInfo is the post-read
 * hook, and every override here calls the parent's version first.
 */
package com.drarator.boeing.filing.filer.conversions;

import com.drarator.aurora.filing.filer.conversions.ConvertedClass;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.filing.filer.conversions.FileConverter_v58_v58;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistribution;
import com.drarator.boeing.model.elements.VariableLaborHelper;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the shims as static nested classes; the outer class adds no state or methods of its own.
 */
@SuppressWarnings("serial")
public class FileConverter_vBoeing1_vBoeing2 extends FileConverter
{
/////////////////////////////
/////////////////////////////////////////////////////////////////////////////
//reader shims bridging old and new classes....;
/////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("nls")
	@ConvertedClass("com.drarator.boeing.model.BoeingObjectModel")
	static class BoeingObjectModel extends FileConverter_v58_v58.SchedulingObjectModel
	{
		/**
		 * Fixed stream version id; Java serialization rejects a stream whose class descriptor
		 * carries a different id, so changing this number breaks reading.
		 */
		private static final long serialVersionUID = 8749636370449309472L;
		public BoeingObjectModel()
		{
			super();
		}
		//we must override post-read manipulation
		//now if we need to do something
		@Override
		public void manipulateSavedInfo()
		{
			// The parent's post-read work runs before any substitute is written into _elements.
			super.manipulateSavedInfo();
			//work on the elements
			List<FileConverter_v58_v58.ModelElement> substitutes = new LinkedList<>();
			// Each substitute is stored in _elements under the key returned by its own getId().
			for(FileConverter_v58_v58.ModelElement substitute : substitutes)
			{
				_elements.putElement(substitute.getId(), substitute);
			}
		}
	};
	/**
	 * Activity property map: reads its fields after the parent map's data and writes them back in
	 * a fixed order; the job and buffer maps extend it and append their data after it.
	 */
	@SuppressWarnings("nls")
	@ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingActivityPropertyMap")
	public static class BoeingActivityPropertyMap extends FileConverter_v58_v58.ActivityPropertyMap
	{
		protected static final String IS_VELOCITY_AUTH_FLAG_INTERNAL = "BoeingActivityPropertyMap internal 2";
		protected static final String IS_DOWNSTREAM_JOB_INTERNAL = "BoeingActivityPropertyMap internal 3";
		protected static final String COMPLEX_PROPS_CHANGED_INTERNAL = "BoeingActivityPropertyMap internal 4";
		protected static final String IS_UPSTREAM_JOB_INTERNAL = "BoeingActivityPropertyMap internal 5";
		/**
		 * A primitive float, so it is written with writeFloat and read with readFloat rather than
		 * as an object; it is the first value after the parent's data.
		 */
		private float _compressedPercent;
		/**
		 * These two values are the last slots of this map's block, after the four calendar fields.
		 */
		public Integer _flowEsd;
		public Integer _flowLed;
		Double _temporalSlackTime;
		Double _directSlackTime;
		protected String _id;
		protected Double _aggressiveDuration;
		protected Double _safeDuration;
		protected List<FileConverter_v58_v58.Identifier> _startDrivers;
		protected List<FileConverter_v58_v58.Identifier> _endDrivers;
		protected Integer _flowStartDate;
		protected Integer _flowEndDate;
		protected Double _slackTime;
		protected Double _forwardSlackTime;
		protected Double _backwardSlackTime;
		protected List<FileConverter_v58_v58.Identifier> _chainPredecessors;
		protected List<FileConverter_v58_v58.Identifier> _chainSuccessors;
		/**
		 * A flag and a value travel together as a single Pair object in one slot.
		 */
		protected FileConverter_v58_v58.Pair<Boolean,Double> _interruptible;
		/**
		 * Filled on read, but writeExternal puts null into its slot instead of this list.
		 */
		protected List<FileConverter_v58_v58.BufferIncursionInfo> _bufferIncursionInfo;
		protected List<FileConverter_v58_v58.Exclusivity> _exclusivity;
		/**
		 * The baseline and stable pairs belong to this map's block; the exSys pair is declared
		 * here but is written only by the job map, after the job map's own fields.
		 */
		public FileConverter_v58_v58.ShaiCalendar _baselineStartDate;
		public FileConverter_v58_v58.ShaiCalendar _baselineEndDate;
		public FileConverter_v58_v58.ShaiCalendar _stableStartDate;
		public FileConverter_v58_v58.ShaiCalendar _stableEndDate;
		public FileConverter_v58_v58.ShaiCalendar _exSysStartDate;
		public FileConverter_v58_v58.ShaiCalendar _exSysEndDate;
		/**
		 * These fields and the actual-duration group below are serialized only by the job map's
		 * methods; this map's own read and write never touch them, so a buffer map does not carry
		 * them.
		 */
		public Double _schedLaborTime;
		public Double _delayDur;
		public Double _durToSchedule;
		public Double _learningPercent;
		public ProbabilityDistribution _durationDistribution;
		public String _conversionStatus;
		public String _durToScheduleExpln;
		/////////////////////////////////////////////////////////////
		//		actual duration info
		/////////////////////////////////////////////////////////////
		public Double _actualDuration;
		public Double _actualDurationDeviation;
		public String _actualDurationDeviationCode;
		public String _actualDurationDeviationComments;
		/**
		 * A public no-argument constructor is needed because externalized objects are created
		 * empty first and then filled by readExternal.
		 */
		public BoeingActivityPropertyMap()
		{
			super();
		}
		private static final long serialVersionUID = 4715006304262150788L;
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			// The parent's fields go first; the order of the writes below sets the layout that
			// every reader must follow exactly.
			super.writeExternal(stream);
			stream.writeFloat(_compressedPercent);
			stream.writeObject(_aggressiveDuration);
			stream.writeObject(_safeDuration);
			stream.writeObject(_startDrivers);
			stream.writeObject(_endDrivers);
			stream.writeObject(_flowStartDate);
			stream.writeObject(_flowEndDate);
			stream.writeObject(_slackTime);
			// Keeps the retired boolean slot filled with TRUE so that later fields stay at the
			// positions readers expect; readExternal reads this value and discards it.
			stream.writeObject(Boolean.TRUE);
			stream.writeObject(_temporalSlackTime);
			stream.writeObject(_directSlackTime);
			stream.writeObject(_forwardSlackTime);
			stream.writeObject(_backwardSlackTime);
			stream.writeObject(_chainPredecessors);
			stream.writeObject(_chainSuccessors);
			stream.writeObject(_interruptible);
			// A null fills the buffer-incursion slot between _interruptible and _exclusivity, so
			// the reader still finds the exclusivity list where it expects it.
			stream.writeObject(null);
			stream.writeObject(_exclusivity);
			stream.writeObject(_baselineStartDate);
			stream.writeObject(_baselineEndDate);
			stream.writeObject(_stableStartDate);
			stream.writeObject(_stableEndDate);
			stream.writeObject(_flowEsd);
			stream.writeObject(_flowLed);
		}
		@SuppressWarnings({"nls", "unchecked"})
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			// The trace prints the runtime class name, so a job or buffer map reports its own
			// class even though this method is inherited.
			if (FileConverter.DEBUG_CONVERSION)System.out.println("Processing "+getClass().getName());
			// The parent map's read must consume exactly its own slots before this map's first
			// value, the float, can be read.
			super.readExternal(stream);
			// Every read must match the writer's type and position. A primitive float comes first,
			// then objects cast to their field types. A wrong cast throws ClassCastException, and
			// a stream that ends early throws an IOException.
			_compressedPercent = stream.readFloat();
			_id = (String)stream.readObject();
			_aggressiveDuration = (Double)stream.readObject();
			_safeDuration = (Double)stream.readObject();
			// Generic list casts are unchecked: only the raw List type is tested here, so elements
			// of the wrong type fail later, when they are used.
			_startDrivers = (List<FileConverter_v58_v58.Identifier>)stream.readObject();
			_endDrivers = (List<FileConverter_v58_v58.Identifier>)stream.readObject();
			_flowStartDate = (Integer)stream.readObject();
			_flowEndDate = (Integer)stream.readObject();
			_slackTime = (Double)stream.readObject();
			/////////////////////////
			//this was a boolean
			////////////////////////
			stream.readObject();
			_temporalSlackTime = (Double)stream.readObject(); 
			_directSlackTime = (Double)stream.readObject();   
			_forwardSlackTime = (Double)stream.readObject();
			_backwardSlackTime = (Double)stream.readObject();
			_chainPredecessors = (List<FileConverter_v58_v58.Identifier>)stream.readObject();
			_chainSuccessors = (List<FileConverter_v58_v58.Identifier>)stream.readObject();
			_interruptible = (FileConverter_v58_v58.Pair<Boolean,Double>)stream.readObject();
			_bufferIncursionInfo = (List<FileConverter_v58_v58.BufferIncursionInfo>)stream.readObject();
			_exclusivity = (List<FileConverter_v58_v58.Exclusivity>)stream.readObject();

			_baselineStartDate = (FileConverter_v58_v58.ShaiCalendar)stream.readObject();
			_baselineEndDate = (FileConverter_v58_v58.ShaiCalendar)stream.readObject();
			_stableStartDate = (FileConverter_v58_v58.ShaiCalendar)stream.readObject();
			_stableEndDate = (FileConverter_v58_v58.ShaiCalendar)stream.readObject();
			_flowEsd = (Integer)stream.readObject();
			_flowLed = (Integer)stream.readObject();
			// Registration happens only after every field has been read; an exception thrown
			// earlier leaves this map unregistered.
			addConvertible(this);
		}
		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
	};
	/**
	 * Job property map: appends a long run of job fields after the activity map's data, including
	 * several fields that the activity map declares but does not serialize itself.
	 */
	@SuppressWarnings("nls")
	@ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingJobPropertyMap")
	public static class BoeingJobPropertyMap extends BoeingActivityPropertyMap
	{
		/**
		 * A primitive long, written with writeLong and read with readLong; its slot sits between
		 * _scheduledDuration and _causalChain.
		 */
		public long _supplementalBooleans;
		protected String _subAssembly;
		protected Double _offsetBeforeShiftEnd;
		protected Double _offsetBeforeDayEnd;
		public Double _minWorkBeforeShiftEnd;
		protected List<FileConverter_v58_v58.Pair<FileConverter_v58_v58.Identifier,Boolean>> _compatibleActivities;
		protected FileConverter_v58_v58.ShaiCalendar _latestPossibleStart;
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
		protected FileConverter_v58_v58.ShaiCalendar _asOfTime;
		protected FileConverter_v58_v58.ShaiCalendar _actualStart; 
		protected FileConverter_v58_v58.ShaiCalendar _actualEnd;
		protected List<FileConverter_v58_v58.Identifier> _chainFeeders;
		protected List<FileConverter_v58_v58.Identifier> _penetratingChainMemberships;
		protected List<FileConverter_v58_v58.Identifier> _bufferContributions;

		//////////////////////////////////////////////////
		///////////////////////////////////////////////////
		//	MORE PROPS TO SERIALIZE
		////////////////////////////////////////////////
		////////////////////////////////////////////////
		protected int _cmadId=-1;
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			// The stream holds the full activity block first, then the job fields in exactly the
			// order written below.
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
			// writeInt must stay paired with readInt in readExternal; writing this value as an
			// object would shift every later slot.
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
			// The long goes out as a primitive, matching the readLong in readExternal.
			stream.writeLong(_supplementalBooleans);
			stream.writeObject(_causalChain);
			stream.writeObject(_preferredResources);
			stream.writeObject(_originatingModel);
			stream.writeObject(_includingModels);
			stream.writeObject(_supplementalCalendar);
			stream.writeObject(_trimmedDuration);
			stream.writeObject(_effectivity);
			stream.writeObject(_laborDuration);
			// The activity map's extra fields are placed here, after the job fields, so their
			// position depends on this method alone.
			stream.writeObject(_exSysStartDate);
			stream.writeObject(_exSysEndDate);
			stream.writeObject(_schedLaborTime);
			stream.writeObject(_delayDur);
			stream.writeObject(_durToSchedule);
			stream.writeObject(_learningPercent);
			stream.writeObject(_durationDistribution);
			stream.writeObject(_conversionStatus);
			stream.writeObject(_durToScheduleExpln);
			//////////////////////////////////////////////
			///////////////////////////////////////////
			stream.writeObject(_actualDuration);
			// The actual-duration group closes the stream; any field appended after it must also
			// be read after _actualDurationDeviationComments.
			stream.writeObject(_actualDurationDeviation);
			stream.writeObject(_actualDurationDeviationCode);
			stream.writeObject(_actualDurationDeviationComments);
		}
		@SuppressWarnings({"nls", "unchecked"})
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (FileConverter.DEBUG_CONVERSION)System.out.println("Processing "+getClass().getName());
			// The parent read consumes the whole activity block before the first job field,
			// _subAssembly, is read.
			super.readExternal(stream);
			_subAssembly = (String)stream.readObject();
			_offsetBeforeShiftEnd = (Double)stream.readObject();
			_offsetBeforeDayEnd = (Double)stream.readObject();
			_minWorkBeforeShiftEnd = (Double)stream.readObject();
			_compatibleActivities = (List<FileConverter_v58_v58.Pair<FileConverter_v58_v58.Identifier,Boolean>>)stream.readObject();
			_latestPossibleStart = (FileConverter_v58_v58.ShaiCalendar)stream.readObject();
			_jobStatus = (String)stream.readObject();
			_jobType = (String)stream.readObject();
			_feederBufferImpact = (Double)stream.readObject();
			_projectBufferImpact = (Double)stream.readObject();
			_predictedProjectIncursion = (Double)stream.readObject();
			_predictedFeederIncursion = (Double)stream.readObject(); 
			_taskPriority = (Double)stream.readObject();
			_remainingDuration = (Double) stream.readObject();
			_durationStandard = (Double)stream.readObject();
			_normalDuration = (Double)stream.readObject();
			_asOfTime = (FileConverter_v58_v58.ShaiCalendar)stream.readObject();  

			_actualStart = (FileConverter_v58_v58.ShaiCalendar)stream.readObject();
			_actualEnd = (FileConverter_v58_v58.ShaiCalendar)stream.readObject();
			_chainFeeders = (List<FileConverter_v58_v58.Identifier>)stream.readObject();
			_penetratingChainMemberships = (List<FileConverter_v58_v58.Identifier>)stream.readObject();
			_bufferContributions  = (List<FileConverter_v58_v58.Identifier>)stream.readObject();

			// Read as a primitive int, mirroring writeInt; this replaces the -1 default.
			_cmadId = stream.readInt();
			_ieWorkType = (String)stream.readObject();
			_ermWorkType = (String)stream.readObject();
			// Both note fields are read as IdString pairs.
			_soiNotes = (IdString)stream.readObject();
			_ipNotes = (IdString)stream.readObject();
			_manufacturingWorkZone = (List<String>)stream.readObject();
			_criticalMilestone = (String)stream.readObject();
			_engReqModel = (List<String>)stream.readObject();
			_notesOnDurations = (String)stream.readObject();
			_runningMedianDuration = (Double)stream.readObject();
			_templateCSWLI = (String)stream.readObject();
			_currentCSWLI = (String)stream.readObject();
			_delmiaCSWPI = (String)stream.readObject();
			_openOps = (Integer)stream.readObject();
			_totalOps = (Integer)stream.readObject();
			_percentComplete = (Double)stream.readObject();
			_barchartEntryDate = (FileConverter_v58_v58.ShaiCalendar)stream.readObject();
			_staMin = (String)stream.readObject();
			_staMax = (String)stream.readObject();
			_blMin = (String)stream.readObject();
			_blMax = (String)stream.readObject();
			_wlMin = (String)stream.readObject();
			_wlMax = (String)stream.readObject();
			_delayInfo = (List<FileConverter_v58_v58.DelayInformation>)stream.readObject();
			_partOffset = (Double)stream.readObject();
			_notesFromVel = (List<String>)stream.readObject();
			_splitAssocPrimary = (FileConverter_v58_v58.Identifier)stream.readObject();
			_splitAssocSegments = (List<FileConverter_v58_v58.Identifier>)stream.readObject();
			_parentJob = (FileConverter_v58_v58.Identifier)stream.readObject();
			_childJob = (List<FileConverter_v58_v58.Identifier>)stream.readObject();
			_lockedStart = (FileConverter_v58_v58.ShaiCalendar) stream.readObject();
			_lockedEnd = (FileConverter_v58_v58.ShaiCalendar) stream.readObject();
			_lockedResourceAssignments = (List<FileConverter_v58_v58.ResourceAssignment>) stream.readObject();
			_maxRoundableAtEnd = (Double)stream.readObject();
			_deletedCompatibilities = (List<Integer>)stream.readObject();
			_scheduledDuration = (Double)stream.readObject(); 
			// Read as a primitive long, mirroring writeLong.
			_supplementalBooleans = stream.readLong();
			_causalChain = (List<FileConverter_v58_v58.Identifier>)stream.readObject();
			_preferredResources  = (List<FileConverter_v58_v58.Identifier>)stream.readObject();
			_originatingModel = (String)stream.readObject();
			_includingModels = (List<String>)stream.readObject();
			_supplementalCalendar = (FileConverter_v58_v58.Identifier)stream.readObject();
			_trimmedDuration = (Double)stream.readObject();
			_effectivity = (List<FileConverter_v58_v58.Pair<Integer, Integer>>)stream.readObject();
			_laborDuration = (Double)stream.readObject();  
			// The activity map's exSys dates and the labor and duration fields are read here, at
			// the same late position where writeExternal put them.
			_exSysStartDate = (FileConverter_v58_v58.ShaiCalendar)stream.readObject();
			_exSysEndDate = (FileConverter_v58_v58.ShaiCalendar)stream.readObject();
			_schedLaborTime = (Double)stream.readObject();
			_delayDur = (Double)stream.readObject();
			_durToSchedule = (Double)stream.readObject();
			_learningPercent = (Double)stream.readObject();
			_durationDistribution = (ProbabilityDistribution)stream.readObject();
			_conversionStatus = (String)stream.readObject();
			_durToScheduleExpln = (String)stream.readObject();
			_actualDuration = (Double)stream.readObject();
			_actualDurationDeviation = (Double)stream.readObject();
			_actualDurationDeviationCode = (String)stream.readObject();
			_actualDurationDeviationComments = (String)stream.readObject();
			// The job map registers itself only after its last field, the deviation comments, has
			// been read.
			addConvertible(this);
		}
		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
		//Engineering requirement model
		public List<String> _engReqModel;
		public String _criticalMilestone;
		public List<String> _manufacturingWorkZone;
		//IE Work Type
		public String _ieWorkType;
		//ERM Work Type
		public String _ermWorkType;
		public IdString _soiNotes;
		public IdString _ipNotes;
		public String _notesOnDurations;
		public Double _runningMedianDuration;
		public String _templateCSWLI;
		public String _currentCSWLI;
		public String _delmiaCSWPI;
		public Integer _openOps;
		public Integer _totalOps;
		public Double _percentComplete;
		public FileConverter_v58_v58.ShaiCalendar _barchartEntryDate;
		public String _staMin;
		public String _staMax;
		public String _blMin;
		public String _blMax;
		public String _wlMin;
		public String _wlMax;
		public List<FileConverter_v58_v58.DelayInformation> _delayInfo;
		public Double _partOffset;
		public List<String> _notesFromVel;
		public FileConverter_v58_v58.Identifier _splitAssocPrimary;
		public FileConverter_v58_v58.Identifier _splitAssocSecondary;
		public List<FileConverter_v58_v58.Identifier> _splitAssocSegments;
		public FileConverter_v58_v58.Identifier _parentJob;
		public List<FileConverter_v58_v58.Identifier> _childJob;
		public FileConverter_v58_v58.ShaiCalendar _lockedStart;
		public FileConverter_v58_v58.ShaiCalendar _lockedEnd;
		public List<FileConverter_v58_v58.ResourceAssignment> _lockedResourceAssignments;
		public Double _maxRoundableAtEnd;
		public List<Integer> _deletedCompatibilities;
		public Double _scheduledDuration;
		public List<FileConverter_v58_v58.Identifier> _causalChain;
		public List<FileConverter_v58_v58.Identifier> _preferredResources;
		public String _originatingModel;
		public List<String> _includingModels;
		public FileConverter_v58_v58.Identifier _supplementalCalendar;
		public Double _trimmedDuration;
		public List<FileConverter_v58_v58.Pair<Integer,Integer>> _effectivity;
		public Double _laborDuration;
		private static final long serialVersionUID = -8244164706480125216L;
	};
	/**
	 * Buffer property map with no fields of its own: its stream is exactly the activity map's
	 * block.
	 */
	@SuppressWarnings("nls")
	@ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingBufferPropertyMap")
	public static class BoeingBufferPropertyMap extends BoeingActivityPropertyMap
	{
		public BoeingBufferPropertyMap()
		{
			super();
		}
		private static final long serialVersionUID = -1001591391270787485L;
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			// Only the parent's data is written; no buffer-specific slot follows it.
			super.writeExternal(stream);
		}
		@SuppressWarnings("nls")
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			// The same debug trace as the parent's, printing this map's runtime class name.
			if (FileConverter.DEBUG_CONVERSION)System.out.println("Processing "+getClass().getName());
			super.readExternal(stream);
			addConvertible(this);
		}
		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
	};
	/**
	 * Activity element shim whose createSpecificPropertyMap hook supplies an activity property
	 * map; the job and buffer shims override that hook to supply their own map types.
	 */
	@SuppressWarnings("nls")
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingActivity")
	public static class BoeingActivity extends FileConverter_v58_v58.Activity
	{

		static final long serialVersionUID = -2345485715779232595L;
		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
		@Override
		protected FileConverter_v58_v58.PropertyMap createSpecificPropertyMap()
		{
			// The factory hook decides which property-map shim backs this element, and therefore
			// which read layout applies to it.
			return new BoeingActivityPropertyMap();
		}
		@Override
		protected void transferProperties(FileConverter_v58_v58.PropertyMap newMap)
		{
			// Property transfer is left entirely to the parent.
			super.transferProperties(newMap);
		}
		/**
		 * Looks up the property by its literal name and returns its Boolean value. A missing
		 * property, or one whose value is null, gives false. A value that is not a Boolean throws
		 * ClassCastException at the cast.
		 */
		protected boolean isBufferEl()
		{
			FileConverter_v58_v58.ElementProperty buffProp = _properties.getProperty("is buffer element");
			if (buffProp != null && buffProp.getValue() != null)
			{
				return ((Boolean)buffProp.getValue()).booleanValue();
			}
			return false;
		}      
	};
	/**
	 * Job element shim; it differs from the activity shim by supplying the job property map.
	 */
	@SuppressWarnings("nls")
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingJob")
	public static class BoeingJob extends BoeingActivity
	{

		static final long serialVersionUID = 6549269334734071605L;
		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
		@Override
		protected FileConverter_v58_v58.PropertyMap createSpecificPropertyMap()
		{
			// Jobs get the job map, so their stream carries the extra job fields after the
			// activity block.
			return new BoeingJobPropertyMap();
		}
		@Override
		protected void transferProperties(FileConverter_v58_v58.PropertyMap newMap)
		{
			super.transferProperties(newMap);
		}
		/**
		 * Sets a property's value by name. An unknown name is ignored without error, and no
		 * property is created.
		 */
		protected void setProp(String propName, Object value)
		{
			FileConverter_v58_v58.ElementProperty prop = _properties.getProperty(propName);
			if (prop != null)
				prop.setValue(value);
		}
	};
	/**
	 * Buffer element shim, paired with the buffer property map.
	 */
	@SuppressWarnings("nls")
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingBuffer")
	public static class BoeingBuffer extends BoeingActivity
	{
		static final long serialVersionUID = 7325814738021989092L;
		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
		@Override
		protected FileConverter_v58_v58.PropertyMap createSpecificPropertyMap()
		{
			// Buffers get the buffer map, which reads nothing beyond the activity block.
			return new BoeingBufferPropertyMap();
		}
		@Override
		protected void transferProperties(FileConverter_v58_v58.PropertyMap newMap)
		{
			super.transferProperties(newMap);
		}
	};
	/**
	 * Resource shim with no state of its own; its post-read work is the parent's.
	 */
	@SuppressWarnings("nls")
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingResource")
	public static class BoeingResource extends FileConverter_v58_v58.Resource
	{
		/**
		 * Like the other shims, this version id must match the stream's class descriptor.
		 */
		static final long serialVersionUID = 6025206631224603038L;
		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
	};
	@SuppressWarnings("nls")
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingResourceRequirement")
	public static class BoeingResourceRequirement extends FileConverter_v58_v58.ResourceRequirement
	{
		/**
		 * Resource requirement element shim; it adds only this version id and delegates post-read
		 * work to the parent.
		 */
		private static final long serialVersionUID = -5458769561509883404L;
		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
	};
	/**
	 * Resource requirement property map that adds one trailing object, the variable labor helper,
	 * after the parent's data.
	 */
	@SuppressWarnings("nls")
	@ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingResourceRequirementPropertyMap")
	public static class BoeingResourceRequirementPropertyMap extends FileConverter_v58_v58.ResourceRequirementPropertyMap
	{
		protected VariableLaborHelper _variableLabor;
		private static final long serialVersionUID = -6499189654791558952L;
		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
		/**
		 * for saving/persisting this object
		 */
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			super.writeExternal(stream);
			// The helper is written as a single object after all of the parent's slots.
			stream.writeObject(_variableLabor);
		}
		/**
		 * for restoring this object
		 */
		@Override
		public void readExternal(ObjectInput stream) throws IOException,
		ClassNotFoundException
		{
			super.readExternal(stream);
			// Any exception while reading the trailing object is swallowed and _variableLabor
			// stays null; for example, a stream that ends right after the parent's data still
			// loads.
			try
			{
				_variableLabor = (VariableLaborHelper) stream.readObject();
			}
			catch (Exception e)
			{
				//left unset if it cannot be read
			}
		}
	};
	@SuppressWarnings("nls")
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingResourceSet")
	public static class BoeingResourceSet extends FileConverter_v58_v58.ResourceSet
	{
		/**
		 * Resource set shim with no state of its own; its post-read work is the parent's.
		 */
		static final long serialVersionUID = 4675801951358716534L;
		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
	};
	/**
	 * A Pair of an Integer and a String under its own class name; the job map uses it for its two
	 * note fields.
	 */
	@ConvertedClass("com.drarator.boeing.model.elements.properties.IdString")
	public static class IdString extends FileConverter_v58_v58.Pair<Integer,String>
	{
		private static final long serialVersionUID = -3952495054991726332L;
	};
	/**
	 * Constraint-history shim that adds a counter and two strings to the parent's data, followed
	 * by three reserved slots.
	 */
	@SuppressWarnings("nls")
	@ConvertedClass("com.drarator.boeing.model.elements.properties.BoeingConstraintHistory")
	public static class BoeingConstraintHistory extends FileConverter_v58_v58.ConstraintHistory 
	{
		private static final long serialVersionUID = 6178629561916727405L;
		/**
		 * The counter starts at 0 and is replaced on read; it is framed as a primitive int.
		 */
		protected int _attentionCounter = 0; 	
		protected String _justification;
		protected String _type;
		public BoeingConstraintHistory()
		{
			super();
		}
		/**
		 * for persisting this object
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			// writeInt must stay paired with readInt; the two strings follow as objects.
			out.writeInt(_attentionCounter);
			out.writeObject(_justification);
			out.writeObject(_type);
			// Three null placeholders keep the layout that readers expect; readExternal consumes
			// exactly three slots after _type.
			out.writeObject(null);
			out.writeObject(null);
			out.writeObject(null);
		}
		/**
		 * for restoring this object
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException
		{
			super.readExternal(in);
			// The read order mirrors the write: the int counter, then the justification, then the
			// type.
			_attentionCounter = in.readInt();
			_justification = (String)in.readObject();   
			_type = (String)in.readObject();
			//skip the three unused slots
			in.readObject();
			in.readObject();
			in.readObject();
		}
	} ;
}
