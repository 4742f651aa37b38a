/*
 * Copies all or a predicate-selected part of one graph into another: nodes first, then edges,
 * together with their labels, ports and bends, and optionally group relationships and folding view
 * states. The public copy overloads all funnel into the six-argument copy, which walks the nodes
 * in parent-before-child order, then resolves edges in repeated sweeps until no further edge can
 * be created. Styles, layout parameters and tags pass through copyValue, which consults an
 * identity cache that is emptied at the start and end of each copy call. Protected create and copy
 * hooks can be overridden, and each created item is reported first to the optional callback and
 * then to the registered listeners.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.ArrayListHelper;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.FlagsEnum;
import com.syvoto.yfiles.utils.GenericListCell;
import com.syvoto.yfiles.utils.GenericYList;
import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides methods to copy a graph.
 *
 * <p>
 * The copier uses a number of overridable <code>copy</code> methods. These methods get one or more model items as a parameter from which they create and configure a copy
 * of a model item.
 * </p>
 * <p>
 * To control which objects should be cloned and which objects should be added as reference, see {@link #getClone()}
 * and {@link #getReferentialIdentityTypes()}.
 * </p>
 */
public class GraphCopier {

    /**
     * Identity-keyed cache from master objects to their copies, so two equal but distinct styles
     * or tags get separate copies while one shared instance keeps being shared in the target
     * graph; filled by cacheCopy and emptied by clearCopyCache.
     */
    private final Map<Object, Object> copies = new IdentityHashMap<Object, Object>();
    /**
     * Flags whose types go through the cache in copyValue; with the default ALL, every style,
     * parameter and tag copied once is reused for later items that share the same instance.
     */
    private GraphCopier.CloneTypes referentialIdentityTypes = GraphCopier.CloneTypes.ALL;
    /**
     * Read both when choosing the node order and when deciding whether new nodes get parents, so
     * turning it off makes every copy a top-level node.
     */
    private boolean hierarchyCopyingEnabled = true;

    private boolean foldingStateCopyingEnabled = true;

    /**
     * The default is ALL with the TAGS bit cleared: 255 & ~64 = 191, so styles and parameters are
     * cloned while tags are passed on by reference.
     */
    private GraphCopier.CloneTypes cloneTypes = GraphCopier.CloneTypes.ALL.and(com.syvoto.yfiles.graph.GraphCopier.CloneTypes.TAGS.inverse());

    /**
     * A null master cannot be told apart by the map lookup, so its cached copy lives here, and
     * nullCopied records whether such an entry exists at all, since a cached value may itself be
     * null.
     */
    private Object nullCopy;
    private boolean nullCopied;
    /**
     * Compared by reference in createExpansionFilter, so only this exact instance selects the
     * expansion predicate.
     */
    static final MethodId EXPANDED_PREDICATE_ID = MethodId.create("com.syvoto.yfiles.graph.GraphCopier.ExpandedPredicateHelper#Predicate(com.syvoto.yfiles.graph.INode)yWorks.Graph.INode");

    /**
     * Defines which object types should be cloned during copy operations.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GraphCopier.CloneTypes.class, stringValue = "CloneTypes.All&~CloneTypes.Tags")
    @Nonnull
    public final GraphCopier.CloneTypes getClone() {
        return cloneTypes;
    }

    /**
     * Defines which object types should be cloned during copy operations.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GraphCopier.CloneTypes.class, stringValue = "CloneTypes.All&~CloneTypes.Tags")
    public final void setClone(@Nonnull GraphCopier.CloneTypes value) {
        cloneTypes = value;
    }

    /**
     * Central copy step for every style, parameter and tag: first checks the cache, then clones or
     * passes the value through, then caches it and fires the object-copied event when a new
     * instance resulted.
     */
    private <T> T copyValue( Class<T> type, @Nonnull GraphCopier.CloneTypes types, T value) {
        ObjectReference<T> result = new ObjectReference<T>();

        // Caching is on only if every bit of types is also set in referentialIdentityTypes; with
        // the default ALL (255) and EDGE_STYLE (2), 255 & 2 = 2, so edge styles are cached.
        final boolean cachingEnabled = referentialIdentityTypes.and(types).equals(types);
        if (cachingEnabled) {
            if (getCopy(type, value, result)) {
                return result.value;
            }
        }
        // Cloning needs both the matching flag and an ICloneable value; with the default flags a
        // tag gives 191 & 64 = 0, so tags are handed over unchanged.
        if (cloneTypes.and(types).equals(types) && (value instanceof ICloneable)) {
            result.value = (T) ((ICloneable) value).clone();
        } else {
            result.value = value;
        }
        // The pass-through value is cached as well, so a later request for the same master returns
        // the same object without re-evaluating the flags.
        if (cachingEnabled) {
            cacheCopy(value, result.value);
        }
        // Identity comparison: a value that was handed over unchanged raises no object-copied
        // event.
        if (result.value != value) {
            onObjectCopied(new com.syvoto.yfiles.graph.ItemCopiedEventArgs<Object>(value, result.value));
        }
        return result.value;
    }

    /**
     * Called when copying an object is complete.
     */
    protected void onObjectCopied(@Nonnull ItemCopiedEventArgs<Object> eventArgs) {
        // Runs the combined object-copied listeners, if any are registered; invoked from copyValue
        // only when the result is a different instance.
        if (objectCopiedDelegate != null) {
            objectCopiedDelegate.onEvent(this, eventArgs);
        }
    }

    /**
     * Called to copy an edge style.
     */
    @Nonnull
    public IEdgeStyle copyEdgeStyle(@Nonnull IGraph graph, @Nonnull IEdge edge) {
        // The graph argument is not read; only the edge's current style is passed through
        // copyValue under the EDGE_STYLE flag.
        return copyValue(IEdgeStyle.class, GraphCopier.CloneTypes.EDGE_STYLE, edge.getStyle());
    }

    /**
     * Called to copy a port style.
     */
    @Nonnull
    public IPortStyle copyPortStyle(@Nonnull IGraph graph, @Nonnull IPort port) {
        return copyValue(IPortStyle.class, GraphCopier.CloneTypes.PORT_STYLE, port.getStyle());
    }

    /**
     * Called to copy a node style.
     */
    @Nonnull
    public INodeStyle copyNodeStyle(@Nonnull IGraph graph, @Nonnull INode node) {
        return copyValue(INodeStyle.class, GraphCopier.CloneTypes.NODE_STYLE, node.getStyle());
    }

    /**
     * Called to copy a label style.
     */
    @Nonnull
    public ILabelStyle copyLabelStyle(@Nonnull IGraph graph, @Nonnull ILabel label) {
        return copyValue(ILabelStyle.class, GraphCopier.CloneTypes.LABEL_STYLE, label.getStyle());
    }

    /**
     * Called to copy a label model parameter.
     */
    @Nonnull
    public ILabelModelParameter copyLabelLayoutParameter(@Nonnull IGraph graph, @Nonnull ILabel label) {
        // Used by addLabel when the source graph offers no fb, and by the folding state copies for
        // every label.
        return copyValue(ILabelModelParameter.class, GraphCopier.CloneTypes.LABEL_MODEL_PARAMETER, label.getLayoutParameter());
    }

    /**
     * Called to copy a port location parameter.
     */
    @Nonnull
    public IPortLocationModelParameter copyPortLocationParameter(@Nonnull IGraph graph, @Nonnull IPort port) {
        // Used by addPort when the source graph offers no fb, and by copyEdgeState and
        // copyFolderNodeState for state ports.
        return copyValue(IPortLocationModelParameter.class, GraphCopier.CloneTypes.PORT_LOCATION_MODEL_PARAMETER, port.getLocationParameter());
    }

    /**
     * Defines which object types should be updated as reference during copy operations.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GraphCopier.CloneTypes.class, stringValue = "ALL")
    @Nonnull
    public final GraphCopier.CloneTypes getReferentialIdentityTypes() {
        return referentialIdentityTypes;
    }

    /**
     * Defines which object types should be updated as reference during copy operations.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GraphCopier.CloneTypes.class, stringValue = "ALL")
    public final void setReferentialIdentityTypes(@Nonnull GraphCopier.CloneTypes value) {
        referentialIdentityTypes = value;
    }

    /**
     * Retrieves a cached copy for the provided master item.
     */
    protected <T> boolean getCopy( Class<T> type, @Nullable T masterItem, @Nullable ObjectReference<T> copy) {
        // Returns true whenever an entry exists, even if its value is not an instance of type; the
        // out value is then null, so callers cannot tell such a hit from a cached null.
        ObjectReference<Object> result = new ObjectReference<Object>();
        // A null master reads the separate null slot, and its hit flag is nullCopied rather than a
        // map lookup.
        if (masterItem == null) {
            copy.value = type.isInstance(nullCopy) ? (T) nullCopy : null;
            return nullCopied;
        }
        if (MapExtensions.tryGetValue(copies, masterItem, result)) {
            copy.value = type.isInstance(result.value) ? (T) result.value : null;
            return true;
        } else {
            copy.value = null;
            return false;
        }
    }

