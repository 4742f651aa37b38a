package y.I;

/**
 * A segment from source to target whose slope and intercept are fixed at construction; the
 * endpoint fields are assigned only in the constructor.
 */
public class I implements F {

    private O source;
    private O target;
    private double slope;
    private double intercept;
    private M bounds;
    /**
     * This is the tolerance for every coordinate comparison in this class, and 1.0E-8 is absolute
     * rather than relative to the coordinates' size.
     */
    private static double EPSILON = 1.0E-8d;

    public I(O source,O target) {
        this.source = source;
        this.target = target;
        // Exact equality picks the vertical case here, while Ƶ() allows EPSILON, so a segment Ƶ()
        // reports as vertical can still carry a large finite slope.
        if (target.ā == source.ā) {
            // A vertical slope is plus or minus MAX_VALUE by direction, not infinite, and the NaN
            // intercept is what Ă(I,I) rejects it by.
            slope = source.Ą < target.Ą ? Double.MAX_VALUE : -Double.MAX_VALUE;
            intercept = Double.NaN;
        } else {
            // For source (0,1) and target (2,5): slope 2, intercept 1.
            slope  = (target.Ą - source.Ą) / (target.ā - source.ā);
            intercept = source.Ą - source.ā * slope;
        }
    }

    public boolean Ƶ() {
        return Ă(getSource(),getTarget());
    }

    public static boolean Ă(O sp,O tp) {
        return Math.abs(sp.ā-tp.ā) < EPSILON;
    }

    public boolean ƺ() {
        return ă(getSource(),getTarget());
    }

    public static boolean ă(O sp,O tp) {
        return Math.abs(sp.Ą-tp.Ą) < EPSILON;
    }

    public O getSource() {
        return source;
    }

    public O getTarget() {
        return target;
    }

    /**
     * True only strictly inside the y range shrunk by EPSILON at both ends, in either endpoint
     * order; for y from 0 to 10, 5 passes, while 0 and 1.0E-9 do not.
     */
    public boolean ď(double y) {
        if (source.Ą < target.Ą) {
            return y > source.Ą + EPSILON && y < target.Ą - EPSILON;
        } else {
            return y > target.Ą + EPSILON && y < source.Ą - EPSILON;
        }
    }

    public boolean Ď(double x) {
        if (source.ā < target.ā) {
            return x > source.ā + EPSILON && x < target.ā - EPSILON;
        } else {
            return x > target.ā + EPSILON && x < source.ā - EPSILON;
        }
    }

    public double getIntercept() { return intercept; }

    public double getSlope() {
        return slope;
    }

    public double Ʋ() {
        return ƹ().Ą();
    }

    /**
     * Built on the first call and reused afterwards, from the coordinates seen then; for (3,1) and
     * (0,4) it is M(0,1,3,3).
     */
    public M ā() {
        if (bounds == null) {
            double minX = source.ā < target.ā ? source.ā : target.ā;
            double maxX = source.ā > target.ā ? source.ā : target.ā;
            double minY = source.Ą < target.Ą ? source.Ą : target.Ą;
            double maxY = source.Ą > target.Ą ? source.Ą : target.Ą;
            bounds = new M(minX,minY,maxX-minX,maxY-minY);
        }
        return bounds;
    }


    /** checks whether this segment intersects the given rectangle without creating the bounds */
    public boolean ą (M r1) {
        return ā (r1,source.ā,source.Ą,target.ā,target.Ą);
    }

    /**
     * Tests a square 2*EPSILON wide centred on p, so the segment counts as passing through p if it
     * comes within EPSILON on each axis.
     */
    public boolean Ą (O p) {
        double x = p.ā - EPSILON;
        double y = p.Ą - EPSILON;
        return I.ā (x,y,x + 2*EPSILON,y + 2*EPSILON,source.ā,source.Ą,target.ā,target.Ą);
    }
    
    
    /**
     * Same test with a looser 0.01 tolerance, that is a square 0.02 wide.
     */
    public boolean ă (O p) {
        double x = p.ā - 0.01;
        double y = p.Ą - 0.01;
        return I.ā (x,y,x + 2*0.01,y + 2*0.01,source.ā,source.Ą,target.ā,target.Ą);
    }


    public static final boolean ā (M rect,O start,O end) {
        return ā (rect,start.ā,start.Ą,end.ā,end.Ą);
    }

    public static final boolean ā (M rect,double sx,double sy,double ex,double ey) {
        return I.ā (
                rect.ǁ(),rect.ǂ(),rect.ǁ() + rect.ƿ(), rect.ǂ() + rect.ǀ(),sx,sy,ex,ey);
    }

    // uses the Cohen-Sutherland algorithm

