package priritec.gui.component.popup;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import priritec.gui.layout.AbstractLayoutManager;
import priritec.gui.plaf.PlafPainter;
import priritec.gui.utility.KeyboardActionUtility;

public abstract class AbstractComboPopupPanel extends AbstractPopupPanel
{
	//Key stroke that hides the popup while it is visible.
	private static final KeyStroke ESCAPE_KEYSTROKE =
		KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	private static final String ESCAPE_ACTION_NAME = "hidePopup";

	//Whether the Enter key displays the popup.
	private static boolean displayedWithEnterKey = false;

	/**
	 * Shared by the popup button, the value display component and, through their setEnabled
	 * overrides, removed and re-added as enabling changes, so one instance is needed for
	 * removeMouseListener to match.
	 */
	private final MouseActionListener MOUSE_LISTENER =
		new MouseActionListener();
	private final SelectedValuePanel SELECTED_VALUE_PANEL;
	/**
	 * Field initializers run before the constructor body, so MOUSE_LISTENER is already set when
	 * createPopupButton registers it; declaring this field above MOUSE_LISTENER would register
	 * null.
	 */
	private final JButton POPUP_BUTTON =
		createPopupButton();
	private final JSeparator DIVIDER =
		new JSeparator(SwingConstants.VERTICAL);
	private final Vector ACTION_LISTENER_LIST = new Vector(3);
	//---------------------------------------------------------------
	//Constructors.

	public AbstractComboPopupPanel(JComponent theValueDisplayComponent,
		JComponent thePopupComponent)
	{
		super(thePopupComponent);
		// Must be created before initializeContents, which adds this panel to the layout and binds
		// keys on it.
		SELECTED_VALUE_PANEL = new SelectedValuePanel(theValueDisplayComponent);
		addPopupNavigationKeyboardActions(SELECTED_VALUE_PANEL);
		initializeContents();
		// Runs after initializeContents so the popup button exists and reports its preferred size.
		configureContents(theValueDisplayComponent);
		PlafPainter.getPlafPainter().customizeComponent(this);
	}
	//---------------------------------------------------------------
	//Public methods.

	//Declared by AbstractPopupPanel.

	public void hidePopup()
	{
		super.hidePopup();
		// The Escape binding is live only while the popup shows, so Escape reaches other handlers
		// when it is hidden.
		KeyboardActionUtility.disableFocusedKeyboardAction(SELECTED_VALUE_PANEL,
			ESCAPE_KEYSTROKE);
		repaint();
	}

	//Declared by JComponent.

	public void setEnabled(boolean isEnabled)
	{
		super.setEnabled(isEnabled);
		SELECTED_VALUE_PANEL.setEnabled(isEnabled);
		POPUP_BUTTON.setEnabled(isEnabled);
		// Adding the listener without removing it first would register it twice if
		// setEnabled(true) is called twice, and each press would then toggle the popup twice.
		if (isEnabled)
		{
			POPUP_BUTTON.removeMouseListener(MOUSE_LISTENER);
			POPUP_BUTTON.addMouseListener(MOUSE_LISTENER);
		}
		else
			POPUP_BUTTON.removeMouseListener(MOUSE_LISTENER);
	}

	public void setToolTipText(String theText)
	{
		POPUP_BUTTON.setToolTipText(theText);
		DIVIDER.setToolTipText(theText);
		getValueDisplayComponent().setToolTipText(theText);
	}

	//Statics.

	public static boolean isDisplayedWithEnterKey()
	{
		return displayedWithEnterKey;
	}

	public static void setDisplayedWithEnterKey(boolean isDisplayed)
	{
		displayedWithEnterKey = isDisplayed;
	}

	public void addActionListener(ActionListener theListener)
	{
		ACTION_LISTENER_LIST.add(theListener);
	}

	public JSeparator getDivider()
	{
		return DIVIDER;
	}

	public JButton getPopupButton()
	{
		return POPUP_BUTTON;
	}

	//Returns the panel that displays the currently select value.
	public SelectedValuePanel getSelectedValuePanel()
	{
		return SELECTED_VALUE_PANEL;
	}

	public void removeActionListener(ActionListener theListener)
	{
		ACTION_LISTENER_LIST.remove(theListener);
	}

	//Overriding Swing methods.

