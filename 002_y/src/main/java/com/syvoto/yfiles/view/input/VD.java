package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A snap line for edge labels along a segment of the path of an edge: the label center snaps onto
 * the line from {@link #ā()} to {@link #Ă()}, which runs through the segment from {@link #Ċ()} to
 * {@link #Č()}, possibly extended toward the limits of the segment.
 */
public class VD extends SnapLine {
  private final PointD segmentStart;
  private final PointD segmentEnd;
  private final double ratio;
  private final int index;
  /**
   * The count stays zero until it is set; it is not derived from index.
   */
  private int count;
  private PointD hintStart;
  private PointD hintEnd;

  /**
   * Creates the snap line.
   * @param edge the edge the line belongs to; the line keeps only the geometry of its segment
   * @param start the start of the line
   * @param end the end of the line
   * @param segmentStart the start of the edge segment the line runs along
   * @param segmentEnd the end of the edge segment the line runs along
   * @param ratio the parameter of the line for the label model, e.g. its distance from the path
   * @param index the index of the segment the line runs along
   * @param tag an object that identifies the line
   * @param weight the weight of the line
   */
  public VD(@Nullable Object edge, @Nonnull PointD start, @Nonnull PointD end, @Nonnull PointD segmentStart,
            @Nonnull PointD segmentEnd, double ratio, int index, @Nullable Object tag, double weight) {
    // The location of the snap line is the midpoint of start and end: a line from (0, 0) to (10,
    // 4) gives (5, 2).
    super(SnapLineSnapTypes.CENTER, SNAP_LINE_EDGE_SEGMENT_KEY,
        new PointD((start.x + end.x) / 2, (start.y + end.y) / 2), start, end, tag, weight);
    this.segmentStart = segmentStart;
    this.segmentEnd = segmentEnd;
    this.ratio = ratio;
    this.index = index;
    // At first the hint covers the whole segment, until the setters move its ends.
    this.hintStart = segmentStart;
    this.hintEnd = segmentEnd;
  }

  /**
   * Gets the start of the edge segment the line runs along.
   */
  @Nonnull
  public final PointD Ċ() {
    return segmentStart;
  }

  /**
   * Gets the end of the edge segment the line runs along.
   */
  @Nonnull
  public final PointD Č() {
    return segmentEnd;
  }

  /**
   * Gets the direction of the edge segment, from its start to its end.
   */
  @Nonnull
  public final PointD č() {
    // The direction is not normalized: a segment from (2, 3) to (8, 3) gives (6, 0), and a segment
    // of zero length gives (0, 0).
    return new PointD(segmentEnd.x - segmentStart.x, segmentEnd.y - segmentStart.y);
  }

  /**
   * Gets the parameter of the line for the label model.
   */
  public final double Ĉ() {
    return ratio;
  }

  /**
   * Gets the index of the edge segment the line runs along.
   */
  public final int ċ() {
    return index;
  }

  /**
   * Gets the number of segments of the edge.
   */
  public final int Đ() {
    return count;
  }

  /**
   * Sets the number of segments of the edge.
   */
  public final void Ă(int value) {
    count = value;
  }

  /**
   * Gets the point where the part of the line that is shown as a hint starts.
   */
  @Nonnull
  public final PointD ă() {
    return hintStart;
  }

  /**
   * Sets the point where the part of the line that is shown as a hint starts.
   */
  public final void ă(@Nonnull PointD value) {
    hintStart = value;
  }

  /**
   * Sets the point where the part of the line that is shown as a hint ends.
   */
  public final void ć(@Nonnull PointD value) {
    hintEnd = value;
  }
}
