/*
 * Modal dialog that shows one column per legend section, with checkboxes for the section, each
 * named key group and each key. The boxes are nested so that a box is enabled only while every
 * ancestor box is checked. Checkbox changes are kept as pending edits measured against
 * PlotLegendLogic's current include state. They are written back through setIncludeInLegend only
 * when OK is pressed; Cancel just hides the dialog. Callers are expected to call prepareToShow
 * before each showing, then read shouldRebuildLegend after the modal dialog returns, and to call
 * rebuildContentPane when the set of sections changes.
 */
package com.drarator.aurora.ui.plugins.plot.legend;

import com.drarator.aurora.ui.view.helpers.ScrollablePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Provides small dialog that lets you remove items from the legend. */
public class LegendConfigurationDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 7591960946878348998L;
	
	/**
	 * Source of truth for which unique identifiers are included; the dialog reads it and writes to
	 * it only on OK.
	 */
	private final PlotLegendLogic _plotLegendLogic;
	private final List<LegendItemCheckBox> _checkBoxes;
	private final CheckBoxListener _checkBoxListener;
	/**
	 * Set true only when OK applied at least one edit; prepareToShow resets it to false.
	 */
	private boolean _shouldRebuildLegend;
	
	
	public LegendConfigurationDialog(Frame frame, PlotLegendLogic plotLegendLogic, List<A_LegendSection> legendSections) {
		super(frame, "Configure Legend", true);
		
		_plotLegendLogic = plotLegendLogic;
		_checkBoxes = new ArrayList<LegendItemCheckBox>();
		_checkBoxListener = new CheckBoxListener();
		
		rebuildContentPane(legendSections);
	}

	
	// single button click handler - to handle OK and Cancel
	public void actionPerformed(ActionEvent e) {
		
		JButton button = (JButton) e.getSource();
		// The OK button is recognised by its text, so any other button, meaning Cancel, discards
		// the pending edits.
		boolean okClicked = button.getText().equals("OK");
		
		// Pressing OK with no edits leaves the flag false, so no rebuild is requested.
		if (okClicked && _checkBoxListener.hasEdits()) {
			_checkBoxListener.applyEdits();
			_shouldRebuildLegend = true;
		}
		
		// Hiding the modal dialog returns control to the caller that showed it.
		setVisible(false);
	}
	
	
	public void rebuildContentPane(List<A_LegendSection> legendSections) {
		JPanel contentPane = new JPanel(new BorderLayout());

		// Without this the refresh loops would also touch boxes from the old content pane. Pending
		// edits are not cleared here; prepareToShow clears them.
		_checkBoxes.clear(); // clear for rebuilds
		
		contentPane.add(new JScrollPane(buildSectionPanel(legendSections)));
		contentPane.add(buildOkCancelPanel(), BorderLayout.SOUTH);
		
		setContentPane(contentPane);
	}


	public void prepareToShow() {
		_shouldRebuildLegend = false;
		// Selection is loaded first because the enabled states depend on whether the parent boxes
		// are selected.
		refreshSelectedStatesForCheckBoxes();
		refreshEnabledStatesForCheckBoxes();
		
		// setSelected above fires the listener, but every new state matches the logic, so those
		// events remove edits rather than add them. This clear then drops any edits left over from
		// a cancelled showing.
		_checkBoxListener.clearEdits();
	}
	
	
	public boolean shouldRebuildLegend() {return _shouldRebuildLegend;}


	private void refreshSelectedStatesForCheckBoxes() {
		for (LegendItemCheckBox checkBox : _checkBoxes) {
			checkBox.refreshSelectedState();
		}
	}
	private void refreshEnabledStatesForCheckBoxes() {
		for (LegendItemCheckBox checkBox : _checkBoxes) {
			checkBox.refreshEnabledState();
		}
	}

	
	private JPanel buildSectionPanel(List<A_LegendSection> legendSections) {
		
		// One row with one column per section; each section gets its own GridBagLayout subpanel.
		JPanel sectionPanel = new ScrollablePanel(new GridLayout(1, legendSections.size()));
		JPanel subpanel = null;
		GridBagConstraints gbc = null;

		
		for (A_LegendSection legendSection : legendSections) {
			subpanel = new JPanel(new GridBagLayout());
			gbc = new GridBagConstraints();
			gbc.gridy = 0;
			gbc.gridx = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;

			
			LegendItemCheckBox sectionCheckBox = addCheckBoxForLegendSection(legendSection, subpanel, gbc);
			
			
			for (A_KeyGroup keyGroup : legendSection.getKeyGroups()) {
				// Indent levels: section box at 0, group boxes at 20, key boxes at 40.
				gbc.insets.left = 20;
				
				// if this group has a name to show, add a name label for it
				LegendItemCheckBox groupCheckBox = maybeAddCheckBoxForKeyGroup(keyGroup, subpanel, gbc, sectionCheckBox);
				
				// now work on the individual "mark" keys in the group
				gbc.insets.left = 40;
				for (A_Key key : keyGroup.getKeys()) {
					
					// Example: a group with null display text gets no box, so its keys become
					// children of the section box and are disabled whenever the section is
					// unchecked.
					LegendItemCheckBox parentCheckBox = (groupCheckBox != null) ? groupCheckBox : sectionCheckBox;
					addCheckBoxForKey(key, subpanel, gbc, parentCheckBox);
				}
			}
			
			// add an empty row with vertical weight so the checkboxes stay at the top
			gbc.gridy++;
			// The weight goes only to this last empty row, which takes up all spare height.
			gbc.weighty = 1.0;
			subpanel.add(new JLabel(), gbc);
			
			
			sectionPanel.add(subpanel);
		}
		

		return sectionPanel;
	}
	
	private JPanel buildOkCancelPanel() {
		JPanel okCancelPanel = new JPanel(new FlowLayout());

		JButton okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");
		
		okButton.addActionListener(this); // single click listener...
		cancelButton.addActionListener(this);
		
		okCancelPanel.add(okButton);
		okCancelPanel.add(cancelButton);
		
		return okCancelPanel;
	}
	
	private LegendItemCheckBox addCheckBoxForLegendSection(A_LegendSection legendSection, JPanel subpanel, GridBagConstraints gbc) {
		LegendItemCheckBox checkBox = new LegendItemCheckBox(legendSection);
		// Section boxes are shown in bold.
		checkBox.setFont(checkBox.getFont().deriveFont(Font.BOLD)); // section boxes are shown in bold
		checkBox.addItemListener(_checkBoxListener);
		subpanel.add(checkBox, gbc);
		_checkBoxes.add(checkBox);
		return checkBox;
	}
	
	private LegendItemCheckBox maybeAddCheckBoxForKeyGroup(A_KeyGroup keyGroup, JPanel subpanel, 
			GridBagConstraints gbc, LegendItemCheckBox parentCheckBox) {
		
		String displayText = keyGroup.getDisplayText();
		// Returning null tells the caller to attach this group's keys directly to the section box.
		if (displayText == null) {return null;}
		
		LegendItemCheckBox checkBox = new LegendItemCheckBox(keyGroup);
		checkBox.addItemListener(_checkBoxListener);
		// The section box sits at gridy 0, and every later box increments gridy before it is
		// added, so the rows stack in order.
		gbc.gridy++; // stack under the section label
		subpanel.add(checkBox, gbc);
		_checkBoxes.add(checkBox);
		checkBox.setParentCheckBox(parentCheckBox);
		
		return checkBox;
	}

	private void addCheckBoxForKey(A_Key key, JPanel subpanel, GridBagConstraints gbc, 
			LegendItemCheckBox parentCheckBox) {
		
		LegendItemCheckBox checkBox = new LegendItemCheckBox(key);
		checkBox.addItemListener(_checkBoxListener);
		gbc.gridy++; // stack under the previous label
		subpanel.add(checkBox, gbc);
		_checkBoxes.add(checkBox);
		checkBox.setParentCheckBox(parentCheckBox);
	}
	
	
	
	
	private class LegendItemCheckBox extends JCheckBox {
		private static final long serialVersionUID = -6999272789947307841L;
		
		private final A_LegendItem      _legendItem;
		private       LegendItemCheckBox _parentCheckBox;
		
		private LegendItemCheckBox(A_LegendItem legendItem) {
			_legendItem = legendItem;
			
			String displayText = _legendItem.getDisplayText();
			// Text is wrapped in html so it can wrap within the fixed width. Text that already
			// starts with "<html>", such as the two-line no-filtration statement, is used as it
			// is.
			if (displayText.startsWith("<html>")) {
				setText(displayText);
			} else {
				setText(new StringBuilder("<html>").append(displayText).append("</html>").toString());
			}
			
			Dimension size = getPreferredSize();
			// A fixed width of 200 with the natural height, so all columns line up.
			setPreferredSize(new Dimension(200, size.height));
		}
		
		
		/** Called on each item when the dialog is prepared to be shown */
		private void refreshSelectedState() {
			// Selection mirrors the logic's current include state for this item's unique
			// identifier.
			setSelected(_plotLegendLogic.includeInLegend(_legendItem.getUniqueIdentifier()));
		}
		
		private void refreshEnabledState() {
			setEnabled(allAncestorsChecked());
		}
		
		private void setParentCheckBox(LegendItemCheckBox parent) {_parentCheckBox = parent;}
		private LegendItemCheckBox getParentCheckBox() {return _parentCheckBox;}
		
		/** Walks up this box's ancestors and returns whether they are all checked/selected, which is
		 * needed for this one to be active */
		private boolean allAncestorsChecked() {
			// A section box has no parent, so the loop ends at once and the box is always enabled.
			LegendItemCheckBox parent = _parentCheckBox;
			while (parent != null) {
				if (!parent.isSelected()) {return false;}
				parent = parent.getParentCheckBox();
			}
			return true;
		}
	}
	
	private class CheckBoxListener implements ItemListener {
		/**
		 * Pending include states keyed by legend item; an item appears only while its box differs
		 * from the logic.
		 */
		private final Map<A_LegendItem, Boolean> _inclusionEdits;
		
		public CheckBoxListener() {
			_inclusionEdits = new HashMap<A_LegendItem, Boolean>();
		}
		
		public void itemStateChanged(ItemEvent e) {
			boolean include = e.getStateChange() == ItemEvent.SELECTED ? true : false;
			A_LegendItem legendItem = ((LegendItemCheckBox) e.getSource())._legendItem;
			
			// add to edits list (or remove if the edit put us back to current state in the manager)
			if (_plotLegendLogic.includeInLegend(legendItem.getUniqueIdentifier()) != include) {
				_inclusionEdits.put(legendItem, include);
			} else {_inclusionEdits.remove(legendItem);}
			
			// Every box is refreshed, not just this one's children, so all descendants follow a
			// parent's new state.
			refreshEnabledStatesForCheckBoxes();
		}
		
		private boolean hasEdits() {
			if (_inclusionEdits.size() > 0) {
				return true;
			}
			return false;
		}
		
		/**
		 * Edits are applied in the HashMap's own order and keyed by unique identifier. Disabled
		 * boxes keep their own edits, so they are applied too.
		 */
		private void applyEdits() {
			for (Map.Entry<A_LegendItem, Boolean> entry : _inclusionEdits.entrySet()) {
				A_LegendItem legendItem = entry.getKey();
				boolean include = entry.getValue();
				
				_plotLegendLogic.setIncludeInLegend(legendItem.getUniqueIdentifier(), include);
			}
		}
		
		private void clearEdits() {
			_inclusionEdits.clear();
		}
	}
	
}
