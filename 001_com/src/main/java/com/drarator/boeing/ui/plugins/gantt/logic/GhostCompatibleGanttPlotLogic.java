/*
 * Extends the Gantt plot logic to plot, beside the data model's activities, ghost entities from
 * the most recent rate readiness multirun results, one per chunk of each run, tagged with the
 * run's line number and chunk key. generateEntities settles the partition target in _target, lets
 * the parent build the normal entities, appends the ghosts and then calls
 * generateSummaryRequirements, which uses _targetVals to add one colored conditional summary per
 * newly seen partition value. Sections are built per line number, and ghosts are matched to
 * sections and summaries by the line and chunk filter checks.
 */
package com.drarator.boeing.ui.plugins.gantt.logic;

import com.google.common.base.Objects;
import com.drarator.aurora.functions.multirun.multiline.MultiLineMultirunResults;
import com.drarator.aurora.functions.multirun.multiline.RateReadinessMultirunResults;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.multirun.RateReadinessUiMgr;
import com.drarator.aurora.ui.logic.trees.FlowTreeData;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttConditionalSummaryConfig;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotEntity;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.SummarizedJobDisplayMode;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.sectioned.config.CriteriaSectionDescriptor;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.ui.plugins.sectioned.logic.PlotSectionGenerator;
import com.drarator.aurora.ui.view.LayerDefinitionEditUi;
import com.drarator.aurora.ui.view.comparison.CacheEnabledComparator;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.CriteriaPropertyHusk;
import com.drarator.aurora.ui.view.query.DefaultPropertyHusk;
import com.drarator.aurora.ui.view.query.PairPropertyHusk;
import com.drarator.aurora.ui.view.query.PropertyHusk;
import com.drarator.aurora.ui.view.query.QueryFilter;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.gantt.logic.ghost.GhostCompatibleEntityAdapter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Modifies the default Gantt plot behavior by adding ghost activity entities.
 */
public class GhostCompatibleGanttPlotLogic extends GanttPlotLogic {
    public static final boolean PRODUCE_SNAPSHOT_TEST = false;
    /**
     * Supplemental property key holding a ghost's run line number; it is also the property name
     * the default sections are built on and the inner filter name passesLineFilter looks for.
     */
    public static final String GHOST_LINE_PROP = "line number";
    /**
     * Supplemental property key holding the chunk key of a ghost, compared against conditional
     * summary filter values in passesChunkFilter.
     */
    public static final String GHOST_CHUNK_PROP = "chunk prop val";
    protected int _startLine = -1, _endLine = -1;
    /**
     * Layer definition used to partition entities into conditional summaries; null until taken
     * from the results or chosen by the user, and while null no summaries are generated.
     */
    protected IntermediateActivityLayerManager.LayerDefinition _target;
    /**
     * Every partition value seen across calls to generateSummaryRequirements, so each value
     * receives only one summary.
     */
    protected Set<String> _targetVals;

    /**
     * The configuration turns off summarized jobs and the full summary and turns on conditional
     * summaries, which are the summaries generateSummaryRequirements fills.
     */
    public GhostCompatibleGanttPlotLogic(SchedulingGuiDataModel dataModel, TemporalAxisLogic xAxisLogic, GanttAxisLogic yAxisLogic, SchedulingPlotDisplayLogic displayLogic, boolean showAllJobsByDefault, PlotEventHandler eventHandler) {
        super(dataModel, xAxisLogic, yAxisLogic, displayLogic, showAllJobsByDefault, eventHandler);
        getConfiguration().setSummarizedDisplayMode(SummarizedJobDisplayMode.SHOW_NONE);
        getConfiguration().setShowFullSummary(false);
        getConfiguration().setShowConditionalSummaries(true);
    }

