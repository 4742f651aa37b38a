package y.G;

/**
 * The geometry of a node in a layout: the upper left corner and the size of its bounding box.
 */
public interface GA {
  /**
   * The x and y values are the upper left corner of the box, not its centre.
   */
  double getX();

  double getY();

  double getWidth();

  double getHeight();

  /** Moves the upper left corner of the box to the given point. */
  void setLocation(double x, double y);

  /** Gives the box a new size, keeping its upper left corner. */
  void setSize(double width, double height);
}
