/*
 * Builds, edits and applies the compound filter predicate for a plot or chart tab. The stored
 * predicate is a PlotCompoundPredicate made of four parts: an optional basis filter, easy property
 * filters produced by widget helpers, advanced criteria held by a CriteriaCoordinator, and
 * toggleable follow-on filters such as exclusions. finalizePredicates rebuilds its sub-predicate
 * list from those parts after each change. triggerPredicateBuilder decides whether to open the
 * edit dialog and then hands the result to an update helper chosen by tab type. The nested
 * predicate classes support externalization and cloning so filters can be saved and copied. The
 * exclusion actions gather element identifiers from stream reports and add them as follow-on
 * exclusions.
 */
package com.drarator.aurora.ui.view.filter;

import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.filing.filer.DirectDispatchFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.DefaultPluginFactory;
import com.drarator.aurora.ui.plugins.charts.FilterableChartTab;
import com.drarator.aurora.ui.plugins.pert.logic.FilteredActivitiesPlotDecorator;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRebuildEvent;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.OkCancelDialogHelper;
import com.drarator.aurora.ui.view.filter.easy.EnumComponentWrapper;
import com.drarator.aurora.ui.view.filter.easy.MultiChoiceComponentWrapper;
import com.drarator.aurora.ui.view.filter.easy.PredicateWidgetHelper;
import com.drarator.aurora.ui.view.filter.predicates.ActivablePredicate;
import com.drarator.aurora.ui.view.filter.predicates.ActivityPropertyValuesSupplier;
import com.drarator.aurora.ui.view.filter.predicates.CompoundPredicate;
import com.drarator.aurora.ui.view.filter.predicates.ElementPropertyPredicate;
import com.drarator.aurora.ui.view.filter.predicates.ElementTypePropertyValueSupplier;
import com.drarator.aurora.ui.view.filter.predicates.IsInElementSet;
import com.drarator.aurora.ui.view.filter.predicates.ManipulatedStringPredicate;
import com.drarator.aurora.ui.view.filter.predicates.MultipleTargetsPredicate;
import com.drarator.aurora.ui.view.filter.predicates.NotPredicate;
import com.drarator.aurora.ui.view.filter.predicates.SubstringManipulator;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.CriteriaCoordinatorEditor;
import com.drarator.aurora.ui.view.query.CriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.DefaultCriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.FilterInfo;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.ui.view.query.PassiveFilterInfo;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.reports.DownstreamTasksReport;
import com.drarator.boeing.ui.view.reports.UpstreamTasksReport;
import com.dordelio.swingutils.font.FontUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Subclasses supply the easy-filter widgets by overriding getPredicateWidgetHelpers, usually
 * through the addXxxFilter helpers below. With the default empty list the easy panel has no rows,
 * and only the basis, advanced and follow-on parts can filter.
 */
public abstract class PlotPredicateBuilder<T extends GuiModelElementWrapper> extends PredicateBuilder<T> {

    /**
     * Passed to the update helper on the next trigger and reset to false right after it, so it
     * affects a single update only.
     */
    protected boolean _completeInit = false;
    /**
     * Stays true until the first triggerPredicateBuilder or predicateWasRestored call. While it is
     * true, an automatic trigger opens the dialog only if _showDialogOnPlotOpen is set.
     */
    protected boolean _isFirstTrigger = true;
    protected boolean _showDialogOnPlotOpen = false;
    /**
     * Picked once in the constructor from the tab type. It supplies the current predicate and
     * receives the updated one.
     */
    protected PredicateUpdateHelper<?, T> _updateHelper;
    /**
     * Consulted after every dialog round in updatePredicate. A true result reopens the dialog.
     */
    protected FilteredElementCountChecker _filteredElementCountChecker;
    /**
     * Set by predicateWasRestored and cleared at the end of the next trigger. While it is set,
     * that trigger skips the dialog and still pushes the predicate to the update helper.
     */
    protected boolean _predicateWasRestored = false;

    /**
     * Created once per builder. It is shared by the advanced editor and by the finalizeLoad call
     * on restored criteria, so both work against the same context.
     */
    private FiltrationContext _queryFiltrationContext;

    /**
     * The plugin must be non-null because getPlotTypeName is called on it. A FilterableChartTab
     * gets the chart update helper; any other tab gets the plot update helper.
     */
    public PlotPredicateBuilder(AuroraTab plugin, Predicate<T> starterPredicate) {
        super(starterPredicate);
        if (plugin instanceof FilterableChartTab) {
            _updateHelper = new ChartPredicateUpdateHelper<>((FilterableChartTab) plugin);
        } else {
            _updateHelper = new PlotPredicateUpdateHelper<>(plugin);
        }
        _filteredElementCountChecker = new FilteredElementCountChecker(plugin.getPlotTypeName());

        _queryFiltrationContext = FiltrationContextFactory.create("QueryFilter");
    }

    /**
     * Hook for subclasses to finish a loaded predicate; does nothing by default.
     */
    public void finalizeLoadedPredicate(Predicate filterPredicate) {

    }

    public void setCompleteInit(boolean completeInit) {
        _completeInit = completeInit;
    }

    /**
     * Only forwarded; the count checker uses this configuration when deciding whether to reopen
     * the dialog.
     */
    public void setEasyFilterConfig(DefaultPluginFactory.EasyFilterConfig easyFilterConfig) {
        _filteredElementCountChecker.setEasyFilterConfig(easyFilterConfig);
    }

    public void setShowDialogOnPlotOpen(boolean showDialogOnPlotOpen) {
        _showDialogOnPlotOpen = showDialogOnPlotOpen;
    }

