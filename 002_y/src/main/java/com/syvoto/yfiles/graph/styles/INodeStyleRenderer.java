package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import javax.annotation.Nonnull;

/**
 * Renders nodes for an {@link INodeStyle}: it hands out, for a node and its style, the objects that
 * create the visuals, give the bounds, do the hit tests and describe the shape.
 */
public interface INodeStyleRenderer {

    /**
     * Gets the creator of the visual for the node.
     */
    @Nonnull
    IVisualCreator getVisualCreator(@Nonnull INode node, @Nonnull INodeStyle style);

    /**
     * Gets the bounds of the rendered node.
     */
    @Nonnull
    IBoundsProvider getBoundsProvider(@Nonnull INode node, @Nonnull INodeStyle style);

    /**
     * Gets the test for whether the rendered node is visible.
     */
    @Nonnull
    IVisibilityTestable getVisibilityTestable(@Nonnull INode node, @Nonnull INodeStyle style);

    /**
     * Gets the hit test for the rendered node.
     */
    @Nonnull
    IHitTestable getHitTestable(@Nonnull INode node, @Nonnull INodeStyle style);

    /**
     * Gets the marquee test for the rendered node.
     */
    @Nonnull
    IMarqueeTestable getMarqueeTestable(@Nonnull INode node, @Nonnull INodeStyle style);

    /**
     * Gets a lookup for further features of the rendered node.
     */
    @Nonnull
    ILookup getContext(@Nonnull INode node, @Nonnull INodeStyle style);

    /**
     * Gets the shape of the rendered node.
     */
    @Nonnull
    IShapeGeometry getShapeGeometry(@Nonnull INode node, @Nonnull INodeStyle style);
}
