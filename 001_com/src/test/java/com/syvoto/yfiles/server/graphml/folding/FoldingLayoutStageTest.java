/*
 * Runs a folding layout stage over small grouped graphs whose group flag, parent and expansion
 * state come from node maps, with a core layout that only records what it is handed. The first two
 * tests count the nodes and edges the core sees while groups are collapsed, then check that the
 * original graph is back once the stage returns. The third gives a collapsed group a view state
 * with its own label and reads the label's placement object after the stage ran. Each test sets
 * the core layout before it calls applyLayout.
 */
package com.syvoto.yfiles.server.graphml.folding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.DefaultNodeLabelLayout;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.server.graphml.flexio.data.Label;

import org.junit.Test;

/** A collapsed group is laid out as one node: its content is hidden from the core layout, then restored. */
public class FoldingLayoutStageTest {

  @Test
  public void collapsedGroupIsOneNodeForTheCoreLayout() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    // group holds a and b; top lies outside, and its single edge goes to the child a.
    Node group = graph.createNode(), a = graph.createNode(), b = graph.createNode(), top = graph.createNode();
    graph.createEdge(top, a);
    INodeMap isGroup = graph.createNodeMap(), parent = graph.createNodeMap(), expanded = graph.createNodeMap();
    isGroup.setBool(group, true);
    parent.set(a, group);
    parent.set(b, group);
    // Every node except group is marked expanded, so group is the only collapsed node.
    for (Node n : new Node[] {group, a, b, top}) {
      expanded.setBool(n, n != group);
    }
    graph.addDataProvider(GroupingKeys.GROUP_DPKEY, isGroup);
    graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parent);
    graph.addDataProvider(FoldingSupport.EXPANSION_STATE, expanded);

    // The anonymous core layout cannot assign local variables, so it writes the node and edge
    // counts it sees into this array.
    final int[] seen = new int[2];
    FoldingLayoutStage stage = new FoldingLayoutStage();
    stage.setCoreLayout(new com.syvoto.yfiles.layout.ILayoutAlgorithm() {
      public void applyLayout(LayoutGraph g) {
        seen[0] = g.nodeCount();
        seen[1] = g.edgeCount();
      }
    });
    stage.applyLayout(graph);

    // a and b disappear with the collapsed group, so only two of the four nodes reach the core.
    assertEquals("the group and the top node", 2, seen[0]);
    assertEquals("the edge to the hidden child ends at the group", 1, seen[1]);
    // After the stage the graph again has all four nodes and the original edge from top to a, not
    // one redirected to group.
    assertEquals(4, graph.nodeCount());
    assertTrue(graph.containsEdge(top, a));
  }

  @Test
  public void edgeAtCollapsedGroupInsideCollapsedGroupEndsAtTheOuterGroup() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node outer = graph.createNode(), inner = graph.createNode(), child = graph.createNode(), top = graph.createNode();
    // outer contains inner, which contains child; the only edge starts at the inner group itself,
    // not at a child.
    graph.createEdge(inner, top);
    INodeMap isGroup = graph.createNodeMap(), parent = graph.createNodeMap(), expanded = graph.createNodeMap();
    isGroup.setBool(outer, true);
    isGroup.setBool(inner, true);
    parent.set(inner, outer);
    parent.set(child, inner);
    // outer and inner get no entry in the map, and the expected count of two nodes needs at least
    // outer to be treated as collapsed.
    expanded.setBool(child, true);
    expanded.setBool(top, true);
    graph.addDataProvider(GroupingKeys.GROUP_DPKEY, isGroup);
    graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parent);
    graph.addDataProvider(FoldingSupport.EXPANSION_STATE, expanded);

    final int[] seen = new int[2];
    FoldingLayoutStage stage = new FoldingLayoutStage();
    stage.setCoreLayout(new com.syvoto.yfiles.layout.ILayoutAlgorithm() {
      public void applyLayout(LayoutGraph g) {
        seen[0] = g.nodeCount();
        seen[1] = g.edgeCount();
      }
    });
    stage.applyLayout(graph);

    assertEquals("the outer group and the top node", 2, seen[0]);
    assertEquals("the edge at the inner group ends at the outer group", 1, seen[1]);
    // After the stage the edge is attached to inner again rather than left at outer.
    assertTrue(graph.containsEdge(inner, top));
  }

  @Test
  public void collapsedGroupKeepsTheLabelOfItsViewState() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node group = graph.createNode(), child = graph.createNode();
    INodeMap isGroup = graph.createNodeMap(), parent = graph.createNodeMap(), expanded = graph.createNodeMap();
    INodeMap viewStates = graph.createNodeMap();
    isGroup.setBool(group, true);
    parent.set(child, group);
    expanded.setBool(child, true);
    graph.addDataProvider(GroupingKeys.GROUP_DPKEY, isGroup);
    graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parent);
    graph.addDataProvider(FoldingSupport.EXPANSION_STATE, expanded);
    graph.addDataProvider(FoldingSupport.NODE_VIEW_STATES, viewStates);
    // the label of the expanded group
    DefaultNodeLabelLayout expandedLabel = new DefaultNodeLabelLayout();
    expandedLabel.setOrientedBox(new YOrientedRectangle(100, 100, 80, 20));
    graph.setLabelLayout(group, new INodeLabelLayout[] {expandedLabel});
    // the label of the collapsed group, placed by its parameter
    NodeViewState state = new NodeViewState();
    // The view state carries its own layout, 60 by 40 at the origin, and one label whose box sits
    // inside it at (5, 30), 40 by 12.
    state.setLayout(new YRectangle(0, 0, 60, 40));
    Label label = new Label();
    label.setBox(new YOrientedRectangle(5, 30, 40, 12));
    // placement is a separate object with the same values as the box, so the assertions read the
    // parameter the label was given, not its box.
    YOrientedRectangle placement = new YOrientedRectangle(5, 30, 40, 12);
    label.setLabelModelParameter(placement);
    state.getLabels().add(label);
    viewStates.set(group, state);

    FoldingLayoutStage stage = new FoldingLayoutStage();
    // The core layout does nothing, so any change to the label data could only come from the
    // stage's handling of the collapsed group.
    stage.setCoreLayout(new com.syvoto.yfiles.layout.ILayoutAlgorithm() {
      public void applyLayout(LayoutGraph g) {
      }
    });
    stage.applyLayout(graph);

    // The parameter must still have anchor x 5, width 40 and height 12, the values it was created
    // with.
    assertEquals(5, placement.getAnchorX(), 0);
    assertEquals(40, placement.getWidth(), 0);
    assertEquals(12, placement.getHeight(), 0);
  }
}
