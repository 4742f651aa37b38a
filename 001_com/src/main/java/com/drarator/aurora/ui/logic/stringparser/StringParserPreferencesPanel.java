/*
 * Builds a Swing panel for editing a StringParserPreferences object: a date-format choice (global
 * or one from DateFormatRegistry), four detail checkboxes, and which property identifies each
 * element type. The constructor creates the widgets first and then loads the given preferences
 * into them. acceptChanges writes the widget state back into the editor's preferences.
 * cancelChanges reloads the widgets from those preferences, so edits are discarded. The date combo
 * and the two resource-requirement sub-options are enabled or disabled from the state of the radio
 * buttons and the detailed-requirements checkbox.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.view.layout.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StringParserPreferencesPanel extends PluginConfigurationPanel {
	private static final long serialVersionUID = 898188425497428735L;

	/**
	 * The date combo holds DateFormat objects, while the other four combos hold plain
	 * property-name strings that are stored through prefs.setField.
	 */
	private JComboBox /* DateFormat */ _dateFormatCombo
					, /* String */ _activityCombo, _flowCombo, _rsrcCombo, _calendarCombo
					;
	
	private static final String[] FLOW_FIELDS = {"name", "plot name"};
	private static final String[] RESOURCE_FIELDS = {"name", "description"};
	private static final String[] CALENDAR_FIELDS = {"name", "description"};
	
	private JCheckBox _detailedRequirementsCheck, _explodeResourceSetsCheck, 
					  _moreReadableRequirementsCheck, _detailedNeighborsCheck;
	private JRadioButton _globalFormatRadio, _customFormatRadio;
	
	/**
	 * initializeGui must run before initializeData, because initializeData only sets the state of
	 * widgets that initializeGui creates.
	 */
	public StringParserPreferencesPanel(StringParserPreferences prefs) {
		initializeGui();
		initializeData(prefs);
	}
	
	private void initializeGui() {
		_globalFormatRadio = new JRadioButton();
		// The listener refers to _dateFormatCombo before that combo is built below. This works
		// because the listener only runs on a state change, and the first change happens in
		// initializeData, after the combo exists.
		_globalFormatRadio.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				boolean useGlobalFormat = e.getStateChange() == ItemEvent.SELECTED;	
				_dateFormatCombo.setEnabled(!useGlobalFormat);
			}
		});
		// The two radios are put in one ButtonGroup below, so choosing one clears the other, and
		// only the global radio needs a listener.
		_customFormatRadio = new JRadioButton("Custom Date Format:");
		
		List<SafeSimpleDateFormat> dateFormats = DateFormatRegistry.getInstance().getDateFormats();
		_dateFormatCombo = new JComboBox(dateFormats.toArray());
		// Items are rendered as a sample date in each format rather than by the object's toString.
		_dateFormatCombo.setRenderer(new DateFormatRenderer());
		
		ButtonGroup dateFormatGroup = new ButtonGroup();
		dateFormatGroup.add(_globalFormatRadio);
		dateFormatGroup.add(_customFormatRadio);

		List<String> actOptions = GuiFacade.getTerminologyManager().getSearchKeys("activity");
		if (actOptions == null) {
			actOptions = new ArrayList<String>();
		} else {
			actOptions = new ArrayList<String>(actOptions);
		}
		
		actOptions.add(0, "Active Display Basis");
		String[] actOptnArray = actOptions.toArray(new String[actOptions.size()]);
		
		_activityCombo = new JComboBox(actOptnArray);
		_flowCombo = new JComboBox(FLOW_FIELDS);
		_rsrcCombo = new JComboBox(RESOURCE_FIELDS);
		_calendarCombo = new JComboBox(CALENDAR_FIELDS);
		
		// A fixed 12-character prototype sets the combo width, so the width does not follow the
		// longest entry.
		_activityCombo.setPrototypeDisplayValue("000000000000");
		_flowCombo.setPrototypeDisplayValue("000000000000");
		_rsrcCombo.setPrototypeDisplayValue("000000000000");
		_calendarCombo.setPrototypeDisplayValue("000000000000");
		
		_detailedRequirementsCheck = new JCheckBox("Detailed Resource Requirements");
		_explodeResourceSetsCheck = new JCheckBox("Explode Resource Sets");
		_moreReadableRequirementsCheck = new JCheckBox("Make Easier to Read");
		_detailedNeighborsCheck = new JCheckBox("Detailed Neighbors");
		
		_detailedRequirementsCheck.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				setCheckBoxEnabledness();
			}
		});
		
		Box upperPanel = Box.createVerticalBox();
		
		Box row = Box.createHorizontalBox();
		row.add(_globalFormatRadio);
		row.add(Box.createHorizontalGlue());
		upperPanel.add(row);
	
		row = Box.createHorizontalBox();
		row.add(_customFormatRadio);
		row.add(Box.createHorizontalGlue());
		row.add(_dateFormatCombo);
		upperPanel.add(row);
		
		row = Box.createHorizontalBox();
		row.add(_detailedRequirementsCheck);
		row.add(Box.createHorizontalGlue());
		upperPanel.add(row);
		
		row = Box.createHorizontalBox();
		row.add(Box.createHorizontalStrut(10));
		row.add(_explodeResourceSetsCheck);
		row.add(Box.createHorizontalGlue());
		upperPanel.add(row);
		
		row = Box.createHorizontalBox();
		row.add(Box.createHorizontalStrut(10));
		row.add(_moreReadableRequirementsCheck);
		row.add(Box.createHorizontalGlue());
		upperPanel.add(row);
		
		row = Box.createHorizontalBox();
		row.add(_detailedNeighborsCheck);
		row.add(Box.createHorizontalGlue());
		upperPanel.add(row);
		
		upperPanel.setBorder(BorderFactory.createTitledBorder("Property Formats"));
		
		JPanel middlePanel = new JPanel(new SpringLayout());
		middlePanel.add(new JLabel("Activity:"));
		middlePanel.add(_activityCombo);
		
		middlePanel.add(new JLabel("Flow:"));
		middlePanel.add(_flowCombo);
		
		middlePanel.add(new JLabel("Resource:"));
		middlePanel.add(_rsrcCombo);
		
		middlePanel.add(new JLabel("Calendar:"));
		middlePanel.add(_calendarCombo);

		middlePanel.setBorder(BorderFactory.createTitledBorder("Identifier Properties"));
		// The 4 rows by 2 columns match the four label/combo pairs added above, in order. Adding
		// or removing a pair means changing the row count.
		SpringUtilities.makeCompactGrid(middlePanel, 4, 2, 3, 3, 3, 3);

		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setLayout(new BorderLayout());
		contentPane.add(upperPanel, BorderLayout.NORTH);
		contentPane.add(middlePanel, BorderLayout.CENTER);
		
		setLayout(new FlowLayout());
		add(contentPane);
	}
	
	protected void initializeData(StringParserPreferences prefs) {
		// The global radio's label shows SAMPLE_DATE in the current global format, and it is
		// recomputed on every load.
		String sampleDate = GlobalDateFormat.getGlobalFormatInstance().format(StringParserPreferences.SAMPLE_DATE);
		
		// This is a reference comparison. The global option is chosen only when the preferences
		// hold that exact global instance, which is what acceptChanges stores.
		boolean useGlobalFormat = prefs.getDateFormat() == GlobalDateFormat.getGlobalFormatInstance();
		_globalFormatRadio.setSelected(useGlobalFormat);
		_globalFormatRadio.setText(String.format("Global Date Format: %s", sampleDate));
		_customFormatRadio.setSelected(!useGlobalFormat);
		_dateFormatCombo.setEnabled(!useGlobalFormat);
		
		if (!useGlobalFormat) {
			// In Swing, a non-editable JComboBox keeps its current selection when the given item
			// is not in its list.
			_dateFormatCombo.setSelectedItem(prefs.getDateFormat());
		}
		
		_activityCombo.setSelectedItem(prefs.getField("activity"));
		_flowCombo.setSelectedItem(prefs.getField("flow"));
		_rsrcCombo.setSelectedItem(prefs.getField("resource"));
		_calendarCombo.setSelectedItem(prefs.getField("calendar"));
		
		_detailedRequirementsCheck.setSelected(prefs.isDetailedRequirements());
		_explodeResourceSetsCheck.setSelected(prefs.isExplodeResourceSets());
		_moreReadableRequirementsCheck.setSelected(prefs.isMakeMoreReadable());
		_detailedNeighborsCheck.setSelected(prefs.isDetailedNeighbors());
		
		setCheckBoxEnabledness();
	}
	
	/* Call this when the checkbox value changes */
	private void setCheckBoxEnabledness() {
		// The explode and readability options apply only under detailed requirements, so they are
		// greyed out otherwise. Their checked state is kept, and acceptChanges still saves it.
		boolean enable = _detailedRequirementsCheck.isSelected();
		_explodeResourceSetsCheck.setEnabled(enable);
		_moreReadableRequirementsCheck.setEnabled(enable);
	}
	
	class DateFormatRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = -1424089160548576079L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			// Every list item must be a DateFormat. The cell shows that format applied to
			// SAMPLE_DATE.
			DateFormat df = (DateFormat) value;
			String str = df.format(StringParserPreferences.SAMPLE_DATE);
			return super.getListCellRendererComponent(list, str, index, isSelected,
					cellHasFocus);
		}
	}

	@Override
	public void acceptChanges(AuroraTab editor, boolean isOkClick, boolean tabIsSelected) {
		// The editor must be a TabularEditor whose preferences are StringParserPreferences, or
		// this cast throws.
		StringParserPreferences prefs = (StringParserPreferences)
			((TabularEditor) editor).getPreferences();
			
		// All setters sit between queueUpdates and unqueueUpdates, so the changes are grouped into
		// one batch.
		prefs.queueUpdates();
		prefs.setDateFormat(_globalFormatRadio.isSelected() ?
				GlobalDateFormat.getGlobalFormatInstance() : (DateFormat) _dateFormatCombo.getSelectedItem());
		
		prefs.setDetailedNeighbors(_detailedNeighborsCheck.isSelected());
		prefs.setDetailedRequirements(_detailedRequirementsCheck.isSelected());
		prefs.setExplodeResourceSets(_explodeResourceSetsCheck.isSelected());
		prefs.setMakeMoreReadable(_moreReadableRequirementsCheck.isSelected());

		prefs.setField("activity", (String) _activityCombo.getSelectedItem());
		prefs.setField("flow", (String) _flowCombo.getSelectedItem());
		prefs.setField("resource", (String) _rsrcCombo.getSelectedItem());
		prefs.setField("calendar", (String) _calendarCombo.getSelectedItem());
		
		prefs.unqueueUpdates();
	}
	
	@Override
	public void cancelChanges(AuroraTab editor) {
		initializeData((StringParserPreferences) ((TabularEditor) editor).getPreferences());
	}

	@Override
	public String getConfigurationPanelName() {
		return "Format Preferences";
	}
}
