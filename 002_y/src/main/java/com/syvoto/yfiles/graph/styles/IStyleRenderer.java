package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.IHitTestable;

import javax.annotation.Nonnull;

/**
 * Provides the rendering-related implementations for an item and its style.
 */
public interface IStyleRenderer {

    /**
     * Gets or creates a {@link IVisualCreator} instance that allows rendering.
     * @param item the item that is going to be rendered
     * @param style the style to use when rendering item that is going to be rendered
     * @return the {@link IVisualCreator} instance used to render the style of the entity
     */
    @Nonnull
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    IVisualCreator getVisualCreator(@Nonnull IPort item, @Nonnull IPortStyle style);

    /**
     * Gets or creates a {@link com.syvoto.yfiles.view.IBoundsProvider} instance that allows determining the bounds of the rendering.
     * @param item the item that is going to be rendered
     * @param style the style to use when rendering item that is going to be rendered
     * @return the {@link com.syvoto.yfiles.view.IBoundsProvider} instance used to determine bounds affected by the style of the entity
     */
    @Nonnull
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    com.syvoto.yfiles.view.IBoundsProvider getBoundsProvider(@Nonnull IPort item, @Nonnull IPortStyle style);

    /**
     * Gets or creates a {@link IVisibilityTestable} instance that allows determining whether the rendering is visible.
     * @param item the item that is going to be rendered
     * @param style the style used to render that is going to be rendered
     * @return the {@link IVisibilityTestable} instance used to determine visibility of the style of the entity
     */
    @Nonnull
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    IVisibilityTestable getVisibilityTestable(@Nonnull IPort item, @Nonnull IPortStyle style);

    /**
     * Gets or creates a {@link IHitTestable} instance that allows determining whether the rendering uses the space at a given point.
     * @param item the item that is going to be rendered
     * @param style the style used to render that is going to be rendered
     * @return the {@link IHitTestable} instance used to determine hits on the style of the entity
     */
    @Nonnull
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    IHitTestable getHitTestable(@Nonnull IPort item, @Nonnull IPortStyle style);

    /**
     * Gets or creates a {@link IMarqueeTestable} instance that allows determining whether the rendering intersects a given rectangle.
     * @param item the item that is going to be rendered
     * @param style the style used to render that is going to be rendered
     * @return the {@link IMarqueeTestable} instance used to determine the containment of the style of the entity in a given rectangle
     */
    @Nonnull
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    IMarqueeTestable getMarqueeTestable(@Nonnull IPort item, @Nonnull IPortStyle style);

    /**
     * Gets a {@link ILookup} instance for the item.
     * @param item the item that is going to be rendered
     * @param style the style used to render that is going to be rendered
     * @return the {@link ILookup} instance applicable for item
     */
    @Nonnull
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    ILookup getContext(@Nonnull IPort item, @Nonnull IPortStyle style);
}
