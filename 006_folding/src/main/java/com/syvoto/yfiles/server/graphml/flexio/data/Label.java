package com.syvoto.yfiles.server.graphml.flexio.data;

import com.syvoto.yfiles.algorithms.YOrientedRectangle;

/**
 * A label as read from or written to a graph file: its text, its label model with the model
 * parameter, and its placement.
 */
public class Label {
  private String text;
  /**
   * This is held as an Object so it can carry a node or an edge model. FlexIOTools checks which
   * one it is.
   */
  private Object labelModel;
  private Object labelModelParameter;
  /**
   * When this is null, FlexIOTools.syncLayouts leaves the box of the layout as it is.
   */
  private YOrientedRectangle box;

  /**
   * Creates an empty label.
   */
  public Label() {
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  /**
   * Returns the label model: a node or an edge label layout model, or <code>null</code>.
   */
  public Object getLabelModel() {
    return labelModel;
  }

  public void setLabelModel(Object labelModel) {
    this.labelModel = labelModel;
  }

  /**
   * Returns the parameter of the label model, or <code>null</code>.
   */
  public Object getLabelModelParameter() {
    return labelModelParameter;
  }

  public void setLabelModelParameter(Object labelModelParameter) {
    this.labelModelParameter = labelModelParameter;
  }

  /**
   * Returns the placement of the label, or <code>null</code> if it is not known.
   */
  public YOrientedRectangle getBox() {
    return box;
  }

  public void setBox(YOrientedRectangle box) {
    this.box = box;
  }
}
