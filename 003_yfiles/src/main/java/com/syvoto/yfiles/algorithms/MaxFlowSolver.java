package com.syvoto.yfiles.algorithms;

/**
 * Computes the value of the maximum flow from a source node
 * to a sink node in a given directed graph. 
 * 
 * <p>The implementation follows a push-relabel scheme and is restricted
 * to integer capacities.
 * </p>
 */
class MaxFlowSolver
{
  private static final int MAX_LABEL_INFINITY = Integer.MAX_VALUE;
  
  /**
   * Main algorithm:  Compute Maxflow, 
   *                  from start to end-node 
   *                  according to the given capacities
   * @param graph  The given directed graph.
   * @param sourceNode the source node.
   * @param sinkNode the sink node.
   * @param maxCapacities the given capacity provider. 
   * @param minCut receives the computed flow of every edge.
   * @return The maxFlow value. 
   */
  public int computeMaxFlow(Graph graph, Node sourceNode, Node sinkNode, 
      IDataProvider maxCapacities, IEdgeMap minCut)
  {
    // Statistics are reset on every call, so getStatisticsString describes only the latest
    // computation.
    statistics.reset();
    
    // The source and sink must be different nodes.
    if(!(sinkNode != sourceNode))
      throw new InvalidGraphStructureException("source == sink");
        
    // Without an edge leaving the source or entering the sink, the flow is 0 and no value is
    // written to minCut.
    if (sourceNode.outDegree() == 0 || sinkNode.inDegree() == 0)
    {
      statistics.recordTime();  
      return 0;
    }

    initialize(graph, sourceNode, sinkNode, maxCapacities);

    Node node = levels.nextNode();
    // The loop ends only when no node is active and phase 2 has been entered. Running out of
    // active nodes in phase 1 triggers the phase switch instead.
    while((node != null) || (this.phase != 2))
    {
      if(node == null)
      {
        // Phase 1 - Ende  -> Modus umschalten und Graph ergaenzen

        // use labels[.] temporary to count nodewhose label is equal to nodeCount. 
        // Those node form the MinCut of Phase 1 and will not receive flow in phase 2.
        for(int i = 0; i < nodeCount; i++)
          labels[i] = nodeCount;
        
        globalRelabel();

        for(int i = 0; i < nodeCount; i++)
        {
          // Nodes still unlabelled after the relabel from the sink cannot reach it. They form the
          // source side of the cut. Their label is fixed at maxLabel, which backwardBfsFromSource
          // requires when it picks the nodes to renumber.
          if(labels[i] == nodeCount)
          {
            // node is left of minCut:  Add node to node-list minCutNodes.
            minCutNodes.add(nodeArray[i]);
            // set label permanently to maxLabel to prevent flow from this node to target.
            labels[i] = maxLabel;            
          }
        }
        phase = 2;
        // Labels of the cut nodes become nodeCount plus their distance from the source along edges
        // carrying flow. Phase 2 then drains their excess back toward the source.
        backwardBfsFromSource();
        node = levels.nextNode();
      }
      else
      {
        // inspect excess for current node.
        int nodeId = node.index();                
        // The sink is never discharged. Its excess accumulates and becomes the flow value read at
        // the end.
        if (node == sinkNode)
        {
          node = levels.nextNode();
          continue;          
        }
        
        int currentLabel = labels[nodeId];

        // In phase 1, nodes labelled nodeCount cannot reach the sink and are skipped. In phase 2
        // every active node is discharged, returning its excess toward the source.
        if(currentLabel != nodeCount || phase != 1)
        {
          // discharge this node (make excess flow zero or change label)
          int excess = excessArray[nodeId];

          // save the current label to distinguish between it and the minimum label of its neighbors.
          int workingLabel = labels[nodeId];
          int minTargetLabel = Integer.MAX_VALUE;

          // distribute this nodes excess to its outgoing edges.
          if(labels[nodeId] < nodeCount)
          {
            IEdgeCursor edgeCursor = node.getOutEdgeCursor(null);
            while(edgeCursor.ok())
            {
              statistics.inspectionCount++;
              Edge edge = edgeCursor.edge();
              int edgeID = edge.index();
              // push as much as possible of current nodes excess along the given outgoing edge.
              // remaining capacity along the edge.
              int remainingCapacity = capacityMap[edgeID] -  flowMap[edgeID];
              if (remainingCapacity != 0)
              {
                Node neighbour = edge.target();
                int neighbourID = neighbour.index();
                int neighbourLabel = labels[neighbourID];
                // push flow only if current label is higher than the "neighbourLabel":
                if(workingLabel > neighbourLabel)
                {
                  statistics.pushCount++;
                  // the neighbour becomes active when it receives excess.
                  if(excessArray[neighbourID] == 0)
                    levels.setNodeFlag(neighbour, neighbourLabel);

                  // push as much excess flow as possible along current edge.
                  if(excess <= remainingCapacity){
                    // current excess can be distributed completly to neighbour
                    excessArray[neighbourID] += excess;
                    flowMap[edgeID] += excess;
                    excess = 0;
                    // All excess has been placed, so the scan stops. Because excess is zero, the
                    // relabel step below is skipped.
                    break;
                  }
                  else{
                    // current excess can only be distributed partly over to neighbour. remaining excess stays at the current node.
                    excessArray[neighbourID] += remainingCapacity;
                    flowMap[edgeID] += remainingCapacity;
                    excess = excess - remainingCapacity;
                  }
                }
                else if(neighbourLabel < minTargetLabel) //remember minimal label of neighbours that could not receive a push.
                {
                  minTargetLabel = neighbourLabel;
                }
              }
              edgeCursor.next();
            }
          }

          // push remaining excess back along incoming edges that carry flow.
          if (excess > 0)
          {            
            for(IEdgeCursor inEdgeCursor = node.getInEdgeCursor(null); 
            	inEdgeCursor.ok(); 
            	inEdgeCursor.next())
            {
              statistics.inspectionCount++;
              Edge edge = inEdgeCursor.edge();
              int edgeID = edge.index();
              // push as much as possible of current nodes excess along the given incoming edge.
              if(flowMap[edgeID] != 0)
              {
                Node neighbour = edge.source();
                int neighbourID = neighbour.index();
                int neighbourLabel = labels[neighbourID];
                // push flow only if current label is higher than the "neighboutLabel":
                if(workingLabel > neighbourLabel)
                {
                  statistics.pushCount++;
                  // the neighbour becomes active when it receives excess.
                  if (excessArray[neighbourID] == 0)
                    levels.setNodeFlag(neighbour, neighbourLabel);

                  // push as much excess flow as possible along current edge.
                  if (excess <= flowMap[edgeID])
                  {
                    // current excess can be distributed completely to the inbound neighbour.
                    // this must reduce the inflow of the current node.
                    flowMap[edgeID] -= excess;
                    excessArray[neighbourID] += excess;
                    excess = 0;
                    break;
                  }
                  else
                  {
                    excessArray[neighbourID] += flowMap[edgeID];
                    excess -= flowMap[edgeID];

                    // set flow on this edge to zero.
                    flowMap[edgeID] = 0;
                  }
                }
                else if (neighbourLabel < minTargetLabel) //remember minimal label of neighbours that could not receive a push.
                  minTargetLabel = neighbourLabel;
              }
            }
          }

          // store the remaining excess of this node.
          excessArray[nodeId] = excess;

          // if all excess was pushed, continue with the next node.
          if (excess > 0)
          {
            // check if the next global relabeling step is near.
            if (statistics.inspectionCount > nextGlobalRelabel)
            {
              // refresh the global labels. (in labels[.] there are the distances to 
              // sink (phase 1) or to source (phase 2))
              nextGlobalRelabel += globalRelabelStep;
              statistics.globalRelabelCount++;
              
              levels.advance();

              if(phase == 1)
              {
                // reset labels.
                for(int i = 0; i < nodeCount; i++)
                  labels[i] = nodeCount;

                // recompute labels and labelCount.
                globalRelabel();
                
                // If no active node is left after relabelling, phase 1 is over. The same switch to
                // phase 2 is done here as in the main loop.
                if(levels.isEmpty())
                {
                  for(int i = 0; i < nodeCount; i++)
                  {
                    if(labels[i] == nodeCount)
                    {
                      minCutNodes.add(nodeArray[i]);
                      // set label permanently to maxLabel to prevent flow from this node to target.
                      labels[i] = maxLabel;
                    }
                  }
                  phase = 2;
                  backwardBfsFromSource();
                }
              }
              else
              {
                // reset the labels of the nodes left of the minCut and recompute the distances from the source.
                INodeCursor mCutCursor = minCutNodes.nodes();
                // backwardBfsFromSource renumbers only nodes labelled maxLabel, so the cut nodes
                // are reset to it first.
                while(mCutCursor.ok())
                {
                  labels[mCutCursor.node().index()] = maxLabel;
                  mCutCursor.next();
                }
                backwardBfsFromSource();
              }
            }
            else
            {
              // update statistics and labelCount[]
              statistics.relabelCount ++;
              // Phase 1 only. The node leaves its old label, so its count drops. If that label is
              // now empty, it is a gap: no node above it can reach the sink over lower labels.
              // Likewise, if no residual neighbour is below nodeCount - 1, the node cannot get a
              // useful label. In both cases the node is cut off with label nodeCount.
              if(phase == 1 && (--labelCount[workingLabel] == 0 || minTargetLabel >= nodeCount - 1))
              {
                // gap was identified or no neighbour is close enough to the sink -> cut graph here
                // and set label of current node to nodeCount.
                labels[nodeId] = nodeCount;
                if(minTargetLabel < nodeCount)
                {
                  // traverse active backwards bfs direction, 
                  // set label of reached nodes to nodeCount 
                  // and recalculate table labelCount[.].
                  // therby, all nodes on the left of the minCut will get label = nodeCount.

                  activeNodes.add(node);
                  while(!activeNodes.isEmpty())
                  {
                    Node backwardNodeCursor = activeNodes.popNode();
                    backwardNodeCursor.index();
                    statistics.gapCount++;
                    for(IEdgeCursor outEdgeCursor = backwardNodeCursor.getOutEdgeCursor(null);
                    	  outEdgeCursor.ok();
                    	  outEdgeCursor.next())
                    {
                      Edge outEdge = outEdgeCursor.edge();
                      int outEdgeId = outEdge.index();
                      Node targetNode = outEdge.target();
                      int targetNodeId = targetNode.index();
                      int currentFlow = flowMap[outEdgeId];
                      int maxEdgeFlow = capacityMap[outEdgeId];
                      // Follows residual arcs leaving the current node: unsaturated out-edges
                      // here, in-edges that carry flow below. Each reached node is taken out of
                      // labelCount before its label becomes nodeCount, so the counts stay
                      // consistent.
                      if(currentFlow < maxEdgeFlow && labels[targetNodeId] < nodeCount)
                      {
                        activeNodes.add(targetNode);
                        labelCount[labels[targetNodeId]] --;
                        labels[targetNodeId] = nodeCount;
                      }
                    }

                    for(IEdgeCursor inEdgeCursor = backwardNodeCursor.getInEdgeCursor(null);
                  	  inEdgeCursor.ok();
                  	  inEdgeCursor.next())
                    {
                      Edge inEdge = inEdgeCursor.edge();
                      int inEdgeId = inEdge.index();
                      Node sourceNeighbour = inEdge.source();
                      int sourceNeighbourId = sourceNeighbour.index();

                      int currentFlow = flowMap[inEdgeId];
                      if(currentFlow > 0 && labels[sourceNeighbourId] < nodeCount)
                      {
                        activeNodes.add(sourceNeighbour);
                        labelCount[labels[sourceNeighbourId]] --;
                        labels[sourceNeighbourId] = nodeCount;
                      }
                    }
                  }
                }
              }
              else
              {
                // set label of current node to 1+ minimal label of the
                // neighbours that could not receive a push.
                labels[nodeId] = ++minTargetLabel;
                if(phase == 1)
                  labelCount[minTargetLabel]++;
                levels.setNodeValue(node, minTargetLabel);
              }
            }
          }
        }
        node = levels.nextNode();
      }
    }

    // Prepare result graph.
    for(int i = 0; i < edgeCount; i++)
    {
      // An edge carrying exactly the scaled infinity is reported with Integer.MAX_VALUE, mirroring
      // how infinite capacities were given.
      if(hasInfiniteCapacity && flowMap[i] == maxFinitCapacity)
        minCut.setInt(edgeArray[i], Integer.MAX_VALUE);
      else
        minCut.setInt(edgeArray[i], flowMap[i]);
    }

    int maxFlow = excessArray[sinkNode.index()];
    // A sink excess at or above the scaled infinity means the flow passes through an infinite
    // edge, so the result is reported as unbounded.
    if(hasInfiniteCapacity && maxFlow >= maxFinitCapacity)
      maxFlow = Integer.MAX_VALUE;
    statistics.recordTime();
    return maxFlow;
  }

   
  /**
   * Factor applied to the edge count to obtain the number of inspections between two global relabels.
   */
  private int scaleFactor = 5;
  
