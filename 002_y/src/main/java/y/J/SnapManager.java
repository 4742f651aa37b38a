/*
 * Gathers snap targets once per drag and then, for every mouse position, ranks possible
 * corrections to that position. begin records the start location and the moving nodes, bends and
 * ports, and fills snapNodes through collectUnaffected. It then fills two fixed line lists (node
 * outlines, edge segments, and gaps between neighbouring nodes found by a sweep, optionally
 * clipped by a second sweep), two value-sorted candidate trees for x and y built from bends and
 * edge ends, and the list of segment pairs. snap turns the mouse position into a delta from the
 * start, matches the shifted moving nodes, segments and bends against these structures, and passes
 * the weighted entries to layoutItems. begin must run before snap, which returns its input
 * unchanged while inactive, and reset drops all per-drag state; the nested anchor classes carry
 * the per-axis move flags every step relies on, and MultiMove adds optional grid snapping.
 */
package y.J;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects snap lines and snap candidates for moving nodes, bends and ports and
 * uses them to snap the mouse position while dragging.
 */
public class SnapManager extends PortDecorator {
    /**
     * Moving nodes, copied into a set in begin; snap shifts each one's start rectangle by the
     * mouse delta, and endpoint snapping and edge collection walk their in- and out-edges.
     */
    private Set nodes;
    /**
     * The QB bends behind the moving J anchors, so later steps can tell by set lookup whether a
     * bend moves; null outside a drag.
     */
    private Set bends;
    /**
     * Supplies the start rectangle of each moving node in snap through Ą; a lookup that throws or
     * yields null makes snap skip that node for the current position.
     */
    private y.A.L nodeLayout;
    /**
     * Fixed lines matched against the sides and the center of every moving node in snap.
     */
    private List nodeSnapLines;

    /**
     * Fixed lines matched by segment pairs and, with free-bend snapping, by single moving bends.
     */
    private List segmentSnapLines;
    /**
     * Visible bends that are not part of the move, collected only when bendSnapRadius is above
     * zero; snap pulls moving bends onto them.
     */
    private List freeBends;

    /**
     * Minimum length of the shared cross range two neighbouring nodes need before handlePair adds
     * gap or mid lines for them.
     */
    private static final double MIN_SPAN = 10.0;
    /**
     * Half the height of the paint bounds of the horizontal guide that extra snapping draws
     * through the start point: the bounds start this far above it and are 40 high.
     */
    private static final double DEFAULT_MARGIN = 20.0;

    /* Whether to create snap lines for the centers between neighboring nodes. */
    private boolean midSnaps;

    /* Whether to create snap lines for equal distances between neighboring nodes. */
    private boolean edgeSnaps;

    /*
     * Radius around a stationary bend. A moving bend that enters this radius snaps to the
     * coordinates of the stationary bend.
     */
    private double bendSnapRadius;

    /* Distance of the offset snap lines around nodes. */
    private double lineOffset;

    /* Distance of the additional offset snap lines; negative values disable them. */
    private double extraOffset;

    /* Distance of the offset snap lines next to edge segments. */
    private double secondaryOffset;

    /* Whether to collect snap lines for the segments of edges. */
    private boolean bendAlignment;

    /* Whether to collect snap lines for the stationary nodes. */
    private boolean nodeAlignment;

    /* Collection(SnapCandidate) */
    private y.E.e xSnapCandidates;

    /* Collection(SnapCandidate) */
    private y.E.e ySnapCandidates;

    /**
     * When set, snap adds a heavy entry that holds the start x or start y while the mouse has
     * moved less than the threshold along that axis; read on every snap call.
     */
    private boolean extraSnapping;
    /**
     * Lets each moving bend snap on its own onto segment lines and listener lines; it also enables
     * the bend loop in snap when bendSnapRadius is zero.
     */
    private boolean freeBendSnapping;
    /**
     * Nodes whose outlines, gaps and sweep bounds form the fixed targets, filled by
     * collectUnaffected in begin. A port whose end node is not in this set gets an anchor that
     * follows the mouse on both axes.
     */
    private Set snapNodes;
    /**
     * Turns on the x and y candidates that let a moving bend line up with its neighbours on the
     * same edge.
     */
    private boolean bendSnapping;
    /**
     * Turns on the candidates that straighten the first or last segment of each edge at a moving
     * node.
     */
    private boolean endpointSnapping;
    /**
     * Anchor pairs whose segment may shift sideways onto segment lines. begin creates it even when
     * segment snapping is off, so snap can always iterate it; ā and createSegmentPair add to it
     * and so need a begin that no reset has followed.
     */
    private ArrayList segmentPairs;
    /**
     * Only controls whether begin collects pairs from the touched edges; pairs added through ā or
     * createSegmentPair are matched in snap either way.
     */
    private boolean segmentSnapping;
    /**
     * Set as the last step of begin and cleared by reset; while false, snap returns the mouse
     * point unchanged.
     */
    private boolean active;
    private static final boolean LEGACY_FLAG = true;
    /**
     * How far node and segment lines reach past the node or segment at both ends along their
     * length; 40 by default, read while begin collects lines.
     */
    private double snapMargin;
    /**
     * The J anchors handed to begin, kept to map bends to anchors and to shift bend positions in
     * snap.
     */
    private Collection movingBends;
    /**
     * The D_2 anchors handed to begin; each is indexed by its port so buildAnchors reuses it
     * instead of creating a fixed anchor.
     */
    private Collection movingPorts;
    /**
     * When set, addSweepLines clips the collected fixed lines at the nearest nodes on either side
     * of their anchor.
     */
    private boolean sweepAlignment;
    /**
     * When set, begin adds the grid entry built by buildMove next to the other snaps.
     */
    private boolean customSnapping;
    /**
     * Grid snap radius in view units; MultiMove divides it by the zoom, so at zoom 2 the default
     * 10 allows 5 graph units.
     */
    private double snapDistance;

    /**
     * The values 1 and 2 are the bits that MultiMove and the extra-snapping entries return for an
     * applied x and y correction; 3 combines both and 0 means none.
     */
    public static final byte MODE_NONE = 0;

    public static final byte MODE_FIRST = 1;

    public static final byte MODE_SECOND = 2;

    public static final byte MODE_BOTH = 3;

    /**
     * How far the extra-snapping guide line reaches past the start point and the mouse, which is
     * why its paint bounds add twice 60 plus a margin.
     */
    private static final double LINE_EXTENT = 60.0;

    /**
     * Returns the color of a pair of nodes. It is looked up with the node of lower index first, so
     * the same pair gets the same color regardless of the order the sweep hands them over in.
     */
    private static Object pairColor(y.A.V n1, y.A.V n2, boolean horizontal, boolean b) {
        Object edgeColor12;
        // Looking up the pair in one fixed order gives both sweep directions and both roles of n1
        // and n2 the same result.
        if (n1.index() < n2.index()) {
            edgeColor12 = y.E.o.ā(n1, n2, horizontal ? Boolean.TRUE : Boolean.FALSE);
            if (b) {
                edgeColor12 = y.E.o.ā(n2, n1, horizontal ? Boolean.TRUE : Boolean.FALSE);
            }
        } else {
            edgeColor12 = y.E.o.ā(n2, n1, horizontal ? Boolean.TRUE : Boolean.FALSE);
        }
        return edgeColor12;
    }

    public SnapManager() {
        this(null);
    }

    /**
     * Defaults: node alignment, edge gap lines, endpoint, sweep and bend snapping are on, with
     * snap margin 40 and grid radius 10. The extra offset starts at -1, which keeps
     * addNodeSnapLines from adding extra lines; the line and secondary offsets and the bend radius
     * stay zero, which adds nothing either.
     */
    public SnapManager(U view) {
        super(view);
        this.nodeAlignment = true;
        this.extraOffset = -1d;
        this.freeBendSnapping = false;
        this.edgeSnaps = true;
        this.endpointSnapping = true;
        this.sweepAlignment = true;
        this.bendSnapping = true;
        this.snapMargin = 40;
        this.snapDistance = 10.0;
    }

    public boolean isActive() {
        return this.active;
    }

    public double getSnapMargin() {
        return this.snapMargin;
    }

    /**
     * Read while begin collects lines, so a change takes effect at the next drag.
     */
    public void setSnapMargin(double snapMargin) {
        this.snapMargin = snapMargin;
    }

    public boolean isEndpointSnapping() {
        return this.endpointSnapping;
    }

    public void setEndpointSnapping(boolean endpointSnapping) {
        this.endpointSnapping = endpointSnapping;
    }

    public boolean isSegmentSnapping() {
        return this.segmentSnapping;
    }

    public void setSegmentSnapping(boolean b) {
        this.segmentSnapping = b;
    }

    public boolean isBendSnapping() {
        return this.bendSnapping;
    }

    public void setBendSnapping(boolean b) {
        this.bendSnapping = b;
    }

    public double getBendSnapRadius() {
        return this.bendSnapRadius;
    }

    /**
     * A value above zero collects free bends in begin and pulls moving bends within this distance
     * onto them in snap; zero or less does neither.
     */
    public void setBendSnapRadius(double bendSnapRadius) {
        this.bendSnapRadius = bendSnapRadius;
    }

    public boolean isFreeBendSnapping() {
        return this.freeBendSnapping;
    }

    /**
     * Read in snap; with this set and a radius of zero, only the segment and listener lines
     * attract single bends.
     */
    public void setFreeBendSnapping(boolean b) {
        this.freeBendSnapping = b;
    }

    public boolean isExtraSnapping() {
        return this.extraSnapping;
    }

    public void setExtraSnapping(boolean extraSnapping) {
        // Read on every snap call, so it can change during a drag.
        this.extraSnapping = extraSnapping;
    }

    public boolean isNodeAlignment() {
        return this.nodeAlignment;
    }

    public void setNodeAlignment(boolean b) {
        this.nodeAlignment = b;
    }

    public boolean isBendAlignment() {
        return this.bendAlignment;
    }

    public void setBendAlignment(boolean b) {
        this.bendAlignment = b;
    }

    public double getSecondaryOffset() {
        return secondaryOffset;
    }

    /**
     * Only values above zero add lines, in addBendAlignment, at this distance on both sides of
     * fixed segments; they go to the segment line list.
     */
    public void setSecondaryOffset(double secondaryOffset) {
        this.secondaryOffset = secondaryOffset;
    }

    public double getLineOffset() {
        return lineOffset;
    }

    /**
     * Only values above zero add the offset copies of node sides in addNodeSnapLines.
     */
    public void setLineOffset(double lineOffset) {
        this.lineOffset = lineOffset;
    }

    public double getExtraOffset() {
        return extraOffset;
    }

    /**
     * In addNodeSnapLines zero already adds lines, placed on the sides themselves, and only
     * negative values skip them; addBendAlignment needs a value above zero. Example: 0 adds four
     * extra lines per node but none per segment.
     */
    public void setExtraOffset(double extraOffset) {
        this.extraOffset = extraOffset;
    }

    public boolean isMidSnaps() {
        return midSnaps;
    }

    public void setMidSnaps(boolean b) {
        // Mid lines are the lines at mirrored and averaged node centers that handlePair adds; read
        // in begin.
        this.midSnaps = b;
    }

    public boolean isEdgeSnaps() {
        return edgeSnaps;
    }

    public void setEdgeSnaps(boolean edgeSnaps) {
        this.edgeSnaps = edgeSnaps;
    }

    public boolean isCustomSnapping() {
        return customSnapping;
    }

    public void setCustomSnapping(boolean customSnapping) {
        // Read in begin only, so a change during a drag takes effect at the next begin.
        this.customSnapping = customSnapping;
    }

    public double getSnapDistance() {
        return snapDistance;
    }

    public void setSnapDistance(double snapDistance) {
        // Read by buildMove when begin builds the grid entry.
        this.snapDistance = snapDistance;
    }

    /**
     * Order matters here: the moving sets, movingBends, movingPorts and snapNodes must exist
     * before the collect steps read them, the fixed lines are collected before the candidate trees
     * are created, and active is set last so snap never works on a half-built state.
     */
    public void begin(y.I.O startPoint, Collection movingNodes, Collection movingBends, Collection movingPorts, y.A.L nodeLayout) {
        boolean b = LA.ĵ;
        super.updateView();
        // Every candidate value and every delta in snap is measured from this location, so it has
        // to be the mouse position at which the drag starts.
        setLocation(startPoint);
        nodes = new HashSet(movingNodes);
        bends = new HashSet(movingBends.size());
        this.movingBends = movingBends;
        this.movingPorts = movingPorts;
        // Records the QB behind each anchor; movingBends must hold only J instances or the cast
        // fails.
        Iterator it = movingBends.iterator();
        do {
            if (!it.hasNext()) {
                break;
            }
            J curBend = (J) it.next();
            bends.add(curBend.getBend());
        } while (!b);

        this.nodeLayout = nodeLayout;
        // This is only an initial capacity of at least 32; collectUnaffected decides which nodes
        // go in.
        snapNodes = new HashSet(Math.max(32, getView().getGraph().Ĝ() - movingNodes.size()));
        collectUnaffected(movingNodes, snapNodes);
        nodeSnapLines = new ArrayList();
        segmentSnapLines = new ArrayList();
        // Fills the fixed lists before freeBends and the candidate trees exist; this step only
        // uses bends, movingPorts and snapNodes.
        collectFixedSnapLines(nodeSnapLines, segmentSnapLines);
        // Fresh trees per drag; SnapCandidate orders them by value, which addSweepSnaps relies on.
        xSnapCandidates = new y.E.e();
        ySnapCandidates = new y.E.e();
        freeBends = new ArrayList();
        collectBendSnapLines();
        collectEndpointSnaps();
        collectSegmentConstraints();
        // buildMove may be overridden and may return null, in which case no grid entry is added.
        if (this.customSnapping) {
            UB snapMove = buildMove(startPoint, movingNodes, movingBends, movingPorts, nodeLayout);
            if (snapMove != null) {
                addItem(snapMove);
            }
        }
        active = true;
    }

    /**
     * Calls the superclass reset first, then clears active and every per-drag reference; segment
     * pairs added by hand go with the list, and removeSegmentPair then ignores its calls.
     */
    public void reset() {
        super.reset();
        active = false;
        nodes = null;
        bends = null;
        this.nodeLayout = null;
        this.movingBends = null;
        this.movingPorts = null;
        this.freeBends = null;
        nodeSnapLines = segmentSnapLines = null;
        snapNodes = null;
        segmentPairs = null;
        ySnapCandidates = null;
        xSnapCandidates = null;
    }

    /**
     * Creates the {@link y.J.UB} instance that snaps the moved nodes or, if no nodes are
     * moved, the moved bends to the grid.
     *
     * @return the snap move, or <code>null</code> if neither nodes nor bends are moved
     * @see #isCustomSnapping()
     * @see #setCustomSnapping(boolean)
     */
    protected UB buildMove(y.I.O startPoint, Collection movingNodes, Collection movingBends, Collection movingPorts, y.A.L nodeLayout) {
        boolean b = LA.ĵ;
        // Returning null here keeps MultiMove, which rejects an empty target list, from being
        // built.
        if (movingNodes.isEmpty() && movingBends.isEmpty()) {
            return null;
        }

        List targets = new ArrayList();
        Iterator nodeIt = movingNodes.iterator();
        do {
            if (!nodeIt.hasNext()) {
                break;
            }
            y.A.V node = (y.A.V) nodeIt.next();
            gA graph = (gA) node.getGraph();
            y.I.O nodeStart = graph.đ(node);
            // Node targets move on both axes; their point and sizes come from three lookups on the
            // graph.
            targets.add(new SnapTarget(nodeStart, graph.Ē(node), graph.ę(node)));
        } while (!b);

        // bends are only used if no nodes are moved
        if (movingNodes.isEmpty()) {
            Iterator bendIt = movingBends.iterator();
            do {
                if (!bendIt.hasNext()) {
                    break;
                }
                J bendAnchor = (J) bendIt.next();
                // Bend targets keep the anchor's fixed flags and use size 1 by 1, so the crosses
                // painted around them sit 15.5 units apart.
                targets.add(new SnapTarget(bendAnchor.getLocation(), bendAnchor.ā(), bendAnchor.Ă(), 1.0, 1.0));
            } while (!b);
        }
        // targets cannot be empty here: with no nodes the bends were added, and the check above
        // ensured that one of the two collections is not empty.
        return new MultiMove(1.0, getView(), snapDistance, startPoint, targets);
    }

