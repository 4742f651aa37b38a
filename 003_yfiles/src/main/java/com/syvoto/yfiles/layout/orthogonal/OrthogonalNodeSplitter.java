package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphElementInsertion;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;

class OrthogonalNodeSplitter implements OrthogonalLayoutStage {

  
  //// constants ////

  public static final short modeThree = 3;
  /**
   * Values for the mode field; recoverLayout only repositions input nodes when the mode is 2 or 3,
   * and each of the two runs its own edge-path pass.
   */
  public static final short modeTwo = 2;
  //     Key of the data provider that holds the sizes of the faces representing
  //     high-degree nodes and of the copied nodes.
  public static final NodeDpKey<Object> nodeSizeKey = new NodeDpKey<Object>(Object.class, OrthogonalNodeSplitter.class, "FixedSizeNodeSplitter", "NodeSizeDpKey");

  private static final int DIR_UP = 0;
  private static final int DIR_RIGHT = 1;
  private static final int DIR_DOWN = 2;
  private static final int DIR_LEFT = 3;

  private LayoutGraph inputGraph;
  private SimplePlanarInformation inputPlanarInfo;
  private LayoutGraph planarGraph;
  private PlanarInformation resultPlanarInfo;
  private short mode;
  private int variant;
  /**
   * Holds a different type at each stage: for a low-degree node its single copy Node; for a
   * high-degree node first a cycle Edge and, once faces exist, the Face built from that edge.
   */
  private INodeMap nodeFaceMap;
  /**
   * Maps each input edge, and separately its reverse, to the planar edge that joins the copies at
   * its two ends.
   */
  private IEdgeMap edgeToPlanarEdge;
  /**
   * For each input edge, the planar node that stands for its source end; each out-edge of a
   * high-degree node has its own node here.
   */
  private IEdgeMap edgeSourceNode;
  /**
   * For each input edge, the planar node that stands for its target end, taken from the source end
   * of its reverse.
   */
  private IEdgeMap edgeTargetNode;
  /**
   * Nodes with an out-degree above this value become faces, for example a node with five
   * out-edges; a node with four or fewer keeps a single copy.
   */
  private int degreeThreshold =4;
  /**
   * Sizes of the copies of non-empty low-degree nodes; the map is created on the planar graph in
   * split and disposed of at the end of recoverLayout.
   */
  private INodeMap nodeSizeMap;


  private ShapeDescriptor callback;


  public OrthogonalNodeSplitter() {}

  @Override
  public void setPlanarInformation(PlanarInformation planarInformation){
    this.inputGraph = (LayoutGraph)planarInformation.getGraph();
    this.inputPlanarInfo = planarInformation;
  }

  @Override
  public void setPostProcessor(ShapeDescriptor cb){
    callback = cb;
  }

  public void setMode(short splitPolicy){
    this.mode = splitPolicy;
  }

  @Override
  public void setVariant(int variant){
    this.variant = variant;
  }

  @Override
  public PlanarInformation getResultPlanarInformation(){
    return this.resultPlanarInfo;
  }

