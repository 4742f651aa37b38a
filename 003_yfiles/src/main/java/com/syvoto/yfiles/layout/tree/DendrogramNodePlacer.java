package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A node placer instance that arranges all children of a node in one horizontal line.
 * 
 * <p>
 * The children are placed below their corresponding parent. Neighboring subtrees keep at least the configured minimum
 * subtree distance, and the parent keeps at least the configured minimum root distance to the top of its children.
 * </p>
 */
public class DendrogramNodePlacer implements IFromSketchNodePlacer   {

  private double minimumRootDistance;
  private double minimumSubtreeDistance;

  /** 
   * Creates a new instance with a minimum root distance of <tt>30.0</tt> and a minimum subtree distance of
   * <tt>30.0</tt>.
  
   */ 
  public DendrogramNodePlacer() {
    minimumSubtreeDistance = 30;
    minimumRootDistance = 30;
  }

  /** 
   * Returns the minimum vertical distance between a parent and the top of its children.
   * 
   * <p>
   * The default value is <tt>30.0</tt>.
   * </p>
  
   */ 
  public double getMinimumRootDistance() {
    return minimumRootDistance;
  }

  /** 
   * Sets the minimum vertical distance between a parent and the top of its children.
   * 
   * <p>
   * Negative values are rejected with an {@link IllegalArgumentException}.
   * </p>
  
   */ 
  public void setMinimumRootDistance(final double value) {
    // Zero is accepted; only negative values are rejected.
    if (value < 0) {
      throw new IllegalArgumentException();
    }
    this.minimumRootDistance = value;
  }

  /** 
   * Returns the minimum horizontal distance between two neighboring subtrees.
   * 
   * <p>
   * The default value is <tt>30.0</tt>.
   * </p>
  
   */ 
  public double getMinimumSubtreeDistance() {
    return minimumSubtreeDistance;
  }

  /** 
   * Sets the minimum horizontal distance between two neighboring subtrees.
   * 
   * <p>
   * Negative values are rejected with an {@link IllegalArgumentException}.
   * </p>
  
   */ 
  public void setMinimumSubtreeDistance(final double value) {
    // Zero is accepted; only negative values are rejected.
    if (value < 0) {
      throw new IllegalArgumentException();
    }
    this.minimumSubtreeDistance = value;
  }

  /** 
   * Assigns {@link ParentConnectorDirection#NORTH} to all children of the given node.
  
   */ 
  @Override
  public void determineChildConnectors(@Nonnull final Node parentNode, @Nonnull final IDataMap parentConnectorDataMap) {
    boolean needsInitialization = AbstractRotatableNodePlacer.needsInitialization();
    for (Edge edge = parentNode.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
      // The direction value is narrowed to a byte and then stored as an int for every child
      // target.
      parentConnectorDataMap.setInt(edge.target(), (byte) ParentConnectorDirection.NORTH.value());
      if (!needsInitialization) {
        break;
      }
    }
  }

  /** 
   * Creates the comparator that determines the order of the children of a node.
  
   */ 
  @Nonnull
  public Comparator<Object> createComparator() {
    return new DefaultChildComparator();
  }

  /** 
   * Places the subtree defined by the given node according to a dendrogram style.
   * 
   * <p>
   * All children of <tt>node</tt> are placed in a horizontal line below the parent node. The vertical distance between
   * the parent and the top of its children is the {@link #getMinimumRootDistance()}. The horizontal distance between
   * neighboring subtrees is at least the {@link #getMinimumSubtreeDistance()}. The parent is centered over the target
   * of the next child edge, or over the center of its children if there is none.
   * </p>
   * 
   * <p>
   * The edges to the children are routed orthogonally through a horizontal line halfway between the parent and its
   * children.
   * </p>
  
   * @return the shape representation of the subtree this node placer has placed
   */ 
  @Override
  @Nonnull
  public TreeLayout.SubtreeShape placeSubtree(
      @Nonnull final IDataProvider routingBounds,
      @Nonnull final IDataProvider childLists,
      @Nonnull final LayoutGraph graph,
      @Nonnull final Node node,
      @Nonnull final ParentConnectorDirection parentConnectorDirection) {
    boolean initialized = AbstractRotatableNodePlacer.isInitialized();
    TreeLayout.SubtreeShape node_shape = (TreeLayout.SubtreeShape)routingBounds.get(node);
    // A leaf keeps its own shape unchanged.
    if (node.outDegree() == 0) {
      // there's nothing to do if the node has no children
      return node_shape;
    }
    
    BorderLine new_children_top_border = new BorderLine(0);
    BorderLine children_bottom_border = new BorderLine(0);
    double vertical_subtree_distance = 0;
    // These start at the extreme values so that the first child's bounds always replace them; they
    // are only read after at least one child was processed, since leaves return early.
    double vertical_offset = java.lang.Double.MAX_VALUE;
    double children_left = java.lang.Double.MAX_VALUE;
    double children_right = -java.lang.Double.MAX_VALUE;
    
    vertical_subtree_distance = this.minimumSubtreeDistance;
    Edge next_edge = null;
    boolean child_loop_cut = false;
    // place all children on a horizontal line
    
    for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      Node child = e.target();
      
      // erase all bends otherwise the bends may remain at old coordinates.
      graph.setPoints(e, new YList());
      TreeLayout.SubtreeShape child_shape = (TreeLayout.SubtreeShape)childLists.get(child);
      // move this child so that its top border lies on the common placement line
      child_shape.move(0, child_shape.getBorderLine(2).getDistanceTo(new_children_top_border));
      // copy the subtree's border and grow it by the subtree distance
      BorderLine right_border = child_shape.getBorderLine(3).createCopy(false, false);
      right_border.grow(vertical_subtree_distance, vertical_subtree_distance, false);
      // subtract the space between the sibling subtrees
      double vertical_offset_add =
          Math.min(children_bottom_border.getDistanceTo(right_border), child_shape.getConnectorX() -
              children_bottom_border.getMaxValue()) - vertical_subtree_distance;
      // translate the child horizontally to avoid overlaps
      child_shape.move(-vertical_offset_add, 0);
      // update bounding shape of already placed children
      children_bottom_border.mergeWithMax(child_shape.getBorderLine(1));
      // Adds a segment reaching from the far left up to this child's connector, so the next child
      // is also kept clear of everything left of this connector, not only of the subtree outline.
      children_bottom_border.mergeWithMax(new BorderLine(-java.lang.Double.MAX_VALUE, 20, child_shape.getConnectorX()));
      vertical_offset = Math.min(vertical_offset, child_shape.getMinY());
      TreeLayout.SubtreeShape.SubtreeBounds bounds = child_shape.getBounds();
      children_left = Math.min(children_left, bounds.getMinX());
      children_right = Math.max(children_right, bounds.getMaxX());
      if (initialized) {
        next_edge = e.nextOutEdge();
        child_loop_cut = true;
        break;
      }
    }
    
    
    double new_children_y = 0;
    if (!child_loop_cut) {
      // The next child edge is looked up only when the loop ran over all children; otherwise the
      // edge after the one where the loop stopped is used.
      next_edge = TreeLayout.findNextChildEdge(node_shape.getChildEdges(), graph);
    }
    if (next_edge != null) {
      double next_x = graph.getCenterX(next_edge.target());
      new_children_y = next_x;
    } else {
      // With no next child edge the parent is centered over the children's horizontal extent, for
      // example left 0 and right 200 give 100.
      new_children_y = (children_left + children_right) * 0.5;
    }
    
