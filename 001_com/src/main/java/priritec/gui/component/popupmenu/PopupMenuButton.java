package priritec.gui.component.popupmenu;

import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import priritec.gui.plaf.PlafPainter;
import priritec.gui.utility.KeyboardActionUtility;
import priritec.gui.utility.UIUtility;

/**
 * A JButton which displays a {@code JPopupMenu} when clicked or used
 * with the keyboard.  An icon is automatically added which indicates
 * that a {@code JPopupMenu} can be displayed.  The location of the
 * displayed {@code JPopupMenu} is shifted when needed to keep it
 * within the screen boundary.
 */
public class PopupMenuButton extends JButton
{
    /**
     * Action bound to the Down key, and to Enter when requested, so the keyboard opens the menu
     * the same way a click does; showPopup ignores the request while the menu is already visible.
     */
    public class ShowPopupAction extends AbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent theEvent)
        {
            showPopup();
        }
    }

    /**
     * If the {@code JPopupMenu} is not already displayed, then the
     * focus is cleared and the {@code JPopupMenu} is displayed.
     */    
    private class MouseActionListener extends MouseAdapter
    {
        /**
         * One listener instance is reused for every press; it removes itself after each dispatch,
         * so it is never registered twice at once.
         */
        private final ShowPopupListener SHOW_POPUP_LISTENER = new ShowPopupListener();
        
        @Override
        public void mousePressed(MouseEvent theEvent)
        {
            // A press while the menu is open does nothing here, which leaves the menu's own
            // handling to close it instead of reopening it.
            if (!POPUP_MENU.isVisible())
            {
                // Focus is cleared before the menu appears, so that CheckFocusListener can later
                // tell whether a menu item took focus or the focus was left on the root pane.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();

                // Post a fake mouse moved event; the popup menu is
                //  shown when that event is dispatched.
                spawnMouseMotionEvent(SHOW_POPUP_LISTENER);
            }
            
            // Consumed whether or not the menu is shown, so listeners further down the chain do
            // not treat the press as their own.
            theEvent.consume();
        }
    }

    /**
     * Runs once per posted event: it unregisters itself first, so a later real mouse move over the
     * button cannot open the menu again.
     */
    private class ShowPopupListener extends MouseMotionAdapter
    {
        @Override
        public void mouseMoved(MouseEvent theEvent)
        {        
            ((PopupMenuButton)theEvent.getSource()).removeMouseMotionListener(this);

            showPopup();
            
            theEvent.consume();
        }
    }

    /**
     * Keeps the button's selected state matching the menu's visibility, and returns focus to the
     * button after the menu closes.
     */
    private class PopupActionListener implements PopupMenuListener        
    {
        private final CheckFocusListener CHECK_FOCUS_LISTENER = new CheckFocusListener();
        
        @Override
        public void popupMenuCanceled(PopupMenuEvent theEvent) {};
        
        /**
         * Deselects the button and afterwards checks whether the focus
         * should be given back to the button.
         */
        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent theEvent)
        {
            // Deselected before the focus check is queued, so the button is no longer shown as
            // pressed by the time focus may return to it.
            setSelected(false);

            // Post a fake mouse moved event in order to check whether
            //  the focus should be given to this button.
            spawnMouseMotionEvent(CHECK_FOCUS_LISTENER);
        }

        /** Selects the button while the popup menu is displayed. */
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent theEvent)
        {
            setSelected(true);
        }
    }

    /**
     * Runs once after the menu hides. It is queued as an event, so it sees the focus owner only
     * after focus changes caused by the closing menu have been handled.
     */
    private class CheckFocusListener extends MouseMotionAdapter
    {
        @Override
        public void mouseMoved(MouseEvent theEvent)
        {
            // Unregistering comes next so that a real mouse move cannot repeat the focus check.
            FocusManager theFocusManager = FocusManager.getCurrentManager();
            
            ((PopupMenuButton)theEvent.getSource()).removeMouseMotionListener(this);

            // If the focus is still on the top level container and not another
            //  component (such as a clicked menu item), then give focus to this button.
            if (theFocusManager.getFocusOwner() instanceof JRootPane)
            {
                requestFocusInWindow();
            }
            
            theEvent.consume();
        }
    }

    /** The icon indicating that the JButton displays a popup menu. */
    private static final Icon BUTTON_ICON
                                  = PlafPainter.getPlafPainter().buildButtonDownArrowIcon();

    /** The menu displayed by this button. */
    private final JPopupMenu POPUP_MENU;

    /**
     * Constructs a {@code PopupMenuButton} with a button label and the
     * minimal amount of keyboard interface through the down arrow key.
     *
     * @param theButtonText the text displayed on the button.
     */
    public PopupMenuButton(String theButtonText)
    {
        this(theButtonText, new JPopupMenu());
    }
    
    /**
     * Constructs a {@code PopupMenuButton} with a button label and
     * whether the Enter key should trigger the display of the
     * {@code JPopupMenu}.
     *
     * @param theButtonText the text displayed on the button.
     *
     * @param isDisplayedWithEnterKey If {@code true}, then the Enter
     *                                key triggers the display of the
     *                                {@code JPopupMenu}; if {@code false},
     *                                then the Enter key does not trigger
     *                                the display of the {@code JPopupMenu}.
     */
    public PopupMenuButton(String theButtonText, boolean isDisplayedWithEnterKey)
    {
        this(theButtonText, new JPopupMenu(), isDisplayedWithEnterKey);
    }
    
    /**
     * Constructs a {@code PopupMenuButton} with a button label and
     * a {@code JPopupMenu}.
     *
     * @param theButtonText the text displayed on the button.
     *
     * @param thePopupMenu the {@code JPopupMenu} shown when the
     *                     button is clicked on.
     */
    public PopupMenuButton(String theButtonText, JPopupMenu thePopupMenu)
    {
        this(theButtonText, thePopupMenu, false);
    }
    
    /**
     * Constructs a {@code PopupMenuButton} with a button label, a
     * {@code JPopupMenu}, and whether the Enter key should trigger the
     * display of the {@code JPopupMenu}.
     *
     * @param theButtonText the text displayed on the button.
     *
     * @param thePopupMenu the {@code JPopupMenu} shown when the
     *                     button is clicked on.
     *
     * @param isDisplayedWithEnterKey If {@code true}, then the Enter
     *                                key triggers the display of the
     *                                {@code JPopupMenu}; if {@code false},
     *                                then the Enter key does not trigger
     *                                the display of the {@code JPopupMenu}.
     */
    public PopupMenuButton(String theButtonText, JPopupMenu thePopupMenu, boolean isDisplayedWithEnterKey)
    {
        // The down-arrow icon is shared by all instances because BUTTON_ICON is static.
        super(theButtonText, BUTTON_ICON);
        
        POPUP_MENU = thePopupMenu;
        // The listener is added to the given menu, so a menu shared by several buttons notifies
        // each of them.
        POPUP_MENU.addPopupMenuListener(new PopupActionListener());
        
        initializeContents(isDisplayedWithEnterKey);

        PlafPainter.getPlafPainter().customizeComponent(this);
    }
     
    /**
     * Adds the {@code Action} to the {@code JPopupMenu} as a {@code JMenuItem}.
     * The text of the {@code JMenuItem} is the {@code toString} value of the
     * {@code Action}.
     *
     * @param theMenuItemAction the {@code Action} for the {@code JMenuItem}
     */
    public void addPopupMenuItem(Action theMenuItemAction)
    {
        // The menu item text is the Action's toString, not its NAME property.
        addPopupMenuItem(theMenuItemAction, theMenuItemAction.toString());
    }

    /**
     * Adds the {@code Action} to the {@code JPopupMenu} as a {@code JMenuItem}.
     * The text of the {@code JMenuItem} has the specified value.
     *
     * @param theMenuItemAction the {@code Action} for the {@code JMenuItem}
     *
     * @param theMenuItemText the label displayed on the {@code JMenuItem}
     */
    public void addPopupMenuItem(Action theMenuItemAction, String theMenuItemText)
    {
        JMenuItem theMenuItem = new JMenuItem(theMenuItemAction);
        
        // Set after construction so the given text replaces the name taken from the Action.
        theMenuItem.setText(theMenuItemText);
        POPUP_MENU.add(theMenuItem);
    }

    /**
     * Adds a {@code JMenuItem} to the {@code JPopupMenu} menu.
     *
     * @param theMenuItem the menu item
     */
    public void addPopupMenuItem(JMenuItem theMenuItem)
    {
        POPUP_MENU.add(theMenuItem);
    }

    /** Adds a separator to the {@code JPopupMenu} menu. */
    public void addPopupMenuSeparator()
    {
        POPUP_MENU.addSeparator();
    }
    
    /**
     * Returns {@code true} if the {@code JPopupMenu} associated
     * with this button is visible. Returns {@code false} otherwise.
     *
     * @return {@code true} if the {@code JPopupMenu} is visible,
     *         {@code false} otherwise
     */
    public boolean isPopupVisible()
    {
        return POPUP_MENU.isVisible();
    }

    /**
     * Hides the {@code JPopupMenu} if it is currently visible.
     * If the {@code JPopupMenu} is not visible, no action is taken.
     */
    public void hidePopup()
    {
        if (POPUP_MENU.isVisible())
        {
            POPUP_MENU.setVisible(false);
        }
    }

    /**
     * Displays the popup menu at the proper location if the menu
     * is not already being displayed.
     */
    public void showPopup()
    {            
        // Unused holder; the point is only computed when the menu is about to be shown.
        Point thePopupPoint = null;
        
        if (!POPUP_MENU.isVisible())
        {
            thePopupPoint = computePopupDisplayLocation();

            // Coordinates are relative to this button: y equal to the button height places the
            // menu directly below it, and a negative y places it above.
            POPUP_MENU.show(this, thePopupPoint.x, thePopupPoint.y);
        }
    }
        
    /**
     * Displays the popup menu if it is hidden and hides it otherwise.
     */
    private void togglePopupDisplay()
    {        
        // Unused holder; showPopup computes the location itself.
        Point thePopupPoint = null;
        
        if (POPUP_MENU.isVisible())
        {
            hidePopup();
        }
        else
        {
            showPopup();
        }
    }

    /**
     * Computes the location at which to display the menu.  If the menu
     * with its anchor point at the bottom left of the button exceeds
     * the screen dimension, then the screen boundary causes the display
     * to either shift up by displaying the menu above the button or
     * shift to the left.
     */
    protected Point computePopupDisplayLocation()
    {
        // Menu size is read from its current bounds, so before the menu is first shown it may be
        // zero and no shift happens. Example: button at screen x 1800, menu 150 wide, screen 1920:
        // overflow is 1800 + 150 + 5 - 1920 = 35, so x becomes -35.
        final int SCREEN_MARGIN = 5;
        Dimension theScreenSize = UIUtility.getScreenSize();
        Point theScreenPoint = getLocationOnScreen();
        Point thePopupPoint = new Point(0, getHeight());
        int thePopupWidth = POPUP_MENU.getWidth();
        int thePopupHeight = POPUP_MENU.getHeight();
        int theOverflow = 0;
                
        // If the menu would exceed the screen boundary, then properly place the popup menu
        //  by displaying it above the button or shifting it to the left.
        if (theScreenPoint.y + thePopupHeight + SCREEN_MARGIN > theScreenSize.height)
        {
            // The popup is shifted so that it lays above the button.
            thePopupPoint.y = -thePopupHeight;
        }

        // A zero or negative overflow means the menu fits, so x stays 0 and the menu lines up with
        // the button's left edge.
        theOverflow = theScreenPoint.x + thePopupWidth + SCREEN_MARGIN - theScreenSize.width;
        if (theOverflow > 0)
        {
            thePopupPoint.x -= theOverflow;
        }
        
        return thePopupPoint;
    }
    
    /**
     * Adds the keyboard actions which display the popup menu.
     */
    private void addKeyboardActions(boolean isDisplayedWithEnterKey)
    {
        AbstractAction theAction = new ShowPopupAction();
        String theActionName = null;
        int theKeyCode = 0;

        // Enter is bound only on request, because it normally also acts as a button press or a
        // default button key.
        if (isDisplayedWithEnterKey)
        {
            theActionName = "handleEnterKey";
            theKeyCode = KeyEvent.VK_ENTER;
            
            KeyboardActionUtility.addFocusedKeyboardAction(this, theActionName, theKeyCode, theAction);
        }

        theActionName = "handleDownKey";
        theKeyCode = KeyEvent.VK_DOWN;
        
        KeyboardActionUtility.addFocusedKeyboardAction(this, theActionName, theKeyCode, theAction);
    }

    private void initializeContents(boolean isDisplayedWithEnterKey)
    {
        // LEADING puts the text before the icon, so the down-arrow icon follows the label.
        setHorizontalTextPosition(SwingConstants.LEADING);
        addMouseListener(new MouseActionListener());
        addKeyboardActions(isDisplayedWithEnterKey);
    }

    /**
     * Registers the specified {@code MouseMotionListener} on this button,
     * then creates a {@code MouseEvent} of type MOUSE_MOVED and posts it
     * into the {@code EventQueue} so that the listener receives it.
     */
    private void spawnMouseMotionEvent(MouseMotionListener theListener)
    {        
        // The event is posted rather than dispatched directly, so the listener runs after the
        // events already in the queue, such as the press currently being handled.
        MouseEvent theMouseEvent = null;

        // The listener is registered before posting, so it is already attached when the event is
        // dispatched.
        addMouseMotionListener(theListener);

        // Zero time, modifiers and coordinates; the listeners read only the event's source.
        theMouseEvent = new MouseEvent(this, MouseEvent.MOUSE_MOVED, 
                                       0,                      
                                       0,                      
                                       0,                      
                                       0,                      
                                       0,                      
                                       false);
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(theMouseEvent);        
    }
}
