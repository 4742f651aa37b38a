/*
 * Routes the edges of a planar graph by building a separate routing graph and writing its results
 * back to the original graph. buildFaces gives each node with at most degreeLimit out-edges one
 * routing node. A node with more out-edges gets one routing node per out-edge, joined in a ring
 * whose face then stands for that node. Each original edge gets one routing edge between these
 * nodes. route reads the routing graph's centers and paths, moves the original nodes into the box
 * of their routing points and, in mode 2 or 3, writes edge points back. setup must run before
 * buildFaces, and buildFaces before route, because route reads the maps that buildFaces fills.
 */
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

class FaceRouter implements PlanarStage {
  /**
   * Key on the routing graph. After buildFaces it answers an int pair {width, height} for a face
   * that stands for a high-degree node, and a YDimension for a routing node whose original node
   * has a positive size.
   */
  public static final NodeDpKey<Object> nodeSizeKey = new NodeDpKey<>(FaceRouter.class, "NodeSizeDpKey");
  /**
   * With this mode, route adds the routing edge's point list as bends, plus extra end points at
   * high-degree nodes.
   */
  public static final short MODE_SIMPLE = 2;
  /**
   * With this mode, route copies whole routing paths and then spreads the ports around high-degree
   * nodes.
   */
  public static final short MODE_PATHS = 3;
  private LayoutGraph graph;
  private SimplePlanarInformation planarInfo;
  private LayoutGraph routingGraph;
  private PlanarInformation planarResult;
  private short mode;
  private int index;
  /**
   * The value type depends on the original node. It is a Node for low-degree nodes. For
   * high-degree nodes it is first an Edge of the ring and then, once faces exist, the Face of that
   * ring, so every cast must use the same degreeLimit test as buildFaces.
   */
  private INodeMap nodeToRouteNode;
  private IEdgeMap edgeToRouteEdge;
  /**
   * Routing node at the source end of each original edge.
   */
  private IEdgeMap sourceNodeMap;
  /**
   * Routing node at the target end of each edge, taken from sourceNodeMap of its reverse edge.
   */
  private IEdgeMap targetNodeMap;
  /**
   * Nodes whose out-degree is above this value are represented by a ring and a face instead of a
   * single routing node.
   */
  private int degreeLimit;
  /**
   * Index into edgeGroups and EdgePointComparator. Group 0 holds first segments that are vertical
   * toward smaller y, 1 horizontal toward smaller x, 2 vertical toward larger y, and 3 horizontal
   * toward larger x.
   */
  private static final int DIR_LEFT = 0;
  private static final int DIR_UP = 1;
  private static final int DIR_RIGHT = 2;
  private static final int DIR_DOWN = 3;
  /**
   * Node map of the routing graph holding YDimension sizes; route disposes of it at its end.
   */
  private INodeMap faceSizeMap;

  public FaceRouter() {
    this.degreeLimit = 4;
  }

  /**
   * The cast fails with a ClassCastException unless the planar information's graph is a
   * LayoutGraph.
   */
  @Override
  public void setup(PlanarInformation info) {
    this.graph = ((LayoutGraph)info.getGraph());
    this.planarInfo = info;
  }

  /**
   * route writes node centers and edge points only for 2 and 3; with the default 0 it leaves the
   * original graph untouched.
   */
  public void setMode(short mode) {
    this.mode = mode;
  }

  @Override
  public void setIndex(int index) {
    this.index = index;
  }

  @Override
  public PlanarInformation getPlanarInformation() {
    return this.planarResult;
  }