    /**
     * A restored predicate suppresses the dialog on the next trigger. Clearing _isFirstTrigger
     * means later automatic triggers will open the dialog rather than consult
     * _showDialogOnPlotOpen. The flags are set even when predicate is null, in which case there
     * are no criteria to finalize.
     */
    public void predicateWasRestored(PlotCompoundPredicate<T> predicate) {
        _predicateWasRestored = true;
        _isFirstTrigger = false;
        if (predicate == null) {
            return;
        }

        // Restored advanced criteria are finalized against this builder's own query context, the
        // same one the advanced editor is later built with.
        if (predicate._advancedFilters != null && predicate._advancedFilters._criteriaCoordinator != null) {
            predicate._advancedFilters._criteriaCoordinator.finalizeLoad(_queryFiltrationContext);
        }
    }

    public boolean getPredicateWasRestored() {
        return _predicateWasRestored;
    }
    /**
     * Shows the dialog at least once, then again for as long as the count checker returns true for
     * the current predicate.
     */
    @Override
    protected Predicate<T> updatePredicate() {
        boolean predicateUpdated = false;
        do {
            // showDialog is evaluated before the OR, so the dialog is shown on every round; with
            // the operands swapped, short-circuiting would skip it once a round had succeeded.
            // Once any round ends with OK the flag stays true. Example: OK, checker true, Cancel,
            // checker false returns _predicate; Cancel followed by checker false returns null.
            predicateUpdated = showDialog() || predicateUpdated;
        } while (_filteredElementCountChecker.checkFilteredElementCount(_predicate));

        return (predicateUpdated ? _predicate : null);
    }

    /**
     * The helpers, the compound predicate and the coordinator are fetched once before the loop, so
     * each repeated dialog shows the same objects with their primed values. The method returns
     * false on Cancel and true once a non-null predicate has been built.
     */
    public boolean showDialog() {
        List<PredicateWidgetHelper<T, ?>> predicateHelpers = getPredicateWidgetHelpers();
        PlotCompoundPredicate<T> plotPredicate = getOrCreatePlotCompoundPredicate();
        CriteriaCoordinator criteriaCoordinator = getOrCreateCriteriaCoordinator(plotPredicate);

        do {
            Window parent = GuiFacade.getMainWindow();
            String title = "Define Updated Filter";
            // The panel is rebuilt on each pass. The editor in the pair is the only source of the
            // edited advanced criteria after OK.
            Pair<Component, CriteriaCoordinatorEditor> inputPanelAndAdvancedEditor = getFiltersInputUI(predicateHelpers, plotPredicate, criteriaCoordinator);
            Component inputPanel = inputPanelAndAdvancedEditor.first;
            CriteriaCoordinatorEditor advancedCriteriaSource = inputPanelAndAdvancedEditor.second;

            OkCancelDialogHelper.SimpleOkHandler okHandler = new OkCancelDialogHelper.SimpleOkHandler();
            // The handler records whether OK was chosen. Checkbox edits made in the panel have
            // already been written into the predicate by their listeners, whatever button is
            // pressed.
            OkCancelDialogHelper.showDialog(parent, title, inputPanel, okHandler);

            if (!okHandler.getUserClickedOk()) {
                return false;
            }

            if (advancedCriteriaSource != null) {
                // After OK, the edited coordinator is read from the editor's filter info and
                // replaces the one passed in.
                criteriaCoordinator = advancedCriteriaSource.getFilterInfo().getCriteriaCoordinator();
            }

            // Storing the compound first makes getOrCreatePlotCompoundPredicate inside
            // buildPredicate return this same instance. Otherwise an old non-compound predicate
            // would be wrapped again as a basis filter of a fresh compound.
            _predicate = plotPredicate;
            _predicate = buildPredicate(predicateHelpers, criteriaCoordinator);

        } while (_predicate == null);

        return true;
    }

    /** Adds a follow-on filter that excludes the given elements. */
    public void addExclusion(String description, Set<Identifier> toExclude) {
        // Negating set membership makes elements whose identifiers are in toExclude fail the
        // filter. addFollowOnFilter wraps the result so the dialog can switch the exclusion off.
        Predicate<T> inSetPredicate = new IsInElementSet<T>(description, toExclude);
        NotPredicate<T> exclusionWrapper = new NotPredicate<T>(inSetPredicate);
        addFollowOnFilter(exclusionWrapper);
    }

    /**
     * Returns the first easy sub-predicate that the helper recognises, cast to
     * ElementPropertyPredicate. Returns null when none matches, for example when the easy list is
     * empty on a new predicate.
     */
    protected ElementPropertyPredicate<T, ?> findExistingPredicate(EasyFilterCompoundPredicate<T> easyFilters, PredicateWidgetHelper<T, ?> predicateHelper) {
        for (Predicate<T> predicate : easyFilters.getPredicates()) {
            if (predicateHelper.isPredicate(predicate)) {
                return (ElementPropertyPredicate) predicate;
            }
        }

        return null;
    }

