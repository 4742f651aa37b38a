/*
 * Fills a spatial plot with one group per resource instance that meets an AutoMatchCriteria, and
 * rebuilds it when resource-change events arrive. init creates an
 * AutoUpdateSpatialPlotResourceListener and has the event handler attach this plugin's annotated
 * handler methods. A single AutoUpdateResourcesChangedEvent, or a batch containing one, calls
 * populateWithMatchingResources. That method collects the matches and returns early when the set
 * of groups equals the page's current set. Otherwise it sorts them with the current comparator and
 * hands a new assignment page to the display. With null criteria the parent's initial content is
 * used instead.
 */
package com.drarator.aurora.ui.plugins.spatial.component;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.plugins.plot.events.PlotBatchEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.plugins.spatial.logic.AutoUpdateResourcesChangedEvent;
import com.drarator.aurora.ui.plugins.spatial.logic.AutoUpdateSpatialPlotResourceListener;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.progress.ProgressBarKeeper;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

public class AutoUpdateSpatialPlotPlugin extends SpatialPlotPlugin {

    /**
     * Class that represents criteria for determining whether a resource should match the
     * contents for an auto-match plot.
     */
    public interface AutoMatchCriteria {
        public boolean isMatch(ResourceWrapper resource);
        public boolean isMatchProperty(String propertyName);
    }

    /**
     * Compares <code>NamedElementGroup</code>s by name.
     */
    public class NameComparator implements Comparator<NamedElementGroup> {
        @Override
        public int compare(NamedElementGroup o1, NamedElementGroup o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }

    /**
     * Compares <code>NamedElementGroup</code>s by the ID of the first element
     * in each group's element list; groups without elements come first.
     */
    public class IdentifierOrderComparator extends NameComparator {
        /* (non-Javadoc)
         * @see com.drarator.aurora.ui.plugins.spatial.component.AutoUpdateSpatialPlotPlugin.NameComparator#compare(com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup, com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup)
         */
        @Override
        public int compare(NamedElementGroup o1, NamedElementGroup o2) {
            List<GuiModelElementWrapper> els1 = o1.getElements();
            List<GuiModelElementWrapper> els2 = o2.getElements();
            boolean noEls1 = (els1 == null || els1.size() == 0);
            boolean noEls2 = (els2 == null || els2.size() == 0);
            
            if (noEls1 && noEls2) {
                // When neither group has elements, the order falls back to the group names, so
                // empty groups still get a fixed order among themselves.
                return super.compare(o1, o2);
            } else if (noEls1) {
                return -1;
            } else if(noEls2) {
                return 1;
            } else {
                // Both lists are non-empty here, so only each group's first element ID decides the
                // order; later elements are ignored.
                return els1.get(0).getId().compareTo(els2.get(0).getId());
            }
        }
    }

    /**
     * Fixed at construction and may be null, which disables matching: configureInitialContent then
     * defers to the parent and populateWithMatchingResources does nothing.
     */
    private final AutoMatchCriteria _currCriteria;
    /**
     * Defaults to name order and is replaced through setComparator; it is read only when a page is
     * being populated.
     */
    Comparator<NamedElementGroup> _sorter = new NameComparator();
    /**
     * Assigned in init, so closing is expected only after init has run.
     */
    private AutoUpdateSpatialPlotResourceListener _updateListener;

    public AutoUpdateSpatialPlotPlugin(AutoMatchCriteria currCriteria) {
        _currCriteria = currCriteria;
    }

    /**
     * Attach listeners.
     */
    @Override
    public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
        super.init(dataModel, config);
        // Created after super.init because it takes the plot logic and event handler that the
        // parent set up.
        _updateListener = new AutoUpdateSpatialPlotResourceListener(this, getPlotLogic(), getEventHandler());
        getEventHandler().attachListeners(this);
    }
    
    @Override
    public void closing() {
        super.closing();
        _updateListener.closing();
    }

    /**
     * Returns whether the given property is one the match criteria depend on.
     */
    public boolean isCriteriaProperty(String propertyName) {
        // With null criteria no property counts as a criteria property.
        if (_currCriteria != null && _currCriteria.isMatchProperty(propertyName)) {
            return true;
        }
        return false;
    }

    public void setComparator(Comparator<NamedElementGroup> c) {
        // The new order takes effect on the next population that finds a change; the page already
        // shown is not re-sorted.
        _sorter = c;
    }

