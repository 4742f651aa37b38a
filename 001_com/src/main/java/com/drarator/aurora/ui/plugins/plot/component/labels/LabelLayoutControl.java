/*
 * Turns mouse events on a LabelLayoutPanel into creating, selecting, moving and resizing label
 * rectangles, all kept as fractions of the panel. Every handler casts the event source to
 * LabelLayoutPanel. The toolbar actions set the mode to SELECT or CREATE. A press in CREATE adds a
 * zero-size label and switches to RESIZE. A drag in SELECT near a corner starts RESIZE, and one
 * inside a label starts MOVE. On release the operation is finished and _storedMode restores the
 * earlier mode. Each proposed rectangle passes through adjustResize, which pulls it back inside
 * the panel. Press and release points are snapped to a grid; drag points are not.
 */
package com.drarator.aurora.ui.plugins.plot.component.labels;

import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPanel;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Control class which turns mouse actions on the label layout panel into modifications of that label layout.
 */
public class LabelLayoutControl implements MouseListener, MouseMotionListener
{
    /**
     * Modes currently available for the layout panel:
     * <ul>
     *   <li>SELECT - can select a component</li>
     *   <li>CREATE - can draw a rectangle to create a text label</li>
     *   <li>MOVE - drag a text label to move location</li>
     *   <li>RESIZE - drag a corner of a text label to resize</li>
     * </ul>
     */
    enum EditMode
    { SELECT, CREATE, MOVE, RESIZE }

    LabelManager _manager;
    /**
     * Current mode; the toolbar actions switch it between SELECT and CREATE, while the mouse
     * handlers move it into MOVE or RESIZE for the length of a drag.
     */
    EditMode _editMode = EditMode.SELECT;
    /**
     * Mode to return to when a MOVE or RESIZE ends on release: CREATE after drawing a new label,
     * SELECT after a corner or body drag.
     */
    EditMode _storedMode;
    /**
     * Pointer offset from the selected label's top-left corner, in panel fractions, captured when
     * a MOVE starts so the label keeps its grip point while dragged.
     */
    Point2D _clicked;
    Action _actSetSelect;
    Action _actSetCreate;
    Action _actRemove;
    Action _actCopy;
    private final SchedulingPlotPanel _plotPanel;

