/*
 * Turns a planar-embedded input graph into a separate planar layout graph and then maps an
 * orthogonal drawing of that graph back onto the input. In the new graph, nodes with more than
 * four outgoing edges become a ring of nodes, one per outgoing edge. planarize runs after
 * setPlanarInformation and builds four maps: nodeImage, edgeImage, edgeSourceNode and
 * edgeTargetNode link input elements to their planar counterparts, and each ring is recorded as a
 * face whose edges get new inserted/original flags. applyLayout runs once planarGraph has
 * coordinates; it reads those maps to size and place input nodes and copy edge paths, in standard
 * or centered mode.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphElementInsertion;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;
import java.util.List;

class OrthogonalPlanarization implements OrthogonalLayoutStage {
  /**
   * Value of mode that makes applyLayout give each input node the padded bounding box of its
   * planar image and attach edges at absolute points.
   */
  public static final short MODE_STANDARD = 0;

  /**
   * Value of mode that makes applyLayout shrink nodes to half of nodeSize, center them on their
   * ring's border points and route edges through ring-node centers.
   */
  public static final short MODE_CENTERED = 1;

  private LayoutGraph inputGraph;

  private SimplePlanarInformation sourcePlanarInfo;

  private LayoutGraph planarGraph;

  private PlanarInformation planarInformation;

  /**
   * applyLayout compares this only with 0 and 1.
   */
  private short mode;

  /**
   * Node edge length in planar coordinates: standard mode pads each box by a quarter of it per
   * side, centered mode uses half of it as node width and height.
   */
  private int nodeSize;

  /**
   * Per input node, the value depends on out-degree. Below five it is its single planar node.
   * Otherwise it is first the last ring edge created in planarize and is later replaced by the
   * Face that edge lies on.
   */
  private INodeMap nodeImage;

  /**
   * Input edge to the planar edge created between its start and end planar nodes.
   */
  private IEdgeMap edgeImage;

  /**
   * Input edge to the planar node its image starts at: the shared image node for small sources, or
   * a fresh ring node for sources with five or more outgoing edges.
   */
  private IEdgeMap edgeSourceNode;

  /**
   * Input edge to the planar node its image ends at, copied from edgeSourceNode of its reverse
   * edge.
   */
  private IEdgeMap edgeTargetNode;

  private ShapeDescriptor shape;

  public OrthogonalPlanarization() {
  }

  @Override
  public void setPlanarInformation(PlanarInformation planarInfo) {
    // The cast requires the planar information to be built on a LayoutGraph; planarize later reads
    // its outer face, reverse pairs and inserted flags.
    inputGraph = (LayoutGraph)planarInfo.getGraph();
    sourcePlanarInfo = planarInfo;
  }

  public void setMode(short mode) {
    this.mode = mode;
  }

  @Override
  public void setNodeSize(int nodeSize) {
    this.nodeSize = nodeSize;
  }

  @Override
  public PlanarInformation getPlanarInformation() {
    return planarInformation;
  }

  @Override
  public void setShape(ShapeDescriptor shape) {
    this.shape = shape;
  }

  @Override
  public void planarize() {
    // One outer-face edge of the input is kept so the face of its image can be made the outer face
    // after calcFaces.
    Edge edge = sourcePlanarInfo.getOuterFace().edges().edge();
    planarGraph = new DefaultLayoutGraph();
    planarInformation = new PlanarInformation(planarGraph);

    // true when PlanarInformation supplies no marker; several loops then stop early
    boolean check = PlanarInformation.getMarker() == null;

    // Array-backed maps indexed by element index, sized to the input counts at this point.
    nodeImage = Maps.createIndexNodeMap(new Object[inputGraph.nodeCount()]);
    edgeImage = Maps.createIndexEdgeMap(new Object[inputGraph.edgeCount()]);

    endpoints:
    {
      for (INodeCursor nodeCursor = inputGraph.getNodeCursor(); nodeCursor.ok(); nodeCursor.next())
      {
        Node node = nodeCursor.node();
        if (check) {
          break endpoints;
        }

        // Only nodes with at most four outgoing edges get a single image node; larger ones get one
        // ring node per out edge in mapEdgePairs.
        if (node.outDegree() < 5) {
          Node node1 = planarGraph.createNode();
          nodeImage.set(node, node1);
        }
      }

      edgeSourceNode = Maps.createIndexEdgeMap(new Object[inputGraph.edgeCount()]);
      edgeTargetNode = Maps.createIndexEdgeMap(new Object[inputGraph.edgeCount()]);
      // Runs after image nodes exist, since createSourceNode reads nodeImage for small sources.
      mapEdgePairs(edgeSourceNode, edgeTargetNode);
    }

    INodeCursor nodeCursor = inputGraph.getNodeCursor();
    nodes:
    while (nodeCursor.ok())
    {
      Node node = nodeCursor.node();

      // Out edges are walked in embedding order starting after the first and wrapping around, so
      // the first edge is handled last and closes the ring.
      if (node.outDegree() != 0) {
        IEdgeCursor outEdgeCursor = node.getOutEdgeCursor((Edge)null);
        Edge edge1 = outEdgeCursor.edge();
        Node node2 = (Node)edgeSourceNode.get(edge1);

        for (outEdgeCursor.cyclicNext(); outEdgeCursor.ok(); outEdgeCursor.cyclicNext()) {
          Edge edge2 = outEdgeCursor.edge();
          Node node3 = (Node)edgeSourceNode.get(edge2);
          Node node4 = (Node)edgeTargetNode.get(edge2);
          // node2 is the start node of the previous edge; for a small node both ends are the same
          // image node and createEdgePair returns null.
          Edge edge3 = createEdgePair(node2, node3);
          if (check) {
            // the node cursor is not advanced, so the same node is handled again
            continue nodes;
          }
          // One ring edge per large node is kept so its face can be looked up after calcFaces;
          // each iteration overwrites it, leaving the last.
          if (node.outDegree() > 4) {
            nodeImage.set(node, edge3);
          }

          node2 = (Node)edgeSourceNode.get(edge2);
          // The image edge joins the start and end planar nodes; its reverse pairing is copied
          // from the input in the next loop.
          Edge edge4 = planarGraph.createEdge(node3, node4);
          edgeImage.set(edge2, edge4);
          if (edge2 == edge1)
            break;
        }
      }
      nodeCursor.next();
      if (check) {
        break;
      }
    }
    Edge edge2;
    for (IEdgeCursor edgeCursor = inputGraph.getEdgeCursor(); edgeCursor.ok(); edgeCursor.next()) {
      edge2 = edgeCursor.edge();
      if (check) {
        break;
      }
      // Inserted/original status and reverse pairing are carried over so faces of the new graph
      // follow the input embedding.
      if (sourcePlanarInfo.isInsertedEdge(edge2)) {
        planarInformation.markAsInsertedEdge((Edge)edgeImage.get(edge2));
      }
      else {
        planarInformation.markAsOriginalEdge((Edge)edgeImage.get(edge2));
      }
      Edge reverse = sourcePlanarInfo.getReverse(edge2);
      planarInformation.setReverse((Edge)edgeImage.get(edge2), (Edge)edgeImage.get(reverse));
    }
    // Flags registered under NODE_FACE_DP_KEY; only the faces of large-node rings are set to true
    // below.
    FaceFlagMap faceFlags = planarInformation.createFaceMap();
    planarGraph.addDataProvider(FaceDataKeys.NODE_FACE_DP_KEY, faceFlags);
    planarInformation.calcFaces();

    edge2 = (Edge)edgeImage.get(edge);
    planarInformation.setOuterFace(planarInformation.faceOf(edge2));

    IFaceCursor cursor = planarInformation.faces();
    flags:
    {
      while (cursor.ok()) {
        faceFlags.setBool(cursor.getFace(), false);
        cursor.next();
        if (check) {
          break flags;
        }
      }
      for (INodeCursor nodeCursor1 = inputGraph.getNodeCursor(); nodeCursor1.ok(); nodeCursor1.next())
      {
        Node node = nodeCursor1.node();

        // The stored ring edge is the reverse edge returned by createEdgePair; the face it lies on
        // replaces it in nodeImage and is flagged.
        if (node.outDegree() > 4) {
          Edge edge3 = (Edge)nodeImage.get(node);
          Face face = planarInformation.faceOf(edge3);
          nodeImage.set(node, face);
          faceFlags.setBool(face, true);
        }
        if (check) {
          break;
        }
      }
      cursor = planarInformation.faces();
    }

    while (cursor.ok()) {
      Face face = (Face)cursor.current();

      // Each boundary edge of a flagged face is marked original and its reverse inserted.
      if (faceFlags.getBool(face)) {
        for (IEdgeCursor cursor1 = face.edges(); cursor1.ok(); cursor1.next()) {
          Edge edge3 = cursor1.edge();
          planarInformation.markAsInsertedEdge(planarInformation.getReverse(edge3));
          planarInformation.markAsOriginalEdge(edge3);

          if (check) break;
        }
      }
      cursor.next();
      if (check)
        break;
    }
  }

  /**
   * Creates sourceNode->targetNode and a reverse edge inserted before the first out edge of
   * targetNode, so targetNode's embedding order places it there. It then pairs the two with
   * setReverse and returns the reverse edge, or null when both nodes are equal.
   */
  private Edge createEdgePair(Node sourceNode, Node targetNode) {
    boolean check = PlanarInformation.getMarker() == null;
    if (sourceNode.equals(targetNode)) {
      return null;
    }
    Edge edge = planarGraph.createEdge(sourceNode, targetNode);
    IEdgeCursor outEdgeCursor = targetNode.getOutEdgeCursor((Edge)null);
    Edge edge1;
    // Without an out edge at targetNode there is no reference edge, so the reverse is created
    // without a position.
    if (!outEdgeCursor.ok()) {
      edge1 = planarGraph.createEdge(targetNode, sourceNode);
      if (check) {
        outEdgeCursor.next();
        Edge edge2 = outEdgeCursor.edge();
        edge1 = planarGraph.createEdge(targetNode, edge2, sourceNode, null, GraphElementInsertion.BEFORE, GraphElementInsertion.fromOrdinal(0));
      }
    }
    else {
      outEdgeCursor.next();
      Edge edge2 = outEdgeCursor.edge();
      edge1 = planarGraph.createEdge(targetNode, edge2, sourceNode, null, GraphElementInsertion.BEFORE, GraphElementInsertion.fromOrdinal(0));
    }

    planarInformation.setReverse(edge, edge1);
    return edge1;
  }

  /**
   * First fills sourceMap with every out edge's start node via createSourceNode, then sets
   * targetMap for each edge and its reverse from the other's source. Example: edge a->b with
   * reverse b->a gives target(a->b) = source(b->a), the image or ring node at b.
   */
  private void mapEdgePairs(IEdgeMap sourceMap, IEdgeMap targetMap) {
    boolean check = PlanarInformation.getMarker() == null;

    IEdgeCursor cursor = null;
    for (INodeCursor nodeCursor = inputGraph.getNodeCursor(); nodeCursor.ok(); nodeCursor.next()) {
      IEdgeCursor cursor1 = nodeCursor.node().getOutEdgeCursor((Edge)null);
      if (check) {
        cursor = cursor1;
        break;
      }
      while (cursor1.ok()) {
        Edge edge = cursor1.edge();
        sourceMap.set(edge, createSourceNode(edge));
        cursor1.next();
      }
    }
    // Still null unless the early stop above kept a node's out edge cursor; then every input edge
    // is paired.
    if (cursor == null) {
      cursor = inputGraph.getEdgeCursor();
    }
    for (; cursor.ok(); cursor.next()) {
      Edge edge = cursor.edge();
      Edge edge1 = sourcePlanarInfo.getReverse(edge);
      targetMap.set(edge, sourceMap.get(edge1));
      targetMap.set(edge1, sourceMap.get(edge));

      if (check) {
        break;
      }
    }
  }

  /**
   * A small source shares its image node. A source with five or more outgoing edges gets a new
   * planar node on each call, and mapEdgePairs calls this once per out edge.
   */
  private Node createSourceNode(Edge edge) {
    boolean check = PlanarInformation.getMarker() == null;
    if (edge.source().outDegree() < 5) {
      Node node = (Node)nodeImage.get(edge.source());
      if (!check) {
        return node;
      }
    }
    return planarGraph.createNode();
  }

  /**
   * Reads planar coordinates back into inputGraph; planarize and a layout of planarGraph must come
   * first.
   */
  @Override
  public void applyLayout()
  {
    // Per input node, the centers of the planar nodes it became: one point, or the source of every
    // edge on its ring face.
    INodeMap pointLists = inputGraph.createNodeMap();

    boolean check = PlanarInformation.getMarker() == null;

    // value and reference of the test that selects the centered edge routing below
    int routingValue = mode;
    int routingReference = 1;
    nodePass:
    {
      for (INodeCursor nodeCursor = inputGraph.getNodeCursor(); nodeCursor.ok(); nodeCursor.next())
      {
        Node node = nodeCursor.node();
        YList list = new YList();
        if (check) {
          routingValue = node.outDegree();
          routingReference = 4;
          break nodePass;
        }
        if (node.outDegree() > 4) {
          for (IEdgeCursor cursor = ((Face)nodeImage.get(node)).edges(); cursor.ok(); cursor.next()) {
            Edge edge = cursor.edge();
            list.add(planarGraph.getCenter(edge.source()));
          }
        }
        else {
          node = (Node)nodeImage.get(node);
          list.add(planarGraph.getCenter(node));
        }
        pointLists.set(nodeCursor.node(), list);
      }

      for (INodeCursor nodeCursor = inputGraph.getNodeCursor(); nodeCursor.ok(); nodeCursor.next())
      {
        Node node = nodeCursor.node();

        // Bounding box of those centers truncated to int; a single point collapses the box to that
        // point.
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;

        YList list = (YList)pointLists.get(node);
        for (ICursor cursor = list.cursor(); cursor.ok(); cursor.next()) {
          YPoint point = (YPoint)cursor.current();
          if (point.getX() < minX) {
            minX = (int)point.getX();
          }
          if (point.getY() < minY) {
            minY = (int)point.getY();
          }
          if (point.getX() > maxX) {
            maxX = (int)point.getX();
          }
          if (point.getY() > maxY) {
            maxY = (int)point.getY();
          }
        }
        // Centered mode uses half of nodeSize as the node size. For large nodes, ring points
        // strictly inside a box side (corners excluded) vote on the center: points on the bottom
        // or top line vote for x, points on the left or right line for y.
        if (mode == 1) {
          inputGraph.setSize(node, nodeSize * 0.5D, nodeSize * 0.5D);
          NodeList bottomXs = new NodeList();
          NodeList topXs = new NodeList();
          NodeList leftYs = new NodeList();
          NodeList rightYs = new NodeList();
          if (node.outDegree() > 4) {
            for (IEdgeCursor cursor = ((Face)nodeImage.get(node)).edges(); cursor.ok(); cursor.next()) {
              Edge edge = cursor.edge();
              YPoint center = planarGraph.getCenter(edge.source());
              if ((center.getX() > minX) && (center.getX() < maxX)) {
                if (center.getY() == minY) {
                  bottomXs.add(Integer.valueOf((int)center.getX()));
                }
                if (center.getY() == maxY) {
                  topXs.add(Integer.valueOf((int)center.getX()));
                }
              }
              if ((center.getY() > minY) && (center.getY() < maxY)) {
                if (center.getX() == minX) {
                  leftYs.add(Integer.valueOf((int)center.getY()));
                }
                if (center.getX() == maxX) {
                  rightYs.add(Integer.valueOf((int)center.getY()));
                }
              }
            }
            int xCenter = computeCoordinate(bottomXs, topXs, minX, maxX);
            int yCenter = computeCoordinate(leftYs, rightYs, minY, maxY);
            inputGraph.setCenter(node, xCenter, yCenter);
          }
          else {
            // A small node's box is its single image point, so minX, minY is that center.
            inputGraph.setCenter(node, minX, minY);
          }
        }

        // Example: nodeSize 20 and box x 100..140 give width 40 + 10 = 50 at x 95, a padding of 5
        // on each side.
        if (mode == 0) {
          inputGraph.setSize(node, maxX - minX + nodeSize * 0.5D, maxY - minY + nodeSize * 0.5D);
          inputGraph.setLocation(node, minX - nodeSize * 0.25D, minY - nodeSize * 0.25D);
        }
      }
      // Runs after node placement and before edge paths are read from planarGraph.
      planarInformation.doEdgeRecovery();
    }

    int edgeMode = mode;
    // Centered routing copies the bends of the image edge and adds the source or target ring-node
    // center at the end of each large node. Ports sit at the node centers.
    if (routingValue == routingReference) {
      for (IEdgeCursor cursor = inputGraph.getEdgeCursor(); cursor.ok(); cursor.next()) {
        Edge edge = cursor.edge();

        List list = planarGraph.getPoints((Edge)edgeImage.get(edge)).toList();
        if (check) {
          edgeMode = edge.source().outDegree();
          break;
        }

        if (edge.source().outDegree() > 4)
        {
          list.add(0, planarGraph.getCenter((Node)edgeSourceNode.get(edge)));
        }

        if (edge.target().outDegree() > 4) {
          list.add(planarGraph.getCenter((Node)edgeTargetNode.get(edge)));
        }

        inputGraph.setPoints(edge, new YPointPath(list));

        inputGraph.setSourcePointRel(edge, new YPoint(0.0D, 0.0D));
        inputGraph.setTargetPointRel(edge, new YPoint(0.0D, 0.0D));
      }
    }
    // Standard routing fixes ports at the absolute centers of the start and end planar nodes and
    // copies the bends of the image edge.
    if (edgeMode == 0) {
      for (IEdgeCursor cursor = inputGraph.getEdgeCursor(); cursor.ok(); cursor.next()) {
        Edge edge = cursor.edge();

        inputGraph.setSourcePointAbs(edge, planarGraph.getCenter((Node)edgeSourceNode.get(edge)));
        inputGraph.setTargetPointAbs(edge, planarGraph.getCenter((Node)edgeTargetNode.get(edge)));
        inputGraph.setPoints(edge, planarGraph.getPoints((Edge)edgeImage.get(edge)));
        if (check) {
          return;
        }
      }
    }

    // Frees the temporary node map created at the start.
    inputGraph.disposeNodeMap(pointLists);
  }

  /**
   * Picks a center coordinate from border points on two opposite sides. With both lists empty it
   * returns the midpoint of low and high; otherwise it returns the median of the non-empty lists.
   * Example: low 0 and high 40 with empty lists give 20, while [10, 30] and [20] merge to three
   * values with median 20.
   */
  private int computeCoordinate(YList firstList, YList secondList, int low, int high) {
    boolean check = PlanarInformation.getMarker() == null;

    YList medianCandidates = new YList();

    if ((firstList.size() == 0) && (secondList.size() == 0)) {
      return (high + low) / 2;
    }

    if ((firstList.size() > 0) && (secondList.size() == 0)) {
      return computeMedian(firstList);
    }

    if ((firstList.size() == 0) && (secondList.size() > 0)) {
      return computeMedian(secondList);
    }

    ICursor cursor = firstList.cursor();
    copy:
    {
      while (cursor.ok()) {
        medianCandidates.add((Integer)cursor.current());
        cursor.next();
        if (check) {
          break copy;
        }
      }
      cursor = secondList.cursor();
    }

    while (cursor.ok()) {
      boolean added = medianCandidates.add((Integer)cursor.current());
      if (check) {
        return added ? 1 : 0;
      }
      cursor.next();
    }

    return computeMedian(medianCandidates);
  }

  /**
   * Sorts the given list in place ascending and advances size/2 steps, so even sizes give the
   * upper median: [5, 9, 12, 20] gives 12.
   */
  private int computeMedian(YList list) {
    list.sort(new IntegerComparer());

    boolean check = PlanarInformation.getMarker() == null;

    ICursor cursor = list.cursor();
    Object median = null;
    for (int i = 0; i < list.size() / 2; i++) {
      if (check) {
        median = cursor;
        break;
      }
      cursor.next();
    }
    if (median == null) {
      median = cursor.current();
    }

    return ((Number)median).intValue();
  }

  /**
   * Orders boxed Integers ascending by int value; other element types fail the cast.
   */
  private static final class IntegerComparer
    implements Comparator<Object>
  {
    public IntegerComparer()
    {
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
      Integer integer = (Integer)obj;
      Integer integer1 = (Integer)obj1;
      return Comparators.compare(integer.intValue(), integer1.intValue());
    }
  }
}
