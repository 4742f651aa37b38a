/*
 * Lays out a tree top-down: horizontal positions come from comparing subtree contours, and
 * vertical positions from stacking levels as bands. applyLayoutCore checks that the graph is a
 * tree, picks a root, directs edges away from it and clears existing bends. It then runs
 * sortChildren, computeContours, assignXCoordinates and assignLevelCoordinates in that order, and
 * finally turns the reversed edges back. The shared contourMap carries each subtree's NodeContour
 * from the post-order contour pass to the top-down x pass, which adds each child's offset to its
 * parent's center. The level pass then sets y, edge ports and, for ALIGN_LEFT, bends.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.InvalidGraphStructureException;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.MultiStageLayout;

import java.util.Comparator;

/**
 * Tree layout that places each subtree next to its siblings by comparing their contours, so that
 * siblings keep the node spacing to each other and levels are separated by the level spacing.
 * Works on trees only.
 */
class TreeLayoutCore extends MultiStageLayout {
  /**
   * Both are set at the start of each applyLayoutCore run and read by that run's helper methods.
   */
  private TreeContext treeContext;
  private LayoutGraph layoutGraph;
  /**
   * Smallest horizontal gap kept between the outer nodes of neighbouring subtrees on each shared
   * level.
   */
  private double nodeSpacing = 20.0d;
  /**
   * Vertical gap between the bottom of one level band and the top of the next.
   */
  private double levelSpacing = 40.0d;
  private Comparator<Object> childComparator;
  /**
   * Maps each node to its NodeContour; created and disposed within one run.
   */
  private INodeMap contourMap;
  /**
   * Only ALIGN_LEFT changes the result: it adds bends in assignLevelCoordinates.
   */
  private int childAlignment = ALIGN_CENTER;
  /**
   * Compared against EDGE_ROUTING_PORTS and the value 2 in assignLevelCoordinates; any other value
   * sets no ports.
   */
  private int edgeRoutingStyle = EDGE_ROUTING_DIRECT;

  public static final int ALIGN_CENTER = 0;
  public static final int ALIGN_LEFT = 1;
  public static final int ALIGN_RIGHT = 2;

  public static final int EDGE_ROUTING_DIRECT = 0;
  public static final int EDGE_ROUTING_PORTS = 1;

  public static final NodeDpKey<Boolean> SELECTED_ROOT_KEY = TreeLayout.SELECTED_ROOT_DPKEY;

  public TreeLayoutCore() {
    childComparator = new DefaultChildComparator();
  }

  /**
   * Returns the comparator used to sort the children of each node.
   */
  public Comparator<Object> getChildComparator() {
    return childComparator;
  }

  /**
   * Specifies the comparator used to sort the children of each node; null disables sorting.
   */
  public void setChildComparator(final Comparator<Object> childComparator) {
    this.childComparator = childComparator;
  }

  public int getEdgeRoutingStyle() {
    return edgeRoutingStyle;
  }

  public void setEdgeRoutingStyle(final int edgeRoutingStyle) {
    this.edgeRoutingStyle = edgeRoutingStyle;
  }

  /**
   * Returns the child alignment. Initial value is ALIGN_CENTER.
   * @see #setChildAlignment
   */
  public int getChildAlignment() {
    return childAlignment;
  }

  /**
   * Sets the child alignment.
   */
  public void setChildAlignment(final int childAlignment) {
    this.childAlignment = childAlignment;
  }

  public double getNodeSpacing() {
    return nodeSpacing;
  }

  public void setNodeSpacing(final double nodeSpacing) {
    this.nodeSpacing = nodeSpacing;
  }

  public double getLevelSpacing() {
    return levelSpacing;
  }

  public void setLevelSpacing(final double levelSpacing) {
    this.levelSpacing = levelSpacing;
  }

