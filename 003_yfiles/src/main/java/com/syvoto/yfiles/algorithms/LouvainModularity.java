package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Algorithm that partitions an undirected graph into groups of highly connected vertices (communities,
 * clusters) using the heuristic local optimization of the Louvain Modularity algorithm.
 */
class LouvainModularity {
  /**
   * Community information about the nodes of the graph. A node is removed from its current community
   * and added to a neighboring community if that improves the modularity.
   */
  static class Community {

    NodeList nodes = new NodeList();
    /** Internal weight - Sum of all the weights within the community. */
    double internalWeight;
    /**
     * Total weight - Sum of all the weights of the links to nodes in the community from any node in the
     * graph.
     */
    double totalWeight;
    NodeList members = new NodeList();
    double linkWeight;
    boolean marked;

    Community() {
      internalWeight = 0;
      linkWeight = 0;
    }

    public void addNode(Node node) {
      nodes.add(node);
    }

    public void removeNode(Node node) {
      nodes.remove(node);
    }
  }

  /*
   * Internal data structure for the algorithm.
   */
  private static class Level {
    private final LouvainModularity owner;
    private Graph graph;
    private HashMap edgeWeightsByLevel;
    private double[] edgeWeights;
    private double totalWeight;
    private int level;


    ArrayList communities;
    private HashMap communitiesByLevel;
    private HashMap nodeMembersByLevel;
    private Community[] nodeCommunities;
    private HashMap nodeMembers;

    private double[] nodeDegrees;
    private double[] selfLoopWeights;
    double modularity;

    /*
     * Creates a new initial Level
     */
    Level(LouvainModularity owner, Graph graph, IDataProvider weightProvider) {
      this.owner = owner;
      this.graph = graph;
      communities = new ArrayList();
      edgeWeightsByLevel = new HashMap();
      communitiesByLevel = new HashMap();
      nodeMembersByLevel = new HashMap();
      level = 0;
      nodeMembers = new HashMap();
      modularity = 0;

      initialize(weightProvider);
    }

    private void initialize(IDataProvider weightProvider) {
      computeEdgeWeights(weightProvider);
      resetCommunities();
      computeCommunityWeights();
    }

    /*
     * Computes all interesting degrees for the node: sum of the weights of the edges adjacent to the node,
     * sum of the weights of the loops (self loops) adjacent to the node.
     */
    private void computeDegree(Node node) {
      double degree = 0;
      double loopDegree = 0;

      boolean hasSelfLoop = false;
      for (IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        double weight = edgeWeights[edge.index()];
        degree += weight;
        // hasSelfLoop holds only the state of the last out-edge; loopDegree is what collects the
        // loop weights.
        hasSelfLoop = edge.isSelfLoop();
        if (hasSelfLoop) {
          // A self loop appears both as out-edge and in-edge; it is counted once in degree and
          // half its weight goes to the loop weight.
          loopDegree += weight / 2;
        }
      }

      for (IEdgeCursor ec = node.getInEdgeCursor((Edge) null); ec.ok();
           ec.next()) {
        Edge edge = ec.edge();
        // Self loops were already counted from the out-edges, so they are skipped here to avoid
        // counting them twice.
        if (!edge.isSelfLoop()) {
          degree += edgeWeights[edge.index()];
        }
      }

      nodeDegrees[node.index()] = degree;
      selfLoopWeights[node.index()] = loopDegree;
    }

