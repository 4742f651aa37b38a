/*
 * Tracks a press-drag-release gesture on the canvas as a marquee. The marquee is held either as a
 * rectangle or, when the view transform rotates or shears, as a four-corner polygon. On first
 * install, a state machine is built from core's builder. Its recognizers and actions are MethodId
 * keys that actionFor and recognizerFor map by identity to private methods. A press stores
 * startPoint, and each later drag rebuilds the marquee from startPoint and core.Ę(), firing a
 * before and an after event around the change. Install must come before any input; the nested A_2
 * draws the marquee through a template that is resolved at install time.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.S;
import com.syvoto.yfiles.geometry.b;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.W;
import com.syvoto.yfiles.utils.XA;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.TB;
import com.syvoto.yfiles.view.wA;

import java.awt.Cursor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An input mode that lets the user drag a marquee on the canvas.
 */
@com.syvoto.yfiles.utils.T(ā = false, Ă = true, ă = false)
public class MarqueeSelectionInputMode implements qB
{
  /**
   * Created once in the constructor and never replaced. Enabled and exclusive flags, stop and
   * cancel requests, and the state machine builder (core.ă()) are all routed through it.
   */
  private final M core;

  
  final M getCore()
  {
    return core;
  }

  /**
   * Defaults to zero and is reported through Ă().
   */
  private int priority;

  
  @Override
  public final int Ă()
  {
    return priority;
  }

  
  public final void setPriority(final int priority)
  {
    // Only a real change is stored. The handler is notified only when one is present, because
    // getHandler() may return null before install.
    if (this.priority != priority) {
      this.priority = priority;
      if (getHandler() != null) {
        getHandler().ā();
      }
    }
  }

  /**
   * Defaults to true. The constructor pushes this value into core, and after that the setter
   * pushes it only on a change.
   */
  private boolean exclusive = true;

  
  public final boolean isExclusive()
  {
    return exclusive;
  }

  
  public final void setExclusive(final boolean exclusive)
  {
    if (this.exclusive != exclusive) {
      this.exclusive = exclusive;
      core.Ă(this.exclusive);
    }
  }

  /**
   * Set by install and cleared by uninstall; getCanvas() returns null while it is null.
   */
  private l context;

  
  @Override
  public boolean Ą()
  {
    // The result of core.ą() is passed through, and the onComplete hook runs only when it is true.
    final boolean stopped = core.ą();
    if (stopped) {
      onComplete();
    }
    return stopped;
  }

  
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public boolean isEnabled()
  {
    return core.Ď();
  }

  
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public void setEnabled(final boolean value)
  {
    core.ā(value);
  }

  
  @Override
  public final l ā()
  {
    return context;
  }

  
  @Nullable
  final CanvasComponent getCanvas()
  {
    // Yields null before install and after uninstall, so callers that may run outside an installed
    // mode must check it.
    return context == null ? null : context.ط();
  }

  
  @Nullable
  
  protected final SB getHandler()
  {
    return core.Ĝ();
  }

  
  /**
   * Returns the cached event args for the marquee gesture, creating them on first use.
   * @return the cached or newly created event args
   */
  @Nonnull
  protected H getMarqueeEvent()
  {
    // Built lazily, and one instance is reused for every event of a gesture. Install and uninstall
    // set the field to null, so the next call builds a fresh one.
    return marqueeEvent != null ? marqueeEvent : (marqueeEvent = new H(RA.ā(this), this));
  }

  private H marqueeEvent;

  
  //region Template Methods to override in subclasses

  /**
   * Template method that is called when this mode is activated.
   */
  protected void onActivate() {}

  
  /**
   * Template method that is called when this mode is deactivated.
   * Resets the cursor.
   */
  protected void onDeactivate() {
    // Hands a null cursor to the handler, which undoes the cursor set by applyValidBeginCursor or
    // beginMarquee.
    getHandler().ā((Cursor) null);
  }

  /**
   * Template method that is called after this mode has been stopped successfully.
   */
  protected void onComplete() {}

  /**
   * Template method that is called right after the marquee gesture is cancelled.
   */
  protected void onCancel() {}

