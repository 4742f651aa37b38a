/*
 * Keeps a copy of the master graph, or of the part below a local root, in which expanded group
 * nodes appear as group nodes and collapsed ones as folder nodes. Each synchronize pass works out
 * how every master node is shown and removes stale nodes and edges. It then brings nodes up to
 * date in parent-first order, followed by edges, bends, ports and labels. The viewItems and
 * sources maps link each view item to what it stands for. Public mutators, when not syncing,
 * forward changes to the master graph or to folding states; every change callback from the manager
 * runs synchronize again.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.utils.ArrayListHelper;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.ItemEventArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The graph of an {@link IFoldingView}: a copy of the master graph (or of the contents of a local
 * root node) in which collapsed group nodes are shown as folder nodes.
 * <p>
 * The view is brought up to date with the master graph and the folding states of its manager after
 * every change the manager reports. Items are kept across updates as long as the master item or
 * state they stand for is still shown. Changes made to the view are passed on to the master graph
 * or, for folder nodes and folding edges, to their states in the manager; the view then shows
 * them after the update.
 * </p>
 */
final class FoldingView extends DefaultGraph implements IFoldingView {
  /**
   * How a shown master node appears: NORMAL for a non-group node, GROUP for an expanded group node
   * created with createGroupNode, FOLDER for a collapsed group node whose layout, style, labels
   * and ports come from its FolderNodeState.
   */
  private enum NodeKind {
    NORMAL, GROUP, FOLDER
  }

  /**
   * Supplies the master graph, the folder node and folding edge states and their converters;
   * dispose deregisters the view here.
   */
  private final FoldingManager manager;
  /**
   * Null shows the whole master graph; otherwise only descendants of this master node are shown,
   * and its direct children become top-level view nodes.
   */
  private final INode localRoot;
  /**
   * Asked by isExpandedMaster only for master nodes without a recorded entry in expandedStates.
   */
  private final Predicate<INode> isInitiallyExpandedPredicate;
  /**
   * Expanded flag per master group node; weak keys let entries go with their nodes, and
   * onNodeRemoved also drops them explicitly.
   */
  private final Map<INode, Boolean> expandedStates = new WeakHashMap<INode, Boolean>();
  /**
   * Folder node and folding edge states for which the converter's initialize method has already
   * run in this view; the set's add result decides whether to call it, so it runs once per state
   * while update runs on every pass.
   */
  private final Set<Object> initializedStates = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

  /** The view item of each master item, folding state or folding edge state id shown. */
  private final Map<Object, IModelItem> viewItems = new HashMap<Object, IModelItem>();
  /** What each view item stands for: the inverse of {@link #viewItems}. */
  private final Map<IModelItem, Object> sources = new IdentityHashMap<IModelItem, Object>();
  /** How each shown master node is shown. */
  private final Map<INode, NodeKind> nodeKinds = new HashMap<INode, NodeKind>();

  /**
   * Set while synchronizeCore or clearView runs; the overridden mutators then act on this graph
   * directly instead of forwarding to the master graph, and onTagChanged passes nothing back.
   */
  private boolean syncing;
  /**
   * Set by a synchronize call that arrives during a running pass; the loop in synchronize then
   * runs another full pass once the current one ends.
   */
  private boolean syncPending;
  /**
   * Once set, synchronize returns at once, dispose does nothing more and isInvalid reports true.
   */
  private boolean disposed;
  /**
   * Set by synchronizeCore when the local root has left the master graph; the view is emptied and
   * stays empty, because every later pass repeats the same check.
   */
  private boolean invalid;

  /**
   * Leaves the view empty; initialize must be called afterwards to fill it.
   */
  FoldingView(@Nonnull FoldingManager manager, @Nullable INode localRoot, @Nonnull Predicate<INode> isInitiallyExpandedPredicate) {
    this.manager = manager;
    this.localRoot = localRoot;
    this.isInitiallyExpandedPredicate = isInitiallyExpandedPredicate;
    // The ports of the view mirror the master ports, so the view never removes a port on its own
    // when its last edge goes.
    disableAutoCleanUp(getNodeDefaults().getPortDefaults());
    disableAutoCleanUp(getGroupNodeDefaults().getPortDefaults());
    disableAutoCleanUp(getEdgeDefaults().getPortDefaults());
  }

  /**
   * Only PortDefaults implementations expose the switch; any other implementation is left
   * unchanged.
   */
  private static void disableAutoCleanUp(IPortDefaults defaults) {
    if(defaults instanceof PortDefaults) {
      ((PortDefaults)defaults).setAutoCleanUpEnabled(false);
    }
  }

  /**
   * Fills the view with the current master graph.
   */
  final void initialize() {
    // The membership test here throws, whereas the same test during a later pass marks the view
    // invalid instead.
    IGraph masterGraph = manager.getMasterGraph();
    if(localRoot != null && !masterGraph.contains(localRoot)) {
      throw ExceptionHelper.createIllegalArgumentException("The local root does not belong to the master graph.", "root");
    }
    // syncing is false at this point, so this runs a full pass immediately.
    synchronize();
  }

  @Nonnull
  @Override
  public FoldingManager getManager() {
    return manager;
  }

  @Override
  public boolean isInvalid() {
    // A disposed view counts as invalid as well, even if its local root is still present.
    return invalid || disposed;
  }

  @Override
  public void dispose() {
    // A second call returns here, so the view is deregistered and cleared only once.
    if(disposed) {
      return;
    }
    disposed = true;
    // Deregisters from the manager first, then removes all view items and empties the three lookup
    // maps.
    manager.removeView(this);
    clearView();
  }

  //region master items

  @Nullable
  @Override
  @SuppressWarnings("unchecked")
  public <T extends IModelItem> T getMasterItem(@Nullable T item) {
    // Null in gives null out, without consulting the maps.
    if(item == null) {
      return null;
    }
    // sources is an identity map, so only the exact view instance is found; a master item passed
    // in yields null.
    Object source = sources.get(item);
    Object master = null;
    // Each kind of source leads to a master item: master items stand for themselves, a folding
    // edge id for its master edge, a folder port state for its master port, and a label state for
    // its label.
    if(source instanceof IModelItem) {
      master = source;
    } else if(source instanceof FoldingEdgeStateId) {
      master = ((FoldingEdgeStateId)source).getMasterEdge();
    } else if(source instanceof FolderPortState) {
      master = ((FolderPortState)source).getPort();
    } else if(source instanceof FoldingLabelState) {
      master = ((FoldingLabelState)source).getLabel();
    }
    // Bend states, edge-end port states and folder node views of another kind yield null, because
    // they are not IModelItems or fail the kind check; for example, a folding edge view returns
    // its master edge, but one of its bends returns null.
    return master instanceof IModelItem && isSameKind(item, (IModelItem)master) ? (T)master : null;
  }

  /**
   * True only when both items implement the same one of the five item interfaces.
   */
  private static boolean isSameKind(IModelItem a, IModelItem b) {
    return a instanceof INode && b instanceof INode || a instanceof IEdge && b instanceof IEdge || a instanceof IPort && b instanceof IPort || a instanceof ILabel && b instanceof ILabel || a instanceof IBend && b instanceof IBend;
  }

  @Override
  public boolean isExpanded(@Nonnull INode node) {
    if(node == null) {
      throw ExceptionHelper.createArgumentNullException("node");
    }
    // Accepts either a node of this view, which is mapped to its master node, or a master node
    // directly.
    INode master = contains(node) ? (INode)sources.get(node) : node;
    // Unknown nodes, nodes no longer in the master graph and non-group nodes are reported as
    // expanded.
    if(master == null || !manager.getMasterGraph().contains(master) || !manager.getMasterGraph().isGroupNode(master)) {
      return true;
    }
    return isExpandedMaster(master);
  }

