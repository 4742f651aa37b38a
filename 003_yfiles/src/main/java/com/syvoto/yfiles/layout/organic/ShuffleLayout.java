package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.Rectangle;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;

import javax.annotation.Nonnull;

/**
 * A layout algorithm that arranges the nodes of a graph in a non-overlapping fashion.
 * <p>
 * The layout algorithm places the nodes in a shuffled way, by which the nodes are moved horizontally
 * by the smallest amount possible in order to resolve overlaps. They are then moved vertically in
 * a similar fashion. Pseudo code for the layout:
 * </p><p>
 * Do
 * <ul>
 * <li>Sort nodes from top to bottom
 * <li>Place nodes from top to bottom (smaller gaps will be filled)
 * <li>Reverse
 * <li>Place nodes from top to bottom (gaps will be filled from bottom to top)
 * </ul>
 * Then do the same for the horizontal direction:
 * <ul>
 * <li>Sort nodes from left to right
 * <li>Place nodes from left to right
 * <li>Reverse
 * <li>Place nodes from left to right
 * </ul>
 * Then do
 * <ul>
 * <li>Persist locations
 * </ul>
 * </p><p>
 * Performance advice: If the layout should be applied to a graph that has already <em>no</em>
 * overlapping nodes, you can make the layout much faster by setting the simple mode property
 * to <em>true</em>.
 * </p>
 *
 * @see com.syvoto.yfiles.algorithms.Comparators#compare(double,double)
 * @see com.syvoto.yfiles.algorithms.Comparators#compare(int,int)
 * @see com.syvoto.yfiles.algorithms.Comparators#sort(Object[], java.util.Comparator)
 * @see com.syvoto.yfiles.algorithms.IntersectionAlgorithm#intersect(YList,IntersectionAlgorithm.IIntersectionHandler)
 * @see HorizontalOverlapCriterion
 */
public class ShuffleLayout implements ILayoutStage {
  /**
   * Key for a data provider that provides an individual minimum distance for each node.
   * For nodes with a non-positive value the global minimum node distance is used.
   *
   * @see #getMinimumNodeDistance()
   */
  @Nonnull
  public static final NodeDpKey<Double> MINIMUM_DISTANCE_DPKEY =
          new NodeDpKey<Double>(Double.class, ShuffleLayout.class, "ShuffleLayout","MinimumDistanceDpKey");

  /**
   * Key for a data provider that marks the nodes which should not be moved during the layout calculation.
   *
   * @see #MINIMUM_DISTANCE_DPKEY
   */
  @Nonnull
  public static final NodeDpKey<Boolean> FIXED_NODE_DPKEY =
          new NodeDpKey<Boolean>(Boolean.class, ShuffleLayout.class, "ShuffleLayout", "FixedNodeDpKey");

  private ILayoutAlgorithm coreLayout;
  private double minimumNodeDistance;
  private boolean simpleModeEnabled;
  private byte overlapCriterion;

  private Rectangle[] nodeRectangles;
  private int[] savedWidths;
  private int[] savedXs;
  private Node[] nodes;
  private Comparator<Object> nodeOrder;
  private boolean barycenterModeEnabled;
  private IDataProvider fixedNodeProvider;
  private boolean useFixedNodes = true;

  /**
   * Initializes a new instance of class <code>ShuffleLayout</code>.
   */
  public ShuffleLayout() {
    minimumNodeDistance = 5;
    simpleModeEnabled = false;
    overlapCriterion = (byte) HorizontalOverlapCriterion.LESS_MOVEMENT.value();
  }

  /**
   * Invokes the core layout and removes the node overlaps afterwards.
   */
  @Override
  public void applyLayout(@Nonnull LayoutGraph graph) {
    if (coreLayout != null) {
      coreLayout.applyLayout(graph);
    }
    if (graph.nodeCount() > 0) {
      // start the node layout algorithm
      layoutNodes(graph);
    }
  }

  /**
   * Gets the core layout that is applied before calculating the layout.
   */
  @Override
  public ILayoutAlgorithm getCoreLayout() {
    return coreLayout;
  }

  /**
   * Sets the core layout that is applied before calculating the layout.
   */
  @Override
  public void setCoreLayout(ILayoutAlgorithm coreLayout) {
    this.coreLayout = coreLayout;
  }

