/*
 * Lets the user hover, click and drag handles on a canvas by routing input through a state machine
 * whose states and transitions initializeStates wires to this class's callbacks through identity
 * keys and small dispatching adapters. A press on a hit handle moves from armed to prepared, a
 * drag runs beginDrag and then onDrag for each move, and a release runs finishDrag, while the
 * cancel paths run cancelDrag to put the handle back at its start location. The handle collection,
 * the current and dragged handle, the press and start locations and the optional snapping helper
 * are fields shared by these callbacks, so the order in which they are set and cleared matters.
 * Drawing goes through the nested HandleContext, which keeps one overlay entry per handle and
 * picks each visual from a template table built from canvas client properties.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.view.CanvasComponent;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletionStage;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>
 * An input mode that displays handles and lets the user click and drag them.
 * </p>
 * <p>
 * The drawing of each kind of handle can be overridden by registering a template as a client property of the
 * canvas component under one of the <code>HANDLE_DRAWING_*</code> keys.
 * </p>
 */
@com.syvoto.yfiles.utils.T(ā = false, Ă = true, ă = false)
public class HandleInputMode implements qB {
  /**
   * Every state and predicate comes from this object, and the PointD from machine.Ę() is what hit
   * tests and drag deltas read; it is assigned last in the constructor, so anything the
   * constructor calls earlier must not touch it.
   */
  private final M machine;
  /**
   * Set by the install method ā(l, SB) and set to null by ā(l); Ф() and resolveHandleInput read
   * it, so they need an installed mode.
   */
  private l context;
  /**
   * Filled on the first call to Л(), after which every drag event of this mode receives this same
   * uA.
   */
  private uA argsCache;
  private int handleSize;
  /**
   * Starts true and is passed to the machine in the constructor; Ĳ forwards later changes.
   */
  private boolean active = true;

  /**
   * Gets the size of the handles the mode has to paint.
   *
   * @return The size of the handles.
   * @see #ē(int)
   */
  public final int Ă() {
    return handleSize;
  }

  /**
   * Sets the size of the handles the mode has to paint.
   *
   * @param value The new size of the handles.
   * @see #Ă()
   */
  public final void ē(int value) {
    // Only a real change stores the value and calls Е().ā(), so setting the same size again does
    // nothing.
    if (handleSize != value) {
      handleSize = value;

      // Е() comes from the machine and can be null, in which case only the field changes.
      if (Е() != null) {
        Е().ā();
      }
    }
  }


  public final boolean Б() {
    return active;
  }


  /**
   * Forwards to machine.Ă only on change, keeping this flag and the machine's copy equal.
   */
  public final void Ĳ(boolean value) {
    if (active != value) {
      active = value;
      machine.Ă(active);
    }
  }


  /**
   * The boolean from machine.ą() is both the result and the switch for the Й hook, so Й runs only
   * when that call reports true.
   */
  public boolean Ą() {
    boolean cancelled = machine.ą();
    if (cancelled) {
      Й();
    }
    return cancelled;
  }


  /**
   * Forwards to machine.Ě(); reset and onHandleRemoved call this before or instead of cleaning up
   * a drag themselves.
   */
  public void ă() {
    machine.Ě();
  }


  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public boolean isEnabled() {
    return machine.Ď();
  }


  /**
   * The flag is held by the machine, and the handle group gets the same value so its drawing
   * matches; before install handleGroup is null and only the machine is updated.
   */
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public void setEnabled(boolean value) {
    machine.ā(value);
    if (handleGroup != null) {
      handleGroup.Ē(value);
    }
  }


  public final l ā() {
    return context;
  }


  final M getMachine() {
    return machine;
  }

  /**
   * Gets the CanvasComponent.
   */
  @Nullable
  final CanvasComponent Ф() {
    // Reads the canvas from the installed context; every coordinate conversion in this class goes
    // through it.
    return context.ط();
  }


  @Nullable
  protected final SB Е() {
    return machine.Ĝ();
  }

  /**
   * Lazy cache: the first call builds the uA around RA.ā(this), and later calls return that same
   * object, so listeners across several drags see one shared instance.
   */
  @Nonnull
  protected uA Л() {
    uA a;
    if (this.argsCache != null) {
      a = this.argsCache;
    } else
      argsCache = a = new uA(RA.ā(this));
    return a;
  }

  /**
   * Called when the mode gets activated.
   */
  protected void У() {
  }

  /**
   * Called when the mode gets deactivated; resets the cursor.
   */
  protected void Ж() {
    // Runs from onDeactivate through the ON_DEACTIVATE transition and passes a null cursor to Е().
    Е().ā((java.awt.Cursor)null);
  }


  /**
   * Empty hook that Ą calls after machine.ą() has returned true.
   */
  protected void Й() {
  }

  /**
   * Called after a drag has been canceled.
   */
  protected void М() {
  }

  /**
   * The default is <code>false</code>.
   */
  @com.syvoto.yfiles.graphml.c(ā = false, Ą = com.syvoto.yfiles.graphml.c.A_2.BOOLEAN_TYPE)
  public final boolean О() {
    // Besides the getter, HandleOverlay.update reads this to pick between cnv.ड़() and cnv.ग़(),
    // and getHandleCenter then passes the center through cnv.ł.
    return alwaysShow;
  }

  @com.syvoto.yfiles.graphml.c(ā = false, Ą = com.syvoto.yfiles.graphml.c.A_2.BOOLEAN_TYPE)
  public final void ı(boolean value) {
    // A change invalidates the handle group and repaints, because both the overlay transform and
    // every handle center depend on this flag.
    if (alwaysShow != value) {
      alwaysShow = value;
      А();
    }
  }

  private boolean alwaysShow = false;

  /**
   * Initializes a new instance of the HandleInputMode class.
   */
  public HandleInputMode() {
    // Default recognizers for the seven event kinds; each matching method reads its recognizer
    // through the getter on every event, so a setter call later takes effect without rebuilding
    // the transitions.
    this.setReleasedRecognizer(mC.Ī);
    this.setCancelRecognizer(lD.Ă(mC.Ē, mC.ĩ));
    this.setDraggedRecognizer(mC.Ĝ);
    this.setPressedRecognizer(mC.ā);

    this.setEnableSnappingRecognizer(mC.ģ);
    this.setDisableSnappingRecognizer(mC.Ġ);

    this.setClickedRecognizer(mC.Ħ);
    // Goes through the collection setter so the add and remove listeners get attached; at this
    // point handleGroup is still null, so no repaint happens.
    ā(new com.syvoto.yfiles.utils.SA());
    // Turns on mutexOnPress, which makes onValidPress, not beginDrag, call machine.Ă().
    Ĵ(true);

    // The machine receives the current value of Б() before being stored, so a subclass that
    // overrides nothing still starts with the active flag true in both places.
    M m = new M();
    m.Ă(this.Б());
    machine = m;
  }

  /**
   * Created in install from the canvas's input mode group and disposed in uninstall; null while
   * not installed, which is why every use checks it.
   */
  private com.syvoto.yfiles.view.__ handleGroup;
  private mC disableSnappingRecognizer;

  /**
   * Gets the recognizer that disables snapping during a drag.
   */
  @Nonnull
  public final mC Г() {
    return disableSnappingRecognizer;
  }

  /**
   * Sets the recognizer that disables snapping during a drag.
   */
  public final void setDisableSnappingRecognizer(@Nonnull mC value) {
    disableSnappingRecognizer = value;
  }

  /**
   * Reads the recognizer through Г() on each call rather than caching it, so a replacement set
   * through the setter applies from the next event on.
   */
  private boolean matchesDisableSnapping(Object sender, com.syvoto.yfiles.utils.D_2 arg) {
    return Г().ā(sender, arg);
  }

  private mC enableSnappingRecognizer;

  /**
   * Gets the recognizer that re-enables snapping during a drag.
   */
  @Nonnull
  public final mC И() {
    return enableSnappingRecognizer;
  }

  /**
   * Sets the recognizer that re-enables snapping during a drag.
   */
  public final void setEnableSnappingRecognizer(@Nonnull mC value) {
    enableSnappingRecognizer = value;
  }

  private boolean matchesEnableSnapping(Object o, com.syvoto.yfiles.utils.D_2 e) {
    return И().ā(o, e);
  }

  private com.syvoto.yfiles.view.input.A_2 ownerMode;

  /**
   * Wraps one callback that dispatches on the identity of key, so ON_HANDLE_ADDED and
   * ON_HANDLE_REMOVED share one class; any other key throws IllegalArgumentException when an event
   * arrives, not at creation.
   */
  static com.syvoto.yfiles.utils.W.A_2<com.syvoto.yfiles.utils.UA<eB>> createHandleListener(final HandleInputMode owner, final com.syvoto.yfiles.utils.MA key) {
    return new com.syvoto.yfiles.utils.W.A_2<>(owner, key, new com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.UA<eB>>() {
      @Override
      public void ā(Object o, com.syvoto.yfiles.utils.UA<eB> ua) {
        if (key == HandleInputMode.ON_HANDLE_REMOVED) {
          owner.onHandleRemoved(o, ua);
        } else
          if (key == HandleInputMode.ON_HANDLE_ADDED) {
            owner.onHandleAdded(o, ua);
          } else
            throw new IllegalArgumentException();
      }
    });
  }

