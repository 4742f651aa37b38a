/*
 * Implements the build plan receiver interface with a sendBuildPlan that ignores its argument, so
 * every caller receives a null response.
 */
package PelbeVik.Aurora.testing;

import PelbeVik.Aurora.AuroraBuildPlan;
import PelbeVik.Aurora.AuroraBuildPlanReceiver;
import PelbeVik.Aurora.AuroraBuildPlanResponse;

import java.rmi.RemoteException;

public class AuroraBuildPlanReceiverExport1_BuildPlanReceiverHttpBindingImpl
		implements AuroraBuildPlanReceiver {

	/**
	 * Test stub; accepts the build plan and returns null.
	 */
	@Override
	public AuroraBuildPlanResponse sendBuildPlan(AuroraBuildPlan buildPlanData)
			throws RemoteException {
		return null;
	}

}
