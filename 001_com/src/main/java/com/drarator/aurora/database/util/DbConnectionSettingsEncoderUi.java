/*
 * Swing panel for entering database connection settings, testing them and saving them through
 * DbConnectionSettingsManager. getPanel builds the URL field and login inputs, prefills them from
 * any saved settings, and adds Test and Encode buttons. Both button actions first run an
 * InputValidator, which reads and checks the field values. Test then builds a full JDBC URL and
 * tries a connection on a background SwingWorker behind a modal progress dialog, while Encode
 * saves the URL and credentials into the chosen directory. URL formats come from a pluggable
 * DbConnectionUrlGenerator.
 */
package com.drarator.aurora.database.util;

import com.google.common.base.Strings;
import com.drarator.aurora.database.specific.sqlserver.SqlServerUtilities;
import com.drarator.aurora.ui.view.DialogBuilder;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseConnectionManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

public class DbConnectionSettingsEncoderUi {
	/**
	 * Builds every URL form used here; showDatabaseSettingsEncoder supplies
	 * MsSqlConnectionUrlGenerator.
	 */
	private DbConnectionUrlGenerator _dbConnectionUrlGenerator;
	/**
	 * Directory passed to DbConnectionSettingsManager for both load and save; main uses "config".
	 */
	private String _dir;

	/**
	 * These two fields are created by getPanel and read by both actions, so getPanel must run
	 * before any button can fire.
	 */
	private JTextField _urlField;
	private DbLoginInputUi _dbLoginInputUi;

	private class TestConnectionAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		/**
		 * Opens a connection off the event thread only to learn whether one can be made, then
		 * closes it at once.
		 */
		private class ConnectionTester extends SwingWorker<Void, Void> {
			private String _url;
			private DatabaseConnection _dbConnection = null;

			private ConnectionTester(String url) {
				_url = url;
			}

			@Override
			protected Void doInBackground() throws Exception {
				_dbConnection = DatabaseConnectionManager.getInstance().createDatabaseConnection(_url, true);
				if (_dbConnection != null) {
					_dbConnection.close();
				}
				return null;
			}

			@Override
			protected void done() {
				// Success is judged only by whether doInBackground assigned a connection; get() is
				// never called, so an exception from the background step is not rethrown here.
				boolean success = (_dbConnection != null);
				connectionAttemptDone(success);
			}
		}

		private InputValidator _inputValidator;
		private String _maskedUrl;
		private JDialog _progressDialog;

		private TestConnectionAction() {
			super("Test");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// A new validator per click captures the current field values, which getUrl reads
			// afterwards.
			_inputValidator = new InputValidator(e);

			if (!_inputValidator.run()) {
				return;
			}

			// The masked URL is what the progress and result dialogs show; the unmasked one goes
			// only to the background tester.
			_maskedUrl = getUrl(true);

			initProgressDialog(e, _maskedUrl);

			String realUrl = getUrl(false);
			// The worker starts before the modal dialog is shown because setVisible(true) blocks
			// until the dialog is disposed. done() runs on the event thread while the modal dialog
			// pumps events, and connectionAttemptDone then disposes it.
			new ConnectionTester(realUrl).execute();

			_progressDialog.setVisible(true);
		}

		public void connectionAttemptDone(boolean success) {
			// The owner is read before dispose so the result message appears over the same window.
			Window parent = _progressDialog.getOwner();
			_progressDialog.dispose();
			_progressDialog = null;

			String format = "<html>Attempted to connect to<br>%s<br><br>Connection %s.</html>";
			String result = success ? "succeeded" : "failed";
			String message = String.format(format, _maskedUrl, result);
			int messageType = success ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.WARNING_MESSAGE;

			JOptionPane.showMessageDialog(parent, message, null, messageType);
		}

		private String getUrl(boolean maskPassword) {
			String baseUrl = _inputValidator._baseUrl;
			if (_dbLoginInputUi.getUsernamePasswordModeIsSelected()) {
				String username = _inputValidator._username;
				String password = _inputValidator._password;
				if (maskPassword) {
					password = Strings.repeat("*", password.length());
				}
				return _dbConnectionUrlGenerator.getLoginUrl(baseUrl, username, password);
			} else {
				return _dbConnectionUrlGenerator.getIntegratedSecurityUrl(baseUrl);
			}
		}

