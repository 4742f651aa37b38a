package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 Creates and initializes partition with obstacles that represent the graph&apos;s nodes.
 */

class NodeObstacleExtension extends GraphPartitionExtensionAdapter {

  /**
   Creates node obstacles and adds them to the partition.
   */
  @Override
  public void preparePartition(PathSearchConfiguration configuration, GraphPartition partition) {
    super.preparePartition(configuration, partition);

    LayoutGraph graph = configuration.getGraph();

    // create obstacles for the graph's nodes
    for (INodeCursor nodeCursor = graph.getNodeCursor(); nodeCursor.ok(); nodeCursor.next()) {
      // The obstacle is a rectangle centred on the node using getNodeSize, so overriding that
      // method resizes obstacles and keeps them centred, e.g. centre (50,40) size 20x10 gives
      // (40,35,20,10).
      Node node = nodeCursor.node();
      YDimension size = getNodeSize(graph, node);
      YPoint center = graph.getCenter(node);
      double nodeX = center.getX() - size.width * 0.5;
      double nodeY = center.getY() - size.height * 0.5;
      getGraphPartition().createObstacle(new YRectangle(nodeX, nodeY, size.width, size.height), node);
    }
  }

  /**
   Stores the nodes contained by the current cell under the key {@link PartitionCellKeys#NODES_KEY}
   */
  @Override
  public void onCellFinalized(PartitionCell cell) {
    // The stored list is later read by crossing and overlap extensions under NODES_KEY.
    cell.putData(PartitionCellKeys.NODES_KEY, getGraphPartition().getNodes(cell));
  }

  /**
   Returns the size of the specified node which should be used for obstacle creation.
   Subclasses may override this method to return an adjusted node size.
   @return the node size to be used for obstacle creation.
   @see #preparePartition(com.syvoto.yfiles.layout.router.polyline.PathSearchConfiguration, GraphPartition)
   */
  protected YDimension getNodeSize(LayoutGraph graph, Node node) {
    return graph.getSize(node);
  }
}
