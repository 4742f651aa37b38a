package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.view.input.IHitTester;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A canvas that shows a graph: a {@link GraphModelManager} keeps the visuals of the graph's items
 * in the content group, and the component offers the graph, its selection and the focused item to
 * the input modes through {@link #lookup(Class)}.
 */
public class GraphComponent extends CanvasComponent {
  private IGraph graph;
  private final ICanvasObjectGroup contentGroup;
  private GraphModelManager graphModelManager;
  private final GraphSelection selection = new GraphSelection();
  private final FocusIndicatorManager<IModelItem> focusIndicatorManager = new FocusIndicatorManager<IModelItem>(this);
  private IEventListener.Delegate<ItemEventArgs<IGraph>> graphChanged;

  /**
   * Creates a component that shows a new, empty {@link DefaultGraph}.
   */
  public GraphComponent() {
    // The content group is put first, so the highlights and the input mode visuals are painted
    // over the graph.
    contentGroup = getRootGroup().addGroup();
    // Moved to the back, so the graph is painted first and the other groups are drawn over it.
    contentGroup.toBack();
    // The manager must exist before setGraph, which calls graphModelManager.setGraph.
    graphModelManager = new GraphModelManager(this, contentGroup);
    // The graph field is still null here, so the identity check in setGraph passes and everything
    // is set up.
    setGraph(new DefaultGraph());
  }

  /**
   * Gets the graph shown.
   */
  @Nonnull
  public IGraph getGraph() {
    return graph;
  }

  /**
   * Shows the given graph: the model manager and the selection switch to it, the focus is cleared
   * and the graph changed listeners get the previous graph.
   */
  public void setGraph(@Nonnull IGraph value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    // The same instance is ignored, so the selection is kept and no event is sent.
    if (value == graph) {
      return;
    }
    IGraph oldGraph = graph;
    graph = value;
    // The selection is cleared before it switches graphs, so it holds no items of the old graph.
    selection.clear();
    selection.setGraph(value);
    // The focused item belongs to the old graph, so the focus is cleared.
    focusIndicatorManager.setFocusedItem(null);
    graphModelManager.setGraph(value);
    if (graphChanged != null) {
      // The listeners see the new graph through getGraph; the event arguments carry the old one.
      graphChanged.onEvent(this, new ItemEventArgs<IGraph>(oldGraph));
    }
    repaint();
  }

  /**
   * Adds a listener that is notified after another graph was set.
   */
  public void addGraphChangedListener(@Nonnull IEventListener<ItemEventArgs<IGraph>> listener) {
    graphChanged = AbstractDelegate.combine(graphChanged, IEventListener.Delegate.create(listener));
  }

  public void removeGraphChangedListener(@Nonnull IEventListener<ItemEventArgs<IGraph>> listener) {
    graphChanged = AbstractDelegate.remove(graphChanged, IEventListener.Delegate.create(listener));
  }

  /**
   * Gets the selection of the graph's items.
   */
  @Nonnull
  public IGraphSelection getSelection() {
    return selection;
  }

  /**
   * Gets the manager of the item that has the keyboard focus.
   */
  @Nonnull
  public FocusIndicatorManager<IModelItem> getFocusIndicatorManager() {
    return focusIndicatorManager;
  }

  /**
   * Gets the manager of the graph's visuals.
   */
  @Nonnull
  public GraphModelManager getGraphModelManager() {
    return graphModelManager;
  }

  /**
   * Replaces the manager of the graph's visuals; the previous one stops showing the graph.
   */
  public void setGraphModelManager(@Nonnull GraphModelManager value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    // The old manager is detached first. Setting the current manager again detaches it and then
    // reattaches it.
    graphModelManager.setGraph(null);
    graphModelManager = value;
    graphModelManager.setGraph(graph);
  }

  /**
   * Gets the group the graph's visuals are put into.
   */
  @Nonnull
  public ICanvasObjectGroup getContentGroup() {
    return contentGroup;
  }

  /**
   * Sets the content rectangle to the bounds of the graph's visuals (with a margin of 10) and
   * zooms so that all of it is in view.
   */
  public void fitGraphBounds() {
    // The margin of 10 is added on each side of the visuals' bounds.
    updateContentRect(new InsetsD(10), contentGroup);
    RectD bounds = getContentRect();
    // Empty bounds, as with an empty graph, leave the zoom unchanged.
    if (!bounds.isEmpty()) {
      zoomTo(bounds);
    }
  }

  /**
   * Answers queries for the graph, its selection, the model manager, the focus manager and the hit
   * tester of the graph's items, and otherwise as the canvas does.
   */
  @Override
  @Nullable
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    if (type == IGraph.class) {
      return (TLookup) graph;
    }
    // The interface and the class both resolve to the same selection.
    if (type == IGraphSelection.class || type == GraphSelection.class) {
      return (TLookup) selection;
    }
    if (type == GraphModelManager.class) {
      return (TLookup) graphModelManager;
    }
    if (type == FocusIndicatorManager.class) {
      return (TLookup) focusIndicatorManager;
    }
    // A new method reference is created on each query.
    if (type == IHitTester.class) {
      // The input modes find the items under the mouse by the visuals of the graph, topmost first.
      return (TLookup) (IHitTester<IModelItem>) graphModelManager::hitElementsAt;
    }
    // The checks above compare classes exactly, so a super- or subtype, such as Object.class,
    // falls through to the canvas.
    return super.lookup(type);
  }
}
