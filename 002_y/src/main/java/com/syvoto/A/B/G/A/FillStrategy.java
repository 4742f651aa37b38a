/*
 * Sets the fill paint and outline pen of node styles according to the concrete style type, and can
 * temporarily simplify a style for one rendering pass. forStyle picks a strategy, and
 * setFillColors and setPen write two colors and a line style into the style. applyFillState
 * changes the style in place and returns a restore token. That token must later be handed to
 * restoreFillState for the same style, and null means nothing was changed. FillSpec turns the two
 * colors into one paint and reuses the geometry of an existing gradient when there is one.
 */
package com.syvoto.A.B.G.A;

import com.syvoto.yfiles.graph.styles.ArrowNodeStyle;
import com.syvoto.yfiles.graph.styles.GroupNodeStyle;
import com.syvoto.yfiles.graph.styles.GroupNodeStyleIconType;
import com.syvoto.yfiles.graph.styles.RectangleNodeStyle;
import com.syvoto.yfiles.graph.styles.ShapeNodeStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.view.Pen;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;

import y.J.LA;
import y.J.vA;
import y.J.wB;

/**
 * The base implementations do nothing and applyFillState returns null, so a style with no matching
 * subclass is left untouched by every operation.
 */
abstract class FillStrategy {
    void setFillColors(INodeStyle style, Color color1, Color color2) {
    }

    void setPen(INodeStyle style, Color paint, vA lineStyle) {
    }

    /**
     * A null result tells restoreFillState there is nothing to undo; any other result is owned by
     * the caller until it is passed back.
     */
    Object applyFillState(INodeStyle style, LA fillInfo, Graphics2D graphics, boolean isForCaching) {
        return null;
    }

    void restoreFillState(INodeStyle style, Object state) {
    }


    /**
     * Pairs the chosen paint with a flag saying the paint is a unit gradient that only looks right
     * if the style normalizes gradients to its bounds.
     */
    private static final class FillSpec {
        final Paint paint;
        final boolean normalizing;

        private FillSpec(Paint paint, boolean normalizing) {
            this.paint = paint;
            this.normalizing = normalizing;
        }


        /**
         * A null color1 gives no paint, and a null color2 gives a solid color1. Otherwise two-stop
         * gradients are built: red and blue over a previous linear gradient from (0,0) to (100,0)
         * keeps those end points, cycle method, color space and transform but drops any extra
         * stops. Over a previous solid Color, the result is the fallback gradient from (0,0) to
         * (0,1) with normalizing set.
         */
        static FillSpec create(final Color color1, final Color color2, final Paint previousFillPaint) {
            if (color1 == null) {
                return new FillSpec(null, false);
            }
            if (color2 == null) {
                return new FillSpec(color1, false);
            }

            // we know that color1 and color2 are != null
            if (previousFillPaint instanceof LinearGradientPaint) {
                final LinearGradientPaint linearGradientPaint = (LinearGradientPaint) previousFillPaint;
                return new FillSpec(new LinearGradientPaint(
                        linearGradientPaint.getStartPoint(),
                        linearGradientPaint.getEndPoint(),
                        new float[]{0.0f, 1.0f},
                        new Color[]{color1, color2},
                        linearGradientPaint.getCycleMethod(),
                        linearGradientPaint.getColorSpace(),
                        linearGradientPaint.getTransform()),
                        false);
            }

            if (previousFillPaint instanceof RadialGradientPaint) {
                final RadialGradientPaint radialGradientPaint = (RadialGradientPaint) previousFillPaint;
                return new FillSpec(new RadialGradientPaint(
                        radialGradientPaint.getCenterPoint(),
                        radialGradientPaint.getRadius(),
                        radialGradientPaint.getFocusPoint(),
                        new float[]{0.0f, 1.0f},
                        new Color[]{color1, color2},
                        radialGradientPaint.getCycleMethod(),
                        radialGradientPaint.getColorSpace(),
                        radialGradientPaint.getTransform()),
                        false);
            }

            // fall back to a unit gradient which requires normalizing gradients
            return new FillSpec(new LinearGradientPaint(
                    0f, 0f, 0f, 1f,
                    new float[]{0.0f, 1.0f},
                    new Color[]{color1, color2}),
                    true);

        }

    }

