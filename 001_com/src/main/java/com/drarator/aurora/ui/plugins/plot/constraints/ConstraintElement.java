/*
 * Draws every visible constraint between two linked plot elements as a fan of straight lines or
 * quadratic curves, with elbow polylines, arrowheads, hemispheres, labels and note labels, and
 * hit-tests points and regions against what was drawn. setPosition fixes the anchor points _start
 * and _end and the elbow coordinates. prepareToDraw then builds a per-paint snapshot
 * (CalculationsForAllConstraints plus an insertion-ordered map of CalculationsForSingleConstraint)
 * and registers strokes. drawConstraintLines and drawLabelsAndArrowHeadsAndHemispheres read that
 * snapshot without a null check, so prepareToDraw must run before either of them.
 * findCurveInRegion depends on _curves being filled in the same order as the map's keys.
 */
package com.drarator.aurora.ui.plugins.plot.constraints;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.Polyline;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.plugins.plot.component.LinkedPlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The protected hooks (getXScale, getYScale, getPolylineCoords, getTranslatedIntersections,
 * manipulatePolylineCoords) return neutral values here: unit scale, no polyline, no intersections
 * and unchanged coordinates.
 */
public class ConstraintElement {

	/**
	 * Either end may be null; shouldDraw then returns false, and setPosition uses the other
	 * element for both ends.
	 */
	private final LinkedPlotElement _parent;
	private final LinkedPlotElement _child;
	/**
	 * Final segment shapes (Line2D or QuadCurve2D) from the last drawConstraintLines call, one per
	 * visible constraint in map key order; cleared at the start of each draw.
	 */
	private final List<Shape> _curves;

	/**
	 * Pixel gap per pair of fanned curves before scaling; see initControlPoint.
	 */
	private final static double CURVE_SPACE = 40;

	/**
	 * Half-width of the hit square, so a click tests a 6 by 6 pixel area.
	 */
	private final static int CLOSER_CLICK = 3;

	/**
	 * Mutated in place by calculateClosestPoints and handed out directly by getStart and getEnd,
	 * so callers holding them see later updates.
	 */
	protected final Point _start = new Point();
	protected final Point _end = new Point();
	private final LinkedPlotLogic _plotLogic;
	private final ConstraintLayer _constraintLayer;
	private final boolean _displayText;
	/**
	 * Elbow points in the order the connecting path walks them from _start; null until setPosition
	 * runs.
	 */
	protected List<Point> _polylineCoords;
	protected Set<Point> _intersections;
	private final ConstraintStyleFactory _csFactory;
	/**
	 * Rebuilt on every prepareToDraw; null before the first call.
	 */
	private CalculationsForAllConstraints calcsForAll;
	/**
	 * A LinkedHashMap, so iteration follows visible-constraint order; list positions in _curves
	 * index into these keys.
	 */
	private Map<ConstraintWrapper, CalculationsForSingleConstraint> calcsForSingleMap;
	private final ConstraintEntity _entity;

	public ConstraintElement(ConstraintEntity entity, LinkedPlotElement parent, LinkedPlotElement child,
			ConstraintLayer constraintLayer, LinkedPlotLogic plotLogic, boolean displayText) {
		_entity = entity;
		_parent = parent;
		_child = child;
		_curves = new ArrayList<Shape>();
		_constraintLayer = constraintLayer;
		_plotLogic = plotLogic;
		_displayText = displayText;
		// Fetched once from the layer and reused for every style lookup.
		_csFactory = _constraintLayer.getConstraintStyleFactory();
	}

	public LinkedPlotLogic getLogic() {
		return _plotLogic;
	}

	public ConstraintEntity getEntity() {
		return _entity;
	}


	public ConstraintLayer getConstraintLayer() {
		return _constraintLayer;
	}

	public void destroy() {
		// do nothing
	}

	/**
	 * Takes the smaller axis scale so sizes derived from it fit the tighter axis; the base class
	 * always yields 1.0.
	 */
	protected double getScale() {
		return Math.min(getXScale(), getYScale());
	}

	protected double getXScale() {
		return 1.0;
	}

	protected double getYScale() {
		return 1.0;
	}

	/**
	 * For example, a click at (100, 50) tests the rectangle spanning x 97 to 103 and y 47 to 53.
	 */
	public ConstraintWrapper findCloseCurve(int x, int y) {
		Rectangle rec = new Rectangle(x - CLOSER_CLICK, y - CLOSER_CLICK, CLOSER_CLICK * 2, CLOSER_CLICK * 2);
		return findCurveInRegion(rec);
	}

	/**
	 * Final segments are tested first, in draw order, and the first hit wins. Elbow segments are
	 * tested only after that. Returns null when nothing intersects.
	 */
	public ConstraintWrapper findCurveInRegion(Rectangle rec) {
		if (_curves == null) {
			return null;
		}
		for (int i = 0; i < _curves.size(); i++) {
			Shape curve = _curves.get(i);
			if (curve instanceof Line2D) {
				if (curve.intersects(rec)) {
					// _curves is filled in the same order as the drawn constraints, so index i
					// maps into the keys of calcsForSingleMap.
					return getDrawnConstraint(i);
				}
			} else {
				// Any shape that is not a Line2D came from getFinalLineShape, which produces only
				// lines and QuadCurve2D curves.
				QuadCurve2D qCurve = (QuadCurve2D) curve;
				if (CurveIntersectionTester.curveIntersects(qCurve, rec)) {
					return getDrawnConstraint(i);
				}
			}
		}
		// Elbow segments are tested from _start through each polyline point; a hit on them reports
		// the dominant constraint, the one drawn along the elbows.
		if (_polylineCoords != null) {
			double currX = _start.x;
			double currY = _start.y;
			for (Point2D coord : _polylineCoords) {
				if (new Line2D.Double(currX, currY, coord.getX(), coord.getY()).intersects(rec)) {
					// Before any paint, or when nothing is drawn, the hit falls back to the
					// entity's first constraint.
					return (calcsForAll != null && calcsForAll.shouldDraw) ? determineDominantConstraint()
							: _entity.getConstraints()[0];
				}

				currX = coord.getX();
				currY = coord.getY();
			}

			return null;
		} else {
			return null;
		}
	}

