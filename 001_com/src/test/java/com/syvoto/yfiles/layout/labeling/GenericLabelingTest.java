/*
 * Builds one edge between two nodes, puts a third node close beside it and gives the edge a single
 * label. It then runs the generic labeling and checks that the label's final bounding box overlaps
 * no node of the graph. The check uses strict comparisons, so a label whose box only touches a
 * node's border still passes.
 */
package com.syvoto.yfiles.layout.labeling;

import static org.junit.Assert.assertFalse;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultEdgeLabelLayout;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.DiscreteEdgeLabelLayoutModel;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;

import org.junit.Test;

/** An edge label takes a candidate beside its edge that does not overlap a node. */
public class GenericLabelingTest {

  @Test
  public void edgeLabelAvoidsANodeNextToTheEdge() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node source = graph.createNode(), target = graph.createNode(), blocker = graph.createNode();
    graph.setSize(source, 30, 30);
    graph.setSize(target, 30, 30);
    graph.setLocation(target, 150, 0);
    // just above the middle of the edge, where the first candidate lies
    graph.setSize(blocker, 40, 30);
    // The blocker spans x 65 to 105 and y -20 to 10, so it reaches 10 into the band y 0 to 30 that
    // the target occupies.
    graph.setLocation(blocker, 65, -20);
    Edge edge = graph.createEdge(source, target);
    DefaultEdgeLabelLayout label = new DefaultEdgeLabelLayout();
    label.setLabelModel(new DiscreteEdgeLabelLayoutModel());
    label.setOrientedBox(new YOrientedRectangle(0, 200, 20, 12));
    // The model must be set first, because the default parameter is taken from whatever label
    // model the layout holds at this point.
    label.setModelParameter(label.getLabelModel().getDefaultParameter());
    graph.setLabelLayout(edge, new IEdgeLabelLayout[] {label});

    new GenericLabeling().applyLayout(graph);

    YRectangle box = label.getBoundingBox();
    for (Node node : graph.getNodes()) {
      YRectangle b = graph.getBoundingBox(node);
      // Two boxes overlap only when each one's left edge lies left of the other's right edge and
      // the same holds vertically. The loop covers the source and target as well, so the label
      // must keep clear of its own end nodes too.
      assertFalse(box.getX() < b.getX() + b.getWidth() && b.getX() < box.getX() + box.getWidth()
          && box.getY() < b.getY() + b.getHeight() && b.getY() < box.getY() + box.getHeight());
    }
  }
}
