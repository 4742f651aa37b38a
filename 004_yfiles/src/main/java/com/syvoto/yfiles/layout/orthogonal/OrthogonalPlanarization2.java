package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphElementInsertion;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;
import java.util.List;

/**
 * This class performs a planarization of a graph by substituting graph nodes
 * with a degree of 5 or more by a star of graph nodes.
 */
class OrthogonalPlanarization2 implements PlanarStage {
    /**
     * Drawing mode that sizes each node to cover all nodes of its star.
     */
    public static final short MODE_COMPACT = 0;

    /**
     * Drawing mode that gives each node half the node size and centers it among its star nodes.
     */
    public static final short MODE_EXPANDED = 1;

    private LayoutGraph inputGraph;
    private SimplePlanarInformation inputPlanarInfo;

    private LayoutGraph planarGraph;
    private PlanarInformation planarInfo;

    private short mode;
    private int nodeSize;

    private INodeMap nodeMapping;
    private IEdgeMap edgeMapping;
    private IEdgeMap sourceNodeMap;
    private IEdgeMap targetNodeMap;

    public OrthogonalPlanarization2() {
    }

    /**
     * Set ups the planarization algorithm. Sets the graph to planarize.
     *
     * @param input a given LayoutGraph with embedding information.
     */
    @Override
    public void setInput(PlanarInformation input) {
        inputGraph = (LayoutGraph) input.getGraph();
        inputPlanarInfo = input;
    }

    /**
     * Sets the mode for drawing.
     *
     * @param mode The drawing mode: MODE_COMPACT or MODE_EXPANDED.
     */
    public void setMode(short mode) {
        this.mode = mode;
    }

    /**
     * This method sets the size of graph nodes.
     *
     * @param nodeSize that will be applied to all graph nodes.
     */
    @Override
    public void setNodeSize(int nodeSize) {
        this.nodeSize = nodeSize;
    }

    /**
     * Returns the planarized graph.
     *
     * @return the planarized graph.
     */
    @Override
    public PlanarInformation getPlanarInformation() {
        return planarInfo;
    }

