/*
 * Handles mouse input on the PERT constraint layer: a right-click menu that adds or deletes
 * control points on a constraint's polyline, hover detection that creates control points under a
 * slow-moving pointer and tracks which note label is moused over, and dragging of note labels.
 * _previousMouseLocation carries the last hover position between mouseMoved calls.
 * _wrapperForDraggedNote and _previousDragLoc hold a label drag: the first drag event sets them
 * and mouseReleased clears the wrapper. The getters cast to PERT types, so the control must be
 * built with PERT plot logic and a PERT layer.
 */
package com.drarator.aurora.ui.plugins.pert.constraints;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.Polyline;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayerControl;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PertConstraintLayerControl extends ConstraintLayerControl implements MouseMotionListener {

    /**
     * Largest pixel distance between successive mouseMoved events that still triggers the
     * control-point search; for example, (10,10) to (13,14) is exactly 5 and is searched, while
     * (10,10) to (14,14) is about 5.66 and is skipped.
     */
    private static final double MAXIMUM_CHECK_SPEED_TO_CHECK_CONTROL_POINTS = 5;

    public PertConstraintLayerControl(PlotLogic plotLogic, ConstraintLayer layer, PlotSelectionModel plotSelectionModel) {
        super(plotLogic, layer, plotSelectionModel);
    }

    @Override
    public PertPlotLogic getPlotLogic() {
        // Throws ClassCastException if the control was given plot logic that is not a
        // PertPlotLogic.
        return (PertPlotLogic) super.getPlotLogic();
    }

    @Override
    public PertConstraintLayer getConstraintLayer() {
        return (PertConstraintLayer) super.getConstraintLayer();
    }

    @Override
    protected void buildPopupMenu(JPopupMenu menu, final MouseEvent event, ConstraintWrapper constraint) {
        // Only the first constraint element of the link is used, and the insertion index is fixed
        // from the click position while the menu is built, so the new point goes where the menu
        // was opened.
        PertConstraintEntity link = (PertConstraintEntity)getConstraintLogic().getLinkForConstraint(constraint);
        if (link != null) {
            ConstraintElement[] constraintElements = link.getConstraintElements();
            if (constraintElements.length > 0) {
                final PertConstraintElement constraintElement = (PertConstraintElement)constraintElements[0];
                final int elbowIndex = constraintElement.findNewElbowIndex(event.getX(), event.getY());

                JMenuItem item = new JMenuItem("Add Control Point");
                item.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            PlotSectionDescriptor section = constraintElement.getParent().getSection();
                            // Converts the click from pixels to axis values; the y value is
                            // measured relative to the section that holds the element.
                            Double xAxis =
                                    getPlotLogic().getXAxisLogic().getAxisLocation(event.getX());
                            Double yAxis =
                                    getPlotLogic().getYAxisLogic().getRelativeAxisLocation(
                                        event.getY(), section);

                            Point2D elbow = new Point2D.Double(xAxis.doubleValue(), yAxis.doubleValue());
                            // Compared by identity with the shared EMPTY polyline, which is
                            // replaced with a new Polyline so the point is not added to the shared
                            // instance.
                            if (constraintElement.getPolylineCoords() == Polyline.EMPTY) {
                                constraintElement.setPolylineCoords(new Polyline());
                            }
                            constraintElement.getPolylineCoords().addPoint(elbowIndex, elbow);
                            // The element's position is recomputed from the changed polyline
                            // before the control point is created at the same index, selected and
                            // repainted.
                            constraintElement.setPosition();
                            ConstraintControlPoint controlPoint = constraintElement.createControlPoint(elbowIndex);
                            getConstraintLayer().getSelectionModel().addSelectedControlPoint(controlPoint);
                            getConstraintLayer().repaint();
                        }
                    }
                );

                menu.add(item);

                // The per-element delete item is disabled when the polyline is null or has no
                // points; the layer-wide item that follows is always enabled.
                menu.add(getDeleteAllControlPointsMenuItem(constraintElement));

                menu.add(getDeleteAllControlPointsInPertMenuItem(getConstraintLayer()));

                menu.add(new JPopupMenu.Separator());
            }
        }
        // The base menu items come after the PERT items and separator; when there is no link or it
        // has no elements, the menu holds only the base items.
        super.buildPopupMenu(menu, event, constraint);
        List<GuiModelElementWrapper> constraintList = new ArrayList<GuiModelElementWrapper>();
        constraintList.add(constraint);
    }

    static JMenuItem getDeleteAllControlPointsMenuItem(PertConstraintElement pcLink) {
        JMenuItem item = new JMenuItem(new DeleteAllControlPointsAction(pcLink));
        boolean enabled = pcLink.getPolylineCoords() != null && pcLink.getPolylineCoords().size() > 0;
        item.setEnabled(enabled);
        return item;
    }

    static JMenuItem getDeleteAllControlPointsInPertMenuItem(PertConstraintLayer pcLayer) {
        return new JMenuItem(new DeleteAllControlPointsAction(pcLayer));
    }

    /**
     * Null until the first mouseMoved, so that first event always runs the search.
     */
    private Point _previousMouseLocation;
    @Override
    public void mouseMoved(MouseEvent me) {
        // only look for control points when the mouse moves slowly
        if (_previousMouseLocation == null || _previousMouseLocation.distance(me.getPoint()) <= MAXIMUM_CHECK_SPEED_TO_CHECK_CONTROL_POINTS) {
            for (PertConstraintElement link : getConstraintLayer().getConstraintElements()) {
                // An index of -1 means no elbow under the pointer, and that element gets no
                // control point.
                int elbowIndex = link.findElbowIndex(me.getX(), me.getY());
                if (elbowIndex != -1) {
                    link.createControlPoint(elbowIndex);
                }
            }
        }
        // Updated whether or not the search ran, so speed is always measured between consecutive
        // events.
        _previousMouseLocation = me.getPoint();

        // Records the label under the pointer so the painter can outline it.
        trackMousedOverNoteLabelInfo(me.getPoint());

        getConstraintLayer().repaint();
    }

    private Point _previousDragLoc = null;
    private ConstraintWrapper _wrapperForDraggedNote;
    /**
     * The first drag event only picks the note label under the pointer and stores the start point,
     * and later events move that label by the pointer's change; dragging from (100,50) to (104,47)
     * moves the label by (4,-3).
     */
    public void mouseDragged(MouseEvent e) {
        if (_wrapperForDraggedNote != null) {
            Point newDragLoc = e.getPoint();
            int xDelta = newDragLoc.x - _previousDragLoc.x;
            int yDelta = newDragLoc.y - _previousDragLoc.y;

            PertConstraintLayer.ConstraintNoteLabelLogic labelLogic = getConstraintLayer().getConstraintNoteLabelLogic();
            // On the first move there is no stored location yet, so it is seeded from the label's
            // painted bounds and the delta applies from where the label was drawn.
            if (labelLogic.getUserDefinedLabelLocation(_wrapperForDraggedNote) == null) {                   // it's the first drag
                Point loc = labelLogic.getLabelBounds(_wrapperForDraggedNote).getLocation();
                labelLogic.setUserDefinedLabelLocation(_wrapperForDraggedNote, loc);
            }

            Point oldNoteLabelLoc = labelLogic.getUserDefinedLabelLocation(_wrapperForDraggedNote);
            Point newNoteLabelLoc = new Point(oldNoteLabelLoc.x +xDelta, oldNoteLabelLoc.y + yDelta);
            labelLogic.setUserDefinedLabelLocation(_wrapperForDraggedNote, newNoteLabelLoc);

            getConstraintLayer().repaint();

            _previousDragLoc = e.getPoint();
        } else {
            // When no label is under the pointer both fields stay null, and the hit test is
            // retried on every drag event.
            _wrapperForDraggedNote = getConstraintLayer().findNoteLabel(e.getPoint());
            _previousDragLoc =  _wrapperForDraggedNote != null ? e.getPoint() : null;
        }
    }

    public void mouseEntered(MouseEvent e) {
        super.mouseEntered(e);

        trackMousedOverNoteLabelInfo(e.getPoint());

        getConstraintLayer().repaint();
    }

    public void mouseExited(MouseEvent e) {
        super.mouseEntered(e);
        getConstraintLayer().getConstraintNoteLabelLogic().setMousedOverConstraint(null);
        getConstraintLayer().repaint();
    }

    public void mouseReleased(MouseEvent e) {
        // Ending the drag here makes the next drag start with a fresh hit test.
        _wrapperForDraggedNote = null;
        super.mouseReleased(e);
    }

    private void trackMousedOverNoteLabelInfo(Point pt) {
        PertConstraintLayer.ConstraintNoteLabelLogic labelLogic = getConstraintLayer().getConstraintNoteLabelLogic();
        ConstraintWrapper mousedOverConstraint = getConstraintLayer().findNoteLabel(pt);
        // A null result when nothing is under the point clears the hover highlight.
        labelLogic.setMousedOverConstraint(mousedOverConstraint);
    }
}
