/*
 * Lets the user drag the border of a table row or column to resize it, optionally resizing the
 * adjacent stripe and moving the content inside. On first install a state machine is built. It
 * goes from the initial state to armed while the pointer is over a near or far stripe border, to
 * prepared on press, to dragging on the first drag, and back to armed, initial or final on release
 * or cancel; every transition calls back into this class through MethodId-keyed delegate
 * factories. At drag start a StripeResizeDragHandler is built for the leaf stripe at the hit edge.
 * It drives RectangleHandle objects over StripeBoundsRectangle wrappers that write the new size
 * into the stripe's IMutableSize, and it also moves the content nodes and bends and reshapes the
 * table node. The mode and the handler share the press location, the hit subregion, the table node
 * and the valid-position flag, which selects between the resize and invalid-end cursors.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.IMutableSize;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.SizeExtensions;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.ArrayListHelper;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.ICanvasObject;
import com.syvoto.yfiles.view.ICanvasObjectDescriptor;
import com.syvoto.yfiles.view.ICanvasObjectGroup;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VoidVisualCreator;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Input mode for resizing stripes of tables.
 * A stripe is shown resizeable if the hit position is on one of its borders.
 */
public class ResizeStripeInputMode implements IInputMode
{
  /**
   * Owns the root state machine, the current pointer location, the last event arguments and the
   * input mutex; every state query and every location read in this class goes through it.
   */
  @Nonnull
  private final StateMachineInputModeHelper stateHelper;
  /**
   * Set on every install and cleared on uninstall. getCanvasComponent dereferences it without a
   * check, so that method only works while the mode is installed.
   */
  private IInputModeContext inputContext;
  /**
   * Guards buildStateMachine so a second install reuses the existing states and transitions
   * instead of adding another copy of them.
   */
  private boolean installed;

  final StateMachineInputModeHelper getStateHelper() {
    return stateHelper;
  }

  /**
   * Starts at zero until setPriority is called.
   */
  private int priority;

  /**
   * Specifies an int value that by convention represents the mode's priority for
   * conflict resolution among input modes.
   */
  @Override
  public final int getPriority()
  {
    return priority;
  }

  /**
   * Specifies an int value that by convention represents the mode's priority for
   * conflict resolution among input modes.
   */
  public final void setPriority(int value)
  {
    // Equal values are ignored, so the controller is told only about real changes; before install
    // the controller is null and the new value is just stored.
    if (priority != value) {
      priority = value;
      if (getController() != null) {
        getController().onPriorityChanged();
      }
    }
  }

  /**
   * Defaults to true, and the constructor copies it into the state helper so both start out
   * agreeing.
   */
  private boolean exclusive = true;

  /**
   * This property indicates that this mode takes mouse and keyboard events
   * exclusively.
   * By default this mode {@link #isExclusive() is exclusive}.
   */
  public final boolean isExclusive() {
    return exclusive;
  }

  /**
   * This property indicates that this mode takes mouse and keyboard events
   * exclusively.
   * By default this mode {@link #isExclusive() is exclusive}.
   */
  public final void setExclusive(boolean value) {
    if (exclusive != value) {
      exclusive = value;
      // The state helper keeps its own exclusive flag, so every change is mirrored into it to keep
      // the two in step.
      stateHelper.setExclusive2(exclusive);
    }
  }

  /**
   * Installs this mode into the given context.
   * To deinstall this mode call {@link #uninstall(IInputModeContext)}.
   * @param context The context to install this mode into.
   * @param controller Object responsible for managing concurrent
   * {@link IInputMode InputModes} of the host.
   */
  @Override
  public void install(IInputModeContext context, ConcurrencyController controller) {
    // The context is replaced on every install, even when the state machine already exists from an
    // earlier install.
    this.inputContext = context;
    if (!installed) {
      installed = true;
      // Runs only on the first install; uninstall leaves installed set, so a reinstall keeps the
      // same armedState and transitions.
      buildStateMachine();
    }
    // Called after buildStateMachine, so the helper's root state already holds all transitions
    // when the helper is installed.
    stateHelper.install(context, controller);
  }

  /**
   * Called to stop the mode from performing the input gesture.
   * Stopping the mode means aborting the edit but keep the mode installed.
   * @return <code>true</code> if the stop request has been applied, otherwise <code>false</code>.
   */
  @Override
  public boolean stop() {
    // Whether stopping is allowed is decided by the helper; the onStopped hook runs only when the
    // helper reports that it accepted the stop.
    boolean result = stateHelper.stopIfInitialState();
    if (result) {
      onStopped();
    }
    return result;
  }

  /**
   * Called to cancel the input mode gesture e.g. for the escape key.
   */
  @Override
  public void cancel() {
    // The prepared and dragging states listen to the helper's cancel recognizer, and that
    // transition is what runs handleDragCancel and its listeners.
    stateHelper.cancel();
  }

  /**
   * Specifies whether this mode is enabled or not.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isEnabled() {
    return stateHelper.isEnabled();
  }

  /**
   * Specifies whether this mode is enabled or not.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setEnabled(boolean value) {
    stateHelper.setEnabled(value);
  }

  /**
   * Returns the context this mode is installed in.
   */
  @Override
  public final IInputModeContext getInputModeContext() {
    return inputContext;
  }

  /**
   * Convenience method to retrieve the canvas of the installed context.
   */
  @Nullable
  final CanvasComponent getCanvasComponent() {
    // Returns whatever the stored context reports; calling it after uninstall, when inputContext
    // is null, throws.
    return inputContext.getCanvasComponent();
  }

  /**
   * Convenience method to retrieve the controller this mode has been installed with.
   */
  @Nullable
  protected final ConcurrencyController getController() {
    // Null until install, because the controller is only handed to the helper in install.
    return stateHelper.getConcurrencyController();
  }

  /**
   * Repaints the canvas, if there is one.
   */
  private void repaintCanvas() {
    // Both checks are needed: the context is null after uninstall and a context may have no
    // canvas.
    if (inputContext != null) {
      if (inputContext.getCanvasComponent() != null) {
        inputContext.getCanvasComponent().repaint();
      }
    }
  }

  /**
   * This method gets called whenever this mode becomes active as
   * viewed by the {@link ConcurrencyController controller} it is installed into.
   */
  protected void onConcurrencyControllerActivated() {
  }

  /**
   * This method gets called whenever this mode stops being active as
   * viewed by the {@link ConcurrencyController controller} it is installed
   * into.
   */
  protected void onConcurrencyControllerDeactivated() {
    // Runs on the deactivation transition and clears whatever a gesture left behind: the drag
    // visual, the mutex if this mode still holds it, and the preferred cursor. getController is
    // used unchecked, so this relies on the mode being installed.
    removeDragVisual();
    if (stateHelper.hasMutex()) {
      stateHelper.releaseMutex();
    }
    getController().setPreferredCursor(null);
  }

  /**
   * Hook run by stop only after the helper accepted the stop request.
   */
  protected void onStopped() {

  }

  /**
   * Hook run as the last step of handleDragCancel, after the cancel listeners and all cleanup.
   */
  protected void onCanceled() {

  }

  /**
   * Creates a new instance of this class.
   */
  public ResizeStripeInputMode() {
    // The helper has to exist before the recognizer setters run and before isExclusive is mirrored
    // into it.
    StateMachineInputModeHelper stateMachineHelper = new StateMachineInputModeHelper();
    // The field initializer has already set exclusive to true here, so the helper starts out
    // exclusive.
    stateMachineHelper.setExclusive2(isExclusive());
    this.stateHelper = stateMachineHelper;
    setReleasedRecognizer(IEventRecognizer.MOUSE_LEFT_RELEASED);
    setCancelRecognizer(EventRecognizers.anyOf(IEventRecognizer.ESCAPE_PRESSED, IEventRecognizer.MOUSE_LOST_CAPTURE_DURING_DRAG));
    setDraggedRecognizer(IEventRecognizer.MOUSE_DRAGGED);
    setPressedRecognizer(IEventRecognizer.MOUSE_LEFT_PRESSED);
    // This modifier and the one below are read only once, in createDragHandler at drag start, so
    // pressing or releasing them during a drag has no effect.
    setResizeNeighborsRecognizer(IEventRecognizer.SHIFT_PRESSED);
    setIgnoreContentRecognizer(IEventRecognizer.SHORTCUT_PRESSED);
  }

  /**
   * Read on every event through isPressRecognized, so replacing it takes effect on the next event
   * without rebuilding the state machine.
   */
  private IEventRecognizer pressedRecognizer;

  /**
   * The event recognizer that starts resizing when a stripe border has been hit.
   * The default is {@link IEventRecognizer#MOUSE_LEFT_PRESSED}.
   */
  @Nonnull
  public final IEventRecognizer getPressedRecognizer() {
    return pressedRecognizer;
  }

  /**
   * The event recognizer that starts resizing when a stripe border has been hit.
   * The default is {@link IEventRecognizer#MOUSE_LEFT_PRESSED}.
   */
  public final void setPressedRecognizer(@Nonnull IEventRecognizer value) {
    pressedRecognizer = value;
  }

  /**
   * Looks up the current property value on each call rather than capturing it, which lets the
   * setters work after the state machine has been built.
   */
  private boolean isPressRecognized(Object sender, IEventArgs eventArgs) {
    return getPressedRecognizer().isRecognized(sender, eventArgs);
  }

  /**
   * Controls both the move from prepared to dragging and each later drag step; the default is
   * IEventRecognizer.MOUSE_DRAGGED.
   */
  private IEventRecognizer draggedRecognizer;

  /**
   * Returns the recognizer for starting and continuing a drag.
   */
  @Nonnull
  public final IEventRecognizer getDraggedRecognizer() {
    return draggedRecognizer;
  }

  /**
   * Replaces the drag recognizer; the next event already uses the new value.
   */
  public final void setDraggedRecognizer(@Nonnull IEventRecognizer value) {
    draggedRecognizer = value;
  }

  /**
   * Used by the prepared-to-dragging and dragging-to-dragging transitions.
   */
  private boolean isDragRecognized(Object sender, IEventArgs eventArgs) {
    return getDraggedRecognizer().isRecognized(sender, eventArgs);
  }

  /**
   * Checked in the prepared and dragging states alongside the helper's own cancel recognizer;
   * either one leads to handleDragCancel.
   */
  private IEventRecognizer cancelRecognizer;

  /**
   * The recognizer to use for canceling a dragging operation.
   * The default recognizes {@link IEventRecognizer#ESCAPE_PRESSED} or
   * {@link IEventRecognizer#MOUSE_LOST_CAPTURE_DURING_DRAG}.
   * @see #getCancelRecognizer()
   * @see #setCancelRecognizer(IEventRecognizer)
   */
  @Nonnull
  public final IEventRecognizer getCancelRecognizer() {
    return cancelRecognizer;
  }

  /**
   * The recognizer to use for canceling a dragging operation.
   * The default recognizes {@link IEventRecognizer#ESCAPE_PRESSED} or
   * {@link IEventRecognizer#MOUSE_LOST_CAPTURE_DURING_DRAG}.
   * @see #getCancelRecognizer()
   * @see #setCancelRecognizer(IEventRecognizer)
   */
  public final void setCancelRecognizer(@Nonnull IEventRecognizer value) {
    cancelRecognizer = value;
  }