  @Override
  public void applyLayoutCore(final LayoutGraph layoutGraph) {
    final boolean initialized = AbstractRotatableNodePlacer.c();
    try {
      // Non-tree input stops here, before any edge is reversed or any map is created.
      if (!Trees.isTree(layoutGraph)) {
        throw new InvalidGraphStructureException("Graph is not a tree");
      }
    } catch (final InvalidGraphStructureException e) {
      throw propagate(e);
    }

    final EdgeList treeEdges;
    // When this lookup gives null, Trees.getRoot picks the root instead.
    Node root = z.b(layoutGraph, SELECTED_ROOT_KEY);
    if (root == null) {
      root = Trees.getRoot(layoutGraph);
    }
    try {
      if (childComparator instanceof v) {
        ((v) childComparator).c(root);
      }
    } catch (final InvalidGraphStructureException e) {
      throw propagate(e);
    }
    // After this call all edges point away from root; the returned list holds the reversed edges
    // that the loop at the end turns back.
    treeEdges = Trees.directTree(layoutGraph, root);
    try {
      this.layoutGraph = layoutGraph;
      treeContext = new TreeContext(layoutGraph, root);
      // Clears existing bends, so the bends added for ALIGN_LEFT start from an empty path.
      LayoutGraphUtilities.resetPaths(layoutGraph, true);
      contourMap = layoutGraph.createNodeMap();
      // Order matters: contours need the sorted child order, x placement needs the contour
      // offsets, and the level pass reads absolute port positions, so it needs both x and y to be
      // set.
      if (!layoutGraph.isEmpty()) {
        sortChildren();
        computeContours(root);
        assignXCoordinates(treeContext);
        assignLevelCoordinates(treeContext);
      }
    } catch (final InvalidGraphStructureException e) {
      throw propagate(e);
    }
    // restore the directions of the edges reversed by directTree
    while (!treeEdges.isEmpty()) {
      final Edge edge = treeEdges.popEdge();
      try {
        // The layout and the edge are reversed together, so the computed path still runs from the
        // edge's source to its target.
        LayoutGraphUtilities.reverseEdgeLayout(layoutGraph.getLayout(edge));
        layoutGraph.reverseEdge(edge);
        if (!initialized) {
          return;
        }
      } catch (final InvalidGraphStructureException e) {
        throw propagate(e);
      }
    }
    layoutGraph.disposeNodeMap(contourMap);
  }

  /**
   * Sorts the outgoing edges of all nodes with the child comparator, if there is one.
   */
  private void sortChildren() {
    final boolean initialized = AbstractRotatableNodePlacer.c();
    if (childComparator != null) {
      for (final INodeCursor nodeCursor = layoutGraph.getNodeCursor(); nodeCursor.ok(); nodeCursor
        .next()) {
        final Node node = nodeCursor.node();
        // Out-edge order is the child order for every later pass, so the comparator fixes the
        // left-to-right order of siblings.
        node.sortOutEdges(childComparator);
        if (!initialized) {
          break;
        }
      }
    }
  }

  private void computeLevelHeights(double[] levelHeights, int level, Node n) {
    levelHeights[level] = Math.max(levelHeights[level], layoutGraph.getHeight(n));
    final boolean initialized = AbstractRotatableNodePlacer.c();
    for (final INodeCursor nc = n.getSuccessorCursor(); nc.ok(); nc.next()) {
      computeLevelHeights(levelHeights, level + 1, nc.node());
      if (!initialized) {
        break;
      }
    }
  }

