package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.S;
import com.syvoto.yfiles.graph.xA;
import com.syvoto.yfiles.utils.D_2;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.T;
import com.syvoto.yfiles.utils.W;
import com.syvoto.yfiles.utils.XA;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.EB;
import com.syvoto.yfiles.view.ShapeVisual;
import com.syvoto.yfiles.view.K;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.TB;
import com.syvoto.yfiles.view.Z;
import com.syvoto.yfiles.view.__;
import com.syvoto.yfiles.view.s;
import com.syvoto.yfiles.view.wA;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An input mode that lets the user draw a lasso, either freehand or as a sequence of straight segments.
 */
@T(ā=false, Ă=true, ă=false)
public class LassoSelectionInputMode implements qB {
  
  /**
   * Key used to retrieve the <c>lassoPen</c> settings that will be queried by
   * objects with default visualization.
   * <p>
   * This value is an instance of <see cref="Pen"/>
   * that will be used to paint the stroke of the lasso.
   * </p>
   * @see #getLassoPen()
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public static final Z LASSO_PEN_KEY = new Z(LassoSelectionInputMode.class, "LassoPenKey");
  
  /**
   * Key used to retrieve the <c>lassoFill</c> settings that will be queried by
   * objects with default visualization.
   * <p>
   * This value is an instance of <see cref="Paint"/>
   * that will be used to paint the interior of the lasso.
   * </p>
   * @see #getLassoFill()
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public static final Z LASSO_FILL_KEY = new Z(LassoSelectionInputMode.class, "LassoFillKey");
  
  /**
   * Key used to retrieve the <c>finishRegionTemplate</c> settings that will be queried by
   * objects with default visualization.
   * <p>
   * This value is an instance of <see cref="com.syvoto.yfiles.view.HB"/>
   * that will be used to paint the region around the start location.
   * </p>
   * @see #getFinishRegionTemplate()
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public static final Z FINISH_REGION_TEMPLATE_KEY = new Z(LassoSelectionInputMode.class, "FinishRegionTemplateKey");
  
  /**
   * Key used to retrieve the <c>finishRegionHighlightTemplate</c> settings that will be queried by
   * objects with default visualization.
   * <p>
   * This value is an instance of <see cref="com.syvoto.yfiles.view.HB"/>
   * that will be used to paint the region around the start location when
   * the end location is within the tolerance.
   * </p>
   * @see #getFinishRegionHighlightTemplate()
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public static final Z FINISH_REGION_HIGHLIGHT_TEMPLATE_KEY = new Z(LassoSelectionInputMode.class, "FinishRegionHighlightTemplateKey");

  private final M baseMode;
  private l context;
  private dA lassoEvent;
  private int priority;
  private boolean lassoEnabled = true;
  
  /**
   * State entered after a valid begin gesture.
   */
  private pA beginState;
  
  /**
   * State while the lasso is drawn freehand.
   */
  private pA dragFreeState;
  
  /**
   * State while the lasso is drawn as a straight segment.
   */
  private pA dragSegmentState;
  