    /**
     * Stores a new cached copy for the provided master item.
     */
    protected <T> void cacheCopy(@Nullable T masterItem, @Nullable T copy) {
        // Overwrites any earlier entry for the same master; a null master only sets the null slot.
        if (masterItem == null) {
            nullCopy = copy;
            nullCopied = true;
            return;
        }
        copies.put(masterItem, copy);
    }

    /**
     * Gets whether or not to include group relationships when copying nodes.
     * <p>
     * Copying with a <code>false</code> value will result in a flat graph.
     * </p>
     */
    public final boolean isHierarchyCopyingEnabled() {
        return hierarchyCopyingEnabled;
    }

    /**
     * Sets whether or not to include group relationships when copying nodes.
     * <p>
     * Copying with a <code>false</code> value will result in a flat graph.
     * </p>
     */
    public final void setHierarchyCopyingEnabled(boolean value) {
        hierarchyCopyingEnabled = value;
    }

    /**
     * Gets whether or not to copy folding state items if a {@link FoldingManager} is available.
     * @see #isHierarchyCopyingEnabled()
     */
    public final boolean isFoldingStateCopyingEnabled() {
        return foldingStateCopyingEnabled;
    }

    /**
     * Sets whether or not to copy folding state items if a {@link FoldingManager} is available.
     * @see #isHierarchyCopyingEnabled()
     */
    public final void setFoldingStateCopyingEnabled(boolean value) {
        foldingStateCopyingEnabled = value;
    }

    /**
     * Copies all items of the source graph to the target graph.
     * @param graph The graph to copy items from
     * @param targetGraph The graph to copy items to.
     */
    public void copy(@Nonnull IGraph graph, @Nonnull IGraph targetGraph) {
        // Copies every item with an accept-all predicate, no target root, a zero offset and a
        // callback that does nothing.
        copy(graph, new java.util.function.Predicate<IModelItem>() {
            @Override
            public boolean test(IModelItem item) {
                return true;
            }
        }, targetGraph, null, PointD.ORIGIN, new IElementCopiedCallback() {
            @Override
            public void onElementCopied(IModelItem original, IModelItem copy) {
            }
        });
    }

    /**
     * Convenience method for copying items from one graph to another.
     * <p>
     * Copies the items of the source graph for which the provided <code>predicate</code> returns <code>true</code> to a target graph.
     * Edges are only created if both of their ports can be resolved in the target graph.
     * </p>
     * @param graph The graph to copy items from
     * @param predicate Decides which items are copied.
     * @param targetGraph The graph to copy items to.
     */
    public final void copy(@Nonnull IGraph graph, @Nonnull java.util.function.Predicate<IModelItem> predicate, @Nonnull IGraph targetGraph, @Nullable PointD targetOffset) {
        copy(graph, predicate, targetGraph, targetOffset, (IElementCopiedCallback) null);
    }

    /**
     * Convenience method for copying items from one graph to another.
     * <p>
     * Copies the items of the source graph for which the provided <code>predicate</code> returns <code>true</code> to a target graph.
     * Edges are only created if both of their ports can be resolved in the target graph.
     * </p>
     * @param graph The graph to copy items from
     * @param predicate Decides which items are copied.
     * @param targetGraph The graph to copy items to.
     */
    public final void copy(@Nonnull IGraph graph, @Nonnull java.util.function.Predicate<IModelItem> predicate, @Nonnull IGraph targetGraph) {
        // A new PointD() is used as offset, so copies keep their source coordinates.
        copy(graph, predicate, targetGraph, new PointD(), (IElementCopiedCallback) null);
    }

    /**
     * Convenience method for copying items from one graph to another.
     * <p>
     * Copies the items of the source graph for which the provided <code>predicate</code> returns <code>true</code> to a target graph.
     * Edges are only created if both of their ports can be resolved in the target graph.
     * </p>
     * @param graph The graph to copy items from
     * @param predicate Decides which items are copied.
     * @param targetGraph The graph to copy items to.
     * @param callback A callback delegate for each master item-clone pair created.
     */
    public void copy(@Nonnull IGraph graph, @Nonnull java.util.function.Predicate<IModelItem> predicate, @Nonnull IGraph targetGraph, @Nullable PointD targetOffset, @Nullable IElementCopiedCallback callback) {
        // Passes a null target root, so top-level copies get no common parent.
        copy(graph, predicate, targetGraph, null, targetOffset, callback);
    }

    /**
     * Depth-first pre-order over the grouping tree, so each parent comes before its children; for
     * top-level A and B with A containing C the result is A, C, B.
     */
    private static Iterable<INode> getNodesInHierarchyOrder(@Nonnull IGraph graph) {
        ArrayList<INode> result = new ArrayList<INode>();
        ArrayList<INode> stack = new ArrayList<INode>();
        // Children are pushed in reverse so the first child sits on top of the stack and is taken
        // first, keeping sibling order.
        CollectionExtensions.addAll(stack, IterableExtensions.reverse(graph.getChildren((INode) null)));
        while (stack.size() > 0) {
            INode currentNode = stack.get(stack.size() - 1);
            stack.remove(stack.size() - 1);
            result.add(currentNode);
            // Only group nodes with at least one child push further entries.
            if (graph.isGroupNode(currentNode) && graph.getChildren(currentNode).size() > 0) {
                CollectionExtensions.addAll(stack, IterableExtensions.reverse(graph.getChildren(currentNode)));
            }
        }
        return result;
    }

    /**
     * Convenience method for copying items from one graph to another.
     * <p>
     * Copies the items of the source graph for which the provided <code>predicate</code> returns <code>true</code> to a target graph.
     * Edges are only created if both of their ports can be resolved in the target graph.
     * </p>
     * @param graph The graph to copy items from
     * @param predicate Decides which items are copied.
     * @param targetGraph The graph to copy items to.
     * @param targetRootNode The root node in the target graph that will be used as a common root of all copied node hierarchies.
     */
    public final void copy(@Nonnull IGraph graph, @Nonnull java.util.function.Predicate<IModelItem> predicate, @Nonnull IGraph targetGraph, @Nullable INode targetRootNode, @Nonnull PointD targetOffset) {
        copy(graph, predicate, targetGraph, targetRootNode, targetOffset, (IElementCopiedCallback) null);
    }

    /**
     * Convenience method for copying items from one graph to another.
     * <p>
     * Copies the items of the source graph for which the provided <code>predicate</code> returns <code>true</code> to a target graph.
     * Edges are only created if both of their ports can be resolved in the target graph.
     * </p>
     * @param graph The graph to copy items from
     * @param predicate Decides which items are copied.
     * @param targetGraph The graph to copy items to.
     * @param targetRootNode The root node in the target graph that will be used as a common root of all copied node hierarchies.
     */
    public final void copy(@Nonnull IGraph graph, @Nonnull java.util.function.Predicate<IModelItem> predicate, @Nonnull IGraph targetGraph, @Nullable INode targetRootNode) {
        copy(graph, predicate, targetGraph, targetRootNode, new PointD(), (IElementCopiedCallback) null);
    }

