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

public class FileConverter_v57_v57 extends FileConverter
{
   /**
    * Scheduling mode: block, clinic or call.
    */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.MedResGlobalInfoProperties$SchedulingMode")
   public enum SchedulingMode
   {
      /**
       * Constants are serialized by name, so renaming or removing one stops saved values from
       * resolving. The display strings are not part of the stream.
       */
      BLOCK("Block"), CLINIC("Clinic"), CALL("Call");

      private final String _string;

      SchedulingMode(String string)
      {
         _string = string;
      }
   }

	@ConvertedClass("com.drarator.aurora.model.elements.properties.FlowPropertyMap")
   public static class FlowPropertyMap extends TaskPropertyMap
   {
      /**
       * This UID must stay unchanged for saved data to read back. The same applies to every
       * serialVersionUID in this file.
       */
      private static final long serialVersionUID = -801870974131812409L;

      public FlowPropertyMap()
      {

      }

      @Override
      public void writeExternal(ObjectOutput stream) throws IOException
      {
         // This adds no fields of its own; the whole stream layout comes from TaskPropertyMap.
         super.writeExternal(stream);

      }

      @Override
      public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
      {
         if(DEBUG_CONVERSION) System.out.println("Processing " + this.getClass().getName());
         // Superclass data comes first on the stream, so it must be read before anything else.
         super.readExternal(stream);
         
         // Registration comes after super.readExternal, so the map's inherited state is complete
         // before it is queued for conversion.
         addConvertible(this);
      }
      
      @Override
      public void manipulateSavedInfo()
      {
    	  // This only delegates; the map adds no conversion step of its own.
    	  super.manipulateSavedInfo();
      }
   }

   @ConvertedClass("com.drarator.aurora.util.ShaiCalendar")
   public static class ShaiCalendar extends GregorianCalendar implements Convertible, Externalizable
   {
   	private long _time;
   	
