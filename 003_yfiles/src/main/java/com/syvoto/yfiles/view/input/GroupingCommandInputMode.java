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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Command input mode that registers and handles the ungroup, group and adjust-group-node-size
 * commands. Each command is gated by its own allow flag and also by the allow-grouping-operations
 * flag, which defaults to false, so none of the commands is executable until that flag is turned
 * on.
 */
class GroupingCommandInputMode extends CommandInputModeBase
{
  private boolean useInsets;
  private IEventListener.Delegate<ItemEventArgs<INode>> nodeAdjustedListeners;

  /**
   * Creates a new instance of <code>GroupingCommandInputMode</code>
   */
  public GroupingCommandInputMode() {
    registerCommands();
  }

  /**
   * Creates a new instance of <code>GroupingCommandInputMode</code>
   * @param graph the graph
   */
  public GroupingCommandInputMode(@Nonnull IGraph graph) {
    super(graph);
    registerCommands();
  }

  /**
   * Creates a new instance of <code>GroupingCommandInputMode</code>
   * @param selection the selection
   * @param graph the graph
   */
  public GroupingCommandInputMode(@Nonnull IGraphSelection selection, @Nonnull IGraph graph) {
    super(selection, graph);
    registerCommands();
  }

  /**
   * Registers the grouping commands.
   */
  private void registerCommands() {
    addCommand(ICommand.UNGROUP_SELECTION);
    addCommand(ICommand.GROUP_SELECTION);
    addCommand(ICommand.ADJUST_GROUP_NODE_SIZE);
  }

  /**
   * Gets the flag that is passed on when the group nodes to adjust are collected.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  final boolean getUseInsets() {
    return useInsets;
  }

  /**
   * Sets the flag that is passed on when the group nodes to adjust are collected.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  final void setUseInsets(boolean value) {
    if (useInsets != value) {
      useInsets = value;
    }
  }

  /**
   * Determines whether a certain <em>Grouping command</em> may be executed.
   * @param sender the sender of the command
   * @param args the event args
   */
  @Override
  public void canExecute(Object sender, CanExecuteRoutedEventArgs args) {
    // This flag stands in for an early return: once one command branch has handled the arguments,
    // the later branches are skipped.
    boolean doReturn = true;
    // Commands are disabled while the mode is inactive or while a folding view exists but reports
    // itself invalid. With no folding view at all, only the active check applies.
    if (isActive() &&
        (GraphExtensions.getFoldingView(getGraph()) == null || !GraphExtensions.getFoldingView(getGraph()).isInvalid())) {
      boolean executable;
      if (doReturn && args.getCommand() == ICommand.UNGROUP_SELECTION) {
        executable = getGraph() != null && isAllowGroupingOperations() && isAllowUngroupSelection() &&
                getSelection().getSelectedNodes().size() > 0;
        // Ungrouping is only executable if at least one selected node currently has a parent.
        // Selected top-level nodes alone leave nothing to ungroup.
        if (executable) {
          executable = false;
          for (INode node : getSelection().getSelectedNodes()) {
            if (getGraph().getParent(node) != null) {
              executable = true;
              break;
            }
          }
        }
        args.setExecutable(executable);
        args.setHandled(true);
        doReturn = false;
      }
      if (doReturn && args.getCommand() == ICommand.GROUP_SELECTION) {
        args.setExecutable(isAllowGroupSelection() && isAllowGroupingOperations() &&
                getSelection().getSelectedNodes().size() > 0);
        args.setHandled(true);
        doReturn = false;
      }
      if (doReturn && args.getCommand() == ICommand.ADJUST_GROUP_NODE_SIZE) {
        // Adjusting is executable only when the collected group nodes are non-empty. Only the
        // first element is probed, so the full sequence is never walked here.
        Iterable<INode> nodes = collectGroupNodes(args.getParameter(),
                getSelection(), getCommandTarget(), getUseInsets(), false);
        executable = isAllowAdjustGroupNodeSize() && isAllowGroupingOperations() &&
                CollectionExtensions.getEnumerator(nodes).moveNext();
        args.setExecutable(executable);
        args.setHandled(true);
      }
    } else {
      // The arguments are not marked handled in this case, so another handler may still decide the
      // command.
      args.setExecutable(false);
    }
  }

