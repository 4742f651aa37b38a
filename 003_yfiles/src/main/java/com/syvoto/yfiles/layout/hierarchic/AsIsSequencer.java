package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.SimpleSet;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

import javax.annotation.Nonnull;

/**
 * Sequencer that orders the nodes of each layer by the x-coordinates they have in the current drawing. The positions
 * of dummy nodes are estimated from the current edge paths.
 */
public class AsIsSequencer implements ISequencer {
  /**
   * Grouping support fetched from the graph at the start of each sequenceNodeLayers call; it
   * supplies group membership, parent groups and group infos to every later step, including
   * prepareEdgePaths.
   */
  private GroupingSupport grouping;
  /**
   * Created per sequencing run by CrossingEvaluator.create. Most uses test it for null. It
   * supplies precomputed paths and edge classifications for the edges it handles, and cleanUp is
   * called on it at the end of each assignCoordinates run.
   */
  private CrossingEvaluator loopHelper;
  /**
   * Per-edge point lists (YList) that override the drawn path of an edge. prepareEdgePaths fills
   * it, sourcePoint, targetPoint and getPath read it, and it is set back to null after each
   * assignCoordinates run.
   */
  private IEdgeMap edgePaths;
  /**
   * dummyHeight is the height of each dummy in the column standing for the group. yStep is the gap
   * left below the previous layer's bottom when an empty layer gets a dummy. eps is the x offset
   * that separates nodes sharing one x in shiftByNeighbors.
   */
  private static final double dummyHeight = 4.0, yStep = 0.1, eps = 1e-6;

  /**
   * Orders the layers in two stages: first an x per node, then a sort of each layer by center x.
   * The single-group case runs assignCoordinates twice: once on a compressed copy of the group's
   * layers, and once on dummy layers where the group is a solid column. It then removes its
   * temporary nodes, restores each node's original layer and sorts the original layers with
   * SideComparator. Both branches end with grouping.finishLayers.
   */
  @Override
  public void sequenceNodeLayers(@Nonnull LayoutGraph graph,
                                 @Nonnull ILayers layers,
                                 @Nonnull ILayoutDataProvider provider,
                                 @Nonnull IItemFactory factory) {
    // The cast and the get call require a GroupingSupport registered under GROUPING_SUPPORT_DPKEY.
    grouping = (GroupingSupport) graph.getDataProvider(HierarchicLayoutCore.GROUPING_SUPPORT_DPKEY).get(graph);
    loopHelper = CrossingEvaluator.create(graph);
    IDataProvider groupBounds = graph.getDataProvider(HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY);
    // groupAffected is read as a boolean per node; it decides membership in the group-only pass
    // and in SideComparator.
    INodeMap groupAffected = grouping.markGroupedNodes(graph, provider, groupBounds, null);

    // collect the groups with alternative bounds that contain nodes
    final HashSet involvedGroups = new HashSet<>();
    // Without alternative group bounds involvedGroups stays empty, and the single-pass branch
    // below is taken.
    if (groupBounds != null) {
      for (int i = 0; i < layers.size(); i++) {
        ILayer layer = layers.getLayer(i);
        for (ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
          Node node = (Node) cell.getInfo();
          if (groupAffected.getBool(node)) {
            //next outer group node with alternative bounds
            Node groupNode = grouping.getParentGroup(node);
            // Climbs parent groups until one has alternative bounds; the loop ends with groupNode
            // null when no ancestor has them.
            while (groupBounds.get(groupNode) == null) {
              if (groupNode == null)
                break;
              groupNode = grouping.getParentGroup(groupNode);
            }
            // The set holds group infos, so many nodes of one group count once; its size picks the
            // branch below.
            involvedGroups.add(grouping.getInfo(groupNode));
          }
        }
      }
    }


    // Exactly one involved group: two passes, so the group's inner order and the outer order are
    // each derived without the other side's nodes.
    if (involvedGroups.size() == 1) {
      //use node finishing for group

      LayoutNodeInfo groupNode = (LayoutNodeInfo) involvedGroups.iterator().next();
      // Maps each layer of nb to the index of the original layer it was built from.
      IDataMap layerMap = Maps.createHashedDataMap();

      //first part: only the nodes in that group are kept, all other nodes are hidden
      HierarchicLayoutCore.LayersImpl nb = new HierarchicLayoutCore.LayersImpl(provider);
      // Every node outside the group is hidden so that assignCoordinates and its sequencer see
      // only the group's subgraph.
      LayoutGraphHider hider = new LayoutGraphHider(graph);
      for (int index = 0; index < layers.size(); ++index) {
        ILayer prevLayer = layers.getLayer(index);
        ILayer newLayer = null;
        ListCell cell = prevLayer.getList().firstCell();
        while (cell != null) {
          Node node = (Node) cell.getInfo();
          if (groupAffected.getBool(node)) {
            if (newLayer == null) {
              newLayer = nb.insert(LayerType.NORMAL, nb.size());
              layerMap.setInt(newLayer, index);
            }
            newLayer.add(node);
          } else {
            hider.hide(node);
          }
          cell = cell.succ();
        }
      }

      // floatSplits is true here, so prepareEdgePaths clips the paths of edges crossing the group
      // boundary to the group's clip bounds.
      assignCoordinates(graph, nb, provider, factory, true);
      // Hidden nodes come back before the same hider is reused for the second pass.
      hider.unhideAll();

      //second part
      // the nodes of the group are hidden and replaced by a column of dummy nodes
      // that covers the group bounds, then all other nodes are positioned
      NodeList nodesToRemove = new NodeList();
      // position remembers the y given to the last dummy placed from a real layer top or from a
      // bottom gap; an empty layer after an empty layer reuses it.
      YRectangle b = groupNode.bounds;
      double position = b.y;
      boolean lastLayerEmpty = true;
      double lastLayerBottom = 0.0;
      // Unlike nb, dummyLayers has one layer per original layer, so its indexes match
      // groupNode.firstLayer and lastLayer.
      HierarchicLayoutCore.LayersImpl dummyLayers = new HierarchicLayoutCore.LayersImpl(provider);
      for (int index = 0; index < layers.size(); ++index) {
        ILayer layer = layers.getLayer(index);
        ILayer newLayer = dummyLayers.insert(LayerType.NORMAL, dummyLayers.size());
        boolean emptyLayer = true;

        // Top and bottom of the NORMAL nodes outside the group in this layer; both keep their
        // sentinels when the layer has none.
        double currentLayerTop = Double.MAX_VALUE;
        double currentLayerBottom = -Double.MAX_VALUE;
        ListCell cell = layer.getList().firstCell();
        while (cell != null) {
          Node node = (Node) cell.getInfo();
          // Group members are hidden for the second pass; the dummy added below stands in for
          // them.
          if (groupAffected.getBool(node)) {
            hider.hide(node);
          } else {
            if ((byte) provider.getNodeData(node).getType().value() == (byte) NodeDataType.NORMAL.value()) {
              //the layer contains a real node
              emptyLayer = false;
              currentLayerTop = Math.min(currentLayerTop, graph.getY(node));
              currentLayerBottom = Math.max(currentLayerBottom, graph.getY(node) + graph.getHeight(node));
            }
            newLayer.add(node);
          }
          cell = cell.succ();
        }
        // Only layers from the group's first to its last layer get a dummy, which starts at x =
        // b.getX() and spans the group's full width.
        if (index >= groupNode.firstLayer.getIndex() && index <= groupNode.lastLayer.getIndex()) {
          Node dummyNode = graph.createNode();
          nodesToRemove.add(dummyNode);
          INodeData nodeData = factory.createNormalNodeData(dummyNode);
          // With group-aware node data, the dummy is assigned to the group's parent group, the
          // level at which the group itself sits.
          if (nodeData instanceof GroupNodeData) {
            ((GroupNodeData) nodeData).setGroupNode(grouping.getParentGroup(groupNode.node));
          }

          // The first dummy goes to the group top, or higher when a real node of that layer starts
          // above it.
          if (index == groupNode.firstLayer.getIndex()) {
            //top layer is right at the top
            graph.setLocation(dummyNode, b.getX(), Math.min(b.getY(), currentLayerTop));
          } else {
            double lb;
            // Dummy y for later layers: the real nodes' top when there are any. An empty layer
            // after a non-empty one takes that layer's bottom plus yStep, e.g. bottom 120 gives
            // 120.1. An empty layer after an empty one takes the last position again.
            if (!emptyLayer) {
              lb = currentLayerTop;
              position = lb;
            } else {
              if (lastLayerEmpty) {
                lb = position;
              } else {
                lb = lastLayerBottom + yStep;
                position = lb;
              }
            }
            graph.setLocation(dummyNode, b.getX(), lb);
          }
          // Every dummy is as wide as the group and dummyHeight (4.0) tall.
          graph.setSize(dummyNode, b.getWidth(), dummyHeight);
          newLayer.add(dummyNode);
        }

        // Carried into the next layer's empty-layer case.
        lastLayerEmpty = emptyLayer;
        lastLayerBottom = currentLayerBottom;
      }

      // Second pass without clipping; the dummies make the outer nodes order themselves around the
      // group's column.
      assignCoordinates(graph, dummyLayers, provider, factory, false);
      hider.unhideAll();

      //get rid of dummies again
      for (INodeCursor nc = nodesToRemove.nodes(); nc.ok(); nc.next()) {
        // The dummies were only in dummyLayers, so removing them leaves the original layers
        // untouched.
        Node node = nc.node();
        graph.removeNode(node);
      }

      //reassign the original layers to the node data
      for (int index = 0; index < layers.size(); ++index) {
        ILayer layer = layers.getLayer(index);
        for (ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
          ((GroupNodeData) provider.getNodeData((Node) cell.getInfo())).setLayer(layer);
        }
      }

      //now place the nodes in the group
      //such that they are ordered by the center
      double centerX = b.getX() + b.getWidth() * .5d;
      // The final sort runs on the original layers, using x values from both passes.
      // SideComparator treats group members as sitting at the group's center x when they are
      // compared with outside nodes.
      GivenSequenceSequencer sequencer = new GivenSequenceSequencer((Comparator) null);
      Comparator sequenceComparator = new SideComparator(groupAffected, graph, centerX);
      sequencer.setSequenceComparator(sequenceComparator);
      sequencer.sequenceNodeLayers(graph, layers, provider, factory);
    } else {
      //more or no group nodes
      assignCoordinates(graph, layers, provider, factory, false);
    }
    // Runs after either branch, on the original layers.
    grouping.finishLayers(layers);
  }

