/*
 * Places a new node at a world point from a copy of a template realizer.
 */
package y.J;

/**
 * Creates nodes in the graph of a view from a template realizer.
 */
public class q {
  /**
   * Creates a node in the graph of the view with a copy of the template realizer, centered at the
   * world point <code>(x, y)</code>, and returns it.
   */
  public y.A.V Ă(U view, LA template, double x, double y) {
    // Copied so the template stays unchanged and can be reused.
    LA realizer = template.createCopy();
    realizer.setCenter(x, y);
    return view.getGraph().Ă(realizer);
  }
}
