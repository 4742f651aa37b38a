/*
 * A mutable flag without listeners: setExpanded changes the state silently, so anything that shows
 * the group must read isExpanded again to see a change.
 */
package y.D;

/**
 * Keeps whether a group of options is shown expanded. A group stores it under
 * {@link GA#ʈ}, so that the state outlives the rows that show the group.
 */
public class VA {
  private boolean expanded;

  /** Creates a tracker with the given state. */
  public VA(final boolean expanded) {
    this.expanded = expanded;
  }

  /** Returns whether the group is shown expanded. */
  public boolean isExpanded() {
    return expanded;
  }

  /** Sets whether the group is shown expanded. */
  public void setExpanded(final boolean expanded) {
    this.expanded = expanded;
  }
}
