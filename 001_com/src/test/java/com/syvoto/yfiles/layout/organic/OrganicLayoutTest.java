/*
 * The first test declares a group node with three chained children through node maps registered
 * under the grouping keys. It runs the organic layout and checks that each child's box lies inside
 * the group's box, within 0.001. The second test lays out the same six-node path twice with
 * different preferred edge lengths and compares the mean distance between the centers of adjacent
 * nodes.
 */
package com.syvoto.yfiles.layout.organic;

import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.GroupingKeys;

import org.junit.Test;

/** After the layout a group node encloses the boxes of its children; edges follow the preferred length. */
public class OrganicLayoutTest {

  @Test
  public void groupNodesEncloseTheirChildren() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    INodeMap id = graph.createNodeMap(), parent = graph.createNodeMap(), isGroup = graph.createNodeMap();
    Node group = graph.createNode();
    Node[] child = new Node[3];
    graph.setSize(group, 30, 30);
    // Each node serves as its own ID, so the parent map can store the group node itself as a
    // child's parent ID.
    id.set(group, group);
    isGroup.setBool(group, true);
    for (int i = 0; i < child.length; i++) {
      child[i] = graph.createNode();
      graph.setSize(child[i], 30, 30);
      // The children start at (0,0), (80,40) and (160,80), spread along a diagonal, so the layout
      // has to place them within the group.
      graph.setLocation(child[i], 80 * i, 40 * i);
      id.set(child[i], child[i]);
      parent.set(child[i], group);
      if (i > 0) {
        graph.createEdge(child[i - 1], child[i]);
      }
    }
    graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, id);
    graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parent);
    // All three providers are registered before the layout runs; only the group node is marked
    // true in the group map.
    graph.addDataProvider(GroupingKeys.GROUP_DPKEY, isGroup);

    new OrganicLayout().applyLayout(graph);

    YRectangle box = graph.getBoundingBox(group);
    for (Node node : child) {
      YRectangle b = graph.getBoundingBox(node);
      assertTrue(b.getX() >= box.getX() - 0.001 && b.getY() >= box.getY() - 0.001);
      assertTrue(b.getX() + b.getWidth() <= box.getX() + box.getWidth() + 0.001);
      assertTrue(b.getY() + b.getHeight() <= box.getY() + box.getHeight() + 0.001);
    }
  }

  @Test
  public void longerPreferredEdgesGiveLongerEdges() {
    // The two preferred lengths differ by a factor of 7.5 (300 / 40), while the check only
    // requires more than a factor of 2. This leaves room for the layout not to reach the preferred
    // length exactly.
    assertTrue(meanEdgeLength(300) > 2 * meanEdgeLength(40));
  }

  private static double meanEdgeLength(double preferredEdgeLength) {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] node = new Node[6];
    double sum = 0;
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      graph.setSize(node[i], 30, 30);
      // The modulo spreads the start positions so that no two nodes coincide: node 1 starts at
      // (37,53), node 2 at (74,16) and node 3 at (11,69).
      graph.setLocation(node[i], 37 * i % 100, 53 * i % 90);
      if (i > 0) {
        graph.createEdge(node[i - 1], node[i]);
      }
    }
    OrganicLayout layout = new OrganicLayout();
    layout.setPreferredEdgeLength(preferredEdgeLength);
    layout.applyLayout(graph);
    for (int i = 1; i < node.length; i++) {
      sum += Math.hypot(graph.getCenterX(node[i]) - graph.getCenterX(node[i - 1]),
          graph.getCenterY(node[i]) - graph.getCenterY(node[i - 1]));
    }
    // The sum is divided by the five edges of the path, not by the six nodes. The distances run
    // between centers, so they include half of each node's extent.
    return sum / (node.length - 1);
  }
}
