package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.EdgeMapAdapter;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.LoggingUtil;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Orders the nodes of a planar graph and sorts the incident edges of each node
 * according to this order, so that the faces of the embedding can be calculated.
 */
class PlanarGraphTransformer implements PlanarLayoutStage {
  // C O N S T R U C T I O N

  public PlanarGraphTransformer() {
    firstEdge = null;
    startNode = null;
    firstNode = null;
    lastNode = null;
    initialized = false;
    mis1Comparator = new MIS1Comparator();
    mis2Comparator = new MIS2Comparator();
    edgeListComparator = new EdgeListComparator();
    sortingHelper = new SortingHelper();
  }

  // S E T T I N G S / G E T T I N G S

  /**
   * Set to true if the method has to look for a topology with a small number of crossings.
   */
  public boolean isIterative() {
    return iterative;
  }


  /**
   * Set to true if the method has to look for a topology with a small number of crossings.
   */
  public void setIterative(boolean iterative) {
    this.iterative = iterative;
  }


  public int getMaxIterations() {
    return maxIterations;
  }


  public void setMaxIterations(int maxIterations) {
    this.maxIterations = maxIterations;
  }


  // R E S U L T S


  /**
   * Returns the edges that were hidden by the planarization.
   */
  @Override
  public EdgeList getPlanarizedEdges() {
    if (!initialized) {
      throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");
    }
    return planarizedEdges;
  }


  /**
   * Returns the first node of the oriented graph.
   *
   * @return the first node of the oriented graph
   */
  public Node getFirstNode() {
    if (!initialized) {
      throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
    }
    return firstNode;
  }


  /**
   * Returns the last node of the oriented graph.
   *
   * @return the last node of the oriented graph
   */
  public Node getLastNode() {
    if (!initialized) {
      throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
    }
    return lastNode;
  }


  // (Reads and modifies the graph in the planar information structure!)

  /**
   * Orders the nodes of the graph, planarizes it according to this order, sorts the
   * incident edges of each node and calculates the faces of the resulting embedding.
   *
   * @param planarInfo the planar information whose graph is processed
   */
  @Override
  public void planarize(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
    graph = planarInfo.getGraph();
    // With no nodes or no edges nothing is ordered or sorted, but initialized is still set so the
    // getters return. The planarized edge list is empty, and firstNode and lastNode keep their
    // previous values, which are null on a new instance.
    if (graph.nodeCount() == 0 || graph.edgeCount() == 0) {
      planarizedEdges = new EdgeList();
      initialized = true;
      return;
    }

    sortingHelper.setGraph(graph);
    sortingHelper.setIterative(iterative);

    // get the ordering of the nodes
    int[] orderNumber = new int[graph.nodeCount()];

    // The cost map reads planarInfo at each lookup, so planarInfo must be assigned before the
    // planarization queries costs.
    CrossingCostMap crossingCosts = new CrossingCostMap(this);
    Planarization planarization = new Planarization(graph, crossingCosts);
    NodeList nodeList = assignNodeOrder(orderNumber, planarization);
    // planarize the graph according to the node order

    planarization.planarize(nodeList, orderNumber);
    // This replaces the hidden edges recorded by the trial runs in assignNodeOrder with those of
    // the final planarization.
    planarizedEdges = planarization.getHiddenEdges();

    // Store incident edges from left and right for each node
    INodeMap mis1Map = graph.createNodeMap();
    INodeMap mis2Map = graph.createNodeMap();
    // The left and right edges are looked up only after planarizing, so they come from the edges
    // that remain at each node.
    assignLeftRightEdges(mis1Map, mis2Map, nodeList);

    // Store the incoming and the outgoing edges
    EdgeList inEdges = new EdgeList(planarization.getInEdges().iterator());
    EdgeList outEdges = new EdgeList(planarization.getOutEdges().iterator());

    // now sort the out edges of each node
    firstEdge = null;
    sortIncidentEdges(inEdges, outEdges, mis1Map, mis2Map, orderNumber);

    graph.disposeNodeMap(mis1Map);
    graph.disposeNodeMap(mis2Map);

    planarInfo.calcFaces();
    // sortIncidentEdges sets firstEdge only when the start node gets an in, MIS2 or out edge, so
    // the graph's first edge is the fallback.
    if (firstEdge == null) {
      firstEdge = graph.firstEdge();
    }

    // Faces must be calculated before faceOf can name the outer face.
    planarInfo.setOuterFace(planarInfo.faceOf(firstEdge));
    initialized = true;
    // This hook is skipped by the early return for an empty graph.
    finish();
  }


