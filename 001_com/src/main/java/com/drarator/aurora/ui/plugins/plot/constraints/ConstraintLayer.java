/*
 * Keeps the constraint elements that link plot elements, paints them as a transparent layer over a
 * plot panel, decides whether each constraint is enabled or visible under the current display
 * configuration, and finds the constraint under a point for tooltips and mouse handling. The
 * constructor registers the layer with the event handler, then builds the constraint logic,
 * selection model, display configuration and style factory through overridable factory methods, in
 * that order, and finally adds a panel listener. That listener repositions elements on rescale or
 * position edits and clears them when the panel removes all elements. Adding, removing and hit
 * testing lock the element list, while painting and clearing work on an array snapshot of it.
 * Repaints come from direct repaint calls or from a PlotRepaintEvent aimed at constraints.
 */
package com.drarator.aurora.ui.plugins.plot.constraints;

import com.google.common.base.Predicate;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.DummyConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanelListener;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotRepaintEvent;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.Pair;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the ArrangerConstraintCriteria through isConstraintEnabled and getConstraints, so
 * arranging code sees the same enabled set that the layer draws.
 */
public class ConstraintLayer extends JComponent implements ArrangerConstraintCriteria {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(ConstraintLayer.class);

	private final LinkedPlotLogic _logic;
	private final ConstraintLogic _constraintLogic;
	private final ConstraintSelectionModel _selectionModel;
	/**
	 * Not final because setDisplayConfiguration swaps it; the style factory receives the object
	 * held here at construction time, and a later swap replaces only this field.
	 */
	protected ConstraintDisplayConfiguration _configuration;
	private final ConstraintStyleFactory _csFactory;
	private final PlotPanel _panel;
	private final List<ConstraintElement> _elements = new ArrayList<ConstraintElement>();
	private final PlotEventHandler _eventHandler;
	

	public ConstraintLayer(PlotPanel panel, LinkedPlotLogic logic, PlotEventHandler eventHandler) {
		_panel = panel;
		_logic = logic;
		_eventHandler = eventHandler;
		_eventHandler.attachListeners(this);
		// createConstraintLogic reads _eventHandler, so the handler has to be assigned before this
		// call.
		_constraintLogic = createConstraintLogic(logic);
		_selectionModel = createSelectionModel();
		_configuration = initDisplayConfiguration();
		// The style factory reads _configuration and _logic, so both must already be set when it
		// is created.
		_csFactory = createConstraintStyleFactory();

		ConstraintChangeListener changeListener = createConstraintListener();
		panel.addPanelListener(changeListener);
		// paintComponent fills no background, so a non-opaque layer lets the plot underneath show
		// between the constraint lines.
		setOpaque(false);
	}

	public PlotEventHandler getEventHandler() {
		return _eventHandler;
	}

	protected ConstraintSelectionModel createSelectionModel() {
		return new ConstraintSelectionModel();
	}

	protected ConstraintLogic createConstraintLogic(LinkedPlotLogic logic) {
		return new ConstraintLogic(logic, this, _eventHandler);
	}

	protected ConstraintChangeListener createConstraintListener() {
		return new ConstraintChangeListener();
	}

	public ConstraintLogic getConstraintLogic() {
		return _constraintLogic;
	}

	public ConstraintSelectionModel getSelectionModel() {
		return _selectionModel;
	}

	public void addConstraintElement(ConstraintElement link) {
		synchronized(_elements) {
			_elements.add(link);
		}
	}

	/**
	 * The element is taken out of the list under the lock but destroyed outside it; a null
	 * argument is removed harmlessly and never destroyed.
	 */
	public void removeConstraintElement(ConstraintElement link) {
		synchronized(_elements) {
			_elements.remove(link);
		}
		if(link != null) {
			link.destroy();
		}
	}

	protected void clearConstraintElements() {
		// Iterates the array snapshot, so removing elements inside the loop does not change the
		// collection being walked.
		for(ConstraintElement link : getConstraintElements()) {
			removeConstraintElement(link);
		}
	}

	/**
	 * Returns a copy, so callers can loop over it while elements are added or removed.
	 */
	public ConstraintElement[] getConstraintElements() {
		return _elements.toArray(new ConstraintElement[_elements.size()]);
	}

