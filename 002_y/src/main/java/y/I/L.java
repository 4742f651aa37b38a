/*
 * Models a circle as a center point Ă and a radius ā, built from a radius alone, a center and
 * radius, three points on the rim, or two rim points plus a radius. Intersections are solved as
 * quadratics: Ă(y) for a horizontal line, ā(x) for a vertical one and ā(J) for a general line
 * a*x+b*y+c=0. The rectangle query reuses Ă(y) and ā(x) on the four edges and filters the hits to
 * the edge extents. Equality, hashing and ordering all use the center and the radius.
 */
package y.I;

import java.util.ArrayList;
import java.util.Iterator;

public class L implements Comparable {
    public final O Ă;
    public final double ā;

    /**
     * Creates a circle with center in the origin (0,0).
     */
    public L(final double radius) {
        this.Ă = O.Ă;
        this.ā = radius;
    }

    /**
     * Creates a circle with the given two points on the circumference, and the given radius.
     */
    public L(final O p1, final O p2, final double radius) {
        final H diff = new H(p2, p1);
        diff.ā(0.5);
        final O middle = H.ā(p1, diff);
        final H middleToCenter = H.ă(diff);
        final double diffLength = diff.Ą();
        // The factor is sqrt(radius² − diffLength²); when radius is smaller than diffLength,
        // Math.sqrt returns NaN and the center coordinates become NaN.
        middleToCenter.ā(Math.sqrt(radius*radius - diffLength*diffLength));
        this.Ă = H.ā(middle, middleToCenter);
        this.ā = radius;
    }

    /**
     * Creates a circle with the given three points on the circumference.
     */
    public L(final O p1, final O p2, final O p3) {
        final double x1 = p1.ā();
        final double y1 = p1.Ă();
        final double x2 = p2.ā();
        final double y2 = p2.Ă();
        final double x3 = p3.ā();
        final double y3 = p3.Ă();
        // Closed-form circumcenter; for (0,0), (2,0), (0,2) the numerators are x=8 and y=8 and the
        // divisor is 8, giving center (1,1).
        final double x = (x1*x1 + y1*y1)*(y2-y3) + (x2*x2 + y2*y2)*(y3-y1) + (x3*x3 + y3*y3)*(y1-y2);
        final double y = -(x1*x1 + y1*y1)*(x2-x3) - (x2*x2 + y2*y2)*(x3-x1) - (x3*x3 + y3*y3)*(x1-x2);
        // The divisor is twice the cross product of p2−p1 and p3−p1, so it is zero only for
        // collinear points; the check is exact, so nearly collinear points pass and give a very
        // distant center.
        final double divisor = 2*((x2-x1)*(y3-y1)-(x3-x1)*(y2-y1));
        if(divisor == 0) {
            throw new IllegalArgumentException("Points are collinear");
        }
        this.Ă = new O(x / divisor, y / divisor);
        this.ā = O.Ą(this.Ă, p1);
    }

    /**
     * Creates a circle with the given center and the given radius.
     */
    public L(final O center, final double radius) {
        this.Ă = center;
        this.ā = radius;
    }

    public O Ă() {
        return Ă;
    }

    public final double ā() {
        return ā;
    }

    /**
     * Substitutes the fixed y into (x−cx)²+(y−cy)²=r², which gives x²+b*x+c=0 with b=−2cx;
     * Q=b²/4−c is the reduced discriminant and the roots are −b/2±√Q. For center (0,0), r=5 and
     * y=3: c=−16, Q=16, and the points are (−4,3) and (4,3). The smaller x comes first, and the
     * result is null when the line misses the circle.
     */
    public O[] Ă(final double y) {
        final double b = -2*Ă.ā();
        final double c = Ă.ā()*Ă.ā() + y*y - 2*Ă.Ă()*y + Ă.Ă()*Ă.Ă() - ā*ā;
        final double Q = b*b/4-c;
        if(Q < 0) {
            return null;
        } else if(Q == 0) {
            return new O[] { new O(-b/2, y) };
        } else {
            final double root = Math.sqrt(Q);
            return new O[] {
                    new O(-b/2-root, y),
                    new O(-b/2+root, y)
            };
        }
    }

