/*
 * Swing form that collects Oracle connection settings in one of two modes: host, port and database
 * name, or a single service descriptor typed into its own field. Two radio buttons swap which
 * sub-panel sits inside a holder panel, while the login fields, the delete-contents checkbox and
 * the connect button stay visible. initFields must run before getPanel, because getPanel places
 * the components created there. setInput loads a saved settings object into the widgets, and
 * getInput turns them back into an OracleConnectionSettings, or returns null when the chosen mode
 * is incomplete.
 */
package com.drarator.boeing.ui.integrations.oracleimport;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInput;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInputView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class OracleConnectionSettingsInputView extends GenDbConnectionSettingsInputView {

	/**
	 * These buttons are grouped so that only one can be selected. Their state decides both the
	 * visible sub-panel and how getInput reads the fields.
	 */
	JRadioButton _basicSettings, _serviceSettings;

	JPanel _basicSettingsPanel, _serviceSettingsPanel;

	protected JTextField _dbServiceField;

	/**
	 * Holder whose single child is swapped between the two sub-panels. It stays null until
	 * getPanel runs.
	 */
	protected JPanel _huskPanel;

	JCheckBox _deleteContent;

	// --- init field and util methods -----------------------------------------------------------

	public OracleConnectionSettingsInputView(final AbstractAction loadDbTablesAction) {
		super(loadDbTablesAction);
	}

	@Override
	protected void initFields(final AbstractAction loadDbTablesAction) {
		super.initFields(loadDbTablesAction);
		_dbServiceField = new JTextField(30);

		_basicSettings = new JRadioButton("Basic DB Settings", true);
		_serviceSettings = new JRadioButton("URL Settings");
		GuiUtil.createButtonGroup(_basicSettings, _serviceSettings);

		// One listener serves both buttons. It fires for the deselected button and the selected
		// one alike, and each call rebuilds the holder from the current selection, so repeated
		// calls are harmless.
		ItemListener itemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				boolean enableBasic = _basicSettings.isSelected();
				// Guards against selection changes made before getPanel has created the holder.
				if (_huskPanel != null) {
					_huskPanel.removeAll();
					_huskPanel.add((enableBasic ? _basicSettingsPanel : _serviceSettingsPanel));
					// After the child is swapped, the parent must be revalidated and repainted, or
					// the old sub-panel stays laid out on screen.
					_huskPanel.getParent().invalidate();
					_huskPanel.getParent().validate();
					_huskPanel.getParent().repaint();
				}
			}
		};
		_basicSettings.addItemListener(itemListener);
		_serviceSettings.addItemListener(itemListener);

		_deleteContent = new JCheckBox("Delete Old Contents");
		_deleteContent
				.setToolTipText("If checked, Aurora will clear out the old table content before exporting the data.");
	}

	@Override
	protected JPanel getPanel() {
		JPanel panel = new JPanel(new MigLayout("wrap 2", "[fill]"));

		JPanel buttonGroup = new JPanel();
		buttonGroup.setPreferredSize(new Dimension(300, 20));
		buttonGroup.add(_basicSettings, "grow 0");
		buttonGroup.add(_serviceSettings, "grow 0");

		panel.add(buttonGroup, "wrap");
		_huskPanel = new JPanel(new BorderLayout());
		panel.add(_huskPanel, "wrap");

		// basic settings panel
		_basicSettingsPanel = new JPanel(new MigLayout("wrap 2, insets 0", "[right][fill]"));
		addInputField(_basicSettingsPanel, "Host", _hostField);
		addInputField(_basicSettingsPanel, "Port", _portField);
		addInputField(_basicSettingsPanel, "Database Name", _dbNameField);

		// service settings panel
		_serviceSettingsPanel = new JPanel(new MigLayout("wrap 2, insets 0", "[right][fill]"));
		addInputField(_serviceSettingsPanel, "Database Service", _dbServiceField);

		// The basic panel goes in first, and the selection at the end of this method then swaps it
		// out.
		_huskPanel.add(_basicSettingsPanel);

		JPanel loginInputPanel = new JPanel(new MigLayout("wrap 2, insets 0", "[right][fill]"));
		_dbLoginInputUi.addToPanel(loginInputPanel);
		panel.add(loginInputPanel, "span 2 1");

		panel.add(_deleteContent, "wrap");

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(_connectButton);
		panel.add(buttonPanel, "span 2 1, center");

		// Selecting the service button fires the listener, so a fresh panel opens in URL mode with
		// the service sub-panel showing, even though the basic button was created selected.
		_serviceSettings.setSelected(true);
		return panel;
	}

	// --- init data -----------------------------------------------------------

	@Override
	protected void setInput(GenDbConnectionSettingsInput input) {
		super.setInput(input);
		String dbName = input.getDbName();
		// A database name containing "(" was saved from URL mode, matching the test in
		// OracleConnectionSettings.getUrl. Selecting a button here also swaps the visible
		// sub-panel through the listener.
		if (dbName.contains("(")) {
			System.out.println("Restoring service data");
			_serviceSettings.setSelected(true);
			_dbServiceField.setText(input.getDbName());
		} else {
			System.out.println("Restoring regular data");
			_basicSettings.setSelected(true);
		}

		_deleteContent.setSelected(input.isDeleteContents());
	}

	@Override
	protected GenDbConnectionSettingsInput getInput() {
		String host = _hostField.getText().trim();
		String port = _portField.getText().trim();
		String dbName = _dbNameField.getText().trim();

		String username = _dbLoginInputUi.getUsername();
		String password = _dbLoginInputUi.getPassword();

		// In basic mode, host, port and database name must all be non-empty after trimming, or
		// null is returned.
		boolean isBasic = _basicSettings.isSelected();
		if (isBasic) {
			List<String> settings = Arrays.asList(host, port, dbName);
			if (settings.contains("")) {
				return null;
			}
		} else {
			// In URL mode, host and port are dropped and the descriptor travels in the dbName
			// slot, which getUrl recognises when it contains "(".
			host = null;
			port = null;
			dbName = _dbServiceField.getText().trim();
			if ("".equals(dbName)) {
				return null;
			}
		}
		OracleConnectionSettings settings = new OracleConnectionSettings(host, port, dbName, username, password);
		settings.setDeleteContents(_deleteContent.isSelected());

		System.out.println((settings.isDeleteContents() ? "Will" : "Will not") + " delete content prior to exporting");

		return settings;
	}

}