  /**
   * Builds the routing graph, copies edge orientation and reverse pairing onto it, computes its
   * faces and flags those standing for high-degree nodes.
   */
  @Override
  public void buildFaces() {
    // Read once here; when it is set, every loop below stops after its first step.
    boolean earlyExit = SimplePlanarInformation.SimpleEdgeInfo.earlyExit;
    // An edge of the original outer face; after the faces are computed, its routing edge selects
    // the routing graph's outer face.
    Edge edge = this.planarInfo.getOuterFace().edges().edge();

    this.routingGraph = new DefaultLayoutGraph();

    this.planarResult = new PlanarInformation(this.routingGraph);

    // Index maps sized to the node and edge counts at this moment.
    this.nodeToRouteNode = Maps.createIndexNodeMap(new Object[this.graph.nodeCount()]);
    this.edgeToRouteEdge = Maps.createIndexEdgeMap(new Object[this.graph.edgeCount()]);

    // nodes with more out-edges than degreeLimit get no routing node; they are represented by a face later
    INodeCursor iNodeCursor = this.graph.getNodeCursor();
    while (iNodeCursor.ok()) {
      Node node = iNodeCursor.node();
      if (node.outDegree() <= this.degreeLimit) {
        Node node2 = this.routingGraph.createNode();

        this.nodeToRouteNode.set(node, node2);
      }

      iNodeCursor.next();
    }

    this.sourceNodeMap = Maps.createIndexEdgeMap(new Object[this.graph.edgeCount()]);
    this.targetNodeMap = Maps.createIndexEdgeMap(new Object[this.graph.edgeCount()]);

    // Must run after the routing nodes above exist, because splitNodeFor reads nodeToRouteNode for
    // low-degree sources.
    assignEdgeMaps(this.sourceNodeMap, this.targetNodeMap);

    INodeCursor nc = this.graph.getNodeCursor();
    while (nc.ok()) {
      Node v = nc.node();

      // A node without out-edges gets neither a ring nor routing edges.
      if (v.outDegree() != 0)
      {
        IEdgeCursor ec = v.getOutEdgeCursor();
        Edge first = ec.edge();
        // g is the routing node of the previous out-edge in cyclic order. For a low-degree node
        // every out-edge shares one routing node, so connectNodes gets equal nodes, returns null
        // and builds no ring.
        Node g = (Node)this.sourceNodeMap.get(first);

        // Starts at the second out-edge and breaks after handling the first again, so each
        // out-edge is visited once. Example: a node with out-edges e1..e5 and routing nodes s1..s5
        // is visited as e2, e3, e4, e5, e1, connecting s1-s2, s2-s3, s3-s4, s4-s5 and finally
        // s5-s1, which closes the ring.
        for (ec.cyclicNext(); ec.ok(); ec.cyclicNext()) {
          Edge e = ec.edge();
          Node hSource = (Node)this.sourceNodeMap.get(e);
          Node hTarget = (Node)this.targetNodeMap.get(e);

          Edge correspondent = connectNodes(g, hSource);

          // Overwritten on each step, so the last edge returned remains: in the example above, s1
          // to s5. That edge later locates the ring's face.
          if (v.outDegree() > this.degreeLimit)
            this.nodeToRouteNode.set(v, correspondent);
          g = (Node)this.sourceNodeMap.get(e);

          // Created after connectNodes, so the ring edges already sit in hSource's out-edge order.
          Edge routingEdge = this.routingGraph.createEdge(hSource, hTarget);
          this.edgeToRouteEdge.set(e, routingEdge);

          if (e == first) {
            break;
          }
        }

      }

      nc.next();

      if (earlyExit) {
        break;
      }
    }

    // Copies orientation and reverse pairs onto the routing edges. Every original edge has a
    // routing edge because every edge is an out-edge of its source.
    IEdgeCursor ec = this.graph.getEdgeCursor();
    while (ec.ok()) {
      Edge e = ec.edge();

      if (this.planarInfo.isReversed(e))
        this.planarResult.markAsReversed((Edge)this.edgeToRouteEdge.get(e));
      else {
        this.planarResult.markAsForward((Edge)this.edgeToRouteEdge.get(e));
      }

      Edge reverse = this.planarInfo.getReverse(e);
      this.planarResult.setReverse((Edge)this.edgeToRouteEdge.get(e), (Edge)this.edgeToRouteEdge.get(reverse));

      ec.next();

      if (earlyExit) {
        break;
      }
    }

    // Flags faces that stand for high-degree nodes. It is registered on the routing graph so that
    // code holding that graph can read the flags.
    FaceDataMap fm = this.planarResult.createFaceMap();
    this.routingGraph.addDataProvider(FaceDataKeys.NODE_FACE_DP_KEY, fm);

    FaceDataMap psm = this.planarResult.createFaceMap();
    this.routingGraph.addDataProvider(nodeSizeKey, psm);

    this.faceSizeMap = this.planarResult.getGraph().createNodeMap();

    // The composite lets a single key answer for faces from psm and for routing nodes from
    // faceSizeMap.
    this.routingGraph.addDataProvider(nodeSizeKey, new CompositeDataProvider(psm, this.faceSizeMap));
    try
    {
      // The faces come from the rotation order built by connectNodes and the routing edges.
      this.planarResult.calculateFaces();
      Edge startId = (Edge)this.edgeToRouteEdge.get(edge);
      Face startFace = this.planarResult.faceOf(startId);

      this.planarResult.setOuterFace(startFace);

      // All flags are cleared first, so only the node faces set below end up true.
      FaceCursor fc = this.planarResult.faces();
      while (fc.ok()) {
        fm.setBool(fc.face(), false);
        fc.next();
        if (earlyExit) {
          break;
        }
      }

      INodeCursor nc2 = this.graph.getNodeCursor();
      while (nc2.ok()) {
        Node v = nc2.node();
        if (v.outDegree() <= this.degreeLimit)
        {
          YDimension size = this.graph.getSize(v);
          // Only nodes with a positive width or height get a size entry; zero-size nodes are left
          // unset.
          if ((size.width > 0.0D) || (size.height > 0.0D))
          {
            Node node = (Node)this.nodeToRouteNode.get(v);

            this.faceSizeMap.set(node, this.graph.getSize(v));
          }
        }
        else
        {
          // the face around the routing nodes of a high-degree node stands for that node
          Edge hedge = (Edge)this.nodeToRouteNode.get(v);
          Face f = this.planarResult.faceOf(hedge);
          this.nodeToRouteNode.set(v, f);

          fm.setBool(f, true);

          double width = this.graph.getWidth(v);
          double height = this.graph.getHeight(v);
          // Sizes are truncated to int: a node of 30.7 by 20.2 is stored as {30, 20}.
          psm.set(f, new int[] { (int)width, (int)height });
        }

        nc2.next();

        if (earlyExit)
        {
          break;
        }
      }

    }
    catch (RuntimeException e)
    {
      // A failure while computing faces is printed and not rethrown, and the orientation pass
      // below still runs.
      System.err.println("Internal Error in Face calculation !");

      e.printStackTrace(System.err);
    }

    // On each node face, every edge is marked forward and its reverse is marked reversed, so each
    // ring has a single orientation.
    ICursor fc2 = this.planarResult.faces();
    while (fc2.ok()) {
      Face face = (Face)fc2.current();

      if (fm.getBool(face)) {
        IEdgeCursor hc = face.edges();
        while (hc.ok()) {
          Edge e = hc.edge();
          this.planarResult.markAsReversed(this.planarResult.getReverse(e));

          this.planarResult.markAsForward(e);

          hc.next();

          if (earlyExit)
          {
            break;
          }
        }
      }
      fc2.next();

      if (earlyExit) {
        break;
      }
    }
  }

