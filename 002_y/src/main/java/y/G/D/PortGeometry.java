/*
 * Tests whether a segment, an oriented rectangle or a point overlaps a four-slot port range. It
 * also folds lists of obstacle constraints into one bound for a given side. Every shape is first
 * turned into a four-element outline: axis-aligned boxes come from their side values, rotated
 * rectangles are inflated by MARGIN and built from their extreme corners, and segments become
 * EPSILON-thick rectangles. Constraint subclasses build their outline on the first applyTo and
 * reuse the cached array afterwards.
 */
package y.G.D;

import java.util.Iterator;
import java.util.List;

import y.G.YA;

class PortGeometry
{
	/**
	 * Tolerance for near-equality, the length threshold in crosses, and the second extent of the
	 * rectangle built from a segment.
	 */
	private static final double EPSILON = 0.001;
	/**
	 * Amount added on every side of rectangles, and the half-size of the square built around a
	 * point.
	 */
	private static final double MARGIN = 0.1;

	private PortGeometry() {
	}

	/**
	 * Returns false whenever segment.Ʋ() is at most EPSILON, before any outline is built.
	 */
	static boolean crosses(y.I.I segment,y.I.P[] ports) {
		return segment.Ʋ() > EPSILON && overlaps(lineOutline(segment),ports);
	}

	static boolean crossesRect(y.I.N shape,y.I.P[] ports) {
		return overlaps(rectOutline(shape),ports);
	}

	/**
	 * The point becomes a square of side 2*MARGIN around it, e.g. a point at (5,5) gives a box
	 * starting at (4.9,4.9) with 0.2 for both extents.
	 */
	static boolean crossesPoint(y.I.O point,y.I.P[] ports) {
		return overlaps(boxOutline(new y.I.M(point.ā() - MARGIN,point.Ă() - MARGIN,2 * MARGIN,2 * MARGIN)),ports);
	}

	/**
	 * Each constraint is applied in list order; any element that is not a Constraint fails the
	 * cast with ClassCastException.
	 */
	static void accumulate(y.I.P newInterval,List constraints,YA side) {
		for(Iterator it = constraints.iterator(); it.hasNext();) {
			Constraint constraint = (Constraint)it.next();
			constraint.applyTo(newInterval,side);
		}
	}

	/**
	 * The third argument starts at -MAX_VALUE for the lower sides Ą and ă and at +MAX_VALUE
	 * otherwise; a side matching none of the four checks keeps these unbounded defaults.
	 */
	static y.I.P boxLimit(y.I.M box,YA side) {
		double max = isLowerSide(side) ? -Double.MAX_VALUE : Double.MAX_VALUE;
		y.I.P result = new y.I.P(-Double.MAX_VALUE,Double.MAX_VALUE,max);
		if(YA.Ą.equals(side))
			result.Ă(box.ʷ,box.ʷ + box.ʳ,box.ʵ + box.ʴ);
		if(YA.Ă.equals(side))
			result.ă(box.ʷ,box.ʷ + box.ʳ,box.ʵ);
		if(YA.ă.equals(side))
			result.Ă(box.ʵ,box.ʵ + box.ʴ,box.ʷ + box.ʳ);
		if(YA.ā.equals(side))
			result.ă(box.ʵ,box.ʵ + box.ʴ,box.ʷ);
		return result;
	}

	/**
	 * Without restrictRange the start value begins at the opposite extreme and moves to the
	 * nearest box edge among the constraints, e.g. side Ą with box ʵ values 3 and 7 gives 3; the
	 * constraints are then applied on top.
	 */
	static y.I.P listLimit(List constraints,YA side,boolean restrictRange) {
		double max = 0.0;
		if(restrictRange) {
			max = isLowerSide(side) ? -Double.MAX_VALUE : Double.MAX_VALUE;
		} else {
			max = isLowerSide(side) ? Double.MAX_VALUE : -Double.MAX_VALUE;
			for(Iterator it = constraints.iterator(); it.hasNext();) {
				Constraint constraint = (Constraint)it.next();
				y.I.M box = constraint.ā();
				if(YA.Ą.equals(side))
					max = Math.min(max,box.ʵ);
				if(YA.Ă.equals(side))
					max = Math.max(max,box.ʵ + box.ʴ);
				if(YA.ă.equals(side))
					max = Math.min(max,box.ʷ);
				if(YA.ā.equals(side))
					max = Math.max(max,box.ʷ + box.ʳ);
			}
		}
		// With an empty list and no restrictRange, max keeps its opposite extreme, e.g. +MAX_VALUE
		// for a lower side.
		y.I.P result = new y.I.P(-Double.MAX_VALUE,Double.MAX_VALUE,max);
		accumulate(result,constraints,side);
		return result;
	}

