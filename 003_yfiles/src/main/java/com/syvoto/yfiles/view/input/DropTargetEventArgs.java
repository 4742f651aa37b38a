package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;

import java.awt.dnd.DropTargetEvent;

import javax.annotation.Nonnull;

/**
 * Event arguments that carry a drag and drop event of a drop target.
 */
public class DropTargetEventArgs<T extends DropTargetEvent> implements IEventArgs {
  private final T dropTargetEvent;

  /**
   * Creates the arguments for <code>dropTargetEvent</code>.
   */
  public DropTargetEventArgs(@Nonnull T dropTargetEvent) {
    // The event is kept by reference; the getter returns the same object.
    this.dropTargetEvent = dropTargetEvent;
  }

  /**
   * Gets the drag and drop event.
   */
  @Nonnull
  public final T getDropTargetEvent() {
    return dropTargetEvent;
  }
}
