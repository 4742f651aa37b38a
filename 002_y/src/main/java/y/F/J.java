package y.F;

import java.util.HashSet;
import java.util.Set;

class J implements D_2 {
  private final D_2 core;


  J(D_2 core) {
    this.core = core;
  }


  public boolean ā(v dtil) {
    return core.ā(dtil);
  }


  public boolean ā(y.A.E g, y.A.K origNodes,
      v dtil) {
    boolean c = Q.ć;
    if (dtil.isDirectMode()) {
      return core.ā(g, origNodes, dtil);
    }

    // temporarily lower the value before delegating
    int nodeCount = dtil.getNodeLimit();
    // The value is lowered by one only while it is below the node count and above the lower bound
    // from the settings, so it never drops under that bound; it is restored after delegating.
    if (nodeCount < g.Ć() && nodeCount > dtil.getMinNodeLimit()) {
      dtil.setNodeLimit(nodeCount - 1);
    }

    // now delegate to the core implementation
    boolean stipped = core.ā(g, origNodes, dtil);

    // and restore the original value
    dtil.setNodeLimit(nodeCount);

    if (!stipped) {
      return false;
    }

    // collect the inner PAs chained below each node's PA, stopping at already seen ones
    Set markedInnerPAs = new HashSet();
    // Walking a chain stops as soon as it reaches an entry seen before, so shared tails are walked
    // once and a loop cannot run forever.
    nodeLoop:
    for (y.A.F nIt = g.Ď(); nIt.ă() && !c; nIt.Ă()) {
      y.A.V n = nIt.ĉ();
      PA innerPA = ((PA) origNodes.Ą(n)).getParent();
      while (innerPA != null && !c) {
        if (c || !markedInnerPAs.add(innerPA)) {
          continue nodeLoop;
        }
        innerPA = innerPA.getParent();
      }
    }
    // flag each node PA that was collected as an inner PA and give its node a copy
    for (y.A.F nIt = g.Ď(); nIt.ă() && !c; nIt.Ă()) {
      y.A.V n = nIt.ĉ();
      PA nPA = (PA) origNodes.Ą(n);
      if (markedInnerPAs.contains(nPA)) {
        nPA.ą = true;
        // The flagged entry stays reachable from other chains, while the node itself now holds a
        // fresh copy.
        origNodes.ā(n, new PA(nPA));
      }
    }
    return true;
  }


  public String toString() {
    return "ReplaceInnerOrigNodes{" +
        "core=" + core +
        '}';
  }
}
