/*
 * Supplies the property names and tab names that VisibleSchedulingProperties uses for each element
 * kind. The getters are overridden to return definitions built by initPropertyDefinition. Some
 * pass one list under a single "Properties" tab, and others pass several tab names with a
 * two-dimensional array of property groups. initVisibleProperties also registers buffer
 * definitions, and flag properties for activities come from the boolean property manager.
 */
package com.drarator.boeing.domain;

import com.drarator.aurora.domain.VisibleSchedulingProperties;
import com.drarator.aurora.model.PropertyMgr;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.util.terminology.TranslationMap;
import com.drarator.boeing.model.elements.properties.BoeingActivityPropertyMap;

public class BoeingVisibleProperties extends VisibleSchedulingProperties {

	/**
	 * The translation map is passed unchanged to the superclass.
	 */
	public BoeingVisibleProperties(TranslationMap map) {
		super(map);
	}
	
    /**
     * Property names shown for resource types. The instance list below adds per-instance entries
     * such as line number, dates and permanent.
     */
    private static final String[] RESOURCE_TYPE_PROPS = {
        "name", "skill code", "user attributes", "optimizable", "plane specific",
        "resource type",
        "tracking resource",
        "compatible target",
        "quantity",
        "calendar"
    };
    /**
     * This list is public, so other classes can read and also change its entries.
     */
    public static final String[] RESOURCE_INSTANCE_PROPS = {
        "name", "skill code", "description", "user attributes", 
        "line number",
        "labor by shift",
        "efficiency", "optimizable", "plane specific",
        "resource type",
        "subordinate resource",
        "tracking resource",
        "compatible target",
        "quantity", "permanent", "start date", "end date",
        "calendar",
    	"can skip low availability shifts"
    };
    /**
     * Properties of resource sets, shown under one "Properties" tab.
     */
    public static final String[] RESOURCE_SET_INSTANCE_PROPS = {
        "name", "line number",
        "is named set",
        "preferred resource order",
        "resources"
    };
    /**
     * Flow type properties, shown under one "Properties" tab.
     */
    private static final String[] FLOW_TYPE_PROPS = {
            "name", "description", "user attributes",
            "calendar", "control station",
            "line number",
            "early start date",
            "late end date",
    };
    /**
     * There are two groups here: descriptive properties, then schedule dates and results.
     */
    private static final String[][] FLOW_INSTANCE_PROPS = {
            {"name",
    	        "control station",
    			"line number",
                "steady state ship set",
                "description", "user attributes", "calendar",
                "display calendar",
                "max flow time", "project end date",
                "schedule order",
                },
            {"early start date",
                "start date", "end date",
                "late end date",
                "compressed percent",
                "explanation",
                "flow time",
                "flow start",
                "flow end",
                "baseline start date",
                "baseline end date",
                "coordinated jig"
                },
    };

    /**
     * Activity type properties, shown under one "Properties" tab.
     */
    private static final String[] ACTIVITY_TYPE_PROPS = {
        "name",
        "IP Number",
        "user attributes",
        "calendar",
        "schedule method",
        "days duration",
        "safe duration",
        "aggressive duration",
        "risk",
        "exclusivity",
        "sub-assembly",
        "can break across days",
        "can break across shifts",
        "shift end offset (minutes)",
        "minimum work before shift end (minutes)",
        "interruptible",
        "compatible activities"
    };
    
    /**
     * This is the middle group of the container instance definition. The first and last groups are
     * inherited, since they are not declared in this class.
     */
    public static final String[] CONTAINER_INST_DUR_PROPS = {
        "normal duration",
        "learning percent", "duration distribution",
        "days duration",
    };
    /**
     * There are five groups: identity, schedule attributes, schedule results, chain and buffer
     * data, and incursion data.
     */
    private static final String[][] BUFFER_INSTANCE_PROPS = {
        {
            "name",
            "IP Number",
            "description",
        },
        {
        "calendar", "schedule method",
        "days duration", "safe duration", "aggressive duration", "risk"
        },
        {"explanation",
            "early start date",
            "start date", "end date",
            "late end date",
            "flow start", "flow end"
        },
        {
            "chain predecessor",
            "chain successor(s)",
            "is buffer element",
            "is project buffer",
            "slack time",
            "original chain"
        },
        {"penetrating chain",
            "incursion", "max single incursion",
            "buffer incursion driver"
        },
    };
    
