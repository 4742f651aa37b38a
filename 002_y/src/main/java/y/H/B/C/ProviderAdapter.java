package y.H.B.C;

import y.A.W;
import y.G.S.N;
import y.H.B.A.e;

/**
 * A utility class that adapts a {@link N}
 * implementation to the {@link e} interface.
 */
public class ProviderAdapter implements e {
    
    /**
     * The {@link y.G.S.N} implementation that is used by this
     * adapter to implement the appropriate behavior.
     */
    private final N delegate;
    
    /**
     * Creates a new instance of ProviderAdapter that adapts
     * the specified {@link y.G.S.N}.
     * @param delegate the {@link y.G.S.N} implementation to use.
     */
    public ProviderAdapter(final N delegate) {
        this.delegate = delegate;
    }
    
    public boolean ă(y.H.B.A.E context, y.A.V v) {
        // Returns the negation of the delegate's answer.
        return !delegate.Ă(v);
    }

    public W Ą(y.H.B.A.E context, y.A.V v) {
        return new W(delegate.Ć(v));
    }

    public y.A.V ā(y.H.B.A.E context) {
        // Always returns null.
        return null;
    }

    public y.A.V Ă(y.H.B.A.E context, y.A.V v) {
        return delegate.ă(v);
    }

    public y.A.V ā(y.H.B.A.E context, y.A.V v, y.A.V v0) {
        return delegate.ā(v, v0);
    }

    public y.A.A_2 ā(y.H.B.A.E context, y.A.E v) {
        // With fewer than three entries, the result is built from v; with three or more, it is
        // empty.
        if (context.Ċ().size() < 3) {
            return new y.A.A_2(v.ą());
        }
        return new y.A.A_2();
    }

    public y.A.E ā(y.H.B.A.E context, y.A.V v) {
        return context.ĉ();
    }

    public y.A.V ā(y.H.B.A.E context, y.A.J e) {
        return e.source();
    }

    public y.A.V Ă(y.H.B.A.E context, y.A.J e) {
        return e.target();
    }
    
    /**
     * Convenience method that either instantiates a new <code>ProviderAdapter</code>
     * instance as backed by a new {@link N} delegate implementation
     * or returns <code>null</code>
     * depending on whether {@link N} accepts the specified graph.
     * @param graph the graph to check.
     * @return a new <code>ProviderAdapter</code>
     *         instance in case {@link N} accepts the specified graph;
     *         <code>null</code> otherwise.
     */
    public static ProviderAdapter create(final y.A.E graph) {
        // Returns null when N.ă rejects the graph, so callers must check the result before use.
        return N.ă(graph) ? new ProviderAdapter(new N(graph)) : null;
    }
}
