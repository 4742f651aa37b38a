package com.dordelio.swingutils.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * A generic action for when you just want to write an
 * {@link ActionListener#actionPerformed} as a lambda expression (for example).
 * This is easier than assigning the pieces, and/or overriding
 * {@link #actionPerformed}, and consistent with
 * {@link EventListenerUtils#addButtonClickedListener(javax.swing.AbstractButton, Runnable)}.
 * See also {@link RunnableAction}.
 */
public class SimpleAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/**
	 * May be null, since the constructors accept any value; actionPerformed then reports this and
	 * does nothing instead of throwing.
	 */
	private ActionListener actionListener;

	/**
	 * @param actionListener
	 *            Called with the event whenever the action is performed.
	 */
	public SimpleAction(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * @param name
	 *            The value to associate with {@link Action#NAME}; this is useful
	 *            when the action is used for menu items and toolbar buttons.
	 * @param actionListener
	 *            Called with the event whenever the action is performed.
	 */
	public SimpleAction(String name, ActionListener actionListener) {
		super(name);
		this.actionListener = actionListener;
	}

	/**
	 * @param icon
	 *            The value to associate with {@link Action#SMALL_ICON}; this is
	 *            useful when the action is used for menu items and toolbar buttons.
	 * @param actionListener
	 *            Called with the event whenever the action is performed.
	 */
	public SimpleAction(Icon icon, ActionListener actionListener) {
		// A null name leaves the name unset, so only the icon is shown on buttons and menu items
		// built from this action.
		super(null, icon);
		this.actionListener = actionListener;
	}

	/**
	 * @param name
	 *            The value to associate with {@link Action#NAME}; this is useful
	 *            when the action is used for menu items and toolbar buttons.
	 * @param icon
	 *            The value to associate with {@link Action#SMALL_ICON}; this is
	 *            useful when the action is used for menu items and toolbar buttons.
	 * @param actionListener
	 *            Called with the event whenever the action is performed.
	 */
	public SimpleAction(String name, Icon icon, ActionListener actionListener) {
		super(name, icon);
		this.actionListener = actionListener;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (actionListener == null) {
			// The null case is only printed to standard error and the event is dropped, so a
			// missing listener never interrupts event dispatch.
			System.err.println("SimpleAction.actionListener is null");
			return;
		}
		actionListener.actionPerformed(evt);
	}
}
