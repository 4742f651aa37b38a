/*
 * Provides the application's single main window, an abstract Swing frame whose menu bar, toolbar,
 * top component, main tab and icon come from subclasses. The constructor records the instance in a
 * static field and registers for model changes, and initialize(config) must then be called once to
 * size and place the frame, build the tab pane and wire listeners that broadcast messages on
 * resize, move, close and F12. At the end, a background thread asks for the init file to be read,
 * waits for the load to finish and only then shows the frame. The frame also acts as an observable
 * parent tab, telling registered listeners when child tabs are added, removed or reselected.
 */
package com.drarator.aurora.ui.view;

import com.google.common.collect.Lists;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessageQueryHelper;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.trees.FlexibleActivityHierarchy;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.AuroraTabManager;
import com.drarator.aurora.ui.plugins.plot.GlobalTabSelectionModel;
import com.drarator.aurora.ui.plugins.plot.component.PlotElementDecorator;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;
import com.drarator.aurora.ui.view.helpers.MessageDisplayer;
import com.drarator.aurora.ui.view.helpers.WarningMessageDisplayer;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.tabs.AuroraTabbedPane;
import com.drarator.aurora.ui.view.trees.FlexHierEditUi;
import com.drarator.aurora.ui.view.trees.TreeAndEditorPane;
import com.drarator.aurora.ui.view.trees.TreePanel;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.terminology.TerminologyManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main Application frame and GUI container.  Subscribes to GUI window messages.
 */
