package com.syvoto.yfiles.algorithms;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A directed graph. Nodes and edges are kept in ordered lists; the index of a node (an edge) is its
 * position in the node (edge) list, so the indices are always 0 to <code>nodeCount() - 1</code>
 * (<code>edgeCount() - 1</code>). Data can be attached to the elements with node and edge maps,
 * and data providers can be registered under keys.
 */
public class Graph implements IGraphInterface {

  private Node firstNode;
  private Node lastNode;
  private int nodeCount;

  private Edge firstEdge;
  private Edge lastEdge;
  private int edgeCount;

  /**
   * Keeps registration order. Each key maps to a single provider.
   */
  private final Map<Object, IDataProvider> dataProviders = new LinkedHashMap<Object, IDataProvider>();
  // the node and edge maps keep their data in slots of the data arrays of the elements
  private final MapAllocator nodeAllocator = new MapAllocator(0);
  private final MapAllocator edgeAllocator = new MapAllocator(0);
  /**
   * The allocator walks only elements linked into the current list, so removed elements are not
   * reached when maps grow.
   */
  private final PortCandidateHolder nodeObjects = new PortCandidateHolder() {
    @Override
    public GraphObject firstObject() {
      return firstNode;
    }

    @Override
    public GraphObject nextObject(GraphObject obj) {
      return ((Node) obj).gNext;
    }
  };
  private final PortCandidateHolder edgeObjects = new PortCandidateHolder() {
    @Override
    public GraphObject firstObject() {
      return firstEdge;
    }

    @Override
    public GraphObject nextObject(GraphObject obj) {
      return ((Edge) obj).gNext;
    }
  };

  /**
   * Creates an empty graph.
   */
  public Graph() {
  }

  /**
   * Creates a graph that is a copy of the given graph.
   */
  public Graph(Graph graph) {
    this(graph, graph.getNodeCursor());
  }

  /**
   * Creates a graph that is a copy of the subgraph of <code>graph</code> induced by the nodes of
   * the cursor: it holds a copy of each of these nodes and of each edge between two of them.
   */
  public Graph(Graph graph, ICursor nodes) {
    // A node the cursor returns twice still gets only one copy. Only structure is copied, not data
    // providers or map values.
    Map<Node, Node> copies = new HashMap<Node, Node>();
    for (nodes.toFirst(); nodes.ok(); nodes.next()) {
      Node v = (Node) nodes.current();
      if (!copies.containsKey(v)) {
        copies.put(v, createNode());
      }
    }
    // Edges are copied in the edge-list order of the source graph. An edge with either end outside
    // the cursor is skipped.
    for (Edge e = graph.firstEdge; e != null; e = e.gNext) {
      Node s = copies.get(e.source);
      Node t = copies.get(e.target);
      if (s != null && t != null) {
        createEdge(s, t);
      }
    }
  }

  // ---- creating and removing elements -------------------------------------------------------

  /**
   * Creates a new node and appends it to the node list.
   */
  public Node createNode() {
    return new Node(this);
  }

  /**
   * Creates a new edge from <code>v</code> to <code>w</code>. It is appended to the edge list of
   * the graph, to the outgoing edges of <code>v</code> and to the incoming edges of <code>w</code>.
   */
  public Edge createEdge(Node v, Node w) {
    return createEdge(v, null, w, null, GraphElementInsertion.AFTER, GraphElementInsertion.AFTER);
  }

  /**
   * Creates a new edge from <code>v</code> to <code>w</code>. At <code>v</code> it is inserted
   * before or after the outgoing edge <code>e1</code>, at <code>w</code> before or after the
   * incoming edge <code>e2</code>; a <code>null</code> reference edge appends it to the list.
   */
  public Edge createEdge(Node v, Edge e1, Node w, Edge e2, GraphElementInsertion d1, GraphElementInsertion d2) {
    return new Edge(this, v, e1, w, e2, d1, d2);
  }

  /**
   * Appends a node that belongs to no graph to the node list.
   */
  final void appendNode(Node v) {
    // the data array must have a slot for every map (it may be short after a removal)
    if (v.d.length < nodeAllocator.base) {
      nodeAllocator.growObject(v, v.d.length, nodeAllocator.base);
    }
    // Taking nodeCount as the index keeps the indices contiguous from 0.
    v.graph = this;
    v.index = nodeCount++;
    v.gNext = null;
    v.gPrev = lastNode;
    if (lastNode == null) {
      firstNode = v;
    } else {
      lastNode.gNext = v;
    }
    lastNode = v;
  }

