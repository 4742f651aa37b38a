package com.drarator.aurora.ui.plugins.plot.logic;

import com.google.common.collect.ImmutableList;
import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.InheritableWrapper;
import com.drarator.aurora.ui.plugins.pert.logic.FilteredActivitiesPlotDecorator;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaContext;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaLogic;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.defaults.DefaultCriteriaProvider;
import com.drarator.aurora.ui.plugins.plot.events.PlotCriteriaFiltrationChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotCriteriaStyleChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRebuildEvent;
import com.drarator.aurora.ui.plugins.plot.events.RemoveAllPlotElementsEvent;
import com.drarator.aurora.ui.plugins.plot.legend.PlotLegendLogic;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPreciseScale;
import com.drarator.aurora.ui.plugins.plot.zooming.TemporalPreciseScale;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JScrollPane;

/**
 * Plot logic working on the scheduling data model: it builds one plot entity per flow, resource
 * and activity that passes the preliminary checks (instances only, the entity filter) and the
 * filtration rules of the plot's criteria model. Subclasses say what entity each element gets;
 * a null entity means the element is not shown.
 * <p>
 * Temporal subclasses (those that implement {@link TemporalPlotLogic}) get a
 * {@link TemporalPlotLogic.TemporalLogicHelper} from {@link #createTemporalHelper}.
 */
public abstract class SchedulingPlotLogic extends PlotLogic {

    /** the last precise scales applied, the most recent first */
    private static final int MAX_PREVIOUS_PRECISE_SCALES = 10;

    protected final SchedulingGuiDataModel _dataModel;
    protected final FiltrationContext _filtrationContext;
    protected CriteriaModel _criteriaModel;
    private CriteriaLogic _criteriaLogic;
    private DefaultCriteriaProvider _defaultCriteriaProvider;
    private final PlotLegendLogic _plotLegendLogic = new PlotLegendLogic();
    protected FilteredActivitiesPlotDecorator<?> _entityFilterDecorator;
    protected TemporalPlotLogic.TemporalLogicHelper _temporalHelper;
    /**
     * Holds at most MAX_PREVIOUS_PRECISE_SCALES entries, the most recent first, with no two equal
     * entries.
     */
    private final LinkedList<PlotPreciseScale> _previousPreciseScales = new LinkedList<PlotPreciseScale>();

    public SchedulingPlotLogic(SchedulingGuiDataModel dataModel, AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic,
            SchedulingPlotDisplayLogic displayLogic, PlotEventHandler eventHandler) {
        super(xAxisLogic, yAxisLogic, displayLogic, eventHandler);
        _dataModel = dataModel;
        // One filtration context per plot, created first because the criteria model is bound to
        // it.
        _filtrationContext = FiltrationContextFactory.create("QueryFilter");
        _criteriaModel = new CriteriaModel(_filtrationContext);
        _criteriaLogic = new CriteriaLogic(_criteriaModel);
        // This runs inside the base constructor. An override of createTemporalHelper therefore
        // runs before the subclass fields are initialised and must not rely on them.
        if (this instanceof TemporalPlotLogic) {
            _temporalHelper = createTemporalHelper(this, eventHandler);
        }
    }

    /**
     * The temporal helper of a temporal plot; subclasses return their own variant.
     */
    protected TemporalPlotLogic.TemporalLogicHelper createTemporalHelper(SchedulingPlotLogic logic,
            PlotEventHandler eventHandler) {
        return new TemporalPlotLogic.TemporalLogicHelper(logic, eventHandler);
    }

    public SchedulingGuiDataModel getGuiDataModel() {
        return _dataModel;
    }

    @Override
    public SchedulingPlotDisplayLogic getDisplayLogic() {
        return (SchedulingPlotDisplayLogic) super.getDisplayLogic();
    }

    // ---------------------------------------------------------------------------------------
    // criteria

    public FiltrationContext getFiltrationContext() {
        return _filtrationContext;
    }

    public CriteriaModel getCriteriaModel() {
        return _criteriaModel;
    }

    public CriteriaLogic getCriteriaLogic() {
        return _criteriaLogic;
    }

    /**
     * The criteria logic of the given model (e.g. a second model for halo elements); the plot's
     * own logic when it is the plot's model.
     */
    public CriteriaLogic getCriteriaLogic(CriteriaModel model) {
        // For any other model a new logic is built on every call; nothing is cached.
        return model == _criteriaModel ? _criteriaLogic : new CriteriaLogic(model);
    }

