package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.utils.IEnumerable;

import javax.annotation.Nonnull;

/**
 * Provides the candidate parameters of a label model, as the legacy label models name it;
 * {@link ILabelModelParameterProvider} extends it. Label models provide it through their lookup.
 */
public interface L {
  /**
   * Returns the parameters of <code>model</code> that are candidates for <code>label</code>.
   */
  @Nonnull
  IEnumerable<ILabelModelParameter> getParameters(@Nonnull ILabel label, @Nonnull ILabelModel model);
}
