package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventListener;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A command that can be executed on a target, e.g. grouping the selected nodes of a canvas. Whether
 * it can be executed is asked from the handlers of the target.
 */
public interface ICommand {
  /** Groups the selected nodes. */
  ICommand GROUP_SELECTION = ResourceCommand.createFromResourceKey("GroupSelection");

  /** Moves the selected nodes out of their groups. */
  ICommand UNGROUP_SELECTION = ResourceCommand.createFromResourceKey("UngroupSelection");

  /** Fits the size of group nodes to their contents. */
  ICommand ADJUST_GROUP_NODE_SIZE = ResourceCommand.createFromResourceKey("AdjustGroupNodeSize");

  /** Starts editing a label. */
  ICommand EDIT_LABEL = ResourceCommand.createFromResourceKey("EditLabel");

  /**
   * Adds a listener that is told when whether the command can be executed may have changed.
   */
  void addCanExecuteChangedListener(IEventListener handler);

  /**
   * Removes a listener added with {@link #addCanExecuteChangedListener(IEventListener)}.
   */
  void removeCanExecuteChangedListener(IEventListener handler);

  /**
   * Whether the command can be executed with <code>parameter</code> on <code>target</code>.
   */
  boolean canExecute(@Nullable Object parameter, @Nullable Object target);

  /**
   * Executes the command with <code>parameter</code> on <code>target</code>.
   */
  void execute(@Nullable Object parameter, @Nullable Object target);

  /**
   * Gets the name of the command.
   */
  @Nonnull
  String getName();

  /**
   * Tells all commands with listeners that whether they can be executed may have changed.
   */
  static void invalidateRequerySuggested() {
    // Static, so code can request a requery without holding any command. It affects every command
    // with listeners, not just one, and the work is left to CommandManager.
    CommandManager.invalidateRequerySuggested();
  }
}
