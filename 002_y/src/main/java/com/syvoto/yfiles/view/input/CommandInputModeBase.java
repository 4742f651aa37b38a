package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.IGraphSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class of graph input modes that handle commands. The commands added with
 * {@link #addCommand(ICommand)} are bound to the canvas of the context the mode is installed in
 * (the {@link #getCommandTarget() command target}) and routed to {@link #canExecute} and
 * {@link #executed}; they are unbound again when the mode is uninstalled.
 */
abstract class CommandInputModeBase extends GraphInputModeBase {
  private final ArrayList<ICommand> commands = new ArrayList<ICommand>();
  /**
   * The handlers are kept in fields so that removeBinding gets the same listener instance that
   * addBinding registered; a fresh method reference would be a different object.
   */
  private final IEventListener<CanExecuteRoutedEventArgs> canExecuteHandler = this::canExecute;
  private final IEventListener<ExecutedRoutedEventArgs> executedHandler = this::executed;
  @Nullable
  private CanvasComponent commandTarget;

  /**
   * Creates a mode that takes the graph and the selection from its context.
   */
  protected CommandInputModeBase() {
    super();
  }

  /**
   * Creates a mode for the given graph.
   */
  protected CommandInputModeBase(@Nullable IGraph graph) {
    super(graph);
  }

  /**
   * Creates a mode for the given graph and selection.
   */
  protected CommandInputModeBase(@Nullable IGraphSelection selection, @Nullable IGraph graph) {
    super(selection, graph);
  }

  /**
   * Adds a command that this mode handles; while the mode is installed it is bound to the command
   * target at once. A command added twice is handled once.
   */
  protected final void addCommand(@Nonnull ICommand command) {
    // A command added twice would otherwise be bound twice to the target and get every query
    // twice.
    if (commands.contains(command)) {
      return;
    }
    commands.add(command);
    // While the mode is not installed, the command is only recorded; install binds it later.
    if (commandTarget != null) {
      CommandManager.addBinding(commandTarget, command, canExecuteHandler, executedHandler);
    }
  }

  @Override
  public void install(@Nonnull IInputModeContext context, @Nonnull ConcurrencyController controller) {
    super.install(context, controller);
    // The context may have no canvas; then no command is bound and isActive stays false.
    commandTarget = context.getCanvasComponent();
    if (commandTarget != null) {
      for (ICommand command : commands) {
        CommandManager.addBinding(commandTarget, command, canExecuteHandler, executedHandler);
      }
    }
  }

  @Override
  public void uninstall(@Nonnull IInputModeContext context) {
    // Unbinding needs the target, so it runs before the target is cleared and before the base
    // class uninstalls.
    if (commandTarget != null) {
      for (ICommand command : commands) {
        CommandManager.removeBinding(commandTarget, command, canExecuteHandler);
      }
    }
    commandTarget = null;
    super.uninstall(context);
  }

  /**
   * Whether the mode is installed on a canvas, so that its commands are bound and may be handled.
   */
  public boolean isActive() {
    return commandTarget != null;
  }

  /**
   * Gets the canvas the commands of this mode are bound to, or null while the mode is not installed.
   */
  @Nullable
  public CanvasComponent getCommandTarget() {
    return commandTarget;
  }

  /**
   * Gets the selected items of the {@link #getSelection() selection}; none without a selection.
   */
  @Nonnull
  public Iterable<IModelItem> getSelectedItems() {
    IGraphSelection selection = getSelection();
    // The selection itself is the iterable of the selected items.
    return selection != null ? selection : Collections.<IModelItem>emptyList();
  }

  /**
   * Answers whether a command of this mode can be executed; sets the result and marks the arguments
   * handled when it decides the command.
   */
  public abstract void canExecute(Object sender, @Nonnull CanExecuteRoutedEventArgs args);

  /**
   * Executes a command of this mode.
   */
  public abstract void executed(Object sender, @Nonnull ExecutedRoutedEventArgs args);

  /**
   * Collects the group nodes a command is meant for: the node or the nodes given as the command
   * <code>parameter</code>, or else the selected nodes of <code>selection</code> (or of the
   * selection found in the lookup of <code>target</code>). With <code>includeParents</code> the
   * groups that contain these nodes are added, with <code>includeDescendants</code> the groups
   * nested in them. Only nodes that are group nodes of the {@link #getGraph() graph} are returned,
   * each once.
   */
  @Nonnull
  protected Iterable<INode> collectGroupNodes(@Nullable Object parameter, @Nullable IGraphSelection selection,
                                              @Nullable CanvasComponent target, boolean includeParents,
                                              boolean includeDescendants) {
    IGraph graph = getGraph();
    // Keeps the order in which nodes are first found and drops repeats, e.g. a group that is
    // selected and also the parent of another selected node.
    LinkedHashSet<INode> result = new LinkedHashSet<INode>();
    if (graph == null) {
      return result;
    }
    ArrayList<INode> nodes = new ArrayList<INode>();
    if (parameter instanceof INode) {
      nodes.add((INode) parameter);
    } else if (parameter instanceof Iterable) {
      for (Object item : (Iterable<?>) parameter) {
        if (item instanceof INode) {
          nodes.add((INode) item);
        }
      }
    } else {
      // The lookup runs only when neither a parameter nor a selection was given.
      if (selection == null && target != null) {
        selection = target.lookup(IGraphSelection.class);
      }
      if (selection != null) {
        for (INode node : selection.getSelectedNodes()) {
          nodes.add(node);
        }
      }
    }
    for (INode node : nodes) {
      // Nodes that are not in the graph are skipped, including those passed as the parameter.
      if (!graph.contains(node)) {
        continue;
      }
      // Descendants are added before the node itself, so for group A holding group B the result
      // lists B before A.
      if (includeDescendants) {
        addGroupDescendants(graph, node, result);
      }
      if (graph.isGroupNode(node)) {
        result.add(node);
      }
      if (includeParents) {
        // Walks up to the root, adding the nearest parent first.
        for (INode parent = graph.getParent(node); parent != null; parent = graph.getParent(parent)) {
          result.add(parent);
        }
      }
    }
    return result;
  }

  private static void addGroupDescendants(IGraph graph, INode node, LinkedHashSet<INode> result) {
    // Depth first: the groups inside a child are added before the child.
    for (INode child : graph.getChildren(node)) {
      addGroupDescendants(graph, child, result);
      if (graph.isGroupNode(child)) {
        result.add(child);
      }
    }
  }
}
