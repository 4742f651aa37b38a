/*
 * Runs a fixed scripted sequence against the API object entirely from the constructor. It connects
 * using an ini file and session settings, loads a model file, and runs a Monte Carlo simulation
 * into one folder. It then copies one task's "start date" into its "early start date" and runs a
 * second simulation into another folder before shutting down. Each run is timed and reported as
 * "completed" or "timed out" from CommResult.isReplyReceived. Any Throwable ends the sequence at
 * that point, so later steps, including shutdown, are skipped.
 */
package com.drarator.boeing.api.test;

import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.boeing.api.BoeingAuroraApi;

public class ApiLoadAndRunMCTest {
    BoeingAuroraApi _api;
    
    /**
     * All work happens in the constructor, so constructing the object is the whole program.
     */
    public static void main(String[] args) {
        new ApiLoadAndRunMCTest();
    }

    public ApiLoadAndRunMCTest() {
    	try {
	        _api = new BoeingAuroraApi("config/apiClient.ini", 
	        		"1234", "My Joinable Session", 
	                true, "Commercial");
	        
	        System.out.println("API ready");
	        
	        System.out.println("Start load");
	        _api.loadModel(
						"C:\\projects\\acme\\sample data\\testing\\API\\PROF-1-8_Rev162.cmp",
					false);
	        System.out.println("Complete load");
	        
	        long startTime = System.currentTimeMillis();
	        System.out.println("Initiating MC run1");
			CommResult completed = _api.runMonteCarloSimulation(
							"C:\\projects\\acme\\sample data\\testing\\API\\test run 1\\", 5, 0L);
			
	        // Elapsed milliseconds are divided by 1000.0 to print seconds as a decimal, e.g. 2500
	        // ms prints "2.5 seconds".
	        long endTime = System.currentTimeMillis();
	        System.out.println("Done with MC run1 (" + (completed.isReplyReceived() ? "completed" : "timed out") + 
	                ")" + "; took " + ((endTime - startTime) / 1000.0) + " seconds");
	        
			// Early start date is read before and after the edit to bracket the change; only the
			// read of "start date" feeds the edit.
			BoeingAuroraApi.throwAnyException(_api.getPropertyValue("IP-0000003884", "early start date"));
			
			Object startDate = BoeingAuroraApi.throwAnyException(
					_api.getPropertyValue("IP-0000003884", "start date"));
			// Copying start date into early start date changes the model between the two runs, so
			// run 2 works on the edited task.
			BoeingAuroraApi.throwAnyException(
					_api.editTask("IP-0000003884", "early start date", startDate));
			
			BoeingAuroraApi.throwAnyException(_api.getPropertyValue("IP-0000003884", "early start date"));
			
	        long startTime2 = System.currentTimeMillis();
	        System.out.println("Initiating MC run2");
			// Run 2 reuses the same arguments as run 1 except for a different directory path.
			completed = _api.runMonteCarloSimulation(
	    			"C:\\projects\\acme\\sample data\\testing\\API\\test run 2\\", 5, 0L);
	        long endTime2 = System.currentTimeMillis();
	        System.out.println("Done with MC run2 (" + (completed.isReplyReceived() ? "completed" : "timed out") + 
	                ")" + "; took " + ((endTime2 - startTime2) / 1000.0) + " seconds");
	        
			// Shutdown is reached only if nothing above threw.
			_api.shutdown(false);
    	} catch(Throwable e) {
    		e.printStackTrace();
    	}
    }
}
