/*
 * Measures Euclidean distances between possibly turned boxes, axis-aligned rectangles, segments
 * and points, returning 0 when a containment or crossing test succeeds. Boxes whose up vector is
 * exactly one of the four axis directions are converted into plain rectangles. Other boxes are
 * tested for containment within EPSILON and then measured edge by edge, using the point array from
 * y.I.N.Ą as a closed polygon. Every measurement reduces to pointSegmentDistance, which takes its
 * coordinates as x1, x2, y1, y2 rather than as point pairs.
 */
package y.J;

class DistanceUtil
    {
    private static final double EPSILON = 0.001;

    private DistanceUtil()
        {
        // no instance
        }

    private static boolean isAxisAligned( final y.I.N box )
        {
        // The comparisons are exact, so an up vector that is off an axis by any rounding error
        // takes the general polygon path.
        return (box.getUpX() == 0 && box.getUpY() == -1) ||
            (box.getUpX() == 0 && box.getUpY() == 1) ||
            (box.getUpX() == -1 && box.getUpY() == 0) ||
            (box.getUpX() == 1 && box.getUpY() == 0);
        }

    private static y.I.M toRectangle( final y.I.N box )
        {
        // The anchor is a corner of the box, and the sides extend from it according to the up
        // vector. For up (0, -1), anchor (5, 30) with w 10 and h 4 gives (5, 26, 10, 4). For up
        // (0, 1), the box extends toward smaller x and larger y instead. Sideways boxes swap width
        // and height.
        if( box.getUpX() == 0 && box.getUpY() == -1 )
            {
            return new y.I.M( box.getAnchorX(), box.getAnchorY() - box.getHeight(), box.getWidth(), box.getHeight() );
            }
        if( box.getUpX() == 0 && box.getUpY() == 1 )
            {
            return new y.I.M( box.getAnchorX() - box.getWidth(), box.getAnchorY(), box.getWidth(), box.getHeight() );
            }
        if( box.getUpX() == 1 && box.getUpY() == 0 )
            {
            return new y.I.M( box.getAnchorX(), box.getAnchorY(), box.getHeight(), box.getWidth() );
            }
        if( box.getUpX() == -1 && box.getUpY() == 0 )
            {
            return new y.I.M( box.getAnchorX() - box.getHeight(), box.getAnchorY() - box.getWidth(), box.getHeight(), box.getWidth() );
            }
        return null;
        }

    static double rectBoxDistance( final y.I.M rect, final y.I.N box )
        {
        if( isAxisAligned( box ) )
            {
            return rect.Ć( toRectangle( box ) );
            }

        if( y.I.N.ā( box, rect, EPSILON ) )
            {
            return 0;
            }
        else
            {
            return rectPolygonDistance( rect, y.I.N.Ą( box ) );
            }
        }

    static double boxSegmentDistance( final y.I.N box, final y.I.I segment )
        {
        final y.I.O[] p = y.I.N.Ą( box );

        // The four edges p0-p1, p1-p2, p2-p3 and p3-p0 are each measured against the segment, so
        // the point array needs at least four entries.
        final double m = Math.min( segmentDistance( new y.I.I( p[ 0 ], p[ 1 ] ), segment ),
            segmentDistance( new y.I.I( p[ 1 ], p[ 2 ] ), segment ) );

        return Math.min( m, Math.min( segmentDistance( new y.I.I( p[ 2 ], p[ 3 ] ), segment ),
            segmentDistance( new y.I.I( p[ 3 ], p[ 0 ] ), segment ) ) );
        }

    private static double segmentSegmentDistance( final double x1, final double y1, final double x2, final double y2,
                                                  final double x3, final double y3, final double x4, final double y4 )
        {
        // Reorders the point-pair arguments into the x1, x2, y1, y2 form that pointSegmentDistance
        // expects. Only endpoint-to-segment distances are compared, and no crossing test is made
        // here.
        return Math.min( Math.min( Math.min( pointSegmentDistance( x1, x2, y1, y2, x3, y3 ),
            pointSegmentDistance( x1, x2, y1, y2, x4, y4 ) ),
            pointSegmentDistance( x3, x4, y3, y4, x1, y1 ) ),
            pointSegmentDistance( x3, x4, y3, y4, x2, y2 ) );
        }

    static double segmentDistance( final y.I.I segment1, final y.I.I segment2 )
        {
        // A non-null result from y.I.I.Ă for the pair counts as contact. Otherwise, two segments
        // that do not meet are closest at an endpoint of one of them, so the four endpoint
        // distances give the exact answer.
        if( y.I.I.Ă( segment1, segment2 ) != null )
            {
            return 0;
            }

        return Math.min( Math.min( Math.min( segmentPointDistance( segment1, segment2.getSource() ),
            segmentPointDistance( segment1, segment2.getTarget() ) ),
            segmentPointDistance( segment2, segment1.getSource() ) ),
            segmentPointDistance( segment2, segment1.getTarget() ) );
        }

    private static double rectPolygonDistance( final y.I.M rect, final y.I.O[] polygon )
        {
        // maxx and maxy give the far corner. Each polygon edge, closed from the last vertex back
        // to the first by the modulo, is compared with all four rectangle sides. An empty polygon
        // returns Double.MAX_VALUE.
        final double maxx = rect.ʵ + rect.ƿ();
        final double maxy = rect.ʷ + rect.ǀ();
        double distance = Double.MAX_VALUE;

        for( int i = 0; i < polygon.length; i++ )
            {
            final y.I.O v1 = polygon[ i ];
            final y.I.O v2 = polygon[ (i + 1) % polygon.length ];

            // check all four sides of the rectangle, as none of the vertices might be inside the other polygon
            distance = Math.min( distance, segmentSegmentDistance( v1.ā,
                v1.Ą, v2.ā,
                v2.Ą, rect.ʵ,
                rect.ʷ, rect.ʵ,
                maxy ) );
            distance = Math.min( distance, segmentSegmentDistance( v1.ā,
                v1.Ą, v2.ā,
                v2.Ą, maxx, rect.ʷ,
                maxx, maxy ) );
            distance = Math.min( distance, segmentSegmentDistance( v1.ā,
                v1.Ą, v2.ā,
                v2.Ą, rect.ʵ,
                rect.ʷ, maxx,
                rect.ʷ ) );
            distance = Math.min( distance, segmentSegmentDistance( v1.ā,
                v1.Ą, v2.ā,
                v2.Ą, rect.ʵ,
                maxy, maxx,
                maxy ) );
            }

        return distance;
        }

    private static double rectPointDistance( final y.I.M rect, final y.I.O point )
        {
        // check if the point is inside the rectangle
        if( rect.ą( point ) )
            {
            return 0;
            }

        double distance = Double.MAX_VALUE;

        // Outside the rectangle, the answer is the nearest of its four sides: one vertical side at
        // each x edge and one horizontal side at each y edge.
        distance = Math.min( distance, pointSegmentDistance( rect.ʵ, rect.ʵ,
            rect.ʷ, rect.ʷ + rect.ǀ(),
            point.ā, point.Ą ) );
        distance = Math.min( distance, pointSegmentDistance( rect.ʵ + rect.ƿ(), rect.ʵ + rect.ƿ(),
            rect.ʷ, rect.ʷ + rect.ǀ(),
            point.ā, point.Ą ) );
        distance = Math.min( distance, pointSegmentDistance( rect.ʵ, rect.ʵ + rect.ƿ(),
            rect.ʷ, rect.ʷ, point.ā,
            point.Ą ) );
        distance = Math.min( distance, pointSegmentDistance( rect.ʵ, rect.ʵ + rect.ƿ(),
            rect.ʷ + rect.ǀ(),
            rect.ʷ + rect.ǀ(), point.ā, point.Ą ) );

        return distance;
        }

    static double boxPointDistance( final y.I.N box, final y.I.O point )
        {
        if( isAxisAligned( box ) )
            {
            return rectPointDistance( toRectangle( box ), point );
            }

        // check if the point is inside the box
        if( y.I.N.ā( box, point, EPSILON ) )
            {
            return 0;
            }

        final y.I.O[] p = y.I.N.Ą( box );
        double distance = Double.MAX_VALUE;
        for( int i = 0; i < p.length; i++ )
            {
            final y.I.O v1 = p[ i ];
            final y.I.O v2 = p[ (i + 1) % p.length ];

            distance = Math.min( distance, pointSegmentDistance( v1.ā, v2.ā,
                v1.Ą, v2.Ą, point.ā,
                point.Ą ) );
            }
        return distance;
        }

    static double pointSegmentDistance( final double x1, final double x2, final double y1, final double y2, final double xp, final double yp )
        {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double dxp = xp - x1;
        double dyp = yp - y1;
        // c1 is the dot product of A->P with A->B. A value of zero or less puts P at or before A,
        // so the distance is measured to A. This also covers a zero-length segment, where c1 is 0
        // and no division happens.
        double c1 = (dxp * dx + dyp * dy);
        double c2;

        if( c1 > 0 )
            {
            // The offsets become P->B, and a non-positive dot product puts P at or beyond B.
            // Otherwise c2 is the squared projection length, which is subtracted below to leave
            // the squared perpendicular distance. For A(0,0), B(4,0) and P(1,3): c1 is 4, the
            // offsets become (3,-3), c1 becomes 12 and c2 is 144/16 = 9, so 18 - 9 = 9 and the
            // result is 3.
            dxp = dx - dxp;
            dyp = dy - dyp;
            c1 = (dxp * dx + dyp * dy);

            if( c1 <= 0 )
                {
                c2 = 0;
                }
            else
                {
                c2 = c1 * c1 / (dx * dx + dy * dy);
                }
            }
        else
            {
            c2 = 0;
            }

        double distance = (dxp * dxp + dyp * dyp) - c2;

        // Rounding can leave the difference slightly negative, so it is clamped to 0 before the
        // square root.
        return distance < 0 ? 0 : Math.sqrt( distance );
        }

    static double segmentPointDistance( final y.I.I segment, final y.I.O point )
        {
        return pointSegmentDistance( segment.getSource().ā, segment.getTarget().ā,
            segment.getSource().Ą, segment.getTarget().Ą, point.ā(), point.Ă() );
        }
    }
