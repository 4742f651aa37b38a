/*
 * Records one step of a path search: the cell entered, the earlier entry it came from, the
 * interval and direction it entered by, and the cost so far. Following previous from an entry back
 * to null walks the path to its start. The copy constructor duplicates every field, including
 * previous and visited. The interval, direction and passage objects are references, so a copy
 * shares them with the original rather than cloning them.
 */
package y.G.C.A;

/**
 * An entrance of a path into a cell of the partition while the path search runs: the cell, the
 * entrance the path came from, the interval and direction it enters by and the costs so far.
 */
class a {
  private final e cell;
  /**
   * Null at the start of a path; each later entry links back through this field, forming a chain
   * to the start.
   */
  private a previous;
  private i enterInterval;
  private y.G.YA enterDirection;
  /**
   * Cost accumulated up to this entry; it has no getter, so it is only read back by toString.
   */
  private double costs;
  private pA previousPassage;
  /**
   * Written through setVisited and, like costs, only read by toString.
   */
  private boolean visited;
  private boolean bent;
  // the interval of this entrance as the distance penalty resolved it
  private i resolvedInterval;

  a(e cell) {
    this.cell = cell;
  }

  /**
   * Creates a copy of the given entrance.
   */
  a(a other) {
    // cell is final, so the copy must take it in the constructor; every other field is copied too,
    // so the copy starts out identical to the original.
    this.cell = other.cell;
    this.previous = other.previous;
    this.enterInterval = other.enterInterval;
    this.enterDirection = other.enterDirection;
    this.costs = other.costs;
    this.previousPassage = other.previousPassage;
    this.visited = other.visited;
    this.bent = other.bent;
    this.resolvedInterval = other.resolvedInterval;
  }

  /**
   * The cell that is entered.
   */
  e getCell() {
    return cell;
  }

  /**
   * The entrance the path came from, or null at the start.
   */
  a getPrevious() {
    return previous;
  }

  void setPrevious(a previous) {
    this.previous = previous;
  }

  /**
   * The interval the path enters the cell by.
   */
  i getEnterInterval() {
    return enterInterval;
  }

  void setEnterInterval(i enterInterval) {
    this.enterInterval = enterInterval;
  }

  /**
   * The direction the path enters the cell in.
   */
  y.G.YA getEnterDirection() {
    return enterDirection;
  }

  void setEnterDirection(y.G.YA enterDirection) {
    this.enterDirection = enterDirection;
  }

  void setCosts(double costs) {
    this.costs = costs;
  }

  /**
   * How the path passed the cell before this one, or null.
   */
  pA getPreviousPassage() {
    return previousPassage;
  }

  void setPreviousPassage(pA previousPassage) {
    this.previousPassage = previousPassage;
  }

  void setVisited(boolean visited) {
    this.visited = visited;
  }

  /**
   * Whether the path bends at this entrance.
   */
  boolean isBent() {
    return bent;
  }

  void setBent(boolean bent) {
    this.bent = bent;
  }

  /**
   * The interval of this entrance as resolved by the distance penalty, or null.
   */
  i getResolvedInterval() {
    return resolvedInterval;
  }

  void setResolvedInterval(i resolvedInterval) {
    this.resolvedInterval = resolvedInterval;
  }

  public String toString() {
    return "a[" + cell + ", " + enterInterval + ", " + enterDirection + ", costs " + costs + ", visited " + visited + "]";
  }
}
