package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.layout.Direction;

/**
 * The part of a segment of an edge route that lies within one partition cell: the range of
 * locations the segment may take in that cell and how far it may reach along the cell.
 */
public class CellSegmentInfo {
  private final SegmentInfo segment;
  private final PartitionCell cell;
  private final Interval locationRange;
  private final Interval maxExtension;

  /**
   * All four values are fixed at creation. Direction, orientation and segment group are read from
   * the segment on each call rather than stored here.
   */
  public CellSegmentInfo(SegmentInfo segment, PartitionCell cell, Interval locationRange, Interval maxExtension) {
    this.segment = segment;
    this.cell = cell;
    this.locationRange = locationRange;
    this.maxExtension = maxExtension;
  }

  public SegmentInfo getSegment() {
    return segment;
  }

  public PartitionCell getCell() {
    return cell;
  }

  public Direction getDirection() {
    return segment.getDirection();
  }

  public boolean isVertical() {
    return segment.isVertical();
  }

  /**
   * Returns the range of locations the segment may take within the cell.
   */
  public Interval getLocationRange() {
    return locationRange;
  }

  /**
   * Returns the range the segment may cover along the cell at the most.
   */
  public Interval getMaxExtension() {
    return maxExtension;
  }

  public SegmentGroup getSegmentGroup() {
    return segment.getSegmentGroup();
  }
}
