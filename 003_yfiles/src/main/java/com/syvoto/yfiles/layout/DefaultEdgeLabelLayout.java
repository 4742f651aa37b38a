/*
 * Stores the label model and preferred placement descriptor of an edge label, on top of the label
 * state of AbstractLabelLayout. Both fields start as null and are set and returned as given, with
 * no checks.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.utils.Internal;

/**
 * Default implementation of the {@link IEdgeLabelLayout} interface.
 */
@Deprecated
@Internal
public class DefaultEdgeLabelLayout extends AbstractLabelLayout implements IEdgeLabelLayout {

  private IEdgeLabelLayoutModel labelModel;

  private PreferredPlacementDescriptor preferredPlacementDescriptor;

  public DefaultEdgeLabelLayout() {
  }

  public IEdgeLabelLayoutModel getLabelModel() {
    return labelModel;
  }

  public void setLabelModel(IEdgeLabelLayoutModel labelModel) {
    this.labelModel = labelModel;
  }

  public PreferredPlacementDescriptor getPreferredPlacementDescriptor() {
    return preferredPlacementDescriptor;
  }

  public void setPreferredPlacementDescriptor(PreferredPlacementDescriptor descriptor) {
    this.preferredPlacementDescriptor = descriptor;
  }
}
