package priritec.gui.utility;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JDialog;

// ====================================================================
/**
 *  A WindowUtility is a static function-only class used to perform
 *  window-related functions.
 */
public class WindowUtility {

    /**
     * This private constructor blocks instantiation, since the class holds only static methods.
     */
    private WindowUtility() { }

    // ---------------------------------------------
    // PRIVATE CLASS VARIABLES ---------------------
    // ---------------------------------------------
    private static final int PREFERRED_SCREEN_MARGIN = 20;

    /**
     * MINIMUM_SCREEN_MARGIN is the fallback offset when a window cannot fit.
     * PREFERRED_SCREEN_MARGIN is the gap kept from the edges when the window does fit.
     */
    private static final int MINIMUM_SCREEN_MARGIN = 4;

    // ---------------------------------------------
    // PUBLIC METHODS ------------------------------
    // ---------------------------------------------

    /**
     * Compute, but do not set, the new location for the specified window.
     * The window is centered horizontally and placed somewhat above the
     * vertical center; a window larger than the screen is placed at the
     * minimum margin.
     *
     * @param    theWindow the window to position
     *
     * @return   the new location (Point) for the window
     */
    public static Point computeNewWindowLocation(Window theWindow) {

        Dimension theWindowSize = theWindow.getSize();
        // Only the default screen size is used, so multi-screen placement is relative to that
        // area.
        Dimension theScreenSize = Toolkit.getDefaultToolkit().getScreenSize();

        int theXLocation = 0;
        int theYLocation = 0;

        // ----------------------------------- //

        if (theWindowSize.width > theScreenSize.width) {
            theXLocation = MINIMUM_SCREEN_MARGIN;
        } else {
            theXLocation = (theScreenSize.width - theWindowSize.width) / 2;
        }

        if (theWindowSize.height > theScreenSize.height) {
            theYLocation = MINIMUM_SCREEN_MARGIN;
        } else {
            // Dividing by 2.8 instead of 2 places the window above centre. For example, a screen
            // 1000 high and a window 300 high gives round(700 / 2.8) = 250, against 350 for true
            // centring.
            theYLocation =
                Math.round((theScreenSize.height - theWindowSize.height) / 2.8f);
        }

        return new Point(theXLocation, theYLocation);
    }

    /**
     * Compute, but do not set, the new location for the specified window.
     * The point will be centered horizontally, and in the specified
     * Positive Y-coordinate or the Negative Y-coordinate of the bottom half
     * of the screen.
     *
     * @param    theWindow the window to position
     * @param    theYOffset the distance from an edge (Y = 0 or Y = screen
     *           height); positive values are for the top half of the screen;
     *           negative values are for the bottom half of the screen
     *
     * @return   the new location (Point) for the window
     */
    public static Point computeNewWindowLocation(
        Window theWindow,
        int theYOffset) {

        Dimension theWindowSize = theWindow.getSize();
        Dimension theScreenSize = Toolkit.getDefaultToolkit().getScreenSize();

        int theXLocation = 0;
        int theYLocation = 0;

        // ----------------------------------- //

        if (theWindowSize.width > theScreenSize.width) {
            theXLocation = MINIMUM_SCREEN_MARGIN;
        } else {
            theXLocation = (theScreenSize.width - theWindowSize.width) / 2;
        }

        // A zero offset falls into the else branch, so the window's bottom edge lies exactly on
        // the screen bottom. A negative offset lifts it by that amount; for example, screen 1000,
        // window 300 and offset -50 give y = 650.
        if (theYOffset > 0) {
            theYLocation = theYOffset;
        } else {
            theYLocation =
                    theScreenSize.height - theWindowSize.height + theYOffset;
        }

        return new Point(theXLocation, theYLocation);
    }

