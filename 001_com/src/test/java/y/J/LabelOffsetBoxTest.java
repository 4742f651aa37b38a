/*
 * Frames a node at 100, 100 with size 60 by 30, sets the offset box N on its label, and expects
 * the center of the label's oriented box at the node center, 100 + 60 / 2 = 130 and 100 + 30 / 2 =
 * 115.
 */
package y.J;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import y.I.N;
import y.I.O;

public class LabelOffsetBoxTest {
  /** A label box set relative to its node lies at the node in world coordinates. */
  @Test
  public void offsetBoxFollowsTheNode() {
    TA node = new TA();
    node.setFrame(100, 100, 60, 30);
    aB label = new aB("label");
    node.addLabel(label);
    label.setOffset(new N(-5, 5, 10, 10, 0, -1));
    O center = label.getOrientedBox().ǒ();
    assertEquals(130, center.x, 1e-9);
    assertEquals(115, center.y, 1e-9);
  }
}
