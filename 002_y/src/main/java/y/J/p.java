package y.J;

/**
 * An edge of a {@link gA}; it carries the realizer that holds its path and look.
 */
class p extends y.A.J {
  y_2 Ě;

  p(gA graph, y.A.V source, y.A.J sourceRef, y.A.V target, y.A.J targetRef, int sourceDir,
      int targetDir, y_2 realizer) {
    super(graph, source, sourceRef, target, targetRef, sourceDir, targetDir);
    this.Ě = realizer;
    // The realizer is linked back to this edge at once, so it must not be null.
    realizer.ā(this);
  }
}
