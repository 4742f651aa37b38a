/*
 * Presents every node, edge, port, label and bend of one graph as a single read-only observable
 * collection of model items. The constructor subscribes ten graph listeners, one per created/added
 * and removed event of each item kind. Each listener forwards to raiseItemAdded or
 * raiseItemRemoved, which re-raise the event with this collection as the source to the listeners
 * combined into the item-added or item-removed delegate. Queries such as size, contains and
 * enumerator read the live graph held in the one graph field, and adding, clearing, removing or
 * copying model items throws IllegalStateException. dispose unsubscribes from the graph and drops
 * it, so it is meant to be the last call.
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

class GraphItemsObservableCollection implements IObservableCollection<IModelItem>, IDisposable, ICollection<IModelItem> {
  /**
   * The graph whose items are exposed; set by the constructor and set to null by dispose, which is
   * how dispose detects a repeated call.
   */
  private IGraph graph;
  /**
   * Ids for the ten forwarding delegates, one per graph event. Each factory below compares its
   * methodId against one of these by reference, so a delegate must be built with the exact
   * constant paired with its factory, or its handler throws IllegalArgumentException when the
   * event fires.
   */
  static final MethodId nodeCreatedId = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.INode>");
  static final MethodId nodeRemovedId = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.NodeEventArgs");
  static final MethodId edgeCreatedId = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IEdge>");
  static final MethodId edgeRemovedId = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.EdgeEventArgs");
  static final MethodId labelAddedId = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.ILabel>");
  static final MethodId labelRemovedId = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.LabelEventArgs");
  static final MethodId bendAddedId = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IBend>");
  static final MethodId bendRemovedId = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.BendEventArgs");
  static final MethodId portAddedId = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IPort>");
  static final MethodId portRemovedId = MethodId.create("com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.PortEventArgs");

  /**
   * Combined listener chains of this collection's own subscribers; null while nothing is attached,
   * which raiseItemAdded and raiseItemRemoved check before invoking.
   */
  private IEventListener.Delegate<ItemEventArgs<IModelItem>> itemAddedDelegate;
  private IEventListener.Delegate<ItemEventArgs<IModelItem>> itemRemovedDelegate;
  private IEventListener.Delegate<ItemEventArgs<IModelItem>> itemChangedDelegate;

  /**
   * Wraps a node-creation handler in a delegate tagged with this owner and id. The id is checked
   * when the event fires, not here, so passing a mismatched id only fails once a node is created.
   */
  static IEventListener.Delegate<ItemEventArgs<INode>> createNodeCreatedDelegate(final GraphItemsObservableCollection owner, final MethodId methodId) {
    return new IEventListener.Delegate<>(
        owner,
        methodId,
        new IEventListener<ItemEventArgs<INode>>() {
          @Override
          public void onEvent(Object source, ItemEventArgs<INode> e) {
            // This is an identity comparison, so only the nodeCreatedId constant itself passes.
            if (methodId == nodeCreatedId) {
              owner.raiseItemAdded(source, e);
              return;
            }
            // Reached only when the delegate was built with a different id than this factory
            // expects.
            throw new IllegalArgumentException();
          }
        }
    );
  }

  /**
   * Node removal arrives as NodeEventArgs, which the raiseItemRemoved call shows to be an
   * ItemEventArgs of a model item, so the same generic forwarding handles it.
   */
  static IEventListener.Delegate<NodeEventArgs> createNodeRemovedDelegate(final GraphItemsObservableCollection owner, final MethodId methodId) {
    return new IEventListener.Delegate<>(
        owner,
        methodId,
        new IEventListener<NodeEventArgs>() {
          @Override
          public void onEvent(Object source, NodeEventArgs e) {
            if (methodId == nodeRemovedId) {
              owner.raiseItemRemoved(source, e);
              return;
            }
            throw new IllegalArgumentException();
          }
        }
    );
  }

  static IEventListener.Delegate<ItemEventArgs<IEdge>> createEdgeCreatedDelegate(final GraphItemsObservableCollection owner, final MethodId methodId) {
    return new IEventListener.Delegate<>(
        owner,
        methodId,
        new IEventListener<ItemEventArgs<IEdge>>() {
          @Override
          public void onEvent(Object source, ItemEventArgs<IEdge> e) {
            if (methodId == edgeCreatedId) {
              owner.raiseItemAdded(source, e);
              return;
            }
            throw new IllegalArgumentException();
          }
        }
    );
  }

  /**
   * Same shape as the node-removal factory, with EdgeEventArgs as the event type; the removed edge
   * is forwarded as a plain model item.
   */
  static IEventListener.Delegate<EdgeEventArgs> createEdgeRemovedDelegate(final GraphItemsObservableCollection owner, final MethodId methodId) {
    return new IEventListener.Delegate<>(
        owner,
        methodId,
        new IEventListener<EdgeEventArgs>() {
          @Override
          public void onEvent(Object source, EdgeEventArgs e) {
            if (methodId == edgeRemovedId) {
              owner.raiseItemRemoved(source, e);
              return;
            }
            throw new IllegalArgumentException();
          }
        }
    );
  }

  static IEventListener.Delegate<ItemEventArgs<ILabel>> createLabelAddedDelegate(final GraphItemsObservableCollection owner, final MethodId methodId) {
    return new IEventListener.Delegate<>(
        owner,
        methodId,
        new IEventListener<ItemEventArgs<ILabel>>() {
          @Override
          public void onEvent(Object source, ItemEventArgs<ILabel> e) {
            if (methodId == labelAddedId) {
              owner.raiseItemAdded(source, e);
              return;
            }
            throw new IllegalArgumentException();
          }
        }
    );
  }

  static IEventListener.Delegate<LabelEventArgs> createLabelRemovedDelegate(final GraphItemsObservableCollection owner, final MethodId methodId) {
    return new IEventListener.Delegate<>(
        owner,
        methodId,
        new IEventListener<LabelEventArgs>() {
          @Override
          public void onEvent(Object source, LabelEventArgs e) {
            if (methodId == labelRemovedId) {
              owner.raiseItemRemoved(source, e);
              return;
            }
            throw new IllegalArgumentException();
          }
        }
    );
  }

  static IEventListener.Delegate<ItemEventArgs<IBend>> createBendAddedDelegate(final GraphItemsObservableCollection owner, final MethodId methodId) {
    return new IEventListener.Delegate<>(
        owner,
        methodId,
        new IEventListener<ItemEventArgs<IBend>>() {
          @Override
          public void onEvent(Object source, ItemEventArgs<IBend> e) {
            if (methodId == bendAddedId) {
              owner.raiseItemAdded(source, e);
              return;
            }
            throw new IllegalArgumentException();
          }
        }
    );
  }

  static IEventListener.Delegate<BendEventArgs> createBendRemovedDelegate(final GraphItemsObservableCollection owner, final MethodId methodId) {
    return new IEventListener.Delegate<>(
        owner,
        methodId,
        new IEventListener<BendEventArgs>() {
          @Override
          public void onEvent(Object source, BendEventArgs e) {
            if (methodId == bendRemovedId) {
              owner.raiseItemRemoved(source, e);
              return;
            }
            throw new IllegalArgumentException();
          }
        }
    );
  }

  static IEventListener.Delegate<ItemEventArgs<IPort>> createPortAddedDelegate(final GraphItemsObservableCollection owner, final MethodId methodId) {
    return new IEventListener.Delegate<>(
        owner,
        methodId,
        new IEventListener<ItemEventArgs<IPort>>() {
          @Override
          public void onEvent(Object source, ItemEventArgs<IPort> e) {
            if (methodId == portAddedId) {
              owner.raiseItemAdded(source, e);
              return;
            }
            throw new IllegalArgumentException();
          }
        }
    );
  }

  static IEventListener.Delegate<PortEventArgs> createPortRemovedDelegate(final GraphItemsObservableCollection owner, final MethodId methodId) {
    return new IEventListener.Delegate<>(
        owner,
        methodId,
        new IEventListener<PortEventArgs>() {
          @Override
          public void onEvent(Object source, PortEventArgs e) {
            // As in every factory here, the handler does not touch the port itself;
            // raiseItemRemoved does the rewrapping.
            if (methodId == portRemovedId) {
              owner.raiseItemRemoved(source, e);
              return;
            }
            throw new IllegalArgumentException();
          }
        }
    );
  }


  /**
   * Registers one listener per graph event right away, so items added or removed after
   * construction are reported. Items already in the graph raise no added events but are visible
   * through enumerator and size.
   */
  public GraphItemsObservableCollection(@Nonnull IGraph graph) {
    // A null graph fails with a NullPointerException on the first listener registration below.
    this.graph = graph;

    this.graph.addNodeCreatedListener(createNodeCreatedDelegate(this, nodeCreatedId));
    this.graph.addNodeRemovedListener(createNodeRemovedDelegate(this, nodeRemovedId));
    this.graph.addEdgeCreatedListener(createEdgeCreatedDelegate(this, edgeCreatedId));
    this.graph.addEdgeRemovedListener(createEdgeRemovedDelegate(this, edgeRemovedId));
    this.graph.addLabelAddedListener(createLabelAddedDelegate(this, labelAddedId));
    this.graph.addLabelRemovedListener(createLabelRemovedDelegate(this, labelRemovedId));
    this.graph.addBendAddedListener(createBendAddedDelegate(this, bendAddedId));
    this.graph.addBendRemovedListener(createBendRemovedDelegate(this, bendRemovedId));
    this.graph.addPortAddedListener(createPortAddedDelegate(this, portAddedId));
    this.graph.addPortRemovedListener(createPortRemovedDelegate(this, portRemovedId));
  }

  /**
   * The source argument is ignored. Subscribers always see this collection as the sender, with a
   * fresh ItemEventArgs carrying only the item, so extra data held by NodeEventArgs and its
   * siblings is not passed on.
   */
  private <T extends IModelItem> void raiseItemRemoved(Object source, ItemEventArgs<T> e) {
    if (itemRemovedDelegate != null) {
      itemRemovedDelegate.onEvent(this, new ItemEventArgs<IModelItem>(e.getItem()));
    }
  }

  /**
   * Counterpart of raiseItemRemoved for creation events; with no subscribers the event is dropped
   * silently.
   */
  private <T extends IModelItem> void raiseItemAdded(
      Object source,
      ItemEventArgs<T> e) {
    if (itemAddedDelegate != null) {
      itemAddedDelegate.onEvent(this, new ItemEventArgs<IModelItem>(e.getItem()));
    }
  }

  @Override
  public final IEnumerator<IModelItem> enumerator() {
    // Enumerates GraphExtensions.getItems of the current graph on each call, so the result
    // reflects the graph at the time of enumeration.
    return CollectionExtensions.getEnumerator(GraphExtensions.getItems(graph));
  }

  @Override
  public final boolean add(IModelItem item) {
    // Content changes only through the graph itself, and this view rejects edits.
    throw new IllegalStateException("This method is not supported.");
  }

  @Override
  public final void clear() {
    throw new IllegalStateException("This method is not supported.");
  }

  public final boolean containsItem(IModelItem item) {
    // Membership is delegated to the graph, so any model item the graph reports as contained
    // counts, whatever its kind.
    return graph.contains(item);
  }

  /**
   * Unsupported like the mutators, even though copying would not change the graph; callers must
   * enumerate instead.
   */
  public final void copyItemsTo(IModelItem[] items, int arrayIndex) {
    throw new IllegalStateException("This method is not supported.");
  }

  public final boolean removeItem(IModelItem item) {
    throw new IllegalStateException("This method is not supported.");
  }

  @Override
  public final int size() {
    // Sums the five item kinds. Nodes, edges, ports and labels use their collections' size, while
    // bends are counted by iterating GraphExtensions.getBends, so the cost grows with the number
    // of bends. Example: 2 nodes, 1 edge, 3 ports, 1 label and 2 bends give 9.
    return graph.getNodes().size() + graph.getEdges().size() + graph.getPorts().size() + graph.getLabels().size() + IterableExtensions.count(GraphExtensions.getBends(graph));
  }

  public final boolean isReadOnly() {
    // Always true, matching add, clear and removeItem, which throw.
    return true;
  }

  @Override
  public final void addItemAddedListener(IEventListener<ItemEventArgs<IModelItem>> listener) {
    // Reassigns the field with the combined chain, so the new listener receives only events raised
    // after this call.
    itemAddedDelegate =
        AbstractDelegate.combine(itemAddedDelegate, IEventListener.Delegate.create(listener));
  }

  @Override
  public final void removeItemAddedListener(IEventListener<ItemEventArgs<IModelItem>> listener) {
    // Wraps the listener anew rather than reusing the wrapper made when it was added.
    itemAddedDelegate =
        AbstractDelegate.remove(itemAddedDelegate, IEventListener.Delegate.create(listener));
  }

  @Override
  public final void addItemRemovedListener(IEventListener<ItemEventArgs<IModelItem>> listener) {
    itemRemovedDelegate =
        AbstractDelegate.combine(itemRemovedDelegate, IEventListener.Delegate.create(listener));
  }

  @Override
  public final void removeItemRemovedListener(IEventListener<ItemEventArgs<IModelItem>> listener) {
    itemRemovedDelegate =
        AbstractDelegate.remove(itemRemovedDelegate, IEventListener.Delegate.create(listener));
  }

  @Override
  public final void addItemChangedListener(IEventListener<ItemEventArgs<IModelItem>> listener) {
    // Item-changed subscribers are kept in their own chain, separate from the added and removed
    // chains.
    itemChangedDelegate =
        AbstractDelegate.combine(itemChangedDelegate, IEventListener.Delegate.create(listener));
  }

  @Override
  public final void removeItemChangedListener(IEventListener<ItemEventArgs<IModelItem>> listener) {
    itemChangedDelegate =
        AbstractDelegate.remove(itemChangedDelegate, IEventListener.Delegate.create(listener));
  }

  @Override
  public final void dispose() {
    // The null check makes a second dispose do nothing, since graph is cleared at the end.
    if (graph != null) {
      // Each removal passes a newly built delegate with the same owner and id as the constructor
      // registered, not the registered instance; keep these factory and id pairs in step with the
      // constructor.
      graph.removeNodeCreatedListener(
          createNodeCreatedDelegate(this, nodeCreatedId));
      graph.removeNodeRemovedListener(
          createNodeRemovedDelegate(this, nodeRemovedId));
      graph.removeEdgeCreatedListener(
          createEdgeCreatedDelegate(this, edgeCreatedId));
      graph.removeEdgeRemovedListener(
          createEdgeRemovedDelegate(this, edgeRemovedId));
      graph.removeLabelAddedListener(
          createLabelAddedDelegate(this, labelAddedId));
      graph.removeLabelRemovedListener(
          createLabelRemovedDelegate(this, labelRemovedId));
      graph.removeBendAddedListener(
          createBendAddedDelegate(this, bendAddedId));
      graph.removeBendRemovedListener(
          createBendRemovedDelegate(this, bendRemovedId));
      graph.removePortAddedListener(
          createPortAddedDelegate(this, portAddedId));
      graph.removePortRemovedListener(
          createPortRemovedDelegate(this, portRemovedId));
      // After this, enumerator, size and contains would dereference a null graph, so dispose must
      // come after all other use.
      graph = null;
    }
  }

  @Override
  public boolean contains(Object o) {
    // only model items can be part of the graph
    if (!(o instanceof IModelItem)) {
      return false;
    }
    // After the instanceof check the cast cannot fail; the answer comes from containsItem and so
    // from the graph.
    return containsItem((IModelItem) o);
  }

  /**
   * Like {@link #removeItem(IModelItem)}, removing is not supported; only model items can be in the
   * collection, so other objects are answered false.
   */
  @Override
  public boolean remove(Object o) {
    if (!(o instanceof IModelItem)) {
      return false;
    }
    // Any model item reaches removeItem, which always throws IllegalStateException, so this
    // returns normally only with false.
    return removeItem((IModelItem) o);
  }
}
