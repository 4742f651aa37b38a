/*
 * Lays out a test graph with a layered pipeline and shows the result in a Swing window. The steps
 * run in a fixed order: layering, properizing the long edges, crossing minimisation (which returns
 * a CompactionGraph) and coordinate assignment. The laid-out graph is then drawn by a GraphPanel
 * inside a scroll pane. main feeds this pipeline the graph built by Old_300. Builders for two
 * fixed nine-node graphs and a seeded random acyclic graph, a BFS path check and recursive
 * sink/source removal are also provided.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.test;

import com.google.common.collect.Iterables;
import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.CrossingMinimizer;
import com.drarator.aurora.ui.logic.graph.newlayout.Digraph;
import com.drarator.aurora.ui.logic.graph.newlayout.LayerCalculator;
import com.drarator.aurora.ui.logic.graph.newlayout.Layering;
import com.drarator.aurora.ui.logic.graph.newlayout.MedianHeuristic;
import com.drarator.aurora.ui.logic.graph.newlayout.Properizer;
import com.drarator.aurora.ui.logic.graph.newlayout.SimpleDigraph;
import com.drarator.aurora.ui.logic.graph.newlayout.SimpleLayerCalculator;
import com.drarator.aurora.ui.logic.graph.newlayout.VerticalCoordinateAssigner;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.CompactionGraph;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.SparseCrossingMinimizer;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.SparseProperizer;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.SparseVerticalCoordinateAssigner;
import com.drarator.aurora.ui.logic.graph.newlayout.test.samples.Old_300;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

class TestWindow {

	private static Digraph<ArrangeableNode> createGraph() {
		return new Old_300().buildGraph();
	}
	
	public static void main(String[] args) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Forty pixels are taken off the screen height before halving; for example, a 1920x1080
		// screen gives a 960x520 window placed at (960, 520).
		int width = screenSize.width/2;
		int height = (screenSize.height - 40) / 2;
		
		showTestWindow(createGraph(),
			"Simple Layers, Sparse Properizer, Brandes Coord Assignment",
			new SimpleLayerCalculator(),
			new SparseProperizer(),
			new SparseCrossingMinimizer(new MedianHeuristic()),
			new SparseVerticalCoordinateAssigner(
				new SparseVerticalCoordinateAssigner.VAlignment[] {
					SparseVerticalCoordinateAssigner.VAlignment.UP,
					SparseVerticalCoordinateAssigner.VAlignment.DOWN},
				new SparseVerticalCoordinateAssigner.HAlignment[] {
					SparseVerticalCoordinateAssigner.HAlignment.LEFT,
					SparseVerticalCoordinateAssigner.HAlignment.RIGHT}),
			width, height, width, height);
	}
	
	/**
	 * Each stage consumes the previous one's result. Properizing needs the layering, crossing
	 * minimisation works on the properized graph and layering, and coordinate assignment reads the
	 * CompactionGraph, so the calls cannot be reordered.
	 */
	private static void showTestWindow(
			Digraph<ArrangeableNode> graph,
			String title,
			LayerCalculator layerer, Properizer properizer, CrossingMinimizer minimizer, VerticalCoordinateAssigner positioner,
			int x, int y, int width, int height) {
		
		Layering<ArrangeableNode> layering = layerer.buildLayeredGraph(graph);

		properizer.properize(graph, layering);

		CompactionGraph compactor = minimizer.minimizeCrossings(graph, layering);

		positioner.assignCoordinates(graph, compactor);

		JFrame frame = new JFrame(title + ": " + graph.getNodeCount() + " nodes");
		final GraphPanel panel = new GraphPanel(graph);
		// The large preferred size makes the scroll pane scroll, and GraphPanel scales the drawing
		// to fill whatever size it is given.
		panel.setPreferredSize(new Dimension(6000,6000));
		panel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Dimension prefSize = panel.getPreferredSize();
				// A left click doubles the preferred size and any other button halves it, so 6000
				// becomes 12000 or 3000. revalidate makes the scroll pane pick up the new size.
				if (e.getButton() == MouseEvent.BUTTON1) {
					prefSize = new Dimension (prefSize.width*2, prefSize.height*2);
				} else {
					prefSize = new Dimension (prefSize.width/2, prefSize.height/2);
				}
				panel.setPreferredSize(prefSize);
				panel.revalidate();
			}
		});
		
		frame.add(new JScrollPane(panel));
		frame.setLocation(x,y);
		frame.setSize(width, height);
		// Closing the window exits the JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);

	}
	
	/**
	 * Builds a two-layer graph in which sources a to d each point to several of e to i, with
	 * eleven edges in all.
	 */
	private static Digraph<ArrangeableNode> create2LayerGraph() {
		
		ArrangeableNode a = new ArrangeableNode("a");
		ArrangeableNode b = new ArrangeableNode("b");
		ArrangeableNode c = new ArrangeableNode("c");
		ArrangeableNode d = new ArrangeableNode("d");
		ArrangeableNode e = new ArrangeableNode("e");
		ArrangeableNode f = new ArrangeableNode("f");
		ArrangeableNode g = new ArrangeableNode("g");
		ArrangeableNode h = new ArrangeableNode("h");
		ArrangeableNode i = new ArrangeableNode("i");
		Digraph<ArrangeableNode> graph = new SimpleDigraph<ArrangeableNode>();

		graph.addNode(a);
		graph.addNode(b);
		graph.addNode(c);
		graph.addNode(d);
		graph.addNode(e);
		graph.addNode(f);
		graph.addNode(g);
		graph.addNode(h);
		graph.addNode(i);
		
		graph.addEdge(a, e);
		graph.addEdge(a, f);
		graph.addEdge(b, e);
		graph.addEdge(b, h);
		graph.addEdge(b, i);
		graph.addEdge(c, f);
		graph.addEdge(c, h);
		graph.addEdge(c, i);
		graph.addEdge(d, e);
		graph.addEdge(d, g);
		graph.addEdge(d, i);
		
		return graph;
	}

	/**
	 * Builds a graph where h is reached from a by a five-edge path through b, c, d and i, and by
	 * three-edge paths through e with f or g.
	 */
	private static Digraph<ArrangeableNode> createTestGraph() {
		
		ArrangeableNode a = new ArrangeableNode("a");
		ArrangeableNode b = new ArrangeableNode("b");
		ArrangeableNode c = new ArrangeableNode("c");
		ArrangeableNode d = new ArrangeableNode("d");
		ArrangeableNode e = new ArrangeableNode("e");
		ArrangeableNode f = new ArrangeableNode("f");
		ArrangeableNode g = new ArrangeableNode("g");
		ArrangeableNode h = new ArrangeableNode("h");
		ArrangeableNode i = new ArrangeableNode("i");
		Digraph<ArrangeableNode> graph = new SimpleDigraph<ArrangeableNode>();

		graph.addNode(a);
		graph.addNode(b);
		graph.addNode(c);
		graph.addNode(d);
		graph.addNode(e);
		graph.addNode(f);
		graph.addNode(g);
		graph.addNode(h);
		graph.addNode(i);
		
		graph.addEdge(a, b);
		graph.addEdge(b, c);
		graph.addEdge(c, d);
		graph.addEdge(d, i);
		graph.addEdge(i, h);
		graph.addEdge(a, e);
		graph.addEdge(e, f);
		graph.addEdge(f, h);
		graph.addEdge(e, g);
		graph.addEdge(g, h);
		
		return graph;
	}
	
	private static Digraph<ArrangeableNode> createRandomGraph(int nodeCount, int edgeCount) {
		// The fixed seed makes the random graph identical on every run.
		Random random = new Random(188748146801L);
		Digraph<ArrangeableNode> graph = new SimpleDigraph<ArrangeableNode>();

		for (int i=0; i<nodeCount; ++i) {
			StringBuilder name = new StringBuilder();
			int temp = i;
			// Writes i in base 26 with letters, most significant first. 0 gives "a" and 25 gives
			// "z"; 26 leaves 0 for 'a', then 1 for 'b' in front, giving "ba".
			do {
				name.insert(0, (char)(97 + temp % 26));
			} while ((temp /= 26) > 0);

			ArrangeableNode node = new ArrangeableNode(name.toString());
			graph.addNode(node);
		}

		ArrangeableNode[] nodes = Iterables.toArray(graph.getNodes(), ArrangeableNode.class);
		// i advances only when an edge is accepted, and self-loops, duplicates and edges that
		// would close a cycle are rejected, so the result is acyclic. edgeCount must therefore not
		// exceed n(n-1)/2 for n nodes, or the loop keeps drawing.
		for (int i=0; i<edgeCount; ) {
			ArrangeableNode node1 = nodes[random.nextInt(nodes.length)];
			ArrangeableNode node2 = nodes[random.nextInt(nodes.length)];
			
			if (node1 != node2 && !graph.hasEdge(node1, node2) && !hasPath(graph, node2, node1)) {
				graph.addEdge(node1, node2);
				++i;
			}
		}
		return graph;
	}
	
	
	/**
	 * Breadth-first search that marks a node visited when it is polled, so a node queued several
	 * times is expanded only once. start equal to finish returns true immediately.
	 */
	private static boolean hasPath(Digraph<ArrangeableNode> graph, ArrangeableNode start, ArrangeableNode finish) {
		Set<ArrangeableNode> visited = new HashSet<ArrangeableNode>();
		Queue<ArrangeableNode> q = new LinkedList<ArrangeableNode>();
		q.offer(start);
		
		while (!q.isEmpty()) {
			ArrangeableNode node = q.poll();
			if (visited.contains(node)) {
				continue;
			}
			visited.add(node);
			if (node == finish) {
				return true;
			}
			for (ArrangeableNode successor : graph.getSuccessors(node, false)) {
				q.offer(successor);
			}
		}

		return false;
	}
	
	
	/**
	 * Removes the given node and then, recursively, each predecessor that is a dummy. The first
	 * flag lets the starting node itself be removed whether or not it is a dummy, and recursion
	 * stops at the first real node.
	 */
	private static void removeSink(Digraph<ArrangeableNode> graph, ArrangeableNode sink, boolean first) {
		if (first || sink.isDummy()) {
			for (ArrangeableNode pred : graph.getPredecessors(sink, false)) {
				removeSink(graph, pred, false);
			}
			graph.removeNode(sink);
		}
	}
	
	/**
	 * Mirrors removeSink along successors: it removes the starting node and the chain of dummy
	 * successors below it, stopping at real nodes.
	 */
	private static void removeSource(Digraph<ArrangeableNode> graph, ArrangeableNode source, boolean first) {
		if (first || source.isDummy()) {
			for (ArrangeableNode succ : graph.getSuccessors(source, false)) {
				removeSource(graph, succ, false);
			}
			graph.removeNode(source);
		}		
	}
}
