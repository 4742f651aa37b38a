/*
 * Merges a stripe selection and a graph selection into one selection of model items, sending each
 * item to the model that matches its type. The constructor registers listeners on both models that
 * re-raise their changes as one event and, while exclusive selection is off, clear the other model
 * when something is selected. Stripe labels get extra handling: a StripeSynchronizationHelper
 * watches their tables for removal and calls back here to deselect the labels again, with the
 * updatingLabelSelection flag set meanwhile. dispose detaches the listeners and the helper.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IDisposable;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.view.GraphSelection;
import com.syvoto.yfiles.view.IGraphSelection;
import com.syvoto.yfiles.view.ISelectionModel;
import com.syvoto.yfiles.view.IStripeSelection;
import com.syvoto.yfiles.view.ItemSelectionChangedEventArgs;
import com.syvoto.yfiles.view.StripeSynchronizationHelper;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

class CompositeStripeSelection implements IGraphSelection, IDisposable, ILookup, IEnumerable<IModelItem>
{
  private final IStripeSelection stripeSelection;
  private final IGraphSelection graphSelection;

  /**
   * Forwards only when the given id is stripeChangedId and throws IllegalArgumentException for any
   * other id, so callers must pass that constant.
   */
  static IEventListener.Delegate<ItemSelectionChangedEventArgs<IStripe>> createStripeSelectionListener(final CompositeStripeSelection stripeOwner, MethodId methodId) { return new IEventListener.Delegate<ItemSelectionChangedEventArgs<IStripe>>(stripeOwner, methodId,new IEventListener<ItemSelectionChangedEventArgs<IStripe>>() { public void onEvent(Object sender, ItemSelectionChangedEventArgs<IStripe> event) { try { if(methodId == CompositeStripeSelection.stripeChangedId) { stripeOwner.onStripeSelectionChanged(sender, event); return; } }catch(IllegalArgumentException e){throw e; } throw new IllegalArgumentException();} }); } 
  static final MethodId stripeChangedId = MethodId.create("com.syvoto.yfiles.view.input.CompositeStripeSelection#stripeSelection_ItemSelectionChanged(java.lang.Object,com.syvoto.yfiles.view.ItemSelectionChangedEventArgs)yWorks.Controls.ItemSelectionChangedEventArgs<yWorks.Graph.IStripe>");

  /**
   * Same dispatch pattern, routed to onGraphSelectionChanged only for graphChangedId.
   */
  static IEventListener.Delegate<ItemSelectionChangedEventArgs<IModelItem>> createGraphSelectionListener(final CompositeStripeSelection graphOwner, MethodId methodId) { return new IEventListener.Delegate<ItemSelectionChangedEventArgs<IModelItem>>(graphOwner, methodId,new IEventListener<ItemSelectionChangedEventArgs<IModelItem>>() { public void onEvent(Object sender, ItemSelectionChangedEventArgs<IModelItem> event) { try { if(methodId == CompositeStripeSelection.graphChangedId) { graphOwner.onGraphSelectionChanged(sender, event); return; } }catch(IllegalArgumentException e){throw e; } throw new IllegalArgumentException();} }); } 
  static final MethodId graphChangedId = MethodId.create("com.syvoto.yfiles.view.input.CompositeStripeSelection#graphSelection_ItemSelectionChanged(java.lang.Object,com.syvoto.yfiles.view.ItemSelectionChangedEventArgs)yWorks.Controls.ItemSelectionChangedEventArgs<yWorks.Graph.IModelItem>");
  /**
   * Helper callback for one removed label; any id other than labelRemovedId throws.
   */
  static Consumer<ILabel> createLabelRemovedHandler(final CompositeStripeSelection selection, MethodId methodId) { return new Consumer<ILabel>() {  public void accept(ILabel label) { try { if(methodId == CompositeStripeSelection.labelRemovedId) { selection.clearLabelSelection(label); return; } }catch(IllegalArgumentException e){throw e; } throw new IllegalArgumentException();} }; } 
  static final MethodId labelRemovedId = MethodId.create("com.syvoto.yfiles.view.input.CompositeStripeSelection#StripeLabelRemovedFromModel(com.syvoto.yfiles.graph.ILabel)yWorks.Graph.ILabel");
  /**
   * Lets the helper ask this composite, so stripes and graph items are both answered.
   */
  static Predicate<IModelItem> createIsSelectedPredicate(final CompositeStripeSelection selection, MethodId methodId) { return new Predicate<IModelItem>() {  public boolean test(IModelItem item) { try { if(methodId == CompositeStripeSelection.isSelectedId) { return selection.isSelected(item); } }catch(IllegalArgumentException e){throw e; } throw new IllegalArgumentException();} }; } 
  static final MethodId isSelectedId = MethodId.create("com.syvoto.yfiles.view.input.CompositeStripeSelection#IsSelected(com.syvoto.yfiles.graph.IModelItem)yWorks.Graph.IModelItem");
  /**
   * Helper callback for a removed table, routed to clearTableLabelSelection; other ids throw.
   */
  static Consumer<ITable> createTableRemovedHandler(final CompositeStripeSelection selection, MethodId methodId) { return new Consumer<ITable>() {  public void accept(ITable item) { try { if(methodId == CompositeStripeSelection.tableRemovedId) { selection.clearTableLabelSelection(item); return; } }catch(IllegalArgumentException e){throw e; } throw new IllegalArgumentException();} }; } 
  static final MethodId tableRemovedId = MethodId.create("com.syvoto.yfiles.view.input.CompositeStripeSelection#RemoveTableSelection(com.syvoto.yfiles.graph.ITable)yWorks.Graph.ITable");

  /**
   * Chain of outside listeners; it stays null until the first add, hence the null check in
   * onItemSelectionChanged.
   */
  private IEventListener.Delegate<ItemSelectionChangedEventArgs<IModelItem>> itemSelectionChangedDelegate;

  /**
   * Starts true; while true, selecting in one model leaves the other model's selection intact.
   */
  private boolean exclusiveSelection = true;
  /**
   * True while this class deselects labels itself, so the resulting events do not touch the
   * helper's removal listeners.
   */
  private boolean updatingLabelSelection;
  private final StripeSynchronizationHelper synchronizationHelper;

  /**
   * All three helper callbacks point back at this instance: label removal, table removal and the
   * selection test.
   */
  public CompositeStripeSelection(IGraphSelection graphSelection, IStripeSelection stripeSelection) {
    this.stripeSelection = stripeSelection;
    this.graphSelection = graphSelection;
    stripeSelection.addItemSelectionChangedListener(createStripeSelectionListener(this,stripeChangedId));
    graphSelection.addItemSelectionChangedListener(createGraphSelectionListener(this,graphChangedId));

    StripeSynchronizationHelper helper = new StripeSynchronizationHelper();
    helper.setLabelRemovedHandler(createLabelRemovedHandler(this, labelRemovedId));
    helper.setIsSelected(createIsSelectedPredicate(this, isSelectedId));
    helper.setTableRemovedHandler(createTableRemovedHandler(this, tableRemovedId));

    synchronizationHelper = helper;
  }

  /**
   * Re-raises the event first, then clears the stripes on a selection while exclusive selection is
   * off. For a label owned by a stripe that has a table, and only outside internal label updates,
   * the helper starts watching that table for removal when the label is selected and stops when it
   * is deselected.
   */
  private void onGraphSelectionChanged(Object sender, ItemSelectionChangedEventArgs<IModelItem> args) {
    onItemSelectionChanged(args);
    if (args.isItemSelected() && !getExclusiveSelection()) {
      stripeSelection.clear();
    }

    IModelItem item = args.getItem();
    ILabel label = item instanceof ILabel
            ? (ILabel) item
            : null;
    if (label != null) {
      ILabelOwner owner = label.getOwner();
      IStripe stripe = owner instanceof IStripe
              ? (IStripe) owner
              : null;

      if (!updatingLabelSelection) {
        if (stripe != null) {
          //A stripe label's selection changed - make sure that the label is removed from the
          //selection when its table is removed
          if (stripe.getTable() != null) {
            synchronizationHelper.updateRemovalListener(stripe.getTable(), args.isItemSelected());
          }
        }
      }
    }
  }

  public final IStripeSelection getStripeSelection() {
    return stripeSelection;
  }

  /**
   * Wraps the stripe event as a model-item event, so outside listeners get one event type for both
   * models.
   */
  private void onStripeSelectionChanged(Object sender, ItemSelectionChangedEventArgs<IStripe> args) {
    onItemSelectionChanged(new ItemSelectionChangedEventArgs<IModelItem>(args.getItem(),args.isItemSelected()));
    if(args.isItemSelected() && !getExclusiveSelection()) {
      graphSelection.clear();
    }
  }

  protected void onItemSelectionChanged(ItemSelectionChangedEventArgs<IModelItem> args) {
    if(itemSelectionChangedDelegate != null) {
      itemSelectionChangedDelegate.onEvent(this, args);
    }
  }

  /**
   * Sum of both sizes, e.g. 2 selected rows and 3 selected nodes give 5.
   */
  public final int size() {
    return stripeSelection.size() + graphSelection.size();
  }

  public final void addItemSelectionChangedListener(IEventListener<ItemSelectionChangedEventArgs<IModelItem>> listener) {
    // Each add extends the delegate chain with a delegate around the given listener.
    itemSelectionChangedDelegate = AbstractDelegate.combine(itemSelectionChangedDelegate, IEventListener.Delegate.create(listener));
  }

  public final void removeItemSelectionChangedListener(IEventListener<ItemSelectionChangedEventArgs<IModelItem>> listener) {
    itemSelectionChangedDelegate = AbstractDelegate.remove(itemSelectionChangedDelegate, IEventListener.Delegate.create(listener));
  }

  public final boolean getExclusiveSelection() {
    return exclusiveSelection;
  }

  public final void setExclusiveSelection(boolean value) {
    exclusiveSelection = value;
  }

  /**
   * Ignores exclusive selection; both models are emptied.
   */
  public final void clear() {
    stripeSelection.clear();
    graphSelection.clear();
  }

  /**
   * Stripes are answered by the stripe selection; every other item, stripe labels included, by the
   * graph selection.
   */
  @Override
  public final boolean isSelected(IModelItem item) {
    IStripe stripe = item instanceof IStripe
            ? (IStripe) item
            : null;
    if (stripe != null) {
      return stripeSelection.isSelected(stripe);
    }

    return graphSelection.isSelected(item);
  }

  /**
   * A stripe always goes to the stripe selection and also reaches the graph selection only when
   * MultiplexingInputMode.c() returns true; any non-stripe item goes straight to the graph
   * selection.
   */
  public final void setSelected(IModelItem item, boolean value) {
    boolean setGraphSelection = true;
    IStripe stripe = item instanceof IStripe
            ? (IStripe)item
            : null;
    if (stripe != null) {
      stripeSelection.setSelected(stripe, value);
      setGraphSelection = MultiplexingInputMode.c();
    }

    if (setGraphSelection) {
      graphSelection.setSelected(item, value);
    }
  }

  /**
   * The typed sub-selections come only from the graph selection; stripes have none here.
   */
  public final ISelectionModel<INode> getSelectedNodes() {
    return graphSelection.getSelectedNodes();
  }

  public final ISelectionModel<ILabel> getSelectedLabels() {
    return graphSelection.getSelectedLabels();
  }

  public final ISelectionModel<IEdge> getSelectedEdges() {
    return graphSelection.getSelectedEdges();
  }

  public final ISelectionModel<IPort> getSelectedPorts() {
    return graphSelection.getSelectedPorts();
  }

  public final ISelectionModel<IBend> getSelectedBends() {
    return graphSelection.getSelectedBends();
  }

  /**
   * Yields graph items first, then stripes.
   */
  public final IEnumerator<IModelItem> enumerator() {
    return IEnumerable.concat(graphSelection, stripeSelection).enumerator();
  }

  /**
   * Removes listeners built from this instance and the same method ids used in the constructor,
   * then disposes the helper.
   */
  public final void dispose() {
    stripeSelection.removeItemSelectionChangedListener(createStripeSelectionListener(this,stripeChangedId));
    graphSelection.removeItemSelectionChangedListener(createGraphSelectionListener(this,graphChangedId));
    synchronizationHelper.dispose();
  }

  /**
   * Only GraphSelection is answered, and only when the wrapped graph selection is one; every other
   * type gives null.
   */
  public final <TLookup> TLookup lookup(Class<TLookup> type) {
    TLookup result = null;
    if (type == GraphSelection.class && graphSelection instanceof GraphSelection) {
      result = (TLookup)graphSelection;
    }
    return result;
  }

  /**
   * Deselects the labels of all descendants of the table's root row and root column once the table
   * is removed. If MultiplexingInputMode.b() returns false, the loop returns at the first label
   * with nothing changed. The finally block resets the flag on that early return or an exception
   * too.
   */
  private void clearTableLabelSelection(ITable table) {
    boolean removeLabels = MultiplexingInputMode.b();
    updatingLabelSelection = true;
    try {
      for (ILabel l : IterableExtensions.selectMany(StripeExtensions.getDescendants(table.getRootRow()), new Function<IRow, Iterable<ILabel>>() {
        public Iterable<ILabel> apply(IRow row) {
          return row.getLabels();
        }
      })
              .concat(IterableExtensions.selectMany(StripeExtensions.getDescendants(table.getRootColumn()), new Function<IColumn, Iterable<ILabel>>() {
        public Iterable<ILabel> apply(IColumn column) {
          return column.getLabels();
        }
      }))) {
        if(!removeLabels) {
          return;
        }
        // Goes through setSelected, which sends a label to the graph selection, so
        // onGraphSelectionChanged runs while the flag is still set.
        if(CompositeStripeSelection.this.isSelected(l)) {
          CompositeStripeSelection.this.setSelected(l, false);
        }
      }
    } finally {
      updatingLabelSelection = false;
    }
  }

  /**
   * Deselects a removed label directly in the label model, with the flag set so the helper is left
   * alone.
   */
  private void clearLabelSelection(ILabel label) {
    updatingLabelSelection = true;
    try {
      this.getSelectedLabels().setSelected(label, false);
    } finally {
      updatingLabelSelection = false;
    }
  }

  /**
   * The graph is stored in the helper, not in this class.
   */
  final IGraph getGraph() {
    return synchronizationHelper.getGraph();
  }

  final void setGraph(IGraph value) {
    synchronizationHelper.setGraph(value);
  }
}
