/*
 * Keeps the folding state of a master graph and passes every master graph change on to the folding
 * views it creates. Folder states for group nodes and folding edge states for edges with a
 * collapsed end live in weak maps, so they go away with their master items. Edge states sit in a
 * per-edge map under a normalized EdgeStateKey, so an id and its reversed form reach the same
 * entry. Views are held only through weak references and are visited through ViewList and
 * ViewIterator, while a WeakListener holds the manager weakly and forwards master graph events to
 * the notify methods. Views change state through the package-level set, add and remove methods,
 * which write the state, tell each live view and, if asked and not suspended, record an undo unit;
 * the memento helpers read and reapply node, port and bend state without recording undo.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.CollapsibleNodeStyleDecorator;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.utils.ArrayListHelper;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.HashSet;
import com.syvoto.yfiles.utils.IDisposable;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IStruct;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.view.GraphResources;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Manages the folding state of a master graph and the {@link IFoldingView} instances created for it.
 <p>
 The state of collapsed items is kept in {@link FolderNodeState} and {@link FoldingEdgeState} instances.
 </p>
*/
public class FoldingManager {

  /// master graph
  final IGraph masterGraph;
  /// view lookup and enumeration
  private final ArrayList<WeakReference> viewReferences = new ArrayList<WeakReference>();
  /**
   * Enumerable over viewReferences that yields only views whose references are still live;
   * getViews hands it out as is, and iterateViews wraps it for Java for-each loops.
   */
  private final ViewList views;

  /// Common state
  private final Mapper<INode, FolderNodeState> folderNodeStates;
  /**
   * Two levels: a weak map from master edge to a per-edge Mapper from normalized EdgeStateKey to
   * state. Several keys of one edge can map to the same FoldingEdgeState instance (see
   * shareEdgeState), so code that changes states key by key has to allow for one instance sitting
   * under more than one key.
   */
  private final Mapper<IEdge,Mapper<EdgeStateKey, FoldingEdgeState>> edgeStates;
  /**
   * Per-node initially expanded flags in a weak map; the constructor gives it the default TRUE, so
   * a node that never got a flag counts as expanded, and createGroupNodeInternal sets it to false
   * for the node it creates.
   */
  private final Mapper<INode,Boolean> initiallyExpandedFlags;
  /**
   * Default converters; the public setters reject null, so the getters return a non-null converter
   * as long as only those setters are used.
   */
  IFoldingEdgeConverter foldingEdgeConverter = new DefaultFoldingEdgeConverter();
  IFolderNodeConverter folderNodeConverter = new DefaultFolderNodeConverter();
  /** the memento support for nodes */
  private final IMementoSupport nodeMemento ;
  /** the memento support for edges */
  private final IMementoSupport edgeMemento;
  /** the memento support for labels */
  private final IMementoSupport labelMemento;
  /** the memento support for port ids */
  private final IMementoSupport portMemento;
  /** the memento support for ports */
  private final IMementoSupport portOwnerMemento;
  /** the memento support for bends */
  private final IMementoSupport bendMemento;
  private static final String VIEW_ID = "view";

  /**
   * Used only as identity tags: createNodeFilter compares the id it was given by reference to
   * choose which manager method its predicate calls, so the strings are never parsed here.
   */
  static final MethodId isInitiallyExpandedMethod = MethodId.create("com.syvoto.yfiles.graph.FoldingManager#IsInitiallyExpanded(com.syvoto.yfiles.graph.INode)yWorks.Graph.INode");
  static final MethodId pipingPredicateMethod = MethodId.create("com.syvoto.yfiles.graph.FoldingManager#PipingPredicate(com.syvoto.yfiles.graph.INode)yWorks.Graph.INode");


  /**
   Returns the view id.
   */
  @Deprecated
  @Internal
  public final String getViewId() {
    return VIEW_ID;
  }


  /**
   * Registered on the master graph in the constructor and removed in dispose; because it holds
   * this manager only through a weak reference, the graph's listener lists do not keep the manager
   * alive.
   */
  private final WeakListener weakListener;


  /**
   * Builds a predicate that dispatches on the identity of methodId at each test:
   * pipingPredicateMethod reads getDefaultExpandedPredicate anew on every call, so a later
   * setDefaultExpandedPredicate also affects views built earlier with it, while
   * isInitiallyExpandedMethod reads the per-node flag directly. Any other id makes test throw
   * IllegalArgumentException.
   */
  static Predicate<INode> createNodeFilter(final FoldingManager manager, final MethodId methodId) {
    return new Predicate<INode>() {
      @Override
      public boolean test(INode node) {
        if(methodId == pipingPredicateMethod) {
          return manager.evaluateDefaultExpanded(node);
        }
        if(methodId == isInitiallyExpandedMethod) {
          return manager.isInitiallyExpanded(node);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  /**
   Initializes a new instance of the {@link FoldingManager} class with a new {@link DefaultGraph} as master graph.
   */
  public FoldingManager() {
    // Delegates to the main constructor only after prepareMasterGraph has set the collapsible
    // default group node style on the fresh graph, so group nodes created later in it get that
    // style.
    this(prepareMasterGraph(new DefaultGraph()));
  }

  // makes group nodes of the new master graph collapsible by default
  private static IGraph prepareMasterGraph(IGraph graph) {
    graph.getGroupNodeDefaults().setStyle(new CollapsibleNodeStyleDecorator());
    return graph;
  }


  /**
   Initializes a new instance of the {@link FoldingManager} class managing the given master graph.
   */
  public FoldingManager(@Nonnull final IGraph masterGraph) {
    // The null check runs before any field is set and before listeners are attached, so a rejected
    // call leaves nothing registered on any graph.
    if(masterGraph == null) {
      throw ExceptionHelper.createArgumentNullException("masterGraph");
    }
    // The memento helpers are created once here and shared; the getter overloads below ignore
    // their arguments and hand out these same instances.
    nodeMemento = new NodeMemento(this);
    edgeMemento = null;
    portMemento = new PortMemento(this);
    portOwnerMemento = new PortOwnerMemento(this);
    bendMemento = new BendMemento(this);
    labelMemento = null;
    // With this default the piping predicate ends up reading the per-node flags in
    // initiallyExpandedFlags, until setDefaultExpandedPredicate replaces it.
    defaultExpandedPredicate = this::isInitiallyExpanded;
    this.masterGraph = masterGraph;
    // Weak maps keyed by master items let flags, folder states and edge states disappear once
    // their master items are no longer referenced elsewhere; the default TRUE set next is what
    // isInitiallyExpanded returns for any node without a stored flag.
    initiallyExpandedFlags = new Mapper<INode, Boolean>(new WeakHashMap<INode, Boolean>());
    initiallyExpandedFlags.setDefaultValue(Boolean.TRUE);
    // Passes the very list this manager appends to in createFoldingView and prunes in removeView,
    // so ViewList sees registrations and removals without any copying.
    views = new ViewList(viewReferences);
    folderNodeStates = new Mapper<INode, FolderNodeState>(new WeakHashMap<INode, FolderNodeState>());
    edgeStates = new Mapper<IEdge, Mapper<EdgeStateKey, FoldingEdgeState>>(new WeakHashMap<IEdge, Mapper<EdgeStateKey, FoldingEdgeState>>());
    // Listeners are attached only after every map and list exists, because forwarded events lead
    // into notify methods that read them.
    weakListener = new WeakListener(this);
    weakListener.registerListeners(this.masterGraph);
    //Make this manager available via the lookup of the master graph
    if(masterGraph.lookup(FoldingManager.class) == null) {
      // Decorates only when no manager is already reachable through the graph's lookup and the
      // graph offers a decorator able to decorate IGraph; in any other case
      // lookup(FoldingManager.class) on the graph will not return this instance.
      final ILookupDecorator decorator1 = masterGraph.lookup(ILookupDecorator.class);
      if(decorator1 != null && decorator1.canDecorate(IGraph.class)) {
        decorator1.addLookup(IGraph.class, IContextLookupChainLink.createAddingLookupChainLink(FoldingManager.class, this));
      }
    }
  }


  /**
   Gets the memento support for the given node.
   */
  final IMementoSupport getNodeMemento(INode n) {
    // Each memento getter ignores its argument and returns the helper instance built in the
    // constructor, so all items of one kind share one helper.
    return nodeMemento;
  }


  /**
   Gets the memento support for the given edge state id.
   */
  final IMementoSupport getEdgeMemento(FoldingEdgeStateId id) {
    return edgeMemento;
  }


  /**
   Gets the memento support for the given port id.
   */
  final IMementoSupport getPortMemento(@Nonnull PortId id) {
    return portMemento;
  }


  /**
   Gets the memento support for the given port.
   */
  final IMementoSupport getPortMemento(IPort p) {
    return portOwnerMemento;
  }


  /**
   Gets the memento support for the given node label reference.
   */
  final IMementoSupport getLabelMemento(@Nonnull FolderNodeRef ref) {
    return labelMemento;
  }


  /**
   Gets the memento support for the given edge label id.
   */
  final IMementoSupport getLabelMemento(@Nonnull EdgeLabelId id) {
    return labelMemento;
  }


  /**
   Gets the memento support for the given port label.
   */
  final IMementoSupport getLabelMemento(ILabel l, IPort p) {
    return labelMemento;
  }


  /**
   Gets the memento support for the given bend id.
   */
  final IMementoSupport getBendMemento(@Nonnull BendId bid) {
    return bendMemento;
  }


  /**
   Removes the listeners from the master graph, clears all state and disposes all views of this manager.
 */
  public void dispose() {
    // Detaches from the master graph first, so no forwarded event reaches the manager while its
    // state and views are torn down.
    weakListener.unregisterListeners(masterGraph);
    int[] state = GraphExtensions.getState();
    // Clearing the maps drops every folder state, edge state and expanded flag; states handed out
    // earlier are no longer reachable through this manager.
    folderNodeStates.clear();
    edgeStates.clear();
    initiallyExpandedFlags.clear();
    // Works on a snapshot list, because the live view list can change while the views are being
    // disposed.
    for(IFoldingView view : ArrayListHelper.createArrayList(views)) {
      view.dispose();
      if(state != null) {
        return;
      }
    }


    // Finally drops all weak view references, so getViews enumerates nothing afterwards.
    viewReferences.clear();
  }


  /**
   Temporary handler that initializes the folder state of a group node created by {@link #createGroupNodeInternal}.
   */
  private IEventListener<ItemEventArgs<INode>> groupNodeCreatedListener;


  /**
   Creates a new group node in the master graph which is initially collapsed with the given folder layout and style.
   */
  final INode createGroupNodeInternal(INode parent, @Nonnull final RectD bounds, @Nonnull final RectD folderLayout, @Nonnull final INodeStyle style, @Nonnull final INodeStyle folderStyle, Object tag) {
    //Customize the group node
    final IEventListener<ItemEventArgs<INode>> previousListener = groupNodeCreatedListener;
    // Installs a one-shot customizer that notifyNodeCreated runs before it tells any view; it
    // gives the new node's folder state the requested folder layout and style and marks the node
    // as not initially expanded, so views using the default flags treat it as collapsed from the
    // start. The previous handler is saved above so nested calls restore it.
    this.groupNodeCreatedListener = new IEventListener<ItemEventArgs<INode>>(){
      @Override
      public void onEvent(Object sender, ItemEventArgs<INode> e) {
        //Set the folder layout and style:
        final FolderNodeState fns = getFolderNodeState(e.getItem());
        fns.setLayout(folderLayout);
        fns.setStyle(folderStyle);
        setInitiallyExpanded(e.getItem(), false);
      }
    };


    try {
      // Any node-created event raised while the customizer is installed reaches it, which is why
      // it is set right before this call and no earlier.
      return masterGraph.createGroupNode(parent,bounds,style,tag);
    } finally {
      // The finally restores the previous handler even when createGroupNode throws, so the
      // customizer never applies to a later, unrelated node.
      this.groupNodeCreatedListener = previousListener;
    }
  }


  /**
   Gets or sets the implementation used to convert edges into folding edges.
 */
@Nonnull
public final IFoldingEdgeConverter getFoldingEdgeConverter() {
    return foldingEdgeConverter;
  }


  public final void setFoldingEdgeConverter(@Nonnull IFoldingEdgeConverter value) {
    // Rejecting null here keeps getFoldingEdgeConverter from returning null after a call through
    // this setter.
    if(value == null)
      throw ExceptionHelper.createArgumentNullException();
    this.foldingEdgeConverter = value;
  }

  /**
   Gets or sets the implementation used to convert group nodes into folder nodes.
 */
  @Nonnull
  public final IFolderNodeConverter getFolderNodeConverter() {
    return folderNodeConverter;
  }


  public final void setFolderNodeConverter(@Nonnull IFolderNodeConverter value) {
    // Same null rule as for the edge converter, for the folder node converter.
    if(value == null)
      throw ExceptionHelper.createArgumentNullException();
    this.folderNodeConverter = value;
  }

  /**
   * Passes a master bend move on to each live view; the manager keeps no copy of master bend
   * locations, so only the views react.
   */
  private void notifyBendLocationChanged(final IBend bend) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onBendLocationChanged(bend);
      if(state != null) {
        break;
      }
    }
  }


  /** iterates all live views */
  private Iterable<FoldingView> iterateViews() {
    // Each call builds a new ViewIterator over the ViewList, so every traversal takes its own
    // snapshot of live views and views registered or dropped during the loop do not disturb it.
    return new ViewIterator(views);
  }


  /**
   * Existing EdgeStateKeys are not recomputed here, although their normalization used the
   * hierarchy as it was when they were built; only the views are told about the new parent.
   */
  private void notifyParentChanged(final Object sender, final NodeEventArgs e) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onParentChanged(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  /**
   * A node turning into a group node or back is only passed on to the views; the manager's own
   * state for it is left as it is.
   */
  private void notifyGroupNodeChanged(Object sender, NodeEventArgs e) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onIsGroupNodeChanged(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  /**
   * Receives tag changes of the graph and of every item type through forwardTagChanged, already
   * reduced to the item, its old tag and its current tag.
   */
  private void notifyTagChanged(ITagOwner item, Object oldValue, Object newValue) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onTagChanged(item, oldValue, newValue);
      if(state != null) {
        break;
      }
    }
  }


  /**
   * Only the label and its old text are passed along; views read the new text from the label
   * itself.
   */
  private void notifyLabelTextChanged(ILabel item, String oldValue) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onLabelTextChanged(item,oldValue);
      if(state != null) {
        break;
      }
    }
  }


