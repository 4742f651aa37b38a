package PelbeVik.Aurora;

import PelbeVik.Aurora.helper.BuildPlanListHelper;

/**
 * Server side of the GarroVik service: passes build plan list requests to Aurora through the
 * {@link BuildPlanListHelper}.
 */
public class GarroVikSoapBindingImpl {

	/**
	 * Requests the build plan list, which Aurora sends to the build plan receiver.
	 * 
	 * @param buildPlanListRequest the request
	 * @return Aurora's response text, or "SERVER_CONTACT_ERROR" if Aurora could not be reached
	 */
	public String getBuildPlanList(Aurora_BuildPlanListRequest buildPlanListRequest) {
		// No batch size is given, so Aurora uses its default.
		return BuildPlanListHelper.getInstance().getBuildPlanList(buildPlanListRequest, null);
	}
}
