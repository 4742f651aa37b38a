package y.G.C.A;

/**
 * An entrance of a path into a cell of the partition while the path search runs: the cell, the
 * entrance the path came from, the interval and direction it enters by and the costs so far.
 */
class a {
  private final e cell;
  private a previous;
  private i enterInterval;
  private y.G.YA enterDirection;
  private double costs;
  private pA previousPassage;
  private boolean visited;
  private boolean bent;
  // the interval of this entrance as the distance penalty resolved it
  private i resolvedInterval;

  /**
   * All other fields start empty: no previous entrance, no interval or direction, zero costs, not
   * visited and not bent.
   */
  a(e cell) {
    this.cell = cell;
  }

  /**
   * Creates a copy of the given entrance.
   */
  a(a other) {
    // A shallow copy: the previous entrance, the intervals, the direction and the passage are
    // shared with the original, not duplicated.
    this.cell = other.cell;
    this.previous = other.previous;
    this.enterInterval = other.enterInterval;
    this.enterDirection = other.enterDirection;
    this.costs = other.costs;
    this.previousPassage = other.previousPassage;
    this.visited = other.visited;
    this.bent = other.bent;
    // The resolved interval is copied too, so a copy keeps the penalty's result until ā(i)
    // replaces it.
    this.resolvedInterval = other.resolvedInterval;
  }

  /**
   * The cell that is entered.
   */
  e ā() {
    return cell;
  }

  /**
   * The entrance the path came from, or null at the start.
   */
  a ĉ() {
    return previous;
  }

  void ā(a previous) {
    this.previous = previous;
  }

  /**
   * The interval the path enters the cell by.
   */
  i ć() {
    return enterInterval;
  }

  void Ă(i enterInterval) {
    this.enterInterval = enterInterval;
  }

  /**
   * The direction the path enters the cell in.
   */
  y.G.YA Ċ() {
    return enterDirection;
  }

  void ā(y.G.YA enterDirection) {
    this.enterDirection = enterDirection;
  }

  void ā(double costs) {
    this.costs = costs;
  }

  /**
   * How the path passed the cell before this one, or null.
   */
  pA ą() {
    return previousPassage;
  }

  void ā(pA previousPassage) {
    this.previousPassage = previousPassage;
  }

  void Ă(boolean visited) {
    this.visited = visited;
  }

  /**
   * Whether the path bends at this entrance.
   */
  boolean Ĉ() {
    return bent;
  }

  void ă(boolean bent) {
    this.bent = bent;
  }

  /**
   * The interval of this entrance as resolved by the distance penalty, or null.
   */
  i Č() {
    return resolvedInterval;
  }

  void ā(i resolvedInterval) {
    this.resolvedInterval = resolvedInterval;
  }

  public String toString() {
    return "a[" + cell + ", " + enterInterval + ", " + enterDirection + ", costs " + costs + ", visited " + visited + "]";
  }
}
