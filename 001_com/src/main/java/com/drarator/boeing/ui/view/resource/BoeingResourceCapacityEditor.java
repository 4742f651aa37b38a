/*
 * Adds flow-time controls above the resource capacity editor: a checkbox that marks the capacity
 * plan as flow-based and, for flow-based plans, a reference-date row with a lock-to-baseline
 * checkbox and a date widget. Each user change is sent as a GuiEditResource message naming one
 * property, and both flow-time property names also require a rebuild, after which initialize reads
 * the resource again and resets the controls. While the date is locked to the global baseline, a
 * background thread polls the global flow date basis once a second and pushes it into the widget
 * on the Swing event thread. Routine editors switch to the flow-based subclass whenever the plan
 * is flow-based.
 */
package com.drarator.boeing.ui.view.resource;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.EditResource;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.dynamicslots.ValueChangeListener;
import com.drarator.aurora.ui.view.helpers.ScrollablePanel;
import com.drarator.aurora.ui.view.resource.CapacityRoutineEditor;
import com.drarator.aurora.ui.view.resource.ResourceCapacityEditor;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.model.elements.properties.BoeingCapacityRoutineProperties;
import com.drarator.boeing.model.elements.properties.FlowDateBasis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public class BoeingResourceCapacityEditor extends ResourceCapacityEditor implements BoeingCapacityRoutineProperties {

	JCheckBox _flowBasedControl;
	JCheckBox _lockToBaselineControl; 
	EditorWidget _referenceDateWidget;
	JPanel _flowtimeControlPanel;
	JPanel _refDatePanel;
	
	/**
	 * True while the reference date follows the global baseline rather than a per-resource
	 * override; written on the event thread by the lock checkbox and initialize, and read once a
	 * second by the updater thread.
	 */
	boolean _refDateIsGlobal = false;
	
	ReferenceDateUpdater _referenceDateUpdater;
	
	public BoeingResourceCapacityEditor(ResourceWrapper element, SchedulingGuiDataModel dataModel) {
		super(element, dataModel);
	}

	@Override
	protected void initGraphics() {
		super.initGraphics();
		// Seven pixels of empty space on left and right are wrapped around the scroll pane's
		// existing border, keeping that border rather than replacing it.
		Border padding = BorderFactory.createEmptyBorder(0, 7, 0, 7);
		Border b = _scrollPane.getBorder();
		_scrollPane.setBorder(BorderFactory.createCompoundBorder(padding, b));
		
		_flowtimeControlPanel = new JPanel(new MigLayout());
		_flowBasedControl = new JCheckBox(new AbstractAction("flow-time based") {

			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("Setting flow-based to " + ((JCheckBox)e.getSource()).isSelected());
				// Only the edit message is sent here; because this property requires a rebuild,
				// the controls are set again from the resource once the change arrives.
				sendResourceEdit("capacity plan is flow-based", ((JCheckBox)e.getSource()).isSelected());
			}
			
		});
		_flowtimeControlPanel.add(_flowBasedControl, "wrap");
		JPanel spacer = new JPanel();
		spacer.setMinimumSize(new Dimension(20, 5));
		spacer.setPreferredSize(new Dimension(20, 5));
		_lockToBaselineControl = new JCheckBox(new AbstractAction("lock to global baseline") {

			@Override
			public void actionPerformed(ActionEvent e) {
				boolean isSelected = ((JCheckBox)e.getSource()).isSelected();
				// Locking sends a null override so the resource falls back to the global basis;
				// unlocking sends nothing, so no override exists until a date is entered in the
				// widget.
				if (isSelected) {
					sendResourceEdit("capacity plan flow-based start override date", null);
					_refDateIsGlobal = true;
					_referenceDateWidget.setEditable(false); 
					_referenceDateWidget.setEnabled(false); 
				} else {
					_refDateIsGlobal = false;
					_referenceDateWidget.setEditable(true); 
					_referenceDateWidget.setEnabled(true); 
				}
			}
			
		});
		
		_referenceDateWidget = Slot.getEditorWidgetFactory().createEditorWidget(new TypeMultiplicity("SHAICalendar[finite]", false));
		_referenceDateWidget.setValueChangeListener(new ValueChangeListener() {
			@Override
			public void valueChanged(Object newValue) {
				try {
					// Exceptions from reading the widget or sending the edit go to the central
					// handler instead of escaping the listener.
					sendResourceEdit("capacity plan flow-based start override date", _referenceDateWidget.getValue());
				} catch (Exception e) {
					CentralExceptionHandler.forClient().handleException(e);
				}
			}
		});

		JPanel nestedScrollingPanel = new ScrollablePanel();
		nestedScrollingPanel.add(spacer);
		nestedScrollingPanel.add(new JLabel("flow-time reference date"));
		nestedScrollingPanel.add(_lockToBaselineControl);
		nestedScrollingPanel.add(_referenceDateWidget);
		
		JScrollPane scrollPane = new JScrollPane(nestedScrollingPanel);
		// Only horizontal scrolling is allowed, so the row scrolls sideways when the panel is
		// narrower than its contents.
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		_refDatePanel = new JPanel(new MigLayout("insets 0"));
		// leave room for the horizontal scroll bar below the preferred height
		int prefBarHeight = scrollPane.getHorizontalScrollBar().getPreferredSize().height;
		// With a 17px bar, for example, the constraint reads "height (pref+17px)", so the bar
		// appears without covering the row.
		String paneConstraints = String.format("height (pref+%spx)", prefBarHeight);

		_refDatePanel.add(scrollPane, paneConstraints);
		
		_flowtimeControlPanel.add(_refDatePanel);
		
		add(_flowtimeControlPanel, BorderLayout.NORTH);
		
		// One updater thread is started for each call; it stops when the editor is disposed.
		_referenceDateUpdater = new ReferenceDateUpdater();
		_referenceDateUpdater.start(); 
					
	}
	
	

	@Override
	protected void initialize() {
		// The date row is removed first and added back only for flow-based plans, so repeated
		// calls never add it twice.
		_flowtimeControlPanel.remove(_refDatePanel);
		
		boolean flowBased = isFlowBased();
		_flowBasedControl.setSelected(flowBased); 
	
		if (flowBased) {
			_flowtimeControlPanel.add(_refDatePanel);
		}
		Pair<ShaiCalendar, Boolean> refDate = getReferenceDate();
		_referenceDateWidget.setValue(refDate.getFirst());
		// The second value is true only when the resource carries its own override, so a missing
		// override marks the date as global and disables the widget.
		_refDateIsGlobal = !refDate.getSecond();
		_referenceDateWidget.setEnabled(!_refDateIsGlobal); 
		_referenceDateWidget.setEditable(!_refDateIsGlobal); 
		// For a plan that is not flow-based and has no override, the widget is still disabled but
		// the lock box stays unchecked.
		_lockToBaselineControl.setSelected(flowBased && !refDate.getSecond()); 
		if (flowBased && !refDate.getSecond()) {
			_referenceDateWidget.setToolTipText("This is currently set to be equal to the global start date.");
		} else {
			_referenceDateWidget.setToolTipText("This is the date from which flow times will be calculated.");
		}
		super.initialize();
	}

	/**
	 * Sleeps one second between checks until interrupted. An interrupt that arrives during
	 * tryUpdateReferenceDate leaves the interrupt flag set, so the next sleep throws at once and
	 * the loop still ends.
	 */
	protected class ReferenceDateUpdater extends Thread {

		@Override
		public void run() {
			while(true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// interrupted by cleanupAllOtherReferences
					return;
				}
				tryUpdateReferenceDate();
			}
			
		}

		private void tryUpdateReferenceDate() {
			// Without a resource there is nothing to show.
			if (_clientResource == null) return;
			if (_refDateIsGlobal) {
				FlowDateBasis globalFlowBasis = (FlowDateBasis)GuiFacade.getGuiDataModel().getGlobal("flow date basis");
				// The date is computed on the polling thread and captured in a final local; only
				// setValue runs on the event thread, as Swing requires. With no global basis the
				// widget is set to null.
				final ShaiCalendar date = (globalFlowBasis == null) ? null : globalFlowBasis.getGlobalBasis(GuiFacade.getGuiDataModel());
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						_referenceDateWidget.setValue(date);
					}
				});
			}
		}
		
	}

	/**
	 * Wraps one property/value pair into an edit for the current resource and sends it through the
	 * dispatcher; _clientResource must be set, since its id is read without a check.
	 */
	protected void sendResourceEdit(String propName, Object value) {
		AuroraMessage editMsg = new AuroraMessage("GuiEditResource");
		editMsg.setField(EditResource.ID_PROP, _clientResource.getId());
		editMsg.setField(EditResource.SLOTS_CHANGED_PROP, 
				Arrays.asList(new AttributeValue(propName, value)));
		GuiFacade.getDispatcher().sendMessage(editMsg);
	}


	@Override
	public void cleanupAllOtherReferences() {
		super.cleanupAllOtherReferences();
		// Interrupting ends the updater's sleep loop.
		_referenceDateUpdater.interrupt();
	}


	@Override
	protected boolean propertyChangeRequiresRebuild(String propName) {
		// Both flow-time properties change which controls and routine editors are shown, so either
		// one forces a rebuild.
		if (super.propertyChangeRequiresRebuild(propName)) return true;
		if ("capacity plan is flow-based".equals(propName)) return true;
		if ("capacity plan flow-based start override date".equals(propName)) return true;
		return false;
	}


	
	protected boolean isFlowBased() {
		if (_clientResource == null) return false;
		// A missing property reads as null and counts as not flow-based.
		Boolean isFlowBased = (Boolean)_clientResource.getPropertyValue("capacity plan is flow-based");
		if (isFlowBased == null) return false;
		return isFlowBased;
	}

	/**
	 * Returns the date and whether it is a per-resource override: (override, true) when one is
	 * set, otherwise (global basis date or null, false); with no resource, (null, false).
	 */
	protected Pair<ShaiCalendar, Boolean> getReferenceDate() {
		if (_clientResource == null) return new Pair<ShaiCalendar, Boolean>(null, false);
		ShaiCalendar refDate = (ShaiCalendar)_clientResource.getPropertyValue("capacity plan flow-based start override date");
		if (refDate != null) return new Pair<ShaiCalendar, Boolean>(refDate, true);
		FlowDateBasis globalFlowBasis = (FlowDateBasis)GuiFacade.getGuiDataModel().getGlobal("flow date basis");
		ShaiCalendar date = (globalFlowBasis == null) ? null : globalFlowBasis.getGlobalBasis(GuiFacade.getGuiDataModel());
		return new Pair<ShaiCalendar, Boolean>(date, false);
	}

	@Override
	protected CapacityRoutineEditor createRoutineEditor(
			CapacityRoutineWrapper routine, CapacityRoutineWrapper previousRoutine,
			CapacityRoutineWrapper nextRoutine, boolean isFirstRoutine,
			boolean isLastRoutine, int index) {
		// The choice is made per routine at build time, so toggling flow-based takes effect
		// through the rebuild required above.
		if (isFlowBased()) {
			return new BoeingCapacityRoutineEditor(_dataModel, _clientResource, 
									routine, previousRoutine, nextRoutine, isFirstRoutine, isLastRoutine, index);
		}
		return super.createRoutineEditor(routine, previousRoutine, nextRoutine, isFirstRoutine, isLastRoutine, index);
		
	}

}