    /**
     * Each call makes a new strategy for the four known style types; any other style gets the
     * shared no-op instance.
     */
    static FillStrategy forStyle(final INodeStyle style) {

        if (style instanceof ArrowNodeStyle) {
            return new ArrowFill();
        }
        if (style instanceof GroupNodeStyle) {
            return new GroupFill();
        }
        if (style instanceof RectangleNodeStyle) {
            return new RectangleFill();
        }
        if (style instanceof ShapeNodeStyle) {
            return new ShapeFill();
        }
        return DefaultFill.INSTANCE;
    }

    /**
     * Each override forwards to the matching ShapeNodeStyle property; the Rectangle and Arrow
     * variants below work the same way for their style types.
     */
    private static class ShapeFill extends BaseFill<ShapeNodeStyle> {

        @Override
        void enableNormalizingGradients(final INodeStyle style) {
            styleOf(style).setNormalizingGradientsEnabled(true);
        }

        @Override
        Paint getPaint(final INodeStyle style) {
            return styleOf(style).getPaint();
        }

        @Override
        void setPaint(final INodeStyle style, final Paint value) {
            styleOf(style).setPaint(value);
        }

        @Override
        void setPen(final INodeStyle style, final Color pen, final vA lineStyle) {
            styleOf(style).setPen(FillStrategy.BaseFill.createPen(pen, lineStyle));
        }
    }

    private static final class RectangleFill extends BaseFill<RectangleNodeStyle> {

        @Override
        void enableNormalizingGradients(final INodeStyle style) {
            styleOf(style).setNormalizingGradientsEnabled(true);
        }

        @Override
        Paint getPaint(final INodeStyle style) {
            return styleOf(style).getPaint();
        }

        @Override
        void setPaint(final INodeStyle style, final Paint value) {
            styleOf(style).setPaint(value);
        }

        @Override
        void setPen(final INodeStyle style, final Color pen, final vA lineStyle) {
            styleOf(style).setPen(FillStrategy.BaseFill.createPen(pen, lineStyle));
        }
    }

    /**
     * Group styles have no single fill paint, so colors go to the tab, and low-detail rendering
     * strips icons, gradients and shadow.
     */
    private static final class GroupFill extends FillStrategy {

        @Override
        void setFillColors(final INodeStyle style, final Color color1, final Color color2) {
            setTabColors((GroupNodeStyle) style, color1, color2);
        }

        /**
         * No gradient is built here: color1 becomes the tab paint and color2 the tab background,
         * and nulls are passed through as they are.
         */
        private static void setTabColors(GroupNodeStyle groupStyle, Color color1, Color color2) {
            groupStyle.setTabPaint(color1);
            groupStyle.setTabBackgroundPaint(color2);
        }

        @Override
        void setPen(final INodeStyle style, final Color pen, final vA lineStyle) {
            ((GroupNodeStyle) style).setPen(BaseFill.createPen(pen, lineStyle));
        }

        // special handling for low detail rendering: simplifies the style depending on the rendering hints
        @Override
        Object applyFillState(INodeStyle style, LA fillInfo, Graphics2D g, boolean isForCaching) {
            return applyFillState((GroupNodeStyle) style, fillInfo, g, isForCaching);
        }

        @Override
        void restoreFillState(INodeStyle style, Object state) {
            // A null token means applyFillState changed nothing, so there is nothing to copy back.
            if (state != null) {
                restoreFrom((GroupNodeStyle) style, (GroupNodeStyle) state);
            }
        }