  /**
   * Creates a pair of opposite routing edges between two distinct nodes, registers them as
   * reverses of each other, and returns the one from v1 to v0. For equal nodes it returns null and
   * creates nothing. In buildFaces the branch below that finds existing out-edges is reached by
   * the call that closes a ring, since v1 there already has its edge to the second ring node.
   */
  private Edge connectNodes(Node v0, Node v1)
  {
    if (v0.equals(v1))
      return null;

    Edge correspondent0 = this.routingGraph.createEdge(v0, v1);

    IEdgeCursor iec = v1.getOutEdgeCursor();

    Edge correspondent1;
    if (!iec.ok()) {
      correspondent1 = this.routingGraph.createEdge(v1, v0);
    } else {
      // The edge back to v0 is inserted before the out-edge that cyclically follows the first one
      // of v1, which keeps the cyclic order of the ring around v1.
      iec.cyclicNext();

      Edge rotationEdge = iec.edge();
      correspondent1 = this.routingGraph.createEdge(v1, rotationEdge, v0, null, GraphElementInsertion.BEFORE, GraphElementInsertion.fromOrdinal(0));
    }

    this.planarResult.setReverse(correspondent0, correspondent1);

    return correspondent1;
  }

  /**
   * First pass sets the source end of each edge. The second pass needs every source entry, so it
   * runs after the first. It writes each reverse pair from both sides, with the same values each
   * time.
   */
  private void assignEdgeMaps(IEdgeMap sourceNodeMap, IEdgeMap targetNodeMap)
  {
    boolean earlyExit = SimplePlanarInformation.SimpleEdgeInfo.earlyExit;
    INodeCursor nc = this.graph.getNodeCursor();
    while (nc.ok()) {
      Node v = nc.node();
      IEdgeCursor ec = v.getOutEdgeCursor();
      while (ec.ok()) {
        Edge e = ec.edge();
        Node target = splitNodeFor(e);
        sourceNodeMap.set(e, target);

        ec.next();

        if (earlyExit) {
          break;
        }
      }
      nc.next();

      if (earlyExit) {
        break;
      }
    }

    IEdgeCursor ec = this.graph.getEdgeCursor();
    while (ec.ok()) {
      Edge e = ec.edge();
      Edge opp = this.planarInfo.getReverse(e);

      targetNodeMap.set(e, sourceNodeMap.get(opp));
      targetNodeMap.set(opp, sourceNodeMap.get(e));

      ec.next();

      if (earlyExit)
        break;
    }
  }

  /**
   * Returns the shared routing node of a low-degree source. Otherwise it creates a fresh node on
   * each call, so a source with six out-edges gets six routing nodes.
   */
  private Node splitNodeFor(Edge e)
  {
    if (e.source().outDegree() <= this.degreeLimit) {
      Node hn = (Node)this.nodeToRouteNode.get(e.source());

      if (!SimplePlanarInformation.SimpleEdgeInfo.earlyExit)
        return hn;
    }
    return this.routingGraph.createNode();
  }

