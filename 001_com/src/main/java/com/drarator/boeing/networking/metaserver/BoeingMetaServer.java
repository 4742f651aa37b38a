/*
 * Specializes the meta server for this domain. It applies the domain configuration before base
 * initialization, loads an extra set of message types, and supplies its own Hibernate
 * configuration factory and GUI. It also owns a VelocityGarroVik built from config parameters,
 * which is created in the additional-components hook and marked ready for requests once
 * notifyFirstLlhConnected fires. At shutdown it is terminated if it was created.
 */
package com.drarator.boeing.networking.metaserver;

import com.drarator.aurora.database.hibernate.HibernateConfigFactory;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.networking.metaserver.ClientServerManager;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.gui.MetaServerGui;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.BoeingDomainConfigurator;
import com.drarator.boeing.database.hibernate.BoeingHibernateConfigFactory;
import com.drarator.boeing.interfaces.velocity.VelocityGarroVik;

public class BoeingMetaServer extends MetaServer {
	
	protected VelocityGarroVik _vaa;
	
	public VelocityGarroVik getVAA() {
		return _vaa;
	}

	@Override
	protected void initAdditionalComponents() {
		initVAA();
	}

	@Override
	protected void shutdownAdditionalComponents() {
		if (_vaa != null) {
			_vaa.terminate();
		}
	}
	
	@Override
	protected HibernateConfigFactory getHibernateConfigFactory() {
		return new BoeingHibernateConfigFactory();
	}
	

	@Override
	public void init(ConfigObject configObject) {
		// Both steps run before super.init, so the domain configuration and the relaxed role check
		// are in place before base initialization starts; the role flag is static, so the change
		// is process-wide.
		BoeingDomainConfigurator.configure();
		ClientServerManager.REJECT_UNKNOWN_ROLES = false;
		super.init(configObject);
	}
	
	@Override
	protected void initMessages() {
		super.initMessages();
		try {
			// The message definitions are loaded relative to the VelocityGarroVik class, not
			// this one.
			AuroraMessageType.loadMessageTypes(VelocityGarroVik.class.getResource("messages.txt"));
		} catch (Exception e) {
			LOGGER.error("Error when loading metaserver messages", e);
			LOGGER.error("FATAL: Could not load metaserver messages in MetaServer");
			// A failure to load these message types ends the whole process with exit status 1
			// instead of running without them.
			System.exit(1);
		}
	}

	protected void initVAA() {
		String configDir = _config.getStringParam("RootDir");
		String responseUrl = _config.getStringParam("BuildPlanResponseUrl");
		String batchInitiationUrl = _config.getStringParam("BatchInitiationUrl"); 
		Long updatePeriodLong = _config.getLongParam("VAAUpdatePeriod");
		Long inactiveVAITimeOut = _config.getLongParam("VAITimeOut");
		_vaa = new VelocityGarroVik(configDir, responseUrl, batchInitiationUrl, updatePeriodLong, inactiveVAITimeOut, getJvmMax(),
				_dispatcher, this);
	}

	@Override
	protected void notifyFirstLlhConnected() {
		super.notifyFirstLlhConnected();
		// The component is only switched to accepting requests here, after the base class has
		// handled the first connection.
		_vaa.setReadyForRequests(true);		
	}
	
	@Override
	protected MetaServerGui createMetaServerGui() {
		return new BoeingMetaServerGui(false);
	}

	public static void main(String[] args) {
		BoeingMetaServer metaServer = new BoeingMetaServer();
		startMetaServer(metaServer, args);
	}

}
