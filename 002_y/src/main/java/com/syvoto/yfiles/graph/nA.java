package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.utils.IListEnumerable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link FoldingLabelOwnerState}: the state of a collapsed item that owns
 * labels, as the obfuscated code refers to it. Every {@link FoldingLabelOwnerState} is one.
 */
public interface nA {
  /**
   * Gets the states of the labels.
   */
  @Nonnull
  IListEnumerable<FoldingLabelState> getLabels();

  /**
   * Appends a label with the given values.
   */
  @Nonnull
  FoldingLabelState addLabel(@Nonnull String text, @Nonnull ILabelModelParameter layoutParameter, @Nonnull ILabelStyle style,
      @Nonnull SizeD preferredSize, @Nullable Object tag);

  /**
   * Removes all labels.
   */
  void clearLabels();

  /**
   * Appends a label with the given values.
   */
  @Nonnull
  default QB Ă(@Nonnull String text, @Nonnull ILabelModelParameter layoutParameter, @Nonnull ILabelStyle style,
      @Nonnull SizeD preferredSize, @Nullable Object tag) {
    // Every call wraps the new state in a new QB.
    return new QB(addLabel(text, layoutParameter, style, preferredSize, tag));
  }

  /**
   * Appends a label with the given values; the style is the obfuscated form of a label style.
   */
  @Nonnull
  default QB Ă(@Nonnull String text, @Nonnull ILabelModelParameter layoutParameter,
      @Nonnull com.syvoto.yfiles.graph.styles.n style, @Nonnull SizeD preferredSize, @Nullable Object tag) {
    // The cast throws ClassCastException when the style is not also an ILabelStyle. A null style
    // would pass the cast.
    return Ă(text, layoutParameter, (ILabelStyle) style, preferredSize, tag);
  }

  /**
   * Gets the states of the labels.
   */
  @Nonnull
  default List<QB> Ă() {
    // The result is a separate list. Later addLabel or clearLabels calls do not change it, and its
    // QB wrappers are new on every call.
    List<QB> result = new ArrayList<QB>();
    for (FoldingLabelState label : getLabels()) {
      result.add(new QB(label));
    }
    return result;
  }
}
