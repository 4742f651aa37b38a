package y.G.H;

import java.util.ArrayList;
import java.util.Comparator;

import y.E.j;
import y.G.MA;
import y.G.N_2;
import y.G.xA;

/**
 * <p>Computes an order of the nodes of a graph, determines the edges that are hidden
 * with respect to that order and sorts the outgoing edges of every node accordingly.</p>
 * <p>For each node the edges to its neighbours in the order are split into 'up' and
 * 'down' edges, which are then arranged around the node by the rank of their opposite node.</p>
 */
public class L implements E {

  // working data
  protected y.A.E ī;
  protected C_2 Ĥ;
  protected A_2 ĭ;
  protected B_2 Ħ;
  protected N ħ;
  protected F ĩ;


  protected boolean Ĭ;

  /**
   * Creates a new instance of <code>L</code>.
   */
  public L() {
    Ĭ = false;
    ĭ = new A_2();
    Ħ = new B_2();
    Ĥ = new C_2();
    ħ = new N();
  }

  /**
   * Switches on/off the usage of iterations. If the usage is activated,
   * the node order is computed repeatedly and the order with
   * the fewest hidden edges is kept.
   * The maximum number of iterates can be controlled by calling
   * <code>ā(int)</code>.
   * @param useIt whether or not the algorithm shall use
   * iterations.
   * @see #setMaxIterations(int)
   */
  public void setUseIterations( boolean useIt ) {
    this.useIterations = useIt;
  }

  /**
   * Indicates whether or not the algorithm will use
   * iterations.
   * @return whether or not the algorithm will use iterations.
   * @see #setUseIterations(boolean)
   */
  public boolean isUseIterations() {
    return this.useIterations;
  }

  /**
   * Specifies the maximum number of iterates if
   * the usage of iterations is activated.
   * Default is 50.
   * @param max the maximum number of iterates.
   * @see #setUseIterations(boolean)
   */
  public void setMaxIterations( int max ) {
    this.maxIterations = max;
  }

  /**
   * Returns the maximum number of iterates if
   * the usage of iterations is activated.
   * Iterations are not activated by default.
   * @return the maximum number of iterates.
   * @see #setUseIterations(boolean)
   */
  public int getMaxIterations() {
    return this.maxIterations;
  }

  /**
   * Returns the edges that are hidden with respect to the computed node order.
   * This method must not be called before the <code>ā(F)</code> method.
   * @return the hidden edges.
   */
  public y.A.A_2 Ă() {
    if( Ĭ ) {
      return Ī;
    } else {
      throw new RuntimeException( "Invalid Execution Order: call 'createPlanarization' first!" );
    }
  }

  /**
   * Returns the first node within the ordering.
   * This method must not be called before the <code>ā(F)</code> method.
   * @return the first node within the ordering.
   */
  public y.A.V ą() {
    if( Ĭ ) {
      return ģ;
    } else {
      throw new RuntimeException( "Invalid Execution Order: call 'assignUpward' first!" );
    }
  }

  /**
   * Returns the last node within the ordering.
   * This method must not be called before the <code>ā(F)</code> method.
   * @return the last node within the ordering
   */
  public y.A.V ă() {
    if( Ĭ ) {
      return Ĩ;
    } else {
      throw new RuntimeException( "Invalid Execution Order: call 'assignUpward' first!" );
    }
  }

