/*
 * Layout stage that cleans up the network, builds its faces, and replaces the node of each
 * traversed, non-excluded, non-artificial element that has outgoing edges by a ring of dummy nodes
 * joined by border edges. apply then rebuilds the graph and creates a new PlanarInformation for
 * it: it registers reverse edges, marks inserted edges and crossings, calculates the faces, and
 * chooses the outer face. It also attaches subdivision handlers that keep the insets, halo and
 * border-info edge maps in step when edges are later split or merged. These maps are published on
 * the graph under the three keys declared here. dispose must follow apply; it detaches the
 * handlers and providers, recovers edges, and restores the network.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.NodeHalo;

/**
 * implements a face traversal and splits nodes to ease layout algorithm.
 */
class NodeSplitter implements OrthogonalLayoutStage {

  /**
   * Keys under which the border edges expose the insets, the halo and the split node they stand
   * for.
   */
  public static final NodeDpKey<YInsets> SPLITTER_INSETS_DPKEY =
          new NodeDpKey<YInsets>(YInsets.class, NodeSplitter.class, "NodeSplitter", "InsetsDpKey");

  public static final NodeDpKey<NodeHalo> SPLITTER_HALO_DPKEY =
          new NodeDpKey<NodeHalo>(NodeHalo.class, NodeSplitter.class, "NodeSplitter", "HaloDpKey");

  public static final EdgeDpKey<Node> BORDER_INFO_DPKEY =
          new EdgeDpKey<Node>(Node.class, NodeSplitter.class, "NodeSplitter", "BorderInfoDpKey");
          
          
  private OrthogonalNetwork network;
  private Graph graph;
  private FaceMap context;

  private PlanarInformation planarInfo;

  private IDataProvider insetsProvider;
  private IDataProvider haloProvider;

  private IEdgeMap insetsMap;
  private IEdgeMap haloMap;
  private IEdgeMap borderInfoMap;

  private SubdivisionHandler insetsHandler;
  private SubdivisionHandler haloHandler;
  private SubdivisionHandler borderInfoHandler;
  private ShapeDescriptor externalHandler;
  private EdgeList edgeList;


  public NodeSplitter(OrthogonalNetwork network, EdgeList embeddedEdges) {
    this.network = network;
    this.edgeList = embeddedEdges;
    this.graph = network.getGraph();
    // The insets map is only created when group node insets exist, and the halo map only when node
    // halos exist; the border-info map is always created.
    insetsProvider = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    if (insetsProvider != null) {
      insetsMap = graph.createEdgeMap();
      graph.addDataProvider(SPLITTER_INSETS_DPKEY, insetsMap);
    }
    haloProvider = graph.getDataProvider(NodeHalo.NODE_HALO_DPKEY);
    if (haloProvider != null) {
      haloMap = Maps.createHashedEdgeMap();
      graph.addDataProvider(SPLITTER_HALO_DPKEY, haloMap);
    }
    borderInfoMap = graph.createEdgeMap();
    graph.addDataProvider(BORDER_INFO_DPKEY, borderInfoMap);
    this.context = network.getFaceMap();
  }


  //----------------------------------------------------------------------
  // implementation of interface OrthogonalLayoutStage

  @Override
  public void setExternalHandler(ShapeDescriptor externalHandler) {
    this.externalHandler = externalHandler;
  }

  @Override
  public void setPlanarInformation(PlanarInformation planar) {
  }

  @Override
  public void setRadius(int radius) {
  }

  @Override
  public void apply() {
    // Cleanup and face creation must come before the traversal, because splitting walks the faces
    // and the network's edge lists.
    EdgeCleanup.cleanUp(network, edgeList);
    network.createFaces();

    //split the nodes of all face elements
    ElementTraversal.traverse(new NodeSplittingAction(this), context);
    String token = PlanarInformation.getToken();

    network.buildGraph();
    // The new PlanarInformation describes the rebuilt graph, but it keeps the bend and crossing
    // cost helper of the network's existing planar information.
    planarInfo = new PlanarInformation(network.getGraph());
    planarInfo.setBendAndCrossingCostHelper(network.getPlanarInformation().getBendAndCrossingCostHelper());

    //register the reverse edges and mark the inserted edges
    for (IEdgeCursor ec = network.getGraph().getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge reverse = network.getReverse(e);
      // Each edge is paired with its reverse so that faces and later subdivisions see both
      // directions.
      planarInfo.setReverse(e, reverse);
      if (token != null && network.isInsertedEdge(e)) planarInfo.markAsInsertedEdge(e);
      if (token == null) break;
    }
    //mark dummy nodes and crossing nodes as crossings
    Object outerFaceElement = network;
    INodeCursor nc = graph.getNodeCursor();
    for (; nc.ok(); nc.next()) {
      Node n = nc.node();
      if (token == null) break;
      if (network.isDummyNode(n) || network.isCrossing(n)) planarInfo.markAsCrossing(n);
    }

    if (!nc.ok()) {
      // The handlers are registered after the faces are calculated, so values are carried along
      // only for splits and merges that happen from this point on.
      planarInfo.calcFaces();
      if (externalHandler != null) planarInfo.addSubdivisionHandler(externalHandler);
      if (insetsMap != null) {
        insetsHandler = new EdgeValuePropagator(insetsMap);
        planarInfo.addSubdivisionHandler(insetsHandler);
      }
      if (haloMap != null) {
        haloHandler = new EdgeValuePropagator(haloMap);
        planarInfo.addSubdivisionHandler(haloHandler);
      }
      borderInfoHandler = new BorderInfoPropagator(borderInfoMap);
      planarInfo.addSubdivisionHandler(borderInfoHandler);
      // The first element of the face map is taken as the outer-face element; the cast below
      // requires it to be a DummyNode.
      outerFaceElement = context.getElements().cursor().current();
    }
    DummyNode outerFaceDummy = (DummyNode)outerFaceElement;
    Edge nodeEdge = network.getEdgeList(outerFaceDummy.getNode()).edges().edge();
    // The outer face is the face of the first edge in the edge list of that element's node.
    planarInfo.setOuterFace(planarInfo.faceOf(nodeEdge));
  }