  /**
   * A removal cancels the interaction only if the removed item is the handle being dragged and no
   * beginDrag or finishDrag is underway; the two flags keep removals caused by a handle's own
   * start or commit code from canceling the drag that triggered them.
   */
  private void onHandleRemoved(Object o, com.syvoto.yfiles.utils.UA<eB> ua) {
    // the handle being dragged went away: cancel the interaction
    if (ua.ć() == dragHandle && dragHandle != null && !startingDrag && !committing) {
      ă();
    }

    // Any removal, dragged handle or not, invalidates the visuals so the overlay drops the entry.
    А();
  }

  private void onHandleAdded(Object o, com.syvoto.yfiles.utils.UA<eB> ua) {
    А();
  }

  /**
   * Invalidates the handle visuals and repaints the canvas.
   */
  protected final void А() {
    if (handleGroup != null) {
      handleGroup.ē(true);
    }

    if (context != null) {
      context.ط().repaint();
    }
  }

  /**
   * Watched through the listeners attached by the collection setter; every hit test iterates it.
   */
  private com.syvoto.yfiles.utils.l<eB> handles;
  /**
   * The handle under the mouse as last found by updateHandleUnderMouse or set by startHandle;
   * beginDrag copies it into dragHandle.
   */
  private eB currentHandle;
  /**
   * True only for the duration of beginDrag, to keep onHandleRemoved from canceling.
   */
  private boolean startingDrag = false;
  /**
   * True only while finishDrag commits the handle, for the same reason as startingDrag.
   */
  private boolean committing = false;
  /**
   * The handle's location captured in beginDrag; updates and the commit work relative to it and
   * cancelDrag puts the handle back there.
   */
  private PointD startLocation = new PointD();
  private pA armedState;
  private pA draggingState;
  private pA preparedState;
  /**
   * Copied from validPressLocation in beginDrag and used with startLocation and the current point
   * to form each drag delta.
   */
  private PointD pressPoint = new PointD();

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final mC getPressedRecognizer() {
    return pressedRecognizer;
  }

  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final void setPressedRecognizer(@Nonnull mC value) {
    pressedRecognizer = value;
  }

  private mC pressedRecognizer;

  private boolean matchesPressed(Object o, com.syvoto.yfiles.utils.D_2 e) {
    return this.getPressedRecognizer().ā(o, e);
  }

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final mC getDraggedRecognizer() {
    return draggedRecognizer;
  }

  /**
   * Sets a new recognizer for drag events.
   * <p>
   * The default value is {@link mC#Ĝ}.
   * </p>
   *
   * @see #getDraggedRecognizer
   */
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final void setDraggedRecognizer(@Nonnull mC value) {
    draggedRecognizer = value;
  }

  private mC draggedRecognizer;

  private boolean matchesDragged(Object o, com.syvoto.yfiles.utils.D_2 e) {
    return this.getDraggedRecognizer().ā(o, e);
  }

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final mC getCancelRecognizer() {
    return cancelRecognizer;
  }

  /**
   * Sets a new recognizer for cancel events.
   * <p>
   * The default value combines {@link mC#Ē} and {@link mC#ĩ}.
   * </p>
   *
   * @see #getCancelRecognizer
   */
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final void setCancelRecognizer(@Nonnull mC value) {
    cancelRecognizer = value;
  }

  private mC cancelRecognizer;

  private boolean matchesCancel(Object o, com.syvoto.yfiles.utils.D_2 e) {
    return this.getCancelRecognizer().ā(o, e);
  }

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final mC getReleasedRecognizer() {
    return releasedRecognizer;
  }

  /**
   * Sets a new recognizer for release events.
   * <p>
   * The default value is {@link mC#Ī}.
   * </p>
   *
   * @see #getReleasedRecognizer
   */
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final void setReleasedRecognizer(@Nonnull mC value) {
    releasedRecognizer = value;
  }

  private mC releasedRecognizer;

  private boolean matchesReleased(Object o, com.syvoto.yfiles.utils.D_2 e) {
    return this.getReleasedRecognizer().ā(o, e);
  }

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final mC getClickedRecognizer() {
    return clickedRecognizer;
  }

  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final void setClickedRecognizer(@Nonnull mC value) {
    clickedRecognizer = value;
  }

  private mC clickedRecognizer;

  private boolean matchesClicked(Object o, com.syvoto.yfiles.utils.D_2 e) {
    return this.getClickedRecognizer().ā(o, e);
  }


  /**
   * Identity keys: the dispatchers compare them with ==, so only these exact instances select a
   * branch; the strings only label them.
   */
  static final com.syvoto.yfiles.utils.MA ON_HANDLE_ADDED = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#handles_ItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Controls.Input.IHandle>");

  static final com.syvoto.yfiles.utils.MA ON_HANDLE_REMOVED = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#handles_ItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Controls.Input.IHandle>");

  @Nonnull
  public final com.syvoto.yfiles.utils.l<eB> Х() {
    return handles;
  }

  /**
   * Listeners move with the collection: they are detached from the old one, the group is rebound
   * and repainted, then attached to the new one; setting the same instance again does nothing.
   */
  public final void ā(@Nonnull com.syvoto.yfiles.utils.l<eB> value) {
    if (handles != value) {
      if (handles != null) {
        handles.Č(createHandleListener(this, ON_HANDLE_ADDED));
        handles.Ċ(createHandleListener(this, ON_HANDLE_REMOVED));
      }

      handles = value;

      if (handleGroup != null) {
        handleGroup.Ĉ(value);
        А();
      }

      if (handles != null) {
        handles.ĉ(createHandleListener(this, ON_HANDLE_ADDED));
        handles.ć(createHandleListener(this, ON_HANDLE_REMOVED));
      }
    }
  }

  /**
   * Chooses when machine.Ă() runs: on the press itself when true, in beginDrag when false, so
   * exactly one of the two calls it per press and drag.
   */
  @com.syvoto.yfiles.graphml.c(ā = true, Ą = com.syvoto.yfiles.graphml.c.A_2.BOOLEAN_TYPE)
  public final boolean Ч() {
    return mutexOnPress;
  }


  @com.syvoto.yfiles.graphml.c(ā = true, Ą = com.syvoto.yfiles.graphml.c.A_2.BOOLEAN_TYPE)
  public final void Ĵ(boolean value) {
    mutexOnPress = value;
  }

  private boolean mutexOnPress;

  /**
   * Guards initializeStates so reinstalling the mode does not add a second copy of every
   * transition.
   */
  private boolean initialized;

