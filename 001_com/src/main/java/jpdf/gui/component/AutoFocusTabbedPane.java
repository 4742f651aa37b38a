package jpdf.gui.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpdf.gui.AbstractPrintOptionsPanel;

/**
 * Instances of this class automatically focus on the first component found
 * of a newly selected tabbed panel.
 */
public class AutoFocusTabbedPane extends JTabbedPane
{
	/**
	 * Sets the focus when the selected tab changes.
	 */
	private static class TabSelectionChangeListener implements ChangeListener
	{
		/**
		 * Only the containing class can create instances.
		 */
		private TabSelectionChangeListener()
		{
			//no initialization needed
		}

		/**
		 * Send the focus to components that the focus is allowed in
		 * when the tab was changed.
		 */
		public void stateChanged(ChangeEvent theEvent)
		{
			// The source is cast without a check, so this listener must only be added to a
			// JTabbedPane.
			JTabbedPane theTabbedPane = (JTabbedPane)theEvent.getSource();
			// The selection can be null when no tab is selected; focusOnFirstInputComponent
			// accepts null.
			Component theSelectedComponent = theTabbedPane.getSelectedComponent();

			//set the focus on the selected component's first inpt component
			focusOnFirstInputComponent(theSelectedComponent);
		}
	}

	/**
	 * A listener to focus actions on the tabbed pane itself.
	 */
	private static class TabPaneFocusListener extends FocusAdapter
	{
		/**
		 * Only the containing class can initialize instances.
		 */
		private TabPaneFocusListener()
		{
			//no initialization needed
		}

		/**
		 * Sets focus on the selected tab pane.
		 */
		public void focusGained(FocusEvent theEvent)
		{
			//focus on the selected tab panel
			JTabbedPane theTabbedPane = (JTabbedPane)theEvent.getSource();
			// A focus gain on the pane itself is passed on to the selected tab's contents so
			// keyboard focus does not stay on the tab strip.
			Component theSelectedComponent = theTabbedPane.getSelectedComponent();

			//set focus on the tab panel
			focusOnFirstInputComponent(theSelectedComponent);
		}
	}

	/**
	 * Creates a new tabbed pane.
	 */
	public AutoFocusTabbedPane()
	{
		//add an action listener to the tab change
		addChangeListener(new TabSelectionChangeListener());

		//add a focus listener to the tabbed pane itself
		addFocusListener(new TabPaneFocusListener());
	}

	/**
	 * Checks to see if the specified component is focusable.
	 *
	 * @param theTargetComponent The component to focus in on if it is focusable.
	 *    This component is normally the component found on the tabbed pane.
	 */
	private static void focusOnFirstInputComponent(Component theTargetComponent)
	{
		// Order matters: an options panel is a Container too, so its own focus method must be
		// checked before the general container search. A null component matches no branch and is
		// ignored.
		if (theTargetComponent instanceof AbstractPrintOptionsPanel)
			((AbstractPrintOptionsPanel)theTargetComponent).focusOnFirstInputComponent();
		else if (theTargetComponent instanceof Container)
			AbstractPrintOptionsPanel.focusOnFirstInputComponent((Container)theTargetComponent);
		else if (theTargetComponent != null && theTargetComponent.isFocusable())
			theTargetComponent.requestFocus();
	}
}
