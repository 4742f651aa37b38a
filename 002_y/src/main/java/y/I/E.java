package y.I;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

/**
 * Finds the pairs of geometric objects ({@link F}) whose bounding boxes meet. Boxes that only
 * touch count as meeting. Each pair is reported once to a {@link D_2}, which decides what to do
 * with it (callers typically test the exact geometry there).
 */
public class E {
  private E() {
  }

  /**
   * Receives the pairs found by {@link E#ā(Collection, D_2)}.
   */
  public interface D_2 {
    /** Called once for every pair of objects whose bounding boxes meet. */
    void ā(Object first, Object second);
  }

  /**
   * Reports every pair of objects of the collection whose bounding boxes meet. The objects are
   * swept from left to right, so only pairs that overlap in x are compared.
   */
  public static void ā(Collection objects, D_2 handler) {
    final Object[] items = objects.toArray();
    final M[] boxes = new M[items.length];
    Integer[] order = new Integer[items.length];
    for (int i = 0; i < items.length; i++) {
      // Every object must implement F, or a ClassCastException is thrown before any pair is
      // reported.
      boxes[i] = ((F) items[i]).ā();
      order[i] = Integer.valueOf(i);
    }
    Arrays.sort(order, new Comparator() {
      public int compare(Object a, Object b) {
        // Sorted by x, so the inner loop can stop at the first box whose x lies beyond a.x + a.ʴ.
        return Double.compare(boxes[((Integer) a).intValue()].x, boxes[((Integer) b).intValue()].x);
      }
    });
    for (int i = 0; i < order.length; i++) {
      M a = boxes[order[i].intValue()];
      for (int j = i + 1; j < order.length; j++) {
        M b = boxes[order[j].intValue()];
        // Strictly greater, so boxes that only touch in x still reach the y test.
        if (b.x > a.x + a.ʴ) {
          break;
        }
        // Closed in y with <=, so boxes that only touch also count as meeting.
        if (b.y <= a.y + a.ʳ && a.y <= b.y + b.ʳ) {
          handler.ā(items[order[i].intValue()], items[order[j].intValue()]);
        }
      }
    }
  }
}
