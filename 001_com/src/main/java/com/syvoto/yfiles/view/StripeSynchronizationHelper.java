package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.graph.LabelEventArgs;
import com.syvoto.yfiles.graph.NodeEventArgs;
import com.syvoto.yfiles.graph.StripeEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IntReference;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.ObjectReference;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Tracks tables and notifies the registered handlers when stripes, labels or whole tables are removed from the model.
 * <p>
 * Each tracked table gets listeners for removed stripes and labels; the table's owning node is remembered so that
 * the removal of that node from the graph can be reported as the removal of the table.
 * </p>
 * @see ITable
 */
@Deprecated
@Internal
public class StripeSynchronizationHelper {
  private IGraph graph;

  /**
   * Gets the associated graph.
   * @return The associated graph.
   * @see #setGraph(IGraph)
   */
  @Deprecated
  @Internal
  public final IGraph getGraph() {
    return graph;
  }

  /**
   * Sets the associated graph.
   * @param value The associated graph.
   * @see #getGraph()
   */
  @Deprecated
  @Internal
  public final void setGraph(IGraph value) {
    // Reference comparison, so setting the same graph again neither detaches nor re-adds the
    // node-removed listener.
    if (this.graph != value) {
      IGraph oldGraph = this.graph;
      this.graph = value;
      updateGraphListeners(oldGraph, value);
    }
  }

  /**
   * Moves the node-removed listener from the old graph to the new one; either side may be null,
   * meaning nothing to detach or attach.
   */
  private void updateGraphListeners(IGraph oldGraph, IGraph newGraph) {
    if (oldGraph != null) {
      // A fresh delegate is built for removal, so detaching relies on delegates built from the
      // same helper and method id matching the one that was added.
      oldGraph.removeNodeRemovedListener(nodeRemovedListener(this, nodeRemovedMethodId));
    }
    if (newGraph != null) {
      newGraph.addNodeRemovedListener(nodeRemovedListener(this, nodeRemovedMethodId));
    }
  }

  /**
   * The method id routes a delegate to its handler; the listener checks it by identity and throws
   * for any other id.
   */
  static final MethodId nodeRemovedMethodId = MethodId
      .create("com.syvoto.yfiles.view.StripeSynchronizationHelper#Graph_NodeRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.NodeEventArgs");
  static IEventListener.Delegate<NodeEventArgs> nodeRemovedListener(StripeSynchronizationHelper helper,
                                                                    MethodId methodId) {
    return new IEventListener.Delegate<>(helper, methodId, new IEventListener<NodeEventArgs>() {
      @Override
      public void onEvent(Object sender, NodeEventArgs arg2) {
        try {
          // Only the node-removed id is dispatched here; any other id falls through to the
          // IllegalArgumentException below.
          if (methodId == nodeRemovedMethodId) {
            helper.onNodeRemoved(sender, arg2);
            return;
          }
        } catch (IllegalArgumentException e) {
          throw rethrowNodeError(e);
        }
        throw new IllegalArgumentException();
      }


      private static IllegalArgumentException rethrowNodeError(IllegalArgumentException t) {
        return t;
      }
    });
  }

  /**
   * Reference counts of the tables whose removal listeners are attached.
   */
  private final Map<ITable, Integer> tableRefCounts = new HashMap<>();
  /**
   * Both maps hold the same node and table pairs in opposite directions and must be updated
   * together.
   */
  private final Map<INode, ITable> nodeToTable = new HashMap<>();
  private final Map<ITable, INode> tableToNode = new HashMap<>();

  /**
   * Reports the removal of a tracked table's owning node as the removal of the table, then drops
   * both map entries; untracked nodes are ignored.
   */
  void onNodeRemoved(Object source, ItemEventArgs<INode> args) {
    INode node = args.getItem();
    ObjectReference<ITable> table = new ObjectReference<>();
    if (MapExtensions.tryGetValue(nodeToTable, node, table)) {
      if (table.value != null) {
        if (getTableRemovedHandler() != null) {
          getTableRemovedHandler().accept(table.value);
        }
        // The reference count and the table's listeners are left as they are; only the node
        // association is forgotten.
        tableToNode.remove(table.value);
      }
      nodeToTable.remove(node);
    }
  }

  /**
   * Attaches and detaches event listeners to the given table to make it aware of removed stripes and
   * labels.
   * @param table The table to manage.
   * @param selected {@code true} to register the table once more, {@code false} to release one registration.
   */
  @Deprecated
  @Internal
  public final void updateRemovalListener(ITable table, boolean selected) {
    if (selected) {
      retainTable(table);
    } else {
      releaseTable(table);
    }
  }

