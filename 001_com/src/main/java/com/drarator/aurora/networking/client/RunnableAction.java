/*
 * Adapts a Runnable into a Swing Action, optionally with a name and icon passed to AbstractAction.
 */
package com.drarator.aurora.networking.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class RunnableAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	private Runnable _runnable;
	
	public RunnableAction( Runnable runnable )
	{
		_runnable = runnable;
	}
	
	public RunnableAction( String name, Runnable runnable )
	{
		super( name );
		_runnable = runnable;
	}
	
	public RunnableAction( String name, Icon icon, Runnable runnable )
	{
		super( name, icon );
		_runnable = runnable;
	}
	
	/**
	 * Runs the stored Runnable on every action event; the event itself is ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		_runnable.run();
	}

}
