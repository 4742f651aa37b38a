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
 * Constructs a planar embedding for an orthogonal layout. The graph is taken from the {@link PlanarInformation}
 * and may be modified by the algorithm.
 * @see EmbedderSettings
 * @see CombinatorialEmbedder
 */
class OrthogonalEmbedder implements EmbedderSettings, Embedder {

    private PlanarInformation planarInfo;

    private boolean keepBends = false;

    private IEdgeMap markedEdges;

    private INodeMap markedNodes;

    private long maxDuration = Long.MAX_VALUE;

    /**
     * Gets the maximum time in milliseconds this embedder may allocate.
     * @return the maximum duration of this embedder
     */
    public long getMaximumDuration() {
        return maxDuration;
    }

    /**
     * Sets the maximum time in milliseconds this embedder may allocate.
     * @param value the maximum duration of this embedder in milliseconds. The default is Long.MAX_VALUE.
     */
    @Override
    public void setMaximumDuration(final long value) {
        maxDuration = value;
    }

    @Override
    public void setPlanarInformation(PlanarInformation info) {
        planarInfo = info;
    }

    public void setMarkedEdges(IEdgeMap marked) {
        markedEdges = marked;
    }

    public void setMarkedNodes(INodeMap marked) {
        markedNodes = marked;
    }

    public boolean isKeepBends() {
        return keepBends;
    }

    public void setKeepBends(boolean value) {
        keepBends = value;
    }

