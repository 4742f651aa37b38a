package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.EdgeDpKey;

/**
 * The data provider keys for port constraints and for grouping edges at their ends.
 */
public final class PortConstraintKeys {

  /**
   * The {@link PortConstraint} of the source end of an edge.
   */
  public static final EdgeDpKey<PortConstraint> SOURCE_PORT_CONSTRAINT_DPKEY =
      new EdgeDpKey<PortConstraint>(PortConstraint.class, PortConstraintKeys.class, "SourcePortConstraintDpKey");

  /**
   * The {@link PortConstraint} of the target end of an edge.
   */
  public static final EdgeDpKey<PortConstraint> TARGET_PORT_CONSTRAINT_DPKEY =
      new EdgeDpKey<PortConstraint>(PortConstraint.class, PortConstraintKeys.class, "TargetPortConstraintDpKey");

  /**
   * Edges at the same source node with equal ids are bundled at their source (edge group).
   */
  public static final EdgeDpKey<Object> SOURCE_GROUP_ID_DPKEY =
      new EdgeDpKey<Object>(Object.class, PortConstraintKeys.class, "SourceGroupIdDpKey");

  /**
   * Edges at the same target node with equal ids are bundled at their target (edge group).
   */
  public static final EdgeDpKey<Object> TARGET_GROUP_ID_DPKEY =
      new EdgeDpKey<Object>(Object.class, PortConstraintKeys.class, "TargetGroupIdDpKey");

  /**
   * Edges at the same source node with equal ids share their source port.
   */
  public static final EdgeDpKey<Object> SOURCE_PORT_GROUP_ID_DPKEY =
      new EdgeDpKey<Object>(Object.class, PortConstraintKeys.class, "SourcePortGroupIdDpKey");

  /**
   * Edges at the same target node with equal ids share their target port.
   */
  public static final EdgeDpKey<Object> TARGET_PORT_GROUP_ID_DPKEY =
      new EdgeDpKey<Object>(Object.class, PortConstraintKeys.class, "TargetPortGroupIdDpKey");

  /**
   * Holds only the keys; no instances.
   */
  private PortConstraintKeys() {
  }
}
