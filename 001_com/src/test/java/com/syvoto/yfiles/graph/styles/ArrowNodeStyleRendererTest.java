package com.syvoto.yfiles.graph.styles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.INode;

import org.junit.Test;

public class ArrowNodeStyleRendererTest {
  /**
   * An arrow pointing up is tested with the same upright shape it is painted with: the foot of
   * its shaft is inside, a point beside the shaft is not.
   */
  @Test
  public void anUpArrowIsTestedUpright() {
    ArrowNodeStyle style = new ArrowNodeStyle();
    style.setDirection(ArrowNodeDirection.UP);
    INode node = new DefaultGraph().createNode(new RectD(0, 0, 40, 100), style, null);
    IShapeGeometry geometry = style.getRenderer().getShapeGeometry(node, style);
    assertTrue(geometry.isInside(new PointD(20, 95)));
    assertFalse(geometry.isInside(new PointD(2, 50)));
  }
}