    /**
     * Mirror of Ă(y) with the roles of x and y swapped; the two points come out with the smaller y
     * first.
     */
    public O[] ā(final double x) {
        final double b = -2*Ă.Ă();
        final double c = Ă.Ă()*Ă.Ă() + x*x - 2*Ă.ā()*x + Ă.ā()*Ă.ā() - ā*ā;
        final double Q = b*b/4-c;
        if(Q < 0) {
            return null;
        } else if(Q == 0) {
            return new O[] { new O(x, -b/2) };
        } else {
            final double root = Math.sqrt(Q);
            return new O[] {
                    new O(x, -b/2-root),
                    new O(x, -b/2+root)
            };
        }
    }

    public O[] ā(final J line) {
        final double a = line.ā();
        final double b = line.ă();
        final double c = line.Ă();
        final double cx = Ă.ā();
        final double cy = Ă.Ă();
        // An exactly zero a means a horizontal line y=−c/b, so the quadratic is solved in x;
        // (c/b+cy)² equals (y−cy)².
        if(line.ā() == 0) {
            final double y = -c/b;
            final double b2 = -2*cx;
            final double c2 = (c/b+cy)*(c/b+cy)-ā*ā+cx*cx;
            final double Q2 = b2*b2/4-c2;
            if(Q2 < 0) {
                return null;
            } else if(Q2 == 0) {
                return new O[] { new O(-b2/2, y) };
            } else {
                final double root2 = Math.sqrt(Q2);
                return new O[] {
                        new O(-b2/2-root2, y),
                        new O(-b2/2+root2, y)
                };
            }
        } else {
            // Substitutes x=(−b*y−c)/a into the circle equation and divides by 1+b²/a² so that y²
            // has coefficient 1. For J's vertical form (a=1, b=0, c=−3), with center (0,0) and
            // r=5: b2=0, c2=9−25=−16, Q=16, which gives the points (3,−4) and (3,4).
            final double b2 = ((2*b*c+2*b*a*cx)/(a*a)-2*cy)/(1+b*b/(a*a));
            final double c2 = (c*c/(a*a)+2*c*cx/a+cx*cx+cy*cy-ā*ā)/(1+b*b/(a*a));
            final double Q = b2*b2/4-c2;
            if(Q < 0) {
                return null;
            } else if(Q == 0) {
                final double y = -b2/2;
                return new O[] { new O((-b*y-c)/a, y) };
            } else {
                final double root = Math.sqrt(Q);
                final double y1 = -b2/2-root;
                final double y2 = -b2/2+root;
                return new O[] {
                        new O((-b*y1-c)/a, y1),
                        new O((-b*y2-c)/a, y2)
                };
            }
        }
    }

