/*
 * Summarizes a set of Gantt entities as a timeline of blocks, each block being a stretch of time
 * during which at least one included entity is active. setIncludedEntities builds the timeline
 * from the entities' plotted dates and, when the plot logic names a snapshot, a second timeline
 * from that snapshot's dates; the two ElementCreationHelper subclasses supply the date source and
 * the element type. createAndAddElements then turns each block into a GanttSummaryElement inside
 * the date range of the x axis and assigns label drawing priorities across the resulting elements.
 * The entity may belong to one section at most, and elements are built only once that section
 * exists. Timeline building and reading synchronize on the entity.
 */
package com.drarator.aurora.ui.plugins.gantt.logic;

import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.ui.logic.TimeSpanOverlapChecker;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.gantt.component.GanttSummaryElement;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.util.ConcurrencyLogic;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.TimeSpan;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GanttSummaryEntity extends GanttPlotEntity {

    private final static Logger LOGGER = LoggerFactory.getLogger(GanttSummaryEntity.class);

    /**
     * Shared by every summary entity; each SummaryIdentifier takes the next value.
     */
    private static int _idCounter = 0;

    private final GanttConditionalSummaryConfig _conditionalConfig;
    /**
     * Set only through setIncludedEntities; while null, the timelines built from it stay empty.
     */
    private List<GanttPlotEntity> _includedEntities;
    private final boolean _conditional;
    private final int _index;
    private final SummaryIdentifier _summaryId;

    /**
     * Always present and gives the timeline that getTimeline exposes; _snapshotCreationHelper
     * exists only while a snapshot is named.
     */
    private DefaultCreationHelper _defaultCreationHelper = new DefaultCreationHelper();
    private SnapshotCreationHelper _snapshotCreationHelper;

    public GanttSummaryEntity(GanttPlotLogic logic,
                              GanttConditionalSummaryConfig conditionalConfig,
                              boolean conditional,
                              int index) {
        super(null, logic);
        _index = index;
        _conditionalConfig = conditionalConfig;
        _conditional = conditional;
        _summaryId = new SummaryIdentifier();
    }

    public int getIndex() {
        return _index;
    }

    @Override
    public Identifier getUniqueName() {
        return _summaryId;
    }

    public boolean isConditional() {
        return _conditional;
    }

    public class SummaryIdentifier extends Identifier {

        public SummaryIdentifier() {
            super(_idCounter++);
        }
    }

    /**
     * One contiguous active stretch: its start and end dates, the entities that started in it, and
     * an optional stripe override.
     */
    public class GanttSummaryBlock {

        private Date _startDate = null;
        private Date _endDate = null;
        private Stripe _stripe = null;
        private final List<GanttPlotEntity> _entities = new ArrayList<>();
        private final int _theIndex;

        public GanttSummaryBlock(int index) {
            _theIndex = index;
        }

        public int getIndex() {
            return _theIndex;
        }

        public Date getStartDate() {
            return _startDate;
        }

        public Date getEndDate() {
            return _endDate;
        }

        public List<GanttPlotEntity> getEntities() {
            return _entities;
        }

        public void setStartDate(Date startDate) {
            _startDate = startDate;
        }

        public void setEndDate(Date endDate) {
            _endDate = endDate;
        }

        public Stripe getStripe() {
            // With no stripe set, falls back to the stripe of the entity's first section, and to
            // null when it has no section.
            if (_stripe != null) {
                return _stripe;
            } else if (!getSections().isEmpty()) {
                PlotSectionDescriptor section = getSections().get(0);
                return getStripeForSection(section);
            } else {
                return null;
            }
        }

        public void setStripe(Stripe stripe) {
            _stripe = stripe;
        }

        public GanttSummaryEntity getSummaryEntity() {
            return GanttSummaryEntity.this;
        }
    }

    public synchronized List<GanttSummaryBlock> getTimeline() {
        // Returns a copy of the default timeline only; blocks from the snapshot timeline are not
        // included.
        return new ArrayList<>(_defaultCreationHelper.getTimeline());
    }

    public GanttConditionalSummaryConfig getConditionalConfig() {
        return _conditionalConfig;
    }

    @Override
    public void clearSections() {
        super.clearSections();
        // Resetting each block's stripe lets getStripe fall back to whatever section is added next
        // instead of keeping a stripe from the old one.
        clearTimelineStripes();
    }

    protected synchronized void clearTimelineStripes() {
        for (GanttSummaryBlock block : _defaultCreationHelper.getTimeline()) {
            block.setStripe(null);
        }
        if (_snapshotCreationHelper != null) {
            for (GanttSummaryBlock block : _snapshotCreationHelper.getTimeline()) {
                block.setStripe(null);
            }
        }
    }

    @Override
    public void addSection(PlotSectionDescriptor section) {
        // Allows one section at most, so the get(0) calls elsewhere always reach the only section.
        if (!getSections().isEmpty()) {
            throw new UnsupportedOperationException("Attempting to add a GanttSummaryEntity to more than one Section");
        }
        super.addSection(section);
    }

    // Inclusion Logic

    public void setIncludedEntities(List<GanttPlotEntity> includedEntities) {
        _includedEntities = includedEntities;
        // The default timeline is rebuilt first; the snapshot helper is then recreated from the
        // logic's current snapshot id, so a new id takes effect on the next call and a null id
        // drops the snapshot timeline.
        buildTimeline(_defaultCreationHelper);

        initializeSnapshotCreationHelper();
        if (_snapshotCreationHelper != null) {
            buildTimeline(_snapshotCreationHelper);
        }
    }

    public List<GanttPlotEntity> getIncludedEntities() {
        return _includedEntities;
    }

    private void initializeSnapshotCreationHelper() {
        String snapshotName = ((GanttPlotLogic) _logic).getSnapshotId();
        // Any id other than the SnapshotName.NULL_ID reference creates a fresh helper, discarding
        // the previous snapshot timeline.
        if (snapshotName != SnapshotName.NULL_ID) {
            _snapshotCreationHelper = new SnapshotCreationHelper(snapshotName);
        } else {
            _snapshotCreationHelper = null;
        }
    }

    private synchronized void buildTimeline(ElementCreationHelper elementCreationHelper) {

        List<GanttSummaryBlock> timeline = elementCreationHelper.getTimeline();
        // The helper's list is cleared and refilled in place, so earlier blocks never survive a
        // rebuild.
        timeline.clear();

        // initialize a ConcurrencyLogic with the relevant entities
        ConcurrencyLogic<GanttPlotEntity> concurrency = buildConcurrencyLogic(elementCreationHelper);

        // now iterate over the result with the aim of creating a timeline
        GanttSummaryBlock currentBlock = null;
        Date currentDate = null;
        int numActive = 0;
        int blockIndex = 0;
        GanttPlotLogic logic = (GanttPlotLogic) _logic;
        boolean divideSummariesIntoBlocks =
            logic.getConfiguration().isDivideSummariesIntoBlocks();
        // numActive counts the entities open at the current marker. A block opens when it rises
        // above zero and, in divided mode, closes when it falls back to zero. With A over 1..5, B
        // over 3..7 and C over 9..10, and markers arriving in date order, divided mode yields
        // block 0 (1..7 holding A and B) and block 1 (9..10 holding C); undivided mode yields one
        // block from 1 to 10 holding all three.
        for (ConcurrencyLogic.ConcurrencyMarker<GanttPlotEntity> marker : concurrency) {
            currentDate = marker.getDate();
            if (marker.getStartData() != null) {
                numActive += marker.getStartData().size();
            }
            if (marker.getEndData() != null) {
                numActive -= marker.getEndData().size();
            }
            if (numActive > 0) {
                if (currentBlock == null) {
                    currentBlock = new GanttSummaryBlock(blockIndex++);
                    currentBlock.setStartDate(currentDate);
                }
                if (marker.getStartData() != null) {
                    // Only entities starting at a marker are recorded, so each entity lands in the
                    // block that is open when it starts.
                    currentBlock.getEntities().addAll(marker.getStartData());
                }
            }
            else if (divideSummariesIntoBlocks &&
                     currentBlock != null &&
                     numActive <= 0) {
                currentBlock.setEndDate(currentDate);
                timeline.add(currentBlock);
                currentBlock = null;
            }
        }

        // In undivided mode this is the normal way the single block gets closed, ending at the
        // last marker's date; in divided mode an open block here means the counts never reached
        // zero, hence the warning.
        if (currentBlock != null && currentDate != null) {
            if (divideSummariesIntoBlocks) {
                LOGGER.warn("GanttSummaryEntity: ConcurrencyLogic has unterminated elements");
            }
            currentBlock.setEndDate(currentDate);
            timeline.add(currentBlock);
        }
    }

    private ConcurrencyLogic<GanttPlotEntity> buildConcurrencyLogic(ElementCreationHelper elementCreationHelper) {
        ConcurrencyLogic<GanttPlotEntity> concurrency = new ConcurrencyLogic<>();
        if (_includedEntities != null) {

            GanttPlotLogic logic = (GanttPlotLogic) _logic;
            for (GanttPlotEntity entity : _includedEntities) {

                // Entities are skipped when the plot logic rejects them for this conditional
                // config, when the helper gives no time span, or when the span lacks a start or an
                // end.
                if (logic.considerEntityForConcurrencyLogic(entity, getConditionalConfig())) {
                    TimeSpan timeSpan = elementCreationHelper.getEntityTimeSpan(entity);
                    if (timeSpan == null) {
                        continue;
                    }
                    ShaiCalendar startDate = timeSpan.getStart();
                    ShaiCalendar endDate = timeSpan.getEnd();
                    if (startDate != null && endDate != null) {
                        concurrency.add(
                            entity,
                            startDate.getTime(),
                            endDate.getTime()
                        );
                    }
                }
            }
        }

        return concurrency;
    }

    // Element Building

    @Override
    public synchronized void createAndAddElements() {

        // one element is created per timeline "block"

        if (getSections().size() == 0) {
            return;
        }

        createAndAddElements(_defaultCreationHelper);

        if (_snapshotCreationHelper != null) {
            createAndAddElements((_snapshotCreationHelper));
        }

        // set drawing priorities for the three label configurations:
        List<LabelConfiguration> labelConfigs = getPlotLogic().getDisplayLogic().getLabelManager().getLabels();
        if (checkLabelConfigurations(labelConfigs)) {
            LabelConfiguration topLabelConfig = labelConfigs.get(0);
            LabelConfiguration leftLabelConfig = labelConfigs.get(1);
            LabelConfiguration rightLabelConfig = labelConfigs.get(2);
            // Priorities run over every element in _plotElements. The middle element gets -1 for
            // the top label, the first for the left label and the last for the right label; all
            // others get their index. With four elements, middle is (4-1)/2 = 1 and last is 3.
            int middleIndex = (_plotElements.size() - 1) / 2;
            int lastIndex = _plotElements.size() - 1;
            for (int index = 0; index < _plotElements.size(); index++) {
                GanttSummaryElement element = (GanttSummaryElement) _plotElements.get(index);
                int priority = (index == middleIndex ? -1 : index);
                element.setDrawingPriorityForLabel(topLabelConfig, priority);
                priority = (index == 0 ? -1 : index);
                element.setDrawingPriorityForLabel(leftLabelConfig, priority);
                priority = (index == lastIndex ? -1 : index);
                element.setDrawingPriorityForLabel(rightLabelConfig, priority);
            }
        }
    }

    private void createAndAddElements(ElementCreationHelper elementCreationHelper) {

        GanttPlotLogic logic = (GanttPlotLogic) _logic;
        Date plotStart = logic.getXAxisLogic().getStartDate();
        Date plotEnd = logic.getXAxisLogic().getEndDate();

        List<GanttSummaryBlock> timeline = elementCreationHelper.getTimeline();
        // Iterates over a copy of the timeline, so the helper's list is not traversed directly
        // while elements are built.
        List<GanttSummaryBlock> summaryBlocks = new ArrayList<>(timeline);
        for (GanttSummaryBlock summaryBlock : summaryBlocks) {
            GanttSummaryElement element = elementCreationHelper.createElement(this,
                getSections().get(0), summaryBlock);
            // only add elements that overlap the plot's date range
            if (TimeSpanOverlapChecker.includeElementInPlot(plotStart,
                                                            plotEnd,
                                                            element.getStartCalendar(),
                                                            element.getEndCalendar())) {
                // Conditional summaries are named after their config's toString; all others are
                // named "summary".
                String name = isConditional() ? getConditionalConfig().toString() : "summary";
                element.setSummaryName(name);
                addElement(element);
            }
        }
    }

    private boolean checkLabelConfigurations(List<LabelConfiguration> labelConfigs) {
        // Label priorities are set only when there are exactly three label configurations and each
        // has at least one function.
        if (labelConfigs.size() == 3) {
            if (labelConfigs.get(0).getFunctions().isEmpty() ||
                labelConfigs.get(1).getFunctions().isEmpty() ||
                labelConfigs.get(2).getFunctions().isEmpty()) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private abstract class ElementCreationHelper {

        /**
         * Each helper keeps its own timeline, which buildTimeline refills and createAndAddElements
         * reads.
         */
        private final List<GanttSummaryBlock> _timeline = new ArrayList<>();

        List<GanttSummaryBlock> getTimeline() {
            return _timeline;
        }

        abstract TimeSpan getEntityTimeSpan(GanttPlotEntity entity);

        abstract GanttSummaryElement createElement(GanttSummaryEntity entity,
                                                   PlotSectionDescriptor section,
                                                   GanttSummaryBlock summaryBlock);
    }

    private class DefaultCreationHelper extends ElementCreationHelper {

        @Override
        public TimeSpan getEntityTimeSpan(GanttPlotEntity entity) {
            GanttPlotLogic logic = (GanttPlotLogic) _logic;
            ShaiCalendar startDate = logic.getStartDateForEntity(entity);
            ShaiCalendar endDate = logic.getEndDateForEntity(entity);
            // Null unless the plot logic gives both a start and an end date for the entity.
            return ((startDate != null && endDate != null) ? new TimeSpan(startDate, endDate) : null);
        }

        @Override
        public GanttSummaryElement createElement(GanttSummaryEntity entity,
                                                 PlotSectionDescriptor section,
                                                 GanttSummaryBlock summaryBlock) {
            return new GanttSummaryElement(entity, section, summaryBlock);
        }

    }

    private class SnapshotCreationHelper extends ElementCreationHelper {

        private String _snapshotName;

        private SnapshotCreationHelper(String snapshotName) {
            _snapshotName = snapshotName;
        }

        @Override
        public TimeSpan getEntityTimeSpan(GanttPlotEntity entity) {
            ShaiCalendar startDate = null;
            ShaiCalendar endDate = null;
            GuiModelElementWrapper gmElement = entity.getGuiModelElement();
            // Only activities that have a snapshot under this name contribute dates; any other
            // entity yields null and is left out of the snapshot timeline.
            if (gmElement instanceof ActivityWrapper) {
                ActivityWrapper activity = (ActivityWrapper) gmElement;
                Snapshot snapshot = activity.getSnapshot(_snapshotName);
                if (snapshot != null) {
                    startDate = snapshot.getStartDate();
                    endDate = snapshot.getEndDate();
                }
            }
            return ((startDate != null && endDate != null) ? new TimeSpan(startDate, endDate) : null);
        }

        @Override
        public GanttSummaryElement createElement(GanttSummaryEntity entity,
                                                 PlotSectionDescriptor section,
                                                 GanttSummaryBlock summaryBlock) {
            // Elements built here carry the snapshot name, unlike those from the default helper.
            return new GanttSummaryElement(entity, section, summaryBlock, _snapshotName);
        }

    }

    public void finalizeLoad(FiltrationContext context) {
        // Does nothing for summaries without a conditional config.
        if (_conditionalConfig != null) {
            _conditionalConfig.finalizeLoad(context);
        }
    }
}