  protected NodeList assignNodeOrder(int[] orderNumber, Planarization planarization) {
    NodeList nodeList = new NodeList();
    NodeList tmpNodeList = null;

    if (iterative) {
      int iteration = 0;
      int bestPlanarization = Integer.MAX_VALUE;
      // The loop stops after maxIterations trials, or as soon as an order hides no edge at all.
      while (iteration < maxIterations && bestPlanarization > 0) {
        // compute a node order
        sortingHelper.orderNodes(nodeList);

        // Order numbers are 1-based and follow the list position. For example, the list [c, a, b]
        // gives c=1, a=2, b=3.
        int orderIndex = 1;
        for (INodeCursor nc = nodeList.nodes(); nc.ok(); nc.next()) {
          Node node = nc.node();
          orderNumber[node.index()] = orderIndex++;
        }

        planarization.planarize(nodeList, orderNumber);
        planarizedEdges = planarization.getHiddenEdges();

        // keep the order with the fewest hidden edges
        if (bestPlanarization > planarizedEdges.size()) {
          // The strict comparison keeps the earliest order among orders with the same number of
          // hidden edges.
          bestPlanarization = planarizedEdges.size();
          // This snapshot keeps the best order, because nodeList is passed to orderNodes again in
          // the next trial.
          tmpNodeList = new NodeList();

          for (INodeCursor nc = nodeList.nodes(); nc.ok(); nc.next()) {
            Node node = nc.node();
            tmpNodeList.addLast(node);
          }
        }
        // Hidden edges are restored so the next trial and the final planarization start from the
        // full graph.
        for (IEdgeCursor ec = planarizedEdges.edges(); ec.ok(); ec.next()) {
          Edge planarEdge = ec.edge();
          graph.unhide(planarEdge);
        }
        iteration += 1;
      }
      nodeList = tmpNodeList;
    } else {
      sortingHelper.orderNodes(nodeList);
      tmpNodeList = nodeList;
    }

    // assign the order indices
    int orderIndex = 1;
    // The order numbers are written again because the array still holds those of the last trial,
    // not the best one.
    for (INodeCursor nc = tmpNodeList.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      orderNumber[node.index()] = orderIndex++;
    }

    // Store the first and the last node in the order
    INodeCursor nc = nodeList.nodes();
    // The early return in planarize guarantees at least one node here.
    nc.toFirst();
    firstNode = nc.node();
    nc.toLast();
    lastNode = nc.node();

    // find a start node with degree > 0;
    for (nc = nodeList.nodes(); nc.ok(); nc.next()) {
      Node currentNode = nc.node();
      // At least one node has a nonzero degree, because the graph has edges and the trial runs
      // restore hidden ones.
      if (currentNode.degree() != 0) {
        startNode = currentNode;
        break;
      }
    }
    return nodeList;
  }


  ////////////////////////////////////////////////////////////////
  // sort the incident edges at each node
  ////////////////////////////////////////////////////////////////