    /**
     * This method checks whether the given line segment intersects the clipping rectangle
     * @param xleft the left bound of the clipping rectangle
     * @param ybot  the bottom bound of the clipping rectangle
     * @param xright the right bound of the clipping rectangle
     * @param ytop the top bound of the clipping rectangle
     * @param xone the x coord of the first point of the line
     * @param yone the y coord of the first point of the line
     * @param xtwo the x coord of the second point of the line
     * @param ytwo the y coord of the second point of the line
     * @return true if the segment intersects the rectangle
     */
    public static final boolean ā (double xleft,double ybot,double xright, double ytop, double xone,double yone,double xtwo,double ytwo) {
        boolean inside = true;
        byte firstCode = I.outcode(xleft,ybot,xright,ytop,xone,yone);
        // An endpoint on or inside the rectangle ends the test at once, because edges count as
        // inside.
        if (firstCode == 0) return true;

        byte secondCode = I.outcode(xleft,ybot,xright,ytop,xtwo,ytwo);
        if (secondCode == 0) return true;

        // Only the first point moves; each pass clips it to one boundary line until it lands
        // inside or both codes share an outside bit.
        while (firstCode != 0) {                              // while the first point not in bound
            int trivial = firstCode & secondCode;             // trivially reject
            if (trivial != 0) return false;
            if ((firstCode & (I.LEFT | I.RIGHT)) != 0){       // find intersection
                double newX = ((firstCode & I.LEFT) != 0) ? xleft : xright;
                // The divisor is never zero: the first point lies beyond this x edge and the
                // trivial test failed, so the second point lies elsewhere in x.
                yone += (newX - xone) * (ytwo - yone) / (xtwo - xone);
                xone = newX;
            }else {
                // Reached only when the first code has BELOW or ABOVE set.
                double newY = ((firstCode & I.BELOW) != 0) ? ybot : ytop;
                xone += (newY - yone) * (xtwo - xone) / (ytwo - yone);
                yone = newY;
            }
            firstCode = outcode(xleft,ybot,xright, ytop,xone, yone);     // find out if the new point is in bound
        }
        return inside;
    }


    private static final byte LEFT = 0x1;
    private static final byte RIGHT  = 0x2;
    private static final byte BELOW  = 0x4;
    private static final byte ABOVE  = 0x8;

    /**
     * Left and right exclude each other, as do below and above, so a code holds at most one bit
     * per axis; a point left of and above the rectangle gets 0x9.
     */
    private static byte outcode (double xleft, double ybot, double xright, double ytop, double x, double y) {
        byte code = 0;
        if (x < xleft)  code = I.LEFT;
        else if (x > xright) code = I.RIGHT;
        if (y < ybot) code |= I.BELOW;
        else if (y > ytop) code |= I.ABOVE;
        return code;
    }



    /**
     * calculates the point where the two segments intersect.
     * returns null if they do not intersect
     */
    public static O Ă (I line1,I line2) {
        // make sure that a vertical line2 becomes line1
        if (line2.Ƶ()) {
            // After the swap a vertical segment, if any, is line1; two vertical segments give
            // null, since Ď finds no x strictly inside a range narrower than EPSILON.
            I temp = line1;
            line1 = line2;
            line2 = temp;
        }
        if (line1.Ƶ()) {
            if (line2.Ď(line1.getSource().ā)) {
                double ym = line2.getSlope();
                // A line2 built with equal x coordinates has a NaN intercept and is rejected by
                // the check below.
                if (Double.isInfinite(ym) || Double.isNaN(ym)) return null;
                double bm = line2.getIntercept();
                if (Double.isInfinite(bm) || Double.isNaN(bm)) return null;
                double y = line2.getIntercept() + line2.getSlope() * line1.getSource().ā;
                // Touching at an endpoint of either segment gives null, because ď and Ď exclude
                // endpoints.
                if (line1.ď(y)) return new O(line1.getSource().ā,y);
            }
            return null;
        } else {
            double a1 = line1.getSlope();
            double a2 = line2.getSlope();
            // Exactly equal slopes, parallel or collinear, give null even when the segments
            // overlap.
            if (a1 == a2) return null;
            double x = (line2.getIntercept()-line1.getIntercept()) / (a1-a2);
            if (line1.Ď(x) && line2.Ď(x))
                return new O(x,x * a1 + line1.getIntercept());
            else return null;
        }
    }



    public H ƹ() {
        return new H(target,source);
    }


    public J Ƴ() {
        return new J(target,source);
    }


    /**
     * Signed difference, target minus source; for (1,2) to (4,0) this is 3, and Ƹ() gives -2.
     */
    public double ƶ () {
        return target.ā - source.ā;
    }



    public double Ƹ () {
        return target.Ą - source.Ą;
    }



    /**
     * returns string representation of object.
     *  for debugging (shows source : target)
     */
    public String toString () {
        return "SP: " + source.toString() + " TP: " + target.toString();
    }


}
