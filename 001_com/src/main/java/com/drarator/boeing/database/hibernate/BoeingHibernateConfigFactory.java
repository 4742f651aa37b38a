/*
 * Registers the Hibernate mapping resources for the Boeing model elements, the CMAD task-import
 * and import-state persistence types and the saved plot states of the ergonomic and PERT plugins.
 * It adds them on top of whatever mappings the parent factory already registers.
 */
package com.drarator.boeing.database.hibernate;

import com.drarator.aurora.database.hibernate.HibernateConfigFactory;

import org.hibernate.cfg.Configuration;

public class BoeingHibernateConfigFactory extends HibernateConfigFactory {

	@Override
	protected void initMappings(Configuration config) {
		// Calling the parent first keeps its mappings in the same configuration; without this call
		// only the resources listed below would be mapped.
		super.initMappings(config);
		
		// Each path is resolved from the classpath, and Hibernate throws a MappingException if a
		// listed resource cannot be found, so a renamed or moved mapping file must also be updated
		// here.
		config.addResource("com/drarator/boeing/model/elements/BoeingActivity.hbm.xml");
		config.addResource("com/drarator/boeing/model/elements/BoeingBuffer.hbm.xml");
		config.addResource("com/drarator/boeing/model/elements/BoeingJob.hbm.xml");
		config.addResource("com/drarator/boeing/model/elements/BoeingFlow.hbm.xml");
		config.addResource("com/drarator/boeing/model/elements/BoeingResource.hbm.xml");	
		config.addResource("com/drarator/boeing/model/elements/BoeingResourceSet.hbm.xml");
		config.addResource("com/drarator/boeing/model/elements/BoeingResourceRequirement.hbm.xml");
		config.addResource("com/drarator/boeing/model/elements/BoeingCapacityRoutine.hbm.xml");
		config.addResource("com/drarator/boeing/model/elements/BoeingGlobalInfoElement.hbm.xml");
		
		config.addResource("com/drarator/boeing/ui/integrations/cmad/tasks/persistence/PersistentTaskImportRequest.hbm.xml");
		config.addResource("com/drarator/boeing/ui/integrations/cmad/persistence/CmadImportStatePacket.hbm.xml");
		
		config.addResource("com/drarator/boeing/ui/plugins/ergonomic/logic/ErgonomicPlotState.hbm.xml");
		
		config.addResource("com/drarator/boeing/ui/plugins/pert/logic/BoeingPertPlotState.hbm.xml");
		
	}
}
