package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Helper class that allows to specialize the minimum distance between two nodes in the same layer.
 * For consecutive bend or proxy nodes of a layer whose edge chains start or end at the same node,
 * the minimum distance is derived from the distance of the edge ports at that node and the extents of both nodes.
 * All other nodes get a minimum distance of <code>-1</code>.
 */
class BendDistanceCalculator implements IDrawingDistanceCalculator {
  double spacing;

  private INodeMap minDistances;

  /**
   * Creates a new instance of BendDistanceCalculator.
   */
  public BendDistanceCalculator() {
  }

  /**
   * Sets the base spacing for the minimum distance computation.
   * @param spacing the spacing to use.
   */
  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  @Override
  public void initialize(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutData) {
    // Indexed by node index and sized at initialization time, so only nodes present then have an
    // entry.
    minDistances = Maps.createIndexNodeMap(new double[graph.nodeCount()]);
    computeMinDistances(graph, layers, layoutData, minDistances);
  }

  @Override
  public void dispose(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutData) {
    minDistances = null;
  }

  /**
   * Computes the minimum distances for the bend nodes.
   * @param graph the graph to consider.
   * @param layers the layers to consider.
   * @param laoutData the data provider for layout information.
   * @param distances the result for the computation process.
   */
  private void computeMinDistances(LayoutGraph graph, ILayers layers, ILayoutDataProvider laoutData, INodeMap distances) {
    // for each edge the first edge of its bend chain
    final Edge[] sourceEdges = new Edge[graph.edgeCount()];
    boolean check = NodeDataType.shouldBreakLoops();
    // for each edge the last edge of its bend chain
    final Edge[] targetEdges = new Edge[graph.edgeCount()];
    // Each edge first maps to itself; edges inside bend chains are overwritten below with the
    // chain's first or last edge.
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      sourceEdges[ec.edge().index()] = ec.edge();
      targetEdges[ec.edge().index()] = ec.edge();
      if (check) {
        break;
      }
    }