  @Override
  public void split(){
    // The outer face's first edge is kept so that the matching face in the new graph can be found
    // again through the image of this edge after faces are computed.
    Face outerFace = inputPlanarInfo.getOuterFace();
    Edge outerFaceEdge = outerFace.edges().edge();

    planarGraph = new DefaultLayoutGraph();
    resultPlanarInfo = new PlanarInformation(planarGraph);
    nodeFaceMap = Maps.createIndexNodeMap(new Object[inputGraph.nodeCount()]);
    edgeToPlanarEdge = Maps.createIndexEdgeMap(new Object[inputGraph.edgeCount()]);

    INodeCursor nc = inputGraph.getNodeCursor();
    while (nc.ok()) {
      Node node = nc.node();
      // High-degree nodes get no single copy here; getSplitNode later creates one node per
      // out-edge for them.
      if (node.outDegree() <= degreeThreshold) {
        Node copyNode = planarGraph.createNode();
        nodeFaceMap.set(node, copyNode);
      }
      nc.next();
    }

    edgeSourceNode = Maps.createIndexEdgeMap(new Object[inputGraph.edgeCount()]);
    edgeTargetNode = Maps.createIndexEdgeMap(new Object[inputGraph.edgeCount()]);
    // This has to run after the copy loop, since getSplitNode reads the single copies from
    // nodeFaceMap.
    copyEdgeEndpoints(this.edgeSourceNode, this.edgeTargetNode);


    // For each node, its out-edges are walked cyclically, starting after the first edge and ending
    // with it, and each edge's source copy is linked to the previous one. For a node with
    // out-edges e0 to e4 and copies c0 to c4, this links c0-c1, c1-c2, c2-c3, c3-c4 and, when e0
    // comes round, c4-c0. That closes the cycle. For a low-degree node every copy is the same
    // node, so connectNodes adds nothing.
    for (nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (n.outDegree() != 0) {
        IEdgeCursor ec = n.getOutEdgeCursor(null);
        Edge firstOutEdge = ec.edge();
        Node firstCopy = (Node)edgeSourceNode.get(firstOutEdge);
        ec.cyclicNext();
        while (ec.ok()) {
          Edge sourceEdge = ec.edge();
          Node sourceCopy = (Node)edgeSourceNode.get(sourceEdge);
          Node targetCopy = (Node)edgeTargetNode.get(sourceEdge);
          Edge copyEdge = connectNodes(firstCopy, sourceCopy);

          // The map is overwritten on each pass, so only the edge from the closing pass is kept;
          // it is turned into a face further down.
          if (n.outDegree() > this.degreeThreshold) {
            nodeFaceMap.set(n, copyEdge);
          }
          firstCopy = (Node)edgeSourceNode.get(sourceEdge);
          // Each input edge and its reverse are both out-edges of their own sources, so each gets
          // its own planar edge here, and the two are paired as reverses below.
          Edge transionEdge = planarGraph.createEdge(sourceCopy, targetCopy);
          edgeToPlanarEdge.set(sourceEdge, transionEdge);
          if (sourceEdge == firstOutEdge) {
            break;
          }
          ec.cyclicNext();
        }
      }
    }
    IEdgeCursor ec1 = inputGraph.getEdgeCursor();
    while (ec1.ok()) {
      Edge e = ec1.edge();
      // Planar edges copy the inserted or original status of their input edges, and the reverse
      // pairing of their input edges.
      if (this.inputPlanarInfo.isInsertedEdge(e)) {
        resultPlanarInfo.markAsInsertedEdge((Edge)edgeToPlanarEdge.get(e));
      }
      else {
        resultPlanarInfo.markAsOriginalEdge((Edge)edgeToPlanarEdge.get(e));
      }

      Edge origRev = inputPlanarInfo.getReverse(e);
      resultPlanarInfo.setReverse((Edge)edgeToPlanarEdge.get(e),
          (Edge)edgeToPlanarEdge.get(origRev));
      ec1.next();
    }
    // The face map flags the faces that stand for high-degree nodes; it is reset to false for
    // every face once faces are computed, and is then set true for those faces.
    FaceMap faceMap = resultPlanarInfo.createFaceMap();
    planarGraph.addDataProvider(FaceDataKeys.NODE_FACE_DP_KEY, faceMap);
    FaceMap faceSizeMap = resultPlanarInfo.createFaceMap();
    planarGraph.addDataProvider(nodeSizeKey, faceSizeMap);
    nodeSizeMap = resultPlanarInfo.getGraph().createNodeMap();
    // This provider is also registered under nodeSizeKey; it returns int width and height arrays
    // for faces and YDimension values for nodes, from the two maps passed in.
    planarGraph.addDataProvider(nodeSizeKey,
        new FaceNodeDataProvider(faceSizeMap, nodeSizeMap));

    // Faces must be computed before faceOf is called, both for the outer face and for the stored
    // cycle edges below.
    resultPlanarInfo.calcFaces();
    Edge resOuterFaceEdge = (Edge)edgeToPlanarEdge.get(outerFaceEdge);
    resultPlanarInfo.setOuterFace(resultPlanarInfo.faceOf(resOuterFaceEdge));

    for (IFaceCursor fc = resultPlanarInfo.faces(); fc.ok(); fc.next()) {
      faceMap.setBool(fc.getFace(), false);
    }


    for (nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      // The stored cycle edge is swapped for its face, which is flagged and given the node's size
      // truncated to ints, so a 30.7 by 12.2 node gives {30, 12}.
      if (node.outDegree() > this.degreeThreshold) {
        Edge newEdge = (Edge)nodeFaceMap.get(node);
        Face newFace = resultPlanarInfo.faceOf(newEdge);
        nodeFaceMap.set(node, newFace);
        faceMap.setBool(newFace, true);
        double width = inputGraph.getWidth(node);
        double height = inputGraph.getHeight(node);
        faceSizeMap.set(newFace, new int[] { (int)width, (int)height });
      }
      else {
        YDimension size = inputGraph.getSize(node);
        // Only a node with a width or height above zero gets a size entry; a zero-size node's copy
        // has no entry in nodeSizeMap.
        if (size.width > 0.0D || size.height > 0.0D) {
          Node newNode = (Node)nodeFaceMap.get(node);
          nodeSizeMap.set(newNode, inputGraph.getSize(node));
        }
      }
    }

    // On each face that stands for a node, every boundary edge is marked original and its reverse
    // is marked inserted.
    for (IFaceCursor fc = resultPlanarInfo.faces(); fc.ok(); fc.next()) {
      Face face = (Face)fc.current();
      if (faceMap.getBool(face)) {
        IEdgeCursor ec = face.edges();
        while (ec.ok()) {
          resultPlanarInfo.markAsInsertedEdge(resultPlanarInfo.getReverse(ec.edge()));
          resultPlanarInfo.markAsOriginalEdge(ec.edge());
          ec.next();
        }
      }
    }
  }

