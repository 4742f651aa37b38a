/*
 * Builds a two-node graph in which one node is flagged as a group and the other names it as
 * parent, then runs a fixed-size tabular layout that has no partition grid. The call must throw
 * IllegalArgumentException, and the node count is read after the throw.
 */
package com.syvoto.yfiles.layout.tabular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.GroupingKeys;

import org.junit.Test;

/** A fixed-size layout rejected for want of a grid leaves the members of a group in the graph. */
public class TabularLayoutGroupRestoreTest {

  @Test
  public void rejectedLayoutKeepsGroupMembers() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    // The id map stores each node as its own id, so the parent entry of child, which holds group,
    // matches the id of group.
    INodeMap id = graph.createNodeMap(), parent = graph.createNodeMap(), isGroup = graph.createNodeMap();
    Node group = graph.createNode();
    Node child = graph.createNode();
    id.set(group, group);
    id.set(child, child);
    isGroup.setBool(group, true);
    parent.set(child, group);
    graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, id);
    graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parent);
    graph.addDataProvider(GroupingKeys.GROUP_DPKEY, isGroup);
    TabularLayout layout = new TabularLayout();
    layout.setLayoutPolicy(LayoutPolicy.FIXED_SIZE);

    try {
      layout.applyLayout(graph);
      fail("layout without a grid accepted");
    } catch (IllegalArgumentException expected) {
      // no partition grid given
    }
    // Two is the count before the call, so the failed layout must not lose either node.
    assertEquals(2, graph.nodeCount());
  }
}
