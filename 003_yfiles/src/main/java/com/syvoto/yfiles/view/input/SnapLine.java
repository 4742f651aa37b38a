package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.ResourceKey;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A snap line with a snap type, coordinates, end points, a tag, a weight and a resource key for its appearance.
 */
@Obfuscation(exclude = true, stripAfterObfuscation = false, applyToMembers = false)
public class SnapLine
{
  /**
   * The type of the snap line.
   */
  private final SnapLineSnapTypes snapType;
  /**
   * The coordinates of the snap line.
   */
  private final PointD coordinates;
  /**
   * The tag of the snap line.
   */
  private final Object tag;
  /**
   * The weight of the snap line.
   */
  private final double weight;
  /**
   * The resource key of the snap line.
   */
  private final ResourceKey resourceKey;

  /**
   * A ResourceKey which indicates to use the appearance of a fixed snap line.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_FIXED_LINE_KEY = new ResourceKey(SnapLine.class, "SnapLineFixedLineKey");

  /**
   * A ResourceKey which indicates to use the appearance of an edge segment snap line.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_EDGE_SEGMENT_KEY = new ResourceKey(SnapLine.class, "SnapLineEdgeSegmentKey");

  /**
   * A ResourceKey which indicates to use the appearance of a fixed grid line.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey GRID_LINE_FIXED_LINE_KEY = new ResourceKey(SnapLine.class, "GridLineFixedLineKey");

  /**
   * A ResourceKey which indicates to use the appearance of a variable snap line.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_VARIABLE_LINE_KEY = new ResourceKey(SnapLine.class, "SnapLineVariableLineKey");

  /**
   * A ResourceKey which indicates to use the appearance of a variable blank line.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_BLANK_VARIABLE_LINE_KEY = new ResourceKey(SnapLine.class, "SnapLineBlankVariableLineKey");

  /**
   * A ResourceKey which indicates to use the appearance of an extended variable snap line.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_EXTENDED_VARIABLE_LINE_KEY = new ResourceKey(SnapLine.class, "SnapLineExtendedVariableLineKey");

  /**
   * A ResourceKey which indicates to use the appearance of a fixed distance snap line.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_FIXED_DISTANCE_KEY = new ResourceKey(SnapLine.class, "SnapLineFixedDistanceKey");

  /**
   * A ResourceKey which indicates to use the appearance of a center between bounds snap line.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_CENTER_BETWEEN_BOUNDS_KEY = new ResourceKey(SnapLine.class, "SnapLineCenterBetweenBoundsKey");

  /**
   * A ResourceKey which indicates to use the appearance of a center between centers snap line.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_CENTER_BETWEEN_CENTERS_KEY = new ResourceKey(SnapLine.class, "SnapLineCenterBetweenCentersKey");

  /**
   * A ResourceKey which indicates to use the appearance of a equal distance between bounds.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_EQUAL_DISTANCE_BETWEEN_BOUNDS_KEY = new ResourceKey(SnapLine.class, "SnapLineEqualDistanceBetweenBoundsKey");

  /**
   * A ResourceKey which indicates to use the appearance of a equal distance between centers.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_EQUAL_DISTANCE_BETWEEN_CENTERS_KEY = new ResourceKey(SnapLine.class, "SnapLineEqualDistanceBetweenCentersKey");

  /**
   * A ResourceKey which indicates to use the appearance of a equal width snap line.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_EQUAL_WIDTH_KEY = new ResourceKey(SnapLine.class, "SnapLineEqualWidthKey");

  /**
   * A ResourceKey which indicates to use the appearance of a equal height snap line.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_EQUAL_HEIGHT_KEY = new ResourceKey(SnapLine.class, "SnapLineEqualHeightKey");

  /**
   * A ResourceKey which indicates to use the appearance of a snap to grid snap line.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_TO_GRID_KEY = new ResourceKey(SnapLine.class, "SnapToGridKey");

  /**
   * A ResourceKey which indicates the pen of a snap line.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_PEN_KEY = new ResourceKey(SnapLine.class, "SnapLinePenKey");

  /**
   * Unlike the final fields above, the end points can be replaced after construction through
   * setFrom and setTo.
   */
  private PointD from;
  private PointD to;

