package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.BendEventArgs;
import com.syvoto.yfiles.graph.EdgeEventArgs;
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
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IObservableCollection;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The default implementation of the {@link IGraphSelection} interface.
 * This implementation wraps a {@link GraphSelection#getSelectedNodes() nodes},
 * an {@link GraphSelection#getSelectedEdges() edges},
 * and a {@link GraphSelection#getSelectedLabels() label selection model}.
 */
public class GraphSelection implements IGraphSelection, IEnumerable<IModelItem> {
  private IGraph graph;
  private final DefaultSelectionModel<ILabel> labelSelection;
  private final DefaultSelectionModel<IEdge> edgeSelection = createEdgeSelectionModel();
  private final DefaultSelectionModel<INode> nodeSelection = createNodeSelectionModel();
  private final DefaultSelectionModel<IPort> portSelection;
  private final DefaultSelectionModel<IBend> bendSelection;
  private final IObservableCollection<IModelItem> selectionComposite;

  /**
   * Initializes a new instance of the {@link GraphSelection} class.
   */
  public GraphSelection() {
    this(null);
  }

  /**
   * Initializes a new instance of the {@link GraphSelection} class.
   */
  public GraphSelection(@Nullable IGraph graph) {
    // These three models are created here because the field initializers for edges and nodes have
    // already run; an override of any create method runs before the subclass's own fields are set.
    labelSelection = createLabelSelectionModel();
    portSelection = createPortSelectionModel();
    bendSelection = createBendSelectionModel();

    IObservableCollection<IPort> ports = this.portSelection.getSelection();
    IObservableCollection<ILabel> labels = this.labelSelection.getSelection();
    // The composite is built by nesting concatenations two at a time, so size and enumeration
    // cover nodes, edges, ports, labels and bends in that order of grouping.
    IObservableCollection boundedSelectableNodes =
        IObservableCollection.concat(IPort.class, ILabel.class, ports, labels);
    IObservableCollection boundedSelectableElements = IObservableCollection.concat(
        IModelItem.class, IBend.class, boundedSelectableNodes, bendSelection.getSelection()
    );
    IObservableCollection selectableGraphElements =
        IObservableCollection.concat(
            INode.class, IEdge.class, nodeSelection.getSelection(), edgeSelection.getSelection());

    // Item added and removed events of every sub-selection surface through this single composite,
    // which is what lets one listener pair report changes for all five item kinds.
    selectionComposite = IObservableCollection.concat(
        IModelItem.class,
        IModelItem.class,
        selectableGraphElements,
        boundedSelectableElements);
    // Both listeners go through the same factory; the method id chosen here decides whether the
    // delegate forwards to onItemAdded or onItemRemoved.
    selectionComposite.addItemAddedListener(createItemSelectionDelegate(
        this,
        itemAddedMethodId
    ));

    selectionComposite.addItemRemovedListener(createItemSelectionDelegate(
        this,
        itemRemovedMethodId
    ));

    // The graph is assigned last so the domain predicates and removal listeners are installed only
    // once all five selection models exist; a null graph leaves them unrestricted.
    setGraph(graph);
  }

  static final MethodId itemAddedMethodId =
      MethodId.create("com.syvoto.yfiles.view.GraphSelection#selectionComposite_ItemAdded(java.la" +
          "ng.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Grap" +
          "h.IModelItem>");

  /**
   * The delegate carries the owner and method id so that a second delegate built from the same
   * pair can identify the first one; the id is compared by reference, so only the static id
   * constants dispatch, and any other id throws when the event fires.
   */
  static IEventListener.Delegate<ItemEventArgs<IModelItem>> createItemSelectionDelegate(GraphSelection owner, MethodId methodId) {
    return new IEventListener.Delegate<>(owner, methodId, new IEventListener<ItemEventArgs<IModelItem>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<IModelItem> args) {
        if (methodId == itemRemovedMethodId) {
          owner.onItemRemoved(sender, args);
          return;
        }
        if (methodId == itemAddedMethodId) {
          owner.onItemAdded(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId itemRemovedMethodId =
      MethodId.create("com.syvoto.yfiles.view.GraphSelection#selectionComposite_ItemRemoved(java." +
          "lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Gra" +
          "ph.IModelItem>");

  /**
   * A removal from any sub-selection is reported as the item becoming unselected.
   */
  private void onItemRemoved(Object sender, ItemEventArgs<IModelItem> args) {
    onItemSelectionChanged(new ItemSelectionChangedEventArgs<>(args.getItem(), false));
  }

  /**
   * An addition to any sub-selection is reported as the item becoming selected.
   */
  private void onItemAdded(Object sender, ItemEventArgs<IModelItem> args) {
    onItemSelectionChanged(new ItemSelectionChangedEventArgs<>(args.getItem(), true));
  }

  /**
   * Notifies registered listeners of a change in the selection state of a specific item.
   * @see #addItemSelectionChangedListener(IEventListener)
   * @see #removeItemSelectionChangedListener(IEventListener)
   */
  protected void onItemSelectionChanged(@Nonnull ItemSelectionChangedEventArgs<IModelItem> args) {
    // No event is raised while no listener is registered.
    if (itemSelectionChangedDelegate != null) {
      itemSelectionChangedDelegate.onEvent(this, args);
    }
  }

  /**
   * Creates the selection model for {@link IPort ports}.
   * The selection model is usually a {@link DefaultSelectionModel}.
   * Clients can override this method to create any other selection model implementation or to
   * add a domain predicate that filters out {@link IPort ports} that are not part of the graph.
   * @return A new selection model for ports
   */
  @Nonnull
  protected DefaultSelectionModel<IPort> createPortSelectionModel() {
    return new DefaultSelectionModel<>();
  }

  /**
   * Creates the selection model for {@link IBend bends}.
   * The selection model is usually a {@link DefaultSelectionModel}.
   * Clients can override this method to create any other selection model implementation or to
   * add a domain predicate that filters out {@link IBend bends} that are not part of the graph.
   * @return A new selection model for bends
   */
  @Nonnull
  protected DefaultSelectionModel<IBend> createBendSelectionModel() {
    return new DefaultSelectionModel<>();
  }

  /**
   * Creates the selection model for {@link ILabel ILabel labels}.
   * The selection model is usually a {@link DefaultSelectionModel}.
   * Clients can override this method to create any other selection model implementation or to
   * add a domain predicate that filters out {@link ILabel ILabel labels} that are not part of the graph.
   * @return A new selection model for labels
   */
  @Nonnull
  protected DefaultSelectionModel<ILabel> createLabelSelectionModel() {
    return new DefaultSelectionModel<>();
  }

  /**
   * Creates the selection model for {@link INode INode nodes}.
   * The selection model is usually a {@link DefaultSelectionModel}.
   * Clients can override this method to create any other selection model implementation or to
   * add a domain predicate that filters out {@link INode INode nodes} that are not part of the graph.
   * @return A new selection model for nodes
   */
  @Nonnull
  protected DefaultSelectionModel<INode> createNodeSelectionModel() {
    return new DefaultSelectionModel<>();
  }

  /**
   * Creates the selection model for {@link IEdge IEdge edges}.
   * The selection model is usually a {@link DefaultSelectionModel}.
   * Clients can override this method to create any other selection model implementation or to
   * add a domain predicate that filters out {@link IEdge IEdge edges} that are not part of the graph.
   * @return A new selection model for edges
   */
  @Nonnull
  protected DefaultSelectionModel<IEdge> createEdgeSelectionModel() {
    return new DefaultSelectionModel<>();
  }

  /**
   * Gets the {@link ISelectionModel} interface that allows to add or remove
   * {@link INode INode nodes} items from the selection.
   * @return The current selection model for nodes.
   */
  @Override
  public final ISelectionModel<INode> getSelectedNodes() {
    return nodeSelection;
  }

  /**
   * Gets the {@link ISelectionModel} interface that allows to add or remove
   * {@link IEdge IEdge edges} items from the selection.
   * @return The current selection model for edges.
   */
  @Override
  public final ISelectionModel<IEdge> getSelectedEdges() {
    return edgeSelection;
  }

  /**
   * Gets the label selection model that allows to add or remove
   * {@link ILabel labels} items from the selection.
   * @return The current selection model for labels.
   */
  @Override
  public final ISelectionModel<ILabel> getSelectedLabels() {
    return labelSelection;
  }

  /**
   * Gets the port selection model that allows to add or remove
   * {@link IPort ports} items from the selection.
   * @return The current selection model for ports.
   */
  @Override
  public final ISelectionModel<IPort> getSelectedPorts() {
    return portSelection;
  }

  /**
   * Gets the bend selection model that allows to add or remove
   * {@link IBend bends} items from the selection.
   * @return The current selection model for bends.
   */
  @Override
  public final ISelectionModel<IBend> getSelectedBends() {
    return bendSelection;
  }

  /**
   * Returns a value indicating whether the specified item is selected.
   * @param item The item to test.
   * @return <Code>true</Code> if item is in the selection; <Code>false</Code> otherwise.
   */
  @Override
  public boolean isSelected(IModelItem item) {
    // The type checks run in a fixed order; an item implementing several of these interfaces is
    // answered by the first matching model only.
    if (item instanceof INode) {
      return nodeSelection.isSelected((INode)item);
    }
    if (item instanceof IEdge) {
      return edgeSelection.isSelected((IEdge)item);
    }
    if (item instanceof IBend) {
      return bendSelection.isSelected((IBend)item);
    }
    if (item instanceof ILabel) {
      return labelSelection.isSelected((ILabel)item);
    }
    if (item instanceof IPort) {
      return portSelection.isSelected((IPort)item);
    }
    // Items of any other type are never selected.
    return false;
  }

  /**
   * Sets the selected state of an item.
   * The argument {@code item} may be a {@link INode INode node}, an {@link IEdge IEdge edge},
   * a {@link ILabel label}, a {@link IPort port}, or a {@link IBend bend}.
   * @param item The item whose selected state should be changed.
   * @param selected the desired selected state of the {@code item}
   * @throws UnsupportedOperationException if {@code item} is not an appropriate argument.
   */
  @Override
  public void setSelected(IModelItem item, boolean selected) {
    // Dispatch follows the same order as isSelected, so reading and writing the state of an item
    // always use the same sub-model.
    if (item instanceof INode) {
      nodeSelection.setSelected((INode)item, selected);
    } else if (item instanceof IEdge) {
      edgeSelection.setSelected((IEdge)item, selected);
    } else if (item instanceof IBend) {
      bendSelection.setSelected((IBend)item, selected);
    } else if (item instanceof ILabel) {
      labelSelection.setSelected((ILabel)item, selected);
    } else if (item instanceof IPort) {
      portSelection.setSelected((IPort)item, selected);
    } else {
      // Unlike isSelected, which answers false, an unsupported item type fails here.
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Gets the number of items in the selection.
   */
  @Override
  public final int size() {
    return selectionComposite.size();
  }

  /**
   * Creates a bend item removed delegate.
   * @param model The model that needs to be informed about a removed item.
   * @param methodId The signature of the method that handles the event.
   * @return The delegate that may be registered as event listener.
   */
  static IEventListener.Delegate<BendEventArgs> createBendRemovedDelegate(DefaultSelectionModel<IBend> model, MethodId methodId) {
    // The model and method id passed in are what identify this delegate, so the instance built in
    // setGraph for removal can match the one registered earlier.
    return new IEventListener.Delegate<>(model, methodId, new IEventListener<BendEventArgs>() {
      @Override
      public void onEvent(Object sender, BendEventArgs args) {
        // Only the matching handler id forwards to the model; any other id throws when the event
        // arrives.
        if (methodId == bendRemovedHandlerId) {
          model.itemRemovedFromDomainHandler(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId bendRemovedHandlerId = MethodId.create(
      "com.syvoto.yfiles.view.DefaultSelectionModel#ItemRemovedFromDomainHandler(java.lang.Obje" +
          "ct,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.BendEventArgs");

  /**
   * Creates an edge item removed delegate.
   * @param model The model that needs to be informed about a removed item.
   * @param methodId The signature of the method that handles the event.
   * @return The delegate that may be registered as event listener.
   */
  static IEventListener.Delegate<EdgeEventArgs> createEdgeRemovedDelegate(DefaultSelectionModel<IEdge> model, MethodId methodId) {
    return new IEventListener.Delegate<>(model, methodId, new IEventListener<EdgeEventArgs>() {
      @Override
      public void onEvent(Object sender, EdgeEventArgs args) {
        if (methodId == edgeRemovedHandlerId) {
          model.itemRemovedFromDomainHandler(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId edgeRemovedHandlerId = MethodId.create(
      "com.syvoto.yfiles.view.DefaultSelectionModel#ItemRemovedFromDomainHandler(java.lang.Obje" +
          "ct,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.EdgeEventArgs");

  /**
   * Creates a node item removed delegate.
   * @param model The model that needs to be informed about a removed item.
   * @param methodId The signature of the method that handles the event.
   * @return The delegate that may be registered as event listener.
   */
  static IEventListener.Delegate<NodeEventArgs> createNodeRemovedDelegate(DefaultSelectionModel<INode> model, MethodId methodId) {
    return new IEventListener.Delegate<>(model, methodId, new IEventListener<NodeEventArgs>() {
      @Override
      public void onEvent(Object sender, NodeEventArgs args) {
        if (methodId == nodeRemovedHandlerId) {
          model.itemRemovedFromDomainHandler(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId nodeRemovedHandlerId = MethodId.create(
      "com.syvoto.yfiles.view.DefaultSelectionModel#ItemRemovedFromDomainHandler(java.lang.Obje" +
          "ct,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.NodeEventArgs");

  /**
   * Creates a label item removed delegate.
   * @param model The model that needs to be informed about a removed item.
   * @param methodId The signature of the method that handles the event.
   * @return The delegate that may be registered as event listener.
   */
  static IEventListener.Delegate<LabelEventArgs> createLabelRemovedDelegate(DefaultSelectionModel<ILabel> model, MethodId methodId) {
    return new IEventListener.Delegate<>(model, methodId, new IEventListener<LabelEventArgs>() {
      @Override
      public void onEvent(Object sender, LabelEventArgs args) {
        if (methodId == labelRemovedHandlerId) {
          model.itemRemovedFromDomainHandler(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId labelRemovedHandlerId = MethodId.create(
      "com.syvoto.yfiles.view.DefaultSelectionModel#ItemRemovedFromDomainHandler(java.lang.Obje" +
          "ct,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.LabelEventArgs");

  /**
   * Creates a port item removed delegate.
   * @param model The model that needs to be informed about a removed item.
   * @param methodId The signature of the method that handles the event.
   * @return The delegate that may be registered as event listener.
   */
  static IEventListener.Delegate<PortEventArgs> createPortRemovedDelegate(DefaultSelectionModel<IPort> model, MethodId methodId) {
    return new IEventListener.Delegate<>(model, methodId, new IEventListener<PortEventArgs>() {
      @Override
      public void onEvent(Object sender, PortEventArgs args) {
        if (methodId == portRemovedHandlerId) {
          model.itemRemovedFromDomainHandler(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId portRemovedHandlerId = MethodId.create(
      "com.syvoto.yfiles.view.DefaultSelectionModel#ItemRemovedFromDomainHandler(java.lang.Obje" +
          "ct,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.PortEventArgs");

  /**
   * A new predicate per call is fine because setIsInDomain replaces the previous one rather than
   * adding to it.
   */
  static Predicate<INode> createNodeContainsPredicate(IGraph graph, MethodId methodId) {
    return new Predicate<INode>() {
      @Override
      public boolean test(INode node) {
        // The id must be this exact constant, otherwise every domain test throws.
        if (methodId == containsNodeMethodId) {
          return graph.contains(node);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  static final MethodId containsNodeMethodId =
      MethodId.create("com.syvoto.yfiles.graph.IGraph#Contains(com.syvoto.yfiles.graph.IModelIte" +
          "m)yWorks.Graph.INode");

  static Predicate<IEdge> createEdgeContainsPredicate(IGraph graph, MethodId methodId) {
    return new Predicate<IEdge>() {
      @Override
      public boolean test(IEdge edge) {
        if (methodId == containsEdgeMethodId) {
          return graph.contains(edge);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  static final MethodId containsEdgeMethodId =
      MethodId.create("com.syvoto.yfiles.graph.IGraph#Contains(com.syvoto.yfiles.graph.IModelIte" +
          "m)yWorks.Graph.IEdge");

  static Predicate<IBend> createBendContainsPredicate(IGraph graph, MethodId methodId) {
    return new Predicate<IBend>() {
      @Override
      public boolean test(IBend bend) {
        if (methodId == containsBendMethodId) {
          return graph.contains(bend);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  static final MethodId containsBendMethodId =
      MethodId.create("com.syvoto.yfiles.graph.IGraph#Contains(com.syvoto.yfiles.graph.IModelIte" +
          "m)yWorks.Graph.IBend");

  static Predicate<ILabel> createLabelContainsPredicate(IGraph graph, MethodId methodId) {
    return new Predicate<ILabel>() {
      @Override
      public boolean test(ILabel label) {
        if (methodId == containsLabelMethodId) {
          return graph.contains(label);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  static final MethodId containsLabelMethodId =
      MethodId.create("com.syvoto.yfiles.graph.IGraph#Contains(com.syvoto.yfiles.graph.IModelIte" +
          "m)yWorks.Graph.ILabel");

  static Predicate<IPort> createPortContainsPredicate(IGraph graph, MethodId methodId) {
    return new Predicate<IPort>() {
      @Override
      public boolean test(IPort port) {
        if (methodId == containsPortMethodId) {
          return graph.contains(port);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  static final MethodId containsPortMethodId =
      MethodId.create("com.syvoto.yfiles.graph.IGraph#Contains(com.syvoto.yfiles.graph.IModelIte" +
          "m)yWorks.Graph.IPort");

  /**
   * Gets the graph for which this selection is used.
   * <p>
   * If there is no graph set, getGraph() returns <code>null</code>. If this
   * property is not null, the selection is restricted to items in this
   * {@link IGraph IGraph}.
   * </p>
   */
  @Nullable
  public final IGraph getGraph() {
    return graph;
  }

  /**
   * Sets graph for which this selection is used.
   * <p>
   * If this property is set to <code>null</code>, no
   * domain predicate is established on the
   * sub-selections. If this property is not <code>null</code>, it will
   * internally establish a domain predicate on each sub-selection that
   * restricts the contents to the indicated graph.
   * </p>
   */
  public final void setGraph(@Nullable IGraph graph) {
    // The old graph's predicates and removal listeners are detached first, so items of the
    // previous graph no longer filter or prune the selection.
    if(this.graph != null) {
      bendSelection.setIsInDomain(null);
      edgeSelection.setIsInDomain(null);
      nodeSelection.setIsInDomain(null);
      labelSelection.setIsInDomain(null);
      portSelection.setIsInDomain(null);
      // Removal relies on a freshly built delegate matching the registered one by owner model and
      // method id; if it did not match, the old graph would keep notifying these models.
      this.graph.removeBendRemovedListener(createBendRemovedDelegate(bendSelection, bendRemovedHandlerId));
      this.graph.removeEdgeRemovedListener(createEdgeRemovedDelegate(edgeSelection, edgeRemovedHandlerId));
      this.graph.removeNodeRemovedListener(createNodeRemovedDelegate(nodeSelection, nodeRemovedHandlerId));
      this.graph.removeLabelRemovedListener(createLabelRemovedDelegate(labelSelection, labelRemovedHandlerId));
      this.graph.removePortRemovedListener(createPortRemovedDelegate(portSelection, portRemovedHandlerId));
    }
    // Setting the same graph again detaches and reattaches everything, leaving exactly one
    // listener of each kind.
    this.graph = graph;
    if(this.graph !=null) {
      // Each sub-selection is limited to items the graph contains.
      nodeSelection.setIsInDomain(createNodeContainsPredicate(this.graph, containsNodeMethodId));
      edgeSelection.setIsInDomain(createEdgeContainsPredicate(this.graph, containsEdgeMethodId));
      bendSelection.setIsInDomain(createBendContainsPredicate(this.graph, containsBendMethodId));
      labelSelection.setIsInDomain(createLabelContainsPredicate(this.graph, containsLabelMethodId));
      portSelection.setIsInDomain(createPortContainsPredicate(this.graph, containsPortMethodId));

      // When the graph removes an item, the matching selection model is told, so deleted items
      // drop out of the selection and raise unselected events.
      this.graph.addBendRemovedListener(createBendRemovedDelegate(bendSelection, bendRemovedHandlerId));
      this.graph.addEdgeRemovedListener(createEdgeRemovedDelegate(edgeSelection, edgeRemovedHandlerId));
      this.graph.addNodeRemovedListener(createNodeRemovedDelegate(nodeSelection, nodeRemovedHandlerId));
      this.graph.addLabelRemovedListener(createLabelRemovedDelegate(labelSelection, labelRemovedHandlerId));
      this.graph.addPortRemovedListener(createPortRemovedDelegate(portSelection, portRemovedHandlerId));
    }
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IEnumerator<IModelItem> enumerator() {
    // Enumeration walks the same composite that size counts, so both always agree.
    return CollectionExtensions.getEnumerator(selectionComposite);
  }

  private IEventListener.Delegate<ItemSelectionChangedEventArgs<IModelItem>> itemSelectionChangedDelegate;

  /**
   * Adds the given listener for the {@link #addItemSelectionChangedListener(IEventListener) ItemSelectionChanged} event.
   * @param listener the handler to add
   * @see #addItemSelectionChangedListener(IEventListener)
   * @see #removeItemSelectionChangedListener(IEventListener)
   * @see #onItemSelectionChanged(ItemSelectionChangedEventArgs)
   */
  @Override
  public final void addItemSelectionChangedListener(IEventListener<ItemSelectionChangedEventArgs<IModelItem>> listener) {
    // Listeners are combined into one delegate chain; a listener added twice is part of the chain
    // twice.
    itemSelectionChangedDelegate = AbstractDelegate.combine(itemSelectionChangedDelegate, IEventListener.Delegate.create(listener));
  }

  /**
   * Removes the given listener for the {@link #addItemSelectionChangedListener(IEventListener) ItemSelectionChanged} event.
   * @param listener the handler to remove
   * @see #addItemSelectionChangedListener(IEventListener)
   * @see #removeItemSelectionChangedListener(IEventListener)
   * @see #onItemSelectionChanged(ItemSelectionChangedEventArgs)
   */
  @Override
  public final void removeItemSelectionChangedListener(IEventListener<ItemSelectionChangedEventArgs<IModelItem>> listener) {
    // The listener is matched by a delegate created from it, so the same listener object that was
    // added must be passed.
    itemSelectionChangedDelegate = AbstractDelegate.remove(itemSelectionChangedDelegate, IEventListener.Delegate.create(listener));
  }

  /**
   * Clears the selection.
   * This is a shortcut for calling {@link ISelectionModel#clear()} on all sub-selections.
   */
  @Override
  public final void clear() {
    // Each clear removes items through its sub-model, so listeners get one unselected event per
    // item.
    this.nodeSelection.clear();
    this.edgeSelection.clear();
    this.portSelection.clear();
    this.labelSelection.clear();
    this.bendSelection.clear();
  }
}
