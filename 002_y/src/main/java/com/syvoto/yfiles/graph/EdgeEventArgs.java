package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ItemEventArgs;

/**
 * Event arguments for edge events that need to tell the ports the edge was connected to, e.g. when
 * the edge was removed or its ports were changed.
 */
public class EdgeEventArgs extends ItemEventArgs<IEdge> {
  private final IPort sourcePort;
  private final IPort targetPort;
  private final IPortOwner sourcePortOwner;
  private final IPortOwner targetPortOwner;

  /**
   * Creates the arguments.
   * @param edge The edge.
   * @param sourcePort The source port the edge was connected to.
   * @param targetPort The target port the edge was connected to.
   * @param sourcePortOwner The owner of that source port.
   * @param targetPortOwner The owner of that target port.
   */
  public EdgeEventArgs(IEdge edge, IPort sourcePort, IPort targetPort, IPortOwner sourcePortOwner, IPortOwner targetPortOwner) {
    // The ports and owners are stored rather than read from the edge, since after a removal or
    // port change the edge no longer shows the connection it had.
    super(edge);
    this.sourcePort = sourcePort;
    this.targetPort = targetPort;
    this.sourcePortOwner = sourcePortOwner;
    this.targetPortOwner = targetPortOwner;
  }

  /**
   * Gets the source port the edge was connected to.
   */
  public IPort getSourcePort() {
    return sourcePort;
  }

  /**
   * Gets the target port the edge was connected to.
   */
  public IPort getTargetPort() {
    return targetPort;
  }

  /**
   * Gets the owner of the source port the edge was connected to.
   */
  public IPortOwner getSourcePortOwner() {
    return sourcePortOwner;
  }

  /**
   * Gets the owner of the target port the edge was connected to.
   */
  public IPortOwner getTargetPortOwner() {
    return targetPortOwner;
  }
}