    double offsetx = new_children_y - graph.getCenterX(node);
    // Moves the parent so that its bottom lies the root distance above the topmost child. For
    // example, a topmost child at 100, a parent bottom at 40 and a root distance of 30 give a move
    // of 30, putting the parent's bottom at 70.
    double offsety = vertical_offset - node_shape.getMaxY() - this.minimumRootDistance;
    
    node_shape.move(offsetx,
        offsety);
    
    // The horizontal routing line lies halfway in the root distance, for example 100 - 15 = 85.
    double router_y = vertical_offset - (this.minimumRootDistance * 0.5);
    
    for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()){
      Node child = e.target();
      TreeLayout.SubtreeShape child_shape = (TreeLayout.SubtreeShape)childLists.get(child);
      child_shape.addLineSegment(child_shape.getConnectorX(), child_shape.getConnectorY(),child_shape.getConnectorX(), router_y);
      child_shape.addTargetPoint(child_shape.getConnectorX(), router_y);
      // Reads the source point only after the parent was moved, so the horizontal segment ends
      // below the parent's new position.
      child_shape.addLineSegment(child_shape.getConnectorX(), child_shape.getConnectorY(),graph.getSourcePointAbs(e).x, router_y);
      child_shape.addTargetPoint(graph.getSourcePointAbs(e).x, router_y);
      
      // add additional inter-bends of the edge
      child_shape.appendTargetPoints(graph.getEdgeLayout(e));
      // The child is merged only after its route segments were added, so the parent shape also
      // covers the edge paths.
      node_shape.mergeWith(child_shape);
      if (initialized) {
        return node_shape;
      }
    }
    
    
    // link to parent edge
    if (node.inDegree() > 0) {
      // while initialized, each case continues with the next one
      switch (parentConnectorDirection) {
        // When initialized, this case and each following one fall through to the next case.
        default: {
          if (!initialized) {
            break;
          }
        }
        case EAST: {
          node_shape.addTargetPoint(node_shape.getConnectorX(),
              node_shape.getMinY() - this.getMinimumSubtreeDistance());
          node_shape.addTargetPoint(node_shape.getMaxX(), node_shape.getConnectorY());
          node_shape.updateConnectorShape();
          if (!initialized) {
            break;
          }
        }
        case WEST: {
          node_shape.addTargetPoint(node_shape.getConnectorX(),
              node_shape.getMinY() - this.getMinimumSubtreeDistance());
          node_shape.addTargetPoint(node_shape.getMinX(), node_shape.getConnectorY());
          node_shape.updateConnectorShape();
          if (!initialized) {
            break;
          }
        }
        case SOUTH: {
          node_shape.addTargetPoint(node_shape.getConnectorX(),
              node_shape.getMinY() - this.getMinimumSubtreeDistance());
          node_shape.addTargetPoint(
              node_shape.getMinX() - this.getMinimumSubtreeDistance(),
              node_shape.getConnectorY());
          node_shape.addTargetPoint(node_shape.getConnectorX(), node_shape.getMaxY());
          node_shape.updateConnectorShape();
          // This is the last case, so it always leaves the switch.
          break;
        }
      }
      
    }
    
    return node_shape;
  }

  /** 
   * Creates no processor for this placer.
  
   * @return <tt>null</tt> as no further processing steps are necessary.
   */ 
  @Override
  @Nullable
  public IProcessor createProcessor(@Nonnull final TreeLayout treeLayout, @Nonnull final LayoutGraph graph, @Nonnull final Node node) {
    return null;
  }

  /** 
   * Delivers the same comparator as {@link #createComparator()}.
   * 
   * @see #createComparator()
   */ 
  @Override
  @Nonnull
  public Comparator<Object> createFromSketchComparator() {
    // Sketch-based ordering uses the same child order as the regular layout.
    return createComparator();
  }

}
