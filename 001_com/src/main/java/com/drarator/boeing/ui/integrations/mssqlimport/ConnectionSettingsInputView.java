/*
 * Swing form for MS SQL connection settings that adds an instance-name field to the generic host,
 * port and database fields and uses a login widget that can switch between integrated security and
 * username/password. getInput turns the form into a ConnectionSettingsInput, or null when
 * something required is blank. setInput pushes saved settings back into the fields.
 */
package com.drarator.boeing.ui.integrations.mssqlimport;

import com.drarator.aurora.database.util.DbLoginInputUi;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInput;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInputView;

import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class ConnectionSettingsInputView extends GenDbConnectionSettingsInputView {


    private JTextField _sqlServerInstanceNameField;


    ConnectionSettingsInputView(AbstractAction loadDbTablesAction) {
        super(loadDbTablesAction);
    }

    
    /**
     * Runs the base setup first, then adds the instance-name field and replaces _dbLoginInputUi
     * with one built with true and 15 text columns.
     */
    @Override
    protected void initFields(AbstractAction loadDbTablesAction) {
        super.initFields(loadDbTablesAction);
        _sqlServerInstanceNameField = new JTextField();
        final int textFieldColumns = 15;
        _dbLoginInputUi = new DbLoginInputUi(true, textFieldColumns);
    }
    
    
    @Override
    protected JPanel getPanel() {
        // Two-column grid: labels are right-aligned in the first column and fields fill the
        // second, wrapping after each pair.
        final JPanel panel = new JPanel(new MigLayout("wrap 2", "[right][fill]"));
        GuiUtil.addUiComponentWithLabel(panel, "Host", _hostField);
        GuiUtil.addUiComponentWithLabel(panel, "MSQL Instance Name", _sqlServerInstanceNameField);
        GuiUtil.addUiComponentWithLabel(panel, "Port", _portField);
        GuiUtil.addUiComponentWithLabel(panel, "Database Name", _dbNameField);
        _dbLoginInputUi.addToPanel(panel);
        // The connect button spans both columns and is centred below the login inputs.
        panel.add(_connectButton, "span 2 1, center");
        return panel;
    }

    
    /**
     * Each text value is trimmed before checking. If host, instance, port or database is empty,
     * the result is null; for example, a host of three spaces becomes "" and gives null.
     */
    @Override
    protected ConnectionSettingsInput getInput() {
        final String host = _hostField.getText().trim();
        final String sqlServerInstanceName = _sqlServerInstanceNameField.getText().trim();
        final String port = _portField.getText().trim();
        final String dbName = _dbNameField.getText().trim();
        if (Arrays.asList(host, sqlServerInstanceName, port, dbName).contains("")) {
            return null;
        }
        final boolean useIntegratedSecurity = _dbLoginInputUi.getIntegratedSecurityModeIsSelected();
        // These stay null under integrated security, so no credentials are checked or stored.
        String username = null;
        String password = null;
        if (!useIntegratedSecurity) {
            username = _dbLoginInputUi.getUsername();
            password = _dbLoginInputUi.getPassword();
            // Checked only in username/password mode: an empty username or password also gives
            // null.
            if (Arrays.asList(username, password).contains("")) {
                return null;
            }
        }
        return new ConnectionSettingsInput(host, sqlServerInstanceName, port, dbName, useIntegratedSecurity,
                                           username, password);
    }


    /**
     * A null input leaves the form unchanged. Any other input is cast to ConnectionSettingsInput,
     * so the generic base type fails with a ClassCastException.
     */
    @Override
    protected void setInput(GenDbConnectionSettingsInput genInput)
    {
        if (genInput == null) return;

        ConnectionSettingsInput input = (ConnectionSettingsInput) genInput;
        _hostField.setText(input.getHost());
        _sqlServerInstanceNameField.setText(input._sqlServerInstanceName);
        _portField.setText(input.getPort());
        _dbNameField.setText(input.getDbName());
        if (input._useIntegratedSecurity) {
            _dbLoginInputUi.selectIntegratedSecurityMode();
        } else {
            _dbLoginInputUi.selectUsernamePasswordMode();
        }
        // Under integrated security both credential fields are set to null rather than to the
        // stored values.
        _dbLoginInputUi.setUsername(input._useIntegratedSecurity ? null : input.getUsername());
        _dbLoginInputUi.setPassword(input._useIntegratedSecurity ? null : input.getPassword());
    }
    
    @Override
    protected void setInputFieldTooltips()
    {
        final GenDbConnectionSettingsInputView.InputFieldTooltipHelper helper = new GenDbConnectionSettingsInputView.InputFieldTooltipHelper();
        
        helper.setTooltip(_sqlServerInstanceNameField, "MSQL_INSTANCE_NAME_TOOLTIP");
        
        // Both login-mode radio buttons get the same tooltip key.
        helper.setTooltip(_dbLoginInputUi.getUsernamePasswordRadioButton(), "INTEGRATED_SECURITY_TOOLTIP");
        
        helper.setTooltip(_dbLoginInputUi.getIntegratedSecurityRadioButton(), "INTEGRATED_SECURITY_TOOLTIP");
    }
    
    
}
