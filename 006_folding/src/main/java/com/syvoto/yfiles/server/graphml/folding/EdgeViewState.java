package com.syvoto.yfiles.server.graphml.folding;

import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.server.graphml.folding.markup.Port;

/**
 * The style, ports, bends and labels of an edge while it connects to a collapsed group.
 */
public class EdgeViewState {
  private Object style;
  private Port sourcePort;
  private Port targetPort;
  /**
   * Both lists are final and created here, so the getters never return null. Style and ports are
   * null until they are set.
   */
  private final YList bends = new YList();
  private final YList labels = new YList();

  public Object getStyle() {
    return style;
  }

  public void setStyle(Object style) {
    this.style = style;
  }

  public Port getSourcePort() {
    return sourcePort;
  }

  public void setSourcePort(Port sourcePort) {
    this.sourcePort = sourcePort;
  }

  public Port getTargetPort() {
    return targetPort;
  }

  public void setTargetPort(Port targetPort) {
    this.targetPort = targetPort;
  }

  /**
   * Returns the bends (of type <code>Bend</code>); the list can be changed.
   */
  public YList getBends() {
    return bends;
  }

  /**
   * Returns the labels (of type <code>Label</code>); the list can be changed.
   */
  public YList getLabels() {
    return labels;
  }
}