    /**
     * For each edge the move touches, compares neighbouring anchors: where one is fixed on an axis
     * and the next moves along it, their difference added to the start location is the mouse
     * coordinate at which the two line up. Example: start x 100, fixed bend at 50 and moving bend
     * at 80 give 70; at mouse x 70 the moving bend has shifted by -30 to 50. The same method
     * collects the visible non-moving bends for radius snapping.
     */
    private void collectBendSnapLines() {
        boolean b = LA.ĵ;
        boolean doBends = bendSnapping;
        // With neither feature on, nothing is collected and freeBends stays empty.
        boolean doFreeBends = bendSnapRadius > 0;
        if (!doBends && !doFreeBends) {
            return;
        }
        // prepare data structures
        Set relevantEdges = doBends ? new HashSet(Math.min(32, bends.size())) : null;
        Map bend2anchor = new HashMap(bends.size());
        Map port2anchor = new HashMap(movingPorts.size());
        indexMoving(bend2anchor, port2anchor, relevantEdges);
        // now, process all bends
        U view = getView();
        gA graph = view.getGraph();
        // Scans every bend of every edge, not only touched ones; a bend counts when it has no
        // moving anchor and lies inside visibleArea, so bends outside it never attract.
        if (doFreeBends) {
            Rectangle2D visibleArea = view.ł();
            y.A.X edgeIt = graph.ą();
            do {
                if (!edgeIt.ă()) {
                    break;
                }
                y_2 edgeRealizer1 = graph.ę(edgeIt.ċ());
                KA bendIt1 = edgeRealizer1.bends();
                do {
                    if (bendIt1.ă()) {
                        QB bend = bendIt1.Č();
                        if (!bend2anchor.containsKey(bend)) {
                            if (visibleArea.contains(bend.getX(), bend.getY())) {
                                freeBends.add(bend);
                            }
                        }
                        bendIt1.Ă();
                    } else break;
                } while (!b);
                edgeIt.Ă();
            } while (!b);
        }
        Iterator edgeIt;
        if (doBends) {
            edgeIt = relevantEdges.iterator();
        } else {
            // With bend snapping off, the loop below has nothing to do and only the free bends are
            // kept.
            edgeIt = Collections.EMPTY_LIST.iterator();
        }
        do {
            if (!edgeIt.hasNext()) {
                break;
            }
            y_2 edgeRealizer = graph.ę((y.A.J) edgeIt.next());
            // anchors[0] and the last entry are ports and the entries between them are bends, with
            // flags taken from the moving sets.
            B_2[] anchors = buildAnchors(edgeRealizer, bend2anchor, port2anchor);
            // Forward pass: each anchor is tried as the moving side against its predecessor, which
            // also covers the target port after the last bend.
            for (int i = 1; i < anchors.length; i++) {
                B_2 anchor1 = anchors[i - 1];
                B_2 anchor2 = anchors[i];
                double dx = anchor1.getLocation().ā - anchor2.getLocation().ā;
                double dy = anchor1.getLocation().Ą - anchor2.getLocation().Ą;
                if (!anchor2.ā() && anchor1.ā()) {
                    xSnapCandidates.ă(new SnapCandidate(getLocation().ā + dx, anchor1, anchor2));
                }
                if (!anchor2.Ă() && anchor1.Ă()) {
                    ySnapCandidates.ă(new SnapCandidate(getLocation().Ą + dy, anchor1, anchor2));
                }
                if (b) {
                    break;
                }
            }

            // and backwards
            for (int i = anchors.length - 2; i >= 1; i--) {
                // The backward pass stops at index 1, so the source port is never the moving side
                // in either pass; every index from 1 to length-2 holds a bend, which keeps the
                // cast to J valid.
                B_2 anchor1 = anchors[i + 1];
                J anchor2 = (J) anchors[i];
                double dx = anchor1.getLocation().ā - anchor2.getLocation().ā;
                double dy = anchor1.getLocation().Ą - anchor2.getLocation().Ą;
                if (!anchor2.ā() && anchor1.ā()) {
                    xSnapCandidates.ă(new SnapCandidate(getLocation().ā + dx, anchor1, anchor2));
                }
                if (!anchor2.Ă() && anchor1.Ă()) {
                    ySnapCandidates.ă(new SnapCandidate(getLocation().Ą + dy, anchor1, anchor2));
                }
                if (b) {
                    break;
                }
            }
            if (b) {
                break;
            }
        } while (!b);
    }

    /**
     * Returns the anchor for the given port.
     * Ports at nodes that are not contained in the snap nodes get an anchor that moves
     * along both axes. Otherwise, the anchor registered for the port is reused, or a
     * fixed anchor is created.
     *
     * @param port the port to create the anchor for
     * @param port2anchor maps ports to anchors if they were created already
     * @return the anchor for the port
     */
    private B_2 createPortAnchor(Port port, Map port2anchor) {
        // Both branches differ only in which end node decides. A registered anchor is returned
        // only when that node is in snapNodes, so a port on a node outside it always gets a new
        // anchor that follows the mouse.
        B_2 anchor;
        if (port == port.getOwner().getSourcePort()) {
            if (!snapNodes.contains(port.getOwner().getEdge().source())) {
                anchor = new D_2(port, port.getEndpoint(), (byte) 3);
            } else {
                // The isEmpty test only saves the lookup when no ports move.
                if (!port2anchor.isEmpty()) {
                    anchor = (B_2) port2anchor.get(port);
                    if (anchor != null) {
                        return anchor;
                    }
                }
                // Flags 0: xAt and yAt ignore the delta, so the port counts as fixed on both axes.
                anchor = new D_2(port, port.getEndpoint(), (byte) 0);
            }
        } else {
            if (!snapNodes.contains(port.getOwner().getEdge().target())) {
                anchor = new D_2(port, port.getEndpoint(), (byte) 3);
            } else {
                if (!port2anchor.isEmpty()) {
                    anchor = (B_2) port2anchor.get(port);
                    if (anchor != null) {
                        return anchor;
                    }
                }
                anchor = new D_2(port, port.getEndpoint(), (byte) 0);
            }
        }
        return anchor;
    }

    /**
     * Turns touched segments that are axis-parallel now into pairs that may shift sideways,
     * keeping only those whose two ends both move across the segment. Example: anchors at (10,5)
     * and (10,40) that both move in x form a vertical pair; if either is fixed in x the pair is
     * dropped. The test matches createSegmentPair and the M constructor.
     */
    private void collectSegmentConstraints() {
        boolean b = LA.ĵ;
        // Created before the early return so snap and ā always find a list.
        segmentPairs = new ArrayList();
        if (!segmentSnapping) {
            return;
        }
        // prepare data structures
        Map bend2anchor = new HashMap(bends.size());
        Map port2anchor = new HashMap(movingPorts.size());
        Set relevantEdges = new HashSet(Math.min(32, bends.size()));
        indexMoving(bend2anchor, port2anchor, relevantEdges);
        gA graph = getView().getGraph();
        Iterator edgeIt = relevantEdges.iterator();
        do {
            if (!edgeIt.hasNext()) {
                break;
            }
            y_2 edgeRealizer = graph.ę((y.A.J) edgeIt.next());
            B_2[] anchors = buildAnchors(edgeRealizer, bend2anchor, port2anchor);
            for (int i = 1; i < anchors.length; i++) {
                B_2 anchor1 = anchors[i - 1];
                B_2 anchor2 = anchors[i];
                double dx = anchor1.getLocation().ā - anchor2.getLocation().ā;
                double dy = anchor1.getLocation().Ą - anchor2.getLocation().Ą;
                // A zero-length segment counts as vertical when exactly one end is fixed in y,
                // since the move then stretches it vertically; if both are fixed or both move in
                // y, the vertical test fails.
                if (dx == 0 && (dy != 0 || anchor1.Ă() != anchor2.Ă())) {
                    // vertical segment
                    if (!anchor1.ā() && !anchor2.ā()) {
                        segmentPairs.add(new M(anchor1, anchor2));
                    }
                } else if (dy == 0 && (dx != 0 || anchor1.ā() != anchor2.ā())) {
                    // horizontal segment
                    if (!anchor1.Ă() && !anchor2.Ă()) {
                        segmentPairs.add(new M(anchor1, anchor2));
                    }
                }
                if (b) {
                    break;
                }
            }
        } while (!b);
    }

    /**
     * Maps every moving bend and port to its anchor. When relevantEdges is given it also gathers
     * the edges a move changes: those of moving bends, every in- and out-edge of each moving node,
     * and the edges of ports that move on at least one axis. Ports fixed on both axes are still
     * mapped, so buildAnchors reuses their anchors.
     */
    private void indexMoving(Map bend2anchor, Map port2anchor, Set relevantEdges) {
        boolean b = LA.ĵ;
        for (Iterator it = movingBends.iterator(); it.hasNext();) {
            J anchor = (J) it.next();
            bend2anchor.put(anchor.getBend(), anchor);
            if (relevantEdges != null) {
                relevantEdges.add(anchor.getBend().getEdge());
            }
            if (b) {
                break;
            }
        }
        // Node edges only matter for gathering, so the walk is skipped when no set is given.
        if (relevantEdges != null) {
            for (Iterator it = nodes.iterator(); it.hasNext();) {
                y.A.V node = (y.A.V) it.next();
                y.A.J edge = node.firstInEdge();
                do {
                    if (edge == null) {
                        break;
                    }
                    relevantEdges.add(edge);
                    edge = edge.nextInEdge();
                } while (!b);
                edge = node.firstOutEdge();
                do {
                    if (edge == null) {
                        break;
                    }
                    relevantEdges.add(edge);
                    edge = edge.nextOutEdge();
                } while (!b);
                if (b) {
                    break;
                }
            }
        }

        for (Iterator it = movingPorts.iterator(); it.hasNext();) {
            D_2 curPort = (D_2) it.next();
            // ā() and Ă() are true for a fixed axis, so this holds when the port moves along x or
            // y.
            if (!curPort.ā() || !curPort.Ă()) {
                if (relevantEdges != null) {
                    relevantEdges.add(curPort.getPort().getOwner().getEdge());
                }
            }
            port2anchor.put(curPort.getPort(), curPort);
            if (b) {
                break;
            }
        }
    }

    /**
     * Builds the anchor chain of one edge: source port, bends in order, target port, so an edge
     * with two bends yields four anchors. Moving bends reuse their registered J; every other bend
     * gets a new fixed J.
     */
    private B_2[] buildAnchors(y_2 edgeRealizer, Map bend2anchor, Map port2anchor) {
        boolean b = LA.ĵ;
        B_2[] anchors = new B_2[edgeRealizer.bendCount() + 2];
        anchors[0] = createPortAnchor(edgeRealizer.getSourcePort(), port2anchor);
        int pos = 1;
        KA bendIt = edgeRealizer.bends();
        do {
            if (!bendIt.ă()) {
                break;
            }
            J anchor = (J) bend2anchor.get(bendIt.Č());
            if (b) {
                return anchors;
            }
            if (null == anchor) {
                // A new point with the bend's current coordinates and flags 0, so this anchor
                // stays where it is.
                anchor = new J(bendIt.Č(), new y.I.O(bendIt.Č().getX(), bendIt.Č().getY()), (byte) 0);
            }
            anchors[pos++] = anchor;
            bendIt.Ă();
        } while (!b);
        // The last slot is filled after the loop, whose index ends at bendCount + 1.
        anchors[anchors.length - 1] = createPortAnchor(edgeRealizer.getTargetPort(), port2anchor);
        return anchors;
    }

    /**
     * Adds a new segment pair to the list of segment pairs to
     * snap if segment snapping is enabled.
     * This can also be done using {@link #createSegmentPair(L.B_2, L.B_2)}.
     *
     * @param segmentPair the new segment to snap
     * @see #removeSegmentPair(L.M)
     */
    public void ā(M segmentPair) {
        // Adds without any validity test; an invalid M stays in the list, but its snapTo never
        // matches.
        segmentPairs.add(segmentPair);
    }

    /**
     * Convenience method that creates a segment pair for the given anchors and
     * adds the pair to the list of segment pairs to snap if segment snapping is enabled.
     *
     * <p>
     * The pair is vertical if both anchors share the x-coordinate and neither anchor is
     * fixed along the x-axis. It is horizontal if both anchors share the y-coordinate and
     * neither anchor is fixed along the y-axis.
     * </p>
     *
     * @param anchor1 the first anchor
     * @param anchor2 the second anchor
     * @return the added pair, or <code>null</code> if the anchors did not describe a valid constraint
     * @see #removeSegmentPair(L.M)
     */
    public M createSegmentPair(B_2 anchor1, B_2 anchor2) {
        // The difference runs the other way than in M, which does not matter because only zero
        // tests use it.
        double dx = anchor2.getLocation().ā - anchor1.getLocation().ā;
        double dy = anchor2.getLocation().Ą - anchor1.getLocation().Ą;
        M segmentPair = null;
        // Example: two anchors at (10,10) that are both fixed in y fail this test, and they fail
        // the horizontal test too unless exactly one of them is fixed in x, so null is returned.
        if (dx == 0 && (dy != 0 || anchor1.Ă() != anchor2.Ă())) {
            if (!anchor1.ā() && !anchor2.ā()) {
                segmentPair = new M(anchor1, anchor2);
                segmentPairs.add(segmentPair);
            }
        } else if (dy == 0 && (dx != 0 || anchor1.ā() != anchor2.ā())) {
            if (!anchor1.Ă() && !anchor2.Ă()) {
                segmentPair = new M(anchor1, anchor2);
                segmentPairs.add(segmentPair);
            }
        }

        return segmentPair;
    }

    /**
     * Removes a previously added segment pair.
     */
    public void removeSegmentPair(M m) {
        // A null pair, and calls after reset when the list is null, are ignored; since M defines
        // no equals, only the same instance is removed.
        if (m != null && segmentPairs != null) {
            segmentPairs.remove(m);
        }
    }

    /**
     * For each edge at a moving node, pairs the fixed point next to the node's end with the port
     * at that end, which follows the mouse on both axes. The fixed point is the last bend of an
     * in-edge or the first bend of an out-edge if that bend does not move, or, on an edge without
     * bends, the far port if its node is in snapNodes. The values are the mouse coordinates that
     * straighten that segment. Example: start x 200, last bend at 150, port point at 180 give 170.
     */
    private void collectEndpointSnaps() {
        boolean b = LA.ĵ;
        if (!endpointSnapping) {
            return;
        }
        gA graph = getView().getGraph();
        Iterator nodeIt = nodes.iterator();
        do {
            if (!nodeIt.hasNext()) {
                break;
            }
            y.A.V node = (y.A.V) nodeIt.next();
            y.A.J edge = node.firstInEdge();
            do {
                if (edge == null) {
                    break;
                }
                y_2 edgeRealizer = graph.ę(edge);
                B_2 startAnchor = null;
                if (b) {
                    break;
                }
                // With bends, only the neighbouring bend counts; if it moves there is no
                // candidate, whatever the far node does.
                if (edgeRealizer.bendCount() != 0) {
                    QB lastBend = edgeRealizer.lastBend();
                    if (!bends.contains(lastBend)) {
                        startAnchor = new J(lastBend, lastBend.ā(), (byte) 0);
                    }
                } else {
                    // Without bends, the far port only counts when its node is in snapNodes;
                    // otherwise the edge adds no candidate.
                    if (snapNodes.contains(edge.source())) {
                        startAnchor = new D_2(edgeRealizer.getSourcePort(), graph.Ĕ(edge), (byte) 0);
                    }
                }
                if (startAnchor != null) {
                    // The moving port anchor starts at graph.Đ(edge), so the value is how far the
                    // mouse must go for it to reach the fixed point's coordinate.
                    y.I.O targetStart = graph.Đ(edge);
                    B_2 endAnchor = new D_2(edgeRealizer.getTargetPort(), targetStart, (byte) 3);
                    // Both axes get a candidate from the same pair; addSweepSnaps picks each axis
                    // on its own, so a segment can be straightened along either axis.
                    xSnapCandidates.ă(new SnapCandidate(getLocation().ā + (startAnchor.getLocation().ā - targetStart.ā), startAnchor, endAnchor));
                    ySnapCandidates.ă(new SnapCandidate(getLocation().Ą + (startAnchor.getLocation().Ą - targetStart.Ą), startAnchor, endAnchor));
                }
                edge = edge.nextInEdge();
            } while (!b);

            // out-edges
            edge = node.firstOutEdge();
            do {
                if (edge == null) {
                    break;
                }
                y_2 edgeRealizer = graph.ę(edge);
                B_2 startAnchor = null;
                if (b) {
                    break;
                }
                if (edgeRealizer.bendCount() != 0) {
                    QB firstBend = edgeRealizer.firstBend();
                    if (!bends.contains(firstBend)) {
                        startAnchor = new J(firstBend, firstBend.ā(), (byte) 0);
                    }
                } else {
                    // Mirror of the in-edge case, with the source side as the moving port.
                    if (snapNodes.contains(edge.target())) {
                        startAnchor = new D_2(edgeRealizer.getTargetPort(), graph.Đ(edge), (byte) 0);
                    }
                }
                if (startAnchor != null) {
                    y.I.O sourcePoint = graph.Ĕ(edge);
                    B_2 endAnchor = new D_2(edgeRealizer.getSourcePort(), sourcePoint, (byte) 3);

                    xSnapCandidates.ă(new SnapCandidate(getLocation().ā + (startAnchor.getLocation().ā - sourcePoint.ā), startAnchor, endAnchor));
                    ySnapCandidates.ă(new SnapCandidate(getLocation().Ą + (startAnchor.getLocation().Ą - sourcePoint.Ą), startAnchor, endAnchor));
                }
                edge = edge.nextOutEdge();
            } while (!b);
            if (b) {
                break;
            }
        } while (!b);
    }

