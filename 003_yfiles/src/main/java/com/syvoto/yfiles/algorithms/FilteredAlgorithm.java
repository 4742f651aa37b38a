package com.syvoto.yfiles.algorithms;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * <p>Post-processes an aggregation so that each aggregate has a number of children between a minimum
 * and a maximum degree.</p>
 * <p>Aggregates with too many children are split into new intermediate aggregates. Aggregates with too
 * few children absorb the children of suitable child aggregates. An optional core algorithm computes
 * the aggregation before it is post-processed.</p>
 */
class FilteredAlgorithm implements AggregationAlgorithm {

  static final byte MODE_NONE = 0;
  static final byte MODE_FULL = 1;

  private byte mode;

  private int minDegree;
  private int maxDegree;
  private byte nodeTypePolicy = (byte)NodeTypeHandlingPolicy.IGNORE.value();

  private AggregationAlgorithm core;
  private AggregationContext settings;
  private boolean geometric;
  private long timeLimit = Long.MAX_VALUE;
  private long startTime;
  private IDataProvider nodeTypeProvider;

  /**
   * Initializes a new instance of the {@link FilteredAlgorithm} class.
   * @param core The aggregation algorithm to wrap.
   *             If this is <code>null</code> only the filter is applied.
   */
  FilteredAlgorithm( AggregationAlgorithm core ) {
    this.core = core;
  }

  /**
   * Initializes a new instance of the {@link FilteredAlgorithm} class.
   * @param minDegree The minimum entity size of an aggregated node.
   * @param maxDegree The maximum entity size of an aggregated node.
   * @param mode The operation mode of the algorithm.
   */
  FilteredAlgorithm(int minDegree, int maxDegree, byte mode) {
    this.minDegree = minDegree;
    this.maxDegree = maxDegree;
    this.mode = mode;
    
  }

  /**
   * Gets the time limit as set in the context.
   * @return The backing value.
   */
  public long getTimeLimit() {
    return this.timeLimit;
  }

  /**
   * Sets the time limit for clustering.
   * @param value The new time limit to set.
   */
  public void setTimeLimit( long value ) {
    this.timeLimit = value;
  }

  /**
   * Gets the operation mode of the algorithm.
   * @return One of the mode constants.
   */
  public byte getMode() {
    return this.mode;
  }

  /**
   * Sets the operation mode of the algorithm.
   * @param value One of the mode constants.
   */
  public void setMode( byte value ) {
    this.mode = value;
  }

  /**
   * Gets the minimum entity size of an aggregated node.
   * @return The backing value.
   */
  public int getMinDegree() {
    return this.minDegree;
  }

  /**
   * Sets the minimum entity size of an aggregated node.
   * @param value The new value to set.
   */
  public void setMinDegree( int value ) {
    this.minDegree = value;
  }

  /**
   * Gets the maximum entity size of an aggregated node.
   * @return The backing value.
   */
  public int getMaxDegree() {
    return this.maxDegree;
  }

  /**
   * Sets the maximum entity size of an aggregated node.
   * @param value The new value to set.
   */
  public void setMaxDegree( int value ) {
    this.maxDegree = value;
  }

  /**
   * Returns the backing value.
   * @return The value of one of {@link NodeTypeHandlingPolicy}.
   * @see NodeTypeHandlingPolicy
   */
  public byte getNodeTypePolicy() {
    return this.nodeTypePolicy;
  }

  /**
   * Sets the backing value.
   * @param value One of the values of {@link NodeTypeHandlingPolicy}.
   * @see NodeTypeHandlingPolicy
   */
  public void setNodeTypePolicy( byte value ) {
    this.nodeTypePolicy = value;
  }

  /**
   * Gets whether geometric clustering has been requested.
   * @return The backing value.
   */
  public boolean isGeometric() {
    return this.geometric;
  }

  /**
   * Sets whether geometric clustering has been requested.
   * @param value The new value to set.
   */
  public void setGeometric( boolean value ) {
    this.geometric = value;
  }

  /**
   * Accepts the settings if there is no core algorithm or the core algorithm accepts them.
   */
  @Override
  public boolean accepts( AggregationContext settings ) {
    // Without a core, any settings are accepted.
    if (this.core == null) {
      return true;
    }
    return this.core.accepts(settings);
  }

  /**
   * Runs the core algorithm, if any, and then post-processes the result according to the settings.
   */
  @Override
  public boolean acceptsGraph( Graph graph, INodeMap result, AggregationContext settings ) {
    boolean accepted;
    if (this.core != null) {
      accepted = this.core.acceptsGraph(graph, result, settings);
    } else {
      accepted = true;
    }
    if (accepted) {
      // Post-processing only runs when the bounds restrict anything: a minimum above 1 or a
      // maximum below the node count.
      if (settings.getMinimumClusterSize() > 1 || settings.getMaximumClusterSize()
                                          < graph.nodeCount()) {
        this.settings = settings;
        setMinDegree(settings.getMinimumClusterSize());
        setMaxDegree(settings.getMaximumClusterSize());
        setNodeTypePolicy(settings.getNodeTypePolicy());
        setGeometric(settings.getAggregationPolicy() == (byte)AggregationPolicy.GEOMETRIC.value());
        long timeLimit = this.settings.getTimeLimit();
        setTimeLimit(timeLimit);
        // MODE_NONE applies for limits under 1000, which are compared with elapsed milliseconds,
        // or when both counts exceed 5000. It skips the neighbour counts and pairs children by
        // size only.
        if (timeLimit < 1000 ||
                (graph.nodeCount() > 5000 && graph.edgeCount() > 5000)) {
          setMode(MODE_NONE);
        } else {
          setMode(MODE_FULL);
        }
        clusterGraph(graph, result);
      }
    }
    return accepted;
  }

  /**
   * Returns the overriding text.
   * @return A formatted description of this class's properties.
   */
  @Override
  public String toString() {
    return "UniformClustering{core=" + this.core + '}';
  }

  private boolean hasTimeLeft() {
    // The context's clock takes precedence. The own limit only applies without settings, and
    // Long.MAX_VALUE means unlimited.
    if (this.settings != null) {
      return this.settings.hasTimeLeft();
    }
    if (this.timeLimit == Long.MAX_VALUE) {
      return true;
    }
    return (System.currentTimeMillis() - this.startTime) < this.timeLimit;
  }

