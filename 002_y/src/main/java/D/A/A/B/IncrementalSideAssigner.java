/*
 * Chooses a side, given by the byte values 8 and 4, for each edge end and records it through an
 * eA, on top of the pass that KA runs. Ă runs the superclass pass and hands two fresh objects from
 * g to the helper. It then visits each node that the helper accepts: it orders that node's edges
 * with EdgeSideComparator, picks a best in-edge and out-edge, and pushes the first and last edges
 * to opposite sides unless a blocking edge or an existing constraint prevents it. Edges gathered
 * by collectReachable then get sides from the layers of their representative edge's ends. Every
 * loop reads A_2.Ĥ and stops early when it is nonzero.
 */
package D.A.A.B;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

import y.A.J;
import y.A.K;
import y.A.L;
import y.A.M;
import y.A.P;
import y.A.V;
import y.A.X;
import y.E.Z;
import y.E.g;
import y.G.Q.A.KA;
import y.G.Q.A.PA;
import y.G.Q.A.WA;
import y.G.Q.A.eA;
import y.G.Q.A.l;
import y.G.Q.A.nA;
import y.G.Q.A.t;
import y.G.Q_2;
import y.G.mA;
import y.G.w;

/** Assigns the sides at which edges connect to their nodes in the hierarchic layout.
 */
class IncrementalSideAssigner extends KA
{
	static final byte LOW_SIDE = (byte)0;
	/**
	 * SideComparator reads a null side as this value, so a missing side never equals 8 or 4.
	 */
	static final byte HIGH_SIDE = (byte)1;
	static final int ONE = 1;
	static final int THREE = 3;
	static final int MAX_ITERATIONS = 5000;
	static final String NODE_TO_ALIGN_WITH_KEY = "y.layout.hierarchic.incremental.SimlexNodePlacer.NODE_TO_ALIGN_WITH";

	/**
	 * Receives the same mode byte as the superclass and the placer, and it decides in
	 * assignAllSides which nodes get pair or node side assignment.
	 */
	private final D_2 helper = new D_2();
	/**
	 * Target of the four-argument ā overload; its mode is kept in step with this class through
	 * ā(byte).
	 */
	private final WA placer = new WA();

	/**
	 * Field initializers run before this body, so helper and placer already exist when ā(side)
	 * forwards the mode to them.
	 */
	IncrementalSideAssigner( final byte side )
	{
		ā( side );
	}

	@Override
	public void ā( final byte mode )
	{
		// All three receivers get the same byte, so a later mode change cannot leave the helper or
		// placer on an older setting.
		super.ā( mode );
		this.helper.setMode( mode );
		this.placer.ā( mode );
	}

    /**
     * Delegates to the wrapped placer.
     */
	@Override
	public void ā( final mA graph,
                             final t edgeLists,
                             final l info,
                             final eA edgeGrouping )
    {
        this.placer.ā( graph, edgeLists, info, edgeGrouping );
	}

	@Override
	public void Ă( final mA graph,
	                     final t edgeLists,
	                     final l info,
	                     final eA edgeGrouping )
    {
        // The superclass pass runs first, and the steps below then add or change sides on top of
        // its result.
        super.Ă( graph, edgeLists, info, edgeGrouping );

        // These two objects are filled by the helper, then passed to assignAllSides as bestOut
        // (visited) and bestIn (edgeRepresentatives), where bestInEdge and bestOutEdge query them.
        final M visited = g.Ă();
        final K edgeRepresentatives = g.ă();
        this.helper.ā( graph, info, edgeRepresentatives, visited );

        assignAllSides( graph, info, edgeGrouping, edgeRepresentatives, visited );

        // Span sides are assigned last, after every node-level choice has been made.
        assignSpanSides( graph, info, edgeGrouping );
	}

