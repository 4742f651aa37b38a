package y.J;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A path made of linked segment nodes that can be edited in place.
 * <p>
 * Hit testing is done through an {@link Area} built from the path.
 * </p>
 */
public class YA implements Shape
{
	/**
	 * Optional default transform that getPathIterator applies to every coordinate; null means
	 * coordinates are reported as stored.
	 */
	private AffineTransform transform;
	private Segment first;
	private Segment last;
	/**
	 * size counts every node in the chain, while curveCount, moveCount and closeCount count the
	 * quad/cubic, move and close nodes; every insert, unlink, append and clear keeps all four in
	 * step with the chain.
	 */
	private int size;
	private int curveCount;
	private int moveCount;
	private int closeCount;
	private int windingRule = GeneralPath.WIND_EVEN_ODD;
	/**
	 * Bumped by every insert, unlink, append and non-empty clear; the iterators never read it.
	 */
	private long modCount = Long.MIN_VALUE;

	// free lists of removed nodes, reused by newPoint(), newQuad() and newCubic()
	private Segment freePoints;
	/**
	 * freeQuads only ever receives QuadSegment nodes and freeCubics only CubicSegment nodes, so
	 * newQuad() and newCubic() cast without checking.
	 */
	private Segment freeQuads;
	private Segment freeCubics;

	/**
	 * Creates a new, empty path.
	 */
	public YA() {
		this((AffineTransform) null);
	}

	/**
	 * Creates a new, empty path with the specified transform.
	 */
	public YA(AffineTransform at) {
		if (at != null) {
			// Cloned so later changes to the caller's transform do not alter this path.
			this.transform = (AffineTransform) at.clone();
		}
	}

	/**
	 * Creates a new, filled path by processing the given iterator.
	 */
	public YA(PathIterator pi) {
		this();
		append(pi);
		// The appends above bumped modCount; resetting it gives a path built from an iterator the
		// same starting count as a new empty one.
		modCount = Long.MIN_VALUE;
	}

	/**
	 * Returns the x ordinate of the current position.
	 */
	public double getLastX() {
		// Walks back past close nodes, which carry no point, to the last stored end point.
		// moveTo(1,2), lineTo(3,4), closePath() gives 3. An empty path, or one holding only close
		// nodes, gives 0.
		for (Segment s = last; s != null; s = s.prev) {
			if (s instanceof PointSegment) {
				return ((PointSegment) s).x;
			} else if (s instanceof QuadSegment) {
				return ((QuadSegment) s).x2;
			} else if (s instanceof CubicSegment) {
				return ((CubicSegment) s).x3;
			}
		}
		return 0;
	}

	/**
	 * Returns the y ordinate of the current position.
	 */
	public double getLastY() {
		for (Segment s = last; s != null; s = s.prev) {
			if (s instanceof PointSegment) {
				return ((PointSegment) s).y;
			} else if (s instanceof QuadSegment) {
				return ((QuadSegment) s).y2;
			} else if (s instanceof CubicSegment) {
				return ((CubicSegment) s).y3;
			}
		}
		return 0;
	}

	/**
	 * Appends a path defined by the given iterator.
	 */
	public void append(PathIterator pi) {
		// One 6-slot buffer serves every kind; only the first 2, 4 or 6 entries are read,
		// depending on the segment type.
		double[] coords = new double[6];
		while (!pi.isDone()) {
			// Type codes other than the five PathIterator constants match no case and are skipped.
			switch (pi.currentSegment(coords)) {
				case PathIterator.SEG_MOVETO:
					moveTo(coords[0], coords[1]);
					break;
				case PathIterator.SEG_LINETO:
					lineTo(coords[0], coords[1]);
					break;
				case PathIterator.SEG_QUADTO:
					quadTo(coords[0], coords[1], coords[2], coords[3]);
					break;
				case PathIterator.SEG_CUBICTO:
					curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
					break;
				case PathIterator.SEG_CLOSE:
					closePath();
					break;
			}
			pi.next();
		}
	}

	/**
	 * Gets the number of path segments.
	 */
	public int size() {
		return size;
	}

