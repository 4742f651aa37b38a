package y.G.G.F.A;

import y.A.V;
import y.A.W;
import y.A.X;
import y.E.j;

/**
 * Layering phase that ranks the nodes of a graph, optionally inserts auxiliary edges between
 * consecutive nodes and orders the incident edges of every node according to the computed ranks.
 */
public class I extends y.G.H.L implements J
{
  private boolean sweepEnabled = true;

  private boolean verifyEnabled = false;

  private boolean reversalEnabled = false;

  protected y.A.L edgeFilter = null;

  private H edgeKinds = null;
  private y.A.L edgeKindMapper;

  private y.A.A_2 createdEdges;
  private y.A.A_2 reversedEdges;
  /**
   * Constructs a layerer with verification and edge collection enabled.
   */
  public I()
  {
    super();
    createdEdges = new y.A.A_2();
    // The constructor switches on both verification and edge collection, overriding the false
    // field defaults.
    setVerifyEnabled(true);
    setReversalEnabled(true);
    edgeFilter = new y.E.D_2()
    {
      public boolean Ă(Object edge)
      {
        // By default no edge is accepted, so no edge gets the higher weight of 1000.
        return false;
      }
    };
    // The casts to G in the layering step rely on ħ being a G; replacing ħ with another type would
    // fail there.
    ħ = new G();
    ((G)ħ).Ă(edgeFilter);
  }

  /**
   * Enables or disables the insertion of auxiliary edges between consecutive nodes and the
   * validation of sources and sinks after the layering. This is enabled by default.
   */
  public void setVerifyEnabled(boolean enabled)
  {
    verifyEnabled = enabled;
  }

  /**
   * Returns whether auxiliary edges are inserted and sources and sinks are validated.
   */
  public boolean isVerifyEnabled()
  {
    return verifyEnabled;
  }

  /**
   * Enables or disables the collection of edges of kind <code>0</code>, which then get a kind
   * according to the direction of their ranks. This is enabled by default.
   */
  public void setReversalEnabled(boolean enabled)
  {
    reversalEnabled = enabled;
  }

  /**
   * Returns whether edges of kind <code>0</code> are collected during the layering.
   */
  public boolean isReversalEnabled()
  {
    return reversalEnabled;
  }


  /**
   * Retrieves the newly introduced edges.
   *
   * @return the newly introduced edges
   */
  public y.A.A_2 Ć()
  {
    // Ĭ is set only when ā(graph) finishes or takes its early return, so calling this before
    // layering throws.
    if (Ĭ)
    {
      return createdEdges;
    }
    else
    {
      throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
    }
  }

  /**
   * Retrieves the source node of the computed layering.
   *
   * @return the source node of the computed layering
   */
  public V ą()
  {
    if (Ĭ)
    {
      return ģ;
    }
    else
    {
      throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
    }
  }

  /**
   * Retrieves the sink node of the computed layering.
   *
   * @return the sink node of the computed layering.
   */
  public V ă()
  {
    if (Ĭ)
    {
      return Ĩ;
    }
    else
    {
      throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
    }
  }

  /**
   * Returns the edges collected during the layering, or <code>null</code> if no edges were
   * collected.
   *
   * @return the collected edges or <code>null</code>.
   */
  public X Ą()
  {
    // Stays null until one layering of a non-empty graph has run with collection enabled.
    return reversedEdges != null ? reversedEdges.ƕ() : null;
  }

  public void ā(H edgeKinds)
  {
    this.edgeKinds = edgeKinds;
  }

  /**
   * Sets the edge filter used for layering. Edges accepted by the filter get a higher weight
   * during the ranking.
   *
   * @param edgeFilter the edge filter
   */
  public void ā(y.A.M edgeFilter)
  {
    this.edgeFilter = edgeFilter;
  }