  /**
   * Positions the nodes of the layers by estimating their x-coordinates based on the edge paths of the connected edges
   * and sequences the layers by these coordinates.
   */
  private void assignCoordinates(LayoutGraph graph, ILayers layers, ILayoutDataProvider provider, IItemFactory factory, boolean floatSplits) {
    // The layer-type branches below read neighbors at i-1 and i+1, and sometimes i-2 or i+2,
    // without bounds checks, so group node layers are expected to have layers on both sides.
    IDataProvider groupBounds = graph.getDataProvider(HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY);
    IDataProvider alternativePaths = graph.getDataProvider(HierarchicLayout.ALTERNATIVE_EDGE_PATH_DPKEY);
    int layerCount = layers.size();

    // Per-layer y band, built only from NORMAL nodes and group edge proxies; other dummies do not
    // widen a band.
    double[] layerTop = new double[layerCount];
    double[] layerBottom = new double[layerCount];
    NodeList[] layerNodes = new NodeList[layerCount];

    // Sentinels mark layers with no such node; the two passes below replace them.
    Arrays.fill(layerTop, Double.MAX_VALUE);
    Arrays.fill(layerBottom, -Double.MAX_VALUE);

    for (int i = 0; i < layerCount; i++) {
      ILayer layer = layers.getLayer(i);

      for (ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
        Node node = (Node) cell.getInfo();
        INodeData nodeData = provider.getNodeData(node);

        if ((byte) nodeData.getType().value() == (byte) NodeDataType.NORMAL.value() || (byte) nodeData.getType().value() == (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()) {
          // Alternative group bounds, when given for a node, replace its drawn box.
          YRectangle r = getBounds(node, graph, groupBounds);
          double ch = r.getHeight(), ct = r.getY(), cb = ct + ch;
          if (layerBottom[i] < cb) {
            layerBottom[i] = cb;
          }
          if (layerTop[i] > ct) {
            layerTop[i] = ct;
          }
        }
      }
    }

    /*
     * Defaults for empty layers.
     */
    for (int i = 0; i < layerCount; i++) {
      // Forward pass for empty tops: one unit below the previous layer's bottom, e.g. bottom 80
      // gives top 81. When that layer had no bottom either, the top is the previous top plus 1.
      if (layerTop[i] == Double.MAX_VALUE) {
        if (i >= 1) {
          if (layerBottom[i - 1] == -Double.MAX_VALUE) {
            layerTop[i] = layerTop[i - 1] + 1;
          } else {
            layerTop[i] = layerBottom[i - 1] + 1;
          }
        } else {
          layerTop[i] = layerBottom[i] - 1;
        }
      }
    }
    // Backward pass for empty bottoms: the next layer's top (already defaulted above), or the top
    // plus 1 for the last layer. E.g. an empty layer with top 81 before a layer topped at 150 gets
    // the band 81 to 150.
    for (int i = layerCount - 1; i >= 0; i--) {
      if (layerBottom[i] == -Double.MAX_VALUE) {
        if (i < layerCount - 1) {
          layerBottom[i] = layerTop[i + 1];
        } else {
          layerBottom[i] = layerTop[i] + 1;
        }
      }
    }

    // The y at which each layer's nodes are centered and at which edges are sampled.
    double[] layerYPos = new double[layerCount];


    for (int i = 0; i < layerCount; i++) {
      ILayer layer = layers.getLayer(i);
      // A source group layer directly followed by a target group layer shares the gap between the
      // layers around the pair: the source sits at a quarter and the target at three quarters,
      // e.g. bottom 100 and top 200 give 125 and 175. A lone group layer sits in the middle, at
      // 150.
      if ((byte) layer.getType().value() == (byte) LayerType.SOURCE_GROUP_NODES.value()) {
        if ((byte) layers.getLayer(i + 1).getType().value() == (byte) LayerType.TARGET_GROUP_NODES.value()) {
          layerYPos[i] = (layerBottom[i - 1] * 3 + layerTop[i + 2]) * 0.25;
        } else {
          layerYPos[i] = (layerBottom[i - 1] + layerTop[i + 1]) * 0.5;
        }
      } else if ((byte) layer.getType().value() == (byte) LayerType.TARGET_GROUP_NODES.value()) {
        if ((byte) layers.getLayer(i - 1).getType().value() == (byte) LayerType.SOURCE_GROUP_NODES.value()) {
          layerYPos[i] = (layerBottom[i - 2] + layerTop[i + 1] * 3) * 0.25;
        } else {
          layerYPos[i] = (layerBottom[i - 1] + layerTop[i + 1]) * 0.5;
        }
      } else {
        // Ordinary layers use the middle of their band.
        layerYPos[i] = (layerTop[i] + layerBottom[i]) * 0.5;
      }
    }

    // Must precede placement, because sourcePoint, targetPoint and getPath below read the
    // edgePaths it fills.
    prepareEdgePaths(graph, provider, layerTop, layerBottom, layers, floatSplits);

    // nodeSet holds nodes already placed together with another node, which the loop then skips.
    // nodesOk holds nodes left where they were; a later node in the same first-in-edge chain
    // overwrites their x through alignUpperNodes.
    SimpleSet nodeSet = new SimpleSet();
    SimpleSet nodesOk = new SimpleSet();
    for (int i = 0; i < layerCount; i++) {
      ILayer layer = layers.getLayer(i);
      //indices of the neighboring layers, group node layers are skipped
      int upperIndex;
      int lowerIndex;
      // The neighbor layers of a group node layer skip its paired group layer, so bands are read
      // from the layers beyond the pair.
      if ((byte) layer.getType().value() == (byte) LayerType.SOURCE_GROUP_NODES.value()) {
        upperIndex = i - 1;
        if ((byte) layers.getLayer(i + 1).getType().value() == (byte) LayerType.TARGET_GROUP_NODES.value()) {
          lowerIndex = i + 2;
        } else {
          lowerIndex = i + 1;
        }
      } else if ((byte) layer.getType().value() == (byte) LayerType.TARGET_GROUP_NODES.value()) {
        lowerIndex = i + 1;
        if ((byte) layers.getLayer(i - 1).getType().value() == (byte) LayerType.SOURCE_GROUP_NODES.value()) {
          upperIndex = i - 2;
        } else {
          upperIndex = i - 1;
        }
      } else {
        upperIndex = i - 1;
        lowerIndex = i + 1;
      }
      double layerY = layerYPos[i];
      // Plain bend nodes of this layer, collected for separateCollinearNodes.
      NodeList bendNodes = new NodeList();
      for (ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
        Node node = (Node) cell.getInfo();
        if (nodeSet.contains(node)) {
          continue;
        }
        INodeData data = provider.getNodeData(node);
        graph.getCenterX(node);
        byte dataType = (byte) data.getType().value();
        // NORMAL nodes keep their drawn position, except that alternative group bounds move a node
        // to the bounds' center x at layer y.
        if (dataType == (byte) NodeDataType.NORMAL.value()) {
          if (groupBounds != null) {
            YRectangle r = (YRectangle) groupBounds.get(node);
            if (r != null) {
              graph.setCenter(node, r.getX() + r.getWidth() * 0.5, layerY);
            }
          }
          // When deferred nodes exist, each incoming edge whose original edge the loop helper
          // handles pulls the deferred chain above to the x where that edge ends at this node.
          if (nodesOk.getCount() > 0) {
            for (IEdgeCursor ec = node.getInEdgeCursor((Edge) null); ec.ok(); ec.next()) {
              Edge inEdge = ec.edge();
              //follow the associated edges to the original edge
              Edge original = inEdge;
              // Follows the associated-edge chain until it ends or an edge refers to itself.
              Edge associated = provider.getEdgeData(original).getAssociatedEdge();
              while (associated != null && associated != original) {
                original = associated;
                associated = provider.getEdgeData(original).getAssociatedEdge();
              }
              if (loopHelper != null && loopHelper.isHandled(original)) {
                YPoint point = node == original.source() ? sourcePoint(graph, original) : targetPoint(graph, original);
                alignUpperNodes(graph, nodesOk, node, inEdge, point.x);
              }
            }
          }
        } else if (dataType == (byte) NodeDataType.SOURCE_GROUP_NODE.value()) {
          // Group node dummies take the mean x at which their edges cross layer y: incoming edges
          // are sampled toward the lower neighbor layer, outgoing ones toward the upper. With no
          // edges, x stays 0.
          double x = 0.0;
          if (node.inDegree() > 0) {
            x = averageCrossingX(graph, provider, node, layerTop[lowerIndex], layerY, true);
          } else if (node.outDegree() > 0) {
            x = averageCrossingX(graph, provider, node, layerBottom[upperIndex], layerY, false);
          }
          graph.setCenter(node, x, layerY);
        } else if (dataType == (byte) NodeDataType.TARGET_GROUP_NODE.value()) {
          // Target group dummies prefer outgoing edges and fall back to incoming ones, the reverse
          // of the source case.
          double x = 0.0;
          if (node.outDegree() > 0) {
            x = averageCrossingX(graph, provider, node, layerBottom[upperIndex], layerY, false);
          } else if (node.inDegree() > 0) {
            x = averageCrossingX(graph, provider, node, layerTop[lowerIndex], layerY, true);
          }
          graph.setCenter(node, x, layerY);
        } else if (dataType == (byte) NodeDataType.SOURCE_BACK_LOOP_PROXY.value()) {
          // Source back-loop proxy: rebuilds the whole route of the edge and finds where it passes
          // layer y. The route starts at the edge's alternative path if it has one, else at the
          // first same-layer edge's source.
          Edge edge = data.getAssociatedEdge();
          IEdgeData edgeData = provider.getEdgeData(edge);
          if (edgeData.getAssociatedEdge() != null) {
            edge = edgeData.getAssociatedEdge();
          }
          YList path = copyInnerPath(graph, edge);
          Edge sameLayerEdge = (Edge) data.getFirstSameLayerEdgeCell().getInfo();
          Edge startEdge = alternativePaths != null && alternativePaths.get(edge) != null ? edge : sameLayerEdge;
          path.addFirst(sourcePoint(graph, startEdge));
          path.addLast(targetPoint(graph, edge));
          // Scans back from the end for the last point that lies above both the route start and
          // layer y, and interpolates the segment from it to its successor. Without such a point
          // the route's first and last points are used, e.g. start (0,100), end (40,140) and layer
          // y 120 give x 20.
          YPoint lower = (YPoint) path.last();
          YPoint upper = (YPoint) path.first();
          //search the segment from the end that leaves the layer upwards
          for (ListCell lc = path.lastCell().pred(); lc != null; lc = lc.pred()) {
            YPoint point = (YPoint) lc.getInfo();
            if (point.y < upper.y && point.y < layerY) {
              upper = point;
              lower = (YPoint) lc.succ().getInfo();
              break;
            }
          }
          double x;
          // A horizontal segment has no crossing, so its midpoint is taken.
          if (lower.y != upper.y) {
            x = upper.x + (lower.x - upper.x) * ((layerY - upper.y) / (lower.y - upper.y));
          } else {
            x = (upper.x + lower.x) * 0.5;
          }
          graph.setCenter(node, x, layerY);
        } else if (dataType == (byte) NodeDataType.TARGET_BACK_LOOP_PROXY.value()) {
          // Target back-loop proxy mirrors the source case. The route ends at the alternative path
          // or the first same-layer edge's target, and the scan runs forward for the first point
          // below both the route end and layer y.
          Edge edge = data.getAssociatedEdge();
          IEdgeData edgeData = provider.getEdgeData(edge);
          if (edgeData.getAssociatedEdge() != null) {
            edge = edgeData.getAssociatedEdge();
          }
          YList path = copyInnerPath(graph, edge);
          Edge sameLayerEdge = (Edge) data.getFirstSameLayerEdgeCell().getInfo();
          Edge endEdge = alternativePaths != null && alternativePaths.get(edge) != null ? edge : sameLayerEdge;
          path.addLast(targetPoint(graph, endEdge));
          path.addFirst(sourcePoint(graph, edge));
          YPoint lower = (YPoint) path.last();
          YPoint upper = (YPoint) path.first();
          //search the segment from the start that leaves the layer downwards
          for (ListCell lc = path.firstCell().succ(); lc != null; lc = lc.succ()) {
            YPoint point = (YPoint) lc.getInfo();
            if (point.y > lower.y && point.y > layerY) {
              upper = (YPoint) lc.pred().getInfo();
              lower = point;
              break;
            }
          }
          double x;
          if (lower.y != upper.y) {
            x = upper.x + (lower.x - upper.x) * ((layerY - upper.y) / (lower.y - upper.y));
          } else {
            x = (upper.x + lower.x) * 0.5;
          }
          graph.setCenter(node, x, layerY);
        } else if (dataType == (byte) NodeDataType.SAME_LAYER_CENTER_NODE.value()) {
          // Same-layer center node: downward is set when the source port points north or the
          // target port points south. The edge's points are framed by the end points of its two
          // same-layer edges, ordered by which one meets the edge's source.
          Edge edge = data.getAssociatedEdge();
          PortConstraint sourcePortConstraint = provider.getEdgeData(edge).getSourcePortConstraint();
          PortConstraint targetPortConstraint = provider.getEdgeData(edge).getTargetPortConstraint();
          boolean downward = (sourcePortConstraint != null && sourcePortConstraint.isAtNorth())
              || (targetPortConstraint != null && targetPortConstraint.isAtSouth());
          YList pointList = graph.getPointList(edge);
          Edge firstEdge = (Edge) data.getFirstSameLayerEdgeCell().getInfo();
          Edge secondEdge = (Edge) data.getFirstSameLayerEdgeCell().succ().getInfo();
          if (firstEdge.opposite(node) == edge.source()) {
            pointList.addFirst(graph.getSourcePointAbs(firstEdge));
            pointList.addLast(graph.getTargetPointAbs(secondEdge));
          } else {
            pointList.addFirst(graph.getSourcePointAbs(secondEdge));
            pointList.addLast(graph.getTargetPointAbs(firstEdge));
          }
          YPoint segStart = (YPoint) pointList.first();
          YPoint segEnd = (YPoint) pointList.last();
          // Looks for a segment running in the chosen direction whose lower end reaches middleY;
          // e.g. ends at y 100 and 140 give middleY 120, and a downward segment from y 110 to 130
          // qualifies. Without a match, the last segment examined in that direction is used, or
          // the two ends if none runs that way.
          double middleY = (segStart.y + segEnd.y) * 0.5;
          //search a segment in the given direction that crosses the middle between the end points
          for (ListCell lc = pointList.firstCell().succ(); lc != null; lc = lc.succ()) {
            YPoint p1 = (YPoint) lc.pred().getInfo();
            YPoint p2 = (YPoint) lc.getInfo();
            if (downward == (p2.y > p1.y)) {
              segStart = p2.y < p1.y ? p2 : p1;
              segEnd = p2.y > p1.y ? p2 : p1;
              if (segStart.y < middleY && segEnd.y >= middleY) {
                break;
              }
            }
          }
          double x;
          // A horizontal segment falls back to the midpoint of the framed path's ends.
          if (segEnd.y - segStart.y != 0.0) {
            x = segStart.x + (segEnd.x - segStart.x) * ((layerY - segStart.y) / (segEnd.y - segStart.y));
          } else {
            x = (((YPoint) pointList.first()).x + ((YPoint) pointList.last()).x) * 0.5;
          }
          graph.setCenter(node, x, layerY);
        } else if (dataType == (byte) NodeDataType.BEND.value()) {
          // Bend dummies of an edge handled by the loop helper are placed together with that
          // edge's other bends in this layer. Types 4 and 5 are the exception and go through the
          // general path interpolation below. All other bends use that interpolation and also join
          // bendNodes.
          Edge associatedEdge = data.getAssociatedEdge();
          IEdgeData edgeData = provider.getEdgeData(associatedEdge);
          INodeData sourceData = provider.getNodeData(associatedEdge.source());
          INodeData targetData = provider.getNodeData(associatedEdge.target());
          YPoint startPoint = null;
          YPoint endPoint = null;
          boolean handledEdge = false;
          boolean handled = false;
          Node firstNode = null;
          Node middleNode = null;
          Node secondNode = null;
          if (edgeData != null && edgeData.getAssociatedEdge() != null) {
            // The original edge is found through the associated-edge chain; its end points become
            // the default start and end for interpolation.
            Edge original = getOriginalEdge(provider, data);
            handledEdge = loopHelper != null && loopHelper.isHandled(original);
            if (handledEdge) {
              associatedEdge = original;
              startPoint = sourcePoint(graph, associatedEdge);
              endPoint = targetPoint(graph, associatedEdge);
              int edgeType = loopHelper.getEdgeType(original);
              // Edge types 4 and 5 are not split by role; the final else branch below places the
              // node by interpolation.
              if (edgeType == 4 || edgeType == 5) {
                handled = true;
                nodeSet.add(node);
              } else {
                // The other bends of the edge in this layer share the original edge; one to three
                // are supported, and any other count throws.
                NodeList sameEdgeBends = collectBendNodes(layer, original, provider);
                if (sameEdgeBends.isEmpty() || sameEdgeBends.size() > 3) {
                  throw new IllegalStateException("Zero or > 3 bend nodes of the edge in the same layer!");
                }
                for (INodeCursor nc = sameEdgeBends.nodes(); nc.ok(); nc.next()) {
                  Node bend = nc.node();
                  Edge bendEdge = provider.getNodeData(bend).getAssociatedEdge();
                  INodeData bendSourceData = provider.getNodeData(bendEdge.source());
                  INodeData bendTargetData = provider.getNodeData(bendEdge.target());
                  byte sourceType = (byte) bendSourceData.getType().value();
                  byte targetType = (byte) bendTargetData.getType().value();
                  // The role comes from a recursive-edge dummy at either end of the bend's edge (0
                  // first, 1 second, other values middle). A lone bend without one is middle (2),
                  // and -1 also lands in middle.
                  byte bendPosition = -1;
                  if (sourceType == (byte) NodeDataType.RECURSIVE_EDGE_DUMMY.value()) {
                    bendPosition = ((RecursiveEdgeSupport.RecursiveDummyData) bendSourceData).getPosition();
                  } else if (targetType == (byte) NodeDataType.RECURSIVE_EDGE_DUMMY.value()) {
                    bendPosition = ((RecursiveEdgeSupport.RecursiveDummyData) bendTargetData).getPosition();
                  } else if (sameEdgeBends.size() == 1) {
                    bendPosition = 2;
                  }
                  if (bendPosition == 0) {
                    firstNode = bend;
                  } else if (bendPosition == 1) {
                    secondNode = bend;
                  } else {
                    middleNode = bend;
                  }
                  // Marking every bend of the edge lets the loop skip the ones it has not reached
                  // yet.
                  nodeSet.add(bend);
                }
              }
            }
          }
          if (!handledEdge && !handled) {
            bendNodes.add(node);
          }
          // Passes when at least two roles are filled, since any filled role needs another filled
          // role. All three roles go to placeThreeBendNodes and two to placeTwoBendNodes; a single
          // filled role falls to placeBendNode.
          if (handledEdge && !handled
              && (middleNode == null || firstNode != null || secondNode != null)
              && (firstNode == null || middleNode != null || secondNode != null)
              && (secondNode == null || middleNode != null || firstNode != null)) {
            if (firstNode != null && secondNode != null && middleNode != null) {
              placeThreeBendNodes(graph, provider, layerTop[i], layerBottom[i], layerY,
                  getPath(graph, associatedEdge), firstNode, middleNode, secondNode, nodesOk, associatedEdge);
            } else {
              placeTwoBendNodes(graph, provider, i, layerTop[i], layerBottom[i], layerY, nodesOk,
                  associatedEdge, firstNode, middleNode, secondNode);
            }
          } else if (handledEdge && !handled) {
            // Role byte: 0 for first, 1 for second, 2 for middle.
            placeBendNode(graph, provider, node,
                firstNode != null ? (byte) 0 : secondNode != null ? (byte) 1 : (byte) 2,
                associatedEdge, layerTop[i], layerBottom[i], layerY, nodesOk);
          } else {
            // General case: interpolates the node's x on the path of the edge it represents.
            // pathSource and pathTarget are used to find the path ends by walking the dummy chain.
            Node pathSource = associatedEdge.source();
            Node pathTarget = associatedEdge.target();
            if ((byte) edgeData.getType().value() == (byte) EdgeDataType.GROUP_NODE_INTERCONNECTOR.value()) {
              // Interconnector between groups: its path comes from the connected edge, found
              // directly or by searching for an edge whose group ids match this edge's end groups.
              Edge connected = edgeData.getAssociatedEdge();
              // Searches the source's in-edges first, then the target's out-edges, comparing the
              // source and target group of each associated edge with the groups of this edge's end
              // nodes.
              if (connected == null) {
                //search the edge that connects the groups of both end nodes
                Edge inEdge = associatedEdge.source().firstInEdge();
                connected = provider.getEdgeData(inEdge).getAssociatedEdge();
                IEdgeData inData = provider.getEdgeData(connected);
                while (inEdge != null) {
                  if (sourceData.getGroupId().equals(inData.getSourceGroup())
                      && targetData.getGroupId().equals(inData.getTargetGroup())) {
                    break;
                  }
                  inEdge = inEdge.nextInEdge();
                  if (inEdge != null) {
                    connected = provider.getEdgeData(inEdge).getAssociatedEdge();
                    inData = provider.getEdgeData(connected);
                  }
                }
                if (inEdge == null) {
                  Edge outEdge = associatedEdge.target().firstOutEdge();
                  connected = provider.getEdgeData(outEdge).getAssociatedEdge();
                  IEdgeData outData = provider.getEdgeData(connected);
                  while (outEdge != null) {
                    if (sourceData.getGroupId().equals(outData.getSourceGroup())
                        && targetData.getGroupId().equals(outData.getTargetGroup())) {
                      break;
                    }
                    outEdge = outEdge.nextOutEdge();
                    if (outEdge != null) {
                      connected = provider.getEdgeData(outEdge).getAssociatedEdge();
                      outData = provider.getEdgeData(connected);
                    }
                  }
                }
              }
              pathSource = associatedEdge.source();
              pathTarget = associatedEdge.target();
              associatedEdge = connected;
              startPoint = sourcePoint(graph, associatedEdge);
              endPoint = targetPoint(graph, associatedEdge);
            } else {
              // Edge leaving a group node dummy. An unhandled edge steps to its associated edge
              // and starts the path at that edge's source point. A handled edge keeps the original
              // edge and takes pathSource from the bend's own edge.
              if ((byte) sourceData.getType().value() == (byte) NodeDataType.SOURCE_GROUP_NODE.value()
                  || (byte) sourceData.getType().value() == (byte) NodeDataType.TARGET_GROUP_NODE.value()) {
                if (handledEdge) {
                  pathSource = data.getAssociatedEdge().source();
                } else {
                  pathSource = associatedEdge.source();
                  associatedEdge = provider.getEdgeData(associatedEdge).getAssociatedEdge();
                }
                pathTarget = associatedEdge.target();
                startPoint = sourcePoint(graph, associatedEdge);
              }
              // Mirror of the source case for an edge ending at a group node dummy.
              if ((byte) targetData.getType().value() == (byte) NodeDataType.SOURCE_GROUP_NODE.value()
                  || (byte) targetData.getType().value() == (byte) NodeDataType.TARGET_GROUP_NODE.value()) {
                if (handledEdge) {
                  pathTarget = data.getAssociatedEdge().target();
                } else {
                  pathTarget = associatedEdge.target();
                  associatedEdge = provider.getEdgeData(associatedEdge).getAssociatedEdge();
                }
                pathSource = associatedEdge.source();
                endPoint = targetPoint(graph, associatedEdge);
              }
            }

            // copyInnerPath drops both end points so that each end can be chosen explicitly below.
            YList path = copyInnerPath(graph, associatedEdge);
            //complete the start of the path
            if (startPoint != null) {
              // Start point priority: explicit start, then alternative path start, then the source
              // point of the in-edge chain leading up to pathSource, then the center of a group
              // edge proxy. Otherwise the path stays open at its start.
              path.addFirst(startPoint);
            } else if (alternativePaths != null && alternativePaths.get(associatedEdge) != null) {
              path.addFirst(sourcePoint(graph, associatedEdge));
            } else {
              // Walks up first in-edges from this node until an edge leaves pathSource; e.g. a
              // chain source, d1, d2 with this node at d2 ends at the edge from source to d1.
              Edge edge = node.firstInEdge();
              while (edge != null && edge.source() != pathSource) {
                edge = edge.source().firstInEdge();
              }
              if (edge != null) {
                path.addFirst(graph.getSourcePointAbs(edge));
              } else if ((byte) sourceData.getType().value() == (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()) {
                path.addFirst(graph.getCenter(associatedEdge.source()));
              }
            }
            //complete the end of the path
            if (endPoint != null) {
              // End point priority mirrors the start: explicit end, then alternative path end,
              // then the target point of the out-edge chain reaching pathTarget, then a group edge
              // proxy's center.
              path.addLast(endPoint);
            } else if (alternativePaths != null && alternativePaths.get(associatedEdge) != null) {
              path.addLast(targetPoint(graph, associatedEdge));
            } else {
              Edge edge = node.firstOutEdge();
              while (edge != null && edge.target() != pathTarget) {
                edge = edge.target().firstOutEdge();
              }
              if (edge != null) {
                path.addLast(graph.getTargetPointAbs(edge));
              } else if ((byte) targetData.getType().value() == (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()) {
                path.addLast(graph.getCenter(associatedEdge.target()));
              }
            }
            // The x is sampled within this layer's band.
            graph.setCenter(node, pathXAt(path, layerTop[i], layerBottom[i], layerY), layerY);
          }
        } else if (dataType == (byte) NodeDataType.GROUP_BEGIN.value()) {
          // Group begin and end dummies mark the left and right borders of the group's bounds.
          LayoutNodeInfo info = grouping.getInfo(data.getGroupNode());
          graph.setCenter(node, info.bounds.x, layerY);
        } else if (dataType == (byte) NodeDataType.GROUP_END.value()) {
          LayoutNodeInfo info = grouping.getInfo(data.getGroupNode());
          graph.setCenter(node, info.bounds.x + info.bounds.width, layerY);
        } else if (dataType == (byte) NodeDataType.RECURSIVE_EDGE_DUMMY.value()) {
          // Recursive-edge dummy: its partner is the other end of its first same-layer edge. When
          // the partner is a recursive dummy still in the graph, both are placed together by role
          // and the partner is skipped later.
          Node partner = null;
          ListCell firstSameLayerEdgeCell = data.getFirstSameLayerEdgeCell();
          if (firstSameLayerEdgeCell != null) {
            partner = ((Edge) firstSameLayerEdgeCell.getInfo()).opposite(node);
          }
          Edge associatedEdge = provider.getNodeData(node).getAssociatedEdge();
          if (partner != null && graph.contains(partner)
              && (byte) provider.getNodeData(partner).getType().value() == (byte) NodeDataType.RECURSIVE_EDGE_DUMMY.value()) {
            Node firstNode = null;
            Node secondNode = null;
            Node middleNode = null;
            switch (((RecursiveEdgeSupport.RecursiveDummyData) provider.getNodeData(node)).getPosition()) {
              case 0:
                firstNode = node;
                break;
              case 1:
                secondNode = node;
                break;
              default:
                middleNode = node;
                break;
            }
            switch (((RecursiveEdgeSupport.RecursiveDummyData) provider.getNodeData(partner)).getPosition()) {
              case 0:
                firstNode = partner;
                break;
              case 1:
                secondNode = partner;
                break;
              default:
                middleNode = partner;
                break;
            }
            nodeSet.add(partner);
            placeTwoBendNodes(graph, provider, i, layerTop[i], layerBottom[i], layerY, nodesOk,
                associatedEdge, firstNode, middleNode, secondNode);
          } else {
            // Without such a partner, the dummy is placed alone in its own role.
            placeBendNode(graph, provider, node,
                ((RecursiveEdgeSupport.RecursiveDummyData) provider.getNodeData(node)).getPosition(),
                associatedEdge, layerTop[i], layerBottom[i], layerY, nodesOk);
          }
        } else if (dataType == (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()) {
          // Group edge proxies keep their x. If the loop helper handles their edge and the
          // predecessor is deferred, that chain is pulled to the edge's end x here.
          if (node.firstInEdge() != null && nodesOk.getCount() > 0) {
            Edge associatedEdge = data.getAssociatedEdge();
            if (loopHelper != null && loopHelper.isHandled(associatedEdge)) {
              Node upperNode = node.firstInEdge().source();
              if (nodesOk.contains(upperNode)) {
                YPoint point = node == associatedEdge.source()
                    ? sourcePoint(graph, associatedEdge) : targetPoint(graph, associatedEdge);
                alignUpperNodes(graph, nodesOk, node, node.firstInEdge(), point.x);
              }
            }
          }
        }
      }
      // Only layers with two or more plain bends can hold bends sharing one x.
      if (bendNodes.size() > 1) {
        layerNodes[i] = bendNodes;
      }
    }

    // Runs before the sort, so bends at identical x get an order taken from their neighbors
    // instead of a tie.
    separateCollinearNodes(graph, layers, layerNodes);

    // Each layer is sorted by the center x computed above.
    GivenSequenceSequencer sequencer = new GivenSequenceSequencer((Comparator) null);
    Comparator sequenceComparator = new SequenceCenterXComparator(graph);
    sequencer.setSequenceComparator(sequenceComparator);
    sequencer.sequenceNodeLayers(graph, layers, provider, factory);
    // Reset so the next run, and later calls to sourcePoint and targetPoint, use the graph's own
    // paths.
    this.edgePaths = null;
    if (loopHelper != null) loopHelper.cleanUp();
  }

  /**
   * Runs separateLayer for every layer index whose entry holds a bend list; null entries are
   * layers with fewer than two plain bends.
   */
  private static void separateCollinearNodes(LayoutGraph lg, ILayers rc, NodeList[] incomingEdgesForGroup) {
    for (int i = 0; i < incomingEdgesForGroup.length; ++i) {
      NodeList nl = incomingEdgesForGroup[i];
      if (nl != null) {
        separateLayer(lg, rc, i, nl);
      }
    }
  }

  private static void separateLayer(LayoutGraph lg, ILayers rc, int groupCount, NodeList originalNl) {
    // Sorting by x puts nodes with equal x next to each other, so each run is read off the front.
    // E.g. x values 10, 10, 10, 20 give one cluster of three at 10, then a single 20 that the loop
    // leaves alone.
    originalNl.sort(new CenterXComparator(lg));

    for (; originalNl.size() > 1;) {
      NodeList coCluster = new NodeList();
      coCluster.add(originalNl.popNode());
      double value = lg.getCenterX(coCluster.firstNode());
      while (!originalNl.isEmpty()) {
        //this is collinear so shift
        double newValue = lg.getCenterX(originalNl.firstNode());
        if (value == newValue) {
          coCluster.add(originalNl.popNode());
        } else {
          break;
        }
      }
      if (coCluster.size() >= 2) {
        separate(lg, rc, groupCount, coCluster);
      }
    }
  }

  /**
   * Tries to order a cluster by successors first, and by predecessors only when that fails; if
   * both fail, the nodes keep their shared x.
   */
  private static void separate(LayoutGraph lg, ILayers rc, int groupCount, NodeList nl) {
    if (shiftByNeighbors(lg, rc, groupCount, nl, true) == false) {
      shiftByNeighbors(lg, rc, groupCount, nl, false);
    }
  }

  /**
   * Orders collinear nodes by the x-coordinates of their neighbors in the following (or preceding) layers and shifts
   * them slightly apart in that order.
   */
  private static boolean shiftByNeighbors(LayoutGraph lg, ILayers rc, int groupCount, NodeList nl, boolean down) {
    // Each entry starts with the node's first successor (or predecessor), or with the node itself
    // when there is none, together with that neighbor's x.
    ShiftEntry[] shift = new ShiftEntry[nl.size()];
    int n = 0;
    for (INodeCursor nc = nl.nodes(); nc.ok(); nc.next(), ++n) {
      Node node = nc.node();
      Node neighbor;
      if (down) {
        neighbor = node.outDegree() > 0 ? node.firstOutEdge().target() : node;
      } else {
        neighbor = node.inDegree() > 0 ? node.firstInEdge().source() : node;
      }
      shift[n] = new ShiftEntry(node, neighbor, lg.getCenterX(neighbor));
    }


    // groupCount is a layer index; it moves one layer per round and ends the search once it leaves
    // the layers.
    groupCount = (down) ? groupCount + 1 : groupCount - 1;

    while (true) {
      boolean couldShift = false;
      if (down ? (groupCount < rc.size()) : groupCount >= 0) {
        // When all neighbor x values differ, the nodes are ordered by them: the first keeps its x
        // and each next one gets eps more. E.g. three nodes at 50 with neighbors at 70, 30 and 40
        // end at 50 + 2e-6, 50 and 50 + 1e-6.
        if (hasDistinctValues(shift)) {
          //do the shift
          Comparators.sort(shift, new ShiftComparator());
          double value = lg.getCenterX(shift[0].node);
          value += eps;
          for (int i0 = 1; i0 < shift.length; ++i0) {
            lg.setCenter(shift[i0].node, value, lg.getCenterY(shift[i0].node));
            value += eps;
          }
          return true;
        }
        // Otherwise every neighbor that can steps along one more edge; when none can, the order
        // cannot be resolved.
        for (int index = 0; index < shift.length; ++index) {
          ShiftEntry entry = shift[index];
          if (down) {
            if (entry.neighbor.outDegree() > 0) {
              entry.neighbor = entry.neighbor.firstOutEdge().target();
              entry.x = lg.getCenterX(entry.neighbor);
              couldShift = true;
            }
          } else {
            if (entry.neighbor.inDegree() > 0) {
              entry.neighbor = entry.neighbor.firstInEdge().source();
              entry.x = lg.getCenterX(entry.neighbor);
              couldShift = true;
            }
          }
        }
        if (couldShift == false) {
          return false;
        }
      } else {
        return false;
      }
      groupCount = (down) ? groupCount + 1 : groupCount - 1;
    }

  }

  /**
   * True only when no two entries share an x. The first loop exits early on equal adjacent
   * entries, and the sorted copy catches equal values that are not adjacent, e.g. 5, 7, 5.
   */
  private static boolean hasDistinctValues(ShiftEntry[] shift) {
    double[] values = new double[shift.length];
    for (int i0 = 0; i0 < shift.length; ++i0) {
      ShiftEntry entry = shift[i0];
      double value = entry.x;
      if (i0 > 0 && value == shift[i0 - 1].x) {
        return false;
      }
      values[i0] = value;
    }
    Arrays.sort(values);
    for (int index = 1; index < values.length; ++index) {
      if (values[index - 1] == values[index]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the average x-coordinate at which the incoming (or outgoing) edges of the node cross the given y-coordinate.
   */
  private double averageCrossingX(LayoutGraph lg, ILayoutDataProvider dpKey, Node node, double startY, double endY, boolean inPlace) {
    // The mean sums one crossing per edge and divides by the degree; callers only call it when
    // that degree is positive.
    double cumulatedX = 0;
    int crossCount;
    Edge e;
    for (IEdgeCursor ec = inPlace ? node.getInEdgeCursor((Edge) null) : node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
      //this edge
      e = ec.edge();
      // Each edge is resolved to its associated edge and then, one more level up, to that edge's
      // associated edge when there is one.
      IEdgeData ed = dpKey.getEdgeData(e);
      //original edge
      e = ed.getAssociatedEdge();
      //get recursive parent if possible
      IEdgeData ed2 = dpKey.getEdgeData(e);
      if (ed2 != null) {
        if (ed2.getAssociatedEdge() != null) {
          e = ed2.getAssociatedEdge();
        }
      }

      YList pointList = getPath(lg, e);
      // In-edges are sampled between the path start and startY, out-edges between startY and the
      // path end, both at endY.
      if (inPlace) {
        double edgeStart = ((YPoint) pointList.first()).y;
        cumulatedX += pathXAt(pointList, edgeStart, startY, endY);
      } else {
        double edgeEnd = ((YPoint) pointList.last()).y;
        cumulatedX += pathXAt(pointList, startY, edgeEnd, endY);
      }
    }
    crossCount = inPlace ? node.inDegree() : node.outDegree();
    cumulatedX /= crossCount;
    return cumulatedX;
  }

  /**
   * Stores the alternative edge paths and, if requested, the paths of edges at groups clipped to the group bounds.
   */
  private void prepareEdgePaths(LayoutGraph graph, ILayoutDataProvider provider, double[] layerTop, double[] layerBottom,
                                ILayers layers, boolean floatSplits) {
    IDataProvider alternativePaths = graph.getDataProvider(HierarchicLayout.ALTERNATIVE_EDGE_PATH_DPKEY);
    IDataProvider groupBounds = graph.getDataProvider(HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY);
    // Edges the grouping support reports as having alternative paths; without any, only the loop
    // helper may fill edgePaths.
    EdgeList pathEdges = grouping.getAlternativePathEdges();
    if (pathEdges != null && !pathEdges.isEmpty()) {
      edgePaths = Maps.createHashedEdgeMap();
      for (IEdgeCursor ec = pathEdges.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        YPointPath path = (YPointPath) alternativePaths.get(edge);
        YList points = new YList(path.cursor());
        // Stored paths follow the edge's direction in the layered graph, so a reversed edge's
        // alternative path is reversed.
        if (provider.getEdgeData(edge).isReversed()) {
          points.reverse();
        }
        edgePaths.set(edge, points);
      }
      // Clipping is only requested by the group-only pass, where outside nodes are hidden and a
      // boundary edge is cut at the group border.
      if (floatSplits) {
        INodeMap map = Maps.createHashedNodeMap();
        INodeMap grouped = grouping.markGroupedNodes(graph, provider, groupBounds, map);
        for (IEdgeCursor ec = pathEdges.edges(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          if (grouping.isGroupBoundaryEdge(edge)) {
            // The inside end decides both the group to clip to and the clipping direction.
            boolean sourceInside = grouped.getBool(edge.source());
            Node node = sourceInside ? edge.source() : edge.target();
            Node groupNode = node;
            // Climbs to the nearest node with alternative bounds, starting at the inside end
            // itself.
            while (groupNode != null && groupBounds.get(groupNode) == null) {
              groupNode = grouping.getParentGroup(groupNode);
            }
            if (!grouping.isGroupNode(groupNode)) {
              throw new IllegalStateException("Did not find group node!");
            }
            // A proxy that already stands for the edge at this group is left unclipped. Otherwise
            // the drawn path is clipped and kept when at least two points remain.
            if (groupNode != null
                && !((byte) provider.getNodeData(node).getType().value() == (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()
                && provider.getNodeData(node).getGroupNode() == groupNode)) {
              LayoutNodeInfo info = grouping.getInfo(groupNode);
              YList pathList = graph.getPathList(edge);
              clipPath(pathList, info.clipBounds, sourceInside);
              if (pathList.size() >= 2) {
                edgePaths.set(edge, pathList);
              }
            }
          }
        }
      }
    }
    // Loop helper paths go into the same map, which is created here if no alternative paths made
    // one.
    if (loopHelper == null) {
      return;
    }
    if (!loopHelper.isEnabled()) {
      return;
    }
    if (edgePaths == null) {
      edgePaths = Maps.createHashedEdgeMap();
    }
    loopHelper.computePaths(graph, provider, edgePaths, layerTop, layerBottom, layers, floatSplits);
  }

  /**
   * Cuts the path where it leaves the rectangle and appends (or prepends) the point on the border instead.
   */
  private static void clipPath(YList path, YRectangle rectangle, boolean fromStart) {
    // With fromStart the path starts inside: leading outside points are dropped, the first inside
    // run is kept, everything after it is removed, and the border point toward the first outside
    // point is appended. E.g. rectangle 0..100 on both axes and path (50,50), (50,80), (50,150),
    // (50,200) becomes (50,50), (50,80), (50,100).
    if (fromStart) {
      ListCell cell = path.firstCell();
      while (cell != null && !isInside((YPoint) cell.getInfo(), rectangle)) {
        cell = cell.succ();
        path.pop();
      }
      if (cell != null) {
        ListCell next = cell.succ();
        YPoint inside = (YPoint) cell.getInfo();
        YPoint outside = null;
        while (next != null && isInside((YPoint) next.getInfo(), rectangle)) {
          inside = (YPoint) next.getInfo();
          next = next.succ();
        }
        if (next != null) {
          outside = (YPoint) next.getInfo();
          ListCell remove = next;
          while (remove != null) {
            ListCell succ = remove.succ();
            path.removeCell(remove);
            remove = succ;
          }
        }
        if (inside != null && outside != null) {
          YPoint border = clampToBorder(inside, outside, rectangle);
          if (border != null) {
            path.addLast(border);
          }
        }
      }
      return;
    }
    // Mirror case: trailing outside points go, the last inside run is kept, and the border point
    // is prepended.
    ListCell cell = path.lastCell();
    while (cell != null && !isInside((YPoint) cell.getInfo(), rectangle)) {
      cell = cell.pred();
      path.popLast();
    }
    // A path with no inside point ends up empty.
    if (cell == null) {
      return;
    }
    ListCell prev = cell.pred();
    YPoint inside = (YPoint) cell.getInfo();
    YPoint outside = null;
    while (prev != null && isInside((YPoint) prev.getInfo(), rectangle)) {
      inside = (YPoint) prev.getInfo();
      prev = prev.pred();
    }
    if (prev != null) {
      outside = (YPoint) prev.getInfo();
      ListCell remove = prev;
      while (remove != null) {
        ListCell pred = remove.pred();
        path.removeCell(remove);
        remove = pred;
      }
    }
    if (inside == null || outside == null) {
      return;
    }
    YPoint border = clampToBorder(inside, outside, rectangle);
    if (border != null) {
      path.addFirst(border);
    }
  }

  /**
   * Points on the border count as inside.
   */
  private static boolean isInside(YPoint point, YRectangle rectangle) {
    return point.x <= rectangle.x + rectangle.width && point.x >= rectangle.x
        && point.y <= rectangle.y + rectangle.height && point.y >= rectangle.y;
  }

  /**
   * Moves the inside point onto the border of the rectangle in the direction of the outside point.
   */
  private static YPoint clampToBorder(YPoint inside, YPoint outside, YRectangle rectangle) {
    // Each axis is clamped on its own rather than along the line between the points: inside
    // (20,80), outside (130,150) and rectangle 0..100 give (100,100). An axis on which the outside
    // point is within range keeps the inside coordinate.
    double x = inside.getX();
    double y = inside.getY();
    if (outside.x < rectangle.getX()) {
      x = rectangle.getX();
    } else if (outside.x > rectangle.getX() + rectangle.getWidth()) {
      x = rectangle.getX() + rectangle.getWidth();
    }
    if (outside.y < rectangle.getY()) {
      y = rectangle.getY();
    } else if (outside.y > rectangle.getY() + rectangle.getHeight()) {
      y = rectangle.getY() + rectangle.getHeight();
    }
    return new YPoint(x, y);
  }

  /**
   * Places a single bend node of the edge in this layer.
   *
   * @param position 0=first, 1=second, otherwise middle
   */
  private void placeBendNode(LayoutGraph lg, ILayoutDataProvider dpKey, Node bendNode, byte position, Edge edge,
                             double startY, double endY, double layerY, SimpleSet nodesOk) {
    // Path choice: the loop helper's precomputed path for this role, or else the inner path
    // extended by any end point that lies on another layer.
    INodeData nodeData = dpKey.getNodeData(bendNode);
    int layer = nodeData.getLayer();
    YList edgePath;
    if (loopHelper.hasPrecomputedPath(edge)) {
      edgePath = loopHelper.getPathForPosition(edge, position, getPath(lg, edge));
    } else {
      edgePath = copyInnerPath(lg, edge);
      //extend the path by the end points that are not on this layer
      if (layer != dpKey.getNodeData(edge.source()).getLayer()) {
        edgePath.addFirst(sourcePoint(lg, edge));
      }
      if (layer != dpKey.getNodeData(edge.target()).getLayer()) {
        edgePath.addLast(targetPoint(lg, edge));
      }
    }

    // Any segment in the band is enough for a single node. reset lets the node take the segment
    // nearest to a predecessor that is not deferred when more than one segment fits.
    BandSegmenter bs = new BandSegmenter(lg, edgePath, startY, endY, layerY);
    //if the edge passes this layer use its segments
    if (bs.segmentCount() >= 1) {
      if (position == 0) {
        bs.place(bendNode, null, null, nodesOk, edge, 1, true);
      } else if (position == 1) {
        bs.place(null, null, bendNode, nodesOk, edge, 1, true);
      } else {
        bs.place(null, bendNode, null, nodesOk, edge, 1, true);
      }
      return;
    }

    //follow the predecessor if it was not placed yet
    if (bendNode.firstInEdge() != null) {
      // With no segment, the node copies the x of a predecessor that was not deferred.
      if (nodesOk.contains(bendNode.firstInEdge().source()) == false) {
        lg.setCenter(bendNode, lg.getCenterX(bendNode.firstInEdge().source()), layerY);
        return;
      }
    }

    Edge e = null;
    if ((byte) nodeData.getType().value() == (byte) NodeDataType.RECURSIVE_EDGE_DUMMY.value() && nodeData.getFirstSameLayerEdgeCell() != null) {
      e = (Edge) nodeData.getFirstSameLayerEdgeCell().getInfo();
    }
    // Nodes other than recursive dummies of a lower same-layer edge are deferred and may be moved
    // later by alignUpperNodes.
    if (e == null || dpKey.getEdgeData(e).isUpperSameLayerEdge()) {
      nodesOk.add(bendNode);
      return;
    }

    double newBendPos;
    // Lower recursive dummies go to the edge's source x for role 0, its target x for role 1, or
    // their midpoint otherwise, e.g. 40 and 100 give 70.
    if (position == 1) {
      newBendPos = targetPoint(lg, edge).x;
    } else if (position == 0) {
      newBendPos = sourcePoint(lg, edge).x;
    } else {
      newBendPos = (sourcePoint(lg, edge).x + targetPoint(lg, edge).x) * .5d;
    }
    lg.setCenter(bendNode, newBendPos, layerY);
    alignUpperNodes(lg, nodesOk, bendNode, bendNode.firstInEdge(), newBendPos);
  }

  /**
   * Places three bend nodes of the same edge in this layer.
   */
  private void placeThreeBendNodes(LayoutGraph lg, ILayoutDataProvider dpKey, double startY, double endY, double layerY,
                                   YList edgePath, Node firstNode, Node middleNode, Node secondNode, SimpleSet nodesOk,
                                   Edge edge) {
    // With a precomputed path, each role is placed on its own path.
    if (loopHelper.hasPrecomputedPath(edge)) {
      if (firstNode != null) {
        placeBendNode(lg, dpKey, firstNode, (byte) 0, edge, startY, endY, layerY, nodesOk);
      }
      if (middleNode != null) {
        placeBendNode(lg, dpKey, middleNode, (byte) 2, edge, startY, endY, layerY, nodesOk);
      }
      if (secondNode == null) {
        return;
      }
      placeBendNode(lg, dpKey, secondNode, (byte) 1, edge, startY, endY, layerY, nodesOk);
      return;
    }
    BandSegmenter bs = new BandSegmenter(lg, edgePath, startY, endY, layerY);
    // Three band segments let the segmenter place first, middle and second from left to right.
    if (bs.segmentCount() >= 3) {
      bs.place(firstNode, middleNode, secondNode, nodesOk, edge, 3, false);
      return;
    }
    // Fallback per node, relying on each of the three having an incoming edge. A node follows a
    // predecessor that is not deferred; otherwise it takes the path x at the band top (first), the
    // band bottom (second) or layer y (middle) and pulls the deferred chain along.
    Node firstUpper = firstNode.firstInEdge().source();
    if (!nodesOk.contains(firstUpper)) {
      lg.setCenter(firstNode, lg.getCenterX(firstUpper), layerY);
    } else {
      double x = pathXAt(edgePath, startY, endY, startY);
      lg.setCenter(firstNode, x, layerY);
      alignUpperNodes(lg, nodesOk, firstNode, firstNode.firstInEdge(), x);
    }
    Node secondUpper = secondNode.firstInEdge().source();
    if (!nodesOk.contains(secondUpper)) {
      lg.setCenter(secondNode, lg.getCenterX(secondUpper), layerY);
    } else {
      double x = pathXAt(edgePath, startY, endY, endY);
      lg.setCenter(secondNode, x, layerY);
      alignUpperNodes(lg, nodesOk, secondNode, secondNode.firstInEdge(), x);
    }
    Node middleUpper = middleNode.firstInEdge().source();
    if (!nodesOk.contains(middleUpper)) {
      lg.setCenter(middleNode, lg.getCenterX(middleUpper), layerY);
      return;
    }
    double x = pathXAt(edgePath, startY, endY, layerY);
    lg.setCenter(middleNode, x, layerY);
    alignUpperNodes(lg, nodesOk, middleNode, middleNode.firstInEdge(), x);
  }

  /**
   * Places up to three bend nodes of the same edge in this layer.
   */
  private void placeTwoBendNodes(LayoutGraph lg, ILayoutDataProvider dpKey, int layer, double startY, double endY,
                                 double layerY, SimpleSet nodesOk, Edge edge, Node dummyNode, Node first2DummyNode,
                                 Node second2DummyNode) {
    // Roles as passed by callers: dummyNode is first (0), first2DummyNode is middle (2),
    // second2DummyNode is second (1); any of them may be null.
    if (loopHelper.hasPrecomputedPath(edge)) {
      if (dummyNode != null) {
        placeBendNode(lg, dpKey, dummyNode, (byte) 0, edge, startY, endY, layerY, nodesOk);
      }
      if (first2DummyNode != null) {
        placeBendNode(lg, dpKey, first2DummyNode, (byte) 2, edge, startY, endY, layerY, nodesOk);
      }
      if (second2DummyNode == null) {
        return;
      }
      placeBendNode(lg, dpKey, second2DummyNode, (byte) 1, edge, startY, endY, layerY, nodesOk);
      return;
    }
    YList edgePath = copyInnerPath(lg, edge);
    // Path ends lying on this very layer are not added.
    boolean first2OnLayer = layer == dpKey.getNodeData(edge.source()).getLayer();
    boolean secondOnLayer = layer == dpKey.getNodeData(edge.target()).getLayer();


    //extend the begin and end point of the lists if not already on the layer
    if (!first2OnLayer) {
      // The source point is skipped when the inner path is empty and the target is on this layer,
      // and the target point is only added to a non-empty path. So a bend-free path with one end
      // on this layer stays empty and yields no segment.
      if (!(edgePath.isEmpty() && secondOnLayer)) {
        YPoint firstPoint = sourcePoint(lg, edge);
        edgePath.addFirst(firstPoint);
      }
    }
    if (!secondOnLayer) {
      if (!(edgePath.isEmpty())) {
        YPoint lastPoint = targetPoint(lg, edge);
        edgePath.addLast(lastPoint);
      }
    }

    // With two or more segments the segmenter places the nodes; reset is off, so segments are
    // assigned purely by left, middle and right.
    BandSegmenter bs = new BandSegmenter(lg, edgePath, startY, endY, layerY);
    //if the edge passes this layer use its segments
    if (bs.segmentCount() >= 2) {
      bs.place(dummyNode, first2DummyNode, second2DummyNode, nodesOk, edge, 2, false);
      return;
    }

    // nodeA is the second node, or else the first; nodeB is the middle node, or else the first.
    Node nodeA;
    Node nodeB;
    if (second2DummyNode != null) {
      nodeA = second2DummyNode;
    } else {
      nodeA = dummyNode;
    }
    if (first2DummyNode != null) {
      nodeB = first2DummyNode;
    } else {
      nodeB = dummyNode;
    }
    // If both have predecessors that were not deferred, each takes its predecessor's full center,
    // y included.
    Edge edgeA = nodeA.firstInEdge();
    Edge edgeB = nodeB.firstInEdge();
    //align both nodes with their unplaced predecessors
    if (edgeA != null && edgeB != null && nodesOk.contains(edgeA.source()) == false && nodesOk.contains(edgeB.source()) == false) {
      lg.setCenter(nodeA, lg.getCenter(edgeA.source()));
      lg.setCenter(nodeB, lg.getCenter(edgeB.source()));
      return;
    }

    //an upward edge is placed at the middle of its end points
    boolean upwards = false;
    INodeData orgNodeData;
    if (dummyNode != null) {
      orgNodeData = dpKey.getNodeData(dummyNode);
    } else {
      orgNodeData = dpKey.getNodeData(first2DummyNode);
    }
    // Only a recursive dummy whose same-layer edge is not the upper one counts as upward; every
    // other case defers both nodes.
    if ((byte) orgNodeData.getType().value() == (byte) NodeDataType.RECURSIVE_EDGE_DUMMY.value()) {
      Edge realEdge = (Edge) orgNodeData.getFirstSameLayerEdgeCell().getInfo();
      upwards = !dpKey.getEdgeData(realEdge).isUpperSameLayerEdge();
    }
    if (!upwards) {
      nodesOk.add(nodeA);
      nodesOk.add(nodeB);
      return;
    }
    // Upward case: first at the source x, second at the target x, middle at their midpoint, each
    // pulling its deferred chain along.
    double leftCenter = sourcePoint(lg, edge).x;
    double rightCenter = targetPoint(lg, edge).x;
    double centerMiddle = (leftCenter + rightCenter) * .5d;
    if (first2DummyNode != null) {
      lg.setCenter(first2DummyNode, centerMiddle, layerY);
      alignUpperNodes(lg, nodesOk, first2DummyNode, first2DummyNode.firstInEdge(), centerMiddle);
    }
    if (dummyNode != null) {
      lg.setCenter(dummyNode, leftCenter, layerY);
      alignUpperNodes(lg, nodesOk, dummyNode, dummyNode.firstInEdge(), leftCenter);
    }
    if (second2DummyNode != null) {
      lg.setCenter(second2DummyNode, rightCenter, layerY);
      alignUpperNodes(lg, nodesOk, second2DummyNode, second2DummyNode.firstInEdge(), rightCenter);
    }
  }

  /**
   * Moves the already placed chain of predecessors of the node to the given x-coordinate.
   */
  static final void alignUpperNodes(LayoutGraph lg, SimpleSet nodesOk, Node node, Edge inEdge, double newX) {
    // Only nodes in nodesOk move, and they keep their y. The walk follows first in-edges upward
    // from inEdge's source and stops at the first node not in nodesOk or without an in-edge. The
    // node's own first in-edge is only checked for existence.
    if (node.firstInEdge() == null) {
      return;
    }
    Node upperNode = inEdge.source();
    while (nodesOk.contains(upperNode)) {
      lg.setCenter(upperNode, newX, lg.getCenterY(upperNode));
      if (upperNode.firstInEdge() == null) {
        break;
      }
      upperNode = upperNode.firstInEdge().source();
    }
  }

  /**
   * Alternative group bounds, when present for the node, take precedence over its drawn bounding
   * box.
   */
  private static YRectangle getBounds(Node v, LayoutGraph g, IDataProvider groupBounds) {
    YRectangle r = null;
    if (groupBounds != null) {
      r = (YRectangle) groupBounds.get(v);
      if (r != null) {
        return r;
      }
    }
    return g.getBoundingBox(v);
  }

  /**
   * A part of an edge path within the band of a layer.
   */
  private static class EdgeSegment {
    /**
     * start is the higher and end the lower end point of a segment touching a band border.
     * Segments made only of inside points have null ends and just a path. topCrossed and
     * bottomCrossed tell which band border the segment passes.
     */
    private YList path;
    YPoint start, end;
    private boolean topCrossed, bottomCrossed;

    EdgeSegment(YPoint start, YPoint end, YList path, boolean topCrossed, boolean bottomCrossed) {
      this.start = start;
      this.end = end;
      if (path != null) {
        this.path = new YList(path);
      }
      this.topCrossed = topCrossed;
      this.bottomCrossed = bottomCrossed;
    }

    /**
     * get the approx position of the node of this segment
     */
    final double position(double startY, double endY, double layerY) {
      // A segment inside the band returns the mean x of its points, e.g. 10, 20 and 60 give 30.
      // One with a path and a crossed border samples that path, framed by its ends, at layer y,
      // then removes the two added ends. One without a path interpolates between its ends.
      if (path != null && !topCrossed && !bottomCrossed) {

        //return the midpoint of the path points if the segment lies inside the band
        double av = 0;
        for (int i = 0; i < path.size(); ++i) {
          av += ((YPoint) path.get(i)).x;
        }
        return av / path.size();
      } else {
        //if the path is defined get along
        if (path != null) {
          path.addFirst(start);
          path.addLast(end);

          double pos = pathXAt(path, startY, endY, layerY);
          //remove the added end points again
          path.removeCell(path.firstCell());
          path.removeCell(path.lastCell());
          return pos;
        }
        return interpolateX(start, end, layerY);
      }
    }

    /**
     * Segments spanning the whole band; select prefers them for a lone middle node.
     */
    final boolean isBothCrossed() {
      return bottomCrossed && topCrossed;
    }

    final boolean isTopCrossed() {
      return topCrossed;
    }

    final boolean isBottomCrossed() {
      return bottomCrossed;
    }
  }

  /**
   * Splits an edge path into the segments that lie in the band of a layer and places bend nodes on them.
   */
  private static class BandSegmenter {
    /**
     * The counts feed select: crossingCount is the number of segments spanning both borders,
     * partialCount those touching exactly one.
     */
    private final LayoutGraph graph;
    private final double top, bottom, layerY;
    private YList segments;
    private int partialCount;
    private int crossingCount;

    /**
     * startY and endY are the band's top and bottom; the segments are built immediately.
     */
    BandSegmenter(LayoutGraph graph, YList edge, double startY, double endY, double layerY) {
      this.graph = graph;
      top = startY;
      this.bottom = endY;
      this.layerY = layerY;
      this.partialCount = 0;
      this.crossingCount = 0;
      build(edge);
    }


    final int segmentCount() {
      return segments.size();
    }

    /**
     * Compute the segments of an edge path.
     */
    private void build(YList edge) {
      // Walks consecutive point pairs and classifies each step as entering or leaving the band at
      // the top or bottom, jumping over it, or staying inside; inside points gather in insidePath.
      // A partial segment at one border followed by a step through the other border is merged with
      // the inside points into one segment spanning the band.
      segments = new YList();
      if (edge.isEmpty()) {
        return;
      }
      EdgeSegment lastSeg = null;
      YPoint lastPoint = (YPoint) edge.firstCell().getInfo();
      YList insidePath = new YList();
      // A path that starts strictly inside the band begins its inside run with that first point.
      if (lastPoint.y > top && lastPoint.y < bottom) {
        insidePath.add(lastPoint);
      }
      // Points already used by a segment, so that addInside does not reuse them.
      HashSet nodesOnPath = new HashSet<>();
      for (ListCell lc = edge.firstCell().succ(); lc != null; lc = lc.succ()) {
        YPoint currentPoint = (YPoint) lc.getInfo();
        if (lastPoint.y < top && currentPoint.y > top && currentPoint.y <= bottom) {
          //enters the band at the top
          insidePath.add(currentPoint);
          // A bottom-only partial followed by this top step becomes a single band-spanning
          // segment, with the inside points reversed to run top to bottom.
          if (lastSeg != null && !lastSeg.isTopCrossed() && lastSeg.isBottomCrossed()) {
            replaceLast(lastSeg.end, lastPoint, insidePath, nodesOnPath, true, true, true);
            lastSeg = null;
          } else {
            lastSeg = addSegment(lastPoint, currentPoint, null, true, false, nodesOnPath);
          }
        } else if (currentPoint.y < top && lastPoint.y > top && lastPoint.y <= bottom) {
          //leaves the band at the top
          if (lastSeg != null && !lastSeg.isTopCrossed() && lastSeg.isBottomCrossed()) {
            replaceLast(lastSeg.end, currentPoint, insidePath, nodesOnPath, true, true, true);
            lastSeg = null;
          } else {
            // The last inside point is the end of the new partial segment, so it is taken off the
            // run before the rest becomes an inside-only segment.
            if (!insidePath.isEmpty()) {
              insidePath.removeCell(insidePath.lastCell());
              addInside(insidePath, nodesOnPath);
              insidePath.clear();
            }
            lastSeg = addSegment(currentPoint, lastPoint, null, true, false, nodesOnPath);
          }
        } else if (lastPoint.y > bottom && currentPoint.y >= top && currentPoint.y < bottom) {
          //enters the band at the bottom
          insidePath.add(currentPoint);
          // Mirror merge: a top-only partial followed by this bottom step becomes one
          // band-spanning segment, with the inside points kept in order.
          if (lastSeg != null && lastSeg.isTopCrossed() && !lastSeg.isBottomCrossed()) {
            replaceLast(lastPoint, lastSeg.start, insidePath, nodesOnPath, true, true, false);
            lastSeg = null;
          } else {
            lastSeg = addSegment(currentPoint, lastPoint, null, false, true, nodesOnPath);
          }
        } else if (currentPoint.y > bottom && lastPoint.y >= top && lastPoint.y < bottom) {
          //leaves the band at the bottom
          if (lastSeg != null && lastSeg.isTopCrossed() && !lastSeg.isBottomCrossed()) {
            replaceLast(currentPoint, lastSeg.start, insidePath, nodesOnPath, true, true, false);
            lastSeg = null;
          } else {
            if (!insidePath.isEmpty()) {
              insidePath.removeCell(insidePath.lastCell());
              addInside(insidePath, nodesOnPath);
              insidePath.clear();
            }
            lastSeg = addSegment(lastPoint, currentPoint, null, false, true, nodesOnPath);
          }
        } else if (lastPoint.y < top && currentPoint.y > bottom) {
          //cross
          addSegment(lastPoint, currentPoint, null, true, true, nodesOnPath);
          // A jump over the whole band clears the merge candidate.
          lastSeg = null;
        } else if (lastPoint.y > bottom && currentPoint.y < top) {
          //cross
          addSegment(currentPoint, lastPoint, null, true, true, nodesOnPath);
          lastSeg = null;
        } else if (currentPoint.y > top && currentPoint.y < bottom) {
          insidePath.add(currentPoint);
        }
        //next round
        lastPoint = currentPoint;
      }
      // Inside points left at the end form a final inside-only segment.
      if (!insidePath.isEmpty()) {
        addInside(insidePath, nodesOnPath);
      }
    }

    /**
     * create a segment from the inside points that do not belong to other segments
     */
    private void addInside(YList path, HashSet nodesOnPath) {
      // Only points not used by another segment count; a run whose points are all used adds
      // nothing.
      YList realOInsides = new YList();
      for (int i = 0; i < path.size(); ++i) {
        YPoint inPoint = (YPoint) path.get(i);
        if (!nodesOnPath.contains(inPoint)) {
          realOInsides.add(inPoint);
        }
      }
      if (!realOInsides.isEmpty()) {
        addSegment(null, null, realOInsides, false, false, nodesOnPath);
      }
    }

    /**
     * replaces the last segment by one that includes the given path
     */
    private void replaceLast(YPoint firstPoint, YPoint secondPoint, YList path, HashSet nodesOnPath, boolean firstInRange, boolean secondInRange, boolean reverse) {
      // Callers pass a partial last segment, hence the partialCount decrement before the merged
      // segment is counted as crossing; the shared inside list is cleared once used.
      segments.removeCell(segments.lastCell());
      partialCount--;
      if (reverse) {
        path.reverse();
      }
      addSegment(secondPoint, firstPoint, path, firstInRange, secondInRange, nodesOnPath);
      path.clear();
    }

    /**
     * Registers every point of the segment in nodesOnBand and counts it: both flags make a
     * crossing, one flag a partial, and no flag an inside-only segment.
     */
    private EdgeSegment addSegment(YPoint lp1, YPoint lp2, YList path, boolean onLayer1, boolean onLayer2, HashSet nodesOnBand) {
      EdgeSegment newSeg = new EdgeSegment(lp1, lp2, path, onLayer1, onLayer2);
      segments.add(newSeg);
      if (lp1 != null) {
        nodesOnBand.add(lp1);
      }
      if (lp2 != null) {
        nodesOnBand.add(lp2);
      }
      if (path != null && !path.isEmpty()) {
        for (int i = 0; i < path.size(); ++i) {
          nodesOnBand.add(path.get(i));
        }
      }
      if (onLayer2 && onLayer1) {
        ++crossingCount;
        return newSeg;
      }
      if (onLayer2 || onLayer1) {
        ++partialCount;
      }
      return newSeg;
    }

    /**
     * selects the segments that may take the nodes
     */
    private YList select(int layerCount, boolean bottomBus) {
      // Picks enough segments for layerCount nodes, preferring stronger ones. With only a middle
      // node (bottomBus) and enough crossing segments, only those are used; else, with enough
      // crossing plus partial segments, those touching a border; else all. E.g. layerCount 2 with
      // one crossing, one partial and one inside segment keeps the two border ones. The last case
      // returns the segments list itself, which place then shrinks.
      if (bottomBus && crossingCount >= layerCount) {
        //use only the segments that cross the whole band
        YList toReturn = new YList();
        ListCell lc = segments.firstCell();
        while (lc != null) {
          EdgeSegment es = (EdgeSegment) lc.getInfo();
          if (es.isBothCrossed()) {
            toReturn.add(es);
          }
          lc = lc.succ();
        }
        return toReturn;
      } else if (crossingCount + partialCount >= layerCount) {
        //use only the segments that cross a border of the band
        YList toReturn = new YList();
        ListCell lc = segments.firstCell();
        while (lc != null) {
          EdgeSegment es = (EdgeSegment) lc.getInfo();
          if (es.isTopCrossed() || es.isBottomCrossed()) {
            toReturn.add(es);
          }
          lc = lc.succ();
        }
        return toReturn;
      }
      //else return all
      return segments;
    }

    /**
     * Places the given bend nodes on the segments of the edge.
     */
    final void place(Node node, Node first2node, Node second2node, SimpleSet nodesOk, Edge busedge, int layerCount, boolean reset) {
      // With reset and more segments than nodes, a node whose predecessor is neither end of the
      // edge and is not deferred takes the segment nearest that predecessor and skips the
      // order-based step.
      YList band = select(layerCount, first2node != null && node == null && second2node == null);
      boolean firstIsNull = (node == null);
      boolean secondIsNull = (second2node == null);
      boolean firstDummyIsNull = (first2node == null);
      if (reset && band.size() > layerCount) {
        Node realSource = busedge.source();
        Node realTarget = busedge.target();
        if (node != null) {
          if (node.firstInEdge() != null) {
            Node upperNode = node.firstInEdge().source();
            if (upperNode != realSource && upperNode != realTarget) {
              if (!nodesOk.contains(upperNode)) {
                //place the node on the segment closest to its predecessor
                firstIsNull = true;
                placeNearest(node, nodesOk, band, graph.getCenterX(upperNode));
              }
            }
          }
        }
        if (second2node != null) {
          if (second2node.firstInEdge() != null) {
            Node upperNode = second2node.firstInEdge().source();
            if (upperNode != realSource && upperNode != realTarget) {
              if (!nodesOk.contains(upperNode)) {
                secondIsNull = true;
                placeNearest(second2node, nodesOk, band, graph.getCenterX(upperNode));
              }
            }
          }
        }
        if (first2node != null) {
          if (first2node.firstInEdge() != null) {
            Node upperNode = first2node.firstInEdge().source();
            if (upperNode != realSource && upperNode != realTarget) {
              if (!nodesOk.contains(upperNode)) {
                firstDummyIsNull = true;
                placeNearest(first2node, nodesOk, band, graph.getCenterX(upperNode));
              }
            }
          }
        }
      }

      //place the nodes on the left / middle / right
      if (!firstIsNull) {
        // Remaining nodes go by order: first on the first segment, second on the last. The middle
        // node goes on the first or last remaining segment when only one side node is set,
        // otherwise in the middle. E.g. five segments with all three nodes give first 0, second 4
        // and middle the original index 2.
        placeOn(node, nodesOk, (EdgeSegment) band.first());
        band.removeCell(band.firstCell());
      }
      if (!secondIsNull) {
        placeOn(second2node, nodesOk, (EdgeSegment) band.last());
        band.removeCell(band.lastCell());
      }
      if (!firstDummyIsNull) {
        if (node != null && second2node == null) {
          placeOn(first2node, nodesOk, (EdgeSegment) band.first());
        } else if (node == null && second2node != null) {
          placeOn(first2node, nodesOk, (EdgeSegment) band.last());
        } else {
          placeOn(first2node, nodesOk, (EdgeSegment) band.get(band.size() / 2));
        }
      }
    }

    /**
     * Places the node on the segment whose position is closest to the given x-coordinate and removes that segment.
     */
    private void placeNearest(Node node, SimpleSet nodesOk, YList band, double nodeX) {
      // Picks the segment whose position is nearest to nodeX, stopping early on an exact match,
      // then removes it so that no other node lands on it.
      double deviationMin = Double.MAX_VALUE;
      double bendPos = Double.MAX_VALUE;
      ListCell minSpanner = null;
      for (ListCell cell = band.firstCell(); cell != null; cell = cell.succ()) {
        EdgeSegment bands = (EdgeSegment) cell.getInfo();
        double newBendPos = bands.position(top, bottom, layerY);
        double deviation = Math.abs(nodeX - newBendPos);
        if (deviation < deviationMin) {
          deviationMin = deviation;
          minSpanner = cell;
          bendPos = newBendPos;
          if (deviationMin == 0) {
            break;
          }
        }
      }
      band.removeCell(minSpanner);
      graph.setCenter(node, bendPos, layerY);
      alignUpperNodes(graph, nodesOk, node, node.firstInEdge(), bendPos);
    }

    /**
     * get the position from the segment and alter the position of the upper nodes.
     */
    private void placeOn(Node node, SimpleSet nodesOk, EdgeSegment bs) {
      // The x comes from the segment's position, and the deferred chain above follows it.
      double newX = bs.position(top, bottom, layerY);
      graph.setCenter(node, newX, layerY);
      alignUpperNodes(graph, nodesOk, node, node.firstInEdge(), newX);
    }
  }



  /**
   * neighbor walks down or up the first-edge chain in shiftByNeighbors, and x is that neighbor's
   * current center x.
   */
  private static final class ShiftEntry {
    Node node, neighbor;
    double x;


    ShiftEntry(Node n, Node n2, double coord) {
      node = n;
      neighbor = n2;
      x = coord;
    }
  }

  /**
   * Ascending by neighbor x.
   */
  private static final class ShiftComparator implements Comparator<Object> {
    public ShiftComparator() {
    }

    @Override
    public final int compare(Object a, Object b) {
      return Comparators.compare(((ShiftEntry) a).x, ((ShiftEntry) b).x);
    }
  }

  /**
   * Ascending center x; used to bring bends with equal x next to each other.
   */
  private static final class CenterXComparator implements Comparator<Object> {
    private final LayoutGraph lg;

    public CenterXComparator(LayoutGraph _lg) {
      this.lg = _lg;
    }

    @Override
    public final int compare(Object a, Object b) {
      return Comparators.compare(lg.getCenterX((Node) a), lg.getCenterX((Node) b));
    }
  }

  /**
   * Ascending center x; the final sort key for every layer.
   */
  private static final class SequenceCenterXComparator implements Comparator<Object> {
    private final LayoutGraph lg;

    public SequenceCenterXComparator(LayoutGraph _lg) {
      this.lg = _lg;
    }

    @Override
    public final int compare(Object a, Object b) {
      return Comparators.compare(lg.getCenterX((Node) a), lg.getCenterX((Node) b));
    }
  }

  /**
   * Nodes with the same flag compare by center x, while a flagged node compared with an unflagged
   * one behaves as if it sat at centerX. E.g. with centerX 100, an outside node at 80 sorts before
   * a group node at 50, and one at 120 sorts after it.
   */
  private static final class SideComparator implements Comparator<Object> {
    private final INodeMap flags;
    private final LayoutGraph lg;
    private final double centerX;

    public SideComparator(INodeMap flags, LayoutGraph lg, double centerX) {
      this.flags = flags;
      this.lg = lg;
      this.centerX = centerX;
    }

    @Override
    public final int compare(Object a, Object b) {
      boolean fa = flags.getBool(a);
      if (fa == flags.getBool(b)) {
        return Comparators.compare(lg.getCenterX((Node) a), lg.getCenterX((Node) b));
      } else if (fa) {
        return Comparators.compare(centerX, lg.getCenterX((Node) b));
      } else {
        return Comparators.compare(lg.getCenterX((Node) a), centerX);
      }
    }
  }

  /**
   * Straight-line interpolation: (0,0) and (10,20) at y 5 give 2.5; equal y values give the
   * midpoint instead.
   */
  static final double interpolateX(YPoint lp1, YPoint lp2, double layerY) {
    //get point on the line at layerY
    //consider case that both have the same y value
    if (lp2.y != lp1.y) {
      return lp1.x + (lp2.x - lp1.x) * ((layerY - lp1.y) / (lp2.y - lp1.y));
    } else {
      return (lp1.x + lp2.x) * .5d;
    }
  }

  /**
   * Returns the x-coordinate at which the part of the path between startY and endY crosses layerY.
   */
  static final double pathXAt(YList el, double startY, double endY, double layerY) {
    // Fewer than three points: straight line between the ends. Otherwise the first inner point
    // with y not below startY and the last with y not above endY bound the band; if that is one
    // shared point, its x is returned. Else the first point with y not below layerY is found and
    // its segment interpolated. E.g. (0,0), (10,50), (30,100), (30,200) with band 40 to 120 and
    // layer y 80 uses (10,50)-(30,100) and returns 22.
    if (el.size() < 3) {
      return interpolateX((YPoint) el.first(), (YPoint) el.last(), layerY);
    }
    //search for the first cell in the layer
    ListCell lc;
    ListCell firstOnLayer, lastOnLayer;
    for (firstOnLayer = el.firstCell().succ(); firstOnLayer.succ() != null && ((YPoint) firstOnLayer.getInfo()).y < startY; firstOnLayer = firstOnLayer.succ()) {
      // do nothing
    }
    lc = firstOnLayer;
    //search for the last cell in the layer
    for (lastOnLayer = el.lastCell().pred(); lastOnLayer.pred() != null; lastOnLayer = lastOnLayer.pred()) {
      if (((YPoint) lastOnLayer.getInfo()).y > endY) {
        // do nothing
      } else {
        break;
      }
    }
    if (lastOnLayer == lc) {
      return ((YPoint) lc.getInfo()).x;
    } else {
      lc = lc.pred();
      // If no point reaches layerY, the last segment is extended.
      for (firstOnLayer = lc; firstOnLayer.succ() != null; firstOnLayer = firstOnLayer.succ()) {
        if (((YPoint) firstOnLayer.getInfo()).y < layerY) {
          // do nothing
        } else {
          break;
        }
      }
      // When layerY is at or above the path start, the first point's x is returned.
      if (firstOnLayer.pred() == null) {
        return ((YPoint) firstOnLayer.getInfo()).x;
      }
    }
    //get point on the line at layerY
    YPoint pp1 = (YPoint) firstOnLayer.pred().getInfo();
    YPoint pp2 = (YPoint) firstOnLayer.getInfo();
    //consider case that both have the same y value
    if (pp1.y != pp2.y) {
      return pp1.x + (pp2.x - pp1.x) * ((layerY - pp1.y) / (pp2.y - pp1.y));
    } else {
      return (pp1.x + pp2.x) * .5d;
    }
  }


  /**
   * Returns the bend nodes of the layer that belong to the given original edge.
   */
  private static NodeList collectBendNodes(ILayer ws, Edge correctBuses, ILayoutDataProvider dpKey) {
    // Matches by original edge, so every bend in the layer that stems from that edge is returned.
    NodeList relatedLayerNodes = new NodeList();
    ListCell cell = ws.getList().firstCell();
    while (cell != null) {
      Node node = (Node) cell.getInfo();
      INodeData nd = dpKey.getNodeData(node);
      if ((byte) nd.getType().value() == (byte) NodeDataType.BEND.value()) {
        Edge workEdge = getOriginalEdge(dpKey, nd);
        if (correctBuses.equals(workEdge)) {
          relatedLayerNodes.add(node);
        }
      }
      cell = cell.succ();
    }
    return relatedLayerNodes;
  }

  /**
   * Returns the original edge that is partially represented by these bend proxies.
   */
  private static Edge getOriginalEdge(ILayoutDataProvider dataProvider, INodeData nd) {
    // Follows associated edges until the chain ends or an edge refers to itself: a bend edge e1
    // associated with e2, and e2 with itself, gives e2.
    Edge origEdge = nd.getAssociatedEdge();
    Edge associatedEdge = dataProvider.getEdgeData(origEdge).getAssociatedEdge();
    while (associatedEdge != null) {
      Edge lastOne = associatedEdge;
      if (lastOne == origEdge) {
        break;
      }
      //this edge is the new orig edge
      origEdge = lastOne;
      associatedEdge = dataProvider.getEdgeData(origEdge).getAssociatedEdge();
    }
    return origEdge;
  }

  /**
   * Returns the last point of the stored path of the edge or its target point.
   */
  private YPoint targetPoint(LayoutGraph lg, Edge edge) {
    // Prefers the end of the stored path, so interpolation ends where the stored route ends.
    if (this.edgePaths != null && this.edgePaths.get(edge) != null) {
      return (YPoint) ((YList) this.edgePaths.get(edge)).last();
    } else {
      return lg.getTargetPointAbs(edge);
    }
  }

  /**
   * Returns the first point of the stored path of the edge or its source point.
   */
  private YPoint sourcePoint(LayoutGraph lg, Edge edge) {
    // Prefers the start of the stored path over the drawn source point.
    if (this.edgePaths != null && this.edgePaths.get(edge) != null) {
      return (YPoint) ((YList) this.edgePaths.get(edge)).first();
    } else {
      return lg.getSourcePointAbs(edge);
    }
  }

  /**
   * Returns a copy of the path without its first and last point that may be modified.
   */
  private YList copyInnerPath(LayoutGraph lg, Edge edge) {
    // Callers prepend and append the ends they choose, such as a point from an alternative path or
    // a chain edge's source point.
    YList edgePath = new YList(getPath(lg, edge));
    edgePath.removeCell(edgePath.firstCell());
    edgePath.removeCell(edgePath.lastCell());
    return edgePath;
  }

  /**
   * Returns the stored path of the edge or its path list.
   */
  private YList getPath(LayoutGraph lg, Edge edge) {
    // Paths stored by prepareEdgePaths take precedence over the drawn path list.
    if (this.edgePaths != null && this.edgePaths.get(edge) != null) {
      return (YList) this.edgePaths.get(edge);
    } else {
      return lg.getPathList(edge);
    }
  }

}
