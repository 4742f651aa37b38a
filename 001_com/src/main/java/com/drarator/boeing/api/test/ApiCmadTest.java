package com.drarator.boeing.api.test;

import com.drarator.aurora.AuroraLoaderCore;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.boeing.interfaces.cmad.jobimport.results.CmadJobImportResults;
import com.drarator.boeing.ui.integrations.cmad.backload.BackloadOptions;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest;

import java.util.Arrays;
import java.util.Set;

public class ApiCmadTest extends ApiTestAbstract {

	public static void main(String[] args) {
		new ApiCmadTest();
		System.out.println("Test complete");
	}
	
	public ApiCmadTest() {
		super(true, true);
	}
	

	/**
	 * Returns null in place of the parent's default model.
	 */
	@Override
	protected String getDefaultModel() {
		return(null);
	}

	@Override
	protected void performTest() {
		if (AuroraLoaderCore.isReleaseMode()) {
			System.out.println("AuroraLoaderCore.RELEASE_MODE is true; if this is to be run at Vendor Labs, it must be set to false.");
			System.out.println("If this is being run at Client Aero, please type 'continue' to continue; any other value will exit");
			String next = _scanner.nextLine();
			if (! "continue".equals(next)) {
				return;
			}
		}

		System.out.println("Init test (hit return)");
		_scanner.nextLine();
		CmadTaskImportRequest request = new CmadTaskImportRequest();
		
		System.out.println("Check null request");
		// Each of these three calls prints the module's result for invalid input instead of
		// letting an exception end the test.
		System.out.println(_api.getCmadModule().importJobsFromCmad(null, 2));
		System.out.println("Next?");
		_scanner.nextLine();
		
		System.out.println("Check null target line");
		System.out.println(_api.getCmadModule().importJobsFromCmad(request, null));
		System.out.println("Next?");
		_scanner.nextLine();		
		
		System.out.println("Check bad request");
		System.out.println(_api.getCmadModule().importJobsFromCmad(request, 2));
		System.out.println("Next?");
		_scanner.nextLine();		
		
		String program = "737";
		request.setProgram(program);
		request.setLineNumber(1);
		request.setSelectedControlStations(Arrays.asList(new String[] {"12", "13"}));
		// Silent mode is set only for the real import, not for the three checks above it.
		request.setSilentMode(true);
		CommResult result = _api.getCmadModule().importJobsFromCmad(request, 2);
		
		CmadJobImportResults importResults = (CmadJobImportResults) result.getResult();
		Set<String> knownElements = _api.getKnownElements();
		System.out.println(knownElements.size() + " known elements");
		System.out.println(_api.getLookupModule().getActivities().size() + " activities");
		System.out.println(_api.getLookupModule().getConstraints().size() + " constraints");		
		System.out.println(_api.getLookupModule().getResources().size() + " resources");
		
		while (true) {
			System.out.println("Enter your bems, or hit return to exit");
			String bems = _scanner.nextLine();
			// Trimming means an entry made only of spaces also exits.
			if ("".equals(bems.trim()))
				return;
			
			System.out.println("Enter model to backload");
			String model = _scanner.nextLine();
			
			
			// Backloads to the same program string used for the import, with all properties listed
			// in ALL_IP_PROPERTIES.
			_api.getCmadModule().backloadJobsToCmad_AnyProgram(bems, program, model, null, Arrays.asList(BackloadOptions.ALL_IP_PROPERTIES), null);
		}
		

	}

}