  /**
   * The level buckets holding the active nodes by label.
   */
  private NodeIterator levels;
  private boolean ownsLevels;
 
  
  public MaxFlowSolver()
  {
    statistics = new MaxFlowStatistics();
    ownsLevels = true;
  }
  
  
  public String getStatisticsString()
  {
    return statistics.toString();
  }
  
  public int getScaleFactor()
  {
    return scaleFactor;
  }
  public void setScaleFactor(int scaleFactor)
  {
    this.scaleFactor = scaleFactor;
  }
  
  /**
   * Allows to set a special <code>levels</code> instance before computing the
   * max flow.
   * 
   * @param levels the <code>NodeIterator</code> used during computations.
   * If this method is not called before <code>computeMaxFlow</code>,
   * the MaxFlow solver creates its own level buckets.
   */
  void setLevels(NodeIterator levels){
    this.ownsLevels = false;
    this.levels = levels;
  }
  
  /**
   * Helper to give statistics information.
   */
  static class MaxFlowStatistics
  {
    private String timeText;
    private Timer timer = new Timer();
    
    int relabelCount;
    int pushCount;
    int inspectionCount;
    int globalRelabelCount;
    int gapCount;

    public void reset()
    {
      relabelCount = 0;
      pushCount = 0;
      inspectionCount = 0;
      globalRelabelCount = 0;
      gapCount = 0;
      timeText = "0";
      timer.start();
      timer.reset();
    }
    
