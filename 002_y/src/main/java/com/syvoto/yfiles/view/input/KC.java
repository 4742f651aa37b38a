package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.W;
import com.syvoto.yfiles.view.CanvasComponent;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * The obfuscated keyboard input mode: it binds handlers for {@link gC commands} to the canvas it is
 * installed on, so that the commands executed on that canvas reach them.
 */
public class KC implements qB {
  /**
   * Bindings are kept while the mode is not installed and bound when it is installed.
   */
  private final ArrayList<Binding> bindings = new ArrayList<>();
  private l context;
  private CanvasComponent canvas;
  private int priority;

  /**
   * Creates a mode without bindings.
   */
  public KC() {
  }

  /**
   * Binds <code>executed</code> and <code>canExecute</code> as the handlers of <code>command</code>.
   */
  public final void ă(@Nonnull gC command, @Nonnull W<g> executed, @Nonnull W<SD> canExecute) {
    Binding binding = new Binding(command, executed, canExecute);
    // Adding the same command and handlers twice makes two bindings; each removal drops one.
    bindings.add(binding);
    if (canvas != null) {
      CommandManager.addBinding(canvas, command, binding.canExecuteAdapter, binding.executedAdapter);
    }
  }

  /**
   * Removes the handlers bound with {@link #ă(gC, W, W)}; the handlers are compared with equals.
   */
  public final void ā(@Nonnull gC command, @Nonnull W<g> executed, @Nonnull W<SD> canExecute) {
    // Searching from the end removes the most recent matching binding; the command is compared by
    // identity.
    for (int i = bindings.size() - 1; i >= 0; i--) {
      Binding binding = bindings.get(i);
      if (binding.command == command && binding.executed.equals(executed) && binding.canExecute.equals(canExecute)) {
        bindings.remove(i);
        if (canvas != null) {
          // The adapter passed here is the same instance that was added, so the canvas can find
          // the binding.
          CommandManager.removeBinding(canvas, command, binding.canExecuteAdapter);
        }
        return;
      }
    }
  }

  @Override
  public int Ă() {
    return priority;
  }

  /**
   * The commands run at once when they are executed, so there is never a gesture that could refuse
   * to stop.
   */
  @Override
  public boolean Ą() {
    return true;
  }

  /**
   * The commands run at once when they are executed, so there is never a gesture to cancel.
   */
  @Override
  public void ă() {
    // nothing is in progress between two commands
  }

  @Override
  public l ā() {
    return context;
  }

  @Override
  public void ā(l context, SB controller) {
    this.context = context;
    // Without a canvas, the bindings are not bound.
    this.canvas = context.ط();
    if (canvas != null) {
      for (Binding binding : bindings) {
        CommandManager.addBinding(canvas, binding.command, binding.canExecuteAdapter, binding.executedAdapter);
      }
    }
  }

  @Override
  public void ā(l context) {
    if (canvas != null) {
      for (Binding binding : bindings) {
        CommandManager.removeBinding(canvas, binding.command, binding.canExecuteAdapter);
      }
    }
    this.canvas = null;
    this.context = null;
  }

  /**
   * A command with its handlers, and the adapters that pass the canvas' queries on to them.
   */
  private static final class Binding {
    final gC command;
    final W<g> executed;
    final W<SD> canExecute;
    final IEventListener<CanExecuteRoutedEventArgs> canExecuteAdapter;
    final IEventListener<ExecutedRoutedEventArgs> executedAdapter;

    Binding(gC command, W<g> executed, W<SD> canExecute) {
      this.command = command;
      this.executed = executed;
      this.canExecute = canExecute;
      // Only when the handler has decided does the adapter set the result and mark the query
      // handled; otherwise the arguments stay unhandled.
      this.canExecuteAdapter = (source, args) -> {
        SD query = new SD(command, args.getParameter());
        canExecute.ā(source, query);
        if (query.Ĕ()) {
          args.setExecutable(query.ś());
          args.setHandled(true);
        }
      };
      // Each execution gets a new g holding the command and the parameter.
      this.executedAdapter = (source, args) -> executed.ā(source, new g(command, args.getParameter()));
    }
  }
}
