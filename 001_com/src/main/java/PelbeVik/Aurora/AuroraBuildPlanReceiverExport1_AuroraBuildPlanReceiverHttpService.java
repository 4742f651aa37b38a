package PelbeVik.Aurora;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

/**
 * JAX-RPC service that hands out AuroraBuildPlanReceiver ports, either at the default address or
 * at a given URL.
 */
public interface AuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpService extends Service {
    /**
     * Address used by the port getter that takes no URL.
     */
    public String getAuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpPortAddress();

    public AuroraBuildPlanReceiver getAuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpPort() throws ServiceException;

    /**
     * Builds the port at the given URL instead of the stored address.
     */
    public AuroraBuildPlanReceiver getAuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpPort(URL portAddress) throws ServiceException;
}
