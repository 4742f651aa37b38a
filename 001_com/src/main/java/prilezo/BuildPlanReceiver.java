/*
 * Remote interface through which one build plan is delivered, answered with a Boolean.
 */
package prilezo;

import PelbeVik.Aurora.AuroraBuildPlan;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface BuildPlanReceiver extends Remote {
	public Boolean updateBuildPlan(AuroraBuildPlan input) throws RemoteException;
}
