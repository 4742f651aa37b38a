package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.ICloneable;

import java.util.Comparator;

/**
 * Enumerates source-to-target paths in order of cost. Each path is described by the sidetrack
 * edges it takes off the shortest path tree toward the target, and its cost is kept as the extra
 * cost over the shortest path.
 */
class KShortestPathEnumerator {

  private static final class EdgeCostComparator implements Comparator<Object> {

    public EdgeCostComparator(KShortestPathEnumerator owner) {
      this.owner = owner;
    }

    @Override
    public final int compare(Object a, Object b) {
      // Deviations are read from the owner's current edgeCost map at every comparison.
      return Comparators.compare(owner.edgeCost.getDouble(a), owner.edgeCost.getDouble(b));
    }

    private final KShortestPathEnumerator owner;
  }

  // internal search tree for nodes
  static class PathTreeNode implements ICloneable, Cloneable {
    // the left and right sub trees of the merged heap
    PathTreeNode left, right;
    // the depth of the heap, needed for the merge operation
    int depth;
    // the edge the current node represents
    Edge edge;
    // the heap of the remaining candidate edges
    ObjectHeap heap;
    /**
     * The number of entries in heap. When it is 0, heap is null.
     */
    int candidateCount;
    // the nodeIndex the tree node represents;
    int nodeIndex;

    // creates a structural copy of this PathTreeNode
    public PathTreeNode clone() {
      try {
        return (PathTreeNode) super.clone();
      }
      catch (CloneNotSupportedException e) {
        throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
      }
    }
  }

  static class ObjectHeap {
    // entries occupy indices 0 ... count - 1, the children of index i are taken at 2i and 2i + 1
    ObjectHeap(int capacity, Comparator<Object> comparator) {
      this.items = new Object[capacity];
      this.comparator = comparator;
      this.capacity = capacity;
    }

    // create a heap from an array by sifting down all inner nodes
    ObjectHeap(Object[] values, Comparator<Object> comparator) {
      this.items = values;
      this.comparator = comparator;
      count = values.length;
      for (int i = values.length / 2; i >= 0; --i) {
        siftDown(i);
      }
    }

    // moves the element at index i down until the heap invariant holds again
    void siftDown(int i) {
      Object t = this.items[i];
      int last = i;
      for (int k = 2 * i, count1 = count - 1; k < count1; k *= 2) {
        if (comparator.compare(this.items[k], this.items[k + 1]) > 0) {
          ++k;
        }
        if (comparator.compare(t, this.items[k]) > 0) {
          this.items[last] = this.items[k];
          last = k;
        }
        else {
          break;
        }
      }
      // handle last node without sibling
      if (last * 2 == count - 1 && comparator.compare(t, this.items[last * 2]) > 0) {
        this.items[last] = this.items[last * 2];
        last = last * 2;
      }
      this.items[last] = t;
    }

    void add(Object e) {
      if (count == capacity) {
        // grow by twice the capacity, but by at most 1024
        int increaseFactor = Math.min(2 * capacity, 1024);
        capacity += increaseFactor;
        Object[] newItems = new Object[capacity];
        System.arraycopy(this.items, 0, newItems, 0, this.items.length);
        this.items = newItems;
      }
      // bubble new item up to correct location
      int i = count;
      // par stays 0 once it reaches the root, so the loop must break there.
      if (count > 0) for (int par = count / 2; comparator.compare(this.items[par], e) > 0; par /= 2) {
        this.items[i] = this.items[par];
        i = par;
        if (par <= 0) {
          break;
        }
      }
      this.items[i] = e;
      ++count;
    }

    Object poll() {
      // The heap must not be empty. Callers check isEmpty first.
      Object top = items[0];
      items[0] = items[--count];
      siftDown(0);
      return top;
    }

    boolean isEmpty() {
      return count == 0;
    }

    int size() {
      return count;
    }

    Object get(int i) {
      return this.items[i];
    }

    Object[] items;
    int count = 0;// number of items in heap array
    int capacity;// number of allocated items
    Comparator<Object> comparator; // comparator to be used for priority property
  }

