package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Turns the paths found by the path search into edge routes. The segments of all paths are
 * grouped into channels of parallel segments that may get in each other's way; the segments of
 * each channel are placed by a {@link SegmentPlacer}, and the edges get the points of their
 * placed segments.
 */
public class ChannelBasedPathRouting {
  private static final double EPSILON = 1e-6;

  private PathSearchConfiguration configuration;
  private final List<Channel> channels = new ArrayList<>();

  /**
   * Prepares the routing for the given configuration.
   */
  public void initialize(PathSearchConfiguration configuration) {
    this.configuration = configuration;
    channels.clear();
  }

  /**
   * Routes the given edges along the paths of the result.
   */
  public void route(EdgeList edges, PathSearchResult result) {
    List<EdgeInfo> edgeInfos = new ArrayList<>();
    List<SegmentInfo> segments = new ArrayList<>();
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      EdgeInfo info = result.getEdgeInfo(ec.edge());
      if (info == null) {
        continue;
      }
      edgeInfos.add(info);
      // The edge's minimum edge-to-edge distance is put on each of its segments before the
      // channels are built, so the placer sees it for every segment of the edge.
      double minDistance = configuration.getEdgeRouter().getEdgeLayoutDescriptor(info.getEdge()).getMinimumEdgeToEdgeDistance();
      for (int i = 0; i < info.segmentCount(); i++) {
        info.getSegmentInfo(i).setMinDistance(minDistance);
        segments.add(info.getSegmentInfo(i));
      }
    }

    // Channels are built over the segments of all edges at once, so that segments of different
    // edges can share a channel.
    createChannels(segments);
    for (Channel channel : channels) {
      new SegmentPlacer(channel, configuration).assignLocations();
      for (int i = 0; i < channel.segmentCount(); i++) {
        // The placer's choice is copied into each segment here; calculateLineSegments reads these
        // locations later.
        channel.getSegment(i).setLocation(channel.getCurrentLocation(channel.getSegment(i)));
      }
    }

    // Routes are applied only after every channel is placed, because a bend takes its coordinates
    // from two consecutive segments that may lie in different channels.
    LayoutGraph graph = configuration.getGraph();
    for (EdgeInfo info : edgeInfos) {
      applyRoute(graph, info);
    }
  }

  /**
   * Puts the segments into channels: two segments with the same orientation share a channel if
   * their extensions along the segments and their location ranges overlap. Within a channel the
   * segments are ordered by the centers of their location ranges.
   */
  private void createChannels(List<SegmentInfo> segments) {
    int n = segments.size();
    int[] parent = new int[n];
    for (int i = 0; i < n; i++) {
      parent[i] = i;
    }
    for (int i = 0; i < n; i++) {
      SegmentInfo a = segments.get(i);
      for (int j = i + 1; j < n; j++) {
        SegmentInfo b = segments.get(j);
        if (a.isVertical() == b.isVertical() && overlap(a, b)) {
          // Union-find: the grouping is transitive, so two segments that do not overlap still
          // share a channel if both overlap a third.
          parent[find(parent, i)] = find(parent, j);
        }
      }
    }
    List<List<SegmentInfo>> groups = new ArrayList<>();
    int[] groupOf = new int[n];
    // groupOf is indexed by root, and -1 means that root has no group yet; groups come in the
    // order of their first segment.
    java.util.Arrays.fill(groupOf, -1);
    for (int i = 0; i < n; i++) {
      int root = find(parent, i);
      if (groupOf[root] < 0) {
        groupOf[root] = groups.size();
        groups.add(new ArrayList<SegmentInfo>());
      }
      groups.get(groupOf[root]).add(segments.get(i));
    }
    Comparator<SegmentInfo> byLocation = new Comparator<SegmentInfo>() {
      @Override
      public int compare(SegmentInfo s1, SegmentInfo s2) {
        return Double.compare(s1.getLocationRange().getCenter(), s2.getLocationRange().getCenter());
      }
    };
    for (List<SegmentInfo> group : groups) {
      // List.sort is stable, so segments with equal centers keep their input order.
      group.sort(byLocation);
      // A group is never empty, and unions join only segments of one orientation, so the first
      // segment's orientation holds for the whole channel.
      Channel channel = new Channel(group.get(0).isVertical());
      for (SegmentInfo segment : group) {
        channel.addSegment(segment);
      }
      channels.add(channel);
    }
  }

  private static boolean overlap(SegmentInfo a, SegmentInfo b) {
    // A segment without a location range never shares a channel; if either maximum extension is
    // missing, the location ranges alone decide.
    if (a.getLocationRange() == null || b.getLocationRange() == null
        || !a.getLocationRange().intersects(b.getLocationRange(), EPSILON)) {
      return false;
    }
    return a.getMaxExtension() == null || b.getMaxExtension() == null
        || a.getMaxExtension().intersects(b.getMaxExtension(), EPSILON);
  }

  private static int find(int[] parent, int i) {
    while (parent[i] != i) {
      // Path halving: each visited entry is pointed at its grandparent, which shortens later
      // lookups.
      parent[i] = parent[parent[i]];
      i = parent[i];
    }
    return i;
  }

  /**
   * Gives the edge the points of its placed segments.
   */
  private static void applyRoute(LayoutGraph graph, EdgeInfo info) {
    LineSegment[] lines = info.calculateLineSegments();
    // An edge without segments keeps the points it has.
    if (lines.length == 0) {
      return;
    }
    Edge edge = info.getEdge();
    YList bends = new YList();
    // The ends of all segments but the last are the bends; the last segment ends at the target
    // point. Three segments give two bends.
    for (int i = 0; i + 1 < lines.length; i++) {
      bends.add(lines[i].getSecondEndPoint());
    }
    graph.setPoints(edge, bends);
    graph.setSourcePointAbs(edge, lines[0].getFirstEndPoint());
    graph.setTargetPointAbs(edge, lines[lines.length - 1].getSecondEndPoint());
  }

  /**
   * Releases the channels of the last routing.
   */
  public void cleanUp() {
    channels.clear();
    configuration = null;
  }
}
