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

/**
 * This class is a very simple tool to route edges through a horizontal or vertical channel.
 * This channel is formed by two parallel lines (which may degenerate to a single line).
 * All segments that can be routed through this channel using only horizontal and vertical line segments are supported.
 * <p>
 * The basic usage pattern is to first set the configuration of the channel to route through, i.e. orientation and boundaries,
 * then add the segments, and invoke {@link ChannelRoutingTool#route() route}, and finally retrieve the results.
 * </p>
 * <p>
 * Most public methods throw <code>IllegalArgumentException</code> if one of the keys is not valid.
 * </p>
 */
public class ChannelRoutingTool {
  /**
   * Member used to indicate whether the channel is horizontal or vertical.
   */
  private byte orientation;

  /** Maps the key of a segment (or a group list) to its segment */
  private Map<Object,Object> segmentsByKey;
  /**
   * Segments in insertion order; route() sorts a copy of this list, and group bounding segments
   * are appended to it by buildGroupSegments().
   */
  private List<Object> segments;

  /** The 'left' boundary of the channel */
  private double lowerBound;
  /** The middle coordinate of the channel */
  private double midCoordinate;
  /** The 'right' boundary of the channel */
  private double upperBound;
  /** The maximum rank of a segment in this channel */
  private int maxSubchannelRank;

  /**
   * Keyed by group key; one YList per group collects that group's member segments until route()
   * merges them into one bounding segment.
   */
  private Map<Object,Object> groupLists; // Object -> YList of Segments
  private List<Object> allGroupLists; // List of all YLists generated above
  private Map<Object,Object> keyToGroup; // mapping from single segment key to group segment list
  private Set<Object> keys;

  /**
   * When true, insertSegment gives segments whose x extent is below epsilon rank 0 and leaves the
   * subchannel profile unchanged.
   */
  private boolean epsilonChannelIgnoringEnabled = true;
  private double epsilon = 0.5;
  /**
   * A segment in channel space: for a vertical channel x and y are already swapped, and from.x is
   * never greater than to.x.
   */
  static class Segment2 {
    static final byte BOTH_BELOW = 0;
    static final byte START_BELOW = 1;
    static final byte END_BELOW = 2;
    static final byte NEITHER_BELOW = 3;
    Object key;
    YPoint from;
    YPoint to;
    int subchannel;

    Segment2(Object key, YPoint from, YPoint to) {
      this.key = key;
      this.from = from;
      this.to = to;
    }

    /**
     * Classifies a segment by which endpoints lie below the channel middle; an endpoint exactly on
     * the middle counts as not below.
     */
    byte position(double middleCoordinate) {
      if (from.y < middleCoordinate) {
        if (to.y < middleCoordinate) {
          return BOTH_BELOW;
        }
        return START_BELOW;
      }
      if (to.y < middleCoordinate) { // from.getY() >= midCoordinate
        return END_BELOW;
      } 
      else {
        return NEITHER_BELOW;
      }    
    }
  }