  // a potential alternative spur in the tree
  static class PathCandidate implements ICloneable, Cloneable {
    double pathCost;
    // the spur tree node
    PathTreeNode treeNode;
    // index into the heap of treeNode, or -1 for the edge of treeNode itself
    int edgeIndex;
    // the path this spur is based on
    PathCandidate parent;

    // creates a structural copy of this PathCandidate
    public PathCandidate clone() {
      try {
        return (PathCandidate) super.clone();
      }
      catch (CloneNotSupportedException e) {
        throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
      }
    }
  }

  // this is the implementation of the cursor
  static class PathCursor implements ICursor {
    PathCursor(KShortestPathEnumerator outer, Graph graph, IDataProvider cost, Node source, Node target,
        int k, int maxPaths) {
      this.outer = outer;
      this.graph = graph;
      this.provider = cost;
      this.source = source;
      this.target = target;
      this.k = k;
      this.maxPaths = maxPaths;
      initialize();
    }

    public boolean ok() {
      return currentPath != null;
    }

    public void next() {
      advance();
    }

    public void prev() {
      // The cursor only moves forward.
      throw new UnsupportedOperationException("prev() not supported");
    }

    public void toFirst() {
      throw new UnsupportedOperationException("toFirst() not supported");
    }

    public void toLast() {
      throw new UnsupportedOperationException("toLast() not supported");
    }

    public int size() {
      throw new UnsupportedOperationException("size() not supported");
    }

    public Object current() {
      return currentPath;
    }

    void initialize() {
      currentPath = null;
      // first compute shortest paths to the target by running Dijkstra in the transpose of the graph
      predecessorEdge = Maps.createIndexNodeMap(new Edge[this.graph.nodeCount()]);
      distance = Maps.createIndexNodeMap(new double[this.graph.nodeCount()]);
      // first reverse edges
      for (IEdgeCursor ce = this.graph.getEdgeCursor(); ce.ok(); ce.next()) {
        this.graph.reverseEdge(ce.edge());
      }
      ShortestPaths.dijkstra(this.graph, this.target, true, this.provider, distance, predecessorEdge);
      // reset graph edges
      for (IEdgeCursor ce = this.graph.getEdgeCursor(); ce.ok(); ce.next()) {
        this.graph.reverseEdge(ce.edge());
      }

      // get the shortest path for the current source
      EdgeList path = new EdgeList();
      // Source equal to target yields the empty path as the first result.
      if (predecessorEdge.get(source) != null || source == target) {
        this.outer.collectPathEdges(this.source, this.target, predecessorEdge, path);
        currentPath = path;
        if (k > 1) {
          // build the reverse shortest path search tree. edgeCost will hold the deviation of the edges
          // from the shortest path costs
          this.outer.nodes = graph.getNodeArray();
          this.outer.treeNodes = new PathTreeNode[this.graph.nodeCount()];
          this.outer.edgeCost = Maps.createIndexEdgeMap(new double[this.graph.edgeCount()]);
          this.outer.edgeSelected = Maps.createIndexEdgeMap(new boolean[this.graph.edgeCount()]);

          for (INodeCursor nodeCursor = this.graph.getNodeCursor(); nodeCursor.ok(); nodeCursor
              .next()) {
            final Node node = nodeCursor.node();
            Edge shortestPathEdge = (Edge) predecessorEdge.get(node);
            for (Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
              // if the edge is not on the shortest path from node to the target and it points to a
              // node that can reach the target, then it is a candidate in the search tree
              if (edge != shortestPathEdge && (distance.getDouble(edge.target()) < Double.MAX_VALUE)) {
                // Deviation of a sidetrack edge, never negative for correct distances: an edge of
                // cost 5 from a node at distance 7 to a node at distance 4 gives 5 - (7 - 4) = 2.
                final double value = provider.getDouble(edge) - (distance.getDouble(node) - distance.getDouble(edge.target()));
                this.outer.edgeCost.setDouble(edge, value);
                this.outer.edgeSelected.setBool(edge, true);
              }
            }
          }
          // starting at the target, we build up the search tree along the shortest path tree
          BoundedStack queue = new BoundedStack(this.graph.nodeCount());
          queue.push(target);
          while (!queue.isEmpty()) {
            final Node node = (Node) queue.pop();
            // construct a heap that connects all edges which are not on the single source shortest path
            outer.updateTreeNode(node.index(), predecessorEdge.get(node) == null ? -1
                : ((Edge) predecessorEdge.get(node)).target().index());
            // add predecessors which end here with the shortest path edge
            for (Edge edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
              final Node pred = edge.source();
              if (predecessorEdge.get(pred) == edge) {
                queue.push(pred);
              }
            }
          }

          // Without a tree node at the source no sidetrack is reachable and candidates stays null,
          // so advance() stops at once.
          if (outer.treeNodes[source.index()] != null) {
            // populate and enqueue first candidate
            CandidateComparator cc = new CandidateComparator();
            candidate = new PathCandidate();
            candidates = new ObjectHeap(4 * (k + 1), cc);
            expanded = new PathCandidate[k + 1];
            expandedCount = 0;
            // The first candidate's cost is the deviation of the cheapest sidetrack reachable from
            // the source.
            candidate.pathCost = outer.edgeCost.getDouble(outer.treeNodes[source.index()].edge);
            candidate.edgeIndex = -1;
            candidate.treeNode = outer.treeNodes[source.index()];
            candidate.parent = null;
            candidates.add(candidate.clone());
          }
        }
      }
      else {
        // no path possible
        return;
      }

      // the shortest path is the first returned path
      ++returned;
    }

