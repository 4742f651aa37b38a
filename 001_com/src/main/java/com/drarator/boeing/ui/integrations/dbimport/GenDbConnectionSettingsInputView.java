/*
 * Builds the Swing form that collects database connection settings: host, port and database name
 * fields, a login sub-form and a connect button bound to the caller's action. The constructor
 * creates the components and then sets their tooltips. getPanel lays them out, and getInput and
 * setInput move values between the form and a GenDbConnectionSettingsInput.
 */
package com.drarator.boeing.ui.integrations.dbimport;

import com.drarator.aurora.database.util.DbLoginInputUi;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.boeing.ui.integrations.mssqlimport.MsSqlImporter;
import com.drarator.boeing.ui.view.BoeingGuiUtil;

import java.util.Arrays;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class GenDbConnectionSettingsInputView {

	protected JTextField _hostField;
	protected JTextField _portField;
	protected JTextField _dbNameField;
	protected DbLoginInputUi _dbLoginInputUi;
	protected JButton _connectButton;

	public GenDbConnectionSettingsInputView(AbstractAction loadDbTablesAction) {
		
		// The fields must exist before setInputFieldTooltips runs, because it dereferences each of
		// them.
		initFields(loadDbTablesAction);
		setInputFieldTooltips();
	}

	protected void initFields(AbstractAction loadDbTablesAction) {
		
		// Width for the host field and the login fields; the port and database name fields get no
		// column count and are stretched by the fill column in getPanel.
		int textFieldColumns = 15;
		
		_hostField = new JTextField("localhost", textFieldColumns);
		_portField = new JTextField("1433");
		_dbNameField = new JTextField();
		_dbLoginInputUi = new DbLoginInputUi(false, textFieldColumns);
		_connectButton = new JButton(loadDbTablesAction);
	}
	
	protected void addInputField(JPanel panel, String labelText, JComponent inputField) {
		
		// The label copies the field's current tooltip, so it only shows one if the field's
		// tooltip was set before this call.
		JLabel label = new JLabel(labelText + ":");
		label.setToolTipText(inputField.getToolTipText());
		panel.add(label);
		panel.add(inputField);
	}
	
	protected JPanel getPanel() {
		
		// Two columns that wrap after each pair: right-aligned labels on the left and fields
		// stretched to fill on the right.
		JPanel panel = new JPanel(new MigLayout("wrap 2", "[right][fill]"));
		GuiUtil.addUiComponentWithLabel(panel, "Host", _hostField);
		GuiUtil.addUiComponentWithLabel(panel, "Port", _portField);
		GuiUtil.addUiComponentWithLabel(panel, "Database Name", _dbNameField);
		_dbLoginInputUi.addToPanel(panel);
		// The connect button spans both columns of its own row and is centred.
		panel.add(_connectButton, "span 2 1, center");
		return panel;
	}
	
	protected GenDbConnectionSettingsInput getInput() {
		
		String host = _hostField.getText().trim();
		String port = _portField.getText().trim();
		String dbName = _dbNameField.getText().trim();
		// Values are trimmed first, so whitespace-only input counts as missing: a host of two
		// spaces becomes empty and the method returns null. Username and password are not checked.
		boolean inputMissing = Arrays.asList(new String[] {host, port, dbName}).contains("");
		if(inputMissing) {
			return null;
		}
		String username = _dbLoginInputUi.getUsername();
		String password = _dbLoginInputUi.getPassword();
		return new GenDbConnectionSettingsInput(host, port, dbName, username, password);
	}
	
	/**
	 * Precondition: input is non-null; its fields are copied straight into the components.
	 */
	protected void setInput(GenDbConnectionSettingsInput input) {
		
		_hostField.setText(input._host);
		_portField.setText(input._port);
		_dbNameField.setText(input._dbName);
		_dbLoginInputUi.setUsername(input._username);
		_dbLoginInputUi.setPassword(input._password);
	}
	
	protected JTextField getHostField() {
		
		return _hostField;
	}
	
	protected void setInputFieldTooltips() {
		
		InputFieldTooltipHelper helper = new InputFieldTooltipHelper();
		helper.setTooltip(_hostField, "HOST_TOOLTIP");
		helper.setTooltip(_portField, "PORT_TOOLTIP");
		helper.setTooltip(_dbNameField, "DATABASE_NAME_TOOLTIP");
		helper.setTooltip(_dbLoginInputUi.getUsernameField(), "USERNAME_TOOLTIP");
		helper.setTooltip(_dbLoginInputUi.getPasswordField(), "PASSWORD_TOOLTIP");
	}

	public class InputFieldTooltipHelper {

		/**
		 * Each helper loads the tooltip texts once, from the text properties tied to
		 * MsSqlImporter.
		 */
		private Properties _tooltips = BoeingGuiUtil.readTextProperties(MsSqlImporter.class, true);
		private String _format = "<html>%s</html>";
		
		public void setTooltip(JComponent inputField, String propName) {
			
			// Wrapping the text in html lets a tooltip contain markup such as line breaks.
			inputField.setToolTipText(String.format(_format, _tooltips.getProperty(propName)));
		}
	}
}
