/*
 * Lays out a graph so that its tree-shaped parts are arranged by a dedicated tree algorithm, while
 * the rest of the graph is arranged by a separate core layout. If the graph, with self-loops
 * ignored, is a tree as a whole, the tree algorithm is applied directly. Otherwise each tree
 * component of more than two nodes is laid out alone. It is then collapsed into one dummy node of
 * its size, joined to the component's first node (its root). The reduced graph is laid out by the
 * core layout with the dummies marked through DUMMY_NODE_DPKEY. Each component's nodes and bends
 * are then moved, and mirrored where needed, to where its dummy landed, and an optional last pass
 * mirrors the whole drawing.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.SelfLoopRouter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A layout stage: coreLayout arranges the reduced graph, and treeComponentCoreLayout arranges each
 * tree component and handles the pure-tree case.
 */
public class TreeComponentLayout implements ILayoutStage {
   /**
    * May be null; applyLayoutUsingDummies then does nothing, and the reduced graph keeps its
    * current coordinates.
    */
   private ILayoutAlgorithm coreLayout;
   /**
    * Never null, because both the constructor and the setter reject null.
    */
   private ILayoutAlgorithm treeComponentCoreLayout;
   /**
    * When true, the drawing is mirrored at the end on each axis whose balance of mirrored
    * component nodes is negative.
    */
   private boolean orientationOptimizationEnabled;
   /**
    * Chooses undirected tree detection (isTree, getUndirectedTreeNodes) or rooted detection
    * (isRootedTree, getTreeNodes), and in undirected mode a root is picked for each component.
    */
   private boolean undirectedTreeConsiderationEnabled;
   /**
    * Registered only for the duration of the core layout call; its provider answers getBool with
    * true for the dummy nodes that stand in for collapsed components.
    */
   @Nonnull
   public static final NodeDpKey<Boolean> DUMMY_NODE_DPKEY = new NodeDpKey<>(
         Boolean.class, TreeComponentLayout.class, "TreeComponentLayout", "DummyNodeDpKey");

   public TreeComponentLayout(@Nonnull final ILayoutAlgorithm treeComponentCoreLayout) {
      if (treeComponentCoreLayout == null) {
         throw new java.lang.IllegalArgumentException("Tree component core layout algorithm must not be null!");
      } else {
         this.treeComponentCoreLayout = treeComponentCoreLayout;
      }
   }

