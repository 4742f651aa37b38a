/*
 * Before the path search runs on a partition, this marks fixed port locations that lie outside
 * their nodes. For each edge it gathers the candidate ports at its source and target, and every
 * fixed candidate outside its node's bounds gets a one-unit square obstacle centered on it.
 * Candidates come from one of three places, checked in order: port constraints on the edge,
 * candidate collections stored for each edge end, or candidate sets stored per node. Every
 * obstacle carries a new ObstacleMarker as its data.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PortDirections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Marks fixed port locations that lie outside of their nodes with obstacles of one absolute unit size.
 */
class FixedPortObstacleExtension extends GraphPartitionExtensionAdapter {

    @Override
    public void preparePartition(PathSearchConfiguration configuration, GraphPartition partition) {
        super.preparePartition(configuration, partition);

        LayoutGraph graph = configuration.getGraph();

        IDataProvider nodePortCandidateSetDP = graph
                .getDataProvider(PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY);
        IDataProvider spcDP =
                graph.getDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
        IDataProvider tpcDP =
                graph.getDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
        IDataProvider spcsDP =
                graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
        IDataProvider tpcsDP =
                graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);

        // If none of the five providers is registered, the method returns here and skips the scan
        // over all edges.
        boolean pcEmpty =
                spcsDP == null && tpcsDP == null && nodePortCandidateSetDP == null
                        && spcDP == null && tpcDP == null;
        if (pcEmpty) {
            return;
        }

