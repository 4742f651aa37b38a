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

class OrthogonalPlanarization implements Planarizer {

  /**
   * Edge map that assigns the value 1 to every edge.
   */
  protected IEdgeMap unitEdgeMap;
  /**
   * Reference to the graph.
   */
  protected Graph graph;
  /**
   * Indicates whether {@link #initialize(PlanarInformation)} has been called.
   */
  protected boolean initialized;
  /**
   * A list of {@link Edge}s that have been hidden during planarization.
   */
  protected EdgeList hiddenEdges;
  /**
   * Computes the node ordering.
   */
  protected NodeOrderer nodeOrderer;
  /**
   * The PlanarInformation instance.
   */
  protected PlanarInformation planarInfo;
  /**
   * A comparator for ordering the {@link Edge}s around by an mis1 ordering.
   */
  protected MIS1Comparator mis1Comparator;
  /**
   * A comparator for ordering the {@link Edge}s around by an mis2 ordering.
   */
  protected MIS2Comparator mis2Comparator;
  /**
   * A {@link Comparator} that orders an edge set according to an {@link EdgeList}.
   */
  protected EdgeListComparator edgeListComparator;
  protected Edge anchorEdge = null;
  protected Node lowestNode = null;
  /**
   * First node of the computed node order.
   */
  protected Node firstNode = null;
  protected Node lastNode = null;
  /**
   * Indicates whether several node orderings are tried, keeping the one with the fewest hidden edges.
   */
  private boolean iterativeMode;
  private int maxIterations = 50;

  /**
   * Creates a new {@link OrthogonalPlanarization} instance.
   */
  public OrthogonalPlanarization() {
    super();
    initialized = false;
    mis1Comparator = new MIS1Comparator();
    mis2Comparator = new MIS2Comparator();
    edgeListComparator = new EdgeListComparator();
    nodeOrderer = new NodeOrderer();
    unitEdgeMap = new UnitEdgeMap();
  }

  /**
   * @return {@code true} if several node orderings are tried, keeping the one with the fewest hidden edges.
   */
  public boolean isIterativeMode() {
    return iterativeMode;
  }

  public void setIterativeMode(boolean iterativeMode) {
    this.iterativeMode = iterativeMode;
  }

  public int getMaxIterations() {
    return maxIterations;
  }

  public void setMaxIterations(int maxIterations) {
    this.maxIterations = maxIterations;
  }

  @Override
  public EdgeList getHiddenEdges() {
    if (initialized) {
      return hiddenEdges;
    } else {
      throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");
    }
  }

  public Node getFirstNode() {
    if (initialized) {
      return firstNode;
    } else {
      throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
    }
  }

  public Node getLastNode() {
    if (initialized) {
      return lastNode;
    } else {
      throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
    }
  }

  /**
   * Computes a node order, determines the hidden edges and sorts the incident edges of each node
   * of the graph of the given {@link PlanarInformation}.
   *
   * @param planarInfo the {@link PlanarInformation} instance that is updated as a result of this planarization
   */
  @Override
  public void initialize(final PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
    this.graph = planarInfo.getGraph();
    anchorEdge = null;
    //optimization for empty or isolated-node only graphs
    if (graph.nodeCount() == 0 || graph.edgeCount() == 0) {
      hiddenEdges = new EdgeList();
      initialized = true;
      return;
    }

    //configure the node orderer
    nodeOrderer.setGraph(graph);
    nodeOrderer.setIterativeMode(iterativeMode);

    final int[] vorder = new int[graph.nodeCount()];

    final PlanarGraphBuilder plangraphbuilder = new PlanarGraphBuilder(graph, unitEdgeMap);

    //orders the nodes and assigns sequential vertex numbers
    final NodeList vertexOrderer = orderNodes(vorder, plangraphbuilder);
    //get the main independent sets edge lists and the hidden edges
    plangraphbuilder.build(vertexOrderer, vorder);
    hiddenEdges = plangraphbuilder.getHiddenEdges();

    //iterate all vertices and assign the first/last incident edges
    final INodeMap firstIncidentEdges = graph.createNodeMap();
    final INodeMap lastIncidentEdges = graph.createNodeMap();
    // Must run after build, so only the edges that are still visible are considered as boundary
    // edges.
    assignBoundaryEdges(firstIncidentEdges, lastIncidentEdges, vertexOrderer);

    //sort the incident edges of each node
    //utilize structures for locating the first and last incident edges for each node
    final EdgeList mis1 = new EdgeList(plangraphbuilder.getMis1Edges().iterator());
    final EdgeList mis2 = new EdgeList(plangraphbuilder.getMis2Edges().iterator());

    // Sorting creates the reverse edges and fixes the cyclic order around each node, which
    // calcFaces below depends on.
    sortIncidentEdges(mis1, mis2, firstIncidentEdges, lastIncidentEdges, vorder);
    graph.disposeNodeMap(firstIncidentEdges);
    graph.disposeNodeMap(lastIncidentEdges);
    planarInfo.calcFaces();
    // An anchor edge set by sortIncidentEdges at the lowest node takes precedence; the first graph
    // edge is only a fallback.
    if (anchorEdge == null) {
      anchorEdge = graph.firstEdge();
    }
    planarInfo.setOuterFace(planarInfo.faceOf(anchorEdge));
    // Set before postProcess so that overriding code may use the getters, which throw while this
    // flag is false.
    initialized = true;
    postProcess();
  }


