package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.ArrayList;

/**
 * Node sequence in which a node only becomes a candidate once all of its
 * incoming edges with flag 1 have been released.
 */
class ne extends uc
{
  // a data provider that holds the flags of the edges of the input graph
  protected IDataProvider k;
  // for each node, how many incoming edges with flag 1 are still pending
  protected int[] l;

  @Override
  public void b(Graph graph)
  {
    super.b(graph);
    // Indexed by node index, so indices must stay below the node count seen here.
    l = new int[graph.nodeCount()];
  }

  /**
   * Sets the edge flags to direct the edges in the graph.
   * @param edgeFlags an edge flags provider labeling each edge of the graph
   */
  public void b(IDataProvider edgeFlags)
  {
    this.k = edgeFlags;
  }

  @Override
  protected void b()
  {
    super.b();
    String flag = PlanarInformation.b();
    for (int n = 0; n < i.nodeCount(); n++) {
      if (flag == null) {
        break;
      }
      // Cleared on every call so counts do not pile up when the sequence is reused.
      l[n] = 0;
    }
    IEdgeCursor ec = i.getEdgeCursor();
    while (ec.ok()) {
      Edge e = ec.edge();
      // Only flag 1 blocks a target; any other value is ignored.
      if (k.getInt(e) == 1) {
        l[e.target().index()]++;
      }
      ec.next();
      if (flag == null) {
        break;
      }
    }
  }

  @Override
  protected void b(ArrayList pending, ArrayList result)
  {
    //clear result
    result.clear();
    // All candidates that tie on the smallest count are kept; if every pending node is still
    // blocked, result stays empty.
    int minCount = Integer.MAX_VALUE;
    String flag = PlanarInformation.b();
    //for all nodes in the pending ArrayList
    for (int n = 0; n < pending.size(); n++) {
      Node v = (Node) pending.get(n);
      int currentCount = c[v.index()];
      //only nodes without pending incoming edges are candidates
      if (l[v.index()] <= 0) {
        //if it has less set minCount to that number
        //and clear result
        if (currentCount < minCount) {
          minCount = currentCount;
          result.clear();
        }
        //if it has exactly minCount place it into result
        if (currentCount == minCount) {
          result.add(v);
        }
      }
      if (flag == null) {
        break;
      }
    }
  }

  @Override
  public void b(ArrayList pending, ArrayList candidates, ArrayList current, NodeList refs)
  {
    String flag = PlanarInformation.b();
    Node node = null;
    //select node based on result size
    if (f) {
      node = b(candidates);
    } else {
      // candidates must not be empty, otherwise get(0) throws.
      node = (Node) candidates.get(0);
    }
    int i = pending.indexOf(node);
    if (i >= 0) pending.remove(i);

    refs.add(node);


    //update all remaining nodes
    current.clear();

    // Marked before the edges are scanned, so a self-loop never lowers the node's own counters.
    d[node.index()] = true;
    //releases node
    IEdgeCursor ec = node.getEdgeCursor();
    while (ec.ok()) {
      Edge e = ec.edge();
      Node other = e.opposite(node);
      int other_index = other.index();
      // Nodes already placed keep their counters.
      if (!d[other_index]) {
        //one pending incoming edge less
        if (k.getInt(e) == 1) {
          l[other_index]--;
        }
        //decrease the number of remaining edges
        c[other_index]--;
        //add to current
        current.add(other);
      }
      ec.next();
      if (flag == null) {
        break;
      }
    }
  }
}