  /**
   * The folder state of a removed node is not dropped here; it lives in a weak map and goes away
   * once the node is no longer referenced.
   */
  private void notifyNodeRemoved(final Object sender, final NodeEventArgs e) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onNodeRemoved(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  private void notifyNodeCreated(Object sender, ItemEventArgs<INode> e) {
    int[] state = GraphExtensions.getState();
    // Runs the temporary group-node customizer before the views, so the folder layout, folder
    // style and collapsed flag are in place when each view handles the new node.
    if(groupNodeCreatedListener != null) {
      groupNodeCreatedListener.onEvent(sender,e);
    }


    for(FoldingView view : iterateViews()) {
      view.onNodeCreated(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  /**
   * A master node style change does not touch the folder state's style, which is kept separately;
   * only the views are told.
   */
  private void notifyNodeStyleChanged(Object sender, ItemChangedEventArgs<INode, INodeStyle> e) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onNodeStyleChanged(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  /**
   * Master bend removals do not change any folding edge state's bends; each view decides what to
   * do.
   */
  private void notifyBendRemoved(Object sender, ItemEventArgs<IBend> e) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onBendRemoved(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  private void notifyBendCreated(Object sender, ItemEventArgs<IBend> e) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onBendCreated(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  private void notifyDisplaysInvalidated(Object sender, IEventArgs e) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onDisplaysInvalidated(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  /**
   * Master label removals leave the labels copied into folder and edge states untouched; the views
   * are told.
   */
  private void notifyLabelRemoved(Object sender, ItemEventArgs<ILabel> e) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onLabelRemoved(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  private void notifyLabelCreated(Object sender, ItemEventArgs<ILabel> e) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onLabelAdded(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  private void notifyLabelStyleChanged(Object sender, ItemChangedEventArgs<ILabel, ILabelStyle> e) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onLabelStyleChanged(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  private void notifyLabelParameterChanged(Object sender, ItemChangedEventArgs<ILabel, ILabelModelParameter> e) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onLabelLayoutParameterChanged(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  /**
   * Master port removals are forwarded; folder port states built from the port stay in their
   * folder state here.
   */
  private void notifyPortRemoved(Object sender, ItemEventArgs<IPort> e) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onPortRemoved(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  private void notifyPortAdded(Object sender, ItemEventArgs<IPort> e) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onPortAdded(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  private void notifyPortStyleChanged(Object sender, ItemChangedEventArgs<IPort, IPortStyle> e) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onPortStyleChanged(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  /**
   * Edge states of a removed master edge are not cleared here; they live in a weak map keyed by
   * the edge.
   */
  private void notifyEdgeRemoved(Object sender, ItemEventArgs<IEdge> e) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onEdgeRemoved(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  private void notifyEdgeCreated(Object sender, ItemEventArgs<IEdge> e) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onEdgeCreated(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  private void notifyEdgePortsChanged(final Object sender, final EdgeEventArgs e) {
    // Edge state keys are rebuilt before the views run, so views handling the change look states
    // up under the edge's new orientation; the returned flag tells them whether the edge was only
    // reversed.
    final boolean reversed = updateEdgeStatesForPortChange(e);
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onEdgePortsChanged(sender, e, reversed);
      if(state != null) {
        break;
      }
    }
  }


  /**
   Updates the edge states after the ports of an edge changed and returns whether the edge was reversed.
   */
  private boolean updateEdgeStatesForPortChange(EdgeEventArgs e) {
    // Three outcomes: same endpoint nodes, meaning only ports moved, keeps everything and returns
    // false; swapped endpoint nodes keeps the states, re-keys them and returns true; any other
    // change empties the edge's states and returns false. Endpoints are compared by node identity,
    // so moving an edge to another port of the same node counts as unchanged.
    IEdge edge = e.getItem();


    //Get old endpoints:
    int[] state = GraphExtensions.getState();
    IPort oldSourcePort = e.getSourcePort();
    final INode oldSource = (INode) e.getSourcePortOwner();
    IPort oldTargetPort = e.getTargetPort();
    final INode oldTarget = (INode) e.getTargetPortOwner();


    //Retrieve current master source/target:
    final INode currentSource = (INode) edge.getSourcePort().getOwner();
    final INode currentTarget = (INode) edge.getTargetPort().getOwner();


    if(sameEndpoints(oldSource, oldTarget, currentSource, currentTarget, edge)) {
      //Nothing changed:
      return false;
    }


    if(sameEndpointsReversed(oldSource, oldTarget, currentSource, currentTarget, edge)) {
      //Edge was reversed:
      //the keys are rebuilt with swapped endpoints, the state instances are kept.
      Mapper<EdgeStateKey, FoldingEdgeState> keyStateMap = edgeStates.getValue(edge);
      // No states recorded for the edge means nothing to re-key, but the edge still counts as
      // reversed for the views.
      if(keyStateMap == null) {
        return true;
      }
      // Tracks which state instances were already swapped: one instance may sit under several
      // keys, and swapping its ports twice would put them back in the old order.
      IdentityHashMap<FoldingEdgeState, Boolean> swappedStates = new IdentityHashMap<FoldingEdgeState, Boolean>();
      // Iterates a copied list because the loop removes and inserts entries of the same map it
      // walks.
      for(Map.Entry<EdgeStateKey, FoldingEdgeState> pair : IterableExtensions.toList(keyStateMap.getEntries())) {
        EdgeStateKey key = pair.getKey();
        FoldingEdgeState state1 = pair.getValue();
        boolean wasSrcCollapsed = key.isSourceCollapsed();
        INode oldSrc = key.getSourceMasterNode();
        boolean wasTargetCollapsed = key.isTargetCollapsed();
        if(state != null) {
          return wasTargetCollapsed;
        }
        INode oldTar = key.getTargetMasterNode();


        // The new id lists the old target first, so after normalization it names the same endpoint
        // nodes in the edge's new direction. Example: a key with source group G collapsed and
        // target B becomes one with source B and target G, the collapsed flags travelling with
        // their nodes.
        EdgeStateKey newKey = new EdgeStateKey(new FoldingEdgeStateId(edge, oldTar, wasTargetCollapsed, oldSrc, wasSrcCollapsed), this);
        // Removal comes before insertion so that, if the new key equals the old one, the entry is
        // not deleted right after being written.
        keyStateMap.removeValue(key);
        keyStateMap.setValue(newKey, state1);


        //Swap source and target ports, once per shared state instance:
        if(swappedStates.put(state1, Boolean.TRUE) == null) {
          // Swaps the port states together with their kinds, so the state's source side matches
          // the edge's new source node.
          state1.setPortsInternal(state1.getTargetPort(), state1.getTargetPortKind(), state1.getSourcePort(), state1.getSourcePortKind());
        }
        if(state != null) {
          break;
        }
      }
      return true;
    }


    //Endpoints changed otherwise:
    //Discard the edge states:
    if(edgeStates.getValue(edge) != null) {
      // Empties the per-edge map rather than removing it; later lookups build fresh states from
      // the master edge as it is then.
      edgeStates.getValue(edge).clear();
    }
    return false;
  }


  private boolean sameEndpoints(INode oldSource, INode oldTarget, INode currentSource, INode currentTarget, IEdge edge) {
    // Identity test of both endpoint nodes in the same order; a port change within the same two
    // nodes passes it.
    return oldSource == currentSource && oldTarget == currentTarget;
  }


  private boolean sameEndpointsReversed(INode oldSource, INode oldTarget, INode currentSource, INode currentTarget, IEdge edge) {
    // Identity test with the endpoints crossed: true when the old source is the new target and the
    // old target the new source.
    return oldSource == currentTarget && oldTarget == currentSource;
  }


  /**
   * Master edge style changes are not written into any folding edge state; views decide how to
   * show them.
   */
  private void notifyEdgeStyleChanged(Object sender, ItemChangedEventArgs<IEdge, IEdgeStyle> e) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onEdgeStyleChanged(sender, e);
      if(state != null) {
        break;
      }
    }
  }


  /**
   * Master layout changes do not touch the folder state's layout, which keeps its own bounds; only
   * the views are told.
   */
  private void notifyNodeLayoutChanged(INode node) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onNodeLayoutChanged(node);
      if(state != null) {
        break;
      }
    }
  }


  /**
   * Only the label is passed on; views read its new preferred size themselves.
   */
  private void notifyLabelSizeChanged(ILabel label) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onLabelPreferredSizeChanged(label);
      if(state != null) {
        break;
      }
    }
  }


  /**
   * Only the port is passed on; the folder and edge port states keep their own location
   * parameters.
   */
  private void notifyPortLocationChanged(IPort port) {
    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onPortLocationParameterChanged(port);
      if(state != null) {
        break;
      }
    }
  }


  /**
   The graph containing the master items of this instance.
   */
  @Nonnull
  public final IGraph getMasterGraph() {
    return masterGraph;
  }

  /**
   Called to allow subclasses to prepare any new view instance.
   The base implementation does nothing.
*/
protected void prepareFoldingView(@Nonnull IFoldingView foldingView) {
    //do nothing
  }


  /**
   Creates a new view for the given root node.
   */
  @Nonnull
  public final IFoldingView createFoldingView(@Nullable INode root) throws Throwable {
    return createFoldingView(root, (Predicate<INode>) null);
  }


  /**
   Creates a new view of the whole master graph.
   */
  @Nonnull
  public final IFoldingView createFoldingView() throws Throwable {
    return createFoldingView((INode)null, (Predicate<INode>) null);
  }


  /**
   Creates a new view for the given root node which uses the given predicate to determine whether group nodes are
 initially expanded. If no predicate is given, the {@link #getDefaultExpandedPredicate() default predicate} is used.
   */
  @Nonnull
  public IFoldingView createFoldingView(@Nullable INode root, @Nullable Predicate<INode> isInitiallyExpandedPredicate) throws Throwable {
    // Without a predicate the view gets the piping filter, which consults
    // getDefaultExpandedPredicate at each test rather than the predicate set at this moment.
    if(isInitiallyExpandedPredicate == null) {
      isInitiallyExpandedPredicate = createNodeFilter(this, pipingPredicateMethod);
    }
    // The subclass hook sees the view before it is registered and initialized; the weak reference
    // is added before initialize, so the view is already enumerated by getViews and any
    // notification raised during initialize reaches it.
    FoldingView view = new FoldingView(this, root, isInitiallyExpandedPredicate);
    prepareFoldingView(view);
    // Only a weak reference is kept; a view the caller no longer holds can be collected and then
    // drops out of getViews and of every notification.
    this.viewReferences.add(new WeakReference<IFoldingView>(view));
    view.initialize();
    return view;
  }


  /** uses {@link #getDefaultExpandedPredicate()} */
  private boolean evaluateDefaultExpanded(INode node) {
    // Read on each call, so replacing the default predicate takes effect for filters already
    // handed to views.
    return getDefaultExpandedPredicate().test(node);
  }


  /**
   Enumerates all views of this manager.
   */
  @Nonnull
  public final IEnumerable<IFoldingView> getViews() {
    // Each enumeration of the returned object takes a new snapshot of the live views at that
    // moment.
    return views;
  }

  /**
   Gets the undo support of the master graph; may be null.
   */
  final IUndoSupport getUndoSupport() {
    // May be null when the master graph offers no undo support; every recording path checks for
    // that and then records nothing.
    return masterGraph.lookup(IUndoSupport.class);
  }

  /**
   Returns whether this instance has state for the given master node.
   */
  public boolean hasFolderNodeState(@Nonnull INode masterNode) {
        // Unlike getFolderNodeState this never creates a state, so a node that was never read or
        // changed through the manager reports false.
        return folderNodeStates.getValue(masterNode) != null;
  }


  /**
   Returns whether this instance has a folding edge state for the given id.
   */
  public boolean hasFoldingEdgeState(@Nonnull FoldingEdgeStateId id) {
    // The membership check comes after the map lookup, so an edge with no recorded states answers
    // false even when it is not in the master graph.
    Mapper<EdgeStateKey, FoldingEdgeState> keyMap = edgeStates.getValue(id.getMasterEdge());
    if(keyMap == null) {
      return false;
    }
    if(!masterGraph.contains(id.getMasterEdge())) {
      throw ExceptionHelper.createIllegalArgumentException("The master edge does not belong to the managed graph.", "id");
    }
    // Ids with both ends expanded are never stored, so they answer false without a lookup.
    if(!(id.isSourceCollapsed() || id.isTargetCollapsed())) {
      return false;
    }
    // The key normalizes the id, so asking with the reversed form of a stored id finds the same
    // state.
    EdgeStateKey key = new EdgeStateKey(id, this);
    return keyMap.getValue(key) != null;
  }


  /**
   Returns the state of the given master node, creating it if necessary.
   */
  @Nonnull
  public FolderNodeState getFolderNodeState(@Nonnull INode masterNode) {
    // Creates the state on first access from the node's current layout, labels and ports; the
    // node's style is not copied into it at creation.
    if(!masterGraph.contains(masterNode)) {
      throw ExceptionHelper.createIllegalArgumentException("The master node does not belong to the managed graph.", "masterNode");
    }
    return getOrCreateFolderNodeState(masterNode);
  }


  /**
   Returns the states of the given master edge whose endpoints are both ancestors of the edge's source or target node.
   */
  @Deprecated
  @Internal
  public final Iterable<Map.Entry<FoldingEdgeStateId, FoldingEdgeState>> getAllValidViewStates(IEdge edge) {
    int[] state = GraphExtensions.getState();
    // Only states whose two endpoint nodes are still reachable and both lie in the ancestor set of
    // the edge's current endpoints are returned; states keyed on nodes that are no longer
    // ancestors, for example after the edge moved out of a group, are left out. Each entry gets a
    // fresh FoldingEdgeStateId rebuilt from the normalized key.
    Mapper<EdgeStateKey, FoldingEdgeState> keyStateMap = edgeStates.getValue(edge);
    if(keyStateMap != null) {
      Collection<INode> ancestorSet = collectAncestorNodes(edge);


      ArrayList<Map.Entry<FoldingEdgeStateId, FoldingEdgeState>> result = new ArrayList<Map.Entry<FoldingEdgeStateId, FoldingEdgeState>>();
      


      for(Map.Entry<EdgeStateKey, FoldingEdgeState> item : keyStateMap.getEntries()) {
        EdgeStateKey key = item.getKey();
        INode srcNode = key.getSourceMasterNode();
        INode tarNode = key.getTargetMasterNode();
        //skip all records with incomplete endpoints
        if(srcNode != null && tarNode != null) {
          // Membership in the ancestor set is the whole validity test; the collapsed flags of the
          // key are copied, not checked.
          if(ancestorSet.contains(srcNode) && ancestorSet.contains(tarNode)) {
            FoldingEdgeStateId id = new FoldingEdgeStateId(edge, srcNode, key.isSourceCollapsed(), tarNode, key.isTargetCollapsed());
            result.add(MapExtensions.createMapEntry(id, item.getValue()));
          }
        }
        if(state != null) {
          break;
        }
      }
      return result;
    }
    // No states for the edge yields the shared empty enumerable rather than a new list.
    return IEnumerable.EMPTY;
  }


  /**
   Collects the source node, the target node and all of their ancestors.
   */
  private Collection<INode> collectAncestorNodes(@Nonnull IEdge edge) {
    // Example: source A and target B both inside group G whose parent is null: the first walk
    // collects A and G, the second adds B and stops at G because it is already present, giving A,
    // G and B.
    HashSet<INode> ancestorSet = new HashSet<INode>();
    int[] state = GraphExtensions.getState();
    INode tarRoot = GraphExtensions.getTargetNode(edge);
    INode srcRoot = GraphExtensions.getSourceNode(edge);


    INode current = srcRoot;
    // The contains test also ends the walk if a parent chain comes back to a node already
    // collected.
    while(current != null && !ancestorSet.contains(current)) {
      ancestorSet.add(current);
      current = masterGraph.getParent(current);
      if(state != null) {
        return ancestorSet;
      }
    }
    if(state != null) {
      return ancestorSet;
    }
    //stop as soon as the target hierarchy reaches a node of the source hierarchy
    current = tarRoot;
    // The second walk stops at the first node shared with the source's chain, so ancestors above
    // that common node are already in the set from the first walk.
    while(current != null && !ancestorSet.contains(current)) {
      ancestorSet.add(current);
      current = masterGraph.getParent(current);
    }
    return ancestorSet;
  }


  /**
   Returns the edge that is currently stored in the state for the given id, or the master edge
 if there is no such state.
   */
  IEdge getEffectiveEdge(FoldingEdgeStateId edgeId) {
    // Checks membership first; then falls back to the master edge both when the edge has no state
    // map and when this id has no entry, so callers always get an edge back.
    if(!masterGraph.contains(edgeId.getMasterEdge())) {
      throw ExceptionHelper.createIllegalArgumentException("The master edge does not belong to the managed graph.", "edgeId");
    }
    Mapper<EdgeStateKey, FoldingEdgeState> stateMap = edgeStates.getValue(edgeId.getMasterEdge());
    if(stateMap == null) {
      return edgeId.getMasterEdge();
    }
    FoldingEdgeState state = stateMap.getValue(new EdgeStateKey(edgeId, this));
    if(state == null) {
      return edgeId.getMasterEdge();
    }
    // A state's main edge may be an edge other than the master edge; setMainEdge, resetEdgeState
    // and rebaseEdgeState are the places in this class that change it.
    return state.getMainEdge();
  }


  /**
   Sets the edge of the state for the given id, creating the state if necessary.
   */
  void setMainEdge(FoldingEdgeStateId id, IEdge newEdge) {
    // Both the master edge and the new edge must be in the master graph; a missing state is first
    // created as a copy of the master edge and then redirected to the new edge.
    if(!masterGraph.contains(id.getMasterEdge())) {
      throw ExceptionHelper.createIllegalArgumentException("The master edge does not belong to the managed graph.", "edgeId");
    }
    if(!masterGraph.contains(newEdge)) {
      throw ExceptionHelper.createIllegalArgumentException("Edge does not belong to the managed graph.", "mainEdge");
    }
    getOrCreateEdgeState(id, null, null).setMainEdge(newEdge);
  }


  /**
   Returns the folding edge state which corresponds to the given id, creating it if necessary.
   At least one endpoint of the id must be collapsed.
   */
  @Nonnull
  public FoldingEdgeState getFoldingEdgeState(@Nonnull FoldingEdgeStateId id) {
    if(!masterGraph.contains(id.getMasterEdge())) {
      throw ExceptionHelper.createIllegalArgumentException("The master edge does not belong to the managed graph.", "id");
    }
    //Note that a folding edge state must have at least one endpoint collapsed.
    if(!(id.isSourceCollapsed() || id.isTargetCollapsed())) {
      throw ExceptionHelper.createIllegalArgumentException("Both target and source are expanded. This edge doesn't have a state but is represented directly by its master edge.", "id");
    }
    // A first request creates the state as a copy of the master edge's style, bends, labels and
    // tag.
    return getOrCreateEdgeState(id, null, null);
  }


  /**
   Updates the folding edges of the given master edge in all views.
   */
  public void updateFoldingEdgeStates(@Nonnull final IEdge masterEdge) {
    int[] state = GraphExtensions.getState();
    if(!getMasterGraph().contains(masterEdge)) {
      throw ExceptionHelper.createIllegalArgumentException("The master edge does not belong to the managed graph.", "masterEdge");
    }
    // Each live view recomputes its own folding edges for this master edge; the manager's stored
    // states are not changed here.
    for(FoldingView view : iterateViews()) {
      view.updateEdgeStates(masterEdge);
      if(state != null) {
        break;
      }
    }
  }


  /**
   Updates the folder nodes of the given master node in all views.
   */
  public void updateFolderNodeStates(@Nonnull final INode masterNode) {
    int[] state = GraphExtensions.getState();
    if(!getMasterGraph().contains(masterNode)) {
      throw ExceptionHelper.createIllegalArgumentException("The master node does not belong to the managed graph.", "masterNode");
    }
    // Each live view refreshes its representation of the master node; the folder state itself is
    // not changed here.
    for(FoldingView view : iterateViews()) {
      view.updateNodeStates(masterNode);
      if(state != null) {
        break;
      }
    }
  }

  /**
   Sets whether the given master node is initially expanded.
 */
  @Deprecated
  @Internal
  public void setInitiallyExpanded(INode node, boolean expanded) {
    // Only nodes of the master graph can carry a flag; it is read by isInitiallyExpanded and,
    // through the default predicate, by views built with the piping filter.
    if(!masterGraph.contains(node)) {
      throw ExceptionHelper.createIllegalArgumentException("Node is not part of the master hierarchy.", "groupNode");
    }
    initiallyExpandedFlags.setValue(node, expanded);
  }


  /**
   Reads the {@link #setInitiallyExpanded(INode,boolean) initially expanded} flag of the given node.
 */
  boolean isInitiallyExpanded(INode node) {
    if(!(masterGraph.contains(node))) {
      throw ExceptionHelper.createArgumentNullException("groupNode", "Node is not part of the master hierarchy.");
    }
    return initiallyExpandedFlags.getValue(node);
  }


  /**
   * Set in the constructor to this::isInitiallyExpanded and changed only through the setter, which
   * rejects null.
   */
  private Predicate<INode> defaultExpandedPredicate;


  /**
   Gets or sets the predicate which is used by default to determine which nodes are initially expanded.
   By default, the {@link #setInitiallyExpanded(INode,boolean) initially expanded} flags are used.
   */
  @Deprecated
  @Internal
  @Nonnull
  public final Predicate<INode> getDefaultExpandedPredicate() {
    return defaultExpandedPredicate;
  }


  @Deprecated
  @Internal
  public final void setDefaultExpandedPredicate(@Nonnull Predicate<INode> value) {
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException();
    }
    this.defaultExpandedPredicate = value;
  }

  final void addEdgeState(FoldingEdgeStateId id, IEdge edge, IPort sourcePort, IPort targetPort) {
    // Unlike getOrCreateEdgeState, this builds a new state from the given edge and ports and
    // writes it under the key without looking at what was stored there before.
    Mapper<EdgeStateKey, FoldingEdgeState> keyMap = edgeStates.getValue(id.getMasterEdge());
    if(keyMap == null) {
      keyMap = new Mapper<EdgeStateKey, FoldingEdgeState>(FoldingEdgeState.class);
      edgeStates.setValue(id.getMasterEdge(),keyMap);
    }
    FoldingEdgeState state = createEdgeState(id, edge, sourcePort, targetPort);
    keyMap.setValue(new EdgeStateKey(id, this), state);
  }


  /**
   Creates the state for the given id from the given edge.
 */
  private FoldingEdgeState createEdgeState(FoldingEdgeStateId id, IEdge edge, IPort sourcePort, IPort targetPort) {
    int[] state = GraphExtensions.getState();
    // Each end gets a port state and kind: a given port on a collapsed end becomes that folder
    // node's port state (DUMMY_NODE_PORT); a given port on an expanded end is wrapped as a master
    // port (MASTER_PORT); with no port, an edge-owned port is made from the edge's own port, owned
    // by the folder node when that end is collapsed and by the current master node otherwise
    // (DUMMY_EDGE_PORT).
    PortKind sourceKind;
    FoldingPortState sourceState;
    // The do/while(false) serves only as a scope that each case leaves with break once its kind
    // and state are set.
    do {
      if(sourcePort != null) {
        if(id.isSourceCollapsed()) {
          sourceKind = PortKind.DUMMY_NODE_PORT;
          // Creates the folder state of the collapsed end if it does not exist yet and reuses its
          // port state for this master port.
          sourceState = getOrCreateFolderNodeState(id.getCurrentMasterSource()).getPortState(sourcePort);
          if(state == null) {
            break;
          }
        }
        sourceState = new MasterPortState(sourcePort, this);
        sourceKind = PortKind.MASTER_PORT;
        if(state == null) {
          break;
        }
      }


      if(id.isSourceCollapsed()) {
        FolderNodeState fns = getOrCreateFolderNodeState(id.getCurrentMasterSource());
        // The owner is the folder state's node view, so the edge-owned port hangs on the collapsed
        // folder rather than on the master node.
        sourceState = new EdgeOwnerState(edge.getSourcePort(), fns.asNode());
        if(state != null) {
          sourceState = new EdgeOwnerState(edge.getSourcePort(), id.getCurrentMasterSource());
        }
      } else {
        sourceState = new EdgeOwnerState(edge.getSourcePort(), id.getCurrentMasterSource());
      }
      sourceKind = PortKind.DUMMY_EDGE_PORT;
    } while(false);
    PortKind targetKind;
    FoldingPortState targetState;
    // The target end follows the same rules as the source end above, using the target side of the
    // id and the edge's target port.
    do {
      if(targetPort != null) {
        if(id.isTargetCollapsed()) {
          targetKind = PortKind.DUMMY_NODE_PORT;
          targetState = getOrCreateFolderNodeState(id.getCurrentMasterTarget()).getPortState(targetPort);
          if(state == null) {
            break;
          }
        }
        targetState = new MasterPortState(targetPort, this);
        targetKind = PortKind.MASTER_PORT;
        if(state == null) {
          break;
        }
      }


      if(id.isTargetCollapsed()) {
        FolderNodeState fns = getOrCreateFolderNodeState(id.getCurrentMasterTarget());
        targetState = new EdgeOwnerState(edge.getTargetPort(), fns.asNode());
        if(state != null) {
          targetState = new EdgeOwnerState(edge.getTargetPort(), id.getCurrentMasterTarget());
        }
      } else {
        targetState = new EdgeOwnerState(edge.getTargetPort(), id.getCurrentMasterTarget());
      }
      targetKind = PortKind.DUMMY_EDGE_PORT;
    } while(false);


    // The new state takes the edge's tag and is told its own id, so it can later report which id
    // it was built for.
    FoldingEdgeState edgeState1 = new FoldingEdgeState(this, id.getMasterEdge(), sourceState, sourceKind, targetState, targetKind, edge.getTag());
    edgeState1.setEdgeId(id);


    // Style, bends in order with their locations and tags, and labels with text, parameter, style,
    // preferred size and tag are copied from the given edge, so a new state first looks like the
    // edge it was made from.
    edgeState1.setStyleInternal(edge.getStyle());
    int bendCount = 0;
    for(IBend bend : edge.getBends()) {
      // bendCount makes each copied bend append at the next index, keeping the master order.
      edgeState1.addBendInternal(bendCount++, PointExtensions.toPointD(bend.getLocation()), bend.getTag());
      if(state != null) {
        break;
      }
    }
    for(ILabel sourceLabel : edge.getLabels()) {
      if(state != null) {
        break;
      }
      edgeState1.addLabelInternal(sourceLabel.getText(), sourceLabel.getLayoutParameter(), sourceLabel.getStyle(), sourceLabel.getPreferredSize(), sourceLabel.getTag());
    }
    return edgeState1;
  }


  /**
   Gets (and creates if it doesn't exist) the {@link FoldingEdgeState} for the given id.
   */
  final FoldingEdgeState getOrCreateEdgeState(FoldingEdgeStateId id, IPort sourcePort, IPort targetPort) {
    // The key is built once and used for both lookup and insertion, so an id and its reversed form
    // hit the same entry.
    EdgeStateKey key = new EdgeStateKey(id,this);
    IEdge masterEdge = id.getMasterEdge();
    Mapper<EdgeStateKey, FoldingEdgeState> keyStateMap = edgeStates.getValue(masterEdge);
    if(keyStateMap == null) {
      //No state mapping instance exists - create one:
      keyStateMap = new Mapper<EdgeStateKey, FoldingEdgeState>(FoldingEdgeState.class);
      edgeStates.setValue(masterEdge, keyStateMap);
    }
    FoldingEdgeState edgeState1 = keyStateMap.getValue(key);
    // The ports are used only when a new state is built; an existing state is returned unchanged
    // even if different ports are passed.
    if(edgeState1 == null) {
      //No state exists - create one:
      edgeState1 = createEdgeState(id, masterEdge, sourcePort, targetPort);
      keyStateMap.setValue(key, edgeState1);
    }
    return edgeState1;
  }


  /**
   * Re-derives the port states of an existing state after its id's endpoints changed, leaving
   * style, bends and labels alone; it does nothing when the edge has no state map or the id has no
   * entry.
   */
  final void updateEdgeState(FoldingEdgeStateId id, IPort newSourcePort, IPort newTargetPort) {
    EdgeStateKey key = new EdgeStateKey(id, this);
    int[] state = GraphExtensions.getState();
    IEdge masterEdge = id.getMasterEdge();
    Mapper<EdgeStateKey, FoldingEdgeState> keyStateMap = edgeStates.getValue(masterEdge);
    if(keyStateMap == null) {
      return;
    }
    FoldingEdgeState fes = keyStateMap.getValue(key);
    if(fes == null) {
      return;
    }
    FoldingPortState sourceState;
    PortKind sourceKind;
    do {
      // A given new port is handled as in createEdgeState: folder port state on a collapsed end,
      // master port on an expanded one.
      if(newSourcePort != null) {
        if(id.isSourceCollapsed()) {
          sourceKind = PortKind.DUMMY_NODE_PORT;
          sourceState = getOrCreateFolderNodeState(id.getCurrentMasterSource()).getPortState(newSourcePort);
          if(state == null) {
            break;
          }
        }
        sourceState = new MasterPortState(newSourcePort, this);
        sourceKind = PortKind.MASTER_PORT;
        if(state == null) {
          break;
        }
      }


      // Without a new port the end keeps an edge-owned port: a folder or master port state is
      // first turned into one, owned by the folder node if the end is collapsed and by the current
      // master node otherwise.
      sourceKind = PortKind.DUMMY_EDGE_PORT;
      if(fes.getSourcePortKind() != PortKind.DUMMY_EDGE_PORT) {
        //convert the existing port into an edge owned port
        if(id.isSourceCollapsed()) {
          FolderNodeState fns = getOrCreateFolderNodeState(id.getCurrentMasterSource());
          sourceState = new EdgeOwnerState(fes.getSourcePort(), fns.asNode());
          if(state == null) {
            break;
          }
        }
        sourceState = new EdgeOwnerState(fes.getSourcePort(), id.getCurrentMasterSource());
        if(state == null) {
          break;
        }
      }


      // An already edge-owned port is reused when its owner still fits: for a collapsed end, when
      // the owner's lookup of FolderNodeState yields this end's folder state; for an expanded end,
      // when the owner is the current master node. Otherwise the port is rewrapped for the new
      // owner.
      if(id.isSourceCollapsed()) {
        FolderNodeState fns = getOrCreateFolderNodeState(id.getCurrentMasterSource());
        Object owner = fes.getSourcePort().asPort().getOwner().lookup(FolderNodeState.class);
        if(owner != fns) {
          sourceState = new EdgeOwnerState(fes.getSourcePort(), fns.asNode());
          if(state != null) {
            sourceState = fes.getSourcePort();
          }
        } else {
          sourceState = fes.getSourcePort();
        }
        if(state == null) {
          break;
        }
      }
      if(fes.getSourcePort().asPort().getOwner() != id.getCurrentMasterSource()) {
        sourceState = new EdgeOwnerState(fes.getSourcePort(), id.getCurrentMasterSource());
        if(state == null) {
          break;
        }
      }
      sourceState = fes.getSourcePort();
    } while(false);
    FoldingPortState targetState;
    PortKind targetKind;
    do {
      // The target end follows the same rules as the source end above.
      if(newTargetPort != null) {
        if(id.isTargetCollapsed()) {
          targetKind = PortKind.DUMMY_NODE_PORT;
          targetState = getOrCreateFolderNodeState(id.getCurrentMasterTarget()).getPortState(newTargetPort);
          if(state == null) {
            break;
          }
        }
        targetState = new MasterPortState(newTargetPort, this);
        targetKind = PortKind.MASTER_PORT;
        if(state == null) {
          break;
        }
      }


      targetKind = PortKind.DUMMY_EDGE_PORT;
      if(fes.getTargetPortKind() != PortKind.DUMMY_EDGE_PORT) {
        //convert the existing port into an edge owned port
        if(id.isTargetCollapsed()) {
          FolderNodeState fns = getOrCreateFolderNodeState(id.getCurrentMasterTarget());
          targetState = new EdgeOwnerState(fes.getTargetPort(), fns.asNode());
          if(state == null) {
            break;
          }
        }
        targetState = new EdgeOwnerState(fes.getTargetPort(), id.getCurrentMasterTarget());
        if(state == null) {
          break;
        }
      }


      if(id.isTargetCollapsed()) {
        FolderNodeState fns = getOrCreateFolderNodeState(id.getCurrentMasterTarget());
        Object owner = fes.getTargetPort().asPort().getOwner().lookup(FolderNodeState.class);
        if(owner != fns) {
          targetState = new EdgeOwnerState(fes.getTargetPort(), fns.asNode());
          if(state != null) {
            targetState = fes.getTargetPort();
          }
        } else {
          targetState = fes.getTargetPort();
        }
        if(state == null) {
          break;
        }
      }
      if(fes.getTargetPort().asPort().getOwner() != id.getCurrentMasterTarget()) {
        targetState = new EdgeOwnerState(fes.getTargetPort(), id.getCurrentMasterTarget());
        if(state == null) {
          break;
        }
      }
      targetState = fes.getTargetPort();
    } while(false);


    // Both ends are written in one call, so the state never shows one end updated and the other
    // stale.
    fes.setPortsInternal(sourceState, sourceKind, targetState, targetKind);
  }


  /**
   * Lazily creates and caches the folder state; every path that needs one goes through here, so
   * the first touch of any master node allocates its state.
   */
  private FolderNodeState getOrCreateFolderNodeState(INode folderNode) {
    FolderNodeState folder = folderNodeStates.getValue(folderNode);
    if(folder == null) {
      folder = createFolderNodeState(folderNode);
      folderNodeStates.setValue(folderNode, folder);
    }
    return folder;
  }


  private FolderNodeState createFolderNodeState(INode folderNode) {
    FolderNodeState folder = new FolderNodeState(folderNode,this);


    // Copies the node's current layout, then its labels with text, parameter, style, preferred
    // size and tag, then its ports; later changes to the master node are not copied here.
    IRectangle layout = folderNode.getLayout();
    int[] state = GraphExtensions.getState();
    folder.setLayoutInternal(RectangleExtensions.toRectD(layout));
    for(ILabel label : folderNode.getLabels()) {
      folder.addLabelInternal(label.getText(), label.getLayoutParameter(), label.getStyle(), label.getPreferredSize(), label.getTag());
      if(state != null) {
        break;
      }
    }
    for(IPort port : folderNode.getPorts()) {
      if(state != null) {
        break;
      }
      folder.addPortInternal(port);
    }


    return folder;
  }


  private FoldingLabelState getNodeLabelState(@Nonnull FolderNodeRef ref) {
    // Creates the folder state if missing, then picks the label by its position in the folder
    // state's label list.
    return getOrCreateFolderNodeState(ref.node).getLabels().getItem(ref.index);
  }


  @Nullable
  final EdgeOwnerState getPortOwnerState(@Nonnull PortId id) {
    // Creates the edge state if missing; the result is null when the chosen end holds a folder
    // node port or a master port rather than an edge-owned port, which callers treat as nothing to
    // read or record.
    FoldingEdgeState state = getOrCreateEdgeState(id.getEdgeId(), null, null);
    FoldingPortState portState;
    if(id.isSource()) {
      //source port:
      portState = state.getSourcePort();
    } else {
      //target port:
      portState = state.getTargetPort();
    }
    return portState instanceof EdgeOwnerState ? (EdgeOwnerState)portState : null;
  }


  final FolderPortState getFolderPortState(IPort p) {
    // Looks up the folder port state for the master port through its owner, creating the owner's
    // folder state first; the owner is cast to INode, so the port must belong to a node.
    return getOrCreateFolderNodeState((INode)p.getOwner()).getPortState(p);
  }


  private FoldingBendState getBendState(@Nonnull BendId id) {
    // Creates the edge state if missing, then picks the bend by its index in the state's bend
    // list.
    return getOrCreateEdgeState(id.edgeId, null, null).getBends().getItem(id.index);
  }


  private FoldingLabelState getEdgeLabelState(@Nonnull EdgeLabelId id) {
    // Creates the edge state if missing, then picks the label by its index in the state's label
    // list.
    return getOrCreateEdgeState(id.edgeId, null, null).getLabels().getItem(id.index);
  }

  @Nonnull
  final FoldingBendState addBend(@Nonnull BendId id, @Nonnull PointD location, boolean withUndo) {
    // The bend is added and all views are told before the undo unit is recorded; the unit is
    // skipped when withUndo is false, recording is suspended, or the graph has no undo support.
    FoldingBendState result = addBendInternal(id, location);


    if(withUndo && undoRecording) {
      IUndoSupport undoSupport = getUndoSupport();
      if(undoSupport != null) {
        undoSupport.addUnit(new AddBendUndo(this, id, location));
      }
    }
    return result;
  }


  @Nonnull
  private FoldingBendState addBendInternal(@Nonnull BendId id, @Nonnull PointD location) {
    FoldingEdgeState edgeState1 = getOrCreateEdgeState(id.edgeId, null, null);
    int[] state = GraphExtensions.getState();
    // The bend is inserted at the id's index with no tag; the views then get the same index and
    // location.
    FoldingBendState result = edgeState1.addBendInternal(id.index, location, null);
    for(FoldingView view : iterateViews()) {
      view.onBendStateAdded(id, location);
      if(state != null) {
        break;
      }
    }
    return result;
  }


  final int addNodeLabel(INode masterNode, @Nonnull ILabelStyle style, String text, @Nonnull ILabelModelParameter parameter, @Nonnull SizeD preferredSize, Object tag, boolean withUndo) {
    // The returned index is the last position in the folder state's label list and is handed to
    // the undo unit, so undo removes exactly that position.
    int result = addNodeLabelInternal(masterNode, style, text, parameter, preferredSize, tag);


    if(withUndo && undoRecording) {
      IUndoSupport undoSupport = getUndoSupport();
      if(undoSupport != null) {
        undoSupport.addUnit(new AddNodeLabelUndo(this, masterNode, style, text, parameter, preferredSize, result, tag));
      }
    }
    return result;
  }


  final int addEdgeStateLabel(FoldingEdgeStateId id, ILabelStyle style, String text, @Nonnull ILabelModelParameter parameter, @Nonnull SizeD preferredSize, Object tag, boolean withUndo) {
    // Same scheme for a label of a folding edge state: the new label's index is returned and
    // stored in the undo unit.
    int result = addEdgeStateLabelInternal(id, style, text, parameter, preferredSize, tag);


    if(withUndo && undoRecording) {
      IUndoSupport undoSupport = getUndoSupport();
      if(undoSupport != null) {
        undoSupport.addUnit(new AddEdgeStateLabelUndo(this, id, style, text, parameter, preferredSize, result, tag));
      }
    }
    return result;
  }


  final int addFolderPortLabel(FolderPortState p, ILabelStyle style, String text, @Nonnull ILabelModelParameter parameter, @Nonnull SizeD preferredSize, Object tag, boolean withUndo) {
    // Same scheme for a label of a folder node port, addressed by its FolderPortState.
    int result = addFolderPortLabelInternal(p, style, text, parameter, preferredSize, tag);


    if(withUndo && undoRecording) {
      IUndoSupport undoSupport = getUndoSupport();
      if(undoSupport != null) {
        undoSupport.addUnit(new AddFolderPortLabelUndo(this, p, style, text, parameter, preferredSize, result, tag));
      }
    }
    return result;
  }


  final int addPortLabel(@Nonnull PortId portId, ILabelStyle style, String text, @Nonnull ILabelModelParameter parameter, @Nonnull SizeD preferredSize, Object tag, boolean withUndo) {
    // Same scheme for a label of an edge-owned port, addressed by PortId.
    int result = addPortLabelInternal(portId, style, text, parameter, preferredSize, tag);


    if(withUndo && undoRecording) {
      IUndoSupport undoSupport = getUndoSupport();
      if(undoSupport != null) {
        undoSupport.addUnit(new AddPortLabelUndo(this, portId, style, text, parameter, preferredSize, result, tag));
      }
    }
    return result;
  }

  /**
   * Undo removes the label at the stored index; redo re-adds it with the captured values and
   * stores the new index, because re-adding appends at the end and the position can differ from
   * the first one.
   */
  private static final class AddEdgeStateLabelUndo extends AbstractUndoUnit {
    private final FoldingManager manager;
    private final FoldingEdgeStateId id;
    private final ILabelStyle style;
    private final String text;
    private final ILabelModelParameter layoutParameter;
    private final SizeD preferredSize;
    private final Object tag;
    private int labelIndex;

    AddEdgeStateLabelUndo(final FoldingManager manager,
                          final FoldingEdgeStateId id,
                          final ILabelStyle style,
                          final String text,
                          final ILabelModelParameter layoutParameter,
                          @Nonnull final SizeD preferredSize,
                          final int labelIndex,
                          final Object tag) {
      super(GraphResources.getString("AddLabel.UndoName"), GraphResources.getString("AddLabel.RedoName"));
      this.manager = manager;
      this.id = id;
      this.style = style;
      this.text = text;
      this.layoutParameter = layoutParameter;
      this.preferredSize = preferredSize;
      this.tag = tag;
      this.labelIndex = labelIndex;
    }

    @Override
    public void undo() {
      // The label id is rebuilt from the stored index and edge state id each time, so it follows
      // the index updated by redo.
      manager.removeEdgeStateLabelInternal(new EdgeLabelId(labelIndex, id));
    }

    @Override
    public void redo() {
      labelIndex = manager.addEdgeStateLabelInternal(id,style,text,layoutParameter,preferredSize,tag);
    }
  }

  /**
   * Same add-label undo scheme for a label on a folder node port, addressed by the FolderPortState
   * instance itself.
   */
  private static final class AddFolderPortLabelUndo extends AbstractUndoUnit {
    private final FoldingManager manager;
    private final FolderPortState p;
    private final ILabelStyle style;
    private final String text;
    private final ILabelModelParameter layoutParameter;
    private final SizeD preferredSize;
    private final Object tag;
    private int labelIndex;

    AddFolderPortLabelUndo(final FoldingManager manager,
                           final FolderPortState p,
                           final ILabelStyle style,
                           final String text,
                           final ILabelModelParameter layoutParameter,
                           @Nonnull final SizeD preferredSize,
                           final int labelIndex,
                           final Object tag) {
      super(GraphResources.getString("AddLabel.UndoName"), GraphResources.getString("AddLabel.RedoName"));
      this.manager = manager;
      this.preferredSize = preferredSize;
      this.layoutParameter = layoutParameter;
      this.text = text;
      this.style = style;
      this.p = p;
      this.tag = tag;
      this.labelIndex = labelIndex;
    }

    @Override
    public void undo() {
      manager.removeFolderPortLabelInternal(p,labelIndex);
    }

    @Override
    public void redo() {
      labelIndex = manager.addFolderPortLabelInternal(p,style,text,layoutParameter,preferredSize,tag);
    }
  }

  /**
   * Same add-label undo scheme for a label on an edge-owned port; the port state is looked up anew
   * through the PortId on every undo and redo.
   */
  private static final class AddPortLabelUndo extends AbstractUndoUnit {
    private final FoldingManager manager;
    private final PortId portId;
    private final ILabelStyle style;
    private final String text;
    private final ILabelModelParameter layoutParameter;
    private final SizeD preferredSize;
    private final Object tag;
    private int labelIndex;

    AddPortLabelUndo(final FoldingManager manager,
                     @Nonnull final PortId portId,
                     final ILabelStyle style,
                     final String text,
                     final ILabelModelParameter layoutParameter,
                     @Nonnull final SizeD preferredSize,
                     final int labelIndex,
                     final Object tag) {
      super(GraphResources.getString("AddLabel.UndoName"), GraphResources.getString("AddLabel.RedoName"));
      this.manager = manager;
      this.preferredSize = preferredSize;
      this.layoutParameter = layoutParameter;
      this.text = text;
      this.style = style;
      this.portId = portId;
      this.tag = tag;
      this.labelIndex = labelIndex;
    }

    @Override
    public void undo() {
      manager.removePortLabelInternal(portId,labelIndex);
    }

    @Override
    public void redo() {
      labelIndex = manager.addPortLabelInternal(portId,style,text,layoutParameter,preferredSize,tag);
    }
  }

  /**
   * Starts without a usable index: undo re-adds the label at the end and remembers where, and redo
   * removes that position, so redo relies on an undo having run first.
   */
  private static final class RemovePortLabelUndo extends AbstractUndoUnit {
    private final FoldingManager manager;
    private final PortId portId;
    private final ILabelStyle style;
    private final String text;
    private final ILabelModelParameter layoutParameter;
    private final SizeD preferredSize;
    private int labelIndex;
    private final Object tag;

    RemovePortLabelUndo(final FoldingManager manager,
                        @Nonnull final PortId portId,
                        final ILabelStyle style,
                        final String text,
                        final ILabelModelParameter layoutParameter,
                        @Nonnull final SizeD preferredSize, final Object tag) {
      super(GraphResources.getString("RemoveLabel.UndoName"), GraphResources.getString("RemoveLabel.RedoName"));
      this.manager = manager;
      this.preferredSize = preferredSize;
      this.layoutParameter = layoutParameter;
      this.text = text;
      this.style = style;
      this.portId = portId;
      this.tag = tag;
    }

    @Override
    public void undo() {
      // The re-added label lands at the end of the port state's label list, not necessarily at the
      // position it was removed from.
      labelIndex = manager.addPortLabelInternal(portId,style,text,layoutParameter,preferredSize,tag);
    }

    @Override
    public void redo() {
      manager.removePortLabelInternal(portId,labelIndex);
    }
  }

  /**
   * Same remove-label undo scheme for a label on a folder node port.
   */
  private static final class RemoveFolderPortLabelUndo extends AbstractUndoUnit {
    private final FoldingManager manager;
    private final FolderPortState p;
    private final ILabelStyle style;
    private final String text;
    private final ILabelModelParameter layoutParameter;
    private final SizeD preferredSize;
    private int labelIndex;
    private final Object tag;

    RemoveFolderPortLabelUndo(final FoldingManager manager,
                              final FolderPortState p,
                              final ILabelStyle style,
                              final String text,
                              final ILabelModelParameter layoutParameter,
                              @Nonnull final SizeD preferredSize, final Object tag) {
      super(GraphResources.getString("RemoveLabel.UndoName"), GraphResources.getString("RemoveLabel.RedoName"));
      this.manager = manager;
      this.preferredSize = preferredSize;
      this.layoutParameter = layoutParameter;
      this.text = text;
      this.style = style;
      this.p = p;
      this.tag = tag;
    }

    @Override
    public void undo() {
      labelIndex = manager.addFolderPortLabelInternal(p, style, text, layoutParameter, preferredSize, tag);
    }

    @Override
    public void redo() {
      manager.removeFolderPortLabelInternal(p,labelIndex);
    }
  }

  /**
   * Same remove-label undo scheme for a label of a folding edge state, addressed through a rebuilt
   * EdgeLabelId.
   */
  private static final class RemoveEdgeStateLabelUndo extends AbstractUndoUnit {
    private final FoldingManager manager;
    private final FoldingEdgeStateId edgeStateId;
    private final ILabelStyle style;
    private final String text;
    private final ILabelModelParameter layoutParameter;
    private final SizeD preferredSize;
    private int labelIndex;
    private final Object tag;

    RemoveEdgeStateLabelUndo(final FoldingManager manager,
                             final FoldingEdgeStateId edgeStateId,
                             final ILabelStyle style,
                             final String text,
                             final ILabelModelParameter layoutParameter,
                             @Nonnull final SizeD preferredSize, final Object tag) {
      super(GraphResources.getString("RemoveLabel.UndoName"), GraphResources.getString("RemoveLabel.RedoName"));
      this.manager = manager;
      this.preferredSize = preferredSize;
      this.layoutParameter = layoutParameter;
      this.text = text;
      this.style = style;
      this.edgeStateId = edgeStateId;
      this.tag = tag;
    }

    @Override
    public void undo() {
      labelIndex = manager.addEdgeStateLabelInternal(edgeStateId, style, text, layoutParameter, preferredSize, tag);
    }

    @Override
    public void redo() {
      manager.removeEdgeStateLabelInternal(new EdgeLabelId(labelIndex, edgeStateId));
    }
  }

  /**
   * Add-label undo scheme for a folder node label, addressed by master node and index.
   */
  private static final class AddNodeLabelUndo extends AbstractUndoUnit {
    private final FoldingManager manager;
    private final INode node;
    private final ILabelStyle style;
    private final String text;
    private final ILabelModelParameter layoutParameter;
    private final SizeD preferredSize;
    private int labelIndex;
    private final Object tag;

    AddNodeLabelUndo(final FoldingManager manager,
                     final INode node,
                     final ILabelStyle style,
                     final String text,
                     final ILabelModelParameter layoutParameter,
                     @Nonnull final SizeD preferredSize,
                     final int labelIndex,
                     final Object tag) {
      super(GraphResources.getString("AddLabel.UndoName"), GraphResources.getString("AddLabel.RedoName"));
      this.manager = manager;
      this.preferredSize = preferredSize;
      this.layoutParameter = layoutParameter;
      this.text = text;
      this.style = style;
      this.node = node;
      this.labelIndex = labelIndex;
      this.tag = tag;
    }

    @Override
    public void undo() {
      manager.removeNodeLabelInternal(new FolderNodeRef(labelIndex, node));
    }

    @Override
    public void redo() {
      labelIndex = manager.addNodeLabelInternal(node, style, text, layoutParameter, preferredSize, tag);
    }
  }

  /**
   * Remove-label undo scheme for a folder node label: undo re-adds at the end and keeps the index,
   * redo removes that index.
   */
  private static final class RemoveNodeLabelUndo extends AbstractUndoUnit {
    private final FoldingManager manager;
    private final INode node;
    private final ILabelStyle style;
    private final String text;
    private final ILabelModelParameter layoutParameter;
    private final SizeD preferredSize;
    private int labelIndex;

    RemoveNodeLabelUndo(final FoldingManager manager,
                        final INode node,
                        final ILabelStyle style,
                        final String text,
                        final ILabelModelParameter layoutParameter,
                        @Nonnull final SizeD preferredSize) {
      super(GraphResources.getString("RemoveLabel.UndoName"), GraphResources.getString("RemoveLabel.RedoName"));
      this.manager = manager;
      this.preferredSize = preferredSize;
      this.layoutParameter = layoutParameter;
      this.text = text;
      this.style = style;
      this.node = node;
    }

    @Override
    public void undo() {
      labelIndex = manager.addNodeLabelInternal(node, style, text, layoutParameter, preferredSize, null);
    }

    @Override
    public void redo() {
      manager.removeNodeLabelInternal(new FolderNodeRef(labelIndex, node));
    }
  }


  /**
   Suspends the recording of undo units until it is disposed.
   */
  private static final class UndoSuspension implements IDisposable {
    private FoldingManager manager;

    public UndoSuspension(FoldingManager manager) {
      this.manager = manager;
      // Recording is one flag, not a counter: disposing any suspension turns recording back on
      // even if another suspension is still open.
      manager.undoRecording = false;
    }

    @Override
    public void dispose() {
      manager.undoRecording = true;
    }
  }


  /**
   * Checked together with each withUndo argument; false only while an UndoSuspension is open.
   */
  private boolean undoRecording = true;


  final IDisposable suspendUndo() {
    // Recording stays off until the returned object is disposed.
    return new UndoSuspension(this);
  }


  final void removeBend(@Nonnull final BendId bendId, IBend bend, boolean withUndo) {
    // Removes the state's bend and tells the views first, then records a unit holding the given
    // bend's location as a PointD, which undo uses to re-add it at the same index.
    removeBendInternal(bendId);


    if(withUndo && undoRecording) {
      IUndoSupport undoSupport = getUndoSupport();
      if(undoSupport != null) {
        undoSupport.addUnit(new RemoveBendUndo(this, bendId, PointExtensions.toPointD(bend.getLocation())));
      }
    }
  }


  final void removeNodeLabel(@Nonnull FolderNodeRef ref, ILabel label, boolean withUndo) {
    // The style, text, parameter and preferred size for the undo unit are read from the passed
    // label after the state's label was removed, so that object must still carry the removed
    // label's values.
    removeNodeLabelInternal(ref);


    if(withUndo && undoRecording) {
      IUndoSupport undoSupport = getUndoSupport();
      if(undoSupport != null) {
        SizeD preferredSize = label.getPreferredSize();
        undoSupport.addUnit(new RemoveNodeLabelUndo(this, ref.node, label.getStyle(), label.getText(), label.getLayoutParameter(), preferredSize));
      }
    }
  }


  final void removeEdgeStateLabel(@Nonnull EdgeLabelId id, ILabel label, boolean withUndo) {
    // Same as for node labels, and the tag is captured as well, for a label of a folding edge
    // state.
    removeEdgeStateLabelInternal(id);


    if(withUndo && undoRecording) {
      IUndoSupport undoSupport = getUndoSupport();
      if(undoSupport != null) {
        SizeD preferredSize = label.getPreferredSize();
        undoSupport.addUnit(new RemoveEdgeStateLabelUndo(this, id.edgeId, label.getStyle(), label.getText(), label.getLayoutParameter(), preferredSize, label.getTag()));
      }
    }
  }


  final void removeFolderPortLabel(FolderPortState portState, int idx, ILabel label, boolean withUndo) {
    // Removes the folder port label at idx; the undo unit captures the label's values from the
    // passed ILabel.
    removeFolderPortLabelInternal(portState,idx);


    if(withUndo && undoRecording) {
      IUndoSupport undoSupport = getUndoSupport();
      if(undoSupport != null) {
        SizeD preferredSize = label.getPreferredSize();
        undoSupport.addUnit(new RemoveFolderPortLabelUndo(this, portState, label.getStyle(), label.getText(), label.getLayoutParameter(), preferredSize, label.getTag()));
      }
    }
  }


  final void removePortLabel(@Nonnull PortId portId, int idx, ILabel label, boolean withUndo) {
    // Removes the edge-owned port label at idx; the undo unit captures the label's values from the
    // passed ILabel.
    removePortLabelInternal(portId, idx);


    if(withUndo && undoRecording) {
      IUndoSupport undoSupport = getUndoSupport();
      if(undoSupport != null) {
        SizeD preferredSize = label.getPreferredSize();
        undoSupport.addUnit(new RemovePortLabelUndo(this, portId, label.getStyle(), label.getText(), label.getLayoutParameter(), preferredSize, label.getTag()));
      }
    }
  }

  /**
   * Undo removes the bend and keeps the location it had at that moment, so a redo re-adds it where
   * it last was, even if it moved after being added.
   */
  private static final class AddBendUndo extends AbstractUndoUnit {
    private final FoldingManager manager;
    private final BendId bendId;
    private PointD location;


    public AddBendUndo(final FoldingManager manager, @Nonnull final BendId bendId, @Nonnull final PointD location) {
      super(GraphResources.getString("AddBend.UndoName"),GraphResources.getString("AddBend.RedoName"));
      this.manager = manager;
      this.bendId = bendId;
      this.location = location;
    }

    @Override
    public void undo() {
      FoldingBendState fbs = manager.removeBendInternal(bendId);
      if(fbs != null) {
        location = fbs.getLocation();
      }
    }

    @Override
    public void redo() {
      manager.addBendInternal(bendId, location);
    }
  }

  /**
   * Mirror of AddBendUndo: undo re-adds at the recorded index and location, redo removes again and
   * refreshes the location from the removed state.
   */
  private static final class RemoveBendUndo extends AbstractUndoUnit {
    private final FoldingManager manager;
    private final BendId bendId;
    private PointD location;

    public RemoveBendUndo(final FoldingManager manager, @Nonnull final BendId bendId, @Nonnull final PointD location) {
      super(GraphResources.getString("RemoveBend.UndoName"),GraphResources.getString("RemoveBend.RedoName"));
      this.manager = manager;
      this.bendId = bendId;
      this.location = location;
    }

    @Override
    public void undo() {
      manager.addBendInternal(bendId, location);
    }

    @Override
    public void redo() {
      FoldingBendState fbs = manager.removeBendInternal(bendId);
      if(fbs != null) {
        location = fbs.getLocation();
      }
    }
  }


  private FoldingBendState removeBendInternal(@Nonnull BendId id) {
    // Creates the edge state if missing; returns null and removes nothing when the index is past
    // the end of the bend list, yet the views are told in either case.
    FoldingEdgeState edgeState1 = getOrCreateEdgeState(id.edgeId, null, null);


    int[] state = GraphExtensions.getState();
    FoldingBendState result = null;


    //check existence (e.g. for redo and with multiple active views)
    if(edgeState1.getBends().size() > id.index) {
      result = edgeState1.getBends().getItem(id.index);


      edgeState1.removeBendInternal(id.index);
    }


    for(FoldingView view : iterateViews()) {
      view.onBendStateRemoved(id);
      if(state != null) {
        break;
      }
    }
    return result;
  }


  private int addNodeLabelInternal(INode masterNode, @Nonnull ILabelStyle style, String text, @Nonnull ILabelModelParameter layoutParameter, @Nonnull SizeD preferredSize, Object tag) {
    // Creates the folder state if needed, appends the label and returns size minus one as its
    // index; with two labels already present the new one gets index 2.
    FolderNodeState folderNode = getOrCreateFolderNodeState(masterNode);


    int[] state = GraphExtensions.getState();
    folderNode.addLabelInternal(text, layoutParameter, style, preferredSize, tag);


    for(FoldingView view : iterateViews()) {
      view.onNodeLabelStateAdded(masterNode, style, text, layoutParameter, preferredSize, tag);
      if(state != null) {
        break;
      }
    }


    return folderNode.getLabels().size() - 1;
  }


  private int addEdgeStateLabelInternal(FoldingEdgeStateId id, ILabelStyle style, String text, @Nonnull ILabelModelParameter layoutParameter, @Nonnull SizeD preferredSize, Object tag) {
    // Creates the edge state if needed, appends the label, tells the views and returns its index
    // as the last position.
    FoldingEdgeState edgeState1 = getOrCreateEdgeState(id, null, null);


    int[] state = GraphExtensions.getState();
    edgeState1.addLabelInternal(text, layoutParameter, style, preferredSize, tag);


    for(FoldingView view : iterateViews()) {
      view.onEdgeLabelStateAdded(id, style, text, layoutParameter, preferredSize, tag);
      if(state != null) {
        break;
      }
    }


    return edgeState1.getLabels().size() - 1;
  }


  private int addFolderPortLabelInternal(FolderPortState p, ILabelStyle style, String text, @Nonnull ILabelModelParameter layoutParameter, @Nonnull SizeD preferredSize, Object tag) {
    // Appends to the folder port state directly; the views are addressed by the master port the
    // state belongs to.
    p.addLabelInternal(text, layoutParameter, style, preferredSize, tag);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onPortLabelStateAdded(p.getPort(), style, text, layoutParameter, preferredSize, tag);
      if(state != null) {
        break;
      }
    }


    return p.getLabels().size() - 1;
  }


  private int addPortLabelInternal(@Nonnull PortId portId, ILabelStyle style, String text, @Nonnull ILabelModelParameter layoutParameter, @Nonnull SizeD preferredSize, Object tag) {
    int[] state = GraphExtensions.getState();
    // Returns 0 without adding anything or telling views when the chosen end holds no edge-owned
    // port.
    EdgeOwnerState ownerState = getPortOwnerState(portId);
    if(ownerState == null) {
      return 0;
    }
    ownerState.addLabelInternal(text, layoutParameter, style, preferredSize, tag);


    for(FoldingView view : iterateViews()) {
      view.onPortLabelStateAdded(portId, style, text, layoutParameter, preferredSize, tag);
      if(state != null) {
        break;
      }
    }
    return ownerState.getLabels().size() - 1;
  }


  private void removeNodeLabelInternal(@Nonnull FolderNodeRef ref) {
    int[] state = GraphExtensions.getState();


    // Creates the folder state if needed; views are told even when the index was out of range and
    // nothing was removed.
    FolderNodeState folderNode = getOrCreateFolderNodeState(ref.node);
    //check existence (e.g. for redo and with multiple active views)
    if(folderNode.getLabels().size() > ref.index) {
      folderNode.removeLabelInternal(ref.index);
    }


    for(FoldingView view : iterateViews()) {
      view.onNodeLabelStateRemoved(ref);
      if(state != null) {
        break;
      }
    }
  }


  private void removeEdgeStateLabelInternal(@Nonnull EdgeLabelId id) {
    int[] state = GraphExtensions.getState();


    // Creates the edge state if needed; views are told whether or not a label was removed.
    FoldingEdgeState edgeState1 = getOrCreateEdgeState(id.edgeId, null, null);
    //check existence (e.g. for redo and with multiple active views)
    if(edgeState1.getLabels().size() > id.index) {
      edgeState1.removeLabelInternal(id.index);
    }


    for(FoldingView view : iterateViews()) {
      view.onEdgeLabelStateRemoved(id);
      if(state != null) {
        break;
      }
    }
  }


  private void removeFolderPortLabelInternal(FolderPortState portState, int snapshot) {
    int[] state = GraphExtensions.getState();
    //check existence (e.g. for redo and with multiple active views)
    if(portState.getLabels().size() > snapshot) {
      portState.removeLabelInternal(snapshot);
    }


    for(FoldingView view : iterateViews()) {
      view.onPortLabelStateRemoved(portState,snapshot);
      if(state != null) {
        break;
      }
    }
  }


  private void removePortLabelInternal(@Nonnull PortId id, int snapshot) {
    int[] state = GraphExtensions.getState();


    // Works on whichever port state the chosen end holds, folder, master or edge-owned, while the
    // add path above requires an edge-owned one.
    FoldingEdgeState edgeState1 = getOrCreateEdgeState(id.getEdgeId(), null, null);
    if(edgeState1 != null) {
      FoldingPortState portState;
      if(id.isSource()) {
        //source port:
        portState = edgeState1.getSourcePort();
      } else {
        //target port:
        portState = edgeState1.getTargetPort();
      }
      //check existence (e.g. for redo and with multiple active views)
      if(portState.getLabels().size() > snapshot) {
        portState.removeLabelInternal(snapshot);
      }
    }


    for(FoldingView view : iterateViews()) {
      view.onPortLabelStateRemoved(id, snapshot);
      if(state != null) {
        break;
      }
    }
  }


  final void setNodeBounds(final INode masterNode, @Nonnull final RectD bounds, boolean withUndo) {
    // Reads the current folder layout and copies it into a fresh RectD below, so the undo unit
    // holds fixed values and the equality test in undoableSet compares two RectD values; equal
    // bounds change nothing at all.
    IRectangle oldBounds = getOrCreateFolderNodeState(masterNode).getLayout();


    // The same consumer applies the new bounds now and is handed to the undo unit for later
    // replays with the old or new bounds.
    undoableSet("Set Node Bounds", new Consumer<RectD>() {
      @Override
      public void accept(RectD value) {
        setNodeBoundsInternal(masterNode, value);
      }
    }, new RectD(oldBounds.getX(), oldBounds.getY(), oldBounds.getWidth(), oldBounds.getHeight()), bounds, withUndo);
  }


  private void setNodeBoundsInternal(INode masterNode, @Nonnull RectD bounds) {
    // Writes the folder state first, then lets each view move its folder node to the new bounds.
    getOrCreateFolderNodeState(masterNode).setLayoutInternal(bounds);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onNodeStateLayoutChanged(masterNode, bounds);
      if(state != null) {
        break;
      }
    }
  }


  final void setBendLocation(@Nonnull final BendId id, @Nonnull final PointD location, boolean withUndo) {
    // The old location comes from the bend state, which is created along with its edge state if
    // missing; an unchanged location is skipped by undoableSet.
    PointD oldLocation = getBendState(id).getLocation();


    undoableSet("Set Bend Location", new Consumer<PointD>() {
      @Override
      public void accept(PointD value) {
        setBendLocationInternal(id, value);
      }
    }, oldLocation, location, withUndo);
  }


  private void setBendLocationInternal(@Nonnull BendId id, @Nonnull PointD location) {
    // Writes the bend state's location, then tells each view under the same bend id.
    getBendState(id).setLocationInternal(location);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onBendStateLocationChanged(id, location);
      if(state != null) {
        break;
      }
    }
  }


  final void setNodeLabelText(@Nonnull final FolderNodeRef ref, String newText, boolean withUndo) {
    // Captures the old text, then applies the new one through undoableSet, which skips equal texts
    // and records the undo unit.
    String oldLabelText = getNodeLabelState(ref).getText();


    undoableSet("Set Label Text", new Consumer<String>() {
      @Override
      public void accept(String value) {
        setNodeLabelTextInternal(ref, value);
      }
    }, oldLabelText, newText, withUndo);
  }


  private void setNodeLabelTextInternal(@Nonnull FolderNodeRef ref, String newText) {
    // Writes the label text into the folder state, then tells each view which label of which node
    // changed.
    getNodeLabelState(ref).setTextInternal(newText);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onNodeLabelStateTextChanged(ref, newText);
      if(state != null) {
        break;
      }
    }
  }


  final void setEdgeStateLabelText(@Nonnull final EdgeLabelId labelId, final String newText, boolean withUndo) {
    // Same pattern for a label of a folding edge state, addressed by EdgeLabelId.
    String oldLabelText = getEdgeLabelState(labelId).getText();


    undoableSet("Set Label Text", new Consumer<String>() {
      @Override
      public void accept(String value) {
        setEdgeStateLabelTextInternal(labelId, value);
      }
    }, oldLabelText, newText, withUndo);
  }


  private void setEdgeStateLabelTextInternal(@Nonnull EdgeLabelId labelId, String text) {
    // Writes the edge state label's text, then tells each view.
    getEdgeLabelState(labelId).setTextInternal(text);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onEdgeLabelStateTextChanged(labelId, text);
      if(state != null) {
        break;
      }
    }
  }


  final void setPortLabelText(final IPort p, final int idx, final String newText, boolean withUndo) {
    // Overload for labels of a folder node port, addressed by the master port and the label index.
    String oldLabelText = getFolderPortState(p).getLabels().getItem(idx).getText();


    undoableSet("Set Label Text", new Consumer<String>() {
      @Override
      public void accept(String newText) {
        // The consumer's parameter shadows the outer newText; undo and redo pass the old or new
        // text through it.
        setPortLabelTextInternal(p, idx, newText);
      }
    }, oldLabelText, newText, withUndo);
  }


  private void setPortLabelTextInternal(IPort p, int idx, String text) {
    // Looks the label up through the folder port state of the port's owner, creating that folder
    // state if needed.
    FoldingLabelState fls = getFolderPortState(p).getLabels().getItem(idx);


    int[] state = GraphExtensions.getState();
    fls.setTextInternal(text);


    for(FoldingView view : iterateViews()) {
      view.onPortLabelStateTextChanged(p, idx, text);
      if(state != null) {
        break;
      }
    }
  }


  final void setPortLabelText(@Nonnull final PortId id, final int idx, final String newText, boolean withUndo) {
    // Overload for labels of an edge-owned port; the lookup result is used without a null check,
    // so the end must hold an edge-owned port.
    String oldLabelText = getPortOwnerState(id).getLabels().getItem(idx).getText();


    undoableSet("Set Label Text", new Consumer<String>() {
      @Override
      public void accept(String newText) {
        setPortLabelTextInternal(id, idx, newText);
      }
    }, oldLabelText, newText, withUndo);
  }


  private void setPortLabelTextInternal(@Nonnull PortId id, int idx, String text) {
    // Looks the label up again on each call, so undo and redo follow the current edge state for
    // the id.
    FoldingLabelState fls = getPortOwnerState(id).getLabels().getItem(idx);


    int[] state = GraphExtensions.getState();
    fls.setTextInternal(text);


    for(FoldingView view : iterateViews()) {
      view.onPortLabelStateTextChanged(id, idx, text);
      if(state != null) {
        break;
      }
    }
  }


  final void setNodeLabelParameter(@Nonnull final FolderNodeRef ref, @Nonnull ILabelModelParameter newParameter, boolean withUndo) {
    // Captures the old layout parameter; undoableSet compares parameters with Objects.equals, so
    // an equal parameter records nothing.
    ILabelModelParameter oldParameter = getNodeLabelState(ref).getLayoutParameter();


    undoableSet("Set Label Parameter", new Consumer<ILabelModelParameter>() {
      @Override
      public void accept(ILabelModelParameter newParameter) {
        setNodeLabelParameterInternal(ref, newParameter);
      }
    }, oldParameter, newParameter, withUndo);
  }


  private void setNodeLabelParameterInternal(@Nonnull FolderNodeRef ref, @Nonnull ILabelModelParameter parameter) {
    // Writes the parameter into the folder state's label, then tells each view.
    getNodeLabelState(ref).setLayoutParameterInternal(parameter);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onNodeLabelStateParameterChanged(ref, parameter);
      if(state != null) {
        break;
      }
    }
  }


  final void setEdgeStateLabelParameter(@Nonnull final EdgeLabelId labelId, @Nonnull final ILabelModelParameter newParameter, boolean withUndo) {
    // Same pattern for the parameter of a folding edge state label.
    ILabelModelParameter oldParameter = getEdgeLabelState(labelId).getLayoutParameter();


    undoableSet("Set Label Parameter", new Consumer<ILabelModelParameter>() {
      @Override
      public void accept(ILabelModelParameter newParameter) {
        setEdgeStateLabelParameterInternal(labelId, newParameter);
      }
    }, oldParameter, newParameter, withUndo);
  }


  private void setEdgeStateLabelParameterInternal(@Nonnull EdgeLabelId id, @Nonnull ILabelModelParameter parameter) {
    // Writes the edge state label's parameter, then tells each view.
    getEdgeLabelState(id).setLayoutParameterInternal(parameter);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onEdgeLabelStateParameterChanged(id, parameter);
      if(state != null) {
        break;
      }
    }
  }


  final void setPortLabelParameter(final IPort p, final int idx, @Nonnull final ILabelModelParameter newParameter, boolean withUndo) {
    // Parameter setter for a folder node port label, addressed by master port and index.
    ILabelModelParameter oldParameter = getFolderPortState(p).getLabels().getItem(idx).getLayoutParameter();


    undoableSet("Set Label Parameter", new Consumer<ILabelModelParameter>() {
      @Override
      public void accept(ILabelModelParameter newParameter) {
        setPortLabelParameterInternal(p, idx, newParameter);
      }
    }, oldParameter, newParameter, withUndo);
  }


  private void setPortLabelParameterInternal(IPort p, int idx, ILabelModelParameter parameter) {
    // Looks the label up through the folder port state, writes the parameter and tells each view.
    FoldingLabelState fls = getFolderPortState(p).getLabels().getItem(idx);


    int[] state = GraphExtensions.getState();
    fls.setLayoutParameterInternal(parameter);


    for(FoldingView view : iterateViews()) {
      view.onPortLabelStateParameterChanged(p, idx, parameter);
      if(state != null) {
        break;
      }
    }
  }


  final void setPortLabelParameter(@Nonnull final PortId id, final int idx, @Nonnull final ILabelModelParameter newParameter, boolean withUndo) {
    // Parameter setter for an edge-owned port label; requires the end to hold an edge-owned port.
    ILabelModelParameter oldParameter = getPortOwnerState(id).getLabels().getItem(idx).getLayoutParameter();


    undoableSet("Set Label Parameter", new Consumer<ILabelModelParameter>() {
      @Override
      public void accept(ILabelModelParameter newParameter) {
        setPortLabelParameterInternal(id, idx, newParameter);
      }
    }, oldParameter, newParameter, withUndo);
  }


  private void setPortLabelParameterInternal(@Nonnull PortId id, int idx, ILabelModelParameter parameter) {
    // Looks the label up through the edge-owned port state, writes the parameter and tells each
    // view.
    FoldingLabelState fls = getPortOwnerState(id).getLabels().getItem(idx);


    int[] state = GraphExtensions.getState();
    fls.setLayoutParameterInternal(parameter);


    for(FoldingView view : iterateViews()) {
      view.onPortLabelStateParameterChanged(id, idx, parameter);
      if(state != null) {
        break;
      }
    }
  }


  final void setEdgeStateLabelTag(@Nonnull final EdgeLabelId labelId, final Object newTag, boolean withUndo) {
    // Tags are compared with Objects.equals in undoableSet, so setting an equal tag changes
    // nothing and records nothing.
    final Object oldLabelTag = getEdgeLabelState(labelId).getTag();


    undoableSet("Set Label Tag", new Consumer<Object>() {
      @Override
      public void accept(Object value) {
        setEdgeStateLabelTagInternal(labelId, value);
      }
    }, oldLabelTag, newTag, withUndo);
  }


  private void setEdgeStateLabelTagInternal(@Nonnull EdgeLabelId labelId, Object newTag) {
    // Writes the edge state label's tag, then tells each view.
    getEdgeLabelState(labelId).setTagInternal(newTag);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onEdgeLabelStateTagChanged(labelId, newTag);
      if(state != null) {
        break;
      }
    }
  }


