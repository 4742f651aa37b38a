package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.Mouse2DEventArgs;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * Base class to create PopupMenu input modes which open a menu for the current mouse
 * position on demand.
 * <p>
 * Subclasses should create the menu in {@link AbstractPopupMenuInputMode#createMenu} which
 * is called on demand.
 * <p>
 * Also, implementations of {@link AbstractPopupMenuInputMode#showMenu} and {@link AbstractPopupMenuInputMode#hideMenu} have to be provided.
 * Generally, menu operations like {@link AbstractPopupMenuInputMode#clearMenu}, {@link AbstractPopupMenuInputMode#isMenuEmpty}, and {@link AbstractPopupMenuInputMode#setMenuClosedCallback} should
 * match the menu's API and be implemented by subclasses.
 * <p>
 * Each attempt to open the menu dispatches a populate menu event {@link PopulateMenuEventArgs}. Listeners should add their items
 * to the menu and may request showing of the menu. If the event is not handled, an empty menu is not shown.
 * </p>
 *
 * @param <TPopupMenu> The type of popup menu to be used by this popup menu input mode.
 */
public abstract class AbstractPopupMenuInputMode<TPopupMenu> implements IInputMode {

  /**
   * Null until install and cleared again by uninstall; getCanvasComponent returns null while it is
   * unset.
   */
  private IInputModeContext inputModeContext;

  private ConcurrencyController controller;
  private int priority;
  private boolean exclusive = true;
  private boolean enabled = true;

  private InputMap inputMap;
  private ActionMap actionMap;

  /**
   * Identity key for the active-changed delegate. Each install and uninstall builds a fresh
   * delegate with this key, so removal only matches if the same key is used.
   */
  static final MethodId activeChangedMethodId = MethodId.create("com.syvoto.yfiles.view.input.AbstractPopupMenuInputMode#OnConcurrencyControllerActiveChanged(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" + "System.EventArgs");

  private TPopupMenu menu;
  private PointD queryLocation = PointD.ORIGIN;
  private IHitTestable validMenuLocationHitTestable = IHitTestable.ALWAYS;
  private boolean menuClearingEnabled = true;
  private IEventListener.Delegate<PopulateMenuEventArgs> populateMenuDelegate;

  //region public properties

  /**
   * <inheritdoc/>
   */
  @Override
  public final int getPriority() {
    return priority;
  }

  /**
   * Sets the priority of this input mode.
   */
  public final void setPriority(final int priority) {
    // Only a real change notifies the controller, so setting the same priority again triggers no
    // re-sort.
    if (this.priority != priority) {
      this.priority = priority;
      if (getController() != null) {
        getController().onPriorityChanged();
      }
    }
  }

  /**
   * <inheritdoc/>
   */
  public final boolean isExclusive() {
    return this.exclusive;
  }

  /**
   * Sets whether this input mode is and exclusive input mode.
   */
  public final void setExclusive(final boolean exclusive) {
    if (this.exclusive != exclusive) {
      this.exclusive = exclusive;
      if (getController() != null) {
        // Pushes the new value to the controller, which keeps its own exclusive flag.
        getController().setExclusive(this.exclusive);
      }
    }
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isEnabled() {
    return this.enabled;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setEnabled(final boolean enabled) {
    if (this.enabled != enabled) {
      this.enabled = enabled;
      // Before install there is no controller, and setController copies this flag later.
      if (controller != null) {
        controller.setEnabled(this.enabled);
      }
    }
  }

  /**
   * <inheritdoc/>
   */
  @Override
  public final IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  @Nullable
  final CanvasComponent getCanvasComponent() {
    return inputModeContext != null ? inputModeContext.getCanvasComponent() : null;
  }

  //endregion

  //region ConcurencyController

  static IEventListener.Delegate<IEventArgs> createActiveChangedDelegate(final AbstractPopupMenuInputMode mode, final MethodId methodId) {
    return new IEventListener.Delegate<>(mode, methodId, new IEventListener<IEventArgs>() {
      @SuppressWarnings("unchecked")
      @Override
      public void onEvent(final Object source, final IEventArgs evt) {
        // Only the active-changed key is dispatched, and any other key is rejected with an
        // exception.
        if (methodId == activeChangedMethodId) {
          mode.onActiveChanged(source, evt);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Gets the current concurrency controller of this input mode.
   *
   * @see com.syvoto.yfiles.view.input.AbstractPopupMenuInputMode#install(IInputModeContext, com.syvoto.yfiles.view.input.ConcurrencyController)
   */
  @Nullable
  protected final ConcurrencyController getController() {
    return controller;
  }

  /**
   * Order matters: the old controller is disabled and unsubscribed before the new one is
   * subscribed and given this mode's exclusive and enabled flags.
   */
  private final void setController(@Nullable final ConcurrencyController value) {
    if (this.controller != value) {
      if (this.controller != null) {
        this.controller.setEnabled(false);
        // A new delegate with the same mode and key is built to remove the listener added in the
        // matching call below.
        this.controller.removeActiveChangedListener(createActiveChangedDelegate(this, activeChangedMethodId));
      }

      this.controller = value;
      if (this.controller != null) {
        this.controller.addActiveChangedListener(createActiveChangedDelegate(this, activeChangedMethodId));
        this.controller.setExclusive(isExclusive());
        this.controller.setEnabled(isEnabled());
      }
    }
  }

  /**
   * Gets invoked when the active state of the controller changes.
   */
  private void onActiveChanged(final Object sender, final IEventArgs e) {
    // Only called while a controller is set, because the listener is removed when the controller
    // is replaced.
    if (controller.isActive()) {
      onConcurrencyControllerActivated();
    } else {
      onConcurrencyControllerDeactivated();
    }
  }

  private IInputModeContext createInputModeContext() {
    return IInputModeContext.create(this, inputModeContext, ILookup.EMPTY);
  }

  /**
   * Gets called when this input mode becomes active.
   * <p>
   * The implementation of this input mode in this class does nothing.
   * </p>
   */
  protected void onConcurrencyControllerActivated() {
  }

  /**
   * Gets called when this input mode becomes inactive.
   * <p>
   * The implementation of this input mode takes care to hide the managed context menu in the canvas view
   * and to release the mutex.
   * </p>
   */
  protected void onConcurrencyControllerDeactivated() {
    // Only hides the menu if it is the canvas component's current popup menu. This needs an
    // installed context, otherwise getCanvasComponent returns null.
    if (menu != null && getCanvasComponent().getComponentPopupMenu() == menu) {
      hideMenu(menu);
    }

    // Releases the mutex only if it is held, so deactivating twice is harmless.
    if (controller != null && controller.hasMutex()) {
      controller.releaseMutex();
    }
  }

  /**
   * Gets called when this input mode is stopped.
   */
  protected void onStopped() {
  }

  /**
   * Gets called when this input mode is canceled.
   */
  protected void onCanceled() {
  }

  /**
   * A value indicating whether to clear the default menu before populating entries.
   * <p>
   * This property is <see lang="true"/> by default.
   * </p>
   *
   * @see com.syvoto.yfiles.view.input.AbstractPopupMenuInputMode#setMenuClearingEnabled
   */
  public final boolean isMenuClearingEnabled() {
    return menuClearingEnabled;
  }

  /**
   * A value indicating whether to clear the default menu before populating entries.
   *
   * @see com.syvoto.yfiles.view.input.AbstractPopupMenuInputMode#setMenuClearingEnabled
   */
  public final void setMenuClearingEnabled(boolean value) {
    menuClearingEnabled = value;
  }

  /**
   * Register the listener for the PopulateMenu event.
   *
   * @see com.syvoto.yfiles.view.input.AbstractPopupMenuInputMode#removePopulateMenuListener
   */
  public final void addPopulateMenuListener(IEventListener<PopulateMenuEventArgs> value) {
    // The delegates combine into a chain, so the same listener added twice is called twice.
    populateMenuDelegate = AbstractDelegate.combine(populateMenuDelegate, IEventListener.Delegate.create(value));
  }

  /**
   * Removes the listener for the PopulateMenu event.
   *
   * @see com.syvoto.yfiles.view.input.AbstractPopupMenuInputMode#addPopulateMenuListener
   */
  public final void removePopulateMenuListener(IEventListener<PopulateMenuEventArgs> value) {
    populateMenuDelegate = AbstractDelegate.remove(populateMenuDelegate, IEventListener.Delegate.create(value));
  }

  /**
   * Hit test to be performed for the current mouse location in world coordinates before opening the menu.
   * <p>The default value is {@link com.syvoto.yfiles.view.input.IHitTestable#ALWAYS}.</p>
   * <p>When this value is <code>null</code> no check is performed.</p>
   *
   */
  @Nullable
  public final IHitTestable getValidMenuLocationHitTestable() {
    return validMenuLocationHitTestable;
  }

  /**
   * Gets or sets the hit test to be performed for the current mouse location in world coordinates before opening the menu.
   */
  public final void setValidMenuLocationHitTestable(@Nullable IHitTestable value) {
    validMenuLocationHitTestable = value;
  }

  /**
   * Gets the menu that should be managed by this popup menu input mode.
   * Calling this method creates the menu, if it has not already been created. Populating the menu is lazy but this
   * method still might create unpopulated menus.
   * <p>The actual content is set later via {@link #onPopulateMenu(PopulateMenuEventArgs)}.
   *
   */
  @Nullable
  public final TPopupMenu getMenu() {
    // Lazy creation also attaches the close callback, so the mutex is released whenever a created
    // menu closes.
    if (menu == null) {
      menu = createMenu();
      setMenuClosedCallback(menu, this::onMenuClosed);
    }
    return menu;
  }

  /**
   * Sets the menu that should be managed by this popup menu input mode.
   */
  public final void setMenu(@Nullable TPopupMenu value) {
    // Detaches the old menu's callback so it can no longer release the mutex. The mutex is only
    // released when a controller is installed.
    if (menu != null) {
      setMenuClosedCallback(menu, null);
      if (controller != null) {
        controller.releaseMutex();
      }
    }

    menu = value;

    if (menu != null) {
      // Menu clearing is switched off when a non-empty menu is given, so its existing entries
      // survive population. An empty menu keeps clearing enabled.
      menuClearingEnabled = isMenuEmpty(menu);
      setMenuClosedCallback(menu, this::onMenuClosed);
    }
  }

  private void onMenuClosed() {
    controller.releaseMutex();
  }

  /**
   * Action to open the menu, by e.g. key press.
   *
   * @param sender the event source
   * @param menuState the enqueue state as an out parameter
   * @param fromKeyboard a value indicating if the menu was opened from keyboard
   */
  private void tryOpenMenu(Object sender, MenuOpenState menuState, boolean fromKeyboard) {
    // Before install or after uninstall this returns without setting the state. The state's
    // default then decides whether the menu is shown.
    if (inputModeContext == null || controller == null) {
      return;
    }

    EventSource eventSource = EventSource.MOUSE;
    if (fromKeyboard) {
      eventSource = EventSource.KEYBOARD;
    }

    if (!isEnabled()) {
      menuState.setCancelled(true);
      return;
    }

    PointD position = queryLocation;
    // A null hit-testable skips the check. Otherwise a miss at the query location cancels opening.
    if (validMenuLocationHitTestable != null && !validMenuLocationHitTestable.isHit(createInputModeContext(), position)) {
      menuState.setCancelled(true);
      return;
    }

    // getMenu may create the menu here. Both the populate result and a non-empty menu are
    // required.
    if (onPopulateMenu(getMenu(), queryLocation, eventSource) && !isMenuEmpty(this.menu)) {
      menuState.setCancelled(false);
      // The mutex is only probed and released at once. A menu is shown only if the mutex could be
      // taken, and the caller shows it after this returns.
      if (controller != null && controller.canRequestMutex()) {
        controller.requestMutex();
        // could show menu now
        controller.releaseMutex();
        return;
      }
    }

    menuState.setCancelled(true);
  }

  /**
   * Gets called when the menu is going to be opened.
   * <p>The default implementation dispatches the PopulateMenu event set via <see cref="AbstractPopupMenuInputMode{TPopupMenu}.AddPopulateMenuListener"/></p>
   * <p>doesn't perform any entry population. Consider overwriting this method so the menu items are populated correctly after queried.
   * Also consider disabling menu clearing so existing menu entries are not removed which might be unexpected in this case.
   *
   * @param location The location in world coordinates.
   * @returns False when the menu should not be shown.
   */
  protected boolean onPopulateMenu(@Nonnull TPopupMenu menu, @Nonnull PointD location, @Nonnull EventSource eventSource) {
    if (isMenuClearingEnabled()) {
      clearMenu(menu);
    }

    PopulateMenuEventArgs args = new PopulateMenuEventArgs(createPopulateMenuContext(), location, menu, eventSource);
    onPopulateMenu(args);
    // Listeners may move the query location, and the menu is then shown at the new location.
    queryLocation = args.getQueryLocation();

    // A handled event decides by its explicit request. An unhandled one shows the menu only when
    // it has items.
    if (args.isHandled()) {
      return args.isShowingMenuRequested();
    } else {
      return !isMenuEmpty(menu);
    }
  }

  /**
   * Method that raises the PopulateMenu event.
   * <p>
   * This overload allows implementers to extend the event arguments.
   * </p>
   */
  protected void onPopulateMenu(@Nonnull PopulateMenuEventArgs evt) {
    if (this.populateMenuDelegate != null) {
      this.populateMenuDelegate.onEvent(this, evt);
    }
  }

  /**
   * Creates an input mode context used for menu population.
   */
  @Nonnull
  protected IInputModeContext createPopulateMenuContext() {
    return IInputModeContext.create(this, (ILookup) null);
  }

  //endregion

  //region Ctr

  protected AbstractPopupMenuInputMode() {
    this(null);
  }

  /**
   * The input map and action map must exist before addMenuKeyInputBinding, which may be overridden
   * and writes into them.
   */
  protected AbstractPopupMenuInputMode(@Nullable TPopupMenu menu) {
    inputMap = new InputMap();
    actionMap = new ActionMap();

    addMenuKeyInputBinding();
    setMenu(menu);
  }

  //endregion

  /**
   * Creates the menu that should be managed by this popup menu input mode.
   * <p>
   * Subclasses should create the menu here. The menu is created in a lazy manner on first query. The menu is initially
   * empty and will be populated via event {@link PopulateMenuEventArgs} just before opened.
   * </p>
   */
  @Nonnull
  abstract protected TPopupMenu createMenu();

  /**
   * Setups the listeners to trigger opening the popup menu context in the {@link CanvasComponent}.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void install(IInputModeContext context, ConcurrencyController controller) {
    // The context is stored first because getCanvasComponent below reads it.
    this.inputModeContext = context;

    // mouse presses and releases update the query location and open the menu on a popup trigger
    getCanvasComponent().addMouse2DPressedListener(createMouse2DDelegate(this, mouseLocationMethodId));
    getCanvasComponent().addMouse2DReleasedListener(createMouse2DDelegate(this, mouseLocationMethodId));

    // this part allows opening the menu with the open popup menu key stroke
    AbstractInputMode.installInputMap(getCanvasComponent(), inputMap);
    AbstractInputMode.installActionMap(getCanvasComponent(), actionMap);

    // The controller is set last, after listeners and maps are installed.
    setController(controller);
  }

  /**
   * Identity key for the mouse delegate. Add and remove each build a delegate with this key, so
   * both must pass the same key.
   */
  static final MethodId mouseLocationMethodId = MethodId.create("com.syvoto.yfiles.view.input.AbstractPopupMenuInputMode#OnMouseLocationUpdated(java.lang.Object,com.syvoto.yfiles.view.Mouse2DEventArgs)yWorks.Controls.Mouse2DEventArgs");

  static IEventListener.Delegate<Mouse2DEventArgs> createMouse2DDelegate(final AbstractPopupMenuInputMode mode, final MethodId methodId) {
    return new IEventListener.Delegate<>(mode, methodId, new IEventListener<Mouse2DEventArgs>() {
      @SuppressWarnings("unchecked")
      @Override
      public void onEvent(final Object source, final Mouse2DEventArgs evt) {
        if (methodId == mouseLocationMethodId) {
          mode.handleMouse2D(source, evt);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  private void handleMouse2D(Object sender, Mouse2DEventArgs e) {
    // Every press and release records the location, so a later keyboard opening uses the last
    // mouse position.
    queryLocation = e.getLocation();
    if (shouldOpenMenu(e)) {
      openMenu(sender, false);
    }
  }

  /**
   * Cancels the input mode which is usually triggered by the <see cref="CanvasComponent"/> or the <see cref="ConcurrencyController"/>.
   * <p>
   * The implementation of this input mode disables and re-enables the controller and calls {@link #onCanceled()}.
   * </p>
   */
  @Override
  public void cancel() {
    // Toggling the controller off and on again deactivates it, which hides the menu and releases
    // the mutex, and keeps it usable afterwards.
    if (controller != null && controller.isEnabled()) {
      controller.setEnabled(false);
      controller.setEnabled(true);
      onCanceled();
      return;
    }
  }

  /**
   * Hides the menu and stops this input mode unless it holds the mutex.
   */
  @Override
  public boolean stop() {
    if (menu != null) {
      hideMenu(menu);
    }
    // While the mutex is held, stop is refused, but the menu has already been hidden.
    if (controller != null && controller.hasMutex()) {
      return false;
    }
    onStopped();
    return true;
  }

  /**
   * Removes all installed listeners.
   */
  @Override
  public void uninstall(IInputModeContext context) {
    // The controller is dropped first, which disables it before the listeners are removed.
    setController(null);

    getCanvasComponent().removeMouse2DPressedListener(createMouse2DDelegate(this, mouseLocationMethodId));
    getCanvasComponent().removeMouse2DReleasedListener(createMouse2DDelegate(this, mouseLocationMethodId));

    AbstractInputMode.uninstallActionMap(getCanvasComponent(), actionMap);
    AbstractInputMode.uninstallInputMap(getCanvasComponent(), inputMap);

    // Cleared last, because the removals above need the canvas component from this context.
    this.inputModeContext = null;
  }

  /**
   * Returns a value indicating if a menu should be opened after receiving this event.
   */
  protected boolean shouldOpenMenu(Mouse2DEventArgs evt) {
    return evt.isPopupTrigger();
  }

  protected abstract void showMenu(TPopupMenu menu, PointD viewLocation);

  protected abstract void hideMenu(TPopupMenu menu);

  protected abstract void clearMenu(TPopupMenu menu);

  protected abstract boolean isMenuEmpty(TPopupMenu menu);

  protected abstract void setMenuClosedCallback(TPopupMenu menu, Runnable callback);

  private void openMenu(Object sender, boolean fromKeyboard) {
    MenuOpenState args = new MenuOpenState();
    tryOpenMenu(sender, args, fromKeyboard);

    // The state is only filled in by tryOpenMenu. Showing also needs a menu, and converts world
    // coordinates to view coordinates.
    if (!args.isCancelled() && menu != null) {
      PointD viewLocation = getCanvasComponent().toViewCoordinates(queryLocation);
      showMenu(menu, viewLocation);
    }
  }

  /**
   * Gets the key stroke that is used to open context menu with keyboard.
   */
  protected KeyStroke getOpenPopupMenuKeyStroke() {
    return KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0);
  }

  /**
   * Binds the open popup menu key stroke to an action that opens the menu.
   */
  protected void addMenuKeyInputBinding() {
    // A fresh object key binds the input map entry to the action map entry without clashing with
    // other bindings.
    Object actionKey = new Object();
    KeyStroke key = getOpenPopupMenuKeyStroke();

    // An override may return null to disable the keyboard binding.
    if (key != null) {
      inputMap.put(key, actionKey);
      actionMap.put(actionKey, new OpenMenuAction());
    }
  }

  private final class OpenMenuAction extends AbstractAction {
    @Override
    public void actionPerformed(final ActionEvent e) {
      AbstractPopupMenuInputMode.this.openMenu(e.getSource(), true);
    }
  }
}