    /**
     * The panel is laid out with BorderLayout: the basis-filter checkbox goes NORTH, the easy and
     * advanced editors sit side by side in the CENTER, and follow-on filters go SOUTH. The NORTH
     * and SOUTH parts are added only when those parts exist.
     */
    public Pair<Component, CriteriaCoordinatorEditor> getFiltersInputUI(List<PredicateWidgetHelper<T, ?>> predicateHelpers,
                                                                        PlotCompoundPredicate<T> plotPredicate,
                                                                        CriteriaCoordinator criteriaCoordinator) {
        JPanel filtersInputPanel = new JPanel(new BorderLayout());

        if (plotPredicate._preliminaryFilter != null) {
            JPanel basisFilterPanel = new JPanel(new MigLayout());

            String cbText = new StringBuilder("Basis Filter: ").append(plotPredicate._preliminaryFilter._delegate.toString()).toString();
            JCheckBox activeCB = new JCheckBox(cbText, plotPredicate._preliminaryFilter._active);
            FontUtils.makeFontBold(activeCB);
            // The listener writes the active flag straight into the live basis filter at click
            // time. The flag is therefore not tied to OK being pressed.
            activeCB.addActionListener(evt -> plotPredicate._preliminaryFilter._active = activeCB.isSelected());

            basisFilterPanel.add(activeCB);
            filtersInputPanel.add(basisFilterPanel, BorderLayout.NORTH);
        }

        JPanel easyEditor = getEasyFiltersInputPanel(predicateHelpers, plotPredicate._easyFilters);
        easyEditor.setBorder(BorderFactory.createTitledBorder("Easy"));

        CriteriaCoordinatorEditor advancedEditor = getAdvancedFiltersInputPanel(criteriaCoordinator);
        advancedEditor.setBorder(BorderFactory.createTitledBorder("Advanced"));

        // The first column sizes to the easy panel, followed by a 20-pixel gap. The second column
        // fills and grows, so any extra width goes to the advanced editor.
        JPanel easyAdvancedPanel = new JPanel(new MigLayout("fill", "[]20[fill, grow]", "[fill]"));
        easyAdvancedPanel.add(easyEditor);
        easyAdvancedPanel.add(advancedEditor);
        filtersInputPanel.add(easyAdvancedPanel, BorderLayout.CENTER);

        if (plotPredicate._followOnFilters != null) {
            JPanel followOnFiltersPanel = new JPanel(new MigLayout("wrap 1"));
            for (Predicate<T> subFollowOn : plotPredicate._followOnFilters.getPredicates()) {
                Component subFollowOnComp;
                // Filters added through addFollowOnFilter are always wrapped in ActivablePredicate
                // and so get a checkbox that toggles them directly. Any other predicate in the
                // list is shown as a read-only label.
                if (subFollowOn instanceof ActivablePredicate) {
                    ActivablePredicate<?> aPredicate = (ActivablePredicate<?>) subFollowOn;
                    JCheckBox activeCB = new JCheckBox(subFollowOn.toString(), aPredicate.isActive());
                    activeCB.addActionListener(evt -> aPredicate.setActive(activeCB.isSelected()));
                    subFollowOnComp = activeCB;
                } else {
                    subFollowOnComp = new JLabel(subFollowOn.toString());
                }
                FontUtils.makeFontBold(subFollowOnComp);
                followOnFiltersPanel.add(subFollowOnComp);
            }
            filtersInputPanel.add(followOnFiltersPanel, BorderLayout.SOUTH);
        }

        return new Pair<Component, CriteriaCoordinatorEditor>(filtersInputPanel, advancedEditor);
    }

    /**
     * Lays out two columns, a label and a widget per helper. Each widget is primed from the
     * matching existing easy filter, so reopening the dialog shows the current selection. A null
     * label becomes an empty JLabel so the grid stays aligned.
     */
    public JPanel getEasyFiltersInputPanel(List<PredicateWidgetHelper<T, ?>> predicateHelpers, EasyFilterCompoundPredicate<T> easyFilters) {
        JPanel panel = new JPanel(new MigLayout("wrap 2"));
        for (PredicateWidgetHelper<T, ?> predicateHelper : predicateHelpers) {
            ElementPropertyPredicate<T, ?> existingPredicate = findExistingPredicate(easyFilters, predicateHelper);
            if (existingPredicate != null) {
                predicateHelper.primeValue(existingPredicate);
            }

            String label = predicateHelper.getLabel();
            Component component = predicateHelper.getWidget();
            panel.add(new JLabel(label == null ? "" : label));
            panel.add(component);
        }

        return panel;
    }

    /** Builds the advanced criteria editor for the given coordinator. */
    public CriteriaCoordinatorEditor getAdvancedFiltersInputPanel(CriteriaCoordinator criteriaCoordinator) {
        // The editor is created with a per-filter active checkbox. It uses the builder's shared
        // query context.
        CriteriaEditorComponentFactory queryViewFactory = new DefaultCriteriaEditorComponentFactory().setShowFilterActiveCheckBox(true);
        FilterInfo filterInfo = new PassiveFilterInfo(GuiFacade.getGuiDataModel().getFlowTreeData(), criteriaCoordinator);
        CriteriaCoordinatorEditor panel = queryViewFactory.createQueryPanel(filterInfo, _queryFiltrationContext);

        // The first JScrollPane found inside the editor gets a horizontal scroll bar on demand.
        // get(0) assumes the editor contains at least one scroll pane.
        JScrollPane scrollPane = GuiUtil.recursiveGetComponents(panel, JScrollPane.class).get(0);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        return panel;
    }

    /**
     * Stores the predicate as is. For a compound predicate, each easy sub-predicate is also
     * checked so that "flow" filters use the flow-name lookup.
     */
    public void setPredicate(Predicate<T> predicate) {
        _predicate = predicate;
        if (predicate instanceof PlotCompoundPredicate) {
            PlotCompoundPredicate<T> compoundPredicate = ((PlotCompoundPredicate<T>) predicate);
            EasyFilterCompoundPredicate<T> easyFilters = compoundPredicate.getEasyFilters();

            if (easyFilters != null) {
                for (Predicate<T> subPredicate : easyFilters.getPredicates()) {
                    verifyPredicateSettings(subPredicate);
                }
            }
        }
    }

    /**
     * Only MultipleTargetsPredicate instances on the "flow" property are touched. They get a fresh
     * supplier from getFlowNameSupplier, so they compare flow names the same way as filters made
     * by addFlowNameFilter. The cast to a String target type is unchecked.
     */
    protected void verifyPredicateSettings(Predicate<T> subPredicate) {
        if (subPredicate instanceof MultipleTargetsPredicate) {
            MultipleTargetsPredicate<T, String> multiTargetPredicate = ((MultipleTargetsPredicate<T, String>) subPredicate);
            if ("flow".equals(multiTargetPredicate.getPropName())) {
                multiTargetPredicate.setActivityValHelper(getFlowNameSupplier());
            }
        }
    }

