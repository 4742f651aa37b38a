/*
 * Forwards the canvas's mouse input to the Swing components that render nodes, labels and ports,
 * so that those components can react as if they received the events directly. install stores the
 * context, looks up the render pane, starts the repaint manager and attaches the concurrency
 * controller. The controller's active-changed event adds or removes one shared listener for every
 * mouse event kind of the canvas. Each event is hit-tested to a model item, resolved to the
 * innermost child component under the pointer, and re-dispatched as a new AWT event in that
 * component's local coordinates. The controller mutex is taken while such a component is active.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.styles.AbstractJComponentLabelStyle;
import com.syvoto.yfiles.graph.styles.AbstractJComponentNodeStyle;
import com.syvoto.yfiles.graph.styles.AbstractJComponentPortStyle;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.ComponentRenderPane;
import com.syvoto.yfiles.view.Mouse2DEventArgs;
import com.syvoto.yfiles.view.Mouse2DEventTypes;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * An input mode that forwards the mouse events of the canvas to the Swing components
 * that visualize nodes, labels and ports.
 */
public class ComponentInputMode implements IInputMode {
  /**
   * Set by install and cleared by uninstall; getCanvas returns null while it is null.
   */
  private IInputModeContext inputModeContext;
  private ConcurrencyController controller;
  private int priority;
  /**
   * Held in a field so that the same listener instance is added to and removed from a controller.
   */
  private IEventListener<IEventArgs> controllerActiveListener = this::onControllerActiveChanged;
  private boolean exclusive = true;
  private boolean enabled = true;
  /**
   * Component that currently receives forwarded events; replaced only through setActiveComponent.
   */
  private Component activeComponent;
  /**
   * Looked up from the canvas at install; while it is null, getComponent returns null and no
   * component can be hit.
   */
  private ComponentRenderPane renderPane;
  //Activates the repaint manager while the canvas is part of a component hierarchy.
  private RepaintManagerAncestorListener repaintManagerListener;
  /**
   * One listener instance for all nine mouse event kinds, so that each remove call in
   * onConcurrencyControllerDeactivated matches its add call.
   */
  private IEventListener<Mouse2DEventArgs> mouseListener = this::onMouse2DEvent;

  /**
   * Gets The priority of this element.
   * @return the priority
   */
  @Override
  public final int getPriority() {
    return priority;
  }

  /**
   * Sets The priority of this element.
   * @param value the priority
   */
  public final void setPriority(int value) {
    // The controller is notified only on a real change and only once one has been attached.
    if (priority != value) {
      priority = value;
      if (getController() != null) {
        getController().onPriorityChanged();
      }
    }
  }

  /**
   * Gets whether this mode can only be active exclusively.
   * @return the exclusive
   */
  public final boolean isExclusive() {
    return exclusive;
  }

  /**
   * Sets whether this mode can only be active exclusively.
   * @param value the exclusive
   */
  public final void setExclusive(boolean value) {
    if (exclusive != value) {
      exclusive = value;
      if (getController() != null) {
        getController().setExclusive(exclusive);
      }
    }
  }

