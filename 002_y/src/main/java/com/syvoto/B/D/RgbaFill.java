/*
 * Computes a fill colour from two inputs, a base colour and a transparency, and gives the value
 * the unit of the base.
 */
package com.syvoto.B.D;

import java.awt.Color;

class RgbaFill extends com.syvoto.B.C.L {

    private final com.syvoto.B.C.B_2 base;
    private final com.syvoto.B.C.B_2 alpha;

    RgbaFill(final com.syvoto.B.C.B_2 base,
            final com.syvoto.B.C.B_2 alpha,
            final com.syvoto.B.B.V unit) {
        super("RGBA", unit);
        this.base = base;
        this.alpha = alpha;
    }

    protected Object Đ() {
        final double trans = alpha.ā();
        // A transparency of zero or below returns the base colour untouched, so it keeps whatever
        // alpha it already has.
        return (trans <= 0d) ? base.ċ() : withAlpha(base.ċ(), trans);
    }

    public static RgbaFill createFrom(
            final com.syvoto.B.B.H base,
            final com.syvoto.B.B.H alpha) {
        return create(base.ċ(), alpha.ċ(), base.ā());
    }

    public static RgbaFill create(
            final com.syvoto.B.C.B_2 base,
            final com.syvoto.B.C.B_2 alpha,
            final com.syvoto.B.B.V unit) {
        final RgbaFill rgba = new RgbaFill(base, alpha, unit);
        // Both inputs receive the new value through ā. ShapeSection makes the same call to attach
        // its computed caches to the inputs they read.
        base.ā(rgba);
        alpha.ā(rgba);
        return rgba;
    }

    public static Color withAlpha(final Color c, final double d) {
        // Example: 0.5 gives round(127.5) = 128, so the alpha becomes 127. A transparency outside
        // 0 to 1 gives an alpha outside 0 to 255, which the Color constructor rejects with
        // IllegalArgumentException.
        return withAlpha(c, (int) Math.round(d * 255d));
    }

    // the given value is a transparency, so the resulting alpha is its inverse
    public static Color withAlpha(final Color c, final int alpha) {
        final int rgbA = 255 - alpha;
        // Returns the same instance when the alpha already matches, instead of building a new
        // Color.
        return (c.getAlpha() == rgbA) ? c
                : new Color(c.getRed(), c.getGreen(), c.getBlue(), rgbA);
    }

}
