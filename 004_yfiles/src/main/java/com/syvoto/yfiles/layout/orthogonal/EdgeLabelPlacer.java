/*
 * Reserves room for edge labels in an orthogonal layout by giving each label its own node on a
 * split edge, then places the labels next to those nodes. init sorts each edge's labels into
 * at-source, center and other order and registers the placer as a listener on the planar
 * information. The placing flag set by reserveLabelSpace sends any split reported while
 * shape.addLabelSpace runs to layoutSplitEdges, which marks and sizes the label nodes and sets
 * segment lengths; splits at other times redistribute label lists, and merges join them. After
 * layout, resolveLabelOverlaps slides label nodes toward free space along their edges and then
 * positions every label. postProcessLabels and dispose finish the cycle.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLabelLayoutModel;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps per-edge label lists and a label-node-to-label map in step with edge splits and merges
 * reported by the planar information, and turns them into label node sizes and final label
 * positions.
 */
class EdgeLabelPlacer implements EdgeChangeListener  {

	/**
	 * Returns true only when a group data provider is registered and the edge's source or target
	 * has a non-null entry in it. init marks the labels of such edges as not free, so the first
	 * overlap pass leaves them where they are.
	 */
	private static boolean isGroupedEdge(Edge edge, LayoutGraph graph) {
		IDataProvider dp = graph.getDataProvider(GroupingManager.GROUP_DP_KEY);
		return dp != null && (dp.get(edge.source()) != null || dp.get(edge.target()) != null);
	}

    /**
     * Initializes all necessary data structures and registers this placer
     * as listener at the specified planar information.
     * @param pi planar information
     * @param edgeLabels data provider mapping edges to their labels
     * @param distanceToEdge spacing used to compute the segment lengths of split edges
     */
    public void init(PlanarInformation pi, IDataProvider edgeLabels, int distanceToEdge) {
        // Every call rebuilds the maps from scratch. labelModel is reset so that the first edge
        // with label layouts found below sets it.
        this.planarInfo = pi;
        this.labelSpacing = distanceToEdge;
        layoutGraph = (LayoutGraph) pi.getGraph();
        edgeLabelLists = layoutGraph.createEdgeMap();
        labelByNode = layoutGraph.createNodeMap();
        labelModel = null;
		labelFreeMap = Maps.createHashedDataMap();
        // Registering labelByNode under EDGE_LABEL_REF_KEY lets code holding only the graph look
        // up the label that belongs to a label node.
        layoutGraph.addDataProvider(EDGE_LABEL_REF_KEY, labelByNode);

        //
        // store edgeLabel to edge mapping
        //
        IEdgeCursor ec = layoutGraph.getEdgeCursor();
        while (ec.ok()) {
            Edge e = ec.edge();
			boolean isGroupedEdge = isGroupedEdge(e, layoutGraph);
            // The provider must return LabelLayoutData arrays. An edge mapped to null gets no list
            // entry, and later steps read that as an edge without labels.
            LabelLayoutData[] labels = (LabelLayoutData[])edgeLabels.get(e);
            if (labels != null) {
                ArrayList labelList = new ArrayList(labels.length);
                for (int i = 0; i < labels.length; ++i) {

                    // Free labels may be moved by the first overlap pass in resolveLabelOverlaps.
                    // Labels of edges at grouped nodes are stored as false.
                    labelFreeMap.setBool(labels[i], !isGroupedEdge);
					labelList.add(labels[i]);
                }
                // allLabels keeps every label in provider order, before sorting, and is what
                // postProcessLabels walks at the end.
                this.allLabels.addAll(labelList);

                //
                // Sort labels on edge acc. to placement setting
                //
                Comparators.sort(labelList, new PlacementOrderComparator());

                edgeLabelLists.set(e, labelList);
                // Only the first label layout model found is kept, however many labeled edges
                // follow.
                if (labelModel == null) {
                    IEdgeLabelLayout[] labelLayouts = layoutGraph.getEdgeLabelLayout(e);
                    if (labelLayouts != null && labelLayouts.length > 0) {
                        labelModel = labelLayouts[0].getLabelModel();
                    }
                }
            }
            ec.next();
        }
        // The listener is added only after the label lists exist, so split and merge callbacks can
        // already find them.
        pi.addListener(this);

        // Created last. layoutSplitEdges uses it before it measures label sizes, and
        // postProcessLabels uses it afterwards.
        orientationSupport = new EdgeLabelOrientationSupport();
    }

    /**
     * Sets the map that maps edges to their layout descriptors. For the split
     * edges of edges with labels, descriptors with the computed minimum segment
     * lengths are stored in this map.
     */
    public void setEdgeLayoutMap(IEdgeMap map) {
        // When no map is set, or the original edge has no descriptor in it, layoutSplitEdges
        // assigns no segment lengths and only sizes the label nodes.
        this.edgeLayoutDescriptors = map;
    }

    /**
     * Sets the shape to which labels should be added.
     */
    public void setShape(QuasiOrthogonalShape shape) {
        // Must be set before reserveLabelSpace and resolveLabelOverlaps, which both query it for
        // directions, reversal and label space.
        this.shape = shape;
    }

    /**
     * Cleans up all allocated data structures.
     */
    public void dispose() {
        // The provider is removed before the map that backs it is disposed. labelFreeMap is
        // nulled, and the first overlap pass reads a null map as every label being free.
        layoutGraph.removeDataProvider(EDGE_LABEL_REF_KEY);
        //
        // free edge label lists
        //
        layoutGraph.disposeEdgeMap(edgeLabelLists);
        layoutGraph.disposeNodeMap(labelByNode);

        labelFreeMap = null;

        planarInfo.removeListener(this);
    }