  /**
   * Computes the node order and the hidden edges, partitions the edges
   * into 'up' edges and 'down' edges and sorts the edges of each node.
   */
  public void ā( F context ) {
    this.ĩ = context;
    this.ī = context.getGraph();

    // A graph with no nodes or no edges skips all work: hiddenEdges is an empty list, initialized
    // is set, and firstNode, lastNode and specialEdge are left as they are, so the getters may
    // return null.
    if( ī.Ć() == 0 || ī.Ċ() == 0 ) {
      Ī = new y.A.A_2();
      Ĭ = true;
      return;
    }

    Ġ = null;
    ħ.ā( this.ī );
    ħ.ā( useIterations );

    int[] order = new int[ī.Ĝ()];


    // edges cost what the context says, anything else costs 1
    j edgeCosts = new j() {
      public int ā( Object element ) {
        if( element instanceof y.A.J ) {
          return L.this.ĩ.đ( (y.A.J) element );
        } else {
          return 1;
        }
      }
    };

    I iterator = new I( ī, edgeCosts );

    y.A.W nodes = computeNodeOrder( order, iterator );

    // The iterator is run again on the final order so that hiddenEdges and the extended up and
    // down edge lists below match the kept order rather than the last iteration.
    iterator.ā( nodes, order );
    Ī = iterator.getHiddenEdges();
    y.A.K tUpEdges = ī.ē();
    y.A.K tDownEdges = ī.ē();
    assignUpDownEdges( tUpEdges, tDownEdges, nodes );

    // The extended edge lists are copied before sortEdges runs, so changes the context makes to
    // the iterator's edges do not alter these lists while they are read.
    y.A.A_2 tUpExtendedEdges = new y.A.A_2( iterator.getFirstSide().iterator() );
    y.A.A_2 tDownExtendedEdges = new y.A.A_2( iterator.getSecondSide().iterator() );


    try {
      sortEdges( tUpExtendedEdges, tDownExtendedEdges, tUpEdges, tDownEdges, order );
      // Both maps are passed to graph.ā once the sorting is done; they are not used after this
      // point.
      ī.ā( tUpEdges );
      ī.ā( tDownEdges );

      ĩ.ē();
      // If sortEdges picked no edge at the start node, an edge of the graph is taken from
      // graph.Ġ() instead.
      if( Ġ == null ) {
        Ġ = ī.Ġ();
      }
    } catch( RuntimeException e ) {
      throw e;
    }


    ĩ.setOuterFace( ĩ.Ą( Ġ ) );

    // initialized is set only after the context has received specialEdge, so the getters throw
    // until the whole computation has finished.
    Ĭ = true;
    ċ();
  }

  /**
   * Computes the order of the nodes.
   * If iterations are used, the order with the fewest hidden edges is kept.
   * @param order receives the 1-based rank of every node, indexed by node index.
   * @param iterator determines the hidden edges for a given order.
   * @return the ordered node list.
   */
  protected y.A.W computeNodeOrder( int[] order, I iterator ) {
    y.A.W currentNodes = new y.A.W();
    y.A.W bestNodes = null;
    if( useIterations ) {
      int crossings = Integer.MAX_VALUE;
      // The loop stops early once an order with zero hidden edges is found; crossings starts at
      // Integer.MAX_VALUE so the first iteration always becomes the best. If maxIterations is 0 or
      // less, the loop never runs and bestNodes stays null, so the ranking loop below fails.
      for( int i = 0; i < maxIterations && crossings > 0; ++i ) {
        ħ.ā( currentNodes );

        int index = 1;
        for( y.A.F it = currentNodes.Ƙ(); it.ă(); it.Ă() ) {
          order[ it.ĉ().index() ] = index++;
        }

        iterator.ā( currentNodes, order );
        Ī = iterator.getHiddenEdges();
        if( crossings > Ī.size() ) {
          crossings = Ī.size();
          // keep a copy, the current list is reused in the next iteration
          bestNodes = new y.A.W();
          for( y.A.F it = currentNodes.Ƙ(); it.ă(); it.Ă() ) {
            bestNodes.ĕ( it.ĉ() );
          }
        }

        // Each hidden edge is passed to graph.ā after the iteration, so the next run of the
        // planarizer works on a graph without the edges this iteration hid.
        for( y.A.X it = Ī.ƕ(); it.ă(); it.Ă() ) {
          ī.ā( it.ċ() );
        }

      }

      // From here on currentNodes and bestNodes are the same list, so the first, last and start
      // node are taken from the kept best order.
      currentNodes = bestNodes;
    } else {
      ħ.ā( currentNodes );
      bestNodes = currentNodes;
    }

    // Ranks are rewritten from the kept order because the iterations above overwrote the order
    // array with the rank of their last run. Ranks start at 1, so with nodes a, b, c in the list
    // order[a]=1, order[b]=2, order[c]=3.
    int index = 1;
    for( y.A.F it = bestNodes.Ƙ(); it.ă(); it.Ă() ) {
      order[ it.ĉ().index() ] = index++;
    }

    // remember first and last node
    y.A.F it = currentNodes.Ƙ();
    it.ą();
    ģ = it.ĉ();
    it.ā();
    Ĩ = it.ĉ();

    // startNode is the first node in the order that has at least one edge; it stays null when
    // every node has degree 0.
    for( it = currentNodes.Ƙ(); it.ă(); it.Ă() ) {
      y.A.V v = it.ĉ();
      if( v.degree() != 0 ) {
        ġ = v;
        break;
      }
    }
    return currentNodes;
  }

