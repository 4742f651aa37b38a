/*
 * Modal dialog where the user picks a program and the control stations whose baseline data should
 * be imported from CMAD. At construction it collects stations from flow instances that have both a
 * control station and a line number. If none are found, it shows an error and marks itself not
 * viable, so setVisible does nothing. Otherwise it shows one pre-ticked checkbox per
 * integer-valued station, tracked in _selectionHash. Import hides the dialog and hands the
 * selections, the chosen program and the station-to-line map to SchedDataMessageManager.
 */
package com.drarator.boeing.ui.integrations.cmad.scheddata;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.RobustLogicalStringComparator;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.integrations.cmad.CmadUiUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SchedDataImportDialog extends HighlightedDialog
	{
	protected SchedDataMessageManager _messenger;
	/**
	 * Keyed by the parsed station number and holding each checkbox's ticked state; only
	 * integer-valued stations get an entry.
	 */
	protected Map<Integer, Boolean> _selectionHash;
	/**
	 * Keyed by the station string as read from the flow; if two flows share a station, the later
	 * flow's line number overwrites the earlier one.
	 */
	protected Map<String, Integer> _csLnMap;
	protected JComboBox _programField;
	/**
	 * Set to false when no usable control station exists; setVisible checks it.
	 */
	protected boolean _viable = true;
	
	public SchedDataImportDialog(SchedDataMessageManager messenger)
		{
		super(GuiFacade.getMainWindow(), "Import Definition", true);
		_messenger = messenger;
		initGraphics();
		}

	protected void initGraphics()
		{
		// Both maps must exist before getControlStations runs, because that method fills _csLnMap.
		_selectionHash = new HashMap<Integer, Boolean>();
		_csLnMap = new HashMap<String, Integer>();
		
		List<String> controlStations = getControlStations();
		
		// The check counts every station with a line number, including ones that are not integers
		// and so will get no checkbox below.
		if (controlStations.size() == 0)
			{
			JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), 
					"You can only import baseline data from CMAD if you have at least " +
					"one control station instance (with control station property specified) in the file",
					"Baseline Import Error", JOptionPane.ERROR_MESSAGE);
			_viable = false;
			// Returns before any content is built; _viable stays false, which keeps the empty
			// dialog from ever showing.
			return;
			}
		
		initGraphics(controlStations);
		}
	
	protected void initGraphics(List<String> controlStations)
		{
		Collections.sort(controlStations, new RobustLogicalStringComparator());
		
		JPanel contentPane = new JPanel(new BorderLayout());

		// the introductory husk
		JPanel explanationHusk = new JPanel();
		JTextArea explanation = new JTextArea("Please select which control stations to update\n" +
													   "   (by default all will be updated)");
		explanation.setFont(GuiUtil.DEFAULT_FONT);
		explanation.setOpaque(false);
		
		explanationHusk.add(explanation); 

		// add it to the world!
		contentPane.add(explanationHusk, BorderLayout.NORTH);
		
		JPanel propPane = new JPanel();
		BoxLayout boxLayout = new BoxLayout(propPane, BoxLayout.Y_AXIS);
		propPane.setLayout(boxLayout);
		
		JPanel programPanel = new JPanel();
		programPanel.add(new JLabel("Program:"));
		
		_programField = CmadUiUtilities.createProgramSelectionComboBox();
		programPanel.add(_programField);
		
		propPane.add(programPanel);
		
		JPanel checkboxPane = new JPanel();
		checkboxPane.setBorder(BorderFactory.createTitledBorder("Control Stations to Update"));
		
		boxLayout = new BoxLayout(checkboxPane, BoxLayout.Y_AXIS);
		checkboxPane.setLayout(boxLayout);
		
		for (String controlStation : controlStations) 
			{
			// Non-integer station strings are skipped, so they can never be selected or imported;
			// for example, stations "12" and "A3" produce only a checkbox for 12.
			if (!AuroraUtil.isInteger(controlStation))
				continue;
			Integer controlStationInt = Integer.parseInt(controlStation);
			JPanel checkboxPanel = new JPanel();
			// The action has no name, so the checkbox has no text of its own; the label added
			// before it shows the station.
			JCheckBox checkBox = new JCheckBox(new ControlStnSelAction(controlStationInt));
			checkboxPanel.add(new JLabel(controlStation.toString()));
			checkboxPanel.add(checkBox);
			checkboxPane.add(checkboxPanel);
			// setSelected does not fire an ActionEvent, so the map is seeded by hand to match the
			// initial ticked state; by default every station is imported.
			_selectionHash.put(controlStationInt, true);
			checkBox.setSelected(true);
			}

		JScrollPane checkboxScroller = new JScrollPane(checkboxPane);
		propPane.add(checkboxScroller);
		
		contentPane.add(propPane, BorderLayout.CENTER);
		
		// the buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(new JButton(new PerformImportAction()));
		buttonPanel.add(new JButton(new SetInvisibleAction("Cancel")));
		
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		
		// add the content pane
		setContentPane(contentPane);
		
		// make everything a right size
		pack();
		}
	
	@Override
	public void setVisible(boolean visible)
		{
		// When not viable, both showing and hiding are ignored, so callers can create and show the
		// dialog without checking first.
		if (!_viable)
			return;
		
		super.setVisible(visible);
		}
	
	/**
	 * Casts the flow properties to String and Integer; a property stored as another type would
	 * throw ClassCastException. A flow missing both properties triggers only the control-station
	 * warning, and each skipped flow gets its own message box.
	 */
	protected List<String> getControlStations()
		{
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		List<String> controlStations = new LinkedList<String>();
		List<Identifier> flowInstances = dataModel.getFlowInstanceList();
		for (Identifier flowId : flowInstances)
			{
			FlowWrapper flow = dataModel.getFlow(flowId);
			String controlStation = (String) flow.getPropertyValue("control station");
			Integer lineNumber = (Integer) flow.getPropertyValue("line number");
			if (controlStation == null || lineNumber == null)
				{
				if (controlStation == null)
					{
					JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), 
							"No control station specified for " + flow.getDescriptiveName() + "; it will not be included",
							"Baseline Import Warning", JOptionPane.INFORMATION_MESSAGE);
					}
				else if (lineNumber == null)
					{
					JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), 
							"No line number specified for " + flow.getDescriptiveName() + "; it will not be included",
							"Baseline Import Warning", JOptionPane.INFORMATION_MESSAGE);
					}
				
				continue;
				}
			
			controlStations.add(controlStation);
			_csLnMap.put(controlStation, lineNumber);
			}
		
		return controlStations;
		}
	
	protected class ControlStnSelAction extends AbstractAction
	{
		protected Integer _controlStation;
		
		public ControlStnSelAction(Integer controlStation) 
			{
			_controlStation = controlStation;
			}

		@Override
		public void actionPerformed(ActionEvent e)
			{
			// Reads the new state from the checkbox that fired the event and records it under this
			// action's station number.
			_selectionHash.put(_controlStation, ((JCheckBox) e.getSource()).isSelected());
			System.out.println("Set "+_controlStation+" to "+_selectionHash.get(_controlStation));
			}
	}
	
	protected class PerformImportAction extends SetInvisibleAction
	{
		public PerformImportAction()
			{
			super("Import");
			}

		@Override
		public void actionPerformed(ActionEvent e)
			{
			// Hides the dialog first. The selection map is then passed by reference, so the
			// messenger sees the dialog's own map.
			super.actionPerformed(e); // hide the dialog
	
			_messenger.setSelections(_selectionHash);
			// The selected program is cast to String; with nothing selected this passes null.
			_messenger.performImport((String) _programField.getSelectedItem(), _csLnMap);
			}
	}
	}