  /**
   * Appends an edge, already linked at its end nodes, to the edge list.
   */
  final void appendEdge(Edge e) {
    if (e.d.length < edgeAllocator.base) {
      edgeAllocator.growObject(e, e.d.length, edgeAllocator.base);
    }
    e.graph = this;
    e.index = edgeCount++;
    e.gNext = null;
    e.gPrev = lastEdge;
    if (lastEdge == null) {
      firstEdge = e;
    } else {
      lastEdge.gNext = e;
    }
    lastEdge = e;
  }

  /**
   * Renumbers every later node, so a removal costs time linear in the tail. Example: removing
   * index 2 of 5 turns indices 3 and 4 into 2 and 3. Edges are not touched here.
   */
  private void unlinkNode(Node v) {
    if (v.gPrev == null) {
      firstNode = v.gNext;
    } else {
      v.gPrev.gNext = v.gNext;
    }
    if (v.gNext == null) {
      lastNode = v.gPrev;
    } else {
      v.gNext.gPrev = v.gPrev;
    }
    for (Node n = v.gNext; n != null; n = n.gNext) {
      n.index--;
    }
    // the links stay, so a cursor standing on the removed node can still move on
    v.graph = null;
    nodeCount--;
  }

  private void unlinkEdge(Edge e) {
    // The edge is detached from its end nodes before it leaves the graph list.
    e.source.unlinkOut(e);
    e.target.unlinkIn(e);
    if (e.gPrev == null) {
      firstEdge = e.gNext;
    } else {
      e.gPrev.gNext = e.gNext;
    }
    if (e.gNext == null) {
      lastEdge = e.gPrev;
    } else {
      e.gNext.gPrev = e.gPrev;
    }
    for (Edge f = e.gNext; f != null; f = f.gNext) {
      f.index--;
    }
    // the links stay, so a cursor standing on the removed edge can still move on
    e.graph = null;
    edgeCount--;
  }

  /**
   * Removes the node and all its edges from the graph. The node can be put back with
   * {@link #reInsertNode(Node)}, its edges with {@link #reInsertEdge(Edge)}.
   */
  public void removeNode(Node v) {
    // Nodes of another graph, and nodes already removed, are ignored without error.
    if (v.graph != this) {
      return;
    }
    // A self-loop is removed by the first loop, which also unlinks it from the incoming edges, so
    // the second loop does not see it.
    while (v.firstOut != null) {
      removeEdge(v.firstOut);
    }
    while (v.firstIn != null) {
      removeEdge(v.firstIn);
    }
    unlinkNode(v);
  }

  /**
   * Removes the edge from the graph. It can be put back with {@link #reInsertEdge(Edge)}.
   */
  public void removeEdge(Edge e) {
    if (e.graph != this) {
      return;
    }
    unlinkEdge(e);
  }

  /**
   * Puts a node that was removed from this graph back; it is appended to the node list.
   */
  public void reInsertNode(Node v) {
    // A reinserted node goes to the end of the list with index nodeCount, not back to its old
    // position.
    if (v.graph == null) {
      appendNode(v);
    }
  }

  /**
   * Puts an edge that was removed from this graph back; both its end nodes must be in the graph.
   * It is appended to the edge list and to the edge lists of its end nodes.
   */
  public void reInsertEdge(Edge e) {
    // The end-node check comes before any linking, so a failed call changes nothing.
    if (e.graph != null) {
      return;
    }
    if (e.source.graph != this || e.target.graph != this) {
      throw new IllegalArgumentException("The end nodes of the edge are not in this graph.");
    }
    e.source.linkOut(e, null, GraphElementInsertion.AFTER);
    e.target.linkIn(e, null, GraphElementInsertion.AFTER);
    appendEdge(e);
  }

  /**
   * Hides the node and its edges: they are removed from the graph but can be shown again with
   * {@link #unhide(Node)} and {@link #unhide(Edge)}.
   */
  public void hide(Node v) {
    removeNode(v);
  }

  /**
   * Hides the edge: it is removed from the graph but can be shown again with
   * {@link #unhide(Edge)}.
   */
  public void hide(Edge e) {
    removeEdge(e);
  }

  /**
   * Shows a hidden node again.
   */
  public void unhide(Node v) {
    reInsertNode(v);
  }

