/*
 * Runs an automated client without a GUI that saves the model file whenever a "controllerSaveFile"
 * trigger arrives, and keeps the UI session state alongside it. subscribeToMessages wires
 * everything up. Each SaveSubscriber turns a trigger from the controller link or the API into a
 * GUI_SAVE_FILE request with file-only, backed-up save parameters, then reports success or failure
 * back over the same link. The _isAutoSave flag, shared by SaveSubscriber and
 * UiTriggerSaveSubscriber, makes only those triggered saves also write the "gui" component through
 * UiHelper. After any completed load, UiTriggerLoadSubscriber restores the UI state from the
 * per-category official UI file, or else from the gui contents of the loaded file.
 */
package com.drarator.aurora.networking.metaserver.autorun;

import com.drarator.aurora.domain.api.networked.APIEntryClient;
import com.drarator.aurora.domain.api.networked.NetworkedAuroraInterface;
import com.drarator.aurora.filing.filer.DirectDispatchFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.networked.SaveFileReceiver;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessageCallbackHelper;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.PublishSubscriber;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.client.InitializationError;
import com.drarator.aurora.networking.client.SharedSessionMessagingHelper;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.ui.logic.FileSaveCoordinator;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.persistence.UISessionState;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AutoSaveAutomatedClient extends AutomatedClient
{
	UiHelper _uiHelper;

    boolean _isAutoSave=false;
	String _filename;

	/**
	 * _filename has no field initializer, so a value assigned through parseSubdomainCommand while
	 * super(args) runs is kept and printed here; otherwise it prints null.
	 */
	protected AutoSaveAutomatedClient(String[] args) throws Exception
	{
		super(args);

		// Only this command-line constructor switches the GUI off; the other constructors leave
		// that setting untouched.
		GuiFacade.setHasGui(false);
		System.out.println("Will auto-save to " + _filename);

		System.out.println("Version patched 11-9-21");
	}

	protected AutoSaveAutomatedClient(int id, String pathToConfigDir, String serverUrl, String dbUsername, String dbPassword, String dbURL) throws Exception
    {
	    super(id,pathToConfigDir,serverUrl,dbUsername,dbPassword,dbURL);
    }

	protected AutoSaveAutomatedClient(int id, String pathToConfigDir, String serverUrl, String dbUsername,
	        String dbPassword, String dbURL, String sessionModelId, String sessionName,
	        boolean isHighMemory, Map<String, String> additionalParams) throws Exception
	{
		super(id,pathToConfigDir,serverUrl,dbUsername,dbPassword,dbURL, sessionModelId, sessionName,
				isHighMemory, additionalParams);
	}

	protected AutoSaveAutomatedClient(int id, InputStream pathToConfigDir, String serverUrl, String dbUsername, String dbPassword, String dbURL,
			String sessionModelId, String sessionName) throws Exception
    {
        super(id,pathToConfigDir,serverUrl,dbUsername,dbPassword,dbURL, sessionModelId,sessionName);
    }

	@Override
	protected void parseSubdomainCommand(String command, String argument)
	{
        // AutoSaveExecutionController adds "-filename" followed by the category's load file to the
        // command list, so this is where the default save target comes from; all other commands
        // are ignored here.
        if ("-filename".equals(command)) _filename = argument;
	}

	@Override
    protected APIEntryClient createAuroraEntryClient()
    {
	    // Kept in the inherited _client field as well as returned, so both refer to the same
	    // AutoSaveApiEntryClient.
	    _client=new AutoSaveApiEntryClient(this);
	    return _client;
    }

	@Override
    protected void subscribeToMessages(NetworkedAuroraInterface auroraApi, JmsLink controllerLink)
    {
		super.subscribeToMessages(auroraApi, controllerLink);

		if (controllerLink!=null)
		{
			// The controller channel passes a spacer of 300000 ms (five minutes) to its
			// RegulatedSubscriber, while the API channel below passes 500 ms.
			new SaveSubscriber(auroraApi,controllerLink.asPubSub(), "Controller", 300000);
		}
		new SaveSubscriber(auroraApi,auroraApi, "API", 500);

		new UiTriggerLoadSubscriber(auroraApi);

		new UiTriggerSaveSubscriber(auroraApi);

		// The UI subscribers dereference _uiHelper when a message arrives, and it is created only
		// here, after they have subscribed.
		_uiHelper=new UiHelper();
    }

	public UISessionState getSessionState()
	{
		// Null until a UI state has been read or set, and usable only after subscribeToMessages
		// has created _uiHelper.
		return _uiHelper._uiState;
	}

	protected void completeReconstitution() {}

	/**
	 * Example: a null filename becomes "saved_models/current.cmp", saved with a backup into
	 * "saved_model_backups" with an empty backup suffix; a non-null name is used as given.
	 */
	protected Map<String, Object> getDefaultAutoSaveParams(String filename)
	{
		Map<String,Object> params=new HashMap<>();
		if (filename==null) {
			filename=getDefaultAutoSaveFilename();
			System.out.println("No filename specified; using default " + filename);
		}
		params.put("filename", filename);

		params.put(FileManager.BACKUP_PARAM, FileManager.SAVE_FILE_AND_BACKUP);
		params.put(FileManager.BACKUP_APPEND_PARAM, "");
		params.put(FileManager.BACKUP_FOLDER_PARAM, "saved_model_backups");

		//never save to dB
		params.put(FileManager.PRIMARY_IO_STRATEGY, SelectedPreferences.IoStrategy.FILE);

		return params;
	}

	protected String getDefaultAutoSaveFilename() {
		return "saved_models/current.cmp"; }

    protected void notifyAutomatedClientOfKillRequest(AuroraMessage msg)
    {
		//default does nothing
	}


	/**
	 * Listens for "controllerSaveFile", the same name as
	 * AutoSaveExecutionController.SAVE_FILE_MSG, through a RegulatedSubscriber built with the
	 * channel's spacer time.
	 */
	private class SaveSubscriber implements Subscriber
	{
		private NetworkedAuroraInterface _auroraApi;
		private PublishSubscriber _controllerLink;
		private String _id;

		public SaveSubscriber(final NetworkedAuroraInterface auroraApi, PublishSubscriber controllerLink, String id, long spacerTime)
		{
			_auroraApi=auroraApi;
			_controllerLink=controllerLink;
			_id=id;
			controllerLink.subscribe(new RegulatedSubscriber(
			        "Automated Session Save " + id,
			        spacerTime,
					this),
					"controllerSaveFile");

		}

		@Override
		public boolean receiveMsg(final AuroraMessage msg)
		{
			// Returns true whether the message is handled or skipped.
			if (!msgIsForUs(msg)) return true;
			// Raised before the save is sent so that UiTriggerSaveSubscriber writes the gui
			// component on COMPLETE_SAVE; the callback below lowers it again.
			_isAutoSave=true;

			System.out.println(
					"Received save trigger for " + _category
					+ " on channel " + _id
					+ " at " + new ShaiCalendar(true,true).standardFormat());

			// The "file" field is set by SaveBackupsTask; without it the -filename value is used,
			// and if that is null too, getDefaultAutoSaveParams falls back to its default file.
			String filename = (String) msg.getField("file");
			if (filename==null) {
				filename=_filename;
				System.out.println("Auto-saving to default file " + filename);
			}
			AuroraMessage saveMsg=new AuroraMessage(FileManager.GUI_SAVE_FILE,getDefaultAutoSaveParams(filename));

			System.out.println("Setting initiated save to true.");
			SaveFileReceiver.INITIATED_SAVE=true;

			//report the save outcome back over the link the trigger came in on
			new MessageCallbackHelper(_auroraApi,
					Arrays.asList(FileManager.COMPLETE_SAVE,FileManager.SAVE_FAILED),
					new Callback<AuroraMessage>() {
						@Override
						public void callback(AuroraMessage o)
						{
							_isAutoSave=false;
							boolean success=FileManager.COMPLETE_SAVE.equals(o.getMsgName());
							// The reply goes out as an outgoing message on a CommunicationLink, or
							// is injected inbound on a Dispatcher; a link of any other type gets
							// no reply, although _isAutoSave is still cleared.
							if (_controllerLink instanceof CommunicationLink) {
								((CommunicationLink)_controllerLink).sendOutgoingMessage(
										new AuroraMessage("clientDoneSavingFile").setFields("success", success));
							}
							else if (_controllerLink instanceof Dispatcher) {
								((Dispatcher)_controllerLink).acceptMsg( //inbound
										new AuroraMessage("clientDoneSavingFile").setFields("success", success));
							}
						}
					}).sendMessage(saveMsg);

			return true;
		}
	}

	/**
	 * The "Client" prefix on the fallback load message matches the prefix given to UiHelper's
	 * MessageConverter.
	 */
	private class UiTriggerLoadSubscriber implements Subscriber {
		public UiTriggerLoadSubscriber(NetworkedAuroraInterface auroraApi) {
			auroraApi.subscribe(this, FileManager.COMPLETE_LOAD);
		}

		@Override
		public boolean receiveMsg(final AuroraMessage msg)
		{
			_uiHelper.tryLoadOfficialGuiComponent();
			// A state left over from an earlier load also counts here: tryLoadOfficialGuiComponent
			// never clears _uiState, so an unreadable official file with an old state present
			// skips the fallback.
			if (_uiHelper._uiState!=null) return true;

			//no official UI state; fall back on the gui contents of the loaded file
			AuroraMessage clientLoadMessage = new AuroraMessage("Client" + FileManager.GUI_LOAD_FILE);
			clientLoadMessage.setField("filename", msg.getField("filename"));
			clientLoadMessage.setField(FileManager.PRIMARY_IO_STRATEGY, SelectedPreferences.IoStrategy.FILE);
			_uiHelper.receiveMsg(clientLoadMessage);

			return true;
		}
	}

	/**
	 * Acts only on COMPLETE_SAVE messages that arrive while _isAutoSave is true, so it must see
	 * COMPLETE_SAVE before the SaveSubscriber callback clears the flag.
	 */
	private class UiTriggerSaveSubscriber implements Subscriber {
		public UiTriggerSaveSubscriber(NetworkedAuroraInterface auroraApi) {
			auroraApi.subscribe(this, FileManager.COMPLETE_SAVE, 0); }

		@Override
		public boolean receiveMsg(final AuroraMessage msg)
		{
			if (!_isAutoSave) return true;

			AuroraMessage clientSaveMessage = new AuroraMessage("Client" + FileManager.GUI_SAVE_FILE);
			clientSaveMessage.setField("filename", msg.getField("filename"));
			clientSaveMessage.setField(FileManager.PRIMARY_IO_STRATEGY, SelectedPreferences.IoStrategy.FILE);
			_uiHelper.receiveMsg(clientSaveMessage);

			return true;
		}
	}


	/**
	 * A file manager on the UI dispatcher, registered for the "gui" component, whose overrides
	 * stream a single UISessionState in place of the default message handling;
	 * _uiStateChangedSinceSave decides whether the official UI file must be rewritten.
	 */
	protected class UiHelper extends DirectDispatchFileManager
	{
		public static final String OFFICIAL_UI_FILE="official_ui";

		UISessionState _uiState;
		boolean _uiStateChangedSinceSave=false;

		public UiHelper() {
			super(MessagingFacade.uiDispatcher(), null, new FileManager.MessageConverter("Client",""),
					FileManager.GUI_FILE_MANAGER);
			FileManager.registerForFileMsg(this, "gui",3,false,FileManager.GUI_FILE_MANAGER);
		}

        /**
         * Marking the state changed makes the next standard save also rewrite the official UI
         * file.
         */
        protected void setUiState(UISessionState uiState)
        {
	        _uiState=uiState;
	        _uiStateChangedSinceSave=true;
        }

		/**
		 * A read failure is printed and swallowed, so the load is still finalized, and _uiState
		 * keeps whatever value it had before.
		 */
		@Override
		protected AuroraMessage sendLoadMsg(String parentFile, ObjectInputStream inputStream, String filename,
		        SelectedPreferences.IoStrategy primaryStrategy) {

			try {
				readSessionState(inputStream);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			finalizeLoad(filename,false);
			// Set after a fallback load so the next save copies this state into the official file;
			// tryLoadOfficialGuiComponent resets it after loading the official file itself.
			_uiStateChangedSinceSave=true;
			return null;
		}

		/**
		 * The steps run in order: write the official file if needed, run the base standard save,
		 * finalize as type 1, then remove the temp folder. File.delete removes a directory only if
		 * it is empty.
		 */
		@Override
		protected AuroraMessage initStandardSave(String parentFile, String filename, String baseFileName, String username,
		        int typeIndex, SelectedPreferences.IoStrategy primaryStrategy, Long saveTime)
		{
			trySaveOfficialGuiComponent();

			super.initStandardSave(parentFile, filename, baseFileName, username, typeIndex, primaryStrategy, saveTime);

			finalizeSave(parentFile, username,false, 1,primaryStrategy,saveTime);
			File tempFolder=new File(_tempFolder);
			if (tempFolder.exists()) tempFolder.delete();
			return null;
		}

		/**
		 * The call goes to super.initStandardSave so that it does not re-enter this class's
		 * override and its own official-file step. Example: category "A" gives
		 * "saved_models//official_ui_A", used as both parent and file name.
		 */
		protected void trySaveOfficialGuiComponent()
		{
			if (!_uiStateChangedSinceSave) return;

			System.out.println("Saving official UI state");
			String filename="saved_models//" + UiHelper.OFFICIAL_UI_FILE +  "_" + _category;
			super.initStandardSave(filename, filename, "gui", "Auto", 1, SelectedPreferences.IoStrategy.FILE,0l);
			_uiStateChangedSinceSave=false;
		}

		/**
		 * If the file is unreadable it returns at once, leaving _uiState and the changed flag as
		 * they were.
		 */
		protected void tryLoadOfficialGuiComponent()
		{
			String filename=
				"saved_models//" +
			    UiHelper.OFFICIAL_UI_FILE +  "_" + AutoSaveAutomatedClient.this._category;

			System.out.println("Trying load official UI state from " + filename);
			if (!checkFileReadable(filename)) {
				System.out.println("WARNING: could not read official UI file from " + filename + "; falling back on gui contents of current.cmp");
				return;
			}
			initStandardLoad(filename,filename,"gui", SelectedPreferences.IoStrategy.FILE);
			_uiStateChangedSinceSave=false;
			if (_uiState==null) System.out.println("\tFailure");
			else System.out.println("\tSuccess");
		}

		/**
		 * Writes _uiState even when it is null; any exception is printed, and null is returned
		 * either way.
		 */
		protected AuroraMessage sendSaveMsg(String username, ObjectOutputStream objectOutputStream, String baseFileName,
		        SelectedPreferences.IoStrategy primaryStrategy, Long saveTime)
		{
			try
			{
				writeSessionState(objectOutputStream);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * The leading long is read and discarded. An object that is not a UISessionState is
		 * ignored, so the previous _uiState stays.
		 */
		protected void readSessionState(ObjectInputStream inputStream) throws Exception {
			System.out.println("Trying to read session state");
			inputStream.readLong();
			Object discriminator = inputStream.readObject();
			if (discriminator instanceof UISessionState)
			{
				_uiState = (UISessionState) discriminator;
			}

			inputStream.close();
		}

		protected void writeSessionState(ObjectOutputStream objectOutputStream) throws Exception
    	{
			System.out.println("Trying to write session state");
		    objectOutputStream.writeObject(_uiState);
			objectOutputStream.close();
		}
	}


	/**
	 * Records an InitializationError for getInitializationError, passes kill requests to
	 * notifyAutomatedClientOfKillRequest (which does nothing by default), and makes emergency
	 * saves use the default auto-save parameters.
	 */
	public class AutoSaveApiEntryClient extends APIEntryClient<AutoSaveAutomatedClient>
	{
		InitializationError	_initializationError=null;

		public AutoSaveApiEntryClient(AutoSaveAutomatedClient apiImplementation)
		{
			super(apiImplementation);
		}

		public InitializationError getInitializationError()
        {
            return _initializationError;
        }

		@Override
		protected void handleInitializationException(Exception e)
		{
			if (e instanceof InitializationError) {
				_initializationError = (InitializationError) e;
				System.out.println("Initialization error: " + e.getMessage());
				e.printStackTrace();
			}
			else {
				System.out.println(e.getMessage());
			    e.printStackTrace();
			}
		}

		@Override
		protected void handleKillRequest(AuroraMessage msg) {
			AutoSaveAutomatedClient.this.notifyAutomatedClientOfKillRequest(msg);
        }

		@Override
        protected SharedSessionMessagingHelper createSharedSessionHelper()
        {
	        return new AutoRunSharedSessionHelper(AutoSaveAutomatedClient.this, _metaServerLink);
        }

		@Override
		protected FileSaveCoordinator.SavePreferences createEmergencyAutoSavePreferences(String msg)
		{
			FileSaveCoordinator.SavePreferences savePreferences = super.createEmergencyAutoSavePreferences(msg);

			// A null filename selects getDefaultAutoSaveFilename, so an emergency save always goes
			// to the default file with backup.
			Map<String,Object> autoSaveParams=getDefaultAutoSaveParams(null);

			savePreferences.setOverrideParams(autoSaveParams);
			return savePreferences;
		}

		@Override
		protected void dataDumpComplete()
	       {
		       super.dataDumpComplete();
		       // completeReconstitution is empty in this class; it runs only after the base
		       // dataDumpComplete has finished.
		       completeReconstitution();
	       }
	}
}
