/*
 * Dialog for editing the selected user preferences: load source, save destination, where shared
 * user settings are kept, and how often scheduling progress and incremental results are sent.
 * showDialog builds the dialog, fills its controls from the SelectedPreferences object and shows
 * it. Once setVisible returns, it reports whether OK was pressed. The constructor runs its steps
 * in a fixed order: create controls, disable database options for users without database access,
 * attach listeners, lay out. Only OK writes the controls back through savePrefs; Cancel just hides
 * the dialog.
 */
package com.drarator.aurora.ui.view.preferences;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.util.Buttons;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog for setting user preferences (file load, DB load,...)
 * 
 */

public class PreferencesDialog extends HighlightedDialog {
	/**
	 * Set to true only by the OK listener; showDialog clears it before showing and returns it
	 * afterwards.
	 */
	private boolean _okay;

	/**
	 * Fetched once per dialog instance; setPrefValues reads from this same object and savePrefs
	 * writes into it.
	 */
	SelectedPreferences _preferences = GuiFacade.getUserPreferences().getSelectedPreferences();

	protected JButton _okayButton;
	protected JButton _cancelButton;

    protected JRadioButton _loadDBRadio;
    protected JRadioButton _loadFileRadio;

    protected JRadioButton _saveDBRadio;
    protected JRadioButton _saveFileRadio;
    
    protected JRadioButton _settingsDBRadio;
    protected JRadioButton _settingsFileRadio;
    
    /**
     * Each checkbox heads an "every N activities scheduled" row, and that row is enabled only
     * while its box is ticked.
     */
    protected JCheckBox _progressCheckBox;
    protected JLabel _progressLabel1;
    protected NumberField _progressField;
    protected JLabel _progressLabel2;
    
    protected JCheckBox _incrementalCheckBox;
    protected JLabel _incrementalLabel1;
    protected NumberField _incrementalField;
    protected JLabel _incrementalLabel2;
    
    public static boolean showDialog() {
    	PreferencesDialog dlg = new PreferencesDialog();
    	dlg.setLocationRelativeTo(dlg.getParent());
    	dlg._okay = false;
    	// Called after construction because it needs the controls that initComponents created.
    	dlg.setPrefValues();
    	dlg.setVisible(true);
    	return dlg._okay;
    }

	private PreferencesDialog() {
        super(GuiFacade.getMainWindow(), "Preferences", true);
        initComponents();
        decorateComponents();
        addListeners();
        addComponents();
        pack();
	}

	protected void initComponents() {   
		_okayButton = new JButton("OK");
		_cancelButton = new JButton("Cancel");
		
        _loadDBRadio = new JRadioButton("Database");
        _loadFileRadio = new JRadioButton("File");
        Buttons.newButtonGroup(_loadDBRadio, _loadFileRadio);
        
        _saveDBRadio = new JRadioButton("Database");
        _saveFileRadio = new JRadioButton("File");
        Buttons.newButtonGroup(_saveDBRadio, _saveFileRadio);
        
        _settingsDBRadio = new JRadioButton("<html>Database<br><small>(This option will be removed<br>in a future release)</small></html>");
        _settingsFileRadio = new JRadioButton("MetaServer File");
        Buttons.newButtonGroup(_settingsDBRadio, _settingsFileRadio);
        
        _progressCheckBox = new JCheckBox("Send progress messages");
        _progressLabel1 = new JLabel("every");
        _progressField = new NumberField(4, true, true);
        _progressLabel2 = new JLabel("activities scheduled");

        _incrementalCheckBox = new JCheckBox("Send incremental scheduling results");
        _incrementalLabel1 = new JLabel("every");
        _incrementalField = new NumberField(4, true, true);
        _incrementalLabel2 = new JLabel("activities scheduled");
    }
	
	protected void setPrefValues() {
        // Any load source other than FILE selects the database radio, and the same rule applies to
        // the save destination and settings store below. A null stored value would throw
        // NullPointerException from equals.
        boolean loadFromFile = _preferences.getLoadSource().equals(SelectedPreferences.IoStrategy.FILE);
        (loadFromFile ? _loadFileRadio : _loadDBRadio).setSelected(true);

        boolean saveToFile = _preferences.getSaveDestination().equals(SelectedPreferences.IoStrategy.FILE);
        (saveToFile ? _saveFileRadio : _saveDBRadio).setSelected(true);

        boolean settingsFromFile = _preferences.getUserSettingsStore().equals(
        		SelectedPreferences.UserSettingsStore.FILES_ON_METASERVER);
        (settingsFromFile ? _settingsFileRadio : _settingsDBRadio).setSelected(true);
        
        // A frequency of zero or less means off. For example, 25 ticks the box and shows 25, while
        // 0 leaves the box unticked and shows 0 in the field.
        int frequency = _preferences.getSchedulingProgressFrequency();
        _progressCheckBox.setSelected(frequency > 0);
        _progressField.setNumber(frequency);
        // Called directly because setSelected does not fire the checkbox's ActionListener, so the
        // row would otherwise keep its old enabled state.
        refreshProgressMessagesComponents();
        
        frequency = _preferences.getSchedulingUpdateFrequency();
        _incrementalCheckBox.setSelected(frequency > 0);
        _incrementalField.setNumber(frequency);
        refreshIncrementalMessagesComponents();
	}

