package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.L;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.__;
import com.syvoto.yfiles.geometry.b;
import com.syvoto.yfiles.graph.FA;
import com.syvoto.yfiles.graph.H;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.LA;
import com.syvoto.yfiles.graph.TC;
import com.syvoto.yfiles.graph.Y;
import com.syvoto.yfiles.graph.dA;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.graph.o;
import com.syvoto.yfiles.graph.wB;
import com.syvoto.yfiles.utils.E;
import com.syvoto.yfiles.utils.GA;
import com.syvoto.yfiles.utils.MA;
import com.syvoto.yfiles.utils.XA;
import com.syvoto.yfiles.utils.x;
import com.syvoto.yfiles.view.CanvasComponent;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

/**
 * An input mode that allows to resize stripes.
 */
public class ResizeStripeInputMode implements qB {

  @Nonnull
  private final M helper;
  private l context;
  private boolean initialized;
  private int resizeMode;
  private boolean enabledFlag = true;
  private mC pressFilter;
  private mC dragFilter;
  private mC cancelFilter;
  private mC releaseFilter;
  private mC hitFilter;
  private mC neighbourFilter;
  static final MA DISARM;
  static final MA DEACTIVATE;
  static final MA IS_VALID_BEGIN;
  static final MA ARM;
  static final MA ACTIVATE;
  static final MA IS_VALID_PRESS;
  static final MA PREPARE;
  static final MA IS_MUTEX_LOST_EVENT;
  static final MA IS_VALID_CANCEL;
  static final MA CANCEL_DRAG;
  static final MA IS_VALID_DRAG;
  static final MA BEGIN_DRAG;
  static final MA IS_VALID_RELEASE;
  static final MA ON_DRAG;
  static final MA END_DRAG;
  private com.syvoto.yfiles.utils.W.A_2<uA> beforeDragEnd;
  private com.syvoto.yfiles.utils.W.A_2<uA> afterDragEnd;
  private com.syvoto.yfiles.utils.W.A_2<uA> beforeDragStart;
  private com.syvoto.yfiles.utils.W.A_2<uA> afterDragStart;
  private com.syvoto.yfiles.utils.W.A_2<uA> beforeDrag;
  private com.syvoto.yfiles.utils.W.A_2<uA> afterDrag;
  private com.syvoto.yfiles.utils.W.A_2<uA> afterDragCancel;
  private com.syvoto.yfiles.utils.W.A_2<uA> beforeDragCancel;
  private INode stripeNode;
  private uA dragData;
  private Cursor primaryCursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
  private Cursor primaryActiveCursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
  private Cursor primaryInactiveCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
  private Cursor secondaryCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
  private Cursor secondaryActiveCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
  private Cursor secondaryInactiveCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
  private fD dragHandler;
  private pA armedState;
  /**
   * @see #isDragging()
   */
  private boolean isDragging;
  /**
   * Starts true so active cursors are used until a drag step reports otherwise.
   */
  private boolean hovering = true;

  final M helper() {
    return helper;
  }

  @Override
  public final int Ă() {
    return resizeMode;
  }

  /**
   * The cursor target is notified only on a real change.
   */
  public final void setResizeMode(final int mode) {
    if (resizeMode != mode) {
      resizeMode = mode;
      final SB target = this.cursorTarget();
      if (target != null) {
        target.ā();
      }
    }
  }

  public final boolean isEnabledFlag() {
    return enabledFlag;
  }

  public final void setEnabledFlag(final boolean flag) {
    if (enabledFlag != flag) {
      enabledFlag = flag;
      helper.Ă(enabledFlag);
    }
  }

  @Override
  public void ā(final l context, final SB target) {
    this.context = context;
    // States are created only on the first install; later installs only replace the context.
    if (!initialized) {
      initialized = true;
      initializeStates();
    }
    helper.ā(context, target);
  }

  @Override
  public boolean Ą() {
    final boolean began = helper.ą();
    if (began) {
      onBegun();
    }
    return began;
  }

  @Override
  public void ă() {
    this.helper.Ě();
  }

  /**
   * Gets whether this input mode is enabled.
   * @see #setEnabled(boolean)
   * @return whether this input mode is enabled.
   */
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public boolean isEnabled() {
    return helper.Ď();
  }

  /**
   * Sets whether this input mode is enabled.
   * @see #isEnabled()
   * @param enabled whether this input mode is enabled.
   */
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public void setEnabled(final boolean enabled) {
    helper.ā(enabled);
  }

  @Override
  public final l ā() {
    return context;
  }

  /**
   * Gets the canvas of the current context.
   * @return The canvas.
   */
  @Nullable
  final CanvasComponent canvas() {
    return context.ط();
  }

  /**
   * Gets the cursor target.
   * @see SB
   * @return The cursor target.
   */
  @Nullable
  protected final SB cursorTarget() {
    return helper.Ĝ();
  }

  private void repaintCanvas() {
    if ((context != null) && (context.ط() != null)) {
      context.ط().repaint();
    }
  }

  /**
   * Called when this input mode has been activated.
   * @see #onBegun()
   */
  protected void onActivated() {
  }

  /**
   * Called on deactivation to do some clean-up.
   */
  protected void reset() {
    // Removes the stripe's own input mode and, when the helper reports it, runs the helper's Ē
    // step before clearing the cursor.
    removeStripeMode();
    if (helper.Ć()) {
      helper.Ē();
    }
    cursorTarget().ā((Cursor)null);
  }

  /**
   * Called when this mode has begun.
   */
  protected void onBegun() {
  }

  /**
   * Called after a drag gesture has been cancelled.
   */
  protected void onDragCancelled() {
  }

  /**
   * Initializes a new instance of the <code>ResizeStripeInputMode</code> class.
   */
  public ResizeStripeInputMode() {
    // The helper is told the initial flag before any filters exist. The cancel filter accepts
    // either of two gestures.
    this.helper = new M();
    this.helper.Ă(isEnabledFlag());
    this.setReleaseFilter(mC.Ī);
    this.setCancelFilter(lD.Ă(mC.Ē, mC.ĩ));
    this.setDragFilter(mC.ą);
    this.setPressFilter(mC.ā);
    this.setHitFilter(mC.ę);
    this.setNeighbourFilter(mC.Ć);
  }

  /**
   * Gets the press gesture filter.
   * @see #setPressFilter(mC)
   * @return The press gesture filter.
   */
  @Nonnull
  public final mC getPressFilter() {
    return pressFilter;
  }

  /**
   * Sets a press gesture filter.
   * @see #getPressFilter()
   * @param filter The filter.
   */
  public final void setPressFilter(@Nonnull final mC filter) {
    pressFilter = filter;
  }

  private boolean isValidPress(final Object subject, final com.syvoto.yfiles.utils.D_2 args) {
    return getPressFilter().ā(subject, args);
  }

  /**
   * Gets the current drag filter.
   * @see #setDragFilter(mC)
   * @return The current drag filter.
   */
  @Nonnull
  public final mC getDragFilter() {
    return dragFilter;
  }

  /**
   * Sets the drag filter.
   * @see #getDragFilter()
   * @param filter The drag filter.
   */
  public final void setDragFilter(@Nonnull final mC filter) {
    dragFilter = filter;
  }

  private boolean isValidDrag(final Object subject, final com.syvoto.yfiles.utils.D_2 type) {
    return getDragFilter().ā(subject, type);
  }

  /**
   * Gets the current cancel filter.
   * @see #setCancelFilter(mC)
   * @return The current cancel filter.
   */
  @Nonnull
  public final mC getCancelFilter() {
    return cancelFilter;
  }

  /**
   * Sets the cancel filter.
   * @see #getCancelFilter()
   * @param filter The cancel filter.
   */
  public final void setCancelFilter(@Nonnull final mC filter) {
    cancelFilter = filter;
  }

  private boolean isValidCancel(final Object subject, final com.syvoto.yfiles.utils.D_2 type) {
    return getCancelFilter().ā(subject, type);
  }

  /**
   * Gets the current release filter.
   * @see #setReleaseFilter(mC)
   * @return The current release filter.
   */
  @Nonnull
  public final mC getReleaseFilter() {
    return releaseFilter;
  }

  /**
   * Sets the release filter.
   * @see #getReleaseFilter()
   * @param filter The release filter.
   */
  public final void setReleaseFilter(@Nonnull final mC filter) {
    releaseFilter = filter;
  }

  private boolean isValidRelease(final Object subject, final com.syvoto.yfiles.utils.D_2 type) {
    return getReleaseFilter().ā(subject, type);
  }

  /**
   * Gets the hit filter.
   * @see #setHitFilter(mC)
   * @return the current hit filter.
   */
  @Nonnull
  public final mC getHitFilter() {
    return this.hitFilter;
  }

  /**
   * Sets the hit filter.
   * @see #getHitFilter()
   * @param filter the new filter.
   */
  public final void setHitFilter(@Nonnull final mC filter) {
    this.hitFilter = filter;
  }

  /**
   * Gets the neighbour calculation policy.
   * @see #setNeighbourFilter(mC)
   * @return the neighbour filter.
   */
  @Nonnull
  public final mC getNeighbourFilter() {
    return this.neighbourFilter;
  }

