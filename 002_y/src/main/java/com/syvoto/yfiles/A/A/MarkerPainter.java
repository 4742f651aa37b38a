/*
 * Chooses a painter from a static map keyed by the node's marker type and paints it in a fixed box
 * at the top-left corner of the bounds.
 */
package com.syvoto.yfiles.A.A;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import y.J.LA;
import y.J.TA.F;

/**
 * Paints activity markers like loop, multi instance or compensate.
 */
class MarkerPainter extends y_2 implements F {

  private static final double MARKER_SIZE = 20;
  private static final double MARKER_OFFSET = 0;
  /**
   * Filled once in the static block; types without an entry look up null.
   */
  private static final Map PAINTERS = new HashMap();

  static {
    PAINTERS.put(RA.ą, new G());
    // Both arrows share one class; the inverted flag flips their double-border choice.
    PAINTERS.put(RA.Ă, a.č(new ArrowIcon(false)));
    PAINTERS.put(RA.ā, a.č(new ArrowIcon(true)));
  }


  protected MarkerPainter(BpmnIcon icon) {
    super(icon);
  }

  protected Rectangle2D ā(LA node, Rectangle2D bounds) {
    // markers are always painted in the upper left corner of the bounds.
    return new Rectangle2D.Double(bounds.getX() + MARKER_OFFSET, bounds.getY() + MARKER_OFFSET, MARKER_SIZE, MARKER_SIZE);
  }

  protected T ė(LA node) {
    return painterFor(markerType(node));
  }

  protected T painterFor(RA type) {
    return lookupPainter(type);
  }

  private RA markerType(LA node) {
    return x.Ď(node);
  }

  public y.I.K ę(LA node) {
    return Ć();
  }

  public y.I.K Ę(LA node) {
    // Passes whether a marker exists to the inherited size calculation.
    return ĉ(node, hasMarker(node));
  }

  boolean hasMarker(LA node) {
    final RA type = markerType(node);
    // A type mapped to RA.ą counts as no marker even though it has a painter entry.
    return type != null && type != RA.ą;
  }

  static T lookupPainter(RA markerType) {
    return (T) PAINTERS.get(markerType);
  }
}
