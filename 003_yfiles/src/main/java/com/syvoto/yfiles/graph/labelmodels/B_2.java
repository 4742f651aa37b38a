package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.H;
import com.syvoto.yfiles.graph.F;
import com.syvoto.yfiles.graph.ILabel;

import javax.annotation.Nonnull;

/**
 * Finds the parameter of a label model that places a label closest to a wanted layout, as the view
 * code names it; {@link ILabelModelParameterFinder} extends it. Label models provide it through
 * their lookup.
 */
public interface B_2 {
  /**
   * Returns the parameter of <code>model</code> whose geometry for <code>label</code> comes
   * closest to <code>layout</code>.
   */
  @Nonnull
  ILabelModelParameter ā(@Nonnull ILabel label, @Nonnull ILabelModel model, @Nonnull H layout);

  /**
   * Same as {@link #ā(ILabel, ILabelModel, H)} for a label given in its obfuscated form, which is an
   * {@link ILabel}.
   */
  @Nonnull
  default ILabelModelParameter ā(@Nonnull F label, @Nonnull ILabelModel model, @Nonnull H layout) {
    // The cast selects the abstract ILabel overload. Without it, the call would resolve to this
    // same default method and recurse without end.
    return ā((ILabel) label, model, layout);
  }
}
