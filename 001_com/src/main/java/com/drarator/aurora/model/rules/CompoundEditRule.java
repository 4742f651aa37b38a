/*
 * Dispatches a batch of edit messages carried inside one message, reporting progress before and
 * after. Each call resets the batch counter when the message is flagged first, and sends a
 * progress message. It then forwards every field map in "Edits" as either a rule message or an
 * Aurora message named by "EditMsg", advances the counter and sends a second progress update. The
 * counter is instance state kept across calls, so progress runs over the whole sequence of
 * compound edits from an "is first" message onward.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;

import java.util.List;
import java.util.Map;

public class CompoundEditRule extends SchedulingMessageRule
{
	public static final String TRIGGER_MSG = "ExecuteCompoundEdit";

	public static final String EDIT_MSG_PARAM = "EditMsg";
	public static final String EDITS_PARAM = "Edits";
	public static final String IS_EDIT_MSG_RULE = "is rule";
	public static final String IS_FIRST_COMPOUND_EDIT = "is first";
	public static final String IS_LAST_COMPOUND_EDIT = "is last";

	/**
	 * Assumed number of batches used to turn the counter into a percentage; with 20, each batch
	 * adds 5 percent.
	 */
	int _numBatchesExpected = 20;
	int _currBatch = 0;

	public CompoundEditRule()
	{
		super(TRIGGER_MSG);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		boolean isFirst = msg.getBooleanField(IS_FIRST_COMPOUND_EDIT, false);
		if (isFirst)
		{
			_currBatch = 0;
		}
		sendProgressUpdateMessage(srah);	

		boolean isRule = msg.getBooleanField(IS_EDIT_MSG_RULE, false);
		String editRule = (String) msg.getField(EDIT_MSG_PARAM);
		// The edit list must be present, since its size is read before dispatching.
		List<Map<String, Object>> params = (List<Map<String, Object>>) msg.getField(EDITS_PARAM);
		
		System.out.println("Dispatching " + params.size() + " edits in CompoundEditRule");
		
		// An exception from one edit goes to the central handler and the loop carries on, so the
		// remaining edits are still sent.
		for (Map<String, Object> fields : params)
		{
			try
			{
				if (isRule)
				{
					srah.sendRuleMessage(editRule, fields);
				}
				else
				{
					srah.sendAuroraMessage(editRule, fields);
				}
			}
			catch (Exception e)
			{
				CentralExceptionHandler.forServer().handleException(e);
			}
		}		
		
		System.out.println("-- Done Dispatch");
		
		// Send progress message
		_currBatch++;
		// Past 20 batches the counter drops to 10, so progress falls back to 50 percent instead of
		// passing 100. For example, the 21st batch sets the counter to 21, it is reset to 10, and
		// the update reports 50.
		if (_currBatch > _numBatchesExpected)
		{
			_currBatch = _numBatchesExpected / 2;
		}
		
		sendProgressUpdateMessage(srah);

		// The last flag only prints a closing line; the counter is left as it is.
		boolean isLast = msg.getBooleanField(IS_LAST_COMPOUND_EDIT, false);
		if (isLast)
		{			
			System.out.println("Closing out compound edits");
		}
	}
	
	protected void sendProgressUpdateMessage(SchedulingRuleActionHandler srah)
	{
		AuroraMessage progressMsg = new AuroraMessage("CompoundEditProgress");
		progressMsg.setField("module", 0);
		// For example, with the counter at 3, progress is round(300 / 20) = 15; module is always
		// 0.
		progressMsg.setField("progress", (int)Math.round((double)(100 * _currBatch) / (double)_numBatchesExpected));
		srah.sendAuroraMessage(progressMsg);
	}
}
