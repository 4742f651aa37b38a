package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.b;
import com.syvoto.yfiles.utils.ExceptionHelper;

import java.awt.Cursor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A handle that is associated with a {@link com.syvoto.yfiles.view.input.DD} that gets notified of
 * resize events.
 */
public class ResizeHandle implements eB
{
  private final HandlePositions positions;
  @Nonnull
  private final DD handler;
  @Nonnull
  private com.syvoto.yfiles.geometry.Z minimumSize;
  @Nonnull
  private com.syvoto.yfiles.geometry.Z maximumSize;
  @Nonnull
  private com.syvoto.yfiles.geometry.N minimumBounds;
  @Nonnull
  private com.syvoto.yfiles.geometry.N maximumBounds;
  @Nonnull
  private mC activationCondition;
  @Nonnull
  private mC reversalCondition;
  private tD mode;

  private RectD originalBounds;
  private RectD currentBounds;
  private com.syvoto.yfiles.geometry.V coordinateProvider;
  private P policy;
  private Cursor cursor;

  /**
   * Gets the {@link com.syvoto.yfiles.view.input.DD} that gets notified of the
   * user's action.
   */
  @Nonnull
  public final DD getHandler()
  {
    return handler;
  }

  /**
   * Gets this resize handle's position.
   */
  @Nonnull
  public final HandlePositions getPositions()
  {
    return positions;
  }

  /**
   * Indicates&#xa;
   * the minimum size that this resizable may have.&#xa;
   *
   * @see com.syvoto.yfiles.view.input.ResizeHandle#getMinimumBounds()
   */
  @Nonnull
  public com.syvoto.yfiles.geometry.Z getMinimumSize()
  {
    return minimumSize;
  }

