/*
 * Exposes every node, edge, port, label and bend of one IGraph as a single read-only collection of
 * IModelItem, and turns the graph's per-type add and remove events into generic item-added and
 * item-removed events. The constructor registers ten listener delegates on the graph. Each comes
 * from a static factory that pairs this instance with a MethodId constant. When the graph fires,
 * the delegate calls raiseItemAdded or raiseItemRemoved, which resend the item to this
 * collection's own listeners. Queries read the graph on every call rather than keeping a copy, and
 * dispose unregisters the delegates and drops the graph reference.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.BendEventArgs;
import com.syvoto.yfiles.graph.EdgeEventArgs;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.LabelEventArgs;
import com.syvoto.yfiles.graph.NodeEventArgs;
import com.syvoto.yfiles.graph.PortEventArgs;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.ICollection;
import com.syvoto.yfiles.utils.IDisposable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IObservableCollection;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MethodId;

import javax.annotation.Nonnull;

/**
 *  This class represents all elements of a IGraph as IModelItem.
 */
class GraphItemsObservableCollection implements IObservableCollection<IModelItem>, IDisposable, ICollection<IModelItem> {

  /**
   * The only state shared with the graph. It stays non-null from construction until dispose sets
   * it to null.
   */
  private IGraph graph;

  /**
   * Must run before any item event can reach this collection's listeners. Until these
   * registrations exist, graph changes go unnoticed.
   */
  public GraphItemsObservableCollection(@Nonnull final IGraph graph) {
    this.graph = graph;
    // Each call builds a new delegate from this owner and a MethodId, so the graph keeps it alive
    // for as long as it is registered.
    this.graph.addNodeCreatedListener(createNodeCreatedListener(this, nodeCreatedMethod));
    this.graph.addNodeRemovedListener(createNodeRemovedListener(this,nodeRemovedMethod));
    this.graph.addEdgeCreatedListener(createEdgeCreatedListener(this, edgeCreatedMethod));
    this.graph.addEdgeRemovedListener(createEdgeRemovedListener(this, edgeRemovedMethod));
    this.graph.addLabelAddedListener(createLabelAddedListener(this, labelAddedMethod));
    this.graph.addLabelRemovedListener(createLabelRemovedListener(this, labelRemovedMethod));
    this.graph.addBendAddedListener(createBendAddedListener(this, bendAddedMethod));
    this.graph.addBendRemovedListener(createBendRemovedListener(this, bendRemovedMethod));
    this.graph.addPortAddedListener(createPortAddedListener(this, portAddedMethod));
    this.graph.addPortRemovedListener(createPortRemovedListener(this, portRemovedMethod));
  }
  /**
   * The incoming sender is ignored. A new ItemEventArgs carrying only the item is sent with this
   * collection as sender, so subscribers see one source whatever graph item type was removed.
   */
  private <T extends IModelItem> void raiseItemRemoved(Object sender, ItemEventArgs<T> args) {
    // The null check covers the case where no removal listener has been added, so graph events are
    // then dropped silently.
    if (itemRemovedDelegate != null) {
      itemRemovedDelegate.onEvent(this, new ItemEventArgs<>(args.getItem()));
    }
  }

  /**
   * Works like raiseItemRemoved for additions. A node, edge, label, bend or port reaches listeners
   * typed as IModelItem.
   */
  private <T extends IModelItem> void raiseItemAdded(Object sender, ItemEventArgs<T> args) {
    if (itemAddedDelegate != null) {
      itemAddedDelegate.onEvent(this, new ItemEventArgs<>(args.getItem()));
    }
  }

  @Override
  public final IEnumerator<IModelItem> enumerator() {
    // Builds the enumerator from GraphExtensions.getItems on the current graph each time instead
    // of holding a snapshot.
    return CollectionExtensions.getEnumerator(GraphExtensions.getItems(graph));
  }

  /**
   * Items can only enter through the graph itself. Every mutating method here throws
   * IllegalStateException, matching isReadOnlyView returning true.
   */
  @Override
  public final boolean add(IModelItem item) {
    throw new IllegalStateException("This method is not supported.");
  }