	/**
	 * Copies the key set to a list on each call so a position can be looked up; the map must come
	 * from the same paint that filled _curves.
	 */
	private ConstraintWrapper getDrawnConstraint(int index) {
		return new ArrayList<ConstraintWrapper>(calcsForSingleMap.keySet()).get(index);
	}

	/**
	 * With only one end present, both anchors are computed on the same element.
	 */
	public void setPosition() {
		PlotElement parent = getParent();
		PlotElement child = getChild();
		if (parent == null && child == null) {
			return;
		}

		if (parent == null) {
			parent = child;
		} else if (child == null) {
			child = parent;
		}

		Rectangle parentBounds = parent.getBoundsBasedOnRectangles();
		Rectangle childBounds = child.getBoundsBasedOnRectangles();
		Point parentCenter = new Point(parentBounds.x + parentBounds.width / 2, parentBounds.y + parentBounds.height
				/ 2);
		Point childCenter = new Point(childBounds.x + childBounds.width / 2, childBounds.y + childBounds.height / 2);

		// Must run before calculateClosestPoints, because getDistance measures against the first
		// and last elbow points.
		_polylineCoords = getTranslatedPolylineCoords(parentCenter, childCenter);
		_intersections = getTranslatedIntersections();
		calculateClosestPoints(parent, child, _start, _end);
		// The hook sees the final anchors, so subclasses can adjust elbows against them.
		_polylineCoords = manipulatePolylineCoords(_start, _end, _polylineCoords);
	}

	/**
	 * Calculates the closest points on the two PlotElements.
	 */
	protected void calculateClosestPoints(PlotElement parent, PlotElement child, Point first, Point second) {
		// Tries every pairing of the two elements' side centres and keeps the cheapest by
		// getDistance. The strict comparison keeps the first pair found on ties. Results are
		// written into first and second in place.
		Rectangle pr = parent.getBoundsBasedOnRectangles();
		Rectangle cr = child.getBoundsBasedOnRectangles();
		SideCenters prPoints = new SideCenters(pr);
		SideCenters crPoints = new SideCenters(cr);
		double distance = Double.MAX_VALUE;
		for (Point pp : prPoints.getAll()) {
			for (Point cp : crPoints.getAll()) {
				double newDistance = getDistance(pp, cp);
				if (newDistance < distance) {
					first.x = pp.x;
					first.y = pp.y;
					second.x = cp.x;
					second.y = cp.y;
					distance = newDistance;
				}
			}
		}
	}

	/**
	 * With a polyline, the cost is the parent point's distance to the first elbow plus the child
	 * point's distance to the last elbow, so anchors face the polyline ends. For example, elbows
	 * from (10,0) to (90,0) with points (0,0) and (100,0) cost 10 + 10 = 20.
	 */
	private double getDistance(Point pp, Point cp) {
		double newDistance;
		if (_polylineCoords != null && !_polylineCoords.isEmpty()) {
			newDistance = pp.distance(_polylineCoords.get(0))
					+ cp.distance(_polylineCoords.get(_polylineCoords.size() - 1));
		} else {
			newDistance = pp.distance(cp);
		}
		return newDistance;
	}

	/**
	 * When nothing should be drawn, the method returns before the map is rebuilt, and the draw
	 * methods return early as well. Otherwise each constraint's colour is stored for both draw
	 * passes, and its strokes are registered under the constraint so drawConstraintLines can fetch
	 * them back.
	 */
	public void prepareToDraw(ConstraintStrokesProvider csProvider) {
		calcsForAll = new CalculationsForAllConstraints();
		if (!calcsForAll.shouldDraw) {
			return;
		}

		initCalcsForSingleMap();
		for (ConstraintWrapper constraint : calcsForSingleMap.keySet()) {
			CalculationsForSingleConstraint calcsForSingle = calcsForSingleMap.get(constraint);
			ConstraintStyleFactory.ConstraintStyle constraintStyle = getConstraintStyle(constraint, calcsForSingle);
			calcsForSingle._color = constraintStyle._color;
			csProvider.registerStrokes(constraint, constraintStyle._strokes, calcsForSingle.highlightConstraint);
		}
	}