    /**
     * Creates a control with the specified label manager.
     *
     * @param manager manager
     * @param plotPanel the parent plot panel
     */
    public LabelLayoutControl(LabelManager manager, SchedulingPlotPanel plotPanel)
    {
        _manager = manager;
        _plotPanel = plotPanel;
        _actSetSelect = new SetSelectModeAction();
        _actSetCreate = new SetCreateModeAction();
        _actRemove = new RemoveAction();
        // Remove and Copy start disabled; both also check for a selection themselves before
        // acting.
        _actRemove.setEnabled(false);
        _actCopy = new CopyAction();
        _actCopy.setEnabled(false);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        switch (_editMode)
        {
            case CREATE:
                // create a 0 dimension rectangle
                Point2D down = snapPoint(screenToPercent((LabelLayoutPanel)e.getComponent(), e.getPoint()));
                Rectangle2D.Double rect = new Rectangle2D.Double(down.getX(), down.getY(), 0, 0);
                PlotLabelFunction fn = null;
                LabelConfiguration.FontItem fontItem = _plotPanel.getDefaultFontItem();
                _manager.addLabel(new LabelConfiguration(_manager, rect, fn, fontItem));
                _storedMode = EditMode.CREATE;
                _editMode = EditMode.RESIZE;
                break;
            default:
                // nothing
        }
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        if (_editMode == EditMode.RESIZE)
        {
            Point2D p = snapPoint(screenToPercent((LabelLayoutPanel)e.getComponent(), e.getPoint()));
            LabelConfiguration label = _manager.getSelected();
            Rectangle2D rect = label.getRectangle();

            // A release within 0.005 across or 0.01 down of the rectangle's x/y anchor counts as
            // no size and the label is discarded. For example, a new label anchored at (0.20,
            // 0.30) and released at a point snapping to (0.20, 0.50) has zero width and is
            // removed.
            if (Math.abs(p.getX() - rect.getX()) < .005 || Math.abs(p.getY() - rect.getY()) < .01)
            {
                // no real change in size - eat it
                _manager.removeLabel(label);
                _editMode = _storedMode;
            }
            else
            {
                // validate rectangle
                double x, width;
                // Normalises to a positive size with x/y as top-left: anchor (0.50, 0.40) and
                // release (0.30, 0.60) give x 0.30, width 0.20, y 0.40, height 0.20.
                if (p.getX() >= rect.getX())
                {
                    x = rect.getX();
                    width = p.getX() - rect.getX();
                }
                else
                {
                    x = p.getX();
                    width = rect.getX() - p.getX();
                }
                double y, height;
                if (p.getY() >= rect.getY())
                {
                    y = rect.getY();
                    height = p.getY() - rect.getY();
                }
                else
                {
                    y = p.getY();
                    height = rect.getY() - p.getY();
                }
                Rectangle2D.Double proposedRect = new Rectangle2D.Double(x, y, width, height);
                Rectangle2D.Double resized = adjustResize(label.getRectangle(), proposedRect, (LabelLayoutPanel)e.getComponent());
                label.setRectangle(resized);

                _editMode = _storedMode;
            }
        }
        else if (_editMode == EditMode.MOVE)
        {
            LabelConfiguration label = _manager.getSelected();
            Rectangle2D rect = label.getRectangle();
            // Unlike the drag, the final top-left (pointer minus grip offset) is snapped to the
            // grid; the size is unchanged and the result is clamped to the panel.
            Point2D p = screenToPercent((LabelLayoutPanel)e.getComponent(), e.getPoint());
            // adjust by the click offset
            Point2D topLeft = new Point2D.Double(p.getX() - _clicked.getX(), p.getY() - _clicked.getY());
            topLeft = snapPoint(topLeft);
            Rectangle2D.Double proposedRect = new Rectangle2D.Double(topLeft.getX(), topLeft.getY(), rect.getWidth(), rect.getHeight());
            LabelLayoutPanel llPanel = (LabelLayoutPanel)e.getComponent();
            Rectangle2D.Double resized = adjustResize(label.getRectangle(), proposedRect, llPanel);
            label.setRectangle(resized);

            _editMode = _storedMode;
        }
        else if (_editMode == EditMode.SELECT)
        {
            // A release in SELECT calls selectPoint with deselect true: clicking a label toggles
            // its selection, and clicking empty space clears it.
            selectPoint(e.getComponent(), screenToPercent((LabelLayoutPanel)e.getComponent(), e.getPoint()), true);
        }
        // The cursor is reset on every release, whatever the mode, undoing the resize or move
        // cursor set during the drag.
        e.getComponent().setCursor(Cursor.getDefaultCursor());
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        // Drag positions are not snapped; snapping happens only on press and release.
        Point2D p = screenToPercent((LabelLayoutPanel)e.getComponent(), e.getPoint());

        if (_editMode == EditMode.RESIZE)
        {
            LabelConfiguration label = _manager.getSelected();
            Rectangle2D rect = label.getRectangle();
            // note we can have negative width/height until mouse up
            Rectangle2D.Double proposedRect = new Rectangle2D.Double(rect.getX(), rect.getY(), p.getX() - rect.getX(), p.getY() - rect.getY());
            LabelLayoutPanel llPanel = (LabelLayoutPanel)e.getComponent();
            Rectangle2D.Double resized = adjustResize(label.getRectangle(), proposedRect, llPanel);
            label.setRectangle(resized);
        }
        else if (_editMode == EditMode.MOVE)
        {
            doMove(e, p);
        }
        else if (_editMode == EditMode.SELECT)
        {
            // The drag first settles the selection. With deselect false, the current selection is
            // kept while the pointer is within its expanded box; otherwise the label under the
            // pointer is selected.
            selectPoint(e.getComponent(), p, false);
            LabelConfiguration label = _manager.getSelected();

            if (label != null)
            {
                Rectangle2D rect = label.getRectangle();

                // Corners are compared in screen pixels, so the 5-pixel handle zone stays the same
                // size at any panel size.
                Point topLeft = percentToScreen((LabelLayoutPanel)e.getComponent(), new Point2D.Double(rect.getX(), rect.getY()));
                Point bottomRight = percentToScreen((LabelLayoutPanel)e.getComponent(), new Point2D.Double(rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight()));
                Point topRight = new Point(bottomRight.x, topLeft.y);
                Point bottomLeft = new Point(topLeft.x, bottomRight.y);

                // if we're close enough to a corner we can show a resize handle
                _storedMode = _editMode;
                // A corner grab rebuilds the rectangle with its origin at the opposite corner and
                // a size measured to the pointer, so RESIZE then treats x/y as the fixed anchor.
                // Corners are tested top-left, top-right, bottom-left, bottom-right. On a label
                // small enough that two corners lie within 5 pixels of the pointer, the earlier
                // test wins.
                if (e.getPoint().distance(topLeft) <= 5)
                {
                    double anchorX = rect.getX() + rect.getWidth();
                    double anchorY = rect.getY() + rect.getHeight();
                    Rectangle2D.Double proposedRect = new Rectangle2D.Double(anchorX, anchorY, p.getX() - anchorX, p.getY() - anchorY);
                    LabelLayoutPanel llPanel = (LabelLayoutPanel)e.getComponent();
                    Rectangle2D.Double resized = adjustResize(label.getRectangle(), proposedRect, llPanel);
                    label.setRectangle(resized);
                    _editMode = EditMode.RESIZE;
                    e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                }
                else if (e.getPoint().distance(topRight) <= 5)
                {
                    double anchorX = rect.getX();
                    double anchorY = rect.getY() + rect.getHeight();
                    Rectangle2D.Double proposedRect = new Rectangle2D.Double(anchorX, anchorY, p.getX() - anchorX, p.getY() - anchorY);
                    LabelLayoutPanel llPanel = (LabelLayoutPanel)e.getComponent();
                    Rectangle2D.Double resized = adjustResize(label.getRectangle(), proposedRect, llPanel);
                    label.setRectangle(resized);
                    _editMode = EditMode.RESIZE;
                    e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                }
                else if (e.getPoint().distance(bottomLeft) <= 5)
                {
                    double anchorX = rect.getX() + rect.getWidth();
                    double anchorY = rect.getY();
                    Rectangle2D.Double proposedRect = new Rectangle2D.Double(anchorX, anchorY, p.getX() - anchorX, p.getY() - anchorY);
                    LabelLayoutPanel llPanel = (LabelLayoutPanel)e.getComponent();
                    Rectangle2D.Double resized = adjustResize(label.getRectangle(), proposedRect, llPanel);
                    label.setRectangle(resized);
                    _editMode = EditMode.RESIZE;
                    e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                }
                else if (e.getPoint().distance(bottomRight) <= 5)
                {
                    double anchorX = rect.getX();
                    double anchorY = rect.getY();
                    Rectangle2D.Double proposedRect = new Rectangle2D.Double(anchorX, anchorY, p.getX() - anchorX, p.getY() - anchorY);
                    LabelLayoutPanel llPanel = (LabelLayoutPanel)e.getComponent();
                    Rectangle2D.Double resized = adjustResize(label.getRectangle(), proposedRect, llPanel);
                    label.setRectangle(resized);
                    _editMode = EditMode.RESIZE;
                    e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                }
                else if (expandedContains(e.getComponent(), rect, p))
                {
                    // set the move cursor
                    _clicked = new Point2D.Double(p.getX() - rect.getX(), p.getY() - rect.getY());
                    _editMode = EditMode.MOVE;
                    e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                }
            }
        }
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
    }

