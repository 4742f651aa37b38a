/*
 * Base for replacing a subgraph by a single proxy node during layout. `build` creates the proxy,
 * copies a shared path id to it, and reconnects edges that leave the subgraph to the proxy. It
 * then runs the stage, sizes the proxy to `computeBounds`, and stores members relative to the
 * proxy's center. `finish` must follow: it reattaches those edges to their member ends, and moves
 * members back around the proxy's final center. It then removes the proxy and lets subclasses
 * place it via `placeProxy`.
 */
package y.G.I.B;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import y.G.O_2;
import y.G.ZA;
import y.G.mA;
import y.G.y_2;

abstract class ProxyNodeLayout
{
  protected final y.A.W graph;
  /**
   * Created in `build` and removed from `context` in `finish`.
   */
  protected y.A.V proxyNode;
  /**
   * Stays null until `collectNodes` finds an edge with only one end in the subgraph; subclasses
   * test for null.
   */
  protected y.A.A_2 proxyEdges;
  /**
   * Maps each proxy edge to the member end it was detached from, for `restoreEdges`.
   */
  y.A.M edgeReplacements;
  protected final mA context;
  private final y.A.O nodeAttr;
  private final y.A.K edgeMapper;
  private final y.A.L sourceData;
  private final y.A.L sourceLabels;
  private final y.A.L targetLabels;
  private final y.E.P pathHandler;
  protected final List proxies;
  boolean pendingEdges;
  protected boolean mirrored;
  /**
   * Returned by `getLabel` when no label exists; `ProxyGroupLayout` skips entries carrying it.
   */
  static final Object NO_VALUE = new Object();

  protected ProxyNodeLayout(y.A.W graph, mA context) {
    this.graph = graph;
    proxies = new ArrayList();
    this.context = context;

    // Any of these lookups may yield null, and the code that uses them checks for that first.
    sourceData = context.Ă(y.G.S.D_2.Ă);
    edgeMapper = (y.A.K)context.Ă(e.ą);
    nodeAttr = (y.A.O)context.Ă(e.Ĉ);
    pathHandler = (y.E.P)context.Ă(y_2.Ą);
    sourceLabels = context.Ă(O_2.ㄐ);
    targetLabels = context.Ă(O_2.ㄓ);
  }


  Object getLabel(y.A.J edge, boolean source) {
    y.A.L labelData = source ? sourceLabels : targetLabels;
    if (labelData != null) {
      Object label = labelData.Ą(edge);
      if (label != null) {
        return label;
      }
    }
    return NO_VALUE;
  }


  boolean hasLabels() {
    return (sourceLabels != null || targetLabels != null);
  }


  y.A.V createProxy(y.A.V node) {
    y.A.V proxyNode = context.ć();

    // The proxy starts at 1×1; `build` later gives it the computed bounds.
    context.ā(proxyNode, 1.0D, 1.0D);
    // Source data is copied to the proxy only when a node is given and both maps exist.
    if (node != null && sourceData != null && edgeMapper != null) {
      edgeMapper.ā(proxyNode, sourceData.Ą(node));
    }
    if (nodeAttr != null) {
      nodeAttr.ā(proxyNode, true);
    }

    return proxyNode;
  }


  public void build(y.E.a layout) {
    proxyNode = createProxy(graph.Ɨ());
    if (pathHandler != null) {
      // A path id is copied only when every member that has one agrees on it.
      Object commonPathId = commonLabel(graph, pathHandler);
      if (commonPathId != null) {
        ((y.A.K)pathHandler.getOverlay()).ā(proxyNode, commonPathId);
      }
    }
    // Edges must be reconnected before the stage runs and before `finish` calls `restoreEdges`,
    // which relies on `edgeReplacements`.
    connectProxyEdges();
    createStage().ā(this);
    y.I.M bounds = computeBounds();
    context.ā(proxyNode, bounds);
    context.ā(proxyNode, bounds.ǃ());
    y.I.O center = context.đ(proxyNode);

    // Store the proxied nodes relative to the proxy center.
    y.A.F nit = graph.Ƙ();
    while (nit.ă()) {
      y.A.V proxied = nit.ĉ();

      // For example, a member at (110,60) with the proxy center at (100,50) is stored as (10,10);
      // `moveProxy` adds the center back.
      context.Ą(proxied, context.Ĕ(proxied) - center.ā(), context
          .Đ(proxied) - center
          .Ă());

      nit.Ă();
    }
    layout.ā(graph);
  }