    /**
     * Adds targets around one node of snapNodes. Lines at its sides, reaching snapMargin past the
     * node, carry the type of the opposite side of the moving node, so a moving node can sit right
     * against it: the top side gets type 2, which addFixedSnapTargets compares with the moving
     * bottom. Offset copies leave gaps of lineOffset or extraOffset, the two center lines catch
     * the moving center, and the final four lines use the same-side type so that like sides align.
     */
    protected void addNodeSnapLines(y.A.V activeNode, LA movingNode, Collection snapLines, Collection extraLines) {
        boolean b = LA.ĵ;
        // Instances of y.J.B.I also get the lines of addGroupSnapLines, before the outline lines.
        if (movingNode instanceof y.J.B.I) {
            addGroupSnapLines(activeNode, (y.J.B.I) movingNode, snapLines, extraLines);
        }
        double centerX = movingNode.getCenterX();
        double centerY = movingNode.getCenterY();
        double minX = movingNode.getX();
        double width = movingNode.getWidth();
        double minY = movingNode.getY();
        double height = movingNode.getHeight();
        double maxX = minX + width;
        double maxY = minY + height;

        Object activeColor = y.E.o.ā(activeNode, Boolean.TRUE);
        Object color = y.E.o.ā(activeNode, Boolean.FALSE);

        // top
        snapLines.add(new CrossLine((byte) 0, (byte) 2, new y.I.O(centerX, minY), minX - snapMargin, maxX + snapMargin, color, 0.9));
        // bottom
        snapLines.add(new CrossLine((byte) 0, (byte) 1, new y.I.O(centerX, maxY), minX - snapMargin, maxX + snapMargin, color, 0.9));
        // left
        snapLines.add(new CrossLine((byte) 1, (byte) 8, new y.I.O(minX, centerY), minY - snapMargin, maxY + snapMargin, activeColor, 0.9));
        // right
        snapLines.add(new CrossLine((byte) 1, (byte) 4, new y.I.O(maxX, centerY), minY - snapMargin, maxY + snapMargin, activeColor, 0.9));
        // Example: node at y 100..140 with lineOffset 10 gets a type 2 line at y 90, so a moving
        // node's bottom stops 10 above the top side.
        double lineOffset = this.lineOffset;
        if (lineOffset > 0) {
            // top
            snapLines.add(new OffsetCrossLine((byte) 0, (byte) 2, new y.I.O(centerX, minY - lineOffset), minX - snapMargin, maxX + snapMargin, color, 0.95, lineOffset));
            // bottom
            snapLines.add(new OffsetCrossLine((byte) 0, (byte) 1, new y.I.O(centerX, maxY + lineOffset), minX - snapMargin, maxX + snapMargin, color, 0.95, lineOffset));
            // left
            snapLines.add(new OffsetCrossLine((byte) 1, (byte) 8, new y.I.O(minX - lineOffset, centerY), minY - snapMargin, maxY + snapMargin, activeColor, 0.95, lineOffset));
            // right
            snapLines.add(new OffsetCrossLine((byte) 1, (byte) 4, new y.I.O(maxX + lineOffset, centerY), minY - snapMargin, maxY + snapMargin, activeColor, 0.95, lineOffset));
        }
        double extraOffset = this.extraOffset;
        // Zero still adds lines, placed on the sides themselves; they go to extraLines, which
        // addSnapLines fills with the segment list.
        if (extraOffset >= 0) {
            // top
            extraLines.add(new OffsetCrossLine((byte) 0, (byte) 2, new y.I.O(centerX, minY - extraOffset), minX - snapMargin, maxX + snapMargin, color, 0.95, extraOffset));
            // bottom
            extraLines.add(new OffsetCrossLine((byte) 0, (byte) 1, new y.I.O(centerX, maxY + extraOffset), minX - snapMargin, maxX + snapMargin, color, 0.95, extraOffset));
            // left
            extraLines.add(new OffsetCrossLine((byte) 1, (byte) 8, new y.I.O(minX - extraOffset, centerY), minY - snapMargin, maxY + snapMargin, activeColor, 0.95, extraOffset));
            // right
            extraLines.add(new OffsetCrossLine((byte) 1, (byte) 4, new y.I.O(maxX + extraOffset, centerY), minY - snapMargin, maxY + snapMargin, activeColor, 0.95, extraOffset));
        }
        // center lines
        CrossLine centerX2 = new CrossLine((byte) 0, (byte) 16, new y.I.O(centerX, centerY), color, 1.0),
                centerY2 = new CrossLine((byte) 1, (byte) 16, new y.I.O(centerX, centerY), activeColor, 1.0);

        // Center lines go to both lists, so segments and single bends can also center on this
        // node.
        snapLines.add(centerX2);
        snapLines.add(centerY2);
        extraLines.add(centerX2);
        extraLines.add(centerY2);
        // mid lines
        snapLines.add(new CrossLine((byte) 0, (byte) 1, new y.I.O(centerX, minY), color, 0.5));
        // With the line before it, these compare the moving node's side with the same side of this
        // node, so they align tops, bottoms, lefts and rights instead of stacking; they are built
        // without start and end values.
        snapLines.add(new CrossLine((byte) 0, (byte) 2, new y.I.O(centerX, maxY), color, 0.5));
        snapLines.add(new CrossLine((byte) 1, (byte) 4, new y.I.O(minX, centerY), activeColor, 0.5));
        snapLines.add(new CrossLine((byte) 1, (byte) 8, new y.I.O(maxX, centerY), activeColor, 0.5));
        if (y.A.E.ĉ != 0) {
            LA.ĵ = !b;
        }
    }

    /**
     * Adds type-16 lines that catch the moving center. Entries from getTable().ā() are handled
     * through a list used as a queue: one whose ā() list is empty adds a horizontal line through
     * its rectangle's vertical center spanning its x range, and any other is replaced by the
     * entries of that list. Entries from getTable().Ē() give vertical lines through the horizontal
     * center in the same way.
     */
    protected void addGroupSnapLines(y.A.V activeNode, y.J.B.I movingGroup, Collection snapLines, Collection extraLines) {
        boolean b = LA.ĵ;
        Object activeColor = y.E.o.ā(activeNode, Boolean.TRUE);
        Object color = y.E.o.ā(activeNode, Boolean.FALSE);
        Rectangle2D r;
        List lines = new ArrayList();
        lines.addAll(movingGroup.getTable().ā());
        while (!lines.isEmpty()) {
            y.J.B.I.L curHLine = (y.J.B.I.L) lines.remove(0);
            if (curHLine.ā().isEmpty()) {
                r = curHLine.Č();
                snapLines.add(new SB((byte) 0, (byte) 16, new y.I.O(r.getX(), r.getCenterY()), r.getX(), r.getMaxX(), color, 0.9));
                if (b) {
                    lines.addAll(curHLine.ā());
                }
            } else {
                lines.addAll(curHLine.ā());
            }
            if (b) {
                break;
            }
        }
        List vLines = new ArrayList();
        vLines.addAll(movingGroup.getTable().Ē());
        while (!vLines.isEmpty()) {
            y.J.B.I.K curVLine = (y.J.B.I.K) vLines.remove(0);
            if (curVLine.Ē().isEmpty()) {
                r = curVLine.Č();
                snapLines.add(new SB((byte) 1, (byte) 16, new y.I.O(r.getCenterX(), r.getY()), r.getY(), r.getMaxY(), activeColor, 0.9));
                if (b) {
                    vLines.addAll(curVLine.Ē());
                }
            } else {
                vLines.addAll(curVLine.Ē());
            }
            if (b) {
                break;
            }
        }
    }

    /**
     * Adds all internal snap lines to the specified lists that should not be updated
     * when the corresponding node is moved.
     *
     * @param fixedNodeSnapLines The list to which new instances of {@link y.J.SB}s should be added
     * that represent snap lines for moving nodes.
     * @param fixedSegmentSnapLines The list to which new instances of {@link y.J.SB}s should be added
     * that represent snap lines for segments.
     */
    protected void collectFixedSnapLines(final Collection fixedNodeSnapLines, final Collection fixedSegmentSnapLines) {
        // Order matters: addSweepLines has to run last because it clips every line already in both
        // lists.
        final gA graph = getView().getGraph();
        if (bendAlignment) {
            addBendAlignmentLines(fixedNodeSnapLines, fixedSegmentSnapLines);
        }
        if (nodeAlignment) {
            addNodeLines(fixedNodeSnapLines, fixedSegmentSnapLines);
        }

        // Either flag starts the sweeps, and handlePair then checks each flag on its own.
        if (midSnaps || edgeSnaps) {
            // One sweeper per axis. Along x it gets each pair of nodes facing each other along x
            // with overlapping y-ranges and adds vertical gap, bracket and mid lines; along y the
            // axes are exchanged and it adds horizontal ones. The names below are those of the x
            // sweep.
            class AxisSweeper extends Sweeper {
                private final boolean alongX;

                AxisSweeper(boolean alongX) {
                    this.alongX = alongX;
                }

                /** Returns where the given node begins along the sweep axis. */
                private double start(LA r) {
                    return alongX ? r.getX() : r.getY();
                }

                /** Returns the size of the given node along the sweep axis. */
                private double size(LA r) {
                    return alongX ? r.getWidth() : r.getHeight();
                }

                /** Returns where the given node begins across the sweep axis. */
                private double crossStart(LA r) {
                    return alongX ? r.getY() : r.getX();
                }

                /** Returns the size of the given node across the sweep axis. */
                private double crossSize(LA r) {
                    return alongX ? r.getHeight() : r.getWidth();
                }

                /** Returns the point at the given places along and across the sweep axis. */
                private y.I.O point(double along, double across) {
                    return alongX ? new y.I.O(along, across) : new y.I.O(across, along);
                }

                // Ranges shorter than MIN_SPAN are ignored so nodes that barely overlap produce no
                // lines.
                protected void handlePair(y.A.V n1, y.A.V n2, boolean horizontal, double ymin, double ymax) {
                    boolean b = LA.ĵ;
                    // Example: a shared cross range of 100..105 is 5 long, below 10, so the pair
                    // adds nothing.
                    if (ymax - ymin < MIN_SPAN) {
                        return;
                    }
                    // orientation of the lines; kinds of the brackets after and before a node
                    byte orientation = alongX ? (byte) 1 : (byte) 0;
                    byte after = alongX ? (byte) 4 : (byte) 1;
                    byte before = alongX ? (byte) 8 : (byte) 2;
                    // x1..t2 is n1's extent along the axis and x2..t3 is n2's.
                    LA r1 = graph.Ģ(n1);
                    double x1 = start(r1);
                    double t2 = x1 + size(r1);
                    // medianMargin is the center of n1, and middleX2 below is the center of n2.
                    double medianMargin = 0.5 * (x1 + t2);

                    LA r2 = graph.Ģ(n2);
                    double x2 = start(r2);
                    double t3 = x2 + size(r2);

                    // extent of the lines: both nodes and the snap margin around them
                    double minY = Math.min(crossStart(r1), crossStart(r2)) - snapMargin;
                    double maxY = Math.max(crossStart(r1) + crossSize(r1), crossStart(r2) + crossSize(r2)) + snapMargin;
                    // the range in which both nodes overlap
                    double meetMinY = Math.max(crossStart(r1), crossStart(r2)), meetMaxY = Math.min(crossStart(r1) + crossSize(r1), crossStart(r2) + crossSize(r2));

                    Object edgeColor1 = y.E.o.ā(n1, horizontal ? Boolean.TRUE : Boolean.FALSE);
                    Object edgeColor2 = y.E.o.ā(n2, horizontal ? Boolean.TRUE : Boolean.FALSE);
                    Object edgeColor12 = pairColor(n1, n2, horizontal, b);

                    // Lines are anchored at the middle of the overlap of both nodes across the
                    // axis, not of the range handed over by the sweep.
                    double middleY = 0.5 * (meetMinY + meetMaxY);
                    // n1 lies before n2. The gap line sits halfway between them and the brackets
                    // sit one gap width beyond each node, so a moved node can reproduce the same
                    // spacing. Example: n1 ends at 100, n2 from 140 to 200: gap line at 120, after
                    // bracket at 240, before bracket at n1's start minus 40.
                    if (t2 < x2) {
                        if (edgeSnaps) {
                            // line centered in the gap between both nodes
                            FixedSpanLine e = new FixedSpanLine(orientation, (byte) 16, point(0.5 * (t2 + x2), middleY), minY, maxY, edgeColor12, 1.0, t2, x2);
                            fixedNodeSnapLines.add(e);
                            fixedSegmentSnapLines.add(e);
                            // after bracket (n2)
                            fixedNodeSnapLines.add(new BracketLine(orientation, after, point(t3 + (x2 - t2), middleY), minY, maxY, edgeColor2, 0.5, x2, t2, t3));
                            // before bracket (n1)
                            fixedNodeSnapLines.add(new BracketLine(orientation, before, point(x1 - (x2 - t2), middleY), minY, maxY, edgeColor1, 0.5, x2, t2, x1));
                        }
                        // Returning here also skips the t3 < x1 case, which cannot hold once t2 <
                        // x2 for nodes of non-negative size.
                        if (!midSnaps) {
                            return;
                        }
                        // node mid lines
                        double middleX2 = 0.5 * (x2 + t3);
                        // Mirror lines repeat the center spacing: n1 at 0..100 (center 50) and n2
                        // at 140..200 (center 170) give lines at 290, at -70 and at the midpoint
                        // 110.
                        fixedNodeSnapLines.add(new SB(orientation, (byte) 16, point(middleX2 + middleX2 - medianMargin, middleY), minY, maxY, edgeColor2, 0.1));
                        fixedNodeSnapLines.add(new SB(orientation, (byte) 16, point(medianMargin - (middleX2 - medianMargin), middleY), minY, maxY, edgeColor1, 0.1));
                        fixedNodeSnapLines.add(new SB(orientation, (byte) 16, point(0.5 * (medianMargin + middleX2), middleY), minY, maxY, edgeColor12, 0.25));
                        if (!b) {
                            return;
                        }
                    }
                    // Same as above with n2 before n1; both nodes and the roles in the color
                    // arguments swap.
                    if (t3 < x1) {
                        if (edgeSnaps) {
                            // line centered in the gap between both nodes
                            FixedSpanLine e = new FixedSpanLine(orientation, (byte) 16, point(0.5 * (t3 + x1), middleY), minY, maxY, edgeColor12, 1.0, t3, x1);
                            fixedNodeSnapLines.add(e);
                            fixedSegmentSnapLines.add(e);
                            // after bracket (n1)
                            fixedNodeSnapLines.add(new BracketLine(orientation, after, point(t2 + (x1 - t3), middleY), minY, maxY, edgeColor1, 0.5, x1, t3, t2));
                            // before bracket (n2)
                            fixedNodeSnapLines.add(new BracketLine(orientation, before, point(x2 - (x1 - t3), middleY), minY, maxY, edgeColor2, 0.5, x1, t3, x2));
                        }
                        if (midSnaps) {
                            // node mid lines
                            double middleX2 = 0.5 * (x2 + t3);
                            fixedNodeSnapLines.add(new SB(orientation, (byte) 16, point(medianMargin + medianMargin - middleX2, middleY), minY, maxY, edgeColor1, 0.1));
                            fixedNodeSnapLines.add(new SB(orientation, (byte) 16, point(middleX2 - (medianMargin - middleX2), middleY), minY, maxY, edgeColor2, 0.1));
                            fixedNodeSnapLines.add(new SB(orientation, (byte) 16, point(0.5 * (medianMargin + middleX2), middleY), minY, maxY, edgeColor12, 0.25));
                        }
                    }
                }
            }
            // Both sweeps see only nodes that intersect the view's visible rectangle, so pairs off
            // screen add nothing.
            new AxisSweeper(true).sweep(graph, snapNodes, getView().getVisibleRect().getBounds2D(), true);
            new AxisSweeper(false).sweep(graph, snapNodes, getView().getVisibleRect().getBounds2D(), false);
        }
        if (sweepAlignment) {
            addSweepLines(fixedNodeSnapLines, fixedSegmentSnapLines);
        }
    }

