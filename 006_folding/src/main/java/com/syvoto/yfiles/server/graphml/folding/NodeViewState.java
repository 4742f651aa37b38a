package com.syvoto.yfiles.server.graphml.folding;

import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * The layout, style and labels of a group node in its collapsed form.
 */
public class NodeViewState {
  private YRectangle layout;
  private Object style;
  /**
   * The list is final and never null. Layout and style stay null until they are set.
   */
  private final YList labels = new YList();

  public YRectangle getLayout() {
    return layout;
  }

  public void setLayout(YRectangle layout) {
    this.layout = layout;
  }

  public Object getStyle() {
    return style;
  }

  public void setStyle(Object style) {
    this.style = style;
  }

  /**
   * Returns the labels (of type <code>Label</code>); the list can be changed.
   */
  public YList getLabels() {
    return labels;
  }
}
