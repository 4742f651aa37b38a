package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortDirections;
import com.syvoto.yfiles.layout.PortSide;
import com.syvoto.yfiles.layout.router.MonotonicPathRestriction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Path search extension for routing groups: the edges of a group may start their path search at the
 * entrances that were already passed by other edges of the same group.
 *
 * <p>Also provides the static helpers that create the routing groups, route them to their tap nodes and
 * merge the group edges back into the original edges.</p>
 */
class lb extends PathSearchExtension
{
    /**
     * A small delta value used for comparisons of non-exact values.
     */
    private static final double TOLERANCE = 1.0e-6;

    private boolean enabled;

    /**
     * The current routing group
     */
    private ec currentGroup;

    /**
     * The entrances that have already been added
     */
    private Set<Object> addedEntrances;

    /**
     * The entrances of already routed edges of the current group that may be reused as start entrances.
     */
    private List<Object> pendingEntrances;

    /**
     * The value whether the current edge is not a self-loop
     */
    private boolean currentEdgeNotSelfLoop;

    @Override
    protected void initialize( PathSearchConfiguration ctx )
    {
        super.initialize( ctx );

        x layout = ctx.b();
        this.enabled = layout.h();

        if ( enabled )
        {
            this.addedEntrances = new HashSet<>();
            this.pendingEntrances = new ArrayList<>();

            for ( Object o : layout.e() )
            {
                ec rg = ( ec ) o;
                if ( rg.g() )
                {
                    setupGroupPorts( ctx, layout, rg );
                }
            }
        }
    }

    @Override
    protected void initializeCurrentEdge( PathSearchContext context )
    {
        if ( !enabled )
        {
            return;
        }
        x layoutContext = getConfiguration().b();

        ec current = layoutContext.d( context.getCurrentEdge() );
        if ( current != null && current.g() )
        {
            // Self-loops never take pending entrances as start entrances; appendStartEntrances
            // checks this flag first.
            this.currentEdgeNotSelfLoop = !context.getCurrentEdge().isSelfLoop();
            // If the current group has changed
            if ( current != currentGroup )
            {
                currentGroup = current;
                // Entrances collected for another group must not become start entrances of this
                // group, so both collections are reset whenever the group changes.
                pendingEntrances.clear();
                addedEntrances.clear();

                if ( currentGroup == null )
                {
                    return;
                }

                // For i() groups no entrances are collected in advance, so edges of such a group
                // start their search without reuse.
                if ( current.i() )
                {
                    return;
                }

                for ( IEdgeCursor cursor = current.j().edges(); cursor.ok(); cursor.next() )
                {
                    Edge groupEdge = cursor.edge();

                    // Only edges that pass f() and belong to this same group contribute their
                    // paths.
                    if ( layoutContext.f( groupEdge ) || layoutContext.d( groupEdge ) != current )
                    {
                        continue;
                    }

                    Path edgePath = null;
                    // A path stored on the group takes precedence over the one in the search
                    // result.
                    if ( current.f( groupEdge ) != null )
                    {
                        edgePath = current.f( groupEdge );
                    }
                    else
                    {
                        EdgeInfo einfo = context.getPathSearchResult().getEdgeInfo( groupEdge );
                        if ( einfo != null )
                        {
                            edgePath = einfo.path;
                        }
                    }

                    // Only paths of edges leaving the group's e() node are harvested, so all
                    // reused entrances lie on the outgoing side.
                    if ( edgePath != null && groupEdge.source() == current.e() )
                    {
                        // for all entrances of the edge's path
                        List<CellEntrance> entries = edgePath.b();
                        for ( int j = 0; j < entries.size(); j++ )
                        {
                            CellEntrance ce = entries.get( j );
                            boolean remove = false;
                            PartitionCell next = ce.getCell();
                            // reset the entrance costs
                            ce.c( remove );
                            ce.setCosts( 0.0d );

                            // if the target is not within that cell
                            remove = cellContainsNode( next, groupEdge.target() );
                            // The entrance must have an enter interval and a predecessor, i.e. it
                            // is not a path's first entrance; addedEntrances keeps each entrance
                            // from being queued twice.
                            if ( !remove && ce.getEnterInterval() != null &&
                                    ce.getPreviousEntrance() != null && addedEntrances.add( ce ) )
                            {
                                pendingEntrances.add( ce );
                            }
                        }
                    }
                }
            }
        }
        else
        {
            currentGroup = null;
        }
    }

    /**
     * True if the node is listed among the cell's nodes or among the nodes in node-to-edge
     * distance of it; either list may be absent.
     */
    private boolean cellContainsNode( PartitionCell cell, Node node )
    {
        List<Object> nodes = getNodes( cell );
        if ( nodes != null && nodes.contains( node ) )
        {
            return true;
        }
        List<Object> dnodes = getNodesInNodeToEdgeDistance( cell );
        return dnodes != null && dnodes.contains( node );
    }

    /**
     * Retrieves the nodes that lie in node-to-edge distance to the given cell from the cell.
     * @param cell the cell whose nodes are to be retrieved
     * @return the nodes in node-to-edge distance of the cell
     */
    private List<Object> getNodesInNodeToEdgeDistance( PartitionCell cell )
    {
        return (List<Object>) cell.getData( PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY );
    }

    /**
     * Retrieves the nodes from the given cell.
     * @param cell the cell whose nodes are to be retrieved
     * @return the nodes of the cell
     */
    private List<Object> getNodes( PartitionCell cell )
    {
        return (List<Object>) cell.getData( PartitionCellKeys.NODES_KEY );
    }

    /**
     * Sets up the port candidates of the group edge of the given group from the candidates of its member edges.
     * @param ctx the path search configuration
     * @param layout the routing context
     * @param group the group to find starting ports for
     */
    private static void setupGroupPorts( PathSearchConfiguration ctx, x layout, ec group )
    {
        // The group edge first gets a single ANY candidate; it is replaced below only when the
        // members supply a usable candidate.
        Edge groupEdge = group.f();

        layout.b( groupEdge, createAnyPortCandidates(), false );

        List<Object> pcs = new ArrayList<>();
        boolean reverse;
        for ( IEdgeCursor cursor = group.j().edges(); cursor.ok(); cursor.next() )
        {
            Edge e = cursor.edge();
            EdgeState edgeState = ctx.b( e );

            // A member edge is treated as reversed when neither of its ends is the group's h() or
            // e() node; its candidates are then taken from the opposite end.
            reverse = !( e.source() == group.h() ) && !( e.source() == group.e() );
            // collect the candidates of the member edges
            pcs.addAll( edgeState.c( !reverse ) );

            // The member's own candidates and port constraint at that end are cleared, so only the
            // group edge carries the port choice from here on.
            layout.b( e, (Collection<?>) null, !reverse );
            layout.b( e, (PortConstraint) null, !reverse );
        }

        // If there are candidates, keep only a fixed non-any one, else the last non-any one, else the chosen any one
        if ( !pcs.isEmpty() )
        {
            PortCandidate best = null, bestAny = null;

            for ( Object o : pcs )
            {
                PortCandidate candidate = ( PortCandidate ) o;
                boolean isAny = candidate.getDirection().value() == PortDirections.ANY.value();
                if ( candidate.isFixed() && !isAny )
                {
                    // choose this one
                    best = candidate;
                    break;
                }

                if ( isAny )
                {
                    // A fixed ANY candidate replaces an earlier one; otherwise only the first ANY
                    // candidate is kept.
                    if ( candidate.isFixed() || bestAny == null )
                    {
                        bestAny = candidate;
                    }
                }
                else
                {
                    // not-any port
                    best = candidate;
                }
            }

            if ( best == null )
            {
                // if there is ANY candidate
                best = bestAny;
            }

            if ( best != null )
            {
                // anchor the group edge to the given candidate
                pcs = new ArrayList<>( 1 );
                pcs.add( best );

                // The candidate is set on the group edge's reversed end, which is the opposite end
                // from the one its members use.
                boolean reverseGroupEdge = true;
                layout.b( groupEdge, pcs, reverseGroupEdge );
            }
        }
    }

