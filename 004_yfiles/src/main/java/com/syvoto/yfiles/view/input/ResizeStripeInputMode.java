package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.Obfuscation;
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
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.ArrayListHelper;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.ICanvasObject;
import com.syvoto.yfiles.view.ICanvasObjectDescriptor;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VoidVisualCreator;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

/**
 * Input mode that resizes the stripes of an {@link ITable} by dragging their borders.
 */
public class ResizeStripeInputMode implements IInputMode
{
  private final StateMachineInputModeHelper stateMachine;
  private IInputModeContext inputModeContext;
  private boolean installed;
  private int priority;

  @Override
  public final int getPriority()
  {
    return priority;
  }

  public final void setPriority(int value)
  {
    if (priority != value) {
      priority = value;
      if (getController() != null) {
        getController().onPriorityChanged();
      }
    }
  }

  private boolean exclusive = true;

  public final boolean isExclusive()
  {
    return exclusive;
  }

  public final void setExclusive(boolean value)
  {
    if (exclusive != value) {
      exclusive = value;
      stateMachine.setExclusive2(exclusive);
    }
  }

  @Override
  public void install(IInputModeContext inputModeContext, ConcurrencyController controller)
  {
    // The context is updated on every install, but the state machine is built only on the first
    // one.
    this.inputModeContext = inputModeContext;
    if (!installed) {
      installed = true;
      buildStateMachine();
    }
    stateMachine.install(inputModeContext, controller);
  }

  /**
   * Stops any currently performed operation and calls {@link #onStopped()} on success.
   *
   * @return <code>true</code> if the operation was stopped successfully.
   * @see ConcurrencyController
   * @see #cancel()
   */
  @Override
  public boolean stop()
  {
    boolean result = stateMachine.stop2();
    if (result) {
      onStopped();
    }
    return result;
  }