  void clusterGraph(Graph graph, INodeMap nodeInfo) {
    this.startTime = System.currentTimeMillis();
    
    
    // Fetched before the aggregation graph is built, because its construction reads this provider
    // to assign node types under SEPARATE_AT_LEAVES.
    this.nodeTypeProvider = graph.getDataProvider(NodeAggregation.NODE_TYPE_DPKEY);
    
    
    AggregationGraph aggregation = new AggregationGraph(this, graph, nodeInfo, this.nodeTypePolicy);
    Graph g = aggregation.graph;
    boolean reversed = false;
    // Reversed bounds are swapped for the run and swapped back before each return, so the getters
    // report the bounds as they were set.
    if (this.minDegree > this.maxDegree) {
      swapDegreeBounds();
      reversed = true;
    }
    // There is nothing to do when the aggregate graph has fewer than three nodes, time is up, the
    // bounds are 0 and Integer.MAX_VALUE, or every aggregate with children already lies within the
    // bounds.
    if (g.nodeCount() < 3 || !hasTimeLeft()
            || (this.minDegree == 0 && this.maxDegree == Integer.MAX_VALUE)
            || !hasDegreeOutOfRange(g)) {
      aggregation.dispose();
      if (reversed) {
        swapDegreeBounds();
      }
      return;
    }
    
    
    INodeMap layers = Maps.createHashedNodeMap();
    // BFS layers from the root give each aggregate its depth. Sorting by descending depth visits
    // the deepest aggregates first, so children are reshaped before their parents.
    Bfs.getLayers(g, new NodeList(aggregation.getLastNode()), layers);
    
    
    
    NodeList ordered = new NodeList(g.getNodeCursor());
    ordered.sort(new DescendingCountComparator(layers));
    
    
   
    INodeMap neighbours = g.createNodeMap();
    
    
    // Neighbour counts are computed only here. Otherwise the map stays empty, and clusterNodes
    // takes the size-only path when geometric clustering or MODE_NONE is set.
    if (this.mode == MODE_FULL && !this.geometric && hasTimeLeft()) {
      
      
      INodeMap leafEdges = g.createNodeMap();
      IEdgeMap edgeNodes = graph.createEdgeMap();
      // leafEdges is keyed on aggregates and edgeNodes on input edges, so each map is created on
      // and disposed by its own graph.
      buildAggregation(graph, aggregation, leafEdges, edgeNodes);
      
      
      
      
      buildNeighbourCounts(g, neighbours, leafEdges, edgeNodes);
      g.disposeNodeMap(leafEdges);
      graph.disposeEdgeMap(edgeNodes);
    }
    IDataProvider typeFlags = graph.getDataProvider(NodeAggregation.TOP_LEVEL_NODES_DPKEY);
    HashSet processed = new HashSet();
    for (INodeCursor nc = ordered.nodes(); 
            nc.ok()
            && hasTimeLeft();
            
         nc.next()) {
      Node node = nc.node();
      // Split groups, moved children and aggregates removed by merging are all in processed.
      // Skipping them keeps the loop from reworking them or touching removed nodes.
      if (processed.contains(node)) {
        
        continue;
      }
      int degree = node.outDegree();
      // Leaves with out degree 0 fall through both branches.
      if (degree > 0 && degree < this.minDegree) {
       
    	  // The filtered list only decides whether merging is attempted. That takes at least two
    	  // flagged children with at most maxDegree children each, and no top-level flag on the
    	  // node itself. clusterNodes still receives all successors.
    	  NodeList temp = new NodeList(node.getSuccessorCursor());
        NodeList nodes = new NodeList();
        for (INodeCursor c = temp.nodes(); 
                 
                c.ok();
                c.next()) {
          Node child = c.node();
          int numSuccessors = child.outDegree();
          if ((numSuccessors <= this.maxDegree) && aggregation.isFlagged(child)) {
            if (!hasNodeTypeFlag(node, aggregation, typeFlags)) {
              nodes.add(child);
            }
          }
        }
        if (nodes.size() >= 2) {
          clusterNodes(g, temp, aggregation, neighbours, processed);
        } 
        // a node with too few children is not split
        continue;
      }
      
      
      if (node.outDegree() > this.maxDegree) {
        splitNode(g, node, aggregation, typeFlags, processed);
      }
    }
    g.disposeNodeMap(neighbours);
    // Runs after the loop, so aggregates left with zero or one child by splitting and merging are
    // dissolved before results are written back.
    removeLeaves(g, aggregation);
    
    
    // Writes the new tree back, so each input node's info points at the info of its copy's parent.
    // Input nodes without an info are skipped.
    for (INodeCursor nc = graph.getNodeCursor(); 
         
            nc.ok();
            nc.next()) {
      Node node = nc.node();
      AggregationInfo info = (AggregationInfo)nodeInfo.get(node);
      if (info == null) {
        continue;
      }
      Node aggregated = aggregation.getCopy(node);
      Node parent = aggregation.getParentNode(aggregated);
      if (parent != null) {
        info.setParentAggregation(aggregation.getInfo(parent));
      }
    }
    aggregation.dispose();
    if (reversed) {
      swapDegreeBounds();
    }
  }

  /**
   * For each aggregate, counts the registered input edges it shares with every other aggregate.
   * Example: three edges registered at both A and B give A's entry a count of 3 for B. The
   * aggregate itself is never counted, and its neighbours list holds each other aggregate once, in
   * first-seen order.
   */
  private void buildNeighbourCounts(Graph g, INodeMap neighbours,
          IDataProvider adj, IDataProvider edgeIncluded) {
    for (INodeCursor nc = g.getNodeCursor(); 
                  nc.ok();
                 nc.next()) {
      Node n = nc.node();
      EdgeList edges = (EdgeList)adj.get(n);
      if (edges == null) {
        continue;
      }
      NodeNeighbours nn = new NodeNeighbours(n);
      HashSet counted = new HashSet();
      for (IEdgeCursor ec = edges.edges(); 
                 
              ec.ok();
              ec.next()) {
        Edge e = ec.edge();
        NodeList nodes = (NodeList)edgeIncluded.get(e);
        for (INodeCursor nodeCursor = nodes.nodes(); 
                        nodeCursor.ok(); 
                     nodeCursor.next()) {
          Node target = nodeCursor.node();
          if (n.equals(target)) {
            
            continue;
          }
          if (counted.add(target)) {
            
            nn.neighbours.add(target);
          }
          nn.counts.setInt(target, nn.counts.getInt(target) + 1);
        }
      }
      
      
      neighbours.set(n, nn);
    }
  }

