package A.A.A.A;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import y.A.V;
import y.A.W;
import y.A.X;
import y.A.b;
import y.J.gA;

/**
 * Provides functionality to group edges of a graph.
 * Two edges are considered as grouped if they share the same
 * key, as provided by an {@link y.A.L}.
 */
public class EdgeGrouper {

	/** Name of the parameter that is bound to the <code>EdgeGroupingStrategy</code> */
	public static final String EDGES_GROUPING_STRATEGY_KEY = "EDGES_GROUPING_STRATEGY";

	/** List of the groups. Each group is an {@link y.A.A_2} of edges. */
	private ArrayList groups = new ArrayList();

	/** Map from key to the corresponding group of edges. */
	private Map groupsByKey = new HashMap();

	/** Map from node in the group graph to the corresponding group of edges */
	private Map groupsByNode;

	/** Map from key to the correspondent node in a graph representing all groups */
	private Map nodesByKey = new HashMap();

	/** Graph to be analyzed */
	private gA graph;

	/** The grouping strategy */
	private y.A.L groupingStrategy;

	/** Graph where each node represents a group and edges connect conflicting groups. */
	private y.A.E groupGraph;

	/**
	 * Both maps must be filled by buildGroups before buildGroupGraph runs, because the
	 * intersection callback looks up group nodes by key in nodesByKey.
	 */
	public EdgeGrouper(gA graph) {
		this.groupsByNode = new HashMap();
		this.groupingStrategy = graph
				.Ă(EDGES_GROUPING_STRATEGY_KEY);
		this.graph = graph;
		buildGroups();
		buildGroupGraph();
	}

	/*
	 * Creates a list of groups for all edges (of the graph).
	 */
	private void buildGroups() {
		groupGraph = new y.A.E();

		// Iterate over all edges
		for (X edges = graph.ą(); edges.ă();) {
			y.A.J edge = edges.ċ();
			y.A.A_2 group;
			V node;

			// Edges whose keys are equal under HashMap rules share one group. The first edge with
			// a new key creates the group, adds it to groups and makes exactly one node for it in
			// groupGraph, so groups and group nodes stay one-to-one.
			if (groupsByKey.containsKey(groupingStrategy.Ą(edge))) {
				group = (y.A.A_2) this.groupsByKey
						.get(groupingStrategy.Ą(edge));
				group.add(edge);
                
			} else {
				group = new y.A.A_2();
				group.add(edge);
				this.groupsByKey.put(groupingStrategy.Ą(edge), group);
				this.groups.add(group);

				node = groupGraph.ć();
				this.groupsByNode.put(node, group);
				this.nodesByKey.put(groupingStrategy.Ą(edge), node);
			}
			edges.Ă();
		}
	}

	/***
	 * Gets the list of groups.
	 */
	public ArrayList getGroups() {
		// Returns the internal list itself, so changes made by a caller affect this grouper.
		return this.groups;
	}

	/***
	 * Gets the group that contains a given edge.
	 */
	public y.A.A_2 getGroup(y.A.J edge) {
		if (this.groupsByKey.containsKey(groupingStrategy.Ą(edge))) {
			return (y.A.A_2) this.groupsByKey.get(groupingStrategy
					.Ą(edge));
		} else {
			// Only edges that were present when the grouper was built have a group; any other edge
			// gives null.
			return null;
		}
	}

	/**
	 * Gets the {@link y.A.A_2} assigned to node <code>node</code>
	 * in the group graph.
	 * 
	 * @param node the node
	 * @return the group assigned to the node
	 */
	public y.A.A_2 getGroup(V node) {
		return (y.A.A_2) this.groupsByNode.get(node);
	}