  @Override
  public PlanarInformation getPlanarInformation() {
    return planarInfo;
  }

  @Override
  public void dispose() {
    if (insetsMap != null) {
      graph.removeDataProvider(SPLITTER_INSETS_DPKEY);
      graph.disposeEdgeMap(insetsMap);
    }
    // planarInfo is only set by apply, so dispose relies on apply having run first.
    if (insetsHandler != null) planarInfo.removeSubdivisionHandler(insetsHandler);
    if (externalHandler != null) planarInfo.removeSubdivisionHandler(externalHandler);

    // The halo map is hashed rather than owned by the graph, so it is only dropped, not disposed.
    if (haloMap != null) {
      graph.removeDataProvider(SPLITTER_HALO_DPKEY);
      haloMap = null;
    }
    if (haloHandler != null) planarInfo.removeSubdivisionHandler(haloHandler);

    if (borderInfoHandler != null) planarInfo.removeSubdivisionHandler(borderInfoHandler);
    graph.removeDataProvider(BORDER_INFO_DPKEY);
    graph.disposeEdgeMap(borderInfoMap);

    // Edge recovery runs before planarInfo is disposed, and the network is restored last, once the
    // handlers and providers are gone.
    planarInfo.doEdgeRecovery();
    planarInfo.dispose();
    NetworkRestorer.restore(network, edgeList);
  }

  private static class NodeSplittingAction implements ElementAction {
    private final NodeSplitter splitter;

    NodeSplittingAction(NodeSplitter splitter) {
      this.splitter = splitter;
    }