  /**
   * Sets the neighbour calculation policy.
   * @see #getNeighbourFilter()
   * @param filter the new neighbour filter.
   */
  public final void setNeighbourFilter(@Nonnull final mC filter) {
    this.neighbourFilter = filter;
  }

  /**
   * Built once per instance. The armed state is kept in a field so the cursor setters can test for
   * it.
   */
  private void initializeStates() {
    YA stateGraph = helper.ă();
    final pA idleState = helper.ċ();

    armedState = stateGraph.ą();

    // Reset the cursor on disarm.
    idleState.Ă(wrapTransition(this, DISARM));

    final pA draggingState = stateGraph.ą();
    final pA preparedState = stateGraph.ą();

    stateGraph.ā(
      idleState,
      idleState,
      helper.Ċ(),
      wrapTransitionAction(this, DEACTIVATE));

    // When both ď and a valid begin hold, activation and arming happen on this one transition.
    stateGraph.ā(
      idleState,
      armedState,
      lD.ā(
        helper.ď(),
      wrapPredicate(this, IS_VALID_BEGIN)),
      lD.ā(
        wrapTransitionAction(this, ACTIVATE),
      wrapTransitionAction(this, ARM)));

    stateGraph.ā(
      idleState,
      idleState,
      helper.ď(),
      wrapTransitionAction(this, ACTIVATE));

    // Move to Armed, if the filter allows to resize with the current hit.
    stateGraph.ā(
      idleState,
      armedState,
      wrapPredicate(this, IS_VALID_BEGIN),
      wrapTransitionAction(this, ARM));


    // Move from Armed to Prepared on mouse pressed.
    stateGraph.ā(
      armedState,
      preparedState,
      wrapPredicate(this, IS_VALID_PRESS),
      wrapTransitionAction(this, PREPARE));

    // Stay in Armed if in Armed - even on begin event (to update cursor).
    stateGraph.ā(
      armedState,
      armedState,
      wrapPredicate(this, IS_VALID_BEGIN),
      wrapTransitionAction(this, ARM));

    // Stay in Armed if in Armed - but only when Mutex is lost.
    stateGraph.ā(
      armedState,
      armedState,
      wrapHelperPredicate(helper, IS_MUTEX_LOST_EVENT));

    // Otherwise return to Idle.
    stateGraph.ā(
      armedState,
      idleState,
      mC.ī);

    // Cancel the resizing if we are in Prepared.
    stateGraph.ā(
      preparedState,
      idleState,
      wrapPredicate(this, IS_VALID_CANCEL),
      wrapTransitionAction(this, CANCEL_DRAG));
    // The helper's Č predicate cancels the prepared state too, undoing anything prepare set up.
    stateGraph.ā(
      preparedState,
      idleState,
      helper.Č(),
      wrapTransitionAction(this, CANCEL_DRAG));

    // Begin Drag on the next event.
    stateGraph.ā(
      preparedState,
      draggingState,
      wrapPredicate(this, IS_VALID_DRAG),
      wrapTransitionAction(this, BEGIN_DRAG));

    // cannot resize stripe, can simply go back to armed state.
    stateGraph.ā(
      preparedState,
      armedState,
      wrapPredicate(this, IS_VALID_RELEASE),
      wrapTransitionAction(this, CANCEL_DRAG));

    // Cancel the resizing.
    stateGraph.ā(
      draggingState,
      idleState,
      wrapPredicate(this, IS_VALID_CANCEL),
      wrapTransitionAction(this, CANCEL_DRAG));
    stateGraph.ā(
      draggingState,
      idleState,
      helper.Č(),
      wrapTransitionAction(this, CANCEL_DRAG));

    // Continue dragging on valid drag events.
    stateGraph.ā(
      draggingState,
      draggingState,
      wrapPredicate(this, IS_VALID_DRAG),
      wrapTransitionAction(this, ON_DRAG));

    // End Drag on the next release or next begin event.
    stateGraph.ā(
      draggingState,
      armedState,
      lD.ā(
        wrapPredicate(this, IS_VALID_RELEASE),
      wrapPredicate(this, IS_VALID_BEGIN)),
      wrapTransitionAction(this, END_DRAG));

    // A release that does not also satisfy the combined edge above ends the drag in stateGraph.ā()
    // rather than in armed.
    stateGraph.ā(
      draggingState,
      stateGraph.ā(),
      wrapPredicate(this, IS_VALID_RELEASE),
      wrapTransitionAction(this, END_DRAG));
  }

