package garroVik.utilities;

import PelbeVik.Aurora.GarroVikSoapBindingImpl;
import PelbeVik.Aurora.Aurora_BuildPlanListRequest;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.boeing.database.util.ControlStationQueryUtility;

import java.io.IOException;
import java.util.List;

/**
 * Issues a request to Aurora (via the Aurora Accessor Service) for a set of
 * build plan lists (BPLs), one per control station looked up from the
 * configuration. The responses are addressed to the configured
 * BuildPlanResponseUrl.
 */
public class RequestBplSetForFile {
	
	/**
	 * Each control station found for the configured line gets one build plan list request, and
	 * each reply is printed.
	 */
	public static void main(String[] args) throws IOException {
		try {
			ConfigObject config = AuroraEntry.parseCommandLine(args);
			
			ControlStationQueryUtility queryUtil = new ControlStationQueryUtility();
			// The first element is the line number shared by every request; the second lists the
			// control stations to request.
			Pair<String, List<String>> contentToRequest = queryUtil.lookupControlStations(config);
			
			GarroVikSoapBindingImpl accessor = new GarroVikSoapBindingImpl();
			String lineNumber = contentToRequest.getFirst();
			List<String> controlStations = contentToRequest.getSecond();
			String responseUrl = config.getStringParam("BuildPlanResponseUrl");
			
			// Report on what's about to be done
			System.out.println("-------------------------------------");
			System.out.println("Ready to request BPLs; will send to:");
			System.out.println(responseUrl);
			
			// Crunch the requests
			for (String cs : controlStations) {
				System.out.println("Requesting build plan list " + cs + ", " + lineNumber);
				
				// A null third argument leaves that request field unset, and the returned string
				// is printed unchanged.
				String result = accessor.getBuildPlanList(new Aurora_BuildPlanListRequest(cs, lineNumber, null));
				System.out.println("\t" + result);
			}
		} catch (Exception e) {
			// Any failure stops the remaining requests but still falls through to the exit with
			// status zero.
			e.printStackTrace();
		}
		// Exit status is zero even after a failure, so scripts cannot detect errors from it.
		System.exit(0);
	}
}