  @Override
  public final void clear() {
    throw new IllegalStateException("This method is not supported.");
  }

  /**
   * Membership is decided by the graph, so an item counts as present exactly while the graph
   * contains it.
   */
  public final boolean containsItem(IModelItem item) {
    return graph.contains(item);
  }

  /**
   * Copying is not offered, so callers must enumerate to obtain the items.
   */
  public final void copyItemsTo(IModelItem[] items, int index) {
    throw new IllegalStateException("This method is not supported.");
  }

  public final boolean removeItem(IModelItem item) {
    throw new IllegalStateException("This method is not supported.");
  }

  @Override
  public final int size() {
    // The total is the sum of five per-type counts. For example, 3 nodes, 2 edges, 4 ports, 1
    // label and 2 bends give 3+2+4+1+2 = 12. Bends are counted by iterating
    // GraphExtensions.getBends, so this part costs time proportional to the number of bends.
    return graph.getNodes().size() + graph.getEdges().size() + graph.getPorts().size() + graph.getLabels().size() + IterableExtensions.count(GraphExtensions.getBends(graph));
  }

  public final boolean isReadOnlyView() {
    return true;
  }

  /**
   * Listeners are kept in a combined delegate chain. The first add combines with a null chain.
   */
  @Override
  public final void addItemAddedListener(@Nonnull IEventListener<ItemEventArgs<IModelItem>> listener) {
    itemAddedDelegate = AbstractDelegate.combine(itemAddedDelegate, IEventListener.Delegate.create(listener));

  }

  @Override
  public final void removeItemAddedListener(@Nonnull IEventListener<ItemEventArgs<IModelItem>> listener) {
    // Removal wraps the listener in a new Delegate before removing it from the chain.
    itemAddedDelegate = AbstractDelegate.remove(itemAddedDelegate, IEventListener.Delegate.create(listener));
  }

  @Override
  public final void addItemRemovedListener(@Nonnull IEventListener<ItemEventArgs<IModelItem>> listener) {
    itemRemovedDelegate = AbstractDelegate.combine(itemRemovedDelegate, IEventListener.Delegate.create(listener));
  }

  @Override
  public final void removeItemRemovedListener(@Nonnull IEventListener<ItemEventArgs<IModelItem>> listener) {
    itemRemovedDelegate = AbstractDelegate.remove(itemRemovedDelegate, IEventListener.Delegate.create(listener));
  }

  /**
   * Listeners for item changes are stored here. Of the three chains, only itemAddedDelegate and
   * itemRemovedDelegate are fired by the shown raise methods.
   */
  @Override
  public final void addItemChangedListener(@Nonnull IEventListener<ItemEventArgs<IModelItem>> listener) {
    itemChangedDelegate = AbstractDelegate.combine(itemChangedDelegate, IEventListener.Delegate.create(listener));
  }

  @Override
  public final void removeItemChangedListener(@Nonnull IEventListener<ItemEventArgs<IModelItem>> listener) {
    itemChangedDelegate = AbstractDelegate.remove(itemChangedDelegate, IEventListener.Delegate.create(listener));
  }
  /**
   * Unregisters the ten graph listeners and then forgets the graph.
   */
  @Override
  public final void dispose() {
      // The null guard makes a second dispose call skip unregistering. After the first call, graph
      // is already null.
      if(graph!=null) {
        // The factory is called again with the same owner and MethodId the constructor used,
        // producing a delegate equivalent to the one registered for this event.
        this.graph.removeNodeCreatedListener(createNodeCreatedListener(this, nodeCreatedMethod));
        this.graph.removeNodeRemovedListener(createNodeRemovedListener(this, nodeRemovedMethod));
        this.graph.removeEdgeCreatedListener(createEdgeCreatedListener(this, edgeCreatedMethod));
        this.graph.removeEdgeRemovedListener(createEdgeRemovedListener(this, edgeRemovedMethod));
        this.graph.removeLabelAddedListener(createLabelAddedListener(this, labelAddedMethod));
        this.graph.removeLabelRemovedListener(createLabelRemovedListener(this, labelRemovedMethod));
        this.graph.removeBendAddedListener(createBendAddedListener(this, bendAddedMethod));
        this.graph.removeBendRemovedListener(createBendRemovedListener(this, bendRemovedMethod));
        this.graph.removePortAddedListener(createPortAddedListener(this, portAddedMethod));
        this.graph.removePortRemovedListener(createPortRemovedListener(this, portRemovedMethod));
      }
      // Clearing the reference means later dispose calls do nothing.
      this.graph=null;
  }