  /**
   * Executes a certain <em>Grouping command</em>.
   * @param sender the sender of the command
   * @param args the event args
   */
  @Override
  public void executed(Object sender, ExecutedRoutedEventArgs args) {
    boolean doReturn = true;
    if (!isActive()) {
      return;
    }
    if (doReturn && args.getCommand() == ICommand.GROUP_SELECTION) {
      if (!isAllowGroupSelection() || !isAllowGroupingOperations()) {
        return;
      }
      groupSelectedNodes();
      doReturn = false;
    }
    if (doReturn && args.getCommand() == ICommand.ADJUST_GROUP_NODE_SIZE) {
      if (!isAllowAdjustGroupNodeSize() || !isAllowGroupingOperations()) {
        return;
      }
      adjustGroupNodes(collectGroupNodes(args.getParameter(),
              getSelection(), getCommandTarget(), getUseInsets(), false));
      doReturn = false;
    }
    // Unlike the other two branches, a disallowed ungroup simply falls through without an explicit
    // return. The effect is the same because this is the last branch.
    if (doReturn && args.getCommand() == ICommand.UNGROUP_SELECTION && isAllowUngroupSelection() &&
           isAllowGroupingOperations()) {
      ungroupSelection();
    }
  }

  /**
   * Ungroups the selection.
   */
  public void ungroupSelection() {
    if (getGraph() != null) {
      // The selection is copied first because reparenting can change the selection while it is
      // being iterated. Nodes that are no longer in the graph are skipped.
      for (INode node : ArrayListHelper.createArrayList(getSelection().getSelectedNodes())) {
        if (getGraph().contains(node) && getGraph().getParent(node) != null) {
          getGraph().setParent(node, null);
        }
      }
    }
  }

  /**
   * Groups the selected nodes.
   * @return the new group node.
   */
  public @Nullable INode groupSelectedNodes() {
    ArrayList<INode> nodes = IterableExtensions.toList(
            IterableExtensions.<INode>ofType(INode.class, getSelectedItems()));
    // With an empty selection this still creates a group node, using the graph's defaults and no
    // parent.
    INode groupNode = createGroupNode(getGraph(), nodes);
    IInputModeContext context = getInputModeContext();
    IGridConstraintProvider gridConstraintProvider = context.lookup(INodeGridConstraintProvider.class);
    if (gridConstraintProvider != null) {
      IRectangle layout = groupNode.getLayout();
      MutablePoint location = new MutablePoint(layout);
      // The bottom-right corner is snapped as a point, so the size is passed as corner
      // coordinates. For example, a layout at (10, 20) with size 30×40 gives the corner (40, 60).
      double x = groupNode.getLayout().getWidth() + location.getX();
      double y = groupNode.getLayout().getHeight() + location.getY();
      MutablePoint size = new MutablePoint(x, y);
      // A non-short-circuit `|` is used so that both the location and the corner are always
      // snapped, even when the first call already reports a change.
      boolean snapSize = gridConstraintProvider.snapToGrid(context, groupNode, location,
              SnapPolicy.TO_SMALLER, SnapPolicy.TO_SMALLER) | gridConstraintProvider.snapToGrid(context,
              groupNode, size, SnapPolicy.TO_GREATER, SnapPolicy.TO_GREATER);
      if (snapSize) {
        getGraph().setNodeLayout(groupNode,
                new RectD(location.getX(), location.getY(), size.getX() - location.getX(), size.getY() - location.getY()));
      }
    }

    // Enlarging runs after snapping so the group still encloses its children. Listeners are
    // notified only once the final layout is set.
    GroupedGraphExtensions.getGroupingSupport(getGraph()).enlargeGroupNode(context, groupNode, true);
    onGroupNodeChanged(groupNode);
    return groupNode;
  }

  /**
   * Creates a group node.
   * @param graph The graph.
   * @param itemsToGroup The items to group.
   * @return The newly created group node.
   */
  private INode createGroupNode(IGraph graph, Iterable<INode> itemsToGroup) {
    ArrayList<INode> itemsToGroupList = ArrayListHelper.createArrayList(itemsToGroup);
    if (itemsToGroupList.size() == 0) {
      return graph.createGroupNode((INode) null, (RectD) null, (INodeStyle) null, null);
    }
    // The new group is placed under the nearest common ancestor of the grouped nodes, which keeps
    // it inside any group that already contains them all.
    INode parent = GroupedGraphExtensions.getGroupingSupport(graph).getNearestCommonAncestor(itemsToGroupList);
    INodeStyle groupNodeStyle = graph.getGroupNodeDefaults().getStyleInstance();
    INode groupNode = graph.createGroupNode(parent,
            calculateGroupBounds(graph, itemsToGroupList, groupNodeStyle),
            groupNodeStyle,
            null);
    GroupedGraphExtensions.groupNodes(graph, groupNode, itemsToGroupList);
    // expand the new group if the graph does not treat it as a group node
    boolean newFold = !graph.isGroupNode(groupNode);
    if (newFold) {
      GraphExtensions.getFoldingView(graph).expand(groupNode);
    }
    // This overwrites the bounds passed at creation with the minimum area that encloses the
    // children.
    graph.setNodeLayout(groupNode, GroupedGraphExtensions.getGroupingSupport(graph).calculateMinimumEnclosedArea(
            groupNode));
    if (newFold) {
      IInputMode parentInputMode = getInputModeContext().getParentInputMode();
      GraphInputMode mode = parentInputMode instanceof GraphInputMode ? (GraphInputMode) parentInputMode : null;
      if (mode != null && mode.getNavigationInputMode() != null) {
        // The navigation mode is only notified when the group really was expanded here, and only
        // when the parent input mode is a GraphInputMode.
        mode.getNavigationInputMode().onNodeExpanded(groupNode, false);
      }
    }
    return groupNode;
  }

