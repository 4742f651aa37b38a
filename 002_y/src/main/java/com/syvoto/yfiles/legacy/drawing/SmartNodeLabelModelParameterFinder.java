/*
 * Turns a label box placed beside a node into a FreeNodeLabelModel parameter. The interface method
 * checks the owner and model, then builds the label box from the given layout resized to the
 * label's preferred size. findCoordinate picks an anchor on each axis. getSegmentParameters splits
 * the anchor into a ratio and an offset against the node box, and toLocalPoint expresses it in the
 * label box's own frame. The angle comes from atan2 of the layout's ڻ and negated ۂ, and no state
 * is kept between calls.
 */
package com.syvoto.yfiles.legacy.drawing;

import com.syvoto.yfiles.geometry.H;
import com.syvoto.yfiles.geometry.J;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.Q;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.b;
import com.syvoto.yfiles.graph.AC;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.utils.L;
import com.syvoto.yfiles.utils.T;
import com.syvoto.yfiles.utils.ExceptionHelper;

@T(ă = false, Ă = true, ā = false)
class SmartNodeLabelModelParameterFinder implements com.syvoto.yfiles.graph.labelmodels.B_2 {
    private static final double EPSILON = 0.0001d;

    /**
     * The owner check runs first: a null or non-INode owner throws IllegalArgumentException naming
     * "label", and a model that is not a FreeNodeLabelModel throws one naming "model".
     */
    @Override
    public final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter ā(ILabel ilabel, ILabelModel model, H layout) {
        INode node;
        AC owner = ilabel.getOwner();
        if (!(owner instanceof INode)) {
            owner = null;
        }
        node = (INode)owner;
        if (node == null) {
            throw ExceptionHelper.createIllegalArgumentException("The owner needs to be a node.", "label");
        }
        FreeNodeLabelModel freeModel = model instanceof FreeNodeLabelModel ? (FreeNodeLabelModel)model : null;
        if (freeModel == null) {
            throw ExceptionHelper.createIllegalArgumentException("The label model must be a FreeNodeLabelModel", "model");
        }
        return SmartNodeLabelModelParameterFinder.getParameter(freeModel, b.Ć(node.getLayout()), com.syvoto.yfiles.legacy.drawing.SmartNodeLabelModelParameterFinder.createLabelRect(layout, ilabel.getPreferredSize()));
    }

    /**
     * The anchor is computed separately per axis, using the node interval and the matching
     * interval of J.Ą(labelLayout).
     */
    static final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter getParameter(FreeNodeLabelModel model, RectD nodeLayout, H labelLayout) {
        RectD labelBox = J.Ą(labelLayout);
        double u = SmartNodeLabelModelParameterFinder.findCoordinate(nodeLayout.x, nodeLayout.x + nodeLayout.width, labelBox.x, labelBox.x + labelBox.width);
        double v = SmartNodeLabelModelParameterFinder.findCoordinate(nodeLayout.y, nodeLayout.y + nodeLayout.height, labelBox.y, labelBox.y + labelBox.height);
        return SmartNodeLabelModelParameterFinder.getParameter(model, nodeLayout, labelLayout, new PointD(u, v));
    }

    static final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter getParameter(FreeNodeLabelModel model, RectD nodeLayout, H labelLayout, PointD anchor) {
        PointD[] parts = SmartNodeLabelModelParameterFinder.getSegmentParameters(anchor, nodeLayout);
        PointD v = SmartNodeLabelModelParameterFinder.toLocalPoint(anchor, labelLayout);
        double angle = Math.atan2(labelLayout.ڻ(), -labelLayout.ۂ());
        return model.createParameter(parts[0], parts[1], v, PointD.ORIGIN, angle);
    }