    @Override
    protected void appendStartEntrances( List<Object> sources )
    {
        if ( !enabled || currentGroup == null )
        {
            return;
        }

        if ( currentEdgeNotSelfLoop )
        {
            PathSearchContext context = getContext();
            // Entrances are only offered when the request starts at the group's h() node.
            if ( currentGroup.h() != context.getCurrentRequest().getSource().getData() )
            {
                return;
            }

            boolean effectiveRouteDirect = context.getCurrentRequest().getDescriptor().
                    isDirectGroupContentEdgeRoutingEnabled();
            // With direct group content routing enabled, groups that are not d() reuse no
            // entrances.
            if ( !currentGroup.d() && effectiveRouteDirect )
            {
                return;
            }

            for ( Object o : pendingEntrances )
            {
                CellEntrance ce = ( CellEntrance ) o;
                PartitionCell cell = ce.getCell();
                boolean sourceCell = context.isSourceCell( cell );
                boolean targetCell = context.isTargetCell( cell );
                // Entrances in the source or target cell are skipped, except under direct routing
                // when the cell is both source and target at once.
                if ( ( sourceCell || targetCell ) && !( effectiveRouteDirect && ( !sourceCell || !targetCell ) ) )
                {
                    // if the cell is the source or the target of the current request, skip
                    continue;
                }

                // reset the entrance costs
                ce.c( false );
                ce.setCosts( 0.0d );
                sources.add( ce );
            }
        }
    }

    @Override
    protected void cleanUp()
    {
        super.cleanUp();
        // Dropping the collections makes any later use without a new initialize fail fast.
        this.currentGroup = null;
        this.pendingEntrances = null;
        this.addedEntrances = null;
    }

    /**
     * Splits the paths of the edges of the given group that start at the same entrance.
     *
     * @param context the path search context
     * @param group the routing group that specifies the edges of interest
     */
    private void bundleEntrances( PathSearchContext context, ec group )
    {
        Grid grid = getConfiguration().getEdgeRouter().getGrid();
        // pairs of edge and path
        List<EdgePathPair> candidates = new ArrayList<>( context.getEdges().size() );
        for ( IEdgeCursor cursor = group.j().edges(); cursor.ok(); cursor.next() )
        {
            Edge edge = cursor.edge();
            Path edgePath = context.getPathSearch().getFinalizedPath( edge );
            if ( edgePath == null )
            {
                // fall back to the path of the search result
                edgePath = context.getPathSearchResult().getPath( edge );
            }
            if ( edgePath != null )
            {
                candidates.add( new EdgePathPair( edge, edgePath ) );
            }
        }

        while ( !candidates.isEmpty() )
        {
            CellEntrance reset = null;
            ArrayList<EdgeInfo> infos = new ArrayList<>( candidates.size() );
            // pairs to be removed
            List<EdgePathPair> equal = new ArrayList<>( candidates.size() );
            for ( int i = 0; i < candidates.size(); i++ )
            {
                EdgePathPair pair = candidates.get( i );
                CellEntrance first = pair.path.getEntrance( 0 );
                // the first pair defines the reference entrance
                if ( reset == null )
                {
                    reset = first;
                    equal.add( pair );
                    infos.add( context.getPathSearchResult().getEdgeInfo( pair.edge ) );
                }
                // either the same entrance, or in the same cell with equal properties
                else if ( reset.equals( first ) ||
                        ( reset.getCell().equals( first.getCell() ) &&
                                reset.getEnterDirection() == first.getEnterDirection() &&
                                ( reset.getEnterDirection() == null ||
                                        reset.getEnterInterval().hasSameRange( first.getEnterInterval() ) ) ) )
                {
                    infos.add( context.getPathSearchResult().getEdgeInfo( pair.edge ) );
                    equal.add( pair );
                }
            }

            // split the paths that share the entrance
            if ( infos.size() > 1 )
            {
                YList splitters = new YList();
                splitters.add(
                        new hc(
                                infos,
                                0,
                                grid
                        )
                );
                // run until list is empty
                do
                {
                    // Each splitter returns the follow-up splitters it produces; they are appended
                    // until no work remains.
                    YList queue = ( ( hc ) splitters.remove( 0 ) ).b();
                    int remaining = queue.size();

                    if ( remaining > 0 )
                    {
                        splitters.splice( queue );
                    }
                }
                while ( splitters.isEmpty() == false );
            }

            // Clearing when all pairs match avoids a removeAll pass; every round removes at least
            // the reference pair, so the loop ends.
            if ( candidates.size() == equal.size() )
            {
                candidates.clear();
            }
            else
            {
                // remove the equals from the candidate list
                candidates.removeAll( equal );
            }
        }
    }

    @Override
    protected void finalizeEdges( PathSearchContext context )
    {
        if ( !enabled )
        {
            return;
        }

        // handle the entrances of each group once
        x layout = getConfiguration().b();
        // A group may be reached through many of its edges; the set ensures its entrances are
        // bundled only once.
        Set<ec> considered = new HashSet<>();
        for ( IEdgeCursor cursor = context.getEdges(); cursor.ok(); cursor.next() )
        {
            ec group = layout.d( cursor.edge() );
            // Only g() groups that are not i() are bundled, matching the groups whose entrances
            // are collected in initializeCurrentEdge.
            if ( group != null && group.g() && !group.i() )
            {
                if ( considered.add( group ) )
                {
                    bundleEntrances( context, group );
                }
            }
        }
    }

    @Override
    protected void finalizeCurrentEdge( PathSearchContext context )
    {
        if ( !enabled || currentGroup == null )
        {
            return;
        }

        Edge currentEdge = context.getCurrentEdge();
        Path edgePath = context.getPathSearch().getFinalizedPath( currentEdge );
        if ( edgePath == null )
        {
            return;
        }

        // When the group edge itself has been routed, its last enter direction decides the port
        // candidates of all member edges.
        if ( currentGroup.f() == currentEdge )
        {
            // Fix the ports of all group edges to the enter direction of the last entrance
            CellEntrance vt = edgePath.getEntrance( edgePath.length() - 1 );
            Direction dir = vt.getEnterDirection();
            IEdgeCursor cursor = currentGroup.j().edges();
            for ( ;
                  cursor.ok();
                  cursor.next() )
            {
                Edge e = cursor.edge();

                // Members attached at the group's h() node get candidates at their source, all
                // others at their target.
                boolean sourceSide =
                        ( e.source() == currentGroup.h() );

                List<Object> pcs = createPortCandidates( e, dir );
                EdgePathRequest epi = context.b( e );
                if ( sourceSide )
                {
                    epi.setSourcePortCandidates( pcs );
                }
                else
                {
                    epi.setTargetPortCandidates( pcs );
                }
            }
            return;
        }

        // collect the entrances of the path for re-use
        boolean effectiveRouteDirect = context.getCurrentEdgeLayoutDescriptor().
                isDirectGroupContentEdgeRoutingEnabled();

        List<CellEntrance> entries = edgePath.b();
        for ( int i = 0; i < entries.size(); i++ )
        {
            CellEntrance ce = entries.get( i );
            PartitionCell next = ce.getCell();

            // reset the entrance costs
            ce.c( false );
            ce.setCosts( 0.0d );

            boolean sourceCell = context.isSourceCell( next );
            boolean targetCell = context.isTargetCell( next );
            // if the cell is the source or the target of the current request, skip
            if ( ( sourceCell || targetCell ) && !( effectiveRouteDirect && ( !sourceCell || !targetCell ) ) )
            {
                continue;
            }

            // Only entrances with an enter interval and a predecessor are queued, and each
            // entrance at most once per group.
            if ( ce.getEnterInterval() != null && ce.getPreviousEntrance() != null && addedEntrances.add( ce ) )
            {
                pendingEntrances.add( ce );
            }
        }
    }