      public static final long serialVersionUID = 1898868295422674008L;
      
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// Only the raw _time value goes on the stream. No GregorianCalendar field, time zone
			// or locale is written, so a read restores just this long.
			out.writeLong(_time);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			if(DEBUG_CONVERSION) System.out.println("Processing " + this.getClass().getName());
			// This reads exactly one long, matching writeExternal. Reading any other calendar
			// state here would shift every later field of the containing object.
			_time=in.readLong();
			// The calendar is registered for later conversion only after its data is read, so
			// manipulateSavedInfo sees the restored _time.
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			
		}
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
		/**
		 * ObjectInput needs a public no-argument constructor to create the instance before
		 * readExternal runs.
		 */
		public Pair()
		{
			//Empty constructor so that this can be Externalizable
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			// first and second are written as objects in a fixed order, and readExternal reads
			// them back in that same order.
			out.writeObject(first);
			out.writeObject(second);
		}
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			first = (T)in.readObject();
			second = (R)in.readObject();
			// The pair is registered after both halves are read. The unchecked casts above do not
			// check T and R, so a wrong element type shows up only when a caller uses the value.
			addConvertible(this);
		}
		
		@Override
		public void manipulateSavedInfo() {
			
		}
	}
   
   /**
    * Represents a global health request, with its priority and block
    * specification.
    */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.GlobalHealthRequest")
   public static class GlobalHealthRequest implements Externalizable
   {
      private static final long serialVersionUID = -2547516457123413306L;
      
      /**
       * The priority of this request.
       */
      protected Object _priority;
      
      /**
       * The block specification relating to this GlobalHealthRequest.
       */
      protected BlockSpecification _blockSpecification;
      
      
      public GlobalHealthRequest()
      {
         //empty constructor for Externalizable
      }

		/**
		 * Reads the object contents in from an external source.  Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			
			// _priority is read as a plain Object with no cast, so any stored type is accepted.
			// _blockSpecification is cast and fails on a mismatched type.
			_priority=in.readObject();
			_blockSpecification=(BlockSpecification)in.readObject();
			
		}

		/**
		 * Writes the objects contents in to an external source.  Should be paired
		 * with the implemented {@link Externalizable#readExternal(ObjectInput)}.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_priority);
			out.writeObject(_blockSpecification);
		}
   }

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
		{
			super();
		}
		
		@Override
	   public void writeExternal(ObjectOutput stream) throws IOException
	   {
	      // Superclass fields, including the registration done in FlowPropertyMap.readExternal,
	      // are handled before this class's own fields.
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

	   @Override
	   public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	   {
		   // The read order mirrors writeExternal exactly: the work group first, then the string
		   // fields, the sequence number, the date and the two lists.
		   super.readExternal(stream);
		   _workGroup = (Identifier)stream.readObject();
		   _caseId = (String)stream.readObject();
		   _fileId = (String)stream.readObject();
		   _caseSequenceNumber = (Integer)stream.readObject();
		   _majorLoanType =(String)stream.readObject();
		   _auditType =(String)stream.readObject();
		   _processCode =(String)stream.readObject();
		   _status =(String)stream.readObject();
		   _dateReceived = (Date)stream.readObject();
			// Both lists are unchecked casts, so their element types are not verified while
			// reading.
			_requiredTraining = (List<String>)stream.readObject();
			_userAttributes = (List<Pair<String, String>>)stream.readObject();
	   }
	}

	@ConvertedClass("com.drarator.tenaco.model.elements.properties.TenacoFlowPropertyMap")
	public static class TenacoFlowPropertyMap extends FlowPropertyMap
	{
		private static final long serialVersionUID = 3125149828388737719L;

		/**
		 * The ID of the work group of the cases.
		 */
		public String _workgroupId;
		
		/**
		 * The client, if any
		 */
		public Identifier _client;
		
		/**
		 * The priority date of the flow.
		 */
		public Date _priorityDate;
		
		/**
		 * The age of the flow
		 */
		public int _age;
		
		/**
		 * The due date of the flow.
		 */
		public Date _dueDate;
		
		/**
		 * Date the file was scheduled for
		 */
		public Date _dateScheduled;
		
		/**
		 * The date the cases were received.
		 */
		public Date _dateReceived;
		
		/**
		 * The print date of the cases.
		 */
		public Date _printDate;
		
		/**
		 * The date preaudit was completed 
		 */
		public Date _preauditCompleteDate;
		
		/**
		 * The number of cases preaudited
		 */
		public int _numCasesPreaudited;
		
		/**
		 * The date audit was completed 
		 */
		public Date _auditCompleteDate;
		
		/**
		 * The number of audited cases
		 */
		public int _numCasesAudited;
		
		/**
		 * The number of cases ready for edit.
		 */
		public int _numCasesEditReady;
		
		/**
		 * The date edit was completed 
		 */
		public Date _editCompleteDate;
		
		/**
		 * The number of cases ready for review
		 */
		public int _numCasesReadyForReview;
		
		/**
		 * The date review was completed 
		 */
		public Date _reviewCompleteDate;
		
		/**
		 * The number of cases ready for reporting
		 */
		public int _numCasesReadyForReporting;
		
		/**
		 * The number of cases ready for return
		 */
		public int _numCasesReadyForReturn;
		
		/**
		 * The date return was completed 
		 */
		public Date _returnCompleteDate;
		
		/**
		 * The STAT group assigned to this flow
		 */
		public String _statGroup;

		/**
		 * The number of cases still pending for this flow.
		 */
		public int _pendingCases;
		
		/**
		 * A list of special review considerations.
		 */
		public List<String> _specialReviewConsiderations;
		
		/** 
		 * The user attributes of the flow, as name/value pairs
		 */
		public List<Pair<String, String>> _userAttributes;
		
		public TenacoFlowPropertyMap()
		{
			//Empty constructor for model element construction. Must be public
		}
		
		/**
		 * Writes the flow's properties on the output stream.
		 * This should correspond with the {@link #readExternal(ObjectInput)}
		 * method.
		 * @param stream The stream the object will be written to.
		 * @throws IOException If there is writing error along the stream.
		 */
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			super.writeExternal(stream);
			stream.writeObject(_workgroupId);
			stream.writeObject(_client);
			stream.writeObject(_priorityDate);
			// _age and the case counts are written as primitive ints, so they must be read with
			// readInt and not readObject.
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
		 * Reads the flow's properties from the input stream.
		 * This corresponds with the
		 * {@link #writeExternal(ObjectOutput)} method.
		 * @param stream The stream the object will be read in from.
		 * @throws IOException If there is reading error along the stream.
		 */
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			// This reads in the exact sequence of writeExternal, interleaving object and int
			// reads.
			super.readExternal(stream);
			_workgroupId = (String)stream.readObject();
			_client = (Identifier)stream.readObject();
			_priorityDate = (Date)stream.readObject();
			// These ints are read with readInt to match writeInt. Their values are taken as
			// stored, with no range checks.
			_age = stream.readInt();
			_dueDate = (Date)stream.readObject();
			_dateScheduled = (Date)stream.readObject();
			_dateReceived = (Date)stream.readObject();
			_printDate = (Date)stream.readObject();
			_preauditCompleteDate = (Date)stream.readObject();
			_numCasesPreaudited = stream.readInt();
			_auditCompleteDate = (Date)stream.readObject();
			_numCasesAudited = stream.readInt();
			_numCasesEditReady = stream.readInt();
			_editCompleteDate = (Date)stream.readObject();
			_numCasesReadyForReview = stream.readInt();
			_reviewCompleteDate = (Date)stream.readObject();
			_numCasesReadyForReporting = stream.readInt();
			_numCasesReadyForReturn = stream.readInt();
			_returnCompleteDate = (Date)stream.readObject();
			_statGroup = (String)stream.readObject();
			_pendingCases = stream.readInt();
			 _specialReviewConsiderations = (List<String>)stream.readObject();
			 _userAttributes = (List<Pair<String, String>>)stream.readObject();

		}	
   }

	@ConvertedClass("com.drarator.tenaco.model.elements.properties.TenacoManualSchedEdits")
	public static class TenacoManualSchedEdits extends ManualSchedEdits
	{
		/**
		 * Version ID for determining version compatibility
		 */
		private static final long serialVersionUID = -3663987666079107672L;
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.Conflict")
	public static class Conflict implements Externalizable
	{
		private static final long serialVersionUID = -33946292565250242L;
		
		/**
		 * The ordinal given to the Conflict object.
		 */
		private Integer _ordinal;

		/**
		 * A list of hints pertaining to solutions that may be
		 * formed in order to solve this conflict.
		 */
		public List<String> _hints = Lists.newArrayList();

		/**
		 * Default public constructor;
		 */
		public Conflict()
		{}

		/**
		 * Writes out an object's information in a serializable form.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out)
			throws IOException
		{
			// _ordinal is a boxed Integer written as an object, so a null ordinal round-trips.
			out.writeObject(_ordinal);
			out.writeObject(_hints);
		}

		/**
		 * Reads the object contents in from an input source. Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
		{
			// The stored _hints list replaces the one created by the field initializer and may be
			// null.
			_ordinal = (Integer)in.readObject();
			_hints = (List<String>)in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.ConstraintConflict")
	public static class ConstraintConflict extends Conflict
	{
		private static final long serialVersionUID = -3153312671698414250L;
		
		/**
		 * Unique identifier for the constraint that this conflict was broken by
		 */
		private Identifier _constraintId;
		
		/**
		 * The first element of the ordered pair of elements.
		 */
		private Identifier _firstId;

		/**
		 * The second element of the ordered pair of elements.
		 */
		private Identifier _secondId;

		/**
		 * The start time for the element of the first ID.
		 */
		private ShaiCalendar _firstStart;

		/**
		 * The end time for the element of the first ID.
		 */
		private ShaiCalendar _firstEnd;

		/**
		 * The start time for the element of the second ID.
		 */
		private ShaiCalendar _secondStart;

		/**
		 * The end time for the element of the second ID.
		 */
		private ShaiCalendar _secondEnd;

		/**
		 * Default public constructor;
		 */
		public ConstraintConflict()
		{}

		/**
		 * Writes out an object's information in a serializable form.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out)
			throws IOException
		{
			// Conflict's ordinal and hints come first, and every subclass relies on that prefix.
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
		 * Reads the object contents in from an input source. Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
		{
			// The Conflict prefix is read before the identifiers and the four calendar bounds,
			// matching the write order.
			super.readExternal(in);
			_constraintId = (Identifier)in.readObject();
			_firstId = (Identifier)in.readObject();
			_secondId = (Identifier)in.readObject();
			_firstStart = (ShaiCalendar)in.readObject();
			_firstEnd = (ShaiCalendar)in.readObject();
			_secondStart = (ShaiCalendar)in.readObject();
			_secondEnd = (ShaiCalendar)in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.CapacityChangeConflict")
	public static class CapacityChangeConflict extends ConstraintConflict
	{
		private static final long serialVersionUID = 6081025174011033409L;

		/**
		 * Default public constructor;
		 */
		public CapacityChangeConflict()
		{}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.SameResourceConflict")
	public static class SameResourceConflict extends ConstraintConflict
	{
		private static final long serialVersionUID = 8272721258394535501L;

		/**
		 * Default public constructor;
		 */
		public SameResourceConflict()
		{}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.TemporalConflict")
	public static class TemporalConflict extends ConstraintConflict
	{
		private static final long serialVersionUID = -6930061249266102251L;
		public static final String CONFLICT_TYPE = "Temporal Conflict";

		/**
		 * The relation that was not met for the timings between the two elements.
		 */
		private String _relationString;

		/**
		 * Default public constructor;
		 */
		public TemporalConflict()
		{}

		/**
		 * Writes out an object's information in a serializable form.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out)
			throws IOException
		{
			// ConstraintConflict's fields come before _relationString, the only field this class
			// adds.
			super.writeExternal(out);
			out.writeObject(_relationString);
		}

		/**
		 * Reads the object contents in from an input source. Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_relationString = (String)in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.ElementStateConflict")
	public static class ElementStateConflict extends Conflict
	{
		private static final long serialVersionUID = -7202347413031973091L;
		
		/**
		 * Unique identifier for the schedulable element causing the conflict
		 */
		private Identifier _schedulableId;

		/**
		 * Default public constructor;
		 */
		public ElementStateConflict()
		{}

		/**
		 * Writes out an object's information in a serializable form.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out)
			throws IOException
		{
			// This writes Conflict's prefix, then the schedulable id.
			super.writeExternal(out);
			out.writeObject(_schedulableId);
		}

		/**
		 * Reads the object contents in from an input source. Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_schedulableId = (Identifier)in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.DateViolationConflict")
	public static class DateViolationConflict extends ElementStateConflict
	{
		private static final long serialVersionUID = 8637589350204483721L;
		
		/**
		 * The start date of the violation.
		 */
		private ShaiCalendar _startDate;

		/**
		 * The end date of the violation.
		 */
		private ShaiCalendar _endDate;

		/**
		 * Whether the date violation is an early one.
		 */
		private boolean _early;

		/**
		 * Default public constructor;
		 */
		public DateViolationConflict()
		{}

		/**
		 * Writes out an object's information in a serializable form.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out)
			throws IOException
		{
			// _early is written as a primitive boolean after the two calendars and must be read
			// with readBoolean.
			super.writeExternal(out);
			out.writeObject(_startDate);
			out.writeObject(_endDate);
			out.writeBoolean(_early);
		}

		/**
		 * Reads the object contents in from an input source. Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_startDate = (ShaiCalendar)in.readObject();
			_endDate = (ShaiCalendar)in.readObject();
			// The boolean is read last, matching its position in writeExternal.
			_early = in.readBoolean();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.InvalidShiftConflict")
	public static class InvalidShiftConflict extends ElementStateConflict
	{
		private static final long serialVersionUID = 8645385357015503233L;

		/**
		 * Default public constructor;
		 */
		public InvalidShiftConflict()
		{}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.OverlapConflict")
	public static class OverlapConflict extends Conflict
	{
		private static final long serialVersionUID = -8391251100195503564L;
		/**
		 * The participants that are in the invalid overlap
		 */
		private List<Identifier> _participants;

		/**
		 * The beginning of the interval where the participants overlap incorrectly
		 */
		private ShaiCalendar _startTime;

		/**
		 * The end of the interval where the participants overlap incorrectly
		 */
		private ShaiCalendar _endTime;

		/**
		 * Default public constructor;
		 */
		public OverlapConflict()
		{}

		/**
		 * Writes out an object's information in a serializable form.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out)
			throws IOException
		{
			// The participants list comes before the two interval bounds.
			super.writeExternal(out);
			out.writeObject(_participants);
			out.writeObject(_startTime);
			out.writeObject(_endTime);
		}

		/**
		 * Reads the object contents in from an input source. Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
		{
			// Subclasses such as ResourceRequirementConflict append their fields after this
			// layout.
			super.readExternal(in);
			_participants = (List<Identifier>)in.readObject();
			_startTime = (ShaiCalendar)in.readObject();
			_endTime = (ShaiCalendar)in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.ExclusivityConflict")
	public static class ExclusivityConflict extends OverlapConflict
	{
		private static final long serialVersionUID = -7866401560768153682L;

		/**
		 * Default public constructor;
		 */
		public ExclusivityConflict()
		{}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.ResourceRequirementConflict")
	public static class ResourceRequirementConflict extends OverlapConflict
	{
		private static final long serialVersionUID = -9080030580508915028L;
		
		/**
		 * Name of the resource that is causing the conflict
		 */
		protected String _resourceName;

		/**
		 * {@link Identifier} of the resource that is causing the conflict
		 */
		protected Identifier _resourceId;

		/**
		 * The threshold quantity for this requirement.
		 */
		private Double _resourceQuantity;

		/**
		 * The required quantities.
		 */
		private List<Double> _requiredQuants;

		/**
		 * The shift quantities.
		 */
		private List<Double> _shiftQuantities;

		/**
		 * Default public constructor;
		 */
		public ResourceRequirementConflict()
		{}

		/**
		 * Writes out an object's information in a serializable form.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out)
			throws IOException
		{
			super.writeExternal(out);
			// The resource id is written before the name, which is not the order the fields are
			// declared in. readExternal must keep this exact order.
			out.writeObject(_resourceId);
			out.writeObject(_resourceName);
			out.writeObject(_resourceQuantity);
			out.writeObject(_requiredQuants);
			out.writeObject(_shiftQuantities);
		}

		/**
		 * Reads the object contents in from an input source. Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			// This order mirrors writeExternal: id, name, threshold, required quantities, then
			// shift quantities.
			_resourceId = (Identifier)in.readObject();
			_resourceName = (String)in.readObject();
			_resourceQuantity = (Double)in.readObject();
			_requiredQuants = (List<Double>)in.readObject();
			_shiftQuantities = (List<Double>)in.readObject();
		}
	}

	/**
	 * Version information, kept as a map of status values.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.VersionInfo")
	public static class VersionInfo implements Externalizable, Cloneable
	{
	   private static final long serialVersionUID = -7395594185135246807L;

		/**
		 * The status values, by key.
		 */
		Map<String, Object> _status = new HashMap<>();

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			// The whole status map is written as one object, and the read replaces the initialized
			// empty map with it, possibly with null.
			out.writeObject(_status);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			_status = (Map<String, Object>)in.readObject();
		}
	}

	/**
	 * Container for user attribute directories, by type.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.UserAttributesByType")
	public static class UserAttributesByType implements Externalizable
	{
	   private static final long serialVersionUID = -7584800900531332983L;
	   
		/**
		 * The user attribute directories in this container, by type.
		 */
		Map<String, UserAttributeDirectory> _attributeInfoByType;

		/**
		 * Default constructor
		 */
		public UserAttributesByType()
		{
			// The initial capacity is only a sizing hint. readExternal replaces this map with the
			// stored one.
			_attributeInfoByType = new HashMap<>(5);
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{

			out.writeObject(_attributeInfoByType);

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{

			// The stored map replaces the constructor's map entirely and can be null if null was
			// written.
			_attributeInfoByType = (Map<String, UserAttributeDirectory>)in.readObject();

		}

	}


	/**
	 * Directory of user attribute information, by attribute name.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.UserAttributesByType$UserAttributeDirectory")
	public static class UserAttributeDirectory implements Externalizable
	{
	   private static final long serialVersionUID = -7584800900531332984L;
	   
		/**
		 * The user attributes in this container, by name for lookup.
		 */
		Map<String, UserAttributeInfo> _userAttributes;

		/**
		 * Default constructor
		 */
		public UserAttributeDirectory()
		{
			// This empty map is discarded whenever readExternal runs.
			_userAttributes = new HashMap<>();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{

			out.writeObject(_userAttributes);

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{

			// This is an unchecked cast: neither keys nor values are checked against
			// UserAttributeInfo here.
			_userAttributes = (Map<String, UserAttributeInfo>)in.readObject();

		}

	}

	/**
	 * Information about a single user attribute.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.UserAttributesByType$UserAttributeInfo")
	public static class UserAttributeInfo implements Externalizable
	{
	   private static final long serialVersionUID = -7584800900531332985L;

		/**
		 * The name of the user attribute.
		 */
		protected String _attributeName;

		/**
		 * Whether the user attribute is persistent.
		 */
		protected boolean _persistent;

		/**
		 * The values supported by this user attribute.
		 */
		protected List<String> _supportedValues = new ArrayList<>();

		/**
		 * Default constructor
		 */
		public UserAttributeInfo()
		{
			// Empty default constructor
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{

			out.writeObject(_attributeName);
			// _persistent is a primitive boolean between two object writes. Changing its position
			// or type breaks older streams.
			out.writeBoolean(_persistent);
			out.writeObject(_supportedValues);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{

			_attributeName = (String)in.readObject();
			_persistent = in.readBoolean();
			// Only the supported values are read inside the try; the name and persistent flag are
			// already set, so a bad value list never loses them.
			try
			{
				// The cast to List is unchecked, so a stored object that is not a List fails here
				// and is handled by the catch below. Any other read failure is handled the same
				// way.
				List<String> supportedValues = (List<String>)in.readObject();
				// A null list is allowed and leaves _supportedValues as it was. For a freshly
				// constructed instance that is the empty ArrayList from the field initializer.
				if(supportedValues != null)
				{
					// Values are appended to the existing list rather than replacing it, so
					// _supportedValues keeps the type it was created with and is never null after
					// reading.
					supportedValues.forEach(sv -> {_supportedValues.add(sv);});
				}
			}
			catch(Exception e)
			{
				//Invalid supported value format; ignored
			}
		}

	}

	@ConvertedClass("com.drarator.aurora_medres.ui.logic.GuidelineConflict")
	public static class GuidelineConflict extends Conflict
	{
		private static final long serialVersionUID = 5159662941282823882L;

		/**
		 * Unique identifier of the participant that is causing the
		 * guideline conflict.
		 */
		private Identifier _taskId;

		/**
		 * The default description string of the task
		 */
		private String _defaultDescription;

		private Integer _selectedBlock;

		private SchedulingMode _schedulingMode;

		private Guideline _guideline;

		private ShaiCalendar _startDate;

		private ShaiCalendar _endDate;

		/**
		 * Default public constructor;
		 */
		public GuidelineConflict()
		{}

		/**
		 * Reads the object contents in from an input source. Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
		{
			// This reads the Conflict prefix, then seven fields in the same order writeExternal
			// produces them.
			super.readExternal(in);
			_taskId = (Identifier)in.readObject();
			_defaultDescription = (String)in.readObject();
			_selectedBlock = (Integer)in.readObject();
			// The scheduling mode comes back as the enum constant stored by name.
			_schedulingMode = (SchedulingMode)in.readObject();
			_guideline = (Guideline)in.readObject();
			_startDate = (ShaiCalendar)in.readObject();
			_endDate = (ShaiCalendar)in.readObject();
		}

		/**
		 * Writes out an object's information in a serializable form.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out)
			throws IOException
		{
			// The write order here must match readExternal above: task, description, block, mode,
			// guideline, then the start and end calendars.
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

	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.MedResFlowPropertyMap")
   public static class MedResFlowPropertyMap extends FlowPropertyMap
   {
		/**
		 * This UID must stay as it is for existing saved data to read back.
		 */
		private static final long serialVersionUID = 465456798L;
		public String _firstName;
		public String _middleName;
		public String _lastName;
		public ShaiCalendar _birthDate;
		public String _providerNumber;
		public String _track;
		public int _gradYear;
		public String _pgy;
		public String _yearDescriptor;
		public Identifier _clinic;
		public String _clinicDay;
		public Identifier _preceptor;
		public List<VacationRequest> _vacationRequests = new ArrayList<>();
		public List<GlobalHealthRequest> _globalHealthRequests = new ArrayList<>();
		public String _globalHealthLocation;
		/**
		 * The rotation specifications
		 */
		public List<RotationSpecification> _rotationSpecification = new ArrayList<>();
		/**
		 * The inactive blocks; null until set.
		 */
		public List<Integer> _inactiveBlocks;
		
		/**
		 * Resource that represents this resident
		 */
		public Identifier _residentResource;
		
		public MedResFlowPropertyMap()
		{
			super();
		}
		
		@Override
	   public void writeExternal(ObjectOutput stream) throws IOException
	   {
	      // FlowPropertyMap data comes first, then this class's fields in a fixed order.
	      super.writeExternal(stream);
	      stream.writeObject(_firstName);
	      stream.writeObject(_middleName);
	      stream.writeObject(_lastName);
	      // _track is written before _birthDate, which differs from the declaration order. The
	      // read side depends on this exact sequence.
	      stream.writeObject(_track);
	      stream.writeObject(_birthDate);
	      stream.writeObject(_providerNumber);
	      // _gradYear is the only primitive in this layout, so it is written with writeInt and
	      // read with readInt.
	      stream.writeInt(_gradYear);
	      stream.writeObject(_pgy);
	      stream.writeObject(_yearDescriptor);
	      stream.writeObject(_clinic);
	      stream.writeObject(_clinicDay);
	      stream.writeObject(_preceptor);
	      // _residentResource goes out right after _preceptor, ahead of the request lists, and
	      // must be read back at the same point.
	      stream.writeObject(_residentResource);
	      stream.writeObject(_vacationRequests);
	      stream.writeObject(_globalHealthRequests);
	      stream.writeObject(_globalHealthLocation);
	      stream.writeObject(_inactiveBlocks);
	      stream.writeObject(_rotationSpecification);
	      
	   }

	   @Override
	   public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	   {
		   super.readExternal(stream);
		   _firstName = (String)stream.readObject();
		   _middleName = (String)stream.readObject();
		   _lastName = (String)stream.readObject();
		   // This follows the write order exactly, with _track before _birthDate and
		   // _residentResource before the request lists. Any reordering misaligns every later
		   // read.
		   _track =(String)stream.readObject();
		   _birthDate = (ShaiCalendar) stream.readObject();
		   _providerNumber = (String)stream.readObject();
		   _gradYear = stream.readInt();
		   _pgy = (String)stream.readObject();
		   _yearDescriptor = (String) stream.readObject();
		   _clinic = (Identifier)stream.readObject();
		   _clinicDay = (String)stream.readObject();
		   _preceptor = (Identifier)stream.readObject();
		   _residentResource = (Identifier)stream.readObject();
		   _vacationRequests = (List<VacationRequest>)stream.readObject();
		   _globalHealthRequests = (List<GlobalHealthRequest>)stream.readObject();
		   _globalHealthLocation = (String)stream.readObject();
		   // _inactiveBlocks may be null on the stream. It is assigned as read, so a null written
		   // value stays null here.
		   _inactiveBlocks = (List<Integer>)stream.readObject();
		   // The list initializers above are replaced by whatever was stored, including null.
		   _rotationSpecification = (List<RotationSpecification>)stream.readObject();
	   }
   }

	/**
	 * A clinic model element.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.Clinic")
	public static class Clinic extends ModelElement
	{
		private static final long serialVersionUID = 9023702482079520546L;
				
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.ClinicPropertyMap")
	public static class ClinicPropertyMap extends ModelElementPropertyMap
	{
		public static final long serialVersionUID = 5249009836801603970L;
	}

}
