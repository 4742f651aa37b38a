/*
 * Controls the PERT network plot: it builds a PertPlotEntity for each activity, maps each
 * element's relative position to a screen rectangle through the Pert axis logics, and runs
 * automatic layout through the NewArranger, either over all arrangeables at once or cluster by
 * cluster in the two-layer view. Which activities appear depends on the current flow set or the
 * all-flows flag, on the visible cluster layers, and on section descriptors that split entities
 * into plot sections. Changes to these settings post rebuild, reset or axis events on the event
 * handler instead of redrawing directly. A pending-arrange flag lets an arrange follow the next
 * element recreation, and a second criteria model styles halo elements, either tracking the main
 * model's rules or as a converted copy.
 */
package com.drarator.aurora.ui.plugins.pert.logic;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.AuroraLoaderCore;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.exceptionhandling.CurrentOperationTracker;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.Polyline;
import com.drarator.aurora.ui.logic.element.PolylineTable;
import com.drarator.aurora.ui.logic.graph.newlayout.CrossingMinimizer;
import com.drarator.aurora.ui.logic.graph.newlayout.HorizontalCoordinateAssigner;
import com.drarator.aurora.ui.logic.graph.newlayout.LayerCalculator;
import com.drarator.aurora.ui.logic.graph.newlayout.MedianHeuristic;
import com.drarator.aurora.ui.logic.graph.newlayout.NewArranger;
import com.drarator.aurora.ui.logic.graph.newlayout.OrphanReorganizerWithSections;
import com.drarator.aurora.ui.logic.graph.newlayout.PromotionLayerCalculator;
import com.drarator.aurora.ui.logic.graph.newlayout.Properizer;
import com.drarator.aurora.ui.logic.graph.newlayout.VerticalCoordinateAssigner;
import com.drarator.aurora.ui.logic.graph.newlayout.datebased.DateBasedHorizontalCoordinateAssigner;
import com.drarator.aurora.ui.logic.graph.newlayout.datebased.DateBasedLayerCalculator;
import com.drarator.aurora.ui.logic.graph.newlayout.datebased.DateBucketLogic;
import com.drarator.aurora.ui.logic.graph.newlayout.sizing.DefaultSizeCalculator;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.SparseCrossingMinimizer;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.SparseProperizerWithSections;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.SparseVerticalCoordinateAssigner;
import com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData;
import com.drarator.aurora.ui.logic.trees.FlexibleActivityHierarchy;
import com.drarator.aurora.ui.logic.trees.FlowTreeData;
import com.drarator.aurora.ui.plugins.menu.ToggleListener;
import com.drarator.aurora.ui.plugins.pert.clusters.ClusterComponent;
import com.drarator.aurora.ui.plugins.pert.clusters.ClusterListener;
import com.drarator.aurora.ui.plugins.pert.clusters.ClusterLogic;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotDisplay;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotElement;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.pert.config.PertSectionFactory;
import com.drarator.aurora.ui.plugins.pert.control.NewArrangeConfigurationDialog;
import com.drarator.aurora.ui.plugins.pert.event.PlotHaloCriteriaReplacedEvent;
import com.drarator.aurora.ui.plugins.pert.events.PlotArrangedEvent;
import com.drarator.aurora.ui.plugins.pert.logic.sizing.ConstantScale;
import com.drarator.aurora.ui.plugins.pert.logic.sizing.DurationBasedScaler;
import com.drarator.aurora.ui.plugins.pert.logic.sizing.EntityScaler;
import com.drarator.aurora.ui.plugins.pert.zooming.PertPreciseScale;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.constraints.ArrangerConstraintCriteria;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintEntity;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModelListener;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.plugins.plot.defaults.DefaultCriteriaProvider;
import com.drarator.aurora.ui.plugins.plot.events.PlotAxisLogicChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotCriteriaFiltrationChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotCriteriaStyleChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsEntityResetEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRebuildEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.events.RecreateConstraintsForEntityEvent;
import com.drarator.aurora.ui.plugins.plot.logic.ArrangeablePlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPreciseScale;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionFactory;
import com.drarator.aurora.ui.plugins.sectioned.logic.SectionedPlotLogic;
import com.drarator.aurora.ui.util.undo.actions.GuiUndoHandler;
import com.drarator.aurora.ui.view.arrangement.ArrangeEvent;
import com.drarator.aurora.ui.view.arrangement.ArrangeListener;
import com.drarator.aurora.ui.view.arrangement.ArrangeableCollection;
import com.drarator.aurora.ui.view.arrangement.ArrangeableCollectionWithSections;
import com.drarator.aurora.ui.view.arrangement.Arranger;
import com.drarator.aurora.ui.view.arrangement.ArrangerGroupingCriteria;
import com.drarator.aurora.ui.view.filter.PlotPredicateBuilder;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.hierarchy.UiLayerNodeIdentifier;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.QueryFilter;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.Rational;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.aurora.util.tracking.events.ChangeEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * As a ClusterListener it also moves elements when cluster membership changes: a cluster's first
 * member takes over its dummy's position, and the dummy returns to the position of its last
 * member.
 */
public class PertPlotLogic extends LinkedPlotLogic implements SectionedPlotLogic, ClusterListener {
    public static boolean MULTI_LAYER_ON_BY_DEFAULT = false;
    
    public static boolean QUERY_USER_FOR_SEL_FLOWS = false;
    
    /**
     * True whenever the loader is not in release mode. Only then does a non-synchronous arrange
     * open the configuration dialog; otherwise the default layout pipeline is configured in code.
     */
    public static final boolean SHOW_DETAILED_ARRANGE_CONFIG_DIALOG = !AuroraLoaderCore.isReleaseMode();
    
    private static Rational MIN_ZOOM = Rational.valueOf(1L, 2L); // 50%
    private static Rational MAX_ZOOM = Rational.valueOf(2L, 1L); // 200%
    private static Rational ZOOM_INCREMENT = Rational.valueOf(1L, 10L); // 10% steps
    /**
     * Filled once at class load, from MIN_ZOOM to MAX_ZOOM inclusive in ZOOM_INCREMENT steps: 1/2,
     * 6/10, and so on up to 2, which gives sixteen entries. The zoom index field and the zoom
     * methods index into this list.
     */
    public static final List<Rational> ZOOM_OPTIONS = Lists.newArrayList();
    static {
        for (Rational d = MIN_ZOOM; d.compareTo(MAX_ZOOM) <= 0; d = d.add(ZOOM_INCREMENT))
            ZOOM_OPTIONS.add(d);
    }
    
    private static Rational INITIAL_ZOOM = Rational.ONE; // 100%
    
    /**
     * Defaults for _selLayers: the outermost cluster layer is visible and there is no inner layer.
     * setCurrentActivities falls back to these when the selection is not a single activity.
     */
    private static final Integer DEFAULT_VISIBLE_LAYER_OUTER = 0;
    private static final Integer DEFAULT_VISIBLE_LAYER_INNER = null;
    
    /**
     * These flags decide whether an element's relative X and Y mark its centre or its left and top
     * edge; getAxisLeft and getAxisTop subtract half the element size when a flag is set. With the
     * defaults, X is the left edge and Y is the vertical centre.
     */
    public static boolean CENTER_X = false;
    public static boolean CENTER_Y = true;
    /**
     * When true and the arrange is not date-based, getBounds sizes each element from its own width
     * and height. When false, it uses a fixed 75 by 25 box centred on the relative point.
     */
    private static boolean USE_RELATIVE_WIDTH_AND_HEIGHT = true;
    
    private final static PlotSectionFactory SECTION_FACTORY = new PertSectionFactory();
    
    private static final boolean ENABLE_ZOOMING = true;
    
    public interface I_CurrentFlowsChangeListener {
        void currentFlowsChanged();
    }
    
    /**
     * Flow identifiers whose activities are shown while _allFlows is false. The field is final, so
     * the same set is cleared and refilled, and getCurrentFlows hands out this live set.
     */
    private final Set<Identifier> _currentFlows;
    /**
     * Halo depth that setMinContextDepth pushes into the compound filter predicate.
     */
    private int _minContextDepth = 0;
    private boolean _allFlows;
    
    private boolean _isTwoLayerView = false;
    /**
     * first is the outer visible cluster layer and second the inner one, null when there is none.
     * setVisibleLayers compares and changes the pair in place; the cluster arrange and
     * treatAsCluster read it.
     */
    private Pair<Integer,Integer> _selLayers = new Pair<Integer,Integer>(DEFAULT_VISIBLE_LAYER_OUTER, DEFAULT_VISIBLE_LAYER_INNER);
    /**
     * Layer of the intermediate node chosen by setCurrentActivities. Outside the two-layer view, a
     * change to this value alone is enough to trigger a rebuild.
     */
    private Integer _primarySelLayer = null;
    /**
     * Seeded from the constructor's inEditTab flag. Changing it posts a Y axis change and notifies
     * the flows listener.
     */
    private boolean _currentFlowFollowsTreeSelection;
    
    /**
     * Both scalers start as constant scales. getBounds switches to bucket-based widths only when
     * the width scaler is a DurationBasedScaler and the arrange is date-based.
     */
    private EntityScaler _heightScaler = new ConstantScale(); 
    private EntityScaler _widthScaler = new ConstantScale();
    
    protected CriteriaModel _haloCriteriaModel;
    /**
     * if synched, the halo criteria model follows the rules of the main criteria model
     * (plus a default desaturation rule) and is rebuilt whenever the main model is replaced.
     */
    private boolean _haloCmIsSynched;
    
    /**
     * Holds the section descriptors, whether they are combined into one, any saved sections and
     * the per-section criteria models; getConfiguration returns this object.
     */
    private PlotSectionConfiguration _sectionConfig;
    
    private I_CurrentFlowsChangeListener _flowsListener;
    