  /**
   * Gets the criterion by which the horizontal positions of two overlapping nodes are calculated.
   * {@link HorizontalOverlapCriterion}. The default is {@link HorizontalOverlapCriterion#LESS_MOVEMENT}.
   */
  public @Nonnull HorizontalOverlapCriterion getHorizontalOverlapCriterion() {
    return HorizontalOverlapCriterion.fromOrdinal(overlapCriterion);
  }

  /**
   * Sets the criterion by which the horizontal positions of two overlapping nodes are calculated.
   * The default is {@link HorizontalOverlapCriterion#LESS_MOVEMENT}.
   *
   * @see #getHorizontalOverlapCriterion()
   */
  public void setHorizontalOverlapCriterion(@Nonnull HorizontalOverlapCriterion criterion) {
    switch (criterion) {
      case LESS_MOVEMENT:
      case INTERSECTION_BOX:
      case NODE_CENTER:
        overlapCriterion = (byte)criterion.value();
        return;
      default:
        throw new IllegalArgumentException("Unknown overlap criterion: " + (byte)criterion.value());
    }
  }

  /**
   * Retrieves minimum distance between nodes.
   * The default is 5.
   */
  public double getMinimumNodeDistance() {
    return minimumNodeDistance;
  }

  /**
   * Sets the minimum distance between nodes.
   * The default is 5.
   */
  public void setMinimumNodeDistance(double minimumNodeDistance) {
    if (minimumNodeDistance < 0) {
      throw new IllegalArgumentException("Minimum node distance must be non-negative");
    }

    this.minimumNodeDistance = minimumNodeDistance;
  }

  /**
   * A rather fast method for layouting a graph that already has non-overlapping nodes.
   * Set this property to <em>true</em>, if you know that the <code>graph</code> already has
   * non-overlapping nodes and you want to improve the layout time.
   * The default is <em>false</em>.
   */
  public boolean isSimpleModeEnabled() {
    return simpleModeEnabled;
  }

  /**
   * Set this property to <em>true</em>, if you know that the <code>graph</code> already has
   * non-overlapping nodes and you want to improve the layout time.
   * The default is <em>false</em>.
   */
  public void setSimpleModeEnabled(boolean simpleModeEnabled) {
    this.simpleModeEnabled = simpleModeEnabled;
  }

