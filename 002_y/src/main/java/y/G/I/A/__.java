package y.G.I.A;

/**
 * A vector in three dimensions that can be changed; forces are summed up in it.
 */
public class __ implements G {
  private double x;
  private double y;
  private double z;

  /** Creates the zero vector. */
  public __() {
  }

  public double ā() {
    return x;
  }

  public double Ą() {
    return y;
  }

  public double ă() {
    return z;
  }

  /** Returns the length of the vector. */
  public double ą() {
    // The length includes z; vectors of a planar run have z at 0.
    return Math.sqrt(x * x + y * y + z * z);
  }

  /** Sets the vector to zero. */
  public void Ć() {
    x = 0;
    y = 0;
    z = 0;
  }

  /** Adds the given vector. */
  public void ā(double dx, double dy, double dz) {
    // Adding in place lets the forces be summed without creating new vectors.
    x += dx;
    y += dy;
    z += dz;
  }

  /** Sets the components. */
  public void Ă(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
}
