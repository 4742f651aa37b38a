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
 * IGraphSelection implementation that reacts on remove events on graph and refuses selection of items not part of that
 * graph.
 * <p>
 * Every modification of {@link #getSelectedNodes()}, {@link #getSelectedEdges()}, {@link #getSelectedLabels()},
 * {@link #getSelectedPorts()} and {@link #getSelectedBends()} will be reflected in the contents {@link #enumerator()}
 * will enumerate as well as in its {@linkplain #size() size}.
 */
public class GraphSelection
        implements IGraphSelection,
        IEnumerable<IModelItem> {

  /**
   * Null until setGraph is given a graph; while null, no domain predicate is installed and no
   * removal listeners are registered.
   */
  private IGraph graph;
  private final DefaultSelectionModel<ILabel> labelSelection;
  /**
   * Edge and node models are created in field initializers, which run before the constructor body,
   * so overrides of these two factories see a partly built instance.
   */
  private final DefaultSelectionModel<IEdge> edgeSelection = createEdgeSelectionModel();
  private final DefaultSelectionModel<INode> nodeSelection = createNodeSelectionModel();
  private final DefaultSelectionModel<IPort> portSelection;
  private final DefaultSelectionModel<IBend> bendSelection;

  
  /**
   * Creates a new instance of {@link GraphSelection}.
   */
  public GraphSelection() {
    this(null);
  }

  /**
   * Wraps a handler in a Delegate keyed by this selection and the method id, so that equal keys
   * can be matched when the listener is removed again.
   */
  static IEventListener.Delegate<ItemEventArgs<IModelItem>> createCompositeItemListener(final GraphSelection selection, final MethodId methodId) {
    return new IEventListener.Delegate<ItemEventArgs<IModelItem>>(selection, methodId, new IEventListener<ItemEventArgs<IModelItem>>()
    {
      @Override
      public void onEvent(Object sender, ItemEventArgs<IModelItem> e) {
        if(methodId == compositeItemRemovedMethod) {
          selection.onCompositeItemRemoved(sender, e);
          return;
        }
        if(methodId == compositeItemAddedMethod) {
          selection.onCompositeItemAdded(sender, e);
          return;
        }
        // Only the two composite method ids are valid; any other id is a programming error.
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Creates a new instance of {@link GraphSelection}.
   *
   * @param graph The graph associated with this selection
   */
  public GraphSelection(@Nullable final IGraph graph) {
    // Label, port and bend models are created here rather than at their declarations, but still
    // before the composites below read them.
    labelSelection = createLabelSelectionModel();
    portSelection = createPortSelectionModel();
    bendSelection = createBendSelectionModel();
    // The five selections are nested into one composite: ports+labels, then +bends, then
    // nodes+edges in front, so enumeration yields nodes, edges, ports, labels, bends in that
    // order.
    final IObservableCollection portsAndLables =
            IObservableCollection.concat(IPort.class, ILabel.class, portSelection.getSelection(), labelSelection.getSelection());
    final IObservableCollection portsLabelsBends =
            IObservableCollection.concat(IModelItem.class, IBend.class, portsAndLables, bendSelection.getSelection());
    final IObservableCollection nes = IObservableCollection.concat(INode.class, IEdge.class, nodeSelection.getSelection(), edgeSelection.getSelection());
    // Size and enumeration of this selection both read this composite, so any change to a single
    // model shows up here without copying.
    selectedItems = IObservableCollection.concat(IModelItem.class, IModelItem.class, nes, portsLabelsBends);

    // The composite reports adds and removes of every model; these listeners turn them into
    // ItemSelectionChanged events for the whole selection.
    selectedItems.addItemAddedListener(createCompositeItemListener(this, compositeItemAddedMethod));
    selectedItems.addItemRemovedListener(createCompositeItemListener(this, compositeItemRemovedMethod));

    // Runs last so the domain predicates and removal listeners attach to models that already
    // exist; a null graph leaves the selection unrestricted.
    setGraph(graph);
  }

  private void onCompositeItemRemoved(Object sender, ItemEventArgs<IModelItem> e) {
    onItemSelectionChanged(new ItemSelectionChangedEventArgs<IModelItem>(e.getItem(), false));
  }

  private void onCompositeItemAdded(Object sender,ItemEventArgs<IModelItem> e) {
    onItemSelectionChanged(new ItemSelectionChangedEventArgs<IModelItem>(e.getItem(), true));
  }

  /**
   * Raises the {@link #addItemSelectionChangedListener(IEventListener) ItemSelectionChanged} event.
   *
   * @param e The {@link ItemSelectionChangedEventArgs} instance containing event data.
   */
  protected void onItemSelectionChanged(@Nonnull ItemSelectionChangedEventArgs<IModelItem> e) {
    // No listeners means a null delegate, so firing is skipped.
    if (itemSelectionChangedDelegate != null) {
      itemSelectionChangedDelegate.onEvent(this, e);
    }
  }

  /**
   * Specifies a factory method for creating the port selection model.
   * <p>
   * This method is called once in the constructor.
   * </p>
   *
   * @return The port selection model to use.
   */
  @Nonnull
  protected DefaultSelectionModel<IPort> createPortSelectionModel() {
    return new DefaultSelectionModel<>();
  }

  /**
   * Specifies a factory method for creating the bend selection model.
   * <p>
   * This method is called once in the constructor.
   * </p>
   *
   * @return The bend selection model to use.
   */
  @Nonnull
  protected DefaultSelectionModel<IBend> createBendSelectionModel() {
    return new DefaultSelectionModel<>();
  }

  /**
   * Specifies a factory method for creating the label selection model.
   * <p>
   * This method is called once in the constructor.
   * </p>
   *
   * @return The label selection model to use.
   */
  @Nonnull
  protected DefaultSelectionModel<ILabel> createLabelSelectionModel() {
    return new DefaultSelectionModel<>();
  }

  /**
   * Specifies a factory method for creating the node selection model.
   * <p>
   * This method is called once in the constructor.
   * </p>
   *
   * @return The node selection model to use.
   */
  @Nonnull
  protected DefaultSelectionModel<INode> createNodeSelectionModel() {
    return new DefaultSelectionModel<>();
  }

  /**
   * Specifies a factory method for creating the edge selection model.
   * <p>
   * This method is called once in the constructor.
   * </p>
   *
   * @return The edge selection model to use.
   */
  @Nonnull
  protected DefaultSelectionModel<IEdge> createEdgeSelectionModel() {
    return new DefaultSelectionModel<>();
  }

  @Override
  public final ISelectionModel<INode> getSelectedNodes() {
    return nodeSelection;
  }

  @Override
  public final ISelectionModel<IEdge> getSelectedEdges() {
    return edgeSelection;
  }

  @Override
  public final ISelectionModel<ILabel> getSelectedLabels() {
    return labelSelection;
  }

  @Override
  public final ISelectionModel<IPort> getSelectedPorts() {
    return portSelection;
  }

  @Override
  public final ISelectionModel<IBend> getSelectedBends() {
    return bendSelection;
  }

  /**
   * Queries whether the given item is part of this selection.
   *
   * @param item The item to query.
   * @return <code>true</code> if the given {@code item} is selected, <code>false</code> otherwise.
   * @see {@link #getSelectedNodes()}, {@link #getSelectedEdges()}, {@link #getSelectedBends()},
   * {@link #getSelectedPorts()}, {@link #getSelectedLabels()}.
   */
  @Override
  public boolean isSelected(IModelItem item) {
    // Bend and label are tested before port; an item implementing several of these types is routed
    // to the first match.
    if (item instanceof INode) {
      return nodeSelection.isSelected((INode)item);
    } else if (item instanceof IEdge) {
      return edgeSelection.isSelected((IEdge)item);
    } else if (item instanceof IBend) {
      return bendSelection.isSelected((IBend)item);
    } else if (item instanceof ILabel) {
      return labelSelection.isSelected((ILabel)item);
    } else if (item instanceof IPort) {
      return portSelection.isSelected((IPort)item);
    }
    // Items of any other type are never reported as selected.
    return false;
  }

  /**
   * Sets the select status for the given item.
   *
   * @param item     The item to modify.
   * @param selected <code>true</code> if the given {@code item} should be selected, <code>false</code> otherwise.
   * @see {@link #getSelectedNodes()}, {@link #getSelectedEdges()}, {@link #getSelectedBends()},
   * {@link #getSelectedPorts()}, {@link #getSelectedLabels()}.
   */
  @Override
  public void setSelected(IModelItem item, boolean selected) {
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
      // Unlike isSelected, an unknown item type is rejected rather than ignored.
      throw new UnsupportedOperationException();
    }
  }

  @Override
  public final int size() {
    return this.selectedItems.size();
  }

  /**
   * The listeners of the ItemSelectionChanged event.
   */
  private IEventListener.Delegate<ItemSelectionChangedEventArgs<IModelItem>> itemSelectionChangedDelegate;

  /**
   * Each removal listener forwards to the matching model's ItemRemovedFromDomainHandler, so
   * deleting an item from the graph drops it from the selection.
   */
  static IEventListener.Delegate<BendEventArgs> createBendRemovedListener(final DefaultSelectionModel<IBend> selection, final MethodId methodId) {
    return new IEventListener.Delegate<BendEventArgs>(selection, methodId, new IEventListener<BendEventArgs>()
    {
      @Override
      public void onEvent(Object sender, BendEventArgs e) {
        if(methodId == bendRemovedHandlerMethod) {
          selection.itemRemovedFromDomainHandler(sender, e);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }
  static IEventListener.Delegate<EdgeEventArgs> createEdgeRemovedListener(final DefaultSelectionModel<IEdge> selection, final MethodId methodId) {
    return new IEventListener.Delegate<EdgeEventArgs>(selection, methodId, new IEventListener<EdgeEventArgs>()
    {
      @Override
      public void onEvent(Object sender, EdgeEventArgs e) {
        if(methodId == edgeRemovedHandlerMethod) {
          selection.itemRemovedFromDomainHandler(sender, e);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }
  static IEventListener.Delegate<NodeEventArgs> createNodeRemovedListener(final DefaultSelectionModel<INode> selection, final MethodId methodId) {
    return new IEventListener.Delegate<NodeEventArgs>(selection, methodId, new IEventListener<NodeEventArgs>()
    {
      @Override
      public void onEvent(Object sender, NodeEventArgs e) {
        if(methodId == nodeRemovedHandlerMethod) {
          selection.itemRemovedFromDomainHandler(sender, e);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }
  static IEventListener.Delegate<LabelEventArgs> createLabelRemovedListener(final DefaultSelectionModel<ILabel> selection, final MethodId methodId) {
    return new IEventListener.Delegate<LabelEventArgs>(selection, methodId, new IEventListener<LabelEventArgs>()
    {
      @Override
      public void onEvent(Object sender, LabelEventArgs e) {
        if(methodId == labelRemovedHandlerMethod) {
          selection.itemRemovedFromDomainHandler(sender, e);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }
  static IEventListener.Delegate<PortEventArgs> createPortRemovedListener(final DefaultSelectionModel<IPort> selection, final MethodId methodId) {
    return new IEventListener.Delegate<PortEventArgs>(selection, methodId, new IEventListener<PortEventArgs>()
    {
      @Override
      public void onEvent(Object sender, PortEventArgs e) {
        if(methodId == portRemovedHandlerMethod) {
          selection.itemRemovedFromDomainHandler(sender, e);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }
  /**
   * Installed as the model's domain test, so only nodes the graph contains can be selected; the
   * other contains predicates below do the same for their item types.
   */
  static Predicate<INode> nodeContainsPredicate(final IGraph graph, final MethodId methodId) {
    return new Predicate<INode>() {
      @Override
      public boolean test(INode t) {
        if(methodId == nodeContainsMethod) {
          return graph.contains(t);
        }
        throw new IllegalArgumentException();
      }
    };
  }
  static Predicate<IEdge> edgeContainsPredicate(final IGraph graph, final MethodId methodId) {
    return new Predicate<IEdge>() {
      @Override
      public boolean test(IEdge t) {
        if(methodId == edgeContainsMethod) {
          return graph.contains(t);
        }
        throw new IllegalArgumentException();
      }
    };
  }
  static Predicate<IBend> bendContainsPredicate(final IGraph graph, final MethodId methodId) {
    return new Predicate<IBend>() {
      @Override
      public boolean test(IBend t) {
        if(methodId == bendContainsMethod) {
          return graph.contains(t);
        }
        throw new IllegalArgumentException();
      }
    };
  }
  static Predicate<ILabel> labelContainsPredicate(final IGraph graph, final MethodId methodId) {
    return new Predicate<ILabel>() {
      @Override
      public boolean test(ILabel t) {
        if(methodId == labelContainsMethod) {
          return graph.contains(t);
        }
        throw new IllegalArgumentException();
      }
    };
  }
  static Predicate<IPort> portContainsPredicate(final IGraph graph, final MethodId methodId) {
    return new Predicate<IPort>() {
      @Override
      public boolean test(IPort t) {
        if(methodId == portContainsMethod) {
          return graph.contains(t);
        }
        throw new IllegalArgumentException();
      }
    };
  }
  /**
   * These ids give each created delegate a stable identity; removal in setGraph relies on a
   * freshly created delegate comparing equal to the one added earlier.
   */
  static final MethodId compositeItemAddedMethod = MethodId.create(
          "com.syvoto.yfiles.view.GraphSelection#selectionComposite_ItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IModelItem>");
  static final MethodId compositeItemRemovedMethod = MethodId.create(
          "com.syvoto.yfiles.view.GraphSelection#selectionComposite_ItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IModelItem>");
  static final MethodId bendRemovedHandlerMethod = MethodId.create(
          "com.syvoto.yfiles.view.DefaultSelectionModel#ItemRemovedFromDomainHandler(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.BendEventArgs");
  static final MethodId edgeRemovedHandlerMethod = MethodId.create(
          "com.syvoto.yfiles.view.DefaultSelectionModel#ItemRemovedFromDomainHandler(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.EdgeEventArgs");
  static final MethodId nodeRemovedHandlerMethod = MethodId.create(
          "com.syvoto.yfiles.view.DefaultSelectionModel#ItemRemovedFromDomainHandler(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.NodeEventArgs");
  static final MethodId labelRemovedHandlerMethod = MethodId.create(
          "com.syvoto.yfiles.view.DefaultSelectionModel#ItemRemovedFromDomainHandler(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.LabelEventArgs");
  static final MethodId portRemovedHandlerMethod = MethodId.create(
          "com.syvoto.yfiles.view.DefaultSelectionModel#ItemRemovedFromDomainHandler(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.PortEventArgs");
  static final MethodId nodeContainsMethod = MethodId.create(
          "com.syvoto.yfiles.graph.IGraph#Contains(com.syvoto.yfiles.graph.IModelItem)yWorks.Graph.INode");
  static final MethodId edgeContainsMethod = MethodId.create(
          "com.syvoto.yfiles.graph.IGraph#Contains(com.syvoto.yfiles.graph.IModelItem)yWorks.Graph.IEdge");
  static final MethodId bendContainsMethod = MethodId.create(
          "com.syvoto.yfiles.graph.IGraph#Contains(com.syvoto.yfiles.graph.IModelItem)yWorks.Graph.IBend");
  static final MethodId labelContainsMethod = MethodId.create(
          "com.syvoto.yfiles.graph.IGraph#Contains(com.syvoto.yfiles.graph.IModelItem)yWorks.Graph.ILabel");
  static final MethodId portContainsMethod = MethodId.create(
          "com.syvoto.yfiles.graph.IGraph#Contains(com.syvoto.yfiles.graph.IModelItem)yWorks.Graph.IPort");
  private final IObservableCollection<IModelItem> selectedItems;

  /**
   * Gets the graph associated with this selection.
   */
  @Nullable
  public final IGraph getGraph() {
    return graph;
  }

  /**
   * Sets the graph to be associated with this selection.
   * <p>
   * Once the graph is set items that are removed from it will be removed from this selection as well.
   * </p>
   *
   * @param graph The graph to associate with this selection.
   */
  public final void setGraph(@Nullable final IGraph graph) {
    // Detaches from the previous graph first so its removals no longer affect this selection and
    // its contains checks no longer restrict it.
    if (this.graph != null) {
      this.bendSelection.setIsInDomain(null);
      this.edgeSelection.setIsInDomain(null);
      this.nodeSelection.setIsInDomain(null);
      this.labelSelection.setIsInDomain(null);
      this.portSelection.setIsInDomain(null);
      // A new delegate is built only to identify the listener; this works only if delegates with
      // the same target and method id count as equal.
      this.graph.removeBendRemovedListener(createBendRemovedListener(this.bendSelection, bendRemovedHandlerMethod));
      this.graph.removeEdgeRemovedListener(createEdgeRemovedListener(this.edgeSelection, edgeRemovedHandlerMethod));
      this.graph.removeNodeRemovedListener(createNodeRemovedListener(this.nodeSelection, nodeRemovedHandlerMethod));
      this.graph.removeLabelRemovedListener(createLabelRemovedListener(this.labelSelection, labelRemovedHandlerMethod));
      this.graph.removePortRemovedListener(createPortRemovedListener(this.portSelection, portRemovedHandlerMethod));
    }
    // Items already selected stay selected when the graph changes; only later selections and
    // removals are checked against the new graph.
    this.graph = graph;
    if (this.graph != null) {
      this.nodeSelection.setIsInDomain(nodeContainsPredicate(this.graph, nodeContainsMethod));
      this.edgeSelection.setIsInDomain(edgeContainsPredicate(this.graph, edgeContainsMethod));
      this.bendSelection.setIsInDomain(bendContainsPredicate(this.graph, bendContainsMethod));
      this.labelSelection.setIsInDomain(labelContainsPredicate(this.graph, labelContainsMethod));
      this.portSelection.setIsInDomain(portContainsPredicate(this.graph, portContainsMethod));

      // Listeners are registered once per setGraph call, so calling it again with the same graph
      // removes and re-adds them rather than doubling them.
      this.graph.addBendRemovedListener(createBendRemovedListener(this.bendSelection, bendRemovedHandlerMethod));
      this.graph.addEdgeRemovedListener(createEdgeRemovedListener(this.edgeSelection, edgeRemovedHandlerMethod));
      this.graph.addNodeRemovedListener(createNodeRemovedListener(this.nodeSelection, nodeRemovedHandlerMethod));
      this.graph.addLabelRemovedListener(createLabelRemovedListener(this.labelSelection, labelRemovedHandlerMethod));
      this.graph.addPortRemovedListener(createPortRemovedListener(this.portSelection, portRemovedHandlerMethod));
    }
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IEnumerator<IModelItem> enumerator() {
    // Enumerates the composite, so the contents reflect the current state of all five models.
    return CollectionExtensions.getEnumerator(this.selectedItems);
  }

  /**
   * Adds a listener for the ItemSelectionChanged event, which occurs when an item has been added to or removed from
   * this composite selection.
   *
   * @see {@link #getSelectedNodes()}, {@link #getSelectedEdges()}, {@link #getSelectedBends()},
   * {@link #getSelectedPorts()}, {@link #getSelectedLabels()}.
   */
  @Override
  public final void addItemSelectionChangedListener(@Nonnull IEventListener<ItemSelectionChangedEventArgs<IModelItem>> listener) {
    // Listeners are combined into one delegate chain; adding the same listener twice leads to two
    // notifications.
    itemSelectionChangedDelegate = AbstractDelegate.combine(itemSelectionChangedDelegate, IEventListener.Delegate.create(listener));
  }

  /**
   * Removes a listener for the ItemSelectionChanged event.
   *
   * @see {@link #getSelectedNodes()}, {@link #getSelectedEdges()}, {@link #getSelectedBends()},
   * {@link #getSelectedPorts()}, {@link #getSelectedLabels()}.
   */
  @Override
  public final void removeItemSelectionChangedListener(@Nonnull IEventListener<ItemSelectionChangedEventArgs<IModelItem>> listener) {
      itemSelectionChangedDelegate = AbstractDelegate.remove(itemSelectionChangedDelegate, IEventListener.Delegate.create(listener));
  }


  @Override
  public final void clear() {
    // Each model is cleared separately, and every removed item fires its own ItemSelectionChanged
    // event through the composite.
    nodeSelection.clear();
    edgeSelection.clear();
    portSelection.clear();
    labelSelection.clear();
    bendSelection.clear();
  }
}
