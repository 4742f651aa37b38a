/*
 * Records the start or end of a named phase of work, such as scheduling or importing, together
 * with the command that began it. On writing, `toString` appends three tab-separated fields after
 * the base fields: the point ("Start" or "End"), the phase display name and the command.
 * `initEventFromFileString` reads those three tokens back in the same order. The display-name
 * constants double as file tokens: `getEpochName` produces them and `getEpochFromString` maps them
 * back to the enum.
 */
package com.drarator.aurora.util.tracking.events;

import java.util.Set;
import java.util.StringTokenizer;

/** Epoch start/end events.
 */
public class Epoch extends TrackableEvent
{	
	private static final long serialVersionUID = 9126911783315780210L;

	// Enum types
	public enum EpochPt  {START, END};
    public enum EpochType {NORMAL, SCHEDULE, IMPORT, MERGE, SAVE, LOAD}
    
    public static final String EPOCH_EVENT_NAME = "Epoch Change";

	public static final String NORMAL_STR = "Normal";
	public static final String SCHEDULE_STR = "Scheduling";
	public static final String IMPORT_STR = "Importing";
	public static final String MERGE_STR = "Merging";
	public static final String SAVE_STR = "Saving";
	public static final String LOAD_STR = "Loading";

	protected EpochType _type;
	protected EpochPt _pt;
	protected String _initiatingCommand;
	
	// keep empty constructor for instantiation when reading from file
	public Epoch()	{}
	
	public Epoch(EpochType type, EpochPt pt, String command, String username)
	{
		super(username);
		_type = type;
		_pt = pt;
		_initiatingCommand = command;
	}
	
	// getters
	public String getEpochPointString()
	{
		return _pt == EpochPt.START ? "Start" : "End";
	}
	
	public String getEpochType()
	{
		return getEpochName(_type);
	}
	
	public String getInitiatingCommand()
	{
		return _initiatingCommand;
	}
	
	@Override
	public String getEventName()
	{
		return EPOCH_EVENT_NAME;
	}
	
	
	protected String getEpochName(EpochType type)
	{
		switch (type)
		{
		case NORMAL:
			return NORMAL_STR;
	    case SCHEDULE:
	    	return SCHEDULE_STR;
	    case IMPORT:
	    	return IMPORT_STR;
	    case MERGE:
	    	return MERGE_STR;
	    case SAVE:
	    	return SAVE_STR;
	    case LOAD:
	    	return LOAD_STR;
	    default:
	    	return "Unknown type " + type;
		}
	}
	
	@Override
	public String toString()
	{
		String base = super.toString();
		return base + "\t" + getEpochPointString() + "\t" + getEpochName(_type) + "\t" + _initiatingCommand;
	}
	
	@Override
	public void initEventFromFileString(StringTokenizer strTok)
	{
		super.initEventFromFileString(strTok);
		
		String changePoint = strTok.nextToken();
		// Any token other than "start", in any case, becomes END, so both "End" and an unexpected
		// word read back as END.
		_pt = "start".equalsIgnoreCase(changePoint) ? EpochPt.START : EpochPt.END;
		
		_type = getEpochFromString(strTok.nextToken());
		
		_initiatingCommand = strTok.nextToken();
	}
	
	/** Converts a string into a epoch type */
	protected EpochType getEpochFromString(String str)
	{
		// Interning lets `==` match the `*_STR` constants, which as compile-time literals are
		// already interned; "Saving" gives SAVE, and an unmatched string gives null after the
		// warning.
		str = str.intern(); // ensures same object for identity comparison
		if(str == NORMAL_STR)
		{
			return EpochType.NORMAL;
		}
		else if(str == SCHEDULE_STR)
		{
			return EpochType.SCHEDULE;
		}
		else if(str == IMPORT_STR)
		{
			return EpochType.IMPORT;
		}
		else if(str == MERGE_STR)
		{
			return EpochType.MERGE;
		}
		else if(str == SAVE_STR)
		{
			return EpochType.SAVE;
		}
		else if(str == LOAD_STR)
		{
			return EpochType.LOAD;
		}
		else
		{
			System.out.println("WARNING: could not interpret epoch string " + str);
		}
		
		return null;
	}
	
	

	
	@Override
	public Set<String> getPropertyTypes()
	{
		Set<String> retSet = super.getPropertyTypes();
		// The base set already contains ACTION, so this add leaves the set unchanged; ACTION's
		// value is what this class changes.
		retSet.add(ACTION);
		
		return retSet;
	}
	@Override
	public String getPropertyValue(String type)
	{
		if(type.equals(ACTION))
		{
			// Joins point and phase name, e.g. START with SCHEDULE gives "Start Scheduling".
			return getEpochPointString() + " " + getEpochType();
		}
		
		return super.getPropertyValue(type);
	}
	
}