	@Override
	protected void ā(
	        final V node,
            final Comparator inComparator,
            final Comparator outComparator,
            final mA graph,
	        final l info,
            final eA placement )
    {
        // When this flag is nonzero, the method returns at the first edge and assigns nothing.
        final int breakByExtendedLoopBehaviour = A_2.Ĥ;

        for( X edges = node.edges(); edges.ă(); edges.Ă() ){
            final J edge = edges.ċ();
            if (breakByExtendedLoopBehaviour != 0) {
                return;
            }

            // A leaf target has exactly two in-edges, no out-edges and no entry in info. Its edge
            // gets the side computed by sideFor, at the source end when this node is the edge's
            // source and at the target end otherwise.
            if( isLeafTarget( edge, info ) ) {
                final byte side = sideFor( edge, info );
                placement.ā( edge, node.equals( edge.source() ), w.Ő( side ) );
            }
        }

        // Out-edges are handled before in-edges, each ordered by the comparator for its own
        // direction.
        assignEdgesAt( node, true, outComparator, info, placement );
        assignEdgesAt( node, false, inComparator, info, placement );
    }

	private void assignEdgesAt(
	        final V node,
            final boolean source,
            final Comparator comparator,
            final l info,
            final eA placement ){

        final int breakByExtendedLoopBehaviour = A_2.Ĥ;


        // Candidates are kept in a set so that the later loop can test membership for each sorted
        // edge.
        final Collection possibleJointEdges = new HashSet();

        // collect the unconstrained edges at this side; those whose ends allow both sides are candidates
        final y.A.A_2 edges = new y.A.A_2();
        for( X eds = source ? node.outEdges() : node.inEdges(); eds.ă(); eds.Ă() ){
            final J ed = eds.ċ();
            if (breakByExtendedLoopBehaviour != 0) {
                break;
            }

            final nA edgeInfo = info.ā(ed);
            final w side = source
                           ? edgeInfo.Ą()
                           : edgeInfo.č();
            final Collection ends = source ? edgeInfo.Ĉ() : edgeInfo.ċ();

            // Matches isFixed, but unlike isConstrained it reads the edge itself rather than its
            // representative and ignores isStrong. Edges that count as constrained here are left
            // out of the list entirely, so they do not shift the halves computed below.
            final boolean constrained = side != null && (side.ਙ() || side.ਚ());
            if (!constrained) {
                // An edge becomes a candidate only when its ends, taken together, allow both the 4
                // and the 8 bit under the current orientation.
                if (hasBothSides(ends, getOrientation())) {
                    possibleJointEdges.add(ed);
                    if (breakByExtendedLoopBehaviour != 0) {
                        edges.add(ed);
                    }
                } else {
                    edges.add(ed);
                }
            }

        }
        // Without candidates there is nothing to place, so the sort is skipped.
        if( possibleJointEdges.isEmpty() ){
            return;
        }

        // With a zero flag, candidates stay out of the list during the loop and are added here
        // once, so each edge appears in the list only once.
        edges.addAll(possibleJointEdges);
        Z.ā(edges, comparator);

        // now sort the edges and put the candidates on the side of the node determined by their position in the list
        int counter = 0;
        for( X eds = edges.ƕ(); eds.ă(); eds.Ă() ){
            final J ed = eds.ċ();

            if (possibleJointEdges.contains(ed)){
                // The split point is size / 2 with integer division. For 5 edges it is 2:
                // candidates at positions 0 and 1 get 8, and those at positions 2 to 4 get 4.
                // Non-candidates still advance the counter, but they keep their sides.
                final byte side = (counter < edges.size() / 2) ? (byte)8 : (byte)4;
                placement.ā(ed, source, w.Ő(side));
            }
            counter++;

            if (breakByExtendedLoopBehaviour != 0) {
                break;
            }
        }

	}

    static boolean isLeafTarget( final J edge,
                                       final l info )
    {
        // Only the target end is tested, so a leaf that sits at an edge's source is not recognised
        // here.
        return isLeafNode( edge.target(), info );
    }

	static boolean isLeafNode( final V node,
                                      final l info )
    {
        // All three conditions must hold. A node with in-degree 2 and out-degree 0 still fails if
        // info holds a non-null entry for it.
        return node.inDegree() == 2
               && node.outDegree() == 0
               && info.ā( node ) == null;
    }