  private void assignLevelCoordinates(final TreeContext treeContext) {
    final YList[] levels = collectLevels(treeContext);
    final boolean initialized = AbstractRotatableNodePlacer.b();
    // Each level's band is as tall as its tallest node.
    double[] levelHeights = new double[levels.length];
    for (int i = 0; i < levels.length; i++) {
      final YList level = levels[i];
      double levelHeight = 0.0d;
      if (initialized) {
        break;
      }
      for (final ICursor levelNodeCursor = level.cursor(); levelNodeCursor.ok(); ) {
        final Node levelNode = (Node) levelNodeCursor.current();
        levelHeight = Math.max(levelHeight, layoutGraph.getHeight(levelNode));
        try {
          levelNodeCursor.next();
        } catch (final InvalidGraphStructureException e) {
          throw propagate(e);
        }
      }
      levelHeights[i] = levelHeight;
    }
    // Starting at -levelSpacing puts the top of the first band at 0. Each step moves to the bottom
    // of band i, and nodes are centered in their band. With heights 30 and 20 and spacing 40: band
    // 0 has bottom 30 and center 15; band 1 has bottom 90, center 80 and top 70 = 30 + 40.
    double currentLevelMinY = -levelSpacing;
    // for all remaining levels place their level of nodes below already placed levels
    for (int i = 0; i < levels.length; i++) {
      currentLevelMinY += levelSpacing + levelHeights[i];
      final YList level = levels[i];
      if (initialized) {
        return;
      }
      for (final ICursor levelNodeCursor = level.cursor(); levelNodeCursor.ok(); ) {
        final Node levelNode = (Node) levelNodeCursor.current();
        try {
          // Keeps the x set by assignXCoordinates and changes only y.
          layoutGraph.setCenter(levelNode, layoutGraph.getCenterX(levelNode), currentLevelMinY
              - levelHeights[i] / 2.0);
          levelNodeCursor.next();
        } catch (final InvalidGraphStructureException e) {
          throw propagate(e);
        }
      }
    }
    if (edgeRoutingStyle == EDGE_ROUTING_PORTS) {
      // set all edge ports to top and bottom
      for (final IEdgeCursor edgeCursor = layoutGraph.getEdgeCursor(); edgeCursor.ok(); ) {
        final Edge edge = edgeCursor.edge();
        // source port at the bottom center of the source node
        final INodeLayout sourceLayout = layoutGraph.getNodeLayout(edge.source());
        // Relative points are measured from the node center, so +height/2 is the bottom edge and
        // -height/2 the top edge.
        layoutGraph.setSourcePointRel(edge, new YPoint(0.0d, sourceLayout.getHeight() / 2.0d));
        final INodeLayout targetLayout = layoutGraph.getNodeLayout(edge.target());
        try {
          layoutGraph.setTargetPointRel(edge, new YPoint(0.0d, -targetLayout.getHeight() / 2.0d));
          edgeCursor.next();
        } catch (final InvalidGraphStructureException e) {
          throw propagate(e);
        }
      }
    } else if (edgeRoutingStyle == 2) {
      // set all edge ports to bottom spread out evenly depending on child count
      for (final INodeCursor nodeCursor = layoutGraph.getNodeCursor(); nodeCursor.ok(); nodeCursor
        .next()) {
        final Node node = nodeCursor.node();
        try {
          if (node.outDegree() > 0) {
            // Splits the width into one box per child and puts each port in the center of its box.
            // A width of 60 with 3 children gives a step of 20 and ports at -20, 0 and 20.
            final double xStep = layoutGraph.getWidth(node) / node.outDegree();
            // center each port in a box for all ports of a node
            double xPos = -layoutGraph.getWidth(node) / 2.0d + xStep / 2.0d;
            // Ports follow the sorted out-edge order, so the leftmost port leads to the first
            // child.
            for (Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
              layoutGraph.setSourcePointRel(edge, new YPoint(xPos, layoutGraph.getHeight(node)
                  / 2.0d));
              // place the target port always at the top because we are in tree mode
              layoutGraph.setTargetPointRel(edge, new YPoint(0d, -layoutGraph
                  .getHeight(edge.target()) / 2.0d));
              xPos += xStep;
            }
          }
        } catch (final InvalidGraphStructureException e) {
          throw propagate(e);
        }
      }
    }
    // Recomputes band edges from 0: after adding levelHeights[0] the value is the bottom of band
    // 0, and after adding levelSpacing it is the top of the next band.
    if (childAlignment == ALIGN_LEFT) {
      currentLevelMinY = 0.0;
      currentLevelMinY += levelHeights[0];
      for (int levelCounter = 0; levelCounter < levels.length - 1; levelCounter++) {
        final YList level = levels[levelCounter];
        currentLevelMinY += levelSpacing;
        for (final ICursor levelNodeCursor = level.cursor(); levelNodeCursor.ok(); ) {
          final Node levelNode = (Node) levelNodeCursor.current();
          // Only nodes with two or more children get bends; a single child keeps its straight
          // edge.
          if (levelNode.outDegree() > 1) {
            final IEdgeCursor portTargetOutEdgeCursor = levelNode.getOutEdgeCursor((Edge) null);

            // bend each out edge in the gap below the level for an orthogonal look
            while (portTargetOutEdgeCursor.ok()) {
              final Edge edge = portTargetOutEdgeCursor.edge();
              final YList currentPortTargetEdgePath = layoutGraph.getPointList(edge);
              try {
                // Two bends at the same y, levelSpacing / 2.5 above the top of the child band,
                // first under the source port and then above the target port, give an orthogonal
                // shape. With spacing 40 they sit 16 above the child band. This reads absolute
                // port points, so ports and coordinates must already be set.
                currentPortTargetEdgePath.add(new YPoint(layoutGraph.getSourcePointAbs(edge)
                    .getX(), currentLevelMinY - levelSpacing / 2.5));
                currentPortTargetEdgePath.add(new YPoint(layoutGraph
                    .getTargetPointAbs(edge).getX(), currentLevelMinY - levelSpacing / 2.5));
                layoutGraph.setPoints(edge, currentPortTargetEdgePath);
                portTargetOutEdgeCursor.next();
              } catch (final InvalidGraphStructureException e) {
                throw propagate(e);
              }
            }
          }
          levelNodeCursor.next();
        }

        // Moves to the bottom of the next band before its gap is handled.
        currentLevelMinY += levelHeights[levelCounter + 1];
      }
    }
  }

