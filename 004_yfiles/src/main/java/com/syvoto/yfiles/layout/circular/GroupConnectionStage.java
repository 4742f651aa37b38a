package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashMap;

/**
 * A stage that, while the wrapped stage runs, temporarily connects each node of a custom group
 * with an edge to the first visited node of the same group, unless the two are already adjacent.
 */
class GroupConnectionStage extends AbstractLayoutStage {
    /**
     * The {@link ILayoutStage} to wrap
     */
    ILayoutStage wrappedStage;

    /**
     * Whether the temporary group edges are hidden during the core layout.
     */
    private boolean hideGroupEdges = false;

    /**
     * Whether the temporary group edges are hidden during the core layout.
     * @return Whether or not group edges will be hidden during the core layout.
     */
    boolean isGroupEdgesHidden() {
        return hideGroupEdges;
    }

    /**
     * Sets whether or not to hide group edges during the core layout.
     * @param hideGroupEdges Whether or not group edges should be hidden during the core layout
     */
    void setGroupEdgesHidden(boolean hideGroupEdges) {
        this.hideGroupEdges = hideGroupEdges;
    }

    /**
     * Creates a new instance.
     * @param wrappedStage the stage to wrap
     */
    public GroupConnectionStage(ILayoutStage wrappedStage) {
        super();
        this.wrappedStage = wrappedStage;
    }

    @Override
    public void applyLayout(LayoutGraph graph) {
        //Create the edge map where the group edges added temporarily are stored
        IEdgeMap groupEdgeMap = graph.createEdgeMap();
        EdgeList groupEdges = new EdgeList();
        //Group ids of the nodes
        IDataProvider nodeGroupIds = graph.getDataProvider(CircularLayout.CUSTOM_GROUPS_DPKEY);

        // populate group edges
        //
        if (nodeGroupIds != null) {
            //Create cache for the already visited group representatives
            HashMap visitedGroups = new HashMap();
            for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                final Node v = nc.node();
                Object groupId = nodeGroupIds.get(v);
                if (groupId != null) {
                    //Look if the group is already present in the current sequence
                    if (visitedGroups.containsKey(groupId)) {
                        // The first member seen in each group acts as its representative; later
                        // members are joined to it, forming a star.
                        Node nodeInGroup = (Node) visitedGroups.get(groupId);
                        // No extra edge is made when the two nodes are already joined, so no
                        // parallel edge appears.
                        if (v.getEdge(nodeInGroup) == null) {
                            //The group is present, so connect the node to the group's representative.
                            Edge edg = graph.createEdge(v, nodeInGroup);
                            // The mark lets the hiding stage tell temporary edges from the graph's
                            // own edges.
                            groupEdgeMap.setBool(edg, true);
                            groupEdges.add(edg);
                        }
                    } else {
                        //The group is not present so add it
                        visitedGroups.put(groupId, v);
                    }
                }
            }
        }
        //Execute the core layout
        // create another intermediate stage that hides the edges while the
        // actual core stage runs
        final ILayoutAlgorithm coreLayout = getCoreLayout();
        // The wrapped stage sees the group edges, but the core layout can run without them when
        // hiding is on.
        GroupEdgeHidingStage ghs = new GroupEdgeHidingStage(this, groupEdgeMap, coreLayout);
        wrappedStage.setCoreLayout(ghs);
        wrappedStage.applyLayout(graph);
        // remove temporary edges
        for (IEdgeCursor c = groupEdges.edges(); c.ok(); c.next()) {
            // The temporary edges are removed after the layout, so the result holds only the
            // original edges.
            graph.removeEdge(c.edge());
        }
        // The map is disposed only after the edges are removed, because the hiding stage reads it
        // during the layout.
        graph.disposeEdgeMap(groupEdgeMap);
        // restore old core layout
        wrappedStage.setCoreLayout(coreLayout);
    }

    /**
     * Temporary stage that just hides and unhides the edges created by the outer
     * GroupConnectionStage.
     */
    private static final class GroupEdgeHidingStage extends AbstractLayoutStage {

        private final IEdgeMap groupEdgeMap;
        private final ILayoutAlgorithm coreLayout;
        private final GroupConnectionStage outerStage;

        public GroupEdgeHidingStage(final GroupConnectionStage stage, final IEdgeMap groupEdges,
                final ILayoutAlgorithm coreLayout) {
            super();
            this.outerStage = stage;
            this.groupEdgeMap = groupEdges;
            this.coreLayout = coreLayout;
        }


        @Override
        public void applyLayout(LayoutGraph graph) {
            // store "hidden" state for temporary edges
            EdgeList hidden = new EdgeList();
            if (outerStage.hideGroupEdges) {
                // hide all temporary edges
                for (IEdgeCursor c = graph.getEdgeCursor(); c.ok(); c.next()) {
                    Edge edg = c.edge();
                    boolean saveDirty = groupEdgeMap.getBool(edg);
                    if (saveDirty) {
                        hidden.add(edg);
                        graph.hide(edg);
                    }
                }
            }
            coreLayout.applyLayout(graph);
            // re-set the hidden states/re-show edges
            if (outerStage.hideGroupEdges) {
                // Only the edges hidden above are unhidden, so the graph's state before the core
                // layout is restored.
                for (IEdgeCursor c = hidden.edges(); c.ok(); c.next()) {
                    graph.unhide(c.edge());
                }
            }
        }

    }
}