    static byte sideFor( final J edge,
                                final l info ) {
        // The side follows from the edge returned by ć() on the edge's info, not from the edge
        // itself.
        final J pair = info.ā(edge).ć();

        // Check edge directions.
        final boolean direction = pair.source().equals( edge.source() );

        // Check edge layer positions.
        final PA sourcePAInfo = info.ā( pair.source() );
        final PA targetPAInfo = info.ā( pair.target() );
        final byte side;
        // Example: with pair source ą() 1 and target ą() 3 the first branch is taken, so an edge
        // running the same way gets 4 and a reversed one gets 8. Equal values fall to the else
        // branch.
        if (sourcePAInfo.ą() < targetPAInfo.ą()) {
            side = direction ? (byte)4 : (byte)8;
        } else {
            side = direction ? (byte)8 : (byte)4;
        }
        return side;
    }

    private static boolean isConstrained( final J edge, final boolean source,
                                                 final l info )
    {
        // The representative edge's sides are checked, so a constraint on that edge also blocks
        // the edge passed in.
        final nA edgeInfo = info.ā(representativeEdge( edge, info ));
        final w side = source
                       ? edgeInfo.Ą()
                       : edgeInfo.č();
        // Broader than isFixed: a strong side counts as well.
        return side != null && (side.isStrong() || side.ਙ() || side.ਚ());
    }

	private void assignAllSides( final mA graph,
                                        final l info,
                                        final eA sides,
                                        final L bestIn,
                                        final L bestOut )
    {
        final int breakByExtendedLoopBehaviour = A_2.Ĥ;


        for( y.A.F nodes = graph.Ď(); nodes.ă(); nodes.Ă() ){
            final V node = nodes.ĉ();

            // Side assignment on multi-degree source/target nodes:
            if (this.helper.ā( graph, node, info ) && node.degree() >= 2)
            {
                // Sort the outgoing edges by target layer and edge sides
                node.sortOutEdges( new EdgeSideComparator( false, info ) );

                // Sort the incoming edges by source layer and edge sides
                node.sortInEdges( new EdgeSideComparator( true, info ) );

                // Both lookups read the freshly sorted lists, so among equally ranked edges the
                // earlier one in the new order wins.
                final J bi = bestInEdge( node, bestIn, bestOut );
                final J bo = bestOutEdge( node, bestIn, bestOut );

                if( bi != null || bo != null ){
                    assignPairSides(node, info, sides, bi, bo);
                }else if( node.degree() > 2 ){
                    assignNodeSides(node, info, sides);
                }

                // copy fixed sides to the edges that share their other end with the best edges
                if (bi != null) {
                    for (X ec = node.inEdges(); ec.ă(); ec.Ă()) {
                        final J e0 = ec.ċ();
                        // Only in-edges parallel to bi, meaning they share its source, are
                        // touched. Their fixed target-end side (č) is written again through sides
                        // with the flag true.
                        if (e0 != bi && bi.source() == e0.source()) {
                            final w s = info.ā(e0).č();
                            if (isFixed(s)) {
                                sides.ā(e0, true, w.Ő(s.getSide()));
                            }
                        }
                        if (breakByExtendedLoopBehaviour != 0) {
                            break;
                        }
                    }
                }
                if (bo != null) {
                    for (X ec = node.outEdges(); ec.ă(); ec.Ă()) {
                        final J e1 = ec.ċ();
                        if (breakByExtendedLoopBehaviour != 0) {
                            break;
                        }
                        // Same as the loop above, for out-edges that share bo's target, using the
                        // fixed side read with Ą.
                        if (e1 != bo && bo.target() == e1.target()) {
                            final w s = info.ā(e1).Ą();
                            if (isFixed(s)) {
                                sides.ā(e1, true, w.Ő(s.getSide()));
                            }
                        }
                    }
                }
            }

            if (breakByExtendedLoopBehaviour != 0) {
                break;
            }
        }
    }

