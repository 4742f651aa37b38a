package com.drarator.aurora.engine;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Null application interface.
 * This application is a black hole. All information sent to it
 * is lost in space.
 * 
  */
public class NullInterface extends EngineInterface {

    /**
     * The init message (the start and end of time, as DoNothingEngineInterface gives them),
     * the only message this interface yields, so that the start does not wait for it forever.
     */
    private AuroraMessage _initMsg = new DoNothingEngineInterface().getFromApp();

    @Override
    public String getLibraryName() {
        return "null";
    }

    @Override
    public AuroraMessage getFromApp() {
        // Yields the init message once, consistent with callWaiting; null afterwards.
        AuroraMessage msg = _initMsg;
        _initMsg = null;
        return msg;
    }

    @Override
    public void setAppTerminated(int app, int status) {
        // do nothing
    }

    @Override
    public boolean appTerminated() {
        return true;
    }

    @Override
    public void sendToApp(AuroraMessage message)
            throws EngineException {
        if (message == null)
            return;
        System.out.println("Received engine message " + message);
    }

    @Override
    public void unloadApp() throws EngineException {
        // do nothing
    }

    @Override
    public boolean callWaiting() {
        return _initMsg != null;
    }

    @Override
    public void loadApp() throws com.drarator.aurora.engine.EngineException {
        // do nothing
    }
    
    /**
	 * Returns an instance of the calendar analysis class based on the current engine in use.
	 */
    @Override
    public CalendarAnalysisInterface getCalendarAnalysisInterface() {
		return new NullCalendarAnalysisInterface();
    }

    /**
     * Null calendar analysis - treats the whole period between two dates as work time.
     */
    protected class NullCalendarAnalysisInterface implements CalendarAnalysisInterface {
        @Override
        public int getWorkTimeSafe(Identifier calendarId, ShaiCalendar startDate, ShaiCalendar endDate, int type) {
            // Each day counts as 86400 work seconds, so 2.5 days gives 216000; the int cast
            // truncates, and about 24855 days overflows int.
            return (int)(startDate.getDayDifference(endDate) * 86400.0);
        }
        
        @Override
        public void resetCalendarCacheSafe(){
        	
        }
        
		/**
		 * Get the maximum length of a single shift within the calendar of the given id.
		 * @return the time length in seconds
		 */
		@Override
		public int getLongestShiftSafe(Identifier calendarId) {
			return 86400;
		}
		
		/**
		 * Get the maximum length of a single day within the calendar of the given id.
		 * @return the time length in seconds
		 */
		@Override
		public int getLongestDaySafe(Identifier calendarId) {
			return 86400;
		}   
    }
    
    /**
	 * Returns an instance of the resource profile interface specific to the current engine in use.
	 */
    @Override
    public ProfileInterface getProfileInterface() {
    	return new NullProfileInterface();
    }
    
    /**
     * Null profile analysis - returns empty profiles.
     */
    protected class NullProfileInterface implements ProfileInterface {
    	/**
    	 * Return empty profile.
    	 */
    	@Override
    	public Map<String,Object> getProfileSafe(Identifier resourceId, ShaiCalendar startDate, ShaiCalendar endDate){
    		return new HashMap<String, Object>();
        }
    	
        @Override
        public Map<String,Object> getUseProfileSafe(Identifier resourceId) {
        	return new HashMap<String,Object>();
        } 
    }
}