  /**
   * Orders segments for insertion: first by position class, then within a class so that nested or
   * disjoint spans come out in a fixed order.
   */
  private static class SegmentComparator implements Comparator<Object>,Comparators.IPartialOrder {
    @Override
    public int compare(Object o1, Object o2) {
      Segment2 i1 = (Segment2)o1;
      Segment2 i2 = (Segment2)o2;
      byte p1 = i1.position(owner.midCoordinate);
      byte p2 = i2.position(owner.midCoordinate);
      if(p1 != p2) {
        // Different classes are ordered by their constant values, so every BOTH_BELOW segment is
        // inserted before START_BELOW, END_BELOW and NEITHER_BELOW ones.
        return Comparators.compare(p1,p2);
      }
      switch(p1) {
        case Segment2.BOTH_BELOW:
          // i1 lies strictly inside i2, so it comes first; for example, [2,4] precedes [1,5].
          if (i1.from.x > i2.from.x && i1.to.x < i2.to.x) {
            return -1;
          }
          else if (i2.from.x > i1.from.x && i2.to.x < i1.to.x) {
            return 1;
          }
          else if (i1.to.x < i2.from.x) {
            return -1;
          }
          else if (i2.to.x < i1.from.x) {
            return 1;
          }
          else {
            // Overlapping but neither nested nor disjoint; this falls through to the endpoint
            // tie-break after the switch.
            break;
          }

        case Segment2.START_BELOW:
          if (i1.from.x > i2.from.x && i1.to.x > i2.to.x) {
            return -1;
          }
          else if (i2.from.x > i1.from.x && i2.to.x > i1.to.x) {
            return 1;
          }
          else if (i1.from.x == i2.from.x) {
            // With equal start x this never returns 0, even for identical segments, so the result
            // depends on argument order.
            return i1.to.x > i2.to.x ? -1 : 1;
          }
          else if (i1.to.x == i2.to.x) {
            return i1.from.x > i2.from.x ? -1 : 1;
          }
          else {
            // General case - look at the start points
            return i1.from.x <= i2.from.x ? -1 : 1;
          }

        case Segment2.END_BELOW:
          if (i1.from.x < i2.from.x && i1.to.x < i2.to.x) {
            return -1;
          }
          else if (i2.from.x < i1.from.x && i2.to.x < i1.to.x) {
            return 1;
          }
          else if (i1.from.x == i2.from.x) {
            return i1.to.x < i2.to.x ? -1 : 1;
          }
          else if (i1.to.x == i2.to.x) {
            return i1.from.x < i2.from.x ? -1 : 1;
          }
          else {
            // General case - look at the start points
            return i1.from.x >= i2.from.x ? -1 : 1;
          }

        case Segment2.NEITHER_BELOW:
          if (i1.from.x < i2.from.x && i1.to.x > i2.to.x) {
            return -1;
          }
          else if (i2.from.x < i1.from.x && i2.to.x > i1.to.x) {
            return 1;
          }
          else if (i1.to.x < i2.from.x) {
            return -1;
          }
          else if (i2.to.x < i1.from.x) {
            return 1;
          }
          else {
            break;
          }

      }

      // Tie-break: if the starts are equal, order by end; if the ends are equal, order by reversed
      // start; otherwise order by start.
      int c1 = Comparators.compare(i1.from.x,i2.from.x);
      int c2 = Comparators.compare(i1.to.x,i2.to.x);
      if (c1 == 0) {
        return c2;
      }
      if (c2 == 0) {
        return -c1;
      }
      return c1;
    }

    private final ChannelRoutingTool owner;

    SegmentComparator(ChannelRoutingTool owner) {
      this.owner = owner;
    }
  }

  private static class ChannelPoint extends Point2D {
    boolean flag;

    public ChannelPoint(double x, double y) {
      this(x,y,true);
    }

    ChannelPoint(double x, double y, boolean flag) {
      super(x,y);
      this.flag = flag;
    }
  }

  /**
   * Creates a new channel router instance with a horizontal channel.
   * @param min the minimum coordinate of this channel.
   * @param max the maximum coordinate of this channel.
   */
  public ChannelRoutingTool(double min, double max) {
    this(min,max,ChannelOrientation.HORIZONTAL);
  }

  /**
   * Creates a new channel router instance.
   * @param min the minimum coordinate of this channel.
   * @param max the maximum coordinate of this channel.
   * @param orientation orientation of the channel.
   */
  public ChannelRoutingTool(double min, double max, @Nonnull ChannelOrientation orientation) {
    groupLists = new HashMap<>();
    allGroupLists = new ArrayList<>();
    keyToGroup = new HashMap<>();
    keys = new HashSet<>();
    segmentsByKey = new HashMap<>(11);
    // Initial capacities only size the backing storage; they do not limit how many segments can be
    // added.
    segments = new ArrayList<>(62);
    setChannel(min, max, orientation);
  }

  /**
   * Sets new boundaries for this Channel.
   * @param min the minimum coordinate of this channel.
   * @param max the maximum coordinate of this channel.
   */
  public final void setChannel(double min, double max) {
    setChannel(min, max, ChannelOrientation.HORIZONTAL);
  }

  /**
   * Sets new boundaries for this Channel.
   * @param min the minimum coordinate of this channel.
   * @param max the maximum coordinate of this channel.
   * @param orientation orientation of the channel.
   */
  public void setChannel(double min, double max, @Nonnull ChannelOrientation orientation) {
    // Changing the channel throws away all added segments and groups, so segments must be added
    // again after every setChannel call.
    keys.clear();
    keyToGroup.clear();
    allGroupLists.clear();
    groupLists.clear();

    lowerBound = Math.min(min, max);
    upperBound = Math.max(min, max);

    // The midpoint is taken from the raw arguments, so swapped min and max give the same value;
    // for min 10 and max 30 it is 20.
    midCoordinate = (min + max) / 2.0;
    this.orientation = (byte)orientation.value();

    segmentsByKey.clear();
    segments.clear();

    // -1 means nothing has been routed yet; insertSegment raises it to at least 1 for every
    // segment wider than epsilon.
    maxSubchannelRank = -1;
  }

