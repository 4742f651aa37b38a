/*
 * Reads the port candidates of one end of an edge from the graph's data providers, rewrites the
 * source and target candidates of a self-loop so they end up with distinct directions, and turns
 * an existing port constraint into a candidate. Direction sets move between PortDirections bit
 * values and a four-slot boolean array ordered north, east, south, west. The array is edited slot
 * by slot and then encoded back into a new candidate. normalizeSelfLoopCandidates and
 * collectConstraintCandidate change the collections they are given in place, so callers typically
 * pass a list obtained from getCandidateList.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortDirections;
import com.syvoto.yfiles.utils.ArrayListHelper;

import java.util.ArrayList;
import java.util.Collection;

final class PortCandidateUtil {

    private PortCandidateUtil() {
    }

    /**
     * The flag c selects the source key when true and the target key otherwise. Returns null when
     * no provider is registered; otherwise returns the provider's value for e as is.
     */
    public static final Iterable getCandidates(Graph graph, Edge e, boolean c) {

        IDataProvider provider = graph.getDataProvider(c ? PortCandidate.
                        SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY : PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
        if (provider != null) {
            return (Iterable) provider.get(e);
        }
        return null;
    }

    /**
     * Returns null both when no provider is registered and when the provider holds nothing for e.
     * Otherwise the result is a list built from the provider's iterable.
     */
    public static final Collection<Object> getCandidateList(Graph graph, Edge e, boolean c) {

        IDataProvider provider = graph.getDataProvider(c ? PortCandidate.
                        SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY : PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
        if (provider != null) {
            Iterable collection = (Iterable) provider.get(e);
            if (collection != null) {
                return ArrayListHelper.createArrayList(collection);
            }
        }

        return null;
    }

    /**
     * Special processing for self-loops: if the source and target candidates share a direction,
     * the shared directions are removed from one side so that both candidates end up with
     * distinct directions.
     */
    public static final void normalizeSelfLoopCandidates(LayoutGraph graph,
             Edge e,
             Collection<Object> sourceCandidates,
             Collection<Object> targetCandidates) {

        // Edges that are not self-loops leave both collections untouched.
        if (!e.isSelfLoop()) {
            return;
        }

        PortCandidate s = null;
        // A null or empty side is treated as a single candidate that allows any direction. Only
        // the first candidate of each side is used, and the rest are dropped at the end.
        if (sourceCandidates == null) {
            sourceCandidates = new ArrayList<Object>(1);
        }
        if (sourceCandidates.isEmpty()) {
            s = PortCandidate.createCandidate(PortDirections.ANY);
        } else {
            s = (PortCandidate) (sourceCandidates.iterator().next());
        }

        PortCandidate t = null;
        if (targetCandidates == null) {
            targetCandidates = new ArrayList<Object>(1);
        }
        if (targetCandidates.isEmpty()) {
            t = PortCandidate.createCandidate(PortDirections.ANY);
        } else {
            t = (PortCandidate) (targetCandidates.iterator().next());
        }

        if (sharesDirection(s, t)) {
            boolean[] dirs = decodeDirections(s.getDirection().value());
            boolean[] dirt = decodeDirections(t.getDirection().value());
            // The side allowing more directions gives up the shared ones. For example, with s =
            // N|E|S and t = N, the counts are 3 > 1, so s becomes E|S and t stays N.
            if (countDirections(dirs) > countDirections(dirt)) {
                for (int i = 0; i < dirt.length; ++i) {
                    if (dirs[i] && dirt[i]) {
                        dirs[i] = false;
                    }
                }
                if (countDirections(dirs) == 0) {
                    for (int i = 0; i < dirt.length; ++i) {
                        if (dirt[i]) {
                            dirs[(dirt.length + i - 1) % dirt.length] = true;
                            dirt[(dirt.length + i - 1) % dirt.length] = false;
                            break;
                        }
                    }
                }
            } else {
                // On a tie or when t allows more, t gives up the shared directions. With s = N and
                // t = N, dirt becomes empty, so the fallback below moves slot (0+1)%4, east, to t.
                // This gives s = N and t = E.
                for (int i = 0; i < dirs.length; ++i) {
                    if (dirs[i] && dirt[i]) {
                        dirt[i] = false;
                    }
                }
                if (countDirections(dirt) == 0) {
                    for (int i = 0; i < dirs.length; ++i) {
                        if (dirs[i]) {
                            dirt[(i + 1) % dirs.length] = true;
                            dirs[(i + 1) % dirs.length] = false;
                            break;
                        }
                    }
                }
            }

            // The candidates are rebuilt only when they shared a direction; otherwise s and t keep
            // their original instances.
            s = withDirections(s, encodeDirections(dirs));
            t = withDirections(t, encodeDirections(dirt));
        }

        // Each collection ends up holding exactly one candidate, s or t.
        sourceCandidates.clear();
        sourceCandidates.add(s);
        targetCandidates.clear();
        targetCandidates.add(t);

    }

    /**
     * Slot order must match decodeDirections: 0 north, 1 east, 2 south, 3 west. The index
     * arithmetic above depends on this order to step to the neighbouring slot.
     */
    private static int encodeDirections(boolean[] directions) {
        int direction = 0;
        if (directions[0]) {
            direction |= PortDirections.NORTH.value();
        }
        if (directions[1]) {
            direction |= PortDirections.EAST.value();
        }
        if (directions[2]) {
            direction |= PortDirections.SOUTH.value();
        }
        if (directions[3]) {
            direction |= PortDirections.WEST.value();
        }
        return direction;
    }

    private static boolean[] decodeDirections(int value) {
        boolean[] directions = new boolean[4];
        if ((value & PortDirections.NORTH.value()) != 0) {
            directions[0] = true;
        }
        if ((value & PortDirections.EAST.value()) != 0) {
            directions[1] = true;
        }
        if ((value & PortDirections.SOUTH.value()) != 0) {
            directions[2] = true;
        }
        if ((value & PortDirections.WEST.value()) != 0) {
            directions[3] = true;
        }
        return directions;
    }

    private static int countDirections (boolean[] directions) {
        int count = 0;
        for (int i = 0; i < directions.length; ++i) {
            if (directions[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * True when at least one of the four directions is allowed by both candidates.
     */
    private static boolean sharesDirection (PortCandidate a, PortCandidate b) {
        return
                        (a.isInDirection(PortDirections.NORTH) && b.isInDirection(PortDirections.NORTH))
                        || (a.isInDirection(PortDirections.SOUTH) && b.isInDirection(PortDirections.SOUTH))
                        || (a.isInDirection(PortDirections.EAST) && b.isInDirection(PortDirections.EAST))
                        || (a.isInDirection(PortDirections.WEST) && b.isInDirection(PortDirections.WEST));
    }

    /**
     * A fixed candidate keeps its x and y offsets and its cost. A free candidate keeps only its
     * cost and gets the new direction set.
     */
    private static PortCandidate withDirections (PortCandidate candidate, int npd) {
        if (candidate.isFixed()) {
            return PortCandidate.createCandidate(candidate.getXOffset(), candidate.getYOffset(),
                                                 PortDirections.fromOrdinal(npd), candidate.getCost());
        } else {
            return PortCandidate.createCandidate(PortDirections.fromOrdinal(npd), candidate.getCost());
        }
    }

    /**
     * Adds strong fixed ports or weak constraints if the constraint existed.
     */
    public static final Collection<Object> collectConstraintCandidate(LayoutGraph graph,
                                                                Edge e,
                                                                Collection<Object> target,
                                                                boolean isSource) {
        // Picks the source or target constraint and end point depending on isSource.
        PortConstraint constraint = null;
        YPoint point = null;
        if (isSource) {
            constraint = PortConstraint.getSPC(graph, e);
            point = graph.getEdgeLayout(e).getSourcePoint();
        } else {
            constraint = PortConstraint.getTPC(graph, e);
            point = graph.getEdgeLayout(e).getTargetPoint();
        }

        // Without a constraint, target is returned unchanged, and it may still be null.
        if (constraint != null) {
            PortCandidate candidate = PortCandidate.createCandidate(constraint);
            // A strong constraint becomes a fixed candidate at the edge's current end point, with
            // the constraint's direction and cost 0.
            if (constraint.isStrong()) {
                //add a fixed port constraint
                point = isSource
                              ? graph.getEdgeLayout(e).getSourcePoint()
                              : graph.getEdgeLayout(e).getTargetPoint();
                candidate = PortCandidate.createCandidate(point.x, point.y, candidate.getDirection(), 0.0);
            }
            // When a constraint exists but target is null, a fresh list is created, so the caller
            // must use the returned collection.
            if (target == null) {
                target = new ArrayList<Object>(1);
            }
            target.add(candidate);
        }
        return target;
    }
}