    /**
     * Replaces the node of the element by a cycle of new dummy nodes, one for
     * each outgoing edge, connected by border edges and their reverse edges.
     */
    @Override
    public void action(PlanarElement element) {
      String token = PlanarInformation.getToken();
      // Excluded and artificial elements keep their node unsplit.
      if (element.isExcluded()) return;
      if (element.isArtificial()) return;

      Node v = ((DummyNode)element).getNode();
      EdgeList dummyEdges = splitter.network.getOutEdges(v);

      //the node has no edge
      if (dummyEdges.size() == 0) return;

      EdgeList newEdges = new EdgeList();
      NodeList newNodes = new NodeList();

      //create a new dummy node for each outgoing edge, in reverse order
      IEdgeCursor ec = dummyEdges.edges();
      // Outgoing edges are visited from last to first.
      for (ec.toLast(); ec.ok(); ec.prev()) {
        Edge v2i = ec.edge();
        Edge i2v = splitter.network.getReverse(v2i);

        //find the next edge around the node
        Edge next = splitter.network.getNextEdge(v2i);
        Edge v2q, q2v;
        // The next edge around v may enter or leave v; in both cases v2q ends up leaving v and q2v
        // entering it.
        if (next.target() == v) {
          q2v = next;
          v2q = splitter.network.getReverse(q2v);
          if (token == null) q2v = splitter.network.getReverse(v2q);
        } else {
          v2q = next;
          q2v = splitter.network.getReverse(v2q);
        }
        //create a new dummy node
        Node dummyNode = splitter.graph.createNode();
        splitter.network.addDummyNode(dummyNode);
        //move both edge pairs to the dummy node
        splitter.graph.changeEdge(v2i, dummyNode, v2i.target());
        splitter.graph.changeEdge(v2q, dummyNode, v2q.target());
        splitter.graph.changeEdge(i2v, i2v.source(), dummyNode);
        splitter.graph.changeEdge(q2v, q2v.source(), dummyNode);
        //register the moved edges at the dummy node
        EdgeList eList = splitter.network.getEdgeList(dummyNode);
        // The dummy's edge list holds v2i first and v2q second.
        eList.addLast(v2i);
        eList.addLast(v2q);

        newNodes.addLast(dummyNode);
        if (token == null) break;
      }

      //get the insets and halo of the split node
      YInsets insets = null;
      if (splitter.insetsProvider != null)
        insets = (YInsets) splitter.insetsProvider.get(v);
      NodeHalo halo = null;
      if (splitter.haloProvider != null)
        halo = (NodeHalo) splitter.haloProvider.get(v);

      //now simply create the connecting dummy edges
      EdgeList dummyConnectors = new EdgeList();
      // Starting from the last new node closes the ring; with dummies d1, d2, d3 the connectors
      // are d3→d1, d1→d2 and d2→d3.
      Node sourceNode = newNodes.lastNode();
      INodeCursor nc = newNodes.nodes();
      for (; nc.ok(); nc.next()) {
        Node actNode = nc.node();
        Edge dummyConnector = splitter.graph.createEdge(sourceNode, actNode);
        if (token == null) break;
        // Each connector and its reverse carry v's insets and halo and record v as their border
        // node, and only the reverse edge is marked as inserted.
        if (splitter.insetsProvider != null)
          splitter.insetsMap.set(dummyConnector, insets);
        if (splitter.haloProvider != null)
          splitter.haloMap.set(dummyConnector, halo);
        splitter.network.markAsBorderEdge(dummyConnector);
        splitter.borderInfoMap.set(dummyConnector, v);

        Edge reverseConnector = splitter.network.createReverseEdge(dummyConnector);
        splitter.network.markAsBorderEdge(reverseConnector);
        splitter.borderInfoMap.set(reverseConnector, v);
        splitter.network.getPlanarInformation().markAsInsertedEdge(reverseConnector);

        dummyConnectors.addLast(dummyConnector);
        //insert the connectors into the edge lists of both dummy nodes
        EdgeList eList = splitter.network.getEdgeList(sourceNode);
        // The connector is placed next to the last edge of its source's list and the reverse next
        // to the first edge of the target's list, which fixes their place in each dummy's edge
        // order.
        splitter.network.insertEdge(sourceNode, eList.lastEdge(), dummyConnector);
        eList = splitter.network.getEdgeList(actNode);
        splitter.network.insertEdge(actNode, eList.firstEdge(), reverseConnector);
        sourceNode = actNode;
      }

      // The connectors are recorded as v's border edges only after the loop has run over every new
      // node.
      if (!nc.ok()) splitter.network.setBorderEdges(v, dummyConnectors);
      // v is hidden, not removed, since its edges now belong to the dummy nodes.
      splitter.graph.hide(v);
    }
  }

  /**
   * Carries an edge value from split or merged edges to the edges that replace them; edges that
   * are simply added or removed are ignored, so an added edge has no value unless it is set
   * elsewhere.
   */
  static class EdgeValuePropagator implements SubdivisionHandler {

    IEdgeMap map;

    EdgeValuePropagator(IEdgeMap edgeValueMap) {
      this.map = edgeValueMap;
    }

    /**
     * Propagates the value of the old edge to all its successors.
     */
    @Override
    public void onEdgeSplit(Edge oldEdge, Edge[] newEdges) {
      String token = PlanarInformation.getToken();
      for (int i = 0; i < newEdges.length; ++i) {
        map.set(newEdges[i], map.get(oldEdge));
        if (token == null) break;
      }
    }

    @Override
    public void onEdgesMerged(Edge[] oldEdges, Edge newEdge) {
      // A merged edge takes the value of the first old edge only.
      map.set(newEdge, map.get(oldEdges[0]));
    }

    @Override
    public void onEdgeRemoved(Edge removedEdge, Face[] faces1, Face[] faces2) {
    }

    @Override
    public void onEdgeAdded(Edge addedEdge, Face[] faces1, Face[] faces2) {
    }
  }

  /**
   * Same propagation as EdgeValuePropagator, used for the map from border edges to their split
   * node.
   */
  static class BorderInfoPropagator implements SubdivisionHandler {

    IEdgeMap map;

    BorderInfoPropagator(IEdgeMap borderInfoMap) {
      this.map = borderInfoMap;
    }

    /**
     * propagates the border info value to the new edges
     */
    @Override
    public void onEdgeSplit(Edge oldEdge, Edge[] newEdges) {
      String token = PlanarInformation.getToken();
      //propagate the border info value to the new edges
      for (int i = 0; i < newEdges.length; ++i) {
        map.set(newEdges[i], map.get(oldEdge));
        if (token == null) break;
      }
    }

    @Override
    public void onEdgesMerged(Edge[] oldEdges, Edge newEdge) {
      //propagate the border info value to the new edge
      map.set(newEdge, map.get(oldEdges[0]));
    }

    @Override
    public void onEdgeRemoved(Edge removedEdge, Face[] faces1, Face[] faces2) {
    }

    @Override
    public void onEdgeAdded(Edge addedEdge, Face[] faces1, Face[] faces2) {
    }
  }
}
