/*
 * Builds an edge from a node centred at the origin to one centred at (100, 40), with a bend at (0,
 * 40). The path therefore runs 40 down and then 100 across, 140 in all. Its midpoint, 70 along the
 * path, lies 30 into the second segment, at (30, 40). The label's centre must be within 3 of that
 * point, whereas that segment's own centre would be (50, 40).
 */
package com.syvoto.yfiles.graph.labelmodels;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;

import org.junit.Test;

public class AngledEdgeLabelModelTest {
  /**
   * A path whose midpoint lies a third into its last segment gets the label at that midpoint,
   * not at the segment's centre.
   */
  @Test
  public void theLabelSitsAtThePathsMidpointInsideItsSegment() {
    DefaultGraph graph = new DefaultGraph();
    IEdge edge = graph.createEdge(graph.createNode(new RectD(-1, -1, 2, 2), null, null),
        graph.createNode(new RectD(99, 39, 2, 2), null, null), null, null);
    graph.addBend(edge, new PointD(0, 40), 0);
    AngledEdgeLabelModel model = new AngledEdgeLabelModel(0, 0);
    ILabel label = graph.addLabel(edge, "a", model.getDefaultParameter(), null, new SizeD(2, 2), null);

    PointD center = OrientedRectangleExtensions.getCenter(model.getGeometry(label, label.getLayoutParameter()));

    assertEquals(30, center.x, 3);
    assertEquals(40, center.y, 3);
  }
}
