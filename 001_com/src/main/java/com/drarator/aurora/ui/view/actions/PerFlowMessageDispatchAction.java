/*
 * Sends its named message only when the data model has at least one flow instance, attaching the
 * whole flow instance list under the flowIdentifiers field. Otherwise it tells the user in a
 * dialog when the GUI exists, or logs a warning when it does not.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerFlowMessageDispatchAction
extends MessageDispatchAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(PerFlowMessageDispatchAction.class);
    
    protected SchedulingGuiDataModel _dataModel;
	
	public PerFlowMessageDispatchAction(SchedulingGuiDataModel dataModel, String messageName){
		super(messageName);
		_dataModel = dataModel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		sendMessage();
	}
	
	
	public void sendMessage(){
		// The list is read at send time, so flows added after construction are included.
		List<Identifier> flowInstances = _dataModel.getFlowInstanceList();
		//make sure we have at least one flow instance
		if ( flowInstances == null || flowInstances.isEmpty()){
			String msg = "At least one flow instance must exist before you can perform that command.";
			if ( GuiFacade.getGui() != null){
				JOptionPane.showMessageDialog(GuiFacade.getGui(), msg);
			} else {
			    LOGGER.warn(msg);
			}
			return;
		}
		
		sendFlowMessage(flowInstances);
	}

	protected void sendFlowMessage(List<Identifier> flowInstances) {
		Map<String, Object> params = new HashMap<String, Object>();
		// For example, two flow instances give one message whose flowIdentifiers field holds both
		// identifiers.
		params.put("flowIdentifiers", flowInstances);
		sendMessage(params);		
	}	
	
}