    private static void assignNodeSides(
            final V node,
            final l info,
            final eA placement )
    {
        final int breakByExtendedLoopBehaviour = A_2.Ĥ;

        // Ties go to the in-edge branch, so a node with equal in- and out-degree is handled by its
        // in-edges.
        boolean out = node.outDegree() > node.inDegree();
        // Put the first edge on the high side or, failing that, the last edge on the low side.
        if (out)
        {
            final J oe0 = node.firstOutEdge();
            final J oe1 = node.lastOutEdge();

            // The first out-edge gets 8 only if nothing blocks the high side and the edge is not
            // constrained. On a node with out-degree 2 it also needs the target not to lie in a
            // higher-indexed layer than the source, unless the low side is blocked too.
            final boolean assignHigh = !hasBlockingEdges(node, true, info)
                    && !isConstrained( oe0, true, info)
                    && (node.outDegree() != 2 || !isBelow(oe0.source(), oe0.target(), info)
                                            || hasBlockingEdges(node, false, info));
            if( assignHigh ){
	            placement.ā(oe0, true, w.Ő((byte)8));
            }
            // With a zero flag the last edge is tried only when the first was not assigned, so at
            // most one edge gets a side in each call.
            if (!assignHigh || breakByExtendedLoopBehaviour != 0)
            {
                final boolean assignLow = !hasBlockingEdges(node, false, info)
                        && !isConstrained( oe1, true, info )
                        && (node.outDegree() != 2 || !isAbove(oe1.source(), oe1.target(), info));
                if( assignLow ){
	                placement.ā(oe1, true, w.Ő((byte)4));
                }
            }
            // With a zero flag the out-edge case ends here, and the in-edge code below runs only
            // when the in-degree is at least the out-degree.
            if( breakByExtendedLoopBehaviour == 0 ){
                return;
            }
        }

        final J ie0 = node.firstInEdge();
        final J ie1 = node.lastInEdge();

        // Mirrors the out-edge test with source and target swapped. Here the degree test is
        // degree() != 3 rather than a test on the in-degree.
        final boolean assignHigh = !hasBlockingEdges(node, true, info)
                        && !isConstrained( ie0, false, info)
                        && (node.degree() != 3 || !isBelow(ie0.target(), ie0.source(), info)
                                || hasBlockingEdges(node, false, info));
        if( assignHigh ){
	        placement.ā(ie0, false, w.Ő((byte)8));
        }

        if ( !assignHigh || breakByExtendedLoopBehaviour != 0 )
        {
            final boolean assignLow =
                    !hasBlockingEdges(node, false, info)
                    && !isConstrained( ie1, false, info)
                    && (node.degree() != 3 || !isAbove(ie1.target(), ie1.source(), info));
            if( assignLow ){
	            placement.ā(ie1, false, w.Ő((byte)4));
            }
        }
    }