    private boolean _arrangeIsDateBased = false;
    private boolean _legacyArrange = false;
    /**
     * Records only whether the last arrange had at least one arrangeable to place.
     */
    private boolean _lastArrangeSuccessful = false;
    /**
     * Set when a change needs a rebuild followed by an arrange; recreateAllElements runs the
     * arrange once the elements exist and then clears the flag.
     */
    private boolean _waitingToArrange = false;
    
    private final PertArrangeCalendarProvider _dateBasedArrangeCalendarProvider;
    /**
     * Exists only while date-based arrange is on; it is closed and set to null when the mode is
     * turned off. getBounds and the bound setters check it for null.
     */
    private DateBucketLogic _dateBasedArrangeBucketLogic;

    /**
     * Starts at the position of INITIAL_ZOOM in ZOOM_OPTIONS. With value equality that is index 5,
     * the sixth entry, because 1/2 plus five tenths equals one.
     */
    private int _zoomIndex = ZOOM_OPTIONS.indexOf(INITIAL_ZOOM);
    
    //clusters
    private ClusterLogic _clusterLogic;
    
    // date bounds captured at the last date-based arrange
    protected transient Calendar _startDateTransient;
    protected transient Calendar _endDateTransient;
    
    /**
     * The cluster logic is built first, with this object as its listener. In the edit tab, the
     * current flows are seeded from the data model's current flows, converted to unique names, and
     * the flows follow the tree selection; elsewhere the set starts empty. The halo criteria model
     * starts synched to the main one, and the section configuration starts combined with a single
     * combined section from the Pert factory.
     */
    public PertPlotLogic(
            SchedulingGuiDataModel dataModel, PertXAxisLogic xAxisLogic, PertYAxisLogic yAxisLogic,
            SchedulingPlotDisplayLogic displayLogic, boolean inEditTab, PlotEventHandler eventHandler) {
        super(dataModel, xAxisLogic, yAxisLogic, displayLogic, eventHandler);
        _clusterLogic = new ClusterLogic(dataModel, this);
        _currentFlows = new HashSet<Identifier>();
        if(inEditTab) {
            Iterables.addAll(_currentFlows, Iterables.transform(dataModel.getCurrentFlows(), GuiModelElementWrapper.GetUniqueName()));
        }
        _currentFlowFollowsTreeSelection = inEditTab;
        synchCriteriaModelForHaloElements(true);
        
        _sectionConfig = new PlotSectionConfiguration();
        _sectionConfig.setCombined(true);
        _sectionConfig.setSections(Collections.singletonList(getSectionFactory().createCombinedSection()));
        
        PlotDefinition plotDef = displayLogic.getPlotDefinition();
        // Built once and kept for the plot's lifetime; the date-bucket logic receives it at
        // creation, and the configuration dialog receives it through getCalendarProvider.
        _dateBasedArrangeCalendarProvider = new PertArrangeCalendarProvider(dataModel, plotDef, eventHandler);
    }
    
    @Override
    protected boolean requiresDatesToComplete() {
        return false;
    }
    
    /**
     * After the inherited shutdown, closes the date-bucket logic if one exists and removes the
     * cluster logic's notification.
     */
    @Override
    public void closing() {
        super.closing();
        if(_dateBasedArrangeBucketLogic != null)
            _dateBasedArrangeBucketLogic.closing();
        if(_clusterLogic != null)
            _clusterLogic.removeClusterNotification();
    }
    
    public PertArrangeCalendarProvider getCalendarProvider() {
        return _dateBasedArrangeCalendarProvider;
    }
    
    public DateBucketLogic getDateBucketLogic() {
        return _dateBasedArrangeBucketLogic;
    }

    public EntityScaler getHeightScaler() {
        return _heightScaler;
    }

    public void setHeightScaler(EntityScaler heightScaler) {
        this._heightScaler = heightScaler;
    }

    public EntityScaler getWidthScaler() {
        return _widthScaler;
    }

    public void setWidthScaler(EntityScaler widthScaler) {
        this._widthScaler = widthScaler;
    }
    
    /**
     * The inherited reset discards and rebuilds the entities, which would lose their arranged
     * positions. The position map taken first is therefore restored onto the new entities
     * afterwards.
     */
    @Override
    public void requestEntityReset() {
        List<PersistentGuiActivityData> positionInfo = ArrangeablePlotEntity.buildPositionMap(this);
        super.requestEntityReset();
        
        // restore element positions from the values we saved prior to the reset
        ArrangeablePlotEntity.restoreFromPositionMap(this, positionInfo, true);
    }
    
    /**
     * Uses the same save-and-restore of positions, but the restore runs only when the update
     * reports a change, and that change flag is returned to the caller.
     */
    @Override
    protected boolean updateAllActivityEntitiesInternal(boolean recreateAllElements) {
        List<PersistentGuiActivityData> positionInfo = ArrangeablePlotEntity.buildPositionMap(this);
        boolean changed = super.updateAllActivityEntitiesInternal(recreateAllElements);
        if(changed)
            ArrangeablePlotEntity.restoreFromPositionMap(this, positionInfo, true);
        return changed;
    }

    public boolean getLastArrangeSuccessful() {
        return _lastArrangeSuccessful;
    }

    /**
     * Narrows the inherited lookup. createActivityEntity creates activity entities as
     * PertPlotEntity, so the cast holds for them.
     */
    @Override
    public PertPlotEntity lookupEntity(Identifier id) {
        return (PertPlotEntity) super.lookupEntity(id);
    }
    
    @Override
    public PertXAxisLogic getXAxisLogic() {
        return (PertXAxisLogic) super.getXAxisLogic();
    }
    
    @Override
    public PertYAxisLogic getYAxisLogic() {
        return (PertYAxisLogic) super.getYAxisLogic();
    }
    
    /**
     * Converts an absolute element size into axis scale factors relative to the default PERT
     * element size. For example, a precise width of 300 against a default width of 150 sets the X
     * scale to 2. A null scale leaves both axes unchanged.
     */
    @Override
    public void applyPreciseScale(PlotPreciseScale scale) {
        if (scale != null) {
            PertPreciseScale pscale = (PertPreciseScale) scale;
            PertXAxisLogic xLogic = getXAxisLogic();
            PertYAxisLogic yLogic = getYAxisLogic();

            Dimension elementSizeAtScale1 = DefaultDefinitions.getInstance().getDefaultPertPlotElementSize();
            double widthScale = pscale.width / elementSizeAtScale1.width;
            double heightScale = pscale.height / elementSizeAtScale1.height;

            xLogic.setScale(widthScale);
            yLogic.setScale(heightScale);
        }
    }
    
    public int getMinContextDepth() {
        return _minContextDepth;
    }
    

    /**
     * Stores the depth. When a filter decorator with a compound predicate exists, it also sets
     * that predicate's halo depth, so the filter itself uses the new value. The entity reset event
     * then rebuilds the entities under that filter.
     */
    public void setMinContextDepth(int depth) {
        _minContextDepth = depth;
        if (_entityFilterDecorator != null) {
            Predicate predicate = _entityFilterDecorator.getPredicate();
            if (predicate instanceof PlotPredicateBuilder.PlotCompoundPredicate)
                ((PlotPredicateBuilder.PlotCompoundPredicate) predicate).setHalo(depth);
        }
        postEvent(new PlotNeedsEntityResetEvent());
    }
    
    // clusters
    
    public ClusterLogic getClusterLogic() {
        return _clusterLogic;
    }
    
    /**
     * Returns the live pair, not a copy, so changing it directly skips the change check and the
     * rebuild in setVisibleLayers.
     */
    public Pair<Integer,Integer> getVisibleLayers() {
        return _selLayers;
    }
    
    public Integer getDominantSelectedLayer() {
        return _primarySelLayer;
    }
    
    /**
     * Acts only when something changed: the outer or inner layer differs, or, outside the
     * two-layer view, the dominant layer differs. For example, going from (0, null) to (1, 2)
     * updates the pair in place and posts a non-full rebuild. When the config object's largeModel
     * parameter is set, no arrange is queued; otherwise recreateAllElements arranges once the
     * rebuild has recreated the elements.
     */
    public void setVisibleLayers(Integer outer, Integer inner, Integer dominant) {
        if (!Objects.equals(_selLayers.first, outer) || !Objects.equals(_selLayers.second, inner) || (!_isTwoLayerView && !Objects.equals(_primarySelLayer, dominant) )) {
            _selLayers.setFirst(outer);
            _selLayers.setSecond(inner);
            _primarySelLayer = dominant;
            
            // for large models the rebuild is not followed by an automatic arrange
            if (!_dataModel.getConfigObject().getBooleanParam("largeModel"))
                _waitingToArrange = true;
            
            postEvent(new PlotNeedsRebuildEvent(false));
        }
    }
    
    /**
     * Outside the two-layer view, when the first activity joins a cluster: the dummy's elements
     * are removed, constraints for the dummy are recreated, and its link elements are cleared. The
     * dummy's first location is then primed for the activity, so the activity's new element is
     * placed where the dummy stood. Later activities, and the two-layer view, change nothing here.
     */
    @Override
    public void activityAddedToCluster(ActivityWrapper activity, ActivityWrapper dummy, boolean isFirstAct) {
        if (!_isTwoLayerView && isFirstAct) {
            PlotEntity dummyEntity = lookupEntity(dummy.getId());
            if (dummyEntity != null) {
                // Copies the element list first, because removeElement changes the collection that
                // would otherwise be iterated.
                List<PlotElement> plotElements = new ArrayList<PlotElement>(dummyEntity.getPlotElements());
                for (PlotElement element : plotElements)
                    dummyEntity.removeElement(element);
                
                postEvent(new RecreateConstraintsForEntityEvent(dummyEntity));
                for (ConstraintEntity link : ((PertPlotEntity)dummyEntity).getLinks()) {
                    link.clearElements();
                }

                _primedLocations.put(activity.getId(), ((PertPlotEntity)dummyEntity).getFirstLocation());
            }
        }
    }