  /**
   * Removes aggregates with fewer than two children, moving a single child to the parent aggregate.
   */
  private void removeLeaves(Graph g, AggregationGraph aggregation) {
    // Only aggregates listed in roots are checked, so copies of plain input nodes are never
    // removed here.
    for (INodeCursor nc2 = aggregation.roots.nodes(); 
         nc2.ok();
         
         nc2.next()) {
      Node temp = nc2.node();
      if (temp.outDegree() >= 2) {
        
        continue;
      }
      // Under SEPARATE_AT_LEAVES, an aggregate is kept when it and its parent both carry labels
      // and they differ. Otherwise it is dissolved.
      boolean collapseNode = true;
      if (this.nodeTypePolicy == (byte)NodeTypeHandlingPolicy.SEPARATE_AT_LEAVES.value()) {
        
        Node parent = aggregation.getParentNode(temp);
        Object nodeType = parent == null ? null : aggregation.getLabel(parent);
        if (nodeType == null) {
          
          collapseNode = true;
        } else {
          Object tempNodeType = aggregation.getLabel(temp);
          if (tempNodeType == null || nodeType.equals(tempNodeType)) {
            collapseNode = true;
          } else {
            
            collapseNode = false;
          }
        }
      }
      if (collapseNode) {
        // A single child is reattached to the grandparent, which takes the dissolved aggregate's
        // label if it has none. An aggregate with no children is simply removed.
        if (temp.outDegree() == 1) {
          Node child = temp.getSuccessorCursor().node();
          Node parent = aggregation.getParentNode(temp);
          if (parent != null) {
            g.changeEdge(temp.getEdgeTo(child), parent, child);
            transferInfo(child, parent, aggregation);
            if (this.nodeTypePolicy == (byte)NodeTypeHandlingPolicy.SEPARATE_AT_LEAVES.value() && aggregation.getLabel(parent) == null && aggregation.getLabel(temp) != null) {
              aggregation.setLabel(parent, aggregation.getLabel(temp));
            }
          }
        }
        g.removeNode(temp);
      }
    }
  }

  /**
   * Distributes the children of an overloaded node among new intermediate aggregates.
   */
  private void splitNode(Graph g, Node n, AggregationGraph aggregation, IDataProvider typeFlags, HashSet roots) {
    
    // Example with minDegree 2 and maxDegree 6, so intendedSize is 4. With 20 children,
    // targetDegree is 20 / 4 = 5, which is in range, so it becomes 4. That gives 4 groups of up to
    // max(20 / 4, 2) = 5 children. With 100 children, 100 / 4 = 25 is clamped to 6, and 100 / 6 =
    // 16 is at least 6. So both values drop to 5, and 5 groups of 5 hang under n with further
    // groups nested below them.
    int out = aggregation.getOutDegree(n);
    
    
    
    
    
    // intendedSize is the midpoint of the bounds rounded down, e.g. 2 and 7 give 4.
    double d = 0.5 * (this.maxDegree + this.minDegree);
    int intendedSize = (int)d;

    
    
    int targetDegree = out / intendedSize;
    if (targetDegree < this.minDegree || targetDegree > this.maxDegree) {
      targetDegree = (targetDegree < this.minDegree) ? this.minDegree : this.maxDegree;
    } else {
      targetDegree = intendedSize;
    }
    
    
    
    
    
    // This is the number of children each new group takes. A new group starts whenever the running
    // count is a multiple of it.
    int maxEdgesPerNode = Math.max(out / targetDegree, this.minDegree);
    
    
    boolean mustRearrange = out / targetDegree >= this.maxDegree;
    if (mustRearrange) {
      targetDegree = Math.max(targetDegree - 1, 1);
      maxEdgesPerNode = Math.max(this.maxDegree - 1, 1);
    }
    
    
    
    
    int currentEdgeCount = 0;
    
    
    
    Node currentGroup = null;
    
    
    
    Node currentTargetSuccessor = null;
    
    
    
    Node firstGroup = null;
    AggregationInfo info = aggregation.getInfo(n);
    
    EdgeList outEdges;
    // With top-level flags present, flagged input nodes stay directly under n, and only aggregates
    // and unflagged children are redistributed.
    if (typeFlags != null) {
        
        
        
        outEdges = new EdgeList();
        for (IEdgeCursor outEdgeCursor = n.getOutEdgeCursor((Edge) null); 
                 outEdgeCursor.ok();
                     outEdgeCursor.next()) {
          Edge currentEdge = outEdgeCursor.edge();
          Node target2 = currentEdge.target();
          if (aggregation.isFlagged(target2) 
                  ||
               !hasNodeTypeFlag(target2, aggregation, typeFlags)) {
            
            
             outEdges.add(currentEdge);
           }
        }
    } else {
      outEdges = new EdgeList(n.getOutEdgeCursor((Edge) null));
    }

    NodeList lastlyAdded = new NodeList();
    NodeList nodes = new NodeList();

    
    
    for (IEdgeCursor ec = outEdges.edges(); 
             
            ec.ok();
            ec.next()) {
      Edge e = ec.edge();
      Node child = e.target();
      
      if (currentGroup == null ||
              currentEdgeCount % maxEdgesPerNode == 0) {
        
        currentGroup = g.createNode();
        // The first targetDegree groups hang directly under n, and later groups are nested below
        // them.
        if (currentEdgeCount < maxEdgesPerNode * targetDegree) {
          g.createEdge(n, currentGroup);
          aggregation.setInfo(currentGroup, new AggregationInfo(info, true));
          nodes.add(currentGroup);
          
          
          if (currentEdgeCount == 0) {
            firstGroup = currentGroup;
          }
        } else {
          
          
          // If firstGroup is unset, a host is taken from the groups under n, or else from the
          // overflow groups created so far.
          if (firstGroup == null) {
            
            
            if (nodes.size() > 0) {
              firstGroup = nodes.popNode();
            } else {
              nodes.addAll(lastlyAdded);
              lastlyAdded = new NodeList();
              firstGroup = nodes.popNode();
            }
          }
          
          lastlyAdded.add(currentGroup);
          currentTargetSuccessor = firstGroup;
          info = aggregation.getInfo(firstGroup);
          g.createEdge(currentTargetSuccessor, currentGroup); 
          aggregation.setInfo(currentGroup, new AggregationInfo(info, true));
        }
        
        
        // New groups go into roots, so removeLeaves checks them, and into processed, so the main
        // loop skips them.
        aggregation.roots.add(currentGroup);
        roots.add(currentGroup);
      }
      g.removeEdge(e);
      g.createEdge(currentGroup, child);
      transferInfo(child, currentGroup, aggregation);
      
      
      // A group takes the type of the last typed non-aggregate child moved into it.
      if (this.nodeTypePolicy == (byte)NodeTypeHandlingPolicy.SEPARATE_AT_LEAVES.value() && this.nodeTypeProvider != null && !aggregation.isFlagged(child)) {
        Object nodeType = aggregation.getPropagatedValue(child);
          if (nodeType != null) {
          aggregation.setLabel(currentGroup, nodeType);
        }
      }
      
      
      
      
      // During overflow, a host that has reached maxDegree children is replaced by the next group
      // from nodes. When nodes runs empty, the overflow groups become the candidates, which nests
      // further levels.
      if (currentEdgeCount >= maxEdgesPerNode * targetDegree) {
        if (firstGroup.outDegree() == this.maxDegree && !firstGroup.equals(currentGroup) && nodes.size() > 0) {
          firstGroup = nodes.popNode();
        } else if (nodes.size() == 0) {
          nodes = lastlyAdded;
        } 
      }
      
      
      // Moved children are marked processed so the main loop does not split or merge them again.
      roots.add(child);
      ++currentEdgeCount;
    }

    if (this.nodeTypePolicy != (byte)NodeTypeHandlingPolicy.SEPARATE_AT_LEAVES.value() || this.nodeTypeProvider == null) {
      return;
    }
    
    
    // n's label is re-derived from the first typed non-aggregate child still directly under it,
    // and stays cleared if there is none.
    Object nodeType = aggregation.getLabel(n);
    if (nodeType != null) {
      aggregation.setLabel(n, null);
      for (INodeCursor nc5 = n.getSuccessorCursor(); 
              nc5.ok();
              nc5.next()) {
        Node temp= nc5.node();
        if (!aggregation.isFlagged(temp)) {
          nodeType = aggregation.getPropagatedValue(temp);
          if (nodeType != null) {
            aggregation.setLabel(n, nodeType);
            break;
          }
        }
      }
    }
    
  }

