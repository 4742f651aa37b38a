/*
 * Rates a candidate by the cosine between its box's up vector and straight up, clamped at 0.
 * Candidates owned by anything but J_2 or x score 0.
 */
package y.G;

import y.I.N;

/**
 * A profit model for drawings with horizontal and vertical segments: a place is the more wanted
 * the closer its label box is to upright, so that labels read from left to right. An upright box
 * has the profit 1, a box turned by 90 degrees or more the profit 0.
 */
public class oA implements b {

  public oA() {
  }

  public double ā(final Z candidate) {
    if (!(candidate.getOwner() instanceof J_2 || candidate.getOwner() instanceof x)) {
      return 0;
    }
    final N box = candidate.getBox();
    // The up vector of an upright box is (0, -1); its cosine to that direction is -upY.
    final double upX = box.getUpX();
    final double upY = box.getUpY();
    final double length = Math.sqrt(upX * upX + upY * upY);
    if (length == 0) {
      return 0;
    }
    // Example: the up vector (1, -1) has length about 1.414 and scores about 0.71. The vector (0,
    // 1), upside down, gives -1, which is clamped to 0.
    return Math.max(0, -upY / length);
  }
}
