package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Where a {@link GroupNodeStyle} places its tab: on which side of the node, and whether the tab
 * sits at the leading or trailing end of that side or spans the whole side.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public enum GroupNodeStyleTabPosition {

    /**
     * No tab; the header spans the whole top side.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) NONE,
    /**
     * The header spans the whole top side.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) TOP,
    /**
     * A tab at the leading end of the top side.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) TOP_LEADING,
    /**
     * A tab at the trailing end of the top side.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) TOP_TRAILING,
    /**
     * The header spans the whole bottom side.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) BOTTOM,
    /**
     * A tab at the leading end of the bottom side.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) BOTTOM_LEADING,
    /**
     * A tab at the trailing end of the bottom side.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) BOTTOM_TRAILING,
    /**
     * The header spans the whole left side.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) LEFT,
    /**
     * A tab at the leading end of the left side.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) LEFT_LEADING,
    /**
     * A tab at the trailing end of the left side.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) LEFT_TRAILING,
    /**
     * The header spans the whole right side.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) RIGHT,
    /**
     * A tab at the leading end of the right side.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) RIGHT_LEADING,
    /**
     * A tab at the trailing end of the right side.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) RIGHT_TRAILING
}
