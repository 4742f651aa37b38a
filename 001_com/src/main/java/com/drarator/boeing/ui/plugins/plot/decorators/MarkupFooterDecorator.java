/*
 * Adds an optional markup footer under a scheduling plot. decorate builds a markup-only panel that
 * shares the plot's x-axis logic and registers this object for plot events. It then adds a toolbar
 * toggle, two plot-definition properties, save/restore hooks and a defaults provider. Whether the
 * footer shows depends on whether the panel is installed as the display's inner x-axis footer, so
 * the panel's parent doubles as the shown/hidden state. Property edits arrive as reconfigure
 * events, restored plots bring back visibility, height and markup, and stored defaults seed the
 * markup layer when the plot is decorated.
 */
package com.drarator.boeing.ui.plugins.plot.decorators;

import com.google.common.collect.Iterables;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsManager;
import com.drarator.aurora.ui.plugins.plot.component.PlotStateManipulator;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsReconfigureEvent;
import com.drarator.aurora.ui.plugins.plot.logic.MarkupState;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupToolBar;
import com.drarator.aurora.ui.view.dynamicslots.embedded.CustomPropertySheet;
import com.drarator.aurora.util.FlagHelpers;
import com.drarator.boeing.ui.plugins.barchart.component.MarkupOnlyPlotPanel;
import com.drarator.boeing.ui.view.BoeingGuiUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class MarkupFooterDecorator {
	/**
	 * Initial footer height, and also the default value of the height property.
	 */
	private static final int DEFAULT_HEIGHT = 152;
	private static final int MINIMUM_WIDTH = 800;
	/**
	 * Both property names double as the reason attribute of reconfigure events and as keys read
	 * back from a restored plot definition.
	 */
	private static final String SHOW_PROPERTY_NAME = "markup footer";
	private static final String HEIGHT_PROPERTY_NAME = "markup footer height";
	private final SchedulingPlotPlugin _plot;
	private MarkupOnlyPlotPanel _markupPanel;
	private MarkupFooterDefaultsProvider _markupDefaultsProvider;
	/**
	 * Only the toggle button sets this, so it can lag behind the footer's real state after a
	 * property change or restore; the button reads the panel's parent instead.
	 */
	private boolean _isMarkupVisible = false;
	
	public MarkupFooterDecorator(SchedulingPlotPlugin plot) {
		_plot = plot;
	}

	/**
	 * Must run before any hook fires, because the event handler, the toggle, save/restore and the
	 * defaults code all dereference _markupPanel; that is why the panel is built first.
	 */
	public void decorate() {
		SchedulingPlotLogic plotLogic = _plot.getPlotLogic();
		_markupPanel = new MarkupOnlyPlotPanel(MINIMUM_WIDTH,
				plotLogic.getXAxisLogic(), DEFAULT_HEIGHT, null, new PlotEventHandler());
		_markupPanel.setBorder(BorderFactory.createMatteBorder(1,0,0,0, Color.gray));
		// Registers this object so that reconfigure events can reach handleReconfigureEvent.
		_plot.getEventHandler().attachListeners(this);

		// The footer starts hidden, since _isMarkupVisible is still false here.
		setMarkupPanelVisible(_isMarkupVisible);
		attachToParentToolBar();
		injectPlotDefinitionProperties();
		injectSaveLoadLogic();
		injectDefaultsLogic();
	}
	
	private void attachToParentToolBar() {
		SchedulingPlotDisplay plotDisplay = _plot.getPlotDisplay();
		MarkupToolBar markupToolBar = plotDisplay.getMarkupToolBar();
		// The shared markup tool bar also edits the footer's own markup layer.
		markupToolBar.attachToAdditionalLayer(_markupPanel.getMarkupLayer());

		// Try to find the 'Appearance' tool bar. If not found use entire toolbar.
		JToolBar toolbar = _plot.getToolBar();
		// Fallback target when no group labelled Appearance exists.
		JToolBar targetToolbar = toolbar;
		for( Component component : toolbar.getComponents() ) {
			if( component instanceof Box ) {
				JLabel label = null;
				JToolBar subToolbar = null;
				for( Component subcomponent : ((Box)component).getComponents() ) {
					if( subcomponent instanceof JLabel) {label = (JLabel) subcomponent;}
					else if( subcomponent instanceof JToolBar ) {subToolbar = (JToolBar) subcomponent;}
				}

				// A group matches when its box holds a JLabel reading Appearance in any case and a
				// JToolBar; if several match, the last one wins.
				if( label != null && subToolbar != null && "Appearance".equalsIgnoreCase(label.getText()) ) {
					targetToolbar = subToolbar;
				}
			}
		
		}
		// The selected state starts from _isMarkupVisible, which is false at decoration time.
		JToggleButton markupVisibility = new JToggleButton(BoeingGuiUtil.DETAILED_ROW_FOOTER_ICON, _isMarkupVisible);
		markupVisibility.setToolTipText("Shows the plot context panel");
		markupVisibility.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The panel has a parent only while it is shown, so the toggle follows the actual
				// visibility, including changes from the property sheet or from a restore.
				_isMarkupVisible = _markupPanel.getParent() == null;
				setMarkupPanelVisible(_isMarkupVisible);
				((JToggleButton) e.getSource()).setSelected(_isMarkupVisible);
				_plot.repaint();
			}
		});
		targetToolbar.add(markupVisibility);
	}
	
	private void injectPlotDefinitionProperties() {
		// user editable and visible
		int userEditableAndVisibleFlags = FlagHelpers.setFlags(3, 1);
		final ElementProperty showProperty = new ElementProperty(SHOW_PROPERTY_NAME, "Boolean",
				false, Boolean.TRUE, userEditableAndVisibleFlags);
		final ElementProperty heightProperty = new ElementProperty(HEIGHT_PROPERTY_NAME, "Integer",
				false, Integer.valueOf(DEFAULT_HEIGHT), userEditableAndVisibleFlags);
		SchedulingPlotDisplayLogic displayLogic = _plot.getPlotLogic().getDisplayLogic();
		PlotDefinition plotDef = displayLogic.getPlotDefinition();
		// Registers both properties with their defaults, shown and height 152;
		// handleReconfigureEvent reacts when an event names either one.
		plotDef.setProperty(showProperty);
		plotDef.setProperty(heightProperty);
		
		// Shows both properties in one property-sheet group titled with the show property's name.
		displayLogic.addCustomPsConfiguratorForPlotDefinition(new CustomPropertySheet.PropertySheetConfigurator() {
			@Override
			public void configure(CustomPropertySheet.PropertySheetConfiguration psc, ScheduleDefinition def) {
				CustomPropertySheet.ElementPropertyGroup epg =
						new CustomPropertySheet.ElementPropertyGroup(SHOW_PROPERTY_NAME,
								Arrays.asList(new ElementProperty[]{showProperty, heightProperty}));
				psc.addPropertyGroup(epg);
			}
		});
	}
	
	@PlotEventMethod(PlotNeedsReconfigureEvent.class)
	public void handleReconfigureEvent(final PlotNeedsReconfigureEvent ev) {
		if ( SHOW_PROPERTY_NAME.equals(ev.getReasonAttribute())) {
			boolean wasVisible = _markupPanel.getParent() != null;
			// Any value other than Boolean.TRUE, including null, hides the footer; comparing with
			// the real parent state skips reinstalling a footer that is already shown or hidden.
			boolean nowVisible = Boolean.TRUE.equals(ev.getReasonValue());
			if ( wasVisible != nowVisible) {
				setMarkupPanelVisible(nowVisible);
			}
		}
		else if ( HEIGHT_PROPERTY_NAME.equals(ev.getReasonAttribute() ) ) {
			// A null height is ignored, and a value that is not an Integer throws
			// ClassCastException here.
			Integer height = (Integer)ev.getReasonValue();
			if ( height != null )
			{
				_markupPanel.getLogic().setHeight(height);
				// the panel has no parent while the footer is hidden
				Container parent = _markupPanel.getParent();
				if ( parent != null ) {
					// Re-laying out the parent makes a new height, say 200 instead of 152, take
					// effect at once.
					parent.invalidate();
					parent.validate();
				}
			}
		}
	}
	
	private void injectSaveLoadLogic() {
		_plot.addSavedStateManipulator(new PlotStateManipulator() {
			
			@Override
			public void prepareToSave(SchedulingPlotState pluginState) {
				// Only the markup layer is saved here; visibility and height travel in the plot
				// definition's properties, which restoreFrom reads back.
				MarkupFooterPlotState footerState = new MarkupFooterPlotState();
				footerState._markupState = _markupPanel.getMarkupLayer().buildState();
				pluginState._domainSpecificStates.add(footerState);
			}			
			
			@Override
			public void restoreFrom(SchedulingPlotState pluginState) {
				final Object showFooterObject = pluginState._plotDefinition.getProperty(SHOW_PROPERTY_NAME);
				final Object footerHeightObject = pluginState._plotDefinition.getProperty(HEIGHT_PROPERTY_NAME);
				Boolean showFooter = (Boolean)showFooterObject;
				Integer footerHeight = (Integer) footerHeightObject;

				// Missing properties leave the current visibility and height untouched.
				if( showFooter != null ) {
					setMarkupPanelVisible(showFooter);
				}
				if( footerHeight != null )
					_markupPanel.getLogic().setHeight(footerHeight);
				
				// Takes the first MarkupFooterPlotState among the domain-specific states and skips
				// other types; for a list holding another state, then footer A, then footer B,
				// only A is restored.
				MarkupFooterPlotState footerState = Iterables.getFirst(Iterables.filter(pluginState._domainSpecificStates, MarkupFooterPlotState.class), null);
				if( (footerState != null) && (footerState._markupState != null) ) {
					_markupPanel.getMarkupLayer().restoreState(footerState._markupState);
				}
			}
		});
	}

	private void injectDefaultsLogic() {
		_markupDefaultsProvider = new MarkupFooterDefaultsProvider(_plot, _markupPanel);
		_plot.addUiDefaultsProvider(_markupDefaultsProvider);

		// A null result leaves the freshly built markup layer as it is.
		MarkupState defaultState = UIDefaultsManager.loadQuietly(_markupDefaultsProvider);
		if( defaultState != null ) {
			_markupPanel.getMarkupLayer().restoreState(defaultState);
		}
	}

	/**
	 * Showing installs the panel as the display's inner x-axis footer and hiding passes null, so
	 * the rest of the class treats a panel without a parent as hidden.
	 */
	private void setMarkupPanelVisible(boolean isVisible) {
		_plot.getPlotDisplay().setInnerXAxisFooter(isVisible ? _markupPanel : null);
	}
}