  /**
   * allOf holds the children of one under-filled aggregate, and nodes is the processed set. Each
   * pass either dissolves two children into the parent, removing both from allOf, or sets done, so
   * the loop ends.
   */
  private void clusterNodes(Graph g, NodeList allOf, AggregationGraph aggregation, INodeMap neighbours, HashSet nodes) {
    boolean done = false;
    // Ascending out degree puts the smallest child first, which the below-minimum check and
    // clusterPass rely on.
    if (allOf.size() > 2 && !this.geometric) {
      allOf.sort(new OutDegreeComparator());
    }
    boolean requireFallback = this.geometric || this.mode != MODE_FULL;
    if (!requireFallback) {
      requireFallback = !hasTimeLeft();
    }
    while (!done && allOf.size() > 1) {
      
      // With two children left, a single merge attempt decides, and a success leaves allOf empty.
      if (allOf.size() == 2) {
        done = mergePair(g, allOf.firstNode(), allOf.lastNode(), allOf, aggregation, nodes);
        continue;
      }
      
      
      
      if (requireFallback) {
        done = clusterPass(g, allOf, aggregation, nodes);
        continue;
      }
      if (this.mode == MODE_FULL) {
        
        // A first child below minDegree is paired first. Otherwise the mergeable pair sharing the
        // most edges is taken.
        Node lowDegree = allOf.firstNode().outDegree() < this.minDegree ? allOf.firstNode() : null;
        if (lowDegree != null) {
          done = clusterWithNeighbours(g, lowDegree, allOf, neighbours, aggregation, nodes);
        } else {
          NodeNeighbours[] nn = new NodeNeighbours[allOf.size()];
          int i = 0;
          for (INodeCursor nc = allOf.nodes(); 
                  nc.ok();
                  nc.next(), ++i) {
            Node n = nc.node();
            nn[i] = (NodeNeighbours)neighbours.get(n);
          }
          NodeList pair = findBestPair(nn, aggregation, new HashSet(allOf));
          if (pair.size() == 0) {
            done = true;
          } else {
            done = mergePair(g, pair.firstNode(), pair.lastNode(), allOf, aggregation, nodes);
          }
        }
        
        // Once time runs out, the remaining merges use the size-only pairing.
        requireFallback = !hasTimeLeft();
      }
    }
  }

  private void swapDegreeBounds() {
    int tmp = this.minDegree;
    this.minDegree = this.maxDegree;
    this.maxDegree = tmp;
  }

  private boolean hasNodeTypeFlag(Node n, AggregationGraph aggregation, IDataProvider nodeTypeFlags) {
    if (nodeTypeFlags == null) {
      return false;
    }
    // Nodes created here have no source node, so they never count as flagged.
    Node source = aggregation.getSourceNode(n);
    return source != null && nodeTypeFlags.getBool(source);
  }

  private boolean hasDegreeOutOfRange(Graph g) {
    for (INodeCursor nodes = g.getNodeCursor(); nodes.ok(); nodes.next()) {
      int d = nodes.node().outDegree();
      // Leaves are ignored, since only aggregates have a degree to check.
      if (d == 0) {
        continue;
      }
      if (d > this.maxDegree || d < this.minDegree) {
        return true;
      }
    }
    return false;
  }
  
  private void transferInfo(Node from, Node to, AggregationGraph aggregation) {
    AggregationInfo fromInfo = aggregation.getInfo(from);
    // Keeps the info hierarchy in step with the moved edge. A node without info is left alone.
    if (fromInfo != null) {
      fromInfo.setParentAggregation(aggregation.getInfo(to));
    }
  }