  protected y.I.M computeBounds() {
    // Returns a square around the center of the members' bounding box. Its radius is the largest
    // center distance plus half of `f`'s size, so a distance of 30 and size 20 give radius 40, an
    // 80×80 square.
    Rectangle2D graphBounds = ZA.ā(context, graph.Ƙ());
    double centerX = graphBounds.getCenterX();
    double centerY = graphBounds.getCenterY();
    double radius = 0.0D;

    y.A.F nit = graph.Ƙ();
    while (nit.ă()) {
      y.A.V proxied = nit.ĉ();
      y.I.O q = context.đ(proxied);
      radius = Math.max(radius, y.I.O.ā(centerX, centerY, q
              .ā(), q
              .Ă()) + f.ā(context, proxied) * 0.5D);
      nit.Ă();
    }

    return new y.I.M(centerX - radius, centerY - radius, radius * 2.0D, radius * 2.0D);
  }


  protected boolean usesCenter() {
    return true;
  }


  // Returns the value shared by all nodes that have one, or null if they differ.
  private static Object commonLabel(y.A.W graph, y.A.L labelData) {
    Object result = null;
    y.A.F nit = graph.Ƙ();
    while (nit.ă()) {
      // Members without a value are ignored, and if none has one, null is returned.
      Object label = labelData.Ą(nit.ĉ());
      if (label != null) {
        if (result == null) {
          result = label;
        } else if (!result.equals(label)) {
          return null;
        }
      }

      nit.Ă();
    }

    return result;
  }


  // Reconnects the boundary edges to the proxy node, remembering the replaced end.
  public void connectProxyEdges() {
    HashSet nodes = collectNodes();

    if (proxyEdges != null) {
      edgeReplacements = y.E.g.Ă();
      y.A.X pit = proxyEdges.ƕ();
      while (pit.ă()) {
        y.A.J edges = pit.ċ();
        // A member source end is replaced by the proxy; otherwise the member is the target and the
        // target is replaced.
        if (nodes.contains(edges.source())) {
          edgeReplacements.ā(edges, edges.source());
          context.Ă(edges, proxyNode, edges.target());
        } else {
          edgeReplacements.ā(edges, edges.target());
          context.Ă(edges, edges.source(), proxyNode);
        }
        pit.Ă();
      }
    }
  }


  protected HashSet collectNodes() {
    // Edges whose other end is also a member are skipped, so each boundary edge is added once,
    // from its single member end.
    HashSet nodes = new HashSet(graph);
    y.A.F nit = graph.Ƙ();
    while (nit.ă()) {
      y.A.V graphNode = nit.ĉ();
      y.A.X eit = graphNode.edges();
      while (eit.ă()) {
        y.A.J edges = eit.ċ();
        if (!nodes.contains(edges.opposite(graphNode))) {
          if (proxyEdges == null) {
            proxyEdges = new y.A.A_2();
          }
          proxyEdges.add(edges);
        }
        eit.Ă();
      }
      nit.Ă();
    }
    return nodes;
  }


  protected void placeProxy(y.E.a layout, y.I.O offset) {}


  abstract i createStage();


  public void restoreEdges() {
    if (proxyEdges != null) {
      y.A.X pit = proxyEdges.ƕ();
      while (pit.ă()) {
        y.A.J edges = pit.ċ();
        y.A.V proxiedNode = (y.A.V)edgeReplacements.Ą(edges);
        // An edge attached to neither end of the proxy means the replacement state is
        // inconsistent, so an exception is raised.
        if (edges.source() == proxyNode) {
          context.Ă(edges, proxiedNode, edges
              .target());
        } else if (edges.target() == proxyNode) {
          context.Ă(edges, edges
              .source(), proxiedNode);
        } else {
          throw new IllegalStateException("Neither source nor target are equal to the proxy node");
        }
        pit.Ă();
      }
    }
  }


  public void finish(y.E.a layout) {
    // `layout.ā(graph, true)` runs before the edges are restored and the proxy is removed.
    layout.ā(graph, true);
    restoreEdges();
    // The center is read before the proxy is removed, and it is used both to move the members back
    // and for `placeProxy`.
    y.I.O center = context.đ(proxyNode);
    moveProxy(center);
    context.ă(proxyNode);
    placeProxy(layout, center);
  }


  private void moveProxy(y.I.O center) {
    y.A.F nit = graph.Ƙ();
    while (nit.ă()) {
      y.A.V proxied = nit.ĉ();
      context.Ą(proxied, center.ā + context.Ĕ(proxied), center.Ą + context
          .Đ(proxied));

      nit.Ă();
    }
  }


  public void begin(y.E.a layout) {}


  public void prepare(y.E.a layout) {}


  public void end(y.E.a layout) {}
}
