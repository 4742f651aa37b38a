/*
 * Exercises HierarchicalLayout and its parts on small graphs. The tests cover the harness main, a
 * layout cancelled at once, level assignment by DefaultHierarchyOrganizer, coordinates from
 * FastCoordinateAssigner, and restoring group members after a move. The coordinate test follows
 * the steps in order: initNodes, then organizeHierarchy, then createProperHierarchy from the
 * levels, then the coordinate assigner on that hierarchy. The level test skips initNodes and gives
 * every node a GraphNodeData itself.
 */
package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

import com.drarator.aurora.ui.logic.graph.DirectedGraph;
import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;
import com.drarator.aurora.ui.logic.graph.autolayout.DefaultGraphNodeSizeRuler;
import com.drarator.aurora.ui.logic.graph.render.GraphPanel;
import com.drarator.aurora.ui.view.arrangement.GroupBorderEntity;
import com.drarator.aurora.ui.view.arrangement.HierarchicalFlowArranger;

/**
 * The harness main lays out its 61-node graph and shows it in a window.
 */
public class HierarchicalLayoutTest {

	@Test
	public void mainLaysOutTheGraphAndShowsIt() {
		// main lays out and shows the graph on its own; the test then looks through all frames for
		// the window.
		HierarchicalLayout.main(new String[0]);
		boolean shown = false;
		for (Frame frame : Frame.getFrames()) {
			// The harness window is recognised by the GraphPanel in the first slot of its content
			// pane; it is disposed so that it does not outlive the test.
			if (frame.isVisible() && frame instanceof JFrame
					&& ((JFrame) frame).getContentPane().getComponent(0) instanceof GraphPanel) {
				shown = true;
				frame.dispose();
			}
		}
		assertTrue(shown);
	}

	@Test
	public void cancelledLayoutLeavesTheGraphsNodesAndEdges() {
		DirectedGraph graph = new DirectedGraph();
		DirectedGraphNode a = new DirectedGraphNode("a");
		DirectedGraphNode b = new DirectedGraphNode("b");
		DirectedGraphNode c = new DirectedGraphNode("c");
		graph.addNode(a);
		graph.addNode(b);
		graph.addNode(c);
		// an orphan, with no edges
		graph.addNode(new DirectedGraphNode("d"));
		// addEdge is static and links two nodes directly; graph.updateEdges follows once all edges
		// are added, before any count or layout.
		DirectedGraph.addEdge(a, b);
		DirectedGraph.addEdge(b, c);
		// a to c spans two layers
		DirectedGraph.addEdge(a, c);
		graph.updateEdges();
		// isCanceled always answers true, so the layout stops at its first check.
		HierarchicalLayout layout = new HierarchicalLayout(new DefaultGraphNodeSizeRuler(), new DefaultHierarchyOrganizer(),
				new HierarchicalFlowArranger(null) {
					@Override
					public boolean isCanceled() {
						return true;
					}
				});
		// After the cancelled layout the graph must be as built: four nodes, three edges, and a
		// still a direct parent of c. So nothing inserted for the two-layer edge a to c may be
		// left behind.
		layout.layoutGraph(graph);
		assertEquals(4, graph.getNodeCount());
		assertEquals(3, graph.getEdgeCount());
		assertTrue(a.getChildren().contains(c));
	}