		/**
		 * Builds the dialog but does not show it; actionPerformed shows it after the tester
		 * starts.
		 */
		private void initProgressDialog(ActionEvent e, String maskedUrl) {
			JProgressBar progressBar = new JProgressBar();
			progressBar.setIndeterminate(true);
			JLabel progressLabel = new JLabel(String.format("<html>Trying to connect to<br>%s</html>", maskedUrl));
			JPanel progressPanel = new JPanel(new MigLayout("fill, wrap 1"));
			progressPanel.add(progressBar, "grow");
			progressPanel.add(progressLabel);

			Window parent = SwingUtilities.getWindowAncestor((Component) e.getSource());
			_progressDialog = new HighlightedDialog(parent, null, Dialog.ModalityType.APPLICATION_MODAL);
			_progressDialog.setContentPane(progressPanel);
			_progressDialog.pack(); //pack before centering
			_progressDialog.setLocationRelativeTo(parent);
		}
	}

	private class EncodeDbConnectionSettingsAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private InputValidator _inputValidator;

		private EncodeDbConnectionSettingsAction() {
			super("Encode");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			_inputValidator = new InputValidator(e);

			if (_inputValidator.run()) {
				String error = trySave();
				alertUser(e, error);
			}
		}

		/**
		 * Login mode saves the URL with only the prefix added and stores the credentials as
		 * separate settings. Integrated mode saves the URL with the integrated-security suffix and
		 * null credentials, and maybeLoadSavedSettings relies on that null username to tell the
		 * modes apart.
		 */
		private String trySave() {
			String baseUrl = _inputValidator._baseUrl;
			String url, username, password;
			if (_dbLoginInputUi.getUsernamePasswordModeIsSelected()) {
				url = _dbConnectionUrlGenerator.getFullBaseUrl(baseUrl);
				username = _inputValidator._username;
				password = _inputValidator._password;
			} else {
				url = _dbConnectionUrlGenerator.getIntegratedSecurityUrl(baseUrl);
				username = password = null;
			}
			String result = DbConnectionSettingsManager.getInstance().save(url, username, password, _dir);
			return result;
		}

		private void alertUser(ActionEvent e, String error) {
			Window parent = SwingUtilities.getWindowAncestor((Component) e.getSource());
			boolean success = (error == null);
			String message = getMessage(error, success);
			int messageType = success ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE;
			JOptionPane.showMessageDialog(parent, message, null, messageType);
		}

		/**
		 * For example, a failure with error "Access denied" gives <html>Encoding failed:<br>Access
		 * denied</html>.
		 */
		private String getMessage(String error, boolean success) {
			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
			
			String result = success ? "succeeded" : "failed";
			sb.append(String.format("Encoding %s", result));

			if (!success) {
				sb.append(":<br>" + error);
			}

			sb.append("</html>");

			return sb.toString();
		}
	}

	/**
	 * Shared by both actions: run() fills the fields below through getFirstError, and callers read
	 * them only after it returns true.
	 */
	private class InputValidator {
		private Window _parent;
		private String _baseUrl;
		private String _username;
		private String _password;

		private InputValidator(ActionEvent e) {
			_parent = SwingUtilities.getWindowAncestor((Component) e.getSource());
		}

		private boolean run() {
			String firstError = getFirstError();
			boolean valid = firstError == null;
			if (!valid) {
				JOptionPane.showMessageDialog(_parent, firstError, null, JOptionPane.ERROR_MESSAGE);
			}
			return valid;
		}

		/**
		 * Checks URL, then username, then password, and stops at the first empty one. Username and
		 * password are read only in username/password mode, so in integrated mode they stay null.
		 */
		private String getFirstError() {
			_baseUrl = _urlField.getText().trim();
			if (_baseUrl.isEmpty()) {
				return "Please enter a URL";
			}

			if (_dbLoginInputUi.getUsernamePasswordModeIsSelected()) {

				_username = _dbLoginInputUi.getUsername();
				if (_username.isEmpty()) {
					return "Please enter a username";
				}

				_password = _dbLoginInputUi.getPassword();
				if (_password.isEmpty()) {
					return "Please enter a password";
				}
			}

			return null;
		}
	}

	/**
	 * Turns a base URL into the full JDBC URL for each login mode, and turns a saved
	 * integrated-security URL back into the base form shown in the field.
	 */
	public interface DbConnectionUrlGenerator {
		String getFullBaseUrl(String baseUrl);

		String getLoginUrl(String baseUrl, String username, String password);

		String getIntegratedSecurityUrl(String baseUrl);

		String trimIntegratedSecurityUrl(String url);
	}

	public static class MsSqlConnectionUrlGenerator implements DbConnectionUrlGenerator {
		private static final String INTEGRATED_SECURITY_URL_PART = ";integratedSecurity=true";

		@Override
		public String getFullBaseUrl(String baseUrl) {
			String expectedPrefix = "jdbc:sqlserver://";
			if (!baseUrl.startsWith(expectedPrefix)) {
				baseUrl = expectedPrefix + baseUrl;
			}
			return baseUrl;
		}

		@Override
		public String getLoginUrl(String baseUrl, String username, String password) {
			return getFullBaseUrl(baseUrl) + String.format(";username=%s;password=%s", username, password);
		}

		@Override
		public String getIntegratedSecurityUrl(String baseUrl) {
			return getFullBaseUrl(baseUrl) + INTEGRATED_SECURITY_URL_PART;
		}

		@Override
		public String trimIntegratedSecurityUrl(String url) {
			int index = url.indexOf(INTEGRATED_SECURITY_URL_PART);
			return url.substring(0, index);
		}
	}

	/**
	 * Standalone entry point that loads from and saves to the "config" directory, with no parent
	 * component to position against.
	 */
	public static void main(String[] args) {
		SqlServerUtilities.initWindowsAuthenticationCapability();
		showDatabaseSettingsEncoder("config", null);
	}

	public static void showDatabaseSettingsEncoder(String dir, Component basisComponent) {
		JPanel panel = new DbConnectionSettingsEncoderUi(new MsSqlConnectionUrlGenerator(), dir).getPanel();
		JDialog dialog = new DialogBuilder(panel).setOkButtonText("Close").build();
		
		// With no basis component, the dialog keeps whatever position DialogBuilder gave it.
		if (basisComponent != null) {
			dialog.setLocationRelativeTo(SwingUtilities.getWindowAncestor(basisComponent));
		}

		dialog.setVisible(true);
	}

	public DbConnectionSettingsEncoderUi(DbConnectionUrlGenerator dbConnectionUrlGenerator, String dir) {
		_dbConnectionUrlGenerator = dbConnectionUrlGenerator;
		_dir = dir;
	}

	/**
	 * Creates new field components on each call and prefills them from saved settings before
	 * laying them out.
	 */
	public JPanel getPanel() {
		_urlField = new JTextField();
		int textFieldColumns = 15;
		_dbLoginInputUi = new DbLoginInputUi(true, textFieldColumns);

		maybeLoadSavedSettings();

		JPanel panel = new JPanel(new MigLayout("insets 2, wrap 2", "[right][grow, fill]"));
		panel.add(new JLabel("URL:"));
		panel.add(_urlField);
		_dbLoginInputUi.addToPanel(panel);
		panel.add(new JButton(new TestConnectionAction()), "span, split, center");
		panel.add(new JButton(new EncodeDbConnectionSettingsAction()));
		return panel;
	}

	/**
	 * Does nothing when no settings exist or loading fails. In integrated mode the stored suffix
	 * is trimmed so the field shows the base URL, which the actions extend again.
	 */
	private void maybeLoadSavedSettings() {
		String[] savedSettings = DbConnectionSettingsManager.getInstance().load(_dir);
		if (savedSettings != null) {
			String url = savedSettings[0];

			//A saved username means the settings use a login rather than integrated security
			boolean savedSettingsIncludeLogin = (savedSettings[1] != null);

			if (savedSettingsIncludeLogin) {
				_urlField.setText(url);
				_dbLoginInputUi.selectUsernamePasswordMode();
				_dbLoginInputUi.setUsername(savedSettings[1]);
				_dbLoginInputUi.setPassword(savedSettings[2]);
			} else {
				_urlField.setText(_dbConnectionUrlGenerator.trimIntegratedSecurityUrl(url));
				_dbLoginInputUi.selectIntegratedSecurityMode();
			}
		}
	}
}
