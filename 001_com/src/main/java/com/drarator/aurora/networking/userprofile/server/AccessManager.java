package com.drarator.aurora.networking.userprofile.server;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.ClientServerManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class for server components that handle organization role information
 * for their clients. Subclasses subscribe to the messages they handle.
 */
public abstract class AccessManager implements Subscriber {
	private static final Logger LOGGER = LoggerFactory.getLogger(AccessManager.class);

	//handles the communication between the clients and this server
	protected JmsLink userManagersLink;
	
	//provides access to user list data
	protected UserListServer server;
	
	//maintains mapping from client names to their dedicated reply channels
	protected ClientMapper clientMapper;
	
	ClientServerManager _clientManager;
	
	public AccessManager(ClientServerManager clientManager, String brokerUrl, String runtimeDir,
			String sendTopic, String receiveTopic) {
		_clientManager = clientManager;
		
		//create the client-to-client-link mapper
		clientMapper = new ClientMapper(brokerUrl);
	
		//create the server for access to user list data
		server = new UserListServer(brokerUrl, runtimeDir, clientMapper);
		
		//create and initialize the communication link
		try {
			// A failed link is logged and left null; construction does not abort.
			userManagersLink = new JmsLink(false, "MetaServer",
										   sendTopic, receiveTopic,
										   brokerUrl,
										   CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER));
		} catch (Exception e) {
			LOGGER.error("Unable to create JMSLink for role access:");
			e.printStackTrace();
			userManagersLink = null;
		}
		
		// Called from the constructor, so a subclass override runs before that subclass's own
		// fields are initialized. It may rely only on fields set above.
		subscribe();
	}
	
	protected abstract void subscribe();
	
	
	/**
	 * Closes the shared link, then every per-client reply link.
	 */
	public void exit() {
		userManagersLink.close();
		clientMapper.close();
	}
}
