/*
 * Builds "GuiProgressBar" messages from a description and a percentage, with a fixed maximum of
 * 100. It sends them at once through a dispatcher, hands them to a dispatcher's acceptMsg, or
 * sends them over a targeted link. Each send does nothing when its dispatcher or link is null.
 */
package com.drarator.aurora.util.progress;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Dispatcher;

public class ProgressSender 
{
	public void sendProgressMessage(
			Dispatcher disp, 
			String description,
			int percentDone)
	{
		if (disp != null)
		{
			disp.publishMessageImmediately(makeUpdateMessage(description, percentDone));
		}
	}

	public void queueProgressMessage(
			Dispatcher disp, 
			String description,
			int percentDone)
	{
		if (disp != null)
		{
			disp.acceptMsg(makeUpdateMessage(description, percentDone));
		}
	}

	public void sendProgressMessage(
			CommunicationLink.TargetedCommunicationHelper link, 
			String description,
			int percentDone)
	{
		if (link != null)
		{
			link.sendOutgoingMessage(makeUpdateMessage(description, percentDone));
		}
	}

	/**
	 * percentDone is stored unclamped; subclasses override this, and all three send methods use
	 * the override.
	 */
	protected AuroraMessage makeUpdateMessage(
			String description,
			int percentDone)
	{
		AuroraMessage msg = new AuroraMessage("GuiProgressBar");
		msg.setField("description", description);
		msg.setField("currValue", percentDone);
		msg.setField("maxValue", 100);
		return msg;
	}
}
