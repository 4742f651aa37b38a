/*
 * Filters comparison rows by applying one set of criteria to both the current model and the
 * comparison model. A row passes when the element on either side passes. The filter info is built
 * over tree data that combines the elements of both models plus the unmapped comparison elements.
 * Any criteria change makes both models rebuild their table structure. updateFilterInfo rebuilds
 * that info and moves this listener onto it.
 */
package com.drarator.boeing.ui.comparison.detail;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.ListTreePanelData;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorFilterer;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.view.query.CriteriaChangeListener;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FilterInfo;
import com.drarator.aurora.ui.view.query.PassiveFilterInfo;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashSet;
import java.util.Set;

public class ComparisonTableFilterer implements TabularEditorFilterer, CriteriaChangeListener {

    private final TabularEditorModel _currentModel;
    private final ComparisonTableModel _comparisonModel;

    private FilterInfo _filterInfo;

    /**
     * Kept across rebuilds of the filter info, so each new filter info gets the coordinator that
     * was current at that time.
     */
    private CriteriaCoordinator _criteriaCoordinator;

    public ComparisonTableFilterer(TabularEditorModel currentModel, ComparisonTableModel compModel) {
        _currentModel = currentModel;
        _comparisonModel = compModel;

        _criteriaCoordinator = new CriteriaCoordinator();

        // Builds the initial filter info; updateFilterInfo does not use either argument.
        updateFilterInfo(currentModel.getCurrentTypeConfiguration(), currentModel.getElementIsInstance());
    }

    @Override
    public FilterInfo getFilterInfo() {
        return _filterInfo;
    }

    @Override
    public boolean passesFilters(Identifier id) {
        // Looks up the same identifier in both models, so a row that exists on only one side can
        // still be judged by that side.
        GuiModelElementWrapper current = _currentModel.getFiltrationElement(id);
        GuiModelElementWrapper comparison = _comparisonModel.getFiltrationElement(id);

        // A row is rejected only when both sides fail; for example, a current element that passes
        // with a comparison element that fails still shows the row.
        if (!_filterInfo.getCriteriaCoordinator().passesFilters(current)
                && !_filterInfo.getCriteriaCoordinator().passesFilters(comparison)) return false;
        return true;
    }

    @Override
    public void updateFilterInfo(ElementTypeConfiguration selConfiguration, Boolean instance) {
        if (_filterInfo != null) {
            // Detaches from the old filter info first, so criteria changes from it no longer reach
            // this filterer.
            _filterInfo.removeCriteriaChangeListener(this);
        }

        // Tree data is rebuilt from both models on each call, which picks up elements added since
        // the last build.
        _filterInfo = new PassiveFilterInfo(buildCombinedTreeData(), _criteriaCoordinator);
        _filterInfo.addCriteriaChangeListener(this);
    }

    @Override
    public SimpleTreeData getRelevantTreeData() {
        return buildCombinedTreeData();
    }

    @Override
    public SimpleTreeData getRelevantTreeData(boolean instance) {
        // The instance flag is ignored; both overloads return the same combined tree data.
        return getRelevantTreeData();
    }

    private TreePanelData buildCombinedTreeData() {
        Identifier[] currentIds = _currentModel.getAllPossibleElements();
        Identifier[] compIds = _comparisonModel.getAllPossibleElements();

        // A set, so an element that both loops yield as equal wrappers appears once; identifiers
        // with no filtration element are skipped.
        Set<GuiModelElementWrapper> elements = new HashSet<GuiModelElementWrapper>();
        for (Identifier id : currentIds) {
            GuiModelElementWrapper element = _currentModel.getFiltrationElement(id);
            if (element != null) {
                elements.add(element);
            }
        }

        for (Identifier id : compIds) {
            GuiModelElementWrapper element = _comparisonModel.getFiltrationElement(id);
            if (element != null) {
                elements.add(element);
            }
        }

        // Adds the negative-id wrappers for unmapped comparisons, which neither model lists among
        // its possible elements.
        elements.addAll(_comparisonModel.getUnmappedElements());

        return new ListTreePanelData<GuiModelElementWrapper>(elements);
    }

    @Override
    public void filterSetNameChanged() {
    }

    @Override
    public void criteriaChanged() {
        _currentModel.updateTableStructure();
        _comparisonModel.updateTableStructure();
    }

    @Override
    public void criteriaReplaced(CriteriaCoordinator newCriteria) {
        // Stored for the next filter-info rebuild; the existing filter info keeps its own
        // coordinator.
        _criteriaCoordinator = newCriteria;
        _currentModel.updateTableStructure();
        _comparisonModel.updateTableStructure();
    }
}