	@Test
	public void leafSharedByTwoParentsLiesBelowBoth() {
		DirectedGraph graph = new DirectedGraph();
		DirectedGraphNode[] chain = new DirectedGraphNode[6];
		DirectedGraphNode p1 = new DirectedGraphNode("p1");
		DirectedGraphNode p2 = new DirectedGraphNode("p2");
		DirectedGraphNode leaf = new DirectedGraphNode("leaf");
		graph.addNode(p1);
		graph.addNode(p2);
		graph.addNode(leaf);
		for (int i = 0; i < chain.length; i++) {
			chain[i] = new DirectedGraphNode("c" + i);
			graph.addNode(chain[i]);
			if (i > 0) {
				DirectedGraph.addEdge(chain[i - 1], chain[i]);
			}
		}
		// p1 sits right above c4 and p2 right above c2; both have the leaf as a child
		DirectedGraph.addEdge(p1, chain[4]);
		DirectedGraph.addEdge(p1, leaf);
		DirectedGraph.addEdge(p2, chain[2]);
		DirectedGraph.addEdge(p2, leaf);
		graph.updateEdges();
		for (DirectedGraphNode node : graph.getNodes()) {
			// organizeHierarchy keeps each node's level in a GraphNodeData under ds, so every node
			// needs one before the call.
			node.ds = new GraphNodeData();
		}
		// p1 and p2 sit at different depths along the chain, and the leaf must still lie below
		// both, not just below one of its parents.
		new DefaultHierarchyOrganizer().organizeHierarchy(graph);
		int leafLevel = ((GraphNodeData) leaf.ds).level;
		assertTrue(leafLevel > ((GraphNodeData) p1.ds).level);
		assertTrue(leafLevel > ((GraphNodeData) p2.ds).level);
	}

	@Test
	public void coordinatesKeepTheNodesOfALayerApart() {
		DirectedGraph graph = new DirectedGraph();
		DirectedGraphNode[] nodes = new DirectedGraphNode[7];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new DirectedGraphNode("n" + i);
			graph.addNode(nodes[i]);
		}
		// n1 has no edges. n0 has the children n2 and n6, and n2 has three children, so one layer
		// holds three nodes.
		DirectedGraph.addEdge(nodes[0], nodes[2]);
		DirectedGraph.addEdge(nodes[0], nodes[6]);
		DirectedGraph.addEdge(nodes[2], nodes[3]);
		DirectedGraph.addEdge(nodes[2], nodes[4]);
		DirectedGraph.addEdge(nodes[2], nodes[5]);
		graph.updateEdges();
		HierarchicalLayout layout = new HierarchicalLayout(new DefaultGraphNodeSizeRuler(), new DefaultHierarchyOrganizer(),
				new HierarchicalFlowArranger(null));
		layout.initNodes(graph);
		new DefaultHierarchyOrganizer().organizeHierarchy(graph);
		ProperHierarchy hierarchy = layout.createProperHierarchy(graph);
		new FastCoordinateAssigner(null).assignCoordinate(hierarchy, new DefaultGraphNodeLocator(1));
		// nodes of size 20 with a gap of 10 lie at least 30 apart, in the layer's order
		double least = DefaultGraphNodeSizeRuler.DEFAULT_SIZE + DefaultGraphNodeSizeRuler.DEFAULT_DISTANCE;
		// Within a layer, nodes are spaced along Y and checked in list order, so neighbours must
		// also rise in that order.
		for (int l = 0; l < hierarchy.getLevelCount(); l++) {
			List<DirectedGraphNode> layer = hierarchy.getLayerAt(l).getNodes();
			for (int i = 0; i + 1 < layer.size(); i++) {
				assertTrue(layer.get(i + 1).getY() - layer.get(i).getY() >= least);
			}
		}
	}

	@Test
	public void restoredGroupMembersKeepTheirOffsetsFromTheCentroid() {
		DirectedGraphNode a = new DirectedGraphNode();
		a.setLocation(0, 0);
		DirectedGraphNode b = new DirectedGraphNode();
		b.setLocation(300, 100);
		GroupBorderEntity border = new GroupBorderEntity(1, null, null);
		// setLocation records the members' centroid, (150, 50), and each member's offset from it:
		// a at (-150, -50) and b at (150, 50).
		border.setLocation(Arrays.asList(a, b));

		// The layout moves the collapsed group, so both members now stand at its new place.
		a.setLocation(1000, 1000);
		b.setLocation(1000, 1000);
		// Restoring adds each offset to the members' current common place, (1000, 1000): a goes to
		// (850, 950) and b to (1150, 1050).
		border.restoreConfiguration();

		assertEquals(850, a.getX(), 1e-9);
		assertEquals(950, a.getY(), 1e-9);
		assertEquals(1150, b.getX(), 1e-9);
		assertEquals(1050, b.getY(), 1e-9);
	}
}