  /**
   * Shows a hidden edge again; its end nodes must be in the graph.
   */
  public void unhide(Edge e) {
    reInsertEdge(e);
  }

  /**
   * Removes all nodes and edges.
   */
  public void clear() {
    // Removing from the end leaves no later elements to renumber, so each removal is constant
    // apart from the edges of a node.
    while (lastEdge != null) {
      removeEdge(lastEdge);
    }
    while (lastNode != null) {
      removeNode(lastNode);
    }
  }

  /**
   * Gives the edge new end nodes. It is appended to the edge lists of the new end nodes; its
   * position in the edge list of the graph does not change.
   */
  public void changeEdge(Edge e, Node newSource, Node newTarget) {
    changeEdge(e, newSource, null, GraphElementInsertion.AFTER, newTarget, null, GraphElementInsertion.AFTER);
  }

  /**
   * Gives the edge new end nodes: the source of <code>e1</code> becomes its source, where it is
   * inserted before or after <code>e1</code> in the outgoing edges, and the target of
   * <code>e2</code> becomes its target, where it is inserted before or after <code>e2</code> in
   * the incoming edges.
   */
  public void changeEdge(Edge e, Edge e1, Edge e2, GraphElementInsertion d1, GraphElementInsertion d2) {
    // e1 and e2 are dereferenced and must not be null.
    changeEdge(e, e1.source, e1, d1, e2.target, e2, d2);
  }

  /**
   * Gives the edge new end nodes. At the new source it is inserted before or after the outgoing
   * edge <code>sourceReference</code>, at the new target before or after the incoming edge
   * <code>targetReference</code>; a <code>null</code> reference appends it.
   */
  private void changeEdge(Edge e, Node newSource, Edge sourceReference, GraphElementInsertion sourceD,
                         Node newTarget, Edge targetReference, GraphElementInsertion targetD) {
    // Unlinking uses the old end nodes, so it must happen before source and target are reassigned.
    // An edge outside this graph only gets its fields set.
    if (e.graph == this) {
      e.source.unlinkOut(e);
      e.target.unlinkIn(e);
    }
    e.source = newSource;
    e.target = newTarget;
    if (e.graph == this) {
      newSource.linkOut(e, sourceReference, sourceD);
      newTarget.linkIn(e, targetReference, targetD);
    }
  }

  /**
   * Swaps source and target of the edge.
   */
  public void reverseEdge(Edge e) {
    // A self-loop stays a self-loop but is moved to the end of its node's lists.
    changeEdge(e, e.target, e.source);
  }

  /**
   * Moves the node to the front of the node list.
   */
  public void moveToFirst(Node v) {
    if (v.graph != this || v == firstNode) {
      return;
    }
    // unlinkNode clears graph and decrements nodeCount, so both are restored below. Example:
    // moving index 3 of 4 leaves 0..2, shifts them to 1..3 and gives v index 0. firstNode is
    // non-null because v was not the only node.
    unlinkNode(v);
    v.graph = this;
    for (Node n = firstNode; n != null; n = n.gNext) {
      n.index++;
    }
    v.index = 0;
    v.gPrev = null;
    v.gNext = firstNode;
    firstNode.gPrev = v;
    firstNode = v;
    nodeCount++;
  }

  /**
   * Moves the node to the end of the node list.
   */
  public void moveToLast(Node v) {
    if (v.graph != this || v == lastNode) {
      return;
    }
    // appendNode gives v the next index and restores graph and nodeCount.
    unlinkNode(v);
    appendNode(v);
  }

  // ---- queries ------------------------------------------------------------------------------

  /**
   * Returns the number of nodes.
   */
  public final int nodeCount() {
    return nodeCount;
  }

  /**
   * Returns the number of edges.
   */
  public final int edgeCount() {
    return edgeCount;
  }

  /**
   * Tells whether the graph has no nodes.
   */
  public final boolean isEmpty() {
    return nodeCount == 0;
  }

  /**
   * Returns the first node, or <code>null</code> for an empty graph.
   */
  public final Node firstNode() {
    return firstNode;
  }

  /**
   * Returns the last node, or <code>null</code> for an empty graph.
   */
  public final Node lastNode() {
    return lastNode;
  }

  /**
   * Returns the first edge, or <code>null</code> if there are no edges.
   */
  public final Edge firstEdge() {
    return firstEdge;
  }

