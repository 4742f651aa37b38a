/*
 * Registers, with the PropertyMgr, which properties each kind of scheduling element shows and
 * under which categories. The constructor runs initVisibleProperties, which builds a
 * VisiblePropertyDefinition for most element kinds through the overridable get...Definitions
 * methods and hands each to registerDefinitions. That method derives a key such as "flow
 * instance", sets the category order, adds each category's property list and then appends the
 * element's non-standard boolean flags under the Flags category. Activity instances are wired by
 * hand instead, with tabs from getActInstTabs plus a flag list. Subclasses change what is shown by
 * overriding the getters.
 */
package com.drarator.aurora.domain;

import com.drarator.aurora.model.PropertyMgr;
import com.drarator.aurora.model.elements.properties.ActivityPropertyMap;
import com.drarator.aurora.model.elements.properties.ConstraintPropertyMap;
import com.drarator.aurora.model.elements.properties.FlowPropertyMap;
import com.drarator.aurora.model.elements.properties.ResourcePropertyMap;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.ui.propertymgmt.ElPropertyConfiguration;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.util.HashMap;
import java.util.Map;

/**
 * This class stores static information about the
 * properties that should be displayed for each type
 * of scheduling element.  Almost all of the strings
 * in this class are arrays of strings designated as
 * PROPS.  These are actual property names.
 */
public abstract class VisibleSchedulingProperties {
    /**
     * Passed to every addPropertyList call; it stays null when the deprecated no-argument
     * constructor is used.
     */
    protected TranslationMap _translations;

	/**
	 * The property category for core properties.
	 */
	public final static String PROPERTIES_CATEGORY = "Properties";

	/**
	 * The property category for boolean flags.
	 */
	public final static String FLAGS_CATEGORY = "Flags";

    /**
     * Registration happens inside the constructor, so a subclass's overrides of the getter methods
     * run before that subclass's own field initializers and constructor body.
     */
    public VisibleSchedulingProperties(TranslationMap translations) {
        // Assigned before initVisibleProperties so that the registrations receive the map.
        _translations = translations;
        initVisibleProperties();
    }

    // Resources
    public static final String[] RESOURCE_TYPE_PROPS = {
        "name","quantity","calendar"
    };

    /**
     * The instance list adds descriptive, date and flag-like properties that RESOURCE_TYPE_PROPS
     * lacks.
     */
    public static final String[] RESOURCE_INSTANCE_PROPS = {
        "name", "description", "optimizable",
        "consumable", "compatible target",
        "quantity", "start date", "end date", "calendar"
    };

    public static final String[] RESOURCE_SET_INSTANCE_PROPS = {
        "name", "resources"
    };

    // Flows
    private static final String[] FLOW_TYPE_PROPS = {
        "name", "description", "calendar"
    };

    /**
     * Row 0 goes with the Properties category and row 1 with Schedule Results in
     * getFlowInstanceDefinitions; there is no row for the third category, Flags.
     */
    private static final String[][] FLOW_INSTANCE_PROPS = {
        {
            "name",
            "description",
            "calendar"
        },
        {
            "early start date", "start date", "end date", "late end date",
            "explanation"
        }
    };

    // and for a generic task
    public static final String[] ACTIVITY_TYPE_PROPS = {
        "name",  "calendar", "days duration"
    };

	/**
	 * The input properties shown for container instances.
	 */
    public static final String[] CONTAINER_INST_IN_PROPS = {
			"intermediate layer property value",  "name",
			"intermediate layer is scheduled directly",
			"intermediate layer property", "calendar", "days duration", "always schedule resource requirements"
	};
	/**
	 * The result properties shown for container instances.
	 */
    public static final String[] CONTAINER_INST_RESULT_PROPS = {
        "flow time", "summed scheduled durations", "summed labor hours", "max labor utilization", "max tool utilization",
        "scheduled order",
        "explanation",
        "scheduled duration",
        "early start date", "start date",
        "end date", "late end date",
        "resource assignments", "critical path element", "restricting resource", "start time drivers"
    };

    // Calendar
    private static final String[] CALENDAR_PROPS = {
        "name", "description", "holidays"
    };

    // HolidaySet
    private static final String[] HOLIDAY_SET_PROPS = {
        "name", "description", "holidays"
    };

    // constraints
    private static final String[] CONSTRAINT_PROPS = {
        "first", "second",
        "active", "bridging constraint",
        "importance", "note",
        "type", "relation", "qualifier", "offset", "offset calendar", "max offset",
	    "redundant paths",
	    "last updated by", "last updated on", "last reviewed by", "last reviewed on", "new this session"
    };

    /**
     * Creates the visible properties without a translation map.
     * @deprecated Use the constructor that takes a translation map.
     */
    @Deprecated
    public VisibleSchedulingProperties() {
        // Runs the same registration as the other constructor, with _translations left null.
        initVisibleProperties();
    }

