/*
 * Holds the layout state of one graph node: its user object, a double-precision location, layer,
 * index, position, size ratios with optional absolute sizes, a type separating real nodes from
 * dummies, a measure, and the cluster link that ArrangeableCluster sets. The nested Guava
 * Predicate and Function classes let node collections be filtered, mapped to layers or relayered;
 * LayerCalculator uses GetLayer to find the smallest layer. The hash code comes from the user
 * object, so a node must carry a non-null user object before it goes into a hash set or map.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.Compactible;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.SparseLayerComponent;
import com.drarator.aurora.util.Pair;

import java.awt.Point;
import java.awt.geom.Point2D;

public class ArrangeableNode implements Compactible, SparseLayerComponent {

	private final Object _userObject;
	
	/**
	 * Matches every node whose type is not V.
	 */
	public static class IsDummy implements Predicate<ArrangeableNode> {
		@Override
		public boolean apply(ArrangeableNode node) {
			return node.isDummy();
		}
	}
	
	public static class GetLayer implements Function<ArrangeableNode, Integer> {
		@Override
		public Integer apply(ArrangeableNode node) {
			return node.getLayer();
		}
	}
	
	/**
	 * Takes a (node, layer) pair and applies the layer as a side effect; the result is always null
	 * because the return type is Void.
	 */
	public static class SetLayer implements Function<Pair<ArrangeableNode, Integer>, Void>{
		@Override
		public Void apply(Pair<ArrangeableNode, Integer> nodeLayer) {
			nodeLayer.getFirst().setLayer(nodeLayer.getSecond());
			return null;
		}
	}
	
	/**
	 * V is the only non-dummy type; HorizontalCoordinateAssigner places P nodes left of the layer
	 * start and Q nodes right of it.
	 */
	public enum Type {
		V, // node that visualizes an actual element in the model
		P, // dummy node
		Q, // dummy node
		R; // dummy node
	}
	/**
	 * getLocation hands out this same object, so a caller that changes the returned point moves
	 * the node.
	 */
	private final Point2D.Double _location = new Point2D.Double();
	
	/**
	 * -1 means no layer has been assigned yet; LayerCalculator shifts layers after calculateLayers
	 * so the smallest becomes 0.
	 */
	private int _layer = -1;
	private int _index = 0;
	private int _position = 0;
	
	private double _heightRatio = 1.0;
	private double _widthRatio = 1.0;
	
	private boolean _useAbsoluteHeight = false;
	private boolean _useAbsoluteWidth = false;
	private double _absoluteHeight = 0;
	private double _absoluteWidth = 0;
	
	ArrangeableCluster _associatedCluster;
	
	private Type _type = Type.V;
	
	private double _measure;
	
	public int _color = 0;
	public boolean _highlight = false;
	
	@Deprecated
	public static enum Partition {
		HEAD, TAIL;
	};

	@Deprecated
	private Partition _partition = null;
	
	public ArrangeableNode(Object userObject) {
		_userObject = userObject;
	}
	
	

	public void setType(Type type) {
		_type = type;
	}
	
	public Type getType() {
		return _type;
	}

	/**
	 * Any type other than V counts as a dummy.
	 */
	public boolean isDummy() {
		if (_type != Type.V) {
			return true;
		} else {
			return false;
		}
	}

	public double getX() {
		return _location.x;
	}

	public double getY() {
		return _location.y;
	}

	public Point2D getLocation() {
		return _location;
	}
	
	public Point getLocationPoint() {
		// Each coordinate is rounded to the nearest integer, e.g. (2.5, -1.4) becomes (3, -1).
		return new Point((int)Math.round(_location.getX()), (int)Math.round(_location.getY()));
	}

	public void setX(double x) {
		_location.x = x;
	}

	public void setY(double y) {
		_location.y = y;
	}
	
	public double getHeightRatio() {
		return _heightRatio;
	}
	
	public void setHeightRatio(double heightRatio) {
		_heightRatio = heightRatio;
	}

	public double getWidthRatio() {
		return _widthRatio;
	}
	
	public void setWidthRatio(double widthRatio) {
		_widthRatio = widthRatio;
	}
	
	/**
	 * @return the _widthRatio
	 */
	public double getWidthScaleFactor() {
		// Returns the same field as getWidthRatio; the two getters cannot differ.
		return _widthRatio;
	}

	/**
	 * @return the _heightRatio
	 */
	public double getHeightScaleFactor() {
		// Returns the same field as getHeightRatio.
		return _heightRatio;
	}

	/**
	 * @return the _absoluteHeight
	 */
	public double getAbsoluteHeight() {
		return _absoluteHeight;
	}

	/**
	 * @param absoluteHeight the _absoluteHeight to set. Setting this will cause _useAbsoluteHeight to be true.
	 */
	public void setAbsoluteHeight(double absoluteHeight) {
		_absoluteHeight = absoluteHeight;
		// Setting a value also turns on the flag; call setUseAbsoluteHeight(false) afterwards to
		// keep the value but fall back to the default size.
		_useAbsoluteHeight = true;
	}

	/**
	 * @return the _absoluteWidth
	 */
	public double getAbsoluteWidth() {
		return _absoluteWidth;
	}
	
	/**
	 * @param absoluteWidth the _absoluteWidth to set. Setting this will cause _useAbsoluteWidth to be true.
	 */
	public void setAbsoluteWidth(double absoluteWidth) {
		_absoluteWidth = absoluteWidth;
		// Likewise turns on absolute width; HorizontalCoordinateAssigner then uses this width in
		// place of the default element width.
		_useAbsoluteWidth = true;
	}

	/**
	 * @return the _useAbsoluteHeight
	 */
	public boolean isUseAbsoluteHeight() {
		return _useAbsoluteHeight;
	}
	
	/**
	 * @param useAbsoluteHeight the _useAbsoluteHeight to set
	 */
	public void setUseAbsoluteHeight(boolean useAbsoluteHeight) {
		_useAbsoluteHeight = useAbsoluteHeight;
	}
	
	/**
	 * @return the _useAbsoluteWidth
	 */
	public boolean isUseAbsoluteWidth() {
		return _useAbsoluteWidth;
	}
	
	/**
	 * @param useAbsoluteWidth the _useAbsoluteWidth to set
	 */
	public void setUseAbsoluteWidth(boolean useAbsoluteWidth) {
		_useAbsoluteWidth = useAbsoluteWidth;
	}
	
	public void setLayer(int layer) {
		_layer = layer;
	}

	public int getLayer() {
		return _layer;
	}

	@Override
	public void setIndex(int index) {
		_index = index;
	}

	@Override
	public int getIndex() {
		return _index;
	}

	@Override
	public int size() {
		// A single node always reports a size of 1.
		return 1;
	}

	@Override
	public void setPosition(int pos) {
		_position = pos;
	}

	@Override
	public int getPosition() {
		return _position;
	}

	public void setMeasure(double measure) {
		this._measure = measure;
	}

	public double getMeasure() {
		return _measure;
	}

	public Object getUserObject() {
		return _userObject;
	}

	@Deprecated
	public Partition getPartition() {
		return _partition;
	}
	
	@Deprecated
	public void setPartition(Partition p) {
		_partition = p;
	}
	
	public void setAssociatedCluster(ArrangeableCluster cluster) {
		_associatedCluster = cluster;
	}
	
	public ArrangeableCluster getAssociatedCluster() {
		return _associatedCluster;
	}
	
	@Override
	public String toString() {
		return String.format("Node[%s]", _userObject);
	}
	
	@Override
	public int hashCode() {
		// Two nodes wrapping user objects with equal hash codes land in the same hash bucket.
		return _userObject.hashCode();
	}
}
