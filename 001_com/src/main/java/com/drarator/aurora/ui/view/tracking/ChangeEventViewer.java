/*
 * An abstract, non-modal dialog owned by the main window for showing tracked changes. The
 * constructor first subscribes an EventViewerListener to the dispatcher and then calls the
 * subclass's initGraphics. Incoming messages reach addChange or clearChanges through that
 * listener.
 */
package com.drarator.aurora.ui.view.tracking;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.util.tracking.config.ChangeTrackingConfigurations;
import com.drarator.aurora.util.tracking.events.TrackableEvent;

import javax.swing.JDialog;

public abstract class ChangeEventViewer extends JDialog
{
	private static final long serialVersionUID = 1L;
	
	public static final String DEFAULT_TITLE = "Change Viewer";
	
	protected ChangeTrackingConfigurations _configurations;	
	
	public ChangeEventViewer(GuiMessageHandler guiDispatcher)
	{
		this(guiDispatcher, DEFAULT_TITLE);		
	}
	
	public ChangeEventViewer(GuiMessageHandler guiDispatcher, String title)
	{
		// The false argument makes the dialog modeless, so the main window stays usable while it
		// is open.
		super(GuiFacade.getMainWindow(), title, false);
		subscribe(guiDispatcher);		
		// This runs inside the superclass constructor, before the subclass's own constructor body
		// and field initializers.
		initGraphics();
	}
	
	protected void subscribe(GuiMessageHandler guiDispatcher)
	{
		// The viewer keeps no reference to the listener. The listener registers itself with the
		// dispatcher in its own constructor.
		new EventViewerListener(this, guiDispatcher);
	}
	
	public void setSourceFile(String file)
	{
		// does nothing by default
	}
	
	/**
	 * The configurations are stored for subclasses. This class does not read them.
	 */
	public void setConfigurations(ChangeTrackingConfigurations configurations)
	{
		_configurations = configurations;
	}
	
	protected abstract void initGraphics();
	public abstract void addChange(TrackableEvent event);
	public abstract void clearChanges();	
}
