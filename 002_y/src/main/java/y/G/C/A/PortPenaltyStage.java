/*
 * Charges a port-crossing penalty in an orthogonal path search, based on the source and target
 * port entries of the current part's model. Ă(KA) runs first: it reads the penalty from the
 * context settings and disables the stage when the penalty is not positive or when neither side
 * reports entries. Otherwise it marks cells around port points on both sides and, when target
 * entries exist, registers the stage as a w listener. During the search the cost hooks charge the
 * penalty, lowered to the cheapest matching Q_2 cost, while the listener and ā(List) add intervals
 * and start entries at port coordinates. Ą(KA) and ā(QA) unregister the listener under the
 * registering condition, and ā(eA) writes one chosen port point per side back after routing.
 */
package y.G.C.A;

import java.util.Iterator;
import java.util.List;

import y.G.Q_2;

/**
 * This layer enables orthogonal edge routing to consider the actual port to route
 * for some edge and not only the site.
 */
class PortPenaltyStage extends r implements w {
    /**
     * Passed to model and context calls to select the source side (true) or the target side
     * (false).
     */
    private static final boolean FLAG_TRUE = true;
    private static final boolean FLAG_FALSE = false;
    /**
     * Tolerance for widening the node box and for the small square searched around a port point.
     */
    private static final double EPSILON = 0.000001d;

    /**
     * Set by Ă(KA) only when the penalty is positive; cleared by ă().
     */
    private vA model;
    private boolean hasSourcePorts;
    private boolean hasTargetPorts;
    /**
     * Target-side entries from Ă(KA); a non-empty list is the condition for registering and
     * unregistering the listener and for adding port candidates.
     */
    private List pendingEdges;
    private double penaltyCost;
    /**
     * Recomputed before each superclass step in ā(a, e, i[], pA[], double[], double[]) and read by
     * the cost hook.
     */
    private boolean sourceActive;
    /**
     * Stays false unless Ă(KA) finds a positive penalty and at least one side with entries; the
     * cost and seeding hooks return early or report zero while it is false.
     */
    private boolean penaltyEnabled;


    protected void ā(L stageCore) {
        super.ā(stageCore);
    }

    /**
     * Releases cached references.
     */
    protected void ă() {
        super.ă();
        model = null;
        pendingEdges = null;
    }

    /**
     * Initializes internal structures.
     * @param context the context
     */
    protected void Ă(KA context) {
        super.Ă(context);

        // A zero or negative penalty turns the stage off before the model is fetched, so model and
        // pendingEdges keep whatever values they had before.
        penaltyCost = context.ď().ą().getPortCrossingPenalty();
        if (penaltyCost <= 0) {
            penaltyEnabled = FLAG_FALSE;
            return;
        }

        model = context.getCurrentPart().getPath();

        List sources = model.Ă(FLAG_TRUE);
        hasSourcePorts = sources != null && !sources.isEmpty();

        List targets = model.Ă(FLAG_FALSE);
        hasTargetPorts = targets != null && !targets.isEmpty();

        penaltyEnabled = hasSourcePorts || hasTargetPorts;
        if (!penaltyEnabled) {
            return;
        }

        // Only the target side registers the stage as a listener, because the listener callback
        // adds candidates at target port coordinates.
        List sourceEdges = model.ā(FLAG_TRUE);
        if (sourceEdges.size() > 0) {
            applyPortPenalties(context.getCurrentPart(), sourceEdges, FLAG_TRUE);
        }
        pendingEdges = model.ā(FLAG_FALSE);
        if (pendingEdges.size() > 0) {
            applyPortPenalties(context.getCurrentPart(), pendingEdges, FLAG_FALSE);
            context.getPathSearch().ā((w) this);
        }
    }

