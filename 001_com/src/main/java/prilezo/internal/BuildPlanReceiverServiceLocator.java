/*
 * Axis client service that creates SOAP stubs for the BuildPlanReceiver port. It holds a
 * changeable endpoint address, which starts as a localhost Axis URL, and a port name as instance
 * state. getPort and the no-argument getBuildPlanReceiver each build a new
 * BuildPlanReceiverSoapBindingStub against the current address. A call to setEndpointAddress or
 * setBuildPlanReceiverEndpointAddress therefore only affects stubs requested after it. The service
 * name and the single listed port share the urn:BuildPlanReceiver namespace.
 */
package prilezo.internal;

import prilezo.BuildPlanReceiver;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class BuildPlanReceiverServiceLocator extends Service implements BuildPlanReceiverService {

	private static final long serialVersionUID = 1L;

	public BuildPlanReceiverServiceLocator() {
    }


    public BuildPlanReceiverServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public BuildPlanReceiverServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for BuildPlanReceiver
    private String BuildPlanReceiver_address = "http://localhost:8080/axis/services/GarroVik";

    /**
     * Returns the address that the no-argument getBuildPlanReceiver and getPort(Class) connect to.
     * It reflects any earlier call to either endpoint setter.
     */
    @Override
	public String getBuildPlanReceiverAddress() {
        return BuildPlanReceiver_address;
    }

    // The WSDD service name defaults to the port name.
    private String BuildPlanReceiverWSDDServiceName = "BuildPlanReceiver";

    /**
     * The port name set on each stub created here. Changing it affects only stubs created
     * afterwards, not ones already returned.
     */
    public String getBuildPlanReceiverWSDDServiceName() {
        return BuildPlanReceiverWSDDServiceName;
    }

    public void setBuildPlanReceiverWSDDServiceName(String name) {
        BuildPlanReceiverWSDDServiceName = name;
    }

    @Override
	public BuildPlanReceiver getBuildPlanReceiver() throws ServiceException {
       URL endpoint;
        // The stored address is parsed on every call, so a bad value set through an endpoint
        // setter only fails here. It then surfaces as a ServiceException wrapping the
        // MalformedURLException.
        try {
            endpoint = new URL(BuildPlanReceiver_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getBuildPlanReceiver(endpoint);
    }

    @Override
	public BuildPlanReceiver getBuildPlanReceiver(URL portAddress) throws ServiceException {
        try {
            // Each call makes a new stub bound to the given URL rather than to the stored address,
            // so settings made on an earlier stub are not shared.
            BuildPlanReceiverSoapBindingStub _stub = new BuildPlanReceiverSoapBindingStub(portAddress, this);
            _stub.setPortName(getBuildPlanReceiverWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            // A failure to build the stub is reported as a null return, not as an exception, so
            // callers must check the result.
            return null;
        }
    }

    public void setBuildPlanReceiverEndpointAddress(String address) {
        BuildPlanReceiver_address = address;
    }


    // Use to get a proxy class for BuildPlanReceiver
	@Override
	public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // This accepts BuildPlanReceiver itself or any subtype of it. Any other interface
            // skips the try body and reaches the exception below.
            if (BuildPlanReceiver.class.isAssignableFrom(serviceEndpointInterface)) {
                BuildPlanReceiverSoapBindingStub _stub = new BuildPlanReceiverSoapBindingStub(new URL(BuildPlanReceiver_address), this);
                _stub.setPortName(getBuildPlanReceiverWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            // Any failure here, such as a malformed stored address or a null interface making
            // isAssignableFrom throw, is rethrown as a ServiceException.
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

	@Override
	public Remote getPort(QName portName, Class serviceEndpointInterface)
                                                                          throws ServiceException {
        // With no port name, the interface alone decides which stub is returned.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a QName in any namespace with local name
        // BuildPlanReceiver gets a stub carrying the default port name.
        if ("BuildPlanReceiver".equals(inputPortName)) {
            return getBuildPlanReceiver();
        }
        else  {
            // For any other name a stub is still built from the interface and then renamed to the
            // full requested QName. An interface other than BuildPlanReceiver makes getPort(Class)
            // throw before the cast.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

	@Override
	public QName getServiceName() {
        // A new QName is built on every call, in the same namespace as the port listed by
        // getPorts.
        return new QName("urn:BuildPlanReceiver", "BuildPlanReceiverService");
    }

    /**
     * Left null until the first getPorts call fills it with the single known port name.
     */
    private HashSet ports = null;

	@Override
	public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("urn:BuildPlanReceiver", "BuildPlanReceiver"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    @SuppressWarnings("unchecked")
	public void setEndpointAddress(String portName, String address) throws ServiceException {
        // Names are matched exactly and case-sensitively. Any other name, null included, raises a
        // ServiceException.
        if ("BuildPlanReceiver".equals(portName)) {
            setBuildPlanReceiverEndpointAddress(address);
        }
        else
        { // Unknown Port Name
            // The name is appended with no separating space, so port X gives a message ending in
            // "Unknown PortX".
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    @SuppressWarnings("unchecked")
	public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // The namespace is dropped and only the local part is checked, and a null QName throws
        // NullPointerException here.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
