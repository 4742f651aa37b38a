/*
 * Places one edge label with GenericLabeling while edge overlap removal and edge group overlaps
 * are both switched on. No port group ids are registered on the graph, and the label must end up
 * centred on the edge.
 */
package com.syvoto.yfiles.layout.labeling;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultEdgeLabelLayout;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.DiscreteEdgeLabelLayoutModel;
import com.syvoto.yfiles.layout.DiscreteEdgeLabelPositions;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;

import org.junit.Test;

/** Edge overlap removal with edge group overlaps allowed works on a graph without port group ids. */
public class EdgeGroupOverlapLabelingTest {

  @Test
  public void labelsArePlacedWithoutGroupIds() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node source = graph.createNode(), target = graph.createNode();
    // Both nodes are 30×30, at (0, 0) and (150, 0), so their centres are (15, 15) and (165, 15).
    // The edge's midpoint is therefore x (15 + 165) / 2 = 90, y 15.
    graph.setSize(source, 30, 30);
    graph.setSize(target, 30, 30);
    graph.setLocation(target, 150, 0);
    Edge edge = graph.createEdge(source, target);
    DefaultEdgeLabelLayout label = new DefaultEdgeLabelLayout();
    label.setLabelModel(new DiscreteEdgeLabelLayoutModel(DiscreteEdgeLabelPositions.THREE_CENTER));
    // The label box starts anchored at (0, 200), away from the edge, so a correct result shows
    // that the labeling moved it.
    label.setOrientedBox(new YOrientedRectangle(0, 200, 20, 12));
    label.setModelParameter(label.getLabelModel().getDefaultParameter());
    // The edge carries exactly this one label.
    graph.setLabelLayout(edge, new IEdgeLabelLayout[] {label});

    GenericLabeling labeling = new GenericLabeling();
    // These two switches make up the combination under test; no SOURCE or TARGET group id provider
    // is added.
    labeling.setEdgeOverlapsRemovalEnabled(true);
    labeling.setEdgeGroupOverlapAllowed(true);
    labeling.applyLayout(graph);

    // centered on the middle of the edge, (90, 15)
    YRectangle box = label.getBoundingBox();
    // Box centre = x + width / 2 and y + height / 2, compared to 1e-9.
    assertEquals(90, box.getX() + box.getWidth() / 2, 1e-9);
    assertEquals(15, box.getY() + box.getHeight() / 2, 1e-9);
  }
}
