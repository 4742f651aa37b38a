package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A label: a text that belongs to an {@link ILabelOwner} and is placed by its
 * {@link #getLayoutParameter() layout parameter}.
 */
public interface ILabel extends IModelItem, F {
  /**
   * Gets the item that owns this label.
   */
  @Nullable
  ILabelOwner getOwner();

  /**
   * Gets the style that renders this label.
   */
  @Nonnull
  ILabelStyle getStyle();

  /**
   * Gets the size the label would like to have.
   */
  @Nonnull
  SizeD getPreferredSize();

  /**
   * Gets the text of the label.
   */
  @Nonnull
  String getText();

  /**
   * Gets the parameter that places the label relative to its owner.
   */
  @Nonnull
  ILabelModelParameter getLayoutParameter();

  /**
   * Gets the current layout of the label, computed from its layout parameter.
   */
  @Nonnull
  default IOrientedRectangle getLayout() {
    // Only forwards to GraphExtensions, so the default and the static helper give the same layout.
    return GraphExtensions.getLayout(this);
  }

  /**
   * Gets the index of this label in the {@link ILabelOwner#getLabels() labels} of its owner.
   */
  default int getIndex() {
    // The index is a position in the owner's labels, so it changes when an earlier label is
    // removed; do not keep it as an identity.
    return GraphExtensions.getIndex(this);
  }
}