  /**
   * Finds the pair of nodes of the given set that share the most input edges and may be merged.
   * @param nn The NodeNeighbours objects that contain the neighbours and their counts for each
   *            current node.
   * @return A list that contains the two nodes of the best pair, or an empty list if there is none.
   */
  private NodeList findBestPair(NodeNeighbours[] nn, AggregationGraph aggregation, HashSet allOf) {
    NodeList bestPair = new NodeList();
    Node bestFirst = null;
    Node bestSecond = null;
    int bestCounter = Integer.MIN_VALUE;
    for (int i = 0; i < nn.length; ++i) {
      NodeNeighbours n = nn[i];
      if (n == null) {
        continue;
      }
      Node aggr = n.node;
      
      for (INodeCursor nc = n.neighbours.nodes(); 
           nc.ok();
           
           nc.next()) {
        Node neighbour = nc.node();
        // Neighbours outside the current sibling set cannot be merged here.
        if (!allOf.contains(neighbour)) {
          
          continue;
        }
        int counter = n.counts.getInt(neighbour);
        
        // Only a strictly higher count replaces the best pair, so among equal counts the first
        // mergeable pair found wins.
        if (bestCounter >= counter || !canMergeNodes(aggr, neighbour, aggregation)) {
          continue;
        }
        
        bestCounter = Math.max(bestCounter, counter);
        bestFirst = aggr;
        bestSecond = neighbour;
      }
      
    } 
    if (bestFirst != null && bestSecond != null) {
      bestPair.add(bestFirst);
      bestPair.add(bestSecond);
    }
    return bestPair;
  }
  
  /**
   * This is the out degree the shared parent would have once a and b are dissolved into it.
   * Example: children 2 and 3, and a parent with 4 children including both, give 2 + 3 + (4 - 2) =
   * 7, which must not exceed maxDegree. Only n1's parent is used, so both nodes must share it.
   */
  private boolean canMergeNodes(Node n1, Node n2, AggregationGraph aggregation) {
    Node parent1 = aggregation.getParentNode(n1);
    int max = this.maxDegree;
    return (aggregation.getOutDegree(n1) + aggregation.getOutDegree(n2) + (aggregation.getOutDegree(parent1) - 2)) <= max 
          && haveCompatibleTypes(n1, n2, aggregation);
  }

  private boolean haveCompatibleTypes(Node n1, Node n2, AggregationGraph aggregation) {
    
    
    
    if (
            this.nodeTypePolicy == (byte)NodeTypeHandlingPolicy.SEPARATE_AT_LEAVES.value() 
            && this.nodeTypeProvider != null) {
      // A node's type is its propagated value or its label. A node whose two values differ cannot
      // merge.
      Object type1 = aggregation.getPropagatedValue(n1);
      Object nodeType1 = aggregation.getLabel(n1);
      if (type1 == null || nodeType1 == null) {
        type1 = type1 == null ? nodeType1 : type1;
      } else {
        if (!nodeType1.equals(type1)) {
          return false;
        }
      }
      Object type2 = aggregation.getPropagatedValue(n2);
      Object nodeType2 = aggregation.getLabel(n2);
      if (type2 == null || nodeType2 == null) {
        type2 = type2 == null ? nodeType2 : type2;
      } else {
        if (!nodeType2.equals(type2)) {
          return false;
        }
      }
      // Two untyped nodes are compatible and differing types are not. Otherwise the type must
      // match the parent's label, if the parent has one.
      if (type1 == null && type2 == null) {
        return true;
      }
      if (type1 != null && type2 != null && !type1.equals(type2)) {
        return false;
      }
      
      Node parent = aggregation.getParentNode(n1);
      Object typeCandidate = aggregation.getLabel(parent);
      return typeCandidate == null || ((type1 != null && type1.equals(typeCandidate)) || (type2 != null && type2.equals(typeCandidate)));
    }
    return true;
  }

  /**
   * Only the first node is paired. It is tried with the last node, then each earlier one, and the
   * first pair that fits within maxDegree is merged. True means no pair fits.
   */
  private boolean clusterPass(Graph g, NodeList nodes, AggregationGraph aggregation, HashSet allOf) {
    Node[] temp = nodes.toNodeArray();
    Node parent = aggregation.getParentNode(temp[0]);
    for (int i = 0, j = temp.length - 1; i < j; ) {
      Node a = temp[i];
      Node b = temp[j];
      int out = aggregation.getOutDegree(a) + aggregation.getOutDegree(b) + (aggregation.getOutDegree(parent) - 2);
      if (out <= this.maxDegree) {
        return mergePair(g, a, b, nodes, aggregation, allOf);
      }
      
      --j;
    }
    return true;
  }

  /**
   * Puts elem first and the rest by descending weight, then lets clusterPass try elem against them
   * from the back.
   */
  private boolean clusterWithNeighbours(Graph g, Node elem, NodeList nodes, INodeMap neighbours, AggregationGraph aggregation, HashSet allOf) {
    INodeMap weights = Maps.createHashedNodeMap();
    for (INodeCursor nc = nodes.nodes(); 
            nc.ok();
            nc.next()) {
      Node n = nc.node();
      NodeNeighbours nn = (NodeNeighbours)neighbours.get(n);
      if (nn != null) {
        weights.setInt(n, nn.counts.getInt(elem));
      }
    }
    nodes.sort(new PreferredNodeComparator(elem, weights));
    return clusterPass(g, nodes, aggregation, allOf);
  }

  /**
   * Merges <code>a</code> and <code>b</code> into their parent if possible. <code>a</code> and <code>b</code> have to
   * be present in <code>nodes</code>.
   * @param a The first node that has to be merged.
   * @param b The second node that has to be merged.
   * @return False if a and b have been merged. True otherwise.
   */
  private boolean mergePair(Graph g, Node a, Node b, NodeList nodes, AggregationGraph aggregation, HashSet allOf) {
    // The result is the caller's done flag, hence false on success.
    if (!canMergeNodes(a, b, aggregation)) {
      return true;
    }
    
    mergeNodeInto(g, a, aggregation);
    mergeNodeInto(g, b, aggregation);
    // Both leave the list so the loop in clusterNodes shrinks.
    nodes.remove(a);
    
    
    
    nodes.remove(b);
    // Removed nodes are marked processed because the main loop's ordered list still holds them.
    allOf.add(a);
    allOf.add(b);
    g.removeNode(a);
    g.removeNode(b);
    return false;
  }