  @Override
  public void expand(@Nonnull INode node) {
    setExpanded(node, true);
  }

  @Override
  public void collapse(@Nonnull INode node) {
    setExpanded(node, false);
  }

  /**
   * Shared by expand and collapse; it records the new flag and then rebuilds the view, where a
   * collapsed group node is replaced by a folder node and vice versa.
   */
  private void setExpanded(INode node, boolean expanded) {
    if(node == null) {
      throw ExceptionHelper.createArgumentNullException("node");
    }
    // Like isExpanded, accepts a view node or a master node, but unknown nodes are an error here
    // rather than counting as expanded.
    INode master = contains(node) ? (INode)sources.get(node) : node;
    if(master == null || !manager.getMasterGraph().contains(master)) {
      throw ExceptionHelper.createIllegalArgumentException("The node belongs neither to the view nor to the master graph.", "node");
    }
    // Returning when nothing changes avoids a full synchronize pass.
    if(isExpandedMaster(master) == expanded) {
      return;
    }
    // The flag is stored before the pass, because collectNodes reads it through isExpandedMaster
    // to decide between GROUP and FOLDER.
    expandedStates.put(master, expanded);
    synchronize();
  }

  /**
   * Caches the predicate's answer in expandedStates on first use, so later calls return that value
   * even if the predicate would answer differently by then.
   */
  private boolean isExpandedMaster(INode master) {
    Boolean expanded = expandedStates.get(master);
    if(expanded == null) {
      expanded = isInitiallyExpandedPredicate.test(master);
      expandedStates.put(master, expanded);
    }
    return expanded;
  }

  //endregion

  //region synchronization

  /**
   * Brings the view up to date. A request made while an update runs is carried out right after it.
   */
  private void synchronize() {
    // After dispose, no pass runs, so callbacks from the manager no longer touch the emptied view.
    if(disposed) {
      return;
    }
    // A nested request, for example from a converter that changes a state during the pass, is only
    // noted here; running it inline would alter the maps while the outer pass iterates them.
    if(syncing) {
      syncPending = true;
      return;
    }
    syncing = true;
    try {
      // Repeats until a whole pass finishes without a new request; syncPending is cleared before
      // each pass so that requests made during it are seen.
      do {
        syncPending = false;
        synchronizeCore();
      } while(syncPending);
    } finally {
      // Resets the flag even when a pass throws, so later changes are forwarded again.
      syncing = false;
    }
  }

  /**
   * Removes every node and edge through the base class and empties the lookup maps.
   */
  private void clearView() {
    // The previous flag is restored rather than cleared, because clearView also runs inside
    // synchronizeCore, where syncing must stay set.
    boolean wasSyncing = syncing;
    syncing = true;
    try {
      // Iterates a copy, since removals change the live collection, and checks contains because an
      // earlier removal may already have taken the item with it.
      for(INode node : ArrayListHelper.createArrayList(getNodes())) {
        if(contains(node)) {
          super.remove(node);
        }
      }
      for(IEdge edge : ArrayListHelper.createArrayList(getEdges())) {
        if(contains(edge)) {
          super.remove(edge);
        }
      }
      // Removing items does not update the maps, so they are emptied here all at once.
      viewItems.clear();
      sources.clear();
      nodeKinds.clear();
    } finally {
      syncing = wasSyncing;
    }
  }

  /**
   * One full pass: work out what is shown, remove what is no longer shown, then create or update
   * nodes, edges and their parts.
   */
  private void synchronizeCore() {
    IGraph masterGraph = manager.getMasterGraph();
    // When the local root has left the master graph, the view is emptied and marked invalid
    // instead of throwing.
    if(localRoot != null && !masterGraph.contains(localRoot)) {
      invalid = true;
      clearView();
      return;
    }

    // Which master nodes are shown, how, and which shown node stands for each master node.
    LinkedHashMap<INode, NodeKind> shownNodes = new LinkedHashMap<INode, NodeKind>();
    // Maps each master node below the root to the shown node that stands for it: itself, or the
    // collapsed ancestor that hides it.
    Map<INode, INode> representatives = new HashMap<INode, INode>();
    collectNodes(masterGraph, localRoot, null, shownNodes, representatives);

    // Nodes that are gone or shown in another way are removed first.
    for(Map.Entry<INode, NodeKind> entry : new ArrayList<Map.Entry<INode, NodeKind>>(nodeKinds.entrySet())) {
      if(shownNodes.get(entry.getKey()) != entry.getValue()) {
        // viewItem may already return null when the node went out together with its parent.
        IModelItem view = viewItem(entry.getKey());
        if(view != null) {
          super.remove(view);
        }
        nodeKinds.remove(entry.getKey());
        forget(entry.getKey());
      }
    }
    // Removing nodes also takes their ports, labels and edges with them; purge drops the map
    // entries left behind by those removals.
    purge();

    // Edges that are no longer shown are removed before the nodes are brought up to date.
    Map<Object, IEdge> shownEdges = new LinkedHashMap<Object, IEdge>();
    // Keys are computed for every master edge; edges without a key are not shown. For an edge from
    // A inside collapsed folder F to a normally shown B, the key is FoldingEdgeStateId(edge, F,
    // true, B, false).
    for(IEdge masterEdge : masterGraph.getEdges()) {
      Object key = edgeKey(masterEdge, shownNodes, representatives);
      if(key != null) {
        shownEdges.put(key, masterEdge);
      }
    }
    // Folding edge ids compare by value, so a view edge survives when the freshly computed id
    // equals the old one; it is removed when its ends are now represented differently.
    for(Map.Entry<Object, IModelItem> entry : new ArrayList<Map.Entry<Object, IModelItem>>(viewItems.entrySet())) {
      if(entry.getValue() instanceof IEdge && !shownEdges.containsKey(entry.getKey())) {
        if(contains(entry.getValue())) {
          super.remove(entry.getValue());
        }
        forget(entry.getKey());
      }
    }
    purge();

    // Nodes in hierarchy order, so that each parent exists before its children.
    for(Map.Entry<INode, NodeKind> entry : shownNodes.entrySet()) {
      synchronizeNode(masterGraph, entry.getKey(), entry.getValue());
    }

    // Collects the edge-end port states placed in this pass, so that the cleanup below removes
    // only the ones no folding edge used.
    Set<Object> usedEdgePorts = new HashSet<Object>();
    for(Map.Entry<Object, IEdge> entry : shownEdges.entrySet()) {
      // Folding edges take their appearance from the folding edge state, while directly shown
      // edges mirror the master edge.
      if(entry.getKey() instanceof FoldingEdgeStateId) {
        synchronizeFoldingEdge((FoldingEdgeStateId)entry.getKey(), usedEdgePorts);
      } else {
        synchronizeMasterEdge(entry.getValue());
      }
    }

    // Ports that belonged to folding edges that are no longer shown.
    for(Map.Entry<Object, IModelItem> entry : new ArrayList<Map.Entry<Object, IModelItem>>(viewItems.entrySet())) {
      if(isEdgeEndPort(entry.getKey()) && !usedEdgePorts.contains(entry.getKey())) {
        if(contains(entry.getValue())) {
          super.remove(entry.getValue());
        }
        forget(entry.getKey());
      }
    }
    purge();
  }

