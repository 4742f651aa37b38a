package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ItemEventArgs;

/**
 * Event arguments for label events that need to tell the owner of the label, e.g. when the label
 * was removed.
 */
public class LabelEventArgs extends ItemEventArgs<ILabel> {
  private final ILabelOwner owner;

  /**
   * Creates the arguments.
   * @param label The label.
   * @param owner The owner the label belonged to.
   */
  public LabelEventArgs(ILabel label, ILabelOwner owner) {
    super(label);
    // The owner is stored apart from the label, so handlers can tell where a removed label
    // belonged.
    this.owner = owner;
  }

  /**
   * Gets the owner the label belonged to.
   */
  public ILabelOwner getOwner() {
    return owner;
  }
}