    /**
     * Snaps to x, then r, then the midpoint whenever either label end y or k lies within 0.0001 of
     * it, checked in that order. Otherwise it uses the label centre n. If n lies past r and the
     * whole label lies past r, it uses the near end y instead, and the case below x mirrors this.
     * Example with node 0..100: label 120..140 gives n 130 and y 120 > 100, so 120; label 90..130
     * gives 110.
     */
    private static double findCoordinate(double x, double r, double y, double k) {
        if (Math.abs(y - x) < 1.0E-4d || Math.abs(k - x) < 1.0E-4d) {
            return x;
        }
        if (Math.abs(y - r) < 1.0E-4d || Math.abs(k - r) < 1.0E-4d) {
            return r;
        }
        double g = 0.5 * (x + r);
        if (Math.abs(y - g) < 1.0E-4d || Math.abs(k - g) < 1.0E-4d) {
            return g;
        }
        double n = 0.5 * (y + k);
        if (n > r) {
            return y > r ? y : n;
        }
        if (n < x) {
            return k < x ? k : n;
        }
        return n;
    }

    /**
     * When ڻ is within 0.0001 of zero, each coordinate becomes a ratio: x between ڼ and
     * getBaseOrigin's x, and y between J.ć's y and ڷ. Otherwise the offset from J.ć is dotted with
     * (-ۂ, ڻ) and (-ڻ, -ۂ), then divided by ڛ and ڜ.
     */
    private static PointD toLocalPoint(PointD point, H layout) {
        PointD c = J.ć(layout);
        if (Math.abs(layout.ڻ()) < 1.0E-4d) {
            PointD node = SmartNodeLabelModelParameterFinder.getBaseOrigin(layout);
            return new PointD(SmartNodeLabelModelParameterFinder.ratio(point.x, layout.ڼ(), node.x), SmartNodeLabelModelParameterFinder.ratio(point.y, c.y, layout.ڷ()));
        }
        double ux = layout.ڻ(), uy = layout.ۂ();
        double vx = point.x - c.x, vy = point.y - c.y;
        double px = (-uy * vx + ux * vy) / layout.ڛ();
        double py = (-ux * vx - uy * vy) / layout.ڜ();
        return new PointD(px, py);
    }

    /**
     * Example: ratio(5, 0, 10) gives 0.5. Equal y and x make a double division by zero, giving
     * infinity or NaN rather than an exception.
     */
    private static double ratio(double v, double y, double x) {
        return (v - y) / (x - y);
    }

    /**
     * The ratio pair comes first and the offset pair second, the order the four-argument
     * getParameter passes them to createParameter.
     */
    private static PointD[] getSegmentParameters(PointD point, RectD layout) {
        PointD relativeLocation = PointD.Ċ(point, b.Ą(layout));
        L px = new L();
        L py = new L();
        L pox = new L();
        L poy = new L();
        SmartNodeLabelModelParameterFinder.splitCoordinate(relativeLocation.x, layout.width, px, pox);
        SmartNodeLabelModelParameterFinder.splitCoordinate(relativeLocation.y, layout.height, py, poy);
        return new PointD[]{new PointD(px.ā, py.ā), new PointD(pox.ā, poy.ā)};
    }

    /**
     * Example with dimension 100: p -10 gives ratio 0 and offset -10, p 130 gives 1 and 30, and p
     * 25 gives 0.25 and 0. A zero dimension with p 0 yields a NaN ratio.
     */
    private static void splitCoordinate(double p, double dimension, L pratio, L poffset) {
        if (p < 0.0d) {
            pratio.ā = 0.0d;
            poffset.ā = p;
            return;
        }
        if (p > dimension) {
            pratio.ā = 1.0d;
            poffset.ā = p - dimension;
            return;
        }
        pratio.ā = p / dimension;
        poffset.ā = 0.0d;
    }

    /**
     * Moves (ڼ, ڷ) by ڛ times the vector (-ۂ, ڻ).
     */
    private static PointD getBaseOrigin(H layout) {
        double hh = layout.ڛ();
        PointD up = new PointD(layout.ڼ() - hh * layout.ۂ(), layout.ڷ() + hh * layout.ڻ());
        return up;
    }

    /**
     * The width and height are set before J.ă, so that call acts on the box that already has the
     * preferred size.
     */
    private static Q createLabelRect(H layout, SizeD size) {
        Q r = new Q(layout);
        r.ĥ(size.width);
        r.Ĥ(size.height);
        J.ă(r, J.Ć(layout));
        return r;
    }
}