  /**
   * Collects the shown children of the given master node, and for each master node below it the
   * shown node that stands for it.
   */
  private void collectNodes(IGraph masterGraph, INode parent, INode hiddenBy, Map<INode, NodeKind> shownNodes, Map<INode, INode> representatives) {
    // Walks the children of the given master node, starting at the local root.
    for(INode child : masterGraph.getChildren(parent)) {
      // Inside a collapsed node every descendant, expanded or not, maps to the outermost folder
      // node passed down as hiddenBy and is not shown; with F collapsed containing expanded G
      // containing A, both G and A map to F.
      if(hiddenBy != null) {
        representatives.put(child, hiddenBy);
        collectNodes(masterGraph, child, hiddenBy, shownNodes, representatives);
        continue;
      }
      // A shown node represents itself, so edges at it are drawn directly at it.
      representatives.put(child, child);
      if(masterGraph.isGroupNode(child)) {
        // This may ask the predicate for the first time for this node and cache the answer.
        if(isExpandedMaster(child)) {
          shownNodes.put(child, NodeKind.GROUP);
          collectNodes(masterGraph, child, null, shownNodes, representatives);
        } else {
          // The folder node itself is shown, and the recursion marks all its descendants as hidden
          // by it.
          shownNodes.put(child, NodeKind.FOLDER);
          collectNodes(masterGraph, child, child, shownNodes, representatives);
        }
      } else {
        shownNodes.put(child, NodeKind.NORMAL);
      }
    }
  }

  /**
   * Creates or updates the view node of one shown master node, then its labels and ports.
   */
  private void synchronizeNode(IGraph masterGraph, INode master, NodeKind kind) {
    INode masterParent = masterGraph.getParent(master);
    // Top-level nodes and children of the local root get no parent; any other parent is an
    // expanded group already created earlier in this pass.
    INode viewParent = masterParent == null || masterParent == localRoot ? null : (INode)viewItem(masterParent);
    RectD layout;
    INodeStyle style;
    List<Object> labelSources = new ArrayList<Object>();
    List<Object> portSources = new ArrayList<Object>();
    // For a folder node, the node's appearance comes from its folder node state, never from the
    // master group node.
    if(kind == NodeKind.FOLDER) {
      FolderNodeState state = manager.getFolderNodeState(master);
      // The converter initializes each state once per view, then updates it before every read, so
      // the values below are current.
      if(initializedStates.add(state)) {
        manager.getFolderNodeConverter().initializeFolderNodeState(state, this, master);
      }
      manager.getFolderNodeConverter().updateFolderNodeState(state, this, master);
      // Layout, style, labels and ports of the folder node are read from the state after the
      // update.
      layout = RectangleExtensions.toRectD(state.getLayout());
      style = state.getStyle();
      for(FoldingLabelState label : state.getLabels()) {
        labelSources.add(label);
      }
      for(FoldingPortState port : state.getPorts()) {
        portSources.add(port);
      }
    } else {
      // Normal and group nodes mirror the master node.
      layout = RectangleExtensions.toRectD(master.getLayout());
      style = master.getStyle();
      for(ILabel label : master.getLabels()) {
        labelSources.add(label);
      }
      for(IPort port : master.getPorts()) {
        portSources.add(port);
      }
    }

    INode view = (INode)viewItem(master);
    if(view == null) {
      // Folder nodes are created as plain nodes, group nodes as group nodes; the tag comes from
      // the master node in both cases.
      view = kind == NodeKind.GROUP ? super.createGroupNode(viewParent, layout, style, master.getTag()) : super.createNode(viewParent, layout, style, master.getTag());
      remember(master, view);
      nodeKinds.put(master, kind);
    } else {
      // Only differing properties are written, so unchanged nodes raise no change events; styles
      // are compared by reference.
      if(getParent(view) != viewParent) {
        super.setParent(view, viewParent);
      }
      if(!RectangleExtensions.toRectD(view.getLayout()).equals(layout)) {
        super.setNodeLayout(view, layout);
      }
      if(view.getStyle() != style) {
        super.setStyle(view, style);
      }
      updateTag(view, master.getTag());
    }
    // Labels come before ports; synchronizePorts removes node ports whose sources are gone,
    // together with edges attached to them.
    synchronizeLabels(view, labelSources);
    synchronizePorts(view, portSources);
  }

  /**
   * Returns the key under which the given master edge is shown: the edge itself if both of its
   * ends are shown directly, the id of its folding edge state if an end is shown by a folder node,
   * or null if the edge is not shown.
   */
  private Object edgeKey(IEdge masterEdge, Map<INode, NodeKind> shownNodes, Map<INode, INode> representatives) {
    // Returns the master edge, a FoldingEdgeStateId or null, as traced below.
    INode source = GraphExtensions.getSourceNode(masterEdge);
    INode target = GraphExtensions.getTargetNode(masterEdge);
    // Edges that lack a node at either end are not shown.
    if(source == null || target == null) {
      return null;
    }
    INode sourceRep = representatives.get(source);
    INode targetRep = representatives.get(target);
    // An end with no representative lies outside the local root, so the edge is not shown.
    if(sourceRep == null || targetRep == null) {
      return null;
    }
    boolean sourceCollapsed = shownNodes.get(sourceRep) == NodeKind.FOLDER;
    boolean targetCollapsed = shownNodes.get(targetRep) == NodeKind.FOLDER;
    // With both ends shown as themselves or as expanded groups, the master edge itself is the key.
    if(!sourceCollapsed && !targetCollapsed) {
      return masterEdge;
    }
    // An edge between two nodes inside the same folder node is not shown.
    if(sourceRep == targetRep && (sourceRep != source || targetRep != target)) {
      return null;
    }
    // The id records the current representatives and their collapsed flags, so expanding or moving
    // nodes yields a different id and a new folding edge.
    return new FoldingEdgeStateId(masterEdge, sourceRep, sourceCollapsed, targetRep, targetCollapsed);
  }

  private void synchronizeMasterEdge(IEdge masterEdge) {
    // A null view port means the master port's owner has no view item yet; the edge is then
    // skipped for this pass.
    IPort sourcePort = (IPort)viewItem(masterEdge.getSourcePort());
    IPort targetPort = (IPort)viewItem(masterEdge.getTargetPort());
    if(sourcePort == null || targetPort == null) {
      return;
    }
    // Creates or updates the view edge, then makes its bends and labels mirror the master edge in
    // order.
    IEdge view = synchronizeEdge(masterEdge, sourcePort, targetPort, masterEdge.getStyle(), masterEdge.getTag());
    List<Object> bendSources = new ArrayList<Object>();
    for(IBend bend : masterEdge.getBends()) {
      bendSources.add(bend);
    }
    synchronizeBends(view, bendSources);
    List<Object> labelSources = new ArrayList<Object>();
    for(ILabel label : masterEdge.getLabels()) {
      labelSources.add(label);
    }
    synchronizeLabels(view, labelSources);
  }

  private void synchronizeFoldingEdge(FoldingEdgeStateId id, Set<Object> usedEdgePorts) {
    IEdge masterEdge = id.getMasterEdge();
    // Ends at a collapsed node get null instead of a master port, leaving the manager to create
    // the port state for that end.
    FoldingEdgeState state = manager.getOrCreateEdgeState(id, id.isSourceCollapsed() ? null : masterEdge.getSourcePort(), id.isTargetCollapsed() ? null : masterEdge.getTargetPort());
    // As with folder nodes, the edge converter initializes each state once per view and updates it
    // on every pass.
    if(initializedStates.add(state)) {
      manager.getFoldingEdgeConverter().initializeFoldingEdgeState(state, this, masterEdge);
    }
    manager.getFoldingEdgeConverter().updateFoldingEdgeState(state, this, masterEdge);
    // Places or finds each end's view port; a null result means the end node has no view item, and
    // the edge is skipped.
    IPort sourcePort = endPort(state.getSourcePort(), id.getCurrentMasterSource(), usedEdgePorts);
    IPort targetPort = endPort(state.getTargetPort(), id.getCurrentMasterTarget(), usedEdgePorts);
    if(sourcePort == null || targetPort == null) {
      return;
    }
    // The view edge is keyed by the id, with style, tag, bends and labels taken from the state.
    IEdge view = synchronizeEdge(id, sourcePort, targetPort, state.getStyle(), state.getTag());
    List<Object> bendSources = new ArrayList<Object>();
    for(FoldingBendState bend : state.getBends()) {
      bendSources.add(bend);
    }
    synchronizeBends(view, bendSources);
    List<Object> labelSources = new ArrayList<Object>();
    for(FoldingLabelState label : state.getLabels()) {
      labelSources.add(label);
    }
    synchronizeLabels(view, labelSources);
  }

