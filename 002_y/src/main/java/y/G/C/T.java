package y.G.C;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import y.G.O_2;
import y.G.Q_2;
import y.G.T_2;
import y.G.ZA;
import y.G.mA;

/**
 * Line of sight model for orthogonal routing.
 */
class T {
    private static final int LIMIT = 5;

    public final static byte MODE_2 = 2;
    public final static byte MODE_4 = 4;
    public final static byte MODE_8 = 8;

    private final static byte SIDE_1 = 1;
    private final static byte SIDE_2 = 2;
    private mA graph;
    private byte mode;
    private double halo;
    private boolean useDA, useF;
    private Rectangle2D bounds; //bounding box to scan
    private boolean boundsSet;
    private double boundsMargin;
    private boolean marginSet;
    private long idCounter;
    private SweepTree activeEdges; //current sweep line
    private SweepTree newEdges; //events of the obstacles currently cut by the sweep line
    private y.A.b openEvents; //opening events at current x
    private y.A.b closeEvents; //closing events at current x
    private SameOwner comparer;
    private y.A.b hEvents;
    private y.A.b vEvents;
    private y.A.b events;
    private SweepTree sweepTree;
    private y.A.W nodes;
    private y.A.A_2 edgeSet;

    //the output arrays to store rectangular patches
    private y.A.b vPatches;
    private y.A.b hPatches;

    private __ patchNeighbors;
    private __ patchData;
    private U nodeData;
    private H eventData;

    private int extraObstacles = 0;
    private int patchIntersections = 0;

    private static final double EPSILON = 0.01;


// =============================================================================


    //true during the vertical pass, false during the horizontal pass
    private boolean vertPass;


// =============================================================================
//	Constructor methods
// =============================================================================


    /**
     * Constructs a new line of sight model with the given graph and all
     * edges and nodes of the graph as obstacles.
     * @param g The graph which is the context for the routing
     */
    public T(mA g) {
        this.graph = g;
        // All graph nodes become obstacles; only the given edges do.
        nodes = new y.A.W(g.Ď());
        edgeSet = g.Ĩ();
        resetState();
    }


    /**
     * Constructs a new line of sight model with the given graph and edges.
     * Only those edges and all the nodes of the graph are obstacles.
     * @param g The graph which is the context for the routing
     * @param Q The edges to be taken into account.
     */
    public T(mA g, y.A.A_2 Q) {
        this.graph = g;
        nodes = new y.A.W(g.Ď());
        edgeSet = Q;
        resetState();
    }


    /**
     * Constructs a new line of sight model with the given graph. Edges and nodes are
     * obstacles to the sight model if they are marked in the data provider
     * registered with <code>NODES_MARKER</code> resp. <code>EDGES_MARKER</code>.
     * If null is given as NODES_MARKER, all nodes are treated
     * as obstacles. The same applies to the EDGES_MARKER.
     * @param g The graph which is the context for the routing
     * @param NODES_MARKER The key of the data provider identifying node obstacles.
     * @param EDGES_MARKER The key of the data provider identifying edge obstacles.
     */
    public T(mA g, Object NODES_MARKER, Object EDGES_MARKER) {
        this.graph = g;

        //build list of node obstacles

        if (NODES_MARKER != null) {
            y.A.L marker = g.Ă(NODES_MARKER);
            nodes = new y.A.W();
            for (y.A.F nc = g.Ď(); nc.ă(); nc.Ă()) {
                if (marker.Ă(nc.ĉ()))
                    nodes.add(nc.ĉ());
            }
        } else
            nodes = new y.A.W(g.Ď());


        //build list of edge obstacles

        if (EDGES_MARKER != null) {
            y.A.L marker = g.Ă(EDGES_MARKER);
            edgeSet = new y.A.A_2();
            for (y.A.X ec = g.ą(); ec.ă(); ec.Ă()) {
                if (marker.Ă(ec.ċ()))
                    edgeSet.add(ec.ċ());
            }
        } else
            edgeSet = g.Ĩ();
        resetState();
    }


// =============================================================================


    private void resetState() {
        // idCounter is only reset here, so ids stay unique across both passes of one compute.
        idCounter = 0;

        mode = MODE_2;
        halo = 3.0;
        boundsSet = false; 				// compute bounds, if not set
        marginSet = false; 				// by margin
        useDA = false; 				// don't use divide and append
        useF = false;
    }

    //creates a new patch and adds it to the patches of the current pass
    private J createPatch(double x, double y, double dx, double dy) {
        J patch;

        // In the horizontal pass the sweep runs on transposed coordinates. x and y are swapped
        // here, so the patch is stored in the original frame.
        if (vertPass) {
            if (useF)
                patch = new y.G.C.F(x, y, x + dx, y + dy, true);
            else if (useDA)
                patch = new DA(x, y, x + dx, y + dy, true);
            else
                patch = new J(x, y, x + dx, y + dy, true);
            vPatches.add(patch);
        } else {
            if (useF)
                patch = new y.G.C.F(y, x, y + dy, x + dx, false);
            else if (useDA)
                patch = new DA(y, x, y + dy, x + dx, false);
            else
                patch = new J(y, x, y + dy, x + dx, false);
            hPatches.add(patch);
        }
        return patch;
    }


    /*
     * Links two intersecting patches by adding each to the neighbor list of the other.
     */
    private void linkPatches(y.G.C.E e1, y.G.C.E e2) {
        J patch1 = (J) e1.getOwner();
        J patch2 = (J) e2.getOwner();
        ((y.A.b) patchNeighbors.Ą(patch1)).add(patch2);
        ((y.A.b) patchNeighbors.Ą(patch2)).add(patch1);
        // Each call adds one link in both directions and counts one intersection for describe.
        patchIntersections++;
    }


    /*
     * Links the node owning e1 with the event e2 on the given side.
     */
    private void linkEvents(y.G.C.E e1, y.G.C.E e2, byte side) {
        y.A.V node = (y.A.V) e1.getOwner();
        o evInfo = (o) eventData.Ą(e2);
        o nodeInfo = (o) nodeData.Ą(node);

        // The same side maps to different link slots in the two passes, because the horizontal
        // pass runs on transposed coordinates.
        if (vertPass) {
            switch (side) {
                case SIDE_1:
                    nodeInfo.ą(e2);
                    evInfo.setSouthNode(node);
                    break;
                case SIDE_2:
                    nodeInfo.Ă(e2);
                    evInfo.setNorthNode(node);
                    break;
            }
            return;
        }

        //horizontal pass
        switch (side) {
            case SIDE_1:
                nodeInfo.ā(e2);
                evInfo.setEastNode(node);
                break;
            case SIDE_2:
                nodeInfo.Ć(e2);
                evInfo.setWestNode(node);
                break;
        }
    }


    /*
     * Links the node owning e1 with the touching event e2 on the given side,
     * unless e2 already refers to that node.
     */
    private void unlinkEvents(y.G.C.E e1, y.G.C.E e2, byte side) {
        y.A.V node = (y.A.V) e1.getOwner();
        o evInfo = (o) eventData.Ą(e2);
        o nodeInfo = (o) nodeData.Ą(node);

        if (vertPass) {
            switch (side) {
                case SIDE_1:
                    // The link is skipped when the event already refers to the node on this side,
                    // which keeps repeated touches from adding the same link again.
                    if (evInfo.getSouthLinkNode() != node) {
                        nodeInfo.ă(e2);
                        evInfo.setSouthLinkNode(node);
                    }
                    break;
                case SIDE_2:
                    if (evInfo.getNorthLinkNode() != node) {
                        nodeInfo.Ĉ(e2);
                        evInfo.setNorthLinkNode(node);
                    }
                    break;
            }
            return;
        }

        switch (side) {
            case SIDE_1:
                if (evInfo.getEastLinkNode() != node) {
                    nodeInfo.ć(e2);
                    evInfo.setEastLinkNode(node);
                }
                break;
            case SIDE_2:
                if (evInfo.getWestLinkNode() != node) {
                    nodeInfo.Ą(e2);
                    evInfo.setWestLinkNode(node);
                }
                break;
        }
    }


