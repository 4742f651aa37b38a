package com.drarator.aurora.ui.plugins.tabulareditor.control;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.util.AttributeValue;

import java.util.List;

import javax.swing.JPanel;

/**
 * Contract the creator follows: check, adjust options, prepare, then build messages, wrapped in
 * optional start and complete notifications.
 */
public interface I_ElementCreationHelper
{	
	
	/**
	 * Called before showing an option pane. If this helper cannot be used, this method
	 * provides a chance to notify the user of this rather than choking when sending a
	 * message that cannot be processed.
	 * @return Null if permissible; otherwise, a string array consisting of the
	 * reason that the operation cannot occur, followed by a title for the dialog.
	 */
	String[] checkCanCreate();
	
	/**
	 * Returns the human-visible singular name for the object type that is created by this class.
	 * @return A string
	 */
	String getSingularFormOfElType();
	
	/**
	 * Returns the human-visible plural name for the object type that is created by this class.
	 * @return A string
	 */
	String getPluralFormOfElType();
	
	/**
	 * Lets a helper add controls to the options panel before it is shown; the default adds
	 * nothing.
	 */
	void adjustOptionsPanel(JPanel optionsPanel);
	
	/**
	 * Returns null when the count is acceptable, otherwise a message for the user.
	 */
	String validateInput(int numInput);
	
	/**
	 * Called to notify that it is time to build messages.
	 */
	void prepareToBuildMessages();
	
	/**
	 * Answers the message that is intended to be sent.
	 * @return null if an error occurs.
	 */
	AuroraMessage buildMessage();
		
	/**
	 * Allows this object an opportunity to add more properties to the create message prior to send
	 * @param createMessage
	 * @param edits The set of already-existing edits. If this method consumes some,
	 * then it should also remove them from the original list.
	 */
	default void addEdits(AuroraMessage createMessage, List<AttributeValue> edits)
	{
		// The strict behavior is to just add the edit list directly
		createMessage.setField(EditSchedulable.SLOTS_CHANGED_PROP, edits);
	}

	/**
	 * Answers whether this helper wants to call {@link #buildMessage()} exactly once, regardless
	 * of the number created.
	 * @see #buildMessage()
	 */
	boolean sendsSingleBuildMessage();
	
	/**
	 * Builds a start-notification message
	 * @param numToCreate
	 * @return A message, or null
	 */
	AuroraMessage buildStartNotificationMsg(int numToCreate);
	
	/**
	 * Builds a complete-notification message
	 * @param numToCreate
	 * @return A message, or null
	 */
	AuroraMessage buildCompleteNotificationMsg(int numToCreate);
	
	/**
	 * Builds the message to send out for creation
	 * @param numToCreate The number to create
	 * @return Null, or the message to be sent
	 */
	AuroraMessage buildMessage(int numToCreate);
}
