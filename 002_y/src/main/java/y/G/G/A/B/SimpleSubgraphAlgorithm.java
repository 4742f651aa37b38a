/*
 * Collects the edges that helper J reports as removed, takes them out of the graph, hands J's
 * crossing edges to the data, and returns the removed edges from č().
 */
package y.G.G.A.B;

import y.A.X;

/**
 * Simple implementation for handling subgraphs.
 */
public class SimpleSubgraphAlgorithm implements F {
  private y.A.A_2 result = new y.A.A_2();
  private y.A.E graph;

  public y.A.A_2 č() {
    return result;
  }

  public void ā(final A_2 data) {
    graph = data.ā();
    // The same list is reused and cleared on each call, so a list obtained earlier from č()
    // changes too.
    result.clear();
    final J helper = 
            new J(data.ā(), data.Ă());
    helper.ā();
    result.addAll(helper.getRemoved());
    X cur = result.ƕ();
    while (cur.ă()) {
      graph.ĉ(cur.ċ());
      cur.Ă();
    }
    cur = helper.getCrossing().ƕ();
    while (cur.ă()) {
      data.Đ(cur.ċ());
      cur.Ă();
    }
    helper.ă();
  }
}
