/*
 * Gathers edges that share an id at a node into bundle paths, links each path's members to a new
 * center node, and assigns ports to the members. The static helpers do the work around routing:
 * groupEdgesByNode and collectPaths collect ids that repeat at a node, applyGroups either gives
 * such a group one port group or creates paths, and processPaths sends each queued path to
 * placePath, which adds the center node, reconnects the members to it and adds an edge between it
 * and the path node. mergePaths later removes the center nodes and moves their bends back onto the
 * members. The instance hooks act only when state.Ć() was true in ā(L), and the list and edge ā
 * overloads rely on Ć having set currentPath and filled the candidate collections.
 */
package y.G.C.A;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import y.G.Q_2;

/**
 * This stage assigns ports to the edges of bundle paths.
 */
class PortAssigner extends r {
    /**
     * Tolerance used by samePoint: two points match when both coordinate differences are below it,
     * so 1.0000001 and 1.0 count as the same value.
     */
    private static final double EPSILON = 1.0e-6d;
    /**
     * Copied from state.Ć() in ā(L); when false, Ć, ć and the ā overloads taking a list or an edge
     * return at once and the collections below are never allocated.
     */
    private boolean enabled;
    /**
     * Path of the edge last passed to Ć, or null when that edge belongs to no checked path; the
     * list and edge ā overloads do nothing while it is null.
     */
    private qA currentPath;
    /**
     * Holds every candidate already put into candidates, so each is added only once; Ć clears it
     * together with candidates whenever it switches to another path.
     */
    private Set visitedPaths;
    /**
     * Candidates gathered for currentPath by Ć and the edge ā; the list ā copies them into the
     * list it is given.
     */
    private List candidates;

    /**
     * Set by Ć from the current edge; the list ā adds nothing while the current edge is a
     * self-loop.
     */
    private boolean notSelfLoop;

    /**
     * Runs the superclass setup first, then, if enabled, allocates both candidate collections and
     * presets ports on each checked path from state.getRoutingGroups() through assignPorts.
     */
    protected void ā(final L dataProvider) {
        super.ā(dataProvider);

        final h state = dataProvider.getState();
        enabled = state.Ć();
        if (enabled) {
            visitedPaths = new HashSet();
            candidates = new ArrayList();
            for (final Iterator it = state.getRoutingGroups().iterator(); it.hasNext();) {
                final qA p = (qA) it.next();
                if (p.isChecked()) {
                    assignPorts(dataProvider, state, p);
                }
            }
        }
    }

