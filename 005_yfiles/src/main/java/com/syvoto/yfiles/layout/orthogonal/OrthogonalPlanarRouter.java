package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.RankAssignments;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a flow network from the faces of a planar base graph.
 * <p>
 * Each inner face is represented by a vector of flow network nodes, one per level
 * of the face. The outer face is represented by a left and a right column of nodes.
 * </p>
 */
class OrthogonalPlanarRouter extends PlanarInformation {

  //weight of flow network edges that cross an edge marked by the left edge flags
  // and whose crossing cost is 1
  public static final double HIGH_COST = 100.0;

  //maps nodes of the base graph to their ranks
  private INodeMap nodeRank;

  //planar information of the base graph
  private PlanarInformation basePlanarInfo;

  //the base graph
  private Graph layoutGraph;

  //maps flow network edges to their weights
  private IEdgeMap edgeWeights;

  //maps the faces of the base graph to flow network nodes (vectors)
  private FaceFlagMap faceVectors;

  //base graph faces to their lowest ranks
  private FaceFlagMap faceLevels;

  //maps faces of the base graph to nodes
  private FaceFlagMap faceNodes;

  //maps flow network edges to the base graph edges they cross
  private IEdgeMap mappedEdges;

  //left column of outer face of this router's graph
  private List<Object> leftOuterFace;

  //right column of outer face of this router's graph
  private List<Object> rightOuterFace;

  //labels of the flow network nodes
  private final INodeMap nodeLabels;
  private UpwardInformation edgeInfo;

  private IEdgeMap leftEdgeFlags;
  private IEdgeMap rightEdgeFlags;

  protected int totalRank = 0;




  /**
   * Creates a new router for a given component
   *
   * @param layoutGraph planar information of the base graph
   * @param edgeInfo direction information of the base graph edges
   */
  public OrthogonalPlanarRouter(PlanarInformation layoutGraph,
    UpwardInformation edgeInfo) {

    // The router's own graph starts empty and becomes the flow network; the base graph and its
    // planar information are kept separately.
    super(new Graph());
    leftEdgeFlags = null;
    rightEdgeFlags = null;
    this.basePlanarInfo = layoutGraph;
    this.layoutGraph = this.basePlanarInfo.getGraph();
    this.edgeInfo = edgeInfo;

    this.nodeRank = this.layoutGraph.createNodeMap();

    leftOuterFace = new ArrayList<Object>();
    rightOuterFace = new ArrayList<Object>();
    nodeLabels = super.getGraph().createNodeMap();

    edgeWeights = super.getGraph().createEdgeMap();
    faceVectors = this.basePlanarInfo.createFaceMap();
    faceNodes = this.basePlanarInfo.createFaceMap();
    mappedEdges = super.getGraph().createEdgeMap();
  }


  public void setLeftEdgeFlags(IEdgeMap leftEdgeFlags)
  {
    this.leftEdgeFlags = leftEdgeFlags;
  }

  public void setRightEdgeFlags(IEdgeMap rightEdgeFlags)
  {
    this.rightEdgeFlags = rightEdgeFlags;
  }