  /**
   * Returns the view port for an end of a folding edge. Ports that belong to the edge only are
   * placed on the node that stands for the end.
   */
  private IPort endPort(FoldingPortState portState, INode masterNode, Set<Object> usedEdgePorts) {
    // A master port that is shown is used directly.
    if(portState instanceof MasterPortState) {
      IPort port = (IPort)viewItem(((MasterPortState)portState).getMasterPort());
      if(port != null) {
        return port;
      }
    }
    // A folder port already placed on the folder node by synchronizePorts is used directly.
    if(portState instanceof FolderPortState) {
      IPort port = (IPort)viewItem(portState);
      if(port != null) {
        return port;
      }
    }
    // Otherwise the port belongs to the edge only and is placed on the view node of the end's
    // representative; a master port state whose port is not shown also ends up here.
    INode owner = (INode)viewItem(masterNode);
    if(owner == null) {
      return null;
    }
    // Marking the state used keeps the cleanup at the end of the pass from removing this port.
    usedEdgePorts.add(portState);
    IPort port = (IPort)viewItem(portState);
    // When the representative changed, the port sits on the wrong node; it is removed, along with
    // anything attached, and recreated on the new owner.
    if(port != null && port.getOwner() != owner) {
      super.remove(port);
      forget(portState);
      purge();
      port = null;
    }
    if(port == null) {
      // New ports take parameter, style and tag from the state; existing ones are updated only
      // where they differ.
      port = super.addPort(owner, portState.getLocationParameter(), portState.getStyle(), portState.getTag());
      remember(portState, port);
    } else {
      updatePort(port, portState.getLocationParameter(), portState.getStyle(), portState.getTag());
    }
    List<Object> labelSources = new ArrayList<Object>();
    for(FoldingLabelState label : portState.getLabels()) {
      labelSources.add(label);
    }
    synchronizeLabels(port, labelSources);
    return port;
  }

  /**
   * Determines whether the given source is the state of a port that is placed for a folding edge
   * only, rather than a port of a node.
   */
  private static boolean isEdgeEndPort(Object source) {
    // Folder port states are ports of folder nodes; every other port state kind counts as
    // belonging to a folding edge and is managed by endPort.
    return source instanceof FoldingPortState && !(source instanceof FolderPortState);
  }

  /**
   * Shared by both edge kinds; the key is the master edge or the folding edge id.
   */
  private IEdge synchronizeEdge(Object key, IPort sourcePort, IPort targetPort, IEdgeStyle style, Object tag) {
    IEdge view = (IEdge)viewItem(key);
    if(view == null) {
      view = super.createEdge(sourcePort, targetPort, style, tag);
      remember(key, view);
    } else {
      // Reconnects the edge when its ends changed, for example after a port was recreated on
      // another node.
      if(view.getSourcePort() != sourcePort || view.getTargetPort() != targetPort) {
        super.setEdgePorts(view, sourcePort, targetPort);
      }
      if(view.getStyle() != style) {
        super.setStyle(view, style);
      }
      updateTag(view, tag);
    }
    return view;
  }

  /**
   * Makes the ports of a node mirror the given sources: master ports, or folder port states for
   * folder nodes.
   */
  private void synchronizePorts(INode owner, List<Object> portSources) {
    // Edge-end ports on this node and ports not created by this view are left alone here; endPort
    // and the pass-end cleanup handle the edge-end ones.
    List<IPort> existing = new ArrayList<IPort>();
    for(IPort port : owner.getPorts()) {
      Object source = sources.get(port);
      if(source != null && !isEdgeEndPort(source)) {
        existing.add(port);
      }
    }
    // Ports whose source is no longer listed are removed; List.contains compares with equals.
    for(IPort port : existing) {
      if(!portSources.contains(sources.get(port))) {
        super.remove(port);
        forget(sources.get(port));
      }
    }
    // Removing ports also removes edges and labels at them, so their map entries are dropped.
    purge();
    // Each source is either a master IPort or a FoldingPortState, and values are read according to
    // that type.
    for(Object source : portSources) {
      IPortLocationModelParameter parameter = source instanceof IPort ? ((IPort)source).getLocationParameter() : ((FoldingPortState)source).getLocationParameter();
      IPortStyle style = source instanceof IPort ? ((IPort)source).getStyle() : ((FoldingPortState)source).getStyle();
      Object tag = source instanceof IPort ? ((IPort)source).getTag() : ((FoldingPortState)source).getTag();
      IPort view = (IPort)viewItem(source);
      if(view == null) {
        view = super.addPort(owner, parameter, style, tag);
        remember(source, view);
      } else {
        updatePort(view, parameter, style, tag);
      }
      List<Object> labelSources = new ArrayList<Object>();
      if(source instanceof IPort) {
        for(ILabel label : ((IPort)source).getLabels()) {
          labelSources.add(label);
        }
      } else {
        for(FoldingLabelState label : ((FoldingPortState)source).getLabels()) {
          labelSources.add(label);
        }
      }
      synchronizeLabels(view, labelSources);
    }
  }

  /**
   * Writes only differing values: location parameter and style by reference, tag through
   * updateTag.
   */
  private void updatePort(IPort view, IPortLocationModelParameter parameter, IPortStyle style, Object tag) {
    if(view.getLocationParameter() != parameter) {
      super.setPortLocationParameter(view, parameter);
    }
    if(view.getStyle() != style) {
      super.setStyle(view, style);
    }
    updateTag(view, tag);
  }

  /**
   * Makes the labels of the given view item show the given sources, in this order.
   */
  private void synchronizeLabels(ILabelOwner owner, List<Object> labelSources) {
    // The sources of the current labels, in order; labels not created by this view contribute
    // null.
    List<Object> current = new ArrayList<Object>();
    for(ILabel label : owner.getLabels()) {
      current.add(sources.get(label));
    }
    // Any difference in the sequence, such as an added, removed or reordered label, rebuilds all
    // labels from scratch; for sources [a, b] shown as [b, a], both are removed and re-added as a,
    // b.
    if(!current.equals(labelSources)) {
      for(ILabel label : ArrayListHelper.createArrayList(owner.getLabels())) {
        Object source = sources.get(label);
        super.remove(label);
        if(source != null) {
          forget(source);
        }
      }
      for(Object source : labelSources) {
        ILabel view = super.addLabel(owner, labelText(source), labelParameter(source), labelStyle(source), labelSize(source), labelTag(source));
        remember(source, view);
      }
      // Rebuilt labels already carry current values, so the update loop is skipped.
      return;
    }
    // With the same sources in the same order, each label is updated in place; text and size
    // compare with equals, parameter and style by reference.
    for(ILabel view : owner.getLabels()) {
      Object source = sources.get(view);
      if(!Objects.equals(view.getText(), labelText(source))) {
        super.setLabelText(view, labelText(source));
      }
      if(view.getLayoutParameter() != labelParameter(source)) {
        super.setLabelLayoutParameter(view, labelParameter(source));
      }
      if(view.getStyle() != labelStyle(source)) {
        super.setStyle(view, labelStyle(source));
      }
      if(!Objects.equals(view.getPreferredSize(), labelSize(source))) {
        super.setLabelPreferredSize(view, labelSize(source));
      }
      updateTag(view, labelTag(source));
    }
  }

  /**
   * Label sources are master labels or label states; any other object fails the cast.
   */
  private static String labelText(Object source) {
    return source instanceof ILabel ? ((ILabel)source).getText() : ((FoldingLabelState)source).getText();
  }