    /**
     * Compute, but do not set, the new location of the specified child window,
     * such that the child is visible and overlapping the parent window. A
     * <code>null</code> parent window is allowed, and will result in the
     * new location being located basically as a new location for the child
     * window in typical Windows screen location. A parent window that is
     * minimized, will be treated in the same manner as if it were
     * <code>null</code>.
     *
     * @param theParentWindow the parent (or anchor) window over which
     *        the child is to be palced
     * @param theChildWindow the window whose location is to be created,
     *        and whose states is computed, for example, its size
     *
     * @return a new location, that is, a new Point, for the child window
     */
    public static Point computeNewWindowLocation(
        Window theParentWindow,
        Window theChildWindow) {

        Dimension theParentSize = null;
        Dimension theChildSize = null;
        Dimension theScreenSize = null; // not really a window size

        Point theParentLocation = null;
        Point theParentCenterPoint = null;

        // negative values are alright for comparisons
        // children could be overlapping padding to screen, too
        int theXLoc = 0;
        int theYLoc = 0;

        int theScreenOverflow = 0;

        // ------------------------------------------- //

        if (theParentWindow == null) {
            // With no parent, the child is placed by screen size alone.
            return computeNewWindowLocation(theChildWindow);
        }

        if (theParentWindow instanceof Frame) {
            if (((Frame) theParentWindow).getState() == Frame.ICONIFIED) {
                // An iconified frame's location and size do not describe a visible area, so it is
                // treated like a null parent.
                return computeNewWindowLocation(theChildWindow);
            }
        }

        theParentLocation = theParentWindow.getLocation();

        theParentSize = theParentWindow.getSize();
        theChildSize = theChildWindow.getSize();
        theScreenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // set the horizontal position for the dialog

        theParentCenterPoint = new Point(
            theParentLocation.x + theParentSize.width / 2,
            theParentLocation.y + theParentSize.height / 2);

        // Child centre aligned with parent centre. For example, a parent centre x of 500 and child
        // width 200 give x = 400.
        theXLoc = theParentCenterPoint.x - theChildSize.width / 2;

        if (theXLoc < MINIMUM_SCREEN_MARGIN) {
            theXLoc = MINIMUM_SCREEN_MARGIN;

        } else {
            theScreenOverflow = theXLoc + theChildSize.width - theScreenSize.
                width;

            if (theScreenOverflow > 0) {
                // This shifts the child left until its right edge sits the minimum margin inside
                // the screen. For example, x 900, width 200 and screen 1000 give overflow 100 and
                // x = 896. The result can fall below the margin when the child is wider than the
                // screen.
                theXLoc = theXLoc - (theScreenOverflow + MINIMUM_SCREEN_MARGIN);
            }
        } // end if-else x-coordinate is less than margin

        // set the vertical position for the dialog
        if (theParentSize.height > (theChildSize.height * 2)) {
            // When the parent is big, line up the dialog ~1/4 the way down
            theYLoc = theParentLocation.y + (theParentSize.height / 4);
        } else {
            // For a small parent, the child is centred vertically on the parent's centre.
            theYLoc = theParentCenterPoint.y - theChildSize.height / 2;
        }

        if (theYLoc < MINIMUM_SCREEN_MARGIN) {
            theYLoc = MINIMUM_SCREEN_MARGIN;

        } else {
            theScreenOverflow = theYLoc + theChildSize.height - theScreenSize.
                height;

            if (theScreenOverflow > 0) {
                // The same bottom-edge pull-back is applied as for x, and the result can again go
                // above the margin for a very tall child.
                theYLoc = theYLoc - (theScreenOverflow + MINIMUM_SCREEN_MARGIN);
            }
        } // end if-else y-coordinate is less than margin

        return new Point(theXLoc, theYLoc);
    }

    /**
     * Determine if the specified window is currently displaying a Modal Dialog
     * Box. Only ONE Modal Dialog Box can be displayed within a given Window
     * at a time.
     *
     * @param    theWindow the window in question
     *
     * @return   the Modal Dialog Box being display, or <code>null</code> if
     *           no modal dialog is currently visible within this window; this
     *           method does not do any tests to verify the the dialog would
     *           actually block access to the parent window, which would not
     *           be the case if the dialog were before some other dialogs,
     *           such that it wasn't top-most
     */
    public static JDialog getDisplayedChildModalDialog(Window theWindow) {
        Window[] theWindowList = theWindow.getOwnedWindows();

        JDialog theDialog = null;

        // ----------------------------------- //

        for (int ii = 0; ii < theWindowList.length; ii = ii + 1) {
            if (theWindowList[ii].isShowing()) {
                // Only JDialog instances count; a modal java.awt.Dialog that is not a JDialog is
                // ignored.
                if (JDialog.class.isInstance(theWindowList[ii])) {
                    // The first showing modal dialog in getOwnedWindows order is returned, and
                    // later ones are not examined.
                    if (((JDialog) (theWindowList[ii])).isModal()) {
                        theDialog = (JDialog) (theWindowList[ii]);
                        break;
                    } // end if-this dialog is a modal dialog
                } // end if-this "owned" window is a dialog
            }
        }

        return theDialog;
    }