    /**
     * Mirror of activityAddedToCluster. When the last activity leaves, the dummy is primed to the
     * activity's location if the activity entity still exists, and the dummy's elements are
     * recreated and restyled so that it reappears there.
     */
    @Override
    public void activityRemovedFromCluster(ActivityWrapper activity, ActivityWrapper dummy, boolean wasLastAct) {
        if (!_isTwoLayerView && wasLastAct) {
            PlotEntity actEntity = lookupEntity(activity.getId());
            PlotEntity dummyEntity = lookupEntity(dummy.getId());
            if (actEntity != null)
                _primedLocations.put(dummy.getId(), ((PertPlotEntity)actEntity).getFirstLocation());
            dummyEntity.createAndStyleElements();
            
            postEvent(new RecreateConstraintsForEntityEvent(dummyEntity));
        }
    }
    
    /**
     * Only the two-layer view reacts. For each PertPlotElement of the activity, its panel, when
     * attached, repositions the element inside its cluster and rescales it. A constraint
     * recreation event for the activity is posted once per such element.
     */
    @Override
    public void activityClusterChanged(ActivityWrapper activity) {
        if (!_isTwoLayerView)
            return;
        
        PlotEntity entity = lookupEntity(activity.getId());

        for (PlotElement element : entity.getPlotElements()) {
            if (!(element instanceof PertPlotElement))
                continue;

            PertPlotPanel panel = (PertPlotPanel)element.getPlotPanel();
            if (panel != null) {
                // reposition within the cluster and rescale the element
                panel.initActivityPositionInCluster(_clusterLogic, (PertPlotElement)element);
                panel.rescalePlotElement(element);
            }
            
            PlotEntity actEntity = lookupEntity(activity.getId());
            if (actEntity != null) {
                postEvent(new RecreateConstraintsForEntityEvent(actEntity));
            }
        }
    }

    /**
     * One-shot positions keyed by activity or dummy id. The cluster callbacks fill them and
     * getPrimedLocation consumes them.
     */
    private Map<Identifier,Point2D> _primedLocations = new HashMap<Identifier,Point2D>();
    /**
     * Returns the primed point and removes it, so a second call for the same id returns null until
     * the cluster callbacks prime that id again.
     */
    public Point2D getPrimedLocation(Identifier id) {
        Point2D primedLocation = _primedLocations.get(id);
        if (primedLocation != null)
            _primedLocations.remove(id);
        return primedLocation;
    }

    /**
     * Dummy activities come only from a FlexibleActivityHierarchy flow tree; any other flow tree
     * gives null. arrangeByCluster treats that null as a cluster without an adapter.
     */
    public ActivityWrapper getDummyForCluster(UiLayerNodeIdentifier clusterId) {
        FlowTreeData flowTreeData = _dataModel.getFlowTreeData();
        if (!(flowTreeData instanceof FlexibleActivityHierarchy)) {
            return null;
        }
        return ((FlexibleActivityHierarchy)flowTreeData).getDummyActivityForNode(clusterId);
    }

    /**
     * completeCreation is not used in this method; every activity gets a PertPlotEntity bound to
     * this logic.
     */
    @Override 
    public PlotEntity createActivityEntity(GuiModelElementWrapper el, boolean completeCreation) {
        return new PertPlotEntity(el, this);
    }

    @Override
    public PlotEntity createFlowEntity(GuiModelElementWrapper el) {
        return null; // not implemented
    }

    @Override
    public PlotEntity createResourceEntity(GuiModelElementWrapper el) {
        return null; //not implemented
    }

    /**
     * After the inherited completion, the entity is placed into its sections according to the
     * current section configuration.
     */
    @Override 
    public void completeEntityCreation(PlotEntity entity) {
        super.completeEntityCreation();
        assignSectionsToSingleEntity((PertPlotEntity)entity);
    }
    
    /**
     * With an active filter decorator, an entity that is filtered out but belongs to the halo is
     * flagged as a halo element before it is registered. Entities that pass the filter, or lie
     * outside the halo, keep their flag unchanged.
     */
    @Override 
    public void addEntity(Identifier id, PlotEntity entity) {
        if (_entityFilterDecorator != null && entity instanceof PertPlotEntity) {
            boolean include = _entityFilterDecorator.isFilteredIn(entity.getGuiModelElement().getId());
            if (!include && _entityFilterDecorator.isHaloEl(entity.getGuiModelElement().getId())) 
                ((PertPlotEntity)entity).setHaloEl(true);
        }
        super.addEntity(id, entity);
    }
    
    /**
     * Walks the sections in configuration order. Without duplicates, only the first section that
     * includes the element is kept; with duplicates, every including section is kept. The entity's
     * old sections are cleared before the new ones are added, so an entity that matches no section
     * ends up with none.
     */
    public void assignSectionsToSingleEntity(PertPlotEntity entity) {
        List<PlotSectionDescriptor> sections = Lists.newArrayList();
        for (PlotSectionDescriptor section : _sectionConfig.getSections()) {
            if (section.includeElement(entity.getGuiModelElement())) {
                if (_sectionConfig.isAllowDuplicates() || sections.isEmpty()) {
                    sections.add(section);
                }
            }
        }
        entity.clearSections();
        for (PlotSectionDescriptor section : sections)
            entity.addSection(section);
    }
    
    /**
     * Clears the sections of all entities, then lets getIncludedEntities hand out entities section
     * by section using one shared alreadyClassified set. Without duplicates, each entity therefore
     * lands only in the earliest section that includes it, the same rule as
     * assignSectionsToSingleEntity.
     */
    public void assignSectionsToEntities() {
        for (PlotEntity entity : getEntities())
            ((PertPlotEntity)entity).clearSections();
        Set<PertPlotEntity> alreadyClassified = new HashSet<PertPlotEntity>();
        for (PlotSectionDescriptor section : getConfiguration().getSections()) {
            for (PertPlotEntity entity : this.<PertPlotEntity>getIncludedEntities(section, alreadyClassified)) {
                entity.addSection(section);
            }
        }
    }
    
    /**
     * Also empties the current flow set, so no flow is selected until setCurrentFlows or
     * updateCurrentFlows fills the set again.
     */
    @Override
    public void removeAllEntities() {
        super.removeAllEntities();
        clearCurrentFlows();
    }
    
    /**
     * Context depths are reset before the inherited recreation. If a change queued an arrange, it
     * runs here, after the elements exist, using the panel's constraint layer, and the flag is
     * then cleared. The arrange is requested non-synchronously, so it may open the configuration
     * dialog and it runs on its own thread.
     */
    @Override
    public void recreateAllElements(Collection<? extends PlotEntity> entities, boolean quiet) {
        for (PlotEntity entity : entities) 
            ((PertPlotEntity) entity).resetContextDepth();
        super.recreateAllElements(entities, quiet);
        
        if (_waitingToArrange) {
            ArrangerConstraintCriteria constraintCriteria = ((PertPlotPanel) _plugin.getPlotPanel()).getConstraintLayer();
            arrange(constraintCriteria, false);
            _waitingToArrange = false;
        }
    }
    
    /**
     * Maps a PERT element to a screen rectangle in one of three ways. In date-based mode with a
     * duration scaler, the span comes from date buckets: with a bucket width of 100, a start in
     * bucket 3 at offset 0.5 gives an axis left of 350. Otherwise the element's own axis box is
     * converted, or, when relative sizing is off, a fixed 75 by 25 box centred on the relative
     * point is used. Non-PERT elements get an empty rectangle.
     */
    @Override
    public Rectangle getBounds(PlotElement pel) {
        if (pel instanceof PertPlotElement) {
            PertPlotElement ppel = (PertPlotElement)pel;
            PertXAxisLogic xAxisLogic = (PertXAxisLogic)_xAxisLogic;
            PertYAxisLogic yAxisLogic = (PertYAxisLogic)_yAxisLogic;
            int x, y, width, height;
            if (_arrangeIsDateBased && _dateBasedArrangeBucketLogic != null && _widthScaler instanceof DurationBasedScaler) {
                DateBucketLogic bucketLogic = _dateBasedArrangeBucketLogic;
                ActivityWrapper elem = (ActivityWrapper)ppel.getGuiModelElement();
                // Combines the start bound captured at the last date-based arrange with the
                // activity start through getLaterDate, and the captured end bound with the
                // activity end through getEarlierDate. The bucket lookup then uses those dates.
                Calendar startDate = ShaiCalendar.getLaterDate((ShaiCalendar) _startDateTransient, elem.getStartDate());
                Calendar endDate = ShaiCalendar.getEarlierDate((ShaiCalendar) _endDateTransient, elem.getEndDate());
                
                int startBucket = bucketLogic.getBucketIndex(startDate);
                double startOffset = bucketLogic.getOffsetInBucket(startDate);
                int endBucket = bucketLogic.getBucketIndex(endDate);
                double endOffset = bucketLogic.getOffsetInBucket(endDate);
                
                // The vertical extent is section-relative: the top comes from getAxisTop and the
                // bottom is that top plus the element height, and both are converted by the Y axis
                // together with the element's section.
                PertYAxisLocation axisY1 = new PertYAxisLocation(ppel.getSection(), getAxisTop(ppel));
                double axisHeight = getAxisHeight(ppel);
                PertYAxisLocation axisY2 = new PertYAxisLocation(ppel.getSection(), (getAxisTop(ppel) + axisHeight));
                double axisLeft = (startBucket + startOffset) * bucketLogic.getBucketWidth();
                double axisEnd = (endBucket + endOffset) * bucketLogic.getBucketWidth();
                x = xAxisLogic.getScreenLocation(axisLeft);
                y = yAxisLogic.getScreenLocation(axisY1);
                width = xAxisLogic.getScreenLocation(axisEnd) - x;
                height = yAxisLogic.getScreenLocation(axisY2) - y;
            } else if (USE_RELATIVE_WIDTH_AND_HEIGHT) {
                PertYAxisLocation axisY1 = new PertYAxisLocation(ppel.getSection(), getAxisTop(ppel));
                double axisHeight = getAxisHeight(ppel);
                PertYAxisLocation axisY2 = new PertYAxisLocation(ppel.getSection(), (getAxisTop(ppel) + axisHeight));
                
                double axisLeft = getAxisLeft(ppel);
                double axisWidth = getAxisWidth(ppel);
                x = xAxisLogic.getScreenLocation(axisLeft);
                
                y = yAxisLogic.getScreenLocation(axisY1);
                width = xAxisLogic.getScreenLocation(axisLeft + axisWidth) - x;
                height = yAxisLogic.getScreenLocation(axisY2) - y;
            } else {
                width = 75;
                height = 25;
                x = xAxisLogic.getScreenLocation(ppel.getRelativeX()) - width / 2;
                
                y = yAxisLogic.getScreenLocation(new PertYAxisLocation(ppel.getSection(), ppel.getRelativeY())) - height / 2;
            }
            // Both dimensions are raised to at least 5, so a very short date span or a small scale
            // still yields a visible box.
            if (width < 5)
                width = 5;
            
            if (height < 5)
                height = 5;
            
            return new Rectangle(x, y, width, height);
        }
        return new Rectangle(0, 0, 0, 0);
    }
    
