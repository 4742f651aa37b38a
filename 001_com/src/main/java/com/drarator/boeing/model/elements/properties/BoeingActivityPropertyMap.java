/*
 * Holds Boeing-specific activity values as typed public fields and publishes them through getter
 * and setter pairs tagged with @IngrainedProperty, named by the BoeingActivityProperties
 * constants. Several boolean properties have no field; their accessors read and write through the
 * inherited flagset helpers under names listed in BOOL_PROP_NAMES. Copying takes two steps:
 * createPropertyMap makes an empty map of this class, and transferIngrainedProperties fills its
 * fields before handing on to the superclass. writeExternal and readExternal must keep the same
 * slot order, and a version check decides whether the older extra slots are present.
 */
package com.drarator.boeing.model.elements.properties;

import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.properties.ActivityPropertyMap;
import com.drarator.aurora.model.propmg.IngrainedProperty;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BufferIncursionInfo;
import com.drarator.boeing.model.exclusivity.Exclusivity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BoeingActivityPropertyMap extends ActivityPropertyMap implements BoeingActivityProperties 
{
	// Registers this class with the boolean property manager so its
	//  flagset properties are known.
	
	public BoeingActivityPropertyMap()
	{
		BooleanPropertyManager.addKnownClass(BoeingActivityPropertyMap.class);
		
		// Both driver lists start as null rather than empty, so callers of getStartDrivers and
		// getEndDrivers must handle null.
		_startDrivers	= null;
		_endDrivers		= null;
		
		// The compressed percent starts at 1 and, being a primitive float, can never be null.
		_compressedPercent = 1f;
	}

	/**
	 * Returns an empty map of this class, which the instanceof test in transferIngrainedProperties
	 * then recognises and fills with the Boeing fields.
	 */
	@Override
	protected PropertyMap createPropertyMap()
	{	return new BoeingActivityPropertyMap();	}
	
	
	@Override
	protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy) 
	{
		// Only a copy of this class or a subclass receives the Boeing fields; any other
		// PropertyMap gets just the superclass transfer.
		if (copy instanceof BoeingActivityPropertyMap)
		{
			BoeingActivityPropertyMap meCopy = (BoeingActivityPropertyMap)copy;

			// Each field is assigned by reference and deepCopy is not consulted here, so lists,
			// calendars and the interruptible Pair are shared with the copy. For example,
			// setInterruptible(Boolean) or setMinimumDuration on either map changes the one Pair
			// both maps see.
			meCopy._aggressiveDuration		= _aggressiveDuration;
			meCopy._safeDuration			= _safeDuration;
			meCopy._startDrivers			= _startDrivers;
			meCopy._endDrivers				= _endDrivers;
			meCopy._flowStartDate			= _flowStartDate;
			meCopy._flowEndDate				= _flowEndDate;
			meCopy._slackTime				= _slackTime;
			meCopy._temporalSlackTime		= _temporalSlackTime;
			meCopy._forwardSlackTime		= _forwardSlackTime;
			meCopy._backwardSlackTime		= _backwardSlackTime;
			meCopy._chainPredecessors		= _chainPredecessors;
			meCopy._chainSuccessors			= _chainSuccessors;
			meCopy._interruptible			= _interruptible;
			meCopy._bufferIncursionInfo		= _bufferIncursionInfo;
			meCopy._exclusivity				= _exclusivity;
			meCopy._baselineStartDate		= _baselineStartDate;
			meCopy._baselineEndDate			= _baselineEndDate;
			meCopy._stableStartDate			= _stableStartDate;
			meCopy._stableEndDate			= _stableEndDate;
			meCopy._compressedPercent		= _compressedPercent;
			meCopy._flowEsd					= _flowEsd;
			meCopy._flowLed					= _flowLed;
		}
		// The superclass transfer runs after the Boeing fields are set, whether or not the copy
		// matched.
		super.transferIngrainedProperties(copy, deepCopy);
	}

	
	/**
	 * Names of the boolean properties this map has no field for; the ones with accessors below
	 * read and write through the flagset helpers. The list has ten entries, so
	 * NUM_BOOLEANS_EMBEDDED_ACTIVE is 10.
	 */
	public static final String[] BOOL_PROP_NAMES =
	{
		IS_BUFFER_ELEMENT,
		BREAK_ACROSS_SHIFTS,
		BREAK_ACROSS_DAYS,
		
		IS_VELOCITY_AUTHORITY,
		
		COMPLEX_PROPS_CHANGED,
		IS_UPSTREAM_JOB,
		IS_DOWNSTREAM_JOB,
		
		IS_CMAD_CONTEXT_ACTIVITY,
		
		REQUIRE_CONSISTENT_LABOR,
		IS_SETUP_TASK,
	};
	
	public static final int NUM_BOOLEANS_USER_AVAIL = 15;
	public static final int NUM_BOOLEANS_EMBEDDED_ACTIVE = BOOL_PROP_NAMES.length;
	
	public static final int NUM_BOOLEANS_FLEX_INTERNAL = 3;
	
	
	/**
	 * With the current list this total is 15 + 10 + 3 = 28, and adding a name to BOOL_PROP_NAMES
	 * raises it by one with no other edit.
	 */
	public static final int NUM_BOOLEANS_ACTIVE =
		NUM_BOOLEANS_USER_AVAIL + NUM_BOOLEANS_EMBEDDED_ACTIVE + NUM_BOOLEANS_FLEX_INTERNAL;

	public static final int NUM_BOOLEANS_RESERVED = 1;

	
	public Double				_aggressiveDuration;
	public Double				_safeDuration;
	
	public List<Identifier>	_startDrivers;
	public List<Identifier>	_endDrivers;
	
	public Integer				_flowStartDate;
	public Integer				_flowEndDate;
	
	public Double		_slackTime;
	public Double		_temporalSlackTime;
	public Double		_directSlackTime;
	public Double		_forwardSlackTime;
	public Double		_backwardSlackTime;
	
	
	public List<Identifier>	_chainPredecessors;
	public List<Identifier>	_chainSuccessors;
	
	/**
	 * The first element is the interruptible flag and the second the minimum duration. This field
	 * annotation publishes the whole Pair as one Interruptible property, while the Boolean and
	 * Double accessors below read and write its halves.
	 */
	@IngrainedProperty(name = BoeingActivityProperties.INTERRUPTIBLE, type = "Interruptible")
	public Pair<Boolean, Double>		_interruptible;
	
	/**
	 * writeExternal never writes this list; it stores null in its slot instead, so after a save
	 * and load it reads back as null.
	 */
	public List<BufferIncursionInfo>	_bufferIncursionInfo;
	
	public List<Exclusivity>			_exclusivity;

	public ShaiCalendar	_baselineStartDate;
	public ShaiCalendar	_baselineEndDate;
	
	public ShaiCalendar	_stableStartDate;
	public ShaiCalendar	_stableEndDate;
	
	/**
	 * Held as a primitive, so the Float getter boxes it, and setCompressedPercent(null) throws
	 * NullPointerException on unboxing.
	 */
	public float			_compressedPercent;
	
	public Integer			_flowEsd;
	public Integer			_flowLed;
	

	@IngrainedProperty(name = "id", type = "String")
	public String getBoeingId()
	{
		return null;
	}
	
	public void setBoeingId(String id)
	{
		
	}
	
	//------------------------------------------------------------------------------------------
	@IngrainedProperty(name = BoeingActivityProperties.AGGRESSIVE_DURATION, type = "HourDuration")
	public Double getAggressiveDuration()
	{	return _aggressiveDuration;	}
	
	public void setAggressiveDuration(Double duration)
	{	_aggressiveDuration = duration;	}
	
	@IngrainedProperty(name = BoeingActivityProperties.SAFE_DURATION, type = "HourDuration")
	public Double getSafeDuration()
	{	return _safeDuration;	}
	
	public void setSafeDuration(Double duration)
	{	_safeDuration = duration;	}

	//------------------------------------------------------------------------------------------
	@IngrainedProperty(name = "start time drivers", type = "Activity", aggregate = true)
	public List<Identifier> getStartDrivers()
	{	return _startDrivers;	}

	public void setStartDrivers(List<Identifier> drivers)
	{	_startDrivers = drivers;	}
	
	//------------------------------------------------------------------------------------------
	@IngrainedProperty(name = BoeingActivityProperties.END_DRIVERS, type = "Activity", aggregate = true)
	public List<Identifier> getEndDrivers()
	{	return _endDrivers;	}

	public void setEndDrivers(List<Identifier> drivers)
	{	_endDrivers = drivers;	}

	//------------------------------------------------------------------------------------------
	@IngrainedProperty(name = BoeingActivityProperties.FLOW_START_DATE, type = "FlowTime")
	public Integer getFlowStartDate()
	{	return _flowStartDate;	}
	
	public void setFlowStartDate(Integer flowStart)
	{	_flowStartDate = flowStart;	}
	
	//------------------------------------------------------------------------------------------
	@IngrainedProperty(name = BoeingActivityProperties.FLOW_BASED_ESD, type = "FlowTimeDetailed")
	public Integer getFlowEsd()
	{	return _flowEsd;}

	public void setFlowEsd(Integer flowStart)
	{	_flowEsd = flowStart;	}
	
	//------------------------------------------------------------------------------------------
	@IngrainedProperty(name = BoeingActivityProperties.FLOW_END_DATE, type = "FlowTime")
	public Integer getFlowEndDate()
	{	return _flowEndDate;	}
	
	public void setFlowEndDate(Integer flowEnd)
	{	_flowEndDate = flowEnd;	}

	//------------------------------------------------------------------------------------------
	@IngrainedProperty(name = BoeingActivityProperties.FLOW_BASED_LED, type = "FlowTimeDetailed")
	public Integer getFlowLed()
	{	return _flowLed;}

	public void setFlowLed(Integer flowEnd)
	{	_flowLed = flowEnd;	}

	//------------------------------------------------------------------------------------------
	@IngrainedProperty(name = BoeingActivityProperties.SLACK_TIME, type = "Duration", editable=false)
	public Double getSlackTime()
	{	return _slackTime;	}

	public void setSlackTime(Double slackTime)
	{	_slackTime = slackTime;	}
	
	//------------------------------------------------------------------------------------------
	@IngrainedProperty(name = BoeingActivityProperties.DIRECT_PRECEDENCE_SLACK_TIME, type = "Duration", editable=false)
	public Double getDirectSlackTime()
	{	
		return _directSlackTime;	
	}

	public void setDirectSlackTime(Double slackTime)
	{	_directSlackTime = slackTime;	}
		
	//------------------------------------------------------------------------------------------
	@IngrainedProperty(name = BoeingActivityProperties.TEMPORAL_SLACK_TIME, type = "Duration", editable=false)
	public Double getTemporalSlackTime()
	{	
		
		return _temporalSlackTime;	
	}

	public void setTemporalSlackTime(Double slackTime)
	{	_temporalSlackTime = slackTime;	}
		
	//------------------------------------------------------------------------------------------
	@IngrainedProperty(name = BoeingActivityProperties.FORWARD_SLACK_TIME, type = "Duration", editable=false)
	public Double getForwardSlackTime()
	{	return _forwardSlackTime;	}

	public void setForwardSlackTime(Double slackTime)
	{	_forwardSlackTime = slackTime;	}

	//------------------------------------------------------------------------------------------
	@IngrainedProperty(name = BoeingActivityProperties.BACKWARD_SLACK_TIME, type = "Duration", editable=false)
	public Double getBackwardSlackTime()
	{	return _backwardSlackTime;	}

	public void setBackwardSlackTime(Double slackTime)
	{	_backwardSlackTime = slackTime;	}
		
	//------------------------------------------------------------------------------------------
	@IngrainedProperty(name = BoeingActivityProperties.CHAIN_PREDECESSOR, type = "Activity", aggregate = true)
	public List<Identifier> getChainPredecessor()
	{	
		return _chainPredecessors;
	}

	public void setChainPredecessor(List<Identifier> predecessor)
	{	
		_chainPredecessors = predecessor;
	}
	
	//------------------------------------------------------------------------------------------
	@IngrainedProperty(name = BoeingActivityProperties.CHAIN_SUCCESSOR, type = "Activity", aggregate = true)
	public List<Identifier> getChainSuccessor()
	{	
		return _chainSuccessors;	
	}

	public void setChainSuccessor(List<Identifier> successor)
	{	_chainSuccessors = successor;	}


	/**
	 * No field backs this flag; it lives in the flagset under IS_BUFFER_ELEMENT, which is one of
	 * the BOOL_PROP_NAMES.
	 */
	@IngrainedProperty(name = BoeingActivityProperties.IS_BUFFER_ELEMENT, type = "Boolean")
	public Boolean getIsBufferElement()
	{	return tryGetFlagsetProperty(IS_BUFFER_ELEMENT);	}

	public void setIsBufferElement(Boolean isBufferElement)
	{	trySetFlagsetProperty(IS_BUFFER_ELEMENT, isBufferElement);	}
	
	/**
	 * Reads the value through the generic ingrained lookup instead of a flagset helper, and this
	 * class defines no matching setter.
	 */
	@IngrainedProperty(name = BoeingActivityProperties.IS_VELOCITY_AUTHORITY, type = "Boolean")
	public Boolean getIsVelocityAuthority()
	{	return (Boolean)getIngrainedPropertyValue(IS_VELOCITY_AUTHORITY);	}

	@IngrainedProperty(name = BoeingActivityProperties.BREAK_ACROSS_SHIFTS, type = "Boolean")
	public Boolean getBreakAcrossShifts()
	{ return tryGetFlagsetProperty(BREAK_ACROSS_SHIFTS);	}

	public void setBreakAcrossShifts(Boolean breakAcross)
	{	trySetFlagsetProperty(BREAK_ACROSS_SHIFTS, breakAcross);	}
	
	
	@IngrainedProperty(name = BoeingActivityProperties.BREAK_ACROSS_DAYS, type = "Boolean")
	public Boolean getBreakAcrossDays()
	{	return tryGetFlagsetProperty(BREAK_ACROSS_DAYS);	}

	public void setBreakAcrossDays(Boolean breakAcross)
	{	trySetFlagsetProperty(BREAK_ACROSS_DAYS, breakAcross);	}
	
	//------------------------------------------------------------------------------------------
	
	public Boolean getInterruptible()
	{
		// Returns null when no Pair exists, so an unset value stays distinct from false.
		if (_interruptible == null)		return null;
		else							return _interruptible.getFirst();
	}
	
	
	public void setInterruptible(Pair<Boolean, Double> interruptible)
	{	_interruptible = interruptible;	}
	
	/**
	 * Creates the Pair only when it is absent, with the minimum duration defaulting to 0.0;
	 * otherwise it changes only the flag and keeps the duration. From a fresh map,
	 * setInterruptible(true) gives (true, 0.0), and a later setMinimumDuration(2.5) gives (true,
	 * 2.5).
	 */
	public void setInterruptible(Boolean interruptible)
	{	
		if (_interruptible == null)
		{
			setInterruptible(new Pair<Boolean, Double>(interruptible, 0.0));
		}
		else
		{
			_interruptible.setFirst(interruptible);
		}
	}
	
	//------------------------------------------------------------------------------------------
	
	public Double getMinimumDuration()
	{
		// Also null when no Pair exists, even though the flag and duration share the same Pair.
		if (_interruptible == null)		return null;
		else							return _interruptible.getSecond();
	}
	
	
	/**
	 * When no Pair exists, this creates one with the flag false, so setMinimumDuration(4.0) on a
	 * fresh map gives (false, 4.0). Otherwise it replaces only the duration.
	 */
	public void setMinimumDuration(Double duration)
	{	
		if (_interruptible == null)
			setInterruptible(new Pair<Boolean, Double>(false, duration));
		else
			_interruptible.setSecond(duration);
	}

	//------------------------------------------------------------------------------------------
	@IngrainedProperty(name = BoeingActivityProperties.BUFFER_INCURSION_INFO, type = "IncursionInfo", 
			aggregate = true, editable=false)
	public List<BufferIncursionInfo> getBufferIncursionInfo()
	{	return _bufferIncursionInfo;	}

	public void setBufferIncursionInfo(List<BufferIncursionInfo> bii)
	{	_bufferIncursionInfo = bii;	}

	//------------------------------------------------------------------------------------------

	@IngrainedProperty(name = BoeingActivityProperties.EXCLUSIVITY, type = "Exclusivity", aggregate = true)
	public List<Exclusivity> getExclusivity()
	{	return _exclusivity;	}

	public void setExclusivity(List<Exclusivity> exclusivity)
	{	_exclusivity = exclusivity;	}
	
	//------------------------------------------------------------------------------------------

	@IngrainedProperty(name = BoeingActivityProperties.BASELINE_START_DATE, type = "SHAICalendar")
	public ShaiCalendar getBaselineStartDate()
	{	return _baselineStartDate;	}

	public void setBaselineStartDate(ShaiCalendar date)
	{	_baselineStartDate = date;	}

	//------------------------------------------------------------------------------------------

	@IngrainedProperty(name = BoeingActivityProperties.BASELINE_END_DATE, type = "SHAICalendar")
	public ShaiCalendar getBaselineEndDate()
	{	return _baselineEndDate;	}

	public void setBaselineEndDate(ShaiCalendar date)
	{	_baselineEndDate = date;	}

	//------------------------------------------------------------------------------------------

	@IngrainedProperty(name = BoeingActivityProperties.STABLE_START_DATE, type = "SHAICalendar")
	public ShaiCalendar getStableStartDate()
	{	return _stableStartDate;	}

	public void setStableStartDate(ShaiCalendar date)
	{	_stableStartDate = date;	}

	//------------------------------------------------------------------------------------------

	@IngrainedProperty(name = BoeingActivityProperties.STABLE_END_DATE, type = "SHAICalendar")
	public ShaiCalendar getStableEndDate()
	{	return _stableEndDate;	}

	public void setStableEndDate(ShaiCalendar date)
	{	_stableEndDate = date;	}
	
	//------------------------------------------------------------------------------------------
	
	@IngrainedProperty(name = BoeingActivityProperties.COMPRESSED_PERCENT, type = "Float", editable = false)
	public Float getCompressedPercent()
	{	return _compressedPercent;	}
	
	public void setCompressedPercent(Float compressedPercent)
	{	_compressedPercent = compressedPercent;	}
	

	
	/**
	 * Overridden only to attach the "IP Number" annotation; the value still comes from the
	 * superclass.
	 */
	@Override
	@IngrainedProperty(name = "IP Number", type = "IpNumber")
	public String getIpNumber()
	{	return super.getIpNumber();	}

	
	protected static int ID_FLAG_DEFAULT 				= 10;
	protected static int CHAIN_PRED_FLAG_DEFAULT 	= 10;
	protected static int CHAIN_SUCC_FLAG_DEFAULT 	= 10;
	protected static int BUFFER_INC_FLAG_DEFAULT 	= 8;
	
	
	private static final long serialVersionUID = 4715006304262150788L;
	
	/**
	 * Writes the superclass data first, then this class's values in a fixed order that
	 * readExternal repeats slot for slot. Any added, removed or reordered write needs the same
	 * change there, or the later casts fail or read the wrong values.
	 */
	@Override
	public void writeExternal(ObjectOutput stream) throws IOException
	{
		super.writeExternal(stream);
		stream.writeFloat(_compressedPercent);
		
		// The older slots are written when saving for a previous revision at or before "57", and
		// also whenever the current version is anything other than "58".
		boolean saveForPre58 = FileManager.SAVE_FOR_PREV_REV && 
			TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "57");
		if (!"58".equals(TemporalFileManager.CURR_VERSION))
			saveForPre58 = true;
		
		if (saveForPre58)
		{
			// These are the three older leading slots: the IP number, an empty string that
			// readExternal discards, and the risk value.
			stream.writeObject(getPropToSave("IP Number"));
			stream.writeObject("");
			stream.writeObject(_risk);
		}
		
		stream.writeObject(_aggressiveDuration);
		stream.writeObject(_safeDuration);
		
		if (saveForPre58)
			stream.writeObject(_scheduleMethod);
		
		stream.writeObject(_startDrivers);
		stream.writeObject(_endDrivers);
		stream.writeObject(_flowStartDate);
		stream.writeObject(_flowEndDate);
		
		stream.writeObject(_slackTime);
		// A constant placeholder slot, which readExternal reads and discards.
		stream.writeObject(Boolean.TRUE);
		
		stream.writeObject(_temporalSlackTime);
		
		stream.writeObject(_directSlackTime);
		stream.writeObject(_forwardSlackTime);
		stream.writeObject(_backwardSlackTime);
		
		stream.writeObject(_chainPredecessors);
		stream.writeObject(_chainSuccessors);
		
		stream.writeObject(_interruptible);
		
		if (saveForPre58)
		{
			// Java serialization requires each written object to be Serializable, so a
			// non-serializable attribute list is first replaced by an ArrayList copy. That copy
			// also replaces the field itself.
			if ((_userAttributes != null) && !(_userAttributes instanceof Serializable))
				_userAttributes = new ArrayList<Pair<String, String>>(_userAttributes);	
			
			stream.writeObject(_userAttributes);
		}
		
		// Buffer incursion info is not saved; a placeholder keeps the slot
		stream.writeObject(null);
		stream.writeObject(_exclusivity);
		
		stream.writeObject(_baselineStartDate);
		stream.writeObject(_baselineEndDate);
		stream.writeObject(_stableStartDate);
		stream.writeObject(_stableEndDate);
		
		if (saveForPre58)
			stream.writeInt(_schedOrder);
		
		stream.writeObject(_flowEsd);
		stream.writeObject(_flowLed);
	}
	
	@Override
	@SuppressWarnings(value = "unchecked")
	public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	{
		// The superclass data comes first, in the same place writeExternal put it.
		super.readExternal(stream);

		// Here only the current version decides the layout: the older slots are read exactly when
		// it is not "58".
		boolean newFormat = "58".equals(TemporalFileManager.CURR_VERSION);

		// The float is the first Boeing slot, matching writeExternal.
		_compressedPercent = stream.readFloat();
		
		if (!newFormat)
		{
			_ipNumber = (String)stream.readObject();
			// Discards the empty-string slot.
			stream.readObject();
			_risk = (Double)stream.readObject();
		}
		
		_aggressiveDuration = (Double)stream.readObject();
		_safeDuration = (Double)stream.readObject();
		
		if (!newFormat)
		{
			String scheduleMethod = (String)stream.readObject();
			// Goes through setScheduleMethod rather than assigning the field, whereas the writer
			// writes _scheduleMethod directly.
			setScheduleMethod(scheduleMethod);
		}
		
		// These casts are unchecked; if the stream is out of step with the writer, a wrong type
		// here raises ClassCastException.
		_startDrivers = (List<Identifier>)stream.readObject();
		_endDrivers = (List<Identifier>)stream.readObject();
		_flowStartDate = (Integer)stream.readObject();
		_flowEndDate = (Integer)stream.readObject();
		
		_slackTime = (Double)stream.readObject();
		// Discards the Boolean.TRUE placeholder.
		stream.readObject();
		
		_temporalSlackTime = (Double)stream.readObject();

		_directSlackTime = (Double)stream.readObject();
		_forwardSlackTime = (Double)stream.readObject();
		_backwardSlackTime = (Double)stream.readObject();
		
		
		
		_chainPredecessors = (List<Identifier>)stream.readObject();
		_chainSuccessors = (List<Identifier>)stream.readObject();

		_interruptible = (Pair<Boolean, Double>)stream.readObject();

		if (!newFormat)
		{
			List<Pair<String, String>> userAttributes = (List<Pair<String, String>>)stream.readObject();
			// Applied through setUserAttributes rather than by direct assignment.
			setUserAttributes(userAttributes);
		}
		
		// For streams from writeExternal this slot holds null, so the incursion info is null after
		// loading.
		_bufferIncursionInfo = (List<BufferIncursionInfo>)stream.readObject();
		_exclusivity = (List<Exclusivity>)stream.readObject();
		
		_baselineStartDate = (ShaiCalendar)stream.readObject();
		_baselineEndDate = (ShaiCalendar)stream.readObject();
		_stableStartDate = (ShaiCalendar)stream.readObject();
		_stableEndDate = (ShaiCalendar)stream.readObject();
		
		if (!newFormat)
			_schedOrder = stream.readInt();
		_flowEsd = (Integer)stream.readObject();
		_flowLed = (Integer)stream.readObject();
	}	
}