	/**
	 * Checks if only line segments are present.
	 */
	public boolean isLinear() {
		return curveCount == 0;
	}

	/**
	 * Checks if the last segment closes the path.
	 */
	public boolean endsWithClose() {
		return last instanceof CloseSegment;
	}

	/**
	 * Appends the given path to this one.
	 * The given path will be empty afterwards.
	 */
	public void append(YA path) {
		if (path.size == 0) {
			// do not modify empty paths
			return;
		}

		modCount++;
		// Nodes are relinked, not copied, so path ends up empty with its counters reset; its free
		// lists stay with it. Handles to the moved nodes now belong to this path.
		if (last != null) {
			last.next = path.first;
		} else {
			first = path.first;
		}
		path.first.prev = last;
		last = path.last;
		path.last = path.first = null;
		size += path.size;
		moveCount += path.moveCount;
		closeCount += path.closeCount;
		curveCount += path.curveCount;
		path.curveCount = 0;
		path.moveCount = 0;
		path.closeCount = 0;
		path.size = 0;
	}

	/**
	 * Inserts a move to segment after the given one.
	 *
	 * @param f the node after which to insert the segment, or null to insert at the start
	 * @param x the x coordinate of the new point
	 * @param y the y coordinate of the new point
	 * @return the new node
	 */
	public PathNode moveToAfter(PathNode f, double x, double y) {
		++moveCount;
		PointSegment s = newPoint();
		// 0 and 1 are PathIterator.SEG_MOVETO and SEG_LINETO, which PointSegment returns as its
		// segment type.
		s.type = 0;
		s.x = x;
		s.y = y;
		// f must be a node of this path; it is cast to Segment without a check.
		insertAfter(s, (Segment) f);
		return s;
	}

	/**
	 * Inserts a line to segment after the given one.
	 *
	 * @param f the node after which to insert the segment, or null to insert at the start
	 * @param x the x coordinate of the new point
	 * @param y the y coordinate of the new point
	 * @return the new node
	 */
	public PathNode lineToAfter(PathNode f, double x, double y) {
		PointSegment s = newPoint();
		s.type = 1;
		s.x = x;
		s.y = y;
		insertAfter(s, (Segment) f);
		return s;
	}

	/**
	 * Inserts a quad to segment after the given one.
	 *
	 * @param f the node after which to insert the segment, or null to insert at the start
	 * @param c0x the x coordinate of the first control point
	 * @param c0y the y coordinate of the first control point
	 * @param x the x coordinate of the end point
	 * @param y the y coordinate of the end point
	 * @return the new node
	 */
	public PathNode quadToAfter(PathNode f, double c0x, double c0y, double x, double y) {
		QuadSegment s = newQuad();
		s.x1 = c0x;
		s.y1 = c0y;
		s.x2 = x;
		s.y2 = y;
		insertAfter(s, (Segment) f);
		++curveCount;
		return s;
	}

	/**
	 * Inserts a cubic to segment after the given one.
	 *
	 * @param f the node after which to insert the segment, or null to insert at the start
	 * @param c0x the x coordinate of the first control point
	 * @param c0y the y coordinate of the first control point
	 * @param c1x the x coordinate of the second control point
	 * @param c1y the y coordinate of the second control point
	 * @param x the x coordinate of the end point
	 * @param y the y coordinate of the end point
	 * @return the new node
	 */
	public PathNode curveToAfter(PathNode f, double c0x, double c0y, double c1x, double c1y, double x, double y) {
		CubicSegment s = newCubic();
		s.x1 = c0x;
		s.y1 = c0y;
		s.x2 = c1x;
		s.y2 = c1y;
		s.x3 = x;
		s.y3 = y;
		insertAfter(s, (Segment) f);
		++curveCount;
		return s;
	}

