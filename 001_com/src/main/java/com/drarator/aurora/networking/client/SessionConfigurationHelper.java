package com.drarator.aurora.networking.client;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.servermanagement.ServerData;
import com.drarator.aurora.networking.userprofile.UserListRecord;
import com.drarator.aurora.networking.utils.BlockingCommHelper;
import com.drarator.aurora.ui.view.wizard.A_WizardStep;
import com.drarator.aurora.ui.view.wizard.A_WizardTransitionManager;
import com.drarator.aurora.ui.view.wizard.I_WizardStep;
import com.drarator.aurora.ui.view.wizard.InputObserver;
import com.drarator.aurora.ui.view.wizard.WizardPanel;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;

public class SessionConfigurationHelper {
	
	/**
	 * Subclasses return the option labels; the first label is selected at start, so
	 * determineInputStatus can always report complete. getRadioButtonOptions must return at least
	 * one option, or get(0) throws.
	 */
	private abstract static class A_MultipleChoiceStep extends A_WizardStep {
		
		protected final List<JRadioButton> _radioButtons = new ArrayList<JRadioButton>();
		
		protected final InputObserver.InputStatus _inputStatus = new InputObserver.InputStatus(true, null);

		@Override
		public JPanel initContentPanel() {
			
			// Initial the layout and button group
			JPanel panel = new JPanel(new MigLayout());
			ButtonGroup group = new ButtonGroup();
			
			// Init the radio buttons in the correct order
			for (String option : getRadioButtonOptions()) {
				
				// Init the radio button, and add it to the panel and group
				JRadioButton radioBtn = new JRadioButton(option);
				group.add(radioBtn);
				panel.add(radioBtn, "wrap");
				
				// Save a reference to the button
				_radioButtons.add(radioBtn);
			}
			
			// Select the first button
			_radioButtons.get(0).setSelected(true);
			
			return panel;
		}
		
		/**
		 * Always return a true InputStatus reference, since we are guaranteed
		 * that one of the choices is selected.
		 */
		@Override
		protected InputObserver.InputStatus determineInputStatus() {
			return _inputStatus;
		}
		
		/**
		 * Return the list of options to be displayed (in order)
		 */
		protected abstract String[] getRadioButtonOptions();
		
		public String getSelectedOption() {
			return getSelectedOption(_radioButtons);
		}

		/**
		 * Returns the label of the selected button, or null if none is selected. Callers compare
		 * labels against constants, so the displayed text doubles as the option key.
		 */
		public String getSelectedOption(List<JRadioButton> options) {
			for (JRadioButton radioBtn : options) {
				if (radioBtn.isSelected()) {
					return radioBtn.getText();
				}
			}
			return null;
		}
	}
	