	/**
	 * Requires prepareToDraw first. It paints intersection dots, then one shape per visible
	 * constraint. Only the dominant constraint is routed through the elbows.
	 */
	public void drawConstraintLines(Graphics graphics, ConstraintStrokesProvider csProvider) {
		if (!calcsForAll.shouldDraw) {
			return;
		}
		_curves.clear();

		Graphics2D graphics2D = (Graphics2D) graphics;

		// -*Draw intersections of Polygon line segments
		Set<Point> intersections = getIntersections();
		if (intersections != null) {
			// Default color
			graphics2D.setColor(Color.white);
			graphics2D.setBackground(Color.red);
			int width = 5;
			// A filled circle of radius 5 centred on each point.
			for (Point intersection : intersections) {
				graphics2D.fillArc(intersection.x - width, intersection.y - width, width * 2, width * 2, 0, 360);
			}
		}

		// -*Draw ALL Constraint Lines*-
		ConstraintWrapper domConstraint = determineDominantConstraint();
		Rectangle clipBounds = graphics2D.getClipBounds();
		for (ConstraintWrapper constraint : calcsForSingleMap.keySet()) {
			CalculationsForSingleConstraint calcsForSingle = calcsForSingleMap.get(constraint);
			graphics2D.setColor(calcsForSingle._color);

			Shape finalLine = getFinalLineShape(calcsForSingle);
			// Added before the clip test, so positions in _curves stay aligned with the map even
			// for constraints that are off-screen.
			_curves.add(finalLine);
			boolean paintWithPolyLines = (constraint == domConstraint);
			Shape connectingLine;
			if (paintWithPolyLines
					&& (calcsForSingle._elbowPoints != null && !calcsForSingle._elbowPoints.isEmpty())) {
				connectingLine = getConnectingLineShape(graphics2D, calcsForSingle, finalLine);
			} else {
				connectingLine = finalLine;
			}

			Stroke savedStroke = graphics2D.getStroke();
			// Each registered stroke draws the same shape in turn, layering one stroke over the
			// previous.
			if (connectingLine.intersects(clipBounds)) {
				List<Stroke> strokes = csProvider.getStrokes(constraint);

				for (Stroke stroke : strokes) {
					graphics2D.setStroke(stroke);
					graphics2D.draw(connectingLine);
				}
			}
			// Restored so later painting on this Graphics keeps its stroke.
			graphics2D.setStroke(savedStroke);
		}// end for (constraint)...
	}

	/**
	 * Draws the line in white with a stroke wider than the widest BasicStroke, then restores the
	 * colour.
	 */
	@SuppressWarnings("unused")
    private void drawEraserLine(Graphics2D graphics2D, Shape connectingLine, List<Stroke> strokes) {
		Float width = getWidthForEraserLine(strokes);
		if (width != null) {
			Color prevColor = graphics2D.getColor();
			graphics2D.setStroke(new BasicStroke(width));
			graphics2D.setColor(Color.WHITE);
			graphics2D.draw(connectingLine);
			graphics2D.setColor(prevColor);
		}
	}

	/**
	 * Widest BasicStroke width plus 6, or null when there is no BasicStroke of positive width. For
	 * example, widths 1.5 and 3 give 9.
	 */
	private Float getWidthForEraserLine(List<Stroke> strokes) {
		float maxStrokeWidth = 0;
		for (Stroke stroke : strokes) {
			if (stroke instanceof BasicStroke) {
				float width = ((BasicStroke) stroke).getLineWidth();
				if (width > maxStrokeWidth) {
					maxStrokeWidth = width;
				}
			}
		}
		return maxStrokeWidth > 0 ? maxStrokeWidth + 6 : null;
	}

	/**
	 * Maps the type string to an info subclass. A temporal-typed constraint that is not a
	 * TemporalConstraintWrapper falls back to LEQ and FS. Unknown types get a generic info whose
	 * last flag is false.
	 */
	public static ConstraintStyleFactory.ConstraintInfo getConstraintInfo(ConstraintWrapper constraint) {
		String cType = constraint.getConstraintType();
		boolean isActive = constraint.isActive();
		boolean isBridging = constraint.isBridgingConstraint();

		ConstraintStyleFactory.ConstraintInfo cInfo;
		if ("temporalConstraintType".equals(cType)) {
			String qualifier;
			String relation;
			if (constraint instanceof TemporalConstraintWrapper) {
				TemporalConstraintWrapper tConstraint = (TemporalConstraintWrapper) constraint;
				qualifier = tConstraint.getQualifier();
				relation = tConstraint.getRelation();
			} else {
				qualifier = "LEQ";
				relation = "FS";
			}
			cInfo = new ConstraintStyleFactory.TemporalConstraintInfo(isActive, isBridging, relation, qualifier,
					constraint.getImportance());
		} else if ("otherConstraintType".equals(cType)) {
			String relation = constraint.getRelationString();
			cInfo = new ConstraintStyleFactory.DummyConstraintInfo(isActive, isBridging, relation,
					constraint.getImportance());
		} else if ("sameResourceConstraintType".equals(cType)) {
			cInfo = new ConstraintStyleFactory.SameResourceConstraintInfo(isActive, isBridging,
					constraint.getImportance());
		} else {
			cInfo = new ConstraintStyleFactory.ConstraintInfo(cType, isActive, isBridging, false);
		}
		return cInfo;
	}

	private ConstraintStyleFactory.ConstraintStyle getConstraintStyle(ConstraintWrapper constraint,
			CalculationsForSingleConstraint calcsForSingle) {
		ConstraintStyleFactory.ConstraintInfo cInfo = getConstraintInfo(constraint);
		// Dimmed only when highlighting is on and this constraint is not selected; desaturated if
		// either end element asks for it.
		boolean shouldDeemphasize = calcsForAll.highlightingIsOn && !calcsForSingle.isSelected;
		boolean shouldDesaturate = (_parent != null && _parent.shouldDesaturate())
				|| (_child != null && _child.shouldDesaturate());
		String activeFlag = findActiveFlag(constraint);
		return _csFactory.createConstraintStyle(cInfo, calcsForSingle.highlightConstraint, shouldDeemphasize,
				shouldDesaturate, activeFlag);
	}

