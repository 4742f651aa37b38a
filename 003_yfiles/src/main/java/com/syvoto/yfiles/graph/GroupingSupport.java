package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.HashSet;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.ListEnumerable;
import com.syvoto.yfiles.utils.SingletonList;
import com.syvoto.yfiles.view.GraphResources;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.INodeInsetsProvider;
import com.syvoto.yfiles.view.input.IReshapeHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides capabilities for working with grouped graphs.
 * This class takes into account a {@link FilteredGraphWrapper} as well.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class GroupingSupport {

  private final IGraph graph;

  /**
   * Creates a new instance of GroupingSupport for the given graph.
   * @param graph The graph to work with.
   */
  public GroupingSupport(@Nonnull IGraph graph) {
    if (graph == null) {
      throw ExceptionHelper.createArgumentNullException("graph");
    }
    this.graph = graph;
  }
  
  /**
   * Determines whether the graph contains group nodes.
   */
  public final boolean hasGroupNodes() {
    if(graph instanceof FilteredGraphWrapper) {
      if (((FilteredGraphWrapper) graph).isGroupingEnabled() == false) {
        return false;
      }
    }
    
    // Fast path: if not every node sits at the top level, some node has a parent and so a group
    // node exists.
    if (graph.getNodes().size() != graph.getChildren(null).size()) {
      return true;
    }
    
    // Every node is top level here, so only an empty group node can still make the answer true.
    for (INode node : graph.getNodes()) {
      if (graph.isGroupNode(node)) {
        return true;
      }
    }
    return false;

  }

  /**
   * Indicates whether grouping is enabled or not.
   *
   * <p>
   * Grouping is enabled when the graph contains group nodes or nested nodes, or is a
   * {@link FilteredGraphWrapper} that has seen grouping in its wrapped graph.
   * </p>
   */
  @Internal
  @Deprecated
  public final boolean isGroupingEnabled() {
    if (graph instanceof FilteredGraphWrapper) {
      return ((FilteredGraphWrapper) graph).isGroupingEnabled();
    }

    // Same fast path as hasGroupNodes: any nested node proves grouping is in use.
    if (graph.getNodes().size() != graph.getChildren(null).size()) {
      return true;
    }

    for (INode node : graph.getNodes()) {
      if (graph.isGroupNode(node)) {
        return true;
      }
    }
    return false;

  }

  /**
   * Enlarges the given node and each of its ancestors if necessary.
   * @param groupNode The node to enlarge.
   * @param recursive Whether to enlarge node and all its ancestors.
   */
  public final void enlargeGroupNode(@Nonnull INode groupNode, boolean recursive) {
    if (groupNode == null) {
      return;
    }
    INode node = groupNode;
    // Walks upward and stops at the first node that already encloses its children, since its
    // ancestors then need no change either.
    do {
      RectD newBounds = calculateMinimumEnclosedArea(node);
      RectD layout = RectangleExtensions.toRectD(node.getLayout());
      // The union with the current layout means the node only ever grows and never shrinks to its
      // children.
      RectD enclosing = RectD.add(layout, newBounds);
      if (RectD.notEquals(enclosing, layout)) {
        graph.setNodeLayout(node, enclosing);
      } else {
        return;
      }
      if (recursive) {
        node = graph.getParent(node);
      } else {
        return;
      }
    } while (node != null);
  }

  /**
   * Enlarges all group nodes that are too small in the graph.
   */
  public final void enlargeAllGroupNodes() {
    // Children come before their parents, so an inner group has grown before the outer group
    // measures it.
    for (INode groupNode : getDescendantsBottomUp(null)) {
      if (graph.getChildren(groupNode).size() > 0) {
        enlargeGroupNode(groupNode, false);
      }
    }
  }

  /**
   * Enlarges all group nodes that are too small in the graph.
   *
   * @param context The context in which the command executes
   */
  public final void enlargeAllGroupNodes(@Nonnull IInputModeContext context) {
    try (ICompoundEdit ce = GraphExtensions.beginEdit(graph, GraphResources.getString("EnlargeGroupNodes.UndoName"), GraphResources.getString("EnlargeGroupNodes.RedoName"))) {
      boolean anyNodeEnlarged = false;
      for (INode groupNode : getDescendantsBottomUp(null)) {
        if (graph.getChildren(groupNode).size() > 0) {
          anyNodeEnlarged |= enlargeNodeIfNeeded(context, groupNode);
        }
      }
      // Cancelling drops the empty compound edit, so an action that changed nothing leaves no undo
      // entry.
      if (!anyNodeEnlarged) {
        ce.cancel();
      }
    }
  }

  /**
   * Enlarges the given node and each of its ancestors if necessary.
   *
   * @param context The context in which the command executes.
   * @param groupNode The node to enlarge.
   * @param recursive Whether to enlarge node and all its ancestors.
   */
  public final void enlargeGroupNode(@Nonnull IInputModeContext context, @Nonnull INode groupNode, boolean recursive) {
    if (groupNode == null) {
      return;
    }
    INode node = groupNode;
    try (ICompoundEdit ce = GraphExtensions.beginEdit(graph, GraphResources.getString("EnlargeGroupNodes.UndoName"), GraphResources.getString("EnlargeGroupNodes.RedoName"))) {
      boolean anyNodeEnlarged = false;
      do {
        anyNodeEnlarged |= enlargeNodeIfNeeded(context, node);
        // The parent is read even when not recursive; the loop then breaks before it is used.
        node = graph.getParent(node);
        if (!recursive) {
          break;
        }
      } while (node != null);
      if (!anyNodeEnlarged) {
        ce.cancel();
      }

    }
  }

  /**
   * Resizes the given group node interactively using the node's {@link IReshapeHandler} if present.
   * <p>
   * This method works like a normal reshape operation and supports undo. The parent of the node is enlarged
   * if necessary.
   * </p>
   *
   * @param context The context in which the command executes
   * @param groupNode The group node that should be resized interactively.
   * @param newLayout The new layout of the node.
   */
  @Internal
  @Deprecated
  public final void reshapeInteractively(@Nonnull IInputModeContext context, @Nonnull INode groupNode, @Nonnull RectD newLayout) throws Throwable {
    try (ICompoundEdit ce = GraphExtensions.beginEdit(graph, GraphResources.getString("EnlargeGroupNodes.UndoName"), GraphResources.getString("EnlargeGroupNodes.RedoName"))) {
      // The session is created before reshaping so the handler captures the initial bounds it
      // later compares with.
      ReshapeSession session = new ReshapeSession(graph, groupNode, context);
      session.reshapeTo(newLayout);
      if (graph != null) {
        INode parent = graph.getParent(groupNode);
        if (parent != null) {
          // also enlarge parent if necessary.
          enlargeNodeIfNeeded(context, parent);
        }
      }
      // Finished last, after the parent has been enlarged, so the node's reshape completes only
      // once.
      session.finishReshape();
    }
  }


  private boolean enlargeNodeIfNeeded(@Nonnull IInputModeContext context, @Nonnull INode groupNode) {
    RectD newBounds = calculateMinimumEnclosedArea(groupNode);
    RectD layout = RectangleExtensions.toRectD(groupNode.getLayout());
    RectD enclosing = RectD.add(newBounds, layout);
    //consider size constraints of nodes when calculating the minimum size required to contain all children
    RectD constrainedBounds = GraphExtensions.calculateConstrainedBounds(groupNode, enclosing, false);
    // Comparison is against the pre-constraint layout, so a constraint-only growth still counts as
    // an enlargement.
    if(RectD.notEquals(constrainedBounds, layout)) {
      ReshapeSession session = new ReshapeSession(graph, groupNode, context);
      session.reshapeTo(constrainedBounds);
      session.finishReshape();
      return true;
    }
    return false;
  }

  /**
   * Handles required reshapes for a graph.
   */
  static final class ReshapeSession {
    private final IGraph graph;
    private final INode node;
    private final IInputModeContext context;
    private final IReshapeHandler reshapeHandler;
    /**
     * With no handler, initialBounds stays the default RectD and is never passed on.
     */
    private RectD initialBounds = new RectD();

    public final INode getNode() {
      return node;
    }

    @Nonnull
    public final RectD getInitialBounds() {
      return initialBounds;
    }

    private RectD currentBounds = new RectD();

    public ReshapeSession(IGraph graph, INode node, IInputModeContext context) {
      this.graph = graph;
      this.node = node;
      this.context = context;
      this.reshapeHandler = node.lookup(IReshapeHandler.class);
      if (reshapeHandler != null) {
        reshapeHandler.initializeReshape(context);
        // Current and initial bounds start equal, so finishing without a reshapeTo reports no size
        // change.
        this.currentBounds = this.initialBounds = RectangleExtensions.toRectD(reshapeHandler.getBounds());
      }
    }

    public final ReshapeSession reshapeTo(@Nonnull RectD newBounds) {
      currentBounds = newBounds;
      if (reshapeHandler != null) {
        reshapeHandler.handleReshape(context, initialBounds, currentBounds);
      } else {
        graph.setNodeLayout(node, currentBounds);
      }
      return this;
    }

    public final void finishReshape() {
      if (reshapeHandler != null) {
        reshapeHandler.reshapeFinished(context, initialBounds, currentBounds);
      } else {
        // Without a handler this repeats the layout set in reshapeTo, so finishing alone still
        // applies currentBounds.
        graph.setNodeLayout(node, currentBounds);
      }
    }

    /**
     * Without a handler nothing is undone; a layout already set by reshapeTo stays.
     */
    public final void abortReshape() {
      if (reshapeHandler != null) {
        reshapeHandler.cancelReshape(context, initialBounds);
      }
    }

  }
  /**
   * Calculates the minimum size that contains all children of the group node, taking into account the reported node insets.
   *
   * This is the minimum possible respectively the currently occupied area of the GroupNode.
   */
  @Nonnull
  public final RectD calculateMinimumEnclosedArea(@Nonnull INode groupNode) {
    // A node outside the graph fails here, while a non-group node in the graph simply yields an
    // empty rectangle.
    if(!graph.contains(groupNode)) {
      throw ExceptionHelper.createIllegalArgumentException("The node is not a regular group node", "groupNode");
    }

    if (!graph.isGroupNode(groupNode)) {
      return RectD.EMPTY;
    }

    // A custom calculator replaces both the union of the children and the inset padding.
    IGroupBoundsCalculator groupBoundsCalculator = groupNode.lookup(IGroupBoundsCalculator.class);
    if (groupBoundsCalculator != null) {
      return groupBoundsCalculator.calculateBounds(graph, groupNode);
    }

    // Starts empty, so a group with no children stays empty and gets no insets.
    RectD enclosing = RectD.EMPTY;

    for (INode child : graph.getChildren(groupNode)) {
      enclosing = RectD.add(enclosing, RectangleExtensions.toRectD(child.getLayout()));
    }

    enclosing = addNodeInsets(groupNode, enclosing);
    return enclosing;
  }

  @Nonnull
  private static RectD addNodeInsets(INode node, @Nonnull RectD rectangle) {
    // Insets are added only around real content; an empty group stays empty rather than becoming a
    // bare margin box.
    if (rectangle.isEmpty()) {
      return rectangle;
    }
    return RectD.add(rectangle, getNodeInsets(node));
  }

  @Nonnull
  private static InsetsD getNodeInsets(INode node) {
    INodeInsetsProvider insetsProvider = node.lookup(INodeInsetsProvider.class);
    if (insetsProvider != null) {
      return insetsProvider.getInsets(node);
    }
    // Default margin of 5 on every side; e.g. children spanning (10,10,20,20) give (5,5,30,30).
    return new InsetsD(5.0);
  }

  /**
   * Gets all the <b>descendant</b> of given node, i.e., the node that are in the subtree of {@code parent}.
   * There is no specific output ordering, see {@link #getDescendantsBottomUp(INode)} for the latter.
   */
  @Nonnull
  public final IEnumerable<INode> getDescendants(@Nullable INode parent) {
    ArrayList<INode> filteredNodesInGroup = new ArrayList<INode>();
    ArrayList<INode> childrenToProcess = new ArrayList<INode>();
    CollectionExtensions.addAll(childrenToProcess, graph.getChildren(parent));
    // Depth-first, using the list as a stack; each node is added before its children, so the
    // result is top-down per branch.
    while (childrenToProcess.size() > 0) {
      INode currentNode = childrenToProcess.get(childrenToProcess.size() - 1);
      childrenToProcess.remove(childrenToProcess.size() - 1);
      filteredNodesInGroup.add(currentNode);
      if (graph.isGroupNode(currentNode)) {
        IListEnumerable<INode> nodes = graph.getChildren(currentNode);
        if (nodes.size() > 0) {
          CollectionExtensions.addAll(childrenToProcess, nodes);
        }
      }
    }

    return new ListEnumerable<INode>(filteredNodesInGroup);
  }

  /**
   * Gets the path from the given node up to the root, including the start node.
   * The start node is the first element in the list and the root the last.
   */
  @Nonnull
  public final List<INode> getPathToRoot(@Nullable INode node) {
    if (node == null) {
      // A null node is the root, so the path is a single null entry rather than an empty list.
      return new SingletonList<INode>(node);
    }
    if (!graph.contains(node)) {
      throw ExceptionHelper.createIllegalArgumentException("Item is not contained in the graph.", "node");
    }
    List<INode> result = new ArrayList<INode>();
    do {
      result.add(node);
      node = graph.getParent(node);
    }
    while (node != null);
    return result;
  }

  /**
   * Gets all the <b>descendant</b> of given node, i.e., the node that are in the subtree of {@code parent}.
   * The result is ordered bottom up meaning that the children come before their parents.
   */
  @Nonnull
  public final IEnumerable<INode> getDescendantsBottomUp(@Nullable INode parent) {
    ArrayList<INode> filteredNodesInGroup = new ArrayList<INode>();
    ArrayList<INode> childrenToProcess = new ArrayList<INode>();
    CollectionExtensions.addAll(childrenToProcess, graph.getChildren(parent));
    while (childrenToProcess.size() > 0) {
      INode currentNode = childrenToProcess.get(childrenToProcess.size() - 1);
      childrenToProcess.remove(childrenToProcess.size() - 1);
      filteredNodesInGroup.add(currentNode);
      if (graph.isGroupNode(currentNode)) {
        IListEnumerable<INode> nodes = graph.getChildren(currentNode);
        if (nodes.size() > 0) {
          CollectionExtensions.addAll(childrenToProcess, nodes);
        }
      }
    }

    // Reversing the parent-first order puts every child ahead of its ancestors.
    Collections.reverse(filteredNodesInGroup);
    return new ListEnumerable<INode>(filteredNodesInGroup);
  }

  /**
   * Determines if {@code descendant} node is in the subtree of {@code ancestor}.
   *
   * @param descendant the potential descendant node
   * @param ancestor the potential ancestor node
   *
   * @return {@code true} when {@code ancestor} is the ancestor of {@code descendant}.
   * Both parameters must denote different nodes, that is, in case of {@code descendant == ancestor}
   * the returned value will be {@code false}.
   */
  public final boolean isDescendant(@Nullable INode descendant, @Nullable INode ancestor) {
    // Also makes two nulls report false rather than treating the root as its own ancestor.
    if (descendant == ancestor) {
      return false;
    }
    // try to find the ancestor walking up from the descendant
    INode node = null;
    // A null ancestor is the root, so any non-null descendant reaches it when the walk ends at
    // null.
    for (node = descendant; node != null; node = graph.getParent(node)) {
      if (node == ancestor) {
        break;
      }
    }

    // did we find the ancestor?
    if (node == ancestor) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Gets the first node that all given nodes have in common or {@code null} if they have no common ancestor.
   *
   * @param nodes the given nodes
   * @return the first parent that all given nodes have in common or {@code null} if they have no common ancestor.
   */
  @Nullable
  public final INode getNearestCommonAncestor(@Nonnull INode... nodes) {
    return getNearestCommonAncestor(Arrays.asList(nodes));
  }

  /**
   * Gets the first node that all given nodes have in common or {@code null} if they have no common ancestor.
   *
   * @param nodes the given nodes
   * @return the first parent that all given nodes have in common or {@code null} if they have no common ancestor.
   */
  @Nullable
  public final INode getNearestCommonAncestor(@Nonnull Iterable<INode> nodes) {
    // Tracks every ancestor already walked from a later node, so a node whose parent was seen
    // before skips the upward walk.
    Collection<INode> commonAncestorCandidates = new HashSet<INode>();
    ArrayList<INode> firstPathToRoot = new ArrayList<INode>();
    IEnumerator<INode> enumerator = CollectionExtensions.getEnumerator(nodes);
    if (enumerator.moveNext()) {
      // The search starts at the parent, so a node never counts as its own ancestor; a top-level
      // node yields null right away.
      INode first = graph.getParent(enumerator.current());
      if (first == null) {
        return null;
      }
      for (INode tmp = first; tmp != null; tmp = graph.getParent(tmp)) {
        firstPathToRoot.add(tmp);
      }
      // A trailing null stands for the root, so the upward walk from a later node always finds an
      // index before running off the top.
      firstPathToRoot.add(null);
      commonAncestorCandidates.add(first);
      INode nearestCommonAncestor = first;
      while (enumerator.moveNext()) {
        INode node = enumerator.current();
        INode parent = graph.getParent(node);
        if (parent == null) {
          return null;
        }
        if (!commonAncestorCandidates.contains(parent)) {
          INode tmp = parent;
          do {
            int indexInPath = firstPathToRoot.indexOf(tmp);
            if (indexInPath >= 0) {
              // Index 0 means the current candidate is already on the path; otherwise the path is
              // trimmed so it starts at the new, higher common ancestor.
              if (indexInPath > 0) {
                // trim path because we have found a common ancestor
                firstPathToRoot.subList(0, indexInPath).clear();
              }
              break;
            }
            commonAncestorCandidates.add(tmp);
            tmp = graph.getParent(tmp);
          }
          while (true);
          // Can be null when the only shared level is the root, which is then returned as "no
          // common ancestor".
          nearestCommonAncestor = tmp;
        }
      }
      return nearestCommonAncestor;
    }
    return null;
  }
}
