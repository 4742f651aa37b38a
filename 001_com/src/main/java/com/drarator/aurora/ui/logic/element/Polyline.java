package com.drarator.aurora.ui.logic.element;

import java.awt.geom.Point2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * The bend points of a drawn link between two arrangeables, optionally with the port locations
 * (relative to the centres of the source and target nodes) at which the link leaves and enters.
 * Only the bend points are saved; ports are layout results that are worked out again.
 */
public class Polyline implements Externalizable {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared "no polyline" placeholder; callers compare against it by identity. It holds no
	 * points and cannot be changed.
	 */
	public static final Polyline EMPTY = new Polyline(Collections.<Point2D>emptyList());

	private List<Point2D> _points;
	/**
	 * Ports are transient and readExternal does not restore them, so a read polyline has no ports
	 * until the layout sets them.
	 */
	private transient Point2D _sourcePort;
	private transient Point2D _targetPort;

	/**
	 * Externalizable needs this public no-argument constructor to read objects back.
	 */
	public Polyline() {
		_points = new ArrayList<Point2D>();
	}

	private Polyline(List<Point2D> points) {
		_points = points;
	}

	/**
	 * The bend points in path order; the list is live.
	 */
	public List<Point2D> getPoints() {
		return _points;
	}

	/**
	 * Replaces the bend points with a copy of the given list.
	 */
	public void setPoints(List<Point2D> points) {
		// A copy, so later changes to the caller's list do not show here.
		_points = new ArrayList<Point2D>(points);
	}

	public void addPoint(Point2D point) {
		_points.add(point);
	}

	/**
	 * Inserts a bend point at the given position in the path (0 is next to the source).
	 */
	public void addPoint(int index, Point2D point) {
		_points.add(index, point);
	}

	/**
	 * Removes the first bend point equal to the given one.
	 *
	 * @return whether the polyline held such a point
	 */
	public boolean removePoint(Point2D point) {
		// Matches by coordinates through Point2D equality, not by identity.
		return _points.remove(point);
	}

	/**
	 * Removes all bend points, so the link is drawn straight.
	 */
	public void clear() {
		_points.clear();
	}

	public int size() {
		return _points.size();
	}

	public Optional<Point2D> getSourcePort() {
		return Optional.ofNullable(_sourcePort);
	}

	public void setSourcePort(Point2D sourcePort) {
		_sourcePort = sourcePort;
	}

	public Optional<Point2D> getTargetPort() {
		return Optional.ofNullable(_targetPort);
	}

	public void setTargetPort(Point2D targetPort) {
		_targetPort = targetPort;
	}

	/**
	 * Points are written as two parallel arrays, xs then ys, each with one entry per point.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// For the points (1,2) and (3,4) this writes xs = {1,3}, then ys = {2,4}.
		double[] xs = new double[_points.size()];
		double[] ys = new double[_points.size()];
		for (int i = 0; i < _points.size(); i++) {
			xs[i] = _points.get(i).getX();
			ys[i] = _points.get(i).getY();
		}
		out.writeObject(xs);
		out.writeObject(ys);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		double[] xs = (double[])in.readObject();
		double[] ys = (double[])in.readObject();
		_points = new ArrayList<Point2D>();
		// Only as many points as the shorter array holds are read; they come back as
		// Point2D.Double.
		for (int i = 0; i < xs.length && i < ys.length; i++) {
			_points.add(new Point2D.Double(xs[i], ys[i]));
		}
	}

	@Override
	public String toString() {
		return "Polyline" + _points;
	}
}
