/*
 * Proxies a group between a given source and target node. The stage is `ChainAdapter` when
 * grouped, otherwise `PortAdapter`. Each adapter creates `mainEdge` from `ĩ` to `Ĩ` after its
 * first pass and installs label data before its second. `build` can assign widths to `mainEdge`
 * and the proxy's edges. `finish` removes `mainEdge` and, when edges are pending, adds one bend
 * per labelled entry. `placeProxy` rotates the group to align with the source-to-target axis.
 */
package y.G.I.B;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import y.G.ZA;
import y.G.mA;

class ProxyGroupLayout extends j
{
  /**
   * Created by `assignEdge` during the stage and removed in `finish`.
   */
  private y.A.J mainEdge;
  private final y.A.M edgeWidths;
  private final boolean grouped;
  private final boolean fitEdges;

  ProxyGroupLayout(y.A.V source, y.A.V target, y.A.W graph, mA context, y.G.I.E config, y.A.M edgeWidths, boolean grouped, boolean fitEdges) {
    super(source, target, graph, context, config);
    this.edgeWidths = edgeWidths;
    this.grouped = grouped;
    this.fitEdges = fitEdges;
  }


  i createStage() {
    // Both stage kinds receive the same comparator and minimum distance.
    double minDistance = f.ā(Ħ);
    Comparator comparator = i.Ă(this);
    if (grouped) {
      o stage = new ChainAdapter();
      stage.setOrder(comparator);
      stage.setDistance(minDistance);
      return stage;
    }
    P stage = new PortAdapter();
    stage.setOrder(comparator);
    stage.setDistance(minDistance);
    return stage;
  }


  public void build(y.E.a layout) {
    // The spacing is computed before `super.build`, which creates the proxy node and reconnects
    // the boundary edges.
    double spacing = f.ā(Ħ, context, graph, false);
    super.build(layout);
    if (edgeWidths != null) {
      double nodeSpacing = Math.max(f.ā(Ħ), spacing);
      double width = f.ā(context, proxyNode);
      // For example, a proxy width of 40 with node spacing 10 gives 60 for `mainEdge`.
      width += 2.0D * nodeSpacing;
      edgeWidths.ā(mainEdge, width);
      if (fitEdges) {
        y.A.X it = proxyNode.edges();
        while (it.ă()) {
          // Each proxy edge gets `max(nodeSpacing, width*0.33)`; with width 60 and spacing 10,
          // that is 19.8.
          edgeWidths.ā(it.ċ(), Math.max(nodeSpacing, width * 0.33D));
          it.Ă();
        }
      }
    }
  }


  public void finish(y.E.a layout) {
    super.finish(layout);
    // `mainEdge` is removed only after `super.finish` has restored the original edges.
    context.Ĉ(mainEdge);


    if (pendingEdges) {
      routeEdges(ĥ);
      routeEdges(Ĥ);
    }
  }


  private void routeEdges(List edges) {
    for (Iterator it = edges.iterator(); it.hasNext(); ) {
      h targetEntry = (h)it.next();
      // Entries with no label (`NO_VALUE`) get no bend.
      if (NO_VALUE.equals(targetEntry.getLabel()))
        continue;
      Rectangle2D targetBounds = ZA.ā(context, targetEntry
          .Ă());
      y.I.O portPoint = new y.I.O(targetBounds.getCenterX(), targetBounds
          .getCenterY());

      // The axis runs from the end node's center to the center of the target bounds, and `ā` is
      // given (w+h)/4, which is 15 for 40×20 bounds. The result is then applied to `portPoint`.
      y.I.H axis = new y.I.H(context.đ(targetEntry.getEnd()), portPoint);
      axis.ă();
      axis.ā((targetBounds.getWidth() + targetBounds.getHeight()) / 4.0D);
      portPoint = y.I.H.ā(portPoint, axis);

      y.I.H targetDir = new y.I.H(context.đ(targetEntry.getEnd()), portPoint);
      // The factor is 0.66 when grouped with more than one entry, otherwise 0.33.
      targetDir.ā((grouped && edges.size() > 1) ? 0.66D : 0.33D);
      y.I.O bendLoc = y.I.H.ā(portPoint, targetDir);

      y.A.X bendPoints = targetEntry.ă();
      while (bendPoints.ă()) {
        // Every edge yielded by the entry receives the same bend location.
        context.Ċ(bendPoints.ċ()).addPoint(bendLoc.ā(), bendLoc.Ă());

        bendPoints.Ă();
      }
    }
  }


  protected void placeProxy(y.E.a layout, y.I.O offset) {
    y.I.O sourceCenter = context.đ(ĩ);
    y.I.O targetCenter = context.đ(Ĩ);

    // The angle is measured from the x axis to the source-to-target direction.
    y.I.H axis = y.I.H.ă(f.ā(sourceCenter, targetCenter));
    y.I.H xAxis = new y.I.H(1.0D, 0.0D);
    double angle = y.I.H.Ą(xAxis, axis);

    E manager = new E();
    manager.setAngle(angle);
    manager.setCenter(offset);
    manager.ā(this);
  }


  /**
   * Removes any data registered under `key` so the new edge can be set up by the stage.
   */
  private void assignEdge(mA context, Object key) {
    mainEdge = context.ā(ĩ, Ĩ);
    if (context.Ă(key) != null) {
      context.ą(key);
    }
  }


  private void applyLabel(ProxyNodeLayout layout, mA context, Object key) {
    y.A.L labels = f.ā(layout);
    if (labels != null) {
      context.ā(key, labels);
    }
  }


  private class PortAdapter extends P {
    PortAdapter() {}


    /**
     * `assignEdge` runs after the superclass pass, and `applyLabel` runs before the second pass.
     */
    void ā(ProxyNodeLayout layout, mA graphDP, mA proxyDP) {
      super.ā(layout, graphDP, proxyDP);
      assignEdge(graphDP, P.Ė);
    }


    void ā(ProxyNodeLayout layout, mA proxyDP) {
      applyLabel(layout, proxyDP, P.Ė);
      super.ā(layout, proxyDP);
    }
  }


  private class ChainAdapter extends o {
    ChainAdapter() {}


    void ā(ProxyNodeLayout layout, mA graphDP, mA proxyDP) {
      super.ā(layout, graphDP, proxyDP);
      assignEdge(graphDP, o.Ğ);
    }


    void ā(ProxyNodeLayout layout, mA proxyDP) {
      applyLabel(layout, proxyDP, o.Ğ);
      super.ā(layout, proxyDP);
    }
  }
}