    /**
     * In Gantt plots, we set the default display dates to be the start and end of all jobs by default, not days relative to the current date.
     */
    @Override
    public void initDisplayDates() {
        // Tracks the earliest start and latest end over all entities, using the ghost's own dates
        // for ghosts and the start date and end date properties for wrapped elements.
        ShaiCalendar earlyStart = null;
        ShaiCalendar lateEnd = null;
        for (PlotEntity entity : _entities.values()) {
            ShaiCalendar start = null, end = null;
            if (entity instanceof GanttGhostEntity) {
                start = ((GanttGhostEntity) entity).getStartDate();
                end = ((GanttGhostEntity) entity).getEndDate();
            } else {
                GuiModelElementWrapper el = entity.getGuiModelElement();
                if (el != null) {
                    start = (ShaiCalendar) el.getPropertyValue("start date");
                    end = (ShaiCalendar) el.getPropertyValue("end date");
                }
            }
            // While earlyStart is still null any start is taken, even a null one, so an entity
            // without dates does not block the next entity's date. The same holds for lateEnd
            // below.
            if (earlyStart == null || (start != null && start.before(earlyStart))) {
                earlyStart = start;
            }
            if ((lateEnd == null || (end != null && end.after(lateEnd)))) {
                lateEnd = end;
            }
        }
        // If no entity supplied both bounds, for example when there are no entities, the parent's
        // default display dates are used.
        if (earlyStart != null && lateEnd != null) {
            _temporalHelper.setDisplayDates(earlyStart, lateEnd);
        } else {
            super.initDisplayDates();
        }
    }

    @Override
    protected boolean isSameLine(GanttPlotEntity activityEntity, boolean collapsed) {
        // Reports every entity as belonging to the same line, whatever the collapsed flag.
        return true;
    }

    @Override
    protected void populateSortCache() {
        // The cast through raw Collection lets the PlotEntity values, ghosts included, be added as
        // GanttPlotEntity, so every value in the entity map must be a GanttPlotEntity.
        _sortCache.addAll((Collection<? extends GanttPlotEntity>) (Collection) _entities.values());
    }