    void advance() {
      // early exit condition - no further solution can be found
      currentPath = null;
      if (candidates == null || candidates.isEmpty()) {
        return;
      }
      // returned already includes the first path, so at most maxPaths paths are produced.
      if (++returned > maxPaths) {
        return;
      }
      // The cheapest candidate is read before it is polled, so the path can be rebuilt first.
      PathCandidate expand = (PathCandidate) candidates.get(0);
      Edge nextEdge;

      EdgeList path = new EdgeList();
      if (expand.edgeIndex == -1) {
        nextEdge = expand.treeNode.edge;
      }
      else {
        nextEdge = (Edge) expand.treeNode.heap.get(expand.edgeIndex);
      }
      path.push(nextEdge);
      PathCandidate parent = expand.parent;
      // The parent chain runs from this candidate back to earlier sidetracks on the path.
      for (; parent != null; expand = parent, parent = parent.parent) {
        // the edge of the parent is only part of the path if this candidate continues behind it
        if (parent.edgeIndex == -1) {
          // A heap alternative or a merged-tree child replaces the parent's edge instead of
          // following it, so that edge is not part of the path.
          if (expand.edgeIndex == 0 || expand.treeNode == parent.treeNode.left
              || expand.treeNode == parent.treeNode.right) {
            continue;
          }
        }
        else if (parent.edgeIndex >= 0 && expand.edgeIndex != -1) {
          continue;
        }
        if (parent.edgeIndex == -1) {
          nextEdge = parent.treeNode.edge;
        }
        else {
          nextEdge = (Edge) parent.treeNode.heap.get(parent.edgeIndex);
        }
        path.push(nextEdge);
      }
      // join the sidetrack edges with the shortest path segments between them
      EdgeList pathPart = new EdgeList();
      Node v = source;
      for (IEdgeCursor ce = path.edges(); ce.ok(); ce.next()) {
        nextEdge = ce.edge();
        // Each sidetrack is joined by the shortest path from the previous position to its source.
        outer.collectPathEdges(v, nextEdge.source(), predecessorEdge, pathPart);
        v = nextEdge.target();
        pathPart.add(nextEdge);
      }
      outer.collectPathEdges(v, target, predecessorEdge, pathPart);
      currentPath = pathPart;
      // expand!
      if (expanded.length <= expandedCount) {
        // grows capacity by x2 unless very large
        int increaseFactor = Math.min(expanded.length, 1024);
        PathCandidate[] temp = new PathCandidate[expanded.length + increaseFactor];
        System.arraycopy(expanded, 0, temp, 0, expanded.length);
        expanded = temp;
      }
      expand = (PathCandidate) candidates.poll();
      // Every candidate cloned from here on shares this expanded candidate as parent.
      expanded[expandedCount++] = candidate.parent = expand;
      // if we can get an alternative in the search tree, we increase the alternative by one
      // and also apply the left and right alternative of the last rooted tree
      int edgeIndex = expand.edgeIndex;
      PathTreeNode rt = expand.treeNode;
      double cost = expand.pathCost;
      Edge lastShortestPathEdge = (edgeIndex == -1 ? rt.edge : (Edge) rt.heap.get(edgeIndex));
      // expand path in root-tree, add next shortest edge in spur tree
      if (edgeIndex == -1) {
        {
          candidate.edgeIndex = -1;
          if (rt.left != null) {
            candidate.treeNode = rt.left;
            // A sibling replaces the expanded edge, so the cost swaps deviations. For a cost of 3
            // with deviation 1 and a sibling deviation of 2, the result is 3 + 2 - 1 = 4.
            candidate.pathCost = cost + outer.edgeCost.getDouble(candidate.treeNode.edge) - outer
                .edgeCost.getDouble(lastShortestPathEdge);
            // The shared candidate is a template. Each entry must be a clone, or later changes
            // would alter entries already queued.
            candidates.add(candidate.clone());
          }
          if (rt.right != null) {
            candidate.treeNode = rt.right;
            candidate.pathCost = cost + outer.edgeCost.getDouble(candidate.treeNode.edge) - outer
                .edgeCost.getDouble(lastShortestPathEdge);
            candidates.add(candidate.clone());
          }
          if (rt.candidateCount > 0) {
            candidate.edgeIndex = 0;
            candidate.treeNode = rt;
            candidate.pathCost = cost + outer.edgeCost.getDouble(candidate.treeNode.heap.get(0)) - outer
                .edgeCost.getDouble(lastShortestPathEdge);
            candidates.add(candidate.clone());
          }
        }
      }
      // expand path in spur-tree, add next level in spur tree
      else {
        lastShortestPathEdge = (Edge) rt.heap.get(edgeIndex);
        candidate.treeNode = rt;
        // Heap children of edgeIndex are taken at 2i and 2i+1 (index 0 has only the child 1) and
        // exist only below candidateCount.
        int child = edgeIndex == 0 ? 1 : 2 * edgeIndex;
        if (rt.candidateCount > child) {
          candidate.edgeIndex = child;
          candidate.pathCost = cost + outer.edgeCost.getDouble(candidate.treeNode.heap.get(child)) - outer
              .edgeCost.getDouble(lastShortestPathEdge);
          candidates.add(candidate.clone());
          if (edgeIndex > 0 && rt.candidateCount > child + 1) {
            candidate.edgeIndex = child + 1;
            candidate.pathCost = cost + outer.edgeCost.getDouble(candidate.treeNode.heap.get(child + 1)) - outer
                .edgeCost.getDouble(lastShortestPathEdge);
            candidates.add(candidate.clone());
          }
        }
      }
      // if this test returns true, there is an alternative path in the node-tree
      // continue expanding with this path unto the search tree behind the next path node
      if (outer.treeNodes[lastShortestPathEdge.target().index()] != null) {
        // build the candidate for the next path branch, if it exists
        candidate.edgeIndex = -1;
        candidate.treeNode = outer.treeNodes[lastShortestPathEdge.target().index()];
        // This sidetrack is added after the last one rather than replacing it, so only its
        // deviation is added.
        candidate.pathCost = cost + outer.edgeCost.getDouble(candidate.treeNode.edge);
        candidates.add(candidate.clone());
      }
    }

