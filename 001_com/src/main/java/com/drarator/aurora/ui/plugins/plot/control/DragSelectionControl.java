package com.drarator.aurora.ui.plugins.plot.control;

import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Allows a selection rectangle to be drawn over the plot canvas, by a mouse
 * drag.
 */
public abstract class DragSelectionControl extends MouseInputAdapter
{
    protected PlotPanel _panel;
    protected PlotLogic _logic;
    private int _winX1 = 0;
    private int _winY1 = 0;
    private int _winX2 = 0;
    private int _winY2 = 0;
    private boolean _dragging = false;

    /**
     * Create a plot control that will allow a selection rectangle to be
     * drawn (<em><b>by dragging</b></em>) over the panel.
     *
     */
    public DragSelectionControl(PlotPanel panel)
    {
        _panel = panel;
        _logic = _panel.getLogic();
    }

    /**
     * Normalizes two corners in any order into a rectangle with non-negative size, e.g.
     * (10,20),(4,8) gives x=4,y=8,w=6,h=12.
     */
    public Rectangle getRectangle(int x1, int y1, int x2, int y2)
    {
        return new Rectangle(Math.min(x1, x2), Math.min(y1, y2),
                Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * Pressing the left mouse button with shift held starts the selection
     * rectangle.
     *
     * @param e Mouse Event
     */
    @Override
    public void mousePressed(MouseEvent e)
    {
        // Shift plus left press starts a rectangle; other modifiers may also be held.
        if ((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK
                && e.getButton() == MouseEvent.BUTTON1)
        {
            _dragging = true;
            Point pt = getMouseLocation(e);
            _winX1 = pt.x;
            _winY1 = pt.y;
            _winX2 = pt.x;
            _winY2 = pt.y;
        }
    }

    /**
     * Ends the drag, clears the drawn rectangle and selects what it covers.
     *
     * @param e Mouse Event
     */
    @Override
    public void mouseReleased(MouseEvent e)
    {
        if (_dragging)
        {
            _dragging = false;
            // Clears the drawn rectangle before selecting.
            _panel.setZoomWindow(null);
            if (!_logic.getAspectRatioLocked())
            {
                Point pt = getMouseLocation(e);
                _winX2 = pt.x;
                _winY2 = pt.y;
            }

            Rectangle win = getRectangle(_winX1, _winY1, _winX2, _winY2);

            selectRect(win, e);
        }
    }

    public abstract void selectRect(Rectangle win, MouseEvent mEvent);
    /**
     * As the user's mouse is dragged, the selection area expands.
     *
     * @param e Mouse Event
     */
    @Override
    public void mouseDragged(MouseEvent e)
    {
        if (_dragging)
        {
            Point pt = getMouseLocation(e);
            _winX2 = pt.x;
            _winY2 = pt.y;

            // With aspect ratio locked, one side is shrunk so the rectangle keeps the viewport's
            // width to height ratio.
            if (_logic.getAspectRatioLocked())
            {
                double screenRatio= (double)_logic.getXAxisLogic().getViewportSize() / _logic.getYAxisLogic().getViewportSize();

                // we don't know what is greater, so try both using the same amount of selected pixels...
                double bestHeight= Math.abs(_winX2-_winX1) / screenRatio;
                double bestWidth=  Math.abs(_winY2-_winY1) * screenRatio;
                // The smaller of the two candidate sides is used so the rectangle never grows past
                // the pointer, e.g. ratio 2 with a 100x80 drag gives height 50 rather than width
                // 160.
                if(bestHeight < bestWidth)
                {
                    // signum keeps the drag direction, so drags up or left still work.
                    _winY2= (int) (_winY1 + Math.signum(_winY2-_winY1) * bestHeight);
                }
                else
                {
                    _winX2= (int) (_winX1 + Math.signum(_winX2-_winX1) * bestWidth);
                }
            }

            _panel.setZoomWindow(getRectangle(_winX1, _winY1, _winX2, _winY2));

            // keep the current mouse location visible while dragging
            Point mouseLoc = PlotPanelZoomUtil.getRealPoint(e);
            _panel.scrollRectToVisible(new Rectangle(mouseLoc, new Dimension(1,1)));
        }
    }

    protected Point getMouseLocation(MouseEvent evt) {
        return evt.getPoint();
    }
}