  private void layoutNodes(LayoutGraph graph) {
    this.nodes = graph.getNodeArray();

    nodeRectangles = new Rectangle[graph.nodeCount()];
    double[] sizes = new double[graph.nodeCount() * 2];
    double[] locations = new double[graph.nodeCount() * 2];
    fixedNodeProvider = graph.getDataProvider(FIXED_NODE_DPKEY);
    IDataProvider insets = graph.getDataProvider(MINIMUM_DISTANCE_DPKEY);
    double minimumDistance = getMinimumNodeDistance();
    // If the distance is zero and no per-node provider is set, the rectangles are only rounded
    // outward, with no padding.
    if (minimumDistance != 0 || insets != null) {
      double halfDistance = minimumDistance * 0.5;
      for (int i = nodes.length - 1; i >= 0; --i) {
        double dis = halfDistance;
        if (insets != null) {
          // A positive per-node value replaces the global distance. Zero or negative values fall
          // back to half the global minimum distance.
          dis = insets.getDouble(this.nodes[i]);
          if (dis > 0) {
            dis *= 0.5;
          } else {
            dis = halfDistance;
          }
        }

        INodeLayout layout = graph.getNodeLayout(this.nodes[i]);
        sizes[i << 1] = layout.getWidth();
        sizes[(i << 1) + 1] = layout.getHeight();
        locations[i << 1] = layout.getX();
        locations[(i << 1) + 1] = layout.getY();

        // Each rectangle is grown by half the node's minimum distance on every side, so two grown
        // rectangles that just touch leave the full distance between the nodes. Floor and ceil
        // round outward to whole units. For example, x=10.3, width=20 and dis=2.5 give x=7 and
        // x2=33.
        int x = (int)Math.floor(layout.getX() - dis);
        int y = (int)Math.floor(layout.getY() - dis);
        int x2 = (int)Math.ceil(layout.getX() + layout.getWidth() + dis);
        int y2 = (int)Math.ceil(layout.getY() + layout.getHeight() + dis);
        this.nodeRectangles[i] = new Rectangle(x, y, x2 - x, y2 - y);
      }
    } else {
      for (int i = nodes.length - 1; i >= 0; --i) {
        INodeLayout layout = graph.getNodeLayout(this.nodes[i]);
        sizes[i << 1] = layout.getWidth();
        sizes[(i << 1) + 1] = layout.getHeight();
        locations[i << 1] = layout.getX();
        locations[(i << 1) + 1] = layout.getY();

        int x = (int)Math.floor(layout.getX());
        int y = (int)Math.floor(layout.getY());
        int x2 = (int)Math.ceil(layout.getX() + layout.getWidth());
        int y2 = (int)Math.ceil(layout.getY() + layout.getHeight());
        this.nodeRectangles[i] = new Rectangle(x, y, x2 - x, y2 - y);
      }
    }
    this.nodeOrder = new NodeOrderComparator(this);

    if (isSimpleModeEnabled()) {
      if (barycenterModeEnabled) {
        int[] savedLeft = new int[nodeRectangles.length];
        int[] savedTop = new int[nodeRectangles.length];
        int[] downLeft = new int[nodeRectangles.length];
        int[] downTop = new int[nodeRectangles.length];
        saveCorners(nodeRectangles, savedLeft, savedTop);
        // place nodes from top to bottom and remeber result
        Comparators.sort(nodes, nodeOrder);
        placeRectangles();
        saveCorners(nodeRectangles, downLeft, downTop);

        // place nodes from bottom to top
        restoreCorners(savedLeft, savedTop, nodeRectangles);
        negateY();
        reverseArray(nodes);
        placeRectangles();
        negateY();

        // place nodes to new location from top to bottom and from bottom to top
        centerRectangles(downLeft, downTop, nodeRectangles);
      } else {
        // arrange nodes from top to bottom
        Comparators.sort(nodes, nodeOrder);
        placeRectangles();
      }
    } else {
      // resolve overlaps in vertical direction
      if (barycenterModeEnabled) {
        int[] savedLeft = new int[nodeRectangles.length];
        int[] savedTop = new int[nodeRectangles.length];
        int[] downLeft = new int[nodeRectangles.length];
        int[] downTop = new int[nodeRectangles.length];

        // The coordinates are doubled before the barycenter passes so that the averaging by
        // shifting in centerRectangles loses less precision. Because the horizontal pass doubles a
        // second time, the two halvings at the end are both needed to return to the original
        // scale.
        doubleRectangles(nodeRectangles);
        // Overlaps are shrunk horizontally before the vertical pass, so rectangles that would
        // block each other only by a sliver can pass each other vertically. restoreRectangles
        // later undoes this shrinking.
        resolveOverlaps();

        // place nodes from top to bottom and remeber result
        saveCorners(nodeRectangles, savedLeft, savedTop);
        Comparators.sort(nodes, nodeOrder);
        placeRectangles();
        saveCorners(nodeRectangles, downLeft, downTop);

        // place nodes from bottom to top
        restoreCorners(savedLeft, savedTop, nodeRectangles);
        // Mirroring y and reversing the order turns the top-to-bottom sweep into a bottom-to-top
        // sweep. Mirroring a second time restores the orientation, and the two results are then
        // averaged.
        negateY();
        reverseArray(nodes);
        placeRectangles();
        negateY();

        // place nodes to new location from top to bottom and from bottom to top
        centerRectangles(downLeft, downTop, nodeRectangles);

        // resolve overlaps in horizontal direction

        restoreRectangles();
        doubleRectangles(nodeRectangles);
        // After transposing, the same vertical sweep resolves horizontal overlaps. The rectangles
        // must be transposed back before the final positions are read.
        transposeRectangles();

        // place nodes from left to right and remeber result
        saveCorners(nodeRectangles, savedLeft, savedTop);
        Comparators.sort(nodes, nodeOrder);
        placeRectangles();
        saveCorners(nodeRectangles, downLeft, downTop);

        // place nodes from right to left
        restoreCorners(savedLeft, savedTop, nodeRectangles);
        negateY();
        reverseArray(nodes);
        placeRectangles();
        negateY();

        centerRectangles(downLeft, downTop, nodeRectangles);
        transposeRectangles();
        halveRectangles(nodeRectangles);
        halveRectangles(nodeRectangles);
      } else {
        resolveOverlaps();

        // arrange nodes from top to bottom and from bottom to top
        Comparators.sort(nodes, nodeOrder);
        placeRectangles();
        // The extra mirrored sweeps run only when fixed nodes exist. A fixed node may block
        // downward placement, so sweeping upward as well lets movable nodes settle on either side
        // of it.
        boolean hasFixedNode = this.useFixedNodes && fixedNodeProvider != null;
        if (hasFixedNode) {
          negateY();
          Comparators.sort(nodes, nodeOrder);
          placeRectangles();
          negateY();
        }

        // arrange nodes from left to right and from right to left

        restoreRectangles();
        transposeRectangles();

        Comparators.sort(nodes, nodeOrder);

        placeRectangles();
        if (hasFixedNode) {
          negateY();
          Comparators.sort(nodes, nodeOrder);
          placeRectangles();
          negateY();
        }

        transposeRectangles();
        if (hasFixedNode) {
          Comparators.sort(nodes, nodeOrder);
          placeRectangles();
          negateY();
          Comparators.sort(nodes, nodeOrder);
          placeRectangles();
          negateY();
        }
      }
    }

    // move the nodes
    for (int i = nodes.length - 1; i >= 0; --i) {
      Node node = nodes[i];
      // The nodes array has been re-sorted, so sizes and locations are looked up by node index,
      // not by loop position.
      int index = node.index();

      graph.setSize(node, sizes[index << 1], sizes[(index << 1) + 1]);
      // A movable node is centered in its rectangle, so symmetric padding keeps the node's center.
      // A fixed node returns to its exact original location, ignoring any rounding of its
      // rectangle.
      if (!isFixed(node)) {
        graph.setCenter(node, nodeRectangles[index].x + nodeRectangles[index].width * 0.5,
                nodeRectangles[index].y + nodeRectangles[index].height * 0.5);
      } else {
        graph.setLocation(node, locations[index << 1], locations[(index << 1) + 1]);
      }
    }
    // These references are cleared so the layout does not keep the graph's nodes alive after it
    // finishes.
    this.nodes = null;
    this.nodeRectangles = null;
    this.fixedNodeProvider = null;
  }

