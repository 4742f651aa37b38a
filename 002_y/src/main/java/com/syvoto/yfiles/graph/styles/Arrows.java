package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.T;

import javax.annotation.Nonnull;

/**
 * Provides convenience access to built-in arrows.
 */
@T(ā = false, Ă = true, ă = false)
final class Arrows {
    /**
     * Private constructor so this holder of static factory methods is never instantiated.
     */
    private Arrows() {
    }

    /**
     * This implementation creates an empty arrow.
     */
    @Nonnull
    @T(Ă = true, ā = false)
    final static IArrow NONE() {
        // Each call builds the arrow anew through DefaultArrow.createBlackArrow, so callers should not rely on
        // getting the same instance twice.
        return DefaultArrow.createBlackArrow(ArrowType.NONE);
    }

    /**
     * This implementation creates an open triangle arrow.
     */
    @Nonnull
    @T(Ă = true, ā = false)
    final static IArrow SIMPLE() {
        // SIMPLE is drawn open, while DEFAULT below is the closed variant of the same triangle.
        return DefaultArrow.createBlackArrow(ArrowType.SIMPLE);
    }

    /**
     * This implementation creates a closed triangle arrow.
     */
    @Nonnull
    @T(Ă = true, ā = false)
    final static IArrow DEFAULT() {
        return DefaultArrow.createBlackArrow(ArrowType.DEFAULT);
    }

    /**
     * This implementation creates a short, closed triangle arrow.
     */
    @Nonnull
    @T(Ă = true, ā = false)
    final static IArrow SHORT() {
        // SHORT is a separate type code, so it is not DEFAULT scaled down but a distinct
        // predefined shape.
        return DefaultArrow.createBlackArrow(ArrowType.SHORT);
    }

    /**
     * This implementation creates a diamond arrow.
     */
    @Nonnull
    @T(Ă = true, ā = false)
    final static IArrow DIAMOND() {
        return DefaultArrow.createBlackArrow(ArrowType.DIAMOND);
    }

    /**
     * This implementation creates a cross arrow.
     */
    @Nonnull
    @T(Ă = true, ā = false)
    final static IArrow CROSS() {
        return DefaultArrow.createBlackArrow(ArrowType.CROSS);
    }

    /**
     * This implementation creates a circle arrow.
     */
    @Nonnull
    @T(Ă = true, ā = false)
    final static IArrow CIRCLE() {
        return DefaultArrow.createBlackArrow(ArrowType.CIRCLE);
    }

    /**
     * This implementation creates a triangle arrow.
     */
    @Nonnull
    @T(Ă = true, ā = false)
    final static IArrow TRIANGLE() {
        return DefaultArrow.createBlackArrow(ArrowType.TRIANGLE);
    }
}
