package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

/**
 * Computes for each node a list of entries that describe the edges around the node, split at marked edges, together
 * with a direction difference and a cost value for each entry.
 */
class NodeEdgeOrderer {

  protected final static int NO_DIRECTION = -1;
  protected final static int FIRST_KIND = 0;
  protected final static int SECOND_KIND = 1;
  protected final static int THIRD_KIND = 2;
  protected final static int FOURTH_KIND = 3;

  protected Graph graph;
  protected QuasiOrthogonalShape quasiOrthogonalShape;
  protected UpwardInformation upwardInformation;


  public NodeEdgeOrderer() {
    super();
  }


  /**
   * Sets the used shape object.
   */
  public void setShape( QuasiOrthogonalShape theShape ) {
    quasiOrthogonalShape = theShape;
    // Both this method and setUpwardInformation must be called before computeNodeEdgeLists.
    graph = quasiOrthogonalShape.q();
  }


  /**
   * Sets the upward information.
   */
  public void setUpwardInformation( final UpwardInformation upwardInformation ) {
    this.upwardInformation = upwardInformation;
  }

  /**
   * Stores for each node a {@link YList} of entries in the given map. The entries are built starting at the node's
   * first edge, its last edge or, if neither is known, its first marked outgoing edge. Nodes without such a start edge
   * get an empty list.
   */
  public void computeNodeEdgeLists( INodeMap nodeEdgeListMap ) {
    for( Edge e : graph.getEdgeArray() ) {
      if( !quasiOrthogonalShape.r( e ) && quasiOrthogonalShape.q( e ) != null ) {
        quasiOrthogonalShape.g( e );
      }
    }

    for( INodeCursor nodeCursor = graph.getNodeCursor(); nodeCursor.ok(); nodeCursor.next() ) {
      Node node = nodeCursor.node();

      YList edgeOrder = new YList();
      Edge newFirstEdge = null;

      Edge firstEdge = upwardInformation.d( node );
      Edge lastEdge = upwardInformation.c( node );

      //In case we have no definite information, search for a marked edge
      if( firstEdge != null ) {
        newFirstEdge = firstEdge;
      } else if( lastEdge != null ) {
        newFirstEdge = lastEdge;
      } else if( quasiOrthogonalShape.j( node ) ) {
        boolean nodeHasUnmarkedEdge = false;

        IEdgeCursor adjacency = node.getOutEdgeCursor( null );
        while( adjacency.ok() ) {
          Edge outEdge = adjacency.edge();
          if( quasiOrthogonalShape.q( outEdge ) == null ) {
            nodeHasUnmarkedEdge = true;
          } else if( newFirstEdge == null ) {
            newFirstEdge = adjacency.edge();
          }
          adjacency.next();
        }
      }

      // Determine EdgeOrder individually for each node
      if( newFirstEdge != null ) {
        IEdgeCursor entryCursor = node.getOutEdgeCursor( null );
        seekEdge( entryCursor, newFirstEdge );
        IEdgeCursor outgoingEdgeCursor = collectEdgeRun( entryCursor ).edges();
        // The run list starts and ends with newFirstEdge, so consecutive pairs cover one full turn
        // and the last entry closes back at the start.
        Edge lastOutgoingEdge = outgoingEdgeCursor.edge();
        Edge nextOutgoingEdge;
        outgoingEdgeCursor.next();

        // newFirstEdge is the first edge in edgeOrder
        seekEdge( entryCursor, newFirstEdge );
        while( outgoingEdgeCursor.ok() ) {
          nextOutgoingEdge = lastOutgoingEdge;
          lastOutgoingEdge = outgoingEdgeCursor.edge();

          // collect all edges from the current position up to lastOutgoingEdge
          gg esaveElem = new gg();
          esaveElem.b( entryCursor.edge() );
          // Each entry starts with the edge where the previous entry ended, so neighbouring
          // entries share a boundary edge. The do-while always advances at least once, so an entry
          // holds at least two edges.
          do {
            entryCursor.cyclicNext();
            esaveElem.b( entryCursor.edge() );
          } while( entryCursor.edge() != lastOutgoingEdge );

          // determine the depth difference
          int depthDiff = computeDepthDifference( nextOutgoingEdge, lastOutgoingEdge, newFirstEdge );
          // After its edges, an entry holds the depth difference and then the cost.
          esaveElem.b( depthDiff );

          // cost value of the entry
          if( quasiOrthogonalShape.j( node ) ) {
            // A difference of -1 also counts as nonzero here, so only a difference of exactly 0
            // costs 500.
            if( depthDiff != 0 ) {
              esaveElem.b( Integer.valueOf( 0 ) );
            }
            else {
              esaveElem.b( Integer.valueOf( 500 ) );
            }
          }
          else {
            esaveElem.b( Integer.valueOf( 5000 ) );
          }

          edgeOrder.add( esaveElem );
          outgoingEdgeCursor.next();
        }
      }

      // Nodes without a start edge still get an empty list, so every node has a value in the map.
      nodeEdgeListMap.set( node, edgeOrder );
    }
  }

