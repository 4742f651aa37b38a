/*
 * Listens for OPEN_PLOT_MSG, asks the user in a modal dialog which plot types should get which
 * causal-chain option, and opens one new plot for each ticked box. Each new plot gets a criteria
 * rule whose filter is built around the activity in the message's EditActivity.ID_PROP field, and
 * whose transforms come from the fixed nameTransformMap. The dialog and the plot builder share
 * that map: the dialog turns its keys into checkbox labels and later maps the ticked labels back
 * to transform lists.
 */
package com.drarator.aurora.ui.view;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.QueryFilter;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Utility class for creation of a causal chain plot.
 */

public class CausalChainPlotCreator implements Subscriber {

    public static final String OPEN_PLOT_MSG = "CausalChainPlotCreator";
    /**
     * Optional message field listing the plot titles to offer; when it is absent, the Gantt and
     * PERT plot titles are offered instead.
     */
    public static final String PLOT_TITLE_FIELD = "plotTitles";
    
    /**
     * Maps each option label to the transforms that option's rule applies; the dialog recovers a
     * key from a checkbox label after trimming, so keys must survive that round trip unchanged.
     */
    private static final Map<String, List<CriteriaTransform>> nameTransformMap;
    
    static {
        
        Map<String, List<CriteriaTransform>> map = new HashMap<>();
        map.put("highlight causal chain", 
            Lists.newArrayList(
            new CriteriaTransform(
                "fill color",
                Color.GREEN),
            new CriteriaTransform(
                "tag",
                Color.BLUE)
            ));
        map.put("display only causal chain", 
            Lists.newArrayList(
            new CriteriaTransform(
                "strong inclusion",
                null)
            ));
        
        nameTransformMap = Collections.unmodifiableMap(map);
        
    }
    
    /**
     * Subscribing at construction means that creating an instance is enough to make it answer
     * every later open-plot message.
     */
    public CausalChainPlotCreator() {
        GuiFacade.getDispatcher().subscribeToMessage(OPEN_PLOT_MSG, this);
    }
    
    @Override
    public boolean receiveMsg(AuroraMessage msg) {
        Identifier causalBasis = (Identifier)msg.getField(EditActivity.ID_PROP);
        List<String> plotTitles = (List<String>)msg.getField(PLOT_TITLE_FIELD);
        if (plotTitles == null) {
            plotTitles = Lists.<PluginMetadata>newArrayList(GanttPlotPlugin.METADATA, PertPlotPlugin.METADATA)
                .stream()
                .map(metadata -> metadata.getString("title"))
                .collect(Collectors.toList());
        }
        Dialog dlg = new Dialog(GuiFacade.getMainWindow(), plotTitles);
        // The dialog is modal, so showOptions blocks until the dialog is dismissed; Cancel or the
        // window close control creates nothing, and OK with no box ticked gives an empty list.
        if (dlg.showOptions()) {
            List<Pair<String, List<CriteriaTransform>>> plotTitleAndTransformsList = dlg.getSelectedPlotsAndTransforms();
            plotTitleAndTransformsList.forEach(plotTitleAndTransform -> {
                // One plot opens for each ticked box, so ticking both options for the same title
                // opens two separate plots of that type.
                createNewPlotWithCausalChainRule(plotTitleAndTransform.first, plotTitleAndTransform.second, causalBasis);
            });
        }
        return false;
    }
    
    /**
     * causalBasis must resolve to an element of the data model, because that element's string form
     * is dereferenced to name the rule.
     */
    public void createNewPlotWithCausalChainRule(
        String plotTitle, List<CriteriaTransform> transforms, Identifier causalBasis) {
            
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        // Every title passed here must produce a SchedulingPlotPlugin; any other plot type makes
        // this cast throw ClassCastException.
        SchedulingPlotPlugin chart = (SchedulingPlotPlugin)GuiFacade.getSchedulingGui().addNewPlot(plotTitle, dataModel);
        
        CriteriaModel criteriaModel = chart.getPlotLogic().getCriteriaModel();
        CriteriaRule rule = new CriteriaRule(
            "Causal chain for " + dataModel.getElement(causalBasis).toString(),
            criteriaModel);
        
        transforms.forEach(rule::addTransform);
        
        CriteriaCoordinator coordinator = new CriteriaCoordinator();
        // The filter applies the ID_CONTAINED_BY operator to a property carrying causalBasis,
        // within this plot's own criteria context; the coordinator is the rule's link to it.
        ElementProperty property = new ElementProperty("causal chain", "Activity", false, causalBasis);
        QueryFilter filter = new QueryFilter(
        "causal chain", property, "ID_CONTAINED_BY", criteriaModel.getContext());
        coordinator.setFilter(filter);
        rule.setCriteriaCoordinator(coordinator);
        
        criteriaModel.addRule(rule);
        
        // Only PERT plots also have the Start Driver property turned on in their constraint layer
        // display.
        if (chart instanceof PertPlotPlugin) {
            ((PertPlotPlugin)chart).getPlotDisplay().getPlotPanel().getConstraintLayer().
                getDisplayConfiguration().setEnabledForProperty("Start Driver", true);
        }
        
        chart.updateUI();
    
    }
    
    /**
     * accepted stays false unless OK ended the dialog, so Cancel and the window close control both
     * count as declining.
     */
    private static class Dialog extends JDialog {

        private boolean accepted = false;
        private List<JCheckBox> checkBoxes = Lists.newArrayList();
        
        private Dialog(Frame owner, List<String> plotChartTitles) {
            super(owner, "Create new chart(s)?", true);
            Box box = Box.createVerticalBox();
            // Labels read "<title>, <option>"; two titles and the two options give four boxes, and
            // the order of options within each title follows the map's iteration order.
            for (String plotTitle : plotChartTitles) {
                for (String transformName : nameTransformMap.keySet()) {
                    JCheckBox checkbox = new JCheckBox(String.format("%s, %s", plotTitle,  transformName));
                    checkBoxes.add(checkbox);
                    box.add(checkbox);
                }
            }
            
            JButton ok = new JButton("OK");
            ok.addActionListener((e) -> {
                accepted = true; 
                dispose();
            });
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener((e) -> dispose());
            
            JPanel buttons = new JPanel();
            buttons.add(ok);
            buttons.add(cancel);
            
            JPanel content = new JPanel(new BorderLayout());
            content.add(box, BorderLayout.CENTER);
            content.add(buttons, BorderLayout.SOUTH);
            
            this.add(content);
            
            this.getRootPane().setDefaultButton(ok);
        }
        
        /**
         * Splitting "T, display only causal chain" on the comma and trimming gives the title "T"
         * and the key used to look up its transform list; only the first two pieces are read.
         */
        public List<Pair<String, List<CriteriaTransform>>> getSelectedPlotsAndTransforms() {
            return checkBoxes.stream()
                .filter(AbstractButton::isSelected)
                .map(checkBox -> {
                    String[] titleAndTransforms = checkBox.getText().split(",");
                    List<CriteriaTransform> transforms = nameTransformMap.get(titleAndTransforms[1].trim());
                    return new Pair<>(titleAndTransforms[0].trim(), transforms);
                }).collect(Collectors.toList());
        }
        
        /**
         * The flag is read only after the modal setVisible call returns, which happens once a
         * button or the close control has dismissed the dialog.
         */
        public boolean showOptions() {
            pack();
            setLocationRelativeTo(getParent());
            setVisible(true);
            return accepted;
        }
        
    }
    
}
