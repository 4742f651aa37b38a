/*
 * Moves PERT plot elements and the selected constraint control points together during a mouse
 * drag, and can undo the whole drag afterwards. startDragging snapshots each control point's elbow
 * and switches both axis logics to immediate update, and stopDragging clears the snapshots and
 * turns immediate update off again. Each moveElements call hands element movement to the base
 * class, then shifts the control points by the primary component's offset, repositions their
 * constraint links and posts one position edit event per element. In a two-layer view with active
 * clustering, finalizeMove replays the summed deltas in reverse if a moved element now lies
 * outside its cluster.
 */
package com.drarator.aurora.ui.plugins.pert.control;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.PolylineTable;
import com.drarator.aurora.ui.plugins.pert.clusters.ClusterComponent;
import com.drarator.aurora.ui.plugins.pert.clusters.ClusterLogic;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotElement;
import com.drarator.aurora.ui.plugins.pert.constraints.ConstraintControlPoint;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotEntity;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.plugins.plot.events.EditPlotElementEvent;
import com.drarator.aurora.ui.view.hierarchy.UiLayerNodeIdentifier;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("UnusedDeclaration")
public abstract class PertMovementHelper extends MovementHelper {
    /**
     * Always true, so finalizeMove runs the cluster check whenever clustering is active and the
     * view has two layers.
     */
    private static final boolean KEEP_PLOT_ELEMENTS_INSIDE_PARENT_CLUSTERS_AFTER_DRAG = true;
    private static Logger LOGGER = LoggerFactory.getLogger(PertMovementHelper.class);
    /**
     * Elbow positions captured at drag start, keyed by control point; null outside a drag, and
     * getControlPointOrigin then returns null.
     */
    private HashMap<ConstraintControlPoint, Point2D> _controlPointOrigins;


    public PertMovementHelper(PertPlotLogic logic) {
        super(logic);
    }


    protected Point2D getControlPointOrigin(ConstraintControlPoint controlPoint) {
        return _controlPointOrigins == null ? null : _controlPointOrigins.get(controlPoint);
    }

    protected PertPlotLogic getLogic() {
        return (PertPlotLogic) _logic;
    }


    public void startDragging(Collection<PlotElement> elements,
                              Collection<ConstraintControlPoint> controlPoints) {
        // Totals are reset before the base class starts, so a revert only undoes offsets from this
        // drag.
        _cumulativeDx = 0;
        _cumulativeDy = 0;
        super.startDragging(elements);
        _controlPointOrigins = new HashMap<ConstraintControlPoint, Point2D>();
        for (ConstraintControlPoint controlPoint : controlPoints) {
            // A clone is stored so the origin stays a fixed snapshot, independent of the live
            // elbow object that later moves change.
            _controlPointOrigins.put(controlPoint, (Point2D) controlPoint.getElbow().clone());
        }

        // Both axes update immediately while dragging; stopDragging sets this back to false.
        getLogic().getXAxisLogic().setUpdateImmediately(true);
        getLogic().getYAxisLogic().setUpdateImmediately(true);
    }

    @Override
    protected Point2D getOriginalLocation(PlotElement element) {
        // Origins are kept in the element's relative plot coordinates, not in component pixels.
        return ((PertPlotElement) element).getRelativeLocation();
    }

    @Override
    public void stopDragging() {
        super.stopDragging();
        _controlPointOrigins = null;

        getLogic().getXAxisLogic().setUpdateImmediately(false);
        getLogic().getYAxisLogic().setUpdateImmediately(false);
    }

    /**
     * The arguments of the latest moveElements call are kept so revertPlotElementPositions can
     * replay the same move with negated totals.
     */
    transient JComponent _currPrimaryComponent = null;

    transient Collection<PlotElement> _currElements = null;

    transient Collection<ConstraintControlPoint> _currControlPoints = null;

    /**
     * Sum of accepted dx and dy since startDragging; for example, accepted steps (3, 2) and (4,
     * -1) give (7, 1), and a revert then moves by (-7, -1).
     */
    transient int _cumulativeDx = 0;
    transient int _cumulativeDy = 0;

