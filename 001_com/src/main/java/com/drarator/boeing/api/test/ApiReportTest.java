/*
 * Interactive harness that runs a fixed series of reports through the reporting module, waiting
 * for Enter before each one, and prints what comes back. The whole series repeats while the answer
 * is exactly "Y". Most reports return a ReportResult wrapping a two-dimensional string array,
 * printed as one comma-joined row per line. The detailed resource usage report returns a map of
 * named tables instead, printed with a header per key and tab-indented rows. Warnings are printed
 * before results. printResultsOnly and printMapResults are static, and
 * ApiScheduleAndAnalyzeProgressTest calls printMapResults for its logic-check output.
 */
package com.drarator.boeing.api.test;

import com.google.common.base.Joiner;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.api.csharp.AccessibleArrayArray;
import com.drarator.boeing.api.modules.ApiReportingModule;
import com.drarator.boeing.api.modules.ReportResult;

import java.util.Map;

public class ApiReportTest extends ApiTestAbstract {
    public static void main(String[] args) {
        new ApiReportTest();
    }
    
    public ApiReportTest() {
        super(true, true);
    }

    /**
     * Lets a caller or subclass pick both ApiTestAbstract flags instead of passing true for each.
     */
    public ApiReportTest(boolean offerToLoad, boolean autoRunTest) {
    	super(offerToLoad, autoRunTest);
	}

	/**
	 * Every report call goes through this method, so a subclass can override it to supply a
	 * different reporting module.
	 */
	protected ApiReportingModule getReportingModule() {
		return _api.getReportingModule();
	}
	
    @Override
    protected void performTest() {
    	String reply;
        // The do-while runs the series at least once before asking whether to repeat.
        do {
	        System.out.println("Hit return to run the project overview report");
	        _scanner.nextLine();
	        printReportResults(getReportingModule().runProjectOverviewReport());
	        
	        System.out.println("Hit return to run the actuals satisfaction report");
	        _scanner.nextLine();
	        printReportResults(getReportingModule().runConstraintActualsSatisfactionReport());
	        
	        System.out.println("Hit return to run the peak usage report");
	        _scanner.nextLine();
	        printReportResults(getReportingModule().runPeakUsageReport());
	        
	        System.out.println("Hit return to run the utilization percentage report");
	        _scanner.nextLine();
	        printReportResults(getReportingModule().runUtilizationPercentageReport());
	        
	        System.out.println("Hit return to run the detailed resource usage report");
	        _scanner.nextLine();
	        printMapReportResults(getReportingModule().runDetailedResourceUsageReport());
	        
	        System.out.println("Hit return to run the scheduling summary report");
	        _scanner.nextLine();
	        printReportResults(getReportingModule().runSchedulingSummaryReport());
	        
	        System.out.println("Hit return to run the scheduling summary crit chain report");
	        _scanner.nextLine();
	        printReportResults(getReportingModule().runSchedulingSummaryCritChainReport());
	        
	        System.out.println("Hit return to run the scheduling progress report");
	        _scanner.nextLine();
	        printReportResults(getReportingModule().runSchedulingProgressReport());
	        
	        // The second progress run uses the overload that takes a calendar, built here from
	        // fixed values; its standardFormat text is echoed in the prompt.
	        ShaiCalendar reportBasis = new ShaiCalendar(2014, 2, 2);
	        
	        System.out.println("Hit return to run the scheduling progress report with a date/time of " + reportBasis.standardFormat());
	        _scanner.nextLine();
	        printReportResults(
		        getReportingModule().runSchedulingProgressReport(reportBasis));
	        
	        System.out.println("Do you want to re-run the reports? Y to keep going, anything else to exit");
	        reply = _scanner.nextLine();
        } while ("Y".equals(reply));

    }

	/**
	 * Warnings are checked first, and a null result returns early only when warnings are present.
	 * Otherwise the wrapped table is unwrapped with getArray and handed to the array overload.
	 */
	protected void printReportResults(ReportResult<AccessibleArrayArray<String>> wrappedStrVals) {
		if(!wrappedStrVals.getWarnings().isEmpty()) {
			System.out.println("Got warnings: " + Joiner.on(", ").join(wrappedStrVals.getWarnings()));
			if(wrappedStrVals.getResult() == null) { 
				System.out.println("No results");
				return;
			}
		}
		printReportResults(wrappedStrVals == null ? null : wrappedStrVals.getResult().getArray());
	}
    
	/**
	 * Prints each element on its own line with no joining or prefix.
	 */
	protected void printReportResults(String[] strVals) {
		for(String row : strVals) {
			System.out.println(row);
		}
	}
	
	/**
	 * A null table prints "No results"; otherwise the rows follow a header line.
	 */
	protected void printReportResults(String[][] strVals) {
		if(strVals == null) {
			System.out.println("No results");
			return;
		}
		System.out.println("Received analysis results:");
		printResultsOnly(strVals, "");
	}
	
    /**
     * The prefix goes before every row, e.g. prefix "\t" and row {"A","B"} print "\tA, B".
     */
    public static void printResultsOnly(String[][] strVals, String prefix) {
		for(String[] row : strVals) {
			System.out.println(prefix + Joiner.on(", ").join(row));
		}
	}
    
	/**
	 * Handles warnings and a null result the same way as the table version, then delegates to
	 * printMapResults.
	 */
	protected void printMapReportResults(
			ReportResult<Map<String, AccessibleArrayArray<String>>> wrappedStrVals) {
		if(!wrappedStrVals.getWarnings().isEmpty()) {
			System.out.println("Got warnings: " + Joiner.on(", ").join(wrappedStrVals.getWarnings()));
			if(wrappedStrVals.getResult() == null) { 
				System.out.println("No results");
				return;
			}
		}
		System.out.println("Received analysis results:");
		Map<String, AccessibleArrayArray<String>> strVals = wrappedStrVals.getResult();
		printMapResults(strVals);
	}
	
	/**
	 * Tables print in the map's keySet order, each under a "---- Results for key----" header, with
	 * rows indented by a tab.
	 */
	public static void printMapResults(Map<String, AccessibleArrayArray<String>> strVals) {
		if(strVals == null) { 
			System.out.println("No results");
			return;
		}
		for(String key : strVals.keySet()) {
			System.out.println("---- Results for " + key + "----");
			AccessibleArrayArray<String> subResults = strVals.get(key);
			printResultsOnly(subResults.getArray(), "\t");
		}
	}

}