    /**
     *
     * @param bestIn the preferred incoming edge of <code>node</code>, or <code>null</code>
     * @param bestOut the preferred outgoing edge of <code>node</code>, or <code>null</code>
     */
    private static void assignPairSides(
            final V node,
            final l info,
            final eA placement,
            final J bestIn,
            final J bestOut )
    {
        final int breakByExtendedLoopBehaviour = A_2.Ĥ;

        final J inEdge0 = node.firstInEdge();
        final J outEdge0 = node.firstOutEdge();
        final J inEdge1 = node.lastInEdge();
        final J outEdge1 = node.lastOutEdge();

        // Degree 3 with two out-edges and no best out-edge, or two in-edges and no best in-edge,
        // is settled here and returns before the general rules below.
        if (node.degree() == 3)
        {
            if (node.outDegree() == 2 && bestOut == null)
            {
                // Java binds && before ||, so this reads (not below and marked) or above. If it
                // fails, only outEdge1 gets 4.
                if (!isBelow(outEdge0.source(), outEdge0.target(), info) && isMarked(outEdge0, info) || isAbove(outEdge0.source(), outEdge0.target(), info))
                {
                    assignUnlessConstrained(outEdge0, true, (byte)8, info, placement);
                    // outEdge1 keeps its side, and the method returns, when it is not below and is
                    // either above or unmarked. Otherwise it gets 4 next to outEdge0's 8.
                    if ((isAbove(outEdge1.source(), outEdge1.target(), info) || !isMarked(outEdge1, info))
                            && !isBelow(outEdge1.source(), outEdge1.target(), info))
                    {
                        return;
                    }
                    assignUnlessConstrained(outEdge1, true, (byte)4,  info, placement);
                    if( breakByExtendedLoopBehaviour == 0 ){
                        return;
                    }
                }
                assignUnlessConstrained(outEdge1, true, (byte)4, info, placement);
                if( breakByExtendedLoopBehaviour == 0 ){
                    return;
                }
            }
            if (node.inDegree() == 2 && bestIn == null)
            {
                // Same test as for out-edges, with the arguments given as (target, source) because
                // the far end of an in-edge is its source.
                if (! isBelow(inEdge0.target(), inEdge0.source(), info) && isMarked(inEdge0, info) || isAbove(inEdge0.target(), inEdge0.source(), info))
                {
                    assignUnlessConstrained(inEdge0, false, (byte)8, info, placement);
                    if ((isBelow(inEdge1.target(), inEdge1.source(), info) || !isMarked(inEdge1, info))
                            && !isAbove(inEdge1.target(), inEdge1.source(), info))
                    {
                        return;
                    }
                    assignUnlessConstrained(inEdge1, false, (byte)4, info, placement);
                    if( breakByExtendedLoopBehaviour == 0 ){
                        return;
                    }
                }
                assignUnlessConstrained(inEdge1, false, (byte)4, info, placement);
	            if( breakByExtendedLoopBehaviour == 0 ){
                    return;
	            }
            }
        }

        // Reads as bestIn == null || (outDegree > inDegree && bestOut != null). The caller
        // guarantees a best edge exists, so in both cases bestOut is non-null here and outEdge0
        // and outEdge1 exist.
        if( bestIn == null
            || node.outDegree() > node.inDegree() && bestOut != null ){
            if( !hasBlockingEdges(node, true, info) ){
                // When the first out-edge is itself the best out-edge, the high slot goes to the
                // first in-edge instead, if the node has more than one in-edge.
                final boolean assigned = outEdge0 != bestOut;
                if( assigned ){
                    assignUnlessConstrained(outEdge0, true, (byte)8, info, placement);
                }
                if ((!assigned || breakByExtendedLoopBehaviour != 0)
                        && inEdge0 != null && inEdge0 != bestIn && node.inDegree() > 1)
                {
                    assignUnlessConstrained(inEdge0, false, (byte)8, info, placement);
                }
            }
            // A blocked low side stops the method before any edge gets 4.
            if( hasBlockingEdges(node, false, info) ){
                return;
            }
            if( outEdge1 != bestOut ){
                assignUnlessConstrained(outEdge1, true, (byte)4, info, placement);
                if( breakByExtendedLoopBehaviour == 0 ){
                    return;
                }
            }
            // Null and degree checks guard the in-edges, because this branch only guarantees that
            // an out-edge exists.
            if( inEdge1 == null || inEdge1 == bestIn || node.inDegree() <= 1 ){
                return;
            }
            assignUnlessConstrained(inEdge1, false, (byte)4, info, placement);
            if( breakByExtendedLoopBehaviour == 0 ){
                return;
            }
        }

        // Reached with bestIn non-null, so inEdge0 exists. The in-edges take the lead here, and
        // the out-edges are the fallback.
        if( !hasBlockingEdges(node, true, info) ){
            final boolean assigned = inEdge0 != bestIn;
            if( assigned ){
                assignUnlessConstrained(inEdge0, false, (byte)8, info, placement);
            }
            if( (!assigned || breakByExtendedLoopBehaviour != 0)
                    && outEdge0 != null && outEdge0 != bestOut && node.outDegree() > 1 ){
                assignUnlessConstrained(outEdge0, true, (byte)8, info, placement);
            }
        }
        // When inEdge1 is the best in-edge, the low slot goes to outEdge1, given that the node has
        // more than one out-edge.
        if( !hasBlockingEdges(node, false, info) ){
            if( inEdge1 != bestIn ){
                assignUnlessConstrained(inEdge1, false, (byte)4, info, placement);
                if( breakByExtendedLoopBehaviour == 0 ){
                    return;
                }
            }
            if( outEdge1 != null && outEdge1 != bestOut && node.outDegree() > 1 ){
                assignUnlessConstrained(outEdge1, true, (byte)4, info, placement);
            }
        }
    }

