/*
 * Charges labels for crossings recorded on their cells, scaled by the group node crossing penalty
 * weight read when a graph context starts; a weight of 0 or less turns these costs off. Ă(a) sums
 * a cell's stored penalties, ā fills the crossing cost array with the penalty for an edge path,
 * and ă gives a heuristic upper bound.
 */
package y.G.C.A;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.G.J_2;

class LabelCrossingPenalty extends r {
    private double weight;
    private boolean enabled;

    protected void Ă(KA gc) {
        super.Ă(gc);
        weight = Ă().ď().ą().getGroupNodeCrossingPenalty();
        // enabled gates Ă(a) and penaltyFor; ă checks weight itself.
        enabled = weight > 0;
    }

    protected double Ă(a label) {
        if (!enabled) {
            return 0d;
        }
        List penalties = (List)label.getCell().ā(T.ą);
        if (penalties == null || penalties.size() == 0) {
            return 0;
        }

        // Each stored value is multiplied by weight: values 1.0 and 2.5 with weight 2 give 7.0.
        double rc = 0d;
        for (Iterator it = penalties.iterator(); it.hasNext();) {
            Double p = (Double)it.next();
            rc += p.doubleValue() * weight;
        }
        return rc;
    }



    /**
     * The penalty is logged with false, and only a positive one overwrites every slot of ccosts;
     * otherwise ccosts is left unchanged.
     */
    void ā(a label, e edgePath, i[] path, pA[] possibs, double[] ccosts, double[] costs) {
        double p = penaltyFor(edgePath, label.getCell());
        Ă("punish edge label crossing", p ,Boolean.FALSE.booleanValue());
        if (p > 0) {
            Arrays.fill(ccosts, p);
        }
    }

    /**
     * Upper bound for the heuristic: weight times the count from cgraph.ā for the cell, e.g.
     * weight 5 and count 3 give 15. It is 0 unless the cell fails Ă, passes cgraph.Ĉ, and weight
     * is at least both heuristic values.
     */
    protected double ă(a label) {
        KA gc = Ă();
        P cgraph = gc.Ċ();
        double maxPossiblePenalty = 0;
        if (!Ă().Ă(label.getCell())) {
            if (cgraph.Ĉ(label.getCell())) {
                S heurCtx = gc.ď().ą();
                double min = heurCtx.ē();
                double mw = heurCtx.getNodeLabelCrossingPenalty();
                if (weight >= min && weight >= mw) {
                    int itersaection = cgraph.ā(
                            label.getCell());
                    maxPossiblePenalty = weight * itersaection;
                }
            }
        }

        if (maxPossiblePenalty > 0d) {
            ā(
                "HEUR edge label crossing penalty", maxPossiblePenalty, Boolean.TRUE.booleanValue());
        }

        return maxPossiblePenalty;
    }

    /**
     * Returns 0 before summing when disabled, when there are no penalties, when both intersection
     * lists hold the same elements, when Ă().Ċ() accepts the intersections, when a single
     * intersection is the target node's item, or when labelsOnSameNode holds.
     */
    private double penaltyFor(e label, e source) {
        if (!enabled) {
            return 0;
        }
        List penalties = (List)label.ā(T.ą);
        if (penalties == null || penalties.size() == 0) {
            return 0;
        }

        List labelIntersection = (List)label.ā(
                T.Ă);
        List sourceIntersection = (List)source.ā(
                T.Ă);
        if (labelIntersection != null && sourceIntersection != null) {
            if (sameElements(labelIntersection, sourceIntersection)) {
                return 0;
            }
        }

        if (Ă().Ċ().ā(labelIntersection)) {
            return 0;
        }

        bA t = Ă().getCurrentPart().getTargetNode();
        if (labelIntersection != null) {
            if (labelIntersection.size() == 1) {
                if (t.getData() instanceof E.A_2) {
                    E.A_2 te = (E.A_2)t.getData();
                    if (labelIntersection.get(0) == te.getItem()) {
                        return 0d;
                    }
                }
            }
        }
        if (labelIntersection != null && labelsOnSameNode(labelIntersection)) {
            return 0d;
        }

        double rc = 0d;
        for (Iterator it = penalties.iterator(); it.hasNext();) {
            Double p = (Double)it.next();
            rc += p.doubleValue() * weight;
        }
        return rc;
    }

    /**
     * True only when every id is a J_2 whose node gives, by reference, the same data.ċ value as
     * the current edge; false when that value is null or is the edge itself. An empty list yields
     * true.
     */
    private boolean labelsOnSameNode(List intersectIds) {
        h data = ā().getState();
        y.G.mA g = ā().getGraph();
        y.A.J e = Ă().getCurrentEdge();
        Object t = data.ċ(e);
        if (t == null || t == e) {
            return false;
        }
        
        for (Iterator it = intersectIds.iterator(); it.hasNext();) {
            Object next = it.next();
            if (!(next instanceof J_2)) {
                return false;
            }
            J_2 node = (J_2)next;
            Object t2 = data.ċ(g.ā(node));
            if (t2 != t) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares as sets once the sizes agree, so [a, a, b] and [a, b, b] count as the same.
     */
    private static boolean sameElements(List l1, List l2) {
        if (l1.size() != l2.size()) {
            return false;
        }

        HashSet id = new HashSet(l1);
        HashSet pids = new HashSet(l2);
        for (Iterator it = id.iterator(); it.hasNext();) {
            if (!pids.contains(it.next())) {
                return false;
            }
        }

        return true;
    }
}