    private static final class CandidateComparator implements Comparator<Object> {
      public CandidateComparator() {
      }

      @Override
      public final int compare(Object a, Object b) {
        return Comparators.compare(((PathCandidate) a).pathCost, ((PathCandidate) b).pathCost);
      }
    }

    // candidates that have been expanded so far
    PathCandidate[] expanded;
    int expandedCount;
    INodeMap predecessorEdge;
    INodeMap distance;
    Graph graph;
    Node source;
    Node target;
    IDataProvider provider;
    int k;
    int maxPaths;
    int returned = 0;
    PathCandidate candidate;
    ObjectHeap candidates;
    EdgeList currentPath;

    private final KShortestPathEnumerator outer;
  }

  public YList getPaths(Graph g, IDataProvider cost, Node source, Node target, int k) {
    YList result = new YList();
    // addAll drains the cursor, which yields the paths as EdgeLists.
    result.addAll(new PathCursor(this, g, cost, source, target, k, k));
    return result;
  }

  public ICursor pathCursor(Graph g, IDataProvider cost, Node source, Node target, int k) {
    // k only enables the search tree (k > 1) and sizes the initial arrays. maxPaths limits the
    // number of paths.
    return new PathCursor(this, g, cost, source, target, 31, k);
  }

  void updateTreeNode(final int index, final int succIndex) {
    PathTreeNode p = succIndex != -1 ? treeNodes[succIndex] : null;
    Edge shortestPathEdge = null;
    int candidateCount = 0;
    // candidateCount ends up as the number of selected edges minus one, which is exactly the
    // number left after the cheapest one is removed.
    for (Edge edge = nodes[index].firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
      boolean candidate = edgeSelected.getBool(edge);
      if (candidate) {
        double cost = edgeCost.getDouble(edge);
        if (shortestPathEdge == null) {
          shortestPathEdge = edge;
        }
        else {
          if (cost < edgeCost.getDouble(shortestPathEdge)) {
            shortestPathEdge = edge;
          }
          ++candidateCount;
        }
      }
    }
    if (shortestPathEdge == null) {
      // A node without its own sidetrack inherits its successor's tree.
      treeNodes[index] = p;
    }
    else {
      treeNodes[index] = new PathTreeNode();
      treeNodes[index].edge = shortestPathEdge;
      treeNodes[index].candidateCount = candidateCount;
      treeNodes[index].nodeIndex = index;
      if (candidateCount > 0) {
        Edge[] candidateArray = new Edge[candidateCount];
        candidateCount = 0;
        for (Edge edge = nodes[index].firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
          if (edgeSelected.getBool(edge) && edge != shortestPathEdge) {
            candidateArray[candidateCount++] = edge;
          }
        }
        EdgeCostComparator ecc = new EdgeCostComparator(this);
        treeNodes[index].heap = new ObjectHeap(candidateArray, ecc);
      }
      else {
        treeNodes[index].heap = null;
      }
      // The successor's tree is merged in, so the node's tree holds every sidetrack on its
      // shortest path to the target.
      treeNodes[index] = mergeTreeNodes(p, treeNodes[index]);
    }
  }