    /**
     * dx and dy are added to running totals only once the base class accepts the move, so a move
     * it rejects does not count toward the later revert.
     */
    public void moveElements(JComponent primaryComponent,
                             Collection<PlotElement> elements,
                             Collection<ConstraintControlPoint> controlPoints,
                             int dx,
                             int dy) {

        _currPrimaryComponent = primaryComponent;
        _currElements = elements;
        _currControlPoints = controlPoints;

        // Both points are taken before the base class moves anything, because a subclass can
        // derive newPoint from the component's current pixel position.
        Point2D originPoint = getOriginPoint(primaryComponent);
        Point2D newPoint = getNewPoint(primaryComponent, dx, dy);
        Map<PlotElement, Point> elementLocationMap = super.moveElements(primaryComponent, elements, dx, dy);
        if (elementLocationMap == null) {
            return;
        }
        _cumulativeDx += dx;
        _cumulativeDy += dy;

        // Each control point must have been in the collection passed to startDragging, because its
        // new position is computed from the origin recorded there.
        for (ConstraintControlPoint controlPoint : controlPoints) {
            moveControlPoint(controlPoint, originPoint, newPoint);
        }

        // A set makes each constraint link reposition only once, even when several of its control
        // points moved.
        Set<ConstraintElement> constraintLinks = new HashSet<ConstraintElement>();
        for (ConstraintControlPoint controlPoint : controlPoints) {
            constraintLinks.add(controlPoint.getConstraintLink());
        }
        for (ConstraintElement link : constraintLinks) {
            link.setPosition();
        }

        for (PlotElement pel : elements) {
            // The old value comes from the map the base class returned, and the new value is read
            // after the move.
            Object oldValue = elementLocationMap.get(pel);
            Object newValue = pel.getLocation();
            _logic.postEvent(new EditPlotElementEvent(pel, "position", oldValue, newValue));
        }
    }

    /**
     * Must run while control-point origins are still recorded, because a revert goes back through
     * moveElements and moveControlPoint.
     */
    public void finalizeMove() {
        final PertPlotLogic pertLogic = getLogic();
        ClusterLogic clusterLogic = pertLogic.getClusterLogic();
        if (KEEP_PLOT_ELEMENTS_INSIDE_PARENT_CLUSTERS_AFTER_DRAG &&
                clusterLogic.isActive() && pertLogic.isTwoLayerView()) {

            // undo the whole drag if an element ended up outside its cluster
            PlotElementsRelocationValidator relocationValidator =
                    new PlotElementsRelocationValidator();
            if (relocationValidator.shouldValidate()) {
                if (!relocationValidator.validate()) {
                    relocationValidator.revertPlotElementPositions();
                }
            }
        }

        // The stored arguments and totals are cleared so the next drag starts from zero.
        _currPrimaryComponent = null;
        _currElements = null;
        _currControlPoints = null;
        _cumulativeDx = 0;
        _cumulativeDy = 0;
    }


    /**
     * Validates the drag against the cluster bounds and undoes it; it reads the base class's
     * recorded element origins and this helper's stored drag state.
     */
    private class PlotElementsRelocationValidator {
        boolean shouldValidate() {
            final PertPlotLogic pertLogic = getLogic();
            ClusterLogic clusterLogic = pertLogic.getClusterLogic();
            if (clusterLogic.isActive() && pertLogic.isTwoLayerView() &&
                    plotElementsMovedButNotClusters()) {
                return true;
            }

            else {
                return false;
            }
        }

