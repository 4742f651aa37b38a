/*
 * Sends a "SetBufferLengthCalculator" message that assigns the calculator given at construction to
 * every flow in the model's current flow list. Each menu choice gets its own listener instance
 * bound to one calculator.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.bufferlengthcalculation.BufferLengthCalculator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BufferLengthCalculatorUpdateListener implements ActionListener {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(BufferLengthCalculatorUpdateListener.class);
	
	SchedulingGuiDataModel _dataModel;
	BufferLengthCalculator bufferLengthCalculator;

	public BufferLengthCalculatorUpdateListener(SchedulingGuiDataModel dataModel,
			BufferLengthCalculator blc) {
		this._dataModel = dataModel;
		this.bufferLengthCalculator = blc;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			LOGGER.info("Set buffer length calculator to " + bufferLengthCalculator.getMenuName());
			
			HashMap<String, Object> attribs = new HashMap<String, Object>();
			// The flow list is read at the moment the action fires, so flows added after
			// construction are included.
			attribs.put("flowIdentifiers", _dataModel.getFlowInstanceList());
			attribs.put("bufferLengthCalculator", bufferLengthCalculator);
			
			AuroraMessage msg = new AuroraMessage("SetBufferLengthCalculator", attribs);
			GuiFacade.getDispatcher().sendMessage(msg);
					
		} catch (Exception ex) {
			LOGGER.error("Unexpected exception", ex);
		}
	}
}
