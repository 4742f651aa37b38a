/*
 * Wraps a Runnable as a Swing action, with an optional name and icon, so any control bound to it
 * runs that Runnable.
 */
package com.drarator.aurora.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class RunnableAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private Runnable _runnable;
	public RunnableAction(Runnable runnable) {
		_runnable = runnable;
	}
	
	public RunnableAction(String name, Runnable runnable) {
		super(name);
		_runnable = runnable;
	}
	
	/**
	 * The icon-only form sets an empty name rather than none.
	 */
	public RunnableAction(Icon icon, Runnable runnable) {
		super("", icon);
		_runnable = runnable;
	}
	
	public RunnableAction(String name, Icon icon, Runnable runnable) {
		super(name, icon);
		_runnable = runnable;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The event details are not passed on to the Runnable.
		_runnable.run();
	}

}
