/*
 * Builds and sends the start-scheduling message for either all flows or a chosen subset. When
 * fired, it picks the flows from a selection window or from each flow's selected-for-scheduling
 * flag. It then builds the message from preferences and schedule settings, marks a compound edit
 * as starting, and dispatches it. Afterwards it records the selection on the flows and sends a
 * message to save the scheduling parameters. A static map holds at most one remote scheduling
 * trigger per key, shared by all instances, and subclasses supply the trigger and the hooks that
 * change the message.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.util.TypedValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.preferences.SchedulingPreferences;
import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleAction implements ActionListener {

	/**
	 * When true, no selection is made and a null flow array, meaning all flows, goes into the
	 * message.
	 */
	boolean _scheduleAllFlows;
	/**
	 * Chooses between letting the user pick flows in a selection window and using the preselected
	 * flows as they are.
	 */
	boolean _showGui;
	
	protected SchedulingGuiDataModel _dataModel;
	
	/**
	 * Used as the suppress-reports flag on the default send path.
	 */
	protected boolean _suppressWarnings = false;

	public ScheduleAction(SchedulingGuiDataModel dataModel, boolean scheduleAllFlows, boolean showGui){
		_dataModel = dataModel;
		_scheduleAllFlows = scheduleAllFlows;
		_showGui = showGui;
		
	    // This runs from the constructor, so overrides of the key and factory methods run before
	    // any subclass field is initialized.
	    tryCreateRemoteScheduleTrigger();
	}
	
    protected void tryCreateRemoteScheduleTrigger() {
        // The first instance to register a trigger for a key keeps it; later instances with the
        // same key leave the map alone.
        if (_triggerMap.get(getRemoteTriggerKey()) == null){
            RemoteScheduleTrigger trigger = createRemoteScheduleTrigger();
            if (trigger != null){
                _triggerMap.put(getRemoteTriggerKey(), trigger);
            }
        }
    }
	
	public static RemoteScheduleTrigger getRemoveSchedTrigger(String trigger){
		if (trigger == null){
			// A null key falls back to the key of the scheduling action held by the menu bar,
			// which must be a SchedulingMenuBar.
			trigger = ((SchedulingMenuBar)GuiFacade.getMenuBar()).getSchedulingAction().getRemoteTriggerKey();
		}
		return _triggerMap.get(trigger);
	}
	
	protected String getRemoteTriggerKey(){
	    return "ScheduleAction";
	}
	
	protected RemoteScheduleTrigger createRemoteScheduleTrigger(){
	    return null; //does not support remote triggering
	}
	

	public void actionPerformed(ActionEvent e) {
		sendScheduleMessage();
	}
	
	protected void sendScheduleMessage() {
		Identifier[] selectedFlowIds = getFlowsToSchedule();

		// Null when a subset was requested means no flow was chosen, so no message is sent.
		if (selectedFlowIds == null && !_scheduleAllFlows) {
			return;
		}
		sendScheduleMessage(selectedFlowIds);
	}

	protected Identifier[] getFlowsToSchedule() {
		Identifier[] selectedFlowIds = null;
		if (!_scheduleAllFlows) {
			Identifier[] availableFlowIds = _dataModel.getAvailableFlowIds();
			FlowWrapper[] availableFlows = _dataModel
					.idArrayToFlowArray(availableFlowIds);
			List<FlowWrapper> preselectedFlows = getPreselectedFlows(availableFlows);
			List<GuiModelElementWrapper> selectedFlows = null;
			if (_showGui) {
				// The window opens with the flagged flows already chosen; for example, with three
				// available flows and two flagged, those two start selected.
				selectedFlows = GuiUtil.createListSelectionWindow("Select Flows to Schedule", Arrays.asList(availableFlows), preselectedFlows);

			} else {
				selectedFlows = new ArrayList<GuiModelElementWrapper>(preselectedFlows);
			}

			// An empty or null choice yields null, so the caller sends nothing.
			if (selectedFlows == null || selectedFlows.isEmpty()) {
				return null;
			}

			// now convert selectedFlows into ids ...
			GuiModelElementWrapper[] selectedFlowArr = selectedFlows
					.toArray(new GuiModelElementWrapper[] {});
			selectedFlowIds = _dataModel.flowArrayToIdArray(selectedFlowArr);
		}
		return selectedFlowIds;
	}

	public void sendScheduleMessage(int scheduleMode, final boolean suppressReports){
		sendScheduleMessage(null, scheduleMode, suppressReports);
	}

	/**
	 * 
	 * @param selectedFlowIds if specified these are the flows to schedule, if null, schedule all flows.
	 */
	protected void sendScheduleMessage(Identifier[] selectedFlowIds, int scheduleMode, final boolean suppressReports) {

		AuroraMessage msg = createScheduleMsg(selectedFlowIds, scheduleMode, suppressReports);
		// A null message stops here, before any compound edit is started.
		if ( msg == null){
			return;
		}
		
		// The edit hub is told before dispatch, and the flow flags and saved parameters are
		// updated only after the message is sent.
		GuiFacade.getCompoundEditMessagingHub().compoundEditStarting(msg);

		GuiFacade.getDispatcher().sendMessage(msg);
		
		setFlowsSelectedForScheduling(selectedFlowIds);
		saveSchedulingParameters(selectedFlowIds, scheduleMode);
	}


	public void sendScheduleMessage(Identifier[] selectedFlowIds){
		sendScheduleMessage(selectedFlowIds, getDefaultMode(), _suppressWarnings);
	}
	
	public int getDefaultMode() {
        return 1;
	}

	public static final String START_SCHEDULING_MESSAGE = "GuiStartScheduling";

	public AuroraMessage createScheduleMsg(Identifier[] selectedFlowIds, int scheduleMode, final boolean suppressReports) {
		AuroraMessage msg = new AuroraMessage(START_SCHEDULING_MESSAGE);
		msg.setField("tasks", selectedFlowIds);
		msg.setField("mode", scheduleMode);
		msg.setField("suppress problem reports", suppressReports);

	    SelectedPreferences preferences = GuiFacade.getUserPreferences().getSelectedPreferences();
	    SchedulingPreferences schedPrefs = GuiFacade.getUserPreferences().getSchedulingPreferences();
		
		int progressFrequency = preferences.getSchedulingProgressFrequency();
		int updateFrequency = preferences.getSchedulingUpdateFrequency();

		int scheduleStrength = schedPrefs.getStrength();
		int scheduleCompression = schedPrefs.getCompression();
		
		msg.setField("sendProgressEveryN", progressFrequency);
		msg.setField("sendUpdateEveryN", updateFrequency);

		msg.setField("repairStrength", scheduleStrength);
        msg.setField("compression", scheduleCompression);
		

        // The entries are wrapped as one TypedValue holding an array; with no schedule settings
        // the array is empty.
        java.util.List<TypedValue.TypedMapEntry> entries = getCustomParameters();
        msg.setField("customParameters", new TypedValue(entries.toArray(new TypedValue.TypedMapEntry[]{})));
		return msg;
	}
	

	protected java.util.List<TypedValue.TypedMapEntry> getCustomParameters() {
		java.util.List<TypedValue.TypedMapEntry> entries = new ArrayList<>();
		if ( _dataModel.getScheduleSettings() != null){
			_dataModel.getScheduleSettings().addCustomParameters(entries, true);
		}
		return entries;
	}


	protected List<FlowWrapper> getPreselectedFlows(FlowWrapper[] availableFlows) {
		List<FlowWrapper> preselectedFlows = new ArrayList<FlowWrapper>();
		for (FlowWrapper flow : availableFlows ){
			if ( flow.getSelectedForScheduling()){
				preselectedFlows.add(flow);
			}
		}
		return preselectedFlows;
	}




	protected void setFlowsSelectedForScheduling(Identifier[] selectedFlowIds) {
		Identifier[] availableFlowIds = _dataModel.getAvailableFlowIds();
		if ( selectedFlowIds == null){ //schedule all flows, so select all
			for (int i = 0; i < availableFlowIds.length; i++){
				FlowWrapper flow = _dataModel.getFlow(availableFlowIds[i]);
				flow.setSelectedForScheduling(true);
			}
			return;
		}
		// Membership uses Identifier equality; for example, available A, B, C with selection [B]
		// leaves A false, B true and C false.
		List<Identifier> searchList = Arrays.asList(selectedFlowIds);
		for (int i = 0; i < availableFlowIds.length; i++){
			Identifier id = availableFlowIds[i];
			FlowWrapper flow = _dataModel.getFlow(id);
			if ( searchList.indexOf(id) == -1){
				flow.setSelectedForScheduling(false);
			} else {
				flow.setSelectedForScheduling(true);
			}
		}
	}

	public void setSuppressWarnings(boolean suppressWarnings){
		_suppressWarnings = suppressWarnings;
	}

	private void saveSchedulingParameters(Identifier[] flowIds, int scheduleMode) {
		// Sent as a map under the value field; tasks is null when all flows were scheduled.
		String durationType = (String)_dataModel.getGlobalValue("active duration");
		Map<String, Object>params = new HashMap<String, Object>();
		params.put("active duration", durationType);
		params.put("tasks", flowIds);
		params.put("mode", scheduleMode);
		AuroraMessage msg = new AuroraMessage("SaveSchedulingParameters");
		msg.setField("value", params);

		GuiFacade.getDispatcher().sendMessage(msg);
	}

	/**
	 * Inner, not static, so each trigger reads its key from the ScheduleAction that created it,
	 * and it subscribes itself to its target message on construction.
	 */
	public class RemoteScheduleTrigger 
	implements Subscriber {

		String _targetMessage;
		String _key;

		public RemoteScheduleTrigger(String targetMessage){
			_targetMessage = targetMessage;
			_key = getRemoteTriggerKey();
			subscribe(GuiFacade.getDispatcher());
		}
		protected void subscribe(GuiMessageHandler dispatcher) {
			dispatcher.subscribeToMessage(_targetMessage, this);
		}

		public boolean receiveMsg(AuroraMessage msg) {
			// Only messages whose key equals this trigger's key are processed. A missing key is
			// reported on standard output and otherwise ignored, and true is returned in every
			// case.
			if (_targetMessage.equals(msg.getMsgName())){
				String key = (String)msg.getField("key");
				if (_key.equals(key)){
					processSchedulingRequest(msg);
				}

				if (key == null){
					System.out.println("No key defined for " + msg);
				}
			}
			return true;
		}

		/**
		 * Hook for subclasses; the base does nothing with matched requests.
		 */
		protected void processSchedulingRequest(AuroraMessage msg) {
			//nothing
		}
	}
	
	/**
	 * Static, so one map is shared by all ScheduleAction instances and subclasses.
	 */
	protected static HashMap<String, RemoteScheduleTrigger> _triggerMap = new HashMap<>();

}