    /**
     * Actual planarization method.
     * Each node of degree 5 or more is replaced by a cycle of star nodes,
     * one for each of its outgoing edges.
     */
    @Override
    public void buildPlanarGraph() {
        // Taken before any new graph is built so the outer face can be restored on the planar copy
        // after faces are recalculated.
        final Edge mainFace = inputPlanarInfo.getOuterFace().edges().edge();

        planarGraph = new DefaultLayoutGraph();
        planarInfo = new PlanarInformation(planarGraph);

        nodeMapping = Maps.createIndexNodeMap(new Object[inputGraph.nodeCount()]);
        edgeMapping = Maps.createIndexEdgeMap(new Object[inputGraph.edgeCount()]);

        //phase 1: create nodes
        //real nodes of degree <= 4, and all dummy nodes
        for (INodeCursor nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
            final Node n = nc.node();

            //add normal node
            if (!(n.outDegree() < 5)) {
                continue;
            }

            Node v = planarGraph.createNode();

            nodeMapping.set(n, v);
        }

        sourceNodeMap = Maps.createIndexEdgeMap(new Object[inputGraph.edgeCount()]);
        targetNodeMap = Maps.createIndexEdgeMap(new Object[inputGraph.edgeCount()]);

        mapDummyNodes(sourceNodeMap, targetNodeMap);

        //phase 2: connect edges
        //Nodes of degree < 5
        //Dummy nodes
        for (INodeCursor nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
            final Node n = nc.node();

            //skip nodes with a degree of 0
            if (n.outDegree() == 0) continue;

            Edge instar = null;

            IEdgeCursor ioec = n.getOutEdgeCursor();
            Edge first = ioec.edge();
            Node prev = (Node) sourceNodeMap.get(first);
            // The cursor starts one step past first, so each pass links the previous edge's star
            // node to this edge's; the loop closes the cycle when it wraps around to first.
            for (ioec.cyclicNext(); ioec.ok(); ioec.cyclicNext()) {
                Edge e = ioec.edge();
                Node s = (Node) sourceNodeMap.get(e);
                Node t = (Node) targetNodeMap.get(e);

                //connect new s to prev.
                instar = connectNodes(prev, s);

                //map node with degree greater than 4 to an edge of its star
                if (n.outDegree() > 4) {
                    // Only the last ring edge created is kept; phase 3 needs just one edge of the
                    // ring to find the face it bounds.
                    nodeMapping.set(n, instar);
                }

                prev = (Node) sourceNodeMap.get(e);

                //create corresp. edge in planar graph
                Edge g = planarGraph.createEdge(s, t);
                edgeMapping.set(e, g);

                //1 revolution path
                if (e == first) {
                    // Without this break cyclicNext would keep the cursor valid forever, since a
                    // cyclic cursor never runs off the end.
                    break;
                }
            }
        }

        //phase 3: Find planar structure
        for (IEdgeCursor ec = inputGraph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge e = ec.edge();

            if (inputPlanarInfo.isInsertedEdge(e)) {
                planarInfo.markAsInsertedEdge((Edge) edgeMapping.get(e));
            } else {
                planarInfo.markAsOriginalEdge((Edge) edgeMapping.get(e));
            }

            //keep embedding
            Edge s;
            s = inputPlanarInfo.getReverse(e);
            // Copies the input reverse relation so the planar copy has the same embedding.
            planarInfo.setReverse((Edge) edgeMapping.get(e), (Edge) edgeMapping.get(s));
        }

        //calculate Faces
        FaceDataMap faceData = planarInfo.createFaceMap();
        planarGraph.addDataProvider(FaceDataKeys.NEW_FACE_DP_KEY, faceData);

        try {
            planarInfo.calcFaces();

            Edge pe = (Edge) edgeMapping.get(mainFace);
            planarInfo.setOuterFace(planarInfo.faceOf(pe));

            //initialize face flags as old faces
            FaceCursor fc;
            for (fc = planarInfo.faces(); fc.ok(); fc.next())
                faceData.setBool(fc.face(), false);

            //set new faces
            for (INodeCursor nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
                Node n = nc.node();

                //star nodes only
                if (!(n.outDegree() > 4)) continue;

                // Replaces the stored ring edge with its face; applyLayout relies on nodeMapping
                // holding a Face for every node of outdegree above 4.
                Edge e = (Edge) nodeMapping.get(n);
                Face f = planarInfo.faceOf(e);
                nodeMapping.set(n, f);

                faceData.setBool(f, true);
            }
        } catch (RuntimeException ex) {
            System.err.println("Internal Error in Face calculation !");
            ex.printStackTrace(System.err);
        }

        //fix faces
        for (ICursor fc = planarInfo.faces(); fc.ok(); fc.next()) {
            Face f = (Face) fc.current();

            //reembed
            if (faceData.getBool(f))
                for (IEdgeCursor ec = f.edges(); ec.ok(); ec.next()) {
                    Edge e = ec.edge();

                    planarInfo.markAsInsertedEdge(planarInfo.getReverse(e));
                    planarInfo.markAsOriginalEdge(e);
                }
        }
    }

    private Edge connectNodes(Node a, Node b) {
        // Returns null when both ends are the same node, which happens for every node of outdegree
        // below 5.
        if (a.equals(b)) {
            return null;
        }

        Edge e = planarGraph.createEdge(a, b);
        IEdgeCursor bec = b.getOutEdgeCursor();

        Edge e2 = null;
        if (!bec.ok()) {
            e2 = planarGraph.createEdge(b, a);
        } else {
            //rearrange to ensure embedding next to successor
            bec.next();
            e2 = bec.edge();
            // Inserting the reverse edge before b's second out edge places it in b's cyclic order
            // next to its successor, so the new ring keeps the embedding planar.
            e2 = planarGraph.createEdge(b, e2, a, null, GraphElementInsertion.BEFORE, GraphElementInsertion.fromOrdinal(0));
        }

        // Both directions of the ring edge are registered as reverse pair, which calcFaces needs
        // to walk faces.
        planarInfo.setReverse(e, e2);

        return e2;
    }

