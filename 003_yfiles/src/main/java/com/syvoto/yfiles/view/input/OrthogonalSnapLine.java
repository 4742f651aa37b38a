package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.ResourceKey;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A snap line that is either horizontal or vertical and covers a range of coordinates along its {@link #getOrientation() orientation}.
 */
@Obfuscation(exclude=true, stripAfterObfuscation=false, applyToMembers=false)
public class OrthogonalSnapLine extends SnapLine {
  /**
   * Kept separately because the superclass receives only the resulting from and to points.
   */
  private final SnapLineOrientation orientation;

  /**
   * Creates a snap line of unlimited extent with the specified orientation, snap types, resource key and location.
   * @param orientation The orientation for this snap line.
   * @param snapTypes Snap types as a combination of the values of {@link com.syvoto.yfiles.view.input.SnapLineSnapTypes}.
   * @param source The resource key of the snap line.
   * @param location The location of the snap line.
   * @param tag An object that identifies the line beyond the line properties such as points or source.
   * @param snapDistance The snap distance. 
   */
  public OrthogonalSnapLine(@Nonnull SnapLineOrientation orientation, @Nonnull SnapLineSnapTypes snapTypes, 
                            @Nonnull ResourceKey source, @Nonnull PointD location, @Nullable Object tag, double snapDistance) {
    // The infinite bounds give a line that spans the whole axis through the location.
    this(orientation, snapTypes, source, location, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, tag, snapDistance);
  }

  /**
   * Creates a snap line that extends from the given start to the given end coordinate along its orientation.
   */
  public OrthogonalSnapLine(@Nonnull SnapLineOrientation orientation, @Nonnull SnapLineSnapTypes snapTypes, 
                            @Nonnull ResourceKey source, @Nonnull PointD location, 
                            double fromCoordinate, double toCoordinate, @Nullable Object tag, double snapDistance) {
    // The fixed coordinate comes from location and the varying one from the range. A vertical line
    // at (5, 7) with range 0 to 20 runs from (5, 0) to (5, 20); a horizontal one runs from (0, 7)
    // to (20, 7).
    super(snapTypes, source, location, 
          orientation == SnapLineOrientation.VERTICAL
            ? new PointD(location.x, fromCoordinate)
            : new PointD(fromCoordinate, location.y), 
          orientation == SnapLineOrientation.VERTICAL
            ? new PointD(location.x, toCoordinate)
            : new PointD(toCoordinate, location.y), tag, snapDistance);
    this.orientation = orientation;
  }

  /**
   * Creates a snap line from the given start to the given end coordinate, with orientation and snap
   * types given in their obfuscated forms.
   */
  public OrthogonalSnapLine(@Nonnull QD orientation, @Nonnull iA snapTypes,
                            @Nonnull ResourceKey source, @Nonnull PointD location,
                            double fromCoordinate, double toCoordinate, @Nullable Object tag, double snapDistance) {
    this(SnapLineOrientation.valueOf(orientation.name()), SnapLineSnapTypes.fromOrdinal(snapTypes.ordinal()), source,
        location, fromCoordinate, toCoordinate, tag, snapDistance);
  }

  /**
   * Gets the orientation of the line.
   */
  @Nonnull
  public final SnapLineOrientation getOrientation() {
    return orientation;
  }

  /**
   * Returns the coordinate of the from endpoint along the line: the y coordinate for a {@link SnapLineOrientation#VERTICAL} line, the x coordinate otherwise.
   */
  final double getFromCoordinate() {
    // This reads back the coordinate the constructor placed along the orientation axis.
    return getOrientation() == SnapLineOrientation.VERTICAL ? getFrom().y : getFrom().x;
  }

  /**
   * Returns the coordinate of the to endpoint along the line: the y coordinate for a {@link SnapLineOrientation#VERTICAL} line, the x coordinate otherwise.
   */
  final double getToCoordinate() {
    return getOrientation() == SnapLineOrientation.VERTICAL ? getTo().y : getTo().x;
  }

  /**
   * Gets the smaller end coordinate of the line along its orientation.
   */
  public final double getLowerBound() {
    return Math.min(getFromCoordinate(), getToCoordinate());
  }

  /**
   * Gets the greater end coordinate of the line along its orientation.
   */
  public final double getUpperBound() {
    return Math.max(getFromCoordinate(), getToCoordinate());
  }

  /**
   * Gets the orientation of the line in its obfuscated form, see {@link #getOrientation()}.
   */
  @Nonnull
  public final QD Ē() {
    return QD.valueOf(orientation.name());
  }

  /**
   * Same as {@link #getCoordinates()}.
   */
  @Nonnull
  public final PointD ă() {
    return getCoordinates();
  }

  /**
   * Same as {@link #getLowerBound()}.
   */
  public final double ē() {
    return getLowerBound();
  }

  /**
   * Same as {@link #getUpperBound()}.
   */
  public final double đ() {
    return getUpperBound();
  }
}
