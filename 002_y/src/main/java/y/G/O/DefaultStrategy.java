/*
 * Implements Strategy with no per-node object and no configuration step. compute builds a Y.B_2
 * for a node by wrapping the node's data from status in an emitter, driving it through an x.B_2
 * view, and returning the emitter's result. The calls on index 0 depend on both the mode and the
 * side of the node's first incoming edge, while the single call on index 1 depends on the mode
 * alone.
 */
package y.G.O;

import y.A.J;
import y.A.L;
import y.A.O;
import y.A.V;
import y.G.mA;
import y.G.w;

/** Provides a default strategy. */
public class DefaultStrategy implements Strategy {

    /** Constructs a new DefaultStrategy instance. */
    public DefaultStrategy() {
    }

    @Override
    public y.G.O.O create(Context context, mA graph, V node) {
        // Always null, so this strategy creates nothing per node.
        return null;
    }

    @Override
    public void configure(V node, O configurator) {
        // nothing to configure
    }

    @Override
    public Y.B_2 compute(L status, L statusDepth, mA graph, V node, byte mode) {
        // The value stored for node in status is cast to Y.B_2, so a value of any other type
        // throws ClassCastException.
        Y.B_2 data = (Y.B_2) status.Ą(node);
        E emitter = new E(c.B_2.Ą, data);
        // Both constructor arguments are the same emitter, so everything written through bit goes
        // to one place.
        x.B_2 bit = new x.B_2(emitter, emitter);
        emitter.reset();
        w incoming;
        {
            J first = node.firstInEdge();
            incoming = (first == null) ?
                    w.Ő((byte) 0) :
                    w.đ(graph, first);
            // If w.đ returns null, the same fallback applies, so getSide below never sees null.
            if (incoming == null) {
                incoming = w.Ő((byte) 0);
            }
        }
        // Modes outside 0 to 3 skip every bit call; only the final reset, finish and result run.
        switch (mode) {
            case 0: {
                // For example, mode 0 with side 2 calls ą and ă on index 0 and then ć(1); sides
                // other than 2, 4 and 8 only get ć(1).
                switch (incoming.getSide()) {
                    case 4:
                        bit.ă(0, true);
                        break;
                    case 8:
                        bit.ā(0, true);
                        break;
                    case 2:
                        bit.ą(0, true);
                        bit.ă(0, true);
                        break;
                    default: break;
                }
                bit.ć(1);
                break;
            }
            case 1: {
                switch (incoming.getSide()) {
                    case 2:
                        bit.ą(0, true);
                        break;
                    case 8:
                        bit.ā(0, true);
                        // falls through
                    case 1:
                        // Side 8 arrives here after ā, so it sets both ā and Ą on index 0.
                        bit.Ą(0, true);
                        break;
                    default: break;
                }
                bit.ā(1);
                break;
            }
            case 2: {
                switch (incoming.getSide()) {
                    case 4:
                        bit.ă(0, true);
                        break;
                    case 1:
                        bit.Ą(0, true);
                        bit.ā(1, true);
                        break;
                    case 8:
                        bit.ā(0, true);
                        break;
                    default: break;
                }
                bit.ă(1);
                break;
            }
            case 3: {
                switch (incoming.getSide()) {
                    case 2:
                        bit.ą(0, true);
                        break;
                    case 4:
                        bit.ă(0, true);
                        // falls through
                    case 1:
                        bit.Ą(0, true);
                        break;
                    default: break;
                }
                bit.Ć(1);
                break;
            }
            default: break;
        }
        emitter.reset();
        emitter.finish();
        return emitter.result();

    }
}
