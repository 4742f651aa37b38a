/*
 * Paints the header cell for each resource row of a bar chart axis as side-by-side columns: name,
 * an operator column split into three shift rows, skill code and description. Column widths are
 * fractions of the cell width. The operator and skill code columns get non-zero fractions only
 * when ConfigObject.DOMAIN equals the tested string; otherwise the name and the description each
 * take half. Text comes from the resource's descriptive name and from its "labor by shift", "skill
 * code" and "description" properties.
 */
package com.drarator.boeing.ui.plugins.barchart.component;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.spatial.component.A_DetailedSpatialAxisDisplay;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.List;

/**
 * Barchart specific Axis display.
 */
public class BarchartAxisDisplay extends A_DetailedSpatialAxisDisplay {

    private static final long serialVersionUID = -6534609083244976319L;

    // Tab approximations.
    private static final double NAME_WIDTH = 0.125;
    /**
     * These are fractions of the cell width, and the description takes what is left: 1 - 0.125 -
     * 0.425 - 0.15 = 0.3. For a width of 800 that gives 100, 340, 120 and 240 pixels.
     */
    private static final double OPERATOR_WIDTH = 0.425;
    private static final double SKILL_CODE_WIDTH = 0.15;

    public BarchartAxisDisplay(PlotDisplay plotDisplay, AxisDisplayLogic displayLogic,
            int layerSize, int tickHeight, PlotEventHandler eventHandler) {
        super(plotDisplay, displayLogic, layerSize, tickHeight, eventHandler);
    }

    @Override
    protected void paintGroupHeaderContent(Graphics g, AssignmentGroup group,
            GuiModelElementWrapper resource, int width, int height) {
        boolean paintOperator = ConfigObject.DOMAIN.equals("Boeing");
        configureLabelRenderer(getLabelRenderer(), g, getPlotDefinition());
        getLabelRenderer().setForeground(Color.black);

        int startX = 0;
        final double nameWidthBasis = (ConfigObject.DOMAIN.equals("Boeing") ? NAME_WIDTH : 0.5);
        int nameWidth = (int) Math.round(width * nameWidthBasis);
        paintText(g, resource.getDescriptiveName(), startX, 0, nameWidth, height);

        startX += nameWidth;
        double operatorWidthBasis = (paintOperator ? OPERATOR_WIDTH : 0.0);
        int operatorWidth = (int) Math.round(width * operatorWidthBasis);
        if (paintOperator) {
            // Rows run top to bottom in the order shift 3, 1, 2, and row i takes entry i of "labor
            // by shift", so the list order must match. A missing or short list gives that row its
            // no-shift text.
            int[] shiftNumbers = new int[]{3,1,2};
            String[] noShiftText = new String[]{"No 3rd Shift","No 1st Shift","No 2nd Shift"};
            @SuppressWarnings("unchecked")
            List<Pair<String,String>> laborByShift = (List<Pair<String,String>>) resource
            .getPropertyValue("labor by shift");
            for (int i = 0; i < shiftNumbers.length; i++) {
                // Uses integer division: a 31-pixel cell gives 10-pixel rows at y 0, 10 and 20,
                // which leaves the last pixel unused.
                int operatorHeight = height / 3;
                int operatorY = i * operatorHeight;
                int shiftNumber = shiftNumbers[i];
                String shiftName = Integer.toString(shiftNumber);
                // The shift number is painted at its measured width, and the shift description
                // fills the rest of the operator column.
                FontMetrics fm = getLabelRenderer().getFontMetrics(getLabelRenderer().getFont());
                int stringWidth = fm.stringWidth(shiftName);
                paintText(g, shiftName, startX, operatorY, stringWidth, operatorHeight);
                Pair<String,String> pair = null;
                if (laborByShift != null && i < laborByShift.size()) {
                    pair = laborByShift.get(i);
                }
                // A pair counts as empty when both parts are null or blank. Otherwise the parts
                // are joined with a space and a null part adds nothing, so "A" and null give "A ".
                String shiftDesc;
                // If all empty, show default text.
                if (pair == null || (pair.getFirst() == null || "".equals(pair.getFirst().trim())) &&
                        (pair.getSecond() == null || "".equals(pair.getSecond().trim()))) {
                    shiftDesc = noShiftText[i];
                } else {
                    StringBuilder sb = new StringBuilder();
                    if (pair.getFirst() != null) {
                        sb.append(pair.getFirst());
                    }
                    sb.append(" ");
                    if (pair.getSecond() != null) {
                        sb.append(pair.getSecond());
                    }
                    shiftDesc = sb.toString();
                }
                paintText(g, shiftDesc, startX + stringWidth, operatorY, operatorWidth - stringWidth, operatorHeight);
                // Separator lines go above the second and third rows only.
                if (i > 0) {
                    g.drawLine(startX, operatorY, startX + operatorWidth, operatorY);
                }
            }

            startX += operatorWidth;
            g.drawLine(startX, 0, startX, height);
        } else {
            // Without the operator column, a divider is still drawn at the end of the name column.
            g.drawLine(startX, 0, startX, height);
        }

        double skillCodeWidthBasis = (ConfigObject.DOMAIN.equals("Boeing") ? SKILL_CODE_WIDTH
                : 0.0);
        int skillCodeWidth = (int) Math.round(width * skillCodeWidthBasis);
        String skillCode = (String) resource.getPropertyValue("skill code");
        paintText(g, skillCode, startX, 0, skillCodeWidth, height);

        startX += skillCodeWidth;
        g.drawLine(startX, 0, startX, height);
        // In the default layout, 1 - 0.5 - 0 - 0 leaves 0.5 for the description.
        double descriptionWidthBasis = 1.0
        - nameWidthBasis - operatorWidthBasis - skillCodeWidthBasis;

        int descWidth = (int) Math.round(width * descriptionWidthBasis);
        String description = (String) resource.getPropertyValue("description");
        paintText(g, description, startX, 0, descWidth, height);
    }

}
