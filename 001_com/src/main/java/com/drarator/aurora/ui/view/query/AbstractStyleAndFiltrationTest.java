/*
 * Shared steps for hand-written GUI tests that check rule-based styling and filtering on the
 * property "job status" equal to "Testing". createSimpleModel builds one flow with three resources
 * and three activities and gives only the third activity that property, storing the ids in fields
 * the later steps read. The plot pair adds a salmon fill rule to the PERT plot's criteria model
 * and checks that only the third activity is colored; the tabular pair opens a tabular editor with
 * a leading expression column and a blue cell color rule, then checks values and colors. Each
 * setUp step must run after createSimpleModel and before its matching verify step.
 */
package com.drarator.aurora.ui.view.query;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.testframework.junit.HandWrittenTest;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotElement;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRebuildEvent;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.ExpressionColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.criteria.TabularColumnFilter;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ExpressionPropertyHandler;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.MainSchedulingTab;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;

public class AbstractStyleAndFiltrationTest extends HandWrittenTest {
    //--------------------------------------------------------------------------
    //  CONSTANTS
    private static final Color SALMON = new Color(255, 128, 128);
    /**
     * Fill for tabular cells whose expression column is true.
     */
    private static final Color CHILL_BLUE = new Color(128, 128, 255);
    /**
     * The tabular check also accepts this blend with the disabled color, since a cell may be
     * rendered in its disabled shade.
     */
    private static final Color DISABLED_CHILL_BLUE =
            GuiUtil.combineColors(GuiUtil.COLOR_DISABLED, CHILL_BLUE);

    //--------------------------------------------------------------------------
    //  INSTANCE VARIABLES
    protected Identifier flowId;
    /**
     * Both arrays are indexed 0 to 2 in creation order.
     */
    protected Identifier[] resourceId;
    protected Identifier[] activityId;

    //--------------------------------------------------------------------------
    //  ABSTRACT INTERFACE
    //--------------------------------------------------------------------------
    /**
     * Build a simple model for demonstrating functionality like
     * coloration or filtration.
     *
     * 1 x flow
     * 3 x resource
     * 3 x activity
     * @throws Throwable
     */
    protected void createSimpleModel() throws Throwable {
        flowId = createFlow("MyFlow");
        resourceId = new Identifier[3];
        for (int i = 0; i < 3; i++) {
            resourceId[i] = createResource("MyResource-" + i);
        }
        activityId = new Identifier[3];
        for (int i = 0; i < 3; i++) {
            // Activity i is named "MyActivity-i"; only index 2 is edited, making it the single
            // match for the filter while indices 0 and 1 stay unmatched.
            activityId[i] = createActivityInFlow(flowId, "MyActivity-" + i);
            // third element should get highlighted
            if (i == 2) {
                // property name and value are as defined in the filter
                editActivity(activityId[i], "job status", "Testing");
            }
        }
        // Delivers the queued create and edit messages so the data model holds the activities
        // before the check below reads them.
        core.flushMessages();

        // make sure the activity property was well set
        ActivityWrapper activity = dataModel.getActivity(activityId[2]);
        String status = (String) activity.getPropertyValue("job status");
        Assert.assertEquals("Testing", status);
    }

    protected void setUpPlotColoration() {
        // Assumes the main tab shows the PERT plot plugin; the casts fail otherwise.
        MainSchedulingTab mainTab = (MainSchedulingTab) GuiFacade.getGui().getMainTab();
        PertPlotPlugin pert = (PertPlotPlugin) mainTab.getPlugin();
        CriteriaModel model = pert.getPlotLogic()
                .getCriteriaModel();

        // remove all default rules
        model.clearRules();

        // Rule 1: Job status == Testing
        CriteriaRule rule = new CriteriaRule(model);
        rule.addTransform(new CriteriaTransform("fill color", SALMON));

        ElementProperty property = new ElementProperty(
                "job status", "String", false, "Testing");
        // Compares each element's "job status" with the value "Testing" using EQUALS, in the
        // plot's own filtration context.
        QueryFilter filter = new QueryFilter(
                "job status", property, "EQUALS", pert.getPlotLogic().getFiltrationContext());
        rule.getCriteriaCoordinator().setFilter(filter);
        // After clearRules this is the only rule, which verifyPlotColor reads back at index 0.
        model.addRule(rule);
    }