    /*
     * Aggregates nodes into groups and creates a new graph with these groups of nodes as new nodes. The
     * aggregation is done from the partition of the nodes in their respective communities. Weight
     * attributes are updated accordingly.
     * First compute the size of the new graph, i.e. nb nodes of the new graph, then create the new graph
     * and fill it.
     */
    private void aggregate() {
      level++;

      // The communities of the level being collapsed are stored under the new level number, which
      // is the key assignClusterIndices reads as level - 1.
      communitiesByLevel.put(Integer.valueOf(level), communities);
      HashMap newNodeCommunities = new HashMap();

      Graph newGraph = new Graph();
      double[] previousEdgeWeights = (double[]) edgeWeightsByLevel.get(Integer
          .valueOf(level - 1));
      IEdgeMap newEdgeWeights = newGraph.createEdgeMap();

      Community[] communityAssignments = (Community[]) nodeMembersByLevel.get(Integer
          .valueOf(level - 1));

      int communityCount = 0;

      for (Iterator iter = communities.iterator(); iter.hasNext(); ) {
        int nbNodes = ((Community) iter.next()).nodes.size();
        if (nbNodes > 0) {
          communityCount++;
        }
      }

      // The new graph has one node per non-empty community; emptied communities are dropped, so
      // node indices of the new graph run from zero up to this count.
      nodeCommunities = new Community[communityCount];

      for (Iterator iter = communities.iterator(); iter.hasNext(); ) {
        Community community = (Community) iter.next();
        int nbNodes = community.nodes.size();
        if (nbNodes > 0) {
          Node aggregationNode = newGraph.createNode();
          nodeCommunities[aggregationNode.index()] = community;
          ArrayList members = new ArrayList();
          // create a node for each community of the current graph
          for (INodeCursor nc = community.nodes.nodes(); nc.ok(); nc.next()) {
            Node node = nc.node();
            // add the current node to its community in the past graph
            if (communityAssignments != null) {
              members.add(communityAssignments[node.index()]);
            }
            newNodeCommunities.put(node, aggregationNode);
          }
          nodeMembers.put(aggregationNode, members);
        }
      }

      // add edges between the new nodes of the new graph and sum the weights

      for (IEdgeCursor ecEdge = graph.getEdgeCursor(); ecEdge.ok(); ecEdge.next()) {

        Edge edge = ecEdge.edge();

        // Get the communities using the new nodes.
        Node srcAggregationNode =
            (Node) newNodeCommunities.get(edge.source());
        Node targetAggregationNode =
            (Node) newNodeCommunities.get(edge.target());

        // Retrieve the edge between these new nodes, if any
        Edge newEdge = findEdge(srcAggregationNode, targetAggregationNode);

        // If there is no edge yet, create it. We can now make sure that there is at most one edge
        // between two nodes
        if (newEdge == null) {
          newEdge = newGraph.createEdge(srcAggregationNode, targetAggregationNode);
        }

        // Update the weight of the new edge
        double newEdgeWeight = previousEdgeWeights[edge.index()];

        // Take care of loops. If the edge is not a loop but both of its end nodes belong to the same
        // community, it becomes a loop of the new node and its weight is doubled.
        if (srcAggregationNode.equals(targetAggregationNode) &&
            !edge.isSelfLoop()) {
          // An edge inside one community becomes a loop of the aggregation node; its weight is
          // doubled because loops count half in computeEdgeWeights and in computeDegree.
          newEdgeWeight *= 2;
        }
        newEdgeWeights.setDouble(newEdge,
            newEdgeWeights.getDouble(newEdge) + newEdgeWeight);
      }

      // Update the current graph and re-initialize the stats.
      this.graph = newGraph;
      initialize(newEdgeWeights);
    }

    private Edge findEdge(Node src, Node trg) {
      Edge newEdge = src.getEdgeTo(trg);
      if (newEdge != null) {
        return newEdge;
      } else {
        return src.getEdgeFrom(trg);
      }
    }

    private void computeEdgeWeights(IDataProvider weightProvider) {
      totalWeight = 0;
      edgeWeights = new double[graph.edgeCount()];

      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        double weight = weightProvider.getDouble(edge);
        edgeWeights[edge.index()] = weight;
        if (edge.isSelfLoop()) {
          // A self loop adds only half its weight to the total, because it joins a node to itself;
          // for example, a loop of weight 4 adds 2.
          weight *= 0.5;
        }
        totalWeight += weight;
      }

      // Edge weights are stored per level, so aggregate can read the weights of the graph it is
      // about to collapse.
      edgeWeightsByLevel.put(Integer.valueOf(level), edgeWeights);
    }

    private void resetCommunities() {
      communities.clear();
      int nodeCount = graph.nodeCount();
      nodeDegrees = new double[nodeCount];
      selfLoopWeights = new double[nodeCount];
      nodeCommunities = new Community[nodeCount];

      // Initialize the communities: communities that contain just one node.
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        Community c = new Community();
        c.addNode(node);
        nodeCommunities[node.index()] = c;
        communities.add(c);

        // if this is not the first level, then a node is an aggregation node
        if (level == 0) {
          // On the first level a community's members are the original graph nodes; later levels
          // collect the members of the communities the aggregation node stands for.
          c.members.add(node);
        } else {
          for (Iterator nodeAssignmentsIterator =
              ((ArrayList) nodeMembers.get(node)).iterator();
               nodeAssignmentsIterator.hasNext(); ) {
            Community oldAssignment = (Community) nodeAssignmentsIterator.next();
            c.members.addAll(oldAssignment.members);
          }
        }

        computeDegree(node);
      }