  /**
   * Builds additional aggregation information. For each aggregate without an entry, an empty edge list
   * is registered. Each edge of the input graph is then registered at the aggregates on the chains of
   * the parents of its end points below their deepest common aggregate, and these aggregates are
   * registered for the edge.
   * @param inputGraph The graph containing the edges of the aggregate graph.
   * @param aggregationGraph The current aggregate graph.
   * @param registeredEdges The edges registered to an aggregate.
   * @param registeredLeaves The aggregates registered to an edge.
   */
  private static void buildAggregation(Graph inputGraph, AggregationGraph aggregationGraph, INodeMap registeredEdges, IEdgeMap registeredLeaves) {
    Graph g = aggregationGraph.graph;
    INodeMap encounteredEdges = g.createNodeMap();
    for (INodeCursor cursor = g.getNodeCursor(); cursor.ok(); cursor.next()) {
      Node aggregate = cursor.node();
      if (registeredEdges.get(aggregate) == null) {
        registeredEdges.set(aggregate, new EdgeList());
        encounteredEdges.set(aggregate, new HashSet());
      }
    }
    for (IEdgeCursor nc = inputGraph.getEdgeCursor(); nc.ok(); nc.next()) {
      registeredLeaves.set(nc.edge(), new NodeList());
    }
    // Only edges whose ends both have a parent are registered. Each is registered at every
    // aggregate on the chains from the two parents up to, but excluding, their deepest common
    // aggregate. Example: u under A and v under B, both under C, register the edge at A and B, and
    // its list becomes [A, B]. An edge with both ends under A registers nothing.
    for (IEdgeCursor edges = inputGraph.getEdgeCursor(); edges.ok(); edges.next()) {
      Edge edge = edges.edge();
      Node nd1 = aggregationGraph.getCopy(edge.source());
      Node nd2 = aggregationGraph.getCopy(edge.target());
      Node p1 = aggregationGraph.getParentNode(nd1);
      Node p2 = aggregationGraph.getParentNode(nd2);
      if (p1 != null && p2 != null) {
        Node common = aggregationGraph.findCommonNode(p1, p2);
        registerEdge(edge, aggregationGraph.getMembers(p1), common, registeredEdges, encounteredEdges, registeredLeaves);
        if (!p1.equals(p2)) {
          registerEdge(edge, aggregationGraph.getMembers(p2), common, registeredEdges, encounteredEdges, registeredLeaves);
        }
      }
    }
    g.disposeNodeMap(encounteredEdges);
  }

  /**
   * encounteredEdges keeps an edge from being listed twice at one aggregate.
   */
  private static void registerEdge(Edge e, NodeList nodes, Node common, INodeMap registeredEdges, INodeMap encounteredEdges, IEdgeMap registeredLeaves) {
    for (INodeCursor nc = nodes.nodes(); 
                nc.ok();
                
                nc.next()) {
      Node n = nc.node();
      if (n.equals(common)) {
        break;
      }
      HashSet added = (HashSet)encounteredEdges.get(n);
      if (added.add(e)) {
        ((EdgeList)registeredEdges.get(n)).add(e);
      }
      ((NodeList)registeredLeaves.get(e)).add(n);
    }
  }

  private void mergeNodeInto(Graph g, Node toMerge, AggregationGraph aggregation) {
    
    Node parent = aggregation.getParentNode(toMerge);
    // The out-edges are copied first because changeEdge moves them off toMerge during the loop.
    EdgeList edges = new EdgeList(toMerge.getOutEdgeCursor((Edge) null));
    
    for (IEdgeCursor ec = edges.edges(); 
            ec.ok();
            ec.next()) {
      Edge e = ec.edge();
      Node n = e.target();
      g.changeEdge(e, parent, n);
      transferInfo(n, parent, aggregation);
    }
    // The parent's label is recomputed from its non-aggregate children, and the last typed one
    // wins.
    aggregation.setLabel(parent, null);
    
    
    for (INodeCursor nc = parent.getSuccessorCursor(); 
            nc.ok();
            nc.next()) {
      Node temp = nc.node();
      if (aggregation.isFlagged(temp)) {
    	  continue;
      }
      Object nodeType = aggregation.getPropagatedValue(temp);
      if (nodeType != null) {
          aggregation.setLabel(parent, nodeType);
      }
    } 
    // Aggregates leave roots so removeLeaves does not visit a removed node.
    if (aggregation.getInfo(toMerge).aggregationNode) {
      
      
      aggregation.roots.remove(toMerge);
    }
  }



  //~ Inner Classes ====================================================================================================

  private static class NodeNeighbours {

    Node node;
    NodeList neighbours;
    INodeMap counts;

    public NodeNeighbours( Node node ) {
      this.node = node;
      this.neighbours = new NodeList();
      this.counts = Maps.createHashedNodeMap();
    }

  }

  
  private static class OutDegreeComparator implements Comparator<Object> {

    @Override
    public int compare( Object o1, Object o2 ) {
      Node n1 = (Node)o1;
      Node n2 = (Node)o2;
      return Comparators.compare(n1.outDegree(), n2.outDegree());
    }

  }

  
  private static class DescendingCountComparator implements Comparator<Object> {

    private final INodeMap counts;

    DescendingCountComparator( INodeMap counts ) {
      this.counts = counts;
    }

    @Override
    public int compare( Object o1, Object o2 ) {
      // Negated, so higher counts sort first.
      return -Comparators.compare(this.counts.getInt(o1), this.counts.getInt(o2));
    }

  }

  /**
   * Graph representation for aggregation.
   */
  private static class AggregationGraph {

    /**
     * A tree with one copy per input node, one node per aggregation info and an artificial root.
     * Each node has at most one in-edge, which comes from its parent.
     */
    private final Graph sourceGraph;
    final Graph graph;
    final NodeList roots;
    private final INodeMap copyOf;
    private final INodeMap sourceOf;
    private final INodeMap sourceInfo;
    private final INodeMap infoOf;
    private final HashMap copiesByInfo;
    private final INodeMap members;
    private final INodeMap flagged;
    private final byte policy;
    private final INodeMap propagatedValues;
    private final INodeMap labels;
    private Node lastNode;
    private final FilteredAlgorithm owner;