  /**
   * Creates a new instance of SnapLine.
   * @param snapType The snap type of the snap line
   * @param resourceKey Resource key of the SnapLine, which indicates the appearance of the snap line.
   * @param coordinates coordinates of the line
   * @param from The starting point of the snap line.
   * @param to The ending point of the snap line.
   * @param tag The tag of the snap line.
   * @param weight The weight of the snap line
   */
  public SnapLine(@Nonnull SnapLineSnapTypes snapType, @Nonnull ResourceKey resourceKey, @Nonnull PointD coordinates, @Nonnull PointD from, @Nonnull PointD to, @Nullable Object tag, double weight) {
    // Both end points start as a default PointD and are then replaced by the setter calls below,
    // so the constructor stores them the same way callers of setFrom and setTo do.
    this.from = new PointD();
    this.to = new PointD();
    this.snapType = snapType;
    this.resourceKey = resourceKey;
    // The coordinates are stored as passed and never change afterwards, even when the end points
    // are moved.
    this.coordinates = coordinates;
    // The tag may be null; nothing in this class reads it beyond returning it.
    this.tag = tag;

    // Each setter only assigns its own field, so calling setTo before setFrom has no effect on the
    // result.
    setTo(to);
    setFrom(from);

    // Any double is accepted as weight, including zero, negative values or NaN; no range is
    // enforced here.
    this.weight = weight;
  }

  /**
   * Creates a new instance of SnapLine whose snap type is given in its obfuscated form.
   */
  public SnapLine(@Nonnull iA snapType, @Nonnull ResourceKey resourceKey, @Nonnull PointD coordinates, @Nonnull PointD from, @Nonnull PointD to, @Nullable Object tag, double weight) {
    this(SnapLineSnapTypes.fromOrdinal(snapType.ordinal()), resourceKey, coordinates, from, to, tag, weight);
  }

  /**
   * Gets the snap line snap type in its obfuscated form, see {@link #getSnapType()}.
   */
  @Nonnull
  public final iA Ą() {
    return iA.fromOrdinal(snapType.ordinal());
  }

  /**
   * Same as {@link #getFrom()}.
   */
  @Nonnull
  public final PointD ā() {
    return getFrom();
  }

  /**
   * Same as {@link #getTo()}.
   */
  @Nonnull
  public final PointD Ă() {
    return getTo();
  }

  /**
   * Same as {@link #getTag()}.
   */
  @Nullable
  public final Object ć() {
    return tag;
  }

  /**
   * Gets the snap line snap type.
   * @return snap line snap type
   */
  @Nonnull
  public final SnapLineSnapTypes getSnapType() {
    return snapType;
  }

  /**
   * Gets the coordinates of the SnapLine.
   * @return The coordinates of the SnapLine.
   */
  @Nonnull
  public final PointD getCoordinates() {
    return coordinates;
  }

  /**
   * Gets the tag of the SnapLine.
   * @return The tag of the SnapLine.
   */
  @Nullable
  public final Object getTag() {
    return tag;
  }

  /**
   * Gets the weight factor of the SnapLine.
   * @return The weight of the SnapLine.
   */
  public final double getWeight() {
    return weight;
  }

  /**
   * Gets the starting point of the SnapLine.
   * @return The starting point of the SnapLine.
   */
  @Nonnull
  public final PointD getFrom() {
    // This returns the same PointD object that was last passed to the constructor or to setFrom.
    return from;
  }

  /**
   * Sets the starting point of the SnapLine.
   * @param from The starting point of the SnapLine.
   */
  public final void setFrom(@Nonnull PointD from) {
    // The point is stored as passed, without a null check, so the @Nonnull contract rests on the
    // caller.
    this.from = from;
  }

  /**
   * Gets the ending point of the SnapLine.
   * @return The ending point of the SnapLine.
   */
  @Nonnull
  public final PointD getTo() {
    return this.to;
  }

  /**
   * Sets the ending point of the SnapLine.
   * @param to The ending point of the SnapLine.
   */
  public final void setTo(@Nonnull PointD to) {
    // This stores the point the same way as setFrom, with no null check and no relation enforced
    // between from and to.
    this.to = to;
  }

  /**
   * Gets the resource key which is used to paint the SnapLine.
   * @return resource key used for the painting
   */
  @Nonnull
  public final ResourceKey getResourceKey() {
    // The key is fixed at construction, normally one of the constants above, and selects how the
    // line is painted.
    return resourceKey;
  }
}