  /**
   * Adds one segment under key; a repeated key replaces the map entry but leaves the earlier
   * segment in the routed list.
   */
  public void addSegment(Object key, YPoint from, YPoint to) {
    if (this.orientation == (byte) ChannelOrientation.VERTICAL.value()) {
      from = YPoint.swap(from);
      to = YPoint.swap(to);
    }

    Segment2 s;
    // Endpoints are normalized so that from.x <= to.x, which the comparator and insertSegment rely
    // on.
    if (from.x > to.x) {
      s =  new Segment2(key, to, from);
      segmentsByKey.put(key, s);
      segments.add(s);
      keys.add(key);
    } else {
      s = new Segment2(key, from, to);
      segmentsByKey.put(key, s);
      segments.add(s);
      keys.add(key);
    }
  }

  /**
   * Adds a member of a group; route() routes all members of a group as a single segment and gives
   * each of them the group's rank.
   */
  public void addGroupSegment(Object key, Object groupKey, YPoint from, YPoint to) {
    if (orientation == (byte) ChannelOrientation.VERTICAL.value()) {
      from = YPoint.swap(from);
      to = YPoint.swap(to);
    }

    YList g = (YList)groupLists.get(groupKey);
    if (g == null) {
      g = new YList();
      groupLists.put(groupKey, g);
      allGroupLists.add(g);
    }

    if (from.x > to.x) {
      g.add(new Segment2(key, to, from));
    } else {
      g.add(new Segment2(key, from, to));
    }
    // Member keys are added to keys only when route() builds the group segments, so containsKey
    // returns false for them until then.
    keyToGroup.put(key,g);
  }

  /**
   * Returns an <code>Iterator</code> for all stored keys.
   */
  Iterator keyIterator() {
    return keys.iterator();
  }

  /**
   * Returns whether the specified key has already been added.
   * @param key the key of an edge or a group to check.
   */
  public boolean containsKey(Object key) {
    return keys.contains(key);
  }

  /**
   * Returns whether the specified group key has already been added.
   * @param key the key of an group segment to check.
   */
  public boolean containsGroupKey(Object key)
  {
    final Object group = groupLists.get(key);
    // Group segments are stored under their YList, so this returns true only after route() has run
    // for this configuration.
    return group != null && segmentsByKey.containsKey(group);
  }

  /**
   * Invoke the routing algorithm to compute the channel coordinates and
   * subchannel ranks for all inserted segments. Then one can use
   * <code>getChannelCoordinate(Object)</code> to obtain the channelCoordinate
   * for a given segment.
   *
   * @see #addSegment(Object,YPoint,YPoint)
   * @see #getChannelCoordinate(Object)
   */
  public void route() {
    // Group segments must exist before the array is filled below, or groups would get no rank at
    // all.
    if (groupLists.size() > 0) {
      buildGroupSegments();
    }
    Segment2[] s = new Segment2[segments.size()];
    // The x span of all segments becomes the outer boundary of the subchannel profile; with no
    // segments the loop leaves mn greater than mx.
    double mx = -Double.MAX_VALUE;
    double mn = Double.MAX_VALUE;

    for (int i = segments.size() - 1; i >= 0; --i) {
      s[i] = (Segment2)segments.get(i);
      mx = Math.max(mx, s[i].to.x);
      mn = Math.min(mn, s[i].from.x);
    }

    Comparators.sort(s, new SegmentComparator(this));

    YList subchannels = new YList();
    // Sentinel points at height -1 bound the profile, so the first segment placed over free space
    // gets rank 0.
    subchannels.addFirst(new ChannelPoint(mn, -1));
    subchannels.addLast(new ChannelPoint(mx, -1));

    for (int i = 0; i < s.length; ++i) {
      insertSegment(subchannels, s[i]);
    }
  }