	/**
	 * Checks the five flag names in order, translating each to its real property name. It returns
	 * the display name of the first flag whose value is true, or null if none is. A missing value
	 * counts as false.
	 */
	private String findActiveFlag(ConstraintWrapper constraint) {
		String[] flags = { "constraint flag 1", "constraint flag 2", "constraint flag 3", "constraint flag 4",
				"constraint flag 5" };
		TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();
		for (String flag : flags) {
			String realProperty = translator.getReal(flag);
			Boolean value = (Boolean) constraint.getPropertyValue(realProperty);
			boolean boolValue = (value == null) ? false : value;
			if (boolValue) {
				return flag;
			}
		}
		return null;
	}

	/**
	 * Runs as a second pass after drawConstraintLines, so arrowheads, hemispheres and labels paint
	 * over the lines. Requires prepareToDraw first.
	 */
	public void drawLabelsAndArrowHeadsAndHemispheres(Graphics graphics) {
		if (!calcsForAll.shouldDraw) {
			return;
		}
		Graphics2D graphics2D = (Graphics2D) graphics;

		for (ConstraintWrapper constraint : calcsForSingleMap.keySet()) {
			CalculationsForSingleConstraint calcsForSingle = calcsForSingleMap.get(constraint);
			graphics2D.setColor(calcsForSingle._color);
			conditionallyPaintLabelAndArrowHead(constraint, graphics2D, calcsForSingle);
			conditionallyPaintHemispheres(graphics2D, calcsForSingle);
		}
	}

	private void initCalcsForSingleMap() {
		calcsForSingleMap = new LinkedHashMap<ConstraintWrapper, ConstraintElement.CalculationsForSingleConstraint>();
		// The loop index becomes each constraint's fan position in initControlPoint.
		for (int cCount = 0; cCount < calcsForAll.numVisConstraints; cCount++) {
			ConstraintWrapper constraint = calcsForAll.visConstraints.get(cCount);
			calcsForSingleMap.put(constraint, new CalculationsForSingleConstraint(constraint, cCount));
		}
	}

	/**
	 * Per-paint snapshot. When shouldDraw is false the remaining fields keep their defaults and
	 * must not be read.
	 */
	private class CalculationsForAllConstraints {
		private final boolean shouldDraw;
		private double scale;
		private boolean highlightingIsOn;
		private List<ConstraintWrapper> visConstraints;
		private int numVisConstraints;

		private CalculationsForAllConstraints() {
			shouldDraw = shouldDraw();
			if (!shouldDraw) {
				return;
			}
			scale = getScale();
			highlightingIsOn = _constraintLayer._configuration.getHighlightSelectedConstraints();
			visConstraints = getVisibleConstraints();
			numVisConstraints = visConstraints.size();
		}
	}

	/**
	 * Field order in the constructor matters: elbows come before _currPoint, _currPoint before the
	 * reference and control points, and the control point before the arrowhead, whose angle
	 * depends on it.
	 */
	private class CalculationsForSingleConstraint {
		private final boolean isSelected;
		private final boolean highlightConstraint;
		private final boolean isFirst;
		private final boolean isSecond;
		private final List<Point> _elbowPoints;
		private final Point _currPoint;
		private Point orientDepRefPt;
		private Point2D.Double ctrl;
		private final boolean shouldPaintArrowHead;
		private Shape arrowHeadShape;
		private Point overrideLineStart;
		private Point overrideLineEnd;
		private Color _color;
		private final boolean _drawStrings;

		private CalculationsForSingleConstraint(ConstraintWrapper constraint, int whichConstraint) {
			isSelected = isSelected(constraint);
			highlightConstraint = calcsForAll.highlightingIsOn && isSelected;
			isFirst = firstIsChild(constraint);
			isSecond = secondIsChild(constraint);
			_elbowPoints = getElbowPoints();
			_currPoint = getCurrPoint();
			initOrientDepRefPt();
			initControlPoint(whichConstraint);
			shouldPaintArrowHead = ConstraintElement.this.shouldPaintArrowHead(isFirst, isSecond, constraint);
			if (shouldPaintArrowHead) {
				initArrowHeadStuff();
			}
			_drawStrings = shouldDrawStrings();
		}

		/**
		 * Counts as selected when the selection model holds this constraint, or when the layer
		 * reports an associated selected element for this whole element. In that second case every
		 * constraint here is treated as selected.
		 */
		private boolean isSelected(ConstraintWrapper constraint) {
			if (!_constraintLayer.getSelectionModel().getSelectedConstraints().contains(constraint)) {
				if (_constraintLayer.getAssociatedSelectedElement(ConstraintElement.this) == null) {
					return false;
				}
			}
			return true;
		}

		private List<Point> getElbowPoints() {
			if (_polylineCoords == null) {
				return null;
			}
			// A shallow copy: the list is new but the Point objects are shared with
			// _polylineCoords.
			List<Point> elbowPoints = new ArrayList<Point>(_polylineCoords);
			// The polyline is stored in parent-to-child order, the order the connecting path
			// walks from _start.
			return elbowPoints;
		}

		private Point getCurrPoint() {
			// Without elbow points the final segment starts at _start
			if (_elbowPoints == null || _elbowPoints.isEmpty()) {
				return new Point(_start);
			} else {
				Point lastElbowPoint = _elbowPoints.get(_elbowPoints.size() - 1);
				return new Point(lastElbowPoint);
			}
		}

