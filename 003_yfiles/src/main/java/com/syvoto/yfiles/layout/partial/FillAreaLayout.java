package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutOrientation;

import java.util.ArrayList;

/**
 * Fills a free area of a diagram by moving the nodes around it towards the area, one direction at
 * a time. The work is done by a {@link FillAreaLayoutEngine} with the settings of this layout.
 */
public class FillAreaLayout implements ILayoutAlgorithm {
  /**
   * Marks the nodes that must not be moved.
   */
  public static final NodeDpKey<Boolean> FIXED_NODE_DPKEY =
      new NodeDpKey<Boolean>(Boolean.class, FillAreaLayout.class, "FixedNodeDpKey");

  /**
   * The component of each node, for {@link ComponentAssignmentStrategy#CUSTOMIZED}; nodes with the
   * same id are moved together.
   */
  public static final NodeDpKey<Object> COMPONENT_ID_DPKEY =
      new NodeDpKey<Object>(Object.class, FillAreaLayout.class, "ComponentIdDpKey");

  /**
   * How the nodes are grouped into components that are moved as a whole.
   */
  public enum ComponentAssignmentStrategy {
    /**
     * Each node is a component of its own.
     */
    SINGLE(0),
    /**
     * The connected components of the graph are the components.
     */
    CONNECTED(1),
    /**
     * The components are given by {@link FillAreaLayout#COMPONENT_ID_DPKEY}.
     */
    CUSTOMIZED(2);

    private final int value;

    ComponentAssignmentStrategy(int value) {
      this.value = value;
    }

    public int value() {
      return value;
    }
  }

  private YRectangle area;
  /**
   * By default every node moves on its own.
   */
  private ComponentAssignmentStrategy componentAssignmentStrategy = ComponentAssignmentStrategy.SINGLE;
  private double spacing = 10;
  /**
   * 0 means no grid: roundToGrid leaves values as they are for a step that is not positive.
   */
  private double gridSpacing;
  private LayoutOrientation orientation = LayoutOrientation.TOP_TO_BOTTOM;
  /**
   * Graphs with up to 200 edges have them routed again by default.
   */
  private long routingEdgeLimit = 200;
  private boolean repeating = true;
  private boolean nodeLabelConsiderationEnabled;
  private boolean edgeLabelConsiderationEnabled;

  /**
   * Creates a new instance that fills the given area.
   */
  public FillAreaLayout(YRectangle area) {
    this.area = area;
  }

  /**
   * Fills the area of this layout in the graph.
   */
  @Override
  public void applyLayout(LayoutGraph graph) {
    // Without an area or nodes there is nothing to fill, and no engine is created.
    if (area == null || graph.nodeCount() == 0) {
      return;
    }
    new FillAreaLayoutEngine(this).applyLayout(graph);
  }

  /**
   * Returns the area to fill.
   */
  public YRectangle getArea() {
    return area;
  }

  public void setArea(YRectangle area) {
    this.area = area;
  }

  public ComponentAssignmentStrategy getComponentAssignmentStrategy() {
    return componentAssignmentStrategy;
  }

  public void setComponentAssignmentStrategy(ComponentAssignmentStrategy strategy) {
    this.componentAssignmentStrategy = strategy;
  }

  /**
   * Returns the minimum distance that is kept between nodes.
   */
  public double getSpacing() {
    return spacing;
  }

  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  /**
   * Returns the grid the nodes are moved on; 0 for none.
   */
  public double getGridSpacing() {
    return gridSpacing;
  }

  public void setGridSpacing(double gridSpacing) {
    this.gridSpacing = gridSpacing;
  }

  public LayoutOrientation getLayoutOrientation() {
    return orientation;
  }

  public void setLayoutOrientation(LayoutOrientation orientation) {
    this.orientation = orientation;
  }

  /**
   * Returns the value of the layout orientation; moving across it is preferred.
   */
  public int getOrientationValue() {
    return orientation.value();
  }

  /**
   * Returns the number of edges up to which the edges are routed again instead of being kept.
   */
  public long getRoutingEdgeLimit() {
    return routingEdgeLimit;
  }

  public void setRoutingEdgeLimit(long limit) {
    this.routingEdgeLimit = limit;
  }

  /**
   * Tells whether the nodes are moved again in the remaining directions after one direction was
   * applied.
   */
  public boolean isRepeating() {
    return repeating;
  }

  public void setRepeating(boolean repeating) {
    this.repeating = repeating;
  }

  public boolean isNodeLabelConsiderationEnabled() {
    return nodeLabelConsiderationEnabled;
  }

  public void setNodeLabelConsiderationEnabled(boolean enabled) {
    this.nodeLabelConsiderationEnabled = enabled;
  }

  public boolean isEdgeLabelConsiderationEnabled() {
    return edgeLabelConsiderationEnabled;
  }

  public void setEdgeLabelConsiderationEnabled(boolean enabled) {
    this.edgeLabelConsiderationEnabled = enabled;
  }

  /**
   * Returns a new list of the directions the nodes may be moved in: all four.
   */
  public ArrayList getDirections() {
    // A new list on each call, so callers may change it; directions are tried in the order up,
    // right, down, left.
    ArrayList directions = new ArrayList();
    directions.add(Direction.UP);
    directions.add(Direction.RIGHT);
    directions.add(Direction.DOWN);
    directions.add(Direction.LEFT);
    return directions;
  }
}