  /**
   * For each node, stores the edge to its predecessor in the node list as up edge
   * and the edge to its successor as down edge.
   * @param upEdges  a map whose keys are nodes and values are edges.
   * @param downEdges a map whose keys are nodes and values are edges.
   * @param nodeList the ordered list of nodes.
   */
  protected void assignUpDownEdges( y.A.K upEdges, y.A.K downEdges, y.A.W nodeList ) {
    // Every node gets a null entry first, so a node with no edge to a list neighbour reads as null
    // in sortEdges rather than as a stale value.
    for( y.A.F it = nodeList.Ƙ(); it.ă(); it.Ă() ) {
      y.A.V v = it.ĉ();
      upEdges.ā( v, null );
      downEdges.ā( v, null );
    }

    for( y.A.F it = nodeList.Ƙ(); it.ă(); it.Ă() ) {
      y.A.V v = it.ĉ();
      y.A.P thisNodeCell = nodeList.ē( v );
      for( y.A.X it2 = v.edges(); it2.ă(); it2.Ă() ) {
        y.A.J e = it2.ċ();
        // The first node of the list has no predecessor and the last has no successor, so each
        // check is guarded by the position of v. An edge to the predecessor is taken as up edge
        // and skips the down check; with parallel edges the last one found wins.
        if( v != (y.A.V) nodeList.Ƌ() ) {
          if( e.opposite( v ) == (y.A.V) nodeList.ą( thisNodeCell ).getInfo() ) {
            upEdges.ā( v, e );
            continue;
          }
        }

        if( v != (y.A.V) nodeList.ƍ() ) {
          if( e.opposite( v ) == (y.A.V) nodeList.ă( thisNodeCell ).getInfo() ) {
            downEdges.ā( v, e );
          }
        }
      }
    }
  }

  /**
   * Groups the given edges by both end nodes, so each edge shows up in the lists of its source and
   * of its target. A list is created only for a node that has an edge, so other nodes map to null.
   */
  protected void collectEdgesByNode( y.A.A_2 extendedEdges, y.A.K nodeEdges ) {
    for( y.A.X it = extendedEdges.ƕ(); it.ă(); it.Ă() ) {
      y.A.J e = it.ċ();
      y.A.V v = e.source();
      if( nodeEdges.Ą( v ) == null ) {
        y.A.A_2 relevantEdges = new y.A.A_2();
        relevantEdges.add( e );
        nodeEdges.ā( v, relevantEdges );
      } else {
        ( (y.A.A_2) nodeEdges.Ą( v ) ).add( e );
      }

      v = e.target();
      if( nodeEdges.Ą( v ) == null ) {
        y.A.A_2 relevantEdges = new y.A.A_2();
        relevantEdges.add( e );
        nodeEdges.ā( v, relevantEdges );
      } else {
        ( (y.A.A_2) nodeEdges.Ą( v ) ).add( e );
      }
    }
  }