        /**
         * Fails as soon as one element has no cluster dummy or is not fully inside its cluster
         * component's bounds; an element whose cluster has no entity, or whose first plot element
         * is not a ClusterComponent, is skipped.
         */
        boolean validate() {
            final PertPlotLogic pertLogic = getLogic();
            ClusterLogic clusterLogic = pertLogic.getClusterLogic();
            for (PlotElement plotElement : _elementOrigins.keySet()) {
                ActivityWrapper activity =
                        (ActivityWrapper) plotElement.getEntity().getGuiModelElement();
                List<UiLayerNodeIdentifier> cluster = clusterLogic.getCluster(activity);
                // The cluster is looked up from the last identifier in the activity's cluster
                // list.
                ActivityWrapper clusterDummy =
                        clusterLogic.getDummyActivity(cluster.get(cluster.size() - 1));
                if (clusterDummy == null) {
                    return false;
                }

                PertPlotEntity pertEntity = pertLogic.lookupEntity(clusterDummy.getUniqueName());
                if (pertEntity == null) {
                    continue;
                }
                // Only the first plot element of the dummy's entity is checked against the moved
                // element.
                PlotElement clusterElement = pertEntity.getPlotElements().iterator().next();
                if (!(clusterElement instanceof ClusterComponent)) {
                    continue;
                }

                ClusterComponent clusterComponent = (ClusterComponent) clusterElement;
                // Rectangle.contains needs the whole element inside, so an element that only
                // overlaps the cluster edge fails.
                if (!clusterComponent.getBounds().contains(plotElement.getBounds())) {
                    return false;
                }
            }

            return true;
        }

        /**
         * This moves by the negated totals; the totals also change during the replay, but
         * finalizeMove resets them to zero right afterwards.
         */
        void revertPlotElementPositions() {
            PertMovementHelper.this.moveElements(
                    _currPrimaryComponent,
                    _currElements,
                    _currControlPoints,
                    -_cumulativeDx,
                    -_cumulativeDy);
        }

        /**
         * Returns false when nothing was recorded or when any dragged element is itself a cluster,
         * so dragging a cluster skips the check.
         */
        private boolean plotElementsMovedButNotClusters() {
            List<PlotElement> plotElements = Lists.newArrayList(_elementOrigins.keySet());
            if (plotElements.isEmpty()) {
                return false;
            }

            for (PlotElement plotElement : plotElements) {
                if (plotElement instanceof ClusterComponent) {
                    return false;
                }
            }

            return true;
        }
    }


    @Override
    protected void setPosition(PlotElement element,
                               List<Identifier> elementIds,
                               double x,
                               double y,
                               Point2D currentPoint,
                               Point2D newPoint) {
        PertPlotElement pertElement = (PertPlotElement) element;
        // Sets the element's relative position first, then moves any attached polylines by the
        // same offset.
        pertElement.setRelativePosition(x, y);

        PolylineTable plineTable = pertElement.getArrangeable().getPolylineTable();
        for (PolylineTable.TargetKey targetKey : plineTable.getTargets()) {
            // Only polylines whose target is also being moved are shifted, by newPoint minus
            // currentPoint; for example, current (10, 5) and new (12, 4) move each point by (2,
            // -1).
            if (elementIds.contains(targetKey.getId())) {
                for (Point2D p : plineTable.getPolyline(targetKey.getId(), targetKey.getQualifier()).getPoints()) {
                    p.setLocation(p.getX() + (newPoint.getX() - currentPoint.getX()),
                            p.getY() + (newPoint.getY() - currentPoint.getY()));
                }
            }
        }
    }

    private void moveControlPoint(ConstraintControlPoint controlPoint,
                                  Point2D originPoint,
                                  Point2D newPoint) {
        // New position equals origin plus the primary's total offset; for example, origin (10,
        // 20), originPoint (100, 50) and newPoint (104, 47) give (14, 17).
        Point2D startPoint = _controlPointOrigins.get(controlPoint);
        controlPoint.moveControlPointTo(
                startPoint.getX() + newPoint.getX() - originPoint.getX(),
                startPoint.getY() + newPoint.getY() - originPoint.getY());
    }

    @Override
    protected Point2D getCurrentPoint(JComponent primaryElement) {
        // The default uses component pixel coordinates; ElementMovementHelper overrides this to
        // use relative plot coordinates.
        return primaryElement.getLocation();
    }

    @Override
    protected abstract Point2D getNewPoint(JComponent primaryComponent, int dx, int dy);
}