	public void setBackground(Color theColor)
	{
		super.setBackground(theColor);
		// Swing calls these setters while the superclass is being built, before
		// SELECTED_VALUE_PANEL is assigned, so the null check is required.
		if (SELECTED_VALUE_PANEL != null)
			getValueDisplayComponent().setBackground(theColor);
	}

	public void setFocusable(boolean isFocusable)
	{
		// Only the selected value panel takes focus; this panel itself keeps its own focusable
		// state.
		SELECTED_VALUE_PANEL.setFocusable(isFocusable);
	}

	public void setFont(Font theFont)
	{
		super.setFont(theFont);
		if (SELECTED_VALUE_PANEL != null)
			getValueDisplayComponent().setFont(theFont);
	}
	public void setForeground(Color theColor)
	{
		super.setForeground(theColor);
		if (SELECTED_VALUE_PANEL != null)
			getValueDisplayComponent().setForeground(theColor);
	}

	//Other setters.

	public void setPreferredHeight(int thePreferredHeight)
	{
		// Keeps the current preferred width and changes only the height.
		Dimension thePreferredSize = getPreferredSize();
		thePreferredSize.height = thePreferredHeight;
		setPreferredSize(thePreferredSize);
	}
	public void setPreferredWidth(int thePreferredWidth)
	{
		Dimension thePreferredSize = getPreferredSize();
		thePreferredSize.width = thePreferredWidth;
		setPreferredSize(thePreferredSize);
	}

	public void showPopup()
	{
		super.showPopup();
		KeyboardActionUtility.enableFocusedKeyboardAction(SELECTED_VALUE_PANEL,
			ESCAPE_KEYSTROKE, ESCAPE_ACTION_NAME);
		//Keep keyboard focus on the selected value panel.
		SELECTED_VALUE_PANEL.requestFocusInWindow();
		repaint();
	}

	//Overriding JPanel methods.

	public void paint(Graphics theGraphics)
	{
		//Let the look and feel painter prepare the graphics.
		PlafPainter thePlafPainter = PlafPainter.getPlafPainter();
		thePlafPainter.prepareToPaint(theGraphics, this);
		super.paint(theGraphics);

		//Paint focus.
		if (SELECTED_VALUE_PANEL.isFocusOwner())
			thePlafPainter.paintFocusRectangle(theGraphics, this);
	}
	//---------------------------------------------------------------
	//Protected Methods.

	protected abstract void addPopupNavigationKeyboardActions(
		SelectedValuePanel theSelectedValuePanel);

	protected JComponent getValueDisplayComponent()
	{
		// The value display component is always the only child of the selected value panel, added
		// in its constructor.
		return(JComponent)SELECTED_VALUE_PANEL.getComponent(0);
	}

	protected void handlePopupMousePress(MouseEvent theEvent,
		Component thePressedComponent)
	{
		//Hide the popup if the pressed component is outside of the popup.
		if (!isComponentInsidePopup(thePressedComponent))
		{
			hidePopup();
			//Consume event if it was in the value display panel or in the
			//popup button.  In these cases the press on the panel or button was
			//used to hide the popup, not show it again.
			if (thePressedComponent == POPUP_BUTTON ||
				thePressedComponent.getParent() == SELECTED_VALUE_PANEL)
			{
				theEvent.consume();
			}
		}
	}

	protected void notifyListeners()
	{
		ActionEvent theEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
		int theListenerCount = ACTION_LISTENER_LIST.size();
		// The count is read once, so listeners added during notification are not called in this
		// pass.
		for (int ii = 0; ii < theListenerCount; ++ii)
			((ActionListener)ACTION_LISTENER_LIST.elementAt(ii)).actionPerformed(theEvent);
	}

	protected abstract void performPopupDownNavigation();
	protected abstract void performPopupValueSelection();
	//---------------------------------------------------------------
	//Private Methods.