  /**
   * Temporarily adds the given edge to the edge list, ranks the base graph and
   * constructs the flow network from its faces.
   *
   * @param e the edge to add temporarily
   * @param components the edges to unhide while ranking
   */
  public void layoutEdge(Edge e, EdgeList components)
  {
    Graph g = super.getGraph();
    // The edge stays in the list only while ranking; it is removed again at the end, so after a
    // normal return the caller's list is as before.
    components.add(e);

    // Rank nodes
    totalRank = rankSubgraph(nodeRank, components);

    //compute the levels of all faces
    faceLevels = this.basePlanarInfo.createFaceMap();

    Face scannedFace = null;
    Face currentFace = null;
    for (IFaceCursor layoutFaces = this.basePlanarInfo.faces(); layoutFaces.ok(); layoutFaces.next()) {
      currentFace = layoutFaces.getFace();
      // The level is the lowest source rank on the face, maxLevel the highest target rank. For
      // source ranks 2 and 3 and target ranks 3 and 5, the face gets 5 - 2 = 3 nodes, labelled 2,
      // 3 and 4.
      int level = Integer.MAX_VALUE;
      int maxLevel = 0;
      scannedFace = currentFace;
      //determine levels of a face
      IEdgeCursor faceEdges = scannedFace.edges();
      for (; faceEdges.ok(); faceEdges.next()) {
        Edge faceEdge = faceEdges.edge();
        Node src = faceEdge.source();
        Node tgt = faceEdge.target();
        level = Math.min(level, getNodeRank(src));
        maxLevel = Math.max(maxLevel, getNodeRank(tgt));
      }

      this.faceLevels.setInt(currentFace, level);

      // The outer face gets two parallel columns instead of one vector, and their nodes are
      // labelled with strings; inner face nodes carry their level as an int label.
      if (currentFace==this.basePlanarInfo.getOuterFace()) {
        leftOuterFace.clear();
        rightOuterFace.clear();
        for (int i = 0; i < maxLevel - level; i++) {
          Node src = g.createNode();
          leftOuterFace.add(src);
          this.nodeLabels.set(src, "LO" + (level + i));
          Node tgt = g.createNode();
          rightOuterFace.add(tgt);
          this.nodeLabels.set(tgt, "RO" + (level + i));
        }
      } else {
        // create the nodes of the face vector, labelled with their levels
        final List<Object> vector =
            new ArrayList<Object>(maxLevel - level);
        for (int i = 0; i < maxLevel - level; i++) {
          Node vn = g.createNode();
          this.nodeLabels.setInt(vn, level + i);
          vector.add(vn);
        }
        setFaceVector(currentFace, vector);
      }

    }

    //connect the nodes within each face vector
    for (IFaceCursor layoutFaces = this.basePlanarInfo.faces(); layoutFaces.ok(); layoutFaces.next())
    {
      currentFace = layoutFaces.getFace();

      if (!currentFace.equals(this.basePlanarInfo.getOuterFace())) {
        List<Object> faceVector = this.getFaceVector(currentFace);
        // These zero-weight chains let flow move between adjacent levels of the same face at no
        // cost.
        for (int i = 1; i < faceVector.size(); i++) {
          Edge flowNetEdge =
            g.createEdge((Node) faceVector.get(i - 1), (Node) faceVector
              .get(i));
          setEdgeWeight(flowNetEdge, 0.0);
        }
      }
    }
    // The two outer columns are chained the same way, each on its own.
    for (int i = 1; i < leftOuterFace.size(); i++) {
      Edge flowNetEdge =
        g.createEdge((Node) leftOuterFace.get(i - 1), (Node) leftOuterFace
          .get(i));
      setEdgeWeight(flowNetEdge, 0.0);
    }
    for (int j = 1; j < rightOuterFace.size(); j++) {
      Edge flowNetEdge =
        g.createEdge((Node) rightOuterFace.get(j - 1),
          (Node) rightOuterFace.get(j));
      setEdgeWeight(flowNetEdge, 0.0);
    }


    //connect the vectors on both sides of each base graph edge
    for (IEdgeCursor cur = this.layoutGraph.getEdgeCursor(); cur.ok();cur.next()) {

      Edge layoutEdge = cur.edge();
      // The face of an edge is its left face and the face of its reverse is its right face. The
      // outer face has no vector, so it maps to the left or right outer column by the edge's
      // direction.
      Edge reverseEdge = this.basePlanarInfo.getReverse(cur.edge());
      Face leftFace = this.basePlanarInfo.faceOf(layoutEdge);
      Face rightFace = this.basePlanarInfo.faceOf(reverseEdge);

      List ref1 = getEdgeOuterList(layoutEdge);
      List ref2 = getEdgeOuterList(reverseEdge);
      List<Object> vector1 = (ref1 == null ? leftOuterFace : ref1);
      List<Object> vector2 = (ref2 == null ? rightOuterFace : ref2);

      // Subtracting the face level turns an absolute rank into a vector index. For an outer column
      // the face is the outer face, so its level is the same offset used when the column was
      // built.
      int vLevel1 = faceLevels.getInt(leftFace);
      int vLevel2 = faceLevels.getInt(rightFace);
      int minLevel =
        Math.min(this.nodeRank.getInt(layoutEdge.source()), this.nodeRank.getInt(layoutEdge.target()));
      int maxLevel =
        Math.max(this.nodeRank.getInt(layoutEdge.source()), this.nodeRank.getInt(layoutEdge.target()));

      // There is one flow edge per rank step the base edge spans. With face level 2 and edge ranks
      // 3 and 5, the edges are made at i = 3 and 4, using vector indices 1 and 2. The edge's ranks
      // must lie within the level range of both faces.
      for (int i = minLevel; i < maxLevel; i++) {
        Edge flowNetEdge =
          g.createEdge((Node) vector1.get(i - vLevel1), (Node) vector2
            .get(i - vLevel2));
        // Right-flagged edges cost 1. For left-flagged edges, checked in either direction, a
        // crossing cost of 1 becomes HIGH_COST; for all other edges it becomes 10. Crossing costs
        // other than 1 are used unchanged.
        if (this.rightEdgeFlags != null && this.rightEdgeFlags.getBool(layoutEdge)) {
          setEdgeWeight(flowNetEdge, 1.0);
        } else if(this.leftEdgeFlags!=null && (this.leftEdgeFlags.getBool(layoutEdge)||this.leftEdgeFlags.getBool(reverseEdge))){
          int crossings = this.basePlanarInfo.getCrossingCost(layoutEdge);
          setEdgeWeight(flowNetEdge, crossings == 1 ? HIGH_COST : crossings);
        }
        else{
          int crossings = this.basePlanarInfo.getCrossingCost(layoutEdge);
          setEdgeWeight(flowNetEdge, crossings == 1 ? 10.0 : crossings);
        }
        // Records which base edge this flow edge crosses, so getMappedEdge can return it.
        setMappedEdge(flowNetEdge, layoutEdge);
      }
    }

    this.basePlanarInfo.calcOrdering();

    components.remove(e);

  }