    private static void assignUnlessConstrained( final J edge, final boolean source, final byte side, final l info, final eA placement ) {
        if (! isConstrained( edge, source, info )) {
            placement.ā( edge, source, w.Ő( side ) );
        }
    }

    private static void assignSpanSides(
	        final mA graph,
	        final l info,
            final eA sides )
    {
        final int breakByExtendedLoopBehaviour = A_2.Ĥ;


        // The list is built with graph.ą() as its constructor argument, and collectReachable's
        // result is passed to its ā.
        final y.A.A_2 edges = new y.A.A_2(graph.ą());
        edges.ā( collectReachable(graph, info));

        for( X spanEdges = edges.ƕ(); spanEdges.ă(); spanEdges.Ă() )
        {
            final J edge = spanEdges.ċ();

            final J representative = representativeEdge(edge, info);

            // Layers come from the representative edge, so an edge inherits the vertical direction
            // of the edge that represents it. layerOf gives -1 where there is no layer.
            final int sourceLayer = layerOf(representative.source(), info);
            final int targetLayer = layerOf(representative.target(), info);

            // Edges whose representative ends share a layer are skipped, since no direction
            // follows from them.
            if (G.ă(graph, edge) && sourceLayer != targetLayer) {
                final V source = edge.source();
                final V target = edge.target();

                final PA spaInfo = info.ā(source);
                if( spaInfo.Ć() == 0 && G.ą(graph, source) ){
                    // Example: representative layers 1 and 3 give 4 at the source end and 8 at the
                    // target end. Layers 3 and 1 give the reverse. Each end is set only when its
                    // PA has Ć() == 0 and G.ą accepts that node.
                    sides.ā(edge, true, w.Ő( sourceLayer < targetLayer
                                                     ? (byte)4
                                                     : (byte)8) );
                }

                final PA tpaInfo = info.ā(target);
                if( tpaInfo.Ć() == 0 && G.ą(graph, target) )
	            {
                    sides.ā(edge, false, w.Ő(  sourceLayer < targetLayer
                                                      ? (byte)8
                                                      : (byte)4) );
                }
            }

            if (breakByExtendedLoopBehaviour != 0) {
                break;
            }
        }
    }

	static y.A.A_2 collectReachable( final mA graph,
                                      final l info )
    {

        final int breakByExtendedLoopBehaviour = A_2.Ĥ;


        final y.A.A_2 lst = new y.A.A_2();
        final M visited = g.Ă();

	    y.A.F nodes = graph.Ď();
	    for( ; nodes.ă(); nodes.Ă() ){
            final V node = nodes.ĉ();

            // The list starting at Ď() holds edges in its info fields, and each one is looked at
            // from this node's side.
            for (P la = info.ā(node).Ď(); la != null; la = la.getNext()){
                final J ed = (J)la.getInfo();
                final V other = ed.opposite(node);

                // The visited map stops an edge reached from both of its end nodes from being
                // added twice. An edge is also added only when graph.Ċ holds for its other end.
                if( !visited.Ă( ed ) && graph.Ċ( other ) ){
                    lst.add( ed );
                    visited.ā( ed, true );
                }
	        }

            if( breakByExtendedLoopBehaviour != 0 ){
                break;
            }
        }
        return lst;
    }