    /**
     * Uses the source or target node box of the edge layout, by side, widened by EPSILON on every
     * side; for example (0,0,10,10) becomes (-0.000001,-0.000001,10.000002,10.000002). For each
     * port point that the y.I.M.ā check rejects against that box, a 2·EPSILON square is built
     * around the point, and every cell the partition returns for it is passed to Ă().ā for source
     * ports or Ă().ă for target ports.
     */
    private void applyPortPenalties(EdgeLayout stageCtx, List edges, boolean isSource) {
        boolean direction = r.ă;
        y.I.M box = (isSource ? stageCtx.getSourceNode() : stageCtx.getTargetNode()).getBounds();
        y.I.M epspanded = new y.I.M(box.ǁ() - EPSILON, box.ǂ() - EPSILON, box.ƿ() + 2.0 * EPSILON, box.ǀ() + 2.0 * EPSILON);
        for (Iterator it = edges.iterator(); it.hasNext();) {
            y.I.O p = model.ā((Q_2) it.next(), isSource);
            if (!y.I.M.ā(epspanded.ǁ(), epspanded.ǂ(), epspanded.ƿ(), epspanded.ǀ(), p.ā(), p.Ă(), true)) {
                y.I.M bbox = new y.I.M(p.ā() - EPSILON, p.Ă() - EPSILON, 2.0 * EPSILON, 2.0 * EPSILON);
                for (Iterator eIt = ā().getRouter().getPartition().ā(bbox).iterator(); eIt.hasNext();) {
                    e nAdj = (e) eIt.next();
                    if (isSource) {
                        Ă().ā(nAdj);
                    } else {
                        Ă().ă(nAdj);
                    }
                    if (direction) {
                        break;
                    }
                }
            }
            if (direction) {
                break;
            }
        }
    }

    /**
     * penaltyEnabled is tested first because pendingEdges may be null while the stage is disabled.
     */
    protected void Ą(KA context) {
        super.Ą(context);
        if (penaltyEnabled && pendingEdges.size() > 0) {
            context.getPathSearch().Ă((w) this);
        }
    }

    protected void ā(QA nodeCtx) {
        super.ā(nodeCtx);
        if (penaltyEnabled && pendingEdges.size() > 0) {
            Ă().getPathSearch().Ă((w) this);
        }
    }

    /**
     * When disabled, reports zero for both penalty labels and returns without calling the
     * superclass. Otherwise sourceActive starts from hasSourcePorts and walks back through
     * getPrevious(), stopping at the first cell Ă().Ą rejects; for a chain c3, c2, c1 where c2
     * fails, it ends false and c1 is never tested.
     */
    void ā(a inSources, e inNode, i[] inEdges, pA[] outPorts,
                                        double[] sourcePenalty, double[] targetPenalty) {
        boolean direction = r.ă;

        if (!penaltyEnabled) {
            Ă("source port penalty", 0, FLAG_FALSE);
            Ă("target port penalty", 0, FLAG_FALSE);
            return;
        }

        sourceActive = hasSourcePorts;
        a it = inSources;
        while (sourceActive && it != null) {
            sourceActive = Ă().Ą(it.getCell());
            it = it.getPrevious();
            if (direction) {
                break;
            }
        }
        super.ā(inSources, inNode, inEdges, outPorts, sourcePenalty, targetPenalty);
    }

    /**
     * The source penalty is charged only while sourceActive holds; it is penaltyCost lowered to
     * the smallest getCost() of the source entries model.ā returns for this step, or the full
     * penaltyCost when that list is empty. If it alone exceeds current it is returned at once and
     * the target penalty is skipped. Example: penaltyCost 5 and entry costs 3 and 7 give 3, which
     * beats a current of 2.
     */
    protected double ā(a incoming, e edge, i bestCandidate,
                                                 pA outPort, double current) {
        boolean direction = r.ă;
        e source = incoming.getCell();

        double sourcePenalty = 0;
        if (sourceActive) {
            double minSourcePenalty = penaltyCost;
            List qEdges = model.ā(source, edge, bestCandidate, FLAG_TRUE);
            for (Iterator it = qEdges.iterator(); it.hasNext();) {
                minSourcePenalty = Math.min(minSourcePenalty, ((Q_2) it.next()).getCost());
                if (direction) {
                    break;
                }
            }
            sourcePenalty = minSourcePenalty;
        }

        ā("source port penalty", sourcePenalty, FLAG_FALSE);
        if (sourcePenalty > current) {
            return sourcePenalty;
        }

        double targetPenalty = computeTargetPenalty(source, edge, bestCandidate);

        ā("target port penalty", targetPenalty, FLAG_FALSE);

        return sourcePenalty + targetPenalty;
    }