  private static ILabelModelParameter labelParameter(Object source) {
    return source instanceof ILabel ? ((ILabel)source).getLayoutParameter() : ((FoldingLabelState)source).getLayoutParameter();
  }

  private static ILabelStyle labelStyle(Object source) {
    return source instanceof ILabel ? ((ILabel)source).getStyle() : ((FoldingLabelState)source).getStyle();
  }

  private static SizeD labelSize(Object source) {
    return source instanceof ILabel ? ((ILabel)source).getPreferredSize() : ((FoldingLabelState)source).getPreferredSize();
  }

  private static Object labelTag(Object source) {
    return source instanceof ILabel ? ((ILabel)source).getTag() : ((FoldingLabelState)source).getTag();
  }

  /**
   * Makes the bends of the given view edge show the given sources, in this order.
   */
  private void synchronizeBends(IEdge edge, List<Object> bendSources) {
    // Same strategy as synchronizeLabels: rebuild all bends if the source sequence differs, else
    // update them in place.
    List<Object> current = new ArrayList<Object>();
    for(IBend bend : edge.getBends()) {
      current.add(sources.get(bend));
    }
    if(!current.equals(bendSources)) {
      for(IBend bend : ArrayListHelper.createArrayList(edge.getBends())) {
        Object source = sources.get(bend);
        super.remove(bend);
        if(source != null) {
          forget(source);
        }
      }
      int index = 0;
      for(Object source : bendSources) {
        // The running index appends bends in source order.
        IBend view = super.addBend(edge, bendLocation(source), index++);
        // The tag is set after creation; because syncing is set, onTagChanged does not pass it
        // back to the source.
        view.setTag(bendTag(source));
        remember(source, view);
      }
      return;
    }
    for(IBend view : edge.getBends()) {
      Object source = sources.get(view);
      PointD location = bendLocation(source);
      // Locations are converted to PointD so that equals compares coordinates rather than point
      // objects.
      if(!PointExtensions.toPointD(view.getLocation()).equals(location)) {
        super.setBendLocation(view, location);
      }
      updateTag(view, bendTag(source));
    }
  }

  /**
   * Master bends expose an IPoint, which is converted to a PointD so it can be compared by value.
   */
  private static PointD bendLocation(Object source) {
    return source instanceof IBend ? PointExtensions.toPointD(((IBend)source).getLocation()) : ((FoldingBendState)source).getLocation();
  }

  private static Object bendTag(Object source) {
    return source instanceof IBend ? ((IBend)source).getTag() : ((FoldingBendState)source).getTag();
  }

  /**
   * Reference comparison; an equal but distinct tag object is still written.
   */
  private static void updateTag(IModelItem view, Object tag) {
    if(view.getTag() != tag) {
      view.setTag(tag);
    }
  }

  /**
   * Keeps viewItems and sources in step as inverse maps.
   */
  private void remember(Object source, IModelItem view) {
    viewItems.put(source, view);
    sources.put(view, source);
  }

  /**
   * Drops both directions of a link, given its source.
   */
  private void forget(Object source) {
    IModelItem view = viewItems.remove(source);
    if(view != null) {
      sources.remove(view);
    }
  }

  /**
   * Returns the view item shown for the given source, or null if there is none or it was removed
   * together with another item.
   */
  private IModelItem viewItem(Object source) {
    // Drops a stale link when the view item was removed indirectly, for example an edge removed
    // with its node, so callers never see removed items.
    IModelItem view = viewItems.get(source);
    if(view != null && !contains(view)) {
      forget(source);
      return null;
    }
    return view;
  }

  /**
   * Forgets all view items that were removed together with other items.
   */
  private void purge() {
    // Scans a copy of all links, since forget modifies viewItems.
    for(Map.Entry<Object, IModelItem> entry : new ArrayList<Map.Entry<Object, IModelItem>>(viewItems.entrySet())) {
      if(!contains(entry.getValue())) {
        forget(entry.getKey());
      }
    }
    // Master nodes whose view node is gone also leave nodeKinds, so the next pass treats them as
    // new.
    nodeKinds.keySet().removeIf(master -> !viewItems.containsKey(master));
  }

  //endregion

  //region changes made to the view

  @Nonnull
  @Override
  public INode createNode(@Nullable INode parent, @Nullable RectD layout, @Nullable INodeStyle style, @Nullable Object tag) {
    // During a pass, creation goes to the base graph; otherwise the node is created in the master
    // graph and the view returns the item that the following pass creates for it.
    if(syncing) {
      return super.createNode(parent, layout, style, tag);
    }
    // Creating inside a folder node puts the master node into a collapsed group; it is then not
    // shown, and shownItem throws IllegalStateException.
    INode master = manager.getMasterGraph().createNode(masterParent(parent), layout, style, tag);
    return (INode)shownItem(master);
  }

  @Nonnull
  @Override
  public INode createGroupNode(@Nullable INode parent, @Nullable RectD layout, @Nullable INodeStyle style, @Nullable Object tag) {
    if(syncing) {
      return super.createGroupNode(parent, layout, style, tag);
    }
    INode master = manager.getMasterGraph().createGroupNode(masterParent(parent), layout, style, tag);
    return (INode)shownItem(master);
  }

  /**
   * Translates a view parent to its master node; a null parent means the local root.
   */
  private INode masterParent(INode parent) {
    if(parent == null) {
      return localRoot;
    }
    Object master = sources.get(parent);
    // A parent that stands for a folding edge, a port or a label, or is unknown, is rejected.
    if(!(master instanceof INode)) {
      throw ExceptionHelper.createIllegalArgumentException("The parent does not belong to this view.", "parent");
    }
    return (INode)master;
  }

  /**
   * Returns the view item that shows the given new master item.
   */
  private IModelItem shownItem(Object source) {
    // Runs a pass so that the new master item or state gets its view item, then looks it up.
    synchronize();
    IModelItem view = viewItem(source);
    if(view == null) {
      throw new IllegalStateException("The new item is not shown in this view.");
    }
    return view;
  }

  @Override
  public void setNodeLayout(@Nonnull INode node, @Nonnull RectD layout) {
    if(syncing) {
      super.setNodeLayout(node, layout);
      return;
    }
    // masterSource throws for items that are not in this view.
    INode master = (INode)masterSource(node);
    // Folder nodes keep their layout in the folder node state; the master group node keeps its own
    // layout.
    if(nodeKinds.get(master) == NodeKind.FOLDER) {
      manager.getFolderNodeState(master).setLayout(layout);
    } else {
      manager.getMasterGraph().setNodeLayout(master, layout);
    }
  }

  @Override
  public void setStyle(@Nonnull INode node, @Nonnull INodeStyle style) {
    if(syncing) {
      super.setStyle(node, style);
      return;
    }
    // As with layouts, a folder node's style goes to its state and any other node's style to the
    // master node.
    INode master = (INode)masterSource(node);
    if(nodeKinds.get(master) == NodeKind.FOLDER) {
      manager.getFolderNodeState(master).setStyle(style);
    } else {
      manager.getMasterGraph().setStyle(master, style);
    }
  }

  @Override
  public void setParent(@Nonnull INode node, @Nullable INode parent) {
    if(syncing) {
      super.setParent(node, parent);
      return;
    }
    // Reparenting always happens in the master graph; a null view parent becomes the local root.
    manager.getMasterGraph().setParent((INode)masterSource(node), masterParent(parent));
  }

  @Override
  public void setIsGroupNode(@Nonnull INode node, boolean isGroupNode) {
    if(syncing) {
      super.setIsGroupNode(node, isGroupNode);
      return;
    }
    manager.getMasterGraph().setIsGroupNode((INode)masterSource(node), isGroupNode);
  }