    /**
     * Tracks the path of the edge now being handled. When that path differs from the previous one,
     * the candidate collections are rebuilt from the ports of the path's members; while the same
     * path repeats, the earlier candidates stay as they are.
     */
    protected void Ć(final KA edge) {
        if (!enabled) {
            return;
        }
        final h state = ā().getState();
        final qA p = state.ĉ(edge.getCurrentEdge());
        // An edge outside any checked path clears currentPath, which turns the list and edge ā
        // into no-ops for it; notSelfLoop keeps its old value in that case.
        if (p == null || !p.isChecked()) {
            currentPath = null;
            return;
        }

        notSelfLoop = !edge.getCurrentEdge().isSelfLoop();

        // Paths are compared by identity, so consecutive edges of one path rebuild nothing, while
        // any change of path throws away all candidates of the previous one.
        if (p != currentPath) {
            currentPath = p;

            candidates.clear();
            visitedPaths.clear();
            if (currentPath != null) {
                // An inverse path leaves both collections empty; currentPath is still set to it,
                // so later calls for the same path skip this whole block.
                if (currentPath.isInverse()) {
                    return;
                }
                for (final y.A.X eit = p.getGraph().ƕ(); eit.ă(); eit.Ă()) {
                    final y.A.J e = eit.ċ();
                    // Members for which state.Č holds, and members that state assigns to another
                    // path, add no candidates.
                    if (state.Č(e)) {
                        continue;
                    }
                    if (state.ĉ(e) != p) {
                        continue;
                    }
                    // compute the port that is assigned at source or target respectively
                    QA port = null;
                    // The port stored on the path for this member wins; only when it is null is
                    // the đ field of edge.Ē().Ă(e) used, and a null there leaves the member
                    // without candidates.
                    if (p.getData(e) != null) {
                        port = p.getData(e);
                    } else {
                        final WA bd = edge.Ē().Ă(e);
                        if (bd != null) {
                            port = bd.đ;
                        }
                    }

                    // if the path continues to some node, then we collect all candidates
                    // that do not touch the target node of the path
                    if (port != null && e.source() == p.getNode()) {
                        for (int i = 0, n = port.ă().ă(); i < n; ++i) {
                            final a candidate = (a) port.ă().Ă(i);
                            final e locus = candidate.getCell();
                            // Each candidate is reset to unvisited with cost 0 even when the tests
                            // below drop it.
                            candidate.setVisited(false);
                            candidate.setCosts(0.0d);
                            if (!touches(locus, e.target())) {
                                // A candidate needs both an enter interval and a previous element;
                                // visitedPaths.add returning false filters out one already taken
                                // from another member.
                                if (candidate.getEnterInterval() != null && candidate.getPrevious() != null) {
                                    if (visitedPaths.add(candidate)) {
                                        candidates.add(candidate);
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * True when node occurs in either of the two lists that the static e.ā and e.Ă return for the
     * cell; a null list counts as not containing it.
     */
    private boolean touches(final e a, final y.A.V node) {
        List ep = e.ā(a);
        if (ep != null) {
            if (ep.contains(node)) {
                return true;
            }
        }
        ep = e.Ă(a);
        if (ep != null) {
            if (ep.contains(node)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Sets the single full port from fullPort on the target side of the path's first edge, then
     * clears both stored values at the path-facing end of every member. If any member's candidate
     * list for that end holds a restricted port, the list that sorts first under Descending is set
     * on the source side of the first edge; lists holding only open ports are never used.
     */
    private static void assignPorts(final L dataProvider, final h state, final qA path) {
        final y.A.J firstEdge = path.getEdge();
        ArrayList e;

        state.ā(firstEdge, fullPort(), false);

        List opl = null;

        e = new ArrayList();
        final y.A.X eit = path.getGraph().ƕ();
        while (eit.ă()) {
            final y.A.J key = eit.ċ();
            final vA el = dataProvider.ā(key);
            // The member's end counts as the source when its source is either end of the path,
            // getOther or getNode; otherwise its target end is read and cleared.
            final boolean atSource = key.source() == path.getOther() || key.source() == path.getNode();
            // The candidate list comes from the data provider's el.Ă, not from state, so the
            // clears below do not change what is collected here.
            opl = el.Ă(atSource);

            if (containsRestricted(opl)) {
                e.add(opl);
            }

            // Both stored values for that end are reset: the port collection and the y.G.w entry.
            state.ā(key, (Collection) null, atSource);
            state.ā(key, (y.G.w) null, atSource);
            eit.Ă();
        }

        // Example: with restricted lists of sizes 2 and 5, the one placed first by Descending goes
        // to the source side; with no restricted list the source side keeps whatever it had.
        if (!e.isEmpty()) {
            Collections.sort(e, new Descending());
            state.ā(firstEdge, (Collection) e.get(0), true);
        }
    }

    /**
     * Returns true as soon as one port fails isOpen; a null or empty list returns false.
     */
    private static boolean containsRestricted(final List pl) {
        if (pl == null) {
            return false;
        }
        for (final Iterator it = pl.iterator(); it.hasNext();) {
            final Q_2 p = (Q_2) it.next();
            if (!isOpen(p)) {
                return true;
            }
        }
        return false;
    }

    // checks whether p is an unrestricted full port
    private static boolean isOpen(final Q_2 p) {
        // Any fixed port, or any direction other than 255, the value fullPort also uses, makes the
        // port restricted.
        return !p.isFixed() && p.getDirection() == 255;
    }

    /**
     * Copies the candidates gathered for currentPath into the caller's list, resetting each first.
     * It acts only when the current edge is no self-loop and the source node data of the current
     * part is the path's other node; when hasOther is false, getGraphInfo().ć() must also be
     * false. The parameter shadows the field, so the field is read as this.candidates.
     */
    protected void ā(final List candidates) {
        if (!enabled) {
            return;
        }
        if (currentPath != null) {
            if (notSelfLoop) {
                final KA edge = Ă();
                if (currentPath.getOther() == edge.getCurrentPart().getSourceNode().getData()) {
                    final boolean isAtTarget = edge.getCurrentPart().getGraphInfo().ć();
                    if (currentPath.hasOther() || !isAtTarget) {
                        for (final Iterator it = this.candidates.iterator(); it.hasNext();) {

                            final a candidate = (a) it.next();
                            final e locus = candidate.getCell();

                            final boolean locusAtSource = edge.Ą(locus);
                            final boolean locusAtTarget = edge.Ă(locus);
                            // A candidate whose cell lies at an end of the edge is skipped when
                            // isAtTarget is false or when the cell lies at both ends; with
                            // isAtTarget true and the cell at one end only it is kept.
                            if (locusAtSource || locusAtTarget) {
                                if (!isAtTarget || (locusAtSource && locusAtTarget)) {
                                    continue; // too many bends
                                }
                            }

                            candidate.setVisited(false);
                            candidate.setCosts(0.0d);
                            candidates.add(candidate);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tears down after the superclass and drops the cached collections; enabled keeps its value,
     * so ā(L) has to run again before Ć is used in a later run.
     */
    protected void ă() {
        super.ă();
        currentPath = null;
        candidates = null;
        visitedPaths = null;
    }

    /**
     * Merges the ports of the edges of each touched bundle path into port groups.
     */
    protected void ć(final KA edge) {
        if (!enabled) {
            return;
        }
        final h state = ā().getState();
        // pathsTouched makes each path merge its ports only once, even when several edges from
        // edge.ĉ() belong to it; unchecked and inverse paths are skipped entirely.
        final Set pathsTouched = new HashSet();
        for (final y.A.X eit = edge.ĉ(); eit.ă(); eit.Ă()) {
            final y.A.J e = eit.ċ();
            final qA p = state.ĉ(e);
            if (p != null) {
                if (p.isChecked() && !p.isInverse() && pathsTouched.add(p)) {
                    addPortsFor(edge, p);
                }
            }
        }
    }

    /**
     * Repeatedly takes the first remaining entry's first port as a reference, gathers every
     * remaining entry whose first port matches it, and turns each match set of two or more into
     * port groups through tA. Entries are removed pass by pass until none are left.
     */
    private void addPortsFor(final KA edge, final qA p) {
        final TA edgeMap = ā().getRouter().getGrid();
        final ArrayList listedEdges = new ArrayList(edge.ĉ().Ć());
        for (final y.A.X eit = p.getGraph().ƕ(); eit.ă(); eit.Ă()) {
            final y.A.J e1 = eit.ċ();
            // The path search's port is preferred and edge.Ē().ā is the fallback; path edges with
            // neither get no Entry and take no part in grouping.
            QA s = edge.getPathSearch().ā(e1);
            if (s == null) {
                s = edge.Ē().ā(e1);
            }
            if (s != null) {
                listedEdges.add(new Entry(e1, s));
            }
        }

        // groups the listed edges by mergeable first ports until none remain
        while (!listedEdges.isEmpty()) {
            a customPort = null;
            final ArrayList portList = new ArrayList(listedEdges.size());
            final ArrayList removableEntries = new ArrayList(listedEdges.size());

            // The first entry of each pass always becomes the reference and is always marked for
            // removal, so every pass shrinks the list and the outer loop ends.
            for (int i = 0, n = listedEdges.size(); i < n; ++i) {
                final Entry entry = (Entry) listedEdges.get(i);
                final a pi = entry.port.ā(0);
                if (customPort == null) {
                    customPort = pi;
                    removableEntries.add(entry);
                    portList.add(edge.Ē().Ă(entry.edge));
                } else {
                    // Ports match when equal, or when they share cell and enter direction and, if
                    // that direction is not null, ą holds for their enter intervals. Example: with
                    // entries A, B, C where only B matches A, this pass groups A and B and removes
                    // them, and the next pass takes C alone.
                    if (customPort.equals(pi) ||
                            (customPort.getCell().equals(pi.getCell()) &&
                            customPort.getEnterDirection() == pi.getEnterDirection() &&
                            (customPort.getEnterDirection() == null || customPort.getEnterInterval().ą(pi.getEnterInterval())))) {
                        // same properties -> is mergeable -> record it for later removal
                        portList.add(edge.Ē().Ă(entry.edge));
                        removableEntries.add(entry);
                    }
                }
            }

            // A reference that matched no other entry forms no group; its entry is just removed.
            // portList holds edge.Ē().Ă of each matched edge, not the matched ports themselves.
            if (portList.size() > 1) {
                // create a portgroup out of them
                final y.A.b nodes = new y.A.b();
                nodes.add(new tA(portList, 0, edgeMap));
                // each tA may yield further groups which are processed in turn
                while (!nodes.isEmpty()) {
                    // Each tA is taken from the front of nodes, and the collection its ā returns,
                    // when not empty, goes back into nodes through nodes.ā; the loop ends once
                    // nodes is empty.
                    final tA first = (tA) nodes.remove(0);
                    final y.A.b nn = first.ā();

                    if (nn.size() > 0) {
                        nodes.ā(nn);
                    }
                }
            }

            if (listedEdges.size() == removableEntries.size()) {
                // we have just found customPort to be valid for all remaining edges
                // so just clear'em
                listedEdges.clear();
            } else {
                // we have found customPort to be valid for some edges only
                // but not for all -> remove only those ones
                listedEdges.removeAll(removableEntries);
            }
        }
    }

    /**
     * Pairs a path edge with the port found for it, so addPortsFor can match on the port and
     * remove the pair as a unit.
     */
    private static class Entry {
        Entry(final y.A.J edge, final QA port) {
            this.edge = edge;
            this.port = port;
        }

        y.A.J edge;
        QA port;
    }

    /**
     * Assigns the actually computed ports to the bundle paths.
     */
    protected void ā(final KA edge) {
        if (!enabled) {
            return;
        }
        if (currentPath != null) {
            final y.A.J e = edge.getCurrentEdge();
            final QA p = edge.getPathSearch().ā(e);
            if (p == null) { // invalid case :(
                return;
            }
            // For the path's own edge, every member receives the three ports portsFor builds from
            // the enter direction of the last element of the search result; members whose source
            // is the path's other node get them as the forward list, all others as the backward
            // list.
            if (currentPath.getEdge() == e) {
                final y.G.YA side = p.ā(p.Ă() - 1).getEnterDirection();

                for (final y.A.X eit = currentPath.getGraph().ƕ(); eit.ă(); eit.Ă()) {
                    final y.A.J path = eit.ċ();
                    final boolean atSource = path.source() == currentPath.getOther();
                    final List pl = portsFor(path, side);
                    final s we = edge.Ă(path);
                    if (atSource) {
                        we.setForward(pl);
                    } else {
                        we.setBackward(pl);
                    }
                }
                return;
            }

            // For any other edge, the search result's candidates are reset and offered to
            // candidates, except those whose cell lies at the edge ends as ruled below.
            final boolean isHardPort = edge.ď().ć();
            // collect candidates except those that are part of our path
            for (int i = 0; i < p.ă().ă(); ++i) {
                final a candidate = (a) p.ă().Ă(i);
                final e locus = candidate.getCell();
                candidate.setVisited(false);
                candidate.setCosts(0.0d);

                final boolean locusAtSource = edge.Ą(locus);
                final boolean locusAtTarget = edge.Ă(locus);

                if (locusAtSource || locusAtTarget) {
                    // With ď().ć() false, any candidate at an edge end is skipped; with it true,
                    // only candidates at both ends are.
                    if (!isHardPort || (locusAtSource && locusAtTarget)) {
                        continue; // too many bends
                    }
                }

                // Same admission rule as in Ć: an enter interval and a previous element are
                // required, and visitedPaths keeps repeats out.
                if (candidate.getEnterInterval() != null && candidate.getPrevious() != null) {
                    if (visitedPaths.add(candidate)) {
                        candidates.add(candidate);
                    }
                }
            }
        }
    }

    /**
     * Returns three ports, all built with 0.0 as first two arguments: the first in the direction
     * tied to side with 0 as fourth argument, the other two in the directions of the other axis
     * with delta. Example: YA.ā gives direction 1 with 0, then 4 and 8 with delta. The axes pair 1
     * with 2 and 4 with 8, as in sideOf; a side equal to none of the four constants gives an empty
     * list.
     */
    private List portsFor(final y.A.J edge, final y.G.YA side) {
        final List result = new ArrayList();
        // delta is read once per call from the edge's stored info in state.
        final double delta = ā().getState().Ċ(edge).ą().getMinimumEdgeToEdgeDistancePenalty();

        if (side == y.G.YA.ā) {
            result.add(Q_2.ā(0.0d, 0.0d, 1, 0.0d));
            result.add(Q_2.ā(0.0d, 0.0d, 4, delta));
            result.add(Q_2.ā(0.0d, 0.0d, 8, delta));
        }
        if (side == y.G.YA.Ą) {
            result.add(Q_2.ā(0.0d, 0.0d, 4, 0.0d));
            result.add(Q_2.ā(0.0d, 0.0d, 1, delta));
            result.add(Q_2.ā(0.0d, 0.0d, 2, delta));
        }
        if (side == y.G.YA.ă) {
            result.add(Q_2.ā(0.0d, 0.0d, 2, 0.0d));
            result.add(Q_2.ā(0.0d, 0.0d, 4, delta));
            result.add(Q_2.ā(0.0d, 0.0d, 8, delta));
        }
        if (side == y.G.YA.Ă) {
            result.add(Q_2.ā(0.0d, 0.0d, 8, 0.0d));
            result.add(Q_2.ā(0.0d, 0.0d, 1, delta));
            result.add(Q_2.ā(0.0d, 0.0d, 2, delta));
        }
        return result;
    }

    // creates a list holding a single full port
    private static List fullPort() {
        final ArrayList result = new ArrayList();
        // Direction 255 is the one isOpen treats as open, so a port made here is not counted as
        // restricted by containsRestricted unless it is fixed.
        result.add(Q_2.ā(0.0d, 0.0d, 255, 0.0d));
        return result;
    }

    /**
     * Collects all bundle paths from the given graph and the current state.
     * Only paths for which {@link #needsReroute} holds are part of the result.
     */
    static ArrayList collectPaths(final y.G.mA graph, final h state, final y.A.M portMapper) {
        final ArrayList paths = new ArrayList();
        final y.A.V[] nodes = graph.ğ();
        for (int i = 0; i < nodes.length; ++i) {
            final y.A.V node = nodes[i];
            final ArrayList groups = new ArrayList();
            {
                final HashMap map = new HashMap(); // id -> edges
                // An id becomes shared once it is seen a second time at this node, or when a
                // self-loop carries it on both ends; only shared ids form paths.
                final Set sharedIds = new HashSet();

                // Stage 0 reads each out-edge's source-side id, stage 1 each in-edge's target-side
                // id. A self-loop appears in both stages; when both its ids are equal it joins the
                // group once, in stage 0, yet still marks the id as shared.
                for (int stage = 0; stage < 2; ++stage) {
                    final y.A.X eit = stage == 0 ? node.outEdges() : node.inEdges();
                    while (eit.ă()) {
                        final y.A.J edge = eit.ċ();
                        final Object id = stage == 0 ? state.ą(edge, true) : state.ą(edge, false);
                        if (id != null) {
                            if (stage == 1 && edge.isSelfLoop()) {
                                if (id.equals(state.ą(edge, true))) {
                                    sharedIds.add(id);
                                    // The cursor is advanced before continue because the loop
                                    // advances it only at its end; without this the same edge
                                    // would be read forever.
                                    eit.Ă();
                                    continue;
                                }
                            }

                            if (!map.containsKey(id)) {
                                map.put(id, new y.A.A_2());
                                groups.add(id);
                            } else {
                                sharedIds.add(id);
                            }
                            ((y.A.A_2) map.get(id)).add(edge);
                        }

                        eit.Ă();
                    }
                }
                // create paths for all groups whose id occurs more than once
                for (Iterator it = groups.iterator(); it.hasNext();) {
                    final Object id = it.next();
                    boolean isShared = sharedIds.contains(id);
                    if (!isShared) {
                        continue;
                    }

                    final y.A.A_2 edgeList = (y.A.A_2) map.get(id);

                    // Members are split by the port mapper: list1 takes edges with no entry or one
                    // naming another node, list2 takes edges whose entry names this node.
                    final y.A.A_2 list1 = new y.A.A_2();
                    final y.A.A_2 list2 = new y.A.A_2();

                    for (y.A.X it2 = edgeList.ƕ(); it2.ă(); it2.Ă()) {
                        final y.A.J edge = it2.ċ();
                        final y.G.C.A.F pe = portMapper != null ? (y.G.C.A.F) portMapper.Ą(edge) : null;

                        if (pe == null || pe.getNode() != node) {
                            list1.add(edge);
                        } else {
                            list2.add(edge);
                        }
                    }

                    // When every list1 edge passes allWithinLimit, no path is built; instead each
                    // end carrying this id has it cleared through state.ā and set again through
                    // state.Ă. Otherwise the edges form a path with useTarget false.
                    if (list1.size() > 1) {
                        if (allWithinLimit(list1, graph, state)) {
                            for (y.A.X it2 = list1.ƕ(); it2.ă(); it2.Ă()) {
                                final y.A.J edge = it2.ċ();

                                final Object id1 = state.ą(edge, true);
                                if (id.equals(id1)) {
                                    state.ā(edge, (Object) null, true);
                                    state.Ă(edge, id1, true);
                                }
                                final Object id2 = state.ą(edge, false);
                                if (id.equals(id2)) {
                                    state.ā(edge, (Object) null, false);
                                    state.Ă(edge, id2, false);
                                }
                            }
                        } else {
                            final qA p = createPath(state, node, list1, false, false, id);
                            if (p != null) {
                                paths.add(p);
                            }
                        }
                    }

                    // Two or more list2 edges always form a path, with useTarget true; the
                    // distance test applies to list1 only.
                    if (list2.size() > 1) {
                        final qA p = createPath(state, node, list2, true, false, id);
                        if (p != null) {
                            paths.add(p);
                        }
                    }
                }
            }
        }

        // Each created path goes to the result when needsReroute holds; a path left out whose
        // first edge ends at the path node has all its members relinked through updatePorts.
        final ArrayList result = new ArrayList();
        if (!paths.isEmpty()) {
            final y.G.S.N lcp = new y.G.S.N(graph);
            // we now collect all paths from the created list which are viable
            for (final Iterator it = paths.iterator(); it.hasNext();) {
                final qA p = (qA) it.next();
                if (needsReroute(p, state, lcp, graph, portMapper)) {
                    result.add(p);
                } else {
                    final y.A.J first = firstEdge(p);
                    if (isTargetAt(first, p.getNode())) {
                        updatePorts(p, state);
                    }
                }
            }

            // lcp.Ă() is called once after all paths were checked; with no paths, lcp is never
            // created.
            lcp.Ă();
        }
        return result;
    }

    /**
     * Selects the "main" edge that is associated with the given path, i.e. the
     * first edge that is no self-loop or the first edge if there is none.
     */
    private static y.A.J firstEdge(final qA p) {
        for (y.A.X eit = p.getGraph().ƕ(); eit.ă(); eit.Ă()) {
            final y.A.J e1 = eit.ċ();
            if (!e1.isSelfLoop()) {
                return e1;
            }
        }
        return p.getGraph().Ɣ();
    }

    /**
     * Checks whether for all edges of the list the distance between source and
     * target, reduced by the edge info values of both ends, does not exceed a
     * fixed limit.
     */
    private static boolean allWithinLimit(final y.A.A_2 list, final y.G.mA graph, final h state) {
        final double limit = 150.0d;
        for (y.A.X eit = list.ƕ(); eit.ă(); eit.Ă()) {
            final y.A.J edge = eit.ċ();

            // Example: if ć gives 200 for the two points and the info values Ċ and ă are 30 and
            // 40, 130 remains, within 150; with 10 and 20, 170 exceeds it and false is returned at
            // once. Missing info leaves the raw value, and an empty list returns true.
            double distance = y.G.nA.ā(graph, edge.source()).ć(y.G.nA.ā(graph, edge.target()));
            final BA edgeInfo = state.Ċ(edge);
            if (edgeInfo != null) {
                distance -= (edgeInfo.Ċ() + edgeInfo.ă());
            }

            if (distance > limit) {
                return false;
            }
        }
        return true;
    }

    /**
     * Relinks all edges of the bundle path using copies of their edge infos.
     */
    private static void updatePorts(final qA path, final h state) {
        for (y.A.X eit = path.getGraph().ƕ(); eit.ă(); eit.Ă()) {
            final y.A.J edge = eit.ċ();

            // The copy is made first; relinkEdge fills it from the info state still holds, and
            // only then does state.Ă store it for the edge.
            final BA edgeInfo = state.Ċ(edge).Đ();
            relinkEdge(edge, path, edgeInfo, state);
            state.Ă(edge, edgeInfo);
        }
    }

    /**
     * Calls state.Ą on the edge, makes it the edge of path and of any path that state.ă maps it
     * to, then copies Ċ and ă of the current info into edgeInfo through ć and ā. Bends, when
     * present, are copied into a new y.A.b; without bends edgeInfo keeps the list it already had.
     */
    private static void relinkEdge(final y.A.J edge, final qA path, final BA edgeInfo, final h state) {
        state.Ą(edge);
        path.setEdge(edge);
        final qA p = state.ă(edge);
        if (p != null) {
            p.setEdge(edge);
        }
        final BA oei = state.Ċ(edge);

        edgeInfo.ć(oei.Ċ());
        edgeInfo.ā(oei.ă());

        final List bends = oei.Č();
        if (bends != null && !bends.isEmpty()) {
            y.A.b newBends = new y.A.b();
            for (final Iterator it = bends.iterator(); it.hasNext();) {
                newBends.Ē(it.next());
            }
            edgeInfo.ā(newBends);
        }
    }

    /**
     * Returns whether the given path has to be kept. This is the case if it has
     * no target port group, if one of its edges fits the ports at the target
     * node, or if its edges do not all connect consistently and distinctly to
     * the target node as members of this path.
     */
    private static boolean needsReroute(
            final qA path, final h state, final y.G.S.N lcp,
            final y.G.mA graph, final y.A.M portMapper) {
        if (path.hasOther()) {
            // no target port group to speak of
            return true;
        }
        final y.A.V target = path.getNode();

        y.A.J first = null;
        // The port fit of each member is tested only when lcp.Ă(target) holds; one fitting member
        // is enough to return true.
        if (lcp.Ă(target)) {
            for (y.A.X eit = path.getGraph().ƕ(); eit.ă(); eit.Ă()) {
                final y.A.J edge = eit.ċ();
                if (fitsPorts(edge, target, graph.Ď(target), state)) {
                    return true;
                }
            }
        }

        first = firstEdge(path);

        // The first member fixes the direction: if it leaves the target, every member must leave
        // it, otherwise every member must enter it.
        final boolean atSource = isSourceAt(first, target);
        final Set preventDuplicates = new HashSet();
        for (y.A.X eit = path.getGraph().ƕ(); eit.ă(); eit.Ă()) {
            final y.A.J e1 = eit.ċ();
            // A member with a port mapper entry, one failing state.Č, one whose opposite node was
            // already seen, one breaking the direction, or one assigned to another path returns
            // true; false needs every member to pass. Example: two members from the same neighbor
            // repeat the opposite node and return true.
            if (portMapper != null) {
                if (portMapper.Ą(e1) != null) {
                    return true;
                }
            }
            if (!state.Č(e1)) {
                return true;
            }
            final y.A.V opposite = e1.opposite(target);
            if (!preventDuplicates.add(opposite)) {
                return true;
            }
            if (atSource && !isSourceAt(e1, target)) {
                return true;
            }
            if (!atSource && !isTargetAt(e1, target)) {
                return true;
            }
            if (state.ĉ(e1) != path) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether the given edge could be connected to the target node wrt
     * available port candidates of the edge.
     */
    private static boolean fitsPorts(final y.A.J edge, final y.A.V target, final y.I.M targetBox, final h state) {
        final vA el = state.Ĉ(edge);
        final boolean isOutEdge = isSourceAt(edge, target);
        // The edge fits only when its list from el.ā for that end is not empty and b.Ă accepts
        // every entry for targetBox; a null or empty list counts as not fitting.
        final List opl = el.ā(isOutEdge);
        if (opl != null && !opl.isEmpty()) {
            for (final Iterator it = opl.iterator(); it.hasNext();) {
                final Q_2 p = (Q_2) it.next();
                if (!b.Ă(targetBox, el, p, isOutEdge)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static boolean isSourceAt(final y.A.J edge, final y.A.V target) {
        return edge.source() == target;
    }

    private static boolean isTargetAt(final y.A.J edge, final y.A.V target) {
        return edge.target() == target;
    }

    /**
     * Returns the side constant for the main direction between the two points.
     */
    private static byte sideOf(final y.I.O p0, final y.I.O p1) {
        // A larger difference in ā gives 4 when p0 has the smaller ā, else 8; otherwise 2 when p0
        // has the smaller Ă, else 1. Example: with ā,Ă pairs 0,0 and 10,3 the result is 4; ties go
        // to the Ă branch, so 0,0 and 5,5 give 2.
        if (Math.abs(p0.Ă() - p1.Ă()) < Math.abs(p0.ā() - p1.ā())) {
            return p0.ā() < p1.ā() ? (byte) 4 : (byte) 8;
        }
        return p0.Ă() < p1.Ă() ? (byte) 2 : (byte) 1;
    }

    /**
     * Returns a map from node to a collection of groups of edges.
     */
    static HashMap groupEdgesByNode(final y.G.mA graph, final h state) {
        final HashMap result = new HashMap();
        final y.A.V[] nodes = graph.ğ();
        for (int i = 0; i < nodes.length; ++i) {
            final y.A.V node = nodes[i];
            final ArrayList l = new ArrayList();
            final HashMap map = new HashMap(); // id -> Group
            // Same scheme as collectPaths but with ids from state.Ă: an id is valid once it occurs
            // twice at the node, or on both ends of a self-loop.
            final Set valids = new HashSet();
            for (int stage = 0; stage < 2; ++stage) {
                final y.A.X eit = stage == 0 ? node.outEdges() : node.inEdges();
                while (eit.ă()) {
                    final y.A.J edge = eit.ċ();
                    final Object id = stage == 0 ? state.Ă(edge, true) : state.Ă(edge, false);
                    if (id == null) {
                        // The cursor is advanced before each continue because the loop advances it
                        // only at its end.
                        eit.Ă();
                        continue;
                    }

                    if (stage == 1 && edge.isSelfLoop()) {
                        if (id.equals(state.Ă(edge, true))) {
                            valids.add(id);
                            eit.Ă();
                            continue;
                        }
                    }

                    if (!map.containsKey(id)) {
                        final Group group = new Group(id);
                        map.put(id, group);
                        l.add(group);
                    } else {
                        valids.add(id);
                    }

                    ((Group) map.get(id)).edges.add(edge);
                    eit.Ă();
                }
            }

            // keep only groups whose id occurs more than once
            for (final Iterator it = l.iterator(); it.hasNext();) {
                final Group g = (Group) it.next();
                final Object key = g.key;
                if (!valids.contains(key)) {
                    it.remove();
                }
            }
            // Nodes without any repeated id get no entry, which applyGroups then skips.
            if (!l.isEmpty()) {
                result.put(node, l);
            }
        }
        return result;
    }

    /**
     * Logically groups all edges that share an id as assigned by
     * {@link h#Ă(y.A.J, boolean)} and assigns them a port group port.
     */
    static void applyGroups(final y.G.mA graph, final _A dpp, final h state, final y.A.M portMapper, final HashMap groupMap, final ArrayList paths) {
        // An empty map returns before the y.G.C_2.ā data provider is even read.
        if (groupMap.isEmpty()) {
            return;
        }

        final y.A.L cp = graph.Ă(y.G.C_2.ā);

        // create a PortGroupDescriptor
        final d pgd = new d(dpp, cp);

        // assign ports to bundles
        for (final y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
            final y.A.V n = it.ĉ();
            // collect all edges that should share a port group
            ArrayList groups = (ArrayList) groupMap.get(n);
            if (groups == null) {
                continue;
            }

            for (final Iterator git = groups.iterator(); git.hasNext();) {
                final Group group = (Group) git.next();
                final Object id = group.key;

                final y.A.A_2 edges = group.edges;

                // pgd.Ă returns one port for the whole group or null; null sends the group to path
                // creation in the else branch.
                final Q_2 pg = pgd.Ă(edges, n, graph, state, id);
                if (pg != null) {
                    // if we have found a portgroup candidate then we associate
                    // the edges to it
                    final Collection portGroup = new y.A.b();
                    // set the found and defined portGroup at the edges involved

                    portGroup.add(pg);

                    for (final y.A.X eit = edges.ƕ(); eit.ă(); eit.Ă()) {
                        final y.A.J el = eit.ċ();
                        boolean atSource = false;
                        // Only members passing state.Č get the port group. The end is the source
                        // when the member leaves n with this id there; otherwise its target end
                        // gets the group, which covers members entering n.
                        if (state.Č(el)) {
                            if (el.source() == n) {
                                if (id.equals(state.Ă(el, true))) {
                                    atSource = true;
                                }
                            }

                            state.ā(el, (y.G.w) null, atSource);
                            state.ā(el, portGroup, atSource);

                            // A self-loop at n carrying the id on both ends also gets the group on
                            // its target end.
                            if (atSource && el.target() == n) {
                                if (id.equals(state.Ă(el, false))) {
                                    state.ā(el, (y.G.w) null, atSource);
                                    state.ā(el, portGroup, false);
                                }
                            }
                        }
                    }
                } else {
                    // the given group has not found a corresponding
                    // hard port group at this node
                    // -> we have to create the bundle paths but process them later

                    final y.A.A_2 list1 = new y.A.A_2();
                    final y.A.A_2 list2 = new y.A.A_2();

                    for (final y.A.X eit = edges.ƕ(); eit.ă(); eit.Ă()) {
                        final y.A.J el = eit.ċ();
                        final y.G.C.A.F pe = portMapper != null ? (y.G.C.A.F) portMapper.Ą(el) : null;

                        if (pe == null || pe.getNode() != n) {
                            list1.add(el);
                        } else {
                            list2.add(el);
                        }
                    }

                    // The path is created first, with compensation true, and queued only when it
                    // has two or more edges; createPath already registers it through state.ā, so a
                    // one-edge path is registered but not queued.
                    qA p = createPath(state, n, list1, false, true, id);
                    if (p != null && list1.size() > 1) {
                        paths.add(p);
                    }

                    p = createPath(state, n, list2, true, true, id);
                    if (p != null && list2.size() > 1) {
                        paths.add(p);
                    }
                }
            }
        }
    }

    /**
     * Assigns ports to the previously created paths whenever this is possible.
     */
    static void processPaths(final y.G.mA graph, final y.G.S.N lcp, final _A dpp, final h state, final y.A.M portMapper, final ArrayList paths) {
        if (paths.isEmpty()) {
            return;
        }

        // One EdgeRouter serves every queued path and is released once afterwards; with no paths
        // none is created.
        final EdgeRouter cpd = new EdgeRouter(graph, lcp, dpp);

        // assign ports
        for (final Iterator it = paths.iterator(); it.hasNext();) {
            final qA p = (qA) it.next();

            placePath(graph, dpp, state, p, cpd, portMapper);
        }
        cpd.release(graph);
    }


    /**
     * Returns a new {@link qA} to the specified ingredients.
     */
    private static qA createPath(
            final h state, final y.A.V node, final y.A.A_2 list,
            final boolean useTarget, final boolean compensation,
            final Object id) {
        if (list.isEmpty()) {
            return null;
        }
        // we only want to consider paths that have at least one routed edge
        boolean hasRouted = false;
        for (y.A.X it = list.ƕ(); it.ă(); it.Ă()) {
            if (state.Č(it.ċ())) {
                hasRouted = true;
                break;
            }
        }
        // The path is registered with state.ā before it is returned; an empty list or one where no
        // member passes state.Č returns null and registers nothing.
        if (hasRouted) {
            final qA path = new qA(node, list, useTarget, compensation, id, state);
            state.ā(path);
            return path;
        }
        return null;
    }

    /**
     * Collects the members for which state.Č fails, in path order.
     */
    private static y.A.A_2 unroutedEdges(final qA path, final h state) {
        final y.A.A_2 result = new y.A.A_2();
        for (y.A.X eit = path.getGraph().ƕ(); eit.ă(); eit.Ă()) {
            final y.A.J edge = eit.ċ();
            if (!state.Č(edge)) {
                result.add(edge);
            }
        }
        return result;
    }

    /**
     * Puts the given path to a specific location.
     */
    private static void placePath(
            final y.G.mA graph, final _A dpp, final h state,
            final qA path, final EdgeRouter cpd, final y.A.M portMapper) {
        final y.A.A_2 unrouted = unroutedEdges(path, state);

        if (unrouted.size() == path.getGraph().size()) {
            // no routed edge in this path
            return;
        }

        // A perturbation object exists only when the partition owner is a U; otherwise placeNode
        // receives null.
        final Q strategy = dpp.getPartition().getOwner();
        final U perturbation = strategy instanceof U ? (U) strategy : null;

        // determine port usage
        final y.A.V node = path.getNode();

        final y.A.A_2 list = path.getGraph();
        // side stays 255 unless the direct-connection branch below changes it. delta is the
        // largest Ċ over members the path contains as to and ă over those it contains as from,
        // counting only members passing state.Č. Example: Ċ values 5 and 12 and an ă of 8 give 12.
        int side = 255;
        double delta = 0.0d;
        for (y.A.X it = list.ƕ(); it.ă(); it.Ă()) {
            final y.A.J edge = it.ċ();
            if (!state.Č(edge)) {
                continue;
            }

            final BA ei = state.Ċ(edge);
            if (path.containsTo(edge)) {
                delta = Math.max(delta, ei.Ċ());
            }
            if (path.containsFrom(edge)) {
                delta = Math.max(delta, ei.ă());
            }
        }


        // we prefer to reuse bends that are already defined
        final List bends;

        // When some members fail state.Č, bends come from their graph bends through D_2; when all
        // pass, they come from the stored infos through B_2.
        if (!unrouted.isEmpty()) {
            bends = new ArrayList();
            final List templateBends = collectBends(path, new D_2(graph, state));

            final y.I.M nb = pathBounds(path, graph, portMapper);

            // A direct connection is built when the shared points number at most two, their first
            // gap is below delta, or the mapped nodes yield bounds. Among the members failing
            // state.Č, the one whose first point lies nearest its clamped second point wins and
            // fixes side.
            if (templateBends.size() <= 2 || gapOf(templateBends) < delta || nb != null) {
                double distance = Double.MAX_VALUE;
                // use direct connection
                for (y.A.X eit = unrouted.ƕ(); eit.ă(); eit.Ă()) {
                    final y.A.J edge = eit.ċ();

                    // ep orders the member's graph points from the path end by pointsFor; ep[1] is
                    // clamped into nb when nb exists.
                    final y.I.O[] ep = pointsFor(edge, path, graph.č(edge));
                    final y.I.O clamped = clampToRect(ep[1], nb);

                    final double actualDistance = y.I.O.Ą(ep[0], clamped);

                    if (actualDistance < distance) {
                        distance = actualDistance;

                        // clear old direct end points
                        bends.clear();
                        bends.add(ep[0]);

                        // With more than two points and no bounds the clamped point itself is
                        // kept; otherwise the point from y.I.O.ā of the two is used.
                        if (ep.length > 2 && nb == null) {
                            bends.add(clamped);
                        } else {
                            bends.add(y.I.O.ā(ep[0], clamped));
                        }
                        side = sideOf(ep[0], clamped);
                    }
                }
            } else {
                // the path already has bendpoints, so we take the first ones to complete the local bend structure
                final int max = Math.min(4, templateBends.size() - 1);
                final y.I.M shrinked = graph.Ď(node);
                final y.I.M replacement = new y.I.M(shrinked.ǁ() - 100.0d, shrinked.ǂ() - 100.0d,
                        shrinked.ƿ() + 200.0d, shrinked.ǀ() + 200.0d);
                for (final Iterator bit = templateBends.iterator(); bit.hasNext();) {
                    if (bends.size() >= max) {
                        break;
                    }
                    final y.I.O currentPoint = (y.I.O) bit.next();
                    if (bends.size() >= 2) {
                        if (!replacement.ą(currentPoint)) {
                            break;
                        }
                    }
                    bends.add(currentPoint);
                }
            }
        } else {
            bends = collectBends(path, new B_2(state));
        }

        final y.I.O pivot;
        if (bends.isEmpty()) {
            // no bends could be gained -> generate new bend according to current layout hint
            pivot = cpd.placeEdge(path, graph, state, delta);
        } else {
            // there are bendpoints which we will use, but for consistency
            // we therefore set them as well to all other bundle members
            setBendsFor(state, path, bends);
            // The last bend becomes the pivot and leaves bends, so it is not repeated on the new
            // edge; setBendsFor still saw the full list.
            pivot = (y.I.O) bends.remove(bends.size() - 1);
        }


        // create the center node of the bundle path and update bundle pointer
        final y.A.V fp = state.ā(pivot);
        cpd.placeNode(fp, graph, perturbation);
        path.setOther(fp);
        final double distance = gapOf(bends);


        final Collection pv = new y.A.b();
        // pv holds one port in direction side; it is attached only to ends whose width stays
        // positive.
        pv.add(Q_2.ā(0.0d, 0.0d, side));

        // now we try to connect the bundle orderly to the new center node
        final y.A.A_2 bundle = path.getGraph();
        for (y.A.X eit = bundle.ƕ(); eit.ă(); eit.Ă()) {
            final y.A.J edge = eit.ċ();

            if (!state.Č(edge)) {
                continue;
            }

            final BA ei = state.Ċ(edge);
            final BA ni = ei.Đ();


            // Members contained as to get fp as source and a width of Ċ minus distance, floored at
            // 0, or 0 when every member passes state.Č; members also contained as from get fp as
            // target too. Example: Ċ 20 with distance 8 gives 12, so pv is set on the source side.
            if (path.containsTo(edge)) {
                // source port
                graph.Ă(edge, fp, edge.target()); // reconnect
                final double width = unrouted.isEmpty() ? 0.0d : Math.max(0.0d, ei.Ċ() - distance);
                ni.ā(width);
                if (width > 0.0d) {
                    state.ā(edge, pv, true);
                }

                if (path.containsFrom(edge)) {
                    // target port
                    graph.Ă(edge, edge.source(), fp); // reconnect
                    final double width1 = unrouted.isEmpty() ? 0.0d : Math.max(0.0d, ei.ă() - distance);
                    ni.ć(width1);
                    if (width1 > 0.0d) {
                        state.ā(edge, pv, false);
                    }
                }
            } else {
                // target port
                graph.Ă(edge, edge.source(), fp); // reconnect
                // Other members get fp as target. If state maps the member to this path it is
                // relinked as the path's edge and the width goes to ā with pv on the source side;
                // otherwise it goes to ć with pv on the target side.
                final double width = unrouted.isEmpty() ? 0.0d : Math.max(0.0d, ei.ă() - distance);
                if (state.ĉ(edge) == path) {
                    relinkEdge(edge, path, ni, state);

                    ni.ā(width);
                    if (width > 0.0d) {
                        state.ā(edge, pv, true);
                    }
                } else {
                    ni.ć(width);
                    if (width > 0.0d) {
                        state.ā(edge, pv, false);
                    }
                }
            }
            // The changed copy replaces the member's info only after both of its ends were
            // handled.
            state.Ă(edge, ni);
        }

        // create the center-> target edge
        final y.A.J fpe = state.ā(node, fp);
        if (unrouted.isEmpty()) {
            state.ā(fpe, true);
        } else {
            state.ā(fpe, false);
            final y.A.b list1 = new y.A.b(bends);
            list1.add(graph.đ(fp));
            graph.Ă(fpe, list1); // set new bend points
        }
        // set the bundle path
        path.swap(fpe);
        state.ā(fpe, path);

        if (unrouted.isEmpty()) {
            // When every member passes state.Č, the new edge gets a copy of the first member's
            // info with delta, the hasOther flag, bend penalty 10 and edge length penalty 5;
            // without bends its bend list is cleared and its byte value set to 3.
            final BA ei = dpp.ħ(list.Ɣ()).Đ();
            ei.ā(delta);
            ei.Ă(path.hasOther());

            ei.ą().setBendPenalty(10.0d);
            ei.ą().setEdgeLengthPenalty(5.0d);

            if (bends.isEmpty()) {
                ei.ā((List) null);
                ei.Ă((byte) 3);
            } else {
                ei.ā(bends);
            }

            state.Ă(fpe, ei);

            // With hasOther true, the port mapper entry naming node moves to the new edge and
            // every member's entry is set to null.
            if (path.hasOther()) {
                // reassign node info
                portMapper.ā(fpe, new y.G.C.A.F(node));
                for (y.A.X eit = path.getGraph().ƕ(); eit.ă(); eit.Ă()) {
                    portMapper.ā(eit.ċ(), null);
                }
            }

        }
    }

    /**
     * Returns y.I.O.Ą of the first two points, or 0 for fewer than two; placePath compares it with
     * delta and subtracts it from member widths.
     */
    private static double gapOf(final List bends) {
        if (bends.size() < 2) {
            return 0.0d;
        }
        return y.I.O.Ą((y.I.O) bends.get(0), (y.I.O) bends.get(1));
    }

    /**
     * Returns pt itself when bounds is null or contains it; otherwise ā is clamped between ǁ and
     * ǁ+ƿ and Ă between ǂ and ǂ+ǀ. Example: bounds at 0,0 with ƿ and ǀ of 10 move the point 15,-3
     * to 10,0.
     */
    private static y.I.O clampToRect(final y.I.O pt, final y.I.M bounds) {
        if (bounds == null) {
            return pt;
        }
        if (bounds.ą(pt)) {
            return pt;
        }
        double ppx = pt.ā();
        if (ppx < bounds.ǁ()) {
            ppx = bounds.ǁ();
        } else if (ppx > bounds.ǁ() + bounds.ƿ()) {
            ppx = bounds.ǁ() + bounds.ƿ();
        }
        double ppy = pt.Ă();
        if (ppy < bounds.ǂ()) {
            ppy = bounds.ǂ();
        } else if (ppy > bounds.ǂ() + bounds.ǀ()) {
            ppy = bounds.ǂ() + bounds.ǀ();
        }
        return new y.I.O(ppx, ppy);
    }

    /**
     * Reads node's value from the graph's y.G.S.D_2.ă provider: java.awt.Insets are wrapped in
     * y.I.S, any other value is cast directly, and a missing provider gives null.
     */
    private static y.I.S insetsOf(final y.A.V node, final y.G.mA graph) {
        final y.A.L dp = graph.Ă(y.G.S.D_2.ă);
        if (dp == null) {
            return null;
        }
        if (dp.Ą(node) instanceof Insets) {
            return new y.I.S((Insets) dp.Ą(node));
        }
        return (y.I.S) dp.Ą(node);
    }

    /**
     * Shrinks the box from graph.Ď by the node's insets: ă is added to ʵ and Ą to ʷ, while ʴ loses
     * ă plus Ă and ʳ loses Ą plus ā. Without insets the box is returned unchanged.
     */
    private static y.I.M nodeBoundsInset(final y.A.V node, final y.G.mA graph) {
        final y.I.M result = graph.Ď(node);
        final y.I.S insets = insetsOf(node, graph);
        if (insets == null) {
            return result;
        }
        return new y.I.M(result.ʵ + insets.ă,
                result.ʷ + insets.Ą,
                result.ʴ - insets.ă - insets.Ă,
                result.ʳ - insets.Ą - insets.ā);
    }

    /**
     * Intersects the inset boxes of the nodes named by the members' port mapper entries, taking
     * the largest lower and smallest upper bound on each axis. Null when the path has another
     * node, there is no port mapper, or no member has an entry. Example: spans 0 to 100 and 50 to
     * 150 on one axis give 50 to 100.
     */
    private static y.I.M pathBounds(final qA path, final y.G.mA graph, final y.A.L portMapper) {
        if (path.hasOther() || portMapper == null) {
            return null;
        }

        double minImpactX = -Double.MAX_VALUE;
        double maxImpactX = Double.MAX_VALUE;

        double minImpactY = -Double.MAX_VALUE;
        double maxImpactY = Double.MAX_VALUE;

        for (y.A.X eit = path.getGraph().ƕ(); eit.ă(); eit.Ă()) {
            final y.G.C.A.F pe = (y.G.C.A.F) portMapper.Ą(eit.ċ());
            if (pe != null) {
                final y.I.M nb = nodeBoundsInset(pe.getNode(), graph);
                minImpactX = Math.max(minImpactX, nb.ǁ());
                minImpactY = Math.max(minImpactY, nb.ǂ());

                maxImpactX = Math.min(maxImpactX, nb.ǁ() + nb.ƿ());
                maxImpactY = Math.min(maxImpactY, nb.ǂ() + nb.ǀ());
            }
        }
        if (minImpactX > -Double.MAX_VALUE) {
            return new y.I.M(minImpactX, minImpactY, maxImpactX - minImpactX, maxImpactY - minImpactY);
        } else {
            return null;
        }
    }

    /**
     * For each member passing state.Č with stored bends, drops the first useBends.size() points in
     * path order and stores the rest in a copied info. Members leaving the path node keep the rest
     * in that order, others get it reversed. Example: five bends and two shared points keep the
     * points at indexes 2 to 4.
     */
    private static void setBendsFor(final h state, final qA path, final List useBends) {
        final y.A.A_2 list = path.getGraph();
        for (int i = 0; i < list.size(); ++i) {
            final y.A.J edge = (y.A.J) list.get(i);
            if (!state.Č(edge)) {
                continue;
            }

            final BA edgeInfo = state.Ċ(edge);
            final List bends = edgeInfo.Č();
            if (bends == null || bends.isEmpty()) {
                continue;
            }

            final y.I.O[] t = pointsFor(edge, path, bends);
            final ArrayList newBends = new ArrayList();

            if (edge.source() == path.getNode()) {
                for (int k = useBends.size(); k < t.length; ++k) {
                    newBends.add(t[k]);
                }
            } else {
                for (int k = t.length - 1; k >= useBends.size(); --k) {
                    newBends.add(t[k]);
                }
            }

            final BA oei = edgeInfo.Đ();
            oei.ā(newBends);
            state.Ă(edge, oei);
        }
    }

    /**
     * Lets collectBends read bends through ā and choose members through Ă, from either graph data
     * or stored infos.
     */
    private interface C_2 {
        List ā(final y.A.J e);

        boolean Ă(final y.A.J e);
    }

    /**
     * Reads bends from graph.č and selects only members failing state.Č.
     */
    private static class D_2 implements C_2 {
        private final y.G.mA graph;
        private final h state;

        D_2(final y.G.mA graph, final h state) {
            this.graph = graph;
            this.state = state;
        }

        public List ā(final y.A.J e) {
            return graph.č(e);
        }

        public boolean Ă(final y.A.J e) {
            return !state.Č(e);
        }
    }

    /**
     * Reads bends from each member's stored info, null when it has none, and selects every member.
     */
    private static class B_2 implements C_2 {
        private final h state;

        B_2(final h state) {
            this.state = state;
        }

        public List ā(final y.A.J e) {
            final BA ei = state.Ċ(e);
            return ei == null ? null : ei.Č();
        }

        public boolean Ă(final y.A.J e) {
            return true;
        }
    }

    /**
     * Builds the longest prefix of path-ordered points shared by all selected members: the first
     * member seeds the result and each later one nulls the entries from its first mismatch on. A
     * member without bends, or a mismatch at the first point, empties the result. Example: points
     * A, B, C and A, B, D leave A, B.
     */
    private static List collectBends(final qA path, final C_2 accessor) {
        final ArrayList result = new ArrayList();
        for (y.A.X eit = path.getGraph().ƕ(); eit.ă(); eit.Ă()) {
            final y.A.J e = eit.ċ();
            if (!accessor.Ă(e)) {
                continue;
            }

            final List bends = accessor.ā(e);
            if (bends == null || bends.isEmpty()) {
                // has no bends -> abort
                result.clear();
                break;
            }

            final y.I.O[] t = pointsFor(e, path, bends);
            if (!result.isEmpty()) {
                for (int i = 0; i < result.size(); ++i) {
                    final y.I.O q = (y.I.O) result.get(i);
                    if (q == null) {
                        continue;
                    }
                    // A shorter member cuts the prefix at its own length, because an index past
                    // its last point counts as a mismatch.
                    if (i > t.length - 1 || !samePoint(q, t[i])) {
                        for (int j = i; j < result.size(); ++j) {
                            result.set(j, null);
                        }
                        break;
                    }
                }
                if (!result.isEmpty()) {
                    final Object fp = result.get(0);
                    if (fp == null) {
                        // unusable path
                        result.clear();
                        break;
                    }
                }
            } else {
                for (int i = 0; i < t.length; ++i) {
                    result.add(t[i]);
                }
            }
        }
        if (!result.isEmpty()) {
            for (final Iterator it = result.iterator(); it.hasNext();) {
                if (it.next() == null) {
                    it.remove();
                }
            }
        }
        return result;
    }

    /**
     * Returns the bends as an array in path order: unchanged when the path contains the edge as
     * to, reversed otherwise. Example: bends P, Q, R of another member give R, Q, P.
     */
    private static y.I.O[] pointsFor(final y.A.J edge, final qA path, final List bends) {
        final y.I.O[] bendPoints = new y.I.O[bends.size()];
        final boolean atSource = path.containsTo(edge);
        int x = atSource ? 0 : bends.size() - 1;
        for (final Iterator it = bends.iterator(); it.hasNext();) {
            bendPoints[x] = (y.I.O) it.next();
            if (atSource) {
                x++;
            } else {
                x--;
            }
        }
        return bendPoints;
    }

    private static boolean samePoint(final y.I.O p, final y.I.O q) {
        return Math.abs(p.ā() - q.ā()) < EPSILON &&
                Math.abs(p.Ă() - q.Ă()) < EPSILON;
    }

    /**
     * Holds an id and the edges at one node that carry it; groupEdgesByNode builds these and
     * applyGroups consumes them.
     */
    private static class Group {
        Object key;
        y.A.A_2 edges;

        Group(final Object key) {
            this.key = key;
            edges = new y.A.A_2();
        }
    }

    /**
     * Removes the center nodes of the bundle paths and reconnects their edges
     * to the path nodes.
     */
    static void mergePaths(final y.G.mA graph, final h state) {
        if (!state.Ć()) return;

        for (final Iterator it = state.getRoutingGroups().iterator(); it.hasNext();) {
            final qA path = (qA) it.next();
            if (!path.isChecked()) continue;

            final y.A.V node = path.getNode();
            final y.A.V fp = path.getOther();
            final y.A.J splitEdge = path.getEdge();

            // pl is the bend list of the path's edge. Edges leaving the center take pl followed by
            // their own bends and get node as source; edges entering it get pl appended in reverse
            // and node as target. The center node is removed once all its other edges are moved.
            final y.A.b pl = graph.č(splitEdge);

            for (y.A.X eit = new y.A.A_2(fp.edges()).ƕ(); eit.ă(); eit.Ă()) {
                final y.A.J e = eit.ċ();
                if (e == splitEdge) {
                    continue;
                }

                final y.A.b cl = graph.č(e);
                if (e.source() == fp) {
                    final y.A.b list = new y.A.b(pl);
                    list.ā(cl);
                    graph.Ă(e, node, e.target());
                    graph.Ă(e, list);
                } else {
                    for (y.A.P cit = pl.getLast(); cit != null; cit = cit.getPrev()) {
                        cl.add(cit.getInfo());
                    }
                    graph.Ă(e, e.source(), node);
                    graph.Ă(e, cl);
                }
            }
            graph.ă(fp);
        }
    }

    /**
     * Compares two lists by size through y.E.Z.ā with the sign inverted, so assignPorts sorts in
     * the reverse of the order y.E.Z.ā gives.
     */
    private static class Descending implements Comparator {
        public int compare(Object o1, Object o2) {
            List l1 = (List) o1;
            List l2 = (List) o2;
            return -y.E.Z.ā(l1.size(), l2.size());
        }
    }
}