    /**
     * While placing is true, each split reported by the planar information goes to
     * layoutSplitEdges instead of distributeLabelsOnSplit. The edge array is copied before the
     * loop because adding label space can create new edges. Virtual edges, and edges whose label
     * list is missing or empty, get no label space.
     */
    public void reserveLabelSpace() {
        placing = true;
        Edge[] edges = layoutGraph.getEdgeArray();
        for (int i = 0; i < edges.length; i++) {
            Edge e = edges[i];
            if (!this.planarInfo.isVirtual(e)) {
                ArrayList labelList = (ArrayList) edgeLabelLists.get(e);
                if (labelList != null) {
                    int labelCount = labelList.size();
                    if (labelCount != 0) {
                        shape.addLabelSpace(e, labelCount);
                    }
                }
            }
        }
        placing = false;
    }

    /**
     * Gap kept between a moved label and the nearest obstacle, and also the padding
     * expandToInclude adds around a label rectangle.
     */
    private static final double LABEL_MARGIN = 5.0d;
    /**
     * Pads the rectangle by LABEL_MARGIN on every side, then grows it to include the point.
     * Example: (10,10,20,10) pads to (5,5,30,20), and including point (50,15) gives x from 5 to
     * 50, so the result is (5,5,45,20).
     */
    private static YRectangle expandToInclude(YRectangle rc, YPoint point) {
        rc = new YRectangle(rc.getX() - LABEL_MARGIN,
                                 rc.getY() - LABEL_MARGIN,
                                 rc.getWidth() + 2 * LABEL_MARGIN,
                                 rc.getHeight() + 2 * LABEL_MARGIN);
        double minx = Math.min(rc.getX(), point.getX());
        double miny = Math.min(rc.getY(), point.getY());
        double maxx = Math.max(rc.getX() + rc.getWidth(), point.getX());
        double maxy = Math.max(rc.getY() + rc.getHeight(), point.getY());
        return new YRectangle(minx, miny, maxx - minx, maxy - miny);
    }

