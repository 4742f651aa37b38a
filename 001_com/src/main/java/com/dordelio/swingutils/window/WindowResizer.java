package com.dordelio.swingutils.window;

import com.dordelio.swingutils.event.EventListenerUtils;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JComponent;

/**
 * Utility class for resizing windows to make sure their size is at least their
 * preferred size.
 */
public class WindowResizer
{

    /**
     * Enum for specifying how to enlarge a window that needs resizing.
     * 
     */
    public enum ResizeAction
    {
        MAKE_WIDER,
        MAKE_TALLER,
        MAKE_WIDER_AND_TALLER
    }

    private boolean _recenterOnOwner = false;

    private ResizeAction _resizeAction;

    /**
     * Constructor.
     * 
     * @param resizeAction specifies which dimensions may be enlarged to allow
     *            the window to reach its preferred size
     * @param recenterOnOwner specifies whether the window should be centered on
     *            its owner window after it has been resized
     */
    public WindowResizer(ResizeAction resizeAction, boolean recenterOnOwner)
    {
        _resizeAction = resizeAction;
        _recenterOnOwner = recenterOnOwner;
    }

    /**
     * Constructor for a resizer that does not recenter the window on its owner.
     * 
     * @param resizeAction specifies which dimensions may be enlarged to allow
     *            the window to reach its preferred size
     */
    public WindowResizer(ResizeAction resizeAction)
    {
        this(resizeAction, false);
    }

    /**
     * Enlarges the specified window in the dimensions allowed by the resize
     * action so that it is at least as large as its preferred size.
     * 
     * @param window the window to check
     */
    public void resize(Window window)
    {
        // getSize returns a new Dimension, so widening it below does not move the window until
        // setSize is called.
        Dimension size = window.getSize();
        Dimension preferredSize = window.getPreferredSize();

        boolean sizeChanged = false;

        // MAKE_WIDER and MAKE_WIDER_AND_TALLER both pass this test; only MAKE_TALLER leaves the
        // width alone.
        if (_resizeAction != ResizeAction.MAKE_TALLER)
        {
            if (size.width < preferredSize.width)
            {
                size.width = preferredSize.width;

                sizeChanged = true;
            }
        }

        // MAKE_TALLER and MAKE_WIDER_AND_TALLER both pass this test; a null resize action passes
        // both tests and behaves like MAKE_WIDER_AND_TALLER.
        if (_resizeAction != ResizeAction.MAKE_WIDER)
        {
            if (size.height < preferredSize.height)
            {
                size.height = preferredSize.height;

                sizeChanged = true;
            }
        }

        // Only an enlarged window is resized and recentered, so a window already at its preferred
        // size keeps its position.
        if (sizeChanged)
        {
            window.setSize(size);

            if (_recenterOnOwner)
            {
                // center the window on its owner
                window.setLocationRelativeTo(window.getOwner());
            }
        }
    }

    /**
     * Listen for the specified component's ancestor window to be shown and then
     * perform the resize operation.
     * 
     * @param componentInWindow the component whose parent window we want to
     *            resize
     */
    public void resizeWhenWindowShown(JComponent componentInWindow)
    {
        // The window is looked up when the ancestor is added, not now, because the component may
        // not yet be in a window.
        EventListenerUtils.addAncestorAddedListener(componentInWindow,
                () -> resize(WindowUtils.getParentWindow(componentInWindow)));
    }

}
