/*
 * Applies one change to the node positions, edge end offsets and bends of a graph, using
 * parameters set before Ĵ runs. Ĵ first finds the moving nodes and their bounding box, whose
 * center is the fixed point for mirroring, rotation and scaling. It then moves each node and
 * finally updates every edge: each moving end's offset goes through relative, and the bends go
 * through map only when both ends move. The static Ą stands apart and only measures which rotation
 * fits a given size.
 */
package y.G.P;

import y.A.J;
import y.A.L;
import y.A.V;
import y.G.T_2;
import y.G.kA;
import y.G.mA;
import y.I.O;

/**
 * Transforms the geometry of a graph as a whole. The operation ({@link #Ŕ(int)}) is one of 0
 * (mirror on the x axis), 1 (mirror on the y axis), 2 (rotate by the rotation angle in degrees
 * about the center of the bounds), 3 (scale by the scale factor about the center of the bounds,
 * node sizes too if asked) and 4 (translate by the given offsets). With {@link #setSelectionOnly(boolean)} only
 * the selected nodes (data under {@link y.G.y_2#ă}) and the bends of edges between them take
 * part. All stages are turned off, so only the transformation runs.
 */
public class B_2 extends kA {
  /**
   * The defaults, operation 3 and factor 1, make an unconfigured transformer a scale by 1.
   */
  private byte operation = 3;
  private double rotationAngle;
  private double scaleFactor = 1.0;
  private boolean nodeSizeScaling;
  private double translateX;
  private double translateY;
  private boolean selectionOnly;

  /** Creates a transformer that scales by 1. */
  public B_2() {
    Ȋ();
  }

  /** Sets the operation, one of 0 to 4. */
  public void Ŕ(int operation) {
    if (operation < 0 || operation > 4) {
      throw new IllegalArgumentException("Invalid operation: " + operation);
    }
    this.operation = (byte) operation;
  }

  /** Returns the operation. */
  public byte getOperation() {
    return operation;
  }

  /** Sets the rotation angle in degrees. */
  public void setRotationAngle(double angle) {
    this.rotationAngle = angle;
  }

  /** Returns the rotation angle in degrees. */
  public double getRotationAngle() {
    return rotationAngle;
  }

  /** Sets the scale factor, which must be positive. */
  public void ơ(double factor) {
    if (factor <= 0.0) {
      throw new IllegalArgumentException("Scaling factor should be greater than zero: " + factor);
    }
    this.scaleFactor = factor;
  }

  /** Returns the scale factor. */
  public double getScaleFactor() {
    return scaleFactor;
  }

  /** Sets whether scaling also scales the node sizes. */
  public void setNodeSizeScaling(boolean enabled) {
    this.nodeSizeScaling = enabled;
  }

  /** Returns whether scaling also scales the node sizes. */
  public boolean isNodeSizeScaling() {
    return nodeSizeScaling;
  }

  /** Sets the horizontal offset of a translation. */
  public void setTranslateX(double dx) {
    this.translateX = dx;
  }

  /** Returns the horizontal offset of a translation. */
  public double getTranslateX() {
    return translateX;
  }

  /** Sets the vertical offset of a translation. */
  public void setTranslateY(double dy) {
    this.translateY = dy;
  }

  /** Returns the vertical offset of a translation. */
  public double getTranslateY() {
    return translateY;
  }

  /** Sets whether only the selected nodes are transformed. */
  public void setSelectionOnly(boolean selectionOnly) {
    this.selectionOnly = selectionOnly;
  }

  public boolean ĵ(mA graph) {
    return true;
  }