    /**
     * Runs addSnapLines, which subclasses may override, for each node of snapNodes for which
     * isRealizerVisible holds; addSnapLines tests the same condition again.
     */
    private void addNodeLines(Collection fixedNodeSnapLines, Collection fixedSegmentSnapLines) {
        boolean b = LA.ĵ;
        gA graph = getView().getGraph();
        Iterator nodeIt = snapNodes.iterator();
        do {
            if (!nodeIt.hasNext()) {
                break;
            }
            y.A.V node = (y.A.V) nodeIt.next();
            LA movingNode = graph.Ģ(node);
            if (isRealizerVisible(movingNode)) {
                addSnapLines(node, fixedNodeSnapLines, fixedSegmentSnapLines);
            }
            if (b) {
                break;
            }
        } while (!b);
    }

    /**
     * Clips the fixed lines at the nodes of snapNodes: each line is cut at the nearest node side
     * on each side of its anchor whose cross range contains the line. Example: a horizontal line
     * at y 50 anchored at x 100 and spanning 0..300, a node at x 150..200 and another at x 20..60,
     * both crossing y 50, leave 60..150. A node that spans the anchor never cuts the line.
     */
    private void addSweepLines(Collection fixedNodeSnapLines, Collection fixedSegmentSnapLines) {
        boolean b = LA.ĵ;
        // With no lines or no nodes there is nothing to clip.
        if ((fixedNodeSnapLines.isEmpty() && fixedSegmentSnapLines.isEmpty()) || snapNodes.isEmpty()) {
            return;
        }
        gA graph = getView().getGraph();
        List horizontalBounds = new ArrayList();
        List verticalBounds = new ArrayList();
        Iterator nodeIt = snapNodes.iterator();
        do {
            if (!nodeIt.hasNext()) {
                break;
            }
            y.A.V node = (y.A.V) nodeIt.next();
            LA movingNode = graph.Ģ(node);
            if (isRealizerVisible(movingNode)) {
                // Each node gives a lower and an upper bound on both axes, each holding the node's
                // cross range.
                horizontalBounds.add(new SweepBound(movingNode.getX(), movingNode.getY(), movingNode.getY() + movingNode.getHeight(), true));
                horizontalBounds.add(new SweepBound(movingNode.getX() + movingNode.getWidth(), movingNode.getY(), movingNode.getY() + movingNode.getHeight(), false));
                verticalBounds.add(new SweepBound(movingNode.getY(), movingNode.getX(), movingNode.getX() + movingNode.getWidth(), true));
                verticalBounds.add(new SweepBound(movingNode.getY() + movingNode.getHeight(), movingNode.getX(), movingNode.getX() + movingNode.getWidth(), false));
            }
            if (b) {
                break;
            }
        } while (!b);
        // Lines that sit in both lists, such as gap and center lines, get only one set of sweep
        // entries.
        Set allLines = new HashSet();
        allLines.addAll(fixedNodeSnapLines);
        allLines.addAll(fixedSegmentSnapLines);
        createSweepEntries(horizontalBounds, verticalBounds, allLines);
        resolveSweep(horizontalBounds);
        resolveSweep(verticalBounds);
    }

    /**
     * Sweeps along one axis: items sorted by position, line ends start and stop tracking in a tree
     * keyed by the line's cross coordinate, and each node side visits the tracked lines whose key
     * lies in its cross range. A lower side beyond a line's anchor ends the line there and stops
     * tracking it, so the first such side wins; an upper side before the anchor moves the line's
     * start, so the last one, the nearest, wins.
     */
    private void resolveSweep(List sweepItems) {
        boolean b = LA.ĵ;
        // sort items
        y.E.Z.ā(sweepItems, null);
        y.E.e sweepBalancedTree = new y.E.e(new Comparator() {
            public int compare(Object o, Object o1) {
                SweepEnd s1 = (SweepEnd) o;
                SweepEnd s2 = (SweepEnd) o1;
                return y.E.Z.ā(s1.key, s2.key);
            }
        });
        for (Iterator it = sweepItems.iterator(); it.hasNext();) {
            SweepItem curItem = (SweepItem) it.next();
            if (curItem instanceof SweepBound) {
                SweepBound curBound = (SweepBound) curItem;
                // Probe entries that carry the bound's start and end as keys, used only to locate
                // the range in the tree.
                SweepEnd end1 = new SweepEnd(null, 0, curBound.start, 0, null);
                SweepEnd end2 = new SweepEnd(null, 0, curBound.end, 0, null);

                if (sweepBalancedTree.getSize() != 0) {
                    y.E.e.A_2 lower = sweepBalancedTree.Ă(end2);
                    y.E.e.A_2 upper = sweepBalancedTree.Ą(end1);
                    // No tracked line lies below the start, so the visit begins at the first one.
                    if (upper == null) {
                        upper = sweepBalancedTree.getFirst();
                        if (b) {
                            upper = upper.getNext();
                        }
                    } else {
                        upper = upper.getNext();
                    }
                    // visit all lines within the range of the bound
                    while (upper != lower) {
                        SweepEnd cur = (SweepEnd) upper.getElement();
                        upper = upper.getNext();
                        if (curBound.isStart) {
                            if (curBound.position > cur.limit) {
                                // the bound lies beyond the line's anchor: update the line and stop tracking it
                                cur.source.setEnd(curBound.position);
                                sweepBalancedTree.ă(cur.entry);
                                cur.entry = null;
                            }
                        } else if (curBound.position < cur.limit) {
                            cur.source.setStart(curBound.position);
                        }
                        if (b) {
                            break;
                        }
                    }
                }
            } else {
                SweepEnd end = (SweepEnd) curItem;
                // The first end of each line was created with a null partner.
                if (end.partner == null) {
                    // first end of a line: add the line to the tree
                    end.entry = sweepBalancedTree.ă(end);
                } else if (end.partner.entry != null) {
                    // second end of a line: remove the line from the tree if it is still there
                    sweepBalancedTree.ă(end.partner.entry);
                    // A null entry marks a line that is no longer tracked, so its second end does
                    // nothing.
                    end.partner.entry = null;
                }
            }
            if (b) {
                break;
            }
        }
    }

    /**
     * Turns every line into two SweepEnd items at its start and end. Orientation 0 lines go with
     * the horizontal bounds, keyed by the anchor's y with its x as limit; the others go with the
     * vertical bounds, keyed by x with y as limit.
     */
    private void createSweepEntries(List horizontalBounds, List verticalBounds, Collection snapLines) {
        boolean b = LA.ĵ;
        for (Iterator it = snapLines.iterator(); it.hasNext();) {
            SB curLine = (SB) it.next();
            y.I.O anchor = curLine.getPosition();
            SweepEnd leftEnd;
            if (curLine.getOrientation() == 0) {
                leftEnd = new SweepEnd(curLine, curLine.getStart(), anchor.Ą, anchor.ā, null);
                horizontalBounds.add(leftEnd);
                // The second end links back to the first so resolveSweep can remove the line's
                // tree entry.
                horizontalBounds.add(new SweepEnd(curLine, curLine.getEnd(), anchor.Ą, anchor.ā, leftEnd));
            } else {
                leftEnd = new SweepEnd(curLine, curLine.getStart(), anchor.ā, anchor.Ą, null);
                verticalBounds.add(leftEnd);
                verticalBounds.add(new SweepEnd(curLine, curLine.getEnd(), anchor.ā, anchor.Ą, leftEnd));
            }
            if (b) {
                break;
            }
        }
    }

    /**
     * Covers every edge of the graph, not only touched ones. An axis counts as fixed for a segment
     * only when both anchors are fixed on it, so segments with a moving end add no lines along
     * that axis.
     */
    private void addBendAlignmentLines(Collection fixedNodeSnapLines, Collection fixedSegmentSnapLines) {
        boolean b = LA.ĵ;
        gA graph = getView().getGraph();
        Map bend2anchor = new HashMap(bends.size());
        Map port2anchor = new HashMap(movingPorts.size());
        // No edge set is needed here, only the anchor maps.
        indexMoving(bend2anchor, port2anchor, null);
        y.A.X edgeIt = graph.ą();
        do {
            if (!edgeIt.ă()) {
                break;
            }
            y_2 edgeRealizer = graph.ę(edgeIt.ċ());
            B_2[] anchors = buildAnchors(edgeRealizer, bend2anchor, port2anchor);
            for (int i = 1; i < anchors.length; i++) {
                B_2 anchor1 = anchors[i - 1];
                B_2 anchor2 = anchors[i];
                if (b) {
                    break;
                }
                addBendAlignment(fixedNodeSnapLines, fixedSegmentSnapLines, edgeRealizer, anchor1.getLocation(), anchor2.getLocation(), anchor1.ā() && anchor2.ā(), anchor1.Ă() && anchor2.Ă());
            }
            edgeIt.Ă();
        } while (!b);
    }

    /**
     * A vertical fixed segment adds two vertical lines at its x through its midpoint, typed 4 and
     * 8 so either the left or the right side of a moving node can meet it, plus offset pairs;
     * horizontal segments do the same with types 1 and 2. Example: segment (100,20)-(100,80) with
     * extraOffset 15 adds node lines at x 115 (type 4, moving left side) and 85 (type 8, moving
     * right side).
     */
    private void addBendAlignment(Collection fixedNodeSnapLines, Collection fixedSegmentSnapLines, y_2 edgeRealizer, y.I.O anchor1, y.I.O anchor2, boolean isXFixed, boolean isYFixed) {
        double extraOffset = this.extraOffset;
        double secondaryOffset = this.secondaryOffset;
        if ((anchor1.ā == anchor2.ā) && isXFixed) {
            // When ā(edgeRealizer, anchor1, anchor2) is false, this segment adds nothing.
            if (!ā(edgeRealizer, anchor1, anchor2)) {
                return;
            }
            Object color = y.E.o.ā(edgeRealizer.getEdge(), Boolean.TRUE);
            y.I.O beg = new y.I.O(anchor1.ā, (anchor2.Ą + anchor1.Ą) * 0.5);

            // Offset lines reach snapMargin past both ends of the segment.
            double minY = Math.min(anchor1.Ą, anchor2.Ą) - snapMargin;
            double maxY = Math.max(anchor1.Ą, anchor2.Ą) + snapMargin;
            fixedSegmentSnapLines.add(new CrossLine((byte) 1, (byte) 4, beg, color, 0.2));
            fixedSegmentSnapLines.add(new CrossLine((byte) 1, (byte) 8, beg, color, 0.2));

            if (extraOffset > 0) {
                // Extra offsets go to the node list and secondary offsets to the segment list.
                fixedNodeSnapLines.add(new OffsetCrossLine((byte) 1, (byte) 4, new y.I.O(beg.ā + extraOffset, beg.Ą), minY, maxY, color, 0.4, extraOffset));
                fixedNodeSnapLines.add(new OffsetCrossLine((byte) 1, (byte) 8, new y.I.O(beg.ā - extraOffset, beg.Ą), minY, maxY, color, 0.4, extraOffset));
            }
            if (secondaryOffset > 0) {
                fixedSegmentSnapLines.add(new OffsetCrossLine((byte) 1, (byte) 4, new y.I.O(beg.ā + secondaryOffset, beg.Ą), minY, maxY, color, 0.4, secondaryOffset));
                fixedSegmentSnapLines.add(new OffsetCrossLine((byte) 1, (byte) 8, new y.I.O(beg.ā - secondaryOffset, beg.Ą), minY, maxY, color, 0.4, secondaryOffset));
            }
            if (!LA.ĵ) {
                return;
            }
        }

        if ((anchor1.Ą == anchor2.Ą) && isYFixed) {
            if (!ā(edgeRealizer, anchor1, anchor2)) {
                return;
            }
            Object color = y.E.o.ā(edgeRealizer.getEdge(), Boolean.FALSE);
            y.I.O beg = new y.I.O((anchor1.ā + anchor2.ā) * 0.5, anchor2.Ą);
            double minX = Math.min(anchor1.ā, anchor2.ā) - snapMargin;
            double maxX = Math.max(anchor1.ā, anchor2.ā) + snapMargin;
            fixedSegmentSnapLines.add(new CrossLine((byte) 0, (byte) 1, beg, color, 0.2));
            fixedSegmentSnapLines.add(new CrossLine((byte) 0, (byte) 2, beg, color, 0.2));

            if (extraOffset > 0) {
                fixedNodeSnapLines.add(new OffsetCrossLine((byte) 0, (byte) 1, new y.I.O(beg.ā, beg.Ą + extraOffset), minX, maxX, color, 0.4, extraOffset));
                fixedNodeSnapLines.add(new OffsetCrossLine((byte) 0, (byte) 2, new y.I.O(beg.ā, beg.Ą - extraOffset), minX, maxX, color, 0.4, extraOffset));
            }
            if (secondaryOffset > 0) {
                fixedSegmentSnapLines.add(new OffsetCrossLine((byte) 0, (byte) 1, new y.I.O(beg.ā, beg.Ą + secondaryOffset), minX, maxX, color, 0.4, secondaryOffset));
                fixedSegmentSnapLines.add(new OffsetCrossLine((byte) 0, (byte) 2, new y.I.O(beg.ā, beg.Ą - secondaryOffset), minX, maxX, color, 0.4, secondaryOffset));
            }
        }
    }