  /**
   * Only DISARM is routed here; any other key throws.
   */
  static i.A_2 wrapTransition(final ResizeStripeInputMode mode, final MA method) {
    return new i.A_2(mode, method, new i() {
      public void ā(final pA from, final pA to) {
        if (method == DISARM) {
          mode.onDisarm(from, to);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Dispatches by identity on the MA constants. Any other key throws IllegalArgumentException, so
   * every action key used in initializeStates must be listed here.
   */
  static oA.A_2 wrapTransitionAction(final ResizeStripeInputMode mode, final MA method) {
    return new oA.A_2(mode, method, new oA() {
      public void ā(final EC tr) {
        if (method == END_DRAG) {
          mode.endDrag(tr);
          return;
        }
        if (method == ON_DRAG) {
          mode.onDrag(tr);
          return;
        }
        if (method == BEGIN_DRAG) {
          mode.beginDrag(tr);
          return;
        }
        if (method == CANCEL_DRAG) {
          mode.cancelDrag(tr);
          return;
        }
        if (method == PREPARE) {
          mode.prepare(tr);
          return;
        }
        if (method == ACTIVATE) {
          mode.activate(tr);
          return;
        }
        if (method == ARM) {
          mode.arm(tr);
          return;
        }
        if (method == DEACTIVATE) {
          mode.deactivate(tr);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Same identity dispatch for predicates; unknown keys throw.
   */
  static mC wrapPredicate(final ResizeStripeInputMode mode, final MA method) {
    return new mC() {
      public boolean ā(final Object subject, final com.syvoto.yfiles.utils.D_2 type) {
        if (method == IS_VALID_RELEASE) {
          return mode.isValidRelease(subject, type);
        }
        if (method == IS_VALID_DRAG) {
          return mode.isValidDrag(subject, type);
        }
        if (method == IS_VALID_CANCEL) {
          return mode.isValidCancel(subject, type);
        }
        if (method == IS_VALID_PRESS) {
          return mode.isValidPress(subject, type);
        }
        if (method == IS_VALID_BEGIN) {
          return mode.isValidBegin(subject, type);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  static mC wrapHelperPredicate(final M helper, final MA method) {
    return new mC() {
      public boolean ā(final Object subject, final com.syvoto.yfiles.utils.D_2 type) {
        if (method == IS_MUTEX_LOST_EVENT) {
          return helper.ć(subject, type);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  private void activate(final EC tr) {
    onActivated();
  }

  private void deactivate(final EC tr) {
    reset();
  }

  private void endDrag(final EC tr) {
    // make sure the current location are up to date
    updateDragLocation();
    final uA data = ensureDragData();
    this.fireBeforeDragEnd(data);
    // end the drag
    helper.Ē();
    // apply the drag:
    if (dragHandler != null) {
      final fD handler = dragHandler;
      dragHandler = null;
      final PointD currentLocation = helper.Ę();
      final PointD target = PointD.đ(
              startLocation,
              PointD.Ċ(currentLocation, pressLocation));
      handler.ā(dragContext, startLocation, target);
    }
    setDragging(false);
    removeStripeMode();
    this.fireAfterDragEnd(data);
    hitResult = null;
    stripeNode = null;

    // Without a GraphEditorInputMode in the context, the canvas receives the alternative call
    // instead.
    final GraphEditorInputMode mode = context.lookup(GraphEditorInputMode.class);
    if (mode != null) {
      mode.ǈ();
    } else if (canvas() != null) {
      canvas().ā(new InsetsD(), (com.syvoto.yfiles.view.GB)null);
    }
  }

  private void cancelDrag(final EC tr) {
    final uA data = ensureDragData();
    this.fireBeforeDragCancel(data);
    helper.Ē();
    // Taken into a local and cleared first, so a later updateDragLocation cannot move the handle
    // after the rollback.
    final fD handler = dragHandler;
    this.dragHandler = null;
    if (handler != null) {
      handler.Ć(dragContext, startLocation);
      repaintCanvas();
    }
    setDragging(false);
    removeStripeMode();
    this.fireAfterDragCancel(data);
    this.hitResult = null;
    stripeNode = null;
    onDragCancelled();
  }

  /**
   * Determines whether there is a valid stripe hit at the current location.
   * @param subject The context.
   * @param type The type.
   * @return True if the hit is in a valid stripe.
   */
  protected boolean isValidBegin(@Nonnull final Object subject, @Nonnull final com.syvoto.yfiles.utils.D_2 type) {
    return findHit(helper.Ę()) != null;
  }

  /**
   * Returns an
   * {@link com.syvoto.yfiles.view.input.vC}
   * for the given location if there is a valid drag stripe at the specified location, or null if no such stripe is found.
   * @param location The position in the world coordinate system.
   * @return An {@link com.syvoto.yfiles.view.input.vC} for the given location or null if no such stripe could be found.
   */
  private vC findHit(@Nonnull final PointD location) {
    // Only hits whose Ă() is ZA.Ĝ or ZA.Ė qualify. Without a node under the location or a ZC on
    // it, the result is null.
    final INode node = findNode(location);
    if (node != null) {
      final ZC provider = node.lookup(ZC.class);

      if (provider != null) {
        return com.syvoto.yfiles.utils.x.č(
          com.syvoto.yfiles.utils.E.ā(provider.ā(ā(), location, node)),
          new Function<vC, Boolean>() {
            @Override
            public Boolean apply(final vC hit) {
              return ZA.Ĝ.equals(hit.Ă())
                  || ZA.Ė.equals(hit.Ă());
            }
          });
      }
    }

    return null;
  }

  /**
   * Hovering restarts as true on every arm. The cursor only changes when a qualifying hit exists.
   */
  private void arm(final EC tr) {
    hovering = true;

    final vC hit = findHit(helper.Ę());
    if (hit != null) {
      cursorTarget().ā(
        isEdgeHit(hit)
        ? getPrimaryCursor()
        : getSecondaryCursor());
    }
  }

  private void onDisarm(final pA oldState, final pA newState) {
    cursorTarget().ā((Cursor)null);
  }

  /**
   * Stores the press location and hit that the offset rule and the cursor choice rely on later.
   */
  private void prepare(final EC tr) {
    pressLocation = helper.Ę();
    hitResult = findHit(pressLocation);
    // A hit is only valid with an owner.
    if (hitResult == null) {
      return;
    }
    final o owner = hitResult.ă().ӌ();
    if (owner == null) {
      return;
    }

    // Prepare a cursor.
    final SB sb = cursorTarget();
    if (sb != null) {
      sb.ā(
        isEdgeHit(hitResult)
        ? getPrimaryActiveCursor()
        : getSecondaryActiveCursor());
    }
    // Reset on each press so a node from an earlier gesture never survives.
    stripeNode = null;

    // Gets a node with the owner.
    if (ā() != null) {
      final nB group = com.syvoto.yfiles.graph.xA.Ă(ā());
      if (group != null) {
        // Scans the group's nodes for the one whose o lookup is the very same owner instance.
        stripeNode = com.syvoto.yfiles.utils.x.č(
                group.Ө(), new Function<INode, Boolean>() {
                  @Override
                  public Boolean apply(final INode node) {
                  return node.lookup(o.class) == owner;
                  }
                });
      }
    }
  }

  /**
   * Returns <code>true</code> if the stripe of the given hit is a {@link H}.
   * @param evt the hit.
   * @return true if the stripe of the given hit is a {@link H}.
   */
  private boolean isEdgeHit(final vC evt) {
    return evt.ă() instanceof H;
  }

  private void beginDrag(final EC tr) {
    // Without a hit or a matching node, the dragging state is entered with no handler. The later
    // drag, end and cancel steps then skip the handler calls.
    if (hitResult != null && stripeNode != null) {
      helper.Ă();
      final TC stripe = hitResult.ă();
      // Cleared before the context is created so ensureDragData binds the new event data to this
      // drag's context.
      dragData = null;
      dragContext = createContext();
      final uA data = ensureDragData();
      fireBeforeDragStart(data);
      installStripeMode(stripe, dragContext);
      dragHandler = createDragHandler(stripe, stripeNode);
      dragHandler.ā(dragContext);
      // Read only after the handler is initialized, because the handle location exists only after
      // that call.
      startLocation = L.ā(dragHandler.م());
      setDragging(true);
      fireAfterDragStart(data);
      // Applies the current pointer location at once, so the first preview does not wait for the
      // next event.
      updateDragLocation();
    }
  }

  private INode findNode(@Nonnull final PointD location) {
    return _C.ā(canvas(), ā(), location);
  }

  /**
   * A true hit filter makes the handles independent. The neighbour filter is inverted: true means
   * related nodes are not collected.
   */
  private fD createDragHandler(final TC stripe, final INode stripeNode) {
    return new ResizeStripeHandler(
            stripe,
            stripeNode,
            hitResult.Ă(),
            getHitFilter().ā(canvas(), this.helper.ā()),
            !getNeighbourFilter().ā(canvas(), this.helper.ā()));
  }

  /**
   * Updates all known information during a drag.
   * @param tr The transition.
   */
  private void onDrag(final EC tr) {
    final uA data = ensureDragData();
    fireBeforeDrag(data);
    updateDragLocation();
    fireAfterDrag(data);
  }

  /**
   * Lazily created. Only beginDrag clears it, so outside a drag the previous instance, if any, is
   * returned. Without a drag context a fresh context for this mode is used.
   */
  private uA ensureDragData() {
    if (dragData != null) {
      return dragData;
    } else {
      dragData = new uA(this.dragContext != null ? this.dragContext : l.ā(this, (com.syvoto.yfiles.graph.wA)null));
      return dragData;
    }
  }

  /**
   * Gets whether a resizing gesture is in progress.
   * @see #addAfterDrag(com.syvoto.yfiles.utils.W)
   * @return true if the mode is in dragging mode.
   */
  public final boolean isDragging() {
    return isDragging;
  }

  private l dragContext;

  private void setDragging(final boolean value) {
    isDragging = value;
  }

  private PointD startLocation = new PointD();
  private PointD pressLocation = new PointD();
  private vC hitResult;
  private com.syvoto.yfiles.view.__ stripeInputMode;

  /**
   * Adds an event listener that will be invoked before the resize gesture ends.
   * @see #addAfterDragEnd(com.syvoto.yfiles.utils.W)
   * @param listener The listener.
   */
  public final void addBeforeDragEnd(@Nonnull final com.syvoto.yfiles.utils.W<uA> listener) {
    beforeDragEnd = XA.ā(beforeDragEnd, com.syvoto.yfiles.utils.W.A_2.ā(listener));
  }

  /**
   * Removes a previously added listener.
   * @see #addBeforeDragEnd(com.syvoto.yfiles.utils.W)
   * @param listener The listener.
   */
  public final void removeBeforeDragEnd(@Nonnull final com.syvoto.yfiles.utils.W<uA> listener) {
    beforeDragEnd = XA.ą(beforeDragEnd, com.syvoto.yfiles.utils.W.A_2.ā(listener));
  }

  /**
   * Adds an event listener that will be invoked after the resize gesture has ended.
   * @param listener the handler.
   */
  public final void addAfterDragEnd(@Nonnull final com.syvoto.yfiles.utils.W<uA> listener) {
    afterDragEnd = XA.ā(afterDragEnd, com.syvoto.yfiles.utils.W.A_2.ā(listener));
  }

  /**
   * Removes the specified event listener.
   * @see #addAfterDragEnd(com.syvoto.yfiles.utils.W)
   * @param value the handler to remove.
   */
  public final void removeAfterDragEnd(@Nonnull final com.syvoto.yfiles.utils.W<uA> value) {
    afterDragEnd = XA.ą(afterDragEnd, com.syvoto.yfiles.utils.W.A_2.ā(value));
  }

  /**
   * Adds an event listener that will be invoked when the resize gesture is about to begin.
   * @see #addAfterDragStart(com.syvoto.yfiles.utils.W)
   * @see #isDragging()
   * @param listener The listener.
   */
  public final void addBeforeDragStart(@Nonnull final com.syvoto.yfiles.utils.W<uA> listener) {
    beforeDragStart = XA.ā(beforeDragStart, com.syvoto.yfiles.utils.W.A_2.ā(listener));
  }

  /**
   * Removes a previously added listener.
   * @see #addBeforeDragStart(com.syvoto.yfiles.utils.W)
   * @param listener The listener.
   */
  public final void removeBeforeDragStart(@Nonnull final com.syvoto.yfiles.utils.W<uA> listener) {
    this.beforeDragStart = XA.ą(beforeDragStart, com.syvoto.yfiles.utils.W.A_2.ā(listener));
  }

  /**
   * Adds an event listener that will be invoked when the resize gesture has begun.
   * @see #addBeforeDragStart(com.syvoto.yfiles.utils.W)
   * @param listener The listener.
   */
  public final void addAfterDragStart(@Nonnull final com.syvoto.yfiles.utils.W<uA> listener) {
    afterDragStart = XA.ā(afterDragStart, com.syvoto.yfiles.utils.W.A_2.ā(listener));
  }

  /**
   * Removes a previously added listener.
   * @see #addAfterDragStart(com.syvoto.yfiles.utils.W)
   * @param listener The listener.
   */
  public final void removeAfterDragStart(@Nonnull final com.syvoto.yfiles.utils.W<uA> listener) {
    afterDragStart = XA.ą(afterDragStart, com.syvoto.yfiles.utils.W.A_2.ā(listener));
  }

  /**
   * Adds an event listener that will be invoked before each drag step of the resize gesture.
   * @see #addAfterDrag(com.syvoto.yfiles.utils.W)
   * @param listener The listener.
   */
  public final void addBeforeDrag(@Nonnull final com.syvoto.yfiles.utils.W<uA> listener) {
    beforeDrag = XA.ā(beforeDrag, com.syvoto.yfiles.utils.W.A_2.ā(listener));
  }

  /**
   * Removes a previously added listener.
   * @see #addBeforeDrag(com.syvoto.yfiles.utils.W)
   * @param listener The listener.
   */
  public final void removeBeforeDrag(@Nonnull final com.syvoto.yfiles.utils.W<uA> listener) {
    beforeDrag = XA.ą(beforeDrag, com.syvoto.yfiles.utils.W.A_2.ā(listener));
  }

  /**
   * Adds an event listener that will be invoked after each drag step of the resize gesture.
   * @see #addBeforeDrag(com.syvoto.yfiles.utils.W)
   * @param listener The listener
   */
  public final void addAfterDrag(@Nonnull final com.syvoto.yfiles.utils.W<uA> listener) {
    afterDrag = XA.ā(afterDrag, com.syvoto.yfiles.utils.W.A_2.ā(listener));
  }

  /**
   * Removes the listener.
   * @see #addAfterDrag(com.syvoto.yfiles.utils.W)
   * @param listener the listener to remove.
   */
  public final void removeAfterDrag(@Nonnull final com.syvoto.yfiles.utils.W<uA> listener) {
    afterDrag = XA.ą(afterDrag, com.syvoto.yfiles.utils.W.A_2.ā(listener));
  }

  /**
   * Adds an event listener that will be invoked when the resize gesture has been canceled.
   * @param listener The listener.
   */
  public final void addAfterDragCancel(@Nonnull final com.syvoto.yfiles.utils.W<uA> listener) {
    afterDragCancel = XA.ā(afterDragCancel, com.syvoto.yfiles.utils.W.A_2.ā(listener));
  }

  /**
   * Removes the listener.
   * @param listener the listener.
   */
  public final void removeAfterDragCancel(@Nonnull final com.syvoto.yfiles.utils.W<uA> listener) {
    afterDragCancel = XA.ą(afterDragCancel, com.syvoto.yfiles.utils.W.A_2.ā(listener));
  }

  /**
   * Adds a listener that will be invoked when the resize gesture is about to get cancelled.
   * @param listener the listener to add.
   */
  public final void addBeforeDragCancel(@Nonnull final com.syvoto.yfiles.utils.W<uA> listener) {
    beforeDragCancel = XA.ā(beforeDragCancel, com.syvoto.yfiles.utils.W.A_2.ā(listener));
  }

  /**
   * Removes a previously added listener.
   * @see #addBeforeDragCancel(com.syvoto.yfiles.utils.W)
   * @param listener The listener.
   */
  public final void removeBeforeDragCancel(@Nonnull final com.syvoto.yfiles.utils.W<uA> listener) {
    beforeDragCancel = XA.ą(beforeDragCancel, com.syvoto.yfiles.utils.W.A_2.ā(listener));
  }

  /**
   * Notifies the registered listener.
   * @param evt The event.
   * @see #addBeforeDragStart(com.syvoto.yfiles.utils.W)
   */
  protected void fireBeforeDragStart(@Nonnull final uA evt) {
    if (beforeDragStart != null) {
      beforeDragStart.ā(this, evt);
    }
  }

  /**
   * Notifies the registered listener.
   * @param evt The event.
   * @see #addAfterDragStart(com.syvoto.yfiles.utils.W)
   */
  protected void fireAfterDragStart(@Nonnull final uA evt) {
    if (afterDragStart != null) {
      afterDragStart.ā(this, evt);
    }
  }

  /**
   * Notifies the registered listener.
   * @param evt The event.
   * @see #addBeforeDrag(com.syvoto.yfiles.utils.W)
   */
  protected void fireBeforeDrag(@Nonnull final uA evt) {
    if (beforeDrag != null) {
      beforeDrag.ā(this, evt);
    }
  }

  /**
   * Notifies the registered listener.
   * @param evt The event.
   * @see #addAfterDrag(com.syvoto.yfiles.utils.W)
   */
  protected void fireAfterDrag(@Nonnull final uA evt) {
    if (afterDrag != null) {
      afterDrag.ā(this, evt);
    }
  }

  /**
   * Notifies the registered listener.
   * @param evt The event.
   * @see #addAfterDragEnd(com.syvoto.yfiles.utils.W)
   */
  protected void fireAfterDragEnd(@Nonnull final uA evt) {
    if (afterDragEnd != null) {
      afterDragEnd.ā(this, evt);
    }
  }

  /**
   * Notifies the registered listener.
   * @param evt The event.
   * @see #addBeforeDragEnd(com.syvoto.yfiles.utils.W)
   */
  protected void fireBeforeDragEnd(@Nonnull final uA evt) {
    if (beforeDragEnd != null) {
      beforeDragEnd.ā(this, evt);
    }
  }

  /**
   * Notifies the registered listener.
   * @param evt The event.
   * @see #addAfterDragCancel(com.syvoto.yfiles.utils.W)
   */
  protected void fireAfterDragCancel(@Nonnull final uA evt) {
    if (afterDragCancel != null) {
      afterDragCancel.ā(this, evt);
    }
  }

  /**
   * Notifies the registered listener.
   * @param evt The event.
   * @see #addBeforeDragCancel(com.syvoto.yfiles.utils.W)
   */
  protected void fireBeforeDragCancel(@Nonnull final uA evt) {
    if (beforeDragCancel != null) {
      beforeDragCancel.ā(this, evt);
    }
  }

  /**
   * Called when the source location of the resize changes.
   */
  private void updateDragLocation() {
    final PointD currentLocation = helper.Ę();

    final fD handler = dragHandler;
    if (handler != null) {
      final PointD target = PointD.đ(
              startLocation,
              PointD.Ċ(currentLocation, pressLocation));
      handler.Ă(dragContext, startLocation, target);
    }

    // Repaints only when a handler exists, since nothing moved otherwise.
    if (handler != null) {
      repaintCanvas();
    }
  }

  private l createContext() {
    return l.ā(this, (com.syvoto.yfiles.graph.wA)null);
  }

  @Override
  public void ā(final l context) {
    // The helper is released first, then the context is dropped. canvas() must not be called until
    // the next install.
    helper.ā(context);
    this.context = null;
  }

  private void installStripeMode(final TC stripe, final l context) {
    final CanvasComponent c = context.ط();
    // Without a canvas nothing is installed and stripeInputMode stays null, which removeStripeMode
    // tolerates.
    if (c == null) {
      return;
    }

    // Falls back to IB.ਚ when the stripe offers no _D.
    final com.syvoto.yfiles.view.TB mode = createStripeInputMode(stripe, context);
    stripeInputMode = c.getInputModeGroup().ā(mode, com.syvoto.yfiles.view.s.ņ);
    stripeInputMode.Ē(true);
  }

  private com.syvoto.yfiles.view.TB createStripeInputMode(final TC stripe, final l context) {
    final _D inputCreator = stripe.lookup(_D.class);
    if (inputCreator != null) {
      return inputCreator.ā(context, stripeNode, kB.RESIZE);
    } else {
      return com.syvoto.yfiles.view.IB.ਚ;
    }
  }

  private void removeStripeMode() {
    if (stripeInputMode != null) {
      stripeInputMode.И();
      stripeInputMode = null;
    }
  }

  /**
   * Gets the cursor that is shown while hovering a resizable {@link H} stripe.
   * @return Cursor|null
   */
  @Nullable
  public final Cursor getPrimaryCursor() {
    return this.primaryCursor;
  }

  /**
   * Sets the cursor that is shown while hovering a resizable {@link H} stripe.
   * @param value The cursor to set.
   */
  public final void setPrimaryCursor(@Nullable Cursor value) {
    // Applied immediately only while armed over an H stripe. Otherwise the new cursor takes effect
    // on the next arm.
    final SB sb = cursorTarget();
    if (sb != null) {
      if (isArmedHitOf(H.class)) {
        sb.ā(value);
      }
    }
    this.primaryCursor = value;
  }

  /**
   * Gets the cursor that is shown while a {@link H} stripe is dragged and the handle follows the pointer.
   * @return Cursor|null
   */
  @Nullable
  public final Cursor getPrimaryActiveCursor() {
    return this.primaryActiveCursor;
  }

  /**
   * Sets the cursor that is shown while a {@link H} stripe is dragged and the handle follows the pointer.
   * @param value The cursor to set.
   */
  public final void setPrimaryActiveCursor(@Nullable Cursor value) {
    final SB sb = cursorTarget();
    if (sb != null) {
      // Applied immediately only while dragging an H stripe and hovering.
      if (hovering && isDraggingHitOf(H.class)) {
        sb.ā(value);
      }
    }
    this.primaryActiveCursor = value;
  }

  /**
   * Gets the cursor that is shown while a {@link H} stripe is dragged and the handle does not follow the pointer.
   * @return Cursor|null
   */
  @Nullable
  public final Cursor getPrimaryInactiveCursor() {
    return this.primaryInactiveCursor;
  }

  /**
   * Sets the cursor that is shown while a {@link H} stripe is dragged and the handle does not follow the pointer.
   * @param value The cursor to set.
   */
  public final void setPrimaryInactiveCursor(@Nullable Cursor value) {
    final SB sb = cursorTarget();
    if (sb != null) {
      // Applied immediately only while dragging an H stripe with the handle not following.
      if (!hovering && isDraggingHitOf(H.class)) {
        sb.ā(value);
      }
    }
    this.primaryInactiveCursor = value;
  }

  /**
   * Gets the cursor that is shown while hovering a resizable {@link wB} stripe.
   * @return Cursor
   */
  @Nullable
  public final Cursor getSecondaryCursor() {
    return this.secondaryCursor;
  }

  /**
   * Sets the cursor that is shown while hovering a resizable {@link wB} stripe.
   * @param value The cursor to set.
   */
  public final void setSecondaryCursor(@Nullable Cursor value) {
    final SB sb = cursorTarget();
    if (sb != null) {
      if (isArmedHitOf(wB.class)) {
        sb.ā(value);
      }
    }
    this.secondaryCursor = value;
  }

  /**
   * Gets the cursor that is shown while a {@link wB} stripe is dragged and the handle follows the pointer.
   * @return Cursor
   */
  @Nullable
  public final Cursor getSecondaryActiveCursor() {
    return this.secondaryActiveCursor;
  }

  /**
   * Sets the cursor that is shown while a {@link wB} stripe is dragged and the handle follows the pointer.
   * @param value The cursor to set.
   */
  public final void setSecondaryActiveCursor(@Nullable Cursor value) {
    final SB sb = cursorTarget();
    if (sb != null) {
      if (hovering && isDraggingHitOf(wB.class)) {
        sb.ā(value);
      }
    }
    this.secondaryActiveCursor = value;
  }

  /**
   * Gets the cursor that is shown while a {@link wB} stripe is dragged and the handle does not follow the pointer.
   * @return Cursor
   */
  @Nullable
  public final Cursor getSecondaryInactiveCursor() {
    return this.secondaryInactiveCursor;
  }

  /**
   * Sets the cursor that is shown while a {@link wB} stripe is dragged and the handle does not follow the pointer.
   * @param value The cursor to set.
   */
  public final void setSecondaryInactiveCursor(@Nullable Cursor value) {
    final SB sb = cursorTarget();
    if (sb != null) {
      if (!hovering && isDraggingHitOf(wB.class)) {
        sb.ā(value);
      }
    }
    this.secondaryInactiveCursor = value;
  }

  private boolean isArmedHitOf(final Class type) {
    // Re-runs the hit test at the current location, while the dragging check below uses the hit
    // stored at press time.
    return inArmedState() && hitIsOf(findHit(helper.Ę()), type);
  }

  /**
   * Returns whether the state machine is in the armed state.
   * @return True if the current state is the armed state.
   */
  private boolean inArmedState() {
    return helper.ă().Ą() == armedState;
  }

  private boolean isDraggingHitOf(final Class type) {
    return inDraggingState() && hitIsOf(hitResult, type);
  }

  private boolean inDraggingState() {
    final YA stateGraph = helper.ă();
    final pA currentState = stateGraph.Ą();
    // Any state other than stateGraph.ā() and armedState counts, so the prepared state also uses
    // the dragging cursors.
    return currentState != stateGraph.ā() && currentState != armedState;
  }

  private static boolean hitIsOf(final vC hit, final Class type) {
    return hit != null && type.isInstance(hit.ă());
  }

  /**
   * Cursors are touched only when the value really changes.
   */
  private void setHovering(final boolean value) {
    if (hovering != value) {
      hovering = value;
      updateCursors(value);
    }
  }

  private void updateCursors(final boolean value) {
    final SB sb = cursorTarget();
    // Without a stored hit nothing changes. H stripes use the primary pair and all others the
    // secondary pair.
    final vC hit = this.hitResult;
    if (sb != null && hit != null) {
      if (isEdgeHit(hit)) {
        sb.ā(
            value
            ? getPrimaryActiveCursor()
            : getPrimaryInactiveCursor());
        return;
      }
      sb.ā(
          value
          ? getSecondaryActiveCursor()
          : getSecondaryInactiveCursor());
    }
  }

  static {
    // These instances are the dispatch keys, compared with ==, so wrappers must be given these
    // exact fields.
    DISARM = MA.ā("com.syvoto.yfiles.view.input.ResizeStripeInputMode#Disarm(com.syvoto.yfiles.view.input.State,com.syvoto.yfiles.view.input.State)");
    DEACTIVATE = MA.ā("com.syvoto.yfiles.view.input.ResizeStripeInputMode#Deactivate(com.syvoto.yfiles.view.input.Transition)");
    IS_VALID_BEGIN = MA.ā("com.syvoto.yfiles.view.input.ResizeStripeInputMode#IsValidBegin(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
    ARM = MA.ā("com.syvoto.yfiles.view.input.ResizeStripeInputMode#Arm(com.syvoto.yfiles.view.input.Transition)");
    ACTIVATE = MA.ā("com.syvoto.yfiles.view.input.ResizeStripeInputMode#Activate(com.syvoto.yfiles.view.input.Transition)");
    IS_VALID_PRESS = MA.ā("com.syvoto.yfiles.view.input.ResizeStripeInputMode#IsValidPress(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
    PREPARE = MA.ā("com.syvoto.yfiles.view.input.ResizeStripeInputMode#Prepare(com.syvoto.yfiles.view.input.Transition)");
    IS_MUTEX_LOST_EVENT = MA.ā("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsMutexLostEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
    IS_VALID_CANCEL = MA.ā("com.syvoto.yfiles.view.input.ResizeStripeInputMode#IsValidCancel(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
    CANCEL_DRAG = MA.ā("com.syvoto.yfiles.view.input.ResizeStripeInputMode#CancelDrag(com.syvoto.yfiles.view.input.Transition)");
    IS_VALID_DRAG = MA.ā("com.syvoto.yfiles.view.input.ResizeStripeInputMode#IsValidDrag(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
    BEGIN_DRAG = MA.ā("com.syvoto.yfiles.view.input.ResizeStripeInputMode#BeginDrag(com.syvoto.yfiles.view.input.Transition)");
    IS_VALID_RELEASE = MA.ā("com.syvoto.yfiles.view.input.ResizeStripeInputMode#IsValidRelease(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
    ON_DRAG = MA.ā("com.syvoto.yfiles.view.input.ResizeStripeInputMode#OnDrag(com.syvoto.yfiles.view.input.Transition)");
    END_DRAG = MA.ā("com.syvoto.yfiles.view.input.ResizeStripeInputMode#EndDrag(com.syvoto.yfiles.view.input.Transition)");
  }

  private static class ResizeStripeHandler implements fD {
    private final boolean independent;
    private final boolean collectNodes;
    private final TC target;
    private final TC neighbour;
    private final INode owner;
    private final ZA direction;
    private OA primaryHandle;
    private OA secondaryHandle;
    private PointD secondaryOffset = new PointD();
    private DD layoutConstraints;
    private RectD initialBounds = new RectD();
    private o targetOwner;
    private SizeD initialSize = new SizeD();
    private HandlePositions handlePosition = HandlePositions.NONE;
    private fD childDrag;
    private BC undoUnit;
    private tC undoGroup;
    private InsetsD limits = new InsetsD();
    private boolean resizable;

    public ResizeStripeHandler(final TC stripe, final INode _owner, @Nonnull final ZA stripeDirection, final boolean independentHandles, final boolean calculateDirectNeighbour) {
      independent = independentHandles;
      collectNodes = calculateDirectNeighbour;
      target = resolveTarget(stripe, stripeDirection);
      // Without a __ on the target, or on a found neighbour, every handler method does nothing
      // except that the drag step reports not hovering.
      resizable = target.lookup(__.class) != null;

      // A neighbour is only looked up for independent handles. It is therefore null whenever the
      // limits, childDrag and undoGroup paths below are used.
      neighbour = independent ? findNeighbour(target, stripeDirection) : null;
      if (neighbour != null)
        resizable &= neighbour.lookup(__.class) != null;

      owner = _owner;
      direction = stripeDirection;
    }

    private static final double s_epsilon = 0.001;

    /**
     * Before the handles exist, or when not resizable, a fresh C_2 is returned. The start location
     * then comes from it.
     */
    public final com.syvoto.yfiles.geometry.V م() {
      return primaryHandle != null ? primaryHandle.م() : new com.syvoto.yfiles.geometry.C_2();
    }

    /**
     * Builds the handles, the limits and the undo bookkeeping. Not resizable means nothing is set
     * up and the handles stay null.
     */
    public final void ā(final l context) {
      if (resizable) {
        undoUnit = new BC("Resize Stripe", "Resize Stripe");
        undoGroup = new tC();
        // undoUnit and undoGroup already exist at this point even when this early return leaves
        // the handles uncreated.
        if (target.ӌ() == null) {
          return;
        }
        targetOwner = target.ӌ();
        layoutConstraints = owner.lookup(DD.class);

        final HashSet<INode> relatedNodes = new HashSet<INode>();
        final HashSet<Y> relatedEdges = new HashSet<Y>();
        final HashSet<TC> relatedTcs = new HashSet<TC>();
        final l wrappedContext = wrapContext(context);

        // Unbounded limits unless unrelated nodes restrict the resize.
        limits = InsetsD.ć(
            max(0, Double.MAX_VALUE),
            max(0, Double.MAX_VALUE),
            min(0, -Double.MAX_VALUE),
            min(0, -Double.MAX_VALUE));
        if (!independent) {
          collectRelatedTcs(target, relatedTcs);
          if (collectNodes) {
            // Gathers the nodes and edges of the related stripes. Those are moved along via
            // childDrag and excluded from the limits.
            TB.ā(wrappedContext, relatedTcs, relatedNodes, relatedEdges, owner);
          }
          boolean hasIntersectingNodes = false;

          final nB group = com.syvoto.yfiles.graph.xA.Ă(wrappedContext);
          if (group != null) {
            final com.syvoto.yfiles.geometry.D_2 ownerExtend = new com.syvoto.yfiles.geometry.D_2(RectD.EMPTY);
            final WB ownerPadding = owner.lookup(WB.class);
            // When collectNodes is false, relatedNodes stays empty. Every node this enumeration
            // yields then counts as intersecting and narrows the limits.
            for (final INode node : dA.ă(group).ā(owner)) {
              if (!relatedNodes.contains(node)) {
                hasIntersectingNodes = true;
                b.ā(ownerExtend, ownerExtend, node.getLayout());
              }
            }

            RectD ownerBounds = b.Ć(ownerExtend);
            if (ownerPadding != null) {
              ownerBounds = b.Ć(ownerExtend).ą(ownerPadding.ā(owner));
            }
            final RectD ownerBox = b.Ć(owner.getLayout());
            if (hasIntersectingNodes) {
              // Each side's limit is the gap between the padded extent of the unrelated nodes and
              // the owner's own box. Left and top are kept at 0 or above, right and bottom at 0 or
              // below. A gap of 30 gives a limit of 30. A gap of -5 gives 0, which blocks any move
              // on that side in the clamped direction.
              limits = InsetsD.ć(
                      max(0, ownerBounds.ے() - ownerBox.ے()),
                      max(0, ownerBounds.ۓ() - ownerBox.ۓ()),
                      min(0, ownerBounds.ڵ() - ownerBox.ڵ()),
                      min(0, ownerBounds.ڲ() - ownerBox.ڲ()));
            } else {
              limits = InsetsD.ć(
                max(0, Double.MAX_VALUE),
                max(0, Double.MAX_VALUE),
                min(0, -Double.MAX_VALUE),
                min(0, -Double.MAX_VALUE));
            }
          }
        }

        createHandles(context, target instanceof wB);
        initialSize = com.syvoto.yfiles.geometry.M.ā(targetOwner.ব());
        primaryHandle.ā(wrappedContext);
        if (secondaryHandle != null) {
          // The secondary handle keeps this fixed offset from the primary. The drag step moves it
          // by start and target shifted by the same offset.
          final PointD primaryLocation = L.ā(م());
          final PointD secondaryLocation = L.ā(secondaryHandle.م());
          secondaryOffset = PointD.Ċ(secondaryLocation, primaryLocation);
          secondaryHandle.ā(wrappedContext);
        }

        undoUnit.Ă(wrappedContext);
        if (!independent) {
          final vA relations = new vA();
          for (final INode node : relatedNodes) {
            relations.ā(owner, node);
          }

          for (final Y port : relatedEdges) {
            relations.ā(owner, port);
          }

          childDrag = relations;
          // undoGroup brackets the initialization of childDrag, and the cancel and finish steps
          // close the same group.
          undoGroup.ă(wrappedContext);
          childDrag.ā(wrappedContext);
          undoGroup.Ă(wrappedContext);
        }

        if (layoutConstraints != null) {
          layoutConstraints.č(wrappedContext);
          // The baseline that every later constraint update and the cancel step measure from.
          initialBounds = b.Ć(layoutConstraints.ځ());
        }
      }
    }

    /**
     * Collects sibling stripes (excluding tc) of this stripe and of each stripe reached through
     * FA.ď. Recursion stops when FA.ċ holds, and the HashSet drops stripes reached twice.
     */
    private void collectRelatedTcs(final TC tc, final HashSet<TC> related) {
      // get all related tcs
      if (ZA.Ĝ.equals(direction)) {
        for (final TC c : com.syvoto.yfiles.utils.x.Ą(
          com.syvoto.yfiles.utils.x.č(FA.Ć(tc)),
          new Function<TC, Boolean>() {
            @Override
            public Boolean apply(final TC innerC) {
              return innerC != tc;
            }
          })) {
          related.add(c);
        }

        final TC neighbourTc = FA.ď(tc);
        if (!FA.ċ(neighbourTc)) {
          collectRelatedTcs(neighbourTc, related);
        }
      }

      if (ZA.Ė.equals(direction)) {
        for (final TC c : com.syvoto.yfiles.utils.x.Ą(
                FA.Ć(tc),
                new Function<TC, Boolean>() {
                  @Override
                  public Boolean apply(final TC innerTc) {
                    return innerTc != tc;
                  }
                })) {
          related.add(c);
        }
        final TC neighbourTc = FA.ď(tc);
        if (!FA.ċ(neighbourTc)) {
          collectRelatedTcs(neighbourTc, related);
        }
      }
    }

    public final void Ă(final l ctx, @Nonnull final PointD startPoint, @Nonnull PointD newTargetLocation) {
      if (resizable) {
        // These are captured before clamping, so the hovering check below compares the handle with
        // where the pointer really is.
        final double targetX = newTargetLocation.x;
        final double targetY = newTargetLocation.y;
        if (!independent) {
          switch (handlePosition.č()) {
            case 2: // north
              // North and west moves are capped at start plus the positive limit, and south and
              // east moves are floored at start plus the negative limit. With start y 100 and
              // limits.top 20, a target y of 150 becomes 120, while 90 passes through. The default
              // MAX_VALUE insets never clamp.
              if (newTargetLocation.y - startPoint.y > limits.top) {
                newTargetLocation = new PointD(
                    newTargetLocation.x,
                    startPoint.y + limits.top);
              }
              break;
            case 128: // south
              if (newTargetLocation.y - startPoint.y < limits.bottom) {
                newTargetLocation = new PointD(
                    newTargetLocation.x,
                    startPoint.y + limits.bottom);
              }
              break;
            case 8: // west
              if (newTargetLocation.x - startPoint.x > limits.left) {
                newTargetLocation = new PointD(
                    startPoint.x + limits.left,
                    newTargetLocation.y);
              }
              break;
            case 32: // east
              if (newTargetLocation.x - startPoint.x < limits.right) {
                newTargetLocation = new PointD(
                        startPoint.x + limits.right,
                        newTargetLocation.y);
              }
              break;
          }
        }
        final l context = wrapContext(ctx);
        // Scale primary handle.
        OA ph = primaryHandle;
        ph.Ă(context, startPoint, newTargetLocation);
        // Hovering is on while the handle follows the unclamped pointer location.
        switch (handlePosition.č()) {
          case 2:
          case 128:
            // Exact double equality. Any clamping by the limits or by the handle itself makes this
            // false and switches to the inactive cursor.
            notifyHovering(ctx, ph.م().ڈ() == targetY);
            break;
          case 32:
          case 8:
            notifyHovering(ctx, ph.م().ڊ() == targetX);
            break;
        }
        // Scale secondary handle.
        if (secondaryHandle != null && independent) {
          secondaryHandle.Ă(
                  context,
                  PointD.đ(startPoint, secondaryOffset),
                  PointD.đ(newTargetLocation, secondaryOffset));
        }

        // Resize direct neighbours and children..
        if (!independent && childDrag != null) {
          // The dependent nodes follow the location the handle actually reached, not the requested
          // target. Limits the handle applies therefore carry over to them.
          final PointD intermediate = L.ā(ph.م());
          childDrag.Ă(context, startPoint, intermediate);
        }

        // Update layout constraints.
        if (layoutConstraints != null) {
          final SizeD size = com.syvoto.yfiles.geometry.M.ā(targetOwner.ব());
          // The owner's size change since the drag began, mapped to the side being dragged.
          final InsetsD insets = insetsFor(size.width - initialSize.width,
            size.height - initialSize.height);
          layoutConstraints.Ă(context, initialBounds, initialBounds.ą(insets));
        }
      } else {
        notifyHovering(ctx, false);
      }
    }

    /**
     * Only a ResizeStripeInputMode behind the context receives the hovering state. Other input
     * modes are ignored.
     */
    private void notifyHovering(final l context, final boolean value) {
      qB input = context.ع();
      final ResizeStripeInputMode mode = input instanceof ResizeStripeInputMode ?
              (ResizeStripeInputMode)input : null;
      if (mode != null) {
        mode.setHovering(value);
      }
    }

    /**
     * Resolves the correct insets according to handles position.
     * @param deltaWidth The complete diff on the width.
     * @param deltaHeight The complete diff on the height.
     * @return Insets for offset.
     */
    @Nonnull
    private InsetsD insetsFor(final double deltaWidth, final double deltaHeight) {
      // Only the dragged side receives the delta. Growing a width from 200 to 230 with a west
      // handle gives left 30 and 0 elsewhere. Any other position gives empty insets.
      switch (handlePosition.č()) {
        case 2: // north
          return InsetsD.ć(0.0, deltaHeight, 0.0, 0.0);
        case 128: // south
          return InsetsD.ć(0.0, 0.0, 0.0, deltaHeight);
        case 8: // west
          return InsetsD.ć(deltaWidth, 0.0, 0.0, 0.0);
        case 32: // east
          return InsetsD.ć(0.0, 0.0, deltaWidth, 0.0);
        default:
          return new InsetsD();
      }
    }

    /**
     * Rolls back in reverse of setup: handles, then the dependent drag and its undo group, then
     * the undo unit, then the constraints back to initialBounds.
     */
    public final void Ć(final l context, @Nonnull final PointD newTargetLocation) {
      if (resizable) {
        final l ctx = wrapContext(context);
        // Cancel primary handle.
        primaryHandle.Ć(ctx, newTargetLocation);
        // Cancel the secondary handle.
        if (secondaryHandle != null && independent) {
          secondaryHandle.Ć(ctx, newTargetLocation);
        }
        // Cancel neighbour & caches drag.
        if (!independent && childDrag != null) {
          childDrag.Ć(ctx, newTargetLocation);
          undoGroup.ā(ctx);
        }
        undoUnit.ā(ctx);
        childDrag = null;
        undoUnit = null;
        undoGroup = null;
        // Cancel layout constraints.
        if (layoutConstraints != null) {
          layoutConstraints.ā(ctx, initialBounds);
        }
        layoutConstraints = null;
      }
    }

    /**
     * Clamps exactly like the drag step so the final location matches the last preview.
     */
    public final void ā(final l ctx, @Nonnull final PointD startPoint, @Nonnull PointD newTargetLocation) {
      if (!resizable) {
        return;
      }
      if (!independent) {
        switch (handlePosition.č()) {
          case 2: // north
            if (newTargetLocation.y - startPoint.y > limits.top) {
              newTargetLocation = new PointD(
                      newTargetLocation.x,
                      startPoint.y + limits.top);
            }
            break;
          case 128: // south
            if (newTargetLocation.y - startPoint.y < limits.bottom) {
              newTargetLocation = new PointD(
                      newTargetLocation.x,
                      startPoint.y + limits.bottom);
            }
            break;
          case 8: // west
            if (newTargetLocation.x - startPoint.x > limits.left) {
              newTargetLocation = new PointD(
                      startPoint.x + limits.left,
                      newTargetLocation.y);
            }
            break;
          case 32: // east
            if (newTargetLocation.x - startPoint.x < limits.right) {
              newTargetLocation = new PointD(
                      startPoint.x + limits.right,
                      newTargetLocation.y);
            }
            break;
        }
      }
      final l context = wrapContext(ctx);
      // End primary handle.
      primaryHandle.ā(context, startPoint, newTargetLocation);
      // End the secondary handle.
      if (secondaryHandle != null && independent) {
        secondaryHandle.ā(
                context,
                PointD.đ(startPoint, secondaryOffset),
                PointD.đ(newTargetLocation, secondaryOffset));
      }
      // End neighbour & caches drag.
      if (!independent && childDrag != null) {
        final PointD intermediate = L.ā(primaryHandle.م());
        childDrag.ā(context, startPoint, intermediate);
        undoGroup.Ą(context);
      }
      // Guarded because the cancel step clears undoUnit and might have run first.
      if (undoUnit != null) {
        undoUnit.ă(context);
      }
      childDrag = null;
      undoUnit = null;
      undoGroup = null;
      // End measure layout constraints.
      if (layoutConstraints != null) {
        final SizeD size = com.syvoto.yfiles.geometry.M.ā(targetOwner.ব());
        final InsetsD insets = insetsFor(size.width - initialSize.width,
                size.height - initialSize.height);
        layoutConstraints.ā(context, initialBounds, initialBounds.ą(insets));
      }
      layoutConstraints = null;
    }

    private static l wrapContext(final l context) {
      // Wrap the context to override two lookups.
      return l.ā(
        context.ع(),
        context,
        new LA() {
          @Override
          public Object Ă(final Object subject, final Class type) {
            // Every type other than these two resolves to null in this lookup.
            if (type == Q.A_2.class) {
              return Q.A_2.ā();
            } else if (type == com.syvoto.yfiles.view.input.TC.class) {
              return NoNodeFilter.INSTANCE;
            } else {
              return null;
            }
          }
        });
    }

    /**
     * Creates the actual drag (resize) handles.
     * @param context The context.
     * @param horizontal Whether it is a
     * {@link com.syvoto.yfiles.graph.wB}.
     */
    private void createHandles(final l context, final boolean horizontal) {
      // wB stripes get NORTH or SOUTH, and H stripes get WEST or EAST. Ė selects the first of each
      // pair, and the neighbour always gets the opposite side.
      if (horizontal) {
        handlePosition = ZA.Ė.equals(direction)
                ? HandlePositions.NORTH
                : HandlePositions.SOUTH;
      } else {
        handlePosition = ZA.Ė.equals(direction)
                ? HandlePositions.WEST
                : HandlePositions.EAST;
      }

      // Calculate owners nodes box.
      final List<INode> nodes = new ArrayList<INode>();
      if (collectNodes) {
        collectNodesAlong(target, nodes, context, handlePosition, owner);
      }
      final com.syvoto.yfiles.geometry.D_2 rectangle = new com.syvoto.yfiles.geometry.D_2();
      for (INode node : (List<INode>)nodes) {
        b.ā(rectangle, rectangle, node.getLayout());
      }

      // Calculate neighbours node box.
      List<INode> neighbourNodes = new ArrayList<INode>();
      if (neighbour != null && collectNodes) {
        collectNodesAlong(
                neighbour,
                neighbourNodes,
                context,
                horizontal
                        ? (ZA.Ė.equals(direction)
                        ? HandlePositions.SOUTH
                        : HandlePositions.NORTH)
                        : (ZA.Ė.equals(direction)
                        ? HandlePositions.EAST
                        : HandlePositions.WEST),
                owner
        );
      }
      com.syvoto.yfiles.geometry.D_2 neighbourRectangle = new com.syvoto.yfiles.geometry.D_2();
      for (INode node : (List<INode>)neighbourNodes) {
        b.ā(neighbourRectangle, neighbourRectangle, node.getLayout());
      }
      if (neighbour != null) {
        // The neighbour's node box is widened by the neighbour's own insets before it is used for
        // the secondary handle.
        neighbourRectangle = new com.syvoto.yfiles.geometry.D_2(b.Ć(neighbourRectangle)
          .ą(neighbour.ӂ()));
      }

      // Determine the extent of the stripes
      final double offsetToVisual = horizontal
              ? computeExtent((wB)target, context, rectangle, false)
              : computeExtent((H)target, context, rectangle, false);
      primaryHandle = createHandle(handlePosition, this.target, context);
      // computeExtent above has already rewritten rectangle in place, so the handle gets the
      // adjusted box. Swapping these two steps would hand it the raw node union.
      primaryHandle.ď(rectangle);
      if (neighbour != null) {
        if (horizontal) {
          secondaryHandle = createHandle(
            ZA.Ė.equals(direction)
              ? HandlePositions.SOUTH
              : HandlePositions.NORTH,
            neighbour,
            context);
        } else {
          secondaryHandle = createHandle(
                  ZA.Ė.equals(direction)
                          ? HandlePositions.EAST
                          : HandlePositions.WEST,
                  neighbour,
                  context);
        }

        if (independent) {
          final double offsetToVisualNeighbour = horizontal
                  ? computeExtent((wB)neighbour, context, neighbourRectangle, true)
                  : computeExtent((H)neighbour, context, neighbourRectangle, true);
          // Each handle's maximum in the dragged dimension is its stripe's FA.ā value plus the
          // other side's visual offset. The other dimension is left unbounded.
          primaryHandle.Ă(horizontal
                  ?
                  new SizeD(SizeD.INFINITE.width, FA.ā(target) + offsetToVisualNeighbour)
                  : new SizeD(FA.ā(target) + offsetToVisualNeighbour, SizeD.INFINITE.height));
          secondaryHandle.ď(neighbourRectangle);
          secondaryHandle.Ă(horizontal
                  ?
                  new SizeD(SizeD.INFINITE.width, FA.ā(neighbour) + offsetToVisual)
                  : new SizeD(FA.ā(neighbour) + offsetToVisual, SizeD.INFINITE.height));
        } else { // lookup max extent of neighbour, resizing should not beyond that.
          // The neighbour's reach is the larger of FA.ć and its node box plus insets in the
          // dragged dimension.
          final double fullExtent = horizontal
              ? max(
                  FA.ć(neighbour),
                  neighbourRectangle.ڜ() + neighbour.ӂ().getVerticalInsets())
              : max(
                  FA.ć(neighbour),
                  neighbourRectangle.ڛ() + neighbour.ӂ().getHorizontalInsets());
          secondaryHandle.ā(horizontal
              ? new SizeD(0.0, fullExtent)
              : new SizeD(fullExtent, 0.0));
          secondaryHandle.Ă(SizeD.INFINITE);
          primaryHandle.Ă(SizeD.INFINITE);
        }
      } else {
        primaryHandle.Ă(SizeD.INFINITE);
      }
    }

    private OA createHandle(@Nonnull final HandlePositions position, final TC handleTC, final l context) {
      final LayoutBounds bounds = createLayoutBounds(handleTC, context);
      return new OA(position, bounds);
    }

    /**
     * Gets a list of nodes along the handle.
     * @param fromTCStripe The stripe.
     * @param list The list to fill.
     * @param context The context.
     * @param position The target position.
     * @param dragOwner The owner of the manipulated stripe.
     */
    private static void collectNodesAlong(final TC fromTCStripe, final Collection<INode> list,
                                          final l context,
                                          @Nonnull final HandlePositions position,
                                          final INode dragOwner) {
      final nB group = com.syvoto.yfiles.graph.xA.Ă(context);
      if (group != null) {
        // The reference box is the stripe's box passed through į with s_epsilon. The membership
        // checks below are inclusive at both ends.
        final RectD reference = FA.ā(
                fromTCStripe, dragOwner, context)
                .į(s_epsilon);
        for (INode node : dA.ă(group).ā(dragOwner)) {
          boolean includeNode = false;
          switch (position.č()) {
            case 2: // north
              // A node counts when its edge facing the handle lies within the reference box's span
              // on that axis.
              includeNode = (reference.y <= node.getLayout().ڈ()) &&
                      (b.ā((com.syvoto.yfiles.geometry.N)reference) >= node.getLayout().ڈ());
              break;
            case 128: // south
              includeNode = (reference.y <= b.ā(node.getLayout())) &&
                      (b.ā((com.syvoto.yfiles.geometry.N)reference) >= b.ā(node.getLayout()));
              break;
            case 8: // west
              includeNode = (reference.x <= node.getLayout().ڊ()) &&
                      (b.Ă(reference) >= node.getLayout().ڊ());
              break;
            case 32: // east
              includeNode = (reference.x <= b.Ă(node.getLayout())) &&
                      (b.Ă(reference) >= b.Ă(node.getLayout()));
              break;
          }

          if (includeNode) {
            list.add(node);
          }
        }
      }
    }

    /**
     * Calculates the offset that the ui indicator is offset from the stripe.
     * @param tc The stripe.
     * @param context The context.
     * @param rectangle The extent of the applied handle.
     * @param neighbourhood Whether this is the independent handle.
     * @return added offset to be added to the handle.
     */
    private double computeExtent(
            final wB tc,
            final l context,
            final com.syvoto.yfiles.geometry.D_2 rectangle, boolean neighbourhood) {
      final RectD stripeBox = FA.ā(tc, owner, context);
      // This is the part of the stripe box beyond FA.ć. A 100-high box with FA.ć of 40 gives 60,
      // which spaceExclued then removes from the bottom or the top depending on direction.
      final double deltaSpace = stripeBox.height - FA.ć(tc);
      final com.syvoto.yfiles.geometry.D_2 spaceExclued = direction.equals(
              neighbourhood ? ZA.Ė : ZA.Ĝ)
              ? new com.syvoto.yfiles.geometry.D_2(stripeBox.x, stripeBox.y,
              stripeBox.width, stripeBox.height - deltaSpace)
              : new com.syvoto.yfiles.geometry.D_2(stripeBox.x, stripeBox.y + deltaSpace,
              stripeBox.width, stripeBox.height - deltaSpace);
      final double excluedLimitTop = max(0.0, rectangle.ڈ() - stripeBox.y);
      final double excluedLimitBottom = max(0.0, stripeBox.ڲ() - b.ā(rectangle));
      // The stripe's insets are clipped to the free room between the box and the nodes. A top
      // inset of 15 with the nodes starting 10 below the box top yields 10. For the neighbour
      // handle no insets are added.
      final InsetsD excludedInfinity = neighbourhood
              ? new InsetsD()
              : InsetsD.ć(0,
              min(tc.ӂ().top, excluedLimitTop), 0,
              min(excluedLimitBottom, tc.ӂ().bottom));
      final RectD rectangleExcluded = b.Ć(rectangle).ą(excludedInfinity);
      // Writes the union back into rectangle. The caller's rectangle changes as a side effect, and
      // createHandles relies on that.
      b.ā(rectangle, rectangleExcluded, spaceExclued);
      // The distance from the stripe edge picked by direction (flipped for the neighbour) to the
      // adjusted rectangle. abs keeps it non-negative whichever side is measured.
      return abs(direction.equals(neighbourhood ? ZA.Ĝ : ZA.Ė)
              ? (stripeBox.y - rectangle.ڈ())
              : (stripeBox.getBottomRight().y - b.Ċ(rectangle).y));
    }

    private double computeExtent(
            final H tc,
            final l context,
            final com.syvoto.yfiles.geometry.D_2 rectangle, boolean neighbourhood) {
      // Same computation as the wB overload with x and width in place of y and height.
      final RectD stripeBox = FA.ā(tc, owner, context);
      final double deltaSpace = stripeBox.width - FA.ć((TC)tc);
      final com.syvoto.yfiles.geometry.D_2 spaceExclued = direction.equals(
              neighbourhood ? ZA.Ė : ZA.Ĝ)
              ? new com.syvoto.yfiles.geometry.D_2(stripeBox.x, stripeBox.y,
              stripeBox.width - deltaSpace, stripeBox.height)
              : new com.syvoto.yfiles.geometry.D_2(stripeBox.x + deltaSpace, stripeBox.y,
              stripeBox.width - deltaSpace, stripeBox.height);
      final double excluedLimitLeft = max(0.0, rectangle.ڊ() - stripeBox.x);
      final double excluedLimitRight = max(0.0, stripeBox.ڵ() - b.Ă(rectangle));
      final InsetsD excludedInfinity = neighbourhood
              ? new InsetsD()
              : InsetsD.ć(min(tc.ӂ().left, excluedLimitLeft), 0,
              min(excluedLimitRight, tc.ӂ().right), 0);
      final RectD rectangleExcluded = b.Ć(rectangle).ą(excludedInfinity);
      b.ā(rectangle, rectangleExcluded, spaceExclued);
      return abs(direction.equals(neighbourhood ? ZA.Ĝ : ZA.Ė)
              ? (stripeBox.x - rectangle.ڊ())
              : (stripeBox.getBottomRight().x - b.Ċ(rectangle).x));
    }

    private LayoutBounds createLayoutBounds(final TC tc, final l context) {
      return new LayoutBounds(context, tc, owner);
    }

    /**
     * Gets the stripe that is used for dragging based on the direction and the given stripe.
     * @param stripe The stripe.
     * @param direction The direction.
     * @return The drag target.
     */
    private static TC resolveTarget(final TC stripe, @Nonnull final ZA direction) {
      // Recurses while the check on FA.Ď's collection holds. Each step picks x.Ċ's element for Ė
      // and x.Ć's for Ĝ, so the result depends on direction.
      final GA graphGroup = FA.Ď(stripe);
      if (!com.syvoto.yfiles.utils.B_2.ā(graphGroup).У()) {
        return stripe;
      }
      if (ZA.Ė.equals(direction)) {
        return resolveTarget(
          (TC) x.Ċ(graphGroup),
          direction);
      } else {
        return resolveTarget(
          (TC) x.Ć(graphGroup),
          direction);
      }
    }

    /**
     * Gets the neighbour of the given stripe.
     * @param stripe The stripe.
     * @param direction The direction.
     * @return The neighbour.
     */
    private static TC findNeighbour(final TC stripe, @Nonnull final ZA direction) {
      final List<TC> stripes = E.ā(FA.Č(stripe));
      if (ZA.Ė.equals(direction)) {
        // Ė takes the previous entry and Ĝ the next. Either returns null at the matching end of
        // the list.
        final int index = stripes.indexOf(stripe);
        return index == 0 ? null : stripes.get(index - 1);
      } else if (ZA.Ĝ.equals(direction)) {
        final int index = stripes.indexOf(stripe);
        return index == (stripes.size() - 1) ? null : stripes.get(index + 1);
      }
      return null;
    }

    private static class NoNodeFilter implements com.syvoto.yfiles.view.input.TC {
      public static NoNodeFilter INSTANCE = new NoNodeFilter();

      /**
       * Returns false for every node, and the void member does nothing. Through wrapContext this
       * is what any lookup of this filter type gets during the resize.
       */
      public final boolean Ă(final l context, final INode node) {
        return false;
      }

      public final boolean ā(final l context, final INode node) {
        return false;
      }

      public final boolean Ă(final l context, final INode node, final INode suggestedTargetGroup) {
        return false;
      }

      public final void ā(final l context, final INode node, final INode targetOwner) {

      }
    }

    private static class LayoutBounds implements com.syvoto.yfiles.geometry.Y {
      private final TC tc;
      private com.syvoto.yfiles.geometry.D_2 bounds;

      public LayoutBounds(final l context, final TC tc, final INode operationTarget) {
        this.tc = tc;
        // A snapshot of the stripe's box at creation; later changes to the stripe are not read
        // back.
        bounds = RectD.č(FA.ā(tc, operationTarget, context));
      }

      public final double ڛ() {
        return bounds.ڛ();
      }

      /**
       * Width and height writes also go to the stripe's __ layout when it has one. x and y writes,
       * in ģ and Ģ, only change the cached rectangle.
       */
      public final void ĥ(final double value) {
        final __ layout = tc.lookup(__.class);
        if (layout != null) {
          layout.ĥ(value);
        }
        bounds.ĥ(value);
      }

      public final double ڜ() {
        return bounds.ڜ();
      }

      public final void Ĥ(final double value) {
        final __ layout = tc.lookup(__.class);
        if (layout != null) {
          layout.Ĥ(value);
        }
        bounds.Ĥ(value);
      }

      public final double ڊ() {
        return bounds.ڊ();
      }

      public final void ģ(final double value) {
        bounds.ģ(value);
      }

      public final double ڈ() {
        return bounds.ڈ();
      }

      public final void Ģ(final double value) {
        bounds.Ģ(value);
      }

    }
  }
}