  /**
   * Performs the layering process on the specified graph and orders the incident edges of
   * every node according to the computed ranks.
   * @param graph the graph to layer
   */
  public void ā(y.G.H.F graph)
  {
    {
      this.ĩ = graph;
      ī = ĩ.getGraph();
      createdEdges = new y.A.A_2();

      // An empty node or edge count still marks the layering as done, with an empty Ī, so the
      // getters return instead of throwing.
      if (ī.Ć() == 0 || ī.Ċ() == 0)
      {
        Ī = new y.A.A_2();
        Ĭ = true;
        return;
      }
    }

    Ġ = null;
    edgeKindMapper = new y.E.D_2()
    {
      public int ā(Object edge)
      {
        // edgeKinds must be set through ā(H) before layering, or this mapper fails on its first
        // call.
        return I.this.edgeKinds.ă((y.A.J)edge);
      }
    };

    ħ.ā(ī);
    ((G)ħ).ā(edgeKindMapper);
    ħ.ā(isUseIterations());
    ((G)ħ).Ă(edgeFilter);

    // rank the nodes
    final int[] rank = new int[ī.Ĝ()];
    j dConfig = new j()
    {
      public int ā(Object edge)
      {
        int a = I.this.ĩ.đ((y.A.J)edge);
        if (a == 1)
        {
          // Kind 1 edges weigh 1000 when the filter accepts them and 1 otherwise; every other
          // value of đ passes through unchanged.
          return edgeFilter.Ă(edge) ? 1000 : 1;
        }
        return a;
      }
    };
    final y.G.H.I gl = new y.G.H.I(ī, dConfig);
    W sortedNodes = ā(rank, gl);
    gl.ā(sortedNodes, rank);
    Ī = gl.getHiddenEdges();

    // edge maps keyed by node
    y.A.K iningEdges = ī.ē();
    y.A.K outingEdges = ī.ē();

    try
    {
      ā(iningEdges, outingEdges, sortedNodes);
    }
    catch (RuntimeException rte)
    {
      throw rte;
    }

    // This runs before the auxiliary edges are inserted, so created edges, which always get kind
    // 1, are never collected here; it also gives kind 0 edges a kind before classifyEdges mirrors
    // them.
    if (reversalEnabled)
    {
      try
      {
        collectReversedEdges(rank);
      }
      catch (RuntimeException rte)
      {
        throw rte;
      }
    }

    // Auxiliary edges must exist before orderEdges, which reads them from the predecessor and
    // successor maps.
    if (verifyEnabled)
    {
      try
      {
        splitLongEdges(iningEdges, outingEdges, sortedNodes, rank);
      }
      catch (RuntimeException rte)
      {
        throw rte;
      }
    }

    y.A.A_2 inCycle = new y.A.A_2(gl.getFirstSide().iterator());
    y.A.A_2 outCycle = new y.A.A_2(gl.getSecondSide().iterator());
    try
    {
      orderEdges(inCycle, outCycle, iningEdges, outingEdges, rank);

      ī.ā(iningEdges);
      ī.ā(outingEdges);

      ĩ.ē();
      ĩ.setOuterFace(ĩ.Ą(Ġ));
      if (verifyEnabled)
      {
        Ă(rank);
      }
    }
    catch (RuntimeException rte)
    {
      throw rte;
    }

    Ĭ = true;
    ċ();
  }

  // default implementation does nothing
  public void ċ()
  {
  }