	private static boolean isLowerSide(YA side) {
		return YA.Ą.equals(side) || YA.ă.equals(side);
	}

	/**
	 * Both arrays need at least four entries; the result is true only if all four cross
	 * comparisons are negative: outline 2 vs range 0, range 2 vs outline 0, outline 1 vs range 3,
	 * range 1 vs outline 3.
	 */
	private static boolean overlaps(y.I.P[] outline,y.I.P[] range) {
		final y.I.P o0 = outline[0],o1 = outline[1],o2 = outline[2],o3 = outline[3];
		final y.I.P r0 = range[0],r1 = range[1],r2 = range[2],r3 = range[3];
		return o2.Ă(r0) < 0.0 && r2.Ă(o0) < 0.0 &&
			o1.Ă(r3) < 0.0 && r1.Ă(o3) < 0.0;
	}

	private static y.I.P[] lineOutline(y.I.I segment) {
		// The thin rectangle starts at the segment source, with Ʋ() and EPSILON as its extents and
		// segment.ƹ() turned by -PI/2 as its orientation.
		final y.I.H orientation = segment.ƹ().Ă(-Math.PI / 2);
		return rectOutline(new y.I.N(segment.getSource(),new y.I.K(segment.Ʋ(),EPSILON),orientation));
	}

	private static y.I.P[] rectOutline(y.I.N shape) {
		// Inflation happens before the degeneracy check, so the bounding-box fallback also carries
		// the MARGIN clearance.
		shape = inflate(shape,MARGIN);
		// Axis-aligned or zero-extent shapes use their bounding box, which also keeps the
		// ShapeExtremes prerequisite.
		if(isDegenerate(shape)) {
			return boxOutline(shape.ā());
		}
		final ShapeExtremes bounds = new ShapeExtremes(shape);
		final y.I.P topSide = topChain(bounds);
		final y.I.P bottomSide = bottomChain(bounds);
		final y.I.P rightSide = rightChain(bounds);
		final y.I.P leftSide = leftChain(bounds);
		// Slot order here is top, left, bottom, right, while boxOutline uses bottom, right, top,
		// left; overlaps and applyTo read slots by index.
		return new y.I.P[]{
			topSide,leftSide,bottomSide,rightSide
		};
	}

	private static y.I.P[] boxOutline(y.I.M box) {
		final y.I.P bottomSide = bottomSide(box);
		final y.I.P topSide = topSide(box);
		final y.I.P leftSide = leftSide(box);
		final y.I.P rightSide = rightSide(box);
		return new y.I.P[]{
			bottomSide,rightSide,topSide,leftSide
		};
	}

	private static y.I.P bottomSide(y.I.M box) {
		return new y.I.P(box.ǁ(),box.ǁ() + box.ƿ(),box.ǂ());
	}

	/**
	 * Starts at the larger Ą of the min-x and max-x corners over their ā span, then adds two
	 * sloped pieces through the min-y corner.
	 */
	private static y.I.P topChain(ShapeExtremes ma) {
		y.I.O minPt = ma.minX(),maxPt = ma.maxX(),minyPt = ma.minY();
		y.I.P chain = new y.I.P(minPt.ā,maxPt.ā,
			Math.max(minPt.Ą,maxPt.Ą));
		chain.ā(minPt.ā,minyPt.ā,minPt.Ą,slope(minPt,minyPt));
		chain.ā(minyPt.ā,maxPt.ā,minyPt.Ą,slope(minyPt,maxPt));
		return chain;
	}