  private YList[] collectLevels(final TreeContext treeContext) {
    // order nodes by levels
    final YList[] levels = new YList[treeContext.getDepth()];
    final boolean initialized = AbstractRotatableNodePlacer.b();
    for (int i = 0; i < levels.length; i++) {
      levels[i] = new YList();
      if (initialized) {
        break;
      }
    }
    final INodeMap nodeLevel = Maps.createHashedNodeMap();
    final Node root = treeContext.getRoot();
    int maxLevel = 0;
    nodeLevel.setInt(root, 0);
    levels[0].addLast(root);
    // walk the tree and assign each node the level below its parent
    final YList searchQueue = new YList();
    searchQueue.push(root);
    // Children are appended to their level when their parent is popped. Because push and pop both
    // act on the head, deeper levels list the children of later siblings first; the passes that
    // use these lists handle each node on its own and do not depend on this order.
    while (!searchQueue.isEmpty()) {
      final Node actualLevelNode = (Node) searchQueue.pop();
      final int currentLevel = nodeLevel.getInt(actualLevelNode);
      if (currentLevel > maxLevel) {
        maxLevel = currentLevel;
      }
      for (final INodeCursor successors = actualLevelNode.getSuccessorCursor(); successors.ok(); successors
        .next()) {
        final Node successor = successors.node();
        nodeLevel.setInt(successor, currentLevel + 1);
        searchQueue.push(successor);
        levels[currentLevel + 1].addLast(successor);
        if (initialized) {
          break;
        }
      }
      if (initialized) {
        break;
      }
    }
    return levels;
  }