    /**
     * "flow", "resource" and "constraint" each register both a type key and an instance key,
     * "activity" only a type key plus the hand-built instance entry, "container" only an instance
     * key, and resource_set, calendar and holiday_set register under their bare names.
     */
    protected void initVisibleProperties() {
        PropertyMgr mgr = PropertyMgr.getPropertyMgr();
        registerDefinitions(
                mgr,
                "flow",
                false,
                getFlowTypeDefinitions());
        registerDefinitions(
                mgr,
                "flow",
                true,
                getFlowInstanceDefinitions());

        registerDefinitions(
                mgr,
                "activity",
                false,
                getActivityTypeDefinitions());

        // The activity instance flags are the user-visible flags of the activity.
        String[] activityFlags = getUserVisibleFlagProperties("activity");
        // Copies the flag names one by one into a new array of the same length; the lookup for
        // "activity" must return a non-null array, since its length is read directly.
        String[] activityFlags2 = new String[activityFlags.length];
        int i = 0;
        for (int j=0; j<activityFlags.length; j++) {
            activityFlags2[i++] = activityFlags[j];
        }

        // Activity instances bypass registerDefinitions: no category list is set for "activity
        // instance" here, only tabs on its configuration and the flag list.
        ElPropertyConfiguration actInstConfig = mgr.getPropInfoForElType("activity instance");
        for (String tab : getActInstTabs()) {
            actInstConfig.addTab(tab);
        }
        // The flags go under FLAGS_CATEGORY, although getActInstTabs adds only the Properties tab
        // by default.
        mgr.addPropertyList(
                "activity instance",
                FLAGS_CATEGORY,
                activityFlags2,
                _translations);

        registerDefinitions(
                mgr,
                "container",
                true,
                getContainerInstanceDefinitions());

        // "resource type" and "resource instance" get different property lists but the same
        // resource flags, since flags are looked up by the bare type.
        registerDefinitions(
                mgr,
                "resource",
                false,
                getResourceTypeDefinitions());
        registerDefinitions(
                mgr,
                "resource",
                true,
                getResourceInstanceDefinitions());

        // Passing null for isInstance keeps the key as the bare name "resource_set";
        // getElementClassLookupType has no case for it, so the flag lookup receives a null class
        // name.
        registerDefinitions(
                mgr,
                "resource_set",
                null,
                getResourceSetDefinitions());

        registerDefinitions(
                mgr,
                "calendar",
                null,
                getCalendarDefinitions());

        registerDefinitions(
                mgr,
                "holiday_set",
                null,
                getHolidaySetDefinitions());

        // Constraint type and instance keys both receive the same CONSTRAINT_PROPS list.
        registerDefinitions(
                mgr,
                "constraint",
                false,
                getConstraintTypeDefinitions());
        registerDefinitions(
                mgr,
                "constraint",
                true,
                getConstraintInstanceDefinitions());
    }

    /**
     * Get the names of tabs for the editor for the activity instance.
     * Can be overridden by a subclass.
     * @return The tab names.
     */
    protected String[] getActInstTabs() {
        // A fresh array on each call, so a caller may alter it without changing later results.
        String[] tabs = {
                PROPERTIES_CATEGORY
        };
        return tabs;
    }

    // One type name might go with multiple property definitions, where
    // either type or instance differs.
    protected void registerDefinitions(
            PropertyMgr mgr,
            String type,
            Boolean isInstance,
            VisiblePropertyDefinition propDef) {
        // Builds the key: ("flow", true) gives "flow instance", ("flow", false) gives "flow type",
        // and ("calendar", null) leaves "calendar".
        String typeKey = type;
        if (isInstance != null) {
            typeKey += " " + (isInstance ? "instance" : "type");
        }
        // Sets the full category order, including categories that have no property list in the
        // definition.
        mgr.setPropertyCategories(typeKey, propDef._categories);
        String category;
        for (int ii = 0; ii < propDef._categories.length; ii++) {
            category = propDef._categories[ii];
            String[] properties = propDef._propertiesByCategory.get(category);
            // Categories without an entry are skipped; for the flow instance definition this is
            // Flags, because FLOW_INSTANCE_PROPS has only two rows.
            if (properties != null) {
                mgr.addPropertyList(typeKey, category, properties, _translations);
            }
        }
        // Flags are looked up by the bare type, not the key, so type and instance registrations of
        // one kind get the same flag list; a null or empty result adds nothing.
        String[] flagProperties = getUserVisibleFlagProperties(type);
        if (flagProperties != null && flagProperties.length > 0) {
            mgr.addPropertyList(typeKey, FLAGS_CATEGORY, flagProperties, _translations);
        }
    }

    /**
     * Retrieves the names of the user-visible flag properties for an element type.
     */
    protected String[] getUserVisibleFlagProperties(final String elementType) {
        BooleanPropertyManager propMgr = BooleanPropertyManager.getInstance();
        // Determine which class type we are working with.
        String lookupType = getElementClassLookupType(elementType);

        // The names come from the BooleanPropertyManager for the class name chosen by
        // getElementClassLookupType.
        return propMgr.getNonStandardPropertyNames(lookupType);
    }

