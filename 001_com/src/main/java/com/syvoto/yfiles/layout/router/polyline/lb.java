package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Path search extension for routing groups: the edges of a group may start their path search at the
 * entrances that were already passed by other edges of the same group.
 *
 * <p>Also provides the static helpers that create the routing groups, route them to their tap nodes and
 * merge the group edges back into the original edges.</p>
 *
 * <p>This is the obfuscated copy of {@link BundlePortExtension}; it reuses that implementation.</p>
 */
class lb extends BundlePortExtension
{
    /**
     * Collects the routing groups of the graph.
     */
    final static ArrayList d( LayoutGraph graph, x context, IEdgeMap groupMap )
    {
        return buildNodeBundles(graph, context, groupMap);
    }

    /**
     * Collects, for each node, the groups of edges that enter it.
     */
    final static HashMap e( LayoutGraph graph, x layout )
    {
        return collectNodeEdgeGroups(graph, layout);
    }

    /**
     * Assigns the ports of the entrance groups.
     */
    final static void d( LayoutGraph graph, EdgeRouter router, x layout, IEdgeMap nodePortInfo, HashMap entranceGroups, ArrayList groups )
    {
        assignNodePortCandidates(graph, router, layout, nodePortInfo, entranceGroups, groups);
    }

    /**
     * Routes the group edges to their tap nodes.
     */
    final static void d( LayoutGraph graph, GroupingSupport gs, EdgeRouter router, x layout, IEdgeMap nodePortInfo, ArrayList infos )
    {
        routeBundles(graph, gs, router, layout, nodePortInfo, infos);
    }

    /**
     * Merges the group edges back into the original edges.
     */
    final static void f( LayoutGraph graph, x layout )
    {
        mergeBundleNodes(graph, layout);
    }
}