  /**
   * Builds the state graph on machine.ă(): armed waits on a hover, prepared follows a press on a
   * handle, dragging and draggingSnapDisabled run updates, and dragEnded returns to armed or to
   * the state from ya.ā(); each action and predicate is an adapter that dispatches on an identity
   * key.
   */
  private void initializeStates() {
    YA ya = machine.ă();
    // Entering armed runs enterArmed through the ON_ARM adapter; the ON_DISARM adapter, added
    // through ya.ā().Ă, runs resetCursor.
    armedState = ya.ā(createArmAction(this, ON_ARM));
    ya.ā().Ă(createArmAction(this, ON_DISARM));
    draggingState = ya.ą();
    pA disableSnappingState = ya.ą();
    preparedState = ya.ą();
    pA dragFinishedState = ya.ą();

    // The names only label the states; no code here compares them.
    armedState.ā("armed");
    draggingState.ā("dragging");
    preparedState.ā("prepared");
    disableSnappingState.ā("draggingSnapDisabled");
    dragFinishedState.ā("dragEnded");

    // Under machine.Ċ() the state from ya.ā() loops back to itself and calls Ж through
    // onDeactivate.
    ya.ā(ya.ā(), ya.ā(),
        this.machine.Ċ(),
        createTransitionAction(this, ON_DEACTIVATE));

    // Under machine.ď() with a handle under the mouse, the mode goes straight to armed; without a
    // handle it stays put, and both paths run the activation hook У.
    ya.ā(ya.ā(), armedState, lD.ā(machine.ď(), createPredicate(this, IS_HOVERING)),
        createTransitionAction(this, ON_ACTIVATE));

    ya.ā(ya.ā(), ya.ā(), machine.ď(),
              createTransitionAction(this, ON_ACTIVATE));

    // Hovering over a handle arms the mode; the IS_HOVERING predicate also updates currentHandle
    // and the cursor as a side effect.
    ya.ā(ya.ā(), armedState, createPredicate(this, IS_HOVERING));

    // The && stops early, so the hit test in updateHandleUnderMouse runs only on events the
    // pressed recognizer accepts, and a press on empty space never leaves armed this way.
    ya.ā(armedState, preparedState, new mC() {
      @Override
      public boolean ā(Object sender, com.syvoto.yfiles.utils.D_2 arg) {
        return HandleInputMode.this.matchesPressed(sender, arg) && HandleInputMode.this.updateHandleUnderMouse(sender, arg);
      }
    },
        createTransitionAction(this, ON_VALID_PRESS));

    // A recognised click stays in armed and delivers the click to currentHandle.
    ya.ā(armedState, armedState, createPredicate(this, IS_VALID_CLICK),
              createTransitionAction(this, ON_HANDLE_CLICK));

    ya.ā(armedState, armedState, createPredicate(this, IS_HOVERING));
    // Armed loops on itself for hover updates and when the machine's mutex-lost check matches, and
    // leaves to the state from ya.ā() on mC.ī.
    ya.ā(armedState, armedState, createMachinePredicate(machine, IS_MUTEX_LOST));
    ya.ā(armedState, ya.ā(), mC.ī);

    // Out of prepared: machine.Č() or a cancel returns to the state from ya.ā(), a release returns
    // to armed, and each path runs onReleaseAfterPress; a drag starts the drag proper.
    ya.ā(preparedState, ya.ā(), machine.Č(),
            createTransitionAction(this, ON_RELEASE_AFTER_PRESS));

    ya.ā(preparedState, draggingState, createPredicate(this, IS_VALID_DRAG),
            createTransitionAction(this, BEGIN_DRAG));

    ya.ā(preparedState, armedState, createPredicate(this, IS_VALID_RELEASE),
            createTransitionAction(this, ON_RELEASE_AFTER_PRESS));

    ya.ā(preparedState, ya.ā(), createPredicate(this, IS_VALID_CANCEL),
            createTransitionAction(this, ON_RELEASE_AFTER_PRESS));

    // Registered before the plain drag loop, so a matching snap-off event leaves dragging and sets
    // snapDisabled.
    ya.ā(draggingState, disableSnappingState, createPredicate(this, IS_VALID_DISABLE_SNAPPING),
            createTransitionAction(this, ON_DISABLE_SNAPPING));

    ya.ā(draggingState, draggingState, createPredicate(this, IS_VALID_DRAG),
            createTransitionAction(this, ON_DRAG));

    // Both the cancel recognizer and machine.Č() end the drag through cancelDrag, restoring the
    // handle.
    ya.ā(draggingState, ya.ā(), createPredicate(this, IS_VALID_CANCEL),
            createTransitionAction(this, CANCEL_DRAG));

    ya.ā(draggingState, ya.ā(),
            this.machine.Č(),
            createTransitionAction(this, CANCEL_DRAG));

    // A release commits through finishDrag and moves to dragEnded, from which hovering re-arms and
    // mC.ī leaves.
    ya.ā(draggingState, dragFinishedState, createPredicate(this, IS_VALID_RELEASE),
            createTransitionAction(this, END_DRAG_AND_CONTINUE));

    ya.ā(dragFinishedState, armedState, createPredicate(this, IS_HOVERING));
    ya.ā(dragFinishedState, ya.ā(), mC.ī);

    // The snap-disabled state mirrors dragging: re-enable returns to dragging, moves keep
    // updating, and cancel, machine.Č() and release behave as in dragging.
    ya.ā(disableSnappingState, draggingState, createPredicate(this, IS_VALID_ENABLE_SNAPPING),
            createTransitionAction(this, ON_REENABLE_SNAPPING));

    ya.ā(disableSnappingState, disableSnappingState, createPredicate(this, IS_VALID_DRAG),
            createTransitionAction(this, ON_DRAG));

    ya.ā(disableSnappingState, ya.ā(), createPredicate(this, IS_VALID_CANCEL),
            createTransitionAction(this, CANCEL_DRAG));
    ya.ā(disableSnappingState, ya.ā(),
            this.machine.Č(),
            createTransitionAction(this, CANCEL_DRAG));

    ya.ā(disableSnappingState, dragFinishedState, createPredicate(this, IS_VALID_RELEASE),
            createTransitionAction(this, END_DRAG_AND_CONTINUE));
  }

  /**
   * Same pattern as createHandleListener for state-entry actions: ON_DISARM and ON_ARM pick a
   * method, and any other key throws when the action runs.
   */
  static i.A_2 createArmAction(final HandleInputMode owner, final com.syvoto.yfiles.utils.MA key) {
    return new i.A_2(owner, key, new i() {
      @Override
      public void ā(pA state, pA oldState) {
        if (key == HandleInputMode.ON_DISARM) {
          owner.resetCursor(state, oldState);
        } else
          if (key == HandleInputMode.ON_ARM) {
            owner.enterArmed(state, oldState);
          } else
            throw new IllegalArgumentException();
      }
    });
  }

  /**
   * One dispatcher for every transition action; adding a new action needs a key constant, a branch
   * here and a transition in initializeStates, or the IllegalArgumentException fires when that
   * transition runs.
   */
  static oA.A_2 createTransitionAction(final HandleInputMode owner, final com.syvoto.yfiles.utils.MA key) {
    return new oA.A_2(owner, key, new oA() {
      @Override
      public void ā(EC transition) {
        if (key == HandleInputMode.ON_REENABLE_SNAPPING) {
          owner.onReenableSnapping(transition);
        } else
          if (key == HandleInputMode.END_DRAG_AND_CONTINUE) {
            owner.endDragAndContinue(transition);
          } else
            if (key == HandleInputMode.CANCEL_DRAG) {
              owner.cancelDrag(transition);
            } else
              if (key == HandleInputMode.ON_DRAG) {
                owner.onDrag(transition);
              } else
                if (key == HandleInputMode.ON_DISABLE_SNAPPING) {
                  owner.onDisableSnapping(transition);
                } else
                  if (key == HandleInputMode.BEGIN_DRAG) {
                    owner.beginDrag(transition);
                  } else
                    if (key == HandleInputMode.ON_RELEASE_AFTER_PRESS) {
                      owner.onReleaseAfterPress(transition);
                    } else
                      if (key == HandleInputMode.ON_HANDLE_CLICK) {
                        owner.onHandleClick(transition);
                      } else
                        if (key == HandleInputMode.ON_VALID_PRESS) {
                          owner.onValidPress(transition);
                        } else
                          if (key == HandleInputMode.ON_ACTIVATE) {
                            owner.onActivate(transition);
                          } else
                            if (key == HandleInputMode.ON_DEACTIVATE) {
                              owner.onDeactivate(transition);
                            } else
                              throw new IllegalArgumentException();
      }
    });
  }

  private void onHandleClick(EC transition) {
    // Clicks with no handle under the mouse are ignored entirely.
    if (currentHandle != null) {
      l handleContext = createInputContext();

      // When the current event is a view.A_2 its button, modifiers and click count are copied; any
      // other event gets Y.ŉ, WB.ť and a count of 1.
      com.syvoto.yfiles.utils.D_2 arg = Ф().ו();
      com.syvoto.yfiles.view.A_2 mouseArgs = arg instanceof com.syvoto.yfiles.view.A_2 ? (com.syvoto.yfiles.view.A_2)arg : null;
      com.syvoto.yfiles.view.Y mb = mouseArgs != null ? mouseArgs.Š() : com.syvoto.yfiles.view.Y.ŉ;
      com.syvoto.yfiles.view.WB sb = mouseArgs != null ? mouseArgs.ť() : com.syvoto.yfiles.view.WB.ť;
      int c = mouseArgs != null ? mouseArgs.Ş() : 1;
      DA evt = new DA(handleContext, Ф().ח(), mb, sb, c);

      // The handle hears the click before listeners do, so clicked listeners see its effect.
      ā(handleContext, evt, currentHandle);
      fireHandleClicked(evt);

      Е().ā(currentHandle.چ());

      // The click may have moved or removed the handle; when no handle is under the mouse any
      // more, the machine is forced from its current state to the state from sm.ā() instead of
      // staying armed.
      if (!updateHandleUnderMouse(Ф(), Ф().ו())) {
        YA sm = machine.ă();
        sm.Ă(sm.Ă(sm.Ą(), sm.ā()));
      }

      А();
    }
  }

  /**
   * Delivers a click to the given handle.
   */
  protected void ā(@Nonnull l context, @Nonnull DA evt, @Nonnull eB handle) {
    // Default delivery hands evt to the handle; an override receives the same context and evt that
    // onHandleClick built and then fires.
    handle.ā(evt);
  }

