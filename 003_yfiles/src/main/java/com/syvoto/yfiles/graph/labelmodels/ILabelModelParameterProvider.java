package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.utils.IEnumerable;

import javax.annotation.Nonnull;

/**
 * Lists the parameters a label model offers for a label, e.g. the candidate positions a user or a
 * labeling algorithm can choose from. Label models provide it through their lookup.
 */
public interface ILabelModelParameterProvider extends L {
  /**
   * Returns the parameters of <code>model</code> that suit <code>label</code>.
   */
  @Nonnull
  IEnumerable<ILabelModelParameter> getParameters(@Nonnull ILabel label, @Nonnull ILabelModel model);
}
