/*
 * Builds the flow-time part of a capacity routine editor, showing a flow start and a flow end
 * widget side by side at the top of the panel. Each widget is registered under its property name,
 * sends edits as dispatched messages keyed by the routine's unique name, and is refreshed by
 * changedState when a matching data change arrives. Flow end values are passed through
 * CapacityRoutineEndAdjuster in both directions: formatted for display, parsed back before
 * storing. Editing a flow end also sets the next routine's flow start to the same stored value, so
 * adjacent routines stay contiguous.
 */
package com.drarator.boeing.ui.view.resource;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.CapacityRoutineEndAdjuster;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.resource.CapacityRoutineEditor;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.boeing.model.elements.properties.BoeingCapacityRoutineProperties;
import com.drarator.boeing.ui.logic.element.BoeingCapacityRoutineWrapper;
import com.drarator.boeing.ui.view.dynamicslots.BoeingRelativeDatePanelWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Flow time -specific editor extension for the Capacity Routine Editor
 */
class BoeingCapacityRoutineEditor extends CapacityRoutineEditor implements BoeingCapacityRoutineProperties {

	protected BoeingCapacityRoutineEditor(SchedulingGuiDataModel dataModel, ResourceWrapper clientResource, CapacityRoutineWrapper routine,
			CapacityRoutineWrapper previousRoutine, CapacityRoutineWrapper nextRoutine, boolean isFirstRoutine,
			boolean isLastRoutine, int index) {
		super(dataModel, clientResource, routine, previousRoutine, nextRoutine, isFirstRoutine, isLastRoutine, index);
	}
	
	@Override
	protected void initDates() {
		// Date setup is routed to the flow-time widgets through this hook.
		initFlowTimes();
	}
	
	protected void initFlowTimes() {
		// Create container
		JPanel flowTimePanel = new JPanel();
	
		// First the flow start time
		BoeingRelativeDatePanelWidget flowStartWidget = new BoeingRelativeDatePanelWidget(true);
		// changedState looks widgets up by this same name, so it must match the property name
		// exactly.
		registerWidget("flow start", flowStartWidget);
		flowStartWidget.setValue(getRoutine().getFlowStartTime());
		// Only the first routine edits its own flow start; later routines get theirs from the
		// previous routine's flow end.
		flowStartWidget.setEditable(_isFirstRoutine);
		if (_isFirstRoutine)
			flowStartWidget.addActionListener();
		flowStartWidget.setValueChangeListener(new CapacityPropertyEditListener() {
			public void valueChanged(Object newValue) {
				dispatchEditMessage("flow start", newValue, _routine.getUniqueName());
			}
		});
		flowTimePanel.add(constructLabelValuePair(new JLabel("flow start"), flowStartWidget));

		// Add a hyphen
		JLabel hyphenLabel = new JLabel("-");
		flowTimePanel.add(hyphenLabel);

		// Finish with the flow end time
		BoeingRelativeDatePanelWidget flowEndWidget = new BoeingRelativeDatePanelWidget(true);
		registerWidget("flow end", flowEndWidget);
		// The stored flow end is adjusted before being displayed
		flowEndWidget.setValue(CapacityRoutineEndAdjuster.adjustForFormatting(getRoutine().getFlowEndTime()));
		flowEndWidget.setEditable(true);
		flowEndWidget.addActionListener();
		flowEndWidget.setValueChangeListener(new CapacityPropertyEditListener() {
			public void valueChanged(Object newValue) {
				// Undo the display adjustment before storing the flow end
				newValue = CapacityRoutineEndAdjuster.adjustForParsing((Integer)newValue);
				// The end is dispatched first, then the same parsed value goes to the next
				// routine's start, so the two stay equal.
				dispatchEditMessage("flow end", newValue, _routine.getUniqueName());
				// Push flow end forward -> next flow start
				if (_nextRoutine != null)
					dispatchEditMessage("flow start", newValue, _nextRoutine.getUniqueName());
			}
		});
		flowTimePanel.add(constructLabelValuePair(new JLabel("flow end"), flowEndWidget));

		// Add flow times at the top
		add(flowTimePanel, BorderLayout.NORTH);
	}
	
	// Listen to data change to update other values
	public void changedState(DataChangeEvent change) {
		// The base editor handles its own properties before the flow-time checks below.
		super.changedState(change);
		String propertyName = change.getPropertyName();
		if ("flow start".equals(propertyName) || "flow end".equals(propertyName)) {
			EditorWidget widget = _widgetMap.get(propertyName);
			if (widget != null) {
				// Flow end values are adjusted for display
				Integer newValue = (Integer)change.getNewValue();
				// Only flow end is display-adjusted, matching how initFlowTimes first filled the
				// widgets; flow start is shown as stored.
				if (propertyName.equals("flow end"))
					newValue = CapacityRoutineEndAdjuster.adjustForFormatting(newValue);
				widget.setValue(newValue);
			}
		}
	}
	
	
	
    private class ResetReferenceDateListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Asks for a reference-date reset of this routine, identified by its unique name.
			AuroraMessage message = new AuroraMessage("ResetCapacityRoutineReferenceDate");
			message.setField("name", _routine.getUniqueName());
			GuiFacade.getDispatcher().sendMessage(message);
		}
    }

	public BoeingCapacityRoutineWrapper getRoutine() {
		// The cast assumes the routine given to the constructor is a BoeingCapacityRoutineWrapper.
		return (BoeingCapacityRoutineWrapper) _routine;
	}
	
}
