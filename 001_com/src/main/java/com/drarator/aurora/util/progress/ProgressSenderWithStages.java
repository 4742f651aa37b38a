/*
 * Adds stage data to progress messages. Every message carries the stages description and stage
 * names given at construction, and stage messages also name the current stage in "updateStage".
 * Because makeUpdateMessage is overridden, the inherited send methods add the stage fields too.
 */
package com.drarator.aurora.util.progress;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;

import java.util.List;

public class ProgressSenderWithStages extends ProgressSender 
{
	protected String _stagesDescription;
	/**
	 * Kept as given, not copied, so later changes to the list show up in later messages.
	 */
	protected List<String> _stageNames;
	
	public ProgressSenderWithStages(
			String stagesDescription,
			List<String> stageNames)
	{
		_stagesDescription = stagesDescription;
		_stageNames = stageNames;
	}

	/**
	 * Sent at once; a null dispatcher sends nothing.
	 */
	public void sendStageProgressMessage(
			Dispatcher disp, 
			String description,
			int percentDone,
			String stage)
	{
		if (disp != null)
		{
			disp.publishMessageImmediately(makeUpdateStageMessage(
					description, 
					percentDone,
					stage));
		}
	}

	/**
	 * Handed to acceptMsg instead of sent at once; a null dispatcher sends nothing.
	 */
	public void queueStageProgressMessage(
			Dispatcher disp, 
			String description,
			int percentDone,
			String stage)
	{
		if (disp != null)
		{
			disp.acceptMsg(makeUpdateStageMessage(
					description, 
					percentDone,
					stage));
		}
	}
	
	@Override
	protected AuroraMessage makeUpdateMessage(
			String description, 
			int percentDone)
	{
		AuroraMessage msg = super.makeUpdateMessage(description, percentDone);
		msg.setField("stagesDescription", _stagesDescription);
		msg.setField("stageNames", _stageNames);
		return msg;
	}

	protected AuroraMessage makeUpdateStageMessage(
			String description,
			int percentDone,
			String stage)
	{
		// Goes through the overridden makeUpdateMessage so the stage fields are present; stage is
		// not checked against _stageNames.
		AuroraMessage msg = makeUpdateMessage(description, percentDone);
		msg.setField("updateStage", stage);
		return msg;
	}
}