  /**
   * Sorts the incident edges of every node by rank and reorders the out edges of the node
   * accordingly. The first incoming and the first outgoing edge found for each node are stored
   * in the edge kind data.
   */
  protected void orderEdges(y.A.A_2 cycle0, y.A.A_2 cycle1, y.A.K inList,
                            y.A.K outList, int[] rank)
  {
    y.A.K iningEdges = ī.ē();
    y.A.K outingEdges = ī.ē();

    // create temporary positions lists
    ā(cycle0, iningEdges);
    ā(cycle1, outingEdges);

    classifyEdges();

    // prepare comparators
    ĭ.setRanks(rank);
    Ħ.setRanks(rank);

    for (y.A.F nc = ī.Ď(); nc.ă(); nc.Ă())
    {
      V v = nc.ĉ();

      // Edges whose source is not v are added through ĩ.Ċ. The list order is predecessor, sorted
      // incoming, successor, sorted outgoing, and this order drives sortOutEdges below.
      y.A.A_2 in = new y.A.A_2();
      y.A.J firstIn = null;
      y.A.J firstOut = null;
      // set once the outgoing list has provided the first incoming edge
      boolean firstInFromOut = false;

      y.A.A_2 inings = (y.A.A_2)iningEdges.Ą(v);
      if (inings != null)
      {
        ĭ.setPivot(v);
        inings.sort(ĭ);
      }

      y.A.A_2 out = (y.A.A_2)outingEdges.Ą(v);
      if (out != null)
      {
        Ħ.setPivot(v);
        out.sort(Ħ);
      }

      // edge from the predecessor
      y.A.J pred = (y.A.J)inList.Ą(v);
      if (pred != null)
      {
        if (pred.source() == v)
        {
          in.add(pred);
        }
        else
        {
          in.add(ĩ.Ċ(pred));
        }

        if (edgeKindMapper.ā(pred) == 1)
        {
          firstIn = pred;
        }
        else if (edgeKindMapper.ā(pred) == 2)
        {
          firstIn = ĩ.Ċ(pred);
        }
      }

      if (inings != null)
      {
        for (X it = inings.ƕ(); it.ă(); it.Ă())
        {
          y.A.J e = it.ċ();
          if (e.source() == v)
          {
            in.add(e);
          }
          else
          {
            in.add(ĩ.Ċ(e));
          }

          // Ġ is set only once, to the edge just added for ġ.
          if (v == ġ && Ġ == null)
          {
            Ġ = (y.A.J)in.ƍ();
          }

          if (edgeKindMapper.ā(e) == 1)
          {
            if (v == e.target() && firstIn == null)
            {
              firstIn = e;
            }
            if (v == e.source() && firstOut == null)
            {
              firstOut = e;
            }
          }
          else if (edgeKindMapper.ā(e) == 2)
          {
            if (v == e.source() && firstIn == null)
            {
              firstIn = ĩ.Ċ(e);
            }
            if (v == e.target() && firstOut == null)
            {
              firstOut = ĩ.Ċ(e);
            }
          }
        }
      }

      // edge to the successor
      y.A.J succ = (y.A.J)outList.Ą(v);
      if (succ != null)
      {
        if (succ.source() == v)
        {
          in.add(succ);
          if (edgeKindMapper.ā(succ) == 1 && firstOut == null)
          {
            firstOut = succ;
          }
        }
        else
        {
          in.add(ĩ.Ċ(succ));
          if (edgeKindMapper.ā(succ) == 2 && firstOut == null)
          {
            firstOut = ĩ.Ċ(succ);
          }
        }

        if (v == ġ && Ġ == null)
        {
          Ġ = (y.A.J)in.ƍ();
        }
      }

      if (out != null)
      {
        for (X it = out.ƕ(); it.ă(); it.Ă())
        {
          y.A.J e = it.ċ();
          if (e.source() == v)
          {
            in.add(e);
          }
          else
          {
            in.add(ĩ.Ċ(e));
          }

          if (v == ġ && Ġ == null)
          {
            Ġ = (y.A.J)in.ƍ();
          }

          if (edgeKindMapper.ā(e) == 1)
          {
            if (firstOut == null && v == e.source())
            {
              firstOut = e;
            }
            // The first qualifying edge in the outgoing list replaces any firstIn found earlier;
            // later ones do not.
            if (v == e.target() && !firstInFromOut)
            {
              firstIn = e;
              firstInFromOut = true;
            }
          }
          else if (edgeKindMapper.ā(e) == 2)
          {
            if (firstOut == null && v == e.target())
            {
              firstOut = ĩ.Ċ(e);
            }
            if (v == e.source() && !firstInFromOut)
            {
              firstIn = ĩ.Ċ(e);
              firstInFromOut = true;
            }
          }
        }
      }

      // Unlike firstOut, the first incoming edge is stored through ĩ.Ċ.
      edgeKinds.Ă(v, firstIn != null ? ĩ.Ċ(firstIn) : null);
      edgeKinds.ā(v, firstOut);

      Ĥ.setOrder(in);
      v.sortOutEdges(Ĥ);
    }

    ī.ā(iningEdges);
    ī.ā(outingEdges);
  }

