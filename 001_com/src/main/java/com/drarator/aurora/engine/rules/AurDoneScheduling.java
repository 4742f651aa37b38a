/*
 * Rule for "AurDoneScheduling" messages that forwards the end-of-scheduling message unchanged and
 * then builds one warning text from its completed, error and message fields. The report methods
 * append their text to _userMessage, separating entries with a blank line. fire sends a single
 * "ShowMessage" titled "Scheduling Error" only when that text is not empty. The static
 * _userStoppedScheduling flag is shared by every instance; it is cleared on each fire and set only
 * when a run ends uncompleted without an error.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;

import java.util.HashMap;
import java.util.Map;

public class AurDoneScheduling extends MessageRule
{
	public static final String DONE_SCHEDULING_MSG = "AurDoneScheduling";

	/**
	 * Accumulates the warning text for one fire call; it is reset to empty at the start of each
	 * call.
	 */
	protected transient String _userMessage;

	/**
	 * Set when the last scheduling run was stopped by the user.
	 */
	public static boolean _userStoppedScheduling = false;

	public AurDoneScheduling()
	{
		super(DONE_SCHEDULING_MSG);
	}

	@Override
	public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException
	{
		// forward to the application first
		rah.sendAuroraMessage(msg);

		// The flag is cleared before the fields are inspected, so it reflects only the latest run.
		_userStoppedScheduling = false;	// reset if previous scheduling cancelled.
		_userMessage = "";
		Boolean completed = (Boolean) msg.getField("completed");
		Boolean schedError = (Boolean) msg.getField("error");
		String message = (String) msg.getField("message");
		// On the error path the message is folded into the error report rather than reported
		// separately. Without an error, a message "x" with completed false yields "x", a blank
		// line, and then the user-intervention text.
		if (schedError != null && schedError)
		{
			reportSchedulingError(completed, message, rah);
		} else
		{
			if (message != null && !"".equals(message))
			{
				reportSchedulingMessage(message, rah);
			}
			// A missing completed field counts as completed, so no termination notice is added.
			if (completed != null && !completed)
			{
				reportSchedulingTermination(rah);
			}
		}
		if (_userMessage.length() > 0)
		{
			sendWarningMessage(_userMessage, rah);
		}
	}

	protected void reportSchedulingMessage(String message, RuleActionHandler rah)
	{
		_userMessage = _userMessage.length() == 0 ? message : _userMessage + "\n\n" + message;
	}

	/**
	 * Report problem in scheduling computation...
	 * @param completed - optional flag if scheduling end completed.
	 */
	protected void reportSchedulingError(Boolean completed, String message, RuleActionHandler rah)
	{
		StringBuilder report = new StringBuilder();
		// With completed false the prefix joins the error line into one sentence: "Scheduling
		// terminated prematurely because Aurora encountered a scheduling error:".
		if (completed != null && !completed)
		{
			report.append("Scheduling terminated prematurely because ");
		}
		report.append("Aurora encountered a scheduling error: \n");
		report.append(message);

		String msg = report.toString();
		_userMessage = _userMessage.length() == 0 ? msg : _userMessage + "\n\n" + msg;
	}

	protected void reportSchedulingTermination(RuleActionHandler rah)
	{
		String msg = "Scheduling terminated prematurely because of user intervention";
		_userMessage = _userMessage.length() == 0 ? msg : _userMessage + "\n\n" + msg;
		// This is the only place that sets the flag, so an error report never marks a user stop.
		_userStoppedScheduling = true;
	}

	protected void sendWarningMessage(String message, RuleActionHandler rah)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", "Scheduling Error");
		params.put("message", message);
		rah.sendAuroraMessage("ShowMessage", params);
	}
}
