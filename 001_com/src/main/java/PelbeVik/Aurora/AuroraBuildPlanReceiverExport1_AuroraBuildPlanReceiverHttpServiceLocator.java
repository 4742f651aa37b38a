/*
 * Creates client stubs for the build plan receiver port. The endpoint address is held in
 * port_address, which starts at a local default and can be replaced. Each no-argument port request
 * parses that address into a URL and builds a new stub that is bound to this locator and named
 * PORT_NAME. The generic getPort methods serve only AuroraBuildPlanReceiver types and route to the
 * same factory.
 */
package PelbeVik.Aurora;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

/**
 * Locator of the AuroraBuildPlanReceiver service: creates the client stubs of its port.
 */
public class AuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpServiceLocator extends Service
		implements AuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpService {

	private static final long serialVersionUID = 1L;

	private static final String PORT_NAME = "AuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpPort";

	public AuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpServiceLocator() {
	}

	// Use to get a proxy class for the port; callers normally set the receiver's address.
	private String port_address = "http://localhost:9080/AuroraBuildPlanReceiver/sca/AuroraBuildPlanReceiverExport1";

	@Override
	public String getAuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpPortAddress() {
		return port_address;
	}

	/**
	 * Only stubs created afterwards see the new address; a stub that already exists keeps the URL
	 * it was built with.
	 */
	public void setAuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpPortEndpointAddress(String address) {
		port_address = address;
	}

	@Override
	public AuroraBuildPlanReceiver getAuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpPort()
			throws ServiceException {
		URL endpoint;
		try {
			// A malformed address surfaces as a ServiceException that wraps the
			// MalformedURLException.
			endpoint = new URL(port_address);
		} catch (MalformedURLException e) {
			throw new ServiceException(e);
		}
		return getAuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpPort(endpoint);
	}

	@Override
	public AuroraBuildPlanReceiver getAuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpPort(URL portAddress)
			throws ServiceException {
		try {
			AuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpBindingStub stub =
				new AuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpBindingStub(portAddress, this);
			stub.setPortName(PORT_NAME);
			return stub;
		} catch (AxisFault e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
		// isAssignableFrom accepts AuroraBuildPlanReceiver itself and its subinterfaces; any other
		// class, or null, ends in the ServiceException below.
		if (serviceEndpointInterface != null
				&& AuroraBuildPlanReceiver.class.isAssignableFrom(serviceEndpointInterface)) {
			return getAuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpPort();
		}
		throw new ServiceException("There is no stub implementation for the interface:  "
				+ (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
	}

	@Override
	public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
		// Without a port name the stub keeps PORT_NAME; with one, the given name replaces it after
		// the stub is created.
		if (portName == null) {
			return getPort(serviceEndpointInterface);
		}
		Remote stub = getPort(serviceEndpointInterface);
		((Stub) stub).setPortName(portName);
		return stub;
	}

	@Override
	public QName getServiceName() {
		return new QName(AuroraTypes.NAMESPACE, "AuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpService");
	}

	@Override
	public Iterator getPorts() {
		// The set lists the single port this locator serves, qualified by the Aurora namespace.
		HashSet ports = new HashSet();
		ports.add(new QName(AuroraTypes.NAMESPACE, PORT_NAME));
		return ports.iterator();
	}
}