  protected void classifyEdges()
  {
    // The loop iterates over a copy of the edge list.
    for (X it = new y.A.A_2(ī.ą()).ƕ(); it.ă(); it.Ă())
    {
      y.A.J e = it.ċ();
      y.A.J r = ĩ.Ć(e);

      // the mirrored edge gets the opposite kind
      switch (edgeKinds.ă(e))
      {
        default:
          break;
        case 1:
          edgeKinds.ā(r, 2);
          break;
        case 2:
          edgeKinds.ā(r, 1);
          break;
        case 0:
          edgeKinds.ā(r, 0);
          break;
      }
    }
  }

  private void splitLongEdges(
      y.A.K iningEdges, y.A.K outingEdges, W sortedNodes, int[] rank)
  {
    int ns = ī.Ć();
    boolean[] isTargetVertex = new boolean[ns];
    boolean[] isSourceVertex = new boolean[ns];

    for (int i = 0; i < ns; ++i)
    {
      // Every node starts as both source and sink; with the sweep disabled, no flag is cleared.
      isTargetVertex[i] = isSourceVertex[i] = true;
    }

    // clear the flags of nodes at the ends of edges, oriented by rank
    if (sweepEnabled)
    {
      for (X eit = ī.ą(); eit.ă(); eit.Ă())
      {
        y.A.J pe = eit.ċ();
        int u = pe.source().index();
        int v = pe.target().index();

        // Equal ranks take the else branch, so the target end is treated as the lower one.
        if (rank[u] < rank[v])
        {
          isSourceVertex[u] = false;
          isTargetVertex[v] = false;
        }
        else
        {
          isSourceVertex[v] = false;
          isTargetVertex[u] = false;
        }
      }
    }

    y.A.F nc = sortedNodes.Ƙ();

    // sortedNodes is non-empty here because empty graphs return early.
    V u = nc.ĉ();
    for (nc.Ă(); nc.ă(); nc.Ă())
    {
      V v = u;
      u = nc.ĉ();

      // For consecutive nodes v, u in sorted order, an edge v to u is added only if u has no
      // recorded predecessor and v still counts as a source or u as a sink. With order a, b, where
      // a has no edge to a higher rank, a gets an edge to b.
      if (iningEdges.Ą(u) == null && (isSourceVertex[v.index()] || isTargetVertex[u.index()]))
      {
        // connect consecutive nodes by an auxiliary edge
        y.A.J e = ī.ā(v, u);

        ĩ.Ĕ(e);

        iningEdges.ā(u, e);

        outingEdges.ā(v, e);

        edgeKinds.ā(e, 1);
        createdEdges.add(e);
      }
    }
  }

  /**
   * Verifies that every node without incoming edges has rank <code>1</code> and every node
   * without outgoing edges has a rank equal to the node count. Graphs with a single node are
   * not checked.
   *
   * @param rank the assigned layers
   * @throws RuntimeException if a node is an invalid source or sink
   */
  public void Ă(final int[] rank)
  {
    // Ranks run from 1 to the node count; with 4 nodes every sink must have rank 4.
    int lastLayer = ī.Ć();
    y.A.F nc = ī.Ď();
    if (nc.Ć() == 1)
    {
      return;
    }
    for (; nc.ă(); nc.Ă())
    {
      V u = nc.ĉ();
      if (rank[u.index()] != 1 && u.inDegree() == 0)
      {
        throw new RuntimeException("Node " + u + " is an invalid source!");
      }
      if (rank[u.index()] != lastLayer && u.outDegree() == 0)
      {
        throw new RuntimeException("Node " + u + " is an invalid sink!");
      }
    }
  }

  private void collectReversedEdges(int[] ranks)
  {
    reversedEdges = new y.A.A_2();
    for (X it = ī.ą(); it.ă(); it.Ă())
    {
      y.A.J edge = it.ċ();
      if (edgeKinds.ă(edge) == 0)
      {
        reversedEdges.add(edge);

        // kind follows the direction of the ranks
        if (ranks[edge.source().index()] < ranks[edge.target().index()])
        {
          edgeKinds.ā(edge, 1);
        }
        else
        {
          edgeKinds.ā(edge, 2);
        }
      }
    }
  }
}
