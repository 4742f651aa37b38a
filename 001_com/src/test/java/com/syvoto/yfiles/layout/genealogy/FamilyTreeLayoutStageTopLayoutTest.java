/*
 * Builds a small family graph with a father and a mother joined into a family node with one son.
 * It lays the graph out with a family tree layout whose top layout is a layout stage around a
 * hierarchic layout, then checks that the son is placed below the father.
 */
package com.syvoto.yfiles.layout.genealogy;

import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.hierarchic.HierarchicLayout;

import org.junit.Test;

/** A top layout that is a stage wrapping a hierarchic layout is run through both passes. */
public class FamilyTreeLayoutStageTopLayoutTest {

  @Test
  public void stageWrappedHierarchicTopLayoutPlacesTheChildBelow() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node father = graph.createNode(), mother = graph.createNode();
    Node family = graph.createNode(), son = graph.createNode();
    // The family type map marks each node as male, female or family and is registered under
    // FAMILY_TYPE_DPKEY.
    INodeMap type = graph.createNodeMap();
    type.set(father, FamilyType.MALE);
    type.set(mother, FamilyType.FEMALE);
    type.set(family, FamilyType.FAMILY);
    type.set(son, FamilyType.MALE);
    graph.addDataProvider(FamilyTreeLayout.FAMILY_TYPE_DPKEY, type);
    // Both parents point to the family node, and the family node points to the son.
    graph.createEdge(father, family);
    graph.createEdge(mother, family);
    graph.createEdge(family, son);

    FamilyTreeLayout layout = new FamilyTreeLayout();
    // The anonymous stage does nothing but call applyLayoutCore, so all the work goes through the
    // hierarchic layout it was built with.
    layout.setTopLayout(new AbstractLayoutStage(new HierarchicLayout()) {
      public void applyLayout(LayoutGraph g) {
        applyLayoutCore(g);
      }
    });
    layout.applyLayout(graph);

    // The son's top edge must lie below the father's bottom edge, not merely below his centre.
    assertTrue(graph.getY(son) > graph.getY(father) + graph.getHeight(father));
  }
}
