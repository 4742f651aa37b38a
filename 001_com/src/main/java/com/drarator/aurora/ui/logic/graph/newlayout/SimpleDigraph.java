/*
 * Stores a directed graph as a node set and an insertion-ordered edge set, plus three multimap
 * indexes: every edge touching a node, incoming edges keyed by successor, and outgoing edges keyed
 * by predecessor. Nodes must be added before any edge that uses them, and addEdge and removeEdge
 * update the edge set and all three indexes together so they stay in step. Predecessor and
 * successor queries are lazy views that map the in- or out-edge lists to their first or second
 * endpoint; counts, sources, sinks and the parent check are built on those views.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SimpleDigraph<NodeType>
        implements Digraph<NodeType> {
    /** The set of nodes. This strictly contains all nodes. */
    private final Set<NodeType> _nodes = Sets.newHashSet();

    /** Mapping from node to incoming and outgoing edges. Nodes with no edges have no entries in this map. */
    private final Multimap<NodeType, NewEdge<NodeType>> _edgesMap = ArrayListMultimap.create();

    /** Mapping from node to incoming edges. Nodes with no edges have no entries in this map. */
    private final Multimap<NodeType, NewEdge<NodeType>> _inEdgesMap = ArrayListMultimap.create();

    /** Mapping from node to outgoing edges. Nodes with no edges have no entries in this map. */
    private final Multimap<NodeType, NewEdge<NodeType>> _outEdgesMap = ArrayListMultimap.create();

    /** The set of all edges. This strictly contains all edges. */
    private final Set<NewEdge<NodeType>> _edges = Sets.newLinkedHashSet();

    @Override
    public void addEdge(NewEdge<NodeType> edge)
    {
        // Each endpoint must already be present, or checkState throws IllegalStateException, so
        // addNode has to come first.
        Preconditions.checkNotNull(edge);
        Preconditions.checkState(hasNode(edge.getFirst()));
        Preconditions.checkState(hasNode(edge.getSecond()));

        // Being a LinkedHashSet, this makes getEdges yield edges in the order they were added.
        _edges.add(edge);

        NodeType predecessor = edge.getFirst();
        NodeType successor = edge.getSecond();

        // A self-loop (first equals second) is put twice under the same node here, once per line.
        _edgesMap.put(predecessor, edge);
        _edgesMap.put(successor, edge);
        _inEdgesMap.put(successor, edge);
        _outEdgesMap.put(predecessor, edge);
    }

    @Override
    public NewEdge<NodeType> addEdge(NodeType predecessor, NodeType successor)
    {
        NewEdge<NodeType> edge = createEdge(predecessor, successor);

        addEdge(edge);

        return edge;
    }

    @Override
    public void addNode(NodeType node)
    {
        _nodes.add(node);
    }

    @Override
    public boolean allParentsVisited(NodeType node, Set<NodeType> visited, boolean considerClusterParents)
    {
        for (NodeType pred : getPredecessors(node, considerClusterParents))
        {
            // A node's own self-loop is skipped so the node does not wait on itself.
            if (pred == node)
            {
                continue;
            }

            if (!visited.contains(pred))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Factory used by addEdge(predecessor, successor), so a subclass can supply its own edge type.
     */
    protected NewEdge<NodeType> createEdge(NodeType predecessor, NodeType successor)
    {
        return new NewEdge<>(predecessor, successor);
    }

    @Override
    public NodeType getAnyPredecessor(NodeType node)
    {
        // Returns the first endpoint in in-edge insertion order, or null when the node has no
        // incoming edge.
        return Iterables.getFirst(getPredecessors(node, false), null);
    }

    @Override
    public NodeType getAnySuccessor(NodeType node)
    {
        return Iterables.getFirst(getSuccessors(node, false), null);
    }

    @Override
    public int getEdgeCount()
    {
        return Iterables.size(getEdges());
    }

    @Override
    public Iterable<NewEdge<NodeType>> getEdges()
    {
        return _edges;
    }

    @Override
    public Iterable<NewEdge<NodeType>> getEdges(NodeType node)
    {
        // The multimap yields an empty collection for an unknown node; the wrapper is a read-only
        // view that reflects later additions and removals.
        return Collections.unmodifiableCollection(_edgesMap.get(node));
    }

    @Override
    public Iterable<NewEdge<NodeType>> getInEdges(NodeType node)
    {
        return Collections.unmodifiableCollection(_inEdgesMap.get(node));
    }

    @Override
    public int getNodeCount()
    {
        return Iterables.size(getNodes());
    }

    @Override
    public Iterable<NodeType> getNodes()
    {
        return Collections.unmodifiableCollection(_nodes);
    }

    @Override
    public Iterable<NewEdge<NodeType>> getOutEdges(NodeType node)
    {
        return Collections.unmodifiableCollection(_outEdgesMap.get(node));
    }

    @Override
    public int getPredecessorCount(NodeType node)
    {
        return Iterables.size(getPredecessors(node, false));
    }

    @Override
    public Iterable<NodeType> getPredecessors(NodeType node, boolean considerCluster)
    {
        // One entry per in-edge, so two parallel edges a→b list a twice among b's predecessors and
        // getPredecessorCount(b) returns 2.
        return Iterables.transform(getInEdges(node), getFunctionGetFirst());
    }

    @Override
    public Iterable<NodeType> getSinkNodes()
    {
        List<NodeType> sinks = Lists.newArrayList();

        for (NodeType node : getNodes())
        {
            if (!hasSuccessors(node))
            {
                sinks.add(node);
            }
        }

        return sinks;
    }

    @Override
    public Iterable<NodeType> getSourceNodes()
    {
        Iterable<NodeType> sources = getSourceNodes(true);

        // Falls back to the second pass only when the first finds no node at all, for example when
        // every node lies on a cycle.
        if (Iterables.size(sources) > 0)
        {
            return sources;
        }

        sources = getSourceNodes(false);

        return sources;
    }

    protected Iterable<NodeType> getSourceNodes(boolean considerCluster)
    {
        List<NodeType> sources = Lists.newArrayList();

        for (NodeType node : getNodes())
        {
            // A source is any node with no predecessors under the given flag.
            if (Iterables.size(getPredecessors(node, considerCluster)) == 0)
            {
                sources.add(node);
            }
        }

        return sources;
    }

    @Override
    public int getSuccessorCount(NodeType node)
    {
        return Iterables.size(getSuccessors(node, false));
    }

    @Override
    public Iterable<NodeType> getSuccessors(NodeType node, boolean considerCluster)
    {
        return Iterables.transform(getOutEdges(node), getFunctionGetSecond());
    }

    @Override
    public boolean hasEdge(NewEdge<NodeType> edge)
    {
        return Iterables.contains(getEdges(), edge);
    }

    @Override
    public boolean hasEdge(NodeType pred, NodeType succ)
    {
        for (NewEdge<NodeType> edge : getOutEdges(pred))
        {
            // Objects.equal also compares null successors without throwing.
            if (Objects.equal(succ, edge.getSecond()))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean hasNode(NodeType node)
    {
        return Iterables.contains(getNodes(), node);
    }

    @Override
    public boolean hasPredecessors(NodeType node)
    {
        if (getPredecessorCount(node) > 0)
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean hasSuccessors(NodeType node)
    {
        if (getSuccessorCount(node) > 0)
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean removeEdge(NewEdge<NodeType> edge)
    {
        // The result reflects only the edge set; the index removals below run either way.
        boolean removed = _edges.remove(edge);

        NodeType predecessor = edge.getFirst();
        NodeType successor = edge.getSecond();

        // Multimap.remove drops one occurrence per call, so for a self-loop these two lines remove
        // both entries stored under the same node.
        _edgesMap.remove(predecessor, edge);
        _edgesMap.remove(successor, edge);
        _outEdgesMap.remove(predecessor, edge);
        _inEdgesMap.remove(successor, edge);

        return removed;
    }

    @Override
    public boolean removeNode(NodeType node)
    {
        boolean removed = _nodes.remove(node);

        // Copied first because removeEdge shrinks the live list behind getEdges(node), and
        // iterating it while removing would fail.
        List<NewEdge<NodeType>> edgeCopy = Lists.newArrayList(getEdges(node));
        for (NewEdge<NodeType> edge : edgeCopy)
        {
            removeEdge(edge);
        }

        // Clears any entries still left for the node in the three indexes.
        _edgesMap.removeAll(node);
        _outEdgesMap.removeAll(node);
        _inEdgesMap.removeAll(node);

        return removed;
    }

    /**
     * One stateless instance serves every graph; the typed accessor below casts it to the caller's
     * node type.
     */
    private static final Function GET_FIRST = new Function() {
        @Override
        public Object apply(Object input)
        {
            return ((NewEdge) input).getFirst();
        }
    };

    private Function<NewEdge<NodeType>, NodeType> getFunctionGetFirst()
    {
        return GET_FIRST;
    }

    private static final Function GET_SECOND = new Function() {
        @Override
        public Object apply(Object input)
        {
            return ((NewEdge) input).getSecond();
        }
    };

    private Function<NewEdge<NodeType>, NodeType> getFunctionGetSecond()
    {
        return GET_SECOND;
    }
}
