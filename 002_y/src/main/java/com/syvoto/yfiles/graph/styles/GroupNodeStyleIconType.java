package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * The glyph that a {@link GroupNodeStyle} draws as its group or folder icon. The down, left and up
 * variants are drawn as one glyph, rotated.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public enum GroupNodeStyleIconType {

    /**
     * No icon.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) NONE,
    /**
     * A plus sign.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) PLUS,
    /**
     * A triangle pointing down.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) TRIANGLE_DOWN,
    /**
     * A triangle pointing left.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) TRIANGLE_LEFT,
    /**
     * A triangle pointing up.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) TRIANGLE_UP,
    /**
     * A chevron pointing down.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) CHEVRON_DOWN,
    /**
     * A chevron pointing left.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) CHEVRON_LEFT,
    /**
     * A chevron pointing up.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) CHEVRON_UP
}
