/*
 * Fluent builders for Swing buttons, toggle buttons and menu items, plus a helper that groups
 * buttons. Each builder creates its component up front, and every setter applies its change to
 * that component at once and returns the builder so calls can be chained. build hands back that
 * same component. A UICondition can drive the enabled state, and toggle changes can be reported as
 * a single boolean.
 */
package com.drarator.aurora.ui.util;

import com.drarator.aurora.ui.plugins.menu.ToggleListener;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class Buttons
{
	public static ButtonBuilder builder()
	{
		return new ButtonBuilder();
	}

	public static ToggleButtonBuilder toggleButtonBuilder()
	{
		return new ToggleButtonBuilder();
	}

	public static MenuItemBuilder menuItemBuilder()
	{
		return new MenuItemBuilder();
	}

	/**
	 * The self-referential type parameter lets inherited setters return the concrete builder, so
	 * subclass methods such as setAccelerator can follow them in one chain.
	 */
	public static class AbstractButtonBuilder<SelfType extends AbstractButtonBuilder<SelfType, ButtonType>, ButtonType extends AbstractButton>
	{
		protected final ButtonType _button;

		protected AbstractButtonBuilder(ButtonType button)
		{
			_button = button;
		}

		/**
		 * The unchecked cast holds as long as each subclass passes itself as SelfType, as all
		 * three builders here do.
		 */
		@SuppressWarnings("unchecked")
		public SelfType self()
		{
			return (SelfType)this;
		}

		public SelfType setAction(Action action)
		{
			_button.setAction(action);
			return self();
		}

		public SelfType setText(String text)
		{
			_button.setText(text);
			return self();
		}

		public SelfType setIcon(Icon icon)
		{
			_button.setIcon(icon);
			return self();
		}

		public SelfType setMinimumSize(Dimension size)
		{
			_button.setMinimumSize(size);
			return self();
		}

		public SelfType setPreferredSize(Dimension size)
		{
			_button.setPreferredSize(size);
			return self();
		}

		public SelfType setMaximumSize(Dimension size)
		{
			_button.setMaximumSize(size);
			return self();
		}

		public SelfType addActionListener(ActionListener action)
		{
			_button.addActionListener(action);
			return self();
		}

		public SelfType addPropertyChangeListener(PropertyChangeListener listener)
		{
			_button.addPropertyChangeListener(listener);
			return self();
		}

		public SelfType setSelected(boolean b)
		{
			_button.setSelected(b);
			return self();
		}

		public SelfType setEnabled(boolean enabled)
		{
			_button.setEnabled(enabled);
			return self();
		}

		/**
		 * Sets the enabled state from the condition now and keeps it following the condition
		 * through UIConditions.
		 */
		public SelfType setEnabled(UICondition condition)
		{
			UIConditions.setEnabled(condition, _button);
			return self();
		}

		public SelfType setToolTipText(String text)
		{
			_button.setToolTipText(text);
			return self();
		}

		/**
		 * Returns the builder's own button rather than a new one, so later builder calls still
		 * change it.
		 */
		public ButtonType build()
		{
			return _button;
		}
	}

	public static class ButtonBuilder
		extends
			AbstractButtonBuilder<ButtonBuilder, JButton>
	{
		protected ButtonBuilder()
		{
			super(new JButton());
		}
	}

	public static class ToggleButtonBuilder
		extends
			AbstractButtonBuilder<ToggleButtonBuilder, JToggleButton>
	{
		protected ToggleButtonBuilder()
		{
			super(new JToggleButton());
		}

		public ToggleButtonBuilder addItemListener(ItemListener itemListener)
		{
			_button.addItemListener(itemListener);
			return self();
		}

		/**
		 * Turns item events into toggled(true) on selection and toggled(false) on deselection; any
		 * other state change is ignored.
		 */
		public ToggleButtonBuilder addToggleListener(final ToggleListener listener)
		{
			_button.addItemListener(new ItemListener() {
				@Override public void itemStateChanged(ItemEvent e)
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
						listener.toggled(true);
					else if (e.getStateChange() == ItemEvent.DESELECTED)
						listener.toggled(false);
				}
			});

			return self();
		}
	}

	public static class MenuItemBuilder
		extends
			AbstractButtonBuilder<MenuItemBuilder, JMenuItem>
	{
		protected MenuItemBuilder()
		{
			super(new JMenuItem());
		}

		public MenuItemBuilder setAccelerator(KeyStroke keyStroke)
		{
			_button.setAccelerator(keyStroke);
			return self();
		}
	}

	/**
	 * Adds the buttons in order to a new group so that at most one stays selected; with no
	 * arguments the group is empty.
	 */
	public static ButtonGroup newButtonGroup(AbstractButton... buttons)
	{
		ButtonGroup bg = new ButtonGroup();
		for (AbstractButton button : buttons)
			bg.add(button);
		return bg;
	}
}
