package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.IGraphSelection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link CommandInputModeBase command input mode} on a graph and a selection, under the names its
 * handlers use: commands are registered with {@link #registerCommand(ICommand)} and executed by
 * {@link #execute}.
 */
abstract class SelectionGraphInputMode extends CommandInputModeBase {

  /**
   * Creates a mode that takes the graph and the selection from its context.
   */
  protected SelectionGraphInputMode() {
    super();
  }

  /**
   * Creates a mode for the given graph.
   */
  protected SelectionGraphInputMode(@Nullable IGraph graph) {
    super(graph);
  }

  /**
   * Creates a mode for the given graph and selection.
   */
  protected SelectionGraphInputMode(@Nullable IGraphSelection selection, @Nullable IGraph graph) {
    super(selection, graph);
  }

  /**
   * Registers a command that this mode handles; the same as {@link #addCommand(ICommand)}.
   */
  protected final void registerCommand(@Nonnull ICommand command) {
    // This method is final, so every registration goes through addCommand and subclasses cannot
    // reroute it.
    addCommand(command);
  }

  /**
   * Whether the commands of this mode may be handled now; the same as {@link #isActive()}.
   */
  public boolean canHandleCommands() {
    // Commands are handled only while the mode is active; this method can be overridden to narrow
    // that.
    return isActive();
  }

  /**
   * Gets the graph the mode works on; the same as {@link #getGraph()}.
   */
  @Nullable
  public IGraph getTargetGraph() {
    return getGraph();
  }

  /**
   * Gets the selection the mode works on; the same as {@link #getSelection()}.
   */
  @Nullable
  public IGraphSelection getCurrentSelection() {
    return getSelection();
  }

  /**
   * Gets the context the mode is installed in; the same as {@link #getInputModeContext()}.
   */
  @Nullable
  public IInputModeContext getInputContext() {
    return getInputModeContext();
  }

  /**
   * Gets the canvas the commands are bound to; the same as {@link #getCommandTarget()}.
   */
  @Nullable
  public CanvasComponent getCommandScope() {
    // This can be null when no canvas is bound, because getCommandTarget may return null.
    return getCommandTarget();
  }

  /**
   * Collects the group nodes a command is meant for, as {@link #collectGroupNodes} does.
   */
  @Nonnull
  protected Iterable<INode> getTargetNodes(@Nullable Object parameter, @Nullable IGraphSelection selection,
                                           @Nullable CanvasComponent scope, boolean includeParents,
                                           boolean includeDescendants) {
    // The arguments are passed to collectGroupNodes in the same order; swapping the two boolean
    // flags would not be caught by the compiler.
    return collectGroupNodes(parameter, selection, scope, includeParents, includeDescendants);
  }

  /**
   * Executes a command of this mode.
   */
  public abstract void execute(Object sender, @Nonnull ExecutedRoutedEventArgs args);

  /**
   * Routes the command to {@link #execute}.
   */
  @Override
  public final void executed(Object sender, @Nonnull ExecutedRoutedEventArgs args) {
    // This method is final, so subclasses must implement execute; every routed execution reaches
    // execute with the sender and the arguments unchanged.
    execute(sender, args);
  }
}
