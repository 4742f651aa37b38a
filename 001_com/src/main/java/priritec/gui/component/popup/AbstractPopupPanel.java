package priritec.gui.component.popup;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import priritec.gui.utility.UIUtility;

public abstract class AbstractPopupPanel extends JPanel
{
	private final HideEventListener HIDE_EVENT_LISTENER = new HideEventListener();
	protected final JComponent POPUP_COMPONENT;
	private Window ownerWindow = null;
	private Popup popup = null;
	//---------------------------------------------------------------
	//Constructors.

	public AbstractPopupPanel(JComponent thePopupComponent)
	{
		POPUP_COMPONENT = thePopupComponent;

		// Also replaces any border the caller set on the popup component.
		POPUP_COMPONENT.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		// The popup is sized once here from its preferred size; computePopupDisplayLocation reads
		// this size.
		POPUP_COMPONENT.setSize(POPUP_COMPONENT.getPreferredSize());
	}
	//---------------------------------------------------------------
	//Public methods.

	public void addNotify()
	{
		// Read before super.addNotify; a panel not yet in a window leaves ownerWindow null.
		Window theOwnerWindow = SwingUtilities.getWindowAncestor(this);
		String theMsg = null;

		super.addNotify();
		//Validate the owner window. Must be a JDialog or a JFrame.
		if (theOwnerWindow != null &&
			!(theOwnerWindow instanceof JDialog) &&
			!(theOwnerWindow instanceof JFrame))
		{
			theMsg = "The Popup Owner Window must be a javax.swing.JDialog of javax.swing.JFrame instance.\n"
			+ "Invalid Owner Window: " + theOwnerWindow;
			throw new IllegalArgumentException(theMsg);
		}
		ownerWindow = theOwnerWindow;
	}

	public void hidePopup()
	{
		//Remove the HIDE_EVENT_LISTENER and hide the popup
		Toolkit.getDefaultToolkit().removeAWTEventListener(HIDE_EVENT_LISTENER);
		if (popup != null)
		{
			popup.hide();
			popup = null;
		}
	}

	public boolean isPopupVisible()
	{
		// A popup is visible exactly when the popup field is non-null; hidePopup clears it.
		if (popup != null)
			return true;

		return false;
	}

	public void showPopup()
	{
		// Mouse events catch presses outside the popup, and component events catch the owner
		// window moving or resizing.
		final long HIDE_EVENT_MASK = AWTEvent.MOUSE_EVENT_MASK | AWTEvent.COMPONENT_EVENT_MASK;

		Point theDisplayPoint = computePopupDisplayLocation();

		//Construct a new popup, make it visible.
		popup = new MyPopup(ownerWindow, POPUP_COMPONENT,
			theDisplayPoint.x, theDisplayPoint.y);
		popup.show();
		//Give the combo popup component the focus.
		POPUP_COMPONENT.requestFocusInWindow();

		//Add the HIDE_EVENT_LISTENER that is used for user interactions with
		//the combo box popup that result close the popup and remove it from
		//the screen.
		Toolkit.getDefaultToolkit().addAWTEventListener(HIDE_EVENT_LISTENER,
			HIDE_EVENT_MASK);
	}

	public void togglePopupDisplay()
	{
		if (popup != null)
			hidePopup();
		else
			showPopup();
	}
	//---------------------------------------------------------------
	//Protected Methods.

	//Used by showPopup to compute the location at which to display the
	//popup.  The popup is positioned directly below the combo box if there
	//is sufficient room on the desktop to show it in its entirety.  Otherwise,
	//the popup is displayed directly above the combo box.
	protected Point computePopupDisplayLocation()
	{
		//How close to the edge of the screen can we pop?
		final int SCREEN_MARGIN = 5;

		Dimension theScreenSize = UIUtility.getScreenSize();
		Point theScreenPoint = getLocationOnScreen();

		int thePopupWidth = POPUP_COMPONENT.getWidth();
		int thePopupHeight = POPUP_COMPONENT.getHeight();
		int theOverflow = 0;

		//Compute a preferred 'y' coordinate for the popup.  If the popup fits
		//below the combo box, put it there.  Otherwise, place it directly above
		//the combo box.
		if ((theScreenPoint.y + thePopupHeight + SCREEN_MARGIN) <= theScreenSize.height)
		{
			//Display the popup below the component.
			theScreenPoint.y += getHeight();
		}
		else
		{
			//Display the popup above the component.
			theScreenPoint.y -= thePopupHeight;
		}

		//Compute a preferred 'x' coordinate for the popup.  If the right edge of
		//the popup extends to far right for the screen, adjust the coordinate so
		//that the popup is visible within the screen.
		theOverflow = (theScreenPoint.x + thePopupWidth + SCREEN_MARGIN) -
			theScreenSize.width;
		// Example: x 950, width 100 and screen width 1024 give an overflow of 31, so x becomes
		// 919.
		if (theOverflow > 0)
			theScreenPoint.x -= theOverflow;

		return theScreenPoint;
	}

