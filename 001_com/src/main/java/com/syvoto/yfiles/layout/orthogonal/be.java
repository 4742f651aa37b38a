package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.INodePriorityQueue;
import com.syvoto.yfiles.algorithms.IPointCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.NodePriorityQueue;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Embeds a planar graph given by PlanarInformation: nodes flagged in qd and edges flagged in rd
 * are hidden first, the rest is planarized from its geometry, and the hidden parts are then
 * re-inserted.
 */
class be implements qb, e {
    private PlanarInformation td;
    private boolean pd = false;

    // Marks the edges that are removed before the embedding and later the edges of their paths.
    private IEdgeMap rd;

    // The flags of some nodes of the graph.
    // If qd.getBool(node) is true, node is a candidate to be deleted.
    private INodeMap qd;

    // The maximum duration in milliseconds allowed to spend embedding the graph.
    private long sd = Long.MAX_VALUE;

    /**
     * Returns the time limit in milliseconds; it defaults to Long.MAX_VALUE, so no limit applies
     * unless one is set.
     */
    public long s() {
        return sd;
    }

    @Override
    public void setMaximumDuration(long sd) {
        this.sd = sd;
    }

    @Override
    public void setPlanarInformation(PlanarInformation td) {
        this.td = td;
    }

    public void m(IEdgeMap rd) {
        this.rd = rd;
    }

    public void d(INodeMap qd) {
        this.qd = qd;
    }

    /**
     * Whether bends near node borders are merged into the edge ends after planarization (used in
     * the geometric step).
     */
    public boolean t() {
        return pd;
    }

    public void j(boolean pd) {
        this.pd = pd;
    }


    @Override
    public void embed() {
        // Without planar information there is nothing to embed, so the call does nothing.
        if (td == null) {
            return;
        }
        long start = System.currentTimeMillis();

        LayoutGraph graph = (LayoutGraph) td.getGraph();

        // The nodes that are marked as to be deleted and are removed from the graph.
        final NodeList markedNodes = new NodeList();

        // Maps each deleted node to its list of incident edges.
        final INodeMap nodeEdges = Maps.createHashedNodeMap();

        if (qd != null) {
            // A pq containing the nodes to be deleted; the priority of a node is the
            // number of edges in the graph minus its edges to nodes that are not to be deleted.
            INodePriorityQueue pq = new NodePriorityQueue(graph);

            // The priority is edgeCount minus the edges to kept nodes, so nodes with more such
            // edges get lower priorities and are removed first. Example: with 10 edges, a node
            // with 3 edges to kept nodes gets 7.
            int edgesCount = graph.edgeCount();
            for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                Node n = nc.node();
                boolean deleteNode = qd.getBool(n);
                if (deleteNode) {
                    // count the edges ending at nodes that are not to be deleted.
                    int priority = 0;
                    for (IEdgeCursor ec = n.getEdgeCursor(); ec.ok(); ec.next()) {
                        Node opposite = ec.edge().opposite(n);
                        if (!qd.getBool(opposite)) {
                            priority++;
                        }
                    }
                    // Every priority lies between 0 and edgesCount, because a node cannot have
                    // more edges to kept nodes than the graph has edges.
                    pq.add(n, edgesCount - priority);
                }
            }

            while (!pq.isEmpty()) {
                // The removal order ends up in markedNodes; nodes are hidden in reverse order and
                // re-inserted in forward order.
                Node node = pq.removeMin();
                // put it into the list of marked nodes.
                markedNodes.add(node);

                // update the pq for all edges incident to the deleted node.
                for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
                    Node opposite = ec.edge().opposite(node);
                    // update only nodes still in the pq.
                    if (pq.contains(opposite)) {
                        // Each deleted neighbour lowers the priority of a node still in the queue
                        // by one, so nodes next to many deleted nodes are removed sooner.
                        pq.decreasePriority(opposite, pq.getPriority(opposite) - 1);
                    }
                }
            }

            // hide the marked nodes in reverse order, store their incident edges
            // in the nodeEdges map and mark the hidden edges.
            for (ListCell cell = markedNodes.lastCell(); cell != null; cell = cell.pred()) {
                Node node = (Node) cell.getInfo();

                // Maintain the edges incident to the deleted nodes
                // to be able to restore them later.
                nodeEdges.set(node, new EdgeList(node.getEdgeCursor()));

                for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
                    Edge f = ec.edge();
                    // An edge between two deleted nodes is seen twice; the contains test makes
                    // sure it is hidden only once.
                    if (graph.contains(f)) { // hide each edge only once.
                        graph.hide(f);
                        if (rd != null) {   // mark to be removed edges.
                            rd.setBool(f, true);
                        }
                    }
                }

