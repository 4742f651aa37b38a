package y.G.C;

/**
 * A sight patch that keeps links to the patches it was split from.
 */
class DA extends J {
  y.A.b č = new y.A.b();

  DA(double minX, double minY, double maxX, double maxY, boolean vertical) {
    super(minX, minY, maxX, maxY, vertical);
  }

  /**
   * Adds (link is true) or removes the given segment from the linked segments. A patch is never
   * linked to itself and each segment is kept only once.
   */
  void ā(boolean link, J segment) {
    if (link) {
      if (segment != this && !č.contains(segment)) {
        č.add(segment);
      }
    } else {
      č.remove(segment);
    }
  }

  /**
   * Applies the single-segment rule to each entry, so duplicates and self links are skipped here
   * too.
   */
  void ā(boolean link, y.A.b segments) {
    for (y.A.I it = segments.Ɔ(); it.ă(); it.Ă()) {
      ā(link, (J) it.Ą());
    }
  }
}
