/*
 * Lays out a proxied subgraph with one node treated as root. The stage takes the root chosen by
 * the outer class and registers a predicate that accepts only that node. It then grows every node
 * to a square and runs the `y.G.O.l` layouter with edges ordered by index. Afterwards it puts back
 * each node's saved size, keeping the center the layouter gave it, and removes the predicate and
 * the size map.
 */
package y.G.I.B;

import java.util.Comparator;

import y.G.mA;

class CircularProxyLayout extends V {
  /**
   * A square of side s has diagonal s·√2, so a 20×10 node is enlarged to about 28.28×28.28.
   */
  private static final double SQRT_2 = Math.sqrt(2.0D);

  CircularProxyLayout(y.A.W graph, mA context, double proxyRatio, double ringFactor, boolean mirrored) {
    super(graph, context, proxyRatio, ringFactor, mirrored);
  }


  /**
   * `ProxyNodeLayout.build` runs this stage through `createStage().ā(this)`.
   */
  i createStage() {
    return new CircularStage();
  }

  class CircularStage
      extends i {
    protected void ā(mA layoutDP) {
      final y.A.V root = CircularProxyLayout.this.ā(layoutDP, this);

      // The predicate stays registered under key `ฒ` only while the layouter runs; it is removed
      // at the end of this method.
      layoutDP.ā(y.G.O.l.ฒ, new y.E.D_2() {
            public boolean Ă(Object arg0) {
              return arg0.equals(root);
            }
          });
      y.A.K nodeSizes = layoutDP.ē();
      // Sizes must be saved before enlarging, so they can be restored after the layouter has moved
      // the nodes.
      savePositions(layoutDP, nodeSizes);

      y.G.O.l layouter = new y.G.O.l();
      layouter.ŕ(Ě);
      layouter.ŗ(ę);

      // Edges are ordered by ascending index.
      layouter.ĉ(new Comparator() {
            public int compare(Object o1, Object o2) {
              return y.E.Z.ā(((y.A.J)o1).index(), ((y.A.J)o2).index());
            }
          });

      layouter.Ă(layoutDP);

      // After the layouter has run, each node is shrunk back to its saved size around the center
      // the layouter chose.
      restorePositions(layoutDP, nodeSizes);
      layoutDP.ā(nodeSizes);
      layoutDP.ą(y.G.O.l.ฒ);
    }


    // Saves each node size and enlarges the node to its circumscribing square.
    private void savePositions(mA layoutDP, y.A.K nodeSizes) {
      y.A.F nit = layoutDP.Ď();
      while (nit.ă()) {
        y.A.V graphNode = nit.ĉ();
        nodeSizes.ā(graphNode, layoutDP.ĕ(graphNode));

        // The center is read before resizing and set again afterwards, so the enlarged node keeps
        // the same center.
        y.I.O graphNodeCenter = layoutDP.đ(graphNode);
        double diameter = Math.max(layoutDP.Ē(graphNode), layoutDP
            .ę(graphNode)) * CircularProxyLayout.SQRT_2;
        layoutDP.ā(graphNode, diameter, diameter);
        layoutDP.Ă(graphNode, graphNodeCenter);

        nit.Ă();
      }
    }


    private void restorePositions(mA layoutDP, y.A.K nodeSizes) {
      y.A.F nit = layoutDP.Ď();
      while (nit.ă()) {
        y.A.V graphNode = nit.ĉ();

        // Nodes that have no saved size are left unchanged.
        if (nodeSizes.Ą(graphNode) != null) {
          y.I.O graphNodeCenter = layoutDP.đ(graphNode);
          layoutDP.ā(graphNode, (y.I.K)nodeSizes.Ą(graphNode));
          layoutDP.Ă(graphNode, graphNodeCenter);
        }
        nit.Ă();
      }
    }
  }
}