    /**
     * Nothing is moved here: each source adds weighted entries to activeCrosses, and layoutItems
     * turns them into the returned point.
     */
    public y.I.O snap(final y.I.O newMouseCoordinates) {
        boolean b = LA.ĵ;
        if (!active) {
            return newMouseCoordinates;
        }

        List activeCrosses = new ArrayList();
        // The threshold is in view units, so in graph units it shrinks as the zoom grows. Example:
        // threshold 10 at zoom 2 allows 5.
        double maxDistance = getThreshold() / getView().getZoom();

        // x candidates are tested against the mouse x and y candidates against the mouse y, each
        // on its own.
        addSweepSnaps(maxDistance, xSnapCandidates, newMouseCoordinates.ā, activeCrosses, true);
        addSweepSnaps(maxDistance, ySnapCandidates, newMouseCoordinates.Ą, activeCrosses, false);
        // dx and dy are the full delta since begin, applied to every moving object.
        double dx = newMouseCoordinates.ā - getLocation().ā;
        double dy = newMouseCoordinates.Ą - getLocation().Ą;

        // Every pair is tested against every segment line and listener entry, so the cost grows
        // with pairs times lines.
        for (Iterator it = segmentPairs.iterator(); it.hasNext();) {
            M segmentPair = (M) it.next();
            for (Iterator lineIt = segmentSnapLines.iterator(); lineIt.hasNext();) {
                SB segmentCandidate = (SB) lineIt.next();
                addSegmentSnap(segmentPair, dx, dy, maxDistance, activeCrosses, segmentCandidate);
                if (b) {
                    break;
                }
            }
            // Entries from getListeners are cast to SB and used as further lines.
            if (!getListeners().isEmpty()) {
                for (Iterator lineIt = getListeners().iterator(); lineIt.hasNext();) {
                    SB segmentCandidate = (SB) lineIt.next();
                    addSegmentSnap(segmentPair, dx, dy, maxDistance, activeCrosses, segmentCandidate);
                    if (b) {
                        break;
                    }
                }
            }
            if (b) {
                break;
            }
        }

        for (Iterator nodeIt = nodes.iterator(); nodeIt.hasNext();) {
            y.A.V node = (y.A.V) nodeIt.next();
            Rectangle2D.Double r;
            try {
                // nodeLayout must return a Rectangle2D.Double; any exception, a failed cast
                // included, skips the node.
                r = (Rectangle2D.Double) nodeLayout.Ą(node);
            } catch (Exception e) {
                continue;
            }
            if (r == null) {
                continue;
            }
            // The start rectangle shifted by the delta is where the node would go without
            // snapping.
            double nodeMinX = r.getX() + dx;
            double nodeMaxX = nodeMinX + r.getWidth();
            double nodeMinY = r.getY() + dy;
            double nodeMaxY = nodeMinY + r.getHeight();
            LA realizer = getView().getGraph().Ģ(node);
            // Painters get the realizer's bounds at paint time rather than the shifted start
            // rectangle.
            RealizerRect nodeRect = new RealizerRect(realizer);
            for (int i = 0; i < nodeSnapLines.size(); i++) {
                SB axis = (SB) nodeSnapLines.get(i);
                addFixedSnapTargets(axis, nodeRect, newMouseCoordinates, nodeMinX, nodeMinY, nodeMaxX, nodeMaxY, maxDistance, activeCrosses);
                if (b) {
                    break;
                }
            }
            if (!getListeners().isEmpty()) {
                for (Iterator it = getListeners().iterator(); it.hasNext();) {
                    SB axis = (SB) it.next();
                    addFixedSnapTargets(axis, nodeRect, newMouseCoordinates, nodeMinX, nodeMinY, nodeMaxX, nodeMaxY, maxDistance, activeCrosses);
                    if (b) {
                        break;
                    }
                }
            }
            if (b) {
                break;
            }
        }

        if (bendSnapRadius > 0 || freeBendSnapping) {
            for (Iterator bendIt = movingBends.iterator(); bendIt.hasNext();) {
                B_2 anchor = (B_2) bendIt.next();
                y.I.O location = anchor.getLocation();
                final boolean xFixed = anchor.ā();
                // Axes on which the bend is fixed keep the start coordinate, as xAt does.
                double bendX = xFixed ? location.ā : location.ā + dx;
                final boolean yFixed = anchor.Ă();
                double bendY = yFixed ? location.Ą : location.Ą + dy;

                List relevantBends = bendSnapRadius > 0 ? this.freeBends : null;
                // snap to stationary bends within the snap radius
                if (relevantBends != null && !relevantBends.isEmpty()) {
                    double radiusSquared = bendSnapRadius * bendSnapRadius;
                    for (Iterator iterator = relevantBends.iterator(); iterator.hasNext();) {
                        QB curBend = (QB) iterator.next();
                        double curBendX = curBend.getX();
                        double curBendY = curBend.getY();
                        double diffX = curBendX - bendX;
                        double diffY = curBendY - bendY;
                        double distanceSquared = diffX * diffX + diffY * diffY;
                        // Within the radius, each axis that differs by less than 5 adds an entry
                        // moving the mouse by that difference, marked by a Cross at the non-moving
                        // bend. The weight 0.1 / distance² grows as the bends get closer; at exact
                        // overlap the division gives infinity.
                        if (distanceSquared < radiusSquared) {
                            if (Math.abs(diffX) < 5) {
                                activeCrosses.add(UB.ā(0.1 / distanceSquared, new Cross(curBendX, curBendY), true, newMouseCoordinates.ā + diffX));
                            }
                            if (Math.abs(diffY) < 5) {
                                activeCrosses.add(UB.ā(0.1 / distanceSquared, new Cross(curBendX, curBendY), false, newMouseCoordinates.Ą + diffY));
                            }
                        }
                        if (b) {
                            break;
                        }
                    }
                }
                // Without free-bend snapping, single bends only snap onto other bends.
                if (!freeBendSnapping) {
                    continue;
                }
                for (Iterator lineIt = segmentSnapLines.iterator(); lineIt.hasNext();) {
                    SB axis = (SB) lineIt.next();
                    addSnapIfClose(axis, newMouseCoordinates, xFixed, yFixed, bendX, bendY, activeCrosses);
                    if (b) {
                        break;
                    }
                }
                if (!getListeners().isEmpty()) {
                    for (Iterator lineIt = getListeners().iterator(); lineIt.hasNext();) {
                        SB axis = (SB) lineIt.next();
                        addSnapIfClose(axis, newMouseCoordinates, xFixed, yFixed, bendX, bendY, activeCrosses);
                        if (b) {
                            break;
                        }
                    }
                }
                if (b) {
                    break;
                }
            }
        }

        if (extraSnapping) {
            // Holds the axis along which the mouse moved less. Example: dx 3, dy 40 and a
            // threshold of 5 keep x, so the drag runs straight up or down.
            if (Math.abs(dx) < Math.abs(dy) && Math.abs(dx) < maxDistance) {
                // keep the x-coordinate of the start point
                activeCrosses.add(new UB(10.0, new PA() {
                    public void paint(Graphics2D gr) {
                        double minYR = Math.min(SnapManager.this.getLocation().Ą, newMouseCoordinates.Ą);
                        double maxYR = Math.max(SnapManager.this.getLocation().Ą, newMouseCoordinates.Ą);
                        gr.draw(new Line2D.Double(SnapManager.this.getLocation().ā, minYR - LINE_EXTENT, SnapManager.this.getLocation().ā, maxYR + LINE_EXTENT));
                        SB.ā(gr, SnapManager.this.getLocation().ā, SnapManager.this.getLocation().Ą);
                    }

                    public Rectangle getBounds() {
                        double minYR = Math.min(SnapManager.this.getLocation().Ą, newMouseCoordinates.Ą);
                        double maxYR = Math.max(SnapManager.this.getLocation().Ą, newMouseCoordinates.Ą);
                        // Bounds reach 10 to each side of the start x, and in y they cover the
                        // span plus 60 at each end and 10 more, hence + 140.
                        return new Rectangle((int) (SnapManager.this.getLocation().ā - 10.0), (int) (minYR - LINE_EXTENT - 10.0), 20, (int) (maxYR - minYR + 140.0));
                    }
                }) {
                    boolean xFree;

                    // Reports a match only if x was not taken by an earlier entry, the given x
                    // equals the start x and the y differs from the start y.
                    public boolean ā(y.I.O targetPosition, y.I.O deltas, byte applied) {
                        return xFree && deltas.ā == SnapManager.this.getLocation().ā && deltas.Ą != SnapManager.this.getLocation().Ą;
                    }

                    // Called with the bits already applied; records whether x was free, forces the
                    // start x and adds bit 1.
                    public byte ā(y.I.O snappedDeltas, Point2D.Double realDeltas, byte applied) {
                        xFree = (applied & 1) == 0;
                        realDeltas.x = SnapManager.this.getLocation().ā;
                        return (byte) (1 | applied);
                    }
                });
            } else if (Math.abs(dy) < maxDistance) {
                // keep the y-coordinate of the start point
                activeCrosses.add(new UB(10.0, new PA() {
                    public void paint(Graphics2D gr) {
                        double minXR = Math.min(SnapManager.this.getLocation().ā, newMouseCoordinates.ā);
                        double maxXR = Math.max(SnapManager.this.getLocation().ā, newMouseCoordinates.ā);
                        gr.draw(new Line2D.Double(minXR - LINE_EXTENT, SnapManager.this.getLocation().Ą, maxXR + LINE_EXTENT, SnapManager.this.getLocation().Ą));
                        SB.ā(gr, SnapManager.this.getLocation().ā, SnapManager.this.getLocation().Ą);
                    }

                    public Rectangle getBounds() {
                        double minXR = Math.min(SnapManager.this.getLocation().ā, newMouseCoordinates.ā);
                        double maxXR = Math.max(SnapManager.this.getLocation().ā, newMouseCoordinates.ā);
                        // Bounds start 70 left of the span and 20 above the start y, and are 40
                        // high.
                        return new Rectangle((int) (minXR - LINE_EXTENT - 10.0), (int) (SnapManager.this.getLocation().Ą - DEFAULT_MARGIN), (int) (maxXR - minXR + 130.0), 40);
                    }
                }) {
                    boolean yFree;

                    public boolean ā(y.I.O targetPosition, y.I.O deltas, byte applied) {
                        return yFree && deltas.ā != SnapManager.this.getLocation().ā && deltas.Ą == SnapManager.this.getLocation().Ą;
                    }

                    // Same as the x case, for y and bit 2.
                    public byte ā(y.I.O snappedDeltas, Point2D.Double realDeltas, byte applied) {
                        yFree = (applied & 2) == 0;
                        realDeltas.y = SnapManager.this.getLocation().Ą;
                        return (byte) (2 | applied);
                    }
                });
            }
        }

        // The gathered entries go to layoutItems, which produces the returned point.
        return layoutItems(activeCrosses, newMouseCoordinates);
    }

    /**
     * Tests one moving bend at (anchorX, anchorY) against a line. An orientation 0 line whose
     * start..end contains the bend's x pulls the y when the line's y is within 5; the x test
     * applies to lines whose start..end contains the bend's y. Axes on which the bend is fixed are
     * skipped, and the limit of 5 does not scale with the zoom.
     */
    private void addSnapIfClose(SB snapLine,
                                y.I.O q, boolean xFixed, boolean yFixed, double anchorX, double anchorY, List activeCrosses) {
        if (snapLine.getOrientation() == 0) {
            if (yFixed || !(snapLine.getStart() <= anchorX) || !(snapLine.getEnd() >= anchorX)) {
                return;
            }
            double ydiff = snapLine.getPosition().Ą - anchorY;
            if (Math.abs(ydiff) < 5) {
                // The value is the mouse y plus the gap, so the bend lands on the line.
                activeCrosses.add(UB.ā(0.1, snapLine, false, q.Ą + ydiff));
            }
            if (!LA.ĵ) {
                return;
            }
        }
        if (!xFixed && snapLine.getStart() <= anchorY && snapLine.getEnd() >= anchorY) {
            double xdiff = snapLine.getPosition().ā - anchorX;
            if (Math.abs(xdiff) < 5) {
                activeCrosses.add(UB.ā(0.1, snapLine, true, q.ā + xdiff));
            }
        }
    }

    /**
     * Matches the moving node, shifted by the delta, against one line by type: 16 center, 1 top, 2
     * bottom, 4 left, 8 right. The line's start..end must overlap the node's span across the line,
     * and the compared coordinate must lie within maxDistance. The weight is (maxDistance −
     * distance) × getWeight(), so closer lines rank higher, and the value is the mouse coordinate
     * plus the gap. Example: maxDistance 5, type 1 line at y 100, node top at 97: weight 2 ×
     * getWeight(), value mouse y + 3.
     */
    private void addFixedSnapTargets(SB snapLine, Rectangle2D nodeRectangle, y.I.O q, double minX, double minY, double maxX, double maxY, double maxDistance, List activeCrosses) {
        boolean b = LA.ĵ;
        double diff;
        double distance;
        PA cl;
        switch (snapLine.getType()) {
            case 16:
                // center of the node
                if (snapLine.getOrientation() == 1) {
                    if (!(minY < snapLine.getEnd()) || !(maxY > snapLine.getStart())) {
                        return;
                    }
                    diff = snapLine.getPosition().ā - (minX + maxX) * 0.5;
                    distance = Math.abs(diff);
                    if (distance < maxDistance) {
                        distance = maxDistance - distance;
                        // Lines that implement hA give a painter built for the real node
                        // rectangle; any other line is passed on itself.
                        cl = snapLine instanceof hA ? ((hA) snapLine).ā(nodeRectangle) : snapLine;
                        activeCrosses.add(UB.ā(distance * snapLine.getWeight(), cl, true, q.ā + diff, snapLine.getUserObject()));
                    }
                    if (!b) {
                        return;
                    }
                }
                // A horizontal center line compares the node's vertical center and needs the x
                // spans to overlap.
                if (minX < snapLine.getEnd() && maxX > snapLine.getStart()) {
                    diff = snapLine.getPosition().Ą - (minY + maxY) * 0.5;
                    distance = Math.abs(diff);
                    if (distance < maxDistance) {
                        distance = maxDistance - distance;
                        cl = snapLine instanceof hA ? ((hA) snapLine).ā(nodeRectangle) : snapLine;
                        activeCrosses.add(UB.ā(distance * snapLine.getWeight(), cl, false, q.Ą + diff, snapLine.getUserObject()));
                    }
                }
                return;
            case 1:
                // top of the node
                if (!(minX < snapLine.getEnd()) || !(maxX > snapLine.getStart())) {
                    return;
                }
                diff = snapLine.getPosition().Ą - minY;
                distance = Math.abs(diff);
                if (distance < maxDistance) {
                    distance = maxDistance - distance;
                    cl = snapLine instanceof hA ? ((hA) snapLine).ā(nodeRectangle) : snapLine;
                    activeCrosses.add(UB.ā(distance * snapLine.getWeight(), cl, false, q.Ą + diff, snapLine.getUserObject()));
                }
                if (!b) {
                    return;
                }
            case 8:
                // right of the node
                if (!(minY < snapLine.getEnd()) || !(maxY > snapLine.getStart())) {
                    return;
                }
                diff = snapLine.getPosition().ā - maxX;
                distance = Math.abs(diff);
                if (distance < maxDistance) {
                    distance = maxDistance - distance;
                    cl = snapLine instanceof hA ? ((hA) snapLine).ā(nodeRectangle) : snapLine;
                    activeCrosses.add(UB.ā(distance * snapLine.getWeight(), cl, true, q.ā + diff, snapLine.getUserObject()));
                }
                if (!b) {
                    return;
                }
            case 2:
                // bottom of the node
                if (!(minX < snapLine.getEnd()) || !(maxX > snapLine.getStart())) {
                    return;
                }
                diff = snapLine.getPosition().Ą - maxY;
                distance = Math.abs(diff);
                if (distance < maxDistance) {
                    distance = maxDistance - distance;
                    cl = snapLine instanceof hA ? ((hA) snapLine).ā(nodeRectangle) : snapLine;
                    activeCrosses.add(UB.ā(distance * snapLine.getWeight(), cl, false, q.Ą + diff, snapLine.getUserObject()));
                }
                if (!b) {
                    return;
                }
            case 4:
                // left of the node
                if (minY < snapLine.getEnd() && maxY > snapLine.getStart()) {
                    diff = snapLine.getPosition().ā - minX;
                    distance = Math.abs(diff);
                    if (distance < maxDistance) {
                        distance = maxDistance - distance;
                        cl = snapLine instanceof hA ? ((hA) snapLine).ā(nodeRectangle) : snapLine;
                        activeCrosses.add(UB.ā(distance * snapLine.getWeight(), cl, true, q.ā + diff, snapLine.getUserObject()));
                    }
                }
                return;
            default:
                // Types other than 1, 2, 4, 8 and 16 add nothing.
                return;
        }
    }

    /**
     * snapTo gets the start location and adds dx or dy itself, so its value is the current mouse
     * coordinate plus the gap.
     */
    private void addSegmentSnap(M segmentPair, double dx, double dy, double scale, List activeCrosses, SB segmentCandidate) {
        UB cl = segmentPair.snapTo(segmentCandidate, getLocation(), dx, dy, scale);
        // UB.ć is what snapTo returns when nothing matches; only other results are kept.
        if (cl != UB.ć) {
            activeCrosses.add(cl);
        }
    }

