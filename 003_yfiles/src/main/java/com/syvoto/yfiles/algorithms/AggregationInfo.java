package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.List;

/**
 * An aggregation in the hierarchy built by node aggregation algorithms: it knows the aggregation
 * it belongs to (its parent) and statistics of the aggregations below it. An aggregation that
 * stands for a node of the graph has weight 1; a virtual aggregation (one that only groups other
 * aggregations) has weight 0.
 */
public class AggregationInfo {
  private AggregationInfo parent;
  private final List<AggregationInfo> children = new ArrayList<AggregationInfo>();
  private final boolean virtual;
  /**
   * The counts, the weight sum and the maximum cover the whole subtree. They are kept current only
   * by attach and detach, along the ancestor chain.
   */
  private int descendantCount;
  private double descendantWeightSum;
  private double maximumDescendantWeight;

  /**
   * A mark that algorithms may set while they work on the hierarchy.
   */
  public boolean marked;

  /**
   * Tells whether the aggregation is shown as an aggregation node.
   */
  public boolean aggregationNode;

  /**
   * Creates an aggregation that stands for a node and belongs to the given parent (none for
   * <code>null</code>).
   */
  public AggregationInfo(AggregationInfo parent) {
    this(parent, false);
  }

  /**
   * Creates an aggregation that belongs to the given parent (none for <code>null</code>).
   * @param isVirtualAggregation whether the aggregation only groups other aggregations
   */
  public AggregationInfo(AggregationInfo parent, boolean isVirtualAggregation) {
    this.virtual = isVirtualAggregation;
    if (parent != null) {
      attach(parent);
    }
  }

  /**
   * Returns the aggregation this one belongs to, or <code>null</code>.
   */
  public AggregationInfo getParentAggregation() {
    return parent;
  }

  /**
   * Moves this aggregation (with everything below it) to the given parent (none for
   * <code>null</code>).
   */
  public void setParentAggregation(AggregationInfo newParent) {
    // Re-attaching to the same parent would add this node to its children twice and count it
    // twice.
    if (newParent == parent) {
      return;
    }
    if (parent != null) {
      detach();
    }
    if (newParent != null) {
      attach(newParent);
    }
  }

  /**
   * Same as {@link #setParentAggregation(AggregationInfo)}.
   */
  public void attachTo(AggregationInfo newParent) {
    setParentAggregation(newParent);
  }

  /**
   * Same as {@link #setParentAggregation(AggregationInfo)}.
   */
  public void c(AggregationInfo newParent) {
    setParentAggregation(newParent);
  }

  /**
   * Tells whether the aggregation only groups other aggregations.
   */
  public boolean isVirtualAggregation() {
    return virtual;
  }

  /**
   * Returns the number of aggregations below this one.
   */
  public int getDescendantCount() {
    return descendantCount;
  }

  /**
   * Returns the summed weight of the aggregations below this one.
   */
  public double getDescendantWeightSum() {
    return descendantWeightSum;
  }

  /**
   * Returns the largest weight of an aggregation below this one (0 if there is none).
   */
  public double getMaximumDescendantWeight() {
    return maximumDescendantWeight;
  }

  private double ownWeight() {
    return virtual ? 0 : 1;
  }

  private void attach(AggregationInfo newParent) {
    // a parent below this aggregation would close a cycle
    for (AggregationInfo a = newParent; a != null; a = a.parent) {
      if (a == this) {
        throw new IllegalArgumentException("The parent lies below this aggregation.");
      }
    }
    // The check comes before any change, so a rejected call leaves the hierarchy as it was.
    parent = newParent;
    newParent.children.add(this);
    // The moved subtree counts itself plus its descendants. For example, a node with two node
    // children adds a count of 3 and a weight of 3.
    int count = 1 + descendantCount;
    double weight = ownWeight() + descendantWeightSum;
    double max = Math.max(ownWeight(), maximumDescendantWeight);
    for (AggregationInfo a = newParent; a != null; a = a.parent) {
      a.descendantCount += count;
      a.descendantWeightSum += weight;
      // On attach the maximum can only grow, so raising it along the chain is enough.
      a.maximumDescendantWeight = Math.max(a.maximumDescendantWeight, max);
    }
  }

  private void detach() {
    AggregationInfo old = parent;
    old.children.remove(this);
    parent = null;
    int count = 1 + descendantCount;
    double weight = ownWeight() + descendantWeightSum;
    for (AggregationInfo a = old; a != null; a = a.parent) {
      a.descendantCount -= count;
      a.descendantWeightSum -= weight;
      // A maximum cannot be subtracted, so it is recomputed from the remaining children. The loop
      // runs upward, so each child's value is already updated. A parent with no children left gets
      // 0.
      double max = 0;
      for (AggregationInfo child : a.children) {
        max = Math.max(max, Math.max(child.ownWeight(), child.maximumDescendantWeight));
      }
      a.maximumDescendantWeight = max;
    }
  }
}
