/*
 * Filters graph items by visibility, with a separate setting for each item kind. accepts maps 1 to
 * visible only, 0 to invisible only and anything else to both. Items of unlisted types always
 * pass.
 */
package y.J;

/**
 * Accepts the items of a graph by their visibility, with one setting each for nodes, edges, node
 * labels and edge labels: 1 accepts only visible items, 0 only invisible ones, and any other value
 * accepts both. Bends and edge ports count as edges, node ports as nodes.
 */
public class MC implements y.E.G {
  private final gA graph;
  private final int nodes;
  private final int edges;
  private final int nodeLabels;
  private final int edgeLabels;

  public MC(final gA graph, final int nodes, final int edges, final int nodeLabels, final int edgeLabels) {
    this.graph = graph;
    this.nodes = nodes;
    this.edges = edges;
    this.nodeLabels = nodeLabels;
    this.edgeLabels = edgeLabels;
  }

  public boolean ā(final Object item) {
    if (item instanceof y.A.V) {
      return accepts(nodes, graph.Ģ((y.A.V) item).isVisible());
    }
    if (item instanceof y.A.J) {
      return accepts(edges, graph.ę((y.A.J) item).isVisible());
    }
    if (item instanceof aB) {
      return accepts(nodeLabels, ((aB) item).isVisible());
    }
    if (item instanceof SA) {
      return accepts(edgeLabels, ((SA) item).isVisible());
    }
    // Owned items follow their owner's visibility under the edge or node setting. An item with no
    // owner always passes.
    if (item instanceof QB) {
      final y_2 owner = ((QB) item).getRealizer();
      return owner == null || accepts(edges, owner.isVisible());
    }
    if (item instanceof Port) {
      final y_2 owner = ((Port) item).getOwner();
      return owner == null || accepts(edges, owner.isVisible());
    }
    if (item instanceof fA) {
      final LA owner = ((fA) item).getRealizer();
      return owner == null || accepts(nodes, owner.isVisible());
    }
    return true;
  }

  /**
   * For example, setting 1 rejects an invisible item, setting 0 accepts it, and setting -1 accepts
   * both.
   */
  private static boolean accepts(final int setting, final boolean visible) {
    if (setting == 1) {
      return visible;
    }
    if (setting == 0) {
      return !visible;
    }
    return true;
  }
}
