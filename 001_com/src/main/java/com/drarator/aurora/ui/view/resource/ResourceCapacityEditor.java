/*
 * Shows one resource's capacity plan as a vertical stack of per-routine editors inside a scroll
 * pane, with buttons to add a routine or to fill in routines day by day in a dialog. Setting the
 * element registers this panel as a data change listener on the resource, and a "capacity plan"
 * change rebuilds the stack through initialize. Both buttons only send an AuroraMessage through
 * the GuiFacade dispatcher and do not edit the routines themselves. cleanupElementReferences
 * unregisters the listener and passes cleanup on to each child routine editor.
 */
package com.drarator.aurora.ui.view.resource;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.view.CustomEditor;
import com.drarator.aurora.ui.view.helpers.ScrollablePanel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;
import com.dordelio.swingutils.window.DialogBuilder;
import com.dordelio.swingutils.window.WindowUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an editor for one resource.
 */
public class ResourceCapacityEditor extends JPanel implements CustomEditor,
		DataChangeListener {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(ResourceCapacityEditor.class);
	/**
	 * Holds every editor made by addRoutine so that cleanupElementReferences can reach and release
	 * them.
	 */
	private final List<CapacityRoutineEditor> _routineEditors = new ArrayList<>();
	protected ResourceWrapper _clientResource;
	protected SchedulingGuiDataModel _dataModel;
	protected JPanel _routinePanel;
	protected JScrollPane _scrollPane;
	protected GridBagConstraints _constraints;

	/**
	 * Normal constructor.
	 * 
	 * @param element
	 *            the resource
	 */
	public ResourceCapacityEditor(ResourceWrapper element,
			SchedulingGuiDataModel dataModel) {
		// initGraphics has to run before setElement, because setElement calls initialize, which
		// fills _routinePanel; in the other order _routinePanel would still be null.
		_dataModel = dataModel;
		initGraphics();
		setElement(element);
	}

	@Override
	public String getPropertyName() {
		return "capacity plan";
	}

	@Override
	public void setElement(GuiModelElementWrapper element) {
		// A null or non-resource element is logged and ignored, so the previous resource and its
		// listener stay in place.
		if (!(element instanceof ResourceWrapper)) {
			LOGGER.warn("Attempting to set the element of the ResourceCapacityEditor to something other than a resource");
			return;
		}
		_clientResource = (ResourceWrapper) element;
		// Registering here is what makes changedState fire when the resource's properties change.
		_clientResource.getChangeHandler().addDataChangeListener(this);
		initialize();
	}

	/**
	 * Initilizes the panel. Doesn't add it to anything, that is up to the
	 * caller.
	 */
	protected void initGraphics() {
		setLayout(new BorderLayout());

		_routinePanel = new ScrollablePanel(new GridBagLayout(), true, false);
		_scrollPane = new JScrollPane(_routinePanel);
		add(_scrollPane, BorderLayout.CENTER);

		// set up content pane's constraints
		_constraints = new GridBagConstraints();
		// gridx 0 with the default relative gridy places each added editor below the previous one
		// in one column; equal weights and BOTH fill share spare space among them.
		_constraints.gridx = 0;
		_constraints.weightx = _constraints.weighty = 1.0;
		_constraints.fill = GridBagConstraints.BOTH;

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(new JButton(new AddCapacityRoutine()));
		buttonPanel.add(new JButton(new DefineRoutinesByDayAction()));
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Rebuilds the table if the client resource changes in some meaningful way.
	 */
	protected void initialize() {
		_routinePanel.removeAll();

		List<CapacityRoutineWrapper> routines = _clientResource
				.getCapacityPlan(_dataModel);
		// firstRoutine marks the first non-null routine, but lastRoutine and the neighbours come
		// from raw list positions. For example, with [A, null, B], A is first with no neighbours,
		// and B (index 2) is last with a null previous routine.
		boolean firstRoutine = true;
		for (int ii = 0; ii < routines.size(); ii++) {

			CapacityRoutineWrapper routine = routines.get(ii);
			// routines can be null; skip them
			if (routine == null) {
				continue;
			}
			boolean lastRoutine = ii == (routines.size() - 1);
			addRoutine(routine, ii > 0 ? routines.get(ii - 1) : null,
					ii < routines.size() - 1 ? routines.get(ii + 1) : null,
					firstRoutine, lastRoutine, ii);
			if (firstRoutine) {
				firstRoutine = false;
			}
		}

		// revalidate is needed after removeAll and add so the GridBag layout is computed again for
		// the new children.
		revalidate();
		repaint();
	}

	/**
	 * Creates a CapacityRoutineEditor for the given routine
	 */
	protected CapacityRoutineEditor createRoutineEditor(
			CapacityRoutineWrapper routine,
			CapacityRoutineWrapper previousRoutine,
			CapacityRoutineWrapper nextRoutine, boolean isFirstRoutine,
			boolean isLastRoutine, int index) {
		return new CapacityRoutineEditor(_dataModel, _clientResource, routine,
				previousRoutine, nextRoutine, isFirstRoutine, isLastRoutine,
				index);
	}

	/**
	 * Adds the routine's editor to the panel.
	 */
	protected void addRoutine(CapacityRoutineWrapper routine,
			CapacityRoutineWrapper previousRoutine,
			CapacityRoutineWrapper nextRoutine, boolean isFirstRoutine,
			boolean isLastRoutine, int index) {
		CapacityRoutineEditor routineEditor = createRoutineEditor(routine,
				previousRoutine, nextRoutine, isFirstRoutine, isLastRoutine,
				index);
		_routineEditors.add(routineEditor);
		_routinePanel.add(routineEditor, _constraints);
	}

	@Override
	public void cleanupElementReferences() {
		if (_clientResource != null) {
			_clientResource.getChangeHandler().removeDataChangeListener(this);
		}
		for (CapacityRoutineEditor editor : _routineEditors) {
			editor.cleanupElementReferences();
		}
		_routineEditors.clear();
	}

	@Override
	public void cleanupAllOtherReferences() {
		// nothing to do 
	}


	@Override
	public void changedState(DataChangeEvent change) {
		if (propertyChangeRequiresRebuild(change.getPropertyName())) {
			initialize();
			repaint();
		}
	}

	/**
	 * Checks if the change is one that requires the editor to be rebuilt.
	 */
	protected boolean propertyChangeRequiresRebuild(String propName) {
		// Only the "capacity plan" property triggers a rebuild; every other property change is
		// ignored.
		if ("capacity plan".equals(propName)) {
			return true;
		}
		return false;
	}

	protected class AddCapacityRoutine extends AbstractAction {

		public AddCapacityRoutine() {
			super("Add Routine");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			addCapacityRoutine(_clientResource.getUniqueName());
		}

		protected void addCapacityRoutine(Identifier resourceId) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
			// When there is an earlier end date, the new routine starts at that end and gets an
			// end date 180 days later; with no earlier end, the message carries no start or end
			// date.
			ShaiCalendar prevEnd = getEndOfLastRoutine();
			if (prevEnd != null) {
				slotsChanged.add(new AttributeValue("start date", prevEnd));
				ShaiCalendar newEnd = prevEnd.getRelativeDay(180, false);
				slotsChanged.add(new AttributeValue("end date", newEnd));
			}
			if (prevEnd == null) {
				prevEnd = new ShaiCalendar();
				prevEnd = new ShaiCalendar(prevEnd.get(Calendar.YEAR),
						prevEnd.get(Calendar.MONTH),
						prevEnd.get(Calendar.DATE));
			}
			// The creation request goes out as a "GuiCreateCapacityRoutine" message keyed by the
			// resource's unique name.
			params.put("client", resourceId);
			params.put("slotsChangedArray", slotsChanged);
			AuroraMessage message = new AuroraMessage(
					"GuiCreateCapacityRoutine", params);
			GuiFacade.getDispatcher().sendMessage(message);
		}

		protected ShaiCalendar getEndOfLastRoutine() {
			List<CapacityRoutineWrapper> routines = _clientResource
					.getCapacityPlan(_dataModel);
			// With an empty plan, the default start is today with the time of day dropped, moved
			// back 60 days and then set to the 1st of that month. For example, if 60 days back
			// falls in mid-month, the result is the 1st of that month.
			if (routines.size() == 0) {
				ShaiCalendar relToday = new ShaiCalendar();
				relToday = new ShaiCalendar(relToday.get(Calendar.YEAR),
						relToday.get(Calendar.MONTH),
						relToday.get(Calendar.DATE));

				relToday = relToday.getRelativeDay(-60., true);
				relToday.set(Calendar.DATE, 1);
				return relToday;
			}

			// The end date of the last non-null routine is used; null entries in the plan are
			// skipped.
			for (int ii = routines.size() - 1; ii >= 0; ii--) {
				if (routines.get(ii) != null) {
					return (ShaiCalendar) routines.get(ii)
							.getPropertyValue("end date");
				}
			}
			// Reached only when the plan is non-empty and every entry is null.
			return null;

		}
	}

	protected class DefineRoutinesByDayAction extends AbstractAction {

		private DefineRoutinesByDayUI _defineRoutinesByDayUI;

		protected DefineRoutinesByDayAction() {
			super("Define Routines By Day");
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			Window owner = WindowUtils.getParentWindow(evt);
			// A new dialog model is built on each click and kept in a field so that the OK
			// runnable can read the capacity the user entered.
			_defineRoutinesByDayUI = new DefineRoutinesByDayUI(
					_clientResource, _dataModel);
			JDialog dialog = new DialogBuilder().setOwner(owner)
					.setTitle("Define Routines By Day")
					.setContent(_defineRoutinesByDayUI.getPanel())
					.setOkRunnable(this::defineRoutinesByDay).build();
			dialog.pack();
			dialog.setLocationRelativeTo(owner);
			dialog.setVisible(true);
		}

		private void defineRoutinesByDay() {
			// The capacity is null if the user never pressed "Recalculate workdays"; otherwise it
			// holds one entry per workday, including any duplicated periods.
			List<SingleDayCapacity> capacity = _defineRoutinesByDayUI
					.getCapacity();
			AuroraMessage createMsg = new AuroraMessage(
					"CreateCapacityRoutinesMsg");
			// The resource is sent by its id together with the per-day shift quantities, and
			// turning them into routines is left to the receiver of "CreateCapacityRoutinesMsg".
			createMsg.setField("resource", _clientResource.getId());
			createMsg.setField("capacity definition by day", capacity);
			GuiFacade.getDispatcher().sendMessage(createMsg);
		}

	}

}
