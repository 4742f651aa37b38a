package PelbeVik.Aurora;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote receiver of build plans; each call may fail with RemoteException from the transport.
 */
public interface AuroraBuildPlanReceiver extends Remote {

	/**
	 * Sends a build plan to the receiver.
	 * 
	 * @param buildPlanData the build plan
	 * @return the receiver's response
	 * @throws RemoteException if the call fails
	 */
	public AuroraBuildPlanResponse sendBuildPlan(AuroraBuildPlan buildPlanData) throws RemoteException;
}
