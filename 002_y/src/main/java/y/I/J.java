package y.I;

/**
 * Line equation in general form a*x+b*y+c = 0
 */
public class J {
    
    private static final double EPSILON = 0.00001d;
    
    private double a;
    private double b;
    private double c;
    
    public J(final O p, final H dir) {
        this(p, H.ā(p, dir));
    }
    
    /**
     * Points whose x values differ by less than 1e-5 give x - p1.x = 0; otherwise b is -1 and the
     * form is m*x - y + c = 0, so (0,1),(2,5) give a=2, b=-1, c=1.
     */
    public J(final O p1, final O p2) {
        if(nearlyEqual(p1.ā(), p2.ā())) {
            // vertical line
            a = 1;
            b = 0;
            c = -p1.ā();
        } else {
            b = -1;
            final double m = (p2.Ă()-p1.Ă())/(p2.ā()-p1.ā());
            a = m;
            c = p1.Ă()-p1.ā()*m;
        }
    }
    
    public double ā() {
        return a;
    }

    public double ă() {
        return b;
    }

    public double Ă() {
        return c;
    }

    public String toString() {
        return "a: "+a+" b: "+b+" c: "+c;
    }
    
    /**
     * Returns the point of the line with p's x, or null when the line is vertical.
     */
    public O ā(final O p) {
        // vertical line
        if(isZero(b)) return null;
        final double y = (-a*p.ā()-c)/b;
        return new O(p.ā(), y);
    }

    public O Ă(final O p) {
        // horizontal line
        if(isZero(a)) return null;
        final double x = (-b*p.Ă()-c)/a;
        return new O(x, p.Ă());
    }

    /**
     * Creates the intersection point of the two given lines. This is implemented by means of the general line equation
     * a*x + b*y + c = 0.
     * 
     * @return null if the lines are parallel (both horizontal, both vertical or of equal slope), intersection point otherwise
     */
    public static O ā(J l1, J l2) {
        // prevent horizontal lines
        if(isZero(l1.ā()) && isZero(l2.ā())) return null;
        // prevent vertical lines
        if(isZero(l1.ă()) && isZero(l2.ă())) return null;
        // use vertical line as first one
        if(isZero(l2.ă())) {
            J temp = l1;
            l1 = l2;
            l2 = temp;
        }
        final double a1 = l1.ā();
        final double b1 = l1.ă();
        // c1 holds the negated constant, so the first equation reads a1*x + b1*y = c1, while c2
        // keeps its original sign.
        final double c1 = -l1.Ă();
        final double a2 = l2.ā();
        final double b2 = l2.ă();
        final double c2 = l2.Ă();
        final double x;
        final double y;
        // Here b2 - a2/a1*b1 is near zero only when the lines are parallel; they then have no intersection.
        if(!isZero(a1)) {
            final double d = b2-a2/a1*b1;
            if(isZero(d)) return null;
            y = (-c2-a2/a1*c1)/d;
            x = (c1-y*b1)/a1;
        } else {
            // a1 near zero means l1 is horizontal, so b1 is not near zero and a2 is not near zero.
            y = c1/b1;
            x = (c2+b2*y)/-a2;
        }
            
        return new O(x,y);
    }

    private static boolean isZero(final double d) {
        return nearlyEqual(d, 0.0);
    }

    private static boolean nearlyEqual(final double d1, final double d2) {
        return Math.abs(d1-d2) < EPSILON;
    }
}