	private class ServerDataListRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(
				JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			
			super.getListCellRendererComponent(list, value, index,
					isSelected, cellHasFocus);
			
			// The list model holds only ServerData, which is what makes this cast valid.
			ServerData serverData = (ServerData)value;
			setText(serverData.getSessionName() + " (" + serverData.getPrimeUserName() + ")");
			return this;
		}
	}
	
	///////////////////////////////
	//   Inner Class Definitions
	///////////////////////////////
	
	protected static class AskStartNewSessionStep extends A_MultipleChoiceStep {
		private static final String ID = "AskStartNewSessionStep";
		
		private static final String START_OPTION = "Start a new session";
		private static final String JOIN_OPTION = "Join an existing session";
		
		private final WizardState _wizardState;
		
		private AskStartNewSessionStep(WizardState wizardState) {
			_wizardState = wizardState;
		}
		
		@Override
		public String getHeaderLabelText() {
			return "Choose whether to start a new session or join an existing one.";
		}
		
		@Override
		public String getHeaderLabelHtml() {
			return null;
		}
		
		@Override
		public String getId() {
			return ID;
		}

		@Override
		public String getIdOfNextStep() {
			// Step routing compares against the option labels, so START_OPTION and JOIN_OPTION
			// must keep matching the displayed text.
			if (START_OPTION.equals(getSelectedOption())) {
				return NewSessionTypeSelectionStep.ID;
			}
			return JoinableSessionSelectionStep.ID;
		}

		@Override
		public boolean userClickedContinueButton() {
			_wizardState._startNewSession = START_OPTION.equals(getSelectedOption());
			return true;
		}
		
		@Override
		protected String[] getRadioButtonOptions() {
			if (_isJoinFirstOption) {
				return new String[] {JOIN_OPTION, START_OPTION};
			} else {
				return new String[] {START_OPTION, JOIN_OPTION};
			}
		}
	}

	protected class JoinableSessionSelectionStep extends A_WizardStep {
		private static final String ID = "JoinableSessionSelectionStep";
		private static final String EMPTY_SELECTION_ERROR = "Please select a session from the list.";
		
		private final WizardState _wizardState;
		private final SessionConfigurationHelper _helper;
		private JList _jList;
		
		private JoinableSessionSelectionStep(WizardState wizardState, SessionConfigurationHelper helper) {
			_wizardState = wizardState;
			_helper = helper;
		}

		@Override
		public String getHeaderLabelText() {
			return "Select a session to join.";
		}
		
		@Override
		public String getHeaderLabelHtml() {
			return null;
		}
		
		@Override
		public JPanel initContentPanel() {
			
			JPanel panel = new JPanel();
			
			// Try to query for the sessions
			Pair<List<ServerData>, String> sessionInfo = _helper.getSessionOptions();
			List<ServerData> sessionOptions = sessionInfo.first;
			String comments = sessionInfo.second;
			
			if (sessionOptions == null || sessionOptions.isEmpty()) {
				
				// If there are no options, inform the user
				panel = buildNoOptionsPanel(comments);
				
			} else {
				
				// Otherwise, display the list of session options
				panel = buildOptionsPanel(sessionOptions, comments);
				
			}
			
			return panel;
		}
		
		@Override
		public String getId() {
			return ID;
		}

		@Override
		public String getIdOfNextStep() {
			return null;
		}

		@Override
		public boolean userClickedContinueButton() {
			// _jList is only created when sessions exist; continuing is gated by
			// determineInputStatus, which reports incomplete while it is null.
			Window window = SwingUtilities.getWindowAncestor(_jList);
			ServerData selectedServer = (ServerData)_jList.getSelectedValue();
			return requestPermissionToJoinSession(window, _wizardState, selectedServer);
		}
		
		@Override
		protected InputObserver.InputStatus determineInputStatus() {
			
			// If the list component is not initialized yet, then no sessions
			if (_jList == null) {
				return new InputObserver.InputStatus(false, null);
			}
			
			// If something is selected, then input is complete
			if (_jList.getSelectedIndex() != -1) {
				return new InputObserver.InputStatus(true, null);
			}
			
			return new InputObserver.InputStatus(false, EMPTY_SELECTION_ERROR);
		}
		
		@Override
		public String getContinueButtonText() {
			return "Join";
		}
		
		private JPanel buildNoOptionsPanel(String comment) {
			JPanel panel;
			panel = new JPanel(new MigLayout());
			String msg = "There no sessions available for you to join.";
			if (comment != null) {
				msg = msg + "<p>" + comment;
			}
			panel.add(new JLabel("<html>" + msg + "</html>"));
			return panel;
		}

		private JPanel buildOptionsPanel(List<ServerData> sessionOptions, String comment) {
			JPanel panel;
			panel = new JPanel(new MigLayout("", "[fill, grow]", "[][fill, grow]"));
			panel.add(new JLabel("Available Sessions:"), "wrap");
			DefaultListModel listModel = new DefaultListModel();
			for (ServerData sessionOption : sessionOptions) {
				listModel.addElement(sessionOption);
			}
			
			_jList = new JList(listModel);
			_jList.setCellRenderer(new ServerDataListRenderer());
			_jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			_jList.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Listeners fire only once the selection has settled, so input status is not
					// rechecked on every intermediate drag event.
					if (!e.getValueIsAdjusting()) {
						checkForInputStatusChange();
					}
				}
			});
			
			panel.add(new JScrollPane(_jList), "grow");
			
			// Show the comment below the list
			if (comment != null) {
				panel.add(new JPanel(), "wrap");
				panel.add(new JLabel(comment));
			}
			return panel;
		}
	}

	protected static class NewJoinableSessionNameInputStep extends A_WizardStep {
		private static final String ID = "NewJoinableSessionNameInputStep";
		private static final String EMPTY_NAME_ERROR = "Please enter a name.";
		
		private final WizardState _wizardState;
		
		private JTextField _nameField;
		
		private NewJoinableSessionNameInputStep(WizardState wizardState) {
			_wizardState = wizardState;
		}

		@Override
		public String getHeaderLabelText() {
			return "Enter a name for the new joinable session.";
		}
		
		@Override
		public String getHeaderLabelHtml() {
			return null;
		}
		
		@Override
		public JPanel initContentPanel() {
			
			// Init the main panel
			JPanel panel = new JPanel(new MigLayout("", "[][fill, grow]"));
			
			panel.add(new JLabel("Name:"));
			_nameField = new JTextField();
			
			// Attach the listener
			_nameField.getDocument().addDocumentListener(new SessionNameDocumentListener(this));
			
			panel.add(_nameField);
			
			return panel;
		}
		
		@Override
		public String getId() {
			return ID;
		}

		@Override
		public String getIdOfNextStep() {
			return null;
		}

		@Override
		public boolean userClickedContinueButton() {
			_wizardState._nameOfNewJoinableSession = getNameInput();
			return true;
		}
		
		@Override
		protected InputObserver.InputStatus determineInputStatus() {
			
			// If the user has entered a non-empty name, then ready to go
			InputObserver.InputStatus inputStatus;
			String nameInput = getNameInput();
			// The name is trimmed first, so input made only of spaces counts as empty.
			if (nameInput.length() > 0) {
				inputStatus = new InputObserver.InputStatus(true, null);
			} else {
				inputStatus = new InputObserver.InputStatus(false, EMPTY_NAME_ERROR);
			}
			return inputStatus;
		}
		
		private String getNameInput() {
			return _nameField.getText().trim();
		}
	}

	protected static class NewSessionTypeSelectionStep extends A_MultipleChoiceStep {
		private static final String ID = "NewSessionTypeSelectionStep";
		
		private static final String PRIVATE_OPTION = "Start a private session";
		private static final String JOINABLE_OPTION = "Start a joinable session";
		
		protected final WizardState _wizardState;
		
		protected NewSessionTypeSelectionStep(WizardState wizardState) {
			_wizardState = wizardState;
		}
		
		@Override
		public String getHeaderLabelText() {
			return "Choose whether to start a private or a joinable session.";
		}
		
		@Override
		public String getHeaderLabelHtml() {
			return null;
		}
		
		@Override
		public String getId() {
			return ID;
		}

		@Override
		public String getIdOfNextStep() {
			// Only a joinable session continues to the name step; returning null makes this the
			// last step for a private session.
			if (PRIVATE_OPTION.equals(getSelectedOption())) {
				return null;
			}
			return NewJoinableSessionNameInputStep.ID;
		}

		@Override
		public JPanel initContentPanel() {
			
			JPanel panel = super.initContentPanel();
			
			ActionListener al = new SessionTypeSelectionListener(this);
			
			for (JRadioButton radioBtn : _radioButtons) {
				radioBtn.addActionListener(al);
			}
			
			return panel;
		}

		@Override
		public boolean userClickedContinueButton() {
			_wizardState._newSessionIsPrivate = PRIVATE_OPTION.equals(getSelectedOption());
			return true;
		}

		@Override
		protected String[] getRadioButtonOptions() {
			if (_isPrivateSessionDefault) {
				return new String[] {PRIVATE_OPTION, JOINABLE_OPTION};
			} else {
				return new String[] {JOINABLE_OPTION, PRIVATE_OPTION};
				
			}
		}
	}
	
	public class MyWizardTransitionManager extends A_WizardTransitionManager {
		
		private WizardState _wizardState;
		
		@Override
		public WizardState getWizardState() {
			return _wizardState;
		}
		
		@Override
		protected List<? extends I_WizardStep> initSteps() {
			
			// All steps are built up front and share one WizardState, and steps move between each
			// other by ID rather than by list position.
			List<I_WizardStep> steps = new ArrayList<I_WizardStep>();
			
			// Create a placeholder for the wizard state
			_wizardState = new WizardState();
			
			// Create the first step
			steps.add(new AskStartNewSessionStep(_wizardState));
			
			// Create one of each kind of session selection step
			steps.add(createNewSessionSelectionStep());
			steps.add(new JoinableSessionSelectionStep(_wizardState, SessionConfigurationHelper.this));
			
			// Add the remaining steps
			steps.add(new NewJoinableSessionNameInputStep(_wizardState));
			
			return steps;
		}

		protected NewSessionTypeSelectionStep createNewSessionSelectionStep() {
			return new NewSessionTypeSelectionStep(_wizardState);
		}
	}
	
	protected class MyWizardListener implements A_WizardTransitionManager.I_WizardListener {
		
		private final JDialog _dialog;
		
		private MyWizardListener(JDialog dialog) {
			_dialog = dialog;
		}
		
		@Override
		public void wizardComplete() {
			_dialog.setVisible(false);
		}

		@Override
		public void wizardCancelled() {
			System.exit(0);
		}
	}
	
	protected class SessionQueryHelper extends BlockingCommHelper {
		
		protected Collection<ServerData> _sessionOptions;
		protected String _sessionComments;
		
		public SessionQueryHelper() {
			super(_link, SESSION_QUERY_TIMEOUT, LOGGER, "sessionQueryResponseMsg");
		}
		
		@Override
		protected void processQueryResponseMessage(AuroraMessage msg) {
			_sessionOptions = (Collection<ServerData>) msg.getField("session info");
			_sessionComments = (String) msg.getField("session info comments");
			// The fields are read before calling the superclass, because the superclass call is
			// what completes the blocking query; reading them afterwards could race with the
			// waiting caller.
			super.processQueryResponseMessage(msg);
		}
	}
	
	protected class JoinConfirmationHelper extends BlockingCommHelper {
		
		protected Boolean _permissionGranted;
		protected String _comment;
		
		public JoinConfirmationHelper() {
			super(_link, JOIN_REQUEST_TIMEOUT, LOGGER, "respondJoinRequestMsg");
		}
		
		@Override
		protected void processQueryResponseMessage(AuroraMessage msg) {
			_permissionGranted = (Boolean) msg.getField("response");
			_comment = (String) msg.getField("comment");
			
			// Init a default comment if applicable
			if (_comment == null && !_permissionGranted) {
				_comment = "The session creator denied your request to join";
			}
			super.processQueryResponseMessage(msg);
		}
	}
	
	protected class UserInfoAccessHelper extends BlockingCommHelper {
		
		protected UserListRecord _userInfo;
		
		public UserInfoAccessHelper() {
			super(_link, USER_INFO_TIMEOUT, LOGGER, "replyUserInfoMsg");
		}
		
		@Override
		protected void processQueryResponseMessage(AuroraMessage msg) {
			_userInfo = (UserListRecord) msg.getField("user info");
			super.processQueryResponseMessage(msg);
		}

		protected void sendUserInfoRequest() {
			AuroraMessage requestMsg = new AuroraMessage("queryUserInfoMsg");
			requestMsg.setField("target user", _roleId);
			performQuery(requestMsg);
		}
	}
	
	protected class WizardState {
		
		protected boolean _startNewSession;
		protected boolean _newSessionIsPrivate;
		protected String _nameOfNewJoinableSession;
		protected String _sessionToJoin;
		protected String _message;
		private Map<String, String> _supplementalInfo = new HashMap<String, String>();

		/**
		 * Allow external initializers to add supplemental info.
		 */
		public void addSupplementalInfo(String key, String value) {
			_supplementalInfo.put(key, value);
		}
		
		public boolean isNewSessionIsPrivate() {
			return _newSessionIsPrivate;
		}

		public void setNewSessionIsPrivate(boolean newSessionIsPrivate) {
			_newSessionIsPrivate = newSessionIsPrivate;
		}

		public String getNameOfNewJoinableSession() {
			return _nameOfNewJoinableSession;
		}

		public void setNameOfNewJoinableSession(String nameOfNewJoinableSession) {
			_nameOfNewJoinableSession = nameOfNewJoinableSession;
		}

		public String getSessionToJoin() {
			return _sessionToJoin;
		}

		public void setSessionToJoin(String sessionToJoin) {
			_sessionToJoin = sessionToJoin;
		}

		public String getMessage() {
			return _message;
		}

		public void setMessage(String message) {
			_message = message;
		}
	}
	
	
	///////////////////////////////
	//   Instance Data Members
	///////////////////////////////
	
	public final static long SESSION_QUERY_TIMEOUT = 10 * 1000;
	public final static long JOIN_REQUEST_TIMEOUT = 10 * 60 * 1000;
	public final static long USER_INFO_TIMEOUT = 10 * 1000;

    JmsLink _link;
    protected String _roleId;
    Logger LOGGER;
    
	///////////////////////////////
	//   Configuration Data Members
	///////////////////////////////
    
    /**
     * Whether to ask user to join session by default, or start one
     */
    public static boolean _isJoinFirstOption = true;
    
    /**
     * Whether private sessions are the default or not
     */
    public static boolean _isPrivateSessionDefault = false;
    
	///////////////////////////////
	//   Constructor(s)
	///////////////////////////////

    public SessionConfigurationHelper(JmsLink link, Logger logger, String roleId, ConfigObject config) {
    	
    	_link = link;
        LOGGER = logger;
		_roleId = roleId;
    	
		// These are static fields, so each constructed helper overwrites the defaults for every
		// instance. The values in place at construction are used as the fallbacks when a key is
		// absent.
		_isJoinFirstOption = config.getBooleanParam("joinDefaultOption", _isJoinFirstOption);
		_isPrivateSessionDefault = config.getBooleanParam("privateSessionDefault", _isPrivateSessionDefault);
    }
    
	///////////////////////////////
	//   Methods
	///////////////////////////////

    /**
     * Shows the session selection wizard in a modal dialog and fills the given
     * preferences from the user's choices.
     * @param defaultPreferences preselected options
     * @return the session preferences for the user
     */
	public AuroraEntryClient.SessionPreferences determineSessionPreferences(AuroraEntryClient.SessionPreferences defaultPreferences) {
		
		// The null owner with modal true makes setVisible(true) further down block until
		// MyWizardListener hides the dialog when the wizard completes.
		final JDialog dialog = new JDialog((Frame)null, "Session Selection Wizard", true);
		// Closing the window does nothing; the wizard's cancel path is what ends the program,
		// through System.exit in MyWizardListener.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		// Init the wizard manager and listen for it to complete
		final MyWizardTransitionManager transitionManager = createWizardTransitionManager();
		transitionManager.addWizardListener(new MyWizardListener(dialog));
		
		// Create the wizard panel, and add it as content to the dialog
		final WizardPanel wizardPanel = new WizardPanel(transitionManager);
		dialog.setContentPane(wizardPanel);
		
		// Start the wizard
		transitionManager.startWizard();
		
		// Size and position the dialog
		dialog.setSize(400,300);
		dialog.setLocationRelativeTo(null);
		
		// Attach a listener to set the initial focus to the continue button
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				wizardPanel.focusContinueButton();
			}
		});
		
		// Only continue once the user has entered some information
		dialog.setVisible(true);
		
        // This line is reached only after the modal dialog is hidden, so the wizard state holds
        // the user's final choices.
        return generateSessionPreferences(defaultPreferences, transitionManager.getWizardState());
	}

	protected MyWizardTransitionManager createWizardTransitionManager() {
		return new MyWizardTransitionManager();
	}
	
	/**
	 * Fills the given preferences in place and returns the same object. The joinable session name
	 * is set only for a new non-private session, and the session to join is set only when not
	 * starting a new one.
	 */
	protected AuroraEntryClient.SessionPreferences generateSessionPreferences(AuroraEntryClient.SessionPreferences preferences, WizardState wizardState) {
		
		// Load the preferences with the configuration param
		if (wizardState._startNewSession) {
			preferences.setPrivateSession(wizardState._newSessionIsPrivate);
			
			// Set the session name if this is a joinable session
			if (!preferences.isPrivateSession()) {
				preferences.setSessionName(wizardState._nameOfNewJoinableSession);
			}
		} else {
			preferences.setSessionToJoin(wizardState._sessionToJoin);
		}
        preferences.setStartupMessage(wizardState._message);
        
        // Add the supplemental info not captured by other tags
        for (String prop : wizardState._supplementalInfo.keySet()) {
        	String value = wizardState._supplementalInfo.get(prop);
        	preferences._supplementalServerParams.add(prop);
        	preferences._supplementalServerParams.add(value);
        }
        
		return preferences;
	}
	
	/**
	 * Query the session options, returning them along with any comments.
	 */
	protected Pair<List<ServerData>, String> getSessionOptions() {

		// Try to query for the sessions
		SessionQueryHelper sessionHelper = new SessionQueryHelper();
		AuroraMessage sessionQuery = new AuroraMessage("sessionQueryMsg");
		sessionQuery.setField("role id", _roleId);
		sessionHelper.performQuery(sessionQuery);
		// A null option collection, for example when the query got no reply, becomes an empty list
		// so the caller can show the no-sessions panel together with any comments.
		if (sessionHelper._sessionOptions == null) {
			return new Pair<List<ServerData>, String>(new ArrayList<ServerData>(0), sessionHelper._sessionComments);
		}
		
		// Extract the servers that can be joined
		List<ServerData> joinableSessions = new ArrayList<ServerData>();
		for (ServerData info : sessionHelper._sessionOptions) {
			// Only sessions that allow joining are offered; the rest are dropped before the list
			// is built.
			if (info.allowsJoining()) {
				joinableSessions.add(info);
			}
		}
		
		return new Pair<List<ServerData>, String>(joinableSessions, sessionHelper._sessionComments);
	}

	/**
	 * Request permission from the prime user on the indicated session.
	 * The request carries an auto-accept response for the original prime user.
	 */
	protected Boolean hasPermissionToJoinSession(Window window, ServerData targetServer) {
		
		// Short-circuit if the session allows immediate joins
		if (targetServer.isAutoJoin()) {
			return true;
		}
		
		// Short-circuit if the session is not taken
		String primeUser = targetServer.getPrimeUser();
		if (primeUser == null) {
			System.out.println("Auto-accepting request to join orphaned session");
			return true;
		}
		
		JoinConfirmationHelper permissionHelper = new JoinConfirmationHelper();
		AuroraMessage requestMsg = new AuroraMessage("requestJoinMsg");

		// Set an auto-response
		requestMsg.setField("RequestAutoAcceptTimeOut", 45);

		// Establish the message text
		Pair<String,String> userInfo = getUserName();
		String richUsername = userInfo.first;
		String roleId = userInfo.second;
		requestMsg.setField("text", "Will you allow " + (richUsername == null ? roleId : richUsername) + " to join your session?");
		
		// Send the packaged auto-join message
		AuroraMessage autoAcceptMsg = new AuroraMessage("respondJoinRequestMsg");
		autoAcceptMsg.setField("response", Boolean.TRUE);
		autoAcceptMsg.setField("comment", "Accepted because you are the original prime user");

		// Send the request
		System.out.println("Sending join request to " + primeUser + " via " + _link);
		// The auto-accept reply is packaged along with the request, so whoever handles the
		// forwarded message can answer with it directly. roleId is passed as the sender identity.
		AuroraMessage packagedRequestMsg = SharedSessionMessagingHelper.packageMessageForForwarding(
				requestMsg, primeUser, null, roleId, autoAcceptMsg);
		permissionHelper.performQuery(packagedRequestMsg);
		
		// If a comment was returned, then display it to the user
		if (permissionHelper._comment != null) {
			String title = "Join Result";
			JOptionPane.showMessageDialog(window, permissionHelper._comment, title,
					permissionHelper._permissionGranted ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
		}
		
		return permissionHelper._permissionGranted;
	}

	/**
	 * Query the user name for the current user, and return its value along with the role id.
	 */
	protected Pair<String, String> getUserName() {
		
		// Query the user's info
		UserInfoAccessHelper userInfoHelper = new UserInfoAccessHelper();
		userInfoHelper.sendUserInfoRequest();
		UserListRecord userInfo = userInfoHelper._userInfo;

		// Prepare the user name
		String userName = (userInfo == null) ? "read-only user " + _roleId :
			"" + userInfo.getFirstName() + " " + userInfo.getLastName() + " (" + userInfo.getID() + ")";
		String roleId = (userInfo == null) ? _roleId : userInfo.getID();
		return new Pair<String, String>(userName, roleId);
	}

	/**
	 * Request permission to join, and if granted, then assign the join parameters to the wizard state.
	 * 
	 * @return true if permission was granted, false otherwise
	 */
	protected boolean requestPermissionToJoinSession(final Window window, final WizardState wizardState,
			final ServerData selectedServer) {

		// Display a "please wait" dialog
		final JDialog progressDialog = initJoinRequestProgressDialog(window);

		// Launch the backend thread
		final Pair<Boolean, Boolean> requestResult = new Pair<Boolean, Boolean>(false, null);
		// The worker thread records completion in requestResult before hiding the modal dialog, so
		// when setVisible(true) returns below, getFirst() tells a finished request from a dialog
		// closed early. Setting first before second and both before hiding keeps the caller from
		// reading a half-filled result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Boolean permission = hasPermissionToJoinSession(window, selectedServer);
				requestResult.setFirst(true);
				requestResult.setSecond(permission);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						progressDialog.setVisible(false);
					}
				});
			}
		}).start();
		
		// Allow the progress bar dialog to do its thing
		progressDialog.setVisible(true);

		// Short-circuit if the dialog closed before the request finished
		if (!requestResult.getFirst()) {
			return false;
		}
		Boolean permission = requestResult.getSecond();
		
		// If a null response came back, then it was an error
		if (permission == null) {
			String msg = "The join request timed out";
			String title = "Error";
			JOptionPane.showMessageDialog(window, msg, title, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Otherwise, check the permission status and allow the user to proceed, or stay on this option
		if (!permission) {
			return false;
		}
		
		// Update the wizard saved state if the user was granted join permission
		wizardState._sessionToJoin = selectedServer.getServerName();
		wizardState._message = selectedServer.getJoinMsg();
		return true;
	}
	
	private JDialog initJoinRequestProgressDialog(Window window) {
		
		JDialog dialog;
		if (window instanceof Frame) {
			dialog = new JDialog((Frame)window, "Sending Join Request", true);
		} else {
			dialog = new JDialog((Dialog)window, "Sending Join Request", true);
		}
		
		JPanel panel = new JPanel(new MigLayout("wrap 1", "[250!]", "[25!][30!]"));

		JLabel statusLabel = new JLabel("Waiting for response...");
		statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD));
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);

		panel.add(statusLabel, "growx");
		panel.add(progressBar, "growx");
		
		dialog.setContentPane(panel);
		dialog.pack();
		dialog.setLocationRelativeTo(window);
		return dialog;
	}
}
