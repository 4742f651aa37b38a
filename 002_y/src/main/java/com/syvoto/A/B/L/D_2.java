/*
 * Extends the resize mode WA. On press (ē) it records the width and height of each node and then
 * lets the superclass resize. On release (Ă) it scales the source and target port offsets of the
 * edges at every node whose size changed, by the ratio of new to old size. Cancel (ā) discards the
 * record without touching ports. startSizes is the only state shared between press and release,
 * and it is cleared at the end of each gesture.
 */
package com.syvoto.A.B.L;

import java.util.HashMap;
import java.util.Map;

import y.I.O;
import y.J.WA;
import y.J.gA;
import y.J.y_2;

/**
 * A node resize mode that can move the ports of the edges at a resized node along with its
 * sides: a port keeps its place relative to the size of the node.
 */
public class D_2 extends WA {
  /**
   * It defaults to true and is read only on release, so changing it during a drag still takes
   * effect.
   */
  private boolean adjustPorts = true;
  /** The sizes of the selected nodes when the resize started, as width and height. */
  private final Map<y.A.V, double[]> startSizes = new HashMap<y.A.V, double[]>();

  /**
   * Sets whether the ports of the edges at a resized node are moved with its sides.
   */
  public void setAdjustPorts(final boolean adjust) {
    adjustPorts = adjust;
  }

  /** Press: remembers the sizes of the selected nodes, then starts the resize. */
  public void ē(final double x, final double y) {
    // Cleared first so that sizes left over from an earlier gesture are never used.
    startSizes.clear();
    final gA graph = ē();
    if (graph != null) {
      // Sizes are recorded for each node graph.ř() yields, before super.ē runs, so they are the
      // sizes from before the resize.
      for (y.A.F c = graph.ř(); c.ă(); c.Ă()) {
        final y.J.LA r = graph.Ģ(c.ĉ());
        startSizes.put(c.ĉ(), new double[]{r.getWidth(), r.getHeight()});
      }
    }
    super.ē(x, y);
  }

  /** Release: ends the resize, then scales the port offsets of the nodes whose size changed. */
  public void Ă(final double x, final double y) {
    final gA graph = ē();
    super.Ă(x, y);
    // Every recorded node is visited, including ones the resize did not change; adjustPorts skips
    // those.
    if (adjustPorts && graph != null) {
      for (Map.Entry<y.A.V, double[]> entry : startSizes.entrySet()) {
        adjustPorts(graph, entry.getKey(), entry.getValue()[0], entry.getValue()[1]);
      }
    }
    startSizes.clear();
  }

  /** Cancel: the sizes are restored by the resize, the ports stay. */
  public void ā() {
    startSizes.clear();
    super.ā();
  }

  private static void adjustPorts(final gA graph, final y.A.V node, final double oldWidth,
                                  final double oldHeight) {
    final y.J.LA r = graph.Ģ(node);
    // Zero or negative old sizes would divide by zero or flip signs, so such nodes are skipped, as
    // are nodes whose size is unchanged.
    if (oldWidth <= 0 || oldHeight <= 0
        || (r.getWidth() == oldWidth && r.getHeight() == oldHeight)) {
      return;
    }
    // Example: a node grown from 40x20 to 80x20 gives sx = 2 and sy = 1, so a port at offset (10,
    // 5) moves to (20, 5).
    final double sx = r.getWidth() / oldWidth;
    final double sy = r.getHeight() / oldHeight;
    for (y.A.X e = node.edges(); e.ă(); e.Ă()) {
      final y_2 er = graph.ę(e.ċ());
      // Port offsets are relative to the center of the node, so scaling them keeps the relative
      // place of the port.
      if (e.ċ().source() == node) {
        final O p = er.getSourcePoint();
        er.setSourcePoint(new O(p.x * sx, p.y * sy));
      }
      // This is tested separately from the source case, so a self-loop has both its ends scaled.
      if (e.ċ().target() == node) {
        final O p = er.getTargetPoint();
        er.setTargetPoint(new O(p.x * sx, p.y * sy));
      }
    }
  }
}