    /*
     * Switches x and y of graph
     **/
    private void transposeGraph() {
        //edge breakpoints
        for (y.A.X ec = graph.ą(); ec.ă(); ec.Ă()) {
            y.A.J e = ec.ċ();
            //transpose start/end positions
            graph.ā(e, y.I.O.Ă(graph.ď(e)));
            graph.ă(e, y.I.O.Ă(graph.Ė(e)));

            T_2 bends = graph.Ē(e);
            for (int i = 0; i < bends.pointCount(); i++) {
                y.I.O p = bends.getPoint(i);
                bends.setPoint(i, p.Ą, p.ā);
            }
        }
        //nodes
        for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
            y.A.V n = nc.ĉ();

            double a = graph.Ė(n);
            double b = graph.ď(n);
            double height = graph.Ē(n);
            double width = graph.ę(n);

            //set x = y and y = x
            graph.ā(n, width, height);
            graph.Ă(n, b, a);
        }
    }// end transposeGraph



    /*
     * Swaps x and y of bounds.
     **/
    private void transposeBounds() {
        bounds.setFrame(bounds.getY(), bounds.getX(), bounds.getHeight(), bounds.getWidth());
    }



    /**
     * Sets the mode for this obstacle model. MODE_8 performs the vertical and
     * the horizontal pass and connects overlapping patches, MODE_4 performs
     * only the horizontal pass, any other mode only the vertical pass.
     * Default is MODE_2.
     */
    public void setMode(byte m) {
        mode = m;
    }


    /**
     * Sets the computation bounding box.
     */
    public void setBounds(Rectangle2D bounds) {
        // The values are copied into an owned rectangle. transposeBounds mutates it during the
        // horizontal pass, which must not touch the caller's object.
        if (this.bounds != null) {
            this.bounds.setFrame(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        } else
            this.bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        boundsSet = true;
    }


    /**
     * The computed bounding rectangle is grown by this margin instead of
     * 10 * halo before doing the sweep. This allows that line of sight beams
     * can also start outside the graphs bounding box.
     */
    public void setBoundsMargin(double margin) {
        boundsMargin = margin;
        marginSet = true;
    }


    /**
     * Edge segment obstacles are grown by the absolute value of this value.
     * Zero is replaced by 0.5. Default is 3.
     */
    public void setHalo(double halo) {
        // Negative values are used by magnitude. Zero, and also NaN (whose absolute value fails
        // the comparison), give 0.5.
        if (Math.abs(halo) > 0.0) {
            this.halo = Math.abs(halo);
        } else
            this.halo = 0.5;
    }


    /*
     * If DA is set to true, this algorithm performs on-the-fly "divide and
     * append" to linked patches. default is false after instantiation.
     */
    public void setUseDA(boolean DA) {
        useDA = DA;
    }

    /**
     * If set to true, patches of type F are created. This also enables
     * divide and append.
     */
    public void setUseF(boolean useF) {
        this.useF = useF;
    }

    /**
     * @return the vertical patches
     */
    public y.A.b getVerticalPatches() {
        return vPatches;
    }

    /**
     * @return the horizontal patches
     */
    public y.A.b getHorizontalPatches() {
        return hPatches;
    }

    /**
     * Get the map associating each patch with the data of
     * its representing event.
     **/
    public y.A.L getPatchData() {
        return patchData;
    }

    /**
     *Get the maps connecting the obstacle of this graph to neighbor
     */
    public y.A.L getNodeData() {
        return nodeData;
    }

    /**
     * Get the maps connecting the rectangular patches of this object to
     * its neighbors.
     */
    public y.A.L getPatchNeighbors() {
        return patchNeighbors;
    }


    /*
     * Returns a summary of the computation.
     */
    public String describe() {
        return "\n===Orthogonal Sweepline===\n" + "Number of obstacles (nodes) = " + graph.Ć() + "\nNumber of additional obstacles (edge segments) = " + extraObstacles + "\nBoundingBox = " + bounds + "\nHalo = " + halo + "\nNumber of vertical sight patches = " + (vPatches == null ? 0 : vPatches.size()) + "\nNumber of horizontal sight patches = " + (hPatches == null ? 0 : hPatches.size()) + "\nNumber of sight patch intersections = " + patchIntersections + "\n===Orthogonal Sweepline===\n";
    }



// =============================================================================


    //  Methods to determine bounding rectangle
    //    ----------------------------------------------------------



    /*
     * Computes the bounds to scan. According to the graphs' bounding box, these
     * bounds are extended by 10 times halo (or boundsMargin, if it is set).
     */
    private void computeBounds() {
        // Bounds given through setBounds are used unchanged; no margin is added to them.
        if (boundsSet)
            return;
        bounds = graphBounds();
        // The margin is truncated to an int. With the default halo 3 it is 30. With halo 0.25 it
        // is 2. A boundsMargin of 0.9 becomes 0.
        int xyMargin = (marginSet ? (int) boundsMargin : (int) (10.0 * halo));
        bounds.setFrame(bounds.getX() - xyMargin, bounds.getY() - xyMargin, bounds.getWidth() + 2 * xyMargin, bounds.getHeight() + 2 * xyMargin);
    }


    /*
     * Returns the bounding rectangle of this graph.
     */
    private Rectangle2D graphBounds() {
        // An empty graph gives a zero-size box at the origin, which the margin then grows.
        if (graph.Ę())
            return new Rectangle2D.Double(0, 0, 0, 0);

        Rectangle2D r = ZA.ā(graph, nodes.Ƙ(), edgeSet.ƕ());
        // Coordinates are truncated towards zero, so the box can lose up to one unit on each side
        // before the margin is added.
        return new Rectangle2D.Double((int) r.getX(), (int) r.getY(), (int) r.getWidth(), (int) r.getHeight());
    }



    //	Methods to initialize structure and sweepstate
    //	----------------------------------------------------------


    private void initSweepState() {
        //init some sweep-structures
        comparer = new SameOwner();
        events = new y.A.b();
        activeEdges = new SweepTree(comparer);
        newEdges = new SweepTree(comparer);
        openEvents = new y.A.b();
        closeEvents = new y.A.b();
    }


    /*
     * Creates datastructure for this pass.
     */
    private void initNodeData() {
        eventData = new H();
        patchData = new __();
        nodeData = new U();
        for (y.A.F nc = nodes.Ƙ(); nc.ă(); nc.Ă())
            nodeData.ā((y.A.V) nc.Ą(), new o());
    }

    /*
     * Initializes the adjacency lists for overlaps.
     */
    private void initPatchNeighbors() {
        patchNeighbors = new __();
        //create a list for the keys
        for (y.A.I it = hPatches.Ɔ(); it.ă(); it.Ă()) {
            patchNeighbors.ā((J) it.Ą(), new y.A.b());
        }
        for (y.A.I it = vPatches.Ɔ(); it.ă(); it.Ă()) {
            patchNeighbors.ā((J) it.Ą(), new y.A.b());
        }
    }


    /*
     * Associate each patch with its representation edge event.
     */
    private void finishSweepData() {
        y.A.b patches;
        if (vertPass)
            patches = vPatches;
        else
            patches = hPatches;

        for (y.A.I it = patches.Ɔ(); it.ă(); it.Ă()) {
            J p = (J) it.Ą();
            // Each patch is keyed to the data of its representing event, which linkNewEvents
            // created when that event was an active edge.
            y.G.C.E ev = p.ă();
            o data = (o) eventData.Ą(ev);
            patchData.ā(p, data);
        }

        //remove duplicate entries, if any
        if (vertPass) {
            for (y.A.F nc = nodes.Ƙ(); nc.ă(); nc.Ă()) {
                o data = (o) nodeData.Ą((y.A.V) nc.Ą());
                data.ć = dedupe(data.ć);
                data.ą = dedupe(data.ą);
                data.ă = dedupe(data.ă);
                data.Ć = dedupe(data.Ć);
            }
            return;
        }
        for (y.A.F nc = nodes.Ƙ(); nc.ă(); nc.Ă()) {
            o data = (o) nodeData.Ą((y.A.V) nc.Ą());
            data.ā = dedupe(data.ā);
            data.Ą = dedupe(data.Ą);
            data.Ă = dedupe(data.Ă);
            data.Ĉ = dedupe(data.Ĉ);
        }
    }


    /*
     * Sorted data might contain duplicate entries. This methods return a list
     * of the owning patches without them.
     */
    private y.A.b dedupe(y.A.b list) {
        y.A.b result = new y.A.b();
        J prev = null;
        for (y.A.I it = list.Ɔ(); it.ă(); it.Ă()) {
            J current = (J) ((y.G.C.E) it.Ą()).getOwner();
            // Only adjacent repeats are dropped, so the list must already be grouped by patch.
            // Events without a patch are dropped as well.
            if (current != prev && current != null)
                result.add(current);
            prev = current;
        }
        return result;
    }


    private void clearPatchLinks() {
        y.A.b patches;
        if (vertPass)
            patches = vPatches;
        else
            patches = hPatches;

        for (y.A.I it = patches.Ɔ(); it.ă(); it.Ă()) {
            J patch = (J) it.Ą();
            for (y.A.I pit = ((DA) patch).č.Ɔ(); pit.ă(); pit.Ă()) {
                ((DA) pit.Ą()).ā(false, (DA) patch);
            }
        }
    }


    private void clearSweepState() {
        //release the sweep-structures
        comparer = null;
        events = null;
        activeEdges = null;
        newEdges = null;
        openEvents = null;
        closeEvents = null;
    }



    //		Procedural methods
    //		----------------------------------------------------------


    /**
     * Starts the scan procedure with the current options and member data.
     */
    public void compute() {

        //compute the bounding box, if necessary
        computeBounds();
        initNodeData();

        //the generation of F automatically switches
        //divide and append on
        if (useF)
            useDA = true;

        // Neighbor lists are created only after both passes, because they need keys for both
        // vPatches and hPatches.
        if (mode == MODE_8) {
            startVerticalPass();
            startHorizontalPass();
            // initPatchNeighbors must run before connectOverlaps, which looks up and appends to
            // these lists.
            initPatchNeighbors();
            connectOverlaps();
            return;
        }

        if (mode == MODE_4) {
            startHorizontalPass();
            return;
        }

        //default: just do vertical pass
        startVerticalPass();
        return;
    }


    /*
     * Links all pairs of a horizontal and a vertical patch that overlap.
     */
    void connectOverlaps() {

        y.A.b patchBoxes = new y.A.b();
        for (y.A.I ip = hPatches.Ɔ(); ip.ă(); ip.Ă()) {
            patchBoxes.add(new PatchBox((J) ip.Ą()));
        }
        for (y.A.I ip = vPatches.Ɔ(); ip.ă(); ip.Ă()) {
            patchBoxes.add(new PatchBox((J) ip.Ą()));
        }

        final Rectangle2D.Double rect1 = new Rectangle2D.Double();
        final Rectangle2D.Double rect2 = new Rectangle2D.Double();
        final Rectangle2D.Double intersection = new Rectangle2D.Double();

        y.I.E.ā(patchBoxes, new y.I.E.D_2() {
            public void ā(Object o1, Object o2) {
                PatchBox patchBox1 = (PatchBox) o1;
                PatchBox patchBox2 = (PatchBox) o2;

                // avoid patches of same type
                if (patchBox1.patch.isVertical() != patchBox2.patch.isVertical()) {
                    rect1.setFrame(patchBox1.ʵ, patchBox1.ʷ, patchBox1.ʴ, patchBox1.ʳ);
                    rect2.setFrame(patchBox2.ʵ, patchBox2.ʷ, patchBox2.ʴ, patchBox2.ʳ);

                    Rectangle2D.intersect(rect1, rect2, intersection);
                    // Overlaps no larger than EPSILON in either direction are ignored, so patches
                    // that only touch along a border are not linked.
                    if (intersection.width > EPSILON && intersection.height > EPSILON) {
                        //their patches overlap
                        ((y.A.b) patchNeighbors.Ą(patchBox1.patch)).add(patchBox2.patch);
                        ((y.A.b) patchNeighbors.Ą(patchBox2.patch)).add(patchBox1.patch);
                        patchIntersections++;
                    }
                }
            }
        });


    }

    /*
     * Sweeps over the graph creating vertical patches.
     */
    private void startVerticalPass() {
        vertPass = (true);
        vPatches = new y.A.b();
        processSweep();
    }


    /*
     * Changes x- and y-coordinates and sweeps across the transposed graph.
     */
    private void startHorizontalPass() {
        vertPass = (false);
        hPatches = new y.A.b();

        // Bounds and graph are transposed before the sweep and restored after it. The sweep reads
        // only the transposed state, and on return the graph has its original coordinates again.
        transposeBounds();
        transposeGraph();

        processSweep();

        transposeGraph();
        transposeBounds();
    }


    /*
     * Inserts an active edge spanning the whole height at the left boundary.
     */
    private void addLeftBoundary() {
        idCounter++;
        y.G.C.E e = new y.G.C.E(
                bounds.getX(),
                bounds.getY(),
                bounds.getY() + bounds.getHeight(),
                (byte) 8,
                idCounter);
        activeEdges.insert(bounds.getY(), e);
    }


    /*
     * Closes the remaining active edges at the right boundary.
     */
    private void closeActivePatches() {
        for (y.A.I ai = activeEdges.values().Ɔ(); ai.ă(); ai.Ă()) {
            y.G.C.E e = (y.G.C.E) ai.Ą();
            double xMin = e.Ą();
            double yMin = e.getMinY();
            y.G.C.E left = (y.G.C.E) activeEdges.remove(yMin, e);
            // The patch reaches from the edge start to the right border of the bounds and spans the edge in y.
            J p = createPatch(xMin, yMin, bounds.getX() + bounds.getWidth() - xMin, e.getMaxY() - yMin);
            left.setOwner(p);
            e.setOwner(p);
            p.ā(left, e);

            if (useDA)
                ((DA) p).ā(true, left.ą);
        }
    }



    /*
     * Performs the sweep for the current pass.
     */
    private void processSweep() {

        double sweepLine;
        double x;

        initSweepState();
        addNodeEvents();
        addEdgeEvents();
        //build inital event queue
        events.sort(new EventOrder());
        // The left boundary edge is put directly into the active edges after sorting. It is not an
        // event, and it starts the first patch at the left border.
        addLeftBoundary();

        y.A.I current = events.Ɔ();
        // The sweep position starts at the first event's x, so events sharing that x are collected
        // before anything is processed. Without events it starts at the left border of the bounds.
        sweepLine = current.ă() ? ((y.G.C.E) current.Ą()).Ą() : bounds.getX();

        y.F.Q monitor = y.F.Q.ą(graph);


        while (current.ă()) {
            monitor.ą();
            y.G.C.E ev = (y.G.C.E) current.Ą();
            x = ev.Ą();
            // All events at one x are gathered first. Close events are handled before open events,
            // so space freed at x is available when the new obstacles split the active edges.
            if (x > sweepLine) {
                //the sweep line has moved, handle the events collected
                //at the previous position
                sweepLine = ev.Ą();
                processCloseEvents();
                processOpenEvents();
                openEvents.clear();
                closeEvents.clear();
            }
            //kind 8 marks an open event, kind -8 a close event
            if (ev.getType() == 8) {
                openEvents.add(ev);
            }
            if (ev.getType() == -8) {
                closeEvents.add(ev);
            }
            current.Ă();
        }

        //special case: handle events at the end of iteration
        processCloseEvents();
        processOpenEvents();
        openEvents.clear();
        closeEvents.clear();

        // Active edges still open after the last event are closed at the right border of the
        // bounds.
        closeActivePatches();
        finishSweepData();
        // clearPatchLinks casts to DA, so it must only run when DA patches were created.
        if (useDA) {
            clearPatchLinks();
        }

        clearSweepState();
    }


    /*
     * Alternative sweep linking vertical and horizontal patches.
     */
    private void sweepAlt() {
        y.A.b list1;
        y.A.b list2;
        openEvents = new y.A.b();
        closeEvents = new y.A.b();
        comparer = new SameOwner();

        //create a sorted list of events of the horizontal patches
        hEvents = new y.A.b();
        buildHEvents();
        list1 = hEvents;

        //create a sorted list of events of the vertical patches
        vEvents = new y.A.b();
        buildVEvents();
        list2 = vEvents;

        sweepTree = new SweepTree(comparer);

        y.A.I hi = list1.Ɔ();
        y.A.I vi = list2.Ɔ();
        y.G.C.E he = (y.G.C.E) hi.Ą();


        //The main loop
        double x = he.Ą();
        while (hi.ă()) {
            he = (y.G.C.E) hi.Ą();

            //the sweep line has moved, handle the events collected
            //at the previous position
            if (he.Ą() > x) {
                x = he.Ą();
                // Vertical events are consumed up to the current close x. Each closing vertical
                // patch is linked to every open horizontal patch it fully spans in y that started
                // no later.
                closeAgainst(vi);
                insertOpenEvents();
                //clear lists
                openEvents.clear();
                closeEvents.clear();
            }
            if (he.getType() == 8) {
                openEvents.add(he);
            }
            if (he.getType() == -8) {
                closeEvents.add(he);
            }
            hi.Ă();
        }

        //special case: handle events at the end of iteration
        closeAgainst(vi);
        insertOpenEvents();
        //clear lists
        openEvents.clear();
        closeEvents.clear();

        //leave clean state
        comparer = null;
        hEvents = null;
        vEvents = null;
        sweepTree = null;
        openEvents = null;
        closeEvents = null;
    }


    private void insertOpenEvents() {
        if (openEvents.isEmpty()) {
            return;
        }

        y.A.I oi = openEvents.Ɔ();
        while (oi.ă()) {
            y.G.C.E oe = (y.G.C.E) oi.Ą();
            sweepTree.insert(oe.getMinY(), oe);
            oi.Ă();
        }
    }


    private void closeAgainst(y.A.I vi) {
        if (closeEvents.isEmpty())
            return;

        y.A.I ci = closeEvents.Ɔ();
        y.G.C.E ce = (y.G.C.E) ci.Ą();

        double cx = ce.Ą();
        double vy = 0.0;

        if (vi.ă())
            vy = ((y.G.C.E) vi.Ą()).Ą();

        //link closing vertical patches with the horizontal patches in their range
        while (vi.ă() && vy <= cx) {
            y.G.C.E ve = (y.G.C.E) vi.Ą();
            vy = ve.Ą();
            if (ve.getType() == -8) {
                double yMin = ve.getMinY();
                double yMax = ve.getMaxY();
                y.A.I ai = sweepTree.values().Ɔ();
                while (ai.ă()) {
                    y.G.C.E e = (y.G.C.E) ai.Ą();
                    if (yMin <= e.getMinY() && yMax >= e.getMaxY() && e.Ą() <= vy) {
                        linkPatches(ve, e);
                    }
                    ai.Ă();
                }
            }
            vi.Ă();
        }

        //remove the closed events from the sweep structure
        while (ci.ă()) {
            y.G.C.E e = (y.G.C.E) ci.Ą();
            sweepTree.remove(e.getMinY(), e);
            ci.Ă();
        }
    }

    private void processCloseEvents() {
        if (closeEvents.isEmpty()) {
            return;
        }


        //the last processed close event
        y.G.C.E ce = null;
        //list of closed patches for divide-and-append
        y.A.b closedPatches = null;
        if (useDA)
            closedPatches = new y.A.b();

        boolean more = false;
        y.A.I ci = closeEvents.Ɔ();
        double ceY1 = 0;
        double ceY2 = 0;
        double e1Y1 = 0;
        double e1Y2 = 0;
        y.G.C.E ce1 = null;

        do {
            more = ci.ă();
            if (more) {
                ce = (y.G.C.E) ci.Ą();
                ceY1 = ce.getMinY();
                ceY2 = ce.getMaxY();
                //close the active edges overlapping the obstacle
                y.A.I act = activeEdges.values().Ɔ();
                boolean quit = false;
                while (act.ă() && !quit) {
                    ce1 = (y.G.C.E) act.Ą();
                    e1Y1 = ce1.getMinY();
                    e1Y2 = ce1.getMaxY();
                    // The assignment inside the condition is intended. Active edges come back in
                    // ascending lower-y order, so once one starts below the obstacle's upper end,
                    // no later one can overlap it. The scan stops after skipping that edge.
                    if (e1Y2 < ceY1 || (e1Y1 > ceY2 && (quit = true))) {
                        act.Ă();
                    } else {
                        y.G.C.E e1 = (y.G.C.E) activeEdges.remove(e1Y1, ce1);
                        // A patch is only created when the close event lies to the right of the
                        // active edge start, so zero-width patches never appear.
                        if (ce.Ą() > ce1.Ą()) {
                            J rectPatch = createPatch(ce1.Ą(), e1Y1, ce.Ą() - ce1.Ą(), e1Y2 - e1Y1);
                            // Patches whose left event is owned by an edge are flagged through
                            // ą().
                            if (e1.getOwner() instanceof y.A.J)
                                rectPatch.ą();
                            e1.setOwner(rectPatch);
                            ce1.setOwner(rectPatch);
                            rectPatch.ā(e1, ce1);

                            if (useDA) {
                                closedPatches.add(rectPatch);
                                ((DA) rectPatch).ā(true, e1.ą);
                            }
                        }
                        act.Ă();
                    }
                }
                //the obstacle is no longer cut by the sweep line
                newEdges.remove(ce.getMinY(), ce);
                ci.Ă();
            }
        } while (more);

        //now, put the gaps between the obstacles into the active edges
        double eventX = ce.Ą();

        double startPos = bounds.getY();
        double startVal = 0;
        double endVal = 0;
        double cndy, aedy;
        y.A.I cei = newEdges.values().Ɔ();
        y.A.I aei = activeEdges.values().Ɔ();

        //special case: no obstacles left
        if (cei.Ć() == 0) {
            idCounter++;
            y.G.C.E left = new y.G.C.E(eventX, bounds.getY(), bounds.getY() + bounds.getHeight(), (byte) 8, idCounter);
            activeEdges.insert(bounds.getY(), left);
            if (useDA) {
                for (y.A.I qi = closedPatches.Ɔ(); qi.ă(); qi.Ă()) {
                    left.ā(true, (J) qi.Ą());
                }
            }
            linkNewEvents();
            return;
        }

        //special case: no active edges
        if (aei.Ć() == 0) {
            aedy = 0.0;
            while (cei.ă()) {
                ce1 = (y.G.C.E) cei.Ą();
                cndy = ce1.getMinY();
                aedy = ce1.getMaxY();
                // Obstacles are visited by ascending lower y. Those starting at or above startPos
                // only push startPos past their lower end. The first one starting below startPos
                // leaves a gap from startPos to its top.
                if (cndy <= startPos) {
                    if (aedy > startPos) {
                        //make a bigger jump at once
                        startPos = aedy;
                    }
                } else {
                    idCounter++;
                    y.G.C.E left = new y.G.C.E(eventX, startPos, cndy, (byte) 8, idCounter);
                    activeEdges.insert(startPos, left);
                    if (useDA) {
                        for (y.A.I qi = closedPatches.Ɔ(); qi.ă(); qi.Ă()) {
                            left.ā(true, (J) qi.Ą());
                        }
                    }
                    startPos = aedy;
                }
                cei.Ă();
            }
            //add another event for the portion after the last obstacle
            idCounter++;
            y.G.C.E left = new y.G.C.E(eventX, aedy, bounds.getY() + bounds.getHeight(), (byte) 8, idCounter);
            activeEdges.insert(aedy, left);
            if (useDA) {
                for (y.A.I qi = closedPatches.Ɔ(); qi.ă(); qi.Ă()) {
                    left.ā(true, (J) qi.Ą());
                }
            }
            linkNewEvents();
            return;
        }

        // Each round finds one gap and creates an active edge for it, unless an existing active
        // edge already lies there.
        while (startPos < bounds.getY() + bounds.getHeight()) {
            boolean open = false;
            //find the next gap between the obstacles
            while (cei.ă() && !open) {
                ce1 = (y.G.C.E) cei.Ą();
                cndy = ce1.getMinY();
                aedy = ce1.getMaxY();
                if (cndy <= startPos) {
                    if (aedy > startPos) {
                        //make a bigger jump at once
                        startPos = aedy;
                    }
                } else {
                    open = true;
                    startVal = startPos;
                    endVal = cndy;
                    startPos = aedy;
                }
                cei.Ă();
            }
            //no more obstacles, the gap reaches the bottom
            if (!open) {
                startVal = startPos;
                endVal = bounds.getY() + bounds.getHeight();
                startPos = endVal;
            }
            //check the next active edge
            if (aei.ă()) {
                ce1 = (y.G.C.E) aei.Ą();
                // A gap gets a new active edge only when the next active edge starts below its
                // end. Otherwise that active edge already occupies the gap and the cursor moves
                // on.
                if (ce1.getMinY() > endVal) {
                    idCounter++;
                    y.G.C.E left = new y.G.C.E(eventX, startVal, endVal, (byte) 8, idCounter);
                    activeEdges.insert(startVal, left);
                    if (useDA) {
                        for (y.A.I qi = closedPatches.Ɔ(); qi.ă(); qi.Ă()) {
                            left.ā(true, (J) qi.Ą());
                        }
                    }
                } else
                    aei.Ă();
            } else {
                idCounter++;
                y.G.C.E left = new y.G.C.E(eventX, startVal, endVal, (byte) 8, idCounter);
                activeEdges.insert(startVal, left);
                if (useDA) {
                    for (y.A.I qi = closedPatches.Ɔ(); qi.ă(); qi.Ă()) {
                        left.ā(true, (J) qi.Ą());
                    }
                }
            }
        }
        linkNewEvents();
        return;
    }


    private void processOpenEvents() {

        //split the active edges intersecting the new obstacles
        if (openEvents.isEmpty()) {
            return;
        }

        y.A.I oi = openEvents.Ɔ();
        y.G.C.E oe;

        double oeY1, oeY2;
        double aeY1, aeY2;
        y.G.C.E ae, ae1, ae2;
        y.G.C.E e1;
        J rectPatch;

        do {
            oe = (y.G.C.E) oi.Ą();
            oeY1 = oe.getMinY();
            oeY2 = oe.getMaxY();
            boolean ai_next = false;
            //check for intersection with the active edges
            y.A.I ai = activeEdges.values().Ɔ();

            while (ai.ă() && !ai_next) {
                ae = (y.G.C.E) ai.Ą();
                aeY1 = ae.getMinY();
                aeY2 = ae.getMaxY();
                // Active edges are visited by ascending lower y. Those ending before the obstacle
                // are skipped, and the first starting after it ends the search.
                if (aeY2 < oeY1) {
                    //ends before the obstacle
                } else if (aeY1 > oeY2) {
                    //starts after the obstacle, no further intersections
                    ai_next = true;
                } else {
                    // The overlapping active edge is removed. The parts above and below the
                    // obstacle, if any, reopen at the obstacle's x.
                    y.G.C.E aeTmp = (y.G.C.E) activeEdges.remove(aeY1, ae);
                    ae1 = ae2 = null;
                    if (aeY1 < oeY1) {
                        idCounter++;
                        ae1 = new y.G.C.E(oe.Ą(), aeY1, oeY1, (byte) 8, idCounter);
                        activeEdges.insert(aeY1, ae1);
                    }
                    if (aeY2 > oeY2) {
                        idCounter++;
                        ae2 = new y.G.C.E(oe.Ą(), oeY2, aeY2, (byte) 8, idCounter);
                        activeEdges.insert(oeY2, ae2);
                    }

                    e1 = null;
                    // The part of the active edge left of the obstacle becomes a patch only when
                    // it has positive width.
                    if (oe.Ą() > ae.Ą()) {
                        rectPatch = createPatch(ae.Ą(), aeY1, oe.Ą() - ae.Ą(), aeY2 - aeY1);
                        if (aeTmp.getOwner() instanceof y.A.J)
                            rectPatch.ą();
                        aeTmp.setOwner(rectPatch);
                        ae.setOwner(rectPatch);
                        rectPatch.ā(aeTmp, ae);

                        if (useDA) {
                            if (ae1 != null)
                                ae1.ā(true, rectPatch);
                            if (ae2 != null)
                                ae2.ā(true, rectPatch);
                            if (e1 != null)
                                e1.ā(true, rectPatch);
                            ((DA) rectPatch).ā(true, aeTmp.ą);
                        }
                    } else {
                        // With no patch created, the new pieces inherit the patches linked to the
                        // split edge, so divide-and-append keeps their chain.
                        if (useDA) {
                            if (ae1 != null) {
                                for (y.A.I qi = ae.ą.Ɔ(); qi.ă(); qi.Ă()) {
                                    ae1.ā(true, (J) qi.Ą());
                                }
                            }
                            if (ae2 != null) {
                                for (y.A.I qi = ae.ą.Ɔ(); qi.ă(); qi.Ă()) {
                                    ae2.ā(true, (J) qi.Ą());
                                }
                            }
                        }
                    }
                }
                ai.Ă();
            }
            // The obstacle is recorded as cut by the sweep line once its overlaps are split.
            newEdges.insert(oe.getMinY(), oe);
            oi.Ă();
        } while (oi.ă());

        linkNewEvents();
    }


    /**
     * Creates event links between the obstacles cut by the sweep line and
     * the neighboring active edges.
     */
    private void linkNewEvents() {
        y.A.I ai = newEdges.values().Ɔ();
        y.A.I oi = activeEdges.values().Ɔ();
        // Links need both obstacles and active edges. When either set is empty there is nothing to
        // link.
        if (ai.Ć() == 0)
            return;
        if (oi.Ć() == 0)
            return;

        // Edge-owned obstacles are collected first. They are never linked themselves, but
        // linkIfClear uses them as blockers.
        y.A.b openEdges = new y.A.b(); //events owned by edges
        y.G.C.E tmp;
        // The cursor is rewound after collecting, because the linking loop below walks the same
        // list again.
        ai.ą();
        while (ai.ă()) {
            tmp = (y.G.C.E) ai.Ą();
            if (tmp.getOwner() instanceof y.A.J)
                openEdges.add(tmp);
            ai.Ă();
        }

        //restore cursor
        ai.ą();
        y.G.C.E oe = (y.G.C.E) oi.Ą();
        double oeY1 = oe.getMinY();
        double oeY2 = oe.getMaxY();
        double aeY1, aeY2, aeY1New, aeY2New;
        // Every active edge gets a data record on first sight. linkEvents and finishSweepData read
        // it without checking for null.
        if (eventData.Ą(oe) == null)
            eventData.ā(oe, new o());

        oi.Ă();
        while (oi.ă()) {
            //the next active edge
            y.G.C.E oeNext = (y.G.C.E) oi.Ą();
            aeY1New = oeNext.getMinY();
            aeY2New = oeNext.getMaxY();
            if (eventData.Ą(oeNext) == null)
                eventData.ā(oeNext, new o());

            //link the obstacles lying up to the next active edge
            boolean done = false;
            while (ai.ă() && !done) {
                y.G.C.E e = (y.G.C.E) ai.Ą();
                aeY1 = e.getMinY();
                aeY2 = e.getMaxY();
                if (e.getOwner() instanceof y.A.J) {
                    ai.Ă();
                    continue;
                }
                // An obstacle ending exactly where the active edge starts touches it and is linked
                // through unlinkEvents. One ending earlier is linked only if no edge obstacle lies
                // in between.
                if (aeY2 <= oeY1) {
                    if (aeY2 == oeY1) {
                        unlinkEvents(e, oe, SIDE_2);
                    } else {
                        linkIfClear(openEdges, e, oe, SIDE_2);
                    }
                    ai.Ă();
                    continue;
                }
                // An obstacle lying between the current active edge and the next is linked to both
                // of them, one on each side.
                if (aeY1 >= oeY2 && aeY2 <= aeY1New) {
                    if (aeY1 == oeY2)
                        unlinkEvents(e, oe, SIDE_1);
                    if (aeY1 > oeY2)
                        linkIfClear(openEdges, e, oe, SIDE_1);
                    if (aeY2 == aeY1New)
                        unlinkEvents(e, oeNext, SIDE_2);
                    if (aeY2 < aeY1New)
                        linkIfClear(openEdges, e, oeNext, SIDE_2);
                    ai.Ă();
                    continue;
                }
                // The obstacle reaches past the next active edge, so it is checked again with the
                // following pair.
                done = true;
            }

            oe = oeNext;
            oeY1 = aeY1New;
            oeY2 = aeY2New;
            oi.Ă();
        }

        //the remaining obstacles follow the last active edge
        while (ai.ă()) {
            y.G.C.E ae = (y.G.C.E) ai.Ą();
            aeY1 = ae.getMinY();
            aeY2 = ae.getMaxY();
            if (!(ae.getOwner() instanceof y.A.J)) {
                if (aeY1 >= oeY2) {
                    if (aeY1 == oeY2) {
                        unlinkEvents(ae, oe, SIDE_1);
                    } else {
                        linkIfClear(openEdges, ae, oe, SIDE_1);
                    }
                }
                if (aeY2 <= oeY1) {
                    if (aeY2 == oeY1) {
                        unlinkEvents(ae, oe, SIDE_2);
                    } else {
                        linkIfClear(openEdges, ae, oe, SIDE_2);
                    }
                }
            }
            ai.Ă();
        }
    }// end linkNewEvents


    /*
     * Links the events, unless an edge obstacle of openList lies between them.
     */
    private void linkIfClear(y.A.b openList, y.G.C.E e1, y.G.C.E e2, byte side) {
        boolean blockingPos = false;
        double aeY1 = e1.getMinY();
        double aeY2 = e1.getMaxY();
        double beY1 = e2.getMinY();
        double beY2 = e2.getMaxY();

        double oeY1, oeY2;
        y.G.C.E oe;

        if (side == SIDE_2) {
            y.A.I re = openList.Ɔ();
            while (re.ă() && !blockingPos) {
                oe = (y.G.C.E) re.Ą();
                oeY2 = oe.getMaxY();
                // For SIDE_2 an edge obstacle blocks when its upper end lies between the node's
                // upper end and the event's lower end. SIDE_1 mirrors this with lower ends.
                if (oeY2 >= aeY2 && oeY2 <= beY1)
                    blockingPos = true;
                re.Ă();
            }
        } else {
            y.A.I re = openList.Ɔ();
            while (re.ă() && !blockingPos) {
                oe = (y.G.C.E) re.Ą();
                oeY1 = oe.getMinY();
                if (oeY1 <= aeY1 && oeY1 >= beY2)
                    blockingPos = true;
                re.Ă();
            }
        }

        if (!blockingPos)
            linkEvents(e1, e2, side);
    }


    /*
     * Generates open/close events for all node obstacles. Note, that nodes
     * marked in the data provider V.ᆲ are treated like rectangles with
     * minimum size.
     */
    private void addNodeEvents() {

        //init the event queue with all open/close events
        y.A.L specialsList = graph.Ă(V.ᆲ);

        for (y.A.F nc = nodes.Ƙ(); nc.ă(); nc.Ă()) {
            y.A.V v = nc.ĉ();
            y.I.M r = graph.Ď(v);
            //marked nodes are handled as rectangles of minimal size
            if (specialsList != null && specialsList.Ă(v)) {
                // The marked node becomes a 1x1 square centred on the point given by Ĕ and Đ, e.g.
                // (100, 40) gives x 99.5..100.5 and y 39.5..40.5.
                r = new y.I.M(graph.Ĕ(v)-0.5, graph.Đ(v)-0.5, 1.0, 1.0);
            }

            double xMin=r.ǁ();
            double xMax=xMin+r.ƿ();
            double yMin=r.ǂ();
            double yMax=yMin+r.ǀ();

            // The open and close event share one id. The equality test on removal can therefore
            // match the close event to the entry inserted for the open event.
            idCounter++;
            //insert start event
            y.G.C.E node = addOpenEvent(events, xMin, yMin, yMax, idCounter, v);
            eventData.ā(node, new o());
            //insert end event
            addCloseEvent(events, xMax, yMin, yMax, idCounter, v);
        }
    }


    /**
     * Returns true, if an end of an edge at skip lies on the line of the
     * segment from p1 to p2. Edges contained in lineEdges are ignored.
     */
    boolean isBlocked(y.A.V skip, y.I.O p1, y.I.O p2, y.A.L lineEdges) {
        int precalcSide = 0;

        // The direction of p1 to p2 is mapped to a side value. The mapping is swapped between
        // passes because the horizontal pass sees transposed coordinates. Points that are neither
        // vertically nor horizontally aligned leave the value at 0.
        if (vertPass) {
            if (p1.ā == p2.ā && p1.Ą < p2.Ą)
                precalcSide = 2;
            else if (p1.ā == p2.ā && p1.Ą > p2.Ą)
                precalcSide = 1;
            else if (p1.Ą == p2.Ą && p1.ā < p2.ā)
                precalcSide = 4;
            else if (p1.Ą == p2.Ą && p1.ā > p2.ā)
                precalcSide = 8;
        } else {
            if (p1.ā == p2.ā && p1.Ą < p2.Ą)
                precalcSide = 4;
            else if (p1.ā == p2.ā && p1.Ą > p2.Ą)
                precalcSide = 8;
            else if (p1.Ą == p2.Ą && p1.ā < p2.ā)
                precalcSide = 2;
            else if (p1.Ą == p2.Ą && p1.ā > p2.ā)
                precalcSide = 1;
        }
        int side = Q_2.ā(y.G.w.Ő((byte) precalcSide)).getDirection();

        graph.Ă(O_2.ㄔ);
        graph.Ă(O_2.ㄕ);

        //try all incident edges of skip
        for (y.A.X ec = skip.edges(); ec.ă(); ec.Ă()) {
            y.A.J e = ec.ċ();
            // Edges marked in lineEdges are skipped, so an edge does not block its own segments.
            if (lineEdges.Ă(e))
                continue;
            if (e.source() == skip) {
                y.G.w bs = y.G.w.ē(graph, e);
                if (bs != null) {
                    if (bs.isStrong() && (bs.ਝ() || bs.getSide() == precalcSide)) {
                        y.I.O start = graph.Ĕ(e);
                        // A port counts as blocking when it lies within 1.0 of the segment's line
                        // in the shared coordinate.
                        if (p1.ā == p2.ā && Math.abs(p1.ā - start.ā) < 1.0d)
                            return true;
                        if (p1.Ą == p2.Ą && Math.abs(p1.Ą - start.Ą) < 1.0d)
                            return true;
                    }
                }
            }
            if (e.target() == skip) {
                y.G.w be = y.G.w.đ(graph, e);
                if (be != null && be.isStrong()) {
                    if (be.ਝ() || be.getSide() == precalcSide) {
                        //look up target position
                        y.I.O end = graph.Đ(e);
                        if (p1.ā == p2.ā && Math.abs(p1.ā - end.ā) < 1.0d)
                            return true;
                        if (p1.Ą == p2.Ą && Math.abs(p1.Ą - end.Ą) < 1.0d)
                            return true;
                    }
                }
            }
            if (isBlockedBy(e, true, side, skip, p1, p2))
                return true;
            if (isBlockedBy(e, false, side, skip, p1, p2))
                return true;
        }
        return false;
    }


    private boolean isBlockedBy(y.A.J e, boolean source, int side, y.A.V skip, y.I.O p1, y.I.O p2) {
        Collection border = w.Ă(graph, e, source);

        // Edges without border candidates never block.
        if (border == null || border.isEmpty())
            return false;

        for (Iterator it = border.iterator(); it.hasNext(); ) {
            Q_2 ep = (Q_2) it.next();
            if (ep.isFixed() && ep.ā(side)) {
                //candidate position relative to the node; in the horizontal pass the node is
                //transposed but the offsets are not
                y.I.O offset = vertPass ? new y.I.O(ep.Ă(), ep.ą()) : new y.I.O(ep.ą(), ep.Ă());
                y.I.O start = y.I.O.ă(graph.đ(skip), offset);
                if (p1.ā == p2.ā && Math.abs(p1.ā - start.ā) < 1.0d)
                    return true;
                if (p1.Ą == p2.Ą && Math.abs(p1.Ą - start.Ą) < 1.0d)
                    return true;
            }
        }
        return false;
    }


    /*
     * Generates open/close events for the vertical segments of all edges in
     * edgeSet. Segments at the begin or end of an edge are skipped, if they
     * are blocked at their node. In the horizontal pass the graph is
     * transposed, so these are the horizontal segments.
     */
    private void addEdgeEvents() {

        //marks the edges of edgeSet
        y.A.M flagSet = y.E.g.ā(new boolean[graph.ė()]);
        for (y.A.X ec = edgeSet.ƕ(); ec.ă(); ec.Ă())
            flagSet.ā(ec.ċ(), true);
        y.A.L specialNodes = graph.Ă(V.ᆲ);

        //pass our edges
        for (y.A.X ec = edgeSet.ƕ(); ec.ă(); ec.Ă()) {
            y.A.J e = ec.ċ();

            //in special cases, edges are 'longer' than usual
            double margin = halo;
            double limitMargin = halo;
            // Edges leaving a node marked in V.ᆲ get a fixed margin of 1 instead of halo, matching
            // the 1x1 box used for such nodes.
            if (specialNodes != null && specialNodes.Ă(e.source())) {
                margin = 1.0;
                limitMargin = 1.0d;
            }

            y.A.b breakPoints = graph.č(e);
            if (breakPoints.isEmpty())
                continue; //go on with next edge

            y.A.P pc = breakPoints.getFirst();
            y.I.O startP = (y.I.O) pc.getInfo();
            int bsize = 0;

            for (pc = pc.getNext(); pc != null; pc = pc.getNext(), bsize++) {
                y.I.O endP = (y.I.O) pc.getInfo();
                double hdist = Math.abs(startP.ā - endP.ā);
                // Only segments with equal x become obstacles. In the horizontal pass the graph is
                // transposed, so these are the originally horizontal segments.
                boolean hedistNearZero = hdist < EPSILON;
                if (hedistNearZero) {
                    //halfsegment at start?
                    if (bsize == 0 && isBlocked(e.source(), startP, endP, flagSet)) {
                        startP = endP;
                        continue;
                    }
                    //halfsegment at end?
                    if (bsize == breakPoints.size() - 2 && isBlocked(e.target(), endP, startP, flagSet)) {
                        startP = endP;
                        continue;
                    }
                    double startY = Math.min(startP.Ą, endP.Ą);
                    double endY = Math.max(startP.Ą, endP.Ą);

                    //limit halo before a blocked last segment
                    if (bsize == breakPoints.size() - 3) {
                        y.I.O afterEnd = (y.I.O) pc.getNext().getInfo();
                        if (isBlocked(e.target(), afterEnd, endP, flagSet)) {
                            // startY is never above endY, so halfShift is zero or negative, and
                            // the margin can become negative to shrink the obstacle. With halo 3:
                            // a segment of length 10 gives halfShift -5 and margin max(-3, -5) =
                            // -3. A segment of length 4 gives max(-3, -2) = -2. In both cases the
                            // obstacle is shortened in y instead of grown.
                            double halfShift = 0.5d * (startY - endY);
                            margin = Math.max(-margin, halfShift);
                        }
                    }

                    idCounter++;
                    // The obstacle is widened in x by limitMargin and lengthened in y by margin.
                    // For a segment at x = 50 from y = 10 to 30 with halo 3, the obstacle spans x
                    // 47..53 and y 7..33.
                    addOpenEvent(events, startP.ā - limitMargin, startY - margin, endY + margin, idCounter, e);
                    addCloseEvent(events, startP.ā + limitMargin, startY - margin, endY + margin, idCounter, e);
                    extraObstacles++;
                }

                startP = endP;
            }
        }
    }


    private void buildHEvents() {
        //create an event list
        for (y.A.I eli = hPatches.Ɔ(); eli.ă(); eli.Ă()) {
            J p = (J) eli.Ą();
            idCounter++;
            addOpenEvent(hEvents, p.Ć.ā, p.Ć.Ą, p.Ą.Ą, idCounter, p);
            addCloseEvent(hEvents, p.Ą.ā, p.Ć.Ą, p.Ą.Ą, idCounter, p);
        }
        hEvents.sort(new EventOrder());
    }

    private void buildVEvents() {
        for (y.A.I ci = vPatches.Ɔ(); ci.ă(); ci.Ă()) {
            J patch = (J) ci.Ą();
            idCounter++;
            addOpenEvent(vEvents, patch.Ć.ā, patch.Ć.Ą, patch.Ą.Ą, idCounter, patch);
            addCloseEvent(vEvents, patch.Ą.ā, patch.Ć.Ą, patch.Ą.Ą, idCounter, patch);
        }
        vEvents.sort(new EventOrder());
    }


    /*
     * Adds a new open event (kind 8) to an events list. The event is owned by
     * the object given as last parameter and identified by the id.
     */
    private y.G.C.E addOpenEvent(y.A.b events, double x, double y1, double y2, long id, Object node) {
        y.G.C.E oe = new y.G.C.E(x, y1, y2, (byte) 8, id);
        oe.setOwner(node);
        events.add(oe);
        return oe;
    }


    /*
     * Adds a new close event (kind -8) to an events list. The event is owned by
     * the object given as last parameter and identified by the id.
     */
    private y.G.C.E addCloseEvent(y.A.b events, double x, double y1, double y2, long id, Object node) {
        y.G.C.E ce = new y.G.C.E(x, y1, y2, (byte) -8, id);
        ce.setOwner(node);
        events.add(ce);
        return ce;
    }




// =============================================================================
//  Inner classes
// =============================================================================




    /*
     * Node of the sweep tree.
     */
    class Node {

        private Node left = null;
        private Node right = null;
        private double key;
        private Object value;

        public Node(double key, Object value) {
            this.key = key;
            this.value = value;
        }
    }



    /*
     * Unbalanced binary search tree keyed by double values.
     */
    class SweepTree {
        private Node root;
        private int size;
        private EqualityTest comparator;

        public SweepTree(EqualityTest comparator) {
            this.comparator = comparator;
            root = null;
            size = 0;
        }

        public boolean insert(double key, Object value) {

            boolean success = false;
            // The first insert sets the root; size is kept as a node count, which values uses to
            // size its stack.
            if (size == 0) {
                root = new Node(key, value);
                if (root != null) {
                    success = true;
                    size++;
                }
                return success;
            }

            //find the leaf to attach the new node to
            Node prevNode = root;

            // Equal keys descend to the right, so duplicates of a key always sit in the right
            // subtree of the first match. The search in remove depends on this.
            for (Node node = root; node != null; prevNode = node, node = (key < node.key) ? node.left : node.right) {
            }
            Node newLeaf = new Node(key, value);

            Node failNode = newLeaf;
            if (failNode != null) {
                success = true;
                if (key < prevNode.key) {
                    prevNode.left = failNode;
                } else {
                    prevNode.right = failNode;
                }
            }
            size++;
            return success;
        }


        /*
         * Locates the node with the given key below startNode. Returns its
         * parent and the node itself, or two nulls if the key is not found.
         */
        private Node[] locate(Node startNode, double key) {

            Node[] result = new Node[2];
            boolean found = false;
            Node parent = startNode;
            Node node = startNode;

            while (node != null && !found) {
                if (key == node.key) {
                    found = true;
                } else {
                    parent = node;
                    node = (key < node.key) ? node.left : node.right;
                }
            }
            if (!found) {
                result[0] = null;
                result[1] = null;
                return result;
            } else {
                result[0] = parent;
                result[1] = node;
                return result;
            }
        }


        /*
         * Removes the entry with the given key, whose value is the same as the
         * given value according to the equality test, and returns its value.
         */
        public Object remove(double key, Object value) {
            if (size == 0) {
                return null;
            }

            //traverse to the deletion spot:
            boolean found = false;
            Node parent = root;
            Node node = root;

            // Several entries may share a key, for example two gaps starting at the same y. Each
            // located node is tested with the equality test. On a mismatch the search goes on in
            // its right subtree, where further equal keys must be.
            while (node != null && !found) {
                Node[] result = locate(node, key);
                if (result[0] == null && result[1] == null) {
                    //key not contained in this subtree
                    break;
                }
                // locate returns the same node as parent and node when the key matches at its
                // start node. The parent found so far is then kept.
                if (result[0] != result[1]) {
                    parent = result[0];
                }
                node = result[1];
                found = comparator.same(value, node.value);
                if (!found) {
                    //equal keys are stored in the right subtree
                    parent = node;
                    node = node.right;
                }
            }
            if (!found) {
                return null;
            }

            Node removal = node;
            Node replacement = null;
            // There are three deletion cases. With no right child, the left child moves up. If the
            // right child has no left child, it moves up and adopts the left subtree. Otherwise
            // the leftmost node of the right subtree replaces the removed node, and its own right
            // subtree takes its place.
            if (removal.right == null) {
                replacement = node.left;
            } else if (removal.right.left == null) {
                replacement = node.right;
                replacement.left = removal.left;
            } else {
                Node tmp = node.right;
                while (tmp.left.left != null) {
                    tmp = tmp.left;
                }
                replacement = tmp.left;
                tmp.left = replacement.right;
                replacement.left = removal.left;
                replacement.right = removal.right;
            }
            // parent only still equals the removed node when the match was the root.
            if (parent == removal) {
                root = replacement;
            } else if (removal.key < parent.key) {
                parent.left = replacement;
            } else {
                parent.right = replacement;
            }
            size--;
            return removal.value;
        }


        public y.A.b values() {
            y.A.b result = new y.A.b();
            // In-order traversal without recursion, so values come back by ascending key; equal
            // keys keep their insertion order.
            y.E.K nodeStack = new y.E.K(size);

            Node node = root;
            while (true) {
                while (node != null) {
                    //push the current node to stack, go on with its left child
                    nodeStack.ā(node);
                    node = node.left;
                }
                if (!nodeStack.Ă()) {

                    //set current node from top of the stack
                    node = (Node) nodeStack.Ć();
                    result.add(node.value);
                    //continue with the right subtree
                    node = node.right;
                } else {
                    //stack is empty, exit
                    return result;
                }
            }
        }


        @SuppressWarnings("unused")
        private y.A.b collect(Node node, y.A.b list) {
            if (node != null) {
                collect(node.left, list);
                list.add(node.value);
                collect(node.right, list);
            }
            return list;
        }
    }


    /*
     * Equality test used by the sweep tree to identify the entry to remove.
     **/

    static abstract class EqualityTest {
        public abstract boolean same(Object o1, Object o2);
    }

    static class SameOwner extends EqualityTest {
        public boolean same(Object o1, Object o2) {
            // Entries are the same when ą() of both events is identical; the key alone cannot tell
            // apart entries that share a y.
            return ((y.G.C.E) o1).getIndex() == ((y.G.C.E) o2).getIndex();
        }
    }


    /*
     * Orders events by x, then by lower y, then by upper y.
     **/
    static class EventOrder implements Comparator {

        /**
         * The sort is by x, then by lower y, then by upper y, so events at one x are handled top
         * to bottom.
         */
        public int compare(Object event1, Object event2) {
            y.G.C.E e1 = (y.G.C.E) event1;
            y.G.C.E e2 = (y.G.C.E) event2;

            int r = y.E.Z.ā(e1.Ą(), e2.Ą());
            if (r != 0)
                return r;
            r = y.E.Z.ā(e1.getMinY(), e2.getMinY());
            if (r != 0)
                return r;

            r = y.E.Z.ā(e1.getMaxY(), e2.getMaxY());
            return r;
        }
    }


    static class PatchBox extends y.I.M {
        J patch;

        PatchBox(J patch) {
            // The box spans from corner Ć to corner Ą, giving width and height as the coordinate
            // differences.
            super(patch.Ć.ā, patch.Ć.Ą, patch.Ą.ā - patch.Ć.ā, patch.Ą.Ą - patch.Ć.Ą);
            this.patch = patch;
        }

        public y.I.M ā() {
            return this;
        }
    }

}
