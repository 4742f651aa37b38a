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
 * Computes the order of outgoing edges at each node of a quasi-orthogonal shape.
 * 
 * @see com.syvoto.yfiles.layout.orthogonal.QuasiOrthogonalShape
 * @see com.syvoto.yfiles.layout.orthogonal.UpwardInformation
 */
class QuasiOrthogonalEdgeOrder
{
  //
  // fields
  //
  protected static final int UNSET = -1;

  protected static final int NORTH = 0;
  protected static final int EAST = 1;
  protected static final int SOUTH = 2;
  protected static final int WEST = 3;

  /**
   * Holds the graph whose edge orders are to be computed.
   */
  protected Graph graph;

  /**
   * Holds the local quasi-orthogonal shape.
   */
  protected QuasiOrthogonalShape shape;

  /**
   * Holds the local upwardInformation.
   */
  protected UpwardInformation upwardInformation;

  /**
   * Creates an instance of this class.
   */
  public QuasiOrthogonalEdgeOrder()
  {
  }

  /**
   * Sets the quasi-orthogonal shape that will be visited.
   * @param shape the quasi-orthogonal shape
   */
  public void setShape(QuasiOrthogonalShape shape)
  {
    this.shape = shape;
    this.graph = shape.getGraph();
  }

  /**
   * Sets the upward information corresponding to the given shape.
   * @param upwardInformation the upward information to use
   */
  public void setUpwardInformation(UpwardInformation upwardInformation)
  {
    this.upwardInformation = upwardInformation;
  }

  /**
   * Computes and stores the edge orders in the provided edge order map.
   * @param edgeOrderMap the edge order to write
   */
  public void computeEdgeOrders(INodeMap edgeOrderMap)
  {
    //Prepare every edge that is not excluded and has a segment type.
    Edge[] edges = this.graph.getEdgeArray();
    for (int i = 0; i < edges.length; i++)
    {
      Edge e = edges[i];

      if (!this.shape.isExcluded(e))
      {
        String segmentType = shape.getSegmentType(e);
        if(segmentType != null) {
          this.shape.prepareEdge(e);
        }
      }
    }

    //Compute edge order for all nodes.
    for (INodeCursor nc = this.graph.getNodeCursor(); nc.ok(); nc.next())
    {
      Node n = nc.node();

      Edge optimumEdge = upwardInformation.getPreferredEdge(n);
      Edge alternativeEdge = this.upwardInformation.getAlternativeEdge(n);

      //If there is no preferred edge, use the alternative edge.
      if (optimumEdge == null)
      {
        optimumEdge = alternativeEdge;

        //If neither is given, choose the first outgoing edge with a segment type.
        if (optimumEdge == null)
        {
          if (shape.isQuasiOrthogonal(n))
          {
            // Only the first matching out edge is kept; later ones are skipped by the null check.
            for (IEdgeCursor ec = n.getOutEdgeCursor(null); ec.ok(); ec.next())
            {
              Edge e = ec.edge();

              if (this.shape.getSegmentType(e) != null)
              {
                if (optimumEdge == null)
                {
                  optimumEdge = ec.edge();
                }
              }
            }
          }
        }
      }

      YList orderList = new YList();

      if (optimumEdge != null)
      {
        IEdgeCursor ec = n.getOutEdgeCursor(null);
        moveCursorTo(ec, optimumEdge);

        //Collect the edges that mark the borders between the segments.
        EdgeList segmentEdges = collectSegmentEdges(ec);

        // The list always starts and ends with the edge at the cursor, so it has at least two
        // entries and its first entry only seeds prevSegmentEdge.
        IEdgeCursor el = segmentEdges.edges();
        Edge prevSegmentEdge = el.edge();
        el.next();

        // collectSegmentEdges walked the cursor a full turn; resetting it makes the per-segment
        // walk below start at optimumEdge again.
        moveCursorTo(ec, optimumEdge);

        for (; el.ok(); )
        {
          Edge currentEdge = prevSegmentEdge;
          Edge tempSegEdge = el.edge();
          prevSegmentEdge = tempSegEdge;
          EdgeWeightList weightList = new EdgeWeightList();

          // A border edge is appended to both segments it separates, since each walk starts at the
          // previous border and stops on the next one.
          weightList.addEdge(ec.edge());

          //Walk around the node up to the next segment border.
          do
          {
            // The loop stops only when the cursor reaches the next border edge; if that edge is
            // not an out edge of n, it never ends.
            ec.cyclicNext();
            weightList.addEdge(ec.edge());
          } while (ec.edge() != prevSegmentEdge);

          // The distance is counted from the flags of the segment's first border edge to the flags
          // of its last one; it is 3 when the flags match and that last edge is optimumEdge.
          int order = distanceBetween(currentEdge, prevSegmentEdge, optimumEdge);
          weightList.setRank(order);

          if (shape.isQuasiOrthogonal(n))
          {
            if (order == 0)
            {
              // In a quasi-orthogonal node the segment with order 0 gets weight 500 and every
              // other segment gets 0; nodes that are not quasi-orthogonal get 5000 for every
              // segment.
              weightList.setLimit(Integer.valueOf(500));
            }
            else
            {
              weightList.setLimit(Integer.valueOf(0));
            }
          }
          else
          {
            weightList.setLimit(Integer.valueOf(5000));
          }

          orderList.add(weightList);

          el.next();
        }
      }

      // Nodes without any usable start edge still get an entry, an empty list.
      edgeOrderMap.set(n, orderList);
    }
  }