  /**
   * Final assignment of actual x-coordinates based on relative offsets and parent absolute
   * locations.
   */
  public void assignXCoordinates(final TreeContext treeContext) {
    final YList searchQueue = new YList();
    final boolean initialized = AbstractRotatableNodePlacer.c();
    final Node sourceNode = treeContext.getRoot();
    try {
      if (sourceNode != null) {
        searchQueue.push(sourceNode);
        // The root is centered at x 0. Every other x is its parent's x plus the child's contour
        // offset, so parents must be placed first, which the walk from the root ensures.
        layoutGraph.setCenter(sourceNode, 0.0d, layoutGraph.getCenterY(sourceNode));
      }
    } catch (final InvalidGraphStructureException e) {
      throw propagate(e);
    }
    // place each child relative to its already placed parent
    while (!searchQueue.isEmpty()) {
      final Node actualLevelNode = (Node) searchQueue.pop();
      for (final INodeCursor successors = actualLevelNode.getSuccessorCursor(); successors.ok(); successors
        .next()) {
        final Node successor = successors.node();
        final NodeContour childContour = (NodeContour) contourMap.get(successor);
        // For example, a parent at x 0 with child offsets -22.5 and 22.5 puts the children at
        // -22.5 and 22.5.
        layoutGraph.setCenter(successor, layoutGraph.getCenterX(actualLevelNode)
                + childContour.offset, layoutGraph.getCenterY(successor));
        searchQueue.push(successor);
        if (!initialized) {
          break;
        }
      }
      if (!initialized) {
        break;
      }
    }
  }

