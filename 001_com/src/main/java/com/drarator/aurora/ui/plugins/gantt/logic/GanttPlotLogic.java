package com.drarator.aurora.ui.plugins.gantt.logic;

import com.google.common.base.Objects;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.InheritableWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotElement;
import com.drarator.aurora.ui.plugins.gantt.config.GanttSectionFactory;
import com.drarator.aurora.ui.plugins.gantt.config.I_GanttSectionDescriptor;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttSummaryEntity.GanttSummaryBlock;
import com.drarator.aurora.ui.plugins.gantt.zooming.GanttPreciseScale;
import com.drarator.aurora.ui.plugins.pert.clusters.ClusterListener;
import com.drarator.aurora.ui.plugins.pert.clusters.ClusterLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement.BufferPair;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.PlotEntityCriteriaContext;
import com.drarator.aurora.ui.plugins.plot.events.PlotAxisLogicChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotCriteriaFiltrationChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotCriteriaStyleChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRebuildEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.ScreenRange;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotLogic;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPreciseScale;
import com.drarator.aurora.ui.plugins.plot.zooming.TemporalPreciseScale;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionFactory;
import com.drarator.aurora.ui.plugins.sectioned.logic.SectionedPlotLogic;
import com.drarator.aurora.ui.view.comparison.CacheEnabledComparator;
import com.drarator.aurora.ui.view.comparison.CompoundPropertyComparator;
import com.drarator.aurora.ui.view.comparison.PropertyComparator;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.dordelio.utils.ListUtils;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GanttPlotLogic extends LinkedPlotLogic implements TemporalPlotLogic, SectionedPlotLogic, ClusterListener {
   private static final Logger LOGGER = LoggerFactory.getLogger(GanttPlotLogic.class);

   protected static final int COMPACT_BUFFER = 10;
   public static boolean SINGLE_LAYER = false;

   private static final PlotSectionFactory SECTION_FACTORY = new GanttSectionFactory();

   private static final int SNAPSHOT_ELEMENT_Y_DELTA = 5; // vertical offset of snapshot elements within their stripe

   public enum DisplayMode {
      FULL,
      COMPACT,
      ARRANGED
   }

   /**
    * Compares plot entities for Gantt charts. Entities that "require special positioning" are ordered after
    * all other entities; the rest is delegated to doCompare.
    */
   public class EntityComparator implements CacheEnabledComparator<GanttPlotEntity> {
      private CacheEnabledComparator<GuiModelElementWrapper> _comparatorHelper;

      protected EntityComparator() {
      }

      protected final Map<GanttPlotEntity, Boolean> _cache = new HashMap<>();
      protected boolean _caching = false;

      /**
       * Clears the cached special-positioning flags as well as the cache of the comparator helper.
       */
      @Override
      public void resetCache() {
         _cache.clear();
         if (_comparatorHelper != null) {
            _comparatorHelper.resetCache();
         }
      }

      @Override
      public boolean doesPropertyAffectComparator(String property) {
         return _comparatorHelper != null ? _comparatorHelper.doesPropertyAffectComparator(property) : false;
      }

      /**
       * can be used outside of a set/reset cache to cache during one action (such as the callback of a stable sort)
       * @param caching True to enable caching, false if not
       */
      @Override
      public void setCaching(boolean caching) {
         _caching = caching;
         if (_comparatorHelper != null) {
            _comparatorHelper.setCaching(caching);
         }
      }

      public void setComparatorHelper(CacheEnabledComparator<GuiModelElementWrapper> comparator) {
         _comparatorHelper = comparator;
         if (_comparatorHelper != null) {
            _comparatorHelper.setCaching(_caching);
         }
      }

      @Override
      public int compare(GanttPlotEntity e1, GanttPlotEntity e2) {
         if (e1 == null && e2 == null) {
            return 0;
         } else if (e1 == null) {
            return -1;
         } else if (e2 == null) {
            return 1;
         }

         //place elements that require special positioning later than their basis elements in the sorted order
         Boolean isSpecialNeeds1 = entityRequiresSpecialPositioning(e1);
         Boolean isSpecialNeeds2 = entityRequiresSpecialPositioning(e2);
         // Special-positioning entities sort after all others, so repositionSpecialCases can pull
         // them from the tail and insert them next to their basis elements.
         if (isSpecialNeeds1 && !isSpecialNeeds2) {
            return 1;
         } else if (!isSpecialNeeds1 && isSpecialNeeds2) {
            return -1;
         }

         return doCompare(e1, e2);
      }

      protected int doCompare(GanttPlotEntity e1, GanttPlotEntity e2) {
         if (_comparatorHelper != null) {
            GuiModelElementWrapper wrap1 = e1.getGuiModelElement();
            GuiModelElementWrapper wrap2 = e2.getGuiModelElement();
            if (wrap1 != null && wrap2 != null) {
               return _comparatorHelper.compare(wrap1, wrap2);
            }
         }
         return 0;
      }

      /**
       * The flag is cached only while caching is on, so repeated comparisons during one sort
       * compute it once per entity.
       */
      private Boolean entityRequiresSpecialPositioning(GanttPlotEntity entity) {
         Boolean value = null;
         if (_caching) {
            value = _cache.get(entity);
         }

         if (value == null) {
            value = GanttPlotLogic.this.requiresSpecialPositioning(entity);
            if (_caching) {
               _cache.put(entity, value);
            }
         }

         return value;
      }
   }


   private DisplayMode _displayMode;
   private GanttConfiguration _configuration;

   private final Stripe _rootStripe;
   private String _snapshotId = SnapshotName.NULL_ID;

   protected EntityComparator _entityComparator = new EntityComparator();
   protected final List<GanttPlotEntity> _sortCache = new ArrayList<>();

   private List<GanttSummaryBlock> _selectedSummaryBlocks;

   private final Map<Stripe, PlotSectionDescriptor> _stripeToSectionMap = new HashMap<>();

   private boolean _userAdjustedZoomPeriod = false;

   private ClusterLogic _clusterLogic;

   public GanttPlotLogic(SchedulingGuiDataModel dataModel, TemporalAxisLogic xAxisLogic, GanttAxisLogic yAxisLogic,
                         SchedulingPlotDisplayLogic displayLogic, boolean showAllJobsByDefault, PlotEventHandler eventHandler) {
      super(dataModel, xAxisLogic, yAxisLogic, displayLogic, eventHandler);
      // The subclass comparator replaces the field's default before the comparator helper is
      // installed, so the helper lands on the comparator in use.
      _entityComparator = createEntityComparator();
      initComparator();
      _displayMode = DisplayMode.FULL;

      _configuration = new GanttConfiguration();
      List<PlotSectionDescriptor> defaultSections = new ArrayList<>();
      if (showAllJobsByDefault) {
         _configuration.setCombined(true);
         defaultSections.add(getSectionFactory().createCombinedSection());
      } else {
         addDefaultSectionsForNotCombinedPlot(defaultSections);
      }
      _configuration.setSections(defaultSections);
      _configuration.setShowFullSummary(true);
      _configuration.setShowConditionalSummaries(false);
      _configuration.setCascadeSummaries(GanttConfiguration.CascadeSummaries.OFF);
      _configuration.setAllowDuplicates(false);
      _configuration.setSummarizedDisplayMode(SummarizedJobDisplayMode.SHOW_ALL);

      _rootStripe = new Stripe();
      // The constructor sets up configuration and root stripe before handing the root stripe to
      // the y-axis logic.
      _rootStripe.setSeparator(new AxisDisplayLogic.AxisDivider(1, 1));

      _clusterLogic = new ClusterLogic(dataModel, this);
      _clusterLogic.setActive(true);

      getYAxisLogic().setRootStripe(_rootStripe);
   }

   @Override
   public void applyPreciseScale(final PlotPreciseScale scale) {
      TemporalAxisLogic temporalLogic = getXAxisLogic();
      TemporalPreciseScale tscale = (TemporalPreciseScale) scale;
      temporalLogic.setScale(tscale.xscale);

      GanttAxisLogic ylogic = getYAxisLogic();
      GanttVerticalScaleModel scalemodel = ylogic.getVerticalScaleModel();
      // convert the relative height back to a y-scale

      GanttPreciseScale gscale = (GanttPreciseScale) scale;
      double newheight = gscale.height;
      // The new scale is the requested pixel height over the unscaled height; e.g. 30 / 20 gives
      // 1.5.
      double newscale = newheight / scalemodel.getUnscaledHeight();
      scalemodel.setScale(newscale);
      double newspacing = gscale.spacing;
      // Spacing is stored unscaled, so it is divided by the scale just set; e.g. spacing 6 at
      // scale 1.5 stores 4. This step must follow setScale.
      double unscaledspacing = newspacing / scalemodel.getScale();
      scalemodel.setUnscaledSpacing(unscaledspacing);
   }

   @Override
   protected TemporalLogicHelper createTemporalHelper(SchedulingPlotLogic logic, PlotEventHandler eventHandler) {
      return new GanttTemporalLogicHelper(logic, eventHandler);
   }

   @Override
   protected boolean isEntityAddTrigger(String propName) {
      if ("start date".equals(propName) || "end date".equals(propName)) {
         return true;
      } else {
         return super.isEntityAddTrigger(propName);
      }
   }

   @Override
   public void activityAddedToCluster(ActivityWrapper activity, ActivityWrapper dummy, boolean isFirstAct) {
      if (isFirstAct) {
         // When a cluster gets its first activity, the dummy's own entity is removed.
         removeEntity(dummy.getId(), true);
      }
   }

   @Override
   public void activityRemovedFromCluster(ActivityWrapper activity, ActivityWrapper dummy, boolean wasLastAct) {
      if (wasLastAct) {
         // When the last activity leaves, the dummy is marked as directly scheduled before all
         // activity entities are rebuilt, so it gets its own entity again.
         dummy.setPropertyValue("intermediate layer is scheduled directly", Boolean.TRUE);
         recreateAllActivityEntities(); // recreate the entities now that the dummy is scheduled directly
      }
   }

   @Override
   public void activityClusterChanged(ActivityWrapper activity) {
      // don't care
   }

   @Override
   public void closing() {
      super.closing();
      if (_clusterLogic != null) {
         _clusterLogic.removeClusterNotification();
      }
   }

   /**
    * When the plot has not been combined, the default is to have only one section. We can overwrite this here to provide
    * more sections.
    * 
    * @param defaultSections the list where we can add our default sections upfront
    */
   protected void addDefaultSectionsForNotCombinedPlot(List<PlotSectionDescriptor> defaultSections) {
      // the default implementation does not add any sections
   }

   /**
    * Provides a way to customize the entity comparator.
    * 
    * @return the entity comparator
    */
   protected EntityComparator createEntityComparator() {
      return new EntityComparator();
   }

   @PlotEventMethod(PlotNeedsRescaleEvent.class)
   public void handleRescaleEvent(PlotNeedsRescaleEvent ev) {
      if (ev.getWhichAxis() == PlotConfigEvent.WhichAxis.X) {
         _userAdjustedZoomPeriod = true;
      }
   }

   @PlotEventMethod(PlotNeedsRebuildEvent.class)
   public void handleRebuildEvent(PlotNeedsRebuildEvent ev) {
      _userAdjustedZoomPeriod = true;
   }

   public void setConfiguration(GanttConfiguration configuration) {
      if (!configuration.equals(_configuration)) {
         _configuration = configuration;
         createAllSummaryEntities();

         getEventHandler().postEvent(new PlotAxisLogicChangedEvent(PlotConfigEvent.WhichAxis.Y, false));
      }
   }

   @Override
   public GanttConfiguration getConfiguration() {
      return _configuration;
   }

   @Override
   public TemporalAxisLogic getXAxisLogic() {
      return (TemporalAxisLogic) super.getXAxisLogic();
   }

   public void setDisplayMode(DisplayMode displayMode) {
      _displayMode = displayMode;
      postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.Y, false));
   }

   public DisplayMode getDisplayMode() {
      return _displayMode;
   }

   @Override
   public void setSectionDescriptors(List<PlotSectionDescriptor> sections) {
      _configuration.clearSavedSections();
      _configuration.setSections(sections);
      _configuration.setCombined(false);
      createAllSummaryEntities();
      postEvent(new PlotAxisLogicChangedEvent(PlotConfigEvent.WhichAxis.Y, false));
   }

   @Override
   public void setSectionCustomCriteriaModels(Map<PlotSectionDescriptor, CriteriaModel> customCriteriaModels) {
      boolean filtrationChanged = false;
      boolean appearanceChanged = false;
      for (PlotSectionDescriptor section : _configuration.getSections()) {
         CriteriaModel before = _configuration.getCustomCriteriaModel(section);
         CriteriaModel after = customCriteriaModels.get(section);
         // Identical references, including both null, count as no change.
         if (before == after) {
            continue;
         } else if (before == null && after != null) {
            filtrationChanged |= after.isFiltrationCriteria();
            appearanceChanged |= true;
         } else if (before != null && after == null) {
            filtrationChanged |= before.isFiltrationCriteria();
            appearanceChanged |= true;
         } else {
            filtrationChanged |= !after.sameFiltrationCriteria(before);
            appearanceChanged |= !after.sameAppearanceCriteria(before);
         }
      }

      _configuration.setCustomCriteriaModels(customCriteriaModels);
      // A filtration change takes precedence; only one event is posted.
      if (filtrationChanged) {
         postEvent(new PlotCriteriaFiltrationChangedEvent(null));
      } else if (appearanceChanged) {
         postEvent(new PlotCriteriaStyleChangedEvent(null));
      }
   }

   @Override
   public void setCombinedSections(boolean combined) {
      if (_configuration.isCombined() != combined) {
         _configuration.setCombined(combined);
         // the sections are saved when combining and restored when splitting again
         if (_configuration.isCombined()) {
            _configuration.saveSections();
            _configuration.setSections(Arrays.asList(getSectionFactory().createCombinedSection()));
         } else {
            _configuration.restoreSavedSections();
         }
         createAllSummaryEntities();
         postEvent(new PlotAxisLogicChangedEvent(PlotConfigEvent.WhichAxis.Y, false));
      }
   }

   public void setSummarizedDisplayMode(SummarizedJobDisplayMode displayMode) {
      boolean rebuild = _configuration.getSummarizedDisplayMode() != displayMode;
      _configuration.setSummarizedDisplayMode(displayMode);
      if (rebuild) {
         postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.Y, false));
      }

   }

   public void setShowFullSummary(boolean b) {
      boolean rebuild = _configuration.isShowFullSummary() ^ b; // recreate summary entities when they change
      _configuration.setShowFullSummary(b);
      if (rebuild) {
         createAllSummaryEntities();
         postEvent(new PlotAxisLogicChangedEvent(PlotConfigEvent.WhichAxis.Y, false));
      }
   }

   public void setShowConditionalSummaries(boolean b) {
      boolean rebuild = _configuration.isShowConditionalSummaries() ^ b; // recreate summary entities when they change
      _configuration.setShowConditionalSummaries(b);
      if (rebuild) {
         createAllSummaryEntities();
         postEvent(new PlotAxisLogicChangedEvent(PlotConfigEvent.WhichAxis.Y, false));
      }
   }

   public void setCascadeSummaries(GanttConfiguration.CascadeSummaries cascadeSummaries) {
      boolean rebuild = _configuration.getCascadeSummaries() != cascadeSummaries;
      _configuration.setCascadeSummaries(cascadeSummaries);
      if (rebuild) {
         postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.Y, false));
      }
   }

   public void setConditionalSummaries(List<GanttConditionalSummaryConfig> summaries) {
      // The summaries are rebuilt only when conditional summaries are shown and the list actually
      // changed.
      boolean rebuild = _configuration.isShowConditionalSummaries() &&
                        // recreate summary entities only when they changed
                        (_configuration.getConditionalSummaries() == null ||
                         !_configuration.getConditionalSummaries().equals(summaries));

      _configuration.setConditionalSummaries(summaries);
      if (rebuild) {
         createAllSummaryEntities();
         postEvent(new PlotAxisLogicChangedEvent(PlotConfigEvent.WhichAxis.Y, false));
      }
   }

   protected List<GanttPlotEntity> getSortCache() {
      resortCacheIfNeeded();
      return _sortCache;
   }

   protected boolean considerEntityForConcurrencyLogic(GanttPlotEntity entity, GanttConditionalSummaryConfig conditionalConfig) {
      SchedulableWrapper schedulable = (SchedulableWrapper) entity.getGuiModelElement();
      if (schedulable != null && (conditionalConfig == null || conditionalConfig.getCriteria()
            .passesFilters(schedulable))) {
         return true;
      }
      return false;
   }

   // ************************************************************************************************************
   // ************************************************************************************************************
   //                         knowing about sections is specific for the gantt
   // ************************************************************************************************************
   // ************************************************************************************************************

   @Override
   public Collection<PlotEntity> getEntities() {
      List<PlotEntity> allEntities = new ArrayList<>(super.getEntities());
      if (getSectionDescriptors() != null) {
         for (PlotSectionDescriptor section : getSectionDescriptors()) {
            allEntities.addAll(((I_GanttSectionDescriptor) section).getSummaryEntities());
         }
         return allEntities;
      } else {
         return allEntities;
      }
   }

   @Override
   protected boolean passesPreliminaryChecks(InheritableWrapper el, boolean instanceOnly) {
      boolean passesPreliminary = super.passesPreliminaryChecks(el, instanceOnly);
      if (!passesPreliminary) {
         return false;
      }

      // when either end or start date is not present, don't make an entity
      ShaiCalendar startDate = (ShaiCalendar) el.getPropertyValue("start date");
      ShaiCalendar endDate = (ShaiCalendar) el.getPropertyValue("end date");
      // Only elements with both a start and an end date get an entity.
      if (startDate != null && endDate != null) {
         return true;
      } else {
         return false;
      }
   }

   public List<? extends PlotSectionDescriptor> getSectionDescriptors() {
      return _configuration.getSections();
   }

   public boolean isCombined() {
      return _configuration.isCombined();
   }

   /**
    * Creates all the summary entities without generating an event, anybody calling this method should make sure this
    * in tandem with posting the appropriate {@link PlotNeedsRebuildEvent} or {@link PlotAxisLogicChangedEvent}, so the
    * y-axisLogic and the UI are updated.
    */
   public void createAllSummaryEntities() {
      _selectedSummaryBlocks = null;

      if (getSectionDescriptors() != null) {
         Set<GanttPlotEntity> alreadyClassified = new HashSet<>();
         for (PlotSectionDescriptor section : getSectionDescriptors()) {
            // clear the elements of the previous summaries
            for (GanttSummaryEntity oldSummary : ((I_GanttSectionDescriptor) section).getSummaryEntities()) {
               oldSummary.clearElements();
            }

            createSummaryEntities(section, alreadyClassified);
         }
      }
   }

   private void createSummaryEntities(PlotSectionDescriptor section, Set<GanttPlotEntity> alreadyClassified) {
      ((I_GanttSectionDescriptor) section).clearSummaryEntities();

      int index = 0;
      List<GanttPlotEntity> includedEntities = getIncludedEntities(section, alreadyClassified);
      if (_configuration.isShowFullSummary()) {
         GanttSummaryEntity summary = new GanttSummaryEntity(this, null, false, index++);
         summary.setIncludedEntities(includedEntities);
         ((I_GanttSectionDescriptor) section).addSummaryEntity(summary);
      }
      if (_configuration.isShowConditionalSummaries() && _configuration.getConditionalSummaries() != null) {
         for (GanttConditionalSummaryConfig summaryConfig : _configuration.getConditionalSummaries()) {
            GanttSummaryEntity summary = new GanttSummaryEntity(this, summaryConfig, true, index++);
            summary.setIncludedEntities(includedEntities);
            ((I_GanttSectionDescriptor) section).addSummaryEntity(summary);
         }
      }
   }

   public void recreateAllSummaryElements() {
      if (getSectionDescriptors() != null) {
         Set<GanttPlotEntity> alreadyClassified = new HashSet<>();
         for (PlotSectionDescriptor section : getSectionDescriptors()) {
            recreateSummaryElements(section, alreadyClassified);
         }
      }
   }

   private void recreateSummaryElements(PlotSectionDescriptor section, Set<GanttPlotEntity> alreadyClassified) {
      List<GanttSummaryEntity> summaries = ((I_GanttSectionDescriptor) section).getSummaryEntities();
      List<GanttPlotEntity> includedEntities = getIncludedEntities(section, alreadyClassified);
      for (GanttSummaryEntity summary : summaries) {
         summary.setIncludedEntities(includedEntities);
         summary.recreateElements();
      }
   }

   /**
    *
    * @param id plot unique ID of the entity whose containing summary block is wanted
    * @param summaryIndex index of the summary entity within each section
    * @return the summary block containing the entity, or null if there is none
    */
   public GanttSummaryBlock getSummaryForElement(Identifier id, int summaryIndex) {
      for (PlotSectionDescriptor section : _configuration.getSections()) {
         List<GanttSummaryEntity> summaryEntities = ((I_GanttSectionDescriptor) section).getSummaryEntities();
         if (!summaryEntities.isEmpty()) {
            // Every non-empty section is assumed to hold at least summaryIndex + 1 summaries.
            GanttSummaryEntity summary = summaryEntities.get(summaryIndex);
            for (GanttSummaryBlock block : summary.getTimeline()) {
               for (GanttPlotEntity blockEntity : block.getEntities()) {
                  if (id.equals(blockEntity.getUniqueName())) {
                     return block;
                  }
               }
            }
         }
      }
      return null;
   }

   @Override
   public GanttPlotEntity lookupEntity(Identifier id) {
      //see if it's an activity/snapshot
      GanttPlotEntity lookupEntity = (GanttPlotEntity) super.lookupEntity(id);
      if (lookupEntity != null) {
         return lookupEntity;
      } else if (getSectionDescriptors() != null) {
         //check summary entities
         for (PlotSectionDescriptor section : getSectionDescriptors()) {
            for (GanttSummaryEntity summary : ((I_GanttSectionDescriptor) section).getSummaryEntities()) {
               // Summary entities are found only after ordinary entities, so an ordinary entity
               // with the same id wins.
               if (summary.getUniqueName().equals(id)) {
                  return summary;
               }
            }
         }
      }
      return null;
   }

   @Override
   public PlotEntity createFlowEntity(GuiModelElementWrapper el) {
      return null;
   }

   @Override
   public PlotEntity createActivityEntity(GuiModelElementWrapper el, boolean completeCreation) {
      return new GanttPlotActivityEntity(el, this);
   }

   protected boolean isScheduled(GuiModelElementWrapper el) {
      if (!(el instanceof SchedulableWrapper)) {
         return true;
      }

      if (((SchedulableWrapper) el).getStartDate() == null || ((SchedulableWrapper) el).getEndDate() == null) {
         return false;
      } else {
         return true;
      }
   }

   @Override
   public void completeEntityCreation(PlotEntity entity) {
      markNeedsSort();
      reinitStripeLogic();

      GuiModelElementWrapper el = entity.getGuiModelElement();
      if (el != null && isScheduled(el)) {
         postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.Y, false));
      }
   }

   @Override
   public void completeEntityCreation() {
      super.completeEntityCreation();
      markNeedsSort();
      createAllSummaryEntities();
      reinitStripeLogic();
   }

   public void markNeedsSort() {
      _sortCache.clear();
   }

   private void resortCacheIfNeeded() {
      // An empty cache means the order is stale, so a resort happens on next access; markNeedsSort
      // relies on this by clearing the list. With no entities, the sort runs on every access.
      if (_sortCache.isEmpty()) {
         performSort();
      }
   }

   protected void performSort() {
      populateSortCache();

      // Caching is enabled and the caches cleared before sorting so cached flags reflect the
      // current state; they are cleared again afterwards. Caching stays enabled after this method.
      _entityComparator.setCaching(true);
      _entityComparator.resetCache();
      Collections.sort(_sortCache, _entityComparator);
      _entityComparator.resetCache();

      repositionSpecialCases(_sortCache);
   }

   /**
    * Fills the cache with the entities of the activities present in the datamodel. Subclasses might add additional
    * elements here.
    */
   protected void populateSortCache() {
      for (Identifier activityID : _dataModel.getAllActivityIds()) {
         GanttPlotEntity entity = lookupEntity(activityID);
         if (entity != null) {
            _sortCache.add(entity);
         }
      }
   }

   private void repositionSpecialCases(List<GanttPlotEntity> activityEntities) {
      if (activityEntities.isEmpty()) {
         return;
      }

      // go through list in reverse order because we're removing elements from the list
      LinkedList<GanttPlotEntity> actsToReposition = new LinkedList<>();
      // Iterating backwards keeps the indexes of unvisited entries valid while entries are
      // removed.
      for (int ii = activityEntities.size() - 1; ii >= 0; ii--) {
         GanttPlotEntity activityEntity = activityEntities.get(ii);
         if (requiresSpecialPositioning(activityEntity)) {
            actsToReposition.add(activityEntity);
            activityEntities.remove(ii);
         }
      }
      for (GanttPlotEntity activityEntity : actsToReposition) {
         int predecessorIndex = 0;
         Identifier basisElement = getPositioningBasisElement(activityEntity);
         if (basisElement != null) {
            predecessorIndex = indexOf(activityEntities, basisElement);
         }

         // reposition to the position relative to the basis element
         // (if positions update change - need to update comparator to keep it correct)
         activityEntities.add(predecessorIndex + 1, activityEntity);
      }
   }

   /**
    * Determines whether a property, once changed, would require special positioning.
    * This method is called quite often and should be made simple for performance.
    *
    * @param property the property that was modified
    * @return true if the plot entity would require special positioning for the given property
    */
   protected boolean isSpecialPositioningProperty(String property) {
      // default: not a special positioning property
      return false;
   }

   /**
    * Determines whether the given entity requires repositioning to another point in the activity list.
    *
    * @param activity the activity entity that needs repositioning
    * @return <code>true</code> if the given entity must be positioned relative to its basis element
    */
   protected boolean requiresSpecialPositioning(GanttPlotEntity activity) {
      // default: not a special positioning
      return false;
   }

   /**
    * If the given entity requires a repositioning to another point in the activity list, this returns the id of the
    * element that determines where to put this entity.
    *
    * @param activityEntity the entity that requires repositioning
    * @return the id of the element that determines where to put the given entity
    */
   protected Identifier getPositioningBasisElement(GanttPlotEntity activityEntity) {
      // default: not a special positioning
      return null;
   }

   public void reinitStripeLogic() {
      toggleEntityVisibilities();
      addAllStripes();
   }

   @Override
   public void recreateAllElements() {
      recreateAllElements(getEntityMap().values(), true);
      recreateAllSummaryElements();
   }

   protected void addAllStripes() {
      _rootStripe.removeAllChildren();
      _stripeToSectionMap.clear();
      for (PlotEntity entity : getEntities()) {
         ((GanttPlotEntity) entity).clearSections();
      }

      if (getSectionDescriptors() != null) {
         Set<GanttPlotEntity> alreadyClassified = new HashSet<>();
         for (PlotSectionDescriptor section : getSectionDescriptors()) {
            Stripe stripe = new Stripe();
            _stripeToSectionMap.put(stripe, section);
            stripe.setHeaders(section.getHeaders());

            addStripeChildren(section, stripe, alreadyClassified);

            // add the stripe if it has children or if empty stripes are to be included
            if (includeEmptyStripes() || stripe.getChildCount() > 0) {
               _rootStripe.addChild(stripe);
            }
         }
      }

      // determine where the stripes and their elements live, so that we can generate the elements' rectangles
      setStripePositions(_rootStripe, new StripePosition());
      getYAxisLogic().init();
   }

   /**
    * if true, the section stripes are added even when they contain no entities
    */
   protected boolean includeEmptyStripes() {
      return false;
   }

   private void setStripePositions(Stripe stripe, StripePosition position) {
      // place element's stripe
      stripe.setPosition(position);

      // recursively tell subordinates their place
      StripePosition firstPosition = null;
      for (int i = 0; i < stripe.getChildCount(); i++) {
         Stripe childStripe = stripe.getChild(i);
         StripePosition childStripePos;
         // Direct children of the root are section stripes and get a position bound to their
         // section; deeper stripes derive theirs from the parent.
         if (stripe == _rootStripe) {
            // this is one of the main partitions, it gets the section
            PlotSectionDescriptor sectionDesc = _stripeToSectionMap.get(childStripe);
            childStripePos = new StripePosition(sectionDesc, null);
         } else {
            // keep child stripes on the first stripe's line if they're on the same line
            if (firstPosition == null || !isSameLine(null, true)) {
               childStripePos = position.getChildPosition(i);
            } else {
               childStripePos = firstPosition;
            }
            if (firstPosition == null) {
               firstPosition = childStripePos;
            }
         }

         // and on we go...
         setStripePositions(childStripe, childStripePos);
      }
   }

   private final void addStripeChildren(PlotSectionDescriptor section, Stripe parentStripe,
                                        Set<GanttPlotEntity> alreadyClassified) {
      List<GanttPlotEntity> includedEntities = getIncludedEntities(section, alreadyClassified);

      for (GanttPlotEntity entity : includedEntities) {
         entity.addSection(section);
      }

      checkForGaps(includedEntities);

      addStripeChildrenSpecialized(section, includedEntities, parentStripe);
      // Summaries are built from the same included entities, so an empty section has no summary
      // stripes.
      if (!includedEntities.isEmpty()) { // if no included entities exist, no summaries exist
         addSummaryStripeChildren(section, includedEntities, parentStripe);
      }
   }

   /**
    * Marks each entity that starts after the latest end of the entities before it as a gap entity.
    */
   private void checkForGaps(List<GanttPlotEntity> includedEntities) {
      ShaiCalendar latestEnd = null;
      for (GanttPlotEntity entity : includedEntities) {
         entity.setGapEntity(false);

         SchedulableWrapper schedulable = (SchedulableWrapper) entity.getGuiModelElement();

         // if this object is not schedulable
         if (schedulable == null) {
            continue;
         }

         // An entity is a gap entity when it starts strictly after the latest end seen so far; the
         // first schedulable entity never is.
         if (latestEnd != null) {
            ShaiCalendar start = schedulable.getStartDate();
            if (start != null && start.after(latestEnd)) {
               entity.setGapEntity(true);
            }
         }

         ShaiCalendar end = schedulable.getEndDate();
         if (end != null && (latestEnd == null || end.after(latestEnd))) {
            latestEnd = end;
         }
      }
   }

   protected void addStripeChildrenSpecialized(PlotSectionDescriptor section, List<GanttPlotEntity> includedEntities,
                                               Stripe parentStripe) {
      switch (getDisplayMode()) {
         case FULL:
            addStripeChildren(section, includedEntities, parentStripe, false);
            break;
         case COMPACT:
            addStripeChildren(section, includedEntities, parentStripe, true);
            break;
         default:
            LOGGER.warn(String.format("Unhandled Gantt display mode: %s", getDisplayMode()));
      }
   }

   private void addSummaryStripeChildren(PlotSectionDescriptor section, List<GanttPlotEntity> includedEntities,
                                         Stripe parentStripe) {
      switch (_configuration.getCascadeSummaries()) {
         case OFF:
            addSummaryStripeChildrenNormal(section, parentStripe);
            break;
         case EACH_BLOCK_NEAREST_ELEMENT:
            addSummaryStripeChildrenCascadeSectionedBars(section, includedEntities, parentStripe);
            break;
         case ALL_BLOCKS_IN_ONE_STRIPE:
            addSummaryStripeChildrenCascadeFullBars(section, includedEntities, parentStripe);
            break;
         default:
      }
   }

   /**
    * Adds one stripe per non-empty summary entity at the top of the parent stripe.
    */
   private void addSummaryStripeChildrenNormal(PlotSectionDescriptor section, Stripe parentStripe) {
      int index = 0;
      Stripe prevStripe = null;
      for (GanttSummaryEntity summary : ((I_GanttSectionDescriptor) section).getSummaryEntities()) {
         // NOTE: It's assumed that SummaryEntities will be displayed in the order they are returned from getSummaryEntities()
         if (summary.getTimeline().isEmpty()) {
            continue;
         }
         Stripe stripe = null;
         int currIndex = 0;
         // A summary on the same line as the previous one shares its stripe and stays at the top;
         // otherwise its stripe is inserted at its index among summaries, so summaries keep their
         // order above the activities.
         if (prevStripe != null && isSameLine(summary, true)) {
            stripe = prevStripe;
            currIndex = 0; // only use the stripe on the top
         } else {
            stripe = new Stripe();
            summary.addSection(section);
            summary.setStripeForSection(section, stripe);
            currIndex = index;
         }

         parentStripe.addChild(currIndex, stripe);
         index++;
      }
   }

   /**
    * Each summary block will get placed near the activity which starts closest to the beginning of that block.  If no
    * activity with a start date matches, the block will be placed at the end of the parent stripe.
    */
   private void addSummaryStripeChildrenCascadeSectionedBars(PlotSectionDescriptor section,
                                                             List<GanttPlotEntity> includedEntities, Stripe parentStripe) {
      // collect all timeline blocks (this section might have multiple summary entities), sort
      List<GanttSummaryBlock> allBlocks = new ArrayList<>();
      for (GanttSummaryEntity summaryEntity : ((I_GanttSectionDescriptor) section).getSummaryEntities()) {
         summaryEntity.addSection(section);
         for (GanttSummaryBlock block : summaryEntity.getTimeline()) {
            allBlocks.add(block);
         }
      }
      // Blocks are placed in start order, so each insertion index is computed against stripes
      // already shifted by earlier blocks.
      Collections.sort(allBlocks, Comparator.comparing(GanttSummaryBlock::getStartDate));

      // create stripe for each block
      for (GanttSummaryBlock block : allBlocks) {
         // determine location in parent stripe
         int indexAmongEntities = findIndexAmongEntitiesSectionedBars(block, includedEntities, parentStripe);
         // An index of -1 means no matching entity stripe, so the block goes to the end.
         int index = (indexAmongEntities == -1) ? parentStripe.getChildCount() : indexAmongEntities;

         // create stripe
         Stripe stripe = new Stripe();
         parentStripe.addChild(index, stripe);
         block.setStripe(stripe);
      }
   }

   /**
    * Each summary will get placed near the first activity that passes its conditional filter.  If no activity
    * matches, the summary will be placed at the end of the parent stripe.
    */
   private void addSummaryStripeChildrenCascadeFullBars(PlotSectionDescriptor section,
                                                        List<GanttPlotEntity> includedEntities, Stripe parentStripe) {
      for (GanttSummaryEntity summary : ((I_GanttSectionDescriptor) section).getSummaryEntities()) {
         // NOTE: It's assumed that SummaryEntities will be displayed in the order they are returned from getSummaryEntities()
         if (summary.getTimeline().isEmpty()) {
            continue;
         }
         List<GanttSummaryBlock> sortedTimeline = ListUtils.getSortedList(summary.getTimeline(), GanttSummaryBlock::getStartDate);
         // The earliest block of the summary is passed, though the placement only uses its
         // summary's conditional filter.
         int indexAmongEntities = findIndexAmongEntitiesFullBars(sortedTimeline.get(0), includedEntities, parentStripe);
         Stripe stripe = new Stripe();
         summary.addSection(section);
         summary.setStripeForSection(section, stripe);
         int currIndex = (indexAmongEntities == -1) ? parentStripe.getChildCount() : indexAmongEntities;
         parentStripe.addChild(currIndex, stripe);
      }
   }

   private int findIndexAmongEntitiesSectionedBars(GanttSummaryBlock block, List<GanttPlotEntity> sortedEntities,
                                                   Stripe parentStripe) {
      for (GanttPlotEntity entity : sortedEntities) {
         SchedulableWrapper schedulable = (SchedulableWrapper) entity.getGuiModelElement();
         ShaiCalendar start = schedulable.getStartDate();
         // The first entity in sorted order starting at or after the block start decides the
         // position.
         if (start != null && !start.getTime().before(block.getStartDate())) {
            Stripe stripe = entity.getStripeForParent(parentStripe);
            if (stripe != null) {
               int index = parentStripe.indexOfChild(stripe);
               if (index != -1) {
                  return index;
               }
            }
         }
      }

      return -1;
   }

   private int findIndexAmongEntitiesFullBars(GanttSummaryBlock block, List<GanttPlotEntity> sortedEntities,
                                              Stripe parentStripe) {
      GanttConditionalSummaryConfig conditionalConfig = block.getSummaryEntity().getConditionalConfig();
      // The full summary has no conditional config and always goes to index 0.
      if (conditionalConfig == null) { // the full summary goes to the top
         return 0;
      }

      CriteriaCoordinator criteria = conditionalConfig.getCriteria();
      if (criteria == null) {
         return -1;
      }
      BasicFilter filter = criteria.getFilter();
      if (filter == null) {
         return -1;
      }

      for (GanttPlotEntity entity : sortedEntities) {
         if (filter.passesFilter(entity.getGuiModelElement())) {
            Stripe stripe = entity.getStripeForParent(parentStripe);
            if (stripe != null) {
               int index = parentStripe.indexOfChild(stripe);
               if (index != -1) {
                  return index;
               }
            }
         }
      }

      return -1;
   }

   /**
    * @param section the section whose entities are collected
    * @param alreadyClassified entities that should not be considered when duplicates are not enabled
    * @return the sorted entities included in the section
    */
   @Override
   public <T extends PlotEntity> List<T> getIncludedEntities(PlotSectionDescriptor section, Set<T> alreadyClassified) {
      List<T> included = new ArrayList<>();

      for (GanttPlotEntity activityEntity : getSortCache()) {
         // Without duplicates, an entity already placed in an earlier section is skipped, so
         // section order decides which section claims it.
         if ((!getConfiguration().isAllowDuplicates() || !section.doesAllowDuplicates()) &&
             alreadyClassified.contains(activityEntity)) {
            continue;
         }

         if (includeEntityInSection(activityEntity, section)) {
            included.add((T) activityEntity);
            // Entities are recorded as classified even when duplicates are allowed, so sections
            // that disallow duplicates still skip them later.
            alreadyClassified.add((T) activityEntity);
         }
      }

      return included;
   }

   protected boolean includeEntityInSection(GanttPlotEntity entity, PlotSectionDescriptor section) {
      ActivityWrapper activity = (ActivityWrapper) entity.getGuiModelElement();
      if ((section == null || section.includeElement(activity)) &&
          passesFilters(activity, new PlotEntityCriteriaContext(entity))) {
         return true;
      }
      return false;
   }

   /**
    * The 'collapsed' boolean makes it traverse through the stripes in an order that will result in the least white space between elements
    */
   private void addStripeChildren(PlotSectionDescriptor section, List<GanttPlotEntity> includedEntities,
                                  Stripe parentStripe, boolean collapsed) {
      for (int i = 0; i < includedEntities.size(); i++) {
         GanttPlotEntity activityEntity = includedEntities.get(i);

         if (!activityEntity.isVisible() || activityEntity.getPlotElements().isEmpty()) {
            continue;
         }

         Stripe chosenStripe = null;

         // Same-line entities reuse the stripe of the previous entity in the list, even if that
         // entity was skipped for being invisible.
         if (i > 0 && isSameLine(activityEntity, collapsed)) {
            chosenStripe = includedEntities.get(i - 1).getStripeForParent(parentStripe);
         }

         BufferPair screenBounds = calculateScreenBounds(activityEntity);
         int screenLeft = screenBounds.getLeftBuffer();
         int screenRight = screenBounds.getRightBuffer();

         if (chosenStripe == null && collapsed && parentStripe.getChildren() != null) {
            // can we put this activity into one of the already created stripes?
            for (Stripe childStripe : parentStripe.getChildren()) {
               UsageStripe usageStripe = (UsageStripe) childStripe;
               // The candidate stripe must be free over the entity's span widened by
               // COMPACT_BUFFER pixels on each side; e.g. bounds 100..150 check 90..160.
               boolean free = usageStripe.isFree(screenLeft - COMPACT_BUFFER, screenRight + COMPACT_BUFFER);

               // check the following activities that will be displayed in the same line
               int j = i + 1;
               // Entities that follow on the same line must also fit, since they will share the
               // chosen stripe; their spans are checked without the buffer.
               while (j < includedEntities.size() && free) {
                  GanttPlotEntity feeder = includedEntities.get(j);
                  if (!isSameLine(feeder, collapsed)) {
                     break;
                  }
                  BufferPair feederBounds = calculateScreenBounds(feeder);
                  free &= usageStripe.isFree(feederBounds.getLeftBuffer(), feederBounds.getRightBuffer());
                  j++;
               }

               // ignore collision if we use just one layer
               if (SINGLE_LAYER) {
                  free = true;
               }

               if (free) {
                  chosenStripe = childStripe;
                  break;
               }
            }
         }

         if (chosenStripe == null) {
            chosenStripe = collapsed ? new UsageStripe() : new Stripe();
            parentStripe.addChild(chosenStripe);
         }

         activityEntity.setStripeForSection(section, chosenStripe);
         // Only usage stripes track occupied spans; in full mode every new stripe is a plain
         // Stripe.
         if (collapsed) {
            ((UsageStripe) chosenStripe).markUsage(screenLeft, screenRight);
         }
      }
   }

   /**
    * @param collapsed if true, the layout will be done in a more compact form
    * @return true if the given activity is placed in the same line as the previous activity.
    */
   protected boolean isSameLine(GanttPlotEntity activityEntity, boolean collapsed) {
      // default is not to do any grouping at all
      return false;
   }

   /**
    * sets the selected summary blocks - when a summary is selected the plot displays the summarized jobs for that summary
    */
   public void setSelectedSummaryBlocks(List<GanttSummaryBlock> summaryBlocks) {
      // Changed when references differ and, for a non-null list, contents differ; two distinct
      // equal lists count as unchanged, and null to a non-null list always counts as changed.
      boolean changed = summaryBlocks != _selectedSummaryBlocks ||
                        (summaryBlocks != null && !summaryBlocks.equals(_selectedSummaryBlocks));

      _selectedSummaryBlocks = summaryBlocks;
      // Visibility depends on the selection only in SHOW_SELECTED mode, so other modes need no
      // rescale.
      if (changed && _configuration.getSummarizedDisplayMode() == SummarizedJobDisplayMode.SHOW_SELECTED) {
         postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.Y, false));
      }
   }

   protected void toggleEntityVisibilities() {
      switch (_configuration.getSummarizedDisplayMode()) {
         case SHOW_ALL:
            setAllMappedEntitiesVisible(true);
            break;
         case SHOW_SELECTED:
            setAllMappedEntitiesVisible(false);
            if (_selectedSummaryBlocks != null) {
               for (GanttSummaryBlock summaryBlock : _selectedSummaryBlocks) {
                  for (PlotEntity entity : summaryBlock.getEntities()) {
                     entity.setVisible(true);
                  }
               }
            }
            break;
         case SHOW_NONE:
            setAllMappedEntitiesVisible(false);
            break;
         default:
      }
   }

   private void setAllMappedEntitiesVisible(boolean visible) {
      for (PlotEntity entity : getEntityMap().values()) {
         entity.setVisible(visible);
      }
   }

   public BufferPair calculateScreenBounds(GanttPlotEntity entity) {
      PlotElement element = entity.getAnyPlotElement();
      BufferPair buffer = null;
      int leftSide = 0;
      ShaiCalendar startDate = getStartDateForEntity(entity);
      if (startDate != null) {
         leftSide = getXAxisLogic().getScreenLocation(startDate.getTime());
         if (element != null) {
            buffer = element.getBuffers();
            // The element's buffers widen the bounds; a missing date leaves that side at 0.
            leftSide -= buffer.getLeftBuffer();
         }
      }
      int rightSide = 0;
      ShaiCalendar endDate = getEndDateForEntity(entity);
      if (endDate != null) {
         rightSide = getXAxisLogic().getScreenLocation(endDate.getTime());
         if (element != null) {
            if (buffer == null) {
               buffer = element.getBuffers();
            }
            rightSide += buffer.getRightBuffer();
         }
      }

      return new BufferPair(leftSide, rightSide);
   }

   protected ShaiCalendar getStartDateForEntity(GanttPlotEntity entity) {
      return ((SchedulableWrapper) entity.getGuiModelElement()).getStartDate();
   }

   protected ShaiCalendar getEndDateForEntity(GanttPlotEntity entity) {
      return ((SchedulableWrapper) entity.getGuiModelElement()).getEndDate();
   }

   @Override
   public PlotEntity removeEntity(Identifier id, boolean quiet) {
      GanttPlotEntity entity = (GanttPlotEntity) super.removeEntity(id, quiet);
      // The entity is removed from the sort cache, which may trigger a resort first; a null entity
      // is then a no-op removal.
      getSortCache().remove(entity);
      if (entity != null) {
         for (PlotSectionDescriptor section : entity.getSections()) {
            Stripe stripe = entity.getStripeForSection(section);
            if (stripe != null) {
               Stripe parent = stripe.getParent();
               if (parent != null) {
                  parent.removeChild(stripe);
                  // A quiet removal detaches stripes without requesting a rescale.
                  if (!quiet) {
                     postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.Y, false));
                  }
               }
            }
         }
      }
      return entity;
   }

   /**
    * Removes everything the super's method removes, plus the stripes, the snapshot id and the sections.
    */
   @Override
   public void removeAllExtraData() {
      super.removeAllExtraData();
      _rootStripe.removeAllChildren();
      _snapshotId = SnapshotName.NULL_ID;
      _configuration.setSections(null);
      _configuration.clearSavedSections();
   }

   protected int indexOf(List<GanttPlotEntity> entities, Identifier id) {
      for (int i = 0; i < entities.size(); i++) {
         GanttPlotEntity plotEntity = entities.get(i);
         if (plotEntity != null) {
            GuiModelElementWrapper wrapper = plotEntity.getGuiModelElement();
            // Entries lacking a wrapper or model element are skipped; -1 means not found.
            if (wrapper != null && wrapper.getModelElement() != null) {
               Identifier id2 = wrapper.getModelElement().getId();
               if (id2.equals(id)) {
                  return i;
               }
            }
         }
      }

      return -1;
   }

   @Override
   public PlotEntity createResourceEntity(GuiModelElementWrapper el) {
      return null;
   }

   public int getStartLocation(final PlotElement pel) {
      GanttPlotElement ganttElement = (GanttPlotElement) pel;
      TemporalAxisLogic xLogic = getXAxisLogic();
      ShaiCalendar start = ganttElement.getStartCalendar();
      Date startDate = (start != null ? start.getTime() : null);
      int x = xLogic.getScreenLocation(startDate);
      return x;
   }

   public int getEndLocation(PlotElement pel) {
      GanttPlotElement ganttElement = (GanttPlotElement) pel;
      TemporalAxisLogic xLogic = getXAxisLogic();
      ShaiCalendar end = ganttElement.getEndCalendar();
      Date endDate = (end != null ? end.getTime() : null);
      int x = xLogic.getScreenLocation(endDate);
      return x;
   }

   /**
    * Returns the outer-most rectangle for this Gantt element and, when down time is shown, adds the rectangles of
    * the active periods to the element.
    *
    * @param pel the element to use
    * @return the "outer-most" rectangle to use for this element
    */
   @Override
   public Rectangle getBounds(PlotElement pel) {
      GanttPlotElement ganttElement = (GanttPlotElement) pel;
      ganttElement.clearRectangles();

      TemporalAxisLogic xLogic = getXAxisLogic();
      GanttAxisLogic yLogic = getYAxisLogic();

      ShaiCalendar startCalendar = ganttElement.getStartCalendar();
      ShaiCalendar endCalendar = ganttElement.getEndCalendar();
      Date startDate = (startCalendar == null ? null : startCalendar.getTime());
      Date endDate = (endCalendar == null ? null : endCalendar.getTime());

      GanttAxisLocation axisLocation = new GanttAxisLocation(ganttElement.getStripe().getPosition());
      ScreenRange yRange = yLogic.getScreenRange(axisLocation);

      // Snapshot elements are shifted down within their stripe so they do not cover the main bar.
      if (pel.isSnapshot()) {
         yRange.setStart(yRange.getStart() + SNAPSHOT_ELEMENT_Y_DELTA);
      }

      int x1 = xLogic.getScreenLocation(startDate);
      int x2 = xLogic.getScreenLocation(endDate);
      int width;
      // Shaped elements such as milestones are at least as wide as the stripe height so they stay
      // square; plain bars are at least 3 pixels wide.
      if (pel.createRectangleStyle()._shapeSupplier != null) {
         // minimal width of a milestone is the stripe height (otherwise it's not a square)
         width = Math.max(x2 - x1, yRange.getSize());
      } else {
         // minimal width of a bar
         width = Math.max(x2 - x1, 3);
      }
      Rectangle outer = new Rectangle(x1, yRange.getStart(), width, yRange.getSize());

      //those shapes not overridden have a single parallelogram inside the outer rectangle
      Boolean showDownTime = (Boolean) getDisplayLogic().getPlotDefinition().getProperty("show down time");
      List<ShaiCalendar> inactiveDates = null;
      SchedulableWrapper schedulable = ((SchedulableWrapper) pel.getEntity().getGuiModelElement());
      if (schedulable != null) {
         inactiveDates = schedulable.getInactiveDates();
      }
      // A snapshot element uses the snapshot's inactive dates instead of the schedulable's.
      if (pel.isSnapshot() && pel.getSnapshot() != null) {
         inactiveDates = pel.getSnapshot().getInactiveDates();
      }
      // Down time is shown unless the property is explicitly false, and only for plain bars.
      if (!Boolean.FALSE.equals(showDownTime)
          && inactiveDates != null && !inactiveDates.isEmpty() && pel.createRectangleStyle()._shapeSupplier == null) {
         setRectanglesByInactiveDates(ganttElement, inactiveDates, startDate, endDate, x1, width, yRange);
      }

      return outer;
   }

   private void setRectanglesByInactiveDates(GanttPlotElement ganttElement,
                                             List<ShaiCalendar> inactiveDates,
                                             Date startDate, Date endDate,
                                             int startX, int maxWidth, ScreenRange yRange) {
      /* Create a list of alternating active and inactive dates.
         Given n inactive dates, there are n+1 periods for which there is activity
       */
      List<Date> activeDates = new ArrayList<>(inactiveDates.size() + 2);
      activeDates.add(startDate);

      // the inactive dates are only used when they lie within the start and end date
      if (inactiveDates.isEmpty() || inactiveDates.get(0).getTime().compareTo(startDate) >= 0
          && inactiveDates.get(inactiveDates.size() - 1).getTime().compareTo(endDate) <= 0) {
         for (ShaiCalendar inactiveDate : inactiveDates) {
            activeDates.add(inactiveDate.getTime());
         }
      }
      activeDates.add(endDate);

      // add alternating rectangles to shape rects, i.e. the active parts of the bars
      for (int i = 0; i < activeDates.size() - 1; i += 2) {
         Date dateLeft = activeDates.get(i);
         Date dateRight = activeDates.get(i + 1);

         // skip empty periods
         if (dateLeft.equals(dateRight)) {
            continue;
         }

         // Rectangle coordinates are relative to the bar's left edge.
         int rectLeft = getXAxisLogic().getScreenLocation(dateLeft) - startX;
         int rectRight = getXAxisLogic().getScreenLocation(dateRight) - startX;
         ganttElement.addRectangle(new Rectangle(rectLeft, 0,
               rectRight - rectLeft, yRange.getSize()),
             maxWidth, yRange.getSize());
      }
   }

   @Override
   public boolean shouldHide(PlotElement plotElement) {
      if (super.shouldHide(plotElement)) {
         return true;
      }

      // stripe and start/end calendar must be set to determine where an element is vertically
      // and where it is horizontally.
      GanttPlotElement ganttElement = (GanttPlotElement) plotElement;
      if (ganttElement.getStripe() == null || ganttElement.getStartCalendar() == null ||
          ganttElement.getEndCalendar() == null) {
         return true;
      }

      return false;
   }

   @Override
   public GanttAxisLogic getYAxisLogic() {
      return (GanttAxisLogic) _yAxisLogic;
   }

   public String getSnapshotId() {
      return _snapshotId;
   }

   /**
    * If the snapshot id changes we should rebuild so the rectangles get updated
    * @param snapshotId the new snapshot id
    */
   public void setSnapshotId(String snapshotId) {
      boolean redraw = !Objects.equal(_snapshotId, snapshotId);
      _snapshotId = snapshotId;
      if (redraw) {
         postEvent(new PlotNeedsRebuildEvent(false));
      }
   }

   @Override
   protected void addIgnoredStateChangeProperties(Set<String> properties) {
      super.addIgnoredStateChangeProperties(properties);
      properties.add("constraints");
      properties.add("resource requirement");
      properties.add("resource assignments");
   }

   @Override
   public void doneScheduling() {
      super.doneScheduling();
      markNeedsSort();
      //y-axis might need to move things around due to changes in scheduling
      postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.Y, false));
      //summary logic might change due to new scheduling
      recreateAllSummaryElements();
      initDisplayDates();
   }

   @Override
   public void initDisplayDates() {
      // Display dates are recomputed only when auto-update is explicitly enabled.
      Boolean updateBoundsAfterScheduling = (Boolean) getDisplayLogic().getPlotDefinition()
                                                                       .getProperty("auto-update dates");
      if (updateBoundsAfterScheduling != null && updateBoundsAfterScheduling) {
         _temporalHelper.initDisplayDates();
      }
   }

   @Override
   public void zoomOutToFitFullTimeSpan() {
      _temporalHelper.zoomOutToFitFullTimeSpan();
   }

   //toplevel entry for setting the sort order of the y-Axis
   public void setComparator(CacheEnabledComparator<GuiModelElementWrapper> comparator) {
      _entityComparator.setComparatorHelper(comparator);
   }

   public void initComparator() {
      ArrayList<PropertyComparator> comparators = new ArrayList<>();
      // Default y-axis order is by start date, then by end date.
      comparators.add(new PropertyComparator("start date", true));
      comparators.add(new PropertyComparator("end date", true));
      CompoundPropertyComparator compoundComparator = new CompoundPropertyComparator(comparators);
      setComparator(compoundComparator);
   }

   public boolean doesPropertyAffectSectionMembership(String property) {
      return _configuration.isAffectedByProperty(property);
   }

   public boolean doesPropertyAffectSortOrder(String property) {
      // A property affects sort order if it can change special positioning or the comparator's
      // keys.
      if (isSpecialPositioningProperty(property) || _entityComparator.doesPropertyAffectComparator(property)) {
         return true;
      }
      return false;
   }

   @Override
   public void applySectionChanges() {
      postEvent(new PlotNeedsRebuildEvent(false));
   }

   @Override
   public PlotSectionFactory getSectionFactory() {
      return SECTION_FACTORY;
   }

}
