package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.T;

/**
 * Represents the different shapes that an {@link ArrowNodeStyle arrow node style} supports.
 */
@T(ā = false, Ă = true, ă = false)
public enum ArrowStyleShape
{
	/**
	 * Represents an arrow with straight sides that span from the arrow's tip to the arrow's shaft.
	 */
	@T(Ă = true, ā = false)
	ARROW(0),

	/**
	 * Represents a shape that combines two {@link #ARROW} shapes.
	 */
	@T(Ă = true, ā = false)
	DOUBLE_ARROW(1),

	/**
	 * Represents a notched {@link #ARROW} shape.
	 */
	@T(Ă = true, ā = false)
	NOTCHED_ARROW(2),

	/**
	 * Represents a trapezoid shape.
	 */
	@T(Ă = true, ā = false)
	TRAPEZOID(3),

	/**
	 * Represents a parallelogram shape.
	 */
	@T(Ă = true, ā = false)
	PARALLELOGRAM(4);

	private final int value;

	ArrowStyleShape(int value) {
		this.value = value;
	}

	/**
	 * The integer code is fixed per constant and differs from the ordinal only by design choice;
	 * keep codes stable, since lookups depend on them.
	 */
	public int ā() {
		return value;
	}

	/**
	 * Linear scan over all constants; an unknown code throws IllegalArgumentException instead of
	 * returning null.
	 */
	public static final ArrowStyleShape ā(int value) {
		for (ArrowStyleShape e : ArrowStyleShape.values()) {
			if (value == e.value) {
				return e;
			}
		}
		throw new IllegalArgumentException("Enum has no value " + value);
	}
}