    private void mapDummyNodes(IEdgeMap source, IEdgeMap target) {
        //assign dummy nodes
        for (INodeCursor nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
            Node n = nc.node();

            for (IEdgeCursor iec = n.getOutEdgeCursor(); iec.ok(); iec.next()) {
                Edge e = iec.edge();
                // For outdegree of 5 or more a fresh star node is created per out edge; otherwise
                // the node's single planar node from phase 1 is reused, so phase 1 must run first.
                Node tmp = nodeForEdge(e);

                //make it item of e
                source.set(e, tmp);
            }
        }

        for (IEdgeCursor ec = inputGraph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge e1 = ec.edge();

            Edge e2 = inputPlanarInfo.getReverse(e1);

            // Each edge's target node is the source node of its reverse, so both directions share
            // the two endpoint nodes of one planar edge pair.
            target.set(e1, source.get(e2));
            target.set(e2, source.get(e1));
        }
    }

    private Node nodeForEdge(Edge e) {
        Node res;

        //normal node ?
        if (e.source().outDegree() < 5) {
            res = (Node) nodeMapping.get(e.source());
        } else {
            res = planarGraph.createNode();
        }

        return res;
    }

    /**
     * Applies the results of the algorithm to the input graph.
     * Sets node coordinates and edge coordinates.
     * Important: This method has to be called immediately after buildPlanarGraph()
     * have been finished successfully.
     */
    @Override
    public void applyLayout() {
        //set node coordinates
        INodeMap gridMap = inputGraph.createNodeMap();

        for (INodeCursor nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
            Node n = nc.node();

            //determine center grid point as center in grid-sense
            YList li = new YList();

            // The grid position of a star node is taken from all star nodes around its face; a
            // normal node just uses its own center.
            if (n.outDegree() > 4) {
                //n is a star node
                Face f = (Face) nodeMapping.get(n);

                for (IEdgeCursor fc = f.edges(); fc.ok(); fc.next()) {
                    Edge e = fc.edge();
                    li.add(planarGraph.getCenter(e.source()));
                }
            } else {
                //n is a normal node
                Node v = (Node) nodeMapping.get(n);
                li.add(planarGraph.getCenter(v));
            }

            gridMap.set(n, li);
        }

        for (INodeCursor nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
            Node v = nc.node();

            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int minY = Integer.MAX_VALUE;
            int maxY = Integer.MIN_VALUE;

            //bounding box of the collected points
            for (ICursor dc = ((YList) gridMap.get(v)).cursor(); dc.ok(); dc.next()) {
                YPoint p = (YPoint) dc.current();

                // Points are cast to int, so fractional grid coordinates are truncated toward
                // zero.
                if (p.getX() < minX) minX = (int) p.getX();
                if (p.getY() < minY) minY = (int) p.getY();
                if (p.getX() > maxX) maxX = (int) p.getX();
                if (p.getY() > maxY) maxY = (int) p.getY();
            }

            if(mode == MODE_EXPANDED) {
                inputGraph.setSize(v, nodeSize * 0.5, nodeSize * 0.5);

                NodeList x1 = new NodeList();
                NodeList x2 = new NodeList();
                NodeList y1 = new NodeList();
                NodeList y2 = new NodeList();

                if (v.outDegree() > 4) {
                    Face f = (Face) nodeMapping.get(v);

                    for (IEdgeCursor fc = f.edges(); fc.ok(); fc.next()) {
                        Edge e = fc.edge();
                        YPoint p = planarGraph.getCenter(e.source());

                        // Collects star points strictly inside the top and bottom sides of the
                        // bounding box; corners are excluded by the strict comparisons.
                        if (p.getX() > minX && p.getX() < maxX && p.getY() == minY)
                            x1.add((int)p.getX());
                        if (p.getX() > minX && p.getX() < maxX && p.getY() == maxY)
                            x2.add((int)p.getX());
                        if (p.getY() > minY && p.getY() < maxY && p.getX() == minX)
                            y1.add((int)p.getY());
                        if (p.getY() > minY && p.getY() < maxY && p.getX() == maxX)
                            y2.add((int)p.getY());

                    }

                    // x is chosen from points on horizontal sides and y from points on vertical
                    // sides, so the node lines up with edges leaving those sides.
                    int x = chooseCoordinate(x1, x2, minX, maxX);
                    int y = chooseCoordinate(y1, y2, minY, maxY);

                    inputGraph.setCenter(v, x, y);
                } else {
                    //n is a normal node
                    inputGraph.setCenter(v, minX, minY);
                }
            } else {
                if(mode == MODE_COMPACT) {
                    //set node size
                    inputGraph.setSize(v, (maxX - minX) + (nodeSize * 5.0 / 10.0), (maxY - minY) + (nodeSize * 5.0 / 10.0));

                    inputGraph.setLocation(v,
                            minX - (nodeSize * 1.0 / 4.0), minY - (nodeSize * 1.0 / 4.0));
                }
            }
        }

        // Called after all coordinates are read from the planar graph, since cleanup may alter
        // planar information used above.
        planarInfo.cleanUp();

        if (mode == MODE_EXPANDED) {
            for (IEdgeCursor ec = inputGraph.getEdgeCursor(); ec.ok(); ec.next()) {
                Edge e = ec.edge();

                List dl = planarGraph.getPoints((Edge) edgeMapping.get(e)).toList();

                //use original end point for edge endings ?
                if (e.source().outDegree() > 4) {
                    // The star node centers become the outer bend points, so the edge runs from
                    // the node center out to its own star node.
                    dl.add(0, planarGraph.getCenter((Node) sourceNodeMap.get(e)));
                }

                if (e.target().outDegree() > 4) {
                    dl.add(planarGraph.getCenter((Node) targetNodeMap.get(e)));
                }

                inputGraph.setPoints(e, new YPointPath(dl));
                // Relative end points of zero anchor both ends at the node centers placed above.
                inputGraph.setSourcePointRel(e, new YPoint(0, 0));
                inputGraph.setTargetPointRel(e, new YPoint(0, 0));
            }
        }

        if (mode == MODE_COMPACT) {
            for (IEdgeCursor ec = inputGraph.getEdgeCursor(); ec.ok(); ec.next()) {
                Edge e = ec.edge();

                inputGraph.setSourcePointAbs(e,
                        planarGraph.getCenter((Node) sourceNodeMap.get(e)));
                inputGraph.setTargetPointAbs(e,
                        planarGraph.getCenter((Node) targetNodeMap.get(e)));

                inputGraph.setPoints(e, planarGraph.getPoints((Edge) edgeMapping.get(e)));
            }
        }

        inputGraph.disposeNodeMap(gridMap);
    }

