package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.view.CanvasComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Routes commands to the handlers bound to a canvas, and tells the commands with listeners when
 * their executability may have changed.
 */
final class CommandManager {
  // the commands that have CanExecuteChanged listeners
  private static final Set<ResourceCommand> commands = Collections.newSetFromMap(new WeakHashMap<>());
  // the handlers bound to each canvas, in the order they were added
  private static final Map<CanvasComponent, List<Binding>> bindings = new WeakHashMap<>();

  private CommandManager() {
  }

  /**
   * Only commands with listeners are kept; the weak set lets a command be collected even if it was
   * never unregistered.
   */
  static synchronized void registerCommand(@Nonnull ResourceCommand command) {
    commands.add(command);
  }

  static synchronized void unregisterCommand(@Nonnull ResourceCommand command) {
    commands.remove(command);
  }

  /**
   * Raises CanExecuteChanged on every command that has listeners.
   */
  static void invalidateRequerySuggested() {
    List<ResourceCommand> copy;
    synchronized (CommandManager.class) {
      // Copy under the lock so that listeners which register or unregister commands do not change
      // the set being walked.
      copy = new ArrayList<>(commands);
    }
    for (ResourceCommand command : copy) {
      command.raiseCanExecuteChanged();
    }
  }

  /**
   * Binds handlers for <code>command</code> to <code>canvas</code>: <code>canExecute</code> answers
   * whether it can be executed there, <code>executed</code> executes it.
   */
  static synchronized void addBinding(@Nonnull CanvasComponent canvas, @Nonnull ICommand command,
                                      @Nonnull IEventListener<CanExecuteRoutedEventArgs> canExecute,
                                      @Nonnull IEventListener<ExecutedRoutedEventArgs> executed) {
    // Appended at the end; bindingsFor walks from the end, so the newest binding is asked first.
    bindings.computeIfAbsent(canvas, c -> new ArrayList<>()).add(new Binding(command, canExecute, executed));
    // Executability may differ now that another handler exists, so every command with listeners is
    // told.
    invalidateRequerySuggested();
  }

  /**
   * Removes the handlers bound with {@link #addBinding}.
   */
  static synchronized void removeBinding(@Nonnull CanvasComponent canvas, @Nonnull ICommand command,
                                         @Nonnull IEventListener<CanExecuteRoutedEventArgs> canExecute) {
    List<Binding> list = bindings.get(canvas);
    if (list != null) {
      // Matched by identity of command and canExecute; every match is removed, duplicates
      // included. An emptied list stays in the map.
      list.removeIf(b -> b.command == command && b.canExecute == canExecute);
    }
    invalidateRequerySuggested();
  }

  /**
   * Asks the handlers bound to <code>target</code>, the last bound first, until one answers.
   * Without target or answer the command cannot be executed.
   */
  static boolean canExecuteCommand(@Nonnull ICommand command, @Nullable Object parameter, @Nullable CanvasComponent target) {
    // One args object is shared by all handlers, so an executable value set by a handler that
    // leaves the query unhandled carries over to the next.
    CanExecuteRoutedEventArgs args = new CanExecuteRoutedEventArgs(command, parameter);
    for (Binding binding : bindingsFor(target, command)) {
      binding.canExecute.onEvent(target, args);
      if (args.isHandled()) {
        // The first handled answer ends the search, even when it is false.
        return args.isExecutable();
      }
    }
    return false;
  }

  /**
   * Executes <code>command</code> with the first handler bound to <code>target</code> that can
   * execute it, the last bound first.
   */
  static void executeCommand(@Nonnull ICommand command, @Nullable Object parameter, @Nullable CanvasComponent target) {
    for (Binding binding : bindingsFor(target, command)) {
      // A fresh query for each binding; unlike canExecuteCommand, a handler that answers false
      // does not stop the search.
      CanExecuteRoutedEventArgs query = new CanExecuteRoutedEventArgs(command, parameter);
      binding.canExecute.onEvent(target, query);
      if (query.isHandled() && query.isExecutable()) {
        ExecutedRoutedEventArgs args = new ExecutedRoutedEventArgs(command, parameter);
        binding.executed.onEvent(target, args);
        // Only the first handler that can execute runs; with none, nothing happens and nothing is
        // reported.
        return;
      }
    }
  }

  /**
   * Returns a copy built under the lock, so handlers may add or remove bindings while the copy is
   * walked.
   */
  private static synchronized List<Binding> bindingsFor(CanvasComponent target, ICommand command) {
    List<Binding> result = new ArrayList<>();
    List<Binding> list = target != null ? bindings.get(target) : null;
    if (list != null) {
      // Backwards, so the last binding added is tried first. Commands are compared by identity.
      for (int i = list.size() - 1; i >= 0; i--) {
        if (list.get(i).command == command) {
          result.add(list.get(i));
        }
      }
    }
    return result;
  }

  private static final class Binding {
    final ICommand command;
    final IEventListener<CanExecuteRoutedEventArgs> canExecute;
    final IEventListener<ExecutedRoutedEventArgs> executed;

    Binding(ICommand command, IEventListener<CanExecuteRoutedEventArgs> canExecute, IEventListener<ExecutedRoutedEventArgs> executed) {
      this.command = command;
      this.canExecute = canExecute;
      this.executed = executed;
    }
  }
}