  /**
   * Returns the last edge, or <code>null</code> if there are no edges.
   */
  public final Edge lastEdge() {
    return lastEdge;
  }

  /**
   * Tells whether the node belongs to this graph.
   */
  public final boolean contains(Node v) {
    return v != null && v.graph == this;
  }

  /**
   * Tells whether the edge belongs to this graph.
   */
  public final boolean contains(Edge e) {
    return e != null && e.graph == this;
  }

  /**
   * Tells whether there is an edge from <code>source</code> to <code>target</code>.
   */
  public boolean containsEdge(Node source, Node target) {
    // source must not be null.
    return source.getEdgeTo(target) != null;
  }

  /**
   * Returns a cursor over the nodes in the order of the node list.
   */
  public INodeCursor getNodeCursor() {
    return new NodeCursor();
  }

  /**
   * Returns a cursor over the edges in the order of the edge list.
   */
  public IEdgeCursor getEdgeCursor() {
    return new EdgeCursor();
  }

  /**
   * Returns the nodes in the order of the node list, for use in for-each loops.
   */
  public Iterable<Node> getNodes() {
    // The iterator reads gNext only when advancing, and removed nodes keep their links, so
    // removing the returned node does not stop the iteration. remove() is not overridden.
    return () -> new java.util.Iterator<Node>() {
      private Node next = firstNode;

      @Override
      public boolean hasNext() {
        return next != null;
      }

      @Override
      public Node next() {
        if (next == null) {
          throw new java.util.NoSuchElementException();
        }
        Node result = next;
        next = next.gNext;
        return result;
      }
    };
  }

  /**
   * Returns the edges in the order of the edge list, for use in for-each loops.
   */
  public Iterable<Edge> getEdges() {
    return () -> new java.util.Iterator<Edge>() {
      private Edge next = firstEdge;

      @Override
      public boolean hasNext() {
        return next != null;
      }

      @Override
      public Edge next() {
        if (next == null) {
          throw new java.util.NoSuchElementException();
        }
        Edge result = next;
        next = next.gNext;
        return result;
      }
    };
  }

  /**
   * Returns the nodes in the order of the node list; the array index of a node is its index.
   */
  public Node[] getNodeArray() {
    // Placing each node by its index relies on the indices being exactly 0..nodeCount-1.
    Node[] result = new Node[nodeCount];
    for (Node v = firstNode; v != null; v = v.gNext) {
      result[v.index] = v;
    }
    return result;
  }

  /**
   * Returns the edges in the order of the edge list; the array index of an edge is its index.
   */
  public Edge[] getEdgeArray() {
    Edge[] result = new Edge[edgeCount];
    for (Edge e = firstEdge; e != null; e = e.gNext) {
      result[e.index] = e;
    }
    return result;
  }

  /**
   * Reorders the node list with the given comparator.
   */
  public void sortNodes(Comparator comp) {
    // After sorting, every index is rewritten to the node's new position.
    if (nodeCount < 2) {
      return;
    }
    Node[] nodes = getNodeArray();
    Comparators.sort(nodes, comp);
    firstNode = nodes[0];
    lastNode = nodes[nodes.length - 1];
    for (int i = 0; i < nodes.length; i++) {
      nodes[i].index = i;
      nodes[i].gPrev = i > 0 ? nodes[i - 1] : null;
      nodes[i].gNext = i + 1 < nodes.length ? nodes[i + 1] : null;
    }
  }

  /**
   * Reorders the edge list with the given comparator.
   */
  public void sortEdges(Comparator comp) {
    if (edgeCount < 2) {
      return;
    }
    Edge[] edges = getEdgeArray();
    Comparators.sort(edges, comp);
    firstEdge = edges[0];
    lastEdge = edges[edges.length - 1];
    for (int i = 0; i < edges.length; i++) {
      edges[i].index = i;
      edges[i].gPrev = i > 0 ? edges[i - 1] : null;
      edges[i].gNext = i + 1 < edges.length ? edges[i + 1] : null;
    }
  }

  /**
   * Sorts the incoming edges of every node with <code>inComp</code> and the outgoing edges with
   * <code>outComp</code>; a <code>null</code> comparator leaves those lists as they are.
   */
  public void sortEdges(Comparator inComp, Comparator outComp) {
    for (Node v = firstNode; v != null; v = v.gNext) {
      if (inComp != null) {
        v.sortInEdges(inComp);
      }
      if (outComp != null) {
        v.sortOutEdges(outComp);
      }
    }
  }

