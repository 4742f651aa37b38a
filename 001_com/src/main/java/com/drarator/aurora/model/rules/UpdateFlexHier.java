/*
 * On AddFlexHierLayerMsg, passes the message's layer definitions to the shared
 * IntermediateActivityLayerManager. It then sends a rule message using SetGlobalValue's message
 * name and field keys, so the list is stored as the "cluster layers" global when that rule handles
 * it. Finally it announces LayerDefinitionsChanged.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;

import java.util.List;

public class UpdateFlexHier extends SchedulingMessageRule {

    public static final String TRIGGER_MSG = "AddFlexHierLayerMsg";
    public static final String LAYER_PARAM = "layering";
    
    public UpdateFlexHier() {
        super(TRIGGER_MSG);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        IntermediateActivityLayerManager layerMgr = IntermediateActivityLayerManager.getIntermediateActivityLayerManager();
        
        List<IntermediateActivityLayerManager.LayerDefinition> layers = 
                (List<IntermediateActivityLayerManager.LayerDefinition>) msg.getField(LAYER_PARAM);
        layerMgr.updateLayerDefinitions(srah, layers);
        
        AttributeValue[] fields = new AttributeValue[] {
                new AttributeValue(SetGlobalValue.PROPERTY_PROP, "cluster layers"),
                new AttributeValue(SetGlobalValue.PROPERTY_VALUE, layers)
        };
        // Set the cluster layers global value
        srah.sendRuleMessage(SetGlobalValue.SET_GLOBAL_VALUE_MESSAGE, fields);
        
        srah.sendAuroraMessage("LayerDefinitionsChanged");
    }

}