    /**
     * Builds a list of obstacle rectangles from the node shapes and edge halos. It then runs four
     * passes: left and up on ascending coordinates, right and down on descending coordinates. Each
     * pass lifts a label node's own rectangle out of the list, searches the strip between the
     * label and the neighbouring end node, moves the label until it touches the nearest obstacle
     * plus a margin, and puts the new rectangle back so later labels treat it as an obstacle.
     * Finally every label is positioned next to its node.
     */
    public void resolveLabelOverlaps(NodeShapeProvider nodeRepresentations) {
        NodeList labelPlacesX = new NodeList();
        NodeList labelPlacesY = new NodeList();
        YList nodeRepresentations2 = new YList();
        INodeMap rect2CellMap = Maps.createHashedNodeMap();
        INodeMap coordMap = Maps.createHashedNodeMap();
        INodeCursor nc = layoutGraph.getNodeCursor();
        while (nc.ok()) {
            Node n = nc.node();
            // For a node with several rectangles, rect2CellMap keeps only the list cell of the
            // last one. That cell is what the passes remove and replace for label nodes.
            ICursor rectsCur = nodeRepresentations.getRectangles(layoutGraph, n).cursor();
            while (rectsCur.ok()) {
                rect2CellMap.set(n, nodeRepresentations2.addLast((YRectangle)rectsCur.current()));
                rectsCur.next();
            }

            LabelLayoutData label = getLabel(n);
            if (label != null) {
                // A label node's axis comes from the direction of its first out-edge, so every
                // label node must have one. Horizontal label nodes are keyed by x and vertical
                // ones by y in the same coordMap.
                if (shape.getDirection(n.firstOutEdge()).isHorizontal()) {
                    labelPlacesX.add(n);
                    coordMap.setDouble(n, layoutGraph.getX(n));
                } else {
                    labelPlacesY.add(n);
                    coordMap.setDouble(n, layoutGraph.getY(n));
                }
            }
            nc.next();
        }

        //
        // add the halo rectangles to nodeRepresentations2
        //
        IDataProvider haloProvider = layoutGraph.getDataProvider(LayoutKeys.EDGE_HALO_DP_KEY);
        if (haloProvider != null) {
            IEdgeCursor ec = layoutGraph.getEdgeCursor();
            while (ec.ok()) {
                Edge edge = ec.edge();
                if (!shape.isReversed(edge)) {
                    YPoint sc = layoutGraph.getSourcePointAbs(edge);
                    YPoint tc = layoutGraph.getTargetPointAbs(edge);
                    OrthogonalDirection dir = shape.getDirection(edge);
                    NodeHalo halo = (NodeHalo) haloProvider.get(edge);
                    if (halo != null) {
                        YRectangle rec = null;
                        // Example: an UP edge from (0,100) to (0,0) with halo left 5 and bottom 3
                        // uses the corner (-5,103), giving the rectangle x -5..0, y 0..103.
                        if (OrthogonalDirection.UP.matches(dir)) {
                            rec = boundingRectangle(sc, tc,
                                    sc.x - halo.left,
                                    sc.y + halo.bottom);
                        } else if (OrthogonalDirection.RIGHT.matches(dir)) {
                            rec = boundingRectangle(sc, tc,
                                    sc.x - halo.left,
                                    sc.y - halo.top);
                        } else if (OrthogonalDirection.DOWN.matches(dir)) {
                            rec = boundingRectangle(sc, tc,
                                    sc.x + halo.right,
                                    sc.y - halo.top);
                        } else if (OrthogonalDirection.LEFT.matches(dir)) {
                            rec = boundingRectangle(sc, tc,
                                    sc.x + halo.right,
                                    sc.y + halo.bottom);
                        }
                        // A rectangle with zero width or height is dropped. This happens, for
                        // example, when the relevant halo side is 0.
                        if (rec != null && rec.getHeight() > 0 && rec.getWidth() > 0) {
                            nodeRepresentations2.add(rec);
                        }
                    }
                }
                ec.next();
            }
        }

        //
        // move labels on horizontal edges to the left as far as overlaps allow
        //
        CoordinateComparator xComparator = new CoordinateComparator(coordMap, false);
        labelPlacesX.sort(xComparator);
        Edge edge = null;
        INodeCursor xc = labelPlacesX.nodes();
        while (xc.ok()) {
            Node v = xc.node();
            LabelLayoutData label = getLabel(v);
            // Labels marked not free (edges at grouped nodes) stay where they are in this pass.
            if (labelFreeMap == null || labelFreeMap.getBool(label) == true) {
                byte placeAlongEdge = (byte)label.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
                // edge is the label node's out-edge on the side used for direction, and conn is
                // its other out-edge. Which one is which depends on whether the first out-edge is
                // reversed.
                edge = shape.isReversed(v.firstOutEdge()) ? v.lastOutEdge() : v.firstOutEdge();
                Edge conn = shape.isReversed(v.firstOutEdge()) ? v.firstOutEdge() : v.lastOutEdge();

                // An at-source label on a ">" edge moves left, with the right border of conn's
                // target as the limit. newX is the smaller of the current x and the rightmost
                // overlapping border plus the margin, so the label never moves right. Example:
                // limit 100, label at x 160, rightmost obstacle edge 130, so newX is min(135,160)
                // = 135.
                if (placeAlongEdge == (byte)LabelPlacements.AT_SOURCE.value()) {
                    if (shape.getDirectionSymbol(edge).equals(">")) {
                        YRectangle labelRec = (YRectangle)nodeRepresentations2.removeCell((ListCell)rect2CellMap.get(v));
                        double minX = layoutGraph.getX(conn.target()) + layoutGraph.getWidth(conn.target());
                        YRectangle rec = expandToInclude(labelRec, layoutGraph.getSourcePointAbs(edge));

                        // The search strip runs from the limit to the right edge of the padded
                        // label rectangle widened to the edge's source point, so anything between
                        // the label and the limit counts.
                        YRectangle searchRegion = new YRectangle(minX, rec.getY(),
                                rec.getX() + rec.getWidth() - minX , rec.getHeight());
                        YList overlaps = findOverlapping(searchRegion, nodeRepresentations2);

                        double mostRightX = minX;
                        ICursor oc = overlaps.cursor();
                        while (oc.ok()) {
                            YRectangle r = (YRectangle)oc.current();
                            mostRightX = Math.max(mostRightX, r.getX() + r.getWidth());
                            oc.next();
                        }

                        double newX = Math.min(mostRightX + LABEL_MARGIN, labelRec.getX());
                        YRectangle newRect = new YRectangle(newX, labelRec.getY(), labelRec.getWidth(), labelRec.getHeight());
                        rect2CellMap.set(v, nodeRepresentations2.addLast(newRect));
                        layoutGraph.setLocation(v, newRect.getLocation());
                    }
                }

                // Same move to the left for an at-target label on a "<" edge. Here the limit is
                // the right border of the edge's own target.
                if (placeAlongEdge == (byte)LabelPlacements.AT_TARGET.value()) {
                    if (shape.getDirectionSymbol(edge).equals("<")) {
                        YRectangle labelRec = (YRectangle) nodeRepresentations2.removeCell((ListCell) rect2CellMap.get(v));
                        double minX = layoutGraph.getX(edge.target()) + layoutGraph.getWidth(edge.target());
                        YRectangle rec = expandToInclude(labelRec, layoutGraph.getSourcePointAbs(edge));

                        YRectangle searchRegion = new YRectangle(minX, rec.getY(),
                                rec.getX() + rec.getWidth() - minX, rec.getHeight());
                        YList overlaps = findOverlapping(searchRegion, nodeRepresentations2);

                        double mostRightX = minX;
                        ICursor oc = overlaps.cursor();
                        while (oc.ok()) {
                            YRectangle r = (YRectangle) oc.current();
                            mostRightX = Math.max(mostRightX, r.getX() + r.getWidth());
                            oc.next();
                        }

                        double newX = Math.min(mostRightX + LABEL_MARGIN, labelRec.getX());
                        YRectangle newRect = new YRectangle(newX, labelRec.getY(), labelRec.getWidth(), labelRec.getHeight());
                        rect2CellMap.set(v, nodeRepresentations2.addLast(newRect));
                        layoutGraph.setLocation(v, newRect.getLocation());
                    }
                }
            }

            xc.next();
        }

        //
        // move labels on vertical edges upwards as far as overlaps allow
        //
        CoordinateComparator yComparator = new CoordinateComparator(coordMap, false);
        labelPlacesY.sort(yComparator);
        xc = labelPlacesY.nodes();
        while (xc.ok()) {
            Node v = xc.node();
            byte placeAlongEdge = (byte)getLabel(v).getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
            edge = shape.isReversed(v.firstOutEdge()) ? v.lastOutEdge() : v.firstOutEdge();
            Edge conn = shape.isReversed(v.firstOutEdge()) ? v.firstOutEdge() : v.lastOutEdge();

            if (placeAlongEdge == (byte)LabelPlacements.AT_SOURCE.value()) {
                // An at-source label on a "_" edge moves up as far as the bottom border of conn's
                // target and the lowest overlapping obstacle allow, keeping the margin. The max
                // below picks the lowest bottom border among overlaps, starting from minY.
                if (shape.getDirectionSymbol(edge).equals("_")) {
                    YRectangle labelRec = (YRectangle) nodeRepresentations2.removeCell((ListCell) rect2CellMap.get(v));
                    double minY = layoutGraph.getY(conn.target()) + layoutGraph.getHeight(conn.target());
                    YRectangle rec = expandToInclude(labelRec, layoutGraph.getSourcePointAbs(edge));

                    YRectangle searchRegion = new YRectangle(rec.getX(), minY,
                            rec.getWidth(), rec.getY() + rec.getHeight() - minY);
                    YList overlaps = findOverlapping(searchRegion, nodeRepresentations2);

                    double mostRightY = minY;
                    ICursor oc = overlaps.cursor();
                    while (oc.ok()) {
                        YRectangle r = (YRectangle) oc.current();
                        mostRightY = Math.max(mostRightY, r.getY() + r.getHeight());
                        oc.next();
                    }

                    double newY = Math.min(mostRightY + LABEL_MARGIN, labelRec.getY());
                    YRectangle newRect = new YRectangle(labelRec.getX(), newY, labelRec.getWidth(), labelRec.getHeight());
                    rect2CellMap.set(v, nodeRepresentations2.addLast(newRect));
                    layoutGraph.setLocation(v, newRect.getLocation());
                }
            }

            if (placeAlongEdge == (byte)LabelPlacements.AT_TARGET.value()) {
                // Same upward move for an at-target label on a "^" edge, limited by the bottom of
                // the edge's own target.
                if (shape.getDirectionSymbol(edge).equals("^")) {
                    YRectangle labelRec = (YRectangle) nodeRepresentations2.removeCell((ListCell) rect2CellMap.get(v));
                    double minY = layoutGraph.getY(edge.target()) + layoutGraph.getHeight(edge.target());
                    YRectangle rec = expandToInclude(labelRec, layoutGraph.getSourcePointAbs(edge));

                    YRectangle searchRegion = new YRectangle(rec.getX(), minY,
                            rec.getWidth(), rec.getY() + rec.getHeight() - minY);
                    YList overlaps = findOverlapping(searchRegion, nodeRepresentations2);

                    double mostRightY = minY;
                    ICursor oc = overlaps.cursor();
                    while (oc.ok()) {
                        YRectangle r = (YRectangle) oc.current();
                        mostRightY = Math.max(mostRightY, r.getY() + r.getHeight());
                        oc.next();
                    }

                    double newY = Math.min(mostRightY + LABEL_MARGIN, labelRec.getY());
                    YRectangle newRect = new YRectangle(labelRec.getX(), newY, labelRec.getWidth(), labelRec.getHeight());
                    rect2CellMap.set(v, nodeRepresentations2.addLast(newRect));
                    layoutGraph.setLocation(v, newRect.getLocation());
                }
            }

            xc.next();
        }

        //
        // move labels on horizontal edges to the right as far as overlaps allow
        //
        xComparator = new CoordinateComparator(coordMap, true);
        labelPlacesX.sort(xComparator);
        xc = labelPlacesX.nodes();
        while (xc.ok()) {
            Node v = xc.node();
            byte placeAlongEdge = (byte)getLabel(v).getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
            boolean flipped = shape.isReversed(v.firstOutEdge());
            edge = flipped ? v.lastOutEdge() : v.firstOutEdge();
            Edge conn = shape.isReversed(v.firstOutEdge()) ? v.firstOutEdge() : v.lastOutEdge();

            if (placeAlongEdge == (byte)LabelPlacements.AT_TARGET.value()) {
                // An at-target label on a ">" edge moves right up to the left border of the edge's
                // target. newX is the larger of the current x and the leftmost obstacle border
                // minus the margin and label width, so the label never moves left. Example: limit
                // 300, label at x 200 with width 20, obstacle starting at 260, so newX is
                // max(235,200) = 235.
                if (shape.getDirectionSymbol(edge).equals(">")) {
                    YRectangle labelRec = (YRectangle) nodeRepresentations2.removeCell((ListCell) rect2CellMap.get(v));
                    double maxX = layoutGraph.getX(edge.target());
                    YRectangle rec = expandToInclude(labelRec, layoutGraph.getSourcePointAbs(edge));

                    YRectangle searchRegion = new YRectangle(rec.getX(), rec.getY(),
                            maxX - rec.getX(), rec.getHeight());
                    YList overlaps = findOverlapping(searchRegion, nodeRepresentations2);

                    double mostLeftX = maxX;
                    ICursor oc = overlaps.cursor();
                    while (oc.ok()) {
                        YRectangle r = (YRectangle) oc.current();
                        mostLeftX = Math.min(mostLeftX, r.getX());
                        oc.next();
                    }

                    double newX = Math.max(mostLeftX - LABEL_MARGIN - labelRec.getWidth(), labelRec.getX());
                    YRectangle newRect = new YRectangle(newX, labelRec.getY(), labelRec.getWidth(), labelRec.getHeight());
                    rect2CellMap.set(v, nodeRepresentations2.addLast(newRect));
                    layoutGraph.setLocation(v, newRect.getLocation());
                }
            }

            if (placeAlongEdge == (byte)LabelPlacements.AT_SOURCE.value()) {
                // Same move to the right for an at-source label on a "<" edge, limited by the left
                // border of conn's target.
                if (shape.getDirectionSymbol(edge).equals("<")) {
                    YRectangle labelRec = (YRectangle) nodeRepresentations2.removeCell((ListCell) rect2CellMap.get(v));
                    double maxX = layoutGraph.getX(conn.target());
                    YRectangle rec = expandToInclude(labelRec, layoutGraph.getSourcePointAbs(edge));

                    YRectangle searchRegion = new YRectangle(rec.getX(), rec.getY(),
                            maxX - rec.getX(), rec.getHeight());
                    YList overlaps = findOverlapping(searchRegion, nodeRepresentations2);

                    double mostLeftX = maxX;
                    ICursor oc = overlaps.cursor();
                    while (oc.ok()) {
                        YRectangle r = (YRectangle) oc.current();
                        mostLeftX = Math.min(mostLeftX, r.getX());
                        oc.next();
                    }

                    double newX = Math.max(mostLeftX - LABEL_MARGIN - labelRec.getWidth(), labelRec.getX());
                    YRectangle newRect = new YRectangle(newX, labelRec.getY(), labelRec.getWidth(), labelRec.getHeight());
                    rect2CellMap.set(v, nodeRepresentations2.addLast(newRect));
                    layoutGraph.setLocation(v, newRect.getLocation());
                }
            }

            xc.next();
        }

        //
        // move labels on vertical edges downwards as far as overlaps allow
        //
        yComparator = new CoordinateComparator(coordMap, true);
        labelPlacesY.sort(yComparator);
        xc = labelPlacesY.nodes();
        while (xc.ok()) {
            Node v = xc.node();
            byte placeAlongEdge = (byte)getLabel(v).getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
            boolean flipped = shape.isReversed(v.firstOutEdge());
            edge = flipped ? v.lastOutEdge() : v.firstOutEdge();
            Edge conn = shape.isReversed(v.firstOutEdge()) ? v.firstOutEdge() : v.lastOutEdge();

            if (placeAlongEdge == (byte)LabelPlacements.AT_TARGET.value()) {
                // An at-target label on a "_" edge moves down until its bottom sits the margin
                // above the top of the edge's target or of the highest overlapping obstacle. It
                // never moves up.
                if (shape.getDirectionSymbol(edge).equals("_")) {
                    YRectangle labelRec = (YRectangle) nodeRepresentations2.removeCell((ListCell) rect2CellMap.get(v));
                    double maxY = layoutGraph.getY(edge.target());
                    YRectangle rec = expandToInclude(labelRec, layoutGraph.getSourcePointAbs(edge));

                    YRectangle searchRegion = new YRectangle(rec.getX(), rec.getY(),
                            rec.getWidth(), maxY - rec.getY());
                    YList overlaps = findOverlapping(searchRegion, nodeRepresentations2);

                    double mostBottomY = maxY;
                    ICursor oc = overlaps.cursor();
                    while (oc.ok()) {
                        YRectangle r = (YRectangle) oc.current();
                        mostBottomY = Math.min(mostBottomY, r.getY());
                        oc.next();
                    }

                    double newY = Math.max(mostBottomY - LABEL_MARGIN - labelRec.getHeight(), labelRec.getY());
                    YRectangle newRect = new YRectangle(labelRec.getX(), newY, labelRec.getWidth(), labelRec.getHeight());
                    rect2CellMap.set(v, nodeRepresentations2.addLast(newRect));
                    layoutGraph.setLocation(v, newRect.getLocation());
                }
            }

            if (placeAlongEdge == (byte)LabelPlacements.AT_SOURCE.value()) {
                // Same downward move for an at-source label on a "^" edge, limited by the top of
                // conn's target.
                if (shape.getDirectionSymbol(edge).equals("^")) {
                    YRectangle labelRec = (YRectangle) nodeRepresentations2.removeCell((ListCell) rect2CellMap.get(v));
                    double maxY = layoutGraph.getY(conn.target());
                    YRectangle rec = expandToInclude(labelRec, layoutGraph.getSourcePointAbs(edge));

                    YRectangle searchRegion = new YRectangle(rec.getX(), rec.getY(),
                            rec.getWidth(), maxY - rec.getY());
                    YList overlaps = findOverlapping(searchRegion, nodeRepresentations2);

                    double mostBottomY = maxY;
                    ICursor oc = overlaps.cursor();
                    while (oc.ok()) {
                        YRectangle r = (YRectangle) oc.current();
                        mostBottomY = Math.min(mostBottomY, r.getY());
                        oc.next();
                    }

                    double newY = Math.max(mostBottomY - LABEL_MARGIN - labelRec.getHeight(), labelRec.getY());
                    YRectangle newRect = new YRectangle(labelRec.getX(), newY, labelRec.getWidth(), labelRec.getHeight());
                    rect2CellMap.set(v, nodeRepresentations2.addLast(newRect));
                    layoutGraph.setLocation(v, newRect.getLocation());
                }
            }

            xc.next();
        }

        //
        // now done with all the overlap resolving, place all labels
        //
        nc = layoutGraph.getNodeCursor();
        while (nc.ok()) {
            Node v = nc.node();
            LabelLayoutData label = this.getLabel(v);
            if (label != null) {
                this.positionLabel(label, v);
                shape.updateLabelNode(v);
            }
            nc.next();
        }
    }

