/*
 * Builds the points (0, 0), (1, 0) and (-0.5, 1) with ā on the G from G.ą() and expects Ą to
 * report true for them.
 */
package y.I.B;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GOrientationTest {
  /** A point with a negative fractional coordinate lies left of a line going right below it. */
  @Test
  public void negativeFractionalCoordinateTurnsLeft() {
    G g = G.ą();
    assertTrue(g.Ą(g.ā(0.0, 0.0), g.ā(1.0, 0.0), g.ā(-0.5, 1.0)));
  }
}