    protected void queryUserForTarget() {
        LayerDefinitionEditUi.LayerSelectionPanel layerSelectionPanel = new LayerDefinitionEditUi.LayerSelectionPanel("Select the property to use to partition each line's data", new ArrayList<>());
        // Modal dialog; on cancel or close _target stays null, so generateEntities asks again on
        // its next call when there are still no results.
        int result = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), layerSelectionPanel, "Select Partition Criteria", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            _target = layerSelectionPanel.getSelectedLayer();
        }
    }


    @Override
    protected boolean generateEntities(Map<Identifier, PlotEntity> oldEntities) {
        // When results exist they must be RateReadinessMultirunResults, because the target
        // property and each run's ghost data are read through that type.
        MultiLineMultirunResults results = RateReadinessUiMgr.getRecentResults();

        if (_target == null) {
            if (results == null) {
                queryUserForTarget();
            } else {
                _target = ((RateReadinessMultirunResults) results).getMasterScheduleTargetProp();
            }
        }

        // The parent builds the model entities first; ghosts are added afterward under their own
        // unique names.
        boolean entitiesChanged = super.generateEntities(oldEntities);
        if (results != null) {
            for (MultiLineMultirunResults.MultiLineRunResult runResult : results.getResults()) {
                if (!(runResult instanceof RateReadinessMultirunResults.RateReadinessRunResult)) {
                    continue;
                }
                RateReadinessMultirunResults.RateReadinessRunResult rateReadinessResult = (RateReadinessMultirunResults.RateReadinessRunResult) runResult;

                Map<String, GhostCompatibleEntityAdapter> ghostData = rateReadinessResult.getMasterScheduleResults();
                // Each map entry becomes one ghost: its value supplies the dates and its key
                // becomes the chunk value, alongside the run's line number.
                for (Map.Entry<String, GhostCompatibleEntityAdapter> entry : ghostData.entrySet()) {
                    GanttGhostEntity entity = new GanttGhostEntity(entry.getValue(), this);
                    entity.setSupplementalProperty(GHOST_LINE_PROP, rateReadinessResult.getLineNumber());
                    entity.setSupplementalProperty(GHOST_CHUNK_PROP, entry.getKey());
                    // Any ghost added marks the entities as changed, even when the parent reported
                    // no change.
                    entitiesChanged = true;
                    addEntity(entity.getUniqueName(), entity);
                }
            }
            // Clearing the sort cache drops any ordering built before the ghosts were added.
            _sortCache.clear();
        }
        // Runs after all entities exist, because it collects partition values from the whole
        // entity map.
        generateSummaryRequirements();
        return entitiesChanged;
    }

    protected void generateSummaryRequirements() {
        // Colors are handed out by summary position, so they carry on from summaries that already
        // exist rather than restarting for each call.
        Color[] colorSeries = new Color[]{Color.blue, Color.green, Color.red, Color.yellow, Color.orange};

        if (_target == null) {
            return;
        }
        // First, generate a set of all of the values of the chunking property values.
        Set<String> values = new HashSet<>();
        for (PlotEntity entity : _entities.values()) {
            // Ghosts contribute their chunk key; other entities contribute the target layer's
            // value for their model element.
            if (entity instanceof GanttGhostEntity) {
                String possVal = (String) ((GanttGhostEntity) entity).getSupplementalProperty(GHOST_CHUNK_PROP);
                values.add(possVal);
            } else {
                GuiModelElementWrapper el = entity.getGuiModelElement();

                String nodeVal = _target.getNodeValue(el.getModelElement());
                values.add(nodeVal);
            }
        }

        // Next, create a derived set containing only values we've never seen before.
        Set<String> newVals = null;
        if (_targetVals == null) {
            // On the first call every value counts as new. Later calls compare against all values
            // seen so far and add the new ones to that set.
            newVals = _targetVals = values;
        } else {
            // Example: with A and B already seen and B and C now present, newVals becomes C and
            // _targetVals grows to A, B, C.
            newVals = new HashSet<>(values);
            newVals.removeAll(_targetVals);
            _targetVals.addAll(newVals);
        }

        // Finally, for each new value, create a conditional summary for it.
        List<GanttConditionalSummaryConfig> prevSummaries = getConfiguration() == null ? null : getConfiguration().getConditionalSummaries();
        List<GanttConditionalSummaryConfig> criteria = new ArrayList<>();
        if (prevSummaries != null) {
            criteria.addAll(prevSummaries);
        }

        boolean isUserAttribute = _target instanceof IntermediateActivityLayerManager.UserAttributeLayerDefinition;
        for (String newVal : newVals) {
            CriteriaCoordinator critCoord = new CriteriaCoordinator();
            String propertyStr = _target.getPropToCheck();
            String baseProperty = isUserAttribute ? "user attributes" : propertyStr;

            // User attribute targets filter on the user attributes property with a pair of target
            // property name and value; other targets filter on the target's property to check
            // compared as a string.
            PropertyHusk husk = isUserAttribute ?
                    new PairPropertyHusk("user attributes", new TypeMultiplicity("Pair[String,String]", TypeMultiplicity.Multiplicity.SINGLE), new Pair<>(_target.getPropName(), newVal)) :
                    new DefaultPropertyHusk(new ElementProperty(propertyStr, "String", false, newVal));

            String rel = isUserAttribute ? "USER_ATTRIBUTES_EQUALS" : "EQUALS";
            QueryFilter filter = new QueryFilter(baseProperty, husk, rel, _filtrationContext);
            critCoord.addAndFilter(filter);

            // A null partition value is named not set in the summary.
            critCoord.setName(newVal == null ? "not set" : newVal);

            // The index is the count of summaries before this one, so the first five overall get
            // blue, green, red, yellow and orange, and any later one gets gray; with two earlier
            // summaries the first new one is red.
            Color color = colorSeries.length > criteria.size() ? colorSeries[criteria.size()] : Color.gray;
            GanttConditionalSummaryConfig newSummary = new GanttConditionalSummaryConfig(critCoord, color);
            criteria.add(newSummary);
        }

        setConditionalSummaries(criteria);
    }

    /**
     * Generates section for Gantt plot. By default, this method generates a section for each line.
     */
    @Override
    protected void addDefaultSectionsForNotCombinedPlot(List<PlotSectionDescriptor> defaultSections) {
        // Builds the default sections from the line number values of the recent run results rather
        // than from the model elements.
        FlowTreeData flowTreeData = _dataModel.getFlowTreeData();

        PlotSectionGenerator sectionGenerator = new PlotSectionGenerator(flowTreeData, _filtrationContext, getSectionFactory());
        List<ElementProperty> supplementalValues = new ArrayList<>();

        MultiLineMultirunResults results = RateReadinessUiMgr.getRecentResults();
        // Without results the value list is empty and sections come only from what buildValueList
        // produces for no values.
        if (results != null) {
            for (MultiLineMultirunResults.MultiLineRunResult result : results.getResults()) {
                Integer line = result.getLineNumber();
                supplementalValues.add(new ElementProperty(GHOST_LINE_PROP, "Integer", false, line));
            }
        }

        // Each run's line number is given as an Integer element property named by GHOST_LINE_PROP,
        // matching the Integer that passesLineFilter later reads back.
        defaultSections.addAll(sectionGenerator.buildValueList(GHOST_LINE_PROP, supplementalValues));
    }

    @Override
    public PlotEntity createActivityEntity(GuiModelElementWrapper el, boolean completeCreation) {

        return super.createActivityEntity(el, completeCreation);
    }

    private Snapshot initSnapshot(GuiModelElementWrapper activity) {
        // Returns the snapshot under the first key in the map's iteration order, or null when the
        // snapshots property is null or empty.
        Map<String, Snapshot> snapshots = (Map<String, Snapshot>) activity.getPropertyValue("snapshots");
        if (!(snapshots == null || snapshots.isEmpty())) {
            String targetSnapshot = snapshots.keySet().iterator().next();
            return snapshots.get(targetSnapshot);
        }
        return null;
    }

    @Override
    protected ShaiCalendar getStartDateForEntity(GanttPlotEntity entity) {
        // Ghosts have no model element, so their dates come from their data; other entities use
        // the parent's lookup.
        if (entity instanceof GanttGhostEntity) {
            return ((GanttGhostEntity) entity).getStartDate();
        }
        return super.getStartDateForEntity(entity);
    }

    @Override
    protected ShaiCalendar getEndDateForEntity(GanttPlotEntity entity) {
        if (entity instanceof GanttGhostEntity) {
            return ((GanttGhostEntity) entity).getEndDate();
        }
        return super.getEndDateForEntity(entity);
    }

    @Override
    protected GanttPlotLogic.EntityComparator createEntityComparator() {
        // Sorting goes through GhostEntityComparator, which reads dates through the entity date
        // accessors so ghosts can be ordered together with normal activities.
        return new GhostEntityComparator();
    }

    // Override comparators are ignored.
    @Override
    public void setComparator(CacheEnabledComparator<GuiModelElementWrapper> comparator) {
    }

    // Intentionally does nothing.
    @Override
    public void initComparator() {
    }

    /**
     * For ghosts, returns true if the section is not a {@link CriteriaSectionDescriptor}, or if it represents a line number
     * that matches that of the ghost. Other entities are handled by the default logic.
     */
    @Override
    protected boolean includeEntityInSection(GanttPlotEntity entity, PlotSectionDescriptor section) {
        if (entity instanceof GanttGhostEntity) {
            if (section instanceof CriteriaSectionDescriptor) {
                CriteriaCoordinator critCoord = ((CriteriaSectionDescriptor) section).getCriteria();
                return passesLineFilter((GanttGhostEntity) entity, critCoord);
            } else {
                return true;
            }
        }
        return super.includeEntityInSection(entity, section);
    }

    /**
     * Returns true iff the CriteriaCoordinator provided is a flow filter on a specific line number, and the ghost in question matches
     * that line number.
     */
    protected boolean passesLineFilter(GanttGhostEntity ghost, CriteriaCoordinator critCoord) {
        BasicFilter filter = critCoord.getFilter();
        String propName = filter.getPropName();
        // Only one shape matches: a flow filter whose target is a nested criteria whose own filter
        // is on GHOST_LINE_PROP; any other shape returns false.
        if ("flow".equals(propName) && (filter instanceof QueryFilter)) {
            PropertyHusk targetVal = ((QueryFilter) filter).getTargetVal();
            if (targetVal instanceof CriteriaPropertyHusk) {
                CriteriaPropertyHusk critTarget = (CriteriaPropertyHusk) targetVal;
                CriteriaCoordinator innerCrit = critTarget.getValue();
                BasicFilter innerFilter = innerCrit.getFilter();
                String innerPropName = innerFilter.getPropName();
                if (GHOST_LINE_PROP.equals(innerPropName) && (innerFilter instanceof QueryFilter)) {
                    Integer targetValue = (Integer) ((QueryFilter) innerFilter).getTargetVal().getProperty().getValue();
                    Integer thisValue = (Integer) ghost.getSupplementalProperty(GHOST_LINE_PROP);
                    return Objects.equal(targetValue, thisValue);
                }
            }
        }
        return false;
    }

    /**
     * For ghosts, returns true iff the ghost matches the chunk criteria of the conditional summary.
     */
    @Override
    protected boolean considerEntityForConcurrencyLogic(GanttPlotEntity entity, GanttConditionalSummaryConfig conditionalConfig) {
        if (entity instanceof GanttGhostEntity) {
            CriteriaCoordinator critCoord = conditionalConfig.getCriteria();
            return passesChunkFilter((GanttGhostEntity) entity, critCoord);
        }
        return super.considerEntityForConcurrencyLogic(entity, conditionalConfig);
    }

    /**
     * Returns true iff the CriteriaCoordinator is a chunk filter on a specific chunk, and the ghost in question matches that chunk.
     */
    protected boolean passesChunkFilter(GanttGhostEntity ghost, CriteriaCoordinator critCoord) {
        BasicFilter filter = critCoord.getFilter();
        String propName = filter.getPropName();
        // First shape: a filter directly on the target's property name, compared with the ghost's
        // chunk key as strings.
        if (_target != null && _target.getPropName().equals(propName) && (filter instanceof QueryFilter)) {
            String targetValue = (String) ((QueryFilter) filter).getTargetVal().getProperty().getValue();
            String thisValue = (String) ghost.getSupplementalProperty(GHOST_CHUNK_PROP);
            return Objects.equal(targetValue, thisValue);
        } else if ("user attributes".equals(propName) && (((QueryFilter) filter).getTargetVal() instanceof PairPropertyHusk)) {
            PairPropertyHusk propHusk = (PairPropertyHusk) ((QueryFilter) filter).getTargetVal();
            Pair<String, String> target = (Pair<String, String>) propHusk.getValue();
            if (_target != null && _target.getPropName().equals(target.first)) {
                String targetValue = target.second;
                String thisValue = (String) ghost.getSupplementalProperty(GHOST_CHUNK_PROP);
                return Objects.equal(targetValue, thisValue);
            }
        }
        return false;
    }

    /**
     * Extends standard sorter by handling the ghost entities. Largely this consists of using the encapsulated date info when extracting dates from
     * the ghost.
     * <p/>
     * Without direct backing GuiModelElements for each entity, we have
     * to use the PlotEntity's date accessors rather than the GuiModelElements'.
     */
    private class GhostEntityComparator extends GanttPlotLogic.EntityComparator {
        @Override
        protected int doCompare(GanttPlotEntity e1, GanttPlotEntity e2) {
            // Orders by start date, then by end date; both come through the entity accessors, so
            // ghosts use their data.
            ShaiCalendar startDate1 = getStartDateForEntity(e1);
            ShaiCalendar startDate2 = getStartDateForEntity(e2);

            // Same reference, including both null, counts as equal; otherwise a null start sorts
            // before any non-null start.
            if (startDate1 == startDate2) {
                return 0;
            } else if (startDate1 == null) {
                return -1;
            } else if (startDate2 == null) {
                return 1;
            } else {
                int result = startDate1.compareTo(startDate2);
                if (result == 0) {
                    // Equal starts are ordered by end date; a null end date sorts before any
                    // non-null one.
                    ShaiCalendar endDate1 = getEndDateForEntity(e1);
                    ShaiCalendar endDate2 = getEndDateForEntity(e2);
                    if (endDate1 == null || endDate2 == null) {
                        // Example: equal starts with end dates null and set gives -1, so the
                        // entity without an end date comes first.
                        result = endDate1 == endDate2 ? 0 : (endDate1 == null ? -1 : 1);
                    } else {
                        result = endDate1.compareTo(endDate2);
                    }
                }
                return result;
            }
        }
    }
}