    /**
     * There are three cases. An existing compound is returned as is. A null _predicate is replaced
     * by a new compound, which is stored. A non-compound predicate P becomes the basis filter of a
     * new compound, but _predicate still holds P, so each such call creates another compound until
     * a caller stores one.
     */
    protected PlotCompoundPredicate<T> getOrCreatePlotCompoundPredicate() {
        PlotCompoundPredicate<T> plotPredicate = null;
        if (_predicate instanceof PlotCompoundPredicate) {
            plotPredicate = (PlotCompoundPredicate<T>) _predicate;
        } else {
            plotPredicate = new PlotCompoundPredicate<T>();
            if (_predicate != null) {
                plotPredicate._preliminaryFilter = new PreliminaryFilterPredicate<T>(_predicate);
            } else {
                _predicate = plotPredicate;
            }
        }

        return plotPredicate;
    }

    /**
     * Reuses the coordinator held by the advanced filters. It falls back to a new, empty
     * coordinator when there are no advanced filters or they hold no coordinator.
     */
    protected CriteriaCoordinator getOrCreateCriteriaCoordinator(PlotCompoundPredicate<T> plotPredicate) {
        CriteriaCoordinator criteriaCoordinator = null;
        if (plotPredicate._advancedFilters != null) {
            criteriaCoordinator = plotPredicate._advancedFilters.getCriteriaCoordinator();
        }
        if (criteriaCoordinator == null) {
            criteriaCoordinator = new CriteriaCoordinator();
        }

        return criteriaCoordinator;
    }

    /**
     * Returns the same compound instance that getOrCreatePlotCompoundPredicate yields. That is the
     * one showDialog stored into _predicate just before this call.
     */
    public Predicate<T> buildPredicate(List<PredicateWidgetHelper<T, ?>> predicateHelpers,
                                       CriteriaCoordinator criteriaCoordinator) {
        // Easy
        PlotCompoundPredicate<T> plotPredicate = getOrCreatePlotCompoundPredicate();
        EasyFilterCompoundPredicate<T> easyFilters = plotPredicate.getEasyFilters();
        // The easy list is rebuilt from scratch on every OK. Helpers whose predicate has a null
        // target are skipped, so a widget left blank adds no filter. Example: three helpers with
        // one selection give exactly one easy sub-predicate.
        easyFilters.clearPredicates();
        for (PredicateWidgetHelper<T, ?> predicateHelper : predicateHelpers) {
            ElementPropertyPredicate<T, ?> predicate = predicateHelper.getUpdatedPredicate();
            if (!predicate.isNullTarget()) {
                easyFilters.addPredicate(predicate);
            }
        }

        // Advanced
        plotPredicate._advancedFilters = new AdvancedFiltersPredicate<T>(criteriaCoordinator);

        // Finish
        plotPredicate.finalizePredicates();

        return plotPredicate;
    }

    /**
     * By default there are no easy-filter widgets; subclasses override this method to add theirs.
     */
    protected List<PredicateWidgetHelper<T, ?>> getPredicateWidgetHelpers() {
        return new ArrayList<>();
    }

    /**
     * Does nothing, and leaves all flags unchanged, when the update helper is not valid. Otherwise
     * it reloads _predicate from the helper and may open the dialog. It then pushes the result and
     * clears the one-shot flags.
     */
    @Override
    public void triggerPredicateBuilder(boolean userTriggered) {
        if (!_updateHelper.isValidUpdateHelper()) {
            return;
        }

        _predicate = _updateHelper.getCurrPredicate();

        // Decides whether the dialog opens. A restored predicate never opens it. A user trigger
        // always opens it. The first automatic trigger follows _showDialogOnPlotOpen, and later
        // automatic triggers open it.
        if (!_predicateWasRestored) {
            boolean showFilterDialog = false;
            if (userTriggered) {
                showFilterDialog = true;
            } else {
                if (_isFirstTrigger) {
                    showFilterDialog = _showDialogOnPlotOpen;
                } else {
                    showFilterDialog = true;
                }
            }
            if (showFilterDialog) {
                super.triggerPredicateBuilder(userTriggered);
            }
        }

        // An update is pushed when a predicate exists or one was restored. An automatic trigger
        // with a null predicate also pushes, so only a user trigger that leaves _predicate null
        // pushes nothing.
        boolean predicateUpdated = (_predicate != null) || _predicateWasRestored;
        if (!userTriggered && _predicate == null) {
            // predicate was reset to null, something changed so we want to update state
            predicateUpdated = true;
        }

        if (predicateUpdated) {
            _updateHelper.updatePredicate(this, _predicate, _completeInit);
        }

        // completeInit applies to one update only, so it is cleared once that update has been
        // handed over.
        if (_completeInit) {
            _completeInit = false;
        }

        // Both flags are cleared after every valid trigger. As a result, only the first valid
        // trigger can see them as set.
        _predicateWasRestored = false;
        _isFirstTrigger = false;
    }

    /**
     * Storing the compound in _predicate first keeps the follow-on filter. A non-compound
     * predicate becomes the basis filter of the new compound instead of being lost.
     */
    public void addFollowOnFilter(Predicate<T> filter) {
        PlotCompoundPredicate<T> compoundPredicate = getOrCreatePlotCompoundPredicate();
        _predicate = compoundPredicate;
        compoundPredicate.addFollowOnFilter(filter);
        compoundPredicate.finalizePredicates();
    }

    /**
     * The options are taken from the activity property values at the moment the helper list is
     * built. Values that appear later are not offered until the list is rebuilt.
     */
    protected void addMultiChoiceFilter(List<PredicateWidgetHelper<ActivityWrapper, ?>> predicateHelpers,
                                        String label, String propName) {
        List<String> options = new ActivityPropertyValuesSupplier(propName).get();
        predicateHelpers.add(new PredicateWidgetHelper<ActivityWrapper, ArrayList<String>>(label,
                new MultiChoiceComponentWrapper<String>(options, 2),
                new MultipleTargetsPredicate<ActivityWrapper, String>(propName)));
    }

    /**
     * The same supplier feeds both the offered options and the predicate, so the values shown and
     * the values tested come from one mapping.
     */
    protected void addMultiChoiceFilter(List<PredicateWidgetHelper<ActivityWrapper, ?>> predicateHelpers,
                                        String label, String propName,
                                        ActivityPropertyValuesSupplier valSupplier) {
        List<String> options = valSupplier.get();
        predicateHelpers.add(new PredicateWidgetHelper<ActivityWrapper, ArrayList<String>>(label,
                new MultiChoiceComponentWrapper<String>(options, 2),
                new MultipleTargetsPredicate<ActivityWrapper, String>(propName, valSupplier)));
    }

