package y.J.A;

/**
 * A node realizer of a group node that can be shown open (around its contents) or closed (as a
 * small box of its closed size).
 */
public interface H {
  /** Returns whether the group is shown closed. */
  boolean isGroupClosed();

  /** Shows the group closed or open; the size changes to the closed or the open size. */
  void setGroupClosed(boolean closed);

  /** Returns the space kept between the border of the group and its contents. */
  y.I.S getBorderInsets();
}
