/*
 * Interactive walkthrough of scheduling and execution calls, with each step gated by Enter. Two
 * repeatable loops come first: one sets leveling iterations to 4 and reads the value back, and one
 * runs logic checks and prints the map results. Both loops end when "continue" is typed. A fixed
 * sequence follows: set the baseline, analyze jobs behind, schedule, analyze progress, and analyze
 * jobs behind again. It then updates a line number from two typed integers, switches the
 * scheduling mode to normal and then stable, sets every activity's early start date, and schedules
 * once more.
 */
package com.drarator.boeing.api.test;

import com.drarator.aurora.networking.api.PropValPair;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.results.jobsbehind.JobBehindInfo;
import com.drarator.boeing.api.csharp.AccessibleArrayArray;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ApiScheduleAndAnalyzeProgressTest extends ApiTestAbstract {
	
    public static void main(String[] args) {
        new ApiScheduleAndAnalyzeProgressTest();
        System.out.println("Test complete");
    }

    public ApiScheduleAndAnalyzeProgressTest() {
        super(true, true);
    }

    

    @Override
    protected void performTest() {
    	String val;
    	while(true) {
	    	System.out.println("Hit return to set scheduling iterations; enter 'continue' to exit loop and continue test");
	    	val = _scanner.nextLine();
	    	if("continue".equals(val)) {
	    		break;
	    	}
		    // The same value, 4, is written on every pass; the read-back below casts the parameter
		    // to Integer.
		    _api.getSchedulingModule().setSchedulingParameter("leveling iterations", 4);
		    
		    Integer iterations = (Integer)_api.getSchedulingModule().getSchedulingParameter("leveling iterations");
		    System.out.println("Iterations set to " + iterations);
	    }

    	String logicReply;
    	while(true) {
	    	System.out.println("Hit return to run logic checks; enter 'continue' to exit loop and continue test");
	    	logicReply = _scanner.nextLine();
	    	if("continue".equals(logicReply)) {
	    		break;
	    	}
	    	CommResult logicTestResult = _api.getSchedulingModule().runLogicChecks(false);
	    	Object results = logicTestResult.getResult();
	    	// Only a Map result is printed, through ApiReportTest.printMapResults; any other
	    	// result type produces no output.
	    	if(results instanceof Map) {
	    		ApiReportTest.printMapResults((Map<String, AccessibleArrayArray<String>>)results);
	    	}
    	}

        System.out.println("Hit return to set the schedule's baseline");
        _scanner.nextLine();
        _api.getUtilitiesModule().setBaselineSchedule();
        
        System.out.println("Hit return to analyze jobs behind");
        _scanner.nextLine();
        // This check runs right after the baseline is set and before any rescheduling, which is
        // why the message expects 0. The result is cast to a JobBehindInfo list.
        CommResult result = _api.getExecutionModule().analyzeJobsBehind("baseline end date", 1.0);
        List<JobBehindInfo> jobsBehind = (List<JobBehindInfo>)result.getResult();
        System.out.println("Found " + jobsBehind.size() + " jobs behind (expected 0)");
        	        
        System.out.println("Hit return to schedule");
        _scanner.nextLine();
        
        _api.schedule(true);
        
        System.out.println("Hit return to analyze progress");
        _scanner.nextLine();

        // Progress analysis runs between the schedule and the second jobs-behind check, so that
        // check sees the rescheduled model.
        _api.getExecutionModule().analyzeProgress();
        
        System.out.println("Hit return to analyze jobs behind");
        _scanner.nextLine();
        result = _api.getExecutionModule().analyzeJobsBehind("baseline end date", 1.0);
        jobsBehind = (List<JobBehindInfo>)result.getResult();
        System.out.println("Found " + jobsBehind.size() + " jobs behind");
 
        System.out.println("Hit return to set line number");
        _scanner.nextLine();
        
        System.out.println("What is the old line number?");
        // Input is trimmed and parsed with Integer.valueOf. Non-integer input throws
        // NumberFormatException, and nothing in this method catches it, so the walkthrough ends
        // there.
        Integer oldLine = Integer.valueOf(_scanner.nextLine().trim());
        
        System.out.println("What is the new line number?");
        Integer newLine = Integer.valueOf(_scanner.nextLine().trim());

        result = _api.getExecutionModule().updateLineNumber(oldLine, newLine);

        
        System.out.println("Hit return to set scheduling mode to normal");
        _scanner.nextLine();
        
        _api.getSchedulingModule().setSchedMode("normal");
        
        System.out.println("Hit return to set scheduling mode to stable");
        _scanner.nextLine();
        
        _api.getSchedulingModule().setSchedMode("stable");
        
        System.out.println("Hit return to move esd over");
        _scanner.nextLine();
        // Collects every element of type "activity"; each one gets the same edit below.
        List<Identifier> allActivities = _api.getAuroraApi().getElementsOfType("activity", true);
        for(Identifier act : allActivities) {
			// Each activity gets its own newly constructed ShaiCalendar as early start date. A
			// failure is caught per activity, so one failure does not stop the rest.
			List<PropValPair> propsToSet = 
					Arrays.asList(
	   						new PropValPair("early start date", new ShaiCalendar())
		    			);
			try {
		    	_api.getAuroraApi().setProperties(act, propsToSet);
			} catch(Exception e) {
				e.printStackTrace();
			}
        }
        
        // No input is read at this prompt, so the final schedule runs right away.
        System.out.println("Hit return to schedule");
        _api.schedule(true);
        
    }
}