      // Copies are stored because nodeCommunities and the community list are changed in place
      // during optimization.
      nodeMembersByLevel.put(Integer.valueOf(level), nodeCommunities.clone());
      communitiesByLevel.put(Integer.valueOf(level), communities.clone());
    }

    private void computeCommunityWeights() {
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        double currentWeight = edgeWeights[edge.index()];

        Community srcCommunity = nodeCommunities[edge.source().index()];
        Community trgCommunity = nodeCommunities[edge.target().index()];

        // An edge inside one community adds half its weight to the internal weight; the total
        // weight of the source community grows for every edge, and the target's only when the
        // endpoints lie in different communities.
        if (srcCommunity == trgCommunity) {
          srcCommunity.internalWeight += currentWeight / 2.0;
        } else {
          trgCommunity.totalWeight += currentWeight;
        }

        srcCommunity.totalWeight += currentWeight;
      }
    }

    /*
     * Optimizes communities by successively moving nodes from one community to another in order to maximize
     * the modularity. Since this operation can be initialized with communities from a previous step,
     * changes over these previous groups of nodes are tracked and updated accordingly.
     */
    final void optimize() {
      owner.timer = new Timer();
      boolean improvement = true;

      // The abort handler is fetched once per optimize call; both the per-node check and the
      // per-pass check use it together with the elapsed time against owner.maxDuration.
      AbortHandler abortHandler = AbortHandler.getFromGraph(graph);
      while (improvement) {
        improvement = false;
        boolean improvementInPass = true;
        while (improvementInPass) {
          improvementInPass = false;
          for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            Node node = nc.node();
            Community nodeCommFrom = nodeCommunities[node.index()];
            nodeCommFrom.linkWeight = 0;
            // Compute the weights of the links between i and its neighboring communities
            Community[] neighborCommunities = neighborCommunities(node);

            // The node is detached before scoring, so its own community is compared on equal terms
            // with the neighbor communities; the stored link weight of its own community is zero
            // at this point unless a neighbor shares it.
            removeFromCommunity(node, nodeCommFrom, nodeCommFrom.linkWeight);

            Community tmpNodeComm = nodeCommFrom;
            Community bestNodeComm = nodeCommFrom;

            // Compute the best affiliation between the node and its neighbor communities
            double bestLinkWeight = 0;
            for (int i = 0; i < neighborCommunities.length; i++) {
              tmpNodeComm = neighborCommunities[i];
              if (tmpNodeComm != null) {
                // compute the link weight between the node and the community of which the current neighbor is a
                // member.
                double linkWeight = tmpNodeComm.linkWeight;
                // The divisor uses twice the total edge weight, the usual normalization of the
                // expected-edges term in modularity gain.
                double divisor = 2.0 * totalWeight;
                double nodeDegree = nodeDegrees[node.index()];
                // The node's degree was already taken out of its own community's total weight
                // when it was detached, so the same formula applies to every community.
                linkWeight -= (nodeDegree * tmpNodeComm.totalWeight) / divisor;
                if (linkWeight > bestLinkWeight) {
                  bestLinkWeight = linkWeight;
                  bestNodeComm = tmpNodeComm;
                }
              }
            }

            // The link weight to the chosen community is added back, also when the node stays in
            // its original community.
            double addedWeight = bestNodeComm.linkWeight;
            addToCommunity(node, bestNodeComm, addedWeight);
            // indicate if at least one node has been moved to another community
            if (bestNodeComm != nodeCommFrom) {
              improvementInPass = true;
            }

            // Breaking here leaves the remaining nodes of this pass in their current communities;
            // the outer check below then also breaks, so the partition stays consistent but
            // unfinished.
            if (owner.timer.getElapsedTime() > owner.maxDuration || abortHandler.check()) {
              break;
            }
          }

          // improvement stays true once any pass has moved a node, so the outer loop repeats only
          // while the latest round of passes produced a move.
          improvement = improvementInPass || improvement;

          if (owner.timer.getElapsedTime() > owner.maxDuration || abortHandler.check()) {
            break;
          }

          // Aggregation happens inside the pass loop, so every pass that moved a node collapses
          // the communities into a new graph before the next pass runs on that smaller graph.
          if (improvement) {
            aggregate();
          }
        }
      }

      computeModularity();
    }

    /*
     * Computes the weights of the links between a node and neighboring communities. Self loops are ignored.
     */
    private Community[] neighborCommunities(Node node) {
      // This counts every non-loop edge, so parallel edges or repeated neighbors make the array
      // larger than the number of distinct communities; unused slots stay null and callers skip
      // them.
      int neighbornegMax = 0;

      // reset the link weights and marks of the neighboring communities and count the neighbors
      for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        if (!edge.isSelfLoop()) {
          Node opp = edge.opposite(node);
          Community oppCommunity = nodeCommunities[opp.index()];
          // Link weights and marks are reset for exactly the communities reached from this node,
          // before the second loop sums them; a stale mark would otherwise drop a community from
          // the result.
          oppCommunity.linkWeight = 0;
          oppCommunity.marked = false;
          neighbornegMax++;
        }
      }

      // neighbornegMax is the maximum number of neighboring communities possible for the node.
      Community[] neighbors = new Community[neighbornegMax];
      int negct = 0;

      for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        if (!edge.isSelfLoop()) {
          // Get the node at the opposite of the current edge
          Node neighbor = edge.opposite(node);

          Community neighborCommunity = nodeCommunities[neighbor.index()];

          neighborCommunity.linkWeight += edgeWeights[edge.index()];
          if (!neighborCommunity.marked) {
            // Each community is listed once, guarded by its mark, while its link weight keeps
            // adding the weights of all edges leading into it.
            neighbors[negct++] = neighborCommunity;
            neighborCommunity.marked = true;
          }
        }
      }

      return neighbors;
    }

    /*
     * Adds a node to a community and updates the internal weights of the community.
     */
    private void addToCommunity(Node node, Community community, double linkWeight) {
      // update the community of the node
      nodeCommunities[node.index()] = community;

      // update the weights of the new community
      community.totalWeight += nodeDegrees[node.index()];
      community.internalWeight = community.internalWeight + linkWeight + selfLoopWeights[node.index()];
      community.addNode(node);
    }

    /*
     * Removes a node from a community and updates the internal weights of the community.
     */
    private void removeFromCommunity(Node node, Community community, double linkWeight) {
      // update the weights of the original community
      community.totalWeight -= nodeDegrees[node.index()];
      community.internalWeight = community.internalWeight - linkWeight - selfLoopWeights[node.index()];
      // the node has no community for now
      nodeCommunities[node.index()] = null;
      community.removeNode(node);
    }

    private void computeModularity() {
      double modularity = 0;
      for (Iterator cIt = communities.iterator(); cIt.hasNext(); ) {
        Community community = (Community) cIt.next();
        // Empty communities and a graph without edge weight contribute nothing, which also avoids
        // dividing by zero.
        if (totalWeight > 0 && community.nodes.size() > 0) {
          modularity += community.internalWeight / totalWeight
              - Math.pow(community.totalWeight / (2.0 * totalWeight), 2.0);
        }
      }
      this.modularity = modularity;
    }

    /**
     * Visits the nodes of the underlying graph and assigns the zero-based index of the community in
     * {@code assignments}. The result of the algorithm is always the partitioning induced by the top
     * level. This is the assignment of the communities in the aggregation step.
     *
     * @param assignments maps each node to the index of its community in [0, returned value).
     * @return the number of communities.
     */
    final int assignClusterIndices(INodeMap assignments) {
      int communityIndex = 0;

      ArrayList topLevelCommunities = (ArrayList) communitiesByLevel.get(Integer
          .valueOf(level - 1));
      // With no aggregation the level - 1 entry is missing, and every node gets its own index in
      // node order.
      if (topLevelCommunities != null) {
        for (Iterator iter = topLevelCommunities.iterator(); iter.hasNext(); ) {
          Community community = (Community) iter.next();
          for (INodeCursor c2 = community.members.nodes(); c2.ok(); c2.next()) {
            Node node = c2.node();
            assignments.setInt(node, communityIndex);
          }
          communityIndex++;
        }
      } else {
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
          Node node = nc.node();
          assignments.setInt(node, communityIndex);
          communityIndex++;
        }
      }
      return communityIndex;
    }

    /**
     * Assigns each node the aggregation info of the cluster the node has been clustered to.
     *
     * @param graph graph of which nodes communities are to be assigned
     * @param aggregationAcceptor the mapper to map nodes with their aggregation info
     */
    final void fillAggregationInfo(Graph graph, IDataAcceptor aggregationAcceptor) {
      INodeMap nodeMap = graph.createNodeMap();

      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        AggregationInfo parentCommunity = new AggregationInfo(null);
        aggregationAcceptor.set(node, parentCommunity);
        nodeMap.set(node, parentCommunity);
      }

      int maxMembers = 0;
      // Levels are visited from the finest upward; a node's info is linked to a parent only the
      // first time, and the map then points at the newest parent so the next level links that one.
      for (int i = 1; i < level; i++) {
        Object parentCommunitiesByLevel = communitiesByLevel.get(Integer.valueOf(i));
        if (parentCommunitiesByLevel == null) {
          continue;
        }
        for (Iterator iter =
            ((ArrayList) parentCommunitiesByLevel).iterator(); iter.hasNext(); ) {
          Community community = (Community) iter.next();

          maxMembers = Math.max(maxMembers, community.members.size());
          AggregationInfo parentCommunity = new AggregationInfo(null, true);
          for (INodeCursor nc = community.members.nodes(); nc.ok(); nc.next()) {
            Node node = nc.node();
            AggregationInfo childCommunity = (AggregationInfo) nodeMap.get(node);
            if (childCommunity.getParentAggregation() == null) {
              childCommunity.c(parentCommunity);
            }
            nodeMap.set(node, parentCommunity);
          }
        }
      }
      // A single top aggregation is added only when no community already holds every node.
      if (maxMembers < graph.nodeCount()) {
        AggregationInfo topCommunity = new AggregationInfo(null, true);
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
          Node node = nc.node();
          AggregationInfo currentCommunity = (AggregationInfo) nodeMap.get(node);
          if (currentCommunity.getParentAggregation() == null) {
            currentCommunity.c(topCommunity);
          }
        }
      }
      graph.disposeNodeMap(nodeMap);
    }
  }

  static final Object AGGREGATION_INFO_DPKEY =
      "LouvainModularity.AGGREGATION_INFO_DPKEY";

  private long maxDuration = Integer.MAX_VALUE;
  private Timer timer;

  /**
   * Returns the upper bound on the duration of the method in milliseconds.
   * <p>
   * The default value is {@link Integer#MAX_VALUE}.
   * </p>
   *
   * @return the upper bound on the duration of the method in milliseconds
   */
  public long getMaxDuration() {
    return maxDuration;
  }

  /**
   * Sets the upper bound on the duration of the method in milliseconds.
   *
   * @param value new duration for the execution of the method
   */
  public void setMaxDuration(long value) {
    // Zero is allowed and stops optimization after the first node is processed.
    if (value < 0) {
      throw new IllegalArgumentException("Negative maximum duration: " + value);
    }
    maxDuration = value;
  }

  /**
   * Creates a new instance.
   */
  public LouvainModularity() {
  }

  /**
   * Computes the modularity of the clustering of the given graph.
   *
   * @return the modularity of the clustered graph
   */
  double calculateModularity(Graph graph, INodeMap clusterId,
                             IDataProvider weights) {
    Level level = buildLevel(graph, weights, clusterId);
    return level.modularity;
  }

  /**
   * Determines all clusters of the graph. At most one cluster will be assigned per node.
   * <p>
   * In addition to the group ids stored inside the <code>clusterId</code> {@link INodeMap} further
   * information about the result can be obtained if an {@link IDataAcceptor} is used as
   * <code>aggregationAcceptor</code>. For each node the aggregation acceptor will provide an instance of
   * {@link AggregationInfo} which describes the clustering by successive aggregation of nodes
   * into clusters.
   * </p>
   *
   * @param graph {@link Graph} to be partitioned into groups of highly connected nodes (clusters)
   * @param clusterId maps nodes to an integer denoting the cluster being assigned to (if any).
   * @param weights maps edges to their weight. The weight of an edge is expected to be non-negative.
   * @param aggregationAcceptor if this acceptor is different from <b>null</b>, it will receive an
   *        {@link AggregationInfo} for each node.
   * @return number of clusters created.
   */
  public int cluster(Graph graph, INodeMap clusterId, IDataProvider weights,
                     IDataAcceptor aggregationAcceptor) {
    Level level = buildLevel(graph, weights, clusterId);
    if (aggregationAcceptor != null) {
      level.fillAggregationInfo(graph, aggregationAcceptor);
    }
    return level.assignClusterIndices(clusterId);
  }

  /**
   * Groups the nodes of the graph by their cluster id.
   */
  final static NodeList[] partitionNodes(Graph graph, IDataProvider clusterIds,
                                         int nbSlots) {
    NodeList[] nodeGroups = new NodeList[nbSlots];

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      int clusterId = clusterIds.getInt(node);
      // Cluster ids must lie in [0, nbSlots); slots with no node stay null.
      if (nodeGroups[clusterId] == null) {
        nodeGroups[clusterId] = new NodeList();
      }
      nodeGroups[clusterId].add(node);
    }

    return nodeGroups;
  }

  private Level buildLevel(Graph graph, IDataProvider weightProvider, INodeMap clusterMap) {
    LayoutGraphHider hider = new LayoutGraphHider(graph);

    // remove self loops
    hider.hideSelfLoops();
    Level currentLevel;
    // Without edges a level is still built so that assignClusterIndices gives every node its own
    // cluster.
    if (graph.edgeCount() == 0) {
      // Degenerate case where all nodes are isolated. Each node is assigned to its own cluster.
      currentLevel = new Level(this, graph, weightProvider);
      initCommunities(graph, currentLevel);
      hider.unhideAll();
      return currentLevel;
    }

    IEdgeMap edgeWeights = graph.createEdgeMap();
    // accumulate weight for parallel edges and hide them
    IEdgeMap parallelCache = ParallelEdges.b(graph, true);

    Edge e;
    double weight;
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      e = ec.edge();

      if (parallelCache != null) {
        EdgeList parallelEdges = (EdgeList) parallelCache.get(e);

        // if the current edge has parallel edges, their weight must be accumulated.
        if (parallelEdges != null) {
          // Since this is an undirected algorithm, only the first edge is used for the computation of all
          // edges.
          if (weightProvider != null && weightProvider.getDouble(e) != 0) {
            weight = weightProvider.getDouble(e);
          } else {
            // if no weight is provided, the weight is the number of parallel edges
            weight = 1;
          }
          edgeWeights.setDouble(e, weight);
          for (IEdgeCursor edges = parallelEdges.edges(); edges.ok();
               edges.next()) {
            Edge pedge = edges.edge();
            if (weightProvider != null && weightProvider.getDouble(e) != 0) {
              weight = weightProvider.getDouble(pedge);
              edgeWeights.setDouble(e, edgeWeights.getDouble(e) +
                  weight);
            } else {
              edgeWeights.setDouble(e, edgeWeights.getDouble(e) + 1);
            }

            // parallel edges are hidden to avoid multiple computations for the community each time a node is
            // processed.
            hider.hide(pedge);
          }
          continue;
        }
      }

      // Default: only 1 edge. The Edge weight is set to 1 if no weight is provided.
      if (weightProvider != null) {
        weight = weightProvider.getDouble(e);
      } else {
        weight = 1;
      }
      edgeWeights.setDouble(e, weight);
    }

    // Compute the louvain clustering
    currentLevel = new Level(this, graph, edgeWeights);
    currentLevel.optimize();

    // clean up
    hider.unhideAll();

    // Reset cluster ids
    if (clusterMap != null) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        clusterMap.setInt(nc.node(), -1);
      }
    }

    graph.disposeEdgeMap(edgeWeights);

    return currentLevel;
  }

  /**
   * Process each node of the graph, assign them to distinct communities.
   */
  private static void initCommunities(Graph graph, Level algoData) {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      Community community = new Community();
      community.addNode(n);
      algoData.communities.add(community);
    }
  }
}
