/*
 * Assigns port sides in two passes. The layer pass visits every edge that is not a self-loop and
 * has info at both ends. For each end without a port constraint, it picks a side from that end's
 * candidates, preferring the side that follows from comparing the source and target layers. The
 * order pass handles only edges whose ends share a layer and sets east or west by comparing their
 * positions. Sides are single-bit flags that are tested against each candidate's direction mask
 * for the current orientation and handed to the sink as w values.
 */
package y.G.Q.A;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import y.A.J;
import y.A.V;
import y.A.X;
import y.G.Q_2;
import y.G.mA;
import y.G.w;

/**
 * The plain choice of the sides at which edges connect to their nodes. Once the nodes have their
 * layers, an end without a port constraint but with port candidates gets the side of its
 * cheapest candidate, preferring the candidates on the side that faces the other end: the bottom
 * (south) at the upper end of an edge, the top (north) at its lower end. Once the order is known,
 * an unconstrained end of an edge within one layer gets the side that faces the other end: east
 * if it lies further right, west otherwise.
 */
public class WA extends KA {
   /**
    * Each side is a single bit, so it can be tested against a candidate's direction mask with a
    * bitwise and.
    */
   private static final byte NORTH = 1;
   private static final byte SOUTH = 2;
   private static final byte EAST = 4;
   private static final byte WEST = 8;

   public void ā(mA graph, t layers, l info, eA sink) {
      for (X ec = graph.ą(); ec.ă(); ec.Ă()) {
         J edge = ec.ċ();
         nA edgeInfo = info.ā(edge);
         if (edgeInfo == null || edge.isSelfLoop()) {
            continue;
         }
         PA sourceInfo = info.ā(edge.source());
         PA targetInfo = info.ā(edge.target());
         if (sourceInfo == null || targetInfo == null) {
            continue;
         }
         int sourceLayer = sourceInfo.ć();
         int targetLayer = targetInfo.ć();
         if (edgeInfo.Ą() == null) {
            // If the source is in an earlier layer, the source end leaves downward (south); if it
            // is in a later layer, it leaves upward (north); a shared layer yields 0, which means
            // there is no preferred side.
            byte preferred = sourceLayer < targetLayer ? SOUTH : (sourceLayer > targetLayer ? NORTH : 0);
            choose(edge, true, edgeInfo.Ĉ(), preferred, sink);
         }
         if (edgeInfo.č() == null) {
            // Mirrors the source case: the target end faces north when the source lies in an
            // earlier layer.
            byte preferred = sourceLayer < targetLayer ? NORTH : (sourceLayer > targetLayer ? SOUTH : 0);
            choose(edge, false, edgeInfo.ċ(), preferred, sink);
         }
      }
   }

   /**
    * Sets the side of the cheapest candidate that allows the preferred side, or of the cheapest
    * candidate at all if none does. Nothing is set without candidates.
    */
   private void choose(J edge, boolean source, Collection candidates, byte preferred, eA sink) {
      if (candidates == null || candidates.isEmpty()) {
         return;
      }
      Q_2 best = null;
      Q_2 bestPreferred = null;
      for (Iterator it = candidates.iterator(); it.hasNext();) {
         Q_2 candidate = (Q_2) it.next();
         // The strict less-than keeps the first of several candidates with equal cost; for
         // example, costs 2, 1, 1 select the second candidate.
         if (best == null || candidate.getCost() < best.getCost()) {
            best = candidate;
         }
         // This test is skipped whenever preferred is 0, so an end in the same layer as its other
         // end always falls through to the cheapest candidate overall.
         if (preferred != 0 && (candidate.Ą(getOrientation()) & preferred) != 0
               && (bestPreferred == null || candidate.getCost() < bestPreferred.getCost())) {
            bestPreferred = candidate;
         }
      }
      if (bestPreferred != null) {
         // The preferred side itself is set, not the candidate's whole mask; the cost comparison
         // only decides whether some candidate allows that side.
         sink.ā(edge, source, w.Ő(preferred));
         return;
      }
      // best is not null here, because the collection was checked to be non-empty.
      int directions = best.Ą(getOrientation());
      // When the cheapest candidate allows several sides, they are tried in the fixed order south,
      // north, east, west; if its mask holds none of these bits, no side is set.
      byte[] sides = {SOUTH, NORTH, EAST, WEST};
      for (int i = 0; i < sides.length; i++) {
         if ((directions & sides[i]) != 0) {
            sink.ā(edge, source, w.Ő(sides[i]));
            return;
         }
      }
   }

   protected void ā(V node, Comparator inOrder, Comparator outOrder, mA graph, l info, eA sink) {
      PA nodeInfo = info.ā(node);
      if (nodeInfo == null) {
         return;
      }
      for (X ec = node.edges(); ec.ă(); ec.Ă()) {
         J edge = ec.ċ();
         V other = edge.opposite(node);
         PA otherInfo = info.ā(other);
         nA edgeInfo = info.ā(edge);
         // Edges that reach another layer are left to the layer pass, and ends without info are
         // skipped.
         if (edge.isSelfLoop() || otherInfo == null || edgeInfo == null
               || otherInfo.ć() != nodeInfo.ć()) {
            continue;
         }
         boolean source = edge.source() == node;
         w constraint = source ? edgeInfo.Ą() : edgeInfo.č();
         // A side is set when the end has no constraint, and also when its existing constraint
         // returns true from ਝ().
         if (constraint == null || constraint.ਝ()) {
            // The node gets east only when the other end's position is strictly greater; otherwise
            // it gets west.
            sink.ā(edge, source, w.Ő(otherInfo.ą() > nodeInfo.ą() ? EAST : WEST));
         }
      }
   }
}