	/**
	 * Draws in passes: it picks the elements whose bounds meet the clip, lets every one of them
	 * register with a shared strokes provider, draws all lines, releases the provider, and then
	 * draws labels, arrow heads and hemispheres. Labels therefore sit on top of every line, and
	 * the provider has seen each visible link before any line is stroked.
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		List<ConstraintElement> visibleLinks = new ArrayList<ConstraintElement>();
		Rectangle clipRect = g.getClipBounds();

		for(ConstraintElement link : getConstraintElements()) {
			// Elements whose bounds miss the clip rectangle are neither prepared nor drawn in this
			// pass.
			if(clipRect.intersects(link.getBounds())) {
				visibleLinks.add(link);
			}
		}

		// one strokes provider shared by all visible links
		ConstraintStrokesProvider csProvider = new ConstraintStrokesProvider();

		for(ConstraintElement link : visibleLinks) {
			link.prepareToDraw(csProvider);
		}

		for (ConstraintElement link : visibleLinks) {
			link.drawConstraintLines(g, csProvider);
		}

		// Released before the label pass because that pass does not take the provider.
		csProvider.cleanUp();

		for (ConstraintElement link : visibleLinks) {
			link.drawLabelsAndArrowHeadsAndHemispheres(g);
		}
		// The flag is static, so across all layers in the process the warning appears at most
		// once, from the first layer whose provider reports the threshold exceeded.
		if(!_specialConstraintsWarningShown && csProvider.getNumSpecialConstraintsThresholdExceeded()) {
			_specialConstraintsWarningShown = true;
			showSpecialConstraintsWarning();
		}

	}
	
	/** makes sure we only show the warning once
	 * @see ConstraintStrokesProvider
	 */
	private static boolean _specialConstraintsWarningShown = false;
	