    public void recordTime(){
      timeText = timer.toString();
    }
    
    @Override
    public String toString()
    {
      return "\nMaxFlow-Statistics:\n   Time: " + timeText + "\n   Pushes: " + pushCount
          + "\n   Inspections: " + inspectionCount + "\n   Relabels: " + relabelCount + "\n   GlobalRelabels: "
          + globalRelabelCount + "\n   Gaps: " + gapCount;
    }
  }
  
  /**
   * The Statistics for this MaxFlow-object.
   */
  private MaxFlowStatistics statistics;
  
  /**
   * The source and sink of the current computation.
   */
  private Node source;
  private Node sink;
  
  private int phase;
  
  /**
   * Capacity used in place of infinite capacities.
   */
  private int maxFinitCapacity;
  
  /**
   * the maximum label.
   */
  private int maxLabel;
  
  /**
   * nodeList left of minCut.
   */
  private NodeList minCutNodes;
 
  /**
   * Work list for the breadth-first searches.
   */
  private NodeList activeNodes; 

  /**
   * the nodes of the graph
   */
  private Node[] nodeArray;

  /**
   * the edges of the graph
   */
  private Edge[] edgeArray;

  /**
   * maximum capacities for each edge.
   */
  private int[] capacityMap;

  /**
   * Array of flows for edges.
   */
  private int[] flowMap;