    protected void addFlowNameFilter(List<PredicateWidgetHelper<ActivityWrapper, ?>> predicateHelpers,
                                     String label) {
        ActivityPropertyValuesSupplier flowNameSupplier = getFlowNameSupplier();
        addMultiChoiceFilter(predicateHelpers, label, "flow", flowNameSupplier);
    }

    /**
     * Each call returns a new supplier that reads an activity's "flow" identifier and maps it to
     * the descriptive name of that element in the GUI data model. It returns null when the
     * identifier is null or no element is found for it.
     */
    protected ActivityPropertyValuesSupplier getFlowNameSupplier() {
        ActivityPropertyValuesSupplier flowNameSupplier = new ActivityPropertyValuesSupplier("flow") {
            @Override
            public String getPropValue(GuiModelElementWrapper el) {
                Identifier flowId = (Identifier) super.getPropValueUntyped(el);
                GuiModelElementWrapper flow = (flowId == null ? null : GuiFacade.getGuiDataModel().getElement(flowId));
                if (flow == null) {
                    return null;
                }

                return flow.getDescriptiveName();
            }
        };

        return flowNameSupplier;
    }

    /**
     * Both overrides read the value from the activity's "user attributes" list of name/value
     * pairs, keyed by propName. This keeps the offered options and the tested values in step. The
     * supplier is used once, to list the options, and then discarded.
     */
    protected void addUserAttributeMultiChoiceFilter(List<PredicateWidgetHelper<ActivityWrapper, ?>> predicateHelpers,
                                                     String label, String propName) {
        List<String> options = new ActivityPropertyValuesSupplier(propName) {
            @Override
            public String getPropValue(GuiModelElementWrapper el) {
                List<Pair<String, String>> attributes = (List<Pair<String, String>>) el.getPropertyValue("user attributes");
                String value = AuroraUtil.getAttributeValue(attributes, _propName);
                return value;
            }
        }.get();

        predicateHelpers.add(new PredicateWidgetHelper<ActivityWrapper, ArrayList<String>>(label,
                new MultiChoiceComponentWrapper<String>(options, 2),
                new MultipleTargetsPredicate<ActivityWrapper, String>(propName) {
                    @Override
                    public String getPropValue(ActivityWrapper el) {
                        List<Pair<String, String>> attributes = (List<Pair<String, String>>) el.getPropertyValue("user attributes");
                        String value = AuroraUtil.getAttributeValue(attributes, _propName);
                        return value;
                    }
                }
        ));
    }

    /**
     * The method's own T is the value type of helperPredicate, separate from the class's T. The
     * options are values of helperPredicate's property across elements of refElType, with an empty
     * entry first. The predicate follows actPropName from an activity to the referenced element
     * and tests that element.
     */
    protected <R extends CoreElement, T extends Serializable> void addReferencedValueFilter(String refElType,
                                                                                            List<PredicateWidgetHelper<ActivityWrapper, ?>> predicateHelpers,
                                                                                            String label, String actPropName,
                                                                                            ElementPropertyPredicate<R, T> helperPredicate) {
        String[] values = getReferencedPropertyValues(refElType, helperPredicate.getPropName(), null);

        EnumComponentWrapper componentWrapper = new EnumComponentWrapper(values);

        ReferencedElementPredicate<R, T> predicate = new ReferencedElementPredicate<R, T>(GuiFacade.getGuiDataModel(), actPropName, helperPredicate);
        predicateHelpers.add(new PredicateWidgetHelper(label, componentWrapper, predicate));
    }

    /**
     * Both the offered values and the predicate use the same manipulator. The listed options
     * therefore match what the predicate compares.
     */
    protected void addManipulatedEnumeratedFilter(List<PredicateWidgetHelper<ActivityWrapper, ?>> predicateHelpers,
                                                  String label, String propName, SubstringManipulator manipulator) {
        String[] values = getReferencedPropertyValues("activity", propName, manipulator);
        predicateHelpers.add(new PredicateWidgetHelper(
                label, new EnumComponentWrapper(values), new ManipulatedStringPredicate(propName, manipulator)));
    }

    /**
     * The manipulator may be null, as addReferencedValueFilter passes. The supplier's list must
     * accept insertion at index 0. Example: values [A, B] become the array ["", A, B] of length 3.
     */
    private String[] getReferencedPropertyValues(String secondaryType, String propName, SubstringManipulator manipulator) {
        ElementTypePropertyValueSupplier valuesSupplier = new ElementTypePropertyValueSupplier(secondaryType, propName);
        valuesSupplier.setStringManipulationHelper(manipulator);
        List<String> values = valuesSupplier.get();
        values.add(0, "");

        return values.toArray(new String[values.size()]);
    }

    /**
     * Tests an activity through another element. It reads an identifier from the activity's
     * property, fetches that element from the data model and applies the helper predicate to it. A
     * null identifier or a missing element gives false.
     */
    private static class ReferencedElementPredicate<R extends CoreElement, T extends Serializable> extends ElementPropertyPredicate<ActivityWrapper, T> {
        private static final long serialVersionUID = 1l;

        CoreModel _dataModel;
        ElementPropertyPredicate<ActivityWrapper, Identifier> _secondaryElLookup;
        ElementPropertyPredicate<R, T> _secondaryElPredicate;

        /**
         * Used by createInstance. An instance built here has a null model, lookup and helper until
         * they are set.
         */
        public ReferencedElementPredicate() {

        }

        private ReferencedElementPredicate(CoreModel dataModel, String referencedElementPropName, ElementPropertyPredicate<R, T> helperPredicate) {
            super(referencedElementPropName, null);
            // This lookup predicate is used only to read the identifier property; its null target
            // is never compared.
            _secondaryElLookup = new ElementPropertyPredicate<ActivityWrapper, Identifier>(referencedElementPropName, null);
            _secondaryElPredicate = helperPredicate;
            _dataModel = dataModel;
        }

