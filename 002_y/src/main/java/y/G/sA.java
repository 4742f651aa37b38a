/*
 * Works on edge label descriptors (A_2) during routing. ă and Ą form a pair: ă rewrites each
 * ambiguous, unfrozen descriptor in place and keeps a copy of its old values in an identity map. Ą
 * writes those values back and empties the map, so it must follow ă on the same instance. The two
 * ā methods turn a label's box around its center, either to the descriptor's angle or by 180
 * degrees when the text would read upside down.
 */
package y.G;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helps edge routers with the orientation of edge labels: it turns the label boxes according to
 * the angle of their preferred placement ({@link A_2}) and the direction of the edge segment they
 * are placed at, and it replaces ambiguous placements (for example "either side of the edge") by
 * unambiguous ones for the time of the layout.
 */
public class sA {
  /**
   * The original values of the descriptors that were replaced, by descriptor.
   */
  private final Map replaced = new IdentityHashMap();

  public sA() {
  }

  /**
   * Turns the box of the label so that it has the angle its preferred placement asks for at an
   * edge segment that points in the given direction (ā down, ă up, Ą left, Ă right). The center
   * of the box stays.
   */
  public void ā(y.A.E graph, S_2 label, YA segmentDirection) {
    final A_2 descriptor = label.getDescriptor();
    if (descriptor == null) {
      return;
    }
    double angle = descriptor.getAngle();
    if (descriptor.isAngleRelativeToEdgeFlow() && segmentDirection != null) {
      angle += directionAngle(segmentDirection);
    }
    final y.I.N box = label.getBox();
    // The center is read before Đ and set back with Ĉ afterwards, which keeps the box in place.
    final y.I.O center = box.ǒ();
    box.Đ(angle);
    box.Ĉ(center);
  }

  /**
   * Turns a box whose text would be upside down by 180 degrees, so it reads upright. The center
   * of the box stays.
   */
  public void ā(y.A.E graph, S_2 label) {
    final y.I.N box = label.getBox();
    // An up vector pointing down, or exactly sideways to the right, counts as upside down.
    // Negating it turns the box by 180 degrees; for example, (0, 1) becomes (0, -1).
    if (box.getUpY() > 0 || (box.getUpY() == 0 && box.getUpX() > 0)) {
      final y.I.O center = box.ǒ();
      box.Ĉ(-box.getUpX(), -box.getUpY());
      box.Ĉ(center);
    }
  }

  /**
   * The angle of a segment direction, measured clockwise from the x axis.
   */
  private static double directionAngle(YA direction) {
    if (direction == YA.ā) {
      return Math.PI * 0.5;
    } else if (direction == YA.Ą) {
      return Math.PI;
    } else if (direction == YA.ă) {
      return Math.PI * 1.5;
    }
    return 0;
  }

  /**
   * Replaces the ambiguous preferred placements of the edge labels of the graph (registered
   * under {@link h#Ŕ}) by the ones {@link #ā(A_2)} creates. Frozen descriptors stay as they are.
   */
  public void ă(y.A.E graph) {
    final y.A.L dp = graph.Ă(h.Ŕ);
    if (dp == null) {
      return;
    }
    for (y.A.X ec = graph.ą(); ec.ă(); ec.Ă()) {
      final Object value = dp.Ą(ec.ċ());
      if (!(value instanceof S_2[])) {
        continue;
      }
      final S_2[] labels = (S_2[]) value;
      for (int i = 0; i < labels.length; i++) {
        final A_2 descriptor = labels[i].getDescriptor();
        // The map check matters when several labels share one descriptor: the stored copy must
        // keep the first, original values.
        if (descriptor == null || descriptor.isFrozen() || replaced.containsKey(descriptor)) {
          continue;
        }
        final A_2 unambiguous = ā(descriptor);
        // Only descriptors that actually change are recorded, so Ą restores only those.
        if (!unambiguous.equals(descriptor)) {
          replaced.put(descriptor, new A_2(descriptor));
          // The new values go into the existing descriptor rather than a new object, so every
          // holder of that descriptor sees the change.
          copy(unambiguous, descriptor);
        }
      }
    }
  }

  /**
   * Gives the labels changed by {@link #ă(y.A.E)} their original placements back.
   */
  public void Ą(y.A.E graph) {
    for (Iterator it = replaced.entrySet().iterator(); it.hasNext();) {
      final Map.Entry entry = (Map.Entry) it.next();
      copy((A_2) entry.getValue(), (A_2) entry.getKey());
    }
    replaced.clear();
  }

  private static void copy(A_2 from, A_2 to) {
    to.ā(from.getPlacementAlongEdge());
    to.Ă(from.getSideOfEdge());
    to.ā(from.getAngle());
  }

  /**
   * Returns a copy of the descriptor with one placement along the edge (the center if allowed,
   * else near the source, else near the target; the port placements are kept) and one side (on
   * the edge if allowed, else the side of bit 64, else the side of bit -128).
   */
  protected A_2 ā(A_2 old) {
    final A_2 result = new A_2(old);
    // Only bits 8 and 16 of the old placement are kept, and they are added to whichever single
    // placement is chosen. If none of the three checks holds and neither bit is set, the center
    // (4) is used.
    final byte ports = (byte) (old.getPlacementAlongEdge() & (8 | 16));
    if (old.ĝ()) {
      result.ā((byte) (4 | ports));
    } else if (old.Ė()) {
      result.ā((byte) (1 | ports));
    } else if (old.ğ()) {
      result.ā((byte) (2 | ports));
    } else if (ports == 0) {
      result.ā((byte) 4);
    }
    if (old.ć()) {
      result.Ă((byte) 32);
    } else if (old.ĉ()) {
      result.Ă((byte) 64);
    } else if (old.Ē()) {
      result.Ă((byte) -128);
    } else {
      result.Ă((byte) 32);
    }
    return result;
  }
}
