package com.drarator.aurora.ui.plugins;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.logic.LinkableSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStateWrapper;
import com.drarator.aurora.ui.view.ObservableChildTab;
import com.drarator.aurora.ui.view.helpers.CloseableComponent;
import com.drarator.aurora.util.ConfigObject;

import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * A tab belonging to one of the UI plugins.
 */
public abstract class AuroraTab extends JPanel implements ObservableChildTab, CloseableComponent {
    private static final long serialVersionUID = 3273143377266878302L;

    public static final PluginMetadata METADATA = PluginMetadata.create("title", "Generic OgmaTab");

    /**
     * The title displayed when this tab is enclosed in a tabbed pane
     */
    private String _title;

    /**
     * The plot type name (not to be confused with its type)
     */
    private String _plotType;

    /**
     * True indicates that this tab is currently selected.
     */
    protected boolean _selected = true;

    /**
     * Indicates whether an AuroraTab is part of the right hand side of a split view display.
     */
    private boolean _inEditTab = false;

    /**
     * true indicates that tab has been fully created and added to the container.
     */
    protected boolean _initializationComplete = false;

    /**
     * thread-safety lock
     */
    protected Object _initializationLock = new Object();
    /**
     * true while the complete initialization is in progress
     */
    protected boolean _isInitializing = false;

    /**
     * List of listeners that should be called once the tab has been added to the GUI. 
     */
    protected List<ActionListener> _postAddTabActions = new ArrayList<ActionListener>();

    /**
     * true once this tab has been closed.
     */
    protected boolean _isClosed = false;

    /**
     * For saving and restoring the plugin's state
     */
    protected UIPluginStateWrapper _loadedState = null;

    /**
     * Returns the metadata for the plugin that created this tab. Each plugin class should define a public static field
     * named METADATA that provides this information.
     * 
     * This method uses reflection. See getMetadata(Class<? extends AuroraTab> tabclass).
     * 
     * @param tab
     * @return The metadata of the plugin that created the specified tab, or null if no metadata could be found.
     */
    public static PluginMetadata getMetadata(AuroraTab tab) {
        // The runtime class is looked up, so the metadata comes from the most-derived class that
        // declares or inherits a public METADATA field.
        return getMetadata(tab.getClass());
    }