        @Override
        public boolean test(ActivityWrapper el) {
            R refEl = getReferencedEl(el);
            if (refEl == null) {
                return false;
            }

            return _secondaryElPredicate.test(refEl);
        }

        @Override
        protected ElementPropertyPredicate<ActivityWrapper, T> createInstance() {
            return new ReferencedElementPredicate<R, T>();
        }

        protected R getReferencedEl(ActivityWrapper el) {
            Identifier refId = _secondaryElLookup.getPropertyValue(el);
            if (refId == null) {
                return null;
            }

            R refEl = (R) _dataModel.getElement(refId);

            return refEl;
        }

        @Override
        public void setTargetValue(T targetValue) {
            // The target is pushed into the helper predicate, which does the real test, and also
            // kept on this predicate so its own state matches the selection.
            _secondaryElPredicate.setTargetValue(targetValue);
            super.setTargetValue(targetValue);
        }
    }

    /**
     * Reads the activity's "start date" and passes when it is before the end limit as moved by
     * getTrueEndDate. Paired with StartLimitPredicate, an activity passes both only when it starts
     * before the end limit and ends after the start limit, which means it overlaps the window.
     */
    public static class EndLimitPredicate extends DateLimitPredicate {
        private static final long serialVersionUID = 1l;

        public EndLimitPredicate() {
        }

        public EndLimitPredicate(ShaiCalendar defaultEndLimit) {
            super("start date", defaultEndLimit);
        }

        @Override
        protected boolean passes(ShaiCalendar compValue, ActivityWrapper el) {
            // Example: with an end limit on day 10, the comparison bound is one relative day
            // later. An activity starting during day 10 still passes.
            return (compValue.before(getTrueEndDate(_targetValue)));
        }

        @Override
        protected ElementPropertyPredicate<ActivityWrapper, ShaiCalendar> createInstance() {
            return new EndLimitPredicate();
        }
    }

    /**
     * Reads the activity's "end date" and passes only when it is strictly after the start limit.
     * An activity ending exactly at the limit fails.
     */
    public static class StartLimitPredicate extends DateLimitPredicate {
        private static final long serialVersionUID = 1l;

        public StartLimitPredicate() {
        }

        public StartLimitPredicate(ShaiCalendar defaultStartLimit) {
            super("end date", defaultStartLimit);
        }

        @Override
        protected boolean passes(ShaiCalendar compValue, ActivityWrapper el) {
            return compValue.after(_targetValue);
        }

        @Override
        protected ElementPropertyPredicate<ActivityWrapper, ShaiCalendar> createInstance() {
            return new StartLimitPredicate();
        }
    }

    /**
     * The private constructor is still reachable from the two subclasses because they are nested
     * in the same top-level class.
     */
    static private abstract class DateLimitPredicate extends ElementPropertyPredicate<ActivityWrapper, ShaiCalendar> {

        private static final long serialVersionUID = 1l;

        public DateLimitPredicate() {
        }

        private DateLimitPredicate(String propName, ShaiCalendar targetValue) {
            super(propName, targetValue);
        }
    }

    /**
     * endDate must be non-null. Both date predicates keep the stored target unchanged; only
     * EndLimitPredicate shifts it, and only at comparison time.
     */
    public static ShaiCalendar getTrueEndDate(ShaiCalendar endDate) {
        //we want the limit to be inclusive of the end time
        return endDate.getRelativeDay(1.0, true);
    }

    /**
     * Delegating predicate used as the basis filter of a plot. The delegate
     * can be switched off via the active flag.
     */
    public static class PreliminaryFilterPredicate<T> implements Predicate<T>, Externalizable, Cloneable {
        /**
         * Externalizable requires the public no-argument constructor below; readExternal then
         * fills in the delegate and the flag.
         */
        private static final long serialVersionUID = -4053055388588881393L;

        private Predicate<T> _delegate;
        private boolean _active = true;

        public PreliminaryFilterPredicate() {
        }

        public PreliminaryFilterPredicate(Predicate<T> delegate) {
            _delegate = delegate;
        }

        /**
         * The result is true when there is no delegate or the filter is inactive. Otherwise it is
         * the delegate's result. Example: inactive with a delegate that rejects t still returns
         * true.
         */
        @Override
        public boolean test(T t) {
            if (_delegate == null) {
                return true;
            }
            if (_active && !_delegate.test(t)) {
                return false;
            }

            return true;
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            // The delegate is written before the flag, and readExternal must read them in the same
            // order.
            out.writeObject(_delegate);
            out.writeBoolean(_active);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _delegate = (Predicate<T>) in.readObject();
            _active = in.readBoolean();
        }

        @Override
        public Object clone() {
            // The delegate is deep-copied through MasterCloner, so toggling or changing the copy
            // leaves the original alone.
            PreliminaryFilterPredicate<T> copy = new PreliminaryFilterPredicate<>();
            copy._delegate = MasterCloner.clone(_delegate);
            copy._active = _active;

            return copy;
        }
    }

    /**
     * A distinct subclass marks the easy-filter group. createInstance returns the same subclass,
     * so new instances made through it keep that type.
     */
    public static class EasyFilterCompoundPredicate<T> extends CompoundPredicate<T> {
        private static final long serialVersionUID = 1l;

        @Override
        protected CompoundPredicate<T> createInstance() {
            return new EasyFilterCompoundPredicate();
        }
    }

    /**
     * finalizePredicates derives the sub-predicate list from the parts, so the list must be
     * rebuilt after any part changes. Bounds, required resources and halo are stored alongside but
     * do not take part in testing.
     */
    public static class PlotCompoundPredicate<T> extends CompoundPredicate<T> implements Cloneable {
        private static final long serialVersionUID = 1L;

