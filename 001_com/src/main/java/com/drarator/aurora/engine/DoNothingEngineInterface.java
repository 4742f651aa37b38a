package com.drarator.aurora.engine;

import com.drarator.aurora.functions.analysis.calendars.SchedulingCalendarWorkAnalysisHelper;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An application interface that does nothing.
 * 
  */
public class DoNothingEngineInterface extends EngineInterface {

    /**
     * Pending messages returned by getFromApp, oldest first.
     */
    private final List<AuroraMessage> messageList = new ArrayList<>();
    
    public DoNothingEngineInterface() {
        // These bounds are sent as the engine's start and end of time in the init message.
        Calendar startOfTime = new ShaiCalendar(1990,1,1,0,0,0);
        Calendar endOfTime = new ShaiCalendar(2058,1,19,3,14,7);
        //queue the start of time and end of time information as the init message
        HashMap<String,Calendar> keyMap = new HashMap<>();
        keyMap.put("start_of_time", startOfTime);
        keyMap.put("end_of_time", endOfTime);
        // The init message is queued at construction, so the first getFromApp returns it.
        messageList.add(new AuroraMessage(INIT_MSG, keyMap));
    }
    
    @Override
    public String getLibraryName() {
        return "doNothing";
    }

    @Override
    public AuroraMessage getFromApp() {
        // Throws IndexOutOfBoundsException once the queue is empty; callers should check
        // callWaiting first.
        return messageList.remove(0);
    }

    @Override
    public void setAppTerminated(int app, int status) {
        // do nothing
    }

    @Override
    public boolean appTerminated() {
        // Always reports terminated, though queued messages may remain.
        return true;
    }

    @Override
    public void sendToApp(AuroraMessage msg) throws EngineException {
        if (msg == null)
            return;
        // Outgoing messages are only printed; null messages are dropped silently.
        System.out.println("Received engine message " + msg);
    }

    @Override
    public void unloadApp() throws EngineException {
        // do nothing
    }

    @Override
    public boolean callWaiting() {
        return !messageList.isEmpty();
    }

    @Override
    public void loadApp() throws EngineException {
        // do nothing
    }
    
    /**
	 * Returns an instance of the calendar analysis class based on the current engine in use.
	 */
    @Override
    public CalendarAnalysisInterface getCalendarAnalysisInterface() {
    	return new DoNothingCalendarAnalysisInterface();
    }
    
    /**
	 * Returns an instance of the resource profile interface specific to the current engine in use.
	 */
    @Override
    public ProfileInterface getProfileInterface() {
    	return new DoNothingProfileInterface();
    }
    
    protected class DoNothingProfileInterface implements ProfileInterface {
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
    
    /**
     * Calendar analysis that computes work time from the element's scheduling calendar
     * and reports a full day for the longest shift and day.
     */
    protected class DoNothingCalendarAnalysisInterface implements CalendarAnalysisInterface {
        @Override
        public int getWorkTimeSafe(Identifier calendarId, ShaiCalendar startDate, ShaiCalendar endDate, int type) {
            // Returns -1 when the element is unknown; otherwise the element's "calendar" property
            // must name a known scheduling calendar.
            GuiModelElementWrapper el = GuiFacade.getGuiDataModel().getElement(calendarId);
            if(el==null) return -1;
            Identifier calId=(Identifier) el.getProperty("calendar").getValue();
     	
     	   SchedulingCalendarWrapper calWrapper=GuiFacade.getGuiDataModel().getCalendarElement(calId);
     	   SchedulingCalendar calendar=calWrapper.getModelElement();
            
            SchedulingCalendarWorkAnalysisHelper analysisHelper = new SchedulingCalendarWorkAnalysisHelper(calendar);
            // The type argument is not used; work time comes from the calendar alone.
            return analysisHelper.getWorkTimeSecs(startDate, endDate);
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
			// 86400 seconds is one full day, the upper bound for any shift.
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
}