  /**
   * Reads the current property on each event through the recognizer built in createRecognizer.
   */
  private boolean isCancelRecognized(Object sender, IEventArgs eventArgs) {
    return getCancelRecognizer().isRecognized(sender, eventArgs);
  }

  /**
   * Release ends a drag in the dragging state; in the prepared state, before any drag, it runs the
   * cancel handler instead.
   */
  private IEventRecognizer releasedRecognizer;

  /**
   * The event recognizer to use for finishing the stripe resizing.
   * @see #getReleasedRecognizer()
   * @see #setReleasedRecognizer(IEventRecognizer)
   */
  @Nonnull
  public final IEventRecognizer getReleasedRecognizer() {
    return releasedRecognizer;
  }

  /**
   * The event recognizer to use for finishing the stripe resizing.
   * @see #getReleasedRecognizer()
   * @see #setReleasedRecognizer(IEventRecognizer)
   */
  public final void setReleasedRecognizer(@Nonnull IEventRecognizer value) {
    releasedRecognizer = value;
  }

  /**
   * Also part of the combined recognizer that takes the dragging state back to armed.
   */
  private boolean isReleaseRecognized(Object sender, IEventArgs eventArgs) {
    return getReleasedRecognizer().isRecognized(sender, eventArgs);
  }

  /**
   * Sampled in createDragHandler against the last event; when it matches, the adjacent leaf stripe
   * takes the opposite size change.
   */
  private IEventRecognizer resizeNeighborsRecognizer;

  /**
   * The modifier recognizer key for resizing the neighbouring stripe, too.
   * The default is {@link IEventRecognizer#SHIFT_PRESSED}.
   * @see #getResizeNeighborsRecognizer()
   * @see #setResizeNeighborsRecognizer(IEventRecognizer)
   */
  @Nonnull
  public final IEventRecognizer getResizeNeighborsRecognizer() {
    return resizeNeighborsRecognizer;
  }

  /**
   * The modifier recognizer key for resizing the neighbouring stripe, too.
   * The default is {@link IEventRecognizer#SHIFT_PRESSED}.
   * @see #getResizeNeighborsRecognizer()
   * @see #setResizeNeighborsRecognizer(IEventRecognizer)
   */
  public final void setResizeNeighborsRecognizer(@Nonnull IEventRecognizer value) {
    resizeNeighborsRecognizer = value;
  }

  /**
   * Sampled in createDragHandler; when it matches, includeContent becomes false and no nodes or
   * bends move with the border.
   */
  private IEventRecognizer ignoreContentRecognizer;

  /**
   * The modifier key for resizing a stripe without resizing its content.
   * The default is {@link IEventRecognizer#SHORTCUT_PRESSED}.
   * @see #getIgnoreContentRecognizer()
   * @see #setIgnoreContentRecognizer(IEventRecognizer)
   */
  @Nonnull
  public final IEventRecognizer getIgnoreContentRecognizer() {
    return ignoreContentRecognizer;
  }

  /**
   * The modifier key for resizing a stripe without resizing its content.
   * The default is {@link IEventRecognizer#SHORTCUT_PRESSED}.
   * @see #getIgnoreContentRecognizer()
   * @see #setIgnoreContentRecognizer(IEventRecognizer)
   */
  public final void setIgnoreContentRecognizer(@Nonnull IEventRecognizer value) {
    ignoreContentRecognizer = value;
  }

  /**
   * Kept so isInArmedState and isInDragState can compare it with the machine's current state.
   */
  private State armedState;

  /**
   * MethodId keys select which handler a shared delegate calls. The factories compare them by
   * reference, so the same static instance has to be passed at construction and checked at
   * dispatch.
   */
  static final MethodId armMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#Arm(com.syvoto.yfiles.view.input.Transition)");