  void collectPathEdges(Node source, Node target, IDataProvider predecessorEdge, EdgeList result) {
    // Every node from source up to target must have a predecessor edge. Source equal to target
    // adds nothing.
    for (Node v = source; v != target;) {
      Edge edge = (Edge) predecessorEdge.get(v);
      result.add(edge);
      v = edge.target();
    }
  }

  PathTreeNode mergeTreeNodes(PathTreeNode p1, PathTreeNode p2) {
    PathTreeNode result;
    if (p1 == null) {
      // A lone p2 becomes a leaf, discarding any children it held.
      p2.right = p2.left = null;
      p2.depth = 0;
      result = p2;
    }
    else {
      // p1 is copied before being changed, so trees shared by other nodes stay unchanged. Only the
      // nodes on the merge path are copied.
      p1 = p1.clone();
      ++p1.depth;
      // The merge descends into the shallower child, or into left when it is empty.
      boolean swapChild = p1.left == null || (p1.right != null && p1.right.depth > p1.left.depth);
      // The root keeps the smaller deviation, so each tree node's edge is its cheapest sidetrack.
      if (edgeCost.getDouble(p1.edge) > edgeCost.getDouble(p2.edge)) {
        p2.left = p1.left;
        p2.right = p1.right;
        p2.depth = p1.depth;
        if (swapChild) {
          p2.left = mergeTreeNodes(p2.left, p1);
        }
        else {
          p2.right = mergeTreeNodes(p2.right, p1);
        }
        result = p2;
      }
      else {
        if (swapChild) {
          p1.left = mergeTreeNodes(p1.left, p2);
        }
        else {
          p1.right = mergeTreeNodes(p1.right, p2);
        }
        result = p1;
      }
    }
    return result;
  }

  private PathTreeNode[] treeNodes;
  private Node[] nodes;
  private IEdgeMap edgeCost;
  private IEdgeMap edgeSelected;

}
