package y.F;

/**
 * Utility methods that operate on the nodes or edges
 * of a {@link y.A.E graph}.
 */
public class Edges
{
    private Edges()
    {
        //private constructor of utility class
    }

    /**
     * Computes an orientation of the edges in the given graph,
     * using a weight of <code>1</code> for every edge.
     *
     * @see #orient(y.A.E, y.A.M, y.A.L)
     */
    public static void orient(
            final y.A.E graph,
            final y.A.M blocked
    )
    {
        // Every edge gets weight 1, so the weighted degrees below are plain counts of incident
        // edges.
        orient(graph, blocked, y.E.I.ā(new Double(1.0d)));
    }

    /**
     * Computes an orientation of the edges in the given graph and stores it
     * in the edge map <code>blocked</code>.
     * A value of <code>true</code> indicates that the edge points from <em>source</em> to <em>target</em>,
     * a value of <code>false</code> implies the opposite orientation.
     * <p>
     * The weight of each edge is provided by the edge map <code>weight</code>.
     * Nodes are processed in the order of the smaller of their remaining weighted in- and
     * out-degree. A processed node becomes the source of all its remaining incident edges
     * if its weighted in-degree is at least its weighted out-degree, and their target otherwise.
     * </p>
     */
    public static void orient(
            final y.A.E graph,
            final y.A.M blocked,
            final y.A.L weight)
    {
        // Later steps only ever write true, so every edge starts at false; an edge left untouched
        // means target to source.
        final y.A.X eit = graph.ą();
        while(eit.ă())
        {
            blocked.ā(eit.ċ(), false);
            eit.Ă();
        }

        //marks the edges that have already been oriented
        final boolean[] d = new boolean[graph.ė()];
        //weighted out- and in-degree of each node
        final double[] out_degree_w = new double[graph.Ĝ()];
        final double[] in_degree_w = new double[graph.Ĝ()];
        // Each node enters with key min(out, in) of its total incident weight; out-edges weighing
        // 2 and 1 and an in-edge weighing 4 give key 3.
        final y.E.A.G Q = new y.E.A.G(graph); //queue using the min value of both values as key.

        //Build the queue with all nodes
        y.A.V v = null;
        y.A.J e = null;
        double wo = 0, wi = 0, min = 0;
        final y.A.F nc = graph.Ď();
        while (nc.ă()) {
            v = nc.ĉ();
            wo = 0;
            wi = 0;

            e = v.firstOutEdge();
            //out-edges
            while (e != null) {
                wo += weight.ă(e);
                e = e.nextOutEdge();
            }

            //in-edges
            e = v.firstInEdge();
            while (e != null) {
                wi += weight.ă(e);
                e = e.nextInEdge();
            }

            min = Math.min(wo, wi);
            Q.ā(v,min);

            out_degree_w[v.index()] = wo;
            in_degree_w[v.index()] = wi;
            nc.Ă();
        }

        while(!Q.Ą())
        {
            v = Q.ă();
            final int index = v.index();
            // Ties make v the source; in-degree 2 and out-degree 2 orient all its remaining edges
            // away from v.
            if (in_degree_w[index] >= out_degree_w[index])
            {
                //Here, v will be the source of all incident edges
                //orient the remaining edges and update the weighted degrees of the neighbours
                e = v.firstOutEdge();
                while(e != null)
                {
                    final int edgeIndex = e.index();
                    if(!d[edgeIndex])
                    {
                        final y.A.V target = e.target();
                        final int targetIndex = target.index();
                        //set the weight in the target
                        in_degree_w[targetIndex] -= weight.ă(e);
                        blocked.ā(e, true);
                        //update the key of the target in the queue
                        if(target != v)
                        {
                            Q.Ą(target, Math.min(in_degree_w[targetIndex], out_degree_w[targetIndex]));
                        }
                       // Marking the edge stops it from being handled again, whether later in v's
                       // in-edge list (self-loops) or when the neighbour is processed.
                       d[ edgeIndex] = true;
                    }
                    e = e.nextOutEdge();
                }
                e = v.firstInEdge();
                while(e != null)
                {
                    final int edgeIndex = e.index();
                    if(!d[edgeIndex])
                    {
                        final y.A.V source = e.source();
                        final int sourceIndex = source.index();
                        //set the weight in the source
                        out_degree_w[sourceIndex] -= weight.ă(e);

                        // No self-loop check is needed here, because the out-edge loop above has
                        // already marked any self-loop of v.
                        Q.Ą(source, Math.min(in_degree_w[sourceIndex], out_degree_w[sourceIndex]));
                        d[edgeIndex] = true;
                    }
                    e = e.nextInEdge();
                }
            }
            else
            {
                // Here v becomes the target of its remaining edges; its out-edges keep false, so
                // they point from target to source.
                e = v.firstOutEdge();
                while(e != null) {
                    final int edgeIndex = e.index();
                    if (!d[ edgeIndex])
                    {
                        final y.A.V target = e.target();
                        final int targetIndex = target.index();
                        //set the weight in the target
                        in_degree_w[targetIndex] -= weight.ă(e);

                        if (target != v)
                        {
                            Q.Ą(target, Math.min(in_degree_w[targetIndex], out_degree_w[targetIndex]));
                        }
                        d[edgeIndex] = true;
                    }

                    e = e.nextOutEdge();
                }

                e = v.firstInEdge();
                while(e != null) {
                    final int edgeIndex = e.index();
                    if (!d[edgeIndex])
                    {
                        final y.A.V source = e.source();
                        final int sourceIndex = source.index();
                        //set the weight in the source
                        out_degree_w[sourceIndex] -= weight.ă(e);
                        // An in-edge of v already runs from source to v, so it is marked true.
                        blocked.ā(e, true);
                        Q.Ą(source, Math.min(in_degree_w[sourceIndex], out_degree_w[sourceIndex]));
                        d[edgeIndex] = true;

                    }
                    e = e.nextInEdge();
                }
            }
        }
    }