    /**
     * Charged only when target ports exist and the step goes from a cell Ă().Ă rejects into one it
     * accepts. The result is penaltyCost lowered to the smallest model.ā(qEdge), so an empty entry
     * list charges the full penalty.
     */
    private double computeTargetPenalty(e source, e target, i edgeInfo) {
        boolean direction = r.ă;
        double targetPenalty = 0;

        if (hasTargetPorts && !Ă().Ă(source) && Ă().Ă(target)) {
            targetPenalty = penaltyCost;
            List qEdges = model.ā(source, target, edgeInfo, FLAG_FALSE);
            for (Iterator it = qEdges.iterator(); it.hasNext();) {
                Q_2 qEdge = (Q_2) it.next();
                targetPenalty = Math.min(targetPenalty, model.ā(qEdge));
                if (direction) {
                    break;
                }
            }
        }

        return targetPenalty;
    }

    /**
     * Listener callback: for a target cell accepted by roCtx.Ă, adds a zero-width interval at each
     * matching target port coordinate, using y for a vertical edge and x otherwise. An interval is
     * added only when the edge's range accepts that coordinate, and it keeps the edge's location
     * and orientation.
     */
    public void ā(a incoming, e target, i edgeInfo,
                        List candidates, KA roCtx) {
        boolean direction = r.ă;

        if (pendingEdges.size() > 0 && roCtx.Ă(target)) {
            e source = incoming.getCell();
            List qEdges = model.ā(pendingEdges, source, target, FLAG_FALSE);
            for (Iterator it = qEdges.iterator(); it.hasNext();) {
                Q_2 qEdge = (Q_2) it.next();
                y.I.O ctx = model.ā(qEdge, FLAG_FALSE);
                double border = edgeInfo.isVertical() ? ctx.Ă() : ctx.ā();
                if (edgeInfo.getRange().Ă(border)) {
                    candidates.add(new i(border, border, edgeInfo.getLocation(), edgeInfo.isVertical()));
                }
                if (direction) {
                    break;
                }
            }
        }
    }

    /**
     * Cost of an already built step from the predecessor's cell into this entry's cell through its
     * enter interval, and zero when there is no predecessor. Unlike the cost hook, the source
     * check looks only at the predecessor's cell instead of the whole chain.
     */
    protected double Ă(a outgoingNeighbors) {
        boolean direction = r.ă;
        if (!penaltyEnabled) {
            return 0;
        }
        a predecessor = outgoingNeighbors.getPrevious();
        double sourceCost = 0;
        double targetCost = 0;
        if (predecessor != null) {
            if (hasSourcePorts && Ă().Ą(predecessor.getCell())) {
                sourceCost = penaltyCost;
                List qEdges = model.ā(predecessor.getCell(), outgoingNeighbors.getCell(), outgoingNeighbors.getEnterInterval(), FLAG_TRUE);
                for (Iterator it = qEdges.iterator(); it.hasNext();) {
                    sourceCost = Math.min(sourceCost, ((Q_2) it.next()).getCost());
                    if (direction) {
                        break;
                    }
                }
            }
            targetCost = computeTargetPenalty(predecessor.getCell(), outgoingNeighbors.getCell(), outgoingNeighbors.getEnterInterval());
        }
        return sourceCost + targetCost;
    }