		/**
		 * Marks the end where the arrowhead and label attach: _currPoint when the first element is
		 * the child, _end when the second is. It stays at (0,0) if neither is, and then neither
		 * arrowhead nor label is painted.
		 */
		private void initOrientDepRefPt() {
			orientDepRefPt = new Point();
			if (isFirst) {
				orientDepRefPt.setLocation(_currPoint.x, _currPoint.y);
			} else if (isSecond) {
				orientDepRefPt.setLocation(_end.x, _end.y);
			}
		}

		/**
		 * A single constraint uses the plain midpoint, which still sets the arrow and label angle.
		 * Otherwise the offset from the midpoint grows by CURVE_SPACE times scale per pair, and
		 * even indices take the plus root while odd ones take the minus root. With three
		 * constraints at scale 1, indices 0, 1 and 2 get offsets 0.05, 40.05 and 40.05. With two,
		 * index 0 is promoted to spaceCount 1, so both sit 40.05 out on opposite sides.
		 */
		private void initControlPoint(int whichConstraint) {
			if (calcsForAll.numVisConstraints == 1) {// Then we don't need a
				// control point.
				ctrl = new Point2D.Double((_currPoint.x + _end.x) / 2.0, (_currPoint.y + _end.y) / 2.0);
			} else {
				int spaceCount = ((whichConstraint == 0) && calcsForAll.numVisConstraints == 2) ? 1 : whichConstraint;

				double dist = (0.05 + Math.ceil(spaceCount / 2.0) * CURVE_SPACE * calcsForAll.scale);
				boolean plusRoot = (whichConstraint % 2 == 0);

				ctrl = findControlPoint(calculateQuadraticValues(), dist, plusRoot);
			}
		}

		/**
		 * The triangle is built tip-down at the reference point and rotated by the angle toward
		 * ctrl plus 90 degrees, so its base faces the curve. The base midpoint then replaces the
		 * line endpoint on that side, so the line stops at the base rather than the tip.
		 */
		private void initArrowHeadStuff() {
			int x = (int) orientDepRefPt.getX();
			int y = (int) orientDepRefPt.getY();

			ArrowHead head = new ArrowHead(x, y, highlightConstraint);
			AffineTransform at = new AffineTransform();
			double theta = Math.atan2(ctrl.y - y, ctrl.x - x) + Math.PI / 2d;
			at.rotate(theta, x, y);
			arrowHeadShape = at.createTransformedShape(head);

			Point middleOfBasePt = new Point(x, y - head.height);
			Point2D transformedPt = at.transform(middleOfBasePt, null);
			Point pt = new Point((int) transformedPt.getX(), (int) transformedPt.getY());

			if (isFirst) {
				overrideLineStart = pt;
			} else {
				overrideLineEnd = pt;
			}
		}

		/**
		 * Compares squared length against 80 squared to avoid a square root. For example, offsets
		 * of 60 and 60 give 7200, which exceeds 6400, so text is drawn when the scale is above
		 * 0.25.
		 */
		private boolean shouldDrawStrings() {
			if (_displayText) {
				int calc = (_currPoint.x - _end.x) * (_currPoint.x - _end.x) + (_currPoint.y - _end.y)
						* (_currPoint.y - _end.y);

				if (calc > 80 * 80 && calcsForAll.scale > 0.25) {
					return true;
				} else {
					return false;
				}

			}
			return false;
		}

		/**
		 * Builds the perpendicular bisector of _currPoint to _end (slope is minus dx over dy). A
		 * horizontal segment uses 999999 to stand for a vertical bisector. Substituting y = slope
		 * x + b into a circle around the midpoint gives A x² + B x + C; findControlPoint subtracts
		 * the radius squared from C. The midpoint uses integer division, so coordinates 3 and 6
		 * give 4.
		 */
		private LineValues calculateQuadraticValues() {
			double midX = ((_currPoint.x + _end.x) / 2);
			double midY = ((_currPoint.y + _end.y) / 2);
			double slope;
			if (_currPoint.y == _end.y) {
				slope = 999999;// infinite
			} else {
				slope = ((_end.x - _currPoint.x) / ((double) _currPoint.y - _end.y));
			}
			double b = (midY - slope * midX);
			LineValues lv = new LineValues();
			lv.slope = slope;
			lv.A = (slope * slope) + 1;
			lv.B = 2 * ((slope * b) - (slope * midY) - midX);
			lv.C = (midX * midX) + (midY * midY) + (b * b) - 2 * b * midY;
			lv.intercept = b;
			return lv;
		}
	}

	/**
	 * Both ends are required, then at least one visible constraint.
	 */
	public boolean shouldDraw() {
		if (getParent() == null || getChild() == null) {
			return false;
		}
		return hasVisibleConstraints();
	}

	/**
	 * With highlighting on, the first visible constraint selected directly or indirectly wins;
	 * otherwise the first visible one does. The list is non-empty whenever shouldDraw held.
	 */
	private ConstraintWrapper determineDominantConstraint() {
		if (calcsForAll.highlightingIsOn) {
			for (ConstraintWrapper constraint : calcsForAll.visConstraints) {
				if (_constraintLayer.isSelectedDirectlyOrIndirectly(this, constraint)) {
					return constraint;
				}
			}
		}
		return calcsForAll.visConstraints.get(0);
	}