    /**
     * Constraint types and constraint instances both use this one list.
     */
    private static final String[] CONSTRAINT_PROPS = {
    	"first",
    	"second",
    	"active",
    	"bridging constraint",
    	"importance",
    	"justification",
    	"note",
    	"constraint category",
    	"type",
    	"relation",
    	"qualifier",
    	"offset",
    	"max offset",
    	"offset calendar",
    	"redundant paths",
        "last updated by", "last updated on",
        "last reviewed by", "last reviewed on",
        "attention counter",
        "new this session"
    };
    
    @Override
    protected void initVisibleProperties()
    {
        // The inherited registrations run first, and then one more is added for "buffer".
        super.initVisibleProperties();

        PropertyMgr propmgr = PropertyMgr.getPropertyMgr();
        
        // The buffer definitions are registered under the key "buffer", with Boolean.TRUE passed
        // through to registerDefinitions.
        registerDefinitions(propmgr, "buffer", Boolean.TRUE,
                getBufferInstanceDefinitions());
    }

    @Override
    protected VisiblePropertyDefinition getContainerInstanceDefinitions()
    {
    
        // Three tab names go with the three groups in props, in the same order.
        String[] tabNames = {"Container Properties",
                "Container Duration Info", "Container Sched Results",};
        String[][] props = { CONTAINER_INST_IN_PROPS,
                CONTAINER_INST_DUR_PROPS,
                CONTAINER_INST_RESULT_PROPS, };

        return initPropertyDefinition(tabNames, props);
    }

    @Override
    protected String[] getUserVisibleFlagProperties(String elementType)
    {
        BooleanPropertyManager propMgr = BooleanPropertyManager.getInstance();
        String type = null;

        // Calling equals on the literal means a null elementType falls through to the superclass.
        if ("activity".equals(elementType))
        {
        	// For activities, the flag properties are the nonstandard names that the boolean
        	// manager holds for BoeingActivityPropertyMap.
        	type = BoeingActivityPropertyMap.class.getName();
        	
        	return propMgr.getNonStandardPropertyNames(type);
        }
        else
        {
            return super.getUserVisibleFlagProperties(elementType);
        }
    }
    
    protected VisiblePropertyDefinition getBufferInstanceDefinitions()
    {
        // Six tab names go with the groups in BUFFER_INSTANCE_PROPS.
        String[] bufferInstCat = {
                "Properties",
                "Schedule Attributes",
                "Schedule Results",
                "CCPM",
                "Execution",
                "Flags",
        };
        return initPropertyDefinition(bufferInstCat, BUFFER_INSTANCE_PROPS);
    }

    @Override
    protected VisiblePropertyDefinition getResourceTypeDefinitions()
    {
        return initPropertyDefinition("Properties",
                RESOURCE_TYPE_PROPS);
    }

    @Override
    protected VisiblePropertyDefinition getResourceInstanceDefinitions()
    {
        return initPropertyDefinition("Properties",
                RESOURCE_INSTANCE_PROPS);
    }

    @Override
    protected VisiblePropertyDefinition getResourceSetDefinitions()
    {
        return initPropertyDefinition("Properties",
                RESOURCE_SET_INSTANCE_PROPS);
    }

    @Override
    protected VisiblePropertyDefinition getFlowTypeDefinitions()
    {
        return initPropertyDefinition("Properties",
                FLOW_TYPE_PROPS);
    }

    @Override
    protected VisiblePropertyDefinition getFlowInstanceDefinitions()
    {
        // Three tab names go with the two groups in FLOW_INSTANCE_PROPS.
        String[] flowInstCat = {
                "Properties",
                "Schedule Results",
                "Flags",
        };
        return initPropertyDefinition(flowInstCat,
                FLOW_INSTANCE_PROPS);
    }
    
    @Override
    protected VisiblePropertyDefinition getConstraintTypeDefinitions()
    {
    	// Constraint types use the same CONSTRAINT_PROPS list as constraint instances.
    	return initPropertyDefinition(
    			"Properties",
    			CONSTRAINT_PROPS);
    }
    
    @Override
    protected VisiblePropertyDefinition getConstraintInstanceDefinitions()
    {
        return initPropertyDefinition("Properties",
        		CONSTRAINT_PROPS);
    }

    @Override
    protected VisiblePropertyDefinition getActivityTypeDefinitions()
    {
        return initPropertyDefinition("Properties",
                ACTIVITY_TYPE_PROPS);
    }

    @Override
    protected String[] getActInstTabs()
    {
        // A new array is built on each call, so a caller that changes it does not affect later
        // calls.
        String[] tabs = { 
                "Properties",
                "Details",
                "Geometry",
                "Duration Info",
                "Schedule Attributes",
                "Schedule Results",
                "CCPM",
                "Analysis",
                "Actuals",
                "Integrations"
                };
        return tabs;
    }

	
}
