package y.F;

/**
 * Holds the state of a time limited traversal.
 */
class TimedState {
  //type of this traversal
  private byte type;

  //current count
  private int count;

  //current position
  private int index;

  //level of this traversal
  private byte level = 0;

  private boolean flagged;

  private boolean done;

  //max. execution time: current-start<=allowed_time
  private long timeLimit = Long.MAX_VALUE;

  /**
   * The clock starts at construction, not when the time limit is set, so time spent before
   * setTimeLimit counts against the limit.
   */
  private long startTime = System.currentTimeMillis();
  private y.A.E graph;
  private Q limiter;

  /**
   * Creates a new TimedState for a traversal on the given graph
   * @param graph
   */
  public TimedState(y.A.E graph) {
    // The limiter may be null; remainingTime checks for that.
    limiter = Q.ą(graph);
    this.graph = graph;
  }

  /**
   * @return The graph of this TimedState
   */
  y.A.E getGraph() {
    return graph;
  }

  /**
   * Indicates whether the traversal can proceed according to the time limit
   * and the limiter of the graph.
   * @return <code>true</code> if there is time left, <code>false</code> else
   */
  boolean hasTimeLeft() {
    return remainingTime() > 0;
  }

  /**
   * Indicates how much time is left according to the current time limit.
   * @return remaining time in milliseconds or Long.MAX_VALUE
   */
  long remainingTime() {
    // An exhausted limiter ends the traversal even when no time limit is set.
    if (limiter != null && limiter.ą()) {
      //the limiter of the graph has run out
      return 0;
    }
    if (timeLimit == Long.MAX_VALUE) {
      //no time limit set
      return Long.MAX_VALUE;
    } else {
      // Clamped at 0 so an overrun never gives a negative remaining time; a limit of 500 ms set
      // 700 ms after start yields 0.
      return Math.max(0, timeLimit - (System.currentTimeMillis() - startTime));
    }
  }

  /**
   * Returns the type.
   * @return The type of the traversal
   */
  byte getType() {
    return type;
  }

  /**
   * @param type the type to set
   */
  void setType(byte type) {
    this.type = type;
  }

  /**
   * @return the done flag
   */
  boolean isDone() {
    return done;
  }

  /**
   * @param done the done flag to set
   */
  void setDone(boolean done) {
    this.done = done;
  }

  /**
   * @return Returns the count.
   */
  int getCount() {
    return count;
  }

  /**
   * @param count The count to set.
   */
  void setCount(int count) {
    this.count = count;
  }

  /**
   * @return Returns the index.
   */
  int getIndex() {
    return index;
  }

  /**
   * @param index The index to set.
   */
  void setIndex(int index) {
    this.index = index;
  }

  /**
   * @return Returns the level of this traversal.
   */
  byte getLevel() {
    return level;
  }

  /**
   * @param level The level to set.
   */
  void setLevel(byte level) {
    this.level = level;
  }

  boolean isFlagged() {
    return flagged;
  }

  void setFlagged(boolean flag) {
    this.flagged = flag;
  }

  /**
   * @return Returns the time limit in miliseconds.
   */
  long getTimeLimit() {
    return timeLimit;
  }

  /**
   * @param timeLimit The time limit in miliseconds to set.
   */
  void setTimeLimit(long timeLimit) {
    this.timeLimit = timeLimit;
  }

  /**
   * Creates a copy of this TimedState.
   * @return a copy of this TimedState sharing graph and limiter.
   */
  TimedState copy() {
    // Built through the constructor, which reads the limiter from the graph and restarts the
    // clock; both are then overwritten so the copy shares the original's deadline.
    TimedState state = new TimedState(graph);
    state.startTime = startTime;
    state.timeLimit = timeLimit;
    state.limiter = limiter;
    state.type = type;
    state.count = count;
    state.index = index;
    state.level = level;
    state.flagged = flagged;
    state.done = done;
    return state;
  }
}