    /**
     * Replaces the criteria model. The plot is told when the filtration rules changed (entities
     * have to be re-included) and when the appearance rules changed (elements have to be
     * restyled).
     */
    public void setCriteriaModel(CriteriaModel newCriteria) {
        // The old model is kept so the comparisons below run against it; one swap can post both
        // events.
        CriteriaModel oldCriteria = _criteriaModel;
        _criteriaModel = newCriteria;
        _criteriaLogic = new CriteriaLogic(newCriteria);
        if (oldCriteria == null || !oldCriteria.sameFiltrationCriteria(newCriteria)) {
            postEvent(new PlotCriteriaFiltrationChangedEvent(newCriteria));
        }
        if (oldCriteria == null || !oldCriteria.sameAppearanceCriteria(newCriteria)) {
            postEvent(new PlotCriteriaStyleChangedEvent(newCriteria));
        }
    }

    /**
     * Prepares a criteria model for this plot before it is set: its rules are bound to this
     * plot's filtration context.
     */
    public void manipulateCriteriaModel(CriteriaModel model) {
        // A model already bound to this context is left as is, so finalizeLoad is not repeated for
        // it.
        if (model != null && model.getContext() != _filtrationContext) {
            model.finalizeLoad(_filtrationContext);
        }
    }

    /**
     * Takes the default criteria model of the plot from the provider.
     */
    public void initDefaults(DefaultCriteriaProvider defaultCriteriaProvider) {
        _defaultCriteriaProvider = defaultCriteriaProvider;
        CriteriaModel model = defaultCriteriaProvider.loadDefaultCriteriaModel();
        // Binding happens before the set, so the posted criteria events already carry a bound
        // model.
        manipulateCriteriaModel(model);
        setCriteriaModel(model);
    }

    public DefaultCriteriaProvider getDefaultCriteriaProvider() {
        return _defaultCriteriaProvider;
    }

    public PlotLegendLogic getPlotLegendLogic() {
        return _plotLegendLogic;
    }

    // ---------------------------------------------------------------------------------------
    // entity filter

    @SuppressWarnings("unchecked")
    public <T extends CoreElement> FilteredActivitiesPlotDecorator<T> getEntityFilterDecorator() {
        return (FilteredActivitiesPlotDecorator<T>) _entityFilterDecorator;
    }

    public void setEntityFilterDecorator(FilteredActivitiesPlotDecorator<?> entityFilterDecorator) {
        _entityFilterDecorator = entityFilterDecorator;
    }

    // ---------------------------------------------------------------------------------------
    // entity creation

    /** The entity of a flow, or null if flows are not shown. */
    public abstract PlotEntity createFlowEntity(GuiModelElementWrapper el);

    /** The entity of a resource, or null if resources are not shown. */
    public abstract PlotEntity createResourceEntity(GuiModelElementWrapper el);

    /**
     * The entity of an activity, or null if the activity is not shown. With completeCreation
     * the entity is used on its own (not as part of a whole rebuild).
     */
    public abstract PlotEntity createActivityEntity(GuiModelElementWrapper el, boolean completeCreation);

    /**
     * Whether a change of the given property may make an element enter or leave the plot: true
     * for properties used by a filtration rule.
     */
    protected boolean isEntityAddTrigger(String propName) {
        return _criteriaModel != null && _criteriaModel.isUsedInFiltrationRule(propName);
    }