	/**
	 * Inserts a move to segment before the given node.
	 *
	 * @param x the x coordinate of the new point
	 * @param y the y coordinate of the new point
	 * @param f the node before which to insert the segment, or null to append it
	 * @return the new node
	 */
	public PathNode moveToBefore(double x, double y, PathNode f) {
		++moveCount;
		PointSegment s = newPoint();
		s.type = 0;
		s.x = x;
		s.y = y;
		// A null f makes insertBefore append at the end.
		insertBefore(s, (Segment) f);
		return s;
	}

	/**
	 * Inserts a line to segment before the given node.
	 *
	 * @param x the x coordinate of the new point
	 * @param y the y coordinate of the new point
	 * @param f the node before which to insert the segment, or null to append it
	 * @return the new node
	 */
	public PathNode lineToBefore(double x, double y, PathNode f) {
		PointSegment s = newPoint();
		s.type = 1;
		s.x = x;
		s.y = y;
		insertBefore(s, (Segment) f);
		return s;
	}

	/**
	 * Inserts a quad to segment before the given node.
	 *
	 * @param c0x the x coordinate of the first control point
	 * @param c0y the y coordinate of the first control point
	 * @param x the x coordinate of the end point
	 * @param y the y coordinate of the end point
	 * @param f the node before which to insert the segment, or null to append it
	 * @return the new node
	 */
	public PathNode quadToBefore(double c0x, double c0y, double x, double y, PathNode f) {
		QuadSegment s = newQuad();
		s.x1 = c0x;
		s.y1 = c0y;
		s.x2 = x;
		s.y2 = y;
		insertBefore(s, (Segment) f);
		++curveCount;
		return s;
	}

	/**
	 * Inserts a cubic to segment before the given node.
	 *
	 * @param c0x the x coordinate of the first control point
	 * @param c0y the y coordinate of the first control point
	 * @param c1x the x coordinate of the second control point
	 * @param c1y the y coordinate of the second control point
	 * @param x the x coordinate of the end point
	 * @param y the y coordinate of the end point
	 * @param f the node before which to insert the segment, or null to append it
	 * @return the new node
	 */
	public PathNode curveToBefore(double c0x, double c0y, double c1x, double c1y, double x, double y, PathNode f) {
		CubicSegment s = newCubic();
		s.x1 = c0x;
		s.y1 = c0y;
		s.x2 = c1x;
		s.y2 = c1y;
		s.x3 = x;
		s.y3 = y;
		insertBefore(s, (Segment) f);
		++curveCount;
		return s;
	}

	/**
	 * Appends a move to segment.
	 */
	public PathNode moveTo(double x, double y) {
		++moveCount;
		PointSegment s = newPoint();
		s.type = 0;
		s.x = x;
		s.y = y;
		appendNode(s);
		return s;
	}

	/**
	 * Appends a line to segment.
	 */
	public PathNode lineTo(double x, double y) {
		PointSegment s = newPoint();
		s.type = 1;
		s.x = x;
		s.y = y;
		appendNode(s);
		return s;
	}

	/**
	 * Appends a path close segment.
	 */
	public PathNode closePath() {
		++closeCount;
		// Close nodes are always allocated fresh; no free list hands them out.
		CloseSegment s = new CloseSegment();
		appendNode(s);
		return s;
	}

	/**
	 * Appends a cubic to segment.
	 */
	public PathNode curveTo(double c0x, double c0y, double c1x, double c1y, double x, double y) {
		CubicSegment s = newCubic();
		s.x1 = c0x;
		s.y1 = c0y;
		s.x2 = c1x;
		s.y2 = c1y;
		s.x3 = x;
		s.y3 = y;
		appendNode(s);
		++curveCount;
		return s;
	}

	/**
	 * Appends a quad to segment.
	 */
	public PathNode quadTo(double c0x, double c0y, double x, double y) {
		QuadSegment s = newQuad();
		s.x1 = c0x;
		s.y1 = c0y;
		s.x2 = x;
		s.y2 = y;
		appendNode(s);
		++curveCount;
		return s;
	}