  /**
   * Traverses the tree in post-order and computes the contour of each subtree and the offsets of
   * its children relative to their parent.
   */
  private void computeContours(final Node sourceNode) {
    final boolean initialized = AbstractRotatableNodePlacer.c();
    final YList searchStack = new YList();
    try {
      if (sourceNode != null) {
        //only push sourcenode on stack if it exists
        searchStack.add(sourceNode);
      }
    } catch (final InvalidGraphStructureException e) {
      throw propagate(e);
    }
    final INodeMap visitedNodes = Maps.createHashedNodeMap();
    while (!searchStack.isEmpty()) {
      final Node actualNode = (Node) searchStack.peek();
      // Each node is seen twice: on the first visit its children are pushed above it and it is
      // marked. When it is back on top, all its children have contours, so its own contour is
      // built here.
      if (visitedNodes.getBool(actualNode)) {
        // all children are done, so the contour of this subtree can be built
        searchStack.pop();
        if (treeContext.isLeaf(actualNode)) {
          // A leaf contour has one entry on each side, with half the node width and offset 0.
          contourMap.set(actualNode, new NodeContour(this, actualNode));
        } else {
          final INodeCursor successorCursor = actualNode.getSuccessorCursor();
          final NodeList successors = new NodeList(successorCursor);
          final NodeContour firstChildContour = (NodeContour) contourMap.get(successors
            .firstNode());
          // The new contour reuses the first child's lists themselves, so entries added below also
          // change that child's lists; the child's offset stays in its own NodeContour.
          final NodeContour contour = new NodeContour(this, firstChildContour.leftContour,
              firstChildContour.rightContour, 0.0d);
          // A single child keeps offset 0 and sits centered below its parent; only the parent's
          // entry is put on top.
          if (successors.size() == 1) {
            try {
              contour.leftContour.addFirst(new ContourEntry(layoutGraph.getWidth(actualNode) / 2.0d, 0.0d));
              contour.rightContour.addFirst(new ContourEntry(layoutGraph.getWidth(actualNode) / 2.0d,
                                                             0.0d));
              contourMap.set(actualNode, contour);
            } catch (final InvalidGraphStructureException e) {
              throw propagate(e);
            }
          } else {
            Node prevChild = successors.firstNode();
            NodeContour leftChildContour = (NodeContour) contourMap.get(prevChild);
            for (final INodeCursor successorNodeCursor = successors.nodes(); successorNodeCursor.ok(); successorNodeCursor
              .next()) {
              final Node child = successorNodeCursor.node();
              if (!child.equals(successors.firstNode())) {
                leftChildContour = (NodeContour) contourMap.get(child);
                // smallest gap between the contour so far and the left contour of this child
                double ldist = 0.0d;
                double rdist = 0.0d;
                double distance = Integer.MAX_VALUE;
                final ICursor cl = contour.rightContour.cursor();
                final ICursor cr = leftChildContour.leftContour.cursor();
                // Walks both contours level by level, as far as the shorter one reaches. ldist and
                // rdist sum the offsets to get each side's center on that level, with this child
                // at 0 for now.
                while (cl.ok() && cr.ok()) {
                  final ContourEntry nl = (ContourEntry) cl.current();
                  cl.next();
                  final ContourEntry nr = (ContourEntry) cr.current();
                  cr.next();
                  ldist += nl.offset;
                  rdist += nr.offset;
                  // Example: a placed right side with hw 15 at 0 and a child left side with hw 10
                  // at 0 give distance = 0 - 0 - 15 - 10 = -25.
                  distance = Math.min(distance, rdist - ldist - nl.halfWidth - nr.halfWidth);
                }
                // Shifts the child so the tightest level has exactly nodeSpacing. With the numbers
                // above, offset = 20 + 25 = 45, and the gap becomes 45 - 15 - 10 = 20. The offset
                // is relative to the first child's center.
                leftChildContour.offset = nodeSpacing - distance;
                rdist += leftChildContour.offset;
                final ContourEntry rightFirstEntry = (ContourEntry) leftChildContour.rightContour
                  .first();
                try {
                  // The child's right contour becomes the combined right side, so its top entry
                  // must carry the child's shift for summed offsets to stay in the first child's
                  // frame.
                  rightFirstEntry.offset = leftChildContour.offset;
                } catch (final InvalidGraphStructureException e) {
                  throw propagate(e);
                }
                double pushRc = 0.0d;
                if (cl.ok() && !cr.ok()) {
                  // the subtrees placed so far reach deeper: continue the child's right contour with theirs
                  pushRc = ldist - sumOffsets(leftChildContour.rightContour);
                  while (cl.ok()) {
                    final ContourEntry next = (ContourEntry) cl.current();
                    cl.next();
                    leftChildContour.rightContour.addLast(new ContourEntry(next.halfWidth,
                                                                           next.offset + pushRc));
                    pushRc = 0.0d;
                  }
                } else if (!cl.ok() && cr.ok()) {
                  // the child reaches deeper: continue the left contour with the child's
                  pushRc = rdist - sumOffsets(contour.leftContour);
                  while (cr.ok()) {
                    final ContourEntry next = (ContourEntry) cr.current();
                    cr.next();
                    contour.leftContour.addLast(new ContourEntry(next.halfWidth, next.offset
                      + pushRc));
                    pushRc = 0.0d;
                  }
                }
                contour.rightContour = leftChildContour.rightContour;
                contourMap.set(actualNode, contour);
              }
            }
            // shift all children so that the parent is centered between the first and the last child
            final double shiftToCenterParent = -leftChildContour.offset / 2.0d;
            for (final INodeCursor successorNodeCursorNest = successors.nodes(); successorNodeCursorNest
              .ok();) {
              final Node successor = successorNodeCursorNest.node();
              final NodeContour tcontour = (NodeContour) contourMap.get(successor);
              // Each child's offset and both of its top entries move together, so positions summed
              // from the lists stay consistent with the new offsets.
              tcontour.offset += shiftToCenterParent;
              final ContourEntry e = (ContourEntry) tcontour.rightContour.first();
              e.offset += shiftToCenterParent;
              try {
                final ContourEntry firstLeft = (ContourEntry) tcontour.leftContour.first();
                firstLeft.offset += shiftToCenterParent;
              } catch (final InvalidGraphStructureException e3) {
                throw propagate(e3);
              }
              successorNodeCursorNest.next();
              if (!initialized) {
                break;
              }
            }
            // The parent's own entries go on top with offset 0, so the entries below are measured
            // from the parent's center.
            contour.leftContour.addFirst(new ContourEntry(layoutGraph.getWidth(actualNode) / 2.0d, 0.0d));
            contour.rightContour.addFirst(new ContourEntry(layoutGraph.getWidth(actualNode) / 2.0d, 0.0d));
          }
        }
      } else {
        // actual ( open ) parent node is head of searchStack
        final Node parent = (Node) searchStack.peek();
        for (final INodeCursor successorsCursor = parent.getSuccessorCursor(); successorsCursor.ok(); successorsCursor
          .next()) {
          final Node nodeN = successorsCursor.node();
          try {
            // Pushed children are handled before the parent comes back to the top.
            searchStack.push(nodeN);
          } catch (final InvalidGraphStructureException e) {
            throw propagate(e);
          }
          if (!initialized) {
            break;
          }
        }
        visitedNodes.setBool(parent, true);
      }
      if (!initialized) {
        return;
      }
    }
  }

