package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An edge that belongs to no graph: all its properties can be set directly.
 */
public class SimpleEdge implements IEdge {
  private final IPort sourcePort;
  private final IPort targetPort;
  /**
   * Null until setStyle is called.
   */
  private IEdgeStyle style;
  private Object tag;
  /**
   * Starts empty; setBends replaces the whole list with the given instance.
   */
  private IListEnumerable<IBend> bends = IListEnumerable.EMPTY;
  /**
   * Ports and labels have no setters, so they stay empty for the life of the edge.
   */
  private final IListEnumerable<IPort> ports = IListEnumerable.EMPTY;
  private final IListEnumerable<ILabel> labels = IListEnumerable.EMPTY;

  /**
   * Creates an edge between the given ports, without bends.
   */
  public SimpleEdge(@Nonnull IPort sourcePort, @Nonnull IPort targetPort) {
    // The ends are fixed at construction; the edge can't be reconnected.
    this.sourcePort = sourcePort;
    this.targetPort = targetPort;
  }

  @Override
  @Nonnull
  public IPort getSourcePort() {
    return sourcePort;
  }

  @Override
  @Nonnull
  public IPort getTargetPort() {
    return targetPort;
  }

  @Override
  @Nonnull
  public IListEnumerable<IBend> getBends() {
    return bends;
  }

  /**
   * Sets the bends.
   */
  public void setBends(@Nonnull IListEnumerable<IBend> bends) {
    this.bends = bends;
  }

  @Override
  public IEdgeStyle getStyle() {
    return style;
  }

  /**
   * Sets the style.
   */
  public void setStyle(@Nullable IEdgeStyle style) {
    this.style = style;
  }

  @Override
  public Object getTag() {
    return tag;
  }

  @Override
  public void setTag(@Nullable Object tag) {
    this.tag = tag;
  }

  @Override
  @Nonnull
  public IListEnumerable<IPort> getPorts() {
    return ports;
  }

  @Override
  @Nonnull
  public IListEnumerable<ILabel> getLabels() {
    return labels;
  }

  /**
   * Returns this edge for queries it is an instance of, otherwise null.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    return type.isInstance(this) ? (TLookup) this : null;
  }
}
