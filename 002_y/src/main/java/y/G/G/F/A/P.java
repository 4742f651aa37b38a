package y.G.G.F.A;

/**
 * A routing step that follows the upward kinds ({@link H}) of the edges of its planar information.
 */
public interface P extends y.G.H.W {
	/** Sets the edge kinds the routing follows; they have to be set before the step runs. */
	void ā( H labeling );
}