  /**
   * Indicates&#xa;
   * the minimum size that this resizable may have.&#xa;
   *
   * @see ResizeHandle#getMinimumBounds()
   */
  public void setMinimumSize(@Nonnull com.syvoto.yfiles.geometry.Z value)
  {
    // Null is rejected here, though the constructor accepts null and substitutes zero.
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException();
    }
    minimumSize = value;
  }

  /**
   * Indicates&#xa;
   * the minimum rectangle that this resizable may have.&#xa;
   *
   * @see com.syvoto.yfiles.view.input.ResizeHandle#getMinimumSize()
   */
  @Nonnull
  public com.syvoto.yfiles.geometry.N getMinimumBounds()
  {
    return minimumBounds;
  }

  /**
   * Indicates&#xa;
   * the minimum rectangle that this resizable may have.&#xa;
   *
   * @see ResizeHandle#getMinimumSize()
   */
  public void setMinimumBounds(@Nonnull com.syvoto.yfiles.geometry.N value)
  {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException();
    }
    minimumBounds = value;
  }

  /**
   * Indicates&#xa;
   * the maximum rectangle that this resizable may have.&#xa;
   *
   * @see com.syvoto.yfiles.view.input.ResizeHandle#getMaximumSize()
   */
  @Nonnull
  public final com.syvoto.yfiles.geometry.N getMaximumBounds()
  {
    return maximumBounds;
  }

  /**
   * Indicates&#xa;
   * the maximum rectangle that this resizable may have.&#xa;
   *
   * @see ResizeHandle#getMaximumSize()
   */
  public final void setMaximumBounds(@Nonnull com.syvoto.yfiles.geometry.N value)
  {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException();
    }
    maximumBounds = value;
  }

  /**
   * Indicates&#xa;
   * the maximum size that this resizable may have.&#xa;
   *
   * @see com.syvoto.yfiles.view.input.ResizeHandle#getMaximumBounds()
   */
  @Nonnull
  public com.syvoto.yfiles.geometry.Z getMaximumSize()
  {
    return maximumSize;
  }

  /**
   * Indicates&#xa;
   * the maximum size that this resizable may have.&#xa;
   *
   * @see ResizeHandle#getMaximumBounds()
   */
  public void setMaximumSize(@Nonnull com.syvoto.yfiles.geometry.Z value)
  {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException();
    }
    maximumSize = value;
  }

  /**
   * A predicate used to determine whether the reshape operation should be constrained
   * according to the current {@link #getMode() mode}.
   * @see ResizeHandle#getReversalCondition()
   */
  @Nonnull
  public final mC getActivationCondition()
  {
    return activationCondition;
  }

  /**
   * A predicate used to determine whether the reshape operation should be constrained
   * according to the current {@link #getMode() mode}.
   * @see ResizeHandle#getReversalCondition()
   */
  public final void setActivationCondition(@Nonnull mC value)
  {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException();
    }
    activationCondition = value;
  }

  /**
   * A predicate used to determine whether the reshape operation resizes the bounds
   * symmetrically around their center.
   * @see ResizeHandle#getActivationCondition()
   */
  @Nonnull
  public final mC getReversalCondition()
  {
    return reversalCondition;
  }

  /**
   * A predicate used to determine whether the reshape operation resizes the bounds
   * symmetrically around their center.
   * @see ResizeHandle#getActivationCondition()
   */
  public final void setReversalCondition(@Nonnull mC value)
  {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException();
    }
    reversalCondition = value;
  }

  /**
   * Mode to indicate the resize operation of this handle.
   */
  @Nonnull
  public final tD getMode()
  {
    return mode;
  }

  /**
   * Mode to indicate the resize operation of this handle.
   */
  public final void setMode(@Nonnull tD value)
  {
    // Unlike the other setters, this one does not reject null.
    mode = value;
  }

  /**
   * Creates a new instance of the ResizeHandle class.
   * @param position A {@link com.syvoto.yfiles.view.input.HandlePositions} value that describes the
   * position of this handle.
   * @param handler The resize handler to be notified of the user's actions.
   * @param minimumSize The minimum size to allow.
   */
  public ResizeHandle(@Nonnull HandlePositions position, @Nonnull DD handler, @Nullable com.syvoto.yfiles.geometry.Z minimumSize)
  {
    this(position, handler, minimumSize, null);
  }

  /**
   * Creates a new instance of the ResizeHandle class.
   * @param position A {@link com.syvoto.yfiles.view.input.HandlePositions} value that describes the
   * position of this handle.
   * @param handler The resize handler to be notified of the user's actions.
   */
  public ResizeHandle(@Nonnull HandlePositions position, @Nonnull DD handler)
  {
    this(position, handler, null, null);
  }

  /**
   * Creates a new instance of the ResizeHandle class.
   * @param position A {@link com.syvoto.yfiles.view.input.HandlePositions} value that describes the
   * position of this handle.
   * @param handler The resize handler to be notified of the user's actions.
   * @param minimumSize The minimum size to allow.
   * @param maximumSize The maximum size to allow.
   */
  public ResizeHandle(@Nonnull HandlePositions position, @Nonnull DD handler, @Nullable com.syvoto.yfiles.geometry.Z minimumSize, @Nullable com.syvoto.yfiles.geometry.Z maximumSize)
  {
    // Defaults: empty minimum bounds, infinite maximum bounds and projection mode.
    minimumBounds = RectD.EMPTY;
    maximumBounds = RectD.INFINITE;
    activationCondition = mC.ę;
    reversalCondition = mC.đ;
    mode = tD.PROJECTION;
    originalBounds = new RectD();
    currentBounds = new RectD();
    policy = P.č;
    this.positions = position;
    this.handler = handler;
    // A null minimum size means zero and a null maximum size means infinite, so the size fields
    // are never null afterwards.
    this.minimumSize = minimumSize != null? minimumSize: SizeD.ZERO;
    this.maximumSize = maximumSize != null? maximumSize: SizeD.INFINITE;
    // The policy set just above is replaced by one derived from the handle position.
    setPolicy(SC.ā(positions, P.Ď));
    // Each position value gets the matching resize cursor. The center and unknown values get the
    // move cursor.
    switch(positions.č()) {
      case 1:
        setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
        break;
      case 2:
        setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
        break;
      case 4:
        setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
        break;
      case 8:
        setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
        break;
      case 32:
        setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        break;
      case 64:
        setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
        break;
      case 128:
        setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
        break;
      case 256:
        setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
        break;
      default:
        setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        break;
    }
  }

  /**
   * Returns a {@link com.syvoto.yfiles.geometry.V} that is used to determine the location of this
   * handle.
   * <p>
   * The returned coordinate provider calculates the position of this handle based on the
   * current bounds of the handler.
   * </p>
   */
  @Override
  public final com.syvoto.yfiles.geometry.V م()
  {
    // Created lazily once; it reads the handler's live layout on every query, so it never needs
    // refreshing.
    if (coordinateProvider == null) {
      coordinateProvider = new EdgeCoordinates(this);
    }
    return coordinateProvider;
  }

  /**
   * Gets the {@link com.syvoto.yfiles.view.input.P} that describes how drag events should initiate.
   */
  @Override
  @Nonnull
  public final P ڇ()
  {
    return policy;
  }

  /**
   * Sets the {@link com.syvoto.yfiles.view.input.P} that describes how drag events should initiate.
   */
  public final void setPolicy(@Nonnull P value)
  {
    this.policy = value;
  }

  /**
   * Gets the cursor that should be displayed if this handle supports drag events.
   */
  @Override
  public final Cursor چ()
  {
    return cursor;
  }

  /**
   * A null value is stored as-is; the constructor always sets a cursor first.
   */
  public final void setCursor(Cursor value)
  {
    this.cursor = value;
  }

  /**
   * Implementation of the {@link com.syvoto.yfiles.view.input.eB} interface.
   */
  @Override
  public void ā(l context)
  {
    getHandler().č(context);
    // Both the original and current bounds start as one snapshot taken after the handler was told
    // the drag began.
    originalBounds = currentBounds = b.Ć(getHandler().ځ());
  }

  /**
   * Implementation of the {@link com.syvoto.yfiles.view.input.eB} interface.
   */
  @Override
  public void Ă(l context, @Nonnull PointD dragStartLocation, @Nonnull PointD toPoint)
  {
    // This guard only matters if a subclass overrides getHandler(), because the field is final and
    // set in the constructor.
    if (getHandler() == null) {
      return;
    }
    boolean degenerate = getReversalCondition().ā(this, context.ط().ו());
    boolean force = getMode() !=tD.NONE &&
                    getActivationCondition().ā(this, context.ط().ו());

    double m00, m01;
    double m10, m11;
    double m20, m21;
    double m30, m31;
    m00 = m01 = 0d;
    m10 = m11 = 0d;
    m20 = m21 = 0d;
    m30 = m31 = 0d;

    RectD originalBounds = this.originalBounds;
    // Aspect ratio of the bounds captured at drag start; every drag step scales from these
    // original bounds, not from the last result. A zero height gives an infinite or NaN ratio.
    double ar = originalBounds.width / originalBounds.height;
    double p = 1.0d, q = 1.0d;
    if (force && getMode() ==tD.PROJECTION) {
      // Projection weights for corner handles: p + q = 1. Example: a 200x100 box has ar = 2, so p
      // = 4/5 and q = 1/5, and the x component of the drag counts four times as much as the y
      // component.
      p = ar*ar / (ar*ar + 1.0d);
      q = 1.0d / (ar*ar + 1.0d);
    }
    // Each handle position gets a coefficient set. m00/m01 move x/y, m10/m11 change width/height,
    // m20/m21 carry an x delta into y and height, and m30/m31 carry a y delta into x and width.
    // All start at zero, so an unlisted position changes nothing.
    switch(positions.č()) {
      case 2: // HandlePositions.N:
        m00 = 0; m01 = 1;
        // When degenerate, the opposite edge moves too and the height changes by twice the drag,
        // which keeps the center fixed. Example: dragging N up by 10 grows the height by 20.
        m10 = 0; m11 = degenerate? -2: -1;
        m30 = (degenerate? 1: .5) * ar; m31 = (degenerate? -2: -1) * ar;
        break;
      case 128: // HandlePositions.S:
        m00 = 0; m01 = degenerate? -1: 0;
        m10 = 0; m11 = degenerate? 2: 1;
        m30 = (degenerate? -1: -.5) * ar; m31 = (degenerate? 2: 1) * ar;
        break;
      case 32: // HandlePositions.E:
        m00 = degenerate? -1: 0; m01 = 0;
        m10 = degenerate? 2: 1; m11 = 0;
        m20 = (degenerate? -1: -.5) / ar; m21 = (degenerate? 2: 1) / ar;
        break;
      case 8: // HandlePositions.W:
        m00 = 1; m01 = 0;
        m10 = degenerate? -2: -1; m11 = 0;
        m20 = (degenerate? 1: .5) / ar; m21 = (degenerate? -2: -1) / ar;
        break;
      case 1: // HandlePositions.NW:
        m00 = p * 1; m01 = q * 1;
        m10 = p * (degenerate? -2: -1); m11 = q * (degenerate? -2: -1);
        m20 = p * (1.0 / ar); m21 = p * ((degenerate? -2: -1) / ar);
        m30 = q * (1.0 * ar); m31 = q * ((degenerate? -2: -1) * ar);
        break;
      case 256: // HandlePositions.SE:
        m00 = p * (degenerate? -1: 0); m01 = q * (degenerate? -1: 0);
        m10 = p * (degenerate? 2: 1); m11 = q * (degenerate? 2: 1);
        m20 = p * (degenerate? -1: 0) / ar; m21 = p * (degenerate? 2: 1) / ar;
        m30 = q * (degenerate? -1: 0) * ar; m31 = q * (degenerate? 2: 1) * ar;
        break;
      case 64: // HandlePositions.SW:
        m00 = p * 1; m01 = q * (degenerate? -1: 0);
        m10 = p * (degenerate? -2: -1);  m11 = q * (degenerate? 2: 1);
        m20 = p * ((degenerate? 1: 0) / ar); m21 = p * ((degenerate? -2: -1) / ar);
        m30 = q * (-1.0 * ar); m31 = q * ((degenerate? 2: 1) * ar);
        break;
      case 4: // HandlePositions.NE:
        m00 = p * (degenerate? -1: 0); m01 = q * 1;
        m10 = p * (degenerate? 2: 1); m11 = q * (degenerate? -2: -1);
        m20 = p * (-1.0 / ar); m21 = p * ((degenerate? 2: 1) / ar);
        m30 = q * ((degenerate? 1: 0) * ar); m31 = q * ((degenerate? -2: -1) * ar);
        break;
      // The center handle never resizes.
      case 16: // center
        return;
      default:
        break;
    }

    double dx = toPoint.x - dragStartLocation.x;
    double dy = toPoint.y - dragStartLocation.y;
    double tx = 0; double ty = 0; double tw = 0; double th = 0;

    // Without force, x and y are clamped and applied separately, and the cross terms are ignored.
    if (force) {
      if (getMode() ==tD.HORIZONTAL) {
        // A handle with no horizontal width effect (N or S) does not react to horizontal-only
        // mode.
        if (m10 != 0d) {
          dx = this.clampDelta(dx, m00, m10, 0d, 0d, true);
          dx = this.clampDelta(dx, m20, m21, 0d, 0d, false);
          tx = dx * m00;
          ty = dx * m20;
          tw = dx * m10;
          th = dx * m21;
        }
      }
      else if (getMode() ==tD.VERTICAL) {
        if (m11 != 0d) {
          dy = this.clampDelta(dy, m30, m31, 0d, 0d, true);
          dy = this.clampDelta(dy, m01, m11, 0d, 0d, false);
          tx = dy * m30;
          ty = dy * m01;
          tw = dy * m31;
          th = dy * m11;
        }
      }
      else if (getMode() ==tD.MINIMUM || getMode() ==tD.MAXIMUM)       {
        if (m10 != 0d && m11 != 0d) {
          // r turns a y delta into the x delta that keeps the aspect ratio. Both deltas are first
          // reduced to the smaller or larger of the two requested changes, depending on the mode.
          // The x clamp goes through dy, so the result is one value that satisfies both axes.
          double r = m11 / m10 * ar;
          if (getMode() ==tD.MINIMUM) {
            dx = m10 > 0d ? Math.min(dx, dy * r) : Math.max(dx, dy * r);
          }
          else {
            dx = m10 > 0d ? Math.max(dx, dy * r) : Math.min(dx, dy * r);
          }

          dy = this.clampDelta(dx, m00, m10, 0d, 0d, true);
          dy = this.clampDelta(dy / r, m01, m11, 0d, 0d, false);
          dx = dy * r;
          tx = dx * m00;
          ty = dy * m01;
          tw = dx * m10;
          th = dy * m11;
        }
      }
      else if (getMode() ==tD.PROJECTION) {
        // The y delta is clamped first as a contribution to x, then the clamped x feeds the y
        // clamp. This order lets the cross terms stay consistent.
        dx = this.clampDelta(dx, m00, m10, dy * m30, dy * m31, true);
        dy = this.clampDelta(dy, m01, m11, dx * m20, dx * m21, false);
        tx = dx * m00 + dy * m30;
        ty = dy * m01 + dx * m20;
        tw = dx * m10 + dy * m31;
        th = dy * m11 + dx * m21;
      }
    }
    else {
      dx = this.clampDelta(dx, m00, m10, 0d, 0d, true);
      dy = this.clampDelta(dy, m01, m11, 0d, 0d, false);
      tx = dx * m00;
      ty = dy * m01;
      tw = dx * m10;
      th = dy * m11;
    }

    RectD newBounds = new RectD(originalBounds.x + tx,
         originalBounds.y + ty, originalBounds.width + tw,
         originalBounds.height + th);
    // The handler is notified only when the bounds changed, which avoids redundant updates for
    // drags that clamping swallowed.
    if (!RectD.ă(newBounds, currentBounds))
    {
      return;
    }

    currentBounds = newBounds;
    // The handler always receives the original bounds together with the new ones, not an
    // increment.
    getHandler().Ă(context, originalBounds, newBounds);
  }

  /**
   * Narrows a drag delta for one axis so that the rectangle stays inside the minimum/maximum
   * bounds and sizes. dc is the coefficient of the coordinate and dx the coefficient of the size;
   * dxcx and dxcs are fixed offsets already applied to the coordinate and the size by the other
   * axis. Each bound is skipped when its coefficient is zero, so that no division by zero happens.
   */
  private double clampDelta(double delta, double dc, double dx, double dxcx, double dxcs, boolean isX)
  {
    // handle minimum x/y coordinate
    double minc = isX? this.getMinimumBounds().ڛ(): this.getMinimumBounds().ڜ();
    // A negative minimum-bounds extent means no minimum-bounds constraint on this axis.
    if (minc >= 0 && dc != 0) {
      double cmin = isX? this.getMinimumBounds().ڊ() - (originalBounds.x + dxcx): this.getMinimumBounds().ڈ() - (originalBounds.y + dxcx);
      // Dividing by a negative dc flips the direction, so min and max swap with the sign.
      delta = dc > 0 ? Math.min(cmin / dc, delta) : Math.max(cmin / dc, delta);
    }
    if (minc >= 0 && (dc != 0 || dx != 0)) {
      double csmin = isX ?
                           b.Ă(this.getMinimumBounds()) - (originalBounds.ڵ() + dxcx + dxcs):
                           b.ā(this.getMinimumBounds()) - (originalBounds.ڲ() + dxcx + dxcs);
      // If only the size moves, the far edge is bounded through dx alone. Otherwise the far edge
      // moves by dc + dx per unit of delta.
      if (dc == 0) {
        delta = dx > 0 ? Math.max(csmin / dx, delta) : Math.min(csmin / dx, delta);
      }
      else if (dc + dx != 0) {
        delta = dc + dx > 0 ? Math.max(csmin / (dc + dx), delta) : Math.min(csmin / (dc + dx), delta);
      }
    }

    // handle maximum x/y coordinate
    double maxc = isX? this.getMaximumBounds().ڛ(): this.getMaximumBounds().ڜ();
    // Infinite maximum bounds, the default, disable these checks.
    if (maxc < Double.POSITIVE_INFINITY && dc != 0) {
      double cmax = isX? this.getMaximumBounds().ڊ() - (originalBounds.x + dxcx): this.getMaximumBounds().ڈ() - (originalBounds.y + dxcx);
      delta = dc > 0 ? Math.max(cmax / dc, delta) : Math.min(cmax / dc, delta);
    }
    if (maxc < Double.POSITIVE_INFINITY && (dc != 0 || dx != 0)) {
      double csmax = isX ?
                           b.Ă(this.getMaximumBounds()) - (originalBounds.ڵ() + dxcx + dxcs):
                           b.ā(this.getMaximumBounds()) - (originalBounds.ڲ() + dxcx + dxcs);
      if (dc == 0) {
        delta = dx > 0 ? Math.min(csmax / dx, delta) : Math.max(csmax / dx, delta);
      }
      else if (dc + dx != 0) {
        delta = dc + dx > 0 ? Math.min(csmax / (dc + dx), delta) : Math.max(csmax / (dc + dx), delta);
      }
    }

    // handle minimum / maximum width / height
    final double EPSILON = Math.max(isX? this.getMinimumSize().ڛ(): this.getMinimumSize().ڜ(), 1.E-6);
    if (EPSILON >= 0 && dx != 0) {
      double cmin = EPSILON - ((isX ? originalBounds.width: originalBounds.height) + dxcs);
      delta = dx > 0 ? Math.max(cmin / dx, delta): Math.min(
          cmin / dx, delta);
    }

    double csmax = isX? this.getMaximumSize().ڛ(): this.getMaximumSize().ڜ();
    // The size is compared to Double.MAX_VALUE, so an infinite maximum size, the default, is
    // skipped.
    if (csmax < Double.MAX_VALUE && dx != 0) {
      double cmax = csmax - ((isX ? originalBounds.width: originalBounds.height) + dxcs);
      delta = dx > 0 ? Math.min(cmax / dx, delta): Math.max(cmax / dx, delta);
    }
    return delta;
  }

  /**
   * Implementation of the {@link com.syvoto.yfiles.view.input.eB} interface.
   */
  @Override
  public void Ć(l context, @Nonnull PointD originalLocation)
  {
    // Cancel restores the bounds captured when the drag began.
    getHandler().ā(context, originalBounds);
  }

  /**
   * Implementation of the {@link com.syvoto.yfiles.view.input.eB} interface.
   */
  @Override
  public void ā(l context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation)
  {
    // Finishing reports the last accepted bounds, not the final pointer position.
    getHandler().ā(context, originalBounds, currentBounds);
  }

  /**
   * Implementation of the {@link eB} interface.
   */
  @Override
  public void ā(DA inputModeContext)
  {

  }

  /**
   * Places the handle on the matching edge or corner of the handler's current layout. Middle
   * positions use the half-width or half-height.
   */
  private static class EdgeCoordinates
      implements com.syvoto.yfiles.geometry.V
  {
    private final ResizeHandle owner;

    public EdgeCoordinates(ResizeHandle _owner)
    {
      this.owner = _owner;
    }

    @Override
    public final double ڊ()
    {
      com.syvoto.yfiles.geometry.N layout = owner.handler.ځ();
      switch (owner.positions.č()) {
        case 64:
        case 8:
        case 1:
          return layout.ڊ();
        case 4:
        case 256:
        case 32:
          return layout.ڊ() + layout.ڛ();
        default:
          return layout.ڊ() + layout.ڛ() * 0.5;
      }
    }

    @Override
    public final double ڈ()
    {
      com.syvoto.yfiles.geometry.N layout = owner.handler.ځ();
      switch (owner.positions.č()) {
        case 64:
        case 128:
        case 256:
          return layout.ڈ() + layout.ڜ();
        case 1:
        case 4:
        case 2:
          return layout.ڈ();
        default:
          return layout.ڈ() + layout.ڜ() * 0.5;
      }
    }
  }
}
