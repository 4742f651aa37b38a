/*
 * Appends a text entry to an element's notes when the "Add a Note to Element" message arrives. The
 * element id and the entry are read from message fields whose keys are descriptive phrases, and
 * the work is passed to srah.addToNotes.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

public class AddToNotes extends SchedulingMessageRule
{
	public static final String ELEMENT_ID = "ID of element to be changed";
	public static final String ADD_TO_NOTES = "Add a Note to Element";
	public static final String ENTRY = "Entry of element to add";
	public static final String NOTES_PROPERTY = "Notes";
	
	public AddToNotes()
	{
		super(ADD_TO_NOTES);
	}
	
    @Override
    public void fire(final SchedulingRuleActionHandler srah, final AuroraMessage msg) throws DomainException
    {
    	Identifier elemId = (Identifier)msg.getField(ELEMENT_ID);
    	String entry = (String)msg.getField(ENTRY);
    	// All handling of the notes, including where they are stored, happens inside the action
    	// handler.
    	srah.addToNotes(elemId, entry);
    }
}