    static y.A.A_2 blockingEdges( final V node,
                                        final boolean high,
                                        final l info )
    {
        final int breakByExtendedLoopBehaviour = A_2.Ĥ;


        final PA nodeInfo = info.ā( node );
        final int layer = nodeInfo.ą();
        final y.A.A_2 result = new y.A.A_2();
        // Uses the same linked edge list as collectReachable and compares this node's ą() with
        // that of each edge's other end.
        for (P la = nodeInfo.Ď(); la
                != null;) {
            final J ed = (J)la.getInfo();
            final V other = ed.opposite( node );
            final int otherLayer = info.ā( other ).ą();
            // For high, edges whose other end has a smaller ą() are collected; otherwise those
            // with a larger one. Edges whose ends have equal values are never collected.
            if( high && otherLayer < layer || !high && otherLayer > layer ){
                result.add(ed);
            }
            // The cursor moves on before the flag check, so when the flag is set the loop breaks
            // after a single element.
            la = la.getNext();
            if( breakByExtendedLoopBehaviour != 0 ){
                break;
            }
        }
        return result;
    }

    static boolean hasBlockingEdges(final V node,
                                           final boolean high,
                                           final l info) {
        // Builds the full list only to test whether it is empty.
        return ! blockingEdges(node, high, info).isEmpty();
    }

    static boolean isFixed( final w side ){
        // Unlike isConstrained, a strong side alone does not make a side fixed.
        return side != null && (side.ਙ() || side.ਚ());
    }

    static boolean hasBothSides( final Collection ends, final byte mode ){
        final int breakByExtendedLoopBehaviour = A_2.Ĥ;


        // A null collection, like an empty one, yields false.
        if( ends == null ){
            return false;
        }
        boolean low = false;
        boolean high = false;
        for( final Iterator it = ends.iterator(); it.hasNext(); ) {
            final Q_2 edgeEnd = (Q_2)it.next();
            // The two bits may come from different ends. Masks 4 and 12 give true, while 4 and 4
            // give false.
            final int sides = edgeEnd.Ą(mode);

            if (breakByExtendedLoopBehaviour != 0) {
                return low && high;
            }

            if( !low && (sides & 4) != 0 ){
                low = true;
            }
            if( !high && (sides & 8) != 0 ){
                high = true;
            }

        }
        return low && high;
    }

    static boolean isMarked( final J e, final l info )
    {
        final nA nei = info.ā( e );
        // Reads Ć() on the edge's info; assignPairSides uses it to break layer ties on degree-3
        // nodes.
        return nei.Ć();
    }

    private static J bestInEdge( final V node,
                                        final  L bestIn,
                                        final L bestOut )
    {
        final int breakByExtendedLoopBehaviour = A_2.Ĥ;


        J bi = null;
        for( X in = node.inEdges(); in.ă(); in.Ă() )
        {
            final J ie = in.ċ();

            if (breakByExtendedLoopBehaviour != 0) {
                return ie;
            }

            // Only in-edges from the node that bestIn.Ą maps this node to are considered. A later
            // edge replaces the current pick only when bestOut.ă(current) is less than
            // bestOut.ā(new), so earlier edges win ties. Returns null when no edge matches.
            if( bestIn.Ą( node ) == ie.source() )
            {
                if( bi == null || bestOut.ă( bi ) < bestOut.ā( ie ) )
                {
                    bi = ie;
                }
            }
        }
        return bi;
    }

    private static J bestOutEdge( final V node,
                                         final  L bestIn,
                                         final L bestOut )
    {
        final int breakByExtendedLoopBehaviour = A_2.Ĥ;

        J bo = null;
        for( X out = node.outEdges(); out.ă(); out.Ă() )
        {
            final J oe = out.ċ();

            if (breakByExtendedLoopBehaviour != 0) {
                return oe;
            }

            // Selects out-edges whose target is mapped back to this node by bestIn.Ą, with the
            // same tie rule as bestInEdge.
            if( bestIn.Ą( oe.target() ) == node )
            {
                if( bo == null || bestOut.ă( bo ) < bestOut.ā( oe ) )
                {
                    bo = oe;
                }
            }
        }
        return bo;
    }