	/**
	 * Reuses a PointSegment from freePoints when one is available. Non-point nodes that clear()
	 * left at the head of the list are first moved to the quad and cubic lists.
	 */
	private PointSegment newPoint() {
		if (freePoints != null) {
			// nodes recycled by clear() may be of any kind, move them to their own lists
			while (freePoints != null && !(freePoints instanceof PointSegment)) {
				Segment s = freePoints;
				freePoints = freePoints.next;
				s.next = null;
				s.prev = null;
				// A CloseSegment matches neither branch and is dropped from reuse here.
				if (s instanceof QuadSegment) {
					s.next = freeQuads;
					freeQuads = s;
				} else if (s instanceof CubicSegment) {
					s.next = freeCubics;
					freeCubics = s;
				}
			}

			if (freePoints != null) {
				PointSegment s = (PointSegment) freePoints;
				freePoints = s.next;
				// Both links are reset because insertAfter(null) never sets prev, so it must
				// already be null.
				s.next = null;
				s.prev = null;
				return s;
			}
		}

		return new PointSegment();
	}

	private QuadSegment newQuad() {
		if (freeQuads != null) {
			QuadSegment s = (QuadSegment) freeQuads;
			freeQuads = s.next;
			s.next = null;
			s.prev = null;
			return s;
		}

		return new QuadSegment();
	}

	private CubicSegment newCubic() {
		if (freeCubics != null) {
			CubicSegment s = (CubicSegment) freeCubics;
			freeCubics = s.next;
			s.next = null;
			s.prev = null;
			return s;
		}

		return new CubicSegment();
	}

	/**
	 * Removes the given node from this path.
	 */
	public void remove(PathNode n) {
		// The node goes onto a free list and a later insert may hand it back as a different
		// segment, so the handle must not be used after removal.
		unlink((Segment) n);
	}

	/**
	 * Moves s onto the free list of its kind and lowers the matching counter. When s sits at
	 * either end, first or last moves past it. The free-list push overwrites s.next.
	 */
	private void unlink(Segment s) {
		if (s == first) {
			first = s.next;
			if (first != null) {
				first.prev = null;
			}
		} else {
			s.prev.next = s.next;
		}
		if (s == last) {
			last = s.prev;
			if (last != null) {
				last.next = null;
			}
		} else {
			s.next.prev = s.prev;
		}

		--size;

		if (s instanceof PointSegment) {
			s.next = freePoints;
			freePoints = s;
			// Kind 0 is SEG_MOVETO, the only point kind that moveCount counts.
			if (s.getKind() == 0) {
				--moveCount;
			}
		} else if (s instanceof QuadSegment) {
			s.next = freeQuads;
			freeQuads = s;
			--curveCount;
		} else if (s instanceof CubicSegment) {
			s.next = freeCubics;
			freeCubics = s;
			--curveCount;
		} else {
			// Anything that is not a point, quad or cubic node is a close node.
			--closeCount;
		}
		modCount++;
	}

	/**
	 * Removes all nodes from this YA.
	 */
	public void clear() {
		if (last == null) {
			// nothing to do
			return;
		}

		// hand the whole chain over for reuse; newPoint() sorts out the other kinds
		if (size > curveCount + closeCount) {
			// The whole chain is spliced in front of freePoints, and the earlier free nodes follow
			// it.
			last.next = freePoints;
			freePoints = first;
		}

		modCount++;
		last = null; // primary criteria for empty
		first = null;
		size = 0;
		curveCount = 0;
		closeCount = 0;
		moveCount = 0;
	}

	/**
	 * A null f inserts at the head, and if the path was empty the new node also becomes last.
	 */
	private void insertAfter(Segment s, Segment f) {
		modCount++;

		if (f == null) {
			s.next = first;
			if (first != null) {
				first.prev = s;
			} else {
				last = s;
			}
			first = s;
			++size;
			return;
		}

		// Splices s between f and its old successor; with no successor s becomes last.
		Segment snext = f.next;
		f.next = s;
		s.prev = f;
		s.next = snext;

		if (snext != null) {
			snext.prev = s;
		} else {
			last = s;
		}
		++size;
	}

