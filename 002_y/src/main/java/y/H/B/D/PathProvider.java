package y.H.B.D;

import java.util.Iterator;

/**
 * An internal utility class that implements {@link y.H.B.A.e}
 * based on a {@link y.J.A.A_2} implementation.
 */
public class PathProvider implements y.H.B.A.e {

  private y.J.A.A_2 pathHelper;
  private y.A.E owner;
       
/**
 * Creates a new instance of PathProvider that delegates to the specified
 * {@link y.J.A.A_2} implementation, using the graph provided by
 * that helper as owner.
 * @param pathHelper the helper to delegate to.
 */
  public PathProvider(final y.J.A.A_2 pathHelper) {
    // The owner is the graph supplied by the helper itself.
    this(pathHelper, pathHelper.getRoot());
  }

/**
 * Creates a new instance of PathProvider that delegates to the specified
 * {@link y.J.A.A_2} implementation, using the specified graph as owner.
 * @param pathHelper the helper to delegate to.
 * @param owner the owner graph.
 */
  public PathProvider(final y.J.A.A_2 pathHelper, final y.A.E owner) {
    this.pathHelper = pathHelper;
    this.owner = owner;
  }

  public boolean ă(final y.H.B.A.E context, final y.A.V pathNode) {
    return pathHelper.Ĉ(pathNode);
  }

  public y.A.W Ą(final y.H.B.A.E context, final y.A.V node) {
    return new y.A.W(pathHelper.ă(node));
  }

  public y.A.V ā(final y.H.B.A.E context) {
    // The stored owner is passed to the helper, not a graph taken from the context.
    return pathHelper.ć(owner);
  }

  public y.A.V Ă(final y.H.B.A.E context, final y.A.V pathNode) {
    return pathHelper.ā(pathNode);
  }

  /**
   * Both nodes go to the helper as one list, lundle first and tail second.
   */
  public y.A.V ā(final y.H.B.A.E context, final y.A.V lundle, final y.A.V tail) {
    y.A.W nodes = new y.A.W();
    nodes.add(lundle);
    nodes.add(tail);
    return pathHelper.ā(nodes);
  }

  public y.A.A_2 ā(final y.H.B.A.E context, final y.A.E lundle) {
    // Uses a helper built for lundle, not the one this provider was created with.
    y.J.A.A_2 actualPathHelper = y.J.A.A_2.Ą(lundle);
    // The second entry is tested only when there are more than two entries; otherwise the result
    // comes from the context's graph.
    if (context.Ċ().size() > 2) {
      Iterator it = context.Ċ().iterator();
      it.next(); // skip the first element, test the second one
      if (actualPathHelper.Ă((y.A.V) it.next())) {
        return new y.A.A_2(lundle.ą());
      }
      return new y.A.A_2();
    }
    return new y.A.A_2(context.ĉ().ą());
  }

  public y.A.E ā(final y.H.B.A.E context, final y.A.V node) {
    // Nodes the helper does not accept fall back to the context's graph.
    if (pathHelper.Ă(node)) {
      return pathHelper.Ė(node);
    }
    return context.ĉ();
  }

  public y.A.V ā(final y.H.B.A.E context, final y.A.J e) {
    // Edges the helper does not handle keep their own source and target.
    if (pathHelper.Ć(e)) {
      return pathHelper.Ă(e);
    }
    return e.source();
  }

  public y.A.V Ă(final y.H.B.A.E context, final y.A.J e) {
    if (pathHelper.Ć(e)) {
      return pathHelper.ā(e);
    }
    return e.target();
  }
}
