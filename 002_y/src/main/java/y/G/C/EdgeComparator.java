/*
 * Comparator that ranks edges by a penalty score of zero or below and passes the two scores to
 * y.E.Z.ā. A score adds -128 when layouter.Ų accepts the edge's source, -64 for its target, and
 * the rankScore of each collection w.Ă returns for the edge.
 */
package y.G.C;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import y.G.Q_2;
import y.G.mA;

class EdgeComparator implements Comparator {
    private static final int SOURCE_PENALTY = -128;
    private static final int TARGET_PENALTY = -64;
    private static final int STRONG_PENALTY = -16;
    private static final int WEAK_PENALTY = -4;
    private static final int MINOR_PENALTY = -1;
    private static final int NO_PENALTY = 0;

    private mA graph;
    private Z layouter;

    public EdgeComparator(mA graph, Z layouter) {
        this.graph = graph;
        this.layouter = layouter;
    }

    public int compare(Object o1, Object o2) {
        return y.E.Z.ā(
            score((y.A.J) o1),
            score((y.A.J) o2)
        );
    }

    private int score(y.A.J e) {
        int penalty = NO_PENALTY;
        // When the source qualifies, the score returns at once without the target penalty. For
        // example, with rank scores -16 and -4 the score is -128 - 16 - 4 = -148.
        if (layouter.Ų(e.source())) {
            penalty += SOURCE_PENALTY;
            if (!Z.ჳ) {
                return penalty
                        + rankScore(w.Ă(graph, e, true))
                        + rankScore(w.Ă(graph, e, false));
            }
        }
        if (layouter.Ų(e.target())) {
            penalty += TARGET_PENALTY;
        }
        return penalty
                + rankScore(w.Ă(graph, e, true))
                + rankScore(w.Ă(graph, e, false));
    }

    // lowest penalty among the given items
    private int rankScore(Collection multiEdges) {
        boolean guard = Z.ჳ;
        // Each item starts at -16 if fixed, else at -4, and gains 1 for each of flags 1, 2, 8 and
        // 4 that is set. For example, a fixed item with flags 1 and 8 scores -14. Null or empty
        // input gives 0.
        int penalty = NO_PENALTY;
        if (multiEdges != null && !multiEdges.isEmpty()) {
            for (Iterator it = multiEdges.iterator(); it.hasNext(); ) {
                Q_2 info = (Q_2) it.next();
                int itemPenalty;
                if (info.isFixed()) {
                    itemPenalty = STRONG_PENALTY;
                    if (guard) {
                        itemPenalty = WEAK_PENALTY;
                    }
                } else {
                    itemPenalty = WEAK_PENALTY;
                }

                if (info.ā(1)) {
                    itemPenalty++;
                }
                if (info.ā(2)) {
                    itemPenalty++;
                }
                if (info.ā(8)) {
                    itemPenalty++;
                }
                if (info.ā(4)) {
                    itemPenalty++;
                }
                penalty = Math.min(itemPenalty, penalty);
                if (guard) {
                    break;
                }
            }
        }

        return penalty;
    }

}
