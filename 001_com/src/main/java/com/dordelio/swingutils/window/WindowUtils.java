package com.dordelio.swingutils.window;

import com.dordelio.swingutils.component.KeyStrokeActionHelper;
import com.dordelio.swingutils.event.RunnableAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.util.function.Function;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Utility methods for working with windows.
 */
public class WindowUtils
{

    /**
     * Ensures the specified window is no more than the specified width. This
     * does nothing if the window is already at most the specified width.
     * 
     * @param window the window to resize if necessary
     * @param width the maximum window width
     */
    public static void makeWindowAtMostThisWide(Window window, int width)
    {
        // Each size helper edits a copy of the current size and changes only one dimension,
        // keeping the other as it is.
        Dimension size = window.getSize();

        if (size.width > width)
        {
            size.width = width;

            window.setSize(size);
        }
    }

    /**
     * Ensures the specified window is no more than the specified height. This
     * does nothing if the window is already at most the specified height.
     * 
     * @param window the window to resize if necessary
     * @param height the maximum window height
     */
    public static void makeWindowAtMostThisTall(Window window, int height)
    {
        Dimension size = window.getSize();

        if (size.height > height)
        {
            size.height = height;

            window.setSize(size);
        }
    }

    /**
     * Ensures the specified window is at least the specified width. This does
     * nothing if the window is already at least as wide as the specified width.
     * 
     * @param window the window to resize if necessary
     * @param width the minimum window width
     */
    public static void makeWindowAtLeastThisWide(Window window, int width)
    {
        Dimension size = window.getSize();

        if (size.width < width)
        {
            size.width = width;

            window.setSize(size);
        }
    }

    /**
     * Ensures the specified window is at least the specified height. This does
     * nothing if the window is already at least as tall as the specified
     * height.
     * 
     * @param window the window to resize if necessary
     * @param height the minimum window height
     */
    public static void makeWindowAtLeastThisTall(Window window, int height)
    {
        Dimension size = window.getSize();

        if (size.height < height)
        {
            size.height = height;

            window.setSize(size);
        }
    }

    /**
     * Shows the specified component inside a dialog with an OK button at the
     * bottom.
     * 
     * @param owner the owner of the dialog
     * @param component any component
     * @param buttonFactory factory used to create the button
     */
    public static void showSimpleDialog(Window owner, Component component, Function<Action, JButton> buttonFactory)
    {
        /* Create panel for the OK button. */
        JPanel okPanel = new JPanel(new FlowLayout());
        // The button panel has a black background, which frames the button below the component.
        okPanel.setBackground(Color.black);
        JButton okButton = buttonFactory.apply(new CloseWindowAction());
        okPanel.add(okButton);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(component);
        panel.add(okPanel, BorderLayout.SOUTH);

        // The dialog uses the default modality type, so setVisible below blocks until the dialog
        // is closed.
        JDialog dialog = new JDialog(owner, "geometry", JDialog.DEFAULT_MODALITY_TYPE);
        // Disposing on close frees the dialog, since no reference to it is kept after this method
        // returns.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setContentPane(panel);
        // Pack before centering so the location is computed from the final size.
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    /**
     * Returns the parent window of the event's source component.
     * 
     * @param evt the event whose source is a component
     * @return the parent window of the event's source component or null
     */
    public static Window getParentWindow(ActionEvent evt)
    {
        // Throws ClassCastException if the event source is not a Component.
        return getParentWindow((Component) evt.getSource());
    }

    /**
     * Returns the parent window of the specified component. If the component
     * has no window ancestor but lies in a popup menu, the window of the
     * component that invoked the popup menu is searched instead.
     * 
     * @param component the component whose window is wanted
     * @return the parent window of the specified component or null
     */
    public static Window getParentWindow(Component component)
    {
        Window window = SwingUtilities.getWindowAncestor(component);

        if (window != null)
        {
            // found window; return it
            return window;
        }

        // A popup menu is not inside its invoker's window, so walk from each popup to its invoker
        // until a window is found; nested popups take several steps.
        while (window == null)
        {
            // try to get popup menu if needed
            JPopupMenu popupMenu = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, component);

            if (popupMenu == null)
            {
                // No enclosing popup menu, so there is nowhere else to look and null is returned.
                break;
            }

            // get the component from which the popup menu was invoked
            component = popupMenu.getInvoker();

            // see if we can get its ancestor window
            window = SwingUtilities.getWindowAncestor(component);
        }

        return window;
    }

    /**
     * Utility method used to bring a frame in front of other windows on screen.
     * 
     * @param frame the frame to front
     */
    public static void bringFrameToFront(JFrame frame)
    {
        // Test the ICONIFIED bit alone, since the extended state may also hold maximized bits.
        if ((frame.getExtendedState() & JFrame.ICONIFIED) == JFrame.ICONIFIED)
        {
            // Setting NORMAL also clears any maximized state.
            frame.setExtendedState(JFrame.NORMAL); // restore iconified frame
        }

        frame.setVisible(true);
        frame.toFront();
    }

    /**
     * Packs the specified window, centers it on its owner and shows it.
     * 
     * @param window the window to show
     */
    public static void showWindow(Window window)
    {
        new WindowOpener().pack().centerOnOwner().show(window);
    }

    /**
     * Packs the specified window, ensures that the initial window height is at
     * least as large as the specified minimum height, centers it on its owner
     * and shows it.
     * 
     * @param window the window to show
     * @param minHeight the minimum initial window height
     */
    public static void showWindowWithInitialMinHeight(Window window, int minHeight)
    {
        // The minimum height is applied after packing, so it overrides the packed height only when
        // larger.
        new WindowOpener().pack().setInitialMinimumHeight(minHeight).centerOnOwner().show(window);
    }