    /**
     * Resolves the cluster from the dummy activity behind the given entity, then gathers the plot
     * elements of every member activity that has an entity, skipping the dummy's own entity.
     */
    public Collection<PlotElement> getClusterChildren(PlotEntity clusterEntity) {
        List<PlotElement> clusterChildren = Lists.newArrayList();
        ActivityWrapper activity = (ActivityWrapper)clusterEntity.getGuiModelElement();
        UiLayerNodeIdentifier cluster = _clusterLogic.getClusterFromDummy(activity);
        for (ActivityWrapper act : _clusterLogic.getActivities(cluster)) {
            PertPlotEntity plotEntity = lookupEntity(act.getUniqueName());
            if(plotEntity == null || plotEntity == clusterEntity)
                continue;
            clusterChildren.addAll(plotEntity.getPlotElements());
        }
        return clusterChildren;
    }

    /**
     * Finds the dummy of the cluster that contains this element's activity and returns one of the
     * dummy's elements when it is a ClusterComponent. Returns null when the activity has no parent
     * dummy or the sample element is of another kind.
     */
    public ClusterComponent getClusterComponentOfParent(PertPlotElement ppel) {
        ActivityWrapper activity = (ActivityWrapper)ppel.getEntity().getGuiModelElement();
        ActivityWrapper clusterDummy = _clusterLogic.getDummyActivityOfParent(activity);
        if (clusterDummy == null)
            return null;
        PertPlotEntity clusterEntity = lookupEntity(clusterDummy.getUniqueName());
        PlotElement sampleElement = clusterEntity.getAnyPlotElement();
        if (!(sampleElement instanceof ClusterComponent))
            return null;
        return (ClusterComponent)sampleElement;
    }

    /**
     * The relative X is the left edge unless CENTER_X is set, in which case half the width is
     * subtracted. getAxisTop follows the same rule with CENTER_Y and the height.
     */
    public double getAxisLeft(PertPlotElement ppel) {
        if (CENTER_X) {
            return ppel.getRelativeX() - ppel.getElementWidth()/2.0;
        } else {
            return ppel.getRelativeX();
        }
    }
    
    public double getAxisTop(PertPlotElement ppel) {
        if (CENTER_Y) {
            return ppel.getRelativeY() - ppel.getElementHeight()/2.0;
        } else {
            return ppel.getRelativeY();
        }
    }
    
    public double getAxisWidth(PertPlotElement ppel) {
        return ppel.getElementWidth();
    }
    
    public double getAxisHeight(PertPlotElement ppel) {
        return ppel.getElementHeight();
    }
    
    /**
     * In all-flows mode, any element with a non-null flow property counts. Otherwise only
     * activities whose flow is in the current set count, and non-activity elements never do.
     */
    public boolean inCurrentFlow(GuiModelElementWrapper el) {
        if (_allFlows) {
            if (el.getPropertyValue("flow") != null)
                return true;
            else
                return false;
        } else {
            return (el instanceof ActivityWrapper) ? _currentFlows.contains(((ActivityWrapper)el).getFlow()) : false;
        }
    }
    
    /**
     * Re-runs an arrange only from the arranger's cache. Nothing happens while filtration criteria
     * are active or when the arranger has no cache for the flow set, which is either all flows of
     * the model or the current flows. When it does run, it calls the synchronized arrange on the
     * calling thread with cache and synchronous both true, so no dialog or progress bar appears.
     */
    public void rearrangeIfCached(ArrangerConstraintCriteria constraintCriteria) {
        // the cache is only used when there is no filtration criteria
        boolean useCache = !_criteriaModel.isFiltrationCriteria();
        if (useCache) {
            Set<Object> flowIds = new HashSet<Object>();
            if (_allFlows) {
                flowIds.addAll(_dataModel.getFlowList());
            } else {
                flowIds.addAll(_currentFlows);
            }
            if (getAutoArranger().hasCache(flowIds)) {
                arrange(constraintCriteria, flowIds, true, true);
            }
        }
    }
    
    public boolean isArrangeDateBased() {
        return _arrangeIsDateBased;
    }
    
    /**
     * Turning the mode on creates the bucket logic from the current start and end bounds if none
     * exists yet, and has the display set up its PERT X border. Turning it off closes and discards
     * the bucket logic, so switching on again later starts from the bounds current at that time.
     */
    public void setArrangeIsDateBased(boolean arrangeIsDateBased) {
        _arrangeIsDateBased = arrangeIsDateBased;
        if (_arrangeIsDateBased) {
            if (_dateBasedArrangeBucketLogic == null) {
                Calendar startBound = getStartBound();
                Calendar endBound = getEndBound();
                _dateBasedArrangeBucketLogic = new DateBucketLogic(_dataModel, _dateBasedArrangeCalendarProvider, getEventHandler(), startBound, endBound);
            }
            ((PertPlotDisplay)getPlugin().getPlotDisplay()).initPertXBorder();
        } else {
            if (_dateBasedArrangeBucketLogic != null) {
                _dateBasedArrangeBucketLogic.closing();
                _dateBasedArrangeBucketLogic = null;
            }
        }
    }
    
    public boolean isLegacyArrange() {
        return _legacyArrange;
    }
    
    public void setLegacyArrange(boolean legacyArrange) {
        _legacyArrange = legacyArrange;
    }
    
    /**
     * Forwards a new bound to the bucket logic only while date-based mode is on and the bucket
     * logic exists, then reinitialises it; setEndBound does the same for the end bound.
     */
    @Override
    public void setStartBound(Calendar startBound) {
        super.setStartBound(startBound);
        if (_arrangeIsDateBased && _dateBasedArrangeBucketLogic != null) {
            _dateBasedArrangeBucketLogic.setStartBound(startBound);
            _dateBasedArrangeBucketLogic.reinit();
        }
    }
    
    @Override
    public void setEndBound(Calendar endBound) {
        super.setEndBound(endBound);
        if (_arrangeIsDateBased && _dateBasedArrangeBucketLogic != null) {
            _dateBasedArrangeBucketLogic.setEndBound(endBound);
            _dateBasedArrangeBucketLogic.reinit();
        }
    }