	/**
	 * Builds a graph from edges, so that conflicting edges are connected with an
	 * additional edge.
	 */
	private y.A.E buildGroupGraph() {
		SegmentCollector segmentCollector;
        
		// Create a segment for all lines (edges)
		b segments = new b();

		// Stores the correspondence of segments and edges
		Map segmentEdges = new HashMap();
		y.A.E group;

		group = new y.A.E();

		// Iterate over all edges
		for (X edges = graph.ą(); edges.ă();) {
			y.A.J edge = edges.ċ();
			// Each pair of consecutive entries becomes one segment, so an edge with n entries
			// yields n-1 segments. An edge with a single entry yields none and can never conflict.
			y.A.I bends = graph.ĕ(edge).ă();
            y.I.O before = (y.I.O) bends.Ą();
            y.I.I segment;
			bends.Ă();
            while(bends.ă()){
                y.I.O after = (y.I.O) bends.Ą();
                segment = new y.I.I(before,after);
				segmentEdges.put(segment, edge);
                segments.add(segment);
                before = after;
                
                bends.Ă();
            }
			
			edges.Ă();
		}

		// Use segment intersection algorithm to create the edges of the graph
		segmentCollector = new SegmentCollector(group, this, segmentEdges);

		// call the actual segment intersection algorithm
		y.I.E.ā(segments, segmentCollector);
        
		return group;
	}

	/**
	 * Connects the groups of two edges in the group graph if the
	 * edges belong to different groups.
	 */
	private void connectGroups(y.A.J edge1, y.A.J edge2) {
		// Conflicts between edges of one group add nothing; only edges with different keys link
		// their group nodes.
		if (groupingStrategy.Ą(edge1) != groupingStrategy
				.Ą(edge2)) {
			groupGraph.ā(
					(V) this.nodesByKey.get(groupingStrategy.Ą(edge1)),
					(V) this.nodesByKey.get(groupingStrategy.Ą(edge2)));
		}

	}

	class SegmentCollector implements y.I.E.D_2 {
		private int count;

		private y.A.E graph;

		private EdgeGrouper outer;

		// the correpondence between segments and edges
		private java.util.Map segmentEdges;

		SegmentCollector(y.A.E graph,
				EdgeGrouper outer, java.util.Map segmentEdges) {
			this.count = 0;
			this.graph = graph;
			this.outer = outer;
			this.segmentEdges = segmentEdges;
		}

		public int getCount() {
			return count;
		}

		public y.A.E getGraph() {
			return graph;
		}

		/**
		 * Callback used by the intersection algorithm.
		 */
		public void ā(Object o1, Object o2) {

			y.I.I s1 = (y.I.I) o1;
			y.I.I s2 = (y.I.I) o2;
			y.A.J owner1 = null, owner2 = null;

            Object intersection = y.I.I.Ă(s1,s2);
			if (intersection != null) {
				// The count includes every intersecting pair reported, including pairs of segments
				// from the same edge or group.
				count++;

				// if a conflict (intersection of segments) arises
				// we store the conflicting edges
				if (this.graph != null) {
					if (this.outer != null) {
						owner1 = (y.A.J) segmentEdges.get(s1);
						owner2 = (y.A.J) segmentEdges.get(s2);

						outer.connectGroups(owner1, owner2);
					}
				}
			}
		}
	}

	/**
	 * Returns one edge list per entry of the array from y.F.C_2.ā(groupGraph), each holding all
	 * edges of the groups whose nodes that entry lists. The result has the same length as that
	 * array.
	 */
	public y.A.A_2[] getComponentGroups() {
		
		y.A.A_2[] result;
		W[] conflictNodes;
        
		conflictNodes = y.F.C_2.ā(groupGraph);
		result = new y.A.A_2[conflictNodes.length];
		for (int i = 0; i < conflictNodes.length; i++) {

			W oneConflictNodes = conflictNodes[i];
			y.A.A_2 oneGroup = new y.A.A_2();

			for (y.A.F nodes = oneConflictNodes.Ƙ(); nodes
					.ă();) {
				oneGroup.addAll(this.getGroup(nodes.ĉ()));
				nodes.Ă();
			}
			result[i] = oneGroup;
		}
		return result;
	}
}
