package y.G;

/**
 * A node geometry that stores its box: the upper left corner and the size. A new box lies at the
 * origin and has size 0 x 0.
 */
public class N_2 implements GA {
  private double x;
  private double y;
  private double width;
  private double height;

  public N_2() {
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public void setLocation(final double x, final double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * No check is made: a negative or NaN size is stored as given and returned unchanged by the
   * getters.
   */
  public void setSize(final double width, final double height) {
    this.width = width;
    this.height = height;
  }

  public String toString() {
    return "N_2[x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "]";
  }
}
