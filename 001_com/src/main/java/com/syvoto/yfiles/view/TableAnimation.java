package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.graph.StripeExtensions;

import java.time.Duration;

import javax.annotation.Nonnull;

/**
 * Animates the transition between a table's stripe sizes.
 * <p>Unless set explicitly, the duration of the complete animation is the
 * {@link IAnimation#getPreferredDuration() preferred duration}
 * of the combined stripe animations.
 * </p>
 */
public class TableAnimation implements IAnimation {
  private final ITable table;
  private final double[] columnSizes;
  private final double[] rowSizes;
  /**
   * Holds the stripe animations added in initialize; they are run, cleaned up and timed together.
   */
  private final mb animations;
  private Duration preferredDuration;

  /**
   * Creates a new instance of the TableAnimation class.
   * @param table The table to animate.
   * @param columnSizes The sizes that columns are transitioned to.
   * @param rowSizes The sizes that rows are transitioned to.
   */
  public TableAnimation(@Nonnull ITable table, @Nonnull double[] columnSizes, @Nonnull double[] rowSizes) {
    this.table = table;
    this.columnSizes = columnSizes;
    this.rowSizes = rowSizes;
    this.animations = new mb();
  }

  /**
   * Creates the default animations and adds them using
   * {@link TableAnimation#addAnimation(IAnimation)}.
   * @see TableAnimation#createStripeAnimation(IStripe, double)
   */
  @Override
  public void initialize() {
    {
      // Columns are matched to sizes by leaf order, so columnSizes needs at least one entry per
      // leaf column or an index exception follows.
      int i = 0;
      for (IColumn column : StripeExtensions.getLeaves(table.getRootColumn())) {
        addAnimation(createStripeAnimation(column, columnSizes[i++]));
      }
    }
    {
      int i = 0;
      // rowSizes is indexed the same way and needs at least one entry per leaf row.
      for (IRow row : StripeExtensions.getLeaves(table.getRootRow())) {
        addAnimation(createStripeAnimation(row, rowSizes[i++]));
      }
    }
    animations.initialize();
  }

  /**
   * Adds an animation to this instance.
   * @param animation The animation to be added.
   */
  private void addAnimation(IAnimation animation) {
    animations.b(animation);
  }

  /**
   * Animates all animations.
   * @param time The current time of the animation from zero to one.
   */
  @Override
  public void animate(double time) {
    animations.animate(time);
  }

  /**
   * Calls the {@link IAnimation#cleanUp()} method on all animations.
   */
  @Override
  public void cleanUp() {
    animations.cleanUp();
  }

  /**
   * Gets the preferred duration before the table animation should finish.
   * @return The preferred duration. If not explicitly set using {@link #setPreferredDuration(Duration)},
   * the preferred duration of the animations added using {@link #addAnimation(IAnimation)} is used.
   * @see #setPreferredDuration(Duration)
   */
  @Override
  @Nonnull
  public final Duration getPreferredDuration() {
    // An explicitly set duration takes precedence over the combined duration of the added
    // animations.
    return preferredDuration != null ? preferredDuration : animations.getPreferredDuration();
  }

  /**
   * Sets the preferred duration before the table animation should finish.
   * @param value The preferred duration.
   * @see #getPreferredDuration()
   */
  public final void setPreferredDuration(@Nonnull Duration value) {
    this.preferredDuration = value;
  }

  /**
   * Creates the default stripe animation.
   * @param stripe The stripe to animate.
   * @param targetSize The target size.
   * @return StripeSizeAnimation
   * @see #addAnimation(IAnimation)
   */
  @Nonnull
  protected IAnimation createStripeAnimation(@Nonnull IStripe stripe, double targetSize) {
    // The start size is read when the animation is created, and the current preferred duration is
    // captured then too.
    return new StripeSizeAnimation(table, stripe, StripeExtensions.getActualSize(stripe), targetSize, getPreferredDuration());
  }

  private static final class StripeSizeAnimation implements IAnimation {
    private final ITable table;
    private final IStripe stripe;
    private final double startSize;
    private final double endSize;
    private final Duration preferredDuration;

    public StripeSizeAnimation(ITable table, IStripe stripe, double startSize, double endSize, @Nonnull Duration preferredDuration) {
      this.table = table;
      this.stripe = stripe;
      this.startSize = startSize;
      this.endSize = endSize;
      this.preferredDuration = preferredDuration;
    }

    @Override
    public final void initialize() {
    }

    @Override
    public final void animate(double time) {
      // At time one or later the exact target is set, so the last frame has no rounding error from
      // interpolation.
      if (time >= 1.0d) {
        table.setSize(stripe, endSize);
      } else {
        double interpolatedSize = interpolate(time, 1 - time, startSize, endSize);
        table.setSize(stripe, interpolatedSize);
      }
    }

    /**
     * Linear blend; for example start 20, end 60 at t 0.25 gives 0.75 * 20 + 0.25 * 60 = 30.
     */
    private static double interpolate(double t, double inverseT, double start, double end) {
      if (start != end) {
        return inverseT * start + t * end;
      }
      return start;
    }

    @Override
    public final void cleanUp() {
    }

    @Override
    @Nonnull
    public final Duration getPreferredDuration() {
      return preferredDuration;
    }
  }
}
