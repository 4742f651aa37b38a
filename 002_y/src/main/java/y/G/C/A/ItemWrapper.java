/*
 * Adapts a BA item to the y.G.C.b base: geometry getters read the item directly, and each penalty
 * getter reads a value from the item's ą() context. A group wrapper whose item reports ĉ() of 0 is
 * marked on construction, and ċ() is true when ĉ() is 2.
 */
package y.G.C.A;

import java.util.ArrayList;

/**
 * Exposes the values of a {@link BA} item through {@link y.G.C.b}.
 */
class ItemWrapper extends y.G.C.b {
    private final BA item;

    ItemWrapper(BA delegate, boolean group) {
        super(group);
        this.item = delegate;
        if (group && delegate.ĉ() == 0) {
            
            setMarked(true);
        }
    }
    
    /**
     * Children are passed to setFlagged after the main constructor has run.
     */
    ItemWrapper(BA delegate, boolean group, ArrayList children) {
        this(delegate, group);
        setFlagged(children);
    }

    BA delegate() {
        return item;
    }

    public boolean ċ() {
        return item.ĉ() == 2;
    }

    /**
     * Width comes from Ċ(), so a wrapped GroupedItem yields its group's shared width.
     */
    protected double Ĉ() {
        return item.Ċ();
    }

    protected double ĕ() {
        return item.ă();
    }

    protected double Ĕ() {
        return item.Ă();
    }

    protected double đ() {
        return item.ą().getEdgeLengthPenalty();
    }

    protected double Ċ() {
        return item.ą().Ę();
    }

    protected double ā() {
        return item.ą().getSketchViolationPenalty();
    }

    protected double Ą() {
        return item.ą().getNodeCrossingPenalty();
    }

    protected double č() {
        return item.ą().getEdgeCrossingPenalty();
    }

    protected double ē() {
        return item.ą().getGroupNodeCrossingPenalty();
    }

    protected double Ć() {
        return item.ą().getNodeLabelCrossingPenalty();
    }

    protected double ć() {
        return item.ą().ē();
    }

    protected double ď() {
        return item.ą().getMinimumNodeToEdgeDistancePenalty();
    }

    protected double Ď() {
        return item.ą().getMinimumEdgeToEdgeDistancePenalty();
    }

    protected double ą() {
        return item.ą().getPortViolationPenalty();
    }

    protected double Ă() {
        return item.ą().getPortCrossingPenalty();
    }

    protected boolean Č() {
        return item.ć();
    }
}
