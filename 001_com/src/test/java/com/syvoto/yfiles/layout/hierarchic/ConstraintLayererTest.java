/*
 * Gives two nodes two constraints that cannot both hold, layers the graph, and checks which one
 * wins.
 */
package com.syvoto.yfiles.layout.hierarchic;

import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.Test;

/** A heavier below constraint wins over a same-layer constraint for the same two nodes. */
public class ConstraintLayererTest {

  @Test
  public void heavierBelowConstraintBeatsSameLayer() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode(), b = graph.createNode();
    ConstraintLayerer.IConstraintFactory cf = ConstraintLayerer.createConstraintFactory(graph);
    // The below constraint is given extra arguments 1 and 5; the same-layer constraint for the
    // same pair gets none.
    cf.addPlaceNodeBelowConstraint(a, b, 1, 5);
    cf.addPlaceNodeInSameLayerConstraint(a, b);
    INodeMap layers = graph.createNodeMap();

    // The graph has no edges, and an empty EdgeList is passed as the third argument.
    new ConstraintLayerer().assignNodeLayer(graph, layers, new EdgeList());
    // The factory is disposed only after layering has read the constraints.
    cf.dispose();

    // b must end up in a strictly higher layer than a, so the same-layer constraint lost.
    assertTrue(layers.getInt(b) > layers.getInt(a));
  }
}