  /**
   * Arrays of potential heights for every Node.
   */
  private int[] labels;
  
  /**
   * Array of labels-counters.
   */
  private int[] labelCount;
  
  /**
   * number of nodes.
   */
  private int nodeCount;

  /**
   * number of edges.
   */
  private int edgeCount;

  /**
   * excess of every node.
   */
  private int[] excessArray;

  private boolean hasInfiniteCapacity;
  
  /**the number of inspections between two global relabel phases.*/
  private int globalRelabelStep;
  
  /**the inspection count to initiate the next global relabel phase.*/
  private int nextGlobalRelabel;
  
  /**
   * Main initialization.  
   * Initialize a graph for a subsequent MaxFlow calculation. 
   * @param graph The given graph.
   * @param sourceNode The source node. 
   * @param sinkNode The sink node. 
   * @param maxCapacities The maxCapacities. 
   */
  private void initialize(Graph graph, Node sourceNode, Node sinkNode, IDataProvider maxCapacities)
  {
    //
    // Init members
    //

    this.source = sourceNode;
    this.sink = sinkNode;
    this.nodeCount = graph.nodeCount();
    this.edgeCount = graph.edgeCount();
    // Phase-1 labels are below nodeCount, and phase-2 labels run from nodeCount up to this value.
    // With 5 nodes, maxLabel is 9, and the level buckets are sized by it.
    maxLabel = 2 * nodeCount - 1;
    
    phase = 1;

    // Neue Arrays anlegen

    nodeArray = graph.getNodeArray();
    edgeArray = new Edge[edgeCount];
    labels = new int[nodeCount];
    excessArray = new int[nodeCount];
    flowMap = new int[edgeCount];
    capacityMap = new int[edgeCount];
    // After setLevels has been called, ownsLevels stays false, so every later computation reuses
    // that instance.
    if (ownsLevels)
      levels = new LevelBuckets(maxLabel);
    activeNodes = new NodeList();
    minCutNodes = new NodeList();

    globalRelabelStep = this.scaleFactor * edgeCount;
    nextGlobalRelabel = globalRelabelStep;
    
    maxFinitCapacity = 0;
    hasInfiniteCapacity = false;

    {
      IEdgeCursor ec = graph.getEdgeCursor();
      while(ec.ok())
      {
        Edge edge = ec.edge();
        int edgeID = edge.index();
        int maxValue = maxCapacities.getInt(edge);
        // Negative capacities are rejected before any array is used.
        if (maxValue < 0)
          throw new InvalidGraphStructureException("found negative capacity");
        if(maxValue == Integer.MAX_VALUE)
        {
          hasInfiniteCapacity = true;
        }
        else if (maxValue > maxFinitCapacity)
          maxFinitCapacity = maxValue;
        
        edgeArray[edgeID] = edge;
        capacityMap[edgeID] = maxValue;
        ec.next();
      }
      if (hasInfiniteCapacity)
      {
        // set the capacity infinite capacity to the maximum-finite capacity times the number of edges plus one.  
        long scaledCapacity = (long) maxFinitCapacity * edgeCount + 1;
        if (scaledCapacity > Integer.MAX_VALUE)
          throw new RuntimeException("MaxFlow Error:  Integer-Overflow by infinity scaling!");
        maxFinitCapacity = (int) scaledCapacity;
        
        for (int e = 0; e < edgeCount; ++e)
          if (capacityMap[e] == Integer.MAX_VALUE)
            capacityMap[e] = maxFinitCapacity;          
      }
    }
   
    // Saturate all edges leaving the source and update the excess accordingly.
    {
      IEdgeCursor ec = source.getOutEdgeCursor(null);
      while(ec.ok())
      {
        Edge edge = ec.edge();
        int edgeID = edge.index();
        int maxEdgeFlow = capacityMap[edgeID];
        // Saturates the source's out-edges. The source's excess becomes the negative sum of their
        // capacities.
        if(maxEdgeFlow != 0) // store only non-zero-values
        {
          flowMap[edgeID] = maxEdgeFlow;          
          excessArray[edge.target().index()] += maxEdgeFlow;
          excessArray[source.index()] -= maxEdgeFlow;
        }
        ec.next();
      }
    }
  
    //  initialize labels for nodes.
    for(int i = 0; i < nodeCount; i++)
      labels[i] = nodeCount;
   
    globalRelabel(); // initialize labels
  }
  