  /**
   * Expects buildFaces to have run; it reads the centers present in the routing graph at call
   * time.
   */
  @Override
  public void route()
  {
    boolean earlyExit = SimplePlanarInformation.SimpleEdgeInfo.earlyExit;
    INodeCursor nc = this.routingGraph.getNodeCursor();
    while (nc.ok()) {
      YPoint center = this.routingGraph.getCenter(nc.node());

      // The center is read before resizing and set again afterwards, so every routing node becomes
      // 10 by 10 around its old center.
      this.routingGraph.setSize(nc.node(), 10.0D, 10.0D);
      this.routingGraph.setCenter(nc.node(), center);

      nc.next();

      if (earlyExit) {
        break;
      }
    }

    // Per original node, the routing points whose bounding box decides where that node goes.
    INodeMap nodePointLists = this.graph.createNodeMap();

    INodeCursor nc2 = this.graph.getNodeCursor();
    while (nc2.ok()) {
      Node hintNode = nc2.node();
      YList pathList = new YList();

      // A high-degree node collects the source centers of all edges on its face; other nodes
      // collect one center.
      if (hintNode.outDegree() > this.degreeLimit) {
        Face left = (Face)this.nodeToRouteNode.get(hintNode);
        IEdgeCursor ec = left.edges();
        while (ec.ok()) {
          Edge e = ec.edge();
          pathList.add(this.routingGraph.getCenter(e.source()));

          ec.next();

          if (earlyExit) {
            break;
          }
        }
      } else {
        Node node = (Node)this.nodeToRouteNode.get(hintNode);
        pathList.add(this.routingGraph.getCenter(node));
      }

      nodePointLists.set(hintNode, pathList);
      nc2.next();

      if (earlyExit) {
        break;
      }
    }

    INodeCursor nc3 = this.graph.getNodeCursor();
    while (nc3.ok()) {
      Node v = nc3.node();

      // The bounds start at the int extremes and store truncated coordinates, so the box is in
      // whole units.
      int minX = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      int minY = Integer.MAX_VALUE;
      int maxY = Integer.MIN_VALUE;

      YList controls = (YList)nodePointLists.get(v);

      for (ICursor cc = controls.cursor(); cc.ok(); cc.next()) {
        YPoint p = (YPoint)cc.current();
        if (p.getX() < minX) {
          minX = (int)p.getX();
        }
        if (p.getY() < minY) {
          minY = (int)p.getY();
        }
        if (p.getX() > maxX) {
          maxX = (int)p.getX();
        }
        if (p.getY() > maxY) {
          maxY = (int)p.getY();
        }
        if (earlyExit) {
          break;
        }
      }

      if ((this.mode == 3) || (this.mode == 2))
      {
        this.graph.getWidth(v);
        this.graph.getHeight(v);
        YDimension size = this.graph.getSize(v);

        YList northXSet = new YList();
        YList southXSet = new YList();
        YList westYSet = new YList();
        YList eastYSet = new YList();

        if (v.outDegree() <= this.degreeLimit) {
          // A low-degree node has a single point, so its center becomes that point truncated:
          // (12.6, 40.2) gives (12, 40).
          this.graph.setCenter(v, (minX + maxX) / 2, (minY + maxY) / 2);
        }
        else {
          // collect the routing points lying on the borders of the bounding box
          Face face = (Face)this.nodeToRouteNode.get(v);
          IEdgeCursor hc2 = face.edges();
          while (hc2.ok()) {
            Edge e = hc2.edge();
            YPoint center = this.routingGraph.getCenter(e.source());
            if ((center.getX() >= minX) && (center.getX() <= maxX)) {
              if (center.getY() == minY) {
                northXSet.add((int)center.getX());
              }
              if (center.getY() == maxY) {
                southXSet.add((int)center.getX());
              }
            }
            if ((center.getY() >= minY) && (center.getY() <= maxY))
            {
              if (center.getX() == minX) {
                westYSet.add((int)center.getY());
              }
              if (center.getX() == maxX) {
                eastYSet.add((int)center.getY());
              }

            }

            hc2.next();

            if (earlyExit) {
              break;
            }
          }
          // Each axis is placed separately so that the node's extent stays inside the box where it
          // fits.
          int newX = clampCoordinate(northXSet, southXSet, minX, maxX, (int)size.width);
          int newY = clampCoordinate(westYSet, eastYSet, minY, maxY, (int)size.height);

          this.graph.setCenter(v, newX, newY);
        }
      }

      nc3.next();

      if (earlyExit) {
        break;
      }
    }
    // Runs in every mode, before any edge points are read below.
    this.planarResult.finish();

    if (this.mode == 2) {
      Rectangle2D r = new Rectangle2D();

      IEdgeCursor ec = this.graph.getEdgeCursor();
      while (ec.ok()) {
        Edge e = ec.edge();

        Node n = e.source();
        YList edgePath = this.routingGraph.getPointList((Edge)this.edgeToRouteEdge.get(e));

        if (n.outDegree() > this.degreeLimit)
        {
          // Center of the ring node where this edge leaves the high-degree node.
          YPoint pSource = this.routingGraph.getCenter((Node)this.sourceNodeMap.get(e));

          // Node bounds grown by one unit on each side so that points on the border count as
          // inside. A node at (10, 10) of size 20 by 20 gives a frame from 9 to 31.
          r.setFrame(this.graph.getX(n) - 1.0D, this.graph.getY(n) - 1.0D, this.graph.getWidth(n) + 2.0D, this.graph.getHeight(n) + 2.0D);

          // Outside the node, the point becomes an extra first bend, unless it shares an x or y
          // with the current source port, in which case the segment between them is already
          // axis-parallel. Inside, it becomes the new source port.
          if (!r.contains(pSource.x, pSource.y)) {
            YPoint original = this.graph.getSourcePointAbs(e);
            if ((original.getX() != pSource.getX()) && (original.getY() != pSource.getY())) {
              edgePath.addFirst(pSource);
            }
          } else {
            this.graph.setSourcePointAbs(e, pSource);
          }

        }

        n = e.target();

        // Same rule for the target end, appending the bend last.
        if (n.outDegree() > this.degreeLimit)
        {
          YPoint pTarget = this.routingGraph.getCenter((Node)this.targetNodeMap.get(e));

          r.setFrame(this.graph.getX(n) - 1.0D, this.graph.getY(n) - 1.0D, this.graph.getWidth(n) + 2.0D, this.graph.getHeight(n) + 2.0D);

          if (!r.contains(pTarget.x, pTarget.y)) {
            YPoint original = this.graph.getTargetPointAbs(e);
            if ((original.getX() != pTarget.getX()) && (original.getY() != pTarget.getY())) {
              edgePath.addLast(pTarget);
            }
          } else {
            this.graph.setTargetPointAbs(e, pTarget);
          }

        }

        this.graph.setPoints(e, edgePath);
        ec.next();

        if (earlyExit) {
          break;
        }
      }
    }
    else if (this.mode == 3) {
      new Rectangle2D();

      // Only forward edges are read here; setEdgePath also writes the reverse edge's path.
      IEdgeCursor ec = this.graph.getEdgeCursor();
      while (ec.ok()) {
        Edge e = ec.edge();

        YList path = this.routingGraph.getPathList((Edge)this.edgeToRouteEdge.get(e));

        if (!this.planarInfo.isReversed(e))
        {
          setEdgePath(e, path);
        }

        ec.next();

        if (earlyExit) {
          break;
        }
      }

      EdgePointComparator eepc = new EdgePointComparator(this);

      eepc.graph = this.graph;

      INodeCursor nc4 = this.graph.getNodeCursor();
      while (nc4.ok()) {
        Node v = nc4.node();

        // upperBound and rightBound are the node's min and max x; lowerBound and leftBound are its
        // min and max y.
        double upperBound = this.graph.getX(v);
        double lowerBound = this.graph.getY(v);
        double rightBound = upperBound + this.graph.getWidth(v);
        double leftBound = lowerBound + this.graph.getHeight(v);

        if (v.outDegree() > this.degreeLimit) {
          Edge e;
          YPoint source;
          // grouped by the side the edge leaves the node and by whether it starts before, within or after the node's extent
          EdgeList[][] edgeGroups = { new EdgeList[3], new EdgeList[3], new EdgeList[3], new EdgeList[3] };
          for (int i = 0; i < edgeGroups.length; i++) {
            for (int j = 0; j < edgeGroups[i].length; j++) {
              edgeGroups[i][j] = new EdgeList();
            }
          }

          IEdgeCursor ec2 = v.getOutEdgeCursor();
          while (ec2.ok()) {
            e = ec2.edge();
            YList edgePath = this.graph.getPathList(e);

            // The first two points give the first segment, which decides the group; popping them
            // only affects this copy of the path.
            YPoint sourcePort = (YPoint)edgePath.pop();
            YPoint targetPort = (YPoint)edgePath.pop();

            // A first segment counts as vertical when its x values differ by less than 0.1. The
            // side index is 0 when the port lies before the node's extent, 2 when it lies after
            // it, and 1 when it lies within it.
            if (Math.abs(sourcePort.x - targetPort.x) < 0.1D) {
              int horizontalSide;
              if (sourcePort.x < upperBound) {
                horizontalSide = 0;
              }
              else if (sourcePort.x > rightBound) {
                horizontalSide = 2;
              }
              else {
                horizontalSide = 1;
              }

              if (sourcePort.y > targetPort.y)
              {
                edgeGroups[0][horizontalSide].add(e);
              }
              else {
                edgeGroups[2][horizontalSide].add(e);
              }
            }
            else {
              int verticalSide;
              if (sourcePort.y < lowerBound) {
                verticalSide = 0;
              }
              else if (sourcePort.y > leftBound) {
                verticalSide = 2;
              }
              else {
                verticalSide = 1;
              }

              if (sourcePort.x > targetPort.x)
              {
                edgeGroups[1][verticalSide].add(e);
              }
              else {
                edgeGroups[3][verticalSide].add(e);
              }
            }

            ec2.next();

            if (earlyExit) {
              break;
            }
          }

          // The comparator is shared, so its direction is set before each sort.
          for (int direction = 0; direction < edgeGroups.length; direction++) {
            for (int j = 0; j < edgeGroups[direction].length; j++) {
              eepc.direction = direction;
              edgeGroups[direction][j].sort(eepc);
            }
          }

          // edges leaving within the node's extent start straight at the node border
          for (int direction = 0; direction < edgeGroups.length; direction++) {
            // The source point is replaced by its projection onto the border in the group's
            // direction. Example: group 0, source (35, 50) and node top y 20 give a new source
            // (35, 20).
            IEdgeCursor hc3 = edgeGroups[direction][1].edges();
            while (hc3.ok())
            {
              e = hc3.edge();
              YList edgePath = this.graph.getPathList(e);

              YPoint targetPort = (YPoint)edgePath.pop();

              if (direction == DIR_LEFT) {
                edgePath.push(new YPoint(targetPort.x, lowerBound));
              }
              else if (direction == DIR_UP) {
                edgePath.push(new YPoint(upperBound, targetPort.y));
              }
              else if (direction == DIR_RIGHT) {
                edgePath.push(new YPoint(targetPort.x, leftBound));
              }
              else if (direction == DIR_DOWN) {
                edgePath.push(new YPoint(rightBound, targetPort.y));
              }
              setEdgePath(e, edgePath);

              hc3.next();

              if (earlyExit) {
                break;
              }
            }
          }

          // edges leaving outside the node's extent are spread over the free part of the adjacent side
          EdgeList leftSide = edgeGroups[0][0];
          if (!leftSide.isEmpty()) {
            EdgeList topList = edgeGroups[1][1];
            double length = leftBound - lowerBound;

            if (!topList.isEmpty()) {
              e = topList.lastEdge();
              source = this.graph.getSourcePointAbs(e);

              length = source.getY() - lowerBound;
            }

            // The free span is split evenly, starting half a step inside its far end. Example:
            // node height 60 and no edges in group [1][1] give length 60; three edges give dist 20
            // and positions 50, 30, 10 from the top. If the last edge in [1][1] starts at y 24,
            // length is 24, and two edges get 18 and 6.
            double dist = length / leftSide.size();
            double position = lowerBound + length - dist * 0.5D;

            while (!leftSide.isEmpty())
            {
              e = leftSide.popEdge();
              YList edgePath = this.graph.getPathList(e);

              YPoint targetPort = (YPoint)edgePath.pop();
              // push adds at the front, so the second push becomes the new source on the node's
              // side and the first is the bend that joins the old vertical run.
              edgePath.push(new YPoint(targetPort.x, position));
              edgePath.push(new YPoint(upperBound, position));
              setEdgePath(e, edgePath);

              // Added to the neighbouring list so that later blocks reading that list include this
              // edge when they measure free space.
              topList.addLast(e);
              position -= dist;

              if (earlyExit) {
                break;
              }
            }
          }
          // Edges right of the node heading toward smaller y leave from its right side, above the
          // edges already in group [3][1].
          leftSide = edgeGroups[0][2];
          if (!leftSide.isEmpty()) {
            EdgeList topList = edgeGroups[3][1];
            double length = leftBound - lowerBound;

            if (!topList.isEmpty()) {
              e = topList.firstEdge();
              source = this.graph.getSourcePointAbs(e);

              length = source.getY() - lowerBound;
            }

            double dist = length / leftSide.size();
            double position = lowerBound + length - dist * 0.5D;

            while (!leftSide.isEmpty())
            {
              e = (Edge)leftSide.popLast();
              YList edgePath = this.graph.getPathList(e);

              YPoint targetPort = (YPoint)edgePath.pop();
              edgePath.push(new YPoint(targetPort.x, position));
              edgePath.push(new YPoint(rightBound, position));
              setEdgePath(e, edgePath);

              topList.addFirst(e);
              position -= dist;

              if (earlyExit) {
                break;
              }
            }
          }
          // Edges above the node heading toward smaller x leave from its top side, left of the
          // first edge in group [0][1].
          EdgeList topSide = edgeGroups[1][0];
          if (!topSide.isEmpty()) {
            EdgeList rightList = edgeGroups[0][1];
            double length = rightBound - upperBound;

            if (!rightList.isEmpty()) {
              e = rightList.firstEdge();
              source = this.graph.getSourcePointAbs(e);

              length = source.getX() - upperBound;
            }

            double dist = length / topSide.size();
            double position = upperBound + length - dist * 0.5D;

            while (!topSide.isEmpty())
            {
              e = (Edge)topSide.popLast();
              YList edgePath = this.graph.getPathList(e);

              YPoint targetPort = (YPoint)edgePath.pop();
              edgePath.push(new YPoint(position, targetPort.y));
              edgePath.push(new YPoint(position, lowerBound));
              setEdgePath(e, edgePath);

              rightList.addFirst(e);
              position -= dist;

              if (earlyExit) {
                break;
              }
            }
          }
          // Edges below the node heading toward smaller x leave from its bottom side, left of the
          // edges in group [2][1].
          topSide = edgeGroups[1][2];
          if (!topSide.isEmpty()) {
            EdgeList rightList = edgeGroups[2][1];
            double length = rightBound - upperBound;

            if (!rightList.isEmpty()) {
              e = rightList.lastEdge();
              source = this.graph.getSourcePointAbs(e);

              length = source.getX() - upperBound;
            }

            double dist = length / topSide.size();
            double position = upperBound + length - dist * 0.5D;

            while (!topSide.isEmpty())
            {
              e = (Edge)topSide.pop();
              YList edgePath = this.graph.getPathList(e);

              YPoint targetPort = (YPoint)edgePath.pop();
              edgePath.push(new YPoint(position, targetPort.y));
              edgePath.push(new YPoint(position, leftBound));
              setEdgePath(e, edgePath);

              rightList.addLast(e);
              position -= dist;

              if (earlyExit) {
                break;
              }
            }
          }
          topSide = edgeGroups[3][0];
          if (!topSide.isEmpty()) {
            EdgeList rightList = edgeGroups[0][1];
            double length = rightBound - upperBound;

            if (!rightList.isEmpty()) {
              e = rightList.lastEdge();
              source = this.graph.getSourcePointAbs(e);

              length = rightBound - source.getX();
            }

            double dist = length / topSide.size();
            // From here positions grow from the near end of the free span. Example: node x from 0
            // to 50 with the last top edge starting at x 30 gives length 20; two edges get dist 10
            // and positions 35 and 45.
            double position = rightBound - length + dist * 0.5D;

            while (!topSide.isEmpty())
            {
              e = (Edge)topSide.pop();
              YList edgePath = this.graph.getPathList(e);

              YPoint targetPort = (YPoint)edgePath.pop();
              edgePath.push(new YPoint(position, targetPort.y));
              edgePath.push(new YPoint(position, lowerBound));
              setEdgePath(e, edgePath);

              rightList.addLast(e);
              position += dist;

              if (earlyExit) {
                break;
              }
            }
          }
          topSide = edgeGroups[3][2];
          if (!topSide.isEmpty()) {
            EdgeList rightList = edgeGroups[2][1];
            double length = rightBound - upperBound;

            if (!rightList.isEmpty()) {
              e = rightList.firstEdge();
              source = this.graph.getSourcePointAbs(e);

              length = rightBound - source.getX();
            }

            double dist = length / topSide.size();
            double position = rightBound - length + dist * 0.5D;

            while (!topSide.isEmpty())
            {
              e = (Edge)topSide.popLast();
              YList edgePath = this.graph.getPathList(e);

              YPoint targetPort = (YPoint)edgePath.pop();
              edgePath.push(new YPoint(position, targetPort.y));
              edgePath.push(new YPoint(position, leftBound));
              setEdgePath(e, edgePath);

              rightList.addLast(e);
              position += dist;

              if (earlyExit) {
                break;
              }
            }
          }
          // Edges left of the node heading toward larger y leave from its left side, below the
          // first edge in group [1][1].
          topSide = edgeGroups[2][0];
          if (!topSide.isEmpty()) {
            EdgeList rightList = edgeGroups[1][1];
            double length = leftBound - lowerBound;

            if (!rightList.isEmpty()) {
              e = rightList.firstEdge();
              source = this.graph.getSourcePointAbs(e);

              length = leftBound - source.getY();
            }

            double dist = length / topSide.size();
            double position = leftBound - length + dist * 0.5D;

            while (!topSide.isEmpty())
            {
              e = (Edge)topSide.popLast();
              YList edgePath = this.graph.getPathList(e);

              YPoint targetPort = (YPoint)edgePath.pop();
              edgePath.push(new YPoint(targetPort.x, position));
              edgePath.push(new YPoint(upperBound, position));
              setEdgePath(e, edgePath);

              rightList.addLast(e);
              position += dist;

              if (earlyExit) {
                break;
              }
            }
          }
          // Edges right of the node heading toward larger y leave from its right side, below the
          // edges in group [3][1].
          topSide = edgeGroups[2][2];
          if (!topSide.isEmpty()) {
            EdgeList rightList = edgeGroups[3][1];
            double length = leftBound - lowerBound;

            if (!rightList.isEmpty()) {
              e = rightList.lastEdge();
              source = this.graph.getSourcePointAbs(e);

              length = leftBound - source.getY();
            }

            double dist = length / topSide.size();
            double position = leftBound - length + dist * 0.5D;

            while (!topSide.isEmpty())
            {
              e = (Edge)topSide.pop();
              YList edgePath = this.graph.getPathList(e);

              YPoint targetPort = (YPoint)edgePath.pop();
              edgePath.push(new YPoint(targetPort.x, position));
              edgePath.push(new YPoint(rightBound, position));
              setEdgePath(e, edgePath);

              rightList.addLast(e);
              position += dist;

              if (earlyExit)
                break;
            }
          }
        }

        nc4.next();

        if (earlyExit) {
          break;
        }
      }
    }
    // faceSizeMap belongs to the routing graph; it is set to null after disposal so that a second
    // call skips it.
    this.graph.disposeNodeMap(nodePointLists);

    if (this.faceSizeMap != null) {
      this.planarResult.getGraph().disposeNodeMap(this.faceSizeMap);
      this.faceSizeMap = null;
    }
  }