        protected PreliminaryFilterPredicate<T> _preliminaryFilter;
        protected EasyFilterCompoundPredicate<T> _easyFilters = new EasyFilterCompoundPredicate<T>();
        protected AdvancedFiltersPredicate<T> _advancedFilters;

        /**
         * User-added follow-on filters such as exclusions; each one can be
         * toggled in the filter dialog.
         */
        protected CompoundPredicate<T> _followOnFilters;

        /**
         * Plot bounds stored with this predicate.
         */
        protected Pair<ShaiCalendar, ShaiCalendar> _bounds;
        private List<Identifier> _requiredResources;
        private Integer _halo;

        public PlotCompoundPredicate() {
            super();
        }

        public AdvancedFiltersPredicate<T> getAdvancedFilters() {
            return _advancedFilters;
        }

        public EasyFilterCompoundPredicate<T> getEasyFilters() {
            return _easyFilters;
        }

        public Predicate<T> getPreliminaryFilter() {
            return _preliminaryFilter;
        }

        /**
         * The filter is always wrapped in a new, active wrapper. A null filter gives a wrapper
         * that passes everything. The sub-list is rebuilt so the change takes effect.
         */
        public void setPreliminaryFilter(Predicate<T> filter) {
            _preliminaryFilter = new PreliminaryFilterPredicate<>(filter);
            finalizePredicates();
        }

        public Integer getHalo() {
            return _halo;
        }

        public void setHalo(Integer halo) {
            _halo = halo;
        }

        /**
         * The group is created on first use. Each filter is wrapped in ActivablePredicate so the
         * dialog can toggle it.
         */
        public void addFollowOnFilter(Predicate<T> predicate) {
            if (_followOnFilters == null) {
                _followOnFilters = new CompoundPredicate<>();
            }

            _followOnFilters.addPredicate(new ActivablePredicate<>(predicate));
            finalizePredicates();
        }

        public void setBounds(Pair<ShaiCalendar, ShaiCalendar> bounds) {
            _bounds = bounds;
        }

        public Pair<ShaiCalendar, ShaiCalendar> getBounds() {
            return _bounds;
        }

        public void setRequiredResources(List<Identifier> resources) {
            _requiredResources = resources;
        }

        public List<Identifier> getRequiredResources() {
            return _requiredResources;
        }

        /**
         * Finishes loading the advanced criteria with the plugin's filtration
         * context.
         */
        public void finalizeLoad(SchedulingPlotPlugin plugin) {
            // This overload uses the plugin's filtration context, whereas predicateWasRestored
            // uses the builder's query context. It does nothing when there are no advanced
            // criteria.
            AdvancedFiltersPredicate advancedFilters = getAdvancedFilters();
            CriteriaCoordinator advancedCriteria = (advancedFilters == null ? null : advancedFilters.getCriteriaCoordinator());
            if (advancedCriteria != null) {
                advancedCriteria.finalizeLoad(plugin.getFiltrationContext());
            }
        }

        public void setAdvancedFilters(AdvancedFiltersPredicate<T> advancedFilters) {
            _advancedFilters = advancedFilters;
        }

        /**
         * The sub-list order is basis, easy, advanced, follow-on. Empty easy and follow-on groups
         * are left out, while advanced filters are included whenever present. Example: basis P, no
         * easy filters, advanced A and one follow-on give [P, A, follow-on group].
         */
        public void finalizePredicates() {
            _subPredicates.clear();
            if (_preliminaryFilter != null) {
                _subPredicates.add(_preliminaryFilter);
            }
            if (_easyFilters != null && _easyFilters.getPredicates().size() > 0) {
                _subPredicates.add(_easyFilters);
            }
            if (_advancedFilters != null) {
                _subPredicates.add(_advancedFilters);
            }

            if (_followOnFilters != null && _followOnFilters.getPredicates().size() > 0) {
                _subPredicates.add(_followOnFilters);
            }
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            // The field order here must match readExternal exactly: _isAnd, basis, easy, advanced,
            // follow-on, bounds, resources.
            out.writeBoolean(_isAnd);

            // When saving for a file revision at or before the one this check names, only the bare
            // delegate is written. The active flag is then not saved.
            if (FileManager.SAVE_FOR_PREV_REV &&
                    TemporalFileManager.isVersionEqualOrBefore(DirectDispatchFileManager.PREV_VERSION, "41")) {
                out.writeObject(_preliminaryFilter == null ? null : _preliminaryFilter._delegate);
            } else {
                out.writeObject(_preliminaryFilter);
            }

            out.writeObject(_easyFilters);
            out.writeObject(_advancedFilters);
            out.writeObject(_followOnFilters);

            out.writeObject(_bounds);
            out.writeObject(_requiredResources);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _isAnd = in.readBoolean();

            // Both stored forms load. A wrapper is taken as is, a bare predicate is wrapped as
            // active, and null stays null.
            Predicate<T> predicate = (Predicate<T>) in.readObject();
            if (predicate instanceof PreliminaryFilterPredicate) {
                _preliminaryFilter = (PreliminaryFilterPredicate<T>) predicate;
            } else if (predicate != null) {
                _preliminaryFilter = new PreliminaryFilterPredicate<>(predicate);
            } else {
                _preliminaryFilter = null;
            }

            _easyFilters = (EasyFilterCompoundPredicate<T>) in.readObject();
            _advancedFilters = (AdvancedFiltersPredicate<T>) in.readObject();
            _followOnFilters = (CompoundPredicate<T>) in.readObject();
            // The sub-list is not written to the stream, so it is rebuilt here once the four
            // filter parts have been read.
            finalizePredicates();
            _bounds = (Pair<ShaiCalendar, ShaiCalendar>) in.readObject();
            _requiredResources = (List<Identifier>) in.readObject();
        }