  /**
   * Sorts nodes from top to bottom or left to right respectively.
   */
  static final class NodeOrderComparator implements Comparator<Object>, Comparators.IPartialOrder {
    private final ShuffleLayout layout;

    NodeOrderComparator(ShuffleLayout layout) {
      this.layout = layout;
    }

    @Override
    public final int compare(Object o1, Object o2) {
      Node n1 = (Node)o1;
      Rectangle r1 = this.layout.nodeRectangles[n1.index()];
      Node n2 = (Node)o2;
      Rectangle r2 = this.layout.nodeRectangles[n2.index()];
      boolean fixed1 = this.layout.isFixed(n1);
      boolean fixed2 = this.layout.isFixed(n2);
      // When exactly one node is fixed and the two rectangles share an x-range, the fixed node's
      // y-extent decides the order. The movable node is placed before it only if the movable node
      // lies wholly above it. This keeps movable nodes that overlap a fixed node from being placed
      // ahead of it and then pushed past it.
      if (fixed1 != fixed2 && r1.x <= r2.x + r2.width && r1.x + r1.width >= r2.x) {
        if (fixed1) {
          return r2.y + r2.height < r1.y ? 1 : -1;
        } else {
          return r1.y + r1.height < r2.y ? -1 : 1;
        }
      }

      // Otherwise nodes are ordered by vertical center. Ties fall back to the descending node
      // index, so the order is deterministic for equal centers.
      int diff = Comparators.compare(r1.y + r1.height * 0.5, r2.y + r2.height * 0.5);
      return (diff != 0) ? diff : Comparators.compare(((Node)o2).index(), ((Node)o1).index());
    }
  }

  static class HorizontalSegment {
    int yLevel;
    int startX;
    int endX;

    HorizontalSegment(int yLevel, int startX, int endX) {
      this.yLevel = yLevel;
      this.startX = startX;
      this.endX = endX;
    }

    @Override
    public String toString() {
      return "y=" + yLevel + " x1=" + startX + " x2=" + endX;
    }
  }

  /**
   * Wraps a rectangle as a plane object whose bounding box has the bounds of the rectangle.
   */
  static class PlaneRectangle implements IPlaneObject {
    PlaneRectangle(Rectangle rectangle) {
      this.rectangle = rectangle;
      boundingBox = new YRectangle(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }

    public Rectangle rectangle;
    private YRectangle boundingBox;

    @Override
    public YRectangle getBoundingBox() {
      return boundingBox;
    }
  }

