/*
 * Specializes the database-backed temporal loader for this domain. The constructor applies the
 * domain flags, initialize loads domain message types, parser mappings and filtration, and the
 * create methods supply the domain GUI, data model, terminology and core loader. After the GUI is
 * built, a background thread waits for the main window to appear and then, on the Swing event
 * thread, shows either the about dialog or the startup notices. networkedVersionPrep registers the
 * handlers that carry file loads, saves, imports, exports and backups between client and server on
 * the client dispatcher.
 */
package com.drarator.boeing;

import com.drarator.aurora.SchedulingLoaderUI;
import com.drarator.aurora.TemporalLoaderUI_Database;
import com.drarator.aurora.domain.temporal.TemporalLoaderCore;
import com.drarator.aurora.domain.temporal.gui.TemporalGui;
import com.drarator.aurora.filing.filer.networked.ExportFileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.FileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.FileReceiver;
import com.drarator.aurora.filing.filer.networked.FileTransmitter;
import com.drarator.aurora.filing.filer.networked.ImportFileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.LoadFileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.SaveFileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.SaveFileReceiver;
import com.drarator.aurora.filing.filer.networked.SimpleFileMessageConverter;
import com.drarator.aurora.filing.filer.networked.StartSaveConverter;
import com.drarator.aurora.filing.filer.networked.TextFileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.UseFileMessageManipulator;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.trialperiod.TrialPeriodOptions;
import com.drarator.aurora.ui.limitations.AuroraViewerLimiter;
import com.drarator.aurora.ui.logic.FileActionHelper;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.JavaVersionChecker;
import com.drarator.aurora.util.terminology.TerminologyManager;
import com.drarator.boeing.analysis.montecarlo.distributions.DistributionFactory;
import com.drarator.boeing.ui.integrations.velocity.replace.JobDeleteSubscriber;
import com.drarator.boeing.ui.integrations.velocity.replace.VelocityAuthoritySubscriber;
import com.drarator.boeing.ui.logic.BoeingGuiDataModel;
import com.drarator.boeing.ui.logic.stringparser.BoeingIdStringParser;
import com.drarator.boeing.ui.view.BoeingGui;
import com.drarator.boeing.ui.view.menu.AboutAuroraViewerDialog;
import com.drarator.boeing.ui.view.menu.BoeingMenuBar;
import com.drarator.boeing.ui.view.query.BoeingFiltrationContextFactory;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoeingLoaderUI extends TemporalLoaderUI_Database {

	private static final Logger LOGGER = LoggerFactory.getLogger(BoeingLoaderUI.class);
	
	public BoeingLoaderUI() {	
		// configure runs after the superclass constructor but before any later call such as
		// initialize or initGui, so those calls see the domain flags.
		BoeingDomainConfigurator.configure();
	}
	
	@Override
	public void initialize(ConfigObject config, CommunicationLink link,
			               boolean loadMessages) {
		// The base initialization runs first, and the domain steps below add to it.
		super.initialize(config, link, loadMessages);
		// With loadMessages true, message types from the messages.txt resource beside this class
		// are loaded into the UI dispatcher. An IOException logs an error and ends the process
		// with status 1.
		if (loadMessages) {
			URL url = null;
			try {
				url = BoeingLoaderUI.class.getResource("messages.txt");
				MessagingFacade.uiDispatcher().loadMessageTypes(url);
			} catch (IOException e) {
				LOGGER.error("FATAL: Could not find messages.txt file.");
				System.exit(1);
			}
		}
		// Highlighting is switched on for highlighted dialogs whether or not messages were loaded.
		HighlightedDialog.setPerformHighlights(true);

		// Custom parser mappings come from a resource file next to the id-string parser class and
		// are registered with the shared ParserFactory.
		URL customMappingsUrl = BoeingIdStringParser.class.getResource("boeing_parser_mappings.txt");
		ParserFactory.getInstance().loadCustomParsers(customMappingsUrl);
		// The factory comes from createFiltrationContextFactory, so a subclass changes the
		// filtration context by overriding that method.
		FiltrationContextFactory.install(createFiltrationContextFactory());
		// The static restriction flag takes the value of the overridable hook, which is true here.
		FileActionHelper.RESTRICT_ACCESS_BY_PROGRAM = isRestrictFileAccessByProgram();
	}

	@Override
	protected void subscribe() {
		super.subscribe();
		// Besides the base subscriptions, a forwarding subscriber for
		// ForwardDurationDistFromServerMsg is created on the link, and the distribution factory
		// singleton subscribes itself.
		new SchedulingLoaderUI.ForwardAndUnsubscribeSubscriber("ForwardDurationDistFromServerMsg", _link);
		DistributionFactory distFactory = DistributionFactory.getInstance();
		distFactory.subscribe();
	}

	/**
	 * Hook read in initialize; subclasses can return false to lift the per-program file
	 * restriction.
	 */
	protected boolean isRestrictFileAccessByProgram() {
		return true;
	}
		
	@Override
	protected TemporalLoaderCore getCoreLoaderForBooleanInitialization() {
		return new BoeingLoaderCore();
	}
	
	protected FiltrationContextFactory createFiltrationContextFactory() {
		return new BoeingFiltrationContextFactory();
	}
	
	/**
	 * Does nothing in a trial version. Otherwise it chooses the callback by role: the viewer role
	 * gets the about dialog and every other role gets the startup messages. It then starts a
	 * thread that waits for the main window, so the caller is not blocked.
	 */
	protected void showStartupWindow() {
		if (TrialPeriodOptions.TRIAL_VERSION)
			return;
		Runnable showMessagesCallback;
		if (RoleManager.getInstance().isAuroraViewer())
			showMessagesCallback = this::showAboutDialog;
		else
			showMessagesCallback = this::showMessagesAfterMainWindowShown;
		new Thread(new ShowStartupWindowRunnable(showMessagesCallback)).start();
	}
	
	protected void showAboutDialog() {
		// The about dialog opens only when reloadConfig reports success. The cast assumes the
		// installed menu bar is the domain menu bar type and throws a ClassCastException
		// otherwise.
		boolean success = AuroraViewerLimiter.reloadConfig(GuiFacade.getMainWindow());
		if (success) {
			BoeingMenuBar menuBar = (BoeingMenuBar) GuiFacade.getMenuBar();
			new AboutAuroraViewerDialog(_config, menuBar).display();
		}
	}
	
	/*
	 * Shows the startup notice and any Java version warning to the user
	 * once the main window is visible.
	 */
	protected void showMessagesAfterMainWindowShown() {
		// Messages are collected first and then shown as modal dialogs in order, so the user must
		// dismiss the startup notice before the Java version warning appears.
		List<String> messages = new ArrayList<String>(); 
		String startupMessage = "Aurora is starting up."
				+ "\nPlease be aware that Aurora contains Acme proprietary data and should be treated accordingly."
				+ "\nPlease avoid distribution of data that indicates plane load and unload dates.";
		messages.add(startupMessage);
		// A null result from runCheck adds nothing, leaving only the startup notice.
		String javaVersionMessage = JavaVersionChecker.runCheck(_config);
		if (javaVersionMessage != null)
			messages.add(javaVersionMessage);
		JFrame frame = GuiFacade.getMainWindow();
		for (String message : messages)
			JOptionPane.showMessageDialog(frame, message);		
	}

	/**
	 * Polls from an ordinary thread rather than the Swing event thread, so waiting never freezes
	 * the UI. It then passes the callback to the event thread.
	 */
	public static class ShowStartupWindowRunnable implements Runnable {

		/**
		 * Callback handed to invokeLater once the main window is visible.
		 */
		Runnable _callback;

		public ShowStartupWindowRunnable(Runnable callback) {
			_callback = callback;
		}

		public void run() {
			// Checks every 100 ms and runs until the window is visible, so if the window never
			// appears the thread never ends. An interrupt prints a stack trace and polling
			// continues.
			while (!mainWindowIsVisible())
				try {
					Thread.sleep(100);
				} catch (InterruptedException exc) {
					exc.printStackTrace();
				}
			// invokeLater runs the callback on the Swing event thread, where the dialogs it opens
			// are created.
			SwingUtilities.invokeLater(_callback);
		}

		private boolean mainWindowIsVisible() {
			JFrame mainWindow = GuiFacade.getMainWindow();
			// A null window counts as not visible, so polling may begin before the GUI exists.
			if (mainWindow != null && mainWindow.isVisible())
				return true;
			return false;
		}
	}

	@Override
	public SchedulingGui initGui(ConfigObject config) {
		SchedulingGui gui =  super.initGui(config);
		// The startup window is skipped only when DisableStartupWindow is exactly Boolean.TRUE; a
		// missing or false parameter still shows it.
		if (!Boolean.TRUE.equals(config.getBooleanParam("DisableStartupWindow")))
			showStartupWindow();
		return gui;
	}		

	/**
	 * These overrides supply domain classes in place of the base GUI, terminology manager and data
	 * model.
	 */
	@Override
	protected TemporalGui createGui() {
		return new BoeingGui(_guiDataModel);
	}
	
	@Override
	protected TerminologyManager createTerminologyManager() {
		return new BoeingTerminologyManager();
	}

	@Override
	protected SchedulingGuiDataModel createGuiDataModel() {
		return new BoeingGuiDataModel(true);		
	}

	// CLIENT-SERVER
	
	@Override
	protected void initDatabaseSubscribers() {
		// Domain subscribers are added after the base ones, and subclasses can override
		// initAdditionalDatabaseSubscribers without repeating the base call.
		super.initDatabaseSubscribers();
		initAdditionalDatabaseSubscribers();
	}		
	
	protected void initAdditionalDatabaseSubscribers() {
		// No reference is kept to either subscriber, so any effect comes from its constructor.
		new JobDeleteSubscriber();
		new VelocityAuthoritySubscriber();
	}
	
	@Override
	public void networkedVersionPrep(Dispatcher clientDispatcher) {
		// The GUI is marked client-server before any file handler is registered.
		GuiFacade.setIsClientServer(true);		
		// MaxBytesPerChunk is read once and passed only to the model-load transmitter and the
		// backup transmitter; the other transmitters use the constructor without a chunk size.
		Integer maxBytesPerChunk =
				GuiFacade.getGuiDataModel().
				getConfigObject().
				getIntegerParam("MaxBytesPerChunk");
		
		// transmit a file to the server for loading on the server
		new FileTransmitter(clientDispatcher, new LoadFileMessageManipulator(true, true), maxBytesPerChunk);
		
		// save file to server
		new StartSaveConverter(clientDispatcher);
		// Every handler here is built on the client dispatcher and not stored. This receiver and
		// every FileReceiver below give their manipulators false, false, while every transmitter
		// and converter gives true, true.
		new SaveFileReceiver(clientDispatcher, new SaveFileMessageManipulator(false, false), true ,false);
		
		// import file to server
		new FileTransmitter(clientDispatcher, new ImportFileMessageManipulator(true, true));
		new FileTransmitter(clientDispatcher, new TextFileMessageManipulator("RemoveRsrcImportFile", "ImportResources", true, true));
		// includeForwardedMsg is called only on the transmitters for the XML project import, the
		// three file-comparison and model pre-send messages, and the structured backup.
		new FileTransmitter(clientDispatcher, new FileMessageManipulator("RemoveImportFromMSPXML", "ImportFromMSProjectFile", "xml", true, true)).includeForwardedMsg();

		// export schedule
		new SimpleFileMessageConverter(clientDispatcher, new TextFileMessageManipulator("GuiExportFile", "GuiExportFile", true, true)); // send file export to server
		new FileReceiver(clientDispatcher, new ExportFileMessageManipulator(false, false), true, true); // get file from server
		new SimpleFileMessageConverter(clientDispatcher, new FileMessageManipulator("ExportToMSProject", "ExportToMSProject", "xml", true, true)); // send Ms Project file to server
		new FileReceiver(clientDispatcher, new FileMessageManipulator("RemoveExportToMSProject", "CompleteExportToMSProject", "xml", false, false), true, true); // get file from server

		// capacity plan import
		new FileTransmitter(clientDispatcher, new UseFileMessageManipulator("RemoveDeltaCapacityPlanImportFile", "GuiImportDeltaCapacityPlan", true, true));

		// export capacity plan
		new SimpleFileMessageConverter(clientDispatcher, new UseFileMessageManipulator("GuiExportDeltaCapacityPlan", "GuiExportDeltaCapacityPlan", true, true)); // send capacity plan export to server
		new FileReceiver(clientDispatcher, new UseFileMessageManipulator("RemoveDeltaCapacityPlanExportFile", "CompleteExportDeltaCapacityPlan", false, false), true, true); // get file from server

		new FileTransmitter(clientDispatcher, new FileMessageManipulator("RemoveSendFileComparisonMessage", "SendFileComparisonMessage", true, true)).includeForwardedMsg();
		new FileTransmitter(clientDispatcher, new FileMessageManipulator("RemoveModelPreSendMsg", "ModelPreSendMsg", true, true)).includeForwardedMsg();
		new FileTransmitter(clientDispatcher, new FileMessageManipulator("RemoveQueueFileComparisonSourceMsg", "QueueFileComparisonSourceMsg", true, true)).includeForwardedMsg();
		// The change-log and file-update receivers use the shorter constructor, while the export
		// receivers pass two extra true flags.
		new FileReceiver(clientDispatcher, new TextFileMessageManipulator("RemoveRespondChangeLog", "RespondChangeLog", false, false));
		
		// client to server file transmit for backups
		new FileTransmitter(clientDispatcher, new FileMessageManipulator("RemovePerformStructuredFileBackup", "PerformStructuredFileBackup", true, true), maxBytesPerChunk).includeForwardedMsg();	
		
		// receive file update from server
		new FileReceiver(clientDispatcher, new FileMessageManipulator("RemoveSendFileUpdate", "SendFileUpdate", "chm", false, false));
	}

}
