/*
 * Specializes the generic plot panel for scheduling plots by narrowing its logic and display to
 * the scheduling types, loading default plot definitions and label layouts through provider
 * objects, and keeping the legend in place after display changes. initDefaults must run before
 * reloadDefaultLabels gives a meaningful result, because it stores the labels provider that
 * reloading reads. Default labels take their font from the installed plot definition, so
 * definitions are loaded before labels. A configuration filter change, alone or inside a batch,
 * rebuilds every plot element.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.google.common.collect.Iterables;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsManager;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.defaults.DefaultPlotDefinitionProvider;
import com.drarator.aurora.ui.plugins.plot.defaults.DefaultPlotLabelsProvider;
import com.drarator.aurora.ui.plugins.plot.events.PlotBatchEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigurationFilterChanged;
import com.drarator.aurora.ui.plugins.plot.events.PlotEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.function.ActivityPrimaryKeyPropertyFn;
import com.drarator.aurora.ui.plugins.plot.function.DefaultPlotLabelFunctionModel;
import com.drarator.aurora.ui.plugins.plot.function.FunctionException;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunctionModel;
import com.drarator.aurora.ui.plugins.plot.legend.SchedulingPlotLegend;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.annotation.Nonnull;

public abstract class SchedulingPlotPanel extends PlotPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Remains null until initDefaults stores the provider given to it, and is reused by
     * reloadDefaultLabels.
     */
    private DefaultPlotLabelsProvider _defaultLabelsProvider;

    public SchedulingPlotPanel(final PlotLogic logic, final PlotEventHandler eventHandler) {
        super(logic, eventHandler);
    }


    /**
     * The cast throws ClassCastException if the panel was built with a logic object that is not a
     * SchedulingPlotLogic.
     */
    @Override
    public SchedulingPlotLogic getLogic() {
        return (SchedulingPlotLogic) super.getLogic();
    }

    @Override
    public SchedulingPlotDisplay getPlotDisplay() {
        // Same narrowing as getLogic, so the display handed to the superclass must be a
        // SchedulingPlotDisplay.
        return (SchedulingPlotDisplay) super.getPlotDisplay();
    }
        
    
    @PlotEventMethod(PlotConfigurationFilterChanged.class)
    public void handleConfigurationFilterChanged(PlotConfigurationFilterChanged ev) {
        // A filter change can alter which elements appear, so all elements are rebuilt rather than
        // updated one by one.
        recreateAllElements();
    }
    
    @Override
    @PlotBatchEventMethod
    public void handlePlotBatchEvent(final List<PlotEvent> event) {
        // If the batch contains a configuration filter change, handle the first one before the rest of the batch.
        PlotConfigurationFilterChanged ev = Iterables.getFirst(Iterables.filter(event, PlotConfigurationFilterChanged.class), null);
        // Only the first filter change in the batch is handled here, and the full batch, that
        // event included, still goes to the superclass afterwards.
        if (ev != null) {
            handleConfigurationFilterChanged(ev);
        }
        super.handlePlotBatchEvent(event);
    }

    
    @Override
    protected boolean shouldUpdateStyleForEdit(@Nonnull String propertyName) {
        // Since the CriteriaModel tracks this information (what properties are used in appearance rules) just check
        // with it
        CriteriaModel criteriaModel = getLogic().getCriteriaModel();
        // A property edit restyles an element only when some appearance rule reads that property,
        // for example a colour rule on a status field.
        return criteriaModel.isUsedInAppearanceRule(propertyName);
    }
    
    public void initDefaults(final DefaultPlotDefinitionProvider defaultPlotDefProvider, final DefaultPlotLabelsProvider defaultLabelsProvider) {
        // Definitions are loaded first because createDefaultLabels gets its font from the activity
        // definition of the installed plot definition.
        loadDefaultPlotDefinitions(defaultPlotDefProvider);
        loadDefaultLabelManager(defaultLabelsProvider);
    }
    
    /**
     * Builds a new manager and returns it without installing it in the display logic, so the
     * caller decides whether to apply it.
     */
    public LabelManager reloadDefaultLabels() {
        LabelManager defaultLabels = UIDefaultsManager.loadQuietly(_defaultLabelsProvider);
        if (defaultLabels != null) {
            return new LabelManager(new LabelManager(defaultLabels));
        } else {
            // When the provider yields nothing, a manager holding the single built-in default
            // label is returned instead.
            LabelManager labelMan = new LabelManager();
            createDefaultLabels(labelMan);
            return labelMan;
        }
    }
    
    private void loadDefaultLabelManager(final DefaultPlotLabelsProvider defaultLabelsProvider) {
        _defaultLabelsProvider = defaultLabelsProvider;
        LabelManager defaultLabels = UIDefaultsManager.loadQuietly(defaultLabelsProvider);
        if (defaultLabels != null) {
            // A loaded manager is not installed as it stands; a new manager constructed from it is
            // installed instead.
            getLogic().getDisplayLogic().setLabelManager(new LabelManager(defaultLabels));
        } else {
            // Without loaded defaults, the built-in label is added to the display logic's existing
            // manager in place.
            createDefaultLabels(getLogic().getDisplayLogic().getLabelManager());
        }
        // Runs in both branches, so subclasses can finish the label setup however it was obtained.
        completeDefaultLabelConfiguration();
    }
    
    /**
     * Allows some subclasses to fill in information about default tooltip or function affected based on other defaults.
     */
    public void completeDefaultLabelConfiguration() {
    }

    /**
     * Loads in the default plot definition file, merges it with the current plot definition and installs the result.
     */
    private void loadDefaultPlotDefinitions(final DefaultPlotDefinitionProvider defaultPlotDefProvider) {
        PlotDefinition loadedDef = UIDefaultsManager.loadQuietly(defaultPlotDefProvider);
        if (loadedDef != null) {
            PlotDefinition defaultDefinition = getLogic().getDisplayLogic().getPlotDefinition();
            // The current definition and the loaded one are passed to the merge, then the loaded
            // object is the one installed; if nothing loads, the current definition stays.
            SchedulingPlotPlugin.mergePlotDefinitions(defaultDefinition, loadedDef);
            getLogic().getDisplayLogic().setPlotDefinition(loadedDef);
        }
    }
    
    /**
     * Creates a single default label covering the whole activity and uses its function for tooltips as well
     */
    public void createDefaultLabels(final LabelManager labelMan) {
        // The cast requires the registered model to be a DefaultPlotLabelFunctionModel; a null
        // model skips the lookup.
        DefaultPlotLabelFunctionModel model = (DefaultPlotLabelFunctionModel) PlotLabelFunctionModel.getModel();

        PlotLabelFunction fn = null;
        if (model != null) {
            try {
                fn = model.lookupFunction(getDefaultLabelFunction());
            } catch (FunctionException e) {
                // A failed lookup is only printed, leaving fn null so the fallback below applies.
                e.printStackTrace();
            }
        }
        if (fn == null) {
            // Also covers a lookup that returns null for the configured name.
            fn = new ActivityPrimaryKeyPropertyFn();
        }

        // Set the configuration size for the default label.
        //
        Rectangle2D.Double rect= new Rectangle2D.Double(0.0, 0.0, 1.0, 1.0);

        LabelConfiguration label = new LabelConfiguration(labelMan, rect, fn, getDefaultFontItem());
        labelMan.addLabel(label);
        // The label's function doubles as the tooltip function, so both show the same text.
        labelMan.setTooltipFn(fn);
    }
    
    /**
     * Returns the name of the Plot Label Function that should be the default.  By default, the "Primary Key Fn" function is used
     * @return the default label function name
     */
    protected String getDefaultLabelFunction() {
        return "Primary Key Fn";
    }

    public LabelConfiguration.FontItem getDefaultFontItem() {
        PlotDisplayLogic displayLogic = getLogic().getDisplayLogic();
        ScheduleDefinition defaultActDef = displayLogic.getPlotDefinition().getActivityDefinition();
        Object labelFont = defaultActDef.getProperty("font");
        // The font property may be a FontItem, a plain Font or null; a Font is wrapped with -1 as
        // the second argument, while a FontItem or null is returned as it is.
        if ((labelFont != null) && !(labelFont instanceof LabelConfiguration.FontItem)) {
            Font font = (Font) labelFont;
            LabelConfiguration.FontItem fontItem = new LabelConfiguration.FontItem(font, -1);
            return fontItem;
        }
        return (LabelConfiguration.FontItem) labelFont;
    }

    public DefaultPlotLabelsProvider getDefaultPlotLabelsProvider() {
        return _defaultLabelsProvider;
    }

    @Override
    protected void rescaleDisplay() {
        super.rescaleDisplay();
        SchedulingPlotLegend spLegend = getPlotDisplay().getPlotLegend();
        // A missing or hidden legend is left untouched; otherwise its position relative to the
        // upper right corner is restored after rescaling.
        if ((spLegend != null) && spLegend.isVisible()) {
            // Keep the legend in the same location that the user last moved it to (relative to the upper right hand location).
            //
            getPlotDisplay().getPlotLegendBoundsAdjuster().moveToRelativeLocation();
        }
    }

    @Override
    protected void reconfigureDisplay() {
        super.reconfigureDisplay();
        SchedulingPlotLegend spLegend = getPlotDisplay().getPlotLegend();
        if ((spLegend != null) && spLegend.isVisible()) {
            // Only a visible legend is refreshed after reconfiguration.
            spLegend.refreshDisplay();
        }
    }

}