  protected void setFaceNode(Face currentFace, Node currentNode)
  {
    faceNodes.set(currentFace, currentNode);

  }

  protected Node getFaceNode(Face currentFace)
  {
    return (Node) faceNodes.get(currentFace);
  }

  protected Edge getMappedEdge(Edge edge)
  {
    return (Edge) mappedEdges.get(edge);
  }

  protected void setMappedEdge(Edge rE, Edge rOE)
  {
    mappedEdges.set(rE, rOE);
  }

  /**
   * Sets the weight of all edges of the router's graph to a given value.
   *
   * @param weight new weight value
   */
  public void setAllEdgeWeights(double weight)
  {
   for (IEdgeCursor ec = getGraph().getEdgeCursor(); ec.ok();ec.next())
      this.edgeWeights.setDouble(ec.edge(), weight);
  }

  /**
   * Returns the edge weights of this router's graph.
   *
   * @return An IEdgeMap of double type
   */
  protected IEdgeMap getEdgeWeights()
  {
    return edgeWeights;
  }

  /**
   * Returns the weight of the given edge.
   *
   * @param graphEdge an edge in this router's graph
   * @return the edge's weight
   */
  protected double getEdgeWeight(Edge graphEdge)
  {
    return edgeWeights.getDouble(graphEdge);
  }

  /**
   * Sets the weight of an edge in this router's graph.
   *
   * @param graphEdge an edge in this router's graph
   * @param weight
   */
  protected void setEdgeWeight(Edge graphEdge, double weight)
  {
    edgeWeights.setDouble(graphEdge, weight);
  }

  /**
   * Sets the label of a node in this router's graph.
   *
   * @param currentNode
   * @param newLabel node label
   */
  protected void setNodeLabel(Node currentNode, Object newLabel)
  {
    nodeLabels.set(currentNode, newLabel);
  }

  /**
   * Returns the label of a node in this router's graph.
   *
   * @param currentNode
   * @return node label
   */
  protected Object getNodeLabel(Node currentNode)
  {
    return nodeLabels.get(currentNode);
  }

  /**
   * Returns the level of a face.
   *
   * @param currentFace
   * @return level of face
   */
  protected int getFaceLevel(Face currentFace)
  {
    return faceLevels.getInt(currentFace);
  }

  /**
   * Returns the rank of a node.
   *
   * @param layoutNode
   * @return node rank
   */
  protected int getNodeRank(Node layoutNode)
  {
    return nodeRank.getInt(layoutNode);
  }

  /**
   * Returns the vector of flow network nodes that corresponds to a given face.
   *
   * @param currentFace a face of the original graph
   * @return list of flow network nodes
   */
  private List<Object> getFaceVector(Face currentFace)
  {
    return (List<Object>) faceVectors.get(currentFace);
  }

  /**
   * Associates a vector with a face.
   *
   * @param currentFace the face to associate
   * @param v the vector
   */
  private void setFaceVector(Face currentFace, List<Object> v)
  {
    faceVectors.set(currentFace, v);
  }

  /**
   * Returns the vector of the face of a given edge, or the left or the right outer face
   * vector if that face has no vector.
   *
   * @param layoutEdge an edge of the base graph
   * @return face vector
   */
  protected List<Object> getEdgeOuterList(Edge layoutEdge)
  {
    Face currentFace = this.basePlanarInfo.faceOf(layoutEdge);
    java.util.List<Object> ret = null;
    //has face?
    if ((ret = getFaceVector(currentFace)) != null) {
      return ret;
    }
    //choose the outer face vector by the edge's direction
    ret = (edgeInfo.getDirection(layoutEdge) == 1 ? leftOuterFace : rightOuterFace);
    return ret;
  }