   @Override
   public void applyLayout(@Nonnull final LayoutGraph graph) {
      // Created lazily on the first self-loop, so a null hider after the loop means nothing was
      // hidden and nothing needs restoring.
      LayoutGraphHider layoutGraphHider = null;
      boolean proceed = AbstractRotatableNodePlacer.c();
      // Self-loops are hidden before the tree test so that the test only sees the remaining edges.
      IEdgeCursor selfLoopEdges = graph.getEdgeCursor();
      boolean undirected;

      // hide all self-loops
      while (true) {
         if (selfLoopEdges.ok()) {
            Edge edge = selfLoopEdges.edge();
            boolean selfLoop = edge.isSelfLoop();
            if (!proceed) {
               undirected = selfLoop;
               break;
            }
            if (selfLoop) {
               if (layoutGraphHider == null) {
                  layoutGraphHider = new LayoutGraphHider(graph);
               }

               layoutGraphHider.hide(edge);
            }

            selfLoopEdges.next();
            continue;
         }

         // The cursor is exhausted, so the tree test uses the configured mode.
         undirected = this.undirectedTreeConsiderationEnabled;
         break;
      }

      boolean tree = undirected ? Trees.isTree(graph) : Trees.isRootedTree(graph);
      if (tree) {
         // No self-loops were hidden, so the tree algorithm runs once on the graph as it stands.
         if (layoutGraphHider == null) {
            this.treeComponentCoreLayout.applyLayout(graph);
            if (proceed) {
               return;
            }
         }

         // Self-loops were hidden: restore them, then run the tree algorithm wrapped in a
         // SelfLoopRouter on the full graph, loops included.
         layoutGraphHider.unhideAll();
         new SelfLoopRouter(this.treeComponentCoreLayout).applyLayout(graph);
      } else {
         // In the general case the self-loops are restored first, so they stay part of the graph
         // that the core layout sees.
         if (layoutGraphHider != null) {
            layoutGraphHider.unhideAll();
         }

         INodeMap selectedRoots = null;
         NodeList[] treeNodes;
         // Undirected components need a root for the tree layout. A temporary node map is
         // registered only if the caller supplied none, and it is removed again at the end.
         if (this.undirectedTreeConsiderationEnabled) {
            treeNodes = Trees.getUndirectedTreeNodes(graph);
            if (graph.getDataProvider(TreeLayout.SELECTED_ROOT_DPKEY) == null) {
               selectedRoots = graph.createNodeMap();
               graph.addDataProvider(TreeLayout.SELECTED_ROOT_DPKEY, selectedRoots);
            }
         } else {
            treeNodes = Trees.getTreeNodes(graph);
         }

         // The graph is fully hidden and then one component at a time is unhidden, so each tree
         // layout call sees exactly that component.
         layoutGraphHider = new LayoutGraphHider(graph);
         Set<Object> dummyNodes = new HashSet<>();
         // treeEdges[i] holds the edges of the component whose nodes are in treeNodes[i].
         EdgeList[] treeEdges = Trees.getTreeEdges(graph, treeNodes);
         List<CollapsedComponent> components = new ArrayList<>();
         layoutGraphHider.hideAll();

         // lay out each tree component with more than two nodes on its own and
         // attach a dummy node of the component's size to its root
         int componentIndex = 0;
         int count = 0;
         int limit = 0;
         boolean collected = true;
         for (; componentIndex < treeNodes.length; componentIndex++) {
            NodeList componentNodes = treeNodes[componentIndex];
            EdgeList componentEdges = treeEdges[componentIndex];
            count = componentNodes.size();
            limit = 2;
            if (!proceed) {
               collected = false;
               break;
            }

            // Components of one or two nodes stay in the graph for the core layout to place. A
            // component of three nodes is collapsed; one of two is not.
            if (count > limit) {
               LayoutGraphHider.unhideSubgraph(graph, componentEdges.edges());
               // Taken before the tree layout runs; its corner becomes the dummy's starting
               // location, so the dummy begins where the component was.
               Rectangle boundingBox = graph.getBoundingBoxInternal();
               if (selectedRoots != null) {
                  // The first node of the component serves as its root here, the same node the
                  // dummy edge and the later reconnection use.
                  selectedRoots.setBool(componentNodes.firstNode(), true);
               }

               this.treeComponentCoreLayout.applyLayout(graph);
               // The bounds start at extreme values so that the first measured coordinate replaces
               // them. Because more than two nodes are present, at least two non-root nodes exist
               // and the bounds end up finite.
               double minX = Double.MAX_VALUE;
               double minY = Double.MAX_VALUE;
               double maxX = -Double.MAX_VALUE;
               double maxY = -Double.MAX_VALUE;

               // bounds of all nodes but the root
               INodeCursor nodeCursor = componentNodes.nodes();
               // Skips the root, so the bounds cover only the part of the tree that hangs below
               // it.
               nodeCursor.next();
               while (nodeCursor.ok()) {
                  INodeLayout nodeLayout = graph.getNodeLayout(nodeCursor.node());
                  minX = Math.min(minX, nodeLayout.getX());
                  minY = Math.min(minY, nodeLayout.getY());
                  maxX = Math.max(maxX, nodeLayout.getX() + nodeLayout.getWidth());
                  maxY = Math.max(maxY, nodeLayout.getY() + nodeLayout.getHeight());
                  nodeCursor.next();
               }

               for (IEdgeCursor edgeCursor = componentEdges.edges(); edgeCursor.ok(); edgeCursor.next()) {
                  IEdgeLayout edgeLayout = graph.getEdgeLayout(edgeCursor.edge());
                  // Bend points are included so that the dummy reserves room for the edge routes
                  // too, not just the node boxes.
                  for (int i = 0; i < edgeLayout.pointCount(); i++) {
                     YPoint point = edgeLayout.getPoint(i);
                     minX = Math.min(minX, point.x);
                     minY = Math.min(minY, point.y);
                     maxX = Math.max(maxX, point.x);
                     maxY = Math.max(maxY, point.y);
                  }
               }

               // The dummy has the size of the component without its root, and the dummy edge ties
               // it to the root so the core layout places it next to that node.
               Node dummyNode = graph.createNode();
               dummyNodes.add(dummyNode);
               INodeLayout dummyLayout = graph.getNodeLayout(dummyNode);
               dummyLayout.setSize(maxX - minX, maxY - minY);
               dummyLayout.setLocation(boundingBox.x, boundingBox.y);
               Edge dummyEdge = graph.createEdge(componentNodes.firstNode(), dummyNode);
               // Everything is hidden again before the next component is unhidden, which includes
               // the new dummy.
               layoutGraphHider.hide(componentNodes);
               layoutGraphHider.hideAll();
               CollapsedComponent component = new CollapsedComponent();
               component.dummyEdge = dummyEdge;
               component.dummyNode = dummyNode;
               component.bounds = new Rectangle2D(minX, minY, maxX - minX, maxY - minY);
               component.nodes = componentNodes;
               component.edges = treeEdges[componentIndex];
               components.add(component);
            }
         }

         // Runs only when the loop above ran to completion; it resets the counters so that the
         // next loop walks every collected component.
         if (collected) {
            layoutGraphHider.unhideAll();
            componentIndex = 0;
            count = componentIndex;
            limit = components.size();
         }

         // hide the nodes of the collapsed components, except their roots
         while (count < limit) {
            INodeCursor cursor = components.get(componentIndex).nodes.nodes();
            cursor.next();
            while (cursor.ok()) {
               layoutGraphHider.hide(cursor.node());
               cursor.next();
            }

            componentIndex++;
            count = componentIndex;
            limit = components.size();
         }

         // The core layout arranges the reduced graph, where each dummy represents one collapsed
         // component.
         this.applyLayoutUsingDummies(graph, new TreeComponentLayout.NodeSetDataProvider(dummyNodes));
         // Brings the component nodes back, still at their tree-layout positions, whose extent is
         // recorded in each component's bounds.
         layoutGraphHider.unhideAll();
         // Component sizes summed, positive when not mirrored and negative when mirrored. For
         // example, a mirrored component of 5 nodes and an unmirrored one of 3 give -2.
         int horizontalBalance = 0;
         int verticalBalance = 0;

         // move each collapsed component to the place of its dummy node
         for (int i = 0; i < components.size(); i++) {
            CollapsedComponent component = components.get(i);
            // The dummy edge's source port offset at the root is saved before the edge is removed,
            // and is reused as the port of the root's tree edges.
            YPoint sourcePoint = graph.getEdgeLayout(component.dummyEdge).getSourcePoint();
            IEdgeLayout dummyEdgeLayout = graph.getEdgeLayout(component.dummyEdge);
            boolean horizontal;
            // Decides whether the dummy edge leaves the root mostly sideways, judged by its first
            // segment (to the first bend, else to the target). For example, from (0,0) to (10,3)
            // counts as horizontal.
            if (dummyEdgeLayout.pointCount() > 0) {
               YPoint sourcePointAbs = graph.getSourcePointAbs(component.dummyEdge);
               YPoint firstBend = dummyEdgeLayout.getPoint(0);
               horizontal = Math.abs(sourcePointAbs.x - firstBend.x) > Math.abs(sourcePointAbs.y - firstBend.y);
            } else {
               YPoint sourcePointAbs = graph.getSourcePointAbs(component.dummyEdge);
               YPoint targetPointAbs = graph.getTargetPointAbs(component.dummyEdge);
               horizontal = Math.abs(sourcePointAbs.x - targetPointAbs.x)
                     > Math.abs(sourcePointAbs.y - targetPointAbs.y);
            }

            INodeLayout dummyLayout = graph.getNodeLayout(component.dummyNode);
            double centerX = component.bounds.getCenterX();
            double centerY = component.bounds.getCenterY();
            double dummyCenterX = dummyLayout.getX() + dummyLayout.getWidth() / 2.0D;
            double dummyCenterY = dummyLayout.getY() + dummyLayout.getHeight() / 2.0D;
            // The component is mirrored along x when the dummy edge heads left of its source, and
            // along y when it heads upward.
            boolean mirrorX = graph.getTargetPointAbs(component.dummyEdge).x
                  < graph.getSourcePointAbs(component.dummyEdge).x;
            boolean mirrorY = graph.getTargetPointAbs(component.dummyEdge).y
                  < graph.getSourcePointAbs(component.dummyEdge).y;
            graph.removeEdge(component.dummyEdge);
            horizontalBalance += mirrorX ? -component.nodes.size() : component.nodes.size();
            verticalBalance += mirrorY ? -component.nodes.size() : component.nodes.size();

            // Each non-root node center is mapped as dummyCenter plus or minus (center minus
            // boundsCenter). For example, with a bounds center x of 50, a node center x of 70 and
            // a dummy center x of 200, the result is 220, or 180 when mirrored. The root keeps the
            // place the core layout gave it.
            INodeCursor cursor = component.nodes.nodes();
            cursor.next();
            while (cursor.ok()) {
               INodeLayout nodeLayout = graph.getNodeLayout(cursor.node());
               double x = nodeLayout.getX() + nodeLayout.getWidth() / 2.0D;
               double y = nodeLayout.getY() + nodeLayout.getHeight() / 2.0D;
               if (mirrorX) {
                  x = dummyCenterX - (x - centerX);
               } else {
                  x = dummyCenterX + (x - centerX);
               }

               if (mirrorY) {
                  y = dummyCenterY - (y - centerY);
               } else {
                  y = dummyCenterY + (y - centerY);
               }

               nodeLayout.setLocation(x - nodeLayout.getWidth() / 2.0D, y - nodeLayout.getHeight() / 2.0D);
               cursor.next();
            }

            // Bends get the same transform as the nodes; they are collected first and then written
            // back in order.
            List<YPoint> points = new ArrayList<>(6);
            for (IEdgeCursor edgeCursor = component.edges.edges(); edgeCursor.ok(); edgeCursor.next()) {
               points.clear();
               Edge edge = edgeCursor.edge();
               IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);
               for (int j = 0; j < edgeLayout.pointCount(); j++) {
                  YPoint point = edgeLayout.getPoint(j);
                  double x;
                  if (mirrorX) {
                     x = dummyCenterX - (point.x - centerX);
                  } else {
                     x = dummyCenterX + (point.x - centerX);
                  }

                  double y;
                  if (mirrorY) {
                     y = dummyCenterY - (point.y - centerY);
                  } else {
                     y = dummyCenterY + (point.y - centerY);
                  }

                  points.add(new YPoint(x, y));
               }

               edgeLayout.clearPoints();
               for (int j = 0; j < points.size(); j++) {
                  YPoint point = points.get(j);
                  edgeLayout.addPoint(point.x, point.y);
               }

               // The root did not move with the component, so the edge takes the dummy edge's port
               // at the root, and a bend is prepended so that the first segment stays
               // axis-parallel.
               if (edge.source() == component.nodes.firstNode()) {
                  YPoint targetPoint = edgeLayout.getTargetPoint();
                  // Port offsets are negated on mirrored axes, matching the mirrored placement of
                  // the nodes.
                  edgeLayout.setTargetPoint(new YPoint(mirrorX ? -targetPoint.x : targetPoint.x,
                        mirrorY ? -targetPoint.y : targetPoint.y));
                  edgeLayout.setSourcePoint(sourcePoint);
                  YPoint sourcePointAbs = graph.getSourcePointAbs(edge);
                  YPoint next;
                  if (edgeLayout.pointCount() > 0) {
                     next = edgeLayout.getPoint(0);
                  } else {
                     next = graph.getTargetPointAbs(edge);
                  }

                  // orthogonal connection from the root's port
                  YList pointList = graph.getPointList(edge);
                  // For example, a horizontal start with the port at y 40 and the next point at
                  // (90,70) adds a bend at (90,40): the edge goes sideways first, then turns.
                  if (horizontal) {
                     pointList.addFirst(new YPoint(next.x, sourcePointAbs.y));
                  } else {
                     pointList.addFirst(new YPoint(sourcePointAbs.x, next.y));
                  }

                  graph.setPoints(edge, pointList);
               } else if (edge.target() == component.nodes.firstNode()) {
                  YPoint edgeSourcePoint = edgeLayout.getSourcePoint();
                  edgeLayout.setSourcePoint(new YPoint(mirrorX ? -edgeSourcePoint.x : edgeSourcePoint.x,
                        mirrorY ? -edgeSourcePoint.y : edgeSourcePoint.y));
                  edgeLayout.setTargetPoint(sourcePoint);
                  YPoint targetPointAbs = graph.getTargetPointAbs(edge);
                  YPoint previous;
                  if (edgeLayout.pointCount() > 0) {
                     previous = edgeLayout.getPoint(edgeLayout.pointCount() - 1);
                  } else {
                     previous = graph.getSourcePointAbs(edge);
                  }

                  // orthogonal connection to the root's port
                  YList pointList = graph.getPointList(edge);
                  if (horizontal) {
                     pointList.addLast(new YPoint(previous.x, targetPointAbs.y));
                  } else {
                     pointList.addLast(new YPoint(targetPointAbs.x, previous.y));
                  }

                  graph.setPoints(edge, pointList);
               } else {
                  YPoint edgeSourcePoint = edgeLayout.getSourcePoint();
                  edgeLayout.setSourcePoint(new YPoint(mirrorX ? -edgeSourcePoint.x : edgeSourcePoint.x,
                        mirrorY ? -edgeSourcePoint.y : edgeSourcePoint.y));
                  YPoint targetPoint = edgeLayout.getTargetPoint();
                  edgeLayout.setTargetPoint(new YPoint(mirrorX ? -targetPoint.x : targetPoint.x,
                        mirrorY ? -targetPoint.y : targetPoint.y));
               }
            }

            // Removed only after all of its data has been read, since the component loop used its
            // layout for the target center.
            graph.removeNode(component.dummyNode);
         }

         // mirror the whole graph if most component nodes were mirrored
         if (this.isOrientationOptimizationEnabled() && (horizontalBalance < 0 || verticalBalance < 0)) {
            for (INodeCursor nodeCursor = graph.getNodeCursor(); nodeCursor.ok(); nodeCursor.next()) {
               Node node = nodeCursor.node();
               INodeLayout nodeLayout = graph.getNodeLayout(node);
               if (horizontalBalance < 0) {
                  nodeLayout.setLocation(-nodeLayout.getX() - nodeLayout.getWidth(), nodeLayout.getY());
               }

               if (verticalBalance < 0) {
                  nodeLayout.setLocation(nodeLayout.getX(), -nodeLayout.getY() - nodeLayout.getHeight());
               }

               // Each edge is visited once, through the out-edges of its source, and has its ports
               // and bends negated on each flipped axis.
               for (IEdgeCursor outEdges = node.getOutEdgeCursor((Edge) null); outEdges.ok(); outEdges.next()) {
                  Edge edge = outEdges.edge();
                  IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);
                  YPoint edgeSourcePoint = edgeLayout.getSourcePoint();
                  edgeLayout.setSourcePoint(new YPoint(horizontalBalance < 0 ? -edgeSourcePoint.x : edgeSourcePoint.x,
                        verticalBalance < 0 ? -edgeSourcePoint.y : edgeSourcePoint.y));
                  YPoint targetPoint = edgeLayout.getTargetPoint();
                  edgeLayout.setTargetPoint(new YPoint(horizontalBalance < 0 ? -targetPoint.x : targetPoint.x,
                        verticalBalance < 0 ? -targetPoint.y : targetPoint.y));
                  YList pointList = graph.getPointList(edge);
                  for (ListCell cell = pointList.firstCell(); cell != null; cell = cell.succ()) {
                     YPoint info = (YPoint) cell.getInfo();
                     cell.setInfo(new YPoint(horizontalBalance < 0 ? -info.x : info.x,
                           verticalBalance < 0 ? -info.y : info.y));
                  }

                  graph.setPoints(edge, pointList);
               }
            }
         }