  /**
   * Calculates the bounds of the given nodes, enlarged by the insets of the given group node style.
   */
  @Nonnull private RectD calculateGroupBounds(IGraph graph, Iterable<INode> groupedNodes,
                                             INodeStyle nodeStyle) {
    // Starting from the empty rectangle means the first node's layout becomes the bounds. With no
    // nodes the result stays empty.
    RectD bounds = RectD.EMPTY;
    for (INode node : groupedNodes) {
      bounds = RectD.add(bounds, RectangleExtensions.toRectD(node.getLayout()));
    }
    InsetsD insets = InsetsD.EMPTY;
    if (nodeStyle instanceof BevelNodeStyle) {
      insets = new InsetsD(((BevelNodeStyle) nodeStyle).getInset());
      return bounds.getEnlarged(insets);
    }
    if (nodeStyle instanceof ShinyPlateNodeStyle) {
      insets = ((ShinyPlateNodeStyle) nodeStyle).getInsets();
      return bounds.getEnlarged(insets);
    }
    if (nodeStyle instanceof PanelNodeStyle) {
      insets = ((PanelNodeStyle) nodeStyle).getInsets();
      return bounds.getEnlarged(insets);
    }
    // Styles not matched by any branch add no insets and return the plain union of the node
    // layouts.
    if (nodeStyle instanceof AbstractJComponentNodeStyle) {
      insets = ((AbstractJComponentNodeStyle) nodeStyle).getInsets();
    }
    return bounds.getEnlarged(insets);
  }

  /**
   * Adds a listener that is notified by {@link #onGroupNodeChanged(INode)}.
   */
  public final void addNodeAdjustedListener(@Nonnull IEventListener<ItemEventArgs<INode>> value) {
    nodeAdjustedListeners = AbstractDelegate.combine(nodeAdjustedListeners, IEventListener.Delegate.create(value));
  }
  
  /**
   * Removes a listener that is notified by {@link #onGroupNodeChanged(INode)}.
   */
  public final void removeNodeAdjustedListener(@Nonnull IEventListener<ItemEventArgs<INode>> value) {
    nodeAdjustedListeners = AbstractDelegate.remove(nodeAdjustedListeners, IEventListener.Delegate.create(value));
  }

  /**
   * Notifies the registered listeners about the given group node.
   */
  protected void onGroupNodeChanged(@Nonnull INode node) {
    if (nodeAdjustedListeners != null) {
      nodeAdjustedListeners.onEvent(this, new ItemEventArgs<INode>(node));
    }
  }

  /**
   * Adjusts the node size of the selected group nodes.
   */
  public void adjustSelectedGroupNodes() {
    adjustGroupNodes(getSelection().getSelectedNodes());
  }