    /**
     * Calculates the intersection points between circle and rectangle.
     *
     * Rectangle is given by top left corner and dimensions.
     *
     * @return the intersection points, or null if there are none
     */
    public O[] ā(final O topLeft, final K dimensions) {
        // The capacity of 2 is only a starting size, because the four edges can yield more hits
        // than that.
        final ArrayList intersections = new ArrayList(2);
        // horizontalIntersections contains a maximum of 2*2=4 entries
        final ArrayList horizontalIntersections = new ArrayList(4);
        // Edges are tried in a fixed order: top, then bottom, then left, then right. A point
        // exactly on a corner is found by both a horizontal and a vertical edge and is added
        // twice.
        final O[] topHorizontalIntersections = Ă(topLeft.Ă());
        if(topHorizontalIntersections != null) {
            for(int i = 0; i < topHorizontalIntersections.length; i++) {
                horizontalIntersections.add(topHorizontalIntersections[i]);
            }
        }
        final O[] bottomHorizontalIntersections = Ă(topLeft.Ă()+dimensions.ǀ());
        if(bottomHorizontalIntersections != null) {
            for(int i = 0; i < bottomHorizontalIntersections.length; i++) {
                horizontalIntersections.add(bottomHorizontalIntersections[i]);
            }
        }
        for (Iterator iter = horizontalIntersections.iterator(); iter.hasNext();) {
            final O p = (O) iter.next();
            // Bounds are inclusive, so a hit exactly at an edge end is kept.
            if(p.ā() >= topLeft.ā() && p.ā() <= topLeft.ā()+dimensions.ƿ()) {
                intersections.add(p);
            }
        }
        
        // verticalIntersections contains a maximum of 2*2=4 entries
        final ArrayList verticalIntersections = new ArrayList(4);
        final O[] leftVerticalIntersections = ā(topLeft.ā());
        if(leftVerticalIntersections != null) {
            for(int i = 0; i < leftVerticalIntersections.length; i++) {
                verticalIntersections.add(leftVerticalIntersections[i]);
            }
        }
        final O[] rightVerticalIntersections = ā(topLeft.ā()+dimensions.ƿ());
        if(rightVerticalIntersections != null) {
            for(int i = 0; i < rightVerticalIntersections.length; i++) {
                verticalIntersections.add(rightVerticalIntersections[i]);
            }
        }
        
        for (Iterator iter = verticalIntersections.iterator(); iter.hasNext();) {
            final O p = (O) iter.next();
            if(p.Ă() >= topLeft.Ă() && p.Ă() <= topLeft.Ă()+dimensions.ǀ()) {
                intersections.add(p);
            }
        }
        
        // An empty result is reported as null, not as an empty array.
        if(intersections.size() == 0) {
            return null;
        }

        final O[] intersectionPoints = new O[intersections.size()];
        // Only a result of exactly two points is reordered. Each point's value from H.Ą against
        // the axis (1,0) is passed through H.ā with the negated value for the rectangle center,
        // and the point with the smaller result comes first. Any other count keeps the edge order.
        if(intersections.size() == 2) {
            // order the two points
            final O p1 = (O) intersections.get(0);
            final O p2 = (O) intersections.get(1);
            final H axis = new H(1,0);
            final H center = new H(topLeft.ā()+dimensions.ƿ()/2, topLeft.Ă()+dimensions.ǀ()/2);
            final H v1 = new H(p1.ā(), p1.Ă());
            final H v2 = new H(p2.ā(), p2.Ă());
            final double a = H.Ą(axis, center);
            final double a1 = H.Ą(axis ,v1);
            final double a2 = H.Ą(axis, v2);
            if(H.ā(a1,-a) < H.ā(a2,-a)) {
                intersectionPoints[0] = p1;
                intersectionPoints[1] = p2;
            } else {
                intersectionPoints[0] = p2;
                intersectionPoints[1] = p1;
            }
        } else {
            for(int i = 0; i < intersections.size(); i++) {
                intersectionPoints[i] = (O) intersections.get(i);
            }
        }

        return intersectionPoints;
    }
    
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(!(o instanceof L)) {
            return false;
        }
        L c = (L) o;
        // The radius is compared exactly and the center through O.equals.
        return c.ā == ā &&
                c.Ă.equals(Ă);
    }

    public int hashCode() {
        final long r = Double.doubleToLongBits(ā);
        // Only the low 32 bits of the radius bits are kept before they are XORed with the center
        // hash.
        final int v = (int) r;
        return Ă.hashCode() ^ v;
    }

    public int compareTo(Object o) {
        // The cast throws ClassCastException for anything that is not an L. The order reads the
        // center fields ā and then Ą directly, and the radius decides only when both match.
        L c = (L) o;
        if(Ă.ā < c.Ă.ā) {
            return -1;
        } else if(Ă.ā > c.Ă.ā) {
            return 1;
        } else {
            if(Ă.Ą < c.Ă.Ą) {
                return -1;
            } else if(Ă.Ą > c.Ă.Ą) {
                return 1;
            } else {
                if(ā > c.ā) {
                    return 1;
                } else if(ā < c.ā) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }
}
