package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;

import javax.annotation.Nonnull;

/**
 * Moves a label among the candidate positions of its label model; the candidates are kept as
 * {@link LabelLayoutSource}s.
 */
public class LabelPositionHandler {

  /**
   * A candidate position of a label: the layout the label gets with one layout parameter.
   */
  static final class LabelLayoutSource {
    @Nonnull
    private final ILabel label;

    @Nonnull
    private final ILabelModelParameter parameter;

    LabelLayoutSource(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
      this.label = label;
      this.parameter = parameter;
    }

    /**
     * Gets the layout the label has at this candidate position, computed by the parameter's model.
     */
    @Nonnull
    IOrientedRectangle getLayout() {
      // Computed again on every call, so it follows later changes of the label and its owner.
      return parameter.getModel().getGeometry(label, parameter);
    }
  }
}