  /**
   * Stores for each node the edge to its predecessor in the node order (MIS1) and
   * the edge to its successor in the node order (MIS2).
   */
  protected void assignLeftRightEdges(INodeMap mis1Map, INodeMap mis2Map, NodeList nodeList) {
    // initialization
    for (INodeCursor nc = nodeList.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      // Nodes without an edge to an order neighbour keep null, and sortIncidentEdges then skips
      // that slot.
      mis1Map.set(node, null);
      mis2Map.set(node, null);
    }

    for (INodeCursor nc = nodeList.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      ListCell nodeCell = nodeList.findCell(node);
      for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        // The first node has no predecessor and the last has no successor, so these checks guard
        // predCell and succCell. If several edges join the same two neighbours, the last one
        // visited wins.
        if (node != nodeList.first()
            && edge.opposite(node) == nodeList.predCell(nodeCell).getInfo()) { //left side of Node
          mis1Map.set(node, edge);
        } else if (node != nodeList.last()
            && edge.opposite(node) == nodeList.succCell(nodeCell).getInfo()) { //right side of Node
          mis2Map.set(node, edge);
        }
      }
    }
  }


  /**
   * Group all edges from the given <code>edgeList</code> by their nodes and store them in the <code>inoutMap</code>.
   */
  protected void groupEdgesByNode(EdgeList edgeList, INodeMap inoutMap) {
    for (IEdgeCursor ec = edgeList.edges(); ec.ok(); ec.next()) {
      Edge current = ec.edge();
      Node node1 = current.source();
      Node node2 = current.target();

      // Each edge is filed under both endpoints, so a node's list mixes edges where it is the
      // source with edges where it is the target.
      if (inoutMap.get(node1) == null) { //new element;(means: seen the first time)
        EdgeList tmpEdgeList = new EdgeList();
        tmpEdgeList.add(current);
        inoutMap.set(node1, tmpEdgeList);
      } else { // add to existing element
        ((EdgeList)inoutMap.get(node1)).add(current);
      }

      if (inoutMap.get(node2) == null) { //new element;(means: seen the first time)
        EdgeList tmpEdgeList = new EdgeList();
        tmpEdgeList.add(current);
        inoutMap.set(node2, tmpEdgeList);
      } else { // add to existing element
        ((EdgeList)inoutMap.get(node2)).add(current);
      }
    }
  }


  /**
   * Sorts the incident edges of each node: first the MIS1 edge, then the ingoing edges,
   * then the MIS2 edge and finally the outgoing edges.
   */
  protected void sortIncidentEdges(EdgeList ingoingEdges,
                                   EdgeList outgoingEdges,
                                   INodeMap mis1Map,
                                   INodeMap mis2Map,
                                   int[] orderNumber) {
    INodeMap ingoingEdgeMap = graph.createNodeMap();
    INodeMap outgoingEdgeMap = graph.createNodeMap();

    //first group outgoing and incoming edges by their nodes
    groupEdgesByNode(ingoingEdges, ingoingEdgeMap);
    groupEdgesByNode(outgoingEdges, outgoingEdgeMap);

    // create the reverse edges
    createReverseEdges();

    // now sort the incoming and outgoing edges at each node
    mis1Comparator.setOrderNumbers(orderNumber);
    mis2Comparator.setOrderNumbers(orderNumber);
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node currentNode = nc.node();
      EdgeList tmpEdgeList = new EdgeList();
      EdgeList inoutList = (EdgeList)ingoingEdgeMap.get(currentNode);
      if (inoutList != null) {
        mis1Comparator.setCurrentNode(currentNode);
        inoutList.sort(mis1Comparator);
      }
      EdgeList outgoingList = (EdgeList)outgoingEdgeMap.get(currentNode);
      if (outgoingList != null) {
        mis2Comparator.setCurrentNode(currentNode);
        outgoingList.sort(mis2Comparator);
      }

      Edge nextEdge = null;
      Node target = null;
      Node source = null;
      // first add MIS1
      nextEdge = (Edge)mis1Map.get(currentNode);
      if (nextEdge != null) {
        if (nextEdge.source() == currentNode) {
          tmpEdgeList.add(nextEdge);
        } else {
          // Every edge put into tmpEdgeList has currentNode as its source, because sortOutEdges
          // below orders only the node's out edges.
          tmpEdgeList.add(planarInfo.getReverse(nextEdge));
        }
      }

      // add the incoming edges
      if (inoutList != null) {
        for (IEdgeCursor ec = inoutList.edges(); ec.ok(); ec.next()) {
          nextEdge = ec.edge();
          source = nextEdge.source();
          target = currentNode;
          if (source != target) { //REVERSE
            tmpEdgeList.add(planarInfo.getReverse(nextEdge));
          } else { //original edge
            tmpEdgeList.add(nextEdge);
          }

          // set the start edge
          if (currentNode == startNode && firstEdge == null) {
            firstEdge = (Edge)tmpEdgeList.last();
          }
        }
      }

      // add MIS2
      nextEdge = (Edge)mis2Map.get(currentNode);
      if (nextEdge != null) {
        source = nextEdge.source();
        target = currentNode;
        if (source == target) {
          tmpEdgeList.add(nextEdge);
        } else { //REVERSE
          tmpEdgeList.add(planarInfo.getReverse(nextEdge));
        }

        if (currentNode == startNode && firstEdge == null) {
          firstEdge = (Edge)tmpEdgeList.last();
        }
      }
      // the last edges have to be outgoing edges
      if (outgoingList != null) {
        for (IEdgeCursor ec = outgoingList.edges(); ec.ok(); ec.next()) {
          nextEdge = ec.edge();
          source = nextEdge.source();
          target = currentNode;
          if (source == target) {
            tmpEdgeList.add(nextEdge);
          } else {//REVERSE
            tmpEdgeList.add(planarInfo.getReverse(nextEdge));
          }

          // set the start edge
          if (currentNode == startNode && firstEdge == null) {
            firstEdge = (Edge)tmpEdgeList.last();
          }
        }
      }
      // The out edges are sorted by their position in tmpEdgeList. Each comparison scans the list,
      // so the cost grows with the degree.
      edgeListComparator.setEdgeList(tmpEdgeList);
      currentNode.sortOutEdges(edgeListComparator);
    }
    graph.disposeNodeMap(ingoingEdgeMap);
    graph.disposeNodeMap(outgoingEdgeMap);
  }


  protected void createReverseEdges() {
    // The edges are copied first so that only edges existing before this loop get reverse edges.
    EdgeList edgeList = new EdgeList(graph.getEdgeCursor());
    for (IEdgeCursor ec1 = edgeList.edges(); ec1.ok(); ec1.next()) {
      Edge nextEdge = ec1.edge();
      planarInfo.createReverse(nextEdge);
    }
  }


  public void finish() {
  }


  // L O G G I N G


  protected void logVertexOrder(int[] orderNumber) throws Exception {
    LoggingUtil.log(0, "VERTEX ORDER");
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      LoggingUtil.log(0, "Node: " + node + " index: " + orderNumber[node.index()]);
    }
  }


  protected void logEdgePartition(ArrayList setOne, ArrayList setTwo) throws Exception {
    LoggingUtil.log(0, "EDGE PARTITION RESULT");
    LoggingUtil.log(0, "SET ONE");
    for (int i = 0; i < setOne.size(); i++) {
      LoggingUtil.log(0, " edge: " + setOne.get(i));
    }
    LoggingUtil.log(0, "SET TWO");
    for (int i = 0; i < setTwo.size(); i++) {
      LoggingUtil.log(0, " edge: " + setTwo.get(i));
    }
    LoggingUtil.log(0, "HIDDEN EDGES");
    for (IEdgeCursor ec = planarizedEdges.edges(); ec.ok(); ec.next()) {
      LoggingUtil.log(0, " edge: " + ec.edge());
    }
  }


  protected void logIncidentEdges(INodeMap mis1Map,
                                  INodeMap mis2Map,
                                  IEdgeMap inEdgeMap,
                                  IEdgeMap outEdgeMap) throws Exception {
    LoggingUtil.log(0, "INCIDENT EDGES");
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      LoggingUtil.log(0, " Node: " + node + " ->: " + (Edge)outEdgeMap.get(node));
      LoggingUtil.log(0, " Node: " + node + " <-: " + (Edge)inEdgeMap.get(node));
      EdgeList edgeList = (EdgeList)mis1Map.get(node);
      if (edgeList != null) {
        for (IEdgeCursor ec = edgeList.edges(); ec.ok(); ec.next()) {
          LoggingUtil.log(0, "  MIS1: Node: " + node + " Edge: " + ec.edge());
        }
      }
      edgeList = (EdgeList)mis2Map.get(node);
      if (edgeList != null) {
        for (IEdgeCursor ec = edgeList.edges(); ec.ok(); ec.next()) {
          LoggingUtil.log(0, "  MIS2: Node: " + node + " Edge: " + ec.edge());
        }
      }
    }
  }


  // C O M P A R A T O R S


  /**
   * Compares two edges incident to the current node by the order numbers of their opposite nodes.
   * If both opposite nodes lie on the same side of the current node in the order, the edge to the
   * node with the higher order number comes first; otherwise the edge to the node with the lower
   * order number comes first.
   */
  public static class MIS1Comparator implements Comparator<Object> {
    Node currentNode;
    int[] orderNumbers;


    // -------- construction ----------//

    public MIS1Comparator() {
    }


    // ------- member methods ---------//

    public void setOrderNumbers(int[] numbers) {
      orderNumbers = numbers;
    }


    public void setCurrentNode(Node node) {
      currentNode = node;
    }


    // ------- comparator methods -------//

    @Override
    public int compare(Object obj1, Object obj2) {
      Edge edge1, edge2;
      edge1 = (Edge)obj1;
      edge2 = (Edge)obj2;

      // Order numbers are distinct, so an opposite node has the current node's number only on a
      // self-loop. Such an edge falls into the mixed-side branch.
      int weight = orderNumbers[currentNode.index()];
      int weightMT1 = orderNumbers[edge1.opposite(currentNode).index()];
      int weightMT2 = orderNumbers[edge2.opposite(currentNode).index()];

      // Example with weight 5: opposites 7 and 9 lie on the same side, so 9 comes first. Opposites
      // 3 and 8 lie on different sides, so 3 comes first.
      if ((weightMT1 > weight && weightMT2 > weight) ||
          (weightMT1 < weight && weightMT2 < weight)) {
        if (weightMT1 > weightMT2) {
          return -1;
        } else if (weightMT1 < weightMT2) {
          return 1;
        } else {
          return 0;
        }
      } else {
        if (weightMT1 > weightMT2) {
          return 1;
        } else if (weightMT1 < weightMT2) {
          return -1;
        } else {
          return 0;
        }
      }
    }
  }


  /**
   * Compares two edges incident to the current node by the order numbers of their opposite nodes.
   * If both opposite nodes lie on the same side of the current node in the order, the edge to the
   * node with the lower order number comes first; otherwise the edge to the node with the higher
   * order number comes first.
   */
  public static class MIS2Comparator implements Comparator<Object> {
    Node currentNode;
    int[] orderNumbers;


    // -------- construction ----------//

    public MIS2Comparator() {
    }


    // ------- member methods ---------//

    public void setCurrentNode(Node node) { //set this in sortIncidentEdges
      currentNode = node;
    }


    public void setOrderNumbers(int[] numbers) { //set this in sortIncidentEdges
      orderNumbers = numbers;
    }


    // ------- comparator methods -------//

    @Override
    public int compare(Object obj1, Object obj2) {
      Edge edge1, edge2;
      edge1 = (Edge)obj1;
      edge2 = (Edge)obj2;

      int weight = orderNumbers[currentNode.index()];
      int weightMR1 = orderNumbers[edge1.opposite(currentNode).index()];
      int weightMR2 = orderNumbers[edge2.opposite(currentNode).index()];

      // Example with weight 5: opposites 7 and 9 lie on the same side, so 7 comes first. Opposites
      // 3 and 8 lie on different sides, so 8 comes first.
      if ((weightMR1 > weight && weightMR2 > weight) || (weightMR1 < weight && weightMR2 < weight)) {
        if (weightMR1 > weightMR2) {
          return 1;
        } else if (weightMR1 < weightMR2) {
          return -1;
        } else {
          return 0;
        }
      } else {
        if (weightMR1 > weightMR2) {
          return -1;
        } else if (weightMR1 < weightMR2) {
          return 1;
        } else {
          return 0;
        }
      }
    }
  }


  public static class EdgeListComparator implements Comparator<Object> {
    EdgeList edgeList;


    public void setEdgeList(EdgeList list) {
      edgeList = list;
    }


    @Override
    public int compare(Object o1, Object o2) {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      // The list must be set for each node before sorting, because this instance is reused for
      // every node.
      return Comparators.compare(edgeList.indexOf(e1), edgeList.indexOf(e2));
    }
  }


  private static final class CrossingCostMap extends EdgeMapAdapter
  {
    private final PlanarGraphTransformer owner;

    public CrossingCostMap(PlanarGraphTransformer owner) {
      this.owner = owner;
    }

    @Override
    public int getInt(Object key) {
      if (key instanceof Edge) {
        Edge edge = (Edge) key;
        // The cost is read from the owner's current planarInfo at lookup time. Keys that are not
        // edges cost 1.
        return owner.planarInfo.getCrossingCost(edge);
      } else {
        return 1;
      }
    }
  }

  // information to the planarized graph
  protected PlanarInformation planarInfo;
  protected Graph graph;
  protected SortingHelper sortingHelper;
  /**
   * This is the trial limit that applies only when iterative is set.
   */
  private int maxIterations = 50;
  private boolean iterative;
  protected Edge firstEdge;
  protected Node startNode;

  protected MIS1Comparator mis1Comparator;
  protected MIS2Comparator mis2Comparator;

  protected EdgeListComparator edgeListComparator;

  // results
  protected EdgeList planarizedEdges;
  protected Node firstNode;
  protected Node lastNode;

  protected boolean initialized;
}