  /**
   * Gets a value indicating whether this input mode is enabled.
   * @return the enabled
   */
  @GraphML(visibility = GraphMLMemberVisibility.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Sets a value indicating whether this input mode is enabled.
   * @param value the enabled
   */
  @GraphML(visibility = GraphMLMemberVisibility.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setEnabled(boolean value) {
    // The value is also copied into any controller passed to setController, so it holds across
    // reinstallation.
    if (enabled != value) {
      enabled = value;
      if (controller != null) {
        controller.setEnabled(enabled);
      }
    }
  }

  @Override
  public boolean stop() {
    // Stopping succeeds at once if there is no controller or it does not hold the mutex; while a
    // forwarded interaction holds the mutex, false is returned and the hook is not called.
    if (controller == null || !controller.hasMutex()) {
      onStopped();
      return true;
    }
    return false;
  }

  @Override
  public void cancel() {
    //only react when we're enabled
    if (getController().isEnabled()) {
      //disable and enable again in order to reset the state for the next interaction
      getController().setEnabled(false);
      getController().setEnabled(true);
      // Runs only when the controller was enabled, after the disable and re-enable cycle.
      onCanceled();
    }
  }

  /**
   * Gets the input mode context.
   * @return the inputModeContext
   */
  @Override
  public final IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  public final CanvasComponent getCanvas() {
    // Yields null before install and after uninstall.
    return inputModeContext != null ? inputModeContext.getCanvasComponent() : null;
  }

  @GraphML(visibility = GraphMLMemberVisibility.HIDDEN)
  protected final ConcurrencyController getController() {
    return controller;
  }

  @GraphML(visibility = GraphMLMemberVisibility.HIDDEN)
  private final void setController(ConcurrencyController value) {
    // The old controller is disabled and its listener detached before the new one is attached. The
    // new one then gets this mode's exclusive and enabled values so it matches the properties.
    if (controller != value) {
      if (controller != null) {
        controller.setEnabled(false);
        controller.removeActiveChangedListener(controllerActiveListener);
      }
      controller = value;
      if (controller != null) {
        controller.addActiveChangedListener(controllerActiveListener);
        controller.setExclusive(isExclusive());
        controller.setEnabled(isEnabled());
      }
    }
  }

  private void onControllerActiveChanged(Object source, IEventArgs args) {
    boolean multiplex = MultiplexingInputMode.isSecondaryFlow();
    // Activation registers the mouse listeners; the other branch unregisters them and gives back a
    // held mutex.
    if (controller.isActive()) {
      onConcurrencyControllerActivated();
      if (!multiplex) {
        return;
      }
    }
    onConcurrencyControllerDeactivated();
  }

  protected void onConcurrencyControllerActivated() {
    CanvasComponent component = getCanvas();
    component.addMouse2DEnteredListener(mouseListener);
    component.addMouse2DExitedListener(mouseListener);
    component.addMouse2DMovedListener(mouseListener);
    component.addMouse2DDraggedListener(mouseListener);
    component.addMouse2DPressedListener(mouseListener);
    component.addMouse2DReleasedListener(mouseListener);
    component.addMouse2DClickedListener(mouseListener);
    component.addMouse2DWheelTurnedListener(mouseListener);
    component.addMouse2DLostCaptureListener(mouseListener);
  }

  protected void onConcurrencyControllerDeactivated() {
    CanvasComponent component = getCanvas();
    component.removeMouse2DEnteredListener(mouseListener);
    component.removeMouse2DExitedListener(mouseListener);
    component.removeMouse2DMovedListener(mouseListener);
    component.removeMouse2DDraggedListener(mouseListener);
    component.removeMouse2DPressedListener(mouseListener);
    component.removeMouse2DReleasedListener(mouseListener);
    component.removeMouse2DClickedListener(mouseListener);
    component.removeMouse2DWheelTurnedListener(mouseListener);
    component.removeMouse2DLostCaptureListener(mouseListener);
    // Releasing here keeps the mutex from staying taken after this mode no longer receives mouse
    // events.
    if (controller != null && controller.hasMutex()) {
      controller.releaseMutex();
    }
  }

  /**
   * Hook run by stop when stopping succeeds; empty by default.
   */
  protected void onStopped() {
  }

  /**
   * Hook run by cancel after the controller has been reset; empty by default.
   */
  protected void onCanceled() {
  }

  @Override
  public void install(IInputModeContext inputModeContext, ConcurrencyController controller) {
    // The context is stored before setController runs, because the active-changed handler attached
    // there reads the canvas through the context.
    this.inputModeContext = inputModeContext;
    CanvasComponent component = inputModeContext.getCanvasComponent();
    // May be null if the canvas provides no render pane, in which case no component is ever hit.
    renderPane = component.lookup(ComponentRenderPane.class);
    // The listener turns the repaint manager off when the canvas leaves a component hierarchy and
    // back on when it returns.
    repaintManagerListener = new RepaintManagerAncestorListener(component, this);
    component.addAncestorListener(repaintManagerListener);
    //Activate the repaint manager right away
    repaintManagerListener.activate();
    setController(controller);
  }

  @Override
  public void uninstall(IInputModeContext context) {
    // Reverses install: detaching the controller disables it before the ancestor listener and the
    // repaint manager are removed.
    setController(null);
    context.getCanvasComponent().removeAncestorListener(repaintManagerListener);
    renderPane = null;
    // Called directly, whether or not the listener currently counts itself as installed.
    repaintManagerListener.deactivate();
    repaintManagerListener = null;
    inputModeContext = null;
  }

  /**
   * Activates the repaint manager for the given {@link CanvasComponent}.
   * <p>
   * This method is called when the instance is {@link #install installed} and whenever the canvas component
   * is added to a component hierarchy again.
   * </p>
   */
  protected void activateRepaintManager(CanvasComponent canvasComponent) {
    RepaintManagers.activate(canvasComponent, this);
  }

  /**
   * Deactivates the repaint manager for the given {@link CanvasComponent}.
   */
  protected void deactivateRepaintManager(CanvasComponent canvasComponent) {
    RepaintManagers.deactivate(canvasComponent, this);
  }

  private void onMouse2DEvent(Object source, Mouse2DEventArgs args) {
    //Ignore events without an original mouse event
    if (args.getOriginalEvent() == null) {
      return;
    }
    handleEvent(args);
  }

  protected void handleEvent(Mouse2DEventArgs args) {
    boolean multiplex = MultiplexingInputMode.isPrimaryFlow();
    // When the controller is missing or inactive, the active component is cleared first; with the
    // mutex held it receives MOUSE_EXITED and the mutex is released.
    if (shouldCancel(args)) {
      setActiveComponent(null, args);
      if (multiplex) {
        return;
      }
    }
    PointD mouseLocation = args.getLocation();
    // Only items with a Swing-component style yield a component; any other hit, or no hit, gives
    // null and clears the active component.
    IModelItem hitItem = getHitItem(mouseLocation);
    Component hitComponent = isSupported(hitItem) ? findHitComponent(mouseLocation, hitItem) : null;
    // Switching happens before forwarding, so a newly hit component gets MOUSE_ENTERED before the
    // event itself.
    if (activeComponent != hitComponent) {
      setActiveComponent(hitComponent, args);
    }
    //If we have an active component, we directly dispatch the mouse event to it
    if (activeComponent != null) {
      // The original event ID is kept, so a press on the canvas arrives as MOUSE_PRESSED on the
      // component.
      dispatchMouseEvent(activeComponent, args.getOriginalEvent().getID(), args);
    }
  }

  protected boolean shouldCancel(Mouse2DEventArgs args) {
    // Forwarding is cancelled whenever there is no controller or it is not active.
    return getController() == null || !getController().isActive();
  }

  protected void setActiveComponent(final Component newComponent, Mouse2DEventArgs args) {
    boolean multiplex = MultiplexingInputMode.isPrimaryFlow();
    // Only a component with at least one mouse, motion or wheel listener can become active. For
    // example, 0 + 0 + 0 listeners gives false, and the canvas keeps handling that input.
    final boolean hasMouseEventHandlers = newComponent != null && newComponent.getMouseListeners().length +
            newComponent.getMouseMotionListeners().length + newComponent.getMouseWheelListeners().length > 0;
    // While holding the mutex, the previous component gets MOUSE_EXITED before any switch is
    // decided.
    if (getController().hasMutex()) {
      if (activeComponent != null) {
        dispatchMouseEvent(activeComponent, MouseEvent.MOUSE_EXITED, args);
      }
      //Keep the focused component active unless the mouse has been pressed
      if (activeComponent != null && activeComponent.isFocusOwner() && args.getEventType() != Mouse2DEventTypes.PRESSED) {
        return;
      }
      if (hasMouseEventHandlers) {
        activeComponent = newComponent;
        dispatchMouseEvent(activeComponent, MouseEvent.MOUSE_ENTERED, args);
        if (multiplex) {
          return;
        }
      }
      // No qualifying new component, so the mutex is handed back to let other input modes handle
      // the mouse.
      activeComponent = null;
      getController().releaseMutex();
      if (multiplex) {
        return;
      }
    }
    // Without the mutex, a qualifying component first acquires it and only then receives
    // MOUSE_ENTERED.
    if (hasMouseEventHandlers) {
      getController().requestMutex();
      activeComponent = newComponent;
      dispatchMouseEvent(activeComponent, MouseEvent.MOUSE_ENTERED, args);
    }
  }

  private void dispatchMouseEvent(Component target, int eventId, Mouse2DEventArgs args) {
    //dispatch a new composed MouseEvent
    MouseEvent originalEvent = args.getOriginalEvent();
    boolean multiplex = MultiplexingInputMode.isPrimaryFlow();
    // Becomes (-1,-1) when the target is not placed below the render pane.
    Point pos = toComponentLocation(target, args.getLocation());
    MouseEvent mouseEvent;
    // Wheel events are rebuilt as MouseWheelEvent so that scroll type, amount and rotation carry
    // over.
    if (originalEvent instanceof MouseWheelEvent) {
      MouseWheelEvent mwe = (MouseWheelEvent) originalEvent;
      mouseEvent =
          new MouseWheelEvent(target, eventId, mwe.getWhen(), mwe.getModifiers(), (int) pos.getX(), (int) pos.getY(),
                              mwe.getClickCount(), mwe.isPopupTrigger(), mwe.getScrollType(), mwe.getScrollAmount(),
                              mwe.getWheelRotation());
      if (multiplex) {
        target.dispatchEvent(mouseEvent);
        return;
      }
    }
    // The rebuilt event keeps the original time, modifiers, click count, popup flag and button.
    // Only the source, ID and position change.
    mouseEvent =
        new MouseEvent(target, eventId, originalEvent.getWhen(), originalEvent.getModifiers(), (int) pos.getX(),
                       (int) pos.getY(), originalEvent.getClickCount(), originalEvent.isPopupTrigger(),
                       originalEvent.getButton());
    target.dispatchEvent(mouseEvent);
  }

  /**
   * Converts the given coordinates to the local coordinates of the component, assuming the given
   * component is a descendant of the renderPane.
   */
  private Point toComponentLocation(Component component, PointD location) {
    boolean multiplex = MultiplexingInputMode.isSecondaryFlow();
    // A null target maps to (-1,-1).
    if (component == null) return new Point(-1, -1);
    double correctionX = 0;
    double correctionY = 0;
    Component parent = component;
    Component topAncestor = component.getParent();
    // Walks up to the child directly under the render pane, summing the offsets of every component
    // below that child. Example: a button at (10,5) inside a panel at (100,50) that sits on the
    // pane gives a correction of (10,5), and parent ends as the panel.
    while (topAncestor != null && topAncestor != renderPane) {
      if (multiplex) {
        break;
      }
      correctionX += parent.getX();
      correctionY += parent.getY();
      parent = topAncestor;
      topAncestor = parent.getParent();
    }
    // Reaching the top of the hierarchy without meeting the render pane means the component is not
    // shown there.
    if (topAncestor != renderPane) {
      return new Point(-1, -1);
    }
    PointD vc = getCanvas().toViewCoordinates(location);
    // The top child's position is subtracted in view units, and only then is the zoom divided out.
    // Example: view point (300,150), panel at (100,50), zoom 2 gives (100,50), and minus the
    // correction (10,5) gives (90,45).
    vc = new PointD(vc.getX() - parent.getX(), vc.getY() - parent.getY());
    vc = new PointD(vc.getX() / getCanvas().getZoom(), vc.getY() / getCanvas().getZoom());
    return new Point((int) (vc.getX() - correctionX), (int) (vc.getY() - correctionY));
  }

  private Component findHitComponent(PointD mouseLocation, IModelItem item) {
    boolean multiplex = MultiplexingInputMode.isSecondaryFlow();
    // Null when there is no render pane or the pane has no component for the item.
    Component rootComponent = getComponent(item);
    if (rootComponent == null) {
      return null;
    }
    PointD relative = getRelativeWorldLocation(rootComponent, item, mouseLocation);
    int relativeX = (int) relative.getX();
    int relativeY = (int) relative.getY();
    //now hit test the actual component
    Component hitComponent = rootComponent.getComponentAt(relativeX, relativeY);
    while (hitComponent != null && hitComponent != rootComponent) {
      relativeX -= hitComponent.getX();
      relativeY -= hitComponent.getY();
      if (multiplex) {
        return hitComponent;
      }
      {
        rootComponent = hitComponent;
        hitComponent = rootComponent.getComponentAt(relativeX, relativeY);
      }
      if (multiplex) {
        break;
      }
    }
    return rootComponent;
  }

  /**
   * Gets the component for the current item that is visualized by our renderPane.
   * @return the component used for the given item, or <code>null</code> if there is no renderPane.
   */
  protected JComponent getComponent(IModelItem item) {
    return renderPane == null ? null : renderPane.getComponent(item);
  }

  protected PointD getRelativeWorldLocation(Component target, IModelItem item, PointD worldLocation) {
    PointD center = getCenter(item);
    // Assumes the component's center lies on the item's center, unscaled. Example: node center
    // (100,100), component 40x20 and mouse at (95,102) give (95-100+20, 102-100+10) = (15,12).
    double relativeX = worldLocation.getX() - center.getX() + 0.5 * target.getWidth();
    double relativeY = worldLocation.getY() - center.getY() + 0.5 * target.getHeight();
    return new PointD(relativeX, relativeY);
  }

  /**
   * Returns the center of the given item.
   * @return the center point of the given item, or the origin for items that are no node, label or port
   */
  protected PointD getCenter(IModelItem item) {
    if (item instanceof INode) {
      return ((INode) item).getLayout().getCenter();
    }
    else if (item instanceof ILabel) {
      return OrientedRectangleExtensions.getCenter(((ILabel) item).getLayout());
    }
    else if (item instanceof IPort) {
      return GraphExtensions.getLocation((IPort) item);
    }
    return PointD.ORIGIN;
  }

  protected boolean isSupported(IModelItem item) {
    // Labels count only if their up vector has a y of exactly -1, which for a unit vector means no
    // rotation; the center-based mapping in getRelativeWorldLocation ignores rotation.
    return item instanceof INode && ((INode) item).getStyle() instanceof AbstractJComponentNodeStyle
            || item instanceof ILabel && ((ILabel) item).getStyle() instanceof AbstractJComponentLabelStyle && ((ILabel) item).getLayout().getUpY() == -1
            || item instanceof IPort && ((IPort) item).getStyle() instanceof AbstractJComponentPortStyle;
  }

  protected IModelItem getHitItem(PointD mouseLocation) {
    // Without a hit tester in the context, nothing is hit and the active component is cleared.
    final IHitTester hitTester = getInputModeContext().lookup(IHitTester.class);
    if (hitTester == null) {
      return null;
    }
    // Only the first hit is used; firstOrDefault gives null when nothing lies under the mouse.
    return (IModelItem) IterableExtensions.firstOrDefault(hitTester.enumerateHits(HitTestContexts.createContext(this, getInputModeContext(), ILookup.EMPTY), mouseLocation));
  }
  
  private static final class RepaintManagerAncestorListener implements AncestorListener {
    private final CanvasComponent component;
    private final ComponentInputMode owner;
    private boolean installed;
    /**
     * Set only when a removal deactivated an installed repaint manager, so ancestorAdded
     * re-enables only what the removal turned off.
     */
    private boolean reinstallPending;

    RepaintManagerAncestorListener(CanvasComponent component, ComponentInputMode owner) {
      this.component = component;
      this.owner = owner;
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
      if (this.reinstallPending) {
        reinstallPending = false;
        activate();
      }
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
      if (installed) {
        reinstallPending = true;
        deactivate();
      }
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
    }

    /**
     * Also called straight from install, before any ancestor event.
     */
    void activate() {
      owner.activateRepaintManager(component);
      installed = true;
    }

    void deactivate() {
      // The flag is cleared before the owner is called, so a later ancestorRemoved does not
      // deactivate a second time.
      installed = false;
      owner.deactivateRepaintManager(component);
    }
  }
}
