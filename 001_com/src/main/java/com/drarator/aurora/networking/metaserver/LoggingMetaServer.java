/*
 * Launches the configured meta server class as a logged child process and waits for it, then exits
 * with the child's exit value. Before launching, it prompts on standard input for any missing
 * database credentials and appends them to the child's arguments. A shutdown hook shares the
 * static _terminated flag with the main thread. The GUI exit message therefore goes out only when
 * this JVM is stopped while the child is still running.
 */
package com.drarator.aurora.networking.metaserver;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LevelLoadingHelper;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.LoggingHusk;
import com.drarator.aurora.util.PidUtility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingMetaServer {
	private final static Logger LOGGER = LoggerFactory.getLogger(LoggingMetaServer.class);
	/**
	 * Set by the main thread once the child exits and by the hook after sending. The System.exit
	 * call that follows therefore finds it true and skips the message.
	 */
	static boolean _terminated = false;

	/**
	 * Starts the meta server in a logged subprocess. On shutdown of this JVM, a
	 * termination message is sent to the MetaServerGui (once only), and this
	 * process exits with the subprocess's exit value.
	 */
	public static void main(String[] args) {
		LoggingMetaServer metaServer = new LoggingMetaServer();
		Process subProcess = metaServer.runMetaServer(args);

		// Registered after the child starts, so a shutdown during startup or credential prompting
		// sends no exit message.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			// _terminated prevents the terminate message from being sent more than once
				@Override
			public void run() {
				if (_terminated) {
					System.out.println("Already terminated");
					return;
				}

				sendTerminateMessage();

				_terminated = true;
			}

			/**
			 * Send a terminate message to the meta server GUI.
			 */
			protected void sendTerminateMessage() {
				// A fresh link is opened just for this one message and closed right after it,
				// because the hook has no other connection to use.
				try {
					JmsLink link = new JmsLink(
							false,
							"MetaServerGui",
							MetaServerCommunicationInfo.MS_GUI_TO_METASERVER_TOPIC,
							MetaServerCommunicationInfo.METASERVER_TO_MS_GUI_TOPIC,
							MetaServer.EXTERNAL_BROKER_URL,
							CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER_GUI));

					System.out.println("Sending exit message");
					link.sendOutgoingMessage(
							new AuroraMessage(
									"msGuiExitMsg"));
					link.close();
				} catch (Exception e) {
					System.out.println("ERROR: Could not set up MS GUI --> MS topic to send exit message");
					e.printStackTrace();
				} 
			}
		});

		int exitVal = LoggingHusk.waitForProcessTermination(subProcess);
		// Marking termination before System.exit makes the hook, which that exit runs, print
		// "Already terminated" instead of messaging the GUI.
		_terminated = true;
		System.exit(exitVal);
	}

	public Process runMetaServer(String[] args) {
		System.out.println("Husk PID = " + PidUtility.getProcessID());

		// Configuration is parsed from the original arguments, so credentials typed at the prompts
		// reach only the child, not this config.
		ConfigObject config = AuroraEntry.parseCommandLine(args);

		ArrayList<String> additions = new ArrayList<String>();
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		
		try {
			// UsingDb defaults to whether a DatabaseUrl was given.
			boolean useDb = config.getBooleanParam("UsingDb", config.hasParam("DatabaseUrl"));

			if (useDb) {
				// Each missing credential is read from stdin and queued as a flag/value pair, for
				// example "-dbUsername", "alice".
				if (!config.hasParam("DatabaseUser")) {
					System.out.print("Database Username: ");
					additions.add("-dbUsername");
					additions.add(stdin.readLine());
				}

				if(!config.hasParam("DatabasePassword")) {
					System.out.print("Database Password: ");
					additions.add("-dbPassword");
					additions.add(stdin.readLine());
				}
			}
		} catch (Exception e) {
			LOGGER.error("Unexpected exception", e);
		}

		// The original arguments come first and the additions follow. For example, 3 args plus 4
		// additions give a 7-element array with the prompted pairs at indexes 3 to 6.
		if(additions.size() > 0) {
			String[] replacementArgs = new String[args.length + additions.size()];
			int counter = 0;
			for (counter = 0; counter < args.length; counter++) {
				replacementArgs[counter] = args[counter];
			}
			for (String addition : additions) {
				replacementArgs[counter++] = addition;
			}

			args = replacementArgs;
		}

		String metaServerClass = config.getStringParam("MetaServerClass");
		// Without MetaServerClass the child runs the basic MetaServer from this package.
		if (metaServerClass == null) {
			System.out.println("No MetaServerClass set; using " + "basic MetaServer");
			metaServerClass = "com.drarator.aurora.networking.metaserver." + "MetaServer";
		}
		
		Process subProcess = LoggingHusk.startProcess(
				null,
				args,
				metaServerClass,
				"MS",
				LevelLoadingHelper.getLogOutputFolder(config),
				"metaserver",
				false);
		
		return subProcess;
	}
}
