package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * Utility functionality to determine suitable candidates for a node label based on the connection
 * location.
 */
class LabelCandidateSelector
{

	/**
	 * Returns the closest candidate to a given location, preferring candidates whose box contains
	 * the location.
	 * @param connectionLocation the location to determine the closest candidate to.
	 */
	public static final LabelCandidate findClosestCandidate( final YList candidates,
																													 final YPoint connectionLocation )
	{
		// Empty list returns null.
		LabelCandidate closest = null;
		LabelCandidate insideCandidate=null;
		double dist = Double.MAX_VALUE;
		double insideDist = Double.MAX_VALUE;
		// Comparisons are strict, so on equal distances the first candidate in cursor order wins.
		for( ICursor cursor = candidates.cursor(); cursor.ok(); cursor.next() )
		{
			final LabelCandidate candidate = (LabelCandidate) cursor.current();
			final YPoint center = candidate.getBox().getCenter();
			double currentDist = YPoint.distance( connectionLocation, center );
			if( currentDist < dist )
			{
				dist = currentDist;
				closest = candidate;
			}
			// Zero tolerance: a location on the box boundary may not count as inside.
			if(currentDist<insideDist && YOrientedRectangle.contains(candidate.getBox(), connectionLocation, 0))
			{
				insideDist = currentDist;
				insideCandidate = candidate;
			}
		}
		// Any containing candidate beats a closer one that does not contain the location.
		if(insideCandidate!=null)
		{
			return (insideCandidate);
		}
		return closest;
	}

	/**
	 * Creates an oriented rectangle with the same width, height and center as the given
	 * <code>source</code> rectangle, but with the default orientation.
	 */
	public static final YOrientedRectangle copyCentered( final YOrientedRectangle source )
	{
		final YPoint anchor = source.getCenter();
		// Built at the origin with the default orientation, then moved so its center matches the
		// source's center.
		final YOrientedRectangle dest = new YOrientedRectangle( 0.0, 0.0, source.getWidth(), source.getHeight() );
		dest.setCenter( anchor.x, anchor.y );
		return dest;
	}
}