    /**
     * Smallest axis-aligned rectangle containing both points and the extra corner (x, y).
     */
    private static YRectangle boundingRectangle(YPoint source, YPoint target, double x, double y) {
        double minX = Math.min(Math.min(source.x, target.x), x);
        double maxX = Math.max(Math.max(source.x, target.x), x);
        double minY = Math.min(Math.min(source.y, target.y), y);
        double maxY = Math.max(Math.max(source.y, target.y), y);
        return new YRectangle(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Every element of roiList must be an IPlaneObject. The method returns the bounding boxes that
     * intersect the region, contain it or lie inside it, in list order.
     */
    private YList findOverlapping(YRectangle region, YList roiList) {
        YList result = new YList();
        ICursor cursor = roiList.cursor();
        while (cursor.ok()) {
            IPlaneObject po = (IPlaneObject)cursor.current();
            YRectangle ro = po.getBoundingBox();
            if (YRectangle.intersects(ro, region) ||
                    ro.contains(region) || region.contains(ro))
            {
                result.add(ro);
            }
            cursor.next();
        }
        return result;
    }

    /**
     * The same event means two things: while placing, it creates label nodes; otherwise it hands
     * the original edge's labels on to the new segments.
     */
    @Override
    public void onEdgeSplit(Edge origEdge, Edge[] splitEdges) {
        if (placing) {
            layoutSplitEdges(origEdge, splitEdges);
        } else {
            distributeLabelsOnSplit(origEdge, splitEdges);
        }
    }

    /**
     * Does nothing when the original edge has no labels or fewer than two segments. Labels are
     * classed by checking center first, then source, with everything else counted as target.
     */
    public void distributeLabelsOnSplit(Edge origEdge, Edge[] splitEdges) {

        // distributes the labels to the new segments

        ArrayList labelList = (ArrayList) edgeLabelLists.get(origEdge);
        if (labelList == null || labelList.isEmpty() || splitEdges.length < 2) {
            return;
        }

        ArrayList at_source = new ArrayList();
        ArrayList at_center = new ArrayList();
        ArrayList at_target = new ArrayList();

        Iterator labels = labelList.iterator();
        while (labels.hasNext()) {
            LabelLayoutData label = (LabelLayoutData) labels.next();

            byte placeAlongEdge = (byte)label.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
            PreferredPlacementDescriptor desc = label.getPreferredPlacementDescriptor();

            if (desc.isAtCenter()) {
                at_center.add(label);
            } else if (desc.isAtSource() || desc.isAtCenter()) {
                at_source.add(label);
            } else {
                at_target.add(label);
            }
        }

        // With two segments, source labels go on the first, and center and target labels together
        // go on the second. With more segments, the first gets source labels, the last gets target
        // labels and segment (n+1)/2-1 gets center labels; for example, 3 and 4 segments use index
        // 1 and 5 segments use index 2. Middle segments other than that one get no list.
        if (splitEdges.length == 2) {
            edgeLabelLists.set(splitEdges[0], at_source);
            at_center.addAll(at_target);
            edgeLabelLists.set(splitEdges[1], at_center);
        } else {
            Edge startEdge = splitEdges[0];
            Edge endEdge = splitEdges[splitEdges.length - 1];
            Edge centerEdge = splitEdges[(splitEdges.length + 1) / 2 - 1];

            edgeLabelLists.set(startEdge, at_source);
            edgeLabelLists.set(endEdge, at_target);
            edgeLabelLists.set(centerEdge, at_center);
        }
    }

    /**
     * Only the overall minimum segment length is set. The first and last minimums are 0, so they
     * add nothing to the length needed.
     */
    private static EdgeLayoutDescriptor createEdgeLayoutDescriptor(double segmentLength) {
        EdgeLayoutDescriptor result = new EdgeLayoutDescriptor();
        result.setMinimumFirstSegmentLength(0);
        result.setMinimumLastSegmentLength(0);
        result.setMinimumSegmentLength(segmentLength);
        return result;
    }

    /**
     * The original edge must have a label list, and there must be at least as many split edges as
     * labels, because label i is assigned to the target of split edge i.
     */
    public void layoutSplitEdges(Edge origEdge, Edge[] splitEdges) {
        ArrayList labelList = (ArrayList) edgeLabelLists.get(origEdge);

        // compute labelling segment
        int labelSize = 0;

        Direction direction = getLabelDirection(origEdge);

        if (edgeLayoutDescriptors != null && edgeLayoutDescriptors.get(origEdge) != null) {
            EdgeLayoutDescriptor descriptor = (EdgeLayoutDescriptor) edgeLayoutDescriptors.get(origEdge);
            for (int i = 0; i < labelList.size(); i++) {
                LabelLayoutData label = (LabelLayoutData) labelList.get(i);
                // Orientation pre-processing runs before the size is read, so the summed extent
                // uses the label's dimensions after that step.
                if (this.orientationSupport != null) {
                    this.orientationSupport.preProcessLabel(layoutGraph, label, direction);
                }
                // Along a vertical edge the label's height counts and along a horizontal edge its
                // width counts. Each extent is floored before it is added.
                final double lengthInDirection = (direction.isVertical()) ? label.getHeight() : label.getWidth();
                labelSize += (int) Math.floor(lengthInDirection);
            }

            //
            // compute length
            //
            int lengthNeeded = (int) Math.ceil(Math.max(descriptor.getMinimumFirstSegmentLength()
                    + descriptor.getMinimumLastSegmentLength(), descriptor.getMinimumSegmentLength()));

            // When the labels alone already cover the needed length, the split edges get no new
            // descriptors.
            if (lengthNeeded > labelSize) {
                // Integer division: with lengthNeeded 100, labelSize 40, labelSpacing 5 and 2
                // labels, (100-40)/(5*3) = 4, so each reserved segment is 4*5 = 20, a multiple of
                // labelSpacing rounded down. A labelSpacing of 0 reserves nothing, so the first
                // segment takes all of lengthNeeded.
                int reserveLength = labelSpacing == 0 ? 0
                        : (lengthNeeded - labelSize) / ((labelSpacing) * (labelList.size() + 1));
                reserveLength *= labelSpacing;

                // The first segment takes whatever the equal reserved segments leave. Continuing
                // the example, 20 + (100 - 20*3) = 60, so segments of 60, 20 and 20 add up to
                // lengthNeeded.
                int firstSegLength = reserveLength + (lengthNeeded - reserveLength * (labelList.size() + 1));
                for (int i = 0; i < splitEdges.length; i++) {
                    int segLength = i == 0 ? firstSegLength : reserveLength;
                    edgeLayoutDescriptors.set(splitEdges[i], createEdgeLayoutDescriptor(segLength));
                }
            }
        }

        //
        // set labels to point and select dimensions for assigned nodes
        //
        for (int i = 0; i < labelList.size(); ++i) {
            // Marking the node for the planar information and mapping it to its label are what
            // later make getLabel, resolveLabelOverlaps and positionLabel treat it as a label
            // node.
            Node v = splitEdges[i].target();
            planarInfo.markLabelNode(v);
            LabelLayoutData label = (LabelLayoutData) labelList.get(i);
            labelByNode.set(v, label);

            // The node is sized like the label, grown by the edge distance for labels off the
            // edge.
            YDimension minMultiLabeledNodeSize = getLabelDimension(label, origEdge);
            // set dimension for the split labels
            layoutGraph.setSize(v, minMultiLabeledNodeSize);

        }
    }

    /**
     * Maps the shape's direction of the edge to a layout direction, or returns null when none of
     * the four matches.
     */
    private Direction getLabelDirection(Edge edge) {
        OrthogonalDirection dir = shape.getDirection(edge);
        if (OrthogonalDirection.UP.matches(dir)) {
            return Direction.UP;
        } else if (OrthogonalDirection.RIGHT.matches(dir)) {
            return Direction.RIGHT;
        } else if (OrthogonalDirection.DOWN.matches(dir)) {
            return Direction.DOWN;
        } else if (OrthogonalDirection.LEFT.matches(dir)) {
            return Direction.LEFT;
        }
        return null;
    }

    /**
     * For labels beside the edge, the clamped edge distance is added across the edge: width for
     * vertical edges, height for horizontal ones. Example: a 40x12 label at distance 5 on a RIGHT
     * edge gives 40x17. On-edge labels keep their own size.
     */
    private YDimension getLabelDimension(LabelLayoutData label, Edge edge) {
        Direction dir = getLabelDirection(edge);
        PreferredPlacementDescriptor desc = label.getPreferredPlacementDescriptor();
        double width = label.getWidth();
        double height = label.getHeight();
        if (!desc.isOnEdge()) {
            if ((dir == Direction.DOWN) || (dir == Direction.UP)) {
                width += Math.max(0, desc.getDistanceToEdge());
            }
            if ((dir == Direction.LEFT) || (dir == Direction.RIGHT)) {
                height += Math.max(0, desc.getDistanceToEdge());
            }
        }
        return new YDimension(width, height);
    }

    /**
     * Side codes returned by getSideCode. positionLabel moves the label along x for BEFORE and
     * AFTER and along y for ABOVE and BELOW, and leaves it at the label node's location for NONE.
     */
    private final static int SEGMENT_BEFORE = 3;
    private final static int SEGMENT_AFTER = 2;
    private final static int SEGMENT_ABOVE = 0;
    private final static int SEGMENT_BELOW = 1;
    private final static int SEGMENT_NONE = 4;

    /**
     * The label is placed relative to the source point of the label node's incoming edge. Only the
     * coordinate across the edge is replaced; the other one stays at the label node's location.
     * Example: BEFORE with source x 100, distance 5 and width 30 gives x1 = 65, so the label ends
     * 5 units left of the edge.
     */
    private void positionLabel(LabelLayoutData label, Node labelNode) {
        Edge edge = getIncomingEdge(labelNode);

        double x0 = layoutGraph.getSourcePointAbs(edge).getX();
        double y0 = layoutGraph.getSourcePointAbs(edge).getY();

        PreferredPlacementDescriptor desc = label.getPreferredPlacementDescriptor();
        int segment = getSideCode(edge, desc);
        double w = label.getWidth();
        double h = label.getHeight();

        double x1 = layoutGraph.getX(labelNode);
        double y1 = layoutGraph.getY(labelNode);

        //
        // labels on the edge keep the location of the label node
        //
        double distance = Math.max(0, desc.getDistanceToEdge());
        switch (segment) {
            case SEGMENT_BEFORE:
                x1 = x0 - distance - w;
                break;
            case SEGMENT_AFTER:
                x1 = x0 + distance;
                break;
            case SEGMENT_ABOVE:
                y1 = y0 - distance - h;
                break;
            case SEGMENT_BELOW:
                y1 = y0 + distance;
                break;
        }

        YPoint center = new YPoint(x1 + w * 0.5, y1 + h * 0.5);
        // Setting the center instead of the corner keeps the same result whatever the bounds'
        // anchor is.
        label.getBounds().setCenter(center);
    }

    /**
     * The label node must have an in-edge. When the shape reports that in-edge as reversed, its
     * reverse is used so the source point is taken from the right edge.
     */
    private Edge getIncomingEdge(Node labelNode) {
        Edge e = labelNode.firstInEdge();
        if (shape.isReversed(e)) {
            e = shape.getReverse(e);
        }
        return e;
    }

    /**
     * Call after all positions are final. Every label recorded in init is post-processed, whether
     * or not it got a label node.
     */
    public void postProcessLabels() {
        if (this.orientationSupport != null) {
            for (Iterator iterator = this.allLabels.iterator(); iterator.hasNext();) {
                LabelLayoutData label = (LabelLayoutData) iterator.next();
                this.orientationSupport.postProcessLabel(layoutGraph, label);
            }
        }
    }

    /**
     * This returns the mapping of the given edge to one of the codes: <code>SEGMENT_BEFORE, SEGMENT_AFTER,
     * SEGMENT_ABOVE, SEGMENT_BELOW,</code> or <code>SEGMENT_NONE</code>
     * @return the mapping
     */
    private int getSideCode(Edge edge, PreferredPlacementDescriptor desc) {
        // Turns the preferred side into a screen side using the edge direction. UP with left or
        // DOWN with right is BEFORE, and UP with right or DOWN with left is AFTER. LEFT with right
        // or RIGHT with left is ABOVE, and LEFT with left or RIGHT with right is BELOW. ON_EDGE,
        // any other side value or a null direction gives NONE.
        byte side = (byte)desc.getSideOfEdge().value();

        Direction dir = getLabelDirection(edge);
        if (side != (byte)LabelPlacements.ON_EDGE.value()) {
            if (((dir == Direction.UP) && (side == (byte)LabelPlacements.LEFT_OF_EDGE.value()))
                    || ((dir == Direction.DOWN) && (side == (byte)LabelPlacements.RIGHT_OF_EDGE.value()))) {
                return SEGMENT_BEFORE;
            }
            if (((dir == Direction.UP) && (side == (byte)LabelPlacements.RIGHT_OF_EDGE.value()))
                    || ((dir == Direction.DOWN) && (side == (byte)LabelPlacements.LEFT_OF_EDGE.value()))) {
                return SEGMENT_AFTER;
            }
            if (((dir == Direction.LEFT) && (side == (byte)LabelPlacements.RIGHT_OF_EDGE.value()))
                    || ((dir == Direction.RIGHT) && (side == (byte)LabelPlacements.LEFT_OF_EDGE.value()))) {
                return SEGMENT_ABOVE;
            }
            if (((dir == Direction.LEFT) && (side == (byte)LabelPlacements.LEFT_OF_EDGE.value()))
                    || ((dir == Direction.RIGHT) && (side == (byte)LabelPlacements.RIGHT_OF_EDGE.value()))) {
                return SEGMENT_BELOW;
            }
        }

        return SEGMENT_NONE;
    }

    /**
     * The first non-null list among the merged edges is reused and the others are appended to it
     * in array order, so that list object is changed in place. If no merged edge had labels, the
     * new edge is mapped to null.
     */
    @Override
    public void onEdgesMerged(Edge[] edgesToMerge, Edge mergedEdge) {
        // get all edges labels
        ArrayList oldLabelList = null;
        for (int i = 0; i < edgesToMerge.length; ++i) {
            ArrayList list = (ArrayList) edgeLabelLists.get(edgesToMerge[i]);
            if (list != null) {
                if (oldLabelList == null) {
                    oldLabelList = list;
                } else {
                    oldLabelList.addAll(list);
                }
            }
        }
        edgeLabelLists.set(mergedEdge, oldLabelList);
    }

    /**
     * Bend changes do not affect label lists or label nodes.
     */
    @Override
    public void onBendsAdded(Edge edge, BendInfo[] bends, BendInfo[] oldBends) {
    }

    @Override
    public void onBendsRemoved(Edge edge, BendInfo[] bends, BendInfo[] oldBends) {
    }

    /**
     * Returns null for nodes that never became label nodes.
     */
    private LabelLayoutData getLabel(Node v) {
        return (LabelLayoutData) labelByNode.get(v);
    }

    public EdgeLabelPlacer() {
    }

    /**
     * Key under which init publishes the label-node-to-label map and dispose removes it.
     */
    public final static NodeDpKey<LabelLayoutData> EDGE_LABEL_REF_KEY = new NodeDpKey<>(EdgeLabelPlacer.class, "EdgeLabelRefDpKey");

    // data structures
    protected QuasiOrthogonalShape shape;

    // spacing used to compute the segment lengths of split edges
    protected int labelSpacing;

    // label model of the first edge label found
    protected IEdgeLabelLayoutModel labelModel;

    // data map mapping an edge to its label(s)
    protected IEdgeMap edgeLabelLists;

    // data provider mapping a label node to its label
    protected INodeMap labelByNode;

    // map that holds the edge layout descriptors for each edge
    protected IEdgeMap edgeLayoutDescriptors;

    // data map that marks the labels whose position may be adjusted
    // (false for labels of edges at grouped nodes)
    protected IDataMap labelFreeMap;

    // all labels of all edges
    protected List<Object> allLabels = new ArrayList<>();

    /**
     * Ranks at-source labels 0, center labels 1 and all others 2, sorting in ascending rank.
     * Center is tested first, so a descriptor that reports both center and source counts as
     * center.
     */
    static class PlacementOrderComparator implements Comparator<Object> {
        private static final int SOURCE_RANK = 0;
        private static final int CENTER_RANK = 1;
        private static final int OTHER_RANK = 2;

        @Override
        public int compare(Object arg0, Object arg1) {
            LabelLayoutData label1 = (LabelLayoutData)arg0;
            LabelLayoutData label2 = (LabelLayoutData)arg1;

            int l1 = placementRank(label1.getPreferredPlacementDescriptor());
            int l2 = placementRank(label2.getPreferredPlacementDescriptor());

            if (l1 < l2) {
                return -1;
            } else if (l1 > l2) {
                return 1;
            }
            return 0;
        }

        private int placementRank(PreferredPlacementDescriptor desc) {
            if (desc.isAtCenter()) {
                return CENTER_RANK;
            }

            if (desc.isAtSource() || desc.isAtCenter()) {
                return SOURCE_RANK;
            } else {
                return OTHER_RANK;
            }
        }
    }

    /**
     * Orders nodes by the double stored for them in the given map, ascending unless descending is
     * set. Both nodes must have a value in the map.
     */
    static class CoordinateComparator implements Comparator<Object> {

        private INodeMap coordinates;
        private boolean descending;

        CoordinateComparator(INodeMap coords, boolean descending) {
            this.coordinates = coords;
            this.descending = descending;
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            double x1 = coordinates.getDouble(obj1);
            double x2 = coordinates.getDouble(obj2);

            if (x1 < x2) {
                return descending ? 1 : -1;
            } else if (x1 > x2) {
                return descending ? -1 : 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Graph of the planar information given to init; all maps and coordinates are read from it.
     */
    protected LayoutGraph layoutGraph;

    /**
     * Set in init and used around the label size measurement in layoutSplitEdges and in
     * postProcessLabels.
     */
    protected EdgeLabelOrientationSupport orientationSupport;

    /**
     * True only while reserveLabelSpace runs, and decides how onEdgeSplit treats a split.
     */
    protected boolean placing = false;

    /**
     * Source of the graph, the split and merge events and the virtual-edge test. The placer
     * registers on it in init and unregisters in dispose.
     */
    protected PlanarInformation planarInfo;

}