         // Removes the root map only when it was created by this call; a provider supplied by the
         // caller is left untouched.
         if (selectedRoots != null) {
            graph.removeDataProvider(TreeLayout.SELECTED_ROOT_DPKEY);
            graph.disposeNodeMap(selectedRoots);
         }

         components.clear();
      }
   }

   /**
    * Marks the dummy nodes for the core layout only while it runs. Without a core layout the
    * reduced graph is left as is, with the dummies still at their starting corners.
    */
   protected void applyLayoutUsingDummies(@Nonnull final LayoutGraph graph, @Nonnull final IDataProvider nodes) {
      ILayoutAlgorithm coreLayout = this.getCoreLayout();
      if (coreLayout != null) {
         graph.addDataProvider(DUMMY_NODE_DPKEY, nodes);
         coreLayout.applyLayout(graph);
         graph.removeDataProvider(DUMMY_NODE_DPKEY);
      }

   }

   @Override
   public ILayoutAlgorithm getCoreLayout() {
      return this.coreLayout;
   }

   @Override
   public void setCoreLayout(ILayoutAlgorithm coreLayout) {
      this.coreLayout = coreLayout;
   }

   @Nonnull
   public ILayoutAlgorithm getTreeComponentCoreLayout() {
      return this.treeComponentCoreLayout;
   }

   /**
    * Rejects null, just as the constructor does, so applyLayout can always call the tree
    * algorithm.
    */
   public void setTreeComponentCoreLayout(@Nonnull ILayoutAlgorithm treeComponentCoreLayout) {
      if (treeComponentCoreLayout == null) {
         throw new java.lang.IllegalArgumentException("Tree component core layout must not be null!");
      } else {
         this.treeComponentCoreLayout = treeComponentCoreLayout;
      }
   }

   public boolean isOrientationOptimizationEnabled() {
      return this.orientationOptimizationEnabled;
   }

   public void setOrientationOptimizationEnabled(boolean orientationOptimizationEnabled) {
      this.orientationOptimizationEnabled = orientationOptimizationEnabled;
   }

   public boolean isUndirectedTreeConsiderationEnabled() {
      return this.undirectedTreeConsiderationEnabled;
   }

   public void setUndirectedTreeConsiderationEnabled(boolean undirectedTreeConsiderationEnabled) {
      this.undirectedTreeConsiderationEnabled = undirectedTreeConsiderationEnabled;
   }

   /**
    * Holds one collapsed tree: its dummy node and the edge from its root, the tree-layout bounds
    * without the root, its nodes (root first), and its edges.
    */
   static final class CollapsedComponent {
      public Node dummyNode;
      public Edge dummyEdge;
      public Rectangle2D bounds;
      public NodeList nodes;
      public EdgeList edges;
   }

   /**
    * Answers only boolean queries, by membership in the set; every other getter throws, so readers
    * of DUMMY_NODE_DPKEY must use getBool.
    */
   static final class NodeSetDataProvider implements IDataProvider {
      private Set<Object> nodes;

      NodeSetDataProvider(Set<Object> nodes) {
         this.nodes = nodes;
      }

      @Override
      public final Object get(Object dataHolder) {
         throw new UnsupportedOperationException("Objects not supported!");
      }

      @Override
      public final boolean getBool(Object dataHolder) {
         return this.nodes.contains(dataHolder);
      }

      @Override
      public final double getDouble(Object dataHolder) {
         throw new UnsupportedOperationException("doubles not supported!");
      }

      @Override
      public final int getInt(Object dataHolder) {
         throw new UnsupportedOperationException("ints not supported!");
      }
   }
}