  /**
   * Resolves overlaps by shrinking the intersecting rectangles horizontally. The original widths and
   * x-coordinates are saved so that they can be restored by {@link #restoreRectangles()}.
   */
  private void resolveOverlaps() {
    // The widths and x-coordinates are saved by node index before the horizontal shrinking, so
    // restoreRectangles can undo it.
    savedWidths = new int[nodeRectangles.length];
    savedXs = new int[nodeRectangles.length];
    Comparators.sort(nodes, nodeOrder);
    YList rectangles = new YList();
    for (int i = nodes.length - 1; i >= 0; --i) {
      savedWidths[i] = nodeRectangles[i].width;
      savedXs[i] = nodeRectangles[i].x;
      rectangles.add(new PlaneRectangle(nodeRectangles[i]));
    }

    // The handler shrinks and shifts rectangles in place as the intersection pairs are reported,
    // so later pairs see already changed rectangles.
    IntersectionAlgorithm.intersect(rectangles, new OverlapResolver(this));
  }

  private void reverseArray(Object[] a) {
    // The loop covers indices 0 to (length-1)/2. For an odd length the middle element is swapped
    // with itself, and an empty array does no iterations.
    for (int i = (a.length - 1) / 2; i >= 0; --i) {
      Object su = a[i];
      a[i] = a[a.length - 1 - i];
      a[a.length - 1 - i] = su;
    }
  }

  private void restoreRectangles() {
    for (int i = nodes.length - 1; i >= 0; --i) {
      this.nodeRectangles[i].width = this.savedWidths[i];
      this.nodeRectangles[i].x = this.savedXs[i];
    }
    this.savedWidths = null;
    this.savedXs = null;
  }

  /**
   * Doubles all coordinates and sizes of the rectangles.
   */
  private void doubleRectangles(Rectangle[] rects) {
    for (int i = rects.length - 1; i >= 0; --i) {
      rects[i].x <<= 1;
      rects[i].y <<= 1;
      rects[i].width <<= 1;
      rects[i].height <<= 1;
    }
  }

  /**
   * Halves all coordinates and sizes of the rectangles.
   */
  private void halveRectangles(Rectangle[] rects) {
    for (int i = rects.length - 1; i >= 0; --i) {
      rects[i].x >>= 1;
      rects[i].y >>= 1;
      rects[i].width >>= 1;
      rects[i].height >>= 1;
    }
  }

  /**
   * Class that handles a specific overlap situation of two rectangles.
   */
  private final static class OverlapResolver implements IntersectionAlgorithm.IIntersectionHandler {
    private final ShuffleLayout owner;

    public OverlapResolver(ShuffleLayout owner) {
      this.owner = owner;
    }

