/*
 * Describes the grouping with three node maps registered under the GroupingKeys keys: an ID per
 * node, a parent ID for the group's children, and a flag marking the group node. It runs the
 * hierarchic layout and checks that the group's box encloses both children. It also checks that
 * the edge inside the group still points downwards and that the node outside sits above the group.
 */
package com.syvoto.yfiles.layout.hierarchic;

import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.GroupingKeys;

import org.junit.Test;

/** A group node encloses its layered children, below the node that points into the group. */
public class HierarchicLayoutTest {

  @Test
  public void groupNodeEnclosesItsLayeredChildren() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    INodeMap id = graph.createNodeMap(), parent = graph.createNodeMap(), isGroup = graph.createNodeMap();
    Node top = graph.createNode(), group = graph.createNode(), first = graph.createNode(), second = graph.createNode();
    for (Node node : new Node[] {top, group, first, second}) {
      graph.setSize(node, 30, 30);
      // Each node is its own ID, so the parent map can simply hold the group node as the
      // children's parent ID.
      id.set(node, node);
    }
    isGroup.setBool(group, true);
    parent.set(first, group);
    parent.set(second, group);
    graph.createEdge(top, first);
    graph.createEdge(first, second);
    graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, id);
    graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parent);
    graph.addDataProvider(GroupingKeys.GROUP_DPKEY, isGroup);

    new HierarchicLayout().applyLayout(graph);

    YRectangle box = graph.getBoundingBox(group);
    for (Node child : new Node[] {first, second}) {
      YRectangle b = graph.getBoundingBox(child);
      // The width and height 30 come from the sizes set above, so they give the right and bottom
      // edges of the child.
      assertTrue(b.getX() >= box.getX() && b.getX() + 30 <= box.getX() + box.getWidth());
      assertTrue(b.getY() >= box.getY() && b.getY() + 30 <= box.getY() + box.getHeight());
    }
    assertTrue(graph.getY(second) > graph.getY(first));
    // top points into first inside the group, so the whole group must start at or below top's
    // bottom edge.
    assertTrue(graph.getY(top) + 30 <= box.getY());
  }
}