  /**
   * Wraps onDisarm as a state-entered delegate. Any other key is rejected with
   * IllegalArgumentException only when the delegate fires, not when it is created.
   */
  static IStateEnteredHandler.Delegate onDisarmHandler(ResizeStripeInputMode target, MethodId method) {
    return new IStateEnteredHandler.Delegate(target, method, new IStateEnteredHandler() {
      @Override
      public void onStateEntered(State arg1, State arg2) {
        if (method == disarmMethod) {
          target.onDisarm(arg1, arg2);
        }
        else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  /**
   * One delegate factory covers all eight transition handlers; which private handle method runs is
   * chosen by comparing the MethodId each time a transition completes.
   */
  static ITransitionDoneHandler.Delegate createTransitionDoneHandler(ResizeStripeInputMode target, MethodId method) {
    return new ITransitionDoneHandler.Delegate(target, method, new ITransitionDoneHandler() {
      @Override
      public void onTransitionDone(TransitionNode arg1) {
        if (method == endDragMethod) {
          target.handleDragFinish(arg1);
        }
        else if (method == onDragMethod) {
          target.handleDragStep(arg1);
        }
        else if (method == beginDragMethod) {
          target.handleBeginDrag(arg1);
        }
        else if (method == cancelDragMethod) {
          target.handleDragCancel(arg1);
        }
        else if (method == prepareMethod) {
          target.handlePrepare(arg1);
        }
        else if (method == activateMethod) {
          target.handleActivate(arg1);
        }
        else if (method == armMethod) {
          target.handleArm(arg1);
        }
        else if (method == deactivateMethod) {
          target.handleDeactivate(arg1);
        }
        else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  /**
   * Builds the recognizers the state machine checks. Each call forwards to a private method that
   * reads the current property, so swapping a recognizer later needs no rebuild; unknown keys
   * throw when the recognizer is evaluated.
   */
  static IEventRecognizer createRecognizer(ResizeStripeInputMode target, MethodId method) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object arg1, IEventArgs arg2) {
        if (method == isValidReleaseMethod) {
          return target.isReleaseRecognized(arg1, arg2);
        }
        else if (method == isValidDragMethod) {
          return target.isDragRecognized(arg1, arg2);
        }
        else if (method == isValidCancelMethod) {
          return target.isCancelRecognized(arg1, arg2);
        }
        else if (method == isValidPressMethod) {
          return target.isPressRecognized(arg1, arg2);
        }
        else if (method == isValidBeginMethod) {
          return target.isValidBegin(arg1, arg2);
        }
        else {
          throw new IllegalArgumentException();
        }
      }
    };
  }

  static final MethodId disarmMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#Disarm(com.syvoto.yfiles.view.input.State,com.syvoto.yfiles.view.input.State)");

  static final MethodId activateMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#Activate(com.syvoto.yfiles.view.input.Transition)");

  static final MethodId deactivateMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#Deactivate(com.syvoto.yfiles.view.input.Transition)");

  static final MethodId isValidReleaseMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#IsValidRelease(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final MethodId endDragMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#EndDrag(com.syvoto.yfiles.view.input.Transition)");

  /**
   * Builds the gesture graph on the helper's root state. Initial handles activation and
   * deactivation and arms on a valid border. Armed moves to prepared on press, re-arms while the
   * border stays valid and otherwise falls back to initial. Prepared cancels, starts a drag, or
   * returns to armed on release. Dragging steps, cancels, or finishes into armed or into the final
   * state.
   */
  private void buildStateMachine() {
    com.syvoto.yfiles.view.input.StateMachine rootState = stateHelper.getRootState();
    State initialState = stateHelper.getInitialState();
    State armedState = rootState.createState();
    this.armedState = armedState;
    // Every entry into the initial state clears the preferred cursor, so each path that leaves
    // armed also resets the resize cursor.
    initialState.addEnteredHandler(onDisarmHandler(this, disarmMethod));
    State draggingState = rootState.createState();
    State preparedState = rootState.createState();
    // Deactivation loops on the initial state and only runs the cleanup in
    // onConcurrencyControllerDeactivated.
    rootState.addTransition(initialState, initialState, stateHelper.getDeactivatedRecognizer(), createTransitionDoneHandler(this, deactivateMethod));
    // When activation arrives with the pointer already on a border, both the activate and the arm
    // handlers run in one step.
    rootState.addTransition(initialState, armedState, EventRecognizers.combine(stateHelper.getActivatedRecognizer(), createRecognizer(this, isValidBeginMethod)), EventRecognizers.combine(createTransitionDoneHandler(this, activateMethod), createTransitionDoneHandler(this, armMethod)));
    rootState.addTransition(initialState, initialState, stateHelper.getActivatedRecognizer(), createTransitionDoneHandler(this, activateMethod));
    // Hovering over a near or far border arms the mode and sets the hover cursor.
    rootState.addTransition(initialState, armedState, createRecognizer(this, isValidBeginMethod), createTransitionDoneHandler(this, armMethod));
    // Only a press recognized while armed leads to a gesture, so a press away from a border never
    // starts a resize.
    rootState.addTransition(armedState, preparedState, createRecognizer(this, isValidPressMethod), createTransitionDoneHandler(this, prepareMethod));
    // Pointer moves that stay on a border re-run handleArm, which picks the column or row cursor
    // for the border now under the pointer.
    rootState.addTransition(armedState, armedState, createRecognizer(this, isValidBeginMethod), createTransitionDoneHandler(this, armMethod));
    // Losing the mutex while armed is absorbed by this self-loop, which runs no handler.
    rootState.addTransition(armedState, armedState, createStateHelperRecognizer(stateHelper, isMutexLostMethod));
    // Catch-all for the armed state: any event not matched above returns to initial, which resets
    // the cursor through onDisarm.
    rootState.addTransition(armedState, initialState, IEventRecognizer.ALWAYS);
    // The mode's own cancel recognizer and the helper's cancel recognizer on the next line both
    // lead to handleDragCancel.
    rootState.addTransition(preparedState, initialState, createRecognizer(this, isValidCancelMethod), createTransitionDoneHandler(this, cancelDragMethod));
    rootState.addTransition(preparedState, initialState, stateHelper.getCancelRecognizer(), createTransitionDoneHandler(this, cancelDragMethod));
    // The first drag after a press creates the drag handler in handleBeginDrag.
    rootState.addTransition(preparedState, draggingState, createRecognizer(this, isValidDragMethod), createTransitionDoneHandler(this, beginDragMethod));
    // Releasing without dragging runs the cancel handler. dragHandler is still null at that point,
    // so only the listeners fire and the press state is cleared.
    rootState.addTransition(preparedState, armedState, createRecognizer(this, isValidReleaseMethod), createTransitionDoneHandler(this, cancelDragMethod));
    rootState.addTransition(draggingState, initialState, createRecognizer(this, isValidCancelMethod), createTransitionDoneHandler(this, cancelDragMethod));
    rootState.addTransition(draggingState, initialState, stateHelper.getCancelRecognizer(), createTransitionDoneHandler(this, cancelDragMethod));
    // Each further drag event is applied through handleDragStep.
    rootState.addTransition(draggingState, draggingState, createRecognizer(this, isValidDragMethod), createTransitionDoneHandler(this, onDragMethod));
    // A release over a valid border finishes the drag and returns to armed, so the next resize can
    // start without leaving the border.
    rootState.addTransition(draggingState, armedState, EventRecognizers.combine(createRecognizer(this, isValidReleaseMethod), createRecognizer(this, isValidBeginMethod)), createTransitionDoneHandler(this, endDragMethod));
    // A release anywhere else finishes the drag and moves to the final state.
    rootState.addTransition(draggingState, rootState.getFinalState(), createRecognizer(this, isValidReleaseMethod), createTransitionDoneHandler(this, endDragMethod));
  }

  /**
   * Dispatch factory for the helper's own recognizer method; only the mutex-lost key is handled
   * and any other throws when evaluated.
   */
  static IEventRecognizer createStateHelperRecognizer(StateMachineInputModeHelper target, MethodId method) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object arg1, IEventArgs arg2) {
        if (method == isMutexLostMethod) {
          return target.isMutexLostEvent(arg1, arg2);
        }
        else {
          throw new IllegalArgumentException();
        }
      }
    };
  }

  static final MethodId cancelDragMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#CancelDrag(com.syvoto.yfiles.view.input.Transition)");

  static final MethodId beginDragMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#BeginDrag(com.syvoto.yfiles.view.input.Transition)");

  static final MethodId onDragMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#OnDrag(com.syvoto.yfiles.view.input.Transition)");

  static final MethodId prepareMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#Prepare(com.syvoto.yfiles.view.input.Transition)");

  /**
   * Unlike the other keys, this one names a method on StateMachineInputModeHelper, used by
   * createStateHelperRecognizer.
   */
  static final MethodId isMutexLostMethod = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsMutexLostEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final MethodId isValidCancelMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#IsValidCancel(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final MethodId isValidDragMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#IsValidDrag(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final MethodId isValidBeginMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#IsValidBegin(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final MethodId isValidPressMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#IsValidPress(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  /**
   * Adapter from the transition callback to the overridable activation hook.
   */
  private void handleActivate(TransitionNode transition) {
    onConcurrencyControllerActivated();
  }

  /**
   * Adapter from the transition callback to the deactivation cleanup.
   */
  private void handleDeactivate(TransitionNode transition) {
    onConcurrencyControllerDeactivated();
  }

  /**
   * Dragging was finished.
   */
  private void handleDragFinish(TransitionNode transition) {
    // Moves the handler to the final pointer position before the finishing listeners run, so they
    // see the resized state.
    updateDrag();
    boolean defaultFlow = MultiplexingInputMode.isDefaultFlow();
    InputModeEventArgs args = getEventArgs();
    onDragFinishing(args);
    // The mutex is released before the handler commits, and dragHandler is nulled before
    // dragFinished so a later updateDrag cannot reach it. The handle position follows the pointer
    // offset, not the pointer itself. Example: dragStartLocation (100,50), press (103,52), pointer
    // (130,52) gives (100,50)+(27,0)=(127,50).
    stateHelper.releaseMutex();
    IDragHandler handler = dragHandler;
    if (handler != null) {
      dragHandler = null;
      PointD source = stateHelper.getCurrentLocation();
      PointD cl = PointD.add(dragStartLocation, PointD.subtract(source, pressLocation));
      handler.dragFinished(dragContext, dragStartLocation, cl);
    }
    // After the handler commits, the flag, the visual and the press state are reset before the
    // finished listeners are told.
    setDragging(false);
    removeDragVisual();
    onDragFinished(args);
    hitSubregion = null;
    tableNode = null;

    // The canvas content bounds are refreshed after the resize, either through
    // GraphEditorInputMode.adjustContentRect or through the canvas directly with empty insets and
    // no group.
    GraphEditorInputMode gemode = inputContext.lookup(GraphEditorInputMode.class);
    if (gemode != null) {
      gemode.adjustContentRect();
      if (defaultFlow) {
        return;
      }
    }
    if (getCanvasComponent() != null) {
      getCanvasComponent().updateContentRect(new InsetsD(), (ICanvasObjectGroup) null);
    }
  }

  /**
   * Dragging was canceled.
   */
  private void handleDragCancel(TransitionNode transition) {
    // Also reached from the prepared state after a release without a drag; there dragHandler is
    // null, so only the listeners and the cleanup run.
    InputModeEventArgs args = getEventArgs();
    onDragCanceling(args);
    stateHelper.releaseMutex();
    IDragHandler handler = dragHandler;
    dragHandler = null;
    if (handler != null) {
      // The handler restores the sizes and the content from dragStartLocation, and a repaint
      // follows only when a handler was actually undone.
      handler.cancelDrag(dragContext, dragStartLocation);
      repaintCanvas();
    }
    setDragging(false);
    removeDragVisual();
    onDragCanceled(args);
    hitSubregion = null;
    tableNode = null;
    onCanceled();
  }

  /**
   * Created per drag in handleBeginDrag with this mode as its parent; the handler finds the mode
   * through it to update the cursor.
   */
  private IInputModeContext dragContext;
  /**
   * Canvas object of the resize visualization; present only from drag start until finish, cancel
   * or deactivation.
   */
  private ICanvasObject dragVisual;
  private IDragHandler dragHandler;
  /**
   * Location of the primary handle when the drag started, not the pointer; every handle position
   * is measured from here.
   */
  private PointD dragStartLocation = new PointD();
  /**
   * Pointer location at press time, set in handlePrepare; subtracting it from the current pointer
   * gives the drag delta.
   */
  private PointD pressLocation = new PointD();

  /**
   * Determines whether a resize gesture can begin at the current location.
   * @param sender The sender of the event.
   * @param event The event arguments.
   * @return true if a stripe border is hit at the current location.
   */
  protected boolean isValidBegin(@Nonnull Object sender, @Nonnull IEventArgs event) {

    // Reads the helper's current location instead of the event arguments, so it applies to
    // whatever event the state machine is evaluating.
    StripeSubregion subregion = findStripeSubregion(stateHelper.getCurrentLocation());
    return subregion != null;
  }

  /**
   * Finds the table node under the location, asks its StripeHitTester for hits and keeps only near
   * or far border hits. It returns null when there is no table node, no hit tester, or no border
   * among the hits.
   */
  private StripeSubregion findStripeSubregion(@Nonnull PointD location) {
    INode node = findNode(location);
    if (node != null) {
      StripeHitTester hitTester = node.lookup(StripeHitTester.class);
      if (hitTester != null) {
        // The hits are copied into a list and the first border match wins, so the tester's
        // enumeration order decides which stripe is used when several borders are hit.
        return IterableExtensions.firstOrDefault(
            ArrayListHelper.createArrayList(hitTester.enumerateHits(getInputModeContext(), location, node)),
            new Function<StripeSubregion, Boolean>() {
              @Override
              public Boolean apply(StripeSubregion s) {
                return StripeSubregionTypes.FAR_BORDER.equals(s.getSubregionType()) ||
                    StripeSubregionTypes.NEAR_BORDER.equals(s.getSubregionType());
              }
            });
      }
    }
    return null;
  }

  /**
   * Each arm resets validPosition, so the invalid-end state from an earlier drag does not carry
   * over to the next one.
   */
  private void handleArm(TransitionNode transition) {
    validPosition = true;
    StripeSubregion stripeSubregion = findStripeSubregion(stateHelper.getCurrentLocation());
    if (stripeSubregion != null) {
      // A hit on an IColumn gets the column hover cursor; any other stripe is treated as a row.
      getController().setPreferredCursor(
          isColumnSubregion(stripeSubregion)
              ? getColumnValidBeginCursor()
              : getRowValidBeginCursor());
    }
  }

  /**
   * Entered-handler of the initial state; clears the cursor set while armed or dragging.
   */
  private void onDisarm(State from, State to) {
    getController().setPreferredCursor(null);
  }

  /**
   * Stores the press location and the border hit there. Without a hit or without a table, it
   * returns before tableNode is looked up, and handleBeginDrag then refuses to start.
   */
  private void handlePrepare(TransitionNode transition) {
    PointD location = stateHelper.getCurrentLocation();
    pressLocation = location;
    hitSubregion = findStripeSubregion(location);
    if (hitSubregion == null) {
      return;
    }
    ITable table = hitSubregion.getStripe().getTable();
    if (table == null) {
      return;
    }
    ConcurrencyController controller = getController();
    if (controller != null) {
      // Switches from the hover cursor to the resize cursor of the same axis; skipped when no
      // controller is present.
      controller.setPreferredCursor(
          isColumnSubregion(hitSubregion)
              ? getColumnResizeCursor()
              : getRowResizeCursor());
    }
    // Looks for the graph node whose ITable lookup is the very same table object (reference
    // equality); the first match is used and null blocks the drag.
    tableNode = null;
    if (getInputModeContext() != null) {
      IGraph graph = GraphExtensions.getGraph(getInputModeContext());
      if (graph != null) {
        tableNode = IterableExtensions.firstOrDefault(graph.getNodes(),
            new Function<INode, Boolean>() {
              @Override
              public Boolean apply(INode n) {
                ITable nodeTable = n.lookup(ITable.class);
                return nodeTable == table;
              }
            });
      }
    }
  }

  /**
   * Returns true only for IColumn stripes, so any other stripe type follows the row cursor and row
   * logic.
   */
  private boolean isColumnSubregion(StripeSubregion stripeSubregion) {
    return stripeSubregion.getStripe() instanceof IColumn;
  }

  /**
   * Node that hosts the table of the hit stripe; set in handlePrepare and cleared at finish or
   * cancel.
   */
  private INode tableNode;

  /**
   * Aborts silently without a border hit or a table node, so a drag from the prepared state does
   * nothing in that case.
   */
  private void handleBeginDrag(TransitionNode transition) {
    if (hitSubregion == null || tableNode == null) {
      return;
    }
    // The mutex is taken first, so other modes are excluded before any listener or handler runs.
    stateHelper.requestMutex();
    IStripe stripe = hitSubregion.getStripe();
    // Clearing the cached args makes getEventArgs build fresh ones around the new dragContext;
    // without this the previous drag's context would be reused.
    eventArgs = null;
    dragContext = createContext();
    InputModeEventArgs currentArgs = getEventArgs();
    onDragStarting(currentArgs);
    showDragVisual(stripe, dragContext);
    // The handler captures both modifier states now, so they stay fixed for the whole drag.
    dragHandler = createDragHandler(stripe, tableNode);
    dragHandler.initializeDrag(dragContext);
    // The primary handle's location becomes the drag origin; when the handler could not drag, a
    // fresh MutablePoint is used.
    dragStartLocation = PointExtensions.toPointD(dragHandler.getLocation());
    setDragging(true);
    onDragStarted(currentArgs);
    // Applies the current pointer at once, so a drag that has already moved a few pixels is
    // reflected before the next event.
    updateDrag();
  }

  /**
   * Delegates to TableEditorInputMode.findTableNode, which is shared with the other table modes.
   */
  private INode findNode(@Nonnull PointD location) {
    return TableEditorInputMode.findTableNode(getCanvasComponent(), getInputModeContext(), location);
  }
  
  /**
   * resizeNeighbors is true when the neighbor modifier matches the last event; includeContent is
   * the negation of the ignore-content match. Example: with both defaults held, the neighbor is
   * resized and no content moves.
   */
  private IDragHandler createDragHandler(IStripe stripe, INode n) {
    return new ResizeStripeInputMode.StripeResizeDragHandler(
      stripe, n,
      hitSubregion.getSubregionType(),
      getResizeNeighborsRecognizer().isRecognized(getCanvasComponent(), stateHelper.getLastEventArgs()),
      !getIgnoreContentRecognizer().isRecognized(getCanvasComponent(), stateHelper.getLastEventArgs())
    );
  }

  /**
   * Handles a drag step and notifies the dragging listeners.
   */
  private void handleDragStep(TransitionNode transition) {
    // The same cached args object is passed to both listener calls, before and after the move is
    // applied.
    InputModeEventArgs currentArgs = getEventArgs();
    onDragging(currentArgs);
    updateDrag();
    onDragged(currentArgs);
  }

  /**
   * Context with this mode as parent and no extra lookup; the handler's updateParentCursor depends
   * on that parent.
   */
  private IInputModeContext createContext() {
    return IInputModeContext.create(this, (ILookup) null);
  }

  private InputModeEventArgs eventArgs;

  /**
   * Creates the args lazily and caches them until the next drag start. When there is no
   * dragContext, as on a release in the prepared state, a throw-away context is created.
   */
  private InputModeEventArgs getEventArgs() {
    InputModeEventArgs result;
    if (eventArgs != null) {
      result = eventArgs;
    }
    else {
      IInputModeContext context = dragContext != null ? dragContext : IInputModeContext.create(this, (ILookup) null);
      eventArgs = result = new InputModeEventArgs(context);
    }
    return result;
  }

  /**
   * Border hit at press time; non-null only from press until finish or cancel, which the cursor
   * setters rely on.
   */
  private StripeSubregion hitSubregion;

  /**
   * Set after initializeDrag succeeds and cleared on finish or cancel.
   */
  private boolean dragging;

  /**
   * Gets a value indicating whether the mode is currently in an ongoing drag operation.
   */
  public final boolean isDragging() {
    return dragging;
  }

  private void setDragging(boolean dragging) {
    this.dragging = dragging;
  }

  /**
   * Each listener field stays null until its first listener is added, which is why every on-method
   * checks for null before firing.
   */
  private IEventListener.Delegate<InputModeEventArgs> dragFinishingListeners;

  /**
   * Adds a listener that is notified before a drag operation is finished.
   */
  public final void addDragFinishingListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    // Combining builds a new delegate chain, so listeners fire in the order they were added.
    dragFinishingListeners = AbstractDelegate.combine(dragFinishingListeners, IEventListener.Delegate.create(listener));
  }

  /**
   * Removes a listener that is notified before a drag operation is finished.
   */
  public final void removeDragFinishingListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    // Removal goes through AbstractDelegate.remove with a freshly wrapped listener.
    dragFinishingListeners = AbstractDelegate.remove(dragFinishingListeners, IEventListener.Delegate.create(listener));
  }