  /**
   * Adds a pair of opposite planar edges between two copies, records them as reverses and returns
   * the one from node2 to node1. For equal nodes, as with the single copy of a low-degree node,
   * nothing is created and null is returned.
   */
  private Edge connectNodes(Node node1, Node node2) {
    if (node1.equals(node2)) {
      return null;
    }
    Edge firstEdge = this.planarGraph.createEdge(node1, node2);
    IEdgeCursor second = node2.getOutEdgeCursor(null);
    Edge secondEdge;
    if (!second.ok()) {
      secondEdge = planarGraph.createEdge(node2, node1);
    }
    else {
      // With out-edges present, the cursor is moved once, so the new edge is placed before node2's
      // second out-edge in its edge order.
      second.next();
      Edge afterEdge = second.edge();
      secondEdge = planarGraph.createEdge(node2, afterEdge, node1,
          null, GraphElementInsertion.BEFORE,
          GraphElementInsertion.fromOrdinal(0));
    }
    this.resultPlanarInfo.setReverse(firstEdge, secondEdge);
    return secondEdge;
  }

  /**
   * Two passes: the first gives each out-edge its source-side node, and the second derives each
   * target end from the source end of the reverse. Every input edge needs a reverse in the input
   * planar information. Each pair is written twice with the same values.
   */
  private void copyEdgeEndpoints(IEdgeMap source, IEdgeMap target) {
    IEdgeCursor ec;
    for (INodeCursor nc = inputGraph.getNodeCursor(); nc.ok(); nc.next())
      for (ec = nc.node().getOutEdgeCursor(null); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        source.set(e, getSplitNode(e));
      }

    for (ec = inputGraph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge rev = this.inputPlanarInfo.getReverse(e);
      target.set(e, source.get(rev));
      target.set(rev, source.get(e));
    }
  }

  /**
   * For a high-degree source, each call creates a new planar node, so it must be called exactly
   * once per out-edge; copyEdgeEndpoints does this.
   */
  private Node getSplitNode(Edge edge) {
    if (edge.source().outDegree() <= this.degreeThreshold) {
      return (Node)nodeFaceMap.get(edge.source());
    }

    return planarGraph.createNode();
  }

  @Override
  public void recoverLayout(){
    for (INodeCursor nc = this.planarGraph.getNodeCursor(); nc.ok(); nc.next()) {
      YPoint center = this.planarGraph.getCenter(nc.node());
      this.planarGraph.setSize(nc.node(), 10.0D, 10.0D);
      this.planarGraph.setCenter(nc.node(), center);
    }

    // For each input node, the points that mark where it was placed: the centers of every corner
    // of its face for a high-degree node, or the center of its copy otherwise.
    INodeMap nodeBoundsInInputMap = inputGraph.createNodeMap();
    for (INodeCursor nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
      Node origNode = nc.node();
      YList boundPoints = new YList();
      if (origNode.outDegree() > this.degreeThreshold) {
        Face face = (Face)nodeFaceMap.get(origNode);
        for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          boundPoints.add(this.planarGraph.getCenter(e.source()));
        }
      }
      else {
        Node tempNode = (Node)nodeFaceMap.get(origNode);
        boundPoints.add(this.planarGraph.getCenter(tempNode));
      }
      nodeBoundsInInputMap.set(origNode, boundPoints);
    }