  /**
   * Adds all offsets in a contour list, which gives the horizontal position of its last entry
   * relative to its first entry's reference.
   */
  private double sumOffsets(final YList contour) {
    double sum = 0.0;
    final boolean initialized = AbstractRotatableNodePlacer.c();
    for (final ICursor cursor = contour.cursor(); cursor.ok(); cursor.next()) {
      final ContourEntry entry = (ContourEntry) cursor.current();
      sum += entry.offset;
      if (!initialized) {
        break;
      }
    }
    return sum;
  }

  /**
   * Returns the exception unchanged, so each catch block can write throw propagate(e).
   */
  private static InvalidGraphStructureException propagate(final InvalidGraphStructureException e) {
    return e;
  }

  /**
   * Stores left and right contour of a node as well as its offset relative to its parent.
   */
  static class NodeContour {
    /**
     * Center x of the subtree root relative to its parent's center; read by assignXCoordinates.
     */
    double offset;
    /**
     * Lists of ContourEntry from the subtree root's level downward, one entry per level, for the
     * rightmost and leftmost node of that level.
     */
    YList rightContour;
    YList leftContour;
    /**
     * Gives the constructors access to the current run's layoutGraph for node widths.
     */
    private final TreeLayoutCore layoutCore;

    NodeContour(final TreeLayoutCore layoutCore) {
      this(layoutCore, new YList(), new YList(), 0.0d);
    }

    /**
     * Leaf contour with one entry on each side.
     */
    NodeContour(final TreeLayoutCore layoutCore, final Node n) {
      this(layoutCore);
      final ContourEntry leftContourEntry = new ContourEntry(this.layoutCore.layoutGraph.getWidth(n) / 2.0d, 0.0d);
      leftContour.addFirst(leftContourEntry);
      final ContourEntry rightContourEntry = new ContourEntry(this.layoutCore.layoutGraph.getWidth(n) / 2.0d, 0.0d);
      rightContour.addFirst(rightContourEntry);
    }

    NodeContour(final TreeLayoutCore layoutCore, final YList leftContour, final YList rightContour,
        final double offset) {
      this.layoutCore = layoutCore;
      this.leftContour = leftContour;
      this.rightContour = rightContour;
      this.offset = offset;
    }

    @Override
    public String toString() {
      return "offset=" + offset; //$NON-NLS-1$
    }
  }

  /**
   * Represents a contour entry in a level.
   */
  static class ContourEntry {
    /**
     * Half the width of the outermost node on this level.
     */
    double halfWidth;
    /**
     * Horizontal distance of this node's center from the entry above it; for the top entry, from
     * the reference the list is measured against.
     */
    double offset;

    ContourEntry(final double hw, final double offset) {
      halfWidth = hw;
      this.offset = offset;
    }

    @Override
    public String toString() {
      return "{offset:" + offset + " hw:" + halfWidth + "}";
    }
  }
}