	/**
	 * Straight when exactly one constraint is visible; otherwise a quadratic curve bent through
	 * that constraint's control point.
	 */
	private Shape getFinalLineShape(CalculationsForSingleConstraint calcsForSingle) {
		Point[] points = getRealStartAndEndPoints(calcsForSingle);
		Point realStartPt = points[0];
		Point realEndPt = points[1];
		if (calcsForAll.numVisConstraints == 1) {
			return new Line2D.Double(realStartPt, realEndPt);
		}
		return new QuadCurve2D.Double(realStartPt.x, realStartPt.y, calcsForSingle.ctrl.x, calcsForSingle.ctrl.y,
				realEndPt.x, realEndPt.y);
	}

	private Shape getConnectingLineShape(Graphics2D graphics2D, CalculationsForSingleConstraint calcsForSingle,
			Shape finalLine) {
		// Elbow lines with clipping
		Rectangle clipBounds = graphics2D.getClipBounds();
		// Walks from _start through each elbow; segments outside the clip are not appended, and
		// the final segment is appended last.
		GeneralPath connectingLine = new GeneralPath();
		Point2D current = new Point2D.Float(_start.x, _start.y);
		for (Point coords : calcsForSingle._elbowPoints) {
			Point2D next = new Point2D.Float(coords.x, coords.y);
			Line2D.Double line = new Line2D.Double(current, next);
			if (line.intersects(clipBounds)) {
				connectingLine.append(line, true);
			}
			current = next;
		}
		if (finalLine.intersects(clipBounds)) {
			connectingLine.append(finalLine, true);
		}
		return connectingLine;
	}

	/**
	 * The arrowhead base point replaces the plain endpoint on its side. Copies are returned so the
	 * stored points are never mutated.
	 */
	private Point[] getRealStartAndEndPoints(CalculationsForSingleConstraint calcsForSingle) {
		Point realStartPt;
		if (calcsForSingle.overrideLineStart != null) {
			realStartPt = new Point(calcsForSingle.overrideLineStart);
		} else {
			realStartPt = new Point(calcsForSingle._currPoint);
		}
		Point realEndPt;
		if (calcsForSingle.overrideLineEnd != null) {
			realEndPt = new Point(calcsForSingle.overrideLineEnd);
		} else {
			realEndPt = new Point(_end.x, _end.y);
		}
		return new Point[] { realStartPt, realEndPt };
	}

	protected void conditionallyPaintLabelAndArrowHead(ConstraintWrapper constraint, Graphics2D graphics2D,
			CalculationsForSingleConstraint calcsForSingle) {
		// Labels need enough length and a known arrow side, because the reference point is only
		// meaningful then.
		if (calcsForSingle._drawStrings && (calcsForSingle.isFirst || calcsForSingle.isSecond)) {
			AffineTransform at2 = new AffineTransform();
			Point stringPos = new Point(0, 0);
			determineLabelPos(calcsForSingle.ctrl, calcsForSingle.orientDepRefPt, stringPos, at2);
			paintLabel(constraint, at2, graphics2D, stringPos);
		}
		if (calcsForSingle.shouldPaintArrowHead) {
			paintArrowHead(graphics2D, calcsForSingle);
		}

		maybePaintNoteLabel(constraint, graphics2D);
	}

	protected void maybePaintNoteLabel(ConstraintWrapper constraint, Graphics2D graphics2D) {
		if (shouldPaintNoteLabels(constraint)) {
			doPaintNoteLabel(constraint, graphics2D);
		}
	}

	protected void doPaintNoteLabel(ConstraintWrapper constraint, Graphics2D graphics2D) {
		getNoteLabelPainter().paintNoteLabel(graphics2D, this, constraint);
	}

	protected NoteLabelPainter getNoteLabelPainter() {
		return NoteLabelPainter.getInstance();
	}

	/**
	 * With an arrowhead, the hemisphere goes only on the opposite end; without one, both ends get
	 * a hemisphere.
	 */
	private void conditionallyPaintHemispheres(Graphics2D graphics2D, CalculationsForSingleConstraint calcsForSingle) {
		if (calcsForSingle.shouldPaintArrowHead) {
			if (calcsForSingle.isFirst) {
				paintHemisphereAgainstChild(graphics2D, calcsForSingle);
			} else {
				paintHemisphereAgainstParent(graphics2D, calcsForSingle);
			}
		} else {
			paintHemisphereAgainstParent(graphics2D, calcsForSingle);
			paintHemisphereAgainstChild(graphics2D, calcsForSingle);
		}
	}

	private void paintHemisphereAgainstParent(Graphics2D graphics2D, CalculationsForSingleConstraint calcsForSingle) {
		paintHemisphereAgainstPlotElement(graphics2D, getParent(), calcsForSingle, _start.x, _start.y);
	}

	private void paintHemisphereAgainstChild(Graphics2D graphics2D, CalculationsForSingleConstraint calcsForSingle) {
		paintHemisphereAgainstPlotElement(graphics2D, getChild(), calcsForSingle, _end.x, _end.y);
	}

