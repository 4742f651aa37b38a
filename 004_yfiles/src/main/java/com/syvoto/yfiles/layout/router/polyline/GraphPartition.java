package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * The partition of the area of a graph into cells, which the path search walks through. The
 * registered extensions add the obstacles (nodes, labels, grid lines, ...), then the area around
 * the graph is partitioned by the borders of the obstacles.
 */
public class GraphPartition {
  /**
   * The space added around the graph on each side.
   */
  private static final double BORDER = 50;

  private final IObstaclePartition partition;
  private final List<Object> obstacles = new ArrayList<>();
  private final List<IGraphPartitionExtension> listeners = new ArrayList<>();

  public GraphPartition(IObstaclePartition partition) {
    this.partition = partition;
  }

  /**
   * Returns the partition of the area.
   */
  public IObstaclePartition getPartition() {
    return partition;
  }

  public void addDynamicDecompositionListener(IGraphPartitionExtension listener) {
    // The own list keeps a listener once even if it is added twice.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
    if (partition instanceof DynamicObstacleDecomposition) {
      ((DynamicObstacleDecomposition) partition).addDynamicDecompositionListener(listener);
    }
  }

  public void removeDynamicDecompositionListener(IGraphPartitionExtension listener) {
    listeners.remove(listener);
    if (partition instanceof DynamicObstacleDecomposition) {
      ((DynamicObstacleDecomposition) partition).removeDynamicDecompositionListener(listener);
    }
  }

  /**
   * Lets the extensions add their obstacles and partitions the area around the graph of the
   * configuration by them.
   */
  public void init(PathSearchConfiguration configuration) {
    // Clears first, so obstacles and cells of an earlier run do not stay.
    clear();
    // Iterates a copy, so an extension may add or remove listeners during preparePartition.
    for (IGraphPartitionExtension listener : new ArrayList<>(listeners)) {
      listener.preparePartition(configuration, this);
    }
    // Cell spacing follows the minimum edge-to-edge distance of the default descriptor and the
    // grid.
    if (partition instanceof DynamicObstacleDecomposition) {
      EdgeRouter router = configuration.getEdgeRouter();
      ((DynamicObstacleDecomposition) partition).setCellSpacing(
          router.getDefaultEdgeLayoutDescriptor().getMinimumEdgeToEdgeDistance(), router.getGrid());
    }
    // Every obstacle must exist before this call; the partition is built from this list.
    partition.init(obstacles, bounds(configuration.getGraph()));
  }

  private YRectangle bounds(LayoutGraph graph) {
    // The bounds start inverted; with no nodes and no obstacles minX stays above maxX.
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      YRectangle b = graph.getBoundingBox(nc.node());
      minX = Math.min(minX, b.getX());
      minY = Math.min(minY, b.getY());
      maxX = Math.max(maxX, b.getX() + b.getWidth());
      maxY = Math.max(maxY, b.getY() + b.getHeight());
    }
    for (Object o : obstacles) {
      YRectangle b = ((Obstacle) o).getBounds();
      minX = Math.min(minX, b.getX());
      minY = Math.min(minY, b.getY());
      maxX = Math.max(maxX, b.getX() + b.getWidth());
      maxY = Math.max(maxY, b.getY() + b.getHeight());
    }
    if (minX > maxX) {
      // An empty graph gets a 100 by 100 square centered on the origin.
      return new YRectangle(-BORDER, -BORDER, 2 * BORDER, 2 * BORDER);
    }
    // Example: content spanning x 0..200 and y 0..100 gives (-50, -50, 300, 200).
    return new YRectangle(minX - BORDER, minY - BORDER, maxX - minX + 2 * BORDER, maxY - minY + 2 * BORDER);
  }

  /**
   * Creates an obstacle with the given bounds for the given object and adds it to the partition.
   */
  public Obstacle createObstacle(YRectangle bounds, Object data) {
    Obstacle obstacle = new Obstacle(bounds, data);
    obstacles.add(obstacle);
    return obstacle;
  }

  /**
   * Returns the obstacles the partition was made from; obstacles added later with
   * {@link DynamicObstacleDecomposition#addObstacle(Obstacle, Object)} are added to it.
   */
  public Object getObstacleContext() {
    // The live list, not a copy.
    return obstacles;
  }

  /**
   * Returns all obstacles.
   */
  public List<Object> getObstacles() {
    return obstacles;
  }

  /**
   * Returns the obstacle created for the node, or <code>null</code>.
   */
  public Obstacle getObstacle(Node node) {
    // Finds the first obstacle whose data is this very node object, by a linear search.
    for (Object o : obstacles) {
      if (((Obstacle) o).getData() == node) {
        return (Obstacle) o;
      }
    }
    return null;
  }

  /**
   * Returns the obstacles that cover the cell.
   */
  @SuppressWarnings("unchecked")
  public List<Obstacle> getObstacles(PartitionCell cell) {
    return (List<Obstacle>) (List) partition.getObstacles(cell);
  }

  /**
   * Returns the nodes whose obstacles cover the cell.
   */
  public List<Object> getNodes(PartitionCell cell) {
    List<Object> result = new ArrayList<>();
    for (Obstacle obstacle : getObstacles(cell)) {
      if (obstacle.getData() instanceof Node) {
        result.add(obstacle.getData());
      }
    }
    return result;
  }

  /**
   * Returns the cells that overlap the rectangle.
   */
  public List getCells(YRectangle rectangle) {
    return partition.getCells(rectangle);
  }

  /**
   * Returns the cells covered by the obstacle of the node, or none if it has no obstacle.
   */
  public List<Object> getCells(Node node) {
    Obstacle obstacle = getObstacle(node);
    List<Object> result = new ArrayList<>();
    if (obstacle == null) {
      return result;
    }
    // Cells found by the bounds may only touch them; only those listing the obstacle are kept.
    for (Object o : partition.getCells(obstacle.getBounds())) {
      if (partition.getObstacles((PartitionCell) o).contains(obstacle)) {
        result.add(o);
      }
    }
    return result;
  }

  /**
   * Returns the cells next to the cell.
   */
  public List getNeighbors(PartitionCell cell) {
    return partition.getNeighbors(cell);
  }

  /**
   * Forgets the obstacles and cells.
   */
  public void clear() {
    obstacles.clear();
    partition.clear();
  }
}
