/*
 * Value pair of a source and a target k that compares and hashes by its two endpoints.
 */
package y.G.C.A;

class NodePair {
    private k source;
    private k target;

    NodePair(k source, k target) {
        this.source = source;
        this.target = target;
    }

    /**
     * A pair with a null endpoint equals only itself, and hashCode falls back to the identity hash
     * for a null endpoint, so the two methods stay consistent.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NodePair)) {
            return false;
        }
        NodePair pair = (NodePair) other;
        return source != null && target != null
                && pair.source != null && pair.target != null
                && source.equals(pair.source) && target.equals(pair.target);
    }

    public int hashCode() {
        return 31 * (source != null ? source.hashCode() : super.hashCode()) + (target != null ? target.hashCode() : super.hashCode());
    }
}