    @Override
    public void embed() {
        if (planarInfo == null)
            return;

        // benchmark life line
        final long startTime = System.currentTimeMillis();

        // the layout graph to work on
        final LayoutGraph graph = (LayoutGraph) planarInfo.getGraph();
        // contains the marked nodes in the order they were removed from the queue
        NodeList order = new NodeList();
        // for each node an edge list representing its adjacency list
        INodeMap edgeLists = Maps.createHashedNodeMap();
        // if marked nodes are defined, track them first
        if (markedNodes != null) {
            // priority queue of flushing candidates
            INodePriorityQueue queue = new NodePriorityQueue(graph);
            // base priority of the marked nodes
            int m = graph.edgeCount();
            for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                Node v = nc.node();
                if (markedNodes.getBool(v)) {
                    // count unmarked neighbors
                    int unmarked = 0;
                    for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
                        Node w = ec.edge().opposite(v);
                        if (!markedNodes.getBool(w))
                            unmarked++;
                    }
                    // Nodes with many unmarked neighbours get the lowest priority and leave the
                    // queue first. The base m is the edge count, so m - unmarked stays
                    // non-negative. For example, with m = 10, a node with 3 unmarked neighbours
                    // gets priority 7 and one with 1 gets 9.
                    queue.add(v, m - unmarked);
                }
            }
            while (!queue.isEmpty()) {
                Node v = queue.removeMin();
                // add to order
                order.add(v);
                for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
                    Node w = ec.edge().opposite(v);
                    // Each marked neighbour still waiting in the queue moves one step earlier, so
                    // nodes next to already ordered nodes follow soon after them. Nodes that have
                    // left the queue are skipped.
                    if (queue.contains(w))
                        queue.decreasePriority(w, queue.getPriority(w) - 1);
                }
            }
            // flush all marked nodes
            for (ListCell c = order.lastCell(); c != null; c = c.pred()) {
                Node v = (Node) c.getInfo();
                // copy adjacency
                edgeLists.set(v, new EdgeList(v.getEdgeCursor()));
                // hide v and its edges
                for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
                    Edge e = ec.edge();
                    // the edge may already have been hidden together with an earlier node
                    if (graph.contains(e)) {
                        graph.hide(e);
                        // don't lose information
                        if (markedEdges != null) {
                            // Edges hidden with a marked node are also marked, so that the marking
                            // pass at the end covers their paths.
                            markedEdges.setBool(e, true);
                        }
                    }
                }
                graph.hide(v);
            }
        }
        // if marked edges are defined, flush them from the graph
        EdgeList flushed = new EdgeList();
        int phi;
        if (markedEdges != null) {
            for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                // Only edges that are still visible are collected. Edges hidden together with
                // marked nodes are already accounted for in edgeLists.
                if (markedEdges.getBool(e)) {
                    if (graph.contains(e)) {
                        // flush edge that still exists in graph
                        graph.hide(e);
                        flushed.add(e);
                    }
                }
            }
            // phi is the number of edges left visible after all flushing. Both branches compute
            // the same value.
            phi = graph.edgeCount();
        } else
            phi = graph.edgeCount();
        // planarize graph if required
        if (phi > 0)
            planarizeCrossings(graph, flushed);
        // If edges remain after planarization, the flushed nodes are reinserted greedily face by
        // face. If none remain, the whole graph is restored and embedded combinatorially instead.
        if (graph.edgeCount() > 0) {
            // for all flushed nodes
            EdgeCostEvaluator costEval = new EdgeCostEvaluator(planarInfo);
            long now = System.currentTimeMillis();
            // set budget for cost evaluator
            costEval.setBudget(maxDuration - (now - startTime));
            for (INodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
                Node v = nc.node();
                //unhide
                graph.unhide(v);
                EdgeList adj = (EdgeList) edgeLists.get(v);
                // A node without edges needs no face and is only unhidden.
                if (!adj.isEmpty()) {
                    // try to insert v into every face
                    int best = Integer.MAX_VALUE;
                    Edge flush = null;
                    // The faces are copied into a YList first, because bridgeFace and unsplitFace
                    // change the face set of planarInfo while the loop runs.
                    for (ICursor fc = new YList(planarInfo.faces()).cursor(); fc.ok(); fc.next()) {
                        Face face = (Face) fc.current();
                        Edge re = null;
                        // find first occurrence of a node edge
                        for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
                            Edge fe = ec.edge();
                            // The bridge must start at a real vertex, not at a crossing or bend
                            // node. A face whose edges all end in dummy nodes is not tried.
                            if (planarInfo.isVertex(fe.target())) {
                                re = fe;
                                break;
                            }
                        }
                        if (re != null) {
                            // bridge face from v to first encountered node
                            Edge e = graph.createEdge(re.target(), v);
                            planarInfo.bridgeFace(e, re, null);
                            // evaluate costs
                            int c = costEval.cost(adj);
                            // On equal cost the outer face is preferred, so ties do not depend on
                            // the order of the faces.
                            if (c < best || c == best && planarInfo.faceOf(e) == planarInfo.getOuterFace()) {
                                best = c;
                                flush = re;
                            }
                            // restore face setup
                            planarInfo.unsplitFace(e);
                            // unsplitFace hides the bridge edge and its reverse. Each must be
                            // unhidden before removeEdge can remove it, or the trial edges would
                            // stay in the graph.
                            graph.unhide(e);
                            graph.removeEdge(e);
                            graph.unhide(planarInfo.getReverse(e));
                            graph.removeEdge(planarInfo.getReverse(e));
                        }
                    }// for all faces
                    // The best face is bridged again so that the evaluator can record the chosen
                    // insertion. The bridge is then removed the same way as in the trials.
                    Edge e = graph.createEdge(flush.target(), v);
                    planarInfo.bridgeFace(e, flush, null);
                    costEval.record(adj);
                    // restore face setup
                    planarInfo.unsplitFace(e);
                    graph.unhide(e);
                    graph.removeEdge(e);
                    graph.unhide(planarInfo.getReverse(e));
                    graph.removeEdge(planarInfo.getReverse(e));
                }// if adj not empty
            }   // all v in order
            // Flushed edges are recorded after all nodes, so their costs see the final placement
            // of the reinserted nodes.
            costEval.record(flushed);
        } else {
            // get an embedding by calling the CombinatorialEmbedder
            CombinatorialEmbedder embedder = new CombinatorialEmbedder();
            embedder.setMaximumDuration(maxDuration);
            // unhide all edges in flushed list
            for (IEdgeCursor ec = flushed.edges(); ec.ok(); ec.next()) {
                // Flushed edges are unhidden before the nodes. Edges of flushed nodes are then
                // unhidden only if they are still missing, because an edge shared by two flushed
                // nodes appears in both adjacency lists.
                graph.unhide(ec.edge());
            }
            // unhide all nodes and hidden edges
            for (INodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
                Node v = nc.node();
                graph.unhide(v);
                EdgeList adj = (EdgeList) edgeLists.get(v);
                for (IEdgeCursor ec = adj.edges(); ec.ok(); ec.next()) {
                    Edge e = ec.edge();
                    if (!graph.contains(e))
                        graph.unhide(e);
                }
            }
            embedder.setPlanarInformation(planarInfo);
            embedder.embed();
        }
        // if not done yet, we define the outer face
        if (!planarInfo.isOuterFaceSetCorrectly())
            planarInfo.setOuterFace(planarInfo.faceOf(graph.getEdgeCursor().edge()));
        // The ordering must be computed after the outer face is final.
        planarInfo.calcOrdering();
        // mark edges and bends from flushed list if required
        if (markedEdges != null) {
            // Each flushed edge may now be represented by a path of several edges. Every edge on
            // that path and its reverse is marked, so callers can find the whole route.
            for (IEdgeCursor ec = flushed.edges(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                // mark all edges of the current path of e
                for (IEdgeCursor pc = planarInfo.getCurrentPath(e); pc.ok(); pc.next()) {
                    Edge a = pc.edge();
                    markedEdges.setBool(a, true);
                    markedEdges.setBool(planarInfo.getReverse(a), true);
                }
            }
        }
        // mark edges and bends from order list
        if (markedEdges == null) {
            return;
        }
        for (INodeCursor nc = order.nodes(); nc.ok(); nc.next()) { // v in order
            EdgeList adj = (EdgeList) edgeLists.get(nc.node());
            for (IEdgeCursor ec = adj.edges(); ec.ok(); ec.next()) { // e in edges
                Edge e = ec.edge();
                // mark all edges of the current path of e
                for (IEdgeCursor pc = planarInfo.getCurrentPath(e); pc.ok(); pc.next()) {
                    Edge a = pc.edge();
                    markedEdges.setBool(a, true);
                    markedEdges.setBool(planarInfo.getReverse(a), true);
                }
            } // e in edges
        } // v in order
    }

    /**
     * Returns true if the source or target point of the provided edge lies on the border of the corresponding node.
     * @param e
     *        the edge
     * @param source
     *        whether the source end or the target end is tested
     * @param g
     *        the graph
     * @return true if the end point lies on the border of its node
     */
    private static boolean isOnNodeBorder(Edge e, boolean source, LayoutGraph g) {
        // The comparison uses exact coordinate equality. It relies on clipEdgesOnBounds having
        // placed the end points exactly on the node box.
        INodeLayout l = source ? g.getNodeLayout(e.source()) : g.getNodeLayout(e.target());
        YPoint p = source ? g.getSourcePointAbs(e) : g.getTargetPointAbs(e);
        return (p.getY() == l.getY()
            || p.getX() == l.getX()
            || p.getX() == l.getX() + l.getWidth()
            || p.getY() == l.getY() + l.getHeight());
    }

    /**
     * Replaces the edge crossings of the graph by crossing nodes. Edges that cannot be handled this way are hidden
     * and added to the flush list.
     * @param graph the graph to planarize
     * @param flush list to add removed edges to
     */
    private void planarizeCrossings(final LayoutGraph graph, final EdgeList flush) {
        // Clipping first moves edge ends onto the node borders, which isOnNodeBorder checks
        // exactly further down.
        LayoutGraphUtilities.clipEdgesOnBounds(graph);

        // All geometry below is snapped to this grid, so points that round to the same grid point
        // count as equal.
        final GridGeometry geom = GeometryFactory.createGridGeometry();

        // maps nodes to grid points
        final INodeMap nodesToPoints = graph.createNodeMap();
        // map edges to list of edge segments
        final IEdgeMap segsByEdge = graph.createEdgeMap();

        // collect node boundaries
        final INodeMap boundaryNodes = graph.createNodeMap();
        // map node center grid points to list of nodes
        HashMap pointsToList = new HashMap();

        // collect all nodes in the graph
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            Node v = nc.node();
            // map all nodes to grid points
            double px = graph.getCenterX(v);
            double py = graph.getCenterY(v);
            // convert point to GridPoint
            GridPoint p = toGridPoint(px, py, geom);
            nodesToPoints.set(v, p);
            // list of nodes with same center point
            ArrayList list = (ArrayList) pointsToList.get(p);
            if (list == null) {
                list = new ArrayList();
                pointsToList.put(p, list);
            }
            list.add(v);
        }
        // sep widens each node box. For x = 10.7 and width 20.2, the floors are 10 and 20, and the
        // box spans 9 to 32 horizontally. This box later decides which bends count as inside the
        // node.
        final double sep = 1d;

        // mark border of nodes
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            Node v = nc.node();
            // create node box
            double px = Math.floor(graph.getX(v));
            double py = Math.floor(graph.getY(v));
            double width = Math.floor(graph.getWidth(v));
            double height = Math.floor(graph.getHeight(v));
            // add a small border
            GridPoint[] box = {
                toGridPoint(px - sep, py - sep, geom),
                toGridPoint(px + width + 2 * sep, py - sep, geom),
                toGridPoint(px + width + 2 * sep, py + height + 2 * sep, geom),
                toGridPoint(px - sep, py + height + 2 * sep, geom)};
            // and store box
            boundaryNodes.set(v, box);
        }

        INodeMap superfluousNodes = graph.createNodeMap();
        // map to store all nodes for reuse if possible
        HashMap possibleReuseNodes = new HashMap(pointsToList.size());
        // mark all nodes that have equal points assigned (same center point)
        // The first node in list can be reused
        for (Iterator pi = pointsToList.keySet().iterator(); pi.hasNext();) {
            Object p = pi.next();
            ArrayList list = (ArrayList) pointsToList.get(p);
            for (int i = 1; i < list.size(); i++) {
                Node v = (Node) list.get(i);
                superfluousNodes.setBool(v, true);
            }
            // mark the first node of an equal node set as reusable
            possibleReuseNodes.put(p, list.get(0));
        }
        // associations are ready
        pointsToList = possibleReuseNodes;

        // hide all edges connected by superfluous nodes
        for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            // hide edge if it is connected by a superfluous node
            // or if one of its end points doesn't lie on the node border
            if (!(superfluousNodes.getBool(e.source()) || superfluousNodes.getBool(e.target()))
                && isOnNodeBorder(e, true, graph) && isOnNodeBorder(e, false, graph))
                continue;
            // edge can be removed
            flush.add(e);
            graph.hide(e);
        }

        // hide superfluous nodes
        NodeList superFlush = new NodeList();
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) { // v in nodes
            Node v = nc.node();
            if (superfluousNodes.getBool(v)) {
                superFlush.add(v);
                graph.hide(v);
            }
        }// for all nodes
        graph.disposeNodeMap(superfluousNodes);

        // Port Assignment
        PortDistributor ps = new PortDistributor(graph, geom, 1d);
        ps.assignPorts();
        // Port Placement
        ps.spreadEndpoints();

        // create segments for all edges
        YList segations = new YList();
        // map segments to edges
        Map segsToEdge = new HashMap();
        for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            // add all points of e to a helper list
            ArrayList vecSegeSeg = new ArrayList();
            GridPoint srcBend = (GridPoint) nodesToPoints.get(e.source());
            GridPoint tgtBend = (GridPoint) nodesToPoints.get(e.target());
            // Each chain runs from the source center through the snapped bends to the target
            // center. Consecutive duplicate grid points are dropped, so no zero-length segment is
            // created.
            vecSegeSeg.add(srcBend);

            GridPoint last = srcBend;
            for (IPointCursor pc = graph.getPath(e).points(); pc.ok(); pc.next()) {
                YPoint bend = pc.point();
                GridPoint next = toGridPoint(bend.getX(), bend.getY(), geom);
                if (!next.equals(last)) {
                    vecSegeSeg.add(next);
                }
                last = next;
            }

            if (!tgtBend.equals(last)) {
                vecSegeSeg.add(tgtBend);
            }

            // collect all segments of the given edge
            ArrayList v = new ArrayList(vecSegeSeg.size() - 1);
            for (int i = 1; i < vecSegeSeg.size(); ++i) {
                GridSegment segment = geom.createSegment((GridPoint) vecSegeSeg.get(i - 1),
                                                         (GridPoint) vecSegeSeg.get(i));
                segations.add(segment);
                v.add(segment);
                // Segments are keyed by identity. Two edges with geometrically equal segments
                // still map to their own edge.
                segsToEdge.put(IdentityKey.of(segment), e);
            }
            // also remember segments for current edge
            segsByEdge.set(e, v);
        }
        // all segments collected
        Graph seggraph = new Graph();
        SimplePlanarInformation pig = new SimplePlanarInformation(seggraph);
        INodeMap points = seggraph.createNodeMap();
        IEdgeMap es = seggraph.createEdgeMap();
        // run sweeping algorithm
        SweepLineSegmentIntersection sts = new SweepLineSegmentIntersection();
        // The sweep builds seggraph with a node for every segment end and intersection. points
        // gives each node its grid point, and es gives each edge its originating segment.
        sts.intersect(geom, segations, pig, points, es);

        // associate edges of seggraph to edges of graph
        IEdgeMap edgeAssoc = seggraph.createEdgeMap();
        INodeMap nodeMap = seggraph.createNodeMap();

        for (IEdgeCursor ec = seggraph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge pe = ec.edge();
            // find edge in graph for the current edge pe
            Edge ee = (Edge) segsToEdge.get(IdentityKey.of(es.get(pe)));
            edgeAssoc.set(pe, ee);
            // Both directions of a segment edge map to the same graph edge. Later lookups go
            // through either direction.
            edgeAssoc.set(pig.getReverse(pe), ee);
        }

        // marks the edges of graph that have to be flushed
        IEdgeMap flushMarks = graph.createEdgeMap();

        // order of the out edges at each node of seggraph
        IEdgeMap order = seggraph.createEdgeMap();
        for (INodeCursor nc = seggraph.getNodeCursor(); nc.ok(); nc.next()) {
            Node v = nc.node();
            // store order number of each out edge
            int ort = 0;
            for (IEdgeCursor ec = v.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                // The out-edge position at each seggraph node is stored so that graph's out edges
                // can be sorted into the same cyclic order later.
                order.setInt(e, ort++);
            }
            // node of graph at the point of v, if any
            Node vv = (Node) pointsToList.get(points.get(v));
            if (vv == null) {
                // v is a crossing or bend point
                boolean isNode = false;

                Edge[] in;
                Edge[] out;

                // collect all edges incident to v
                out = new Edge[v.outDegree()];
                int i = 0;
                for (IEdgeCursor ec2 = v.getOutEdgeCursor((Edge) null); ec2.ok(); ec2.next()) {
                    out[i++] = ec2.edge();
                }
                in = new Edge[v.inDegree()];
                i = 0;
                for (IEdgeCursor ec2 = v.getInEdgeCursor((Edge) null); ec2.ok(); ec2.next()) {
                    in[i++] = ec2.edge();
                }
                // A bend point has two segment halves of one edge. Since each undirected segment
                // appears as both an out and an in edge, both out edges and both in edges must
                // belong to the same graph edge.
                if (v.outDegree() == 2 && v.inDegree() == 2) {
                    // both edges at v belong to the same edge of graph
                    isNode = edgeAssoc.get(out[0]) == edgeAssoc.get(out[1])
                             && edgeAssoc.get(in[0]) == edgeAssoc.get(in[1]);
                } else if (v.outDegree() == 4 && v.inDegree() == 4) {
                    // out[0] corresponds with out[2] and out[1] corresponds with out[3]
                    isNode = edgeAssoc.get(out[0]) == edgeAssoc.get(out[2])
                             && edgeAssoc.get(out[1]) == edgeAssoc.get(out[3])
                             && edgeAssoc.get(out[0]) != edgeAssoc.get(out[1]);
                }
                // v cannot be interpreted as crossing or bend, so all edges have to be marked
                if (!isNode) {
                    for (IEdgeCursor ec = v.getOutEdgeCursor((Edge) null); ec.ok();
                         ec.next()) {
                        Edge e = ec.edge();
                        flushMarks.setBool((Edge) edgeAssoc.get(e), true);
                    }
                }
            } else {
                // At a point occupied by a graph node, each segment must be the first or last
                // segment of an edge that actually ends at that node. An edge that merely passes
                // through a node is flushed.
                for (IEdgeCursor ec = v.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
                    // nodeMap is set only for node points that have out edges. Node points without
                    // segments stay unmapped and are handled like dummy points below.
                    nodeMap.set(v, vv);
                    Edge pe = ec.edge();
                    Object segment = es.get(pe);
                    Edge ee = (Edge) edgeAssoc.get(pe);
                    ArrayList segs = (ArrayList) segsByEdge.get(ee);
                    Object firstSeg = segs.get(0);
                    Object lastSeg = segs.get(segs.size() - 1);
                    // the segment has to be the first or last segment of its edge at this node
                    boolean atSource = ee.source() == vv && segment == firstSeg;
                    boolean atTarget = ee.target() == vv && segment == lastSeg;
                    if (!atSource && !atTarget) {
                        flushMarks.setBool(ee, true);
                    }
                }
            }
        }// iteration over all nodes

        boolean errors = true;
        INodeCursor nc;
        // remove points that cannot be resolved until nothing changes anymore
        for (; errors; ) {
            errors = false;
            for (nc = seggraph.getNodeCursor(); nc.ok(); nc.next()) {
                Node v = nc.node();
                if (nodeMap.get(v) == null) {
                    // count the unmarked edges at v
                    int out = 0;
                    for (IEdgeCursor ec2 = v.getOutEdgeCursor((Edge) null); ec2.ok(); ec2.next()) {
                        Edge e = ec2.edge();
                        if (!flushMarks.getBool((Edge) edgeAssoc.get(e)))
                            out++;
                    }
                    // A dummy point is valid only with exactly 2 (bend) or 4 (crossing) remaining
                    // unmarked edges. Zero, odd or other counts remove the point and mark its
                    // edges.
                    if (out != 4 && out != 2) {
                        // v cannot be interpreted as crossing or bend
                        for (IEdgeCursor ec2 = v.getOutEdgeCursor((Edge) null); ec2.ok(); ec2.next()) {
                            Edge e = ec2.edge();
                            flushMarks.setBool((Edge) edgeAssoc.get(e), true);
                        }
                        seggraph.removeNode(v);
                        errors = true;
                    }
                }
            }// for all nodes
        }// while a node has been removed

        // remove all edges whose edge in graph is marked
        for (IEdgeCursor ec = seggraph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            if (flushMarks.getBool(edgeAssoc.get(e))) {
                // Removing these segment edges drops every trace of a flushed graph edge from
                // seggraph.
                seggraph.removeEdge(e);
            }
        }

        // create a node in graph for every remaining crossing or bend point
        for (nc = seggraph.getNodeCursor(); nc.ok(); nc.next()) {
            Node v = nc.node();
            if (nodeMap.get(v) == null) {
                // Each remaining dummy point becomes a zero-sized node at its grid point. Four out
                // edges mark it as a crossing and two as a bend.
                Node crossing = graph.createNode();
                graph.setSize(crossing, 0.0, 0.0);
                nodesToPoints.set(crossing, points.get(v));
                graph.setCenter(crossing, geom.toPoint((GridPoint) points.get(v)));
                nodeMap.set(v, crossing);
                if (v.outDegree() == 4) {
                    planarInfo.markAsCrossing(crossing);
                } else if (v.outDegree() == 2) {
                    planarInfo.markAsBend(crossing);
                }
            }
        }
        pig.calcFaces();
        // the outer face is a face with winding 0
        for (IFaceCursor fc = pig.faces(); fc.ok(); fc.next()) {
            Face f = fc.getFace();
            YList plist = new YList();
            for (IEdgeCursor pc = f.edges(); pc.ok(); pc.next()) {
                plist.add(points.get(pc.edge().source()));
            }
            PolygonWinding pw =
                new PolygonWinding((GridPoint[]) plist.toArray(new GridPoint[0]),
                                   true, geom);
            int wd = pw.winding();
            // The face whose polygon has winding 0 is taken as the outer face. Only the first such
            // face is used.
            if (wd == 0) {
                pig.setOuterFace(f);
                break;
            }
        }
        // we cannot set the outer face right, if there are no faces in the graph
        if (pig.getOuterFace() == null && pig.faceCount() > 0)
            pig.setOuterFace(pig.faces().getFace());
        IEdgeCursor ec = graph.getEdgeCursor();

        // hide all marked edges of graph
        for (; ec.ok();
             ec.next()) {
            Edge e = ec.edge();
            // Graph edges marked during the segment analysis are hidden and added to the caller's
            // flush list.
            if (flushMarks.getBool(e)) {
                flush.add(e);
                graph.hide(e);
            }
        }
        graph.disposeEdgeMap(flushMarks);

        // adapt information to planar information object
        IEdgeMap ass = graph.createEdgeMap();
        IEdgeMap asr = graph.createEdgeMap();
        IEdgeMap tmp = seggraph.createEdgeMap();
        for (IEdgeCursor ec2 = seggraph.getEdgeCursor(); ec2.ok(); ec2.next()) {
            Edge o = ec2.edge();
            Node sc = (Node) nodeMap.get(o.source());
            Node tc = (Node) nodeMap.get(o.target());
            // skip inserted edges
            boolean isInsertedEdge = pig.isInsertedEdge(o);
            if (isInsertedEdge) continue;
            // translate edge
            Edge oe;
            // A segment between two real vertices reuses the original graph edge. A segment
            // touching a crossing or bend gets a new graph edge, so each original edge becomes a
            // chain.
            if (!planarInfo.isVertex(sc) || !planarInfo.isVertex(tc)) {
                oe = graph.createEdge(sc, tc);
            } else {
                oe = (Edge) edgeAssoc.get(o);
            }
            ass.set(oe, o);
            tmp.set(o, oe);
            asr.setInt(oe, order.getInt(o));
        }

        // create the inserted edges
        for (IEdgeCursor ec2 = seggraph.getEdgeCursor(); ec2.ok(); ec2.next()) {
            Edge o = ec2.edge();
            Node sc = (Node) nodeMap.get(o.source());
            Node tc = (Node) nodeMap.get(o.target());

            // skip edges that are not inserted
            boolean isInsertedEdge = pig.isInsertedEdge(o);
            if (!isInsertedEdge) continue;
            Edge oe = graph.createEdge(sc, tc);
            planarInfo.markAsInsertedEdge(oe);
            // set assoc
            planarInfo.setReverse(oe, (Edge) tmp.get(pig.getReverse(o)));
            ass.set(oe, o);
            tmp.set(o, oe);
            asr.setInt(oe, order.getInt(o));
        }

        // hide edges without counterpart in seggraph
        EdgeList ff = new EdgeList();
        for (ec = graph.getEdgeCursor(); ec.ok();
             ec.next()) {
            Edge a = ec.edge();
            // Original edges that were replaced by chains have no seggraph counterpart and are
            // hidden.
            if (ass.get(a) == null) {
                ff.add(a);
                graph.hide(a);
            }
        }

        // report the subdivision of the original edges into chains of edges
        for (nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            Node sc = nc.node();
            if (!planarInfo.isVertex(sc)) continue;
            for (IEdgeCursor ec3 = sc.getOutEdgeCursor((Edge) null); ec3.ok(); ec3.next()) {
                Edge e = ec3.edge();
                // Only chains are reported: non-inserted out edges from a vertex that lead into a
                // dummy node.
                if (!planarInfo.isInsertedEdge(e) && !planarInfo.isVertex(e.target())) {
                    EdgeList chain = new EdgeList();
                    Edge original = (Edge) edgeAssoc.get(ass.get(e));
                    while (!planarInfo.isVertex(e.target())) {
                        Node r = e.target();
                        chain.add(e);
                        // continue with the out edge that belongs to the same original edge
                        for (IEdgeCursor ec4 = r.getOutEdgeCursor((Edge) null); ec4.ok(); ec4.next()) {
                            e = ec4.edge();
                            if (edgeAssoc.get(ass.get(e)) == original) {
                                break;
                            }
                        }
                    }
                    chain.add(e);
                    planarInfo.fireSubdivisionEvent(original, chain.toEdgeArray());
                    // The recovery info records the split, so doEdgeRecovery in dispose can
                    // rebuild the original edge.
                    planarInfo.updateEdgeRecoveryInfo(original, chain, RecoveryKind.SPLIT);
                }
            }
        }

        // setup ordering
        EdgeIndexComparator edgeComparator = new EdgeIndexComparator(asr);
        for (nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            // Sorting by the stored seggraph indices gives graph the same cyclic edge order as the
            // planar segment graph.
            nc.node().sortOutEdges(edgeComparator);
        }

        // set outer face
        if (pig.getOuterFace() != null) {
            // Faces must be recomputed for the new edges before the outer face can be mapped
            // through tmp.
            planarInfo.calcFaces();
            Face outerFace = pig.getOuterFace();
            Edge o = outerFace.edges().edge();
            planarInfo.setOuterFace(planarInfo.faceOf((Edge) tmp.get(o)));
        }
        if (keepBends)
            // remove the bends that lie inside the node boxes and keep their positions as ports
            for (nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                Node bend = nc.node();

                // Bends are examined per out edge of each vertex, walking along consecutive bend
                // nodes from that vertex.
                if (planarInfo.isVertex(bend)) {
                    // The out edges are copied first, because unsubdivideEdge replaces edges at
                    // the vertex during the walk.
                    for (IEdgeCursor ec3 = new EdgeList(bend.getOutEdgeCursor((Edge) null)).edges(); ec3.ok();
                         ec3.next()) {
                        Edge e = ec3.edge();
                        // valid range
                        GridPoint[] box = (GridPoint[]) boundaryNodes.get(bend);
                        YPoint srcPnt = null, tgtPnt = null;
                        while (planarInfo.isBend(e.target())) {
                            Node r = e.target();
                            GridPoint rp = (GridPoint) nodesToPoints.get(r);

                            // test for bend points inside bounding box
                            if (geom.isInside(box, rp)) {
                                Edge prev = (e == r.firstInEdge()) ?
                                            r.lastInEdge() : r.firstInEdge();
                                tgtPnt = graph.getSourcePointAbs(prev);
                                // replace successor edge, reverse it if it doesn't start at the vertex
                                e = planarInfo.unsubdivideEdge(r);
                                // unsubdivideEdge may return the merged edge in either direction.
                                // The walk needs it to start at the vertex.
                                if (e.source() != bend) {
                                    e = planarInfo.getReverse(e);
                                }
                                srcPnt = geom.toPoint(rp);
                                continue;
                            }
                            break;
                        }
                        // update end points
                        if (srcPnt != null) {
                            graph.setSourcePointAbs(e, srcPnt);
                            // The reverse edge gets the mirrored end points, so both directions
                            // agree.
                            graph.setTargetPointAbs(planarInfo.getReverse(e), srcPnt);
                        }
                        if (tgtPnt != null) {
                            graph.setTargetPointAbs(e, tgtPnt);
                            graph.setSourcePointAbs(planarInfo.getReverse(e), tgtPnt);
                        }
                    }// for all out edges

                }// vertex detected
            }
        else
            // remove all bend nodes
            for (nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                Node bend = nc.node();

                // Without keepBends every bend node is merged back, so only crossings remain as
                // dummy nodes.
                if (planarInfo.isBend(bend))
                    planarInfo.unsubdivideEdge(bend);
            }

        // old data isn't needed anymore - dispose it
        seggraph.disposeNodeMap(points);
        seggraph.disposeNodeMap(nodeMap);
        seggraph.disposeEdgeMap(es);
        seggraph.disposeEdgeMap(edgeAssoc);
        seggraph.disposeEdgeMap(order);
        seggraph.disposeEdgeMap(tmp);
        // not needed anymore
        graph.disposeNodeMap(nodesToPoints);
        // not needed anymore
        graph.disposeNodeMap(boundaryNodes);

        // reinsert superfluous nodes
        for (nc = superFlush.nodes(); nc.ok(); nc.next()) {
            Node sc = nc.node();
            // The superfluous nodes come back here. Their edges stay hidden in flush.
            graph.unhide(sc);
        }

        // unhide flushed edges
        for (ec = flush.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            graph.unhide(e);
        }

        graph.disposeEdgeMap(segsByEdge);
        graph.disposeEdgeMap(asr);
        graph.disposeEdgeMap(ass);

        // hide flushed edges again
        for (ec = flush.edges(); ec.ok(); ec.next()) {
            Edge a = ec.edge();
            graph.hide(a);
        }

        // dispose
        pig.dispose();
    }

    /**
     * Disposes all internal data structures.
     */
    @Override
    public void dispose() {
        // Edge recovery has to run before planarInfo is disposed, because it needs the stored
        // split information.
        planarInfo.doEdgeRecovery();
        planarInfo.dispose();
    }

    // registers the first segment of the given path at its start point
    private static Object registerPath(YPoint[] pts,
                                       GridGeometry geometry,
                                       Map turns,
                                       Map straights,
                                       Set used,
                                       ArrayList queue) {
        boolean t;
        // A two-point path has no second segment to register, so null is returned.
        if (pts.length == 2) {
            return null;
        }
        GridPoint o = toGridPoint(pts[0], geometry);
        GridPoint p = toGridPoint(pts[1], geometry);
        GridSegment s = geometry.createSegment(o, p);
        // segment is followed by a clockwise turn
        t = false;
        if (pts.length > 2) {
            // t tells whether the path turns clockwise after the first segment. Turning and
            // straight segments are kept in separate maps keyed by the start point.
            t = geometry.isClockwise(o, p, toGridPoint(pts[2], geometry));
        }
        // store information
        ArrayList list = t ? (ArrayList) turns.get(o) : (ArrayList) straights.get(o);
        if (list == null) {
            list = new ArrayList();
            list.add(s);
            if (t)
                turns.put(o, list);
            else
                straights.put(o, list);
            // point is used
            if (used.add(o)) {
                // enqueue
                queue.add(o);
            }
            return s;
        }
        // same direction as the first registered segment
        if (geometry.isSameDirection(((GridSegment) list.get(0)).getSource(), o, p))
            list.add(s);
        // and return outgoing segment
        return s;
    }

    private static GridPoint toGridPoint(YPoint p, GridGeometry geom) {
        return toGridPoint(p.getX(), p.getY(), geom);
    }

    private static GridPoint toGridPoint(double x, double y, GridGeometry geom) {
        return geom.toGridPoint(x, y);
    }

    // compares two edges by their order indices
    static class EdgeIndexComparator implements Comparator {

        private IEdgeMap indices;

        EdgeIndexComparator(IEdgeMap order) {
            this.indices = order;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // The edges must carry indices in the map. Unset ints compare as the map default.
            return Comparators.compare(indices.getInt(o1), indices.getInt(o2));
        }
    }

    /**
     * Distributes the edge end points along the sides of the nodes.
     */
    private static class PortDistributor {
        /**
         * TOP and BOTTOM must stay below RIGHT, because spreadEndpoints uses side < RIGHT to
         * detect horizontal sides.
         */
        private static final int TOP = 0;
        private static final int BOTTOM = 1;
        private static final int RIGHT = 2;
        private static final int LEFT = 4;

        /** Offset of the ports from the node corners. */
        private static final double MARGIN = 0.1d;
        // Input parameters
        private LayoutGraph graph;
        private GridGeometry grid;
        // The preferred spacing of the ports to each other.
        private double spacing;

        /**
         * Creates a new instance of PortDistributor.
         * @param graph the graph to assign ports to
         * @param grid the grid
         * @param spacing the distance to put between different ports that share a node
         */
        PortDistributor(LayoutGraph graph, GridGeometry grid, double spacing) {
            this.graph = graph;
            this.grid = grid;
            this.spacing = spacing;
        }

        void spreadEndpoints() {
            // Collect edges that end at the same point
            Map edgesByPoint = groupEdgesByPoint();

            // Now spread edges at the endpoint along the sides of each node
            for (Iterator eit = edgesByPoint.entrySet().iterator(); eit.hasNext();) {

                Map.Entry mapEntry = (Map.Entry) eit.next();
                // Get the list of edges at an endpoint
                YPoint pointAbs = (YPoint) mapEntry.getKey();

                /**
                 * A {@link EdgeList} of {@link Edge}.
                 */
                EdgeList edgeList = (EdgeList) mapEntry.getValue();

                // Fewer than two edges would also make the divisor in delta zero.
                if (edgeList.size() < 2) {
                    // Single edges don't need spreading
                    continue;
                }
                // Take a pick to determine the node that is common for all edges
                Edge pick = edgeList.edges().edge();
                Node node;
                // All edges in the list share pointAbs, so one edge tells which node owns the
                // point.
                if (graph.getSourcePointAbs(pick).equals(pointAbs)) {
                    node = pick.source();
                } else {
                    node = pick.target();
                }

                // Find out at which side of the node
                INodeLayout nodeLayout = graph.getNodeLayout(node);
                int side = sideOf(nodeLayout, pointAbs);
                Comparator comparer = new PortComparator(this, pointAbs, side);
                // Sort list
                edgeList.sort(comparer);

                // Find positions of points
                // Use spacing unless edges don't fit
                double availableSpace = 0d;
                // The spread is limited to the side length. With spacing 1 and a side of 0.5, the
                // ports span only 0.5.
                if (side < RIGHT) {
                    availableSpace = Math.min(spacing, nodeLayout.getWidth());
                } else {
                    availableSpace = Math.min(spacing, nodeLayout.getHeight());
                }
                // For example, with 3 edges and availableSpace 1, delta is 0.5. Without any unbent
                // edge the offsets are -0.5, 0 and 0.5. If the first unbent edge has index 2, the
                // offsets are -1, -0.5 and 0, so that edge keeps its port.
                double delta = availableSpace / (edgeList.size() - 1);

                int firstUnbent = indexOfFirstUnbent(graph, edgeList);
                // pos counts the offset of the ports from the original port.
                double pos;
                if (firstUnbent < 0) {
                    // Assign points symmetric around the original port
                    pos = -availableSpace / 2.0d;
                } else {
                    // Keep the original port for the first edge without bends
                    pos = -firstUnbent * delta;
                }

                for (IEdgeCursor ec = edgeList.edges(); ec.ok(); ec.next()) {
                    Edge e = ec.edge();
                    boolean atSource = e.source().equals(node);
                    // Set point at endpoint.
                    YPoint cp;
                    if (atSource) {
                        cp = graph.getSourcePointAbs(e);
                    } else {
                        cp = graph.getTargetPointAbs(e);
                    }

                    // Compute new port
                    YPoint np = offsetPoint(side, pos, cp);
                    // Change endpoint
                    int pointIndex = -1;
                    if (atSource) {
                        // The adjacent bend gets the same offset as the port, so the first or last
                        // segment keeps its orientation. An edge without bends has no such point
                        // to move.
                        pointIndex = graph.getEdgeLayout(e).pointCount() > 0 ? 0 : -1;
                        graph.setSourcePointAbs(e, np);
                    } else {
                        pointIndex = graph.getEdgeLayout(e).pointCount() - 1;
                        graph.setTargetPointAbs(e, np);
                    }
                    if (pointIndex != -1) {
                        // Offset the adjacent bend point accordingly
                        YPoint oldPoint = graph.getEdgeLayout(e).getPoint(pointIndex);
                        YPoint op = offsetPoint(side, pos, oldPoint);
                        graph.getEdgeLayout(e).setPoint(pointIndex, op.getX(), op.getY());
                    }
                    pos += delta;
                }
            }
        }

        private static int indexOfFirstUnbent(LayoutGraph graph, EdgeList edgeList) {
            int i = 0;
            for (IEdgeCursor ec = edgeList.edges(); ec.ok(); ec.next(), i++) {
                if (graph.getEdgeLayout(ec.edge()).pointCount() == 0) {
                    return i;
                }
            }
            return -1;
        }

        private static YPoint offsetPoint(int side, double offset, YPoint point) {
            switch (side) {
                case TOP:
                    // TOP runs with +x, RIGHT with +y, BOTTOM with -x and LEFT with -y. Increasing
                    // offsets walk the node boundary in one rotational sense in screen
                    // coordinates.
                    return new YPoint(point.x + offset, point.y);
                case BOTTOM:
                    return new YPoint(point.x - offset, point.y);
                case RIGHT:
                    return new YPoint(point.x, point.y + offset);
                case LEFT:
                    return new YPoint(point.x, point.y - offset);
            }
            throw new IllegalArgumentException("Illegal value for pos: " + side);
        }

        /**
         * Compares the ports of two edges that meet at the same point of a node. First the directions of the first
         * segments are compared, then the turns of the following segments and finally the segment lengths.
         * @param edge1 first edge
         * @param edge2 second edge
         * @param anchor point where the two edges meet
         * @param side side of node where the two edges meet
         * @return <0 if edge1<edge2, 0 if equal, otherwise >0.
         */
        private int comparePorts(Edge edge1, Edge edge2, YPoint anchor, int side) {
            // Determine the direction of each port on the node for the two edges
            boolean eAtSource = graph.getSourcePointAbs(edge1).equals(anchor);
            boolean fAtSource = graph.getSourcePointAbs(edge2).equals(anchor);
            YPoint[] pts1 = graph.getPath(edge1).toArray();
            YPoint[] pts2 = graph.getPath(edge2).toArray();
            YPoint bend1;
            if (eAtSource) {
                // A path always contains its two end points, so index 1 and length-2 exist.
                // Without bends they are the opposite end.
                bend1 = pts1[1];
            } else {
                bend1 = pts1[pts1.length - 2];
            }
            YPoint bend2;
            if (fAtSource) {
                bend2 = pts2[1];
            } else {
                bend2 = pts2[pts2.length - 2];
            }
            // Compute direction given by a vector relative to the anchor point
            double bx1 = bend1.getX() - anchor.getX();
            double by1 = bend1.getY() - anchor.getY();
            double bx2 = bend2.getX() - anchor.getX();
            double by2 = bend2.getY() - anchor.getY();
            int angleResult = (side == TOP || side == BOTTOM) ? PortDistributor.compareDirections(bx1, by1, bx2, by2)
                                                              : PortDistributor.compareDirectionsBySide(side, bx1, by1,
                    bx2, by2);
            if (angleResult != 0) {
                return angleResult;
            } else {
                // Compare direction of successive polygon points
                int comparedSegments = compareSegments(toGridPoints(eAtSource, pts1), toGridPoints(fAtSource, pts2));

                // compareSegments returns ±1 when the turns decide the order. It returns ±2 when
                // both paths turn the same way, and the lengths of the first segments then decide.
                if (comparedSegments > -2 && comparedSegments < 2) {
                    return comparedSegments;
                } else { // comparedSegments is -2 or +2.
                    return compareAngles(bx1, by1, bx2, by2, comparedSegments == -2);
                }
            }
        }

        /** Compares the squared lengths of the direction vectors */
        private static int compareAngles(double bx1, double by1, double bx2, double by2, boolean returnBiggest) {
            // Squared lengths are compared, which gives the same order as the lengths themselves.
            if (returnBiggest) {
                return Comparators.compare(bx1 * bx1 + by1 * by1, bx2 * bx2 + by2 * by2);
            } else {
                return Comparators.compare(bx2 * bx2 + by2 * by2, bx1 * bx1 + by1 * by1);
            }
        }

        private static int compareDirections(double bx1, double by1, double bx2, double by2) {
            // A zero x component means a vertical direction, which is ordered against any slope by
            // the sign of the other slope alone.
            if (bx1 == 0d && bx2 == 0d) {
                return 0;
            } else if (bx1 == 0d) {
                return by2 / bx2 > 0d ? 1 : -1;
            } else if (bx2 == 0d) {
                return by1 / bx1 > 0d ? -1 : 1;
            } else {
                double s1 = by1 / bx1;
                double s2 = by2 / bx2;
                // Slopes of the same sign compare directly. Otherwise the negative slope sorts
                // after the positive one.
                if (s1 * s2 >= 0d) {
                    return Comparators.compare(s1, s2);
                } else {
                    return s1 < 0d ? 1 : -1;
                }
            }
        }

        private static int compareDirectionsBySide(int side, double bx1, double by1, double bx2, double by2) {
            int left = side == LEFT ? 1 : -1;
            if (bx1 == 0d && bx2 == 0d) {
                // Two vertical directions are equal if they point the same way. Otherwise the
                // order depends on the sign of y and is mirrored for LEFT.
                return (by1 * by2 >= 0d) ? 0 : (by1 < 0d ? -1 : 1) * left;
            } else if (bx1 == 0d) {

                return by1 < 0 ? -left : left;
            } else if (bx2 == 0d) {
                return by2 < 0 ? left : -left;
            } else {
                return Comparators.compare(by1 / bx1, by2 / bx2);
            }

        }

        private int compareSegments(GridPoint[] path1, GridPoint[] path2) {
            // If both paths have only one segment, we cannot
            // distinguish the direction of the corresponding edges.
            if (path1.length < 3 && path2.length < 3) {
                // Two straight single-segment paths cannot be told apart by turning.
                return 0;
            }
            if (path1.length < 3) {
                // A path without a turn sorts against the other by the other path's turning
                // direction.
                return grid.isCounterClockwise(path2[0], path2[1], path2[2])
                       ? -1
                       : 1;
            }
            if (path2.length < 3) {
                return grid.isClockwise(path1[0], path1[1], path1[2])
                       ? -1
                       : 1;
            }
            if (grid.isClockwise(path1[0], path1[1], path1[2])) {
                return grid.isClockwise(path2[0], path2[1], path2[2])
                       ? -2
                       : -1;
            }
            return grid.isCounterClockwise(path2[0], path2[1], path2[2])
                   ? 2
                   : 1;
        }

        private GridPoint[] toGridPoints(boolean atSource, YPoint[] points) {
            // Build a list of the first two or three points of the path, seen from the given end.
            if (atSource) {
                // The points are taken from the end at the anchor, so index 0 is always the shared
                // port.
                if (points.length > 2) {
                    return new GridPoint[] {grid.toGridPoint(points[0]), grid.toGridPoint(points[1]),
                                            grid.toGridPoint(points[2])};
                }
                return new GridPoint[] {grid.toGridPoint(points[0]), grid.toGridPoint(points[1])};
            }
            if (points.length > 2) {
                return new GridPoint[] {grid.toGridPoint(points[points.length - 1]),
                                        grid.toGridPoint(points[points.length - 2]),
                                        grid.toGridPoint(points[points.length - 3])};
            }
            return new GridPoint[] {grid.toGridPoint(points[points.length - 1]),
                                    grid.toGridPoint(points[points.length - 2])};
        }

        private static int sideOf(INodeLayout nodeLayout, YPoint point) {
            double left = nodeLayout.getX();
            double right = nodeLayout.getX() + nodeLayout.getWidth();
            double top = nodeLayout.getY();
            double bottom = nodeLayout.getY() + nodeLayout.getHeight();

            // Exact matches are tested in the order top, right, bottom, left, so a corner point
            // resolves to TOP or RIGHT. Other points take the nearest side, and ties keep the
            // earlier side.
            if (point.getY() == top) {
                return TOP;
            } else if (point.getX() == right) {
                return RIGHT;
            } else if (point.getY() == bottom) {
                return BOTTOM;
            } else if (point.getX() == left) {
                return LEFT;
            } else {
                // We have to search for the nearest distance
                int side = TOP;
                double dist = Math.abs(top - point.getY());

                double tmp = Math.abs(right - point.getX());
                if (tmp < dist) {
                    dist = tmp;
                    side = RIGHT;
                }
                tmp = Math.abs(bottom - point.getY());
                if (tmp < dist) {
                    dist = tmp;
                    side = BOTTOM;
                }
                tmp = Math.abs(left - point.getX());
                if (tmp < dist) {
                    dist = tmp;
                    side = LEFT;
                }
                return side;
            }
        }

        private Map groupEdgesByPoint() {
            Map edgesByPoint = new HashMap();
            // Associate end points with their edges.
            for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                YPoint srcPoint = graph.getSourcePointAbs(e);
                YPoint tgtPoint = graph.getTargetPointAbs(e);
                EdgeList srcList = (EdgeList) edgesByPoint.get(srcPoint);
                if (srcList == null) {
                    srcList = new EdgeList();
                    edgesByPoint.put(srcPoint, srcList);
                }
                EdgeList tgtList = (EdgeList) edgesByPoint.get(tgtPoint);
                if (tgtList == null) {
                    tgtList = new EdgeList();
                    edgesByPoint.put(tgtPoint, tgtList);
                }
                // An edge whose two ends share one point is added twice to the same list.
                srcList.add(e);
                tgtList.add(e);
            }
            return edgesByPoint;
        }

        void assignPorts() {
            for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) { // all nodes
                assignNodePorts(nc.node());
            }
        }

        private void assignNodePorts(Node node) {
            final double MARGIN = 0.1d;

            // Move ports that lie on a node corner onto the adjacent side, based on edge slope.
            YPoint[] corners = cornerPoints(graph.getNodeLayout(node));
            for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {

                Edge currentEdge = ec.edge();
                boolean atSource = currentEdge.source().equals(node);
                YPoint[] path = graph.getPath(currentEdge).toArray();
                YPoint pointAtNode;
                if (atSource) {
                    pointAtNode = path[0];
                } else {
                    pointAtNode = path[path.length - 1];
                }
                YPoint bendNear;
                if (atSource) {
                    bendNear = path[1];
                } else {
                    bendNear = path[path.length - 2];
                }
                YPoint pathDirection = new YPoint(bendNear.getX() - pointAtNode.getX(),
                                                 bendNear.getY() - pointAtNode.getY());


                // Compute new endpoint for edge. It has distance MARGIN from the original node corner.
                int corner = indexOfPoint(corners, pointAtNode);
                switch (corner) {
                    case 0:
                        // A corner port is moved MARGIN along the side that fits the direction of
                        // the first segment. For example, a path from the top-left corner going
                        // down moves the port 0.1 down the left side.
                        if (pathDirection.getY() >= 0 //Path goes down
                            || (pathDirection.getX() < 0
                                && pathDirection.getX() < pathDirection.getY())) {
                            setEndpoint(graph, currentEdge, atSource,
                                        new YPoint(pointAtNode.getX(), pointAtNode.getY() + MARGIN));
                            break;
                        } else {
                            setEndpoint(graph, currentEdge, atSource, new YPoint(pointAtNode.getX() + MARGIN,
                                                                                         pointAtNode.getY()));
                            break;
                        }
                    case 1:
                        if (pathDirection.getY() >= 0 || // Path goes down
                            (pathDirection.getX() > 0 && pathDirection.getX() > -pathDirection.getY())) {
                            setEndpoint(graph, currentEdge, atSource,
                                        new YPoint(pointAtNode.getX(), pointAtNode.getY() + MARGIN));
                            break;
                        } else {
                            setEndpoint(graph, currentEdge, atSource,
                                        new YPoint(pointAtNode.getX() - MARGIN, pointAtNode.getY()));
                        }
                        break;
                    case 2:
                        if (pathDirection.getY() <= 0 ||
                            (pathDirection.getX() > 0 && pathDirection.getX() > pathDirection.getY())) {
                            setEndpoint(graph, currentEdge, atSource,
                                        new YPoint(pointAtNode.getX(), pointAtNode.getY() - MARGIN));
                            break;
                        } else {
                            setEndpoint(graph, currentEdge, atSource,
                                        new YPoint(pointAtNode.getX() - MARGIN, pointAtNode.getY()));
                            break;
                        }
                    case 3:

                        if (pathDirection.getY() <= 0 ||
                            (pathDirection.getX() < 0 && pathDirection.getX() < -pathDirection.getY())) {
                            setEndpoint(graph, currentEdge, atSource,
                                        new YPoint(pointAtNode.getX(), pointAtNode.getY() - MARGIN));
                            break;
                        } else {
                            setEndpoint(graph, currentEdge, atSource,
                                        new YPoint(pointAtNode.getX() + MARGIN, pointAtNode.getY()));
                            break;
                        }
                }

            }
        }

        private static void setEndpoint(LayoutGraph graph, Edge currentEdge, boolean atSource, YPoint port) {
            if (atSource) {
                graph.setSourcePointAbs(currentEdge, port);
            } else {
                graph.setTargetPointAbs(currentEdge, port);
            }
        }

        private static int indexOfPoint(YPoint[] corners, YPoint point) {
            for (int i = 0; i < corners.length; i++) {
                if (corners[i].equals(point)) {
                    return i;
                }
            }
            return -1;
        }

        private static YPoint[] cornerPoints(INodeLayout nodeLayout) {
            double bottom = nodeLayout.getY() + nodeLayout.getHeight();
            double right = nodeLayout.getX() + nodeLayout.getWidth();

            return new YPoint[] {new YPoint(nodeLayout.getX(), nodeLayout.getY()), 
                                 new YPoint(right, nodeLayout.getY()),
                                 new YPoint(right, bottom),
                                 new YPoint(nodeLayout.getX(), bottom)};
        }

        private static final class PortComparator implements Comparator {
            private final YPoint p;
            private final int pos;
            private final PortDistributor outer;

            public PortComparator(PortDistributor outer, YPoint p, int pos) {
                this.outer = outer;
                this.p = p;
                this.pos = pos;
            }

            @Override
            public final int compare(final Object object1, final Object object2) {
                return outer.comparePorts((Edge) object1, (Edge) object2, this.p, this.pos);
            }
        }
    }

    // key that compares the wrapped object by identity
    private static class IdentityKey {
        private final Object value;

        private IdentityKey(Object obj) {
            this.value = obj;
        }

        public static final IdentityKey of(Object obj) {
            return new IdentityKey(obj);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final IdentityKey that = (IdentityKey) o;

            if (value != that.value) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // The hash comes from the wrapped value. Equality still requires the identical object,
            // so equal values from different objects share a bucket without matching.
            return value.hashCode();
        }

    }
}