  /**
   * Decrements the table's count and, once it reaches zero or below, detaches the stripe and label
   * listeners and forgets the count and the node mapping; null or untracked tables are ignored.
   */
  private void releaseTable(ITable table) {
    if (table != null) {
      IntReference table1Hits = new IntReference();
      if (MapExtensions.tryGetValue(tableRefCounts, table, table1Hits)) {
        table1Hits.value--;
        // The decremented count is written back before the zero check, so a table that stays
        // registered keeps its lowered count.
        tableRefCounts.put(table, table1Hits.value);
        if (table1Hits.value <= 0) {
          table.removeStripeRemovedListener(stripeRemovedListener(this, stripeRemovedMethodId));
          table.removeLabelRemovedListener(labelRemovedListener(this, labelRemovedMethodId));

          tableRefCounts.remove(table);
          ObjectReference<INode> node = new ObjectReference<>();
          // The node mapping exists only if a graph was set and an owning node was found when the
          // table was first retained.
          if (MapExtensions.tryGetValue(tableToNode, table, node)) {
            tableToNode.remove(table);
            nodeToTable.remove(node.value);
          }
        }
      }
    }
  }

  static final MethodId stripeRemovedMethodId = MethodId
      .create("com.syvoto.yfiles.view.StripeSynchronizationHelper#StripeRemovedFromModel(java.lang.Object,com.syvoto.yfiles.graph.StripeEventArgs)yWorks.Graph.StripeEventArgs");
  static IEventListener.Delegate<StripeEventArgs> stripeRemovedListener(StripeSynchronizationHelper helper,
                                                                        MethodId methodId) {
    return new IEventListener.Delegate<>(helper, methodId, new IEventListener<StripeEventArgs>() {
      @Override
      public void onEvent(Object sender, StripeEventArgs arg2) {
        try {
          if (methodId == stripeRemovedMethodId) {
            helper.onStripeRemoved(sender, arg2);
            return;
          }
        } catch (IllegalArgumentException e) {
          throw rethrowStripeError(e);
        }
        throw new IllegalArgumentException();
      }


      private static IllegalArgumentException rethrowStripeError(IllegalArgumentException t) {
        return t;
      }
    });
  }

  static final MethodId labelRemovedMethodId = MethodId
      .create("com.syvoto.yfiles.view.StripeSynchronizationHelper#LabelRemovedFromModel(java.lang.Object,com.syvoto.yfiles.graph.LabelEventArgs)yWorks.Graph.LabelEventArgs");
  static IEventListener.Delegate<LabelEventArgs> labelRemovedListener(StripeSynchronizationHelper helper,
                                                                      MethodId methodId) {
    return new IEventListener.Delegate<>(helper, methodId, new IEventListener<LabelEventArgs>() {
      @Override
      public void onEvent(Object sender, LabelEventArgs arg2) {
        try {
          if (methodId == labelRemovedMethodId) {
            helper.onLabelRemoved(sender, arg2);
            return;
          }
        } catch (IllegalArgumentException e) {
          throw rethrowLabelError(e);
        }
        throw new IllegalArgumentException();
      }


      private static IllegalArgumentException rethrowLabelError(IllegalArgumentException t) {
        return t;
      }
    });
  }

  /**
   * The first registration sets the count to one and attaches the listeners; later registrations
   * only add one to the count.
   */
  private void retainTable(ITable table) {
    if (table != null) {
      IntReference table1Hits = new IntReference();
      if (!MapExtensions.tryGetValue(tableRefCounts, table, table1Hits)) {
        tableRefCounts.put(table, 1);
        table.addStripeRemovedListener(stripeRemovedListener(this, stripeRemovedMethodId));
        table.addLabelRemovedListener(labelRemovedListener(this, labelRemovedMethodId));
        // Without a graph no owning node can be searched, so node removal will never be reported
        // for this table.
        if (getGraph() == null) {
          return;
        }
        // A linear scan over all nodes; it runs only on the first registration of a table.
        INode node = findNodeForTable(table);
        if (node != null) {
          nodeToTable.put(node, table);
          tableToNode.put(table, node);
        }
      } else {
        tableRefCounts.put(table, tableRefCounts.get(table) + 1);
      }
    }
  }

  /**
   * Returns the first node whose lookup yields this exact table instance, or null if none does.
   */
  private INode findNodeForTable(ITable table) {
    for (INode candidate : getGraph().getNodes()) {
      if (candidate.lookup(ITable.class) == table) {
        return candidate;
      }
    }
    return null;
  }


