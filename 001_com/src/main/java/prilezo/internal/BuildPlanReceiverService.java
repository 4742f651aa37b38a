/*
 * JAX-RPC service contract for getting a BuildPlanReceiver proxy, either at the service's own
 * address or at a given port URL.
 */
package prilezo.internal;

import prilezo.BuildPlanReceiver;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface BuildPlanReceiverService extends Service {
    public String getBuildPlanReceiverAddress();

    public BuildPlanReceiver getBuildPlanReceiver() throws ServiceException;

    public BuildPlanReceiver getBuildPlanReceiver(URL portAddress) throws ServiceException;
}
