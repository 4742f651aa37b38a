/*
 * Copies an existing activity into a flow, either beside it or as its child, and wires the copy
 * into the activity tree, the flow and the UI. A GUI add message drives createActivity, while the
 * batch start and finish messages only toggle _inBatchMode, which is kept between calls and stops
 * the UI flow refresh during a batch. createActivity copies the element without its children,
 * brackets all setup between the layer manager's start and finish calls, and runs setProperties,
 * back links and queued EditActivity messages. It then copies requirements and constraints and
 * repeats the insert in the flow's child flows. _preprocessEdits and _suppressUiSend are
 * per-message flags held in fields so that helpers such as sendEdits and setProperties can read
 * them.
 */
package com.drarator.aurora.model.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.properties.InheritablePropertyMap;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a copy of an activity inside a flow.
 */
public class CreateActivityInFlow extends CreateActivity {

    public static final String GUI_ADD_ACT_TO_FLOW_MSG = "GuiAddActivityToFlow";
    public static final String FLOW_PARAM = "flow";
    public static final String SLOTS_TO_SET = "slotsChangedArray";
    /**
     * Message flag that makes the slot edits run before the layer manager's addActivity instead of
     * after the inheritance step.
     */
    public static final String PREPROCESS_EDITS_PARAM = "pre-process edits";
    public static final boolean VERBOSE = false;
    protected IntermediateActivityLayerManager _layerMgr;
    protected boolean _preprocessEdits = false;
    public static final String BATCH_START_MSG = "StartBatchActivityCreate";
    public static final String BATCH_FINISH_MSG = "CompleteBatchActivityCreate";
    /**
     * Set by the batch start message and cleared by the batch finish message; it lasts across fire
     * calls on this rule instance.
     */
    boolean _inBatchMode;

    public CreateActivityInFlow() {
        this(GUI_ADD_ACT_TO_FLOW_MSG);
    }

    /**
     * The same rule also receives both batch messages, so fire must tell them apart by message
     * name.
     */
    public CreateActivityInFlow(String messageName) {
        super(messageName);
        addTriggerMessageType(BATCH_START_MSG);
        addTriggerMessageType(BATCH_FINISH_MSG);
        _inBatchMode = false;
    }

    @Override
    public final void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
	    throws DomainException {
	// Kept so the suppress flag read from this message can be put back once the activity has been
	// created.
	boolean origSuppressUiVal = _suppressUiSend;
	_preprocessEdits = msg.getBooleanField(PREPROCESS_EDITS_PARAM,
		Boolean.FALSE.booleanValue());
	_suppressUiSend = msg.getBooleanField("suppress UI send",
		Boolean.FALSE.booleanValue());
	final String msgName = msg.getMsgName();
	if (BATCH_START_MSG.equals(msgName)) {
	    _inBatchMode = true;
	    return;
	} else if (BATCH_FINISH_MSG.equals(msgName)) {
	    _inBatchMode = false;
	       return;
	}else {
	    createActivity(srah, msg);
	    _preprocessEdits = false;
        _suppressUiSend = origSuppressUiVal;
	}
    }

    /**
     * Called first in createActivity; returns the identifier of a copy of the original activity
     * whose children were not duplicated.
     */
    protected Identifier createChildElement(SchedulingRuleActionHandler srah,
	    Identifier parent) throws DomainException {
	boolean standardCopyChildrenValue = InheritablePropertyMap.COPY_CHILDREN_WHEN_COPYING;
	// Children must not be copied along with a flow activity, so the static switch is turned off
	// just for this copy and then restored. If copyElement throws, the switch is still restored.
	InheritablePropertyMap.COPY_CHILDREN_WHEN_COPYING = false;

	final Identifier newEl;
	try {
	    newEl = srah.copyElement(parent);
	} finally {
	    InheritablePropertyMap.COPY_CHILDREN_WHEN_COPYING = standardCopyChildrenValue;
	}

	return newEl;
    }