  private IEventListener.Delegate<InputModeEventArgs> dragFinishedListeners;

  /**
   * Adds a listener that is notified after a drag operation has been finished.
   */
  public final void addDragFinishedListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragFinishedListeners = AbstractDelegate.combine(dragFinishedListeners, IEventListener.Delegate.create(listener));
  }

  /**
   * Removes a listener that is notified after a drag operation has been finished.
   */
  public final void removeDragFinishedListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragFinishedListeners = AbstractDelegate.remove(dragFinishedListeners, IEventListener.Delegate.create(listener));
  }

  private IEventListener.Delegate<InputModeEventArgs> dragStartingListeners;
  /**
   * Adds a listener that is notified before a drag operation is started.
   */
  public final void addDragStartingListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragStartingListeners = AbstractDelegate.combine(dragStartingListeners, IEventListener.Delegate.create(listener));
  }

  /**
   * Removes a listener that is notified before a drag operation is started.
   */
  public final void removeDragStartingListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragStartingListeners = AbstractDelegate.remove(dragStartingListeners, IEventListener.Delegate.create(listener));
  }

  private IEventListener.Delegate<InputModeEventArgs> dragStartedListeners;

  /**
   * Adds a listener that is notified after a drag operation has started.
   */
  public final void addDragStartedListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragStartedListeners = AbstractDelegate.combine(dragStartedListeners, IEventListener.Delegate.create(listener));
  }

  /**
   * Removes a listener that is notified after a drag operation has started.
   */
  public final void removeDragStartedListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragStartedListeners = AbstractDelegate.remove(dragStartedListeners, IEventListener.Delegate.create(listener));
  }

  private IEventListener.Delegate<InputModeEventArgs> draggingListeners;

  /**
   * Adds a listener that is notified before each drag step is applied.
   */
  public final void addDraggingListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    draggingListeners = AbstractDelegate.combine(draggingListeners, IEventListener.Delegate.create(listener));
  }

  /**
   * Removes a listener that is notified before each drag step is applied.
   */
  public final void removeDraggingListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    draggingListeners = AbstractDelegate.remove(draggingListeners, IEventListener.Delegate.create(listener));
  }

  private IEventListener.Delegate<InputModeEventArgs> draggedListeners;

  /**
   * Adds a listener that is notified after each drag step has been applied.
   */
  public final void addDraggedListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    draggedListeners = AbstractDelegate.combine(draggedListeners, IEventListener.Delegate.create(listener));
  }

  /**
   * Removes a listener that is notified after each drag step has been applied.
   */
  public final void removeDraggedListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    draggedListeners = AbstractDelegate.remove(draggedListeners, IEventListener.Delegate.create(listener));
  }

  /**
   * Notified after a drag was canceled and cleaned up, including a release in the prepared state.
   */
  private IEventListener.Delegate<InputModeEventArgs> dragCanceledListeners;

  /**
   * Adds a listener that runs after cancel cleanup, just before onCanceled.
   */
  public final void addDragCanceledListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragCanceledListeners = AbstractDelegate.combine(dragCanceledListeners, IEventListener.Delegate.create(listener));
  }

  /**
   * Removes a listener from the canceled chain.
   */
  public final void removeDragCanceledListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragCanceledListeners = AbstractDelegate.remove(dragCanceledListeners, IEventListener.Delegate.create(listener));
  }

  /**
   * Notified before cancel cleanup, while the handler and the hit stripe are still set.
   */
  private IEventListener.Delegate<InputModeEventArgs> dragCancelingListeners;

  /**
   * Adds a listener that runs before the mutex is released on cancel.
   */
  public final void addDragCancelingListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragCancelingListeners = AbstractDelegate.combine(dragCancelingListeners, IEventListener.Delegate.create(listener));
  }

  /**
   * Removes a listener from the canceling chain.
   */
  public final void removeDragCancelingListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragCancelingListeners = AbstractDelegate.remove(dragCancelingListeners, IEventListener.Delegate.create(listener));
  }

  /**
   * Called when a drag operation is about to start.
   */
  protected void onDragStarting(@Nonnull InputModeEventArgs evt) {
    // Fired in handleBeginDrag after the mutex is taken and before the visual and handler exist.
    if (dragStartingListeners != null) {
      dragStartingListeners.onEvent(this, evt);
    }
  }

  /**
   * Called when a drag operation has started.
   */
  protected void onDragStarted(@Nonnull InputModeEventArgs evt) {
    // Fired after the handler is initialized and dragging is set, but before the first updateDrag.
    if (dragStartedListeners != null) {
      dragStartedListeners.onEvent(this, evt);
    }
  }

  /**
   * Called before a drag step is applied.
   */
  protected void onDragging(@Nonnull InputModeEventArgs evt) {
    // Fired before updateDrag applies the step.
    if (draggingListeners != null) {
      draggingListeners.onEvent(this, evt);
    }
  }

  /**
   * Called after a drag step has been applied.
   */
  protected void onDragged(@Nonnull InputModeEventArgs evt) {
    // Fired after the step and any repaint.
    if (draggedListeners != null) {
      draggedListeners.onEvent(this, evt);
    }
  }

  /**
   * Called when a drag operation has finished.
   */
  protected void onDragFinished(@Nonnull InputModeEventArgs evt) {
    // Fired after the handler committed and the press state was cleared.
    if (dragFinishedListeners != null) {
      dragFinishedListeners.onEvent(this, evt);
    }
  }

  /**
   * Called when a drag operation is about to be finished.
   */
  protected void onDragFinishing(@Nonnull InputModeEventArgs evt) {
    // Fired after the final move is applied but before the handler commits.
    if (dragFinishingListeners != null) {
      dragFinishingListeners.onEvent(this, evt);
    }
  }

  /**
   * Fired once cleanup is done; subclasses that override it should call super so listeners still
   * fire.
   */
  protected void onDragCanceled(@Nonnull InputModeEventArgs evt) {
    if (dragCanceledListeners != null) {
      dragCanceledListeners.onEvent(this, evt);
    }
  }

  /**
   * Fired while the handler still holds its changes, before cancelDrag restores them.
   */
  protected void onDragCanceling(@Nonnull InputModeEventArgs evt) {
    if (dragCancelingListeners != null) {
      dragCancelingListeners.onEvent(this, evt);
    }
  }

  /**
   * Converts the pointer delta into a handle position and hands it to the handler, always with
   * dragStartLocation as the old location, so the handler sees the total offset since start.
   * Without a handler nothing moves and nothing repaints.
   */
  private void updateDrag() {
    PointD currentLocation = stateHelper.getCurrentLocation();
    boolean needsRepaint = false;
    IDragHandler dragHandler = this.dragHandler;
    if (dragHandler != null) {
      // Example: dragStartLocation (200,10), press (202,40), pointer (222,40) gives
      // (200,10)+(20,0)=(220,10).
      PointD cl = PointD.add(dragStartLocation, PointD.subtract(currentLocation, pressLocation));
      dragHandler.handleMove(dragContext, dragStartLocation, cl);
      needsRepaint = true;
    }
    if (needsRepaint) {
      repaintCanvas();
    }
  }

  @Override
  public void uninstall(IInputModeContext context) {
    // installed stays true, so a later install reuses the built state machine.
    stateHelper.uninstall(context);
    inputContext = null;
  }

  /**
   * Without a canvas no visual is created and dragVisual stays null.
   */
  private void showDragVisual(IStripe stripe, IInputModeContext context) {
    CanvasComponent canvas = context.getCanvasComponent();
    if (canvas == null) {
      return;
    }
    IVisualCreator drv = createVisualCreator(stripe, context);
    // ALWAYS_DIRTY_INSTANCE makes the canvas redraw the visual each frame so it tracks the
    // resizing stripe.
    dragVisual = canvas.getInputModeGroup().addChild(drv, ICanvasObjectDescriptor.ALWAYS_DIRTY_INSTANCE);
    dragVisual.setVisible(true);
  }

  /**
   * The visualization comes from the stripe's IStripeInputVisualizationHelper with the RESIZE type
   * and the table node; without one a visual that draws nothing is used.
   */
  private IVisualCreator createVisualCreator(IStripe stripe, IInputModeContext context) {
    IStripeInputVisualizationHelper stripeInputVizHelper = stripe.lookup(IStripeInputVisualizationHelper.class);
    if (stripeInputVizHelper != null) {
      return stripeInputVizHelper.getVisualCreator(context, tableNode, StripeVisualizationType.RESIZE);
    }

    return VoidVisualCreator.INSTANCE;
  }

  /**
   * Safe to call repeatedly, since the reference is nulled after removal.
   */
  private void removeDragVisual() {
    if (dragVisual != null) {
      dragVisual.remove();
      dragVisual = null;
    }
  }

  /**
   * Hover cursor over a column border, horizontal resize by default; shown by handleArm.
   */
  private Cursor columnValidBeginCursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);

  @Nullable
  public final Cursor getColumnValidBeginCursor() {
    return columnValidBeginCursor;
  }

  /**
   * When the pointer is armed over a column border, the new cursor is shown immediately instead of
   * waiting for the next event.
   */
  public final void setColumnValidBeginCursor(@Nullable Cursor value) {
    final ConcurrencyController controller = getController();
    if (controller != null && isHoveringStripeOfType(IColumn.class)) {
      controller.setPreferredCursor(value);
    }
    columnValidBeginCursor = value;
  }

  /**
   * Cursor while pressing or dragging a column border whose last move was applied.
   */
  private Cursor columnResizeCursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);

  @Nullable
  public final Cursor getColumnResizeCursor() {
    return columnResizeCursor;
  }

  /**
   * Shown immediately only during a column drag whose position is currently valid.
   */
  public final void setColumnResizeCursor(@Nullable Cursor value) {
    final ConcurrencyController controller = getController();
    // validPosition tells this cursor apart from the invalid-end one, so only the setter matching
    // the current state updates the display.
    if (controller != null && validPosition && isDraggingStripeOfType(IColumn.class)) {
      controller.setPreferredCursor(value);
    }
    columnResizeCursor = value;
  }

  /**
   * Shown during a column drag when the last move could not be applied.
   */
  private Cursor columnInvalidEndCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

  @Nullable
  public final Cursor getColumnInvalidEndCursor() {
    return columnInvalidEndCursor;
  }

  /**
   * Shown immediately only while a column drag is in an invalid position.
   */
  public final void setColumnInvalidEndCursor(@Nullable Cursor value) {
    final ConcurrencyController controller = getController();
    if (controller != null && !validPosition && isDraggingStripeOfType(IColumn.class)) {
      controller.setPreferredCursor(value);
    }
    columnInvalidEndCursor = value;
  }

  /**
   * Hover cursor over a row border, vertical resize by default.
   */
  private Cursor rowValidBeginCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);

  @Nullable
  public final Cursor getRowValidBeginCursor() {
    return rowValidBeginCursor;
  }

  /**
   * Applied at once when armed over a row border.
   */
  public final void setRowValidBeginCursor(@Nullable Cursor value) {
    final ConcurrencyController controller = getController();
    if (controller != null && isHoveringStripeOfType(IRow.class)) {
      controller.setPreferredCursor(value);
    }
    rowValidBeginCursor = value;
  }

  /**
   * Cursor while pressing or dragging a row border at a valid position.
   */
  private Cursor rowResizeCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);

  @Nullable
  public final Cursor getRowResizeCursor() {
    return rowResizeCursor;
  }

  /**
   * Applied at once only during a valid row drag.
   */
  public final void setRowResizeCursor(@Nullable Cursor value) {
    final ConcurrencyController controller = getController();
    if (controller != null && validPosition && isDraggingStripeOfType(IRow.class)) {
      controller.setPreferredCursor(value);
    }
    rowResizeCursor = value;
  }

  /**
   * Shown during a row drag when the last move was not applied.
   */
  private Cursor rowInvalidEndCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

  @Nullable
  public final Cursor getRowInvalidEndCursor() {
    return rowInvalidEndCursor;
  }

  /**
   * Applied at once only while a row drag is in an invalid position.
   */
  public final void setRowInvalidEndCursor(@Nullable Cursor value) {
    final ConcurrencyController controller = getController();
    if (controller != null && !validPosition && isDraggingStripeOfType(IRow.class)) {
      controller.setPreferredCursor(value);
    }
    rowInvalidEndCursor = value;
  }

  /**
   * Re-runs the hit test at the current location instead of using hitSubregion, which is only set
   * after a press.
   */
  private boolean isHoveringStripeOfType(Class stripeType) {
    return isInArmedState() && isInstanceOfStripe(
        findStripeSubregion(stateHelper.getCurrentLocation()),
        stripeType
    );
  }

  private boolean isInArmedState() {
    StateMachine machine = stateHelper.getRootState();
    return machine.getCurrentState() == armedState;
  }

  private boolean isDraggingStripeOfType(Class stripeType) {
    return isInDragState() && isInstanceOfStripe(hitSubregion, stripeType);
  }

  /**
   * True for every state except final and armed, the initial state included; callers pair it with
   * hitSubregion, which is non-null only from press to finish or cancel.
   */
  private boolean isInDragState() {
    StateMachine machine = stateHelper.getRootState();
    State state = machine.getCurrentState();
    return state != machine.getFinalState() && state != armedState;
  }

  /**
   * A null subregion never matches, so the cursor setters do nothing when no stripe is involved.
   */
  private static boolean isInstanceOfStripe(StripeSubregion subregion, Class stripeType) {
    return subregion != null && stripeType.isInstance(subregion.getStripe());
  }

  /**
   * Whether the handler's last move landed where the pointer asked; reset to true on each arm.
   */
  private boolean validPosition = true;

  /**
   * The cursor is only changed when the value flips, not on every drag step.
   */
  private void setValidPosition(boolean validPosition) {
    if (this.validPosition != validPosition) {
      this.validPosition = validPosition;
      updateCursor(validPosition);
    }
  }

  /**
   * Uses the subregion fixed at press time, so the axis never changes during a drag. Column
   * subregions get the column cursors; otherwise the row resize or invalid-end cursor is chosen
   * from validPosition.
   */
  private void updateCursor(boolean validPosition) {
    ConcurrencyController controller = getController();
    boolean alternateFlow = MultiplexingInputMode.isAlternateFlow();
    StripeSubregion subregion = hitSubregion;
    if (controller == null || subregion == null) {
      return;
    }
    if (isColumnSubregion(subregion)) {
      controller.setPreferredCursor(
          validPosition ? getColumnResizeCursor() : getColumnInvalidEndCursor());
      if (!alternateFlow) {
        return;
      }
    }
    controller.setPreferredCursor(
        validPosition ? getRowResizeCursor() : getRowInvalidEndCursor());
  }

  /**
   * Applies one resize drag. It moves the chosen edge of the leaf stripe through a
   * RectangleHandle, optionally moves the neighbor's facing edge through a second handle, shifts
   * the enclosed content with a composite position handler, and reshapes the table node by the
   * change in table size.
   */
  @SuppressWarnings("unchecked")
  private static class StripeResizeDragHandler
      implements IDragHandler
  {
    /**
     * Fixed at construction from the modifier; picks between neighbor resizing and moving content.
     */
    private final boolean resizeNeighbors;
    private final boolean includeContent;
    /**
     * The edge leaf at the hit border, not necessarily the stripe that was hit.
     */
    private final IStripe stripe;
    /**
     * Leaf next to stripe on the hit side; null without the neighbor modifier or at the outer end.
     */
    private final IStripe neighborStripe;
    private final INode node;
    private final StripeSubregionTypes subregionType;
    private RectangleHandle primaryHandle;
    private RectangleHandle secondaryHandle;
    /**
     * Distance from the primary to the secondary handle at drag start; added to every location
     * passed to the secondary handle.
     */
    private PointD secondaryOffset = new PointD();
    private IReshapeHandler reshapeHandler;
    /**
     * Table node bounds captured from the reshape handler at initialization; every reshape is
     * computed from them.
     */
    private RectD originalBounds = new RectD();
    private ITable table;
    /**
     * Table layout size at drag start; the current minus this size gives the reshape delta.
     */
    private SizeD originalSize = new SizeD();

    /**
     * Descends to the first child for a near border and to the last child for a far border until
     * it reaches a leaf. Example: a column with children A, B, C hit on its far border resolves to
     * C, or to C's last child if C has children.
     */
    private static IStripe findEdgeLeaf(IStripe currentStripe, @Nonnull StripeSubregionTypes type) {
      IEnumerable children = StripeExtensions.getChildStripes(currentStripe);
      // A stripe with no children is already the leaf.
      if (!CollectionExtensions.getEnumerator(children).moveNext()) {
        return currentStripe;
      }
      return StripeSubregionTypes.NEAR_BORDER.equals(type)
          ? findEdgeLeaf((IStripe) IterableExtensions.first(children), type)
          : findEdgeLeaf((IStripe) IterableExtensions.last(children), type);
    }

    /**
     * Handed out through the handle context so that nodes moved with the border are never
     * reparented.
     */
    private static class NoOpReparentHandler implements IReparentNodeHandler {

      public static NoOpReparentHandler INSTANCE = new NoOpReparentHandler();

      @Override
      public final boolean isReparentGesture(IInputModeContext context, INode node) {
        return false;
      }

      @Override
      public final boolean shouldReparent(IInputModeContext context, INode node) {
        return false;
      }

      @Override
      public final boolean isValidParent(IInputModeContext context, INode node, INode potentialParent) {
        return false;
      }

      @Override
      public final void reparent(IInputModeContext context, INode node, INode newParent) {

      }
    }

    /**
     * Set in initializeHandles; the values 2, 8, 32 and 128 in the switches below match the side
     * comments there.
     */
    private HandlePositions handlePosition = HandlePositions.NONE;
    /**
     * Moves the included nodes and bends; only built when the neighbor modifier is off.
     */
    private IDragHandler compositeHandler;
    /**
     * Undo unit that spans the whole resize, begun after the handles are set up.
     */
    private UndoGroup undoUnit;
    /**
     * Undo group around the composite handler's initialization and commit.
     */
    private DragUndoGroup undoGroup;

    /**
     * Finds the leaf next to currentStripe among its sibling leaves: the previous one for a near
     * border, the next one for a far border. Example: leaves [a,b,c] with b near gives a, with a
     * near gives null, with c far gives null.
     */
    private static IStripe findNeighborStripe(IStripe currentStripe, @Nonnull StripeSubregionTypes type) {
      final ArrayList<IStripe> siblings = ArrayListHelper.createArrayList(
          StripeExtensions.getSiblingLeafs(currentStripe));
      if (StripeSubregionTypes.NEAR_BORDER.equals(type)) {
        int i = siblings.indexOf(currentStripe);
        return i == 0 ? null : siblings.get(i - 1);
      }
      else if (StripeSubregionTypes.FAR_BORDER.equals(type)) {
        int i = siblings.indexOf(currentStripe);
        return i == siblings.size() - 1 ? null : siblings.get(i + 1);
      }
      return null;
    }

    /**
     * Resolves the leaf first, because the neighbor and the IMutableSize checks must refer to the
     * stripe that actually changes size.
     */
    public StripeResizeDragHandler(IStripe stripe, INode node, @Nonnull StripeSubregionTypes subregionType,
                                   boolean resizeNeighbors, boolean includeContent) {
      this.resizeNeighbors = resizeNeighbors;
      this.includeContent = includeContent;
      this.stripe = findEdgeLeaf(stripe, subregionType);
      // A leaf without IMutableSize cannot be resized, and every later method then returns early.
      canDrag = this.stripe.lookup(IMutableSize.class) != null;
      neighborStripe = resizeNeighbors ? findNeighborStripe(this.stripe, subregionType) : null;
      if (neighborStripe != null) {
        // With neighbor resizing, both stripes must be resizable or the whole drag is refused.
        canDrag &= neighborStripe.lookup(IMutableSize.class) != null;
      }
      this.node = node;
      this.subregionType = subregionType;
    }

    /**
     * Allowed travel of each border from the drag start: left and top are limits for growing
     * positive, right and bottom for growing negative. Starting from huge values means no limit.
     */
    private InsetsD insets = new InsetsD();
    /**
     * False when a required IMutableSize is missing; then the handles are never created.
     */
    private boolean canDrag;

    @Override
    public final IPoint getLocation() {
      // Falls back to a fresh point when initialization did not create the primary handle.
      return this.primaryHandle != null
          ? this.primaryHandle.getLocation()
          : new MutablePoint();
    }

    @Override
    public final void initializeDrag(IInputModeContext context) {
      boolean defaultFlow = MultiplexingInputMode.isDefaultFlow();
      // Nothing is prepared when the stripe cannot be resized; the later callbacks check the same
      // flag.
      if (!canDrag) {
        return;
      }
      // Both undo objects are created before the table check, so cancelDrag always finds an undo
      // unit to cancel.
      this.undoUnit = new UndoGroup("Resize Stripe", "Resize Stripe");
      this.undoGroup = new DragUndoGroup();

      if (stripe.getTable() == null) {
        return;
      }
      this.table = stripe.getTable();
      // The table node's reshape handler, if any, keeps the node bounds in step with the table
      // size.
      this.reshapeHandler = node.lookup(IReshapeHandler.class);

      HashSet<INode> includedNodes = new HashSet<INode>();
      HashSet<IBend> includedBends = new HashSet<IBend>();
      HashSet<IStripe> adjacentStripes = new HashSet<IStripe>();
      // Every handle and handler below sees the context wrapper with the table marker and the
      // no-op reparent handler.
      IInputModeContext handleContext = createHandleContext(context);
      // Starts unlimited: max(0, MAX_VALUE) for left and top, min(0, -MAX_VALUE) for right and
      // bottom.
      insets = InsetsD.fromLTRB(Math.max(0, Double.MAX_VALUE),
                                Math.max(0, Double.MAX_VALUE),
                                Math.min(0, -Double.MAX_VALUE),
                                Math.min(0, -Double.MAX_VALUE));
      boolean skipComposite;
      setup:
      {
        // Limits and content are computed only without neighbor resizing; with it, content stays
        // and the handle maxima set the limits instead.
        if (!resizeNeighbors) {
          // Collects the stripes on the side being moved, whose content shifts together with the
          // border.
          collectAdjacentStripes(stripe, adjacentStripes);
          if (includeContent) {
            // Nodes and bends inside those stripes go into the included sets and move with the
            // border.
            StripeCollector.collect(handleContext, adjacentStripes, includedNodes, includedBends, node);
          }

          boolean conflict = false;
          IGraph graph = GraphExtensions.getGraph(handleContext);
          if (graph != null) {
            MutableRectangle r = new MutableRectangle(RectD.EMPTY);
            INodeInsetsProvider nodeInsetsProvider = node.lookup(INodeInsetsProvider.class);
            // Descendants of the table node that are not moved stay in place; their union is the
            // area the moving border must not cross.
            for (INode n : GroupedGraphExtensions.getGroupingSupport(graph).getDescendants(node)) {
              skipComposite = includedNodes.contains(n);
              if (!defaultFlow) {
                break setup;
              }
              if (!skipComposite) {
                conflict = true;
                RectangleExtensions.setToUnion(r, r, n.getLayout());
              }
              if (!defaultFlow) {
                break;
              }
            }
            // The stationary area is enlarged by the node insets provider, when present, so the
            // border also keeps that margin.
            RectD bounds = RectangleExtensions.toRectD(r);
            if (nodeInsetsProvider != null) {
              bounds = RectangleExtensions.toRectD(r).getEnlarged(nodeInsetsProvider.getInsets(node));
            }
            RectD nodeLayout = RectangleExtensions.toRectD(node.getLayout());
            // Each side's limit is the distance between stationary content and the node edge.
            // Example: node x 0..400 with stationary union x 120..300 gives left = 120 and right =
            // min(0, 300-400) = -100. Without stationary content the limits stay unlimited.
            insets =
                conflict
                ? InsetsD.fromLTRB(Math.max(0, bounds.getMinX() - nodeLayout.getMinX()),
                                   Math.max(0, bounds.getMinY() - nodeLayout.getMinY()),
                                   Math.min(0, bounds.getMaxX() - nodeLayout.getMaxX()),
                                   Math.min(0, bounds.getMaxY() - nodeLayout.getMaxY()))
                : InsetsD.fromLTRB(Math.max(0, Double.MAX_VALUE),
                                   Math.max(0, Double.MAX_VALUE),
                                   Math.min(0, -Double.MAX_VALUE),
                                   Math.min(0, -Double.MAX_VALUE));
          }
        }
        // Rows move vertically and everything else horizontally.
        initializeHandles(context, stripe instanceof IRow);
        // Taken after the handles exist and before any move, as the base for the reshape deltas.
        this.originalSize = SizeExtensions.toSizeD(table.getLayout());
        primaryHandle.initializeDrag(handleContext);
        if (this.secondaryHandle != null) {
          // Example: primary at (200,40) and secondary at (200,60) give offset (0,20), so the
          // secondary always gets the same delta at its own position.
          this.secondaryOffset = PointD.subtract(PointExtensions.toPointD(secondaryHandle.getLocation()),
              PointExtensions.toPointD(getLocation()));
          this.secondaryHandle.initializeDrag(handleContext);
        }
        // The undo unit starts only after the handles are initialized, so the undo recording
        // begins with the starting sizes in place.
        undoUnit.begin(handleContext);
        skipComposite = resizeNeighbors;
      }
      if (!skipComposite) {
        // Each included node and bend is registered against the table node so all of them move as
        // a group.
        CompositePositionHandler result = new CompositePositionHandler();
        for (final INode n : includedNodes) {
          result.addPositionHandler(node, n);
          if (!defaultFlow) {
            break;
          }
        }
        for (final IBend b : includedBends) {
          result.addPositionHandler(node, b);
          if (!defaultFlow) {
            break;
          }
        }
        this.compositeHandler = result;
        // Initialization runs inside the undo group's bracket so its changes belong to this drag's
        // undo.
        this.undoGroup.beginInitialization(handleContext);
        this.compositeHandler.initializeDrag(handleContext);
        this.undoGroup.endInitialization(handleContext);
      }
      if (this.reshapeHandler != null) {
        // Initialized last, and the captured bounds become the base of every later reshape.
        this.reshapeHandler.initializeReshape(handleContext);
        this.originalBounds = RectangleExtensions.toRectD(this.reshapeHandler.getBounds());
      }
    }

    /**
     * Collects every stripe beyond s in the direction of the moved border, level by level, up to
     * the root. Example: siblings [a,b,c,d] with s = b give d and c for a far border and a for a
     * near border, and the parent's siblings are then added the same way.
     */
    private void collectAdjacentStripes(final IStripe s, HashSet<IStripe> adj) {

      boolean defaultFlow = MultiplexingInputMode.isDefaultFlow();
      if (StripeSubregionTypes.FAR_BORDER.equals(subregionType)) {
        farSiblings:
        {
          // Walking the reversed siblings until s is reached yields exactly the siblings after s.
          for (IStripe sibling : IterableExtensions.takeWhile(
              IterableExtensions.reverse(StripeExtensions.getSiblings(s)),
              new Function<IStripe, Boolean>() {
                @Override
                public Boolean apply(IStripe t) {
                  return t != s;
                }
              })) {
            adj.add(sibling);
            if (!defaultFlow) {
              break farSiblings;
            }
          }
          // Recursion stops below the root stripe, so only real table levels contribute.
          IStripe parent = StripeExtensions.getParentStripe(s);
          if (!StripeExtensions.isRoot(parent)) {
            collectAdjacentStripes(parent, adj);
          }
        }
      }
      if (StripeSubregionTypes.NEAR_BORDER.equals(subregionType)) {
        // Walking forward until s yields the siblings before s.
        for (IStripe sibling : IterableExtensions.takeWhile(StripeExtensions.getSiblings(s),
            new Function<IStripe, Boolean>() {
              @Override
              public Boolean apply(IStripe t) {
                return t != s;
              }
            })) {
          adj.add(sibling);
          if (!defaultFlow) {
            return;
          }
        }
        IStripe parent = StripeExtensions.getParentStripe(s);
        if (!StripeExtensions.isRoot(parent)) {
          collectAdjacentStripes(parent, adj);
        }
        return;
      }
    }

    /**
     * Clamps the requested border position to the limits from initializeDrag, applies it to the
     * primary handle and then propagates it to the secondary handle, the content and the table
     * node.
     */
    @Override
    public final void handleMove(IInputModeContext context, @Nonnull PointD oldLocation, @Nonnull PointD currentLocation) {
      boolean alternateFlow = MultiplexingInputMode.isAlternateFlow();
      if (!canDrag) {
        // A drag that cannot resize always shows the invalid cursor.
        updateParentCursor(context, false);
        return;
      }
      // The unclamped request is kept so it can later be compared with where the handle actually
      // landed.
      double x = currentLocation.x;
      double y = currentLocation.y;
      if (!resizeNeighbors) {
        // keep the moved border within the insets that the content leaves
        switch (handlePosition.value()) {
          case 2: // NORTH
            // Example: start y 100, insets.top 30, pointer y 150 gives a delta of 50 > 30, so y
            // becomes 130.
            if (!(currentLocation.y - oldLocation.y > insets.top)) {
              break;
            }
            currentLocation = new PointD(currentLocation.x, oldLocation.y + insets.top);
            if (!alternateFlow) {
              break;
            }
            // fall through
          case 8: // WEST
            if (!(currentLocation.x - oldLocation.x > insets.left)) {
              break;
            }
            currentLocation = new PointD(oldLocation.x + insets.left, currentLocation.y);
            if (!alternateFlow) {
              break;
            }
            // fall through
          case 32: // EAST
            // insets.right is zero or negative. Example: start x 400, right -100, pointer x 250
            // gives -150 < -100, so x becomes 300.
            if (!(currentLocation.x - oldLocation.x < insets.right)) {
              break;
            }
            currentLocation = new PointD(oldLocation.x + insets.right, currentLocation.y);
            if (!alternateFlow) {
              break;
            }
            // fall through
          case 128: // SOUTH
            if (currentLocation.y - oldLocation.y < insets.bottom) {
              currentLocation = new PointD(currentLocation.x, oldLocation.y + insets.bottom);
            }
            break;
          default:
            break;
        }
      }
      IInputModeContext handleContext = createHandleContext(context);
      RectangleHandle primaryHandle = this.primaryHandle;
      // The handle applies the move within its minimum enclosed area and maximum size, which can
      // stop it short of the request.
      primaryHandle.handleMove(handleContext, oldLocation, currentLocation);
      switch (handlePosition.value()) {
        case 2: // NORTH
        case 128: { // SOUTH
          // The position counts as valid only if the handle reached the requested coordinate on
          // its axis; any clamping, by the insets or the handle limits, switches to the invalid
          // cursor.
          boolean moveApplied = primaryHandle.getLocation().getY() == y;
          updateParentCursor(context, moveApplied);
          if (alternateFlow) {
            moveApplied = primaryHandle.getLocation().getX() == x;
            updateParentCursor(context, moveApplied);
          }
          break;
        }
        case 8: // WEST
        case 32: { // EAST
          boolean moveApplied = primaryHandle.getLocation().getX() == x;
          updateParentCursor(context, moveApplied);
          break;
        }
        default:
          break;
      }
      // The neighbor's facing edge gets the same delta, shifted by the stored offset.
      if (this.secondaryHandle != null && resizeNeighbors) {
        this.secondaryHandle.handleMove(handleContext, PointD.add(oldLocation, secondaryOffset), PointD.add(currentLocation, secondaryOffset));
      }
      if (!resizeNeighbors && this.compositeHandler != null) {
        // Content follows the primary handle's actual location, not the pointer, so it never moves
        // further than the border.
        this.compositeHandler.handleMove(handleContext, oldLocation, PointExtensions.toPointD(primaryHandle.getLocation()));
      }
      if (this.reshapeHandler != null) {
        SizeD newSize = SizeExtensions.toSizeD(table.getLayout());
        // The table size change goes onto the handle's side. Example: EAST with width 500 becoming
        // 540 gives dw = 40 and right inset 40, so the node bounds grow 40 to the right.
        InsetsD insets = computeHandleInsets(newSize.width - originalSize.width, newSize.height - originalSize.height);
        this.reshapeHandler.handleReshape(handleContext, originalBounds, originalBounds.getEnlarged(insets));
      }
    }

    /**
     * The drag context's parent is the mode that created the handler; any other parent leaves the
     * cursor alone.
     */
    private void updateParentCursor(IInputModeContext context, boolean validPosition) {
      IInputMode parentMode = context.getParentInputMode();
      ResizeStripeInputMode parent = parentMode instanceof ResizeStripeInputMode ? (ResizeStripeInputMode) parentMode : null;
      if (parent != null) {
        parent.setValidPosition(validPosition);
      }
    }

    @Nonnull
    private InsetsD computeHandleInsets(double dw, double dh) {
    InsetsD insets;
    switch (handlePosition.value()) {
      case 2:
        // N
        insets = InsetsD.fromLTRB(0, dh, 0, 0);
        break;
      case 128:
        // S
        insets = InsetsD.fromLTRB(0, 0, 0, dh);
        break;
      case 32:
        // E
        insets = InsetsD.fromLTRB(0, 0, dw, 0);
        break;
      case 8:
        // W
        insets = InsetsD.fromLTRB(dw, 0, 0, 0);
        break;
      default:
        insets = new InsetsD();
        break;
    }
    return insets;
    }

    /**
     * Undoes in order: handles, then the composite with its undo group, then the undo unit, and
     * finally the reshape back to the original bounds.
     */
    @Override
    public final void cancelDrag(IInputModeContext context, @Nonnull PointD originalLocation) {
      if (!canDrag) {
        return;
      }
      IInputModeContext handleContext = createHandleContext(context);
      primaryHandle.cancelDrag(handleContext, originalLocation);
      if (this.secondaryHandle != null && resizeNeighbors) {
        this.secondaryHandle.cancelDrag(handleContext, originalLocation);
      }
      if (!resizeNeighbors && this.compositeHandler != null) {
        this.compositeHandler.cancelDrag(handleContext, originalLocation);
        this.undoGroup.cancel(handleContext);
      }
      // Canceling the undo unit rolls back what was recorded since begin.
      this.undoUnit.cancel(handleContext);
      // References are cleared so the handler holds no undo state after the drag ends.
      this.compositeHandler = null;
      this.undoUnit = null;
      this.undoGroup = null;
      if (this.reshapeHandler != null) {
        this.reshapeHandler.cancelReshape(handleContext, originalBounds);
      }
      this.reshapeHandler = null;
    }

    /**
     * Repeats the clamp from handleMove against the drag start, so the committed position matches
     * the last displayed one.
     */
    @Override
    public final void dragFinished(IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD currentLocation) {
      boolean defaultFlow = MultiplexingInputMode.isDefaultFlow();
      if (!canDrag) {
        return;
      }
      if (!resizeNeighbors) {
        // keep the moved border within the insets that the content leaves
        switch (handlePosition.value()) {
          case 2: // NORTH
            if (!(currentLocation.y - originalLocation.y > insets.top)) {
              break;
            }
            currentLocation = new PointD(currentLocation.x, originalLocation.y + insets.top);
            if (defaultFlow) {
              break;
            }
            // fall through
          case 8: // WEST
            if (!(currentLocation.x - originalLocation.x > insets.left)) {
              break;
            }
            currentLocation = new PointD(originalLocation.x + insets.left, currentLocation.y);
            if (defaultFlow) {
              break;
            }
            // fall through
          case 32: // EAST
            if (!(currentLocation.x - originalLocation.x < insets.right)) {
              break;
            }
            currentLocation = new PointD(originalLocation.x + insets.right, currentLocation.y);
            if (defaultFlow) {
              break;
            }
            // fall through
          case 128: // SOUTH
            if (currentLocation.y - originalLocation.y < insets.bottom) {
              currentLocation = new PointD(currentLocation.x, originalLocation.y + insets.bottom);
            }
            break;
          default:
            break;
        }
      }
      IInputModeContext handleContext = createHandleContext(context);
      // The primary handle commits first, and the secondary follows with the stored offset added.
      primaryHandle.dragFinished(handleContext, originalLocation, currentLocation);
      if (this.secondaryHandle != null && resizeNeighbors) {
        // The shifted locations are also what the composite below receives when both apply.
        originalLocation = PointD.add(originalLocation, secondaryOffset);
        currentLocation = PointD.add(currentLocation, secondaryOffset);
        this.secondaryHandle.dragFinished(handleContext, originalLocation, currentLocation);
      }
      if (!resizeNeighbors && this.compositeHandler != null) {
        // Content is committed at the primary handle's final location and its undo group committed
        // right after.
        this.compositeHandler.dragFinished(handleContext, originalLocation, PointExtensions.toPointD(primaryHandle.getLocation()));
        this.undoGroup.commit(handleContext);
      }
      if (this.undoUnit != null) {
        // Checked for null so a finish after an early initialization return does not fail here.
        this.undoUnit.commit(handleContext);
      }
      this.compositeHandler = null;
      this.undoUnit = null;
      this.undoGroup = null;
      if (this.reshapeHandler != null) {
        SizeD newSize = SizeExtensions.toSizeD(table.getLayout());
        InsetsD insets = computeHandleInsets(newSize.width - originalSize.width, newSize.height - originalSize.height);
        // The final reshape uses the same size-delta mapping as the moves.
        this.reshapeHandler.reshapeFinished(handleContext, originalBounds, originalBounds.getEnlarged(insets));
      }
      this.reshapeHandler = null;
    }

    /**
     * Wraps the context under the same parent mode. Lookups for the table reshape marker and for
     * IReparentNodeHandler are answered here; every other type gets null from this layer.
     */
    private static IInputModeContext createHandleContext(IInputModeContext context) {
      return IInputModeContext.create(context.getParentInputMode(), context, new IContextLookup() {
        @Override
        public Object lookup(Object contextInstance, Class type) {
          if (type == TableReshapeHandler.ContextMarker.class) {
            return TableReshapeHandler.ContextMarker.getInstance();
          }
          else if (type == IReparentNodeHandler.class) {
            return NoOpReparentHandler.INSTANCE;
          }
          return null;
        }
      });
    }

    /**
     * Chooses the handle side: for rows, near means NORTH and far SOUTH; for columns, near means
     * WEST and far EAST.
     */
    private void initializeHandles(IInputModeContext context, boolean isRow) {
      boolean defaultFlow = MultiplexingInputMode.isDefaultFlow();
      if (isRow) {
        handlePosition = StripeSubregionTypes.NEAR_BORDER.equals(subregionType) ? HandlePositions.NORTH : HandlePositions.SOUTH;
        if (!defaultFlow) {
          handlePosition = StripeSubregionTypes.NEAR_BORDER.equals(subregionType) ? HandlePositions.WEST : HandlePositions.EAST;
        }
      }
      else {
        handlePosition = StripeSubregionTypes.NEAR_BORDER.equals(subregionType) ? HandlePositions.WEST : HandlePositions.EAST;
      }
      // Content whose edge on the handle side lies inside the stripe; its union becomes the area
      // the primary handle must keep enclosed.
      List<INode> neighborNodes = new ArrayList<INode>();
      if (includeContent) {
        collectNodesAtPosition(stripe, neighborNodes, context, handlePosition, node);
      }

      MutableRectangle r = new MutableRectangle();
      for (INode n : neighborNodes) {
        RectangleExtensions.setToUnion(r, r, n.getLayout());
        if (!defaultFlow) {
          break;
        }
      }
      // Content of the neighbor on the side facing the moved border, which limits how far the
      // neighbor may shrink.
      List<INode> neighborStripeNodes = new ArrayList<INode>();
      if (this.neighborStripe != null && includeContent) {
        collectNodesAtPosition(
            this.neighborStripe,
            neighborStripeNodes,
            context,
            isRow
                ? StripeSubregionTypes.NEAR_BORDER.equals(subregionType) ? HandlePositions.SOUTH : HandlePositions.NORTH
                : StripeSubregionTypes.NEAR_BORDER.equals(subregionType) ? HandlePositions.EAST : HandlePositions.WEST,
            node);
      }
      MutableRectangle r2 = new MutableRectangle();
      neighborArea:
      {
        for (INode n : neighborStripeNodes) {
          RectangleExtensions.setToUnion(r2, r2, n.getLayout());
          if (!defaultFlow) {
            break neighborArea;
          }
        }
        // The neighbor's area includes its own insets, so those margins are kept too.
        if (neighborStripe != null) {
          r2 = new MutableRectangle(
                  RectangleExtensions.toRectD(r2).getEnlarged(
                      neighborStripe.getInsets())
              );
        }
      }
      // Shrink room of the primary stripe. The call also grows r in place to at least the stripe's
      // minimum size, before r becomes the enclosed area below.
      final double maxExtent = isRow
                               ? computeRowExtent((IRow)stripe, context, r, false)
                               : computeColumnExtent((IColumn)stripe, context, r, false);
      primaryHandle = createRectangleHandle(handlePosition, stripe, context);
      primaryHandle.setMinimumEnclosedArea(r);
      // The secondary handle sits on the neighbor's side facing the border: SOUTH or EAST for a
      // near hit, NORTH or WEST for a far hit.
      if (neighborStripe != null) {
        if (isRow) {
          secondaryHandle = createRectangleHandle(
              StripeSubregionTypes.NEAR_BORDER.equals(subregionType) ? HandlePositions.SOUTH : HandlePositions.NORTH,
              neighborStripe, context);
          if (!defaultFlow) {
            secondaryHandle = createRectangleHandle(
                StripeSubregionTypes.NEAR_BORDER.equals(subregionType) ? HandlePositions.EAST : HandlePositions.WEST,
                neighborStripe, context);
          }
        }
        else {
          secondaryHandle = createRectangleHandle(
              StripeSubregionTypes.NEAR_BORDER.equals(subregionType) ? HandlePositions.EAST : HandlePositions.WEST,
              neighborStripe, context);
        }
        if (resizeNeighbors) {
          // The neighbor's shrink room limits how much the primary stripe may grow.
          final double minExtent2 = isRow
                                    ? computeRowExtent((IRow)neighborStripe, context, r2, true)
                                    : computeColumnExtent((IColumn)neighborStripe, context, r2, true);
          // each stripe may grow by the amount the other one can shrink
          primaryHandle.setMaximumSize(
              isRow
                ? new SizeD(SizeD.INFINITE.width, StripeExtensions.getActualSize(stripe) + minExtent2)
                : new SizeD(StripeExtensions.getActualSize(stripe) + minExtent2, SizeD.INFINITE.height));
          secondaryHandle.setMinimumEnclosedArea(r2);
          // Symmetric to the above: the neighbor may grow by the primary's shrink room.
          secondaryHandle.setMaximumSize(
              isRow
                ? new SizeD(SizeD.INFINITE.width, StripeExtensions.getActualSize(neighborStripe) + maxExtent)
                : new SizeD(StripeExtensions.getActualSize(neighborStripe) + maxExtent, SizeD.INFINITE.height));
          if (defaultFlow) {
            return;
          }
        }
        // Without neighbor resizing, the neighbor keeps at least its minimum size or its content
        // plus insets, whichever is larger.
        double minimumSize2 = isRow
                              ? Math.max(StripeExtensions.getActualMinSize(neighborStripe), r2.getHeight() + neighborStripe.getInsets().getVerticalInsets())
                              : Math.max(StripeExtensions.getActualMinSize(neighborStripe), r2.getWidth() + neighborStripe.getInsets().getHorizontalInsets());
        secondaryHandle.setMinimumSize(isRow ? new SizeD(0, minimumSize2) : new SizeD(minimumSize2, 0));
        secondaryHandle.setMaximumSize(SizeD.INFINITE);
        primaryHandle.setMaximumSize(SizeD.INFINITE);
        if (defaultFlow) {
          return;
        }
      }
      // Without a neighbor the primary can grow freely; the table grows with it.
      primaryHandle.setMaximumSize(SizeD.INFINITE);
    }

    /**
     * Each handle works on a bounds snapshot whose width and height setters write through to the
     * stripe.
     */
    private RectangleHandle createRectangleHandle(@Nonnull HandlePositions position, IStripe theStripe, IInputModeContext context) {
      IMutableRectangle rect = createStripeRectangle(theStripe, context);
      return new RectangleHandle(position, rect);
    }

    /**
     * Adds each descendant of the table node whose edge on the given side lies within the stripe's
     * absolute bounds.
     */
    private static void collectNodesAtPosition(IStripe theStripe, Collection<INode> outNodes, IInputModeContext context, @Nonnull HandlePositions position, INode tableNode) {
      boolean alternateFlow = MultiplexingInputMode.isAlternateFlow();
      IGraph graph = GraphExtensions.getGraph(context);
      if (graph == null) {
        return;
      }
      // The small enlargement lets nodes whose edge lies exactly on the stripe border still count
      // despite floating-point rounding.
      RectD bounds = StripeExtensions.getAbsoluteBounds(theStripe, tableNode, context).getEnlarged(0.001);
      Iterable<INode> nodes = GroupedGraphExtensions.getGroupingSupport(graph).getDescendants(tableNode);
      for (INode node : nodes) {
        boolean consider = false;
        // a node counts if its border on the handle's side lies within the stripe
        switch (position.value()) {
          case 8: // WEST
            consider = bounds.x <= node.getLayout().getX()
                && RectangleExtensions.getMaxX(bounds) >= node.getLayout().getX();
            if (!alternateFlow) {
              break;
            }
            // fall through
          case 2: // NORTH
            consider = bounds.y <= node.getLayout().getY()
                && RectangleExtensions.getMaxY(bounds) >= node.getLayout().getY();
            if (!alternateFlow) {
              break;
            }
            // fall through
          case 32: // EAST
            consider = bounds.x <= RectangleExtensions.getMaxX(node.getLayout())
                && RectangleExtensions.getMaxX(bounds) >= RectangleExtensions.getMaxX(node.getLayout());
            if (!alternateFlow) {
              break;
            }
            // fall through
          case 128: // SOUTH
            consider = bounds.y <= RectangleExtensions.getMaxY(node.getLayout())
                && RectangleExtensions.getMaxY(bounds) >= RectangleExtensions.getMaxY(node.getLayout());
            break;
          default:
            break;
        }
        if (consider) {
          outNodes.add(node);
        }
        if (alternateFlow) {
          break;
        }
      }
    }

    /**
     * Returns how far the moving edge can travel toward the row's interior. Example: row y 0..100,
     * minimum 30, FAR border, content y 10..50, no insets: the clip is y 0..30, the union is
     * 0..50, and the result is 100-50 = 50.
     */
    private double computeRowExtent(IRow row, IInputModeContext context, MutableRectangle targetArea, boolean isNeighbor) {
      RectD bounds = StripeExtensions.getAbsoluteBounds(row, node, context);
      // Space above the minimum size; the clip rectangle keeps the minimum-size band anchored at
      // the fixed edge.
      double diff = bounds.height - StripeExtensions.getActualMinSize(row);
      MutableRectangle clipRect = subregionType.equals(isNeighbor ? StripeSubregionTypes.NEAR_BORDER : StripeSubregionTypes.FAR_BORDER)
          ? new MutableRectangle(bounds.x, bounds.y, bounds.width, bounds.height - diff)
          : new MutableRectangle(bounds.x, bounds.y + diff, bounds.width, bounds.height - diff);
      double spaceTop = Math.max(0, targetArea.getY() - bounds.y);
      double spaceBottom = Math.max(0, bounds.getMaxY() - RectangleExtensions.getMaxY(targetArea));
      // The primary row keeps its insets around the content, but never more than the free space;
      // the neighbor uses none, since its area already includes them.
      InsetsD insets = isNeighbor ? new InsetsD() : InsetsD.fromLTRB(0, Math.min(row.getInsets().top, spaceTop), 0, Math.min(spaceBottom, row.getInsets().bottom));
      // Mutates targetArea in place; callers then use the enlarged rectangle as the handle's
      // minimum enclosed area.
      RectangleExtensions.setToUnion(targetArea, RectangleExtensions.toRectD(targetArea).getEnlarged(insets), clipRect);
      return Math.abs(
          subregionType.equals(isNeighbor ? StripeSubregionTypes.FAR_BORDER : StripeSubregionTypes.NEAR_BORDER)
            ? bounds.y - targetArea.getY()
            : bounds.getBottomRight().y - RectangleExtensions.getBottomRight(targetArea).y
      );
    }

    /**
     * Column counterpart of computeRowExtent along x. Example: column x 0..200, minimum 50, NEAR
     * border, no content: the clip is x 150..200 and the result is 150.
     */
    private double computeColumnExtent(IColumn column, IInputModeContext context, MutableRectangle targetArea, boolean isNeighbor) {
      RectD bounds = StripeExtensions.getAbsoluteBounds(column, node, context);
      double diff = bounds.width - StripeExtensions.getActualMinSize(column);
      MutableRectangle clipRect = subregionType.equals(isNeighbor ? StripeSubregionTypes.NEAR_BORDER : StripeSubregionTypes.FAR_BORDER)
          ? new MutableRectangle(bounds.x, bounds.y, bounds.width - diff, bounds.height)
          : new MutableRectangle(bounds.x + diff, bounds.y, bounds.width - diff, bounds.height);
      double spaceLeft = Math.max(0, targetArea.getX() - bounds.x);
      double spaceRight = Math.max(0, bounds.getMaxX() - RectangleExtensions.getMaxX(targetArea));
      InsetsD insets = isNeighbor ? new InsetsD() : InsetsD.fromLTRB(Math.min(column.getInsets().left, spaceLeft), 0, Math.min(spaceRight, column.getInsets().right), 0);
      RectangleExtensions.setToUnion(targetArea, RectangleExtensions.toRectD(targetArea).getEnlarged(insets), clipRect);
      return Math.abs(
          subregionType.equals(isNeighbor ? StripeSubregionTypes.FAR_BORDER : StripeSubregionTypes.NEAR_BORDER)
            ? bounds.x - targetArea.getX()
            : bounds.getBottomRight().x - RectangleExtensions.getBottomRight(targetArea).x
      );
    }

    /**
     * The table node is passed so the absolute bounds of the stripe can be computed.
     */
    private IMutableRectangle createStripeRectangle(IStripe theStripe, IInputModeContext context) {
      return new StripeBoundsRectangle(context, theStripe, node);
    }

    /**
     * Mutable rectangle over a snapshot of the stripe's absolute bounds. Width and height writes
     * also go to the stripe's IMutableSize, while x and y writes only change the snapshot.
     */
    private static class StripeBoundsRectangle
        implements IMutableRectangle
    {
      private final IStripe stripe;
      private MutableRectangle bounds;

      public StripeBoundsRectangle(IInputModeContext context, IStripe stripe, INode node) {
        this.stripe = stripe;
        // The snapshot is taken once; later reads return it as the handle has changed it, without
        // asking the stripe again.
        bounds = RectD.convertToMutableRectangle(StripeExtensions.getAbsoluteBounds(stripe, node, context));
      }

      @Override
      public final double getWidth() {
        return bounds.getWidth();
      }

      @Override
      public final void setWidth(double value) {
        // The stripe's size is set through its IMutableSize; without one only the snapshot
        // changes.
        IMutableSize w = stripe.lookup(IMutableSize.class);
        if (w != null) {
          w.setWidth(value);
        }
        bounds.setWidth(value);
      }

      @Override
      public final double getHeight() {
        return bounds.getHeight();
      }

      @Override
      public final void setHeight(double value) {
        // Same write-through as setWidth, for the vertical size.
        IMutableSize h = stripe.lookup(IMutableSize.class);
        if (h != null) {
          h.setHeight(value);
        }
        bounds.setHeight(value);
      }

      @Override
      public final double getX() {
        return bounds.getX();
      }

      @Override
      public final void setX(double value) {
        // Position changes stay in the snapshot; the stripe's position comes from the table
        // layout.
        bounds.setX(value);
      }

      @Override
      public final double getY() {
        return bounds.getY();
      }

      @Override
      public final void setY(double value) {
        bounds.setY(value);
      }
    }
  }
}
