package com.syvoto.yfiles.graph.styles;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.S;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.INode;

import org.junit.Test;

public class EdgeCropperTest {
  /**
   * A curve that leaves the source node is cut at the node's border and keeps its part outside
   * the node, up to the curve's end.
   */
  @Test
  public void aCurveLeavingTheSourceNodeKeepsItsOutsidePart() {
    DefaultGraph graph = new DefaultGraph();
    INode source = graph.createNode(new RectD(0, 0, 100, 100), new ShapeNodeStyle(), null);
    INode target = graph.createNode(new RectD(300, 0, 100, 100), new ShapeNodeStyle(), null);
    S path = new S();
    path.ŉ(new PointD(50, 50));
    path.ą(new PointD(90, 50), new PointD(160, 50), new PointD(200, 50));
    path.Ė(350, 50);

    S cropped = new EdgeCropper().ā(graph.createEdge(source, target, null, null), true, null, path);

    S.A_2 segments = cropped.ଥ();
    double[] coords = new double[6];
    segments.Ċ();
    segments.ā(coords);
    assertEquals(100, coords[0], 0.1);
    segments.Ċ();
    segments.ā(coords);
    assertEquals(200, coords[4], 1e-9);
  }

  /**
   * At the target, a curve shorter than the crop distance is passed over and the cut lies on the
   * straight segment before it, measured from the curve's start.
   */
  @Test
  public void aShortCurveAtTheTargetIsPassedOverFromItsStart() {
    EdgeCropper cropper = new EdgeCropper();
    cropper.setDistance(30);
    S path = new S();
    path.ė(0, 0);
    path.Ė(100, 0);
    path.ą(new PointD(100, 5), new PointD(105, 10), new PointD(110, 10));

    S.A_2 segments = cropper.cropPath(false, null, path).ଥ();
    double[] coords = new double[6];
    segments.Ą();
    segments.ā(coords);
    assertEquals(70, coords[0], 1e-9);
    assertEquals(0, coords[1], 1e-9);
  }
}