    protected void decorateComponents() {
        setResizable(false);

        RoleManager roleManager = RoleManager.getInstance();
        // The disabled radios can still be selected by setPrefValues from stored values, and
        // savePrefs then keeps that database choice because the file radio is not selected.
        if (!roleManager.hasDatabaseAccess()) {
            _loadDBRadio.setEnabled(false);
            _saveDBRadio.setEnabled(false);
            _settingsDBRadio.setEnabled(false);
        }
    }

    protected void addListeners() {
    	_progressCheckBox.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshProgressMessagesComponents();				
			}
    	});
    	
    	_incrementalCheckBox.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshIncrementalMessagesComponents();				
			}
    	});

        // Saves before hiding, so the new values are stored by the time showDialog returns true.
        _okayButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                _okay = true;
                savePrefs();
                setVisible(false);
            }
        });

        _cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Hides without saving, leaving the preferences object unchanged.
                setVisible(false);
            }
        });
    }

    protected void addComponents() {
        JPanel contentPane = new JPanel(new BorderLayout());

        // When this flag is off the save/load panel is never added, yet savePrefs still writes the
        // hidden radios' states as setPrefValues left them.
        if (SchedulingMenuBar.SHOW_DB_OPTIONS) {
	        JPanel saveLoadPanel = new JPanel(new MigLayout());
	        saveLoadPanel.setBorder(BorderFactory.createTitledBorder("Saving/Loading"));
	        saveLoadPanel.add(new JLabel("Save to:", SwingConstants.RIGHT));
	        saveLoadPanel.add(_saveFileRadio);
	        saveLoadPanel.add(_saveDBRadio, "wrap");
	        saveLoadPanel.add(new JLabel("Load from:", SwingConstants.RIGHT));
	        saveLoadPanel.add(_loadFileRadio);
	        saveLoadPanel.add(_loadDBRadio, "wrap");
	        saveLoadPanel.add(new JLabel("Shared User Settings:", SwingConstants.RIGHT));
	        saveLoadPanel.add(_settingsFileRadio);
	        saveLoadPanel.add(_settingsDBRadio, "wrap");

	        contentPane.add(saveLoadPanel, BorderLayout.NORTH);
        }
        
        // "nogrid" lets each row flow on its own; "wrap" ends a row, and "gapleft 20" indents the
        // "every N" line under its checkbox.
        JPanel feedbackPanel = new JPanel(new MigLayout("nogrid"));
        feedbackPanel.setBorder(BorderFactory.createTitledBorder("Scheduling Feedback"));
        feedbackPanel.add(_progressCheckBox, "wrap");
        feedbackPanel.add(_progressLabel1, "gapleft 20");
        feedbackPanel.add(_progressField);
        feedbackPanel.add(_progressLabel2, "wrap");
        feedbackPanel.add(_incrementalCheckBox, "wrap");
        feedbackPanel.add(_incrementalLabel1, "gapleft 20");
        feedbackPanel.add(_incrementalField);
        feedbackPanel.add(_incrementalLabel2, "wrap");

        // Added without a constraint, so BorderLayout places it in the center.
        contentPane.add(feedbackPanel);
        
        JPanel donePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        donePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        donePanel.add(_okayButton);
        donePanel.add(_cancelButton);        	

        contentPane.add(donePanel, BorderLayout.SOUTH);
        setContentPane(contentPane);
    }
    
    protected void savePrefs() {
        _preferences.setLoadSource(
        	_loadFileRadio.isSelected() ? SelectedPreferences.IoStrategy.FILE : SelectedPreferences.IoStrategy.DATABASE);
        _preferences.setSaveDestination(
        	_saveFileRadio.isSelected() ? SelectedPreferences.IoStrategy.FILE : SelectedPreferences.IoStrategy.DATABASE);
        _preferences.setUserSettingsStore(
           	_settingsFileRadio.isSelected() ? SelectedPreferences.UserSettingsStore.FILES_ON_METASERVER :
           		SelectedPreferences.UserSettingsStore.DATABASE);
        
        // The field's number is cast to Long. An unticked box stores 0 whatever the field holds,
        // and Math.max then turns negatives into 0, so -5 is saved as 0.
        int frequency = _progressCheckBox.isSelected() ?
        					((Long)_progressField.getNumber()).intValue() : 0;
        frequency = Math.max(frequency, 0);
        _preferences.setSchedulingProgressFrequency(frequency);
        
        frequency = _incrementalCheckBox.isSelected() ?
						((Long)_incrementalField.getNumber()).intValue() : 0;
		frequency = Math.max(frequency, 0);
        _preferences.setSchedulingUpdateFrequency(frequency);
    }
    
    /**
     * Enables or greys out the "every N" row to match the checkbox; it runs when values are loaded
     * and on each click of the box.
     */
    protected void refreshProgressMessagesComponents() {
    	boolean selected = _progressCheckBox.isSelected();
    	_progressLabel1.setEnabled(selected);
    	_progressField.setEnabled(selected);
    	_progressLabel2.setEnabled(selected);
    }

    protected void refreshIncrementalMessagesComponents() {
    	boolean selected = _incrementalCheckBox.isSelected();
    	_incrementalLabel1.setEnabled(selected);
    	_incrementalField.setEnabled(selected);
    	_incrementalLabel2.setEnabled(selected);    	
    }
}