  /**
   * Initializes a new instance of the {@link com.syvoto.yfiles.view.input.MarqueeSelectionInputMode} class.
   */
  public MarqueeSelectionInputMode()
  {
    core = new M();
    // setExclusive pushes the flag only when it changes, so the default value must be synced into
    // core explicitly here.
    core.Ă(isExclusive());
    // These are placeholders until the first drag. marqueeRect is final and is never replaced,
    // while marqueePolygon is swapped for a new polygon on each non-axis-aligned update.
    startPoint = new PointD(0, 0);
    marqueeRect = new com.syvoto.yfiles.geometry.D_2(0, 0, 100, 100);
    marqueePolygon = new S(0);

    // Default recognizers; the cancel recognizer is composed from two defaults through lD.Ă.
    setValidBeginRecognizer(mC.ī);
    setPressedRecognizer(mC.ā);
    setDraggedRecognizer(mC.Ĝ);
    setReleasedRecognizer(mC.Ī);
    setCancelRecognizer(lD.Ă(mC.Ē, mC.ĩ));
  }

  //region FSM configuration

  private boolean initialized;

  /**
   * Null means install falls back to the canvas client property under
   * MARQUEE_RECTANGLE_TEMPLATE_KEY.
   */
  private com.syvoto.yfiles.view.HB template;

  
  /**
   * Runs once, from the first install, guarded by initialized. Later installs reuse the same
   * states and transitions. The flow is: valid begin enters beginState, a press enters pressed and
   * records the start, a drag enters marqueeState and begins the marquee, and marqueeState loops
   * on drags until cancel, release or core.č() leaves it.
   */
  private void registerTransitions()
  {
    final YA builder = core.ă();
    beginState = builder.ą();
    final pA pressed = builder.ą();
    marqueeState = builder.ą();

    // told to stop/start listening for input
    builder.ā(builder.ā(), builder.ā(), core.Ċ(), actionFor(this, DEACTIVATE));
    builder.ā(builder.ā(), builder.ā(), core.ď(), actionFor(this, ACTIVATE));

    // look for something we can work with
    builder.ā(builder.ā(), beginState, recognizerFor(this, IS_VALID_BEGIN), actionFor(this, ON_VALID_BEGIN));
    // PREPARE stores startPoint, so every later drag measures from the press location.
    builder.ā(beginState, pressed, recognizerFor(this, IS_VALID_PRESS), actionFor(this, PREPARE));
    // The self-loop has no action, so while the pointer stays valid the begin cursor is not set
    // again.
    builder.ā(beginState, beginState, recognizerFor(this, IS_VALID_BEGIN));
    // This leaving transition uses the default recognizer mC.ī directly, not
    // getValidBeginRecognizer(), so replacing the begin recognizer does not change when this exit
    // applies.
    builder.ā(beginState, builder.ā(), mC.ī, actionFor(this, ON_INVALID_BEGIN));

    // treat drag to another position as initiation
    builder.ā(pressed, marqueeState, recognizerFor(this, IS_VALID_DRAG), actionFor(this, BEGIN));
    // A release before any drag leaves with no action. The press then fires no events and changes
    // no cursor.
    builder.ā(pressed, builder.ā(), recognizerFor(this, IS_VALID_RELEASE));

    // look for instructions
    builder.ā(marqueeState, builder.ā(), recognizerFor(this, IS_VALID_CANCEL), actionFor(this, CANCEL_MARQUEE_SELECTION));
    // Each drag step re-enters marqueeState through DRAG, so the marquee is rebuilt once per
    // recognized drag event.
    builder.ā(marqueeState, marqueeState, recognizerFor(this, IS_VALID_DRAG), actionFor(this, DRAG));
    builder.ā(marqueeState, builder.ā(), recognizerFor(this, IS_VALID_RELEASE), actionFor(this, END));
    // A second route to END, triggered by core.č() rather than by a release. It runs the same
    // doFinish as a release.
    builder.ā(marqueeState, builder.ā(), core.č(), actionFor(this, END));
  }

