package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.ICompoundEdit;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMementoSupportProvider;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IUndoSupport;
import com.syvoto.yfiles.graph.styles.AbstractJComponentNodeStyle;
import com.syvoto.yfiles.graph.styles.BevelNodeStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.PanelNodeStyle;
import com.syvoto.yfiles.graph.styles.ShinyPlateNodeStyle;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.ArrayListHelper;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.GraphResources;
import com.syvoto.yfiles.view.IGraphSelection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Handles the {@link ICommand#GROUP_SELECTION grouping}, {@link ICommand#UNGROUP_SELECTION} and
 * {@link ICommand#ADJUST_GROUP_NODE_SIZE} commands.
 */
class GroupingCommandHandler extends SelectionGraphInputMode {
  private boolean includeInsets;
  private boolean allowGroupingOperations;
  private IEventListener.Delegate<ItemEventArgs<INode>> groupNodeCreated;
  private boolean allowGroupSelection = true;
  private boolean allowAdjustGroupNodeSize = true;
  private boolean allowUngroupSelection = true;

  /**
   * Creates a new instance of {@link GroupingCommandHandler}.
   */
  public GroupingCommandHandler() {
    // The no-argument constructor registers the same three commands as the others, so every
    // instance handles ungroup, group and size adjustment.
    registerCommands();
  }

  /**
   * Creates a new instance of {@link GroupingCommandHandler} with the given graph.
   * @param graph The {@link IGraph} to interact upon.
   */
  public GroupingCommandHandler(@Nonnull IGraph graph) {
    super(graph);
    registerCommands();
  }

  /**
   * Creates a new instance of {@link GroupingCommandHandler} with the given graph and an
   * externally provided {@link IGraphSelection}.
   * @param inputModeGraphSelection The {@link IGraphSelection} to use.
   * @param graph The {@link IGraph} to interact upon.
   */
  public GroupingCommandHandler(@Nonnull IGraphSelection inputModeGraphSelection, @Nonnull IGraph graph) {
    super(inputModeGraphSelection, graph);
    registerCommands();
  }

  /**
   * Register commands that are handled by this {@link GroupingCommandHandler}.
   */
  private void registerCommands() {
    registerCommand(ICommand.UNGROUP_SELECTION);
    registerCommand(ICommand.GROUP_SELECTION);
    registerCommand(ICommand.ADJUST_GROUP_NODE_SIZE);
  }

  /**
   * Gets whether insets are to be included.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  final boolean isIncludeInsets() {
    return includeInsets;
  }

  /**
   * Sets whether insets are to be included.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  final void setIncludeInsets(boolean value) {
    if (this.includeInsets != value) {
      this.includeInsets = value;
    }
  }

  /**
   * Determines whether the {@link ICommand#UNGROUP_SELECTION}, the {@link
   * ICommand#GROUP_SELECTION} or the {@link ICommand#ADJUST_GROUP_NODE_SIZE} command can be executed.
   * @param sender The source of the command.
   * @param e The {@link CanExecuteRoutedEventArgs} instance containing the event
   * arguments.
   */
  @Override
  public void canExecute(Object sender, CanExecuteRoutedEventArgs e) {
    // The mode is read once per query, so one call sees a single consistent value even if the
    // global flag changes meanwhile.
    boolean compatibilityEnabled = MultiplexingInputMode.isCompatibilityMode();
    // A folding view that reports itself invalid disables all three commands; a graph without a
    // folding view passes this check.
    if (canHandleCommands() &&
        (GraphExtensions.getFoldingView(getTargetGraph()) == null || !GraphExtensions.getFoldingView(getTargetGraph()).isInvalid()))
    {
      if (e.getCommand() == ICommand.UNGROUP_SELECTION) {
        boolean canUngroup = ((getTargetGraph() != null) && isAllowGroupingOperations() &&
                              isAllowUngroupSelection() && getCurrentSelection().getSelectedNodes().size() > 0);
        // The labelled block lets the loop leave both itself and the executable/handled update at
        // once, so in compatibility mode the event is left untouched for ungrouping.
        ungroupCheck:
        {
          if (canUngroup) {
            // Reset so that the result is true only when at least one selected node has a parent;
            // a selection of top-level nodes cannot be ungrouped.
            canUngroup = false;
            for (INode selectedItem: getCurrentSelection().getSelectedNodes()) {
              if (compatibilityEnabled) break ungroupCheck;
              // ungrouping is possible if at least one selected node has a parent
              if (getTargetGraph().getParent(selectedItem) != null) {
                canUngroup = true;
                break;
              }
            }
          }
          e.setExecutable(canUngroup);
          e.setHandled(true);
        }
        // Outside compatibility mode a handled command stops here; in compatibility mode the
        // checks for the other commands still run on the same event.
        if (!compatibilityEnabled) return;
      }

      if (e.getCommand() == ICommand.GROUP_SELECTION) {
        boolean enabled = isAllowGroupSelection() && isAllowGroupingOperations() &&
                          (getCurrentSelection().getSelectedNodes().size() > 0);
        e.setExecutable(enabled);
        e.setHandled(true);
        if (!compatibilityEnabled) return;
      }

      if (e.getCommand() == ICommand.ADJUST_GROUP_NODE_SIZE) {
        // The target nodes are resolved from the command parameter, the selection and the command
        // scope; the command is executable only if this yields at least one node.
        Iterable<INode> groups =
            getTargetNodes(e.getParameter(), getCurrentSelection(), getCommandScope(), isIncludeInsets(), false);
        // Only the first element is requested, so a large target set is never fully enumerated
        // just to test for emptiness.
        e.setExecutable(isAllowAdjustGroupNodeSize() && isAllowGroupingOperations() && CollectionExtensions.getEnumerator(groups).moveNext());
        e.setHandled(true);
      }
    } else {
      // Handled is not set here, so another handler further along can still answer the query.
      e.setExecutable(false);
    }
  }

  /**
   * Executes the {@link ICommand#UNGROUP_SELECTION}, the {@link
   * ICommand#GROUP_SELECTION} or the {@link ICommand#ADJUST_GROUP_NODE_SIZE} command.
   * @param sender The source of the command.
   * @param e The {@link ExecutedRoutedEventArgs} instance containing the event
   * arguments.
   */
  @Override
  public void execute(Object sender, ExecutedRoutedEventArgs e) {
      boolean compatibilityEnabled = MultiplexingInputMode.isCompatibilityMode();
      // The allow flags are checked again on execution because a command can be executed without a
      // prior executability query.
      if (!canHandleCommands()) return;

      if (e.getCommand() == ICommand.GROUP_SELECTION) {
        if (!isAllowGroupSelection() || !isAllowGroupingOperations()) return;

        groupSelection();
        if (!compatibilityEnabled) return;
      }

      if (e.getCommand() == ICommand.ADJUST_GROUP_NODE_SIZE) {
        if (!isAllowAdjustGroupNodeSize() || !isAllowGroupingOperations()) return;

        adjustGroupNodeSizes(getTargetNodes(e.getParameter(), getCurrentSelection(), getCommandScope(), isIncludeInsets(), false));
        if (!compatibilityEnabled) return;
      }
      if (e.getCommand() == ICommand.UNGROUP_SELECTION) {
        if (!isAllowUngroupSelection() || !isAllowGroupingOperations()) return;

        ungroupSelection();
      }
  }

  /**
   * Ungroups the selected nodes.
   */
  public void ungroupSelection() {
    boolean compatibilityEnabled = MultiplexingInputMode.isCompatibilityMode();
    if (getTargetGraph() != null) {
      // The selection is copied first because reparenting a node can change the live selection
      // while it is being iterated.
      for (INode selectedItem : ArrayListHelper.createArrayList(getCurrentSelection().getSelectedNodes())) {
        // Nodes already removed from the graph are skipped rather than reparented.
        if (getTargetGraph().contains(selectedItem)) {
          INode parent = getTargetGraph().getParent(selectedItem);
          if (parent != null) {
            // A null parent moves the node to the top level of the graph.
            getTargetGraph().setParent(selectedItem, null);
          }
        }
        if (compatibilityEnabled) break;
      }
    }
  }

  /**
   * Groups the selected nodes.
   * @return The created group node.
   */
  public
  @Nullable
  INode groupSelection() {
    // Only nodes are taken from the selected items; selected edges, labels and ports are ignored.
    ArrayList<INode> list = IterableExtensions.toList(IterableExtensions.<INode>ofType(INode.class, getSelectedItems()));
    INode groupNode = createGroupFromNodes(getTargetGraph(), list);
    //Snap the new group node's area to the grid
    IInputModeContext context = getInputContext();
    IGridConstraintProvider provider = context.lookup(INodeGridConstraintProvider.class);
    if (provider != null) {
      // The group is snapped outward: the upper-left corner toward smaller and the lower-right
      // toward greater coordinates, so the snapped box never cuts into the original. For example,
      // on a grid of 10 the box (13,7)-(48,29) becomes (10,0)-(50,30).
      IRectangle areaRect = groupNode.getLayout();
      MutablePoint newUpperLeft = new MutablePoint(areaRect);
      double x = groupNode.getLayout().getWidth() + newUpperLeft.getX();
      double y = groupNode.getLayout().getHeight() + newUpperLeft.getY();
      MutablePoint newLowerRight = new MutablePoint(x, y);

      // Either corner moving is enough to apply the new layout; if neither snaps, the layout is
      // left unchanged.
      boolean snapped = provider.snapToGrid(context, groupNode, newUpperLeft, SnapPolicy.TO_SMALLER, SnapPolicy.TO_SMALLER);
      snapped |= provider.snapToGrid(context, groupNode, newLowerRight, SnapPolicy.TO_GREATER, SnapPolicy.TO_GREATER);
      if (snapped) {
        getTargetGraph().setNodeLayout(groupNode, new RectD(newUpperLeft.getX(), newUpperLeft.getY(), newLowerRight.getX() - newUpperLeft.getX(), newLowerRight.getY() - newUpperLeft.getY()));
      }
    }
    // Enlarging runs after snapping so that the group still encloses its children even if snapping
    // or insets left it too small.
    GroupedGraphExtensions.getGroupingSupport(getTargetGraph()).enlargeGroupNode(context, groupNode, true);
    // Listeners are notified only after the group has its final layout.
    raiseGroupNodeCreated(groupNode);
    return groupNode;
  }

  /**
   * Creates a group node which contains the given nodes.
   */
  private INode createGroupFromNodes(IGraph graph, Iterable<INode> selectedNodes) {
    ArrayList<INode> nodes = ArrayListHelper.createArrayList(selectedNodes);

    // With no nodes, an empty group is created at the top level with default bounds and style.
    if (nodes.size() == 0) {
      return graph.createGroupNode((INode)null, (RectD)null, (INodeStyle)null, null);
    }
    // get the new parent node
    INode newParentNode = GroupedGraphExtensions.getGroupingSupport(graph).getNearestCommonAncestor(nodes);
    // create group node with proper bounds (enclosing the children bounds + style insets)
    INodeStyle style = graph.getGroupNodeDefaults().getStyleInstance();
    // The initial bounds come from the children together with the style insets; they are replaced
    // below by the minimum enclosed area.
    INode groupNode = graph.createGroupNode(newParentNode, computeGroupBounds(graph, nodes, style), style, null);
    // group the nodes into the new group node
    GroupedGraphExtensions.groupNodes(graph, groupNode, nodes);
    // the new node may not be a group node in this view yet
    boolean isNewGroupNode = !graph.isGroupNode(groupNode);
    // expand it in the folding view
    if (isNewGroupNode) {
      // This relies on a folding view being present whenever the node does not yet count as a
      // group.
      GraphExtensions.getFoldingView(graph).expand(groupNode);
    }
    // minimum size and new location
    graph.setNodeLayout(groupNode, GroupedGraphExtensions.getGroupingSupport(graph).calculateMinimumEnclosedArea(groupNode));
    // the new group node might be the new current item
    if (isNewGroupNode) {
      IInputMode navigationInputMode = getInputContext().getParentInputMode();
      GraphInputMode graphInputMode = (navigationInputMode instanceof GraphInputMode ? (GraphInputMode)navigationInputMode : null);
      if (graphInputMode != null && graphInputMode.getNavigationInputMode() != null) {
        // Moves keyboard navigation to the new group, but only when the parent input mode is a
        // GraphInputMode with navigation enabled.
        graphInputMode.getNavigationInputMode().updateCurrentItem(groupNode, false);
      }
    }
    return groupNode;
  }

  @Nonnull
  private RectD computeGroupBounds(IGraph graph, Iterable<INode> nodes, INodeStyle style) {
    boolean compatibilityEnabled = MultiplexingInputMode.isCompatibilityMode();
    // Starting from the empty rectangle, each child layout is added to form the union of all child
    // bounds.
    RectD result = RectD.EMPTY;
    for (INode node: nodes) {
      result = RectD.add(result, RectangleExtensions.toRectD(node.getLayout()));
      if (compatibilityEnabled) break;
    }
    InsetsD insets = InsetsD.EMPTY;
    // Only one style's insets apply: outside compatibility mode the first matching style type
    // returns at once. Styles of other types add no insets.
    if (style instanceof BevelNodeStyle) {
      // A bevel style has a single inset value, which is applied equally to all four sides.
      insets = new InsetsD(((BevelNodeStyle) style).getInset());
      if (!compatibilityEnabled) return result.getEnlarged(insets);
    }
    if (style instanceof ShinyPlateNodeStyle) {
      insets = ((ShinyPlateNodeStyle) style).getInsets();
      if (!compatibilityEnabled) return result.getEnlarged(insets);
    }
    if (style instanceof PanelNodeStyle) {
      insets = ((PanelNodeStyle) style).getInsets();
      if (!compatibilityEnabled) return result.getEnlarged(insets);
    }
    if (style instanceof AbstractJComponentNodeStyle) {
      insets = ((AbstractJComponentNodeStyle) style).getInsets();
    }
    return result.getEnlarged(insets);
  }

  /**
   * Add a listener that will be notified when a new group node has been created.
   */
  public final void addGroupNodeCreatedListener(IEventListener<ItemEventArgs<INode>> e) {
    // Listeners are merged into one combined delegate; removal builds an equivalent delegate so
    // that the matching entry can be found.
    groupNodeCreated = AbstractDelegate.combine(groupNodeCreated, IEventListener.Delegate.create(e));
  }

  /**
   * Removes a group node created listener.
   */
  public final void removeGroupNodeCreatedListener(IEventListener<ItemEventArgs<INode>> e) {
    groupNodeCreated = AbstractDelegate.remove(groupNodeCreated, IEventListener.Delegate.create(e));
  }

  /**
   * Raise the GroupNodeCreated event with the given node as {@link ItemEventArgs#getItem()} from
   * the event args.
   */
  protected void raiseGroupNodeCreated(@Nonnull INode node) {
    // With no listeners, nothing is raised and no event arguments are allocated.
    if (groupNodeCreated != null) {
      groupNodeCreated.onEvent(this, new ItemEventArgs<INode>(node));
    }
  }

  /**
   * Adjusts the sizes of the selected group nodes.
   */
  public void adjustSelectedGroupNodes() {
    adjustGroupNodeSizes(getCurrentSelection().getSelectedNodes());
  }

  /**
   * Adjust the sizes of the given group nodes to the minimal size needed.
   * The method surrounds the adjustment operation by an undo unit if undo is supported.
   */
  public void adjustGroupNodeSizes(Iterable<INode> groupNodes) {
    boolean compatibilityEnabled = MultiplexingInputMode.isCompatibilityMode();
    // If every node is top-level there are no groups to adjust, so the method returns before any
    // undo unit is opened.
    if(getTargetGraph().getNodes().size() == getTargetGraph().getChildren(null).size()) {
      return;
    }
    IUndoSupport undoSupport = getTargetGraph().lookup(IUndoSupport.class);
    ICompoundEdit compoundEdit = null;
    // The set removes duplicate nodes, so a group listed twice is adjusted only once.
    HashSet<INode> nodeHashSet = IterableExtensions.createHashSet(groupNodes);
    if (null != undoSupport) {
      compoundEdit = undoSupport.beginEdit(GraphResources.getString("AdjustGroupNodeSize.UndoName"),
          GraphResources.getString("AdjustGroupNodeSize.RedoName"), nodeHashSet, (IMementoSupportProvider) null);
    }
    // The finally block commits the undo unit even on early return or an exception, so an edit is
    // never left open.
    try {
      //First optimization, only one node selected.
      if (nodeHashSet.size() == 1) {
        for (INode groupNode : nodeHashSet) {
          if (compatibilityEnabled) break;
          if (getTargetGraph().isGroupNode(groupNode)) {
            GroupedGraphExtensions.adjustGroupNodeLayout(getTargetGraph(), groupNode);
          }
        }
        return;
      }

      // Determine the correct order in which the group nodes need to be updated. This
      // is necessary to prevent changes from unnecessarily propagating along the
      // hierarchy and leading to undesired results and sub-optimal performance.
      for (INode groupNode : nodeHashSet) {
        if (compatibilityEnabled) return;
        // Update from lowest to highest level, i.e., process children before their parent.
        for (INode innerGroup : GroupedGraphExtensions.getGroupingSupport(getTargetGraph()).getDescendantsBottomUp(groupNode)) {
          boolean contains = nodeHashSet.contains(innerGroup);
          if (contains && getTargetGraph().isGroupNode(innerGroup)) {
            GroupedGraphExtensions.adjustGroupNodeLayout(getTargetGraph(), innerGroup);
          }
        }
        //always adjust the top-level group node
        if(getTargetGraph().isGroupNode(groupNode)) {
          GroupedGraphExtensions.adjustGroupNodeLayout(getTargetGraph(), groupNode);
        }
      }
    } finally {
      if (null != compoundEdit) {
        compoundEdit.commit();
      }
    }
  }

  /***********************************
   * Configuration
   ***********************************/

  /**
   * Gets a value indicating whether this {@link GroupingCommandHandler} handles the {@link
   * ICommand#GROUP_SELECTION} command.
   *
   * @return <code>true</code> if the {@link ICommand#GROUP_SELECTION} is handled;
   * otherwise, <code>false</code>.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final boolean isAllowGroupSelection() {
    return allowGroupSelection;
  }

  /**
   * Sets a value indicating whether this {@link GroupingCommandHandler} handles the {@link
   * ICommand#GROUP_SELECTION} command.
   * @see #isAllowGroupSelection()
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setAllowGroupSelection(boolean value) {
    allowGroupSelection = value;
  }

  /**
   * Gets a value indicating whether this {@link GroupingCommandHandler} handles the {@link
   * ICommand#ADJUST_GROUP_NODE_SIZE} command.
   *
   * @return <code>true</code> if the {@link ICommand#ADJUST_GROUP_NODE_SIZE} is
   * handled; otherwise, <code>false</code>.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final boolean isAllowAdjustGroupNodeSize() {
    return allowAdjustGroupNodeSize;
  }

  /**
   * Sets a value indicating whether this {@link GroupingCommandHandler} handles the {@link
   * ICommand#ADJUST_GROUP_NODE_SIZE} command.
   * @see #isAllowAdjustGroupNodeSize()
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setAllowAdjustGroupNodeSize(boolean value) {
    allowAdjustGroupNodeSize = value;
  }

  /**
   * Gets a value indicating whether this {@link GroupingCommandHandler} handles the {@link
   * ICommand#UNGROUP_SELECTION} command.
   *
   * @return <code>true</code> if the {@link ICommand#UNGROUP_SELECTION} is handled;
   * otherwise, <code>false</code>.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final boolean isAllowUngroupSelection() {
    return allowUngroupSelection;
  }

  /**
   * Sets a value indicating whether this {@link GroupingCommandHandler} handles the {@link
   * ICommand#UNGROUP_SELECTION} command.
   * @see #isAllowUngroupSelection()
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setAllowUngroupSelection(boolean value) {
    allowUngroupSelection = value;
  }

  /**
   * Gets whether this {@link GroupingCommandHandler} handles any of the grouping commands.
   *
   * @see #isAllowUngroupSelection()
   *
   * @see #isAllowAdjustGroupNodeSize()
   *
   * @see #isAllowGroupSelection()
   *
   * @return <code>true</code> if grouping command are handled false otherwise.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final boolean isAllowGroupingOperations() {
    // This master switch defaults to false, so no grouping command runs until it is enabled,
    // whatever the individual allow flags say.
    return allowGroupingOperations;
  }

  /**
   * Sets whether this {@link GroupingCommandHandler} handles any of the grouping commands.
   * @see #isAllowUngroupSelection()
   *
   * @see #isAllowAdjustGroupNodeSize()
   *
   * @see #isAllowGroupSelection()
   *
   * @param value <code>true</code> iff grouping command are handled false otherwise.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setAllowGroupingOperations(boolean value) {
    allowGroupingOperations = value;
  }
}