  /**
   * Sorts the outgoing edges of every node: first its up edge, then the sorted
   * extended up edges, then its down edge, then the sorted extended down edges.
   * @param tUpExtendedEdges the extended up edges
   * @param tDownExtendedEdges the extended down edges
   * @param tUpEdges the up edge of each node
   * @param tDownEdges the down edge of each node
   * @param order the rank of each node
   */
  protected void sortEdges( y.A.A_2 tUpExtendedEdges, y.A.A_2 tDownExtendedEdges, y.A.K tUpEdges, y.A.K tDownEdges, int[] order ) {
    y.A.K upEdges = ī.ē();
    y.A.K downEdges = ī.ē();
    collectEdgesByNode( tUpExtendedEdges, upEdges );
    collectEdgesByNode( tDownExtendedEdges, downEdges );

    // The edges are reset through the context before the sorted lists are built, so the context's
    // view of each edge is fresh before context.Ċ is called below.
    resetEdges();

    ĭ.setRanks( order );
    Ħ.setRanks( order );

    // For each node
    y.A.F it = ī.Ď();
    while( it.ă() ) {
      y.A.V v = it.ĉ();

      y.A.A_2 list = new y.A.A_2();

      y.A.A_2 upList = (y.A.A_2) upEdges.Ą( v );
      if( upList != null ) {
        ĭ.setPivot( v );
        upList.sort( ĭ );
      }
      y.A.A_2 downList = (y.A.A_2) downEdges.Ą( v );
      if( downList != null ) {
        Ħ.setPivot( v );
        downList.sort( Ħ );
      }

      // edges not leaving v are added through the context
      y.A.J specialUpEdge = (y.A.J) tUpEdges.Ą( v );
      if( specialUpEdge != null ) {
        if( specialUpEdge.source() == v ) {
          list.add( specialUpEdge );
        } else {
          // An edge whose source is not v is replaced by what context.Ċ returns for it, so that
          // the list holds an edge leaving v.
          list.add( ĩ.Ċ( specialUpEdge ) );
        }
      }

      if( upList != null ) {
        for( y.A.X it1 = upList.ƕ(); it1.ă(); it1.Ă() ) {
          y.A.J basisEdge = it1.ċ();
          y.A.V source = basisEdge.source();
          y.A.V target = v;
          if( source == target ) {
            list.add( basisEdge );
          } else {
            list.add( ĩ.Ċ( basisEdge ) );
          }
          // at the start node, the edge just added becomes specialEdge iff none is set
          if( v == ġ ) {
            if( Ġ == null ) {
              Ġ = (y.A.J) list.ƍ();
            }
          }
        }
      }

      y.A.J specialDownEdge = (y.A.J) tDownEdges.Ą( v );
      if( specialDownEdge != null ) {
        y.A.V source = specialDownEdge.source();
        y.A.V target = v;
        if( source == target ) {
          list.add( specialDownEdge );
        } else {
          list.add( ĩ.Ċ( specialDownEdge ) );
        }
        // at the start node, the edge just added becomes specialEdge iff none is set
        if( v == ġ ) {
          if( Ġ == null ) {
            Ġ = (y.A.J) list.ƍ();
          }
        }
      }

      if( downList != null ) {
        for( y.A.X it1 = downList.ƕ(); it1.ă(); it1.Ă() ) {
          y.A.J basisEdge = it1.ċ();
          y.A.V source = basisEdge.source();
          y.A.V target = v;
          if( source == target ) {
            list.add( basisEdge );
          } else {
            list.add( ĩ.Ċ( basisEdge ) );
          }
          // at the start node, the edge just added becomes specialEdge iff none is set
          if( v == ġ ) {
            if( Ġ == null ) {
              Ġ = (y.A.J) list.ƍ();
            }
          }
        }
      }

      // sort the edges of this node
      Ĥ.setOrder( list );
      // The comparator uses indexOf on the list. An out edge of v that is not in the list gets -1
      // and therefore sorts before all listed edges.
      v.sortOutEdges( Ĥ );
      it.Ă();
    }
    // The temporary per-node maps are passed to graph.ā after use.
    ī.ā( upEdges );
    ī.ā( downEdges );
  }

  /**
   * Passes every edge of the graph to the context.
   */
  protected void resetEdges() {
    // The edges are iterated over a copy of the graph's edge list, so the context can change the
    // graph's edges while the loop runs.
    for( y.A.X it = new y.A.A_2( ī.ą() ).ƕ(); it.ă(); it.Ă() ) {
      y.A.J edge = it.ċ();
      ĩ.Ć( edge );
    }

  }

  /**
   * Same as <code>computeNodeOrder</code>.
   */
  protected y.A.W ā( int[] order, I iterator ) {
    return computeNodeOrder( order, iterator );
  }

  /**
   * Same as <code>assignUpDownEdges</code>.
   */
  protected void ā( y.A.K upEdges, y.A.K downEdges, y.A.W nodeList ) {
    assignUpDownEdges( upEdges, downEdges, nodeList );
  }

  /**
   * Same as <code>collectEdgesByNode</code>.
   */
  protected void ā( y.A.A_2 extendedEdges, y.A.K nodeEdges ) {
    collectEdgesByNode( extendedEdges, nodeEdges );
  }

