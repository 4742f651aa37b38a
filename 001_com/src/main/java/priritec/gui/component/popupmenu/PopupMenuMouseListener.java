package priritec.gui.component.popupmenu;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import priritec.gui.utility.UIUtility;

/**
 * A {@code MouseListener} responsible for displaying a
 * {@code JPopupMenu} when triggered in some manner.
 * The trigger is determined through the {@code MouseEvent.isPopupTrigger}
 * method.
 *
 * @see PopupMenuButton
 */
public class PopupMenuMouseListener extends MouseAdapter
{
    /**
     * If {@code true}, then display the {@code JPopupMenu} even if
     * the {@code MouseEvent.isConsumed} returns {@code true}.
     */
   private final boolean DISPLAYED_FOR_CONSUMED_EVENTS;

    /** The {@code JPopupMenu} that is displayed. */
    private JPopupMenu popupMenu = null;

    /** 
     * This field is only used on platforms that use the popup
     * trigger in the {@code mouseClicked} method.
     */
    private boolean handledInClickEvent = false;
    
    /**
     * Constructs a listener which triggers the {@code JPopupMenu}
     * associated with the {@code JMenu} when either triggered in
     * the mouse pressed event or the mouse clicked event depending
     * on the platform.  The popup menu is displayed only if the
     * pop up trigger happened when the {@code MouseEvent} was not
     * consumed by another listener.
     * <p>
     * If {@code JPopupMenu} display is required even when 
     * {@code MouseEvent.isConsumed} returns {@code true}, then
     * use the constructor which accepts a {@code boolean} with
     * a value of {@code true}.
     * 
     * @param theMenu Popup menu displayed on the pop up trigger
     *                event being triggered.
     */
    public PopupMenuMouseListener(JMenu theMenu)
    {
        // The JMenu's own popup menu is displayed, with consumed events ignored.
        this(theMenu.getPopupMenu(), false);
    }
    
    /**
     * Constructs a listener which triggers the {@code JPopupMenu}
     * when either triggered in the mouse pressed event or the
     * mouse clicked event depending on the platform.  The popup
     * menu is displayed only if the pop up trigger happened when
     * the {@code MouseEvent} was not consumed by another listener.
     * <p>
     * If {@code JPopupMenu} display is required even when 
     * {@code MouseEvent.isConsumed} returns {@code true}, then
     * use the constructor which accepts a {@code boolean} with
     * a value of {@code true}.
     * 
     * @param thePopupMenu Popup menu displayed on the pop up trigger
     *                     event being triggered.
     */
    public PopupMenuMouseListener(JPopupMenu thePopupMenu)
    {
        this(thePopupMenu, false);
    }
    
    /**
     * Constructs a listener which triggers the {@code JPopupMenu}
     * when either triggered in the mouse pressed event or the
     * mouse clicked event depending on the platform.
     * 
     * @param thePopupMenu Popup menu displayed on the pop up trigger
     *                     event being triggered.
     * 
     * @param isDisplayedForConsumedEvents If {@code true}
     *                                     display the {@code JPopupMenu}
     *                                     when {@code MouseEvent.isConsumed}
     *                                     returns {@code true}.
     */
    public PopupMenuMouseListener(JPopupMenu thePopupMenu,
                                  boolean isDisplayedForConsumedEvents)
    {
        DISPLAYED_FOR_CONSUMED_EVENTS = isDisplayedForConsumedEvents;
        popupMenu = thePopupMenu;
    }

    /** Adds an instance of this listener to the {@code Component}. */
    public static PopupMenuMouseListener addToComponent(Component theComponent,
                                                        JPopupMenu thePopupMenu)
    {
        PopupMenuMouseListener thePopupListener = new PopupMenuMouseListener(thePopupMenu);

        theComponent.addMouseListener(thePopupListener);
        return thePopupListener;
    }
    
