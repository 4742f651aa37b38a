/*
 * Measures a label's preferred size with one style, then sets absolute and relative enlargement on
 * a second style. It checks that the first style still measures the same width and height.
 */
package com.syvoto.yfiles.graph.styles;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.INode;

import org.junit.Test;

public class DefaultLabelStyleTest {
  /** Enlarging the shape of one style leaves the size of labels drawn with another style alone. */
  @Test
  public void enlargingOneStyleKeepsTheSizeOfAnother() {
    DefaultGraph graph = new DefaultGraph();
    INode node = graph.createNode(new RectD(0, 0, 100, 50), null, null);
    DefaultLabelStyle style = new DefaultLabelStyle();
    DefaultLabelStyle other = new DefaultLabelStyle();
    ILabel label = graph.addLabel(node, "Text", null, style, null, null);
    SizeD before = style.getRenderer().getPreferredSize(label, style);

    // The label is never drawn with other, so only a change reaching the first style could alter
    // the second measurement.
    other.setEnlargementAbsolute(20);
    other.setEnlargementRelative(2);

    SizeD after = style.getRenderer().getPreferredSize(label, style);
    assertEquals(before.width, after.width, 0);
    assertEquals(before.height, after.height, 0);
  }
}