    /**
     * Chooses the layout mode, configures the arranger and then launches the actual arrange.
     * Legacy arrange is forced, with an information message, in date-based mode, and forced
     * silently in the two-layer view. A non-synchronous call outside release mode lets the
     * configuration dialog handle setup and stops if the dialog returns false; otherwise the
     * default pipeline is configured. Configuration happens even when no flow is selected, but the
     * arrange itself is then skipped.
     */
    public void arrange(final ArrangerConstraintCriteria constraintCriteria, final boolean synchronous) {
        
        
        boolean useLegacyArrange = isLegacyArrange();
        if (isArrangeDateBased() && !useLegacyArrange) {
            JOptionPane.showMessageDialog(
                    GuiFacade.getMainWindow(), 
                    "Date-based arrange is not supported by the new " +
                    "arrange library,\nso the arrange will be performed " +
                    "using the legacy arrange logic\neven though 'use " +
                    "legacy arrange' is not checked "+
                    "in the configurations.",
                    "Legacy Arrange Notification", 
                    JOptionPane.INFORMATION_MESSAGE);
            useLegacyArrange = true;
        }
        if(isTwoLayerView()) {
            // the two layer view always uses the legacy arrange
            useLegacyArrange = true;
        }
        
        NewArranger arranger = (NewArranger)getAutoArranger();

        if (!synchronous && SHOW_DETAILED_ARRANGE_CONFIG_DIALOG) {
            NewArrangeConfigurationDialog dialog = new NewArrangeConfigurationDialog(
                    GuiFacade.getMainWindow(), arranger, getCalendarProvider(), useLegacyArrange);
            if (!dialog.showDialog()) {
                return;
            }
        } else {
            // Default pipeline: promotion layering, or date-bucket layering in date-based mode;
            // orphan reorganisation per section; the sparse properizer; the sparse crossing
            // minimiser with the median heuristic and the value 10; the sparse vertical assigner;
            // and horizontal placement from date buckets in date-based mode, otherwise the plain
            // assigner.
            LayerCalculator layerCalc = new PromotionLayerCalculator();
            if (isArrangeDateBased()) {
                layerCalc = new DateBasedLayerCalculator(_dateBasedArrangeBucketLogic);
                // Copies the start and end bounds into the transient fields and pushes the same
                // values into the bucket logic, so getBounds later clips to the range this arrange
                // used.
                _startDateTransient = getStartBound();
                _endDateTransient = getEndBound();
                _dateBasedArrangeBucketLogic.setStartBound(_startDateTransient);
                _dateBasedArrangeBucketLogic.setEndBound(_endDateTransient);
            }
            List<OrphanReorganizerWithSections> layeringManipulators = 
                Arrays.asList(new OrphanReorganizerWithSections());
            Properizer properizer = new SparseProperizerWithSections();
            CrossingMinimizer crossingMin = new SparseCrossingMinimizer(
                    new MedianHeuristic(), 10);
            HorizontalCoordinateAssigner hCoordAssigner = 
                isArrangeDateBased() ? new DateBasedHorizontalCoordinateAssigner(
                _dateBasedArrangeBucketLogic) : new HorizontalCoordinateAssigner();
            VerticalCoordinateAssigner vCoordAssigner = 
                new SparseVerticalCoordinateAssigner();
            
            arranger.configure(layerCalc, layeringManipulators, properizer, 
                    crossingMin, hCoordAssigner, vCoordAssigner, 
                    new DefaultSizeCalculator(), useLegacyArrange);
        }
        

        // There is nothing to arrange when all flows is off and no current flow is selected.
        if (!_allFlows && _currentFlows.size() <= 0) {
            return;
        }
        
        // The flow id set is a fresh copy built on the calling thread and captured by the
        // runnable, so later changes to the selection do not reach a background arrange already in
        // progress.
        final Set<Object> flowIds = new HashSet<Object>();
        if (_allFlows) {
            flowIds.addAll(_dataModel.getFlowList());
        } else {
            flowIds.addAll(_currentFlows);
        }
        final boolean useCache = !_criteriaModel.isFiltrationCriteria(); // no caching with filtration criteria
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                arrange(constraintCriteria, flowIds, useCache, synchronous);
            }
        };
        // Synchronous calls run on the caller's thread; other calls start a new thread, so the
        // caller returns before the layout is done.
        if (synchronous) {
            runnable.run();
        } else {
            new Thread(runnable).start();
        }
    }

    /**
     * Synchronized, so arranges started on separate threads run one after another. Events are
     * batched for the whole run and released in the post-arrange step. That step also runs after a
     * failure, because exceptions are passed to the central handler instead of being thrown.
     * Positions before the arrange are captured for undo, and each PertArrangeableAdapter is reset
     * to relative width and height before the arranger sees it.
     */
    private synchronized void arrange(
            final ArrangerConstraintCriteria constraintCriteria, 
            final Set<Object> flowIds, 
            final boolean useCache,
            final boolean synchronous) {
        
        getEventHandler().startBatchingAll();
        
        ArrangeProgressBarUpdater arrangeProgressUpdater = null;
        // The progress bar and its listener are created only for background arranges; the finally
        // block removes both again.
        if(!synchronous) {
            arrangeProgressUpdater = new ArrangeProgressBarUpdater();
            arrangeProgressUpdater.createArrangeProgressBar(getAutoArranger());
            getAutoArranger().addArrangeListener(arrangeProgressUpdater);
        }
        
        final List<PersistentGuiActivityData> activityData = ArrangeablePlotEntity.buildPositionMap(this);
        
        final ArrangeableCollection arrangeableCollection = collectArrangeables();
        
        for (Arrangeable arrangeable : arrangeableCollection.getAll()) {
            if (arrangeable instanceof PertArrangeableAdapter) {
                ((PertArrangeableAdapter)arrangeable).setUseAbsoluteHeight(false); // default
                ((PertArrangeableAdapter)arrangeable).setUseAbsoluteWidth(false); // default
            }
        }

        _lastArrangeSuccessful = arrangeableCollection.getAll().size() > 0;
        
        Object o = null;
        CurrentOperationTracker opTracker = CurrentOperationTracker.getInstance();
        opTracker.setCurrentOperationInfo("arranging the plot", null);
        try {
            // in the clustered two layer view, arrange the contents of each cluster first and then the clusters themselves
            if (shouldArrangeByCluster(arrangeableCollection)) {
                o = arrangeByCluster(flowIds, arrangeableCollection, useCache, constraintCriteria);
            } else {
                o = doArrange(flowIds, arrangeableCollection, useCache, constraintCriteria);
            }
        } catch(Throwable thr) {
            CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(thr);
        } finally {
            if(!synchronous) {
                arrangeProgressUpdater.destroyArrangeProgressBar();
                getAutoArranger().removeArrangeListener(arrangeProgressUpdater); 
            }
            opTracker.clearCurrentOperationInfo();
        }
        
        
        // The arranger's result is optional. A Component is shown in a non-modal highlighted
        // dialog at 100,100 sized 300 by 300. A Runnable is run on a separate thread and followed
        // by a non-full rescale event when it finishes. Any other result is ignored.
        if (o != null && o instanceof Component) {
            HighlightedDialog d = new HighlightedDialog(GuiFacade.getMainWindow(), false);
            d.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
            d.getContentPane().setLayout(new BorderLayout());
            d.getContentPane().add((Component)o, BorderLayout.CENTER);
            d.highlightContents();
            d.setBounds(100, 100, 300, 300);
            d.setVisible(true);
        } else if (o != null && o instanceof Runnable) {
            final Runnable bentleyOttmanAlg = (Runnable) o;
            Runnable intersectionSearchThread = new Runnable() {
                @Override
                public void run() {
                    bentleyOttmanAlg.run();
                    postEvent(new PlotNeedsRescaleEvent(false));
                }
            };
            final Thread t = new Thread(intersectionSearchThread, "some name");
            t.start();
        }
        
        // Posts the arranged event and a full rescale event, records an undo entry pairing the old
        // and new position maps when the hook allows it, and then stops batching. For background
        // arranges this is queued on the Swing event thread, so the events are posted there in
        // this order.
        Runnable postArrangeActions = new Runnable() {
            @Override
            public void run() {
                postEvent(new PlotArrangedEvent());
                postEvent(new PlotNeedsRescaleEvent(true));
                
                List<PersistentGuiActivityData> newPositions = ArrangeablePlotEntity.buildPositionMap(PertPlotLogic.this);
                
                if(shouldRegisterArrangeActionsForUndo()) {
                    GuiFacade.getGuiUndoHandler().addGuiUndo(ChangeEvent.Initiator.USER, "PERT Arrange " + this, 
                            activityData, newPositions, new ArrangeUndoMethod());
                }
                getEventHandler().stopBatchingAll();
            }
        };
        if(synchronous)
            postArrangeActions.run();
        else
            SwingUtilities.invokeLater(postArrangeActions); // ensures desired order of posting of events
    }

    /**
     * Single call into the arranger for both the plain and the clustered path, always passing this
     * plot's grouping criteria.
     */
    private Object doArrange(
            final Set<Object> flowIds, 
            ArrangeableCollection arrangeableCollection,
            final boolean useCache, 
            final ArrangerConstraintCriteria constraintCriteria
            ) {
        return getAutoArranger().arrange(flowIds, arrangeableCollection, useCache, constraintCriteria, getGroupingCriteria());
    }

    /**
     * Cluster-by-cluster layout needs active clusters, the two-layer view, at least one
     * arrangeable and exactly one section; arrangeByCluster writes every position to the first
     * section.
     */
    private boolean shouldArrangeByCluster(ArrangeableCollection arrangeableCollection) {
        if (_clusterLogic.isActive() && _isTwoLayerView && !arrangeableCollection.getAll().isEmpty() 
                && getConfiguration().getSections().size() == 1) {
            return true;
        }
        return false;
    }
    
    /**
     * Two-stage layout. Activities are grouped by their cluster path, cut off at the outer visible
     * layer, and each group is arranged on its own, which gives positions relative to the group.
     * Each group's box size is measured and set on a ClusterArrangeableAdapter that wraps the
     * cluster's dummy entity, and the adapters are then arranged as a second graph. Finally,
     * members and their polylines are shifted by their cluster's corner, and the result of the
     * cluster-level arrange is returned.
     */
    private Object arrangeByCluster(final Set<Object> flowIds, ArrangeableCollection arrangeableCollection, final boolean useCache, final ArrangerConstraintCriteria constraintCriteria) {
        Map<List<UiLayerNodeIdentifier>,List<Arrangeable>> arrangeablesByCluster = Maps.newHashMap();
        
        for (Arrangeable arrangeable : arrangeableCollection.getAll()) {
            GuiModelElementWrapper el = arrangeable.getGuiModelElement();
            if (el instanceof ActivityWrapper) {
                ActivityWrapper activity = (ActivityWrapper)el;
                
                List<UiLayerNodeIdentifier> cluster = _clusterLogic.getCluster(activity);
                List<UiLayerNodeIdentifier> originalCluster = cluster;
                if (cluster != null && cluster.size() > 0) {
                    // Key truncation: with the path [A, B, C] and outer layer 1, entries 0 through
                    // 1 give the key [A, B], so deeper activities share the group of their
                    // outer-layer ancestor. A null outer layer keeps the full path.
                    Integer outerLayer = _selLayers.getFirst();
                    if(outerLayer != null) {
                        // keep only the layers up to the outer visible layer
                        List<UiLayerNodeIdentifier> updatedCluster = new ArrayList<UiLayerNodeIdentifier>();
                        for (int ii = 0; ii <= outerLayer; ii++) {
                            updatedCluster.add(cluster.get(ii));                            
                        }
                        cluster = updatedCluster;
                    }
                    
                    // The group is registered before the intermediate-node check, so a cluster
                    // gets a key even when the check below skips every one of its candidates.
                    if (!arrangeablesByCluster.containsKey(cluster)) {
                        List<Arrangeable> arrangeables = Lists.newArrayList();
                        arrangeablesByCluster.put(cluster, arrangeables);
                    }
                    
                    // An intermediate node whose full path ends at the inner visible layer is
                    // arranged as an ordinary member with relative sizing; all other intermediate
                    // nodes are left out of the group. For example, with inner layer 2, only nodes
                    // whose path has length 3 are kept.
                    if (isIntermediateNode(activity)) {
                        boolean isIntermediateLayerInnerLayer = _selLayers.second != null && (originalCluster.size() - 1 == _selLayers.second);
                        if (!isIntermediateLayerInnerLayer)
                            continue;  // only intermediate nodes of the inner layer are arranged within their cluster
                        
                        if(arrangeable instanceof PertArrangeableAdapter) {
                            ((PertArrangeableAdapter)arrangeable).setUseAbsoluteWidth(false);
                            ((PertArrangeableAdapter)arrangeable).setUseAbsoluteHeight(false);
                        }
                    }
                    
                    arrangeablesByCluster.get(cluster).add(arrangeable);
                }
            }
        }
        
        List<? extends PlotSectionDescriptor> sections = getConfiguration().getSections();
        PlotSectionDescriptor keySection = sections.size() > 0 ? sections.get(0) : null;
        
        Map<List<UiLayerNodeIdentifier>,ClusterArrangeableAdapter> clusterArrangeables = Maps.newHashMap();
        List<Arrangeable> arrangeableClusters = new ArrayList<Arrangeable>();
        // The cluster's id is the last entry of the key. A cluster whose dummy or dummy entity is
        // missing gets no adapter, so its group is still arranged but is neither resized nor
        // offset.
        for (List<UiLayerNodeIdentifier> cluster : arrangeablesByCluster.keySet()) {
            UiLayerNodeIdentifier clusterId = cluster.get(cluster.size() - 1);
            ActivityWrapper clusterDummy = getDummyForCluster(clusterId);
            if (clusterDummy == null) {
                continue;
            }
            PertPlotEntity clusterEntity = lookupEntity(clusterDummy.getId());
            if (clusterEntity == null)
                continue;
            ClusterArrangeableAdapter clusterArrangeable = new ClusterArrangeableAdapter(cluster, clusterEntity, keySection);
            clusterArrangeables.put(cluster, clusterArrangeable);
            arrangeableClusters.add(clusterArrangeable);
        }
        Object o = null;
        for (Map.Entry<List<UiLayerNodeIdentifier>,List<Arrangeable>> mapEntry : arrangeablesByCluster.entrySet()) {
            o = doArrange(flowIds, new ArrangeableCollection(mapEntry.getValue()), useCache, constraintCriteria);
                
            // compute the cluster size from the largest x and y of its activities and polylines
            double maxX = 150, maxY = 60;  // minimum size
            for (Arrangeable arrangeableEl : mapEntry.getValue()) {
                double x = arrangeableEl.getX() + 150;
                double y = arrangeableEl.getY() + 60;
                
                PolylineTable polylines = arrangeableEl.getPolylineTable();
                for (PolylineTable.TargetKey target : polylines.getTargets()) {
                    Identifier targetId = target.getFirst();
                    Object targetQualifier = target.getSecond();
                    Polyline polyline = polylines.getPolyline(targetId, targetQualifier);
                    List<Point2D> points = polyline.getPoints();
                    for (Point2D point : points) {
                        if (point.getX() > maxX)
                            maxX = point.getX();
                        if (point.getY() > maxY)
                            maxY = point.getY();
                    }
                }
                
                if (x > maxX)
                    maxX = x;
                if (y + 10 > maxY)
                    maxY = y + 10;
            }
            ClusterArrangeableAdapter cluster = clusterArrangeables.get(mapEntry.getKey());
            if (cluster != null) {
                cluster.setAbsoluteWidth(maxX);
                cluster.setAbsoluteHeight(maxY);
            }
        }
        // Second stage: the adapters are arranged as their own graph, and this result replaces the
        // one kept from the last group.
        o = doArrange(flowIds, new ArrangeableCollection(arrangeableClusters), useCache, constraintCriteria);
        
        // For example, a cluster placed at y 300 with height 150 ends up with a y of 375.
        for (Arrangeable cluster : arrangeableClusters) {
            // adjust the y by 1/2 rectangle height (original y is at top)
            double clusterY = cluster.getY();
            double clusterHeight = cluster.getAbsoluteHeight();
            cluster.setPosition(cluster.getX(), clusterY + clusterHeight/2);
        }
        
        // Corner example: a cluster centred at (500, 400) with height 150 gives the corner (520,
        // 360), from adding 20 to x and subtracting 75 then adding 35 to y. A member laid out at
        // (30, 10) inside its group then moves to (550, 370), and its polyline points shift by the
        // same amount. Only PertArrangeableAdapter members write the new position to their entity,
        // in the first section.
        for (List<UiLayerNodeIdentifier> cluster : clusterArrangeables.keySet()) {
            ClusterArrangeableAdapter clusterArrangeable = clusterArrangeables.get(cluster);
            // the x, y associated with the cluster is the center of it, so we want to center these on that location
            double clusterCornerX = clusterArrangeable.getX() + 20;
            double clusterCornerY = clusterArrangeable.getY() - clusterArrangeable.getAbsoluteHeight()/2 + 35;
            List<Arrangeable> activities = arrangeablesByCluster.get(cluster);
            // all of these coordinates will need to be recomputed based on the cluster corner
            for (Arrangeable act : activities) {
                double actX = act.getX();
                double actY = act.getY();
                
                System.out.println("Offsetting " + act + " from " + actX + ", " + actY + " based on corner " + clusterCornerX + ", " + clusterCornerY);
                
                actX += clusterCornerX;
                actY += clusterCornerY;
                
                
                if (act instanceof PertArrangeableAdapter) {
                    ((PertArrangeableAdapter)act).getEntity().setPosition(keySection, actX, actY);
                }
                // translate the polyline points by the cluster corner as well
                PolylineTable polylines = act.getPolylineTable();
                for (PolylineTable.TargetKey target : polylines.getTargets()) {
                    Identifier targetId = target.getFirst();
                    Object targetQualifier = target.getSecond();
                    Polyline polyline = polylines.getPolyline(targetId, targetQualifier);
                    List<Point2D> points = polyline.getPoints();
                    List<Point2D> translatedPoints = new ArrayList<Point2D>(points.size());
                    for (Point2D point : points) {
                        // Each point is cloned and moved, and the polyline then receives a new
                        // list through setPoints, instead of the original points being changed in
                        // place.
                        Point2D translatedPoint = (Point2D)point.clone();
                        translatedPoint.setLocation(point.getX() + clusterCornerX, point.getY() + clusterCornerY);
                        translatedPoints.add(translatedPoint);
                    }
                    polyline.setPoints(translatedPoints);
                }
            }
        }
        
        return o;
    }
    /**
     * An entity without a model element counts as not intermediate.
     */
    public boolean isIntermediateNode(PlotEntity plotEntity) {
        GuiModelElementWrapper element = plotEntity.getGuiModelElement();
        if (element != null && isIntermediateNode(element)) 
            return true;
        else
            return false;
    }
    
    /**
     * An intermediate node is drawn as a cluster unless its path ends at the inner visible layer,
     * the same rule arrangeByCluster uses to keep such nodes as ordinary members. Entities that
     * are not intermediate are never treated as clusters.
     */
    public boolean treatAsCluster(PlotEntity plotEntity) {
        if (!isIntermediateNode(plotEntity))
            return false;
        List<UiLayerNodeIdentifier> cluster = _clusterLogic.getCluster((ActivityWrapper)plotEntity.getGuiModelElement());
        boolean isIntermediateLayerInnerLayer = _selLayers.second != null && (cluster.size() - 1 == _selLayers.second);
        return !isIntermediateLayerInnerLayer;
    }

    /**
     * Reads the Boolean property stored under that key; a missing or false value means the element
     * is not intermediate.
     */
    public boolean isIntermediateNode(GuiModelElementWrapper element) {
        Boolean isIntermediateNode = (Boolean)element.getPropertyValue("is intermediate layer representative");
        if (isIntermediateNode != null && isIntermediateNode)
            return true;
        else
            return false;
    }
    
    /**
     * Walks the sections in order with one shared alreadyClassified set, taking each included
     * entity's element for that section and the element's arrangeable; entities without an element
     * in that section are skipped. Each section's set passes through
     * finalizeArrangeablesForSection. With more than one section, the per-section sets are passed
     * along with the full list; with one section, a plain collection is returned.
     */
    private ArrangeableCollection collectArrangeables() {
        List<Arrangeable> allArrangeables = new ArrayList<Arrangeable>();
        List<Set<Arrangeable>> arrangeablesBySection = new ArrayList<Set<Arrangeable>>();
        Set<PertPlotEntity> alreadyClassified = new HashSet<PertPlotEntity>();
        int sectionCount = getConfiguration().getSections().size();
        for (PlotSectionDescriptor section : getConfiguration().getSections()) {
            Set<Arrangeable> displayedArrangeables = new HashSet<Arrangeable>();
            for (PlotEntity entity : getIncludedEntities(section, alreadyClassified)) {
                PertPlotElement plotElement = ((PertPlotEntity)entity).getPlotElement(section);
                if (plotElement != null) {
                    Arrangeable arrangeable = plotElement.getArrangeable();
                    displayedArrangeables.add(arrangeable);
                    allArrangeables.add(arrangeable);
                }
            }
            finalizeArrangeablesForSection(displayedArrangeables);
            arrangeablesBySection.add(displayedArrangeables);
        }
        if (sectionCount > 1) {
            return new ArrangeableCollectionWithSections(allArrangeables, 
                    arrangeablesBySection);
        } else {
            return new ArrangeableCollection(allArrangeables);
        }
    }
    
    /**
     * Empty hook, run on each section's arrangeable set before it is stored; subclasses can change
     * the set here.
     */
    protected void finalizeArrangeablesForSection(Set<Arrangeable> arrangeables) {}

    /**
     * Undo for an arrange: oldVal is the position map taken before the arrange. It is restored
     * onto the entities, followed by the arranged and rescale events, as after an arrange.
     */
    public class ArrangeUndoMethod extends GuiUndoHandler.GuiUndoMethod { 
        @Override
        public void performUndo(ChangeEvent.Initiator initiator, String propName, Object oldVal, Object newVal) {
            @SuppressWarnings("unchecked")
            List<PersistentGuiActivityData> activityData = (List<PersistentGuiActivityData>) AuroraUtil.<Object>cast(oldVal);

            ArrangeablePlotEntity.restoreFromPositionMap(PertPlotLogic.this, activityData, true);

            postEvent(new PlotArrangedEvent());
            postEvent(new PlotNeedsRescaleEvent(null, true));
        }
    }
    
    /**
     * Forwards arranger progress events to the shared progress bar. The private arrange creates
     * the bar and registers this listener, and in its finally block destroys the bar and removes
     * the listener.
     */
    public static class ArrangeProgressBarUpdater
    implements ArrangeListener {
        public void createArrangeProgressBar(Arranger arranger) {
            ProgressBarKeeper.barKeeper().createProgressBar("Arranger", 
                    arranger.getProgressModules(),
                    "Cancel", "GuiCancelArrangement");
        }
    
        public void destroyArrangeProgressBar() {
            ProgressBarKeeper.barKeeper().destroyProgressBar();
        }
    
        @Override
        public void arrangeUpdate(ArrangeEvent event) {
            ProgressBarKeeper.barKeeper().updateProgressBar(event.getModule(),
                    event.getPercentComplete(),
                    String.format("Arranger: %s", event.getDescription()),
                    false);
        }
    }

    /**
     * No grouping by default; subclasses can return criteria here, which doArrange passes to the
     * arranger.
     */
    protected ArrangerGroupingCriteria getGroupingCriteria() {
        return null;
    }

    /**
     * zoom
     * 
     */

    public boolean zoomIsOn() {
        return ENABLE_ZOOMING;
    }
    
    /**
     * Stores any index without a range check; getZoom then fails for an index outside
     * ZOOM_OPTIONS, as List.get does.
     */
    public void setZoomIndex(int newZoomIndex) {
        _zoomIndex = newZoomIndex;
    }
    
    public int getZoomIndex() {
        return _zoomIndex;
    }
    
    public Rational getZoom(int zoomIndex) {
        return ZOOM_OPTIONS.get(zoomIndex);
    }
    
    public Rational getZoom() {
        return ZOOM_OPTIONS.get(_zoomIndex);
    }

    /**
     * Steps without checking bounds. canIncreaseZoom and canDecreaseZoom report whether a step
     * stays within indices 0 to ZOOM_OPTIONS.size() - 1, that is 0 to 15.
     */
    public void increaseZoom() {
        _zoomIndex++;
    }

    public void decreaseZoom() {
        _zoomIndex--;
    }

    public boolean canIncreaseZoom() {
        if (_zoomIndex < ZOOM_OPTIONS.size() - 1)
            return true;
        else
            return false;
    }

    public boolean canDecreaseZoom() {
        if (_zoomIndex > 0) 
            return true; 
        else
            return false;
    }

    // ---------------------------------------------------------
    //   FLOW CODE
    //
    
    public Set<Identifier> getCurrentFlows() {
        return _currentFlows;
    }
    
    /**
     * Copies the argument into a new set, where null means no flows, and returns early when it
     * equals the current selection. The live set is updated in place. A rebuild and the listener
     * notification follow only outside all-flows mode, because in that mode the selection does not
     * decide what is shown.
     */
    public void setCurrentFlows(Iterable<Identifier> flowIds) {
        Set<Identifier> newFlowSelection = new HashSet<Identifier>();
        if(flowIds != null)
            Iterables.addAll(newFlowSelection, flowIds);
        if (_currentFlows != null && newFlowSelection.equals(_currentFlows))
            return;
        _currentFlows.clear();
        _currentFlows.addAll(newFlowSelection);
        if (!_allFlows) {
            postEvent(new PlotNeedsRebuildEvent(false));
            maybePublishFlowsChangeMessage();
        }
    }

    /**
     * Chooses visible cluster layers from a selection, using the layer definitions stored in the
     * data-model global "cluster layers"; when none are defined it does nothing. A single
     * intermediate activity at layer L shows L-1 outside and L inside, so layer 2 gives (1, 2),
     * with L as the dominant layer. At layer 0 it gives (0, 1), or (0, null) when only one layer
     * exists. A single other activity shows the last layer alone, and any other selection size
     * restores the defaults.
     */
    public void setCurrentActivities(List<ActivityWrapper> activities) {
        List<IntermediateActivityLayerManager.LayerDefinition> existingLayers = (List<IntermediateActivityLayerManager.LayerDefinition>) 
                _dataModel.getGlobal("cluster layers");
        if(existingLayers == null || existingLayers.size() == 0) {
            // no layers
            return;
        }
        
        Integer outerLayer;
        Integer innerLayer;
        Integer dominantLayer = null;
        if(activities.size() == 1) {
            final ActivityWrapper activity = activities.get(0);
            if(isIntermediateNode(activity)) {
                List<UiLayerNodeIdentifier> cluster = getClusterLogic().getCluster(activity);
                Integer layer = Iterables.getLast(cluster).getNodeId().getLayer();
                dominantLayer = layer;
                if(layer > 0) {
                    outerLayer = layer - 1;
                    innerLayer = layer;
                }
                else { // first intermediate layer
                    outerLayer = 0;
                    innerLayer = existingLayers.size() > 1 ? 1 : null;
                }
            }
            else { // not a node in a cluster
                outerLayer = existingLayers.size() - 1;
                innerLayer = null;
            }
        }
        else { // otherwise, set to defaults
            outerLayer = DEFAULT_VISIBLE_LAYER_OUTER;
            innerLayer = DEFAULT_VISIBLE_LAYER_INNER;
        }
        
        setVisibleLayers(outerLayer, innerLayer, dominantLayer);
        return;
    }
    

    private void clearCurrentFlows() {
        _currentFlows.clear();
    }
    
    /**
     * Adapts a menu toggle to setAllFlows, passing each toggle state straight through.
     */
    public ToggleListener SetAllFlows() {
        return new ToggleListener() {
            @Override
            public void toggled(boolean input) {
                setAllFlows(input);
            }
        };
    }

    /**
     * Acts only on an actual change, then requests a non-full rebuild and notifies the flows
     * listener.
     */
    public void setAllFlows(boolean b) {
        if (_allFlows != b) {
            _allFlows = b;
            postEvent(new PlotNeedsRebuildEvent(false));
            maybePublishFlowsChangeMessage();
        }
    }
    
    public boolean isAllFlows() {return _allFlows;}
    
    public void setIsTwoLayerView(boolean isTwoLayerView) {
        setIsTwoLayerView(isTwoLayerView, true);
    }

    /**
     * With rebuild, switching also forces all flows, queues an arrange for after element
     * recreation and requests a full rebuild; without rebuild, only the flag changes. Both paths
     * run even when the flag already has the requested value.
     */
    public void setIsTwoLayerView(boolean isTwoLayerView, boolean rebuild) {
        _isTwoLayerView = isTwoLayerView;
        if (rebuild) {
            _allFlows = true;
            _waitingToArrange = true;
            postEvent(new PlotNeedsRebuildEvent(true));
            maybePublishFlowsChangeMessage();
        }
    }
    public boolean isTwoLayerView() {return _isTwoLayerView;}
    
    /**
     * Replaces the halo model and moves its listeners over; the listener list is copied first
     * because removing listeners changes the old model's list. After the replaced event, a
     * filtration-changed event follows when the filtration criteria differ or there was no old
     * model; otherwise a style event follows only if the appearance differs.
     */
    public void setCriteriaModelForHaloElements(CriteriaModel newModel) {
        CriteriaModel oldModel = _haloCriteriaModel;
        _haloCriteriaModel = newModel;
        if (oldModel != null) {
            // move the listeners from the old model to the new one
            List<CriteriaModelListener> cmlList = new ArrayList<CriteriaModelListener>(oldModel.getCriteriaModelListeners());
            for (CriteriaModelListener cml : cmlList) {
                oldModel.removeCriteriaModelListener(cml);
            }
            for (CriteriaModelListener cml : cmlList) {
                _haloCriteriaModel.addCriteriaModelListener(cml);
            }
        }
        postEvent(new PlotHaloCriteriaReplacedEvent(newModel));

        boolean sameFiltration = oldModel != null && oldModel.sameFiltrationCriteria(newModel);
        boolean sameAppearance = oldModel != null && oldModel.sameAppearanceCriteria(newModel);
        if (!sameFiltration)
            postEvent(new PlotCriteriaFiltrationChangedEvent(newModel));
        else if (!sameAppearance)
            postEvent(new PlotCriteriaStyleChangedEvent(newModel));


    }
    
    public CriteriaModel getCriteriaModelForHaloElements() {
        return _haloCriteriaModel;
    }
    
    /**
     * With synch, the new halo model is given the main model's rules through
     * SynchedCriteriaRuleList plus a desaturation rule. Without synch, it is a converted copy of
     * the main model. The constructor calls this with true, so a new plot starts synched.
     */
    public void synchCriteriaModelForHaloElements(boolean synch) {
        CriteriaModel newHaloCM;
        if (synch) {
            newHaloCM = new CriteriaModel(_filtrationContext);
            newHaloCM.setRules(new SynchedCriteriaRuleList(_criteriaModel.getRules(),createDefaultDesaturationRule(newHaloCM)));
        } else {
            newHaloCM = new CriteriaModel(_criteriaModel);
            convertToModelForHaloElements(newHaloCM);
        }

        setCriteriaModelForHaloElements(newHaloCM);
        
        _haloCmIsSynched = synch;
    }
    
    // sets the flag only, without rebuilding the halo criteria model
    public void setHaloCmIsSynched(boolean synched) {
            _haloCmIsSynched = synched;
    }
    
    public boolean isCriteriaModelForHaloElementsSynched() {
        return _haloCmIsSynched;
    }
    
    /**
     * Builds a rule with one AND filter on the element's name property, using the operator MATCHES
     * and the value "*", plus a desaturate transform set to true. The rule is bound to the given
     * halo model and its filtration context.
     */
    private CriteriaRule createDefaultDesaturationRule(CriteriaModel newHaloCM){
        FiltrationContext context = newHaloCM.getContext();
        CriteriaRule desatRule = new CriteriaRule(newHaloCM);
        
        ElementProperty eProp  = new ElementProperty("name", "String", false, "*");
        QueryFilter filter = new QueryFilter("name", eProp, "MATCHES", context);
        desatRule.getCriteriaCoordinator().addAndFilter(filter);

        CriteriaTransform transform = new CriteriaTransform("desaturate", Boolean.TRUE);
        desatRule.addTransform(transform);
        
        return desatRule;
    }
    
    /**
     * When the halo model is synched, replacing the main model also rebuilds the halo model from
     * the new rules; an unsynched halo model is left unchanged.
     */
    @Override
    public void setCriteriaModel(CriteriaModel newCriteria) {
        super.setCriteriaModel(newCriteria);
        if (_haloCmIsSynched) {
            synchCriteriaModelForHaloElements(true);
        }
    }
    
    /**
     * Builds the halo model directly as a converted copy of the default main model. This skips the
     * listener transfer and events of setCriteriaModelForHaloElements and leaves the synched flag
     * unchanged.
     */
    @Override
    public void initDefaults(DefaultCriteriaProvider defaultCriteriaProvider) {
        super.initDefaults(defaultCriteriaProvider);
        _haloCriteriaModel = new CriteriaModel(getCriteriaModel());
        convertToModelForHaloElements(_haloCriteriaModel);
    }
    
    // removes the filtration rules and puts the default desaturation rule first
    public void convertToModelForHaloElements(CriteriaModel cModel) {
        cModel.setName(cModel.getName() + " - halo");
        List<CriteriaRule> ruleListCopy = new ArrayList<CriteriaRule>(cModel.getRules());
        for (CriteriaRule rule : ruleListCopy) {
            if (rule.isFiltrationCriteria())
                cModel.removeRule(rule);
        }
        cModel.addRule(createDefaultDesaturationRule(cModel), 0);
    }
    
    /**
     * Extends the inherited set with the start date, end date, resource assignments, flow start
     * and flow end properties.
     */
    @Override 
    protected void addIgnoredStateChangeProperties(Set<String> properties) {
        super.addIgnoredStateChangeProperties(properties);
        properties.add("start date");
        properties.add("end date");
        properties.add("resource assignments");
        properties.add("flow start");
        properties.add("flow end");
    }
    
    /**
     * A real change posts a non-full Y axis change event and notifies the flows listener.
     */
    public void setCurrentFlowFollowsTreeSelection(boolean follow) {
        if (_currentFlowFollowsTreeSelection != follow) {
            _currentFlowFollowsTreeSelection = follow;
            postEvent(new PlotAxisLogicChangedEvent(PlotConfigEvent.WhichAxis.Y, false));
            maybePublishFlowsChangeMessage();
        }
    }

    public boolean getCurrentFlowFollowsTreeSelection() {
        return _currentFlowFollowsTreeSelection;
    }

    public void setCurrentFlowsChangeListener(I_CurrentFlowsChangeListener listener) {
        _flowsListener = listener;
    }

    private void maybePublishFlowsChangeMessage() {
        if (_flowsListener != null) {
            _flowsListener.currentFlowsChanged();
        }
    }
    
    /**
     * updates several flow settings at once, publishing the flows change
     * message only once if anything changed.
     */
    public void updateCurrentFlows(boolean isAllFlows, boolean followFlowTree, Set<Identifier> flowIds) {
        // A change to the flow set counts only outside all-flows mode, judged after the all-flows
        // flag has been updated above. Unlike setCurrentFlows, any change here posts a Y axis
        // change event instead of a rebuild, and a null flowIds leaves the set alone instead of
        // clearing it.
        boolean shouldPublishMessages = false;

        if (_allFlows != isAllFlows) {
            _allFlows = isAllFlows;
            shouldPublishMessages = true;
        }
        if (_currentFlowFollowsTreeSelection != followFlowTree) {
            _currentFlowFollowsTreeSelection = followFlowTree;
            shouldPublishMessages = true;
        }
        if (flowIds != null && !_currentFlows.equals(flowIds)) {
            _currentFlows.clear();
            _currentFlows.addAll(flowIds);
            if (!_allFlows) {
                shouldPublishMessages = true;
            }
        }

        if (shouldPublishMessages) {
            postEvent(new PlotAxisLogicChangedEvent(PlotConfigEvent.WhichAxis.Y, false));
            maybePublishFlowsChangeMessage();
        }
    }

    /**
     * Hook for subclasses; returning false skips the undo entry after each arrange.
     */
    protected boolean shouldRegisterArrangeActionsForUndo() {
        return true;
    }
    
    
    @Override
    public PlotSectionConfiguration getConfiguration() {
        return _sectionConfig;
    }

    /**
     * Replaces the configuration object and posts nothing; unlike the section setters below, it
     * requests no rebuild.
     */
    public void setConfiguration(PlotSectionConfiguration conf) {
        _sectionConfig = conf;
    }

    /**
     * Without duplicates, entities already in alreadyClassified are skipped. Every included entity
     * is added to that set, even when duplicates are allowed, so callers can share one set across
     * sections. The casts to T are unchecked.
     */
    @Override
    public <T extends PlotEntity> List<T> getIncludedEntities(
            PlotSectionDescriptor sectionDescriptor, Set<T> alreadyClassified) {
        List<T> included = new ArrayList<T>();
        for (PlotEntity entity : getEntities()) {
            if (_sectionConfig.isAllowDuplicates() || !alreadyClassified.contains(entity)) {
                if (sectionDescriptor.includeElement(entity.getGuiModelElement())) {
                    included.add((T) entity);
                    alreadyClassified.add((T) entity);
                }
            }
        }   
        return included;
    }
    
    /**
     * Combining saves the current sections and replaces them with one combined section;
     * uncombining restores the saved ones. applySectionChanges runs in every case, even when the
     * flag already had the requested value.
     */
    @Override
    public void setCombinedSections(boolean combined) {
        if (_sectionConfig.isCombined() != combined) {
            _sectionConfig.setCombined(combined);
            if (_sectionConfig.isCombined()) {
                _sectionConfig.saveSections();
                _sectionConfig.setSections(Arrays.asList(
                        getSectionFactory().createCombinedSection()));
            } else {
                _sectionConfig.restoreSavedSections();
            }
        }
        applySectionChanges();
    }

    /**
     * New descriptors discard any saved sections and turn combining off, so a later combine saves
     * these descriptors.
     */
    @Override
    public void setSectionDescriptors(List<PlotSectionDescriptor> sectionDescs) {
        _sectionConfig.clearSavedSections();
        _sectionConfig.setSections(sectionDescs);
        _sectionConfig.setCombined(false);
        applySectionChanges();
    }

    /**
     * Compares the models of each current section, by identity first. Adding or removing a model
     * counts as an appearance change, and also as a filtration change when that model filters;
     * replacing one compares both filtration and appearance criteria. The new map is stored, then
     * either a filtration event, which takes precedence, or a style event is posted. Sections
     * present only in the map are not compared.
     */
    @Override
    public void setSectionCustomCriteriaModels(
            Map<PlotSectionDescriptor, CriteriaModel> customCriteriaModels) {
        boolean filtrationChanged = false;
        boolean appearanceChanged = false;
        for (PlotSectionDescriptor section : _sectionConfig.getSections()) {
            CriteriaModel before = _sectionConfig.getCustomCriteriaModel(section);
            CriteriaModel after = customCriteriaModels.get(section);
            if (before != after) {
                if (before == null && after != null) {
                    filtrationChanged |= after.isFiltrationCriteria();
                    appearanceChanged |= true;
                } else if (before != null && after == null) {
                    filtrationChanged |= before.isFiltrationCriteria();
                    appearanceChanged |= true;
                } else if (before != null && after != null) {
                    filtrationChanged |= !after.sameFiltrationCriteria(before);
                    appearanceChanged |= !after.sameAppearanceCriteria(before);
                }
            }
        }
        _sectionConfig.setCustomCriteriaModels(customCriteriaModels);
        if (filtrationChanged) {
            postEvent(new PlotCriteriaFiltrationChangedEvent(null));
        } else if (appearanceChanged) {
            postEvent(new PlotCriteriaStyleChangedEvent(null));
        }
    }

    /**
     * The Y axis is reinitialised before the non-full rebuild is requested.
     */
    @Override
    public void applySectionChanges() {
        getYAxisLogic().reinit();
        postEvent(new PlotNeedsRebuildEvent(false));
    }
    
    @Override
    public PlotSectionFactory getSectionFactory() {
        return SECTION_FACTORY;
    }

    /**
     * A property forces recreation when the inherited rule says so or the section configuration
     * depends on it.
     */
    @Override
    protected boolean isRecreateRequiredProperty(String property) {
        if (super.isRecreateRequiredProperty(property) || 
                _sectionConfig.isAffectedByProperty(property)) {
            return true;
        }
        return false;
    }
   
}