  /**
   * Orders the nodes of the graph. In iterative mode several orderings are computed and the one
   * with the fewest hidden edges is kept.
   *
   * @param vorder           vertex IDs are stored in this array (output parameter)
   * @param plangraphbuilder the builder used to determine the hidden edges of an ordering.
   * @return a vertex list consisting of all vertices in the chosen order.
   */
  protected NodeList orderNodes(final int[] vorder, final PlanarGraphBuilder plangraphbuilder) {
    NodeList vertexOrderer = new NodeList();

    NodeList currentranking = null;

    // A value of 1 makes the loop body below run once only in non-iterative mode, but it is never
    // read there; iterative mode resets it to Integer.MAX_VALUE so the first ordering always
    // counts as the best so far.
    int maxplanarsubset = 1;
    if (iterativeMode) {
      maxplanarsubset = Integer.MAX_VALUE;
      // The loop stops early once an ordering hides no edge at all, since zero hidden edges cannot
      // be improved on.
      for (int i = 0; i < maxIterations && maxplanarsubset > 0; i++) {
        nodeOrderer.computeOrder(vertexOrderer);

        int index = 1;
        for (INodeCursor cursor1 = vertexOrderer.nodes(); cursor1.ok(); cursor1.next()) {
          Node n = cursor1.node();
          vorder[n.index()] = index++;
        }

        // Building hides the edges that do not fit the ordering; they are unhidden again below, so
        // every iteration starts from the full graph.
        plangraphbuilder.build(vertexOrderer, vorder);
        hiddenEdges = plangraphbuilder.getHiddenEdges();
        // Only a strictly smaller count replaces the saved ranking, so of equally good orderings
        // the earliest one wins.
        if (maxplanarsubset > hiddenEdges.size()) {
          maxplanarsubset = hiddenEdges.size();
          // save best ordering
          currentranking = new NodeList();
          for (INodeCursor cursor1 = vertexOrderer.nodes(); cursor1.ok(); cursor1.next()) {
            Node n = cursor1.node();
            currentranking.addLast(n);
          }
        }
        //unhide the hidden edges to prepare the next iteration
        for (IEdgeCursor cursor2 = hiddenEdges.edges(); cursor2.ok(); cursor2.next()) {
          final Edge e = cursor2.edge();
          graph.unhide(e);
        }
      }
      // From here on vertexOrderer is the saved best ranking, not the last one computed.
      vertexOrderer = currentranking;
    } else {
      nodeOrderer.computeOrder(vertexOrderer);
      currentranking = vertexOrderer;
    }
    // Vertex numbers start at 1 and follow the list position, e.g. nodes a, b, c in that order get
    // 1, 2, 3, indexed by node index.
    int altindex = 1;
    for (INodeCursor cursor3 = currentranking.nodes(); cursor3.ok(); cursor3.next()) {
      Node n = cursor3.node();
      vorder[n.index()] = altindex++;
    }

    //assign the first and last node of the vertex ordering
    INodeCursor cIter = vertexOrderer.nodes();
    cIter.toFirst();
    firstNode = cIter.node();
    cIter.toLast();
    lastNode = cIter.node();

    //the first node that has incident edges becomes the lowest node
    for (INodeCursor vIter = vertexOrderer.nodes(); vIter.ok(); vIter.next()) {
      Node v = vIter.node();
      if (v.degree() != 0) {
        lowestNode = v;
        break;
      }
    }

    return vertexOrderer;
  }

