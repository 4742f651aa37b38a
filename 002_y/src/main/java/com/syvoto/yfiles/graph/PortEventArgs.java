package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ItemEventArgs;

/**
 * Event arguments for port events that need to tell the owner of the port, e.g. when the port was
 * removed.
 */
public class PortEventArgs extends ItemEventArgs<IPort> {
  private final IPortOwner owner;

  /**
   * Creates the arguments.
   * @param port The port.
   * @param owner The owner the port belonged to.
   */
  public PortEventArgs(IPort port, IPortOwner owner) {
    super(port);
    // Captured when the arguments are created, not asked of the port later.
    this.owner = owner;
  }

  /**
   * Gets the owner the port belonged to.
   */
  public IPortOwner getOwner() {
    return owner;
  }
}
