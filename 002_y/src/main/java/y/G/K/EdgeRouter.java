package y.G.K;

import java.util.List;

import y.G.LayoutGraph;

/**
 * Methods used during the final edge routing.
 */
interface EdgeRouter {
	
	/**
	 * Tolerance below which two x coordinates count as equal, so no extra bend or anchor is
	 * produced.
	 */
	double EPSILON = 0.01d;

	/**
	 * Computes an offset based on the specified points and the given edge.
	 */
	double computeOffset(y.I.O start, y.I.O last, y.A.J e);

	/**
	 * Returns the list of points of this router. 
	 */
	List getPoints();

	/**
	 * Returns the source node of the given edge.
	 */
	y.A.V getSourceNode(y.A.J e);

	/**
	 * Returns the point which serves as starting point of a routed edge path.
	 */
	y.I.O getStartPoint(LayoutGraph g, NodeResult.Attachment attachment);

	/**
	 * Returns the point which serves as last point of a routed edge path.
	 */
	y.I.O getEndPoint(LayoutGraph g, NodeResult.Attachment attachment);

	/**
	 * Creates a list of points which end a series edge at a specified anchor point.
	 */	
	List createBendPoints(double last, double xOut, double start);
	
	/**
	 * Creates a list of points, which helps in creating a pattern of coordinates used for creating
	 * non series edges.
	 */
	List createLayoutPoints(double xIn, double xOut, double start, EdgeLayout layout);
	
	/**
	 * Returns <code>true</code> if an additional layout pattern is required based on a specified 
	 * source and target coordinate and a specified layout descriptor.
	 */
	boolean needsBend(double xIn, double xOut, EdgeLayout layout);
	
	/**
	 * Creates a list of points which help in connecting the specified edge.
	 */
	List createAnchorPoints(y.A.J e, double xIn, double xOut);
	
}
