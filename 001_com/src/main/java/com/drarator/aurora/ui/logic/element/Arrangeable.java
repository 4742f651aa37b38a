package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * An element that can be arranged in a diagram.
 */
public interface Arrangeable extends ArrangeableProvider {

	/**
	 * Set the (x,y) position of this Arrangeable.
	 *
	 * @param x the horizontal coordinate at which to place this Arrangeable.
	 *
	 * @param y the vertical coordinate at which to place this Arrangeable.
	 */
	void setPosition (double x, double y);

	/**
	 * Return the horizontal position of this Arrangeable.
	 *
	 * @return the horizontal position of this Arrangeable.
	 */
	double getX();

	/**
	 * Return the vertical position of this Arrangeable.
	 *
	 * @return the vertical position of this Arrangeable.
	 */
	double getY();

	/**
	 * Return the height required to display this Arrangeable regardless
	 * of horizontal scale.
	 *
	 * @return 0 to indicate that the height of this Arrangeable should be
	 * supplied dynamically, or a positive value otherwise.
	 */
	double getAbsoluteHeight();
	
	/**
	 * Return the width required to display this Arrangeable regardless
	 * of vertical scale.
	 *
	 * @return 0 to indicate that the width of this Arrangeable should be
	 * supplied dynamically, or a positive value otherwise.
	 */
	double getAbsoluteWidth();

	/**
	 * Return true if we should use whatever value getAbsoluteHeight might return,
	 * or false if we should use the height supplied dynamically using the
	 * current scale factor.
	 *
	 * @return true if we should use the absolute height of this Arrangeable,
	 * or false if we shouldn't.
	 */
	boolean isUseAbsoluteHeight();
	
	/**
	 * Return true if we should use whatever value getAbsoluteWidth might return,
	 * or false if we should use the width supplied dynamically using the
	 * current scale factor.
	 *
	 * @return true if we should use the absolute width of this Arrangeable,
	 * or false if we shouldn't.
	 */
	boolean isUseAbsoluteWidth();

	/**
	 * Return the names of any Constraints that constrain this Arrangeable
	 * upon another Arrangeable.
	 *
	 * @return the names of any Constraints that constrain this Arrangeable
	 * upon another Arrangeable.
	 */
	List<Identifier> getConstraints();

	/**
	 * Return the name of the ModelElement held by this Arrangeable.
	 *
	 * @return the name of the ModelElement held by this Arrangeable.
	 */
	Identifier getUniqueName();

    /**
     * Store the pixel coordinates for the logical polyline represented by this 
     * Arrangeable, as rendered by an Arrangeable at the other end.
     *
     * @param other the other Arrangeable
     *
     * @param pline a Polyline for this Arrangeable
     */
    void putPolylineCoords (Arrangeable other, Polyline pline);

    /**
     * Get the last stored coordinates for the Polyline representing *this*
     * Arrangeable, as rendered by an Arrangeable at the other end.
     *
     * @param other the other Arrangeable
     *
     * @return the last stored coordinates for the Polyline representing *this*
     * Arrangeable, as rendered by an Arrangeable at the other end.
     */
    Polyline getPolylineCoords (Arrangeable other);

    /**
     * Get the PolylineTable for this Arrangeable.
     *
     * @return the PolylineTable for this Arrangeable.
     */
    PolylineTable getPolylineTable();

    /**
     * Set the PolylineTable for this Arrangeable.
     *
     * @param polylineTable new PolylineTable for this Arrangeable.
     */
    void setPolylineTable(PolylineTable polylineTable);

    /** 
     * Clear out the associated PolylineTable.
     */
    void clearPolylineCoords();

	/**
	 * Return the GuiModelElementWrapper under this Arrangeable, or
	 * null if there is none.
	 *
	 * @return the GuiModelElementWrapper under this Arrangeable, or
	 * null if there is none.
	 */
	GuiModelElementWrapper getGuiModelElement();

	/**
	 * Return the ordinal (zero-based) of the group in which this Arrangeable
	 * should be placed.
	 *
	 * @return the ordinal (zero-based) of the group in which this Arrangeable
	 * should be placed.
	 */
	int getGroup();

	/**
	 * Return the relation which this Arrangeable and a given other
	 * represent.
	 *
	 * @return the relation which this Arrangeable and a given other
	 * represent.  
	 */
	Object getQualifier();

    /**
     * Add an intersection point to this Arrangeable's PolylineTable.
     *
     * @param key the key for which this Point2D intersection occurs.
     *
     * @param intersection the intersection point.
     */
    void addIntersection (PolylineTable.TargetKey key, Point2D intersection);

    /**
     * Get the intersection points between this Arrangeable and the given
     * other.
     *
     * @param other the other Arrangeable.
     *
     * @return the Point2Ds at which polylines drawn from this Arrangeable
     * and the other intersect.
     */
    List<Point2D> getIntersections (Arrangeable other);

	/**
	 * Return all associated Arrangeables.
	 */
	Arrangeable[][] getAssociatedArrangeables();

}
