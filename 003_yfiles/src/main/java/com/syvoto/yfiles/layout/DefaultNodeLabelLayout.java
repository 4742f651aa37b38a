package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.utils.Internal;

/**
 * Default implementation of the {@link INodeLabelLayout} interface.
 */
@Deprecated
@Internal
public class DefaultNodeLabelLayout extends AbstractLabelLayout implements INodeLabelLayout {

  /**
   * Stays null until setLabelModel is called.
   */
  private INodeLabelLayoutModel labelModel;

  public DefaultNodeLabelLayout() {
  }

  /**
   * Gets the model that is used to specify the placement of this label.
   *
   * @return The model that is used to specify the placement of this label.
  */
  public INodeLabelLayoutModel getLabelModel() {
    return labelModel;
  }

  /**
   * Sets the model that is used to specify the placement of this label.
   */
  public void setLabelModel(INodeLabelLayoutModel labelModel) {
    this.labelModel = labelModel;
  }
}
