/*
 * Grows every node's bounding box by the router's minimum node-to-edge distance and its halo, adds
 * each grown box to the partition as an obstacle tagged with its node, and then records for each
 * finalized cell which tagged nodes touch it without being its own nodes. preparePartition has to
 * create the obstacles before cells are finalized, since onCellFinalized reads them back; the
 * stored lists feed the distance checks of NodeToEdgeDistancePenalty.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Extension that creates obstacles for the node shapes enlarged by the
 * {@link com.syvoto.yfiles.layout.router.polyline.EdgeRouter#getMinimumNodeToEdgeDistance()} of the
 * {@link PathSearchConfiguration#getEdgeRouter()} and by the node halos, and stores for each cell the nodes
 * whose enlarged shape touches the cell but which are not nodes of the cell.
 */
class NodeToEdgeObstacleProvider extends GraphPartitionExtensionAdapter {

  @Override
  public void preparePartition(PathSearchConfiguration configuration, GraphPartition partition) {
    super.preparePartition(configuration, partition);
    LayoutGraph graph= configuration.getGraph();
    double distance = configuration.getEdgeRouter().getMinimumNodeToEdgeDistance();
    // Without a positive distance and without any halo, no obstacles are made and every cell later
    // stores an empty list.
    if(distance > 0.0 || NodeHalo.hasHalos(graph)) {
      for(INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node n = nc.node();
        YRectangle bounds = graph.getBoundingBox(n);
        NodeHalo halo = NodeHalo.getHalo(graph, n);

        // With distance 0, nodes with a zero halo are skipped because their grown box would equal
        // the node itself.
        if(distance > 0.0 || !NodeHalo.ZERO_HALO.equals(halo)) {
          YRectangle enlarged = new YRectangle(bounds.getX()-distance-halo.left, bounds.getY()-distance-halo.top,
                                               bounds.getWidth()+2*distance+halo.left+halo.right,
                                               bounds.getHeight()+2*distance+halo.top+halo.bottom);
          getGraphPartition().createObstacle(enlarged, new NodeObstacleData(n));
        }
      }
    }
  }

  @Override
  public void onCellFinalized(PartitionCell cell) {
    Iterable obstacles = getGraphPartition().getObstacles(cell);
    List nodes = getGraphPartition().getNodes(cell);
    List obstacleNodes = new ArrayList();
    for (Iterator iterator = obstacles.iterator(); iterator.hasNext();) {
      Obstacle obstacle = (Obstacle) iterator.next();
      Object data = obstacle.getData();
      if(data instanceof NodeObstacleData) {
        Node obstacleNode = ((NodeObstacleData) obstacle.getData()).node;
        // The cell's own nodes are left out, so the list holds only neighbours whose distance zone
        // reaches into the cell.
        if(!nodes.contains(obstacleNode)) {
           obstacleNodes.add(obstacleNode);
        }
      }
    }
    cell.putData(PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY, obstacleNodes);
  }

  private static class NodeObstacleData {
    final Node node;

    NodeObstacleData(Node node) {
      this.node = node;
    }
  }
}