    @Override
    protected void configureInitialContent() {
        if (_currCriteria == null) {
            super.configureInitialContent();
            return;
        }

        final Cursor prevCursor = GuiFacade.getMainWindow().getCursor();
        // The wait cursor stays until the queued task below resets it to the default cursor.
        GuiFacade.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        final Map<Integer, Integer> modules = new HashMap<Integer, Integer>();
        // One progress module, key 0 mapped to 100, is registered before the bar is created and
        // advanced.
        modules.put(0, 100);
        ProgressBarKeeper.barKeeper().createProgressBar("Configuring Resource Plot", modules);
        ProgressBarKeeper.barKeeper().updateProgressBar(0, 20, true);

        Thread populateResourceThread = new Thread() {

            public void run() {
                // The thread only queues the work with invokeLater, so the model reads, page
                // creation, progress-bar teardown and cursor reset all run on the Swing event
                // thread after configureInitialContent has returned.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {

                        populateWithMatchingResources();

                        ProgressBarKeeper.barKeeper().destroyProgressBar();
                        GuiFacade.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                });
            }
        };

        populateResourceThread.start();
    }

    protected void populateWithMatchingResources() {
        if (_currCriteria != null) {
            List<NamedElementGroup> personnel = getMatchingResources(_currCriteria);
            // An unchanged set of groups skips both the sort and the page rebuild.
            if (!resourcesHaveChanged(personnel))
                return;
            sortResources(personnel);
            // Sorting happens in place before the page is created, so the page receives the groups
            // in comparator order.
            getPlotDisplay().newAssignmentPageCreated(getPlotDisplay().createAssignmentPage(personnel));
        }
    }
    
    /**
     * This checks that every matching group is already on the page and that every group on the
     * page still matches, so removals alone also rebuild the page. Comparisons use
     * the groups' equals and hashCode.
     */
    protected boolean resourcesHaveChanged(List<NamedElementGroup> personnel) {
        AssignmentPage currAssignmentPage = getPlotLogic().getYAxisLogic()
        	.getAssignmentPage();
        if (currAssignmentPage == null) {
            // No page yet, as on first population, always counts as a change.
            return true;
        }

        Set<NamedElementGroup>  currElements = new HashSet<NamedElementGroup>();
        for (AssignmentGroup group : currAssignmentPage.getGroups()) {
            currElements.add(group.getElementGroup());
        }
        
        // Example: the page shows {A, B} and the matches are [A]; this loop finds nothing new, but
        // the final check fails because B is no longer present, so the result is true. Order and
        // duplicates are ignored, so a reordering alone causes no rebuild.
        for (NamedElementGroup g: personnel) {
            if (!currElements.contains(g)) {
                return true;
            }
        }
        return !new HashSet<NamedElementGroup>(personnel).containsAll(currElements);
    }

    protected void sortResources(List<NamedElementGroup> resources) {
        Collections.sort(resources, _sorter);
    }

    protected List<NamedElementGroup> getMatchingResources(AutoMatchCriteria criteria) {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        List<Identifier> allResourceIds = dataModel.getResourceList();
        // The capacity is sized for every resource ID, though only matching instances are added.
        List<NamedElementGroup> personnel = new ArrayList<NamedElementGroup>(allResourceIds.size());

        for (Identifier rsrcId : allResourceIds) {
            ResourceWrapper resource = dataModel.getResource(rsrcId);
            // Missing resources and non-instances are skipped before the criteria are consulted.
            if (resource != null && resource.isInstance()) {
                if (criteria.isMatch(resource)) {
                    addResourceToList(resource, personnel);
                }
            }
        }
        return personnel;
    }
    
    protected void addResourceToList(ResourceWrapper resource,
            List<NamedElementGroup> groupList) {
        // The annotation is always null here; a subclass can override getAnnotation to get a
        // suffix appended to the group name.
        String annotation = getAnnotation(resource);
        addElementGroup(groupList, resource, annotation);
    }
    
    protected String getAnnotation(ResourceWrapper resource) {
        return null;
    }

    /**
     * Resolves the ID through the GUI data model and adds a group only for an existing resource
     * instance; unknown IDs and non-instances add nothing.
     */
    protected void addElementGroup(List<NamedElementGroup> groupList, Identifier rsrcId, String annotation) {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        ResourceWrapper resource = dataModel.getResource(rsrcId);
        if (resource == null) {
            return;
        } else if (!resource.isInstance()) {
            return;
        } else {
            addElementGroup(groupList, resource, annotation);
        }
    }
    
    protected void addElementGroup(List<NamedElementGroup> groupList, ResourceWrapper resource, String annotation) {
        String name = resource.getDescriptiveName();
        if (name == null) {
            // A null descriptive name becomes empty, so the annotation alone yields a name such as
            // " (spare)".
            name = "";
        }
        if (annotation != null) {
            // Example: the name "Pump" with the annotation "spare" gives "Pump (spare)".
            name += " (" + annotation + ")";
        }
        // Each group holds exactly one element, the resource itself, which
        // IdentifierOrderComparator then orders by.
        groupList.add(new NamedElementGroup(name,
                Arrays.asList((GuiModelElementWrapper) resource)));
    }

    @PlotEventMethod({ AutoUpdateResourcesChangedEvent.class })
    public void handleAutoPopuplatedResourcesChangedEvent(AutoUpdateResourcesChangedEvent evt) {
        // Each event leads to a full re-match, which still returns early when the matching set is
        // unchanged.
        populateWithMatchingResources();
    }

    @PlotBatchEventMethod
    public void handleAutoPopuplatedResourcesBatch(List<PlotEvent> events) {
        // However many matching events a batch holds, the plot is repopulated once; a batch
        // without such an event is ignored.
        if (Iterables.any(events, Predicates.instanceOf(AutoUpdateResourcesChangedEvent.class))) {
            populateWithMatchingResources();
        }
    }
}