    // map the edges of bend chains to the first and last edge of their chain
    for (int layerId = 0; layerId < layers.size(); layerId++) {
      // the layer and the iterator to traverse its nodes
      ILayer layer = layers.getLayer(layerId);
      for (ListCell pos = layer.getList().firstCell(); pos != null; pos = pos.succ()) {
        Node node = (Node) pos.getInfo();
        // Every node starts at -1, meaning no special minimum distance.
        distances.setDouble(node, -1);
        // only follow chains starting or ending at non-bend nodes
        if ((byte) laoutData.getNodeData(node).getType().value() != (byte) NodeDataType.BEND.value()) {
          for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
            Node s = e.source();
            // follow the bends upwards
            while ((byte) laoutData.getNodeData(s).getType().value() == (byte) NodeDataType.BEND
                .value()) {
              Edge bendEdge = s.firstInEdge();
              // Every edge above node in the chain is mapped to e, the edge that ends at the real
              // node.
              targetEdges[bendEdge.index()] = e;
              s = bendEdge.source();
              if (check) {
                break;
              }
            }
            if (check) {
              break;
            }
          }
          for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
            Node t = e.target();
            // follow the bends downwards
            while ((byte) laoutData.getNodeData(t).getType().value() == (byte) NodeDataType.BEND
                .value()) {
              Edge bendEdge = t.firstOutEdge();
              // Every edge below node in the chain is mapped to e, the edge that starts at the
              // real node.
              sourceEdges[bendEdge.index()] = e;
              t = bendEdge.target();
              if (check) {
                break;
              }
            }
            if (check) {
              break;
            }
          }
        }
        if (check) {
          break;
        }
      }
      if (check) {
        break;
      }
    }

    // compute the minimum distance of consecutive nodes in each layer
    for (int layerId = 0; layerId < layers.size(); layerId++) {
      ListCell pos = layers.getLayer(layerId).getList().firstCell();
      if (pos != null) {
        Node sourceNode = (Node) pos.getInfo();
        INodeData nodeData = laoutData.getNodeData(sourceNode);
        for (ListCell targetCell = pos.succ(); targetCell != null; targetCell = targetCell
            .succ()) {
          Node target = (Node) targetCell.getInfo();
          INodeData targetData = laoutData.getNodeData(target);
          // The distance is stored on the left node of each consecutive pair and describes the gap
          // to its right neighbour.
          if (isBendLike(targetData, nodeData)) {
            // sum of the extents of both nodes
            double wi = nodeExtent(sourceNode, nodeData, laoutData) + nodeExtent(
                target, targetData, laoutData);
            boolean computed = false;
            // first: both nodes have a single incoming edge whose chains start at the same node
            if (target.inDegree() == 1 && sourceNode.inDegree() == 1) {
              Edge ei1 = sourceNode.firstInEdge();
              Edge ei2 = target.firstInEdge();
              Edge e = sourceEdges[ei1.index()];
              Edge f = sourceEdges[ei2.index()];
              if (e.source() == f.source()) {
                // Example: source ports at x=-10 and x=5 give d=15; with extents 2 and 3 the
                // result is 20. Equal port x gives 0 without extents, so the two nodes may share a
                // position.
                double d = Math.abs(graph.getSourcePointRel(e).x - graph
                    .getSourcePointRel(f).x);
                // add the node extents if the ports differ
                d = d > 0 ? d + wi : d;
                distances.setDouble(sourceNode, d);
                computed = true;
              }
            }
            // second: both nodes have a single outgoing edge whose chains end at the same node
            if (target.outDegree() == 1 && sourceNode.outDegree() == 1) {
              Edge ei1 = sourceNode.firstOutEdge();
              Edge ei2 = target.firstOutEdge();
              Edge e = targetEdges[ei1.index()];
              Edge f = targetEdges[ei2.index()];
              if (e.target() == f.target()) {
                double d = Math.abs(graph.getTargetPointRel(e).x - graph
                    .getTargetPointRel(f).x);
                // add the node extents if the ports differ
                d = d > 0 ? d + wi : d;
                // If both the source-side and target-side rules apply, the larger of the two
                // distances is kept.
                if (computed) {
                  double di = distances.getDouble(sourceNode);
                  d = Math.max(d, di);
                  if (d > di) {
                    distances.setDouble(sourceNode, d);
                  }
                  if (check) {
                    distances.setDouble(sourceNode, d);
                  }
                } else {
                  distances.setDouble(sourceNode, d);
                }
              }
            }
          }
          sourceNode = target;
          nodeData = targetData;
          if (check) {
            break;
          }
        }
      }
      if (check) {
        break;
      }
    }
  }

  /**
   * Checks whether both nodes are bend or proxy nodes.
   */
  private boolean isBendLike(INodeData nodeData1, INodeData nodeData2) {
    switch (nodeData1.getType()) {
      case BEND:
      case SIDE_PROXY:
      case SAME_LAYER_SIDE_PROXY:
      case TARGET_BACK_LOOP_PROXY:
      case SOURCE_BACK_LOOP_PROXY:
        switch (nodeData2.getType()) {
          case BEND:
          case SIDE_PROXY:
          case SAME_LAYER_SIDE_PROXY:
          case TARGET_BACK_LOOP_PROXY:
          case SOURCE_BACK_LOOP_PROXY:
            return true;
          default:
            return false;
        }
      default:
        return false;
    }
  }

  @Override
  public double getMinDistance(LayoutGraph graph, ILayer layer, ILayoutDataProvider laoutData, Node source, Node target) {
    // A missing neighbour gives 0; otherwise the left node's stored value is returned, which is -1
    // when no rule applied.
    return (source == null || target == null) ? 0 : minDistances.getDouble(source);
  }

  /**
   * Returns the extent of the given node as computed by the layout core.
   * @param source the node.
   * @param nodeData the node data container for this node.
   * @param layoutData the layout data provider.
   * @return the extent of the given node.
   */
  private static double nodeExtent(Node source, INodeData nodeData, ILayoutDataProvider layoutData) {
    return HierarchicLayoutCore.computeNodeExtent(source, nodeData, layoutData);
  }
}