  /**
   * Determines the upper- and lowermost incident edge for each node.
   *
   * @param firstIncidentEdges Mapping, every node to its upper- most incident edge
   * @param lastIncidentEdges  Mapping, every node to its lower- most incident edge
   * @param vertexOrderer      DataStructure keeping track of the ordering
   */
  protected void assignBoundaryEdges(final INodeMap firstIncidentEdges, final INodeMap lastIncidentEdges, final NodeList vertexOrderer) {
    //set all boundaries to null
    INodeCursor cursor = vertexOrderer.nodes();
    for (; cursor.ok(); cursor.next()) {
      Node v2 = cursor.node();
      firstIncidentEdges.set(v2, null);
      lastIncidentEdges.set(v2, null);
    }

    cursor = vertexOrderer.nodes();
    for (; cursor.ok(); cursor.next()) {
      final Node v = cursor.node();
      final ListCell vcell = vertexOrderer.findCell(v);
      for (IEdgeCursor eiter = v.getEdgeCursor(); eiter.ok(); eiter.next()) {
        final Edge e = eiter.edge();
        // check pred.cell
        if (v != (Node) vertexOrderer.first() && e.opposite(v) == (Node) vertexOrderer.predCell(vcell).getInfo()) {
          firstIncidentEdges.set(v, e);
        } else
        // check succ.cell
        if (v != (Node) vertexOrderer.last() && e.opposite(v) == (Node) vertexOrderer.succCell(vcell).getInfo()) {
          lastIncidentEdges.set(v, e);
        }
      }
    }
  }

  /**
   * Simple helper for grouping the edges of an edge list by their source and target nodes.
   *
   * @param edgeList Input list of edges.
   * @param result   Output Mapping of {@link Node}s to {@link EdgeList}
   */
  protected void groupEdgesByNode(final EdgeList edgeList, final INodeMap result) {
    for (IEdgeCursor eiter = edgeList.edges(); eiter.ok(); eiter.next()) {
      final Edge edge = eiter.edge();
      final Node v = edge.source();
      final Node w = edge.target();
      // A self-loop is added twice to the list of its node, once as source and once as target.
      if (result.get(v) == null) {
        final EdgeList edgeList1 = new EdgeList();
        edgeList1.add(edge);
        result.set(v, edgeList1);
      } else {
        ((EdgeList) result.get(v)).add(edge);
      }
      if (result.get(w) == null) {
        final EdgeList edgeList2 = new EdgeList();
        edgeList2.add(edge);
        result.set(w, edgeList2);
      } else {
        ((EdgeList) result.get(w)).add(edge);
      }
    }
  }

