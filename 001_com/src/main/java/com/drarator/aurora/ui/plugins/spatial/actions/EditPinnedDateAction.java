/*
 * Lets the user pin a new start or end date for an activity shown on the plot. The dialog starts
 * from the activity's current pinned date and falls back to its scheduled "start date" or "end
 * date" property. On OK it builds new manual edits with only the chosen side pinned, marks that
 * the element's position will be reset, and hands them to a ManualEditManager, which verifies and
 * sends them asynchronously. Elements that are not activities are ignored.
 */
package com.drarator.aurora.ui.plugins.spatial.actions;

import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.elements.properties.TaskPropertyMap;
import com.drarator.aurora.model.propmg.IngrainedProperty;
import com.drarator.aurora.model.propmg.IngrainedPropertyDictionary;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotElement;
import com.drarator.aurora.ui.plugins.spatial.control.ManualEditManager;
import com.drarator.aurora.ui.plugins.spatial.control.ManualEditUpdateResult;
import com.drarator.aurora.ui.plugins.spatial.control.ManualEditUpdateType;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action used to enable manual editing of pinned start or end dates on the plot. 
 * Implements a simple input dialog so as to allow the user to select a new date.
 */
public class EditPinnedDateAction extends AbstractAction {

	private static final long serialVersionUID = -389597759892500185L;

	private static final Logger LOGGER = LoggerFactory.getLogger(EditPinnedDateAction.class);
	
	private final SpatialPlotElement _plotElement;
	private final boolean _isStartBased;
	ManualEditManager _manualEditMgr;
	private final GuiModelElementWrapper _modelElement;
	private final Component _parentComponent;

	public EditPinnedDateAction( 
		Component parentComponent,
		SpatialPlotLogic logic, 
		SpatialPlotElement plotElement, 
		GuiModelElementWrapper modelElement, 
		boolean isStartBased ) {
		
		// Produces "Edit Pinned Start Date" or "Edit Pinned End Date".
		super( new StringBuilder("Edit Pinned ").append( isStartBased ? "Start" : "End" ).append( " Date" ).toString() );
		_parentComponent = parentComponent;
		_isStartBased = isStartBased;
		_plotElement = plotElement;
		_modelElement = modelElement;
		// Each action builds its own manager from the plot logic.
		_manualEditMgr = new ManualEditManager( logic, true );
	}

	@Override
	public void actionPerformed( ActionEvent e ) {
		
		// Non-activity elements return at once with no dialog.
		if ( ! ( _modelElement instanceof ActivityWrapper ) ) {
			return;
		}
		
		ActivityWrapper activity = (ActivityWrapper) _modelElement;
		
		// get the current date from which editing will start
		ShaiCalendar initialDate = null;
		ManualSchedEdits manualEdits = activity.getManualSchedEdits();
		if (manualEdits != null) {
			initialDate = _isStartBased ? manualEdits.getManualStartDate() : manualEdits.getManualEndDate();
		}
		// If no pinned date exists for this side, the scheduled date of the same side is used
		// instead.
		if (initialDate == null) {
			initialDate = (ShaiCalendar) _modelElement.getPropertyValue(
				_isStartBased ? "start date" : "end date");
		}
		
		// create the input widget
		IngrainedProperty dateMetadata = IngrainedPropertyDictionary.getMetadata(TaskPropertyMap.class, "start date");
		final EditorWidget dateEditor = Slot.getEditorWidgetFactory().createEditorWidget(
			new TypeMultiplicity(dateMetadata.type(),dateMetadata.aggregate()));
		dateEditor.setValue(initialDate);
		
		// show the dialog asking for manual date
		int result = JOptionPane.showConfirmDialog(
			_parentComponent, dateEditor, "Edit Pinned " + (_isStartBased ? "Start" : "End") + " Date", JOptionPane.OK_CANCEL_OPTION);
		if ( result == JOptionPane.OK_OPTION ) {
			
			// read the input date from the viewer
			ShaiCalendar newDate = null;
			// A failed read is logged and leaves newDate null, so nothing is sent.
			try {
				newDate = (ShaiCalendar) dateEditor.getValue();
			} catch (Exception e1) {
				LOGGER.warn("Unhandled exception reading date",e1);
			}
			// An empty or unreadable value closes the dialog without any edit.
			if ( newDate != null ) {
				
				// handle the manual edits after user input is read
				ManualSchedEdits previousEdits = activity.getManualSchedEdits();
				// Works on a clone, or a new object when there are no edits, rather than on the
				// activity's own instance.
				ManualSchedEdits pendingEdits = (previousEdits == null) ? new ManualSchedEdits() : previousEdits.clone();
				
				// Pinning one side clears the other, so at most one date is pinned after this
				// edit.
				if (_isStartBased) {
					pendingEdits.setManualStartDate(newDate);
					pendingEdits.setManualEndDate(null);
				} else {
					pendingEdits.setManualStartDate(null);
					pendingEdits.setManualEndDate(newDate);
				}
				List<Pair<SpatialPlotElement, ManualEditUpdateResult>> editPinned = new ArrayList<>();
				ManualEditUpdateResult pendingEditsWithState = new ManualEditUpdateResult(pendingEdits);
				pendingEditsWithState.addUpdateState(ManualEditUpdateType.ELEMENT_POSITION_WILL_BE_RESET);
				editPinned.add(new Pair<>(_plotElement,pendingEditsWithState));
				// The request holds just this one element and its pending edits.
				_manualEditMgr.asyncVerifyAndSendEditMsg(editPinned);
			}	
		}
	}
}
