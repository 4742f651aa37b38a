package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * The shape inside which {@link DefaultLabelStyle} wraps the text of a label. For every shape but
 * {@link #RECTANGLE} the lines are fitted into that outline of the label bounds.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public enum TextWrappingShape {
    /**
     * The text is wrapped in the rectangle of the label bounds.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) RECTANGLE,
    /**
     * The text is wrapped in the {@link DefaultLabelStyle#getShape() shape of the label}.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) LABEL_SHAPE,
    /**
     * A rectangle with rounded corners.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) ROUND_RECTANGLE,
    /**
     * An ellipse touching the sides of the label bounds.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) ELLIPSE,
    /**
     * A triangle pointing up.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) TRIANGLE,
    /**
     * A triangle pointing down.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) TRIANGLE2,
    /**
     * A parallelogram leaning to one side.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) SHEARED_RECTANGLE,
    /**
     * A parallelogram leaning to the other side.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) SHEARED_RECTANGLE2,
    /**
     * A trapezoid.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) TRAPEZ,
    /**
     * A trapezoid upside down.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) TRAPEZ2,
    /**
     * A rectangle whose short sides are half circles.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) PILL,
    /**
     * A diamond touching the middle of every side.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) DIAMOND,
    /**
     * An octagon.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) OCTAGON,
    /**
     * A hexagon with horizontal top and bottom sides.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) HEXAGON,
    /**
     * A hexagon with vertical left and right sides.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) HEXAGON2
}
