/*
 * Variant of the proxy layout whose bounds are the bounding rectangle of the members rather than
 * an enclosing square. It uses stage `S` with a fixed spacing. After layout, it measures how much
 * the first segments of the two proxy edges cover the members' box. It flips the group
 * horizontally or vertically when the two overlaps together exceed the box's width or height.
 */
package y.G.I.B;

import java.awt.geom.Rectangle2D;

import y.G.ZA;
import y.G.mA;

class ProxyBoundsLayout
    extends ProxyNodeLayout {
  private final double spacing;

  ProxyBoundsLayout(y.A.W graph, mA context, double spacing, boolean mirrored) {
    super(graph, context);
    this.spacing = spacing;
    this.mirrored = mirrored;
  }


  i createStage() {
    S stage = new S();

    stage.setSpacing(spacing);

    return stage;
  }


  /**
   * Overrides the square bounds of the base class with the plain member bounding box.
   */
  protected y.I.M computeBounds() {
    Rectangle2D bounds = ZA.ā(context, graph.Ƙ());

    return new y.I.M(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
  }


  protected boolean usesCenter() {
    return false;
  }


  protected void placeProxy(y.E.a layout, y.I.O offset) {
    // Without proxy edges there are no segments to test, so nothing is flipped.
    if (proxyEdges == null) {
      return;
    }
    Rectangle2D graphBounds = ZA.ā(context, graph.Ƙ());

    // The edges are taken through `Ɣ` and `Ɠ`, and only the segment at index 0 of each is
    // measured.
    y.A.J forwardEdge = proxyEdges.Ɣ();
    y.I.K forwardOverlap = overlap(context.ĕ(forwardEdge).ā(0), graphBounds);
    y.A.J backwardEdge = proxyEdges.Ɠ();
    y.I.K backwardOverlap = overlap(context.ĕ(backwardEdge).ā(0), graphBounds);

    G flipManager = new G();


    // For example, a box 100 wide with x-overlaps of 60 and 50 gives 110 > 100, which triggers the
    // non-vertical flip.
    if (forwardOverlap.ƿ() + backwardOverlap.ƿ() > graphBounds.getWidth()) {
      flipManager.setVertical(false);
      flipManager.ā(this);
    }
    // This check is independent of the first, so both flips can happen.
    if (forwardOverlap.ǀ() + backwardOverlap.ǀ() > graphBounds.getHeight()) {
      flipManager.setVertical(true);
      flipManager.ā(this);
    }
  }


  // Extent of the segment's projection that lies within the box, per axis.
  private static y.I.K overlap(y.I.I parallelLine, Rectangle2D boxBounds) {
    // The result holds the x extent first and the y extent second. For example, a segment spanning
    // x 20..150 over a box spanning 0..100 clips to 20..100, an extent of 80.
    double ml = Math.min(parallelLine.getSource().ā(), parallelLine.getTarget().ā());
    double mr = Math.max(parallelLine.getSource().ā(), parallelLine.getTarget().ā());

    double cl = Math.max(ml, boxBounds.getX());
    double cr = Math.min(mr, boxBounds.getX() + boxBounds.getWidth());

    double mb = Math.min(parallelLine.getSource().Ă(), parallelLine.getTarget().Ă());
    double mt = Math.max(parallelLine.getSource().Ă(), parallelLine.getTarget().Ă());

    double cb = Math.max(mb, boxBounds.getY());
    double ct = Math.min(mt, boxBounds.getY() + boxBounds.getHeight());

    // Disjoint ranges give a negative difference, which is clamped to 0.
    return new y.I.K(Math.max(0.0D, cr - cl), Math.max(0.0D, ct - cb));
  }
}