    /**
     * Initializes the node mapping for aggregation graph.
     */
    AggregationGraph(FilteredAlgorithm owner, Graph sourceGraph, IDataProvider nodeToAggregationInfo, byte nodeTypeHandlingPolicy) {
      this.owner = owner;
      this.sourceGraph = sourceGraph;
      this.copyOf = sourceGraph.createNodeMap();
      this.sourceInfo = sourceGraph.createNodeMap();
      this.graph = new Graph();
      this.sourceOf = this.graph.createNodeMap();
      this.roots = new NodeList();
      this.infoOf = this.graph.createNodeMap();
      this.copiesByInfo = new HashMap();
      this.members = this.graph.createNodeMap();
      this.policy = nodeTypeHandlingPolicy;
      this.propagatedValues = this.graph.createNodeMap();
      this.labels = this.graph.createNodeMap();
      this.flagged = this.graph.createNodeMap();
      build(sourceGraph, nodeToAggregationInfo);
    }

    /**
     * Builds the mapping.
     */
    private void build(Graph sourceGraph, IDataProvider nodeToInfoProvider) {
      try {
        // An empty input graph leaves this graph empty and lastNode null.
        if (sourceGraph.nodeCount() == 0)
          return;
      } catch (java.lang.IllegalStateException ex) {
        throw wrapError(ex);
      }
      Node root = this.graph.createNode();
      AggregationInfo info = new AggregationInfo(null, true);
      this.infoOf.set(root, info);
      this.flagged.setBool(root, true);
      this.roots.add(root);
      for (INodeCursor nc = sourceGraph.getNodeCursor(); nc.ok(); nc.next()) {
        Node source = nc.node();
        info = (AggregationInfo)nodeToInfoProvider.get(source);
        this.sourceInfo.set(source, info);
        Node copy = this.graph.createNode();
        try {
          this.copyOf.set(source, copy);
          this.sourceOf.set(copy, source);
          // Copies whose info is an aggregation node are aggregates themselves, so they are listed
          // in roots and flagged.
          if (info != null && info.aggregationNode) {
            this.roots.add(copy);
            this.flagged.setBool(copy, true);
          }
        } catch (java.lang.IllegalStateException ex) {
          throw wrapError(ex);
        } // try
        this.copiesByInfo.put(info, copy);
        this.infoOf.set(copy, info);
      } // for

      HashSet seen = new HashSet();
      for (INodeCursor cursor = sourceGraph.getNodeCursor(); cursor.ok(); cursor.next()) {
        Node source = cursor.node();
        info = (AggregationInfo)nodeToInfoProvider.get(source);
        boolean process;
        try {
          // Each info is handled once, so nodes sharing an info are linked only through the first.
          process = seen.add(info);
        } catch (java.lang.IllegalStateException ex) {
          throw wrapError(ex);
        } // try
        if (!process) {
          continue;
        }
        Node child = (Node)this.copyOf.get(source);
        try {
          if (info == null) {
            this.graph.createEdge(root, child);
            continue;
          }
        } catch (java.lang.IllegalStateException ex) {
          throw wrapError(ex);
        } // try
        AggregationInfo parentInfo = info.getParentAggregation();
        try {
          if (parentInfo == null) {
            this.graph.createEdge(root, child);
            continue;
          }
        } catch (java.lang.IllegalStateException ex) {
          throw wrapError(ex);
        } // try
        // Walks up the info chain, creating a node for each parent info that has none yet. The
        // walk stops at the first info already seen and links to it, so a shared ancestor gets one
        // node and one parent edge.
        while (parentInfo != null) {
          if (!seen.add(parentInfo)) {
            Node parent = (Node)this.copiesByInfo.get(parentInfo);
            this.graph.createEdge(parent, child);
            break;
          }
          Node parent = (Node)this.copiesByInfo.get(parentInfo);
          if (parent == null || !this.graph.contains(parent)) {
            parent = this.graph.createNode();
            if (parentInfo.aggregationNode) {
              this.roots.add(parent);
              this.flagged.setBool(parent, true);
            }
            this.copiesByInfo.put(parentInfo, parent);
            this.infoOf.set(parent, parentInfo);
          }
          this.graph.createEdge(parent, child);
          parentInfo = parentInfo.getParentAggregation();
          child = parent;
          if (parentInfo == null) {
            this.graph.createEdge(root, child);
          }
        }
      }

      try {
        // A root with a single child is dropped, and that child becomes the root.
        if (root.outDegree() == 1) {
          Node root2 = root;
          root = root.firstOutEdge().target();
          this.graph.removeNode(root2);
          this.roots.remove(root2);
        }
      } catch (java.lang.IllegalStateException ex) {
        throw wrapError(ex);
      } // try
      this.lastNode = root;
      // Each chain lists the node first and the root last, which findCommonNode and registerEdge
      // rely on.
      for (INodeCursor nc = this.graph.getNodeCursor(); nc.ok(); nc.next()) {
        try {
          Node n1 = nc.node();
          NodeList nodeMembers = collectChain(n1);
          this.members.set(n1, nodeMembers);
        } catch (java.lang.IllegalStateException ex) {
          throw wrapError(ex);
        } // try
      }
      try {
        if (this.policy != (byte)NodeTypeHandlingPolicy.SEPARATE_AT_LEAVES.value() 
                || this.owner.nodeTypeProvider == null) {
          return;
        }
      } catch (java.lang.IllegalStateException ex) {
        throw wrapError(ex);
      }
      
      // Depth-first walk from the root. Pushing to the front of leaves places every node after its
      // descendants.
      NodeList nodes = new NodeList(root);
      NodeList leaves = new NodeList();
      while (!nodes.isEmpty()) {
        Node current;
        try {
          current = nodes.popNode();
          leaves.push(current);
        } catch (java.lang.IllegalStateException ex) {
          throw wrapError(ex);
        }
        for (IEdgeCursor ec2 = current.getOutEdgeCursor((Edge) null); ec2.ok(); ec2.next()) {
          Node child = ec2.edge().target();
          nodes.push(child);
          try {
            Node source = (Node)this.sourceOf.get(child);
            if (source != null) {
              // Copies of input nodes take the node type of their source node.
              setPropagatedValue(child, this.owner.nodeTypeProvider.get(source));
            }
          } catch (java.lang.IllegalStateException ex) {
            throw wrapError(ex);
          } // try
        }
      }
      for (INodeCursor nc4 = leaves.nodes(); nc4.ok(); nc4.next()) {
        Node pNode = nc4.node();
        for (IEdgeCursor ec2 = pNode.getOutEdgeCursor((Edge) null); ec2.ok(); ec2.next()) {
          Node _source = ec2.edge().target();
          boolean isAggregationNode = ((AggregationInfo)this.infoOf.get(_source)).aggregationNode;
          if (!isAggregationNode) {
            // Only non-aggregation nodes carry a propagated node type.
            Object typeOfThis = this.propagatedValues.get(_source);
            try {
              if (typeOfThis != null) {
                // The first typed child determines the label of the parent.
                setLabel(pNode, typeOfThis);
                break;
              }
            } catch (java.lang.IllegalStateException ex) {
              throw wrapError(ex);
            } // try
          }
        } // for (IEdgeCursor ec2 = pNode.getOutEdgeCursor(null); ...
      } // for (INodeCursor nc4 = leaves.nodes(); ...
    }

