/*
 * Sends a "SetCriticalChainPreference" message that applies the preference string bound at
 * construction to every flow in the model's current flow list. It prints the chosen preference to
 * standard output before sending.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CriticalChainPrefUpdateListener implements ActionListener {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CriticalChainPrefUpdateListener.class);
	
	SchedulingGuiDataModel _dataModel;
	String preference;

	public CriticalChainPrefUpdateListener(SchedulingGuiDataModel dataModel,
			String pref) {
		this._dataModel = dataModel;
		this.preference = pref;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			System.out.println("Set critical chain preference to " + preference);
			
			Map<String, Object> attribs = new HashMap<String, Object>();
			// The flow list is taken when the action fires, so it matches the model at click time.
			attribs.put("flowIdentifiers", _dataModel.getFlowInstanceList());
			attribs.put("preference", preference);
			
			AuroraMessage msg = new AuroraMessage("SetCriticalChainPreference", attribs);
			GuiFacade.getDispatcher().sendMessage(msg);
					
		} catch (Exception ex) {
			LOGGER.error("Unexpected exception", ex);
		}
	}
}