        for (IEdgeCursor edges = graph.getEdgeCursor(); edges.ok(); edges.next()) {
            Edge edge = edges.edge();

            Node source = edge.source();
            Node target = edge.target();

            // Each edge gets fresh lists, so one edge's candidates never add obstacles for another
            // edge.
            List<PortCandidate> sourcePortCandidates = new ArrayList<PortCandidate>();
            List<PortCandidate> targetPortCandidates = new ArrayList<PortCandidate>();

            // The three branches exclude each other, so a port constraint on an edge hides any
            // stored collections or node sets for that edge. For example, an edge with only a
            // source constraint gets an empty target list, even if its target has stored
            // candidates.
            if (hasPortConstraint(graph, edge)) {
                // handle strong and weak PCs
                PortConstraint spc = PortConstraint.getSPC(graph, edge);
                if (spc != null) {
                    // createPortCandidate turns the constraint into a candidate, so constraints
                    // and stored candidates go through the same fixed and outside check below.
                    sourcePortCandidates.add(createPortCandidate(spc, graph, edge, true));
                }

                PortConstraint tpc = PortConstraint.getTPC(graph, edge);
                if (tpc != null) {
                    targetPortCandidates.add(createPortCandidate(tpc, graph, edge, false));
                }
            } else if (hasPortCandidates(graph, edge)) {
                // handle stored port candidates
                if (spcDP != null && spcDP.get(edge) != null) {
                    // The provider value is cast to a collection of PortCandidate without a check,
                    // so any other stored type fails with a ClassCastException.
                    sourcePortCandidates
                            .addAll((Collection<PortCandidate>) spcDP.get(edge));
                }
                if (tpcDP != null && tpcDP.get(edge) != null) {
                    targetPortCandidates
                            .addAll((Collection<PortCandidate>) tpcDP.get(edge));
                }
            } else if (hasNodePortCandidates(graph, edge)) {
                // handle parametrized node PCs
                if (nodePortCandidateSetDP != null && nodePortCandidateSetDP.get(source) != null)
                    for (Iterator i = ((PortCandidateSet) nodePortCandidateSetDP.get(source))
                            .getEntriesI(); i.hasNext(); )
                        sourcePortCandidates
                                .add(((PortCandidateSet.IEntry) i.next()).getPortCandidate());
                // Every entry of a node's set is taken, whichever edge is being handled, so a node
                // with several edges can get duplicate obstacles at the same spot.
                if (nodePortCandidateSetDP != null && nodePortCandidateSetDP.get(target) != null)
                    for (Iterator i = ((PortCandidateSet) nodePortCandidateSetDP.get(target))
                            .getEntriesI(); i.hasNext(); )
                        targetPortCandidates
                                .add(((PortCandidateSet.IEntry) i.next()).getPortCandidate());
            }

            // Only fixed candidates get an obstacle, because only they pin the edge end to one
            // known location.
            for (int i = 0; i < sourcePortCandidates.size(); i++) {
                PortCandidate portCandidate = sourcePortCandidates.get(i);
                if (portCandidate.isFixed()) {
                    if (isPortOutsideNode(graph, source, portCandidate)) {
                        // add an obstacle box for a fixed PC
                        YPoint portlocation = getPortLocation(portCandidate, source);
                        // The box is centered on the port. For example, a port at (10, 20) with
                        // size 1 gives a rectangle from (9.5, 19.5) that is 1 wide and 1 high.
                        YRectangle obstacleBox =
                                new YRectangle(portlocation.getX() - unitObstacleSize / 2,
                                        portlocation.getY() - unitObstacleSize / 2, unitObstacleSize,
                                        unitObstacleSize);
                        getGraphPartition().createObstacle(obstacleBox, new ObstacleMarker());
                    }
                }
            }

            // This mirrors the source loop, but tests and places the obstacles against the target
            // node.
            for (int i = 0; i < targetPortCandidates.size(); i++) {
                PortCandidate portCandidate = targetPortCandidates.get(i);
                if (portCandidate.isFixed()) {
                    if (isPortOutsideNode(graph, target, portCandidate)) {
                        // add an obstacle box for a fixed PC
                        YPoint portlocation = getPortLocation(portCandidate, target);
                        YRectangle obstacleBox =
                                new YRectangle(portlocation.getX() - unitObstacleSize / 2,
                                        portlocation.getY() - unitObstacleSize / 2, unitObstacleSize,
                                        unitObstacleSize);
                        getGraphPartition().createObstacle(obstacleBox, new ObstacleMarker());
                    }
                }
            }
        }
    }

    private boolean hasPortConstraint(LayoutGraph graph, Edge edge) {
        return PortConstraint.hasPC(graph, edge);
    }

    /**
     * The providers are looked up again on each call. The result is true if either end has a
     * non-null collection, so an edge with only a target collection still takes that branch and
     * keeps an empty source list.
     */
    private boolean hasPortCandidates(LayoutGraph graph, Edge edge) {
        IDataProvider spcDP =
                graph.getDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
        IDataProvider tpcDP =
                graph.getDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
        return (spcDP != null && spcDP.get(edge) != null) ||
                (tpcDP != null && tpcDP.get(edge) != null);
    }

    /**
     * This is true if either end node has a set, so the branch runs even when only one end
     * contributes candidates.
     */
    private boolean hasNodePortCandidates(LayoutGraph graph, Edge edge) {
        IDataProvider nodePortCandidateSetDP = graph
                .getDataProvider(PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY);
        return nodePortCandidateSetDP != null &&
                (nodePortCandidateSetDP.get(edge.source()) != null ||
                        nodePortCandidateSetDP.get(edge.target()) != null);
    }

    /**
     * The port location is the node center plus the candidate's offsets. For example, a center at
     * (50, 30) with offsets (-25, 0) gives (25, 30), which is the left border of a node 50 wide.
     */
    static final YPoint getPortLocation(PortCandidate pc, Node node) {
        LayoutGraph graph = (LayoutGraph) node.getGraph();
        YPoint nodeCenter = graph.getCenter(node);
        double portX = nodeCenter.getX() + pc.getXOffset();
        double portY = nodeCenter.getY() + pc.getYOffset();
        return new YPoint(portX, portY);
    }

    /**
     * The node box is grown by epsilon on every side, so a port that lies on the border counts as
     * inside. For example, with x = 0 and width 40, a port at x = 40 falls within the range from
     * -1e-6 to 40 + 1e-6 and gets no obstacle.
     */
    private boolean isPortOutsideNode(LayoutGraph graph, Node node, PortCandidate pc) {
        INodeLayout nodeLayout = graph.getNodeLayout(node);
        YRectangle box = new YRectangle(
                nodeLayout.getX() - epsilon, nodeLayout.getY() - epsilon,
                nodeLayout.getWidth() + 2 * epsilon, nodeLayout.getHeight() + 2 * epsilon);
        YPoint nodeCenter = graph.getCenter(node);
        YPoint portLocation = new YPoint(nodeCenter.getX() + pc.getXOffset(),
                nodeCenter.getY() + pc.getYOffset());
        return !YRectangle.contains(box.getX(), box.getY(), box.getWidth(), box.getHeight(),
                portLocation.getX(), portLocation.getY(), true);
    }

    private PortCandidate createPortCandidate(
            PortConstraint pc, LayoutGraph graph, Edge edge, boolean sourcePoint) {
        // sourcePoint picks which edge end's current relative port point is read; the strong case
        // below uses it as the candidate's position.
        YPoint point = sourcePoint ? graph.getSourcePointRel(edge) : graph.getTargetPointRel(edge);

        // A strong constraint becomes a candidate at the current port point, with its direction
        // mapped from the side's ordinal value. A weak constraint is handed to createCandidate(pc)
        // without a point.
        if (pc.isStrong()) {
            return PortCandidate.createCandidate(
                    point.getX(), point.getY(), PortDirections.fromOrdinal((byte) pc.getSide().value()));
        } else {
            return PortCandidate.createCandidate(pc);
        }
    }

    /**
     * Tags obstacles that mark fixed port locations.
     */
    private static class ObstacleMarker {
    }

    /**
     * This is the tolerance used to grow the node box in isPortOutsideNode.
     */
    private static final double epsilon = 1e-6;

    /**
     * This is the side length of each port obstacle; half of it is subtracted from each coordinate
     * to center the box.
     */
    private static final double unitObstacleSize = 1.0;

}