  private void buildGroupSegments() {
    Object key;
    double mn, mx, mnY, mxY;
    boolean top1;
    boolean top2;
    YPoint p1;
    YPoint p2;
    YList g;

    // Each group becomes one segment spanning the members' full x range; its endpoints take the
    // top or bottom y of the group, depending on the side of the member that sets that extreme.
    for (int i = allGroupLists.size() - 1; i >= 0; --i) {
      mn = Double.MAX_VALUE;
      mx = - Double.MAX_VALUE;
      mnY = mn;
      mxY = mx;
      top1 = top2 = true;

      g = (YList)allGroupLists.get(i);

      for (ListCell c = g.firstCell(); c != null; c = c.succ()) {
        Segment2 s = (Segment2)c.getInfo();
        if (s.from.y < mnY) {
          mnY = s.from.y;
        }
        if (s.to.y < mnY) {
          mnY = s.to.y;
        }
        if (s.from.y > mxY) {
          mxY = s.from.y;
        }
        if (s.to.y > mxY) {
          mxY = s.to.y;
        }
        if (s.from.x < mn) {
          mn = s.from.x;
          byte pos = s.position(midCoordinate);
          top1 = pos == Segment2.START_BELOW || pos == Segment2.BOTH_BELOW;
        }
        if (s.to.x > mx) {
          mx = s.to.x;
          byte pos = s.position(midCoordinate);
          top2 = pos == Segment2.END_BELOW || pos == Segment2.BOTH_BELOW;
        }

        // create mapping so we can find the segments later
        keys.add(s.key);
      }

      // For example, if the leftmost member starts below the middle, p1's y is the smallest member
      // y, so the group segment keeps that endpoint on the same side.
      p1 = new YPoint(mn, top1 ? mnY : mxY);
      p2 = new YPoint(mx, top2 ? mnY : mxY);

      // The YList itself is the map key, which getGroupSubchannelRank and getSegment (through
      // keyToGroup) later look up.
      key = g;
      Segment2 newSegment = new Segment2(key, p1, p2);

      segmentsByKey.put(key, newSegment);
      segments.add(newSegment);
    }
  }

  /**
   * Returns channel coordinate for a given object.
   * If the channel parameters were changed since the last call to this method, one has to
   * first call {@link #route()} before calling this method.
   *
   * @param key key object
   * @return Channel coordinate for the given object. This results in a value between
   * <code>lowerBound</code> and <code>upperBound</code> depending on the subchannelRank.
   */
  public double getChannelCoordinate(Object key) {
    // A single level (rank 0) is placed at the channel centre, which also avoids dividing by zero
    // below.
    if (maxSubchannelRank == 0) {
      return (lowerBound + upperBound) * 0.5;
    }
    // Linear interpolation: with bounds 0 and 100 and maximum rank 4, rank 1 maps to 25.
    return lowerBound + (getSubchannelRank(key)/(double)this.maxSubchannelRank) * (upperBound - lowerBound);
  }

  /**
   * Returns the count of all used subchannels for this channel.
   * @return the count of the used subchannels.
   */
  public int getSubchannelCount() {
    return maxSubchannelRank + 1;
  }
  
  /**
   * Returns the subchannel rank for a given object. If the channel parameters were
   * changed since the last call to this method, one has to first call {@link #route()} before
   * calling this method.
   * @param key key object
   * @return the subchannel rank
   */
  public int getSubchannelRank(Object key) {
    Segment2 segment = getSegment(key);
    return segment.subchannel;
  }

  public int getGroupSubchannelRank(Object key) {
    return getSubchannelRank(groupLists.get(key));
  }