    /**
     * Note, the correct static METADATA field is only defined in the plugin class that created this tab. If you are
     * interested in the metadata of a subclass, please specify the class explicitly.
     * 
     * @param tabclass Class of the plugin that created the tab in question
     * @return
     */
    public static PluginMetadata getMetadata(Class<? extends AuroraTab> tabclass) {
        PluginMetadata metadata = null;
        try {
            // getField also finds inherited public fields, so a subclass without its own METADATA
            // gets the nearest superclass's value. A missing or wrongly typed field is reported
            // and null is returned.
            metadata = (PluginMetadata) tabclass.getField("METADATA").get((Object)null);
        } catch (Exception e) {
            CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e);
        }
        return metadata;
    }

    /*
     * Constructor
     */

    public AuroraTab() {
        // makes sure this container takes ALL focus
        setFocusCycleRoot(true);

    }

    /*
     * Access to actions after construction
     */

    public List<ActionListener> getPostAddTabActions() {
        synchronized (_postAddTabActions) {
            // Returns a copy taken under the lock, so callers can iterate it while others add or
            // remove actions.
            return new ArrayList<ActionListener>(_postAddTabActions);
        }
    }

    public void addPostAddTabAction(ActionListener action) {
        synchronized (_postAddTabActions) {
            // Null actions are silently ignored, so the list never contains null.
            if (action != null) {
                _postAddTabActions.add(action);
            }
        }
    }

    public void removePostAddTabAction(ActionListener action) {
        synchronized (_postAddTabActions) {
            _postAddTabActions.remove(action);
        }
    }

    /**
     * Initialize the tab
     * 
     * @param dataModel
     * @param config
     */
    public void init(final SchedulingGuiDataModel dataModel, final ConfigObject config) {
        // Real setup is deferred until the tab first becomes visible, through the listener below.
        // Subclasses that override init should call super to keep that behaviour.
        new CompleteInitializationListener().attach();
    }

    /**
     * Listener for "initialize" event that triggers once the tab is added to the tab pane.
     */
    private class CompleteInitializationListener extends ComponentAdapter implements HierarchyListener {
        public void attach() {
            AuroraTab.this.addComponentListener(this);
            AuroraTab.this.addHierarchyListener(this);
        }

        public void detach() {
            // componentShown comes on the event thread, while the start (which builds the window on its own
            // thread) may be adding the tab's parents: under the tree lock, such an add never counts this
            // hierarchy listener after it is gone
            synchronized (AuroraTab.this.getTreeLock()) {
                AuroraTab.this.removeComponentListener(this);
                AuroraTab.this.removeHierarchyListener(this);
            }
        }

        @Override
        public void componentShown(ComponentEvent e) {
            callCompleteInitialization();
            detach();
        }

        @Override
        public void hierarchyChanged(HierarchyEvent e) {
            // Only a change in showing state that leaves the tab showing counts. Other hierarchy
            // changes are ignored.
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
                callCompleteInitialization();
                detach();
            }
        }

        private void callCompleteInitialization() {
            System.out.println("callCompleteInitialization");
            // run later on the event dispatch thread; repeated calls are filtered by the thread-safe method
            SwingUtilities.invokeLater(AuroraTab.this::completeInitializationThreadSafe);
        }
    }

    /**
     * For tabs that are on a tabbed pane, provides the title.
     * 
     * @return
     */
    public String getTabTitle() {
        return _title;
    }

    public void setTabTitle(String text) {
        _title = text;
    }

    public String getPlotTypeName() {
        return _plotType;
    }

    /**
     * The name of the plugin factory plugin that instantiated the tab
     * 
     * @param plotType
     */
    public void setPlotTypeName(String plotType) {
        _plotType = plotType;
    }

    @Override
    public void closing() {
        // The flag is set before deregistering, so a deferred completeInitialization that runs
        // after closing skips the post-add actions.
        _isClosed = true;
        AuroraTabManager tabMgr = GuiFacade.getAuroraTabManager();
        if (tabMgr != null) {
            tabMgr.tabRemoved(this);
        }
    }

    public boolean isClosed() {
        return _isClosed;
    }

    /**
     * Tracks whether the tab is the right tab of a split view display (i.e., is an edit tab).
     * 
     * @param editTab
     */
    public void setInEditTab(boolean editTab) {
        _inEditTab = editTab;
    }

    public boolean isInEditTab() {
        return _inEditTab;
    }

    @Override
    public void setTabSelected(boolean b) {
    }

    /**
     * This is final so the create-then-fill order is fixed. Subclasses customise it through
     * createState and buildState.
     */
    public final UIPluginState buildState() {
        UIPluginState state = createState();
        buildState(state);
        return state;
    }

    public UIPluginState createStateExternal() {
        return createState();
    }

    protected UIPluginState createState() {
        return new UIPluginState();
    }

    public void buildStateExternal(UIPluginState state) {
        buildState(state);
    }

    protected void buildState(UIPluginState state) {
        state._pluginName = getPlotTypeName();
        state._tabTitle = getTabTitle();
        // subclasses update state to save their own settings
    }

    public void setLoadedState(UIPluginStateWrapper state) {
        // keep the original persisted settings from the save file
        _loadedState = state;

        UIPluginState stateDetails = state.getState();
        // The wrapper is kept even when it has no state, so getLoadedState still returns it.
        if (stateDetails == null) {
            // can't really restore anything
            return;
        }
        restoreState(stateDetails);
    }

    public UIPluginStateWrapper getLoadedState() {
        return _loadedState;
    }

    public void restoreState(UIPluginState state) {
        setTabTitle(state._tabTitle);

        // Let the state finish loading for this tab
        state.finalizeLoad(this);
    }

    /**
     * Selection models linked to this tab, or null if there are none.
     * 
     * @return list of linkable selection models
     */
    public List<LinkableSelectionModel> getLinkedSelectionModels() {
        return null;
    }

    public JToolBar getToolBar() {
        return null;
    }

    public JMenu getMenu() {
        return null;
    }

    /**
     * Completes the initialization of the object according to the following procedure
     * 
     * 1) Inheriting classes must override completeInitialization() to do whatever initialization behaviour is needed
     * when the object is first added to a tab pane, and whenever _initializationComplete is set to false in order to
     * force re-initialization.
     * 
     * 2) Other classes should not call completeInitialization(). Instead, they should call
     * completeInitializationThreadSafe(). This function safely processes multiple simultaneous calls to
     * completeInitialization() and ensures that there is exactly one call to completeInitialization().
     */
    public void completeInitializationThreadSafe() {
        synchronized (_initializationLock) {
            // _isInitializing is cleared only after a completed run. Returning through the
            // "already initialized" branch leaves it true, so later calls return at the first
            // check.
            if (_isInitializing) {
                // we just checked -- someone else has called completeInitialization.
                return;
            }
            _isInitializing = true;
            System.out.println("Entering lock " + _initializationLock);
            if (_initializationComplete) {
                // don't do double work because we can't be guaranteed the handling is re-entrant
                System.out.println("Already initialized");
                return;
            }
            // This thread has the lock
            completeInitialization();
            // If completeInitialization throws, both flags keep their current values:
            // _isInitializing stays true, and every later call returns early.
            _initializationComplete = true;
            _isInitializing = false;
            System.out.println("Exiting lock " + _initializationLock);
        }
    }

    /**
     * Performs the initialization of the object, once is has been added to a tab pane.
     * 
     * The function is guaranteed (by completeInitializationThreadSafe()) to be called only once until the object
     * detects that it needs re-initialization and sets the _initializationComplete flag to false.
     */
    protected void completeInitialization() {
        // A closed tab never runs its post-add actions. They stay queued and are not cleared.
        if (isClosed()) {
            return;
        }
        List<ActionListener> actions = getPostAddTabActions();
        for (ActionListener postAddAction : actions) {
            postAddAction.actionPerformed(null);
        }
        // The clear runs without the list lock, so an action added by another thread while the
        // loop runs is dropped without being executed.
        _postAddTabActions.clear();
    }

    /**
     * Indicates whether or not the complete initialization has been run (the _initializationComplete flag).
     * 
     * @return
     */
    public boolean isCompleteInitialization() {
        return _initializationComplete;
    }

    /**
     * @return true unless this tab doesn't care about data changes.
     */
    public boolean isAssociatedWithCurrentFile() {
        return true;
    }

    /**
     * false indicates that the caching system shouldn't bother listening to remote edits.
     */
    public boolean usesTransientData() {
        return false;
    }

    /**
     * Whether the tab may be closed.
     * 
     * @return
     */
    public boolean isAllowedToClose() {
        return true;
    }

    /**
     * Whether the tab may be transferred to the split display.
     * 
     * @return
     */
    public boolean canTransferToSplitDisplay() {
        return true;
    }
    
    /**
     * Whether the tab may be added to a composite tab.
     * 
     * @return
     */
    public boolean canTransferToCompositeTab() {
        return true;
    }
}
