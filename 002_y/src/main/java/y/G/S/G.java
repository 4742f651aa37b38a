package y.G.S;

import java.awt.geom.Rectangle2D;

import y.A.V;
import y.A.W;
import y.G.mA;

/** Computes the bounds a group node takes around the nodes it contains. */
public interface G {
  /** Returns the bounds of the given group node for the given content nodes. */
  Rectangle2D ā(mA graph, V groupNode, W contentNodes);
}