    protected void verifyPlotColor() throws InterruptedException, InvocationTargetException {
        MainSchedulingTab mainTab = (MainSchedulingTab) GuiFacade.getGui().getMainTab();
        PertPlotPlugin pert = (PertPlotPlugin) mainTab.getPlugin();
        CriteriaModel model = pert.getPlotLogic()
                .getCriteriaModel();

        // First checks that the stored rule kept its filter settings, then checks the rendered
        // result.
        CriteriaRule rule = model.getRules().get(0);
        QueryFilter filter = (QueryFilter) rule.getCriteriaCoordinator().getFilter();
        Assert.assertThat(filter.getPropName(), CoreMatchers.is("job status"));
        Assert.assertTrue(filter.getRelationType().isOfType("EQUALS"));
        Assert.assertThat((String) filter.getTargetVal().getValue(), CoreMatchers.is("Testing"));

        // build full plot
        pert.getPlotLogic().setAllFlows(true);
        // The rebuild is posted on the event dispatch thread to keep Swing access on one thread;
        // the fixed five-second sleep that follows gives the rebuild time before plot elements are
        // looked up.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
			public void run() {
                pert.getPlotLogic().postEvent(new PlotNeedsRebuildEvent(true));
            }
        });
        Thread.sleep(5000);

        // activityId[1] is the second activity, which lacks the property, and activityId[2] is the
        // third; both must be plotted and visible, and only the third may carry the SALMON
        // background.
        PertPlotElement act2Element = (PertPlotElement) pert.getPlotLogic()
                .lookupEntity(activityId[1]).getAnyPlotElement();
        PertPlotElement act3Element = (PertPlotElement) pert.getPlotLogic()
                .lookupEntity(activityId[2]).getAnyPlotElement();
        Assert.assertNotNull(act2Element);
        Assert.assertNotNull(act3Element);
        Assert.assertTrue(act2Element.isVisible());
        Assert.assertTrue(act3Element.isVisible());
        Assert.assertThat(act2Element.createRectangleStyle()._bgColor, CoreMatchers.is(CoreMatchers.not(SALMON)));
        Assert.assertThat(act3Element.createRectangleStyle()._bgColor, CoreMatchers.is(SALMON));
    }

    protected void setUpTabularExpressionColumn() throws InterruptedException, InvocationTargetException {
        final SchedulingGui gui = GuiFacade.getGui();
        // A one-slot array lets the anonymous Runnable hand the new editor back, since it can only
        // capture effectively final locals.
        final TabularEditor[] holder = new TabularEditor[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
			public void run() {
                holder[0] = (TabularEditor) gui.addNewPlot("Tabular Editor", dataModel);
            }
        });
        TabularEditor te = holder[0];
        // set columns for Activities
        Map<String, List<ColumnDefinition>> columnMap = Maps.newHashMap();
        // Copies each column list into a plain ArrayList so the map can be edited here and passed
        // whole to setColumnMap.
        for (Map.Entry<String, HibernateListWrapper<ColumnDefinition>> entry :
                te.getColumnMap().entrySet()) {
            columnMap.put(entry.getKey(), Lists.newArrayList(entry.getValue()));
        }
        // Columns for the "activity instance" element type; the expression column is inserted into
        // this list.
        List<ColumnDefinition> columns = columnMap.get("activity instance");

        // expression column
        CriteriaCoordinator coord = new CriteriaCoordinator();
        ElementProperty property = new ElementProperty(
                "job status", "String", false, "Testing");
        QueryFilter filter = new QueryFilter(
                "job status", property, "EQUALS",
                te.getQueryFiltrationContext());
        coord.setFilter(filter);
        // The column's values come from an ExpressionPropertyHandler around the coordinator
        // holding the filter; the tabular check expects the text "true" or "false".
        ExpressionColumnDefinition coldef = new ExpressionColumnDefinition(
                "job status = Testing", new ExpressionPropertyHandler(coord), "Expressions", true);

        // cell coloration
        CriteriaModel model = new CriteriaModel();
        CriteriaRule rule = new CriteriaRule(model);
        rule.addTransform(new CriteriaTransform("fill color", CHILL_BLUE));
        // The color rule compares the expression column's value with Boolean TRUE, so only rows
        // where the expression holds get CHILL_BLUE.
        ElementProperty trueprop = new ElementProperty("", "Boolean", false, Boolean.TRUE);
        TabularColumnFilter colfilter = new TabularColumnFilter(
                coldef, "EQUALS", trueprop, te.getTabularColumnFiltrationContext());
        rule.getCriteriaCoordinator().setFilter(colfilter);
        model.addRule(rule);
        coldef.setColorCriteriaModel(model);

        // append to beginning of columns
        columns.add(0, coldef);

        // update tabular editor
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
			public void run() {
                // Applies the edited columns on the event thread, with the expression column first
                // at index 0.
                te.setColumnMap(columnMap);
            }
        });
    }

    protected void verifyTabularExpressionColumn() {
        SchedulingGui gui = GuiFacade.getGui();
        // Expects the tabular editor opened by setUpTabularExpressionColumn at tab index 1.
        TabularEditor te = (TabularEditor) gui.getMainTabs().getComponentAt(1);

        // is the expression column well filled
        Object cellValue = te.getPrimaryTableModel().getValueAt(1, 0);
        Assert.assertEquals("false", cellValue);
        cellValue = te.getPrimaryTableModel().getValueAt(2, 0);
        Assert.assertEquals("true", cellValue);

        // is the column well colored
        List<Color> blueColors = Arrays.<Color>asList(CHILL_BLUE, DISABLED_CHILL_BLUE);
        TableCellRenderer renderer = te.getTable().getCellRenderer(2, 0);
        // Row 2 is the matching third activity, so its cell must be one of the blue shades, while
        // row 1 must be neither.
        Component component = renderer.getTableCellRendererComponent(te.getTable(), cellValue, false, false, 2, 0);
        Assert.assertTrue("Component background should be blue", blueColors.contains(component.getBackground()));

        renderer = te.getTable().getCellRenderer(1, 0);
        component = renderer.getTableCellRendererComponent(te.getTable(), cellValue, false, false, 1, 0);
        Assert.assertTrue("Component background should not be blue", !blueColors.contains(component.getBackground()));
    }
}
