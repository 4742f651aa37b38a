package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.IGraphSelection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class of input modes that work on a graph: the graph given in the constructor, or else the
 * one found in the lookup of the context the mode is installed in.
 */
abstract class GraphInputModeBase implements IInputMode {
  /**
   * When null, getGraph asks the context on every call rather than caching, so a graph replaced in
   * the context is picked up.
   */
  private final IGraph graph;
  private final IGraphSelection selection;
  private IInputModeContext context;
  private ConcurrencyController controller;
  private int priority;

  /**
   * Creates a mode that takes the graph from its context.
   */
  protected GraphInputModeBase() {
    this(null, null);
  }

  /**
   * Creates a mode for the given graph.
   */
  protected GraphInputModeBase(@Nullable IGraph graph) {
    this(null, graph);
  }

  /**
   * Creates a mode for the given graph that keeps track of the selected items in the given
   * selection.
   */
  protected GraphInputModeBase(@Nullable IGraphSelection selection, @Nullable IGraph graph) {
    this.selection = selection;
    this.graph = graph;
  }

  /**
   * Gets the graph of this mode: the one given in the constructor, or else the one in the lookup of
   * the context, or null.
   */
  @Nullable
  public IGraph getGraph() {
    if (graph != null) {
      return graph;
    }
    // Null before install and after uninstall, since the context is only set in between.
    return context != null ? context.lookup(IGraph.class) : null;
  }

  /**
   * Gets the selection of this mode: the one given in the constructor, or else the one in the
   * lookup of the context, or null.
   */
  @Nullable
  public IGraphSelection getSelection() {
    if (selection != null) {
      return selection;
    }
    return context != null ? context.lookup(IGraphSelection.class) : null;
  }

  /**
   * Gets the canvas of the context this mode is installed in, or null.
   */
  @Nullable
  public CanvasComponent getCanvasComponent() {
    return context != null ? context.getCanvasComponent() : null;
  }

  @Override
  public void install(@Nonnull IInputModeContext context, @Nonnull ConcurrencyController controller) {
    // Only kept here; getGraph, getSelection, getCanvasComponent and setPriority depend on these
    // being set.
    this.context = context;
    this.controller = controller;
  }

  @Override
  public void uninstall(@Nonnull IInputModeContext context) {
    // The mutex is released before the controller is cleared, since releaseMutex reaches it
    // through the controller.
    releaseMutex();
    this.context = null;
    this.controller = null;
  }

  /**
   * Stops the mode: it gives up the input it holds.
   */
  @Override
  public boolean stop() {
    releaseMutex();
    return true;
  }

  /**
   * Cancels the mode: it gives up the input it holds.
   */
  @Override
  public void cancel() {
    releaseMutex();
  }

  @Override
  public int getPriority() {
    return priority;
  }

  /**
   * Sets the priority of this mode; modes with a lower value come first.
   */
  public void setPriority(int value) {
    // Only a real change notifies the controller, and only while installed; a priority set before
    // install is simply read later through getPriority.
    if (priority != value) {
      priority = value;
      if (controller != null) {
        controller.onPriorityChanged();
      }
    }
  }

  @Nullable
  @Override
  public IInputModeContext getInputModeContext() {
    return context;
  }

  private void releaseMutex() {
    // Does nothing when not installed or when the mutex is not held, so stop, cancel and uninstall
    // may each be called repeatedly.
    if (controller != null && controller.hasMutex()) {
      controller.releaseMutex();
    }
  }
}
