/*
 * Launches the client: it settles on a server, makes sure the client jar cached under the per-user
 * application data folder matches what the meta server holds, fetches missing jar chunks over JMS
 * when it does not, then starts that jar in a child JVM and waits for it to exit. main builds the
 * helper, the constructor fixes the run folder and whether to refresh, and checkFatjarAndStart
 * runs initialize, the jar check and the launch in that order. JarUpdateHelper,
 * JarCompositeSubscriber and ChunkFileHelper share state through the outer instance: _chunkHelper,
 * _feedbackHelper and the update flags. initialize must run before any status update, because it
 * creates the feedback window.
 */
package com.drarator.aurora.networking.client;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.networked.ChunkedFileReceiver;
import com.drarator.aurora.filing.filer.networked.ChunkedFileTransmitter;
import com.drarator.aurora.filing.filer.networked.FileReceiver;
import com.drarator.aurora.filing.filer.networked.FileTransmitter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.AuroraBrokerFactory;
import com.drarator.aurora.networking.NetworkedEntry;
import com.drarator.aurora.networking.jms.JmsHandler;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.MetaServerCommunicationInfo;
import com.drarator.aurora.networking.metaserver.clientjar.ClientJarChecksumHelper;
import com.drarator.aurora.networking.utils.BlockingCommHelper;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.view.FileUtil;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.FileHelpers;
import com.drarator.aurora.util.LoggingHusk;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.PurgeOldFilesTimerTask;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Advapi32Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;

public class AuroraStartupHelper {
	
	/**
	 * True means the meta server is asked for the current jar; the constructor forces it back to
	 * true when no cached jar exists.
	 */
	boolean _refreshWebStart = true;
	String _runLocation = null;
	String _fatjarName = "Aurora_fatjar.jar";
	ChunkFileHelper _chunkHelper;
	RunningCommentaryStartupWindow _feedbackHelper;
	/**
	 * Static because main sets it from the chosen server before the constructor builds
	 * _runLocation from it; it stays "unknown" when no server option was returned.
	 */
	static String _environment = "unknown";
	JarUpdateHelper _jarUpdater;
	
	/**
	 * Upper bound on connect-and-query rounds in JarUpdateHelper.checkJarUpToDate.
	 */
	public static final int MAX_ATTEMPTS = 10;
	
	/**
	 * Exits with status 0 when the user cancels the server choice or when no ServerURL remains; a
	 * chosen server's URL replaces any ServerURL from the command line or ini file.
	 */
	public static void main(String[] args)
	{
		AuroraEntry.initLookAndFeel();
		ConfigObject config = AuroraEntry.parseCommandLine(args, "config/startup client.ini");
		
		ServerOptionHelper serverHelper = new ServerOptionHelper();
		ServerOptionHelper.ServerConnectionInfo server = serverHelper.getServerOption(config);
		
		if(!serverHelper.shouldContinue())
		{
			System.out.println("User canceled startup; terminating");
			System.exit(0);
		}
		
		if(server!=null)
		{
			System.out.println("Will connect to "+server._name+" -> "+server._url+" (source="+server._dataSource+")");
			// Must happen before the constructor at the end of main, which reads _environment to
			// build the run folder.
			_environment = FileUtil.getSafeFilename(server._name);
			System.out.println("Setting jar folder to "+_environment);
			config.setParam("ServerURL", server._url);
		}
		
		if(config.getStringParam("ServerURL")==null)
		{
			System.out.println("No server URL supplied; terminating");
			System.exit(0);
		}
		
		boolean useCachedWebStart = serverHelper.useCachedClientJar();
		// The flag is inverted: asking for the cached jar means no refresh.
		AuroraStartupHelper core = new AuroraStartupHelper(!useCachedWebStart);
		core.checkFatjarAndStart(args, config, serverHelper);
	}
	
	/**
	 * The purge runs on its own thread so startup never waits on deleting old logs; it clears the
	 * run_logs folder that the launched client writes to.
	 */
	protected void startCleanupLogThread(final String serverDir)
	{
		Thread cleanupThread = new Thread()
		{
			public void run()
			{		
				//purge run logs older than 5 days
				PurgeOldFilesTimerTask purgeTask = new PurgeOldFilesTimerTask(
						new File(serverDir+"//run_logs"),true,true,Duration.days(5)
				);
				purgeTask.run();
			}
		};
		cleanupThread.start();
	}
	