    static J representativeEdge( final J edge, final l info ) {
        final PA sourceInfo = info.ā( edge.source() );
        // The source end is tried first. Only a PA with Ć() == 1 and a non-null ă() provides a
        // representative, and otherwise the edge stands for itself.
        if (sourceInfo.Ć() == 1 && sourceInfo.ă() != null) {
            return sourceInfo.ă();
        } else {
            final PA targetInfo = info.ā( edge.target() );
            if (targetInfo.Ć() == 1 && targetInfo.ă() != null) {
                return targetInfo.ă();
            } else {
                return edge;
            }
        }
    }

    static int layerOf(final V node, final l info) {
        final y.G.Q.A.L layer = info.ā(node).Ċ();
        // -1 marks a node without a layer, and callers compare it like any other layer index.
        return layer == null ? -1 : layer.ě();
    }

    static boolean isAbove(final V v1, final V v2, final l info){
        final y.G.Q.A.L layer = info.ā(v1).Ċ();
        final y.G.Q.A.L layer2 = info.ā(v2).Ċ();
        // Both layers must be non-null and different objects. Two distinct layers with equal ě()
        // make both isAbove and isBelow false.
        return layer != layer2 && layer != null && layer2 != null && layer.ě() > layer2.ě();
    }

    static boolean isBelow(final V v1, final V v2, final l info){
        final y.G.Q.A.L layer = info.ā(v1).Ċ();
        final y.G.Q.A.L layer2 = info.ā(v2).Ċ();
        // Example: ě() values 2 and 5 make isBelow true and isAbove false.
        return layer != layer2 && layer != null && layer2 != null && layer.ě() < layer2.ě();
    }

    static class NodeLayerComparator implements Comparator
    {
        private final l info;

        NodeLayerComparator( final l info )
        {
            this.info = info;
        }

        public int compare( final Object o1, final Object o2 )
        {
            // Orders nodes by their ą() values through Z.ā.
            return Z.ā(
                    this.info.ā((V)o1).ą(),
                    this.info.ā((V)o2).ą());
        }
    }

    static class SideComparator implements Comparator
    {
        public int compare( final Object o1, final Object o2 )
        {
            // A value of 8 sorts before any other value and 4 after any other. For example (8, 4)
            // gives -1, (4, 8) gives 1, and (null, 4) gives -1.
            final byte s1 = o1 != null ? ((w) o1).getSide() : HIGH_SIDE;
            final byte s2 = o2 != null ? ((w) o2).getSide() : HIGH_SIDE;
            if (s1 == s2)
            {
                return 0;
            }
            else if (s1 == 8 || s2 == 4)
            {
                return -1;
            }
            else
            {
                return 1;
            }
        }
    }

    static class EdgeSideComparator implements Comparator
    {
        private final NodeLayerComparator nodeComparator;
        private final SideComparator sideComparator;
        private final boolean fromSource;
        private final l info;

        EdgeSideComparator( final boolean fromSource, final l info )
        {
            this.nodeComparator = new NodeLayerComparator(info);
            this.sideComparator = new SideComparator();
            this.fromSource = fromSource;
            this.info = info;
        }

        public int compare( final Object o1, final Object o2 )
        {
            final J edge1 = (J)o1;
            final J edge2 = (J)o2;
            // For fromSource true the source nodes are compared first, then the sides read with Ą,
            // then those read with č. For false the order is targets, č, Ą, so the far end decides
            // before the near one.
            int result =
                    this.nodeComparator.compare(
                            this.fromSource ? edge1.source() : edge1.target(),
                            this.fromSource ? edge2.source() : edge2.target()
                    );
            if (result == 0)
            {
                result = this.sideComparator.compare(
                        this.fromSource ? this.info.ā( edge1 ).Ą() : this.info.ā( edge1 ).č(),
                        this.fromSource ? this.info.ā( edge2 ).Ą() : this.info.ā( edge2 ).č()
                );
                if (result == 0)
                {
                    result = this.sideComparator.compare(
                            this.fromSource ? this.info.ā( edge1 ).č() : this.info.ā( edge1 ).Ą(),
                            this.fromSource ? this.info.ā( edge2 ).č() : this.info.ā( edge2 ).Ą()
                    );
                }
            }
            return result;
        }
    }
}
