/*
 * Sets up one control station with one position and a request for all of its positions, then opens
 * the Positions editor of row 0. A Swing timer presses Cancel in the dialog the editor shows,
 * since doClick does not return while that dialog is open. The test then reads the requests back
 * and expects the single request to still ask for all positions. The find helper searches a
 * component tree for a component of a given type.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks.newimp;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

import com.drarator.boeing.interfaces.cmad.areas.ControlCode;
import com.drarator.boeing.interfaces.cmad.areas.Position;
import com.drarator.boeing.ui.integrations.cmad.tasks.ControlCodeRequest;
import com.drarator.boeing.ui.integrations.cmad.tasks.ControlCodeRequest.PosOption;

/** The table of control stations to import, with the positions asked for on each. */
public class ControlStationTableNewImpTest {

	@Test(timeout = 60000)
	@SuppressWarnings("unchecked")
	public void cancellingThePositionsOfARowForAllPositionsStillAsksForAll() throws Exception {
		List<ControlCodeRequest> requests = new ArrayList<>();
		// Setup, click and read-back all run in one invokeAndWait; the timer fires on the event
		// thread while the dialog is showing.
		SwingUtilities.invokeAndWait(() -> {
			ControlCode station = new ControlCode("P1", "CS1");
			Position position = new Position("Wing", "W1", null, ControlCodeRequest.DEFAULT_CATEGORY);
			position.setControlCode(station);
			station.addPosition(position);
			ControlStationTableNewImp panel = new ControlStationTableNewImp(null, false);
			panel.setAreaMap(Collections.singletonMap("CS1", station));
			ControlCodeRequest all = new ControlCodeRequest();
			all.setControlCodeName("CS1");
			all.setSelectedOption(PosOption.ALL);
			// An array of three null lists goes in, and the request list holds the single ALL
			// request.
			panel.setContents(new List[3], Collections.singletonList(all));

			// the Positions editor shows its choice in a dialog: press Cancel there
			Timer cancel = new Timer(100, e -> {
				for (Window window : Window.getWindows()) {
					JOptionPane pane = find(window, JOptionPane.class);
					// Only a showing window that holds an option pane is answered, and the timer
					// stops once Cancel is set, so it cancels only once.
					if (window.isShowing() && pane != null) {
						pane.setValue(JOptionPane.CANCEL_OPTION);
						((Timer) e.getSource()).stop();
					}
				}
			});
			cancel.start();
			JTable table = find(panel, JTable.class);
			table.editCellAt(0, 1);
			((AbstractButton) table.getEditorComponent()).doClick();
			panel.retrieveContents(new List[3], requests);
		});
		assertEquals(1, requests.size());
		assertEquals(PosOption.ALL, requests.get(0).getSelectedOption());
	}

	/**
	 * Depth-first: checks the component itself before its children and returns null when nothing
	 * matches.
	 */
	private static <T> T find(Component component, Class<T> type) {
		if (type.isInstance(component)) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
