/*
 * Builds a graph from one starting edge between two new nodes and grows it over extraNodes +
 * extraEdges − 2 steps. Each step draws a random edge from the list of edges created so far. A
 * flagged step adds a new node with an edge to the chosen edge's target and passes the edge, its
 * source and the node to e.Ă. Any other step adds a new node with a two-edge path from the edge's
 * source to its target.
 */
package A.A.A.A.A;

import java.util.ArrayList;

import y.A.J;
import y.A.V;
import y.E.N;

public class I
{
    int extraNodes;
    int extraEdges;
    private int seed;
    /**
     * When true and guard is zero, an unflagged step whose drawn edge has a source with in-degree
     * above 1 or a target with out-degree above 1 is repeated with a new draw.
     */
    boolean strictDegrees;
    
    public I() {
        extraNodes = 10;
        extraEdges = 10;
        seed = 0;
        strictDegrees = true;
    }
    
    public void generate(final y.A.E e) {
        final int guard = G.guard;
        e.Ą();
        // A fresh generator from seed on each call makes the output repeatable for the same
        // settings; the default seed is 0.
        final N random = new N(seed);
        final ArrayList list = new ArrayList();
        list.add(e.ā(e.ć(), e.ć()));
        final int total = extraNodes + extraEdges;
        if (total >= 2) {
            // marks the steps that split an existing edge instead of adding a parallel path
            final boolean[] split = random.ā(total - 2, extraEdges);
            // With the defaults 10 and 10 there are 18 steps; when the total is below 2, only the
            // starting edge exists.
            for (int step = 0; step < total - 2; ++step) {
                final J edge = (J) list.get(random.nextInt(list.size()));
                if (split[step]) {
                    final V node = e.ć();
                    list.add(e.ā(node, edge.target()));
                    e.Ă(edge, edge.source(), node);
                    if (guard == 0) {
                        continue;
                    }
                }
                if (strictDegrees && (edge.source().inDegree() > 1 || edge.target().outDegree() > 1)) {
                    --step;
                    if (guard == 0) {
                        continue;
                    }
                    final V node = e.ć();
                    list.add(e.ā(edge.source(), node));
                    list.add(e.ā(node, edge.target()));
                }
                else {
                    final V node = e.ć();
                    list.add(e.ā(edge.source(), node));
                    list.add(e.ā(node, edge.target()));
                }
                if (guard != 0) {
                    break;
                }
            }
        }
    }
    
    public int getExtraNodes() {
        return extraNodes;
    }
    
    public void setExtraNodes(final int extraNodes) {
        this.extraNodes = extraNodes;
    }
    
    public int getExtraEdges() {
        return extraEdges;
    }
    
    public void setExtraEdges(final int extraEdges) {
        this.extraEdges = extraEdges;
    }
    
    public int getSeed() {
        return seed;
    }
    
    public void setSeed(final int seed) {
        this.seed = seed;
    }
}