  /**
   * Sorts all edges at each node, according to the input lists (mis1 and mis2).
   *
   * @param mis1       the first main independent set edge list of vertices
   * @param mis2       the second mis
   * @param firstEdges the stored first incident edge of each node
   * @param lastEdges  the stored last incident edge of each node
   * @param vorder     the order
   */
  protected void sortIncidentEdges(final EdgeList mis1, final EdgeList mis2, final INodeMap firstEdges, final INodeMap lastEdges, final int[] vorder) {
    final INodeMap mis1Map = graph.createNodeMap();
    final INodeMap mis2Map = graph.createNodeMap();

    groupEdgesByNode(mis1, mis1Map);
    groupEdgesByNode(mis2, mis2Map);
    // The reverse edges must exist before the loops below, since getReverse is used to turn each
    // edge so that v is its source.
    hideAllEdges();

    // set the order numbers
    mis1Comparator.setOrderNumbers(vorder);
    mis2Comparator.setOrderNumbers(vorder);

    INodeCursor citer = graph.getNodeCursor();
    for (; citer.ok(); citer.next()) {
      final Node v = citer.node();
      //  collect all edges from the mis edge list associated to NODE v in mymis
      EdgeList myMis = new EdgeList();

      EdgeList mis1ls = (EdgeList) mis1Map.get(v);
      //  sort the edgelist according to the mis1 orders
      if (mis1ls != null) {
        mis1Comparator.setCurrentNode(v);
        mis1ls.sort(mis1Comparator);
      }
      //  sort the second edgelist according to the order number of the neighbor nodes
      EdgeList mis2ls = (EdgeList) mis2Map.get(v);
      if (mis2ls != null) {
        mis2Comparator.setCurrentNode(v);
        mis2ls.sort(mis2Comparator);
      }

      final Edge fedge = (Edge) firstEdges.get(v);
      //if there is an edge where this node is the first
      if (fedge != null) {
        //source is the current node
        if (fedge.source() == v) {
          myMis.add(fedge);
        } else {
          myMis.add(planarInfo.getReverse(fedge));
        }
      }

      Edge nedges = null;
      Node src = null;
      Node tgt = null;

      if (mis1ls != null) {
        for (IEdgeCursor eiter = mis1ls.edges(); eiter.ok(); eiter.next()) {
          nedges = eiter.edge();
          src = nedges.source();
          tgt = v;
          if (src == tgt) {
            myMis.add(nedges);
          } else {
            myMis.add(planarInfo.getReverse(nedges));
          }
          if (v == lowestNode) {
            // Only the first edge added at the lowest node becomes the anchor, and only if none
            // was preset, so it picks the outer face.
            if (anchorEdge == null) {
              anchorEdge = (Edge) myMis.last();
            }
          }
        }
      }

      final Edge ledge = (Edge) lastEdges.get(v);
      //if there is an edge where this node is the last
      boolean done;
      if (ledge == null) {
        done = true;
      } else {
        src = ledge.source();
        tgt = v;
        done = false;
      }


      if (!done) {
        //source is the current node
        if (src == tgt) {
          myMis.add(ledge);
        } else {
          myMis.add(planarInfo.getReverse(ledge));
        }
        if (v == lowestNode) {
          if (anchorEdge == null) {
            anchorEdge = (Edge) myMis.last();
          }
        }
      }
      if (mis2ls != null) {
        for (IEdgeCursor eiter = mis2ls.edges(); eiter.ok(); eiter.next()) {
          nedges = eiter.edge();
          src = nedges.source();
          tgt = v;
          if (src == tgt) {
            myMis.add(nedges);
          } else {
            myMis.add(planarInfo.getReverse(nedges));
          }
          if (v == lowestNode) {
            if (anchorEdge == null) {
              anchorEdge = (Edge) myMis.last();
            }
          }
        }
      }
      //we now have an edgelist for Node v, sort the outgoing edges according to it
      edgeListComparator.setEdgeList(myMis);
      // Edges missing from myMis get index -1 in the comparator and are therefore sorted before
      // all listed edges.
      v.sortOutEdges(edgeListComparator);
    }
    graph.disposeNodeMap(mis1Map);
    graph.disposeNodeMap(mis2Map);
  }

  /**
   * Lets the {@link PlanarInformation} create the reverse edge of every edge of the graph.
   */
  protected void hideAllEdges() {
    // The edges are copied into a list first because createReverse adds edges to the graph while
    // it is being iterated.
    for (IEdgeCursor oecIter = new EdgeList(graph.getEdgeCursor()).edges(); oecIter.ok(); oecIter.next()) {
      planarInfo.createReverse(oecIter.edge());
    }
  }

  /**
   * Called at the end of {@link #initialize(PlanarInformation)}.
   * This implementation does nothing.
   */
  public void postProcess() {
  }

  protected void logVertexOrder(final int[] vorder) {
    LoggingUtil.log(0, "VERTEX ORDER");

    INodeCursor citer = graph.getNodeCursor();
    for (; citer.ok(); citer.next()) {
      final Node n = citer.node();
      LoggingUtil.log(0, "Node: " + n + " index: " + vorder[n.index()]);
    }
  }

  protected void logEdgePartition(final ArrayList edgeSetOne, final ArrayList edgeSetTwo) {
    LoggingUtil.log(0, "EDGE PARTITION RESULT");
    LoggingUtil.log(0, "SET ONE");
    for (int i = 0; i < edgeSetOne.size(); i++) {
      LoggingUtil.log(0, " edge: " + edgeSetOne.get(i));
    }

    LoggingUtil.log(0, "SET TWO");
    for (int i = 0; i < edgeSetTwo.size(); i++) {
      LoggingUtil.log(0, " edge: " + edgeSetTwo.get(i));
    }

    LoggingUtil.log(0, "HIDDEN EDGES");
    IEdgeCursor eiter = hiddenEdges.edges();
    for (; eiter.ok(); eiter.next()) {
      LoggingUtil.log(0, " edge: " + eiter.edge());
    }
  }

