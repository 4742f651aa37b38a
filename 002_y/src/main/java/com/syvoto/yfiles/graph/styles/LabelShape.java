package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * The outer shape that {@link DefaultLabelStyle} draws behind the text of a label.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public enum LabelShape {
    /**
     * A rectangle with the bounds of the label.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) RECTANGLE,
    /**
     * A rectangle with rounded corners.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) ROUND_RECTANGLE,
    /**
     * A rectangle whose short sides are half circles.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) PILL,
    /**
     * A rectangle whose short sides end in a point; the text is kept clear of the cut ends.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) HEXAGON
}
