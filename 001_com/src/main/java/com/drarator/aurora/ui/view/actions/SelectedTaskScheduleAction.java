package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/** 
 * An action to perform scheduling only on selected Tasks, and not on all those in View. 
 */
public class SelectedTaskScheduleAction extends PrioritizedScheduleAction {

	/** Message types */
	public static final String REQUEST_TARGETED_SCHEDULE_MESSAGE = "RequestTargetedSchedule";
	/** Identifier details **/
	public static final String TASKS_TO_RESCHEDULE = "tasks";
    public static final String SUPPLEMENTAL_PARAMS = "supplemental params";
    private List<AttributeValue> _supplementalParams = new ArrayList<>();

    private Identifier[] _taskIds;
	
	/**
	 * Instantiates a new schedule action.
	 * 
	 * @param dataModel
	 */
	public SelectedTaskScheduleAction(SchedulingGuiDataModel dataModel) {
		super(dataModel, false, false);
	}

	/**
	 * Instantiates a new schedule action.
	 * 
	 * @param dataModel
	 * @param taskIds the tasks to schedule
	 */
	public SelectedTaskScheduleAction(SchedulingGuiDataModel dataModel, Identifier[] taskIds) {
		super(dataModel, false, false);
        // The array is stored as given, not copied.
        _taskIds = taskIds;
	}
	
    /**
     * Create remote trigger with specialized message type.
     */
	@Override
	protected RemoteScheduleTrigger createRemoteScheduleTrigger() {
		return new RemoteSelectedTaskScheduleTrigger();
	}
		
	/**
	 * Schedule using parent class infrastructure.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
	}
	
	/**
	 * Schedules only the selected tasks.
	 */
    @Override
	protected void sendScheduleMessage() {
        // With the one-argument constructor this passes null until a remote request has set the
        // ids.
        this.sendScheduleMessage(_taskIds);
	}
		
	@Override
	public AuroraMessage createScheduleMsg(Identifier[] selectedFlowIds, int schedMode, boolean suppressReports) {
		AuroraMessage schedMsg = super.createScheduleMsg(selectedFlowIds, schedMode, suppressReports);
		
		// Each supplemental parameter overwrites any message field of the same attribute name set
		// by the superclass.
		List<AttributeValue> supplementalParams = this.getSupplementalSchedParams();
		for (AttributeValue param : supplementalParams) {
			schedMsg.setField(param.getAttribute(), param.getValue());
		}
		
		return schedMsg;
	}
	
	public List<AttributeValue> getSupplementalSchedParams() {
		return this._supplementalParams;
	}
	
	public void addSupplementalSchedParams(List<AttributeValue> supplementalParams) {
		// Parameters accumulate across calls; nothing here clears the list.
		this._supplementalParams.addAll(supplementalParams);
	}
		
	/**
	 * Listener to enable automatic triggering.
	 */
	protected class RemoteSelectedTaskScheduleTrigger extends RemoteScheduleTrigger {
		/**
		 * Creates a trigger for targeted schedule requests.
		 */
		public RemoteSelectedTaskScheduleTrigger() {
			super(REQUEST_TARGETED_SCHEDULE_MESSAGE);
		}

		/** 
		 * Takes the tasks and supplemental parameters from the message and schedules them.
		 * 
		 * {@inheritDoc}
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void processSchedulingRequest(AuroraMessage msg) {
			_taskIds = (Identifier[]) msg.getField(SelectedTaskScheduleAction.TASKS_TO_RESCHEDULE);
	        // The message's parameters replace those of the previous request; a missing field gives none.
	        List<AttributeValue> params = (List<AttributeValue>) msg.getField(SUPPLEMENTAL_PARAMS);
	        _supplementalParams = params != null ? params : new ArrayList<AttributeValue>();
	        sendScheduleMessage();
		}
	}
}
