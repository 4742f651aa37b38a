/*
 * Places a proxy that is linked to the rest of the graph through one chosen boundary edge.
 * `collectNodes` uses that edge to record which end is a member (`sourceNode`) and which is
 * outside (`targetNode`). The stage uses `radius` as its minimum distance and no order. After the
 * stage has run, it stores `anchor`, derived from the member end's center. `placeProxy` later
 * rotates the group by the angle between `anchor` and the direction to the outside node.
 */
package y.G.I.B;

import java.util.Comparator;
import java.util.HashSet;

import y.G.mA;

class ProxyBendLayout extends ProxyNodeLayout
{
  private y.A.V sourceNode;
  private y.A.V targetNode;
  private final double radius;
  private y.I.H anchor;

  ProxyBendLayout(y.A.W graph, mA context, y.G.I.E config) {
    super(graph, context);
    // The radius is the larger of the two values computed by `f`.
    radius = Math.max(f.ā(config), f.ā(config, context, graph, true));
    // The layout is mirrored only for cycle style 9.
    mirrored = config.getCycleStyle() == 9;
  }


  i createStage() {
    L stage = new BendAdapter();

    stage.setMinDistance(radius);
    stage.setOrder((Comparator)null);
    return stage;
  }


  protected HashSet collectNodes() {
    HashSet nodes = super.collectNodes();
    if (proxyEdges != null) {
      // A single proxy edge, taken through `Ɣ`, decides the two ends; any others are ignored here.
      y.A.J edge = proxyEdges.Ɣ();
      if (nodes.contains(edge.source())) {
        sourceNode = edge.source();
        targetNode = edge.target();
      } else {
        sourceNode = edge.target();
        targetNode = edge.source();
      }
    }
    return nodes;
  }


  protected void placeProxy(y.E.a layout, y.I.O offset) {
    // `anchor` stays null when there are no proxy edges, and then the proxy is not rotated.
    if (anchor == null) {
      return;
    }
    y.I.O sourceCenter = context.đ(sourceNode);
    // The fake anchor is the source center minus `anchor`; for example, center (10,5) and anchor
    // (2,1) give (8,4).
    y.I.O fakeAnchor = new y.I.O(sourceCenter
        .ā() - anchor.ā(), sourceCenter
        .Ă() - anchor.Ă());
    y.I.H direction = f.ā(context.đ(targetNode), fakeAnchor);

    double angle = y.I.H.Ą(anchor, direction);
    E manager = new E();
    manager.setAngle(angle);
    manager.setCenter(offset);
    manager.ā(this);
  }


  private class BendAdapter extends L {
    BendAdapter() {}


    void ā(ProxyNodeLayout layout, mA graphDP, mA proxyDP) {
      super.ā(layout, graphDP, proxyDP);
      if (proxyEdges != null) {
        anchor = f.ā(graphDP.đ(sourceNode));
      }
    }
  }
}