    /**
     * Finds the candidates on both sides of the mouse coordinate: lower from a probe with that
     * value, upper its successor, or the first entry when lower is null. The nearer one within
     * maxDistance wins, ties going to lower; then every candidate with exactly the winning value
     * is added, so several anchors lining up at once all show. Example: origin 100, candidates 97
     * and 102, maxDistance 5: 102 wins and 97 is not added.
     */
    private void addSweepSnaps(double maxDistance, y.E.e sortedCandidates, double origin, List activeCrosses, boolean isVertical) {
        boolean b = LA.ĵ;
        if (sortedCandidates.getSize() == 0) {
            return;
        }
        y.E.e.A_2 lower = sortedCandidates.Ą(new SnapCandidate(origin, null, null));
        y.E.e.A_2 upper = lower != null ? lower.getNext() : sortedCandidates.getFirst();

        // A missing side counts as infinitely far and so can never be chosen.
        double lowerDistance = lower != null ? ((SnapCandidate) lower.getElement()).value : java.lang.Double.POSITIVE_INFINITY;
        double upperDistance = upper != null ? ((SnapCandidate) upper.getElement()).value : java.lang.Double.POSITIVE_INFINITY;
        lowerDistance -= origin;
        upperDistance -= origin;
        // select the closest candidate within the snap distance
        SnapCandidate selected = null;
        if (Math.abs(lowerDistance) < maxDistance) {
            if (Math.abs(upperDistance) < Math.abs(lowerDistance)) {
                selected = (SnapCandidate) upper.getElement();
            } else {
                selected = (SnapCandidate) lower.getElement();
            }
        } else if (Math.abs(upperDistance) < maxDistance) {
            selected = (SnapCandidate) upper.getElement();
        }
        if (selected != null) {
            // add all candidates with the same value
            while (upper != null && ((SnapCandidate) upper.getElement()).value == selected.value) {
                activeCrosses.add(((SnapCandidate) upper.getElement()).createLine(isVertical));
                upper = upper.getNext();
            }
            while (lower != null && ((SnapCandidate) lower.getElement()).value == selected.value) {
                activeCrosses.add(((SnapCandidate) lower.getElement()).createLine(isVertical));
                lower = lower.getPrevious();
                if (b) {
                    return;
                }
            }
        }
    }

    /**
     * Called by addNodeLines for each visible node of snapNodes; fixedSegmentSnapLines becomes the
     * extraLines of addNodeSnapLines, so extra-offset and center lines also attract segments and
     * single bends.
     */
    protected void addSnapLines(y.A.V activeNode, Collection fixedNodeSnapLines, Collection fixedSegmentSnapLines) {
        LA movingNode = getView().getGraph().Ģ(activeNode);
        if (isRealizerVisible(movingNode)) {
            addNodeSnapLines(activeNode, movingNode, fixedNodeSnapLines, fixedSegmentSnapLines);
        }
    }

    /**
     * Snap line that is painted as a connection between its anchor and the center of
     * the moving node.
     */
    private static class CrossLine extends SB implements hA {
        CrossLine(byte orientation, byte type, y.I.O viewPos, double start, double end, Object userObject, double speed) {
            super(orientation, type, viewPos, start, end, userObject, speed);
        }

        CrossLine(byte orientation, byte type, y.I.O viewPos, Object userObject, double speed) {
            super(orientation, type, viewPos, userObject, speed);
        }

        /**
         * The painter reads nodeRect each time it paints, so with a RealizerRect it uses the
         * realizer's bounds at that time.
         */
        public PA ā(final Rectangle2D nodeRect) {
            return new PA() {
                public void paint(Graphics2D gr) {
                    CrossLine.this.Ă(gr, nodeRect);
                }

                public Rectangle getBounds() {
                    return CrossLine.this.ă(nodeRect);
                }
            };
        }

        /**
         * Types 1 and 2 run along x to the node's center x, 4 and 8 along y to its center y, and
         * other types follow the orientation. Growing by 22 covers the 20 units Ă draws beyond
         * both points plus the end marks.
         */
        protected Rectangle ă(Rectangle2D nodeRect) {
            double startX = getPosition().ā, endX = startX, startY = getPosition().Ą, endY = startY;
            switch (getType()) {
                case 1:
                case 2:
                    endX = nodeRect.getCenterX();
                    break;
                case 4:
                case 8:
                    endY = nodeRect.getCenterY();
                    break;
                default:
                    if (getOrientation() == 0) {
                        endX = nodeRect.getCenterX();
                    } else {
                        endY = nodeRect.getCenterY();
                    }
            }

            Rectangle rect = new Rectangle((int) startX, (int) startY, 0, 0);
            rect.add(endX, endY);
            rect.grow(22, 22);
            return rect;
        }

        /**
         * Draws one line from the anchor toward the node center, extended by 20 beyond both, then
         * marks both points with the inherited ā.
         */
        protected void Ă(Graphics2D gr, Rectangle2D nodeRect) {
            double startX = getPosition().ā, endX = startX, startY = getPosition().Ą, endY = startY;
            boolean isHor;

            switch (getType()) {
                case 1:
                case 2:
                    endX = nodeRect.getCenterX();
                    isHor = true;
                    break;
                case 4:
                case 8:
                    endY = nodeRect.getCenterY();
                    isHor = false;
                    break;
                default:
                    if (getOrientation() == 0) {
                        endX = nodeRect.getCenterX();
                        isHor = true;
                    } else {
                        endY = nodeRect.getCenterY();
                        isHor = false;
                    }
            }
            if (isHor) {
                gr.draw(new Line2D.Double(Math.min(startX, endX) - 20, startY, Math.max(startX, endX) + 20, endY));
            } else {
                gr.draw(new Line2D.Double(startX, Math.min(startY, endY) - 20, endX, Math.max(startY, endY) + 20));
            }
            ā(gr, startX, startY);
            ā(gr, endX, endY);
        }
    }

    /**
     * Offset line whose painter shows the gap: the line sits offset away from the side it was
     * built from, so pos minus or plus offset is that side. Type 1 draws an arrow from the line
     * back to that side at the middle of where the line's span meets the node, plus a connector
     * along the side from the anchor; types 2, 4 and 8 do the same in their directions.
     */
    private static class OffsetCrossLine extends CrossLine {
        private final double offset;

        OffsetCrossLine(byte orientation, byte type, y.I.O viewPos,
                        double start, double end, Object userObject, double speed, double offset) {
            super(orientation, type, viewPos, start, end, userObject, speed);
            this.offset = offset;
        }

        /**
         * The bounds grow by the offset so the arrow, which reaches offset past the line, stays
         * inside.
         */
        protected Rectangle ă(Rectangle2D nodeRect) {
            Rectangle result = super.ă(nodeRect);
            result.grow((int) offset, (int) offset);
            return result;
        }

