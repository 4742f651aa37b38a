package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.view.IGraphSelection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The input mode for keyboard navigation in a graph: it keeps the current item, the item the
 * navigation starts from.
 */
public class NavigationInputMode extends GraphInputModeBase {
  @Nullable
  private IModelItem currentItem;

  /**
   * Creates a mode that takes the graph and the selection from its context.
   */
  public NavigationInputMode() {
    super();
  }

  /**
   * Gets the item the navigation currently starts from, or null.
   */
  @Nullable
  public IModelItem getCurrentItem() {
    return currentItem;
  }

  /**
   * Makes <code>item</code> the current item. With <code>select</code> the selection is cleared and
   * the item selected.
   */
  public void updateCurrentItem(@Nullable IModelItem item, boolean select) {
    // The current item changes even when select is false or there is no selection; only the
    // selection update depends on those two.
    currentItem = item;
    IGraphSelection selection = getSelection();
    if (select && selection != null) {
      selection.clear();
      // With select set, a null item still clears the selection and leaves nothing selected.
      if (item != null) {
        selection.setSelected(item, true);
      }
    }
  }

  /**
   * Called after the group node <code>node</code> was expanded: the navigation moves to it, as
   * {@link #updateCurrentItem} does with the same arguments.
   */
  public void onNodeExpanded(@Nonnull INode node, boolean select) {
    IGraph graph = getGraph();
    // Without a graph the node is taken as it is; with a graph, a node the graph does not contain
    // leaves the current item unchanged.
    if (graph == null || graph.contains(node)) {
      updateCurrentItem(node, select);
    }
  }
}