    private boolean expandedContains(Component comp, Rectangle2D rect, Point2D point)
    {
        // larger point zone to facilitate corner selection at the edges
        double xExt = 5. / comp.getWidth();
        double yExt = 5. / comp.getHeight();
        Rectangle2D expanded = new Rectangle2D.Double(rect.getX() - xExt, rect.getY() - yExt, rect.getWidth() + xExt * 2, rect.getHeight() + yExt * 2);
        return expanded.contains(point);
    }

    private void selectPoint(Component comp, Point2D p, boolean deselect)
    {
        // During a drag, a pointer still inside the current selection's expanded box keeps that
        // selection, so a grab near an edge or corner does not jump to another label.
        if (!deselect && _manager.getSelected() != null)
        {
            if (expandedContains(comp, _manager.getSelected().getRectangle(), p))
            {
                return;
            }
        }
        // The first label in the manager's order whose exact rectangle contains the point wins
        // when labels overlap; hitting the label that is already selected clears the selection
        // instead.
        for (Iterator<LabelConfiguration> iterator = _manager.getLabels().iterator(); iterator.hasNext();)
        {
            LabelConfiguration label = iterator.next();

            if (label.getRectangle().contains(p))
            {
                if (!_manager.isSelected(label))
                {
                    _manager.setSelected(label);
                }
                else
                {
                    _manager.setSelected(null);
                }
                return;
            }
        }
        // Only a release (deselect true) clears the selection when no label is hit; a drag over
        // empty space leaves it.
        if (deselect)
        {
            _manager.setSelected(null);
        }
    }

