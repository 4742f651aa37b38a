package com.drarator.aurora.ui.plugins.plot.component;

import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GlobalSelectionModel;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.control.DragSelectionControl;
import com.drarator.aurora.ui.plugins.plot.control.PlotBackgroundPopupMenuContext;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementControl;
import com.drarator.aurora.ui.plugins.plot.control.ZoomControl;
import com.drarator.aurora.ui.plugins.plot.events.AddPlotElementEvent;
import com.drarator.aurora.ui.plugins.plot.events.EditPlotElementEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotBatchEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotCriteriaStyleChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotElementEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotLabelsEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsEntityResetEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRebuildEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsReconfigureEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotRecalculateBoundsEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotRepaintEvent;
import com.drarator.aurora.ui.plugins.plot.events.RecreatePlotElementsEvent;
import com.drarator.aurora.ui.plugins.plot.events.RemoveAllPlotElementsEvent;
import com.drarator.aurora.ui.plugins.plot.events.RemovePlotElementEvent;
import com.drarator.aurora.ui.plugins.plot.legend.SchedulingPlotLegend;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupLayer;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupLogic;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupShape;
import com.drarator.aurora.ui.plugins.plot.markup.OverflowMarkupManager;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.actions.DeleteActivityAction;
import com.drarator.aurora.ui.view.menu.ContextMenuFactory;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.swingworker.ProgressUpdatingSwingWorker;
import com.drarator.aurora.util.swingworker.SwingWorkerHelpers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.annotation.Nonnull;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.MouseInputAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the basic Swing component of a plot. It has access to a 
 * PlotLogic which provides the PlotElements some geometry outside the scope of an individual PlotElement.
 * It can forward some events to the PlotLogic.
 */
public abstract class PlotPanel extends JPanel {
	/** Whether to run recreates in a separate thread */
	public static boolean RUN_RECREATE_IN_SEP_THREAD = true;

	/** Whether to run individual element addition in a separate thread */
	public static boolean BATCH_RUN_ADD_IN_SEP_THREAD = true;

	private static final long serialVersionUID = -2297777099662315692L;
	/** An instance of the Logger class */
	private static final Logger LOGGER = LoggerFactory.getLogger(PlotPanel.class);

	/** Layered pane linkage */
	public final static Integer TOP_LAYER =
			JLayeredPane.PALETTE_LAYER + 35;		// for the zoom window
	public final static Integer MARKUP_LAYER =
			JLayeredPane.PALETTE_LAYER + 30;
	public final static Integer OVERLAY_LAYER =
			JLayeredPane.PALETTE_LAYER + 25;
	public final static Integer LABEL_LAYER =
			JLayeredPane.PALETTE_LAYER + 20;		// for labels
	public final static Integer SELECTED_LAYER =
			JLayeredPane.PALETTE_LAYER + 15;		// for selected elements
	public final static Integer ELEMENT_LAYER =
			JLayeredPane.PALETTE_LAYER + 10;		// for plot elements
	public final static Integer LINK_LAYER =
			JLayeredPane.PALETTE_LAYER + 5;		// for link elements
	public final static Integer BACKGROUND_LAYER =		// for background images
			0;


	/* Scrollbar sensitivity, measured in pixels wide a margin around the view rectangle */
	public static final int SCROLL_SENSITIVITY = 10;

	/** The {@link PlotLogic} responsible for this plot. */
	protected PlotLogic _logic;

	/* Holds the background image */
	protected PlotBackground _background;

	/* Holds the overlay */
	private JComponent _overlay;

	/* The enclosing scroll pane, looked up lazily */
	protected JScrollPane _scrollPane;

	/** Mapping of element keys to PlotElements */
	protected Map<Object, PlotElement> _elements;

	/* Layer for drawing in-progress zoom window */
	private final ZoomWindowLayer _zoomWindowLayer;

	/* The layer in which the labels are painted */
	private final LabelLayer _labelLayer;

	/* Layer for selected objects */
	private final SelectionLayer _selectionLayer;

	/* Layer for the PlotElement components */
	protected final JComponent _plotElementLayer;

	/* Layer for user-made shape markup */
	protected final MarkupLayer _markupLayer;

	/* This flag tells us if the last operation was an Add. */
	protected boolean _seriesOfAdds = false;

	/* Response to mouse dragging for zooming */
	protected ZoomControl _zoomControl;

	/* Response to mouse dragging for selecting */
	protected DragSelectionControl _dragSelectionControl;

	/* Response to mouse dragging for scrolling the plot */
	private final ScrollHandListener _scrollControl;

	/* Response to mouse motion to update the status bar */
	private final StatusUpdatingListener _statusUpdatingControl;

	/* Our selection model */
	private final PlotSelectionModel _selectionModel;

	/* Do we need to recalculate the sorted-element cache? */
	boolean _sortOrderValid = false;

	/* Cached sorted list */
	private List<PlotElement> _cachedSortedList;

	/* Status label. May be null! */
	private JLabel _statusLabel;

	/* Listeners */
	private final List<PlotPanelListener> listeners = new ArrayList<>();

	/* Owning display */
	private PlotDisplay _plotDisplay;

	/* Layered pane used to overlap graphics */
	protected final JLayeredPane _layeredPane;

	private List<PlotElementDecorator> _plotElementDecorators;

	/* The event handler, which forwards plot events to this instance */
	private PlotEventHandler _eventHandler;

	/* Registry of the mouse listeners applied to each PlotElement */
	protected PlotElementMousingRegistry _elementMouseListenerRegistry = new PlotElementMousingRegistry();

	/* Whether the plot is in the process of rebuilding. */
	protected boolean _isRebuilding = false;

	/* The behavior for when we're notified to rebuild or rescale. */
	private final PlotRebuildBatchingBehavior _rebuildBatchingBehavior = new ImmediateRebuildBehavior();

	private PlotElementControl _plotElementControl;

	/** Elements added successively during recreation */
	List<PlotElement> _addQueue = new LinkedList<PlotElement>();

	/* Number of nested invocations of rescale */
	private int _recursiveRescaleCount = 0;

	/* Whether we're currently rescaling, but don't allow re-entry */
	private boolean _rescaling = false;

	/* Whether we're currently rebuilding, but don't allow re-entry */
	private boolean _rebuilding = false;

	private boolean _overridingStatusText = false;

	private Timer _overridingStatusTimer;

	/** Stores information about rebuilds in progress. A stack is kept to handle
	 * re-entrant nesting of rebuilds.
	 */
	protected Stack<RebuildInfo> _rebuildInfo = new Stack<RebuildInfo>();

	private boolean _ignoredLastRebuildRequest = false;

