/*
 * Presents one inter-graph and a list of subgraphs as a single digraph. Node and edge queries fan
 * out to every member graph through Guava views, always visiting the inter-graph before the
 * subgraphs in list order. New nodes and edges go only to the inter-graph, while removals stop at
 * the first member graph that reports success. Subgraphs can only be supplied through the
 * constructor, and node or edge lookups throw InvalidOperationException when no member graph holds
 * the item.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidOperationException;

public class MetaDigraph<NodeType> extends SimpleDigraph<NodeType>{

	/**
	 * Receives every node and edge added through this class. It is not one of the subgraphs, so
	 * getSubgraphContainingNode never finds a node that lives only here.
	 */
	private final Digraph<NodeType> _interGraph = new SimpleDigraph<NodeType>();
	private final List<Digraph<NodeType>> _subGraphs = Lists.newArrayList();
	/**
	 * Built as a lazy concatenation over the live list, so it also covers subgraphs the second
	 * constructor appends after calling this().
	 */
	private final Iterable<Digraph<NodeType>> _allGraphs;

	public MetaDigraph() {
		this._allGraphs = Iterables.concat(Collections.singleton(_interGraph), _subGraphs);
	}

	public MetaDigraph(final Iterable<Digraph<NodeType>> subGraphs) {
		this();
		Iterables.addAll(_subGraphs, subGraphs);
	}
	
	/**
	 * Compares the two containing subgraphs by identity. If either node is in no subgraph, the
	 * lookup throws InvalidOperationException rather than this method returning false.
	 */
	public boolean isSameSubgraph(NodeType node1, NodeType node2){
		if(getSubgraphContainingNode(node1) == getSubgraphContainingNode(node2)){
			return true;
		}
		return false;
	}

	/**
	 * Checks the inter-graph first, then each subgraph in order, and returns the first graph whose
	 * hasEdge accepts the edge.
	 */
	public Digraph<NodeType> getGraphContainingEdge(final NewEdge<NodeType> edge) {
		for (final Digraph<NodeType> g : _allGraphs) {
			if (g.hasEdge(edge)) {
				return g;
			}
		}
		throw new InvalidOperationException("Could not find edge: " + edge + " in any graph");
	}

	public Iterable<Digraph<NodeType>> getSubgraphs() {
		return Collections.unmodifiableCollection(_subGraphs);
	}

	public Digraph<NodeType> getSubgraphContainingNode(final NodeType node) {
		for (final Digraph<NodeType> g : getSubgraphs()) {
			if (g.hasNode(node)) {
				return g;
			}
		}
		throw new InvalidOperationException("Could not find node: " + node + " in any subgraph");
	}

	private final Function<Digraph<NodeType>, Iterable<NodeType>> _functionGetNodes = new Function<
			Digraph<NodeType>, Iterable<NodeType>>() {

		@Override
		public Iterable<NodeType> apply(Digraph<NodeType> input) {
			return input.getNodes();
		}
	};

	@Override
	public Iterable<NodeType> getNodes() {
		// Copies the nodes into a HashSet, so a node held by several member graphs appears once.
		// Unlike the edge queries, the result is a snapshot that later graph changes do not
		// affect.
		return Sets.newHashSet(Iterables.concat(Iterables.transform(_allGraphs, _functionGetNodes)));
	}

	private final Function<Digraph<NodeType>, Iterable<NewEdge<NodeType>>> _functionGetEdges =
																													new Function<Digraph<NodeType>, Iterable<NewEdge<NodeType>>>() {

		@Override
		public Iterable<NewEdge<NodeType>> apply(Digraph<NodeType> input) {
			return input.getEdges();
		}

	};

	@Override
	public Iterable<NewEdge<NodeType>> getEdges() {
		// Stays a lazy view and keeps duplicates, so an edge stored in two member graphs is listed
		// twice.
		return Iterables.concat(Iterables.transform(_allGraphs, _functionGetEdges));
	}

	private Function<Digraph<NodeType>, Iterable<NewEdge<NodeType>>> getFunctionGetInEdges(final NodeType node) {
		return new Function<Digraph<NodeType>, Iterable<NewEdge<NodeType>>>() {
			@Override
			public Iterable<NewEdge<NodeType>> apply(Digraph<NodeType> input) {
				return input.getInEdges(node);
			}
		};
	}

	@Override
	public Iterable<NewEdge<NodeType>> getInEdges(final NodeType node) {
		return Iterables.concat(Iterables.transform(_allGraphs, getFunctionGetInEdges(node)));
	}

	private Function<Digraph<NodeType>, Iterable<NewEdge<NodeType>>> getFunctionGetOutEdges(final NodeType node) {
		return new Function<Digraph<NodeType>, Iterable<NewEdge<NodeType>>>() {
			@Override
			public Iterable<NewEdge<NodeType>> apply(Digraph<NodeType> input) {
				return input.getOutEdges(node);
			}
		};
	}

	@Override
	public Iterable<NewEdge<NodeType>> getOutEdges(final NodeType node) {
		return Iterables.concat(Iterables.transform(_allGraphs, getFunctionGetOutEdges(node)));
	}

	private Function<Digraph<NodeType>, Iterable<NewEdge<NodeType>>> getFunctionGetEdges(final NodeType node) {
		return new Function<Digraph<NodeType>, Iterable<NewEdge<NodeType>>>() {
			@Override
			public Iterable<NewEdge<NodeType>> apply(Digraph<NodeType> input) {
				return input.getEdges(node);
			}
		};
	}

	@Override
	public Iterable<NewEdge<NodeType>> getEdges(final NodeType node) {
		return Iterables.concat(Iterables.transform(_allGraphs, getFunctionGetEdges(node)));
	}

	@Override
	public boolean removeEdge(final NewEdge<NodeType> edge) {
		// Stops at the first graph that removes the edge, so a copy held by a later subgraph stays
		// in place.
		for (final Digraph<NodeType> g : _allGraphs) {
			if (g.removeEdge(edge)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean removeNode(final NodeType node) {
		// Same first-success rule as removeEdge: a node held by several member graphs is removed
		// only from the first, in inter-graph-then-subgraph order.
		for (final Digraph<NodeType> g : _allGraphs) {
			if (g.removeNode(node)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void addEdge(final NewEdge<NodeType> edge) {
		_interGraph.addEdge(edge);
	}
	
	@Override
	public NewEdge<NodeType> addEdge(NodeType predecessor, NodeType successor){
		return _interGraph.addEdge(predecessor, successor);
	}

	@Override
	public void addNode(final NodeType node) {
		_interGraph.addNode(node);
	}
}