    private void doMove(MouseEvent e, Point2D p)
    {
        // move verifying exclusions
        LabelConfiguration label = _manager.getSelected();
        Rectangle2D rect = label.getRectangle();
        // adjust by the click offset from the top-left corner
        Rectangle2D.Double proposedRect = new Rectangle2D.Double(p.getX() - _clicked.getX(), p.getY() - _clicked.getY(), rect.getWidth(), rect.getHeight());
        LabelLayoutPanel llPanel = (LabelLayoutPanel)e.getComponent();
        Rectangle2D.Double resized = adjustResize(label.getRectangle(), proposedRect, llPanel);
        label.setRectangle(resized);
    }

    private Rectangle2D.Double adjustResize(Rectangle2D.Double current, Rectangle2D.Double proposed, LabelLayoutPanel llPanel)
    {
        // The proposal is cloned so the corrections below leave the caller's rectangle unchanged.
        proposed = (Rectangle2D.Double)proposed.clone();
        // move/resize some things into the panel as they potentially fall out!
        Rectangle proposedScreen = llPanel.getRelativeBoundsForLabel(proposed);
        Rectangle panelBounds = llPanel.getBounds();

        // check left edge
        final int farLeftPanel = panelBounds.x + 2;
        if (proposedScreen.x < farLeftPanel)
        {
            double leftMostPercent = llPanel.screenToPercentX(farLeftPanel);
            // A negative width means a resize with the pointer left of the anchor, so the anchor
            // stays at current.x and the width stretches only to the left limit. Otherwise x moves
            // to the limit and the current width is kept.
            if (proposed.width < 0)
            {
                proposed.x = current.x;
                proposed.width = leftMostPercent - current.x;;
            }
            else
            {
                proposed.x = leftMostPercent;
                proposed.width = current.width;
            }
        }

        // check right
        final int farRightPanel = panelBounds.x + panelBounds.width - 4;
        if (proposedScreen.x + proposedScreen.width > farRightPanel)
        {
            double rightMostPercent = llPanel.screenToPercentX(farRightPanel);
            if (proposed.width < 0)
            {
                proposed.x = rightMostPercent;
                proposed.width = current.width;
            }
            else if (_editMode == EditMode.MOVE)
            {
                proposed.x = rightMostPercent - current.width;
                proposed.width = current.width;
            }
            else
            {
                proposed.x = current.x;
                proposed.width = rightMostPercent - current.x;
            }
        }

        // check top
        final int topMostPanel = panelBounds.y + 2;
        if (proposedScreen.y < topMostPanel)
        {
            double topMostPercent = llPanel.screenToPercentY(topMostPanel);
            // Same rule as the left edge: a negative height keeps the anchor and stretches up to
            // the limit; otherwise y moves down to the limit with the current height.
            if (proposed.height < 0)
            {
                proposed.y = current.y;
                proposed.height = topMostPercent - current.y;
            }
            else
            {
                proposed.y = topMostPercent;
                proposed.height = current.height;
            }
        }

        // check bottom
        final int bottomMostPanel = panelBounds.y + panelBounds.height - 4;
        if (proposedScreen.y + proposedScreen.height > bottomMostPanel)
        {
            double bottomMostPercent = llPanel.screenToPercentY(bottomMostPanel);
            if (proposed.height < 0)
            {
                proposed.y = bottomMostPercent;
                proposed.height = current.height;
            }
            else if (_editMode == EditMode.MOVE)
            {
                proposed.y = bottomMostPercent - current.height;
                proposed.height = current.height;
            }
            else
            {
                proposed.y = current.y;
                proposed.height = bottomMostPercent - current.y;
            }
        }

        return proposed;
    }