public abstract class AuroraGui extends JFrame implements
		DataChangeListener, ObservableParentTab {
	/**
	 * Given to the tabbed pane so that closing a tab reaches the parent-tab listeners through
	 * notifyChildTabRemoved.
	 */
	private class ClosingTabCallback implements Callback<AuroraTab> {
		@Override
        public void callback(AuroraTab tab) {
			notifyChildTabRemoved(tab);
		}
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(AuroraGui.class);
	
	/**
	 * Name of the message that initialize sends once, carrying the frame width and height less
	 * _margin.
	 */
	public static final String GUI_INIT_MSG = "GuiWindowInit";
	
	/**
	 * Label of the custom filter entry that maybeEmbroiderTreeAndEditorTab adds to hierarchy tree
	 * panels.
	 */
	public static final String STRUCTURED_HIERARCHY_FILTER = "Structured Hierarchy";

	
	private static final long serialVersionUID = 1541564844459747070L;

	/**
	 * Holds the one frame; the constructor sets it and throws if it is already set, so a second
	 * AuroraGui can never be built.
	 */
	protected static JFrame _mainWindow = null;

	protected static int _width = 0;
	protected static int _height = 0;

	/**
	 * Subtracted from both frame dimensions in the init message; with the value 0 the message
	 * carries the full frame size.
	 */
	protected static int _margin = 0;


	// Other fields
	protected SchedulingGuiDataModel _dataModel;

	protected GlobalTabSelectionModel _tabSelectionMgr;

	protected MainAuroraTab _mainTab;

	protected JTabbedPane _mainTabs;

	protected JMenuBar _menuBar = null;
	protected JToolBar _toolBar = null;
	protected JComponent _topComponent = null;

    /**
     * Read through getPreferenceInfo; it stays empty unless an initGuiPreferences override fills
     * it.
     */
    protected Map<String,Object> _guiPreferences = new HashMap<String,Object>();

	private ContextMenuBuilder _contextMenuBuilder = null;

	/**
	 * When set, isChildTabActive treats this tab as the only active child and ignores the tab
	 * pane's selection.
	 */
	private ObservableChildTab _overriddenTabSelection;

	/**
	 * Extra child tabs that are reported by getChildTabs and count as active even when they are
	 * not selected in the tab pane.
	 */
	private final List<ObservableChildTab> _additionalTabSelection = Lists.newArrayList();

	/**
	 * Notification loops iterate over a copy of this list, so a listener may add or remove
	 * listeners while it is being called.
	 */
	private final List<ObservableParentTabListener> _parentTabListeners = Lists.newArrayList();

	private ProgressBarSubscriber _progressBarSubscriber;

	protected static String _title = "Aurora";

	/**
	 * A null data model is accepted here and then no change listener is registered, but initialize
	 * passes the model on to the main tab and the terminology listener reads it.
	 */
	public AuroraGui(String title, SchedulingGuiDataModel dataModel) {
		super(title);

		if (_mainWindow != null) {
			throw new RuntimeException("You must only instantiate one AuroraGui!");
		}

		_mainWindow = this;

		_dataModel = dataModel;

		if (_dataModel != null) {
			_dataModel.getChangeHandler().addDataChangeListener(this);
		}

		// Runs from the base constructor, so an override executes before the subclass constructor
		// body and cannot rely on subclass fields being set.
		initGuiPreferences();
	}
	
	/** Add any Gui Preferences not covered by the default 
	 * 
	 */
	protected void initGuiPreferences() {

	}
	
 
	/** Accessor for Gui preferences hashmap.
	 * 
	 * @param prefKey
	 * @return
	 */
	public Object getPreferenceInfo(String prefKey) {
		// Returns null for a key that was never stored.
		return _guiPreferences.get(prefKey);
	}

	public String getUserId() {
		return GuiFacade.getUsername();
	}

	public JFrame getWindow() {
		return _mainWindow;
	}

	public GlobalTabSelectionModel getTabSelectionModel() {
		return _tabSelectionMgr;
	}

	public ProgressBarSubscriber getProgressBarSubscriber() {
		return _progressBarSubscriber;
	}

	/** Initialize gui upon start
	 *
	 * @param config
	 */
	public final void initialize(ConfigObject config) {

		// Refreshes the look and feel of the frame before any child components are built.
		SwingUtilities.updateComponentTreeUI(AuroraGui.this);

		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// The insets hold the screen space taken by taskbars and similar areas, and they are
		// removed from both the size limits and the centring.
		Insets in = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());

		String width = config.getStringParam("WindowWidth");
		String height = config.getStringParam("WindowHeight");
		// Size is applied only when both keys are present; otherwise the frame keeps its current
		// size.
		if (width != null && height != null) {
			int xdim;
			try {
				// The value is capped at the usable width: on a 1920-wide screen with zero insets,
				// "2500" gives 1920, "1200" gives 1200, "full" gives 1920 and any other text gives
				// 800.
				xdim = Math.min(Integer.parseInt(width), d.width - in.left - in.right);
			} catch (NumberFormatException nfe) {
				if (width.equals("full"))
					xdim = d.width - in.left - in.right;
				else
					xdim = 800;
			}

			int ydim;
			try {
				// Height follows the same rules, and any unparsable value other than "full" falls
				// back to 600.
				ydim = Math.min(Integer.parseInt(height), d.height - in.top - in.bottom);
			} catch (NumberFormatException nfe) {
				if (height.equals("full"))
					ydim = d.height - in.top - in.bottom;
				else
					ydim = 600;
			}

			setSize(xdim, ydim);
		}

		String x = config.getStringParam("WindowX");
		String y = config.getStringParam("WindowY");
		if (x != null && y != null) {
			int xpos;
			try {
				xpos = Integer.parseInt(x);
			} catch (NumberFormatException nfe) {
				// Centring reads getWidth(), so it depends on the size having been set above; for
				// example, a 1920 screen with zero insets and a 1200 frame gives xpos 360.
				if (x.equals("center"))
					xpos = in.left + (d.width - in.right - in.left - getWidth()) / 2;
				else
					xpos = 0;
			}

			int ypos;
			try {
				ypos = Integer.parseInt(y);
			} catch (NumberFormatException nfe) {
				if (y.equals("center"))
					ypos = in.top + (d.height - in.top - in.bottom - getHeight()) / 2;
				else
					ypos = 0;
			}

			setLocation(xpos, ypos);
		}

		setIcon();

		// Setup Tab selection manager
		_tabSelectionMgr = new GlobalTabSelectionModel(this);

		// Setup menu bar.
		_menuBar = createMenuBar(config);

		// A null menu bar is allowed, but createToolBar must not return null because the next call
		// uses its result directly.
		if (_menuBar != null)
			setJMenuBar (_menuBar);

		_contextMenuBuilder = createDomainContextMenuBuilder(config);
		// Closing the window does not dispose of it; the listener from createWindowListener only
		// sends GuiWindowDestroyed.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		_toolBar = createToolBar(config);
		_toolBar.setFloatable(false);

		// Setup Top component
		_topComponent = createTopComponent(config);

		getContentPane().add(_topComponent, BorderLayout.NORTH);

		// Setup Main Tabs
		_mainTabs = new AuroraTabbedPane(new ClosingTabCallback());
		_mainTabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

		// Setup Main Tab
		_mainTab = createAndRegisterMainTab();

		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {/*ignore*/}

		// The main tab is initialised before it is added to the pane and is marked unclosable.
		_mainTab.init(_dataModel, config);
		_mainTab.setAllowedToClose(false);
		_mainTabs.addTab(_mainTab.getTabTitle(), _mainTab);
		// The selection notice that follows does nothing yet, because the frame stays invisible
		// until the background thread below shows it.
		notifyChildTabAdded(_mainTab);
		notifyChildTabSelectionChanged();

		// The listener is registered after the first tab is added, so adding the main tab does not
		// trigger a selection notice.
		_mainTabs.addChangeListener(new ChangeListener() {
			@Override
            public void stateChanged(ChangeEvent e) {
				notifyChildTabSelectionChanged();
			}
		});

		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {/*ignore*/}

		getContentPane().add(_mainTabs, BorderLayout.CENTER);

		// Subscribe window to handle closing Gui.
		this.addWindowListener(createWindowListener());

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				sendResizeMessage();
			}

			@Override
			public void componentMoved(ComponentEvent e) {
				sendResizeMessage();
			}
		});

		addWindowStateListener(new WindowStateListener() {
			@Override
			public void windowStateChanged(WindowEvent e) {
				sendResizeMessage();
			}
		});

        // Bound to F12 below, this action sends a DisplayInterventions message with an empty field
        // map.
        AbstractAction displayInterventions = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent ae) {
            	AuroraMessage msg = new AuroraMessage("DisplayInterventions", new HashMap<String,Object>());
            	GuiFacade.getDispatcher().sendMessage(msg);
            }
        };

		// When a type's label function changes, the flow tree reloads from its root so that every
		// node is drawn again.
		GuiFacade.getTerminologyManager().addTerminologyListener(
				new TerminologyManager.I_TerminologyListener() {

					@Override
					public void functionForTypeChanged(String type,
							PlotLabelFunction function) {
						DefaultTreeModel treeModel = _dataModel.getFlowTreeData().getTreeModel();
						treeModel.nodeStructureChanged((TreeNode) treeModel.getRoot());
					}
				});

        // WHEN_IN_FOCUSED_WINDOW makes F12 work wherever focus is inside this frame.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                                        put(KeyStroke.getKeyStroke("F12"), "displayInterventions");
        getRootPane().getActionMap().put("displayInterventions", displayInterventions);
		_progressBarSubscriber = new ProgressBarSubscriber();

		// Issue GuiInit message
	    Map<String,Object> propMap = new HashMap<String,Object>(2);
	    Dimension dim = this.getSize();
	    propMap.put("width", (int)dim.getWidth() - _margin);
	    propMap.put("height", (int)dim.getHeight() - _margin);
	    AuroraMessage msg = new AuroraMessage(GUI_INIT_MSG, propMap);
	    GuiFacade.getDispatcher().sendMessage(msg);

		// This replaces the constructor's title with getApplicationName(), which returns an empty
		// string unless a subclass overrides it.
		this.setTitle(getApplicationName());

		initDashboard();

		completeInitialization();
		
		LOGGER.info("AuroraGui initialized...");

		// Runs off the calling thread because sendMessage on the helper waits for
		// ClientCompleteLoad or for the 3000 timeout to pass, and the frame becomes visible only
		// after that.
		new Thread() {
			@Override
            public void run() {
				// Request the init file to be read, waiting for the load to complete, then show the window.
				MessageQueryHelper initMessageHelper =
						new MessageQueryHelper(MessagingFacade.uiDispatcher(), "ClientCompleteLoad");
				initMessageHelper.setTimeout(3000);
				AuroraMessage readInitMessage =  new AuroraMessage("ClientReadInitFile");
				readInitMessage.setField("translated", Boolean.TRUE);
				initMessageHelper.sendMessage(readInitMessage);

				LOGGER.debug("Showing AuroraGui...");

				AuroraGui.this.setVisible(true);
			}
		}.start();
	}

	/** Initialize the dashboard that will be displayed to the right of the data tabs for this domain.
	 * 
	 * This is a no-op by default.  Subclasses can override createDashboard to supply a JPanel to display 
	 * persistently as a dashboard next to the main GUI display.
	 */
	protected void initDashboard() {
	    // When createDashboard returns null, nothing is added to the east side.
	    JPanel dashboard = createDashboard();
	    if (dashboard != null)
	    	getContentPane().add(dashboard, BorderLayout.EAST);
	}

	/** Create the dashboard panel that will be displayed to the right of the data tabs for this domain.
	 * 
	 * This method is defined to be overridden by the calling code.
	 */
	protected JPanel createDashboard() {return null;}

	/** Call this after TreeAndEditorPane is created to make any modifications requiring access to components of A&ETP
	 * 
	 * Not all customizations will necessarily apply to all domains.
	 * 
	 * @param treeAndEditorPane
	 */
	public void maybeEmbroiderTreeAndEditorTab(TreeAndEditorPane treeAndEditorPane) {
		TreePanel panel = treeAndEditorPane.getTreePanel();
		// A missing tree panel leaves data null, so the instanceof test below fails and no filter
		// is added.
		TreePanelData data = panel == null ? null : panel.getOgmaTreeData();
		// The structured-hierarchy filter is offered only for flexible hierarchy data and only
		// when the configured domain differs from one specific value.
		if (data instanceof FlexibleActivityHierarchy && !ConfigObject.DOMAIN.equals("Los Alamos National Laboratories")) {
			//today implemented as a custom filter
			panel.addCustomFilterBoxItem(STRUCTURED_HIERARCHY_FILTER, new StructuredHierarchyUiCustomizer(panel));
		}
	}

	/** Enables hierarchy mode when the "Structured Hierarchy" custom filter is selected.
	 * 
	 */
	private class StructuredHierarchyUiCustomizer implements Runnable {
		private TreePanel _treePanel;

		private JButton _hierButton;

		/**
		 * Subscribes to the start-new and start-load messages so that the hierarchy button is
		 * taken out of the function toolbar whenever another file is started.
		 */
		private StructuredHierarchyUiCustomizer(TreePanel treePanel) {
			_treePanel = treePanel;
			Subscriber resetListener = new Subscriber() {
				@Override
				public boolean receiveMsg(AuroraMessage msg) {
					if (_hierButton != null)
						_treePanel.getFnPanel().remove(_hierButton);
					return true;
				}};

				GuiFacade.getDispatcher().subscribeToMessage(FileManager.START_NEW, resetListener);
				GuiFacade.getDispatcher().subscribeToMessage(FileManager.START_LOAD, resetListener);
		}

		@Override
		public void run() {
			@SuppressWarnings("unchecked")
			List<IntermediateActivityLayerManager.LayerDefinition> layerDefs =
				(List<IntermediateActivityLayerManager.LayerDefinition>)
				GuiFacade.getGuiDataModel().getGlobal("cluster layers");
			// If no cluster layers are stored yet, the user must confirm first because the switch
			// cannot be undone; if layers already exist, the switch happens at once.
			if (layerDefs == null || layerDefs.size() == 0) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Shown through invokeLater so that the dialog is created on the event
						// dispatch thread; answering No resets the filter box to INSTANCES.
						int result = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(),
								"Are you sure you want to switch to structured hierarchy mode?\n" +
								"It will allow you to define content by position or other grouping criteria,\n" +
								"But you will not be able to change out of the structured hierarchy mode once you have entered it.",
								"Confirm Mode Change", JOptionPane.YES_NO_OPTION);

						if (result == JOptionPane.YES_OPTION)
							switchToStructuredHierarchyMode();
						else
							_treePanel.setCustomFilterBoxSelection(TreePanelData.TypeInstanceFilter.INSTANCES);
					}
				});
			} else switchToStructuredHierarchyMode();
		}

		/**
		 * This clears the secondary filter and applies the change, opens the hierarchy dialog
		 * straight away, and locks the filter box so the mode cannot be left. It then inserts a
		 * button at index 1 of the function toolbar that reopens the dialog.
		 */
		private void switchToStructuredHierarchyMode() {
			_treePanel.getFilterInfo().getCriteriaCoordinator().setSecondaryFilter(null);
			_treePanel.getFilterInfo().filtersChanged();
			new SetHierarchyAction().actionPerformed(null);
			_treePanel.disableCustomFilterBox();
			JToolBar fnPanel = _treePanel.getFnPanel();
			_hierButton = new JButton(new SetHierarchyAction());
			_hierButton.setToolTipText("Define container hierarchy");
			fnPanel.add(_hierButton, 1);
		}
	}

	/**
	 * While the data model is loading the action does nothing; otherwise it opens the flexible
	 * hierarchy editor owned by the main window.
	 */
	protected class SetHierarchyAction extends AbstractAction {
		public SetHierarchyAction() {
			super("Define Hierarchy", SchedulingGuiUtil.HIER_ICON);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (GuiFacade.getGuiDataModel().getIsLoading())
				return;
			FlexHierEditUi flexHierUi = new FlexHierEditUi(_dataModel);
			flexHierUi.showFlexHierDialog(getMainWindow());
		}
	}

	protected void sendResizeMessage() {
		 // Both bits of MAXIMIZED_BOTH must be set, so a frame maximised only horizontally reports
		 // false.
		 boolean maximized = (getExtendedState() & MAXIMIZED_BOTH) == MAXIMIZED_BOTH;
		 AuroraMessage msg = new AuroraMessage("GuiWindowResized");
		 msg.setField("bounds", getBounds());
		 msg.setField("maximized", maximized);
		 msg.setField("single side message", Boolean.TRUE);
		 GuiFacade.getDispatcher().sendMessage(msg);
	}

	/**
	 * Subscribes the displayers for warning and plain messages; an override that skips super loses
	 * both subscriptions.
	 */
	protected void completeInitialization() {

		GuiFacade.getDispatcher().subscribeToMessage("DisplayWarning",
				new WarningMessageDisplayer(GuiFacade.getGui()));
		GuiFacade.getDispatcher().subscribeToMessage("ShowMessage",
				new MessageDisplayer());

	}

	protected abstract void setIcon();

	protected void setIcon(String name) {
		Toolkit tk = Toolkit.getDefaultToolkit();

		// Only exceptions thrown by the call itself are caught here, because Toolkit.getImage
		// loads the image lazily.
		try {
			Image frameIcon = tk.getImage(name);
			this.setIconImage(frameIcon);
		} catch (Exception e) {
			LOGGER.warn("Icon not available: " + name);
		}
	}

	protected void setIcon(ImageIcon icon) {
		if (icon != null) {
			this.setIconImage(icon.getImage());
		} else {
			LOGGER.warn("Icon not available for frame.");
		}
	}

	public void setWindowTitle(String newTitle) {
		// The title is also kept in the static _title field, so every reader of that field sees
		// the change.
		_title = newTitle;
		this.setTitle(newTitle);
	}

	public String getApplicationName() {
		return "";
	}

	public void clear() {
	}

	public JTabbedPane getMainTabs() {
		return _mainTabs;
	}

	/**
	 * Every model change repaints the whole frame.
	 */
	@Override
	public void changedState(DataChangeEvent dce) {
		/* Model changed - update Gui view...*/
		this.repaint();
	}

	protected WindowListener createWindowListener() {
		WindowAdapter listener = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				AuroraMessage msg = new AuroraMessage("GuiWindowDestroyed", new HashMap<String,Object>());
				GuiFacade.getDispatcher().sendMessage(msg);
			}
		};

		return listener;
	}

	/** Get the top-level Window frame.
	 */
	public static JFrame getMainWindow() {
		return _mainWindow;
	}

	// Accessor methods
	//===================

	public JMenuBar getMainMenuBar() {
		return _menuBar;
	}

	public JToolBar getToolBar() {
		return _toolBar;
	}

	public ContextMenuBuilder getDomainContextMenuBuilder() {
		return _contextMenuBuilder;
	}

	public abstract AuroraTabManager getAuroraTabManager();

	public abstract JMenuBar createMenuBar(ConfigObject config);

	protected abstract ContextMenuBuilder createDomainContextMenuBuilder(ConfigObject config);

	public abstract JToolBar createToolBar(ConfigObject config);

	public abstract JComponent createTopComponent(ConfigObject config);

	protected abstract MainAuroraTab createAndRegisterMainTab();

	public MainAuroraTab getMainTab() {
		return _mainTab;
	}

	/** Retrieve the file-specific list of decorators for plot elements.
	 * Returns null by default.
	 */
	public List<PlotElementDecorator> getPlotElementDecorators() {
		return null;
	}


	/**
	 * Nothing is sent while the frame is hidden, which covers the whole time before the background
	 * thread shows it.
	 */
	protected void notifyChildTabSelectionChanged() {
		if (!isVisible())
			return;

		for(ObservableParentTabListener listener : Lists.newArrayList(_parentTabListeners)) {
			listener.childTabsChanged(this);
		}
	}

	/**
	 * Unlike selection changes, additions and removals are sent even while the frame is hidden.
	 */
	protected void notifyChildTabAdded(ObservableChildTab child) {
		for(ObservableParentTabListener listener : Lists.newArrayList(_parentTabListeners)) {
			listener.childTabAdded(this, child);
		}
	}

	protected void notifyChildTabRemoved(ObservableChildTab child) {
		for(ObservableParentTabListener listener : Lists.newArrayList(_parentTabListeners)) {
			listener.childTabRemoved(this, child);
		}
	}

	@Override
	public void setTabSelected(boolean b) {
	}

	/**
	 * Lists the extra tabs first, followed by the tab-pane components that implement
	 * ObservableChildTab; a tab that appears in both places is listed twice.
	 */
	@Override
	public Iterable<? extends ObservableChildTab> getChildTabs() {
		List<ObservableChildTab> children = Lists.newArrayList();

		children.addAll(_additionalTabSelection);

		if (getMainTabs() != null) {
			for(Component c : getMainTabs().getComponents())
				if( c instanceof ObservableChildTab)
					children.add( (ObservableChildTab) c);
		} else {
			return children;
		}

		return children;
	}

	/**
	 * An override tab takes priority over everything; otherwise a child is active if it is in the
	 * extra list or is the pane's selected component.
	 */
	@Override
	public boolean isChildTabActive(ObservableChildTab child) {
		if (_overriddenTabSelection != null) {
			if (_overriddenTabSelection == child) {
				return true;
			} else {
				return false;
			}
		}

		if (!_additionalTabSelection.contains(child)) {
			if (getMainTabs() == null || getMainTabs().getSelectedComponent() != child) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void addParentTabListener(ObservableParentTabListener l) {
		_parentTabListeners.add(l);
	}

	@Override
	public void removeParentTabListener(ObservableParentTabListener l) {
		_parentTabListeners.remove(l);
	}

}
