/*
 * Links a ResourceOptimizer to the message dispatcher. The constructor subscribes to
 * "DoneOptimizing" and "AurUpdateOptimizationStatus", and receiveMsg turns the fields of each
 * message into optimizer notifications. startOptimization sends one "GuiStartOptimizing" message
 * that carries the optimizer's current parameters and resources. The _optimizer field is declared
 * at the bottom of the class and set only in the constructor.
 */
package com.drarator.aurora.ui.view.optimization;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.view.actions.ScheduleAction;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.actions.UnscheduleAction;
import com.drarator.boeing.ui.view.actions.UnscheduleScheduleAction;

import java.util.Map;

public class OptimizationControlComm extends ResourceOptimizer.OptimizationListener implements Subscriber {
	/**
	 * May be null, in which case startOptimization builds a plain message instead of a schedule
	 * message.
	 */
	ScheduleAction _schedAction;

	public OptimizationControlComm(ResourceOptimizer optimizer, ScheduleAction schedAction) {
		_optimizer = optimizer;
		_schedAction = schedAction;

		// Subscribing inside the constructor means messages can arrive as soon as the object
		// exists.
		registerForNotification();
	}

	protected void registerForNotification() {
		GuiFacade.getDispatcher().subscribeToMessage("DoneOptimizing", this);
		GuiFacade.getDispatcher().subscribeToMessage("AurUpdateOptimizationStatus", this);
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		String msgName = msg.getMsgName();

		// A missing "iterUsed" becomes -1 and a missing "isOptimized" becomes false. This branch
		// returns false, while status updates return true.
		if ("DoneOptimizing".equals(msgName)) {
			Integer iterUsed = (Integer) msg.getField("iterUsed");
			Boolean isOptimized = (Boolean) msg.getField("isOptimized");
			int iter = -1;
			if (iterUsed != null) {
				iter = iterUsed.intValue();
			}
			boolean opt = false;
			if (isOptimized != null) {
				opt = isOptimized.booleanValue();
			}
			_optimizer.notifyOptimizationStatus(iter, true, opt);
			_optimizer.notifyOptimizationComplete();
			return false;
		} else {
			// Any other subscribed message is handled as a status update. Each map key is parsed
			// as a numeric identifier, for example "42" gives Identifier(42). Each Double[][]
			// value is unboxed row by row, and rows may differ in length.
			Boolean successful = (Boolean) msg.getField("successful");
			Integer iters = (Integer) msg.getField("iters");

			@SuppressWarnings("unchecked")
			Map<String, Double[][]> quantities = (Map<String, Double[][]>) msg.getField("quantities");

			for (Map.Entry<String, Double[][]> entry : quantities.entrySet()) {
				Identifier id = new Identifier(Integer.valueOf(entry.getKey()).intValue());
				ResourceWrapper rsrc = (ResourceWrapper) GuiFacade.getGuiDataModel().getElement(id);
				// Resources whose value is null get no status notification, but the iteration
				// message below is still sent.
				if (entry.getValue() != null) {
					Double[][] boxedQuants = entry.getValue();
					double[][] quants = new double[boxedQuants.length][];
					for (int i = 0; i < quants.length; i++) {
						quants[i] = new double[boxedQuants[i].length];
						for (int j = 0; j < quants[i].length; j++) {
							quants[i][j] = boxedQuants[i][j].doubleValue();
						}
					}
					_optimizer.notifyOptimizationStatus(rsrc, quants, successful);
				}
			}
			_optimizer.notifyOptimizationMessage(iters, false);
		}
		return true;
	}

	@Override
	protected void startOptimization() {
		super.startOptimization();
		// For an unschedule-then-schedule action, unschedule messages are sent first, with a null
		// identifier array.
		if (_schedAction instanceof UnscheduleScheduleAction) {
			UnscheduleAction unschedAction = ((UnscheduleScheduleAction) _schedAction).getUnscheduleAction();
			unschedAction.sendUnscheduleMessages((Identifier[]) null);
		}
		AuroraMessage msg = _schedAction != null ? _schedAction.createScheduleMsg(null, _schedAction.getDefaultMode(), true)
				: new AuroraMessage("GuiStartOptimizing");
		// The message type is set here on both paths, so the schedule message also goes out as
		// "GuiStartOptimizing".
		msg.setMessageType(new AuroraMessageType("GuiStartOptimizing"));
		msg.setField("maxIter", _optimizer.getMaxIteration());
		msg.setField("minUnit", _optimizer.getMinUnit());
		msg.setField("usePreviousRun", _optimizer.usePreviousRun());
		msg.setField("useStepSearch", _optimizer.useStepSearch());
		msg.setField("useShiftOptimization", _optimizer.useShiftOptimization());
		msg.setField("rsrcs", _optimizer.getResourcesToOptimize());

		GuiFacade.getDispatcher().sendMessage(msg);
	}

	protected boolean _optimizationActive = false;

	protected ResourceOptimizer _optimizer;
}
