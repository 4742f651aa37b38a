package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.V;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.Y;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.graph.xA;
import com.syvoto.yfiles.utils.IListEnumerable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Moves the bends of an edge to new locations over time. {@link #ā(nB, IEdge, V[], PointD, PointD)}
 * prepares the move and gives the edge and its target path the same number of points, each step
 * {@link #ā(nB, IEdge, int, double)} places one bend, and {@link #ā(nB, IEdge)} finishes the move.
 * <p>
 * Missing bends are added where the path of the edge has its last point, and surplus bends move to
 * the new target end of the edge and are removed when the move is finished.
 * </p>
 */
public class SB {
  /**
   * The locations of the bends of the edge at the start of the move.
   */
  protected PointD[] ā;

  /**
   * The locations the bends of the edge move to; as many as {@link #ā}.
   */
  protected PointD[] Ą;

  /**
   * The new source end of the edge.
   */
  protected PointD ă;

  /**
   * The new target end of the edge.
   */
  protected PointD Ć;

  /**
   * Holds the bends to remove on finish. It is kept across the steps and emptied at each prepare
   * and each finish.
   */
  private final List<Y> surplusBends = new ArrayList<>();

  /**
   * Prepares the move of the bends of <code>edge</code> to <code>geometries</code>, where
   * <code>from</code> and <code>to</code> are the new end points of the edge.
   */
  public void ā(nB graph, IEdge edge, V[] geometries, @Nonnull PointD from, @Nonnull PointD to) {
    ă = from;
    Ć = to;
    // Emptied first so that bends left from an earlier move are not removed by this one.
    surplusBends.clear();
    PointD[] current = locations(edge);
    PointD[] target = new PointD[geometries.length];
    for (int i = 0; i < geometries.length; i++) {
      target[i] = new PointD(geometries[i].ڊ(), geometries[i].ڈ());
    }
    // A mutable copy, because the surplus case appends padding points to it.
    List<PointD> targetPoints = new ArrayList<>(List.of(target));
    // If there are more targets, bends are added to the edge; if there are fewer, the targets are
    // padded with Ć. For example, 2 bends and 4 targets add 2 bends, and 4 bends and 2 targets add
    // Ć twice. Either way ā and Ą end up the same length.
    if (target.length > current.length) {
      ā(graph, edge, current, target);
    } else if (target.length < current.length) {
      ā(graph, edge, current, target, targetPoints, surplusBends);
    }
    // Read after bends are added, so the new bends have start locations too.
    ā = locations(edge);
    Ą = targetPoints.toArray(new PointD[0]);
  }

  /**
   * Adds bends to <code>edge</code>, whose bends are at <code>hPoints</code>, until it has as many
   * as <code>oPoints</code>. The new bends are put on the last point of the path of the edge.
   */
  protected void ā(nB graph, IEdge edge, PointD[] hPoints, PointD[] oPoints) {
    // With no bends, the starting point is taken from the source port instead.
    PointD last = hPoints.length > 0 ? hPoints[hPoints.length - 1] : xA.Ă(edge.getSourcePort());
    for (int i = hPoints.length; i < oPoints.length; i++) {
      graph.ā(edge, last, i);
    }
  }

  /**
   * Adds points to <code>bendPoints</code>, the target locations <code>oPoints</code>, until there
   * is one for each bend of <code>edge</code>, whose bends are at <code>hPoints</code>. The bends
   * that go with the added points are added to <code>affectedBends</code>; they are removed when the
   * move is finished. The surplus bends move to the new target end of the edge.
   */
  protected void ā(nB graph, IEdge edge, PointD[] hPoints, PointD[] oPoints, List<PointD> bendPoints, List<Y> affectedBends) {
    IListEnumerable<IBend> bends = edge.getBends();
    for (int i = oPoints.length; i < hPoints.length; i++) {
      // Relies on Ć, which the prepare method sets before calling this.
      bendPoints.add(Ć);
      affectedBends.add(bends.getItem(i));
    }
  }

  /**
   * Places bend <code>index</code> of <code>edge</code> at the point that lies the fraction
   * <code>originalLength</code> of the way from its start location to its target location.
   */
  public void ā(nB graph, IEdge edge, int index, double originalLength) {
    // A fraction of 1 or more uses the target exactly. Otherwise the point is a blend: fraction
    // 0.25 from (0, 0) toward (8, 4) gives (2, 1).
    graph.ā(edge.getBends().getItem(index), originalLength >= 1 ? Ą[index]
        : PointD.đ(PointD.Ă(1 - originalLength, ā[index]), PointD.Ă(originalLength, Ą[index])));
  }

  /**
   * Finishes the move: removes the bends that were surplus.
   */
  public void ā(nB graph, IEdge edge) {
    for (Y bend : surplusBends) {
      if (graph.ċ(bend)) {
        graph.Ċ(bend);
      }
    }
    // Emptied so that a second finish removes nothing.
    surplusBends.clear();
  }

  /**
   * Blends <code>start</code> and <code>end</code>: <code>endWeight</code> is the weight of
   * <code>end</code>, <code>startWeight</code> that of <code>start</code>.
   */
  protected static double ā(double endWeight, double startWeight, double start, double end) {
    // The weights are not normalized. For example, endWeight 0.25, startWeight 0.75, start 0 and
    // end 8 give 2.
    return startWeight * start + endWeight * end;
  }

  private static PointD[] locations(IEdge edge) {
    IListEnumerable<IBend> bends = edge.getBends();
    PointD[] result = new PointD[bends.size()];
    for (int i = 0; i < result.length; i++) {
      // Copies the coordinates into new points, so the snapshot keeps the values of this moment.
      result[i] = new PointD(bends.getItem(i).getLocation().getX(), bends.getItem(i).getLocation().getY());
    }
    return result;
  }
}