  /**
   * These constants act as identity keys: actionFor and recognizerFor compare them with ==, so
   * only these instances select a method.
   */
  static final com.syvoto.yfiles.utils.MethodId DEACTIVATE = com.syvoto.yfiles.utils.MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#Deactivate(com.syvoto.yfiles.view.input.Transition)");
  static final com.syvoto.yfiles.utils.MethodId ACTIVATE = com.syvoto.yfiles.utils.MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#Activate(com.syvoto.yfiles.view.input.Transition)");
  static final com.syvoto.yfiles.utils.MethodId IS_VALID_BEGIN = com.syvoto.yfiles.utils.MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#IsValidBegin(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final com.syvoto.yfiles.utils.MethodId ON_VALID_BEGIN = com.syvoto.yfiles.utils.MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#OnValidBegin(com.syvoto.yfiles.view.input.Transition)");
  static final com.syvoto.yfiles.utils.MethodId IS_VALID_PRESS = com.syvoto.yfiles.utils.MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#IsValidPress(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final com.syvoto.yfiles.utils.MethodId PREPARE = com.syvoto.yfiles.utils.MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#Prepare(com.syvoto.yfiles.view.input.Transition)");
  static final com.syvoto.yfiles.utils.MethodId ON_INVALID_BEGIN = com.syvoto.yfiles.utils.MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#OnInvalidBegin(com.syvoto.yfiles.view.input.Transition)");
  static final com.syvoto.yfiles.utils.MethodId IS_VALID_DRAG = com.syvoto.yfiles.utils.MethodId.create(
          "com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#IsValidDrag(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final com.syvoto.yfiles.utils.MethodId BEGIN = com.syvoto.yfiles.utils.MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#Begin(com.syvoto.yfiles.view.input.Transition)");
  static final com.syvoto.yfiles.utils.MethodId IS_VALID_RELEASE = com.syvoto.yfiles.utils.MethodId.create(
          "com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#IsValidRelease(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final com.syvoto.yfiles.utils.MethodId IS_VALID_CANCEL = com.syvoto.yfiles.utils.MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#IsValidCancel(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final com.syvoto.yfiles.utils.MethodId CANCEL_MARQUEE_SELECTION = com.syvoto.yfiles.utils.MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#CancelMarqueeSelection(com.syvoto.yfiles.view.input.Transition)");
  static final com.syvoto.yfiles.utils.MethodId DRAG = com.syvoto.yfiles.utils.MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#Drag(com.syvoto.yfiles.view.input.Transition)");
  static final com.syvoto.yfiles.utils.MethodId END = com.syvoto.yfiles.utils.MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#End(com.syvoto.yfiles.view.input.Transition)");

  
  /**
   * Wraps mode and the key in an oA.A_2 whose anonymous ā dispatches to the matching private
   * action. An unknown key fails only when the action runs, with IllegalArgumentException, not
   * when it is created. Each catch rethrows the same exception unchanged.
   */
  static oA.A_2 actionFor(
      final MarqueeSelectionInputMode mode,
      final com.syvoto.yfiles.utils.MethodId transition)
  {
    return new oA.A_2(mode, transition, new oA() {
      @Override
      public void ā(final EC ec)
      {
        try{
          if(transition == END) { mode.doFinish(ec); return; }
        } catch (IllegalArgumentException e) {
          throw e;
        }
        try{
          if(transition == DRAG) { mode.dragMarquee(ec); return; }
        } catch (IllegalArgumentException e) {
          throw e;
        }
        try{
          if(transition == CANCEL_MARQUEE_SELECTION) { mode.doCancel(ec); return; }
        } catch (IllegalArgumentException e) {
          throw e;
        }
        try{
          if(transition == BEGIN) { mode.beginMarquee(ec); return; }
        } catch (IllegalArgumentException e) {
          throw e;
        }
        try{
          if(transition == ON_INVALID_BEGIN) { mode.clearCursor(ec); return; }
        } catch (IllegalArgumentException e) {
          throw e;
        }
        try{
          if(transition == PREPARE) { mode.recordStart(ec); return; }
        } catch (IllegalArgumentException e) {
          throw e;
        }
        try{
          if(transition == ON_VALID_BEGIN) { mode.applyValidBeginCursor(ec); return; }
        } catch (IllegalArgumentException e) {
          throw e;
        }
        try{
          if(transition == ACTIVATE) { mode.doActivate(ec); return; }
        } catch (IllegalArgumentException e) {
          throw e;
        }
        try{
          if(transition == DEACTIVATE) { mode.doDeactivate(ec); return; }
        } catch (IllegalArgumentException e) {
          throw e;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  
  /**
   * Same dispatch scheme for the five recognizer keys. Passing an action key such as END builds a
   * recognizer that throws IllegalArgumentException on its first evaluation.
   */
  static mC recognizerFor(
      final MarqueeSelectionInputMode mode,
      final com.syvoto.yfiles.utils.MethodId transition)
  {
    return new mC() {
      @Override
      public boolean ā(
          final Object input,
          final com.syvoto.yfiles.utils.D_2 eventArgs)
      {
        try{
          if(transition == IS_VALID_CANCEL) return mode.isCancel(input, eventArgs);
        } catch (IllegalArgumentException e) {
          throw e;
        }
        try{
          if(transition == IS_VALID_RELEASE) return mode.isReleased(input, eventArgs);
        } catch (IllegalArgumentException e) {
          throw e;
        }
        try{
          if(transition == IS_VALID_DRAG) return mode.isDragged(input, eventArgs);
        } catch (IllegalArgumentException e) {
          throw e;
        }
        try{
          if(transition == IS_VALID_PRESS) return mode.isPressed(input, eventArgs);
        } catch (IllegalArgumentException e) {
          throw e;
        }
        try{
          if(transition == IS_VALID_BEGIN) return mode.isValidBegin(input, eventArgs);
        } catch (IllegalArgumentException e) {
          throw e;
        }
        throw new IllegalArgumentException();
      }
    };
  }

  
  private void doActivate(final EC ec)
  {
    // ec is not used; running the template hook is the only effect.
    onActivate();
  }

  
  private void doDeactivate(final EC ec)
  {
    onDeactivate();
  }

  
  @Override
  public void ă()
  {
    // Forwarded unchanged to core.Ě().
    core.Ě();
  }

  /**
   * Written by recordStart on a press from core.Ę(). It is read by updateMarquee and by A_2 on
   * every visual update.
   */
  private PointD startPoint;
  @Nonnull private final com.syvoto.yfiles.geometry.D_2 marqueeRect;
  @Nonnull private S marqueePolygon;

  
  /**
   * Gets the bounds of the marquee.
   * @return The marquee bounds.
   */
  @Nonnull
  public final RectD getMarqueeRectangle()
  {
    // Which source is used is decided on each call by isAxisAligned. A change to the view
    // transform therefore switches between marqueeRect and marqueePolygon without any drag.
    return isAxisAligned()
        ? b.Ć(marqueeRect)
        : marqueePolygon.ଞ();
  }

  
  /**
   * Gets a copy of the marquee as a polygon.
   * @return The marquee.
   */
  @Nonnull
  public final S getMarqueePolygon()
  {
    if (isAxisAligned()) {
      // The axis-aligned case builds a new four-capacity polygon from marqueeRect; the other case
      // returns marqueePolygon.clone() rather than the field itself.
      final S polygon = new S(4);
      polygon.ā((com.syvoto.yfiles.geometry.N) marqueeRect, false);
      return polygon;
    }

    return marqueePolygon.clone();
  }

  /**
   * When false, isAxisAligned returns true without reading the canvas transform, and A_2 applies
   * context.ग़() instead of context.ड़().
   */
  private boolean adjustForTransform = true;

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isAdjustForTransform()
  {
    return adjustForTransform;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setAdjustForTransform(final boolean value)
  {
    if (adjustForTransform != value) {
      adjustForTransform = value;
      // A repaint is requested only on a real change, and only when a canvas is present.
      repaintCanvas();
    }
  }

  
  @Override
  public void ā(final l inputContext, final SB targetHandler)
  {
    this.context = inputContext;
    // Dropped so the event args are rebuilt for the new context on first use.
    marqueeEvent = null;
    // The template, or the client-property fallback, is resolved once here. A later setTemplate
    // takes effect only at the next install.
    final A_2 visual = new A_2(this, getTemplate() != null ? getTemplate() : (com.syvoto.yfiles.view.HB) inputContext.ط().getClientProperty(MARQUEE_RECTANGLE_TEMPLATE_KEY));
    marqueeHandle = inputContext.ط().getInputModeGroup().ā(visual, com.syvoto.yfiles.view.s.ņ);
    // Starts at false; beginMarquee sets it to true and resetMarquee sets it back to false.
    marqueeHandle.Ē(false);
    if (!initialized) {
      initialized = true;
      registerTransitions();
    }
    core.ā(inputContext, targetHandler);
  }

  /**
   * Read only when install finds getTemplate() null.
   */
  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  /**
   * Key of the canvas client property that holds the marquee template used when no template is set.
   */
  public static final com.syvoto.yfiles.view.Z
          MARQUEE_RECTANGLE_TEMPLATE_KEY
          =
          new com.syvoto.yfiles.view.Z(MarqueeSelectionInputMode.class, "MarqueeRectangleTemplateKey");

  /**
   * Gets the template that renders the marquee.
   * @see #MARQUEE_RECTANGLE_TEMPLATE_KEY
   */
  @Nullable
  public final com.syvoto.yfiles.view.HB getTemplate()
  {
    return template;
  }


  public final void setTemplate(@Nullable final com.syvoto.yfiles.view.HB value)
  {
    template = value;
  }

  /**
   * Returned by the input mode group when the marquee visual is added in install, and disposed
   * through И() in uninstall.
   */
  private com.syvoto.yfiles.view.__ marqueeHandle;

  
  @Override
  public void ā(l inputContext)
  {
    // A second uninstall skips disposal because the handle is already null.
    if (marqueeHandle != null) {
      marqueeHandle.И();
      marqueeHandle = null;
    }
    core.ā(inputContext);
    // Context and event args are cleared after core.ā, so core receives the call while this mode
    // still holds its context.
    context = null;
    marqueeEvent = null;
  }

  
  /**
   * Runs on entering beginState, and applies the configured begin cursor, which may be null.
   */
  private void applyValidBeginCursor(final EC ec)
  {
    getHandler().ā(getValidBeginCursor());
  }

  
  /**
   * Runs when beginState is left without a press.
   */
  private void clearCursor(final EC ec)
  {
    getHandler().ā((Cursor) null);
  }

  
  private void recordStart(final EC ec)
  {
    // For example, a press at (10,20) followed by a drag to (50,5) calls
    // createRectangle((10,20),(50,5)).
    startPoint = core.Ę();
  }

  
  private void beginMarquee(final EC ec)
  {
    // Ordering matters here. Starting listeners see the marquee from the previous gesture,
    // updateMarquee runs before the handle value is set to true, and Started listeners see the new
    // geometry.
    core.Ă();
    fireStarting(getMarqueeEvent());
    getHandler().ā(getMarqueeCursor());
    updateMarquee();
    marqueeHandle.Ē(true);
    fireStarted(getMarqueeEvent());
  }

  
  private void updateMarquee()
  {
    // The rectangle branch passes marqueeRect to b.ā with no canvas access, while the polygon
    // branch needs a canvas through createPolygon.
    if (isAxisAligned())
    {
      b.ā(marqueeRect, createRectangle(startPoint, core.Ę()));
    } else
    {
      marqueePolygon = createPolygon(startPoint, core.Ę());
    }
  }

  /**
   * Set to a composed default in the constructor and consulted on each evaluation by isCancel.
   */
  private mC cancelRecognizer;

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final mC getCancelRecognizer()
  {
    return cancelRecognizer;
  }

  
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final void setCancelRecognizer(@Nonnull final mC value)
  {
    cancelRecognizer = value;
  }

  
  private boolean isCancel(final Object input, final com.syvoto.yfiles.utils.D_2 eventArgs)
  {
    // core.Ą is evaluated first; when it returns true, the configured recognizer is not evaluated.
    return core.Ą(input, eventArgs) || getCancelRecognizer().ā(input, eventArgs);
  }

  private Cursor validBeginCursor = null;

  @Nullable
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final Cursor getValidBeginCursor()
  {
    return validBeginCursor;
  }

  
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final void setValidBeginCursor(@Nullable final Cursor value)
  {
    validBeginCursor = value;
    // The cursor is applied at once only when a handler exists and the machine is in beginState.
    // Otherwise it is used on the next valid begin.
    if (getHandler() != null && isCurrentState(beginState)) {
      getHandler().ā(validBeginCursor);
    }
  }

  private Cursor marqueeCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

  @Nullable
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final Cursor getMarqueeCursor()
  {
    return marqueeCursor;
  }

  
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final void setMarqueeCursor(@Nullable final Cursor value)
  {
    marqueeCursor = value;
    // Same rule as the begin cursor, but checked against marqueeState.
    if (getHandler() != null && isCurrentState(marqueeState)) {
      getHandler().ā(marqueeCursor);
    }
  }

  /**
   * Both stay null until registerTransitions runs on first install.
   */
  private pA beginState;
  private pA marqueeState;

  private boolean isCurrentState(final pA state)
  {
    // The null check keeps cursor setters working before first install, when the states do not yet
    // exist.
    return state != null && core.ă().Ą() == state;
  }

  private mC validBeginRecognizer;

  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final mC getValidBeginRecognizer()
  {
    return validBeginRecognizer;
  }

  
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final void setValidBeginRecognizer(@Nonnull final mC value)
  {
    validBeginRecognizer = value;
  }

  
  private boolean isValidBegin(final Object input, final com.syvoto.yfiles.utils.D_2 eventArgs)
  {
    // The getter is read on every evaluation, so a new recognizer takes effect on the next event
    // without rebuilding the transitions.
    return getValidBeginRecognizer().ā(input, eventArgs);
  }

  private mC pressedRecognizer;

  
  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final mC getPressedRecognizer()
  {
    return pressedRecognizer;
  }

  
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final void setPressedRecognizer(@Nonnull final mC value)
  {
    pressedRecognizer = value;
  }

  
  private boolean isPressed(final Object input, final com.syvoto.yfiles.utils.D_2 eventArgs)
  {
    // Like the other recognizer wrappers, this one reads the current field, so replacing the
    // recognizer needs no re-registration.
    return getPressedRecognizer().ā(input, eventArgs);
  }

  private mC draggedRecognizer;

  
  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final mC getDraggedRecognizer()
  {
    return draggedRecognizer;
  }

  
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final void setDraggedRecognizer(@Nonnull final mC value)
  {
    draggedRecognizer = value;
  }

  
  private boolean isDragged(final Object input, final com.syvoto.yfiles.utils.D_2 eventArgs)
  {
    return getDraggedRecognizer().ā(input, eventArgs);
  }

  private mC releasedRecognizer;

  
  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final mC getReleasedRecognizer()
  {
    return releasedRecognizer;
  }

  
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final void setReleasedRecognizer(@Nonnull final mC value)
  {
    releasedRecognizer = value;
  }

  
  private boolean isReleased(final Object input, final com.syvoto.yfiles.utils.D_2 eventArgs)
  {
    return getReleasedRecognizer().ā(input, eventArgs);
  }

  
  private void dragMarquee(final EC ec)
  {
    // Dragging listeners see the previous marquee and Dragged listeners see the updated one,
    // because the repaint falls between the two events.
    fireDragging(getMarqueeEvent());
    updateMarquee();
    repaintCanvas();
    fireDragged(getMarqueeEvent());
  }

  
  @Nonnull
  protected RectD createRectangle(@Nonnull final PointD start, @Nonnull final PointD end)
  {
    // Override point used by updateMarquee, createPolygon and the A_2 visual alike, so a subclass
    // changes all three paths at once.
    return new RectD(start, end);
  }

  
  @Nonnull
  private S createPolygon(@Nonnull final PointD start, @Nonnull final PointD end)
  {
    final S polygon = new S(4);
    // Both points are converted through getCanvas().ğ and the rectangle is built there. The
    // corners are then mapped back through ġ in the order top-left, top-right, bottom-right,
    // bottom-left. A canvas must be installed.
    final RectD rect = createRectangle(getCanvas().ğ(start), getCanvas().ğ(end));
    // The first corner goes through ŉ and the other three through Ŋ; ପ() is called once all four
    // are added.
    polygon.ŉ(getCanvas().ġ(rect.getTopLeft()));
    polygon.Ŋ(getCanvas().ġ(rect.getTopRight()));
    polygon.Ŋ(getCanvas().ġ(rect.getBottomRight()));
    polygon.Ŋ(getCanvas().ġ(rect.getBottomLeft()));
    polygon.ପ();
    return polygon;
  }

  //region Events

  /**
   * Fires the {@link #addStartingListener(com.syvoto.yfiles.utils.W)} event.
   * @param evt the event args
   */
  protected void fireStarting(@Nonnull final H evt)
  {
    // Each listener field stays null until a listener is added, so every fire method checks it
    // before invoking.
    if (startingListeners != null) {
      startingListeners.ā(this, evt);
    }
  }

  /**
   * Fires the {@link #addStartedListener(com.syvoto.yfiles.utils.W)} event.
   * @param evt the event args
   */
  protected void fireStarted(@Nonnull final H evt)
  {
    if (startedListeners != null) {
      startedListeners.ā(this, evt);
    }
  }

  /**
   * Fires the {@link #addDraggingListener(com.syvoto.yfiles.utils.W)} event.
   * @param evt the event args
   */
  protected void fireDragging(@Nonnull final H evt)
  {
    if (draggingListeners != null) {
      draggingListeners.ā(this, evt);
    }
  }

  /**
   * Fires the {@link #addDraggedListener(com.syvoto.yfiles.utils.W)} event.
   * @param evt the event args
   */
  protected void fireDragged(@Nonnull final H evt)
  {
    if (draggedListeners != null) {
      draggedListeners.ā(this, evt);
    }
  }

  /**
   * Fires the {@link #addCancellingListener(com.syvoto.yfiles.utils.W)} event.
   * @param evt the event args
   */
  protected void fireCancelling(@Nonnull final H evt)
  {
    if (cancellingListeners != null) {
      cancellingListeners.ā(this, evt);
    }
  }

  /**
   * Fires the {@link #addCancelledListener(com.syvoto.yfiles.utils.W)} event.
   * @param evt the event args
   */
  protected void fireCancelled(@Nonnull final H evt)
  {
    if (cancelledListeners != null) {
      cancelledListeners.ā(this, evt);
    }
  }

  /**
   * Fires the {@link #addFinishingListener(com.syvoto.yfiles.utils.W)} event.
   * @param evt the event args
   */
  protected void fireFinishing(@Nonnull final H evt)
  {
    if (finishingListeners != null) {
      finishingListeners.ā(this, evt);
    }
  }

  /**
   * Fires the {@link #addFinishedListener(com.syvoto.yfiles.utils.W)} event.
   * @param evt the event args
   */
  protected void fireFinished(@Nonnull final H evt)
  {
    if (finishedListeners != null) {
      finishedListeners.ā(this, evt);
    }
  }

  /**
   * Listener fields are combined through XA.ā on add and XA.ą on remove. Each value is wrapped
   * with W.A_2.ā before use.
   */
  private W.A_2<H> draggingListeners;

  /**
   * This event is raised on every drag step, before the marquee is updated.
   */
  public final void addDraggingListener(@Nonnull final W<H> value)
  {
    draggingListeners = XA.ā(draggingListeners, W.A_2.ā(value));
  }

  
  public final void removeDraggingListener(@Nonnull final W<H> value)
  {
    draggingListeners = XA.ą(draggingListeners, W.A_2.ā(value));
  }

  private W.A_2<H> draggedListeners;

  /**
   * This event is raised after the marquee was updated during a drag.
   */
  public final void addDraggedListener(@Nonnull final W<H> value)
  {
    draggedListeners = XA.ā(draggedListeners, W.A_2.ā(value));
  }

  
  public final void removeDraggedListener(@Nonnull final W<H> value)
  {
    draggedListeners = XA.ą(draggedListeners, W.A_2.ā(value));
  }

  private W.A_2<H> cancelledListeners;

  /**
   * This event is raised after the gesture was cancelled.
   */
  public final void addCancelledListener(@Nonnull final W<H> value)
  {
    cancelledListeners = XA.ā(cancelledListeners, W.A_2.ā(value));
  }

  
  public final void removeCancelledListener(@Nonnull final W<H> value)
  {
    cancelledListeners = XA.ą(cancelledListeners, W.A_2.ā(value));
  }

  private W.A_2<H> cancellingListeners;

  /**
   * This event is raised right before the gesture gets cancelled.
   */
  public final void addCancellingListener(@Nonnull final W<H> value)
  {
    cancellingListeners = XA.ā(cancellingListeners, W.A_2.ā(value));
  }

  
  public final void removeCancellingListener(@Nonnull final W<H> value)
  {
    cancellingListeners = XA.ą(cancellingListeners, W.A_2.ā(value));
  }

  private W.A_2<H> finishingListeners;

  /**
   * This event is raised right before the gesture gets finished.
   */
  public final void addFinishingListener(@Nonnull final W<H> value)
  {
    finishingListeners = XA.ā(finishingListeners, W.A_2.ā(value));
  }

  
  public final void removeFinishingListener(@Nonnull final W<H> value)
  {
    finishingListeners = XA.ą(finishingListeners, W.A_2.ā(value));
  }

  private W.A_2<H> finishedListeners;

  /**
   * This event is raised after the gesture was finished successfully.
   */
  public final void addFinishedListener(@Nonnull final W<H> value)
  {
    finishedListeners = XA.ā(finishedListeners, W.A_2.ā(value));
  }

  
  public final void removeFinishedListener(@Nonnull final W<H> value)
  {
    finishedListeners = XA.ą(finishedListeners, W.A_2.ā(value));
  }

  private W.A_2<H> startingListeners;

  /**
   * Adds an event handler that will be notified just before a marquee selection starts.
   * @param value The listener to add
   * @see #addFinishingListener(com.syvoto.yfiles.utils.W)
   */
  public final void addStartingListener(@Nonnull final W<H> value)
  {
    startingListeners = XA.ā(startingListeners, W.A_2.ā(value));
  }

  
  /**
   * Removes an event handler that is notified just before a marquee selection starts.
   * @param value The listener to remove
   */
  public final void removeStartingListener(@Nonnull final W<H> value)
  {
    startingListeners = XA.ą(startingListeners, W.A_2.ā(value));
  }

  private W.A_2<H> startedListeners;

  /**
   * Adds an event handler that will be notified immediately after a marquee selection started.
   * @param value The listener to add
   * @see #removeStartedListener(com.syvoto.yfiles.utils.W)
   * @see #addStartingListener(com.syvoto.yfiles.utils.W)
   */
  public final void addStartedListener(@Nonnull final W<H> value)
  {
    startedListeners = XA.ā(startedListeners, W.A_2.ā(value));
  }

  
  /**
   * Removes an event handler that is notified immediately after a marquee selection started.
   * @param value The listener to remove.
   */
  public final void removeStartedListener(@Nonnull final W<H> value)
  {
    startedListeners = XA.ą(startedListeners, W.A_2.ā(value));
  }

  
  private void repaintCanvas()
  {
    // This is a no-op before install or after uninstall.
    if (getCanvas() != null) {
      getCanvas().repaint();
    }
  }

  
  private void doFinish(final EC ec)
  {
    // Finishing listeners see the marquee before the final update. resetMarquee recomputes it from
    // the last point rather than clearing it, so Finished listeners can still read
    // getMarqueeRectangle().
    fireFinishing(getMarqueeEvent());
    resetMarquee();
    core.Ē();
    fireFinished(getMarqueeEvent());
  }

  
  private void doCancel(final EC ec)
  {
    // Uses the same reset sequence as doFinish, then the onCancel hook runs after Cancelled
    // listeners. onComplete is not called on this path.
    fireCancelling(getMarqueeEvent());
    resetMarquee();
    core.Ē();
    fireCancelled(getMarqueeEvent());
    onCancel();
  }

  
  private void resetMarquee()
  {
    // Clearing the cursor and setting the handle value to false run on both finish and cancel.
    getHandler().ā((Cursor) null);
    updateMarquee();
    marqueeHandle.Ē(false);
  }

  
  // The marquee is kept as a plain rectangle unless the view transform rotates or shears it.
  final boolean isAxisAligned()
  {
    // With adjustment off, the canvas is never read here, so this returns true even with no canvas
    // installed.
    if (!isAdjustForTransform()) {
      return true;
    }

    // Only the four linear entries are read, so translation is ignored. For example, zoom 2 gives
    // {2,0,0,2}, which is aligned, and a 90° rotation gives 0 at matrix[0], which is not. A
    // negative scale still counts as aligned.
    final double[] matrix = new double[4];
    getCanvas().ב().getMatrix(matrix);
    return getCanvas().ב().isIdentity()
        || matrix[0] != 0 && matrix[1] == 0 && matrix[2] == 0 && matrix[3] != 0;
  }

  //endregion

  
  private static final class A_2 implements TB
  {
    /**
     * Reads owner's marqueeRect, startPoint and core directly on each update, so the drawing
     * follows the live gesture.
     */
    private final MarqueeSelectionInputMode owner;
    /**
     * The template captured at install; A_2 keeps it even if setTemplate changes later.
     */
    private final com.syvoto.yfiles.view.HB handler;

    public A_2(final MarqueeSelectionInputMode owner,
        final com.syvoto.yfiles.view.HB handler)
    {
      this.owner = owner;
      this.handler = handler;
    }

    @Override
    public final com.syvoto.yfiles.view.K ā(final com.syvoto.yfiles.view.EB context)
    {
      // When the template returns null, the group stays empty, and update then skips all geometry
      // work because the child count is not one.
      final com.syvoto.yfiles.view.K visual1 = handler.ā(context, b.Ć(owner.marqueeRect), owner.marqueeRect);
      final wA visual = new wA();
      if (visual1 != null) {
        visual.Ƃ().add(visual1);
        // Runs update once immediately, so a new visual gets its transform and geometry before the
        // first paint.
        ā(context, visual);
      }
      return visual;
    }

    @Override
    public final com.syvoto.yfiles.view.K ā(final com.syvoto.yfiles.view.EB context, final com.syvoto.yfiles.view.K oldVisual)
    {
      final wA visual = oldVisual instanceof wA ? (wA) oldVisual : null;
      if (visual != null) {
        // The chosen transform follows the current adjustForTransform setting on each update, not
        // the value at creation.
        visual.Ă(owner.isAdjustForTransform() ? context.ड़() : context.ग़());
        if (visual.Ƃ().size() == 1) {
          final com.syvoto.yfiles.view.K child = visual.Ƃ().get(0) instanceof com.syvoto.yfiles.view.K ? visual.Ƃ().get(0) : null;
          if (child != null) {
            final PointD st = owner.startPoint;
            final PointD en = owner.core.Ę();
            // The rotated branch rebuilds the rectangle from startPoint and core.Ę() through
            // context.Ł rather than reading marqueePolygon. The aligned branch maps
            // getMarqueeRectangle() corners through context.Ń.
            if (owner.isAxisAligned())
            {
              final RectD rect = owner.getMarqueeRectangle();
              final RectD logicalRect = new RectD(context.Ń(rect.getTopLeft()), context.Ń(rect.getBottomRight()));
              handler.ā(context, child, logicalRect, logicalRect);
            } else
            {
              final PointD start = context.Ł(st);
              final PointD end = context.Ł(en);
              final RectD logical = owner.createRectangle(start, end);
              handler.ā(context, child, logical, logical);
            }
          }
        }
        return visual;
      }
      // A missing or foreign old visual is replaced by a newly created one.
      return ā(context);
    }
  }
}
