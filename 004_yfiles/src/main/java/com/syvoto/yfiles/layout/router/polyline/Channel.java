package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.SimpleList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A channel: the segments (all vertical or all horizontal) whose location ranges overlap, so
 * that their locations have to be chosen together. A group of segments takes part through its
 * common segment. The channel holds the location currently chosen for each segment.
 */
public class Channel {
  private final boolean vertical;
  private final SimpleList segments = new SimpleList();
  private final List<SegmentGroup> segmentGroups = new ArrayList<>();
  /**
   * Only segments passed to setCurrentLocation have an entry. The others fall back to
   * SegmentInfo.getLocation.
   */
  private final Map<SegmentInfo, Double> currentLocations = new HashMap<>();

  public Channel(boolean vertical) {
    this.vertical = vertical;
  }

  /**
   * Tells whether the segments of the channel are vertical.
   */
  public boolean isVertical() {
    return vertical;
  }

  /**
   * Adds the segment at the end of the channel.
   */
  public void addSegment(SegmentInfo segment) {
    segments.add(segment);
  }

  /**
   * Adds the group; its common segment stands for its segments in the channel.
   */
  public void addSegmentGroup(SegmentGroup group) {
    segmentGroups.add(group);
    // The member segments are replaced by the common segment, which is appended at the end. The
    // group therefore takes one place in the segment list.
    for (Object o : group.getSegmentInfos()) {
      segments.remove(o);
    }
    segments.add(group.getCommonSegmentInfo());
  }

  public SegmentGroup getSegmentGroup(int index) {
    // Indices run from 0 to segmentGroupCount() - 1.
    return segmentGroups.get(index);
  }

  public int segmentGroupCount() {
    return segmentGroups.size();
  }

  public SegmentInfo getSegment(int index) {
    return (SegmentInfo) segments.get(index);
  }

  public int segmentCount() {
    return segments.size();
  }

  /**
   * Returns the segments of the channel in their order.
   */
  public SimpleList getSegmentList() {
    return segments;
  }

  /**
   * Same as {@link #getSegmentList()}.
   */
  public SimpleList b() {
    // This returns the list itself, so changes to it change the channel.
    return segments;
  }

  /**
   * Tells whether the channel has nothing to order, i.e. fewer than two segments.
   */
  public boolean c() {
    // With zero or one segment there is no order to choose.
    return segments.size() < 2;
  }

  /**
   * Returns the location currently chosen for the segment; a segment without one is at its own
   * location.
   */
  public double getCurrentLocation(SegmentInfo segment) {
    Double location = currentLocations.get(segment);
    return location != null ? location : segment.getLocation();
  }

  public void setCurrentLocation(SegmentInfo segment, double location) {
    // A later call for the same segment replaces the earlier location.
    currentLocations.put(segment, location);
  }
}
