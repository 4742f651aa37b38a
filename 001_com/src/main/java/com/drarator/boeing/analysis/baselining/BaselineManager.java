package com.drarator.boeing.analysis.baselining;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Inheritable;
import com.drarator.aurora.model.elements.Schedulable;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class that listens for messages related to setting and clearing the baseline, and 
 * edits the data accordingly
 */
public class BaselineManager {
	public static final String BASELINE_SCHEDULE_MESSAGE = "Baseline_Sched_Msg";
	public static final String DONE_SETTING_BASELINE = "DoneSettingBaseline_Msg";
	public static final String CLEAR_BASELINE_SCHEDULE_MESSAGE = "Clear_Baseline_Sched_Msg";
	public static final String DONE_CLEARING_BASELINE_SCHEDULE_MESSAGE = "Done_Clear_Baseline_Sched_Msg";
	protected SchedulingDomainModel _domainModel;
	protected BaseliningSubscriber _messenger;
	
	
	/**
	 * Constructor that creates an instance of the BaseliningSubscriber that will handle all the messaging
	 * @param dispatcher System dispatcher for making requests and being notified to events in the system
	 * @param domainModel Model of the scheduling data that messages should be applied to
	 */
	public BaselineManager(Dispatcher dispatcher, SchedulingDomainModel domainModel) {
		_domainModel = domainModel;
		_messenger = new BaseliningSubscriber(dispatcher);
	}

	
	/**
	 * Set the current schedule dates as the baseline data, create a snapshot and notify when done
	 */
	protected void baselineSchedule () {
		// Setting the baseline runs edit, then snapshot, then the done notice, so the snapshot and
		// the notice follow the edit messages.
		System.out.println("Setting " + getTarget());
		editAllBaselineData(false);					
		System.out.println("Done setting " + getTarget());
		createSnapshot();	
		// The done notice is held back five dispatcher cycles, giving the edit messages sent above
		// time to be handled before listeners react.
		_messenger._dispatcher.acceptMsg(new DelayForNCyclesMessage(new AuroraMessage(DONE_SETTING_BASELINE), 5));
	}
	
	
	/**
	 * @return The name of the target of this manager -- Baseline, or the name of some releaser that this manager accepts
	 */
	protected String getTarget() {
		return "Baseline";
	}
	
		
	/**
	 * Creates a snapshot in the tree UI with the current date of the baseline
	 */
	protected void createSnapshot() {
		// The snapshot is stamped with the time it is created, not the time of the schedule dates
		// being stored.
		ShaiCalendar date = new ShaiCalendar();
		String name = getTarget();
		AuroraMessage message = new AuroraMessage("GuiAddSchedSnapshot");
		message.setField("name", name);
		message.setField("date", date);
		_messenger._dispatcher.acceptMsg(message);
	}

	
	/**
	 * Set the baseline dates of all elements to null
	 */	
	protected void clearBaseline(){
		System.out.println("Clearing baseline");
		editAllBaselineData(true);	
		System.out.println("Done clearing baseline");
		// Like setting, clearing announces it is done only after a five-cycle delay.
		_messenger._dispatcher.acceptMsg(new DelayForNCyclesMessage(new AuroraMessage(DONE_CLEARING_BASELINE_SCHEDULE_MESSAGE), 5));
	}

	
	/**
	 * Edit, in turn, all activities and then all flow instances, either to have the current time and
	 * resulting data as the baseline data, or null baseline values, depending on the input flag
	 * @param setToNull True if the baseline data should be set to null, false otherwise
	 */
	protected void editAllBaselineData(boolean setToNull) {
		//edit activities
		if (editActivities() ) {
			// Activities are edited before flows; subclasses may turn either pass off through
			// editActivities and editFlows.
			List<ModelElement> activities = _domainModel.getElementsOfType("activity");
			editBaselineDataForAllInstances(activities, "GuiEditActivity", setToNull, false);
		}

		//edit flows
		if (editFlows() ) {
			List<ModelElement> flows = _domainModel.getElementsOfType("flow");
			editBaselineDataForAllInstances(flows, "GuiEditFlow", setToNull, true);
		}
	}

	
	/**
	 * For each of the input elements, editing their baseline start date and baseline end date fields to 
	 * have the correct baseline data
	 * @param elements Elements to edit
	 * @param editMsg Message to use to edit the elements
	 * @param setToNull True if the baseline data should be set to null, false otherwise
	 * @param isFlow True if this edit applies to flows, false for activities
	 */
	protected void editBaselineDataForAllInstances(List<ModelElement> elements, String editMsg, boolean setToNull, boolean isFlow) {
		for (ModelElement el: elements) {
			// Only instances are edited; elements that are not instances are skipped, and the cast
			// fails for any element that does not implement Inheritable.
			if (((Inheritable) el).getIsInstance()) {
				editBaselineData(el, editMsg, setToNull, isFlow);
			}
		}
	}


	
	/**
	 * Send the edit message for the input element
	 * @param element Element to edit
	 * @param editMsg Message to use to edit the element
	 * @param setToNull True if the baseline data should be set to null, false otherwise
	 * @param isFlow True if this edit applies to flows, false for activities
	 */
	protected void editBaselineData(ModelElement element, String editMsg, boolean setToNull, boolean isFlow) {
		// Both dates stay null when clearing, or when the element is not Schedulable, so those
		// elements get their baseline slots cleared.
		ShaiCalendar baselineStart = null;
		ShaiCalendar baselineEnd = null;

		//get values of activity for baseline
		if (!setToNull && (element instanceof Schedulable)) {
			Schedulable sEl = (Schedulable)element;
			baselineStart = sEl.getStartDate();
			baselineEnd = sEl.getEndDate();
		}

		//send action message
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(2);
		// The start slot is always first and the end slot second in the list sent.
		slotsChanged.add(new AttributeValue(getStartSlot(isFlow), baselineStart));
		slotsChanged.add(new AttributeValue(getEndSlot(isFlow), baselineEnd));
		_messenger.sendEditMessage(element.getId(), editMsg, slotsChanged);
	}


	
	/**
	 * To be overridden by subclasses to signify if activities should be edited when baselining / setting to null
	 * @return True
	 */
	protected boolean editActivities(){
		return true;
	}