    /**
     * Packs the specified window, ensures that the initial window height is no
     * larger than the specified maximum height, centers it on its owner and
     * shows it.
     * 
     * @param window the window to show
     * @param maxHeight the maximum initial window height
     */
    public static void showWindowWithInitialMaxHeight(Window window, int maxHeight)
    {
        new WindowOpener().pack().setInitialMaximumHeight(maxHeight).centerOnOwner().show(window);
    }

    /**
     * Shrinks the first window so that it is at least 40 pixels narrower and
     * shorter than the second window, but no smaller than 10 by 10 pixels.
     * 
     * @param first the window to shrink if necessary
     * @param second the window whose size limits the first window
     */
    public static void makeFirstWindowSmallerThanSecond(Window first, Window second)
    {
        // A second window narrower than 50 gives w below 10, which is then raised to 10; for
        // example widths 300 and 200 give w = min(300, 160) = 160.
        int w = Math.min(first.getWidth(), second.getWidth() - 40);
        int h = Math.min(first.getHeight(), second.getHeight() - 40);
        if (w < 10)
        {
            w = 10;
        }
        if (h < 10)
        {
            h = 10;
        }
        first.setSize(w, h);
    }

    /**
     * Check that current window is no larger than 90% of the screen vertically
     * and if it is, reduce its height.
     * 
     * @param window the window to check and resize height as appropriate
     */
    public static void shortenWindowIfTallerThanScreen(Window window)
    {
        shortenWindowIfTallerThanScreen(window, 0.9f);
    }

    /**
     * Check that current window is no larger than the specified percentage of
     * the screen height and if it is, reduce its height.
     * 
     * @param window the window to check and resize height as appropriate
     * @param pctOfScreenHeight the maximum allowed window height as a fraction
     *            of the screen height
     */
    public static void shortenWindowIfTallerThanScreen(Window window, float pctOfScreenHeight)
    {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension d = toolkit.getScreenSize();

        // With a 1080-pixel screen and 0.9, the limit is round(972.0) = 972 pixels. Only the
        // primary screen size is used.
        int maxSensibleHeight = Math.round(d.height * pctOfScreenHeight);
        if (window.getHeight() > maxSensibleHeight)
        {
            window.setSize(window.getWidth(), maxSensibleHeight);
        }
    }

    /**
     * Check size of window when it is opened and if its too big for the screen,
     * then reduce its height.
     * 
     * @param window the window to check and resize height as appropriate
     */
    public static void shortenWindowIfTallerThanScreenWhenOpened(final Window window)
    {
        // The check waits for windowOpened because the window's final size is known only once it
        // has been shown.
        WindowListener windowListener = new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent evt)
            {
                shortenWindowIfTallerThanScreen(window);
            }
        };
        window.addWindowListener(windowListener);
    }

    /**
     * Check size of window when it is opened and if its too big for the screen,
     * then reduce its height.
     * 
     * @param window the window to check and resize height as appropriate
     * @param pctOfScreenHeight the maximum allowed window height as a fraction
     *            of the screen height
     */
    public static void shortenWindowIfTallerThanScreenWhenOpened(final Window window, final float pctOfScreenHeight)
    {
        WindowListener windowListener = new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent evt)
            {
                shortenWindowIfTallerThanScreen(window, pctOfScreenHeight);
            }
        };
        window.addWindowListener(windowListener);
    }

    /**
     * Close the window when it loses the focus.
     * 
     * @param window the window to close
     */
    public static void closeWindowWhenFocusLost(final Window window)
    {
        WindowFocusListener windowListener = new WindowFocusListener()
        {
            @Override
            public void windowLostFocus(WindowEvent evt)
            {
                // Focus moving to a child window or another application also counts as losing
                // focus and disposes the window.
                window.dispose();
            }

            @Override
            public void windowGainedFocus(WindowEvent evt)
            {
            }
        };
        window.addWindowFocusListener(windowListener);
    }

    /**
     * Install interaction for a dialog which allows the user to close the
     * dialog by pressing the escape key.
     * 
     * @param dialog the dialog to listen to
     */
    public static void installEscapeToCloseInteraction(final JDialog dialog)
    {
        JRootPane rootPane = dialog.getRootPane();
        // whenInFocusedWindow lets Escape close the dialog whatever component inside it has focus.
        new KeyStrokeActionHelper().setComponent(rootPane).whenInFocusedWindow().setUnmodifiedKeyCodeTrigger(KeyEvent.VK_ESCAPE)
                .setActionId("CLOSE_DIALOG").setAction(createCloseDialogAction(dialog)).setUp();
    }

    public static Action createCloseDialogAction(final JDialog dialog)
    {
        return createCloseDialogAction("Close", dialog);
    }

    public static Action createCloseDialogAction(String actionName, final JDialog dialog)
    {
        // Sending WINDOW_CLOSING, rather than calling dispose, runs the dialog's close listeners
        // and default close operation just as the title bar close button does.
        return new RunnableAction(actionName, () -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
    }

    /**
     * This method will enlarge the specified window by packing it if it is
     * smaller than its preferred size.
     * 
     * @param window the window to resize if necessary
     */
    public static void enlargeWindowIfSmallerThanPreferredSize(Window window)
    {
        Dimension size = window.getSize();

        Dimension preferredSize = window.getPreferredSize();

        // Packing resets both dimensions to the preferred size, so a dimension that was larger
        // than preferred also shrinks.
        if ((size.width < preferredSize.width) || (size.height < preferredSize.height))
        {
            window.pack();
        }
    }

}
