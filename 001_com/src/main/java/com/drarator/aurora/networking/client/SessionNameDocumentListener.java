/*
 * Connects a Swing text document to a name-input step. Swing calls these callbacks after each
 * edit, so the step checks text that has already changed, on every keystroke or paste.
 */
package com.drarator.aurora.networking.client;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Forwards text insertions and removals in the session-name field to the step so it can
 * re-evaluate whether its input is complete.
 */
class SessionNameDocumentListener implements DocumentListener
{
	final SessionConfigurationHelper.NewJoinableSessionNameInputStep step;
	
	SessionNameDocumentListener(SessionConfigurationHelper.NewJoinableSessionNameInputStep step)
	{
		this.step = step;
	}
	
	/**
	 * Deletions re-check too, so emptying the field reaches the step just as typing does.
	 */
	public void removeUpdate(DocumentEvent e)
	{
		step.checkForInputStatusChange();
	}

	public void insertUpdate(DocumentEvent e)
	{
		step.checkForInputStatusChange();
	}

	/**
	 * Attribute-only changes never alter the text, so no re-check is needed here.
	 */
	public void changedUpdate(DocumentEvent e)
	{
	}
}