	private void addKeyboardActions()
	{
		AbstractAction theAction = null;
		String theActionName = null;
		int theKeyCode = 0;

		//If combo box popup should be displayed on pressing Enter key, add a binding to
		//the Enter key.
		if (isDisplayedWithEnterKey())
		{
			theAction = new EnterKeyAction();
			theActionName = "handleEnterKey";
			theKeyCode = KeyEvent.VK_ENTER;
			KeyboardActionUtility.addFocusedKeyboardAction(SELECTED_VALUE_PANEL,
				theActionName, theKeyCode, theAction);
		}

		//Down Key Action.
		theAction = new DownKeyAction();
		theActionName = "handleDownKey";
		theKeyCode = KeyEvent.VK_DOWN;
		KeyboardActionUtility.addFocusedKeyboardAction(SELECTED_VALUE_PANEL,
			theActionName, theKeyCode, theAction);

		//Hide Popup action.
		theAction = new HidePopupAction();
		KeyboardActionUtility.addFocusedKeyboardAction(SELECTED_VALUE_PANEL,
			ESCAPE_ACTION_NAME, ESCAPE_KEYSTROKE, theAction);
		// Bound now but disabled until showPopup enables it.
		KeyboardActionUtility.disableFocusedKeyboardAction(SELECTED_VALUE_PANEL,
			ESCAPE_KEYSTROKE);
	}

	//Ensures that the value display component has a preferred size.  If
	//one is not set, then set it to the preferred size of the combo
	//box popup button.
	private void configureContents(JComponent theValueDisplayComponent)
	{
		if (!theValueDisplayComponent.isPreferredSizeSet())
			theValueDisplayComponent.setPreferredSize(POPUP_BUTTON.getPreferredSize());
	}

	private JButton createPopupButton()
	{
		JButton theButton = PlafPainter.getPlafPainter().buildComboPopupButton();
		theButton.addMouseListener(MOUSE_LISTENER);
		return theButton;
	}

	private void initializeContents()
	{
		Border theBorder = UIManager.getBorder("ComboBox.border");
		//Install the layout manager and borders.
		setLayout(new ComboPopupLayoutManager());
		setBorder(theBorder);

		//Add the components to the combo box.
		add(SELECTED_VALUE_PANEL);
		add(DIVIDER);
		add(POPUP_BUTTON);

		addKeyboardActions();
	}
	//---------------------------------------------------------------
	//Inner Class.
	//Panel holding the value display component.

	public class SelectedValuePanel extends JPanel
	{
		private SelectedValuePanel(JComponent theValueDisplayComponent)
		{
			super(new BorderLayout());
			enableEvents(AWTEvent.FOCUS_EVENT_MASK);
			setOpaque(false);
			add(theValueDisplayComponent);
			theValueDisplayComponent.addMouseListener(MOUSE_LISTENER);
		}

		//---------------------------------------------------------------
		//Protected Methods.

		//Hides the popup on a non-temporary focus loss and repaints the
		//combo box on every focus change.
		protected void processFocusEvent(FocusEvent theEvent)
		{
			// Read before super.processFocusEvent, which may consume or alter the event.
			boolean isFocusLost = (theEvent.getID() == FocusEvent.FOCUS_LOST);
			boolean isTemporary = theEvent.isTemporary();
			super.processFocusEvent(theEvent);
			//Hide the popup on focus lost.
			if (isFocusLost && !isTemporary)
				AbstractComboPopupPanel.this.hidePopup();
			AbstractComboPopupPanel.this.repaint();
		}
		//---------------------------------------------------------------
		//Getters and Setters.

		//Overriding JPanel methods.

		public void setEnabled(boolean isEnabled)
		{
			super.setEnabled(isEnabled);
			// Guards calls made during construction, before the value display component has been
			// added.
			if (getComponentCount() > 0)
			{
				if (isEnabled)
				{
					getComponent(0).removeMouseListener(MOUSE_LISTENER);
					getComponent(0).addMouseListener(MOUSE_LISTENER);
				}
				else
					getComponent(0).removeMouseListener(MOUSE_LISTENER);
			}
		}
	}
	//---------------------------------------------------------------
	//Inner Classes.
	//Keyboard Action Classes.

