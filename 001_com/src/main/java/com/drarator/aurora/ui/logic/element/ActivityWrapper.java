package com.drarator.aurora.ui.logic.element;

import com.google.common.base.Objects;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.model.elements.properties.ActivityProperties;
import com.drarator.aurora.model.elements.properties.JobSchedBasis;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.trees.ListTreePanelData;
import com.drarator.aurora.ui.view.EditDialog;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * A GuiModelElementWrapper around Activity.
 */
public class ActivityWrapper extends TaskWrapper
                             implements DataChangeListener,
                                        ActivityProperties {

	/**
	 * Integer.MIN_VALUE serves as the "no position assigned yet" marker for both coordinates, so a
	 * real position can be told apart from an unset one.
	 */
	protected int _x = Integer.MIN_VALUE;
	protected int _y = Integer.MIN_VALUE;

	/** the slot names that this kind of object should have by default */
	public static final String[] defaultSlotNames = {"name", "plot name", "description",
	   	   "flow", "days duration", "schedule method", "early start date", "start date",
	   	   "end date", "late end date", "explanation"};

	/** the slot names that this kind of object should definitely NOT have */
	public static final String[] ignoreSlotNames = {"constraints",
	   "resource requirement"};

	/**
	 * Create a new ActivityWrapper.
	 *
	 * @param uniqueName the internal name for this element.
	 * @param properties the properties of this element.
	 * @param buttonMgr the dynamic slot button manager for this element
	 */
	public ActivityWrapper (Identifier uniqueName, PropertyMap properties,
			DisplayedButtonManager buttonMgr) {
		// The wrapped Activity is built from the same name and properties, and then the
		// two-argument constructor does the rest, so both paths initialise the same way.
		this (new Activity(uniqueName, properties), buttonMgr);
	}

	/**
	 * Instantiate a ActivityWrapper around the given Activity.
	 *
	 * @param act the Activity to be wrapped.
	 * @param buttonMgr the dynamic slot button manager for this element
	 */
	public ActivityWrapper (Activity act,
			DisplayedButtonManager buttonMgr) {
		super (act, buttonMgr);
	}

	/**
	 * Return the ManualSchedEdits for this job.
	 *
	 * @return the ManualSchedEdits for this job.
	 */
	public ManualSchedEdits getManualSchedEdits() {
		// The "manual sched edits" property holds a JobSchedBasis, not a ManualSchedEdits; when
		// the property is absent the result is null rather than an exception.
		JobSchedBasis schedBasis =
			(JobSchedBasis)_modelElement.getPropertyValue("manual sched edits");
    	ManualSchedEdits manualEdits =
    		(schedBasis == null) ? null : schedBasis.getManualEdits();
    	return manualEdits;
	}

	/**
	 * Return the container instance lookup type if this representative
	 * represents an intermediate "layer" of this activity.
	 */
	@Override
	public String getLookupType() {
		// A null property counts as false, so only an explicit TRUE switches the lookup type to
		// "container instance".
		Boolean isIntermediate = (Boolean)getPropertyValue("is intermediate layer representative");
		if (isIntermediate != null && isIntermediate) {
			return "container instance";
		} else {
			return super.getLookupType();
		}
	}

	/**
	 * Return the container element type if this representative
	 * represents an intermediate "layer" of this activity.
	 */
	@Override
	public String getElementType() {
		// This uses the same test as getLookupType, so an intermediate-layer representative
		// reports "container" for both lookup type and element type.
		Boolean isIntermediate = (Boolean)getPropertyValue("is intermediate layer representative");
		if (isIntermediate != null && isIntermediate) {
			return "container";
		} else {
			return getModelElement().getElementType();
		}
	}

	/**
	 * Overridden to return a more specific type.
	 */
	@Override
	public Activity getModelElement() {
		return (Activity)_modelElement;
	}

	/**
	 * Return the magic name of the flow associated with this activity.
	 *
	 * @return the magic name of the flow associated with this activity.
	 */
	public Identifier getFlow() {
		return getModelElement().getFlow();
	}

	/**
	 * Set the flow for this Activity.
	 *
	 * @param flowId the magic name of the flow to set for this Activity.
	 */
	public void setFlow(Identifier flowId) {
		// The old flow is read before the model is changed so that the change event carries both
		// the previous and the new value.
		Identifier oldFlow = getFlow();
		getModelElement().setFlow(flowId);
        getChangeHandler().dataChanged("flow", oldFlow, flowId, null);
	}

	/**
	 * Return Snapshots for this Activity.
	 *
	 * @return Snapshots for this Activity.
	 */
	public Map<String,Snapshot> getSnapshots() {
		return getModelElement().getSnapshots();
	}

	/**
	 * Return the Snapshot under the given key for this Activity.
	 *
	 * @param snapshotId the key of the desired Snapshot.
	 * 
	 * @return the Snapshot under the given key for this Activity.
	 */
	public Snapshot getSnapshot(String snapshotId) {
		Map<String,Snapshot> snapshots = getSnapshots();
		// A null snapshot map gives null for any key, the same result as a missing key.
		return (snapshots == null) ? null : snapshots.get(snapshotId);
	}

	/**
	 * Return the value of the isLoopElement property for the Activity.
	 *
	 * @return the value of the isLoopElement property for the Activity.
	 */
	public Boolean getIsLoopElement() {
		return getModelElement().getIsLoopElement();
	}

	/**
	 * Set the value of the isLoopElement property for the Activity.
	 *
	 * @param flag the Boolean value to set.
	 */
	public void setIsLoopElement(Boolean flag) {
		getModelElement().setIsLoopElement(flag);
	}

	/**
	 * Return the value of the isActiveLoopElement property for the Activity.
	 *
	 * @return the value of the isActiveLoopElement property for the Activity.
	 */
	public Boolean getIsActiveLoopElement() {
		return getModelElement().getIsActiveLoopElement();
	}

	/**
	 * Set the value of the isActiveLoopElement property for the Activity.
	 *
	 * @param flag the Boolean value to set.
	 */
	public void setIsActiveLoopElement(Boolean flag) {
		getModelElement().setIsActiveLoopElement(flag);
	}

	/**
	 * Return the message to be presented to the user in an undo/redo
	 * menu item when a slot for this element is added to the list of
	 * edited slots.
	 *
	 * @return the message to be presented to the user in an undo/redo
	 * menu item when a slot for this element is added to the list of
	 * edited slots.
	 */
	@Override
	public String getSlotAddedMessage() {
		return "GuiAddActivityProperty";
	}

	/**
	 * Return the message to be presented to the user in an undo/redo
	 * menu item when a slot for this element is removed from the list of
	 * edited slots.
	 *
	 * @return the message to be presented to the user in an undo/redo
	 * menu item when a slot for this element is removed from the list of
	 * edited slots.
	 */
	@Override
	public String getSlotRemovedMessage() {
		return "GuiDestroyActivityProperty";
	}

	/**
	 * Return the message to be presented to the user in an undo/redo
	 * menu item when the value of a slot for this element is changed
	 *
	 * @return the message to be presented to the user in an undo/redo
	 * menu item when the value of a slot for this element is changed
	 */
	@Override
	public String getEditMessage() {
		return "GuiEditActivity";
	}

	/**
	 * Return the message to be presented to the user in an undo/redo
	 * menu item when this element is deleted.
	 *
	 * @return the message to be presented to the user in an undo/redo
	 * menu item when this element is deleted.
	 */
	@Override
	public String getDeleteMessage() {
		return "GuiDestroyActivity";
	}

	/**
	 * Return an array of Strings that describe the most important
	 * properties of this element.
	 *
	 * @return an array of Strings that describe the properties of this
	 * element.  
	 */
	public String[] getDescriptiveProperties() {
		// SimpleDateFormat is not thread-safe, so a fresh one is built on every call; for example,
		// 4 March 2024 prints as "03-04-2024".
		SimpleDateFormat df = new SimpleDateFormat("MM'-'dd'-'yyyy");
		String[] properties = new String[3];
		// The start and end dates must be non-null here, or this line throws.
		properties[0] = "Early Start: " + df.format(getStartDate().getTime());
		properties[1] = "Late End: " + df.format(getEndDate().getTime());
		properties[2] = "Duration: " + getDaysDuration();
		return properties;
	}


	/**
	 * Action to execute when a MouseEvent representing a double-click
	 * takes place on this element: show the edit dialog.
	 *
	 * @param dataModel the calling SchedulingGuiDataModel.
	 * @param me the MouseEvent that triggered this method call.
	 *
	 * @return always true.
	 */
	@Override
	public boolean doubleClick (SchedulingGuiDataModel dataModel, MouseEvent me) {
		// The event source is assumed to be an AWT Component, which becomes the parent of the edit
		// dialog.
		EditDialog.showEditDialog((Component)(me.getSource()), dataModel, this,
				"Edit Activity");
		return true;
	}

	/**
	 * Show the ConstraintWizard to create a constraint starting from
	 * this element.
	 *
	 * @param dataModel the calling SchedulingGuiDataModel.
	 *
	 * @return false (which indicates that we are not launching a simple
	 * EditDialog for this element).
	 */
	protected boolean showConstraintWizard(SchedulingGuiDataModel dataModel) {
		// The element looked up by this activity's flow id must be a FlowWrapper, or the cast
		// throws.
		FlowWrapper flow = (FlowWrapper)dataModel.getElement(getFlow());
		Identifier[] activityIds = flow.getActivities();
		ArrayList<GuiModelElementWrapper> activityList = new ArrayList<GuiModelElementWrapper>();

		// figure out all of the sibling activities to show in the "select elements" dialog
		for (int i = 0; i < activityIds.length; i++) {
			activityList.add (dataModel.getElement(activityIds[i]));
		}

		// invoke the wizard
		List<ActivityWrapper> startElements = Arrays.asList(this);
		ListTreePanelData<GuiModelElementWrapper> listData =
			new ListTreePanelData<GuiModelElementWrapper>(activityList);
		dataModel.getConstraintGenerator().showConstraintWizard(startElements, listData);

		// Returning false tells the caller that no plain EditDialog was launched.
		return false;
	}

	/**
	 * Return the first constraint that involves this element and the given
	 * other element, or null if there is none.
	 *
	 * @param constrainedEl the "other" element over which we iterate to find
	 * a constraint on this element.
	 *
	 * @return the first constraint that involves this element and the given
	 * other element, or null if there is none.
	 */
	public ConstraintWrapper getConstraintWithEl (Identifier constrainedEl) {
		// get constraints that involve this activity
		List<Identifier> constraints = (List<Identifier>)getPropertyValue("constraints");
		// The loop returns the first match in the order of the "constraints" list, so it stops at
		// the earliest constraint that links the two elements.
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		Identifier cId;
		ConstraintWrapper constraint;
		for (Iterator<Identifier> iterator = constraints.iterator(); iterator.hasNext();) {
			cId = iterator.next();
			constraint = dataModel.getConstraint(cId);
			// check whether the other element on this constraint is in fact
			// the element we're looking for
			if (constraint.getOtherElement(getId()).equals(constrainedEl)) {
				return constraint;
			}
		}
		// we didn't find anything
		return null;
	}

	/**
	 * Return a List of the Identifiers of all of the Activities that this Activity
	 * depends on.
	 *
	 * @return a List of all Activities that this Activity depends on.
	 */
	public List<Identifier> getPredecessors() {
		return AuroraUtil.getPredecessors(GuiFacade.getGuiDataModel(), this);
	}

	/**
	 * Return a List of the Identifiers of all of the Activities that depend
	 * on this Activity.
	 *
	 * @return the list of all Activities that depend on this Activity.
	 */
	public List<Identifier> getSuccessors() {
		return AuroraUtil.getSuccessors(GuiFacade.getGuiDataModel(), this);
	}

	/**
	 * Add a ResourceOptionElement to the given resource option list.
	 *
	 * Defer to superclass method but also make this object listen
	 * for data changes on the added ROE, so that its changes are forwarded
	 * through this element's change handler.
	 *
	 * @param whichOption the index of the resource option list to
	 * which we are to add roeId.
	 *
	 * @param resourceOptionElement the name of the ResourceOptionElement to
	 * add.
	 */
	@Override
	public void addResourceOptionElement (int whichOption, Identifier resourceOptionElement) {
		// Defer to superclass method
		super.addResourceOptionElement(whichOption, resourceOptionElement);

    	// Also, this class should register with the change handler of the
    	// ROE we added
    	ResourceOptionElementWrapper roe = GuiFacade.getGuiDataModel().getResourceOptionElement(resourceOptionElement);
    	// An unknown ROE id is skipped, so it is never registered as a listener.
    	if (roe != null) {
    		roe.getChangeHandler().addDataChangeListener(this);
    	}
	}
	
    /**
     * Remove a ROE from an activity's list.
     *
     * Defer to superclass method but also make this object stop listening
     * for data changes on the removed ROE.
     *
     * @param whichList the index of the specific ROE list in which to delete roeId.
     *
     * @param roeId the name of the ResourceOptionElement to remove.
     */
    @Override
    public void removeResourceOptionElement (int whichList, Identifier roeId) {
    	// Listening stops before the superclass removes the ROE, while the id can still be
    	// resolved through the data model.
    	ResourceOptionElementWrapper roe = GuiFacade.getGuiDataModel().getResourceOptionElement(roeId);
    	if (roe != null) {
    		roe.getChangeHandler().removeDataChangeListener(this);
    	}
    	super.removeResourceOptionElement(whichList, roeId);
    }

    /////////////////////////////////////////////////////////////////////
    // DataChangeListener implementation

	/**
	 * Forward a change event through this element's change handler.
	 * 
	 * @param dce the DataChangeEvent; its property name is passed on if it is non-null.
	 */
    @Override
    public void changedState(DataChangeEvent dce) {
    	if (dce != null) {
    		// Events forwarded from listened-to ROEs keep only the property name; old and new
    		// values are not passed on.
    		getChangeHandler().dataChanged(dce.getPropertyName(), null);
    	} else {
    		getChangeHandler().dataChanged(null, null);
    	}
    }

    /**
     * Get a list of the names of slots that this type of element should have
     * by default (i.e., slots appropriate to describe an "empty" element of this type).
     *
     * @param modifier the modifier passed on to the superclass.
     *
     * @return a list of slots that an empty element of this type should have.
     */
    @Override
    public String[] getDefaultSlotNames (String modifier) {
    	String[] slotNames = super.getDefaultSlotNames(modifier);
    	// The class defaults are used only when the superclass gives none for this modifier.
    	if (slotNames == null) {
    		return defaultSlotNames;
    	} else {
    		return slotNames;
    	}
    }

    /**
     * For the purpose of diffing, this method is called to
     * get the list of slots to ignore.  (Changes to values for these slots
     * will be disregarded.)
     *
     * @return the names of the slots that we should ignore in diffs.
     */
    @Override
    public String[] getIgnoreSlotNames() {
    	return ignoreSlotNames;
    }

	/**
	 * Get the icon to display with this element.
	 *
	 * @return the icon to display with this element
	 */
	@Override
	public Icon getIcon() {
		return isInstance() ? SchedulingGuiUtil.ACTIVITY_INSTANCE_ICON :
			SchedulingGuiUtil.ACTIVITY_ICON;
	}

	/**
	 * Get a description of this element to show the world.
	 *
	 * @return a display name for this element to show the world.
	 */
	@Override
	public String toString() {
		String name = GuiFacade.getTerminologyManager().getDisplayName(this);
		if ((name != null) && !("".equals(name))) {
			return name;
		} else {
			Identifier rootActivity = (Identifier)(GuiFacade.getGuiDataModel().getGlobal("rootActivityId"));
			if (Objects.equal(rootActivity, getUniqueName())) {
				// An unnamed root activity is shown as "basic " plus the translated, lower-cased
				// type name, for example "basic activity".
				return "basic " + GuiUtil.lowercaseFirstLetter(GuiFacade.getTerminologyManager().getTranslatedTypeName("activity"), true);
			} else {
				// When there is no display name and this is not the root activity, the internal
				// unique name is used as a last resort.
				return getUniqueName().toString();
			}
		}
	}

}