    @Override
    public final void checkIntersection(Object o1, Object o2) {
      Rectangle r1 = ((PlaneRectangle)o1).rectangle;
      Rectangle r2 = ((PlaneRectangle)o2).rectangle;
      Rectangle isect = r1.intersection(r2);

      // no intersection
      if (isect.width == 0 || isect.height == 0) {
        return;
      }

      boolean horizontalMove;

      if (owner.overlapCriterion == (byte)HorizontalOverlapCriterion.INTERSECTION_BOX.value()) {
        horizontalMove = isect.width < isect.height;
      } else if (owner.overlapCriterion == (byte)HorizontalOverlapCriterion.NODE_CENTER.value()) {
        // This compares center offsets without halving r1.x-r2.x: for each axis it uses the origin
        // difference plus half the size difference.
        horizontalMove = Math.abs(r1.x - r2.x + (r1.width - r2.width) / 2) > Math.abs(r1.y - r2.y + (r1.height - r2.height) / 2);
      } else {
        // If one rectangle contains the other, the intersection box equals the inner rectangle and
        // says nothing useful. The smaller escape distance on each axis decides the direction
        // instead.
        if (ShuffleLayout.contains(r1, r2)) {
          int horizontalDist;
          int verticalDist = Math.min(r2.y + r2.height - r1.y, r1.y + r1.height - r2.y);
          horizontalDist = Math.min(r2.x + r2.width - r1.x, r1.x + r1.width - r2.x);
          horizontalMove = horizontalDist < verticalDist;
        } else {
          if (ShuffleLayout.contains(r2, r1)) {
            int horizontalDist;
            int verticalDist = Math.min(r1.y + r1.height - r2.y, r2.y + r2.height - r1.y);
            horizontalDist = Math.min(r1.x + r1.width - r2.x, r2.x + r2.width - r1.x);
            horizontalMove = horizontalDist < verticalDist;
          } else {
            horizontalMove = (isect.width < isect.height);
          }
        }
      }

      if (horizontalMove) {
        // move rectangles apart horizontally

        // if r2 is within horizontal range of r1 move it right and cut from r1's right side
        if (r2.x >= r1.x && r2.x < r1.x + r1.width) {
          // Each rectangle gives up about half of the overlapping width, rounded up. For example,
          // an overlap of 7 gives amount 4.
          int amount = (1 + r1.x + r1.width - r2.x) / 2;
          // Shrinking is skipped if either rectangle would be left with no width. In that case the
          // overlap stays and is left for the sweeps to resolve.
          if (amount < r1.width && amount < r2.width) {
            // move r2 only if we increase its x-coordinate inwards
            r1.width -= amount;
            r2.x += amount;
            r2.width -= amount;
          }
          return;
        }

        // if r1 is within horizontal range of r2 move it right and cut from r2's right side
        if (r1.x >= r2.x && r1.x < r2.x + r2.width) {
          int amount = (1 + r2.x + r2.width - r1.x) / 2;
          if (amount < r1.width && amount < r2.width) {
            // move r1 only if we increase its x-coordinate inwards
            r2.width -= amount;
            r1.x += amount;
            r1.width -= amount;
          }
          return;
        }
      }
    }
  }

  /**
   * Transpose all rectangles. Corner semantics are preserved.
   */
  private void transposeRectangles() {
    for (int i = nodeRectangles.length - 1; i >= 0; --i) {
      Rectangle r = nodeRectangles[i];
      int x = r.x;
      int y = r.y;
      int w = r.width;
      int h = r.height;
      r.x = y;
      r.y = x;
      r.width = h;
      r.height = w;
    }
  }

  /**
   * Take the middle position between rectangles in left/right or top/bottom and move rectangles
   * to that positions.
   */
  private void centerRectangles(int[] left, int[] top, Rectangle[] rects) {
    for (int i = rects.length - 1; i >= 0; --i) {
      // The arithmetic shift averages the two positions, rounding toward negative infinity.
      rects[i].x = (rects[i].x + left[i]) >> 1;
      rects[i].y = (rects[i].y + top[i]) >> 1;
    }
  }

  /**
   * Save top-left-corner of all rectangles.
   */
  private void saveCorners(Rectangle[] rects, int[] left, int[] top) {
    for (int i = rects.length - 1; i >= 0; --i) {
      left[i] = rects[i].x;
      top[i] = rects[i].y;
    }
  }

  /**
   * Move rectangles to given locations.
   */
  private void restoreCorners(int[] left, int[] top, Rectangle[] rects) {
    for (int i = rects.length - 1; i >= 0; --i) {
      rects[i].x = left[i];
      rects[i].y = top[i];
    }
  }

  /**
   * Mirrors all rectangles at the x-axis.
   */
  private void negateY() {
    for (int i = nodeRectangles.length - 1; i >= 0; --i) {
      Rectangle r = nodeRectangles[i];
      // The rectangle is mirrored at y=0 and its top-left corner is kept, so the old bottom edge
      // becomes the new top. For example, y=4 and height=6 give y=-10.
      r.y = -(r.y + r.height);
    }
  }