  /**
   * Cancels any currently performed editing operation.
   *
   * @see ConcurrencyController
   * @see #stop()
   */
  @Override
  public void cancel()
  {
    stateMachine.cancel();
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isEnabled()
  {
    return stateMachine.isEnabled();
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setEnabled(boolean value)
  {
    stateMachine.setEnabled(value);
  }

  /**
   * Gets the context in which this instance operates.
   */
  @Override
  public final IInputModeContext getInputModeContext()
  {
    return inputModeContext;
  }

  public final CanvasComponent getCanvas()
  {
    return this.getInputModeContext().getCanvasComponent();
  }

  /**
   * Gives access to the currently installed concurrency controller.
   */
  protected final ConcurrencyController getController()
  {
    return stateMachine.getConcurrencyController();
  }


  private void repaintCanvas()
  {
    if (this.getInputModeContext() != null
        && this.getInputModeContext().getCanvasComponent() != null) {
      this.getInputModeContext().getCanvasComponent().repaint();
    }
  }

  /**
   * Called when the mode gains the <code>ConcurrencyController</code> by which concurrency is
   * controlled.
   */
  protected void onConcurrencyControllerActivated()
  {
  }

  /**
   * Called when the mode loses the <code>ConcurrencyController</code> by which concurrency is
   * controlled.
   * <p>
   * Removes the preview, releases the mutex if held and resets the cursor.
   * </p>
   */
  protected void onConcurrencyControllerDeactivated()
  {
    removeCanvasObject();
    // The mutex is released only if held, because deactivation can happen without any drag.
    if (stateMachine.isMutexHeld()) {
      stateMachine.releaseMutex();
    }
    getController().setPreferredCursor(null);
  }

  /**
   * This method is called when {@link #stop()} was called and the mode stopped.
   */
  protected void onStopped()
  {
  }

  /**
   * This method is called after a drag has been canceled.
   */
  protected void onCanceled()
  {
  }

  public ResizeStripeInputMode()
  {
    StateMachineInputModeHelper sm = new StateMachineInputModeHelper();
    // The helper starts with the same exclusivity as this mode's default.
    sm.setExclusive2(isExclusive());
    stateMachine = sm;
    setReleasedRecognizer(IEventRecognizer.MOUSE_LEFT_RELEASED);
    setCancelRecognizer(EventRecognizerExtensions.or(IEventRecognizer.ESCAPE_PRESSED,
                                                     IEventRecognizer.MOUSE_LOST_CAPTURE_DURING_DRAG));
    setDraggedRecognizer(IEventRecognizer.MOUSE_DRAGGED);
    setPressedRecognizer(IEventRecognizer.MOUSE_LEFT_PRESSED);
    setResizeNeighborsRecognizer(IEventRecognizer.SHIFT_PRESSED);
    setIgnoreContentRecognizer(IEventRecognizer.CONTROL_PRESSED);
  }

  /**
   * Gets an event recognizer that triggers the press action for the next dragging operation.
   * @return IEventRecognizer
   */
  public final IEventRecognizer getPressedRecognizer()
  {
    return pressedRecognizer;
  }

  /**
   * Sets an event recognizer that triggers the press action for the next dragging operation.
   * @param value IEventRecognizer
   */
  public final void setPressedRecognizer(IEventRecognizer value)
  {
    pressedRecognizer = value;
  }

  /**
   * The recognizer that triggers the press action for the dragging operation.
   */
  private boolean isPressRecognized(Object sender, IEventArgs evt)
  {
    return getPressedRecognizer().isRecognized(sender, evt);
  }

  /**
   * Gets an event recognizer that triggers the drag action of the dragging operation.
   * @return IEventRecognizer
   */
  public final IEventRecognizer getDraggedRecognizer()
  {
    return draggedRecognizer;
  }

  /**
   * Sets an event recognizer that triggers the drag action of the dragging operation.
   * @param value IEventRecognizer
   */
  public final void setDraggedRecognizer(IEventRecognizer value)
  {
    draggedRecognizer = value;
  }

  /**
   * The recognizer that triggers the drag action of the dragging operation.
   */
  private boolean isDragRecognized(Object sender, IEventArgs evt)
  {
    return getDraggedRecognizer().isRecognized(sender, evt);
  }

  /**
   * Gets an event recognizer that cancels the dragging action.
   * @return IEventRecognizer
   */
  public final IEventRecognizer getCancelRecognizer()
  {
    return cancelRecognizer;
  }

  /**
   * Sets an event recognizer that cancels the dragging action.
   * @param value IEventRecognizer
   */
  public final void setCancelRecognizer(IEventRecognizer value)
  {
    cancelRecognizer = value;
  }

  /**
   * The recognizer that cancels the dragging action.
   */
  private boolean isCancelRecognized(Object sender, IEventArgs evt)
  {
    return getCancelRecognizer().isRecognized(sender, evt);
  }

  /**
   * Gets an event recognizer that triggers the release action of the dragging operation.
   * @return IEventRecognizer
   */
  public final IEventRecognizer getReleasedRecognizer()
  {
    return releasedRecognizer;
  }

  /**
   * Sets an event recognizer that triggers the release action of the dragging operation.
   * @param value IEventRecognizer
   */
  public final void setReleasedRecognizer(IEventRecognizer value)
  {
    releasedRecognizer = value;
  }

  /**
   * The recognizer that triggers the release action of the dragging operation.
   */
  private boolean isReleaseRecognized(Object sender, IEventArgs evt)
  {
    return getReleasedRecognizer().isRecognized(sender, evt);
  }

  /**
   * Gets an event recognizer that resizes the dragged stripe and the stripe next to it.
   * Defaults to {@link IEventRecognizer#SHIFT_PRESSED}.
   */
  public final IEventRecognizer getResizeNeighborsRecognizer()
  {
    return resizeNeighborsRecognizer;
  }

  /**
   * Sets an event recognizer that resizes the dragged stripe and the stripe next to it.
   */
  public final void setResizeNeighborsRecognizer(IEventRecognizer value)
  {
    resizeNeighborsRecognizer = value;
  }

  /**
   * Gets an event recognizer that resizes the dragged stripe without respecting the node content.
   * Defaults to {@link IEventRecognizer#CONTROL_PRESSED}.
   */
  public final IEventRecognizer getIgnoreContentRecognizer()
  {
    return ignoreContentRecognizer;
  }

  /**
   * Sets an event recognizer that resizes the dragged stripe without respecting the node content.
   */
  public final void setIgnoreContentRecognizer(IEventRecognizer value)
  {
    ignoreContentRecognizer = value;
  }

  private IEventRecognizer pressedRecognizer;
  private IEventRecognizer draggedRecognizer;
  private IEventRecognizer cancelRecognizer;
  private IEventRecognizer releasedRecognizer;
  private IEventRecognizer resizeNeighborsRecognizer;
  private IEventRecognizer ignoreContentRecognizer;

  private void buildStateMachine()
  {
    StateMachine stateMachine = this.stateMachine.getStateMachine();
    State initialState = this.stateMachine.getInitialState();
    State preparingDrag = stateMachine.createState();
    State dragging = stateMachine.createState();
    State initialDragEdit = stateMachine.createState();

    // reset the cursor whenever the initial state is entered
    initialState.addEnteredHandler(createStateEnteredHandler(this, ResizeStripeInputMode.disarmMethod));

    // handle deactivation events
    stateMachine.addTransition(initialState, initialState,
                                                    this.stateMachine.getDeactivatedRecognizer(),
                                                    createTransitionDoneHandler(this, ResizeStripeInputMode.deactivateMethod));


    // test if we are over a handle that enables resizing
    stateMachine.addTransition(initialState, preparingDrag,
        EventRecognizerExtensions.and(this.stateMachine.getActivatedRecognizer(),
                           createRecognizer(this, ResizeStripeInputMode.isValidBeginMethod)),
                                                    EventRecognizerExtensions.combineHandlers(createTransitionDoneHandler(this, ResizeStripeInputMode.activateMethod),
                                                                     createTransitionDoneHandler(this, ResizeStripeInputMode.armMethod)));


    // mutex neutral handling
    stateMachine.addTransition(initialState, initialState,
                                                    this.stateMachine.getActivatedRecognizer(),
                                                    createTransitionDoneHandler(this, ResizeStripeInputMode.activateMethod));
    // Begin detection also runs without an activation event, so the cursor updates while the mode
    // already holds control.
    stateMachine.addTransition(initialState, preparingDrag,
                                                    createRecognizer(this, ResizeStripeInputMode.isValidBeginMethod),
                                                    createTransitionDoneHandler(this, ResizeStripeInputMode.armMethod));

    stateMachine.addTransition(preparingDrag, initialDragEdit,
                                                    createRecognizer(this, ResizeStripeInputMode.isValidPressMethod),
                                                    createTransitionDoneHandler(this, ResizeStripeInputMode.prepareMethod));

    // update the cursor while the pointer stays over a stripe border
    stateMachine.addTransition(preparingDrag, preparingDrag,
                                                    createRecognizer(this, ResizeStripeInputMode.isValidBeginMethod),
                                                    createTransitionDoneHandler(this, ResizeStripeInputMode.armMethod));

    // stay armed when the mutex was lost
    stateMachine.addTransition(preparingDrag, preparingDrag,
                                                    createMutexRecognizer(this.stateMachine, ResizeStripeInputMode.isMutexLostMethod));

    // ALWAYS is the fallback: any event not matched above disarms the mode.
    stateMachine.addTransition(preparingDrag, initialState,
                                                    IEventRecognizer.ALWAYS);


    stateMachine.addTransition(initialDragEdit, initialState,
                                                    createRecognizer(this, ResizeStripeInputMode.isValidCancelMethod),
                                                    createTransitionDoneHandler(this, ResizeStripeInputMode.cancelDragMethod));

    stateMachine.addTransition(initialDragEdit, initialState,
                                                    this.stateMachine.getCancelRecognizer(),
                                                    createTransitionDoneHandler(this, ResizeStripeInputMode.cancelDragMethod));

    stateMachine.addTransition(initialDragEdit, dragging,
                                                    createRecognizer(this, ResizeStripeInputMode.isValidDragMethod),
                                                    createTransitionDoneHandler(this, ResizeStripeInputMode.beginDragMethod));

    // a release before any drag cancels and returns to the armed state
    stateMachine.addTransition(initialDragEdit, preparingDrag,
                                                    createRecognizer(this, ResizeStripeInputMode.isValidReleaseMethod),
                                                    createTransitionDoneHandler(this, ResizeStripeInputMode.cancelDragMethod));


    stateMachine.addTransition(dragging, initialState,
                                                    createRecognizer(this, ResizeStripeInputMode.isValidCancelMethod),
                                                    createTransitionDoneHandler(this, ResizeStripeInputMode.cancelDragMethod));

    stateMachine.addTransition(dragging, initialState,
                                                    this.stateMachine.getCancelRecognizer(),
                                                    createTransitionDoneHandler(this, ResizeStripeInputMode.cancelDragMethod));

    stateMachine.addTransition(dragging, dragging,
                                                    createRecognizer(this, ResizeStripeInputMode.isValidDragMethod),
                                                    createTransitionDoneHandler(this, ResizeStripeInputMode.onDragMethod));

    // releasing over a stripe border ends the drag and keeps the mode armed
    stateMachine.addTransition(dragging, preparingDrag,
                                                    EventRecognizerExtensions.and(
                                                            createRecognizer(this, ResizeStripeInputMode.isValidReleaseMethod),
                                                            createRecognizer(this, ResizeStripeInputMode.isValidBeginMethod)),
                                                    createTransitionDoneHandler(this, ResizeStripeInputMode.endDragMethod));
    // A release away from a border ends the drag in the final state; the transition above it,
    // which stays armed, needs release and begin together.
    stateMachine.addTransition(dragging, stateMachine.getFinalState(),
                                                    createRecognizer(this, ResizeStripeInputMode.isValidReleaseMethod),
                                                    createTransitionDoneHandler(this, ResizeStripeInputMode.endDragMethod));
  }

  static IStateEnteredHandler.Delegate createStateEnteredHandler(final ResizeStripeInputMode owner,
      final MethodId method)
  {
    final IStateEnteredHandler handler = new IStateEnteredHandler() {
      @Override
      public void onStateEntered(State from, State to)
      {
        // Only the disarm id is wired here; any other id is an error.
        if (method == ResizeStripeInputMode.disarmMethod) {
          owner.resetCursor(from, to);
        } else {
          throw new IllegalArgumentException();
        }
      }
    };
    return new IStateEnteredHandler.Delegate(owner, method, handler);
  }

  static ITransitionDoneHandler.Delegate createTransitionDoneHandler(final ResizeStripeInputMode owner,
      final MethodId method)
  {
    final ITransitionDoneHandler handler = new ITransitionDoneHandler() {
      @Override
      public void onTransitionDone(Transition transition)
      {
        // Dispatches the transition handler for each method id; an unknown id throws.
        if (method == ResizeStripeInputMode.endDragMethod) {
          owner.finishDrag(transition);
        } else if (method == ResizeStripeInputMode.onDragMethod) {
          owner.handleDragging(transition);
        } else if (method == ResizeStripeInputMode.beginDragMethod) {
          owner.startDrag(transition);
        } else if (method == ResizeStripeInputMode.cancelDragMethod) {
          owner.cancelDrag2(transition);
        } else if (method == ResizeStripeInputMode.prepareMethod) {
          owner.prepareDrag(transition);
        } else if (method == ResizeStripeInputMode.activateMethod) {
          owner.handleControllerActivated(transition);
        } else if (method == ResizeStripeInputMode.armMethod) {
          owner.updateCursor(transition);
        } else if (method == ResizeStripeInputMode.deactivateMethod) {
          owner.handleControllerDeactivated(transition);
        } else {
          throw new IllegalArgumentException();
        }
      }
    };
    return new ITransitionDoneHandler.Delegate(owner, method, handler);
  }

  static IEventRecognizer createRecognizer(final ResizeStripeInputMode owner, final MethodId method)
  {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args)
      {
        // Maps each recognizer id to the matching check; an unknown id throws.
        if (method == ResizeStripeInputMode.isValidReleaseMethod) {
          return owner.isReleaseRecognized(sender, args);
        }
        if (method == ResizeStripeInputMode.isValidDragMethod) {
          return owner.isDragRecognized(sender, args);
        }
        if (method == ResizeStripeInputMode.isValidCancelMethod) {
          return owner.isCancelRecognized(sender, args);
        }
        if (method == ResizeStripeInputMode.isValidPressMethod) {
          return owner.isPressRecognized(sender, args);
        }
        if (method == ResizeStripeInputMode.isValidBeginMethod) {
          return owner.isValidBegin(sender, args);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  static IEventRecognizer createMutexRecognizer(final StateMachineInputModeHelper owner,
      final MethodId method)
  {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args)
      {
        if (method == ResizeStripeInputMode.isMutexLostMethod) {
          return owner.isMutexLost(sender, args);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  /**
   * Called when the mode gets activated by the concurrency controller.
   */
  private void handleControllerActivated(Transition transition)
  {
    onConcurrencyControllerActivated();
  }

  /**
   * Called when the mode gets deactivated by the concurrency controller.
   */
  private void handleControllerDeactivated(Transition transition)
  {
    onConcurrencyControllerDeactivated();
  }

  static final MethodId disarmMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#Disarm(com.syvoto.yfiles.view.input.State,com.syvoto.yfiles.view.input.State)");

  static final MethodId deactivateMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#Deactivate(com.syvoto.yfiles.view.input.Transition)");

  static final MethodId isValidBeginMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#IsValidBegin(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final MethodId armMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#Arm(com.syvoto.yfiles.view.input.Transition)");

  static final MethodId activateMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#Activate(com.syvoto.yfiles.view.input.Transition)");

  static final MethodId isValidPressMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#IsValidPress(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final MethodId prepareMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#Prepare(com.syvoto.yfiles.view.input.Transition)");

  static final MethodId isMutexLostMethod = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsMutexLostEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final MethodId isValidCancelMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#IsValidCancel(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final MethodId cancelDragMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#CancelDrag(com.syvoto.yfiles.view.input.Transition)");

  static final MethodId isValidDragMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#IsValidDrag(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final MethodId beginDragMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#BeginDrag(com.syvoto.yfiles.view.input.Transition)");

  static final MethodId isValidReleaseMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#IsValidRelease(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final MethodId onDragMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#OnDrag(com.syvoto.yfiles.view.input.Transition)");

  static final MethodId endDragMethod = MethodId.create("com.syvoto.yfiles.view.input.ResizeStripeInputMode#EndDrag(com.syvoto.yfiles.view.input.Transition)");

  /**
   * Finishes the drag at the current location, removes the preview and releases the mutex.
   */
  private void finishDrag(Transition transition)
  {
    // The final location is applied once more before listeners run, so they see the finished
    // state.
    this.updateDragPreview();
    InputModeEventArgs args = getEventArgs();
    onDragFinishing(args);
    // The field is cleared before dragFinished runs, so re-entrant calls see no active handler.
    IDragHandler finishedDragHandler = dragHandler;
    if (dragHandler != null) {
      dragHandler = null;
      PointD pressLocation = stateMachine.getLastLocation();
      // The same press-offset mapping as updateDragPreview, so the committed location equals the
      // last preview.
      PointD lastLocation = PointD
          .add(dragOrigin, PointD.subtract(pressLocation, this.pressLocation));
      finishedDragHandler.dragFinished(this.dragContext, dragOrigin, lastLocation);
    }
    removeCanvasObject();
    onDragFinished(args);
    subregion = null;
    targetNode = null;
    stateMachine.releaseMutex();
    if (getCanvas() != null) {
      getCanvas().updateContentRect();
    }
  }


  /**
   * Cancels the drag, releases the mutex and removes the preview.
   */
  private void cancelDrag2(Transition transition)
  {
    InputModeEventArgs args = getEventArgs();
    onDragCanceling(args);
    // The mutex is released before the handler is cancelled. A null handler (the drag never
    // started) is skipped.
    stateMachine.releaseMutex();
    IDragHandler canceledDragHandler = dragHandler;
    dragHandler = null;
    if (canceledDragHandler != null) {
      canceledDragHandler.cancelDrag(dragContext, dragOrigin);
      repaintCanvas();
    }
    removeCanvasObject();
    onDragCanceled(args);
    subregion = null;
    targetNode = null;
    onCanceled();
  }

  /**
   * The recognizer that determines whether the resizing of stripes begins at the corresponding
   * press.
   */
  protected boolean isValidBegin(Object sender, IEventArgs evt)
  {
    // A drag begins only over the near or far border of a stripe.
    return findSubregion(stateMachine.getLastLocation()) != null;
  }

  /** The stripe border subregion at which the drag was prepared. */
  private StripeSubregion subregion;
  private IDragHandler dragHandler;
  private PointD dragOrigin = new PointD();

  /**
   * The location at which the drag was prepared.
   */
  private PointD pressLocation = new PointD();
  private IInputModeContext dragContext;
  private ICanvasObject visualObject;

  /**
   * Retrieves the stripe border subregion at model coordinates p, if any.
   */
  private StripeSubregion findSubregion(final PointD p)
  {
    INode node = findNodeAt(p);
    if (node != null) {
      StripeHitTester tester = LookupExtensions.lookup(StripeHitTester.class, node);
      final ICanvasContext canvasContext =
          getInputModeContext().getCanvasComponent() == null
              ? ICanvasContext.DEFAULT
              : getInputModeContext().getCanvasComponent().getCanvasContext();
      if (tester != null) {
        return IterableExtensions.firstOrDefault(ArrayListHelper
                                                     .createArrayList(tester.enumerateHits(getInputModeContext(), p,
                                                                                node)),
                                                 new Function<StripeSubregion, Boolean>(){
          @Override
          public Boolean apply(StripeSubregion hit)
          {
            // Only border hits count; other subregion types never start a resize.
            return StripeSubregionTypes.FAR_BORDER.equals(hit.getSubregionType())
                   || StripeSubregionTypes.NEAR_BORDER.equals(hit.getSubregionType());
          }
        });
      }
    }
    return null;
  }

  private void updateCursor(Transition t)
  {
    StripeSubregion subregion = findSubregion(stateMachine.getLastLocation());
    if (subregion != null) {
      IStripe stripe = subregion.getStripe();
      StripeSubregionTypes subregionType = subregion.getSubregionType();
      Cursor cursor;
      // Columns get east and west cursors, and rows get south and north ones, with far mapping to
      // east and south.
      if (stripe instanceof IColumn) {
        if (StripeSubregionTypes.FAR_BORDER.equals(subregionType)) {
          cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
        } else {
          cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
        }
      } else {
        if (StripeSubregionTypes.FAR_BORDER.equals(subregionType)) {
          cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
        } else {
          cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
        }
      }
      getController().setPreferredCursor(cursor);
    }
  }

  private void resetCursor(State from, State to)
  {
    getController().setPreferredCursor(null);
  }

  /**
   * Stores the current location as the press location, determines the subregion there and finds
   * the node that owns its table.
   */
  private void prepareDrag(Transition t)
  {
    PointD point = stateMachine.getLastLocation();
    pressLocation = point;
    subregion = findSubregion(point);
    if (subregion == null) {
      return;
    }

    ITable table = subregion.getStripe().getTable();
    if (table == null) {
      return;
    }

    // find the node for the table
    targetNode = null;
    if (getInputModeContext() != null) {
      IGraph graph = GraphExtensions.getGraph(getInputModeContext());
      if (graph != null) {
        // The owning node is the first graph node whose ITable lookup is this very table instance.
        targetNode = IterableExtensions.firstOrDefault(graph.getNodes(), new Function<INode, Boolean>(){
          @Override
          public Boolean apply(INode o)
          {
            return LookupExtensions.lookup(ITable.class, o) == table;
          }
        });
      }
    }
  }

  /**
   * Creates the drag handler and shows the preview visual
   */
  private void startDrag(Transition t)
  {
    // prepareDrag may have left these null (no table, no graph, or no owning node); the drag then
    // never starts and the mutex is not requested.
    if (subregion == null || targetNode == null) {
      return;
    }
    stateMachine.requestMutex();

    IStripe stripe = subregion.getStripe();

    // The cached args are dropped so that the new drag context is the one wrapped.
    eventArgs = null;
    dragContext = createInputModeContext();
    InputModeEventArgs inputModeEventArgs = getEventArgs();
    onDragStarting(inputModeEventArgs);

    showVisual(stripe, dragContext);

    dragHandler = createDragHandler(stripe, targetNode);
    dragHandler.initializeDrag(dragContext);
    // The origin is read after initializeDrag, because the primary handle only exists then.
    dragOrigin = PointExtensions.toPointD(dragHandler.getLocation());
    onDragStarted(inputModeEventArgs);
    this.updateDragPreview();
  }

  private INode findNodeAt(PointD p)
  {
    return TableEditorInputMode.findTableNode(getCanvas(), getInputModeContext(), p);
  }

  private IDragHandler createDragHandler(IStripe stripe, INode node)
  {
    return new StripeDragHandler(stripe, node,
                                 subregion.getSubregionType(),
                                 getResizeNeighborsRecognizer().isRecognized(getCanvas(),
                                                                             stateMachine.getLastMouseEvent()),
                                 !getIgnoreContentRecognizer().isRecognized(getCanvas(),
                                                                            stateMachine.getLastMouseEvent()));
  }

  private void handleDragging(Transition t)
  {
    InputModeEventArgs args = this.getEventArgs();
    this.onDragging(args);
    this.updateDragPreview();
    this.onDragged(args);
  }

  private InputModeEventArgs eventArgs;

  /**
   * Lazily created and reused, so every event in one drag receives the same args instance.
   */
  private InputModeEventArgs getEventArgs()
  {
    if (eventArgs != null) {
      return eventArgs;
    } else {
      eventArgs = new InputModeEventArgs(
          dragContext != null ? dragContext : IInputModeContext
              .create(this));
      return eventArgs;
    }
  }

  private IEventListener.Delegate<InputModeEventArgs> dragFinishingDelegate;
  private IEventListener.Delegate<InputModeEventArgs> dragFinishedDelegate;
  private IEventListener.Delegate<InputModeEventArgs> dragStartingDelegate;
  private IEventListener.Delegate<InputModeEventArgs> dragStartedDelegate;
  private IEventListener.Delegate<InputModeEventArgs> draggingDelegate;
  private IEventListener.Delegate<InputModeEventArgs> draggedDelegate;
  private IEventListener.Delegate<InputModeEventArgs> dragCanceledDelegate;
  private IEventListener.Delegate<InputModeEventArgs> dragCancelingDelegate;

  /**
   * Adds an event listener that will be called before a drag is finished.
   */
  public final void addDragFinishingListener(IEventListener<InputModeEventArgs> value)
  {
    dragFinishingDelegate = AbstractDelegate.combine(dragFinishingDelegate, IEventListener.Delegate.create(value));
  }


  /**
   * Removes an event listener that will be called before a drag is finished.
   */
  public final void removeDragFinishingListener(IEventListener<InputModeEventArgs> value)
  {
    dragFinishingDelegate = AbstractDelegate.remove(dragFinishingDelegate, IEventListener.Delegate.create(value));
  }
  /**
   * Adds an event listener that will be called after a drag has been finished.
   */
  public final void addDragFinishedListener(IEventListener<InputModeEventArgs> value)
  {
    dragFinishedDelegate = AbstractDelegate.combine(dragFinishedDelegate, IEventListener.Delegate.create(value));
  }
  /**
   * Removes an event listener that will be called after a drag has been finished.
   */
  public final void removeDragFinishedListener(IEventListener<InputModeEventArgs> value)
  {
    dragFinishedDelegate = AbstractDelegate.remove(dragFinishedDelegate, IEventListener.Delegate.create(value));
  }
  /**
   * Adds an event listener that will be called before a drag gets started.
   */
  public final void addDragStartingListener(IEventListener<InputModeEventArgs> value)
  {
    dragStartingDelegate = AbstractDelegate.combine(dragStartingDelegate, IEventListener.Delegate.create(value));
  }


  /**
   * Removes an event listener that will be called before a drag gets started.
   */
  public final void removeDragStartingListener(IEventListener<InputModeEventArgs> value)
  {
    dragStartingDelegate = AbstractDelegate.remove(dragStartingDelegate, IEventListener.Delegate.create(value));
  }
  /**
   * Adds an event listener that will be called when a drag gets started.
   */
  public final void addDragStartedListener(IEventListener<InputModeEventArgs> value)
  {
    dragStartedDelegate = AbstractDelegate.combine(dragStartedDelegate, IEventListener.Delegate.create(value));
  }
  /**
   * Removes an event listener that will be called when a drag gets started.
   */
  public final void removeDragStartedListener(IEventListener<InputModeEventArgs> value)
  {
    dragStartedDelegate = AbstractDelegate.remove(dragStartedDelegate, IEventListener.Delegate.create(value));
  }
  /**
   * Adds an event listener that will be called before the current location is applied during a drag.
   */
  public final void addDraggingListener(IEventListener<InputModeEventArgs> value)
  {
    draggingDelegate = AbstractDelegate.combine(draggingDelegate, IEventListener.Delegate.create(value));
  }
  /**
   * Removes an event listener that will be called before the current location is applied during a drag.
   */
  public final void removeDraggingListener(IEventListener<InputModeEventArgs> value)
  {
    draggingDelegate = AbstractDelegate.remove(draggingDelegate, IEventListener.Delegate.create(value));
  }
  /**
   * Adds an event listener that will be called after each drag step.
   */
  public final void addDraggedListener(IEventListener<InputModeEventArgs> value)
  {
    draggedDelegate = AbstractDelegate.combine(draggedDelegate, IEventListener.Delegate.create(value));
  }
  /**
   * Removes an event listener that will be called after each drag step.
   */
  public final void removeDraggedListener(IEventListener<InputModeEventArgs> value)
  {
    draggedDelegate = AbstractDelegate.remove(draggedDelegate, IEventListener.Delegate.create(value));
  }
  /**
   * Adds an event listener that will be called when the drag was canceled.
   */
  public final void addDragCanceledListener(IEventListener<InputModeEventArgs> value)
  {
    dragCanceledDelegate = AbstractDelegate.combine(dragCanceledDelegate, IEventListener.Delegate.create(value));
  }
  /**
   * Removes an event listener that will be called when the drag was canceled.
   */
  public final void removeDragCanceledListener(IEventListener<InputModeEventArgs> value)
  {
    dragCanceledDelegate = AbstractDelegate.remove(dragCanceledDelegate, IEventListener.Delegate.create(value));
  }
  /**
   * Adds an event listener that will be called when a cancel event occurs.
   */
  public final void addDragCancelingListener(IEventListener<InputModeEventArgs> value)
  {
    dragCancelingDelegate = AbstractDelegate.combine(dragCancelingDelegate, IEventListener.Delegate.create(value));
  }
  /**
   * Removes an event listener that will be called when a cancel event occurs.
   */
  public final void removeDragCancelingListener(IEventListener<InputModeEventArgs> value)
  {
    dragCancelingDelegate = AbstractDelegate.remove(dragCancelingDelegate, IEventListener.Delegate.create(value));
  }
  /**
   * This event is fired immediately before a stripe drag is started.
   * @see #addDragStartingListener
   * @see #removeDragStartingListener
   */
  protected void onDragStarting(InputModeEventArgs e)
  {
    if (dragStartingDelegate != null) {
      dragStartingDelegate.onEvent(this, e);
    }
  }


  /**
   * This event is fired after a drag has been started.
   * @see #addDragStartedListener
   * @see #removeDragStartedListener
   */
  protected void onDragStarted(InputModeEventArgs e)
  {
    if (dragStartedDelegate != null) {
      dragStartedDelegate.onEvent(this, e);
    }
  }


  /**
   * This event is fired for any pointer movement while a drag is in progress, before the drag
   * handler is moved.
   * @see #addDraggingListener
   * @see #removeDraggingListener
   */
  protected void onDragging(InputModeEventArgs e)
  {
    if (draggingDelegate != null) {
      draggingDelegate.onEvent(this, e);
    }
  }


  /**
   * This event is fired for any pointer movement while a drag is in progress, after the drag
   * handler has been moved.
   * @see #addDraggedListener
   * @see #removeDraggedListener
   */
  protected void onDragged(InputModeEventArgs e)
  {
    if (draggedDelegate != null) {
      draggedDelegate.onEvent(this, e);
    }
  }


  /**
   * This event is fired after a drag has been finished successfully.
   * @see #addDragFinishedListener
   * @see #removeDragFinishedListener
   * @see #onDragCanceled(InputModeEventArgs)
   */
  protected void onDragFinished(InputModeEventArgs e)
  {
    if (dragFinishedDelegate != null) {
      dragFinishedDelegate.onEvent(this, e);
    }
  }


  /**
   * This event is fired immediately before a drag is finished successfully.
   * @see #addDragFinishingListener
   * @see #removeDragFinishingListener
   */
  protected void onDragFinishing(InputModeEventArgs e)
  {
    if (dragFinishingDelegate != null) {
      dragFinishingDelegate.onEvent(this, e);
    }
  }


  /**
   * This event is fired when the drag was canceled.
   * @see #addDragCanceledListener
   * @see #removeDragCanceledListener
   */
  protected void onDragCanceled(InputModeEventArgs e)
  {
    if (dragCanceledDelegate != null) {
      dragCanceledDelegate.onEvent(this, e);
    }
  }


  /**
   * This event is fired immediately before a drag is canceled.
   * @see #addDragCancelingListener
   * @see #removeDragCancelingListener
   */
  protected void onDragCanceling(InputModeEventArgs e)
  {
    if (dragCancelingDelegate != null) {
      dragCancelingDelegate.onEvent(this, e);
    }
  }

  /**
   * Moves the drag handler according to the current location and repaints the canvas.
   */
  private void updateDragPreview()
  {
    PointD pressLocation = stateMachine.getLastLocation();
    // The handler is read into a local once so the null check and the move both act on the same
    // instance.
    IDragHandler currentDragHandler = dragHandler;
    if (dragHandler != null) {
      // The handler moves by the pointer's offset from the press, not to the pointer itself.
      // Example: origin (100,50), press (105,52), pointer (125,52) gives (120,50).
      PointD lastLocation = PointD
          .add(dragOrigin, PointD.subtract(pressLocation, this.pressLocation));
      currentDragHandler.handleMove(dragContext, dragOrigin, lastLocation);
    }
    if (currentDragHandler != null) {
      repaintCanvas();
    }
  }

  /**
   * Creates a new <code>IInputModeContext</code> instance.
   */
  private IInputModeContext createInputModeContext()
  {
    return IInputModeContext.create(this);
  }

  @Override
  public void uninstall(IInputModeContext inputModeContext)
  {
    stateMachine.uninstall(inputModeContext);
    this.inputModeContext = null;
  }

  private void showVisual(IStripe stripe, IInputModeContext inputModeContext)
  {
    CanvasComponent canvasComponent = inputModeContext.getCanvasComponent();
    if (canvasComponent != null) {
      IVisualCreator visualCreator = createVisualCreator(stripe, inputModeContext);
      // The preview is registered as always dirty, so it repaints on every frame during the drag.
      visualObject = canvasComponent.getInputModeGroup()
          .addChild(visualCreator, ICanvasObjectDescriptor.ALWAYS_DIRTY_INSTANCE);
      visualObject.setVisible(true);
    }
  }

  /**
   * Returns the resize visualization of the stripe's visualization helper, or a void creator.
   *
   * @param stripe  The originating stripe.
   * @param inputModeContext The context from the originating input mode.
   */
  private IVisualCreator createVisualCreator(IStripe stripe, IInputModeContext inputModeContext)
  {
    IStripeInputVisualizationHelper visualizationHelper = LookupExtensions.lookup(IStripeInputVisualizationHelper.class, stripe);
    if (visualizationHelper != null) {
      return visualizationHelper
          .getVisualCreator(inputModeContext, targetNode, StripeVisualizationType.RESIZE);
    }
    // With no visualization helper, a void creator keeps the add-and-remove path uniform.
    return VoidVisualCreator.INSTANCE;
  }

  private void removeCanvasObject()
  {
    // Safe to call repeatedly; removal happens at most once per added object.
    if (visualObject != null) {
      visualObject.remove();
      visualObject = null;
    }
  }

  private INode targetNode;


  /**
   * An {@link IMutableRectangle} on the absolute bounds of an <code>IStripe</code> that writes
   * width and height changes through to the stripe's {@link IMutableSize}, if any.
   */
  private static class StripeRectangle implements IMutableRectangle
  {
    private final IStripe stripe;
    private MutableRectangle rectangle;

    public StripeRectangle(IInputModeContext context, IStripe stripe, INode node)
    {
      this.stripe = stripe;
      rectangle = RectD.convertToMutableRectangle(StripeExtensions
                                                      .getAbsoluteBounds(stripe, node, context));
    }

    @Override
    public final double getWidth()
    {
      return rectangle.getWidth();
    }

    /**
     * Sets the width on the stripe's size, if mutable, and on this rectangle.
     */
    @Override
    public final void setWidth(double value)
    {
      // Size is written to the stripe first and then to the local rectangle, so reads on this
      // rectangle reflect the new size even when the stripe is not mutable.
      IMutableSize size = LookupExtensions.lookup(IMutableSize.class, stripe);
      if (size != null) {
        size.setWidth(value);
      }
      rectangle.setWidth(value);
    }

    @Override
    public final double getHeight()
    {
      return rectangle.getHeight();
    }

    /**
     * Sets the height on the stripe's size, if mutable, and on this rectangle.
     */
    @Override
    public final void setHeight(double value)
    {
      IMutableSize size = LookupExtensions.lookup(IMutableSize.class, stripe);
      if (size != null) {
        size.setHeight(value);
      }
      rectangle.setHeight(value);
    }

    @Override
    public final double getX()
    {
      return rectangle.getX();
    }

    @Override
    public final void setX(double value)
    {
      // Position changes stay local; the stripe's location follows from the table layout.
      rectangle.setX(value);
    }

    @Override
    public final double getY()
    {
      return rectangle.getY();
    }

    @Override
    public final void setY(double value)
    {
      rectangle.setY(value);
    }
  }

  /**
   * A drag handler implementation for {@link IStripe}s.
   * This works for all types of stripes (Rows/Columns/Lanes).
   */
  private static class StripeDragHandler implements IDragHandler
  {
    private final boolean resizeNeighbors;
    private final boolean respectContent;
    private final IStripe stripe;
    private final IStripe neighborStripe;
    private final INode node;
    private final StripeSubregionTypes subregionType;


    private RectangleHandle primaryHandle;
    private RectangleHandle secondaryHandle;
    private PointD dragOffset = new PointD();

    private IReshapeHandler reshapeHandler;
    private RectD originalBounds = new RectD();

    private ITable table;
    private SizeD originalSize = new SizeD();
    private HandlePositions handlePosition = HandlePositions.NONE;

    private IDragHandler positionHandler;
    private UndoGroup dragNotifier;
    private HandlerSuspension transactionHelper;
    private InsetsD insets = new InsetsD();
    private boolean canDrag;

    /**
     * Tolerance by which the stripe bounds are enlarged when collecting the nodes at a border.
     */
    private static final double SNAP_TOLERANCE = 0.001;

    /**
     * Creates a new drag handler for the given stripe and subregion.
     */
    public StripeDragHandler(
        IStripe stripe, INode node,
        StripeSubregionTypes subregionType,
        boolean resizeNeighbors,
        boolean respectContent)
    {
      this.resizeNeighbors = resizeNeighbors;
      this.respectContent = respectContent;
      // A drag on a parent stripe's border resizes the outermost leaf on that side.
      this.stripe = findEdgeStripe(stripe, subregionType);
      // If no implementation of IMutableSize is found, the stripe isn't resizable.
      canDrag = LookupExtensions.lookup(IMutableSize.class, this.stripe) != null;

      // The neighbor is the adjacent sibling leaf past the dragged border. It is null at the
      // table's edge, so there is then no secondary handle.
      neighborStripe = this.resizeNeighbors ? findAdjacentLeaf(this.stripe, subregionType) : null;
      if (neighborStripe != null) {
        // If the resized stripe is still resizable
        // but the neighbor stripe is not,
        // canDrag will evaluate to false.
        canDrag &= LookupExtensions.lookup(IMutableSize.class, this.neighborStripe) != null;
      }
      this.node = node;
      this.subregionType = subregionType;
    }

    /**
     * Returns the current location of this drag handler.
     * @return The primary handle's location or a new point at the origin if there is no handle.
     */
    @Override
    public final IPoint getLocation()
    {
      return primaryHandle != null ? primaryHandle.getLocation() : new MutablePoint();
    }

    /**
     * Initializes all internal handlers.
     */
    @Override
    public final void initializeDrag(IInputModeContext context)
    {
      // Non-resizable stripes produce a no-op handler: every later callback also returns early.
      if (!canDrag) {
        return;
      }
      // The undo group and suspension helper are created before the table check, because
      // cancelDrag and dragFinished use dragNotifier whenever canDrag is set.
      dragNotifier = new UndoGroup("Resize Stripe", "Resize Stripe");
      transactionHelper = new HandlerSuspension();
      // The early return here leaves primaryHandle null.
      if (stripe.getTable() == null) {
        return;
      }
      table = stripe.getTable();
      reshapeHandler = LookupExtensions.lookup(IReshapeHandler.class, node);

      HashSet<INode> handles = new HashSet<INode>();
      HashSet<IBend> bends = new HashSet<IBend>();
      HashSet<IStripe> stripes = new HashSet<IStripe>();
      IInputModeContext dragContext = createDragContext(context);
      // With no content to respect, the insets are left unbounded (left and top MAX_VALUE, right
      // and bottom -MAX_VALUE), so the clamps in handleMove and dragFinished never trigger.
      insets = InsetsD.fromLTRB(Math.max(0, Double.MAX_VALUE),
                                Math.max(0, Double.MAX_VALUE),
                                Math.min(0, -Double.MAX_VALUE),
                                Math.min(0, -Double.MAX_VALUE));
      if (!resizeNeighbors) {
        collectSiblingStripes(stripe, stripes);
        if (respectContent) {
          // Collect the nodes and bends that are affected by the collected stripes.
          StripeCollector.collectAffectedItems(dragContext, stripes,
                                                                       handles, bends, node);
          boolean hasUnselectedChildren = false;
          // Calculate the maximum resize of the stripe before the child nodes are reshaped
          // (insets have to be zero or positive).
          IGraph graph = GraphExtensions.getGraph(dragContext);
          if (graph != null) {
            MutableRectangle childrenBounds = new MutableRectangle(RectD.EMPTY);
            INodeInsetsProvider childNodeInsetsProvider = LookupExtensions
                .lookup(INodeInsetsProvider.class, node);
            // Children that are not moved along (not in handles) bound the resize. The flag tracks
            // whether there are any, because an empty union would give meaningless insets.
            for (INode child : GroupedGraphExtensions.getGroupingSupport(graph)
                .getDescendants(node)) {
              if (!handles.contains(child)) {
                if (!hasUnselectedChildren) {
                  hasUnselectedChildren = true;
                }
                // Build a bounding box of all children.
                RectangleExtensions.setToUnion(childrenBounds, childrenBounds, child.getLayout());
              }
            }

            final RectD childrenBoundsRectD = RectangleExtensions.toRectD(childrenBounds);
            // The node's own insets pad the children's bounds, so the border also keeps that
            // margin.
            RectD paddedChildrenBounds = childNodeInsetsProvider != null
                                          ? RectangleExtensions.toRectD(childrenBounds).getEnlarged(
                                              childNodeInsetsProvider.getInsets(node))
                                         : childrenBoundsRectD ;
            RectD parentBounds = RectangleExtensions.toRectD(node.getLayout());
            // calculate the minimum size change without moving child nodes.
            // Insets have to be zero or positive for growing operations.
            insets = hasUnselectedChildren ?
                     InsetsD.fromLTRB(
                                          Math.max(0, paddedChildrenBounds.getMinX()
                                                      - parentBounds.getMinX()),
                                          Math.max(0, paddedChildrenBounds.getMinY()
                                                      - parentBounds.getMinY()),
                                          Math.min(0, paddedChildrenBounds.getMaxX()
                                                      - parentBounds.getMaxX()),
                                          Math.min(0, paddedChildrenBounds.getMaxY()
                                                      - parentBounds.getMaxY())
                                      )
                                               :
                     InsetsD.fromLTRB(
                                          Math.max(0, Double.MAX_VALUE),
                                          Math.max(0, Double.MAX_VALUE),
                                          Math.min(0, -Double.MAX_VALUE),
                                          Math.min(0, -Double.MAX_VALUE)
                                      );

          }
        }
      }
      updateHandlePositions(context, (stripe instanceof IRow));
      originalSize = SizeExtensions.toSizeD(table.getLayout());

      primaryHandle.initializeDrag(dragContext);
      // The secondary handle follows at a fixed offset from the primary one, so both stripes share
      // the border they have in common.
      if (secondaryHandle != null) {
        // remember the offset to the primary handle if resizing two stripes
        dragOffset = PointD
            .subtract(PointExtensions.toPointD(secondaryHandle.getLocation()),
                      PointExtensions.toPointD(this.getLocation()));
        secondaryHandle.initializeDrag(dragContext);
      }
      // The undo group begins only after the handles are initialized, so later moves fall inside
      // one "Resize Stripe" unit.
      dragNotifier.begin(dragContext);
      if (!resizeNeighbors) {
        // Add position handlers for all collected nodes and bends so that they follow the
        // dragged stripe border.
        CompositePositionHandler<INode> compositeHandler = new CompositePositionHandler<INode>();
        for (INode handle : handles) {
          // Every collected node and bend is registered relative to the table node, so they move
          // with the dragged border.
          compositeHandler.addPositionHandler(node, handle);
        }
        for (IBend bend : bends) {
          compositeHandler.addPositionHandler(node, bend);
        }
        positionHandler = compositeHandler;
        // The order prepare, initializeDrag, start matters: the transaction helper must be
        // prepared before the position handlers initialize, and started afterwards.
        transactionHelper.prepare(dragContext);
        positionHandler.initializeDrag(dragContext);
        transactionHelper.start(dragContext);
      }
      if (reshapeHandler != null) {
        reshapeHandler.initializeReshape(dragContext);
        originalBounds = RectangleExtensions.toRectD(reshapeHandler.getBounds());
      }
    }

    /**
     * Traverses down the stripe hierarchy to return an edge sub stripe that is connected (visually)
     * to the given subregion type.
     * For example, if the {@link StripeSubregionTypes#NEAR_BORDER near subregion} of the parent
     * stripe is chosen, the first child stripe is determined recursively and returned.
     */
    private static IStripe findEdgeStripe(IStripe stripe, StripeSubregionTypes subregionType)
    {
      // A stripe with no children is itself the edge leaf.
      if (!CollectionExtensions.getEnumerator(StripeExtensions.getChildStripes(stripe)).moveNext()) {
        return stripe;
      } else if (StripeSubregionTypes.NEAR_BORDER.equals(subregionType)) {
        return findEdgeStripe(
            IterableExtensions.first(StripeExtensions.getChildStripes(stripe)),
            subregionType);
      } else {
            return findEdgeStripe(
                IterableExtensions.last(StripeExtensions.getChildStripes(stripe)),
                subregionType);
      }
    }

    /**
     * Returns the adjacent leaf depending on the given subregion. For example, if the
     * {@link StripeSubregionTypes#FAR_BORDER far subregion} is chosen, the
     * next stripe after the given one is returned.
     */
    private static IStripe findAdjacentLeaf(IStripe stripe, StripeSubregionTypes subregionType)
    {
      ArrayList<IStripe> leaves = ArrayListHelper
          .createArrayList(StripeExtensions.getSiblingLeafs(stripe));
      if (StripeSubregionTypes.NEAR_BORDER.equals(subregionType)) {
        int index = leaves.indexOf(stripe);
        // The first leaf has no near neighbor, and the last leaf has no far neighbor.
        return index == 0 ? null : leaves.get(index - 1);
      } else if (StripeSubregionTypes.FAR_BORDER.equals(subregionType)) {
        int index = leaves.indexOf(stripe);
        return index == (leaves.size() - 1) ? null : leaves.get(index + 1);
      }
      return null;
    }

    /**
     * Collects the siblings of the stripe that lie beyond the dragged border, for the stripe and
     * all of its non-root ancestors.
     * @param stripe the initial stripe that does not get added to the collection.
     * @param resultStripes The collection with the collected sibling stripes.
     */
    private void collectSiblingStripes(final IStripe stripe, HashSet<IStripe> resultStripes)
    {
      if (StripeSubregionTypes.FAR_BORDER.equals(subregionType)) {
        // For a far border, the siblings are walked from the end back to the dragged stripe. Only
        // the stripes after it are collected, since those lie beyond the border.
        for (IStripe node : IterableExtensions.takeWhile(IterableExtensions
                                                             .reverse(StripeExtensions
                                                                          .getSiblings(stripe)), new Function<IStripe, Boolean>(){
          @Override
          public Boolean apply(IStripe o)
          {
            return o != stripe;
          }
        })) {
          resultStripes.add(node);
        }
        IStripe parent = StripeExtensions.getParentStripe(stripe);
        // The walk recurses up through the ancestors but stops below the root, whose siblings are
        // outside the table.
        if (!StripeExtensions.isRoot(parent)) {
          collectSiblingStripes(parent, resultStripes);
        }
      }
      if (StripeSubregionTypes.NEAR_BORDER.equals(subregionType)) {
        // For a near border, only the siblings before the stripe are collected.
        for (IStripe node : IterableExtensions.takeWhile(StripeExtensions
                                                             .getSiblings(stripe), new Function<IStripe, Boolean>(){
          @Override
          public Boolean apply(IStripe o)
          {
            return o != stripe;
          }
        })) {
          resultStripes.add(node);
        }
        IStripe parent = StripeExtensions.getParentStripe(stripe);
        if (!StripeExtensions.isRoot(parent)) {
          collectSiblingStripes(parent, resultStripes);
        }
      }
    }

    /**
     * Moves the handles to the new location, limited by the content insets unless neighbors are
     * resized, and reshapes the table node.
     */
    @Override
    public final void handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation)
    {
      if (!canDrag) {
        return;
      }

      if (!resizeNeighbors) {
        switch (handlePosition.value()) {
          case 2: // north
            // Clamps the move to the content limit. Dragging north by +50 with insets.top 30
            // yields originalLocation.y + 30.
            if (newLocation.y - originalLocation.y > insets.top) {
              newLocation = new PointD(
                  newLocation.x,
                  originalLocation.y + insets.top);
            }

            break;
          case 128: // south
            // Bottom and right insets are zero or negative, so the comparison is reversed: the
            // south border may move up only as far as insets.bottom.
            if (newLocation.y - originalLocation.y < insets.bottom) {
              newLocation = new PointD(
                  newLocation.x,
                  originalLocation.y + insets.bottom);
            }
            break;
          case 32: // east
            if (newLocation.x - originalLocation.x < insets.right) {
              newLocation = new PointD(
                  originalLocation.x + insets.right,
                  newLocation.y);
            }
            break;
          case 8: // west
            if (newLocation.x - originalLocation.x > insets.left) {
              newLocation = new PointD(
                  originalLocation.x + insets.left,
                  newLocation.y);
            }
            break;
        }
      }
      IInputModeContext dragContext = createDragContext(context);

      primaryHandle.handleMove(dragContext, originalLocation, newLocation);
      // Without resizeNeighbors the secondary handle only carries the neighbor's size limits and
      // is never moved.
      if (secondaryHandle != null && resizeNeighbors) {
        // The neighbor's handle is given the same movement shifted by dragOffset, so the shared
        // border moves the same distance for both stripes.
        secondaryHandle.handleMove(dragContext, PointD.add(originalLocation, dragOffset),
                                   PointD.add(newLocation, dragOffset));
      }
      if (!resizeNeighbors && positionHandler != null) {
        // Change the location of all collected handles that should be updated during the drag
        // of the current stripe.
        positionHandler.handleMove(dragContext, originalLocation,
                                   PointExtensions.toPointD(primaryHandle.getLocation()));
      }
      if (reshapeHandler != null) {
        SizeD newSize = SizeExtensions.toSizeD(table.getLayout());
        // The node grows on the dragged side by exactly the table's size change. Example: the
        // table width goes from 200 to 260 with an east handle, so the node bounds gain 60 on the
        // right.
        RectD newBounds = originalBounds
            .getEnlarged(computeInsets(newSize.width - originalSize.width,
                                       newSize.height - originalSize.height));
        reshapeHandler.handleReshape(dragContext, originalBounds, newBounds);
      }
    }

    /**
     * Returns the insets by which the node bounds grow for the given size change at the current
     * handle position.
     */
    private InsetsD computeInsets(double widthDelta, double heightDelta)
    {
      switch (handlePosition.value()) {
        case 2: // north
          // A north or west handle can receive a positive delta here because getEnlarged grows the
          // rectangle outward on each side by the given inset.
          return InsetsD.fromLTRB(0, heightDelta, 0, 0);
        case 128: // south
          return InsetsD.fromLTRB(0, 0, 0, heightDelta);
        case 32: // east
          return InsetsD.fromLTRB(0, 0, widthDelta, 0);
        case 8: // west
          return InsetsD.fromLTRB(widthDelta, 0, 0, 0);
        default:
          return new InsetsD();
      }
    }

    /**
     * Cancel the dragging operation.
     */
    @Override
    public final void cancelDrag(IInputModeContext context, PointD originalLocation)
    {
      if (!canDrag) {
        return;
      }
      IInputModeContext dragContext = createDragContext(context);

      primaryHandle.cancelDrag(dragContext, originalLocation);
      if (secondaryHandle != null && resizeNeighbors) {
        secondaryHandle.cancelDrag(dragContext, originalLocation);
      }
      if (!resizeNeighbors && positionHandler != null) {
        positionHandler.cancelDrag(dragContext, originalLocation);
        transactionHelper.cancel(dragContext);
      }
      dragNotifier.cancel(dragContext);
      positionHandler = null;
      dragNotifier = null;
      transactionHelper = null;
      if (reshapeHandler != null) {
        reshapeHandler.cancelReshape(dragContext, originalBounds);
      }
      reshapeHandler = null;
    }

    /**
     * Applies the changes of the dragging operation.
     */
    @Override
    public final void dragFinished(IInputModeContext context, PointD originalLocation,
                                   PointD newLocation)
    {
      if (!canDrag) {
        return;
      }
      if (!resizeNeighbors) {
        switch (handlePosition.value()) {
          case 2: // north
            if (newLocation.y - originalLocation.y > insets.top) {
              newLocation = new PointD(
                  newLocation.x,
                  originalLocation.y + insets.top);
            }

            break;
          case 128: // south
            if (newLocation.y - originalLocation.y < insets.bottom) {
              newLocation = new PointD(
                  newLocation.x,
                  originalLocation.y + insets.bottom);
            }
            break;
          case 32: // east
            if (newLocation.x - originalLocation.x < insets.right) {
              newLocation = new PointD(
                  originalLocation.x + insets.right,
                  newLocation.y);
            }
            break;
          case 8: // west
            if (newLocation.x - originalLocation.x > insets.left) {
              newLocation = new PointD(
                  originalLocation.x + insets.left,
                  newLocation.y);
            }
            break;
        }
      }
      IInputModeContext dragContext = createDragContext(context);
      primaryHandle.dragFinished(dragContext, originalLocation, newLocation);
      if (secondaryHandle != null && resizeNeighbors) {
        secondaryHandle.dragFinished(dragContext, PointD.add(originalLocation, dragOffset),
                                     PointD.add(newLocation, dragOffset));
      }
      if (!resizeNeighbors && positionHandler != null) {
        // Apply the changes of all collected handles that should be updated during the drag.
        positionHandler.dragFinished(dragContext, originalLocation,
                                     PointExtensions.toPointD(primaryHandle.getLocation()));
        transactionHelper.finish(dragContext);
      }
      if (dragNotifier != null) {
        dragNotifier.commit(dragContext);
      }
      positionHandler = null;
      dragNotifier = null;
      transactionHelper = null;
      if (reshapeHandler != null) {
        SizeD newSize = SizeExtensions.toSizeD(table.getLayout());
        RectD newBounds = originalBounds
            .getEnlarged(computeInsets(newSize.width - originalSize.width,
                                       newSize.height - originalSize.height));
        reshapeHandler.reshapeFinished(dragContext, originalBounds, newBounds);
      }
      reshapeHandler = null;
    }

    /**
     * Creates a new <code>IInputModeContext</code> as context for the drag handler.
     * It provides the table reshape marker and an {@link IReparentNodeHandler} that never
     * reparents.
     * @param context Existing context.
     * @return The wrapping context.
     */
    private static IInputModeContext createDragContext(IInputModeContext context)
    {
      // The wrapping context exposes the resize marker and a reparent handler that always
      // declines, so moved nodes cannot change parent during the resize.
      return IInputModeContext.create(context.getParentInputMode(), context, new IContextLookup(){
        @Override
        public Object lookup(Object q, Class type)
        {
          if (type == TableReshapeHandler.StripeResizeMarker.class) {
            return TableReshapeHandler.StripeResizeMarker.getInstance();
          } else if (type == IReparentNodeHandler.class) {
            return NullReparentHandler.INSTANCE;
          }
          return null;
        }
      });
    }

    /**
     * Determines the handle position and creates the handles for the stripe and, if present, its
     * neighbor, limited by the bounds of the nodes at the dragged border.
     */
    private void updateHandlePositions(IInputModeContext context, boolean isRow)
    {
      if (isRow) {
        // vertical resize
        handlePosition = StripeSubregionTypes.NEAR_BORDER.equals(subregionType)
                         ? HandlePositions.NORTH
                         : HandlePositions.SOUTH;
      } else { // horizontal resize
        handlePosition = StripeSubregionTypes.NEAR_BORDER.equals(subregionType)
                         ? HandlePositions.WEST
                         : HandlePositions.EAST;
      }

      List<INode> nodes = new ArrayList<INode>();
      if (respectContent) {
        //collect the nodes in range to get the bounds (used to determine the max resize of the stripe)
        collectNodesInRange(stripe, nodes, context, handlePosition, node);
      }
      // With respectContent off, nodes stays empty and the minimum enclosed area is an empty
      // rectangle.
      MutableRectangle nodeBounds = new MutableRectangle();
      for (INode n : nodes) {
        RectangleExtensions.setToUnion(nodeBounds, nodeBounds, n.getLayout());
      }

      List<INode> nodesAdjacentNodes = new ArrayList<INode>();
      if (neighborStripe != null && respectContent) {
          //collect the neighbor nodes in range to get the neighbor objects bounds to determine the max.
          //increase of the dragged stripe.
        HandlePositions nearPositions;
        if (isRow) {
          nearPositions = StripeSubregionTypes.NEAR_BORDER.equals(subregionType)
                          ? HandlePositions.SOUTH
                          : HandlePositions.NORTH;
        } else {
          nearPositions = StripeSubregionTypes.NEAR_BORDER.equals(subregionType)
                          ? HandlePositions.EAST
                          : HandlePositions.WEST;
        }
        collectNodesInRange(neighborStripe, nodesAdjacentNodes, context, nearPositions, node);
      }
      MutableRectangle neighborNodeBounds = new MutableRectangle();
      for (INode nodeAdjacentNode : nodesAdjacentNodes) {
        RectangleExtensions.setToUnion(neighborNodeBounds, neighborNodeBounds, nodeAdjacentNode
            .getLayout());
      }
      // Add insets to determine the actual border position
      if (neighborStripe != null) {
        neighborNodeBounds = new MutableRectangle(
            RectangleExtensions.toRectD(neighborNodeBounds).getEnlarged(
                neighborStripe.getInsets()));
      }
      // Computed before the handles exist; it limits how far the neighbor may grow when both
      // stripes are resized.
      double stripeDelta = isRow
                                ? computeRowExtent((IRow) stripe, context, nodeBounds, false)
                                : computeColumnExtent((IColumn) stripe, context, nodeBounds, false);
      // The primary handle belongs to the current stripe.
      primaryHandle = createRectangleHandle(handlePosition, stripe, context);
      primaryHandle.setMinimumEnclosedArea(nodeBounds);

      if (neighborStripe != null) {
        // The secondary handle belongs to the neighbor stripe.
        // It's located at the position between the two stripes.
        if (isRow) {
          secondaryHandle = createRectangleHandle(
                  StripeSubregionTypes.NEAR_BORDER.equals(subregionType) ? HandlePositions.SOUTH : HandlePositions.NORTH,
                  neighborStripe, context);
        } else {
          secondaryHandle = createRectangleHandle(
              StripeSubregionTypes.NEAR_BORDER.equals(subregionType) ? HandlePositions.EAST : HandlePositions.WEST,
              neighborStripe, context);
        }
        if (resizeNeighbors) { // resize stripe and neighbor
          double actualNeighborDelta = (isRow
                                        ? computeRowExtent((IRow) neighborStripe, context,
                                                           neighborNodeBounds, true)
                                        : computeColumnExtent((IColumn) neighborStripe, context,
                                                              neighborNodeBounds, true));

          // With neighbors resized, the stripe may grow by at most the neighbor's shrinkable
          // extent, so the neighbor never shrinks past its content or minimum size.
          primaryHandle.setMaximumSize(
              isRow
              ? new SizeD(
                  SizeD.INFINITE.width,
                  StripeExtensions.getActualSize(stripe) + actualNeighborDelta)
              : new SizeD(StripeExtensions.getActualSize(stripe) + actualNeighborDelta,
                          SizeD.INFINITE.height));

          secondaryHandle.setMinimumEnclosedArea(neighborNodeBounds);
          // The neighbor in turn may grow only by the dragged stripe's shrinkable extent.
          secondaryHandle.setMaximumSize(
              isRow
              ? new SizeD(
                  SizeD.INFINITE.width,
                  StripeExtensions.getActualSize(neighborStripe) + stripeDelta)
              : new SizeD(StripeExtensions.getActualSize(neighborStripe) + stripeDelta,
                          SizeD.INFINITE.height));
        } else { // only resize stripe
          // Without neighbor resizing, the neighbor's minimum is the larger of its own minimum and
          // its content height or width plus its insets.
          double neighborStripeMinSize = isRow
                                         ? Math.max(
                                             StripeExtensions.getActualMinSize(neighborStripe),
                                             neighborNodeBounds.getHeight() + neighborStripe
                                                 .getInsets()
                                                 .getVerticalInsets())
                                         : Math.max(
                                             StripeExtensions.getActualMinSize(neighborStripe),
                                             neighborNodeBounds.getWidth() + neighborStripe
                                                 .getInsets()
                                                 .getHorizontalInsets());
          secondaryHandle.setMinimumSize(
              isRow
              ? new SizeD(0, neighborStripeMinSize)
              : new SizeD(neighborStripeMinSize, 0));
          secondaryHandle.setMaximumSize(SizeD.INFINITE);

          primaryHandle.setMaximumSize(SizeD.INFINITE);

        }
      } else {
        primaryHandle.setMaximumSize(SizeD.INFINITE);
      }
    }

    private RectangleHandle createRectangleHandle(HandlePositions handlePosition, IStripe stripe, IInputModeContext context)
    {
      IMutableRectangle rectangle = createStripeRectangle(stripe, context);
      return new RectangleHandle(handlePosition, rectangle);

    }

    /**
     * Determines all nodes, that intersect with the according border
     * (given by the {@link HandlePositions handle position}) of
     * the given <code>IStripe</code>.
     */
    private static void collectNodesInRange(
        IStripe stripe,
        Collection<INode> result,
        IInputModeContext context,
        HandlePositions position, INode node)
    {
      IGraph graph = GraphExtensions.getGraph(context);
      if (graph != null) {
        // Bounds are enlarged by SNAP_TOLERANCE (0.001) so that nodes lying exactly on the border
        // still count.
        RectD searchBounds = StripeExtensions.getAbsoluteBounds(stripe, node, context)
            .getEnlarged(SNAP_TOLERANCE);
        for (INode child : GroupedGraphExtensions.getGroupingSupport(graph)
            .getDescendants(node)) {
          boolean isNodeInSearchBounds = false;
          switch (position.value()) {
            // A node is collected when its edge on the handle's side falls inside the stripe's
            // vertical or horizontal span, not merely when it intersects the stripe.
            case 2: // north
              isNodeInSearchBounds = searchBounds.y <= child.getLayout().getY()
                                     && RectangleExtensions.getMaxY(searchBounds) >= child
                  .getLayout()
                  .getY();
              break;
            case 128: // south
              isNodeInSearchBounds = searchBounds.y <= RectangleExtensions
                  .getMaxY(child.getLayout())
                                     && RectangleExtensions.getMaxY(searchBounds) >= RectangleExtensions
                  .getMaxY(child.getLayout());
              break;
            case 32: // east
              isNodeInSearchBounds = searchBounds.x <= RectangleExtensions
                  .getMaxX(child.getLayout())
                                     && RectangleExtensions.getMaxX(searchBounds) >= RectangleExtensions
                  .getMaxX(child.getLayout());
              break;
            case 8: // west
              isNodeInSearchBounds = searchBounds.x <= child.getLayout().getX()
                                     && RectangleExtensions.getMaxX(searchBounds) >= child
                  .getLayout()
                  .getX();
              break;
          }
          if (isNodeInSearchBounds) {
            result.add(child);
          }
        }
      }
    }

    /**
     * Extends the node bounds by the part of the row that its minimum size requires and returns
     * the distance between the row border and the extended bounds.
     */
    private double computeRowExtent(IRow row, IInputModeContext context,
                                    MutableRectangle nodeBounds, boolean forOtherStripe)
    {
      RectD rowBounds = StripeExtensions.getAbsoluteBounds(row, node, context);
      // delta is how far the row may shrink. The kept part is anchored at the side opposite the
      // moving border, and it is unioned into nodeBounds below.
      double delta = rowBounds.height - StripeExtensions.getActualMinSize(row);
      // For the neighbor stripe (forOtherStripe), the moving border is on the opposite side, so
      // the near and far choice is inverted.
      MutableRectangle newRowBounds = subregionType.equals(
          forOtherStripe ? StripeSubregionTypes.NEAR_BORDER : StripeSubregionTypes.FAR_BORDER)
              ? new MutableRectangle(
                  rowBounds.x,
                  rowBounds.y,
                  rowBounds.width,
                  rowBounds.height - delta)
              :
              new MutableRectangle(
                  rowBounds.x,
                  rowBounds.y + delta,
                  rowBounds.width,
                  rowBounds.height - delta);
      double topPadding = Math.max(0, nodeBounds.getY() - rowBounds.y);
      double bottomPadding = Math.max(0, rowBounds.getMaxY() - RectangleExtensions
          .getMaxY(nodeBounds));
      // The padding adds at most the row's inset, and only where a gap exists, so content keeps
      // its inset margin without exceeding the row.
      InsetsD nodeBoundsPadding = forOtherStripe
                                  ? new InsetsD()
                                        :
                                            InsetsD.fromLTRB(
                                                0,
                                                Math.min(row.getInsets().top, topPadding),
                                                0,
                      Math.min(
                                                    bottomPadding,
                                                    row.getInsets().bottom)
                                            );
      RectangleExtensions.setToUnion(nodeBounds,
                                     RectangleExtensions.toRectD(nodeBounds)
                                         .getEnlarged(nodeBoundsPadding),
                                     newRowBounds);
      // Returns the distance from the moving row border to the extended bounds. This is the
      // furthest the border can travel.
      return Math.abs(
          subregionType.equals(
              forOtherStripe ? StripeSubregionTypes.FAR_BORDER : StripeSubregionTypes.NEAR_BORDER)
                          ? rowBounds.y - nodeBounds.getY()
                          : rowBounds.getBottomRight().y
                            - RectangleExtensions.getBottomRight(nodeBounds).y);
    }

    /**
     * Extends the node bounds by the part of the column that its minimum size requires and
     * returns the distance between the column border and the extended bounds.
     */
    private double computeColumnExtent(IColumn column, IInputModeContext context,
                                       MutableRectangle nodeBounds, boolean forOtherStripe)
    {
      RectD columnBounds = StripeExtensions.getAbsoluteBounds(column, node, context);
      // Same as computeRowExtent, along x for columns.
      double delta = columnBounds.width - StripeExtensions.getActualMinSize(column);
      MutableRectangle newColumnBounds = subregionType.equals(
          forOtherStripe ? StripeSubregionTypes.NEAR_BORDER : StripeSubregionTypes.FAR_BORDER)
              ? new MutableRectangle(
                  columnBounds.x,
                  columnBounds.y,
                  columnBounds.width - delta,
                  columnBounds.height)
              :
              new MutableRectangle(
                  columnBounds.x + delta,
                  columnBounds.y,
                  columnBounds.width - delta,
                  columnBounds.height);
      double leftPadding = Math.max(0, nodeBounds.getX() - columnBounds.x);
      double rightPadding = Math.max(0, columnBounds.getMaxX() - RectangleExtensions
          .getMaxX(nodeBounds));
      InsetsD nodeBoundsPadding = forOtherStripe
                                  ? new InsetsD()
                                        :
                                            InsetsD.fromLTRB(
                                                Math.min(column.getInsets().left, leftPadding),
                                                0,
                                                Math.min(
                                                    rightPadding,
                                                    column.getInsets().right),
                                                0);
      RectangleExtensions.setToUnion(nodeBounds,
                                     RectangleExtensions.toRectD(nodeBounds)
                                         .getEnlarged(nodeBoundsPadding),
                                     newColumnBounds);
      // The same distance, measured along x.
      return Math.abs(
          subregionType.equals(
              forOtherStripe ? StripeSubregionTypes.FAR_BORDER : StripeSubregionTypes.NEAR_BORDER)
                          ? columnBounds.x - nodeBounds.getX()
                          : columnBounds.getBottomRight().x
                            - RectangleExtensions.getBottomRight(nodeBounds).x);
    }

    /**
     * Creates a mutable rectangle on the stripe's absolute bounds that writes size changes
     * through to the stripe.
     */
    private IMutableRectangle createStripeRectangle(IStripe stripe, IInputModeContext context)
    {
      return new StripeRectangle(
          context, stripe, node);
    }

    private static class NullReparentHandler implements IReparentNodeHandler
    {
      public static NullReparentHandler INSTANCE = new NullReparentHandler();

      @Override
      public final boolean isReparentGesture(IInputModeContext context, INode draggedItem)
      {
        return false;
      }

      @Override
      public final boolean shouldReparent(IInputModeContext context, INode itemBeingDragged)
      {
        return false;
      }

      @Override
      public final boolean isValidParent(
          IInputModeContext context, INode item, INode
                                                               newParent)
      {
        return false;
      }

      @Override
      public final void reparent(IInputModeContext context, INode item, INode newParent)
      {
      }
    }
  }
}
