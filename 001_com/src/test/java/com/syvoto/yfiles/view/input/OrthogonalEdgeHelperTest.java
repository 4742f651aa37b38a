/*
 * Builds an edge whose first two bends coincide, so its second segment has length zero, and checks
 * the orientation computed for that segment.
 */
package com.syvoto.yfiles.view.input;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.IEdge;

import org.junit.Test;

public class OrthogonalEdgeHelperTest {
  /**
   * A zero-length second segment after a horizontal first segment, followed by a slanted one, is
   * taken as vertical.
   */
  @Test
  public void zeroLengthSegmentFollowsTheFirstSegment() {
    DefaultGraph graph = new DefaultGraph();
    IEdge edge = graph.createEdge(graph.createNode(new RectD(-5, -5, 10, 10)),
        graph.createNode(new RectD(145, 45, 10, 10)));
    // From the source centre (0, 0) to the bend at (100, 0) the path is horizontal. The second
    // bend at the same point gives segment 1 zero length, and the last segment to (150, 50) is
    // slanted.
    graph.addBend(edge, new PointD(100, 0), 0);
    graph.addBend(edge, new PointD(100, 0), 1);
    assertEquals(SegmentOrientation.VERTICAL, OrthogonalEdgeHelper.computeSegmentOrientation(edge, 1));
  }
}