  /**
   * Calculate the minimum enclosing rectangle and arrange the rectangles in the order of the
   * nodes from top to bottom. A rectangle is placed directly below the segments it covers but
   * never above its current position; rectangles of fixed nodes keep their position.
   * The enclosing rectangle is only used to initialize the list of segments.
   */
  private void placeRectangles() {
    int left = Integer.MAX_VALUE;
    int top = Integer.MAX_VALUE;
    int right = Integer.MIN_VALUE;
    int bottom = Integer.MIN_VALUE;
    for (int i = nodeRectangles.length - 1; i >= 0; --i) {
      Rectangle r = nodeRectangles[i];
      if (r.x < left) {
        left = r.x;
      }
      if (r.y < top) {
        top = r.y;
      }
      if (r.x + r.width > right) {
        right = r.x + r.width;
      }
      if (r.y + r.height > bottom) {
        bottom = r.y + r.height;
      }
    }
    // The enclosing box must be computed for each sweep, because rectangles move between sweeps.
    Rectangle enclosing = new Rectangle(left, top, right - left, bottom - top);
    YList levels = new YList();
    // The initial floor extends 10 units beyond both sides, so every rectangle's left and right
    // borders fall inside some segment and bottomCell and beginBottomCell are never null.
    levels.add(new HorizontalSegment(enclosing.y, enclosing.x - 10, enclosing.x + enclosing.width + 10));
    for (int i = 0; i < nodes.length; ++i) {
      Rectangle r = nodeRectangles[nodes[i].index()];
      // highest level of the segments below the rect
      int maxy = enclosing.y;
      int py = r.y;
      int left1 = r.x;
      int right1 = r.x + r.width;
      // the segment below the left border of the rect
      ListCell bottomCell = null;
      // the segment below the right border of the rect
      ListCell beginBottomCell = null;
      // find the first segment that reaches past the left border of the rect
      for (ListCell leftCell = levels.firstCell(); leftCell != null; leftCell = leftCell.succ()) {
        HorizontalSegment g = (HorizontalSegment)leftCell.getInfo();
        // The segment list is ordered by x and covers the full range without gaps, so the first
        // segment whose end exceeds the rectangle's left border lies below that border.
        if (!(left1 < g.endX)) {
          continue;
        }

        bottomCell = leftCell;
        maxy = Math.max(maxy, g.yLevel);
        break;
      }

      // find the segment that contains the right border of the rect
      for (ListCell rightCell = bottomCell; rightCell != null; rightCell = rightCell.succ()) {
        HorizontalSegment g = (HorizontalSegment)rightCell.getInfo();
        maxy = Math.max(maxy, g.yLevel);
        if (!(right1 <= g.endX)) {
          continue;
        }

        beginBottomCell = rightCell;
        break;
      }

      // a fixed node keeps its position, the segments below it are raised to its bottom
      if (isFixed(nodes[i]) && maxy > py) {
        int bottom2 = py + r.height;

        HorizontalSegment topSeg = new HorizontalSegment(bottom2, left1, right1);

        HorizontalSegment bottomSeg = (HorizontalSegment)bottomCell.getInfo();
        HorizontalSegment topBottomSeg = (HorizontalSegment)beginBottomCell.getInfo();
        if (bottomCell == beginBottomCell) {
          // The floor is already at or below the fixed node's bottom, so nothing changes.
          if (bottomSeg.yLevel >= topSeg.yLevel) {
            continue;
          }
          if (bottomSeg.startX == left1 && bottomSeg.endX == right1) {
            bottomCell.setInfo(topSeg);
            continue;
          }
          // split the segment below the rect
          topBottomSeg = new HorizontalSegment(bottomSeg.yLevel, right1, bottomSeg.endX);
          bottomSeg.endX = left1;
          beginBottomCell = levels.insertAfter(topBottomSeg, bottomCell);
          levels.insertAfter(topSeg, bottomCell);
          if (bottomSeg.endX == bottomSeg.startX) {
            levels.removeCell(bottomCell);
          }
          if (topBottomSeg.endX == topBottomSeg.startX) {
            levels.removeCell(beginBottomCell);
          }
          continue;
        }

        HorizontalSegment topNewSeg = bottomSeg;
        ListCell cur = bottomCell.succ();
        if (bottomSeg.yLevel < topSeg.yLevel) {
          topNewSeg = new HorizontalSegment(bottom2, left1, bottomSeg.endX);
          levels.insertAfter(topNewSeg, bottomCell);
          bottomSeg.endX = left1;
        }
        if (topBottomSeg.yLevel < topSeg.yLevel) {
          levels.insertBefore(new HorizontalSegment(bottom2, topBottomSeg.startX, right1), beginBottomCell);
          topBottomSeg.startX = right1;
        }
        while (cur != beginBottomCell) {
          // raise all intermediate segments that are lower than the rect
          HorizontalSegment info = (HorizontalSegment)cur.getInfo();
          // Segments already lower than the fixed node's bottom keep their level and become the
          // new neighbor for merging.
          if (info.yLevel > bottom2) {
            topNewSeg = info;
          } else {
            info.yLevel = bottom2;
            if (topNewSeg.yLevel == bottom2) {
              // same level as the previous segment, we can merge them
              levels.removeCell(cur);
              topNewSeg.endX = info.endX;
            } else {
              topNewSeg = info;
            }
          }
          cur = cur.succ();
        }
        if (bottomSeg.endX == bottomSeg.startX) {
          levels.removeCell(bottomCell);
        }
        if (topBottomSeg.endX == topBottomSeg.startX) {
          levels.removeCell(beginBottomCell);
        }
        continue;
      } else {
        maxy = Math.max(py, maxy);
      }

      int bottom1 = maxy + r.height;
      r.y = maxy;
      HorizontalSegment seg = new HorizontalSegment(bottom1, left1, right1);
      HorizontalSegment bottomSeg = (HorizontalSegment)bottomCell.getInfo();
      HorizontalSegment topBottomSeg = (HorizontalSegment)beginBottomCell.getInfo();

      // short cut
      if (bottomCell == beginBottomCell) {
        if (bottomSeg.startX == left1 && bottomSeg.endX == right1) {
          // this transforms bottom cell into new cells
          bottomCell.setInfo(seg);
          continue;
        }
        // split bottom segment into a left and a right part and put the
        // segment of the rect between them
        topBottomSeg = new HorizontalSegment(bottomSeg.yLevel, right1, bottomSeg.endX);
        bottomSeg.endX = left1;
        // put segments in right order
        beginBottomCell = levels.insertAfter(topBottomSeg, bottomCell);
        levels.insertAfter(seg, bottomCell);
        if (bottomSeg.endX == bottomSeg.startX) {
          // A segment that collapsed to zero width covers no x-range and is dropped, so the
          // segment list never holds empty intervals that the searches above would have to skip.
          levels.removeCell(bottomCell);
        }
        if (topBottomSeg.endX == topBottomSeg.startX) {
          levels.removeCell(beginBottomCell);
        }
      } else {
        // keep the left side of the first and the right side of the last segment

        bottomSeg.endX = left1;
        topBottomSeg.startX = right1;
        // Segments strictly between the left and right border segments are completely covered by
        // the new rectangle and are replaced by its single top segment.
        for (ListCell cur = bottomCell.succ(); cur != beginBottomCell; cur = cur.succ()) {
          // destroy all intermediate segments
          levels.removeCell(cur);
        }
        levels.insertAfter(seg, bottomCell);
        if (bottomSeg.endX == bottomSeg.startX) {
          levels.removeCell(bottomCell);
        }
        if (topBottomSeg.endX == topBottomSeg.startX) {
          levels.removeCell(beginBottomCell);
        }
      }
    }
  }

