package com.drarator.aurora.filing.filer.conversions;
import com.google.common.collect.Lists;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileConverter_v57_v58 extends FileConverter
{
	/**
	 * Enum constants are serialized by name, so BLOCK, CLINIC and CALL must keep the stored
	 * spellings. _string is not part of the stream and can change freely.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.MedResGlobalInfoProperties$SchedulingMode")
	public enum SchedulingMode
	{
		BLOCK("Block"),
		CLINIC("Clinic"),
		CALL("Call");

		/**
		 * Display text only. Enum serialization ignores this field.
		 */
		private final String _string;

		SchedulingMode(String string)
		{
			_string = string;
		}

	}

	@ConvertedClass("com.drarator.aurora.model.elements.properties.FlowPropertyMap")
	public static class FlowPropertyMap extends TaskPropertyMap
	{

		private static final long serialVersionUID = -801870974131812409L;

		public FlowPropertyMap()
		{}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			super.writeExternal(stream);
		}

		/**
		 * Prints a trace only when DEBUG_CONVERSION is set. The superclass state is read first,
		 * and only then is the object handed to addConvertible, so subclasses that add fields
		 * register before their own fields are read.
		 */
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION)
			{
				System.out.println("Processing " + getClass().getName());
			}

			super.readExternal(stream);
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}

	}

	/**
	 * Only _time goes to the stream. The rest of the GregorianCalendar state, such as time zone
	 * and fields, is neither written nor restored by these methods. No constructor is declared, so
	 * the implicit public no-arg one is what Externalizable uses to build the instance before
	 * readExternal.
	 */
	@ConvertedClass("com.drarator.aurora.util.ShaiCalendar")
	public static class ShaiCalendar extends GregorianCalendar implements Convertible, Externalizable
	{
		private long _time;

		public static final long serialVersionUID = 1898868295422674008L;


		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeLong(_time);
		}

		/**
		 * addConvertible runs only after _time is read, so whatever receives this object sees it
		 * fully populated.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION)
			{
				System.out.println("Processing " + getClass().getName());
			}

			_time = in.readLong();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo()
		{}
	}

	@ConvertedClass("com.drarator.aurora.util.Pair")
	public static class Pair<T, R> implements Convertible, Externalizable
	{
		private static final long serialVersionUID = -8077011947916753062L;
		T first;
		R second;

		public Pair(T first, R second)
		{
			this.first = first;
			this.second = second;
		}

		public Pair()
		{}

		@SuppressWarnings("unchecked")
		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(first);
			out.writeObject(second);
		}

		/**
		 * The casts are unchecked, so a wrong element type is not detected here. It only fails
		 * later, where first or second is used as T or R.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			first = (T) in.readObject();
			second = (R) in.readObject();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo()
		{}
	}

	/**
	 * No constructor is declared, so the implicit public no-arg constructor satisfies
	 * Externalizable. _priority is read as a plain Object, so any stored type is accepted.
	 */
	@SuppressWarnings("unchecked")
	@ConvertedClass("com.drarator.aurora_medres.model.elements.GlobalHealthRequest")
	public static class GlobalHealthRequest implements Externalizable
	{

		private static final long serialVersionUID = -2547516457123413306L;
		protected Object _priority;
		protected BlockSpecification _blockSpecification;

		/**
		 * Order is _priority, then _blockSpecification. It must match writeExternal.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_priority = in.readObject();
			_blockSpecification = (BlockSpecification) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_priority);
			out.writeObject(_blockSpecification);
		}
	}

	/**
	 * serialVersionUID values in these classes must equal those of the stored classes, or reading
	 * fails before readExternal is reached.
	 */
	@ConvertedClass("com.drarator.tenaco.model.elements.properties.TenacoCasePropertyMap")
	public static class TenacoCasePropertyMap extends FlowPropertyMap
	{

		private static final long serialVersionUID = -2998013742574076546L;

		public Identifier _workGroup;

		public String _caseId;
		public String _fileId;
		public Integer _caseSequenceNumber;
		public String _majorLoanType;
		public String _auditType;
		public String _processCode;
		public String _status;

		public Date _dateReceived;

		public List<String> _requiredTraining;

		public List<Pair<String, String>> _userAttributes;

		public Identifier _client;

		public TenacoCasePropertyMap()
		{}

		@SuppressWarnings("unchecked")
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			super.writeExternal(stream);

			stream.writeObject(_workGroup);
			stream.writeObject(_caseId);
			stream.writeObject(_fileId);
			stream.writeObject(_caseSequenceNumber);
			stream.writeObject(_majorLoanType);
			stream.writeObject(_auditType);
			stream.writeObject(_processCode);
			stream.writeObject(_status);
			stream.writeObject(_dateReceived);
			stream.writeObject(_requiredTraining);
			stream.writeObject(_userAttributes);
		}

		/**
		 * Reads the FlowPropertyMap part first, matching the super call at the start of
		 * writeExternal, then the eleven fields in write order.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			super.readExternal(stream);

			_workGroup = (Identifier) stream.readObject();
			_caseId = (String) stream.readObject();
			_fileId = (String) stream.readObject();
			_caseSequenceNumber = (Integer) stream.readObject();
			_majorLoanType = (String) stream.readObject();
			_auditType = (String) stream.readObject();
			_processCode = (String) stream.readObject();
			_status = (String) stream.readObject();
			_dateReceived = (Date) stream.readObject();
			_requiredTraining = (List<String>) stream.readObject();
			_userAttributes = (List<Pair<String, String>>) stream.readObject();
		}
	}

	@ConvertedClass("com.drarator.tenaco.model.elements.properties.TenacoFlowPropertyMap")
	public static class TenacoFlowPropertyMap extends FlowPropertyMap
	{

		private static final long serialVersionUID = 3125149828388737719L;

		public String _workgroupId;

		public Identifier _client;

		public Date _priorityDate;
		public int _age;
		public Date _dueDate;
		public Date _dateScheduled;
		public Date _dateReceived;
		public Date _printDate;

		public Date _preauditCompleteDate;
		public int _numCasesPreaudited;
		public Date _auditCompleteDate;
		public int _numCasesAudited;
		public int _numCasesEditReady;

		public Date _editCompleteDate;
		public int _numCasesReadyForReview;

		public Date _reviewCompleteDate;
		public int _numCasesReadyForReporting;

		public int _numCasesReadyForReturn;
		public Date _returnCompleteDate;

		public String _statGroup;

		public int _pendingCases;

		public List<String> _specialReviewConsiderations;

		public List<Pair<String, String>> _userAttributes;

		public TenacoFlowPropertyMap()
		{}

		/**
		 * Counts are written with writeInt as raw primitives, and dates with writeObject. Changing
		 * an int field to Integer, or back, changes the byte layout and breaks old files.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			super.writeExternal(stream);

			stream.writeObject(_workgroupId);
			stream.writeObject(_client);
			stream.writeObject(_priorityDate);
			stream.writeInt(_age);
			stream.writeObject(_dueDate);
			stream.writeObject(_dateScheduled);
			stream.writeObject(_dateReceived);
			stream.writeObject(_printDate);
			stream.writeObject(_preauditCompleteDate);
			stream.writeInt(_numCasesPreaudited);
			stream.writeObject(_auditCompleteDate);
			stream.writeInt(_numCasesAudited);
			stream.writeInt(_numCasesEditReady);
			stream.writeObject(_editCompleteDate);
			stream.writeInt(_numCasesReadyForReview);
			stream.writeObject(_reviewCompleteDate);
			stream.writeInt(_numCasesReadyForReporting);
			stream.writeInt(_numCasesReadyForReturn);
			stream.writeObject(_returnCompleteDate);
			stream.writeObject(_statGroup);
			stream.writeInt(_pendingCases);
			stream.writeObject(_specialReviewConsiderations);
			stream.writeObject(_userAttributes);
		}

		/**
		 * The sequence of readInt and readObject calls must mirror writeExternal exactly. A
		 * readInt where an object was written fails or misreads everything after it.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			super.readExternal(stream);

			_workgroupId = (String) stream.readObject();
			_client = (Identifier) stream.readObject();
			_priorityDate = (Date) stream.readObject();
			_age = stream.readInt();
			_dueDate = (Date) stream.readObject();
			_dateScheduled = (Date) stream.readObject();
			_dateReceived = (Date) stream.readObject();
			_printDate = (Date) stream.readObject();
			_preauditCompleteDate = (Date) stream.readObject();
			_numCasesPreaudited = stream.readInt();
			_auditCompleteDate = (Date) stream.readObject();
			_numCasesAudited = stream.readInt();
			_numCasesEditReady = stream.readInt();
			_editCompleteDate = (Date) stream.readObject();
			_numCasesReadyForReview = stream.readInt();
			_reviewCompleteDate = (Date) stream.readObject();
			_numCasesReadyForReporting = stream.readInt();
			_numCasesReadyForReturn = stream.readInt();
			_returnCompleteDate = (Date) stream.readObject();
			_statGroup = (String) stream.readObject();
			_pendingCases = stream.readInt();
			_specialReviewConsiderations = (List<String>) stream.readObject();
			_userAttributes = (List<Pair<String, String>>) stream.readObject();
		}
	}

	/**
	 * Declares no fields or stream methods of its own. Only the class name and serialVersionUID
	 * distinguish it from ManualSchedEdits.
	 */
	@ConvertedClass("com.drarator.tenaco.model.elements.properties.TenacoManualSchedEdits")
	public static class TenacoManualSchedEdits extends ManualSchedEdits
	{
		private static final long serialVersionUID = -3663987666079107672L;

		public TenacoManualSchedEdits()
		{}
	}

	/**
	 * Base of the conflict hierarchy. Every subclass calls super first, so _ordinal and _hints
	 * always lead a conflict's stream data.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.Conflict")
	public static class Conflict implements Externalizable
	{
		private static final long serialVersionUID = -33946292565250242L;
		private Integer _ordinal;

		public List<String> _hints = Lists.newArrayList();

		public Conflict()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_ordinal);
			out.writeObject(_hints);
		}

		/**
		 * Replaces the initialized empty list outright. If null was stored, _hints becomes null.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_ordinal = (Integer) in.readObject();
			_hints = (List<String>) in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.ConstraintConflict")
	public static class ConstraintConflict extends Conflict
	{
		private static final long serialVersionUID = -3153312671698414250L;
		private Identifier _constraintId;
		private Identifier _firstId;
		private Identifier _secondId;

		private ShaiCalendar _firstStart;
		private ShaiCalendar _firstEnd;
		private ShaiCalendar _secondStart;
		private ShaiCalendar _secondEnd;

		public ConstraintConflict()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_constraintId);
			out.writeObject(_firstId);
			out.writeObject(_secondId);

			out.writeObject(_firstStart);
			out.writeObject(_firstEnd);
			out.writeObject(_secondStart);
			out.writeObject(_secondEnd);
		}

		/**
		 * Identifiers come before calendars. Subclasses append their own fields after this block.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_constraintId = (Identifier) in.readObject();
			_firstId = (Identifier) in.readObject();
			_secondId = (Identifier) in.readObject();

			_firstStart = (ShaiCalendar) in.readObject();
			_firstEnd = (ShaiCalendar) in.readObject();
			_secondStart = (ShaiCalendar) in.readObject();
			_secondEnd = (ShaiCalendar) in.readObject();
		}
	}

	/**
	 * Adds no stream data. Its saved form is exactly a ConstraintConflict.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.CapacityChangeConflict")
	public static class CapacityChangeConflict extends ConstraintConflict
	{
		private static final long serialVersionUID = 6081025174011033409L;

		public CapacityChangeConflict()
		{}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.SameResourceConflict")
	public static class SameResourceConflict extends ConstraintConflict
	{
		private static final long serialVersionUID = 8272721258394535501L;

		public SameResourceConflict()
		{}
	}

	/**
	 * CONFLICT_TYPE is static, so it is not serialized. Only _relationString is appended.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.TemporalConflict")
	public static class TemporalConflict extends ConstraintConflict
	{
		private static final long serialVersionUID = -6930061249266102251L;
		public static final String CONFLICT_TYPE = "Temporal Conflict";
		private String _relationString;

		public TemporalConflict()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_relationString);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_relationString = (String) in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.ElementStateConflict")
	public static class ElementStateConflict extends Conflict
	{
		private static final long serialVersionUID = -7202347413031973091L;
		private Identifier _schedulableId;

		public ElementStateConflict()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_schedulableId);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_schedulableId = (Identifier) in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.DateViolationConflict")
	public static class DateViolationConflict extends ElementStateConflict
	{
		private static final long serialVersionUID = 8637589350204483721L;

		private ShaiCalendar _startDate;
		private ShaiCalendar _endDate;
		private boolean _early;

		public DateViolationConflict()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_startDate);
			out.writeObject(_endDate);
			out.writeBoolean(_early);
		}

		/**
		 * The boolean is stored as a primitive after both calendars. It must stay last and be read
		 * with readBoolean.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_startDate = (ShaiCalendar) in.readObject();
			_endDate = (ShaiCalendar) in.readObject();
			_early = in.readBoolean();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.InvalidShiftConflict")
	public static class InvalidShiftConflict extends ElementStateConflict
	{
		private static final long serialVersionUID = 8645385357015503233L;

		public InvalidShiftConflict()
		{}
	}

	/**
	 * Appends participants and the time span after the Conflict fields. ExclusivityConflict and
	 * ResourceRequirementConflict build on this layout.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.OverlapConflict")
	public static class OverlapConflict extends Conflict
	{
		private static final long serialVersionUID = -8391251100195503564L;

		private List<Identifier> _participants;
		private ShaiCalendar _startTime;
		private ShaiCalendar _endTime;

		public OverlapConflict()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_participants);
			out.writeObject(_startTime);
			out.writeObject(_endTime);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_participants = (List<Identifier>) in.readObject();
			_startTime = (ShaiCalendar) in.readObject();
			_endTime = (ShaiCalendar) in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.ExclusivityConflict")
	public static class ExclusivityConflict extends OverlapConflict
	{
		private static final long serialVersionUID = -7866401560768153682L;

		public ExclusivityConflict()
		{}

	}

	/**
	 * The stream holds _resourceId before _resourceName, the reverse of the declaration order.
	 * Keep the read and write sequences matched rather than aligning them with the fields.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.ResourceRequirementConflict")
	public static class ResourceRequirementConflict extends OverlapConflict
	{

		private static final long serialVersionUID = -9080030580508915028L;

		protected String _resourceName;
		protected Identifier _resourceId;
		private Double _resourceQuantity;
		private List<Double> _requiredQuants;
		private List<Double> _shiftQuantities;

		public ResourceRequirementConflict()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_resourceId);
			out.writeObject(_resourceName);
			out.writeObject(_resourceQuantity);
			out.writeObject(_requiredQuants);
			out.writeObject(_shiftQuantities);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_resourceId = (Identifier) in.readObject();
			_resourceName = (String) in.readObject();
			_resourceQuantity = (Double) in.readObject();
			_requiredQuants = (List<Double>) in.readObject();
			_shiftQuantities = (List<Double>) in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.elements.properties.VersionInfo")
	public static class VersionInfo implements Externalizable, Cloneable
	{
		private static final long serialVersionUID = -7395594185135246807L;

		Map<String, Object> _status = new HashMap<String, Object>();

		public VersionInfo()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_status);
		}

		/**
		 * Replaces the initial map with the stored one, so a stored null leaves _status null.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_status = (Map<String, Object>) in.readObject();
		}
	}

	/**
	 * The map starts with capacity 5 only as a sizing hint. Reading discards it for the stored
	 * map.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.UserAttributesByType")
	public static class UserAttributesByType implements Externalizable
	{
		private static final long serialVersionUID = -7584800900531332983L;
		Map<String, UserAttributeDirectory> _attributeInfoByType = new HashMap<String, UserAttributeDirectory>(5);

		public UserAttributesByType()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_attributeInfoByType);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_attributeInfoByType = (Map<String, UserAttributeDirectory>) in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.elements.properties.UserAttributesByType$UserAttributeDirectory")
	public static class UserAttributeDirectory implements Externalizable
	{
		private static final long serialVersionUID = -7584800900531332984L;
		Map<String, UserAttributeInfo> _userAttributes = new HashMap<String, UserAttributeInfo>();

		public UserAttributeDirectory()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_userAttributes);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_userAttributes = (Map<String, UserAttributeInfo>) in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.elements.properties.UserAttributesByType$UserAttributeInfo")
	public static class UserAttributeInfo implements Externalizable
	{
		private static final long serialVersionUID = -7584800900531332985L;
		protected String _attributeName;
		protected boolean _persistent;
		protected List<String> _supportedValues = new ArrayList<String>();

		public UserAttributeInfo()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_attributeName);
			out.writeBoolean(_persistent);
			out.writeObject(_supportedValues);
		}

		/**
		 * Copies the stored values into the list created by the field initializer instead of
		 * keeping the deserialized list. A stored null leaves the list empty rather than null.
		 * Each element is cast to String one by one, so a non-string element fails here with a
		 * ClassCastException.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_attributeName = (String) in.readObject();
			_persistent = in.readBoolean();
			List<?> supportedValues = (List<String>) in.readObject();
			if (supportedValues != null)
			{
				supportedValues.forEach((sv) ->
				{
					_supportedValues.add((String) sv);
				});
			}
		}
	}

	/**
	 * No explicit constructor; the implicit public one is used when reading. The read order must
	 * match the write order below, even though readExternal is declared first.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.GuidelineConflict")
	public static class GuidelineConflict extends Conflict
	{
		private static final long serialVersionUID = 5159662941282823882L;

		private Identifier _taskId;
		private String _defaultDescription;
		private Integer _selectedBlock;
		private SchedulingMode _schedulingMode;
		private Guideline _guideline;
		private ShaiCalendar _startDate;
		private ShaiCalendar _endDate;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_taskId = (Identifier) in.readObject();
			_defaultDescription = (String) in.readObject();
			_selectedBlock = (Integer) in.readObject();
			// Resolved by enum constant name, so this depends on the names in SchedulingMode.
			_schedulingMode = (SchedulingMode) in.readObject();
			_guideline = (Guideline) in.readObject();
			_startDate = (ShaiCalendar) in.readObject();
			_endDate = (ShaiCalendar) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_taskId);
			out.writeObject(_defaultDescription);
			out.writeObject(_selectedBlock);
			out.writeObject(_schedulingMode);
			out.writeObject(_guideline);
			out.writeObject(_startDate);
			out.writeObject(_endDate);
		}
	}

	/**
	 * The stream layout here does not follow declaration order: _track is written before
	 * _birthDate, and _residentResource before the request lists. Reads and writes must keep this
	 * exact sequence, because each readObject cast trusts the position in the stream.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.MedResFlowPropertyMap")
	public static class MedResFlowPropertyMap extends FlowPropertyMap
	{
		private static final long serialVersionUID = 465456798L;

		public String _firstName;
		public String _middleName;
		public String _lastName;
		public ShaiCalendar _birthDate;
		public String _providerNumber;
		@SuppressWarnings("unused")
		public String _track;

		public int _gradYear;
		public String _pgy;

		public String _yearDescriptor;

		public Identifier _clinic;
		public String _clinicDay;
		public Identifier _preceptor;
		public List<VacationRequest> _vacationRequests = new ArrayList<VacationRequest>();
		public List<GlobalHealthRequest> _globalHealthRequests = new ArrayList<GlobalHealthRequest>();
		public String _globalHealthLocation;
		@SuppressWarnings("unused")
		public List<Integer> _inactiveBlocks;

		public List<RotationSpecification> _rotationSpecification = new ArrayList<RotationSpecification>();

		public Identifier _residentResource;

		public MedResFlowPropertyMap()
		{}

		@Override
		@SuppressWarnings("unchecked")
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			super.writeExternal(stream);

			stream.writeObject(_firstName);
			stream.writeObject(_middleName);
			stream.writeObject(_lastName);
			stream.writeObject(_track);
			stream.writeObject(_birthDate);
			stream.writeObject(_providerNumber);
			stream.writeInt(_gradYear);
			stream.writeObject(_pgy);
			stream.writeObject(_yearDescriptor);
			stream.writeObject(_clinic);
			stream.writeObject(_clinicDay);
			stream.writeObject(_preceptor);
			stream.writeObject(_residentResource);

			stream.writeObject(_vacationRequests);
			stream.writeObject(_globalHealthRequests);
			stream.writeObject(_globalHealthLocation);

			stream.writeObject(_inactiveBlocks);

			stream.writeObject(_rotationSpecification);

		}

		/**
		 * Mirrors writeExternal field by field after the FlowPropertyMap prefix. Moving one line
		 * shifts every later value onto the wrong field, which shows up as a ClassCastException or
		 * as silently swapped strings.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			super.readExternal(stream);
			_firstName = (String) stream.readObject();
			_middleName = (String) stream.readObject();
			_lastName = (String) stream.readObject();
			_track = (String) stream.readObject();
			_birthDate = (ShaiCalendar) stream.readObject();
			_providerNumber = (String) stream.readObject();
			_gradYear = stream.readInt();
			_pgy = (String) stream.readObject();
			_yearDescriptor = (String) stream.readObject();
			_clinic = (Identifier) stream.readObject();
			_clinicDay = (String) stream.readObject();
			_preceptor = (Identifier) stream.readObject();
			_residentResource = (Identifier) stream.readObject();

			_vacationRequests = (List<VacationRequest>) stream.readObject();
			_globalHealthRequests = (List<GlobalHealthRequest>) stream.readObject();
			_globalHealthLocation = (String) stream.readObject();

			_inactiveBlocks = (List<Integer>) stream.readObject();
			_rotationSpecification = (List<RotationSpecification>) stream.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.Clinic")
	public static class Clinic extends ModelElement
	{
		private static final long serialVersionUID = 9023702482079520546L;

		public Clinic()
		{}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.ClinicPropertyMap")
	public static class ClinicPropertyMap extends ModelElementPropertyMap
	{
		public static final long serialVersionUID = 5249009836801603970L;
		public ClinicPropertyMap()
		{}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.Preceptor")
	public static class Preceptor extends ModelElement
	{

		private static final long serialVersionUID = 1711884754853438222L;

		public Preceptor()
		{}
	}
}