	private class EnterKeyAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent theEvent)
		{
			if (AbstractComboPopupPanel.this.isPopupVisible())
				AbstractComboPopupPanel.this.performPopupValueSelection();
			else
				AbstractComboPopupPanel.this.showPopup();
		}
	}
	//---------------------------------------------------------------
	//Inner Class.
	//The action bound to the down arrow key.  Shows the popup when it is
	//hidden, otherwise navigates down within it.

	private class DownKeyAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent theEvent)
		{
			if (AbstractComboPopupPanel.this.isPopupVisible())
				AbstractComboPopupPanel.this.performPopupDownNavigation();
			else
				AbstractComboPopupPanel.this.showPopup();
		}
	}
	//---------------------------------------------------------------
	//Inner Classes.
	//Listener Classes.
	//Classes that handle mouse events.

	private class MouseActionListener extends MouseAdapter
	{
		public void mousePressed(MouseEvent theEvent)
		{
			//Toggle the popup display if the event occurred on the combo box.
			AbstractComboPopupPanel.this.togglePopupDisplay();

			//Consume the mouse event so that the default mouse event handling
			//is bypassed.
			theEvent.consume();
		}

		/**
		 * Handles press-drag-release: a release inside the pressed component does nothing, a
		 * release over the popup selects, and any other release hides it.
		 */
		public void mouseReleased(MouseEvent theEvent)
		{
			Component thePressedComponent = (Component)theEvent.getSource();
			Point theReleasePoint = theEvent.getPoint();
			Point thePopupPoint = null;

			//Consume the mouse event so that the default mouse event handling
			//is bypassed.
			theEvent.consume();

			//Validate that the popup is showing.
			if (!isPopupVisible())
				return;

			//Validate that the release should result in a selection.
			//If the release occurred on the pressed component, do nothing.
			if (theReleasePoint.x < 0 || theReleasePoint.y < 0 ||
				theReleasePoint.x >= thePressedComponent.getWidth() ||
				theReleasePoint.y >= thePressedComponent.getHeight())
			{
				//Convert the release mouse point to one that represents its
				//position on the popup component.
				thePopupPoint = SwingUtilities.convertPoint(thePressedComponent,
					theReleasePoint, POPUP_COMPONENT);

				//If the mouse release occurred on the popup component, select
				//the pressed value. Otherwise, just hide the popup.
				if (thePopupPoint.x >= 0 && thePopupPoint.y >= 0 &&
					thePopupPoint.x < POPUP_COMPONENT.getWidth() &&
					thePopupPoint.y < POPUP_COMPONENT.getHeight())
				{
					performPopupValueSelection();
				}
				else
				{
					hidePopup();
				}
			}
		}
	}
	//***************************************************************
	//Inner Classes.
	//Layout Manager Classes.
	//Lays out the selected value panel, the divider and the popup button.

	private class ComboPopupLayoutManager extends AbstractLayoutManager
	{
		/**
		 * Fixed button width in pixels, used by both the preferred size and the layout so they
		 * agree.
		 */
		private static final int BUTTON_WIDTH = 17;
		private static final int GAP = 1;

		public Dimension preferredLayoutSize(Container theComboBox)
		{
			Dimension thePreferredSize = SELECTED_VALUE_PANEL.getPreferredSize();
			Insets theInsets = theComboBox.getInsets();

			//Add the fixed button width and the gap in.
			thePreferredSize.width += theInsets.left + theInsets.right + BUTTON_WIDTH + GAP;
			thePreferredSize.height += theInsets.top + theInsets.bottom;

			if (DIVIDER.isVisible())
				thePreferredSize.width += DIVIDER.getPreferredSize().width + GAP;

			return thePreferredSize;
		}

		public void layoutContainer(Container theComboBox)
		{
			Dimension thePreferredSize = null;
			Insets theInsets = theComboBox.getInsets();
			int theWidth = theComboBox.getWidth();
			int theHeight = theComboBox.getHeight();
			int theAvailableHeight = theHeight - (theInsets.top + theInsets.bottom);

			int thePreferredWidth = 0;
			int theXPos = 0;

			// Lays out right to left: the button first, then the divider, and the value panel
			// takes what is left.
			theXPos = theWidth - (theInsets.right + BUTTON_WIDTH);

			POPUP_BUTTON.setBounds(theXPos, theInsets.top,
				BUTTON_WIDTH, theAvailableHeight);

			if (DIVIDER.isVisible())
			{
				thePreferredWidth = DIVIDER.getPreferredSize().width;
				theXPos -= (thePreferredWidth + GAP);

				DIVIDER.setBounds(theXPos, theInsets.top,
					thePreferredWidth, theAvailableHeight);
			}

			// The value panel ends GAP pixels before the divider, or before the button when the
			// divider is hidden.
			SELECTED_VALUE_PANEL.setBounds(theInsets.left, theInsets.top,
				theXPos - GAP, theAvailableHeight);
		}
	}
}