  /**
   * Method descriptors used to dispatch the state machine's actions and recognizers.
   */
  static final MethodId deactivateMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#Deactivate(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId activateMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#Activate(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId isValidBeginMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#IsValidBegin(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId onValidBeginMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#OnValidBegin(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId isValidPrepareMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#IsValidPrepare(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId prepareMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#Prepare(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId onInvalidBeginMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#OnInvalidBegin(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId isValidDragFreeMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#IsValidDragFree(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId beginMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#Begin(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId isValidFinishMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#IsValidFinish(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId isValidCancelMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#IsValidCancel(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId cancelLassoSelectionMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#CancelLassoSelection(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId endMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#End(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId isValidStartSegmentMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#IsValidStartSegment(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId toggleModeMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#ToggleMode(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId dragMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#Drag(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId isValidDragSegmentMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#IsValidDragSegment(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId isValidEndSegmentMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#IsValidEndSegment(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  final M getBaseMode() {
    return baseMode;
  }

  @Override
  public final int Ă() {
    return priority;
  }
  
  public final void setPriority(final int priority) {
    // The input context is notified only on an actual change, and only once the mode is installed.
    if (this.priority != priority) {
      this.priority = priority;
      if (getInputContext() != null) {
        getInputContext().ā();
      }
    }
  }
  
  /**
   * Gets whether the lasso is enabled.
   */
  public final boolean isLassoEnabled() {
    return lassoEnabled;
  }
  
  /**
   * Sets whether the lasso is enabled.
   */
  public final void setLassoEnabled(final boolean value) {
    // The base mode is updated only on an actual change.
    if (lassoEnabled != value) {
      lassoEnabled = value;
      baseMode.Ă(lassoEnabled);
    }
  }

  /**
   * Cancels the lasso selection if there is one in progress.
   */
  @Override
  public boolean Ą() {
    // The cancel hook runs only when the base mode reports that it cancelled something.
    final boolean result = baseMode.ą();
    if (result) {
      onCancel();
    }
    return result;
  }
  
  /**
   * Gets whether this input mode is enabled.
   */
  @T(ā=false, Ă=true)
  public boolean isEnabled() {
    return baseMode.Ď();
  }
  
  /**
   * Sets whether this input mode is enabled.
   */
  @T(ā=false, Ă=true)
  public void setEnabled(final boolean value) {
    baseMode.ā(value);
  }
  
  /**
   * Gets the context this input mode is registered in.
   * @return The current value of the context property.
   */
  @Override
  public final l ā() {
    return context;
  }

  /**
   * Gets the canvas for which this input mode is being used.
   */
  @Nullable
  final CanvasComponent getCanvasComponent() {
    return context.ط();
  }
  
  /**
   * Gets the input mode context of the base mode, if installed.
   */
  @Nullable
  protected final SB getInputContext() {
    return baseMode.Ĝ();
  }
  
  /**
   * Forwards to the underlying base mode.
   */
  @Override
  public void ă() {
    baseMode.Ě();
  }
  
  /**
   * Installs this input mode in the given context.
   * @param context The value to assign to the context property.
   */
  @Override
  public void ā(final l context, final SB sb) {
    this.context = context;
    this.lassoEvent = null;
    // Values set before installation take precedence. The canvas client properties fill in only
    // those still null.
    this.setLassoPen(this.getLassoPen() != null ? this.getLassoPen() : (Pen)context.ط().getClientProperty(LassoSelectionInputMode.LASSO_PEN_KEY));
    this.setLassoFill(this.getLassoFill() != null ? this.getLassoFill() : (Paint)context.ط().getClientProperty(LassoSelectionInputMode.LASSO_FILL_KEY));
    this.setFinishRegionTemplate(this.getFinishRegionTemplate() != null ? this.getFinishRegionTemplate() : (com.syvoto.yfiles.view.HB)context.ط().getClientProperty(LassoSelectionInputMode.FINISH_REGION_TEMPLATE_KEY));
    this.setFinishRegionHighlightTemplate(this.getFinishRegionHighlightTemplate() != null ? this.getFinishRegionHighlightTemplate() : (com.syvoto.yfiles.view.HB)context.ط().getClientProperty(LassoSelectionInputMode.FINISH_REGION_HIGHLIGHT_TEMPLATE_KEY));
    LassoSelectionInputMode.LassoPainter painter = new LassoSelectionInputMode.LassoPainter(this);
    // The painter is added to the canvas input mode group and is kept through inputModeHandle
    // until uninstall.
    this.inputModeHandle = context.ط().getInputModeGroup().ā(painter, s.ņ);
    // The painter is installed hidden and becomes visible only when the lasso actually begins.
    this.inputModeHandle.Ē(false);
    // States and transitions are built once. Installing again reuses the existing state machine
    // rather than adding duplicate transitions.
    if (!this.initialized) {
      this.initialized = true;
      this.initializeStates();
    }
    // The base mode is installed last, after the painter and states exist, since its transitions
    // call into them.
    this.baseMode.ā(context, sb);
  }
  
  /**
   * Removes this input mode from the given context.
   */
  @Override
  public void ā(final l context) {
    // The handle is null when install never ran, so uninstalling twice does no harm.
    if (this.inputModeHandle != null) {
      this.inputModeHandle.И();
      this.inputModeHandle = null;
    }
    this.baseMode.ā(context);
    this.context = null;
    // The cached event arguments are dropped, so a later install creates new ones for the new
    // context.
    this.lassoEvent = null;
  }
  
  private __ inputModeHandle;
  private boolean initialized;
  
  /**
   * Provides a hook for implementors to perform additional work when the input mode
   * has been enabled and may start listening to input events.
   */
  protected void onActivate() {
  }
  
  protected void resetCursor() {
    getInputContext().ā((Cursor)null);
  }
  
  /**
   * Provides a hook for implementors to perform additional work when this input mode
   * is cancelled.
   */
  protected void onCancel() {
  }
  
  /**
   * Provides a hook for implementors to perform additional work when lasso selection is cancelled.
   */
  protected void onCancelLasso() {
  }

  /**
   * Create a new instance of the input mode.
   */
  public LassoSelectionInputMode() {
    this.baseMode = new M();
    this.baseMode.Ă(this.isLassoEnabled());
    // The lasso path is a single instance for the whole life of the mode. resetLasso and prepare
    // only clear and refill it.
    this.lassoPath = new S(16);
    this.setValidBeginRecognizer(mC.ī);
    this.setPrepareRecognizer(mC.ā);
    this.setDragFreeRecognizer(mC.Ĝ);
    this.setDragSegmentRecognizer(mC.ă);
    this.setStartSegmentRecognizer(mC.Ğ);
    this.setEndSegmentRecognizer(mC.ā);
    this.setFinishRegionRecognizer(mC.Ī);
    this.setFinishRecognizer(mC.Ī);
    // By default three recognizers are combined for cancelling. isValidCancel also accepts the
    // base mode's own cancel recognizer.
    this.setCancelRecognizer(lD.Ă(lD.Ă(mC.Ē, mC.ĩ), mC.Ę));
    // Tolerance 0 means the lasso can't be finished by returning to the start point until a
    // tolerance is set.
    this.setTolerance(0.0);
  }
  
  /**
   * These are the states and transitions of the gesture. Each recognizer and action is dispatched
   * to a private method through its method descriptor.
   */
  private void initializeStates() {
    YA sm = this.baseMode.ă();
    pA stateIdle = sm.ā();
    this.beginState = sm.ą();
    pA prepareState = sm.ą();
    this.dragFreeState = sm.ą();
    this.dragSegmentState = sm.ą();
    // Deactivation and activation are self-transitions on idle, so they never leave the idle
    // state.
    sm.ā(stateIdle, stateIdle, this.baseMode.Ċ(), createAction(this, LassoSelectionInputMode.deactivateMethod));
    sm.ā(stateIdle, stateIdle, this.baseMode.ď(), createAction(this, LassoSelectionInputMode.activateMethod));
    sm.ā(stateIdle, this.beginState, createRecognizer(this, LassoSelectionInputMode.isValidBeginMethod), createAction(this, LassoSelectionInputMode.onValidBeginMethod));
    sm.ā(this.beginState, prepareState, createRecognizer(this, LassoSelectionInputMode.isValidPrepareMethod), createAction(this, LassoSelectionInputMode.prepareMethod));
    // While the begin recognizer keeps matching, the mode stays in the begin state without running
    // any action.
    sm.ā(this.beginState, this.beginState, createRecognizer(this, LassoSelectionInputMode.isValidBeginMethod));
    // Leaving the begin state without preparing resets the cursor through onInvalidBegin.
    sm.ā(this.beginState, stateIdle, mC.ī, createAction(this, LassoSelectionInputMode.onInvalidBeginMethod));
    sm.ā(prepareState, this.dragFreeState, createRecognizer(this, LassoSelectionInputMode.isValidDragFreeMethod), createAction(this, LassoSelectionInputMode.beginMethod));
    // A finish before any drag returns to idle without ending events, because the lasso never
    // began.
    sm.ā(prepareState, stateIdle, createRecognizer(this, LassoSelectionInputMode.isValidFinishMethod));
    sm.ā(this.dragFreeState, stateIdle, createRecognizer(this, LassoSelectionInputMode.isValidCancelMethod), createAction(this, LassoSelectionInputMode.cancelLassoSelectionMethod));
    sm.ā(this.dragFreeState, stateIdle, createRecognizer(this, LassoSelectionInputMode.isValidFinishMethod), createAction(this, LassoSelectionInputMode.endMethod));
    sm.ā(this.dragFreeState, this.dragSegmentState, createRecognizer(this, LassoSelectionInputMode.isValidStartSegmentMethod), createAction(this, LassoSelectionInputMode.toggleModeMethod));
    // This loop extends the freehand lasso on every drag the recognizer accepts.
    sm.ā(this.dragFreeState, this.dragFreeState, createRecognizer(this, LassoSelectionInputMode.isValidDragFreeMethod), createAction(this, LassoSelectionInputMode.dragMethod));
    // A base mode trigger also ends the lasso, through the same end action as a normal finish.
    sm.ā(this.dragFreeState, stateIdle, this.baseMode.č(), createAction(this, LassoSelectionInputMode.endMethod));
    sm.ā(this.dragSegmentState, stateIdle, createRecognizer(this, LassoSelectionInputMode.isValidCancelMethod), createAction(this, LassoSelectionInputMode.cancelLassoSelectionMethod));
    sm.ā(this.dragSegmentState, this.dragSegmentState, createRecognizer(this, LassoSelectionInputMode.isValidDragSegmentMethod), createAction(this, LassoSelectionInputMode.dragMethod));
    sm.ā(this.dragSegmentState, stateIdle, createRecognizer(this, LassoSelectionInputMode.isValidFinishMethod), createAction(this, LassoSelectionInputMode.endMethod));
    // Ending a segment goes back to freehand drawing through the same toggle action that started
    // it.
    sm.ā(this.dragSegmentState, this.dragFreeState, createRecognizer(this, LassoSelectionInputMode.isValidEndSegmentMethod), createAction(this, LassoSelectionInputMode.toggleModeMethod));
    // A base mode trigger also ends the lasso, through the same end action as a normal finish.
    sm.ā(this.dragSegmentState, stateIdle, this.baseMode.č(), createAction(this, LassoSelectionInputMode.endMethod));
  }
  
  /**
   * The action is chosen by the identity of the descriptor. A descriptor without a branch here
   * throws IllegalArgumentException.
   */
  static oA.A_2 createAction(final LassoSelectionInputMode mode, final MethodId method) {
    return new oA.A_2(mode, method, new oA() {
      public void ā(final EC ctx) {
        try {
          if (method == LassoSelectionInputMode.dragMethod) {
            mode.drag(ctx);
            return;
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        try {
          if (method == LassoSelectionInputMode.toggleModeMethod) {
            mode.toggleMode(ctx);
            return;
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        try {
          if (method == LassoSelectionInputMode.endMethod) {
            mode.end(ctx);
            return;
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        try {
          if (method == LassoSelectionInputMode.cancelLassoSelectionMethod) {
            mode.cancelLassoSelection(ctx);
            return;
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        try {
          if (method == LassoSelectionInputMode.beginMethod) {
            mode.begin(ctx);
            return;
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        try {
          if (method == LassoSelectionInputMode.onInvalidBeginMethod) {
            mode.onInvalidBegin(ctx);
            return;
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        try {
          if (method == LassoSelectionInputMode.prepareMethod) {
            mode.prepare(ctx);
            return;
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        try {
          if (method == LassoSelectionInputMode.onValidBeginMethod) {
            mode.onValidBegin(ctx);
            return;
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        try {
          if (method == LassoSelectionInputMode.activateMethod) {
            mode.activate(ctx);
            return;
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        try {
          if (method == LassoSelectionInputMode.deactivateMethod) {
            mode.deactivate(ctx);
            return;
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        throw new IllegalArgumentException();
      }
    });
  }
  
  /**
   * The recognizer is chosen by the identity of the descriptor. A descriptor without a branch here
   * throws IllegalArgumentException.
   */
  static mC createRecognizer(final LassoSelectionInputMode mode, final MethodId method) {
    return new mC() {
      public boolean ā(final Object item, final D_2 args) {
        try {
          if (method == LassoSelectionInputMode.isValidEndLocationMethod) {
            return mode.isValidEndLocation(item, args);
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        try {
          if (method == LassoSelectionInputMode.isValidEndSegmentMethod) {
            return mode.isValidEndSegment(item, args);
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        try {
          if (method == LassoSelectionInputMode.isValidDragSegmentMethod) {
            return mode.isValidDragSegment(item, args);
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        try {
          if (method == LassoSelectionInputMode.isValidStartSegmentMethod) {
            return mode.isValidStartSegment(item, args);
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        try {
          if (method == LassoSelectionInputMode.isValidCancelMethod) {
            return mode.isValidCancel(item, args);
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        try {
          if (method == LassoSelectionInputMode.isValidFinishMethod) {
            return mode.isValidFinish(item, args);
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        try {
          if (method == LassoSelectionInputMode.isValidDragFreeMethod) {
            return mode.isValidDragFree(item, args);
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        try {
          if (method == LassoSelectionInputMode.isValidPrepareMethod) {
            return mode.isValidPrepare(item, args);
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        try {
          if (method == LassoSelectionInputMode.isValidBeginMethod) {
            return mode.isValidBegin(item, args);
          }
        } catch (IllegalArgumentException _Ex) {
          throw _Ex;
        }
        throw new IllegalArgumentException();
      }
    };
  }
  
  /**
   * Activate this mode and start to listen to input events.
   */
  private void activate(final EC ctx) {
    this.onActivate();
  }
  
  /**
   * Deactivate this mode.
   */
  private void deactivate(final EC ctx) {
    this.resetCursor();
  }
  
  /**
   * Executes when the input mode is about to start.
   */
  private void onValidBegin(final EC ctx) {
    getInputContext().ā(getValidBeginCursor());
  }
  
  /**
   * Executes when the input mode is about to start lasso selection but cancels before.
   */
  private void onInvalidBegin(final EC ctx) {
    getInputContext().ā((Cursor)null);
  }
  
  /**
   * Resets the lasso path and starts it at the current location.
   */
  private void prepare(final EC ctx) {
    // The path is cleared before the new start point is added, so no points are carried over from
    // an earlier gesture.
    this.lassoPath.ଝ();
    // The start location is recorded in the same step that seeds the path, so the tolerance test
    // and the first path point always agree.
    this.lassoPath.ŉ((withStartLocation(this, this.baseMode.Ę())));
  }
  
  private static PointD withStartLocation(final LassoSelectionInputMode mode, final PointD location) {
    mode.setStartLocation(location);
    return location;
  }
  
  /**
   * Starts the lasso selection.
   */
  private void begin(final EC ctx) {
    // The base mode is notified before the beginning event, so listeners see the gesture already
    // under way.
    this.baseMode.Ă();
    this.onBeginning(this.getLassoEvent());
    getInputContext().ā(getLassoCursor());
    // The painter stays hidden from install until this point, and resetLasso hides it again.
    this.inputModeHandle.Ē(true);
    this.onBegun(this.getLassoEvent());
  }
  
  /**
   * Extend the lasso.
   */
  private void drag(final EC ctx) {
    this.onDragging(this.getLassoEvent());
    // In segment mode the path is first rebuilt through its builder, and only then is the current
    // location appended, so the trailing segment follows the pointer.
    if (this.toggleActive) {
      S.A_2 builder = this.lassoPath.ଥ();
      builder.Ą();
      builder.ă();
      this.lassoPath.ā(builder);
    }
    PointD location = this.baseMode.Ę();
    this.lassoPath.Ŋ(location);
    boolean withinTolerance = this.isWithinTolerance(location);
    // started turns true the first time the pointer is outside the tolerance, and after that it
    // stays true until resetLasso. Before then validEndLocation is left unchanged unless HB.ƻ is
    // set. This keeps the lasso from being finishable while the pointer has not yet left the start
    // area.
    if (!this.started) {
      this.started = !withinTolerance;
      if (HB.ƻ) {
        this.validEndLocation = withinTolerance;
      }
    } else {
      this.validEndLocation = withinTolerance;
    }
    // The end cursor shows only while the location is a valid end; otherwise the lasso cursor is
    // used.
    getInputContext().ā(this.validEndLocation ? this.getValidEndCursor() : this.getLassoCursor());
    // The painter is invalidated before onDragged, so listeners see the lasso already marked for
    // repaint.
    this.updateLasso();
    this.onDragged(this.getLassoEvent());
  }
  
  /**
   * Toggles lasso drawing mode.
   */
  private void toggleMode(final EC ctx) {
    // On entering segment mode, the current location is fixed as the anchor point of the straight
    // segment. Leaving segment mode adds no point.
    if (!this.toggleActive) {
      this.lassoPath.Ŋ(this.baseMode.Ę());
      this.updateLasso();
    }
    // This flips on every call. The state machine calls it on both the start-segment and
    // end-segment transitions, which keeps the flag matched to the current state.
    this.toggleActive = !this.toggleActive;
  }
  
  /**
   * Finishes the lasso.
   */
  private void end(final EC ctx) {
    // Ending listeners run while the path still holds the full lasso. resetLasso clears it before
    // the ended event.
    this.onEnding(this.getLassoEvent());
    this.resetLasso();
    this.baseMode.Ē();
    this.onEnded(this.getLassoEvent());
  }
  
  /**
   * Cancels lasso drawing
   */
  private void cancelLassoSelection(final EC ctx) {
    // Cancelling listeners still see the lasso. The cancelled event and the onCancelLasso hook
    // fire only after the path has been cleared.
    this.onCancelling(this.getLassoEvent());
    this.resetLasso();
    this.baseMode.Ē();
    this.onCancelled(this.getLassoEvent());
    this.onCancelLasso();
  }
  
  private void updateLasso() {
    // The painter is marked as needing a repaint, and the view is refreshed through xA for the
    // current context.
    this.inputModeHandle.ē(true);
    xA.ā(this.context);
  }
  
  /**
   * Every flag used by drag and by the painter returns to its initial value, so the next gesture
   * starts fresh.
   */
  private void resetLasso() {
    getInputContext().ā((Cursor)null);
    this.lassoPath.ପ();
    this.toggleActive = false;
    this.started = false;
    this.validEndLocation = false;
    // The painter is hidden, so an empty path is not drawn after the gesture ends.
    this.inputModeHandle.Ē(false);
  }
  
  private final S lassoPath;
  private Pen lassoPen;
  private Paint lassoFill;
  private com.syvoto.yfiles.view.HB finishRegionTemplate;
  private com.syvoto.yfiles.view.HB finishRegionHighlightTemplate;
  private PointD startLocation = new PointD();
  private double tolerance;
  private Cursor validBeginCursor = null;
  private Cursor lassoCursor = Cursor.getPredefinedCursor(0);
  private Cursor validEndCursor = Cursor.getPredefinedCursor(0);
  private mC cancelRecognizer;
  private mC validBeginRecognizer;
  private mC prepareRecognizer;
  private mC dragFreeRecognizer;
  private mC dragSegmentRecognizer;
  private mC startSegmentRecognizer;
  private mC endSegmentRecognizer;
  private mC finishRecognizer;
  private mC finishRegionRecognizer;
  
  /**
   * Whether a straight segment is currently being drawn.
   */
  boolean toggleActive;
  
  /**
   * Whether the lasso selection has started, i.e., the pointer has left the tolerance at
   * least once.
   */
  private boolean started;
  
  /**
   * Whether the current drag location is valid.
   */
  private boolean validEndLocation;
  
  /**
   * Returns a copy of the path of the lasso.
   */
  @Nonnull
  public final S getLassoPath() {
    // A copy is returned, so callers can't change the path that is drawn.
    return this.lassoPath.clone();
  }
  
  /**
   * Returns the pen to draw the lasso shape.
   */
  @Nullable
  public final Pen getLassoPen() {
    return this.lassoPen;
  }
  
  /**
   * A pen that set the appearance of the lasso.
   * <p>
   * This pen is used to determine the appearance of the
   * lasso while the selection is proceeding.
   * </p>
   */
  public final void setLassoPen(@Nullable final Pen value) {
    this.lassoPen = value;
  }
  
  /**
   * Returns the fill for the interior of the lasso.
   */
  @Nullable
  public final Paint getLassoFill() {
    return this.lassoFill;
  }
  
  /**
   * A paint that sets the appearance of the shape's interior.
   * <p>
   * This paint is used to determine the appearance of the
   * lasso while the selection is proceeding.
   * </p>
   */
  public final void setLassoFill(@Nullable final Paint value) {
    this.lassoFill = value;
  }
  
  /**
   * Returns the template used to paint the finish region around the start location
   * while the current location is outside the tolerance.
   */
  @Nullable
  public final com.syvoto.yfiles.view.HB getFinishRegionTemplate() {
    return this.finishRegionTemplate;
  }
  
  /**
   * Sets the template used to paint the finish region around the start location
   * while the current location is outside the tolerance.
   */
  public final void setFinishRegionTemplate(@Nullable final com.syvoto.yfiles.view.HB value) {
    this.finishRegionTemplate = value;
  }
  
  /**
   * Returns the template used to paint the finish region when the current location is within the tolerance.
   */
  @Nullable
  public final com.syvoto.yfiles.view.HB getFinishRegionHighlightTemplate() {
    return this.finishRegionHighlightTemplate;
  }
  
  /**
   * Sets the template used to paint the finish region when the current location is within the tolerance.
   */
  public final void setFinishRegionHighlightTemplate(@Nullable final com.syvoto.yfiles.view.HB value) {
    this.finishRegionHighlightTemplate = value;
  }
  
  /**
   * Gets the start location of the current
   * lasso selection.
   */
  @Nonnull
  protected final PointD getStartLocation() {
    return this.startLocation;
  }
  
  /**
   * Sets the start location of the current
   * lasso selection.
   */
  private final void setStartLocation(@Nonnull final PointD value) {
    this.startLocation = value;
  }
  
  /**
   * Gets the distance around the start location within which this input mode will finish the lasso.
   * Only positive values or <code>0</code> are supported for the value to set.
   */
  public final double getTolerance() {
    return this.tolerance;
  }
  
  /**
   * Sets the distance around the start location within which this input mode will finish the lasso.
   * Only positive values or <code>0</code> are supported for the value to set.
   */
  public final void setTolerance(final double tolerance) {
    // Negative values are rejected. NaN is not rejected, because the comparison with it is false.
    if (tolerance < 0) {
      throw ExceptionHelper.createIllegalArgumentException("must be positive", "value");
    } else {
      this.tolerance = tolerance;
    }
  }
  
  /**
   * Gets the <see cref="Cursor"/> used when a valid begin gesture has been recognized.
   * @see #getLassoCursor()
   */
  @T(ā=false, Ă=true)
  @Nullable
  public final Cursor getValidBeginCursor() {
    return this.validBeginCursor;
  }
  
  /**
   * Sets the <see cref="Cursor"/> used when a valid begin gesture has been recognized.
   * @see #getLassoCursor()
   */
  @T(ā=false, Ă=true)
  public final void setValidBeginCursor(@Nullable final Cursor value) {
    this.validBeginCursor = value;
    // The cursor is applied at once only while the mode is in the begin state. Otherwise it takes
    // effect at the next valid begin.
    if (getInputContext() != null && this.isInState(this.beginState)) {
      getInputContext().ā(this.validBeginCursor);
    }
  }
  
  /**
   * Gets the <see cref="Cursor"/> used for this gesture.
   * @see #setLassoCursor(Cursor)
   */
  @T(ā=false, Ă=true)
  @Nullable
  public final Cursor getLassoCursor() {
    return this.lassoCursor;
  }
  
  /**
   * Sets the <see cref="Cursor"/> used for this gesture.
   * @see #setLassoCursor(Cursor)
   */
  @T(ā=false, Ă=true)
  public final void setLassoCursor(@Nullable final Cursor value) {
    this.lassoCursor = value;
    // The lasso cursor is shown at once only while dragging and while the location is not a valid
    // end.
    if (getInputContext() != null && (this.isInState(this.dragFreeState) || this.isInState(this.dragSegmentState)) && !this.validEndLocation) {
      getInputContext().ā(this.lassoCursor);
    }
  }
  
  /**
   * Gets the <see cref="Cursor"/> used for this gesture when finish is valid.
   * @see #setLassoCursor(Cursor)
   */
  @T(ā=false, Ă=true)
  @Nullable
  public final Cursor getValidEndCursor() {
    return this.validEndCursor;
  }
  
  /**
   * Sets the <see cref="Cursor"/> used for this gesture when finish is valid.
   * @see #setLassoCursor(Cursor)
   */
  @T(ā=false, Ă=true)
  public final void setValidEndCursor(@Nullable final Cursor value) {
    this.validEndCursor = value;
    // The end cursor is shown at once only while dragging and while the location is a valid end.
    if (getInputContext() != null && (this.isInState(this.dragFreeState) || this.isInState(this.dragSegmentState)) && this.validEndLocation) {
      getInputContext().ā(this.validEndCursor);
    }
  }
  
  private boolean isInState(final pA state) {
    // Before the states are initialized the state fields are null, so this returns false.
    return state != null && this.baseMode.ă().Ą() == state;
  }
  
  /**
   * Gets or sets the predicate that checks whether a cancel is allowed in the current gesture.
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public final mC getCancelRecognizer() {
    return this.cancelRecognizer;
  }
  
  /**
   * Gets or sets the predicate that checks whether a cancel is allowed in the current gesture.
   */
  @T(ā=false, Ă=true)
  public final void setCancelRecognizer(@Nonnull final mC value) {
    this.cancelRecognizer = value;
  }
  
  private boolean isValidCancel(final Object item, final D_2 args) {
    // The base mode's recognizer is checked first, and either recognizer alone is enough to
    // cancel.
    return this.baseMode.Č().ā(item, args) || this.getCancelRecognizer().ā(item, args);
  }
  
  /**
   * Gets or sets the predicate that checks whether the start location is valid.
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public final mC getValidBeginRecognizer() {
    return this.validBeginRecognizer;
  }
  
  /**
   * Gets or sets the predicate that checks whether the start location is valid.
   */
  @T(ā=false, Ă=true)
  public final void setValidBeginRecognizer(@Nonnull final mC value) {
    this.validBeginRecognizer = value;
  }
  
  private boolean isValidBegin(final Object item, final D_2 args) {
    return this.getValidBeginRecognizer().ā(item, args);
  }
  
  /**
   * Gets or sets the predicate that checks whether the lasso selection may actually start.
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public final mC getPrepareRecognizer() {
    return this.prepareRecognizer;
  }
  
  /**
   * Gets or sets the predicate that checks whether the lasso selection may actually start.
   */
  @T(ā=false, Ă=true)
  public final void setPrepareRecognizer(@Nonnull final mC value) {
    this.prepareRecognizer = value;
  }
  
  private boolean isValidPrepare(final Object item, final D_2 args) {
    return this.getPrepareRecognizer().ā(item, args);
  }
  
  /**
   * Gets or sets the predicate that checks whether the current drag location is valid
   * and the freehand gesture shall proceed.
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public final mC getDragFreeRecognizer() {
    return this.dragFreeRecognizer;
  }
  
  /**
   * Gets or sets the predicate that checks whether the current drag location is valid
   * and the freehand gesture shall proceed.
   */
  @T(ā=false, Ă=true)
  public final void setDragFreeRecognizer(@Nonnull final mC value) {
    this.dragFreeRecognizer = value;
  }
  
  private boolean isValidDragFree(final Object item, final D_2 args) {
    return this.getDragFreeRecognizer().ā(item, args);
  }
  
  /**
   * Gets or sets the predicate that checks whether moving a straight lasso segment is allowed.
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public final mC getDragSegmentRecognizer() {
    return this.dragSegmentRecognizer;
  }
  
  /**
   * Gets or sets the predicate that checks whether moving a straight lasso segment is allowed.
   */
  @T(ā=false, Ă=true)
  public final void setDragSegmentRecognizer(@Nonnull final mC value) {
    this.dragSegmentRecognizer = value;
  }
  
  private boolean isValidDragSegment(final Object item, final D_2 args) {
    return this.getDragSegmentRecognizer().ā(item, args);
  }
  
  /**
   * Gets or sets the predicate that recognizes the start of a straight lasso segment.
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public final mC getStartSegmentRecognizer() {
    return this.startSegmentRecognizer;
  }
  
  /**
   * Gets or sets the predicate that recognizes the start of a straight lasso segment.
   */
  @T(ā=false, Ă=true)
  public final void setStartSegmentRecognizer(@Nonnull final mC value) {
    this.startSegmentRecognizer = value;
  }
  
  private boolean isValidStartSegment(final Object item, final D_2 args) {
    return this.getStartSegmentRecognizer().ā(item, args);
  }
  
  /**
   * Gets or sets the predicate that recognizes the end of a straight lasso segment.
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public final mC getEndSegmentRecognizer() {
    return this.endSegmentRecognizer;
  }
  
  /**
   * Gets or sets the predicate that recognizes the end of a straight lasso segment.
   */
  @T(ā=false, Ă=true)
  public final void setEndSegmentRecognizer(@Nonnull final mC value) {
    this.endSegmentRecognizer = value;
  }
  
  private boolean isValidEndSegment(final Object item, final D_2 args) {
    return this.getEndSegmentRecognizer().ā(item, args);
  }
  
  /**
   * Gets or sets the predicate that checks whether the lasso finish is valid.
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public final mC getFinishRecognizer() {
    return this.finishRecognizer;
  }
  
  /**
   * Gets or sets the predicate that checks whether the lasso finish is valid.
   */
  @T(ā=false, Ă=true)
  public final void setFinishRecognizer(@Nonnull final mC value) {
    this.finishRecognizer = value;
  }
  
  /**
   * Gets or sets the predicate that checks whether the lasso finish is valid and the event occurred inside the finish region.
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public final mC getFinishRegionRecognizer() {
    return this.finishRegionRecognizer;
  }
  
  /**
   * Gets or sets the predicate that checks whether the lasso finish is valid and the event occurred inside the finish region.
   */
  @T(ā=false, Ă=true)
  public final void setFinishRegionRecognizer(@Nonnull final mC value) {
    this.finishRegionRecognizer = value;
  }
  
  private boolean isValidFinish(final Object item, final D_2 args) {
    // A finish is valid when the finish recognizer matches. Otherwise the finish region recognizer
    // is combined with the end location test, so the region only counts near the start point.
    return this.getFinishRecognizer().ā(item, args) || lD.ā(this.getFinishRegionRecognizer(), LassoSelectionInputMode.createRecognizer(this, LassoSelectionInputMode.isValidEndLocationMethod)).ā(item, args);
  }
  
  static final MethodId isValidEndLocationMethod = MethodId.create("com.syvoto.yfiles.view.input.LassoSelectionInputMode#IsValidEndLocation(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  
  /**
   * This is reached only through the dispatcher, under the descriptor isValidEndLocationMethod.
   */
  private boolean isValidEndLocation(final Object item, final D_2 args) {
    // A tolerance of 0 turns off finishing by the start region entirely, instead of demanding an
    // exact hit on the start point.
    if (this.getTolerance() == 0) {
      return false;
    }
    // Only event arguments of this type carry a location, so any other event never counts as a
    // valid end.
    if (args instanceof com.syvoto.yfiles.view.A_2) {
      return this.isWithinTolerance(((com.syvoto.yfiles.view.A_2)args).Ť());
    }
    return false;
  }
  
  /**
   * Gets whether the given point (in world coordinates) is within the defined tolerance
   * of the start location.
   * <p>
   * This function expects the given point to be in world coordinates.
   * </p>
   * <p>
   * This function expects <see cref="#getStartLocation()"/> to be in world coordinates.
   * </p>
   */
  protected boolean isWithinTolerance(@Nonnull final PointD point) {
    // Without a context the points can't be mapped, so nothing counts as within tolerance.
    if (this.ā() == null) {
      return false;
    }
    PointD location = this.ā().ط().ğ(point);
    PointD startLocation = this.ā().ط().ğ(this.getStartLocation());
    // Both points are mapped with ğ before measuring, so the tolerance applies to the mapped
    // coordinates. The test is inclusive: a start of (0, 0) and a point of (3, 4) are 5 apart,
    // which is within a tolerance of 5.
    return startLocation.ĺ(location) <= this.getTolerance();
  }
  
  private W.A_2<dA> draggingHandler;
  private W.A_2<dA> draggedHandler;
  private W.A_2<dA> cancelledHandler;
  private W.A_2<dA> cancellingHandler;
  private W.A_2<dA> endingHandler;
  private W.A_2<dA> endedHandler;
  private W.A_2<dA> beginningHandler;
  private W.A_2<dA> begunHandler;
    
  /**
   * Gets the event arguments used for events dispatched by this instance.
   */
  @Nonnull
  protected dA getLassoEvent() {
    dA evt;
    if (this.lassoEvent != null) {
      evt = this.lassoEvent;
    } else {
      // The event arguments are created lazily on first use and then shared by all events until
      // install or uninstall clears them.
      this.lassoEvent = evt = new dA(RA.ā(this), this);
    }
    return evt;
  }
  
  /**
   * Raises the <see cref="#addBeginningListener(W)"/> event.
   */
  protected void onBeginning(@Nonnull final dA evt) {
    if (this.beginningHandler != null) {
      this.beginningHandler.ā(this, evt);
    }
  }
  
  /**
   * Raises the <see cref="#addBegunListener(W)"/> event.
   */
  protected void onBegun(@Nonnull final dA evt) {
    if (this.begunHandler != null) {
      this.begunHandler.ā(this, evt);
    }
  }
  
  /**
   * Raises the <see cref="#addDraggingListener(W)"/> event.
   */
  protected void onDragging(@Nonnull final dA evt) {
    if (this.draggingHandler != null) {
      this.draggingHandler.ā(this, evt);
    }
  }
  
  /**
   * Raises the <see cref="#addDraggedListener(W)"/> event.
   */
  protected void onDragged(@Nonnull final dA evt) {
    if (this.draggedHandler != null) {
      this.draggedHandler.ā(this, evt);
    }
  }
  
  /**
   * Raises the <see cref="#addEndingListener(W)"/> event.
   */
  protected void onEnding(@Nonnull final dA evt) {
    if (this.endingHandler != null) {
      this.endingHandler.ā(this, evt);
    }
  }
  
  /**
   * Raises the <see cref="#addEndedListener(W)"/> event.
   */
  protected void onEnded(@Nonnull final dA evt) {
    if (this.endedHandler != null) {
      this.endedHandler.ā(this, evt);
    }
  }
  
  /**
   * Raises the <see cref="#addCancellingListener(W)"/> event.
   */
  protected void onCancelling(@Nonnull final dA evt) {
    if (this.cancellingHandler != null) {
      this.cancellingHandler.ā(this, evt);
    }
  }
  
  /**
   * Raises the <see cref="#addCancelledListener(W)"/> event.
   */
  protected void onCancelled(@Nonnull final dA evt) {
    if (this.cancelledHandler != null) {
      this.cancelledHandler.ā(this, evt);
    }
  }
  
  /**
   * Adds a listener that will be notified before the lasso is extended while dragging.
   */
  public final void addDraggingListener(@Nonnull final W<dA> value) {
    // Listeners are combined into one handler field, and removing the last listener is handled by
    // XA.
    this.draggingHandler = XA.ā(this.draggingHandler, W.A_2.ā(value));
  }
  
  /**
   * Removes a listener that is notified before the lasso is extended while dragging.
   */
  public final void removeDraggingListener(@Nonnull final W<dA> value) {
    this.draggingHandler = XA.ą(this.draggingHandler, W.A_2.ā(value));
  }
  
  /**
   * Adds a listener that will be notified after the lasso has been extended while dragging.
   */
  public final void addDraggedListener(@Nonnull final W<dA> value) {
    this.draggedHandler = XA.ā(this.draggedHandler, W.A_2.ā(value));
  }
  
  /**
   * Removes a listener that is notified after the lasso has been extended while dragging.
   */
  public final void removeDraggedListener(@Nonnull final W<dA> value) {
    this.draggedHandler = XA.ą(this.draggedHandler, W.A_2.ā(value));
  }
  
  /**
   * Adds a listener that will be notified when a lasso selection operation is cancelled.
   */
  public final void addCancelledListener(@Nonnull final W<dA> value) {
    this.cancelledHandler = XA.ā(this.cancelledHandler, W.A_2.ā(value));
  }
  
  /**
   * Adds a listener that will no longer be notified when a lasso selection operation is
   * cancelled.
   */
  public final void removeCancelledListener(@Nonnull final W<dA> value) {
    this.cancelledHandler = XA.ą(this.cancelledHandler, W.A_2.ā(value));
  }
  
  /**
   * Adds a listener that will be notified when a lasso selection operation is about to be
   * cancelled.
   */
  public final void addCancellingListener(@Nonnull final W<dA> value) {
    this.cancellingHandler = XA.ā(this.cancellingHandler, W.A_2.ā(value));
  }
  
  /**
   * Adds a listener that will no longer be notified when a lasso selection operation is about to be
   * cancelled.
   */
  public final void removeCancellingListener(@Nonnull final W<dA> value) {
    this.cancellingHandler = XA.ą(this.cancellingHandler, W.A_2.ā(value));
  }
  
  /**
   * Adds a listener that will be notified when a lasso selection operation is
   * about to end successfully.
   */
  public final void addEndingListener(@Nonnull final W<dA> value) {
    this.endingHandler = XA.ā(this.endingHandler, W.A_2.ā(value));
  }
  
  /**
   * Adds a listener that will no longer be notified when a lasso selection operation is
   * about to end successfully.
   */
  public final void removeEndingListener(@Nonnull final W<dA> value) {
    this.endingHandler = XA.ą(this.endingHandler, W.A_2.ā(value));
  }
  
  /**
   * Adds a listener that will be notified when a lasso selection operation is
   * ended successfully.
   */
  public final void addEndedListener(@Nonnull final W<dA> value) {
    this.endedHandler = XA.ā(this.endedHandler, W.A_2.ā(value));
  }
  
  /**
   * Adds a listener that will no longer be notified when a lasso selection operation is
   * ended successfully.
   */
  public final void removeEndedListener(@Nonnull final W<dA> value) {
    this.endedHandler = XA.ą(this.endedHandler, W.A_2.ā(value));
  }
  
  /**
   * Adds a listener that will be notified when a lasso selection operation is started
   * but before the lasso selection has actually started.
   */
  public final void addBeginningListener(@Nonnull final W<dA> value) {
    this.beginningHandler = XA.ā(this.beginningHandler, W.A_2.ā(value));
  }
  
  /**
   * Adds a listener that will no longer be notified when a lasso selection operation is started
   * but before the lasso selection has actually started.
   */
  public final void removeBeginningListener(@Nonnull final W<dA> value) {
    this.beginningHandler = XA.ą(this.beginningHandler, W.A_2.ā(value));
  }
  
  /**
   * Adds a listener that will be notified when a lasso selection operation is started
   * and the initialization is complete.
   */
  public final void addBegunListener(@Nonnull final W<dA> value) {
    this.begunHandler = XA.ā(this.begunHandler, W.A_2.ā(value));
  }
  
  /**
   * Adds a listener that will no longer be notified when a lasso selection operation is started
   * and the initialization is complete.
   */
  public final void removeBegunListener(@Nonnull final W<dA> value) {
    this.begunHandler = XA.ą(this.begunHandler, W.A_2.ā(value));
  }
    
  static class LassoPainter implements TB {
    private final LassoSelectionInputMode mode;
    private boolean unusedFlagOne;
    private boolean unusedFlagTwo;
    
    public LassoPainter(final LassoSelectionInputMode mode) {
      this.mode = mode;
    }
    
    @Override
    public final K ā(final EB context) {
      // With neither pen nor fill there is nothing to draw, so no visual is created.
      if (this.mode.getLassoPen() == null && this.mode.getLassoFill() == null) {
        return null;
      } else {
        // The same transform goes to the group as its inverse and to the shape as is, so both must
        // come from this one call.
        AffineTransform transform = context.फ़();
        wA group = new wA();
        // The lasso path is mapped through the view transform when the shape is built, and the
        // group carries the inverse. If the transform can't be inverted, the identity is used
        // instead.
        group.Ă(safeInverse(transform));
        group.ă(new LassoSelectionInputMode.LassoPainter.LassoShape(this.mode.getLassoPath(), this.mode.getLassoFill(), this.mode.getLassoPen(), transform));
        // Child order is fixed: index 0 is the lasso shape, 1 the normal finish region and 2 the
        // highlighted one. The two conditions exclude each other, so at most one region is active.
        // Both are inactive until the pointer has left the tolerance once.
        this.addPart(context, group, 1, this.mode.getFinishRegionTemplate(), this.mode.started && (!this.mode.validEndLocation));
        this.addPart(context, group, 2, this.mode.getFinishRegionHighlightTemplate(), this.mode.started && this.mode.validEndLocation);
        return group;
      }
    }
    
    @Override
    public final K ā(final EB context, final K recyclableRendererPart) {
      wA recyclableGroup = recyclableRendererPart instanceof wA ? (wA)recyclableRendererPart : null;
      // A recycled group is reused only if it has at least three children and the first is a
      // LassoShape. Otherwise a new group is built, because replacePart addresses the finish
      // region parts by the fixed indices 1 and 2.
      if (recyclableGroup != null && recyclableGroup.Ƃ().size() >= 3 && recyclableGroup.Ƃ().get(0) instanceof LassoSelectionInputMode.LassoPainter.LassoShape) {
        AffineTransform transform = context.फ़();
        recyclableGroup.Ă(safeInverse(transform));
        ((LassoSelectionInputMode.LassoPainter.LassoShape)recyclableGroup.Ƃ().get(0)).update(this.mode.getLassoPath(), this.mode.getLassoFill(), this.mode.getLassoPen(), transform);
        this.replacePart(context, recyclableGroup, 1, this.mode.getFinishRegionTemplate(), this.mode.started && (!this.mode.validEndLocation));
        this.replacePart(context, recyclableGroup, 2, this.mode.getFinishRegionHighlightTemplate(), this.mode.started && this.mode.validEndLocation);
        return recyclableGroup;
      } else {
        return this.ā(context);
      }
    }
    
    private void addPart(final EB context, final wA group, final int index, final com.syvoto.yfiles.view.HB template, final boolean isActive) {
      K indicator;
      // An inactive or missing template still takes its slot with the empty placeholder, so
      // indices 1 and 2 stay valid for replacePart.
      if (template == null || !isActive) {
        indicator = LassoSelectionInputMode.LassoPainter.EmptyPainter.INSTANCE;
        if (!HB.ƻ) {
          group.Ƃ().add(indicator);
          return;
        }
      }
      RectD tolerance;
      PointD location = context.Ł(this.mode.getStartLocation());
      // This is a square of side twice the tolerance, centred on the start location after mapping
      // it with Ł. For example, tolerance 5 and a mapped start of (100, 40) give the rectangle
      // (95, 35, 10, 10). Tolerance 0 gives an empty rectangle.
      tolerance = new RectD(
          location.ڊ() - this.mode.getTolerance(),
          location.ڈ() - this.mode.getTolerance(),
          this.mode.getTolerance() * 2,
          this.mode.getTolerance() * 2);
      indicator = template.ā(context, tolerance, tolerance);
      group.Ƃ().add(indicator);
    }
    
    private void replacePart(final EB context, final wA group, final int index, final com.syvoto.yfiles.view.HB template, final boolean isActive) {
      boolean flag = HB.ƻ;
      K indicator = group.Ƃ().get(index);
      // The slot is overwritten with the placeholder rather than removed, so the child count stays
      // at three or more and the group can still be recycled.
      if (template == null || !isActive) {
        indicator = LassoSelectionInputMode.LassoPainter.EmptyPainter.INSTANCE;
        if (!flag) {
          group.Ƃ().set(index, indicator);
          return;
        }
      }
      RectD tolerance;
      // This is the same square as in addPart, so newly created and recycled regions line up.
      PointD location = context.Ł(this.mode.getStartLocation());
      tolerance = new RectD(
          location.ڊ() - this.mode.getTolerance(),
          location.ڈ() - this.mode.getTolerance(),
          this.mode.getTolerance() * 2,
          this.mode.getTolerance() * 2);
      // An empty slot or the shared empty placeholder has nothing to update, so the template
      // creates a new visual. An existing visual is passed to the template's update overload
      // together with the group.
      if ((indicator == null || indicator == LassoSelectionInputMode.LassoPainter.EmptyPainter.INSTANCE)) {
        indicator = template.ā(context, tolerance, tolerance);
        if (flag) {
          indicator = template.ā(context, group, tolerance, tolerance);
        }
      } else {
        indicator = template.ā(context, group, tolerance, tolerance);
      }
      group.Ƃ().set(index, indicator);
    }
    
    /**
     * A transform that can't be inverted, such as one with zero scale, gives the identity rather
     * than an exception, so painting goes on.
     */
    private static AffineTransform safeInverse(final AffineTransform matrix) {
      try {
        return matrix.createInverse();
      } catch (final NoninvertibleTransformException e) {
        return new AffineTransform();
      }
    }
    
    private static final class EmptyPainter implements K {
      /**
       * A single shared instance paints nothing. replacePart tests for it by identity.
       */
      public static final LassoSelectionInputMode.LassoPainter.EmptyPainter INSTANCE = new LassoSelectionInputMode.LassoPainter.EmptyPainter();
      
      public void ā(final EB context, final Graphics2D gfx) {
      }
    }
    
    private static class LassoShape extends ShapeVisual {
      S path;
      AffineTransform transform;
      
      public LassoShape(final S path, final Paint fillPaint, final Pen pen, final AffineTransform transform) {
        // The shape keeps the untransformed path and the transform so that update can compare
        // against them later.
        super(path.Ą(com.syvoto.yfiles.geometry.K.Č(transform)), pen, fillPaint);
        this.path = path;
        this.transform = transform;
      }
      
      void update(final S path, final Paint fillPaint, final Pen pen, final AffineTransform transform) {
        this.ą(fillPaint);
        this.Ć(pen);
        // Fill and pen are always reapplied. The path geometry is rewritten only when the path or
        // the transform differs from the stored one, which saves work on frames where nothing
        // moved.
        if (!this.path.Ċ(path) || !this.transform.equals(transform)) {
          this.path = path;
          this.transform = transform;
          this.path.ā((Path2D)this.ŭ(), com.syvoto.yfiles.geometry.K.Č(transform));
        }
      }
    }
  }
}