	/**
	 * A null f delegates to appendNode, which bumps modCount itself, so it is not bumped here
	 * first.
	 */
	private void insertBefore(Segment s, Segment f) {
		if (f == null) {
			appendNode(s);
			return;
		}

		modCount++;
		Segment fprev = f.prev;
		f.prev = s;
		s.next = f;
		s.prev = fprev;

		if (fprev != null) {
			fprev.next = s;
		} else {
			first = s;
		}
		++size;
	}

	/**
	 * Relies on size being 0 whenever last is null, so the first node sets size to 1. prev is left
	 * untouched on an empty path, so s must arrive with prev null, which the new* methods
	 * guarantee.
	 */
	private void appendNode(Segment s) {
		++modCount;
		s.next = null;

		if (last != null) {
			++size;
			last.next = s;
			s.prev = last;
		} else {
			first = s;
			size = 1;
		}
		last = s;
	}

	/**
	 * Gets the default winding rule.
	 *
	 * @return GeneralPath.WIND_NON_ZERO or GeneralPath.WIND_EVEN_ODD.
	 */
	public int getWindingRule() {
		return windingRule;
	}

	/**
	 * Sets the default winding rule.
	 */
	public void setWindingRule(int rule) {
		// Stored unchecked and passed to every iterator from getPathIterator.
		this.windingRule = rule;
	}

	/**
	 * Converts to equivalent general path.
	 */
	public GeneralPath toPath(AffineTransform at) {
		// size()+2 is only the initial segment capacity; GeneralPath grows beyond it as needed.
		GeneralPath p = new GeneralPath(windingRule, size() + 2);
		p.append(getPathIterator(at), false);
		return p;
	}

	/**
	 * Converts to equivalent general path with identity affine.
	 */
	public GeneralPath toPath() {
		return toPath((AffineTransform) null);
	}

	/**
	 * Gets a path iterator for this YA.
	 */
	public PathIterator getPathIterator(AffineTransform at) {
		if (at == null) {
			if (this.transform != null) { // default transformation
				return new TransformedPathIterator(first, transform, windingRule);
			} else {
				return new PlainPathIterator(first, windingRule);
			}
		} else if (this.transform != null) {
			// The clone keeps the stored transform unchanged. preConcatenate applies the stored
			// transform first, then at. With a stored scale of 2 and at translating by (5,0),
			// point (1,0) goes to (2,0), then (7,0).
			AffineTransform at2 = (AffineTransform) this.transform.clone();
			at2.preConcatenate(at);
			return new TransformedPathIterator(first, at2, windingRule);
		} else {
			return new TransformedPathIterator(first, at, windingRule);
		}
	}

	/**
	 * Gets a path iterator for this YA.
	 * @return a flattening wrapper around getPathIterator(at) if there are curves.
	 */
	public PathIterator getPathIterator(AffineTransform at, double flatness) {
		// Without curves there is nothing to flatten, so flatness is ignored and the plain
		// iterator is returned.
		if (curveCount > 0) {
			return new FlatteningPathIterator(getPathIterator(at), flatness);
		} else {
			return getPathIterator(at);
		}
	}

