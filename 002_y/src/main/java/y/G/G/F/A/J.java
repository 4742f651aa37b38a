package y.G.G.F.A;

/**
 * A planarization that also gives every edge an upward kind ({@link H}): kind <code>1</code> edges
 * point from the earlier to the later node of the node order, kind <code>2</code> edges the other
 * way.
 */
public interface J extends y.G.H.E {
	/** Sets the edge kinds that the planarization reads and completes. */
	void ā(H edgeKinds);

	/** Sets the filter of the edges preferred when the node order is chosen. */
	void ā(y.A.M edgeFilter);

	/** Returns the edges added to the graph to connect consecutive nodes of the order. */
	y.A.A_2 Ć();

	/** Returns the edges whose kind was chosen by the planarization, or <code>null</code>. */
	y.A.X Ą();
}