	private static y.I.P leftSide(y.I.M box) {
		return new y.I.P(box.ǂ(),box.ǂ() + box.ǀ(),box.ǁ());
	}

	/**
	 * Works with the axes swapped: the span runs over Ą, and each piece uses the inverse slope so
	 * that it gives change in ā per Ą.
	 */
	private static y.I.P rightChain(ShapeExtremes ma) {
		y.I.O minPt = ma.minX(),maxPt = ma.maxY(),minyPt = ma.minY();
		y.I.P chain = new y.I.P(minyPt.Ą,maxPt.Ą,
			Math.max(minyPt.ā,maxPt.ā));
		chain.ā(minyPt.Ą,minPt.Ą,minyPt.ā,inverse(slope(
			minyPt,minPt)));
		chain.ā(minPt.Ą,maxPt.Ą,minPt.ā,inverse(slope(
			minPt,maxPt)));
		return chain;
	}

	private static y.I.P rightSide(y.I.M box) {
		return new y.I.P(box.ǂ(),box.ǂ() + box.ǀ(),box.ǁ() + box.ƿ());
	}

	/**
	 * Mirrors rightChain, routing through the max-x corner and starting from the smaller ā of the
	 * min-y and max-y corners.
	 */
	private static y.I.P leftChain(ShapeExtremes ma)
	{
		y.I.O maxxPt = ma.maxX(),maxPt = ma.maxY(),minyPt = ma.minY();
		y.I.P chain = new y.I.P(minyPt.Ą,maxPt.Ą,
			Math.min(minyPt.ā,maxPt.ā));
		chain.ā(minyPt.Ą,maxxPt.Ą,minyPt.ā,inverse(slope(
			minyPt,maxxPt)));
		chain.ā(maxxPt.Ą,maxPt.Ą,maxxPt.ā,inverse(slope(
			maxxPt,maxPt)));
		return chain;
	}

	private static y.I.P topSide(y.I.M box) {
		return new y.I.P(box.ǁ(),box.ǁ() + box.ƿ(),box.ǂ() + box.ǀ());
	}

	private static y.I.P bottomChain(ShapeExtremes ma) {
		y.I.O minPt = ma.minX(),maxPt = ma.maxX(),maxyPt = ma.maxY();
		y.I.P chain = new y.I.P(minPt.ā,maxPt.ā,
			Math.min(minPt.Ą,maxPt.Ą));
		chain.ā(minPt.ā,maxyPt.ā,minPt.Ą,slope(minPt,maxyPt));
		chain.ā(maxyPt.ā,maxPt.ā,maxyPt.Ą,slope(maxyPt,maxPt));
		return chain;
	}

	/**
	 * Swaps the slope sentinels, so 0 maps to MAX_VALUE and MAX_VALUE maps to 0 when axes are
	 * swapped; otherwise e.g. 2 gives 0.5.
	 */
	private static double inverse(double d) {
		if(d == 0)
			return Double.MAX_VALUE;
		else if(d == Double.MAX_VALUE)
			return 0.0;
		else
			return 1.0 / d;
	}

	/**
	 * A shape whose up vector lies within EPSILON of an axis counts as degenerate even with
	 * nonzero size, so only rotated shapes get chain outlines.
	 */
	private static boolean isDegenerate(y.I.N rect) {
		if(isAxisAligned(rect)) {
			return true;
		}
		return rect.getHeight() == 0.0 || rect.getWidth() == 0.0;
	}

	/**
	 * Width and height each grow by 2*delta, e.g. 10 by 4 with delta 0.1 becomes 10.2 by 4.2; a
	 * delta of 0 returns the argument itself.
	 */
	private static y.I.N inflate(y.I.N shape,double delta) {
		if(delta == 0.0) {
			return shape;
		}
		final y.I.N newShape = new y.I.N(shape);
		newShape.ċ(
			shape.getWidth() + 2.0 * delta,
			shape.getHeight() + 2.0 * delta
		);
		newShape.Ĉ(shape.ǒ());
		return newShape;
	}