	public boolean contains(Rectangle2D r) {
		return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	public boolean contains(Point2D p) {
		return contains(p.getX(), p.getY());
	}

	/**
	 * Tests if the specified coordinates are inside the area bounded by the path.
	 */
	public boolean contains(double x, double y) {
		if (closeCount == 0) {
			// no area at all
			return false;
		}

		// The Area is rebuilt from the whole path on every call; no geometry is kept between
		// calls.
		return new Area(this).contains(x, y);
	}

	public boolean contains(double x, double y, double w, double h) {
		return new Area(this).contains(x, y, w, h);
	}

	public Rectangle getBounds() {
		return getBounds2D().getBounds();
	}

	public Rectangle2D getBounds2D() {
		// Bounds are those of the Area built from the path, not of the raw control points.
		return new Area(this).getBounds2D();
	}

	public boolean intersects(Rectangle2D r) {
		return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	public boolean intersects(double x, double y, double w, double h) {
		return new Area(this).intersects(x, y, w, h);
	}

	/**
	 * A basic path node.
	 *
	 * @see YA#moveToAfter
	 * @see YA#moveToBefore
	 * @see YA#lineToAfter
	 * @see YA#lineToBefore
	 * @see YA#quadToAfter
	 * @see YA#quadToBefore
	 * @see YA#curveToAfter
	 * @see YA#curveToBefore
	 */
	public interface PathNode {
		/**
		 * Gets the next node in the path.
		 */
		PathNode getNext();

		/**
		 * Gets the previous node in the path.
		 */
		PathNode getPrevious();

		/**
		 * Gets the segment type of this node.
		 */
		int getKind();

		/**
		 * Appends this node to the given GeneralPath.
		 */
		void appendTo(GeneralPath path);

		/**
		 * Returns the <code>PathIterator</code> segment type and point coordinates of this node.
		 *
		 * @see java.awt.geom.PathIterator#currentSegment(double[])
		 */
		int currentSegment(double[] coords);

		/**
		 * Returns the <code>PathIterator</code> segment type and point coordinates of this node.
		 *
		 * @see java.awt.geom.PathIterator#currentSegment(float[])
		 */
		int currentSegment(float[] coords);
	}

	/**
	 * Doubly linked node. While a node sits on a free list, next links it to the rest of that
	 * list.
	 */
	static abstract class Segment implements PathNode {
		Segment next;
		Segment prev;

		public final PathNode getNext() {
			return next;
		}

		public final PathNode getPrevious() {
			return prev;
		}

		/**
		 * These variants copy the points into coords and transform them in place there: 1 point
		 * for lines and moves, 2 for quads, 3 for cubics.
		 */
		abstract int currentSegment(float[] coords, AffineTransform transform);

		abstract int currentSegment(double[] coords, AffineTransform transform);
	}

	static final class PointSegment extends Segment {
		/**
		 * Holds SEG_MOVETO or SEG_LINETO, as set by the insert methods.
		 */
		byte type;
		double x;
		double y;

		/**
		 * Coordinates are narrowed to float on the way into the GeneralPath.
		 */
		public void appendTo(GeneralPath path) {
			if (type == PathIterator.SEG_MOVETO) {
				path.moveTo((float) x, (float) y);
			} else {
				path.lineTo((float) x, (float) y);
			}
		}

		public int getKind() {
			return type;
		}

		public int currentSegment(double[] coords) {
			coords[0] = x;
			coords[1] = y;
			return type;
		}

		public int currentSegment(float[] coords) {
			coords[0] = (float) x;
			coords[1] = (float) y;
			return type;
		}

		int currentSegment(float[] coords, AffineTransform transform) {
			coords[0] = (float) x;
			coords[1] = (float) y;
			transform.transform(coords, 0, coords, 0, 1);
			return type;
		}

		int currentSegment(double[] coords, AffineTransform transform) {
			coords[0] = x;
			coords[1] = y;
			transform.transform(coords, 0, coords, 0, 1);
			return type;
		}
	}

	static final class QuadSegment extends Segment {
		double x1;
		double y1;
		double x2;
		double y2;

		public int getKind() {
			return PathIterator.SEG_QUADTO;
		}

		public void appendTo(GeneralPath path) {
			path.quadTo((float) x1, (float) y1, (float) x2, (float) y2);
		}

		public int currentSegment(double[] coords) {
			coords[0] = x1;
			coords[1] = y1;
			coords[2] = x2;
			coords[3] = y2;
			return PathIterator.SEG_QUADTO;
		}

		public int currentSegment(float[] coords) {
			coords[0] = (float) x1;
			coords[1] = (float) y1;
			coords[2] = (float) x2;
			coords[3] = (float) y2;
			return PathIterator.SEG_QUADTO;
		}

		int currentSegment(float[] coords, AffineTransform transform) {
			coords[0] = (float) x1;
			coords[1] = (float) y1;
			coords[2] = (float) x2;
			coords[3] = (float) y2;
			transform.transform(coords, 0, coords, 0, 2);
			return PathIterator.SEG_QUADTO;
		}

		int currentSegment(double[] coords, AffineTransform transform) {
			coords[0] = x1;
			coords[1] = y1;
			coords[2] = x2;
			coords[3] = y2;
			transform.transform(coords, 0, coords, 0, 2);
			return PathIterator.SEG_QUADTO;
		}
	}

	static final class CubicSegment extends Segment {
		double x1;
		double y1;
		double x2;
		double y2;
		double x3;
		double y3;

		public int getKind() {
			return PathIterator.SEG_CUBICTO;
		}

		public void appendTo(GeneralPath path) {
			path.curveTo((float) x1, (float) y1, (float) x2, (float) y2, (float) x3, (float) y3);
		}

		public int currentSegment(double[] coords) {
			coords[0] = x1;
			coords[1] = y1;
			coords[2] = x2;
			coords[3] = y2;
			coords[4] = x3;
			coords[5] = y3;
			return PathIterator.SEG_CUBICTO;
		}

		public int currentSegment(float[] coords) {
			coords[0] = (float) x1;
			coords[1] = (float) y1;
			coords[2] = (float) x2;
			coords[3] = (float) y2;
			coords[4] = (float) x3;
			coords[5] = (float) y3;
			return PathIterator.SEG_CUBICTO;
		}

		int currentSegment(float[] coords, AffineTransform transform) {
			coords[0] = (float) x1;
			coords[1] = (float) y1;
			coords[2] = (float) x2;
			coords[3] = (float) y2;
			coords[4] = (float) x3;
			coords[5] = (float) y3;
			transform.transform(coords, 0, coords, 0, 3);
			return PathIterator.SEG_CUBICTO;
		}

		int currentSegment(double[] coords, AffineTransform transform) {
			coords[0] = x1;
			coords[1] = y1;
			coords[2] = x2;
			coords[3] = y2;
			coords[4] = x3;
			coords[5] = y3;
			transform.transform(coords, 0, coords, 0, 3);
			return PathIterator.SEG_CUBICTO;
		}
	}

	/**
	 * Carries no coordinates and never writes to the coords array.
	 */
	static final class CloseSegment extends Segment {
		public void appendTo(GeneralPath path) {
			path.closePath();
		}

		public int getKind() {
			return PathIterator.SEG_CLOSE;
		}

		public int currentSegment(double[] coords) {
			return PathIterator.SEG_CLOSE;
		}

		public int currentSegment(float[] coords) {
			return PathIterator.SEG_CLOSE;
		}

		int currentSegment(float[] coords, AffineTransform transform) {
			return PathIterator.SEG_CLOSE;
		}

		int currentSegment(double[] coords, AffineTransform transform) {
			return PathIterator.SEG_CLOSE;
		}
	}

	/**
	 * Reads the live node chain, so nodes inserted or removed during iteration show up. modCount
	 * is not checked.
	 */
	static final class TransformedPathIterator implements PathIterator {
		private Segment current;
		private final AffineTransform transform;
		private final int windingRule;

		TransformedPathIterator(Segment start, AffineTransform at, int windingRule) {
			this.current = start;
			this.transform = at;
			this.windingRule = windingRule;
		}

		/**
		 * Once done, a further next() dereferences null and throws NullPointerException.
		 */
		public boolean isDone() {
			return current == null;
		}

		public void next() {
			current = current.next;
		}

		public int currentSegment(double[] coords) {
			return current.currentSegment(coords, transform);
		}

		public int currentSegment(float[] coords) {
			return current.currentSegment(coords, transform);
		}

		public int getWindingRule() {
			return windingRule;
		}
	}

	static final class PlainPathIterator implements PathIterator {
		private Segment current;
		private final int windingRule;

		PlainPathIterator(Segment start, int windingRule) {
			this.current = start;
			this.windingRule = windingRule;
		}

		public boolean isDone() {
			return current == null;
		}

		public void next() {
			current = current.next;
		}

		public int currentSegment(double[] coords) {
			return current.currentSegment(coords);
		}

		public int currentSegment(float[] coords) {
			return current.currentSegment(coords);
		}

		public int getWindingRule() {
			return windingRule;
		}
	}
}