  /**
   * The point list is a step profile: each ChannelPoint's y is the highest rank in use from its x
   * up to the next point. The new segment goes one level above the maximum over its span.
   */
  private void insertSegment(YList pointList, Segment2 s) {
    if (epsilonChannelIgnoringEnabled && 
        Math.abs(s.from.x-s.to.x) < epsilon) {
      // truly vertical segment
      s.subchannel = 0;
      return;
    }
    byte pos = s.position(midCoordinate);
    ChannelPoint p1 = new ChannelPoint(
            s.from.getX(),
            s.from.getY(), pos == Segment2.START_BELOW || pos == Segment2.BOTH_BELOW);
    ChannelPoint p2 = new ChannelPoint(
            s.to.getX(),
            s.to.getY(), pos == Segment2.END_BELOW || pos == Segment2.BOTH_BELOW);
    double max;

    ListCell current = pointList.firstCell();
    ChannelPoint pc = (ChannelPoint)current.getInfo();
    max = pc.getY();

    // Walks to the first profile point at or right of p1; max keeps the level that is in effect
    // just before it.
    while (p1.getX() > pc.getX()) {
      max = pc.getY();
      current = current.succ();
      pc = (ChannelPoint)current.getInfo();
    }

    ListCell p1Cell = pointList.insertBefore(p1, current);

    double minOfMax = max;
    // Removes the points covered by the segment; minOfMax ends as the level in effect at p2, which
    // is restored after the segment.
    while (current != null) {
      if (p2.getX() < pc.getX()) {
        break;
      }

      minOfMax = pc.getY();
      max = Math.max(minOfMax,max);
      pointList.removeCell(current);
      current = current.succ();
      if (current != null) {
        pc = (ChannelPoint)current.getInfo();
      }
    }
    current = p1Cell.pred();

    if (current != null) {
      pc = (ChannelPoint)current.getInfo();
      // A neighbour within 5 units whose endpoint is on the other side of the middle would make
      // the two segments touch at a corner, so the level before it is also taken into account.
      if (pc.getX() + 5 > p1.getX() && (pc.flag != p1.flag)) {
        // also check whether the channel must be increased:
        if (p1Cell.pred().pred() != null) {
          pc = (ChannelPoint)p1Cell.pred().pred().getInfo();
          max = Math.max(max,pc.getY());
        }
      }
    }

    if (p1Cell.succ() != null) {
      pc = (ChannelPoint)p1Cell.succ().getInfo();
      // there is one additional special case here because we want to avoid
      // bending or line-crossing on the cornerpoints of the segments along the
      // mainpath:
      if (pc.getX() - 5 < p2.getX() && (pc.flag != p2.flag)) {
        max = Math.max(max,pc.getY());
      }
    }

    p1Cell.setInfo(new ChannelPoint(s.from.getX(), max + 1, p1.flag));
    pointList.insertAfter(new ChannelPoint(s.to.getX(), minOfMax, p2.flag), p1Cell);
    // The profile stores ranks as doubles; rounding turns them back into an integer rank.
    s.subchannel =  (int)Math.round(max+1);
    maxSubchannelRank = Math.max(maxSubchannelRank, s.subchannel);
  }

  /**
   * A member key of a group resolves to its group segment; this still fails if route() has not
   * built that segment yet.
   */
  private Segment2 getSegment(Object key) {
    Segment2 segment = (Segment2)segmentsByKey.get(key);
    if (segment == null)  {
      Object parent = keyToGroup.get(key);
      if (parent != null) {
        return (Segment2)segmentsByKey.get(parent);
      } 
      throw new IllegalArgumentException("No such key registered!");
    }
    return segment;
  }

  /**
   * Whether or not edges with {@link #getEpsilon() epsilon x differences} should be treated as perfectly vertical.
   * <p>
   * If enabled, this will prevent dangling bendpoints for vertical lines that actually are only a tiny
   * bit inclined.
   * </p>
   * <p>
   * The default setting is <code>true</code>.
   * </p>
   *
   * @return whether edges with {@link #getEpsilon() epsilon x differences} are treated as perfectly vertical.
   * @see #getEpsilon()
   * @see #setEpsilon(double)
   */
  public boolean isEpsilonChannelIgnoringEnabled() {
    return epsilonChannelIgnoringEnabled;
  }

  /**
   * Sets whether edges with {@link #getEpsilon() epsilon x differences} should be treated as perfectly vertical.
   * @param value whether edges with {@link #getEpsilon() epsilon x differences} should be treated as perfectly vertical.
   * @see #getEpsilon()
   * @see #setEpsilon(double)
   */
  public void setEpsilonChannelIgnoringEnabled(boolean value) {
    epsilonChannelIgnoringEnabled = value;
  }

  /**
   * Returns the epsilon value: segments whose x coordinates differ by less than this value are treated as vertical.
   * <p>
   * The default is 0.5.
   * </p>
   * <p>
   * The epsilon value will be ignored if the feature is disabled, see {@link #isEpsilonChannelIgnoringEnabled()}
   * </p>
   * @return The epsilon value.
   * @see #isEpsilonChannelIgnoringEnabled()
   * @see #setEpsilonChannelIgnoringEnabled(boolean)
   * @see #setEpsilon(double)
   */
  public double getEpsilon() {
    return this.epsilon;
  }

  /**
   * Sets the epsilon value for this algorithm.
   * @see #getEpsilon()
   * @see #isEpsilonChannelIgnoringEnabled()
   * @see #setEpsilonChannelIgnoringEnabled(boolean)
   */
  public void setEpsilon(double value) {
    this.epsilon = value;
  }
}
