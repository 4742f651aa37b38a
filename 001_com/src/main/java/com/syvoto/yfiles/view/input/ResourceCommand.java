package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.CanvasResources;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.KeyStroke;

/**
 * Internal class providing default implementations for ICommand.
 */
class ResourceCommand
  implements ICommand
{
  @Override
  public final void addCanExecuteChangedListener(IEventListener handler)
  {
    // The command registers with CommandManager only when its first listener is added, so a
    // command nobody listens to is not tracked.
    if(canExecuteChangedListener == null) {
      CommandManager.registerCommand(this);
    }
    canExecuteChangedListener = AbstractDelegate.combine(IEventListener.Delegate.create(canExecuteChangedListener), IEventListener.Delegate.create(handler));
  }

  @Override
  public final void removeCanExecuteChangedListener(IEventListener handler)
  {
    // When the last listener is removed and the combined listener becomes null, the command is
    // unregistered, mirroring the registration on the first add.
    canExecuteChangedListener = AbstractDelegate.remove(IEventListener.Delegate.create(canExecuteChangedListener), IEventListener.Delegate.create(handler));
    if (canExecuteChangedListener == null) {
      CommandManager.unregisterCommand(this);
    }
  }

  /**
   * Creates a command with the given name.
   * @param name The name of the command.
   */
  ResourceCommand(@Nullable String name) {
    // A null name becomes the empty string, so commands built this way never report a null name.
    this.name = name != null ? name : "";
    accelerators = new ArrayList<KeyStroke>(0); 
    // There is no resource key and no pending load here, so loadResources does nothing and the
    // name and accelerators stay as set.
    resourceKey = null;
    pendingLoad = false;
  }

  @Override
  public final boolean canExecute(@Nullable Object parameter, @Nullable Object target)
  {
    // Targets that are not a CanvasComponent are passed on as null, as in execute below.
    return CommandManager.canExecuteCommand((ICommand) this, parameter, target instanceof CanvasComponent ? (CanvasComponent)target : null);
  }

  @Override
  public final void execute(@Nullable Object parameter, @Nullable Object target) {
    CommandManager.executeCommand(this, parameter, target instanceof CanvasComponent ? (CanvasComponent)target : null);
  }

  /**
   * Raises the {@link #addCanExecuteChangedListener(com.syvoto.yfiles.utils.IEventListener) CanExecuteChanged}
   * event.
   * <p>
   * This implementation is invoked by {@link #raiseCanExecuteChanged()} and can be
   * overridden by subclasses.
   * </p>
   *
   * @param args the argument to forward to the listeners.
   */
  protected void raiseCanExecuteChanged(IEventArgs args)
  {
    if (canExecuteChangedListener != null) {
      canExecuteChangedListener.onEvent(this, args);
    }
  }

  final void raiseCanExecuteChanged()
  {
    raiseCanExecuteChanged(IEventArgs.EMPTY);
  }

  /**
   * Gets all accelerators for this Command.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final List<KeyStroke> getAccelerators() {
    // The internal list itself is returned, so callers that change it change this command's
    // accelerators.
    loadResources();
    return accelerators;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)  
  public final String getName() {
    loadResources();
    return name;
  }
  
  /**
   * Returns the name of the command.
   * @return {@link #getName()}
   */
  @Override
  public String toString() {
    return getName();
  }

  private final List<KeyStroke> accelerators;
  private IEventListener canExecuteChangedListener;
  private String name;
  /**
   * resource key to load res data.
   */
  private final String resourceKey;
  /**
   * tells whether name and accelerators still need to be loaded.
   */
  private boolean pendingLoad;

  // resource-based
  private ResourceCommand(@Nonnull String resourceKey, boolean pendingLoad) {
    // The name stays null until loadResources runs on the first getName or getAccelerators call.
    this.resourceKey = resourceKey;
    this.pendingLoad = pendingLoad;
    accelerators = new ArrayList<KeyStroke>(1);
  }
  
  /**
   * Loads the name and accelerators from the resources if not yet done.
   */
  private void loadResources() {
    if (pendingLoad && resourceKey != null) {
      // The flag is cleared before the lookup, so resources are read at most once, even when
      // nothing is found.
      pendingLoad = false;
      String resourceName = CanvasResources.getString(resourceKey);
      // A missing resource string gives an empty name rather than null.
      name = resourceName != null ? resourceName : "";
      List<KeyStroke> gestures = CanvasResources.getGestures(resourceKey);
      if (gestures != null) {
        accelerators.addAll(gestures);
      }
    }
  }

  /**
   * Creates a command whose name and accelerators are loaded lazily
   * from the resources using the given key.
   */
  static ResourceCommand createFromResourceKey(String resourceKey) {
    return new ResourceCommand(resourceKey, true);
  }
}
