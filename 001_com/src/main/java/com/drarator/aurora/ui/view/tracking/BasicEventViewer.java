/*
 * A change viewer that appends each event's toString() as one line in a read-only, scrollable text
 * area. clearChanges empties the area.
 */
package com.drarator.aurora.ui.view.tracking;

import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.util.tracking.events.TrackableEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class BasicEventViewer extends ChangeEventViewer
{
	
	protected JTextArea _textArea;
	
	public BasicEventViewer(GuiMessageHandler guiDispatcher) {
		super(guiDispatcher);
	}
	
	/**
	 * Called from the ChangeEventViewer constructor, so _textArea must not get a field
	 * initializer, because it would run afterward and overwrite this assignment.
	 */
	@Override
	protected void initGraphics()
	{
		_textArea = new JTextArea();
		_textArea.setEditable(false);
		JScrollPane scroller = new JScrollPane(_textArea);
		getContentPane().add(scroller);
	}
	
	protected void addChange(String change)
	{
		_textArea.append(change + "\n");
	}
	
	@Override
	public void addChange(TrackableEvent event)
	{
		addChange(event.toString());
	}
	
	@Override
	public void clearChanges()
	{
		_textArea.setText("");
	}
}
