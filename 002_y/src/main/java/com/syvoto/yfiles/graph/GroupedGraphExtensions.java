package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helpers for graphs with grouping: creating group nodes and fitting them to their contents.
 */
public final class GroupedGraphExtensions {
  private GroupedGraphExtensions() {
  }

  /**
   * Gets the grouping support of the graph: the one the graph provides through its lookup, or a new
   * one for it.
   */
  @Nonnull
  public static GroupingSupport getGroupingSupport(@Nonnull IGraph graph) {
    if (graph == null) {
      throw ExceptionHelper.createArgumentNullException("graph");
    }
    // When the lookup has no support, every call builds a new GroupingSupport.
    GroupingSupport support = graph.lookup(GroupingSupport.class);
    return support != null ? support : new GroupingSupport(graph);
  }

  /**
   * Fits the layout of the group node to its contents. A group node without children keeps its
   * layout.
   */
  public static void adjustGroupNodeLayout(@Nonnull IGraph graph, @Nonnull INode groupNode) {
    RectD area = getGroupingSupport(graph).calculateMinimumEnclosedArea(groupNode);
    // An empty area is never applied as a layout.
    if (!area.isEmpty()) {
      graph.setNodeLayout(groupNode, area);
    }
  }

  /**
   * Makes the given nodes children of <code>groupNode</code>.
   */
  public static void groupNodes(@Nonnull IGraph graph, @Nonnull INode groupNode, @Nonnull Iterable<INode> children) {
    for (INode child : children) {
      graph.setParent(child, groupNode);
    }
  }

  /**
   * Creates a group node in the nearest common ancestor of the given nodes, makes the nodes its
   * children and fits it to them.
   * @return the new group node.
   */
  @Nonnull
  public static INode groupNodes(@Nonnull IGraph graph, @Nonnull INode... children) {
    return groupNodes(graph, Arrays.asList(children));
  }

  /**
   * Creates a group node in the nearest common ancestor of the given nodes, makes the nodes its
   * children and fits it to them.
   * @return the new group node.
   */
  @Nonnull
  public static INode groupNodes(@Nonnull IGraph graph, @Nonnull Iterable<INode> children) {
    // The children are copied because they are walked twice, once for the common ancestor and once
    // for reparenting. A single-use iterable would be exhausted after the first pass.
    List<INode> nodes = new ArrayList<>();
    for (INode child : children) {
      nodes.add(child);
    }
    // With no nodes, the group node is created with a null parent and keeps its default layout,
    // since it has no children.
    INode parent = nodes.isEmpty() ? null : getGroupingSupport(graph).getNearestCommonAncestor(nodes);
    INode groupNode = graph.createGroupNode(parent);
    // Reparenting must come before fitting, because the enclosed area is computed from the
    // children.
    groupNodes(graph, groupNode, nodes);
    adjustGroupNodeLayout(graph, groupNode);
    return groupNode;
  }

  /**
   * Gets the style instance for a new group node.
   */
  @Nonnull
  public static INodeStyle createDefaultGroupNodeStyle(@Nonnull IGraph graph) {
    return graph.getGroupNodeDefaults().getStyleInstance();
  }

  /**
   * Gets the layout of a new group node: the default group node size at the origin.
   */
  @Nonnull
  public static RectD getDefaultGroupNodeLayout(@Nonnull IGraph graph) {
    SizeD size = graph.getGroupNodeDefaults().getSize();
    return new RectD(PointD.ORIGIN, size);
  }

  /**
   * Makes <code>newParent</code> the parent of <code>node</code> and enlarges the new parent and its
   * ancestors as far as needed to enclose the node.
   */
  public static void setAndResizeParent(@Nonnull IGraph graph, @Nullable IInputModeContext context, @Nonnull INode node, @Nullable INode newParent) {
    graph.setParent(node, newParent);
    // A null newParent only detaches the node, and nothing is enlarged.
    if (newParent != null) {
      GroupingSupport support = getGroupingSupport(graph);
      // Both branches enlarge newParent; the context is passed on only when one is given.
      if (context != null) {
        support.enlargeGroupNode(context, newParent, true);
      } else {
        support.enlargeGroupNode(newParent, true);
      }
    }
  }
}
