package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.wA;
import com.syvoto.yfiles.view.RA;
import com.syvoto.yfiles.view.TB;
import com.syvoto.yfiles.view.input.JD;
import com.syvoto.yfiles.view.input.VC;

import javax.annotation.Nonnull;

/**
 * Supplies the per-node rendering, bounds, visibility, hit, marquee and context implementations
 * for a node and its style, plus its preferred size.
 */
public interface INodeStyleRenderer {

    /**
     * Called to get the preferred size.
     * @param node the node in question.
     * @param style the style in question.
     * @return the preferred size for the given node.
     */
    @Nonnull
    SizeD getPreferredSize(@Nonnull com.syvoto.yfiles.graph.F node, @Nonnull n style);

    /**
     * Called to get a visual creator for a given node.
     * @param node the node in question.
     * @param style the style in question.
     * @return the visual creator for the given node.
     */
    @Nonnull
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    TB getVisualCreator(@Nonnull com.syvoto.yfiles.graph.F node, @Nonnull n style);

    /**
     * Called to get a bounds provider for a given node.
     * @param node the node in question.
     * @param style the style in question.
     * @return the bounds provider for the given node.
     */
    @Nonnull
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    com.syvoto.yfiles.view.T getBoundsProvider(@Nonnull com.syvoto.yfiles.graph.F node, @Nonnull n style);

    /**
     * Called to get a visibility testable for a given node.
     * @param node the node in question.
     * @param style the style in question.
     * @return the visibility testable for the given node.
     */
    @Nonnull
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    RA getVisibilityTestable(@Nonnull com.syvoto.yfiles.graph.F node, @Nonnull n style);

    /**
     * Called to get a hit testable for a given node.
     * @param node the node in question.
     * @param style the style in question.
     * @return the hit testable for the given node.
     */
    @Nonnull
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    VC getHitTestable(@Nonnull com.syvoto.yfiles.graph.F node, @Nonnull n style);

    /**
     * Called to get a marquee testable for a given node.
     * @param node the node in question.
     * @param style the style in question.
     * @return the marquee testable for the given node.
     */
    @Nonnull
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    JD getMarqueeTestable(@Nonnull com.syvoto.yfiles.graph.F node, @Nonnull n style);

    /**
     * Called to get a context for a given node.
     * @param node the node in question.
     * @param style the style in question.
     * @return the context for the given node.
     */
    @Nonnull
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    wA getContext(@Nonnull com.syvoto.yfiles.graph.F node, @Nonnull n style);
}
