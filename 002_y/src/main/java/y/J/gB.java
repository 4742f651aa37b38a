/*
 * Binds a graph node to its realizer, each pointing to the other.
 */
package y.J;

/**
 * A node of a {@link gA}; it carries the realizer that holds its geometry and look.
 */
class gB extends y.A.V {
  LA ī;

  gB(gA graph, LA realizer) {
    super(graph);
    this.ī = realizer;
    realizer.setNode(this);
  }
}