                // finally hide the node from the graph.
                graph.hide(node);
            }
        }

        // get the edges flagged to be removed...
        EdgeList removedEdges = new EdgeList();
        // Edges already hidden together with deleted nodes are no longer in the graph and so are
        // not collected here.
        if (rd != null) {
            // hide the marked edges that are still included in the graph.
            for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                boolean b = rd.getBool(e);
                if (b) {
                    if (graph.contains(e)) {
                        graph.hide(e);
                        removedEdges.add(e);
                    }
                }
            }
        }

        // The geometric planarization runs only while edges are left; it may add further edges to
        // removedEdges.
        if (graph.edgeCount() > 0) {
            b(graph, removedEdges);
        }

        // The same test runs again because the step above may have hidden every remaining edge, in
        // which case the combinatorial embedder is used.
        if (graph.edgeCount() > 0) {
            // re-insert the deleted nodes into the faces with the lowest costs.
            qf ce = new qf(td);
            long now = System.currentTimeMillis();
            // Only the time left over is passed on: sd minus the time already spent since start.
            ce.b(sd - (now - start));

            for (INodeCursor nc = markedNodes.nodes(); nc.ok(); nc.next()) {
                Node node = nc.node();
                graph.unhide(node);
                EdgeList incidence = (EdgeList) nodeEdges.get(node);
                // A node without incident edges is only unhidden; it is not placed into any face.
                if (!incidence.isEmpty()) {
                    Edge predecessor = null;
                    int bestCosts = Integer.MAX_VALUE;
                    // The faces are copied into a YList first, because the test edges below split
                    // and merge faces while the loop runs.
                    for (ICursor c = new YList(td.faces()).cursor(); c.ok(); c.next()) {
                        Face f = (Face) c.current();
                        Edge e = null;
                        for (IEdgeCursor ec = f.edges(); ec.ok(); ec.next()) {
                            // Find a vertex.
                            Edge next = ec.edge();
                            // A face can only take the node if one of its edges ends at a real
                            // vertex, meaning not a bend or crossing node.
                            if (td.isVertex(next.target())) {
                                e = next;
                                break;
                            }
                        }
                        if (e != null) // A vertex in f exists.
                        {
                            // Test potential vertex insertion.
                            Edge test = graph.createEdge(e.target(), node);
                            td.bridgeFace(test, e, null);
                            int costs = ce.c(incidence);
                            // The lowest cost wins. On equal cost the outer face wins, since the
                            // test edge then lies in the outer face.
                            if (costs < bestCosts || costs == bestCosts && td.faceOf(test) == td.getOuterFace()) {   // on equal costs prefer the outer face
                                bestCosts = costs;
                                predecessor = e;
                            }
                            // Remove test edge again.
                            td.unsplitFace(test);
                            graph.unhide(test);
                            graph.removeEdge(test);
                            graph.unhide(td.getReverse(test));
                            graph.removeEdge(td.getReverse(test));
                        }
                    }

                    // Re-insert node.
                    Edge edge = graph.createEdge(predecessor.target(), node);
                    td.bridgeFace(edge, predecessor, null);
                    // The node's edges are routed with the temporary bridge edge in place; the
                    // bridge is then removed in the same way as the test edges.
                    ce.b(incidence);
                    td.unsplitFace(edge);
                    graph.unhide(edge);
                    graph.removeEdge(edge);
                    graph.unhide(td.getReverse(edge));
                    graph.removeEdge(td.getReverse(edge));
                }
            }

            // re-insert the removed edges.
            ce.b(removedEdges);
        } else {
            // re-insert the edges using the combinatorial embedder
            CombinatorialEmbedder ce2 = new CombinatorialEmbedder();
            ce2.setMaximumDuration(sd);

            // The removed edges come back first, then the deleted nodes and any of their edges
            // that are still hidden, because an edge shared by two deleted nodes appears in both
            // lists.
            for (IEdgeCursor ec = removedEdges.edges(); ec.ok(); ec.next()) {
                Edge edge = ec.edge();
                graph.unhide(edge);
            }

            for (INodeCursor nc = markedNodes.nodes(); nc.ok(); nc.next()) {
                Node node = nc.node();
                graph.unhide(node);

                for (IEdgeCursor ec = ((EdgeList) nodeEdges.get(node)).edges(); ec.ok(); ec.next()) {
                    Edge edge = ec.edge();
                    if (!graph.contains(edge)) {
                        graph.unhide(edge);
                    }
                }
            }
            ce2.setPlanarInformation(td);
            ce2.embed();
        }

        // Make sure a valid outer face is set.
        if (!td.isOuterFaceSetCorrectly()) {
            // This falls back to the face of the first edge. It expects at least one edge to
            // exist.
            td.setOuterFace(td.faceOf(graph.getEdgeCursor().edge()));
        }
        td.calcOrdering();

        // Update the marked edges.
        if (rd != null) {
            // Every edge on the route of an inserted edge is marked in both directions, so the
            // reverse edges count as removed as well.
            for (IEdgeCursor ec1 = removedEdges.edges(); ec1.ok(); ec1.next()) {
                Edge edge = ec1.edge();
                for (IEdgeCursor cursor1 = td.getCurrentPath(edge); cursor1.ok(); cursor1.next()) {
                    Edge e = cursor1.edge();
                    rd.setBool(e, true);
                    rd.setBool(td.getReverse(e), true);
                }
            }
        }

        // mark the current paths of the edges of the deleted nodes.
        for (INodeCursor nc = markedNodes.nodes(); rd != null && nc.ok(); nc.next()) {
            // This loop runs only when rd is set; without rd there is nothing to mark.
            for (IEdgeCursor ec = ((EdgeList) nodeEdges.get(nc.node())).edges(); ec.ok(); ec.next()) {
                for (IEdgeCursor ec1 = td.getCurrentPath(ec.edge()); ec1.ok(); ec1.next()) {
                    Edge e = ec1.edge();
                    rd.setBool(e, true);
                    rd.setBool(td.getReverse(e), true);
                }
            }
        }
    }


    /**
     * Checks if an edge ends at a node's border.
     *
     * @param edge   The edge to be tested.
     * @param source True is the edge is attached at
     *               its source node else its target end node.
     * @param graph  The graph to which the edge belongs.
     * @return True if the specified end point of the edge is on any of the node's border edges.
     */
    private static boolean b(final Edge edge, final boolean source, LayoutGraph graph) {
        // Get the node owning the end point.
        INodeLayout layout = source ? graph.getNodeLayout(edge.source()) : graph.getNodeLayout(edge.target());
        // Check if the edge is attached to the border of the node.
        YPoint point = source ? graph.getSourcePointAbs(edge) : graph.getTargetPointAbs(edge);
        // This tests exact floating point equality with the node box. It is meant to run after
        // clipEdgesOnBounds has put the end points on the border.
        return (point.getY() == layout.getY() ||
                point.getX() == layout.getX() ||
                point.getX() == layout.getX() + layout.getWidth() ||
                point.getY() == layout.getY() + layout.getHeight());
    }


    /**
     * Resolves edge intersections adding respective bend and crossing nodes
     * to the graph.
     *
     * @param graph        The input graph.
     * @param removedEdges Collects the edges that are removed from the graph.
     */
    private void b(LayoutGraph graph, EdgeList removedEdges) {
        // Clipping puts the edge ends on the node borders, which the border test below needs.
        LayoutGraphUtilities.clipEdgesOnBounds(graph);
        zc context = sf.f();
        // Offset of the corner points from the node boxes.
        double maxSpacing = 1.0f;
        // Maps each node to the grid points of its enlarged corners.
        final INodeMap nodeMap = graph.createNodeMap();
        // Maps each node to the grid point of its center.
        final INodeMap gridPoints = graph.createNodeMap();
        // Maps each edge to its list of segments.
        final IEdgeMap edgeSegments = graph.createEdgeMap();
        HashMap nodeHash = new HashMap();
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            Node node = nc.node();
            double centerX = graph.getCenterX(node);
            double centerY = graph.getCenterY(node);
            y gridPoint = b(centerX, centerY, context);
            gridPoints.set(node, gridPoint);
            // Nodes whose centers fall on the same grid point are collected in one list, so that
            // only one of them keeps that grid point.
            ArrayList nodes = (ArrayList) nodeHash.get(gridPoint);
            if (nodes == null) {
                nodeHash.put(gridPoint, nodes = new ArrayList());
            }
            nodes.add(node);
        }
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            Node node = nc.node();
            final double nodeX = Math.floor(graph.getX(node));
            final double nodeY = Math.floor(graph.getY(node));
            final double nodeWidth = Math.floor(graph.getWidth(node));
            final double nodeHeight = Math.floor(graph.getHeight(node));

            y[] corners = {
                    b(nodeX - maxSpacing, nodeY - maxSpacing, context), // NW
                    b(nodeX + nodeWidth + 2.0 * maxSpacing, nodeY - maxSpacing, context), // NE
                    b(nodeX + nodeWidth + 2.0 * maxSpacing, nodeY + nodeHeight + 2.0 * maxSpacing, context), // SE
                    b(nodeX - maxSpacing, nodeY + nodeHeight + 2.0 * maxSpacing, context)}; // SW

            nodeMap.set(node, corners);
        }
        // Of the nodes sharing a center grid point all but the first are split off.
        final INodeMap splitNodes = graph.createNodeMap();
        HashMap newNodeHash = new HashMap(nodeHash.size());
        for (Object gridPoint : nodeHash.keySet()) {
            ArrayList nodes = (ArrayList) nodeHash.get(gridPoint);
            for (int i = 1; i < nodes.size(); i++) {
                splitNodes.setBool((Node) nodes.get(i), true);
            }
            newNodeHash.put(gridPoint, nodes.get(0));
        }
        // From here on nodeHash maps each grid point to exactly one node, the first node seen
        // there.
        nodeHash = newNodeHash;
        // Remove and store edges from and to the nodes in question.
        for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            // Edges are kept only if both ends are unsplit nodes and both end points lie on the
            // node borders. All other edges are hidden and inserted later.
            if (!splitNodes.getBool(edge.source())
                    && !splitNodes.getBool(edge.target())) {
                if (b(edge, true, graph)
                        && b(edge, false, graph)) {
                    continue;
                }
            }
            removedEdges.add(edge);
            graph.hide(edge);
        }
        final NodeList removedNodes = new NodeList();
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            Node n = nc.node();
            if (splitNodes.getBool(n)) {
                removedNodes.add(n);
                graph.hide(n);
            }
        }
        graph.disposeNodeMap(splitNodes);

        _d partition = new _d(graph, context, maxSpacing);
        // Move edge ends at node corners onto the node sides.
        partition.b();
        // Distribute edge ends that share a port.
        partition.d();
        // Store the segments for callback retrieval later.
        YList tmpSegments = new YList();
        final Map segmentMapping = new HashMap();
        for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            ArrayList segmentList = new ArrayList();
            y sp = (y) gridPoints.get(e.source());
            y sq = (y) gridPoints.get(e.target());
            y prevPoint = sp;
            segmentList.add(sp);
            // The loop runs over the path points, source and target included, snapped to the grid.
            // A point equal to the one before is skipped, so no segment has zero length.
            for (IPointCursor cursor = graph.getPath(e).points(); ; cursor.next()) {
                if (!cursor.ok()) {
                    // The target center is added unless the last point already snapped to it, so
                    // each segment list ends at the target's grid point.
                    if (!sq.equals(prevPoint)) {
                        segmentList.add(sq);
                    }
                    break;
                }
                YPoint point = cursor.point();
                y gridPoint = b(point.getX(), point.getY(), context);
                if (!gridPoint.equals(prevPoint)) {
                    segmentList.add(gridPoint);
                }
                prevPoint = gridPoint;
            }
            // n-1 segments(s) for n points
            ArrayList result = new ArrayList(segmentList.size() - 1);
            for (int i = 1; i < segmentList.size(); ++i) {
                nb segment = context.b((y) segmentList.get(i - 1), (y) segmentList.get(i));
                tmpSegments.add(segment);
                result.add(segment);
                // The segment is used as a key by identity, so equal but separate segments stay
                // apart.
                segmentMapping.put(_b.b(segment), e);
            }
            edgeSegments.set(e, result);
        }
        Graph PlanarGraph = new Graph();
        SimplePlanarInformation graphplanarInformation = new SimplePlanarInformation(PlanarGraph);
        INodeMap gridMap = PlanarGraph.createNodeMap();
        IEdgeMap pathMap = PlanarGraph.createEdgeMap();
        // This call triggers the intersection calculation.
        new SweepLineSegmentIntersection().buildReversedGraph(context, tmpSegments, graphplanarInformation, gridMap, pathMap);

        // This maps each edge of the intersection graph to its original edge (by respecting segment identity).
        IEdgeMap edgeMap1 = PlanarGraph.createEdgeMap();
        INodeMap gridMap1 = PlanarGraph.createNodeMap();
        for (IEdgeCursor ec = PlanarGraph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            Edge mapped = (Edge) segmentMapping.get(_b.b(pathMap.get(e)));
            edgeMap1.set(e, mapped);
            // Both directions of an edge in the intersection graph map to the same original edge.
            edgeMap1.set(graphplanarInformation.getReverse(e), mapped);
        }
        // Marks the original edges that cannot be kept.
        IEdgeMap crossedEdges = graph.createEdgeMap();
        // The index of each edge of the intersection graph around its source node.
        final IEdgeMap edgeIndexMap = PlanarGraph.createEdgeMap();
        for (INodeCursor nc = PlanarGraph.getNodeCursor(); nc.ok(); nc.next()) {
            Node node = nc.node();
            int index = 0;
            for (IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
                edgeIndexMap.setInt(ec.edge(), index++);
            }
            int inPort = 0;
            y p = (y) gridMap.get(node);
            // Grid points with no node on them are bends or crossings; grid points with a node
            // belong to that node.
            Node part = (Node) nodeHash.get(p);
            if (part == null) {
                inPort = 1;
                Edge[] cwEdges = new Edge[node.outDegree()];
                Edge[] ccwEdges = new Edge[node.inDegree()];
                {
                    int i = 0;
                    for (IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
                        cwEdges[i++] = ec.edge();
                    }
                }
                {
                    int i = 0;
                    for (IEdgeCursor ec = node.getInEdgeCursor((Edge) null); ec.ok(); ec.next()) {
                        ccwEdges[i++] = ec.edge();
                    }
                }
                // A pass-through bend is allowed only when both directions belong to one original
                // edge.
                if (node.outDegree() == 2 && node.inDegree() == 2) { // Case: star of degree 2.
                    if (!(edgeMap1.get(cwEdges[0]) == edgeMap1.get(cwEdges[1])
                            && edgeMap1.get(ccwEdges[0]) == edgeMap1.get(ccwEdges[1]))) {
                        inPort = 0;
                    }
                } else if (node.outDegree() == 4 && node.inDegree() == 4) { // Case: star of degree 4.
                    if (!((edgeMap1.get(cwEdges[0]) == edgeMap1.get(cwEdges[2])
                            && edgeMap1.get(cwEdges[1]) == edgeMap1.get(cwEdges[3])
                            && edgeMap1.get(cwEdges[0]) != edgeMap1.get(cwEdges[1])))) {
                        inPort = 0;
                    }
                } else { // Case: any other node kills the paths through it.
                    for (IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
                        crossedEdges.setBool((Edge) edgeMap1.get(ec.edge()), true);
                    }
                }
                if (inPort == 0) {
                    for (IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
                        crossedEdges.setBool((Edge) edgeMap1.get(ec.edge()), true);
                    }
                }
            } else {
                // An edge may only pass the node of its own end point with its first or last segment.
                for (IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
                    // The grid node is linked to the original node so that it is reused and not
                    // created anew.
                    gridMap1.set(node, part);
                    Edge e = ec.edge();
                    Object segment = pathMap.get(e);
                    Edge plannedEdge = (Edge) edgeMap1.get(e);
                    ArrayList segments = (ArrayList) edgeSegments.get(plannedEdge);
                    Object firstSegment = segments.get(0);
                    Object lastSegment = segments.get(segments.size() - 1);
                    // A segment reaching the edge's own end node is allowed only as its first
                    // segment at the source or its last segment at the target.
                    boolean s = (plannedEdge.source() == part
                            && segment == firstSegment);
                    boolean t = (plannedEdge.target() == part
                            && segment == lastSegment);
                    if (!(s || t)) {
                        crossedEdges.setBool(plannedEdge, true);
                    }
                }
            }
        }
        // Repeatedly remove the unmapped nodes that do not keep exactly 2 or 4 edges.
        boolean changed = true;
        // Removing a node marks more edges as crossed, which can change the count of others, so
        // the loop repeats until nothing changes.
        while (changed) {
            changed = false;
            for (INodeCursor nc = PlanarGraph.getNodeCursor(); nc.ok(); nc.next()) {
                Node node = nc.node();
                if (gridMap1.get(node) == null) {
                    int remaining = 0;
                    for (IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
                        if (!crossedEdges.getBool((Edge) edgeMap1.get(ec.edge()))) {
                            remaining++;
                        }
                    }
                    if (remaining != 4 && remaining != 2) {
                        for (IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
                            crossedEdges.setBool((Edge) edgeMap1.get(ec.edge()), true);
                        }
                        PlanarGraph.removeNode(node);
                        changed = true;
                    }
                }
            }
        }
        // Get the final planar graph.
        for (IEdgeCursor ec = PlanarGraph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            // Both directions of an edge map to the same original edge, so each one is removed
            // here.
            if (crossedEdges.getBool(edgeMap1.get(e))) {
                PlanarGraph.removeEdge(e);
            }
        }
        // Insert all crossing and bend nodes...
        for (INodeCursor nc = PlanarGraph.getNodeCursor(); nc.ok(); nc.next()) {
            Node node = nc.node();
            Node split = (Node) gridMap1.get(node);
            if (split == null) {
                Node newNode = graph.createNode();
                graph.setSize(newNode, 0, 0);
                gridPoints.set(newNode, gridMap.get(node));
                graph.setCenter(newNode, context.c((y) gridMap.get(node)));
                gridMap1.set(node, newNode);

                // where this is a crossing node (4-degree) set the marked flag true
                if (node.outDegree() == 4) {
                    td.markAsCrossing(newNode);
                } else if (node.outDegree() == 2) {
                    td.markAsBend(newNode);
                }
            }
        }

        // Calculate the faces to find out the outer face:
        graphplanarInformation.calcFaces();
        for (IFaceCursor fc = graphplanarInformation.faces(); fc.ok(); fc.next()) {
            Face f = fc.getFace();
            // Boundary
            YList boundary = new YList();
            for (IEdgeCursor ec = f.edges(); ec.ok(); ec.next()) {
                y p = (y) gridMap.get(ec.edge().source());
                boundary.add(p);
            }
            // Orientation
            zf orientation = new zf((y[]) boundary.toArray(new y[0]), true, context);
            // The face for which zf reports orientation 0 is taken as the outer face.
            if (orientation.b() == 0) {
                graphplanarInformation.setOuterFace(f);
                break;
            }
        }

        // If no face was found, choose the first face.
        if (graphplanarInformation.getOuterFace() == null) {
            if (graphplanarInformation.faceCount() > 0) {
                graphplanarInformation.setOuterFace(graphplanarInformation.faces().getFace());
            }
        }

        // Now we start with the mapping back to the graph data structure.

        // Hide the original edges that cannot be kept.
        for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            if (crossedEdges.getBool(edge)) {
                removedEdges.add(edge);
                graph.hide(edge);
            }
        }
        graph.disposeEdgeMap(crossedEdges);

        // Map new edges to the edges of the planar graph and vice versa.
        final IEdgeMap orig = graph.createEdgeMap();
        // The index of each created edge around its source node.
        IEdgeMap graphEdgeIndexMap = graph.createEdgeMap();
        IEdgeMap newDirectedEdgeMap = PlanarGraph.createEdgeMap();

        // Create the edges that are not inserted edges.
        for (IEdgeCursor ec = PlanarGraph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge plannedEdge = ec.edge();
            Node sP = (Node) gridMap1.get(plannedEdge.source());
            Node tP = (Node) gridMap1.get(plannedEdge.target());
            if (!graphplanarInformation.isInsertedEdge(plannedEdge)) {
                Edge swappedEdge;
                // An edge between two vertices is the original edge again. Any edge that passes
                // bend or crossing nodes gets a new edge for each piece.
                if (td.isVertex(sP) && td.isVertex(tP)) {
                    swappedEdge = (Edge) edgeMap1.get(plannedEdge);
                } else {
                    swappedEdge = graph.createEdge(sP, tP);
                }
                orig.set(swappedEdge, plannedEdge);
                newDirectedEdgeMap.set(plannedEdge, swappedEdge);
                graphEdgeIndexMap.setInt(swappedEdge, edgeIndexMap.getInt(plannedEdge));
            }
        }
        // Build the inserted edges.
        for (IEdgeCursor ec = PlanarGraph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge plannedEdge = ec.edge();
            Node sP = (Node) gridMap1.get(plannedEdge.source());
            Node tP = (Node) gridMap1.get(plannedEdge.target());
            if (graphplanarInformation.isInsertedEdge(plannedEdge)) {
                Edge insertedEdge = graph.createEdge(sP, tP);
                td.markAsInsertedEdge(insertedEdge);
                // The reverse is taken from the edges already created in the loop above.
                td.setReverse(insertedEdge, (Edge) newDirectedEdgeMap.get(graphplanarInformation.getReverse(plannedEdge)));

                orig.set(insertedEdge, plannedEdge);
                newDirectedEdgeMap.set(plannedEdge, insertedEdge);
                graphEdgeIndexMap.setInt(insertedEdge, edgeIndexMap.getInt(plannedEdge));
            }
        }

        // Hide the edges without a counterpart in the planar graph.
        EdgeList splitter = new EdgeList();
        // Original edges that were split into pieces have no counterpart and are hidden.
        for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge originalEdge = ec.edge();
            if (orig.get(originalEdge) == null) {
                splitter.add(originalEdge);
                graph.hide(originalEdge);
            }
        }

        // Report the subdivisions of the original edges.
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            Node originalNode = nc.node();
            if (td.isVertex(originalNode)) {
                for (IEdgeCursor ec = originalNode.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
                    Edge startEdge = ec.edge();
                    if (!td.isInsertedEdge(startEdge) && !td.isVertex(startEdge.target())) {
                        EdgeList bends = new EdgeList();
                        Edge first = (Edge) edgeMap1.get(orig.get(startEdge));
                        Edge current = startEdge;
                        // The subdivision is followed through bends and crossings by choosing, at
                        // each node, the outgoing edge that belongs to the same original edge,
                        // until a vertex is reached.
                        while (!td.isVertex(current.target())) {
                            Node bend = current.target();
                            bends.add(current);
                            // Take the next edge belonging to the same original edge.
                            for (IEdgeCursor ec1 = bend.getOutEdgeCursor((Edge) null); ec1.ok(); ec1.next()) {
                                current = ec1.edge();
                                if (edgeMap1.get(orig.get(current)) == first) {
                                    break;
                                }
                            }
                        }
                        bends.add(current);
                        td.fireSubdivisionEvent(first, bends.toEdgeArray());

                        td.updateEdgeRecoveryInfo(first, bends, RecoveryKind.SPLIT);
                    }
                }
            }
        }

        // Finally globally sort the outgoing edges of each node by index.
        _c indexComparator = new _c(graphEdgeIndexMap);
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            Node node = nc.node();
            node.sortOutEdges(indexComparator);
        }

        if (graphplanarInformation.getOuterFace() != null) {
            // Update the outer boundary...
            td.calcFaces();
            // The outer face is taken over through the new edge of the first edge of the planar
            // outer face.
            Edge swappedOuterEdge = graphplanarInformation.getOuterFace().edges().edge();
            td.setOuterFace(td.faceOf((Edge) newDirectedEdgeMap.get(swappedOuterEdge)));
        }

        if (pd) {
            // remove the bends close to the node borders and move the edge ends onto them
            for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                Node node = nc.node();
                if (td.isVertex(node)) {
                    // The out edges are copied first, because unsubdividing changes the adjacency.
                    for (IEdgeCursor ec = new EdgeList(node.getOutEdgeCursor((Edge) null)).edges(); ec.ok(); ec.next()) {
                        Edge e = ec.edge();
                        YPoint point1 = null, point2 = null;
                        y[] corners = (y[]) nodeMap.get(node);
                        while (td.isBend(e.target())) {
                            Node p = e.target();
                            y nP2 = (y) gridPoints.get(p);
                            // Merging stops at the first bend outside the node's enlarged corner
                            // box.
                            if (!context.b(corners, nP2)) {
                                break;
                            }
                            // The far end point is stored before the bend is removed.
                            point2 = graph.getSourcePointAbs(e == p.firstInEdge() ? p.lastInEdge() : p.firstInEdge());
                            e = td.unsubdivideEdge(p);
                            if (!(e.source() == node)) {
                                e = td.getReverse(e);
                            }
                            point1 = context.c(nP2);
                        }
                        if (point1 != null) {
                            graph.setSourcePointAbs(e, point1);
                            // The end points of both directions are set, so the edge and its
                            // reverse stay the same.
                            graph.setTargetPointAbs(td.getReverse(e), point1);
                        }
                        if (point2 != null) {
                            graph.setTargetPointAbs(e, point2);
                            graph.setSourcePointAbs(td.getReverse(e), point2);
                        }
                    }
                }
            }
        } else {
            // Without the pd option every bend is removed, leaving only crossings.
            for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                Node node = nc.node();
                if (td.isBend(node)) {
                    td.unsubdivideEdge(node);
                }
            }
        }

        PlanarGraph.disposeNodeMap(gridMap);
        PlanarGraph.disposeNodeMap(gridMap1);
        PlanarGraph.disposeEdgeMap(pathMap);
        PlanarGraph.disposeEdgeMap(edgeMap1);
        PlanarGraph.disposeEdgeMap(edgeIndexMap);
        PlanarGraph.disposeEdgeMap(newDirectedEdgeMap);

        graph.disposeNodeMap(gridPoints);
        graph.disposeNodeMap(nodeMap);

        // reinsert removed nodes
        for (INodeCursor nc = removedNodes.nodes(); nc.ok(); nc.next()) {
            graph.unhide(nc.node());
        }
        // reinsert removed edges.
        for (IEdgeCursor ec = removedEdges.edges(); ec.ok(); ec.next()) {
            graph.unhide(ec.edge());
        }
        graph.disposeEdgeMap(edgeSegments);
        graph.disposeEdgeMap(graphEdgeIndexMap);
        graph.disposeEdgeMap(orig); // newEdge -> path edge.

        for (IEdgeCursor ec = removedEdges.edges(); ec.ok(); ec.next()) {
            graph.hide(ec.edge());
        }

        graphplanarInformation.dispose();
    }


    @Override
    public void dispose() {
        // The edge recovery runs first, while the planar information still exists, and only then
        // is it disposed.
        td.doEdgeRecovery();
        td.dispose();
    }

    private static Object b(YPoint[] points, zc space, Map<Object, Object> rayBackMapping, Map<Object, Object> lineBackMapping, Set<Object> forIndex, ArrayList arrayList) {
        // A path of exactly two points gives null. A shorter array would fail at points[1].
        if (points.length == 2) {
            return null;
        } else {
            y a = b(points[0], space);
            y b = b(points[1], space);
            nb retval = space.b(a, b);

            boolean init = false;
            if (points.length > 2) {
                y c = b(points[2], space);
                init = space.c(a, b, c);
            }

            ArrayList point;
            if (init) {
                point = (ArrayList) rayBackMapping.get(a);
            } else {
                point = (ArrayList) lineBackMapping.get(a);
            }
            if (point == null) {
                boolean flag = PlanarInformation.c();
                point = new ArrayList();
                point.add(retval);
                if (init) {
                    rayBackMapping.put(a, point);
                    if (flag) {
                        lineBackMapping.put(a, point);
                    }
                } else {
                    lineBackMapping.put(a, point);
                }
                // A point that is already in forIndex is not added to arrayList a second time.
                if (!forIndex.add(a)) {
                    return retval;
                }
                arrayList.add(a);
                if (!flag) {
                    return retval;
                }
            }

            if (space.b(((nb) point.get(0)).d(), a, b)) {
                point.add(retval);
            }
            return retval;
        }
    }

    private static y b(YPoint point, zc space) {
        return b(point.getX(), point.getY(), space);
    }

    private static y b(double x, double y, zc space) {
        return space.b(x, y);
    }

    /**
     * Compares two edges based on their mapped values of the given int map.
     */
    static class _c implements Comparator<Object> {
        private IEdgeMap b;

        _c(final IEdgeMap b) {
            this.b = b;
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            int i = b.getInt(obj1);
            int j = b.getInt(obj2);
            return Comparators.compare(i, j);
        }
    }

    /**
     * Provides port distribution for edges that end at the same point of a node border.
     */
    private static class _d {

        // sides of a node: top, bottom, right, left
        private static final int e = 0;
        private static final int i = 1;
        private static final int d = 2;
        private static final int b = 4;

        // offset used to move edge ends away from node corners
        private static final double c = 0.1;

        private LayoutGraph g;
        private zc h;
        private double f;

        /**
         * Creates a new instance for the given layout graph.
         *
         * @param g The given layout graph.
         * @param h The context to be used.
         * @param f The maximum spread of edge ends sharing a port.
         */
        _d(LayoutGraph g, zc h, double f) {
            this.g = g;
            this.h = h;
            this.f = f;
        }

        void d() {

            // Group the edges by their end points.
            Map groupedEdgeEndpoints = c();

            // Distribute the edges at each port location.
            for (Iterator it = groupedEdgeEndpoints.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                YPoint port = (YPoint) entry.getKey();
                EdgeList edges = (EdgeList) entry.getValue();

                // A single edge at a point has nothing to spread.
                if (edges.size() < 2) {
                    continue;
                }

                // Find out which node is connected to the edges and get its layout.
                Edge firstEdge = edges.edges().edge();
                // An edge that does not start at the port must end at it, so its target is the
                // node.
                Node node = !g.getSourcePointAbs(firstEdge).equals(port) ? firstEdge.target() : firstEdge.source();
                INodeLayout nodeLayout = g.getNodeLayout(node);

                // The side of the node the port lies on:
                // 0 - top,
                // 1 - bottom,
                // 2 - right,
                // 4 - left
                int pos = b(nodeLayout, port);

                // Sort the edges at the port.
                edges.sort(new _b(this, port, pos));

                // The maximum spread of the edge ends.
                double offset = this.f;

                // Limit the spread by the length of the node side.
                if (pos < 2) {
                    // The port is located on the top or bottom node border.
                    offset = Math.min(offset, nodeLayout.getWidth());
                } else {
                    // The port is located on the right or left node border.
                    offset = Math.min(offset, nodeLayout.getHeight());
                }

                // Distance between two neighboring edge ends.
                double step = offset / (edges.size() - 1);

                // The first edge without bends keeps the port location.
                int straightEdgeOffset = b(g, edges);
                // If there is no such edge, the edge ends are centered around the port.
                double currentOffset = straightEdgeOffset < 0 ? -offset / 2.0 : -straightEdgeOffset * step;
                for (IEdgeCursor it2 = edges.edges(); it2.ok(); it2.next()) {
                    Edge e = it2.edge();

                    // Check if the edge is attached to the node with its source.
                    boolean isAttachedToSource = e.source().equals(node);
                    // Get the source or target point according to whether the edge is attached
                    // to the source or target node.
                    YPoint edgePoint = isAttachedToSource ? g.getSourcePointAbs(e) : g.getTargetPointAbs(e);
                    // Calculate new edge endpoint by moving the port with the current offset.
                    YPoint newEdgeEndPoint = b(pos, currentOffset, edgePoint);

                    // The index of the point to be updated. Default is -1 (not used).
                    int routePointIndex = -1;
                    // Get the number of route points of the edge and update the edge accordingly.
                    int pathLength = g.getEdgeLayout(e).pointCount();
                    if (isAttachedToSource) {
                        // The next route point is moved too, so the first segment keeps its
                        // direction.
                        if (pathLength > 0) {
                            // Update the first route point if available.
                            routePointIndex = 0;
                        }
                        g.setSourcePointAbs(e, newEdgeEndPoint);
                    } else {
                        if (pathLength > 0) {
                            // Update the last route point if available.
                            routePointIndex = pathLength - 1;
                        }
                        g.setTargetPointAbs(e, newEdgeEndPoint);
                    }

                    // If we have to update a route point as well...
                    if (routePointIndex != -1) {
                        YPoint newPoint = b(pos, currentOffset, g.getEdgeLayout(e).getPoint(routePointIndex));
                        g.getEdgeLayout(e).setPoint(routePointIndex, newPoint.getX(), newPoint.getY());
                    }

                    // Increase the offset for the next edge.
                    currentOffset += step;
                }
            }
        }

        private static int b(LayoutGraph graph, EdgeList edges) {
            int index = 0;
            for (IEdgeCursor it = edges.edges(); it.ok(); it.next(), ++index) {
                Edge e = it.edge();
                if (graph.getEdgeLayout(e).pointCount() == 0) {
                    return index;
                }
            }
            return -1;
        }

        /**
         * Returns a new point calculated from the given point by moving it along
         * the given side of the node.
         *
         * @param side           The side - 0: top|1: bottom|2: right|4: left.
         * @param offsetIncrease The offset.
         * @param point          The point to be moved.
         * @return A new point moved by the offset along the given side.
         */
        private static YPoint b(int side, double offsetIncrease, YPoint point) {
            switch (side) {
                case 0: // top
                    return new YPoint(point.x + offsetIncrease, point.y);
                case 1: // bottom
                    return new YPoint(point.x - offsetIncrease, point.y);
                case 2: // right
                    return new YPoint(point.x, point.y + offsetIncrease);
                case 4: // left
                    return new YPoint(point.x, point.y - offsetIncrease);
                default:
                    throw new IllegalArgumentException("Illegal value for pos: " + side);
            }
        }

        /**
         * Compares the two given edges at the given port by the direction in which they leave it.
         *
         * @param edge1    The left hand side edge.
         * @param edge2    The right hand side edge.
         * @param point    The port.
         * @param position The side of the node the port lies on.
         * @return a negative value, zero or a positive value as the first edge comes before,
         *         together with or after the second edge
         */
        private int b(Edge edge1, Edge edge2, YPoint point, int position) {
            boolean isEdge1AttachedToSource = g.getSourcePointAbs(edge1).equals(point);
            boolean isEdge2AttachedToSource = g.getSourcePointAbs(edge2).equals(point);

            final YPoint[] pointsEdge1 = g.getPath(edge1).toArray();
            final YPoint[] pointsEdge2 = g.getPath(edge2).toArray();

            // Determine the points next to the port.
            YPoint afterPointEdge1 = isEdge1AttachedToSource ? pointsEdge1[1] : pointsEdge1[pointsEdge1.length - 2];
            YPoint afterPointEdge2 = isEdge2AttachedToSource ? pointsEdge2[1] : pointsEdge2[pointsEdge2.length - 2];

            // Translate all after points, such that the port is at the origin of the coordinate system.
            double distanceX1 = afterPointEdge1.getX() - point.getX();
            double distanceY1 = afterPointEdge1.getY() - point.getY();
            double distanceX2 = afterPointEdge2.getX() - point.getX();
            double distanceY2 = afterPointEdge2.getY() - point.getY();

            // compare the directions of the line segments from the port to the points (top or bottom side first)
            int angleComparison = (position == 0 || position == 1)
                    ? b(distanceX1, distanceY1, distanceX2, distanceY2)
                    : b(position, distanceX1, distanceY1, distanceX2, distanceY2);

            if (angleComparison != 0) {
                return angleComparison;
            }

            // If the two edges leave in the same direction, compare the next turns of their paths.
            int indexOfTrianglePointsComparison = b(b(isEdge1AttachedToSource, pointsEdge1), b(isEdge2AttachedToSource, pointsEdge2));
            // The values -2 and 2 mean both paths turn the same way, so the distance of the next
            // point decides.
            if (indexOfTrianglePointsComparison > -2 && indexOfTrianglePointsComparison < 2) {
                return indexOfTrianglePointsComparison;
            }

            return b(distanceX1, distanceY1, distanceX2, distanceY2, indexOfTrianglePointsComparison == -2);
        }

        private static int b(double distanceX1, double distanceY1, double distanceX2, double distanceY2, boolean index) {
            return index
                    ? Comparators.compare(distanceX1 * distanceX1 + distanceY1 * distanceY1,
                    distanceX2 * distanceX2 + distanceY2 * distanceY2)
                    : Comparators.compare(distanceX2 * distanceX2 + distanceY2 * distanceY2,
                    distanceX1 * distanceX1 + distanceY1 * distanceY1);
        }

        /**
         * Compares the directions of two vectors starting at <tt>(0|0)</tt>.
         *
         * @param distanceX1 The x-coordinate of the first vector.
         * @param distanceY1 The y-coordinate of the first vector.
         * @param distanceX2 The x-coordinate of the second vector.
         * @param distanceY2 The y-coordinate of the second vector.
         * @return The value <tt>-1</tt> if vector <tt>1</tt> comes before vector <tt>2</tt>.<br/>
         *         The value <tt>0</tt> if no distinction is made.<br/>
         *         The value <tt>1</tt> if vector <tt>1</tt> comes after vector <tt>2</tt>.
         */
        private static int b(double distanceX1, double distanceY1, double distanceX2, double distanceY2) {
            if (distanceX1 == 0 && distanceX2 == 0) {
                // both segments are vertical, so we cannot make any distinction.
                return 0;
            } else if (distanceX1 == 0) {
                // Slopes are compared as y/x; the case of a vertical first vector is decided by
                // the sign of the other slope.
                return (distanceY2 / distanceX2 > 0) ? 1 : -1;
            } else if (distanceX2 == 0) {
                return (distanceY1 / distanceX1 > 0) ? -1 : 1;
            } else {
                // Both slopes are defined
                double h1 = distanceY1 / distanceX1;
                double h2 = distanceY2 / distanceX2;

                if (h1 * h2 >= 0) {
                    // both slopes have the same sign.
                    return Comparators.compare(h1, h2);
                } else {
                    return (h1 < 0.0) ? 1 : -1;
                }
            }
        }

        private static int b(int pos, double distanceX1, double distanceY1, double distanceX2, double distanceY2) {
            // 1: left|-1: right
            int sign = (pos == 4) ? 1 : -1;

            if (distanceX1 == 0 && distanceX2 == 0) {
                // both segments are vertical.
                return (distanceY1 * distanceY2 >= 0)
                        ? 0 // same direction
                        : sign * ((distanceY1 < 0.0) ? -1 : 1);
            } else if (distanceX1 == 0) {
                return (distanceY1 < 0.0) ? -sign : sign;
            } else if (distanceX2 == 0) {
                return (distanceY2 < 0.0) ? sign : -sign;
            } else {
                return Comparators.compare(distanceY1 / distanceX1, distanceY2 / distanceX2);
            }
        }

        /**
         * Compares the turns of two paths given by their first two or three points.
         *
         * @param points1 The first points of the first path.
         * @param points2 The first points of the second path.
         * @return <tt>0</tt> if both paths have less than three points, <tt>-1</tt> or <tt>1</tt>
         *         for a decided order and <tt>-2</tt> or <tt>2</tt> if both paths turn alike
         */
        private int b(y[] points1, y[] points2) {
            if (points1.length >= 3 || points2.length >= 3) {
                if (points1.length < 3) {
                    return h.e(points2[0], points2[1], points2[2]) ? -1 : 1;
                }
                if (points2.length < 3) {
                    return h.c(points1[0], points1[1], points1[2]) ? -1 : 1;
                }
                if (h.c(points1[0], points1[1], points1[2])) {
                    return h.c(points2[0], points2[1], points2[2]) ? -2 : -1;
                }
                return h.e(points2[0], points2[1], points2[2]) ? +2 : +1;
            }
            return 0;
        }

        private y[] b(boolean isEdge1AttachedToSource, YPoint[] pointsEdge2) {
            if (isEdge1AttachedToSource) {
                return pointsEdge2.length > 2
                        ? new y[]{h.b(pointsEdge2[0]), h.b(pointsEdge2[1]), h.b(pointsEdge2[2])}
                        : new y[]{h.b(pointsEdge2[0]), h.b(pointsEdge2[1])};
            }
            return pointsEdge2.length > 2
                    ? new y[]{h.b(pointsEdge2[pointsEdge2.length - 1]), h.b(pointsEdge2[pointsEdge2.length - 2]), h.b(pointsEdge2[pointsEdge2.length - 3])}
                    : new y[]{h.b(pointsEdge2[pointsEdge2.length - 1]), h.b(pointsEdge2[pointsEdge2.length - 2])};
        }


        /**
         * Determine the side of the node the point is located on.
         *
         * @param nodeLayout The node layout providing the geometry.
         * @param point      The given point (the port).
         * @return The determined side of the node - 0: top|1: bottom|2: right|4: left.
         */
        private static int b(INodeLayout nodeLayout, YPoint point) {
            double left = nodeLayout.getX();
            double right = nodeLayout.getX() + nodeLayout.getWidth();

            double top = nodeLayout.getY();
            double bottom = nodeLayout.getY() + nodeLayout.getHeight();

            // Trivial tests..

            if (point.getY() == top)
                return 0;
            if (point.getX() == right)
                return 2;
            if (point.getY() == bottom)
                return 1;
            if (point.getX() == left)
                return 4;

            // Get smaller distance.
            int side = 0;
            double minDistance = Math.abs(top - point.getY());
            double distance = Math.abs(right - point.getX());
            if (distance < minDistance) {
                minDistance = distance;
                side = 2;
            }
            distance = Math.abs(bottom - point.getY());
            if (distance < minDistance) {
                minDistance = distance;
                side = 1;
            }
            distance = Math.abs(left - point.getX());
            if (distance < minDistance) {
                minDistance = distance;
                side = 4;
            }

            return side;
        }


        /**
         * Group the edges by their source and target points.
         *
         * @return A map of groups of edges that share an end point. The keys of the map are points, the values edge lists.
         */
        private Map<Object, Object> c() {
            // Maps an endpoint representing the source and target port of an edge
            // to a list of edges that share this port.
            Map portSharedEdges = new HashMap();

            for (IEdgeCursor it = g.getEdgeCursor(); it.ok(); it.next()) {
                Edge e = it.edge();

                YPoint sourcePoint = g.getSourcePointAbs(e);
                YPoint targetPoint = g.getTargetPointAbs(e);

                // An edge whose source and target share a point is added to that list twice.
                EdgeList edgesAtSourcePort = (EdgeList) portSharedEdges.get(sourcePoint);
                if (edgesAtSourcePort == null) {
                    edgesAtSourcePort = new EdgeList();
                    portSharedEdges.put(sourcePoint, edgesAtSourcePort);
                }

                EdgeList edgesAtTargetPort = (EdgeList) portSharedEdges.get(targetPoint);
                if (edgesAtTargetPort == null) {
                    edgesAtTargetPort = new EdgeList();
                    portSharedEdges.put(targetPoint, edgesAtTargetPort);
                }

                edgesAtSourcePort.add(e);
                edgesAtTargetPort.add(e);
            }

            return portSharedEdges;
        }

        /**
         * Moves the edge ends at the corners of all nodes.
         */
        void b() {

            for (INodeCursor it = g.getNodeCursor(); it.ok(); it.next()) {
                Node node = it.node();

                b(node);
            }
        }

        private void b(Node node) {
            // The corner points of the given node.
            YPoint[] cornerPoints = b(g.getNodeLayout(node));

            for (IEdgeCursor it = node.getEdgeCursor(); it.ok(); it.next()) {
                Edge e = it.edge();
                // whether the edge is attached to the node with its source end.
                boolean isAdjacent = e.source().equals(node);

                // the points of e before routing
                YPoint[] pathPoints = g.getPath(e).toArray();

                // The port point.
                YPoint port = isAdjacent ? pathPoints[0] : pathPoints[pathPoints.length - 1];

                // A point along the edge that determines the direction of the edge segment at the port.
                YPoint afterPort = isAdjacent ? pathPoints[1] : pathPoints[pathPoints.length - 2];

                YPoint translatedAfterPort = new YPoint(afterPort.getX() - port.getX(), afterPort.getY() - port.getY());

                // Find the node corner point coincident with the port.
                int portIndex = b(cornerPoints, port);

                // A port at a corner is moved a little onto one of the two adjacent sides.
                switch (portIndex) {
                    case 0: // NW
                        // For the NW corner the port moves down when the next point lies below or
                        // mostly to the left, and otherwise to the right.
                        if (translatedAfterPort.getY() >= 0.0) {
                            b(g, e, isAdjacent, new YPoint(port.getX(), port.getY() + c));
                        }
                        else if (translatedAfterPort.getX() < 0.0 &&
                                translatedAfterPort.getX() < translatedAfterPort.getY()) {
                            b(g, e, isAdjacent, new YPoint(port.getX(), port.getY() + c));
                        } else {
                            b(g, e, isAdjacent, new YPoint(port.getX() + c, port.getY()));
                        }
                        break;
                    case 1: // NE
                        if (translatedAfterPort.getY() >= 0.0
                                || (translatedAfterPort.getX() > 0.0 &&
                                translatedAfterPort.getX() > -translatedAfterPort.getY())) {
                            b(g, e, isAdjacent, new YPoint(port.getX(), port.getY() + c));
                        } else {
                            b(g, e, isAdjacent, new YPoint(port.getX() - c, port.getY()));
                        }
                        break;
                    case 2: // SE
                        if (translatedAfterPort.getY() <= 0.0
                                || (translatedAfterPort.getX() > 0.0 &&
                                translatedAfterPort.getX() > translatedAfterPort.getY())) {
                            b(g, e, isAdjacent, new YPoint(port.getX(), port.getY() - c));
                        } else {
                            b(g, e, isAdjacent, new YPoint(port.getX() - c, port.getY()));
                        }
                        break;
                    case 3: // SW
                        if (translatedAfterPort.getY() <= 0.0
                                || (translatedAfterPort.getX() < 0.0 &&
                                translatedAfterPort.getX() < -translatedAfterPort.getY())) {
                            b(g, e, isAdjacent, new YPoint(port.getX(), port.getY() - c));
                        } else {
                            b(g, e, isAdjacent, new YPoint(port.getX() + c, port.getY()));
                        }
                        break;
                }
            }
        }

        private static void b(LayoutGraph graph, Edge edge, boolean isAdjacent, YPoint point) {
            if (isAdjacent) {
                graph.setSourcePointAbs(edge, point);
            } else {
                graph.setTargetPointAbs(edge, point);
            }
        }

        private static int b(YPoint[] points, YPoint point) {
            for (int i = 0; i < points.length; i++) {
                if (points[i].equals(point)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * The corner points of the given node layout. <code>NW, NE, SE, SW</code>
         *
         * @param nodeLayout the layout
         * @return the corner points
         */
        private static YPoint[] b(INodeLayout nodeLayout) {
            double y2 = nodeLayout.getY() + nodeLayout.getHeight();
            double x2 = nodeLayout.getX() + nodeLayout.getWidth();
            // NW, NE, SE, SW
            return new YPoint[]{
                    new YPoint(nodeLayout.getX(), nodeLayout.getY()),
                    new YPoint(x2, nodeLayout.getY()),
                    new YPoint(x2, y2),
                    new YPoint(nodeLayout.getX(), y2)
            };
        }

        /**
         * A comparator comparing two edges at a given port for a given side of the node.
         */
        private static final class _b implements Comparator<Object> {
            private final YPoint b;
            private final int d;
            private final _d c;

            public _b(_d c, YPoint b, int d) {
                this.c = c;
                this.b = b;
                this.d = d;
            }

            @Override
            public final int compare(final Object e1, final Object e2) {
                return c.b((Edge) e1, (Edge) e2, this.b, this.d);
            }
        }
    }

    /**
     * A key comparing its object by identity.
     */
    private static class _b {
        private final Object b;

        private _b(Object b) {
            this.b = b;
        }

        public static final _b b(Object key) {
            return new _b(key);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final _b identityKey = (_b) o;

            if (b != identityKey.b) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // The hash comes from the wrapped object while equality uses identity, so equal but
            // separate objects share a bucket but never match.
            return b.hashCode();
        }
    }

}
