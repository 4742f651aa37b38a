/*
 * Specializes the scheduling plot plugin for PERT charts. Its factory overrides create the PERT
 * axis logic, plot logic, panel, display, display logic, data-model listener and state object, and
 * the typed getters cast the base class fields back to those types. buildState copies node
 * positions, axis scales, flow choices, halo criteria, context depth, constraint and section
 * configuration and layout into a PertPlotState, and restorePlotState applies them back and drops
 * any pending flow-selection dialog. init decides whether cluster layers start active and how the
 * first flows are chosen, and subscribes to "LayerDefinitionsChanged" when no layers exist yet;
 * closing removes that subscription. The _stateWasRestored flag links restore and init: init makes
 * its initial flow choice only while the flag is still false.
 */
package com.drarator.aurora.ui.plugins.pert.component;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.pert.actions.ShowFlowSelectionDialogAction;
import com.drarator.aurora.ui.plugins.pert.logic.PertDataModelListener;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLayoutState;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotState;
import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.logic.ArrangeablePlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.DataModelListener;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.plot.printing.BlankPageCheckPrintableDisplayPanel;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

public class PertPlotPlugin extends SchedulingPlotPlugin {

   private static final long serialVersionUID = 8809191785857544636L;

   public static final PluginMetadata METADATA = PluginMetadata.create("title",
                                             "PERT Chart",
                                             "defaults subfolder",
                                             "pert");

   
   /**
    * Defines if we have been shown yet.
    */
   private boolean _haveBeenShown = false;
   
   /**
    * Whether the plot state has been restored, in which case no initial flow selection is made.
    */
   protected boolean _stateWasRestored = false;
   
   /**
    * Assigned in init only when no cluster layers exist, so it can stay null; closing checks for
    * null before unsubscribing.
    */
   private Subscriber _subscriber;

   @Override
   public void closing() {
      super.closing();
      if (_subscriber != null) {
         GuiFacade.getDispatcher().unsubscribeToMessage(_subscriber, "LayerDefinitionsChanged");
      }
   }
   
   @Override
   public PertPlotLogic getPlotLogic() {
      // createPlotLogic in this class builds a PertPlotLogic, so the cast holds unless a subclass
      // returns another type.
      return (PertPlotLogic)_plotLogic;
   }
  
   @Override
   public PertPlotPanel getPlotPanel() {
      return (PertPlotPanel)_plotPanel;
   }
   
   @Override
   public PertPlotDisplay getPlotDisplay() {
      return (PertPlotDisplay)_plotDisplay;
   }
   
   @Override
   protected AxisLogic<?> createXAxisLogic() {
      return new PertXAxisLogic(_eventHandler);
   }

   @Override
   protected AxisLogic<?> createYAxisLogic() {
      return new PertYAxisLogic(_eventHandler);
   }

