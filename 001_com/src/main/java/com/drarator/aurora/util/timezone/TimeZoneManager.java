package com.drarator.aurora.util.timezone;

import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * General handler for handling and manipulating time zone-related requests and actions.
 * 
 */
public class TimeZoneManager {
    
    /**
     * Static and shared by every manager; it is only stored here and not used by the shift
     * methods.
     */
    protected static TimeZone _localTimeZone;
     
    protected List<TimeZoneDescriptor> _knownTimeZones = new ArrayList<TimeZoneDescriptor>();
    
    public static void setLocalTimeZone(TimeZone localTime) {  _localTimeZone = localTime; }
    
    public static TimeZone getLocalTimeZone() { return _localTimeZone; }
    
    public void addTimeZone(String officialName, String descriptor) {
        _knownTimeZones.add(new TimeZoneDescriptor(officialName, descriptor));
    }     
    
    /**
     * Get a list of all of the time zone descriptors for convenient GUI usage.
     */
    public String[] getPossibleDescriptors() {
        // Order follows insertion order, matching the order of the addTimeZone calls.
        String[] descriptors = new String[_knownTimeZones.size()];
        int counter = 0;
        for (TimeZoneDescriptor zone : _knownTimeZones)
            descriptors[counter++] = zone.getDescriptiveName();
        return descriptors;
    }
    
    /**
     * Returns the first descriptor that matches, so when names are duplicated the earliest added
     * wins; null when none matches.
     */
    public TimeZoneDescriptor getTimeZoneDescriptor(String timeZone) {
        for (TimeZoneDescriptor zone : _knownTimeZones) {
            if (zone.matchesSpecifiedZone(timeZone))
                return zone;
        }
        return null;
    }
    
    public TimeZone getTimeZone(String timeZone) {
        TimeZoneDescriptor zone = getTimeZoneDescriptor(timeZone);
        // An unknown or null name falls back to the JVM default zone instead of returning null.
        if (zone == null)
            return TimeZone.getDefault();
        return zone.getTimeZone();
    }
    
    public ShaiCalendar shiftDateTimeBasedOnZoneOffset(ShaiCalendar inCal, String targetZone, boolean shiftToDesignated) {
        TimeZoneDescriptor zone = getTimeZoneDescriptor(targetZone);
        if (zone == null) {
            System.out.println("WARNING: could not find time zone for " + targetZone);
            // An unknown zone returns the input calendar itself, not a shifted copy.
            return inCal;
        }
        return shiftDateTimeBasedOnZoneOffset(inCal, zone.getGmtOffset(inCal), shiftToDesignated);
    }

    /**
     * Shift a date time by the difference between the given GMT offset and the
     * offset of the default time zone.
     * @param inCal
     * @param gmtOffset
     * @param shiftToDesignated - will shift the current time to the designated
     * time (IE shifts the time as if you are in the designated time zone). Else the
     * reverse will occur.
     * @return a new ShaiCalendar holding the shifted date and time
     */
    public ShaiCalendar shiftDateTimeBasedOnZoneOffset(ShaiCalendar inCal, long gmtOffset, boolean shiftToDesignated) {
                
        TimeZone currZone = TimeZone.getDefault();
        long currOffset = currZone.getOffset(inCal.getTimeInMillis());
        // Offsets are taken at the input instant. Example: target +3600000 ms, default 0 ms gives
        // a difference of 3600000 ms, a one-hour shift.
        long targetDifference = gmtOffset - currOffset;
        // Integer division truncates, so a 30-minute difference prints as 0 hours.
        System.out.println("Shifting by " + targetDifference + " " + targetDifference / 1000 / 60 / 60 + " hours");
        
        // Negating reverses the direction, converting from the designated zone back to the default
        // zone.
        if (!shiftToDesignated)
            targetDifference = -targetDifference;
        ShaiCalendar shiftedCal = new ShaiCalendar();
        shiftedCal.setTimeInMillis(inCal.getTimeInMillis() +  targetDifference);
            
        return shiftedCal;
    }
}