  /**
   * A hook that subclasses might use to postprocess
   * the results of the planarization.
   */
  public void ċ() {
  }

  /**
   * Orders edges by their position in a given list; each comparison calls indexOf twice, so its
   * cost grows with the length of the list.
   */
  public static class C_2 implements Comparator {

    y.A.A_2 order;

    public void setOrder( y.A.A_2 order ) {
      this.order = order;
    }

    /**
     * Compares two <code>y.A.J</code> based on their position in the
     * order of edges contained in this object.
     */
    public int compare( Object o1, Object o2 ) {
      y.A.J e1 = (y.A.J) o1;
      y.A.J e2 = (y.A.J) o2;
      return y.E.Z.ā( order.indexOf( e1 ), order.indexOf( e2 ) );
    }
  }

  /**
   * Comparator that sorts the edges at a pivot node by the rank of their opposite nodes.
   */
  public static class B_2 implements Comparator {

    y.A.V pivot;
    int[] ranks;

    public void setPivot( y.A.V pivot ) {
      this.pivot = pivot;
    }

    public void setRanks( int[] ranks ) {
      this.ranks = ranks;
    }

    public int compare( Object o1, Object o2 ) {
      y.A.J e1 = (y.A.J) o1;
      y.A.J e2 = (y.A.J) o2;
      // An edge counts as on the same side when both opposite nodes rank above the pivot or both
      // rank below it. Same-side edges sort ascending by rank, and edges on different sides sort
      // descending. With pivot rank 3 and opposite ranks 5 and 4, the edge to rank 4 comes first;
      // with ranks 1 and 5, the edge to rank 5 comes first. Both ranks and pivot must be set
      // before sorting.
      int pivotIndex = ranks[ pivot.index() ];
      int oppositeIndex1 = ranks[ e1.opposite( pivot ).index() ];
      int oppositeIndex2 = ranks[ e2.opposite( pivot ).index() ];

      if( oppositeIndex1 > pivotIndex && oppositeIndex2 > pivotIndex ||
          oppositeIndex1 < pivotIndex && oppositeIndex2 < pivotIndex ) {
        if( oppositeIndex1 > oppositeIndex2 ) {
          return 1;
        } else if( oppositeIndex1 < oppositeIndex2 ) {
          return -1;
        } else {
          return 0;
        }
      } else {
        if( oppositeIndex1 > oppositeIndex2 ) {
          return -1;
        } else if( oppositeIndex1 < oppositeIndex2 ) {
          return 1;
        } else {
          return 0;
        }
      }
    }
  }

  /**
   * Comparator that sorts the edges at a pivot node by the rank of their opposite nodes,
   * in the reverse direction of <code>B_2</code>.
   */
  public static class A_2 implements Comparator {

    int[] ranks;
    y.A.V pivot;

    public void setRanks( int[] ranks ) {
      this.ranks = ranks;
    }

    public void setPivot( y.A.V pivot ) {
      this.pivot = pivot;
    }

    public int compare( Object o1, Object o2 ) {
      y.A.J e1 = (y.A.J) o1;
      y.A.J e2 = (y.A.J) o2;
      // This is the mirror of B_2: same-side edges sort descending by rank, and edges on different
      // sides sort ascending.
      int pivotIndex = ranks[ pivot.index() ];
      int oppositeIndex1 = ranks[ e1.opposite( pivot ).index() ];
      int oppositeIndex2 = ranks[ e2.opposite( pivot ).index() ];

      if( oppositeIndex1 > pivotIndex && oppositeIndex2 > pivotIndex ||
          oppositeIndex1 < pivotIndex && oppositeIndex2 < pivotIndex ) {
        if( oppositeIndex1 > oppositeIndex2 ) {
          return -1;
        } else if( oppositeIndex1 < oppositeIndex2 ) {
          return 1;
        } else {
          return 0;
        }
      } else {
        if( oppositeIndex1 > oppositeIndex2 ) {
          return 1;
        } else if( oppositeIndex1 < oppositeIndex2 ) {
          return -1;
        } else {
          return 0;
        }
      }
    }
  }

