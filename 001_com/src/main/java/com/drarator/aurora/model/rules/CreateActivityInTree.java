/*
 * Creates the root of the activity tree when the rule is initialized, and afterwards adds child
 * activities that are copies of a given parent. On initialize the root is created with default
 * values, linked to the configured root calendar, and published both as the rootActivityId global
 * and as the config's rootActivity. Each GuiCreateActivityInTree message copies the parent,
 * renames and relinks the copy, resets its dates, flags, requirements and constraints, and
 * announces it to the UI. It then asks for inherited requirements and constraints, applies any
 * changed slots through EditActivity, returns the copy and closes the pending change event.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.util.ArrayList;
import java.util.List;

public class CreateActivityInTree extends CreateActivity {

    public static final String GUI_CREATE_ACT_IN_TREE = "GuiCreateActivityInTree";

    public CreateActivityInTree() {
        super(GUI_CREATE_ACT_IN_TREE);

    }

    @Override
    public final void initialize(SchedulingRuleActionHandler srah, ConfigObject config)
            throws DomainException {
        createRootActivity(srah, config);
    }

    @Override
    public final void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
            throws DomainException {
        final Identifier parent = (Identifier) msg.getField("activityParent");
        final List<AttributeValue> slotsChanged = (List<AttributeValue>) msg
                .getField(CreateActivityInFlow.SLOTS_TO_SET);
        final Boolean inherit = (Boolean) msg.getField("inherit");

        // Unlike the flow rule, this copy leaves the static child-copying switch as it is.
        final Identifier activity = srah.copyElement(parent);

        createProperties(activity, parent, srah);
        createBackLinks(srah, parent, activity);
        //announce the new activity in the tree
        AttributeValue[] fields = { new AttributeValue("uniqueName", activity),
                new AttributeValue("parentUniqueName", parent),
                new AttributeValue("attributes", srah.getPropertyMap(activity)) };
        srah.sendAuroraMessage("DomainInsertActivityInTree", fields);

        // A null inherit flag counts as true, and constraints are always copied along with the
        // requirements.
        if ((inherit == null || inherit)) {
            createReferencedElements(activity, parent, srah, true);
        }

        if (slotsChanged != null) {
            AttributeValue[] bleah = {
                    new AttributeValue("name", activity),
                    new AttributeValue("inherit", inherit),
                    new AttributeValue(CreateActivityInFlow.SLOTS_TO_SET, slotsChanged) };
            srah.sendRuleMessage("EditActivity", bleah);
        }

        srah.returnValue(msg, activity);

        //close out the changes
        ChangeTracker.getChangeTracker().closeOutPendingEvent();
    }

    /**
     * Sets up the properties of a new child activity copied from its parent.
     * @throws DomainException
     */
    protected void createProperties(Identifier activity, Identifier parent, SchedulingRuleActionHandler srah)
            throws DomainException {
        String parentName = (String)srah.getPropertyValueSingle(parent, "name");
        // With parent name "Design" and counter 2, the copy is named "Design-2", the parent's
        // counter becomes 3 and the copy's counter starts at 1.
        if (srah.hasProperty(parent, "childCounter" )) {
        	int childCounter = (Integer) srah.getPropertyValueSingle(parent, "childCounter");
	        srah.setProperty(activity, "name" ,
	                parentName+"-"+childCounter);
	        srah.setProperty(parent, "childCounter", (childCounter + 1));
	        srah.setProperty(activity, 
	        		"childCounter", Integer.valueOf(1));
        }
        srah.setProperty(activity, "parent", parent); 	
        srah.addToList(parent, "children", activity);
    	//the copy starts without children
        srah.setProperty(activity, "children", null);
        ShaiCalendar endDate = (ShaiCalendar) srah.getPropertyValueSingle(activity, 
                "late end date");
        // The copied late end date must be non-null here; a date less than one day from
        // SECRET_DATE by getDayDifference is replaced with the end_of_time global.
        if (endDate.getDayDifference(SECRET_DATE) < 1.0) {
            srah.setProperty(activity,
                            "late end date", srah.getGlobal("end_of_time"));
        }

    	//clear flag 4 on every property of the copy
    	for (String propName : srah.getPropertyNames(activity))
    	    srah.clearFlag(activity,propName, 4);

        // Both lists start empty; the CopyResourceRequirements and CopyConstraints messages sent
        // after createProperties fill them when inheriting.
        srah.setProperty(activity, "resource requirement", 
        		new ArrayList(0));
        
        srah.setProperty(activity, 
                "constraints", new ArrayList(0));
    }
    
    /**
     * Creates the root activity and sets up default states for its parameters.
     * 
     * @param srah
     * @param config
     * @return Identifier for the created activity.
     * @throws DomainException
     */
    protected Identifier createRootActivity(SchedulingRuleActionHandler srah,
            ConfigObject config) throws DomainException {
        Identifier rootActivityId = srah.createActivity();
        initRootActivity((Activity) srah.getElement(rootActivityId),
                config, srah);
        return rootActivityId;
    }

    /**
     * @param rootActivity The root activity.
     * @throws DomainException
     */
    protected void initRootActivity(Activity rootActivity,
            ConfigObject config, SchedulingRuleActionHandler srah) throws DomainException {
        rootActivity.setIsInstance(false);
        rootActivity.setIsVisible(true);

        rootActivity.setName("Activity");
        rootActivity.setEarlyStartDate(ShaiCalendar.getStartOfCurrentMonth());
        rootActivity.setLateEndDate(SECRET_DATE);
        rootActivity.setDaysDuration(-2.0);
        rootActivity.setPlotName("Activity");

        Identifier rootActivityId = rootActivity.getId();

        // The rootCalendar config entry must be a ModelElement; only a null id is reported as a
        // missing calendar.
        Identifier defaultCalendar = ((ModelElement)config.getParam("rootCalendar")).getId();
        if (defaultCalendar == null) {
            throw new DomainException("Cannot find default calendar");
        }
        rootActivity.setCalendar(defaultCalendar);

        //Create the proper back-edges
        srah.addToList(defaultCalendar, "activities", rootActivityId);
        // CreateActivityInFlow compares tree parents against this global to skip the parent edit
        // for the root.
        srah.setGlobal("rootActivityId", rootActivityId);
        config.setParam("rootActivity", rootActivity);
    }

}
