/*
 * Turns a left-button press on an axis display into a temporary slider popup. The press opens a
 * SliderWindow centred on the mouse, and the press, later drags and the release are re-sent to its
 * slider, so one continuous gesture drives it. Subclasses record what they need at the press
 * through saveInitialState and react to slider changes through stateChanged. The press, drag and
 * release handlers share the window reference, and drags and releases are forwarded only while the
 * window is visible. Popup triggers go to showPopupMenu instead.
 */
package com.drarator.aurora.ui.plugins.plot.control;

import com.drarator.aurora.ui.plugins.plot.component.AxisDisplay;
import com.drarator.aurora.ui.plugins.plot.component.SliderWindow;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AxisControl implements MouseMotionListener, MouseListener, ChangeListener
{
    public enum Orientation 
    {
        HORIZONTAL,
        VERTICAL
    }
    
    /**
     * The display the mouse events come from; it is used to find the parent frame and to convert
     * the press point to screen coordinates.
     */
    protected AxisDisplay _display;
    /**
     * The slider popup of the current gesture; a new one is made on each left press, and on
     * release it is only hidden, not cleared.
     */
    protected SliderWindow _window;
    protected Orientation _orientation;
    
    public AxisControl(AxisDisplay display, Orientation orientation)
    {
        _display = display;
        _orientation = orientation;
    }
    
    /**
     * Called on each left press, before the slider window opens, with the press point in display
     * coordinates.
     */
    public abstract void saveInitialState(int x, int y);
    
    //----------------------MouseListener------------------------------------------
    @Override
    public void mouseClicked(MouseEvent ev)
    {
        if (ev.isPopupTrigger())
        {
            showPopupMenu(ev);
        }
    }

    @Override    
    public void mousePressed(MouseEvent ev)
    {
        if (ev.isPopupTrigger())
        {
            showPopupMenu(ev);
            return;
        }
        // Only the left button starts a slider gesture; other buttons are ignored once the popup
        // check has run.
        if (ev.getButton() != MouseEvent.BUTTON1)
        {
            return;
        }
        saveInitialState(ev.getX(), ev.getY());
        
        // The window is parented to the enclosing JFrame, which is null when the display has no
        // JFrame ancestor.
        JFrame parentFrame = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, _display);
        if (_orientation == Orientation.HORIZONTAL)
        {
            _window = new SliderWindow(parentFrame, SwingConstants.HORIZONTAL, this);
            _window.setSize(150,30);
        } 
        else
        {
            _window = new SliderWindow(parentFrame, SwingConstants.VERTICAL, this);
            _window.setSize(30,150);
            // Inverted so the vertical slider's minimum sits at the top, matching screen y growing
            // downward.
            _window.getSlider().setInverted(true);
        }
        Point screenLoc = new Point(ev.getPoint());
        SwingUtilities.convertPointToScreen(screenLoc, _display);
        // Size is set first because the centring uses it: a press at screen (400, 300) with a
        // horizontal 150 by 30 window puts the window at (325, 285).
        _window.setLocation(screenLoc.x - _window.getWidth() / 2, screenLoc.y - _window.getHeight() / 2);
        _window.setVisible(true);
     
        // The press is replayed at the window's thumb centre so the slider treats it as a grab of
        // its thumb and follows later drags from there, instead of jumping to the press point.
        Point thumb = _window.getThumbCenter();
        MouseEvent newEvent = new MouseEvent(ev.getComponent(), ev.getID(), ev.getWhen(), ev.getModifiers(),
                thumb.x, thumb.y, ev.getClickCount(), false);
        _window.getSlider().dispatchEvent(newEvent);
    }

    @Override
    public void mouseReleased(MouseEvent ev)
    {
        // The release is forwarded before hiding so the slider ends its drag; the window then
        // stays hidden until the next press creates a new one.
        if (_window != null && _window.isVisible())
        {
            MouseEvent newEvent = SwingUtilities.convertMouseEvent(ev.getComponent(), ev, _window.getSlider());
            _window.getSlider().dispatchEvent(newEvent);
            _window.setVisible(false);
        }
        
        // Popup triggers are checked on press, click and release because platforms differ in which
        // event carries the trigger.
        if (ev.isPopupTrigger())
        {
            showPopupMenu(ev);
        }
    }

    @Override
    public void mouseEntered(MouseEvent ev)
    {
    }

    @Override
    public void mouseExited(MouseEvent ev)
    {
    }

    //----------------------MouseMotionListener-----------------------------------
    @Override
    public void mouseDragged(MouseEvent ev)
    {            
        if (_window != null && _window.isVisible())
        {
            // Coordinates are converted from the display to the slider so the drag lines up with
            // the replayed press.
            MouseEvent newEvent = SwingUtilities.convertMouseEvent(ev.getComponent(), ev, _window.getSlider());
            _window.getSlider().dispatchEvent(newEvent);
        }
    }

    @Override
    public void mouseMoved(MouseEvent ev)
    {
    }
    
    //------------------------------ChangeListener-------------------------------
    @Override
    public abstract void stateChanged(ChangeEvent e);
    
    /**
     * Empty hook for context menus; subclasses override it to show one.
     */
    public void showPopupMenu(MouseEvent e)
    {
    }
}