    protected Point percentToScreen(LabelLayoutPanel panel, Point2D percent)
    {
        // Maps each axis separately through the panel's own conversion from fractions to pixels.
        int x = panel.percentToScreenX(percent.getX());
        int y = panel.percentToScreenY(percent.getY());

        return new Point(x, y);
    }

    protected Point2D screenToPercent(LabelLayoutPanel panel, Point screen)
    {
        // Maps each axis separately through the panel's own conversion from pixels to fractions.
        double x = panel.screenToPercentX(screen.x);
        double y = panel.screenToPercentY(screen.y);

        return new Point2D.Double(x, y);
    }

    /**
     * Makes a labels relationship to the box easier by snapping its top left corner to a specific grid.
     *
     * @param point point to snap
     * @return snapped point
     */
    public static Point2D snapPoint(Point2D point)
    {
        // Uses a grid of 0.05 across and 0.1 down: (0.337, 0.26) gives 0.337/0.05 = 6.74, rounded
        // to 7, so x is 0.35; and 0.26/0.1 = 2.6, rounded to 3, so y is 0.3.
        return new Point2D.Double(roundTo(point.getX(), .05), roundTo(point.getY(), .1));
    }

    /**
     * Rounds to the nearest multiple of the given granularity, at float precision.
     *
     * @param number number to round
     * @param granularity lowest non-zero number interesting to us
     * @return rounded number
     */
    public static double roundTo(double number, double granularity)
    {
        // Math.round yields a long, and the product is cast to float, so the returned double
        // carries float precision; for example, 0.35 comes back as about 0.34999999.
        return (float)(Math.round(number / granularity) * granularity);
    }

    /**
     * Copies the selected label to create a new, independent text label in the panel.
     */
    class CopyAction extends AbstractAction
    {
        public CopyAction()
        {
            super("Copy", PlotGuiUtil.ELEMENT_COPY_ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (_manager.getSelected() != null)
            {
                // The copy is shifted by one grid step on each axis (0.05 across, 0.10 down) so it
                // does not sit exactly on the original, and it is then added as a separate label.
                LabelConfiguration copy = new LabelConfiguration(_manager.getSelected());
                Rectangle2D rect = copy.getRectangle();
                copy.setRectangle(rect.getX() + .05, rect.getY() + .10, rect.getWidth(), rect.getHeight());
                _manager.addLabel(copy);
            }
        }
    }

    /**
     * Deletes the selected label from the panel.
     */
    class RemoveAction extends AbstractAction
    {
        public RemoveAction()
        {
            super("Remove", PlotGuiUtil.ELEMENT_DELETE_ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (_manager.getSelected() != null)
            {
                _manager.removeLabel(_manager.getSelected());
            }
        }
    }

    /**
     * Switches to create and add mode.
     */
    class SetCreateModeAction extends AbstractAction
    {
        public SetCreateModeAction()
        {
            super("Create", PlotGuiUtil.ELEMENT_NEW_ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Takes effect on the next press; a press in SELECT mode does nothing, so the mode
            // change matters only once the mouse goes down.
            _editMode = EditMode.CREATE;
        }
    }

    /**
     * Switches to a selection and move/resize mode.
     */
    class SetSelectModeAction extends AbstractAction
    {
        public SetSelectModeAction()
        {
            super("Edit", PlotGuiUtil.ELEMENT_SELECTION_ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            _editMode = EditMode.SELECT;
        }
    }
}
