package com.drarator.aurora.model;

import com.drarator.aurora.model.curator.ModelCurator;
import com.drarator.aurora.util.ConfigObject;

/**
 * The SchedulingModelCurator is responsible for running the engine
 * that's going to take action on views/"interpretations" of the 
 * overall data in the given model and performing any tasks that can 
 * be established as automatically derivable
 */
public class SchedulingModelCurator extends ModelCurator {


    /**
     * Constructor sets up the system so that the given model will be
     * where the curation takes place
     * @param curatedModel
     */
    public SchedulingModelCurator(ObjectModel curatedModel, ConfigObject config) {
        super(curatedModel, config);
    }

    
    @Override
    protected void makeActionHandler() {
        // Rules run under this curator receive a SchedulingRuleActionHandler, the only handler
        // type SchedulingMessageRule accepts.
        setActionHandler(new SchedulingRuleActionHandler());
    }
    
}
