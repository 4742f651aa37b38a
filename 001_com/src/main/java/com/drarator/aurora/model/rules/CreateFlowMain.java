package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * cmd: CreateFlowMain(original, isChild, isInstance, parent, manifest, inherit, slotsChanged): id
 * 
 * This command is responsible for ensuring the proper environment for the 
 * hierarchy (i.e., it maintains the childCounter on the parent, it correctly
 * adds the new element to the parent's list of children, etc.).
 * It also sets the name based on the value of the isChild parameter.
 */
public class CreateFlowMain extends CreateSchedulable {

	/**
	 * Notification message sent when a new flow has been inserted.
	 */
	public static final String CREATION_NOTIFICATION = "DomainInsertFlow";

	/**
	 * Name of parameter passed here (optionally) selecting (a sub-set) of the
	 * activities from the orig activity that should be copied.
	 */
	public static final String PARAM_ACTS_TO_COPY = "activities to copy";
	
	/**
	 * Name of the parameter holding the post-copy manipulation for the flow.
	 */
	public static final String PARAM_POST_COPY_MANIPULATION_FLOW = "post copy manipulation - flow";

	/**
	 * Name of the parameter holding the post-copy manipulation passed on to
	 * each copied activity.
	 */
	public static final String PARAM_POST_COPY_MANIPULATION_ACT = "post copy manipulation - act";
	/**
	 * Parameter evaluating to a Boolean. If true clear existing flags, leaving 
	 * only the ones new to this action. Default is false.
	 */
	public static final String CLEAR_FLAGS = "clear flags";

	/**
	 * Per-call state read by copyActivities and createCopiedActivityInNewFlow. It is set at the
	 * start of fire and cleared at the end, so these helpers see null outside fire, and it is left
	 * set if fire throws.
	 */
	protected transient AuroraMessage _currMsg;

	/**
	 * Constructor 
	 */
	public CreateFlowMain() {
		// not triggered by a message of its own
		super("Not Triggered");	
	}

	/**
	 * Creates and initializes the root flow, sets its calendar to the 
	 * configured root calendar and registers it as a global and in the config.
	 * 
	 * @param srah
	 * @param config
	 * @throws DomainException if no default calendar is found
	 */
	@Override
	public void initialize(SchedulingRuleActionHandler srah, ConfigObject config)
			throws DomainException {
		Identifier rootFlowId = createRootFlow(srah);
		Flow rootFlow = (Flow)srah.getElement(rootFlowId);
		initRootFlow(rootFlow);
		
		// getId is called before the null check, so a missing rootCalendar parameter throws a
		// NullPointerException instead of a DomainException.
		Identifier defaultCalendar = ((ModelElement)config.getParam("rootCalendar")).getId();
		if (defaultCalendar == null) 
			throw new DomainException("Cannot find default calendar");
		srah.setProperty(rootFlowId, "calendar", defaultCalendar);
		
		// The root ID is stored as a global before the Flow object is stored in the config.
		srah.setGlobal("rootFlowId", rootFlowId);
		
		
		config.setParam("rootFlow", rootFlow);
		
	}

	protected Identifier createRootFlow(SchedulingRuleActionHandler srah) {
		
		return srah.createFlow(); 
	}
	
	protected void initRootFlow(Flow rootFlow) throws DomainException {
		rootFlow.setIsInstance(false);
		rootFlow.setIsVisible(true);
		rootFlow.setToBeScheduled(false);
		rootFlow.setName("Flow");
		rootFlow.setDescription("None");
		rootFlow.setPlotName("Flow");
		rootFlow.setEarlyStartDate(ShaiCalendar.getStartOfCurrentMonth());
		rootFlow.setLateEndDate(SECRET_DATE);
	}
	
	/**
	 * Creates a new flow.
	 * 
	 * @param parent parent of new flow
	 * @param original the element copied to create the new flow
	 * @param isInstance true iff we are creating an instance (or manifest)
	 * @param isChild true iff we are creating a child
	 * @return the identifier of the newly created flow.
	 */
	protected Identifier createNewFlow(SchedulingRuleActionHandler srah, 
			Identifier parent, Identifier original, boolean isInstance, boolean isChild) 
	throws DomainException {
		Identifier newFlow = srah.copyElement(original);

		// set parent and add newFlow as child of parent
		srah.setProperty(newFlow, "parent", parent);
		// The new flow is added to the parent's children before its own children list is reset,
		// because copyElement may have copied the original's children.
		srah.addToList(parent, "children", newFlow);
		srah.setProperty(newFlow, "children", new ArrayList());

		if (isChild) {
			// Children are numbered from the parent's counter, which is then incremented. Every
			// new flow starts its own counter at 1. For example, a counter of 3 names the child
			// "Name-3" and leaves the parent's counter at 4.
			int childCounter = 
				((Integer)srah.getPropertyValueSingle(parent, "childCounter")).intValue();
			setChildProperties(newFlow, original, childCounter, srah);
			srah.setProperty(parent, "childCounter", new Integer(childCounter + 1));
		} else {
			String originalName = (String)srah.getPropertyValueSingle(original, "name");
			srah.setProperty(newFlow, "name", originalName + " copy");
		}
		srah.setProperty(newFlow, "childCounter", new Integer(1));
		
		// reset the late end date (so we appear to end at the end of time)
		ShaiCalendar lateEnd = (ShaiCalendar)srah.getPropertyValueSingle(newFlow, "late end date");
		// A late end date within a day of SECRET_DATE is replaced by the end_of_time global, so
		// copies of the root keep an open-ended finish.
		if (lateEnd != null && lateEnd.getDayDifference(SECRET_DATE) < 1)
			srah.setProperty(newFlow, "late end date", srah.getGlobal("end_of_time"));
		
		// The copied activity, requirement and constraint lists are cleared here. They are rebuilt
		// below from the original so the copy does not share entries with it.
		srah.setProperty(newFlow, "activities", new ArrayList());

		srah.setProperty(newFlow, "resource requirement", new ArrayList(0));
		srah.setProperty(newFlow, "constraints", new ArrayList(0));

		// set up instance specific properties
		if (isInstance)
			setInstanceProperties(isChild, newFlow, srah);

		// send message letting aurora watcher rule know about the new domain 
		// element (note that it is sent before the activities, resource
		// requirements and constraints are copied into the flow).  It's
		// important, therefore, that the rule in question be careful with the
		// details before scheduling...
		sendInsertFlowMessage(srah, newFlow, parent);

		// copy activities.
		List<Identifier> allActivities = srah.getPropertyValueMultiple(original, "activities", false);
		
		/*
		 * CREATE THE ACTIVITIES IN THE NEW FLOW
		 */
		//split out "containers" vs. regular activities from list
		Pair<List<Identifier>, List<Identifier>> containersAndActs = 
			splitActivitiesIntoContainersVsRegular(srah, allActivities);
		// Containers are copied before regular activities so that their layer entries exist before
		// the other activities are added.
		List<Identifier> containers = containersAndActs.first;
		List<Identifier> activities = containersAndActs.second;
	
		//foreach regular activity (other than containers)
		Map<Identifier, Identifier> newActivityMap = new HashMap<Identifier, Identifier>(activities.size());
		// newActivityMap maps new to old and drives constraint copying. oldToNewActivityMap maps
		// old to new and drives reference resolution.
		Map<Identifier, Identifier> oldToNewActivityMap = new HashMap<Identifier, Identifier>();
		
		//copy over the containers
		copyContainers(srah, containers, newFlow, isChild, newActivityMap, oldToNewActivityMap);
		
		// copy over the rest
		copyActivities(srah, activities, newFlow, isChild, newActivityMap, oldToNewActivityMap);
		
		// resolve references
		resolveActivityReferences(srah, oldToNewActivityMap);
		
		// copy resource requirements
		AttributeValue[] buddha = new AttributeValue[3];
		buddha[0] = new AttributeValue("requirement", 
				srah.getPropertyValueMultiple(original, "resource requirement", false));
		buddha[1] = new AttributeValue("element", newFlow); 
		buddha[2] = new AttributeValue("invokedByCopy", Boolean.FALSE);
		srah.sendRuleMessage("CopyResourceRequirements", 
				buddha);

		// copy constraints from the original activity to each new one
		activities = srah.getPropertyValueMultiple(newFlow, "activities", true);
		for (Identifier act : activities) {
			copyConstraints(srah, act, newActivityMap.get(act));
		}
			
		// create backlinks (origin + manifest instance)
		createBackLinks(srah, original, newFlow);
		
		// notify that the flow creation is complete
		srah.sendAuroraMessage("CompleteCreateFlow", 
				new AttributeValue("uniqueName", newFlow),
				new AttributeValue("isInstance", 
						srah.getPropertyValueSingle(newFlow, "isInstance")));

		return newFlow;
	}

	/**
	 * copy the containers and add them to 
	 * <code>IntermediateActivityLayerManager</code>
	 * 
	 * @param srah
	 * @param containers
	 * @param newFlow
	 * @param isChild
	 * @param newActivityMap
	 * @return
	 * @throws DomainException 
	 */
	protected List<Identifier> copyContainers(SchedulingRuleActionHandler srah, 
			List<Identifier> containers, Identifier newFlow, boolean isChild, 
			Map<Identifier, Identifier> newActivityMap, 
			Map<Identifier, Identifier> oldToNewActivityMap) throws DomainException {
		//set up for copying these activities -- need to tell
		//IntermediateActivityLayerManager to not do real-time monitoring
		IntermediateActivityLayerManager.getIntermediateActivityLayerManager().setDisabled(true);
		
		//copy activities
		List<Identifier> newContainers;
		try {
			newContainers = 
				copyActivities(srah, containers, newFlow, isChild, newActivityMap, oldToNewActivityMap);
		} finally {
			//turn real-time monitoring back on in IntermediateActivityLayerManager
			IntermediateActivityLayerManager.getIntermediateActivityLayerManager().setDisabled(false);
		}
		
		//we've created the containers in the new flow, now we need to reflect that
		//in IntermediateActivityLayerManager
		List<ModelElement> newContainerEls = new ArrayList<ModelElement>(newContainers.size());
		// The containers are registered in one call after copying, because real-time monitoring
		// was skipped while they were being created.
		for (Identifier newContainer : newContainers) 
			newContainerEls.add(srah.getElement(newContainer));
		IntermediateActivityLayerManager.getIntermediateActivityLayerManager()
			.addFlowContainers(srah, newContainerEls);
		
		return newContainers;
	}

	/**
	 * @param srah
	 * @param activities
	 * @param newFlow
	 * @param isChild
	 * @param newActivityMap
	 * @param oldToNewActivityMap
	 * @return
	 * @throws DomainException
	 */
	protected List<Identifier> copyActivities(SchedulingRuleActionHandler srah, List<Identifier> activities, Identifier newFlow, boolean isChild, Map<Identifier, Identifier> newActivityMap, Map<Identifier, Identifier> oldToNewActivityMap) throws DomainException {
		// When the message lists activities to copy, only those are copied. A null list means
		// every activity is copied.
		Collection<Identifier> actsToCopy =  
			_currMsg == null ? 
					null : 
					(Collection<Identifier>)_currMsg.getField(PARAM_ACTS_TO_COPY);
		List<Identifier> newActivities = new ArrayList<Identifier>(activities.size());
		for (Identifier act : activities) {
			if (actsToCopy != null && !actsToCopy.contains(act))
				continue;
			Identifier newAct = null;
			
			if (isChild)
				newAct = createChildActivityInNewFlow(srah, act, newFlow);
			else
				newAct = createCopiedActivityInNewFlow(srah, act, newFlow);
			
			// A failed creation leaves no entry in either map, so its references stay pointing at
			// the original activity.
			if (newAct != null) {
				newActivities.add(newAct);
				newActivityMap.put(newAct, act);
				oldToNewActivityMap.put(act, newAct);
			}
		}
		
		return newActivities;
	}
	
	/**
	 * Splits the passed list into containers (activities whose
	 * "is intermediate layer representative" property is true) and
	 * non-containers.
	 * 
	 * @param srah IN needed to call methods on action handler (to read the
	 * 		activity properties).
	 * @param activities the list to be split.
	 * 
	 * @return a pair of lists: the first contains all the identified containers,
	 * the second is the non-containers from the given list.
	 * 
	 * @throws DomainException when maladies arise!
	 */
	Pair<List<Identifier>, List<Identifier>> splitActivitiesIntoContainersVsRegular(
			SchedulingRuleActionHandler srah, List<Identifier> activities) 
	throws DomainException {
		List<Identifier> containers = new ArrayList<Identifier>();
		List<Identifier> regActivities = new ArrayList<Identifier>(activities.size());
		for (Identifier actId : activities) {
			boolean isContainer = false;
			// An activity without the property, or with it set to false, counts as regular.
			// Unboxing a null value here would throw.
			if (srah.hasProperty(actId, "is intermediate layer representative")) {
				Boolean isIntermediateNode = 
					(Boolean)srah.getPropertyValueSingle(
							actId, "is intermediate layer representative");
				if (isIntermediateNode)
					isContainer = true;
			}
			
			if (isContainer)
				containers.add(actId);
			else
				regActivities.add(actId);
		}
		
		return new Pair(containers, regActivities);		
	}

	/**
	 * Tries to resolve references amongst the activity cloned map and assuming
	 * that they refer to activity id's (i.e. of old ID's that are keys of oldToNewActivityMap)
	 * specifically runs through all the <code>SingleIdentifier</code>'s (i.e.,
	 * reference slots) systematically checking the old activity reference and
	 * using oldToNewActivityMap to find newer more appropriate references, 
	 * resetting them accordingly.
	 * 
	 * @param srah IN used to get and set slot values
	 * @param oldToNewActivityMap IN mappings between old and new values
	 * 
	 * @throws DomainException 
	 */
	protected void resolveActivityReferences(SchedulingRuleActionHandler srah, 
			Map<Identifier, Identifier> oldToNewActivityMap) throws DomainException {
		
		for (Identifier oldActId : oldToNewActivityMap.keySet())
			resolveActivityReferences(srah, oldToNewActivityMap, oldActId, 
					oldToNewActivityMap.get(oldActId));
	}

	/**
	 * Tries to resolve, for the newly cloned activity, references to the old
	 * activity and uses mappings contained in oldToNewActivityMap for this 
	 * purpose.
	 * 
	 * @param srah IN used to get and set slot values
	 * @param oldToNewActivityMap IN mappings between old and new values
	 * @param oldAct IN the old activity
	 * @param newAct IN the newly cloned activity
	 * 
	 * @throws DomainException 
	 */
	protected void resolveActivityReferences(SchedulingRuleActionHandler srah, 
			Map<Identifier, Identifier> oldToNewActivityMap, 
			Identifier oldAct, Identifier newAct) throws DomainException {
		// There is no mapped activity to edit, so nothing is done.
		if (newAct == null)
			return;
		
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
		resolveActivityReferencesForActMultiples(srah, oldToNewActivityMap,
				oldAct, newAct, slotsChanged);
		resolveActivityReferencesForOtherPropTypes(srah, 
				oldToNewActivityMap, oldAct, newAct, slotsChanged);
		
		// An edit is sent only when at least one slot actually changed.
		if (slotsChanged.size() > 0)
			EditUtilities.editActivity(srah, newAct, slotsChanged);
	}

	protected void resolveActivityReferencesForActMultiples(
			SchedulingRuleActionHandler srah, 
			Map<Identifier, Identifier> oldToNewActivityMap, Identifier oldAct,
			Identifier newAct, List<AttributeValue> slotsChanged)
			throws DomainException {

		String[] multIdProperties = getActivityMultPropsToMap();
		for (String prop : multIdProperties) {
			List<Identifier> multProp = 
				srah.getPropertyValueMultiple(oldAct, prop, false);
			// Only identifiers that belong to the copied activity set are remapped. Any other
			// identifier is kept as it is.
			if (multProp == null)
				continue;
			boolean foundReplacement = false;
			List<Identifier> replacementVal = new ArrayList<Identifier>(multProp.size());
			for (Identifier id : multProp) {
				Identifier toAdd = id;
				Identifier newId = oldToNewActivityMap.get(id);
				if (newId != null) {
					foundReplacement = true;
					toAdd = newId;
				}
				replacementVal.add(toAdd);
			}
			// A property is rewritten only when at least one of its identifiers was remapped.
			if (foundReplacement)
				slotsChanged.add(new AttributeValue(prop, replacementVal));
		}
	}
	
	/**
	 * Returns a list of String names of properties (assumed to be of type
	 * <code>MultipleIdentifier&lt;Identifier&gt;</code>) with which 
	 * values should be replaced when cloned instance has a mapping in given map.
	 */
	protected String[] getActivityMultPropsToMap() {
		// By default no properties are remapped, so subclasses override this to take part.
		String[] multIdProperties = new String[0];
		return multIdProperties;
	}

	/**
	 * Hook for subclasses to perform their own manipulations to try and 
	 * resolve cross links amongst activities in the sub-graph.
	 * 
	 * @param srah IN used to get and set slot values
	 * @param oldToNewActivityMap IN mappings between old and new values
	 * @param oldAct IN the old activity
	 * @param newAct IN the newly cloned activity
	 * 
	 * @throws DomainException 
	 */
	protected void resolveActivityReferencesForOtherPropTypes(
			SchedulingRuleActionHandler srah, 
			Map<Identifier, Identifier> oldToNewActivityMap, Identifier oldAct,
			Identifier newAct, List<AttributeValue> slotsChanged) throws DomainException {
		// no-op but hooked to allow subclasses to do specific things
	}
	
	
	protected void sendInsertFlowMessage(SchedulingRuleActionHandler srah, Identifier newFlow, Identifier parent) 
	throws DomainException {
		AttributeValue[] fields = new AttributeValue[4];
		fields[0] = new AttributeValue("uniqueName", newFlow);
		fields[1] = new AttributeValue("parentUniqueName", parent);
		fields[2] = new AttributeValue("attributes", srah.getPropertyMap(newFlow));
		
		// isInstance is read back from the flow itself, so it reflects the value
		// setInstanceProperties has already written.
		fields[3] = new AttributeValue("isInstance", srah.getPropertyValueSingle(newFlow, "isInstance"));
		
		srah.sendAuroraMessage(CREATION_NOTIFICATION, fields);
	}
	
	protected Identifier createChildActivityInNewFlow(SchedulingRuleActionHandler srah, Identifier act, Identifier newFlow) throws DomainException {
		AttributeValue[] mrRogers = new AttributeValue[4];
		mrRogers[0] = new AttributeValue("activity", act);
		mrRogers[1] = new AttributeValue("isChild", Boolean.TRUE);
		mrRogers[2] = new AttributeValue("flow", newFlow);
		// Constraints are not created here because createNewFlow copies them afterwards, once
		// every activity exists.
		mrRogers[3] = new AttributeValue("create constraints", Boolean.FALSE);
		List<?> retVal = 
			srah.sendRuleMessage("CreateActivityInFlow", 
					mrRogers);
		if (retVal == null || retVal.size() != 1)
			System.out.println("WARNING: received unexpected return when creating child activity in flow");
		// A null or empty reply gives null, and the caller then leaves that activity out of the
		// maps.
		if (retVal == null || retVal.size() == 0)
			return null;
		return (Identifier)retVal.get(0);
	}
	
	protected Identifier createCopiedActivityInNewFlow(SchedulingRuleActionHandler srah, Identifier act, Identifier newFlow) throws DomainException {
		AttributeValue[] mrRogers = new AttributeValue[4];
		mrRogers[0] = new AttributeValue("orig", act);
		mrRogers[1] = new AttributeValue("flow", newFlow);
		mrRogers[2] = new AttributeValue("create constraints", Boolean.FALSE);
		
		// set up to possibly define how the post-copy manipulation 
		// takes place for the given activity
		mrRogers[3] = new AttributeValue("post copy manipulation", 
				_currMsg == null ? 
						null : 
						_currMsg.getField(PARAM_POST_COPY_MANIPULATION_ACT));
		
		List<?> retVal = 
			srah.sendRuleMessage("CopyActivity", 
					mrRogers);
		if (retVal == null || retVal.size() != 1)
			System.out.println("WARNING: received unexpected return when creating copied activity in flow");
		if (retVal == null || retVal.size() == 0)
			return null;
		return (Identifier)retVal.get(0);
	}
	
	protected void copyConstraints(SchedulingRuleActionHandler srah, Identifier newAct, Identifier parentAct) throws DomainException {
		AttributeValue[] raucous = new AttributeValue[2];
		raucous[0] = new AttributeValue("parent", parentAct);
		raucous[1] = new AttributeValue("child", newAct);
		srah.sendRuleMessage("CopyConstraints", raucous);
	}

	protected void setChildProperties(Identifier newFlow, Identifier original, int childCounter, SchedulingRuleActionHandler srah) throws DomainException {
		// set the name
		String originalName = (String)srah.getPropertyValueSingle(original, "name");
		// For example, original "Build" with a counter of 2 gives the name "Build-2".
		srah.setProperty(newFlow, "name", originalName + "-" + childCounter);
	}

	protected void setInstanceProperties(boolean isChild, Identifier newFlow, 
			SchedulingRuleActionHandler srah) throws DomainException {
		// A child instance clears its start and end dates, while a non-child copy only unfreezes.
		// Both are then marked as instances to be scheduled.
		if (isChild)
			setInstanceProperties(newFlow, srah);
		else
			srah.setProperty(newFlow, "is frozen", Boolean.FALSE);
		// set isInstance to true
		srah.setProperty(newFlow, "isInstance", Boolean.valueOf(true));
		srah.setProperty(newFlow, "toBeScheduled", Boolean.TRUE);
		
	}

	protected void setInstanceProperties(Identifier newFlow, SchedulingRuleActionHandler srah) 
	throws DomainException {
		// set the start and end dates to null
		srah.setProperty(newFlow, "start date", null);
		srah.setProperty(newFlow, "end date", null);
	}

	/**
	 * @see com.drarator.aurora.model.SchedulingMessageRule#fire(com.drarator.aurora.model.SchedulingRuleActionHandler, com.drarator.aurora.messaging.AuroraMessage)
	 */
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) 
		throws DomainException {
		// The message is stored first so the copy helpers can read its optional parameters while
		// createNewFlow runs.
		_currMsg = msg;

		Identifier original = (Identifier)msg.getField("original");
		Identifier parent = (Identifier)msg.getField("parent");
		Boolean isChild = (Boolean)msg.getField("isChild");
		Boolean isInstance = (Boolean)msg.getField("isInstance");

		// When no parent is given, a child goes under the original flow and a copy goes under the
		// original's own parent. A null isChild would throw here.
		if (parent == null) {
			parent = isChild.booleanValue() ? 
				original : 
				(Identifier)srah.getPropertyValueSingle(original, "parent");
		}

		// isInstance and isChild are unboxed here, so both must be present in the message.
		Identifier newFlow = createNewFlow(srah, parent, original, isInstance, isChild);

		List<AttributeValue> slotsChanged = (List<AttributeValue>)msg.getField("slotsChangedArray");
		// Slot edits are applied only after the whole structure has been copied, so they override
		// anything that was copied.
		if (slotsChanged != null && !slotsChanged.isEmpty()) {
			srah.sendRuleMessage("EditFlow", 
					new AttributeValue(EditFlow.ID_PROP, newFlow),
					new AttributeValue(EditFlow.SLOTS_CHANGED_PROP, slotsChanged));
		}

		srah.returnValue(msg, newFlow);
		
		_currMsg = null;
	}
}
