/*
 * Pairs an official zone ID with a display name and matches a requested string against either. It
 * resolves the official ID through java.util.TimeZone to give the zone's GMT offset in
 * milliseconds at a given instant.
 */
package com.drarator.aurora.util.timezone;

import com.drarator.aurora.util.ShaiCalendar;

import java.util.TimeZone;

public class TimeZoneDescriptor { 
    
    protected String _officialZoneName;
    protected String _descriptiveName;
   
    public TimeZoneDescriptor(String officialName, String descriptor) {
        _officialZoneName = officialName;
        _descriptiveName = descriptor;
    }
    
    /**
     * Matching is exact and case-sensitive against either name; a null request never matches.
     */
    public boolean matchesSpecifiedZone(String zone) {
        if (zone == null)
            return false;
        else if (!zone.equals(_officialZoneName) && !zone.equals(_descriptiveName))
            return false;
        return true;
    }
    
    public String getDescriptiveName() {
        return _descriptiveName;
    }
    
    public String getOfficialName() {
        return _officialZoneName;
    }
    
    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(getOfficialName());
    }
    
    public long getGmtOffset(ShaiCalendar date) {
        TimeZone zone = getTimeZone();
        if (zone == null)
            return 0L;
        // The offset includes any daylight saving in effect at that instant, e.g. America/New_York
        // gives -18000000 in January and -14400000 in July.
        return zone.getOffset(date.getTimeInMillis());
    }
}