	/**
	 * Class constructor
	 * @param logic the PlotLogic responsible for this plot
	 * @param eventHandler the PlotEventHandler that will be forwarding plot events
	 */
	public PlotPanel(PlotLogic logic, PlotEventHandler eventHandler) {
		super(new BorderLayout());
		_logic = logic;
		_eventHandler = eventHandler;
		// The handler is bound to this panel before any listener is attached, so events it
		// forwards can reach the panel while the constructor is still running.
		_eventHandler.setPlotPanel(this);
		_elements = new HashMap<Object, PlotElement>();
		_zoomControl = createZoomControl();
		_selectionModel = createSelectionModel();
		_dragSelectionControl = createDragSelectionControl();
		_scrollControl = new ScrollHandListener();
		_statusUpdatingControl = new StatusUpdatingListener();
		_eventHandler.attachListeners(this);

		if(_selectionModel != null)
			GlobalSelectionModel.getInstance().registerSelectionModel(_selectionModel);

		_plotElementLayer = new JPanel(null);
		_plotElementLayer.setOpaque(false);
		// we copy hotkey commands to the element layer so that the plot will respond even if
		// the user happens to drill down. Without this command, the hotkeys would only work 
		// if PlotElementControl had focus, which won't be the case for drilled down elements. 
		if(RoleManager.getInstance().isOfLevel(UserAuthority.UserLevel.READ_ONLY)) {
			_plotElementLayer.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0),"doDelete");
			_plotElementLayer.getActionMap().put("doDelete",new AbstractAction() {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					handleDeleteRequest(e);
				}
			});
		}

		_layeredPane = new JLayeredPane() {
			private static final long serialVersionUID = 1L;

			@Override
			public void setBounds(int x, int y, int width, int height) { 
				// The pane always takes the logic's plot size, ignoring the width and height it
				// was given. Every child that is not statically sized is stretched to fill it.
				Dimension d = _logic.getPlotSize();
				super.setBounds(x, y, d.width, d.height); 

				// If any components were added after we were instantiated, make them our size
				// Any concrete subclasses that use a preferred size will still override it, as we
				// don't break at the first match

				for(Component component : getComponents()) {
					if(!isStaticallySized(component))
						component.setBounds(0, 0, d.width, d.height);
				}
			}
		};
		// The layered pane must be added before anything is placed in it, because addToLayeredPane
		// writes to _layeredPane directly.
		addLayeredPane();

		addToLayeredPane(_plotElementLayer, ELEMENT_LAYER);

		_markupLayer = new MarkupLayer(_logic.getMarkupLogic(), this);
		addToLayeredPane(_markupLayer, MARKUP_LAYER);
		if(_zoomControl != null) {
			addMouseListener(_zoomControl);
			addMouseMotionListener(_zoomControl);
			addMouseWheelListener(_zoomControl);
		}

		if(_dragSelectionControl != null) {
			addMouseListener(_dragSelectionControl);
			addMouseMotionListener(_dragSelectionControl);
		}

		addMouseListener(_scrollControl);
		addMouseMotionListener(_scrollControl);

		addMouseListener(_statusUpdatingControl);
		addMouseMotionListener(_statusUpdatingControl);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				tryShowPopup(e);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				tryShowPopup(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// if it was a popup event, then we shouldn't count it as a click
				if(tryShowPopup(e)) {
					return;
				}

				if(_selectionModel != null)
					_selectionModel.clearSelection();

				_markupLayer.getSelectionModel().clearSelection();
			}
		});

		_zoomWindowLayer = new ZoomWindowLayer();
		// The zoom window sits on TOP_LAYER so the drag rectangle paints above selections and
		// markup.
		addToLayeredPane(_zoomWindowLayer, TOP_LAYER);         // stacks above selection

		_labelLayer = new LabelLayer(this);
		addToLayeredPane(_labelLayer, LABEL_LAYER);

		_selectionLayer = createPrimarySelectionLayer();
		addToLayeredPane(_selectionLayer, SELECTED_LAYER);    // stacks above plot elements

		SelectionLayer secondarySelectionLayers[] = createSecondarySelectionLayers();
		if(secondarySelectionLayers != null) {
			for(SelectionLayer selLayer : secondarySelectionLayers)
				addToLayeredPane(selLayer, SELECTED_LAYER-1);
		}

		// init runs after the selection layers exist, so any listeners it attaches have layers to
		// reach.
		if(_selectionModel != null)
			_selectionModel.init();
			// have to call _after_ we create the selection layer

		ToolTipManager.sharedInstance().registerComponent(this);

		setFocusCycleRoot(true);
	}

	/**
	 * Whether the given component is statically sized. This is true for a SchedulingPlotLegend
	 * and false otherwise, but can be overridden by subclasses adding components to the layered pane.
	 */
	protected boolean isStaticallySized(Component component) {
		if(component instanceof SchedulingPlotLegend)
			return true;
		else
			return false;
	}

	public PlotEventHandler getEventHandler() {
		return _eventHandler;
	}

	public void addToLayeredPane(Component comp, Integer layer) {
		_layeredPane.add(comp, layer);
	}

	public void removeFromLayeredPane(Component comp) {
		_layeredPane.remove(comp);
	}


	@Deprecated
	@Override
	public void add(Component comp, Object constraints) {
		super.add(comp, constraints);
	}

	@Deprecated
	@Override
	public Component add(Component comp) {
		return super.add(comp);
	}

	@Deprecated
	@Override
	public void remove(Component comp) {
		super.remove(comp);
	}

	/**
	 * Add the layered pane. Subclasses can implement this to add inset borders, etc.
	 */
	protected void addLayeredPane() {
		add(_layeredPane);
	}

	/**
	 * Resizes the layered pane. Also gets called with setBounds(), but can be called
	 * at other times if the preferred size changes.
	 */
	protected void resizeLayeredPane() {
		Dimension d = _logic.getPlotSize();
		_layeredPane.setBounds(0, 0, d.width, d.height);
	}

	/**
	 * @return the ZoomControl for this plot panel. Defaults to null.
	 */
	protected ZoomControl createZoomControl() {
		return null;
	}

	/**
	 * @return the DragSelectionControl for this plot panel. Defaults to null.
	 */
	protected DragSelectionControl createDragSelectionControl() {
		return null;
	}

	/**
	 * @return the SelectionModel for this plot panel. It is optional
	 *			to override this. Defaults to new PlotSelectionModel(getLogic()).
	 */
	protected PlotSelectionModel createSelectionModel() {
		return new PlotSelectionModel(getLogic());
	}

	public PlotSelectionModel getSelectionModel() {
		return _selectionModel;
	}

	/**
	 * @return the SelectionLayer for this plot panel. If the implementation
	 *			of this is a subclass then one can get more selection-specific
	 *			information from the layer.
	 */
	protected SelectionLayer createPrimarySelectionLayer() {
		return new SelectionLayer(this);
	}

	/**
	 * Plots that need more than a single layer for selection should override this method.
	 * @return secondary selection layers. Defaults to null.
	 */
	protected SelectionLayer[] createSecondarySelectionLayers() {
		return null;
	}

	public OverflowMarkupManager.OverflowMarkupHelper getOverflowMarkupHelper() {
		return null;
	}

	/**
	 * @return An Area consisting of all portions of the panel that are taken up by
	 * PlotElements and Markup shapes.
	 */
	public Area getFilledSpace() {
		Area filledSpace = null;
		for(PlotElement element : getPlotElements()) {
			Area area = new Area(element.getBounds());
			if(filledSpace == null)
				filledSpace = area;
			else
				filledSpace.add(area);
		}

		MarkupLogic mLogic = getMarkupLayer().getLogic();
		for(MarkupShape mShape : mLogic.getMarkupShapes()) {
			Area area = new Area(mLogic.getScreenBounds(mShape));
			if(filledSpace == null)
				filledSpace = area;
			else
				filledSpace.add(area);
		}

		return filledSpace;
	}


	/**
	 * @return whether the given rectangle is overlapping any PlotElement.
	 */
	protected boolean spaceOverlapsAnyPlotElement(Rectangle region) {
		for(PlotElement element : getPlotElements()){
			if(element.getBounds().intersects(region))
				return true;
		}
		return false;
	}

	/**
	 * @return whether the given rectangle is overlapping any MarkupShape.
	 */
	private boolean spaceOverlapsAnyMarkupShape(Rectangle region) {
		MarkupLogic mLogic = getMarkupLayer().getLogic();
		for(MarkupShape mShape : mLogic.getMarkupShapes()) {
			if(mLogic.getScreenBounds(mShape).intersects(region))
				return true;
		}
		return false;
	}

	/** 
	 * Called when the containing display is closing the plot. 
	 * Override this to provide clean up.
	 * */
	public void closing() {
		if(_selectionModel != null)
			GlobalSelectionModel.getInstance().deregisterSelectionModel(_selectionModel);

		if(_plotElementControl != null) {
			_plotElementControl.closing();
		}
	}


	/**
	 * @return a List of PlotElementDecorators that present additional functionality or hints to 
	 * 		the user about PlotElements.
	 */
	public List<PlotElementDecorator> getPlotElementDecorators() {
		// Built once on first call; later changes in the global decorator list are not picked up.
		if(_plotElementDecorators == null) {
			_plotElementDecorators = new ArrayList<PlotElementDecorator>();
			List<PlotElementDecorator> list = GuiFacade.getGui().getPlotElementDecorators();
			if(list != null)
				_plotElementDecorators.addAll(list);
		}
		return _plotElementDecorators;
	}


	/* Hook into the keyboard for deleting activities */
	private void handleDeleteRequest(ActionEvent e) {
		Set<GuiModelElementWrapper> selectedElements = getSelectedElements();
		if(!selectedElements.isEmpty()){
			RoleManager roleManager = RoleManager.getInstance();
			if(!roleManager.hasSufficientAuthority(UserAuthority.UserLevel.REGULAR_USER))
				JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), "You do not have sufficient permissions to perform deletions.");
			else{
				// The element type is taken from one arbitrary element of the set. A mixed
				// selection is deleted as a whole when that element is an activity, and nothing
				// happens otherwise.
				GuiModelElementWrapper exemplar = selectedElements.iterator().next();
				String elementType = exemplar.getElementType();
				// only deletions of activities are handled
				if("activity".equals(elementType)){
					String translatedType = GuiFacade.getTerminologyManager().getTranslatedTypeName(elementType, selectedElements.size()>1);
					String name = String.format("Delete %s", translatedType);
					new DeleteActivityAction(name, selectedElements).actionPerformed(e);
				}
			}
		}
	}

	private Set<GuiModelElementWrapper> getSelectedElements() {
		Set<GuiModelElementWrapper> selectedElements = new HashSet<GuiModelElementWrapper>();
		// Selected elements whose entity or model element is null are left out, so they are never
		// passed to the delete action.
		for(PlotElement selElement : _selectionModel.getSelectedElements()){
			if(selElement.getEntity() != null && selElement.getEntity().getGuiModelElement() != null)
				selectedElements.add(selElement.getEntity().getGuiModelElement());
		}
		return selectedElements;
	}

	/* Creates a mouse listener allowing for drill down, drag and drop and hovering. */
	protected PlotElementControl createElementControl() {
		return new PlotElementControl(getSelectionModel(), getPlotDisplay());
	}

	/** Hook method to register mouse listeners for drilling down. */
	protected void registerMouseListeners() {
		_plotElementControl = createElementControl();
		if(_plotElementControl != null){
			registerPlotElementMouseListener("drag and drop", _plotElementControl);
			registerPlotElementMouseListener("pop up", _plotElementControl);
		}
	}

	public PlotElementControl getPlotElementControl() {
		return _plotElementControl;
	}

	protected void initMousingResponse(PlotElement element) {
		Set<EventListener> listeners = _elementMouseListenerRegistry.getMouseListeners();
		for(EventListener listener : listeners) {
			boolean foundType = false;
			// One listener may be both kinds and is then added for clicks and for motion.
			if(listener instanceof MouseListener) {			
				element.addMouseListener((MouseListener)listener);
				foundType = true;
			}
			if(listener instanceof MouseMotionListener) {
				element.addMouseMotionListener((MouseMotionListener)listener);
				foundType = true;
			}

			if(!foundType)
				System.out.println("WARNING: could not apply unknown event listener " + listener);
		}
	}

	/** 
	 * Register a MouseListener (or subclass) for the PlotElements of this panel.
	 * 
	 * @param key an identifier for this kind of listener
	 *
	 * @return the result of the registration in the mousing registry
	 */
	public boolean registerPlotElementMouseListener(String key, MouseListener listener) {
		return _elementMouseListenerRegistry.registerPlotElementMouseListener(key, listener);
	}


	/**
	 * @return The {@link PlotLogic} responsible for this plot.
	 */
	public PlotLogic getLogic() {
		return _logic;
	}

	/**
	 * Adds a PlotPanelListener to this PlotPanel
	 * @param listener the PlotPanelListener to add
	 */
	public void addPanelListener(PlotPanelListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes a PlotPanelListener from this PlotPanel
	 * @param listener the PlotPanelListener to remove
	 */
	public void removePanelListener(PlotPanelListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns the appropriate preferred size for this PlotPanel. This parses up
	 * the information given by the PlotLogic, scales it by the current zoom level,
	 * and returns the result.
	 */
	@Override
	public Dimension getPreferredSize() {
		// Asking for the preferred size also resizes the layered pane and notifies listeners, so
		// layout passes keep the child layers in step with the plot size.
		resizeLayeredPane();
		Dimension d = getScaledPlotSize();
		for(PlotPanelListener listener : listeners) {
			listener.panelResized(d);
		}
		return d;
	}

	/** @return the scroll pane that contains this panel. */
	public JScrollPane getScrollPane() {
		// The ancestor is looked up once and cached. A panel moved to a different scroll pane
		// keeps the first one, and stays null if none was found at the first call.
		if(_scrollPane == null)
			_scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
		return _scrollPane;
	}

	@PlotEventMethod(PlotNeedsEntityResetEvent.class)
	public void handleEntityRepopulationEvent(PlotNeedsEntityResetEvent ev) {
		if(getLogic() instanceof SchedulingPlotLogic) {
			((SchedulingPlotLogic) getLogic()).requestEntityReset();
		}
	}

	/**
	 * Handles a generic plot event to perform a rescale.
	 * @param ev the PlotEvent that forwarded the rescale request
	 */
	@PlotEventMethod(PlotNeedsRescaleEvent.class)
	public void handleRescaleEvent(PlotNeedsRescaleEvent ev) {
		if(ev.isImmediate()) {
			doRescale();
		}
		else {
			_rebuildBatchingBehavior.requestRescale();
		}
	}

	/**
	 * Handles a request to re-derive the bounds info for all plot elements.
	 * @param ev the event that we've received
	 */
	@PlotEventMethod(PlotRecalculateBoundsEvent.class)
	public void handleRecalculateBoundEvent(PlotRecalculateBoundsEvent ev) {
		recalculateBoundsForAllElements();
	}

	/**
	 * Handles a generic plot event to perform a rebuild / rescale.
	 * @param ev the PlotEvent that forwarded the rebuild request
	 */
	@PlotEventMethod(PlotNeedsRebuildEvent.class)
	public void handleRebuildEvent(PlotNeedsRebuildEvent ev) {
		if(ev.isImmediate()) {
			doRebuild();
		}
		else {
			_rebuildBatchingBehavior.requestRebuild();
		}
	}

	public List<PlotEvent> handlePartialRebuild(List<PlotEvent> events) {
		List<PlotEvent> remainderEvents = new ArrayList<PlotEvent>(events.size());
		Set<Identifier> updated = new HashSet<Identifier>();
		Set<PlotElement> updatedEls = new HashSet<PlotElement>();
		Set<PlotEntity> updatedEntities = new HashSet<PlotEntity>();

		for(PlotEvent event : events) {
			if(event instanceof RecreatePlotElementsEvent) {
				RecreatePlotElementsEvent recreateEvent = (RecreatePlotElementsEvent) event;
				PlotEntity entity = recreateEvent.getEntity();
				// An entity is recreated at most once per batch, even if several recreate events
				// name it.
				if(updatedEntities.contains(entity)) {
					continue;
				}
				updatedEntities.add(entity);
				GuiModelElementWrapper element = entity.getGuiModelElement();
				// The updated set is never filled here, so this check never skips anything;
				// duplicate suppression rests on updatedEntities and updatedEls.
				if(element != null && updated.contains(element.getId())) {
					continue;
				}

				Collection<PlotElement> plotElements = entity.getPlotElements();
				if(plotElements != null) {
					for(PlotElement plotEl : plotElements) {
						if(updatedEls.contains(plotEl))
							continue;
						updatedEls.add(plotEl);
						removePlotElement(plotEl);
					}
				}

				// The entity's element list is cleared without notification because the panel
				// already removed each element itself just above.
				entity.clearElementsQuiet();
				entity.createAndAddElements();
			}
			else {
				remainderEvents.add(event);
			}
		}

		remainderEvents.add(new PlotRecalculateBoundsEvent());

		// Events aimed at elements that were just removed and recreated would act on stale
		// objects, so they are dropped from the remainder.
		List<PlotEvent> toRemove = new ArrayList<PlotEvent>(remainderEvents.size());
		for(PlotEvent event : remainderEvents) {
			if(event instanceof PlotElementEvent) {
				PlotElement el = ((PlotElementEvent) event).getElement();
				if(updatedEls.contains(el)) {
					toRemove.add(event);
				}
			}
		}
		remainderEvents.removeAll(toRemove);
		return remainderEvents;
	}

	/**
	 * Handles an event when we are notified that plot elements are about the change properties / need
	 * to be re-selected / re-created, etc.
	 * @param ev the event to handle
	 */
	@PlotEventMethod(EditPlotElementEvent.class)
	public void handleEditPlotElementEvent(EditPlotElementEvent ev) {
		handleEditPlotElementEvent(ev.getElement(), Collections.singleton(ev.getAttribute()), true);
	}

	private final void handleEditPlotElementEvent(PlotElement element, Collection<String> editedProps, boolean rescale) {
		_seriesOfAdds = false;
		_sortOrderValid = false;
		editPlotElement(element, editedProps, rescale, false);
	}

	@PlotEventMethod(RecreatePlotElementsEvent.class)
	public void handleRecreatePlotElementsEvent(RecreatePlotElementsEvent ev) {
		_seriesOfAdds = false;
		_sortOrderValid = false;
		ev.getEntity().recreateElements();
	}

	/**
	 * Adds all queued PlotElements to the scene and clears the queue.
	 */
	public void completeBatchAddPlotElements() {
		// The queue is locked for the whole drain so that a concurrent handleAddPlotElementEvent
		// cannot append between the batch add and clear(). Otherwise that element would be lost
		// from the layer.
		synchronized(_addQueue) {
			addPlotElements(_addQueue);
			_addQueue.clear();
		}
	}

	/**
	 * Handles an event when we are notified that PlotElements have been added. Propogates
	 * the initMousingResponse and addPlotElement function calls, or queues the element
	 * while a rebuild is in progress.
	 *
	 * @param ev the event to handle
	 */
	@PlotEventMethod(AddPlotElementEvent.class)
	public void handleAddPlotElementEvent(AddPlotElementEvent ev) {
		// Mouse listeners are attached before the element is added or queued, so an element picks
		// up the registry's listeners even when its layer insertion is deferred.
		initPlotElement(ev.getElement());

		PlotElement element = ev.getElement();
		// While any rebuild is on the _rebuildInfo stack with batching enabled, the element only
		// goes into the key map now. Layer placement and the elementAdded callbacks are deferred
		// until completeBatchAddPlotElements drains the queue.
		if(BATCH_RUN_ADD_IN_SEP_THREAD && !_rebuildInfo.isEmpty()) {
			lightAddPlotElement(element);
			synchronized(_addQueue) {
				_addQueue.add(element);
			}
		}
		else {
			addPlotElement(element);
		}

		_seriesOfAdds = true;
		_sortOrderValid = false;
	}

	/**
	 * Handles an event when we are notified that PlotElements have been removed. Propogates
	 * the removePlotElement function call.
	 *
	 * @param ev the event to handle
	 */
	@PlotEventMethod(RemovePlotElementEvent.class)
	public void handleRemovePlotElementEvent(RemovePlotElementEvent ev) {
		// The removal is only short-circuited while a rebuild is on the stack and the element is
		// still queued. In that case it was only put in the map by lightAddPlotElement and never
		// added to a layer, so removing the map entry is enough and no listener is told.
		boolean dequeued = false;
		if(BATCH_RUN_ADD_IN_SEP_THREAD && !_rebuildInfo.isEmpty()) {
			synchronized(_addQueue) {
				dequeued = _addQueue.remove(ev.getElement());
			}
		}
		if(dequeued) {
			synchronized(_elements) {
				_elements.remove(ev.getElement().getElementKey());
			}
			return;
		}

		removePlotElement(ev.getElement());
		_seriesOfAdds = false;
		_sortOrderValid = false;
	}

	/**
	 * Called when the plot receives notification about removal of all its elements. 
	 * 
	 * @param ev the event to handle
	 */
	@PlotEventMethod(RemoveAllPlotElementsEvent.class)
	public void handleRemoveAllPlotElementsEvent(RemoveAllPlotElementsEvent ev) {
		removeAllPlotElements(false);
		_seriesOfAdds = false;
		_sortOrderValid = false;
	}

	/**
	 * Called when the plot is notified that it needs to reconfigure its display
	 * characteristics
	 * @param ev the event to handle.
	 */
	@PlotEventMethod(PlotNeedsReconfigureEvent.class)
	public void handleReconfigureEvent(PlotNeedsReconfigureEvent ev) {
		// Batching spans both reconfigure steps, so rebuild and rescale requests raised by the
		// element edits are coalesced.
		_eventHandler.startBatchingRebuildRescale();
		switch(ev.getReconfigureTarget()) {
		case DISPLAY_ONLY:
			reconfigureDisplay();
			break;
		default:
			reconfigureDisplay();
			reconfigureElements();
			break;
		}
		_eventHandler.stopBatchingRebuildRescale();
	}

	@PlotEventMethod(PlotCriteriaStyleChangedEvent.class)
	public void handleCriteriaChangedEvent(PlotCriteriaStyleChangedEvent ev) {
		for(PlotElement element : getPlotElements()) {
			element.clearLabelPainterCache();
		}
		updateElementAppearances();
	}

	/**
	 * Called when the plot needs to update the labels displayed on plot.
	 * @param ev the event to handle.
	 */
	@PlotEventMethod(PlotLabelsEvent.class)
	public void handlePlotLabelsEvent(PlotLabelsEvent ev) {
		for(PlotElement element : getPlotElements()) {
			element.clearLabelPainterCache();
		}
		repaint();
		_labelLayer.repaint();
	}

	/**
	 * Called when the plot needs to be repainted.
	 * @param ev the event to handle.
	 */
	@PlotEventMethod(PlotRepaintEvent.class)
	public void handlePlotRepaintEventEvent(PlotRepaintEvent ev) {
		repaint();
	}


	@PlotBatchEventMethod
	public void handlePlotBatchEvent(List<PlotEvent> events) {
		try {
			// perform rebuilds first -- these are inherently high cost, and if we're including a rebuild,
			// there is a good chance there are conflicting events
			if(Iterables.any(events, Predicates.instanceOf(PlotNeedsRebuildEvent.class))) {
				// A rebuild recreates everything, so every other event in the batch is dropped
				// rather than applied on top of it.
				handleRebuildEvent(new PlotNeedsRebuildEvent(false));
				return;
			}

			// handle recreations as partial rebuilds if they are few enough events
			if(Iterables.any(events, Predicates.instanceOf(RecreatePlotElementsEvent.class)) ||
					Iterables.any(events, Predicates.instanceOf(AddPlotElementEvent.class)) ||
					Iterables.any(events, Predicates.instanceOf(RemovePlotElementEvent.class)) ||
					Iterables.any(events, Predicates.instanceOf(RemoveAllPlotElementsEvent.class))) {
				// More than 10% of the entity count in events forces a full rebuild instead of a
				// partial one. For example, with 200 entities, 21 or more events rebuild
				// everything and 20 or fewer are handled piecemeal. With zero entities any
				// non-empty batch rebuilds.
				if(events.size() > getLogic().getEntityMap().size() * 0.10) {
					handleRebuildEvent(new PlotNeedsRebuildEvent(false));
					return;
				}
				else {
					// From here on only the events the partial rebuild did not consume are
					// handled. A bounds-recalculation event is always among them.
					events = handlePartialRebuild(events);
				}
			}

			// rescaling and reconfigure will happen freely as needed
			Iterable<PlotNeedsReconfigureEvent> reconfigEvents = Iterables.filter(events, PlotNeedsReconfigureEvent.class);
			PlotNeedsReconfigureEvent reconfigAllEvent = Iterables.find(reconfigEvents, 
					PlotNeedsReconfigureEvent.IsReconfigureAll(), null);
			if(reconfigAllEvent != null) {
				// if this specified to reconfigure everything, then we'll reconfigure everything.
				handleReconfigureEvent(reconfigAllEvent);
			}
			else {
				PlotNeedsReconfigureEvent reconfigDispEvent = Iterables.find(reconfigEvents, 
						PlotNeedsReconfigureEvent.IsReconfigureDisplayOnly(), null);
				if(reconfigDispEvent != null) {
					handleReconfigureEvent(reconfigDispEvent);
				}
				PlotCriteriaStyleChangedEvent critEvent = Iterables.getFirst(
						Iterables.filter(events, PlotCriteriaStyleChangedEvent.class), null);
				if(critEvent != null) {
					handleCriteriaChangedEvent(critEvent);
				}
			}

			boolean alreadyRescaled = false;
			PlotRecalculateBoundsEvent recalculateBoundsEvent = Iterables.getFirst(
					Iterables.filter(events, PlotRecalculateBoundsEvent.class), null);
			if(recalculateBoundsEvent != null) {
				// Bounds recalculation ends in doRescale, so edits below are told not to rescale
				// each element again.
				handleRecalculateBoundEvent(recalculateBoundsEvent);
				alreadyRescaled = true;
			}
			PlotNeedsRescaleEvent rescaleEvent = Iterables.getFirst(
					Iterables.filter(events, PlotNeedsRescaleEvent.class), null);
			if(rescaleEvent != null) {
				handleRescaleEvent(rescaleEvent);
				alreadyRescaled = true;
			}

			Iterable<EditPlotElementEvent> editEvents = Iterables.filter(events, EditPlotElementEvent.class);
			Multimap<PlotElement, String> editedPropsByElement = ArrayListMultimap.create();
			for(EditPlotElementEvent editEvent : editEvents) {
				editedPropsByElement.put(editEvent.getElement(), editEvent.getAttribute());
			}

			for(PlotElement editedElement : editedPropsByElement.keySet()) {
				Collection<String> editedProps = editedPropsByElement.get(editedElement);
				// Edits of one element are merged so updateStyle and the rescale run once per
				// element, however many attributes changed in the batch.
				handleEditPlotElementEvent(editedElement, editedProps, !alreadyRescaled);
			}

			// labels cause a full label refresh, so we have to do this even if not explicitly requested
			PlotLabelsEvent labelsEvent = Iterables.getFirst(Iterables.filter(events, PlotLabelsEvent.class), null);
			if(labelsEvent != null) {
				handlePlotLabelsEvent(labelsEvent);
				// A labels event already repaints, so returning here skips a second repaint from a
				// PlotRepaintEvent.
				return;
			}

			// we look for a repaint event last, just so we don't redundantly issue two repaints
			// (each of those above forwards to either revalidate or repaint, so we may catch something like here)
			PlotRepaintEvent repaintEvent = Iterables.getFirst(Iterables.filter(events, PlotRepaintEvent.class), null);
			if(repaintEvent != null) {
				handlePlotRepaintEventEvent(repaintEvent);
			}

		} catch (Exception e) {
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e);
		}
	}

	/**
	 * Called to find out (and potentially set up) the full display when a rebuild is called for.
	 * Internally this calls reinitDisplay() and recreateAllElements().
	 */
	protected void rebuildDisplay() {
		reinitDisplay();
		recreateAllElements();
	}

	/**
	 * Called to find out and update the display if the rebuild was called and possible change.
	 * e.g. an object changed position or color
	 */
	protected void rescaleDisplay() {
		reinitDisplay();
		rescaleAllElements();
		_markupLayer.rescaleAll();
	}

	protected void reconfigureDisplay() {
		// we repaint the plot display in this case because it may have just been reconfigured
		// and we may need to repaint the background and legends too.
		getPlotDisplay().repaint();
	}

	protected void reconfigureElements() {
		// we also have a default implementation that applies the general properties to all the
		// plot elements by just default-editing them all (e.g. updating the styles). This is a fair bit
		// of work, so if you can determine exactly what subset of the plot elements need updating,
		// you can override this to do less.
		for(PlotElement pel : getPlotElements()) {
			// An empty property list forces a style update on each element, and true rescales it
			// as well.
			editPlotElement(pel, Collections.<String>emptyList(), true, true);
		}
	}

	/**
	 * Reinitializes the display in preparation of a full redraw
	 */
	protected void reinitDisplay() {
	}

	/**
	 * Processes an individual PlotElement upon its initialization. Called from
	 * handleAddPlotElementEvent().
	 *
	 * @param pel the PlotElement to process
	 */
	protected void initPlotElement(PlotElement pel) {
		initMousingResponse(pel);
	}

	/**
	 * Adds an element appropriately to the scene
	 */
	protected void addPlotElement(PlotElement element) {
		addPlotElement(element, false);
	}

	/**
	 * Adds an element appropriately to the scene
	 */
	protected void addPlotElement(PlotElement element, boolean batchMode) {
		JComponent targetLayer = getTargetLayer(element);
		targetLayer.add(element);

		element.setPanel(this);
		// Hidden elements still go into the layer and the map, but keep their old bounds until
		// they are shown and rescaled.
		boolean hide = _logic.shouldHide(element);
		element.setVisible(!hide);
		if(!hide) {
			Rectangle bounds = _logic.getBounds(element);
			element.setBounds(bounds);
		}

		// Outside batch mode the element is mapped after it is in its layer, keeping map and layer
		// in step.
		if(!batchMode) {
			mapPlotElement(element.getElementKey(), element);
			targetLayer.invalidate();
		}
		for(PlotPanelListener listener : listeners) {
			listener.elementAdded(element);
		}
	}

	/**
	 * Light version of add -- just add it to the element map.
	 */
	protected void lightAddPlotElement(PlotElement element) {
		mapPlotElement(element.getElementKey(), element);
	}

	/**
	 * Returns the layer that the given PlotElement belongs to.
	 */
	protected JComponent getTargetLayer(PlotElement element) {
		JComponent targetLayer = _plotElementLayer;
		return targetLayer;
	}

	/**
	 * Batch adds the given plot elements to the scene
	 */
	protected void addPlotElements(List<PlotElement> queuedEls) {
		for(PlotElement element : queuedEls) {
			// batchMode true skips mapping, since queued elements were already mapped by
			// lightAddPlotElement. Mapping again would log the duplicate-key warning.
			addPlotElement(element, true);
		}
		// Only the default element layer is invalidated once for the batch. A subclass whose
		// getTargetLayer returns other layers gets no invalidate for those.
		_plotElementLayer.invalidate();
	}

	protected void mapPlotElement(Object key, PlotElement element) {
		synchronized(_elements) {
			// A duplicate key replaces the earlier element in the map. The earlier component may
			// still sit in its layer with nothing mapping to it.
			if(_elements.containsKey(key)) {
				PlotElement preexisting = _elements.get(key);
				LOGGER.warn("PlotElement map already contains key {} -> {}. Results unpredictable.", key, preexisting);
			}
			_elements.put(key, element);
		}
	}

	/**
	 * Removes an element from the scene and repaints.
	 */
	protected void removePlotElement(PlotElement pel) {
		JComponent targetLayer = getTargetLayer(pel);
		targetLayer.remove(pel);
		PlotElement removed;
		synchronized(_elements) {
			removed = _elements.remove(pel.getElementKey());
			if(removed == null)
				System.out.println("WARNING: could not remove\n");
		}

		// Removed elements are deselected so the selection layer does not keep painting a
		// component that has left the plot.
		_selectionModel.removeSelection(Collections.singletonList(pel));
		repaint();

		for(PlotPanelListener listener : listeners) {
			listener.elementRemoved(pel);
		}
	}

	/**
	 * Removes all PlotElements from this display and repaints, if appropriate.
	 * @param isRebuilding whether this is within a rebuild / rescale method. If so, we should not
	 *		call repaint().
	 */
	protected void removeAllPlotElements(boolean isRebuilding) {
		removePlotElementsInternal();
		if(!isRebuilding) {
			repaint();
		}

		for(PlotPanelListener listener : listeners) {
			listener.allElementsRemoved();
		}
	}

	/**
	 * Removes all PlotElements from this display. Does not repaint.
	 */
	protected void removePlotElementsInternal() {
		// removeAll must run on the event thread. From a worker it blocks in invokeAndWait until
		// done, and the map is cleared only afterwards.
		try {
			if(SwingUtilities.isEventDispatchThread())
				_plotElementLayer.removeAll();
			else {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						_plotElementLayer.removeAll();
					}
				});
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		synchronized(_elements) {
			_elements.clear();
		}
	}

	/**
	 * Edits an existing PlotElement with changes to the corresponding GuiModelElement.
	 * @param plotElement the PlotElement that was changed
	 * @param editedProps the names of the edited properties; empty means all
	 * @param rescale whether to refresh the positioning of the element e.g. due to moved linked element
	 * @param reconfiguring whether this editing pass is happening during a plot reconfigure
	 */
	protected void editPlotElement(PlotElement plotElement, Collection<String> editedProps, boolean rescale,
			boolean reconfiguring) {
		boolean shouldUpdateStyle = false;
		// An empty property list means every property changed, which always forces updateStyle.
		if(editedProps.isEmpty())
			shouldUpdateStyle = true;
		else
			for(String editedProp : editedProps) {
				shouldUpdateStyle = shouldUpdateStyle || shouldUpdateStyleForEdit(editedProp);
			}

		if(shouldUpdateStyle) {
			plotElement.updateStyle();
		}
		if(rescale) {
			rescalePlotElement(plotElement);
		}

		for(PlotPanelListener listener : listeners) {
			listener.elementEdited(plotElement, editedProps);
		}
	}

	/** 
	 * Provides a hook for suppressing updateStyle calls for properties that we don't know impact style.
	 * If you have a different style implementer, you may need to manually call updateStyle in the
	 * callback to editPlotElement when the property changes.
	 * 
	 * @return whether this property could potentially impact style
	 */
	protected boolean shouldUpdateStyleForEdit(@Nonnull String prop) {
		return true;
	}

	/**
	 * Rescales a PlotElement. When this is called, we assume that the logic isn't going to be
	 * making any structural changes, and increasing or decreasing the number of elements.
	 * @param pel the PlotElement to be rescaled
	 */
	public void rescalePlotElement(PlotElement pel) {
		boolean hide = _logic.shouldHide(pel);
		pel.setVisible(!hide);

		if(!hide) {
			pel.setBounds(calculateBounds(pel));
		}
	}

	/**
	 * Finds and returns the correct bounds for the given PlotElement. This is used by
	 * rescalePlotElement(). Override for different results.
	 * 
	 * @param pel the PlotElement
	 */
	protected Rectangle calculateBounds(PlotElement pel) {
		return _logic.getBounds(pel);
	}

	/**
	 * Looks up a PlotElement by key and returns it. Implementations may provide more
	 * specialized versions
	 * @param elementKey the key of the PlotElement to look up
	 * @return the local PlotElement with the given key.
	 */
	public PlotElement lookupElement(Object elementKey) {
		PlotElement element;
		synchronized(_elements) {
			element = _elements.get(elementKey);
		}
		return element;
	}

	/**
	 * Looks up a PlotElement by key and returns it. This default only returns an exact match;
	 * implementations may provide a nearby element when no exact match is found.
	 * @param elementKey the key of the PlotElement to look up
	 * @return the local PlotElement with the given key, or the closest match available.
	 */
	public PlotElement lookupElementOrNearestMatch(Object elementKey) {
		return lookupElement(elementKey);
	}

	public Collection<PlotElement> getPlotElements() {
		List<PlotElement> plotElements;
		synchronized(_elements) {
			plotElements = Lists.newArrayList(_elements.values());	// NOT a view!
		}
		return plotElements;
	}

	/**
	 * This method is called (e.g. by plotPanelLogic) to force a rescale on all of the PlotElements.
	 */
	public void rescaleAllElements() {
		for(PlotElement pel : getPlotElements()) {
			rescalePlotElement(pel);
		}
		for(PlotPanelListener listener : listeners) {
			listener.allElementsRescaled();
		}
	}

	/**
	 * This method is called (e.g. by plotPanelLogic) to force the PlotElement to recalculate
	 * its Bounds info.
	 */
	public void recalculateBoundsForAllElements() {
		for(PlotElement pel : getPlotElements()) {
			boolean isVisible = pel.isVisible();
			if(isVisible) {
				Rectangle bounds = _logic.getBounds(pel);
				pel.setBounds(bounds);
			}
		}

		// _rebuilding is lifted only for this call, because doRescale returns at once while it is
		// set. It is restored so an ongoing rebuild is still seen as in progress.
		boolean isRebuilding = _rebuilding;
		_rebuilding = false;
		doRescale();
		_rebuilding = isRebuilding;
	}

	/**
	 * @return Whether this PlotPanel is in the process of rebuilding.
	 */
	public boolean isRebuilding() {
		return _isRebuilding;
	}


	@Override
	public void paint(Graphics g) {
		// While rebuilding, only an outline is drawn so a half-populated plot is never painted.
		if(isRebuilding())
			g.drawRect(0,0,getWidth(),getHeight());
		else
			super.paint(g);
	}

	/*
	 * This method is called (e.g. by plotPanelLogic) to force a recreation of all the PlotElements.
	 */
	public void recreateAllElements() {
		// Re-entry guard: a second recreate while one is running, even on the worker thread, is
		// ignored. _isRebuilding is cleared only in completeRecreation.
		if(_isRebuilding)
			return;
		if(_logic.getPlotStatus() == PlotLogic.PlotStatus.CLOSING)
			return;

		// guard against recursive execution
		_isRebuilding = true;	

		// Selection is cleared before the elements go, since the selection model would otherwise
		// keep elements that are no longer on the plot.
		_selectionModel.clearSelection();
		// true suppresses the repaint; paint() only draws an outline while _isRebuilding is set.
		removeAllPlotElements(true);

		if(RUN_RECREATE_IN_SEP_THREAD) {
			recreateAllElementsInSepThread();
		}
		else {
			_logic.recreateAllElements();
			completeRecreation();
		}
	}

	protected void completeRecreation() {
		// _isRebuilding is cleared before reconfigureElements so painting and further recreates
		// are allowed again once the elements exist.
		_logic.doneLoading();
		_isRebuilding = false;

		// make sure our elements are updated after the recreate
		reconfigureElements();
		// Queued elements are added to their layer only after reconfigureElements, which walks the
		// map and so already reaches the queued elements.
		if(BATCH_RUN_ADD_IN_SEP_THREAD)
			completeBatchAddPlotElements();
	}

	protected void recreateAllElementsInSepThread() {
		RebuildHelper rebuildHelper = new RebuildHelper();
		SwingWorkerHelpers.setUpWorkerProgressBar(rebuildHelper, "Gathering Data", true);
	}

	public void updateElementAppearances() {
		AppearanceUpdateHelper appearanceHelper = new AppearanceUpdateHelper();
		SwingWorkerHelpers.setUpWorkerProgressBar(appearanceHelper, "Configuring Appearance", true);
	}

	protected void updateStyleInCurrentThread(AppearanceUpdateHelper updateHelper) {
		// The whole pass holds the _elements lock, so adds, removes and lookups from other threads
		// block until every element's style is updated.
		synchronized(_elements) {
			int numElements = _elements.size();
			int counter = 0;
			for(Map.Entry<Object, PlotElement> entry : _elements.entrySet()) {
				entry.getValue().updateStyle();

				if(counter++ % 10 == 0 && updateHelper != null) {
					// Reports counter/numElements rounded, so it stays 0 until the last element
					// and then reaches 1 (e.g. 5 of 20 gives round(0.25) = 0); progress is never
					// on a 0 to 100 scale. The count is bumped before the check, so updates go out
					// after elements 1, 11, 21 and so on.
					updateHelper.updateProgress((int) Math.round((double)counter / numElements));
				}
			}
		}
	}

	/**
	 * @param rectangle the currently active ZoomWindow
	 */
	public void setZoomWindow(Rectangle rectangle) {
		_zoomWindowLayer.setZoomWindow(rectangle);
	}


	/** @return the label layer for this PlotPanel. */
	public LabelLayer getLabelLayer() {
		return _labelLayer;
	}

	public MarkupLayer getMarkupLayer() {
		return _markupLayer;
	}

	/**
	 * Supports a plot specifying its own folder to look for labels to be used in default plots.
	 */
	protected String getNameOfDefaultLabelsFolder() {
		return null;
	}

	/**
	 * @param background PlotBackground to use as the image background
	 */
	protected void setPlotBackground(PlotBackground background) {
		_background = background;
		if(_background != null) {
			addToLayeredPane(_background,BACKGROUND_LAYER);
			Dimension d = getScaledPlotSize();
			_background.setBounds(0, 0, d.width, d.height);
		}
	}

	/**
	 * @param overlay JComponent to put over the image
	 */
	protected void setPlotOverlay(JComponent overlay) {
		_overlay = overlay;
		if(_overlay != null) {
			addToLayeredPane(_overlay, OVERLAY_LAYER);
			Dimension d = getScaledPlotSize();
			_overlay.setBounds(0, 0, d.width, d.height);
		}
	}

	/**
	 * @return the current PlotBackground
	 */
	public PlotBackground getPlotBackground() {
		return _background;
	}


	/**
	 * @return the status label for this panel - used to show current mouse coordinate, etc. 
	 * Will only create a label when requested.
	 */
	public JLabel getStatusLabel() {
		if(_statusLabel == null) {
			_statusLabel = new JLabel();
			_statusLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			_statusLabel.setPreferredSize(new Dimension(100, 18));
		}
		return _statusLabel;
	}

	/**
	 * @param ev the MouseEvent (e.g. movement)
	 * @return String text describing the current state of the plot based on the mouse.
	 */
	public String getInfoText(MouseEvent ev) {
		return null;
	}


	/**
	 * @return the PlotElements in sorted order. The sort goes from left to right.
	 *			In the case where there are several PlotElements in a column, the
	 *			sort then goes top to bottom. An entry must not be added to this list.
	 */
	public List<PlotElement> getPlotElementsSorted() {
		// The cache is rebuilt only when an add, remove, edit or recreate has cleared
		// _sortOrderValid. Position changes from a plain rescale do not clear it.
		if(!_sortOrderValid) {
			_cachedSortedList = sortPlotElements(getPlotElements());
			_sortOrderValid = true;
		}
		return _cachedSortedList;
	}

	private static List<PlotElement> sortPlotElements(Collection<PlotElement> elements) {
		Comparator<PlotElement> xComparator = 
				new Comparator<PlotElement>() {
			@Override
			public int compare(PlotElement el1, PlotElement el2) {
				// Subtraction comparator; fine for screen coordinates but could overflow for
				// extreme ints.
				return el1.getX() - el2.getX();
			}
		};

		Comparator<PlotElement> yComparator = 
				new Comparator<PlotElement>() {
			@Override
			public int compare(PlotElement el1, PlotElement el2) {
				return el1.getY() - el2.getY();
			}
		};

		// sort left to right
		PlotElement[] sorted = elements.toArray(new PlotElement[elements.size()]);
		Arrays.sort(sorted, xComparator);

		List<int[]> columnIndices = Lists.newArrayList();

		if(sorted.length > 0) {
			// columns
			PlotElement el = sorted[0];
			// A column spans from the first element's left edge to its right edge. A later element
			// starts a new column only when its x reaches that limit. For example, elements at x=0
			// w=50 and x=30 share a column, and one at x=50 starts the next.
			int columnLimitX = el.getX() + el.getWidth();
			int columnStartIdx = 0;

			for(int currentIdx = 1; currentIdx < sorted.length; currentIdx++) {
				el = sorted[currentIdx];
				if(el.getX() >= columnLimitX) {
					columnIndices.add(new int[] { columnStartIdx, currentIdx });
					// The limit is taken from the element that opens the column only, so a wider
					// element later in the same column does not extend it.
					columnLimitX = el.getX() + el.getWidth();
					columnStartIdx = currentIdx;

				}
			}
			// The last column is closed here and always covers through the final element. This
			// gives at least one column whenever the list is non-empty.
			columnIndices.add(new int[] { columnStartIdx, sorted.length });

			// within each column, sort top to bottom
			for(int[] columnIdx : columnIndices) {
				// Only the range inside each column is reordered by y, so the left-to-right order
				// between columns is kept.
				Arrays.sort(sorted, columnIdx[0], columnIdx[1], yComparator);
			}
		}

		// Fixed-size list backed by the array; adding to it throws, hence the rule in the method's
		// doc.
		return Arrays.asList(sorted);
	}

	/*
	 * This method is called (e.g. by plotPanelLogic) to force a rescale / rebuild on all of the PlotElements.
	 */
	public final void doRescale() {
		// Both rebuilding and rescaling block a rescale. A request arriving mid-rebuild is
		// dropped, not deferred.
		if(_rebuilding || _rescaling)
			return;

		_eventHandler.startBatchingRebuildRescale();
		_recursiveRescaleCount++;
		LOGGER.trace("Starting doRescale " + _recursiveRescaleCount);
		// The nesting counter only climbs if rescaleDisplay reaches doRescale again by a path that
		// avoids the _rescaling check. Past 10 levels the call gives up; past 5 it logs a warning.
		if(_recursiveRescaleCount > 10) {
			LOGGER.debug("Definitely stuck in a doRescale loop. Terminating rescale.");
			_recursiveRescaleCount--;
			// This early return leaves the batching started above unstopped, so start and stop
			// calls on the event handler no longer pair up.
			return;
		}
		else if(_recursiveRescaleCount > 5) {
			LOGGER.debug("Starting to suspect we are in a doRescale loop. Will keep trying...");
		}

		_rescaling = true;
		rescaleDisplay();
		if(getScrollPane() != null)
			getScrollPane().revalidate();
		revalidate();
		repaint();

		_rescaling = false;
		LOGGER.trace("Leaving doRescale " + _recursiveRescaleCount);
		_recursiveRescaleCount--;
		_eventHandler.stopBatchingRebuildRescale();
	}

	public boolean getIgnoredLastRebuildRequest() {
		return _ignoredLastRebuildRequest;
	}

	/*
	 * This method is called (e.g. by plotPanelLogic) to force a rescale / rebuild on all of the PlotElements.
	 */
	public final void doRebuild() {
		if(_rebuilding || _rescaling)
			return;

		// Rebuilds for a plot whose tab is not shown are skipped and only flagged. Callers can
		// read getIgnoredLastRebuildRequest to redo it when the tab becomes visible. _plotDisplay
		// must be set first or this throws.
		if(!_plotDisplay._plugin.isTabSelected()) {
			_ignoredLastRebuildRequest = true;
			return;
		}
		_ignoredLastRebuildRequest = false;

		_eventHandler.startBatchingRebuildRescale();
		JScrollBar hbar = null;
		JScrollBar vbar = null;
		int hpos = 0;
		int vpos = 0;

		// Scroll positions are captured before the rebuild empties the panel, so completeRebuild
		// can restore the same view afterwards.
		if(getScrollPane() != null) {
			vbar = getScrollPane().getVerticalScrollBar();
			hbar = getScrollPane().getHorizontalScrollBar();
			vpos = vbar.getValue();
			hpos = hbar.getValue();
		}

		_rebuilding = true;

		// The info is pushed before rebuildDisplay because, with batching on, adds check this
		// stack to decide whether to queue elements.
		_rebuildInfo.push(constructRebuildInfo(hbar, vbar, hpos, vpos));

		rebuildDisplay();
		// With the threaded recreate, the stack entry is popped and completed in
		// RebuildHelper.done instead, so _rebuilding stays true until the worker finishes.
		if(!RUN_RECREATE_IN_SEP_THREAD) {
			RebuildInfo rebuildInfo = _rebuildInfo.pop();
			completeRebuild(rebuildInfo);
		}
	}

	protected RebuildInfo constructRebuildInfo(JScrollBar hbar, JScrollBar vbar, int hpos, int vpos) {
		return new RebuildInfo(hbar, vbar, hpos, vpos);
	}

	protected void completeRebuild(RebuildInfo rebuildInfo) {
		_markupLayer.rebuild();
		if(getScrollPane() != null) {
			getScrollPane().revalidate();
		}
		// Scroll values are restored only after the scroll pane is revalidated, so the new content
		// extent is known before the position is set.
		if(rebuildInfo._hbar != null)
			rebuildInfo._hbar.setValue(rebuildInfo._hpos);
		if(rebuildInfo._vbar != null)
			rebuildInfo._vbar.setValue(rebuildInfo._vpos);
		if(getScrollPane() != null) {
			getScrollPane().repaint();
		}
		// Clearing _rebuilding and stopping batching come last, matching the start in doRebuild.
		_rebuilding = false;
		_eventHandler.stopBatchingRebuildRescale();
	}


	protected class RebuildHelper extends ProgressUpdatingSwingWorker<Object> {
		@Override
		protected Object doInBackground() throws Exception {
			// Runs off the event thread; element additions triggered here go through the add queue
			// while a rebuild is on the stack.
			_logic.recreateAllElements();
			System.out.println("Done RECREATING");
			return "1";
		}

		@Override
		protected void done() {
			completeRecreation();

			// The stack may be empty when recreate ran without doRebuild, for example from
			// rebuildDisplay in a subclass, so completeRebuild only runs when a doRebuild is
			// pending.
			if(!_rebuildInfo.isEmpty()) {
				RebuildInfo rebuildInfo = _rebuildInfo.pop();
				completeRebuild(rebuildInfo);
			}
		}
	}

	protected class AppearanceUpdateHelper extends ProgressUpdatingSwingWorker<Object> {
		@Override
		protected Object doInBackground() throws Exception {
			updateStyleInCurrentThread(this);
			return "1";
		}

		@Override
		protected void done() {
			appearanceUpdateDone();
		}
	}

	public class RebuildInfo {
		JScrollBar _hbar;
		JScrollBar _vbar;
		int _hpos, _vpos;


		public RebuildInfo(JScrollBar hbar, JScrollBar vbar, int hpos, int vpos) {
			_hbar = hbar;
			_vbar = vbar;
			_hpos = hpos;
			_vpos = vpos;
		}
	}

	protected void appearanceUpdateDone() {
		repaint();
	}

	public PlotDisplay getPlotDisplay() {
		return _plotDisplay;
	}
	public void setPlotDisplay(PlotDisplay display) {
		_plotDisplay = display;
		registerMouseListeners();
	}


	/**
	 * by default, look for a context menu from the display.
	 * The same as is used so that you can right click near a plot without having to exactly hit an element.
	 */
	protected boolean tryShowPopup(MouseEvent e) {
		if(e.isPopupTrigger()) {
			if(_plotDisplay == null)
				return false;

			ContextMenuFactory menuFactory = _plotDisplay.getBackgroundContextMenuFactory();
			PlotBackgroundPopupMenuContext context = createMousingContext(e);
			// The popup is built with an empty element list because it belongs to the background,
			// not to any element.
			JPopupMenu menu = menuFactory.createPopupMenu(Collections.emptyList(), context);
			if(menu != null && menu.getComponentCount() > 0) {
				Point pt = PlotPanelZoomUtil.getRealPoint(e);
				menu.show(e.getComponent(), pt.x, pt.y);
			}
			// Any popup-trigger event counts as handled, even when no menu was shown.
			return true;
		}
		return false;
	}

	protected PlotBackgroundPopupMenuContext createMousingContext(MouseEvent e) {
		PlotBackgroundPopupMenuContext context = new PlotBackgroundPopupMenuContext(_plotDisplay, e.getPoint());
		return context;
	}

	@Deprecated
	private class AsyncRebuildBatchingBehavior implements PlotRebuildBatchingBehavior {
		private RebuildMessageDispatcher _rebuildDispatcher = null;
		private final Object _rebuildDispatcherMutex = new Object();

		@Override
		public void requestRebuild() {
			synchronized(_rebuildDispatcherMutex) {
				if(_rebuildDispatcher == null || !_rebuildDispatcher.isAlive()) {
					_rebuildDispatcher = new RebuildMessageDispatcher(PlotPanel.this);
					_rebuildDispatcher.requestRebuild();
					GuiUtil.getThreadPool().execute(_rebuildDispatcher);
				}
				else {
					_rebuildDispatcher.requestRebuild();
				}
			}
		}

		@Override
		public void requestRescale() {
			synchronized(_rebuildDispatcherMutex) {
				if(_rebuildDispatcher == null || !_rebuildDispatcher.isAlive()) {
					_rebuildDispatcher = new RebuildMessageDispatcher(PlotPanel.this);
					_rebuildDispatcher.requestRescale();
					GuiUtil.getThreadPool().execute(_rebuildDispatcher);
				}
				else {
					_rebuildDispatcher.requestRescale();
				}
			}
		}
	}

	private class ImmediateRebuildBehavior implements PlotRebuildBatchingBehavior {
		@Override
		public void requestRebuild() {
			PlotPanel.this.doRebuild();
		}

		@Override
		public void requestRescale() {
			PlotPanel.this.doRescale();
		}
	}

	private interface PlotRebuildBatchingBehavior {
		void requestRescale();
		void requestRebuild();
	}

	public void setEphemeralStatusMessage(String statusText, int expirationSeconds) {
		final JLabel statusLabel = getStatusLabel();
		if(statusLabel != null) {
			_overridingStatusText = true;
			statusLabel.setText(statusText);
			if(_overridingStatusTimer != null && _overridingStatusTimer.isRunning())
				_overridingStatusTimer.stop();
			// Each new message restarts the timeout. The label is cleared after expirationSeconds,
			// for example 3 gives a 3000 ms one-shot timer.
			_overridingStatusTimer = new Timer(expirationSeconds*1000, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					statusLabel.setText("");
					_overridingStatusText = false;
				}
			});
			_overridingStatusTimer.setRepeats(false);

			_overridingStatusTimer.start();
		}
	}

	protected Dimension getScaledPlotSize() {
		return _logic.getPlotSize();
	}

	private class StatusUpdatingListener extends MouseInputAdapter {
		@Override
		public void mouseMoved(MouseEvent ev) {
			// While a temporary message is showing, mouse movement does not overwrite it.
			if(!_overridingStatusText && getStatusLabel() != null)
				getStatusLabel().setText(getInfoText(ev));
		}

		@Override
		public void mouseExited(MouseEvent ev) {
			if(!_overridingStatusText && getStatusLabel() != null)
				getStatusLabel().setText(null);
		}
	}

	/**
	 * Generic scroll pane mover. avoids weirdness with too rapid updates. Avoids causing too much weirdness
	 * by not repositioning the scroll pane quite to the PlotElement.
	 * 
	 */
	public static class ScrollRectThread implements Runnable {
		JScrollPane _pane;
		PlotElement _element;

		public ScrollRectThread(JScrollPane pane, PlotElement element) {
			_pane = pane;
			_element = element;
		}

		@Override
		public void run() {
			Rectangle viewRect = _pane.getViewport().getViewRect();
			Rectangle elRect = _element.getBounds();
			if(shouldScroll(viewRect, elRect)) {
				((JComponent) _pane.getViewport().getView()).scrollRectToVisible(elRect);
			}
		}

		private boolean shouldScroll(Rectangle viewRect, Rectangle elRect) {
			// simple heuristic... if the view rect contains the element and within a certain margin, do not bother scrolling.
			if(elRect.x < viewRect.x - SCROLL_SENSITIVITY
					|| elRect.x + elRect.width > viewRect.x + viewRect.width + SCROLL_SENSITIVITY
					|| elRect.y < viewRect.y - SCROLL_SENSITIVITY
					|| elRect.y + elRect.height > viewRect.y + viewRect.height + SCROLL_SENSITIVITY) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	public static class ScrollRunnable implements Runnable {

		private final JScrollBar _scrollBar;
		private final int _position;

		public ScrollRunnable(JScrollBar scrollBar, int position) {
			_scrollBar = scrollBar;
			_position = position;
		}

		@Override
		public void run() {
			_scrollBar.setValue(_position);
		}


	}

	/*
	 * This innerclass implements the necessary modifications to a normal MouseListener
	 * in order to support the scrolling hand function that many drawing programs use.
	 */
	private class ScrollHandListener extends MouseInputAdapter {
		private Point point;
		private int scrollX, scrollY;
		private boolean dragging = false;

		/* Modifier keys that disable hand scrolling */
		private static final int OFFMASK =
				InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK;

		/*
		 * The inherited MouseListener method overridden for use in the ScrollHandListener.
		 * This method changes the cursor to indicate that the plot panel is being moved and
		 * converts the new point values to a format in which they can be transferred to the
		 * scrollbar using setValue().
		 */
		@Override
		public void mouseDragged(MouseEvent e) {
			// _scrollPane is read directly, so hand scrolling works only once getScrollPane has
			// cached it. Dragging works only after a qualifying press that set the start point.
			if(_scrollPane == null || !SwingUtilities.isLeftMouseButton(e) || (e.getModifiersEx() & OFFMASK) != 0 || !dragging)
				return;
			getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			// The view moves opposite to the mouse. Dragging 20 px right lowers the horizontal
			// value by 20 from the value recorded at the press.
			int newScrollX = scrollX + (point.x - e.getX());
			int newScrollY = scrollY + (point.y - e.getY());
			_scrollPane.getHorizontalScrollBar().setValue(newScrollX);
			_scrollPane.getVerticalScrollBar().setValue(newScrollY);
			// The values are read back after setting them because the scroll bars clamp to their
			// range. The next drag step then starts from where the bar actually is.
			scrollX = _scrollPane.getHorizontalScrollBar().getValue();
			scrollY = _scrollPane.getVerticalScrollBar().getValue();

		}
		/*
		 * The inherited MouseListener method overridden for use in the ScrollHandListener.
		 * This method retrieves the current scroll bar values as well as the initial
		 * point, allowing mouseDragged() to determine the amount by which the panel should move.
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			if(_scrollPane == null || !SwingUtilities.isLeftMouseButton(e) || (e.getModifiersEx() & OFFMASK) != 0)
				return;
			scrollX = _scrollPane.getHorizontalScrollBar().getValue();
			scrollY = _scrollPane.getVerticalScrollBar().getValue();
			point = e.getPoint();
			dragging = true;
		}

		/*
		 * The inherited MouseListener method overridden for use in the ScrollHandListener.
		 * This method resets the cursor and prevents the plot panel from continuing to move
		 * when the user has released the mouse click.
		 */
		@Override
		public void mouseReleased(MouseEvent e) {
			if(!SwingUtilities.isLeftMouseButton(e) || (e.getModifiersEx() & OFFMASK) != 0)
				return;
			// The cursor is reset on any plain left release, even without a drag.
			getRootPane().setCursor(null);
			dragging = false;
		}
	}
}