  @Nonnull
  @Override
  public IPort addPort(@Nonnull IPortOwner owner, @Nullable IPortLocationModelParameter locationParameter, @Nullable IPortStyle style, @Nullable Object tag) {
    if(syncing) {
      return super.addPort(owner, locationParameter, style, tag);
    }
    // Only nodes and edges that stand for master items take ports; a folding edge, whose source is
    // an id, is rejected.
    Object master = masterSource(owner);
    if(!(master instanceof IPortOwner)) {
      throw ExceptionHelper.createIllegalArgumentException("Ports can only be added to nodes and edges of the master graph.", "owner");
    }
    // The port is added to the master graph; for a folder node, the view shows the port's folder
    // port state rather than the master port itself.
    IPort masterPort = manager.getMasterGraph().addPort((IPortOwner)master, locationParameter, style, tag);
    if(master instanceof INode && nodeKinds.get(master) == NodeKind.FOLDER) {
      return (IPort)shownItem(manager.getFolderNodeState((INode)master).getPortState(masterPort));
    }
    return (IPort)shownItem(masterPort);
  }

  @Override
  public void setPortLocationParameter(@Nonnull IPort port, @Nonnull IPortLocationModelParameter layoutParameter) {
    if(syncing) {
      super.setPortLocationParameter(port, layoutParameter);
      return;
    }
    // Ports backed by a folding state record the change in the state, others in the master graph.
    Object source = masterSource(port);
    if(source instanceof FoldingPortState) {
      ((FoldingPortState)source).setLocationParameter(layoutParameter);
    } else {
      manager.getMasterGraph().setPortLocationParameter((IPort)source, layoutParameter);
    }
  }

  @Override
  public void setStyle(@Nonnull IPort port, @Nonnull IPortStyle style) {
    if(syncing) {
      super.setStyle(port, style);
      return;
    }
    Object source = masterSource(port);
    if(source instanceof FoldingPortState) {
      ((FoldingPortState)source).setStyle(style);
    } else {
      manager.getMasterGraph().setStyle((IPort)source, style);
    }
  }

  @Override
  public IEdge createEdge(@Nonnull IPort sourcePort, @Nonnull IPort targetPort, @Nullable IEdgeStyle style, @Nullable Object tag) {
    if(syncing) {
      return super.createEdge(sourcePort, targetPort, style, tag);
    }
    // Both view ports must stand for master ports or folder ports; edge-end ports throw.
    IEdge master = manager.getMasterGraph().createEdge(masterPort(sourcePort, "sourcePort"), masterPort(targetPort, "targetPort"), style, tag);
    synchronize();
    // A directly shown edge is found under its own key.
    IModelItem view = viewItem(master);
    if(view == null) {
      // The edge ends at a folder node and is shown as a folding edge.
      for(Map.Entry<IModelItem, Object> entry : sources.entrySet()) {
        if(entry.getValue() instanceof FoldingEdgeStateId && ((FoldingEdgeStateId)entry.getValue()).getMasterEdge() == master) {
          view = entry.getKey();
          break;
        }
      }
    }
    if(view == null) {
      throw new IllegalStateException("The new edge is not shown in this view.");
    }
    return (IEdge)view;
  }

  @Override
  public void setEdgePorts(@Nonnull IEdge edge, @Nonnull IPort sourcePort, @Nonnull IPort targetPort) {
    if(syncing) {
      super.setEdgePorts(edge, sourcePort, targetPort);
      return;
    }
    Object source = masterSource(edge);
    // Folding edges reconnect their master edge; the next pass computes the new key.
    IEdge master = source instanceof FoldingEdgeStateId ? ((FoldingEdgeStateId)source).getMasterEdge() : (IEdge)source;
    manager.getMasterGraph().setEdgePorts(master, masterPort(sourcePort, "sourcePort"), masterPort(targetPort, "targetPort"));
  }

  /**
   * Maps a view port to the master port behind it; only master ports and folder port states have
   * one.
   */
  private IPort masterPort(IPort viewPort, String name) {
    Object source = sources.get(viewPort);
    if(source instanceof IPort) {
      return (IPort)source;
    }
    if(source instanceof FolderPortState) {
      return ((FolderPortState)source).getPort();
    }
    throw ExceptionHelper.createIllegalArgumentException("The port has no master port.", name);
  }

  @Override
  public void setStyle(@Nonnull IEdge edge, @Nonnull IEdgeStyle style) {
    if(syncing) {
      super.setStyle(edge, style);
      return;
    }
    Object source = masterSource(edge);
    // Folding edges keep their style in the edge state, looked up by the id.
    if(source instanceof FoldingEdgeStateId) {
      manager.getFoldingEdgeState((FoldingEdgeStateId)source).setStyle(style);
    } else {
      manager.getMasterGraph().setStyle((IEdge)source, style);
    }
  }

  @Nonnull
  @Override
  public IBend addBend(@Nonnull IEdge edge, @Nonnull PointD location, int index) {
    if(syncing) {
      return super.addBend(edge, location, index);
    }
    Object source = masterSource(edge);
    Object bendSource;
    // Bends of folding edges are stored in the edge state, which returns the new bend state; other
    // bends go to the master edge. Either source then gets its view bend in the next pass.
    if(source instanceof FoldingEdgeStateId) {
      bendSource = manager.getFoldingEdgeState((FoldingEdgeStateId)source).addBend(location, index);
    } else {
      bendSource = manager.getMasterGraph().addBend((IEdge)source, location, index);
    }
    return (IBend)shownItem(bendSource);
  }

  @Override
  public void setBendLocation(@Nonnull IBend bend, @Nonnull PointD newLocation) {
    if(syncing) {
      super.setBendLocation(bend, newLocation);
      return;
    }
    // Bend states record the location through the manager when their edge state has an id; master
    // bends move in the master graph.
    Object source = masterSource(bend);
    if(source instanceof FoldingBendState) {
      ((FoldingBendState)source).setLocation(newLocation);
    } else {
      manager.getMasterGraph().setBendLocation((IBend)source, newLocation);
    }
  }

  @Nonnull
  @Override
  public ILabel addLabel(@Nonnull ILabelOwner owner, @Nonnull String text, @Nullable ILabelModelParameter parameter, @Nullable ILabelStyle style, @Nullable SizeD preferredSize, @Nullable Object tag) {
    if(syncing) {
      return super.addLabel(owner, text, parameter, style, preferredSize, tag);
    }
    Object source = masterSource(owner);
    // Labels of master nodes, edges and ports go to the master graph, except labels of folder
    // nodes, which belong in the folder node state.
    if(source instanceof ILabelOwner && !(source instanceof INode && nodeKinds.get(source) == NodeKind.FOLDER)) {
      return (ILabel)shownItem(manager.getMasterGraph().addLabel((ILabelOwner)source, text, parameter, style, preferredSize, tag));
    }
    // Labels of folder nodes, folding edges and their ports are kept in the folding states.
    if(parameter == null) {
      parameter = GraphExtensions.createDefaultLabelLayoutParameter(this, owner);
    }
    if(style == null) {
      style = GraphExtensions.getLabelDefaults(this, owner).getStyleInstance(owner);
    }
    if(preferredSize == null) {
      preferredSize = new SizeD(0, 0);
    }
    FoldingLabelOwnerState state;
    // An INode source that reaches this branch is a folder node.
    if(source instanceof INode) {
      manager.addNodeLabel((INode)source, style, text, parameter, preferredSize, tag, true);
      state = manager.getFolderNodeState((INode)source);
    } else if(source instanceof FoldingEdgeStateId) {
      manager.addEdgeStateLabel((FoldingEdgeStateId)source, style, text, parameter, preferredSize, tag, true);
      state = manager.getFoldingEdgeState((FoldingEdgeStateId)source);
    } else if(source instanceof FolderPortState) {
      manager.addFolderPortLabel((FolderPortState)source, style, text, parameter, preferredSize, tag, true);
      state = (FolderPortState)source;
    } else if(source instanceof EdgeOwnerState) {
      EdgeOwnerState portState = (EdgeOwnerState)source;
      FoldingEdgeState edgeState = portState.getEdgeState();
      // The boolean tells whether the port is its edge's source port.
      manager.addPortLabel(new PortId(edgeState.getSourcePort() == portState, edgeState.getEdgeId()), style, text, parameter, preferredSize, tag, true);
      state = portState;
    } else {
      throw ExceptionHelper.createIllegalArgumentException("The owner does not belong to this view.", "owner");
    }
    // State labels are appended, so the new label is the owner's last one.
    return (ILabel)shownItem(state.getLabels().getItem(state.getLabels().size() - 1));
  }