	protected boolean isComponentInsidePopup(Component theComponent)
	{
		RootPaneContainer theContainingWindow = null;
		Container theContentPane = null;

		//The container of the component is the component.
		if (theComponent instanceof RootPaneContainer)
		{
			theContentPane = ((RootPaneContainer)theComponent).getContentPane();

			//Return true if the content pane already holds the popup.
			if (theContentPane.getComponentCount() > 0 &&
				theContentPane.getComponent(0) == POPUP_COMPONENT)
			{
				return true;
			}

			return false;
		}

		//Get the root of the component to see if it is a child of the popup.
		theContainingWindow = (RootPaneContainer)SwingUtilities.getWindowAncestor(theComponent);
		theContentPane = theContainingWindow.getContentPane();

		//Return true if the content pane already holds the popup.
		if (theContentPane.getComponentCount() > 0 &&
			theContentPane.getComponent(0) == POPUP_COMPONENT)
		{
			return true;
		}

		return false;
	}

	protected void handlePopupMousePress(MouseEvent theEvent,
		Component thePressedComponent)
	{
		//Hide the popup if the pressed component is outside of the popup.
		if (!isComponentInsidePopup(thePressedComponent))
			hidePopup();
	}
	//---------------------------------------------------------------
	//Inner Classes.
	//Action Classes.

	protected class HidePopupAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent theEvent)
		{
			if (AbstractPopupPanel.this.isPopupVisible())
				AbstractPopupPanel.this.hidePopup();
		}
	}
	//---------------------------------------------------------------
	//Inner Classes.
	//Action Classes.

	protected class ShowPopupAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent theEvent)
		{
			if (!AbstractPopupPanel.this.isPopupVisible())
				AbstractPopupPanel.this.showPopup();
		}
	}
	//---------------------------------------------------------------
	//Inner Classes.
	//Action Classes.

	protected class TogglePopupDisplayAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent theEvent)
		{
			AbstractPopupPanel.this.togglePopupDisplay();
		}
	}
	//---------------------------------------------------------------
	//Inner Classes.
	//Event Listener Classes.
	//An inner class that hides the popup on mouse presses outside of it and
	//when the owner window is moved or resized.

	private class HideEventListener implements AWTEventListener
	{
		public void eventDispatched(AWTEvent theEvent)
		{
			Object theSource = null;
			int theEventId = theEvent.getID();

			if (theEventId == MouseEvent.MOUSE_PRESSED)
			{
				theSource = theEvent.getSource();
				AbstractPopupPanel.this.handlePopupMousePress((MouseEvent)theEvent,
					(Component)theSource);
			}
			else if (theEventId == ComponentEvent.COMPONENT_MOVED ||
				theEventId == ComponentEvent.COMPONENT_RESIZED)
			{
				theSource = theEvent.getSource();
				// Only moves and resizes of the owner window hide the popup; other components are
				// ignored.
				if (theSource == ownerWindow)
					AbstractPopupPanel.this.hidePopup();
			}
		}
	}
	//***************************************************************
	//Inner Classes.
	//Inner Utility Classes.
	//An inner class that represents the combo box popup instance.
	//Gives access to the protected Popup constructor.

	private class MyPopup extends Popup
	{
		private MyPopup(Component theOwner, Component theContents,
			int theX, int theY)
		{
			super(theOwner, theContents, theX, theY);
		}
	}
}
