/*
 * Builds a yFiles graph from arrangeable elements and their enabled arrangement constraints, lays
 * it out left to right with a hierarchic layout, and writes node positions and edge routes back
 * onto the elements. preProcessGraph must run first: it creates the graph component, fills the
 * node maps and returns which elements are linked or alone. completeArrange then runs the layout
 * on that same graph and copies the results back, unless the cancel supplier reports a cancel.
 * bentleyOttman reads the polyline tables written by completeArrange and records edge crossings on
 * the elements. The layout can be stopped through a polling helper thread.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.Polyline;
import com.drarator.aurora.ui.logic.element.PolylineTable;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions;
import com.drarator.aurora.ui.plugins.plot.constraints.ArrangerConstraintCriteria;
import com.drarator.aurora.ui.plugins.plot.constraints.PlotConstraintProvider;
import com.drarator.aurora.ui.view.arrangement.ArrangeableCollection;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.AlgorithmAbortedException;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.AdjacencyTypes;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.layout.LayoutExecutor;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.hierarchic.EdgeLayoutDescriptor;
import com.syvoto.yfiles.layout.hierarchic.EdgeRoutingStyle;
import com.syvoto.yfiles.layout.hierarchic.HierarchicLayout;
import com.syvoto.yfiles.layout.hierarchic.LayeringStrategy;
import com.syvoto.yfiles.layout.hierarchic.LayoutMode;
import com.syvoto.yfiles.layout.hierarchic.RoutingStyle;
import com.syvoto.yfiles.layout.hierarchic.SimplexNodePlacer;
import com.syvoto.yfiles.view.GraphComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.JFrame;

public class YWorksArranger {
    /**
     * Marks a sweep event as the start of a segment (the end with lower x, or lower y on ties) or
     * as its end.
     */
    private static enum PointType {
        LEFT, RIGHT
    };
    
    /**
     * When true, preProcessGraph shows the graph component in a window titled with the current
     * time.
     */
    public static boolean DEBUG = false;
    
    /**
     * Replaced on every preProcessGraph call; every later method reads the graph held here.
     */
    private GraphComponent graphComponent;
    /**
     * Keyed by unique name and filled for every element given to preProcessGraph, including those
     * whose nodes are later removed as portless.
     */
    private Map<Identifier, INode> _yWorksNodeMap;
    private Map<Identifier, ArrangeableNode> _nodeMap;
    /**
     * Set only by completeArrange, and arrangeCanceled reads it, so completeArrange must run
     * before bentleyOttman.
     */
    private Supplier<Boolean> _cancelNotifier; 

    /**
     * Resets the shared maps and component, so each call starts a fresh graph; nodeMap must hold
     * an entry for every element's unique name.
     */
    public PreProcessingState preProcessGraph(ImmutableList<Arrangeable> allArrangeables,
            Map<Identifier, ArrangeableNode> nodeMap, ArrangerConstraintCriteria constraintCriteria,
            boolean SKIP_LINKS_IN_THE_SAME_CLUSTER) {
        _nodeMap = nodeMap;
        _yWorksNodeMap = new HashMap<>();
        graphComponent = new GraphComponent();

        if (DEBUG) {
            ShaiCalendar cal = new ShaiCalendar();
            JFrame frame = new JFrame(cal.format("HH:mm:ss"));
            frame.add(graphComponent, BorderLayout.CENTER);
            frame.setSize(1365, 768); // TODO magic numbers
            frame.setLocationRelativeTo( null );
            frame.setVisible(true);
        }

        return createGraph(allArrangeables, constraintCriteria, SKIP_LINKS_IN_THE_SAME_CLUSTER);
    }
    
    /**
     * fitGraphBounds runs before the layout. If a cancel is reported, no element is touched and
     * each keeps its earlier position and polyline table. horizontalShift is added only to x
     * values.
     */
    public void completeArrange(ImmutableList<Arrangeable> arrangeables, int horizontalShift, Supplier<Boolean> cancelNotifier) {
        _cancelNotifier = cancelNotifier;
        graphComponent.fitGraphBounds();

        layout();
        
        if (!arrangeCanceled()) {
            setCoordinates(arrangeables, horizontalShift);
        }
    }
    
    public IGraph getGraph() {
        return graphComponent.getGraph();
    }

    /**
     * Runs in three passes: a node for every element, an edge for each accepted constraint, then
     * removal of nodes with no ports. Node size is the absolute value or the default times the
     * ratio, e.g. default width 120 with ratio 1.5 gives 180.
     */
    private PreProcessingState createGraph(ImmutableList<Arrangeable> allArrangeables,
            ArrangerConstraintCriteria constraintCriteria, boolean SKIP_LINKS_IN_THE_SAME_CLUSTER) {
        IGraph graph = getGraph();
        
        Dimension defaultSize = DefaultDefinitions.getInstance().getDefaultPertPlotElementSize();
        int defaultWidth = defaultSize.width;
        int defaultHeight = defaultSize.height;
        
        for (Arrangeable s : allArrangeables) { // create yworks nodes for all arrangables
            ArrangeableNode node = _nodeMap.get(s.getUniqueName());
            double height = node.isUseAbsoluteHeight() ? node.getAbsoluteHeight() : defaultHeight * node.getHeightRatio();
            double width = node.isUseAbsoluteWidth() ? node.getAbsoluteWidth() : defaultWidth * node.getWidthRatio();
            // Every node starts at the origin; only its size matters before layout.
            INode yWorkNode = graph.createNode(new RectD(0, 0, width, height));
            // The tag lets getAllEdgesFromNode map a target node back to its element.
            yWorkNode.setTag(s.getUniqueName());
            _yWorksNodeMap.put(s.getUniqueName(), yWorkNode);
        }

        for (Arrangeable s : allArrangeables) {
            Iterable<ConstraintWrapper> constraints = constraintCriteria.getConstraints(s.getGuiModelElement(),
                    PlotConstraintProvider.Situation.ARRANGEMENT);
            for (ConstraintWrapper constraint : constraints) {
                // Only the element named first in a constraint adds its edge, so a constraint
                // returned for both of its elements still yields one edge. Repeated constraints
                // are not merged and each makes its own edge.
                if (constraint.getFirstElement().equals(s.getUniqueName())
                && constraintCriteria.isConstraintEnabled(constraint)) {
                    Identifier id1 = constraint.getFirstElement();
                    Identifier id2 = constraint.getSecondElement();
                    ArrangeableNode node1 = _nodeMap.get(id1);
                    ArrangeableNode node2 = _nodeMap.get(id2);

                    ArrangeableCluster cluster1 = node1.getAssociatedCluster();
                    // Skips links to unknown elements, self links, and, when requested, links
                    // between two elements of the same cluster.
                    if (node1 == null || node2 == null
                    || SKIP_LINKS_IN_THE_SAME_CLUSTER && cluster1 != null
                    && Objects.equal(cluster1, node2.getAssociatedCluster())
                    || node1 == node2
                    || !_yWorksNodeMap.containsKey(id1)
                    || !_yWorksNodeMap.containsKey(id2)) {
                       continue; // dont create a yworks edge for this constraint
                    }

                    graph.createEdge(_yWorksNodeMap.get(id1), _yWorksNodeMap.get(id2));
                }
            }
        }
        
        // Counted before portless nodes go; edge creation is what gives a node ports here, so
        // removing portless nodes removes no edges.
        int constraintCount = getEdgeCount();
        List<Arrangeable> arrangeablesLinked = new ArrayList<>();
        List<INode> portlessNodes = new ArrayList<>();
        List<Arrangeable> arrangeablesSingleton = new ArrayList<>();
        
        for (Arrangeable s : allArrangeables) {
            INode node = _yWorksNodeMap.get(s.getUniqueName());
            if (node.getPorts().size() > 0) {
                arrangeablesLinked.add(s);
            } else { // remove ports-less nodes from the graph
                portlessNodes.add(node);
                arrangeablesSingleton.add(s);
            }
        }
        // Removed nodes stay in _yWorksNodeMap, so they should not be passed to completeArrange.
        portlessNodes.forEach(graph::remove);
        return new PreProcessingState(constraintCount, arrangeablesLinked, arrangeablesSingleton);
    }
    
    private int getEdgeCount() {
        return getGraph().getEdges().size();
    }

    /**
     * Each axis uses the node center or top-left corner depending on the flags. Example: center
     * (-40, -25) with shift 100 gives position (140, 25), since absolute values are taken before
     * the shift.
     */
    private void setCoordinates(ImmutableList<Arrangeable> arrangeables, int horizontalShift) {
        for (Arrangeable s : arrangeables) {
            INode node = _yWorksNodeMap.get(s.getUniqueName());

            PointD xCoord = PertPlotLogic.CENTER_X ? node.getLayout().getCenter() : node.getLayout().getTopLeft();
            PointD yCoord = PertPlotLogic.CENTER_Y ? node.getLayout().getCenter() : node.getLayout().getTopLeft();

            s.setPosition(Math.abs(xCoord.getX()) + horizontalShift, Math.abs(yCoord.getY()));

            s.setPolylineTable(buildPolylineTable(node, horizontalShift));
        }
    }

    /**
     * Returns the shared EMPTY table when the node has no outgoing edges.
     */
    protected PolylineTable buildPolylineTable(INode startNode, int horizontalShift) {
        PolylineTable polylines = getAllEdgesFromNode(startNode, horizontalShift);
        if (polylines.isEmpty())
            return PolylineTable.EMPTY;
        return polylines;
    }
    
    /**
     * Truncates both coordinates to int but makes only y non-negative, e.g. (-12.7, -30.4) becomes
     * (-12, 30).
     */
    private Point2D deNegatify(Point2D point) {
        return new Point((int) point.getX(), Math.abs((int) point.getY()));
    }

    /**
     * Builds one polyline per outgoing edge, keyed by the target element. Port points are offsets
     * from their own node centers, with y taken from absolute values: port (150, -40) on a node
     * centered at (120, -60) gives (30, -20). Bends are absolute points with the shift added.
     */
    private PolylineTable getAllEdgesFromNode(INode startNode, int horizontalShift) {
        IGraph graph = getGraph();
        PolylineTable polyTable = new PolylineTable();
        IPort firstPort, lastPort;

        for (IPort port : startNode.getPorts()) {
            for (IEdge nodeEdge : graph.edgesAt(port, AdjacencyTypes.OUTGOING)) {
                Polyline line = new Polyline();

                // port locations are stored relative to the center of their node
                firstPort = nodeEdge.getSourcePort();
                if (firstPort != null) {
                    Point2D source = new Point((int) (firstPort.getLocation().getX()
                                                    - startNode.getLayout().getCenter().getX()),
                                               (int) (Math.abs(firstPort.getLocation().getY())
                                                    - Math.abs(startNode.getLayout().getCenter().getY())));
                    line.setSourcePort(source);
                }

                lastPort = nodeEdge.getTargetPort();
                if (lastPort != null) {
                    Point2D target = new Point((int) (lastPort.getLocation().getX()
                            - nodeEdge.getTargetNode().getLayout().getCenter().getX()),
                            (int) (Math.abs(lastPort.getLocation().getY())
                            - Math.abs(nodeEdge.getTargetNode().getLayout().getCenter().getY())));
                    line.setTargetPort(target);
                }

                // Bends keep the routing order from source to target.
                int addIndex = 0;
                for (IBend bend : nodeEdge.getBends()) {
                    Point2D location = deNegatify(bend.getLocation().toPoint2D());
                    location = new Point((int) location.getX() + horizontalShift, (int) location.getY());
                    line.addPoint(addIndex++, location);
                }

                // The tag is the Identifier set in createGraph, and the target element is found
                // through its node's user object.
                Identifier targetId = (Identifier) nodeEdge.getTargetNode().getTag();
                Arrangeable arrangeable = (Arrangeable) _nodeMap.get(targetId).getUserObject();
                polyTable.setPolyline(arrangeable, line);
            }
        }

        return polyTable;
    }

    /**
     * Configures a from-scratch hierarchic layout with octilinear edges, grouped edges and a
     * 50-unit minimum layer distance, then runs it on the graph component.
     */
    private void layout() {
        HierarchicLayout hierarchicLayout = new HierarchicLayout();
        hierarchicLayout.setLayoutMode(LayoutMode.FROM_SCRATCH);
        hierarchicLayout.setFromScratchLayeringStrategy(LayeringStrategy.HIERARCHICAL_OPTIMAL);

        EdgeLayoutDescriptor edgeLayout = new EdgeLayoutDescriptor();
        edgeLayout.setRoutingStyle(new RoutingStyle(EdgeRoutingStyle.OCTILINEAR));
        hierarchicLayout.setEdgeLayoutDescriptor(edgeLayout);

        hierarchicLayout.setLayoutOrientation(LayoutOrientation.LEFT_TO_RIGHT);
        hierarchicLayout.setAutomaticEdgeGroupingEnabled(true);
        hierarchicLayout.setMinimumLayerDistance(50);
        
        // skip bend reduction for large graphs
        if (getEdgeCount() > 2000) {
            hierarchicLayout.getNodePlacer().setBendReduction(false);
        }

        LayoutExecutor layoutExecutor = new LayoutExecutor(graphComponent, hierarchicLayout);
        // Runs on the calling thread, so start returns only when the layout has finished or been
        // aborted.
        layoutExecutor.setRunningInThread(false);

        // Starts polling for a cancel before the layout begins.
        LayoutCanceler layoutCanceler = new LayoutCanceler(layoutExecutor, _cancelNotifier);
        
        // An abort surfaces as a RuntimeException caused by AlgorithmAbortedException and is
        // passed over quietly; other causes are printed. The finally block stops the polling
        // thread in every case.
        try {
            layoutExecutor.start();
        } catch (RuntimeException exc) {
            Throwable cause = exc.getCause();
            if (!(cause instanceof AlgorithmAbortedException)) {
                cause.printStackTrace();
            }
        } finally {
            layoutCanceler.end();
        }
    }
    
    /**
     * Sweeps segment endpoints from left to right. A segment joins the active set at its start
     * event and is tested against every active segment, not just neighbours, then leaves at its
     * end event. findIntersection also records each crossing on both elements. A cancel stops the
     * sweep and returns what was found so far.
     */
    public Set<Point2D> bentleyOttman(ImmutableList<Arrangeable> arrangeables) {
        Set<Point2D> intersections = new HashSet<>();
        Set<LineSegment> activeLineSegs = new HashSet<>();
        List<Pair<PointType, LineSegment>> futurePoints = new ArrayList<>();

        // List of points that will be traversed left to right
        for (Arrangeable s : arrangeables) {
            createLineSegments(s, s.getPolylineTable()).forEach(line -> {
                futurePoints.add(new Pair<PointType,LineSegment>(PointType.LEFT, line));
                futurePoints.add(new Pair<PointType,LineSegment>(PointType.RIGHT, line));
            });
        }

        // Orders events by x, then y. Differences are truncated to int, so x values less than 1
        // apart, such as 10.4 and 10.9, count as equal and y decides.
        futurePoints.sort(new Comparator<Pair<PointType, LineSegment>>() {
            @Override
            public int compare(Pair<PointType, LineSegment> line0, Pair<PointType, LineSegment> line1) {
                BigDecimal x0, y0, x1, y1;
                switch (line0.first) {
                    case LEFT:
                        x0 = line0.second._startX;
                        y0 = line0.second._startY;
                        break;
                    default:
                        x0 = line0.second._endX;
                        y0 = line0.second._endY;
                        break;
                }
                switch (line1.first) {
                    case LEFT:
                        x1 = line1.second._startX;
                        y1 = line1.second._startY;
                        break;
                    default:
                        x1 = line1.second._endX;
                        y1 = line1.second._endY;
                        break;
                }
                    
                int xComp = x0.subtract(x1).intValue();
                return xComp == 0 ? y0.subtract(y1).intValue() : xComp;
            }
        });
        
        // Start events add and test, end events remove, so a segment is active only between its
        // own two events.
        for (Pair<PointType, LineSegment> segmentPair : futurePoints) {
            if (arrangeCanceled()) break;
            if (segmentPair.getFirst() == PointType.LEFT) {
                activeLineSegs.add(segmentPair.second);
                intersections.addAll(calculateIntersections(activeLineSegs, segmentPair.second));
            } else if (segmentPair.getFirst() == PointType.RIGHT) {
                activeLineSegs.remove(segmentPair.second);
            }
        }
        
        return intersections;
    }

    /**
     * The set includes seg itself, which yields null because it shares its endpoints. All null
     * results are dropped at the end.
     */
    private Set<Point2D> calculateIntersections(Set<LineSegment> activeSegs, LineSegment seg) {
        Set<Point2D> intersections = new HashSet<>();
        for (LineSegment curSeg : activeSegs) {
            intersections.add(seg.findIntersection(curSeg));
        }
        intersections.remove(null);
        return intersections;
    }

    /**
     * Joins consecutive points of each polyline, so n points give n-1 segments and a single point
     * gives none. LineSegment has no equals override, so segments with the same points stay
     * separate.
     */
    private Set<LineSegment> createLineSegments(Arrangeable arrangeable, PolylineTable polylines) {
        Set<LineSegment> lineSegs = new HashSet<>();
        for (PolylineTable.TargetKey key : polylines.getTargets()) {
            Polyline polyline = polylines.getPolyline(key.getId(), key.getQualifier());
            Point2D end = null;
            for (Point2D elbow : polyline.getPoints()) {
                if (end == null) {
                    end = elbow;
                    continue;
                }
                Point2D start = end;
                end = elbow;
                LineSegment curSegment = new LineSegment(arrangeable, key, start, end);
                lineSegs.add(curSegment);
            }
        }
        return lineSegs;
    }
    
    private boolean arrangeCanceled() {
        return _cancelNotifier.get();
    }
    
    /**
     * Endpoints are ordered so start has the smaller x, or the smaller y on ties. Slope has scale
     * 4 with HALF_UP, and b is the y-intercept. Example: (0,0) to (3,1) gives slope 0.3333 and b
     * 0.
     */
    private class LineSegment {
        Arrangeable _arrangeable;
        PolylineTable.TargetKey _otherArrangeableKey;
        BigDecimal _startX, _startY, _endX, _endY;
        BigDecimal _slope, _b;

        LineSegment(Arrangeable arrangeable, PolylineTable.TargetKey otherArrangeableKey,
                Point2D start, Point2D end) {
            _arrangeable = arrangeable;
            _otherArrangeableKey = otherArrangeableKey;
            if (start.getX() > end.getX() || start.getX() == end.getX() && start.getY() > end.getY()) {
                _startX = BigDecimal.valueOf(end.getX());
                _startY = BigDecimal.valueOf(end.getY());
                _endX = BigDecimal.valueOf(start.getX());
                _endY = BigDecimal.valueOf(start.getY());
            } else {
                _startX = BigDecimal.valueOf(start.getX());
                _startY = BigDecimal.valueOf(start.getY());
                _endX = BigDecimal.valueOf(end.getX());
                _endY = BigDecimal.valueOf(end.getY());
            }

            _slope = _endY.subtract(_startY);
            // dx is truncated to int, so a segment less than 1 wide is treated as vertical and has
            // no slope or intercept.
            if (_endX.subtract(_startX).intValue() == 0) {
                // Vertical Lines
                _slope = null;
                _b = null;
            } else {
                _slope = _slope.divide(_endX.subtract(_startX), 4, RoundingMode.HALF_UP);
                _b = _startY.subtract(_slope.multiply(_startX));
            }
        }

        /**
         * Returns null outside [startX, endX], otherwise the y on the segment at scale 2. Example:
         * segment (0,0) to (4,2) at x 1 gives 0.5000 times 1 plus 0, i.e. 0.50.
         */
        public BigDecimal yCoordOnLine(double xCoord) {
            BigDecimal xCo = new BigDecimal(xCoord);
            if (_startX.compareTo(xCo) > 0 || _endX.compareTo(xCo) < 0) return null;

            BigDecimal slope = _endY.subtract(_startY).divide(_endX.subtract(_startX), 4, RoundingMode.HALF_UP);
            return slope.multiply(xCo.subtract(_startX)).add(_startY).setScale(2, RoundingMode.HALF_UP);
        }

        /**
         * Checks that the point lies in both segments' bounding boxes, comparing truncated ints.
         * For example, x 5.7 passes against a segment ending at 5.2, since both truncate to 5.
         */
        private boolean overlaps(LineSegment other, BigDecimal intersectionX,
                BigDecimal intersectionY) {
            BigDecimal lesserY, greaterY, otherLesserY, otherGreaterY;

            if (_startY.compareTo(_endY) > 0) {
                lesserY = _endY;
                greaterY = _startY;
            } else {
                lesserY = _startY;
                greaterY = _endY;
            }

            if (other._startY.compareTo(other._endY) > 0) {
                otherLesserY = other._endY;
                otherGreaterY = other._startY;
            } else {
                otherLesserY = other._startY;
                otherGreaterY = other._endY;
            }

            if (_startX.intValue() <= intersectionX.intValue() && _endX.intValue() >= intersectionX.intValue()
                    && other._startX.intValue() <= intersectionX.intValue()
                    && other._endX.intValue() >= intersectionX.intValue()
                    && lesserY.intValue() <= intersectionY.intValue()
                    && greaterY.intValue() >= intersectionY.intValue()
                    && otherLesserY.intValue() <= intersectionY.intValue()
                    && otherGreaterY.intValue() >= intersectionY.intValue()) {

                return true;
            }
            return false;
        }

        /**
         * Compares truncated ints, so a point within the same unit cell as an endpoint counts as
         * that endpoint.
         */
        private boolean isEndpoint(BigDecimal intersectionX, BigDecimal intersectionY) {

            if ((_startX.intValue() == intersectionX.intValue() && _startY.intValue() == intersectionY.intValue())
                    || (_endX.intValue() == intersectionX.intValue()
                            && _endY.intValue() == intersectionY.intValue())) {
                return true;
            }
            return false;
        }

        /**
         * Uses BigDecimal.equals, which also compares scale, so 2.0 and 2.00 do not match.
         */
        private boolean hasSameEndpoint(LineSegment other) {
            if (_startX.equals(other._endX) && _startY.equals(other._endY)
                    || _endX.equals(other._startX) && _endY.equals(other._startY)
                    || _startX.equals(other._startX) && _startY.equals(other._startY)
                    || _endX.equals(other._endX) && _endY.equals(other._endY))
                return true;
            else
                return false;
        }

        /**
         * Returns null for shared endpoints, two vertical segments or equal slopes. Otherwise it
         * solves the line equations. Example: (0,0)-(4,4) has slope 1 and b 0, and (0,4)-(4,0) has
         * slope -1 and b 4, giving x = 4/2 = 2.0000 and y = 2.00. That point is not an endpoint
         * and lies in both boxes, so it is recorded on both elements.
         */
        public Point2D findIntersection(LineSegment other) {
            BigDecimal intersectionX, intersectionY;

            if (hasSameEndpoint(other) || (_slope == null && other._slope == null)
                    || (_slope != null && other._slope != null && _slope.compareTo(other._slope) == 0)) {
                return null;
            } else if (_slope == null) {   // Vertical Line
                intersectionX  = _startX;
                intersectionY = other.yCoordOnLine(intersectionX.doubleValue());
            } else if (other._slope == null) {
                intersectionX  = other._startX;
                intersectionY = yCoordOnLine(intersectionX.doubleValue());
            } else {
                intersectionX = other._b.subtract(_b).divide(_slope.subtract(other._slope), 4, RoundingMode.HALF_UP);
                intersectionY = _slope.multiply(intersectionX).add(_b).setScale(2, RoundingMode.HALF_UP);
            }

            Point2D intersection = new Point2D.Double(intersectionX.doubleValue(), intersectionY.doubleValue());

            if (!isEndpoint(intersectionX, intersectionY) && !other.isEndpoint(intersectionX, intersectionY)
                    && overlaps(other, intersectionX, intersectionY)) {
                _arrangeable.addIntersection(_otherArrangeableKey, intersection);
                other._arrangeable.addIntersection(other._otherArrangeableKey, intersection);
                return intersection;
            }
            return null;
        }

        @Override
        public String toString() {
            return String.format("(%s,%s) to (%s,%s)", _startX, _startY, _endX, _endY);
        }
    }

    /**
     * Polls the cancel supplier every 50 ms on its own thread. On a cancel it aborts the layout
     * through the executor's abort handler and stops; end() also stops the loop.
     */
    private static class LayoutCanceler {
        private Supplier<Boolean> _cancelNotifier;
        private AbortHandler _abortHandler;
        private boolean _done = false;
        
        private LayoutCanceler(LayoutExecutor layoutExecutor, Supplier<Boolean> cancelNotifier) {
            _cancelNotifier = cancelNotifier;
            _abortHandler = layoutExecutor.getAbortHandler();
            new Thread(this::listenForCancellation).start();
        }
        
        private void end() {
            _done = true;
        }

        private void listenForCancellation() {
            while(!_done) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException exc) {
                    exc.printStackTrace();
                }
                if (_cancelNotifier.get()) {
                    _abortHandler.cancel();
                    _done = true;
                }
            }
        }
    }
    
    /**
     * Holds the constraint edge count and which elements are linked or alone, as returned by
     * preProcessGraph. Both lists are turned into immutable lists through ArrangeableCollection.
     */
    public static class PreProcessingState {
        public final int _constraintCount;
        public final ImmutableList<Arrangeable> _arrangeablesLinked;
        public final ImmutableList<Arrangeable> _arrangeablesSingleton;

        private PreProcessingState(int constraintCount,
                List<Arrangeable> arrangeablesLinked,
                List<Arrangeable> arrangeablesSingleton) {
            _constraintCount = constraintCount;
            _arrangeablesLinked = new ArrangeableCollection(arrangeablesLinked).getAll();
            _arrangeablesSingleton = new ArrangeableCollection(arrangeablesSingleton).getAll();
        }
    }
}