  /**
   * Writes the path to e, then reverses the same list in place and writes it to the reverse edge,
   * so each edge gets the points in its own direction; the caller's list is left reversed.
   */
  void setEdgePath(Edge e, YList ypl) {
    this.graph.setPath(e, ypl);

    Edge opposite = this.planarInfo.getReverse(e);

    ypl.reverse();
    this.graph.setPath(opposite, ypl);
  }

  /**
   * Merges the coordinates of both borders. With none, it returns the box middle: minCoord 0 and
   * maxCoord 100 give 50.
   */
  private int medianOf(YList l1, YList l2, int minCoord, int maxCoord)
  {
    YList median = new YList();

    median.addAll(l1);
    median.addAll(l2);

    if (median.size() == 0) {
      return (maxCoord + minCoord) / 2;
    }
    median.sort();

    return median(median);
  }

  /**
   * Picks a center so that an extent of size fits inside [minCoord, maxCoord], near the median
   * border coordinate. Example: range 0 to 100, size 40, coordinates {10, 90, 95}: the median is
   * 90; 90 - 20 is not below 0, but 90 + 20 exceeds 100, so the result is 80. When size is at
   * least the range, the node starts at minCoord.
   */
  private int clampCoordinate(YList minCoords, YList maxCoords, int minCoord, int maxCoord, int size)
  {
    if (size >= maxCoord - minCoord) {
      return minCoord + size / 2;
    }
    int median = medianOf(minCoords, maxCoords, minCoord, maxCoord);
    if (median - size / 2 < minCoord) {
      median = minCoord + size / 2;

      if (!SimplePlanarInformation.SimpleEdgeInfo.earlyExit) {
        return median;
      }
    }
    if (median + size / 2 <= maxCoord) {
      return median;
    }
    return maxCoord - size / 2;
  }

