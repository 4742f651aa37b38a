package com.dordelio.swingutils.event;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An action that runs the supplied no-argument callback when activated. Useful
 * for actions for key bindings or other cases where arguments aren't needed. In
 * particular, this is a simpler alternative to creating a {@link SimpleAction}.
 * See also {@link SimpleAction}.
 */
public class RunnableAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Null is not checked, so activating the action with a null runnable throws
	 * NullPointerException.
	 */
	private Runnable _runnable;

	/**
	 * @param aRunnable
	 *            a callback run when the action is activated.
	 */
	public RunnableAction(Runnable aRunnable) {
		_runnable = aRunnable;
	}

	/**
	 * @param aName
	 *            the value to associate with {@link Action#NAME}; this is useful
	 *            when the action is used for menu items.
	 * @param aRunnable
	 *            a callback run when the action is activated.
	 */
	public RunnableAction(String aName, Runnable aRunnable) {
		super(aName);
		_runnable = aRunnable;
	}

	/**
	 * @param aIcon
	 *            the value to associate with {@link Action#SMALL_ICON}; this is
	 *            useful when the action is used for menu items and toolbar buttons.
	 * @param aRunnable
	 *            a callback run when the action is activated.
	 */
	public RunnableAction(Icon aIcon, Runnable aRunnable) {
		// A null name leaves the name unset, so components built from this action show only the
		// icon.
		super(null, aIcon);
		_runnable = aRunnable;
	}

	/**
	 * @param aName
	 *            the value to associate with {@link Action#NAME}; this is useful
	 *            when the action is used for menu items and toolbar buttons.
	 * @param aIcon
	 *            the value to associate with {@link Action#SMALL_ICON}; this is
	 *            useful when the action is used for menu items and toolbar buttons.
	 * @param aRunnable
	 *            a callback run when the action is activated.
	 */
	public RunnableAction(String aName, Icon aIcon, Runnable aRunnable) {
		super(aName, aIcon);
		_runnable = aRunnable;
	}

	/**
	 * Runs the runnable.
	 */
	@Override
	public void actionPerformed(ActionEvent aEvent) {
		// The event is ignored; use SimpleAction when the handler needs the action event or its
		// source.
		_runnable.run();
	}
}