    /**
     * This method orients each edge in the specified graph in such a way that it points
     * in the direction where the "end node" has a greater number than the
     * "start node", according to the node numbering computed by {@link TopologicalSort}.
     * A value of <code>true</code> in <code>directed</code> indicates that the edge
     * points from <em>source</em> to <em>target</em>.
     */
    public static void orientByNumbering(
            final y.A.E graph,
            final y.A.M directed
    )
    {
        // Indexed by node index and filled by H.ą before any edge is compared.
        final int[] number = new int[graph.Ĝ()];
        TopologicalSort.computeOrder(graph, number);

        final y.A.X eic = graph.ą();
        while(eic.ă())
        {
            final y.A.J current = eic.ċ();
            // Edges whose endpoints have equal numbers, including self-loops, keep false.
            directed.ā(current, false);
            if(number[current.source().index()] < number[current.target().index()])
            {
                //value is true if the edge points towards the higher number
                directed.ā(current, true);
            }
            eic.Ă();
        }
    }


    /**
     * Returns a list of edges which define a cycle in the graph,
     * found during a depth first traversal.
     * Returns an empty list if no cycle could be found.
     */
    public static y.A.A_2 findCycle(
            final y.A.E graph,
            final boolean directed
    )
    {
        final y.A.A_2 cycle = new y.A.A_2();
        t t = new t()
        {
            //set once a cycle has been found
            boolean found = false;

            protected void ā(y.A.J edge, y.A.V target, boolean forward)
            {
                // Once a cycle is found, both callbacks ignore all further events, so the list is
                // left unchanged.
                if (!found)
                {
                    final int s = ć.Ą(target);
                    if (s == Ĉ)
                    {
                        found = true;
                        ā();

                        //backtrack
                        int backTrack = cycle.size();
                        final y.A.X pr = cycle.ƕ();
                        pr.ā();
                        // Skips the leading edges that do not touch target; backTrack ends as the
                        // count of edges from the first one touching target to the end. With 5
                        // edges and the first match at position 2, backTrack is 3.
                        while(pr.ă()
                                && pr.ċ().source() != target
                                && pr.ċ().target() != target)
                        {
                            pr.ć();
                            backTrack--;
                        }
                        // A self-loop forms a cycle by itself, so the path collected so far is
                        // dropped.
                        if (edge.isSelfLoop())
                        {
                            cycle.clear();
                        }
                        else
                        {
                            // Runs backTrack - 1 times; with backTrack 3 it runs twice.
                            while (--backTrack > 0)
                            {
                                cycle.Ƈ();
                            }
                        }
                        cycle.ĕ(edge);
                    }
                    else if (forward)
                    {
                        cycle.ĕ(edge);
                    }
                }
            }

            protected void ā(
                y.A.J edge,
        y.A.V edgeTarget
                    )
            {
                if (!found)
                {
                    cycle.ā(cycle.getLast());
                }
            }
        };

        t.Ă(directed);
        t.ā(graph);
        return cycle;
    }

    /**
     * If <code>cycleOnly</code> is <code>true</code>, returns all edges whose source and
     * target belong to the same component as computed by {@link U}.
     * Otherwise returns all self-loops and all edges whose edge component contains
     * more than one edge.
     *
     * @param graph a graph.
     * @param cycleOnly selects which of the two edge sets is returned.
     */
    public static final y.A.A_2 cycleEdges(y.A.E graph, boolean cycleOnly) {
        return cycleOnly ? sameComponentEdges(graph) : parallelOrLoopEdges(graph);
    }

    static final y.A.A_2 sameComponentEdges(y.A.E graph) {
        y.A.A_2 cycle = new y.A.A_2();
        y.A.K components = y.E.g.ā(new int[graph.Ĝ()]);
        U.Ă(graph, components);
        y.A.X eit = graph.ą();

        while(eit.ă()) {
            y.A.J e = eit.ċ();
            // A self-loop always qualifies, since both of its ends share a component.
            if (components.ā(e.source()) == components.ā(e.target())) {
                cycle.add(e);
            }

            eit.Ă();
        }

        return cycle;
    }

    static y.A.A_2 parallelOrLoopEdges(y.A.E graph) {
        y.A.M components = y.E.g.Ă(new int[graph.ė()]);
        // Component values from U.ā are used as array indices, so each must lie below the count it
        // returns.
        int[] numInComponent = new int[U.ā(graph, components)];
        y.A.X eit = graph.ą();

        while(eit.ă()) {
            y.A.J e = eit.ċ();
            // Self-loops are left out of the counts: a component holding one edge and one
            // self-loop has count 1, so only the loop is returned.
            if (!e.isSelfLoop()) {
                ++numInComponent[components.ā(e)];
            }

            eit.Ă();
        }

        y.A.A_2 result = new y.A.A_2();
        eit = graph.ą();

        while(eit.ă()) {
            y.A.J e = eit.ċ();
            if (e.isSelfLoop() || numInComponent[components.ā(e)] > 1) {
                result.add(e);
            }

            eit.Ă();
        }

        return result;
    }
}
