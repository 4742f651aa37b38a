/*
 * Searches each partition of a graph for cycles of at least minSize nodes and returns them as
 * Substructure objects. Nodes whose degree changed when hideElements ran get a temporary dummy
 * neighbour. A graph of only degree-2 nodes is traced as one cycle from its first node; otherwise
 * chains of degree-2 nodes are walked out of each degree-3 node until they return to it.
 * Partitions, hidden elements and dummy nodes are restored before returning.
 */
package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Finds simple cycles in a graph.
 * A cycle is only reported if it contains at least {@link #getMinSize()} nodes.
 */
class SubstructureFinder2 extends SubstructureFinder
{
  // minimum number of nodes of a reported cycle
  private int minSize = 3;

  public int getMinSize() {
    return minSize;
  }

  public void setMinSize(int minSize) {
    this.minSize = minSize;
  }

  @Override
  List<Object> findSubstructures(Graph graph) {

    int[] savedYList = YList.getCheckFlags();
     // List to be returned
    List<Object> substructures = new ArrayList<Object>();

    // A cycle of minSize nodes also needs minSize edges, so with minSize 3 a graph of 2 nodes or 2
    // edges yields the empty list before anything is hidden.
    if(graph.nodeCount() < minSize || graph.edgeCount() < minSize) {
      return substructures;
    }

    // Store the degree of nodes during the search
    INodeMap degreeMap = graph.createNodeMap();
    // Taken before hiding, so that the degree comparison below can spot nodes that lost edges to
    // hideElements.
    storeDegrees(graph, degreeMap);
    LayoutGraphHider hiderMap = new LayoutGraphHider(graph);
    hideElements(graph, hiderMap);
    IDataProvider emptyEdgeDp = graph.getDataProvider(Substructures.EDGE_DPKEY);

    List partitions = getPartitions(graph);
    GraphPartitionManager pm = null;
    // With a single partition no manager is made and the whole graph is searched as it is.
    if(partitions.size() > 1) {
      IDataProvider nodePartitionsDp = graph.getDataProvider(Substructures.PARTITION_DPKEY);
      pm = new GraphPartitionManager(graph, nodePartitionsDp);      
    }

    for (Object partition : partitions) {
      if (savedYList != null) {
        // show only the nodes and edges that are in that partition
        if(pm != null) {
          pm.displayPartition(partition);
        }

      EdgeList tabuList = new EdgeList();
      // res[0] is read as directed and res[1] as mixed; tabuList is filled here and applied in
      // every branch below.
      boolean[] res = analyzeEdges(graph, emptyEdgeDp, tabuList);
      boolean isDirected = res[0];
      boolean isMixed = res[1];

      // Attach a dummy node to each node whose degree differs from its stored degree
      NodeList addedNodes = new NodeList();
      Node[] originalNodes = graph.getNodeArray();
      for (int i = 0, length = originalNodes.length; i < length; i++) {
        Node node = originalNodes[i];
        // A node stored with degree 3 that lost one edge has degree 2 here; the dummy edge
        // restores 3, so it becomes a candidate instead of a cycle node.
        if (node.degree() != degreeMap.getInt(node)) {
          Node n = graph.createNode();
          graph.createEdge(node, n);
          addedNodes.add(n);
        }
      }
      NodeList candidates = new NodeList();
      boolean canBeCycle = true;
      // If the graph has nodes of a degree other than 2 it can't be a cycle
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node n = nc.node();
        // Each dummy has degree 1, so adding any dummy already rules out the whole-graph cycle.
        if (n.degree() != 2)
          canBeCycle = false;
        if (n.degree() == 3)
          candidates.add(n);
      }
      boolean error = false;
      if (canBeCycle) {
        error = graph.nodeCount() < minSize || isMixed;
      } else {
        error = true;
      }
      if (error) {
        // follow the first two edges of each node of degree 3 and look for a cycle back to it
        for (INodeCursor candidate = candidates.nodes(); candidate.ok(); candidate.next()) {
          Node n = candidate.node();
          Edge[] nodeEdges = new EdgeList(n.getEdgeCursor()).toEdgeArray();
          for (int i = 0; i < nodeEdges.length && i < 2; i++) {
            Edge e = nodeEdges[i];
            boolean isSource = e.source() == n;
            NodeList nodes = new NodeList(n);
            EdgeList edges = new EdgeList(e);
            Node prev = n;
            Edge pe = e;
            Node next = isSource ? e.target() : e.source();
            // true: walk through nodes of degree 2, false: walk along directed edges
            boolean hasCorrectDirection = isDirected || emptyEdgeDp.getDouble(e) == 0.0;
            int counter = 0;
            do {
              if(hasCorrectDirection ? next.degree() == 2 
                                     : next.inDegree() == 1 && next.outDegree() == 1) {
                nodes.add(next);
                IEdgeCursor ec = next.getEdgeCursor();
                Edge edge = ec.edge();
                // order is not guaranteed
                if (edge == pe) {
                  ec.next();
                  edge = ec.edge();
                }
                Node opposite = edge.opposite(next);
                // Stops if the walk would turn back, or if the edge's emptyEdgeDp value does not
                // match the mode: nonzero when walking directed edges, zero or no provider
                // otherwise.
                if(opposite != prev && 
                   (hasCorrectDirection || emptyEdgeDp.getDouble(edge) != 0.0) && 
                   (!hasCorrectDirection || emptyEdgeDp == null || emptyEdgeDp.getDouble(edge) == 0.0)) {
                  edges.add(edge);
                  if (opposite == n) {
                    counter++;
                    break;
                  }
                  prev = next;
                  next = opposite;
                  pe = edge;
                } else {
                  break;
                }
              } else {
                break;
              }
            } while (true);
            // With minSize 3, the candidate plus two degree-2 nodes closing back to it gives 3
            // nodes and is reported; a chain that stopped early leaves counter at 0.
            if (counter == 1 && nodes.size() >= minSize) {
              // cycle found
              Substructure substructure = new Substructure((byte) 1, nodes, edges);
              registerSubstructure(n, substructure, new HashSet(edges));
              substructures.add(substructure);
              break;
            }
          }
        }
        applyTabuList(graph, tabuList);
      } else {
        boolean hasSourceOrSink = false;
        // When isDirected is false, one node without incoming or outgoing edges means no cycle is
        // reported for this partition.
        if (!isDirected) {
          for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            Node n = nc.node();
            if (n.inDegree() == 0 || n.outDegree() == 0) {
              hasSourceOrSink = true;
              applyTabuList(graph, tabuList);
              break;
            }
          }
        }
        if (!hasSourceOrSink) {
          applyTabuList(graph, tabuList);
          NodeList nodes = new NodeList();
          EdgeList edges = new EdgeList();
          // Every node has degree 2, so always taking the edge not leading back to prev walks the
          // cycle until it reaches start; nodeCount was already checked against minSize.
          Node start = graph.firstNode();
          Edge e = start.getEdgeCursor().edge();
          nodes.add(start);
          edges.add(e);
          Node prev = start;
          Node current = e.source() == start ? e.target() : e.source();
          while (current != start) {
            nodes.add(current);
            IEdgeCursor ec = current.getEdgeCursor();
            Edge edge = ec.edge();
            // order is not guaranteed
            if (edge.opposite(current) == prev) {
              ec.next();
              edge = ec.edge();
            }
            edges.add(edge);
            Node opposite = edge.opposite(current);
            prev = current;
            current = opposite;
          }
          substructures.add(new Substructure((byte) 1, nodes, edges));
        }
      }

      // remove all dummy nodes from graph
      for (INodeCursor nc = addedNodes.nodes(); nc.ok(); nc.next()) {
        // Dummies are removed before the next partition is displayed, so degree checks there see
        // only original edges.
        graph.removeNode(nc.node());
      }
    } else {
      break;
    }
    }
    
    // Partitions are unhidden first, then the hider's elements, and the degree map is disposed
    // last.
    if(pm != null) {
      pm.unhideAll();
    }
    hiderMap.unhideAll();
    graph.disposeNodeMap(degreeMap);
    
    return substructures;
  }
}