  protected void logIncidentEdges(final INodeMap mis1Map, final INodeMap mis2Map, final IEdgeMap firstIncidentEdges, final IEdgeMap lastIncidentEdges) {
    LoggingUtil.log(0, "INCIDENT EDGES");
    INodeCursor citer = graph.getNodeCursor();
    for (; citer.ok(); citer.next()) {
      Node v = citer.node();
      LoggingUtil.log(0, " Node: " + v + " ->: " + (Edge) lastIncidentEdges.get(v));
      LoggingUtil.log(0, " Node: " + v + " <-: " + (Edge) firstIncidentEdges.get(v));
      EdgeList mis = (EdgeList) mis1Map.get(v);
      if (mis != null) {
        for (IEdgeCursor mciter = mis.edges(); mciter.ok(); mciter.next()) {
          LoggingUtil.log(0, "  MIS1: Node: " + v + " Edge: " + mciter.edge());
        }
      }
      mis = (EdgeList) mis2Map.get(v);
      if (mis != null) {
        for (IEdgeCursor mciter2 = mis.edges(); mciter2.ok(); mciter2.next()) {
          LoggingUtil.log(0, "  MIS2: Node: " + v + " Edge: " + mciter2.edge());
        }
      }
    }
  }

  private static final class UnitEdgeMap extends EdgeMapAdapter {
    public UnitEdgeMap() {
    }

    @Override
    public int getInt(Object key) {
      // Every edge counts with weight 1, whatever key is passed.
      return 1;
    }
  }

  public static class EdgeListComparator implements Comparator<Object> {

    EdgeList edgeList;

    public void setEdgeList(EdgeList elist) {
      edgeList = elist;
    }

    public int compare(Object arg0, Object arg1) {
      Edge x = (Edge) arg0;
      Edge y = (Edge) arg1;

      // indexOf scans the list, so each comparison costs time linear in the size of the list.
      int idx1 = edgeList.indexOf(x);
      int idx2 = edgeList.indexOf(y);

      return Comparators.compare(idx1, idx2);
    }
  }

  public static class MIS2Comparator implements Comparator<Object> {
    int[] vorder;
    Node currentNode;

    public void setCurrentNode(Node n) {
      currentNode = n;
    }

    public void setOrderNumbers(int[] vorder) {
      this.vorder = vorder;
    }

    public int compare(Object edge1, Object edge2) {
      Edge e1 = (Edge) edge1;
      Edge e2 = (Edge) edge2;
      // Both comparators assume vorder holds a number for every node of the graph, as set in
      // orderNodes.
      int originIndex = vorder[currentNode.index()];
      int targetFromE1Index = vorder[e1.opposite(currentNode).index()];
      int targetFromE2Index = vorder[e2.opposite(currentNode).index()];
      // if both targets are bigger or smaller than the origin
      if ((targetFromE1Index > originIndex && targetFromE2Index > originIndex) || (targetFromE1Index < originIndex && targetFromE2Index < originIndex)) {
        // ascending order: 1 2 3 4 ...
        if (targetFromE1Index > targetFromE2Index) {
          return 1;
        } else if (targetFromE1Index < targetFromE2Index) {
          return -1;
        } else {
          return 0;
        }
      }
      // descending order: 4 3 2 1
      if (targetFromE1Index > targetFromE2Index) {
        return -1;
      } else if (targetFromE1Index < targetFromE2Index) {
        return 1;
      } else {
        return 0;
      }
    }
  }

  public static class MIS1Comparator implements Comparator<Object> {
    int[] vorder;
    Node currentNode;

    public void setOrderNumbers(int[] vorder) {
      this.vorder = vorder;
    }

    public void setCurrentNode(Node n) {
      currentNode = n;
    }

    public int compare(Object edge1, Object edge2) {
      Edge e1 = (Edge) edge1;
      Edge e2 = (Edge) edge2;
      int originIndex = vorder[currentNode.index()];
      int targetFromE1Index = vorder[e1.opposite(currentNode).index()];
      int targetFromE2Index = vorder[e2.opposite(currentNode).index()];
      // This is the mirror of MIS2Comparator: neighbours on the same side are sorted descending,
      // e.g. with origin 5, neighbours 9 and 7 give 9, 7.
      if ((targetFromE1Index > originIndex && targetFromE2Index > originIndex) || (targetFromE1Index < originIndex && targetFromE2Index < originIndex)) {
        if (targetFromE1Index > targetFromE2Index) {
          return -1;
        } else if (targetFromE1Index < targetFromE2Index) {
          return 1;
        } else {
          return 0;
        }
      }
      // Neighbours on opposite sides are sorted ascending, e.g. with origin 5, neighbours 3 and 8
      // give 3, 8.
      if (targetFromE1Index > targetFromE2Index) {
        return 1;
      } else if (targetFromE1Index < targetFromE2Index) {
        return -1;
      } else {
        return 0;
      }
    }
  }
}
