/*
 * Turns Alt-modified mouse input on a plot panel into zoom requests. An Alt left press starts a
 * zoom window. Drags grow the window and draw it on the panel, reshaped to the viewport's aspect
 * ratio when the logic locks it. The release clears the drawing and passes a non-empty window to
 * the subclass's zoomRange. An Alt right release calls zoomPrevious, and the Alt wheel rescales
 * both axes around the cursor, while press, drag and release share the corner fields and the
 * zooming flag.
 */
package com.drarator.aurora.ui.plugins.plot.control;

import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

public abstract class ZoomControl extends MouseInputAdapter
                                  implements MouseWheelListener
{
    protected PlotPanel _panel;
    protected PlotLogic _logic;

    /**
     * First corner of the zoom window, fixed at the press point.
     */
    private int _winX1 = 0;
    private int _winY1 = 0;

    /**
     * Moving corner, updated while dragging.
     */
    private int _winX2 = 0;
    private int _winY2 = 0;

    /**
     * Set only by an Alt left press and cleared on the next release, so drags without it are
     * ignored.
     */
    private boolean _zooming = false;


    public ZoomControl(PlotPanel inPanel)
    {
        _panel = inPanel;
        _logic = _panel.getLogic();
    }

    /**
     * Normalizes two corners in any order, e.g. (10,40) and (30,20) give x 10, y 20, width 20,
     * height 20.
     */
    public Rectangle getRectangle(int x1, int y1, int x2, int y2)
    {
        return new Rectangle(
                             Math.min(x1, x2),
                             Math.min(y1, y2),
                             Math.abs(x2 - x1),
                             Math.abs(y2 - y1)
                             );
    }



    @Override
    public void mousePressed(MouseEvent e)
    {
        if ((e.getModifiersEx() & InputEvent.ALT_DOWN_MASK) ==
            InputEvent.ALT_DOWN_MASK &&
            e.getButton() == MouseEvent.BUTTON1)
        {
            _zooming = true;

            // Both corners start at the press point, so a click without a drag yields an empty
            // window.
            Point pt = getMouseLocation(e);
            _winX1 = pt.x;
            _winY1 = pt.y;
            _winX2 = pt.x;
            _winY2 = pt.y;
        }
    }


    @Override
    public void mouseReleased(MouseEvent e)
    {
        if (_zooming)
        {
            _zooming = false;
            // Clears the drawn window before zooming, whatever the size of the final window.
            _panel.setZoomWindow(null);

            // With a locked ratio the drag has already reshaped the second corner, so the raw
            // release point is not used.
            if (!_logic.getAspectRatioLocked())
            {
                Point pt = getMouseLocation(e);
                _winX2 = pt.x;
                _winY2 = pt.y;
            }

            Rectangle win = getRectangle(_winX1, _winY1, _winX2, _winY2);
            // A zero width or height, as from a plain click or a straight-line drag, skips the
            // zoom.
            if (win.getWidth() > 0 && win.getHeight() > 0)
                zoomRange(win);
        }
        else if ((e.getModifiersEx() & InputEvent.ALT_DOWN_MASK) ==
                  InputEvent.ALT_DOWN_MASK &&
                  e.getButton() == MouseEvent.BUTTON3)
        {
            zoomPrevious();
        }
    }


    @Override
    public void mouseDragged(MouseEvent e)
    {
        if(_zooming)
        {
            Point pt = getMouseLocation(e);
            _winX2 = pt.x;
            _winY2 = pt.y;

            if (_logic.getAspectRatioLocked())
            {
                // Width over height of the viewport; e.g. 800 by 400 gives 2.
                double screenRatio =
                    (double) _logic.getXAxisLogic().getViewportSize() /
                    (double) _logic.getYAxisLogic().getViewportSize();

                // Shrinks the longer side to match the ratio: with ratio 2 and a drag of 100 by
                // 80, bestHeight is 50 and bestWidth is 160, so height becomes 50 and the window
                // is 100 by 50, keeping the drag's direction through signum.
                double bestHeight = Math.abs(_winX2 - _winX1) / screenRatio;
                double bestWidth = Math.abs(_winY2 - _winY1) * screenRatio;

                if (bestHeight < bestWidth)
                    _winY2 =
                        (int)(_winY1 +
                              Math.signum(_winY2 - _winY1) * bestHeight);
                else
                    _winX2 =
                        (int)(_winX1 +
                              Math.signum(_winX2 - _winX1) * bestWidth);
            }


            _panel.setZoomWindow(getRectangle(_winX1, _winY1, _winX2, _winY2));

            // Scrolling a one-pixel rectangle at this point lets the view follow a drag past the
            // visible edge.
            Point mouseLoc = PlotPanelZoomUtil.getRealPoint(e);
            _panel.scrollRectToVisible(
                                       new Rectangle(mouseLoc,
                                                     new Dimension(1,1)));
        }
    }

    public abstract void zoomRange(Rectangle window);

    public abstract void zoomPrevious();

    @Override
    @SuppressWarnings("unchecked")
    public void mouseWheelMoved(MouseWheelEvent e)
    {
        if ((e.getModifiersEx() & InputEvent.ALT_DOWN_MASK) ==
             InputEvent.ALT_DOWN_MASK)
        {
            AxisLogic<Object> xLogic =
                (AxisLogic<Object>) _logic.getXAxisLogic();

            AxisLogic<Object> yLogic =
                (AxisLogic<Object>) _logic.getYAxisLogic();

            JViewport viewport =
                _panel.getPlotDisplay().getScrollPane().getViewport();

            int rotation = e.getWheelRotation();
            // Each wheel notch changes the scale by 20 percent, and turning away from the user
            // makes it larger. Notches toward the user compound, so the scale stays above zero.
            double scale = rotation > 0 ? Math.pow(0.8, rotation) : 1 - 0.2 * rotation;

            // Cursor offset inside the visible area, kept fixed across the rescale.
            int relativeX = e.getX() - viewport.getViewPosition().x;
            int relativeY = e.getY() - viewport.getViewPosition().y;

            // Data values under the cursor, read before the scale changes.
            Object xLocation = xLogic.getAxisLocation(e.getX());
            Object yLocation = yLogic.getAxisLocation(e.getY());

            xLogic.changeScale(scale);
            yLogic.changeScale(scale);

            int screenX = xLogic.getScreenLocation(xLocation);
            int screenY = yLogic.getScreenLocation(yLocation);

            // Moves the view so those values stay under the cursor; e.g. view x 200 and cursor 500
            // give offset 300, and if the value now maps to 750 the view moves to 450, clamped at
            // 0.
            viewport.setViewPosition(
                                     new Point(
                                               Math.max(0, screenX - relativeX),
                                               Math.max(0, screenY - relativeY)
                                               )
                                     );
        }
        else
        {
            // If no alt key is pressed, allow the scroll bars to process
            // this mouse wheel event...
            //
            Component source = (Component) e.getSource();
            // Converting coordinates to the parent lets an enclosing scroll pane scroll normally.
            Component parent = source.getParent();

            MouseEvent converted =
                SwingUtilities.convertMouseEvent(source, e, parent);

            parent.dispatchEvent(converted);
        }
    }

    /**
     * Returns the mouse location within the <code>Component</code> that
     * generated the <code>MouseEvent</code> <code>evt</code>.
     *
     * @param evt The <code>MouseEvent</code> used as the source.
     */
    protected Point getMouseLocation(MouseEvent evt)
    {
        return evt.getPoint();
    }
}
