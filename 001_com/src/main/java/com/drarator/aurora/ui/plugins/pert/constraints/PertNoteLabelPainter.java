/*
 * Single shared painter that draws constraint note labels at the user-dragged location when there
 * is one, and otherwise at the base class's computed point. While the base class paints, the
 * paintLineBackground hook records each line's rectangle, and these are joined into the label
 * bounds. The label is outlined in green when its constraint is the moused-over one. Because the
 * one instance holds _labelBounds, getLabelBounds reflects only the most recent label painted.
 */
package com.drarator.aurora.ui.plugins.pert.constraints;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.plugins.plot.constraints.NoteLabelPainter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class PertNoteLabelPainter extends NoteLabelPainter {

    /**
     * Created lazily in the synchronized getInstance, so concurrent first calls still get one
     * instance.
     */
    private static PertNoteLabelPainter _instance;

    /**
     * Filled by paintLineBackground during each label's painting and cleared before the next
     * label.
     */
    final private List<Rectangle> _lineBoundsList = new ArrayList<Rectangle>();
    private Rectangle _labelBounds = null;

    private PertNoteLabelPainter() {
    }

    public static synchronized PertNoteLabelPainter getInstance() {
        if (_instance == null) {
            _instance = new PertNoteLabelPainter();
        }
        return _instance;
    }

    public void paintNoteLabel(Graphics2D graphics2D, ConstraintElement cLink, ConstraintWrapper constraint) {
        // Reset first, so if the base painter does not reach the inner paint step, getLabelBounds
        // returns null instead of stale bounds.
        _labelBounds = null;
        super.paintNoteLabel(graphics2D, cLink, constraint);
    }

    protected Point getNoteLabelPoint(Graphics2D graphics2D, ConstraintElement cLink, ConstraintWrapper constraint) {
        PertConstraintElement pertLink = (PertConstraintElement)cLink;
        PertConstraintLayer.ConstraintNoteLabelLogic labelLogic = pertLink.getConstraintLayer().getConstraintNoteLabelLogic();
        Point userDefinedLoc = labelLogic.getUserDefinedLabelLocation(constraint);
        // A dragged location takes precedence over the computed one.
        if (userDefinedLoc != null) {
            return userDefinedLoc;
        }
        return super.getNoteLabelPoint(graphics2D, cLink, constraint);
    }

    protected void paintNoteLabel(Graphics2D graphics2D, ConstraintElement cLink, ConstraintWrapper constraint,
                               Point noteLabelPt, Color bgColor) {
        _lineBoundsList.clear();
        Color hold = graphics2D.getColor();
        super.paintNoteLabel(graphics2D, cLink, constraint, noteLabelPt, bgColor);
        // Expects at least one line background to have been painted; lines at (10,10,40,12) and
        // (10,22,30,12) join into (10,10,40,24).
        _labelBounds = _lineBoundsList.get(0);
        for (int i = 1; i < _lineBoundsList.size(); i++) {
            _labelBounds = _labelBounds.union(_lineBoundsList.get(i));
        }

        PertConstraintElement pertLink = (PertConstraintElement)cLink;
        PertConstraintLayer.ConstraintNoteLabelLogic labelLogic = pertLink.getConstraintLayer().getConstraintNoteLabelLogic();
        boolean mouseIsOver = constraint == labelLogic.getMousedOverConstraint();

        if (mouseIsOver) {
            graphics2D.setColor(Color.green);
            // The outline is grown one pixel on every side so it sits just outside the line
            // backgrounds, and the saved colour is restored afterwards.
            graphics2D.drawRect(_labelBounds.x - 1, _labelBounds.y - 1, _labelBounds.width + 2, _labelBounds.height + 2);
            graphics2D.setColor(hold);
        }
    }

    protected void paintLineBackground(Graphics2D graphics2D, Rectangle r) {
        super.paintLineBackground(graphics2D, r);
        // Records each line's rectangle after the base painter fills it, for the union above.
        _lineBoundsList.add(r);
    }

    public Rectangle getLabelBounds() {
        return _labelBounds;
    }
}
