/*
 * Draws a sample Gantt bar labelled "Job 123" showing how the current decoration settings will
 * look. The values come from the activity definition, overlaid with edits still pending in the
 * property sheet. _cachedProperties is rebuilt from the definition on construction and whenever
 * pending edits are cleared, and pendingEdit updates it one entry at a time; each change triggers
 * a repaint. paintComponent places every element at fixed fractions of the width, then draws the
 * enabled decorations in sequence, so later ones cover earlier ones.
 */
package com.drarator.boeing.ui.plugins.gantt.config;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.plugins.plot.component.PlotElementRectanglePainter;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.view.dynamicslots.embedded.CustomPropertySheet;
import com.drarator.aurora.ui.view.dynamicslots.embedded.PropertySheetPendingEditListener;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.boeing.ui.plugins.gantt.component.BoeingGanttPlotElement;
import com.drarator.boeing.ui.plugins.plot.config.BoeingPlotItemProperty;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.BevelBorder;

class BoeingGanttDecorationPreviewPanel extends JComponent implements BoeingPlotItemProperty, PropertySheetPendingEditListener
    {

    private static final long serialVersionUID = -31507149923993274L;

    private final ScheduleDefinition _activityDefinition;
    // property values by name, including pending edits
    private final Map<String, Object> _cachedProperties = new HashMap<String, Object>();

    public BoeingGanttDecorationPreviewPanel(CustomPropertySheet propertySheet, ScheduleDefinition activityDefinition)
        {
        _activityDefinition = activityDefinition;
        reloadCachedProperties();

        // From here on, the sheet's pendingEdit and pendingEditsCleared calls drive the cache and
        // repaints.
        propertySheet.addPendingEditListener(this);

        // The 75 height is what the decoration panel's BorderLayout north slot grants; the width
        // stretches with the panel.
        setPreferredSize(new Dimension(200, 75));
        setOpaque(true);
        setBackground(Color.white);

        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
            BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
        }

    @Override
    public void paintComponent(Graphics g)
        {
        // must fill panel manually; this component is opaque
        super.paintComponent(g);

        int w = getWidth();
        int h = getHeight();

        g.setColor(getBackground());
        g.fillRect(0, 0, w, h);

        int stripeHeight = 10;

        // y for vertically centering
        int stripeY = h / 2 - stripeHeight / 2;

        // For w = 200: entry marker at 20, actual bar 30 to 180, now at 140, planned 40 to 140,
        // shortage 90 to 120.
        int entryDate = (int) (w * 0.10f);
        int actualStart = (int) (w * 0.15f);
        int now = (int) (w * 0.70);
        int actualEnd = (int) (w * 0.90f);

        int plannedStart = (int) (w * 0.20f);
        int plannedEnd = (int) (w * 0.70f);
        
        int epdStart = (int) (w * 0.25f);
        int epdEnd = (int) (w * 0.40f);
        
        int shortageStart = (int) (w * 0.45f);
        int shortageEnd = (int) (w * 0.60);

        // Boolean.TRUE.equals treats a missing or null value as off.
        boolean entryDateIndicator = Boolean.TRUE.equals(getCachedProperty("entry date indicator"));
        boolean plannedDatesOutline = Boolean.TRUE.equals(getCachedProperty("planned start/end outline"));
        
        boolean partsShortageHighlight = Boolean.TRUE.equals(getCachedProperty("parts shortage highlight"));
        
        boolean showCompletionBar = Boolean.TRUE.equals(getCachedProperty("completion bar (complete)"));
        boolean showProgressBar = Boolean.TRUE.equals(getCachedProperty("completion bar (in progress)"));

        Color fillColor = (Color) getCachedProperty("fill color");
        Color borderColor = (Color) getCachedProperty("border color");

        // draw actual activity stripe
        Rectangle element = new Rectangle(actualStart, stripeY, actualEnd - actualStart, stripeHeight);

        // With the planned outline on, the actual bar gets no border (null), so only the outline
        // shows the border color.
        PlotElementRectanglePainter.RectangleStyle rstyle = new PlotElementRectanglePainter.RectangleStyle().setBackgroundColor(fillColor).setBorderColor(
            plannedDatesOutline ? null : borderColor).setBorderWidth(1);

        PlotElementRectanglePainter.paintRectangle(g, element, rstyle, false);

        // Drawn after the main bar, so the shortage fill covers that middle stretch of it.
        if (partsShortageHighlight)
            {
            Color shortageColor = (Color) getCachedProperty("parts shortage color");
            rstyle = new PlotElementRectanglePainter.RectangleStyle().setBackgroundColor(shortageColor).setBorderWidth(1);

            Rectangle highlight = new Rectangle(shortageStart, stripeY, shortageEnd - shortageStart, stripeHeight);
            PlotElementRectanglePainter.fillRectangle((Graphics2D) g, highlight, rstyle, false);
            }

        if (entryDateIndicator)
            {
            g.setColor(Color.black);
            // Centers a 10 by 10 diamond on entryDate, e.g. x 15 to 25 when w = 200.
            Rectangle indicator = new Rectangle(entryDate - stripeHeight / 2, stripeY, stripeHeight, stripeHeight);
            BoeingGanttPlotElement.drawFilledDiamond(g, indicator);
            }

        if (plannedDatesOutline)
            {
            g.setColor(Color.black);

            Rectangle outline = new Rectangle(plannedStart, stripeY, plannedEnd - plannedStart, stripeHeight);
            rstyle = new PlotElementRectanglePainter.RectangleStyle().setBorderColor(borderColor).setBorderWidth(
                1);

            // Only the border is drawn, so the actual bar stays visible inside the planned span.
            PlotElementRectanglePainter.drawRectangleBorder((Graphics2D) g, outline, rstyle);
            }
        
        // The complete bar wins: if both toggles are on, only the full-length bar is drawn; its
        // 2-pixel height sits at stripeY + 4 for a 10-pixel stripe.
        if (showCompletionBar)
            {
            Color barColor = (Color) getCachedProperty("completion bar color");
            Rectangle bar = new Rectangle(actualStart, stripeY + stripeHeight/2 - 1, actualEnd - actualStart, 2);
            rstyle = new PlotElementRectanglePainter.RectangleStyle().setBackgroundColor(barColor);
            PlotElementRectanglePainter.fillRectangle((Graphics2D) g, bar, rstyle, false);
            }
        else if (showProgressBar)
            {
            Color barColor = (Color) getCachedProperty("in progress bar color");
            // Ends at the now position, e.g. from 30 to 140 (width 110) when w = 200.
            Rectangle bar = new Rectangle(actualStart, stripeY + stripeHeight/2 - 1, now-actualStart, 2);
            rstyle = new PlotElementRectanglePainter.RectangleStyle().setBackgroundColor(barColor);
            PlotElementRectanglePainter.fillRectangle((Graphics2D) g, bar, rstyle, false);
            }
        
        g.setColor(Color.black);
        String labelText = "Job 123";
        FontMetrics fm = g.getFontMetrics();
        Rectangle2D stringBounds = fm.getStringBounds(labelText, g);
        // Centers the text over the actual bar, at 15 + 90 = 105 for w = 200; the baseline sits
        // one descent above the stripe so descenders clear it.
        g.drawString(labelText, (int) (actualStart / 2 + actualEnd / 2 - stringBounds.getWidth() / 2.0), stripeY - fm.getDescent());
        }

    /**
     * Unchecked cast; a wrong type surfaces as ClassCastException where the caller assigns the
     * result.
     */
    @SuppressWarnings("unchecked")
    private <T> T getCachedProperty(String name)
        {
        return (T) _cachedProperties.get(name);
        }

    private void reloadCachedProperties()
        {
        // Clearing first drops pending values and any names no longer in the definition.
        _cachedProperties.clear();

        for (ElementProperty property : _activityDefinition.getProperties())
            {
            _cachedProperties.put(property.getName(), property.getValue());
            }
        }

    @Override
    public void pendingEdit(AttributeValue newValue)
        {
        // Only the edited name changes; the other entries keep their definition values until the
        // edits are cleared.
        _cachedProperties.put(newValue.getAttribute(), newValue.getValue());
        repaint();
        }

    @Override
    public void pendingEditsCleared()
        {
        reloadCachedProperties();
        repaint();
        }
    }