	/**
	 * Scale is clamped to 0.5 to 1. If the anchor lies strictly inside the element's horizontal
	 * span it sits on the top or bottom edge, and the half-disc bulges up (start 0) or down (start
	 * 180). Otherwise it bulges left (start 90) or right (start 270). At scale 1 without
	 * highlight, a top-edge arc is 10 wide and 6 tall.
	 */
	private void paintHemisphereAgainstPlotElement(Graphics2D graphics2D, PlotElement plotEl,
			CalculationsForSingleConstraint calcsForSingle, int x, int y) {

		Rectangle bounds = plotEl.getBounds();
		int measurement1 = (calcsForSingle.highlightConstraint) ? 8 : 6;
		double scale = getScale();
		if (scale < 0.5) {
			scale = 0.5;
		} else if (scale > 1) {
			scale = 1.0;
		}

		double width1 = scale * measurement1;
		double height2 = width1;
		int measurement2 = (calcsForSingle.highlightConstraint) ? 12 : 10;
		double width2 = scale * measurement2;
		double height1 = width2;
		Arc2D.Double arc;
		if ((x > bounds.x) && (x < (bounds.x + bounds.width))) {
			int arcAngleStart = (y <= bounds.y) ? 0 : 180;
			arc = new Arc2D.Double(x - width2 / 2.0, y - height2 / 2.0, width2, height2, arcAngleStart, 180.0,
					Arc2D.OPEN);
		} else {
			int arcAngleStart = (x <= bounds.x) ? 90 : 270;
			arc = new Arc2D.Double(x - width1 / 2.0, y - height1 / 2.0, width1, height1, arcAngleStart, 180.0, Arc2D.OPEN);
		}
		if (graphics2D.getClipBounds().intersects(arc.getBounds())) {
			graphics2D.fill(arc);
		}
	}

	/**
	 * No arrowhead when neither end is the child, or for the temporal relations "CC" and "XC".
	 */
	private boolean shouldPaintArrowHead(boolean isFirst, boolean isSecond, ConstraintWrapper constraint) {
		if (!isFirst && !isSecond) {
			return false;
		} else {
			if (constraint instanceof TemporalConstraintWrapper) {
				String relation = ((TemporalConstraintWrapper) constraint).getRelation();
				return (!relation.equals("CC") && !relation.equals("XC"));
			} else {
				return true;
			}
		}
	}

	protected void paintArrowHead(Graphics2D graphics2D, CalculationsForSingleConstraint calcsForSingle) {
		if (calcsForSingle.arrowHeadShape.intersects(graphics2D.getClipBounds())) {
			graphics2D.fill(calcsForSingle.arrowHeadShape);
		}
	}

	/**
	 * Draws centred on stringPos inside the rotated frame, over a white oval, then undoes the
	 * rotation with the inverse. Text height is fixed at 10 rather than read from the font
	 * metrics. Because the inverse is computed first, a non-invertible transform draws nothing.
	 */
	protected void paintLabel(ConstraintWrapper c, AffineTransform at2, Graphics2D graphics2D, Point stringPos) {
		if (c.getRelationString() == null) {
			return;
		}
		FontMetrics fm = graphics2D.getFontMetrics(graphics2D.getFont());
		int stringWidth = fm.stringWidth(c.getRelationString());
		int stringHeight = 10;
		int stringX = (int) stringPos.getX();
		int stringY = (int) stringPos.getY();
		stringX -= (stringWidth / 2);
		stringY += (stringHeight / 2);
		try {
			AffineTransform inverse = at2.createInverse();
			Color oldColor = graphics2D.getColor();
			graphics2D.transform(at2);
			graphics2D.setColor(Color.white);
			graphics2D.fillOval(stringX - 5, stringY - stringHeight - 2, stringWidth + 10, stringHeight + 10);
			graphics2D.setColor(oldColor);
			graphics2D.drawString(c.getRelationString(), stringX, stringY);
			graphics2D.transform(inverse);
		} catch (NoninvertibleTransformException e) {
		}
	}

