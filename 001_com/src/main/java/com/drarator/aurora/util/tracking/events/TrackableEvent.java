package com.drarator.aurora.util.tracking.events;

import com.drarator.aurora.util.ShaiCalendar;

import java.io.Serializable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

// NOTE: all trackable events must be sub-classable and contain an empty constructor,
//   since they are dynamically instantiated from file

/** Abstract class for any data modification event.
 */
public abstract class TrackableEvent implements Serializable
{
	private static final long serialVersionUID = -188883354970310286L;
	
	protected String _username;
	protected ShaiCalendar _time;

	
	// true if writing or reading as a line in a context file
	public static boolean CONTEXT_FILE = false;
	
	
	// Property names
	
	public static final String TIME = "Time";
	public static final String USER_NAME = "User Name";
	public static final String ACTION = "Action";
	
	public TrackableEvent()
	{
		_time = new ShaiCalendar();
	}
	
	public TrackableEvent(String username)
	{
		_username = username;
		_time = new ShaiCalendar();
	}

	// getters
	
	
	public ShaiCalendar getTimestamp()
	{
		return _time;
	}
	
	public String getUsername()
	{
		return _username;
	}
	
	/** Returns the user-printable name of this event type.  Serves to identify
	 *  the event in files.
	 *  IMPORTANT: the same event name MUST be handled by the 
	 *  EventReader.createEventFromName function.
	 */
	abstract public String getEventName();
	
	// setters
	public void setUserName(String username)
	{
		_username = username;
	}
	

	
	/** Returns a string representation of this event, as it appears in GUIs.
	 */
	@Override
	public String toString()
	{
		return getText(CONTEXT_FILE);
	}
	
	public String getFileString()
	{
		// Set around toString so subclass overrides, which call super.toString, also get the file
		// form; reset afterwards for GUI text.
		CONTEXT_FILE = true;
		String str = toString();
		CONTEXT_FILE = false;
		
		return str;
	}
	
	/** Converts the string representation AND the type name.
	 * @param contextFile true if string is to be written to file (and should therefore be parseable again)
	 */
	public String getText(boolean contextFile)
	{
		String eventName = getEventName();
		
		// event name comes first to identify event type on parse (must be interned)
		String strRep = contextFile ? eventName + "\t" : "";
		// Example: file form "Epoch Change\t03/14/2024 09:05:00\tbob" followed by subclass fields.
		strRep +=_time.format("MM/dd/yyyy HH:mm:ss") + "\t" + _username + (!contextFile ? ("\t" + eventName) : "");

		return strRep;
	}
	
	/** Determines whether an event should be written to the event log (for a context).
	 * Unimportant events, such as those triggered from the GUI, can be ignored so not to 
	 * overflow the log buffer capacity.
	 */
	public boolean shouldWriteToLog()
	{
		return true;
	}
	
	/** Must fill in event data members from a file string (based on the format in the 
	 * toString function).
	 * @param strTok tokens, assumed to immediately follow in order the values written in the 
	 * 	toString function 
	 */
	public void initEventFromFileString(StringTokenizer strTok)
	{
		// Reads time then user name, matching the order after the event name that getText writes
		// it.
		String timeToken = strTok.nextToken();
		
		_time = getTimestampFromString(timeToken);
		
		_username = strTok.nextToken();
	}
	
	/** Returns a calendar timestamp representing the time in the input string.
	 * The time string must contain 6 time elements seperated by any of ":/ ",
	 * in the form: month, day of month, year, hour, minute, second.
	 */
	public static ShaiCalendar getTimestampFromString(String timeStr)
	{
		// Splitting on ':', '/' and ' ' turns "03/14/2024 09:05:00" into 3, 14, 2024, 9, 5, 0.
		StringTokenizer strTok = new StringTokenizer(timeStr, ":/ ", false);
		// Written as 1 to 12, stored 0-based, so March is 2.
		int month = Integer.parseInt(strTok.nextToken()) -1;  // 0-based like calendar
		int day = Integer.parseInt(strTok.nextToken());
		int year = Integer.parseInt(strTok.nextToken());
		int hour = Integer.parseInt(strTok.nextToken());
		int minute = Integer.parseInt(strTok.nextToken());
		int second = Integer.parseInt(strTok.nextToken());
		
		return new ShaiCalendar(year, month, day, hour, minute, second);
	}
	
	// property accessor methods
	
	/** Returns a list of the types of printable properties for this event.
	 */
	public Set<String> getPropertyTypes()
	{
		// TreeSet keeps the property names sorted and drops duplicates such as ACTION added again
		// in Epoch.
		TreeSet<String> retSet = new TreeSet<String>();
		
		retSet.add(TIME);
		retSet.add(USER_NAME);
		retSet.add(ACTION);
		
		return retSet;
	}
	
	/** Returns the value of a property object of the given type as a String.
	 * @param type must be one of the list in getPropertyTypes() for this class or a super class
	 */
	public String getPropertyValue(String type)
	{
		if(type.equals(TIME))
		{
			ShaiCalendar timestamp = getTimestamp();
			return timestamp == null ? "" : timestamp.format("MM/dd/yyyy HH:mm:ss");
		}
		else if(type.equals(USER_NAME))
		{
			return getUsername();
		}
		else if(type.equals(ACTION))
		{
			return getEventName();
		}
		
		// Unknown property types give null, not an exception.
		return null;
	}
	

}
