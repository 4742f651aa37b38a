package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A label that belongs to no graph: all its properties can be set directly.
 */
public class SimpleLabel implements ILabel {
  /**
   * Not final, unlike the owners of the other simple items: it can be changed or cleared after
   * construction.
   */
  private ILabelOwner owner;
  private String text;
  private ILabelModelParameter layoutParameter;
  /**
   * Null until setStyle is called.
   */
  private ILabelStyle style;
  /**
   * A new label measures 0 by 0 until a size is set; Table.addLabel sets it right after creating
   * the label.
   */
  private SizeD preferredSize = new SizeD(0, 0);
  private Object tag;

  /**
   * Creates a label of the given owner with the given text, placed by the given parameter.
   */
  public SimpleLabel(@Nullable ILabelOwner owner, @Nonnull String text, @Nonnull ILabelModelParameter layoutParameter) {
    this.owner = owner;
    this.text = text;
    this.layoutParameter = layoutParameter;
  }

  @Override
  public ILabelOwner getOwner() {
    return owner;
  }

  /**
   * Sets the owner of this label, or <code>null</code> when the label is taken away from it.
   */
  public void setOwner(@Nullable ILabelOwner owner) {
    this.owner = owner;
  }

  @Override
  @Nonnull
  public String getText() {
    return text;
  }

  /**
   * Sets the text of this label.
   */
  public void setText(@Nonnull String text) {
    this.text = text;
  }

  @Override
  @Nonnull
  public ILabelModelParameter getLayoutParameter() {
    return layoutParameter;
  }

  /**
   * Sets the layout parameter.
   */
  public void setLayoutParameter(@Nonnull ILabelModelParameter layoutParameter) {
    this.layoutParameter = layoutParameter;
  }

  @Override
  public ILabelStyle getStyle() {
    return style;
  }

  /**
   * Sets the style.
   */
  public void setStyle(@Nullable ILabelStyle style) {
    this.style = style;
  }

  @Override
  @Nonnull
  public SizeD getPreferredSize() {
    return preferredSize;
  }

  /**
   * Sets the preferred size.
   */
  public void setPreferredSize(@Nonnull SizeD preferredSize) {
    this.preferredSize = preferredSize;
  }

  @Override
  public Object getTag() {
    return tag;
  }

  @Override
  public void setTag(@Nullable Object tag) {
    this.tag = tag;
  }

  /**
   * Returns this label for queries it is an instance of, otherwise null.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    return type.isInstance(this) ? (TLookup) this : null;
  }
}