    /**
     * Maps an element kind to the class name of its property map; any other value, including
     * "container", "resource_set", "calendar" and "holiday_set", yields null.
     */
    protected String getElementClassLookupType(String elementType) {
        String lookupType = null;
        if ("flow".equals(elementType)) {
            lookupType = FlowPropertyMap.class.getName();
        } else if ("activity".equals(elementType)) {
            lookupType = ActivityPropertyMap.class.getName();
        } else if ("resource".equals(elementType)) {
            lookupType = ResourcePropertyMap.class.getName();
        } else if ("constraint".equals(elementType)) {
            lookupType = ConstraintPropertyMap.class.getName();
        }
        return lookupType;
    }


    /**
     * Pairs categories[i] with properties[i] up to the shorter of the two lengths: extra
     * categories stay in _categories without a list, and extra rows are dropped. A repeated
     * category name keeps its last row, and the categories array is stored by reference.
     */
    public VisiblePropertyDefinition initPropertyDefinition(
            String[] categories,
            String[][] properties) {
        VisiblePropertyDefinition definition = new VisiblePropertyDefinition();
        for (int ii = 0; ii < categories.length && ii < properties.length; ii++) {
            definition._propertiesByCategory.put(categories[ii], properties[ii]);
        }
        definition._categories = categories;
        return definition;
    }
    /**
     * Single-category form: wraps the category in a one-element array and maps it to the whole
     * list.
     */
    public VisiblePropertyDefinition initPropertyDefinition(
            String category,
            String[] properties) {
        VisiblePropertyDefinition definition = new VisiblePropertyDefinition();
        definition._propertiesByCategory.put(category, properties);
        definition._categories = new String[1];
        definition._categories[0] = category;
        return definition;
    }

    /**
     * Holds the category order in _categories and each category's property names in the map; the
     * map keeps no order, so registerDefinitions walks _categories to fix the order.
     */
    public static class VisiblePropertyDefinition {
        String[] _categories;
        protected VisiblePropertyDefinition() {}
        Map<String, String[]> _propertiesByCategory = new HashMap<String, String[]>();
    }
    protected VisiblePropertyDefinition getFlowTypeDefinitions() {
        return initPropertyDefinition(PROPERTIES_CATEGORY, FLOW_TYPE_PROPS);
    }
    protected VisiblePropertyDefinition getFlowInstanceDefinitions() {
        // Three categories against two property rows: Flags gets no list here and is filled by
        // registerDefinitions from the flow flags.
        String[] flowInstCat = {PROPERTIES_CATEGORY, "Schedule Results", FLAGS_CATEGORY};
        return initPropertyDefinition(flowInstCat, FLOW_INSTANCE_PROPS);
    }
    protected VisiblePropertyDefinition getActivityTypeDefinitions() {
        return initPropertyDefinition(PROPERTIES_CATEGORY, ACTIVITY_TYPE_PROPS);
    }
    protected VisiblePropertyDefinition getContainerInstanceDefinitions() {
        String[] categories = {PROPERTIES_CATEGORY, "Schedule Results"};
        // Container instances get no flag list, because getElementClassLookupType has no case for
        // "container".
        String[][] properties = {CONTAINER_INST_IN_PROPS, CONTAINER_INST_RESULT_PROPS};
        return initPropertyDefinition(categories, properties);
    }
    protected VisiblePropertyDefinition getResourceTypeDefinitions() {
        return initPropertyDefinition(PROPERTIES_CATEGORY, RESOURCE_TYPE_PROPS);
    }
    protected VisiblePropertyDefinition getResourceInstanceDefinitions() {
        return initPropertyDefinition(PROPERTIES_CATEGORY, RESOURCE_INSTANCE_PROPS);
    }
    protected VisiblePropertyDefinition getResourceSetDefinitions() {
        return initPropertyDefinition(PROPERTIES_CATEGORY, RESOURCE_SET_INSTANCE_PROPS);
    }
    protected VisiblePropertyDefinition getCalendarDefinitions() {
        return initPropertyDefinition(PROPERTIES_CATEGORY, CALENDAR_PROPS);
    }
    protected VisiblePropertyDefinition getHolidaySetDefinitions() {
        return initPropertyDefinition(PROPERTIES_CATEGORY, HOLIDAY_SET_PROPS);
    }
    protected VisiblePropertyDefinition getConstraintTypeDefinitions() {
        return initPropertyDefinition(PROPERTIES_CATEGORY, CONSTRAINT_PROPS);
    }
    /**
     * Same content as the type definition, but a separate getter, so overriding it changes only
     * the "constraint instance" key.
     */
    protected VisiblePropertyDefinition getConstraintInstanceDefinitions() {
        return initPropertyDefinition(PROPERTIES_CATEGORY, CONSTRAINT_PROPS);
    }
}
