package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A port that belongs to no graph: all its properties can be set directly.
 */
public class SimplePort implements IPort {
  /**
   * The owner is fixed at construction; the location parameter and style can be replaced later.
   */
  private final IPortOwner owner;
  private IPortLocationModelParameter locationParameter;
  /**
   * Null until setStyle is called; SA sets it through its own setter.
   */
  private IPortStyle style;
  private Object tag;
  /**
   * No setter: a port of this class never has labels.
   */
  private final IListEnumerable<ILabel> labels = IListEnumerable.EMPTY;

  /**
   * Creates a port of the given owner at the location the parameter gives.
   */
  public SimplePort(@Nonnull IPortOwner owner, @Nonnull IPortLocationModelParameter locationParameter) {
    this.owner = owner;
    this.locationParameter = locationParameter;
  }

  @Override
  @Nonnull
  public IPortOwner getOwner() {
    return owner;
  }

  @Override
  @Nonnull
  public IPortLocationModelParameter getLocationParameter() {
    return locationParameter;
  }

  /**
   * Sets the parameter that gives the location of the port.
   */
  public void setLocationParameter(@Nonnull IPortLocationModelParameter locationParameter) {
    this.locationParameter = locationParameter;
  }

  @Override
  public IPortStyle getStyle() {
    return style;
  }

  /**
   * Sets the style.
   */
  public void setStyle(@Nullable IPortStyle style) {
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
  public IListEnumerable<ILabel> getLabels() {
    return labels;
  }

  /**
   * Returns this port for queries it is an instance of, otherwise null.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    return type.isInstance(this) ? (TLookup) this : null;
  }
}