  final boolean isFixed(Node node) {
    // Without the fixed-node provider, no node is fixed.
    return this.fixedNodeProvider != null ? fixedNodeProvider.getBool(node) : false;
  }

  /**
   * Gets a flag that indicates if a barycenter approach should be used to calculate the position of nodes.
   * The default is <code>false</code>.
   */
  public boolean isBarycenterModeEnabled() {
    return barycenterModeEnabled;
  }

  /**
   * Sets a flag that indicates if a barycenter approach should be used to calculate the position of nodes.
   * The default is <code>false</code>.
   */
  public void setBarycenterModeEnabled(boolean barycenterEnabled) {
    this.barycenterModeEnabled = barycenterEnabled;
  }

  /**
   * Returns {@code true} if {@code a} is completely contained in {@code b}.
   * @param b a rectangle.
   * @param a a potentially smaller rectangle.
   */
  static final boolean contains(Rectangle b, Rectangle a) {
    // Empty or negative sizes never count as containment, so degenerate rectangles fall back to
    // the intersection-box rule.
    if (b.width <= 0) {
      return false;
    }
    if (b.height <= 0) {
      return false;
    }
    if (a.width <= 0) {
      return false;
    }
    if (a.height <= 0) {
      return false;
    }
    if (a.x < b.x) {
      return false;
    }
    if (a.x + a.width > b.x + b.width) {
      return false;
    }
    if (a.y < b.y) {
      return false;
    }
    if (a.y + a.height > b.y + b.height) {
      return false;
    }
    return true;
  }
}