    /**
     * Picks a coordinate between l and h: the median of the candidates in both lists,
     * or the middle of the range if there are none.
     */
    private int chooseCoordinate(YList aL, YList bL, int l, int h) {
        YList xL = new YList();

        // With no candidates the middle of the range is used; for 3 and 8 integer division gives
        // 5.
        if (aL.size() == 0 && bL.size() == 0) {
            //No candidates, choose center
            return (h + l) / 2;
        } else if (aL.size() > 0 && bL.size() == 0) {
            // Candidates only on the lower side
            return medianOf(aL);
        } else if (aL.size() == 0 && bL.size() > 0) {
            // Candidates only on the upper side
            return medianOf(bL);
        } else {
            // Candidates on both sides

            // Put all elements to calc median from into a new List
            for (ICursor ic = aL.cursor(); ic.ok(); ic.next()) {
                Integer cX = (Integer) ic.current();

                xL.add(cX);
            }

            for (ICursor ic = bL.cursor(); ic.ok(); ic.next()) {
                Integer cX = (Integer) ic.current();

                xL.add(cX);
            }

            return medianOf(xL);
        }
    }

    private int medianOf(YList l) {
        l.sort(new IntegerComparator());

        ICursor ic = l.cursor();

        // Advances size/2 positions, so for an even size the upper median is taken: for 2, 5, 7, 9
        // the result is 7. An empty list is never passed here.
        for (int i = 0; i < (l.size() / 2); i++, ic.next()) {
            //nothing
        }

        return ((Number) ic.current()).intValue();
    }

    private static final class IntegerComparator implements Comparator<Object> {
        public IntegerComparator() {
        }

        @Override
        public final int compare(Object obj1, Object obj2) {
            int i1 = ((Integer) obj1).intValue(), i2 = ((Integer) obj2).intValue();
            return Comparators.compare(i1, i2);
        }
    }

}
