package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.INodeLayout;

/**
 * The layout data of a node of the layered graph.
 */
public interface INodeData {

  /** Returns the kind of the node. */
  NodeDataType getType();

  /** Returns the index of the layer of the node. */
  int getLayer();

  /** Returns the position of the node within its layer. */
  int getPosition();

  /** Returns the group node that contains the node, or null. */
  Node getGroupNode();

  /** Returns the id of the group the node belongs to, or null. */
  Object getGroupId();

  /** Returns the edge a helper node belongs to, or null. */
  Edge getAssociatedEdge();

  /** Returns the node a helper node belongs to, or null. */
  Node getAssociatedNode();

  /** Returns the group node that contains the node in the input graph, or null. */
  Node getParentGroupNode();

  /** Returns the layers of the content of a group node, or null. */
  ILayers getGroupLayers();

  /** Returns the swimlane of the node, or null. */
  SwimlaneDescriptor getSwimLaneDescriptor();

  /** Returns the layout settings of the node. */
  NodeLayoutDescriptor getNodeLayoutDescriptor();

  /** Returns the number of same-layer edges at the node. */
  int sameLayerEdgeCount();

  /** Returns the first cell of the list of same-layer edges, or null. */
  ListCell getFirstSameLayerEdgeCell();

  /** Creates the border line of the given side (0 to 3) of the node layout. */
  BorderLine createBorderLine(int side, INodeLayout layout);

  /** Returns the border line of the given side, relative to the node. */
  BorderLine getNormalizedBorderLine(int side);

  /** Returns the incremental hint of the node. */
  HierarchicLayoutCore.IncrementalHint getIncrementalHint();
}
