package com.drarator.boeing.ui.logic;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;

/**
 * An abstract subscriber that handles a variety of edits to the schedule's structure
 * Knows not to process the message dispatched as a response to the process of 
 * selecting an element in the model tree
 *
 */
public abstract class EditSubscriber implements Subscriber
{
	/**
	 * Subscribes while the object is still being built, so a subclass's subscribe override runs
	 * before the subclass constructor body.
	 */
	public EditSubscriber(Dispatcher dispatcher)
	{
		subscribe(dispatcher);
	}
	
	protected void subscribe(Dispatcher dispatcher)
	{
		dispatcher.subscribe(this, "GuiActivityMessage");
		dispatcher.subscribe(this, "GuiFlowMessage");
		dispatcher.subscribe(this, "GuiResourceMessage");
		dispatcher.subscribe(this, "GuiResourceSetMessage");
		dispatcher.subscribe(this, "GuiResourceOptionElementMessage");
		dispatcher.subscribe(this, "GuiConstraintMessage");
		dispatcher.subscribe(this, "GuiCalendarMessage");
		dispatcher.subscribe(this, "GuiScheduleDefinitionMessage");
		dispatcher.subscribe(this, "GuiCapacityRoutineMessage");
		dispatcher.subscribe(this, "GuiChangeActivityFlow");
		dispatcher.subscribe(this, "GuiStartScheduling");
		dispatcher.subscribe(this, "DomainStartOptimizing");
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg)
	{
		final String msgName = msg.getMsgName();
		// Selection messages are accepted but never treated as edits, so selecting a tree element
		// does not trigger edit processing.
		if (msgName.equals("GuiSelectActivity") || msgName.equals("GuiSelectFlow") || 
				msgName.equals("GuiSelectResource") || msgName.equals("GuiSelectResourceSet"))
			return true;
		// The message is reported as handled whether or not it is processed.
		if (analyzeEdits())
			processEditMessage(msg);
		return true;
	}

	/**
	 * @return whether edit messages are to be processed
	 */
	protected boolean analyzeEdits() {return true;}
	
	/**
	 * handle an edit message considered interesting from the base class's perspective
	 */
	protected abstract void processEditMessage(AuroraMessage msg);
}