  //  -------------------------------------------------------------
  //  --- Debugging functionality -------------------------------
  //  -------------------------------------------------------------
  // debugging
  protected void printVertexOrder( int[] order ) {
    y.E.R.ā( 0, "VERTEX ORDER" );
    for( y.A.F it = ī.Ď(); it.ă(); it.Ă() ) {
      y.A.V v = it.ĉ();
      y.E.R.ā( 0, "Node: " + v + " index: " + order[ v.index() ] );
    }
  }

  protected void printEdgePartition( ArrayList ary1, ArrayList ary2 ) {
    y.E.R.ā( 0, "EDGE PARTITION RESULT" );
    y.E.R.ā( 0, "SET ONE" );
    for( int i = 0; i < ary1.size(); ++i ) {
      y.E.R.ā( 0, " edge: " + ary1.get( i ) );
    }
    y.E.R.ā( 0, "SET TWO" );
    for( int i = 0; i < ary2.size(); ++i ) {
      y.E.R.ā( 0, " edge: " + ary2.get( i ) );
    }
    y.E.R.ā( 0, "HIDDEN EDGES" );
    for( y.A.X it = Ī.ƕ(); it.ă(); it.Ă() ) {
      y.E.R.ā( 0, " edge: " + it.ċ() );
    }
  }

  protected void createEdgePaths( y.A.A_2 upExtendedEdges, y.A.A_2 downExtendedEdges, int[] order ) {
    xA drawing = new xA();

    y.A.F it = ī.Ď();
    while( it.ă() ) {
      y.A.V v = it.ĉ();
      N_2 spec = new N_2();
      spec.setSize( 20.0, 20.0 );
      // Debug layout: nodes sit on a line 40 units apart by rank. Each edge gets one bend at the
      // middle of its span, with up edges drawn above and down edges below. An edge from rank 1 to
      // rank 3 has span 2 and a bend at (1*40 + 2*20 + 10, -40) = (90, -40) when it is an up edge.
      spec.setLocation( order[ v.index() ] * 40, 0.0 );
      drawing.ā( v, spec );
      it.Ă();
    }
    for( y.A.X it1 = upExtendedEdges.ƕ(); it1.ă(); it1.Ă() ) {
      MA path = new MA();
      int span = order[ it1.ċ().target().index() ] - order[ it1.ċ().source().index() ];
      path.addPoint( order[ it1.ċ().source().index() ] * 40 + span * 20 + 10, -span * 20 );
      drawing.ā( it1.ċ(), path );
    }
    for( y.A.X it1 = downExtendedEdges.ƕ(); it1.ă(); it1.Ă() ) {
      MA path = new MA();
      int span = order[ it1.ċ().target().index() ] - order[ it1.ċ().source().index() ];
      path.addPoint( order[ it1.ċ().source().index() ] * 40 + span * 20 + 10, span * 20 );
      drawing.ā( it1.ċ(), path );
    }
  }

  protected void printIncidentEdges( y.A.K upEdges, y.A.K downEdges, y.A.M inEdges, y.A.M outEdges ) {
    y.E.R.ā( 0, "INCIDENT EDGES" );
    for( y.A.F it = ī.Ď(); it.ă(); it.Ă() ) {
      y.A.V v = it.ĉ();
      y.E.R.ā( 0, " Node: " + v + " ->: " + (y.A.J) outEdges.Ą( v ) );
      y.E.R.ā( 0, " Node: " + v + " <-: " + (y.A.J) inEdges.Ą( v ) );
      y.A.A_2 extendedEdges = (y.A.A_2) upEdges.Ą( v );
      if( extendedEdges != null ) {
        for( y.A.X it1 = extendedEdges.ƕ(); it1.ă(); it1.Ă() ) {
          y.E.R.ā( 0, "  MIS1: Node: " + v + " Edge: " + it1.ċ() );
        }
      }
      extendedEdges = (y.A.A_2) downEdges.Ą( v );
      if( extendedEdges != null ) {
        for( y.A.X it1 = extendedEdges.ƕ(); it1.ă(); it1.Ă() ) {
          y.E.R.ā( 0, "  MIS2: Node: " + v + " Edge: " + it1.ċ() );
        }
      }
    }
  }

  protected y.A.J Ġ = null;
  protected y.A.V ġ = null;
  protected y.A.A_2 Ī;
  protected y.A.V ģ = null;
  protected y.A.V Ĩ = null;
  private int maxIterations = 50;
  private boolean useIterations;

}