    /**
     * Creates the port candidates for the given edge for the given direction. Candidates that do not point
     * in the given direction are penalized with the bend penalty of the edge.
     * @param edge the edge to create port candidates for.
     * @param dir the direction for which to create the port candidates for
     * @return the list of port candidates, empty if the direction is none of the four directions
     */
    private List<Object> createPortCandidates( Edge edge, Direction dir )
    {
        List<Object> pcs = new ArrayList<>();
        x layoutContext =
                getConfiguration().b();
        EdgeLayoutDescriptor descr = layoutContext.i( edge );
        double portViolation =
                descr.getPenaltySettings().getBendPenalty();

        if ( dir == Direction.UP )
        {
            pcs.add(
                    PortCandidate.createCandidate( 0.0, 0.0, PortDirections.NORTH, 0.0d ) );
            pcs.add(
                    PortCandidate.createCandidate( 0.0, 0.0, PortDirections.EAST, portViolation ) );
            pcs.add(
                    PortCandidate.createCandidate( 0.0, 0.0, PortDirections.WEST, portViolation ) );
            return pcs;
        }
        if ( dir == Direction.RIGHT )
        {
            pcs.add(
                    PortCandidate.createCandidate( 0.0, 0.0, PortDirections.EAST, 0.0d ) );
            pcs.add(
                    PortCandidate.createCandidate( 0.0, 0.0, PortDirections.NORTH, portViolation ) );
            pcs.add(
                    PortCandidate.createCandidate( 0.0, 0.0, PortDirections.SOUTH, portViolation ) );
            return pcs;
        }
        if ( dir == Direction.DOWN )
        {
            pcs.add(
                    PortCandidate.createCandidate( 0.0, 0.0, PortDirections.SOUTH, 0.0d ) );
            pcs.add(
                    PortCandidate.createCandidate( 0.0, 0.0, PortDirections.EAST, portViolation ) );
            pcs.add(
                    PortCandidate.createCandidate( 0.0, 0.0, PortDirections.WEST, portViolation ) );
            return pcs;
        }
        if ( dir == Direction.LEFT )
        {
            pcs.add(
                    PortCandidate.createCandidate( 0.0, 0.0, PortDirections.WEST, 0.0d ) );
            pcs.add(
                    PortCandidate.createCandidate( 0.0, 0.0, PortDirections.NORTH, portViolation ) );
            pcs.add(
                    PortCandidate.createCandidate( 0.0, 0.0, PortDirections.SOUTH, portViolation ) );
        }

        return pcs;
    }

    /**
     * Creates a list with a single ANY port candidate.
     * @return the list of port candidates
     */
    private static List<Object> createAnyPortCandidates()
    {
        List<Object> pcs = new ArrayList<>();
        pcs.add(
                PortCandidate.createCandidate( 0.0, 0.0, PortDirections.ANY, 0.0d ) );
        return pcs;
    }

    /**
     * Collects the routing groups of edges that share a key at a node.
     * @param graph the graph whose edges to assemble
     * @param context the routing context providing the keys of the edge ends
     * @param groupMap a map providing the node port info for an edge or null, if not specified
     * @return the groups that are kept for routing
     */
    final static ArrayList collectGroupEdges( LayoutGraph graph, x context, IEdgeMap groupMap )
    {
        Node[] nodes = graph.getNodeArray();

        List nes = new ArrayList<>();

        for ( int origNodeIndex = 0; origNodeIndex < nodes.length; origNodeIndex++ )
        {
            Node origNode = nodes[ origNodeIndex ];

            List<Object> tmp = new ArrayList<>();

            HashMap<Object, EdgeList> edgesBetweenPaths = new HashMap<>();

            // keys that occur more than once at the node
            Set<Object> intermediatePaths = new HashSet<>();

            for ( IEdgeCursor cursor = origNode.getOutEdgeCursor( null ); cursor.ok(); cursor.next() )
            {
                Edge edge = cursor.edge();
                // Out-edges are keyed by their source end, in-edges below by their target end.
                Object currentKey = context.e( edge, true );
                if ( currentKey != null )
                {
                    if ( !edgesBetweenPaths.containsKey( currentKey ) )
                    {
                        edgesBetweenPaths.put( currentKey, new EdgeList() );
                        tmp.add( currentKey );
                    }
                    else
                    {
                        intermediatePaths.add( currentKey );
                    }
                    edgesBetweenPaths.get( currentKey ).add( edge );
                }
            }

            for ( IEdgeCursor cursor = origNode.getInEdgeCursor( null ); cursor.ok(); cursor.next() )
            {
                Edge edge = cursor.edge();
                Object currentKey = context.e( edge, false );
                if ( currentKey != null )
                {
                    // A self-loop with the same key at both ends is added only once, yet it still
                    // counts as a repeated key.
                    if ( !edge.isSelfLoop() || !currentKey.equals( context.e( edge, true ) ) )
                    {
                        if ( !edgesBetweenPaths.containsKey( currentKey ) )
                        {
                            edgesBetweenPaths.put( currentKey, new EdgeList() );
                            tmp.add( currentKey );
                        }
                        else
                        {
                            intermediatePaths.add( currentKey );
                        }
                        edgesBetweenPaths.get( currentKey ).add( edge );
                    }
                    else
                    {
                        // the self-loop was already collected at its source end with the same key
                        intermediatePaths.add( currentKey );
                    }
                }
            }

            for ( Object pathCombo : tmp )
            {
                // only keys that occur more than once
                if ( !intermediatePaths.contains( pathCombo ) )
                {
                    continue;
                }

                EdgeList group = edgesBetweenPaths.get( pathCombo );

                EdgeList bridges = new EdgeList();
                EdgeList selfbridges = new EdgeList();

                for ( IEdgeCursor cursor = group.edges(); cursor.ok(); cursor.next() )
                {
                    Edge edge = cursor.edge();

                    // Ends whose node port info points at this node form the self-bridges group;
                    // all others form bridges.
                    NodePortInfo npi = groupMap != null ? ( ( NodePortInfo ) groupMap.get( edge ) ) : null;
                    if ( npi != null && npi.getNode() == origNode )
                    {
                        selfbridges.add(
                                edge
                        );
                    }
                    else
                    {
                        bridges.add(
                                edge
                        );
                    }
                }

                ec rg;

                if ( bridges.size() > 1 )
                {
                    // When all bridges are short, measured with halos and minimum segment lengths,
                    // no group is created and their keys are reassigned instead.
                    if ( isWithinHaloDistance( bridges, graph, context ) )
                    {
                        // the edges are not grouped: reset their keys
                        for ( IEdgeCursor ecb = bridges.edges(); ecb.ok(); ecb.next() )
                        {
                            Edge edge = ecb.edge();

                            Object key = context.e( edge, true );
                            if ( pathCombo.equals( key ) )
                            {
                                // Clearing with c() before setting with b() moves the key from one
                                // storage to the other for this end.
                                context.c( edge, null, true );
                                context.b( edge, key, true );
                            }

                            key = context.e( edge, false );
                            if ( pathCombo.equals( key ) )
                            {
                                context.c( edge, null, false );
                                context.b( edge, key, false );
                            }
                        }
                    }
                    else
                    {
                        rg = createGroupEdge( context, origNode, bridges, false, false, pathCombo );
                        if ( rg != null )
                        {
                            nes.add( rg );
                        }
                    }
                }
                // A group needs at least two edges; a single edge gets no group.
                if ( selfbridges.size() > 1 )
                {
                    rg = createGroupEdge( context, origNode, selfbridges, true, false, pathCombo );
                    if ( rg != null )
                    {
                        nes.add( rg );
                    }
                }
            }
        }

        ArrayList validGroups = new ArrayList();
        if ( !nes.isEmpty() )
        {
            GroupingSupport gs = new GroupingSupport( graph );

            for ( ec rg : ( ArrayList<ec> ) nes )
            {
                if ( !isRoutingRequired( rg, context, gs, graph, groupMap ) )
                {
                    // Groups that do not need routing but whose main edge leaves the group's node
                    // get their descriptors reversed before they are dropped.
                    if ( isSourceNode( getFirstNonSelfLoopEdge( rg ), rg.e() ) )
                    {
                        reverseEdgeDescriptors( rg, context );
                    }
                    continue;
                }

                // add the entries to the result
                validGroups.add( rg );
            }

            gs.dispose();
        }

        return validGroups;
    }

