/*
 * Adds element height and vertical spacing inputs to the temporal precise scale panel for gantt
 * plots. createHeightControls adds the two fields to the given container. createPreciseScale
 * supplies an empty GanttPreciseScale, and buildPreciseScale copies validated input into it.
 * fillFields shows an existing scale's values. cancelChanges reloads the fields from the plot's
 * vertical scale model.
 */
package com.drarator.aurora.ui.plugins.gantt.zooming;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttVerticalScaleModel;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPreciseScale;
import com.drarator.aurora.ui.plugins.plot.zooming.TemporalPreciseScaleControlPanel;
import com.drarator.aurora.ui.view.helpers.NumberField;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A precise scale control panel for a gantt plot.
 */
public class GanttPreciseScaleControlPanel extends TemporalPreciseScaleControlPanel {
    
    private static final long serialVersionUID = -2830527739295668672L;
    /**
     * Holds the element height in pixels; its value ends up in GanttPreciseScale.height.
     */
    private NumberField _pixelField;
    private NumberField _spacingField;

    public GanttPreciseScaleControlPanel(SchedulingPlotLogic logic) {
        super(logic);
    }
    
    @Override
    protected void createHeightControls(JComponent c) {
        _pixelField = new NumberField(15, false, false);
        c.add(new JLabel("Element Height:"));
        c.add(_pixelField);
        c.add(new JLabel("px"), "wrap");

        _spacingField = new NumberField(15, false, false);
        c.add(new JLabel("Vertical Spacing:"));
        c.add(_spacingField);
        c.add(new JLabel("px"), "wrap");
    }
    
    @Override
    protected String getInstructionText_Height(SchedulingPlotLogic logic) {
        // The activity type name comes from the terminology manager and is lowercased to fit
        // mid-sentence, so a translated "Activity" reads "an activity".
        String actName = GuiFacade.getTerminologyManager().getTranslatedTypeName("activity");
        return String.format("the height and spacing for an %s", actName.toLowerCase());
    }
    
    @Override
    protected PlotPreciseScale createPreciseScale() {
        return new GanttPreciseScale();
    }
    
    @Override
    protected boolean buildPreciseScale(PlotPreciseScale scale) {
        // The gantt fields are checked only after the inherited horizontal settings are accepted;
        // a false from the base class is returned unchanged.
        if (super.buildPreciseScale(scale)) {
            Number pixels = _pixelField.getNumber();
            Number spacing = _spacingField.getNumber();
            
            // A blank field (null) or a value of zero or less fails the whole build, so a height
            // of 0 or a spacing of -2 returns false and the scale's height and spacing are left
            // unset.
            if ((pixels == null) || (Double.compare(pixels.doubleValue(), 0.0) <= 0) ||
                (spacing == null) || (Double.compare(spacing.doubleValue(), 0.0) <= 0)) {
                return false;
            } 
            
            // The cast holds for scales made by createPreciseScale above; any other
            // PlotPreciseScale subtype would throw ClassCastException.
            GanttPreciseScale gscale = (GanttPreciseScale) scale;
            gscale.height = pixels.doubleValue();
            gscale.spacing = spacing.doubleValue();
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    protected void fillFields(PlotPreciseScale scale) {
        super.fillFields(scale);
        
        // Same cast as in buildPreciseScale, so the scale must be a GanttPreciseScale.
        GanttPreciseScale gscale = (GanttPreciseScale) scale;
        _pixelField.setNumber(gscale.height);
        _spacingField.setNumber(gscale.spacing);
    }

    @Override
    protected void cancelChanges(SchedulingPlotLogic logic) {
        super.cancelChanges(logic);
        
        // Cancelling discards what was typed and reloads the fields from the live plot. The Y-axis
        // logic's vertical scale model supplies the current scaled height and spacing.
        GanttPlotLogic glogic = (GanttPlotLogic) logic;
        GanttAxisLogic ylogic = glogic.getYAxisLogic();
        GanttVerticalScaleModel scalemodel = ylogic.getVerticalScaleModel();
        double height = scalemodel.getScaledHeight();
        double spacing = scalemodel.getScaledSpacing();
        
        _pixelField.setNumber(height);
        _spacingField.setNumber(spacing);
    }
}