  /** 
   * Phase1:  Start from sink-node.
   * Walks a bfs from the sink against the flow direction and notifies
   * in labels[] the distances of the nodes to the sink. 
   */
  private void globalRelabel()
  {
    activeNodes.add(sink);
    labels[sink.index()] = 0;
    // The array is allocated anew on every relabel and counts only labels below nodeCount. BFS
    // distances stay below nodeCount, so the index is in range.
    labelCount = new int[nodeCount];
    labelCount[0] = 1;

    while(!activeNodes.isEmpty())
    {
      Node node = activeNodes.popNode();
      int id = node.index();
      int newDistance = labels[id] + 1;
      for(IEdgeCursor edgeCursor = node.getOutEdgeCursor(null); edgeCursor.ok(); edgeCursor.next())
      {
        Edge edge = edgeCursor.edge();
        int edgeID = edge.index();

        // distance-labels opposite the flow-direction.
        if(flowMap[edgeID] == 0)
          continue;

        Node neighbour = edge.target();
        int neighbourID = neighbour.index();
        if(labels[neighbourID] >= nodeCount)
        {
          labels[neighbourID] = newDistance;
          activeNodes.add(neighbour);
          // count the node for its label:
          labelCount[newDistance] ++;
          // raise neighbour to be the last element in its labeled list. 
          if(excessArray[neighbourID] > 0)
          {
            // Only active nodes are in the level buckets, so only their position is updated.
            levels.setNodeValue(neighbour, newDistance);
          }
        }
      }
      
      for(IEdgeCursor edgeCursor = node.getInEdgeCursor(null); edgeCursor.ok(); edgeCursor.next())
      {
        Edge edge = edgeCursor.edge();

        int edgeID = edge.index();

        // An unsaturated in-edge is a residual arc from its source into this node.
        if(capacityMap[edgeID] == flowMap[edgeID])
          continue;

        // distance-labels opposite the flow-direction.
        Node neighbour = edge.source();
        int neighbourID = neighbour.index();
        if(labels[neighbourID] >= nodeCount)
        {
          labels[neighbourID] = newDistance;
          activeNodes.add(neighbour);
          // count the node for its label:
          labelCount[newDistance] ++;
          // raise neighbour to be the last element in its labeled list.
          if(excessArray[neighbourID] > 0)
          {
            levels.setNodeValue(neighbour, newDistance);
          }
        }
      }

    }
  }
  
