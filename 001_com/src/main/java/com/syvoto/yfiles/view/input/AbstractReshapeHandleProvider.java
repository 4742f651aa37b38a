package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.ISize;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;

import javax.annotation.Nonnull;

/**
 * Abstract base implementation of the {@link IReshapeHandleProvider} interface.
 * <p>
 * It stores the available handle positions and additional size and area constraints.
 * Subclasses provide the handles via {@link AbstractReshapeHandleProvider#getHandle}.
 * </p>
 */
public abstract class AbstractReshapeHandleProvider implements IReshapeHandleProvider {

  /**
   * Defaults are set in the constructor: no handles, zero minimum size, infinite maximum size,
   * empty minimum enclosed area, infinite bounding area. These make no constraint until they are
   * set.
   */
  private HandlePositions handlePositions;
  private ISize minimumSize;

  @Nonnull
  private ISize maximumSize;
  private IRectangle minimumEnclosedArea;
  private IRectangle maximumBoundingArea;

  public AbstractReshapeHandleProvider() {
    handlePositions = HandlePositions.NONE;
    minimumSize = SizeD.ZERO;
    maximumSize = SizeD.INFINITE;
    minimumEnclosedArea = RectD.EMPTY;
    maximumBoundingArea = RectD.INFINITE;
  }

  //region Properties

  /**
   * Additional minimum size constraint
   */
  @Nonnull
  public final ISize getMinimumSize() {
    return minimumSize;
  }

  /**
   * Additional minimum size constraint
   */
  public final void setMinimumSize(@Nonnull final ISize minimumSize) {
    this.minimumSize = minimumSize;
  }

  /**
   * Gets the minimum enclosed area the reshape handler must at least enclose.
   */
  @Nonnull
  public final IRectangle getMinimumEnclosedArea() {
    return minimumEnclosedArea;
  }

  /**
   * Sets the minimum enclosed area the reshape handler must at least enclose.
   */
  public final void setMinimumEnclosedArea(@Nonnull final IRectangle value) {
    minimumEnclosedArea = value;
  }

  /**
   * Gets the maximum bounding area the reshape handler must at most enclose.
   */
  @Nonnull
  public final IRectangle getMaximumBoundingArea() {
    return maximumBoundingArea;
  }

  /**
   * Sets the maximum bounding area the reshape handler must at most enclose.
   */
  public final void setMaximumBoundingArea(@Nonnull final IRectangle value) {
    maximumBoundingArea = value;
  }

  /**
   * Additional maximum size constraint
   */
  @Nonnull
  public final ISize getMaximumSize() {
    return maximumSize;
  }

  /**
   * Additional maximum size constraint
   */
  public final void setMaximumSize(@Nonnull final ISize maximumSize) {
    this.maximumSize = maximumSize;
  }

  @Nonnull
  public final HandlePositions getHandlePositions() {
    return handlePositions;
  }

  public final void setHandlePositions(@Nonnull final HandlePositions value) {
    handlePositions = value;
  }

  @Override
  public abstract IHandle getHandle(IInputModeContext inputModeContext, @Nonnull HandlePositions handlePosition);

  //endregion

  //region IReshapeHandleProvider implementation

  @Override
  @Nonnull
  public HandlePositions getAvailableHandles(final IInputModeContext inputModeContext) {
    // The available handles are always the configured positions, whatever the context.
    return getHandlePositions();
  }

  //endregion
}