	/**
	 * Deferred with invokeLater so the modal message dialog opens after the current paint has
	 * finished, not from inside paintComponent.
	 */
	private void showSpecialConstraintsWarning() {

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				Window parent = SwingUtilities.getWindowAncestor(ConstraintLayer.this);
				String text = "Your current PERT configuration has too many patterned constraints (e.g. inactive, preference, bridging constraints). To allow your PERT to continue to perform effectively, all of your special constraint types will display like normal constraints.";
				String html = GuiUtil.getPackableMultilineText(text, 400);
				JOptionPane.showMessageDialog(parent, html, null, JOptionPane.WARNING_MESSAGE);
			}
		});

	}

	public void closing() {
		// nothing by default
	}

	public SchedulingPlotLogic getLogic() {
		return _logic;
	}

	public PlotPanel getPanel() {
		return _panel;
	}

	/**
	 * Adapts isConstraintEnabled to a Guava Predicate; each apply reads the configuration current
	 * at that moment.
	 */
	public Predicate<? super ConstraintWrapper> IsConstraintEnabled() {
		return new Predicate<ConstraintWrapper>() {
			@Override
			public boolean apply(ConstraintWrapper input) {
				return isConstraintEnabled(input);
			}
		};
	}

	/**
	 * The preference and inactive checks come before any type check and can only hide. For
	 * example, an inactive spatial constraint is hidden when CP_INACTIVE is off, even though the
	 * spatial type is enabled. After that the type string decides: temporal constraints that are
	 * not TemporalConstraintWrapper stay enabled, maintenance is enabled, capacity change is
	 * hidden, and unknown types are logged and shown.
	 */
	@Override
	public boolean isConstraintEnabled(ConstraintWrapper c) {

		final ConstraintStyleFactory.ConstraintInfo cInfo = ConstraintElement.getConstraintInfo(c);

		if(cInfo._isPreference && !_configuration.isEnabledForProperty(ConstraintDisplayConfiguration.CP_PREFERENCE)) {
			return false;
		}
		else if(!cInfo._isActive && !_configuration.isEnabledForProperty(ConstraintDisplayConfiguration.CP_INACTIVE)) {
			return false;
		}
		else if("spatialConstraintType".equals(c.getConstraintType())) {
			return _configuration.isSpatialTypeEnabled();
		}
		else if("sameResourceConstraintType".equals(c.getConstraintType())) {
			return _configuration.isSameResourceTypeEnabled();
		}
		else if("temporalConstraintType".equals(c.getConstraintType())) {
			if(c instanceof TemporalConstraintWrapper) {
				String relation = ((TemporalConstraintWrapper)c).getRelation();
				return _configuration.isEnabledForRelation(relation);
			}
			else {
				return true;
			}
		}
		else if("otherConstraintType".equals(c.getConstraintType())) {
			// Assumes every constraint of this type is a DummyConstraintWrapper; it is enabled
			// only when both the dummy type and its relation are switched on.
			String relation = ((DummyConstraintWrapper)c).getRelationString();
			return _configuration.isDummyTypeEnabled() && _configuration.isEnabledForRelation(relation) ? true : false;
		}
		else if("resourceMaintenanceConstraintType".equals(c.getConstraintType())) {
			return true;
		}
		else if("capacityChangeConstraintType".equals(c.getConstraintType())) {
			return false;
		}
		else {
			LOGGER.warn("Unknown constraint type: " + c.getConstraintType());
			return true;
		}
	}

	@Override
	public Iterable<ConstraintWrapper> getConstraints(final GuiModelElementWrapper element, PlotConstraintProvider.Situation situation) {
		// Gives the values of the map that the constraint logic builds for this element and
		// situation.
		return getConstraintLogic().getConstraints(element, situation).values(); 
	}	

	/**
	 * A constraint is visible only if it is enabled and both end elements are visible. In
	 * only-selected mode it must also be selected, either itself or through a selected end
	 * element.
	 */
	public boolean isConstraintVisible(ConstraintElement constraintElement, ConstraintWrapper constraint) {
		if(!isConstraintEnabled(constraint)) { return false; }
		if(!constraintElement.getParent().isVisible() || !constraintElement.getChild().isVisible()) {
			return false;
		}
		if(_configuration.getOnlyShowSelectedConstraints() && !isSelectedDirectlyOrIndirectly(constraintElement, constraint)) {
			return false;
		}
		return true;
	}

	/**
	 * A null constraint means the whole element: any selected constraint of its entity is enough.
	 */
	protected boolean isSelectedDirectlyOrIndirectly(ConstraintElement ce, ConstraintWrapper constraint) {
		if(isAssociatedElementSelected(ce)) {
			return true;
		}
		else if(constraint == null) {
			for(ConstraintWrapper anyConstraint : ce.getEntity().getConstraints()) {
				if(_selectionModel.isConstraintSelected(anyConstraint)) {
					return true;
				}
			}
			return false;
		}
		else {
			return _selectionModel.isConstraintSelected(constraint);
		}
	}	
	
	public final boolean isAssociatedElementSelected(ConstraintElement constraint) {
		if(getAssociatedSelectedElement(constraint) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * The parent is checked first, so it is the one returned when both ends are selected.
	 */
	public PlotElement getAssociatedSelectedElement(ConstraintElement constraint) {
		PlotSelectionModel selectionModel = _panel.getSelectionModel();
		if(selectionModel.isElementSelected(constraint.getParent())) {
			return constraint.getParent();
		}
		if(selectionModel.isElementSelected(constraint.getChild())) {
			return constraint.getChild();
		}
		return null;
	}	

	public PluginMenuComponent createConstraintDisplayConfigurationButton() {
		return PluginMenuComponent.create(
				"constraints",
				PlotGuiUtil.CONSTRAINT_CONFIG,
				"Constraint Display Configuration",
				"Configure how constraints are displayed",
				new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						showConstraintDisplayConfigurationDialog();
					}

				});
	}

	/**
	 * Only OK applies the dialog's changes and repaints; any other button leaves the configuration
	 * as it was.
	 */
	private void showConstraintDisplayConfigurationDialog() {
		ConstraintDisplayConfigurationDialog dialog = createConstraintDisplayConfigurationDialog();
		ConstraintDisplayConfigurationDialog.ButtonClicked buttonClicked = dialog.showDialog();
		if(buttonClicked == ConstraintDisplayConfigurationDialog.ButtonClicked.OK) {
			okClickedInConstraintDisplayConfigurationDialog(dialog);
		}
	}

	protected ConstraintDisplayConfigurationDialog createConstraintDisplayConfigurationDialog() {
		return ConstraintDisplayConfigurationDialog.newInstance(this, getDisplayConfiguration());
	}

	protected void okClickedInConstraintDisplayConfigurationDialog(ConstraintDisplayConfigurationDialog dialog) {
		dialog.handleOkClicked();
		repaint();
	}

	protected ConstraintDisplayConfiguration initDisplayConfiguration() {
		return new ConstraintDisplayConfiguration();
	}

	public ConstraintDisplayConfiguration getDisplayConfiguration() {
		return _configuration;
	}

	/**
	 * Listeners move from the old configuration to the new one before the swap, so those listening
	 * keep getting notices; a null argument throws here.
	 */
	public void setDisplayConfiguration(ConstraintDisplayConfiguration configuration) {
		configuration.transferListenersFrom(_configuration);
		_configuration = configuration;
	}
	
	protected ConstraintStyleFactory createConstraintStyleFactory() {
		return new ConstraintStyleFactory(_configuration, _logic.getDisplayLogic());
	}
	
	public ConstraintStyleFactory getConstraintStyleFactory() {
		return _csFactory;
	}
	
	/**
	 * Each element recomputes its own position from the current plot geometry via setPosition.
	 */
	public void repositionConstraintElements() {
		for(ConstraintElement link : _elements) {
			link.setPosition();
		}
	}

	/**
	 * Only rescaling, position edits and removal of all elements affect constraints; additions,
	 * single removals and resizes are ignored.
	 */
	protected class ConstraintChangeListener implements PlotPanelListener {

		@Override
		public void allElementsRescaled() {
			repositionConstraintElements();
		}

		@Override
		public void elementAdded(PlotElement element) { /** NOP **/ }

		@Override
		public void elementEdited(PlotElement element, Collection<String> propertyNames) {
			for(String propertyName : propertyNames) {
				if(shouldRepositionConstraintsForEdit(propertyName)) {
					repositionConstraintElements();
					// Stops after the first matching property, so an edit that touches several of
					// them repositions once.
					break;
				}
			}
		}

		/**
		 * Subclasses can override this to add more properties that move constraint endpoints.
		 */
		protected boolean shouldRepositionConstraintsForEdit(String propertyName) {
			return "position".equals(propertyName);
		}

		@Override
		public void elementRemoved(PlotElement element) { /** NOP **/ }

		@Override
		public void panelResized(Dimension newSize) { /** NOP **/ }

		@Override
		public void allElementsRemoved() {
			// Destroys every element and drops selected constraints, so no selection outlives the
			// elements it pointed to.
			clearConstraintElements();
			getSelectionModel().clearSelectedConstraints();
		}

	} 

	@PlotEventMethod(PlotRepaintEvent.class)
	public void handleRepaintEvent(PlotRepaintEvent ev) {
		// Events aimed at other targets are ignored by this layer.
		if(ev.getTarget() == PlotRepaintEvent.RepaintTarget.CONSTRAINTS) {
			repaint();
		}
	}

	/**
	 * Swing asks contains whether a point belongs to this component, so only points over a visible
	 * constraint count as inside, and mouse events elsewhere reach the components underneath.
	 */
	@Override
	public boolean contains(final int x, final int y) {
		Pair<ConstraintElement, ConstraintWrapper> constraint = findConstraint(new Point(x, y));
		if(constraint != null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public String getToolTipText(MouseEvent event) {
		Pair<ConstraintElement, ConstraintWrapper> constraint = findConstraint(event.getPoint());
		if(constraint != null) {
			String text = getConstraintLogic().getToolTipText(constraint.getSecond());
			if(text != null) {
				return text;
			}
		}		
		// Falls back to the component's own tooltip when no constraint is hit or the logic gives
		// no text.
		return super.getToolTipText(event);
	}

	/**
	 * Widens each element's bounds by 5 pixels on every side before asking the element for a close
	 * curve. For example, bounds at (100, 50) sized 20 by 10 become (95, 45) sized 30 by 20,
	 * accepting x from 95 to 124 and y from 45 to 64. The first element in list order that yields
	 * a visible constraint wins; a hit on a hidden constraint keeps the search going.
	 */
	public Pair<ConstraintElement, ConstraintWrapper> findConstraint(Point point) {
		synchronized(_elements) {
			for(ConstraintElement link : _elements) {
				Rectangle bounds = link.getBounds();
				Rectangle fuzzyBounds = new Rectangle(bounds.x-5, bounds.y-5, bounds.width+10, bounds.height+10);
				if(fuzzyBounds.contains(point)) {
					ConstraintWrapper constraint = link.findCloseCurve(point.x, point.y);
					if(constraint != null && isConstraintVisible(link, constraint)) {
						return new Pair<ConstraintElement,ConstraintWrapper>(link, constraint);
					}
				}
			}
		}
		return null;
	}
}
