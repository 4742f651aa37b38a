/*
 * Builds one family: two partners point into a small family node, which points to two children. A
 * node map holding each node's FamilyType is registered under the layout's family-type key, and
 * the layout reads the roles from it. After the layout the test checks the partners' shared row,
 * the family node's place between them, and the children's place below.
 */
package com.syvoto.yfiles.layout.genealogy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.Test;

/** Partners share a row with their family node between them; their children are placed below. */
public class FamilyTreeLayoutTest {

  @Test
  public void childrenAreBelowTheirParentsAndTheFamilyNodeBetweenThem() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node father = graph.createNode(), mother = graph.createNode(), family = graph.createNode();
    Node son = graph.createNode(), daughter = graph.createNode();
    INodeMap type = graph.createNodeMap();
    for (Node person : new Node[] {father, mother, son, daughter}) {
      graph.setSize(person, 60, 30);
    }
    // The family node is 10 by 10, while every person is 60 by 30.
    graph.setSize(family, 10, 10);
    type.set(father, FamilyType.MALE);
    type.set(mother, FamilyType.FEMALE);
    type.set(family, FamilyType.FAMILY);
    type.set(son, FamilyType.MALE);
    type.set(daughter, FamilyType.FEMALE);
    graph.addDataProvider(FamilyTreeLayout.FAMILY_TYPE_DPKEY, type);
    // Edge direction carries the generations: partners point into the family node, and it points
    // to each child.
    graph.createEdge(father, family);
    graph.createEdge(mother, family);
    graph.createEdge(family, son);
    graph.createEdge(family, daughter);

    new FamilyTreeLayout().applyLayout(graph);

    // Centers are compared rather than top edges, because the family node is 10 high and the
    // partners are 30 high, so equal rows could still have different top y values.
    assertEquals(graph.getCenterY(father), graph.getCenterY(mother), 0.001);
    assertEquals(graph.getCenterY(father), graph.getCenterY(family), 0.001);
    double left = Math.min(graph.getCenterX(father), graph.getCenterX(mother));
    double right = Math.max(graph.getCenterX(father), graph.getCenterX(mother));
    assertTrue(left < graph.getCenterX(family) && graph.getCenterX(family) < right);
    for (Node child : new Node[] {son, daughter}) {
      // A child's top must lie strictly below the father's bottom edge, not merely below his
      // center.
      assertTrue(graph.getY(child) > graph.getY(father) + graph.getHeight(father));
    }
  }
}