  private Consumer<IStripe> stripeRemovedHandler;

  /**
   * Gets the callback for stripes that have been removed from the model.
   * @return the handler.
   * @see #setStripeRemovedHandler(Consumer)
   */
  public final Consumer<IStripe> getStripeRemovedHandler() {
    return stripeRemovedHandler;
  }

  /**
   * Sets the callback for stripes that have been removed from the model.
   * @param value the new handler.
   * @see #getStripeRemovedHandler()
   */
  public final void setStripeRemovedHandler(Consumer<IStripe> value) {
    stripeRemovedHandler = value;
  }

  private Consumer<ILabel> labelRemovedHandler;

  /**
   * Gets the callback for a removed label.
   * @return the handler.
   * @see #setLabelRemovedHandler(Consumer)
   */
  public final Consumer<ILabel> getLabelRemovedHandler() {
    return labelRemovedHandler;
  }

  /**
   * Sets the callback for a removed label.
   * @param value the new handler.
   * @see #getLabelRemovedHandler()
   */
  public final void setLabelRemovedHandler(Consumer<ILabel> value) {
    labelRemovedHandler = value;
  }

  private Consumer<ITable> tableRemovedHandler;

  /**
   * Gets the callback for a removed table.
   * @return the handler.
   * @see #setTableRemovedHandler(Consumer)
   */
  public final Consumer<ITable> getTableRemovedHandler() {
    return tableRemovedHandler;
  }

  /**
   * Sets the callback for a removed table.
   * @param value the new handler.
   * @see #getTableRemovedHandler()
   */
  public final void setTableRemovedHandler(Consumer<ITable> value) {
    tableRemovedHandler = value;
  }

  private Predicate<IModelItem> isSelected;

  /**
   * Gets the callback to test selection state of an element, i.e. stripe or label.
   * @return the predicate.
   * @see #setIsSelected(Predicate)
   */
  public final Predicate<IModelItem> getIsSelected() {
    return isSelected;
  }

  /**
   * Sets the callback to test selection state of an element, i.e. stripe or label.
   * @param value the new predicate.
   * @see #getIsSelected()
   */
  public final void setIsSelected(Predicate<IModelItem> value) {
    isSelected = value;
  }

  /**
   * Releases one registration of the table when the removed stripe is selected, then passes the
   * row or column to the stripe handler if one is set.
   */
  private void onStripeRemoved(Object sender, StripeEventArgs args) {
    IStripe stripe = args.getItem();
    // The table comes from the parent stripe, since the removed stripe may already be detached.
    ITable table = args.getParentStripe().getTable();
    //rows
    {
      IRow row = stripe instanceof IRow ? (IRow) stripe : null;
      if (row != null) {
        // The selection predicate is called without a null check and must be set before stripes
        // are removed.
        if (getIsSelected().test(stripe)) {
          releaseTable(table);
        }
        if (getStripeRemovedHandler() == null) {
          return;
        }
        getStripeRemovedHandler().accept(row);
        return;
      }
    }

    //columns
    {
      IColumn column = stripe instanceof IColumn ? (IColumn) stripe : null;
      if (column != null) {
        if (getIsSelected().test(stripe)) {
          releaseTable(table);
        }
        if (getStripeRemovedHandler() != null) {
          getStripeRemovedHandler().accept(column);
        }
      }
    }
  }

  /**
   * The label owner is cast to a stripe, so only labels owned by stripes may reach this listener.
   */
  private void onLabelRemoved(Object sender, LabelEventArgs args) {
    ILabel label = args.getItem();
    IStripe stripe = (IStripe) args.getOwner();
    ITable table = stripe.getTable();
    if (table != null) {
      // A selected label releases one registration of its table, matching one earlier retain.
      if (getIsSelected().test(label)) {
        releaseTable(table);
      }
      if (getLabelRemovedHandler() != null) {
        getLabelRemovedHandler().accept(label);
      }
    }
  }

  /**
   * Removes all associated listeners.
   */
  public final void dispose() {
    // Every table with a registration count has its stripe and label listeners attached.
    for (ITable table : tableRefCounts.keySet()) {
      table.removeStripeRemovedListener(stripeRemovedListener(this, stripeRemovedMethodId));
      table.removeLabelRemovedListener(labelRemovedListener(this, labelRemovedMethodId));
    }
    if (getGraph() != null) {
      getGraph().removeNodeRemovedListener(nodeRemovedListener(this, nodeRemovedMethodId));
    }
  }
}
