/*
 * Paints coloured triangular markers into the top-right corner of a rectangle and finds the
 * tooltip for the marker under the mouse. updateTags replaces the tag list with one tag per
 * applicable "tag" transform. It names each tag by its rule's name, or by the criteria
 * coordinator's text when the rule has none. addCustomTag appends further tags. drawTags and
 * getToolTipText both rebuild the shapes from the rectangle they are given, so painting and
 * hit-testing use the same geometry.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaContext;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaLogic;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagPainter {

    /**
     * Size step: the tag at index i gets legs of PIXEL_WIDTH*(i+1), so the third tag (i=2) spans
     * 30 pixels.
     */
    private static final int PIXEL_WIDTH = 10;

    private static class Tag {

        public final String _description;
        public final Color _color;

        public Tag(String description, Color color) {
            _description = description;
            _color = color;
        }

    }

    private static class RenderedTag {

        public final Tag _tag;
        public final Shape _shape;

        public RenderedTag(Tag tag, Shape polygon) {
            _tag = tag;
            _shape = polygon;
        }


    }

    private final List<Tag> _tags = new ArrayList<>();

    /**
     * Clearing also drops custom tags, so addCustomTag must be called after this to keep them. The
     * transform value is cast to Color, so a "tag" transform must carry a Color.
     */
    public void updateTags(GuiModelElementWrapper gmElement, CriteriaLogic cLogic, CriteriaContext ctx) {
        _tags.clear();
        for (CriteriaTransform transform : cLogic.findApplicableTransforms(gmElement, "tag", ctx)) {
            String description = transform.getRule().getName();
            if (description == null) description = transform.getRule().getCriteriaCoordinator().toString();
            _tags.add(new Tag(description, (Color)transform.getValue()));
        }
    }

    public void addCustomTag(String description, Color color) {
        _tags.add(new Tag(description, color));
    }

    // Nested triangles in the top-right corner, largest first so smaller ones are painted on top
    private List<RenderedTag> renderTags(Rectangle r) {
        List<RenderedTag> rendered = new ArrayList<>();
        for (int i=_tags.size()-1; i>=0; i--) {
            int offset = PIXEL_WIDTH * (i+1);

            int[] xpoints;
            int[] ypoints;

            // Vertices run from the top edge, offset pixels left of the corner, to the right edge,
            // offset pixels down, then to the corner itself. Example: r=(0,0,100,50), i=0 gives
            // (90,0),(100,10),(100,0).
            xpoints = new int[]{
                    r.x + r.width - offset,
                    r.x + r.width,
                    r.x + r.width
            };

            ypoints = new int[]{
                    r.y,
                    r.y + offset,
                    r.y
            };
            
            rendered.add(new RenderedTag(_tags.get(i), new Polygon(xpoints, ypoints, 3)));

        }
        return rendered;
    }

    public void drawTags(Graphics g, Rectangle r) {
        for (RenderedTag rtag : renderTags(r)) {
            // fill needs a Graphics2D, so g is cast to it.
            g.setColor(rtag._tag._color);
            ((Graphics2D)g).fill(rtag._shape);
        }
    }

    public String getToolTipText(MouseEvent ev, Rectangle r) {
        List<RenderedTag> rtags = renderTags(r);
        // Reversed so that the smallest triangle, painted last and therefore on top, is tested
        // first. A point inside several nested triangles thus gets the visible tag, and null is
        // returned when no triangle contains it.
        Collections.reverse(rtags);
        for (RenderedTag rtag : rtags) {
            if (rtag._shape.contains(ev.getPoint())) return rtag._tag._description;
        }
        return null;
    }

}