   @Override
   protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic) {
      // The casts depend on the two axis factories above having produced PERT axis logic and on
      // _displayLogic already being a SchedulingPlotDisplayLogic.
      return new PertPlotLogic(getDataModel(), (PertXAxisLogic)xAxisLogic, (PertYAxisLogic)yAxisLogic, (SchedulingPlotDisplayLogic)_displayLogic, isInEditTab(), _eventHandler);
   }

   @Override
   protected PlotPanel createPlotPanel() {
      // Calls getPlotLogic, so the plot logic must be created before the panel.
      return new PertPlotPanel(getPlotLogic(), getEventHandler());
   }

   @Override
   protected PlotDisplay createPlotDisplay() {
      // Uses getPlotPanel, so the panel must be created before the display.
      return new PertPlotDisplay(_dataModel, getPlotPanel(), isInEditTab(), _eventHandler);
   }
   
   @Override
   protected PlotDisplayLogic createPlotDisplayLogic() {
      return new PertPlotDisplayLogic(getDataModel(), getPlotType(), _eventHandler);
   }

   @Override
   protected PlotType getPlotType() {
      // Returns a new instance on each call.
      return new PlotType.PertType();
   }
  
   @Override
   public DataModelListener createDataModelListener() {
      return new PertDataModelListener(getDataModel(), (PertPlotLogic)_plotLogic, isInEditTab());
   }
   
   @Override
   protected UIPluginState createState() {
      return new PertPlotState();
   }

   /**
    * @return a component for printing the plot.
    */
   @Override
   public JComponent getPrintableComponent() {
      return new BlankPageCheckPrintableDisplayPanel(getPlotDisplay(), getPlotPanel());
   }
   
   @Override
   protected void buildState(UIPluginState state) {
      super.buildState(state);
      
      PertPlotState pertState = (PertPlotState)state;
      
      // Positions are saved as a map built from the plot logic, and restoreFromPositionMap reads
      // the same map back in restorePlotState.
      pertState._activityData = ArrangeablePlotEntity.buildPositionMap(getPlotLogic());
      pertState._xScale = getPlotLogic().getXAxisLogic().getScale();
      pertState._yScale = getPlotLogic().getYAxisLogic().getScale();
      pertState._allFlows = getPlotLogic().isAllFlows();
      pertState._showTwoLayerView = getPlotLogic().isTwoLayerView();
      
      // Only flows still present in the data model are saved. For example, current flows {A, B}
      // with B deleted save only [A].
      Set<Identifier> currentFlows = getPlotLogic().getCurrentFlows();
      Set<Identifier> saveFlows = new HashSet<Identifier>();
      for (Identifier flowId : currentFlows) {
         if (_dataModel.hasElement(flowId)) {
            saveFlows.add(flowId);
         }
      }

      // Ids are stored as ElementRepresentative objects; Lists.newArrayList copies Guava's lazy
      // transformed view into a real list.
      pertState._currentFlows = Lists.newArrayList(Iterables.transform(saveFlows, ElementRepresentative.DeriveRepresentative()));
      pertState._haloCmIsSynched = getPlotLogic().isCriteriaModelForHaloElementsSynched();
      pertState._haloCriteriaModel = getPlotLogic().getCriteriaModelForHaloElements();

      pertState._minContextDepth = getPlotLogic().getMinContextDepth();
      pertState._constraintConfiguration = getPlotPanel().getConstraintLayer().getDisplayConfiguration();
      pertState._sectionConfiguration = getPlotLogic().getConfiguration();
      pertState._layoutState = new PertPlotLayoutState(getPlotLogic());
   }
   
   @Override
   protected void restorePlotState(SchedulingPlotState sState) {
      super.restorePlotState(sState);
      
      PertPlotState pertState = (PertPlotState)sState;
      
      // A null section configuration leaves the current configuration unchanged.
      if (pertState._sectionConfiguration != null) {
         getPlotLogic().setConfiguration(pertState._sectionConfiguration);
      }
      
      ElementRepresentative.resetElementCache();
      ArrangeablePlotEntity.restoreFromPositionMap(getPlotLogic(), pertState._activityData, true);
      
      getPlotDisplay().setMinContextDepth(pertState._minContextDepth);
      
      getPlotLogic().getXAxisLogic().setScale(pertState._xScale);
      
      getPlotLogic().getYAxisLogic().setScale(pertState._yScale);
      
      getPlotLogic().setAllFlows(pertState._allFlows);
      
      // Turning the two-layer view on goes through handleClusterLayersOn, which also activates the
      // cluster logic and notifies the display. Turning it off only clears the flag on the logic.
      if(pertState._showTwoLayerView) {
         handleClusterLayersOn();
      }
      else {
         getPlotLogic().setIsTwoLayerView(pertState._showTwoLayerView, false);
      }
      
      Set<Identifier> currentFlows;
      // A state with no saved flows restores an empty set, so setCurrentFlows never receives null.
      if (pertState._currentFlows == null) {
         currentFlows = Collections.<Identifier>emptySet();
      }
      else {
         currentFlows = Sets.newHashSet(Iterables.transform(pertState._currentFlows, ElementRepresentative.DeriveId()));
      }
      getPlotLogic().setCurrentFlows(currentFlows);

      getPlotLogic().setHaloCmIsSynched(pertState._haloCmIsSynched);
      // The saved criteria model is finalized against this plot's filtration context before it is
      // installed; with null, the current halo model stays.
      if(pertState._haloCriteriaModel != null) {
         pertState._haloCriteriaModel.finalizeLoad(getPlotLogic().getFiltrationContext());
         getPlotLogic().setCriteriaModelForHaloElements(pertState._haloCriteriaModel);
      }

      if (pertState._constraintConfiguration != null) {
         getPlotPanel().getConstraintLayer().setDisplayConfiguration(pertState._constraintConfiguration);
      }
      
      if(pertState._layoutState != null){
         pertState._layoutState.restorePlotState(getPlotLogic());
      }
      
      // don't ask a UI question while restoring UI state
      _stateWasRestored = true;
      // Passing false removes any queued ShowFlowSelectionDialogAction, so no dialog appears when
      // the tab is added.
      setShowFlowSelectionDialog(false);
   }

   @Override
   public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
      super.init(dataModel, config);
      
      List<IntermediateActivityLayerManager.LayerDefinition> existingLayers = _dataModel.getLayerDefinitions();
      // A null or empty definition list both count as having no cluster layers.
      boolean clusterLayersExist = existingLayers!=null && existingLayers.size()>0;
      // The two-layer command is shown only if the display created it.
      if(clusterLayersExist && getPlotDisplay()._twoLayerViewCommand != null) {
         getPlotDisplay()._twoLayerViewCommand.setVisible(true);
         
         if(PertPlotLogic.MULTI_LAYER_ON_BY_DEFAULT) {
            getPlotLogic().getClusterLogic().setActive(true);
         }
      }

      // With no flows in the data model, no initial flow choice is made.
      if (getDataModel().getFlowList().size() > 0) {
         // The initial choice is made only outside the edit tab and when no saved state was
         // applied.
         if (!isInEditTab() && !_stateWasRestored) {
            if(clusterLayersExist && PertPlotLogic.MULTI_LAYER_ON_BY_DEFAULT) {
               handleClusterLayersOn();
            }
            else {
               // Either queue the selection dialog for when the tab is added, or select all flows
               // without following the flow tree.
               if (PertPlotLogic.QUERY_USER_FOR_SEL_FLOWS) {
                  setShowFlowSelectionDialog(true);
               }
               else{
                  getPlotLogic().updateCurrentFlows(/* isAllFlows */true, /* followFlowTree */false, null);
               }   
            }
         }
      }
      
      if(!clusterLayersExist) {
         // register a listener for when the layer definitions change if the 
         // layers don't exist at the time of dealing with the flows; it is removed on closing.
         _subscriber = new Subscriber(){
            @Override
            public boolean receiveMsg(AuroraMessage msg){
               // Any message on this topic turns the cluster layers on, without looking at the
               // message content.
               handleClusterLayersOn();
               return true;
            } 
         };
         GuiFacade.getDispatcher().subscribeToMessage("LayerDefinitionsChanged", _subscriber);
      }
   }
   
   /**
    * Applies the choice made in the flow-selection dialog to the plot logic and records that the
    * plot has been shown.
    */
   public void setFlowSelectionState(boolean isAllFlows, boolean followFlowTree, Set<Identifier> flowIds) {
      getPlotLogic().updateCurrentFlows(isAllFlows, followFlowTree, flowIds);
      _haveBeenShown = true;
   }
   
   /**
    * Only the first ShowFlowSelectionDialogAction found matters. When showing, an existing one
    * means nothing is added, so there is never a second one. When hiding, that one is removed and
    * the loop stops.
    */
   public void setShowFlowSelectionDialog(boolean showFlowSelectionDialog) {
      for (ActionListener action : getPostAddTabActions()) {
         if (action instanceof ShowFlowSelectionDialogAction) {
            if (showFlowSelectionDialog) {
               return;
            }
            removePostAddTabAction(action);
            break;
         }
      }
      if (showFlowSelectionDialog) {
         addPostAddTabAction(new ShowFlowSelectionDialogAction(getPlotDisplay()));
      }
   }
   
   @Override
   protected void completeInitialization() {
      super.completeInitialization();
   }

   /**
    * The order matters: the cluster logic is activated, then the two-layer view is set, and only
    * then is the display notified.
    */
   protected void handleClusterLayersOn() {
      getPlotLogic().getClusterLogic().setActive(true);
      getPlotLogic().setIsTwoLayerView(true);
      getPlotDisplay().notifyClusterLayersOn();
   }
}