  final void setBendTag(@Nonnull final BendId bendId, final Object newTag, boolean withUndo) {
    // Captures the bend state's old tag; the bend state is created along with its edge state if
    // missing.
    final Object oldTag = getBendState(bendId).getTag();


    undoableSet("Set Bend Tag", new Consumer<Object>() {
      @Override
      public void accept(Object value) {
        setBendTagInternal(bendId, value);
      }
    }, oldTag, newTag, withUndo);
  }


  private void setBendTagInternal(@Nonnull BendId bendId, Object newTag) {
    // Writes the bend state's tag, then tells each view.
    getBendState(bendId).setTagInternal(newTag);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onBendStateTagChanged(bendId, newTag);
      if(state != null) {
        break;
      }
    }
  }


  final void setNodeLabelTag(@Nonnull final FolderNodeRef ref, final Object newTag, boolean withUndo) {
    // Tag setter for a folder node label, addressed by FolderNodeRef.
    final Object oldLabelTag = getNodeLabelState(ref).getTag();


    undoableSet("Set Label Tag", new Consumer<Object>() {
      @Override
      public void accept(Object value) {
        setNodeLabelTagInternal(ref, value);
      }
    }, oldLabelTag, newTag, withUndo);
  }


  private void setNodeLabelTagInternal(@Nonnull FolderNodeRef ref, Object newTag) {
    // Writes the folder node label's tag, then tells each view.
    getNodeLabelState(ref).setTagInternal(newTag);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onNodeLabelStateTagChanged(ref, newTag);
      if(state != null) {
        break;
      }
    }
  }


  final void setPortLabelTag(final IPort port, final int idx, final Object newTag, boolean withUndo) {
    // Tag setter for a folder node port label, addressed by master port and index.
    final Object oldLabelTag = getFolderPortState(port).getLabels().getItem(idx).getTag();


    undoableSet("Set Label Tag", new Consumer<Object>() {
      @Override
      public void accept(Object value) {
        setPortLabelTagInternal(port, idx, value);
      }
    }, oldLabelTag, newTag, withUndo);
  }


  private void setPortLabelTagInternal(IPort port, int idx, Object newLabelTag) {
    // Looks the label up through the folder port state, writes the tag and tells each view.
    FoldingLabelState fls = getFolderPortState(port).getLabels().getItem(idx);


    int[] state = GraphExtensions.getState();
    fls.setTagInternal(newLabelTag);


    for(FoldingView view : iterateViews()) {
      view.onPortLabelStateTagChanged(port, idx, newLabelTag);
      if(state != null) {
        break;
      }
    }
  }


  final void setPortLabelTag(@Nonnull final PortId id, final int idx, final Object newTag, boolean withUndo) {
    // Tag setter for an edge-owned port label; requires the end to hold an edge-owned port.
    final Object oldLabelTag = getPortOwnerState(id).getLabels().getItem(idx).getTag();


    undoableSet("Set Label Tag", new Consumer<Object>() {
      @Override
      public void accept(Object value) {
        setPortLabelTagInternal(id, idx, value);
      }
    }, oldLabelTag, newTag, withUndo);
  }


  private void setPortLabelTagInternal(@Nonnull PortId id, int idx, Object newLabelTag) {
    // Looks the label up through the edge-owned port state, writes the tag and tells each view.
    FoldingLabelState fls = getPortOwnerState(id).getLabels().getItem(idx);


    int[] state = GraphExtensions.getState();
    fls.setTagInternal(newLabelTag);


    for(FoldingView view : iterateViews()) {
      view.onPortLabelStateTagChanged(id, idx, newLabelTag);
      if(state != null) {
        break;
      }
    }
  }


  final void setNodeLabelStyle(@Nonnull final FolderNodeRef ref, @Nonnull final ILabelStyle newStyle, boolean withUndo) {
    // Style setter for a folder node label; an equal style changes nothing.
    ILabelStyle oldStyle = getNodeLabelState(ref).getStyle();


    undoableSet("Set Label Style", new Consumer<ILabelStyle>() {
      @Override
      public void accept(ILabelStyle value) {
        setNodeLabelStyleInternal(ref, value);
      }
    }, oldStyle, newStyle, withUndo);
  }


  private void setNodeLabelStyleInternal(@Nonnull FolderNodeRef ref, @Nonnull ILabelStyle style) {
    // Writes the folder node label's style, then tells each view.
    getNodeLabelState(ref).setStyleInternal(style);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onNodeLabelStateStyleChanged(ref, style);
      if(state != null) {
        break;
      }
    }
  }


  final void setEdgeStateLabelStyle(@Nonnull final EdgeLabelId labelId, @Nonnull final ILabelStyle newStyle, boolean withUndo) {
    // Style setter for a folding edge state label.
    ILabelStyle oldStyle = getEdgeLabelState(labelId).getStyle();


    undoableSet("Set Label Style", new Consumer<ILabelStyle>() {
      @Override
      public void accept(ILabelStyle value) {
        setEdgeStateLabelStyleInternal(labelId, value);
      }
    }, oldStyle, newStyle, withUndo);
  }


  private void setEdgeStateLabelStyleInternal(@Nonnull EdgeLabelId labelId, @Nonnull ILabelStyle style) {
    // Writes the edge state label's style, then tells each view.
    getEdgeLabelState(labelId).setStyleInternal(style);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onEdgeLabelStateStyleChanged(labelId, style);
      if(state != null) {
        break;
      }
    }
  }


  final void setPortLabelStyle(final IPort p, final int idx, @Nonnull final ILabelStyle newStyle, boolean withUndo) {
    // Style setter for a folder node port label, addressed by master port and index.
    ILabelStyle oldStyle = getFolderPortState(p).getLabels().getItem(idx).getStyle();


    undoableSet("Set Label Style", new Consumer<ILabelStyle>() {
      @Override
      public void accept(ILabelStyle style) {
        setPortLabelStyleInternal(p, idx, style);
      }
    }, oldStyle, newStyle, withUndo);
  }


  private void setPortLabelStyleInternal(IPort p, int idx, @Nonnull ILabelStyle style) {
    // Looks the label up through the folder port state, writes the style and tells each view.
    FoldingLabelState fls = getFolderPortState(p).getLabels().getItem(idx);


    fls.setStyleInternal(style);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onPortLabelStateStyleChanged(p, idx, style);
      if(state != null) {
        break;
      }
    }
  }


  final void setPortLabelStyle(@Nonnull final PortId id, final int idx, @Nonnull final ILabelStyle newStyle, boolean withUndo) {
    // Style setter for an edge-owned port label; requires the end to hold an edge-owned port.
    ILabelStyle oldStyle = getPortOwnerState(id).getLabels().getItem(idx).getStyle();


    undoableSet("Set Label Style", new Consumer<ILabelStyle>() {
      @Override
      public void accept(ILabelStyle value) {
        setPortLabelStyleInternal(id, idx, value);
      }
    }, oldStyle, newStyle, withUndo);
  }


  private void setPortLabelStyleInternal(@Nonnull PortId id, int idx, @Nonnull ILabelStyle style) {
    // Looks the label up through the edge-owned port state, writes the style and tells each view.
    FoldingLabelState fls = getPortOwnerState(id).getLabels().getItem(idx);
    fls.setStyleInternal(style);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onPortLabelStateStyleChanged(id, idx, style);
      if(state != null) {
        break;
      }
    }
  }


  final void setNodeLabelPreferredSize(@Nonnull final FolderNodeRef ref, @Nonnull final SizeD preferredSize, boolean withUndo) {
    // Copies the old size into a new SizeD below, so the undo unit keeps fixed values and the
    // equality test compares two SizeD values.
    SizeD oldPreferredSize = getNodeLabelState(ref).getPreferredSize();


    undoableSet("Set Preferred Size", new Consumer<SizeD>() {
      @Override
      public void accept(SizeD value) {
        setNodeLabelPreferredSizeInternal(ref, value);
      }
    }, new SizeD(oldPreferredSize.width, oldPreferredSize.height), preferredSize, withUndo);
  }


  private void setNodeLabelPreferredSizeInternal(@Nonnull FolderNodeRef ref, @Nonnull SizeD size) {
    // Writes the folder node label's preferred size, then tells each view.
    getNodeLabelState(ref).setPreferredSizeInternal(size);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onNodeLabelStatePreferredSizeChanged(ref, size);
      if(state != null) {
        break;
      }
    }
  }


  final void setEdgeStateLabelPreferredSize(@Nonnull final EdgeLabelId labelId, @Nonnull final SizeD preferredSize, boolean withUndo) {
    // Same copy of the old size for a folding edge state label.
    SizeD oldPreferredSize = getEdgeLabelState(labelId).getPreferredSize();


    undoableSet("Set Preferred Size", new Consumer<SizeD>() {
      @Override
      public void accept(SizeD value) {
        setEdgeStateLabelPreferredSizeInternal(labelId, value);
      }
    }, new SizeD(oldPreferredSize.width, oldPreferredSize.height), preferredSize, withUndo);
  }


  private void setEdgeStateLabelPreferredSizeInternal(@Nonnull EdgeLabelId labelId, @Nonnull SizeD preferredSize) {
    // Writes the edge state label's preferred size, then tells each view.
    getEdgeLabelState(labelId).setPreferredSizeInternal(preferredSize);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onEdgeLabelStatePreferredSizeChanged(labelId, preferredSize);
      if(state != null) {
        break;
      }
    }
  }


  final void setPortLabelPreferredSize(final IPort p, final int idx, @Nonnull final SizeD preferredSize, boolean withUndo) {
    // Preferred size setter for a folder node port label, with the same copy of the old size.
    SizeD oldPreferredSize = getFolderPortState(p).getLabels().getItem(idx).getPreferredSize();


    undoableSet("Set Preferred Size", new Consumer<SizeD>() {
      @Override
      public void accept(SizeD value) {
        setPortLabelPreferredSizeInternal(p, idx, value);
      }
    }, new SizeD(oldPreferredSize.width, oldPreferredSize.height), preferredSize, withUndo);
  }


  private void setPortLabelPreferredSizeInternal(IPort p, int idx, @Nonnull SizeD preferredSize) {
    // Looks the label up through the folder port state, writes the size and tells each view.
    FoldingLabelState fls = getFolderPortState(p).getLabels().getItem(idx);


    int[] state = GraphExtensions.getState();
    fls.setPreferredSizeInternal(preferredSize);


    for(FoldingView view : iterateViews()) {
      view.onPortLabelStatePreferredSizeChanged(p, idx, preferredSize);
      if(state != null) {
        break;
      }
    }
  }


  final void setPortLabelPreferredSize(@Nonnull final PortId id, final int idx, @Nonnull final SizeD preferredSize, boolean withUndo) {
    // Preferred size setter for an edge-owned port label; requires the end to hold an edge-owned
    // port.
    SizeD oldPreferredSize = getPortOwnerState(id).getLabels().getItem(idx).getPreferredSize();


    undoableSet("Set Preferred Size", new Consumer<SizeD>() {
      @Override
      public void accept(SizeD value) {
        setPortLabelPreferredSizeInternal(id, idx, value);
      }
    }, new SizeD(oldPreferredSize.width, oldPreferredSize.height), preferredSize, withUndo);
  }


  private void setPortLabelPreferredSizeInternal(@Nonnull PortId id, int idx, @Nonnull SizeD preferredSize) {
    // Looks the label up through the edge-owned port state, writes the size and tells each view.
    FoldingLabelState fls = getPortOwnerState(id).getLabels().getItem(idx);


    int[] state = GraphExtensions.getState();
    fls.setPreferredSizeInternal(preferredSize);


    for(FoldingView view : iterateViews()) {
      view.onPortLabelStatePreferredSizeChanged(id, idx, preferredSize);
      if(state != null) {
        break;
      }
    }
  }


  final void setPortStyle(@Nonnull final PortId id, final IPortStyle newStyle, boolean withUndo) {
    // When the end has no edge-owned port the style is applied without undo: nothing is stored,
    // but the views are still told.
    EdgeOwnerState fps = getPortOwnerState(id);
    if(fps == null) {
      setPortStyleInternal(id, newStyle);
      return;
    }
    IPortStyle oldStyle = fps.getStyle();


    undoableSet("Set Port Style", new Consumer<IPortStyle>() {
      @Override
      public void accept(IPortStyle value) {
        setPortStyleInternal(id, value);
      }
    }, oldStyle, newStyle, withUndo);
  }


  private void setPortStyleInternal(@Nonnull PortId id, IPortStyle style) {
    EdgeOwnerState portState;
    int[] state = GraphExtensions.getState();


    portState = getPortOwnerState(id);
    // The null check lets calls for ends without an edge-owned port through; only the view
    // notification happens then.
    if(portState != null) {
      portState.setStyleInternal(style);
    }


    for(FoldingView view : iterateViews()) {
      view.onPortStateStyleChanged(id, style);
      if(state != null) {
        break;
      }
    }
  }


  final void setPortStyle(final IPort port, IPortStyle newStyle, boolean withUndo) {
    // Port style setter for a port of a folder node, addressed by the master port.
    IPortStyle oldStyle = getFolderPortState(port).getStyle();


    undoableSet("Set Port Style", new Consumer<IPortStyle>() {
      @Override
      public void accept(IPortStyle value) {
        setPortStyleInternal(port, value);
      }
    }, oldStyle, newStyle, withUndo);
  }


  private void setPortStyleInternal(IPort port, IPortStyle newStyle) {
    // Writes the folder port state's style, then tells each view under the master port.
    FolderPortState state = getFolderPortState(port);
    state.setStyleInternal(newStyle);


    int[] masterState = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onPortStateStyleChanged(port, newStyle);
      if(masterState != null) {
        break;
      }
    }
  }


  final void setNodeStyle(final INode masterNode, @Nonnull INodeStyle style, boolean withUndo) {
    // The style lives in the folder state, not on the master node, so this changes only the folder
    // state and what views are told.
    INodeStyle oldStyle = getOrCreateFolderNodeState(masterNode).getStyle();


    undoableSet("Set Node Style", new Consumer<INodeStyle>() {
      @Override
      public void accept(INodeStyle value) {
        setNodeStyleInternal(masterNode, value);
      }
    }, oldStyle, style, withUndo);
  }


  private void setNodeStyleInternal(INode masterNode, INodeStyle style) {
    // Creates the folder state if needed, writes its style and tells each view.
    FolderNodeState folder = getOrCreateFolderNodeState(masterNode);
    folder.setStyleInternal(style);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onNodeStateStyleChanged(masterNode, style);
      if(state != null) {
        break;
      }
    }
  }


  final void setEdgeStateStyle(final FoldingEdgeStateId id, final IEdgeStyle newStyle, boolean withUndo) {
    // Creates the edge state if it does not exist, so reading the old style already materializes a
    // state copied from the master edge.
    IEdgeStyle oldStyle = getOrCreateEdgeState(id, null, null).getStyle();


    undoableSet("Set Edge Style", new Consumer<IEdgeStyle>() {
      @Override
      public void accept(IEdgeStyle value) {
        setEdgeStateStyleInternal(id, value);
      }
    }, oldStyle, newStyle, withUndo);
  }


  private void setEdgeStateStyleInternal(FoldingEdgeStateId id, IEdgeStyle style) {
    // Writes the edge state's style, then tells each view under the id.
    FoldingEdgeState edgeState1 = getOrCreateEdgeState(id, null, null);
    edgeState1.setStyleInternal(style);


    int[] state = GraphExtensions.getState();


    for(FoldingView view : iterateViews()) {
      view.onEdgeStateStyleChanged(id, style);
      if(state != null) {
        break;
      }
    }
  }


  final void setEdgeStateTag(final FoldingEdgeStateId id, final Object newTag, boolean withUndo) {
    // Tag setter for a folding edge state; the state is created if missing.
    final Object oldTag = getOrCreateEdgeState(id, null, null).getTag();


    undoableSet("Set Tag", new Consumer<Object>() {
      @Override
      public void accept(Object value) {
        setEdgeStateTagInternal(id, value);
      }
    }, oldTag, newTag, withUndo);
  }


  private void setEdgeStateTagInternal(FoldingEdgeStateId id, Object tag) {
    // Writes the edge state's tag, then tells each view under the id.
    FoldingEdgeState edgeState1 = getOrCreateEdgeState(id, null, null);
    edgeState1.setTagInternal(tag);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onEdgeStateTagChanged(id, tag);
      if(state != null) {
        break;
      }
    }
  }


  final void setPortLocationParameter(@Nonnull final PortId id, @Nonnull final IPortLocationModelParameter newParam, boolean withUndo) {
    EdgeOwnerState fps = getPortOwnerState(id);


    // Without an edge-owned port the parameter is applied without undo, which only informs the
    // views.
    if(fps == null) {
      setFoldingPortLocationParameterInternal(id, newParam);
      return;
    }
    final IPortLocationModelParameter oldParam = fps.getLocationParameter();


    undoableSet("Set Port Location", new Consumer<IPortLocationModelParameter>() {
      @Override
      public void accept(IPortLocationModelParameter value) {
        setFoldingPortLocationParameterInternal(id, value);
      }
    }, oldParam, newParam, withUndo);
  }


  private void setFoldingPortLocationParameterInternal(@Nonnull PortId id, IPortLocationModelParameter parameter) {
    // Writes the parameter only when the end holds an edge-owned port; the views are told either
    // way.
    EdgeOwnerState portState;
    int[] state = GraphExtensions.getState();


    portState = getPortOwnerState(id);
    if(portState != null) {
      portState.setLocationParameterInternal(parameter);
    }


    for(FoldingView view : iterateViews()) {
      view.onPortStateLocationParameterChanged(id, parameter);
      if(state != null) {
        break;
      }
    }
  }


  final void setPortTag(@Nonnull final PortId id, final Object newTag, boolean withUndo) {
    EdgeOwnerState fps = getPortOwnerState(id);


    // Without an edge-owned port the tag is applied without undo, which only informs the views.
    if(fps == null) {
      setFoldingPortTagInternal(id, newTag);
      return;
    }
    Object oldTag = fps.getTag();


    undoableSet("Set Port Tag", new Consumer<Object>() {
      @Override
      public void accept(Object value) {
        setFoldingPortTagInternal(id, value);
      }
    }, oldTag, newTag, withUndo);
  }


  private void setFoldingPortTagInternal(@Nonnull PortId id, Object newTag) {
    // Writes the tag only when the end holds an edge-owned port; the views are told either way.
    EdgeOwnerState portState;
    int[] state = GraphExtensions.getState();


    portState = getPortOwnerState(id);
    if(portState != null) {
      portState.setTagInternal(newTag);
    }


    for(FoldingView view : iterateViews()) {
      view.onPortStateTagChanged(id, newTag);
      if(state != null) {
        break;
      }
    }
  }


  final void setPortLocationParameter(final IPort port, final IPortLocationModelParameter newLocation, boolean withUndo) {
    // Location parameter setter for a port of a folder node, addressed by the master port.
    final IPortLocationModelParameter oldLocation = getFolderPortState(port).getLocationParameter();


    undoableSet("Set Port Location", new Consumer<IPortLocationModelParameter>() {
      @Override
      public void accept(IPortLocationModelParameter value) {
        setPortLocationParameterInternal(port, value);
      }
    }, oldLocation, newLocation, withUndo);
  }


  private void setPortLocationParameterInternal(IPort port, IPortLocationModelParameter newLocation) {
    // Writes the folder port state's location parameter, then tells each view under the master
    // port.
    getFolderPortState(port).setLocationParameterInternal(newLocation);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onPortStateLocationParameterChanged(port, newLocation);
      if(state != null) {
        break;
      }
    }
  }


  final void setPortTag(final IPort port, final Object newTag, boolean withUndo) {
    // Tag setter for a port of a folder node, addressed by the master port.
    Object oldTag = getFolderPortState(port).getTag();


    undoableSet("Set Tag", new Consumer<Object>() {
      @Override
      public void accept(Object value) {
        setPortTagInternal(port, value);
      }
    }, oldTag, newTag, withUndo);
  }


  private void setPortTagInternal(IPort port, Object tag) {
    // Writes the folder port state's tag, then tells each view under the master port.
    getFolderPortState(port).setTagInternal(tag);


    int[] state = GraphExtensions.getState();
    for(FoldingView view : iterateViews()) {
      view.onPortStateTagChanged(port, tag);
      if(state != null) {
        break;
      }
    }
  }


  /**
   Maps the given id to the state of the source id, creating that state if necessary.
   */
  final void shareEdgeState(FoldingEdgeStateId id, FoldingEdgeStateId sourceId) {
    // The source state is created if needed and then stored under the other id's key as the same
    // instance, so edits made through either id show up through both.
    FoldingEdgeState edgeState1 = getOrCreateEdgeState(sourceId, null, null);


    EdgeStateKey key = new EdgeStateKey(id, this);
    IEdge masterEdge = id.getMasterEdge();
    // The target map belongs to the first id's master edge and is created if it does not exist
    // yet.
    Mapper<EdgeStateKey, FoldingEdgeState> keyMap = edgeStates.getValue(masterEdge);
    if(keyMap == null) {
      keyMap = new Mapper<EdgeStateKey, FoldingEdgeState>(FoldingEdgeState.class);
      edgeStates.setValue(masterEdge,keyMap);
    }
    keyMap.setValue(key, edgeState1);
  }


  /**
   Replaces the state for the given id with a copy that refers to the master edge.
   */
  final void resetEdgeState(FoldingEdgeStateId id) {
    // Swaps in a clone whenever a state exists, which detaches this key from any instance it
    // shared with other keys; the clone's main edge is set back to the master edge. Without a
    // stored state nothing remains under the key.
    IEdge masterEdge = id.getMasterEdge();
    Mapper<EdgeStateKey, FoldingEdgeState> keyMap = edgeStates.getValue(masterEdge);
    if(keyMap != null) {
      EdgeStateKey key = new EdgeStateKey(id, this);
      FoldingEdgeState state = keyMap.getValue(key);
      keyMap.removeValue(key);
      if(state != null) {
        FoldingEdgeState cloned = state.clone();
        cloned.setMainEdge(id.getMasterEdge());
        keyMap.setValue(key, cloned);
      }
    }
  }


  /**
   Replaces the state for the given id with a copy that refers to the master edge, unless it already does.
   */
  final void rebaseEdgeState(FoldingEdgeStateId id) {
    // Clones only when the main edge differs from the master edge, so a state already based on the
    // master edge keeps its identity and any sharing with other keys.
    IEdge masterEdge = id.getMasterEdge();
    IMapper<EdgeStateKey,FoldingEdgeState> keyMap = edgeStates.getValue(masterEdge);
    if(keyMap != null) {
      EdgeStateKey key = new EdgeStateKey(id, this);
      FoldingEdgeState state = keyMap.getValue(key);
      if(state != null && state.getMainEdge() != id.getMasterEdge()) {
        FoldingEdgeState cloned = state.clone();
        cloned.setMainEdge(id.getMasterEdge());
        keyMap.setValue(key, cloned);
        }
      }
  }


  /**
   Returns the location of the point relative to the rectangle; a side of length 0 yields 0.5.
   */
  @Nonnull
  static final PointD normalizeLocation(IRectangle r, @Nonnull PointD p) {
    int[] masterState = GraphExtensions.getState();
    // Example: a rectangle at (10, 20) sized 100 by 50 and the point (35, 45) give ((35 - 10) /
    // 100, (45 - 20) / 50) = (0.25, 0.5); a zero width or height yields 0.5 on that axis instead
    // of dividing by zero.
    PointD result = new PointD();
    if(r.getWidth() == 0) {
      result = new PointD(0.5, result.y);
    }
    if(r.getWidth() != 0 || masterState != null) {
      result = new PointD((p.x - r.getX()) / r.getWidth(), result.y);
    }
    if(r.getHeight() == 0) {
      result = new PointD(result.x, 0.5);
      if(masterState == null) {
        return result;
      }
    }
    result = new PointD(result.x, (p.y - r.getY()) / r.getHeight());
    return result;
  }


  final void removeEdgeState(FoldingEdgeStateId id) {
    // Removes only this key; other keys sharing the same instance keep it.
    Mapper<EdgeStateKey, FoldingEdgeState> stateMap = edgeStates.getValue(id.getMasterEdge());
    if(stateMap != null) {
      stateMap.removeValue(new EdgeStateKey(id, this));
    }
  }


  final void removeView(FoldingView view) {
    int[] state = GraphExtensions.getState();
    // Also prunes references whose views were collected; the i-- keeps the index on the element
    // that slid into the removed slot.
    for(int i = 0;i < viewReferences.size();i++) {
      WeakReference viewReference = viewReferences.get(i);
      if(viewReference.get() == null || viewReference.get() == view) {
        viewReferences.remove(i);
        i--;
      }
      if(state != null) {
        break;
      }
    }
  }


  /**
   Reverses the bends of the given edge's master edge and of all its valid folding edge states.
   */
  static final void updateViewEdgeBends(IFoldingView view, IEdge someEdge) {
    // Collects the valid states first, then reverses the master edge's bends, then rebuilds each
    // state's bends in reverse order so master and folding bends stay aligned with the reversed
    // edge.
    FoldingManager manager = view.getManager();
    IEdge masterEdge = view.getMasterItem(someEdge);
    Iterable<Map.Entry<FoldingEdgeStateId, FoldingEdgeState>> list = manager.getAllValidViewStates(masterEdge);
    GraphExtensions.reverseBends(manager.getMasterGraph(), masterEdge);


    int[] state = GraphExtensions.getState();
    for(Map.Entry<FoldingEdgeStateId, FoldingEdgeState> pair : list) {
      FoldingEdgeStateId key = pair.getKey();
      FoldingEdgeState value = pair.getValue();
      // Looks the state up with source and target swapped; the key normalization must map this
      // reversed id to the same instance taken from the list.
      FoldingEdgeState newState = manager.getFoldingEdgeState(new FoldingEdgeStateId(masterEdge, key.getCurrentMasterTarget(), key.isTargetCollapsed(), key.getCurrentMasterSource(), key.isSourceCollapsed()));
      //should be the same instance
      if(newState != value) {
        throw new UnsupportedOperationException();
      }
      // Copies the bends before clearing, then re-adds them back to front: bends b0, b1 and b2
      // come back as b2 at index 0, b1 at 1 and b0 at 2, each keeping its tag.
      List bends = IterableExtensions.toList(value.getBends());
      value.clearBends();


      int index = 0;
      for(int i = bends.size() - 1;i >= 0;i--) {
        FoldingBendState bend = (FoldingBendState)bends.get(i);
        value.addBend(PointExtensions.toPointD(bend.getLocation()), index++).setTag(bend.getTag());
        if(state != null) {
          break;
        }
      }
      if(state != null) {
        return;
      }
    }
  }


  /**
   Enumerates the views that are still alive.
   */
  private static class ViewList implements IEnumerable<IFoldingView> {
    /**
     * The same list the manager appends to and prunes; ViewList only reads it.
     */
    private final ArrayList<WeakReference> references;


    public ViewList(ArrayList<WeakReference> backing) {
      this.references = backing;
    }

    @Override
    public final IEnumerator<IFoldingView> enumerator() {
      // Copies the live views into a new list at the moment enumeration starts, so callers may add
      // or remove views while iterating and collected views are left out.
      ArrayList<IFoldingView> copy = new ArrayList<IFoldingView>(references.size());
      int[] state = GraphExtensions.getState();
      for(WeakReference item : references) {


        // A cleared reference yields null, which fails the instanceof test and is skipped.
        if(item.get() instanceof IFoldingView) {
          copy.add((IFoldingView)item.get());
        }
        if(state != null) {
          break;
        }
      }
      return CollectionExtensions.getEnumerator(copy);
    }
  }


  /**
   Iterates the views of a view list as {@link FoldingView} instances.
   */
  private static final class ViewIterator implements IEnumerator<FoldingView>, IEnumerable<FoldingView>, Iterator<FoldingView> {
    private Iterable<IFoldingView> viewsIterable;

    @Override
    public final IEnumerator<FoldingView> enumerator() {
      // The instance built from an Iterable only produces enumerators; each call wraps a fresh
      // enumerator of the view list in a new enumerator-based instance, so each traversal starts
      // from the beginning.
      return new ViewIterator(CollectionExtensions.getEnumerator(viewsIterable));
    }


    private IEnumerator<IFoldingView> enumerator;


    /**
     * Lookahead state for the Java Iterator methods: started means moveNext already ran for the
     * pending element, and hasCurrent holds its result.
     */
    private boolean started;
    private boolean hasCurrent;
    @Override
    public final void dispose() {
      enumerator.dispose();
    }

    public ViewIterator(IEnumerator<IFoldingView> enumerator) {
      this.enumerator = enumerator;
    }

    @Override
    public final boolean moveNext() {
      return enumerator.moveNext();
    }

    @Override
    public final void reset() {
      enumerator.reset();
    }

    public final Object currentObject() {
      return enumerator.current();
    }

    /**
     The current view.
     */
    @Override
    public final FoldingView current() {
      // The cast needs every registered view to be a FoldingView, which holds because
      // createFoldingView is the only place that adds to the view list and it registers only
      // FoldingView instances.
      return (FoldingView)enumerator.current();
    }


    public ViewIterator(Iterable<IFoldingView> viewsIterable) {
      this.viewsIterable = viewsIterable;
    }


    @Override
    public FoldingView next() {
      // Example: hasNext advances once and caches true; next then returns that element without
      // advancing and clears started, so the following hasNext advances again. Calling next alone
      // also advances first, and it throws NoSuchElementException past the end.
      if (!started) {
        started = true;
        hasCurrent = moveNext();
      }
      if (hasCurrent) {
        started = false;
        return current();
      }
      throw new NoSuchElementException();    }

    @Override
    public boolean hasNext() {
      if (!started){
        started = true;
        hasCurrent = moveNext();
      }
      return hasCurrent;
    }

    @Override
    public void remove() {
      // Views cannot be removed through the iterator; removeView is the way to drop one.
      throw new UnsupportedOperationException();
    }
  }


  private <T> void undoableSet(String undoName, Consumer<T> applicator, T oldValue, T newValue, boolean withUndo) {
    // Equal values skip everything, so neither the applicator nor the views run and no undo unit
    // is made; otherwise the new value is applied first and the applicator with both values goes
    // into a ConsumerUndoUnit named undoName.
    if(Objects.equals(oldValue, newValue)) {
      return;
    }
    applicator.accept(newValue);
    if(withUndo) {
      if(undoRecording) {
        IUndoSupport undoSupport = getUndoSupport();
        if(undoSupport != null) {
          undoSupport.addUnit(new ConsumerUndoUnit<T>(undoName, applicator, oldValue, newValue));
        }
      }
    }
  }


  /**
   Key of a folding edge state, normalized so that reversed ids map to the same key.
   */
  private static final class EdgeStateKey implements IStruct {
    /**
     * Endpoint nodes are held weakly, so keys in the per-edge maps do not keep master nodes alive.
     */
    private final WeakReference sourceNodeRef;
    private final WeakReference targetNodeRef;
    private final boolean sourceCollapsed;
    private final boolean targetCollapsed;

    public EdgeStateKey() {
      this.sourceNodeRef = null;
      this.targetNodeRef = null;
      this.sourceCollapsed = false;
      this.targetCollapsed = false;
    }

    EdgeStateKey(FoldingEdgeStateId id, FoldingManager manager) {
      // The current nodes are the nodes the id names as its ends, which may be groups containing
      // the edge's real endpoints.
      INode curSrcNode = id.getCurrentMasterSource();
      INode curTarNode = id.getCurrentMasterTarget();
      //Normalize the id:
      INode srcNode = GraphExtensions.getSourceNode(id.getMasterEdge());
      INode tarNode = GraphExtensions.getTargetNode(id.getMasterEdge());
      // True when the id's source node is the edge's source node or, by isDescendant(srcNode,
      // curSrcNode), has it below it; the target test works the same way.
      boolean edgeSourceContainsEndpoints = curSrcNode == srcNode || GroupedGraphExtensions.getGroupingSupport(manager.masterGraph).isDescendant(srcNode, curSrcNode);
      boolean edgeTargetContainsEndpoints = curTarNode == tarNode || GroupedGraphExtensions.getGroupingSupport(manager.masterGraph).isDescendant(tarNode, curTarNode);
    // Any end whose id node neither is nor contains the matching real endpoint means the id names
    // the ends the other way round, so nodes and flags are swapped. Example: edge A to B with A
    // inside group G: the id with source G collapsed and target B keeps its order, while source B
    // and target G collapsed is flipped to the same G-then-B key.
    boolean reverse = !edgeSourceContainsEndpoints || !edgeTargetContainsEndpoints;
    sourceCollapsed = reverse ? id.isTargetCollapsed() : id.isSourceCollapsed();
    targetCollapsed = reverse ? id.isSourceCollapsed() : id.isTargetCollapsed();
    sourceNodeRef = new WeakReference<INode>(reverse ? curTarNode : curSrcNode);
    targetNodeRef = new WeakReference<INode>(reverse ? curSrcNode : curTarNode);
    }


    final INode getSourceMasterNode() {
      // Returns null once the node was collected, which getAllValidViewStates treats as an
      // incomplete endpoint.
      Object node = sourceNodeRef.get();
      return node instanceof INode ? (INode)node : null;
    }


    final INode getTargetMasterNode() {
      Object node = targetNodeRef.get();
      return node instanceof INode ? (INode)node : null;
    }


    final boolean isSourceCollapsed() {
      return sourceCollapsed;
    }


    final boolean isTargetCollapsed() {
      return targetCollapsed;
    }


    private boolean keyEquals(@Nonnull EdgeStateKey item) {
      // Compares both flags and the current referents with Objects.equals, read at the moment of
      // comparison.
      return
          item.sourceCollapsed == sourceCollapsed &&
              item.targetCollapsed == targetCollapsed &&
              Objects.equals(item.sourceNodeRef.get(), sourceNodeRef.get()) &&
              Objects.equals(item.targetNodeRef.get(), targetNodeRef.get());
    }


    /**
     Determines whether the given object is an equal key.
     */
    @Override
    public boolean equals(Object o) {
      // Requires the exact runtime class, not merely an instance of EdgeStateKey.
      if(o == null) {
        return false;
      }
      Class<?> thisType = this.getClass();
      if(o.getClass() != thisType) {
        return false;
      }
      return keyEquals((EdgeStateKey)o);
    }

    /**
     Serves as a hash function for this key.
     */
    @Override
    public int hashCode() {
      // Combines both referents' hashes by multiplying by 397 and XOR, using 1 for a missing node,
      // then folds in each set collapsed flag with one more multiply-and-XOR step, so the flags
      // take part in the hash; it reads the same fields as keyEquals, so equal keys hash equally.
      Object sourceNode = sourceNodeRef.get();
      int i = sourceNode != null ? sourceNode.hashCode() : 1;
      Object targetNode = this.targetNodeRef.get();
      i = (i * 397) ^(targetNode != null ? targetNode.hashCode() : 1);
      if(sourceCollapsed) {
        i = (i * 397) ^ 0xfffffff;
      }
      if(targetCollapsed) {
        i = (i * 397) ^ 0xfffffff;
      }
      return i;
    }


    @Override
    public EdgeStateKey clone() {
      try {
        // Shallow copy: the clone shares the weak references; a CloneNotSupportedException is
        // turned into InternalError.
        return (EdgeStateKey)super.clone();
      } catch(CloneNotSupportedException e) {
        throw new InternalError();
      }
    }
  }


  /**
   Forwards the events of the master graph to the manager while holding it only weakly.
   Once the manager is gone, the listeners remove themselves from the graph.
   */
  private static final class WeakListener  {
      /**
       * The only link to the manager; getManager returns null once the manager was collected,
       * which every forwarder checks.
       */
      private final WeakReference managerReference;


      WeakListener(FoldingManager manager) {
        this.managerReference = new WeakReference<FoldingManager>(manager);
      }


      //method ids for event handlers
      static final MethodId parentChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnParentChanged(java.lang.Object,com.syvoto.yfiles.graph.NodeEventArgs)yWorks.Graph.NodeEventArgs");
      static final MethodId groupNodeChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnIsGroupNodeChanged(java.lang.Object,com.syvoto.yfiles.graph.NodeEventArgs)yWorks.Graph.NodeEventArgs");
      static final MethodId graphTagChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnTagChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IGraph, object>");
      static final MethodId nodeStyleChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnNodeStyleChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.INode, yWorks.Graph.Styles.INodeStyle>");
      static final MethodId nodeCreatedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnNodeCreated(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.INode>");
      static final MethodId nodeRemovedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnNodeRemoved(java.lang.Object,com.syvoto.yfiles.graph.NodeEventArgs)yWorks.Graph.NodeEventArgs");

      static final MethodId nodeLayoutChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnNodeLayoutChanged(java.lang.Object,com.syvoto.yfiles.graph.INode,com.syvoto.yfiles.geometry.RectD)");

      static final MethodId nodeTagChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnTagChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.INode, object>");

      static final MethodId edgePortsChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnEdgePortsChanged(java.lang.Object,com.syvoto.yfiles.graph.EdgeEventArgs)yWorks.Graph.EdgeEventArgs");
      static final MethodId edgeStyleChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnEdgeStyleChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IEdge, yWorks.Graph.Styles.IEdgeStyle>");
      static final MethodId edgeCreatedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnEdgeCreated(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IEdge>");
      static final MethodId edgeRemovedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnEdgeRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.EdgeEventArgs");
      static final MethodId edgeTagChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnTagChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IEdge, object>");


      static final MethodId portStyleChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnPortStyleChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IPort, yWorks.Graph.Styles.IPortStyle>");
      static final MethodId portAddedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnPortCreated(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IPort>");
      static final MethodId portRemovedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnPortRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.PortEventArgs");
      static final MethodId portLocationChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnPortLocationModelParameterChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IPort, yWorks.Graph.PortLocationModels.IPortLocationModelParameter>");
      static final MethodId portTagChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnTagChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IPort, object>");


      static final MethodId labelAddedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnLabelCreated(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.ILabel>");
      static final MethodId labelRemovedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnLabelRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.LabelEventArgs");
      static final MethodId labelParameterChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnLabelModelParameterChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, yWorks.Graph.LabelModels.ILabelModelParameter>");
      static final MethodId labelStyleChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnLabelStyleChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, yWorks.Graph.Styles.ILabelStyle>");
      static final MethodId labelTextChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnLabelTextChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, string>");
      static final MethodId labelSizeChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnLabelPreferredSizeChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, yWorks.Geometry.SizeD>");
      static final MethodId labelTagChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnTagChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, object>");


      static final MethodId bendCreatedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnBendCreated(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IBend>");
      static final MethodId bendRemovedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnBendRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.BendEventArgs");
      static final MethodId bendLocationChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnBendLocationChanged(java.lang.Object,com.syvoto.yfiles.graph.IBend,com.syvoto.yfiles.geometry.PointD)");
      static final MethodId bendTagChangedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnTagChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IBend, object>");


      static final MethodId displaysInvalidatedMethod =
          MethodId.create("com.syvoto.yfiles.graph.FoldingManager.WeakListener#Graph_OnDisplaysInvalidated(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");

    /**
     * One factory serves node removal, group-node change and parent change, which share
     * NodeEventArgs; the method id picks the forwarder, and any other id throws
     * IllegalArgumentException.
     */
    static IEventListener.Delegate<NodeEventArgs> createNodeParentListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<NodeEventArgs>() {

      @Override
      public void onEvent(Object sender, NodeEventArgs e) {
        if(methodId == nodeRemovedMethod) {
          listener.forwardNodeRemoved(sender, e);
          return;
        }
        if(methodId == groupNodeChangedMethod) {
          listener.forwardGroupNodeChanged(sender, e);
          return;
        }
        if(methodId == parentChangedMethod) {
          listener.forwardParentChanged(sender, e);
          return;
        }
        throw new IllegalArgumentException();
      }
    });}


      /**
       * Each factory wraps a dispatching listener in a Delegate built from this WeakListener and
       * the method id; detachFromGraph builds fresh delegates from the same pairs to remove them,
       * so registration and removal must use matching factories and ids.
       */
      static IEventListener.Delegate<ItemChangedEventArgs<IGraph, Object>> createGraphTagListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemChangedEventArgs<IGraph, Object>>() {

        @Override
        public void onEvent(Object sender, ItemChangedEventArgs<IGraph, Object> e) {
          if(methodId == graphTagChangedMethod) {
            listener.forwardTagChanged(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}


      static IEventListener.Delegate<ItemChangedEventArgs<INode, INodeStyle>> createNodeStyleListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemChangedEventArgs<INode, INodeStyle>>() {

        @Override
        public void onEvent(Object sender, ItemChangedEventArgs<INode, INodeStyle> e) {
          if(methodId == nodeStyleChangedMethod) {
            listener.forwardNodeStyleChanged(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}


      static IEventListener.Delegate<ItemEventArgs<INode>> createNodeCreatedListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemEventArgs<INode>>() {

        @Override
        public void onEvent(Object sender, ItemEventArgs<INode> e) {
          if(methodId == nodeCreatedMethod) {
            listener.forwardNodeCreated(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}

      /**
       * Node layout changes use their own handler type, which receives the node and its old layout
       * directly instead of event arguments.
       */
      static INodeLayoutChangedHandler.Delegate createNodeLayoutListener(final WeakListener listener, final MethodId methodId) {return new INodeLayoutChangedHandler.Delegate(listener, methodId, new INodeLayoutChangedHandler() {
          @Override
          public void onNodeLayoutChanged(Object sender, INode item, RectD oldValue) {
              if(methodId == nodeLayoutChangedMethod) {
                listener.forwardNodeLayoutChanged(sender, item, oldValue);
                return;
              }
              throw new IllegalArgumentException();
          }
      });}

      static IEventListener.Delegate<ItemChangedEventArgs<INode, Object>> createNodeTagListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemChangedEventArgs<INode, Object>>() {

        @Override
        public void onEvent(Object sender, ItemChangedEventArgs<INode, Object> e) {
          if(methodId == nodeTagChangedMethod) {
            listener.forwardTagChanged(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}

      static IEventListener.Delegate<EdgeEventArgs> createEdgePortsListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<EdgeEventArgs>() {

        @Override
        public void onEvent(Object sender, EdgeEventArgs e) {
          if(methodId == edgePortsChangedMethod) {
            listener.forwardEdgePortsChanged(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}

      static IEventListener.Delegate<ItemChangedEventArgs<IEdge, IEdgeStyle>> createEdgeStyleListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemChangedEventArgs<IEdge, IEdgeStyle>>() {

        @Override
        public void onEvent(Object sender, ItemChangedEventArgs<IEdge, IEdgeStyle> e) {
          if(methodId == edgeStyleChangedMethod) {
            listener.forwardEdgeStyleChanged(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}


      static IEventListener.Delegate<ItemEventArgs<IEdge>> createEdgeCreatedListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemEventArgs<IEdge>>() {

        @Override
        public void onEvent(Object sender, ItemEventArgs<IEdge> e) {
          if(methodId == edgeCreatedMethod) {
            listener.forwardEdgeCreated(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}


      /**
       * Registered for edge removal with EdgeEventArgs, which forwardEdgeRemoved accepts as
       * ItemEventArgs of IEdge.
       */
      static IEventListener.Delegate<EdgeEventArgs> createEdgeRemovedListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<EdgeEventArgs>() {

        @Override
        public void onEvent(Object sender, EdgeEventArgs e) {
          if(methodId == edgeRemovedMethod) {
            listener.forwardEdgeRemoved(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}

      /**
       * Tag changes of the graph, nodes, edges, ports, labels and bends all end in the generic
       * forwardTagChanged.
       */
      static IEventListener.Delegate<ItemChangedEventArgs<IEdge, Object>> createEdgeTagListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemChangedEventArgs<IEdge, Object>>() {

        @Override
        public void onEvent(Object sender, ItemChangedEventArgs<IEdge, Object> e) {
          if(methodId == edgeTagChangedMethod) {
            listener.forwardTagChanged(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}

      static IEventListener.Delegate<ItemChangedEventArgs<IPort, IPortStyle>> createPortStyleListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemChangedEventArgs<IPort, IPortStyle>>() {

        @Override
        public void onEvent(Object sender, ItemChangedEventArgs<IPort, IPortStyle> e) {
          if(methodId == portStyleChangedMethod) {
            listener.forwardPortStyleChanged(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}


      static IEventListener.Delegate<ItemEventArgs<IPort>> createPortAddedListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemEventArgs<IPort>>() {

        @Override
        public void onEvent(Object sender, ItemEventArgs<IPort> e) {
          if(methodId == portAddedMethod) {
            listener.forwardPortAdded(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}


      /**
       * Registered for port removal with PortEventArgs, which forwardPortRemoved accepts as
       * ItemEventArgs of IPort.
       */
      static IEventListener.Delegate<PortEventArgs> createPortRemovedListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<PortEventArgs>() {

        @Override
        public void onEvent(Object sender, PortEventArgs e) {
          if(methodId == portRemovedMethod) {
            listener.forwardPortRemoved(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}


      static IEventListener.Delegate<ItemChangedEventArgs<IPort, IPortLocationModelParameter>> createPortLocationListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemChangedEventArgs<IPort, IPortLocationModelParameter>>() {

        @Override
        public void onEvent(Object sender, ItemChangedEventArgs<IPort, IPortLocationModelParameter> e) {
          if(methodId == portLocationChangedMethod) {
            listener.forwardPortLocationChanged(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}


      static IEventListener.Delegate<ItemChangedEventArgs<IPort, Object>> createPortTagListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemChangedEventArgs<IPort, Object>>() {

        @Override
        public void onEvent(Object sender, ItemChangedEventArgs<IPort, Object> e) {
          if(methodId == portTagChangedMethod) {
            listener.forwardTagChanged(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}


      static IEventListener.Delegate<ItemEventArgs<ILabel>> createLabelAddedListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemEventArgs<ILabel>>() {

        @Override
        public void onEvent(Object sender, ItemEventArgs<ILabel> e) {
          if(methodId == labelAddedMethod) {
            listener.forwardLabelCreated(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}


      /**
       * Registered for label removal with LabelEventArgs, which forwardLabelRemoved accepts as
       * ItemEventArgs of ILabel.
       */
      static IEventListener.Delegate<LabelEventArgs> createLabelRemovedListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<LabelEventArgs>() {

        @Override
        public void onEvent(Object sender, LabelEventArgs e) {
          if(methodId == labelRemovedMethod) {
            listener.forwardLabelRemoved(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}


      static IEventListener.Delegate<ItemChangedEventArgs<ILabel, ILabelModelParameter>> createLabelParameterListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemChangedEventArgs<ILabel, ILabelModelParameter>>() {

        @Override
        public void onEvent(Object sender, ItemChangedEventArgs<ILabel, ILabelModelParameter> e) {
          if(methodId == labelParameterChangedMethod) {
            listener.forwardLabelParameterChanged(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}

      static IEventListener.Delegate<ItemChangedEventArgs<ILabel, ILabelStyle>> createLabelStyleListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemChangedEventArgs<ILabel, ILabelStyle>>() {

        @Override
        public void onEvent(Object sender, ItemChangedEventArgs<ILabel, ILabelStyle> e) {
          if(methodId == labelStyleChangedMethod) {
            listener.forwardLabelStyleChanged(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}

      static IEventListener.Delegate<ItemChangedEventArgs<ILabel, String>> createLabelTextListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemChangedEventArgs<ILabel, String>>() {

        @Override
        public void onEvent(Object sender, ItemChangedEventArgs<ILabel, String> e) {
          if(methodId == labelTextChangedMethod) {
            listener.forwardLabelTextChanged(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}

      static IEventListener.Delegate<ItemChangedEventArgs<ILabel, SizeD>> createLabelSizeListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemChangedEventArgs<ILabel, SizeD>>() {

        @Override
        public void onEvent(Object sender, ItemChangedEventArgs<ILabel, SizeD> e) {
          if(methodId == labelSizeChangedMethod) {
            listener.forwardLabelSizeChanged(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}

      static IEventListener.Delegate<ItemChangedEventArgs<ILabel, Object>> createLabelTagListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemChangedEventArgs<ILabel, Object>>() {

        @Override
        public void onEvent(Object sender, ItemChangedEventArgs<ILabel, Object> e) {
          if(methodId == labelTagChangedMethod) {
            listener.forwardTagChanged(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}

      static IEventListener.Delegate<ItemEventArgs<IBend>> createBendCreatedListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemEventArgs<IBend>>() {

        @Override
        public void onEvent(Object sender, ItemEventArgs<IBend> e) {
          if(methodId == bendCreatedMethod) {
            listener.forwardBendCreated(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}

      /**
       * Registered for bend removal with BendEventArgs, which forwardBendRemoved accepts as
       * ItemEventArgs of IBend.
       */
      static IEventListener.Delegate<BendEventArgs> createBendRemovedListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<BendEventArgs>() {

        @Override
        public void onEvent(Object sender, BendEventArgs e) {
          if(methodId == bendRemovedMethod) {
            listener.forwardBendRemoved(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}



    /**
     * Bend moves use their own handler type, which receives the bend and its old location
     * directly.
     */
    static IBendLocationChangedHandler.Delegate createBendLocationListener(final WeakListener listener, final MethodId methodId) { return new IBendLocationChangedHandler.Delegate(listener,methodId,new IBendLocationChangedHandler() {

        @Override
        public void onBendLocationChanged(Object sender, IBend bend, final PointD oldLocation) {
          if (methodId == bendLocationChangedMethod){
            listener.forwardBendLocationChanged(sender, bend, oldLocation);
          } else {
            throw new IllegalArgumentException();
          }
        }
      });}


      static IEventListener.Delegate<ItemChangedEventArgs<IBend, Object>> createBendTagListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<ItemChangedEventArgs<IBend, Object>>() {

        @Override
        public void onEvent(Object sender, ItemChangedEventArgs<IBend, Object> e) {
          if(methodId == bendTagChangedMethod) {
            listener.forwardTagChanged(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}

      static IEventListener.Delegate<IEventArgs> createDisplaysInvalidatedListener(final WeakListener listener, final MethodId methodId) {return new IEventListener.Delegate<>(listener, methodId, new IEventListener<IEventArgs>() {

        @Override
        public void onEvent(Object sender, IEventArgs e) {
          if(methodId == displaysInvalidatedMethod) {
            listener.forwardDisplaysInvalidated(sender, e);
            return;
          }
          throw new IllegalArgumentException();
      }
    });}

      private FoldingManager getManager() {
        // Null once the manager was collected; the cast covers the raw WeakReference.
        return (FoldingManager)this.managerReference.get();
      }

    final void registerListeners(IGraph graph) {
      //Register the handlers for all graph events:
      graph.addParentChangedListener(createNodeParentListener(this, parentChangedMethod));
        graph.addIsGroupNodeChangedListener(createNodeParentListener(this, groupNodeChangedMethod));
        graph.addGraphTagChangedListener(createGraphTagListener(this, graphTagChangedMethod));
        graph.addNodeStyleChangedListener(createNodeStyleListener(this, nodeStyleChangedMethod));
        graph.addNodeCreatedListener(createNodeCreatedListener(this, nodeCreatedMethod));
        graph.addNodeRemovedListener(createNodeParentListener(this, nodeRemovedMethod));
        graph.addNodeLayoutChangedListener(createNodeLayoutListener(this, nodeLayoutChangedMethod));
        graph.addNodeTagChangedListener(createNodeTagListener(this, nodeTagChangedMethod));
        graph.addEdgePortsChangedListener(createEdgePortsListener(this, edgePortsChangedMethod));
        graph.addEdgeStyleChangedListener(createEdgeStyleListener(this, edgeStyleChangedMethod));
        graph.addEdgeCreatedListener(createEdgeCreatedListener(this, edgeCreatedMethod));
        graph.addEdgeRemovedListener(createEdgeRemovedListener(this, edgeRemovedMethod));
        graph.addEdgeTagChangedListener(createEdgeTagListener(this, edgeTagChangedMethod));
        graph.addPortStyleChangedListener(createPortStyleListener(this, portStyleChangedMethod));
        graph.addPortAddedListener(createPortAddedListener(this, portAddedMethod));
        graph.addPortRemovedListener(createPortRemovedListener(this, portRemovedMethod));
        graph.addPortLocationParameterChangedListener(createPortLocationListener(this, portLocationChangedMethod));
        graph.addPortTagChangedListener(createPortTagListener(this, portTagChangedMethod));
        graph.addLabelAddedListener(createLabelAddedListener(this, labelAddedMethod));
        graph.addLabelRemovedListener(createLabelRemovedListener(this, labelRemovedMethod));
        graph.addLabelStyleChangedListener(createLabelStyleListener(this, labelStyleChangedMethod));
        graph.addLabelLayoutParameterChangedListener(createLabelParameterListener(this, labelParameterChangedMethod));
        graph.addLabelTagChangedListener(createLabelTagListener(this, labelTagChangedMethod));
        graph.addLabelTextChangedListener(createLabelTextListener(this, labelTextChangedMethod));
        graph.addLabelPreferredSizeChangedListener(createLabelSizeListener(this, labelSizeChangedMethod));
        graph.addBendAddedListener(createBendCreatedListener(this, bendCreatedMethod));
        graph.addBendRemovedListener(createBendRemovedListener(this, bendRemovedMethod));
        graph.addBendTagChangedListener(createBendTagListener(this, bendTagChangedMethod));
        graph.addBendLocationChangedListener(createBendLocationListener(this, bendLocationChangedMethod));
        graph.addDisplaysInvalidatedListener(createDisplaysInvalidatedListener(this, displaysInvalidatedMethod));
      }


      private void forwardBendRemoved(Object sender, ItemEventArgs<IBend> e) {
        int[] state = GraphExtensions.getState();
        // When the manager has been collected, all of this listener's handlers are removed from
        // the sending graph, so the first such event after collection detaches everything.
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyBendRemoved(sender, e);
          if(state == null) {
            return;
          }
        }
        detachFromGraph(sender);
      }


      private void forwardDisplaysInvalidated(Object sender, IEventArgs e) {
        int[] state = GraphExtensions.getState();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyDisplaysInvalidated(sender, e);
          if(state == null) {
            return;
          }
        }
        detachFromGraph(sender);
      }


      private void forwardBendCreated(Object sender, ItemEventArgs<IBend> e) {
        int[] state = GraphExtensions.getState();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyBendCreated(sender, e);
          if(state == null) {
            return;
          }
        }
        detachFromGraph(sender);
      }


      private void forwardLabelRemoved(Object sender, ItemEventArgs<ILabel> e) {
        int[] state = GraphExtensions.getState();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyLabelRemoved(sender, e);
          if(state == null) {
            return;
          }
        }
        detachFromGraph(sender);
      }


      private void forwardLabelCreated(Object sender, ItemEventArgs<ILabel> e) {
        int[] state = GraphExtensions.getState();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyLabelCreated(sender, e);
          if(state == null) {
            return;
          }
        }
        detachFromGraph(sender);
      }


      private void forwardLabelStyleChanged(Object sender, ItemChangedEventArgs<ILabel, ILabelStyle> e) {
        int[] state = GraphExtensions.getState();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyLabelStyleChanged(sender, e);
          if(state == null) {
            return;
          }
        }
        detachFromGraph(sender);
      }


      private void forwardLabelParameterChanged(Object sender, ItemChangedEventArgs<ILabel, ILabelModelParameter> e) {
        int[] state = GraphExtensions.getState();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyLabelParameterChanged(sender, e);
          if(state == null) {
            return;
          }
        }
        detachFromGraph(sender);
      }


      private void forwardPortRemoved(Object sender, ItemEventArgs<IPort> e) {
        int[] state = GraphExtensions.getState();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyPortRemoved(sender, e);
          if(state == null) {
            return;
          }
        }
        detachFromGraph(sender);
      }


      private void forwardPortAdded(Object sender, ItemEventArgs<IPort> e) {
        int[] state = GraphExtensions.getState();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyPortAdded(sender, e);
          if(state == null) {
            return;
          }
        }
        detachFromGraph(sender);
      }


      private void forwardPortStyleChanged(Object sender, ItemChangedEventArgs<IPort, IPortStyle> e) {
        int[] state = GraphExtensions.getState();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyPortStyleChanged(sender, e);
          if(state == null) {
            return;
          }
        }
        detachFromGraph(sender);
      }


      private void forwardEdgeRemoved(Object sender, ItemEventArgs<IEdge> e) {
        int[] state = GraphExtensions.getState();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyEdgeRemoved(sender, e);
          if(state == null) {
            return;
          }
        }
        detachFromGraph(sender);
      }


      private void forwardEdgeCreated(Object sender, ItemEventArgs<IEdge> e) {
        int[] state = GraphExtensions.getState();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyEdgeCreated(sender, e);
          if(state == null) {
            return;
          }
        }
        detachFromGraph(sender);
      }


      private void forwardEdgePortsChanged(final Object sender, final EdgeEventArgs e) {
        int[] state = GraphExtensions.getState();
        FoldingManager manager = getManager();
        if(manager != null) {
          // Reaches notifyEdgePortsChanged, which re-keys the edge states before the views run.
          manager.notifyEdgePortsChanged(sender, e);
          if(state == null) {
            return;
          }
        }
        detachFromGraph(sender);
      }


      private void forwardEdgeStyleChanged(Object sender, ItemChangedEventArgs<IEdge, IEdgeStyle> e) {
        int[] state = GraphExtensions.getState();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyEdgeStyleChanged(sender, e);
          if(state == null) {
            return;
          }
        }
        detachFromGraph(sender);
      }


      private void forwardNodeRemoved(final Object sender, final NodeEventArgs e) {
        int[] state = GraphExtensions.getState();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyNodeRemoved(sender, e);
          if(state == null) {
            return;
          }
        }
        detachFromGraph(sender);
      }


      private void forwardNodeCreated(Object sender, ItemEventArgs<INode> e) {
        int[] state = GraphExtensions.getState();
        FoldingManager manager = getManager();
        if(manager != null) {
          // Reaches notifyNodeCreated, which runs the group-node customizer before the views.
          manager.notifyNodeCreated(sender, e);
          if(state == null) {
            return;
          }
        }
        detachFromGraph(sender);
      }


      private void forwardNodeStyleChanged(Object sender, ItemChangedEventArgs<INode, INodeStyle> e) {
        int[] state = GraphExtensions.getState();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyNodeStyleChanged(sender, e);
          if(state == null) {
            return;
          }
        }
        detachFromGraph(sender);
      }


      private void forwardGroupNodeChanged(final Object sender, final NodeEventArgs e) {
        // Unlike the forwarders above, this one and the ones below it do not detach when the
        // manager is gone; they just drop the event.
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyGroupNodeChanged(sender, e);
        }
      }


      private void forwardParentChanged(final Object sender, final NodeEventArgs e) {
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyParentChanged(sender, e);
        }
      }


      private void detachFromGraph(Object sender) {
      // Does nothing unless the sender is an IGraph; the removals mirror registerListeners, group
      // by group.
      IGraph graph =(IGraph)(sender instanceof IGraph ? sender : null);
        if(graph != null) {
          //first for nodes
          graph.removeParentChangedListener(createNodeParentListener(this, parentChangedMethod));
          graph.removeIsGroupNodeChangedListener(createNodeParentListener(this, groupNodeChangedMethod));
          graph.removeGraphTagChangedListener(createGraphTagListener(this, graphTagChangedMethod));
          graph.removeNodeStyleChangedListener(createNodeStyleListener(this, nodeStyleChangedMethod));
          graph.removeNodeCreatedListener(createNodeCreatedListener(this, nodeCreatedMethod));
          graph.removeNodeRemovedListener(createNodeParentListener(this, nodeRemovedMethod));
          graph.removeNodeLayoutChangedListener(createNodeLayoutListener(this, nodeLayoutChangedMethod));
          graph.removeNodeTagChangedListener(createNodeTagListener(this, nodeTagChangedMethod));

          //then for edges
          graph.removeEdgePortsChangedListener(createEdgePortsListener(this, edgePortsChangedMethod));
          graph.removeEdgeStyleChangedListener(createEdgeStyleListener(this, edgeStyleChangedMethod));
          graph.removeEdgeCreatedListener(createEdgeCreatedListener(this, edgeCreatedMethod));
          graph.removeEdgeRemovedListener(createEdgeRemovedListener(this, edgeRemovedMethod));
          graph.removeEdgeTagChangedListener(createEdgeTagListener(this, edgeTagChangedMethod));

          //then for ports
          graph.removePortAddedListener(createPortAddedListener(this, portAddedMethod));
          graph.removePortRemovedListener(createPortRemovedListener(this, portRemovedMethod));
          graph.removePortStyleChangedListener(createPortStyleListener(this, portStyleChangedMethod));
          graph.removePortTagChangedListener(createPortTagListener(this, portTagChangedMethod));
          graph.removePortLocationParameterChangedListener(createPortLocationListener(this, portLocationChangedMethod));

          //then for labels
          graph.removeLabelAddedListener(createLabelAddedListener(this, labelAddedMethod));
          graph.removeLabelRemovedListener(createLabelRemovedListener(this, labelRemovedMethod));
          graph.removeLabelStyleChangedListener(createLabelStyleListener(this, labelStyleChangedMethod));
          graph.removeLabelLayoutParameterChangedListener(createLabelParameterListener(this, labelParameterChangedMethod));
          graph.removeLabelTagChangedListener(createLabelTagListener(this, labelTagChangedMethod));
          graph.removeLabelTextChangedListener(createLabelTextListener(this, labelTextChangedMethod));
          graph.removeLabelPreferredSizeChangedListener(createLabelSizeListener(this, labelSizeChangedMethod));

          //then for bends
          graph.removeBendAddedListener(createBendCreatedListener(this, bendCreatedMethod));
          graph.removeBendRemovedListener(createBendRemovedListener(this, bendRemovedMethod));
          graph.removeBendTagChangedListener(createBendTagListener(this, bendTagChangedMethod));
          graph.removeBendLocationChangedListener(createBendLocationListener(this, bendLocationChangedMethod));

          //and for the displays
          graph.removeDisplaysInvalidatedListener(createDisplaysInvalidatedListener(this, displaysInvalidatedMethod));
        }
      }


      private void forwardPortLocationChanged(final Object sender, final ItemChangedEventArgs<IPort, IPortLocationModelParameter> e) {
        // Only the port is forwarded; the old parameter carried by the event is not passed on.
        IPort port = e.getItem();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyPortLocationChanged(port);
        }
      }


      private void forwardLabelSizeChanged(final Object sender, final ItemChangedEventArgs<ILabel, SizeD> e) {
        // Only the label is forwarded; the old size carried by the event is not passed on.
        ILabel lbl = e.getItem();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyLabelSizeChanged(lbl);
        }
      }


      private void forwardBendLocationChanged(final Object sender, IBend bend, @Nonnull final PointD oldLocation) {
        // Only the bend is forwarded; the old location is not passed on.
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyBendLocationChanged(bend);
        }
      }


      private void forwardLabelTextChanged(final Object sender, final ItemChangedEventArgs<ILabel, String> e) {
        ILabel item = e.getItem();
        // The old text comes from the event and is passed on with the label.
        String oldValue = e.getOldValue();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyLabelTextChanged(item, oldValue);
        }
      }


      private <T extends ITagOwner> void forwardTagChanged(final Object sender, final ItemChangedEventArgs<T, Object> e) {
        T item = e.getItem();
        Object oldValue = e.getOldValue();
        // The new value is read from the item's current tag rather than from the event, while the
        // old value comes from the event.
        Object newValue = item.getTag();
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyTagChanged(item, oldValue, newValue);
        }
      }


      private void forwardNodeLayoutChanged(Object sender, INode item, @Nonnull RectD oldLayout) {
        FoldingManager manager = getManager();
        if(manager != null) {
          manager.notifyNodeLayoutChanged(item);
        }
      }

      final void unregisterListeners(IGraph graph) {
        // Uses the same removal path as the self-detach, with the graph standing in as sender.
        detachFromGraph(graph);
      }
    }


  /**
   Memento support for the folder state of a master node: its layout and style.
   */
  private static final class NodeMemento implements IMementoSupport {
    private final FoldingManager manager;

    NodeMemento(FoldingManager manager) {
      this.manager = manager;
    }

    @Override
    public Object getState(Object item) {
      // Captures the folder state's layout as a RectD and its style, creating the folder state if
      // missing.
      FolderNodeState state = manager.getOrCreateFolderNodeState((INode)item);
      return new Object[] {RectangleExtensions.toRectD(state.getLayout()), state.getStyle()};
    }

    @Override
    public void applyState(Object item, Object state) {
      Object[] values = (Object[])state;
      // Applies bounds, then style, with withUndo false, so reapplying a memento records no undo
      // units of its own; unchanged values are skipped by undoableSet.
      manager.setNodeBounds((INode)item, (RectD)values[0], false);
      manager.setNodeStyle((INode)item, (INodeStyle)values[1], false);
    }

    @Override
    public boolean stateEquals(Object state1, Object state2) {
      // Element-wise equals on the layout and style pair.
      return Arrays.equals((Object[])state1, (Object[])state2);
    }
  }


  /**
   Memento support for an edge owned port of a folding edge state, identified by its {@link PortId}.
   */
  private static final class PortMemento implements IMementoSupport {
    private final FoldingManager manager;

    PortMemento(FoldingManager manager) {
      this.manager = manager;
    }

    @Override
    public Object getState(Object item) {
      // Null for an end without an edge-owned port; applyState then does nothing for such a state.
      EdgeOwnerState state = manager.getPortOwnerState((PortId)item);
      if(state == null) {
        return null;
      }
      return new Object[] {state.getStyle(), state.getLocationParameter(), state.getTag()};
    }

    @Override
    public void applyState(Object item, Object state) {
      if(state == null) {
        return;
      }
      Object[] values = (Object[])state;
      PortId id = (PortId)item;
      // Style, location parameter and tag are applied in that order with withUndo false, each
      // skipped when unchanged.
      manager.setPortStyle(id, (IPortStyle)values[0], false);
      manager.setPortLocationParameter(id, (IPortLocationModelParameter)values[1], false);
      manager.setPortTag(id, values[2], false);
    }

    @Override
    public boolean stateEquals(Object state1, Object state2) {
      return Arrays.equals((Object[])state1, (Object[])state2);
    }
  }


  /**
   Memento support for a port of a folder node, identified by its master port.
   */
  private static final class PortOwnerMemento implements IMementoSupport {
    private final FoldingManager manager;

    PortOwnerMemento(FoldingManager manager) {
      this.manager = manager;
    }

    @Override
    public Object getState(Object item) {
      // Style, location parameter and tag of the folder node port; the owner's folder state is
      // created if missing.
      FolderPortState state = manager.getFolderPortState((IPort)item);
      return new Object[] {state.getStyle(), state.getLocationParameter(), state.getTag()};
    }

    @Override
    public void applyState(Object item, Object state) {
      Object[] values = (Object[])state;
      IPort port = (IPort)item;
      // Applied in the same order as the edge-owned port memento, without recording undo.
      manager.setPortStyle(port, (IPortStyle)values[0], false);
      manager.setPortLocationParameter(port, (IPortLocationModelParameter)values[1], false);
      manager.setPortTag(port, values[2], false);
    }

    @Override
    public boolean stateEquals(Object state1, Object state2) {
      return Arrays.equals((Object[])state1, (Object[])state2);
    }
  }


  /**
   Memento support for a bend of a folding edge state, identified by its {@link BendId}.
   */
  private static final class BendMemento implements IMementoSupport {
    private final FoldingManager manager;

    BendMemento(FoldingManager manager) {
      this.manager = manager;
    }

    @Override
    public Object getState(Object item) {
      // Location and tag of the bend at the id's index in its edge state, which is created if
      // missing.
      FoldingBendState state = manager.getBendState((BendId)item);
      return new Object[] {state.getLocation(), state.getTag()};
    }

    @Override
    public void applyState(Object item, Object state) {
      Object[] values = (Object[])state;
      // Location first, then tag, with withUndo false; an unchanged value is skipped.
      manager.setBendLocation((BendId)item, (PointD)values[0], false);
      manager.setBendTag((BendId)item, values[1], false);
    }

    @Override
    public boolean stateEquals(Object state1, Object state2) {
      return Arrays.equals((Object[])state1, (Object[])state2);
    }
  }
}
