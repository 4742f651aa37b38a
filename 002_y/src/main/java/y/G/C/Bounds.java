/*
 * Axis-aligned box held as two corner points, min and max, whose x and y are the y.I.O fields ā
 * and Ą. It converts itself to a y.I.M rectangle and tests overlap with another box.
 */
package y.G.C;

class Bounds
{
	
	final y.I.O min;
	final y.I.O max;
	
	
	Bounds(double minX, double minY, double maxX, double maxY) {
		this(new y.I.O(minX, minY), new y.I.O(maxX, maxY));
	} 
	
	Bounds(y.I.O min, y.I.O max) {
		this.min = min;
		this.max = max;
	}
	
	y.I.O getMin() {
		return min;
	}
	
	double getMinX() {
		return min.ā;
	}
	
	double getMinY() {
		return min.Ą;
	}
	
	y.I.O getMax() {
		return max;
	}
	
	double getMaxX() {
		return max.ā;
	}
	
	double getMaxY() {
		return max.Ą;
	}
	
	/**
	 * On an axis where min lies past max, the corners swap for that axis. For example, min x 5 and
	 * max x 2 give x 2 and width 3.
	 */
	y.I.M toRectangle() {
		boolean guard = Z.ჳ;
		double x, y, w, h;
		if (min.ā < max.ā) {
			x = min.ā;
			w = max.ā - min.ā;
			if (guard) {
				x = max.ā;
				w = min.ā - max.ā;
			}
		} else {
			x = max.ā;
			w = min.ā - max.ā;
		}
		if (min.Ą < max.Ą) {
			y = min.Ą;
			h = max.Ą - min.Ą;
			if (guard) {
				y = max.Ą;
				h = min.Ą - max.Ą;
			}
		} else {
			y = max.Ą;
			h = min.Ą - max.Ą ;
		}
		
		return new y.I.M(x,y,w,h);	
	}
	
	boolean intersects(Bounds bounds) {
		// Passes the other box's corners first and this box's corners second.
		return y.I.Q.Ă(
			bounds.getMinX(),
			bounds.getMinY(),
			bounds.getMaxX(),
			bounds.getMaxY(),
			getMinX(),
			getMinY(),
			getMaxX(),
			getMaxY()
		);	
	}
}