  /**
   * Returns the vector representing the left outer face.
   *
   * @return left outer face vector
   */
  protected List<Object> getLeftOuterFace()
  {
    return leftOuterFace;
  }

  /**
   * Returns the vector representing the right outer face.
   *
   * @return right outer face vector
   */
  protected List<Object> getRightOuterFace()
  {
    return rightOuterFace;
  }

  /**
   * Returns a boolean value showing whether a given vector represents one of the outer
   * faces.
   *
   * @param currentFace
   * @return true if <code>currentFace</code> is value of <code>getLeftOuterFace</code> or <code>getRightOuterFace</code>, false otherwise
   */
  protected boolean isOuterFace(List<Object> currentFace)
  {
    // List.equals compares by contents, not identity.
    return (currentFace.equals(leftOuterFace) || currentFace
      .equals(rightOuterFace));
  }

  /**
   * Returns the outer left or right face vector, depending on whether a given vector is
   * the right/left outer face vector.
   *
   * @param currentFace the left or right outer face vector
   * @return right or left outer face vector
   * @exception RuntimeException if given vector equals neither the left nor the right outer face vector
   */
  protected List<Object> getOppositeOuterFace(List<Object> currentFace)
  {
    if (currentFace.equals(leftOuterFace)) {
      return rightOuterFace;
    }
    if (currentFace.equals(rightOuterFace)) {
      return leftOuterFace;
    } else {
      throw new RuntimeException("given vector equals neither the left nor the right outer face vector!");
    }
  }


  /**
   * Computes a rank assignment for the nodes of the base graph, considering only the
   * edges whose direction is 1.
   *
   * @param nodeRanks map receiving the node ranks
   * @param scc edges to unhide while ranking
   * @return the number of total ranks
   */
  int rankSubgraph(INodeMap nodeRanks, EdgeList scc)
  {
    //all edges of the scc have to be visible
    for (IEdgeCursor ec=scc.edges();ec.ok();ec.next())
      layoutGraph.unhide(ec.edge());

    // The scc edges are unhidden before the hider is created, so unhideAll below restores only the
    // edges hidden here. Only edges with direction 1 take part in the ranking.
    LayoutGraphHider subHider = new LayoutGraphHider(layoutGraph);
    for (IEdgeCursor ec = this.layoutGraph.getEdgeCursor(); ec.ok(); ec.next())
      if(edgeInfo.getDirection(ec.edge())!=1)
        subHider.hide(ec.edge());

    // This serves as the edge weight for the simplex: right-flagged edges weigh 0, all others 1.
    // The right edge flags must be set before this method runs, since getInt reads them without a
    // null check.
    FlagDataProvider rankDir = new FlagDataProvider(this);

    IDataProvider minimalLength = DataProviders.createConstantDataProvider(1);
    // Every remaining edge needs a rank difference of at least 1, and Long.MAX_VALUE puts no time
    // limit on the simplex.
    int totalRank =
      RankAssignments.simplex(layoutGraph, nodeRanks, rankDir, minimalLength, Long.MAX_VALUE);

    // This restores the edges hidden by direction. Afterwards the scc edges are hidden again,
    // whatever their state was before the call.
    subHider.unhideAll();

    //hide the given edges again
    for (IEdgeCursor ec = scc.edges(); ec.ok(); ec.next())
      layoutGraph.hide(ec.edge());
    return totalRank;
  }


  /**
   * Provides 0 for edges marked by the right edge flags and 1 otherwise.
   */
  private static final class FlagDataProvider extends DataProviderAdapter {
    private final OrthogonalPlanarRouter owner;

    public FlagDataProvider(OrthogonalPlanarRouter owner) {
      this.owner = owner;
    }

    @Override
    public int getInt(Object o) {
      return owner.rightEdgeFlags.getBool(o)?0:1;
    }
  }

  @Override
  public void dispose()
  {
    Graph g = super.getGraph();
    // Maps are released through the graph or planar information that created them, before the
    // superclass disposes of the flow network.
    layoutGraph.disposeNodeMap(nodeRank);
    g.disposeEdgeMap(edgeWeights);
    basePlanarInfo.disposeFaceMap(faceVectors);
    basePlanarInfo.disposeFaceMap(faceLevels);
    g.disposeEdgeMap(mappedEdges);
    g.disposeNodeMap(nodeLabels);
    super.dispose();
  }


}
