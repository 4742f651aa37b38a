/*
 * Places an edge label that has no label model with GenericLabeling and checks that it lands on
 * its edge.
 */
package com.syvoto.yfiles.layout.labeling;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.layout.DefaultEdgeLabelLayout;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import org.junit.Test;

/** An edge label without a label model gets candidates along its edge and is placed there. */
public class EdgeLabelCandidateBuilderTest {

  @Test
  public void edgeLabelWithoutModelIsPlacedOnItsEdge() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node source = graph.createNode(), target = graph.createNode();
    // Both nodes are 30×30, at (0, 0) and (150, 0), so the straight edge between them runs at y
    // 15.
    graph.setSize(source, 30, 30);
    graph.setSize(target, 30, 30);
    graph.setLocation(target, 150, 0);
    Edge edge = graph.createEdge(source, target);
    DefaultEdgeLabelLayout label = new DefaultEdgeLabelLayout();
    // No label model is ever set. The oriented box also serves as the model parameter, and both
    // start away from the edge.
    label.setOrientedBox(new YOrientedRectangle(0, 200, 20, 12));
    label.setModelParameter(new YOrientedRectangle(0, 200, 20, 12));
    // A default placement descriptor is attached, so no placement preference is set beyond its
    // defaults.
    label.setPreferredPlacementDescriptor(new PreferredPlacementDescriptor());
    graph.setLabelLayout(edge, new IEdgeLabelLayout[] {label});

    // GenericLabeling is used with all its default settings.
    new GenericLabeling().applyLayout(graph);

    // the edge runs at y 15; the label box is 12 high and lies on it
    assertEquals(15, label.getBoundingBox().getY() + 6, 0.001);
  }
}
