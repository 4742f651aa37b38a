package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * Base of the label layouts: stores the box and the model parameter of a label.
 */
public abstract class AbstractLabelLayout implements ILabelLayout {

  /**
   * Starts as an empty box at the origin.
   */
  private YOrientedRectangle orientedBox = new YOrientedRectangle(new YRectangle(0, 0, 0, 0));

  private Object modelParameter;

  protected AbstractLabelLayout() {
  }

  /**
   * Returns the stored instance, so changing it changes the box of this label too.
   */
  public YOrientedRectangle getOrientedBox() {
    return orientedBox;
  }

  /**
   * Sets the box of the label. The given instance is stored, not copied.
   */
  public void setOrientedBox(YOrientedRectangle orientedBox) {
    this.orientedBox = orientedBox;
  }

  public YRectangle getBoundingBox() {
    // Derived from the oriented box on each call; if a null box was set, this throws.
    return orientedBox.getBoundingBox();
  }

  public Object getModelParameter() {
    return modelParameter;
  }

  public void setModelParameter(Object modelParameter) {
    this.modelParameter = modelParameter;
  }
}
