/*
 * Wraps a bounds rectangle as a partition cell. Each cell has an id from a static counter, a
 * key-value store created on first use, and a slot for a channel planner. The coordinate accessors
 * derive min and max x and y from the bounds, and ā(A_2) builds an i for one side from those
 * values. The static helpers ask the partition for the obstacles covering a cell or its neighbours
 * and reduce them, through nodesOf, to the distinct nodes among the obstacles' data.
 */
package y.G.C.A;

/**
 * A rectangular cell of the partition of the routing area. Each cell has an id (handed out in
 * creation order), the partition it belongs to and, once the partition has set it, the channel
 * planner ({@link ChannelPlanner}) of the paths that run through it.
 */
public class e {
  /**
   * Shared by all cells and never reset, so ids keep growing across partitions: they are unique,
   * but not consecutive within one partition.
   */
  private static int nextId = 0;

  private final int id;
  private final y.I.M bounds;
  private final Q partition;
  private ChannelPlanner channel;
  private java.util.Map data;

  /**
   * Creates a cell with the given bounds in the given partition.
   */
  public e(y.I.M bounds, Q partition) {
    this.bounds = bounds;
    this.partition = partition;
    this.id = nextId++;
  }

  public int ĉ() {
    return id;
  }

  public y.I.M getBounds() {
    return bounds;
  }

  public Q getPartition() {
    return partition;
  }

  public double Ą() {
    return bounds.getX();
  }

  public double Ć() {
    return bounds.getY();
  }

  /**
   * Max x is x plus width: x 10 and width 30 give 40. Ĉ does the same with y and height.
   */
  public double ć() {
    return bounds.getX() + bounds.ƿ();
  }

  public double Ĉ() {
    return bounds.getY() + bounds.ǀ();
  }

  /**
   * The width of the cell.
   */
  public double ā() {
    return bounds.ƿ();
  }

  /**
   * The height of the cell.
   */
  public double Ă() {
    return bounds.ǀ();
  }

  /**
   * The channel planner of the paths through this cell, or null before the partition has set it.
   */
  ChannelPlanner getChannel() {
    return channel;
  }

  void setChannel(ChannelPlanner channel) {
    this.channel = channel;
  }

  /**
   * Returns the border of the cell on the given side: the west and east borders are vertical
   * pieces at the minimum and maximum x, the north and south borders horizontal pieces at the
   * minimum and maximum y.
   */
  public i ā(A_2 side) {
    // West and east pass the y range plus a fixed x; north and south pass the x range plus a fixed
    // y. Any value that matches none of the first three comparisons, including null, yields the
    // south border.
    if (side == A_2.ă) {
      return new i(Ć(), Ĉ(), Ą(), true);
    } else if (side == A_2.ā) {
      return new i(Ć(), Ĉ(), ć(), true);
    } else if (side == A_2.Ă) {
      return new i(Ą(), ć(), Ć(), false);
    }
    return new i(Ą(), ć(), Ĉ(), false);
  }

  /**
   * Returns the data stored at this cell under the key, or <code>null</code>.
   */
  public Object ā(Object key) {
    return data != null ? data.get(key) : null;
  }

  /**
   * Stores the data at this cell under the key.
   */
  public void ā(Object key, Object value) {
    // The map is created on the first store, so a cell without data holds no map, and reads and
    // removals both allow for its absence.
    if (data == null) {
      data = new java.util.HashMap();
    }
    data.put(key, value);
  }

  /**
   * Removes the data stored at this cell under the key.
   */
  public void Ă(Object key) {
    if (data != null) {
      data.remove(key);
    }
  }

  /**
   * Returns the nodes whose obstacles cover the given cell, or <code>null</code> if there is none.
   */
  static java.util.List ā(final e cell) {
    // Returns null both when the partition reports no covering obstacles and when none of them
    // stands for a node.
    return nodesOf(cell.partition.ą(cell));
  }

  /**
   * Returns the nodes whose obstacles cover a cell next to the given cell, or <code>null</code> if
   * there is none.
   */
  static java.util.List Ă(final e cell) {
    // Obstacles of all neighbours are gathered first and deduplicated once in nodesOf, so a node
    // covering several neighbours is listed only once.
    final java.util.List obstacles = new java.util.ArrayList();
    final java.util.List neighbours = cell.partition.Ą(cell);
    // A null neighbour list is treated as an empty one, which leads to a null result.
    for (java.util.Iterator it = neighbours != null ? neighbours.iterator()
        : java.util.Collections.EMPTY_LIST.iterator(); it.hasNext();) {
      final java.util.List covering = cell.partition.ą((e) it.next());
      if (covering != null) {
        obstacles.addAll(covering);
      }
    }
    return nodesOf(obstacles);
  }

  /**
   * The smallest cell that holds all the given cells (see {@link KA#combine}); null for none.
   */
  static e ā(final y.E.M cells) {
    // Copies the ă() elements by index into a list, in the same order, for KA.combine.
    final java.util.List list = new java.util.ArrayList(cells.ă());
    for (int k = 0; k < cells.ă(); k++) {
      list.add(cells.Ă(k));
    }
    return KA.combine(list);
  }

  /**
   * Returns null for a null list and also when no data object is a node. Duplicates are dropped
   * with contains, so the result keeps the order in which nodes were first seen.
   */
  private static java.util.List nodesOf(final java.util.List obstacles) {
    if (obstacles == null) {
      return null;
    }
    java.util.List nodes = null;
    for (java.util.Iterator it = obstacles.iterator(); it.hasNext();) {
      final Object holder = ((bA) it.next()).getData();
      if (holder instanceof y.A.V) {
        if (nodes == null) {
          nodes = new java.util.ArrayList();
        }
        if (!nodes.contains(holder)) {
          nodes.add(holder);
        }
      }
    }
    return nodes;
  }

  public String toString() {
    return "Cell " + id + " " + bounds;
  }

  /**
   * The four sides of a cell: west ({@link #ă}), east ({@link #ā}), north ({@link #Ă}) and south
   * ({@link #Ą}). Instances are shared; compare them with ==.
   */
  public static final class A_2 {
    public static final A_2 ă = new A_2("west");
    public static final A_2 ā = new A_2("east");
    public static final A_2 Ă = new A_2("north");
    public static final A_2 Ą = new A_2("south");

    private final String name;

    private A_2(String name) {
      this.name = name;
    }

    /**
     * Returns the side a path leaves a cell through when it moves in the direction with the given
     * number (see {@link y.G.YA#ą()}): east to the right, west to the left, south down and north
     * up.
     */
    public static A_2 Ă(int direction) {
      // For example, 0 gives south, 1 west and 2 north; every other number, including a negative
      // one, gives east.
      switch (direction) {
        case 0:
          return Ą;
        case 1:
          return ă;
        case 2:
          return Ă;
        default:
          return ā;
      }
    }

    public String toString() {
      return name;
    }
  }
}