    /**
     * Checks that need no criteria: with instanceOnly the element must be an instance (not a
     * template), and an entity filter must let the element (or its halo) in.
     */
    protected boolean passesPreliminaryChecks(InheritableWrapper el, boolean instanceOnly) {
        if (el == null) {
            return false;
        }
        if (instanceOnly && !el.isInstance()) {
            return false;
        }
        // The entity filter applies only to activities. Flows and resources pass, and so do halo
        // elements.
        if (_entityFilterDecorator != null && el instanceof ActivityWrapper) {
            Identifier id = el.getId();
            if (!_entityFilterDecorator.isFilteredIn(id) && !_entityFilterDecorator.isHaloEl(id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the element passes the filtration rules of the criteria model.
     */
    public boolean passesFilters(GuiModelElementWrapper el, CriteriaContext ctx) {
        // Without a criteria logic every element passes. The context may be null, as in passesAll.
        return _criteriaLogic == null || _criteriaLogic.passesFilters(el, ctx);
    }

    /**
     * Whether a single entity may only be completed once its element has a start and an end
     * date.
     */
    protected boolean requiresDatesToComplete() {
        return true;
    }

    /**
     * Called after all entities were created.
     */
    public void completeEntityCreation() {
        setReadyForEntities(true);
    }

    /**
     * Called after a single entity was created outside a whole rebuild; asks for a rebuild.
     */
    public void completeEntityCreation(PlotEntity entity) {
        postEvent(new PlotNeedsRebuildEvent(false));
    }

    private boolean passesAll(GuiModelElementWrapper el, boolean instanceOnly) {
        // Elements that are not inheritable skip the preliminary checks and face only the criteria
        // filters.
        if (el instanceof InheritableWrapper && !passesPreliminaryChecks((InheritableWrapper) el, instanceOnly)) {
            return false;
        }
        return passesFilters(el, null);
    }

    /**
     * Creates and adds the entity of an activity when it passes all checks. With removeExisting
     * an entity the activity already has is removed first; otherwise an existing entity is kept.
     * With completeCreation (and the dates a temporal plot needs) its elements are made at once.
     * 
     * @return whether an entity was added
     */
    public boolean tryCreateAndAddActivityEntity(GuiModelElementWrapper el, boolean completeCreation,
            boolean removeExisting) {
        Identifier id = el.getId();
        // With removeExisting, the old entity goes before the checks. An activity that no longer
        // passes therefore ends up with no entity and false is returned.
        if (lookupEntity(id) != null) {
            if (!removeExisting) {
                return false;
            }
            removeAndDisconnectEntity(id);
        }
        if (!passesAll(el, true)) {
            return false;
        }
        PlotEntity entity = createActivityEntity(el, completeCreation);
        if (entity == null) {
            return false;
        }
        addIfCreated(id, entity);
        // In a plot that needs dates, an undated activity is added, but its elements wait for the
        // next rebuild.
        if (completeCreation && (!requiresDatesToComplete() || hasDates(el))) {
            // The rebuild request is posted before the entity's own elements are created.
            completeEntityCreation(entity);
            entity.createAndStyleElements();
        }
        return true;
    }

    private static boolean hasDates(GuiModelElementWrapper el) {
        // The property names must match the data model's keys exactly.
        return el.getPropertyValue("start date") != null && el.getPropertyValue("end date") != null;
    }

    /**
     * Creates the entities of all flows, resources and activities of the data model.
     */
    public void createAllEntities() {
        createAllEntities(true);
    }

    /**
     * Creates the entities of the data model's activities and, with includeFlowsAndResources,
     * of its flows and resources (through {@link #generateEntities}), all in one batch.
     */
    public void createAllEntities(boolean includeFlowsAndResources) {
        // Events posted while building are held back until stopBatchingAll, so listeners see one
        // batch.
        getEventHandler().startBatchingAll();
        if (includeFlowsAndResources) {
            // An empty map makes every entity new, so nothing is reused.
            generateEntities(new HashMap<Identifier, PlotEntity>());
        } else {
            createAllActivityEntities();
        }
        completeEntityCreation();
        getEventHandler().stopBatchingAll();
    }

    /**
     * Creates and adds the entity of a flow or resource when it passes all checks and has none
     * yet.
     * 
     * @return whether an entity was added
     */
    public boolean tryCreateAndAddEntity(GuiModelElementWrapper el, boolean isFlow) {
        Identifier id = el.getId();
        // Flows and resources are not limited to instances, unlike activities.
        if (lookupEntity(id) != null || !passesAll(el, false)) {
            return false;
        }
        PlotEntity entity = isFlow ? createFlowEntity(el) : createResourceEntity(el);
        if (entity == null) {
            return false;
        }
        addIfCreated(id, entity);
        // Flows and resources are always completed at once, with no check for dates.
        completeEntityCreation(entity);
        entity.createAndStyleElements();
        return true;
    }

    private void createAllActivityEntities() {
        for (Identifier id : _dataModel.getAllActivityIds()) {
            GuiModelElementWrapper el = _dataModel.getActivity(id);
            if (el != null && passesAll(el, true)) {
                // Elements are not made here; completeEntityCreation and the next rebuild take
                // care of them.
                addIfCreated(id, createActivityEntity(el, false));
            }
        }
    }

    /**
     * The entity is added and starts listening to changes of its element.
     */
    private void addIfCreated(Identifier id, PlotEntity entity) {
        if (entity != null) {
            addEntity(id, entity);
            // An entity without an element gets no change listeners.
            if (entity.getGuiModelElement() != null) {
                entity.addChangeListeners();
            }
        }
    }

    /**
     * Drops all entities and builds them again from the data model; the plot's own settings (a
     * Gantt's sections, a PERT's flows), which removeAllEntities also drops, stay.
     */
    public void requestEntityReset() {
        Map<Identifier, PlotEntity> oldEntities;
        // A snapshot taken under the map's lock, so the removals below do not change the map being
        // iterated.
        synchronized (_entities) {
            oldEntities = new HashMap<Identifier, PlotEntity>(_entities);
        }
        getEventHandler().startBatchingAll();
        for (Identifier id : oldEntities.keySet()) {
            removeEntity(id, true);
        }
        // Sent after every entity is removed and before any is generated again, within the same
        // batch.
        postEvent(new RemoveAllPlotElementsEvent());
        // The old entities are handed in, so reused entities keep their state.
        generateEntities(oldEntities);
        completeEntityCreation();
        getEventHandler().stopBatchingAll();
        postEvent(new PlotNeedsRebuildEvent(false));
    }

    /**
     * Adds the entities of all flows, resources and activities that pass the checks. An element
     * that had an entity in oldEntities gets that entity back (keeping its state), the others get
     * new ones; the elements of all entities are made by the next rebuild.
     * 
     * @return whether the entities differ from oldEntities
     */
    protected boolean generateEntities(Map<Identifier, PlotEntity> oldEntities) {
        boolean changed = false;
        int reused = 0;
        // Kind 0 is flows, 1 is resources and 2 is activities. Only activities must be instances.
        for (int kind = 0; kind < 3; kind++) {
            List<Identifier> ids = kind == 0 ? _dataModel.getFlowList()
                    : kind == 1 ? _dataModel.getResourceList() : _dataModel.getAllActivityIds();
            for (Identifier id : ids) {
                GuiModelElementWrapper el = kind == 0 ? _dataModel.getFlow(id)
                        : kind == 1 ? _dataModel.getResource(id) : _dataModel.getActivity(id);
                if (el == null || !passesAll(el, kind == 2)) {
                    continue;
                }
                PlotEntity entity = oldEntities.get(id);
                if (entity != null) {
                    reused++;
                } else {
                    entity = kind == 0 ? createFlowEntity(el)
                            : kind == 1 ? createResourceEntity(el) : createActivityEntity(el, false);
                    // A null entity from the create methods is not counted as a change.
                    changed |= entity != null;
                }
                addIfCreated(id, entity);
            }
        }
        // Entities that were dropped also count as a change. For example, 5 old entities with 4
        // reused and none new gives true.
        return changed || reused != oldEntities.size();
    }

    /**
     * Drops the activity entities and builds them again, e.g. after the entity filter changed.
     */
    public void recreateAllActivityEntities() {
        getEventHandler().startBatchingAll();
        for (PlotEntity entity : getEntities()) {
            // Only activity entities are dropped; flow and resource entities are kept.
            if (entity.getGuiModelElement() instanceof ActivityWrapper) {
                removeAndDisconnectEntity(entity.getGuiModelElement().getId());
            }
        }
        createAllActivityEntities();
        completeEntityCreation();
        getEventHandler().stopBatchingAll();
        postEvent(new PlotNeedsRebuildEvent(false));
    }

    /**
     * Brings the activity entities in line with the checks and rules, in one batch, and asks for
     * a rebuild if anything changed.
     */
    public void updateAllActivityEntities(boolean recreateAllElements) {
        getEventHandler().startBatchingAll();
        boolean changed = updateAllActivityEntitiesInternal(recreateAllElements);
        getEventHandler().stopBatchingAll();
        // A rebuild is also requested when all elements were recreated, even if no entity changed.
        if (changed || recreateAllElements) {
            postEvent(new PlotNeedsRebuildEvent(false));
        }
    }

    /**
     * Adds the entities of activities that now pass and removes those of activities that no
     * longer pass (or no longer exist). With recreateAllElements the elements of all entities
     * are created again afterwards.
     * 
     * @return whether an entity was added or removed
     */
    protected boolean updateAllActivityEntitiesInternal(boolean recreateAllElements) {
        boolean changed = false;
        // Removals are done first against this snapshot of the data model. The additions follow
        // for ids that still have no entity.
        Set<Identifier> activityIds = new HashSet<Identifier>(_dataModel.getAllActivityIds());
        for (PlotEntity entity : getEntities()) {
            GuiModelElementWrapper el = entity.getGuiModelElement();
            if (!(el instanceof ActivityWrapper)) {
                continue;
            }
            // Dropped when the activity has left the data model or no longer passes the checks.
            if (!activityIds.contains(el.getId()) || !passesAll(el, true)) {
                removeAndDisconnectEntity(el.getId());
                changed = true;
            }
        }
        for (Identifier id : activityIds) {
            if (lookupEntity(id) != null) {
                continue;
            }
            GuiModelElementWrapper el = _dataModel.getActivity(id);
            // Existing entities are kept and elements wait for the rebuild, because
            // completeCreation is false.
            if (el != null && tryCreateAndAddActivityEntity(el, false, false)) {
                changed = true;
            }
        }
        // Completion runs only when an entity was added or removed.
        if (changed) {
            completeEntityCreation();
        }
        if (recreateAllElements) {
            recreateAllElements();
        }
        return changed;
    }

    // ---------------------------------------------------------------------------------------
    // zooming and scrolling

    /**
     * Applies a precise scale; the base class knows the temporal x scale.
     */
    public void applyPreciseScale(PlotPreciseScale scale) {
        // Other scale kinds and non-temporal x axes are ignored here.
        if (scale instanceof TemporalPreciseScale && getXAxisLogic() instanceof TemporalAxisLogic) {
            ((TemporalAxisLogic) getXAxisLogic()).setScale(((TemporalPreciseScale) scale).xscale);
        }
    }

    public ImmutableList<PlotPreciseScale> getPreviousPreciseScales() {
        // A copy, so callers cannot change the history.
        return ImmutableList.copyOf(_previousPreciseScales);
    }

    /**
     * Remembers an applied scale as the most recent one; an equal older entry is dropped.
     */
    public void addPreviousPreciseScale(PlotPreciseScale scale) {
        // Dropping an equal older entry moves it to the front instead of listing it twice.
        _previousPreciseScales.remove(scale);
        _previousPreciseScales.addFirst(scale);
        // The oldest entries fall off beyond the cap.
        while (_previousPreciseScales.size() > MAX_PREVIOUS_PRECISE_SCALES) {
            _previousPreciseScales.removeLast();
        }
    }

    /**
     * Whether the date lies in the displayed time span of a temporal x axis.
     */
    public boolean isDateVisible(Calendar date) {
        if (!(getXAxisLogic() instanceof TemporalAxisLogic)) {
            return false;
        }
        TemporalAxisLogic xLogic = (TemporalAxisLogic) getXAxisLogic();
        long time = date.getTimeInMillis();
        // Both ends of the span count as visible.
        return time >= xLogic.getStartDate().getTime() && time <= xLogic.getEndDate().getTime();
    }

    /**
     * Widens the displayed time span so that it holds the date, then scrolls to it.
     */
    public void ensureDateVisible(Calendar date) {
        // Only temporal plots, the ones that have a helper, widen the span. A date before the
        // start moves the start, and any other date moves the end.
        if (_temporalHelper != null && !isDateVisible(date)) {
            TemporalAxisLogic xLogic = (TemporalAxisLogic) getXAxisLogic();
            ShaiCalendar start = new ShaiCalendar(xLogic.getStartDate());
            ShaiCalendar end = new ShaiCalendar(xLogic.getEndDate());
            ShaiCalendar target = new ShaiCalendar(date.getTime());
            if (target.before(start)) {
                start = target;
            } else {
                end = target;
            }
            _temporalHelper.setDisplayDates(start, end);
        }
        // Scrolling happens even when the span did not need widening.
        scrollToDate(date);
    }

    /**
     * Scrolls the plot horizontally so that the date is in the middle of the visible area.
     */
    public void scrollToDate(Calendar date) {
        if (!(getXAxisLogic() instanceof TemporalAxisLogic) || getPlugin() == null
                || getPlugin().getPlotPanel() == null) {
            return;
        }
        JScrollPane scrollPane = getPlugin().getPlotPanel().getScrollPane();
        if (scrollPane == null) {
            return;
        }
        int x = ((TemporalAxisLogic) getXAxisLogic()).getScreenLocation(date.getTime());
        int visibleWidth = scrollPane.getViewport().getExtentSize().width;
        // The date is centred and clamped at 0 on the left. For example, x = 300 in an 800-pixel
        // view gives 0. The scroll bar's model keeps the value below its maximum.
        int value = Math.max(0, x - visibleWidth / 2);
        scrollPane.getHorizontalScrollBar().setValue(value);
    }
}