    /**
     * Returns the out degree of the given node.
     */
    int getOutDegree(Node n) {
      return n.outDegree();
    }

    /**
     * Gets the propagated value of the given node.
     */
    public Object getPropagatedValue(Node n) {
      return this.propagatedValues.get(n);
    }

    /**
     * Sets the propagated value of the given node.
     */
    public void setPropagatedValue(Node n, Object value) {
      this.propagatedValues.set(n, value);
    }

    /**
     * Gets the label value of the given (aggregation) node.
     */
    public Object getLabel(Node n) {
      return this.labels.get(n);
    }

    /**
     * Sets the label value of the given (aggregation) node.
     */
    public void setLabel(Node n, Object s) {
      this.labels.set(n, s);
    }

    /**
     * Gets the root node of this aggregation graph.
     * @return The root node of this aggregation graph.
     * @see FilteredAlgorithm#clusterGraph
     */
    public Node getLastNode() {
      return this.lastNode;
    }

    /**
     * Gets whether the given node of this aggregation graph has been flagged.
     * @param n The node to check.
     * @return <code>true</code> if the given node has been flagged, <code>false</code> otherwise.
     */
    public boolean isFlagged(Node n) {
      return this.flagged.getBool(n);
    }

    /**
     * Determine the deepest aggregation that contains both a and b.
     * @param a The first node that is involved in the search.
     * @param b The second node that is involved in the search.
     */
    final Node findCommonNode(Node a, Node b) {
      Node common = null;
      NodeList m1 = getMembers(a);
      NodeList m2 = getMembers(b);

      if (m1.size() == 1) {
        common = m1.firstNode();
      } else if (m2.size() == 1) {
        common = m2.firstNode();
      } else {
        HashSet membersOfB = new HashSet(m2);
        // m1 runs upward from a, so the first member shared with b is the deepest common
        // aggregate.
        for (INodeCursor cursor = m1.nodes(); cursor.ok(); cursor.next()) {
          Node n = cursor.node();
          if (membersOfB.contains(n)) {
            common = n;
            break;
          }
        }
      }
      return common;
    }

    /**
     * Gets the given node followed by all its ancestors.
     * @param n The node to get the members for.
     * @return The chain from n up to the root.
     */
    NodeList getMembers(Node n) {
      return (NodeList)this.members.get(n);
    }

    /**
     * Collects the given node and all its ancestors, starting with the node itself.
     * @param n The node to get the members for.
     * @return a NodeList that contains at least n.
     */
    private NodeList collectChain(Node n) {
      NodeList backing = new NodeList();
      backing.add(n);
      for (Node parent = getParentNode(n); parent != null; parent = getParentNode(parent)) {
        backing.add(parent);
      }
      return backing;
    }

    /**
     * Uses the first in-edge, since the tree gives each node at most one.
     */
    Node getParentNode(Node n) {
      Edge backedge;
      {
        try {
          backedge = n.firstInEdge();
          if (backedge != null) {
            return backedge.opposite(n);
          }
        } catch (java.lang.IllegalStateException ex) {
          throw wrapError(ex);
        }
      } // try
      return null;
    }

    /**
     * Gets the source node that was the basis for the copy n.
     * @param n The node in this graph.
     */
    final Node getSourceNode(Node n) {
      return (Node)this.sourceOf.get(n);
    }

    /**
     * Gets the copy of the given input node.
     */
    final Node getCopy(Node n) {
      // An input node without a copy raises IllegalStateException.
      Node copy = (Node)this.copyOf.get(n);
      {
        try {
          if (copy == null) {
            throw new IllegalStateException();
          }
          return copy;
        } catch (java.lang.IllegalStateException ex) {
          throw wrapError(ex);
        }
      } // try
    }

    /**
     * Gets the AggregationInfo for the given node.
     */
    AggregationInfo getInfo(Node n) {
      return (AggregationInfo)this.infoOf.get(n);
    }

    /**
     * Sets the AggregationInfo for the given node.
     */
    void setInfo(Node n, AggregationInfo info) {
      // The flag follows aggregationNode, so isFlagged marks aggregates.
      this.infoOf.set(n, info);
      this.flagged.setBool(n, info.aggregationNode);
    }

    /**
     * Dispose the aggregation graph and all associated information.
     */
    public void dispose() {
      // Only the maps are released; the graph and its nodes stay.
      this.sourceGraph.disposeNodeMap(this.copyOf);
      this.sourceGraph.disposeNodeMap(this.sourceInfo);
      this.graph.disposeNodeMap(this.sourceOf);
      this.graph.disposeNodeMap(this.infoOf);
      this.graph.disposeNodeMap(this.members);
      this.graph.disposeNodeMap(this.propagatedValues);
      this.graph.disposeNodeMap(this.labels);
      this.graph.disposeNodeMap(this.flagged);
    }

    /**
     * Returns the exception unchanged, so the catching blocks rethrow it as is.
     */
    private static IllegalStateException wrapError(java.lang.IllegalStateException ex) {
      return ex;
    }

  }

  static class PreferredNodeComparator implements Comparator<Object> {

    private Node preferred;
    private INodeMap weights;

    public PreferredNodeComparator( Node preferred, INodeMap weights ) {
      this.preferred = preferred;
      this.weights = weights;
    }

    @Override
    public int compare( Object o1, Object o2 ) {
      Node n1 = (Node)o1;
      Node n2 = (Node)o2;
      // The preferred node sorts before all others.
      if (n1.equals(this.preferred)) {
        return -1;
      }
      if (n2.equals(this.preferred)) {
        return 1;
      }
      return -Comparators.compare(this.weights.getInt(n1), this.weights.getInt(n2));
    }

  }

}