  /**
   * Constructs an {@link EdgeList} for a given {@link IEdgeCursor} by walking once around the cursor, starting at its
   * current edge. The result starts and ends with that edge and contains in between the first and the last edge of
   * each run of marked edges that share the same mark.
   * @param cursor The {@link IEdgeCursor} from which the result shall be computed.
   * @return The result edges.
   */
  private EdgeList collectEdgeRun( IEdgeCursor cursor ) {
    EdgeList result = new EdgeList();
    Edge firstEdge = cursor.edge();
    result.add( firstEdge );
    cursor.cyclicNext();
    Edge lastEdge = firstEdge;
    Edge keyEdge = firstEdge;
    while( cursor.edge() != firstEdge ) {
      Edge cycleEdge = cursor.edge();
      String mark = quasiOrthogonalShape.q( cycleEdge );
      if( mark != null ) {
        if( !quasiOrthogonalShape.q( keyEdge ).equals( mark ) ) {
          // Skipping lastEdge when it equals keyEdge keeps a run of a single edge from being
          // listed twice.
          if( lastEdge != keyEdge ) {
            result.add( lastEdge );
          }
          result.add( cycleEdge );
          keyEdge = cycleEdge;
        }
        lastEdge = cycleEdge;
      }
      cursor.cyclicNext();
    }
    if( lastEdge != keyEdge ) {
      result.add( lastEdge );
    }
    result.add( firstEdge );
    return result;
  }

  /**
   * Places an {@link IEdgeCursor} at a given edge.
   * @param cursor The {@link IEdgeCursor} which shall be set.
   * @param edge The edge to which the <code>cursor</code> shall be placed.
   */
  private void seekEdge( IEdgeCursor cursor, Edge edge ) {
    Edge firstEdge = cursor.edge();
    while( cursor.edge() != edge ) {
      cursor.cyclicNext();
      // Coming back to the starting edge means a full turn was made without meeting the target.
      if( cursor.edge() == firstEdge ) {
        throw new IllegalArgumentException( "edge is not in EdgeCursor" );
      }
    }
  }

  private int computeDepthDifference( Edge firstEdge, Edge secondEdge, Edge topEdge ) {
    // result starts at NO_DIRECTION and rises once per turn, so it ends one below the number of
    // turns: equal directions give -1, one turn gives 0, three turns give 2. The loop ends only
    // once repeated turning reaches startDirection.
    int result = NO_DIRECTION;

    qe startDirection = quasiOrthogonalShape.b( firstEdge );
    qe endDirection = quasiOrthogonalShape.b( secondEdge );

    //Counts the steps needed to get from endDirection to startDirection
    while( startDirection != endDirection ) {
      endDirection = endDirection.i();
      result++;
    }

    //Same direction at the top edge counts as a full turn
    if( (result == NO_DIRECTION) && (secondEdge == topEdge) ) {
      result = 3;
    }
    return result;
  }

}