    for (INodeCursor nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
      Node origNode = nc.node();

      // Integer bounding box of those points; a single point at (12.6, 40.2) gives minX = maxX =
      // 12 and minY = maxY = 40.
      int minX = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      int minY = Integer.MAX_VALUE;
      int maxY = Integer.MIN_VALUE;
      for (ICursor ic = ((YList)nodeBoundsInInputMap.get(origNode)).cursor(); ic.ok(); ic.next()) {
        YPoint point = (YPoint)ic.current();
        if (point.getX() < minX)
          minX = (int)point.getX();
        if (point.getY() < minY)
          minY = (int)point.getY();
        if (point.getX() > maxX)
          maxX = (int)point.getX();
        if (point.getY() <= maxY)
          continue;
        maxY = (int)point.getY();
      }

      // With any other mode, the input nodes keep their positions and only edge recovery and
      // cleanup run.
      if (this.mode == 3 || this.mode == 2) {
        inputGraph.getWidth(origNode);
        inputGraph.getHeight(origNode);

        YDimension size = inputGraph.getSize(origNode);

        YList upper = new YList();
        YList lower = new YList();
        YList lefter = new YList();
        YList righter = new YList();
        // Corners on the top and bottom rows give their x values, and those on the left and right
        // columns give their y values. The bounds are truncated ints and the comparisons are
        // exact, so a corner at x 10.5 with maxX 10 is skipped, and a fractional y never matches a
        // row.
        if (origNode.outDegree() > this.degreeThreshold) {
          Face face = (Face)nodeFaceMap.get(origNode);
          for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            YPoint point = this.planarGraph.getCenter(e.source());
            if (point.getX() < minX || point.getX() > maxX)
              continue;
            if (point.getY() == minY) {
              upper.add(Integer.valueOf((int)point.getX()));
            }
            if (point.getY() != maxY)
              continue;
            lower.add(Integer.valueOf((int)point.getX()));
          }

          for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            YPoint point = this.planarGraph.getCenter(e.source());
            if (point.getY() < minY || point.getY() > maxY)
              continue;
            if (point.getX() == minX) {
              lefter.add(Integer.valueOf((int)point.getY()));
            }
            if (point.getX() != maxX)
              continue;
            righter.add(Integer.valueOf((int)point.getY()));
          }

          // Each axis is placed on its own; see placeNodeCoordinate for how the median of the
          // border coordinates is clamped to the face.
          int newX = placeNodeCoordinate(upper, lower, minX, maxX, (int)size.width);
          int newY = placeNodeCoordinate(lefter, righter, minY, maxY, (int)size.height);
          inputGraph.setCenter(origNode, newX, newY);
        }
        else {
          // For a low-degree node the box is one point, so the node is centered on its copy's
          // truncated center.
          inputGraph.setCenter(origNode, (minX + maxX) / 2, (minY + maxY) / 2);
        }
      }
    }

    this.resultPlanarInfo.doEdgeRecovery();

    // Mode 2 takes the bends of each planar edge and fixes only the ends that lie at high-degree
    // nodes.
    if (this.mode == modeTwo) {
      Rectangle2D tempRect = new Rectangle2D();
      for (IEdgeCursor ec = inputGraph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge origEdge = ec.edge();
        Node tempNode = origEdge.source();
        YList path = this.planarGraph.getPointList((Edge)this.edgeToPlanarEdge.get(origEdge));
        if (tempNode.outDegree() > this.degreeThreshold) {
          YPoint sourcePoint = this.planarGraph.getCenter((Node)this.edgeSourceNode.get(origEdge));
          // The node's bounds are grown by one unit on each side, so a split node lying on the
          // border counts as inside.
          tempRect.setFrame(inputGraph.getX(tempNode) - 1.0D, inputGraph.getY(tempNode) - 1.0D, inputGraph.getWidth(tempNode) + 2.0D, inputGraph.getHeight(tempNode) + 2.0D);

          // A split node outside the grown bounds becomes an extra first bend, but only when the
          // current source port differs from it in both x and y. A split node inside the bounds
          // becomes the source port.
          if (!tempRect.contains(sourcePoint.x, sourcePoint.y)) {
            YPoint last = inputGraph.getSourcePointAbs(origEdge);
            if (last.getX() != sourcePoint.getX() && last.getY() != sourcePoint.getY()) {
              path.addFirst(sourcePoint);
            }
          }
          else {
            inputGraph.setSourcePointAbs(origEdge, sourcePoint);
          }
        }
        // The target end is handled the same way, with the split node appended as a last bend.
        tempNode = origEdge.target();
        if (tempNode.outDegree() > this.degreeThreshold) {
          YPoint targetPoint = this.planarGraph.getCenter((Node)this.edgeTargetNode.get(origEdge));
          tempRect.setFrame(inputGraph.getX(tempNode) - 1.0D, inputGraph.getY(tempNode) - 1.0D, inputGraph.getWidth(tempNode) + 2.0D, inputGraph.getHeight(tempNode) + 2.0D);

          if (!tempRect.contains(targetPoint.x, targetPoint.y)) {
            YPoint last = inputGraph.getTargetPointAbs(origEdge);
            if (last.getX() != targetPoint.getX() && last.getY() != targetPoint.getY()) {
              path.addLast(targetPoint);
            }
          }
          else {
            inputGraph.setTargetPointAbs(origEdge, targetPoint);
          }
        }

        inputGraph.setPoints(origEdge, path);
      }

    }
    else if (this.mode == 3) {
      new Rectangle2D();
      // Mode 3 copies the whole planar path of each edge; inserted edges are skipped, since
      // setEdgePath writes the reversed path onto the reverse of each edge it handles.
      for (IEdgeCursor ec = inputGraph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge origEdge = ec.edge();
        YList path = this.planarGraph.getPathList((Edge)this.edgeToPlanarEdge.get(origEdge));
        if (this.inputPlanarInfo.isInsertedEdge(origEdge)) {
          continue;
        }
        setEdgePath(origEdge, path);
      }

      OrthogonalNodeSplitter.EdgeDirectionComparator edgeComparator = new OrthogonalNodeSplitter.EdgeDirectionComparator();
      edgeComparator.graph = inputGraph;
      for (INodeCursor nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        double nodex1 = inputGraph.getX(node);
        double nodey1 = inputGraph.getY(node);
        double nodex2 = nodex1 + inputGraph.getWidth(node);
        double nodey2 = nodey1 + inputGraph.getHeight(node);
        // Only high-degree nodes have their ports redistributed; the buckets index sides as 0 top,
        // 1 left, 2 bottom and 3 right, going by the border each side is snapped to below.
        if (node.outDegree() > this.degreeThreshold)
        {
          // buckets[side][segment]: side of the node an edge leaves from, segment before/on/after the node
          EdgeList[][] buckets = { 
                  new EdgeList[3], new EdgeList[3], new EdgeList[3], new EdgeList[3] };
          for (int i = 0; i < buckets.length; i++) {
            for (int k = 0; k < buckets[i].length; k++) {
              buckets[i][k] = new EdgeList();
            }
          }

          IEdgeCursor nec = node.getOutEdgeCursor(null);
          while (nec.ok()) {
            Edge edge = nec.edge();
            YList path = inputGraph.getPathList(edge);

            // The first two path points form the first segment. It counts as vertical when the x
            // values differ by less than 0.1. Going up (the y value falls) puts the edge on the
            // top side, otherwise the bottom side; going toward a smaller x puts it on the left
            // side, otherwise the right.
            YPoint first = (YPoint)path.pop();
            YPoint second = (YPoint)path.pop();

            if (Math.abs(first.x - second.x) < 0.1D) {
              // Segment 0 means the port lies before the node's extent on the other axis, 2 after
              // it, and 1 within it. For example, x 50 with the node spanning 0 to 100 gives 1.
              int segment = first.x < nodex1 ? 0 : first.x > nodex2 ? 2 : 1;
              if (first.y > second.y)
                buckets[0][segment].add(edge);
              else {
                buckets[2][segment].add(edge);
              }
            }
            else
            {
              int segment = first.y < nodey1 ? 0 : first.y > nodey2 ? 2 : 1;
              if (first.x > second.x)
                buckets[1][segment].add(edge);
              else {
                buckets[3][segment].add(edge);
              }
            }
            nec.next();
          }

          // Sorting leaves each side in one rotational order of source ports: top by rising x,
          // right by rising y, bottom by falling x, left by falling y.
          for (int i = 0; i < buckets.length; i++) {
            for (int k = 0; k < buckets[i].length; k++) {
              edgeComparator.sortAxis = i;
              buckets[i][k].sort(edgeComparator);
            }
          }
          // Ports within the node's extent are moved onto the border of their side; a top port at
          // (50, 12) becomes (50, nodey1).
          for (int i = 0; i < buckets.length; i++) {
            for (IEdgeCursor ec = buckets[i][1].edges(); ec.ok(); ec.next()) {
              Edge edge = ec.edge();
              YList path = inputGraph.getPathList(edge);
              YPoint p = (YPoint)path.pop();
              if (i == 0)
                path.push(new YPoint(p.x, nodey1));
              if (i == 1)
                path.push(new YPoint(nodex1, p.y));
              if (i == 2)
                path.push(new YPoint(p.x, nodey2));
              if (i == 3)
                path.push(new YPoint(nodex2, p.y));
              setEdgePath(edge, path);
            }
          }
          // Up-going edges that start left of the node are moved to the left side. They are spread
          // evenly over the strip between the top border and the topmost left port, or the full
          // height if there is none. With a height of 100, no left ports and two edges, tincr is
          // 50, so the ports go at y 75 and then y 25. Each new route runs horizontally from the
          // left border to the old x, then on up.
          EdgeList nsideEdges = buckets[0][0];
          if (!nsideEdges.isEmpty()) {
            EdgeList ntmpEdges = buckets[1][1];
            double tdist = nodey2 - nodey1;
            if (!ntmpEdges.isEmpty()) {
              tdist = inputGraph.getSourcePointAbs(ntmpEdges.lastEdge()).y - nodey1;
            }
            double tincr = tdist / nsideEdges.size();
            double p0 = nodey1 + tdist - 0.5D * tincr;
            while (!nsideEdges.isEmpty()) {
              Edge edge = nsideEdges.popEdge();
              YList path = inputGraph.getPathList(edge);
              YPoint p0y = (YPoint)path.pop();
              path.push(new YPoint(p0y.x, p0));
              path.push(new YPoint(nodex1, p0));
              setEdgePath(edge, path);
              // Adding the moved edges to the side's list lets later passes that read that list's
              // first or last port see them.
              ntmpEdges.addLast(edge);
              p0 -= tincr;
            }
          }
          // Up-going edges to the right of the node are moved to the right side, above its topmost
          // port, taking the edges with the largest x first.
          nsideEdges = buckets[0][2];
          if (!nsideEdges.isEmpty()) {
            EdgeList ntmpEdges = buckets[3][1];
            double tdist = nodey2 - nodey1;
            if (!ntmpEdges.isEmpty()) {
              tdist = inputGraph.getSourcePointAbs(ntmpEdges.firstEdge()).y - nodey1;
            }
            double tincr = tdist / nsideEdges.size();
            double p0 = nodey1 + tdist - 0.5D * tincr;
            while (!nsideEdges.isEmpty()) {
              Edge edge = (Edge)nsideEdges.popLast();
              YList path = inputGraph.getPathList(edge);
              YPoint p0y = (YPoint)path.pop();
              path.push(new YPoint(p0y.x, p0));
              path.push(new YPoint(nodex2, p0));
              setEdgePath(edge, path);
              ntmpEdges.addFirst(edge);
              p0 -= tincr;
            }
          }
          // Left-going edges above the node are moved to the top side, left of its leftmost port,
          // and leave the node vertically before turning left.
          nsideEdges = buckets[1][0];
          if (!nsideEdges.isEmpty()) {
            EdgeList ntmpEdges = buckets[0][1];
            double tdist = nodex2 - nodex1;
            if (!ntmpEdges.isEmpty()) {
              tdist = inputGraph.getSourcePointAbs(ntmpEdges.firstEdge()).x - nodex1;
            }
            double tincr = tdist / nsideEdges.size();
            double p0 = nodex1 + tdist - 0.5D * tincr;
            while (!nsideEdges.isEmpty()) {
              Edge edge = (Edge)nsideEdges.popLast();
              YList path = inputGraph.getPathList(edge);
              YPoint p0y = (YPoint)path.pop();
              path.push(new YPoint(p0, p0y.y));
              path.push(new YPoint(p0, nodey1));
              setEdgePath(edge, path);
              ntmpEdges.addFirst(edge);
              p0 -= tincr;
            }
          }
          // Left-going edges below the node are moved to the bottom side, left of the leftmost
          // bottom port.
          nsideEdges = buckets[1][2];
          if (!nsideEdges.isEmpty()) {
            EdgeList ntmpEdges = buckets[2][1];
            double tdist = nodex2 - nodex1;
            if (!ntmpEdges.isEmpty()) {
              tdist = inputGraph.getSourcePointAbs(ntmpEdges.lastEdge()).x - nodex1;
            }
            double tincr = tdist / nsideEdges.size();
            double p0 = nodex1 + tdist - 0.5D * tincr;
            while (!nsideEdges.isEmpty()) {
              Edge edge = (Edge)nsideEdges.pop();
              YList path = inputGraph.getPathList(edge);
              YPoint p0y = (YPoint)path.pop();
              path.push(new YPoint(p0, p0y.y));
              path.push(new YPoint(p0, nodey2));
              setEdgePath(edge, path);
              ntmpEdges.addLast(edge);
              p0 -= tincr;
            }
          }
          // Right-going edges above the node are moved to the top side, right of its rightmost
          // port. Here the slots are counted from the right border and p0 rises.
          nsideEdges = buckets[3][0];
          if (!nsideEdges.isEmpty()) {
            EdgeList ntmpEdges = buckets[0][1];
            double tdist = nodex2 - nodex1;
            if (!ntmpEdges.isEmpty()) {
              tdist = nodex2 - inputGraph.getSourcePointAbs(ntmpEdges.lastEdge()).x;
            }
            double tincr = tdist / nsideEdges.size();
            double p0 = nodex2 - tdist + 0.5D * tincr;
            while (!nsideEdges.isEmpty()) {
              Edge edge = (Edge)nsideEdges.pop();
              YList path = inputGraph.getPathList(edge);
              YPoint p0y = (YPoint)path.pop();
              path.push(new YPoint(p0, p0y.y));
              path.push(new YPoint(p0, nodey1));
              setEdgePath(edge, path);
              ntmpEdges.addLast(edge);
              p0 += tincr;
            }
          }
          // Right-going edges below the node are moved to the bottom side, right of its rightmost
          // port.
          nsideEdges = buckets[3][2];
          if (!nsideEdges.isEmpty()) {
            EdgeList ntmpEdges = buckets[2][1];
            double tdist = nodex2 - nodex1;
            if (!ntmpEdges.isEmpty()) {
              tdist = nodex2 - inputGraph.getSourcePointAbs(ntmpEdges.firstEdge()).x;
            }
            double tincr = tdist / nsideEdges.size();
            double p0 = nodex2 - tdist + 0.5D * tincr;
            while (!nsideEdges.isEmpty()) {
              Edge edge = (Edge)nsideEdges.popLast();
              YList path = inputGraph.getPathList(edge);
              YPoint p0y = (YPoint)path.pop();
              path.push(new YPoint(p0, p0y.y));
              path.push(new YPoint(p0, nodey2));
              setEdgePath(edge, path);
              ntmpEdges.addLast(edge);
              p0 += tincr;
            }
          }
          // Down-going edges left of the node are moved to the left side, below its bottommost
          // port, and leave horizontally from the left border.
          nsideEdges = buckets[2][0];
          if (!nsideEdges.isEmpty()) {
            EdgeList ntmpEdges = buckets[1][1];
            double tdist = nodey2 - nodey1;
            if (!ntmpEdges.isEmpty()) {
              tdist = nodey2 - inputGraph.getSourcePointAbs(ntmpEdges.firstEdge()).y;
            }
            double tincr = tdist / nsideEdges.size();
            double p0 = nodey2 - tdist + 0.5D * tincr;
            while (!nsideEdges.isEmpty()) {
              Edge edge = (Edge)nsideEdges.popLast();
              YList path = inputGraph.getPathList(edge);
              YPoint p0y = (YPoint)path.pop();
              path.push(new YPoint(p0y.x, p0));
              path.push(new YPoint(nodex1, p0));
              setEdgePath(edge, path);
              ntmpEdges.addLast(edge);
              p0 += tincr;
            }
          }
          // Down-going edges right of the node are moved to the right side, below its bottommost
          // port.
          nsideEdges = buckets[2][2];
          if (!nsideEdges.isEmpty()) {
            EdgeList ntmpEdges = buckets[3][1];
            double tdist = nodey2 - nodey1;
            if (!ntmpEdges.isEmpty()) {
              tdist = nodey2 - inputGraph.getSourcePointAbs(ntmpEdges.lastEdge()).y;
            }
            double tincr = tdist / nsideEdges.size();
            double p0 = nodey2 - tdist + 0.5D * tincr;
            while (!nsideEdges.isEmpty()) {
              Edge edge = (Edge)nsideEdges.pop();
              YList path = inputGraph.getPathList(edge);
              YPoint p0y = (YPoint)path.pop();
              path.push(new YPoint(p0y.x, p0));
              path.push(new YPoint(nodex2, p0));
              setEdgePath(edge, path);
              ntmpEdges.addLast(edge);
              p0 += tincr;
            }
          }
        }
      }
    }

    // Both temporary node maps are disposed of here, and nodeSizeMap is cleared so that a second
    // call does not dispose of it again.
    inputGraph.disposeNodeMap(nodeBoundsInInputMap);
    if (this.nodeSizeMap != null) {
      this.resultPlanarInfo.getGraph().disposeNodeMap(nodeSizeMap);
      this.nodeSizeMap = null;
    }
  }

  /**
   * With no border coordinates at all, the midpoint of the range is returned; otherwise it returns
   * the median of both lists together.
   */
  private int medianCoordinate(YList upper, YList lower, int minX, int maxX) {
    YList coords = new YList();
    coords.addAll(upper);
    coords.addAll(lower);
    if (coords.size() == 0) {
      return (minX + maxX) / 2;
    }
    coords.sort();
    return medianValue(coords);
  }

  /**
   * Centers a node of the given extent on the median border coordinate, clamped so that the node
   * stays within [minY, maxY]. For example, minY 0, maxY 100, height 40 and coordinates {10, 90,
   * 95} give a median of 90; 90 + 20 exceeds 100, so the result is 80.
   */
  private int placeNodeCoordinate(YList lefter, YList righter, int minY, int maxY, int height) {
    // If the node is at least as long as the range, it is aligned to the low end and may reach
    // past maxY.
    if (height >= maxY - minY) {
      return minY + height / 2;
    }
    int nodey = medianCoordinate(lefter, righter, minY, maxY);
    if (nodey - height / 2 < minY)
      nodey = minY + height / 2;
    if (nodey + height / 2 > maxY) {
      nodey = maxY - height / 2;
    }
    return nodey;
  }

  /**
   * Returns the element at index size / 2 after sorting, which is the upper median for an even
   * count: [3, 7, 9, 12] gives 9. The list must not be empty.
   */
  private int medianValue(YList list) {
    list.sort(new OrthogonalNodeSplitter.IntegerValueComparator());
    ICursor ic = list.cursor();
    for (int i = 0; i < list.size() / 2; i++)
      ic.next();
    return ((Integer)ic.current()).intValue();
  }

  // Sets the path of the edge and the reversed path of its reverse edge.
  void setEdgePath(Edge origEdge, YList path){
    this.inputGraph.setPath(origEdge, path);
    Edge revEdge = this.inputPlanarInfo.getReverse(origEdge);
    // The caller's list object is reversed in place after the first assignment, so the caller
    // holds the reversed order afterwards.
    path.reverse();
    this.inputGraph.setPath(revEdge, path);
  }
  
  
  /**
   * Elements must be Integer values, or the casts fail.
   */
  static class IntegerValueComparator implements Comparator<Object> {
    @Override
    public int compare(Object o1, Object o2) {
      int i1 = ((Integer)o1).intValue();
      int i2 = ((Integer)o2).intValue();
      return Comparators.compare(i1, i2);
    }
  }


  /**
   * Lets one data provider key answer for both faces and nodes, by the runtime type of the element
   * it is asked about.
   */
  static class FaceNodeDataProvider extends DataProviderAdapter {
    FaceMap faceValues;
    INodeMap nodeValues;

    FaceNodeDataProvider(FaceMap faceValues, INodeMap nodeValues) {
      this.faceValues = faceValues;
      this.nodeValues = nodeValues;
    }

    @Override
    public Object get(Object owner) {
      if ((owner instanceof Face)) {
        return this.faceValues.get(owner);
      }
      if ((owner instanceof Node)) {
        return this.nodeValues.get(owner);
      }
      // Any element that is neither a Face nor a Node causes an exception.
      throw new IllegalStateException("Illegal Type " + owner);
    }
  }


  /**
   * Orders edges by their absolute source ports on the input graph, along the axis and direction
   * selected by sortAxis for the side being sorted.
   */
  class EdgeDirectionComparator implements Comparator<Object> {

    int sortAxis;
    /**
     * Set before sorting, but compare reads the ports through the outer inputGraph.
     */
    Graph graph;

    EdgeDirectionComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
      Edge e1 = (Edge)o1;
      YPoint p1 = inputGraph.getSourcePointAbs(e1);
      Edge e2 = (Edge)o2;
      YPoint p2 = inputGraph.getSourcePointAbs(e2);
      // Case 0 uses rising x, case 1 falling y, case 2 falling x and case 3 rising y; any other
      // axis treats all edges as equal.
      switch (this.sortAxis) {
      case 1:
        return Comparators.compare(p2.y, p1.y);
      case 2:
        return Comparators.compare(p2.x, p1.x);
      case 0:
        return Comparators.compare(p1.x, p2.x);
      case 3:
        return Comparators.compare(p1.y, p2.y);
      }
      return 0;
    }
  }
}