        /**
         * Each flag is true when that aspect may stay as it is. Caching, or paints that are
         * already plain colors or null, keep the colors. A compatible hint, or no icons, keeps the
         * icons. When caching, the shadow check is false, so an enabled shadow is always removed.
         */
        private static GroupNodeStyle applyFillState(GroupNodeStyle style, LA fillInfo, Graphics2D g, boolean isForCaching) {

            boolean hasViableColorsOnly = BaseFill.shouldSkip(g, isForCaching) || usesColorsOnly(style);
            boolean hasViableIcon = hasCompatibleHint(g, isForCaching) || !hasIcon(style);
            boolean skipShadowDecoration = isShadowAllowed(g, isForCaching) || !style.isShadowDrawingEnabled();

            if (hasViableIcon && hasViableColorsOnly && skipShadowDecoration) {
                return null;
            }

            // The clone is taken before any change, so it holds the original values both for
            // restoreFrom and for the content-area paint read below.
            GroupNodeStyle copy = style.clone();

            if (!hasViableIcon) {
                // getting rid of the expensive icon drawing
                style.setGroupIcon(GroupNodeStyleIconType.NONE);
                style.setFolderIcon(GroupNodeStyleIconType.NONE);
            }
            if (!hasViableColorsOnly) {
                // making drawing more stable by setting solid colors
                style.setTabPaint(fillInfo.getFillColor());
                // The content area is flattened to the first color of its gradient; for example, a
                // white-to-gray linear gradient becomes plain white.
                style.setTabBackgroundPaint(fillInfo.getFillColor2());
                //background -> gradient colors mapped to solid
                style.setContentAreaPaint(toColor(copy.getContentAreaPaint()));
            }
            if (!skipShadowDecoration) {
                // removing only the box shadow 
                style.setShadowDrawingEnabled(false);
            }
            return copy;
        }

        /**
         * Copies back exactly the six properties that applyFillState may change; any other change
         * made to the style in between is kept.
         */
        private static void restoreFrom(final GroupNodeStyle style, final GroupNodeStyle styleCopy) {
            style.setGroupIcon(styleCopy.getGroupIcon());
            style.setFolderIcon(styleCopy.getFolderIcon());
            style.setTabPaint(styleCopy.getTabPaint());
            style.setTabBackgroundPaint(styleCopy.getTabBackgroundPaint());
            style.setContentAreaPaint(styleCopy.getContentAreaPaint());
            style.setShadowDrawingEnabled(styleCopy.isShadowDrawingEnabled());
        }

        /**
         * Gives the first stop of a multi-stop gradient (null if it has no colors), color1 of a
         * GradientPaint, and any other paint unchanged.
         */
        private static Paint toColor(final Paint paint) {
            if (paint instanceof Color) {
                return paint;
            }
            if (paint instanceof MultipleGradientPaint) {
                Color[] colors = ((MultipleGradientPaint) paint).getColors();
                return colors == null || colors.length == 0 ? null : colors[0];
            }
            if (paint instanceof GradientPaint) {
                return ((GradientPaint) paint).getColor1();
            }
            return paint;
        }

        /**
         * A null paint counts as a plain color, so a style with no paints set needs no color
         * simplification.
         */
        private static boolean usesColorsOnly(GroupNodeStyle style) {
            return isColorOrNull(style.getTabPaint()) &&
                    isColorOrNull(style.getTabBackgroundPaint()) &&
                    isColorOrNull(style.getContentAreaPaint());
        }

        private static boolean isColorOrNull(Paint paint) {
            return paint == null || paint instanceof Color;
        }

        /**
         * True if either the group icon or the folder icon is something other than NONE.
         */
        private static boolean hasIcon(GroupNodeStyle style) {
            return GroupNodeStyleIconType.NONE != style.getGroupIcon() ||
                    GroupNodeStyleIconType.NONE != style.getFolderIcon();
        }

