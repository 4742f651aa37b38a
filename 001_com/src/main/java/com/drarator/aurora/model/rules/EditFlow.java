package com.drarator.aurora.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Rule that handles edits to flows, keeping flow-specific processing
 * separate from that of other tasks.
 */
public class EditFlow extends EditTask {

    public static final String GUI_EDIT_FLOW_MSG = "GuiEditFlow";
    
    public EditFlow() {
		super( GUI_EDIT_FLOW_MSG );
	}  // end constructor

    
    /**
     * Inherited edits on child flows are routed back through this rule rather than EditTask.
     */
    @Override
    protected String getInheritRuleName() {
    	return "EditFlow";
    }
    
    
    /**
     * Notifies the intermediate activity layer manager when a flow is renamed
     */
    @Override
    protected void doPostSetProcessing(SchedulingRuleActionHandler srah, Identifier name, String propName, 
    		AttributeValue prop, Object oldVal, 
    		boolean isInherited, boolean isNotInherited, String editContext) throws DomainException {
        super.doPostSetProcessing(srah, name, propName, prop, oldVal, isInherited, isNotInherited, editContext);
        
        // The parent's processing runs first. Only a name change is reported, with the old and new
        // names as strings.
        if ("name".equals(propName)) {
        	IntermediateActivityLayerManager intermediateLayerMgr = IntermediateActivityLayerManager.getIntermediateActivityLayerManager();
        	if (intermediateLayerMgr != null) {
	        	intermediateLayerMgr.notifyFlowNameChanged(srah, name, (String)oldVal, (String)prop.getValue());
        	}
        }
    }
    
}
