package y.G;

/**
 * Runs its core on a copy ({@link g}) of the graph and writes the geometry of the copy back only
 * when the core has finished, so a core that fails leaves the graph as it was.
 */
public class G_2 extends XA {

  public G_2(final y_2 core) {
    super(core);
  }

  public boolean ā(final mA graph) {
    return ƀ(graph);
  }

  public void Ă(final mA graph) {
    final g copy = new g(graph);
    // Į() runs only if Ɓ returns normally, so an exception leaves graph unchanged.
    Ɓ(copy);
    copy.Į();
  }
}