  public void Ĵ(mA graph) {
    // Null means there is no filter, so every node counts as moving.
    final L selected = selectionOnly ? graph.Ă(y.G.y_2.ă) : null;
    final V[] nodes = graph.ğ();
    final boolean[] moving = new boolean[nodes.length];
    int count = 0;
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    for (int i = 0; i < nodes.length; i++) {
      moving[i] = selected == null || selected.Ă(nodes[i]);
      if (moving[i]) {
        count++;
        // The bounds grow by each moving node's box, from Ė and ď to Ė plus Ē and ď plus ę.
        minX = Math.min(minX, graph.Ė(nodes[i]));
        minY = Math.min(minY, graph.ď(nodes[i]));
        maxX = Math.max(maxX, graph.Ė(nodes[i]) + graph.Ē(nodes[i]));
        maxY = Math.max(maxY, graph.ď(nodes[i]) + graph.ę(nodes[i]));
      }
    }
    // an empty layout is left as it is
    if (count == 0 || maxX - minX <= 0.0 || maxY - minY <= 0.0) {
      return;
    }
    final double cx = (minX + maxX) * 0.5;
    final double cy = (minY + maxY) * 0.5;
    final java.util.Map index = new java.util.HashMap();
    for (int i = 0; i < nodes.length; i++) {
      // Every node is recorded, moving or not, before the skip, because the edge loop looks up and
      // unboxes the flag for both ends of each edge.
      index.put(nodes[i], Boolean.valueOf(moving[i]));
      if (!moving[i]) {
        continue;
      }
      final V v = nodes[i];
      if (operation == 4) {
        // Translation moves by the offsets directly and never uses the center.
        graph.ă(v, translateX, translateY);
        continue;
      }
      final double[] c = map(graph.Ĕ(v), graph.Đ(v), cx, cy);
      // The size is set before Ą places the node at the mapped point. Scaling by 2 about (100,
      // 100) sends the point (110, 100) to (120, 100).
      if (operation == 3 && nodeSizeScaling) {
        graph.ā(v, graph.Ē(v) * scaleFactor, graph.ę(v) * scaleFactor);
      }
      graph.Ą(v, c[0], c[1]);
    }
    for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
      final J e = it.ċ();
      final boolean sourceMoves = ((Boolean) index.get(e.source())).booleanValue();
      final boolean targetMoves = ((Boolean) index.get(e.target())).booleanValue();
      if (sourceMoves) {
        // Each end offset follows its own node, so a moving source has its offset mapped even when
        // the target stays.
        graph.ā(e, relative(graph.ď(e)));
      }
      if (targetMoves) {
        graph.ă(e, relative(graph.Ė(e)));
      }
      // An edge between a moving node and a fixed node keeps its bends.
      if (!sourceMoves || !targetMoves) {
        continue;
      }
      final T_2 path = graph.Ē(e);
      for (int k = 0; k < path.pointCount(); k++) {
        final O p = path.getPoint(k);
        if (operation == 4) {
          path.setPoint(k, p.ā + translateX, p.Ą + translateY);
        } else {
          final double[] q = map(p.ā, p.Ą, cx, cy);
          path.setPoint(k, q[0], q[1]);
        }
      }
    }
  }

  /** Maps an absolute point for the operations 0 to 3. */
  private double[] map(double x, double y, double cx, double cy) {
    switch (operation) {
      case 0:
        // Mirroring reflects about the center line: with cy 50, y 55 becomes 45.
        return new double[] {x, 2.0 * cy - y};
      case 1:
        return new double[] {2.0 * cx - x, y};
      case 2: {
        final double a = Math.toRadians(rotationAngle);
        final double cos = Math.cos(a);
        final double sin = Math.sin(a);
        final double dx = x - cx;
        final double dy = y - cy;
        // Rotation about the center: 90 degrees sends (cx + 10, cy) to (cx, cy + 10).
        return new double[] {cx + dx * cos - dy * sin, cy + dx * sin + dy * cos};
      }
      case 3:
        return new double[] {cx + (x - cx) * scaleFactor, cy + (y - cy) * scaleFactor};
      default:
        return new double[] {x, y};
    }
  }

  /** Maps an end point given relative to its node center. */
  private O relative(O p) {
    switch (operation) {
      case 0:
        // Offsets are relative to the node, so mirroring only flips a sign: (5, 3) becomes (5,
        // -3).
        return new O(p.ā, -p.Ą);
      case 1:
        return new O(-p.ā, p.Ą);
      case 3:
        // Without size scaling the node keeps its size, so the offset is kept. With factor 2 and
        // size scaling on, (5, 3) becomes (10, 6).
        return nodeSizeScaling ? new O(p.ā * scaleFactor, p.Ą * scaleFactor) : p;
      default:
        // rotation and translation keep the offsets from the node centers
        return p;
    }
  }

  /**
   * Returns the angle in degrees, a multiple of 10, by which the graph must be rotated so that the
   * width and height of its node boxes come nearest the proportions of the given size; 0 for
   * graphs with fewer than two nodes.
   */
  public static double Ą(mA graph, double width, double height) {
    final V[] nodes = graph.ğ();
    if (nodes.length < 2) {
      return 0.0;
    }
    // Four corners per node, so the bounds of the rotated boxes can be read from the rotated
    // corners.
    final double[] xs = new double[nodes.length * 4];
    final double[] ys = new double[nodes.length * 4];
    for (int i = 0; i < nodes.length; i++) {
      final double x = graph.Ė(nodes[i]);
      final double y = graph.ď(nodes[i]);
      final double w = graph.Ē(nodes[i]);
      final double h = graph.ę(nodes[i]);
      xs[4 * i] = x;
      ys[4 * i] = y;
      xs[4 * i + 1] = x + w;
      ys[4 * i + 1] = y;
      xs[4 * i + 2] = x;
      ys[4 * i + 2] = y + h;
      xs[4 * i + 3] = x + w;
      ys[4 * i + 3] = y + h;
    }
    double best = Double.MAX_VALUE;
    double bestAngle = 0.0;
    // There are 36 trial angles, from 0 to 350 in steps of 10. Rotating about the origin shifts
    // the bounds but does not change their width or height.
    for (double angle = 0.0; angle < 360.0; angle += 10.0) {
      final double a = Math.toRadians(angle);
      final double cos = Math.cos(a);
      final double sin = Math.sin(a);
      double minX = Double.MAX_VALUE;
      double minY = Double.MAX_VALUE;
      double maxX = -Double.MAX_VALUE;
      double maxY = -Double.MAX_VALUE;
      for (int k = 0; k < xs.length; k++) {
        final double rx = xs[k] * cos - ys[k] * sin;
        final double ry = xs[k] * sin + ys[k] * cos;
        minX = Math.min(minX, rx);
        maxX = Math.max(maxX, rx);
        minY = Math.min(minY, ry);
        maxY = Math.max(maxY, ry);
      }
      // cross-multiplied difference of the proportions, 0 when they match
      final double misfit = Math.abs((maxX - minX) * height - width * (maxY - minY));
      if (misfit < best) {
        best = misfit;
        bestAngle = angle;
      }
    }
    return bestAngle;
  }
}