  // ---- node maps, edge maps and data providers ----------------------------------------------

  /**
   * Creates a map that stores data for the nodes of this graph. Dispose it with
   * {@link #disposeNodeMap(INodeMap)} when it is no longer needed.
   */
  public INodeMap createNodeMap() {
    return nodeAllocator.createNodeMap(nodeObjects, "node map");
  }

  /**
   * Creates a map that stores data for the edges of this graph. Dispose it with
   * {@link #disposeEdgeMap(IEdgeMap)} when it is no longer needed.
   */
  public IEdgeMap createEdgeMap() {
    return edgeAllocator.createEdgeMap(edgeObjects, "edge map");
  }

  /**
   * Releases a node map created by this graph; other maps are left alone.
   * @throws IllegalArgumentException if the map was created by another graph
   * @throws IllegalStateException if the map is disposed already
   */
  public void disposeNodeMap(INodeMap map) {
    nodeAllocator.releaseNodeMap(map, nodeObjects);
  }

  /**
   * Releases an edge map created by this graph; other maps are left alone.
   * @throws IllegalArgumentException if the map was created by another graph
   * @throws IllegalStateException if the map is disposed already
   */
  public void disposeEdgeMap(IEdgeMap map) {
    edgeAllocator.releaseEdgeMap(map, edgeObjects);
  }

  /**
   * Registers the data provider under the given key, replacing the one registered before.
   */
  public void addDataProvider(Object providerKey, IDataProvider data) {
    // A null provider is stored, and getDataProvider then returns null just as for an absent key.
    dataProviders.put(providerKey, data);
  }

  /**
   * Returns the data provider registered under the key, or <code>null</code>.
   */
  @Override
  public IDataProvider getDataProvider(Object providerKey) {
    return dataProviders.get(providerKey);
  }

  /**
   * Removes the data provider registered under the key.
   */
  public void removeDataProvider(Object providerKey) {
    dataProviders.remove(providerKey);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Graph with ").append(nodeCount).append(" nodes and ").append(edgeCount).append(" edges");
    for (Edge e = firstEdge; e != null; e = e.gNext) {
      sb.append('\n').append(e);
    }
    return sb.toString();
  }

  // ---- implementation classes ---------------------------------------------------------------

  private final class NodeCursor implements INodeCursor {
    /**
     * Starts at the first node as of creation, while toFirst rereads it. size() reports the live
     * count.
     */
    private Node current = firstNode;

    @Override
    public boolean ok() {
      return current != null;
    }

    @Override
    public void next() {
      if (current != null) {
        current = current.gNext;
      }
    }

    @Override
    public void prev() {
      // Once the cursor has run past either end, it stays null. toFirst or toLast is needed to
      // restart.
      if (current != null) {
        current = current.gPrev;
      }
    }

    @Override
    public Object current() {
      return current;
    }

    @Override
    public Node node() {
      return current;
    }

    @Override
    public int size() {
      return nodeCount;
    }

    @Override
    public void toFirst() {
      current = firstNode;
    }

    @Override
    public void toLast() {
      current = lastNode;
    }

    @Override
    public void cyclicNext() {
      // Wraps from the last node to the first. On an empty graph the cursor stays null.
      current = current == null || current.gNext == null ? firstNode : current.gNext;
    }

    @Override
    public void cyclicPrev() {
      current = current == null || current.gPrev == null ? lastNode : current.gPrev;
    }
  }

  private final class EdgeCursor implements IEdgeCursor {
    private Edge current = firstEdge;

    @Override
    public boolean ok() {
      return current != null;
    }

    @Override
    public void next() {
      if (current != null) {
        current = current.gNext;
      }
    }

    @Override
    public void prev() {
      if (current != null) {
        current = current.gPrev;
      }
    }

    @Override
    public Object current() {
      return current;
    }

    @Override
    public Edge edge() {
      return current;
    }

    @Override
    public int size() {
      return edgeCount;
    }

    @Override
    public void toFirst() {
      current = firstEdge;
    }

    @Override
    public void toLast() {
      current = lastEdge;
    }

    @Override
    public void cyclicNext() {
      current = current == null || current.gNext == null ? firstEdge : current.gNext;
    }

    @Override
    public void cyclicPrev() {
      current = current == null || current.gPrev == null ? lastEdge : current.gPrev;
    }
  }
}