  /**
   * Sorts ascending and advances size / 2 steps, so for an even count it returns the upper middle:
   * {10, 20, 30, 40} gives 30. The list must not be empty; medianOf checks this before calling.
   */
  private int median(YList lst)
  {
    boolean earlyExit = SimplePlanarInformation.SimpleEdgeInfo.earlyExit;
    Object c;
    lst.sort(new IntComparator(this));

    ICursor cc = lst.cursor();
    int i = 0;
    int z = lst.size();
    while (i < z / 2) {
      cc.next();
      i++;

      if (earlyExit) break;
    }
    c = cc.current();

    return ((Number)c).intValue();
  }

  /**
   * Orders Integer values numerically; any other element type fails the cast.
   */
  static class IntComparator
    implements Comparator<Object>
  {
    private final FaceRouter router;

    IntComparator(FaceRouter router)
    {
      this.router = router;
    }

    @Override
    public int compare(Object o, Object o1)
    {
      Integer i0 = (Integer)o;
      Integer i1 = (Integer)o1;

      return Comparators.compare(i0.intValue(), i1.intValue());
    }
  }

  /**
   * Orders edges by their absolute source point according to direction: 0 by ascending x, 1 by
   * descending y, 2 by descending x, 3 by ascending y; any other direction treats all edges as
   * equal.
   */
  static class EdgePointComparator
    implements Comparator<Object>
  {
    Graph graph;
    int direction;
    private final FaceRouter router;

    EdgePointComparator(FaceRouter router)
    {
      this.router = router;
    }

    @Override
    public int compare(Object o, Object o1) {
      int result = 0;
      YPoint p1 = this.router.graph.getSourcePointAbs((Edge)o);
      YPoint p2 = this.router.graph.getSourcePointAbs((Edge)o1);

      switch (this.direction) {
      case 0:
        result = Comparators.compare(p1.x, p2.x);
        break;
      case 1:
        result = Comparators.compare(p2.y, p1.y);
        break;
      case 2:
        result = Comparators.compare(p2.x, p1.x);
        break;
      case 3:
        result = Comparators.compare(p1.y, p2.y);
        break;
      }
      return result;
    }
  }

  /**
   * Answers nodeSizeKey lookups by item type: faces from faceMap, nodes from nodeMap; any other
   * item throws IllegalStateException.
   */
  static class CompositeDataProvider extends DataProviderAdapter {
    FaceDataMap faceMap;
    INodeMap nodeMap;

    CompositeDataProvider(FaceDataMap faceMap, INodeMap nodeMap) {
      this.faceMap = faceMap;
      this.nodeMap = nodeMap;
    }

    @Override
    public Object get(Object domItem) {
      if ((domItem instanceof Face)) {
        return this.faceMap.get(domItem);
      }
      if ((domItem instanceof Node)) {
        return this.nodeMap.get(domItem);
      }
      throw new IllegalStateException("Illegal Type " + domItem);
    }
  }
}
