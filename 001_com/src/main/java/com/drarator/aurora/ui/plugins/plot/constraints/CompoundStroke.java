package com.drarator.aurora.ui.plugins.plot.constraints;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;

/**
 * A stroke made of two strokes whose outlines are combined: for example a wide stroke minus a
 * narrow one ({@link #SUBTRACT}) draws a line as two parallel thin lines.
 */
public class CompoundStroke implements Stroke {

	/** the union of both outlines */
	public static final int ADD = 0;
	/** the first outline without the second */
	public static final int SUBTRACT = 1;
	/** where both outlines overlap */
	public static final int INTERSECT = 2;
	/** where exactly one of the outlines lies */
	public static final int EXCLUSIVE_OR = 3;

	private final Stroke _stroke1;
	private final Stroke _stroke2;
	private final int _operation;

	/**
	 * @param operation one of ADD, SUBTRACT, INTERSECT and EXCLUSIVE_OR
	 */
	public CompoundStroke(Stroke stroke1, Stroke stroke2, int operation) {
		// The order matters for SUBTRACT: the second outline is cut out of the first.
		_stroke1 = stroke1;
		_stroke2 = stroke2;
		_operation = operation;
	}

	@Override
	public Shape createStrokedShape(Shape shape) {
		// Both strokes outline the same shape, so their outlines line up before they are combined.
		Area area = new Area(_stroke1.createStrokedShape(shape));
		Area other = new Area(_stroke2.createStrokedShape(shape));
		switch (_operation) {
		case ADD:
			area.add(other);
			break;
		case SUBTRACT:
			area.subtract(other);
			break;
		case INTERSECT:
			area.intersect(other);
			break;
		case EXCLUSIVE_OR:
			area.exclusiveOr(other);
			break;
		// The constructor accepts any number, so an operation outside 0 to 3 only fails here, when
		// the line is first drawn.
		default:
			throw new IllegalArgumentException("unknown stroke operation " + _operation);
		}
		return area;
	}
}
