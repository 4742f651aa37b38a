package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Point2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public class ChannelRoutingTool {
  /**
   * Segment normalized so that start.x <= end.x; after VERTICAL swapping, x runs along the channel
   * and y across it.
   */
  static class ChannelSegment {
    /**
     * Ordering of these codes is the primary sort key in ChannelSegmentComparator, so all
     * BOTH_BELOW segments are placed before START_BELOW, END_BELOW and BOTH_ABOVE.
     */
    final static byte BOTH_BELOW = 0;
    final static byte START_BELOW = 1;
    final static byte END_BELOW = 2;
    final static byte BOTH_ABOVE = 3;
    ChannelSegment( Object key, YPoint start, YPoint end ) {
      this.key = key;
      this.start = start;
      this.end = end;
    }
    Object key;
    YPoint start;
    YPoint end;
    int subchannel;

    /**
     * Classifies each endpoint by strict comparison, so an endpoint exactly at m counts as above;
     * for m = 5, start.y = 5 and end.y = 2 gives END_BELOW.
     */
    byte positionRelativeTo( double m ) {
      if(start.y < m) {
        if(end.y < m) {
          return BOTH_BELOW;
        } else {
          return START_BELOW;
        }
      } else {
        if(end.y < m) {
          return END_BELOW;
        } else {
          return BOTH_ABOVE;
        }
      }
    }
  }

  private byte orientation;
  private Map segmentsByKey;
  private List segments;
  private double minCoordinate;
  private double maxCoordinate;
  private int maxRank;
  private double midCoordinate;
  //group segment data structures
  private Map groupLists = new HashMap();
  private List groupListsAll = new ArrayList();
  private Map groupKeyToChannel = new HashMap();
  private Set keys = new HashSet();
  private boolean epsilonIgnoring = true;
  private double epsilon = 0.5;

  /**
   * Creates a new [[ChannelRoutingTool]] instance.
   *
   * The <i>temporary</i> channel of this channel routing tool will be a <b>horizontal</b>
   * channel using <code>minCoordinate</code> as the minimum channel y coordinate
   * and <code>maxCoordinate</code> as the maximum channel y coordinate.
   *
   * @param minCoordinate The minimum channel y coordinate
   * @param maxCoordinate The maximum channel y coordinate
   */
  public ChannelRoutingTool( double minCoordinate, double maxCoordinate ) {
    this(minCoordinate, maxCoordinate, ChannelOrientation.HORIZONTAL);
  }

  /**
   * Creates a new channel routing tool.
   *
   * @param minCoordinate The minimum channel coordinate.
   * @param maxCoordinate The maximum channel coordinate.
   * @param orientation Determines the orientation of the channel.
   */
  public ChannelRoutingTool( double minCoordinate, double maxCoordinate, @Nonnull ChannelOrientation orientation ) {
    segmentsByKey = new HashMap(11);
    segments = new ArrayList(62);
    setChannel(minCoordinate, maxCoordinate, orientation);
  }

  /**
   * Reinitializes this channel routing tool with different <i>temporary</i> minimum and maximum
   * channel coordinates and a <b>horizontal</b> channel orientation.
   *
   * @param minCoordinate The new minimum channel y coordinate.
   * @param maxCoordinate The new maximum channel y coordinate.
   */
  public final void setChannel( double minCoordinate, double maxCoordinate ) {
    setChannel(minCoordinate, maxCoordinate, ChannelOrientation.HORIZONTAL);
  }

  /**
   * Reinitializes this channel routing tool with different <i>temporary</i> minimum and
   * maximum channel coordinates and the given channel orientation.
   *
   * @param minCoordinate The new minimum channel coordinate.
   * @param maxCoordinate The new maximum channel coordinate.
   * @param orientation Determines the orientation of the channel.
   */
  public void setChannel( double minCoordinate, double maxCoordinate, @Nonnull ChannelOrientation orientation ) {
    // All segment and group state is dropped here, so setChannel also serves as a full reset
    // between routing runs.
    keys.clear();
    groupKeyToChannel.clear();
    groupListsAll.clear();
    groupLists.clear();
    // Bounds are normalized, so passing (10, 0) behaves like (0, 10); the midpoint is
    // order-independent anyway.
    this.minCoordinate = Math.min(minCoordinate, maxCoordinate);
    this.maxCoordinate = Math.max(minCoordinate, maxCoordinate);
    midCoordinate = (minCoordinate + maxCoordinate) / 2.0;
    this.orientation = (byte) orientation.value();
    segmentsByKey.clear();
    segments.clear();
    // -1 marks "not routed yet"; getSubchannelCount then reports 0.
    maxRank = -1;
  }

  /**
   * Adds the specified channel segment to this channel routing tool.
   *
   * The segment specified will run from <code>start</code> to <code>end</code>
   * within the channel. The specified key will identify the segment afterwards.
   *
   * @param key The key that identifies the segment.
   * @param start The start position of the segment.
   * @param end The end position of the segment.
   */
  public void addSegment(@Nonnull Object key, @Nonnull YPoint start, @Nonnull YPoint end ) {

    // Vertical channels are handled by swapping x and y, so all later logic only deals with a
    // horizontal channel.
    if(orientation == (byte) ChannelOrientation.VERTICAL.value()) {
      start = YPoint.swap(start);
      end = YPoint.swap(end);
    }

    ChannelSegment seg;
    // Endpoints are stored left to right; the routing sweep relies on start.x <= end.x.
    if(start.x > end.x) {
      seg = new ChannelSegment(key, end, start);
    } else {
      seg = new ChannelSegment(key, start, end);
    }
    // Adding the same key twice replaces the map entry but leaves the older segment in the list,
    // so both are still routed.
    segmentsByKey.put(key, seg);
    segments.add(seg);
    keys.add(key);
  }

  /**
   * Adds the specified channel segment to this channel routing tool.
   *
   * The segment specified will run from <code>start</code> to <code>end</code>
   * within the channel. The specified key will identify the segment afterwards.
   *
   * Note: segments with the same <code>groupKey</code> will be drawn on top of each other.
   *
   * @param key The key that identifies the segment.
   * @param groupKey The group key that identifies the segment's group.
   * @param start The start position of the segment.
   * @param end The end position of the segment.
   */
  public void addGroupSegment(@Nonnull Object key, @Nonnull Object groupKey, @Nonnull YPoint start, @Nonnull YPoint end ) {

    if(orientation == (byte) ChannelOrientation.VERTICAL.value()) {
      start = YPoint.swap(start);
      end = YPoint.swap(end);
    }

    // Group members are only collected here; they become one merged segment in createGroupSegments
    // during route().
    YList group = (YList) groupLists.get(groupKey);
    if(group == null) {
      group = new YList();
      groupLists.put(groupKey, group);
      groupListsAll.add(group);
    }
    if(start.x > end.x) {
      group.add(new ChannelSegment(key, end, start));
    } else {
      group.add(new ChannelSegment(key, start, end));
    }
    // Maps the member key to its group list, which getSegment uses to find the merged segment
    // after routing.
    groupKeyToChannel.put(key, group);
  }
  

  Iterator keyIterator() {
    return keys.iterator();
  }


  /**
   * Retrieves whether or not the segment with the specified <code>key</code> has already been added 
   * with the [[ChannelRoutingTool.addSegment]] method.
   *
   * @param key The segment's key to check for.
   * @returns <code>true</code> if the segment identified by the provided <code>key</code>
   *          has already been added through the [[ChannelRoutingTool.addSegment]] method,
   *          <code>false</code> otherwise
   */
  public boolean containsKey(@Nonnull Object key ) {
    return keys.contains(key);
  }


  /**
   * Retrieves whether or not the segments with the specified provided <code>groupKey</code> have already been
   * added with the [[ChannelRoutingTool.addGroupSegment]] method.
   *
   * @param groupKey The group key to check for.
   * @returns <code>true</code> if segments identified by the provided <code>groupKey</code>
   *          have already been added through the [[ChannelRoutingTool.addGroupSegment]] method,
   *          <code>false</code> otherwise
   */
  public boolean containsGroupKey(@Nonnull Object groupKey ) {
    // groupLists maps a group key to its YList, and the merged segment is stored under that YList,
    // so this is only true after route() has created the merged segments.
    Object gKey = groupLists.get(groupKey);
    return gKey != null && segmentsByKey.containsKey(gKey);
  }


  /**
   * Routes all segments within the channel.
   *
   * The segments will be distributed among independent subchannels. All of these
   * individual channels will separate the subchannel segments from each other.
   * The resulting subchannel partitioning will be stored for later retrieval
   * by the <code>getSubchannelRank</code> method.
   */
  public void route() {
    //Build single channel segments out of the previously added segment groups.
    if(groupLists.size() > 0) {
      // Must run before segments is copied below, so that the merged group segments take part in
      // sorting and placement.
      createGroupSegments();
    }
    ChannelSegment[] allSegments = new ChannelSegment[segments.size()];

    // With no segments, these stay at their extremes and the profile spans from Double.MAX_VALUE
    // to -Double.MAX_VALUE; no segment is placed.
    double maxX = -Double.MAX_VALUE;
    double minX = Double.MAX_VALUE;
    for(int i = segments.size() - 1; i >= 0; i--) {
      allSegments[i] = (ChannelSegment) segments.get(i);
      maxX = Math.max(maxX, allSegments[i].end.x);
      minX = Math.min(minX, allSegments[i].start.x);
    }
    Comparators.sort(allSegments, new ChannelSegmentComparator(this));

    YList channelProfile = new YList();
    // The profile is a staircase of (x, level) points; level -1 means free, so the first segment
    // placed over it gets rank 0.
    channelProfile.addFirst(new ChannelPoint(minX, -1.0));
    channelProfile.addLast(new ChannelPoint(maxX, -1.0));
    for(int i = 0; i < allSegments.length; i++) {
      placeSegment(channelProfile, allSegments[i]);
    }
  }

  /**
   * Merges each group into one segment spanning the smallest start.x to the largest end.x. Each
   * end takes the lowest or highest y of the group, depending on which side of the midline the
   * extreme member lies.
   */
  private void createGroupSegments() {
    for(int i = groupListsAll.size() - 1; i >= 0; i--) {
      // xx and xv hold the minimum and maximum y over all endpoints of the group.
      double minx = Double.MAX_VALUE, maxx = -Double.MAX_VALUE, xx = minx, xv = maxx;
      boolean bl = true, br = true;
      YList group = (YList) groupListsAll.get(i);
      ListCell cell = group.firstCell();
      while(cell != null) {
        ChannelSegment s = (ChannelSegment) cell.getInfo();
        if(s.start.y < xx) {
          xx = s.start.y;
        }
        if(s.end.y < xx) {
          xx = s.end.y;
        }
        if(s.start.y > xv) {
          xv = s.start.y;
        }
        if(s.end.y > xv) {
          xv = s.end.y;
        }

        if(s.start.x < minx) {
          minx = s.start.x;
          byte pos = s.positionRelativeTo(midCoordinate);
          bl = (pos == ChannelSegment.START_BELOW || pos == ChannelSegment.BOTH_BELOW);
        }
        if(s.end.x > maxx) {
          maxx = s.end.x;
          byte pos = s.positionRelativeTo(midCoordinate);
          br = (pos == ChannelSegment.END_BELOW || pos == ChannelSegment.BOTH_BELOW);
        }
        keys.add(s.key);
        cell = cell.succ();
      }
      YPoint start = new YPoint(minx, (bl ? xx : xv));
      YPoint end = new YPoint(maxx, (br ? xx : xv));
      // The YList itself is the key, which links getSegment and getGroupSubchannelRank to this
      // segment.
      ChannelSegment newS = new ChannelSegment(group, start, end);
      segmentsByKey.put(group, newS);
      segments.add(newS);
    }
  }


  /**
   * Retrieves the computed coordinate of the specified segment.
   *
   * If the segment represented by the provided key <code>key</code> has not yet been registered
   * at this channel routing tool, an <code>IllegalArgumentException</code> will be thrown.
   * @returns The computed coordinate of the specified segment.
   */
  public double getChannelCoordinate(@Nonnull Object key ) {
    // With a single subchannel the segment is centered; this also avoids dividing by zero.
    if(maxRank == 0) {
      return (minCoordinate + maxCoordinate) * 0.5;
    } else {
      // Ranks are spread linearly; for min 0, max 30 and maxRank 3, rank 2 gives 20.
      return minCoordinate + getSubchannelRank(key) / (double) maxRank * (maxCoordinate - minCoordinate);
    }
  }


  /**
   * Retrieves the number of subchannels the channel is split into during routing.
   *
   * Each subchannel in the channel needs to be distinguishable from other
   * subchannels so that subchannel segments are clearly visible.
   * @returns The number of subchannels.
   */
  public int getSubchannelCount() {
    return maxRank + 1;
  }


  /**
   * Returns the subchannel number of the segment with the specified <code>key</code> which
   * is within the range <code>[0,</code> <code>maxRank]</code>.
   * If the segment represented by the provided key <code>key</code> has not yet been registered at
   * this channel routing tool, an <code>IllegalArgumentException</code> will be thrown.
   * @returns The subchannel number of the segment with the specified <code>key</code>.
   */
  public int getSubchannelRank(@Nonnull Object key ) {
    return getSegment(key).subchannel;
  }

  /**
   * Retrieves the subchannel number of the group segment with the specified <code>groupKey</code> which
   * is within the range <code>[0,</code> <code>maxRank]</code>.
   * If no segments with the provided <code>groupKey</code> have been added by the
   * [[ChannelRoutingTool.addGroupSegment]] method, an <code>IllegalArgumentException</code> will be thrown.
   * @returns The subchannel number of the specified group segment.
   */
  public int getGroupSubchannelRank(@Nonnull Object groupKey ) {
    return getSubchannelRank(groupLists.get(groupKey));
  }

  private void placeSegment( YList channelProfile, ChannelSegment s ) {
    // Near-zero-length segments are not inserted into the profile and always get rank 0, so they
    // do not push others up.
    if(epsilonIgnoring && Math.abs(s.start.x - s.end.x) < epsilon) {
      s.subchannel = 0;
      return;
    }
    byte pos = s.positionRelativeTo(midCoordinate);
    ChannelPoint newleft = new ChannelPoint(s.start.getX(), s.start.getY(), pos == ChannelSegment.BOTH_BELOW || pos == ChannelSegment.START_BELOW);
    ChannelPoint newright = new ChannelPoint(s.end.getX(), s.end.getY(), pos == ChannelSegment.BOTH_BELOW || pos == ChannelSegment.END_BELOW);
    ListCell vcell = channelProfile.firstCell();
    ChannelPoint vertex = (ChannelPoint) vcell.getInfo();
    double level = vertex.getY();

    // Walks to the first profile vertex at or right of the segment start, remembering the level in
    // effect just before it.
    while(newleft.getX() > vertex.getX()) {
      level = vertex.getY();
      vcell = vcell.succ();
      vertex = (ChannelPoint) vcell.getInfo();
    }
    ListCell leftCell = channelProfile.insertBefore(newleft, vcell);

    double nextLevel = level;
    // Removes every profile vertex covered by the segment, using >= so a vertex exactly at end.x
    // is consumed, and takes the maximum level among them. nextLevel keeps the last covered level,
    // which is restored right after the segment.
    while(newright.getX() >= vertex.getX()) {
      nextLevel = vertex.getY();
      level = Math.max(nextLevel, level);
      ListCell tmpCell = vcell;
      vcell = vcell.succ();
      //cleanup
      channelProfile.removeCell(tmpCell);
      if(vcell != null) {
        vertex = (ChannelPoint) vcell.getInfo();
      } else {
        break;
      }
    }
    if(leftCell.pred() != null) {
      ChannelPoint p = (ChannelPoint) leftCell.pred().getInfo();
      // When a neighbor within 5 units lies on the opposite side of the midline, that neighbor
      // must also be cleared, so the level is raised past it.
      if(p.getX() + 5 > newleft.getX() && p.side != newleft.side && leftCell.pred().pred() != null) {
        level = Math.max(level, ((ChannelPoint) leftCell.pred().pred().getInfo()).getY());
      }
    }
    if(leftCell.succ() != null) {
      ChannelPoint succ = ((ChannelPoint) leftCell.succ().getInfo());
      if(succ.getX() - 5 < newright.getX() && succ.side != newright.side) {
        level = Math.max(level, succ.getY());
      }
    }

    // The covered span is replaced by one step at level + 1, and the old level resumes at end.x.
    leftCell.setInfo(new ChannelPoint(s.start.getX(), level + 1, newleft.side));
    channelProfile.insertAfter(new ChannelPoint(s.end.getX(), nextLevel, newright.side), leftCell);

    // The rank is one above the highest level overlapped, so overlapping segments get distinct
    // ranks.
    s.subchannel = (int) Math.round(level + 1);
    maxRank = Math.max(maxRank, s.subchannel);
  }

  /**
   * Resolves a plain key first and then a group member key. Before route() a group member maps to
   * a list with no merged segment yet, so null is returned instead of an exception.
   */
  private ChannelSegment getSegment(Object key) {
    ChannelSegment seg = (ChannelSegment) segmentsByKey.get(key);
    if(seg == null) {
      Object gkey = groupKeyToChannel.get(key);
      if(gkey != null) {
        seg = (ChannelSegment) segmentsByKey.get(gkey);
      } else {
        throw new IllegalArgumentException("No such key registered!");
      }
    }
    return seg;
  }

  /**
   * Whether or not segments whose extent in x-direction is smaller than the epsilon
   * are ignored during routing and placed in the first subchannel.
   */
  public boolean isEpsilonChannelIgnoringEnabled() {
    return epsilonIgnoring;
  }

  /**
   * Specify whether or not segments whose extent in x-direction is smaller than the epsilon
   * are ignored during routing and placed in the first subchannel.
   */
  public void setEpsilonChannelIgnoringEnabled( boolean enabled ) {
    epsilonIgnoring = enabled;
  }

  /**
   * The minimum extent in x-direction below which a segment is ignored during routing
   * if epsilon channel ignoring is enabled.
   * @see ChannelRoutingTool.epsilonChannelIgnoringEnabled
   */
  public double getEpsilon() {
    return epsilon;
  }

  /**
   * The minimum extent in x-direction below which a segment is ignored during routing
   * if epsilon channel ignoring is enabled.
   * @see ChannelRoutingTool.epsilonChannelIgnoringEnabled
   */
  public void setEpsilon( double value ) {
    epsilon = value;
  }



  /**
   * side is true when the endpoint lies below the midline; plain profile points default to true.
   */
  private static class ChannelPoint extends Point2D {
    public ChannelPoint( double x, double y ) {
      this(x, y, true);
    }

    ChannelPoint( double x, double y, boolean side ) {
      super(x, y);
      this.side = side;
    }
    boolean side;
  }



  //Orders ChannelSegments for the subchannel assignment

  private static class ChannelSegmentComparator implements Comparator<Object>, Comparators.IPartialOrder {
    @Override
    public int compare( Object o1, Object o2 ) {
      ChannelSegment c1 = (ChannelSegment) o1;
      ChannelSegment c2 = (ChannelSegment) o2;

      byte p1 = c1.positionRelativeTo(owner.midCoordinate);
      byte p2 = c2.positionRelativeTo(owner.midCoordinate);
      if(p1 != p2) {
        return Comparators.compare(p1, p2);
      }
      switch(p1) {
        case ChannelSegment.BOTH_BELOW:
          // For BOTH_BELOW a contained segment comes first, so inner segments get lower ranks than
          // the segments around them.
          if(c1.start.x > c2.start.x && c1.end.x < c2.end.x) {
            return -1;
          } else if(c2.start.x > c1.start.x && c2.end.x < c1.end.x) {
            return 1;
          }
          if(c1.end.x < c2.start.x) {
            return -1;
          } else if(c2.end.x < c1.start.x) {
            return 1;
          }
          break;
        case ChannelSegment.BOTH_ABOVE:
          // For BOTH_ABOVE the containing segment comes first, which is the reverse of the below
          // case.
          if(c1.start.x < c2.start.x && c1.end.x > c2.end.x) {
            return -1;
          } else if(c2.start.x < c1.start.x && c2.end.x > c1.end.x) {
            return 1;
          }
          if(c1.end.x < c2.start.x) {
            return -1;
          } else if(c2.end.x < c1.start.x) {
            return 1;
          }
          break;
        case ChannelSegment.START_BELOW:
          if(c1.start.x > c2.start.x && c1.end.x > c2.end.x) {
            return -1;
          } else if(c2.start.x > c1.start.x && c2.end.x > c1.end.x) {
            return 1;
          }
          // The ? -1 : 1 form never returns 0, even for identical segments.
          if(c1.start.x == c2.start.x) {
            return c1.end.x > c2.end.x ? -1 : 1;
          }
          if(c1.end.x == c2.end.x) {
            return c1.start.x > c2.start.x ? -1 : 1;
          }
          return c1.start.x <= c2.start.x ? -1 : 1;
        case ChannelSegment.END_BELOW:
          if(c1.start.x < c2.start.x && c1.end.x < c2.end.x) {
            return -1;
          } else if(c2.start.x < c1.start.x && c2.end.x < c1.end.x) {
            return 1;
          }
          if(c1.start.x == c2.start.x) {
            return c1.end.x < c2.end.x ? -1 : 1;
          }
          if(c1.end.x == c2.end.x) {
            return c1.start.x < c2.start.x ? -1 : 1;
          }
          return c1.start.x >= c2.start.x ? -1 : 1;
      }

      int cd = Comparators.compare(c1.start.x, c2.start.x);
      int ce = Comparators.compare(c1.end.x, c2.end.x);
      if(cd == 0) {
        return ce;
      } else if(ce == 0) {
        return -cd;
      } else {
        return cd;
      }
    }

    ChannelSegmentComparator(ChannelRoutingTool owner) {
      this.owner = owner;
    }

    private ChannelRoutingTool owner;
  }


}
