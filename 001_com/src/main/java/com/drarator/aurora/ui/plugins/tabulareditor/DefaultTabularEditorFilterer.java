/*
 * Gives the tabular editor its filtering by keeping one CriteriaCoordinator for each configuration
 * name, which is built from a type configuration and an instance flag. updateFilterInfo wraps the
 * coordinator for the chosen configuration in a PassiveFilterInfo and moves the shared
 * FilterListener onto it. When those criteria change, the listener stores the current coordinator
 * in the map under the model's current configuration name and asks the model to rebuild its table.
 * passesFilters asks that coordinator to test the element the model returns for an identifier.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.view.query.CriteriaChangeListener;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FilterInfo;
import com.drarator.aurora.ui.view.query.PassiveFilterInfo;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a CriteriaCoordinator per element type configuration and updates the
 * model when the filter criteria change.
 */
public class DefaultTabularEditorFilterer implements TabularEditorFilterer {

   // /////////////////////////////////////////////////////////////////////
   //
   // FIELDS
   //
   // /////////////////////////////////////////////////////////////////////

   protected FilterInfo                                   _filterInfo;

   protected final TabularEditorModel                     _model;
   protected final FilterListener                         _filterListener;
   /**
    * Coordinators are created lazily and never removed, so the criteria for a configuration stay
    * here after the user switches to another one.
    */
   protected final Map<String, CriteriaCoordinator>       _coordinatorMap = new HashMap<>();

   /**
    * Remembered together with _instance so that getRelevantTreeData() can answer without
    * arguments.
    */
   protected ElementTypeConfiguration                     _currConfiguration;
   protected Boolean                                      _instance;



   /**
    * Construct a new <code>TabularEditorFilterer</code> object.
    *
    * @param model
    *           - the <code>TabularEditorModel</code> which is relevant for this
    *           object
    */
   public DefaultTabularEditorFilterer(TabularEditorModel model) {
      _model = model;
      _filterListener = new FilterListener();
      // Builds the first filter info from the model's current state; with a null configuration
      // updateFilterInfo returns early and nothing is built.
      updateFilterInfo(_model.getCurrentTypeConfiguration(), _model.getElementIsInstance());
   }


   @Override
   public boolean passesFilters(Identifier id) {
      GuiModelElementWrapper element = _model.getFiltrationElement(id);
      return _filterInfo.getCriteriaCoordinator().passesFilters(element);
   }


   @Override
   public FilterInfo getFilterInfo() {
      return _filterInfo;
   }


   @Override
   public void updateFilterInfo(ElementTypeConfiguration selConfiguration, Boolean instance) {
      // A null configuration is ignored and the previous filter info stays in place.
      if (selConfiguration == null) {
         return;
      }
      if (_filterInfo != null) {
         // Detaches the listener so that later edits to the old filter info no longer refresh the
         // model.
         _filterInfo.removeCriteriaChangeListener(_filterListener);
      }
      _currConfiguration = selConfiguration;
      _instance = instance;
      _filterInfo = new PassiveFilterInfo(selConfiguration.getRelevantTreeData(instance), getRelevantCriteriaCoordinator(selConfiguration, instance));
      _filterInfo.addCriteriaChangeListener(_filterListener);
   }


   @Override
   public SimpleTreeData getRelevantTreeData() {
      return _currConfiguration.getRelevantTreeData(_instance);
   }


   @Override
   public SimpleTreeData getRelevantTreeData(boolean instance) {
      return _currConfiguration.getRelevantTreeData(instance);
   }


   public CriteriaCoordinator getRelevantCriteriaCoordinator(ElementTypeConfiguration selConfiguration, Boolean instance) {
      final String lookupType = selConfiguration.getConfigurationName(instance);
      // The same configuration name always gives back the same coordinator, so switching back
      // restores the earlier criteria.
      CriteriaCoordinator coord = _coordinatorMap.get(lookupType);
      if (coord == null) {
         coord = new CriteriaCoordinator();
         _coordinatorMap.put(lookupType, coord);
      }
      return coord;
   }


   protected void setRelevantCriteriaCoordinator(CriteriaCoordinator coord) {
      // Keys by the model's current configuration name, not by _currConfiguration.
      final String lookupType = _model.getCurrConfigurationName();
      _coordinatorMap.put(lookupType, coord);
   }


   protected Map<String, CriteriaCoordinator> getCoordinatorMap() {
      // Returns a copy, so changes by the caller do not touch the live map.
      return new HashMap<>(_coordinatorMap);
   }


   protected void setCoordinatorMap(Map<String, CriteriaCoordinator> map) {
      _coordinatorMap.clear();
      _coordinatorMap.putAll(map);
      // The filter info is rebuilt after the map is replaced, so that it takes its coordinator
      // from the new map before the table is refreshed.
      updateFilterInfo(_model.getCurrentTypeConfiguration(), _model.getElementIsInstance());
      _model.updateTableStructure();
   }

   /**
    * Helper class which listens for filter changes that may affect the filtered
    * element set.
    */
   protected class FilterListener implements CriteriaChangeListener {

      @Override
      public void criteriaChanged() {
         refreshForChangedCriteria();
      }


      @Override
      public void criteriaReplaced(CriteriaCoordinator newCriteria) {
         // The argument is not used; the coordinator is read again from _filterInfo.
         refreshForChangedCriteria();
      }


      @Override
      public void filterSetNameChanged() {}


      private void refreshForChangedCriteria() {
         setRelevantCriteriaCoordinator(_filterInfo.getCriteriaCoordinator());
         _model.updateTableStructure();
      }
   }
}
