package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A node that belongs to no graph: all its properties can be set directly. It serves as a stand-in,
 * e.g. for previews and for rendering outside of a graph.
 */
public class SimpleNode implements INode {
  /**
   * Each node gets its own MutableRectangle, so nodes share a layout only if setLayout hands the
   * same instance to several.
   */
  private IRectangle layout = new MutableRectangle();
  /**
   * Null until setStyle is called.
   */
  private INodeStyle style;
  private Object tag;
  /**
   * Both lists start empty and are replaced as a whole by their setters; the given lists are kept,
   * not copied.
   */
  private IListEnumerable<IPort> ports = IListEnumerable.EMPTY;
  private IListEnumerable<ILabel> labels = IListEnumerable.EMPTY;

  /**
   * Creates a node with an empty layout at the origin, no style, ports or labels.
   */
  public SimpleNode() {
  }

  @Override
  @Nonnull
  public IRectangle getLayout() {
    return layout;
  }

  /**
   * Sets the layout; the instance is used as it is, not copied.
   */
  public void setLayout(@Nonnull IRectangle layout) {
    this.layout = layout;
  }

  @Override
  public INodeStyle getStyle() {
    return style;
  }

  /**
   * Sets the style.
   */
  public void setStyle(@Nullable INodeStyle style) {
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

  /**
   * Sets the ports.
   */
  public void setPorts(@Nonnull IListEnumerable<IPort> ports) {
    this.ports = ports;
  }

  @Override
  @Nonnull
  public IListEnumerable<ILabel> getLabels() {
    return labels;
  }

  /**
   * Sets the labels.
   */
  public void setLabels(@Nonnull IListEnumerable<ILabel> labels) {
    this.labels = labels;
  }

  /**
   * Returns this node for queries it is an instance of, otherwise null.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    return type.isInstance(this) ? (TLookup) this : null;
  }
}
