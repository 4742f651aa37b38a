package y.G.G.A.B;

import java.util.HashMap;
import java.util.Map;

import y.A.V;
import y.A.X;
import y.E.g;
import y.G.H.Z;

/**
 * Helper class to copy the layout graph.
 */
public class GraphCopy {
  protected A_2 data;
  protected y.A.E oldGraph;
  protected y.A.E newGraph;
  protected y.G.G.A.A.O graphInfo;
  private y.A.M oldEdgeOf;
  private y.A.M newEdgeOf;
  private Map sourceToNode;
  private y.A.K nodeToSource;
  private y.A.M edgeWeights;

  public GraphCopy(final A_2 data) {
    this.data = data;
    oldGraph = this.data.ā();
    graphInfo = this.data.Ă();
    newGraph = new y.A.E();

    // The map created by g.Ă() is keyed by old edges; the other edge maps are keyed by edges of
    // newGraph.
    oldEdgeOf = newGraph.ġ();
    newEdgeOf = g.Ă();
    sourceToNode = new HashMap();
    nodeToSource = newGraph.ē();
    edgeWeights = newGraph.ġ();
  }

  public void reset() {
    newGraph.ā(oldEdgeOf);
    oldGraph.ā(newEdgeOf);
    sourceToNode.clear();
    // sourceToNode is cleared directly, while the other maps are passed to calls on newGraph or
    // oldGraph.
    newGraph.ā(nodeToSource);
    newGraph.ā(edgeWeights);
    newGraph.Ą();
  }

  /**
   * Converts a new edge into an old edge.
   * The old edge denotes the edge in the original graph.
   * @param edge the new edge.
   * @return the old edge.
   */
  public y.A.J getOldEdge(final y.A.J edge) {
    return (y.A.J) oldEdgeOf.Ą(edge);
  }

  /**
   * Converts an old edge into a new edge.
   * The old edge denotes the edge in the original graph.
   * The new edge denotes the edge in the copy graph.
   * @param edge the old edge.
   * @return the new edge.
   */
  public y.A.J getNewEdge(final y.A.J edge) {
    return (y.A.J) newEdgeOf.Ą(edge);
  }

  /**
   * Converts a key node into the copy node.
   * @param source the key node.
   * @return the node in the graph copy.
   */
  public V getNode(final y.G.H.P source) {
    return (V) sourceToNode.get(source);
  }

  public y.G.H.P getSource(final V node) {
    return (y.G.H.P) nodeToSource.Ą(node);
  }

  public int getWeight(final y.A.J edge) {
    // An edge without a stored weight counts as weight 1.
    if (edgeWeights.Ą(edge) == null) {
      return 1;
    }
    return edgeWeights.ā(edge);
  }

  /**
   * Associates an edge of the original graph with an edge of the
   * graph copy.
   * @param oldEdge an edge from the original graph.
   * @param newEdge an edge of the graph copy.
   */
  protected void mapEdge(y.A.J oldEdge,
          y.A.J newEdge) {
    // The two maps are kept in step so getOldEdge and getNewEdge invert each other.
    oldEdgeOf.ā(newEdge, oldEdge);
    newEdgeOf.ā(oldEdge, newEdge);
  }

  /**
   * Associates a new node with a source node.
   * @param layoutElement the node in the original graph.
   * @param layoutNode the node in the graph copy.
   */
  protected void mapNode(y.G.H.P layoutElement, V layoutNode) {
    // Mapping the same source twice replaces its forward entry.
    sourceToNode.put(layoutElement, layoutNode);
    nodeToSource.ā(layoutNode, layoutElement);
  }

  /**
   * Builds the graph copy.
   */
  public void build() {
    // Clearing first keeps nodes from an earlier build out of sourceToNode.
    newGraph.Ą();
    sourceToNode.clear();
    data.Ĉ();
    y.G.H.F context = data.Ć();

    // All nodes are created in a first pass, so getNode finds the end node in the edge pass
    // regardless of iteration order.
    for (Z nc = data.Ą(); nc.ă(); ) {
      final y.G.H.P handle = nc.ĕ();
      mapNode(handle, newGraph.ć());
      nc.Ă();
    }
    for (Z nc = data.Ą(); nc.ă(); nc.Ă()) {
      final y.G.H.P handle =
              nc.ĕ();
      final V node = getNode(handle);
      for (X ec = handle.ā();
           ec.ă(); ec.Ă()) {
        final y.A.J oldEdge = ec.ċ();
        final y.A.J currentEdge = data.Ę(oldEdge);
        // The weight is read from the context using the old edge, not the edge returned by data.Ę.
        final int weight = context.đ(oldEdge);
        final V currentEndNode = getNode(data.Ē(currentEdge));
        final y.A.J newEdge =
                newGraph.ā(node, currentEndNode);
        edgeWeights.ā(newEdge, weight);
        mapEdge(oldEdge, newEdge);
      }
    }
  }
}
