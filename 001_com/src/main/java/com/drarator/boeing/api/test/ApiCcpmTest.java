/*
 * Interactive console walk through the CCPM workflow. One pass runs the scheduling progress
 * report, schedules, sets chain calculation, finds the critical and feeder chains, inserts
 * buffers, prints element counts, removes buffers, and reinserts them under a second buffer
 * method. It also prints the critical chain report before and after analyzeProgress, then replans.
 * Each step waits for return, and the whole pass repeats only when the user types exactly "Y".
 */
package com.drarator.boeing.api.test;

import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.boeing.api.csharp.AccessibleArray;

import java.util.Set;

public class ApiCcpmTest extends ApiReportTest {

	public static void main(String[] args) {
		new ApiCcpmTest();
	}
	
	

	@Override
	protected void performTest() {
		String reply;

		do {
			
			System.out.println("Hit return to run the scheduling progress report");
			_scanner.nextLine();
			printReportResults(_api.getReportingModule().runSchedulingProgressReport());

			System.out.println("Hit return to schedule");
			_scanner.nextLine();
			_api.schedule(true);

			System.out.println("Hit return to set cc to nonsense value");
			_scanner.nextLine();
			// Prints whatever result the module returns for the unlisted value Nonsense before a
			// real setting is applied.
			System.out.println(_api.getCcpmModule().setChainCalculationSettings("Nonsense"));
		
		
			System.out.println("Hit return to set cc to most stable");
			_scanner.nextLine();
			System.out.println(_api.getCcpmModule().setChainCalculationSettings("Most Stable"));
			
			System.out.println("Hit return to find the critical chain");
			_scanner.nextLine();
			System.out.println(_api.getCcpmModule().findCriticalChain());
			
			System.out.println("Hit return to find the chain feeders");
			_scanner.nextLine();
			System.out.println(_api.getCcpmModule().findFeederChains());
			
			System.out.println("Hit return to set buffer calc method to .5 sum of aggressive");
			_scanner.nextLine();
			System.out.println(_api.getCcpmModule().setBufferLengthCalculation("FractionSumOfAggressiveDurations"));
			

			System.out.println("Hit return to insert buffers");
			_scanner.nextLine();
			System.out.println(_api.getCcpmModule().insertBuffers());
			
			// These counts are taken while buffers are inserted, so the buffers count reflects
			// insertBuffers.
			Set<String> knownElements = _api.getKnownElements();
			System.out.println(knownElements.size() + " known elements");
			System.out.println(_api.getLookupModule().getActivities().size() + " activities");
			System.out.println(_api.getLookupModule().getBuffers().size() + " buffers");
			System.out.println(_api.getLookupModule().getConstraints().size() + " constraints");		
			System.out.println(_api.getLookupModule().getResources().size() + " resources");
			System.out.println(_api.getLookupModule().getResourceSets().size() + " resource sets");
			System.out.println(_api.getLookupModule().getCalendars().size() + " calendars");
			
			System.out.println("Hit return to remove buffers");
			_scanner.nextLine();
			System.out.println(_api.getCcpmModule().removeBuffers());			
			
			System.out.println("Hit return to set buffer calc method to Nonsense");
			_scanner.nextLine();
			System.out.println(_api.getCcpmModule().setBufferLengthCalculation("Nonsense"));		
			
			System.out.println("Hit return to set buffer calc method to RMSofSafeAggressiveDifferences");
			_scanner.nextLine();
			System.out.println(_api.getCcpmModule().setBufferLengthCalculation("RMSofSafeAggressiveDifferences"));
			
			System.out.println("Hit return to insert buffers");
			_scanner.nextLine();
			System.out.println(_api.getCcpmModule().insertBuffers());		
			
			System.out.println("Hit return to get critical chain calculation info");
			_scanner.nextLine();
			CommResult result = _api.getCcpmModule().runCriticalChainCalculationReport();
			// The result payload is cast to a string array; a null payload skips printing.
			AccessibleArray<String> reportResults = (AccessibleArray<String>) result.getResult();
			if (reportResults != null) {
				for (String curr : reportResults.getArray()) {
					System.out.println(curr);
				}
			}
			
			
			System.out.println("Hit return to analyze progress");
			_scanner.nextLine();
			_api.getExecutionModule().analyzeProgress();
			
			System.out.println("Hit return to get critical chain calculation info");
			_scanner.nextLine();
			// Reruns the same report after analyzeProgress so that the two printouts can be
			// compared.
			result = _api.getCcpmModule().runCriticalChainCalculationReport();
			reportResults = (AccessibleArray<String>) result.getResult();
			if (reportResults != null) {
				for (String curr : reportResults.getArray()) {
					System.out.println(curr);
				}
			}			
			
			System.out.println("Hit return to replan");
			_scanner.nextLine();
			System.out.println(_api.getCcpmModule().replanSchedule());
			
			
			System.out.println("Do you want to re-run the CCPM process? Y to keep going, anything else to exit");
			// The comparison is case-sensitive, so "y" ends the loop.
			reply = _scanner.nextLine();
		} while ("Y".equals(reply));
		

	}

}