    /**
     * Retrieves the first non-self-loop edge within the routing group.
     * @param group the group to retrieve a non-self-loop edge from
     * @return the first non-self-loop edge or the first edge of the routing group if there is none
     */
    private static Edge getFirstNonSelfLoopEdge( ec group )
    {
        for ( IEdgeCursor cursor = group.j().edges(); cursor.ok(); cursor.next() )
        {
            Edge e = cursor.edge();
            if ( !e.isSelfLoop() )
            {
                return e;
            }
        }
        return group.j().firstEdge();
    }

    /**
     * Checks whether the halo boxes of the end nodes of all given edges are close to each other.
     * @param bridges the edges to check the distance for
     * @param graph the graph
     * @param dlc the routing context to query for the individual edge descriptors
     * @return true if no distance exceeds the limit, false otherwise
     */
    private static boolean isWithinHaloDistance( EdgeList bridges, LayoutGraph graph, x dlc )
    {
        // Example: halos 300 apart with minimum first and last segments of 100 and 60 give 140,
        // which is within the limit of 150.
        final double haloDistance = 150;
        for ( IEdgeCursor ecb = bridges.edges(); ecb.ok(); ecb.next() )
        {
            Edge edge = ecb.edge();
            YRectangle sourceHalo = NodeHalo.getHaloBox( graph, edge.source() );
            YRectangle targetHalo = NodeHalo.getHaloBox( graph, edge.target() );

            double distance = sourceHalo.getManhattanDistance( targetHalo );
            EdgeLayoutDescriptor descr = dlc.i( edge );
            // subtract the minimum first and last segment lengths
            if ( descr != null )
            {
                distance = distance - descr.getMinimumFirstSegmentLength() - descr.getMinimumLastSegmentLength();
            }
            if ( distance > haloDistance )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the descriptors of all edges of the group with reversed copies.
     * @param rg the group to perform descriptor reversal for
     * @param dlc the context containing the edge descriptors
     */
    private static void reverseEdgeDescriptors( ec rg, x dlc )
    {
        for ( IEdgeCursor ecb = rg.j().edges(); ecb.ok(); ecb.next() )
        {
            Edge edge = ecb.edge();
            EdgeLayoutDescriptor descr = dlc.i( edge ).createCopy();

            // reverse the descriptor and assign it back
            reverseDescriptor( edge, rg, descr, dlc );

            dlc.c( edge, descr );
        }
    }

    private static void reverseDescriptor( Edge edge, ec rg, EdgeLayoutDescriptor descr, x dlc )
    {
        // k() and e() are applied to the edge before its descriptor is read below, and r2 gets the
        // same treatment if it is set.
        dlc.l( edge );
        rg.e( edge );

        ec r2 = dlc.b( edge );
        if ( r2 != null )
        {
            r2.e( edge );
        }

        // swap the minimum first and last segment lengths
        EdgeLayoutDescriptor descril =
                dlc.i( edge );
        descr.setMinimumLastSegmentLength( descril.getMinimumFirstSegmentLength() );
        descr.setMinimumFirstSegmentLength( descril.getMinimumLastSegmentLength() );

        // reverse the list of intermediate routing points
        List descripoints = descril.getIntermediateRoutingPoints();
        if ( descripoints != null && !descripoints.isEmpty() )
        {
            YList newDescripoints = new YList();
            // Inserting at the front reverses the points: [a, b, c] becomes [c, b, a].
            for ( Iterator mcit = descripoints.iterator(); mcit.hasNext(); )
            {
                Object next = mcit.next();
                newDescripoints.addFirst( next );
            }
            descr.setIntermediateRoutingPoints( newDescripoints );
        }
    }

    /**
     * Checks whether the given group is kept for routing.
     * @param rg the group of edges
     * @param context the routing context
     * @param gs the grouping support
     * @param graph the graph
     * @param groupMap the map containing the node port info for edges, may be null
     * @return true if the group is kept, false otherwise
     */
    private static boolean isRoutingRequired( ec rg, x context, GroupingSupport gs, LayoutGraph graph, IEdgeMap groupMap )
    {
        // d() groups are always routed; the checks below apply only to the others.
        if ( rg.d() )
        {
            return true;
        }

        Node group = rg.e();

        // if this is a group node
        if ( gs.isGroupNode( group ) )
        {
            for ( IEdgeCursor ecb = rg.j().edges(); ecb.ok(); ecb.next() )
            {
                Edge stage = ecb.edge();
                if ( arePortsInsideRectangle( stage, group, graph.getBoundingBox( group ), context ) )
                {
                    return true;
                }
            }
        }
        Edge main = getFirstNonSelfLoopEdge( rg );

        // find out which end is the source node
        boolean requiredNTNDuplicate = isSourceNode( main, group );

        Set<Node> oppositeNodes = new HashSet<>();

        for ( IEdgeCursor ecb = rg.j().edges(); ecb.ok(); ecb.next() )
        {
            Edge stage = ecb.edge();

            // Any member with node port info, or one that fails f(), requires routing.
            if ( groupMap != null && groupMap.get( stage ) != null )
            {
                return true;
            }

            if ( !context.f( stage ) )
            {
                return true;
            }

            // multi-edge
            if ( !oppositeNodes.add( stage.opposite( group ) ) )
            {
                return true;
            }

            // all edges have to point in the same direction and belong to this group
            if ( ( requiredNTNDuplicate && !isSourceNode( stage, group ) )
                    || !requiredNTNDuplicate && !isTargetNode( stage, group )
                    || context.d( stage ) != rg )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks the port candidates of the given edge at the given node against the given box.
     * @param e the edge to check
     * @param n the node to use
     * @param ng the node box to consider
     * @param context the routing context to retrieve the port candidates from
     * @return true if there are candidates and all of them pass the check; false otherwise
     */
    private static boolean arePortsInsideRectangle( Edge e, Node n, YRectangle ng, x context )
    {
        EdgeState e2g = context.h( e );

        boolean groupNTNSourceSide = isSourceNode( e, n );
        // The candidates are taken at the end of the edge that touches n.
        List c = e2g.b( groupNTNSourceSide );
        if ( c != null && !c.isEmpty() )
        {
            for ( Iterator pcit = c.iterator(); pcit.hasNext(); )
            {
                PortCandidate pc = ( PortCandidate ) pcit.next();

                boolean feasible = GroupContentPathSearchExtension.isCandidateFree(
                        ng, e2g, pc, groupNTNSourceSide );
                if ( !feasible )
                {
                    return false;
                }
            }

            // true if no port is rejected
            return true;
        }
        // No candidates counts as not inside, so it does not force routing.
        return false;
    }

    /**
     * Checks whether the given node is the source for the edge.
     * @param e the edge to check
     * @param n the node to use
     * @return true if <code>n</code> is the source node of the edge; false otherwise
     */
    private static boolean isSourceNode( Edge e, Node n )
    {
        return e.source() == n;
    }

    /**
     * Checks whether the given node is the target for the edge.
     * @param e the edge to check
     * @param n the node to check
     * @return true if <code>n</code> is the target node of the edge; false otherwise
     */
    private static boolean isTargetNode( Edge e, Node n )
    {
        return e.target() == n;
    }

    /**
     * Computes the side towards which the second point lies as seen from the first point.
     * @param point1 an arbitrary point in the 2D plane
     * @param point2 an arbitrary point in the 2D plane
     * @return the {@link PortSide} value of that side
     */
    private static byte getPortSideBetween( YPoint point1, YPoint point2 )
    {
        if ( Math.abs( point1.getY() - point2.getY() ) < Math.abs( point1.getX() - point2.getX() ) )
        {
            return point1.getX() < point2.getX() ? ( byte ) PortSide.EAST.value() :
                    ( byte ) PortSide.WEST.value();
        }
        else
        {
            return point1.getY() < point2.getY() ? ( byte ) PortSide.SOUTH.value() :
                    ( byte ) PortSide.NORTH.value();
        }
    }

    /**
     * Collects, for each node, the groups of edge ends that share a key and occur more than once at the node.
     * @param graph the graph
     * @param layout the routing context providing the keys of the edge ends
     * @return a map from node to the list of its entrance groups
     */
    final static HashMap collectEntranceGroups( LayoutGraph graph, x layout )
    {
        Node[] nodes = graph.getNodeArray();
        HashMap result = new HashMap<>();
        for ( int nodeIndex = 0; nodeIndex < nodes.length; nodeIndex++ )
        {
            Node node = nodes[ nodeIndex ];
            ArrayList<EntranceGroup> groups = new ArrayList<>();
            HashMap<Object, EntranceGroup> groupsByKey = new HashMap<>();
            // keys that occur more than once at the node
            Set<Object> sharedKeys = new HashSet<>();

            for ( IEdgeCursor cursor = node.getOutEdgeCursor( null ); cursor.ok(); cursor.next() )
            {
                Edge edge = cursor.edge();
                Object key = layout.f( edge, true );
                if ( key != null )
                {
                    if ( !groupsByKey.containsKey( key ) )
                    {
                        EntranceGroup group = new EntranceGroup( key );
                        groupsByKey.put( key, group );
                        groups.add( group );
                    }
                    else
                    {
                        sharedKeys.add( key );
                    }
                    groupsByKey.get( key ).edges.add( edge );
                }
            }

            for ( IEdgeCursor cursor = node.getInEdgeCursor( null ); cursor.ok(); cursor.next() )
            {
                Edge edge = cursor.edge();
                Object key = layout.f( edge, false );
                if ( key != null )
                {
                    if ( !edge.isSelfLoop() || !key.equals( layout.f( edge, true ) ) )
                    {
                        if ( !groupsByKey.containsKey( key ) )
                        {
                            EntranceGroup group = new EntranceGroup( key );
                            groupsByKey.put( key, group );
                            groups.add( group );
                        }
                        else
                        {
                            sharedKeys.add( key );
                        }
                        groupsByKey.get( key ).edges.add( edge );
                    }
                    else
                    {
                        // the self-loop was already collected at its source end with the same key
                        sharedKeys.add( key );
                    }
                }
            }

            // Keys seen only once at the node are dropped; a node left with no groups gets no
            // entry.
            for ( Iterator<EntranceGroup> it = groups.iterator(); it.hasNext(); )
            {
                if ( !sharedKeys.contains( it.next().key ) )
                {
                    it.remove();
                }
            }

            if ( !groups.isEmpty() )
            {
                result.put( node, groups );
            }
        }
        return result;
    }

    /**
     * Assigns a common port candidate to the edges of each entrance group. If no candidate is found,
     * routing groups are created for the edges of the entrance group instead.
     * @param graph the graph
     * @param router the edge router
     * @param layout the routing context
     * @param nodePortInfo the map containing the node port info for edges, may be null
     * @param entranceGroups the entrance groups per node
     * @param groups the list to add the created routing groups to
     */
    final static void assignEntranceGroupPorts( LayoutGraph graph, EdgeRouter router, x layout, IEdgeMap nodePortInfo, HashMap entranceGroups, ArrayList groups )
    {
        if ( entranceGroups.isEmpty() )
        {
            return;
        }

        IDataProvider candidateSets = graph.getDataProvider( PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY );
        s portFinder = new s( router, candidateSets );
        for ( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() )
        {
            Node node = nc.node();
            ArrayList nodeGroups = ( ArrayList ) entranceGroups.get( node );
            if ( nodeGroups == null )
            {
                continue;
            }

            for ( Object o : nodeGroups )
            {
                EntranceGroup group = ( EntranceGroup ) o;
                Object key = group.key;
                EdgeList edges = group.edges;
                // The port finder tries one candidate shared by all edges of the group; null means
                // no common candidate exists.
                PortCandidate candidate = portFinder.b( edges, node, graph, layout, key );
                if ( candidate != null )
                {
                    Collection candidates = new YList();
                    candidates.add( candidate );
                    for ( IEdgeCursor cursor = edges.edges(); cursor.ok(); cursor.next() )
                    {
                        Edge edge = cursor.edge();
                        if ( layout.f( edge ) )
                        {
                            // The end that gets the candidate is the source only when the edge
                            // leaves this node with the group key there; otherwise it is the
                            // target.
                            boolean sourceMatches = edge.source() == node && key.equals( layout.f( edge, true ) );
                            layout.b( edge, ( PortConstraint ) null, sourceMatches );
                            layout.b( edge, candidates, sourceMatches );
                            // A self-loop that carries the key at both ends gets the shared
                            // candidate at its target end as well.
                            if ( sourceMatches && edge.target() == node && key.equals( layout.f( edge, false ) ) )
                            {
                                layout.b( edge, ( PortConstraint ) null, sourceMatches );
                                layout.b( edge, candidates, false );
                            }
                        }
                    }
                }
                else
                {
                    EdgeList bridges = new EdgeList();
                    EdgeList selfbridges = new EdgeList();
                    for ( IEdgeCursor cursor = edges.edges(); cursor.ok(); cursor.next() )
                    {
                        Edge edge = cursor.edge();
                        NodePortInfo npi = nodePortInfo != null ? ( NodePortInfo ) nodePortInfo.get( edge ) : null;
                        if ( npi != null && npi.getNode() == node )
                        {
                            selfbridges.add( edge );
                        }
                        else
                        {
                            bridges.add( edge );
                        }
                    }

                    // Unlike collectGroupEdges, this creates groups even when no candidate exists,
                    // but a group is kept only if it has more than one edge.
                    ec rg = createGroupEdge( layout, node, bridges, false, true, key );
                    if ( rg != null && bridges.size() > 1 )
                    {
                        groups.add( rg );
                    }
                    ec selfGroup = createGroupEdge( layout, node, selfbridges, true, true, key );
                    if ( selfGroup != null && selfbridges.size() > 1 )
                    {
                        groups.add( selfGroup );
                    }
                }
            }
        }
    }

    /**
     * Routes the edges of the given groups to their tap nodes and places the tap nodes.
     * @param graph the graph
     * @param gs the grouping support
     * @param router the edge router to use
     * @param layout the routing context
     * @param nodePortInfo the map to store the node port info of the group edges in
     * @param infos the routing groups
     */
    final static void routeGroupEdges( LayoutGraph graph, GroupingSupport gs, EdgeRouter router, x layout, IEdgeMap nodePortInfo, ArrayList infos )
    {
        // nothing to do
        if ( infos.isEmpty() )
        {
            return;
        }

        d placer = new d(
                graph, gs, router
        );

        for ( ec group : ( ArrayList<ec> ) infos )
        {
            routeGroupEdge( graph, router, layout, group, placer, nodePortInfo );
        }

        // Tap nodes are placed only after every group edge has been set up.
        placer.b( graph );
    }

    /**
     * Creates a routing group for the given edges if at least one of them qualifies for it.
     * @param layout the routing context to register the group at
     * @param anchor the node that the edges are connected to
     * @param nodes the edges of the group
     * @param sourceSide the first flag of the group
     * @param shallflush the second flag of the group
     * @param exclusionSet the key of the group
     * @return the created group or null
     */
    private static ec createGroupEdge( x layout, Node anchor, EdgeList nodes, boolean sourceSide, boolean shallflush, Object exclusionSet )
    {
        // no need to create groups
        if ( nodes.isEmpty() )
        {
            return null;
        }

        boolean havePorts = false;

        for ( IEdgeCursor cursor = nodes.edges(); cursor.ok(); cursor.next() )
        {
            Edge edge = cursor.edge();
            if ( layout.f( edge ) )
            {
                havePorts = true;
                break;
            }
        }

        if ( havePorts )
        {
            ec rc = new ec(
                    anchor, nodes, sourceSide, shallflush, exclusionSet, layout
            );
            layout.b( rc );

            return rc;
        }
        return null;
    }

    /**
     * Determines all edges of the given group for which the routing context's check fails.
     * @param group The group to be checked
     * @param context The routing context
     * @return An edge list of these edges
     */
    private static EdgeList getUnfixedEdges( ec group, x context )
    {
        EdgeList result = new EdgeList();
        for ( IEdgeCursor ecb = group.j().edges(); ecb.ok(); ecb.next() )
        {
            Edge pc = ecb.edge();
            if ( !context.f( pc ) )
            {
                result.add(
                        pc
                );
            }
        }
        return result;
    }

    /**
     * Creates the tap node of the given group, connects the group's edges to it and creates the group edge
     * from the group's node to the tap node.
     * @param graph the graph to insert routes into
     * @param router the edge router to use
     * @param layout the routing context
     * @param entry the routing group
     * @param node the placement handler for the tap node
     * @param nodeEdges the map to store the node port info of the group edge in
     */
    private static void routeGroupEdge( LayoutGraph graph, EdgeRouter router, x layout, ec entry, d node, IEdgeMap nodeEdges )
    {
        EdgeList unassigned =
                getUnfixedEdges( entry, layout );
        // If no member passes f(), the group gets no tap node.
        if ( unassigned.size() == entry.j().size() )
        {
            return;
        }

        IObstaclePartition ob = router.getPartition().getPartition();
        DynamicObstacleDecomposition obal =
                ( ob instanceof DynamicObstacleDecomposition ) ? ( DynamicObstacleDecomposition ) ob : null;

        // the maximum minimum segment length at the group's node
        double mfsl = 0.0d;
        Node sg = entry.e();
        EdgeList circlp;
        for ( IEdgeCursor it = ( circlp = entry.j() ).edges();
              it.ok();
              it.next() )
        {
            Edge pc = it.edge();
            if ( layout.f( pc ) )
            {
                EdgeLayoutDescriptor edge = layout.i( pc );
                if ( entry.d( pc ) )
                {
                    mfsl = Math.max( mfsl, edge.getMinimumFirstSegmentLength() );
                }
                if ( entry.b( pc ) )
                {
                    mfsl = Math.max( mfsl, edge.getMinimumLastSegmentLength() );
                }
            }
        }
        int port = PortDirections.ANY.value();

        List<Object> wlc;
        YPoint ft;
        if ( !unassigned.isEmpty() )
        {
            wlc = new ArrayList<>();

            // the common routing points of the current paths
            List<Object> currentrc =
                    collectRoutingPoints( entry, new GraphPathListSource( graph, layout ) );
            YRectangle clip =
                    computeGroupBox( entry, graph, nodeEdges );

            // With at most two common points, a common first segment shorter than mfsl, or a clip
            // box, the tap point is derived from the edges' own first segments instead of the
            // common points.
            if ( currentrc.size() <= 2 || getFirstSegmentDistance( currentrc ) < mfsl || clip != null )
            {
                // use the shortest first segment of the edges
                double total = Double.MAX_VALUE;
                for ( IEdgeCursor ienum = unassigned.edges(); ienum.ok(); ienum.next() )
                {
                    Edge pc = ienum.edge();
                    List<Object> tupc =
                            graph.getPathList( pc );
                    YPoint[] beakl =
                            toPointArray(
                                    pc, entry, tupc );
                    // The tap point is the second path point, clamped into the clip box when one
                    // exists.
                    ft = clampToRectangle( beakl[ 1 ], clip );

                    double dflpl = YPoint.distance(
                            beakl[ 0 ],
                            ft );
                    if ( dflpl < total )
                    {
                        total = dflpl;
                        wlc.clear();
                        // first point at the group's node
                        wlc.add( beakl[ 0 ] );
                        // Example: from (0,0) to (0,40) with a clip box gives (0,20) as the tap
                        // point; without a clip box and with more than two points, (0,40) is used.
                        if ( beakl.length > 2 && clip == null )
                        {
                            wlc.add(
                                    ft );
                        }
                        else
                        {
                            wlc.add(
                                    YPoint.midPoint(
                                            beakl[ 0 ],
                                            ft ) );
                        }
                        port = getPortSideBetween(
                                beakl[ 0 ],
                                ft );
                    }
                }
            }
            else
            {
                // At most four common points are taken; once two are taken, the first one outside
                // the node box enlarged by 100 on each side ends the walk.
                int mlen =
                        Math.min( 4, currentrc.size() - 1 );
                double gto = 100;
                {
                    // the node box enlarged on every side
                    YRectangle fnc =
                            graph.getBoundingBox( sg );
                    fnc = new YRectangle(
                            fnc.getX() - gto,
                            fnc.getY() - gto,
                            fnc.getWidth() + 2 * gto,
                            fnc.getHeight() + 2 * gto );
                    for ( Iterator<Object> itfi = currentrc.iterator(); itfi.hasNext() && wlc.size() < mlen; )
                    {
                        ft = ( YPoint ) itfi.next();
                        if ( wlc.size() >= 2
                                && !fnc.contains( ft ) )
                        {
                            // do not continue adding points outside of the extended node-box
                            break;
                        }

                        wlc.add(
                                ft );
                    }
                }
            }
        }
        else
        {
            wlc = collectRoutingPoints( entry, new DescriptorRoutingPointSource( layout ) );
        }

        if ( wlc.isEmpty() )
        {
            // let the placer determine the location of the tap node
            ft = node.c( entry, graph, layout, mfsl );
        }
        else
        {
            // The group's points are removed from the members' routing points before the last
            // point is taken as the tap location.
            applyRoutingPoints( layout, entry, wlc );

            // the last routing point is the location of the tap node
            ft =
                    ( YPoint ) wlc.remove( wlc.size() - 1 );
        }
        Node tapNode = layout.b( ft );

        node.b( tapNode,
                graph, obal
        );

        entry.b( tapNode );

        // Length of the group edge's first segment; the members' minimum lengths are reduced by it
        // below.
        double gmfsl = getFirstSegmentDistance( wlc );

        List<Object> wsp = new YList();
        wsp.add(
                PortCandidate.createCandidate(
                        0.0, 0.0, PortDirections.fromOrdinal( port ), 0.0d ) );

        for ( IEdgeCursor cursor = circlp.edges(); cursor.ok(); cursor.next() )
        {
            Edge e = cursor.edge();

            EdgeLayoutDescriptor edge;
            // nothing to do
            if ( !layout.f( e ) )
            {
                continue;
            }
            edge = layout.i( e );
            EdgeLayoutDescriptor ed2 =
                    edge.createCopy();
            if ( entry.d( e ) )
            {
                // now change the source node
                graph.changeEdge(
                        e, tapNode, e.target() );

                // keep only the part of the minimum length that the group edge does not cover
                double minFirstSegmentLength =
                        unassigned.isEmpty() ? 0.0d : Math.max( 0.0d, edge.getMinimumFirstSegmentLength() - gmfsl );

                ed2.setMinimumFirstSegmentLength(
                        minFirstSegmentLength );
                if ( minFirstSegmentLength > 0.0d )
                {
                    layout.b( e, wsp, true );
                }

                if ( entry.b( e ) )
                {
                    // now change the target node
                    graph.changeEdge(
                            e, e.source(), tapNode );

                    double minLastSegmentLength =
                            unassigned.isEmpty() ? 0.0d : Math.max( 0.0d, edge.getMinimumLastSegmentLength() - gmfsl );
                    ed2.setMinimumLastSegmentLength(
                            minLastSegmentLength );
                    if ( minLastSegmentLength > 0.0d )
                    {
                        layout.b( e, wsp, false );
                    }
                }
            }
            else
            {
                // now change the target node
                graph.changeEdge(
                        e, e.source(), tapNode );

                // keep only the part of the minimum length that the group edge does not cover
                double minLastSegmentLength =
                        unassigned.isEmpty() ? 0.0d : Math.max( 0.0d, edge.getMinimumLastSegmentLength() - gmfsl );

                // A member routed towards the node that also belongs to this group is reversed so
                // the tap node becomes its source.
                if ( layout.d( e ) == entry )
                {
                    reverseDescriptor( e, entry, ed2, layout );

                    ed2.setMinimumFirstSegmentLength(
                            minLastSegmentLength );
                    if ( minLastSegmentLength > 0.0d )
                    {
                        layout.b( e, wsp, true );
                    }
                }
                else
                {
                    ed2.setMinimumLastSegmentLength(
                            minLastSegmentLength );
                    if ( minLastSegmentLength > 0.0d )
                    {
                        layout.b( e, wsp, false );
                    }
                }
            }
            layout.c( e, ed2 );
        }

        // create the group edge from the group's node to the tap node
        Edge ge = layout.c( sg, tapNode );
        // If every member passed f(), the group edge is routed later; otherwise it gets a fixed
        // path that ends at the tap node's center.
        if ( unassigned.isEmpty() )
        {
            layout.c( ge, true );
        }
        else
        {
            layout.c( ge, false );
            YList ls = new YList( wlc );
            // end at the center of the tap node
            ls.add( graph.getCenter( tapNode ) );
            graph.setPath( ge, ls );
        }

        entry.c( ge );
        layout.c( ge, entry );

        if ( unassigned.isEmpty() )
        {
            // copy the descriptor of the first edge of the group
            EdgeLayoutDescriptor cd =
                    router.getEdgeLayoutDescriptor( circlp.firstEdge() ).createCopy();
            cd.setMinimumFirstSegmentLength( mfsl );
            cd.setDirectGroupContentEdgeRoutingEnabled( entry.d() );
            // The group edge gets a bend penalty of 10 and half of it, 5, as minimum segment
            // length penalty.
            double penalty = 10.0d;
            cd.getPenaltySettings().setBendPenalty( penalty );
            cd.getPenaltySettings().setMinimumFirstLastSegmentLengthPenalty( penalty * 0.5 );

            if ( wlc.isEmpty() )
            {
                cd.setIntermediateRoutingPoints( null );
                cd.setMonotonicPathRestriction(
                        MonotonicPathRestriction.BOTH );
            }
            else
            {
                cd.setIntermediateRoutingPoints( wlc );
            }
            layout.c( ge, cd );

            // For d() groups the node port info moves from the members to the group edge.
            if ( entry.d() )
            {
                nodeEdges.set(
                        ge, new NodePortInfo(
                        sg
                )
                );
                // clear the mapping of the group's edges
                for ( IEdgeCursor lec = entry.j().edges(); lec.ok(); lec.next() )
                {
                    Edge wledge = lec.edge();
                    nodeEdges.set(
                            wledge, null );
                }
            }
        }
    }

    /**
     * Returns the distance between the first two points of the given list.
     * @param firstSegs the list of points
     * @return the length of the first segment, or 0 if there are fewer than two points
     */
    private static double getFirstSegmentDistance( List<Object> firstSegs )
    {
        if ( firstSegs.size() < 2 )
        {
            return 0.0d;
        }
        else
        {
            return YPoint.distance(
                    ( YPoint ) firstSegs.get( 0 ),
                    ( YPoint ) firstSegs.get( 1 ) );
        }
    }

    /**
     * Clip the given point to the requested rectangle, if clipping is necessary.
     * @param pt a {@link com.syvoto.yfiles.algorithms.YPoint point}
     * @param clip a {@link com.syvoto.yfiles.algorithms.YRectangle}, may be null
     * @return the original point or the point after clipping to the given rectangle
     */
    private static YPoint clampToRectangle( YPoint pt, YRectangle clip )
    {
        if ( clip == null || clip.contains(
                pt ) )
        {
            return pt;
        }
        else
        {
            double x = pt.getX();
            if ( x < clip.getX() )
            {
                x = clip.getX();
            }
            else if ( x > clip.getX() + clip.getWidth() )
            {
                x = clip.getX() + clip.getWidth();
            }

            double y = pt.getY();
            if ( y < clip.getY() )
            {
                y = clip.getY();
            }
            else if ( y > clip.getY() + clip.getHeight() )
            {
                y = clip.getY() + clip.getHeight();
            }

            return new YPoint( x, y );
        }
    }

    /**
     * Retrieves the group insets.
     * @param group the group
     * @param graph the graph
     * @return the group insets or null
     */
    private static YInsets getGroupInsets( Node group, LayoutGraph graph )
    {
        IDataProvider insetsDP = graph.getDataProvider( GroupingKeys.GROUP_NODE_INSETS_DPKEY );
        if ( insetsDP == null )
        {
            return null;
        }
        return ( YInsets ) insetsDP.get( group );
    }

    private static YRectangle getInnerBox( Node node, LayoutGraph graph )
    {
        YRectangle bounds = graph.getBoundingBox( node );
        YInsets gi = getGroupInsets( node, graph );
        if ( gi == null )
        {
            return bounds;
        }
        return new YRectangle(
                bounds.x + gi.left, bounds.y + gi.top,
                bounds.width - gi.left - gi.right,
                bounds.height - gi.top - gi.bottom
        );
    }

    /**
     * Computes the intersection of the inner boxes of the nodes that the node port info of the group's edges refer to.
     * @param group the routing group
     * @param graph the graph
     * @param provider the node port info of the edges, may be null
     * @return the common box, or null if there is none
     */
    private static YRectangle computeGroupBox( ec group, LayoutGraph graph, IDataProvider provider )
    {
        // d() groups and a missing provider have no box.
        if ( group.d() || provider == null )
        {
            return null;
        }
        double maxx, minx, maxy, miny;
        minx = -Double.MAX_VALUE;
        miny = -Double.MAX_VALUE;
        maxx = Double.MAX_VALUE;
        maxy = Double.MAX_VALUE;
        for ( IEdgeCursor ecb = group.j().edges(); ecb.ok(); ecb.next() )
        {
            NodePortInfo tap = ( NodePortInfo ) provider.get(
                    ecb.edge() );
            if ( tap != null )
            {
                YRectangle rec = getInnerBox(
                        tap.getNode(), graph );

                minx = Math.max(
                        minx, rec.getX() );
                miny = Math.max(
                        miny, rec.getY() );
                maxx = Math.min(
                        maxx, rec.getX() + rec.getWidth() );
                maxy = Math.min(
                        maxy, rec.getY() + rec.getHeight() );
            }
        }

        // The box is the intersection of the inner boxes; if no edge has info, minx stays at its
        // start value and null is returned. Disjoint boxes give a negative width or height.
        return minx > -Double.MAX_VALUE ? new YRectangle( minx, miny, maxx - minx, maxy - miny ) : null;
    }

    /**
     * Removes the given routing points from the intermediate routing points of the group's edges.
     * @param layout the routing context
     * @param epi the routing group
     * @param wlc the routing points established for the group edge
     */
    private static void applyRoutingPoints( x layout, ec epi, List<Object> wlc )
    {
        // index count
        int cd = 0;

        EdgeList circlp = epi.j();
        // cd counts the edges but is never read.
        for ( IEdgeCursor it = circlp.edges(); it.ok(); it.next(), ++cd )
        {
            Edge pc = it.edge();
            if ( layout.f( pc ) )
            {
                EdgeLayoutDescriptor edge =
                        layout.i( pc );
                List ds = edge.getIntermediateRoutingPoints();
                if ( ds != null && !ds.isEmpty() )
                {
                    YPoint[] ddl =
                            toPointArray( pc, epi, ds );

                    // keep the points beyond the group's routing points
                    List d2;
                    // Members that leave the group's node drop their first wlc.size() points; the
                    // others drop the same count and come out in reversed order.
                    if ( pc.source() == epi.e() )
                    {
                        d2 = new ArrayList();
                        for ( int dindex = wlc.size(); dindex < ddl.length; dindex++ )
                        {
                            d2.add(
                                    ddl[ dindex ] );
                        }
                    }
                    else
                    {
                        d2 = new ArrayList();
                        for ( int dindex = ddl.length - 1; dindex >= wlc.size(); dindex-- )
                        {
                            d2.add(
                                    ddl[ dindex ] );
                        }
                    }

                    EdgeLayoutDescriptor wled =
                            edge.createCopy();

                    wled.setIntermediateRoutingPoints(
                            d2 );
                    layout.c( pc, wled );
                }
            }
        }
    }

    /**
     * Collects the common leading routing points of the edges of the given group.
     * @param epi the group entry
     * @param circlp the routing point source
     * @return the common routing points, empty if an accepted edge has no routing points or the first points differ
     */
    private static List<Object> collectRoutingPoints( ec epi, RoutingPointProvider circlp )
    {
        ArrayList wlc = new ArrayList();

        for ( IEdgeCursor it = epi.j().edges(); it.ok(); it.next() )
        {
            Edge pc = it.edge();
            if ( circlp.isUsable( pc ) )
            {
                List tupc = circlp.getRoutingPoints( pc );
                if ( tupc == null || tupc.isEmpty() )
                {
                    wlc.clear();
                    break;
                }

                YPoint[] tratz = toPointArray( pc, epi, tupc );

                if ( wlc.isEmpty() )
                {
                    // take all points of the first edge
                    for ( int i = 0; i < tratz.length; i++ )
                    {
                        wlc.add( tratz[ i ] );
                    }
                }
                else
                {
                    for ( int wlci = 0; wlci < wlc.size(); wlci++ )
                    {
                        YPoint tx = ( YPoint ) wlc.get( wlci );

                        // At the first mismatch, or when this edge has fewer points, that slot and
                        // all later ones are nulled, so the prefix only shrinks.
                        if ( ( tx != null ) && ( wlci > tratz.length - 1 || !pointsEqual(
                                tx, tratz[ wlci ] ) ) )
                        {
                            // null all the ones beyond
                            for ( int i = wlci; i < wlc.size(); i++ )
                            {
                                wlc.set( i, null );
                            }
                            break;
                        }
                    }
                }

                // A null first slot means no common point remains, so the search stops early.
                if ( !wlc.isEmpty() && wlc.get( 0 ) == null )
                {
                    wlc.clear();
                    break;
                }
            }
        }

        // remove the nulled entries
        if ( !wlc.isEmpty() )
        {
            Iterator<Object> it2 = wlc.iterator();
            while ( it2.hasNext() )
            {
                Object snull = it2.next();
                if ( snull == null )
                {
                    it2.remove();
                }
            }
        }
        return wlc;
    }

    /**
     * Converts the given point list to an array of points, reversed if the group's check for the edge fails.
     * @param e the edge to consider
     * @param group the routing group
     * @param epi the list of points
     * @return the array converted from the list of points
     */
    private static YPoint[] toPointArray( Edge e, ec group, List<Object> epi )
    {
        YPoint[] ddl = new YPoint[ epi.size() ];

        boolean direct =
                group.d( e );
        // Points are kept in order if d(e) holds and reversed otherwise, for example [a, b, c]
        // becomes [c, b, a].
        int cd = direct ? 0 : epi.size() - 1;
        for ( Iterator lit = epi.iterator(); lit.hasNext(); )
        {
            ddl[ cd ] = ( YPoint ) lit.next();
            if ( direct )
            {
                ++cd;
            }
            else
            {
                --cd;
            }
        }
        return ddl;
    }

    /**
     * Compares the given points w.r.t their coordinates.
     * @param point1 the first point to compare
     * @param point2 the second point to compare
     * @return whether both coordinates differ by less than {@link #TOLERANCE}
     */
    private static boolean pointsEqual( YPoint point1, YPoint point2 )
    {
        return Math.abs( point1.getX() - point2.getX() ) < TOLERANCE &&
                Math.abs( point1.getY() - point2.getY() ) < TOLERANCE;
    }

    /**
     * Merges the group edges back into the edges at their tap nodes and removes the tap nodes.
     * @param graph the graph to modify
     * @param layout the routing context providing the groups
     */
    final static void mergeNodeEdges( LayoutGraph graph, x layout )
    {
        if ( !layout.h() )
        {
            return;
        }

        for ( Object o : layout.e() )
        {
            ec ce = ( ec ) o;
            // Only g() groups have tap nodes to merge.
            if ( !ce.g() )
            {
                continue;
            }
            Node node = ce.e();
            Node v = ce.h();
            Edge ge = ce.f();
            YList firstPath = graph.getPathList(
                    ge );
            EdgeList edges = new
                    EdgeList(
                    v.getEdgeCursor()
            );
            // The edges of the tap node are copied into a list first, because changeEdge moves
            // them away from v while the loop runs.
            for ( IEdgeCursor secondit = edges.edges(); secondit.ok(); secondit.next() )
            {
                Edge e2 = secondit.edge();
                if ( e2 != ge )
                {
                    YList secondPath = graph.getPathList(
                            e2 );

                    if ( e2.source() == v )
                    {
                        // prepend the path of the group edge
                        YList resultList = new YList( firstPath );
                        resultList.splice(
                                secondPath );
                        graph.changeEdge(
                                e2, node, e2.target() );
                        graph.setPath(
                                e2, resultList );
                    }
                    else
                    {
                        // append the reversed path of the group edge
                        for ( ListCell cell = firstPath.lastCell(); cell != null; cell = cell.pred() )
                        {
                            secondPath.add( cell.getInfo() );
                        }

                        graph.changeEdge(
                                e2, e2.source(), node );

                        graph.setPath(
                                e2, secondPath );
                    }
                }
            }

            // The tap node is removed only after all of its edges have been moved, together with
            // the group edge.
            graph.removeNode(
                    v );
        }
    }

    private interface RoutingPointProvider
    {
        /**
         * Provides routing points for the given edge.
         * @param e the edge to get routing points for
         * @return the list of routing points to use
         */
        List<Object> getRoutingPoints( Edge e );

        /**
         * Returns whether the routing points of an edge are considered.
         * @param e the edge to consider
         * @return true if the routing points are considered for the edge
         */
        boolean isUsable( Edge e );
    }

    private static class DescriptorRoutingPointSource implements RoutingPointProvider
    {
        private final x layout;

        DescriptorRoutingPointSource( x layout )
        {
            this.layout = layout;
        }

        @Override
        public List<Object> getRoutingPoints( Edge e )
        {
            EdgeLayoutDescriptor descr =
                    layout.i( e );
            return descr == null ? null : descr.getIntermediateRoutingPoints();
        }

        @Override
        public boolean isUsable( Edge e )
        {
            return true;
        }
    }

    private static class EdgePathPair
    {
        Edge edge;
        Path path;

        EdgePathPair( Edge edge, Path path )
        {
            this.edge = edge;
            this.path = path;
        }
    }

    private static class EntranceGroup
    {
        Object key;
        EdgeList edges;

        EntranceGroup( Object key )
        {
            this.key = key;
            this.edges = new EdgeList();
        }
    }

    private static class GraphPathListSource implements RoutingPointProvider
    {
        private final LayoutGraph graph;
        private final x layout;

        GraphPathListSource( LayoutGraph graph, x layout )
        {
            this.graph = graph;
            this.layout = layout;
        }

        @Override
        public List<Object> getRoutingPoints( Edge e )
        {
            return graph.getPathList( e );
        }

        @Override
        public boolean isUsable( Edge e )
        {
            // Only edges that fail f() contribute their current path points.
            return !layout.f( e );
        }
    }
}
