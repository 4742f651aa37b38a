/*
 * Draws and edits one PERT link between a parent and a child plot element. The link's elbow points
 * are kept in model units in the parent arrangeable's polyline table, keyed by the child
 * arrangeable. Model coordinates become screen points through the plot logic's X and Y axis logic,
 * with Y resolved in the parent element's section. Elbow hit tests feed createControlPoint, which
 * adds draggable control points to the constraint layer. setPosition recomputes the ports and
 * repositions every control point, while destroy or clearControlPoints takes them off the layer
 * again, and note label painting records label bounds in the layer's note label logic for later
 * hit tests.
 */
package com.drarator.aurora.ui.plugins.pert.constraints;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.Polyline;
import com.drarator.aurora.ui.logic.element.PolylineTable;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotElement;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLocation;
import com.drarator.aurora.ui.plugins.plot.component.LinkedPlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintEntity;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.constraints.NoteLabelPainter;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PertConstraintElement extends ConstraintElement {
	
	/**
	 * Half the side of the square hit box that findNewElbowIndex builds around a click, which
	 * gives a 10 by 10 pixel area.
	 */
	private static final int CLOSE_CLICK = 5;

	/**
	 * Holds the control points made by createControlPoint, each of which is also a child of the
	 * constraint layer; the list object is the lock used when adding, removing or clearing them.
	 */
	public final List<ConstraintControlPoint> _controlPoints = new ArrayList<>();

	public PertConstraintElement(ConstraintEntity entity,
			LinkedPlotElement parent, LinkedPlotElement child,
			ConstraintLayer constraintLayer, LinkedPlotLogic plotLogic,
			boolean displayText) {
		super(entity, parent, child, constraintLayer, plotLogic,
				displayText);
	}

	@Override
	public PertConstraintLayer getConstraintLayer() {
		return (PertConstraintLayer) super.getConstraintLayer();
	}

	@Override
	public PertPlotElement getParent() {
		return (PertPlotElement) super.getParent();
	}

	@Override
	public PertPlotElement getChild() {
		return (PertPlotElement) super.getChild();
	}

	@Override
	public PertPlotLogic getLogic() {
		return (PertPlotLogic) super.getLogic();
	}

	@Override
	protected double getXScale() {
		return getLogic().getXAxisLogic().getScale();
	}

	@Override
	protected double getYScale() {
		return getLogic().getYAxisLogic().getScale();
	}

	/**
	 * Overwrites the inherited start point in place instead of replacing the object; setPosition
	 * passes the screen location of the source port here.
	 */
	protected void setSourcePort(Point start) {
		_start.setLocation(start);
	}

	protected void setTargetPort(Point end) {
		_end.setLocation(end);
	}
	
	@Override
	public Polyline getPolylineCoords() {
		return getParent().getArrangeable().getPolylineCoords(getChild().getArrangeable());
	}
	
	/**
	 * The EMPTY table is matched by identity and never written to: a new table is first attached
	 * to the parent, so the polyline for this child is stored per parent.
	 */
	public void setPolylineCoords(Polyline polylineCoords) {
		PolylineTable polylineTable = getParent().getArrangeable().getPolylineTable();
		if (polylineTable == PolylineTable.EMPTY) {
			polylineTable = new PolylineTable();
			getParent().getArrangeable().setPolylineTable(polylineTable);
		}
		polylineTable.setPolyline(getChild().getArrangeable(), polylineCoords);
	}

	@Override
	public Set<Point> getTranslatedIntersections() {
		List<Point2D> intersections = getParent().getArrangeable()
				.getIntersections(getChild().getArrangeable());
		// A null list from the arrangeable is passed on as null; otherwise the result is a set, so
		// intersections landing on the same screen pixel collapse into one point.
		if (intersections == null) {
			return null;
		}
		
		Set<Point> translated = new HashSet<>(intersections.size());
		// Iterates over a copy of the list, and points with a negative Y are skipped and never
		// mapped to the screen.
		for (Point2D coord : Lists.newArrayList(intersections)) {
			if(coord.getY() < 0)
			{
				continue;
			}
											
			int translatedX = getLogic().getXAxisLogic().getScreenLocation(Double.valueOf(coord.getX()));
			int translatedY = getLogic().getYAxisLogic().getScreenLocation(new PertYAxisLocation(getParent().getSection(), coord.getY()), false);
			
			translated.add(new Point(translatedX, translatedY));
		}
		return translated;
	}

	@Override
	public List<Point> getTranslatedPolylineCoords(Point parentCenter,
			Point childCenter) 
	{
													
		Polyline polyline = getPolylineCoords();
		// An empty polyline yields the immutable empty list, so callers must not add to the
		// result.
		if (polyline.getPoints().isEmpty()) {
			return Collections.emptyList();
		}
		
		List<Point> translated = new ArrayList<>();
		for (Point2D coords : polyline.getPoints()) {
			int translatedX = getLogic().getXAxisLogic().getScreenLocation(Double.valueOf(coords.getX()));
			int translatedY = getLogic().getYAxisLogic().getScreenLocation(new PertYAxisLocation(getParent().getSection(), coords.getY()));
			
			translated.add(new Point(translatedX, translatedY));
		}
		
		return translated;
	}

	@Override
	public void destroy() {
		// The base teardown runs first, and then, under the list lock, each control point is taken
		// off the layer and the list is emptied.
		super.destroy();
		synchronized (_controlPoints) {
			for (ConstraintControlPoint controlPoint : _controlPoints) {
				getConstraintLayer().remove(controlPoint);
			}
			_controlPoints.clear();
		}
	}

	/**
	 * Tests the untranslated polyline points, so rect must use the same model units; it returns
	 * matching elbow indices in polyline order, or an empty array.
	 */
	public int[] findElbowsInRectangle(Rectangle rect) {
		List<Integer> indices = new ArrayList<>();

		int index = 0;
		for (Point2D coords : getPolylineCoords().getPoints()) {
			if (rect.contains(coords)) {
				indices.add(Integer.valueOf(index));
			}
			++index;
		}

		int[] indexArray = new int[indices.size()];
		for (int i = 0; i < indexArray.length; ++i) {
			indexArray[i] = indices.get(i).intValue();
		}

		return indexArray;
	}

	public int findElbowIndex(int x, int y) {
		// An 8 by 8 box centred on (x, y); the first point of the inherited _polylineCoords inside
		// it wins, and a miss or null coordinates give -1.
		Rectangle rec = new Rectangle(x - 4, y - 4, 8, 8);

		if (_polylineCoords != null) {
			int index = 0;
			for (Point coords : _polylineCoords) {
				if (rec.contains(coords)) {
					return index;
				}
				++index;
			}
			return -1;
		} else {
			return -1;
		}

	}

	/**
	 * Segment i runs from the previous point (the link start for i = 0) to point i. With two
	 * points, a hit on start to point 0 returns 0 and point 0 to point 1 returns 1. A miss returns
	 * 2, the point count, and null coordinates return 0.
	 */
	public int findNewElbowIndex(int x, int y) {
		int index = 0;

		Rectangle rec = new Rectangle(x - (CLOSE_CLICK), y - (CLOSE_CLICK),
				2 * (CLOSE_CLICK), 2 * (CLOSE_CLICK));

		if (_polylineCoords != null) {
			double currX = getStart().x;
			double currY = getStart().y;

			for (Point2D coords : _polylineCoords) {
				Line2D line = new Line2D.Double(currX, currY, coords.getX(), coords.getY());
				if (line.intersects(rec)) {
					return index;
				}
				++index;
				currX = coords.getX();
				currY = coords.getY();
			}
		}

		return index;
	}

	@Override
	public void setPosition() {
		super.setPosition();
		
		getPolylineCoords().getSourcePort().ifPresent((sourcePort) -> {
			// Source port X is the parent's centre (relative X plus half its width) plus the
			// port's X offset; relative X 10, width 4 and offset 1 give model X 13, which is then
			// mapped to the screen.
			int translatedX = getLogic().getXAxisLogic().getScreenLocation(Double.valueOf(getParent().getRelativeX() + (getParent().getRelativeWidth() / 2) + sourcePort.getX()));
			int translatedY = getLogic().getYAxisLogic().getScreenLocation(new PertYAxisLocation(getParent().getSection(), getParent().getRelativeY() + sourcePort.getY()));
			
			setSourcePort(new Point(translatedX, translatedY));
		});
		
		// The target port is placed the same way, from the child's centre and relative Y plus the
		// port offsets.
		getPolylineCoords().getTargetPort().ifPresent((targetPort) -> {
			int translatedX = getLogic().getXAxisLogic().getScreenLocation(Double.valueOf(getChild().getRelativeX() + (getChild().getRelativeWidth() / 2) + targetPort.getX()));
			int translatedY = getLogic().getYAxisLogic().getScreenLocation(new PertYAxisLocation(getParent().getSection(), getChild().getRelativeY() + targetPort.getY()));
			
			setTargetPort(new Point(translatedX, translatedY));
		});
		
		// Control points are repositioned after the ports, once the link's own position has been
		// updated.
		for (ConstraintControlPoint controlPoint : _controlPoints) {
			controlPoint.setPosition();
		}
		
	}

	public ConstraintControlPoint createControlPoint(int index) {
		List<Point2D> thePolylineCoords = getPolylineCoords().getPoints();
		ConstraintControlPoint controlPoint;
		// An out-of-range index or a null point list creates nothing and returns null.
		if (thePolylineCoords != null && index >= 0
				&& index < thePolylineCoords.size()) {
			Point2D elbow = thePolylineCoords.get(index);
			
			// The new point is tracked in _controlPoints and added to the layer at index 0, then
			// positioned at once.
			controlPoint = new ConstraintControlPoint(getConstraintLayer(), this, elbow);
			synchronized (_controlPoints) {
				_controlPoints.add(controlPoint);
			}
			getConstraintLayer().add(controlPoint, 0);
			controlPoint.setPosition();
		} else {
			controlPoint = null;
		}

		return controlPoint;
	}

	public void removeControlPoint(ConstraintControlPoint controlPoint) {
		// List and layer removal share one lock so the two stay in step.
		synchronized (_controlPoints) {
			_controlPoints.remove(controlPoint);
			getConstraintLayer().remove(controlPoint);
		}
	}

	public void clearControlPoints() {
		synchronized (_controlPoints) {
			for (ConstraintControlPoint controlPoint : _controlPoints) {
				getConstraintLayer().remove(controlPoint);
			}
			_controlPoints.clear();
		}
	}

	@Override
	protected void maybePaintNoteLabel(ConstraintWrapper constraint, Graphics2D graphics2D) {
		// Bounds are dropped before painting, so if no label is painted on this call, no stale
		// rectangle is left for the layer's hit tests.
		getConstraintLayer().getConstraintNoteLabelLogic().removeLabelBounds(constraint);
		
		super.maybePaintNoteLabel(constraint, graphics2D);
	}

	@Override
	protected void doPaintNoteLabel(ConstraintWrapper constraint, Graphics2D graphics2D) {
		// After the base class paints, the bounds the painter reports are stored for this
		// constraint; the cast relies on getNoteLabelPainter returning the PertNoteLabelPainter
		// instance.
		super.doPaintNoteLabel(constraint, graphics2D);
		
		PertConstraintLayer.ConstraintNoteLabelLogic labelLogic = getConstraintLayer().getConstraintNoteLabelLogic();
		PertNoteLabelPainter pertPainter = (PertNoteLabelPainter) getNoteLabelPainter();
		
		labelLogic.setLabelBounds(constraint, pertPainter.getLabelBounds());
	}
	
	@Override
	protected NoteLabelPainter getNoteLabelPainter() {
		return PertNoteLabelPainter.getInstance();
	}

}