        private static boolean hasCompatibleHint(Graphics2D g, boolean isForCaching) {

            // when caching, only one specific hint value is accepted;
            // otherwise every value but one is accepted
            Object currentRenderingHint = g.getRenderingHint( wB.Ć );
            return isForCaching ? 
                    wB.Ċ.equals(currentRenderingHint) :
                    !wB.ă.equals(currentRenderingHint);
        }

        private static boolean isShadowAllowed(Graphics2D g, boolean isForCaching) {
            return !isForCaching && wB.ă(g);
        }
    }

    /**
     * Arrow styles expose the same paint, pen and normalizing properties, so this class only
     * forwards to them.
     */
    private static final class ArrowFill extends BaseFill<ArrowNodeStyle> {

        @Override
        void enableNormalizingGradients(final INodeStyle style) {
            styleOf(style).setNormalizingGradientsEnabled(true);
        }

        @Override
        Paint getPaint(final INodeStyle style) {
            return styleOf(style).getPaint();
        }

        @Override
        void setPaint(final INodeStyle style, final Paint value) {
            styleOf(style).setPaint(value);
        }

        @Override
        void setPen(final INodeStyle style, final Color pen, final vA lineStyle) {
            styleOf(style).setPen(createPen(pen, lineStyle));
        }
    }

    /**
     * The class has no fields and no overrides, so one shared instance serves every unknown style.
     */
    private static final class DefaultFill extends FillStrategy {
        static final DefaultFill INSTANCE = new DefaultFill();

    }

    /**
     * Holds the logic shared by styles with a single paint property; subclasses only supply its
     * getter and setter and the normalizing switch.
     */
    private abstract static class BaseFill<T> extends FillStrategy {
        abstract Paint getPaint(INodeStyle style);

        abstract void setPaint(INodeStyle style, Paint value);

        /**
         * Identity marker used as the restore token when the style had no paint, because a null
         * token would mean "nothing applied".
         */
        private static final Object NO_PAINT = new Object();

        @Override
        void setFillColors(final INodeStyle style, final Color color1, final Color color2) {
            // The current paint is read first so that an existing gradient's geometry is reused
            // instead of being replaced by the unit fallback.
            final FillSpec fill = createFill(color1, color2, getPaint(style));
            setPaint(style, fill.paint);
            if (fill.normalizing) {
                enableNormalizingGradients(style);
            }
        }

        @Override
        Object applyFillState(INodeStyle style, LA fillInfo, Graphics2D g, boolean isForCaching) {

            if (shouldSkip(g, isForCaching)) {
                return null;
            }

            // The unmodified paint, or a marker for no paint, is the restore state. Passing null as
            // the second color then forces a solid fill with the first fill color.
            Object savedFillState = getPaint(style);
            setFillColors(style, fillInfo.getFillColor(), null);

            // Without the marker, a style whose paint was null would return null, and
            // restoreFillState would then leave the solid fill in place.
            return savedFillState != null ? savedFillState : NO_PAINT;
        }

        @Override
        void restoreFillState(INodeStyle style, Object state) {
            if (state != null) {
                // restore fill paint
                setPaint(style, state == NO_PAINT ? null : (Paint) state);
            }
        }

        abstract void enableNormalizingGradients(INodeStyle style);

        /**
         * The cast is unchecked, so a style of the wrong type fails only where the result is used
         * as the concrete style type.
         */
        T styleOf(final INodeStyle style) {
            return (T) style;
        }

        static FillSpec createFill(final Color color1, final Color color2, final Paint previousFillPaint) {
            return FillSpec.create(color1, color2, previousFillPaint);
        }

        /**
         * A null color gives a null pen, and that null is passed on to the style's setPen.
         */
        static Pen createPen(final Color paint, final vA lineStyle) {
            if (paint == null) {
                return null;
            }
            final Pen pen = Z.Ă(lineStyle);
            pen.setPaint(paint);
            return pen;
        }

        // special handling for low detail: rendering hints check is not applicable for caching
        static boolean shouldSkip(Graphics2D graphics, boolean isForCaching) {
            return !isForCaching && wB.Ą(graphics);
        }

    }



}