  /**
   * The keys are read as canvas client properties by HandleVisuals; each VARIANT key combines a
   * base position with one of three P values through ć, and the table in HandleVisuals puts them
   * in rows 2 to 4.
   */
  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_DEFAULT_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, "HandleDrawingDefaultKey");

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_MOVE_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.ĕ);

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_RESIZE_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.Ď);

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_ROTATE_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.Č);

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_SHEAR_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.ď);

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_INVISIBLE_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.č);

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_INVISIBLE_VARIANT2_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.č.ć(P.ą));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_INVISIBLE_VARIANT3_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.č.ć(P.Ą));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_INVISIBLE_VARIANT4_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.č.ć(P.ă));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_DEFAULT_VARIANT2_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.Ĕ.ć(P.ą));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_MOVE_VARIANT2_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.ĕ.ć(P.ą));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_RESIZE_VARIANT2_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.Ď.ć(P.ą));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_ROTATE_VARIANT2_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.Č.ć(P.ą));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_SHEAR_VARIANT2_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.ď.ć(P.ą));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_DEFAULT_VARIANT3_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.Ĕ.ć(P.Ą));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_MOVE_VARIANT3_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.ĕ.ć(P.Ą));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_RESIZE_VARIANT3_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.Ď.ć(P.Ą));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_ROTATE_VARIANT3_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.Č.ć(P.Ą));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_SHEAR_VARIANT3_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.ď.ć(P.Ą));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_DEFAULT_VARIANT4_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.Ĕ.ć(P.ă));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_MOVE_VARIANT4_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.ĕ.ć(P.ă));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_RESIZE_VARIANT4_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.Ď.ć(P.ă));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_ROTATE_VARIANT4_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.Č.ć(P.ă));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_SHEAR_VARIANT4_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.ď.ć(P.ă));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_WARP_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.Ć);

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_WARP_VARIANT2_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.Ć.ć(P.ą));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_WARP_VARIANT3_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.Ć.ć(P.Ą));

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static final com.syvoto.yfiles.view.Z HANDLE_DRAWING_WARP_VARIANT4_KEY = new com.syvoto.yfiles.view.Z(HandleInputMode.class, P.Ć.ć(P.ă));

  /**
   * Aborts any drag currently in progress.
   */
  final void reset() {
    // The machine is told first; cancelDrag then runs with a null transition, which it never
    // reads.
    ă();

    cancelDrag(null);
  }

  /**
   * Sequence: notify canceling, let the dragged handle restore itself to its start location,
   * release the handle input and the mutex, fail any pending completion with false, notify
   * canceled, and finally clear the affected items. evt may be null when called from reset.
   */
  private void cancelDrag(EC evt) {
    // Canceling and canceled events fire even when no handle is being dragged, since only the
    // restore step checks dragHandle.
    this.fireDragCanceling(Л());

    eB handleToReset = dragHandle;
    if (handleToReset != null) {
      handleToReset.Ć(dragInputContext, startLocation);
      А();
    }

    // Released before the flag and the machine are cleared so that a later drag resolves a fresh
    // helper.
    if (handleInput != null) {
      handleInput.ĉ();
      handleInput = null;
    }

    this.setDragInProgress(false);
    this.machine.Ē();

    if (completion != null) {
      completion.Ă(false);
      completion = null;
    }

    this.fireDragCanceled(Л());

    М();

    // dragHandle is cleared only if still the handle captured at the start, so a drag that a
    // listener started meanwhile keeps its handle.
    if (handleToReset == dragHandle) {
      dragHandle = null;
    }

    // Empties the same set that createInputContext exposes through the GC lookup.
    selectedItems.ā().clear();
  }

  /**
   * Per-canvas template cache; install sets it to null so templates are read again from the new
   * canvas's client properties.
   */
  private HandleVisuals handleVisuals;

  /**
   * Install order: store the context, drop cached visuals, create the handle group when there is a
   * canvas, enable it to match, build the state graph once, then hand control to the machine.
   */
  @Override
  public void ā(l context, SB lookup) {
    this.context = context;
    handleVisuals = null;

    if (context.ط() != null) {
      handleGroup = context.ط().getInputModeGroup().ā(handles, new HandleContext(this));
    }

    handleGroup.Ē(this.isEnabled());

    if (!initialized) {
      initialized = true;
      initializeStates();
    }

    machine.ā(context, lookup);
  }

  /**
   * Reverses install: the machine is detached before the group is disposed and the context
   * cleared.
   */
  public void ā(l context) {
    machine.ā(context);
    if (handleGroup != null) {
      handleGroup.И();
      handleGroup = null;
    }
    this.context = null;
  }

  /**
   * Drives the state machine into the dragging state for the given handle.
   */
  @Nonnull
  public CompletionStage<Boolean> startHandle(@Nonnull final eB item) {
    // Drives the machine from outside input: from the state returned by sm.ā() to armed, then
    // prepared, then dragging, re-checking the state before each step so that a step ending
    // elsewhere skips the later ones; currentHandle is set before and after each transition so
    // whatever the actions did, it names item for the next step.
    YA sm = machine.ă();

    sm.ă();
    machine.Ă();

    PointD pressPoint = machine.Ę();

    pA prevState = sm.Ą();
    if (prevState == sm.ā()) {
      currentHandle = item;
      // The first two steps place the input point at the handle's own location; the step into
      // dragging uses the point read before any step.
      machine.ā(com.syvoto.yfiles.geometry.L.ā(item.م()));
      sm.Ă(sm.Ă(prevState, armedState));
      currentHandle = item;
    }

    prevState = sm.Ą();
    if (prevState == armedState) {
      currentHandle = item;
      machine.ā(com.syvoto.yfiles.geometry.L.ā(item.م()));
      sm.Ă(sm.Ă(prevState, preparedState));
      currentHandle = item;
    }

    prevState = sm.Ą();
    if (prevState == preparedState) {
      currentHandle = item;
      machine.ā(pressPoint);
      sm.Ă(sm.Ă(prevState, draggingState));
      currentHandle = item;
    }

    prevState = sm.Ą();
    if (prevState == draggingState) {
      currentHandle = item;
    }

    // A stage still pending from an earlier call receives false before being replaced, so each
    // caller's stage is completed once.
    if (completion != null) {
      completion.Ă(false);
    }

    completion = new com.syvoto.yfiles.utils.LA<>();
    return completion.ă();
  }

  /**
   * Does nothing and returns false unless Е() exists and Е().Ą() is true; otherwise it hit tests
   * at the machine's point and touches currentHandle and the cursor only when the found handle
   * differs, returning whether any handle was found.
   */
  private boolean updateHandleUnderMouse(@Nonnull Object sender, @Nonnull com.syvoto.yfiles.utils.D_2 arg) {
    if (Е() != null && Е().Ą()) {
      eB found = findHandle(machine.Ę());

      if (found != currentHandle) {
        currentHandle = found;
        if (currentHandle != null) {
          Е().ā(currentHandle.چ());
        }
      }
      return currentHandle != null;
    }
    return false;
  }

  /**
   * Entering armed clears snapDisabled, so the snapping state of a finished drag never leaks into
   * the next one.
   */
  private void enterArmed(pA state, pA oldState) {
    snapDisabled = false;
    setCursor(currentHandle);
  }

  /**
   * A null handle leaves the cursor as it is.
   */
  protected void setCursor(@Nullable eB handle) {
    if (handle != null) {
      Е().ā(handle.چ());
    }
  }

  private void resetCursor(pA state, pA oldState) {
    clearCursorAfterArm();
  }

  /**
   * Called through resetCursor from the ON_DISARM action; passes a null cursor to Е().
   */
  protected void clearCursorAfterArm() {
    Е().ā((java.awt.Cursor)null);
  }

  @Nullable
  public final com.syvoto.yfiles.view.input.A_2 getOwnerMode() {
    return ownerMode;
  }

  public final void setOwnerMode(@Nullable com.syvoto.yfiles.view.input.A_2 value) {
    ownerMode = value;
  }

  /**
   * Gets the handle being dragged, or else the handle under the mouse.
   */
  @Nullable
  public final eB getCurrentHandle() {
    // During a drag the dragged handle wins, even if the mouse has moved over another one.
    return dragHandle != null ? dragHandle : currentHandle;
  }


  /**
   * An explicitly set owner mode takes precedence over the one looked up in the context; either is
   * used only when its ď() returns true, otherwise null means dragging without the helper.
   */
  private com.syvoto.yfiles.view.input.A_2 resolveHandleInput() {
    com.syvoto.yfiles.view.input.A_2 mode = getOwnerMode();
    if (mode == null) {
      mode = ā() != null ? ā().lookup(com.syvoto.yfiles.view.input.A_2.class) : null;
    }
    return mode == null || !mode.ď() ? null : mode;
  }

  private void onValidPress(EC e) {
    // With mutexOnPress the machine's Ă() call happens here; otherwise beginDrag makes it.
    if (Ч()) {
      machine.Ă();
    }

    // Recorded on each valid press and copied into pressPoint by beginDrag, so the delta is
    // measured from where the press happened rather than where the drag was recognised.
    validPressLocation = machine.Ę();
  }

  private void onReleaseAfterPress(EC transition) {
    // machine.Ē() is called only when machine.Ć() reports true, so a release after a press that
    // never called machine.Ă() leaves the machine as it is.
    if (machine.Ć()) {
      machine.Ē();
    }
  }

  static final com.syvoto.yfiles.utils.MA IS_VALID_CLICK = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#IsValidClick(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final com.syvoto.yfiles.utils.MA ON_HANDLE_CLICK = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#OnHandleClick(com.syvoto.yfiles.view.input.Transition)");

  static final com.syvoto.yfiles.utils.MA IS_MUTEX_LOST = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsMutexLostEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final com.syvoto.yfiles.utils.MA ON_RELEASE_AFTER_PRESS = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#OnReleaseAfterPress(com.syvoto.yfiles.view.input.Transition)");

  static final com.syvoto.yfiles.utils.MA IS_VALID_DRAG = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#IsValidDrag(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final com.syvoto.yfiles.utils.MA BEGIN_DRAG = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#BeginDrag(com.syvoto.yfiles.view.input.Transition)");

  static final com.syvoto.yfiles.utils.MA IS_VALID_RELEASE = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#IsValidRelease(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final com.syvoto.yfiles.utils.MA IS_VALID_CANCEL = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#IsValidCancel(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final com.syvoto.yfiles.utils.MA IS_VALID_DISABLE_SNAPPING = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#IsValidDisableSnapping(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final com.syvoto.yfiles.utils.MA ON_DISABLE_SNAPPING = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#OnDisableSnapping(com.syvoto.yfiles.view.input.Transition)");

  static final com.syvoto.yfiles.utils.MA ON_DRAG = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#OnDrag(com.syvoto.yfiles.view.input.Transition)");

  static final com.syvoto.yfiles.utils.MA CANCEL_DRAG = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#CancelDrag(com.syvoto.yfiles.view.input.Transition)");

  static final com.syvoto.yfiles.utils.MA END_DRAG_AND_CONTINUE = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#EndDragAndContinue(com.syvoto.yfiles.view.input.Transition)");

  static final com.syvoto.yfiles.utils.MA IS_VALID_ENABLE_SNAPPING = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#IsValidEnableSnapping(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final com.syvoto.yfiles.utils.MA ON_REENABLE_SNAPPING = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#OnReenableSnapping(com.syvoto.yfiles.view.input.Transition)");


  /**
   * Predicates dispatch the same way as the actions; IS_HOVERING is the only one with side
   * effects, because it calls updateHandleUnderMouse.
   */
  static mC createPredicate(final HandleInputMode owner, final com.syvoto.yfiles.utils.MA key) {
    return new mC() {
      @Override
      public boolean ā(Object sender, com.syvoto.yfiles.utils.D_2 arg) {
        if (key == HandleInputMode.IS_VALID_ENABLE_SNAPPING) {
          return owner.matchesEnableSnapping(sender, arg);
        } else
          if (key == HandleInputMode.IS_VALID_DISABLE_SNAPPING) {
            return owner.matchesDisableSnapping(sender, arg);
          } else
            if (key == HandleInputMode.IS_VALID_CANCEL) {
              return owner.matchesCancel(sender, arg);
            } else
              if (key == HandleInputMode.IS_VALID_RELEASE) {
                return owner.matchesReleased(sender, arg);
              } else
                if (key == HandleInputMode.IS_VALID_DRAG) {
                  return owner.matchesDragged(sender, arg);
                } else
                  if (key == HandleInputMode.IS_VALID_CLICK) {
                    return owner.matchesClicked(sender, arg);
                  } else
                    if (key == HandleInputMode.IS_HOVERING) {
                      return owner.updateHandleUnderMouse(sender, arg);
                    } else
                      throw new IllegalArgumentException();
      }
    };
  }

  /**
   * Separate factory because the mutex-lost test is answered by the machine, not by this mode.
   */
  static mC createMachinePredicate(final M machine, final com.syvoto.yfiles.utils.MA key) {
    return new mC() {
      @Override
      public boolean ā(Object sender, com.syvoto.yfiles.utils.D_2 arg) {
        if (key == HandleInputMode.IS_MUTEX_LOST) {
          return machine.ć(sender, arg);
        } else
          throw new IllegalArgumentException();
      }
    };
  }


  static final com.syvoto.yfiles.utils.MA ON_ARM = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#Arm(com.syvoto.yfiles.view.input.State,com.syvoto.yfiles.view.input.State)");

  static final com.syvoto.yfiles.utils.MA ON_DISARM = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#Disarm(com.syvoto.yfiles.view.input.State,com.syvoto.yfiles.view.input.State)");

  static final com.syvoto.yfiles.utils.MA ON_DEACTIVATE = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#Deactivate(com.syvoto.yfiles.view.input.Transition)");

  static final com.syvoto.yfiles.utils.MA IS_HOVERING = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#IsHovering(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  static final com.syvoto.yfiles.utils.MA ON_ACTIVATE = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#Activate(com.syvoto.yfiles.view.input.Transition)");

  static final com.syvoto.yfiles.utils.MA ON_VALID_PRESS = com.syvoto.yfiles.utils.MA.ā("com.syvoto.yfiles.view.input.HandleInputMode#OnValidPress(com.syvoto.yfiles.view.input.Transition)");

  private void endDragAndContinue(EC transition) {
    // After committing, machine.ă is called with this mode and D_2.ā, which gives dragEnded an
    // event to act on without waiting for new input.
    finishDrag(transition);

    machine.ă(this, com.syvoto.yfiles.utils.D_2.ā);
  }

  private void onActivate(EC transition) {
    У();
  }

  private void onDeactivate(EC transition) {
    Ж();
  }

  /**
   * Set by the snap-off transition, cleared by re-enable and on entering armed, and passed to the
   * helper on every update and on the commit.
   */
  private boolean snapDisabled;
  /**
   * The helper resolved in beginDrag; it wraps the input context, reshapes each delta, and is set
   * to null after the commit or cancel.
   */
  private com.syvoto.yfiles.view.input.A_2 handleInput;

  /**
   * With an active helper the drag is recomputed at once, so the handle jumps to the snapped
   * position without waiting for the next move.
   */
  private void onReenableSnapping(EC transition) {
    snapDisabled = false;
    if (handleInput != null && handleInput.ď()) {
      onDrag(transition);
    }
  }

  private void onDisableSnapping(EC transition) {
    snapDisabled = true;
    if (handleInput != null && handleInput.ď()) {
      onDrag(transition);
    }
  }

  /**
   * Combined through XA.ā and XA.ą; null means no listener, which onHitTest checks.
   */
  private com.syvoto.yfiles.utils.W.A_2<J> hitTestListeners;

  public final void addHitTestListener(@Nonnull com.syvoto.yfiles.utils.W<J> value) {
    hitTestListeners = com.syvoto.yfiles.utils.XA.ā(hitTestListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }


  public final void removeHitTestListener(@Nonnull com.syvoto.yfiles.utils.W<J> value) {
    hitTestListeners = com.syvoto.yfiles.utils.XA.ą(hitTestListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }

  /**
   * Fires an event that asks registered listeners if a given handle is hit by the current mouse position or not.
   */
  protected void onHitTest(@Nonnull J evt) {
    // Listeners may mark the event as handled; findHandle then uses the handle they set instead of
    // its own search.
    if (hitTestListeners != null) {
      hitTestListeners.ā(this, evt);
    }
  }

  /**
   * Made by beginDrag or lazily by findHandle, and passed to the handle on start, update, commit
   * and restore.
   */
  private l dragInputContext;
  private eB dragHandle;

  /**
   * Gives the handle group its drawing: the group hands over the handle collection through Ă and
   * gets back this object, whose visual methods build or update a HandleOverlay.
   */
  private static final class HandleContext implements com.syvoto.yfiles.view.s, com.syvoto.yfiles.view.TB {
    private Collection<eB> handles;
    private final HandleInputMode mode;

    public HandleContext(HandleInputMode mode) {
      this.mode = mode;
    }


    @Override
    public final com.syvoto.yfiles.view.TB Ă(Object ctx) {
      // Anything other than a Collection gives null, which HandleOverlay.update treats as no
      // handles.
      handles = ctx instanceof Collection ? (Collection)ctx : null;
      return this;
    }

    @Override
    public final boolean ā(com.syvoto.yfiles.view.DA cnv, com.syvoto.yfiles.view.__ ctx) {
      return true;
    }

    @Override
    public final com.syvoto.yfiles.view.T Ą(Object ctx) {
      return com.syvoto.yfiles.view.T.Ī;
    }

    @Override
    public final com.syvoto.yfiles.view.RA ă(Object ctx) {
      return com.syvoto.yfiles.view.RA.ő;
    }

    @Override
    public final VC ą(Object ctx) {
      return VC.Ő;
    }

    @Override
    public final com.syvoto.yfiles.view.K ā(com.syvoto.yfiles.view.EB cnv) {
      HandleOverlay overlay = new HandleOverlay();
      overlay.update(cnv, handles, mode);
      return overlay;
    }

    /**
     * An existing HandleOverlay is updated in place; any other old visual goes to VB.ā before a
     * fresh overlay is built.
     */
    @Override
    public final com.syvoto.yfiles.view.K ā(com.syvoto.yfiles.view.EB cnv, com.syvoto.yfiles.view.K oldVisual) {
      HandleOverlay overlay = oldVisual instanceof HandleOverlay ? (HandleOverlay)oldVisual : null;
      if (overlay != null) {
        overlay.update(cnv, handles, mode);
        return overlay;
      } else {
        com.syvoto.yfiles.view.VB.ā(cnv, oldVisual);
        return ā(cnv);
      }
    }

    /**
     * Keeps one HandleEntry per handle, matched by iteration order, so a visual is reused as long
     * as its handle stays at the same index.
     */
    private static class HandleOverlay extends com.syvoto.yfiles.view.wA {
      private final ArrayList<HandleEntry> entries = new ArrayList<>();
      private static final Collection<eB> EMPTY_HANDLES = com.syvoto.yfiles.utils.v.EMPTY;

      /**
       * Starts from Ɓ() so update calls Ă only when the chosen transform object changes.
       */
      HandleOverlay() {
        lastTransform = Ɓ();
      }

      /**
       * Reuses entries by index. With 5 entries and 3 handles, entries 0 to 2 are updated, the
       * visuals of 3 and 4 are removed and the list is cut to 3; with 3 entries and 5 handles, the
       * first 3 are updated through the iterator and 2 new entries are appended.
       */
      final void update(com.syvoto.yfiles.view.EB cnv, Collection<eB> handles, final HandleInputMode mode) {
        AffineTransform transform = mode.О() ? cnv.ड़() : cnv.ग़();
        // Compared by reference, so only a different transform object causes the Ă call.
        if (transform != lastTransform) {
          lastTransform = transform;
          Ă(transform);
        }
        if (handles == null) {
          handles = EMPTY_HANDLES;
        }
        int numHandles = handles.size();
        int numCaches = entries.size();
        if (numHandles <= numCaches) {
          int i = 0;
          for (eB handle : handles) {
            entries.get(i).update(handle, cnv, mode, this);
            i++;
          }
          int stop = i;
          for (; i < numCaches; ++i) {
            HandleEntry item = entries.get(i);
            entries.set(i, (HandleEntry)null);
            Ƃ().remove(item.visual);
          }

          if (stop < entries.size()) {
            entries.subList(stop, entries.size()).clear();
          }
          return;
        }
        com.syvoto.yfiles.utils.r it = com.syvoto.yfiles.utils.B_2.ā(handles);
        int i = 0;

        // No check of the iterator's result is needed here because this branch runs only when
        // there are more handles than entries.
        for (; i < numCaches;) {
          it.У();
          eB handle = (eB)it.Т();
          entries.get(i).update(handle, cnv, mode, this);
          i++;
        }

        // Reserves room for the new entries plus 5 more.
        entries.ensureCapacity(numHandles + 5);

        while (it.У()) {
          eB handle = (eB)it.Т();
          HandleEntry item = new HandleEntry();
          item.update(handle, cnv, mode, this);
          entries.add(item);
        }
      }

      private AffineTransform lastTransform;

      /**
       * Remembers the position the visual was made for; a position change rebuilds the visual from
       * scratch, otherwise the template updates the existing one.
       */
      private static class HandleEntry {
        private P lastPosition = P.č;
        com.syvoto.yfiles.view.K visual;

        public final void update(eB handle, com.syvoto.yfiles.view.EB cnv, HandleInputMode mode, HandleOverlay overlay) {
          List children = overlay.Ƃ();
          if (!handle.ڇ().equals(lastPosition)) {
            if (visual != null) {
              children.remove(visual);
            }
            lastPosition = handle.ڇ();
            visual = mode.ā(cnv, handle);
            // A missing template gives no visual, and nothing is added to the overlay's children.
            if (visual == null) {
              return;
            }

            children.add(visual);
            return;
          }
          if (visual != null) {
            com.syvoto.yfiles.view.K newVisual = mode.handleVisualsFor(cnv).ā(handle, cnv, visual);
            // When the template returns a different object, the old one is swapped out of the
            // overlay's children; a null result leaves the entry without a visual.
            if (visual != newVisual) {
              children.remove(visual);
              visual = newVisual;
              if (visual != null) {
                children.add(visual);
              }
            }
          }
        }
      }

    }

  }

  private boolean dragInProgress;

  public final boolean isDragInProgress() {
    return dragInProgress;
  }

  private final void setDragInProgress(boolean value) {
    dragInProgress = value;
  }

  /**
   * Default hit test on the absolute offsets. The threshold is Ф().י() plus 1.5, or 3 without a
   * canvas: with 3, offsets (2, 3) hit and (4, 0) miss, as both axes must be within it.
   */
  protected boolean ā(@Nonnull eB handle, @Nonnull PointD absoluteLocation, @Nonnull PointD relativeLocation) {
    double sensitivity = Ф() != null ? Ф().י() + 1.5 : 3;
    return relativeLocation.x <= sensitivity && relativeLocation.y <= sensitivity;
  }

  /**
   * Copied into pressPoint when a drag begins.
   */
  private PointD validPressLocation = new PointD();
  /**
   * Backs the stage that startHandle returns; finishDrag passes true, cancelDrag and a later
   * startHandle pass false, and each then sets the field to null.
   */
  private com.syvoto.yfiles.utils.LA<Boolean> completion;
  /**
   * Filled by whoever receives the input context, since createInputContext offers this set for GC;
   * every new context and every finished or canceled drag empties it.
   */
  private final ED selectedItems = new ED(new java.util.HashSet<>());

  /**
   * Wraps the live set, so the result reflects items added during the current drag.
   */
  @Nonnull
  public final com.syvoto.yfiles.utils.GA<com.syvoto.yfiles.graph.PA> getAffectedItems() {
    return com.syvoto.yfiles.utils.GA.ā(selectedItems.ā());
  }

  @Nullable
  protected eB findHandle(@Nonnull PointD viewPoint) {
    // Reuses the drag context when one exists, so a hit test does not clear selectedItems the way
    // createInputContext does.
    dragInputContext = dragInputContext != null
        ? dragInputContext
        : createInputContext();

    J hitTestEvent = new J(dragInputContext, viewPoint);
    onHitTest(hitTestEvent);

    if (hitTestEvent.Ĩ()) {
      return hitTestEvent.ħ();
    } else
      return findNearestHandle(viewPoint);
  }

  @Nullable
  protected eB findNearestHandle(@Nonnull PointD viewPoint) {
    double currentDist = Double.MAX_VALUE;
    eB result = null;

    // The view point is converted once with Ф().ğ and each handle is measured against that result.
    PointD location = Ф().ğ(viewPoint);

    for (eB item : handles) {
      PointD pc = getHandleLocation(item, location, false);
      double x = Math.abs(pc.x);
      double y = Math.abs(pc.y);
      double dist = x + y;
      // Picks the smallest Manhattan distance among accepted handles: offsets (-2, 3) give 5 and
      // beat an earlier 6, but only if ā accepts (2, 3); a tie keeps the earlier handle, and an
      // empty collection gives null.
      if (dist < currentDist) {
        if (ā(item, location, new PointD(x, y))) {
          currentDist = dist;
          result = item;
        }
      }
    }
    return result;
  }

  @Nonnull
  private PointD getHandleLocation(eB handle, @Nonnull PointD location, boolean sloppy) {
    PointD hitTestLocation = com.syvoto.yfiles.geometry.L.ā(handle.م());

    // The handle's location goes through Ф().ě, is shifted by getHandleOffset, goes back through
    // Ф().Ġ and is taken relative to location with PointD.Ċ.
    PointD hitTestCenter = PointD.đ(Ф().ě(hitTestLocation), getHandleOffset(handle, sloppy));
    return PointD.Ċ(location, Ф().Ġ(hitTestCenter));
  }

  @Nonnull
  private PointD getHandleOffset(eB handle, boolean sloppy) {
    // d is 3, plus Ф().י() in the sloppy case; all shown callers pass false.
    double d = sloppy ? Ф().י() + 3.0 : 3.0;

    // Each flag of P.Ē found in the position adds its own shift: with d equal to 3, P.Đ gives y
    // -3, P.Ċ x +2, P.ċ y +2 and P.Ĉ x -3, so a position with P.Đ and P.Ċ yields (2, -3).
    P position = handle.ڇ().Ą(P.Ē);

    double x = 0;
    double y = 0;

    if (P.Đ.equals(position.Ą(P.Đ))) {
      y = y - d;
    }
    if (P.Ċ.equals(position.Ą(P.Ċ))) {
      x = x + (d - 1);
    }
    if (P.ċ.equals(position.Ą(P.ċ))) {
      y = y + (d - 1);
    }
    if (P.Ĉ.equals(position.Ą(P.Ĉ))) {
      x = x - d;
    }
    return new PointD(x, y);
  }

  /**
   * The overloads fall back to position P.Ĕ and a null cursor; each creates an eD and adds it
   * through addHandle.
   */
  @Nonnull
  public final eB createHandle(@Nonnull com.syvoto.yfiles.geometry.B_2 point, @Nullable java.awt.Cursor cursor) {
    return createHandle(point, cursor, P.Ĕ);
  }

  @Nonnull
  public final eB createHandle(@Nonnull com.syvoto.yfiles.geometry.B_2 point) {
    return createHandle(point, (java.awt.Cursor)null, P.Ĕ);
  }

  @Nonnull
  public final eB createHandle(@Nonnull com.syvoto.yfiles.geometry.B_2 point, @Nullable java.awt.Cursor cursor, @Nonnull P position) {
    eD handle = new eD(point, position, cursor);
    addHandle(handle);
    return handle;
  }

  public final void addHandle(@Nonnull eB handle) {
    // Duplicates are ignored, so adding a handle twice neither grows the collection nor repaints.
    if (!handles.contains(handle)) {
      handles.add(handle);
      А();
    }
  }

  public final void removeHandle(@Nonnull eB handle) {
    // Repaints only when the collection reports that it removed something.
    if (handles.remove(handle)) {
      А();
    }
  }

  /**
   * Updating and updated events bracket the move and share the cached args from Л().
   */
  private void onDrag(EC transition) {
    uA args = Л();
    this.fireDragUpdating(args);

    updateDrag();

    this.fireDragUpdated(args);
  }

  /**
   * Like onDrag but commits: after a last update the delta, shaped by the helper when there is
   * one, is passed to the handle's ā, and then the flag, the machine, the completion, the
   * listeners and the dragged handle are cleared in that order.
   */
  private void finishDrag(EC transition) {
    uA args = Л();
    this.fireDragFinishing(args);

    updateDrag();

    eB handle = dragHandle;
    if (handle != null) {
      committing = true;

      PointD newLocation = machine.Ę();
      PointD dragDelta = PointD.đ(startLocation, PointD.Ċ(newLocation, pressPoint));

      if (handleInput != null) {
        // Last use of the helper for this drag; it is cleared so a later cancel does not call it.
        dragDelta = handleInput.Ă(dragDelta, snapDisabled).ā();
        handleInput = null;
      }

      handle.ā(dragInputContext, startLocation, dragDelta);
      Е().ā(handle.چ());

      committing = false;
    }

    setDragInProgress(false);

    machine.Ē();

    if (completion != null) {
      completion.Ă(true);
      completion = null;
    }

    this.fireDragFinished(args);

    if (handle == dragHandle) {
      dragHandle = null;
    }

    selectedItems.ā().clear();
  }

  /**
   * Creates the input mode context for the interaction that follows.
   * <p>
   * Its lookup provides the set of affected items for {@link GC}.
   * </p>
   */
  @Nonnull
  protected l createInputContext() {
    // Clears the affected items first, so each interaction starts with an empty set; the child
    // context answers GC lookups with that set, and an active helper gets to wrap it.
    selectedItems.ā().clear();
    l childContext = l.ā(this, ā(), new com.syvoto.yfiles.graph.LA() {
      @Override
      public Object Ă(Object key, Class type) {
        return type == GC.class ? selectedItems : null;
      }
    });

    if (handleInput != null) {
      return handleInput.ā(childContext);
    }

    return childContext;
  }

  private void updateDrag() {
    // Recomputes the delta from the current point on every call, so a delta never builds on an
    // earlier one.
    PointD newLocation = machine.Ę();

    eB handle = dragHandle;
    if (handle != null) {
      PointD dragDelta = PointD.đ(startLocation, PointD.Ċ(newLocation, pressPoint));
      // Without a helper the raw delta goes to the handle in an IA with aC.ĸ; with one, the
      // helper's result is used and the helper is then given both the raw delta and the result.
      IA result = new IA(dragDelta, aC.ĸ);
      if (handleInput != null) {
        result = handleInput.ā(dragDelta, snapDisabled);
      }

      handle.Ă(dragInputContext, startLocation, result.ā());
      if (handleInput != null) {
        handleInput.ā(dragDelta, result);
      }

      Е().ā(handle.چ());
    }

    // The repaint runs only when there is a dragged handle, so a drag without one changes nothing
    // visible.
    if (handle != null) {
      А();
    }
  }

  /**
   * Order matters: the helper is resolved before the context is made so it can wrap it, and
   * listeners hear starting before the handle is captured and started.
   */
  private void beginDrag(EC transition) {
    startingDrag = true;

    // startHandle and the press normally supply a handle; this hit test covers the case where none
    // was found yet.
    if (currentHandle == null && Ф() != null) {
      updateHandleUnderMouse(Ф(), Ф().ו());
    }

    if (!Ч()) {
      machine.Ă();
    }

    if (currentHandle != null) {
      handleInput = resolveHandleInput();
    }

    dragInputContext = createInputContext();

    this.fireDragStarting(Л());

    if (currentHandle != null) {
      dragHandle = currentHandle;

      pressPoint = validPressLocation;
      startLocation = com.syvoto.yfiles.geometry.L.ā(dragHandle.م());

      if (handleInput != null) {
        handleInput.ā(dragInputContext, startLocation);
      }

      // The handle's start call gets the same context that later updates, the commit and the
      // restore use.
      dragHandle.ā(dragInputContext);
      Е().ā(dragHandle.چ());

      this.setDragInProgress(true);
      this.fireDragStarted(Л());

      if (handleInput != null) {
        handleInput.č();
        if (HB.ƻ) {
          this.setDragInProgress(true);
          this.fireDragStarted(Л());
        }
      }
    }
    else {
      // Without a handle the drag still counts as in progress and started fires, but updates and
      // the commit then do nothing to any handle.
      this.setDragInProgress(true);
      this.fireDragStarted(Л());
    }

    startingDrag = false;

    // Runs one update at once so the handle follows the point that triggered the drag.
    onDrag(transition);
  }

  /**
   * Each event keeps a combined listener chain changed through XA.ā and XA.ą; null means nobody
   * listens, which the fire methods check.
   */
  private com.syvoto.yfiles.utils.W.A_2<uA> dragFinishingListeners;

  public final void addDragFinishingListener(@Nonnull com.syvoto.yfiles.utils.W<uA> value) {
    dragFinishingListeners = com.syvoto.yfiles.utils.XA.ā(dragFinishingListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }


  public final void removeDragFinishingListener(@Nonnull com.syvoto.yfiles.utils.W<uA> value) {
    dragFinishingListeners = com.syvoto.yfiles.utils.XA.ą(dragFinishingListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }

  private com.syvoto.yfiles.utils.W.A_2<uA> dragFinishedListeners;

  public final void addDragFinishedListener(@Nonnull com.syvoto.yfiles.utils.W<uA> value) {
    dragFinishedListeners = com.syvoto.yfiles.utils.XA.ā(dragFinishedListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }


  public final void removeDragFinishedListener(@Nonnull com.syvoto.yfiles.utils.W<uA> value) {
    dragFinishedListeners = com.syvoto.yfiles.utils.XA.ą(dragFinishedListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }

  private com.syvoto.yfiles.utils.W.A_2<uA> dragStartingListeners;

  public final void addDragStartingListener(@Nonnull com.syvoto.yfiles.utils.W<uA> value) {
    dragStartingListeners = com.syvoto.yfiles.utils.XA.ā(dragStartingListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }


  public final void removeDragStartingListener(@Nonnull com.syvoto.yfiles.utils.W<uA> value) {
    dragStartingListeners = com.syvoto.yfiles.utils.XA.ą(dragStartingListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }

  private com.syvoto.yfiles.utils.W.A_2<uA> dragStartedListeners;

  public final void addDragStartedListener(@Nonnull com.syvoto.yfiles.utils.W<uA> value) {
    dragStartedListeners = com.syvoto.yfiles.utils.XA.ā(dragStartedListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }


  public final void removeDragStartedListener(@Nonnull com.syvoto.yfiles.utils.W<uA> value) {
    dragStartedListeners = com.syvoto.yfiles.utils.XA.ą(dragStartedListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }

  private com.syvoto.yfiles.utils.W.A_2<uA> dragUpdatingListeners;

  public final void addDragUpdatingListener(@Nonnull com.syvoto.yfiles.utils.W<uA> value) {
    dragUpdatingListeners = com.syvoto.yfiles.utils.XA.ā(dragUpdatingListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }


  public final void removeDragUpdatingListener(@Nonnull com.syvoto.yfiles.utils.W<uA> value) {
    dragUpdatingListeners = com.syvoto.yfiles.utils.XA.ą(dragUpdatingListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }

  private com.syvoto.yfiles.utils.W.A_2<uA> dragUpdatedListeners;

  public final void addDragUpdatedListener(@Nonnull com.syvoto.yfiles.utils.W<uA> value) {
    dragUpdatedListeners = com.syvoto.yfiles.utils.XA.ā(dragUpdatedListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }


  public final void removeDragUpdatedListener(@Nonnull com.syvoto.yfiles.utils.W<uA> value) {
    dragUpdatedListeners = com.syvoto.yfiles.utils.XA.ą(dragUpdatedListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }

  private com.syvoto.yfiles.utils.W.A_2<uA> dragCanceledListeners;

  public final void addDragCanceledListener(@Nonnull com.syvoto.yfiles.utils.W<uA> value) {
    dragCanceledListeners = com.syvoto.yfiles.utils.XA.ā(dragCanceledListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }


  public final void removeDragCanceledListener(@Nonnull com.syvoto.yfiles.utils.W<uA> value) {
    dragCanceledListeners = com.syvoto.yfiles.utils.XA.ą(dragCanceledListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }

  private com.syvoto.yfiles.utils.W.A_2<uA> dragCancelingListeners;

  public final void addDragCancelingListener(@Nonnull com.syvoto.yfiles.utils.W<uA> value) {
    dragCancelingListeners = com.syvoto.yfiles.utils.XA.ā(dragCancelingListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }


  public final void removeDragCancelingListener(@Nonnull com.syvoto.yfiles.utils.W<uA> value) {
    dragCancelingListeners = com.syvoto.yfiles.utils.XA.ą(dragCancelingListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }

  private com.syvoto.yfiles.utils.W.A_2<DA> handleClickedListeners;

  public final void addHandleClickedListener(@Nonnull com.syvoto.yfiles.utils.W<DA> value) {
    handleClickedListeners = com.syvoto.yfiles.utils.XA.ā(handleClickedListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }

  public final void removeHandleClickedListener(@Nonnull com.syvoto.yfiles.utils.W<DA> value) {
    handleClickedListeners = com.syvoto.yfiles.utils.XA.ą(handleClickedListeners, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }

  /**
   * The fire methods are protected so subclasses can react around the listeners; each one does
   * nothing when no listener is registered.
   */
  protected void fireDragStarting(@Nonnull uA args) {
    if (dragStartingListeners != null) {
      dragStartingListeners.ā(this, args);
    }
  }

  protected void fireDragStarted(@Nonnull uA args) {
    if (dragStartedListeners != null) {
      dragStartedListeners.ā(this, args);
    }
  }

  protected void fireDragUpdating(@Nonnull uA args) {
    if (dragUpdatingListeners != null) {
      dragUpdatingListeners.ā(this, args);
    }
  }

  protected void fireDragUpdated(@Nonnull uA args) {
    if (dragUpdatedListeners != null) {
      dragUpdatedListeners.ā(this, args);
    }
  }

  protected void fireDragFinished(@Nonnull uA args) {
    if (dragFinishedListeners != null) {
      dragFinishedListeners.ā(this, args);
    }
  }

  protected void fireDragFinishing(@Nonnull uA args) {
    if (dragFinishingListeners != null) {
      dragFinishingListeners.ā(this, args);
    }
  }

  protected void fireDragCanceled(@Nonnull uA args) {
    if (dragCanceledListeners != null) {
      dragCanceledListeners.ā(this, args);
    }
  }

  protected void fireDragCanceling(@Nonnull uA args) {
    if (dragCancelingListeners != null) {
      dragCancelingListeners.ā(this, args);
    }
  }

  protected void fireHandleClicked(@Nonnull DA evt) {
    if (handleClickedListeners != null) {
      handleClickedListeners.ā(this, evt);
    }
  }

  /**
   * Builds a visual for one handle through the template cache; a null result means no template
   * exists for its position.
   */
  protected com.syvoto.yfiles.view.K ā(com.syvoto.yfiles.view.EB cnv, eB handle) {
    return handleVisualsFor(cnv).ā(handle, cnv);
  }

  /**
   * The cache is built from the first canvas passed after install, so client properties changed
   * later are not seen until the next install.
   */
  private HandleVisuals handleVisualsFor(com.syvoto.yfiles.view.EB cnv) {
    if (handleVisuals == null) {
      handleVisuals = new HandleVisuals(cnv, this);
    }
    return handleVisuals;
  }

  /**
   * Holds one template per combination of side and position, and draws each handle as a 6 by 6
   * rectangle at its offset center.
   */
  private static class HandleVisuals {
    private final com.syvoto.yfiles.view.HB[][] templates;
    private final HandleInputMode owner;

    /**
     * Maps the masked code to a column: 0 to 0, 2 to 2, 4 to 3, 8 to 4, 16 to 5, 32 to 6, and
     * anything else to 1, seven columns in all, matching the position count.
     */
    private static int getPositionIndex(@Nonnull P position) {
      switch (position.Ą(P.ĉ).ą()) {
        case 2:
          return 2;
        case 4:
          return 3;
        case 8:
          return 4;
        case 16:
          return 5;
        case 32:
          return 6;
        case 0:
          return 0;
      }
      return 1;
    }

    /**
     * Maps the masked code to a row: 256 to 1, 512 to 2, 768 to 3, and anything else to 0, four
     * rows for the four directions.
     */
    private static int getSideIndex(@Nonnull P position) {
      switch (position.Ą(P.ē).ą()) {
        case 256:
          return 1;
        case 512:
          return 2;
        case 768:
          return 3;
      }

      return 0;
    }

    public HandleVisuals(com.syvoto.yfiles.view.EB cnv, HandleInputMode owner) {
      this.owner = owner;

      // Positions follow the column order of each key row: default, move, resize, rotate, shear,
      // warp, invisible.
      final P[] positions = new P[]{P.Ĕ, P.ĕ, P.Ď, P.Č, P.ď, P.Ć, P.č};
      final P[] directions = new P[]{P.ć, P.ą, P.Ą, P.ă};
      final com.syvoto.yfiles.view.Z[][] keys = new com.syvoto.yfiles.view.Z[][] {
          new com.syvoto.yfiles.view.Z[] {HANDLE_DRAWING_DEFAULT_KEY, HANDLE_DRAWING_MOVE_KEY, HANDLE_DRAWING_RESIZE_KEY, HANDLE_DRAWING_ROTATE_KEY, HANDLE_DRAWING_SHEAR_KEY, HANDLE_DRAWING_WARP_KEY, HANDLE_DRAWING_INVISIBLE_KEY},
          new com.syvoto.yfiles.view.Z[] {HANDLE_DRAWING_DEFAULT_VARIANT2_KEY, HANDLE_DRAWING_MOVE_VARIANT2_KEY, HANDLE_DRAWING_RESIZE_VARIANT2_KEY, HANDLE_DRAWING_ROTATE_VARIANT2_KEY, HANDLE_DRAWING_SHEAR_VARIANT2_KEY, HANDLE_DRAWING_WARP_VARIANT2_KEY, HANDLE_DRAWING_INVISIBLE_VARIANT2_KEY},
          new com.syvoto.yfiles.view.Z[] {HANDLE_DRAWING_DEFAULT_VARIANT3_KEY, HANDLE_DRAWING_MOVE_VARIANT3_KEY, HANDLE_DRAWING_RESIZE_VARIANT3_KEY, HANDLE_DRAWING_ROTATE_VARIANT3_KEY, HANDLE_DRAWING_SHEAR_VARIANT3_KEY, HANDLE_DRAWING_WARP_VARIANT3_KEY, HANDLE_DRAWING_INVISIBLE_VARIANT3_KEY},
          new com.syvoto.yfiles.view.Z[] {HANDLE_DRAWING_DEFAULT_VARIANT4_KEY, HANDLE_DRAWING_MOVE_VARIANT4_KEY, HANDLE_DRAWING_RESIZE_VARIANT4_KEY, HANDLE_DRAWING_ROTATE_VARIANT4_KEY, HANDLE_DRAWING_SHEAR_VARIANT4_KEY, HANDLE_DRAWING_WARP_VARIANT4_KEY, HANDLE_DRAWING_INVISIBLE_VARIANT4_KEY}
      };
      this.templates = new com.syvoto.yfiles.view.HB[directions.length][positions.length];
      // Without a canvas component no client property is read and every slot falls back to the
      // default template.
      CanvasComponent c = cnv != null ? cnv.ط() : null;

      for (int dir = 0; dir < directions.length; dir++) {
        P direction = directions[dir];
        com.syvoto.yfiles.view.HB previousTemplate = null;
        for (int pos = 0; pos < positions.length; pos++) {
          P position = positions[pos];
          P p = position.ć(direction);
          com.syvoto.yfiles.view.HB visualTemplate = null;
          if (c != null) {
            Object obj = c.getClientProperty(keys[dir][pos]);
            visualTemplate = obj instanceof com.syvoto.yfiles.view.HB ? (com.syvoto.yfiles.view.HB)obj : null;
          }
          // fall back to the template of the previous position in this direction
          if (visualTemplate == null) {
            // Within one direction an unset key inherits the previous position's template: with
            // only the move key set, resize, rotate, shear, warp and invisible reuse the move
            // template, while default uses findDefaultTemplate.
            visualTemplate = previousTemplate;
          }
          if (visualTemplate == null) {
            visualTemplate = findDefaultTemplate(p);
          }
          // The slot comes from the combined position, not from the loop counters, so lookups by a
          // handle's position find the same slot.
          this.templates[getSideIndex(p)][getPositionIndex(p)] = visualTemplate;
          previousTemplate = visualTemplate;
        }
      }
    }

    private com.syvoto.yfiles.view.HB findDefaultTemplate(@Nonnull P p) {
      // The template is looked up under one fixed key, so every position that falls back gets the
      // same template.
      Object obj = com.syvoto.yfiles.view.x.Ă().get(new com.syvoto.yfiles.view.Z(HandleInputMode.class, "Drawing"));
      return obj instanceof com.syvoto.yfiles.view.HB ? (com.syvoto.yfiles.view.HB)obj : null;
    }

    public final com.syvoto.yfiles.view.K ā(eB handle, com.syvoto.yfiles.view.EB cnv) {
      P position = handle.ڇ();
      com.syvoto.yfiles.view.HB visualTemplate = templates[getSideIndex(position)][getPositionIndex(position)];
      PointD location = getHandleCenter(handle, cnv, owner);
      // A missing template gives null, and HandleEntry then keeps no visual for that handle.
      return visualTemplate != null ? visualTemplate.ā(cnv, new RectD(location.x, location.y, 6, 6), handle) : null;
    }

    public final com.syvoto.yfiles.view.K ā(eB handle, com.syvoto.yfiles.view.EB cnv, com.syvoto.yfiles.view.K oldVisual) {
      P position = handle.ڇ();
      com.syvoto.yfiles.view.HB visualTemplate = templates[getSideIndex(position)][getPositionIndex(position)];
      PointD location = getHandleCenter(handle, cnv, owner);
      return visualTemplate != null ? visualTemplate.ā(cnv, oldVisual, new RectD(location.x, location.y, 6, 6), handle) : null;
    }

    @Nonnull
    private PointD getHandleCenter(eB handle, com.syvoto.yfiles.view.EB cnv, HandleInputMode mode) {
      // The handle's location passes through cnv.Ń, is shifted by the same offset the hit test
      // uses, and also through cnv.ł when the О() flag is set.
      com.syvoto.yfiles.geometry.V absCenter = handle.م();
      PointD center = cnv.Ń(new PointD(absCenter));
      PointD viewPortCenter = PointD.đ(center, mode.getHandleOffset(handle, false));
      if (mode.О()) {
        viewPortCenter = cnv.ł(viewPortCenter);
      }

      return new PointD(viewPortCenter.x, viewPortCenter.y);
    }
  }
}
