package y.G.I;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import y.A.V;
import y.A.W;
import y.G.mA;

/**
 * Arranges given sets of nodes of one graph into a shape: an ellipse or a rectangle, with the
 * proportions of the set's current bounds or with a given aspect ratio (1.0 gives a circle or a
 * square). The nodes keep their cyclic order around the set's center and are spread evenly along
 * the outline, which is enlarged where needed so that neighbours stay the minimal node distance
 * apart. Obtained from {@link E#ć(mA)}; {@link #Ă()} releases the graph.
 */
public class g {
  private mA graph;
  private final double spacing;

  g(mA graph, double spacing) {
    this.graph = graph;
    this.spacing = spacing;
  }

  /** Arranges the nodes on an ellipse (elliptic true) or rectangle with the given aspect ratio. */
  public void ā(W nodes, boolean elliptic, double ratio) {
    if (ratio <= 0.0) {
      throw new IllegalArgumentException("Aspect ratio must be positive: " + ratio);
    }
    arrange(nodes, elliptic, ratio);
  }

  /** Arranges the nodes on an ellipse (elliptic true) or rectangle with their current proportions. */
  public void ā(W nodes, boolean elliptic) {
    arrange(nodes, elliptic, 0.0);
  }

  /** Arranges the nodes on a rectangle with the given aspect ratio. */
  public void ā(W nodes, double ratio) {
    ā(nodes, false, ratio);
  }

  /** Arranges the nodes on a rectangle with their current proportions. */
  public void ā(W nodes) {
    arrange(nodes, false, 0.0);
  }

  /** Releases the graph; the instance can not be used afterwards. */
  public void Ă() {
    graph = null;
  }

  private void arrange(W nodes, boolean elliptic, double ratio) {
    if (graph == null) {
      throw new IllegalStateException("Shape layout already released");
    }
    final int n = nodes.size();
    if (n < 2) {
      return;
    }
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    double mx = 0.0;
    double my = 0.0;
    double extent = 0.0;
    for (y.A.F it = nodes.Ƙ(); it.ă(); it.Ă()) {
      final V v = it.ĉ();
      final double x = graph.Ĕ(v);
      final double y = graph.Đ(v);
      minX = Math.min(minX, x);
      maxX = Math.max(maxX, x);
      minY = Math.min(minY, y);
      maxY = Math.max(maxY, y);
      mx += x;
      my += y;
      extent += Math.max(graph.Ē(v), graph.ę(v)) + spacing;
    }
    mx /= n;
    my /= n;
    double w = Math.max(1.0, maxX - minX);
    double h = Math.max(1.0, maxY - minY);
    if (ratio > 0.0) {
      // same area, new proportions
      final double area = w * h;
      w = Math.sqrt(area * ratio);
      h = w / ratio;
    }
    // the outline must be long enough for all nodes side by side
    final double length = elliptic ? Math.PI * (1.5 * (w + h) - Math.sqrt(w * h)) * 0.5 : 2.0 * (w + h);
    if (length < extent) {
      final double f = extent / length;
      w *= f;
      h *= f;
    }
    final List order = new ArrayList(n);
    for (y.A.F it = nodes.Ƙ(); it.ă(); it.Ă()) {
      final V v = it.ĉ();
      order.add(new Object[] {v, Double.valueOf(Math.atan2(graph.Đ(v) - my, graph.Ĕ(v) - mx))});
    }
    Collections.sort(order, (a, b) -> Double.compare(((Double) ((Object[]) a)[1]).doubleValue(), ((Double) ((Object[]) b)[1]).doubleValue()));
    final double startAngle = ((Double) ((Object[]) order.get(0))[1]).doubleValue();
    for (int i = 0; i < n; i++) {
      final V v = (V) ((Object[]) order.get(i))[0];
      final double t = (double) i / n;
      final double x;
      final double y;
      if (elliptic) {
        final double angle = startAngle + 2.0 * Math.PI * t;
        x = mx + Math.cos(angle) * w * 0.5;
        y = my + Math.sin(angle) * h * 0.5;
      } else {
        // walk the outline clockwise from the upper left corner
        double d = t * 2.0 * (w + h);
        final double left = mx - w * 0.5;
        final double top = my - h * 0.5;
        if (d < w) {
          x = left + d;
          y = top;
        } else if ((d -= w) < h) {
          x = left + w;
          y = top + d;
        } else if ((d -= h) < w) {
          x = left + w - d;
          y = top + h;
        } else {
          d -= w;
          x = left;
          y = top + h - d;
        }
      }
      graph.Ą(v, x, y);
    }
  }
}
