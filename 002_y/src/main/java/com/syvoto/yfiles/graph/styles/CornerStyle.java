package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * How {@link RectangleNodeStyle} shapes the corners it changes.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public enum CornerStyle {
    /**
     * The corner is rounded with a quarter circle.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) ROUND,
    /**
     * The corner is cut off by a straight line.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) CUT
}