  /**
   * Starts from source-node a bfs along the direction of flow.
   * It marks the distance of an node from the source (offset by nodeCount) in labels[].
   * Only used in Phase2 of the algorithm.
   */
  private void backwardBfsFromSource()
  {
    activeNodes.add(source);
    // The source gets the offset nodeCount, so phase-2 labels start above every phase-1 label.
    labels[source.index()] = nodeCount;

    while(!activeNodes.isEmpty())
    {
      Node backWardNode = activeNodes.popNode();
      int backWardNodeID = backWardNode.index();
      int newWeight = labels[backWardNodeID] + 1;

      for(IEdgeCursor edgeCursor = backWardNode.getOutEdgeCursor(null); edgeCursor.ok(); edgeCursor.next())
      {
        Edge outEdge = edgeCursor.edge();
        int outEdgeID = outEdge.index();

        // only edges carrying flow are followed.
        if(flowMap[outEdgeID] == 0)
          continue;

        Node neighbour = outEdge.target();
        int neighbourID = neighbour.index();
        // Only the source-side cut nodes, which are labelled maxLabel, are renumbered. Every other
        // node keeps its label.
        if(labels[neighbourID] == maxLabel)
        {
          labels[neighbourID] = newWeight;
          // insert node to node-list:
          if(excessArray[neighbourID] > 0)
          {
            levels.setNodeValue(neighbour, newWeight);
          }
          // put index of the weighted node to the newWeight's list.
          activeNodes.add(neighbour);
        }
      }
    }
  }
}