	/**
	 * Notes need the feature enabled and, when restricted, a selected constraint; blank or
	 * whitespace-only notes are skipped.
	 */
	private boolean shouldPaintNoteLabels(ConstraintWrapper constraint) {
		if (_constraintLayer._configuration.getShowConstraintNotes()
				&& (!_constraintLayer._configuration.getOnlyShowNotesForSelectedConstraints() || _constraintLayer
						.isSelectedDirectlyOrIndirectly(this, constraint))) {
			String note = constraint.getNote();
			if (note != null && !note.trim().equals("")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Places the label midway between the reference point and ctrl, rotated to follow the
	 * direction from the reference point to ctrl.
	 */
	protected void determineLabelPos(Point2D.Double ctrl, Point stringRefPos, Point stringPos, AffineTransform at2) {
		double theta = Math.atan2(ctrl.y - (int) stringRefPos.getY(), ctrl.x - (int) stringRefPos.getX());
		int stringX = (int) ((ctrl.x + stringRefPos.getX()) / 2.0);
		int stringY = (int) ((ctrl.y + stringRefPos.getY()) / 2.0);
		at2.rotate(theta, stringX, stringY);
		stringPos.setLocation(stringX, stringY);
	}

	/**
	 * The GEQ qualifier swaps which element counts as first. A null child always gives false.
	 */
	protected boolean firstIsChild(ConstraintWrapper c) {
		if (_child == null) {
			return false;
		}
		Identifier firstId = reverseConstraint(c) ? c.getSecondElement() : c.getFirstElement();
		return Objects.equals(_child.getUniqueName(), firstId);
	}

	/**
	 * Unlike firstIsChild, a null child gives true here.
	 */
	protected boolean secondIsChild(ConstraintWrapper c) {
		if (_child == null) {
			return true;
		}
		Identifier secondId = reverseConstraint(c) ? c.getFirstElement() : c.getSecondElement();
		return Objects.equals(_child.getUniqueName(), secondId);
	}

	/**
	 * Takes one root of the quadratic, a point on the bisector at the given distance from the
	 * midpoint. A negative discriminant is clamped to zero, giving the single vertex root. For
	 * example, with segment (0,0) to (0,100): slope 0, b 50, A 1, B 0, C 0; at distance 40.05 the
	 * plus root gives ctrl (40.05, 50).
	 */
	protected Point2D.Double findControlPoint(LineValues lineValues, double distance, boolean plusRoot) {
		double C = (lineValues.C - distance * distance);
		double innerPart = (lineValues.B * lineValues.B) - (4 * lineValues.A * C);
		if (innerPart < 0) {
			// clamp a negative discriminant to zero
			innerPart = 0;
		}
		double num = -lineValues.B + (plusRoot ? 1 : -1) * Math.sqrt(innerPart);
		double denom = (2 * lineValues.A);
		double ctrlX = num / denom;
		double ctrlY = (lineValues.slope * ctrlX + lineValues.intercept);

		return new Point2D.Double(ctrlX, ctrlY);
	}

	/**
	 * Quadratic coefficients for the bisector-circle intersection, plus the bisector's slope and
	 * intercept.
	 */
	class LineValues {
		double A;
		double B;
		double C;
		double slope;
		double intercept;
	}

	/**
	 * A triangle with its tip at (x,y) and its base height above it, sized from the outer scale
	 * clamped to 0.5 to 1. At scale 1 without highlight, height is 12 and the base corners are x−4
	 * and x+4 at y−12.
	 */
	class ArrowHead extends Polygon {
		private static final long serialVersionUID = 1L;
		double scale;
		int height, width;

		public ArrowHead(int x, int y, boolean highlightConstraint) {
			super(new int[3], new int[3], 3);

			scale = getScale();
			if (scale < 0.5) {
				scale = 0.5;
			} else if (scale > 1) {
				scale = 1.0;
			}
			height = (int) (12 * scale);
			int multiplier = (highlightConstraint) ? 12 : 8;
			width = (int) (multiplier * scale);
			xpoints[0] = x;
			ypoints[0] = y;
			ypoints[1] = ypoints[2] = y - height;
			xpoints[1] = x - width / 2;
			xpoints[2] = x + width / 2;
		}
	}

	public LinkedPlotElement getChild() {
		return _child;
	}

	public LinkedPlotElement getParent() {
		return _parent;
	}

	/**
	 * Unions 1 by 1 rectangles at the anchors and elbows with the shapes from the last draw, so it
	 * is widest right after painting.
	 */
	public Rectangle getBounds() {
		Rectangle rect = new Rectangle(_start.x, _start.y, 1, 1);
		rect = rect.union(new Rectangle(_end.x, _end.y, 1, 1));
		if (_polylineCoords != null) {
			for (final Point p : _polylineCoords) {
				rect = rect.union(new Rectangle(p.x, p.y, 1, 1));
			}
		}

		for (final Shape curve : _curves) {
			rect = rect.union(curve.getBounds());
		}

		return rect;
	}

	/**
	 * Rounds raw coordinates to whole pixels; an empty polyline yields an immutable empty list.
	 */
	public List<Point> getTranslatedPolylineCoords(Point parentCenter, Point childCenter/* only used in subclasses */) {
		Polyline rawPoints = getPolylineCoords();
		if (rawPoints.getPoints().isEmpty()) {
			return Collections.emptyList();
		}
		List<Point> points = new ArrayList<Point>();
		for (Point2D rawPoint : rawPoints.getPoints()) {
			points.add(new Point((int) Math.round(rawPoint.getX()), (int) Math.round(rawPoint.getY())));
		}
		return points;
	}

	public Polyline getPolylineCoords() {
		return Polyline.EMPTY;
	}

	public Set<Point> getIntersections() {
		return _intersections;
	}

	public Set<Point> getTranslatedIntersections() {
		// Null here means no intersection dots are painted.
		return null;
	}

	protected List<Point> manipulatePolylineCoords(Point first, Point second, List<Point> polylineCoords) {
		return polylineCoords;
	}

	/**
	 * Only a temporal constraint with qualifier GEQ is reversed.
	 */
	public boolean reverseConstraint(ConstraintWrapper c) {
		if (c instanceof TemporalConstraintWrapper) {
			String qualifier = ((TemporalConstraintWrapper) c).getQualifier();
			return ("GEQ".equals(qualifier));
		}
		return false;
	}

	public Point getStart() {
		return _start;
	}

	public Point getEnd() {
		return _end;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Point> getPolylineCoordsForLink() {
		return _polylineCoords;
	}

	/**
	 * Returns the constraints that the ConstraintLayer reports as visible.
	 */
	public List<ConstraintWrapper> getVisibleConstraints() {
		// Keeps the entity's constraint order, which fixes each constraint's fan position and draw
		// order.
		List<ConstraintWrapper> visible = new ArrayList<ConstraintWrapper>();
		for (ConstraintWrapper constraint : getEntity().getConstraints()) {
			if (_constraintLayer.isConstraintVisible(this, constraint)) {
				visible.add(constraint);
			}
		}
		return visible;
	}

	protected boolean hasVisibleConstraints() {
		// Stops at the first visible constraint instead of building the full list.
		for (ConstraintWrapper constraint : getEntity().getConstraints()) {
			if (_constraintLayer.isConstraintVisible(this, constraint)) {
				return true;
			}
		}
		return false;
	}

}
