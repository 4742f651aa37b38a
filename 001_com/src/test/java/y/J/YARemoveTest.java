/*
 * Builds the path (0, 0) to (10, 0) to (10, 10), removes the middle line node and steps past the
 * first segment. The next segment must be a line whose y coordinate is 10, so it now runs straight
 * to (10, 10).
 */
package y.J;

import static org.junit.Assert.assertEquals;

import java.awt.geom.PathIterator;

import org.junit.Test;

public class YARemoveTest {
  /** Removing a node from the middle of a path leaves the nodes before and after it linked. */
  @Test
  public void removingMiddleNodeLinksItsNeighbours() {
    YA path = new YA();
    path.moveTo(0, 0);
    YA.PathNode middle = path.lineTo(10, 0);
    path.lineTo(10, 10);
    path.remove(middle);

    PathIterator it = path.getPathIterator(null);
    it.next();
    double[] coords = new double[6];
    assertEquals(PathIterator.SEG_LINETO, it.currentSegment(coords));
    assertEquals(10, coords[1], 0);
  }
}