	/**
	 * The run folder is the app data directory plus client\<environment>, joined with backslashes;
	 * it is created if absent. A request to use the cached jar is downgraded to a refresh, with a
	 * dialog, when the jar file is missing.
	 */
	public AuroraStartupHelper(boolean refreshWebStart)
	{
		_refreshWebStart = refreshWebStart;
		_jarUpdater = new JarUpdateHelper();
		
		String userDir = FileManager.getAuroraApplicationDataDirectory();
		_runLocation = userDir + "\\" + "client" + "\\" + _environment;
		
		startCleanupLogThread(_runLocation);
		
		System.out.println("Will check/update Aurora fatjar in "+_runLocation);
		
		if(!new File(_runLocation).exists())
		{
			new File(_runLocation).mkdirs();
		}
		
		if(!_refreshWebStart)
		{
			String jarFilePath = _runLocation+"\\"+_fatjarName;
			File jarFile = new File(jarFilePath);
			if(!jarFile.exists())
			{
				showMessageToUser("Startup Failure",
								  "Could not locate jar file "+jarFilePath +", so cannot honor request to use "
								  +"cached Aurora jar.\nWill attempt to query server for updated Aurora jar file.");
				_refreshWebStart = true;
			}
		}
	}
	
	/**
	 * Modal error dialog that blocks the calling thread until dismissed; subclasses can override
	 * it.
	 */
	protected void showMessageToUser(String title, String message)
	{
		JOptionPane.showMessageDialog(null,message,title,JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Never returns normally: every path ends in System.exit, either after a failed check or after
	 * the child client process ends.
	 */
	public void checkFatjarAndStart(String[] args, ConfigObject config,
									ServerOptionHelper serverHelper) {
		AuroraEntry.initLogging(config);
		initialize(config);
		// False means the jar check failed or the user chose not to go on.
		boolean run = checkJarUpToDateAndCleanUp(config);
		if(!run)
		{
			System.exit(0);
		}
		String jarFilePath = _runLocation+"\\"+_fatjarName;
		File jarFile = new File(jarFilePath);
		// Checked again because the update path can return true without a jar on disk, for
		// instance when the user forces a start with no cached jar.
		if(!jarFile.exists())
		{
			showMessageToUser("Startup Failure","Could not locate jar file "+jarFilePath +".");
			System.exit(-1);
		}
		
		int requestedMax = serverHelper.getClientXmx();
		// For example, getClientXmx returning 4096 yields the JVM option -Xmx4096m.
		String jvmMax = requestedMax + "m";
		boolean isHighMemory = serverHelper.runInHighMemoryMode();
		System.out.println("Setting client heap max to " + jvmMax +
							(isHighMemory ? "; running in high memory mode" : ""));
		String commandLineParam = serverHelper.getCommandLineArgs();
		String[] commandLineSupplement = null;
		if(commandLineParam!=null)
		{
			System.out.println("Will use supplemental command arguments" + commandLineParam);
			// Split on single spaces; each piece is trimmed and passed as its own JVM option.
			commandLineSupplement = commandLineParam.split(" ");
		}
		else
			System.out.println("No supplemental command arguments");
		List<String> javaArgList = new ArrayList<String>();
		javaArgList.add("-Xmx" + jvmMax);
		if(commandLineSupplement!=null)
		{
			for(String supplement : commandLineSupplement)
			{
				javaArgList.add(supplement.trim());
			}
		}
		
		// JVM options must come before -jar, so the heap and supplemental options are added first.
		javaArgList.add("-jar");
		javaArgList.add(jarFile.getAbsolutePath());
		String[] javaArgs = new String[javaArgList.size()];
		javaArgs = javaArgList.toArray(javaArgs);
		
		File directory = new File(_runLocation);
			
		String username = getLogonPrincipalName();
		System.out.println("Username/role lookup: " + username);
			
		String serverUrl = config.getStringParam("ServerURL");
		if(AuroraBrokerFactory.USE_SSL)
		{
			System.out.println("Running in SSL mode");
			serverUrl = serverUrl.replace("tcp", "ssl");
		}
		// Client arguments are the launcher's own arguments followed by a fixed client config
		// file, the logon name as role id and the possibly rewritten server URL.
		String[] clientArgs = AuroraUtil.extendArray(args, 
								new String[]{"-config","runtime/boeing/boeingClientJar.ini",
											 "-role_id", username,"-ServerURL",serverUrl});
		
		if(isHighMemory)
			clientArgs = AuroraUtil.extendArray(clientArgs, new String[] {"-highMem"});
		
		String quickStartArgs = serverHelper.getQuickStartContext();
		if(quickStartArgs!=null && !"".equals(quickStartArgs.trim()))
		{
			clientArgs = addQuickStartArgs(clientArgs, quickStartArgs);
		}
			
		String javaLoc = serverHelper.getJavaLocation();
		if(javaLoc!=null)
		{
			System.out.println("Setting java run directory to "+javaLoc);
			// Static setting read by LoggingHusk, so it must be set before startProcess below.
			LoggingHusk.TARGET_JAVA_DIR = javaLoc;
		}
		
		// The child's output goes to run_logs under the run folder, the same folder the cleanup
		// thread purges after five days.
		Process process = LoggingHusk.startProcess(directory,
												   javaArgs,
												   clientArgs,
												   AuroraEntryClient.class.getName(),
												   "Aurora ",
												   _runLocation + "\\run_logs",
												   "aurora", false, false, null);
		
		//a client that exits within the first few polls is treated as a failed startup
		int counter = 0;
		// counter rises before each sleep and the interval switches to 5000 ms only after the
		// fourth poll, so polls one to four wait one second each and later polls five seconds.
		long sleepTime = 1000;
		while(process.isAlive())
		{
			counter++;
			try {Thread.sleep(sleepTime);} catch (InterruptedException ex) {}
			if(counter>3)
				sleepTime = 5000;
			// Called once, after the first one-second poll, while the client is still running.
			if(counter==1)
				_feedbackHelper.setStartupComplete(false);
		}
		
		// A client that ends during the first or second poll leaves counter at 1 or 2, and one
		// gone before the first check leaves it at 0; all of these bring up the failure dialog.
		if(counter<3)
		{
			reportStartupIssue();
		}
		
		System.exit(0);
	}

	/**
	 * Splits on "&" and each part on its first "=", so "a=1&b=x=y" appends -a 1 -b x=y; parts
	 * without "=" are logged and skipped.
	 */
	protected String[] addQuickStartArgs(String[] clientArgs, String quickStartArgs) 
	{
		String[] quickStartParts = quickStartArgs.split("&");
		for(String arg : quickStartParts)
		{
			int eqIndex = arg.indexOf("=");
			if(eqIndex==-1)
			{
				System.out.println("Could not parse quick start argument "+arg);
				continue;
			}
			String param = arg.substring(0,eqIndex);
			String value = arg.substring(eqIndex+1);
			clientArgs = AuroraUtil.extendArray(clientArgs,new String[]{"-"+param, value});
		}
		return clientArgs;
	}

	/**
	 * Adds a hint to the recorded startup issue by matching known text in it, then shows it; when
	 * no issue was recorded only "Startup Failure." is shown.
	 */
	protected void reportStartupIssue() 
	{
		String startupIssue = FileHelpers.getStartupIssue();
		if(startupIssue!=null && startupIssue.contains("maximum representable"))
		{
			startupIssue+="\n"+
			"This can be caused by your requesting a higher memory limit than Java will support.\n"+
			"Please try reducing your requested memory (see Advanced Options).\n";
		}
		else if(startupIssue!=null && startupIssue.contains("enough space"))
		{
			startupIssue+="\n"+
			"This can be caused by your machine not having sufficient available memory.\n"+
			"It can also be caused by your machine using the 32 bit version of Java, which has a very low memory limit.\n"+
			"Please try reducing your requested memory (see Advanced Options), or restarting your computer"+
			" if you have used this amount of memory before.\n";
		}
		showMessageToUser("Startup Failure", "Startup Failure."+(startupIssue==null ? "" : ("\n"+startupIssue)));
	}
	
	/**
	 * SSL mode has to be set before any broker link is built, and the feedback window created here
	 * is used by every later status update.
	 */
	protected void initialize(ConfigObject config)
	{
		AuroraBrokerFactory.initUseSSL(config);
		_feedbackHelper = new RunningCommentaryStartupWindow();
		if(showSplashScreen())
			_feedbackHelper.start();
	}
	
	/**
	 * Hook for subclasses; returning false hides the window, but it is still created, so
	 * setStatusStr calls keep working.
	 */
	protected boolean showSplashScreen()
	{
		return true;
	}
	
	/**
	 * A failure on the first attempt shows a popup and exits with -1; on later attempts the
	 * exception is swallowed and null is returned, which ends the retry loop.
	 */
	protected JmsLink initMetaserverLink(boolean isFirstAttempt, ConfigObject config)
	{
		try
		{
			System.out.println("Making metaserver link to "+NetworkedEntry.getMetaServerBroker(config));
			JmsLink metaServerLink = new JmsLink(false,"Client",
					"jms/topic.clientsToMetaServer",
					"jms/topic.metaServerToClients",
					NetworkedEntry.getMetaServerBroker(config), 
					MetaServerCommunicationInfo.CLIENT_METASERVER_JMS_CONFIG,
					CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT));
			System.out.println("Done making metaserver link to "+NetworkedEntry.getMetaServerBroker(config));
			return metaServerLink;
		}
		catch(Exception ex)
		{
			if(isFirstAttempt)
			{
				System.out.println("Metaserver link failed");
				AuroraEntryClient.showErrorPopUp("Unable to create connection to Meta Server","Timed out waiting for connection initialization.\nAttempted to connect to "+NetworkedEntry.getMetaServerBroker(config)+".");
				System.exit(-1);
			}
		}
		
		return null;
	}
	
	/**
	 * The cached-jar path returns true without contacting the server.
	 */
	protected boolean checkJarUpToDateAndCleanUp(ConfigObject config)
	{
		if(!_refreshWebStart)
		{
			_feedbackHelper.setStatusStr("Using cached jar, per user request");
			System.out.println("Using cached jar, per user request");
			return true;
		}
		
		_feedbackHelper.setStatusStr("Verifying jar: connecting to MS");
		System.out.println("Verifying jar is up-to-date");
		
		boolean runJar = _jarUpdater.checkJarUpToDate(config);
		return runJar;
	}
	
	/**
	 * Adds a status label at the bottom and an Exit button at the top to the base startup window.
	 */
	protected class RunningCommentaryStartupWindow extends AuroraEntryClient.StartupFeedbackHelper
	{
		JLabel _label;
		
		public RunningCommentaryStartupWindow()
		{
			
		}
		
		protected void initContentPane(JPanel contentPane)
    	{
    		super.initContentPane(contentPane);
    		_label = new JLabel("Starting Aurora...");
    		contentPane.add(_label,BorderLayout.SOUTH);
    		
    		JPanel buttonPanel = new JPanel(new BorderLayout());
    		buttonPanel.add(new JButton(new AbstractAction("Exit"){
    			public void actionPerformed(ActionEvent e)
    			{
    				System.out.println("User terminated");
    				// Ends the launcher with -1 at any moment, even in the middle of a download.
    				System.exit(-1);
    			}
    		}),BorderLayout.EAST);
    		contentPane.add(buttonPanel,BorderLayout.NORTH);
    	}
		
		/**
		 * The parent is revalidated so the label resizes to longer text; _label exists only after
		 * initContentPane has run.
		 */
		public void setStatusStr(String status)
		{
			_label.setText(status);
			_label.getParent().invalidate();
			_label.getParent().validate();
			_label.getParent().repaint();
		}
	}
	
	/**
	 * Waits for the CheckClientJarCompleteMsg reply while taking DispatchJarChunkMsg chunks as
	 * secondary messages; subscribing in the constructor lets chunks that arrive before the reply
	 * be handled.
	 */
	protected class JarCompositeSubscriber extends BlockingCommHelper
	{
		boolean _continueWaiting = true;
		JarUpdateHelper _client;
		
		public JarCompositeSubscriber(JarUpdateHelper client, JmsLink link, GuiMessageHandler msgHelper, 
				long timeout, Logger logger, String queryResponseMsg) {
			super(link, msgHelper, timeout, logger, queryResponseMsg);
			_client = client;
			subscribe("DispatchJarChunkMsg", false);
		}
		
		/**
		 * Returning false stops waiting, and _continueWaiting keeps it stopped for this
		 * subscriber, which is rebuilt each round. Example: with the 5000 ms floor, 11 s since the
		 * last chunk of this round gives 2.2 expected chunks, above 2, so the wait ends.
		 */
		protected boolean doFollowOnWait(int followOnCount)
		{
			if(!_continueWaiting)
				return false;
			if(_chunkHelper.isOverdue(2,false))
			{
				System.out.println("Slow network connection; exiting loop and trying again "+new Date());
				_continueWaiting = false;
				return false;
			}
			else 
			{
				System.out.println((new Date())+": Received last message "+_client._metaServerLink.getMilliSinceLastMessage()+
					" seconds ago; currently on chunk "+_chunkHelper.getMostRecentChunk()+"; based on average rate, should have gotten " +
					_chunkHelper.getAveChunksExpectedDuringLag(false)+"-"+_chunkHelper.getAveChunksExpectedDuringLag(true)+". Continuing wait.");
				super.doFollowOnWait(followOnCount);
				return true;
			}
		}
		
		/**
		 * The final reply clears _partialDispatch, which makes checkJarUpToDate leave its retry
		 * loop after this round.
		 */
		protected void processQueryResponseMessage(AuroraMessage msg)
		{
			_client._receivedPrelimResponse = true;
			_client._partialDispatch = false;
			System.out.println("Received "+msg.getMsgName());
			super.processQueryResponseMessage(msg);
		}
		
		/**
		 * Any secondary message marks a partial dispatch, so a round that ends without the final
		 * reply leads to a reconnect. A chunk that is accepted extends the follow-on timeout to
		 * 5000 ms and wakes the waiting thread through notifyLock.
		 */
		protected boolean processSecondaryMessage(AuroraMessage msg) 
		{
			_client._receivedPrelimResponse = true;
			_client._partialDispatch = true;
			
			String msgName = msg.getMsgName();
        	if(!"DispatchJarChunkMsg".equals(msgName))
        	{
        		System.out.println("WARNING: received unexpected message "+msgName);
        		return false;
        	}

            Pair<Boolean,String> results = _chunkHelper.processChunkMessage(msg);
            String updateStr = results.second;
            // A chunk the helper rejects gets no timeout extension and no wake-up.
            if(!results.first)
            	return false;
            
            System.out.println(updateStr);
            _feedbackHelper.setStatusStr("Updating jar: " + updateStr);
            setFollowOnTimeout(5000);
            notifyLock();
            return false;
		}
	}
	
	/**
	 * Its flags carry the outcome of every round to evaluateRunStatus; they are never reset
	 * between rounds.
	 */
	protected class JarUpdateHelper
	{
		JmsLink _metaServerLink;
		long _currJarChecksum = 0;
		boolean _receivedPrelimResponse = false;
		boolean _jarWasUpToDate = false;
		boolean _partialDispatch = false;
		boolean _jarTransferFailure = false;
		boolean _jarTransferSuccessful = false;
		boolean _isShowingNotification = false;
		boolean _continueWaiting = true;
		int _numAttempts = 0;
		
		/**
		 * The chunk helper is built once, so chunks already saved on disk are loaded and offered
		 * again each round. The loop stops when the user says so, no link can be made, a round
		 * ends without partial dispatch, nothing at all was received, or a second round makes no
		 * progress.
		 */
		protected boolean checkJarUpToDate(ConfigObject config)
		{
			checkCurrentJar();
			_chunkHelper = new ChunkFileHelper(_runLocation);
			
			boolean isLastAttempt = false;
			Integer lastChunkReceived = null;
			boolean receivedChunksLastRound = true;
			int secsToWait = 60;
			for(int attempt=0;attempt<MAX_ATTEMPTS;attempt++)
			{
				if(!_continueWaiting){System.out.println("User said not to wait any more");break;}
				_partialDispatch = false;
				System.out.println("-- Jar attempt "+(attempt+1)+"---");
				isLastAttempt = attempt==MAX_ATTEMPTS-1;
				// Only the first attempt exits the process when the link fails.
				_metaServerLink = initMetaserverLink(attempt==0,config);
				if(_metaServerLink==null)
				{
					System.out.println("Could not connect to MS");
					break;
				}
				_chunkHelper.startTime();
				boolean communicationReceived = tryCheckJarUpToDate(_metaServerLink,secsToWait);		
				_metaServerLink.close();
				_metaServerLink = null;
				// Without partial dispatch the final reply either arrived or nothing chunk-related
				// came, and in neither case would reconnecting help.
				if(!_partialDispatch)
					break;
				
				if(!communicationReceived)
				{
					System.out.println("No communication received; unlikely to work after this");
					break;
				}
				// Measured from the last chunk ever received, which startTime does not reset, so
				// the lag spans rounds; with a 5000 ms average, more than 20 s of silence brings
				// up the warning.
				if(_chunkHelper.isOverdue(4,true))
					this.doWarningNotification("Network Problems", 
						"<html>The Aurora Startup Helper is having network problems." +
						"<br>It will keep trying to transfer the Aurora Client package, but you may wish to Exit and try again in a fresh Startup Helper session." +
						"<br>Please see 'Aurora Client Startup Process' in the Help menu for additional information." +
						"<br>Do you want to keep waiting?</html>");
				Integer latestChunkReceived = _chunkHelper.getMostRecentChunk();
				// For example, 40 chunks before and 55 now is progress of 15. The no-progress flag
				// is never set back to true, so a second round without progress ends the loop.
				if(lastChunkReceived!=null && latestChunkReceived!=null)
				{
					int progress = latestChunkReceived-lastChunkReceived;
					System.out.println("Received "+progress+(progress==1 ? " chunk" : " chunks")+
							" in attempt "+(attempt+1));
					if(progress<=0)
					{
						if(!receivedChunksLastRound)
						{
							System.out.println("Didn't make progress last time, either. Giving up");
							break;
						}
						receivedChunksLastRound = false;
					}
				}
				lastChunkReceived = latestChunkReceived;
				if(isLastAttempt)
				{
					System.out.println("Still haven't received full jar");
				}
				else
				{
					System.out.println("Partial dispatch; trying to get the rest of the jar; "+attempt);
					_feedbackHelper.setStatusStr("Renewing connection with MS");
				}
				// Later rounds wait 20 s rather than 60, and the JMS initialization timeout, a
				// static value, drops to 10 s for every link made afterwards.
				secsToWait = 20;
				JmsHandler.INITIALIZATION_TIMEOUT = 10 * 1000;
			}
			
			boolean run = evaluateRunStatus();
			return run;
		}
		
		/**
		 * Only one dialog at a time; it runs on the Swing event thread through invokeLater so the
		 * download keeps going, and answering No exits with -1.
		 */
		protected void doWarningNotification(String title, final String message)
		{
			if(_isShowingNotification)
			{
				System.out.println("Already showing; skipping message: "+message);
				return;
			}
			_isShowingNotification = true;
			SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						System.out.println("Notify user: "+message);
						int keepWaiting = 
							JOptionPane.showConfirmDialog(null,
								message, title, 
								JOptionPane.YES_NO_OPTION, 
								JOptionPane.ERROR_MESSAGE);
						_isShowingNotification = false;
						if(JOptionPane.NO_OPTION==keepWaiting)
						{
							System.out.println("Will not wait any more");
							System.exit(-1);
						}
					}
				}
			);
		}
		
		/**
		 * Checks are made in priority order: already up to date, transfer succeeded, user stopped,
		 * no reply at all, partial dispatch, then transfer failure.
		 */
		protected boolean evaluateRunStatus()
		{
			if(_jarWasUpToDate)
			{
				System.out.println("Client jar was already up-to-date");
				_feedbackHelper.setStatusStr("Client jar was already up-to-date. Starting Aurora.");
				return true;
			}
			else if(_jarTransferSuccessful)
			{
				return true;
			}
			
			if(!_continueWaiting)
				return false;
			
			boolean sentFatjar = _jarTransferSuccessful;
			
			// A Yes here returns true, but checkFatjarAndStart still exits if no jar file exists.
			if(!_receivedPrelimResponse)
			{
				_feedbackHelper.setStatusStr("No response to Aurora jar query.");
				int forceContinueResponse = JOptionPane.showConfirmDialog(null,
					"Could not retrieve Aurora jar from server in timely manner. Do you want to attempt to start with your cached jar?", 
					"Force Continue?",
					JOptionPane.YES_NO_OPTION);
				boolean forceContinue = forceContinueResponse==JOptionPane.YES_OPTION;
				return forceContinue;
			}
			else if(_partialDispatch)
			{
				// The resume number is the latest chunk plus one because saved chunks are reloaded
				// in the next session, so receiving 57 of 120 resumes at 58.
				showMessageToUser("Aurora FatJar Transfer Failure", "<html>Encountered network problems when transferring the Aurora fatjar."+
					"<br>Received "+_chunkHelper.getMostRecentChunk()+" of "+_chunkHelper.getNumChunksExpected()+" chunks.<br>"+
					"Please hit OK to close the startup helper. When you try again in a fresh session, it will resume the " +
					"transfer with chunk "+(_chunkHelper.getMostRecentChunk()+1)+"." +
					"Please see 'Aurora Client Startup Process' in the Help menu for additional information.</html>");
				_feedbackHelper.setStatusStr("Aurora fatjar transfer failure.");
				return false;
			}
			else if(_jarTransferFailure)
			{
				return false;
			}
			else if(!sentFatjar)
			{
				System.out.println("No fatjar received");
				showMessageToUser("Aurora FatJar Transfer Failure", "FatJar was not up-to-date, but MetaServer did not send a new FatJar. Please try again in a new session.");
				_feedbackHelper.setStatusStr("Aurora fatjar transfer failure.");
				return false;
			}
			else
			{
				System.out.println("Aurora fatjar received");
				return true;
			}
		}
		
		/**
		 * The checksum is taken before the existence check, and that value is what is sent to the
		 * meta server even when no jar exists.
		 */
		protected void checkCurrentJar()
		{
			File fatjar = getFatjarFile();
			
			long checksum = ClientJarChecksumHelper.getChecksumCRC32(fatjar);
			String currJarStatus = null;
			if(!fatjar.exists())
			{
				currJarStatus = "No fatjar found at "+_runLocation+"\\"+_fatjarName+"; will get new jar from MS";
			}
			else
			{
				currJarStatus = "Found fatjar, last modified "+new Date(fatjar.lastModified())+" with checksum "+checksum+"; checking against MS";
			}
			System.out.println(currJarStatus);
			_feedbackHelper.setStatusStr("Verifying jar: "+currJarStatus);
			
			_currJarChecksum = checksum;
		}
		
		protected File getFatjarFile()
		{
			File fatjar = new File(_runLocation+"\\"+_fatjarName);
			return fatjar;
		}
		
		/**
		 * Sends the whole-jar checksum and the (number, checksum) pairs of saved chunks. A reply
		 * whose "num chunks" is absent or -1 means nothing was sent: a differing or missing server
		 * checksum is then a failure, and an equal one means the jar is up to date. Returns true
		 * on a reply, otherwise whether any chunk came.
		 */
		protected boolean tryCheckJarUpToDate(JmsLink metaServerLink, int secsToWait)
		{
			AuroraMessage requestMsg = new AuroraMessage("CheckClientJarMsg");
	        requestMsg.setField("checksum",_currJarChecksum);
	        requestMsg.setField("chunk checksums",_chunkHelper.getExistingChunkChecksums());
	        JarCompositeSubscriber commHelper = new JarCompositeSubscriber(this, metaServerLink, null, secsToWait*1000,null,"CheckClientJarCompleteMsg");
	        CommResult result = commHelper.performQueryWithResults(requestMsg);
	        boolean sentFatjar = false;
	        boolean receivedCommunication = false;
	        if(result.isReplyReceived())
	        {
	        	receivedCommunication = true;
	        	
	        	AuroraMessage responseMsg = (AuroraMessage)result.getResult();
	        	Integer numChunksDispatched = (Integer)responseMsg.getField("num chunks");
	        	sentFatjar = (numChunksDispatched!=null  && numChunksDispatched!=-1);
	        	
	        	Long expectedChecksum = (Long)responseMsg.getField("checksum");
	        	if(sentFatjar || (expectedChecksum==null || expectedChecksum!=_currJarChecksum))
	        	{
		        	if(!sentFatjar)
		        	{
		        		_jarTransferFailure = true;
		        		System.out.println("No fatjar received");
		        		showMessageToUser("Aurora FatJar Transfer Failure", "FatJar was not up-to-date, but MetaServer did not send a new FatJar. Please try again in a new session.");
    					_feedbackHelper.setStatusStr("Aurora fatjar transfer failure.");
		        		return receivedCommunication;
		        	}
		        	System.out.println("Attempting to reassemble fatjar");
					tryReassembleFatjar(expectedChecksum);
	        	}
	        	else
	        	{
	        		_jarWasUpToDate = true;
	        	}
	        	System.out.println("Aurora fatjar received");
	        }
	        else
	        {
	        	receivedCommunication = _partialDispatch;
	        }
	       
	        
	        return receivedCommunication;
		}
		
		/**
		 * Each of the three failure steps sets _jarTransferFailure and shows a dialog; success is
		 * flagged only when all pass.
		 */
		protected void tryReassembleFatjar(Long expectedChecksum)
		{
			StringBuilder errorStr = new StringBuilder();
			byte[] byteArray = _chunkHelper.getFileBytes(errorStr);
			if(byteArray==null)
	    	{
				_jarTransferFailure = true;
	    		System.out.println("Could not reassemble fatjar: "+errorStr);
				showMessageToUser("Aurora FatJar Transfer Failure",
						"<html>"+errorStr.toString()+"<br>Please try again in a new session.</html>");
				return;
	    	}
			
			System.out.println("Saving new fatjar to "+_runLocation+"\\"+_fatjarName);
			
			boolean success = FileReceiver.convertBytesToFile(byteArray, _runLocation+"\\"+_fatjarName);
			if(!success)
			{
				_jarTransferFailure = true;
				showMessageToUser("Aurora FatJar Transfer Failure",
						"Failed to save transferred jar file to "+_fatjarName+". Please try again in a new session.");
				return;
			}
			
			
			
			// The checksum is recomputed from the file as written, not from the byte array, so a
			// bad write is caught as well.
			File fatjar = getFatjarFile();
			long updatedChecksum = ClientJarChecksumHelper.getChecksumCRC32(fatjar);
			if(updatedChecksum!=expectedChecksum)
			{
				_jarTransferFailure = true;
				showMessageToUser("Aurora FatJar Transfer Failure",
						"Jar checksum does not match; Aurora fatjar corrupted in transit. Please try again in a new session.");
				return;
			}
			
			_feedbackHelper.setStatusStr("Client jar received. Starting Aurora.");
			
			_jarTransferSuccessful = true;
		}
	}
	
	/**
	 * Loads chunks saved on disk so an interrupted transfer can resume, and keeps chunk timing
	 * used to judge whether the link has stalled.
	 */
	protected class ChunkFileHelper extends ChunkedFileReceiver
	{
		public ChunkFileHelper(String location )
		{
			super(location);
			_chunks = loadJarChunks(location);
			System.out.println("Loaded "+_chunks.size()+" chunks");
		}
		
		public byte[] getFileBytes(StringBuilder errorStr)
		{
			_feedbackHelper.setStatusStr("Saving jar...");
			return super.getFileBytes(errorStr);
		}
		
		/**
		 * Resets the per-round timers; _firstStartTime is set only once and _lastReceivedChunkTime
		 * is left alone, so both span rounds.
		 */
		public void startTime()
		{
			_startTime = System.currentTimeMillis();
			if(_firstStartTime==0)
				_firstStartTime = _startTime;
			_mostRecentChunkTime = _startTime;
			_chunksInCurrRun = 0;
		}
		
		/**
		 * Keeps a running mean over all gaps; gaps of 4000, 6000 and 8000 ms give 18000 / 3 = 6000
		 * ms. The first gap of a round is measured from startTime.
		 */
		protected void updateChunkTime()
		{
			long currTime = System.currentTimeMillis();
			long waitTime = currTime-_mostRecentChunkTime;
			_chunkTransferTimes.add(waitTime);
			_totalChunkTime+=waitTime;
			_chunksInCurrRun++;
			_runningAverageChunkTime = ((double)_totalChunkTime)/_chunkTransferTimes.size();
			_mostRecentChunkTime=currTime;
			_lastReceivedChunkTime=currTime;
			System.out.println("Ave chunk time "+_runningAverageChunkTime);
		}
		
		protected boolean isOverdue(int factor, boolean useLastReceived)
		{
			double aveChunksExpected = getAveChunksExpectedDuringLag(useLastReceived);
			System.out.println("Would expect "+aveChunksExpected+" to have arrived based on "+
					getAveChunkTimeForCalculations());
			if(aveChunksExpected>factor)
			{
				System.out.println("\tOver "+factor+"; overdue");
				return true;
			}
			return false;
		}
		
		/**
		 * Elapsed time divided by the average chunk time; 12 s since the reference time at 6000 ms
		 * per chunk gives 2.0.
		 */
		protected double getAveChunksExpectedDuringLag(boolean useLastReceived)
		{
			long currTime = System.currentTimeMillis();
			long mostRecent = useLastReceived ? _lastReceivedChunkTime : _mostRecentChunkTime;
			long waitTime = currTime-mostRecent;
			double aveChunkTime = getAveChunkTimeForCalculations();
			double aveChunksExpected = waitTime/aveChunkTime;
			return aveChunksExpected;
		}
		
		/**
		 * The 5000 ms floor stops a run of fast chunks from making short pauses look overdue, and
		 * it keeps the divisor non-zero before any chunk has been timed.
		 */
		protected double getAveChunkTimeForCalculations() {
			double minAveChunkTime = 5000;
			if(_runningAverageChunkTime>minAveChunkTime)
				return _runningAverageChunkTime;
			else
				return minAveChunkTime;
		}
		
		//NB returns (chunk number, chunk checksum)
		protected List<Pair<Integer,Long>> getExistingChunkChecksums()
		{
			List<Pair<Integer,Long>> chunkInfo = new ArrayList<Pair<Integer,Long>>(_chunks.size());
			for(Integer chunk : _chunks.keySet())
			{
				chunkInfo.add(new Pair<Integer,Long>(chunk,_chunks.get(chunk).getChecksum()));
			}
			
			return chunkInfo;
		}
		
		/**
		 * A missing folder gives an empty map; subfolders and files not named as chunks are
		 * skipped, and when two files parse to the same number the one listed later wins.
		 */
		public Map<Integer,ChunkedFileTransmitter.FileChunk> loadJarChunks(String location)
		{
			String fullPath = location+"//" + _subDirectory;
			File folder = new File(fullPath);
			if(!folder.exists())
				return new HashMap<Integer,ChunkedFileTransmitter.FileChunk>(0);
			
			Map<Integer, ChunkedFileTransmitter.FileChunk> existingChunks = new HashMap<Integer, ChunkedFileTransmitter.FileChunk>();
			for(File subfile : folder.listFiles())
			{
				if(subfile.isDirectory())
					continue;
				
				ChunkedFileTransmitter.FileChunk chunk = loadChunk(subfile);
				if(chunk!=null)
				{
					existingChunks.put(chunk.getChunkNumber(), chunk);
				}
			}
			
			return existingChunks;
		}
		
		/**
		 * A file named "chunk 12" becomes chunk 12; any other name, or a non-integer suffix,
		 * returns null.
		 */
		protected ChunkedFileTransmitter.FileChunk loadChunk(File possChunkFile)
		{
			String possChunkFilename = possChunkFile.getName();
			if(!possChunkFilename.startsWith("chunk "))
			{
				return null;
			}
			
			String possChunkNumber = possChunkFilename.replace("chunk ", "");
			if(!AuroraUtil.isInteger(possChunkNumber))
			{
				return null;
			}
			
			int chunkNumber = Integer.parseInt(possChunkNumber);
			byte[] chunkBytes = FileTransmitter.convertFileToBytes(possChunkFile);
			return new ChunkedFileTransmitter.FileChunk(chunkNumber,chunkBytes);
		}

		/**
		 * Used by the superclass when it builds its error messages.
		 */
		@Override
		protected String getErrorPrefix() {
			return "Aurora FatJar error";
		}
	}
	
	/**
	 * checkFatjarAndStart passes the result to the client as -role_id.
	 */
	public static String getLogonPrincipalName()
	{		
	    // the Windows logon name; elsewhere (no Advapi32) the JVM's user name
	    return Platform.isWindows() ? Advapi32Util.getUserName() : System.getProperty("user.name");
	  }
}