        protected void Ă(Graphics2D gr, Rectangle2D nodeRect) {
            boolean b = LA.ĵ;
            y.I.O pos = getPosition();
            double start;
            double end;
            switch (getType()) {
                case 1:
                    start = Math.max(getStart(), nodeRect.getX());
                    end = Math.min(getEnd(), nodeRect.getX() + nodeRect.getWidth());
                    PortDecorator.drawArrow(gr, (start + end) * 0.5, pos.Ą, (start + end) * 0.5, pos.Ą - offset);
                    gr.draw(new Line2D.Double(pos.ā, pos.Ą - offset, (start + end) * 0.5, pos.Ą - offset));
                    if (!b) {
                        return;
                    }
                case 2:
                    start = Math.max(getStart(), nodeRect.getX());
                    end = Math.min(getEnd(), nodeRect.getX() + nodeRect.getWidth());
                    PortDecorator.drawArrow(gr, (start + end) * 0.5, pos.Ą, (start + end) * 0.5, pos.Ą + offset);
                    gr.draw(new Line2D.Double(pos.ā, pos.Ą + offset, (start + end) * 0.5, pos.Ą + offset));
                    if (!b) {
                        return;
                    }
                case 4:
                    start = Math.max(getStart(), nodeRect.getY());
                    end = Math.min(getEnd(), nodeRect.getY() + nodeRect.getHeight());
                    PortDecorator.drawArrow(gr, pos.ā, (start + end) * 0.5, pos.ā - offset, (start + end) * 0.5);
                    gr.draw(new Line2D.Double(pos.ā - offset, pos.Ą, pos.ā - offset, (start + end) * 0.5));
                    if (!b) {
                        return;
                    }
                case 8:
                    start = Math.max(getStart(), nodeRect.getY());
                    end = Math.min(getEnd(), nodeRect.getY() + nodeRect.getHeight());
                    PortDecorator.drawArrow(gr, pos.ā, (start + end) * 0.5, pos.ā + offset, (start + end) * 0.5);
                    gr.draw(new Line2D.Double(pos.ā + offset, pos.Ą, pos.ā + offset, (start + end) * 0.5));
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Point of a moving object with per-axis flags: bit 1 lets xAt add dx and bit 2 lets yAt add
     * dy. ā() and Ă() are true when the x or y bit is clear, that is when the axis is fixed;
     * isMovingBoth needs both bits. Flags 3 follow the mouse and flags 0 stay put.
     */
    public abstract static class B_2 {
        final byte flags;
        final y.I.O point;

        protected B_2(y.I.O point, byte flags) {
            this.point = point;
            this.flags = flags;
        }

        /**
         * Returns the stored point itself, so changing it changes the anchor's start.
         */
        public final y.I.O getLocation() {
            return point;
        }

        public final boolean isMovingBoth() {
            return (flags & 3) == 3;
        }

        public final boolean Ă() {
            return (flags & 2) == 0;
        }

        public final boolean ā() {
            return (flags & 1) == 0;
        }

        /**
         * Position after a delta, keeping the start coordinate on fixed axes. Example: point
         * (10,20), flags 1 and delta (5,5) give (15,20).
         */
        final y.I.O offsetPoint(double dx, double dy) {
            return new y.I.O(xAt(dx), yAt(dy));
        }

        final double xAt(double dx) {
            if ((flags & 1) == 0) {
                return point.ā;
            } else {
                return point.ā + dx;
            }
        }

        final double yAt(double dy) {
            if ((flags & 2) == 0) {
                return point.Ą;
            } else {
                return point.Ą + dy;
            }
        }

        /**
         * Writes the shifted position into the model object.
         */
        public abstract void move(double dx, double dy);
    }

    /**
     * Anchor for a bend; move sets the bend to the start point plus the delta along its moving
     * axes.
     */
    public static final class J extends B_2 {
        private QB bend;

        public J(QB bend, y.I.O point, byte flags) {
            super(point, flags);
            this.bend = bend;
        }

        public QB getBend() {
            return bend;
        }

        public void move(double dx, double dy) {
            bend.setLocation(xAt(dx), yAt(dy));
        }
    }

    /**
     * Anchor for an edge port; move stores the shifted point as offsets from the center of the
     * node realizer at that port's end.
     */
    public static class D_2 extends B_2 {
        private Port port;

        public D_2(Port port, y.I.O point, byte flags) {
            super(point, flags);
            this.port = port;
        }

        public Port getPort() {
            return port;
        }

        public void move(double dx, double dy) {
            y_2 edgeRealizer = port.getOwner();
            LA nodeRealizer;
            if (edgeRealizer.getSourcePort() == port) {
                nodeRealizer = edgeRealizer.getSourceRealizer();
                if (LA.ĵ) {
                    nodeRealizer = edgeRealizer.getTargetRealizer();
                }
            } else {
                nodeRealizer = edgeRealizer.getTargetRealizer();
            }
            // The center is read when move runs, so the offsets are relative to where the node is
            // at that moment.
            double cx = nodeRealizer.getCenterX();
            double cy = nodeRealizer.getCenterY();
            port.setOffsets(xAt(dx) - cx, yAt(dy) - cy);
        }
    }

    /**
     * Bracket one gap width beyond a node, which also carries third, the far side of that node.
     * Its painter draws lines at first, second, third and the moving node's side, with two arrows:
     * one across the gap between the nodes and one from third to the moving side. Example: gap
     * 100..140, n2 ending at 200, moving left side at 240: both arrows span 40.
     */
    private static class BracketLine extends FixedSpanLine {
        private final double third;

        public BracketLine(byte orientation, byte subType, y.I.O viewPos, double start, double end, Object userObject, double speed, double first, double second, double third) {
            super(orientation, subType, viewPos, start, end, userObject, speed, first, second);
            this.third = third;
        }

        public PA ā(final Rectangle2D nodeRect) {
            return new PA() {
                public void paint(Graphics2D gr) {
                    BracketLine.this.ā(gr, nodeRect);
                }

                public Rectangle getBounds() {
                    return BracketLine.this.Ă(nodeRect);
                }
            };
        }

        /**
         * Bounds cover the four levels across and, along the line, from 8 before the smaller of
         * node and line start to the larger of node and anchor, grown by 20.
         */
        public Rectangle Ă(Rectangle2D nodeRect) {
            if (getOrientation() == 0) {
                double startX = Math.min(nodeRect.getX(), getStart()) - 8;
                double endX = Math.max(nodeRect.getX(), getPosition().ā);

                double barY;
                if (getType() == 1) {
                    barY = nodeRect.getY();
                } else {
                    barY = nodeRect.getY() + nodeRect.getHeight();
                }
                Rectangle2D.Double r = new Rectangle2D.Double(Math.min(startX, endX),
                        Math.min(Math.min(third, barY),
                                Math.min(first, second)),
                        Math.abs(endX - startX),
                        0);
                r.height = Math.max(Math.max(third, barY),
                        Math.max(first, second)) - r.y;

                Rectangle rect = r.getBounds();
                rect.grow(20, 20);
                return rect;
            } else {
                double barX;
                if (getType() == 4) {
                    barX = nodeRect.getX();
                } else {
                    barX = nodeRect.getX() + nodeRect.getWidth();
                }
                double startY = Math.min(nodeRect.getY(), getStart()) - 8;
                double endY = Math.max(nodeRect.getY(), getPosition().Ą);
                Rectangle2D.Double r = new Rectangle2D.Double(Math.min(Math.min(third, barX),
                        Math.min(first, second)),
                        Math.min(startY, endY),
                        0, Math.abs(endY - startY));
                r.width = Math.max(Math.max(third, barX),
                        Math.max(first, second)) - r.x;

                Rectangle rect = r.getBounds();
                rect.grow(20, 20);
                return rect;
            }
        }

        /**
         * Orientation 0 draws horizontal lines at the y levels; the other orientation draws the
         * same at x levels with the axes swapped.
         */
        public void ā(Graphics2D gr, Rectangle2D nodeRect) {
            boolean b = LA.ĵ;
            double startX, endX;
            double bar1;

            if (getOrientation() == 0) {
                startX = Math.min(nodeRect.getX(), getStart()) - 8;
                endX = Math.max(nodeRect.getX(), getPosition().ā);

                if (getType() == 1) {
                    bar1 = nodeRect.getY();
                } else {
                    bar1 = nodeRect.getY() + nodeRect.getHeight();
                }

                if (b) {
                    if (getType() == 4) {
                        bar1 = nodeRect.getX();
                    } else {
                        bar1 = nodeRect.getX() + nodeRect.getWidth();
                    }
                    startX = Math.min(nodeRect.getY(), getStart()) - 8;
                    endX = Math.max(nodeRect.getY(), getPosition().Ą);
                }
            } else {
                if (getType() == 4) {
                    bar1 = nodeRect.getX();
                } else {
                    bar1 = nodeRect.getX() + nodeRect.getWidth();
                }
                startX = Math.min(nodeRect.getY(), getStart()) - 8;
                endX = Math.max(nodeRect.getY(), getPosition().Ą);
            }

            if (getOrientation() == 0) {
                gr.draw(new Line2D.Double(startX, first, endX, first));
                gr.draw(new Line2D.Double(startX, second, endX, second));
                gr.draw(new Line2D.Double(startX, third, endX, third));
                gr.draw(new Line2D.Double(startX, bar1, endX, bar1));
                PortDecorator.drawArrow(gr, startX, first, startX, second);
                PortDecorator.drawArrow(gr, startX, third, startX, bar1);
                if (!b) {
                    return;
                }
            }
            gr.draw(new Line2D.Double(first, startX, first, endX));
            gr.draw(new Line2D.Double(second, startX, second, endX));
            gr.draw(new Line2D.Double(third, startX, third, endX));
            gr.draw(new Line2D.Double(bar1, startX, bar1, endX));
            PortDecorator.drawArrow(gr, first, startX, second, startX);
            PortDecorator.drawArrow(gr, third, startX, bar1, startX);
        }
    }

    /**
     * Line centered in the gap between two nodes that keeps the gap's sides as first and second.
     * Its painter draws them and both sides of the moving node, with arrows from each gap side to
     * the facing side of the moving node, showing the two equal spaces.
     */
    private static class FixedSpanLine extends SB implements hA {
        protected final double first;
        protected final double second;

        public FixedSpanLine(byte orientation, byte subType, y.I.O viewPos, double start, double end, Object userObject, double speed, double first, double second) {
            super(orientation, subType, viewPos, start, end, userObject, speed);
            this.first = first;
            this.second = second;
        }

        public PA ā(final Rectangle2D nodeRect) {
            return new PA() {
                public void paint(Graphics2D gr) {
                    FixedSpanLine.this.ā(gr, nodeRect);
                }

                public Rectangle getBounds() {
                    return FixedSpanLine.this.Ă(nodeRect);
                }
            };
        }

        public Rectangle Ă(Rectangle2D nodeRect) {
            boolean b = LA.ĵ;
            double startX;
            double endX;
            double bar1;
            double bar2;
            if (getOrientation() == 0) {
                // Which side of the anchor the node center lies on decides whether the drawn span
                // starts 8 before the node's low side or 8 past its high side.
                if (nodeRect.getCenterX() < getPosition().ā) {
                    startX = Math.min(nodeRect.getX(), getStart()) - 8;
                    endX = Math.max(nodeRect.getX(), getPosition().ā);
                    if (b) {
                        endX = Math.min(nodeRect.getX() + nodeRect.getWidth(), getPosition().ā);
                        startX = Math.max(nodeRect.getX() + nodeRect.getWidth(), getEnd()) + 8;
                    }
                } else {
                    endX = Math.min(nodeRect.getX() + nodeRect.getWidth(), getPosition().ā);
                    startX = Math.max(nodeRect.getX() + nodeRect.getWidth(), getEnd()) + 8;
                }

                bar1 = nodeRect.getY();
                bar2 = bar1 + nodeRect.getHeight();

                Rectangle2D.Double r = new Rectangle2D.Double(Math.min(startX, endX),
                        Math.min(Math.min(bar1, bar2),
                                Math.min(first, second)),
                        Math.abs(endX - startX),
                        0);
                r.height = Math.max(Math.max(bar1, bar2),
                        Math.max(first, second)) - r.y;

                Rectangle rect = r.getBounds();
                rect.grow(20, 20);
                return rect;
            } else {
                // horizontal
                bar1 = nodeRect.getX();
                bar2 = nodeRect.getX() + nodeRect.getWidth();
                if (nodeRect.getCenterY() < getPosition().Ą) {
                    startX = Math.min(nodeRect.getY(), getStart()) - 8;
                    endX = Math.max(nodeRect.getY(), getPosition().Ą);
                    if (b) {
                        endX = Math.min(nodeRect.getY() + nodeRect.getHeight(), getPosition().Ą);
                        startX = Math.max(nodeRect.getY() + nodeRect.getHeight(), getEnd()) + 8;
                    }
                } else {
                    endX = Math.min(nodeRect.getY() + nodeRect.getHeight(), getPosition().Ą);
                    startX = Math.max(nodeRect.getY() + nodeRect.getHeight(), getEnd()) + 8;
                }

                Rectangle2D.Double r = new Rectangle2D.Double(Math.min(Math.min(bar1, bar2),
                        Math.min(first, second)),
                        Math.min(startX, endX),
                        0, Math.abs(endX - startX));
                r.width = Math.max(Math.max(bar1, bar2),
                        Math.max(first, second)) - r.x;

                Rectangle rect = r.getBounds();
                rect.grow(20, 20);
                return rect;
            }
        }

        public void ā(Graphics2D gr, Rectangle2D nodeRect) {
            boolean b = LA.ĵ;
            double startX;
            double endX;
            double bar1;
            double bar2;
            if (getOrientation() == 0) {
                if (nodeRect.getCenterX() < getPosition().ā) {
                    startX = Math.min(nodeRect.getX(), getStart()) - 8;
                    endX = Math.max(nodeRect.getX(), getPosition().ā);
                    if (b) {
                        endX = Math.min(nodeRect.getX() + nodeRect.getWidth(), getPosition().ā);
                        startX = Math.max(nodeRect.getX() + nodeRect.getWidth(), getEnd()) + 8;
                    }
                } else {
                    endX = Math.min(nodeRect.getX() + nodeRect.getWidth(), getPosition().ā);
                    startX = Math.max(nodeRect.getX() + nodeRect.getWidth(), getEnd()) + 8;
                }

                bar1 = nodeRect.getY();
                bar2 = bar1 + nodeRect.getHeight();
            } else {
                // horizontal
                bar1 = nodeRect.getX();
                bar2 = nodeRect.getX() + nodeRect.getWidth();

                if (nodeRect.getCenterY() < getPosition().Ą) {
                    startX = Math.min(nodeRect.getY(), getStart()) - 8;
                    endX = Math.max(nodeRect.getY(), getPosition().Ą);
                    if (b) {
                        endX = Math.min(nodeRect.getY() + nodeRect.getHeight(), getPosition().Ą);
                        startX = Math.max(nodeRect.getY() + nodeRect.getHeight(), getEnd()) + 8;
                    }
                } else {
                    endX = Math.min(nodeRect.getY() + nodeRect.getHeight(), getPosition().Ą);
                    startX = Math.max(nodeRect.getY() + nodeRect.getHeight(), getEnd()) + 8;
                }
            }
            if (getOrientation() == 0) {
                gr.draw(new Line2D.Double(startX, first, endX, first));
                gr.draw(new Line2D.Double(startX, second, endX, second));
                gr.draw(new Line2D.Double(startX, bar1, endX, bar1));
                gr.draw(new Line2D.Double(startX, bar2, endX, bar2));
                PortDecorator.drawArrow(gr, startX, first, startX, bar1);
                PortDecorator.drawArrow(gr, startX, bar2, startX, second);
                if (!b) {
                    return;
                }
            }
            gr.draw(new Line2D.Double(first, startX, first, endX));
            gr.draw(new Line2D.Double(second, startX, second, endX));
            gr.draw(new Line2D.Double(bar1, startX, bar1, endX));
            gr.draw(new Line2D.Double(bar2, startX, bar2, endX));
            PortDecorator.drawArrow(gr, first, startX, bar1, startX);
            PortDecorator.drawArrow(gr, second, startX, bar2, startX);
        }
    }

    /**
     * Rectangle2D whose x, y, width and height are read from the realizer on every call, so
     * painters built during snap use the realizer's bounds at paint time. It answers null for
     * intersections and unions and 0 for outcode, ignores setRect and is never empty.
     */
    static final class RealizerRect extends Rectangle2D {
        private final LA realizer;

        protected RealizerRect(LA realizer) {
            this.realizer = realizer;
        }

        public Rectangle2D createIntersection(Rectangle2D r) {
            return null;
        }

        public Rectangle2D createUnion(Rectangle2D r) {
            return null;
        }

        public int outcode(double px, double py) {
            return 0;
        }

        public void setRect(double px, double py, double w, double h) {
        }

        public double getHeight() {
            return realizer.getHeight();
        }

        public double getWidth() {
            return realizer.getWidth();
        }

        public double getX() {
            return realizer.getX();
        }

        public double getY() {
            return realizer.getY();
        }

        public boolean isEmpty() {
            return false;
        }
    }

    /**
     * Two anchors forming an axis-parallel segment. The constructor sets vertical and valid by the
     * same test as createSegmentPair; an invalid pair keeps vertical true, and snapTo never
     * matches it.
     */
    public static final class M {
        final boolean vertical;
        private final B_2 first;
        private final B_2 second;
        private final boolean valid;

        public B_2 getSecond() {
            return second;
        }

        public B_2 getFirst() {
            return first;
        }

        /**
         * Moves both ends by the same delta, each through its own flags.
         */
        void ā(double dx, double dy) {
            first.move(dx, dy);
            second.move(dx, dy);
        }

        public M(B_2 first, B_2 second) {
            double dx = first.getLocation().ā - second.getLocation().ā;
            double dy = first.getLocation().Ą - second.getLocation().Ą;
            if (dx == 0 && (dy != 0 || first.Ă() != second.Ă())) {
                vertical = true;
                valid = true;
            } else if (dy == 0 && (dx != 0 || first.ā() != second.ā())) {
                vertical = false;
                valid = true;
            } else {
                valid = false;
                vertical = true;
            }
            this.first = first;
            this.second = second;
        }

        /**
         * Matches a valid pair against a line of the same orientation. With the anchors shifted by
         * the delta, the line must be within maxDistance across the segment and its start..end
         * must overlap the segment's span; the result then moves the mouse by that gap with half
         * the line's weight. Example: vertical segment at x 98 after the shift, line at x 100,
         * maxDistance 5: d is 2, and with y 10..60 overlapping the line's range the value is the
         * mouse x plus 2.
         */
        UB snapTo(final SB segmentCandidate, y.I.O mouseCoordinates, double dx, double dy, double maxDistance) {
            if (!valid) {
                return UB.ć;
            }
            boolean candidateVertical = segmentCandidate.getOrientation() == 1;
            if (vertical == candidateVertical) {
                double d, min, max;
                y.I.O anchor = segmentCandidate.getPosition();
                if (vertical) {
                    // collinear already?
                    d = anchor.ā - first.xAt(dx);
                    if (Math.abs(d) < maxDistance) {
                        min = Math.min(first.yAt(dy), second.yAt(dy));
                        max = Math.max(first.yAt(dy), second.yAt(dy));
                        if (min < segmentCandidate.getEnd() && max > segmentCandidate.getStart()) {
                            if (segmentCandidate instanceof hA) {
                                // This painter is built later from the mouse position at that
                                // time, so it shows the segment where it ends up.
                                return new UB.A_2(0.5 * segmentCandidate.getWeight(), null, true, mouseCoordinates.ā + dx + d, segmentCandidate.getUserObject()) {
                                    public PA ā(PortDecorator ctx, y.I.O mouse) {
                                        double adx = mouse.ā - ctx.getLocation().ā;
                                        double ady = mouse.Ą - ctx.getLocation().Ą;
                                        double minY = Math.min(M.this.first.yAt(ady), M.this.second.yAt(ady));
                                        double maxY = Math.max(M.this.first.yAt(ady), M.this.second.yAt(ady));
                                        double segmentX = M.this.first.xAt(adx);
                                        return ((hA) segmentCandidate).ā(new Rectangle2D.Double(segmentX, minY, 0, maxY - minY));
                                    }
                                };
                            }
                            return UB.ā(0.5 * segmentCandidate.getWeight(), segmentCandidate, true, mouseCoordinates.ā + dx + d, segmentCandidate.getUserObject());
                        }
                    }
                    if (!LA.ĵ) {
                        return UB.ć;
                    }
                }
                // now check the ys: collinear?
                d = anchor.Ą - first.yAt(dy);
                if (Math.abs(d) < maxDistance) {
                    min = Math.min(first.xAt(dx), second.xAt(dx));
                    max = Math.max(first.xAt(dx), second.xAt(dx));
                    if (min < segmentCandidate.getEnd() && max > segmentCandidate.getStart()) {
                        if (segmentCandidate instanceof hA) {
                            return new UB.A_2(0.5 * segmentCandidate.getWeight(), null, false, mouseCoordinates.Ą + dy + d, segmentCandidate.getUserObject()) {
                                public PA ā(PortDecorator ctx, y.I.O mouse) {
                                    double adx = mouse.ā - ctx.getLocation().ā;
                                    double ady = mouse.Ą - ctx.getLocation().Ą;
                                    double minX = Math.min(M.this.first.xAt(adx), M.this.second.xAt(adx));
                                    double maxX = Math.max(M.this.first.xAt(adx), M.this.second.xAt(adx));
                                    double segmentY = M.this.first.yAt(ady);
                                    return ((hA) segmentCandidate).ā(new Rectangle2D.Double(minX, segmentY, maxX - minX, 0));
                                }
                            };
                        }

                        return UB.ā(0.5 * segmentCandidate.getWeight(), segmentCandidate, false, mouseCoordinates.Ą + dy + d, segmentCandidate.getUserObject());
                    }
                }
            }
            return UB.ć;
        }
    }

    /**
     * Plus sign of half size 3 marking a point; the bounds round outward to whole pixels. Example:
     * center x 10.5 gives columns 7 to 14.
     */
    private static class Cross implements PA {
        private static final int HALF_SIZE = 3;
        final double posX;
        final double posY;

        Cross(double posX, double posY) {
            this.posX = posX;
            this.posY = posY;
        }

        public void paint(Graphics2D gr) {
            Line2D.Double line = new Line2D.Double(posX - HALF_SIZE, posY, posX + HALF_SIZE, posY);
            gr.draw(line);
            line.setLine(posX, posY - HALF_SIZE, posX, posY + HALF_SIZE);
            gr.draw(line);
        }

        public Rectangle getBounds() {
            int minX = (int) Math.floor(posX - HALF_SIZE);
            int maxX = (int) Math.ceil(posX + HALF_SIZE);
            int minY = (int) Math.floor(posY - HALF_SIZE);
            int maxY = (int) Math.ceil(posY + HALF_SIZE);
            return new Rectangle(minX, minY, maxX - minX, maxY - minY);
        }
    }

    /**
     * Grid target for MultiMove: a start point, a fixed flag per axis, and a size used only by the
     * painter.
     */
    private static class SnapTarget {
        private boolean fixedX;
        private boolean fixedY;
        private y.I.O point;
        private double width;
        private double height;

        public SnapTarget(y.I.O point, boolean fixedX, boolean fixedY, double width, double height) {
            this.point = point;
            this.fixedX = fixedX;
            this.fixedY = fixedY;
            this.width = width;
            this.height = height;
        }

        public SnapTarget(y.I.O point, double width, double height) {
            this(point, false, false, width, height);
        }

        public boolean isFixedY() {
            return fixedY;
        }

        public boolean isFixedX() {
            return fixedX;
        }

        public double getWidth() {
            return width;
        }

        public double getHeight() {
            return height;
        }

        public y.I.O offsetPoint(double dx, double dy) {
            return new y.I.O(xAt(dx), yAt(dy));
        }

        /**
         * Returns the offsets between the position of this target shifted by (dx, dy)
         * and the nearest grid point. Offsets along fixed axes that are not zero are
         * reported as {@link java.lang.Double#MAX_VALUE}.
         *
         * @param gridSize the grid size to which this target should snap
         * @param dx the intended x-movement
         * @param dy the intended y-movement
         * @return the offsets to the nearest grid point
         */
        public y.I.H gridOffsets(double gridSize, double dx, double dy) {
            double offsetX = gridOffset(xAt(dx), gridSize);
            // A fixed axis cannot move onto the grid, so an off-grid offset there becomes
            // MAX_VALUE and never counts as close; a fixed axis already on the grid reports 0.
            if (isFixedX() && Math.abs(offsetX) > 0) {
                offsetX = java.lang.Double.MAX_VALUE;
            }

            double offsetY = gridOffset(yAt(dy), gridSize);
            if (isFixedY() && Math.abs(offsetY) > 0) {
                offsetY = java.lang.Double.MAX_VALUE;
            }
            return new y.I.H(offsetX, offsetY);
        }

        /**
         * Zero only when the shifted target lies on grid lines on both axes, which is how
         * MultiMove picks the targets to paint.
         */
        public double maxDistance(double gridSize, double dx, double dy) {
            y.I.H off = gridOffsets(gridSize, dx, dy);
            return Math.max(Math.abs(off.ā()), Math.abs(off.Ă()));
        }

        /**
         * Uses the nearer axis, so a target close to the grid on one axis ranks high even when the
         * other axis is far off.
         */
        public double minDistance(double gridSize, double dx, double dy) {
            y.I.H off = gridOffsets(gridSize, dx, dy);
            return Math.min(Math.abs(off.ā()), Math.abs(off.Ă()));
        }

        public final double xAt(double dx) {
            if (isFixedX()) {
                return point.ā;
            } else {
                return point.ā + dx;
            }
        }

        public final double yAt(double dy) {
            if (isFixedY()) {
                return point.Ą;
            } else {
                return point.Ą + dy;
            }
        }

        /**
         * Signed distance to the nearest multiple of gridSize, with halves rounding up. Example:
         * grid 10 and value 23 give 20 − 23 = −3; value 25 gives 30 − 25 = 5.
         */
        private static double gridOffset(double value, double gridSize) {
            return Math.floor(value / gridSize + 0.5) * gridSize - value;
        }
    }

    /**
     * Helper class that sweeps over the nodes along one axis.
     */
    abstract static class Sweeper {

        /**
         * Sweeps over the given nodes and reports pairs of nodes that face each other
         * along the sweep axis.
         *
         * @param horizontal whether to sweep along the x-axis
         */
        public void sweep(y.G.mA nodeLayout, Collection nodes, Rectangle2D visibleRect, boolean horizontal) {
            // Sweeps the start and end of each node along the axis, with ends first on ties. A
            // sorted structure across the axis records, for each cross interval, the node whose
            // end was passed last there; each start event reports those nodes for every interval
            // its cross range meets, with the part of the range they share.
            boolean b = LA.ĵ;
            List nodeMinsMaxs = new ArrayList(nodes.size() * 2);
            for (Iterator it = nodes.iterator(); it.hasNext();) {
                y.A.V node = (y.A.V) it.next();
                y.G.GA mover = nodeLayout.ć((Object) node);
                if (b) {
                    break;
                }
                // A null visibleRect keeps every node; otherwise nodes that do not intersect it
                // are left out.
                if (visibleRect != null && !visibleRect.intersects(mover.getX(), mover.getY(), mover.getWidth(), mover.getHeight())) {
                    continue;
                }
                double minA, maxA;
                double minB, maxB;
                // A is the coordinate along the sweep and B the one across it.
                if (horizontal) {
                    minA = mover.getX();
                    maxA = minA + mover.getWidth();
                    minB = mover.getY();
                    maxB = minB + mover.getHeight();
                } else {
                    minA = mover.getY();
                    maxA = minA + mover.getHeight();
                    minB = mover.getX();
                    maxB = minB + mover.getWidth();
                }
                nodeMinsMaxs.add(new Event(minA, node, true, minB, maxB));
                nodeMinsMaxs.add(new Event(maxA, node, false, minB, maxB));
            }
            y.E.Z.ā(nodeMinsMaxs, null);
            // entries mark the node that was passed last within each range
            y.E.e activeNodes = new y.E.e();
            // Sentinels at ±MAX_VALUE bound the structure, so every entry a search reaches has a
            // next entry.
            activeNodes.ă(new Entry(-java.lang.Double.MAX_VALUE, null));
            activeNodes.ă(new Entry(java.lang.Double.MAX_VALUE, null));
            for (Iterator nodeIt = nodeMinsMaxs.iterator(); nodeIt.hasNext();) {
                Event event = (Event) nodeIt.next();
                Entry eventEntry = new Entry(event.minB, event.node);
                y.E.e.A_2 startCell = activeNodes.Ą(eventEntry);
                if (event.isStart) {
                    // report all passed nodes within the range of the new node
                    y.E.e.A_2 cell = startCell;
                    while (cell != null) {
                        Entry curEntry = (Entry) cell.getElement();
                        if (!(curEntry.coordinate < event.maxB)) {
                            break;
                        }
                        if (curEntry.node != null) {
                            double lowestEnd = Math.max(event.minB, curEntry.coordinate);
                            double highestStart = Math.min(event.maxB, ((Entry) cell.getNext().getElement()).coordinate);
                            handlePair(event.node, curEntry.node, horizontal, lowestEnd, highestStart);
                        }
                        cell = cell.getNext();
                        if (b) {
                            break;
                        }
                    }
                } else {
                    // the node now covers its range
                    y.E.e.A_2 endCell = activeNodes.Ą(new Entry(event.maxB, event.node));
                    // otherNode, found at maxB, goes into a new entry at maxB, so the range beyond
                    // keeps it.
                    y.A.V otherNode = ((Entry) endCell.getElement()).node;
                    y.E.e.A_2 insertPos = activeNodes.Ă(startCell, eventEntry);
                    // When minB and maxB fall into the same interval, the restoring entry has to
                    // follow the new one.
                    if (startCell == endCell) {
                        endCell = insertPos;
                    }
                    y.E.e.A_2 removePos = activeNodes.Ă(endCell, new Entry(event.maxB, otherNode));
                    if (insertPos.getNext() != removePos) {
                        activeNodes.ā(insertPos.getNext(), removePos.getPrevious());
                    }
                }
            }
        }

        /**
         * Handles a pair of nodes that face each other along the sweep axis.
         *
         * @param d1         the first node
         * @param d2         the second node
         * @param horizontal whether the sweep runs along the x-axis
         * @param minB       the lower bound of the shared range perpendicular to the sweep axis
         * @param maxB       the upper bound of the shared range perpendicular to the sweep axis
         */
        protected abstract void handlePair(y.A.V d1, y.A.V d2, boolean horizontal, double minB, double maxB);

        /**
         * One side of a node along the sweep axis, with the node's range across it.
         */
        private static class Event implements Comparable {
            final double coordinate;
            final y.A.V node;
            final boolean isStart;
            final double minB;
            final double maxB;

            public Event(double coordinate, y.A.V node, boolean isStart, double minB, double maxB) {
                this.coordinate = coordinate;
                this.node = node;
                this.isStart = isStart;
                this.minB = minB;
                this.maxB = maxB;
            }

            public int compareTo(Object o) {
                Event e2 = (Event) o;
                int result = y.E.Z.ā(coordinate, e2.coordinate);
                if (result != 0) {
                    return result;
                }
                // end events come before start events
                if (isStart != e2.isStart) {
                    return isStart ? 1 : -1;
                }
                return 0;
            }
        }

        /**
         * Start of a cross interval and the node last passed over it, or null; compares by
         * coordinate only.
         */
        private static final class Entry implements Comparable {
            final double coordinate;
            final y.A.V node;

            private Entry(double coordinate, y.A.V node) {
                this.coordinate = coordinate;
                this.node = node;
            }

            public int compareTo(Object o1) {
                return y.E.Z.ā(this.coordinate, ((Entry) o1).coordinate);
            }

            public String toString() {
                return "SweepEntry{"
                        + "coordinate=" + coordinate + ", node=" + node + '}';
            }
        }
    }

    /**
     * One end of a fixed line in resolveSweep. key is the line's cross coordinate and limit its
     * anchor along the sweep; the second end points to the first through partner, and the first
     * end's entry holds its tree cell while the line is tracked.
     */
    private static final class SweepEnd extends SweepItem {
        final SB source;
        final double key;
        final double limit;
        final SweepEnd partner;
        y.E.e.A_2 entry;

        public SweepEnd(SB source, double sweepCoordinate, double key, double limit, SweepEnd partner) {
            super(sweepCoordinate);
            this.source = source;
            this.key = key;
            this.limit = limit;
            this.partner = partner;
        }
    }

    /**
     * One side of a node of snapNodes at its sweep position, holding the node's cross range
     * start..end; isStart marks the lower side.
     */
    private static final class SweepBound extends SweepItem {
        final double start;
        final boolean isStart;
        final double end;

        public SweepBound(double sweepCoordinate, double start, double end, boolean isStart) {
            super(sweepCoordinate);
            this.start = start;
            this.end = end;
            this.isStart = isStart;
        }
    }

    /**
     * Items are ordered by position alone.
     */
    private static class SweepItem implements Comparable {
        double position;

        private SweepItem(double position) {
            this.position = position;
        }

        public int compareTo(Object obj) {
            SweepItem other = (SweepItem) obj;
            return y.E.Z.ā(position, other.position);
        }
    }

    /**
     * Mouse coordinate on one axis at which the moving anchor second lines up with the fixed
     * anchor first; ordering by value keeps the trees sorted for addSweepSnaps.
     */
    private static final class SnapCandidate implements Comparable {
        final double value;
        private final B_2 first;
        private final B_2 second;

        public int compareTo(Object o) {
            return y.E.Z.ā(value, ((SnapCandidate) o).value);
        }

        protected SnapCandidate(double value, B_2 first, B_2 second) {
            this.value = value;
            this.first = first;
            this.second = second;
        }

        public PA getPainter() {
            return null;
        }

        /**
         * Entry with weight 0.5 and this value; its painter, built at the mouse position of that
         * moment, draws from first to second with both shifted by the delta.
         */
        public UB createLine(boolean isVertical) {
            return new UB.A_2(0.5, null, isVertical, value, null) {
                public PA ā(PortDecorator ctx, y.I.O mouseCoordinates) {
                    final double dx = mouseCoordinates.ā - ctx.getLocation().ā;
                    final double dy = mouseCoordinates.Ą - ctx.getLocation().Ą;
                    return new PA() {
                        public void paint(Graphics2D gr) {
                            double p2x = SnapCandidate.this.second.xAt(dx);
                            double p2y = SnapCandidate.this.second.yAt(dy);
                            gr.setStroke(vA.ĉ);
                            gr.draw(new Line2D.Double(SnapCandidate.this.first.xAt(dx), SnapCandidate.this.first.yAt(dy), p2x, p2y));
                            gr.setStroke(vA.ċ);
                        }

                        public Rectangle getBounds() {
                            double p2x = SnapCandidate.this.second.xAt(dx);
                            double p2y = SnapCandidate.this.second.yAt(dy);
                            Rectangle2D.Double lineRect = new Rectangle2D.Double(p2x, p2y, 0, 0);
                            lineRect.add(SnapCandidate.this.first.xAt(dx), SnapCandidate.this.first.yAt(dy));
                            Rectangle r = lineRect.getBounds();
                            r.grow(5, 5);
                            return r;
                        }
                    };
                }
            };
        }
    }

    /**
     * Grid snapping for the whole move: every target shifts by the mouse delta from origin, and
     * the snap shifts the mouse so the target closest to the grid lands on it.
     */
    private static class MultiMove extends UB {
        private U view;
        private double radius;
        private y.I.O origin;
        private List targets;
        private List activeTargets;

        public MultiMove(double reliability, U view, double radius, y.I.O origin, List targets) {
            super(reliability);
            // An empty list would leave nothing to snap, so it is rejected.
            if (targets.isEmpty()) {
                throw new IllegalArgumentException("movingObjects is empty.");
            }
            this.view = view;
            this.radius = radius;
            this.origin = origin;
            this.targets = targets;
            this.activeTargets = new ArrayList();
        }

        /**
         * Moves mouseDelta by the best offsets: on both axes when both are within radius / zoom,
         * else only on the axis that is, returning bit 1 for x and 2 for y. Example: radius 10,
         * zoom 2 and offsets (3, 7): only x moves, by 3, and 1 is returned.
         */
        public byte ā(y.I.O startPoint, Point2D.Double mouseDelta, byte flags) {
            y.I.H curOffset = closestOffset(mouseDelta.x - origin.ā, mouseDelta.y - origin.Ą);
            double xAbsOffset = Math.abs(curOffset.ā());
            double yAbsOffset = Math.abs(curOffset.Ă());
            double maxDistance = radius / view.getZoom();
            if (Math.max(xAbsOffset, yAbsOffset) < maxDistance) {
                mouseDelta.x += curOffset.ā();
                mouseDelta.y += curOffset.Ă();
                return 3;
            } else if (xAbsOffset < maxDistance) {
                mouseDelta.x += curOffset.ā();
                return 1;
            } else if (yAbsOffset < maxDistance) {
                mouseDelta.y += curOffset.Ă();
                return 2;
            }
            return 0;
        }

        /**
         * Keeps the two targets with the smallest minDistance. The best one's offsets are used,
         * except that on an axis where it is fixed the second's offset is taken if it is below
         * MAX_VALUE. If every distance is MAX_VALUE no target is kept and both offsets come back
         * as MAX_VALUE, so nothing snaps.
         */
        private y.I.H closestOffset(double dx, double dy) {
            boolean b = LA.ĵ;
            SnapTarget minTarget1 = null, minTarget2 = null;
            double minDistance1 = java.lang.Double.MAX_VALUE, minDistance2 = java.lang.Double.MAX_VALUE;
            double gridSize = view.getGridResolution();
            for (int i = 0; i < targets.size(); i++) {
                SnapTarget curTarget = (SnapTarget) targets.get(i);
                double distance = curTarget.minDistance(gridSize, dx, dy);
                if (b) {
                    break;
                }
                if (distance < minDistance1) {
                    minDistance2 = minDistance1;
                    minDistance1 = distance;
                    minTarget2 = minTarget1;
                    minTarget1 = curTarget;
                } else if (distance < minDistance2) {
                    minDistance2 = distance;
                    minTarget2 = curTarget;
                }
            }
            if (minTarget1 == null) {
                return new y.I.H(java.lang.Double.MAX_VALUE, java.lang.Double.MAX_VALUE);
            }
            y.I.H result = minTarget1.gridOffsets(gridSize, dx, dy);
            if (minTarget2 == null) {
                return result;
            }
            double offsetX = result.ā();
            double offsetY = result.Ă();
            // use the second target for the axes along which the first one is fixed
            y.I.H offset2 = minTarget2.gridOffsets(gridSize, dx, dy);
            if (offset2.ā() < java.lang.Double.MAX_VALUE && minTarget1.isFixedX()) {
                offsetX = offset2.ā();
            }
            if (offset2.Ă() < java.lang.Double.MAX_VALUE && minTarget1.isFixedY()) {
                offsetY = offset2.Ă();
            }
            return new y.I.H(offsetX, offsetY);
        }

        /**
         * Collects the targets lying on grid lines on both axes at this mouse position, for the
         * painter, and reports whether there are any.
         */
        public boolean ā(y.I.O startPoint, y.I.O mouseCoordinates, byte flags) {
            boolean b = LA.ĵ;
            activeTargets.clear();
            double dx = mouseCoordinates.ā - origin.ā;
            double dy = mouseCoordinates.Ą - origin.Ą;
            double gridSize = view.getGridResolution();
            for (int i = 0; i < targets.size(); i++) {
                SnapTarget curTarget = (SnapTarget) targets.get(i);
                double distance = curTarget.maxDistance(gridSize, dx, dy);
                if (b) {
                    break;
                }
                if (distance == 0) {
                    activeTargets.add(curTarget);
                }
            }
            return !activeTargets.isEmpty();
        }

        /**
         * Painter drawing a 3 by 3 set of crosses around each target on the grid, spaced half the
         * target's size plus 15. Example: a 60 by 40 node gives steps of 45 and 35.
         */
        public PA ā(PortDecorator ctx, final y.I.O mouseCoordinates) {
            return new PA() {
                private static final double MARGIN_X = 15.0;
                private static final double MARGIN_Y = 15.0;
                private int range = 1;
                private int halfSize = 3;
                private float strokeWidth = 2.0F;

                public void paint(Graphics2D gr) {
                    boolean b = LA.ĵ;
                    Stroke oldStroke = gr.getStroke();
                    gr.setStroke(new BasicStroke(strokeWidth));
                    for (int i = 0; i < MultiMove.this.activeTargets.size(); i++) {
                        SnapTarget target = (SnapTarget) MultiMove.this.activeTargets.get(i);
                        y.I.O curP = target.offsetPoint(mouseCoordinates.ā - MultiMove.this.origin.ā, mouseCoordinates.Ą - MultiMove.this.origin.Ą);
                        double centerX = curP.ā(), centerY = curP.Ă();
                        double stepX = target.getWidth() / 2 + MARGIN_X, stepY = target.getHeight() / 2 + MARGIN_Y;
                        if (b) {
                            return;
                        }
                        for (int xo = -range; xo <= range; xo++) {
                            int crossX = (int) (centerX + xo * stepX);
                            for (int yo = -range; yo <= range; yo++) {
                                int crossY = (int) (centerY + yo * stepY);
                                gr.drawLine(crossX, crossY - halfSize, crossX, crossY + halfSize);
                                gr.drawLine(crossX - halfSize, crossY, crossX + halfSize, crossY);
                                if (b) {
                                    break;
                                }
                            }
                            if (b) {
                                break;
                            }
                        }
                    }
                    gr.setStroke(oldStroke);
                }

                public Rectangle getBounds() {
                    boolean b = LA.ĵ;
                    Rectangle r = new Rectangle();
                    for (int i = 0; i < MultiMove.this.activeTargets.size(); i++) {
                        SnapTarget target = (SnapTarget) MultiMove.this.activeTargets.get(i);
                        y.I.O curP = target.offsetPoint(mouseCoordinates.ā - MultiMove.this.origin.ā, mouseCoordinates.Ą - MultiMove.this.origin.Ą);
                        int left = (int) (curP.ā() - range * target.getWidth() / 2 - MARGIN_X),
                                top = (int) (curP.Ă() - range * target.getHeight() / 2 - MARGIN_Y);
                        int width = (int) ((range + 1) * target.getWidth() + 2 * halfSize),
                                height = (int) ((range + 1) * target.getHeight() + 2 * halfSize);
                        Rectangle workspace = new Rectangle(left - halfSize, top - halfSize, width, height);
                        workspace.grow(halfSize, halfSize);
                        if (b) {
                            return r;
                        }
                        if (r.getWidth() < 0) {
                            r = workspace;
                        } else {
                            r = r.union(workspace);
                        }
                    }
                    return r;
                }
            };
        }
    }

}