  @Override
  public void setLabelText(@Nonnull ILabel label, @Nonnull String text) {
    if(syncing) {
      super.setLabelText(label, text);
      return;
    }
    Object source = masterSource(label);
    // The label updates that follow route the same way: label states record the change in the
    // state, master labels change in the master graph.
    if(source instanceof FoldingLabelState) {
      ((FoldingLabelState)source).setText(text);
    } else {
      manager.getMasterGraph().setLabelText((ILabel)source, text);
    }
  }

  @Override
  public void setLabelPreferredSize(@Nonnull ILabel label, @Nonnull SizeD preferredSize) {
    if(syncing) {
      super.setLabelPreferredSize(label, preferredSize);
      return;
    }
    Object source = masterSource(label);
    if(source instanceof FoldingLabelState) {
      ((FoldingLabelState)source).setPreferredSize(preferredSize);
    } else {
      manager.getMasterGraph().setLabelPreferredSize((ILabel)source, preferredSize);
    }
  }

  @Override
  public void setLabelLayoutParameter(@Nonnull ILabel label, @Nonnull ILabelModelParameter layoutParameter) {
    if(syncing) {
      super.setLabelLayoutParameter(label, layoutParameter);
      return;
    }
    Object source = masterSource(label);
    if(source instanceof FoldingLabelState) {
      ((FoldingLabelState)source).setLayoutParameter(layoutParameter);
    } else {
      manager.getMasterGraph().setLabelLayoutParameter((ILabel)source, layoutParameter);
    }
  }

  @Override
  public void setStyle(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
    if(syncing) {
      super.setStyle(label, style);
      return;
    }
    Object source = masterSource(label);
    if(source instanceof FoldingLabelState) {
      ((FoldingLabelState)source).setStyle(style);
    } else {
      manager.getMasterGraph().setStyle((ILabel)source, style);
    }
  }

  @Override
  public void remove(@Nonnull IModelItem item) {
    if(syncing) {
      super.remove(item);
      return;
    }
    Object source = masterSource(item);
    IGraph masterGraph = manager.getMasterGraph();
    // Removing a master item also removes whatever hangs off it in the master graph; the view
    // follows through the removal callbacks.
    if(source instanceof IModelItem) {
      masterGraph.remove((IModelItem)source);
    } else if(source instanceof FoldingEdgeStateId) {
      // A folding edge is removed by removing its master edge.
      masterGraph.remove(((FoldingEdgeStateId)source).getMasterEdge());
    } else if(source instanceof FolderPortState) {
      masterGraph.remove(((FolderPortState)source).getPort());
    } else if(source instanceof FoldingBendState) {
      // A bend state is removed through the manager by its current index in the edge state.
      FoldingBendState bend = (FoldingBendState)source;
      manager.removeBend(new BendId(bend.getIndex(), bend.getOwner().getEdgeId()), bend.asBend(), true);
    } else if(source instanceof FoldingLabelState) {
      removeStateLabel((FoldingLabelState)source, (ILabel)item);
    } else {
      // Only edge-end port states remain here; they exist only as part of their folding edge.
      throw ExceptionHelper.createIllegalArgumentException("The port belongs to a folding edge and cannot be removed on its own.", "item");
    }
  }

  /**
   * Passes a tag set on an item of the view on to the master item or folding state it stands for.
   */
  @Override
  void onTagChanged(IModelItem item, Object oldTag) {
    // The base class handles the change first; during a pass the tag came from the source, so
    // nothing is passed back.
    super.onTagChanged(item, oldTag);
    if(syncing) {
      return;
    }
    Object source = sources.get(item);
    Object tag = item.getTag();
    // The first matching branch wins; master items and any other tag owners take the tag directly.
    if(source instanceof ITagOwner) {
      ((ITagOwner)source).setTag(tag);
    } else if(source instanceof FoldingEdgeStateId) {
      manager.getFoldingEdgeState((FoldingEdgeStateId)source).setTag(tag);
    } else if(source instanceof FoldingLabelState) {
      ((FoldingLabelState)source).setTag(tag);
    } else if(source instanceof FoldingBendState) {
      ((FoldingBendState)source).setTag(tag);
    } else if(source instanceof FoldingPortState) {
      ((FoldingPortState)source).setTag(tag);
    }
  }

  /**
   * Removes a label state through the manager according to the kind of its owner, using the
   * label's current index.
   */
  private void removeStateLabel(FoldingLabelState label, ILabel view) {
    FoldingLabelOwnerState owner = label.getOwnerState();
    int index = label.getIndex();
    if(owner instanceof FolderNodeState) {
      // Folder node labels are addressed by index and master node.
      manager.removeNodeLabel(new FolderNodeRef(index, ((FolderNodeState)owner).getMasterNode()), view, true);
    } else if(owner instanceof FoldingEdgeState) {
      manager.removeEdgeStateLabel(new EdgeLabelId(index, ((FoldingEdgeState)owner).getEdgeId()), view, true);
    } else if(owner instanceof FolderPortState) {
      manager.removeFolderPortLabel((FolderPortState)owner, index, view, true);
    } else if(owner instanceof EdgeOwnerState) {
      FoldingEdgeState edgeState = ((EdgeOwnerState)owner).getEdgeState();
      // For edge-end ports, the boolean again tells whether the owner is the source port of its
      // edge.
      manager.removePortLabel(new PortId(edgeState.getSourcePort() == owner, edgeState.getEdgeId()), index, view, true);
    } else {
      // Labels of master ports are master labels.
      manager.getMasterGraph().remove(label.getLabel());
    }
  }

  /**
   * Returns what the given view item stands for.
   *
   * @throws IllegalArgumentException if the item does not belong to this view
   */
  private Object masterSource(IModelItem item) {
    // Null items and items without a source are rejected with an IllegalArgumentException.
    Object source = item != null ? sources.get(item) : null;
    if(source == null) {
      throw ExceptionHelper.createIllegalArgumentException("The item does not belong to this view.", "item");
    }
    return source;
  }

  //endregion

  //region changes reported by the manager

  final void onNodeCreated(Object sender, ItemEventArgs<INode> e) {
    // Each manager callback below ignores its arguments and runs a full pass, which compares
    // everything against the master graph and states.
    synchronize();
  }

  final void onNodeRemoved(Object sender, NodeEventArgs e) {
    // The removed node's expanded entry is dropped before the pass.
    expandedStates.remove(e.getItem());
    synchronize();
  }

  final void onParentChanged(Object sender, NodeEventArgs e) {
    synchronize();
  }

  final void onIsGroupNodeChanged(Object sender, NodeEventArgs e) {
    synchronize();
  }

  final void onNodeLayoutChanged(INode node) {
    synchronize();
  }

  final void onNodeStyleChanged(Object sender, ItemChangedEventArgs<INode, INodeStyle> e) {
    synchronize();
  }

  final void onTagChanged(ITagOwner item, Object oldValue, Object newValue) {
    synchronize();
  }