    /**
     * Determine if the specified window is currently displaying a Modal Dialog
     * Box. Only ONE Modal Dialog Box can be displayed within a given Window
     * at a time.
     *
     * @param    theWindow the window in question
     *
     * @return   <code>true</code> if a Modal Dialog is being displayed
     *           within the specified window; <code>false</code> otherwise
     */
    public static boolean isWindowDisplayingModalDialog(Window theWindow) {

        if (WindowUtility.getDisplayedChildModalDialog(theWindow) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Try to move the window, so that it is completely visible
     * on the screen.
     *
     * @param theWindow the window to reposition (if necessary)
     * @return true if the window is moved; false if no move is done
     */
    public static boolean moveWindowOntoScreen(Window theWindow) {
        
        Dimension theScreenSize = Toolkit.getDefaultToolkit().getScreenSize();

        int theWindowX = theWindow.getX();
        int theWindowY = theWindow.getY();

        int theWindowWidth = theWindow.getWidth();
        int theWindowHeight = theWindow.getHeight();

        boolean isMoved = false;
        
        // ---------------------------------------- //

        if (theWindowWidth > theScreenSize.width) {
            theWindowX = MINIMUM_SCREEN_MARGIN;
            isMoved = true;
        } else if (theWindowX <= PREFERRED_SCREEN_MARGIN) {
            theWindowX = PREFERRED_SCREEN_MARGIN;
            isMoved = true;
        } else if ((theWindowX + theWindowWidth) >
            (theScreenSize.width - PREFERRED_SCREEN_MARGIN)) {
            // This makes the right edge sit PREFERRED_SCREEN_MARGIN inside the screen. For
            // example, x 900, width 200 and screen 1000 give 900 - 100 - 20 = 780.
            theWindowX = theWindowX 
                - ((theWindowX + theWindowWidth) - theScreenSize.width) 
                - PREFERRED_SCREEN_MARGIN;
            isMoved = true;
        }

        // ensure at least a minimum margin between title bar and top of screen
        if (theWindowHeight > theScreenSize.height) {
            theWindowY = MINIMUM_SCREEN_MARGIN;
            isMoved = true;
        } else if (theWindowY <= PREFERRED_SCREEN_MARGIN) {
            theWindowY = PREFERRED_SCREEN_MARGIN;
            isMoved = true;
        } else if((theWindowY + theWindowHeight) > 
            theScreenSize.height - PREFERRED_SCREEN_MARGIN) {
            // The same calculation as for x, with the bottom edge ending the preferred margin
            // above the screen bottom.
            theWindowY = theWindowY 
                - ((theWindowY + theWindowHeight) - theScreenSize.height) 
                - PREFERRED_SCREEN_MARGIN;
            isMoved = true;
        }

        // setLocation is called only when a branch changed a coordinate, and the return value
        // reports exactly that.
        if (isMoved) {
            theWindow.setLocation(theWindowX, theWindowY);
        }
        
        return isMoved;
    }

    /**
     * Set the new location for the specified window. The window is centered
     * horizontally and placed somewhat above the vertical center; a window
     * larger than the screen is placed at the minimum margin.
     *
     * @param    theWindow the window to position
     */
    public static void setNewWindowLocation(Window theWindow) {

        Dimension theScreenSize = Toolkit.getDefaultToolkit().getScreenSize();

        int theWindowWidth = theWindow.getWidth();
        int theWindowHeight = theWindow.getHeight();

        int theXLocation = 0;
        int theYLocation = 0;

        // ----------------------------------- //

        if (theWindowWidth > theScreenSize.width) {
            theXLocation = MINIMUM_SCREEN_MARGIN;
        } else {
            theXLocation = (theScreenSize.width - theWindowWidth) / 2;
        }

        if (theWindowHeight > theScreenSize.height) {
            theYLocation = MINIMUM_SCREEN_MARGIN;
        } else {
            // The same 2.8 divisor as computeNewWindowLocation(Window), so computed and applied
            // positions agree.
            theYLocation =
                Math.round((theScreenSize.height - theWindowHeight) / 2.8f);
        }

        theWindow.setLocation(theXLocation, theYLocation);
    }

    /**
     * Set the new location for the specified window.
     * The point will be centered horizontally, and in the specified
     * Positive Y-coordinate or the Negative Y-coordinate of the bottom half
     * of the screen.
     *
     * @param    theWindow the window to position
     * @param    theYOffset the distance from an edge (Y = 0 or Y = screen
     *           height); positive values are for the top half of the screen;
     *           negative values are for the bottom half of the screen
     */
    public static void setNewWindowLocation(Window theWindow,
        int theYOffset) {

        Dimension theScreenSize = Toolkit.getDefaultToolkit().getScreenSize();

        int theWindowWidth = theWindow.getWidth();
        int theWindowHeight = theWindow.getHeight();

        int theXLocation = 0;
        int theYLocation = 0;

        // ----------------------------------- //

        if (theWindowWidth > theScreenSize.width) {
            theXLocation = MINIMUM_SCREEN_MARGIN;
        } else {
            theXLocation = (theScreenSize.width - theWindowWidth) / 2;
        }

        // Zero or negative offsets measure up from the screen bottom, matching
        // computeNewWindowLocation(Window, int).
        if (theYOffset > 0) {
            theYLocation = theYOffset;
        } else {
            theYLocation =
                theScreenSize.height - theWindowHeight + theYOffset;
        }

        theWindow.setLocation(theXLocation, theYLocation);
    }

    /**
     * This method sets the location of the specified child window, such that
     * the child is visible and overlapping the parent window. A
     * <code>null</code> or hidden parent window is allowed, and will result
     * in the new location being located basically as a new location for the
     * child window in typical Windows screen location. A parent window that
     * is minimized, will be treated in the same manner as if it were
     * <code>null</code>.
     *
     * @param theParentWindow the parent (or anchor) window over which
     *        the child is to be palced
     * @param theChildWindow the window whose location is to be created,
     *        and whose states is computed, for example, its size
     *
     * @see #setNewWindowLocation(Window)
     */
    public static void setNewWindowLocation(
            Window theParentWindow,
            Window theChildWindow) {

        Dimension theScreenSize = null;

        int theParentWidth = 0;
        int theParentHeight = 0;

        int theChildWidth = 0;
        int theChildHeight = 0;

        int theParentX = 0;
        int theParentY = 0;
        int theParentCenterX = 0;
        int theParentCenterY = 0;

        // negative values are alright for comparisons
        // children could be overlapping padding to screen, too
        int theXLoc = 0;
        int theYLoc = 0;

        int theScreenOverflow = 0;

        // -------------------------------------------- //

        if ((theParentWindow == null) || !theParentWindow.isShowing()) {
            WindowUtility.setNewWindowLocation(theChildWindow);
            return;
        }

        if (theParentWindow instanceof Frame) {
            if (((Frame) theParentWindow).getState() == Frame.ICONIFIED) {
                WindowUtility.setNewWindowLocation(theChildWindow);
                return;
            }
        }

        theScreenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // get the width and height of the parent window
        theParentWidth = theParentWindow.getWidth();
        theParentHeight = theParentWindow.getHeight();

        // get the width and height of this dialog box
        theChildWidth = theChildWindow.getWidth();
        theChildHeight = theChildWindow.getHeight();

        // get the x and y coordinates of the upper left corner of the parent
        // window relative to the upper left corner of the screen.
        theParentX = theParentWindow.getX();
        theParentY = theParentWindow.getY();

        // compute the center of the Parent Window, so it can be matched up
        // with the center of the Child Window
        theParentCenterX = theParentX + (theParentWidth / 2);
        theParentCenterY = theParentY + (theParentHeight / 2);

        // set the horizontal position for the dialog
        theXLoc = theParentCenterX - (theChildWidth / 2);

        if (theXLoc < MINIMUM_SCREEN_MARGIN) {
            theXLoc = MINIMUM_SCREEN_MARGIN;

        } else {
            theScreenOverflow = theXLoc + theChildWidth - theScreenSize.width;

            if (theScreenOverflow > 0) {
                theXLoc -= theScreenOverflow + MINIMUM_SCREEN_MARGIN;
            }
        }

        // set the vertical position for the dialog
        if (theParentHeight > (theChildHeight * 2)) {
            // When the parent is big, line up the dialog ~1/4 the way down
            theYLoc = theParentY + (theParentHeight / 4);
        } else {
            theYLoc = theParentCenterY - (theChildHeight / 2);
        }

        if (theYLoc < MINIMUM_SCREEN_MARGIN) {
            theYLoc = MINIMUM_SCREEN_MARGIN;

        } else {
            theScreenOverflow = theYLoc + theChildHeight - theScreenSize.height;

            if (theScreenOverflow > 0) {
                theYLoc -= theScreenOverflow + MINIMUM_SCREEN_MARGIN;
            }
        }

        theChildWindow.setLocation(theXLoc, theYLoc);
    }
}