  @Override
  public boolean contains(Object o) {
    // Any object that is not an IModelItem, including null, yields false without asking the graph.
    if(o instanceof IModelItem) {
      return this.containsItem((IModelItem) o);
    }else
      return false;
  }

  /**
   * One identity constant per graph event. Each factory compares its method argument with its
   * matching constant using ==, so only these exact instances pass the check.
   */
  static final MethodId
    nodeCreatedMethod = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.INode>"),
    nodeRemovedMethod = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.NodeEventArgs"),
    edgeCreatedMethod = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IEdge>"),
    edgeRemovedMethod = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.EdgeEventArgs"),
    labelAddedMethod = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.ILabel>"),
    labelRemovedMethod = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.LabelEventArgs"),
    bendAddedMethod = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IBend>"),
    bendRemovedMethod = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.BendEventArgs"),
    portAddedMethod = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IPort>"),
    portRemovedMethod = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.PortEventArgs");


  /**
   * Used for node-creation events. The method argument is captured and checked on every event, not
   * when the delegate is created.
   */
  static IEventListener.Delegate<ItemEventArgs<INode>> createNodeCreatedListener(final GraphItemsObservableCollection owner, final MethodId method) {
    return new IEventListener.Delegate<ItemEventArgs<INode>>(owner, method, new IEventListener<ItemEventArgs<INode>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<INode> args) {
        // Reference comparison: a MethodId other than nodeCreatedMethod makes each event throw.
        if (method == nodeCreatedMethod) {
          owner.raiseItemAdded (sender, args);
        }
        else {
          // A mismatched MethodId only shows up when the graph first fires this event.
          throw new IllegalArgumentException();
        }
      }
    });
  }
  /**
   * Node removal arrives as NodeEventArgs. It is passed to raiseItemRemoved as an ItemEventArgs,
   * so only its item reaches subscribers.
   */
  static IEventListener.Delegate<NodeEventArgs> createNodeRemovedListener(final GraphItemsObservableCollection owner, final MethodId method) {
    return new IEventListener.Delegate<NodeEventArgs>(owner, method, new IEventListener<NodeEventArgs>() {
      @Override
      public void onEvent(Object sender, NodeEventArgs args) {
        if (method == nodeRemovedMethod) {
          owner.raiseItemRemoved (sender, args);
        }
        else {
          throw new IllegalArgumentException();
        }
      }
    });
  }
  /**
   * Mirrors the node-created factory for edges. The delegate raises an item-added event only when
   * given edgeCreatedMethod.
   */
  static IEventListener.Delegate<ItemEventArgs<IEdge>> createEdgeCreatedListener(final GraphItemsObservableCollection owner, final MethodId method) {
    return new IEventListener.Delegate<ItemEventArgs<IEdge>>(owner, method, new IEventListener<ItemEventArgs<IEdge>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<IEdge> args) {
        if (method == edgeCreatedMethod) {
          owner.raiseItemAdded (sender, args);
        }
        else {
          throw new IllegalArgumentException();
        }
      }
    });
  }
  /**
   * Edge removal arrives as EdgeEventArgs and is forwarded through raiseItemRemoved.
   */
  static IEventListener.Delegate<EdgeEventArgs> createEdgeRemovedListener(final GraphItemsObservableCollection owner, final MethodId method) {
    return new IEventListener.Delegate<EdgeEventArgs>(owner, method, new IEventListener<EdgeEventArgs>() {
      @Override
      public void onEvent(Object sender, EdgeEventArgs args) {
        if (method == edgeRemovedMethod) {
          owner.raiseItemRemoved (sender, args);
        }
        else {
          throw new IllegalArgumentException();
        }
      }
    });
  }
  /**
   * Label additions raise item-added events. Any MethodId other than labelAddedMethod makes
   * onEvent throw IllegalArgumentException.
   */
  static IEventListener.Delegate<ItemEventArgs<ILabel>> createLabelAddedListener(final GraphItemsObservableCollection owner, final MethodId method) {
    return new IEventListener.Delegate<ItemEventArgs<ILabel>>(owner, method, new IEventListener<ItemEventArgs<ILabel>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<ILabel> args) {
        if (method == labelAddedMethod) {
          owner.raiseItemAdded (sender, args);
        }
        else {
          throw new IllegalArgumentException();
        }
      }
    });
  }
  /**
   * Label removal arrives as LabelEventArgs and must be paired with labelRemovedMethod.
   */
  static IEventListener.Delegate<LabelEventArgs> createLabelRemovedListener(final GraphItemsObservableCollection owner, final MethodId method) {
    return new IEventListener.Delegate<LabelEventArgs>(owner, method, new IEventListener<LabelEventArgs>() {
      @Override
      public void onEvent(Object sender, LabelEventArgs args) {
        if (method == labelRemovedMethod) {
          owner.raiseItemRemoved (sender, args);
        }
        else {
          throw new IllegalArgumentException();
        }
      }
    });
  }
  /**
   * Bend additions raise item-added events. Bends are also counted in size, so listeners and size
   * agree on which items belong here.
   */
  static IEventListener.Delegate<ItemEventArgs<IBend>> createBendAddedListener(final GraphItemsObservableCollection owner, final MethodId method) {
    return new IEventListener.Delegate<ItemEventArgs<IBend>>(owner, method, new IEventListener<ItemEventArgs<IBend>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<IBend> args) {
        if (method == bendAddedMethod) {
          owner.raiseItemAdded (sender, args);
        }
        else {
          throw new IllegalArgumentException();
        }
      }
    });
  }
  /**
   * Bend removal arrives as BendEventArgs and is forwarded only under bendRemovedMethod.
   */
  static IEventListener.Delegate<BendEventArgs> createBendRemovedListener(final GraphItemsObservableCollection owner, final MethodId method) {
    return new IEventListener.Delegate<BendEventArgs>(owner, method, new IEventListener<BendEventArgs>() {
      @Override
      public void onEvent(Object sender, BendEventArgs args) {
        if (method == bendRemovedMethod) {
          owner.raiseItemRemoved (sender, args);
        }
        else {
          throw new IllegalArgumentException();
        }
      }
    });
  }
  /**
   * Port additions raise item-added events, keeping ports in step with the graph.getPorts count
   * used by size.
   */
  static IEventListener.Delegate<ItemEventArgs<IPort>> createPortAddedListener(final GraphItemsObservableCollection owner, final MethodId method) {
    return new IEventListener.Delegate<ItemEventArgs<IPort>>(owner, method, new IEventListener<ItemEventArgs<IPort>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<IPort> args) {
        if (method == portAddedMethod) {
          owner.raiseItemAdded (sender, args);
        }
        else {
          throw new IllegalArgumentException();
        }
      }
    });
  }
  /**
   * Port removal arrives as PortEventArgs. This is the last of the ten factories the constructor
   * and dispose call in the same order.
   */
  static IEventListener.Delegate<PortEventArgs> createPortRemovedListener(final GraphItemsObservableCollection owner, final MethodId method) {
    return new IEventListener.Delegate<PortEventArgs>(owner, method, new IEventListener<PortEventArgs>() {
      @Override
      public void onEvent(Object sender, PortEventArgs args) {
        if (method == portRemovedMethod) {
          owner.raiseItemRemoved (sender, args);
        }
        else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  /**
   * Listener chains for this collection's own subscribers. Each starts null, is replaced by
   * AbstractDelegate.combine or remove on every subscription change, and is checked for null
   * before firing.
   */
  private IEventListener.Delegate<ItemEventArgs<IModelItem>> itemAddedDelegate, itemRemovedDelegate, itemChangedDelegate;
}
