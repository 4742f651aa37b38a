package y.G.G.F.A;

import java.util.ArrayList;

import y.A.J;
import y.A.V;
import y.A.X;

/**
 * Node order of {@link E} that, among the candidates it keeps, prefers the nodes reached from an
 * ordered node over an edge that the preference filter accepts.
 */
public class G extends E {

	/** Accepts the preferred edges; <code>null</code> prefers none. */
	protected y.A.L ĉ;

	/**
	 * Sets the filter that accepts the preferred edges.
	 */
	public void Ă(y.A.L preferred) {
		this.ĉ = preferred;
	}

	protected void ā(ArrayList bestSet, ArrayList result) {
		super.ā (bestSet, result);
		// With fewer than two candidates there is nothing to choose between, so the filter is not
		// consulted.
		if ( ĉ == null || result.size () < 2 )
			return;
		ArrayList preferred = new ArrayList();
		for ( int i = 0; i < result.size (); i ++ ) {
			V v = (V) result.get (i);
			for ( X ec = v.edges (); ec.ă (); ec.Ă () ) {
				J e = ec.ċ();
				// A candidate is added once, at its first accepted edge to a neighbour flagged in
				// ă.
				if ( ă[e.opposite (v).index ()] && ĉ.Ă (e) ) {
					preferred.add (v);
					break;
				}
			}
		}
		// Without a preferred candidate the choice of E stays as it is.
		if ( ! preferred.isEmpty () ) {
			// The preferred candidates keep the order that E gave them.
			result.clear ();
			result.addAll (preferred);
		}
	}
}
