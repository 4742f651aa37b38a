package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.l;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link GroupingSupport}: the grouping helpers of a graph, under the names
 * the obfuscated code uses.
 */
public class dA extends GroupingSupport {
  private final IGraph graph;

  /**
   * Creates the grouping helpers for the given graph.
   */
  public dA(@Nonnull IGraph graph) {
    super(graph);
    // Kept apart from the base class because ă(INode) reads the children straight from this graph.
    this.graph = graph;
  }

  /**
   * Gets the grouping helpers for the given graph.
   * @throws IllegalArgumentException if the graph is not an {@link IGraph}
   */
  @Nonnull
  public static dA ă(@Nonnull nB graph) {
    // Any nB that is not an IGraph is rejected here, because the base class needs an IGraph.
    if (!(graph instanceof IGraph)) {
      throw new IllegalArgumentException("The graph must be an IGraph");
    }
    // Nothing is cached, so every call builds a new helper object, even for the same graph.
    return new dA((IGraph) graph);
  }

  /**
   * {@link #hasGroupNodes()}.
   */
  public final boolean Ă() {
    return hasGroupNodes();
  }

  /**
   * {@link #getDescendants(INode)}: the descendants of the node, parents before their children;
   * for null all nodes of the graph.
   */
  @Nonnull
  public final IEnumerable<INode> Ă(@Nullable INode parent) {
    return getDescendants(parent);
  }

  /**
   * {@link #getDescendantsBottomUp(INode)}: the descendants of the node, children before their
   * parents; for null all nodes of the graph.
   */
  @Nonnull
  public final IEnumerable<INode> ā(@Nullable INode parent) {
    return getDescendantsBottomUp(parent);
  }

  /**
   * Gets the direct children of the node; for null the top level nodes.
   */
  @Nonnull
  public final IListEnumerable<INode> ă(@Nullable INode parent) {
    return graph.getChildren(parent);
  }

  /**
   * {@link #isDescendant(INode, INode)}.
   */
  public final boolean ā(@Nullable INode descendant, @Nullable INode ancestor) {
    return isDescendant(descendant, ancestor);
  }

  /**
   * Enlarges the group node so that it encloses its children, and its ancestors too if
   * <code>recursive</code> is set; see {@link #enlargeGroupNode(INode, boolean)}.
   * @param context the input mode context the enlargement happens in
   */
  public final void ā(@Nullable l context, @Nonnull INode groupNode, boolean recursive) {
    // The context is not passed on. This overload behaves exactly like ā(INode, boolean) and
    // enlarges without an input mode context.
    enlargeGroupNode(groupNode, recursive);
  }

  /**
   * Enlarges the group node so that it encloses its children, and its ancestors too if
   * <code>recursive</code> is set, in the given input mode context; see
   * {@link #enlargeGroupNode(IInputModeContext, INode, boolean)}.
   */
  public final void ā(@Nonnull IInputModeContext context, @Nonnull INode groupNode, boolean recursive) {
    // Passes the context on, unlike the overload that takes an l context.
    enlargeGroupNode(context, groupNode, recursive);
  }

  /**
   * Enlarges the group node so that it encloses its children, and its ancestors too if
   * <code>recursive</code> is set; see {@link #enlargeGroupNode(INode, boolean)}.
   */
  public final void ā(@Nonnull INode groupNode, boolean recursive) {
    enlargeGroupNode(groupNode, recursive);
  }
}