    /**
     * Copies the activity named in the message into the given flow.
     * @param srah
     * @param msg
     * @return Identifier for the created activity.
     * @throws DomainException
     */
    protected Identifier createActivity(SchedulingRuleActionHandler srah,
	    AuroraMessage msg) throws DomainException {
	final Identifier parent = (Identifier) msg.getField("activity");
	final Identifier flow = (Identifier) msg.getField(FLOW_PARAM);

	final Integer insertionIndex = (Integer) msg.getField("index");
	final Boolean isChild = (Boolean) msg.getField("isChild");
	final List<AttributeValue> slotsChanged = (List<AttributeValue>) msg
		.getField(SLOTS_TO_SET);

	final Boolean inherit = (Boolean) msg.getField("inherit");
    Boolean createConstraints = (Boolean) msg.getField(
		"create constraints");
	// A missing "create constraints" field counts as true, so constraints are copied by default.
	if (createConstraints == null)
	    createConstraints = Boolean.TRUE;

	final Identifier activity = createChildElement(srah, parent);
	// The layer manager is looked up once and then cached in the field for later messages.
	if (_layerMgr == null) {
	    _layerMgr = IntermediateActivityLayerManager
		    .getIntermediateActivityLayerManager();
	}
	// startAddingActivity and finishAddingActivity bracket every property change and message for
	// the copy.
	_layerMgr.startAddingActivity(srah, activity);
	setProperties(activity, slotsChanged, parent, flow, isChild,
		insertionIndex, srah);
	createBackLinks(srah, parent, activity);

	// sendEdits runs exactly once, either here or after the inheritance step, depending on the
	// preprocess flag.
	if (_preprocessEdits)
	    sendEdits(srah, activity, inherit, slotsChanged);

	_layerMgr.addActivity(srah, activity);

	if (!_suppressUiSend) {
	    //announce a new activity is in the flow 
	    sendInsertActivityUiMsg(srah, flow, activity, insertionIndex, _inBatchMode);
	}

	// A null inherit flag is treated as true.
	if ((inherit == null || inherit)) {
	    createReferencedElements(activity, parent, srah, createConstraints);
	    //propagate the new activity to the flow's children
	    List<AttributeValue> msgFields = new ArrayList<AttributeValue>();
	    msgFields.add(new AttributeValue("isChild", true));
	    msgFields.add(new AttributeValue("activity", activity));

	    // Each child flow gets the new activity with isChild true, so in that flow setProperties
	    // makes its copy a child of this activity.
	    srah.sendRuleMessageToChildren(flow, "flow", msgFields, "CreateActivityInFlow");
	}

	if (!_preprocessEdits)
	    sendEdits(srah, activity, inherit, slotsChanged);

	_layerMgr.finishAddingActivity(srah, activity);

	srah.returnValue(msg, activity);

	//close out the pending change event
	    ChangeTracker.getChangeTracker().closeOutPendingEvent();

	return activity;
    }

    public static void sendInsertActivityUiMsg(SchedulingRuleActionHandler srah,
            final Identifier flow, final Identifier activity,
            final Integer insertionIndex, boolean inBatchMode) throws DomainException {
        // In batch mode "update flow" is false, which tells the UI to defer refreshing the flow.
        srah.sendAuroraMessage("DomainInsertActivityInFlow", 
        		new AttributeValue("uniqueName", activity), 
        		new AttributeValue("flowName", flow), new AttributeValue(
                        "isInstance", srah.getPropertyValueSingle(activity,
                                "isInstance")),
    			new AttributeValue("attributes", srah.getPropertyMap(activity)), 
    			new AttributeValue("update flow", !inBatchMode),
                new AttributeValue("index", insertionIndex));
    }

    protected void sendEdits(SchedulingRuleActionHandler srah, Identifier activity,
	    Boolean inherit, List<AttributeValue> slotsChanged)
	    throws DomainException {
	// Without changed slots there is nothing to apply and no EditActivity message is sent.
	if (slotsChanged != null) {
	    AttributeValue[] bleah = { new AttributeValue("name", activity),
		    new AttributeValue("inherit", inherit),
		    new AttributeValue(SLOTS_TO_SET, slotsChanged),
		    new AttributeValue("mark edits", false),
		    new AttributeValue("suppress UI send", _suppressUiSend) };
	    srah.sendRuleMessage("EditActivity", bleah);
	}
    }