  /**
   * Deploys the segment edges of the given cursor position into an EdgeList.
   * @param ec the edge cursor which points at an edge of a segment
   * @return an Edge list which contains edges which mark the borders between
   *     the segments.
   */
  private EdgeList collectSegmentEdges(IEdgeCursor ec)
  {
    EdgeList result = new EdgeList();
    Edge firstEdge = ec.edge();
    result.add(firstEdge);

    //First edge of the current segment.
    Edge lastEdge = firstEdge;
    //Last edge with a segment type seen so far.
    Edge currentEdge = firstEdge;

    for (ec.cyclicNext(); ec.edge() != firstEdge; ec.cyclicNext())
    {
      Edge edge = ec.edge();
      String segmentType = shape.getSegmentType(edge);

      if (segmentType == null)
      {
        continue;
      }

      // lastEdge always has a segment type here: firstEdge has one as the start edge, and only
      // typed edges are assigned later.
      if (!shape.getSegmentType(lastEdge).equals(segmentType))
      {
        // When a segment has more than one edge, its closing edge is recorded before the opening
        // edge of the next segment; a one-edge segment is recorded once.
        if (currentEdge != lastEdge)
        {
          result.add(currentEdge);
        }

        result.add(edge);
        lastEdge = edge;
      }

      currentEdge = edge;
    }

    if (currentEdge != lastEdge)
    {
      //Adding the last edge of the final segment.
      result.add(currentEdge);
    }

    //Adding the final edge of the face/node.
    result.add(firstEdge);

    return result;
  }

  /**
   * Moves the given EdgeCursor until the given edge.
   * <p>
   * The EdgeCursor's position is used as the initial position.
   * This is done by iterating over all edges starting from the current position.
   * </p>
   * @param ec the cursor to move
   * @param e the edge to move to
   */
  private void moveCursorTo(IEdgeCursor ec, Edge e)
  {
    Edge initial = ec.edge();

    do
    {
      if (ec.edge() == e)
      {
        return;
      }

      ec.cyclicNext();
    } while (ec.edge() != initial);

    // Thrown only after a full cycle back to the starting edge without meeting e.
    throw new IllegalArgumentException("edge is not in EdgeCursor");
  }

  /**
   * Counts the steps from the flags of {@code e1} to the flags of {@code offset},
   * minus one. If both flags are equal and {@code e1} is {@code e2}, 3 is returned.
   * 
   * @param offset the reference edge
   * @param e1 the first edge
   * @param e2 the other edge
   * @return distance between e1 and e2
   */
  private int distanceBetween(Edge offset, Edge e1, Edge e2)
  {
    EdgeFlags f1 = shape.getFlags(offset);
    EdgeFlags f2 = shape.getFlags(e1);
    int dist = UNSET;

    // Assumes the flags of e1 reach those of offset by repeated next(); otherwise this never ends.
    while (f1 != f2)
    {
      f2 = f2.next();
      // dist starts at UNSET (-1), so k steps give k-1: equal flags give -1, one step gives 0.
      dist++;
    }

    if ((dist == UNSET) && (e1 == e2))
    {
      dist = 3;
    }
    return dist;
  }
}