        @Override
        public Object clone() {
            // Each part is copied with MasterCloner. The copy's sub-list is then rebuilt so it
            // refers to the copied parts, not the originals.
            PlotCompoundPredicate<T> copy = new PlotCompoundPredicate<T>();
            copy._isAnd = this._isAnd;
            copy._preliminaryFilter = MasterCloner.clone(this._preliminaryFilter);
            copy._easyFilters = MasterCloner.clone(this._easyFilters);
            copy._advancedFilters = MasterCloner.clone(this._advancedFilters);
            copy._followOnFilters = MasterCloner.clone(this._followOnFilters);
            copy.finalizePredicates();
            copy._bounds = MasterCloner.clone(this._bounds);
            copy._requiredResources = MasterCloner.clone(this._requiredResources);

            return copy;
        }
    }

    /**
     * Delegates testing to the coordinator and casts each element to GuiModelElementWrapper, so it
     * applies only to such elements. The coordinator must be set, by the constructor or by
     * readExternal, before test is called, or the call throws a NullPointerException.
     */
    protected static class AdvancedFiltersPredicate<T> implements Predicate<T>, Externalizable, Cloneable {
        private static final long serialVersionUID = -6239151333566732522L;

        private CriteriaCoordinator _criteriaCoordinator;

        public AdvancedFiltersPredicate() {

        }

        public AdvancedFiltersPredicate(CriteriaCoordinator criteriaCoordinator) {
            _criteriaCoordinator = criteriaCoordinator;
        }

        public CriteriaCoordinator getCriteriaCoordinator() {
            return _criteriaCoordinator;
        }

        @Override
        public boolean test(T t) {
            return _criteriaCoordinator.passesFilters((GuiModelElementWrapper) t);
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_criteriaCoordinator);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _criteriaCoordinator = (CriteriaCoordinator) in.readObject();
        }

        @Override
        public Object clone() {
            AdvancedFiltersPredicate<T> copy = new AdvancedFiltersPredicate<T>();
            // The clone uses CriteriaCoordinator's copy constructor rather than MasterCloner.
            copy._criteriaCoordinator = new CriteriaCoordinator(_criteriaCoordinator);

            return copy;
        }
    }

    /**
     * Runs an exclusion in three steps: it collects identifiers, adds them as an exclusion to the
     * given builder, refreshes the decorator and posts a rebuild event. The exclusion comes first
     * so the refresh and the rebuild both see it. The base class excludes only the basis activity.
     */
    protected class EasyExclusionHelperAction implements Runnable {
        String _description;
        SchedulingPlotPlugin _plugin;
        FilteredActivitiesPlotDecorator _filterHelper;
        PlotPredicateBuilder _predicateBuilder;
        ActivityWrapper _basisAct;

        public EasyExclusionHelperAction(SchedulingPlotPlugin plugin,
                                         FilteredActivitiesPlotDecorator filterHelper, String description,
                                         ActivityWrapper basisAct, PlotPredicateBuilder predicateBuilder) {
            _description = description;
            _plugin = plugin;
            _filterHelper = filterHelper;
            _basisAct = basisAct;
            _predicateBuilder = predicateBuilder;
        }

        @Override
        public void run() {
            Set<Identifier> matchingEls = getMatchingElements();

            _predicateBuilder.addExclusion(getDescription(), matchingEls);
            _filterHelper.refresh(_plugin.getPlotLogic(), true);
            _plugin.getEventHandler().postEvent(new PlotNeedsRebuildEvent(false));
        }

        protected String getDescription() {
            return _description;
        }

        protected Set<Identifier> getMatchingElements() {
            // The result is a single-element set holding the basis activity's identifier.
            return new HashSet<>(Arrays.asList(_basisAct.getId()));
        }
    }

    protected class EasyExclusionHelperAction_Downstream extends EasyExclusionHelperAction {
        protected boolean _includeTarget = false;

        /**
         * When includeTarget is true, the basis activity is excluded along with its downstream
         * tasks.
         */
        public EasyExclusionHelperAction_Downstream(SchedulingPlotPlugin plugin,
                                                    FilteredActivitiesPlotDecorator filterHelper, String description,
                                                    ActivityWrapper basisAct, PlotPredicateBuilder predicateBuilder,
                                                    boolean includeTarget) {
            super(plugin, filterHelper, description, basisAct, predicateBuilder);
            _includeTarget = includeTarget;
        }

        @Override
        protected Set<Identifier> getMatchingElements() {
            // Uses the downstream report on the GUI data model, starting from the basis activity.
            // The set removes duplicate identifiers.
            DownstreamTasksReport downstreamHelper = new DownstreamTasksReport(GuiFacade.getGuiDataModel(), false);
            Collection<Identifier> downstreamJobs = downstreamHelper.getStreamTasks(_basisAct.getId(), true, null);
            Set<Identifier> allToFilter = new HashSet<>(downstreamJobs);
            if (_includeTarget) {
                allToFilter.add(_basisAct.getId());
            }

            return allToFilter;
        }
    }

    protected class EasyExclusionHelperAction_Upstream extends EasyExclusionHelperAction {
        protected boolean _includeTarget = false;

        /**
         * When includeTarget is true, the basis activity is excluded along with its upstream
         * tasks.
         */
        public EasyExclusionHelperAction_Upstream(SchedulingPlotPlugin plugin,
                                                  FilteredActivitiesPlotDecorator filterHelper, String description,
                                                  ActivityWrapper basisAct, PlotPredicateBuilder predicateBuilder,
                                                  boolean includeTarget) {
            super(plugin, filterHelper, description, basisAct, predicateBuilder);
            _includeTarget = includeTarget;
        }

        @Override
        protected Set<Identifier> getMatchingElements() {
            // Same steps as the downstream action, but starting from the upstream report for the
            // basis activity.
            UpstreamTasksReport upstreamHelper = new UpstreamTasksReport(GuiFacade.getGuiDataModel(), false);
            Collection<Identifier> downstreamJobs = upstreamHelper.getStreamTasks(_basisAct.getId(), true, null);
            Set<Identifier> allToFilter = new HashSet<Identifier>(downstreamJobs);
            if (_includeTarget) {
                allToFilter.add(_basisAct.getId());
            }

            return allToFilter;
        }
    }
}
