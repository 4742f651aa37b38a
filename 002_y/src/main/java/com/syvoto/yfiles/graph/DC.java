package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link SimpleLabel} with the setters the obfuscated code uses; labels of this kind are not part
 * of a graph and serve for measuring and placing.
 */
public class DC extends SimpleLabel {
  /**
   * Creates a label for the given owner; an owner that is no {@link ILabelOwner} leaves the label
   * without owner.
   */
  public DC(@Nullable AC owner, @Nonnull String text, @Nonnull ILabelModelParameter layoutParameter) {
    // The instanceof test also turns a null owner into a label without owner.
    super(owner instanceof ILabelOwner ? (ILabelOwner) owner : null, text, layoutParameter);
  }

  /**
   * Unlike the constructor, this takes an ILabelOwner, so no owner is dropped here.
   */
  public final void ā(@Nullable ILabelOwner owner) {
    setOwner(owner);
  }

  public final void Ă(@Nonnull String text) {
    setText(text);
  }

  public final void ă(@Nonnull ILabelModelParameter layoutParameter) {
    setLayoutParameter(layoutParameter);
  }

  /**
   * This shares the name ă with the layout parameter setter. The argument type picks the overload,
   * so a null argument needs a cast.
   */
  public final void ă(@Nullable ILabelStyle style) {
    setStyle(style);
  }

  public final void Ċ(@Nonnull SizeD preferredSize) {
    setPreferredSize(preferredSize);
  }
}