	/**
	 * Nearly equal Ą is checked first, so coincident points give 0; e.g. (ā,Ą) going from (0,0) to
	 * (2,4) gives 2.
	 */
	private static double slope(y.I.O p1,y.I.O p2) {
		if(nearlyEqual(p1.Ą,p2.Ą))
			return 0.0;
		else if(nearlyEqual(p1.ā,p2.ā)) {
			//always upwards/always rising
			return Double.MAX_VALUE;
		} else
			return (p2.Ą - p1.Ą) / (p2.ā - p1.ā);
	}

	private static boolean nearlyEqual(double a,double b) {
		return Math.abs(a - b) < EPSILON;
	}

	private static boolean isAxisAligned(y.I.N shape) {
		final double sx = shape.getUpX();
		final double sy = shape.getUpY();
		return (nearlyEqual(sx,0.0) && (nearlyEqual(sy,+1)
			|| nearlyEqual(sy,-1))
			|| (nearlyEqual(sy,0.0) && (nearlyEqual(sx,+1)
				|| nearlyEqual(sx,-1))));
	}

	/**
	 * applyTo picks one outline slot by side and passes it to ă or ą on the range; any side other
	 * than the four throws IllegalStateException.
	 */
	abstract static class Constraint implements y.I.F {
		private y.I.P[] cache;

		abstract y.I.P[] outline();

		void applyTo(y.I.P range,YA side) {
			if(cache == null) cache = outline();
			if(YA.ā.equals(side)) range.ă(cache[0]);
			else if(YA.Ą.equals(side)) range.ą(cache[1]);
			else if(YA.ă.equals(side)) range.ą(cache[2]);
			else if(YA.Ă.equals(side)) range.ă(cache[3]);
			else throw new IllegalStateException();
		}

		static Constraint ofBox(y.I.M box) {
			return new BoxConstraint(box);
		}

		static Constraint ofRect(y.I.N shape) {
			return new RectConstraint(shape);
		}

		static Constraint ofLine(y.I.I segment) {
			return new LineConstraint(segment);
		}

		static Constraint ofSegment(y.I.O a,y.I.O b) {
			return new LineConstraint(new y.I.I(a,b));
		}
	}

	private static class BoxConstraint extends Constraint {
		private final y.I.M box;

		BoxConstraint(y.I.M box) {
			this.box = box;
		}

		y.I.P[] outline() {
			return boxOutline(box);
		}

		public y.I.M ā() {
			return this.box;
		}
	}

	private static class RectConstraint extends Constraint {
		private final y.I.N rect;

		RectConstraint(y.I.N rect) {
			this.rect = rect;
		}

		y.I.P[] outline() {
			return rectOutline(rect);
		}

		public y.I.M ā() {
			return this.rect.ā();
		}
	}

	private static class LineConstraint extends Constraint {
		private final y.I.I line;

		LineConstraint(y.I.I segment) {
			this.line = segment;
		}

		y.I.P[] outline() {
			return lineOutline(line);
		}

		public y.I.M ā() {
			return line.ā();
		}
	}

	//prerequisite: shape not degenerated
	private static class ShapeExtremes {
		/**
		 * Strict comparisons keep the earliest corner on ties, so coords[0] wins when several
		 * corners share an extreme.
		 */
		private y.I.O minYPt, maxYPt, minXPt, maxXPt;

		ShapeExtremes(y.I.N rect) {
			final y.I.O[] coords = y.I.N.Ą(rect);
			minYPt = maxYPt = minXPt = maxXPt = coords[0];
			for(int i = 1;i < coords.length;i++) {
				final y.I.O currentPt = coords[i];
				if(currentPt.Ą > maxYPt.Ą) {
					maxYPt = currentPt;
				}
				if(currentPt.Ą < minYPt.Ą) {
					minYPt = currentPt;
				}
				if(currentPt.ā < minXPt.ā) {
					minXPt = currentPt;
				}
				if(currentPt.ā > maxXPt.ā) {
					maxXPt = currentPt;
				}
			}
		}

		y.I.O minY() {
			return minYPt;
		}

		y.I.O maxY() {
			return maxYPt;
		}

		y.I.O minX() {
			return minXPt;
		}

		y.I.O maxX() {
			return maxXPt;
		}
	}
}
