/*
 * Adds context-menu entries when the selection is of type "activity", and adds nothing for any
 * other element type. Report entries for upstream and downstream jobs, the causal chain and the
 * feeder chain are built from the ids of every selected element. The edit entries need at least
 * one selected instance activity. The "remove from display" submenu also needs exactly one
 * instance and a popup opened on a scheduling plot. Report actions send dispatcher messages, and
 * removal actions add exclusions to the plot's shared predicate builder, then refresh and rebuild
 * the plot. Every entry passes through DefaultContextMenuBuilder.setPermissionsAndAddAction with
 * the RoleManager singleton.
 */
package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.pert.logic.FilteredActivitiesPlotDecorator;
import com.drarator.aurora.ui.plugins.plot.component.AbstractPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementPopupMenuContext;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRebuildEvent;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.view.actions.ConvertActivityToContainerAction;
import com.drarator.aurora.ui.view.filter.PlotPredicateBuilder;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.DefaultContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.PopupMenuContext;
import com.drarator.aurora.util.RunnableAction;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.actions.SetActualsAction;
import com.drarator.boeing.ui.view.actions.SetInWorkAction;
import com.drarator.boeing.ui.view.actions.ShowStreamJobsAction;
import com.drarator.boeing.ui.view.actions.SplitJobAction;
import com.drarator.boeing.ui.view.reports.DownstreamTasksReport;
import com.drarator.boeing.ui.view.reports.UpstreamTasksReport;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class BoeingContextMenuBuilder implements ContextMenuBuilder {
    /**
     * One helper is kept for the builder's lifetime and reused on every call. It receives only the
     * first instance activity of each selection.
     */
    PointToPointMenuHelper _pointToPointHelper = new PointToPointMenuHelper();
 
    @Override
    public void buildContextMenu(String elementType, Collection<GuiModelElementWrapper> selectedElements,
            ActionMap actionMap, PopupMenuContext context) {
        RoleManager roleManager = RoleManager.getInstance();
        if("activity".equals(elementType)){
            // Ids come from all selected elements, including non-instances, whereas the edit
            // entries below use only the instance list.
            List<Identifier> idList = new ArrayList<Identifier>();
            for(GuiModelElementWrapper selectedElement : selectedElements)
                idList.add(selectedElement.getUniqueName());
            // getActivityInstances casts each element to ActivityWrapper, so it relies on
            // elementType "activity" meaning every selected element is one.
            List<ActivityWrapper> activities = getActivityInstances(selectedElements);
            
            // Each stream-jobs action is added twice, with the constructor flag false and then
            // true. The report entries pass false as the last (isEdit) argument, while the chain
            // entries below pass true.
            DefaultContextMenuBuilder.setPermissionsAndAddAction(roleManager, actionMap, Category.REPORT, 
                    new ShowStreamJobsAction.ShowUpstreamJobsAction(idList, false), false);
            DefaultContextMenuBuilder.setPermissionsAndAddAction(roleManager, actionMap, Category.REPORT, 
                    new ShowStreamJobsAction.ShowUpstreamJobsAction(idList, true), false);
            DefaultContextMenuBuilder.setPermissionsAndAddAction(roleManager, actionMap, Category.REPORT, 
                    new ShowStreamJobsAction.ShowDownstreamJobsAction(idList, false), false);
            DefaultContextMenuBuilder.setPermissionsAndAddAction(roleManager, actionMap, Category.REPORT, 
                    new ShowStreamJobsAction.ShowDownstreamJobsAction(idList, true), false);
            
            DefaultContextMenuBuilder.setPermissionsAndAddAction(roleManager, actionMap, Category.REPORT, 
                    new FindCausalChainAction(idList, false), true);
            DefaultContextMenuBuilder.setPermissionsAndAddAction(roleManager, actionMap, Category.REPORT, 
                    new FindCausalChainAction(idList, true), true);
            DefaultContextMenuBuilder.setPermissionsAndAddAction(roleManager, actionMap, Category.REPORT, 
                    new FindFeederChainAction(idList), true);
            
            // With no instance in the selection, only the report entries above are added.
            if(activities.size() > 0){
                // When several instances are selected, the point-to-point items and the
                // easy-filter submenu refer only to this first one, in selection order.
                ActivityWrapper activity = activities.get(0);
                MenuItemAdder menuItemAdder = new MenuItemAdder(actionMap); 
                _pointToPointHelper.addMenuItems(activity, menuItemAdder);
                SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
                JMenuItem item = 
                        ChangeControlStationSubmenuBuilder.buildSubmenu(activities, dataModel);
                // The split label follows the actual dates. With both start and end set it is
                // "Split Follow-On for Complete Job", and with only a start it is "Split In-Work
                // Job". Otherwise, including an end with no start, it is "Split Job".
                if(activities.size() == 1){
                    ShaiCalendar actualStart = (ShaiCalendar) 
                            activity.getPropertyValue("actual start");
                    ShaiCalendar actualEnd = (ShaiCalendar) activity.getPropertyValue("actual end");
                    String splitAction = "Split Job";
                    if(actualStart!=null && actualEnd != null){
                        splitAction = "Split Follow-On for Complete Job";
                    }
                    else if(actualStart != null){
                        splitAction = "Split In-Work Job";
                    }
                    else{
                        splitAction = "Split Job";
                    }
                    DefaultContextMenuBuilder.setPermissionsAndAddAction(roleManager, actionMap, Category.EDIT, new SplitJobAction(splitAction, activity), true);
                }
                // The control-station submenu, set-actuals and set-in-work cover the whole
                // selection, unlike split, which needs exactly one instance.
                DefaultContextMenuBuilder.setPermissionsAndAddAction(roleManager, actionMap, Category.EDIT, item, true);
                DefaultContextMenuBuilder.setPermissionsAndAddAction(roleManager, actionMap, Category.EDIT, new SetActualsAction(selectedElements), true);
                DefaultContextMenuBuilder.setPermissionsAndAddAction(roleManager, actionMap, Category.EDIT, new SetInWorkAction(selectedElements), true);
                // The "cluster layers" global is cast unchecked and may be absent.
                List<IntermediateActivityLayerManager.LayerDefinition> existingLayers = (List<IntermediateActivityLayerManager.LayerDefinition>) dataModel.getGlobal("cluster layers");
                // The convert action is offered when the global is null or holds at least one
                // layer, and is hidden only when it holds an empty list.
                if(existingLayers == null || !existingLayers.isEmpty()){
                    DefaultContextMenuBuilder.setPermissionsAndAddAction(roleManager, actionMap, Category.EDIT, new ConvertActivityToContainerAction(activities, existingLayers), true);
                }
                if(activities.size() == 1 && (context instanceof PlotElementPopupMenuContext)){
                    AbstractPlotPlugin plugin = 
                            ((PlotElementPopupMenuContext) context).getDisplay().getPlugin();
                    // This check is needed because addEasyFilterItems casts the plot logic to
                    // SchedulingPlotLogic and the plugin to SchedulingPlotPlugin.
                    if(plugin.getPlotLogic() instanceof SchedulingPlotLogic){
                        addEasyFilterItems(plugin, menuItemAdder, activity);
                    }
                }
            }
        }
    }
    
    /**
     * Pairs the action map with the RoleManager singleton, so conditional enabling and adding
     * happen in one call. Its constructor is private, so only the outer builder creates instances.
     */
    protected class MenuItemAdder{
        private ActionMap _actionMap;
        private RoleManager _roleManager;
        
    	private MenuItemAdder(ActionMap actionMap){
    		_actionMap = actionMap;
    		_roleManager = RoleManager.getInstance();
    	}

    	protected void add(Action action, boolean enabled, boolean isEdit, Category category){
            // The conditional enabled state is set on the action before it goes through the shared
            // permission-and-add path.
            _roleManager.setConditionallyEnabled(action, enabled);
            DefaultContextMenuBuilder.setPermissionsAndAddAction(_roleManager, _actionMap, category, action, isEdit);
    	}
    	
        protected void add(JMenu submenu, boolean enabled, boolean isEdit, Category category){
            _roleManager.setConditionallyEnabled(submenu, enabled);
            DefaultContextMenuBuilder.setPermissionsAndAddAction(_roleManager, _actionMap, category, submenu, isEdit);
    	}
    }

    protected void addEasyFilterItems(AbstractPlotPlugin plugin, MenuItemAdder menuItemAdder, 
            ActivityWrapper activity) {
        FilteredActivitiesPlotDecorator filteredDecorator = 
                                                ((SchedulingPlotLogic) plugin.getPlotLogic()).getEntityFilterDecorator();
        // Without an entity filter decorator the plot cannot exclude jobs, so no submenu is added.
        if(filteredDecorator != null){
            JMenu easyFilterMenu = new JMenu("Remove Job(s) from Display:");
            // The submenu is registered while still empty, and the entries below are added to that
            // same JMenu object.
            menuItemAdder.add(easyFilterMenu, true, false, Category.DISPLAY);
            String actDescriptor = GuiFacade.getTerminologyManager().getDisplayName(activity);
            List<Identifier> flows = GuiFacade.getGuiDataModel().getFlowInstanceList();
            // The flow name is appended only when the model has more than one flow, giving "<job
            // name> (<flow name>)".
            if(flows.size() > 1){
            	GuiModelElementWrapper flow = GuiFacade.getGuiDataModel().getElement((Identifier)activity.getPropertyValue("flow"));
            	actDescriptor += " (" + flow.getDescriptiveName() + ")";
            }
            // Five entries follow: this job alone, this job with downstream, downstream only, this
            // job with upstream, and upstream only. All share the decorator's single predicate
            // builder, so exclusions from repeated use build up.
            EasyExclusionHelperAction runnable = new 
                    EasyExclusionHelperAction((SchedulingPlotPlugin) plugin,
                            filteredDecorator, "specific job " + actDescriptor, activity,
                            filteredDecorator.getPredicateBuilder());
            RunnableAction removeAction = new RunnableAction(
                    "Remove " + runnable._description + " from this display", runnable);
            easyFilterMenu.add(removeAction);
            runnable = new EasyExclusionHelperAction_Downstream((SchedulingPlotPlugin) plugin,
                            filteredDecorator, "this job and jobs downstream of " + actDescriptor, 
                            activity, filteredDecorator.getPredicateBuilder(), true);
            removeAction = new RunnableAction(
                    "Remove " + runnable._description + " from this display", runnable);
            easyFilterMenu.add(removeAction);
            // This description already ends in " from this display", so its label only adds
            // "Remove " in front rather than the usual suffix.
            runnable = new EasyExclusionHelperAction_Downstream((SchedulingPlotPlugin) plugin,
                            filteredDecorator, "jobs downstream of " + actDescriptor + " from this display", 
                            activity, filteredDecorator.getPredicateBuilder(), false);
            removeAction = new RunnableAction(
                    "Remove " + runnable._description, runnable);
            easyFilterMenu.add(removeAction);
            runnable = new EasyExclusionHelperAction_Upstream(
                    (SchedulingPlotPlugin) plugin, filteredDecorator, 
                    "this job and jobs upstream of " + actDescriptor, activity, filteredDecorator.getPredicateBuilder(), true);
            removeAction = new RunnableAction(
                    "Remove " + runnable._description + " from this display", runnable);
            easyFilterMenu.add(removeAction);
            runnable = new EasyExclusionHelperAction_Upstream((SchedulingPlotPlugin) plugin,
                            filteredDecorator, "jobs upstream of " + actDescriptor, activity, 
                            filteredDecorator.getPredicateBuilder(), false);
            removeAction = new RunnableAction(
                    "Remove " + runnable._description + " from this display", runnable);
            easyFilterMenu.add(removeAction);
        }
    }
            

    /**
     * Keeps only wrappers whose isInstance() is true, in selection order.
     */
    protected List<ActivityWrapper> getActivityInstances(Collection<GuiModelElementWrapper> selectedElements) {
        List<ActivityWrapper> activities = new ArrayList<ActivityWrapper>();
        for(GuiModelElementWrapper selElement : selectedElements){
            ActivityWrapper activity = (ActivityWrapper) selElement;
            if(activity.isInstance())
                activities.add(activity);
        }
        return activities;
    }
    
    protected class FindCausalChainAction extends AbstractAction{
        List<Identifier> _idList;
        boolean _mark;
        
        public FindCausalChainAction(List<Identifier> idList, boolean mark){
            super(mark ? "Mark Causal Chain as Critical Chain" : "Find Causal Chain");
            _idList = idList;
            _mark = mark;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Marking as critical chain needs exactly one basis id, while plain "Find Causal
            // Chain" accepts any count.
            if(_mark && _idList.size() != 1){
                JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), 
                        "You can only mark the causal chain as critical chain if you select" +
                        " a single basis element.");
                return;
            }
            // The message name and field names are what the receiving handler reads, so renaming
            // them here breaks that link.
            AuroraMessage message = new AuroraMessage("AnalyzeCausalChainMsg");
            message.setField("causal basis param", _idList);
            message.setField("mark as crit chain param", _mark);
            GuiFacade.getDispatcher().sendMessage(message);                
        }
    }
    
    protected class FindFeederChainAction extends AbstractAction{
        List<Identifier> _idList;
        
        public FindFeederChainAction(List<Identifier> idList){
            super("Find Feeder Chain as Causal Chain");
            _idList = idList;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // The feeder-chain request always sets "mark as causal" to true, with every selected
            // id as a target.
            AuroraMessage message = new AuroraMessage("FindFeederChainsForSpecified");
            message.setField("target acts", _idList);
            message.setField("mark as causal", true);
            GuiFacade.getDispatcher().sendMessage(message);
        }
    }
    
    /**
     * Run by a RunnableAction from the easy-filter submenu. Subclasses change only
     * getMatchingElements, which decides which ids are excluded.
     */
    protected class EasyExclusionHelperAction implements Runnable{
        String _description;
        SchedulingPlotPlugin _plugin;
        FilteredActivitiesPlotDecorator _filterHelper;
        PlotPredicateBuilder _predicateBuilder;
        ActivityWrapper _basisAct;
        
        public EasyExclusionHelperAction(SchedulingPlotPlugin plugin, 
                FilteredActivitiesPlotDecorator filterHelper, String description, 
                ActivityWrapper basisAct, PlotPredicateBuilder predicateBuilder){
            _description = description;
            _plugin = plugin;
            _filterHelper = filterHelper;
            _basisAct = basisAct;
            _predicateBuilder = predicateBuilder;
        }
        
        public void run(){
            Set<Identifier> matchingEls = getMatchingElements();
            // The description labels the exclusion added to the shared builder, whose combined
            // predicate is then pushed to the decorator.
            _predicateBuilder.addExclusion(getDescription(), matchingEls);
            _filterHelper.setPredicate(_predicateBuilder.getPredicate());
            _filterHelper.refresh(_plugin.getPlotLogic(), true);
            // The rebuild event is posted last, after the decorator has the new predicate and has
            // refreshed against the plot logic.
            _plugin.getEventHandler().postEvent(new PlotNeedsRebuildEvent(false));
        }

        protected String getDescription() {
            return _description;
        }

        protected Set<Identifier> getMatchingElements() {
            // The base case excludes only the basis activity itself.
            return new HashSet<Identifier>(Arrays.asList(_basisAct.getId()));
        }
    }
    
    protected class EasyExclusionHelperAction_Downstream extends EasyExclusionHelperAction{
        protected boolean _includeTarget = false;
        
        public EasyExclusionHelperAction_Downstream(SchedulingPlotPlugin plugin, 
                FilteredActivitiesPlotDecorator filterHelper, String description, 
                ActivityWrapper basisAct, PlotPredicateBuilder predicateBuilder, boolean includeTarget){
            super(plugin, filterHelper, description, basisAct, predicateBuilder);
            _includeTarget = includeTarget;
        }

        @Override
        protected Set<Identifier> getMatchingElements(){
            DownstreamTasksReport downstreamHelper = 
                    new DownstreamTasksReport(GuiFacade.getGuiDataModel(), false);
            Collection<Identifier> downstreamJobs = 
                            downstreamHelper.getStreamTasks(_basisAct.getId(), true, null);
            Set<Identifier> allToFilter = new HashSet<Identifier>(downstreamJobs);
            // includeTarget separates the "this job and jobs downstream" entry from the
            // "downstream only" entry. The set ignores a duplicate if the report already returned
            // the basis id.
            if(_includeTarget)
                allToFilter.add(_basisAct.getId());
            return allToFilter;
        }
    }
    
    protected class EasyExclusionHelperAction_Upstream extends EasyExclusionHelperAction{
        protected boolean _includeTarget = false;
        
        public EasyExclusionHelperAction_Upstream(SchedulingPlotPlugin plugin, 
                FilteredActivitiesPlotDecorator filterHelper, String description, 
                ActivityWrapper basisAct, PlotPredicateBuilder predicateBuilder, boolean includeTarget){
            super(plugin, filterHelper, description, basisAct, predicateBuilder);
            _includeTarget = includeTarget;                        
        }

        @Override
        protected Set<Identifier> getMatchingElements() {
            UpstreamTasksReport upstreamHelper = 
                    new UpstreamTasksReport(GuiFacade.getGuiDataModel(), false);
            // Mirrors the downstream variant but asks UpstreamTasksReport for the stream tasks,
            // with the same arguments.
            Collection<Identifier> downstreamJobs =  
                            upstreamHelper.getStreamTasks(_basisAct.getId(), true, null);
            Set<Identifier> allToFilter = new HashSet<Identifier>(downstreamJobs);
            // includeTarget separates "this job and jobs upstream" from the upstream-only entry.
            if(_includeTarget)
                allToFilter.add(_basisAct.getId());
            return allToFilter;
        }
    }
}
