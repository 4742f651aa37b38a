/*
 * Puts a label on a straight horizontal edge through a rotating edge label model and checks the up
 * vector of the label's oriented box.
 */
package com.syvoto.yfiles.legacy.drawing;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;

import org.junit.Test;

public class RotatingEdgeLabelModelTest {
  /**
   * With angle 0, a label on an edge running left to right is placed upright: its up vector
   * points up the screen, (0, -1).
   */
  @Test
  public void aLabelOnALeftToRightEdgeIsUpright() {
    DefaultGraph graph = new DefaultGraph();
    // Both nodes span y 0 to 30 and the second lies 200 to the right, so the edge runs
    // horizontally from left to right.
    IEdge edge = graph.createEdge(graph.createNode(new RectD(0, 0, 30, 30)), graph.createNode(new RectD(200, 0, 30, 30)));
    RotatingEdgeLabelModel model = new RotatingEdgeLabelModel();
    ILabel label = graph.addLabel(edge, "Label", model.createParameter(0.5));

    IOrientedRectangle layout = label.getLayout();
    // A tolerance of 1e-9 is used because the up vector is computed and may carry rounding error.
    assertEquals(0, layout.getUpX(), 1e-9);
    assertEquals(-1, layout.getUpY(), 1e-9);
  }
}