    /**
     * Builds start entries. For each of the ċ() cells the routing context lists, it looks at the
     * cell's partition neighbours, skipping those Ą accepts and, when a port node is assigned,
     * those whose e.ā set lacks it. For each source port coordinate in range on the shared edge,
     * it adds an entry for the neighbour, entered through a zero-width interval at that coordinate
     * and linked back to the start cell's entry.
     */
    protected void ā(List noPenaltyEdges) {
        boolean direction = r.ă;
        if (!penaltyEnabled) {
            return;
        }

        List allSourceEdges = model.ā(FLAG_TRUE);
        if (allSourceEdges.isEmpty()) {
            return;
        }

        KA routingContext = Ă();
        F portChoice = routingContext.getCurrentPart().Ą();
        // Null when there is no port choice or it is unassigned, which lets every neighbour pass
        // the port filter.
        y.A.V predefinedPort = portChoice == null || !portChoice.isAssigned() ? null : portChoice.getNode();

        int count = routingContext.ċ();
        for (int index = 0; index < count; index++) {
            e source = routingContext.ā(index);
            a route = new a(source);
            for (Iterator nIt = ā().getRouter().getPartition().Ą(source).iterator(); nIt.hasNext();) {
                e target = (e) nIt.next();
                if (routingContext.Ą(target) || (predefinedPort != null && !e.ā(target).contains(predefinedPort))) {
                    continue;
                }
                i edgeInfo = DA.ā(source, target);
                List sourceEdges = model.ā(allSourceEdges, source, target, FLAG_TRUE);
                for (Iterator it = sourceEdges.iterator(); it.hasNext();) {
                    Q_2 sourceEdge = (Q_2) it.next();
                    y.I.O ctx = model.ā(sourceEdge, FLAG_TRUE);
                    double border = edgeInfo.isVertical() ? ctx.Ă() : ctx.ā();
                    if (edgeInfo.getRange().Ă(border)) {
                        y.G.YA edgeToTarget = DA.ā(route, target);
                        i targetBBoxMin = new i(border, border, edgeInfo.getLocation(), edgeInfo.isVertical());
                        a targetRouteInfo = new a(target);
                        targetRouteInfo.setEnterDirection(edgeToTarget);
                        targetRouteInfo.setEnterInterval(targetBBoxMin);
                        targetRouteInfo.setPrevious(route);
                        noPenaltyEdges.add(targetRouteInfo);
                    }
                    if (direction) {
                        break;
                    }
                }
                if (direction) {
                    break;
                }
            }
        }
    }

    /**
     * After the superclass step, visits each item of the Ă().ĉ() cursor that has a QA in laCtx. It
     * fetches that part's source and target lists, passes them back through ā(router, list, side),
     * then stores one port point per side.
     */
    protected void ā(eA laCtx) {
        boolean direction = r.ă;
        super.ā(laCtx);

        y.A.X mIt = Ă().ĉ();
        while (mIt.ă()) {
            y.A.J mV = mIt.ċ();
            QA router = laCtx.ā(mV);
            if (router != null) {
                vA mModel = Ă().Ă(mV).getPath();
                List inEdges = mModel.Ă(router, FLAG_TRUE);
                List outgoingEdges = mModel.Ă(router, FLAG_FALSE);
                mModel.ā(router, inEdges, FLAG_TRUE);
                mModel.ā(router, outgoingEdges, FLAG_FALSE);
                applyPenalty(mV, mModel, inEdges, FLAG_TRUE);
                applyPenalty(mV, mModel, outgoingEdges, FLAG_FALSE);
            }
            mIt.Ă();
            if (direction) {
                break;
            }
        }
    }

    /**
     * Uses only the first element of mModel.Ă(edges) and hands its port point to props.ā for the
     * source side or props.Ă for the target side. A null or empty input list, or an empty refined
     * list, leaves the properties untouched.
     */
    private void applyPenalty(y.A.J mV, vA mModel, List edges, boolean fromSource) {
        if (edges != null && edges.size() > 0) {
            List refinedEdges = mModel.Ă(edges);
            Q_2 ma = refinedEdges.size() > 0 ? (Q_2) refinedEdges.get(0) : null;
            if (ma != null) {
                y.I.O altPort = mModel.ā(ma, fromSource);
                WA props = Ă().Ē().Ă(mV);
                if (fromSource) {
                    props.ā(altPort);
                } else {
                    props.Ă(altPort);
                }
            }
        }
    }
}