  final void onEdgeCreated(Object sender, ItemEventArgs<IEdge> e) {
    synchronize();
  }

  final void onEdgeRemoved(Object sender, ItemEventArgs<IEdge> e) {
    synchronize();
  }

  final void onEdgePortsChanged(Object sender, EdgeEventArgs e, boolean reversed) {
    synchronize();
  }

  final void onEdgeStyleChanged(Object sender, ItemChangedEventArgs<IEdge, IEdgeStyle> e) {
    synchronize();
  }

  final void onBendCreated(Object sender, ItemEventArgs<IBend> e) {
    synchronize();
  }

  final void onBendRemoved(Object sender, ItemEventArgs<IBend> e) {
    synchronize();
  }

  final void onBendLocationChanged(IBend bend) {
    synchronize();
  }

  final void onLabelAdded(Object sender, ItemEventArgs<ILabel> e) {
    synchronize();
  }

  final void onLabelRemoved(Object sender, ItemEventArgs<ILabel> e) {
    synchronize();
  }

  final void onLabelTextChanged(ILabel label, String oldValue) {
    synchronize();
  }

  final void onLabelStyleChanged(Object sender, ItemChangedEventArgs<ILabel, ILabelStyle> e) {
    synchronize();
  }

  final void onLabelLayoutParameterChanged(Object sender, ItemChangedEventArgs<ILabel, ILabelModelParameter> e) {
    synchronize();
  }

  final void onLabelPreferredSizeChanged(ILabel label) {
    synchronize();
  }

  final void onPortAdded(Object sender, ItemEventArgs<IPort> e) {
    synchronize();
  }

  final void onPortRemoved(Object sender, ItemEventArgs<IPort> e) {
    IPort port = e.getItem();
    // A removed port of a group node no longer has a state in the folder node.
    if(port.getOwner() instanceof INode && manager.getMasterGraph().contains(port.getOwner()) && manager.hasFolderNodeState((INode)port.getOwner())) {
      manager.getFolderNodeState((INode)port.getOwner()).removePortInternal(port);
    }
    synchronize();
  }

  final void onPortStyleChanged(Object sender, ItemChangedEventArgs<IPort, IPortStyle> e) {
    synchronize();
  }

  final void onPortLocationParameterChanged(IPort port) {
    synchronize();
  }

  final void onDisplaysInvalidated(Object sender, IEventArgs e) {
    // Only a repaint is requested here; nothing in the graph changed, so no pass runs.
    invalidateDisplays();
  }

  /**
   * The update requests for edge and node states also run a full pass.
   */
  final void updateEdgeStates(IEdge masterEdge) {
    synchronize();
  }

  final void updateNodeStates(INode masterNode) {
    synchronize();
  }

  /**
   * The remaining state callbacks likewise run a full pass.
   */
  final void onNodeStateLayoutChanged(INode masterNode, RectD bounds) {
    synchronize();
  }

  final void onNodeStateStyleChanged(INode masterNode, INodeStyle style) {
    synchronize();
  }

  final void onNodeLabelStateAdded(INode masterNode, ILabelStyle style, String text, ILabelModelParameter layoutParameter, SizeD preferredSize, Object tag) {
    synchronize();
  }

  final void onNodeLabelStateRemoved(FolderNodeRef ref) {
    synchronize();
  }

  final void onNodeLabelStateTextChanged(FolderNodeRef ref, String text) {
    synchronize();
  }

  final void onNodeLabelStateParameterChanged(FolderNodeRef ref, ILabelModelParameter parameter) {
    synchronize();
  }

  final void onNodeLabelStateStyleChanged(FolderNodeRef ref, ILabelStyle style) {
    synchronize();
  }

  final void onNodeLabelStatePreferredSizeChanged(FolderNodeRef ref, SizeD size) {
    synchronize();
  }

  final void onNodeLabelStateTagChanged(FolderNodeRef ref, Object tag) {
    synchronize();
  }

  final void onEdgeStateStyleChanged(FoldingEdgeStateId id, IEdgeStyle style) {
    synchronize();
  }

  final void onEdgeStateTagChanged(FoldingEdgeStateId id, Object tag) {
    synchronize();
  }

  final void onEdgeLabelStateAdded(FoldingEdgeStateId id, ILabelStyle style, String text, ILabelModelParameter layoutParameter, SizeD preferredSize, Object tag) {
    synchronize();
  }

  final void onEdgeLabelStateRemoved(EdgeLabelId id) {
    synchronize();
  }

  final void onEdgeLabelStateTextChanged(EdgeLabelId id, String text) {
    synchronize();
  }

  final void onEdgeLabelStateParameterChanged(EdgeLabelId id, ILabelModelParameter parameter) {
    synchronize();
  }

  final void onEdgeLabelStateStyleChanged(EdgeLabelId id, ILabelStyle style) {
    synchronize();
  }

  final void onEdgeLabelStatePreferredSizeChanged(EdgeLabelId id, SizeD size) {
    synchronize();
  }

  final void onEdgeLabelStateTagChanged(EdgeLabelId id, Object tag) {
    synchronize();
  }

  final void onBendStateAdded(BendId id, PointD location) {
    synchronize();
  }

  final void onBendStateRemoved(BendId id) {
    synchronize();
  }

  final void onBendStateLocationChanged(BendId id, PointD location) {
    synchronize();
  }

  final void onBendStateTagChanged(BendId id, Object tag) {
    synchronize();
  }

  final void onPortStateStyleChanged(IPort masterPort, IPortStyle style) {
    synchronize();
  }

  final void onPortStateStyleChanged(PortId id, IPortStyle style) {
    synchronize();
  }

  final void onPortStateLocationParameterChanged(IPort masterPort, IPortLocationModelParameter parameter) {
    synchronize();
  }

  final void onPortStateLocationParameterChanged(PortId id, IPortLocationModelParameter parameter) {
    synchronize();
  }

  final void onPortStateTagChanged(IPort masterPort, Object tag) {
    synchronize();
  }

  final void onPortStateTagChanged(PortId id, Object tag) {
    synchronize();
  }

  final void onPortLabelStateAdded(IPort masterPort, ILabelStyle style, String text, ILabelModelParameter layoutParameter, SizeD preferredSize, Object tag) {
    synchronize();
  }

  final void onPortLabelStateAdded(PortId id, ILabelStyle style, String text, ILabelModelParameter layoutParameter, SizeD preferredSize, Object tag) {
    synchronize();
  }

  final void onPortLabelStateRemoved(FolderPortState portState, int index) {
    synchronize();
  }

  final void onPortLabelStateRemoved(PortId id, int index) {
    synchronize();
  }

  final void onPortLabelStateTextChanged(IPort masterPort, int index, String text) {
    synchronize();
  }

  final void onPortLabelStateTextChanged(PortId id, int index, String text) {
    synchronize();
  }

  final void onPortLabelStateParameterChanged(IPort masterPort, int index, ILabelModelParameter parameter) {
    synchronize();
  }

  final void onPortLabelStateParameterChanged(PortId id, int index, ILabelModelParameter parameter) {
    synchronize();
  }

  final void onPortLabelStateStyleChanged(IPort masterPort, int index, ILabelStyle style) {
    synchronize();
  }

  final void onPortLabelStateStyleChanged(PortId id, int index, ILabelStyle style) {
    synchronize();
  }

  final void onPortLabelStatePreferredSizeChanged(IPort masterPort, int index, SizeD size) {
    synchronize();
  }

  final void onPortLabelStatePreferredSizeChanged(PortId id, int index, SizeD size) {
    synchronize();
  }

  final void onPortLabelStateTagChanged(IPort masterPort, int index, Object tag) {
    synchronize();
  }

  final void onPortLabelStateTagChanged(PortId id, int index, Object tag) {
    synchronize();
  }

  //endregion
}