    /**
     * Convenience method for copying items from one graph to another.
     * <p>
     * Copies the items of the source graph for which the provided <code>predicate</code> returns <code>true</code> to a target graph.
     * Edges are only created if both of their ports can be resolved in the target graph.
     * </p>
     * @param graph The graph to copy items from
     * @param predicate Decides which items are copied.
     * @param targetGraph The graph to copy items to.
     * @param targetRootNode The root node in the target graph that will be used as a common root of all copied node hierarchies.
     */
    public void copy(@Nonnull IGraph graph, @Nonnull java.util.function.Predicate<IModelItem> predicate, @Nonnull IGraph targetGraph, @Nullable INode targetRootNode, @Nonnull PointD targetOffset, @Nullable IElementCopiedCallback callback) {
        // A root that is not part of the target graph is rejected before the cache is touched or
        // any item is created.
        if (targetRootNode != null && !targetGraph.contains(targetRootNode)) {
            throw ExceptionHelper.createIllegalArgumentException("Target root node is not in target graph.", "targetRootNode");
        }

        // Drops cached copies left from an earlier run or from getOrCreateCopy calls made outside
        // a copy, so no stale sharing leaks into this copy.
        clearCopyCache();

        // These mappers link master items to their copies and are local to this call; ports drives
        // edge creation, nodes drives parent lookup and folding state, and ownerCache holds owners
        // found through fb.
        IMapper<IPort, IPort> ports = new Mapper<IPort, IPort>(IPort.class);
        IMapper<INode, INode> nodes = new Mapper<INode, INode>(INode.class);
        IMapper<IEdge, IEdge> edges = new Mapper<IEdge, IEdge>(IEdge.class);
        IMapper<IModelItem, IModelItem> ownerCache = new Mapper<IModelItem, IModelItem>(IModelItem.class);
        FoldingManager sourceManager = null;
        FoldingManager targetManager = null;

        if (isFoldingStateCopyingEnabled()) {
            sourceManager = getSourceFoldingManager(graph);
            targetManager = getTargetFoldingManager(targetGraph);
        }
        // Folding states are copied only if both graphs provide a manager; a single manager is
        // discarded so later checks need test only one of them.
        if (sourceManager == null || targetManager == null) {
            sourceManager = targetManager = null;
        }

        // Without hierarchy copying the plain node order is used and no parents are resolved.
        Iterable<INode> nodesToCopy = isHierarchyCopyingEnabled() ? getNodesInHierarchyOrder(graph) : graph.getNodes();
        if (isHierarchyCopyingEnabled()) {
            // Maps the null parent to the root (or to null), so the ancestor walk below stops at
            // the root once it reaches the top of the source hierarchy.
            if (targetGraph.contains(targetRootNode)) {
                nodes.setValue(null, targetRootNode);
            } else {
                nodes.setValue(null, null);
            }
        }

        java.util.function.Predicate<INode> savedExpandedPredicate = null;
        final GraphCopier.ExpansionState expansionState = new GraphCopier.ExpansionState();
        IMapper<INode, Boolean> expansionStates = null;
        // The mapper, if registered in the source graph, supplies a per-node expansion flag for
        // group nodes.
        IMapperRegistry registry = graph.lookup(IMapperRegistry.class);
        if (registry != null) {
            expansionStates = registry.getMapper(INode.class, Boolean.class, "yWorks.yFiles.UI.Model.GraphClipboard.DefaultExpansionState");
        }
        // The target manager's predicate is saved before it is replaced and put back in the
        // finally block, so the replacement lasts only while nodes are created.
        if (targetManager != null) {
            savedExpandedPredicate = targetManager.getDefaultExpandedPredicate();
            if (expansionStates != null) {
                // The replacement predicate ignores its node and returns the shared flag that is
                // set just before each group node is created.
                targetManager.setDefaultExpandedPredicate(expansionState::isExpanded);
            }
        }

        // Either lookup may be null, which disables the branches that depend on it.
        eb ownerMethods = graph.lookup(eb.class);
        fb folding = graph.lookup(fb.class);
        try {
            // Collects parents that were not copies of source nodes, so they can be enlarged to
            // fit their new children after all nodes exist.
            HashSet<INode> createdParentNodes = new HashSet<INode>();

            // Nodes rejected by the predicate are not created, but their labels and ports are
            // still offered to copyLabel and copyPort with a null owner.
            for (INode node : nodesToCopy) {
                if (predicate.test(node)) {
                    INode newNode = null;
                    if (isHierarchyCopyingEnabled()) {
                        // If the direct parent was not copied, the walk climbs until a copied
                        // ancestor is found; with G copied and its child P not, a node N under P
                        // gets G's copy as parent.
                        INode oldParent = graph.getParent(node);
                        INode parent = nodes.getValue(oldParent);
                        if (oldParent != null) {
                            INode p = oldParent;
                            while (parent == null && p != null) {
                                p = graph.getParent(p);
                                parent = nodes.getValue(p);
                            }
                            // Stores the result under the skipped parent too, so siblings under
                            // the same parent skip the walk.
                            nodes.setValue(oldParent, parent);
                        }
                        INode copiedParent = parent;
                        // Only when no copied ancestor and no root mapping exist does fb.b(node)
                        // supply the parent.
                        if (parent == null && folding != null) {
                            parent = folding.b(node);
                        }
                        if (graph.isGroupNode(node)) {
                            // Sets the shared flag right before copyGroupNode so the replaced
                            // default expanded predicate reports this node's recorded state.
                            if (expansionStates != null) {
                                expansionState.expanded = expansionStates.getValue(node);
                            }
                            newNode = copyGroupNode(graph, targetGraph, node, parent, targetOffset);
                        } else {
                            newNode = copyNode(graph, targetGraph, node, parent, targetOffset);
                        }
                        // parents supplied by the folding helper get enlarged afterwards
                        if (copiedParent == null & parent != null) {
                            createdParentNodes.add(parent);
                        }
                    } else {
                        newNode = copyNode(graph, targetGraph, node, targetOffset);
                    }
                    // A hook that returns null skips the node entirely: no mapping, no labels or
                    // ports, no events.
                    if (newNode != null) {
                        nodes.setValue(node, newNode);
                        for (ILabel label : ArrayListHelper.createArrayList(node.getLabels())) {
                            copyLabel(newNode, label, graph, targetGraph, predicate, callback, folding);
                        }
                        for (IPort port : ArrayListHelper.createArrayList(node.getPorts())) {
                            copyPort(newNode, port, ports, graph, targetGraph, predicate, callback, folding);
                        }
                        // Additional children reported by eb are copied like the node's own labels
                        // and ports, with the same predicate.
                        if (ownerMethods != null) {
                            for (IModelItem child : ownerMethods.b(node)) {
                                if (child instanceof ILabel) {
                                    copyLabel(newNode, (ILabel) child, graph, targetGraph, predicate, callback, folding);
                                } else if (child instanceof IPort) {
                                    copyPort(newNode, (IPort) child, ports, graph, targetGraph, predicate, callback, folding);
                                }
                            }
                        }
                        // Folder state is copied only when the source manager holds one for this
                        // node; by then the node's ports exist, which copyFolderNodeState pairs by
                        // index.
                        if (sourceManager != null && sourceManager.hasFolderNodeState(node)) {
                            copyFolderNodeState(targetManager, newNode, sourceManager.getFolderNodeState(node), callback, targetOffset);
                        }
                        // The per-call callback is told before the node-copied listeners.
                        if (callback != null) {
                            callback.onElementCopied(node, newNode);
                        }
                        onNodeCopied(node, newNode);
                    }
                } else {
                    // The owner is null here, so each label or port is created only if fb supplies
                    // an owner for it.
                    for (ILabel label : ArrayListHelper.createArrayList(node.getLabels())) {
                        copyLabel(null, label, graph, targetGraph, predicate, callback, folding);
                    }
                    for (IPort port : ArrayListHelper.createArrayList(node.getPorts())) {
                        copyPort(null, port, ports, graph, targetGraph, predicate, callback, folding);
                    }
                    if (ownerMethods != null) {
                        for (IModelItem child : ownerMethods.b(node)) {
                            if (child instanceof ILabel) {
                                copyLabel(null, (ILabel) child, graph, targetGraph, predicate, callback, folding);
                            } else if (child instanceof IPort) {
                                copyPort(null, (IPort) child, ports, graph, targetGraph, predicate, callback, folding);
                            }
                        }
                    }
                }
            }
            // Runs after every node is created, still inside the try, so enlargement happens while
            // the replaced predicate is in place.
            enlargeGroupNodes(targetGraph, createdParentNodes, folding != null ? folding.b() : null);
        } finally {
            // Restores the saved predicate even if copying a node threw.
            if (targetManager != null) {
                targetManager.setDefaultExpandedPredicate(savedExpandedPredicate);
            }
        }

        // Works on a linked copy of the edge list so edges can be dropped while walking it.
        GenericYList remainingEdges = new GenericYList(graph.getEdges());
        GenericListCell currentCell = remainingEdges.getFirstCell();
        while (currentCell != null) {
            GenericListCell nextCell = currentCell;
            currentCell = currentCell.getNext();
            // The next cell is read before removing the current one, which keeps the walk valid
            // after removal.
            if (!predicate.test(((IEdge) nextCell.getValue()))) {
                remainingEdges.removeCell(nextCell);
                IEdge originalEdge = (IEdge) nextCell.getValue();
                // Uses the fb replacement for the edge when one exists, falling back to the edge
                // itself when fb is absent or returns null.
                IEdge foldedEdge = folding != null ? folding.b(originalEdge, null) : originalEdge;
                foldedEdge = foldedEdge != null ? foldedEdge : originalEdge;
                for (ILabel label : ArrayListHelper.createArrayList(foldedEdge.getLabels())) {
                    copyLabel(null, label, graph, targetGraph, predicate, callback, folding);
                }

                // Bends get their running index; with a null edge copyBend only places them
                // through fb's owner.
                int bendIndex = 0;
                for (IBend bend : ArrayListHelper.createArrayList(foldedEdge.getBends())) {
                    copyBend(null, bend, bendIndex++, graph, targetGraph, predicate, targetOffset, callback, folding);
                }

                for (IPort port : ArrayListHelper.createArrayList(foldedEdge.getPorts())) {
                    copyPort(null, port, ports, graph, targetGraph, predicate, callback, folding);
                }
                if (ownerMethods != null) {
                    for (IModelItem child : ownerMethods.b(originalEdge)) {
                        if (child instanceof ILabel) {
                            copyLabel(null, (ILabel) child, graph, targetGraph, predicate, callback, folding);
                        } else if (child instanceof IPort) {
                            copyPort(null, (IPort) child, ports, graph, targetGraph, predicate, callback, folding);
                        } else if (child instanceof IBend) {
                            // Index -1 makes copyBend append the bend at the end of the owner's
                            // bends.
                            copyBend(null, (IBend) child, -1, graph, targetGraph, predicate, targetOffset, callback, folding);
                        }
                    }
                }
            }
        }

        // Now try to resolve remaining edges
        boolean pendingEdges = true;
        // Repeats full sweeps because an edge may end at a port owned by another edge, which
        // exists only after that edge is copied; the loop stops once a sweep creates nothing or no
        // edges remain.
        while (remainingEdges.size() > 0 && pendingEdges) {
            pendingEdges = false;
            currentCell = remainingEdges.getFirstCell();
            while (currentCell != null) {
                GenericListCell nextCell = currentCell;
                currentCell = currentCell.getNext();

                IEdge originalEdge = (IEdge) nextCell.getValue();
                // A port that was not copied maps to null, leaving the edge pending unless fb
                // supplies a port.
                IPort sourcePort = ports.getValue(originalEdge.getSourcePort());
                IPort targetPort = ports.getValue(originalEdge.getTargetPort());

                if (sourcePort == null && folding != null) {
                    sourcePort = folding.b(originalEdge, true);
                    if (sourcePort != null) {
                        // Records which target owner stood in for the source port's owner, so
                        // folding states can later find their master nodes.
                        ownerCache.setValue(originalEdge.getSourcePort().getOwner(), sourcePort.getOwner());

                        INode masterSource = originalEdge.getSourcePort().getOwner() instanceof INode ? (INode) originalEdge.getSourcePort().getOwner() : null;
                        INode masterTarget = sourcePort.getOwner() instanceof INode ? (INode) sourcePort.getOwner() : null;
                        // Climbs the source ancestors and the target parents together, mapping
                        // each source ancestor to the matching target ancestor; when the target
                        // has no further parent, the remaining ancestors map to the last one
                        // reached.
                        if (masterSource != null && masterTarget != null && isHierarchyCopyingEnabled()) {
                            while ((masterSource = graph.getParent(masterSource)) != null) {
                                INode mappedParent = targetGraph.getParent(masterTarget);
                                masterTarget = mappedParent != null ? mappedParent : masterTarget;
                                ownerCache.setValue(masterSource, masterTarget);
                            }
                        }
                    }
                }
                if (targetPort == null && folding != null) {
                    targetPort = folding.b(originalEdge, false);
                    if (targetPort != null) {
                        ownerCache.setValue(originalEdge.getTargetPort().getOwner(), targetPort.getOwner());

                        INode masterSource = originalEdge.getTargetPort().getOwner() instanceof INode ? (INode) originalEdge.getTargetPort().getOwner() : null;
                        INode masterTarget = targetPort.getOwner() instanceof INode ? (INode) targetPort.getOwner() : null;
                        if (masterSource != null && masterTarget != null && isHierarchyCopyingEnabled()) {
                            while ((masterSource = graph.getParent(masterSource)) != null) {
                                INode mappedParent = targetGraph.getParent(masterTarget);
                                masterTarget = mappedParent != null ? mappedParent : masterTarget;
                                ownerCache.setValue(masterSource, masterTarget);
                            }
                        }
                    }
                }
                // Edges with a missing end stay in the list for a later sweep.
                if (sourcePort != null && targetPort != null) {
                    IEdge foldedEdge = originalEdge;
                    if (folding != null) {
                        foldedEdge = folding.b(originalEdge, null);
                    }
                    foldedEdge = foldedEdge != null ? foldedEdge : originalEdge;
                    IEdge newEdge = copyEdge(graph, targetGraph, foldedEdge, sourcePort, targetPort);
                    if (newEdge != null) {
                        // The mapping is keyed by the original edge even when the folded edge
                        // supplied style, labels and bends.
                        edges.setValue(originalEdge, newEdge);
                        for (ILabel label : ArrayListHelper.createArrayList(foldedEdge.getLabels())) {
                            copyLabel(newEdge, label, graph, targetGraph, predicate, callback, folding);
                        }
                        int bendIndex = 0;
                        for (IBend bend : ArrayListHelper.createArrayList(foldedEdge.getBends())) {
                            copyBend(newEdge, bend, bendIndex++, graph, targetGraph, predicate, targetOffset, callback, folding);
                        }
                        for (IPort port : ArrayListHelper.createArrayList(foldedEdge.getPorts())) {
                            copyPort(newEdge, port, ports, graph, targetGraph, predicate, callback, folding);
                        }
                        // Removed only after the edge's own ports are copied, so edges waiting on
                        // those ports can resolve in this same sweep or the next.
                        remainingEdges.removeCell(nextCell);
                        if (ownerMethods != null) {
                            for (IModelItem child : ownerMethods.b(originalEdge)) {
                                if (child instanceof ILabel) {
                                    copyLabel(newEdge, (ILabel) child, graph, targetGraph, predicate, callback, folding);
                                } else if (child instanceof IPort) {
                                    copyPort(newEdge, (IPort) child, ports, graph, targetGraph, predicate, callback, folding);
                                } else if (child instanceof IBend) {
                                    copyBend(newEdge, (IBend) child, -1, graph, targetGraph, predicate, targetOffset, callback, folding);
                                }
                            }
                        }
                        if (sourceManager != null) {
                            // Each valid view state is re-keyed with the new edge and the copies
                            // of its current master ends, keeping the source and target collapse
                            // flags.
                            for (Map.Entry<FoldingEdgeStateId, FoldingEdgeState> entry : sourceManager.getAllValidViewStates(originalEdge)) {
                                FoldingEdgeStateId index = entry.getKey();

                                INode currentMasterSource = index.getCurrentMasterSource();
                                INode newMasterSource = nodes.getValue(currentMasterSource);
                                // A master end is looked up among copied nodes first, then among
                                // owners recorded through fb; states with either end unresolved
                                // are skipped.
                                newMasterSource = newMasterSource != null ? newMasterSource : (ownerCache.getValue(currentMasterSource) instanceof INode ? (INode) ownerCache.getValue(currentMasterSource) : null);
                                INode currentMasterTarget = index.getCurrentMasterTarget();
                                INode newMasterTarget = nodes.getValue(currentMasterTarget) != null ? nodes.getValue(currentMasterTarget) : (ownerCache.getValue(currentMasterTarget) instanceof INode ? (INode) ownerCache.getValue(currentMasterTarget) : null);

                                if (newMasterSource != null && newMasterTarget != null) {
                                    FoldingEdgeStateId newIndex = new FoldingEdgeStateId(newEdge, newMasterSource, index.isSourceCollapsed(), newMasterTarget, index.isTargetCollapsed());
                                    IEdge sourceEdge = entry.getValue().asEdge();
                                    // The state's source edge comes from fb when it returns one,
                                    // else from the view state itself.
                                    IEdge targetEdge = folding != null ? folding.b(originalEdge, entry.getKey()) : sourceEdge;
                                    targetEdge = targetEdge != null ? targetEdge : sourceEdge;
                                    copyEdgeState(targetManager, newIndex, targetEdge, callback, targetOffset);
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onElementCopied(originalEdge, newEdge);
                        }
                        onEdgeCopied(originalEdge, newEdge);
                        // Marks progress so another sweep is made for edges that may now resolve.
                        pendingEdges = true;
                    }
                }
            }
        }
        // Raised only after all edges that could be resolved are created; edges left pending are
        // not reported.
        onGraphCopied(graph, targetGraph);

        // Empties the cache again, so shared copies never span two copy calls.
        clearCopyCache();
    }

    /**
     * The returned predicate answers only when methodId is the very instance
     * EXPANDED_PREDICATE_ID; for any other id it throws IllegalArgumentException.
     */
    static java.util.function.Predicate<INode> createExpansionFilter( GraphCopier.ExpansionState expansionState,  MethodId methodId) {
        return new java.util.function.Predicate<INode>() {

            @Override
            public boolean test( INode node) {
                try {
                    if (methodId == EXPANDED_PREDICATE_ID)
                        return expansionState.isExpanded(node);
                } catch (IllegalArgumentException ex) {
                    throw ex;
                }

                throw new IllegalArgumentException();
            }
        };
    }

    /**
     * An empty set returns at once; otherwise groups are enlarged innermost first so an outer
     * group also fits its already grown inner groups.
     */
    private void enlargeGroupNodes(@Nonnull IGraph graph, @Nonnull Iterable<INode> nodes, @Nullable IInputModeContext context) {
        if (!IterableExtensions.any(nodes)) {
            return;
        }

        ArrayList<INode> sortedNodes = ArrayListHelper.createArrayList(nodes);
        Collections.sort(sortedNodes, new Comparator<INode>() {

            public int compare(INode a, INode b) {
                // A node that is a descendant of the other sorts first; unrelated nodes compare as
                // equal and keep no defined order.
                return GroupedGraphExtensions.getGroupingSupport(graph).isDescendant(a, b) ? -1 : GroupedGraphExtensions.getGroupingSupport(graph).isDescendant(b, a) ? 1 : 0;
            }
        });

        for (INode n : sortedNodes) {
            // The context, when fb.b() gives one, is passed to the grouping support; otherwise the
            // overload without context is used.
            if (context != null) {
                GroupedGraphExtensions.getGroupingSupport(graph).enlargeGroupNode(context, n, true);
            } else {
                GroupedGraphExtensions.getGroupingSupport(graph).enlargeGroupNode(n, true);
            }
        }
    }

    /**
     * Copies one bend if the predicate accepts it; with no new edge, fb may supply an owner whose
     * FoldingEdgeState receives the bend instead.
     */
    private void copyBend(IEdge edge, IBend bend, int bendIndex, IGraph graph, IGraph targetGraph, java.util.function.Predicate<IModelItem> predicate, @Nonnull PointD targetOffset, @Nullable IElementCopiedCallback callback, fb folding) {
        if (predicate.test(bend)) {
            if (edge == null && folding != null) {
                edge = folding.b(bend);
                if (edge != null) {
                    FoldingEdgeState foldingState = edge.<FoldingEdgeState>lookup(FoldingEdgeState.class);
                    if (foldingState != null) {
                        // Appended at the end of the state's bends and shifted by targetOffset;
                        // the passed bendIndex is not used in this branch.
                        IBend newBend = foldingState.addBend(PointD.add(PointExtensions.toPointD(bend.getLocation()), targetOffset), foldingState.getBends().size()).asBend();
                        if (callback != null) {
                            callback.onElementCopied(bend, newBend);
                        }
                        onBendCopied(bend, newBend);
                        return;
                    }
                }
            }
            if (edge != null) {
                // Index -1 appends: for an edge with 3 bends the new bend goes to index 3.
                IBend newBend = addBend(graph, targetGraph, edge, bend, targetOffset, bendIndex > -1 ? bendIndex : edge.getBends().size());
                if (newBend != null) {
                    if (callback != null) {
                        callback.onElementCopied(bend, newBend);
                    }
                    onBendCopied(bend, newBend);
                }
            }
        }
    }

    /**
     * Copies one accepted port, records it in ports for edge resolution, then copies its labels; a
     * rejected port still offers its labels with a null owner.
     */
    private void copyPort(IPortOwner newOwner, IPort port, IMapper<IPort, IPort> ports, IGraph graph, IGraph targetGraph, java.util.function.Predicate<IModelItem> predicate, @Nullable IElementCopiedCallback callback, fb folding) {
        if (predicate.test(port)) {
            if (newOwner == null && folding != null) {
                newOwner = folding.b(port);
            }
            // With no owner given and none from fb, the port and its labels are skipped.
            if (newOwner == null) {
                return;
            }
            FoldingEdgeState edgeOwnerState = newOwner.<FoldingEdgeState>lookup(FoldingEdgeState.class);
            FolderNodeState folderNodeState = newOwner.<FolderNodeState>lookup(FolderNodeState.class);
            // If the owner carries a FoldingEdgeState, the port goes to that state's master edge;
            // if a FolderNodeState, to its master node; otherwise to the owner itself.
            IPortOwner newPortOwner = edgeOwnerState != null ? newOwner.<FoldingEdgeStateId>lookup(FoldingEdgeStateId.class).getMasterEdge() : folderNodeState != null ? folderNodeState.getMasterNode() : newOwner;
            IPort newPort = addPort(graph, targetGraph, newPortOwner, port);
            if (newPort != null) {
                ports.setValue(port, newPort);
                for (ILabel label : ArrayListHelper.createArrayList(port.getLabels())) {
                    copyLabel(newPort, label, graph, targetGraph, predicate, callback, folding);
                }
                if (folderNodeState != null) {
                    IListEnumerable<FoldingPortState> ownerPorts = folderNodeState.getPorts();
                    // Locates the new port's index in its owner's port list, bounded by the
                    // shorter of that list and the folder state's ports, and fills the state port
                    // at the same index.
                    for (int i = 0; i < Math.min(ownerPorts.size(), newPort.getOwner().getPorts().size()); ++i) {
                        if (newPort.getOwner().getPorts().getItem(i) == newPort) {
                            ownerPorts.getItem(i).setLocationParameter(folding.b(this, targetGraph, port, newPort.getOwner()));
                            ownerPorts.getItem(i).setStyle(copyPortStyle(targetGraph, port));
                            for (ILabel label : port.getLabels()) {
                                // These state labels take text, parameter, style, size and tag
                                // directly from the source label, without going through copyValue.
                                ownerPorts.getItem(i).addLabel(label.getText(), label.getLayoutParameter(), label.getStyle(),
                                        label.getPreferredSize(), label.getTag());
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onElementCopied(port, newPort);
                }
                onPortCopied(port, newPort);
            }
        } else {
            for (ILabel label : ArrayListHelper.createArrayList(port.getLabels())) {
                copyLabel(null, label, graph, targetGraph, predicate, callback, folding);
            }
        }
    }

    /**
     * Copies one accepted label; with no owner, fb may supply one, and folding state owners get
     * the label on their state instead of through addLabel.
     */
    private void copyLabel(ILabelOwner newOwner, ILabel label, IGraph graph, IGraph targetGraph, java.util.function.Predicate<IModelItem> predicate, @Nullable IElementCopiedCallback callback, fb folding) {
        if (!predicate.test(label)) {
            return;
        }
        if (newOwner == null && folding != null) {
            newOwner = folding.b(label);
            // A null owner from fb means the label is dropped.
            if (newOwner == null) {
                return;
            }

            if (newOwner instanceof INode) {
                FolderNodeState folderNodeState = newOwner.<FolderNodeState>lookup(FolderNodeState.class);
                if (folderNodeState != null) {
                    ILabel newLabel = folderNodeState.addLabel(label.getText(), folding.b(this, targetGraph, label, newOwner), copyLabelStyle(targetGraph, label),
                            label.getPreferredSize(), copyLabelTag(label, label.getTag())).asLabel();
                    if (callback != null) {
                        callback.onElementCopied(label, newLabel);
                    }
                    onLabelCopied(label, newLabel);
                    return;
                }
            } else if (newOwner instanceof IEdge) {
                FoldingEdgeState foldingEdgeState = newOwner.<FoldingEdgeState>lookup(FoldingEdgeState.class);
                if (foldingEdgeState != null) {
                    ILabel newLabel = foldingEdgeState.addLabel(label.getText(), folding.b(this, targetGraph, label, newOwner), copyLabelStyle(targetGraph, label),
                                                                label.getPreferredSize(), copyLabelTag(label, label.getTag())).asLabel();
                    if (callback != null) {
                        callback.onElementCopied(label, newLabel);
                    }
                    onLabelCopied(label, newLabel);
                    return;
                }
            } else if (newOwner instanceof IPort) {
                // Tries the EdgeOwnerState lookup first and FolderPortState second; if both are
                // absent the label falls through to addLabel.
                FoldingPortState foldingPortState = newOwner.lookup(EdgeOwnerState.class);
                foldingPortState = foldingPortState != null ? foldingPortState : newOwner.lookup(FolderPortState.class);
                if (foldingPortState != null) {
                    ILabel newLabel = foldingPortState.addLabel(label.getText(), folding.b(this, targetGraph, label, newOwner), copyLabelStyle(targetGraph, label),
                            label.getPreferredSize(), copyLabelTag(label, label.getTag())).asLabel();
                    if (callback != null) {
                        callback.onElementCopied(label, newLabel);
                    }
                    onLabelCopied(label, newLabel);
                    return;
                }
            }
        }
        // Reached when an owner was given, or when fb's owner has no matching state; with no owner
        // at all nothing is created.
        if (newOwner != null) {
            ILabel newLabel = addLabel(graph, targetGraph, newOwner, label);
            if (newLabel != null) {
                if (callback != null) {
                    callback.onElementCopied(label, newLabel);
                }
                onLabelCopied(label, newLabel);
            }
        }
    }

    /**
     * Override point for the manager whose states receive copies; returning null turns off folding
     * state copying.
     */
    @Nullable
    protected FoldingManager getTargetFoldingManager(@Nonnull IGraph targetGraph) {
        return targetGraph.<FoldingManager>lookup(FoldingManager.class);
    }

    /**
     * Override point for the manager whose states are read; returning null also turns off folding
     * state copying.
     */
    @Nullable
    protected FoldingManager getSourceFoldingManager(@Nonnull IGraph graph) {
        return graph.<FoldingManager>lookup(FoldingManager.class);
    }

    /**
     * Resets both the map and the null slot; nullCopied must be cleared too, or a null master
     * would keep hitting an old entry.
     */
    protected void clearCopyCache() {
        nullCopy = null;
        nullCopied = false;
        copies.clear();
    }

    @Nullable
    protected IBend addBend(@Nonnull IGraph graph, @Nonnull IGraph targetGraph, @Nonnull IEdge edge, @Nonnull IBend bend, @Nonnull PointD targetOffset, int index) {
        // The location is shifted by targetOffset, so bend at (10, 20) with offset (5, 5) lands at
        // (15, 25).
        IBend bend2 = targetGraph.addBend(edge, PointD.add(PointExtensions.toPointD(bend.getLocation()), targetOffset), index);
        // The tag is copied only when the new bend's tag is not already the same instance as the
        // source tag.
        if (bend2.getTag() != bend.getTag()) {
            bend2.setTag(copyTag(bend, bend.getTag()));
        }
        return bend2;
    }

    @Nullable
    protected IEdge copyEdge(@Nonnull IGraph graph, @Nonnull IGraph targetGraph, @Nonnull IEdge edge, @Nonnull IPort sourcePort, @Nonnull IPort targetPort) {
        // Style and tag pass through their copy methods, so cloning and caching apply to them.
        return targetGraph.createEdge(sourcePort, targetPort, copyEdgeStyle(graph, edge), copyEdgeTag(edge, edge.getTag()));
    }

    @Nullable
    protected IPort addPort(@Nonnull IGraph graph, @Nonnull IGraph targetGraph, @Nonnull IPortOwner newOwner, @Nonnull IPort port) {
        fb foldingHelper = graph.<fb>lookup(fb.class);
        // A location parameter from fb in the source graph takes precedence over
        // copyPortLocationParameter.
        return targetGraph.addPort(newOwner, foldingHelper != null ? foldingHelper.b(this, targetGraph, port, newOwner) : copyPortLocationParameter(graph, port),
                copyPortStyle(graph, port), copyPortTag(port, port.getTag()));
    }

    @Nullable
    protected ILabel addLabel(@Nonnull IGraph graph, @Nonnull IGraph targetGraph, @Nonnull ILabelOwner labelOwner, @Nonnull ILabel label) {
        fb foldingHelper = graph.<fb>lookup(fb.class);
        // Same precedence as addPort: fb's parameter first, otherwise the copied layout parameter.
        ILabelModelParameter location = foldingHelper != null ? foldingHelper.b(this, targetGraph, label, labelOwner) : copyLabelLayoutParameter(graph, label);
        return targetGraph.addLabel(labelOwner, label.getText(), location, copyLabelStyle(graph, label), label.getPreferredSize(), copyLabelTag(label, label.getTag()));
    }

    @Nullable
    protected INode copyNode(@Nonnull IGraph graph, @Nonnull IGraph targetGraph, @Nonnull INode node, @Nonnull PointD targetOffset) {
        // The layout keeps its size and moves by targetOffset: a 30 x 40 node at (10, 20) with
        // offset (5, 5) starts at (15, 25).
        return targetGraph.createNode(RectangleExtensions.toRectD(node.getLayout()).getTranslated(targetOffset), copyNodeStyle(graph, node), copyNodeTag(node, node.getTag()));
    }

    @Nullable
    protected INode copyGroupNode(@Nonnull IGraph graph, @Nonnull IGraph targetGraph, @Nonnull INode node, @Nullable INode parent, @Nonnull PointD targetOffset) {
        // Creates the node as a group under the resolved parent, which may be null for a top-level
        // group.
        return targetGraph.createGroupNode(parent, RectangleExtensions.toRectD(node.getLayout()).getTranslated(targetOffset), copyNodeStyle(graph, node), copyNodeTag(node, node.getTag()));
    }

    @Nullable
    protected INode copyNode(@Nonnull IGraph graph, @Nonnull IGraph targetGraph, @Nonnull INode node, @Nullable INode parent, @Nonnull PointD targetOffset) {
        // Used for non-group nodes when hierarchy copying is on, so the node gets the resolved
        // parent.
        return targetGraph.createNode(parent, RectangleExtensions.toRectD(node.getLayout()).getTranslated(targetOffset), copyNodeStyle(graph, node), copyNodeTag(node, node.getTag()));
    }

    @Nullable
    protected Object copyLabelTag(@Nonnull ILabel label, @Nullable Object tag) {
        // Each per-item tag method forwards to copyTag, so overriding copyTag changes all four at
        // once.
        return copyTag(label, tag);
    }

    @Nullable
    protected Object copyEdgeTag(@Nonnull IEdge edge, @Nullable Object tag) {
        return copyTag(edge, tag);
    }

    @Nullable
    protected Object copyPortTag(@Nonnull IPort port, @Nullable Object tag) {
        return copyTag(port, tag);
    }

    @Nullable
    protected Object copyNodeTag(@Nonnull INode node, @Nullable Object tag) {
        return copyTag(node, tag);
    }

    @Nullable
    protected Object copyTag(@Nonnull IModelItem item, @Nullable Object tag) {
        // Tags go through copyValue under the TAGS flag; with the default flags they are cached
        // but not cloned.
        return copyValue(Object.class, GraphCopier.CloneTypes.TAGS, tag);
    }

    /**
     * Creates and caches a clone of the given object or returns the cached
     * clone if there is one.
     * @param <T> The type of the object to be copied.
     * @param masterItem The object to copy.
     * @param copyFactory A factory method to create a clone.
     * @return The copy of the given <code>masterItem</code>.
     */
    @Nullable
    public final <T> T getOrCreateCopy( Class<T> type, @Nullable T masterItem, @Nonnull java.util.function.Function<T, T> copyFactory) {
        // Shares the cache used by copyValue, so a copy created here is returned for the same
        // master until the cache is cleared, which copy does at its start and end.
        ObjectReference<T> copy = new ObjectReference<T>();
        if (getCopy(type, masterItem, copy)) {
            return copy.value;
        }

        // The factory runs only on a cache miss, and its result is cached even when null.
        copy.value = copyFactory.apply(masterItem);
        cacheCopy(masterItem, copy.value);
        return copy.value;
    }

    /**
     * Builds or reuses the target folding state for the new id, empties its labels and bends, then
     * fills style, tag, non-master ports, bends and labels from the source edge.
     */
    private void copyEdgeState( FoldingManager targetManager,  FoldingEdgeStateId newIndex, IEdge sourceEdge, @Nullable IElementCopiedCallback callback, @Nonnull PointD targetOffset) {
        FoldingEdgeState sourceState = sourceEdge.<FoldingEdgeState>lookup(FoldingEdgeState.class);
        // Ports of kind MASTER_PORT are bound to the new master edge's ports; other kinds pass
        // null and get state ports of their own.
        FoldingEdgeState targetState = targetManager.getOrCreateEdgeState(newIndex, sourceState.getSourcePortKind() == PortKind.MASTER_PORT ? newIndex.getMasterEdge().getSourcePort()
                : null, sourceState.getTargetPortKind() == PortKind.MASTER_PORT ? newIndex.getMasterEdge().getTargetPort() : null);
        // Clearing first keeps a reused state from gaining duplicate labels or bends.
        targetState.clearLabels();
        targetState.clearBends();
        targetState.setStyle(copyEdgeStyle(targetManager.getMasterGraph(), sourceEdge));
        // The edge tag is set directly, not through copyEdgeTag, so no cloning or caching applies
        // to it.
        targetState.setTag(sourceEdge.getTag());
        if (targetState.getSourcePortKind() != PortKind.MASTER_PORT) {
            targetState.getSourcePort().setTag(sourceEdge.getSourcePort().getTag());
            targetState.getSourcePort().setStyle(copyPortStyle(targetManager.getMasterGraph(), sourceEdge.getSourcePort()));
            targetState.getSourcePort().setLocationParameter(copyPortLocationParameter(targetManager.getMasterGraph(), sourceEdge.getSourcePort()));
            copyLabelOwnerState(targetManager, sourceEdge.getSourcePort(), targetState.getSourcePort(), callback);
            // Only ports of kind DUMMY_EDGE_PORT are reported to the callback and the port-copied
            // listeners.
            if (targetState.getSourcePortKind() == PortKind.DUMMY_EDGE_PORT) {
                if (callback != null) {
                    callback.onElementCopied(sourceEdge.getSourcePort(), targetState.getSourcePort().asPort());
                }
                onPortCopied(sourceEdge.getSourcePort(), targetState.getSourcePort().asPort());
            }
        }
        if (targetState.getTargetPortKind() != PortKind.MASTER_PORT) {
            targetState.getTargetPort().setTag(sourceEdge.getTargetPort().getTag());
            targetState.getTargetPort().setStyle(copyPortStyle(targetManager.getMasterGraph(), sourceEdge.getTargetPort()));
            targetState.getTargetPort().setLocationParameter(copyPortLocationParameter(targetManager.getMasterGraph(), sourceEdge.getTargetPort()));
            copyLabelOwnerState(targetManager, sourceEdge.getTargetPort(), targetState.getTargetPort(), callback);
            if (targetState.getTargetPortKind() == PortKind.DUMMY_EDGE_PORT) {
                if (callback != null) {
                    callback.onElementCopied(sourceEdge.getTargetPort(), targetState.getTargetPort().asPort());
                }
                onPortCopied(sourceEdge.getTargetPort(), targetState.getTargetPort().asPort());
            }
        }
        int i = 0;
        while (i < sourceEdge.getBends().size()) {
            IBend bend = sourceEdge.getBends().getItem(i);
            // Each bend keeps its source index i and is shifted by targetOffset.
            IBend newBend = targetState.addBend(PointD.add(PointExtensions.toPointD(bend.getLocation()), targetOffset), i).asBend();
            if (callback != null) {
                callback.onElementCopied(bend, newBend);
            }
            onBendCopied(bend, newBend);
            i++;
        }
        copyLabelOwnerState(targetManager, sourceEdge, targetState, callback);
    }

    /**
     * Adds one state label per source label, with parameter, style and tag passed through their
     * copy methods, and reports each pair.
     */
    private void copyLabelOwnerState( FoldingManager targetManager, ILabelOwner sourceOwner, FoldingLabelOwnerState targetOwner, IElementCopiedCallback callback) {
        for ( ILabel sourceLabel : sourceOwner.getLabels()) {
            SizeD preferredSize = sourceLabel.getPreferredSize();
            ILabel labelCopy = targetOwner.addLabel(sourceLabel.getText(), copyLabelLayoutParameter(targetManager.getMasterGraph(), sourceLabel),
                    copyLabelStyle(targetManager.getMasterGraph(), sourceLabel), preferredSize, copyLabelTag(sourceLabel, sourceLabel.getTag())).asLabel();
            if (callback != null) {
                callback.onElementCopied(sourceLabel, labelCopy);
            }
            onLabelCopied(sourceLabel, labelCopy);
        }
    }

    /**
     * Rewrites the target node's folder state: labels are cleared, then style, translated layout
     * and labels come from the source state.
     */
    private void copyFolderNodeState( FoldingManager targetManager, INode targetOwner,  FolderNodeState sourceState, @Nullable IElementCopiedCallback callback, @Nonnull PointD targetOffset) {
        FolderNodeState targetState = targetManager.getFolderNodeState(targetOwner);
        targetState.clearLabels();
        targetState.setStyle(copyNodeStyle(targetManager.getMasterGraph(), sourceState.asNode()));
        targetState.setLayout(RectangleExtensions.toRectD(sourceState.getLayout()).getTranslated(targetOffset));
        for ( FoldingLabelState sourceLabel : sourceState.getLabels()) {
            ILabel asLabel = sourceLabel.asLabel();
            SizeD preferredSize = sourceLabel.getPreferredSize();
            ILabel labelCopy = targetState.addLabel(sourceLabel.getText(), copyLabelLayoutParameter(targetManager.getMasterGraph(), asLabel),
                    copyLabelStyle(targetManager.getMasterGraph(), asLabel), preferredSize, copyLabelTag(asLabel, sourceLabel.getTag())).asLabel();
            if (callback != null) {
                callback.onElementCopied(asLabel, labelCopy);
            }
            onLabelCopied(asLabel, labelCopy);
        }
        IListEnumerable<FoldingPortState> targetPorts = targetState.getPorts();
        // Ports are paired by position only, up to the shorter of the two port lists; extra ports
        // on either side are left untouched.
        for (int i = 0; i < Math.min(sourceState.getPorts().size(), targetPorts.size()); ++i) {
            FoldingPortState sourcePortState = sourceState.getPorts().getItem(i);
            targetPorts.getItem(i).setLocationParameter(copyPortLocationParameter(targetManager.getMasterGraph(), sourcePortState.asPort()));
            targetPorts.getItem(i).setStyle(copyPortStyle(targetManager.getMasterGraph(), sourcePortState.asPort()));
            copyLabelOwnerState(targetManager, sourcePortState.asPort(), (FoldingLabelOwnerState) targetPorts.getItem(i), callback);
        }
    }
    /**
     * Each event keeps one combined delegate; adding combines with the current one and removing
     * takes the matching listener out again.
     */
    private IEventListener.Delegate<ItemCopiedEventArgs<INode>> nodeCopiedDelegate;

    public final void addNodeCopiedListener(IEventListener<ItemCopiedEventArgs<INode>> value) {
        nodeCopiedDelegate = AbstractDelegate.combine(nodeCopiedDelegate, IEventListener.Delegate.create(value));
    }
    public final void removeNodeCopiedListener(IEventListener<ItemCopiedEventArgs<INode>> value) {
        nodeCopiedDelegate = AbstractDelegate.remove(nodeCopiedDelegate, IEventListener.Delegate.create(value));
    }
    private IEventListener.Delegate<ItemCopiedEventArgs<IBend>> bendCopiedDelegate;

    public final void addBendCopiedListener(IEventListener<ItemCopiedEventArgs<IBend>> value) {
        bendCopiedDelegate = AbstractDelegate.combine(bendCopiedDelegate, IEventListener.Delegate.create(value));
    }
    public final void removeBendCopiedListener(IEventListener<ItemCopiedEventArgs<IBend>> value) {
        bendCopiedDelegate = AbstractDelegate.remove(bendCopiedDelegate, IEventListener.Delegate.create(value));
    }
    private IEventListener.Delegate<ItemCopiedEventArgs<Object>> objectCopiedDelegate;

    public final void addObjectCopiedListener(IEventListener<ItemCopiedEventArgs<Object>> value) {
        objectCopiedDelegate = AbstractDelegate.combine(objectCopiedDelegate, IEventListener.Delegate.create(value));
    }
    public final void removeObjectCopiedListener(IEventListener<ItemCopiedEventArgs<Object>> value) {
        objectCopiedDelegate = AbstractDelegate.remove(objectCopiedDelegate, IEventListener.Delegate.create(value));
    }
    private IEventListener.Delegate<ItemCopiedEventArgs<IEdge>> edgeCopiedDelegate;

    public final void addEdgeCopiedListener(IEventListener<ItemCopiedEventArgs<IEdge>> value) {
        edgeCopiedDelegate = AbstractDelegate.combine(edgeCopiedDelegate, IEventListener.Delegate.create(value));
    }
    public final void removeEdgeCopiedListener(IEventListener<ItemCopiedEventArgs<IEdge>> value) {
        edgeCopiedDelegate = AbstractDelegate.remove(edgeCopiedDelegate, IEventListener.Delegate.create(value));
    }
    private IEventListener.Delegate<ItemCopiedEventArgs<IPort>> portCopiedDelegate;

    public final void addPortCopiedListener(IEventListener<ItemCopiedEventArgs<IPort>> value) {
        portCopiedDelegate = AbstractDelegate.combine(portCopiedDelegate, IEventListener.Delegate.create(value));
    }
    public final void removePortCopiedListener(IEventListener<ItemCopiedEventArgs<IPort>> value) {
        portCopiedDelegate = AbstractDelegate.remove(portCopiedDelegate, IEventListener.Delegate.create(value));
    }
    private IEventListener.Delegate<ItemCopiedEventArgs<ILabel>> labelCopiedDelegate;

    public final void addLabelCopiedListener(IEventListener<ItemCopiedEventArgs<ILabel>> value) {
        labelCopiedDelegate = AbstractDelegate.combine(labelCopiedDelegate, IEventListener.Delegate.create(value));
    }
    public final void removeLabelCopiedListener(IEventListener<ItemCopiedEventArgs<ILabel>> value) {
        labelCopiedDelegate = AbstractDelegate.remove(labelCopiedDelegate, IEventListener.Delegate.create(value));
    }
    private IEventListener.Delegate<ItemCopiedEventArgs<IGraph>> graphCopiedDelegate;

    public final void addGraphCopiedListener(IEventListener<ItemCopiedEventArgs<IGraph>> value) {
        graphCopiedDelegate = AbstractDelegate.combine(graphCopiedDelegate, IEventListener.Delegate.create(value));
    }
    public final void removeGraphCopiedListener(IEventListener<ItemCopiedEventArgs<IGraph>> value) {
        graphCopiedDelegate = AbstractDelegate.remove(graphCopiedDelegate, IEventListener.Delegate.create(value));
    }
    /**
     * Each raise method reads the delegate into a local and checks it before invoking; all follow
     * the same pattern.
     */
    protected void onNodeCopied(@Nonnull INode original, @Nonnull INode copy) {
        final IEventListener.Delegate<ItemCopiedEventArgs<INode>> h = nodeCopiedDelegate;
        if (h != null) {
            nodeCopiedDelegate.onEvent(this, new ItemCopiedEventArgs<INode>(original, copy));
        }
    }
    protected void onBendCopied(@Nonnull IBend original, @Nonnull IBend copy) {
        final IEventListener.Delegate<ItemCopiedEventArgs<IBend>> h = bendCopiedDelegate;
        if (h != null) {
            bendCopiedDelegate.onEvent(this, new ItemCopiedEventArgs<IBend>(original, copy));
        }
    }
    protected void onEdgeCopied(@Nonnull IEdge original, @Nonnull IEdge copy) {
        final IEventListener.Delegate<ItemCopiedEventArgs<IEdge>> h = edgeCopiedDelegate;
        if (h != null) {
            edgeCopiedDelegate.onEvent(this, new ItemCopiedEventArgs<IEdge>(original, copy));
        }
    }
    protected void onLabelCopied(@Nonnull ILabel original, @Nonnull ILabel copy) {
        final IEventListener.Delegate<ItemCopiedEventArgs<ILabel>> h = labelCopiedDelegate;
        if (h != null) {
            labelCopiedDelegate.onEvent(this, new ItemCopiedEventArgs<ILabel>(original, copy));
        }
    }
    protected void onPortCopied(@Nonnull IPort original, @Nonnull IPort copy) {
        final IEventListener.Delegate<ItemCopiedEventArgs<IPort>> h = portCopiedDelegate;
        if (h != null) {
            portCopiedDelegate.onEvent(this, new ItemCopiedEventArgs<IPort>(original, copy));
        }
    }
    protected void onGraphCopied(@Nonnull IGraph original, @Nonnull IGraph copy) {
        final IEventListener.Delegate<ItemCopiedEventArgs<IGraph>> h = graphCopiedDelegate;
        if (h != null) {
            graphCopiedDelegate.onEvent(this, new ItemCopiedEventArgs<IGraph>(original, copy));
        }
    }

    /**
     * A single mutable flag shared by the replaced expanded predicate; its answer depends only on
     * the last value written, not on the node asked about.
     */
    private static class ExpansionState {

         boolean expanded;

        public final boolean isExpanded( INode node) {
            return expanded;
        }
    }

    /**
     * Defines the different types of objects that are cloned during copy operations.
     */
    public static final class CloneTypes extends FlagsEnum<GraphCopier.CloneTypes> {

        /**
         * Bit-flag values combined with and and inverse; combined values such as 191 are not among
         * the named constants.
         */
        private CloneTypes(int value, String name) {
            super(value, name);
        }

        /**
         * The original instance of node styles should be cloned during copy operations.
         */
        public static final GraphCopier.CloneTypes NODE_STYLE = new GraphCopier.CloneTypes(1, "NODE_STYLE");
        /**
         * The original instance of edge styles should be cloned during copy operations.
         */
        public static final GraphCopier.CloneTypes EDGE_STYLE = new GraphCopier.CloneTypes(2, "EDGE_STYLE");
        /**
         * The original instance of port styles should be cloned during copy operations.
         */
        public static final GraphCopier.CloneTypes PORT_STYLE = new GraphCopier.CloneTypes(4, "PORT_STYLE");
        /**
         * The original instance of label styles should be cloned during copy operations.
         */
        public static final GraphCopier.CloneTypes LABEL_STYLE = new GraphCopier.CloneTypes(8, "LABEL_STYLE");
        /**
         * The original instance of label layout parameters should be cloned during copy operations.
         */
        public static final GraphCopier.CloneTypes LABEL_MODEL_PARAMETER = new GraphCopier.CloneTypes(16, "LABEL_MODEL_PARAMETER");
        /**
         * The original instance of port location parameters should be cloned during copy operations.
         */
        public static final GraphCopier.CloneTypes PORT_LOCATION_MODEL_PARAMETER = new GraphCopier.CloneTypes(32, "PORT_LOCATION_MODEL_PARAMETER");
        /**
         * The original instance of tags should be cloned during copy operations.
         */
        public static final GraphCopier.CloneTypes TAGS = new GraphCopier.CloneTypes(64, "TAGS");
        /**
         * The original instance of styles, parameters, and tags should be cloned during copy operations.
         */
        public static final GraphCopier.CloneTypes ALL = new GraphCopier.CloneTypes(255, "ALL");

        /**
         * Named values searched by fromName and returned by getItems.
         */
        private static final GraphCopier.CloneTypes[] items = {
            NODE_STYLE,
            EDGE_STYLE,
            PORT_STYLE,
            LABEL_STYLE,
            LABEL_MODEL_PARAMETER,
            PORT_LOCATION_MODEL_PARAMETER,
            TAGS,
            ALL
        };

        @Override
        protected final GraphCopier.CloneTypes[] getItems() {
            return items;
        }

        @Override
        protected final GraphCopier.CloneTypes fromOrdinalImpl(int v) {
            return fromOrdinal(v);
        }

        /**
         * Known values map to their shared constants; any other value, such as 191, gets a new
         * unnamed instance on each call.
         */
        public static final GraphCopier.CloneTypes fromOrdinal(int v) {
            switch (v) {
                case 1:
                    return NODE_STYLE;
                case 2:
                    return EDGE_STYLE;
                case 4:
                    return PORT_STYLE;
                case 8:
                    return LABEL_STYLE;
                case 16:
                    return LABEL_MODEL_PARAMETER;
                case 32:
                    return PORT_LOCATION_MODEL_PARAMETER;
                case 64:
                    return TAGS;
                case 255:
                    return ALL;
            }
            return new GraphCopier.CloneTypes(v, null);
        }

        /**
         * Case-insensitive match on each named value's string form; returns null when no named
         * value matches.
         */
        public static final GraphCopier.CloneTypes fromName(String n) {
            for (GraphCopier.CloneTypes item : items) {
                if (item.toString().compareToIgnoreCase(n) == 0) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Returns ordinal(), the number that fromOrdinal turns back into a value.
         */
        public int value() {
            return ordinal();
        }
    }
}