	/**
	 * To be overridden by subclasses to signify if flows should be edited when baselining / setting to null
	 * @return True
	 */
	protected boolean editFlows(){
		return true;
	}
	
	
	/**
	 * Returns the start slot name corresponding to the correct type plus baseline scenario
	 * @param isFlow True if this is for flows, false for activities
	 * @return The start slot name
	 */
	protected String getStartSlot(boolean isFlow) {
		// Flows and activities get the same slot name here; the flag exists so subclasses can
		// return a different name per type.
		if (isFlow) {
			return "baseline start date";
		}
		return "baseline start date";
	}

	
	/**
	 * Returns the end slot name corresponding to the correct type plus baseline scenario
	 * @param isFlow True if this is for flows, false for activities
	 * @return The end slot name
	 */
	protected String getEndSlot(boolean isFlow) {
		if (isFlow) {
			return "baseline end date";
		}
		return "baseline end date";
	}
	
	
	/**
	 * To be overridden by subclasses to change the message that triggers baselining
	 * @return The new baseline creation message
	 */
	protected String getBaselineCreationMessage() {
		return BASELINE_SCHEDULE_MESSAGE;
	}

	
	/**
	 * To be overridden by subclasses to change the message that triggers clearing the baseline
	 * @return The new baseline clearing message
	 */
	protected String getBaselineClearingMessage() {
		return CLEAR_BASELINE_SCHEDULE_MESSAGE;
	}


	/**
	 * Handles subscription to various message types, and the sending of action messages for the purpose of baselining and deleting the baseline
	 */
	protected class BaseliningSubscriber implements Subscriber {
		protected Dispatcher _dispatcher;

		/**
		 * Initializes the subscriber with the system's dispatcher and subscribes to various message types
		 * @param dispatcher Dispatcher of system-wide messages
		 */
		public BaseliningSubscriber(Dispatcher dispatcher) {
			_dispatcher = dispatcher;
			// Subscribing from the constructor calls overridable getters, so
			// StableScheduleManager's messages are the ones subscribed for its instances.
			subscribe(dispatcher);
		}

		
		/**
		 * Subscribe to messages for baselining and setting the baseline to null
		 * @param dispatcher Dispatcher of system-wide messages
		 */
		protected void subscribe(Dispatcher dispatcher) {
			dispatcher.subscribe(this, getBaselineCreationMessage());
			dispatcher.subscribe(this, getBaselineClearingMessage());
		}

		
		/**
		 * Processes both the message to baseline and the one to null the baseline.
		 * @return Always true
		 */
		public boolean receiveMsg(AuroraMessage msg) {
			String msgName = msg.getMsgName();
			// A message matching neither name is ignored, and true is still returned.
			if (getBaselineCreationMessage().equals(msgName)) {
				baselineSchedule();
			} else if (getBaselineClearingMessage().equals(msgName)) {
				clearBaseline();
			}
			return true;
		}
		
		
		/**
		 * Send a edit message for the input id with the input message 
		 * @param id Id of the element to modify
		 * @param editMsg Message to change the element
		 * @param slotsChanged New values of the changed slots
		 */
		protected void sendEditMessage(Identifier id, String editMsg, List<AttributeValue> slotsChanged) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put(EditSchedulable.ID_PROP, id);
			params.put(EditSchedulable.SLOTS_CHANGED_PROP, slotsChanged);
			// Every edit is sent with the "baseline" edit context, the stable schedule edits
			// included.
			params.put(EditSchedulable.EDIT_CONTEXT_PROP, "baseline");
			AuroraMessage msg = new AuroraMessage(editMsg, params);
			_dispatcher.acceptMsg(msg);
		}
	}

}