    protected void setProperties(Identifier activity,
	    List<AttributeValue> attributes, Identifier parent, Identifier flow,
	    Boolean isChild, Integer insertionIndex, SchedulingRuleActionHandler srah)
	    throws DomainException {
	Identifier treeParent = parent;
	List<AttributeValue> treeParentSlotsChanged = new ArrayList<AttributeValue>();

	// before setting the parent
	if (isChild != null && !isChild) {
	    // With isChild false the copy takes the original's parent, so it becomes a sibling; with
	    // isChild null or true it is placed under the original.
	    treeParent = (Identifier) srah.getPropertyValueSingle(parent,
		    "parent");
	}

	srah.setProperty(activity, "parent", treeParent, false);
	srah.addToList(treeParent, "children", activity);
	// The root activity set up by CreateActivityInTree gets no EditActivity message for its new
	// children or counter.
	final boolean parentIsRoot = Objects.equal(treeParent, srah
		.getGlobal("rootActivityId"));
	if (!parentIsRoot)
	    treeParentSlotsChanged.add(new AttributeValue("children", srah
		    .getPropertyValueSingle(treeParent, "children")));

	srah.setProperty(activity, "children", null, false);

	String parentName = (String) srah.getPropertyValueSingle(treeParent,
	"name");

	// The test is on the original activity, but the counter is read from the tree parent: name
	// "Pour" with counter 3 gives "Pour-3", the tree parent's counter becomes 4 and the copy's own
	// counter starts at 1.
	if (srah.hasProperty(parent, "childCounter" )) {
    	int childCounter = (Integer) srah.getPropertyValueSingle(treeParent,
		"childCounter");
    	srah.setProperty(activity, "name", parentName + "-"
    		+ childCounter, false);
    	srah.setProperty(treeParent, "childCounter", Integer
    		.valueOf(childCounter + 1));
    	treeParentSlotsChanged.add(new AttributeValue(
    		"childCounter", Integer
    			.valueOf(childCounter + 1)));
    	srah.setProperty(activity, "childCounter", Integer.valueOf(1), false);
    }

	if (!parentIsRoot) {
	    AttributeValue[] changes = {
		    new AttributeValue("name", treeParent),
		    new AttributeValue("inherit", Boolean.valueOf(false)),
		    new AttributeValue(SLOTS_TO_SET, treeParentSlotsChanged),
		    new AttributeValue("suppress UI send", _suppressUiSend) };
	    // The tree parent's children and counter changes are sent without inheritance, carrying on
	    // the current suppress setting.
	    srah.sendRuleMessage("EditActivity", changes);
	}
	//clear flag 2 on every property of the copy
	for (String propName : srah.getPropertyNames(activity))
	    srah.clearFlag(activity,propName, 2);

	ShaiCalendar lateEnd = (ShaiCalendar) srah.getPropertyValueSingle(
		activity, "late end date");
	// When the copy has no late end date, or it lies less than one day from SECRET_DATE by
	// getDayDifference, it is replaced with the end_of_time global.
	if (lateEnd == null || lateEnd.getDayDifference(SECRET_DATE) < 1.0) {
	    srah.setProperty(activity, "late end date", srah.getGlobal("end_of_time"), false);
	}

	if (insertionIndex == null) {
	    srah.addToList(flow, "activities", activity);
    	
	} else {
	    srah.addToList(flow, "activities", insertionIndex.intValue(), activity);
	}

        srah.setProperty(activity, "flow", flow, false);
	ShaiCalendar flowStart = (ShaiCalendar) srah.getPropertyValueSingle(flow,
		"early start date");
	ShaiCalendar actStart = (ShaiCalendar) srah.getPropertyValueSingle(
		activity, "early start date");
	// The copy may not start before its flow, so its early start is raised to a clone of the
	// flow's start and does not share that calendar object.
	if (flowStart != null && flowStart.after(actStart)) {
	    srah.setProperty(activity, "early start date", flowStart.clone(), false);
	}

	// Requirements restart as one empty combination and constraints as an empty list;
	// createReferencedElements later asks for copies of the original's when inheriting.
	List<ResourceCombination> list = new ArrayList<ResourceCombination>(1);
	list.add(new ResourceCombination());
	srah.setProperty(activity, "resource requirement", list, false);
	srah.setProperty(activity, "constraints", new ArrayList(2), false);
	final Boolean isInstance = (Boolean) srah.getPropertyValueSingle(flow,
		"isInstance");
	srah.setProperty(activity, "isInstance", isInstance, false);
	// The flow's isInstance must be non-null because it is unboxed here; sibling copies in an
	// instance flow are unfrozen, while child copies go through setInstanceProperties.
	if (isInstance) {
	    if (isChild != null && !isChild) {
		srah.setProperty(activity, "is frozen", Boolean.FALSE,false);
	    } else {
		setInstanceProperties((Activity) srah.getElement(activity), srah,
			attributes);
	    }
	}
    }

    /**
     * Subclasses may override this to set more instance values from the message's changed slots;
     * this version only clears the critical-path mark.
     */
    protected void setInstanceProperties(Activity activity,
            SchedulingRuleActionHandler srah, List<AttributeValue> attributes)
            throws DomainException {
        
        activity.setCriticalPathElement(false);
	}
}