  /**
   * Adjusts the node size of the specified group nodes.
   */
  public void adjustGroupNodes(Iterable<INode> nodes) {
    // When every node is top-level the graph has no groups, so there is nothing to adjust and no
    // undo edit is opened.
    if (getGraph().getNodes().size() == getGraph().getChildren(null).size()) {
      return;
    }
    IUndoSupport undoSupport = getGraph().lookup(IUndoSupport.class);
    ICompoundEdit edit = null;

    // The set removes duplicates from the input. It also serves as the membership test below and
    // as the item set of the undo edit.
    HashSet<INode> leafs = IterableExtensions.<INode>createHashSet(nodes);
    if (undoSupport != null) {
      edit = undoSupport.beginEdit(
          GraphResources.getString("AdjustGroupNodeSize.UndoName"),
          GraphResources.getString("AdjustGroupNodeSize.RedoName"),
          leafs, (IMementoSupportProvider) null
      );
    }
    try {
      // A single node needs no descendant pass. It is only resized if it is a group node; anything
      // else is ignored.
      if (leafs.size() == 1) {
        for (INode node : leafs) {
          if (getGraph().isGroupNode(node)) {
            GroupedGraphExtensions.adjustGroupNodeLayout(getGraph(), node);
          }
        }
      } else {
        for (INode node : leafs) {
          boolean contains;
          // Descendants are visited bottom-up so that inner groups are resized before their
          // ancestors, which then enclose the updated inner bounds. Only descendants that were
          // also passed in are adjusted.
          for (INode descendant : GroupedGraphExtensions.getGroupingSupport(getGraph()).getDescendantsBottomUp(
                  node)) {
            contains = leafs.contains(descendant);
            if (contains && getGraph().isGroupNode(descendant)) {
              GroupedGraphExtensions.adjustGroupNodeLayout(getGraph(), descendant);
            }
          }
          contains = getGraph().isGroupNode(node);
          if (contains) {
            GroupedGraphExtensions.adjustGroupNodeLayout(getGraph(), node);
          }
        }
      }
    }
    finally {
      // The edit is committed even if an adjustment throws, so the undo stack never keeps an open
      // edit.
      if (edit != null) {
        edit.commit();
      }
    }
  }

    /**
     * Gets a value if the user is allowed to create groups (<see cref="ICommand.GROUP_SELECTION"/>).
     * The default value is <c>true</c>.
     */
    @Obfuscation(stripAfterObfuscation=false, exclude=true)
    public final boolean isAllowGroupSelection() {
      return allowGroupSelection;
    }
    /**
     * Sets a value if the user is allowed to create groups (<see cref="ICommand.GROUP_SELECTION"/>).
     * The default value is <c>true</c>.
     */
    @Obfuscation(stripAfterObfuscation=false, exclude=true)
    public final void setAllowGroupSelection(boolean value) {
      allowGroupSelection = value;
    }

    /**
     * Gets a value if the user is allowed to adjust group node sizes (<see cref="ICommand.ADJUST_GROUP_NODE_SIZE"/>).
     * The default value is <c>true</c>.
     */
    @Obfuscation(stripAfterObfuscation=false, exclude=true)
    public final boolean isAllowAdjustGroupNodeSize() {
      return allowAdjustGroupNodeSize;
    }
    /**
     * Sets a value if the user is allowed to adjust group node sizes (<see cref="ICommand.ADJUST_GROUP_NODE_SIZE"/>).
     * The default value is <c>true</c>.
     */
    @Obfuscation(stripAfterObfuscation=false, exclude=true)
    public final void setAllowAdjustGroupNodeSize(boolean value) {
      allowAdjustGroupNodeSize = value;
    }

    /**
     * Gets a value if the user is allowed to remove groups (<see cref="ICommand.UNGROUP_SELECTION"/>).
     * The default value is <c>true</c>.
     */
    @Obfuscation(stripAfterObfuscation=false, exclude=true)
    public final boolean isAllowUngroupSelection() {
      return allowUngroupSelection;
    }
    /**
     * Sets a value if the user is allowed to remove groups (<see cref="ICommand.UNGROUP_SELECTION"/>).
     * The default value is <c>true</c>.
     */
    @Obfuscation(stripAfterObfuscation=false, exclude=true)
    public final void setAllowUngroupSelection(boolean value) {
      allowUngroupSelection = value;
    }

    /**
     * Gets a value if grouping operations are allowed at all.
     * This disables the user interaction for <see cref="ICommand.UNGROUP_SELECTION"/>,
     * <see cref="ICommand.GROUP_SELECTION"/>, and <see cref="ICommand.ADJUST_GROUP_NODE_SIZE"/>
     * at once. The default value is <c>false</c>.
     */
    @Obfuscation(stripAfterObfuscation=false, exclude=true)
    @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    public final boolean isAllowGroupingOperations() {
      return allowGroupingOperations;
    }
    /**
     * Sets a value if grouping operations should be allowed at all.
     * This disables the user interaction for <see cref="ICommand.UNGROUP_SELECTION"/>,
     * <see cref="ICommand.GROUP_SELECTION"/>, and <see cref="ICommand.ADJUST_GROUP_NODE_SIZE"/>
     * at once.
     */
    @Obfuscation(stripAfterObfuscation=false, exclude=true)
    @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    public final void setAllowGroupingOperations(boolean value) {
      allowGroupingOperations = value;
    }

    private boolean allowGroupSelection = true;
    private boolean allowAdjustGroupNodeSize = true;
    private boolean allowUngroupSelection = true;
    private boolean allowGroupingOperations;
}