    /**
     * Displays the {@code JPopupMenu} using the {@code MouseEvent}
     * to determine the {@code Component} on which to display the
     * {@code JPopupMenu} and the location at which to display it.
     */
    public static void displayPopupMenu(JPopupMenu theMenu,
                                        MouseEvent theEvent)
    {
        Component theClickedComponent = null;
        Point theShowPoint = null;
        
        theClickedComponent = (Component)theEvent.getSource();
        theShowPoint = getPopupLocation(theMenu, theEvent);
        theMenu.show(theClickedComponent, theShowPoint.x, theShowPoint.y);            
    }

    /**
     * For platforms which trigger with the mouse clicked event,
     * the {@code JPopupMenu} is possibly displayed when triggered
     * by this event.
     */
    @Override
    public void mouseClicked(MouseEvent theEvent)
    {
        // True only when the preceding release was a popup trigger, so the click shows the menu
        // without checking isPopupTrigger again.
        if (isHandledInClickEvent())
        {
            handleMouseEvent(theEvent, true);
        }
    }

    /**
     * For platforms which trigger with the mouse pressed event,
     * the {@code JPopupMenu} is possibly displayed when triggered
     * by this event.
     */
    @Override
    public void mousePressed(MouseEvent theEvent)
    {
        handleMouseEvent(theEvent, false);
    }
    
    /**
     * For platforms which trigger with the mouse released event,
     * this method stores that the clicked event should be handled
     * when the clicked event occurs.  The platform is known to 
     * trigger on release by the {@code MouseEvent}
     * triggering the pop up menu according to the
     * {@code MouseEvent.isPopupTrigger} method.
     */
    @Override
    public void mouseReleased(MouseEvent theEvent)
    {        
        // Every release resets the flag, so a trigger release only affects the click that directly
        // follows it.
        if (theEvent.isPopupTrigger()
            && (DISPLAYED_FOR_CONSUMED_EVENTS || !theEvent.isConsumed()))
        {
            setHandledInClickEvent(true);
            // Consumed so other listeners do not also act on the trigger release.
            theEvent.consume();
        }
        else
        {
            setHandledInClickEvent(false);
        }
    }
    
    /** Returns the {@code JPopupMenu} to be displayed. */
    protected JPopupMenu getPopupMenu()
    {
        return popupMenu;
    }

    /**
     * If the {@code MouseEvent} can display the {@code JPopupMenu}
     * through platform specific logic, then it is displayed.
     * 
     * @param theEvent the {@code MouseEvent} possibly triggering
     *                 the {@code JPopupMenu} to be displayed
     *                    
     * @param isDisplayedRegardless If {@code true} display the
     *                              {@code JPopupMenu}; if false
     *                              display the {@code JPopupMenu}
     *                              only when the event is a popup
     *                              trigger and is either not consumed
     *                              or consumed events are accepted.
     */
    protected void handleMouseEvent(MouseEvent theEvent,
                                    boolean isDisplayedRegardless)
    {
        // The click path skips the trigger and consumed checks because mouseReleased already made
        // them.
        if (isDisplayedRegardless
            || 
            (theEvent.isPopupTrigger()
             && (DISPLAYED_FOR_CONSUMED_EVENTS || !theEvent.isConsumed())))
        {
            displayPopupMenu(getPopupMenu(), theEvent);
            theEvent.consume();
        }
    }

    /**
     * Computes the location of the {@code JPopupMenu} by shifting its
     * anchor point relative to the mouse location.
     * 
     * @see UIUtility#computePopupLocation(JPopupMenu, MouseEvent, int, int)
     */
    private static Point getPopupLocation(JPopupMenu theMenu,
                                          MouseEvent theEvent)
    {
        // Offset the popup location relative to the trigger point.
        final int theXOffset = 10 - theMenu.getPreferredSize().width;
        // The x offset subtracts the menu's preferred width, so the menu opens mostly to the left
        // of the pointer: a 100-wide menu gives an offset of 10 - 100 = -90.
        final int theYOffset = -10;        

        return UIUtility.computePopupLocation(theMenu, theEvent,
                                              theXOffset, theYOffset);
    }            

    private boolean isHandledInClickEvent()
    {
        return handledInClickEvent;
    }
    
    private void setHandledInClickEvent(boolean isHandled)
    {
        handledInClickEvent = isHandled;
    }
}
