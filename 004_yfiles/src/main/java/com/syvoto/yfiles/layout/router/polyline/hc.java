package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.YList;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the paths of edges that start at the same entrance. Among the segments with the current
 * index, those that run in the same direction and whose location ranges overlap are joined into one
 * {@link SegmentGroup}, so they are placed on a common line. Each group of at least two edges goes on
 * with a new splitter for the next segment index, until the paths part.
 */
class hc {
  private final List<Object> infos;
  private final int index;
  private final Grid grid;

  /**
   * Creates a splitter for the given edge infos.
   * @param infos the {@link EdgeInfo}s of the edges whose paths share their beginning.
   * @param index the index of the segments to join.
   * @param grid the grid the common lines are snapped to, or <code>null</code>.
   */
  hc(List<?> infos, int index, Grid grid) {
    this.infos = new ArrayList<Object>(infos);
    this.index = index;
    this.grid = grid;
  }

  /**
   * Joins the segments at the current index and returns the splitters for the next index.
   * @return a list of the follow-up splitters, empty when no two paths share the next segment.
   */
  YList b() {
    final List<List<SegmentInfo>> groups = new ArrayList<List<SegmentInfo>>();
    final List<Interval> ranges = new ArrayList<Interval>();
    final List<List<Object>> groupInfos = new ArrayList<List<Object>>();

    for (Object o : infos) {
      final EdgeInfo info = (EdgeInfo) o;
      // Paths that end before this index take no further part.
      if (index >= info.segmentCount()) {
        continue;
      }
      final SegmentInfo segment = info.getSegmentInfo(index);
      // segments that are already joined with others keep their group
      if (segment.getSegmentGroup() != null || segment.getLocationRange() == null) {
        continue;
      }

      // First fit: a segment joins the first group with the same direction whose narrowed range
      // still overlaps it. Order matters: with [0,10], [5,20] and [12,15], the first two narrow to
      // [5,10], and the third starts its own group although it overlaps [5,20].
      boolean added = false;
      for (int i = 0; i < groups.size() && !added; i++) {
        final SegmentInfo reference = groups.get(i).get(0);
        if (reference.getDirection() != segment.getDirection()) {
          continue;
        }
        final Interval common = Interval.calculateIntersection(ranges.get(i), segment.getLocationRange());
        if (common != null) {
          groups.get(i).add(segment);
          groupInfos.get(i).add(info);
          ranges.set(i, common);
          added = true;
        }
      }
      if (!added) {
        final List<SegmentInfo> group = new ArrayList<SegmentInfo>();
        group.add(segment);
        groups.add(group);
        final List<Object> edges = new ArrayList<Object>();
        edges.add(info);
        groupInfos.add(edges);
        ranges.add(segment.getLocationRange());
      }
    }

    final YList next = new YList();
    for (int i = 0; i < groups.size(); i++) {
      final List<SegmentInfo> group = groups.get(i);
      // A segment alone stays ungrouped, and its edge is not followed to the next index.
      if (group.size() < 2) {
        continue;
      }
      Interval range = ranges.get(i);
      final boolean vertical = group.get(0).isVertical();
      // The range is only snapped where the grid allows it for this orientation.
      if (grid != null && grid.canSnapToGrid(range, vertical)) {
        range = grid.snapToGrid(range, vertical);
      }
      // The constructor registers the group with each of its segments, so no reference is kept.
      new SegmentGroup(range, group);
      next.add(new hc(groupInfos.get(i), index + 1, grid));
    }
    return next;
  }
}
